/*
 * Shows a remote internet-package page inside a WebView, with the caller's phone number as the
 * toolbar title. onCreate inflates the layout, reads the "userPhone" extra, starts loading the
 * page and then installs a WebViewClient whose error callback swaps in a page bundled with the
 * app's assets.
 */
package bridavia.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class InternetPackage extends AppCompatActivity {

    WebView webView;
    /**
     * Address of the remote page loaded into webView. The bundled asset page replaces it when
     * loading reports an error.
     */
    String PAGE_URL = "http://www.wallet-host.example/SkyMoney/internetPackage.html";
    private Toolbar mToolbar;
    private String receiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_package);

        webView = findViewById(R.id.internetPackageId);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        // MainActivity's menu handler fills this extra from the saved "phone" preference. Here it
        // is used only as the toolbar title.
        receiveData = getIntent().getStringExtra("userPhone");

        getSupportActionBar().setTitle(receiveData);

        final ProgressDialog progressDialog = new ProgressDialog(InternetPackage.this);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
        progressDialog.show();

        webView.loadUrl(PAGE_URL);
        webView.getSettings().setAppCacheEnabled(true);

        progressDialog.dismiss();
        webView.setWebViewClient(new WebViewClient(){
            // This is the older four-argument error callback. It fires for the failing URL and
            // replaces the view's content with the packaged page.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // show the bundled error page when the remote page cannot be loaded
                webView.loadUrl("file:///android_asset/error.html");
                progressDialog.dismiss();
            }
        });


    }
}
