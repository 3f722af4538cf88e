package bridavia.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class InternetPackage extends AppCompatActivity {

    WebView IntenetPack;
    String LOGIN_URL = "http://www.wallet-host.example/SkyMoney/internetPackage.html";
    private Toolbar mToolbar;
    private String receiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_package);

        IntenetPack = (WebView)findViewById(R.id.internetPackageId);

        mToolbar = (Toolbar) findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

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

        IntenetPack.loadUrl(LOGIN_URL);
        IntenetPack.getSettings().setAppCacheEnabled(true);

        progressDialog.dismiss();
        IntenetPack.setWebViewClient(new WebViewClient(){
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // show the bundled error page when the remote page cannot be loaded
                IntenetPack.loadUrl("file:///android_asset/error.html");
                progressDialog.dismiss();
            }
        });


    }
}
