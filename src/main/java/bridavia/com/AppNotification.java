/*
 * Shows a scrolling list of notification titles fetched from the server. onCreate sets the toolbar
 * title, attaches an adapter that reads the shared items list, then calls loadData. loadData posts
 * to the notification page on a new Volley queue while a blocking spinner is shown. On success it
 * appends the parsed JSON rows to items and tells the adapter to redraw; on failure it shows a
 * toast. Both paths stop the queue and dismiss the spinner.
 */
package bridavia.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNotification extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView notificationList;
    private RecyclerView.Adapter<ViewHolder> adapter;
    /**
     * Only loadData fills this list and the adapter reads it. Rows are appended and never cleared,
     * so each loadData call adds the server's rows again.
     */
    private List<MyItem> items = new ArrayList<>();
    private String receiveData;

    /**
     * Built from StringUrl.SEND_URL when the activity object is constructed, so a later change to
     * SEND_URL does not reach an activity that already exists.
     */
    String pageName = StringUrl.SEND_URL + "notification.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        // opened from a push there is no user, the list is the same for everyone
        receiveData = getIntent().getStringExtra("userPhone");
        // A null extra falls back to the fixed title; otherwise the passed phone string itself
        // becomes the title.
        getSupportActionBar().setTitle(receiveData == null ? "Notification" : receiveData);

        notificationList = findViewById(R.id.notificationList);
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // Only the title is bound; msg and rcdate are kept in MyItem but not shown by this
                // adapter.
                holder.cardViewText.setText(items.get(position).getNotification_title());
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        notificationList.setAdapter(adapter);

        loadData();
    }

    /**
     * Each call builds its own request queue and spinner. The user cannot cancel the spinner, so
     * it stays until one of the two callbacks dismisses it.
     */
    public void loadData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The POST sends no form fields, so nothing about the user reaches the page.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping ends this queue's dispatcher threads. Every loadData call
                        // creates a new queue, so each call's threads are ended here.
                        requestQueue.stop();
                        try {
                            // The answer must be an object whose "Touch" array holds rows with
                            // notification_title, msg and rcdate. Non-JSON text or a missing key
                            // throws and lands in the catch.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("Touch");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectJson = jsonArray.getJSONObject(i);
                                items.add(new MyItem(objectJson.getString("notification_title"),
                                        objectJson.getString("msg"), objectJson.getString("rcdate")));
                            }
                            // If parsing fails part way, rows already added stay in items, but
                            // this redraw is skipped for them.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AppNotification.this, "Something went wrong!! Please try again", Toast.LENGTH_LONG).show();
                        }
                        // Reached after both the parsed and the failed case, so the spinner never
                        // outlives the answer.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error statuses arrive here, and items is left as it was.
                requestQueue.stop();
                Toast.makeText(AppNotification.this, "Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
}
