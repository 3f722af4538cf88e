/*
 * Self-registration screen that collects name, email, country, mobile number and passport number,
 * then POSTs them to the account-creation script. The submit button first checks the email against
 * a pattern. loadData then rejects the first empty field in a fixed order, and only a complete
 * form shows the spinner and sends the request. The JSON response code decides the outcome:
 * success goes to Login, anything else shows a toast and leaves the user on the form.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class NewAC extends AppCompatActivity {

    private EditText AgentName, email, AgentMobile, PassportNumber;
    private CountryCodePicker countryCodePicker;
    private Button Submit;
    private Toolbar mToolbar;
    private AlertDialog.Builder confirmDialog;
    private AlertDialog.Builder AlertDialogBulder;
    private AlertDialog.Builder AlertDialogSuccess;
    private String SreceiveData;

    String pageName = StringUrl.SEND_URL+"newaccount.php";
    private SharePreferencesConfig sharedPreferences;
    String  emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setTitle("BD Cash New Registration");

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());

        AgentName = findViewById(R.id.AgentName);
        email = findViewById(R.id.email);
        countryCodePicker = findViewById(R.id.ccp4);
        AgentMobile = findViewById(R.id.AgentMobile);
        PassportNumber = findViewById(R.id.PassportNumber);
        Submit = findViewById(R.id.Submit);


        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email is trimmed before matching, so leading or trailing spaces do not make
                // a valid address fail.
                if(email.getText().toString().trim().matches(emailPattern)) {
                    loadData();
                } else {
                    email.setError("Invalid Email");
                }

            }
        });
    }

    /**
     * Validates and sends in one call. Fields are checked in the order name, email, mobile,
     * passport; the first empty one gets an error marker and nothing is sent.
     */
    public void loadData() {

        if(AgentName.getText().toString().equals(""))
        {
            AgentName.setError("Name Empty!! Please fill in the input box");
        }
        else if (email.getText().toString().equals(""))
        {
            email.setError("Email Empty!! Please fill in the input box");
        }
        else if (AgentMobile.getText().toString().equals(""))
        {
            AgentMobile.setError("Agent Mobile Empty!! Please fill in the input box");
        }
        else if(PassportNumber.getText().toString().equals(""))
        {
            PassportNumber.setError("Passport Number Empty!! Please fill in the input box");
        }
        else
        {

        //Progress Dialog Bar start
        final ProgressDialog pg = new ProgressDialog( this );
        pg.setTitle( "Processing" );
        pg.setMessage( "Please wait..." );
        pg.setCancelable( false );
        pg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            new Thread( new Runnable() {
            public void run() { try {
                Thread.sleep(50000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
                pg.dismiss();
            }
            } ).start(); pg.show();
        //Progress Dialog end

            String name = AgentName.getText().toString().trim();
            String country = countryCodePicker.getSelectedCountryName().trim();
            String emailAddress = email.getText().toString().trim();
            // The country code, as the picker returns it, is joined straight to the typed number
            // with no separator: code "44" and "7000" give "447000".
            String mobile = countryCodePicker.getSelectedCountryCode().trim() + AgentMobile.getText().toString().trim();
            String passport = PassportNumber.getText().toString().trim();

            final RequestQueue requestQueue = Volley.newRequestQueue(NewAC.this);
            StringRequest request = new StringRequest(Request.Method.POST, pageName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server reports its outcome as an integer in the response field;
                            // a missing field or a non-JSON body goes to the JSONException branch.
                            int success = jsonObject.getInt("response");

                            // 200 means the account was created and the server says an email was
                            // sent; the user is taken to Login.
                            if (success == 200) {

                            Toast.makeText(NewAC.this,
                                    "New Account Created Successful. Please check Your Email..",
                                    Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(NewAC.this, Login.class);
                            startActivity(intent);
                            pg.dismiss();

                            } else if (success == 201) {

                            Toast.makeText(NewAC.this,
                                    "Mobile number all ready use this account!",
                                    Toast.LENGTH_LONG).show();

                            pg.dismiss();

                            }
                            else if (success == 202) {

                            Toast.makeText(NewAC.this,
                                    "Mobile number all ready use this account!",
                                    Toast.LENGTH_LONG).show();

                            pg.dismiss();

                            }
                             else if (success == 501) {

                            Toast.makeText(NewAC.this,
                                    "Failed! Please try again",
                                    Toast.LENGTH_LONG).show();

                            pg.dismiss();

                             }else {

                            Toast.makeText(NewAC.this,
                                    "Error. Please try again",
                                    Toast.LENGTH_LONG).show();

                            pg.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(NewAC.this,
                                    "Something went wrong!! Please try again",
                                    Toast.LENGTH_LONG).show();

                            pg.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure ends here with a short toast.
                        requestQueue.stop();
                        Toast.makeText(NewAC.this, "Failed", Toast.LENGTH_LONG).show();

                        pg.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // user_name is always Self for registrations started from this screen.
                params.put("user_name","Self");
                params.put("agentName",name);
                params.put("country",country);
                params.put("email",emailAddress);
                params.put("mobile",mobile);
                params.put("passportNumber",passport);

                return params;
            }
        };

            // 15000 ms timeout and no retries, so a slow server never causes the registration to
            // be posted twice.
            request.setRetryPolicy(new DefaultRetryPolicy(15000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
        requestQueue.getCache().clear();
        }
    }

}
