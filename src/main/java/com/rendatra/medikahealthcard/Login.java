/*
 * Signs the user in against the server and remembers the result in shared preferences. On start it
 * checks the "islogin" flag in the "login" preferences and, if the flag is set, jumps straight to
 * MainActivity. Otherwise the login text posts the typed registration number and password with
 * Volley. A "success" reply stores the number as "uid" in "userdetails", sets the flag and opens
 * MainActivity, which reads both values.
 */
package com.rendatra.medikahealthcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rendatra.medikahealthcard.Config.Config;

import java.util.Hashtable;
import java.util.Map;

public class Login extends AppCompatActivity {
    TextView txtlogin,txtforgetpassword;
    EditText registrationnumber,password;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtlogin = (TextView)findViewById(R.id.txtlogin);
        registrationnumber = (EditText)findViewById(R.id.edtregistrationno);
        password = (EditText)findViewById(R.id.edtpassword);

        txtforgetpassword = (TextView)findViewById(R.id.txtforgetpass);
        txtforgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, ForgetPassword.class));
            }
        });

        // This is the same preference file and key that MainActivity's logout resets, so logging
        // out returns here with the form shown.
        SharedPreferences splogin = getSharedPreferences("login", MODE_PRIVATE);

        if(splogin.getBoolean("islogin", false)){
            Intent MainActivityIntent = new Intent(this, MainActivity.class);
            // Clearing the task removes this screen from the back stack, so Back from MainActivity
            // does not return to the form. finish() does not end onCreate, so the listener below
            // is still attached.
            MainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(MainActivityIntent);
            finish();
        }

        txtlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String RegistrationNumber = registrationnumber.getText().toString();
                String Password = password.getText().toString();

                // Only empty fields are rejected; input made only of whitespace is sent as typed.
                if (RegistrationNumber.equals("") || Password.equals("")){
                    Toast.makeText(Login.this, "Enter UID & Password", Toast.LENGTH_SHORT).show();
                }else {
                    UserLogin(RegistrationNumber , Password);
                }

            }
        });
    }

    /**
     * Builds a Volley POST whose form body comes from getParams, and shows a blocking progress
     * dialog until one of the two listeners runs.
     */
    private void UserLogin(final String registrationnumber,final String password){
        // The last two arguments make the dialog non-indeterminate and non-cancelable, so only the
        // dismiss calls in the listeners close it.
        final ProgressDialog loading = ProgressDialog.show(this,"Login...","Please wait...",false,false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        loading.dismiss();

                        // The reply is plain text, not JSON; trim lets a reply with trailing
                        // newlines or spaces still match. Any body other than "success" or
                        // "failed" just closes the dialog with no message.
                        if(s.trim().equals("success")){
                            Toast.makeText(Login.this, "Login Success", Toast.LENGTH_SHORT).show();

                            //sharedpref store userid,
                            SharedPreferences.Editor sp = getSharedPreferences("userdetails", MODE_PRIVATE).edit();
                            // The typed registration number becomes the "uid" that MainActivity
                            // sends as its card number lookup.
                            sp.putString("uid",registrationnumber);
                            // commit writes synchronously, so the values are saved before
                            // MainActivity starts and reads them.
                            sp.commit();

                            SharedPreferences.Editor splogin = getSharedPreferences("login", MODE_PRIVATE).edit();
                            splogin.putBoolean("islogin", true);
                            splogin.commit();

                            Intent MainActivityIntent = new Intent(Login.this, MainActivity.class);
                            MainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(MainActivityIntent);
                            finish();
                        }
                        else if(s.trim().equals("failed")){
                            Toast.makeText(Login.this, "Invalid UID & Password", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading.dismiss();
                        Toast.makeText(Login.this,"Server Connection Failed!.",Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Volley calls this when building the request body; both values are the non-null
                // strings captured from the fields.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("regno",registrationnumber);
                params.put("pass",password);
                return params;
            }
        };

        // The queue is created once per activity instance and reused for later attempts.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }
}
