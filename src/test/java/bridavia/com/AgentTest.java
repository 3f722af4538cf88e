/*
 * Drives the agent screens end to end against the local backend that BackendCase starts. logIn
 * marks the agent as logged in, opens MainActivity and waits for its balance. Each test then
 * clicks through a screen, types into its fields and checks the dialogs, toasts, field errors and
 * backend balances that follow. The expected balances show that the agent starts at 5000 and THIRD
 * at 1000.
 */
package bridavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

public class AgentTest extends BackendCase {

    private MainActivity home;

    @Before
    public void logIn() throws Exception {
        // MainActivity is built only after the flag is set, because with it unset the screens send
        // the user to Login, as screensSendALoggedOutAgentToLogin checks.
        loggedIn(AGENT, false);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The balance arrives asynchronously, so tests begin only once it is on screen; await
        // fails after about ten seconds otherwise.
        await(() -> text(home, R.id.balanceId).length() > 0);
    }

    @Test
    public void homeShowsAndRefreshesBalance() throws Exception {
        assertEquals("৳ 5000", text(home, R.id.balanceId));
        assertEquals(AGENT, home.getSupportActionBar().getTitle());
        // Counted before the refresh so the last wait can check that the refresh's request queue
        // was stopped and left no extra dispatcher threads running.
        long threads = volleyThreads();
        // A spend of 100 made outside the screen must show after the swipe as 5000 - 100 = 4900,
        // which proves the refresh fetched a new answer.
        post("b2c.php", "user_name", AGENT, "mobile_number", THIRD, "amount", "100");
        swipe(home.findViewById(R.id.refresh));
        await(() -> text(home, R.id.balanceId).equals("৳ 4900"));
        await(() -> volleyThreads() <= threads);
    }

    @Test
    public void logsOutByButtonMenuAndBack() throws Exception {
        // Logging out by button, by menu item and by back press with YES must each clear the agent
        // flag. The flag is set again before each new MainActivity.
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
        // Back press shows a confirmation. Idling the looper after clicking its positive button
        // lets the finish and the flag clear take effect before the asserts.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
        assertFalse(new SharePreferencesConfig(app).read_login_status());
    }

    @Test
    public void screensSendALoggedOutAgentToLogin() throws Exception {
        // With the flag false, every listed screen must finish at once, start Login and toast the
        // timeout. The extras are supplied so screens that read them can still be created.
        new SharePreferencesConfig(app).login_status(false);
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, TopUp.class, MobileBank.class, SendMoney.class,
                B2C.class, Statement.class, Profile.class, PasswordChange.class}) {
            Activity opened = Robolectric.buildActivity(screen, new Intent(app, screen)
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
        // The confirmation repeats the typed values before anything is sent. The balance changes
        // only after confirmAndAwait clicks YES and the answer arrives.
        assertEquals("Mobile Number: 01700000000\n\nAmount: 100", message(latestAlert()));
        assertEquals("TopUp to mobile: 01700000000 success. TopUp Amount: Tk 100", confirmAndAwait());
        assertEquals(new BigDecimal("4900"), backend.balance(AGENT));
    }

    @Test
    public void topUpChecksNumberLengthAndAmountRange() {
        // Each row holds mobile, amount, expected mobile error and expected amount error. Ten and
        // twelve digits both fail the 11 digit rule, and an empty amount has its own message. 7,
        // 1001 and the unparsable "." all get the same range message, and no case may reach the
        // confirmation.
        String[][] cases = {{"0170000000", "100", "Mobile number 11 digit only", null},
                {"017000000000", "100", "Mobile number 11 digit only", null},
                {"01700000000", "", null, "Amount Empty!! Please enter amount"},
                {"01700000000", "7", null, "Maximum amount of taka 1000/-"},
                {"01700000000", "1001", null, "Maximum amount of taka 1000/-"},
                {"01700000000", ".", null, "Maximum amount of taka 1000/-"}};
        for (String[] c : cases) {
            // A fresh screen per case keeps errors left by an earlier case out of the checks.
            TopUp topUp = open(TopUp.class, AGENT);
            type(topUp, R.id.topupMobile, c[0]);
            type(topUp, R.id.topupAmount, c[1]);
            topUp.findViewById(R.id.sendBtn).performClick();
            assertEquals(c[2], error(topUp, R.id.topupMobile));
            assertEquals(c[3], error(topUp, R.id.topupAmount));
            assertNull(latestAlert());
        }
    }

    /**
     * Opens the cash-in method list, checks that it offers four methods and clicks the given row.
     * It returns the MobileBank screen that the click starts.
     */
    private MobileBank mobileBank(int row) throws Exception {
        CashInMethod method = (CashInMethod) follow(home, R.id.cashIn);
        ListView list = method.findViewById(R.id.selectMethodId);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return (MobileBank) next(method);
    }

    @Test
    public void cashesInThroughAMobileBank() throws Exception {
        MobileBank bank = mobileBank(0);
        assertEquals("Bkash", text(bank, R.id.texMobileBank));
        ((RadioButton) bank.findViewById(R.id.personalType)).setChecked(true);
        type(bank, R.id.MobileBank, "01712345678");
        type(bank, R.id.BankAmount, "500");
        bank.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Bkash to account: 01712345678 success.Bkash Amount: Tk 500", confirmAndAwait());
        // 5000 - 500 = 4500 once the confirmed cash in is answered.
        assertEquals(new BigDecimal("4500"), backend.balance(AGENT));
    }

    @Test
    public void mobileBankChecksTypeNumberLengthAndAmount() throws Exception {
        // Validation order on row 1 is the type by toast, then the empty amount, then amounts
        // outside 50 to 30000 including ".", then the account length. For this method the account
        // must be 12 digits, so 11 digits are still refused and only the valid form reaches the
        // confirmation.
        MobileBank rocket = mobileBank(1);
        rocket.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Please Select Type", ShadowToast.getTextOfLatestToast());
        ((RadioButton) rocket.findViewById(R.id.agentType)).setChecked(true);
        rocket.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Amount Empty!! Please enter amount", error(rocket, R.id.BankAmount));
        type(rocket, R.id.BankAmount, "30001");
        rocket.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Minimum amount 50/- and Maximum amount 30000/- Please try again.", error(rocket, R.id.BankAmount));
        type(rocket, R.id.BankAmount, ".");
        rocket.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Minimum amount 50/- and Maximum amount 30000/- Please try again.", error(rocket, R.id.BankAmount));
        type(rocket, R.id.BankAmount, "50");
        type(rocket, R.id.MobileBank, "01712345678");
        rocket.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Rocket Account number 12 digit only", error(rocket, R.id.MobileBank));
        assertNull(latestAlert());
        type(rocket, R.id.MobileBank, "017123456789");
        rocket.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Select Method: Rocket\n\nType: Agent\n\nAccount Number: 017123456789\n\nAmount: 50", message(latestAlert()));
    }

    @Test
    public void sendsMoneyToAnotherAccount() throws Exception {
        SendMoney send = (SendMoney) follow(home, R.id.sendMoney);
        // Ten digits are typed, and the success text names the account with 880 in front. The
        // agent goes from 5000 to 4800 and THIRD from 1000 to 1200.
        type(send, R.id.sendMoneyMobile, "1933333333");
        type(send, R.id.sendMoneyAmount, "200");
        send.findViewById(R.id.sendBtn).performClick();
        assertEquals("Send Money to account number: 8801933333333 success. Send Money Amount: Tk 200", confirmAndAwait());
        assertEquals(new BigDecimal("4800"), backend.balance(AGENT));
        assertEquals(new BigDecimal("1200"), backend.balance(THIRD));
    }

    @Test
    public void sendMoneyChecksAmountAndHandlesAnswerCodes() throws Exception {
        SendMoney send = open(SendMoney.class, AGENT);
        send.findViewById(R.id.sendBtn).performClick();
        assertEquals("Amount Empty!! Please enter amount", error(send, R.id.sendMoneyAmount));
        type(send, R.id.sendMoneyAmount, "50001");
        send.findViewById(R.id.sendBtn).performClick();
        assertEquals("Maximum amount of taka 50000/-", error(send, R.id.sendMoneyAmount));
        type(send, R.id.sendMoneyAmount, ".");
        send.findViewById(R.id.sendBtn).performClick();
        assertEquals("Maximum amount of taka 50000/-", error(send, R.id.sendMoneyAmount));
        assertNull(latestAlert());

        // The backend refuses an unknown receiver, and also 6000, which exceeds the 5000 balance.
        // Both answers come after confirmation, and the balance stays 5000.
        type(send, R.id.sendMoneyMobile, "1000000000");
        type(send, R.id.sendMoneyAmount, "200");
        send.findViewById(R.id.sendBtn).performClick();
        assertEquals("Invalid Receiver!!", confirmAndAwait());
        type(send, R.id.sendMoneyMobile, "1933333333");
        type(send, R.id.sendMoneyAmount, "6000");
        send.findViewById(R.id.sendBtn).performClick();
        assertEquals("Insufficient balance!!", confirmAndAwait());
        assertEquals(new BigDecimal("5000"), backend.balance(AGENT));
    }

    @Test
    public void transfersC2B() throws Exception {
        B2C c2b = (B2C) follow(home, R.id.b2c);
        // An empty amount is refused by a field error. The transfer of 300 then moves the agent
        // from 5000 to 4700 and THIRD from 1000 to 1300.
        c2b.findViewById(R.id.b2bBtn).performClick();
        assertEquals("Amount Empty!! Please enter amount", error(c2b, R.id.b2bAmount));
        type(c2b, R.id.b2bMobile, "1933333333");
        type(c2b, R.id.b2bAmount, "300");
        c2b.findViewById(R.id.b2bBtn).performClick();
        assertEquals("C2B Transfer to: 8801933333333 successfully. Amount: Tk 300", confirmAndAwait());
        assertEquals(new BigDecimal("4700"), backend.balance(AGENT));
        assertEquals(new BigDecimal("1300"), backend.balance(THIRD));
    }

    @Test
    public void statementShowsTheFirstTwentyRows() throws Exception {
        // Twenty-two top ups of 1 to 22 give the statement more rows than it shows. Only 20 must
        // appear, newest first, so the amount column starts with 22 and then 21.
        for (int i = 1; i <= 22; i++) {
            post("topup.php", "user_name", AGENT, "mobile_number", "01700000000", "amount", String.valueOf(i));
        }
        Statement statement = (Statement) follow(home, R.id.statementId);
        await(() -> text(statement, R.id.amountId).length() > 0);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of "TopUp" occurrences; for "TopUp\n\nTopUp" that is 3 - 1 = 2.
        assertEquals(20, text(statement, R.id.paymentMethodId).split("TopUp", -1).length - 1);
        assertTrue(text(statement, R.id.amountId).startsWith("৳22\n\n৳21\n\n"));
        assertTrue(text(statement, R.id.accountid).startsWith("01700000000\n\n"));
    }

    @Test
    public void notificationsOpenFromButtonAndMenu() throws Exception {
        AppNotification notifications = (AppNotification) follow(home, R.id.notification);
        RecyclerView list = notifications.findViewById(R.id.notificationList);
        // The backend serves two notifications, and the wait ends once both rows are in the
        // adapter.
        await(() -> list.getAdapter().getItemCount() == 2);
        // Measure and layout give the list a size so it creates view holders. Without them,
        // findViewHolderForAdapterPosition finds none to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Welcome\nCash in through Bkash, Rocket, Surecash and Nagad.\nDate: 2026-12-01",
                text(list.findViewHolderForAdapterPosition(0).itemView, R.id.cardViewText));
        assertTrue(followMenu(home, R.id.notificationId) instanceof AppNotification);
    }

    @Test
    public void profileShowsTheAgentsAccount() throws Exception {
        Profile profile = (Profile) followMenu(home, R.id.prof);
        // The profile's fields fill in from an asynchronous answer, so the test waits for the name
        // field before checking all three.
        await(() -> text(profile, R.id.sname).length() > 0);
        assertEquals("Rahim Uddin", text(profile, R.id.sname));
        assertEquals(AGENT, text(profile, R.id.smobileId));
        assertEquals("rahim@example.com", text(profile, R.id.semail));
    }

    @Test
    public void changesPasswordAndChecksIt() throws Exception {
        PasswordChange change = (PasswordChange) follow(home, R.id.changePass);
        // A wrong current password and a mismatched confirmation each toast their own message.
        // Only the third case changes the password, after which the agent flag is cleared, Login
        // is started and the backend accepts the new password at login.
        String[][] cases = {{"wrong", "new12345", "new12345", "Current password not match. Please check your password!!"},
                {"agent123", "new12345", "other", "Your confirm password not match. Please try again"},
                {"agent123", "new12345", "new12345", "Password change successfully"}};
        for (String[] c : cases) {
            type(change, R.id.scuPassword, c[0]);
            type(change, R.id.snewPassword, c[1]);
            type(change, R.id.sconfirmPassword, c[2]);
            // Counted before each click so awaitToast returns this click's toast, not an earlier
            // one.
            int toasts = ShadowToast.shownToastCount();
            change.findViewById(R.id.schangePassBtn).performClick();
            assertEquals(c[3], awaitToast(toasts));
        }
        assertFalse(new SharePreferencesConfig(app).read_login_status());
        assertEquals(Login.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(post("login.php", "user_name", AGENT, "password", "new12345").contains("200"));
    }

    @Test
    public void internetPackagesShowTheErrorPageWhenTheirsFails() throws Exception {
        InternetPackage page = (InternetPackage) followMenu(home, R.id.internetPackage);
        WebView web = page.findViewById(R.id.internetPackageId);
        // The load error is fired by hand for the page's last URL, and the page must then load the
        // bundled error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void moneyScreensReportRefusedAnswers() throws Exception {
        // Spending 4600 first leaves the agent 400. The top up of 500 and the transfer of 450 are
        // then refused for balance, the transfer to an unknown mobile is refused by name, and the
        // balance is still 400 at the end.
        post("b2c.php", "user_name", AGENT, "mobile_number", THIRD, "amount", "4600");
        TopUp topUp = open(TopUp.class, AGENT);
        type(topUp, R.id.topupMobile, "01700000000");
        type(topUp, R.id.topupAmount, "500");
        topUp.findViewById(R.id.sendBtn).performClick();
        assertEquals("Insufficient balance!!", confirmAndAwait());

        // Built directly with an extra naming the method, which skips the method list.
        MobileBank nagad = Robolectric.buildActivity(MobileBank.class, new Intent(app, MobileBank.class)
                .putExtra("userPhone", AGENT).putExtra("mobileBank", "Nagad")).setup().get();
        ((RadioButton) nagad.findViewById(R.id.personalType)).setChecked(true);
        type(nagad, R.id.MobileBank, "01712345678");
        type(nagad, R.id.BankAmount, "450");
        nagad.findViewById(R.id.sendBtnAmount).performClick();
        assertEquals("Insufficient balance!!", confirmAndAwait());

        B2C c2b = open(B2C.class, AGENT);
        type(c2b, R.id.b2bMobile, "1000000000");
        type(c2b, R.id.b2bAmount, "100");
        c2b.findViewById(R.id.b2bBtn).performClick();
        assertEquals("Invalid username!!", confirmAndAwait());
        assertEquals(new BigDecimal("400"), backend.balance(AGENT));
    }
}
