/*
 * Shows one notification carrying the "message" string from the work request's input data. The
 * constructor reads the message, and doWork posts a notification only if that message is
 * non-empty. createBasicNotification picks the large icon and title by the language from
 * Constant.GetLanguage, then builds a notification that opens InitActivity in a fresh task when
 * tapped. Every post uses the same id, so a newer message replaces the one already shown.
 */
package com.garbevan.scanword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushWorker extends Worker {

    /**
     * Reusing one id makes notify replace the earlier notification instead of adding a second one.
     */
    private static final int myNotificationId = 1;

    public PushWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        // Read once, at construction; this is null when the input data has no "message" key.
        message = params.getInputData().getString("message");
    }

    String message;

    @Override
    public Result doWork() {
          // A null or empty message posts nothing, yet the work still reports success, so it is
          // not retried.
          if(message != null && message.length() > 0)
               displayNotification(message);
         return Result.success();
    }


    private Notification createBasicNotification(String message) {
        Context context = getApplicationContext();
        Intent intent = new Intent(getApplicationContext(), InitActivity.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK drops
        // the app's existing task so the tap starts over at InitActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String channelId = context.getString(R.string.default_notification_channel_id);
        int flag = 0;
        // FLAG_IMMUTABLE exists only from API 23, and newer Android versions refuse a
        // PendingIntent without a mutability flag, so the flag is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // With request code 0 and FLAG_UPDATE_CURRENT, each notification reuses the same
        // PendingIntent and updates it in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flag);

        // Set Notification Sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int logoId = R.drawable.logo;
        String header = "Сканворды: Большой сборник";
        // Each check below runs on its own; a language that matches none of them keeps the default
        // logo and title set above.
        Constant.Languages languages  = Constant.GetLanguage(getApplicationContext());
        if(languages == Constant.Languages.English){
            logoId =  R.drawable.logo_en;
            header = "Crossword: Arrowword puzzles";
        }
        if(languages == Constant.Languages.Deutch){
            logoId =  R.drawable.logo_de;
            header = "Kreuzwörter: Schwedenrätsel";
        }
        if(languages == Constant.Languages.French){
            logoId =  R.drawable.logo_fr;
            header = "Mots Fléchés - mots croisés";
        }
        if(languages == Constant.Languages.Spain){
            logoId =  R.drawable.logo_es;
            header = "Autodeterminación: crucigramas";
        }
        if(languages == Constant.Languages.Italian){
            logoId =  R.drawable.logo_it;
            header = "Tutti Cruciverba autodefiniti";
        }




        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        logoId))
                .setContentTitle(header)
                .setContentText(message).setSound(soundUri)
                .setAutoCancel(true).setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.push_icon);
        // On newer Android versions this colour tints the small icon and accent, not the large
        // icon.
        builder.setColor(context.getResources().getColor(R.color.white));
        Notification notification = builder.build();

        return notification;
    }

    private void displayNotification(String message) {
        Notification notification = createBasicNotification(message);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(myNotificationId, notification);
    }
}
