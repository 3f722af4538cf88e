/*
 * The instance initializer sets pageName from SEND_URL as each object is built. The two overrides
 * read and clear login_status in SharePreferencesConfig.
 */
package bridavia.com;

// The agent's password change: SuperApassword's screen against the agent's page and session.
public class PasswordChange extends SuperApassword {

    {
        pageName = StringUrl.SEND_URL + "password.php";
    }

    @Override
    boolean readSession() {
        return new SharePreferencesConfig(getApplicationContext()).read_login_status();
    }

    @Override
    void endSession() {
        new SharePreferencesConfig(getApplicationContext()).login_status(false);
    }
}
