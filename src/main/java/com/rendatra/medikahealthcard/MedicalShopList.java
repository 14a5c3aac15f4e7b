/*
 * Shows a pull-to-refresh list of medical shops for the district and state passed in the starting
 * intent. initCon on create, and the swipe listener on each refresh, clear viewList, hide the list
 * and call MedicalShopGetData. Its background task POSTs dist and state as form fields to
 * Config.MEDICAL_SHOP_LIST and reads the reply through dbread. onPostExecute stores the text in
 * myJSON and calls MedicalShopShowList, which turns the "result" array into row maps, binds them
 * with a SimpleAdapter and shows the list again. viewList, myJSON and peoples are fields shared
 * across these steps, filled by one fetch and read by the following parse.
 */
package com.rendatra.medikahealthcard;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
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

public class MedicalShopList extends AppCompatActivity {

    /**
     * JSON keys read from each result element; the same strings serve as the map keys that
     * SimpleAdapter binds to the row's text views.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_MEDICAL_NAME = "medicalname";
    private static final String TAG_MOBILENO = "mobile";
    private static final String TAG_ADD = "address";

    /**
     * Key of the array inside the top-level JSON object of the reply.
     */
    private static final String TAG_RESULTS = "result";

    /**
     * Rows built from the latest response; the same list object is reused, so it is cleared before
     * every fetch or new rows would be appended to the old ones.
     */
    ArrayList<HashMap<String, String>> viewList;

    SwipeRefreshLayout swipeD;
    JSONArray peoples = null;
    String myJSON;
    HashMap<String, String> persons;

    ListView lv;

    /**
     * Taken from the "dist" and "state" intent extras and sent as POST fields on every fetch;
     * getStringExtra gives null when an extra is absent.
     */
    String dist, state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_shop_list);

        dist = getIntent().getStringExtra("dist");
        state = getIntent().getStringExtra("state");

        lv = (ListView) findViewById(R.id.lv);

        viewList = new ArrayList<HashMap<String, String>>();

        swipeD = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeD.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Runs after lv and swipeD are assigned, because initCon touches both.
        initCon();

        swipeD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe gesture itself turns the spinner on, so unlike initCon this path does
                // not call setRefreshing(true).
                if (viewList != null)
                    viewList.clear();
                MedicalShopGetData();

                // The fetch is asynchronous, so this hides the list before any data arrives;
                // MedicalShopShowList makes it visible again on success.
                lv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the UI thread from onPostExecute. If the fetch failed, myJSON is an empty string,
     * the JSONObject constructor throws, and the spinner stops with a message while the list
     * stays hidden.
     */
    protected void MedicalShopShowList(){
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);

            // An empty array shows the message but still falls through to set an empty adapter and
            // show the list.
            if (peoples.length() == 0) {
                Toast.makeText(this, "No Details", Toast.LENGTH_LONG).show();
            } else {

                // Walks from the last index down to 0, so rows appear in reverse of the server
                // order; three elements end up as rows 2, 1, 0.
                for (int i = peoples.length() - 1; i >= 0; i--) {
                    JSONObject c = null;
                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // getString throws JSONException when a key is missing, which drops out of the
                    // whole loop; rows already added stay in viewList but no adapter is set, and
                    // the catch below stops the spinner with a message.
                    String Name = c.getString(TAG_NAME);
                    String MedicalName = c.getString(TAG_MEDICAL_NAME);
                    String MobileNo = c.getString(TAG_MOBILENO);
                    String Address = c.getString(TAG_ADD);

                    // A new map per element; reusing one map would make every row point at the
                    // last element's values.
                    persons = new HashMap<String, String>();
                    persons.put(TAG_NAME, Name);
                    persons.put(TAG_MEDICAL_NAME, MedicalName);
                    persons.put(TAG_MOBILENO, MobileNo);
                    persons.put(TAG_ADD, Address);

                    viewList.add(persons);
                }
            }

            // Each key in the string array fills the view id at the same index in the int array,
            // four pairs for the medicalshop_list_layout row.
            ListAdapter adapter = new SimpleAdapter(
                    MedicalShopList.this, viewList, R.layout.medicalshop_list_layout,
                    new String[]{TAG_NAME, TAG_MEDICAL_NAME, TAG_MOBILENO, TAG_ADD},
                    new int[]{R.id.txtname, R.id.txtmedicalname, R.id.txtmobileno, R.id.txtaddress}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The superclass inflates or recycles the row and fills the four bound text
                    // views.
                    View view = super.getView(position, convertView, parent);

                    TextView txtname = (TextView) view.findViewById(R.id.txtname);
                    // Registering a listener makes the name view clickable, so it takes taps on
                    // itself; the handler does nothing with them.
                    txtname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    return view;
                }
            };

            lv.setAdapter(adapter);
            // The spinner is stopped only after the adapter is in place.
            swipeD.setRefreshing(false);

            lv.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
            e.printStackTrace();
            swipeD.setRefreshing(false);
            Toast.makeText(MedicalShopList.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Declares and starts a one-shot AsyncTask; a new instance is made on every call because an
     * AsyncTask can be executed only once.
     */
    private void MedicalShopGetData(){
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                // A fresh client per request, shut down in the finally block so its connections
                // are released whether the call succeeds or throws.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Config.MEDICAL_SHOP_LIST);

                InputStream inputStream = null;
                // Stays empty if either exception is caught, which MedicalShopShowList then
                // reports as a failed connection.
                String result = "";
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("dist", dist));
                    nameValuePairs.add(new BasicNameValuePair("state", state));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // The body is read here, before the finally block shuts the connection manager
                    // down.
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
                // onPostExecute runs on the UI thread, which is why the parse and all view updates
                // can happen in MedicalShopShowList.
                myJSON = result;
                MedicalShopShowList();
            }
        }

        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * readLine strips line breaks, so lines are joined with no separator; a read error returns
     * an empty text, as a failed request does.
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
     * Initial load: turns the spinner on itself, since no swipe started it, then clears, fetches
     * and hides the list as a refresh does.
     */
    public void initCon() {
        swipeD.setRefreshing(true);
        if (viewList != null)
            viewList.clear();
        MedicalShopGetData();

        lv.setVisibility(View.GONE);

    }
}
