/*
 * Home screen for a signed-in regular user. It checks the stored login flag, shows the saved phone
 * and name in the toolbar, fetches and displays the account balance, and opens the feature
 * screens. Every button and menu item reads the "phone" value that Login wrote to the "loginref"
 * preferences and passes it as the "userPhone" extra. The balance is fetched once on creation and
 * again on each pull-to-refresh. Logging out, or confirming exit on back, clears the login flag,
 * so the next start of this screen goes to Login instead.
 */
package bridavia.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class MainActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView user_idName;
    private TextView userNames, balanceBar;
    private Button logout, changePassword;
    private Button topUp,cashIn,statementButton, notificationId, contact, sendMoney, c2b;
    private ImageView image;
    private SharedPreferences sharedPref;
    private SharePreferencesConfig sharedPreferences;
    private SharedPreferences.Editor editor;
    private boolean savelogin;
    SwipeRefreshLayout refresh;
    /**
     * Balance endpoint on the shared base address from StringUrl.
     */
    String pageName = StringUrl.SEND_URL + "balance.php";

    /**
     * Inflates the toolbar menu whose item ids are handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_design,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to mark the event consumed. Unknown ids fall through to the
        // default handling.
        switch (item.getItemId()){
            case R.id.logOut:
                logout();
                return true;
            case R.id.contactId:
                // A missing "phone" value is passed on as a null extra.
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(this, Contact.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
                return true;
            case R.id.notificationId:
                String phone2 = sharedPref.getString("phone", null);
                Intent intent2 = new Intent(this, AppNotification.class);
                intent2.putExtra("userPhone", phone2);
                startActivity(intent2);
                return true;
            case R.id.internetPackage:
                String phone3 = sharedPref.getString("phone", null);
                Intent intent3 = new Intent(this, InternetPackage.class);
                intent3.putExtra("userPhone", phone3);
                startActivity(intent3);
                return true;
            case R.id.prof:
                String phone4 = sharedPref.getString("phone", null);
                Intent intent4 = new Intent(this, Profile.class);
                intent4.putExtra("userPhone", phone4);
                startActivity(intent4);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);
        balanceBar = findViewById(R.id.balanceId);
        logout = findViewById(R.id.logOut);
        changePassword = findViewById(R.id.changePass);
        topUp = findViewById(R.id.topup);
        cashIn = findViewById(R.id.cashIn);
        statementButton = findViewById(R.id.statementId);
        notificationId = findViewById(R.id.notification);
        contact = findViewById(R.id.cont);
        sendMoney = findViewById(R.id.sendMoney);
        c2b = findViewById(R.id.b2c);
        user_idName = findViewById(R.id.userNameT);
        userNames = findViewById(R.id.userNames);

        refresh = findViewById(R.id.refresh);
        sharedPreferences = new SharePreferencesConfig(getApplicationContext());

        // Session check: when Login has not set the flag, this screen hands over to Login.
        if(!sharedPreferences.read_login_status()){

            Intent intent = new Intent(MainActivity.this, Login.class);
            startActivity(intent);
            finish();
            sharedPreferences.login_status(false);
            Toast.makeText(MainActivity.this,"Session timeout",Toast.LENGTH_SHORT).show();
            // The early return is required because sharedPref is not yet assigned. Continuing
            // would reach setBalance, which reads it.
            return;
        }

        sharedPref = getSharedPreferences("loginref", MODE_PRIVATE);
        editor = sharedPref.edit();

        // The flag defaults to true when absent, so the toolbar normally shows the stored phone as
        // title and the name as subtitle.
        savelogin = sharedPref.getBoolean("savelogin", true);
        if(savelogin){


            getSupportActionBar().setTitle(sharedPref.getString("phone",null));
            getSupportActionBar().setSubtitle(sharedPref.getString("name",null));
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // First balance load. The same request is repeated on every swipe.
        setBalance();

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                setBalance();
                // The refresh spinner is hidden after a fixed four seconds, whether or not the
                // balance reply has arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh.setRefreshing(false);
                    }
                }, 4000);

            }
        });

        sharedPreferences = new SharePreferencesConfig(getApplicationContext());

        // Every feature button below follows one pattern: it reads the stored phone at click time
        // and passes it as "userPhone" to the target screen.
        changePassword.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, PasswordChange.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));

        topUp.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, TopUp.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));


        cashIn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, CashInMethod.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));

        sendMoney.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, SendMoney.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));

        c2b.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, B2C.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));


        statementButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, Statement.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));

        contact.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, Contact.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));

        notificationId.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = sharedPref.getString("phone", null);
                Intent intent = new Intent(MainActivity.this, AppNotification.class);
                intent.putExtra("userPhone", phone);
                startActivity(intent);
            }
        }));

        // Same path as the menu's logout item.
        logout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        }));

    }

    /**
     * Opens Login, finishes this screen and clears the regular-user flag. A later launch of this
     * screen then hits the session check and goes back to Login.
     */
    private void logout() {
        Intent intent = new Intent(MainActivity.this, Login.class);
        startActivity(intent);
        finish();
        sharedPreferences.login_status(false);
        Toast.makeText(MainActivity.this,"Successfully Logout",Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the stored phone as user_name on a new queue and shows the returned balance after a
     * taka sign. For example, a reply with balance "250" displays "৳ 250".
     */
    public void setBalance(){
        final String uname = sharedPref.getString("phone",null);
        final RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, pageName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue is stopped first in both callbacks because it serves only this one
                // request.
                queue.stop();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "balance" key or a non-JSON body throws here. The failure toast
                    // appears and the previous balance text stays in place.
                    String balance = jsonObject.getString("balance");
                    balanceBar.setText("৳ "+balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this,"Failed. Please try again!!",Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(MainActivity.this,"Failed. Please try again!!",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The only form field is the stored phone. When none is saved, the value put here
                // is null.
                Map<String,String> param = new HashMap<>();
                param.put("user_name", uname);
                return param;
            }
        };
        queue.add(request);
        queue.getCache().clear();
    }

    /**
     * Back asks for confirmation instead of leaving at once. "No" keeps the screen open, and "Yes"
     * logs out and closes every activity of this task affinity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure close this apps?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing the flag before closing means the next launch of this screen is sent
                // through the session check to Login.
                sharedPreferences.login_status(false);
                finishAffinity();
            }
        });
        builder.create().show();
    }


}
