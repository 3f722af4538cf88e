/*
 * Shows an agent's recent statement. After the login check, loadData posts the "userPhone" extra
 * as user_name to statement.php and fills four text columns from the "Touch" array in the reply.
 * Each row's method, account, amount and date go to separate TextViews, so rows line up only
 * because every field ends with the same blank-line separator. A spinner covers the request and is
 * dismissed on success, on parse failure or on network error.
 */
package bridavia.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statement extends AppCompatActivity {

    TextView paymentMethod, accountNumber, amount, paymentDate;

    private String receiveDataTop;

    private SharePreferencesConfig sharedPreferences;

    String pageName = StringUrl.SEND_URL + "statement.php";

    /**
     * Per-row scratch values; each holds only the latest row's text plus its separator.
     */
    private String payMethod, accountc, amountc,  paymentDatec;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        paymentMethod = findViewById(R.id.paymentMethodId);
        accountNumber = findViewById(R.id.accountid);
        amount = findViewById(R.id.amountId);
        paymentDate = findViewById(R.id.dateId);

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // Uses the first login flag, not the second one the agent screens check. A cleared flag
        // sends the user to Login, and the return keeps loadData from running on a finishing
        // activity.
        if(!sharedPreferences.read_login_status()){
            startActivity(new Intent(Statement.this,Login.class));
            finish();
            sharedPreferences.login_status(false);
            Toast.makeText(Statement.this,"Session timeout",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = getIntent();
        receiveDataTop =intent.getStringExtra("userPhone");
        getSupportActionBar().setTitle(receiveDataTop);

        loadData();

    }

    public void loadData(){
        // Non-cancelable, so the user waits until one of the three callbacks below dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(Statement.this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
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

        final String uname = receiveDataTop.trim();
        final RequestQueue requestQueue = Volley.newRequestQueue(Statement.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,pageName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The rows must sit under the "Touch" key; a missing key, a non-array value or
                    // a row missing any of the four fields lands in the catch below.
                    JSONArray jsonArray = jsonObject.getJSONArray("Touch");

                    // show at most the first 20 entries
                    for (int i=0; i<Math.min(jsonArray.length(), 20); i++){
                        // With 25 entries only indices 0 to 19 are shown.
                        JSONObject object = jsonArray.getJSONObject(i);

                        String paymethod = object.getString("payment_method");
                        String account = object.getString("account_number");
                        String amounts = object.getString("amount");
                        String date = object.getString("rdate");

                        payMethod = paymethod + "\n\n";
                        accountc = account + "\n\n";
                        amountc = amounts + "\n\n";
                        paymentDatec = date + "\n\n";


                        // append adds to what the views already hold, so every row extends the
                        // same four columns. A value containing a line break would push its column
                        // out of line with the others.
                        paymentMethod.append(payMethod);
                        accountNumber.append(accountc);
                        paymentDate.append(paymentDatec);
                        // The currency sign is added per row, so it comes before each amount.
                        amount.append("৳"+amountc);
                        progressDialog.dismiss();
                    }
                    // Needed for an empty array, where the loop body and its dismiss never run.
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Statement.this,
                            "Something went wrong!! Please try again",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(Statement.this, "Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>params=new HashMap<String, String>();
                params.put("user_name",uname);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
}
