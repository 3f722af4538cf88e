/*
 * Lists one user's statement records. onCreate reads "userPhone" into the title, checks the second
 * login flag and, if it is set, calls loadData. loadData posts user_name to sstatement.php and
 * appends each record's payment type, agent_id, amount and date to four column text views. Rows
 * line up across the columns because every value gets the same two trailing newlines. A modal
 * spinner runs from the request until a listener dismisses it or a background timer does so after
 * 50 seconds.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SStatement extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * payMethod, accountc, amountc and paymentDatec hold only the current record's text plus its
     * separator; each loop pass overwrites them.
     */
    private String SreceiveData, payMethod, accountc, amountc, paymentDatec;
    private CountryCodePicker ScountryCodePicker;

    private EditText SsendMoneyMobile, SsendMoneyAmount;
    private Button SsendBtn;
    private SharePreferencesConfig sharedPreferences;

    private AlertDialog.Builder confirmDialog, AlertDialogBulder, AlertDialogSuccess;
    TextView paymentMethod, accountNumber, amount, paymentDate;

    String pageName = StringUrl.SEND_URL + "sstatement.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sstatement);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        SreceiveData = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(SreceiveData);

        paymentMethod = findViewById(R.id.SpaymentMethodId);
        accountNumber = findViewById(R.id.Saccountid);
        amount = findViewById(R.id.SamountId);
        paymentDate = findViewById(R.id.SdateId);

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // This is the same flag that SProfile's readSession checks. When it is false the flag is
        // written as false, Login opens, and the return skips loadData.
        if (!sharedPreferences.read_login_status2()) {
            Intent intent = new Intent(SStatement.this, Login.class);
            startActivity(intent);
            finish();
            sharedPreferences.login_status2(false);
            Toast.makeText(this, "Session timeout", Toast.LENGTH_SHORT).show();
            return;
        }

        loadData();
    }

    public void loadData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // After 50000 ms this thread dismisses the dialog, so the spinner closes even if neither
        // listener has run by then.
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(50000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        };
        timer.start();

        progressDialog.show();

        // trim is called on the extra here, so the caller must supply "userPhone".
        String uname = SreceiveData.trim();

        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops this call's own queue once its single reply has arrived.
                        requestQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "Touch" array or a missing field in any record throws
                            // JSONException. Rows appended before that record stay on screen.
                            JSONArray jsonArray = jsonObject.getJSONArray("Touch");
                            // append adds to the text already in each view, so the columns grow by
                            // one row per record; for example, two records with types "A" and "B"
                            // put "A\n\nB\n\n" into the method column.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectJson = jsonArray.getJSONObject(i);
                                String paymentMethodJson = objectJson.getString("payment_type");
                                String accountNumberJson = objectJson.getString("agent_id");
                                String amountJson = objectJson.getString("amount");
                                String paymentDateJson = objectJson.getString("rdate");
                                payMethod = paymentMethodJson + "\n\n";
                                // Giving every column the same "\n\n" keeps record i on the same
                                // line in all four views, provided no value wraps.
                                accountc =accountNumberJson + "\n\n";
                                amountc =amountJson + "\n\n";
                                paymentDatec =paymentDateJson + "\n\n";

                                paymentMethod.append(payMethod);
                                accountNumber.append(accountc);
                                paymentDate.append(paymentDatec);
                                // Only the amount column gets the escaped character placed in
                                // front; for example, amount "500" is appended as that character
                                // followed by "500\n\n".
                                amount.append("\u09F3" + amountc );
                                 progressDialog.dismiss();
                            }
                            // Reached after the loop too, so an empty array still closes the
                            // spinner with the columns left unchanged.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SStatement.this, "Something went wrong!! Please try again", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures stop the queue and show a generic toast, leaving the
                // columns unchanged.
                requestQueue.stop();

                Toast.makeText(SStatement.this, "Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The trimmed phone from the intent is the only form field posted.
                map.put("user_name", uname);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }


}
