/*
 * Sends a mobile top-up request for the user passed in the "userPhone" extra. onCreate checks the
 * first login flag in shared preferences, then the send button validates input in order: the
 * mobile field must be exactly 11 characters, and the amount must be non-empty, numeric and
 * between 8 and 1000. Next it checks connectivity and asks for confirmation. Only the YES button
 * calls sendAmount, which posts user name, mobile and amount through Volley and reads the integer
 * "response" field of the JSON reply. A reply of 200 shows a success dialog that leads to
 * MainActivity, 401 and 198 get their own messages, and anything else is reported as a failure.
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

import org.json.JSONException;
import org.json.JSONObject;

public class TopUp extends AppCompatActivity {
    private EditText topupMobile, topupAmount;
    private Button sendBtn;
    private Toolbar mToolbar;
    /**
     * Comes from the "userPhone" extra and is trimmed in sendAmount, so the activity must be
     * started with that extra.
     */
    String receiveDataTop;
    private SharePreferencesConfig sharedPreferences;
    /**
     * Builders are rebuilt on each use; the fields only keep the latest one so it can be shown
     * after its try block.
     */
    private AlertDialog.Builder confirmDialog, AlertDialogBulder, AlertDialogSuccess;

    String pageName = StringUrl.SEND_URL + "topup.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        topupMobile = findViewById(R.id.topupMobile);
        topupAmount = findViewById(R.id.topupAmount);
        sendBtn = findViewById(R.id.sendBtn);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        receiveDataTop = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setTitle(receiveDataTop);

        sharedPreferences= new SharePreferencesConfig(getApplicationContext());
        // Reads the first login flag, not the super-agent flag used by SuperApassword.
        if(!sharedPreferences.read_login_status()){
            startActivity(new Intent(TopUp.this,Login.class));
            finish();
            sharedPreferences.login_status(false);
            Toast.makeText(TopUp.this,"Session timeout",Toast.LENGTH_SHORT).show();
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the character count is checked: 10 or 12 characters set the error and
                // exactly 11 moves on to the amount checks.
                if (topupMobile.getText().toString().length() < 11) {
                    topupMobile.setError("Mobile number 11 digit only");
                }
                else if (topupMobile.getText().toString().length() > 11) {
                    topupMobile.setError("Mobile number 11 digit only");
                }

                else if(topupAmount.getText().toString().equals("")){
                    topupAmount.setError("Amount Empty!! Please enter amount");
                }
                else if(!topupAmount.getText().toString().equals("")){
                    float amount;
                    try {
                        // Accepts decimals, so "12.5" parses to 12.5; a value like "abc" throws
                        // and drops into the catch.
                        amount = Float.parseFloat(topupAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = -1; // not a number: out of range
                    }
                    // Accepted amounts run from 8 to 1000 inclusive: 7.99, 1000.01 and the -1 from
                    // a failed parse all set the error.
                    if(amount > 1000 || amount < 8){
                        topupAmount.setError("Maximum amount of taka 1000/-");
                    }else {
                        if(!networkTest()){
                            try{
                                AlertDialogBulder = new AlertDialog.Builder(TopUp.this);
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
                            AlertDialogBulder.create().show();

                        }
                        else {
                            try {
                                // These copies only fill the confirmation text; sendAmount reads
                                // the fields again, so an edit made before tapping YES is what
                                // gets sent.
                                final String getMobile = topupMobile.getText().toString();
                                final String getAmount = topupAmount.getText().toString();

                                confirmDialog = new AlertDialog.Builder(TopUp.this, R.style.alertDialogApp);
                                confirmDialog.setTitle("Are you Sure?");
                                confirmDialog.setMessage("Mobile Number: " + getMobile + "\n" + "\nAmount: " + getAmount);
                                confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface p1, int p2) {
                                        p1.dismiss();
                                    }
                                });
                                confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only this button triggers the request, so NO or a
                                        // dismissed dialog sends nothing.
                                        sendAmount();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            confirmDialog.create().show();
                        }
                    }
                }
            }
        });
    }

    private void sendAmount(){
        // Not cancelable; each response and error path below calls dismiss() so the user is not
        // left blocked.
        final ProgressDialog progressDialog = new ProgressDialog(TopUp.this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please waite...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(50000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        progressDialog.show();

        // Final copies are captured for getParams, which Volley calls later, and for the success
        // message text.
        final String uname = receiveDataTop.trim();
        final String mobile = topupMobile.getText().toString().trim();
        final String amount = topupAmount.getText().toString().trim();

            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestQueue.stop();

                    try{
                        JSONObject object = new JSONObject(response);
                        // getInt throws JSONException when "response" is missing or not numeric,
                        // so such replies take the catch path below.
                        int res = object.getInt("response");

                        // The success dialog's OK starts MainActivity without finishing this
                        // activity.
                        if(res == 200){
                            try{
                                AlertDialogSuccess = new AlertDialog.Builder(TopUp.this);
                                AlertDialogSuccess.setTitle("Information");
                                AlertDialogSuccess.setMessage("TopUp to mobile: "+mobile+" success. "+"TopUp Amount: Tk "+amount);
                                AlertDialogSuccess.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface p1, int p2) {
                                        p1.cancel();
                                        Intent intent = new Intent(TopUp.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            AlertDialogSuccess.create().show();
                            progressDialog.dismiss();
                        }

                        else if(res == 401){
                            Toast.makeText(TopUp.this,"User deactivated!! Please Contact Admin +8801000-000000",Toast.LENGTH_LONG).show();
                        }
                        else if(res == 198){
                            Toast.makeText(TopUp.this,"Insufficient balance!!",Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(TopUp.this,"Failed. Please try again!!",Toast.LENGTH_LONG).show();
                        }
                        // Reached after every status branch, so the spinner closes for 401, 198
                        // and unknown codes too.
                        progressDialog.dismiss();
                    }
                    catch(JSONException e){
                        // A body that is not a JSON object ends up here and is shown as a generic
                        // failure.
                        e.printStackTrace();
                        Toast.makeText(TopUp.this,"Failed. Please try again!!",Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }

            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestQueue.stop();
                            // Covers timeouts, connection failures and non-success HTTP statuses.
                            Toast.makeText(TopUp.this,"Failed. Please try again!!",Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    //Creating parameters
                    Map<String,String> params = new HashMap<>();
                    //Adding parameters
                    params.put("user_name",uname);
                    params.put("mobile_number",mobile);
                    params.put("amount",amount);

                    //returning parameters
                    return params;
                }
            };
        // Allows 50000 ms for the reply with zero retries, so a slow top-up is never posted a
        // second time by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        // Clears the queue's response cache right after queuing the request.
        requestQueue.getCache().clear();
    }

    /**
     * True only when an active network reports connected; it does not confirm the server is
     * reachable.
     */
    protected boolean networkTest(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
