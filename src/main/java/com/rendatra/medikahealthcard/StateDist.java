/*
 * Reads which home button led here from the "intent" extra, and shows the doctor-category field
 * only for the doctor search. On submit it checks that the visible fields are filled, then picks
 * the list screen to open from that same extra. State and district go to every list screen; the
 * category and an empty city go only to the doctor list.
 */
package com.rendatra.medikahealthcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks for the state and district (and, when finding a doctor, the doctor's category), then opens
 * the list that the home screen's button asked for in the "intent" extra.
 */
public class StateDist extends AppCompatActivity {
    EditText edtstate, edtdist, edtdoccat;
    TextView txtsubmit;
    String intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_dist);

        // May be null if the caller added no such extra. Each comparison below calls equals on the
        // literal, so a null value just matches no case.
        intent = getIntent().getStringExtra("intent");

        edtstate = (EditText) findViewById(R.id.edtstate);
        edtdist = (EditText) findViewById(R.id.edtdist);
        edtdoccat = (EditText) findViewById(R.id.edtdoccat);
        txtsubmit = (TextView) findViewById(R.id.txtsubmit);

        // Hiding the field leaves its text in place, so the submit handler still reads it but
        // checks it only for the doctor search.
        if (!"btndrfind".equals(intent)) {
            edtdoccat.setVisibility(View.GONE);
        }

        txtsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String State = edtstate.getText().toString();
                String Dist = edtdist.getText().toString();
                String DocCat = edtdoccat.getText().toString();

                // For the doctor search all three fields are required; for any other search the
                // category is not checked, even if something was typed in it.
                if (State.equals("") || Dist.equals("") || ("btndrfind".equals(intent) && DocCat.equals(""))) {
                    Toast.makeText(StateDist.this, "Enter all the details", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent ListIntent;
                if ("btndrfind".equals(intent)) {
                    ListIntent = new Intent(StateDist.this, DoctorList.class);
                    ListIntent.putExtra("doccat", DocCat);
                    // The city is sent empty, which starts the doctor list without a city filter.
                    ListIntent.putExtra("city", "");
                } else if ("btnmedical".equals(intent)) {
                    ListIntent = new Intent(StateDist.this, MedicalShopList.class);
                } else if ("btnpatholab".equals(intent)) {
                    ListIntent = new Intent(StateDist.this, PatholabList.class);
                } else {
                    // Every other value, including a missing extra, opens the hospital list.
                    ListIntent = new Intent(StateDist.this, Hospitallist.class);
                }
                // Added after the branch, so every target screen receives the same state and
                // district keys.
                ListIntent.putExtra("state", State);
                ListIntent.putExtra("dist", Dist);
                startActivity(ListIntent);
            }
        });
    }
}
