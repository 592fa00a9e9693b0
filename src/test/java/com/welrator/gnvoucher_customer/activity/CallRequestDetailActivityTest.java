/*
 * Drives CallRequestDetailActivity under Robolectric, with StandIns.start called before each test
 * and StandIns.stop after it. Each test builds a QuickCallItem with trip and hands it to the
 * activity through an Intent in open. It then clicks the screen's buttons and checks the results:
 * the call the gateway received (read with StandIns.gatewayCall), what CallDao stored, the latest
 * toast, or the activity started next. Tests that send a call first certify a phone number with
 * StandIns.certify; the memo test sends nothing and skips it.
 */
package com.welrator.gnvoucher_customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.adapter.QuickCallItem;
import app.db.CallDao;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallRequestDetailActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /**
     * Only the call type varies between tests. The fifth argument is the start name and the
     * thirteenth the end name, and the first test finds them again as stNm and edNm in the call
     * the gateway received.
     */
    public static QuickCallItem trip(String callType) {
        return new QuickCallItem(callType, "48", "48120", "창원시", "경상남도청", "경상남도", "창원시 의창구", "중앙대로", "300", "",
                "128.69198823", "35.23780687", "창원중앙역", "경상남도", "창원시 의창구", "", "", "", "128.7062", "35.2466");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * their listeners set before a test looks them up by id.
     */
    CallRequestDetailActivity open(QuickCallItem item) {
        Intent intent = new Intent(context, CallRequestDetailActivity.class);
        item.writeToIntent(intent);
        return Robolectric.buildActivity(CallRequestDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aCallReachesTheGatewayWithItsFieldsAndOpensTheCallList() throws Exception {
        StandIns.certify(context, "01012345678");
        CallRequestDetailActivity detail = open(trip("0"));
        detail.findViewById(R.id.btnCRD_AddQuickCall).performClick();
        assertEquals("간편접수 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        // A second click on the same trip gives a different toast, and the count below shows that
        // only one quick call was stored.
        detail.findViewById(R.id.btnCRD_AddQuickCall).performClick();
        assertEquals("이미 간편접수에 추가되어 있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CallDao.getInstance().getQuickCalls().size());

        // Option1 is chosen before the request so that the memo1 value asserted below is the one
        // that option supplies.
        detail.findViewById(R.id.btnCRD_Option1).performClick();
        detail.findViewById(R.id.btnCRD_CallRequest).performClick();
        final ShadowActivity shadow = shadowOf(detail);
        // The next activity may be started after the click returns, so the test polls until one
        // appears. peekNextStartedActivity leaves the intent in place for getNextStartedActivity
        // to read.
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(CallListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The gateway numbers a call as 1001 plus the number of calls it already holds, so with
        // none held before, this test's call is 1001 + 0.
        JSONObject call = StandIns.gatewayCall("1001");
        assertNotNull(call);
        assertEquals("경상남도청", call.getString("stNm"));
        assertEquals("창원중앙역", call.getString("edNm"));
        assertEquals("휠체어", call.getString("memo1"));
        // The start place is also kept locally: the first entry of CallDao's starts carries the
        // same name as stNm.
        assertEquals("경상남도청", CallDao.getInstance().getStarts().get(0).name);
    }

    @Test
    public void aReservationFrom21hSendsTomorrowsTime() throws Exception {
        StandIns.certify(context, "01012345678");
        CallRequestDetailActivity detail = open(trip("0"));
        // Setting currentHourOfDay and then calling updateCallTypeView fixes the hour the screen
        // judges by, rather than the device clock. At 20 the click on cbCRD_CallKind2 leaves
        // callType at "0".
        detail.currentHourOfDay = 20;
        detail.updateCallTypeView();
        detail.findViewById(R.id.cbCRD_CallKind2).performClick();
        assertEquals("0", detail.callInfo.callType);
        // At 21 the same click switches callType to "1", which the gateway treats as a
        // reservation.
        detail.currentHourOfDay = 21;
        detail.updateCallTypeView();
        detail.findViewById(R.id.cbCRD_CallKind2).performClick();
        assertEquals("1", detail.callInfo.callType);
        ((android.widget.TimePicker) detail.findViewById(R.id.tpCRD_Reservation)).setHour(9);
        ((android.widget.TimePicker) detail.findViewById(R.id.tpCRD_Reservation)).setMinute(30);
        detail.findViewById(R.id.btnCRD_CallRequest).performClick();
        final ShadowActivity shadow = shadowOf(detail);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        // Tomorrow is taken from the test's own clock. The expected acar_dt is its yyyyMMdd
        // followed by the picker's 9:30 as 093000, because the gateway stores rsvTime as acar_dt
        // when rsvYn is "Y".
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        JSONObject call = StandIns.gatewayCall("1001");
        assertEquals("Y", call.getString("rsvYn"));
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + "093000", call.getString("acar_dt"));
    }

    @Test
    public void aSavedMemoIsKeptAndShownOnTheNextOpening() {
        // commit writes at once, so a memo left by an earlier test is gone before the activity
        // reads the preferences; otherwise the second check could pass without the save.
        context.getSharedPreferences("call", Context.MODE_PRIVATE).edit().remove("memo").commit();
        CallRequestDetailActivity detail = open(trip("0"));
        ((android.widget.EditText) detail.findViewById(R.id.etCRD_Memo)).setText("문 앞에서 기다려 주세요");
        // MemoSave must store the field's text under "memo" in the "call" preferences, which the
        // next line reads directly.
        detail.findViewById(R.id.btnCRD_MemoSave).performClick();
        assertEquals("문 앞에서 기다려 주세요", context.getSharedPreferences("call", Context.MODE_PRIVATE).getString("memo", ""));
        // A second, fresh activity for the same trip must show the stored memo in etCRD_Memo.
        assertEquals("문 앞에서 기다려 주세요",
                ((android.widget.EditText) open(trip("0")).findViewById(R.id.etCRD_Memo)).getText().toString());
    }

    @Test
    public void aRefusedVoucherCallShowsTheGatewaysPopup() throws Exception {
        // This test uses another number and a voucher trip, type "2". The gateway checks a voucher
        // call against the customer's verified flag and remaining counts, and when it refuses, it
        // adds a popupmsg to its answer.
        StandIns.certify(context, "01023456789");
        CallRequestDetailActivity detail = open(trip("2"));
        detail.findViewById(R.id.btnCRD_CallRequest).performClick();
        final ShadowActivity shadow = shadowOf(detail);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        // The refusal opens Alert2Activity instead of the call list; the test asks only that its
        // label extra is present.
        Intent popup = shadow.getNextStartedActivity();
        assertEquals(Alert2Activity.class.getName(), popup.getComponent().getClassName());
        assertNotNull(popup.getStringExtra("label"));
    }
}
