/*
 * Base class for the app's Robolectric tests. Each test gets its own BackendServer, and StringUrl
 * is repointed before any screen is built. The helpers drive screens as a user would: clicking
 * views and menu items, opening the activity each click starts, typing into fields, and reading
 * texts, field errors, alerts and toasts. await is where every asynchronous answer is waited on.
 */
package bridavia.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import bridavia.backend.BackendServer;

/** Runs each test against a fresh backend stand-in, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendCase {

    /**
     * Full numbers with the 880 prefix. The tests type numbers without the prefix, and screens and
     * backend answers then show these full forms.
     */
    static final String AGENT = "8801711111111", SUPER_AGENT = "8801822222222", THIRD = "8801933333333";

    BackendServer backend;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // A new server per test, so balances and accounts start from the same seed each time.
        backend = new BackendServer();
        String url = backend.start();
        // SEND_URL is static, and screens read it when they are constructed, so it must be set
        // first. JUnit runs this superclass @Before ahead of subclass ones such as
        // AgentTest.logIn.
        StringUrl.SEND_URL = url;
        StringUrl.TOKEN_URL = url + "registrarToken.php";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** What Login leaves behind for a user who logged in. */
    void loggedIn(String phone, boolean superAgent) {
        // Uses commit so the phone and flag are stored before the next activity is built and reads
        // them.
        app.getSharedPreferences("loginref", Context.MODE_PRIVATE).edit().putString("phone", phone).putString("name", "Test").commit();
        if (superAgent) {
            new SharePreferencesConfig(app).login_status2(true);
        } else {
            new SharePreferencesConfig(app).login_status(true);
        }
    }

    <T extends Activity> T open(Class<T> screen, String phone) {
        Intent intent = new Intent(app, screen).putExtra("userPhone", phone);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    Activity next(Activity from) throws ClassNotFoundException {
        // The activity is built from the very intent the screen started, so the new screen sees
        // the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view of the screen and opens the screen it starts. */
    Activity follow(Activity from, int id) throws ClassNotFoundException {
        from.findViewById(id).performClick();
        return next(from);
    }

    Activity followMenu(Activity from, int itemId) throws ClassNotFoundException {
        shadowOf(from).clickMenuItem(itemId);
        return next(from);
    }

    /** Posts a form to the backend stand-in as another device would. */
    static String post(String page, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        // Fields come in name, value pairs, and only values are encoded: ("user_name", X,
        // "amount", "100") becomes user_name=X&amount=100. An odd count throws on the missing
        // value.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(StringUrl.SEND_URL + page).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException for an error status, so a refused request fails the
        // test instead of returning text.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Pulls the screen's swipe-to-refresh down, as a user's swipe does. */
    static void swipe(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        // Reaches the layout's private listener by reflection and calls onRefresh directly,
        // skipping the gesture and the animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        // Searches from the decor view so views anywhere in the window are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Returns null when the field shows no error, so tests can compare it directly with an
        // expected null.
        return error == null ? null : error.toString();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, screens treat the device as offline, as
        // LoginTest.warnsWithoutNetwork checks.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Idles the main looper, where Volley delivers, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 400 rounds of a 25 ms sleep plus a looper idle, about ten seconds. The sleep
        // lets Volley's background threads finish, and the idle runs the callbacks they posted.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The newest shown alert that is not a progress dialog. */
    static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. The list
            // is scanned from the newest back, and null means no alert was shown.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Clicks YES on the confirmation dialog and waits for the answer: a new alert or toast. */
    static String confirmAndAwait() throws InterruptedException {
        AlertDialog confirm = latestAlert();
        // Counted before the click so any later toast counts as the answer. If a new alert
        // replaced the confirmation, its message is returned instead of a toast.
        int toasts = ShadowToast.shownToastCount();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> latestAlert() != confirm || ShadowToast.shownToastCount() > toasts);
        return latestAlert() != confirm ? message(latestAlert()) : ShadowToast.getTextOfLatestToast();
    }

    /** Live Volley network threads: four stand for each request queue that is not stopped. */
    static long volleyThreads() {
        // Matches by class name string, and each live NetworkDispatcher thread adds one.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    static String awaitToast(int before) throws InterruptedException {
        // before must be a count the caller took ahead of the action, or an older toast could
        // satisfy the wait.
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
