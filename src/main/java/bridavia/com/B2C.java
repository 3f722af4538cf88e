/*
 * Collects a recipient mobile number, its country code and an amount, confirms them in a dialog,
 * then posts them with the intent's phone value to the b2c.php endpoint and reports the JSON
 * status. onCreate reads the extra, checks the login flag and wires the button. The click
 * validates both fields and calls confirmAmount, which checks connectivity with networkTest before
 * offering YES, which calls sendAmount. sendAmount rereads the picker and both fields at send time
 * and uses a fresh Volley queue per transfer. The recipient is sent as the country code followed
 * by the typed digits.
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

public class B2C extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Holds the userPhone extra. It is used as the toolbar title and posted as user_name, so a
     * missing extra makes the trim in sendAmount throw.
     */
    private String receiveData;
    private EditText b2bAmount;
    private Button b2bButton;
    private CountryCodePicker countryCodePicker;
    private SharePreferencesConfig sharedPreferences;
    private AlertDialog.Builder confirmDialog;
    private AlertDialog.Builder AlertDialogSuccess;
    private AlertDialog.Builder AlertDialogBulder;
    /**
     * Holds the recipient number without its country code; the picker supplies the prefix.
     */
    private EditText b2bMobile;

    /**
     * The endpoint is the shared base in StringUrl.SEND_URL with b2c.php appended.
     */
    String pageName = StringUrl.SEND_URL + "b2c.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2_c);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        receiveData = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setTitle(receiveData);
        b2bMobile = findViewById(R.id.b2bMobile);
        b2bAmount = findViewById(R.id.b2bAmount);
        countryCodePicker = findViewById(R.id.ccp3);
        b2bButton = findViewById(R.id.b2bBtn);

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // This screen checks read_login_status and resets login_status, not the "2" variants that
        // B2B uses. finish() does not stop the rest of onCreate, so the listener below is still
        // attached.
        if (!sharedPreferences.read_login_status()) {
            startActivity(new Intent(B2C.this, Login.class));
            finish();
            sharedPreferences.login_status(false);
            Toast.makeText(this, "Session timeout", Toast.LENGTH_SHORT).show();
        }

        b2bButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is checked before the mobile field, so when both are empty only the
                // amount shows an error. Whitespace-only input passes, and sendAmount later trims
                // it to an empty value.
                if(b2bAmount.getText().toString().equals("")){
                    b2bAmount.setError("Amount Empty!! Please enter amount");
                }else if(b2bMobile.getText().toString().equals("")){
                    b2bMobile.setError("Mobile Empty!! Please enter mobile number");
                }else {
                    confirmAmount();
                }
            }
        });
    }
    private void confirmAmount() {
        if(!networkTest()) {
            try {

                AlertDialogBulder = new AlertDialog.Builder(this);
                AlertDialogBulder.setTitle("No Internet Connection");
                AlertDialogBulder.setMessage("Make sure that Wi-Fi or mobile data is turned on, then try again..");
                AlertDialogBulder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            } catch (Exception e) {e.printStackTrace();}
            AlertDialogBulder.create().show();

        }else {
            try {

                // The message joins the code and number untrimmed. For example, code 880 with "
                // 123" shows "880 123", while sendAmount posts "880123".
                String code = countryCodePicker.getSelectedCountryCode();
                String mobile = b2bMobile.getText().toString();
                String amount =  b2bAmount.getText().toString();

                confirmDialog = new AlertDialog.Builder(this, R.style.alertDialogApp);
                confirmDialog.setTitle("Are you Sure?");
                String message = "C2B Transfer to: " + code+mobile +"\n"+"Amount: "+amount;
                confirmDialog.setMessage(message);
                // NO has an empty handler; the dialog closes itself and nothing is sent.
                confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            //Here we call our post requan
                            sendAmount();
                            // The request is queued before the spinner appears. A worker thread
                            // dismisses the spinner after 2000 ms regardless of when the server
                            // answers, so the result may show while it is still up.
                            final ProgressDialog progressDialog = new ProgressDialog(B2C.this);
                            progressDialog.setTitle("Processing");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                            new Thread(new Runnable() {
                                public void run() {

                                    try {
                                        Thread.sleep(2000);

                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                    }
                                    progressDialog.dismiss();
                                }
                            }).start();
                            progressDialog.show();
                    }
                });


            } catch (Exception e) {e.printStackTrace();}
            // The transfer starts only from the YES handler above.
            confirmDialog.create().show();
        }
    }

    private void sendAmount() {
        final String uname  = receiveData.trim();
        // The code and the number are trimmed separately and then concatenated; there is no
        // separator and no "+" prefix. The values are read from the views now, not taken from the
        // confirmation text.
        final String mobileNumber  = countryCodePicker.getSelectedCountryCode().trim() + b2bMobile.getText().toString().trim();
        final String amount = b2bAmount.getText().toString().trim();

        // A new queue is made per call; each callback stops it after its one request.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        //here json parsing
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The body must be a JSON object with an integer "response" field, or
                            // JSONException leads to the generic failure toast. Codes 200, 199,
                            // 401, 299, 198 and 197 have messages; any other value, such as 500,
                            // shows nothing.
                            int status = jsonObject.getInt("response");

                            if(status == 200){
                                try {


                                    // On 200, the dialog repeats the combined number and the
                                    // trimmed amount. OK opens MainActivity and leaves this
                                    // activity on the back stack.
                                    AlertDialogSuccess = new AlertDialog.Builder(B2C.this);
                                    AlertDialogSuccess.setTitle("Information");
                                    String msg = "C2B Transfer to: "+mobileNumber+" successfully. Amount: Tk "+amount;
                                    AlertDialogSuccess.setMessage(msg);
                                    AlertDialogSuccess.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(B2C.this, MainActivity.class);
                                            startActivity(intent);

                                        }
                                    });
                                } catch (Exception e) {e.printStackTrace();}
                                AlertDialogSuccess.create().show();

                            }else if(status == 199) {
                                Toast.makeText(B2C.this, "Invalid username!!", Toast.LENGTH_LONG).show();
                            } else if(status == 401) {
                                Toast.makeText(B2C.this, "User deactivated!! Please Contact Admin +8801000-000000", Toast.LENGTH_LONG).show();
                            }else if(status == 299) {
                                Toast.makeText(B2C.this, "Feather not supported this product !!", Toast.LENGTH_LONG).show();
                            }else if(status == 198) {
                                Toast.makeText(B2C.this, "Insufficient balance!!", Toast.LENGTH_LONG).show();
                            }else if(status == 197) {
                                Toast.makeText(B2C.this, "Feature not supported this product!!", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(B2C.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called by Volley for timeouts, connection failures and HTTP error
                        // statuses. Only a toast is shown, and the error detail is discarded.
                        queue.stop();
                        Toast.makeText(B2C.this, "Faileed",Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These three pairs form the POST body: user_name is the intent value,
                // mobile_number is the code plus the digits, and amount is the trimmed field.
                HashMap<String, String> params = new HashMap<>();
                params.put("user_name",uname);
                params.put("mobile_number",mobileNumber);
                params.put("amount",amount);

                return params;
            }
        };

            // With zero retries the POST is sent once, so the same transfer is never resent by the
            // retry policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            // Clears the cache of this newly created queue after adding the request.
            queue.getCache().clear();

    }
    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network gives false.
     */
    protected boolean networkTest() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
