/*
 * Robolectric tests of booking a call: choosing start and arrival through SearchPoiActivity, the
 * area that decides where a call is received, quick calls and removing recent places. startAs
 * certifies a phone and waits for the customer's groups to load, and must run before the other
 * helpers. search and choose link the request screen to a real search screen by passing started
 * intents and results by hand. place builds the result extras a search would return. Tests use
 * different phone numbers where they need a different customer record at the gateway.
 */
package com.welrator.gnvoucher_customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.QuickCallItem;
import app.db.CallDao;
import app.location.LocationHelper;
import app.map.overlay.CallRecord;
import app.session.GroupRegistry;
import app.session.SessionInfo;

import com.welrator.gnvoucher_customer.MainActivity;
import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.StandIns;

import java.util.Arrays;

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
    MainActivity startAs(String phone) throws Exception {
        StandIns.certify(context, phone);
        // Clears entries before MainActivity is built, so the wait below sees this start's load
        // and not a value left from earlier.
        GroupRegistry.getInstance().entries = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> GroupRegistry.getInstance().entries != null);
        return main;
    }

    /** Grants the location permission and gives the app's location manager a fresh GPS fix there. */
    static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Uses the LocationManager held by LocationHelper, so the simulated location reaches the
        // same manager the screens listen on.
        LocationManager manager = LocationHelper.getInstance().locationManager;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * special selects the kind of call booked: true for the special-transport flow and false for
     * voucher calls in these tests.
     */
    CallRequestActivity open(boolean special) {
        Intent intent = new Intent(context, CallRequestActivity.class).putExtra("special", special);
        return Robolectric.buildActivity(CallRequestActivity.class, intent).setup().get();
    }

    /** Opens the place search from the button and gives back the search screen. */
    SearchPoiActivity search(CallRequestActivity request, int button) {
        request.findViewById(button).performClick();
        // peek leaves the started intent queued, so choose can later take it with
        // getNextStartedActivityForResult and reply to it.
        Intent intent = shadowOf(request).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchPoiActivity.class, intent).setup().get();
    }

    /** Sets the place the search screen shows and hands its result back to the request screen. */
    void choose(CallRequestActivity request, SearchPoiActivity search) {
        // The set button closes the search screen, and its result code and intent are passed
        // unchanged to the request screen's result handler.
        search.findViewById(R.id.btnSP_SetPoi).performClick();
        ShadowActivity.IntentForResult started = shadowOf(request).getNextStartedActivityForResult();
        shadowOf(request).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Holds the extras a search result carries: name, the province fixed to 경상남도, the given
     * district, empty road and building parts, and noorLon and noorLat set from lon and lat.
     */
    static Intent place(String name, String district, String lon, String lat) {
        return new Intent().putExtra("name", name).putExtra("upperAddrName", "경상남도").putExtra("middleAddrName", district)
                .putExtra("roadName", "").putExtra("buildingNo1", "").putExtra("buildingNo2", "")
                .putExtra("noorLon", lon).putExtra("noorLat", lat);
    }

    @Test
    public void aSearchedStartAndARecentArrivalDrawARouteAndOpenTheDetailScreen() throws Exception {
        startAs("01012345678");
        SQLiteDatabase db = CallDao.getInstance().helper.getWritableDatabase();
        // Writes a recent arrival straight into CALL_ARRIVE in the table's column order, stamped
        // with the current local time, so it is row 0 of the arrival screen's recent list.
        db.execSQL("INSERT INTO CALL_ARRIVE VALUES('김해시청', '경상남도', '김해시', '김해대로', '2401', '', '128.88936015', '35.22856152', datetime('now','localtime'))");
        db.close();
        final CallRequestActivity request = open(true);

        final SearchPoiActivity start = search(request, R.id.btnCR_Call_Start);
        ((EditText) start.findViewById(R.id.etSP_Search)).setText("진주역");
        start.findViewById(R.id.btnSP_Search).performClick();
        final ListView results = start.findViewById(R.id.lvSP_Poi);
        // The search runs in the background; the place list gets an adapter only once the result
        // is posted.
        StandIns.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        choose(request, start);
        assertEquals("진주역", request.startPlace.name);
        // Choosing the start is expected to set the receiving area from it: 진주역 gives 48170.
        assertEquals("48170", request.areaCode);

        SearchPoiActivity arrive = search(request, R.id.btnCR_Call_Arrive);
        ((ListView) arrive.findViewById(R.id.lvSP_RecentPoi)).performItemClick(null, 0, 0);
        choose(request, arrive);
        // With both ends set, the route is drawn in the background and routeDrawn flags when it is
        // done.
        StandIns.waitFor(() -> request.mapManager.routeDrawn);

        request.findViewById(R.id.btnCR_RunCallRequestDetailActivity).performClick();
        Intent detail = shadowOf(request).getNextStartedActivity();
        assertEquals(CallRequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        // QuickCallItem reads the trip back from the detail intent. The arrival keeps the recent
        // row's exact coordinates, and callType is "0" for this special call.
        QuickCallItem trip = new QuickCallItem(detail);
        assertEquals("0", trip.callType);
        assertEquals("진주시", trip.areaName);
        assertEquals("진주역", trip.startName);
        assertEquals("김해시청", trip.arriveName);
        assertEquals("128.88936015", trip.arriveLongitude);
    }

    @Test
    public void aVoucherSearchOnceTheAddressIsKnownFindsThePlaceAndReturnsIt() throws Exception {
        startAs("01012345678");
        locateAt(35.25311, 128.69882);
        CallRequestActivity request = open(false);
        final SearchPoiActivity arrive = search(request, R.id.btnCR_Call_Arrive);
        // The voucher search waits until the location has turned into the address 경남 before
        // searching 거제. No result row is clicked, yet choose is expected to return 거제시청.
        StandIns.waitFor(() -> "경남".equals(arrive.currentAddress));
        ((EditText) arrive.findViewById(R.id.etSP_Search)).setText("거제");
        arrive.findViewById(R.id.btnSP_Search).performClick();
        final ListView results = arrive.findViewById(R.id.lvSP_Poi);
        StandIns.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        choose(request, arrive);
        assertEquals("거제시청", request.arrivePlace.name);
    }

    @Test
    public void autocompleteListsMatchingNamesAndARowSearchesIt() throws Exception {
        startAs("01012345678");
        CallRequestActivity request = open(true);
        SearchPoiActivity start = search(request, R.id.btnCR_Call_Start);
        ((EditText) start.findViewById(R.id.etSP_Search)).setText("창원");
        // Typing alone fills the autocomplete list. Clicking row 1 searches that exact name, and
        // the place list then shows it first.
        final ListView words = start.findViewById(R.id.lvSP_AutoComplete);
        StandIns.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("창원시청", "창원중앙역 1번출구"), Arrays.asList(words.getAdapter().getItem(0), words.getAdapter().getItem(1)));
        words.performItemClick(null, 1, 1);
        final ListView results = start.findViewById(R.id.lvSP_Poi);
        StandIns.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertEquals("창원중앙역 1번출구", ((CallRecord) results.getAdapter().getItem(0)).name);
    }

    @Test
    public void theCurrentPositionAsksForThePermissionThenBecomesTheStartByItsAddress() throws Exception {
        startAs("01012345678");
        final CallRequestActivity request = open(true);
        SearchPoiActivity start = search(request, R.id.btnCR_Call_Start);
        // Without the location permission, the current-position button opens AlertActivity with
        // request code 20 and leaves the search screen open.
        start.findViewById(R.id.btnSP_CurPos).performClick();
        ShadowActivity.IntentForResult popup = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(AlertActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(20, popup.requestCode);
        assertFalse(start.isFinishing());

        locateAt(35.15936, 128.109);
        start.findViewById(R.id.btnSP_CurPos).performClick();
        // Once locateAt has granted the permission and set a location, the button closes the
        // search screen with code 2. The request screen then looks up that location's address and
        // uses it as the start name.
        assertEquals(2, shadowOf(start).getResultCode());
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent, 2, null);
        StandIns.waitFor(() -> "경상남도 진주시 진주역로 130".equals(request.startPlace.name));
        assertEquals("48170", request.areaCode);
    }

    @Test
    public void anAreaChosenInItsPopupIsTakenByTheMenuAndByTheRequestScreen() throws Exception {
        MainActivity main = startAs("01012345678");
        // Menu row 9 opens AreaPopupActivity, and its row 6 is expected to set the session area to
        // 거제시 with code 48310.
        main.menuList.performItemClick(null, 9, 9);
        Intent popup = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AreaPopupActivity.class.getName(), popup.getComponent().getClassName());
        AreaPopupActivity areas = Robolectric.buildActivity(AreaPopupActivity.class, popup).setup().get();
        areas.areaList.performItemClick(null, 6, 6);
        shadowOf(main).receiveResult(popup, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("48310", SessionInfo.getInstance().getAreaCode());
        assertEquals("거제시", SessionInfo.getInstance().areaName);

        CallRequestActivity request = open(true);
        request.findViewById(R.id.btnCR_Call_Start).performClick();
        // The start is first set to a place in 해운대구. Row 1 of the call-area popup then decides the
        // area, 진주시 with 48170, whatever the start is.
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent, 1,
                place("해운대해수욕장", "해운대구", "129.1604", "35.1587"));
        request.findViewById(R.id.btnCR_Call_Area).performClick();
        Intent callAreas = shadowOf(request).getNextStartedActivityForResult().intent;
        assertEquals(CallAreaPopupActivity.class.getName(), callAreas.getComponent().getClassName());
        CallAreaPopupActivity choice = Robolectric.buildActivity(CallAreaPopupActivity.class, callAreas).setup().get();
        choice.areaList.performItemClick(null, 1, 1);
        shadowOf(request).receiveResult(callAreas, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("접수 지역 : 진주시", ((TextView) request.findViewById(R.id.tvCR_Call_AreaName)).getText().toString());
        assertEquals("48170", request.areaCode);
    }

    @Test
    public void theSamePlaceClearsTheArrivalAndAVoucherCallWithoutAgreementTakesTheOwnArea() throws Exception {
        // For this customer a start in 진주시 still gives the area 김해시 with code 48250, the test
        // name's case of a voucher call without agreement taking the customer's own area.
        startAs("01034567890");
        CallRequestActivity request = open(false);
        Intent jinju = place("진주역", "진주시", "128.109", "35.159");
        request.findViewById(R.id.btnCR_Call_Start).performClick();
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent, 1, jinju);
        assertEquals("48250", request.areaCode);
        assertEquals("김해시", request.areaName);

        // Giving the same place as arrival is refused with a toast. The arrival name is cleared
        // and no route is drawn.
        request.findViewById(R.id.btnCR_Call_Arrive).performClick();
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent, 1, jinju);
        assertEquals("출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", request.arrivePlace.name);
        assertFalse(request.mapManager.routeDrawn);
    }

    @Test
    public void aQuickCallRefillsTheDetailScreenUnlessAnUnverifiedVoucherCustomerAndIsDeleted() throws Exception {
        startAs("01023456789");
        // trip("0") and trip("2") are two quick calls of call type 0 and call type 2.
        CallDao.getInstance().saveQuickCall(CallRequestDetailActivityTest.trip("0"));
        CallDao.getInstance().saveQuickCall(CallRequestDetailActivityTest.trip("2"));
        QuickCallActivity quick = Robolectric.buildActivity(QuickCallActivity.class).setup().get();
        // The list order is not assumed; the row of the type-2 call is worked out from row 0. For
        // this customer that row opens Alert2Activity, while the other row refills the detail
        // screen with its start.
        int voucher = "2".equals(((QuickCallItem) quick.quickCallList.getAdapter().getItem(0)).callType) ? 0 : 1;
        quick.quickCallList.performItemClick(null, voucher, voucher);
        assertEquals(Alert2Activity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
        quick.quickCallList.performItemClick(null, 1 - voucher, 1 - voucher);
        Intent detail = shadowOf(quick).getNextStartedActivity();
        assertEquals(CallRequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("경상남도청", new QuickCallItem(detail).startName);

        QuickCallRemoveActivity remove = Robolectric.buildActivity(QuickCallRemoveActivity.class).setup().get();
        // Deleting row 0 leaves one quick call in the table.
        remove.quickCallList.getAdapter().getView(0, null, remove.quickCallList)
                .findViewById(R.id.btnCQR_List_Remove_Delete).performClick();
        assertEquals(1, CallDao.getInstance().getQuickCalls().size());
        remove.findViewById(R.id.btnQCR_RemoveAll).performClick();
        // Remove all is confirmed by passing result code 8 back by hand, which is expected to
        // empty the table.
        shadowOf(remove).receiveResult(shadowOf(remove).getNextStartedActivityForResult().intent, 8, null);
        assertTrue(CallDao.getInstance().getQuickCalls().isEmpty());
    }

    @Test
    public void recentPlacesAreDeletedOneByOneAndAll() throws Exception {
        startAs("01012345678");
        SQLiteDatabase db = CallDao.getInstance().helper.getWritableDatabase();
        // Three starts are inserted at 10, 11 and 12 o'clock. Deleting row 1 must leave 진주역 at
        // index 1, which holds only when both lists order newest first: 밀양역, 김해시청, 진주역, so 김해시청 is
        // the one removed.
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
        // Passing result code 9 back by hand is expected to empty both the table and the open
        // list.
        shadowOf(remove).receiveResult(shadowOf(remove).getNextStartedActivityForResult().intent, 9, null);
        assertTrue(CallDao.getInstance().getStarts().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }
}
