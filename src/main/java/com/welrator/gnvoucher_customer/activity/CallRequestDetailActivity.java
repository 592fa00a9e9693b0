/*
 * Shows one call request's start and arrival and lets the user choose an immediate call or a
 * next-day reserved call, ride options, an order type and a memo, then sends the request to a
 * gateway on a background task. onCreate builds callInfo from the launching Intent, fills the
 * views, looks up QUICK_CALL for an identical saved entry, and finishes with updateCallTypeView
 * and then updateContentDescriptions. Every click in onClick that changes a checkbox repeats that
 * same pair, so callInfo.callType, the reservation widgets and the accessibility texts stay in
 * step with the checkboxes. The call-request click records the start and arrival in the CALL_START
 * and CALL_ARRIVE history tables and fills the shared fields orderType, reservedYn, reservedTime,
 * memo1 and memo2. It then runs NewTaxiCallTask, which reads those fields to build its JSON and,
 * on success, opens CallListActivity and finishes this screen.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.app.AppCompatActivity;
import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

import app.region.RegionRegistry;
import app.adapter.QuickCallItem;
import app.db.CallDao;
import app.dialog.WaitingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in public fields because the inner NewTaxiCallTask reads callInfo and the
 * request fields directly from the enclosing instance.
 */
public class CallRequestDetailActivity extends AppCompatActivity {
    /**
     * Created in onCreate and mutated afterwards: updateCallTypeView swaps its callType between
     * "0" and "1" to follow the checkboxes, and that current value is what the request sends.
     */
    public QuickCallItem callInfo = null;

    public AppCompatCheckBox callKind1CheckBox = null;
    public AppCompatCheckBox callKind2CheckBox = null;
    public AppCompatCheckBox option1CheckBox = null;
    public AppCompatCheckBox option2CheckBox = null;
    public AppCompatCheckBox option3CheckBox = null;
    public AppCompatButton quickCallButton = null;
    public AppCompatButton callRequestButton = null;
    public AppCompatButton option1Button = null;
    public AppCompatButton option2Button = null;
    public AppCompatButton option3Button = null;
    public AppCompatButton callKind1Button = null;
    public AppCompatButton callKind2Button = null;
    public AppCompatEditText memoEdit = null;
    public AppCompatSpinner orderTypeSpinner;
    /**
     * These five request values are assigned only in the btnCRD_CallRequest branch, just before
     * the task starts, and doInBackground reads them on its worker thread.
     */
    public String orderType = "";
    public String reservedYn = "";
    public String reservedTime = "";
    public String memo1 = "";
    public String memo2 = "";

    public AppCompatTextView titleView = null;
    public AppCompatTextView startNameView = null;
    public AppCompatTextView arriveNameView = null;
    public AppCompatTextView reservationDateView = null;
    public AppCompatTextView reservationDayView = null;
    public AppCompatTextView quickCallView = null;
    public AppCompatTextView reservationDescriptionView = null;
    public TimePicker reservationTimePicker = null;
    public View reservationView = null;

    /**
     * Tomorrow's date as eight zero-padded digits, year then month then day; for the fifth of
     * March the month-day part is "0305". reservedTime is built on this prefix.
     */
    public String reservationDate = "";

    public WaitingDialog loadingDialog = null;
    /**
     * Hour of day (0 to 23) read once in onCreate; updateCallTypeView activates the reserved-call
     * controls only when it is 21 or more.
     */
    public int currentHourOfDay = 0;



    /**
     * Dispatches on the clicked view's id. Branches that change the call-kind checkboxes call
     * updateCallTypeView before updateContentDescriptions, so callInfo.callType is rewritten from
     * the new checkbox state before the descriptions are refreshed.
     */
    public void onClick(View view) {
        int id = view.getId();

        switch (id){
            case R.id.btnCRD_Back: {
                this.finish();
            }
            break;

            case R.id.btnCRD_CallKind1:{
                this.callKind1CheckBox.setChecked(true);
                this.callKind2CheckBox.setChecked(false);
                this.updateCallTypeView();
                this.updateContentDescriptions();
            }
            break;


            case R.id.btnCRD_CallKind2:{
                {
                    // The reserved call can be picked only while callKind2Button is activated,
                    // which updateCallTypeView allows only from hour 21 on for types "0" and "1".
                    // Otherwise the selection stays as it was and only the views are refreshed.
                    if (true == this.callKind2Button.isActivated())
                    {
                        this.callKind1CheckBox.setChecked(false);
                        this.callKind2CheckBox.setChecked(true);
                    }
                    this.updateCallTypeView();
                    this.updateContentDescriptions();
                }
            }
            break;






            case R.id.btnCRD_Option1:
            case R.id.cbCRD_Option1:{
                {
                    // The button and its checkbox share this branch. A click on the checkbox has
                    // already toggled it, so only the button flips it here; flipping on both paths
                    // would leave a checkbox click with no effect.
                    if (id == R.id.btnCRD_Option1)
                        this.option1CheckBox.setChecked(!this.option1CheckBox.isChecked());
                    this.updateContentDescriptions();
                }
            }
            break;

            case R.id.btnCRD_Option2:
            case R.id.cbCRD_Option2:{
                {
                    if (id == R.id.btnCRD_Option2)
                        this.option2CheckBox.setChecked(!this.option2CheckBox.isChecked());
                    this.updateContentDescriptions();
                }
            }
            break;

            case R.id.btnCRD_Option3:
            case R.id.cbCRD_Option3:{
                {
                    if (id == R.id.btnCRD_Option3)
                        this.option3CheckBox.setChecked(!this.option3CheckBox.isChecked());
                    this.updateContentDescriptions();
                }
            }
            break;

            case R.id.btnCRD_AddQuickCall:{
                {
                    // Works on a copy so that callInfo keeps its type. A reserved type "1" is
                    // stored as "0", the same folding onCreate applies before its QUICK_CALL
                    // lookup, so the saved entry is found as already added next time.
                    QuickCallItem item = new QuickCallItem(this.callInfo);
                    if (true == "1".equals(item.callType)){
                        item.callType = "0";
                    }

                    // A false result is reported to the user as the entry already being in the
                    // quick-call list.
                    boolean result = CallDao.getInstance().saveQuickCall(item);
                    if (true == result){
                        CommonUtil.showMessage(this,  "간편접수 추가되었습니다.");
                        this.quickCallView.setText("추가 완료");
                        this.quickCallButton.setContentDescription("간편접수 추가 완료");
                    }
                    else{
                        CommonUtil.showMessage(this,  "이미 간편접수에 추가되어 있습니다.");
                    }
                }
            }
            break;

            case R.id.btnCRD_MemoSave:{
                {
                    boolean result = false;
                    String memo =this.memoEdit.getText().toString();

                    // Stored under "memo" in the private "call" preferences. onCreate reads it
                    // back into memoEdit, so the last saved memo is prefilled next time; commit
                    // writes synchronously before the message is shown.
                    SharedPreferences sharedPreferences = this.getSharedPreferences("call", Context.MODE_PRIVATE);
                    if (sharedPreferences != null){
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("memo", memo);
                        editor.commit();
                        result = true;
                    }

                    CommonUtil.showMessage(this, true == result?
                            String.format("[%s]" + "메모가 저장되었습니다.", this.memoEdit.getText().toString()):
                            "메모 저장에 실패하였습니다.");

                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Without an input method manager only the keyboard hiding is skipped; the
                    // save and its message have already happened.
                    if (null == imm)
                        return;
                    imm.hideSoftInputFromWindow(this.memoEdit.getWindowToken(), 0);
                }
            }
            break;

            case R.id.btnCRD_CallRequest:{
                {
                    this.memo1 = "";
                    // memo1 joins the checked options in fixed order with ", ". With options 1 and
                    // 3 checked it is the first text, a comma, then the third; with only option 2
                    // it is that text alone, with no leading comma; with none it stays empty.
                    if (true == this.option1CheckBox.isChecked()){
                        this.memo1 = "휠체어";
                    }
                    if (true == this.option2CheckBox.isChecked()){
                        this.memo1 = (this.memo1.length() == 0)? "승·하차시 도움": this.memo1 + ", 승·하차시 도움";
                    }
                    if (true == this.option3CheckBox.isChecked()){
                        this.memo1 = (this.memo1.length() == 0)? "동승자": this.memo1 + ", 동승자";
                    }

                    this.memo2 = this.memoEdit.getText().toString();

                    this.reservedYn = "N";
                    this.reservedTime = "";
                    // For a reserved call the time is the reservation date followed by HHmm and a
                    // fixed "00" seconds. For example, 9:05 turns the eight date digits into a
                    // 14-character value ending in "090500". The day is always tomorrow, and only
                    // the hour and minute come from the picker.
                    if (true == this.callKind2CheckBox.isChecked()){
                        this.reservedYn = "Y";
                        int hour, minute;
                        // getHour and getMinute exist from API 23; older releases use the
                        // deprecated getCurrentHour and getCurrentMinute, which return the same
                        // values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            hour = this.reservationTimePicker.getHour();
                            minute = this.reservationTimePicker.getMinute();
                        }
                        else{
                            hour =this.reservationTimePicker.getCurrentHour();
                            minute =this.reservationTimePicker.getCurrentMinute();
                        }
                        this.reservedTime = String.format("%s%02d%02d00", this.reservationDate,
                                hour, minute);
                    }

                    // The label text of the selected item is sent as the order type, so it is one
                    // of the three strings set in onCreate, and the first one when the user made
                    // no choice.
                    this.orderType =orderTypeSpinner.getSelectedItem().toString();


                    // the values are bound as arguments; a null value is bound as the text "null"
                    CallDao startDao = CallDao.getInstance();
                    // The lookup and the write that follows run while holding the DAO singleton's
                    // monitor, so other code locking the same instance cannot interleave between
                    // them.
                    synchronized (startDao) {
                        SQLiteDatabase db = startDao.helper.getWritableDatabase();
                        if (db != null) {
                            String[] args = {String.valueOf(this.callInfo.startName), String.valueOf(this.callInfo.startSido),
                                    String.valueOf(this.callInfo.startGugun), String.valueOf(this.callInfo.startDong),
                                    String.valueOf(this.callInfo.startJibun), String.valueOf(this.callInfo.startJibun2),
                                    String.valueOf(this.callInfo.startLongitude), String.valueOf(this.callInfo.startLatitude)};
                            Cursor cursor = db.rawQuery("SELECT * FROM CALL_START WHERE NAME=? AND SIDO=? AND GUGUN=? AND DONG=?"
                                    + " AND JIBUN=? AND JIBUN2=? AND LONGITUDE=? AND LATITUDE=?;", args);
                            // A row matching all eight values only has UPDATE_DT refreshed to
                            // local time; otherwise a new row is inserted. Each distinct start
                            // place is therefore kept once, with its last use time.
                            if (cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
                                db.execSQL("UPDATE CALL_START SET UPDATE_DT=datetime('now','localtime') WHERE  NAME=? AND SIDO=?"
                                        + " AND GUGUN=? AND DONG=? AND JIBUN=? AND JIBUN2=? AND LONGITUDE=? AND LATITUDE=?;", args);
                            else
                                db.execSQL("INSERT INTO CALL_START (NAME, SIDO, GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, UPDATE_DT)"
                                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, datetime('now','localtime'));", args);
                            if (cursor != null) cursor.close();
                            // The database is closed after each block; the arrival block and
                            // onCreate open it again through getWritableDatabase.
                            db.close();
                        }
                    }

                    // Same upsert as for the start place, applied to the arrival place in
                    // CALL_ARRIVE.
                    CallDao arriveDao = CallDao.getInstance();
                    synchronized (arriveDao) {
                        SQLiteDatabase db = arriveDao.helper.getWritableDatabase();
                        if (db != null) {
                            String[] args = {String.valueOf(this.callInfo.arriveName), String.valueOf(this.callInfo.arriveSido),
                                    String.valueOf(this.callInfo.arriveGugun), String.valueOf(this.callInfo.arriveDong),
                                    String.valueOf(this.callInfo.arriveJibun), String.valueOf(this.callInfo.arriveJibun2),
                                    String.valueOf(this.callInfo.arriveLongitude), String.valueOf(this.callInfo.arriveLatitude)};
                            Cursor cursor = db.rawQuery("SELECT * FROM CALL_ARRIVE WHERE NAME=? AND SIDO=? AND GUGUN=? AND DONG=?"
                                    + " AND JIBUN=? AND JIBUN2=? AND LONGITUDE=? AND LATITUDE=?;", args);
                            if (cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0)
                                db.execSQL("UPDATE CALL_ARRIVE SET UPDATE_DT=datetime('now','localtime') WHERE  NAME=? AND SIDO=?"
                                        + " AND GUGUN=? AND DONG=? AND JIBUN=? AND JIBUN2=? AND LONGITUDE=? AND LATITUDE=?;", args);
                            else
                                db.execSQL("INSERT INTO CALL_ARRIVE (NAME, SIDO, GUGUN, DONG, JIBUN, JIBUN2, LONGITUDE, LATITUDE, UPDATE_DT)"
                                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, datetime('now','localtime'));", args);
                            if (cursor != null) cursor.close();
                            db.close();
                        }
                    }


                    // The history rows are written before the request is sent, so they are
                    // recorded whatever the gateway answers. All request fields are set above,
                    // before execute hands them to the worker thread.
                    NewTaxiCallTask task = new NewTaxiCallTask();
                    task.execute();
                }
            }
            break;

            case R.id.cbCRD_CallKind1:{
                {
                    // The click has already toggled this checkbox. It is forced back on when
                    // reserved calls are not available, or when the reserved checkbox is hidden
                    // (voucher type) and the click just cleared it. The two boxes are then made
                    // opposite, so exactly one stays checked.
                    if (false == this.callKind2Button.isActivated() || (View.GONE == this.callKind2CheckBox.getVisibility() && false == this.callKind1CheckBox.isChecked())){
                        this.callKind1CheckBox.setChecked(true);
                    }
                    if (true == this.callKind1CheckBox.isChecked())
                        this.callKind2CheckBox.setChecked(false);
                    else
                        this.callKind2CheckBox.setChecked(true);
                    this.updateCallTypeView();
                    this.updateContentDescriptions();
                }
            }
            break;


            case R.id.cbCRD_CallKind2:{
                // When activated, the reserved checkbox's new state decides the immediate one,
                // keeping exactly one checked. When not activated, the click is undone and
                // immediate is restored.
                if (true == this.callKind2CheckBox.isActivated())
                {
                    if (true == this.callKind2CheckBox.isChecked())
                        this.callKind1CheckBox.setChecked(false);
                    else
                        this.callKind1CheckBox.setChecked(true);
                    this.updateCallTypeView();
                    this.updateContentDescriptions();
                }
                else{
                    this.callKind1CheckBox.setChecked(true);
                    this.callKind2CheckBox.setChecked(false);
                    this.updateCallTypeView();
                    this.updateContentDescriptions();
                }
            }
            break;



        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_request_detail);

        // Portrait is locked on every release except API 26, where the orientation request is
        // skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        this.memoEdit = this.findViewById(R.id.etCRD_Memo);

        this.callKind1CheckBox = this.findViewById(R.id.cbCRD_CallKind1);
        this.callKind2CheckBox = this.findViewById(R.id.cbCRD_CallKind2);
        this.option1CheckBox = this.findViewById(R.id.cbCRD_Option1);
        this.option2CheckBox = this.findViewById(R.id.cbCRD_Option2);
        this.option3CheckBox = this.findViewById(R.id.cbCRD_Option3);

        this.callRequestButton = this.findViewById(R.id.btnCRD_CallRequest);
        this.quickCallButton = this.findViewById(R.id.btnCRD_AddQuickCall);
        this.option1Button = this.findViewById(R.id.btnCRD_Option1);
        this.option2Button = this.findViewById(R.id.btnCRD_Option2);
        this.option3Button = this.findViewById(R.id.btnCRD_Option3);
        this.callKind1Button = this.findViewById(R.id.btnCRD_CallKind1);
        this.callKind2Button = this.findViewById(R.id.btnCRD_CallKind2);

        this.titleView = this.findViewById(R.id.tvCRD_Title);
        this.startNameView = this.findViewById(R.id.tvCRD_Call_StartName);
        this.arriveNameView = this.findViewById(R.id.tvCRD_Call_ArriveName);
        this.reservationDateView = this.findViewById(R.id.tvCRD_ReservationDate);
        this.reservationDayView = this.findViewById(R.id.tvCRD_ReservationDayOfWeek);
        this.quickCallView = this.findViewById(R.id.tvCRD_QuickCall);
        this.reservationDescriptionView = this.findViewById(R.id.tvCRD_ReservationDescription);
        this.reservationTimePicker = this.findViewById(R.id.tpCRD_Reservation);
        this.reservationView = this.findViewById(R.id.vCRD_Reservation);


        this.orderTypeSpinner = this.findViewById(R.id.spinner_OrderType);
        // Three order-type labels; the chosen label's text itself becomes orderType in the
        // request.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"기타", "출퇴근", "병원"});

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderTypeSpinner.setAdapter(adapter);



        Intent intent = this.getIntent();
        // All later state starts from this item: the shown names, the call type, the history rows,
        // the QUICK_CALL lookup and the request body.
        this.callInfo = new QuickCallItem(intent);

        this.startNameView.setText(this.callInfo.startName);
        this.arriveNameView.setText(this.callInfo.arriveName);

        // The screen always opens on immediate call. The final updateCallTypeView then folds an
        // incoming type "1" to "0".
        this.callKind1CheckBox.setChecked(true);
        this.callKind2CheckBox.setChecked(false);

        SharedPreferences sharedPreferences = this.getSharedPreferences("call", Context.MODE_PRIVATE);
        this.memoEdit.setText(
                sharedPreferences != null?
                        sharedPreferences.getString("memo", ""):
                        "");



        // One timestamp feeds all three calendars, so the shown date, the stored reservation date
        // and the weekday all refer to the same tomorrow.
        long currentMillis = CommonUtil.getCurrentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.add(Calendar.DATE,1);

        // The shown date has no padding, for example month 3 and day 5 give "3월5일", unlike the
        // zero-padded reservationDate below.
        String reservationDate = String.format("%d월%d일",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);

        calendar.add(Calendar.DATE,1);
        this.reservationDate = String.format("%04d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));

        // The hour comes from a separate new Date formatted as "HH" ("00" to "23") and parsed to
        // an int, not from currentMillis.
        Date date = new Date();
        SimpleDateFormat dayTime = new SimpleDateFormat("HH");
        this.currentHourOfDay = CommonUtil.parseInt(dayTime.format(date));

        this.reservationDateView.setText(reservationDate);

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.add(Calendar.DATE,1);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Slot 0 of strDays is an empty filler,
        // and any value outside 1 to 7 shows nothing.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String strDays[] = {"", "일요일", "월요일", "화요일", "수요일", "목요일",
                "금요일", "토요일"};

        this.reservationDayView.setText((0 < dayOfWeek && dayOfWeek < 8)?
                strDays[dayOfWeek]: "");


        QuickCallItem item = this.callInfo;

        String eCallType = item.callType;
        String eSidoCd = item.sidoCode;
        String eAreaCd = item.areaCode;
        String eAreaName = item.areaName;

        String eStapntName = item.startName;
        String eStapntSido = item.startSido;
        String eStapntGugu = item.startGugun;
        String eStapntDong = item.startDong;
        String eStapntJibun = item.startJibun;
        String eStapntJibun2 = item.startJibun2;
        String eStapntX = item.startLongitude;
        String eStapntY = item.startLatitude;

        String eAriveName = item.arriveName;
        String eAriveSido = item.arriveSido;
        String eAriveGugu = item.arriveGugun;
        String eAriveDong = item.arriveDong;
        String eAriveJibun = item.arriveJibun;
        String eAriveJibun2 = item.arriveJibun2;
        String eAriveX = item.arriveLongitude;
        String eAriveY = item.arriveLatitude;

        // Folds reserved into waiting in the same way as the add-quick-call branch, so the lookup
        // compares against entries as they are stored.
        if (true == "1".equals(eCallType)){
            eCallType = "0";
        }

        // exist is true only when a QUICK_CALL row matches all twenty values, call type, region
        // and both places; it picks the quick-call label and its description.
        boolean exist = false;
        CallDao callDao = CallDao.getInstance();
        synchronized (callDao) {
            SQLiteDatabase db = callDao.helper.getWritableDatabase();
            if (db != null) {
                // the values are bound as arguments; a null value is bound as the text "null"
                Cursor cursor = db.rawQuery("SELECT * FROM QUICK_CALL WHERE CALLTYPE=? AND SIDOCD=? AND AREACD=? AND AREANAME=?"
                                + " AND NAME=? AND SIDO=? AND GUGUN=? AND DONG=? AND JIBUN=? AND JIBUN2=? AND LONGITUDE=? AND LATITUDE=?"
                                + " AND NAME_A=? AND SIDO_A=? AND GUGUN_A=? AND DONG_A=? AND JIBUN_A=? AND JIBUN2_A=? AND LONGITUDE_A=?"
                                + " AND LATITUDE_A=?;",
                        new String[]{String.valueOf(eCallType), String.valueOf(eSidoCd), String.valueOf(eAreaCd),
                                String.valueOf(eAreaName), String.valueOf(eStapntName), String.valueOf(eStapntSido),
                                String.valueOf(eStapntGugu), String.valueOf(eStapntDong), String.valueOf(eStapntJibun),
                                String.valueOf(eStapntJibun2), String.valueOf(eStapntX), String.valueOf(eStapntY),
                                String.valueOf(eAriveName), String.valueOf(eAriveSido), String.valueOf(eAriveGugu),
                                String.valueOf(eAriveDong), String.valueOf(eAriveJibun), String.valueOf(eAriveJibun2),
                                String.valueOf(eAriveX), String.valueOf(eAriveY)});
                exist = cursor != null && true == cursor.moveToFirst() && cursor.getCount() > 0;
                if (cursor != null) cursor.close();
                db.close();
            }
        }

        // The condition is equivalent to testing exist directly.
        if (1 == (exist? 1: 0)){
            this.quickCallView.setText("추가 완료");
            this.quickCallButton.setContentDescription("간편접수 추가 완료");
        }
        else{
            this.quickCallView.setText("간편접수 추가");
            this.quickCallButton.setContentDescription("간편접수 추가");
        }

        // Runs last because it reads the checkboxes, callInfo and currentHourOfDay, all of which
        // are set above.
        this.updateCallTypeView();
        this.updateContentDescriptions();
    }


    // call types: "0" waiting call, "1" reserved call, "2" voucher call
    public final void updateCallTypeView(){

        // Only "0" and "1" are swapped to follow the immediate checkbox. A voucher "2" is never
        // changed, and for any other value the branches below leave the widgets as they are; only
        // the title is updated.
        if (true == this.callKind1CheckBox.isChecked()){
            if (true == "1".equals(this.callInfo.callType)){
                this.callInfo.callType = "0";
            }
        }
        else{
            if (true == "0".equals(this.callInfo.callType)){
                this.callInfo.callType = "1";
            }
        }

        // The title is built from areaName; a null areaName is shown as the text "null".
        this.titleView.setText(this.callInfo.areaName + " 배차접수 상세");
        this.setTitle(this.callInfo.areaName + " 배차접수 상세");

        if (true == "0".equals(this.callInfo.callType)){
            this.callRequestButton.setText("특별교통수단 콜 대기 요청");
            this.reservationView.setVisibility(View.GONE);
            this.reservationDescriptionView.setVisibility(View.VISIBLE);
            this.callKind2CheckBox.setVisibility(View.VISIBLE);
            this.callKind2Button.setVisibility(View.VISIBLE);

            // Reserved-call controls are activated only from 21:00 to 23:59. For example, hour 20
            // deactivates them, and the click branches then keep the immediate call selected.
            if (21 <= this.currentHourOfDay){
                this.callKind2CheckBox.setActivated(true);
                this.callKind2Button.setActivated(true);
            }
            else{
                this.callKind2CheckBox.setActivated(false);
                this.callKind2Button.setActivated(false);
            }
        }
        else if (true == "1".equals(this.callInfo.callType)){
            this.callRequestButton.setText("특별교통수단 콜 예약 요청");
            this.reservationView.setVisibility(View.VISIBLE);
            this.reservationDescriptionView.setVisibility(View.GONE);
            this.callKind2CheckBox.setVisibility(View.VISIBLE);
            this.callKind2Button.setVisibility(View.VISIBLE);

            if (21 <= this.currentHourOfDay){
                this.callKind2CheckBox.setActivated(true);
                this.callKind2Button.setActivated(true);
            }
            else{
                this.callKind2CheckBox.setActivated(false);
                this.callKind2Button.setActivated(false);
            }

        }
        else if (true == "2".equals(this.callInfo.callType)){
            // A voucher call hides and deactivates the reserved controls. The cbCRD_CallKind1
            // branch then sees the reserved box GONE and keeps the immediate box checked.
            this.callRequestButton.setText("바우처 콜 차량 요청");
            this.callKind2CheckBox.setVisibility(View.GONE);
            this.callKind2Button.setVisibility(View.GONE);
            this.callKind2CheckBox.setActivated(false);
            this.callKind2Button.setActivated(false);
            this.reservationView.setVisibility(View.GONE);
            this.reservationDescriptionView.setVisibility(View.GONE);
        }
    }


    /**
     * Each text depends only on its checkbox's checked state, so this must run after any checkbox
     * change for accessibility services to announce the current selection.
     */
    public void updateContentDescriptions(){
        this.option1Button.setContentDescription(true == this.option1CheckBox.isChecked()?
                "선택됨 휠체어":
                "선택 안됨 휠체어");
        this.option2Button.setContentDescription(true == this.option2CheckBox.isChecked()?
                "선택됨 승하차시 도움":
                "선택 안됨 승하차시 도움");
        this.option3Button.setContentDescription(true == this.option3CheckBox.isChecked()?
                "선택됨 동승자":
                "선택 안됨 동승자");
        this.callKind1Button.setContentDescription(true == this.callKind1CheckBox.isChecked()?
                "선택됨 즉시콜":
                "선택 안됨 즉시콜");
        this.callKind2Button.setContentDescription(true == this.callKind2CheckBox.isChecked()?
                "선택됨 예약콜":
                "선택 안됨 예약콜");
    }


    /**
     * onPreExecute shows the waiting dialog on the UI thread, doInBackground builds and posts the
     * JSON off it, and onPostExecute, back on the UI thread, acts on the returned code.
     */
    public class NewTaxiCallTask extends AsyncTask<String, String, Integer> {

        @Override
        public void onPreExecute(){
            // A dialog is created only when none is held, so a second run while one is showing
            // reuses it; onPostExecute and onCancelled dismiss it and clear the field.
            if (null == CallRequestDetailActivity.this.loadingDialog) {
                CallRequestDetailActivity.this.loadingDialog = new WaitingDialog(CallRequestDetailActivity.this);
                CallRequestDetailActivity.this.loadingDialog.show();
            }

            super.onPreExecute();
        }

        @Override
        public void onCancelled() {

            if (null != CallRequestDetailActivity.this.loadingDialog) {
                CallRequestDetailActivity.this.loadingDialog.dismiss();
                CallRequestDetailActivity.this.loadingDialog = null;
            }

            super.onCancelled();
        }

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground returns, so the values it reads are the final ones.
         */
        public String resultMessage = "";
        public String popupMessage = "";
        @Override
        public Integer doInBackground(String... values)
        {
            // 1: success, -1: show popup message, 0: show result message
            int result = 0;


            // The header holds a fixed areaCd and the uid from RegionRegistry; the body holds the
            // region codes, the call type, the reservation values, both places and both memos.
            try {
                String url = "https://gateway.example:9200";

                String cmd = "/callappgw/NewTaxiCall";
                JSONObject json = new JSONObject();

                JSONObject header = new JSONObject();
                JSONObject reqHeader = new JSONObject();
                reqHeader.put("areaCd", "00001");
                reqHeader.put("uid", RegionRegistry.getInstance().getUid());
                header.put("reqHeader", reqHeader);
                json.put("header", header);


                JSONObject body = new JSONObject();
                JSONObject reqNewTaxiCall = new JSONObject();
                reqNewTaxiCall.put("sidocd", callInfo.sidoCode);
                reqNewTaxiCall.put("areacd", callInfo.areaCode);
                reqNewTaxiCall.put("callType", callInfo.callType);

                reqNewTaxiCall.put("orderType", orderType);
                reqNewTaxiCall.put("rsvYn", reservedYn);
                reqNewTaxiCall.put("rsvTime", reservedTime);
                reqNewTaxiCall.put("stNm", callInfo.startName);
                reqNewTaxiCall.put("stPosX", callInfo.startLongitude);
                reqNewTaxiCall.put("stPosY", callInfo.startLatitude);
                reqNewTaxiCall.put("stSido", callInfo.startSido);
                reqNewTaxiCall.put("stGugun", callInfo.startGugun);
                reqNewTaxiCall.put("stDong", callInfo.startDong);
                // The lot number is joined with its sub-number only when the sub-number is
                // non-empty and does not parse to 0. For example, "123" with "4" gives "123-4",
                // while "123" with "0", "" or null gives "123".
                reqNewTaxiCall.put("stJibun", (null == callInfo.startJibun2 || 0 == callInfo.startJibun2.length() || 0 == CommonUtil.parseInt(callInfo.startJibun2))?
                        callInfo.startJibun:
                        callInfo.startJibun + "-" + callInfo.startJibun2);
                reqNewTaxiCall.put("edNm", callInfo.arriveName);
                reqNewTaxiCall.put("edPosX", callInfo.arriveLongitude);
                reqNewTaxiCall.put("edPosY", callInfo.arriveLatitude);
                reqNewTaxiCall.put("edSido", callInfo.arriveSido);
                reqNewTaxiCall.put("edGugun", callInfo.arriveGugun);
                reqNewTaxiCall.put("edDong", callInfo.arriveDong);
                reqNewTaxiCall.put("edJibun", (null == callInfo.arriveJibun2 || 0 == callInfo.arriveJibun2.length() || 0 == CommonUtil.parseInt(callInfo.arriveJibun2))?
                                callInfo.arriveJibun:
                        callInfo.arriveJibun + "-" + callInfo.arriveJibun2);
                reqNewTaxiCall.put("memo1", memo1);
                reqNewTaxiCall.put("memo2", memo2);

                body.put("reqNewTaxiCall", reqNewTaxiCall);
                json.put("body", body);



                // When no response arrives, the result code stays 0 and onPostExecute shows
                // whatever resultMessage holds.
                String response = CommonUtil.postJson(json, url + cmd);
                if (response != null){

                    JSONObject jsonRespose = new JSONObject(response);
                    // getJSONObject and getString throw JSONException when a key is missing. The
                    // catch below then returns the code set so far, which is 0 unless success was
                    // already recorded.
                    JSONObject jsonHeader = jsonRespose.getJSONObject("header");
                    JSONObject jsonBody = jsonRespose.getJSONObject("body");


                    JSONObject jsonResHeader = jsonHeader.getJSONObject("resHeader");

                    jsonResHeader.getString("resultCd");
                    resultMessage = jsonResHeader.getString("resultMsg");

                    JSONObject jsonResNewTaxiCall = jsonBody.getJSONObject("resNewTaxiCall");

                    // Success requires resultMsg to equal that exact text. Otherwise a non-empty
                    // popupmsg gives -1 and shows a popup; an empty one gives 0 and shows
                    // resultMsg as a message.
                    if (true == ("성공".equals(resultMessage))){
                        result = 1;
                    }
                    else{
                        this.popupMessage = CommonUtil.getJsonString(jsonResNewTaxiCall, "popupmsg");
                        if (0 < this.popupMessage.length()){
                            result = -1;
                        }
                    }
                }
            }
            catch (JSONException e) {
                // a malformed response is reported with the result message
            }

            return result;
        }
        @Override
        public void onPostExecute(Integer result) {

            if (null != CallRequestDetailActivity.this.loadingDialog) {
                CallRequestDetailActivity.this.loadingDialog.dismiss();
                CallRequestDetailActivity.this.loadingDialog = null;
            }

            if (1 == result)
            {
                // REORDER_TO_FRONT brings an existing CallListActivity instance forward instead of
                // stacking a new one. This screen then finishes with a fade transition.
                Intent intent = new Intent(CallRequestDetailActivity.this, CallListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                CallRequestDetailActivity.this.startActivity(intent);
                CallRequestDetailActivity.this.finish();
                CallRequestDetailActivity.this.overridePendingTransition(
                        android.R.anim.fade_in,android.R.anim.fade_out);

            }
            else if (-1 == result)
            {
                CommonUtil.showInfoPopup(CallRequestDetailActivity.this, this.popupMessage, 0);
            }
            else{
                CommonUtil.showMessage(CallRequestDetailActivity.this, this.resultMessage);
            }

            super.onPostExecute(result);
        }

    }
}
