/*
 * Lists the dates of the signed-in user's records and opens Prescription for a tapped date. The
 * user id comes from the userdetails preferences. initCon posts it to PRESLIST in a background
 * task, whose body is stored in myJSON and parsed by showList on the main thread. Swipe-to-refresh
 * reruns the same request.
 */
package com.rendatra.medikahealthcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class Documents extends AppCompatActivity {
	
	private static final String TAG_RESULTS="result";
    private static final String TAG_DATE="date";
	EditText date;
	String myJSON;
    JSONArray peoples = null;
	ArrayList<HashMap<String, String>> viewList;
	ListView lv;
	String uid;
	HashMap<String,String> persons;
	ProgressDialog pDialog;
	SwipeRefreshLayout swipeD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents);
		
		SharedPreferences sp=getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		// A missing uid is sent as the four-letter string null, not as an absent value.
		uid =sp.getString("uid","null");
		lv=(ListView)findViewById(R.id.lv);
		
		viewList=new ArrayList<HashMap<String,String>>();
		
		swipeD=(SwipeRefreshLayout)findViewById(R.id.swipe);
		swipeD.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE,Color.CYAN);
		
		// Must follow the lv, viewList and swipeD assignments, all of which initCon and showList
		// use.
		initCon();
		swipeD.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing first keeps showList from appending a second copy of the rows; the
				// swipe itself already shows the indicator.
				if(viewList!=null)
				{
					viewList.clear();
				}
				getData();
				lv.setVisibility(View.GONE);
			}
		});
		
	}

    /**
     * Expects an object whose result array holds objects with a date field. An empty body from a
     * failed request fails to parse and ends in the connection toast, with the list still hidden.
     */
    protected void showList()
    {
    	try {
    		JSONObject jsonObj=new JSONObject(myJSON);
    		peoples=jsonObj.getJSONArray(TAG_RESULTS);
    		if(peoples.length()==0)
            {
            	Toast.makeText(Documents.this, "No Details", Toast.LENGTH_LONG).show();
            }
            else 
            {
			// Last element first, so results [d1, d2] appear as d2, d1.
			for(int i=peoples.length()-1;i>=0;i--)
			{
                JSONObject c = null;
                try {
                    c = peoples.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String date=c.getString(TAG_DATE);
				
				persons = new HashMap<String,String>();
				
				persons.put(TAG_DATE, date);
				viewList.add(persons);
			}
            }

            // Each row shows only the date, in the platform's single-text item layout.
            ListAdapter adapter = new SimpleAdapter(
                    Documents.this, viewList, android.R.layout.simple_list_item_1,new String[]{TAG_DATE},new int[]{android.R.id.text1});
			lv.setAdapter(adapter);
			swipeD.setRefreshing(false);
			lv.setVisibility(View.VISIBLE);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					// The date is read back from the tapped row's text, so the value passed on is
					// exactly what is displayed.
					TextView date = (TextView) view.findViewById(android.R.id.text1);
					String Date = date.getText().toString();

                    Intent ii=new Intent(Documents.this,Prescription.class);
                    ii.putExtra("date",Date);
                    startActivity(ii);

				}
			});

         
		} catch (JSONException e) {
			e.printStackTrace();
			swipeD.setRefreshing(false);
			Toast.makeText(Documents.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
		}

    }
    
    private void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                HttpClient hc=new DefaultHttpClient();
                HttpPost hp=new HttpPost(Config.PRESLIST);
                String json="";
                HttpResponse hr;
                try {
                    List<NameValuePair> li=new ArrayList<NameValuePair>();
                    li.add(new BasicNameValuePair("uid",uid));
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    hr=hc.execute(hp);
                    // Network or protocol errors leave json empty, which showList reports as a
                    // connection failure.
                    json=dbread(hr.getEntity().getContent()).toString();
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
                showList();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }


    /**
     * Joins lines without separators; a read error yields an empty builder.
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
     * Starts the refresh indicator explicitly, since the first load is not triggered by a swipe,
     * and hides lv until showList shows it.
     */
    public void initCon() {

        swipeD.setRefreshing(true);
        if (viewList != null) {
            viewList.clear();

        }
        getData();


        lv.setVisibility(View.GONE);


    }
}
