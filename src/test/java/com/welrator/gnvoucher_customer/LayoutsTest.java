/*
 * Inflates every listed layout with an AppCompatActivity's inflater and checks each id the code
 * looks up. Each id must exist, must be an instance of the class the code casts to, and must have
 * a click listener exactly when marked with '*'. Layouts whose names end in '!' must contain no
 * focusable view anywhere in the tree. Layout and id names are resolved through R by reflection,
 * so a renamed resource fails as a missing field.
 */
package com.welrator.gnvoucher_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    // Each layout the code inflates with the ids it looks up, as id:type. The type letter is the
    // class the code casts to (V: no cast); '*' marks the ids its onClick(View) switches on, which
    // the layout routes with android:onClick. A name ending in '!' is a row of a list that takes
    // item clicks, so nothing in it may be focusable.
    static final String[][] LAYOUTS = {
        {"activity_alert", "tvA_Label:T btnA_LeftButton:B* btnA_RightButton:B* clA_Background:V*"},
        {"activity_alert2", "tvA_Label:T btnA_Button:V* clA_Background:V*"},
        {"activity_area_popup", "lvAP_Area:L clAP_Background:V*"},
        {"activity_call_area_popup", "lvCAP_Area:L clCAP_Background:V*"},
        {"activity_call_cancel", "tvCC_Label:T btnCC_CallCancel:B* btnCC_Cancel:V* clCC_Background:V*"},
        {"activity_call_history", "lvCH_CallHistory:L btnCH_Back:V* btnCH_RemoveAll:V*"},
        {"activity_call_kindness_driver", "ratingBarCKD_Rating:R etCKD_RatingMemo:E btnCKD_Send:V*"
            + " clCKD_Background:V* vCKD_Popup:V*"},
        {"activity_call_request", "clCR_TMap:K tvCR_Call_StartName:T tvCR_Call_ArriveName:T tvCR_Call_Notice:T"
            + " tvCR_Call_Detail:T tvCR_Call_AreaName:T ivCR_Pos:I ivCR_Call_Notice:I ivCR_Compass:I ivCR_Call_Area:I"
            + " btnCR_Compass:B* btnCR_Call_Area:B* btnCR_Call_Start:B* btnCR_Call_Arrive:B*"
            + " btnCR_RunCallRequestDetailActivity:B* btnCR_Back:V*"},
        {"activity_call_request_detail", "etCRD_Memo:E cbCRD_CallKind1:C* cbCRD_CallKind2:C* cbCRD_Option1:C*"
            + " cbCRD_Option2:C* cbCRD_Option3:C* btnCRD_CallRequest:B* btnCRD_AddQuickCall:B* btnCRD_Option1:B*"
            + " btnCRD_Option2:B* btnCRD_Option3:B* btnCRD_CallKind1:B* btnCRD_CallKind2:B* btnCRD_MemoSave:V*"
            + " btnCRD_Back:V* tvCRD_Title:T tvCRD_Call_StartName:T tvCRD_Call_ArriveName:T tvCRD_ReservationDate:T"
            + " tvCRD_ReservationDayOfWeek:T tvCRD_QuickCall:T tvCRD_ReservationDescription:T tpCRD_Reservation:P"
            + " vCRD_Reservation:V spinner_OrderType:S"},
        {"activity_call_success", "clCS_TMap:K btnCS_CallCancel:B* btnCS_SendCall_Driver:B* tvCS_AreaName:T"
            + " tvCS_CarNo:T btnCS_SendCall_CallCenter:V* btnCS_Back:V*"},
        {"activity_certification", "etC_PhoneNumber:E etC_Certification:E ivC_Circle:I btnC_Back:V* btnC_ReqSms:V*"
            + " btnC_ReqConfirm:V*"},
        {"activity_login", "btnL_Back:V*"},
        {"activity_notice", "lvN_Notice:L btnN_Back:V*"},
        {"activity_notice_popup", "lvNP_Notice:L clNP_Background:V*"},
        {"activity_notify_list", "lvNL_Notify:L cbNL_AutoNotify:C btnNL_Back:V* btnNL_Add:V*"},
        {"activity_quick_call", "lvQC_QuickCall:L btnQC_Back:V* btnQC_RunQuickCallRemoveActivity:V*"},
        {"activity_quick_call_remove", "lvQCR_QuickCall:L btnQCR_Back:V* btnQCR_RemoveAll:V*"},
        {"activity_recent_poi_remove", "lvRPR_Poi:L tvRPR_Title:T btnRPR_Back:V* btnRPR_RemoveAll:V*"},
        {"activity_search_poi", "clSP_TMap:K vSP_RecentPoi:V vSP_AutoComplete:V vSP_Poi:V vSP_CurPos:V vSP_Line:V"
            + " vSP_EditRecentPoi:V vSP_SetPoi:V lvSP_RecentPoi:L lvSP_AutoComplete:L lvSP_Poi:L ivSP_Pos:I"
            + " tvSP_Title:T btnSP_EditRecentPoi:B* btnSP_SetPoi:B* ivSP_Compass:I etSP_Search:E btnSP_CurPos:V*"
            + " btnSP_Search:V* btnSP_Back:V* btnSP_Compass:V*"},
        {"activity_stipulation", "cbS_AllAgree:C* cbS_Agree1:C* cbS_Agree2:C* cbS_Agree3:C* cbS_Agree4:C*"
            + " btnS_Stipulation:B* btnS_AllAgree:B* btnS_Back:V* btnS_Agree1:V* btnS_Agree2:V* btnS_Agree3:V*"
            + " btnS_Agree4:V*"},
        {"activity_stipulation_detail", "wvSD_WebView:W tvSD_Title:T btnSD_Back:V*"},
        {"activity_stipulation_view", "lvSV_Stipulation:L btnSV_Back:V*"},
        {"activity_voucher_support", "tvVS_Date:T tvVS_FeeMonthLabel1:T tvVS_FeeMonthLabel2:T tvVS_FeeMonth1:T"
            + " tvVS_FeeMonth2:T tvVS_CountMonthLabel1:T tvVS_CountMonthLabel2:T tvVS_CountMonth1:T tvVS_CountMonth2:T"
            + " tvVS_FeeDayLabel1:T tvVS_FeeDayLabel2:T tvVS_FeeDay1:T tvVS_FeeDay2:T tvVS_CountDayLabel1:T"
            + " tvVS_CountDayLabel2:T tvVS_CountDay1:T tvVS_CountDay2:T btnVS_Refresh:V* btnVS_Back:V* btnVS_Close:V*"},
        {"activity_webview", "wvW_WebView:W tvW_Title:T btnW_Back:V*"},
        {"list_call_list", "tvCL_List_CallTime:T tvCL_List_CallType:T tvCL_List_Call_StartName:T"
            + " tvCL_List_Call_ArriveName:T tvCL_List_CallMemo:T tvCL_List_CallMemo2:T tvCL_List_CarNo:T"
            + " tvCL_List_CallStatus:T tvCL_List_CallStatus2:T btnCL_List_CallStatus:B vCL_List_CallCancel:V"
            + " btnCL_List_CallCancel:B"},
        {"list_call_status!", "tv_List_AreaName:T"},
        {"list_menu", "tv_List_MenuName:T iv_List_MenuImage:I"},
        {"list_notice!", "tvN_List_Title:T tvN_List_DateTime:T"},
        {"list_popup_notice", "btn_List_Notice:B"},
        {"list_notify", "tvNL_List_Name:T tvNL_List_Number:T btnNL_ListDelete:B"},
        {"list_poi!", "tvSP_List_Name:T tvSP_List_Address:T tvSP_List_Start:T tvSP_List_Arrive:T ivSP_List_Start:I"
            + " ivSP_List_Arrive:I"},
        {"list_poi_remove", "tvSP_List_Remove_Name:T tvSP_List_Remove_Address:T ivSP_List_Remove_Start:I"
            + " ivSP_List_Remove_Arrive:I btnSP_List_Remove_Delete:B"},
        {"list_quick_call!", "tvCQR_List_StartName:T tvCQR_List_ArriveName:T tvCQR_List_CallType:T"
            + " tvCQR_List_AreaName:T"},
        {"list_quick_call_remove", "tvCQR_List_Remove_StartName:T tvCQR_List_Remove_ArriveName:T"
            + " tvCQR_List_Remove_CallType:T tvCQR_List_Remove_AreaName:T btnCQR_List_Remove_Delete:B"},
        {"list_stipulation!", "tvSV_List_Name:T"},
    };

    /**
     * Each letter's position picks the class at the same index in TYPES, so 'T' is
     * AppCompatTextView and 'V', the last, is View. The AppCompat classes are expected because the
     * AppCompatActivity inflater replaces plain widgets with them.
     */
    static final String LETTERS = "TBCEILKWPRSV";
    static final Class<?>[] TYPES = {AppCompatTextView.class, AppCompatButton.class, AppCompatCheckBox.class,
        AppCompatEditText.class, AppCompatImageView.class, ListView.class, ConstraintLayout.class, WebView.class,
        TimePicker.class, RatingBar.class, AppCompatSpinner.class, View.class};

    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUpAsTheTypesItCastsTo() throws Exception {
        // The activity is fully set up so that its inflater applies the app theme and the
        // AppCompat replacements.
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getLayoutInflater();
        for (String[] layout : LAYOUTS) {
            // The '!' only marks list rows and is not part of the resource name.
            String name = layout[0].replace("!", "");
            // Looks up the static int field in R.layout by name. A missing layout throws
            // NoSuchFieldException and fails the test. Inflating with a null parent keeps the
            // root's own attributes without attaching it.
            View root = inflater.inflate(R.layout.class.getField(name).getInt(null), null);
            for (String entry : layout[1].split(" ")) {
                String id = entry.substring(0, entry.indexOf(':'));
                View view = root.findViewById(R.id.class.getField(id).getInt(null));
                String where = name + "/" + id;
                assertNotNull(where, view);
                // The type letter comes right after the colon. For "tvA_Label:T" the id has length
                // 9, so the letter is at index 10, 'T'.
                assertTrue(where, TYPES[LETTERS.indexOf(entry.charAt(id.length() + 1))].isInstance(view));
                // android:onClick in a layout installs a click listener when inflated, so
                // hasOnClickListeners must be true exactly for entries ending in '*'.
                assertEquals(where + " android:onClick", entry.endsWith("*"), view.hasOnClickListeners());
            }
            if (layout[0].endsWith("!")) {
                assertNothingFocusable(name, root);
            }
        }
    }

    /**
     * Walks the view tree depth-first and fails on the first focusable view. Any such view would
     * take focus and stop the list from receiving item clicks.
     */
    static void assertNothingFocusable(String name, View view) {
        assertFalse(name, view.isFocusable());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNothingFocusable(name, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
