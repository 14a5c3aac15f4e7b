/*
 * Lists pathology labs for the district and state given in the starting intent, and opens a map
 * for a tapped lab. initCon on create and every swipe refresh clear viewList, hide the list and
 * run PathoLabGetData, whose background task POSTs dist and state to Config.PATHOLAB_LIST and
 * reads the body with dbread. onPostExecute saves the body in myJSON and calls PathoLabShowList,
 * which builds one map per element of the "result" array, binds five fields to the row layout,
 * shows the list and installs an item click handler. That handler reads the tapped row's name and
 * latlong text and starts DoctorAddressMapsActivity when latlong is not empty.
 */
package com.rendatra.medikahealthcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatra.medikahealthcard.Config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class PatholabList extends AppCompatActivity {

    /**
     * JSON keys read from each element, reused as SimpleAdapter map keys for the row views.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_MEDICAL_NAME = "medicalname";
    private static final String TAG_MOBILENO = "mobile";
    private static final String TAG_ADD = "address";
    /**
     * Coordinates text; it is bound to a row view so the item click handler can read it back from
     * the tapped row.
     */
    private static final String TAG_LATLONG = "latlong";

    private static final String TAG_RESULTS = "result";

    /**
     * Cleared before each fetch, because the parse step only appends rows.
     */
    ArrayList<HashMap<String, String>> viewList;

    SwipeRefreshLayout swipeD;
    JSONArray peoples = null;
    String myJSON;
    HashMap<String, String> persons;
    ListView lv;

    /**
     * Intent extras "dist" and "state", sent as form fields with every request; null when the
     * extra is missing.
     */
    String dist, state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patholab_list);

        dist = getIntent().getStringExtra("dist");
        state = getIntent().getStringExtra("state");

        lv = (ListView) findViewById(R.id.listview);

        viewList = new ArrayList<HashMap<String, String>>();

        swipeD = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeD.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Placed after lv and swipeD are found, since initCon uses both.
        initCon();

        swipeD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe gesture already shows the spinner, so only the clear, fetch and hide
                // steps are repeated here.
                if (viewList != null)
                    viewList.clear();
                PathoLabGetData();

                // Hidden until PathoLabShowList succeeds; the request is still running when this
                // line executes.
                lv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Parses myJSON after the fetch. An empty response from a failed request makes the JSONObject
     * constructor throw, which leaves the list hidden and stops the spinner with a message.
     */
    protected void PathoLabShowList(){
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);

            // Zero results shows a message, then still sets an empty adapter and shows the list.
            if (peoples.length() == 0) {
                Toast.makeText(this, "No Details", Toast.LENGTH_LONG).show();
            } else {

                // The index runs from length-1 down to 0, so the server's last element becomes the
                // first row.
                for (int i = peoples.length() - 1; i >= 0; i--) {
                    JSONObject c = null;
                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Every element needs all five keys; a missing one throws JSONException, which
                    // ends the loop before the adapter is set, so the outer catch stops the
                    // spinner with the failure message.
                    String Name = c.getString(TAG_NAME);
                    String MedicalName = c.getString(TAG_MEDICAL_NAME);
                    String MobileNo = c.getString(TAG_MOBILENO);
                    String Address = c.getString(TAG_ADD);
                    String Lat_long = c.getString(TAG_LATLONG);

                    // A fresh map for each element keeps rows from sharing values.
                    persons = new HashMap<String, String>();
                    persons.put(TAG_NAME, Name);
                    persons.put(TAG_MEDICAL_NAME, MedicalName);
                    persons.put(TAG_MOBILENO, MobileNo);
                    persons.put(TAG_ADD, Address);
                    persons.put(TAG_LATLONG, Lat_long);

                    viewList.add(persons);
                }
            }

            // Five keys map by position to five view ids in patholab_list_layout, including
            // txtlat_long for the coordinates.
            ListAdapter adapter = new SimpleAdapter(
                    this, viewList, R.layout.patholab_list_layout,
                    new String[]{TAG_NAME, TAG_MEDICAL_NAME, TAG_MOBILENO, TAG_ADD, TAG_LATLONG},
                    new int[]{R.id.txtname, R.id.txtmedicalname, R.id.txtmobileno, R.id.txtaddress, R.id.txtlat_long}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The superclass inflates or recycles the row and fills all five text views.
                    View view = super.getView(position, convertView, parent);

                    TextView txtname = (TextView) view.findViewById(R.id.txtname);
                    // Setting a listener makes the name view clickable, so it handles taps on
                    // itself; the handler is empty.
                    txtname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    return view;
                }
            };

            lv.setAdapter(adapter);
            swipeD.setRefreshing(false);

            lv.setVisibility(View.VISIBLE);

            // Installed after each successful parse, replacing any listener from an earlier load.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    // Values come from the tapped row's text views, so they are whatever
                    // SimpleAdapter bound for that position.
                    TextView name = (TextView) view.findViewById(R.id.txtname);
                    String Name = name.getText().toString();

                    TextView latlong = (TextView) view.findViewById(R.id.txtlat_long);
                    String Latlong = latlong.getText().toString();

                    // An empty latlong string gets a short message instead of the map screen.
                    if (Latlong.equals("")){
                        Toast.makeText(PatholabList.this, "map view not available.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The map screen receives the coordinates as "maplatlong" and the lab name
                        // as "dbanner".
                        Intent mapaddIntent = new Intent(PatholabList.this,DoctorAddressMapsActivity.class);
                        mapaddIntent.putExtra("maplatlong",Latlong);
                        mapaddIntent.putExtra("dbanner",Name);
                        startActivity(mapaddIntent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            swipeD.setRefreshing(false);
            Toast.makeText(PatholabList.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds and runs a new AsyncTask on each call, because a task instance runs only once.
     */
    private void PathoLabGetData(){
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                // New client per call; the finally block shuts it down on success and on error
                // alike.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Config.PATHOLAB_LIST);

                InputStream inputStream = null;
                // Left empty when the request fails, which PathoLabShowList reports as a
                // connection failure.
                String result = "";
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("dist", dist));
                    nameValuePairs.add(new BasicNameValuePair("state", state));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // Read inside the try so the stream is consumed before the connection manager
                    // is shut down.
                    StringBuilder sb = dbread(inputStream);
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread, so PathoLabShowList may update the views directly.
                myJSON = result;
                PathoLabShowList();
            }
        }

        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Concatenates lines without their line breaks; returns an empty text on an IOException, as a
     * failed request does.
     */
    public StringBuilder dbread(InputStream is){
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String s;
        try{
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        }catch (IOException e){
            sb.setLength(0);
        }
        return sb;
    }

    /**
     * First load: shows the spinner itself, because no swipe started it, then clears, fetches and
     * hides like a refresh.
     */
    public void initCon() {
        swipeD.setRefreshing(true);
        if (viewList != null)
            viewList.clear();
        PathoLabGetData();

        lv.setVisibility(View.GONE);

    }
}
