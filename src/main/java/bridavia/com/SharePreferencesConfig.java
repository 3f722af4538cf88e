/*
 * Wraps one private preferences file holding two independent login flags, one per kind of user.
 * Each write uses commit, which stores synchronously before returning. Each read defaults to
 * false, so a missing key counts as logged out.
 */
package bridavia.com;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesConfig {

    private SharedPreferences sharedPreferences;

    public SharePreferencesConfig(Context context) {
        sharedPreferences = context.getSharedPreferences("login_session", Context.MODE_PRIVATE);
    }

    // agent session
    public void login_status(boolean status) {
        sharedPreferences.edit().putBoolean("login_status", status).commit();
    }

    public boolean read_login_status() {
        return sharedPreferences.getBoolean("login_status", false);
    }

    // super agent session
    public void login_status2(boolean status) {
        sharedPreferences.edit().putBoolean("login_status2", status).commit();
    }

    public boolean read_login_status2() {
        return sharedPreferences.getBoolean("login_status2", false);
    }
}
