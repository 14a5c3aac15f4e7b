/*
 * Looks up an account by the registration number the user types. For each matching record, it
 * passes the password, mobile number and name to masterFunction.passwordsend, then opens Login in
 * a fresh task. The lookup is a background POST to CHECK_USER_PASSWORD. Its body goes into myJSON,
 * and ShowUserPassword parses it on the main thread.
 */
package com.rendatra.medikahealthcard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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

public class ForgetPassword extends AppCompatActivity {
    private static final String TAG_RESULTS="result";
    JSONArray peoples = null;
    String myJSON;
    /**
     * Keys for each result object; only name, mobile and password are read.
     */
    String TAG_NAME="name";
    String TAG_CAREOF="so";
    String TAG_MOBILE="mobile";
    String TAG_BGROUP="bg";
    String TAG_EXP_DATE="exp_date";
    String TAG_DOB="dob";
    String TAG_PASSWORD="password";

    EditText edtregistrationno;
    TextView txtsubmit;
    Context context;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        context = this;

        edtregistrationno=(EditText)findViewById(R.id.edtregistrationno);
        txtsubmit=(TextView)findViewById(R.id.txtsubmit);

        txtsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; whitespace is posted unchanged.
                String RegistrationNo=edtregistrationno.getText().toString();
                if(RegistrationNo.equals("")){
                    Toast.makeText(ForgetPassword.this,"Enter UID Registration No.",Toast.LENGTH_SHORT).show();
                }else{
                    GetUserPassword(RegistrationNo);
                }


            }
        });




    }

    protected void ShowUserPassword()
    {
        try {
            JSONObject jsonObj=new JSONObject(myJSON);
            peoples=jsonObj.getJSONArray(TAG_RESULTS);
            // An empty result array means no account matched the entered number.
            if(peoples.length()==0)
            {
                Toast.makeText(this, "Not Valid UID No.", Toast.LENGTH_LONG).show();
            }
            else 
            {

                // Runs once per returned record, last first. Each pass calls passwordsend and
                // starts Login, so a result with two records does both twice.
                for(int i=peoples.length()-1;i>=0;i--)
                {
                    JSONObject c = null;
                    try {
                        c = peoples.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String Password=c.getString(TAG_PASSWORD);
                    String MobileNo=c.getString(TAG_MOBILE);
                    String Name=c.getString(TAG_NAME);

                    masterFunction.passwordsend(context,Password,MobileNo,Name);
                    Intent LoginIntent=new Intent(this,Login.class);
                    // NEW_TASK with CLEAR_TASK clears the existing back stack, so pressing Back
                    // from Login does not return here.
                    LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(LoginIntent);
                    Toast.makeText(ForgetPassword.this,"Your Password has been sent to Your Mobile Number.Thank You.",Toast.LENGTH_LONG).show();


                }
            }
        } catch (JSONException e) {
            // An empty body from a failed request fails to parse here and ends in the connection
            // toast.
            e.printStackTrace();
            Toast.makeText(ForgetPassword.this, "Server Connection Failed!.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * UID is captured by the local task class and posted as the uidnumber field.
     */
    private void GetUserPassword(String UID){

        class GetDataJSON extends AsyncTask<String,Void,String> {
            @Override
            protected String doInBackground(String... params) {
                HttpClient hc=new DefaultHttpClient();
                HttpPost hp=new HttpPost(Config.CHECK_USER_PASSWORD);
                String json="";
                HttpResponse hr;
                try {
                    List<NameValuePair> li=new ArrayList<NameValuePair>();
                    li.add(new BasicNameValuePair("uidnumber",UID));

                    hp.setEntity(new UrlEncodedFormEntity(li));
                    hr=hc.execute(hp);
                    json=dbread(hr.getEntity().getContent()).toString();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    // Releases the client's connections whether or not the request succeeded.
                    hc.getConnectionManager().shutdown();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result){
                myJSON=result;
                ShowUserPassword();
            }
        }

        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Joins lines with no separator; on a read error the builder is emptied, so the caller sees an
     * empty body.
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
}
