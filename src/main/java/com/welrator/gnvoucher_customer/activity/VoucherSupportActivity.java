/*
 * Shows the voucher taxi support for the current user: the monthly and daily fee limits and
 * ride-count limits, each with the amount remaining. onCreate binds the views, prints today's
 * date, hides every amount row and starts FetchVoucherSupportTask; the refresh button starts a new
 * task. In the background the task posts a JSON request, copies the reply fields into its own
 * string fields and returns 1 for success or 0 otherwise. onPostExecute runs on the UI thread and
 * shows each row group only when its support value is a positive number.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.region.RegionRegistry;
import app.ui.util.TextHelper;
import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherSupportActivity extends AppCompatActivity
{
    public AppCompatTextView dateView = null;
    /**
     * Four groups (month fee, month count, day fee, day count) each have two labels and two
     * values. Value 1 is the support limit and value 2 the remainder, and each group is shown or
     * hidden as a unit.
     */
    public AppCompatTextView feeMonthLabel1 = null;
    public AppCompatTextView feeMonthLabel2 = null;
    public AppCompatTextView feeMonth1 = null;
    public AppCompatTextView feeMonth2 = null;
    public AppCompatTextView countMonthLabel1 = null;
    public AppCompatTextView countMonthLabel2 = null;
    public AppCompatTextView countMonth1 = null;
    public AppCompatTextView countMonth2 = null;

    public AppCompatTextView feeDayLabel1 = null;
    public AppCompatTextView feeDayLabel2 = null;
    public AppCompatTextView feeDay1 = null;
    public AppCompatTextView feeDay2 = null;
    public AppCompatTextView countDayLabel1 = null;
    public AppCompatTextView countDayLabel2 = null;
    public AppCompatTextView countDay1 = null;
    public AppCompatTextView countDay2 = null;

    public VoucherSupportActivity()
    {
        ;
    }

    @Override
    public void onCreate(Bundle instanceBundle)
    {
        super.onCreate(instanceBundle);

        setContentView(R.layout.activity_voucher_support);
        setTitle("바우처 택시 지원금 조회");

        if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 레이아웃
        dateView = findViewById(R.id.tvVS_Date);
        feeMonthLabel1 = findViewById(R.id.tvVS_FeeMonthLabel1);
        feeMonthLabel2 = findViewById(R.id.tvVS_FeeMonthLabel2);
        feeMonth1 = findViewById(R.id.tvVS_FeeMonth1);
        feeMonth2 = findViewById(R.id.tvVS_FeeMonth2);
        countMonthLabel1 = findViewById(R.id.tvVS_CountMonthLabel1);
        countMonthLabel2 = findViewById(R.id.tvVS_CountMonthLabel2);
        countMonth1 = findViewById(R.id.tvVS_CountMonth1);
        countMonth2 = findViewById(R.id.tvVS_CountMonth2);

        feeDayLabel1 = findViewById(R.id.tvVS_FeeDayLabel1);
        feeDayLabel2 = findViewById(R.id.tvVS_FeeDayLabel2);
        feeDay1 = findViewById(R.id.tvVS_FeeDay1);
        feeDay2 = findViewById(R.id.tvVS_FeeDay2);
        countDayLabel1 = findViewById(R.id.tvVS_CountDayLabel1);
        countDayLabel2 = findViewById(R.id.tvVS_CountDayLabel2);
        countDay1 = findViewById(R.id.tvVS_CountDay1);
        countDay2 = findViewById(R.id.tvVS_CountDay2);

        // 현재 일시
        long currentTime = CommonUtil.getCurrentTimeMillis();
        // The calendar takes the time from CommonUtil.getCurrentTimeMillis in the device's default
        // zone.
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(currentTime);

        // Calendar.MONTH is zero-based, hence the +1: a March date gives 2 and prints 3.
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is turned into a name by
        // CommonUtil.getWeekdayName.
        dateView.setText(TextHelper.newBuilder("날짜 : ")
            .append(String.format("%d년 %d월 %d일 %s",
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH) + 1,
                calender.get(Calendar.DAY_OF_MONTH),
                CommonUtil.getWeekdayName(calender.get(Calendar.DAY_OF_WEEK))))
            .toString());

        // 화면 정리 및 잔액 조회
        feeMonthLabel1.setVisibility(View.GONE);
        feeMonthLabel2.setVisibility(View.GONE);
        feeMonth1.setVisibility(View.GONE);
        feeMonth2.setVisibility(View.GONE);
        countMonthLabel1.setVisibility(View.GONE);
        countMonthLabel2.setVisibility(View.GONE);
        countMonth1.setVisibility(View.GONE);
        countMonth2.setVisibility(View.GONE);

        feeDayLabel1.setVisibility(View.GONE);
        feeDayLabel2.setVisibility(View.GONE);
        feeDay1.setVisibility(View.GONE);
        feeDay2.setVisibility(View.GONE);
        countDayLabel1.setVisibility(View.GONE);
        countDayLabel2.setVisibility(View.GONE);
        countDay1.setVisibility(View.GONE);
        countDay2.setVisibility(View.GONE);

        // All rows start hidden above, so nothing shows until a successful reply. An AsyncTask can
        // execute only once, so every fetch, here and on refresh, creates a new task.
        FetchVoucherSupportTask task = new FetchVoucherSupportTask();
        task.execute(new String[0]);
    }

    public void onClick(View buttonView)
    {
        int buttonId = buttonView.getId();

        switch (buttonId)
        {
            // Rows already shown stay until the new result arrives. A failed refresh leaves them
            // unchanged, because onPostExecute changes nothing unless the result is 1.
            case R.id.btnVS_Refresh:
            {
                FetchVoucherSupportTask task = new FetchVoucherSupportTask();
                task.execute(new String[0]);
            }
            break;

            // Both buttons simply close the screen.
            case R.id.btnVS_Back:
            case R.id.btnVS_Close:
                finish();
                break;
        }
    }

    /**
     * This is a raw AsyncTask: doInBackground returns an Integer boxed as Object, which
     * onPostExecute casts back. As an inner class, it writes to the outer activity's views.
     */
    public class FetchVoucherSupportTask extends AsyncTask
    {
        /**
         * It is set from resHeader.resultMsg whenever the reply parses that far; its text decides
         * success.
         */
        public String resultMessage = "";

        /**
         * The values are copied as strings from resVoucherSupport and stay empty unless the reply
         * succeeded. The length checks in onPostExecute rely on that.
         */
        public String supportMonFee = "";
        public String remainMonFee = "";
        public String supportDayFee = "";
        public String remainDayFee = "";
        public String supportMonCnt = "";
        public String remainMonCnt = "";
        public String supportDayCnt = "";
        public String remainDayCnt = "";

        FetchVoucherSupportTask()
        {
            ;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            // 0 marks failure; only the success branch sets 1.
            Integer result = 0;

            try
            {
                JSONObject postJson = new JSONObject();
                JSONObject headerJson = new JSONObject();
                JSONObject reqHeaderJson = new JSONObject();

                // The request is {"header":{"reqHeader":{"areaCd","uid"}},"body":{}}, with a fixed
                // area code and the uid taken from the RegionRegistry singleton.
                String areaCode = "00001";
                String uid = RegionRegistry.getInstance().getUid();
                reqHeaderJson.put("areaCd", areaCode);
                reqHeaderJson.put("uid", uid);
                headerJson.put("reqHeader", reqHeaderJson);
                postJson.put("header", headerJson);

                JSONObject bodyJson = new JSONObject();
                postJson.put("body", bodyJson);

                // The network call runs on this background thread; a null response leaves result
                // at 0.
                String responseData = CommonUtil.postJson(postJson, "https://gateway.example:9200" + "/callappgw/VoucherSupport");

                if (null != responseData)
                {
                    // getJSONObject and getString throw JSONException when a key is missing or of
                    // the wrong type, which jumps to the catch with result still 0.
                    JSONObject resultJson = new JSONObject(responseData);
                    JSONObject resultHeader = resultJson.getJSONObject("header");
                    JSONObject resultBody = resultJson.getJSONObject("body");
                    JSONObject resHeaderJson = resultHeader.getJSONObject("resHeader");

                    String resultCode = resHeaderJson.getString("resultCd");
                    // The message is read before the success test, so a failure reply still leaves
                    // its text in resultMessage.
                    resultMessage = resHeaderJson.getString("resultMsg");

                    // Success means the message text equals the fixed success string.
                    if (true == "성공".equals(resultMessage))
                    {
                        JSONObject resVoucherSupport = resultBody.getJSONObject("resVoucherSupport");

                        supportMonFee = CommonUtil.getJsonString(resVoucherSupport, "supportMonFee");
                        remainMonFee = CommonUtil.getJsonString(resVoucherSupport, "remainMonFee");
                        supportDayFee = CommonUtil.getJsonString(resVoucherSupport, "supportDayFee");
                        remainDayFee = CommonUtil.getJsonString(resVoucherSupport, "remainDayFee");

                        supportMonCnt = CommonUtil.getJsonString(resVoucherSupport, "supportMonCnt");
                        remainMonCnt = CommonUtil.getJsonString(resVoucherSupport, "remainMonCnt");
                        supportDayCnt = CommonUtil.getJsonString(resVoucherSupport, "supportDayCnt");
                        remainDayCnt = CommonUtil.getJsonString(resVoucherSupport, "remainDayCnt");

                        result = 1;
                    }
                }
            }
            catch (JSONException je)
            {
                // A parse failure is swallowed: fields set before the exception keep their values,
                // but the result stays 0, so onPostExecute shows nothing new.
                ;
            }

            return result;
        }

        @Override
        public void onPostExecute(Object result) // UI thread
        {
            // A value of 1 means the string fields hold a fresh successful reply.
            Integer callResult = (Integer) result;

            if (1 == callResult)
            {
                // The length test runs first, so toLong never sees an empty string. A group shows
                // only when its support value converts to a number above 0; otherwise it is
                // hidden. The remainder is not tested and is shown as received, passed through
                // CommonUtil.formatNumber with 원 appended.
                if ((0 < supportMonFee.length()) && (0 < CommonUtil.toLong(supportMonFee)))
                {
                    feeMonth1.setText(CommonUtil.formatNumber(supportMonFee) + "원");
                    feeMonth2.setText(CommonUtil.formatNumber(remainMonFee) + "원");
                    feeMonthLabel1.setVisibility(View.VISIBLE);
                    feeMonthLabel2.setVisibility(View.VISIBLE);
                    feeMonth1.setVisibility(View.VISIBLE);
                    feeMonth2.setVisibility(View.VISIBLE);
                }
                else
                {
                    feeMonthLabel1.setVisibility(View.GONE);
                    feeMonthLabel2.setVisibility(View.GONE);
                    feeMonth1.setVisibility(View.GONE);
                    feeMonth2.setVisibility(View.GONE);
                }

                // The daily fee pair follows the same rule, keyed on supportDayFee.
                if ((0 < supportDayFee.length()) && (0 < CommonUtil.toLong(supportDayFee)))
                {
                    feeDay1.setText(CommonUtil.formatNumber(supportDayFee) + "원");
                    feeDay2.setText(CommonUtil.formatNumber(remainDayFee) + "원");
                    feeDayLabel1.setVisibility(View.VISIBLE);
                    feeDayLabel2.setVisibility(View.VISIBLE);
                    feeDay1.setVisibility(View.VISIBLE);
                    feeDay2.setVisibility(View.VISIBLE);
                }
                else
                {
                    feeDayLabel1.setVisibility(View.GONE);
                    feeDayLabel2.setVisibility(View.GONE);
                    feeDay1.setVisibility(View.GONE);
                    feeDay2.setVisibility(View.GONE);
                }

                // Count groups use the same rule with 회 as the unit, keyed on supportMonCnt.
                if ((0 < supportMonCnt.length()) && (0 < CommonUtil.toLong(supportMonCnt)))
                {
                    countMonth1.setText(CommonUtil.formatNumber(supportMonCnt) + "회");
                    countMonth2.setText(CommonUtil.formatNumber(remainMonCnt) + "회");
                    countMonthLabel1.setVisibility(View.VISIBLE);
                    countMonthLabel2.setVisibility(View.VISIBLE);
                    countMonth1.setVisibility(View.VISIBLE);
                    countMonth2.setVisibility(View.VISIBLE);
                }
                else
                {
                    countMonthLabel1.setVisibility(View.GONE);
                    countMonthLabel2.setVisibility(View.GONE);
                    countMonth1.setVisibility(View.GONE);
                    countMonth2.setVisibility(View.GONE);
                }

                // The daily count pair is keyed on supportDayCnt; remainDayCnt is shown untested.
                if ((0 < supportDayCnt.length()) && (0 < CommonUtil.toLong(supportDayCnt)))
                {
                    countDay1.setText(CommonUtil.formatNumber(supportDayCnt) + "회");
                    countDay2.setText(CommonUtil.formatNumber(remainDayCnt) + "회");
                    countDayLabel1.setVisibility(View.VISIBLE);
                    countDayLabel2.setVisibility(View.VISIBLE);
                    countDay1.setVisibility(View.VISIBLE);
                    countDay2.setVisibility(View.VISIBLE);
                }
                else
                {
                    countDayLabel1.setVisibility(View.GONE);
                    countDayLabel2.setVisibility(View.GONE);
                    countDay1.setVisibility(View.GONE);
                    countDay2.setVisibility(View.GONE);
                }
            }

            super.onPostExecute(result);
        }

        @Override
        public void onCancelled()
        {
            super.onCancelled();
        }
    }
}
