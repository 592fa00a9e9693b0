package com.welrator.gnvoucher_customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import app.adapter.QuickCallItem;
import app.db.CallDao;
import app.session.GroupRegistry;

import com.welrator.gnvoucher_customer.MainActivity;
import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallRequestActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** Starts the app as a certified customer and waits until it has loaded the customer's data. */
    void startAs(String phone) throws Exception {
        StandIns.certify(context, phone);
        GroupRegistry.getInstance().entries = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIns.waitFor(() -> GroupRegistry.getInstance().entries != null);
    }

    CallRequestActivity open(boolean special) {
        Intent intent = new Intent(context, CallRequestActivity.class).putExtra("special", special);
        return Robolectric.buildActivity(CallRequestActivity.class, intent).setup().get();
    }

    /** Opens the place search from the button and gives back the search screen. */
    SearchPoiActivity search(CallRequestActivity request, int button) {
        request.findViewById(button).performClick();
        Intent intent = shadowOf(request).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchPoiActivity.class, intent).setup().get();
    }

    /** Sets the place the search screen shows and hands its result back to the request screen. */
    void choose(CallRequestActivity request, SearchPoiActivity search) {
        search.findViewById(R.id.btnSP_SetPoi).performClick();
        ShadowActivity.IntentForResult started = shadowOf(request).getNextStartedActivityForResult();
        shadowOf(request).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    static Intent place(String name, String district, String lon, String lat) {
        return new Intent().putExtra("name", name).putExtra("upperAddrName", "경상남도").putExtra("middleAddrName", district)
                .putExtra("roadName", "").putExtra("buildingNo1", "").putExtra("buildingNo2", "")
                .putExtra("noorLon", lon).putExtra("noorLat", lat);
    }

    @Test
    public void aSearchedStartAndARecentArrivalDrawARouteAndOpenTheDetailScreen() throws Exception {
        startAs("01012345678");
        SQLiteDatabase db = CallDao.getInstance().helper.getWritableDatabase();
        db.execSQL("INSERT INTO CALL_ARRIVE VALUES('김해시청', '경상남도', '김해시', '김해대로', '2401', '', '128.88936015', '35.22856152', datetime('now','localtime'))");
        db.close();
        final CallRequestActivity request = open(true);

        final SearchPoiActivity start = search(request, R.id.btnCR_Call_Start);
        ((EditText) start.findViewById(R.id.etSP_Search)).setText("진주역");
        start.findViewById(R.id.btnSP_Search).performClick();
        final ListView results = start.findViewById(R.id.lvSP_Poi);
        StandIns.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        choose(request, start);
        assertEquals("진주역", request.startPlace.name);
        assertEquals("48170", request.areaCode);

        SearchPoiActivity arrive = search(request, R.id.btnCR_Call_Arrive);
        ((ListView) arrive.findViewById(R.id.lvSP_RecentPoi)).performItemClick(null, 0, 0);
        choose(request, arrive);
        StandIns.waitFor(() -> request.mapManager.routeDrawn);

        request.findViewById(R.id.btnCR_RunCallRequestDetailActivity).performClick();
        Intent detail = shadowOf(request).getNextStartedActivity();
        assertEquals(CallRequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        QuickCallItem trip = new QuickCallItem(detail);
        assertEquals("0", trip.callType);
        assertEquals("진주시", trip.areaName);
        assertEquals("진주역", trip.startName);
        assertEquals("김해시청", trip.arriveName);
        assertEquals("128.88936015", trip.arriveLongitude);
    }

    @Test
    public void theSamePlaceClearsTheArrivalAndAVoucherCallWithoutAgreementTakesTheOwnArea() throws Exception {
        startAs("01034567890");
        CallRequestActivity request = open(false);
        Intent jinju = place("진주역", "진주시", "128.109", "35.159");
        request.findViewById(R.id.btnCR_Call_Start).performClick();
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent, 1, jinju);
        assertEquals("48250", request.areaCode);
        assertEquals("김해시", request.areaName);

        request.findViewById(R.id.btnCR_Call_Arrive).performClick();
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent, 1, jinju);
        assertEquals("출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", request.arrivePlace.name);
        assertFalse(request.mapManager.routeDrawn);
    }

    @Test
    public void aQuickCallRefillsTheDetailScreenUnlessAnUnverifiedVoucherCustomerAndIsDeleted() throws Exception {
        startAs("01023456789");
        CallDao.getInstance().saveQuickCall(CallRequestDetailActivityTest.trip("0"));
        CallDao.getInstance().saveQuickCall(CallRequestDetailActivityTest.trip("2"));
        QuickCallActivity quick = Robolectric.buildActivity(QuickCallActivity.class).setup().get();
        int voucher = "2".equals(((QuickCallItem) quick.quickCallList.getAdapter().getItem(0)).callType) ? 0 : 1;
        quick.quickCallList.performItemClick(null, voucher, voucher);
        assertEquals(Alert2Activity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
        quick.quickCallList.performItemClick(null, 1 - voucher, 1 - voucher);
        Intent detail = shadowOf(quick).getNextStartedActivity();
        assertEquals(CallRequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("경상남도청", new QuickCallItem(detail).startName);

        QuickCallRemoveActivity remove = Robolectric.buildActivity(QuickCallRemoveActivity.class).setup().get();
        remove.quickCallList.getAdapter().getView(0, null, remove.quickCallList)
                .findViewById(R.id.btnCQR_List_Remove_Delete).performClick();
        assertEquals(1, CallDao.getInstance().getQuickCalls().size());
        remove.findViewById(R.id.btnQCR_RemoveAll).performClick();
        shadowOf(remove).receiveResult(shadowOf(remove).getNextStartedActivityForResult().intent, 8, null);
        assertTrue(CallDao.getInstance().getQuickCalls().isEmpty());
    }

    @Test
    public void recentPlacesAreDeletedOneByOneAndAll() throws Exception {
        startAs("01012345678");
        SQLiteDatabase db = CallDao.getInstance().helper.getWritableDatabase();
        db.execSQL("INSERT INTO CALL_START VALUES('진주역', '경상남도', '진주시', '진주역로', '130', '', '128.109', '35.159', '2026-12-01 10:00:00')");
        db.execSQL("INSERT INTO CALL_START VALUES('김해시청', '경상남도', '김해시', '김해대로', '2401', '', '128.88936015', '35.22856152', '2026-12-01 11:00:00')");
        db.execSQL("INSERT INTO CALL_START VALUES('밀양역', '경상남도', '밀양시', '', '', '', '128.7', '35.48', '2026-12-01 12:00:00')");
        db.close();
        Intent intent = new Intent(context, RecentPoiRemoveActivity.class).putExtra("start", true);
        RecentPoiRemoveActivity remove = Robolectric.buildActivity(RecentPoiRemoveActivity.class, intent).setup().get();
        ListView list = remove.findViewById(R.id.lvRPR_Poi);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnSP_List_Remove_Delete).performClick();
        assertEquals(2, CallDao.getInstance().getStarts().size());
        assertEquals("진주역", CallDao.getInstance().getStarts().get(1).name);

        remove.findViewById(R.id.btnRPR_RemoveAll).performClick();
        shadowOf(remove).receiveResult(shadowOf(remove).getNextStartedActivityForResult().intent, 9, null);
        assertTrue(CallDao.getInstance().getStarts().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }
}
