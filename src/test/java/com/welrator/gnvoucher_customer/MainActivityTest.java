/*
 * Drives MainActivity and MyFirebaseMessagingService against the StandIns services. The tests
 * cover the first-start order (consent, then certification), the session state loaded for a
 * certified customer, and the routing of every menu entry to its screen. They also cover the
 * notification extra, how a push token is carried into the SMS request, and which pushes are
 * broadcast or also posted as a notification. The StandIns services are started before each test
 * and stopped after it. RegionRegistry is cleared so every test loads regions again.
 */
package com.welrator.gnvoucher_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import app.adapter.MenuItem;
import app.session.GroupRegistry;
import app.session.SessionInfo;
import app.session.TnoRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.welrator.gnvoucher_customer.activity.AreaPopupActivity;
import com.welrator.gnvoucher_customer.activity.CallHistoryActivity;
import com.welrator.gnvoucher_customer.activity.CallListActivity;
import com.welrator.gnvoucher_customer.activity.CallRequestActivity;
import com.welrator.gnvoucher_customer.activity.CertificationActivity;
import com.welrator.gnvoucher_customer.activity.LoginActivity;
import com.welrator.gnvoucher_customer.activity.NoticeActivity;
import com.welrator.gnvoucher_customer.activity.NoticePopupActivity;
import com.welrator.gnvoucher_customer.activity.NotifyListActivity;
import com.welrator.gnvoucher_customer.activity.QuickCallActivity;
import com.welrator.gnvoucher_customer.activity.StipulationActivity;
import com.welrator.gnvoucher_customer.activity.StipulationViewActivity;
import com.welrator.gnvoucher_customer.activity.VoucherSupportActivity;
import com.welrator.gnvoucher_customer.fcm.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.region.RegionRegistry;
import app.shared.core.util.UidCodec;

import stubs.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context shares its SharedPreferences with the activities under test, so
     * writing to it changes how MainActivity starts.
     */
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

        // Storing the "stipulation" flag in the "call" preferences marks consent as given. The
        // next start must skip consent and go straight to certification.
        context.getSharedPreferences("call", Context.MODE_PRIVATE).edit().putBoolean("stipulation", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CertificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCertifiedStartLoadsTheCustomerShowsTheMenuAndOpensEachScreen() throws Exception {
        // After certify, MainActivity loads the customer in the background, so the test waits
        // until some activity has been started before it checks the session.
        StandIns.certify(context, "01012345678");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(NoticePopupActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("48", SessionInfo.getInstance().getSidoCode());
        assertEquals("48120", SessionInfo.getInstance().getAreaCode());
        assertEquals("창원시", SessionInfo.getInstance().areaName);
        assertEquals("Y", SessionInfo.getInstance().verifiedYn);
        // The counts (2 items, 18 group entries) are what the gateway answers for this customer;
        // they check that both lists were loaded in full.
        assertEquals(2, TnoRegistry.getInstance().copyItems().size());
        assertEquals(18, GroupRegistry.getInstance().copyEntries().size());
        // The gateway records the User-Agent of the last request; it must begin with the app's
        // fixed prefix followed by "V".
        assertTrue(GatewayStub.userAgent(), GatewayStub.userAgent().startsWith("경남특별교통수단 고객용 V"));

        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("특별교통수단 콜", CallRequestActivity.class);
        screens.put("바우처 콜", CallRequestActivity.class);
        screens.put("간편접수", QuickCallActivity.class);
        screens.put("현재 콜", CallListActivity.class);
        screens.put("콜 이력", CallHistoryActivity.class);
        screens.put("바우처 택시 지원금 조회", VoucherSupportActivity.class);
        screens.put("안심귀가 설정", NotifyListActivity.class);
        screens.put("공지사항", NoticeActivity.class);
        screens.put("서비스 제공 약관", StipulationViewActivity.class);
        screens.put("지역 선택", AreaPopupActivity.class);
        screens.put("로그인", LoginActivity.class);
        // Every menu entry must have a mapped screen, and the map's 11 labels must match the
        // adapter's count exactly.
        assertEquals(screens.size(), main.menuList.getAdapter().getCount());
        for (int i = 0; i < screens.size(); i++) {
            String label = ((MenuItem) main.menuList.getAdapter().getItem(i)).name;
            // A null view is passed; the item click uses only the position and id.
            main.menuList.performItemClick(null, i, i);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(label, screens.get(label).getName(), started.getComponent().getClassName());
            // The default of true means every other entry must set "special" to false explicitly.
            // The first entry passes whether it sets true or leaves the extra out.
            assertEquals(label, label.equals("특별교통수단 콜"), started.getBooleanExtra("special", true));
        }
    }

    @Test
    public void theNotificationExtraOpensTheCallList() {
        StandIns.certify(context, "01012345678");
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("Intent_Name_RunActivity", "Intent_Value_RunCallListActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        java.util.ArrayList<String> started = new java.util.ArrayList<>();
        // MainActivity can start several screens on launch, so the queue is drained and the call
        // list only has to be among them.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(CallListActivity.class.getName()));
    }

    @Test
    public void aNewPushTokenIsKeptAndTheNextSmsRequestSendsIt() throws Exception {
        context.getSharedPreferences("call", Context.MODE_PRIVATE).edit().putBoolean("stipulation", true).commit();
        // The token is delivered before MainActivity starts, so it must be stored and picked up
        // later by the certification screen.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1");
        // Cleared again so that MainActivity starts with no region registry loaded.
        RegionRegistry.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent certification = shadowOf(main).getNextStartedActivity();
        CertificationActivity screen = Robolectric.buildActivity(CertificationActivity.class, certification).setup().get();
        ((EditText) screen.findViewById(R.id.etC_PhoneNumber)).setText("01012345678");
        screen.findViewById(R.id.btnC_ReqSms).performClick();
        // The gateway records tokens per encoded uid, so the test looks up the token under the
        // same UidCodec encoding of the phone number.
        final String uid = UidCodec.encode("01012345678");
        StandIns.waitFor(() -> GatewayStub.devToken(uid) != null);
        assertEquals("push-token-1", GatewayStub.devToken(uid));
    }

    @Test
    public void aPushIsBroadcastAndKind9010AlsoPostsNotification1() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with no data must be ignored and produce no broadcast.
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").build());
        assertTrue(shadowOf((android.app.Application) context).getBroadcastIntents().isEmpty());

        // Kind 9001 is broadcast but posts no notification.
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("kind", "9001").addData("title", "t").addData("msg", "m").build());
        assertEquals(1, shadowOf((android.app.Application) context).getBroadcastIntents().size());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("kind", "9010").addData("title", "배차 안내").addData("msg", "차량이 배차되었습니다.").build());
        List<Intent> broadcasts = shadowOf((android.app.Application) context).getBroadcastIntents();
        // The 9010 message is the second broadcast, index 1, and keeps its kind extra.
        assertEquals("9010", broadcasts.get(1).getStringExtra("kind"));
        // Kind 9010 also posts a notification with id 1, using the title and msg data as its title
        // and text. No notification with id 2 may exist.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("배차 안내", shadowOf(notification).getContentTitle());
        assertEquals("차량이 배차되었습니다.", shadowOf(notification).getContentText());
        assertNull(shadowOf(manager).getNotification(2));
    }
}
