/*
 * Signs a user in against a remote login script and sends them on according to the server's
 * numeric reply. The login button shows a modal spinner and checks connectivity, then posts the
 * country-coded phone, the password and the device serial with Volley. The JSON response code
 * chooses between the regular home screen, the super-agent screen, or an error toast or dialog. A
 * successful login writes the phone, name and picture name into the "loginref" preferences and
 * sets a login flag through SharePreferencesConfig, which MainActivity reads when it starts. The
 * saved phone also prefills the user field on a later visit.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    CountryCodePicker countryCodePicker;
    EditText userName, userPassword;
    Button BtnLogin;
    /**
     * Full endpoint, built from the shared base address in StringUrl.
     */
    String pageName = StringUrl.SEND_URL + "login.php";
    RequestQueue mQueue;
    TextView text, newRagistration, helpline;
    /**
     * Decides whether the phone field is prefilled. It is read from "loginref" with true as the
     * default.
     */
    boolean savelogin;
    SharedPreferences sharedPref;
    /**
     * Shared editor for "loginref". Values put on it reach storage only when one of the success
     * branches calls commit. A pending value from a failed attempt is therefore written by the
     * next successful one.
     */
    SharedPreferences.Editor editor;
    SharePreferencesConfig sharedPreferences;
    AlertDialog.Builder AlertDialogBulder;
    FirebaseAuth mAuth;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    PhoneAuthProvider.ForceResendingToken mResendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        countryCodePicker = findViewById(R.id.ccp);
        userName = findViewById(R.id.userName);
        userPassword = findViewById(R.id.user_password);
        BtnLogin = findViewById(R.id.btn_login);
        text = findViewById(R.id.text);
        newRagistration = findViewById(R.id.newRagistration);
        helpline = findViewById(R.id.hepline);
        mQueue = Volley.newRequestQueue(this);
        mAuth = FirebaseAuth.getInstance();

        sharedPref = getSharedPreferences("loginref", MODE_PRIVATE);
        editor = sharedPref.edit();
        sharedPreferences = new SharePreferencesConfig(getApplicationContext());

        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final ProgressDialog progressDialog = new ProgressDialog(Login.this);
                progressDialog.setTitle("Processing");
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Timer thread: after ten seconds it dismisses the spinner. On the 200 and 100
                // success paths this is the only dismissal.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }).start();
                progressDialog.show();

                // With no connected network the request is never built. The spinner is closed and
                // a no-internet dialog appears instead.
                if(!networkTest()){
                    alertDialog();
                    progressDialog.dismiss();
                }else {
                    login(progressDialog);

                }



            }

            // Builds one POST request and sends it on a new queue created for each click. The
            // progress dialog is passed in so each reply branch can close it.
            private void login(final Dialog progressDialog) {
                final String phone = userName.getText().toString().trim();
                // The trimmed phone is kept for prefilling the field next time. It stays pending
                // in the editor until a successful login commits.
                editor.putString("phoneSave",phone);
                // The login name joins the picker's dialing code to the raw, untrimmed field text.
                // For example, code "44" and input "7000" give "447000".
                final String uname = countryCodePicker.getSelectedCountryCode()+userName.getText().toString();
                final String password = userPassword.getText().toString();
                // The device serial is sent as serial_number. Replies 420 and 423 carry the
                // device-not-allowed message.
                final String serial = Build.SERIAL.trim();
                final RequestQueue requestQueue = Volley.newRequestQueue(Login.this);
                StringRequest request = new StringRequest(Request.Method.POST, pageName, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when the body is not JSON or "response"
                            // is missing or not numeric. That case lands in the catch below, which
                            // shows a generic failure toast.
                            int responseCode = jsonObject.getInt("response");
                            // 200 is a regular user. Phone, full name and image name are
                            // committed, MainActivity opens, and the login flag is set for its
                            // session check.
                            if(responseCode == 200){
                                String phone = jsonObject.getString("phone");
                                String name = jsonObject.getString("fullName");
                                String imageName = jsonObject.getString("imageName");
                                Intent intent = new Intent(Login.this, MainActivity.class);
                                editor.putString("phone",phone);
                                editor.putString("name", name);
                                editor.putString("prof", imageName);
                                editor.commit();
                                startActivity(intent);
                                Toast.makeText(Login.this,"Successfully",Toast.LENGTH_LONG).show();
                                // The flag is set after startActivity, but Volley runs this
                                // listener on the main thread. The new activity is created only
                                // after the callback returns, so MainActivity's check sees the
                                // true value.
                                sharedPreferences.login_status(true);
                            }else if(responseCode == 100){
                                String phone = jsonObject.getString("phone");
                                String name = jsonObject.getString("fullName");
                                Intent intent = new Intent(Login.this, SuperAgentActivity.class);
                                editor.putString("phone",phone);
                                editor.putString("name", name);
                                editor.commit();
                                startActivity(intent);
                                Toast.makeText(Login.this,"Successfully",Toast.LENGTH_LONG).show();
                                sharedPreferences.login_status2(true);
                            }else if(responseCode == 421){
                                progressDialog.dismiss();
                                Toast.makeText(Login.this,"Invalid username. Please correct user id!!",Toast.LENGTH_LONG).show();
                            }else if(responseCode == 422){
                                progressDialog.dismiss();
                                Toast.makeText(Login.this,"Password not Match. Please correct password!!",Toast.LENGTH_LONG).show();
                            }else if(responseCode == 423){
                                progressDialog.dismiss();
                                alertDialogNeutral("Unknown device not allow. Please contact admin +8801000-000000");
                            }else if(responseCode == 424){
                                progressDialog.dismiss();
                                Toast.makeText(Login.this,"Failed! please try again",Toast.LENGTH_LONG).show();
                            }else if(responseCode == 420){
                                progressDialog.dismiss();
                                Toast.makeText(Login.this,"Unknown device not allow. Please contact admin +8801000-000000",Toast.LENGTH_LONG).show();
                            }else {
                                progressDialog.dismiss();
                                Toast.makeText(Login.this,"Failed! Please check your internet",Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Login.this,"Failed! please try again",Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                        // The per-click queue is stopped once its single request is answered. The
                        // error listener does the same, so every queue ends after one request.
                        requestQueue.stop();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(Login.this,"Failed! please try again",Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        requestQueue.stop();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Form fields of the POST body. These are the keys the login script
                        // receives.
                        Map<String,String> parms = new HashMap<>();
                        parms.put("user_name",uname);
                        parms.put("password", password);
                        parms.put("serial_number", serial);
                        return parms;
                    }
                };
                // Fifty-second socket timeout, with Volley's default retry count and backoff
                // multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
                requestQueue.getCache().clear();
            }
        });

        helpline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, Contact.class);
                startActivity(intent);
            }
        });


        newRagistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, NewAC.class);
                startActivity(intent);
            }
        });

        // Runs after the listeners are attached and restores the phone saved by the last
        // successful login into the field.
        savelogin = sharedPref.getBoolean("savelogin", true);
        if(savelogin){
            userName.setText(sharedPref.getString("phoneSave",null));
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate. Login requests run on their own per-click queues
        // instead.
        mQueue.stop();
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when there is no default network, which gives false.
     */
    protected boolean networkTest(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if(networkInfo != null && networkInfo.isConnected()){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Each call replaces the shared builder field. The OK button only cancels the dialog.
     */
    public void alertDialog(){
        AlertDialogBulder = new AlertDialog.Builder(Login.this);
        AlertDialogBulder.setTitle("No Internet Connection");
        AlertDialogBulder.setMessage("Make sure that Wi-Fi or mobile data is turned on, then try again..");
        AlertDialogBulder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialogBulder.create().show();
    }

    /**
     * Same as alertDialog, but with a "Failed" title and a message supplied by the caller. The 423
     * reply uses it so the text stays on screen.
     */
    public void alertDialogNeutral(final String msg){
        AlertDialogBulder = new AlertDialog.Builder(Login.this);
        AlertDialogBulder.setTitle("Failed");
        AlertDialogBulder.setMessage(msg);
        AlertDialogBulder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialogBulder.create().show();
    }



}
