/*
 * Handles Firebase Cloud Messaging data messages. Each payload may carry a coin gift and localized
 * reminder text. Gift coins are saved whether or not the app is visible. A notification is only
 * queued as PushWorker work when the app is not in the foreground. Priority 2 messages always
 * notify. Other messages notify at most once per 24 hours, tracked through the saved push time.
 */
package com.garbevan.scanword;

import android.app.ActivityManager;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();

        Map<String,String> mapData = remoteMessage.getData();
        // Both integers are parsed before anything else. A missing or non-numeric pushPriority or
        // coinsCount counts as 0.
        int pushPriority = 0;
        int coinsCount = 0;
        try {
            pushPriority = Integer.valueOf(mapData.get("pushPriority"));
        } catch (NumberFormatException e) {
        }

        try {
            coinsCount = Integer.valueOf(mapData.get("coinsCount"));
        } catch (NumberFormatException e) {
        }

        // The gift is stored before the foreground check, so coins arrive even when no
        // notification is shown.
        if(coinsCount > 0) {
            Constant.SetGiftSize(context,coinsCount);
        }

        if(isAppOnForeground(context)) {
            return;
        }

        // Starts from the default pushInfo text, then switches to the key for the user's language.
        String pushInfo = remoteMessage.getData().get("pushInfo");

        if(Constant.GetLanguage(getApplicationContext()) == Constant.Languages.English)
            pushInfo = remoteMessage.getData().get("pushInfoEn");

        if(Constant.GetLanguage(getApplicationContext()) == Constant.Languages.French)
            pushInfo = remoteMessage.getData().get("pushInfoFr");

        if(Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Spain)
            pushInfo = remoteMessage.getData().get("pushInfoEs");

        if(Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Deutch)
            pushInfo = remoteMessage.getData().get("pushInfoDe");

        if(Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Italian)
            pushInfo = remoteMessage.getData().get("pushInfoIt");

        // If the language-specific key is missing, the default text is used. It may still be null
        // if pushInfo is absent too.
        if(pushInfo == null)
            pushInfo = remoteMessage.getData().get("pushInfo");

        // Priority 2 skips the once-a-day limit and does not update the saved push time, so it
        // does not delay the next normal push.
        if(pushPriority == 2) {
            SendWorkerNotification(pushInfo);
            return;
        }

        long lastPush = Constant.GetPushTime(context);
        // 86,400,000 ms is one day. This fits in an int, so the multiplication does not overflow.
        long day = 1000 * 60 * 60 * 24 * 1;

        // The push time is updated only when a notification is actually queued. Skipped messages
        // leave the 24-hour window where it was.
        if(System.currentTimeMillis() - lastPush > day) {
            SendWorkerNotification(pushInfo);
            Constant.SetPushTime(context, System.currentTimeMillis());
        }
    }

    /**
     * Reports foreground only when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Called when the system determines that the tokens need to be refreshed.
     *
     * @param s The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(String s) {
    }

    /**
     * The work is untagged and has no delay, so it runs right away. The "dailyPush" cancel in
     * InitActivity does not affect it.
     */
    private void SendWorkerNotification(String msg) {
        Data data = new Data.Builder().putString("message", msg).build();
        OneTimeWorkRequest otwr = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(otwr);
    }

}
