/*
 * Shows each incoming push message as a system notification and reports new registration tokens to
 * the app's server. onMessageReceived prefers the data payload and falls back to the notification
 * payload. enviarNotificacion takes the title and body from whichever payload is present, makes
 * sure the notification channel exists, and posts a notification that opens AppNotification when
 * tapped. onNewToken subscribes the device to a shared topic and POSTs the token to the server.
 */
package bridavia.com;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Hashtable;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A message carrying neither data nor a notification block is dropped without showing
        // anything.
        if (!remoteMessage.getData().isEmpty()){
            enviarNotificacion(remoteMessage);
        } else if (remoteMessage.getNotification() != null){
            Log.d(TAG, "Body notification: "+remoteMessage.getNotification().getBody());
            enviarNotificacion(remoteMessage);
        }

    }

    private void enviarNotificacion(RemoteMessage remoteMessage){
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        // Data keys title and body take priority. The notification block is read only when the
        // data map is empty, and onMessageReceived lets that case through only when such a block
        // exists.
        if (data.isEmpty()) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        //--------------------------------------------------------//

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 (API 26). Creating one again with an existing id
        // does not duplicate it, so repeating this for every message still leaves a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "xcheko51x"; //the channel id of the channel
            String channelDescription = "xcheko51x channel para app";
            int importance = NotificationManager.IMPORTANCE_MAX;

            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, "Mi notificacion", importance);

            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // Values alternate wait and vibrate times in milliseconds: start at once, vibrate 1 s,
            // pause 0.5 s, vibrate 1 s.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);

            //creating channel that application use to instantiate any notifications
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Tapping opens AppNotification as the root of a fresh task, clearing whatever task the
        // app already had.
        Intent i = new Intent(this, AppNotification.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,i,0);

        NotificationCompat.Builder notificationBuilder;

        // This channel id must equal the one created above, or the notification will not appear on
        // Android 8.0 and later.
        notificationBuilder=new NotificationCompat.Builder(this, "xcheko51x")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setTicker("Hearty365")
                .setContentTitle(title)
                .setContentText(body)
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setContentIntent(pendingIntent)
                .setContentInfo("info");

        // Fixed id 1 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(1,notificationBuilder.build());

    }

    @Override
    public void onNewToken(@NonNull String s) {
        Log.d(TAG, "Refreshed Token"+s);
        // Every device that gets a fresh token joins the same topic, so messages sent to that
        // topic reach all of them.
        FirebaseMessaging.getInstance().subscribeToTopic("dispositivos");
        enviarTokenToServer(s);
    }
    /**
     * Posts the token as the Token form field to the token endpoint, using Volley's default retry
     * policy. The queue is made for this one request and is stopped in either callback.
     */
    private void enviarTokenToServer(final String token){
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, StringUrl.TOKEN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        Toast.makeText(getApplicationContext(),"Se registro exitosamente",Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(getApplicationContext(),"ERROR EN LA CONEXION",Toast.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values; the token comes from onNewToken's non-null
                // parameter.
                Map<String, String> params = new Hashtable<String,String>();
                params.put("Token",token);

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }


}
