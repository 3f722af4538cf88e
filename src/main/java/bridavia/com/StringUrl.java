/*
 * Holds the base server address each screen joins to a PHP page name.
 */
package bridavia.com;

public class StringUrl {

    static String SEND_URL="http://api.example/skyMoney/";

    // where MyFirebaseMessagingService registers a new push token
    static String TOKEN_URL="http://192.168.137.1/SkyMoney/registrarToken.php";

}
