package bridavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class AgentTest extends BackendCase {

    private MainActivity home;

    @Before
    public void logIn() throws Exception {
        loggedIn(AGENT, false);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(home, R.id.balanceId).length() > 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsAndRefreshesBalance() throws Exception {
        assertEquals("৳ 5000", text(home, R.id.balanceId));
        assertEquals(AGENT, home.getSupportActionBar().getTitle());
        post("b2c.php", "user_name", AGENT, "mobile_number", THIRD, "amount", "100");
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> text(home, R.id.balanceId).equals("৳ 4900"));
    }

    @Test
    public void logsOutByButtonMenuAndBack() throws Exception {
        home.findViewById(R.id.logOut).performClick();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SharePreferencesConfig(app).read_login_status());
        assertEquals("Successfully Logout", ShadowToast.getTextOfLatestToast());

        loggedIn(AGENT, false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.logOut);
        assertTrue(again.isFinishing());
        assertFalse(new SharePreferencesConfig(app).read_login_status());

        loggedIn(AGENT, false);
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        back.onBackPressed();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
        assertFalse(new SharePreferencesConfig(app).read_login_status());
    }

    @Test
    public void screensSendALoggedOutAgentToLogin() throws Exception {
        new SharePreferencesConfig(app).login_status(false);
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, TopUp.class, MobileBank.class, SendMoney.class,
                B2C.class, Statement.class, Profile.class, PasswordChange.class}) {
            Activity opened = Robolectric.buildActivity(screen, new android.content.Intent(app, screen)
                    .putExtra("userPhone", AGENT).putExtra("mobileBank", "Bkash")).setup().get();
            assertTrue(screen.getSimpleName(), opened.isFinishing());
            assertEquals(Login.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
            assertEquals("Session timeout", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void topsUpAMobile() throws Exception {
        TopUp topUp = (TopUp) follow(home, R.id.topup);
        type(topUp, R.id.topupMobile, "01700000000");
        type(topUp, R.id.topupAmount, "100");
        topUp.findViewById(R.id.sendBtn).performClick();
        assertEquals("Mobile Number: 01700000000\n\nAmount: 100", message(latestAlert()));
        assertEquals("TopUp to mobile: 01700000000 success. TopUp Amount: Tk 100", confirmAndAwait());
        assertEquals(new BigDecimal("4900"), backend.balance(AGENT));
    }

    @Test
    public void topUpChecksNumberLengthAndAmountRange() {
        String[][] cases = {{"0170000000", "100", "Mobile number 11 digit only", null},
                {"017000000000", "100", "Mobile number 11 digit only", null},
                {"01700000000", "", null, "Amount Empty!! Please enter amount"},
                {"01700000000", "7", null, "Maximum amount of taka 1000/-"},
                {"01700000000", "1001", null, "Maximum amount of taka 1000/-"}};
        for (String[] c : cases) {
            TopUp topUp = open(TopUp.class, AGENT);
            type(topUp, R.id.topupMobile, c[0]);
            type(topUp, R.id.topupAmount, c[1]);
            topUp.findViewById(R.id.sendBtn).performClick();
            assertEquals(c[2], error(topUp, R.id.topupMobile));
            assertEquals(c[3], error(topUp, R.id.topupAmount));
            assertNull(latestAlert());
        }
    }
}
