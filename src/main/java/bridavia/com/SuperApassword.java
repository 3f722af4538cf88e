/*
 * Lets a super agent change their password from a three-field form. onCreate checks the stored
 * super-agent session flag and sends the user to Login if it is off, then wires the button. A tap
 * either shows a no-internet dialog or shows a spinner and calls changePassword. changePassword
 * posts the user name from the "userPhone" intent extra with the three passwords through Volley,
 * and matches the plain-text reply against three known strings. Success clears the session and
 * returns to Login, so the user must sign in again with the new password.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class SuperApassword extends AppCompatActivity {
    private EditText currentPassword, newPassword, confirmPassword;
    private Button btnId;
    private Toolbar mToolbar;
    /**
     * Identifier passed in the "userPhone" extra, used both as the toolbar title and as the user
     * name sent to the server; changePassword calls trim() on it, so the activity must be started
     * with this extra set.
     */
    String receiveData;
    private AlertDialog.Builder AlertDialogBulder;
    String pageName = StringUrl.SEND_URL + "password_superAgent.php";
    private SharePreferencesConfig sharedPreferences;
    private boolean loggedIn = false;

    /**
     * POST form field names the server script reads; KEY_NEW_PASSWORD and KEY_CONFIRM_PASSWORD
     * both go up, so the server compares new and confirm.
     */
    public static final String KEY_USER = "user_name";
    public static final String KEY_CURRENT_PASSWORD = "current_password";
    public static final String KEY_NEW_PASSWORD = "new_password1";
    public static final String KEY_CONFIRM_PASSWORD = "new_password2";

    /**
     * Expected reply bodies, compared after trim() and ignoring case; a reply matching none of
     * them produces no message at all.
     */
    public static final String PASSWORD_CHANGE_SUCCESS = "password_update_success";
    public static final String PASSWORD_NOT_MATCH = "password_not_match";
    public static final String CURRENT_PASSWORD_NOTMATCH = "current_password_not_match";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_apassword);

        currentPassword = findViewById(R.id.scuPassword);
        newPassword = findViewById(R.id.snewPassword);
        confirmPassword = findViewById(R.id.sconfirmPassword);
        btnId = findViewById(R.id.schangePassBtn);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        receiveData = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(receiveData);

        sharedPreferences= new SharePreferencesConfig(getApplicationContext());
        // finish() only schedules the close and does not leave onCreate, so the rest of setup
        // still runs after the redirect to Login.
        if(!readSession()){
            startActivity(new Intent(SuperApassword.this,Login.class));
            finish();
            // Clears the super-agent flag so later screens reading it also treat the session as
            // ended.
            endSession();
            Toast.makeText(SuperApassword.this,"Session timeout",Toast.LENGTH_SHORT).show();
        }

        btnId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active network the request is never built; the user gets a dialog and
                // can tap again later.
                if(!networkTest()){
                    try{
                        AlertDialogBulder = new AlertDialog.Builder(SuperApassword.this);
                        AlertDialogBulder.setTitle("No Internet Connection");
                        AlertDialogBulder.setMessage("Make sure that Wi-Fi or mobile data is turned on, then try again..");
                        AlertDialogBulder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface p1, int p2) {
                                p1.cancel();
                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Shown outside the try so the dialog still appears if one of the builder
                    // calls above threw after the builder was created.
                    AlertDialogBulder.create().show();

                }else {
                    final ProgressDialog progressDialog = new ProgressDialog(SuperApassword.this);
                    progressDialog.setTitle("Processing");
                    progressDialog.setMessage("Please waite...");
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


                    // The spinner is closed by this thread after a fixed 2000 ms, regardless of
                    // when or whether the server answers.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // dismiss it once done
                            progressDialog.dismiss();
                        }
                    }).start();

                    progressDialog.show();
                    // Runs right after the spinner shows; Volley delivers the reply later to the
                    // listeners in changePassword.
                    changePassword();
                }
            }
        });
    }
    private void changePassword(){
        // Field values are copied into final locals at tap time because getParams is called later
        // by Volley, and any edit made in between must not change what is sent.
        final String uname = receiveData.trim();
        final String currentpassword = currentPassword.getText().toString().trim();
        final String newpassword = newPassword.getText().toString().trim();
        final String confirmpassword = confirmPassword.getText().toString().trim();

        // A fresh queue is built per tap, and both callbacks call stop() on it so its worker
        // threads do not outlive the single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                // For example, a body of " Password_Update_Success\n" trims and matches ignoring
                // case, so it counts as success.
                if(response.trim().equalsIgnoreCase(PASSWORD_CHANGE_SUCCESS)){
                    Toast.makeText(SuperApassword.this,"Password change successfully",Toast.LENGTH_LONG).show();
                    Intent intent= new Intent(SuperApassword.this,Login.class);
                    startActivity(intent);
                    finish();
                    // Ending the session after a successful change forces a new login, since the
                    // stored login was made with the old password.
                    endSession();
                }
                else if (response.trim().equalsIgnoreCase(PASSWORD_NOT_MATCH)){
                    Toast.makeText(SuperApassword.this,"Your confirm password not match. Please try again",Toast.LENGTH_LONG).show();
                }
                else if (response.trim().equalsIgnoreCase(CURRENT_PASSWORD_NOTMATCH)){
                    Toast.makeText(SuperApassword.this,"Current password not match. Please check your password!!",Toast.LENGTH_LONG).show();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(SuperApassword.this,"Failed",Toast.LENGTH_LONG).show();

                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String,String> params = new HashMap<>();
                //Adding parameters
                params.put(KEY_USER,uname);
                params.put(KEY_CURRENT_PASSWORD,currentpassword);
                params.put(KEY_NEW_PASSWORD,newpassword);
                params.put(KEY_CONFIRM_PASSWORD,confirmpassword);
                //returning parameters
                return params;
            }
        };
        // Zero retries means a timed-out POST is not sent a second time, so the change request
        // reaches the server at most once from this tap.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding the string request to the queue
        requestQueue.add(stringRequest);
        // Clears the queue's response cache right after queuing the request.
        requestQueue.getCache().clear();
    }
    /**
     * Returns true only when an active network exists and reports connected; this does not prove
     * the server itself is reachable.
     */
    protected boolean networkTest(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // the super agent's session; the agent's screen that shares this one reads the agent's
    boolean readSession() {
        return sharedPreferences.read_login_status2();
    }

    void endSession() {
        sharedPreferences.login_status2(false);
    }
}
