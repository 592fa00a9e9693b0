package com.welrator.gnvoucher_customer.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.region.RegionRegistry;

import com.welrator.gnvoucher_customer.MainActivity;
import com.welrator.gnvoucher_customer.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * <pre>
 * FCM 메시지 수신 이벤트에 따라, 추가 작업을 하는 소스
 * 수신된 메시지는 항상 브로드케스트 인텐트로 전달하고, 구별코드가 "9010"이면 알림을 표시한다.
 * </pre>
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /** Keeps the push token that requests send as devToken. */
    @Override
    public void onNewToken(String token)
    {
        getSharedPreferences("call", Context.MODE_PRIVATE).edit().putString("token", token).apply();
        synchronized (RegionRegistry.getInstance())
        {
            RegionRegistry.getInstance().deviceToken = token;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Returns without broadcasting or notifying when getData() has no entries.
        if (remoteMessage.getData().size() <= 0) return;

        // 1. 리시버에 푸시 인텐트 전달
        Intent intent = new Intent("com.welrator.gnvoucher_customer.PUSH_MESSAGE");
        // Limits delivery to receivers in this app's own package, so the push content is not sent
        // to other apps.
        intent.setPackage(getPackageName());
        intent.putExtra("msg",   remoteMessage.getData().get("msg"));
        intent.putExtra("title", remoteMessage.getData().get("title"));
        intent.putExtra("kind",  remoteMessage.getData().get("kind"));
        sendBroadcast(intent);

        // 2. FCM 메시지에 따라, 추가 작업 수행
        String fcmMessageType = remoteMessage.getData().get("kind");                              // 푸시류 구별코드
        String msgTitle       = remoteMessage.getData().get("title");                             // 푸시 메시지 제목
        String msgText        = remoteMessage.getData().get("msg");                               // 푸시 메시지 본문

        // Only kind "9010" produces a notification; every other kind is only broadcast.
        if (true == "9010".equals(fcmMessageType))
        {
            String strTitle = msgTitle;         // 푸시 메시지 제목
            String strMsg   = msgText;          // 푸시 메시지 본문

            // 1. 푸시를 받았을 시, 어떤 동작을 수행할 것인지 적용한다.
            //    a) MainActivity를 기동시킨다. (CallListActivity 실행 요청을 함께 전달한다.)
            Intent intentMove2Main = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service; CLEAR_TASK discards the
            // existing task so MainActivity starts fresh.
            intentMove2Main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentMove2Main.putExtra("Intent_Name_RunActivity", "Intent_Value_RunCallListActivity");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras on each push.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                                                    this,                           // context
                                                    0,      			            // requestcode
                                                    intentMove2Main,                // intent
                                                    PendingIntent.FLAG_UPDATE_CURRENT       // flag
            );

            //    b) Push Notification을 생성한다.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(strTitle);
            builder.setContentText(strMsg);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            // 2. 생성한 알림을 표시한다.
            Notification notification = builder.build();
            // Fixed id 1 means each new "9010" push replaces the previous notification instead
            // of adding another.
            NotificationManagerCompat.from(this).notify(/*tag*/ null, 1, notification);
        }
    }
}
