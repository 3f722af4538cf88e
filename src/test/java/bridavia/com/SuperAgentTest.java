package bridavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class SuperAgentTest extends BackendCase {

    private SuperAgentActivity home;

    @Before
    public void logIn() throws Exception {
        loggedIn(SUPER_AGENT, true);
        home = Robolectric.buildActivity(SuperAgentActivity.class).setup().get();
        await(() -> text(home, R.id.SbalanceId).length() > 0);
    }

    @Test
    public void homeShowsAndRefreshesBalanceAndLogsOut() throws Exception {
        assertEquals("৳ 100000", text(home, R.id.SbalanceId));
        assertEquals(SUPER_AGENT, home.getSupportActionBar().getTitle());
        post("b2b.php", "user_name", SUPER_AGENT, "amount", "2500");
        swipe(home.findViewById(R.id.Srefresh));
        await(() -> text(home, R.id.SbalanceId).equals("৳ 97500"));
        shadowOf(home).clickMenuItem(R.id.logOut);
        assertTrue(home.isFinishing());
        assertFalse(new SharePreferencesConfig(app).read_login_status2());
        assertEquals("Successfully Logout", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensSendALoggedOutSuperAgentToLogin() {
        new SharePreferencesConfig(app).login_status2(false);
        for (Class<? extends Activity> screen : new Class[]{SuperAgentActivity.class, SsendMoney.class, B2B.class,
                SStatement.class, SuperApassword.class, SProfile.class, SNotification.class}) {
            Activity opened = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("userPhone", SUPER_AGENT)).setup().get();
            assertTrue(screen.getSimpleName(), opened.isFinishing());
            assertEquals(Login.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sendsMoneyWithinItsRange() throws Exception {
        SsendMoney send = (SsendMoney) follow(home, R.id.SsendMoney);
        type(send, R.id.SsendMoneyMobile, "1933333333");
        for (String amount : new String[]{"49", "200001", "."}) {
            type(send, R.id.SsendMoneyAmount, amount);
            send.findViewById(R.id.SsendBtn).performClick();
            assertEquals("Minimum amount of taka 50/- and Maximum amount of taka 200000/-", error(send, R.id.SsendMoneyAmount));
        }
        type(send, R.id.SsendMoneyAmount, "5000");
        send.findViewById(R.id.SsendBtn).performClick();
        assertEquals("Send Money to account number: 8801933333333 success. Send Money Amount: Tk 5000", confirmAndAwait());
        assertEquals(new BigDecimal("95000"), backend.balance(SUPER_AGENT));
        assertEquals(new BigDecimal("6000"), backend.balance(THIRD));
    }

    @Test
    public void transfersB2BWhileTheBalanceLasts() throws Exception {
        B2B b2b = (B2B) follow(home, R.id.b2b);
        type(b2b, R.id.b2bAmount, "1000");
        b2b.findViewById(R.id.b2bBtn).performClick();
        assertEquals("B2B Transfer successfully. Amount of taka 1000", confirmAndAwait());
        assertEquals(new BigDecimal("99000"), backend.balance(SUPER_AGENT));
        type(b2b, R.id.b2bAmount, "99001");
        b2b.findViewById(R.id.b2bBtn).performClick();
        assertEquals("Insufficient balance!!", confirmAndAwait());
        assertEquals(new BigDecimal("99000"), backend.balance(SUPER_AGENT));
    }

    @Test
    public void statementListsTheSuperAgentsMovements() throws Exception {
        post("SsendMoney.php", "user_name", SUPER_AGENT, "mobile_number", THIRD, "amount", "750");
        SStatement statement = (SStatement) follow(home, R.id.SstatementId);
        await(() -> text(statement, R.id.SamountId).length() > 0);
        assertEquals("Send Money\n\n", text(statement, R.id.SpaymentMethodId));
        assertEquals(THIRD + "\n\n", text(statement, R.id.Saccountid));
        assertEquals("৳750\n\n", text(statement, R.id.SamountId));
    }

    @Test
    public void opensAnAccountForANewAgent() throws Exception {
        NewAC open = (NewAC) follow(home, R.id.newAccount);
        type(open, R.id.AgentName, "Rubel Hossain");
        type(open, R.id.email, "rubel@example.com");
        type(open, R.id.AgentMobile, "1544444444");
        type(open, R.id.PassportNumber, "BA0123456");
        int toasts = ShadowToast.shownToastCount();
        open.findViewById(R.id.Submit).performClick();
        assertEquals("New Account Created Successful. Please check Your Email..", awaitToast(toasts));
        assertEquals(BigDecimal.ZERO, backend.balance("8801544444444"));
    }

    @Test
    public void changesThePasswordOnItsOwnPage() throws Exception {
        SuperApassword change = (SuperApassword) follow(home, R.id.SchangePass);
        type(change, R.id.scuPassword, "super123");
        type(change, R.id.snewPassword, "fresh999");
        type(change, R.id.sconfirmPassword, "fresh999");
        int toasts = ShadowToast.shownToastCount();
        change.findViewById(R.id.schangePassBtn).performClick();
        assertEquals("Password change successfully", awaitToast(toasts));
        assertFalse(new SharePreferencesConfig(app).read_login_status2());
        assertTrue(post("login.php", "user_name", SUPER_AGENT, "password", "fresh999").contains("100"));
    }

    @Test
    public void profileShowsTheSuperAgentsAccount() throws Exception {
        SProfile profile = (SProfile) followMenu(home, R.id.prof);
        await(() -> text(profile, R.id.sname).length() > 0);
        assertEquals("Nasir Ahmed", text(profile, R.id.sname));
        assertEquals("Jamal Ahmed", text(profile, R.id.sfname));
        assertEquals(SUPER_AGENT, text(profile, R.id.smobileId));
        open(SProfile.class, "8801000000000");
        Dialog waiting = ShadowDialog.getLatestDialog();
        await(() -> !waiting.isShowing());
    }

    @Test
    public void notificationsOpenFromTheMenu() throws Exception {
        SNotification notifications = (SNotification) followMenu(home, R.id.notificationId);
        assertFalse(notifications.isFinishing());
        RecyclerView list = notifications.findViewById(R.id.notificationList);
        await(() -> list.getAdapter().getItemCount() == 2);
    }
}
