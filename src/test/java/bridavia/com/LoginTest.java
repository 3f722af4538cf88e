package bridavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendCase {

    private Login login() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private String logIn(Login login, String phone, String password) throws InterruptedException {
        type(login, R.id.userName, phone);
        type(login, R.id.user_password, password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        return awaitToast(toasts);
    }

    @Test
    public void launcherOpensLogin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("bridavia.com");
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        assertTrue(login().findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void agentLogsInToMainActivity() throws Exception {
        Login login = login();
        assertEquals("Successfully", logIn(login, "1711111111", "agent123"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SharePreferencesConfig(app).read_login_status());
        assertEquals(AGENT, app.getSharedPreferences("loginref", 0).getString("phone", null));
    }
}
