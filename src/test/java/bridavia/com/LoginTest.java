/*
 * Checks the login screen and the screens it leads to: the launcher entry, agent and super agent
 * logins with the flags and stored phone they leave, refusals, the offline warning, new account
 * registration with its field checks, and the helpline page's fallback. Each test builds Login
 * fresh, types into its fields and waits for the toast that carries the backend's answer.
 */
package bridavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public class LoginTest extends BackendCase {

    private Login login() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private String logIn(Login login, String phone, String password) throws InterruptedException {
        type(login, R.id.userName, phone);
        type(login, R.id.user_password, password);
        // Counted before the click so the returned text is this login's answer.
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
        // Ten digits are typed, but the stored phone is the full AGENT number. A new Login screen
        // then comes up with the typed ten digits already filled in.
        assertEquals("Successfully", logIn(login, "1711111111", "agent123"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SharePreferencesConfig(app).read_login_status());
        assertEquals(AGENT, app.getSharedPreferences("loginref", Context.MODE_PRIVATE).getString("phone", null));
        assertEquals("1711111111", ((EditText) login().findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void superAgentLogsInToSuperAgentActivity() throws Exception {
        Login login = login();
        assertEquals("Successfully", logIn(login, "1822222222", "super123"));
        assertEquals(SuperAgentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A super agent login sets only login_status2, leaves the agent flag false and starts
        // SuperAgentActivity.
        assertTrue(new SharePreferencesConfig(app).read_login_status2());
        assertFalse(new SharePreferencesConfig(app).read_login_status());
    }

    @Test
    public void refusesUnknownUserAndWrongPassword() throws Exception {
        Login login = login();
        // An unknown user and a wrong password each get their own toast. No screen is started, and
        // the agent flag stays false.
        assertEquals("Invalid username. Please correct user id!!", logIn(login, "1000000000", "agent123"));
        assertEquals("Password not Match. Please correct password!!", logIn(login, "1711111111", "wrong"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SharePreferencesConfig(app).read_login_status());
    }

    @Test
    public void warnsWithoutNetwork() {
        // The network must be gone before Login is built and clicked, and the alert's title is
        // what is checked.
        offline();
        Login login = login();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("No Internet Connection", shadowOf(latestAlert()).getTitle().toString());
    }

    private NewAC registration(String name, String email, String mobile) throws Exception {
        // Opens the registration form from Login and fills every field, leaving the submit to the
        // caller.
        NewAC form = (NewAC) follow(login(), R.id.newRagistration);
        type(form, R.id.AgentName, name);
        type(form, R.id.email, email);
        type(form, R.id.AgentMobile, mobile);
        type(form, R.id.PassportNumber, "BA0123456");
        return form;
    }

    @Test
    public void registersANewAccount() throws Exception {
        NewAC form = registration("Rubel Hossain", "rubel@example.com", "1544444444");
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.Submit).performClick();
        assertEquals("New Account Created Successful. Please check Your Email..", awaitToast(toasts));
        assertEquals(Login.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The new account starts at zero on the backend, stored under the 880 form of the typed
        // number.
        assertEquals(BigDecimal.ZERO, backend.balance("8801544444444"));
    }

    @Test
    public void registrationChecksEmailFieldsAndTakenMobile() throws Exception {
        // An email without a domain suffix gets a field error, and an empty name gets its own. A
        // mixed-case, dotted, hyphenated email is accepted, and the backend then refuses the
        // already registered agent mobile by toast.
        NewAC form = registration("Rubel Hossain", "rubel@example", "1544444444");
        form.findViewById(R.id.Submit).performClick();
        assertEquals("Invalid Email", error(form, R.id.email));
        NewAC unnamed = registration("", "rubel@example.com", "1544444444");
        unnamed.findViewById(R.id.Submit).performClick();
        assertEquals("Name Empty!! Please fill in the input box", error(unnamed, R.id.AgentName));
        NewAC taken = registration("Rubel Hossain", "Rubel.H@Mail-2.Example.com.bd", "1711111111");
        int toasts = ShadowToast.shownToastCount();
        taken.findViewById(R.id.Submit).performClick();
        assertEquals("Mobile number all ready use this account!", awaitToast(toasts));
    }

    @Test
    public void helplineShowsTheErrorPageWhenItsPageFails() throws Exception {
        Contact contact = (Contact) follow(login(), R.id.hepline);
        WebView web = contact.findViewById(R.id.contactIds);
        assertEquals("http://www.contactpage.example/", shadowOf(web).getLastLoadedUrl());
        // The load error is fired by hand for the loaded page. The bundled error.html must then be
        // loaded, and that asset must contain the expected text.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://www.contactpage.example/");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        String page = new String(app.getAssets().open("error.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("Page not available"));
    }
}
