/*
 * Home screen showing the signed-in user's health card. onCreate first paints the name, date of
 * birth, blood group, mobile number, barcode image and card number cached in the "userdetails"
 * preferences. UserDetailsGetData then posts the stored uid to the card lookup URL.
 * ShowListUserDetails parses the reply, writes the fresh values back to the same preferences and
 * repaints the views, so the next launch starts from them. Four tiles open StateDist with an
 * "intent" extra naming the tile, and the menu's logout resets the login flag and returns to
 * Login.
 */
package com.rendatra.medikahealthcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatra.medikahealthcard.Config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class MainActivity extends AppCompatActivity {
    TextView txtcardno, txtuid, txtname, txtdob, txtbg, txtaltermob;
    ImageView barcodeImageView;
    LinearLayout drfind, documentview, checkhealthcard, medicineshop, patholab, hospital;
    String uid;

    JSONArray peoples = null;
    /**
     * Keys of the fields read from each result object; getString throws on any missing one, so all
     * eight must be present for the reply to be shown.
     */
    String TAG_NAME = "name";
    String TAG_CAREOF = "so";
    String TAG_MOBILE = "mob";
    String TAG_BGROUP = "bg";
    String TAG_EXP_DATE = "exp_date";
    String TAG_DOB = "dob";
    String TAG_BARCODE = "barcode";
    String TAG_CARDNO = "cardno";
    private static final String TAG_RESULTS = "result";
    /**
     * Raw reply text, set in onPostExecute and parsed right after.
     */
    String myJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences spuid = getSharedPreferences("userdetails", MODE_PRIVATE);
        // The literal "null" is the fallback when nothing is stored; it is then both shown and
        // sent to the server as the uid.
        uid = spuid.getString("uid", "null");

        txtuid = (TextView) findViewById(R.id.txtuidno);
        txtname = (TextView) findViewById(R.id.txtusername);
        // These cached values may be stale or missing until the server reply replaces them.
        txtname.setText(spuid.getString("name", "null"));
        txtdob = (TextView) findViewById(R.id.txtdob);
        txtdob.setText(spuid.getString("dob", "null"));
        txtbg = (TextView) findViewById(R.id.txtbg);
        txtbg.setText(spuid.getString("bloodgroup", "null"));
        txtaltermob = (TextView) findViewById(R.id.txtaltermob);
        txtaltermob.setText(spuid.getString("mob", "null"));
        barcodeImageView = (ImageView) findViewById(R.id.barcodeimageview);
        String barcodeurl = spuid.getString("barcodeurl", "null");
        // The barcode is stored as a data URI. Removing the PNG prefix leaves the Base64 payload,
        // which is decoded to bytes and then to a bitmap. If the bytes are not an image,
        // BitmapFactory returns null and the view shows no bitmap.
        String newbarcodeurl = barcodeurl.replace("data:image/png;base64,", "");
        byte[] imageAsBytes = Base64.decode(newbarcodeurl.getBytes(), Base64.DEFAULT);
        barcodeImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
        txtcardno = (TextView) findViewById(R.id.cardnumber);
        String CardNo = spuid.getString("cardno", "null");
        // An empty regex matches before each character and at the end, so this spaces out the
        // digits: "1234" becomes " 1 2 3 4 ".
        String newCardNo = CardNo.replaceAll("", " ");
        txtcardno.setText(newCardNo);

        txtuid.setText(uid);

        // The uid is what the server receives as "cardnumber".
        UserDetailsGetData(uid);

        drfind = (LinearLayout) findViewById(R.id.btndrfind);
        documentview = (LinearLayout) findViewById(R.id.btndocumentview);
        checkhealthcard = (LinearLayout) findViewById(R.id.btncheckhealthcard);
        medicineshop = (LinearLayout) findViewById(R.id.btnmedicineshop);
        patholab = (LinearLayout) findViewById(R.id.btnpatholab);
        hospital = (LinearLayout) findViewById(R.id.btnhospital);

        drfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent MedicalShopIntent = new Intent(MainActivity.this, StateDist.class);
                // The four search tiles all open StateDist and differ only in this "intent" extra:
                // "btndrfind", "btnmedical", "btnpatholab" or "btnhospital".
                MedicalShopIntent.putExtra("intent", "btndrfind");
                startActivity(MedicalShopIntent);
            }
        });

        documentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Documents.class));
            }
        });

        checkhealthcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CheckHealthCard.class));
            }
        });

        medicineshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent MedicalShopIntent = new Intent(MainActivity.this, StateDist.class);
                MedicalShopIntent.putExtra("intent","btnmedical");
                startActivity(MedicalShopIntent);
            }
        });

        patholab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent PathoLabIntent = new Intent(MainActivity.this, StateDist.class);
                PathoLabIntent.putExtra("intent", "btnpatholab");
                startActivity(PathoLabIntent);
            }
        });


        hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent HospitalIntent = new Intent(MainActivity.this, StateDist.class);
                HospitalIntent.putExtra("intent", "btnhospital");
                startActivity(HospitalIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the "islogin" flag is reset, and the cached "userdetails" values stay on the
        // device. NEW_TASK with CLEAR_TASK drops this screen, so Back from Login cannot return to
        // it.
        if (item.getItemId() == R.id.action_logout) {
            SharedPreferences.Editor splogin = getSharedPreferences("login", MODE_PRIVATE).edit();
            splogin.putBoolean("islogin", false);
            splogin.commit();

            Intent MainActivityIntent = new Intent(this, Login.class);
            MainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(MainActivityIntent);
            finish();
        }

        // Every item, logout included, still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses myJSON and, for each result object from last to first, saves it to preferences and
     * repaints the views, so with several results the one at index 0 is left showing. An empty
     * array only shows a toast. An empty or malformed reply lands in the catch and shows the
     * connection failure toast; UserDetailsGetData returns "" on network failure. A missing field
     * does the same.
     */
    protected void ShowListUserDetails() {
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
                    String Name = c.getString(TAG_NAME);
                    String CareOf = c.getString(TAG_CAREOF);
                    String MobileNumber = c.getString(TAG_MOBILE);
                    String Bloog_Group = c.getString(TAG_BGROUP);
                    String Expirydate = c.getString(TAG_EXP_DATE);
                    String DOB = c.getString(TAG_DOB);
                    String BarcodeUrl = c.getString(TAG_BARCODE);
                    String CardNo = c.getString(TAG_CARDNO);

                    // Preferences are written before the date is reformatted, so "dob" is stored
                    // in server form. onCreate shows it raw on the next launch until this reply
                    // reformats it.
                    SharedPreferences.Editor sp = getSharedPreferences("userdetails", MODE_PRIVATE).edit();
                    sp.putString("uid", uid);
                    sp.putString("name", Name);
                    sp.putString("mob", MobileNumber);
                    sp.putString("bloodgroup", Bloog_Group);
                    sp.putString("dob", DOB);
                    sp.putString("barcodeurl", BarcodeUrl);
                    sp.putString("cardno", CardNo);
                    sp.commit();

                    try {
                        // Converts server dates like "1990-05-14" into "14/05/1990" for display;
                        // if parsing fails, the unconverted string is shown.
                        DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd");

                        // parse the string
                        Date date = srcDf.parse(DOB);
                        SimpleDateFormat resultdateformat = new SimpleDateFormat("dd/MM/yyyy");
                        DOB = resultdateformat.format(date);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    txtname.setText(Name);
                    txtdob.setText(DOB);
                    txtbg.setText(Bloog_Group);
                    txtaltermob.setText(MobileNumber);
                    // Uses the same decoding as onCreate, now on the fresh server value.
                    String newbarcodeurl = BarcodeUrl.replace("data:image/png;base64,", "");
                    byte[] imageAsBytes = Base64.decode(newbarcodeurl.getBytes(), Base64.DEFAULT);
                    barcodeImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

                    // Uses the same spacing as onCreate, so each digit is shown with a space on
                    // either side.
                    String newCardNo = CardNo.replaceAll("", " ");
                    txtcardno.setText(newCardNo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Posts the given value as the "cardnumber" form field to Config.CHECKHEALTHCARD_URL on a
     * background thread. Network and protocol errors are swallowed and leave the result as "". The
     * per-call client's connection manager is shut down in finally either way. onPostExecute runs
     * on the UI thread, stores the text and parses it.
     */
    private void UserDetailsGetData(final String cardnumber) {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                HttpClient hc = new DefaultHttpClient();
                HttpPost hp = new HttpPost(Config.CHECKHEALTHCARD_URL);
                String json = "";
                try {
                    List<NameValuePair> li = new ArrayList<NameValuePair>();
                    li.add(new BasicNameValuePair("cardnumber", cardnumber));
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
                myJSON = result;
                ShowListUserDetails();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Joins the reply's lines with no separator, since readLine drops line endings. On a read
     * failure the partial text is discarded and an empty builder is returned, which then fails
     * JSON parsing.
     */
    public StringBuilder dbread(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String s;
        try {
            while ((s = br.readLine()) != null) {
                sb.append(s);//jsonData
            }
        } catch (IOException e) {
            sb.setLength(0);
        }
        return sb;
    }
}
