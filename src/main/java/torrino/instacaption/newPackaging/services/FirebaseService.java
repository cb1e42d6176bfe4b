/*
 * Turns incoming push data messages into one system notification whose tap target depends on the
 * message's type field, and sends each new messaging token to the backend. onMessageReceived reads
 * message, title, type and pname from the data map, plus the isShare flag from the instacaption
 * preferences. It then hands them to showNotification, which picks a PendingIntent by type and
 * posts it. onNewToken passes the token to registerToken, which posts it as a form field in a
 * blocking OkHttp call.
 */
package torrino.instacaption.newPackaging.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;

import network.remote.instagram.api.client.RetrofitClient;

import java.io.IOException;

public class FirebaseService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any of these keys may be absent and come back null; only type is replaced with a default
        // below.
        String message = remoteMessage.getData().get("message");
        String title = remoteMessage.getData().get("title");
        String type = remoteMessage.getData().get("type");
        // The empty default keeps the equals calls in showNotification from throwing, and sends
        // such messages to the final branch, which opens MainActivity.
        if (type == null) type = "";
        String pname = remoteMessage.getData().get("pname");
        SharedPreferences prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        // isShare is set to true by DeepLinkShopping after a verified purchase; here it only
        // suppresses type 4 messages.
        boolean share = prefs.getBoolean("isShare",false);
        showNotification(message, title, type, pname, share);
    }


    /**
     * Every branch wraps its intent with request code 0 and FLAG_ONE_SHOT, so the resulting
     * PendingIntent can be sent only once.
     */
    private void showNotification(String message, String title, String type, String pname, boolean share) {
        PendingIntent contentIntent;
        // Type 1 opens the details page of a fixed app id in the store package set on the intent;
        // type 5 below does the same for the id carried in pname.
        if(type.equals("1")) {
            try {
                Intent bazaarIntent = new Intent(Intent.ACTION_VIEW);
                bazaarIntent.setPackage("com.farsitel.bazaar");
                bazaarIntent.setData(Uri.parse("bazaar://details?id=com.example.captionapp"));
                contentIntent = PendingIntent.getActivity(this, 0, bazaarIntent, PendingIntent.FLAG_ONE_SHOT);
            } catch (Exception e) {
                Toast.makeText(this,getResources().getString(R.string.gcm_install_cafebazaar),Toast.LENGTH_LONG).show();
                contentIntent = null;
            }
        } else if(type.equals("2")) {
            try {
                // Type 2 opens a Telegram channel link through whichever app handles the tg
                // scheme.
                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=sample_channel"));
                contentIntent = PendingIntent.getActivity(this, 0, telegramIntent, PendingIntent.FLAG_ONE_SHOT);
            } catch (Exception e) {
                Toast.makeText(this,getResources().getString(R.string.gcm_telegram_not_installed),Toast.LENGTH_LONG).show();
                contentIntent = null;
            }
        } else if(type.equals("3")) {
            try {
                // Type 3 opens an Instagram profile and is restricted to the Instagram package.
                Uri uri = Uri.parse("http://instagram.com/_u/sample_channel");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                instagramIntent.setPackage("com.instagram.android");
                contentIntent = PendingIntent.getActivity(this, 0, instagramIntent, PendingIntent.FLAG_ONE_SHOT);
            } catch (Exception e) {
                Toast.makeText(this,getResources().getString(R.string.gcm_instagram_not_installed),Toast.LENGTH_LONG).show();
                contentIntent = null;
            }
        } else if(type.equals("4")) {
            // Type 4 opens whatever intent ShopIntentFactory builds for the shop.
            ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
            contentIntent = PendingIntent.getActivity(this, 0, shopIntentFactory.createShopIntent(this), PendingIntent.FLAG_ONE_SHOT);
        } else if(type.equals("5")) {
            try {
                Intent shopperIntent = new Intent(android.content.Intent.ACTION_VIEW);
                shopperIntent.setPackage("com.farsitel.bazaar");
                // A missing pname is concatenated by Java as the text null.
                shopperIntent.setData(Uri.parse("bazaar://details?id=" + pname));
                contentIntent = PendingIntent.getActivity(this, 0, shopperIntent, PendingIntent.FLAG_ONE_SHOT);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.gcm_install_cafebazaar), Toast.LENGTH_LONG).show();
                contentIntent = null;
            }
        }else{
            // Any other type opens MainActivity; CLEAR_TOP finishes the activities above an
            // existing MainActivity in the task and reuses it.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        // Posts unless the message is type 4 and isShare is already true; for example, type 4 with
        // isShare true shows nothing, while type 4 with isShare false, or any other type, is
        // shown.
        if(!type.equals("4") || !share) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.tricker);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            builder.setStyle(bigText);
            builder.setContentTitle(title);
            builder.setContentText(message);
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            // Sound, vibration and lights use the system defaults, and auto-cancel removes the
            // notification once it is tapped.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 119 makes each new message replace the previous one instead of
            // stacking.
            notificationManager.notify(119, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance creates the process-wide LocalBroadcastManager on first use; the returned
        // instance is not kept.
        LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Every fresh or rotated token is sent, so the backend always receives the current one.
        registerToken(token);
        Log.w("onNewToken","onNewToken : token received");
    }

    /**
     * Posts the token as the form field gcm_token to the register endpoint, after passing the URL
     * through RetrofitClient.rewrite. execute blocks the calling thread until the reply arrives,
     * and the body is closed at once because its content is not used. An IOException is only
     * printed and the token is not re-sent.
     */
    public void registerToken(String token) {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("gcm_token", token)
                .build();
        Request request = new Request.Builder()
                .url(RetrofitClient.rewrite("http://backend.example/instacaption/international/gcm2/register.php"))
                .post(formBody)
                .build();
        try {
            client.newCall(request).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
