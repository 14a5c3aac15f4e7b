/*
 * Looks up a health card by its number and shows the card holder's details. Tapping the check view
 * reads the typed number. If it is not empty, getData posts it as the form field "cardnumber" from
 * a background task while a modal progress dialog covers the screen, and dbread turns the response
 * body into one line of text. onPostExecute then stores that text in myJSON and calls showList, so
 * myJSON must be set before showList runs. showList parses the "result" array, fills the detail
 * views and swaps the check view for the details panel.
 */
package com.rendatra.medikahealthcard;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatra.medikahealthcard.Config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHealthCard extends AppCompatActivity {
    EditText EdtHealthCardNumber;
    TextView txtname, txtsubmit;
    LinearLayout linearLayout;
    /**
     * Raw response text, written by onPostExecute just before showList reads it; null until the
     * first lookup finishes.
     */
    String myJSON;
    ProgressDialog pDialog;
    JSONArray peoples = null;
    private static final String TAG_RESULTS = "result";
    /**
     * Keys read from each object of the "result" array; each value is shown after a fixed label
     * such as "Name : ".
     */
    String TAG_NAME = "name";
    String TAG_CAREOF = "so";
    String TAG_MOBILE = "mob";
    String TAG_BGROUP = "bg";
    String TAG_EXP_DATE = "exp_date";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_health_card);

        EdtHealthCardNumber = (EditText) findViewById(R.id.healthcardid);

        txtsubmit = (TextView) findViewById(R.id.txtcheck);
        linearLayout = (LinearLayout) findViewById(R.id.llcarddetails);

        txtsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String HealthCardNumber = EdtHealthCardNumber.getText().toString();
                // An empty field starts no request; text made only of spaces is not empty and is
                // sent as typed.
                if (HealthCardNumber.equals("")) {
                    Toast.makeText(CheckHealthCard.this, "Enter Health Card Number", Toast.LENGTH_SHORT).show();
                } else {
                    getData(HealthCardNumber);
                }
            }
        });
    }

    protected void showList() {
        try {
            // myJSON is an empty string whenever the request failed, so this constructor throws
            // and the catch below says the connection failed, leaving the screen unchanged.
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);

            if (peoples.length() == 0) {
                Toast.makeText(this, "No Details", Toast.LENGTH_LONG).show();
            } else {
                // The loop runs from the last entry to the first and every pass overwrites the
                // same views, so the entry at index 0 is what stays visible; with three entries it
                // fills indices 2, 1, then 0.
                for (int i = peoples.length() - 1; i >= 0; i--) {
                    JSONObject c = null;
                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Once a match is shown the check view is gone, so no further lookup can be
                    // started from this screen.
                    linearLayout.setVisibility(View.VISIBLE);
                    txtsubmit.setVisibility(View.GONE);
                    // getString throws JSONException when a key is absent, which skips the
                    // remaining fields and lands in the outer catch with the connection-failure
                    // toast even though the server answered.
                    String Name = c.getString(TAG_NAME);
                    String Care_of = c.getString(TAG_CAREOF);
                    String MobileNumber = c.getString(TAG_MOBILE);
                    String Bloog_Group = c.getString(TAG_BGROUP);
                    String Expiry_Date = c.getString(TAG_EXP_DATE);

                    TextView txtname = (TextView) findViewById(R.id.txtname);
                    txtname.setText("Name : " + Name);

                    TextView txtcare = (TextView) findViewById(R.id.txtcareof);
                    txtcare.setText("S/0 : " + Care_of);

                    TextView txtmob = (TextView) findViewById(R.id.txtmob);
                    txtmob.setText("Mobile Number : " + MobileNumber);

                    TextView txtbloodgroup = (TextView) findViewById(R.id.txtbloodgroup);
                    txtbloodgroup.setText("Blood Group : " + Bloog_Group);

                    TextView txtexpirydate = (TextView) findViewById(R.id.txtexpirydate);
                    txtexpirydate.setText("Expiry Date : " + Expiry_Date);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(CheckHealthCard.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * cardnumber is final so the local task class can read it; a new task is created and run for
     * each tap, and execute passes no arguments, so params is empty.
     */
    private void getData(final String cardnumber) {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled by the user, so only onPostExecute closes it.
                pDialog = new ProgressDialog(CheckHealthCard.this);
                pDialog.setMessage("Please wait....");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // A new client is made for each request, and its connection manager is shut down
                // in finally on success and on failure alike.
                HttpClient hc = new DefaultHttpClient();
                HttpPost hp = new HttpPost(Config.CHECKHEALTHCARD_URL);
                String json = "";
                try {
                    List<NameValuePair> li = new ArrayList<NameValuePair>();
                    li.add(new BasicNameValuePair("cardnumber", cardnumber));
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    HttpResponse hr = hc.execute(hp);
                    InputStream is = hr.getEntity().getContent();
                    json = dbread(is).toString();
                } catch (ClientProtocolException cpe) {
                } catch (IOException ioe) {
                } finally {
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, which is why showList may touch views and
                // show toasts directly.
                pDialog.dismiss();
                myJSON = result;
                showList();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Joins the body line by line without the line breaks, which JSON parsing tolerates; a read
     * error returns an empty text, as a failed request does. The stream is not closed here; the
     * caller's shutdown of its client closes it.
     */
    public StringBuilder dbread(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            String s ;
            while((s= br.readLine())!=null){
                sb.append(s);
            }
        } catch (IOException e) {
            sb.setLength(0);
        }
        return sb;
    }
}
