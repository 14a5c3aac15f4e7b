/*
 * Shows one doctor's profile and picture and offers a map of the practice. onCreate reads the
 * "did" extra and calls getData, which posts it as the form field "did" from a background task
 * behind a modal progress dialog. The joined response text is stored in myJSON and handed to
 * showList. showList fills the text views from the "result" array, keeps banner and MapLatLong for
 * the map tap, and starts ImageLoaderClass to download the picture into iv. The map tap opens
 * DoctorAddressMapsActivity only after a non-empty "maplatlong" value has arrived.
 */
package com.rendatra.medikahealthcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatra.medikahealthcard.Config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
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

public class DoctorDetails extends AppCompatActivity {
    TextView name,qualification,specilaist,experience,fee,Banner,Add,timming,service,mapaddress,txtbooknow,txtdnumber;
    ImageView iv;
    /**
     * Values copied out of the parsed entry; banner and MapLatLong are read later by the map click
     * listener.
     */
    String did,dname,Qualification,Specilaist,exp,fees,add,Timming,Service,Salt,Key,banner,MapLatLong;
    String myJSON;
    /**
     * Written by the image task on its background thread and then returned to its onPostExecute.
     */
    Bitmap Imagebitmap;
    private static final String TAG_RESULTS = "result";
    private static final String TAG_BANNER = "banner";
    private static final String TAG_EXP = "experience";
    private static final String TAG_ADD = "contactus";
    private static final String TAG_FEES = "fees";
    private static final String TAG_SPE  = "specialist";
    JSONArray peoples = null;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details);
        did = getIntent().getStringExtra("did");
        // The request can start before the views are looked up because onPostExecute is posted to
        // the main thread. It cannot run until onCreate has returned, and by then every view field
        // is assigned.
        getData();

        name = (TextView)findViewById(R.id.name);
        qualification = (TextView)findViewById(R.id.qualification);
        specilaist = (TextView)findViewById(R.id.specialist);
        experience = (TextView)findViewById(R.id.txtexp);
        fee = (TextView) findViewById(R.id.txtrs);
        Banner = (TextView)findViewById(R.id.txtbanner);
        Add = (TextView)findViewById(R.id.txtadd);
        timming = (TextView)findViewById(R.id.txttimming);
        service = (TextView)findViewById(R.id.txtservice);
        iv = (ImageView) findViewById(R.id.dimg);
        txtdnumber = (TextView)findViewById(R.id.txt_dnumber);
        mapaddress = (TextView)findViewById(R.id.drmapaddress);

        mapaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MapLatLong is null until showList stores it, so a tap before the response
                // arrives shows this toast instead of opening the map. A doctor with an empty
                // value gets the same toast.
                if (MapLatLong == null || MapLatLong.equals("")){
                    Toast.makeText(DoctorDetails.this,"map view not available.",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The map screen splits "maplatlong" on a comma into latitude and longitude
                    // and uses "dbanner" as the marker title, so the value is passed on exactly as
                    // the server sent it.
                    Intent i = new Intent(DoctorDetails.this,DoctorAddressMapsActivity.class);
                    i.putExtra("maplatlong",MapLatLong);
                    i.putExtra("dbanner",banner);
                    startActivity(i);
                }
            }
        });
    }

    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);
            if (peoples.length() == 0){
                Toast.makeText(this,"No Details",Toast.LENGTH_LONG).show();
            }
            else {
                // The loop runs from the last entry to the first and overwrites the same views on
                // each pass, so the entry at index 0 is what stays shown; each pass also starts
                // its own image download.
                for (int i = peoples.length()-1; i >= 0; i--) {
                    JSONObject c = null;

                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any absent key makes getString throw, which skips the remaining fields and
                    // reaches the outer catch with the connection-failure toast.
                    dname = c.getString("name");
                    name.setText(dname);
                    Qualification = c.getString("qualification");
                    qualification.setText(Qualification);
                    Specilaist = c.getString("specilaist");
                    specilaist.setText(Specilaist);
                    exp = c.getString("experience");
                    experience.setText(exp);
                    fees = c.getString("fees");
                    // The fee is shown as the server text with ".00" appended, so "500" appears as
                    // "500.00".
                    fee.setText(fees+".00");
                    banner = c.getString("banner");
                    Banner.setText(banner);
                    add = c.getString("contactus");
                    Add.setText(add);
                    Timming = c.getString("timming");
                    timming.setText(Timming);
                    Service = c.getString("service");
                    service.setText(Service);
                    String img = c.getString("img");
                    Salt = c.getString("salt");
                    Key = c.getString("key");
                    MapLatLong = c.getString("maplatlong");
                    // A fresh task is created for each call, since an AsyncTask instance can be
                    // executed only once.
                    new ImageLoaderClass().execute(img);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(DoctorDetails.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The task is a local class so it can write pDialog and myJSON and call showList on this
     * activity.
     */
    private void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(DoctorDetails.this);
                pDialog.setMessage("Please wait....");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                HttpClient hc = new DefaultHttpClient();
                HttpPost hp = new HttpPost(Config.DOCTOR_DETAILS_URL);
                // Left empty if the request throws, which makes showList's JSON parse fail and
                // say that the connection failed.
                String json = "";
                try {
                    List<NameValuePair> li = new ArrayList<NameValuePair>();
                    li.add(new BasicNameValuePair("did", did));
                    hp.setEntity(new UrlEncodedFormEntity(li));
                    HttpResponse hr = hc.execute(hp);
                    InputStream is = hr.getEntity().getContent();
                    json=dbread(is).toString();
                } catch (ClientProtocolException cpe) {
                } catch (IOException ioe) {
                } finally {
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread; the dialog is dismissed first so the toast or the
                // filled views from showList are not covered by it.
                pDialog.dismiss();
                myJSON = result;
                showList();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }
    /**
     * Concatenates all lines without separators; on a read error an empty text is returned. The
     * stream is not closed here; the caller's shutdown of its client closes it.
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

    /**
     * Downloads the picture at the URL passed as the only argument and decodes it into a Bitmap
     * off the main thread.
     */
    private class ImageLoaderClass extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground (String... args) {
            // The URL's content object is cast to InputStream and closed by try-with-resources
            // after decoding; any failure, including a bad URL or a failed cast, is caught below.
            try (InputStream is = (InputStream)new URL(args[0]).getContent()) {
                Imagebitmap = BitmapFactory.decodeStream(is);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // decodeStream yields null for data it cannot decode, and when an exception is thrown
            // the field keeps whatever it held before, which is null until a picture has loaded.
            return Imagebitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null bitmap leaves the ImageView showing the image set in its layout.
            if(image != null){
                iv.setImageBitmap(image);

            }
        }
    }
}
