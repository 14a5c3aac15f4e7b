/*
 * Shows the user's report images for one date in a pull-to-refresh RecyclerView. onCreate reads
 * the date extra and the uid saved in the "userdetails" preferences, shows a blocking progress
 * dialog and calls JSON_DATA_WEB_CALL, which queues a Volley GET for a JSON array at a URL built
 * from Config.PRESDETAILS_UPLOAD_URL, uid and date. On success JSON_PARSE_DATA_AFTER_WEBCALL turns
 * each element into a PrescriptionGetDataAdapter holding an image URL and a "Report : " label,
 * sets a new PrescriptionRecyclerViewAdapter and registers this activity as its click listener. A
 * swipe clears GetDataAdapter1 and repeats the request.
 */
package com.rendatra.medikahealthcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.rendatra.medikahealthcard.Config.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prescription extends AppCompatActivity implements ItemClickListner {

    RecyclerView.LayoutManager recyclerViewlayoutManager;
    RequestQueue requestQueue;

    JsonArrayRequest jsonArrayRequest ;
    List<PrescriptionGetDataAdapter> GetDataAdapter1;

    RecyclerView recyclerView;

    PrescriptionRecyclerViewAdapter recyclerViewadapter;

    SwipeRefreshLayout swipeD;
    ProgressDialog pDialog;
    String uid;
    String date;

    /**
     * Keys read from each array element: the image URL and the report type shown in the label.
     */
    String JSON_IMAGE_URL = "report_imgurl";
    String JSON_MNAME = "report_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);

        date = getIntent().getStringExtra("date");

        //Fetching Data from Local/Shared Preference
        SharedPreferences sp = getSharedPreferences("userdetails", MODE_PRIVATE);
        // Falls back to the text "null" when no uid was saved, and that text then goes into the
        // request URL.
        uid = sp.getString("uid", "null");

        //Initialization
        GetDataAdapter1 = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        recyclerViewlayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(recyclerViewlayoutManager);

        swipeD = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeD.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(" Please Wait!...");
        // Not cancelable, so it stays up until onResponse or onErrorResponse dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        //Calling JSON_DATA_WEB_CALL() function
        JSON_DATA_WEB_CALL();


        swipeD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cleared because the parse step appends to this list and would otherwise repeat
                // earlier items.
                if (GetDataAdapter1 != null)
                    GetDataAdapter1.clear();
                JSON_DATA_WEB_CALL();

                recyclerView.setVisibility(View.GONE);
            }
        });

    }

    public void JSON_DATA_WEB_CALL(){

        // Plain concatenation: the configured URL, then uid, then "&date=" and the date, with no
        // encoding applied.
        jsonArrayRequest = new JsonArrayRequest(Config.PRESDETAILS_UPLOAD_URL+uid+"&date="+date,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {

                        // Volley delivers responses on the main thread, so the dialog and views
                        // can be updated directly.
                        pDialog.dismiss();

                        JSON_PARSE_DATA_AFTER_WEBCALL(array);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // On error the dialog and the swipe spinner are closed with a message; the
                        // view stays hidden after a refresh.
                        pDialog.dismiss();
                        swipeD.setRefreshing(false);
                        Toast.makeText(Prescription.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();

                    }
                });

        // Creating RequestQueue once; refreshes reuse it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        // Adding the JsonArrayRequest object into requestQueue.
        requestQueue.add(jsonArrayRequest);

    }

    // This function is parsing our JSON Data and add to RecyclerView.
    public void JSON_PARSE_DATA_AFTER_WEBCALL(JSONArray array){

        // An element that fails to parse is left out.
        for(int i = 0; i<array.length(); i++) {

            // A new holder per element, so items do not share state.
            PrescriptionGetDataAdapter GetDataAdapter2 = new PrescriptionGetDataAdapter();

            JSONObject json = null;
            try {
                json = array.getJSONObject(i);

                GetDataAdapter2.setImageServerUrl(json.getString(JSON_IMAGE_URL));

                // The label is the report type prefixed with "Report : ", e.g. type "X-Ray" shows
                // as "Report : X-Ray".
                GetDataAdapter2.setMname("Report : "+json.getString(JSON_MNAME));

                GetDataAdapter1.add(GetDataAdapter2);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        // A new adapter over the same list object on every load.
        recyclerViewadapter = new PrescriptionRecyclerViewAdapter(GetDataAdapter1, this);

        recyclerView.setAdapter(recyclerViewadapter);

        swipeD.setRefreshing(false);

        // Reverses the hiding done in the refresh listener.
        recyclerView.setVisibility(View.VISIBLE);

        recyclerViewadapter.setClickListner(this);

    }

    /**
     * Required by ItemClickListner; taps on items do nothing.
     */
    @Override
    public void onClick(View view, int position) {

    }
}
