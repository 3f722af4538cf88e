/*
 * Shows a single web page in a WebView under a toolbar titled with the userPhone extra. When
 * loading reports an error, it swaps in a bundled error page.
 */
package bridavia.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Contact extends AppCompatActivity {
    /**
     * This page is loaded once in onCreate; the only other page this code opens is the local error
     * asset.
     */
    String PAGE_URL = "http://www.contactpage.example/";
    private Toolbar mToolbar;
    private String receiveData;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        receiveData = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setTitle(receiveData);

        // The spinner is shown, and then dismissed right after loadUrl. Since loadUrl returns
        // without waiting for the page, the spinner closes before any content appears.
        final ProgressDialog progressDialog = new ProgressDialog(Contact.this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
        progressDialog.show();

        webView = findViewById(R.id.contactIds);
        setSupportActionBar(mToolbar);
        webView.loadUrl(PAGE_URL);
        progressDialog.dismiss();
        //To save data from cache
        webView.getSettings().setAppCacheEnabled(true);

        //To show error page
        webView.setWebViewClient(new WebViewClient() {
            // On a reported load error, this client replaces the WebView's content with error.html
            // from the app's assets and dismisses the spinner once more.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.loadUrl("file:///android_asset/error.html");
                progressDialog.dismiss();
            }
        });
    }
}
