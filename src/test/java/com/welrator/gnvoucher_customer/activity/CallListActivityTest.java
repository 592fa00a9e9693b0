/*
 * Robolectric tests of the call list, live tracking, cancelling, driver rating, row recycling and
 * ride history. Each test starts the stubs and certifies one customer. The tests move calls
 * through their states at the gateway with GatewayStub.advance, then check what the screens,
 * CallDao and the gateway show. Screens that act on one call receive it as a CallInfo written into
 * their start intent by callIntent.
 */
package com.welrator.gnvoucher_customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import org.robolectric.RuntimeEnvironment;

import app.adapter.CallInfo;
import app.adapter.CallListAdapter;
import app.db.CallDao;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class CallListActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        StandIns.certify(context, "01012345678");
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /**
     * writeToIntent puts the call into the extras the target screen reads when it is created.
     */
    static Intent callIntent(Context context, Class<?> screen, CallInfo call) {
        Intent intent = new Intent(context, screen);
        call.writeToIntent(intent);
        return intent;
    }

    /**
     * The call moved to state 2 is expected to be fetched by the list, stored in CallDao with that
     * state, and shown with the matching status text.
     */
    @Test
    public void theListShowsTheCallersCallsStoresThemAndReloadsOnPush() throws Exception {
        String first = StandIns.newCall();
        GatewayStub.advance(first, "2");
        final CallListActivity list = Robolectric.buildActivity(CallListActivity.class).setup().get();
        StandIns.waitFor(() -> list.callList.getAdapter() != null && list.callList.getAdapter().getCount() == 1);
        assertEquals("2", CallDao.getInstance().getCallState(first));
        assertEquals("고객에게 이동중", ((CallInfo) list.callList.getAdapter().getItem(0)).getStatusText());

        StandIns.newCall();
        // A push broadcast of kind 9010 is expected to make the open list reload, so the second
        // call appears without rebuilding the screen.
        context.sendBroadcast(new Intent("com.welrator.gnvoucher_customer.PUSH_MESSAGE").putExtra("kind", "9010"));
        StandIns.waitFor(() -> list.callList.getAdapter().getCount() == 2);

        // The status button of a row is expected to open live tracking for that call.
        list.onCallAction(R.id.btnCL_List_CallStatus, (CallInfo) list.callList.getAdapter().getItem(0));
        assertEquals(CallSuccessActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingDrawsTheRouteMovesTheCarAndEndsWithResult3OnAStateChange() throws Exception {
        String callId = StandIns.newCall();
        GatewayStub.advance(callId, "2");
        org.json.JSONObject c = StandIns.gatewayCall(callId);
        // Builds the call from the gateway's stored start, end and car number. The sixth argument
        // matches the state the call was advanced to, here 2.
        CallInfo call = new CallInfo(callId, "0", "N", "1", "", "2", "", "창원시", c.getString("stNm"), c.getString("stPosX"),
                c.getString("stPosY"), c.getString("edNm"), c.getString("edPosX"), c.getString("edPosY"), "", c.getString("carNo"),
                "", "", "", "", "", "", "", "", "");
        final CallSuccessActivity tracking = Robolectric.buildActivity(CallSuccessActivity.class,
                callIntent(context, CallSuccessActivity.class, call)).setup().get();
        // Waits for two background loads: a route with at least two points and a car marker with a
        // non-zero latitude.
        StandIns.waitFor(() -> tracking.mapHelper.mapView.pathOverlay.pathData.points.size() > 1
                && tracking.mapHelper.marker != null && tracking.mapHelper.marker.latitude != 0);
        double start = Double.parseDouble(c.getString("stPosY"));
        // The marker must have moved from the car's gateway position toward the start, so its
        // latitude is closer to the start latitude than posY is.
        assertTrue(Math.abs(tracking.mapHelper.marker.latitude - start) < Math.abs(c.getDouble("posY") - start));

        // Advancing the call to state 3 ends tracking, and Back then hands result code 3 to the
        // caller.
        GatewayStub.advance(callId, "3");
        StandIns.waitFor(() -> tracking.resultCode == 3);
        tracking.findViewById(R.id.btnCS_Back).performClick();
        assertEquals(3, shadowOf(tracking).getResultCode());
    }

    /**
     * The first call can still be cancelled: the gateway marks it state 50 and the screen closes
     * with result 3.
     */
    @Test
    public void aCancellableCallIsCancelledAtTheGatewayAndARefusalStays() throws Exception {
        String callId = StandIns.newCall();
        CallInfo call = new CallInfo(callId, "0", "N", "1", "", "0", "", "창원시",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        final CallCancelActivity cancel = Robolectric.buildActivity(CallCancelActivity.class,
                callIntent(context, CallCancelActivity.class, call)).setup().get();
        cancel.findViewById(R.id.btnCC_CallCancel).performClick();
        StandIns.waitFor(cancel::isFinishing);
        assertEquals(3, shadowOf(cancel).getResultCode());
        assertEquals("50", StandIns.gatewayCall(callId).getString("state"));

        String riding = StandIns.newCall();
        GatewayStub.advance(riding, "3");
        // The same CallInfo is reused with only callId changed. Its passed state stays "0", so the
        // refusal comes from the gateway's state 3. The toast count of 2 includes one toast from
        // the first cancel.
        call.callId = riding;
        final CallCancelActivity refused = Robolectric.buildActivity(CallCancelActivity.class,
                callIntent(context, CallCancelActivity.class, call)).setup().get();
        refused.findViewById(R.id.btnCC_CallCancel).performClick();
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("취소할 수 없는 콜입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void anUnratedRideIsRatedOneLocallyAndAtTheGateway() throws Exception {
        String callId = StandIns.newCall();
        GatewayStub.advance(callId, "4");
        CallInfo call = new CallInfo(callId, "0", "N", "1", "", "4", "", "창원시",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        CallDao.getInstance().saveCallContent(call);
        final CallKindnessDriverActivity rating = Robolectric.buildActivity(CallKindnessDriverActivity.class,
                callIntent(context, CallKindnessDriverActivity.class, call)).setup().get();
        ((RatingBar) rating.findViewById(R.id.ratingBarCKD_Rating)).setRating(0);
        // A rating of 0 is expected to be sent as 1, both in the stored row and as cust_drvpoint
        // at the gateway. The call was saved locally first so its row exists to update.
        rating.findViewById(R.id.btnCKD_Send).performClick();
        StandIns.waitFor(rating::isFinishing);
        assertEquals(3, shadowOf(rating).getResultCode());
        assertEquals("1", CallDao.getInstance().getCallsByState("4").get(0).custDrvPoint);
        assertEquals("1", StandIns.gatewayCall(callId).getString("cust_drvpoint"));
    }

    @Test
    public void aRowRecycledFromAFinishedCallShowsTheRidingNotice() {
        // One row view is bound to a state-4 call and then reused for a state-3 call. The riding
        // notice must go from GONE to VISIBLE, so getView has to set that visibility on every bind
        // rather than keep the value from the previous call.
        CallListAdapter adapter = new CallListAdapter(new java.util.ArrayList<>(java.util.Arrays.asList(
                new CallInfo("1", "0", "N", "1", "", "4", "", "창원시", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "3"),
                new CallInfo("2", "0", "N", "1", "", "3", "", "창원시", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""))), null);
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals(View.GONE, row.findViewById(R.id.vCL_List_CallCancel).getVisibility());
        adapter.getView(1, row, new FrameLayout(context));
        assertEquals(View.VISIBLE, row.findViewById(R.id.vCL_List_CallCancel).getVisibility());
    }

    @Test
    public void theHistoryListsDroppedOffRidesAndRemoveAllEmptiesItAfterTheConfirm() {
        // Of the two saved calls, only the state-4 one is listed in the history.
        CallDao.getInstance().saveCallContent(new CallInfo("1", "0", "N", "1", "", "4", "", "창원시",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "3"));
        CallDao.getInstance().saveCallContent(new CallInfo("2", "0", "N", "1", "", "2", "", "창원시",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
        assertEquals(1, history.historyList.getAdapter().getCount());

        history.findViewById(R.id.btnCH_RemoveAll).performClick();
        Intent confirm = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(AlertActivity.class.getName(), confirm.getComponent().getClassName());
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, confirm).setup().get();
        alert.findViewById(R.id.btnA_LeftButton).performClick();
        // The popup's result is passed back by hand. The main looper is then idled so the
        // history's reload runs before the count is checked.
        shadowOf(history).receiveResult(confirm, shadowOf(alert).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.historyList.getAdapter().getCount());
        assertTrue(alert.isFinishing());
    }
}
