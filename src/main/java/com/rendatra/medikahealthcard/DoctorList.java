/*
 * Shows doctors matching a category and location passed in by the launching intent, and lets the
 * user switch the city. On creation, two background POST requests start. getData2 fetches city
 * names for the district and state into a spinner. initCon and getData fetch the doctor list into
 * a ListView. Both results land in the shared myJSON field and are parsed on the main thread by
 * showList2 or showList. Swipe-to-refresh and the submit button re-run the doctor request, the
 * button after copying the spinner's chosen city into city. Tapping a row opens DoctorDetails with
 * the doctor id.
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

public class DoctorList extends AppCompatActivity {
    /**
     * JSON keys read from each doctor object; the same keys name the map entries that the list
     * adapter binds to row views.
     */
    private static final String TAG_RESULTS="result";
    private static final String TAG_ID="id";
    private static final String TAG_NAME="name";
    private static final String TAG_BANNER="banner";
    private static final String TAG_CONTACTUS="contactus";
    private static final String TAG_NUMBER="mobileno";
    private static final String TAG_AVAILABLE="available";
    private static final String TAG_ALT_NUMBER="alt_mobileno";


    ListView lv;
    /**
     * Holds the raw body of whichever request finished last. Each onPostExecute assigns it and
     * parses it at once on the main thread, so the other load cannot overwrite it before that
     * parse.
     */
    String myJSON;
    JSONArray peoples = null;
    ArrayList<HashMap<String, String>> viewList;
    ListView list;
    HashMap<String,String> persons;
    Button submit;
    /**
     * Request parameters taken from the intent. city1 is set only by the city spinner's selection
     * listener and is copied into city when submit is pressed.
     */
    String state,dist,city,doccat,city1;
    ArrayList<String> data;
    SwipeRefreshLayout swipeD;
    /**
     * Endpoint of the doctor request; submit resets it to the same constant before reloading.
     */
    String url= Config.DOCTORLIST_URL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);

        // Read before either request starts, because both background tasks post these fields.
        doccat=getIntent().getStringExtra("doccat");
        city=getIntent().getStringExtra("city");
        dist=getIntent().getStringExtra("dist");
        state=getIntent().getStringExtra("state");


        // The city result arrives only after onCreate returns, and showList2 uses neither lv nor
        // viewList, so starting this before they are assigned does not touch them.
        getData2();

        lv = (ListView) findViewById(R.id.lv_doctor);
        viewList = new ArrayList<HashMap<String, String>>();

        swipeD = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeD.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // initCon uses swipeD, lv and viewList, so it has to stay after these assignments.
        initCon();

        swipeD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears old rows before reloading, because showList appends to viewList and each
                // refresh would otherwise duplicate entries. The indicator is already showing from
                // the swipe gesture, so setRefreshing(true) is not called here.
                if (viewList != null) {
                    viewList.clear();

                }
                getData();


                lv.setVisibility(View.GONE);
            }
        });

        submit = (Button) findViewById(R.id.btnsubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url=Config.DOCTORLIST_URL;

                // Takes the city chosen in the spinner; city1 only changes when the spinner
                // reports a selection.
                city=city1;
                initCon();


            }
        });





    }

    /**
     * Parses myJSON as an object whose result array holds doctor records, and binds them to lv. An
     * empty or unreadable body, such as "" after a failed request, makes new JSONObject throw. The
     * catch then stops the refresh indicator and shows the connection toast, and lv stays hidden.
     */
    protected void showList()
    {
        try{
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);

            // An empty result array shows a toast but still falls through to build the adapter, so
            // lv is shown with no rows and the indicator stops.
            if(peoples.length()==0){

                Toast.makeText(DoctorList.this, "No Details", Toast.LENGTH_LONG).show();
            }
            else {

                // Walks the array from last to first, so a result of [A, B, C] is listed as C, B,
                // A.
                for (int i =peoples.length()-1; i >=0; i--) {
                    JSONObject c = null;
                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String DID = c.getString(TAG_ID);
                    String mname = c.getString(TAG_NAME);
                    String mbanner = c.getString(TAG_BANNER);
                    String mcontactus = c.getString(TAG_CONTACTUS);
                    String Number = c.getString(TAG_NUMBER);
                    String Available=c.getString(TAG_AVAILABLE);
                    String AltDNumber=c.getString(TAG_ALT_NUMBER);
                    // Replaces the status code with display text; anything other than exactly
                    // Active, including a different letter case, counts as not available. getView
                    // compares against the first literal, so the two strings must stay identical.
                    if(Available.equals("Active")){
                        Available="Today Dr. is Available";

                    }else{
                        Available="Today Dr. is Not Available";
                    }

                    // A new map per row is needed; reusing one instance would make every row show
                    // the last doctor.
                    persons = new HashMap<String, String>();

                    persons.put(TAG_ID, DID);
                    persons.put(TAG_NAME,mname);
                    persons.put(TAG_BANNER, mbanner);
                    persons.put(TAG_CONTACTUS,mcontactus);
                    persons.put(TAG_NUMBER,Number);
                    persons.put(TAG_AVAILABLE,Available);
                    persons.put(TAG_ALT_NUMBER,AltDNumber);
                    viewList.add(persons);

                }


            }
            // Pairs each key with a TextView in doctorlistitem by array position, so the two
            // arrays must keep the same order and length. The id is bound into txtdid so the click
            // handler can read it back from the row.
            ListAdapter adapter = new SimpleAdapter(
                    DoctorList.this, viewList, R.layout.doctorlistitem, new String[]{TAG_ID,TAG_NAME,TAG_BANNER,TAG_CONTACTUS,TAG_NUMBER,TAG_AVAILABLE,TAG_ALT_NUMBER},
                    new int[]{R.id.txtdid, R.id.tv_name, R.id.tv_bannername, R.id.tv_contactus, R.id.tv_dnumber, R.id.tv_available, R.id.tv_alt_dnumber}

            ){
                @Override
                public View getView(int position, View convertView, ViewGroup parent){
                    // Lets SimpleAdapter bind the text first, then colours the availability line
                    // from that bound text. Both branches set a colour because recycled row views
                    // keep the previous one.
                    View view = super.getView(position, convertView, parent);
                    TextView av = (TextView) view.findViewById(R.id.tv_available);
                    if(av.getText().toString().equals("Today Dr. is Available")){
                        av.setTextColor(getResources().getColor(R.color.avdrcolor));

                    }else{
                        av.setTextColor(Color.RED);
                    }
                    return view;
                }

            };
            lv.setAdapter(adapter);
            swipeD.setRefreshing(false);
            lv.setVisibility(View.VISIBLE);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The doctor id is read from the row's bound view, not from viewList, so this
                    // depends on the adapter filling txtdid.
                    TextView id = (TextView) view.findViewById(R.id.txtdid);
                    String Did = id.getText().toString();
                    TextView altph = (TextView) view.findViewById(R.id.tv_alt_dnumber);
                    String alph=altph.getText().toString();
                    TextView name = (TextView) view.findViewById(R.id.tv_name);
                    String Name=name.getText().toString();
                    Intent ii = new Intent(DoctorList.this, DoctorDetails.class);
                    ii.putExtra("did", Did);
                    startActivity(ii);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            swipeD.setRefreshing(false);
            Toast.makeText(DoctorList.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }

    }

    private void getData() {
        // Runs the POST off the main thread and hands the body to onPostExecute on the main
        // thread. The form fields are read when the task runs, not when it is created.
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                HttpClient hc=new DefaultHttpClient();
                HttpPost hp=new HttpPost(url);
                String json="";
                HttpResponse hr;
                try {
                    List<NameValuePair> li=new ArrayList<NameValuePair>();
                    li.add(new BasicNameValuePair("doccat",doccat));
                    li.add(new BasicNameValuePair("city",city));
                    li.add(new BasicNameValuePair("dist",dist));
                    li.add(new BasicNameValuePair("state",state));
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    hr=hc.execute(hp);
                    // A ClientProtocolException or IOException leaves json as the empty string,
                    // which showList then reports as a connection failure.
                    json=dbread(hr.getEntity().getContent()).toString();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections whether or not the request succeeded.
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result){
                myJSON=result;
                showList();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Concatenates the stream's lines with no separator, so line breaks in the response are
     * dropped. On a read error it empties the builder, giving an empty body that then fails to
     * parse.
     */
    public StringBuilder dbread(InputStream is){
        StringBuilder sb=new StringBuilder();
        BufferedReader br=new BufferedReader(new InputStreamReader(is));
        try {
            String s="";
            while((s=br.readLine())!=null)
                sb.append(s);
        } catch (IOException e) {
            sb.setLength(0);
        }
        return sb;
    }

    /**
     * Shows the refresh indicator, clears old rows, starts the doctor request and hides lv until
     * showList makes it visible again.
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
     * Fills the city spinner from the result array of the city request, using each element's city
     * field. An empty array hides the spinner. A parse failure only shows the toast and leaves the
     * swipe indicator alone.
     */
    protected void showList2()
    {
        try{
            JSONObject jsonObj = new JSONObject(myJSON);

            peoples = jsonObj.getJSONArray(TAG_RESULTS);

            if(peoples.length()==0){

                Spinner sp=(Spinner) findViewById(R.id.spnrcity);
                sp.setVisibility(View.GONE);

            }
            else {
                data=new ArrayList<String>();
                // Reverse order again, so [X, Y] ends up as Y, X. The adapter and listener are
                // created on every pass over the shared data list, so after the last pass the
                // spinner shows all cities.
                for (int i = peoples.length()-1; i>=0; i--) {

                    JSONObject jo=peoples.getJSONObject(i);
                    String name=jo.getString("city");
                    data.add(name);


                    ArrayAdapter<String> adu = new ArrayAdapter<String>(DoctorList.this,android.R.layout.simple_spinner_dropdown_item,data);

                    final Spinner city=(Spinner) findViewById(R.id.spnrcity);
                    city.setVisibility(View.VISIBLE);
                    city.setAdapter(adu);



                            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                    // Only records the choice; the doctor list reloads when submit
                                    // is pressed, not on selection.
                                    city1 = city.getSelectedItem().toString();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(DoctorList.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Fetches cities for dist and state from DISTGET_URL. It follows getData but sends only those
     * two fields and calls showList2.
     */
    private void getData2(){
        class GetDataJSON extends AsyncTask<String,Void,String>{
            @Override
            protected String doInBackground(String... params) {
                HttpClient hc=new DefaultHttpClient();
                HttpPost hp=new HttpPost(Config.DISTGET_URL);
                String json="";
                HttpResponse hr;
                try {
                    List<NameValuePair> li=new ArrayList<NameValuePair>();

                    li.add(new BasicNameValuePair("dist",dist));
                    li.add(new BasicNameValuePair("state",state));
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    hr=hc.execute(hp);
                    json=dbread2(hr.getEntity().getContent()).toString();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result){
                myJSON=result;
                showList2();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Same line joining and error handling as dbread, used by getData2.
     */
    public StringBuilder dbread2(InputStream is){
        StringBuilder sb=new StringBuilder();
        BufferedReader br=new BufferedReader(new InputStreamReader(is));
        try {
            String s="";
            while((s=br.readLine())!=null)
                sb.append(s);
        } catch (IOException e) {
            sb.setLength(0);
        }
        return sb;
    }

}
