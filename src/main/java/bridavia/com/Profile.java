/*
 * pageName is set from SEND_URL as each object is built. The session overrides read and clear the
 * same login_status flag as PasswordChange.
 */
package bridavia.com;

// The agent's profile: SProfile's screen against the agent's page and session.
public class Profile extends SProfile {

    {
        pageName = StringUrl.SEND_URL + "profile.php";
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
