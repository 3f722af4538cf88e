package bridavia.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends BackendCase {

    private MyFirebaseMessagingService service;

    @Before
    public void startFirebase() {
        // the host's part: on a phone the manifest's FirebaseInitProvider does this
        FirebaseApp.initializeApp(app);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void pushBecomesANotificationThatOpensTheList() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Offer");
        bundle.putString("body", "Cash in fee halved today");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Offer", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Cash in fee halved today", shadowOf(posted.get(0)).getContentText().toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(AppNotification.class.getName(), opens.getComponent().getClassName());
        AppNotification list = Robolectric.buildActivity(AppNotification.class, opens).setup().get();
        assertEquals("Notification", list.getSupportActionBar().getTitle());
    }

    @Test
    public void notificationOnlyPushShowsItsOwnTitleAndBody() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Maintenance");
        bundle.putString("gcm.n.body", "Service resumes at noon");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Maintenance", String.valueOf(shadowOf(posted).getContentTitle()));
        assertEquals("Service resumes at noon", String.valueOf(shadowOf(posted).getContentText()));
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        service.onNewToken("device-token-1");
        await(() -> backend.tokens().contains("device-token-1"));
    }
}
