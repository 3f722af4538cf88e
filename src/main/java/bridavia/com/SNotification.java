/*
 * Loads the notification list first through the parent's onCreate, then checks the super agent
 * flag. If the flag is not set, it starts Login, finishes this screen, writes the flag false and
 * toasts a timeout.
 */
package bridavia.com;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

// The super agent's way into the notifications list, behind the super agent's session.
public class SNotification extends AppNotification {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharePreferencesConfig sharedPreferences = new SharePreferencesConfig(getApplicationContext());
        if (!sharedPreferences.read_login_status2()) {
            startActivity(new Intent(SNotification.this, Login.class));
            finish();
            sharedPreferences.login_status2(false);
            Toast.makeText(this, "Session timeout", Toast.LENGTH_SHORT).show();
        }
    }
}
