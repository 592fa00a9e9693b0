/*
 * Robolectric tests of the account and information screens: SMS certification, the voucher
 * figures, the safe-return contact list and what reaches the gateway, the four-box consent, the
 * notice and terms pages, the login back button and the confirm popup. Each test gets freshly
 * started stubs from the @Before/@After pair. RegionRegistry.instance is nulled first so each test
 * reads a newly built registry. Tests that need a certified customer call StandIns.certify
 * themselves.
 */
package com.welrator.gnvoucher_customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.adapter.NoticeItem;
import app.region.RegionRegistry;
import app.session.TnoRegistry;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.StandIns;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.shared.core.util.UidCodec;
import stubs.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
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

    /**
     * Walks the screen's checks in order: confirming before any SMS request is refused with a
     * toast, a four-digit number is refused as too short, and a full number makes GatewayStub
     * issue a code.
     */
    @Test
    public void certificationWithTheIssuedCodeKeepsTheUidAndAWrongCodeKeepsNone() throws Exception {
        final CertificationActivity screen = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        screen.findViewById(R.id.btnC_ReqConfirm).performClick();
        assertEquals("인증SMS 요청을 먼저 하셔야 합니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etC_PhoneNumber)).setText("0101");
        screen.findViewById(R.id.btnC_ReqSms).performClick();
        assertEquals("휴대폰 번호가 너무 짧습니다.", ShadowToast.getTextOfLatestToast());

        // The SMS code is filed at GatewayStub under the encoded uid, so the test can read the
        // issued code back by that key.
        final String uid = UidCodec.encode("01012345678");
        ((EditText) screen.findViewById(R.id.etC_PhoneNumber)).setText("01012345678");
        screen.findViewById(R.id.btnC_ReqSms).performClick();
        StandIns.waitFor(() -> GatewayStub.smsCode(uid) != null);
        // The confirm step is tried twice. The first try uses a code that cannot match: 1111 when
        // the issued code is 0000, and 0000 otherwise.
        String code = GatewayStub.smsCode(uid);

        ((EditText) screen.findViewById(R.id.etC_Certification)).setText(code.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.btnC_ReqConfirm).performClick();
        // The two earlier refusals already showed two toasts, so a third marks the gateway's
        // answer to the wrong code. The screen stays open and no uid is kept.
        StandIns.waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertFalse(screen.isFinishing());
        assertEquals("", RegionRegistry.getInstance().getUid());

        ((EditText) screen.findViewById(R.id.etC_Certification)).setText(code);
        // The issued code closes the screen, and the uid is then found both in RegionRegistry and
        // under "uid" in the call preferences.
        screen.findViewById(R.id.btnC_ReqConfirm).performClick();
        StandIns.waitFor(screen::isFinishing);
        assertEquals(uid, RegionRegistry.getInstance().getUid());
        assertEquals(uid, context.getSharedPreferences("call", Context.MODE_PRIVATE).getString("uid", ""));
    }

    @Test
    public void voucherSupportShowsTheCustomersFigures() throws Exception {
        // The figures load in the background for the certified customer. The fee text is empty
        // until the result is posted, which is why the test waits on its length before comparing
        // the formatted amounts.
        StandIns.certify(context, "01012345678");
        final VoucherSupportActivity screen = Robolectric.buildActivity(VoucherSupportActivity.class).setup().get();
        final TextView monthFee = screen.findViewById(R.id.tvVS_FeeMonth1);
        StandIns.waitFor(() -> monthFee.getText().length() > 0);
        assertEquals("200,000원", monthFee.getText().toString());
        assertEquals("30,000원", ((TextView) screen.findViewById(R.id.tvVS_FeeDay1)).getText().toString());
        assertEquals(View.VISIBLE, monthFee.getVisibility());
    }

    /** The phone book, as the contact picker's result points into it. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so that pick can set the answer before the app queries; every query returns
         * whatever row was set last.
         */
        static String[] row;

        public boolean onCreate() { return true; }
        /**
         * Answers any URI with a one-row cursor built on the projection the app asks for.
         * MatrixCursor.addRow throws unless the row has as many values as the projection has
         * columns, so the app's projection must hold exactly two columns, filled with name and
         * number in that order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(row);
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Simulates one pick: it sets the provider row, clicks Add, takes the picker intent the screen
     * started for a result, and replies RESULT_OK with a phone-data URI. Contacts.query ignores
     * the appended id.
     */
    void pick(NotifyListActivity screen, String name, String number) {
        Contacts.row = new String[] {name, number};
        screen.findViewById(R.id.btnNL_Add).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
    }

    /**
     * The permission and the provider are both registered before the screen is built, so every
     * pick can be read back through Contacts.
     */
    @Test
    public void pickedContactsAreSavedAndReachTheGatewayUpToThree() throws Exception {
        final String uid = StandIns.certify(context, "01012345678");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        NotifyListActivity screen = Robolectric.buildActivity(NotifyListActivity.class).setup().get();
        screen.autoNotifyCheckBox.setChecked(true);
        // Four picks, and the first two are the same number in two formats. The list ends with
        // three entries and its first holds the digits-only form, so the two formats count as one
        // number.
        pick(screen, "엄마", "+82-10-1111-2222");
        pick(screen, "엄마", "01011112222");
        pick(screen, "아빠", "010-3333-4444");
        pick(screen, "언니", "010-5555-6666");
        assertEquals(3, screen.contactAdapter.getCount());
        assertEquals("01011112222", screen.contactAdapter.items.get(0).number);
        // With three entries, Add starts no picker at all, which is the up-to-three limit the test
        // name refers to.
        screen.findViewById(R.id.btnNL_Add).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Deleting row 1 removes the second entry, leaving the first and the third person in their
        // order.
        screen.contactListView.getAdapter().getView(1, null, screen.contactListView)
                .findViewById(R.id.btnNL_ListDelete).performClick();
        assertEquals(Arrays.asList("엄마", "언니"), Arrays.asList(screen.contactAdapter.items.get(0).name, screen.contactAdapter.items.get(1).name));

        // Starting the checker by hand sends the list. The gateway is then expected to hold the
        // two remaining numbers, digits only and in list order, so 010-5555-6666 arrives as
        // 01055556666.
        app.session.SafeTnoChecker.getInstance().startRequestIfActive();
        StandIns.waitFor(() -> GatewayStub.safeTnos(uid) != null && GatewayStub.safeTnos(uid).length() == 2);
        JSONArray sent = GatewayStub.safeTnos(uid);
        assertEquals("01011112222", sent.getJSONObject(0).getString("tno"));
        assertEquals("01055556666", sent.getJSONObject(1).getString("tno"));
    }

    /**
     * A first screen switches auto-notify on. A second screen is left through Back and pause with
     * nothing changed, and the gateway must still receive a safe-number list afterwards.
     */
    @Test
    public void leavingTheSafeReturnScreenUnchangedKeepsTheNumbersSent() throws Exception {
        final String uid = StandIns.certify(context, "01012345678");
        Robolectric.buildActivity(NotifyListActivity.class).setup().get().autoNotifyCheckBox.setChecked(true);
        org.robolectric.android.controller.ActivityController<NotifyListActivity> again =
                Robolectric.buildActivity(NotifyListActivity.class).setup();
        again.get().findViewById(R.id.btnNL_Back).performClick();
        again.pause();
        app.session.SafeTnoChecker.getInstance().startRequestIfActive();
        StandIns.waitFor(() -> GatewayStub.safeTnos(uid) != null);
    }

    /**
     * Three of the four boxes leave the screen open and the flag unset. The fourth box lets the
     * button finish the screen and store true under "stipulation".
     */
    @Test
    public void theTermsStoreConsentOnlyWithAllFourChecked() {
        StipulationActivity screen = Robolectric.buildActivity(StipulationActivity.class).setup().get();
        int[] items = {R.id.cbS_Agree1, R.id.cbS_Agree2, R.id.cbS_Agree3};
        for (int id : items) {
            screen.findViewById(id).performClick();
        }
        screen.findViewById(R.id.btnS_Stipulation).performClick();
        assertFalse(screen.isFinishing());
        assertFalse(context.getSharedPreferences("call", Context.MODE_PRIVATE).getBoolean("stipulation", false));

        screen.findViewById(R.id.cbS_Agree4).performClick();
        screen.findViewById(R.id.btnS_Stipulation).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(context.getSharedPreferences("call", Context.MODE_PRIVATE).getBoolean("stipulation", false));
    }

    @Test
    public void aNoticeRowOpensItsPage() {
        // The notice screen is expected to show the items set on TnoRegistry, so this single
        // notice becomes row 0.
        TnoRegistry.getInstance().setItems(new ArrayList<>(Arrays.asList(
                new NoticeItem("1", "20261201", "연말 운행 안내", "http://terms.example/notice/1.html"))));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // performItemClick with a null view uses only the position. The intent it starts is fed to
        // a real WebViewActivity, so the title and the last loaded URL can be checked there.
        notices.noticeList.performItemClick(null, 0, 0);
        Intent page = shadowOf(notices).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("연말 운행 안내", ((TextView) web.findViewById(R.id.tvW_Title)).getText().toString());
        assertEquals("http://terms.example/notice/1.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wvW_WebView)).getLastLoadedUrl());
    }

    @Test
    public void aTermsRowAndADetailButtonOpenThatTermsPage() {
        StipulationViewActivity terms = Robolectric.buildActivity(StipulationViewActivity.class).setup().get();
        // Row 2 of the terms list is expected to open the privacy-policy page.
        terms.listView.performItemClick(null, 2, 2);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(terms).getNextStartedActivity()).setup().get();
        assertEquals("개인정보 처리방침", ((TextView) web.findViewById(R.id.tvW_Title)).getText().toString());
        assertEquals("http://terms.example/privacy/personnal.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wvW_WebView)).getLastLoadedUrl());

        StipulationActivity consent = Robolectric.buildActivity(StipulationActivity.class).setup().get();
        // The detail button of the second consent box opens StipulationDetailActivity on the
        // location-service terms.
        consent.findViewById(R.id.btnS_Agree2).performClick();
        StipulationDetailActivity detail = Robolectric.buildActivity(StipulationDetailActivity.class,
                shadowOf(consent).getNextStartedActivity()).setup().get();
        assertEquals("위치기반 서비스 이용", ((TextView) detail.findViewById(R.id.tvSD_Title)).getText().toString());
        assertEquals("http://terms.example/privacy/pos.html",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.wvSD_WebView)).getLastLoadedUrl());
    }

    @Test
    public void theLoginBackButtonClosesIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnL_Back).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void theConfirmPopupsLeftButtonReturnsItsCodeAndTheRightOneNothing() {
        // One intent serves two popups. The left button must return whatever code the caller put
        // in "resultCode", here 7, while the right button leaves RESULT_CANCELED. Both buttons
        // close the popup.
        Intent intent = new Intent(context, AlertActivity.class).putExtra("resultCode", 7)
                .putExtra("label", "삭제하시겠습니까?").putExtra("leftButton", "삭제").putExtra("rightButton", "취소");
        AlertActivity left = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        left.findViewById(R.id.btnA_LeftButton).performClick();
        assertEquals(7, shadowOf(left).getResultCode());
        assertTrue(left.isFinishing());

        AlertActivity right = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        right.findViewById(R.id.btnA_RightButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(right).getResultCode());
        assertTrue(right.isFinishing());
    }
}
