/*
 * Shows a list of hospitals for the state and district passed in the launching intent, filtered by
 * a hospital type picked from a spinner. Two background POST requests feed it. getData sends the
 * type, district and state and hands the reply to showList, which fills viewList and binds it to
 * the ListView. getData2 fetches the available types, and showList2 loads them into the spinner.
 * Choosing a spinner item only updates type; nothing is fetched again until the submit button
 * copies type into hospitaltype and calls initCon. Both requests pass their reply through the
 * shared myJSON field, and each parses it at once in onPostExecute on the UI thread.
 */
package com.rendatra.medikahealthcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class Hospitallist extends AppCompatActivity {
    /**
     * Holds the last "result" array parsed; showList and showList2 both overwrite it.
     */
    JSONArray peoples = null;

    /**
     * These keys name both the JSON fields read from each result object and the map keys
     * SimpleAdapter binds to row views, so changing one changes both.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_LATLONG = "latlong";
    private static final String TAG_NUMBER = "mobileno";
    private static final String TAG_RESULTS = "result";

    ListView lv;

    ListView list;
    HashMap<String, String> persons;
    /**
     * Raw reply text of whichever request finished last; it is written in onPostExecute and parsed
     * straight after.
     */
    String myJSON;
    /**
     * Rows for the hospital list. showList only appends, so every path that fetches again clears
     * it first to avoid duplicate rows.
     */
    ArrayList<HashMap<String, String>> viewList;

    SwipeRefreshLayout swipeD;

    String dist,state;

    /**
     * Read by getData's background task each time it runs.
     */
    String url = Config.HOSPITALLIST_URL;

    /**
     * The type value actually sent to the server; it starts as "All" and changes only when submit
     * is pressed.
     */
    String hospitaltype = "All";

    Button btnsubmit;

    ArrayList<String> data;

    /**
     * type holds the spinner's latest choice and starts equal to hospitaltype, so pressing submit
     * before any selection sends "All" again.
     */
    String type = hospitaltype,city,doccat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitallist);

        dist = getIntent().getStringExtra("dist");
        state = getIntent().getStringExtra("state");

        lv = (ListView) findViewById(R.id.lv_doctor);

        viewList = new ArrayList<HashMap<String, String>>();

        swipeD = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeD.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // Starts the first hospital fetch with the refresh indicator already showing; the type
        // list is requested separately right after.
        initCon();

        getData2();

        swipeD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture already shows the refresh indicator, so this path repeats
                // initCon's steps without calling setRefreshing(true).
                if (viewList != null) {
                    viewList.clear();
                }
                getData();
                lv.setVisibility(View.GONE);
            }
        });

        btnsubmit = (Button)findViewById(R.id.btnsubmit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the spinner choice into the value getData sends; initCon then clears the
                // rows and fetches again.
                hospitaltype = type;
                initCon();

            }
        });
    }

    /**
     * Parses myJSON and appends one row per result object, walking the array from last to first,
     * so results [A, B, C] show as C, B, A. An empty array only shows a toast, but the adapter is
     * still set and the indicator stopped. An empty or malformed reply (getData returns "" when
     * the request fails) makes the JSONObject constructor throw. A missing field throws as well.
     * Either case lands in the catch, which stops the indicator and shows the connection failure
     * toast.
     */
    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);
            if (peoples.length() == 0) {
                Toast.makeText(this, "No Details", Toast.LENGTH_LONG).show();
            } else {

                for (int i = peoples.length() - 1; i >= 0; i--) {
                    JSONObject c = null;
                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String mname = c.getString(TAG_NAME);
                    String Address = c.getString(TAG_ADDRESS);
                    String Number = c.getString(TAG_NUMBER);
                    String latlong = c.getString(TAG_LATLONG);
                    persons = new HashMap<String, String>();
                    persons.put(TAG_NAME, mname);
                    persons.put(TAG_ADDRESS, Address);
                    persons.put(TAG_NUMBER, Number);
                    persons.put(TAG_LATLONG, latlong);
                    viewList.add(persons);

                }

            }

            // Keys and view ids pair by position: name to tv_name, address to tv_address, mobileno
            // to tv_dnumber, latlong to latlong.
            ListAdapter adapter = new SimpleAdapter(
                    this, viewList, R.layout.hospitallistitem,
                    new String[]{TAG_NAME, TAG_ADDRESS, TAG_NUMBER, TAG_LATLONG},
                    new int[]{R.id.tv_name, R.id.tv_address, R.id.tv_dnumber, R.id.latlong}
            );

            // Making the list visible here undoes the GONE set by initCon or the refresh listener.
            lv.setAdapter(adapter);
            swipeD.setRefreshing(false);
            lv.setVisibility(View.VISIBLE);

            // The click handler reads the name and coordinates back from the tapped row's text
            // views, not from viewList.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TextView name = (TextView) view.findViewById(R.id.tv_name);
                    String Name = name.getText().toString();

                    TextView latlong = (TextView) view.findViewById(R.id.latlong);
                    String Latlong = latlong.getText().toString();


                    // Empty coordinate text means no map is opened. Any other text is passed on
                    // unchanged as the "maplatlong" extra, with the name as "dbanner".
                    if (Latlong.equals("")) {
                        Toast.makeText(Hospitallist.this,"map view not available.",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent mapaddIntent = new Intent(Hospitallist.this, DoctorAddressMapsActivity.class);
                        mapaddIntent.putExtra("maplatlong", Latlong);
                        mapaddIntent.putExtra("dbanner", Name);
                        startActivity(mapaddIntent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            swipeD.setRefreshing(false);
            Toast.makeText(Hospitallist.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the form fields hospitaltype, dist and state to url on a background thread and returns
     * the body as text. Protocol and I/O errors are swallowed and leave the result as "", which
     * showList then reports as a connection failure. The client is created per call, and its
     * connection manager is shut down in finally whether or not the request succeeded.
     */
    private void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                HttpClient hc = new DefaultHttpClient();
                HttpPost hp = new HttpPost(url);
                String json = "";
                try {
                    List<NameValuePair> li = new ArrayList<NameValuePair>();
                    // These values are read when the task runs, not when getData is called.
                    li.add(new BasicNameValuePair("hospitaltype", hospitaltype));
                    li.add(new BasicNameValuePair("dist",dist));
                    li.add(new BasicNameValuePair("state",state));
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    HttpResponse hr = hc.execute(hp);
                    json = dbread(hr.getEntity().getContent()).toString();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread, so storing into myJSON and parsing it straight away
                // cannot interleave with the other task's onPostExecute.
                myJSON = result;
                showList();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, since readLine strips
     * line endings and JSON does not need them. If reading fails midway, the partial text is
     * discarded and an empty builder is returned, which the later parse treats as a failure.
     */
    public StringBuilder dbread(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String s;
        try {
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException e) {
            sb.setLength(0);
        }
        return sb;
    }

    /**
     * Shows the refresh indicator, clears the old rows, starts the fetch and hides the list;
     * showList makes the list visible again and stops the indicator when the reply arrives.
     */
    public void initCon() {
        swipeD.setRefreshing(true);
        if (viewList != null) {
            viewList.clear();
        }
        getData();
        lv.setVisibility(View.GONE);
    }

    /**
     * Parses myJSON as the type list, expecting a "result" array of objects that each have a
     * "type" string, and walks it from last to first like showList. The adapter and listener are
     * rebuilt on each pass over a growing list, so after the loop the spinner holds all types in
     * reverse server order. An empty array leaves the spinner untouched; an empty or malformed
     * reply gives the connection failure toast.
     */
    protected void showList2() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray("result");
            final int len = peoples.length();
            if (len != 0) {
                data = new ArrayList<>();
                for (int i = len - 1; i >= 0; i--) {
                    JSONObject json_data = peoples.getJSONObject(i);
                    String name = json_data.getString("type");
                    data.add(name);
                    ArrayAdapter<String> adu = new ArrayAdapter<String>(Hospitallist.this,
                            R.layout.spinner, data);
                    final Spinner spnrhstype = (Spinner) findViewById(R.id.spnrtype);
                    spnrhstype.setAdapter(adu);
                    spnrhstype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Only records the choice; the submit button is what starts a new
                            // fetch with it.
                            type = spnrhstype.getSelectedItem().toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Hospitallist.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same request pattern as getData but posts an empty form to Config.HOSPITALTYPE and
     * hands the reply to showList2.
     */
    private void getData2() {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                HttpClient hc = new DefaultHttpClient();
                HttpPost hp = new HttpPost(Config.HOSPITALTYPE);
                String json = "";
                try {
                    List<NameValuePair> li = new ArrayList<NameValuePair>();
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    HttpResponse hr = hc.execute(hp);
                    json = dbread2(hr.getEntity().getContent()).toString();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                showList2();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Works like dbread: lines are joined without separators, or an empty builder is returned if
     * reading fails.
     */
    public StringBuilder dbread2(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String s;
        try {
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException e) {
            sb.setLength(0);
        }
        return sb;
    }
}
