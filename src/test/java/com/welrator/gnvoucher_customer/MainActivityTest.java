package com.welrator.gnvoucher_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.session.GroupRegistry;
import app.session.SessionInfo;
import app.session.TnoRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.welrator.gnvoucher_customer.activity.CallListActivity;
import com.welrator.gnvoucher_customer.activity.CertificationActivity;
import com.welrator.gnvoucher_customer.activity.NoticePopupActivity;
import com.welrator.gnvoucher_customer.activity.StipulationActivity;
import com.welrator.gnvoucher_customer.fcm.MyFirebaseMessagingService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.region.RegionRegistry;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        RegionRegistry.instance = null;
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void aFirstStartAsksForConsentThenForCertification() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StipulationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        context.getSharedPreferences("call", Context.MODE_PRIVATE).edit().putBoolean("stipulation", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CertificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCertifiedStartLoadsTheCustomerShowsTheMenuAndOpensEachScreen() throws Exception {
        StandIns.certify(context, "01012345678");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(NoticePopupActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("48", SessionInfo.getInstance().getNickname());
        assertEquals("48120", SessionInfo.getInstance().getDisplayName());
        assertEquals("창원시", SessionInfo.getInstance().loginToken);
        assertEquals("Y", SessionInfo.getInstance().verifiedYn);
        assertEquals(2, TnoRegistry.getInstance().copyItems().size());
        assertEquals(18, GroupRegistry.getInstance().copyEntries().size());

        assertEquals(MainActivity.MENU_NAMES.length, main.menuList.getAdapter().getCount());
        for (int i = 0; i < MainActivity.MENU_SCREENS.length; i++) {
            main.menuList.performItemClick(null, i, i);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(MainActivity.MENU_SCREENS[i].getName(), started.getComponent().getClassName());
            assertEquals(i == 0, started.getBooleanExtra("special", true));
        }
    }

    @Test
    public void theNotificationExtraOpensTheCallList() {
        StandIns.certify(context, "01012345678");
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("Intent_Name_RunActivity", "Intent_Value_RunCallListActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        java.util.ArrayList<String> started = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(CallListActivity.class.getName()));
    }

    @Test
    public void aPushIsBroadcastAndKind9010AlsoPostsNotification1() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").build());
        assertTrue(shadowOf((android.app.Application) context).getBroadcastIntents().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("kind", "9001").addData("title", "t").addData("msg", "m").build());
        assertEquals(1, shadowOf((android.app.Application) context).getBroadcastIntents().size());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("kind", "9010").addData("title", "배차 안내").addData("msg", "차량이 배차되었습니다.").build());
        List<Intent> broadcasts = shadowOf((android.app.Application) context).getBroadcastIntents();
        assertEquals("9010", broadcasts.get(1).getStringExtra("kind"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("배차 안내", shadowOf(notification).getContentTitle());
        assertEquals("차량이 배차되었습니다.", shadowOf(notification).getContentText());
        assertNull(shadowOf(manager).getNotification(2));
    }
}
