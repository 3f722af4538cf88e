/*
 * Shows the names from the mobile_bank string array next to fixed icons, and opens MobileBank for
 * the tapped entry. The phone extra it received and the chosen name are forwarded to that screen.
 */
package bridavia.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CashInMethod extends AppCompatActivity {

    private Toolbar mToolbar;
    private String receiveDataTop;
    private ListView selectMethod;
    private String[] selectMethodName;
    /**
     * The icons pair with R.array.mobile_bank by index. Rows are counted from the names array, so
     * this array needs at least as many entries, or getView throws for the extra rows.
     */
    private int[] selectImage = {R.drawable.bkash, R.drawable.rocket,R.drawable.surecash, R.drawable.nagad};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_method);

        selectMethod = findViewById(R.id.selectMethodId);
        selectMethodName = getResources().getStringArray(R.array.mobile_bank);

        mToolbar = findViewById(R.id.main_activity_page);
        setSupportActionBar(mToolbar);

        receiveDataTop = getIntent().getStringExtra("userPhone");
        getSupportActionBar().setTitle(receiveDataTop);

        CustomAdapter adapter = new CustomAdapter(this, selectMethodName, selectImage);
        selectMethod.setAdapter(adapter);

        selectMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The name is looked up by position in the local array because
                // CustomAdapter.getItem returns null.
                String mobileBankName = selectMethodName[i];
                Intent intent = new Intent(CashInMethod.this, MobileBank.class);

                intent.putExtra("userPhone",receiveDataTop );
                intent.putExtra("mobileBank", mobileBankName);

                startActivity(intent);

            }
        });
    }
}
