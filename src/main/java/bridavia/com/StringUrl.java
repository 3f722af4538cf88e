package bridavia.com;

public class StringUrl {

    static String SEND_URL="http://api.example/skyMoney/";

}
