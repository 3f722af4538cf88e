/*
 * Holds one received notification and formats it as three lines: "Hi", "Paid", "D" become
 * "Hi\nPaid\nDate: D".
 */
package bridavia.com;

public class MyItem {

    private String notification_title;
    private String msg;
    private String rcdate;

    public MyItem(String notification_title, String msg, String rcdate) {
        this.notification_title = notification_title;
        this.msg = msg;
        this.rcdate = rcdate;
    }

    public String getNotification_title() {
        return notification_title+"\n"+msg+"\nDate: " + rcdate;
    }
}
