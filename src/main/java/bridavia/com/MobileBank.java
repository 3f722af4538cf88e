/*
 * Sends an amount from the logged-in user to an account at one of four mobile banking services,
 * chosen on an earlier screen. onCreate reads the user's phone and the chosen service from the
 * launching intent, sends the user to Login if the stored login flag is off, and wires up the send
 * button. A press validates the type, amount and account length. confirmAmount then checks
 * connectivity and shows a summary dialog, and only its YES button calls sendAmount. sendAmount
 * POSTs the form and maps the server's JSON response code to a dialog or a toast. The form fields
 * are read again at each step, so the dialog and the request reflect the form as it is at that
 * moment.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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

public class MobileBank extends AppCompatActivity {

    private TextView texMobileBank;
    private EditText accountNumber;
    private RadioGroup accountTypeGroup;
    /**
     * Reassigned from the group's checked id just before each use, so it always matches the
     * current selection and never one cached earlier.
     */
    private RadioButton checkedType;
    private EditText BankAmount;
    /**
     * Service name from the intent's mobileBank extra. It is shown in the header, matched exactly
     * against Bkash, Rocket, Surecash and Nagad to pick the required account length, and sent as
     * mobile_bank.
     */
    private String mobileBankId;

    private Button sendBtnAmount;
    private Toolbar mToolbar;
    /**
     * Phone of the logged-in user from the intent's userPhone extra. It is the toolbar title and,
     * trimmed, the user_name parameter of the request.
     */
    String receiveData;
    private AlertDialog.Builder confirmDialog;

    /**
     * Endpoint that receives the transfer POST, formed by appending the script name to the shared
     * base address.
     */
    String pageName = StringUrl.SEND_URL+"mobile_bank.php";

    private AlertDialog.Builder AlertDialogBulder;
    private AlertDialog.Builder AlertDialogSuccess;

    /**
     * Wrapper whose stored login flag decides whether this screen may stay open.
     */
    private SharePreferencesConfig sharedPreferences;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    boolean savelogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bank);

        accountNumber = findViewById(R.id.MobileBank);
        BankAmount = findViewById(R.id.BankAmount);
        texMobileBank = findViewById(R.id.texMobileBank);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        sendBtnAmount = findViewById(R.id.sendBtnAmount);
        accountTypeGroup = findViewById(R.id.accountypeId);

        // The launching screen is expected to supply both extras: mobileBankId is later compared
        // with equals and receiveData is trimmed, and neither call accepts null.
        Intent intent = getIntent();
        receiveData=intent.getStringExtra("userPhone");
        mobileBankId=intent.getStringExtra("mobileBank");


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(receiveData);

        // Selected mobile bank
        texMobileBank.setText(mobileBankId);

        // Save login start
        sharedPref = getSharedPreferences("loginref", MODE_PRIVATE);
        editor = sharedPref.edit();
        // shared preferences object
        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // When the stored flag says the user is not logged in, the screen opens Login, closes
        // itself, writes the flag as false again and shows a session-timeout toast.
        if (!sharedPreferences.read_login_status()) {

            startActivity(new Intent(MobileBank.this, Login.class));
            finish();
            sharedPreferences.login_status(false);
            Toast.makeText(MobileBank.this, "Session timeout", Toast.LENGTH_SHORT).show();
        }
        //Save Login end


        sendBtnAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order and stop at the first failure: account type
                // selected, amount present, amount in range, then account length for the chosen
                // service.
                if (accountTypeGroup.getCheckedRadioButtonId() == View.NO_ID)
                {
                    Toast.makeText(MobileBank.this, "Please Select Type", Toast.LENGTH_LONG).show();
                }
                else if(BankAmount.getText().toString().equals(""))
                {
                    BankAmount.setError("Amount Empty!! Please enter amount");
                }
                else {
                    // Text that does not parse becomes -1, so it falls into the same range error
                    // as a too-small value instead of throwing.
                    float amount;
                    try {
                        amount = Float.parseFloat(BankAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = -1; // not a number: out of range
                    }
                    // Accepted range is 50 to 30000 inclusive, compared as a float. 50 and 30000
                    // pass, 49.99 and 30000.5 fail, and text like "abc" arrives here as -1 and
                    // fails.
                    if(amount > 30000 || amount < 50){
                        BankAmount.setError("Minimum amount 50/- and Maximum amount 30000/- Please try again.");
                    }
                    else if (mobileBankId.equals("Bkash")) {
                        if(accountNumber.getText().toString().length() == 11){
                            confirmAmount();
                        } else {
                            accountNumber.setError("Bkash Account number 11 digit only");
                        }
                    }
                    else if (mobileBankId.equals("Rocket")) {
                        if(accountNumber.getText().toString().length() == 12){
                            confirmAmount();
                        } else {
                            accountNumber.setError("Rocket Account number 12 digit only");
                        }

                    }
                    else if (mobileBankId.equals("Surecash")) {
                        if(accountNumber.getText().toString().length() == 12){
                        confirmAmount();
                        } else {
                            accountNumber.setError("Surecash Account number 12 digit only");
                        }
                    }
                    else if (mobileBankId.equals("Nagad")) {
                        if(accountNumber.getText().toString().length() == 11){
                            confirmAmount();
                        } else {
                            accountNumber.setError("Nagad Account number 11 digit only");
                        }

                    }
                    else
                    {
                        // Reached when the extra names none of the four services; nothing is sent.
                        Toast.makeText(MobileBank.this, "Have failed", Toast.LENGTH_LONG).show();
                    }
                }

            }

            // Second gate before sending. Without a connection it shows only an information
            // dialog, so the confirmation and the request are never reached while offline.
            private void confirmAmount() {
                if (!networkTest()) {
                    try {
                        AlertDialogBulder = new AlertDialog.Builder(MobileBank.this);
                        AlertDialogBulder.setTitle("No Internet Connection");
                        AlertDialogBulder.setMessage("Make sure that Wi-Fi or mobile data is turned on, then try again..");
                        AlertDialogBulder.setNeutralButton( "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick( DialogInterface dialog, int id ) {
                                        dialog.cancel();
                                    }
                                } );
                    }catch (Exception ex){ex.printStackTrace();}
                    AlertDialogBulder.create().show();
                }else {
                    try {
                        // The click handler has already rejected an empty selection, so the
                        // checked id here refers to a real radio button in the group.
                        checkedType = findViewById(accountTypeGroup.getCheckedRadioButtonId());
                        String mobileNumber = accountNumber.getText().toString();
                        String accountType = checkedType.getText().toString();
                        String amount = BankAmount.getText().toString();

                        //Non Cancelable Dialog bgcolor of text white
                        confirmDialog = new AlertDialog.Builder(MobileBank.this,R.style.alertDialogApp);

                        confirmDialog.setTitle("Are you Sure?");
                        confirmDialog.setMessage("Select Method: "+
                                mobileBankId +
                                "\n\nType: " +
                                accountType +
                                "\n\nAccount Number: " +
                                mobileNumber +
                                "\n\nAmount: " +
                                amount);

                        // NO has an empty handler; the dialog's own button handling closes it and
                        // no request is made.
                        confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}});

                        confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The only path from this screen to the network request.
                                sendAmount();
                            }
                        });
                    }catch (Exception ex){ex.printStackTrace();}
                    confirmDialog.create().show(); }

            }
        });
    }

    /**
     * Builds and queues one POST for the current form values. A fresh queue is made per call and
     * stopped from whichever callback runs, so each press of YES gets its own request and its own
     * queue.
     */
    private void sendAmount() {
        //Progress Dialog Bar start
        final ProgressDialog pg = new ProgressDialog( this );
        pg.setTitle("Processing");
        pg.setMessage("Please wait...");
        pg.setCancelable( false );
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // This thread only sleeps for two seconds and touches nothing. How long the spinner stays
        // is decided by the network callbacks.
        new Thread( new Runnable() {
            public void run() { try {
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            }
        } ).start(); pg.show();
        //Progress Dialog Bar end

        //Send Amount Start
        checkedType = findViewById(accountTypeGroup.getCheckedRadioButtonId());
        // These locals are captured by getParams, which runs later on the queue, so the request
        // sends what the form held at this moment.
        String uname = receiveData.trim();
        String mobilebank = mobileBankId.trim();
        String mobiletype = checkedType.getText().toString();
        String mobile = accountNumber.getText().toString().trim();
        String amount = BankAmount.getText().toString().trim();

        final RequestQueue requestQueue = Volley.newRequestQueue(MobileBank.this);
        StringRequest request = new StringRequest(Request.Method.POST, pageName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server reports its outcome as an integer in the response field.
                            // A body that is not JSON, or lacks that field, lands in the
                            // JSONException branch.
                            int success = jsonObject.getInt("response");

                            // 200 means the transfer completed. The dialog repeats the service,
                            // account and amount, and its OK button goes to MainActivity.
                            if (success == 200) {

                                try {
                                    AlertDialogSuccess = new AlertDialog.Builder(
                                            MobileBank.this);
                                    AlertDialogSuccess.setTitle("Information");
                                    AlertDialogSuccess.
                                            setMessage(mobileBankId +
                                                    " to account: " +
                                                    mobile + " success." +
                                                    mobileBankId + " Amount: Tk "+
                                                    amount);

                                    AlertDialogSuccess.setNeutralButton(
                                            "OK",
                                            new DialogInterface
                                                    .OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    Intent intent = new Intent(MobileBank.this, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                AlertDialogSuccess.create().show();
                                pg.dismiss();
                            } else if (success == 202) {
                                try {
                                    AlertDialogSuccess = new AlertDialog.Builder(
                                            MobileBank.this);
                                    AlertDialogSuccess.setTitle("Information");
                                    AlertDialogSuccess.
                                            setMessage("Cash In request successfully. Please wait confirmation");

                                    AlertDialogSuccess.setNeutralButton(
                                            "OK",
                                            new DialogInterface
                                                    .OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    Intent intent = new Intent(MobileBank.this, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                AlertDialogSuccess.create().show();
                                pg.dismiss();
                            } else if (success == 102) {
                                Toast.makeText(MobileBank.this,
                                        "User deactivated!! Please Contact Admin +8801700-000000",
                                        Toast.LENGTH_LONG).show();
                            } else if (success == 198) {
                                Toast.makeText(MobileBank.this,
                                        "Insufficient balance!!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MobileBank.this,
                                        "Failed. Please try again!!",
                                        Toast.LENGTH_LONG).show();
                            }
                            // Runs after every code, known or not, so the toast-only branches rely
                            // on it to close the spinner. For 200 and 202 it is a second dismiss
                            // of the same dialog.
                            pg.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MobileBank.this,
                                    "Failed. Please try again!!",
                                    Toast.LENGTH_LONG).show();
                            pg.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, HTTP error statuses and unreachable hosts all end here with
                        // the same generic message.
                        requestQueue.stop();

                        Toast.makeText(MobileBank.this,
                                "Failed. Please try again!!",
                                Toast.LENGTH_LONG).show();
                        pg.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user_name",uname);
                params.put("mobile_bank",mobilebank);
                params.put("mobile_type",mobiletype);
                params.put("mobile_number",mobile);
                params.put("amount",amount);

                return params;
            }
        };

        // 50000 ms timeout with zero retries, so Volley never resends the POST on its own; a
        // resend could submit the same transfer twice.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
        requestQueue.getCache().clear();
        // Send Amount End
    }

    //////Internet Connection start////
    protected boolean networkTest(){
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo ();
        return netInfo != null && netInfo.isConnected();
    }
    //////Internet Connection end////
}
