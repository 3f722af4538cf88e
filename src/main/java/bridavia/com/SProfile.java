/*
 * Shows one user's profile. onCreate checks the second login flag through readSession, reads the
 * "userPhone" extra into the toolbar title and calls loadData. loadData posts that phone as
 * user_name to sprofile.php with Volley and fills seven text views from the JSON reply. The
 * session check must come first: when it fails, the activity finishes and returns before
 * receiveData is read or any request is made. A modal spinner covers the screen from the request
 * until the success, parse-error or network-error path dismisses it.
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

public class SProfile extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * These views are set only by the response listener in loadData; if the request or parsing
     * fails they keep the layout's text.
     */
    private TextView name, fname, country, email, mobile, dateOfBirth, acOpening;
    private SharePreferencesConfig sharedPreferences;
    private String receiveData;

    String pageName = StringUrl.SEND_URL + "sprofile.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprofile);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        name = findViewById(R.id.sname);
        fname = findViewById(R.id.sfname);
        country = findViewById(R.id.sCname);
        email = findViewById(R.id.semail);
        mobile = findViewById(R.id.smobileId);
        dateOfBirth = findViewById(R.id.sdateOfBirth);
        acOpening = findViewById(R.id.sacOpendate);

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // A false flag sends the user to Login. endSession then writes the flag as false so other
        // screens reading the same flag also redirect, and the return skips reading the extra and
        // sending the request.
        if (!readSession()) {
            Intent intent = new Intent(SProfile.this, Login.class);
            startActivity(intent);
            finish();
            endSession();
            Toast.makeText(this, "Session timeout", Toast.LENGTH_SHORT).show();
            return;
        }

        // loadData calls trim on this value, so whoever starts this screen must put a "userPhone"
        // extra in the intent.
        receiveData = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setTitle(receiveData);
        loadData();
    }

    public void loadData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot close the spinner; only the listeners below dismiss
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(50000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timer.start();

        progressDialog.show();

        String uname = receiveData.trim();

        // A new queue is created on every call and stopped in both listeners, so each loadData
        // call owns and shuts down its own queue.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping here ends this call's queue threads, since only one reply is
                        // expected.
                        requestQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be an object whose "Touch" key holds an array of
                            // objects with all seven string fields. A missing key or field throws
                            // JSONException and ends in the catch toast.
                            JSONArray jsonArray = jsonObject.getJSONArray("Touch");
                            // Each element overwrites all seven views, so with several entries the
                            // last one stays shown. With an empty array nothing is set.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectJson = jsonArray.getJSONObject(i);
                                String sname = objectJson.getString("fullName");

                                String sfname = objectJson.getString("faName");
                                String sCname = objectJson.getString("country");
                                String semail = objectJson.getString("email");
                                String smobileId = objectJson.getString("phone");
                                String sdateOfBirth = objectJson.getString("dob");
                                String sacOpendate = objectJson.getString("rcdate");

                                name.setText(sname);
                                fname.setText(sfname);
                                country.setText(sCname);
                                email.setText(semail);
                                mobile.setText(smobileId);
                                dateOfBirth.setText(sdateOfBirth);
                                acOpening.setText(sacOpendate);
                                progressDialog.dismiss();
                            }
                            // Covers the empty-array case, where the dismiss inside the loop never
                            // runs.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SProfile.this, "Something went wrong!! Please try again", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an error status, ends here with a
                // generic toast.
                requestQueue.stop();
                Toast.makeText(SProfile.this, "Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The trimmed phone from the intent is the only form field posted; for example, "
                // 12345 " is sent as "12345".
                map.put("user_name", uname);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        // Drops whatever the queue's cache holds once the request has been enqueued.
        requestQueue.getCache().clear();
    }

    // the super agent's session; the agent's screen that shares this one reads the agent's
    boolean readSession() {
        // Returns the second login flag kept by SharePreferencesConfig; false makes onCreate
        // redirect to Login.
        return sharedPreferences.read_login_status2();
    }

    void endSession() {
        // Writes the second login flag as false; it is called only on the failed-session path in
        // onCreate.
        sharedPreferences.login_status2(false);
    }
}
