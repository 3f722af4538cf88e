/*
 * Sends money from the logged-in user to a phone number. onCreate reads "userPhone", checks the
 * first login flag and wires the send button. A click validates the amount and number, checks
 * connectivity and shows a confirmation dialog; only its YES button calls sendAmount. sendAmount
 * posts user_name, the country-code-prefixed number and the amount to sendMoney.php with no
 * retries. It then maps the numeric "response" field either to a success dialog that opens
 * MainActivity or to an error toast. The inputs are read again inside sendAmount, so the values
 * posted are those in the fields when YES is pressed.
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

public class SendMoney extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText sendMoneyMobile, sendMoneyAmount;
    private CountryCodePicker countryCodePicker;
    private Button sendBtn;
    private SharePreferencesConfig sharedPreferences;
    /**
     * The phone from the intent; it is shown as the title and posted as user_name, and sendAmount
     * calls trim on it, so it must be present.
     */
    String receiveDataTop;
    /**
     * These builders are fields, but each click path creates a fresh one before showing it.
     */
    private AlertDialog.Builder confirmDialog, AlertDialogBulder, AlertDialogSuccess;
    String pageName = StringUrl.SEND_URL + "sendMoney.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);

        sendMoneyMobile = findViewById(R.id.sendMoneyMobile);
        sendMoneyAmount = findViewById(R.id.sendMoneyAmount);
        sendBtn = findViewById(R.id.sendBtn);

        mToolbar = findViewById(R.id.main_activity_page);
        countryCodePicker = findViewById(R.id.ccp2);

        setSupportActionBar(mToolbar);

        receiveDataTop = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(receiveDataTop);

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // Uses the first login flag (read_login_status and login_status), not the second flag read
        // by the profile and statement screens.
        if (!sharedPreferences.read_login_status()) {
            Intent intent = new Intent(SendMoney.this, Login.class);
            startActivity(intent);
            finish();
            sharedPreferences.login_status(false);
            Toast.makeText(this, "Session timeout", Toast.LENGTH_SHORT).show();
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: amount empty, amount range, mobile empty, then
                // connectivity. Each click reports only the first check that fails.
                if (sendMoneyAmount.getText().toString().equals("")) {
                    sendMoneyAmount.setError("Amount Empty!! Please enter amount");
                } else if (!sendMoneyAmount.getText().toString().equals("")) {
                    float amountLimit;
                    try {
                        // Any text that does not parse becomes -1 so it fails the range check
                        // below; for example, "12a" shows the maximum-amount error.
                        amountLimit = Float.parseFloat(sendMoneyAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        amountLimit = -1; // not a number: out of range
                    }
                    // The accepted range is 0 to 50000 inclusive: "50000" passes, while "50000.5"
                    // and "-3" are rejected.
                    if (amountLimit > 50000 || amountLimit < 0) {
                        sendMoneyAmount.setError("Maximum amount of taka 50000/-");
                    } else if (sendMoneyMobile.getText().toString().equals("")) {
                        sendMoneyMobile.setError("Mobile Empty!! Please enter mobile number");
                    } else if (!networkTest()) {
                        try {
                            AlertDialogBulder = new AlertDialog.Builder(SendMoney.this);
                            AlertDialogBulder.setTitle("No Internet Connection");
                            AlertDialogBulder.setMessage("Make sure that Wi-Fi or mobile data is turned on, then try again..");
                            AlertDialogBulder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        AlertDialogBulder.create().show();
                    } else {
                        try {
                            // The confirmation joins the picker's code and the number as typed,
                            // with no "+" or trimming; for example, code "44" and "7000" show
                            // "447000".
                            String mobileNumber_String = countryCodePicker.getSelectedCountryCode() + sendMoneyMobile.getText().toString();
                            String amount_String = sendMoneyAmount.getText().toString();
                            confirmDialog = new AlertDialog.Builder(SendMoney.this, R.style.alertDialogApp);
                            confirmDialog.setTitle("Are you Sure?");
                            confirmDialog.setMessage("Mobile Number: " + mobileNumber_String + "\n\nAmount: " + amount_String);
                            confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // sendAmount only enqueues an asynchronous request, so the
                                    // spinner built next still appears while it is in flight. The
                                    // timer closes the spinner after 2000 ms whether or not a
                                    // reply has come.
                                    sendAmount();
                                    final ProgressDialog progressDialog = new ProgressDialog(SendMoney.this);
                                    progressDialog.setTitle("Processing");
                                    progressDialog.setMessage("Please wait...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    Thread timer = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    };
                                    timer.start();
                                    progressDialog.show();
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        confirmDialog.create().show();
                    }
                }
            }
        });
    }

    private void sendAmount() {
        // Called only from the YES button, after onClick has checked that both fields are
        // non-empty and the amount is in range.
        String uname = receiveDataTop.trim();
        // Both parts are trimmed before joining, so a typed " 7000 " with code "44" is posted as
        // "447000" even though the confirmation showed the spaces.
        final String mobileNumberSend = countryCodePicker.getSelectedCountryCode().trim() + sendMoneyMobile.getText().toString().trim();
        final String amountSend = sendMoneyAmount.getText().toString().trim();
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops this call's own queue; each sendAmount call creates a new one.
                        requestQueue.stop();

                        try {
                            //converting response to json object
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "response" is missing or not
                            // numeric, which ends in the generic failure toast.
                            int  responseInt = jsonObject.getInt("response");
                            // Only 200 counts as success. The dialog's OK opens MainActivity
                            // without finishing this screen.
                            if (responseInt== 200) {

                                try {
                                    AlertDialogSuccess = new AlertDialog.Builder(SendMoney.this);
                                    AlertDialogSuccess.setTitle("Information");
                                    AlertDialogSuccess.setMessage("Send Money to account number: " + mobileNumberSend + " success. Send Money Amount: Tk " + amountSend);

                                    AlertDialogSuccess.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent in = new Intent(SendMoney.this, MainActivity.class);
                                            startActivity(in);
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                AlertDialogSuccess.create().show();

                            } else if (responseInt == 401) {
                                Toast.makeText(SendMoney.this, "User deactivated!! Please Contact Admin +8801700-000000", Toast.LENGTH_LONG).show();
                            } else if (responseInt == 199) {
                                Toast.makeText(SendMoney.this, "Invalid Receiver!!", Toast.LENGTH_LONG).show();
                            } else if (responseInt == 299) {
                                Toast.makeText(SendMoney.this, "Feather not supported this product !!", Toast.LENGTH_LONG).show();

                            } else if (responseInt == 198) {
                                Toast.makeText(SendMoney.this, "Insufficient balance!!", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(SendMoney.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SendMoney.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No spinner is dismissed here; the 2000 ms timer started on YES has already
                // closed it or will.
                requestQueue.stop();

                Toast.makeText(SendMoney.this, "Faileed", Toast.LENGTH_LONG).show();
            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Three form fields are posted: the trimmed session phone as user_name, the joined
                // receiver number as mobile_number, and the trimmed amount text exactly as typed.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_name", uname);
                parameters.put("mobile_number", mobileNumberSend);
                parameters.put("amount", amountSend);
                return parameters;
            }
        };
        // A 50000 ms timeout with 0 retries means Volley posts the transfer at most once; a
        // timeout goes to the error listener instead of resending.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
        // Clears the queue's cache right after the request is enqueued.
        requestQueue.getCache().clear();

    }

    protected boolean networkTest() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected;
        // getActiveNetworkInfo returns null when there is no active network, which gives false.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }
}
