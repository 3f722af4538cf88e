/*
 * Serves as the agent's home screen. It checks the second login flag, titles the toolbar from the
 * "loginref" preferences, fetches the balance from balance.php, and routes buttons and menu items
 * to other screens. Almost every navigation passes the stored "phone" value as the "userPhone"
 * extra, which those screens use as the user name in their requests. The balance is fetched on
 * creation and again on each swipe-to-refresh. Logout and a confirmed back press both clear the
 * second login flag before leaving.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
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

public class SuperAgentActivity extends AppCompatActivity {

    private TextView SbalanceBar;

    private Button ssendMoney, sstatement, b2b, schangePassword, newAccount, contact, changePassword;

    SwipeRefreshLayout srefresh;

    private SharePreferencesConfig sharedPreferences;

    private Toolbar mToolbar;
    /**
     * Opened in onCreate after the login check. Every handler and setBalance read "phone" from it,
     * so it must be set before any of them can run.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * Defaults to true when the key is absent, so the title and subtitle are set unless
     * "savelogin" was stored as false.
     */
    private boolean savelogin;
    String pageName = StringUrl.SEND_URL + "balance.php";

    @Override
    public boolean onCreateOptionsMenu(Menu menu_main) {
        getMenuInflater().inflate(R.menu.menu_design, menu_main);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Each screen item reads "phone" at tap time and forwards it, and a missing key forwards
        // null. logOut delegates to logout, and unknown ids fall back to the default handling.
        switch (menuItem.getItemId()) {

            case R.id.contactId:
                String phoneNumberContact = sharedPref.getString("phone", null);
                Intent intent = new Intent(SuperAgentActivity.this, Contact.class);
                intent.putExtra("userPhone",phoneNumberContact);
                startActivity(intent);
                return true;

            case R.id.notificationId:
                String phoneNumber2 = sharedPref.getString("phone", null);
                Intent intentNote = new Intent(SuperAgentActivity.this, SNotification.class);
                intentNote.putExtra("userPhone",phoneNumber2);
                startActivity(intentNote);
                return true;

            case R.id.prof:
                String phoneNumber = sharedPref.getString("phone", null);
                Intent intentP = new Intent(SuperAgentActivity.this, SProfile.class);
                intentP.putExtra("userPhone",phoneNumber);
                startActivity(intentP);
                return true;

            case R.id.internetPackage:
                String phoneNumberInternet = sharedPref.getString("phone", null);
                Intent intentInternet = new Intent(SuperAgentActivity.this, InternetPackage.class);

                intentInternet.putExtra("userPhone",phoneNumberInternet);
                startActivity(intentInternet);
                return true;

            case R.id.logOut:
                logout();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_agent);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        ssendMoney = findViewById(R.id.SsendMoney);
        b2b = findViewById(R.id.b2b);
        sstatement = findViewById(R.id.SstatementId);
        SbalanceBar = findViewById(R.id.SbalanceId);

        newAccount = findViewById(R.id.newAccount);

        srefresh = findViewById(R.id.Srefresh);

        changePassword = findViewById(R.id.SchangePass);

        contact = findViewById(R.id.scont);

        // A refresh starts a new balance request and hides the spinner after a fixed four seconds,
        // whether or not the reply has arrived. The listener can only fire after onCreate returns,
        // by which time sharedPref is set.
        srefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setBalance();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srefresh.setRefreshing(false);
                    }
                }, 4000);
            }
        });

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // A cleared second login flag sends the user to Login; returning here skips the sharedPref
        // setup, the balance request and the button wiring.
        if (!sharedPreferences.read_login_status2()) {
            startActivity(new Intent(SuperAgentActivity.this, Login.class));
            finish();
            sharedPreferences.login_status2(false);
            Toast.makeText(SuperAgentActivity.this, "Session timeout", Toast.LENGTH_SHORT).show();
            return;
        }

        sharedPref = getSharedPreferences("loginref", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        savelogin = sharedPref.getBoolean("savelogin", true);

        if (savelogin) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setTitle(sharedPref.getString("phone", null));
            getSupportActionBar().setSubtitle(sharedPref.getString("name", null));
        }

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        // First balance load; the result reaches SbalanceBar later, when the reply arrives.
        setBalance();

        ssendMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = sharedPref.getString("phone", null);

                Intent intent = new Intent(SuperAgentActivity.this, SsendMoney.class);
                intent.putExtra("userPhone", phoneNumber);
                startActivity(intent);
            }
        });

        b2b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = sharedPref.getString("phone", null);

                Intent intent = new Intent(SuperAgentActivity.this, B2B.class);
                intent.putExtra("userPhone", phoneNumber);
                startActivity(intent);
            }
        });

        sstatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = sharedPref.getString("phone", null);

                Intent intent = new Intent(SuperAgentActivity.this, SStatement.class);
                intent.putExtra("userPhone", phoneNumber);
                startActivity(intent);
            }
        });

        newAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = sharedPref.getString("phone", null);

                Intent intent = new Intent(SuperAgentActivity.this, NewAC.class);
                intent.putExtra("userPhone", phoneNumber);
                startActivity(intent);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = sharedPref.getString("phone", null);

                Intent intent = new Intent(SuperAgentActivity.this, SuperApassword.class);
                intent.putExtra("userPhone", phoneNumber);
                startActivity(intent);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Contact menu item, this button starts Contact without a "userPhone"
                // extra.
                Intent intent = new Intent(SuperAgentActivity.this, Contact.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts Login, finishes this screen and clears the second login flag, so screens that check
     * it, such as SsendMoney, send the user back to Login until it is set again.
     */
    private void logout() {
        startActivity(new Intent(SuperAgentActivity.this, Login.class));
        finish();
        sharedPreferences.login_status2(false);
        Toast.makeText(SuperAgentActivity.this, "Successfully Logout", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the stored phone as user_name on a fresh queue and shows the reply's "balance" string
     * after a currency sign. A reply without that key, or one that is not JSON, gives the same
     * failure toast as a network error.
     */
    public void setBalance() {
        final String uname = sharedPref.getString("phone", null);
        final RequestQueue requestQueue = Volley.newRequestQueue(SuperAgentActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue serves only this request, so it is stopped once an answer arrives.
                requestQueue.stop();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String balance = jsonObject.getString("balance");
                    SbalanceBar.setText("৳ " + balance);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SuperAgentActivity.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(SuperAgentActivity.this, "Failed. Please try again!!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", uname);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Back asks for confirmation instead of going back. Yes clears the second login flag, and
     * finishAffinity closes this activity and those below it in the task; No just cancels the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure wait this apps?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sharedPreferences.login_status2(false);
                finishAffinity();
            }
        });
        builder.create().show();
    }
}
