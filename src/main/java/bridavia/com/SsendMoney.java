/*
 * Lets a logged-in agent send money to a mobile number. The button handler validates the amount
 * and number, checks connectivity and asks for confirmation. Then sendAmount posts user_name,
 * mobile_number and amount to the SsendMoney.php endpoint and maps the numeric response code to a
 * dialog or toast. The sender comes from the "userPhone" extra, which also titles the toolbar, and
 * the recipient is the picker's country code joined to the typed number. A successful send opens
 * SuperAgentActivity from the success dialog.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SsendMoney extends AppCompatActivity {

    private CountryCodePicker ScountryCodePicker;
    private EditText SsendMoneyMobile, SsendMoneyAmount;
    private Button SsendBtn;
    private Toolbar mToolbar;

    /**
     * Sender identity from the "userPhone" extra, which SuperAgentActivity fills from its stored
     * "phone" preference; it is shown as the toolbar title and trimmed into the user_name request
     * field.
     */
    private String SreceiveData;

    private SharePreferencesConfig sharedPreferences;

    /**
     * Endpoint built once per instance from the shared base address in StringUrl.
     */
    String pageName = StringUrl.SEND_URL+"SsendMoney.php";

    /**
     * Each builder is rebuilt on every use and shown with create().show() right after the try
     * block that configures it.
     */
    private AlertDialog.Builder AlertDialogBulder, confirmDialog, AlertDialogSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssend_money);

        ScountryCodePicker = findViewById(R.id.ccp3);
        SsendMoneyMobile = findViewById(R.id.SsendMoneyMobile);
        SsendMoneyAmount = findViewById(R.id.SsendMoneyAmount);
        SsendBtn = findViewById(R.id.SsendBtn);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        Intent intent = getIntent();
        SreceiveData =intent.getStringExtra("userPhone");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(SreceiveData);

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // A cleared second login flag sends the user back to Login and finishes this screen;
        // onCreate carries on after this block, so the button listener is still attached.
        if(!sharedPreferences.read_login_status2()){
            startActivity(new Intent(SsendMoney.this,Login.class));
            finish();
            sharedPreferences.login_status2(false);
            Toast.makeText(SsendMoney.this,"Session timeout",Toast.LENGTH_SHORT).show();
        }

        SsendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty amount, out-of-range
                // amount, empty mobile, no network, and only then the confirmation dialog.
                if(SsendMoneyAmount.getText().toString().equals("")){
                    SsendMoneyAmount.setError("Amount Empty!! Please enter amount");
                }
                else if(!SsendMoneyAmount.getText().toString().equals("")){
                    float amount;
                    try {
                        // Any unparsable text becomes -1, which the range test below rejects like
                        // any other value under 50.
                        amount = Float.parseFloat(SsendMoneyAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = -1; // not a number: out of range
                    }

                    // Bounds are inclusive: 50 and 200000 pass, while 49.99, 200000.5 and "abc"
                    // (via -1) fail. The text, not this float, is what gets shown and sent, so
                    // "1e3" passes as 1000 but goes out as typed.
                    if(amount>200000  || amount<50){
                        SsendMoneyAmount.setError("Minimum amount of taka 50/- and Maximum amount of taka 200000/-");
                    }

                    else if(SsendMoneyMobile.getText().toString().equals("")){
                        SsendMoneyMobile.setError("Mobile Empty!! Please enter mobile number");
                    }

                    else if(!networkTest()){
                        // Reached only when both fields look valid; it shows an OK-only dialog and
                        // sends nothing.
                        try {
                            AlertDialogBulder = new AlertDialog.Builder(SsendMoney.this);
                            AlertDialogBulder.setTitle("No Internet Connection");
                            AlertDialogBulder
                                    .setMessage("Make sure that Wi-Fi or mobile data is turned on, then try again..")
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AlertDialogBulder.create().show();
                    }

                    else {

                        try {
                            // Country code and typed digits are joined with no separator, so code
                            // "44" and "7000" give "447000". This untrimmed form is used only for
                            // the confirmation text, and sendAmount builds its own trimmed copy.
                            final String mobile = ScountryCodePicker.getSelectedCountryCode()+SsendMoneyMobile.getText().toString();
                            final String amount2= SsendMoneyAmount.getText().toString();
                            confirmDialog = new AlertDialog.Builder(SsendMoney.this, R.style.alertDialogApp);
                            confirmDialog.setTitle("Are you Sure?");
                            confirmDialog.setMessage("Mobile Number: "+mobile+"\n\n"+"Amount: "+amount2);
                            confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // YES starts the request first, then shows a non-cancelable spinner
                            // that a background thread dismisses after a fixed two seconds,
                            // whenever the server answers.
                            confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    sendAmount();

                                    final ProgressDialog progressDialog = new ProgressDialog(SsendMoney.this);
                                    progressDialog.setTitle("Processing");
                                    progressDialog.setMessage("Please wait...");
                                    progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                                    // To dismiss the dialog
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    }).start();

                                    progressDialog.show();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        confirmDialog.create().show();
                    }
                }

            }
        });

    }

    /**
     * Reads the three inputs again, trimmed, at the moment YES is tapped and posts them as form
     * fields on a fresh Volley queue. Each value is held in a final local, so the callbacks and
     * getParams all see the same values.
     */
    private void sendAmount() {
        final String uname = SreceiveData.trim();
        final String mobile = ScountryCodePicker.getSelectedCountryCode().trim()+SsendMoneyMobile.getText().toString().trim();
        final String amount = SsendMoneyAmount.getText().toString().trim();

        final RequestQueue requestQueue = Volley.newRequestQueue(SsendMoney.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,pageName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each call owns its queue, so the queue is stopped once its single request has an
                // answer, here on success and below on error.
                requestQueue.stop();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-integer "response" key, or a body that is not JSON, throws
                    // JSONException and ends in the generic failure toast.
                    int rsp= jsonObject.getInt("response");

                    // 200 shows a success dialog; 401, 199, 299 and 198 each map to a specific
                    // toast; any other code gets the generic failure toast.
                    if(rsp==200){

                        try {
                            AlertDialogSuccess = new AlertDialog.Builder(SsendMoney.this);
                            AlertDialogSuccess.setTitle("Information");
                            AlertDialogSuccess
                                    .setMessage("Send Money to account number: "+mobile+" success. Send Money Amount: Tk "+amount)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Leaving via OK opens the agent dashboard, which
                                            // requests the balance again in its onCreate.
                                            Intent intent = new Intent(SsendMoney.this, SuperAgentActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AlertDialogSuccess.create().show();
                    }

                    else if(rsp==401){
                        Toast.makeText(SsendMoney.this, "User deactivated!! Please Contact Admin +8801000-000000", Toast.LENGTH_LONG).show();

                    }

                    else if(rsp==199){
                        Toast.makeText(SsendMoney.this, "Invalid Receiver!!", Toast.LENGTH_LONG).show();

                    }

                    else if(rsp==299){
                        Toast.makeText(SsendMoney.this, "Feather not supported this product !!", Toast.LENGTH_LONG).show();

                    }

                    else if(rsp==198){
                        Toast.makeText(SsendMoney.this, "Insufficient balance!!", Toast.LENGTH_LONG).show();

                    }

                    else {
                        Toast.makeText(SsendMoney.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SsendMoney.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(SsendMoney.this, "Faileed", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>params=new HashMap<String, String>();
                params.put("user_name",uname);
                params.put("mobile_number",mobile);
                params.put("amount",amount);
                return params;
            }
        };
        // Zero retries with the default timeout, so Volley sends this POST once and a timeout goes
        // straight to onErrorResponse instead of repeating the transfer request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
    /**
     * True only when an active network exists and reports itself connected; with no active network
     * getActiveNetworkInfo returns null and the result is false.
     */
    protected boolean networkTest()	{
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
