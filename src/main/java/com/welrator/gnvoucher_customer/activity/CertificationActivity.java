/*
 * Runs phone-number certification in two steps, each handled by an AsyncTask that posts JSON to
 * the gateway and reads the reply on the UI thread. The request button sends the typed number
 * through SendSmsTask and raises smsRequested. Only once that flag is up does the confirm button
 * accept a code, which VerifyCodeTask sends together with the number. When the server's resultMsg
 * equals the success text, VerifyCodeTask stores the UidCodec-encoded number through
 * CommonUtil.keepCertifiedUid and closes the screen. Otherwise the server's message is shown and
 * the user stays on the screen.
 */
package com.welrator.gnvoucher_customer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.common.util.CommonUtil;

import app.region.RegionRegistry;
import app.shared.core.util.UidCodec;

import com.welrator.gnvoucher_customer.R;

import org.json.JSONException;
import org.json.JSONObject;

// Phone number certification by SMS code.
//

public class CertificationActivity extends AppCompatActivity
{

    /**
     * Holds the number both tasks send; it is re-read on every click rather than cached.
     */
    public AppCompatEditText phoneNumberField;

    public AppCompatEditText certCodeField;

    /**
     * Used only as a touch target that dismisses the keyboard.
     */
    public AppCompatImageView circleImage;

    /**
     * Gate for the confirm button, lowered again in onCreate.
     */
    public boolean smsRequested = false;

    /**
     * Dispatches by view id; ids not listed fall through the switch and do nothing.
     */
    public void onClick(View view)
    {
        int viewId;

        viewId = view.getId();
        switch (viewId)
        {
            case R.id.btnC_Back:
                finish();
                break;
            case R.id.btnC_ReqSms:
            {
                // At least seven characters are required; for example "0101234" (7) passes and
                // "010123" (6) shows the too-short message, and characters are not checked to be
                // digits.
                if(phoneNumberField.getText().toString().length() > 6)
                {
                    SendSmsTask sendTask;
                    String phoneNumber;

                    phoneNumber = phoneNumberField.getText().toString();
                    sendTask = new SendSmsTask();
                    // SendSmsTask reads only index 0 of this array as the phone number.
                    sendTask.execute(new String[]{phoneNumber});

                    hideKeyboard();

                    // Set as soon as the task is started, before any reply, so a failed SMS
                    // request still unlocks the confirm button.
                    smsRequested = true;
                }
                else
                {
                    CommonUtil.showMessage(this, "휴대폰 번호가 너무 짧습니다.");
                }
                break;
            }
            case R.id.btnC_ReqConfirm:
            {
                if(false == smsRequested)
                {
                    String msg = "인증SMS 요청을 먼저 하셔야 합니다.";
                    CommonUtil.showMessage(this, msg);
                }
                else
                {
                    // The code needs at least four characters; "1234" passes and "123" is
                    // rejected.
                    if(certCodeField.getText().toString().length() > 3)
                    {
                        VerifyCodeTask verifyCodeTask;
                        String phoneNumber;
                        String certCode;

                        phoneNumber = phoneNumberField.getText().toString();
                        certCode = certCodeField.getText().toString();

                        verifyCodeTask = new VerifyCodeTask();
                        // Order matters: VerifyCodeTask reads index 0 as the phone number and
                        // index 1 as the code.
                        verifyCodeTask.execute(new String[]{phoneNumber, certCode});

                        hideKeyboard();
                    }
                    else
                    {
                        String msg = "인증번호가 너무 짧습니다.";
                        CommonUtil.showMessage(this, msg);
                    }
                }
                break;
            }
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);

        setTitle("본인 인증");
        // Portrait is locked on every release except Android 8.0 (API 26), where the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A recreated activity starts with the confirm button locked again.
        smsRequested = false;

        phoneNumberField = findViewById(R.id.etC_PhoneNumber);
        certCodeField = findViewById(R.id.etC_Certification);
        circleImage = findViewById(R.id.ivC_Circle);

        // 키보드 엔터 버튼 처리
        phoneNumberField.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action is consumed; returning false for other actions leaves them
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        certCodeField.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // 화면터치로 키보드 숨김.
        circleImage.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hideKeyboard();
                }
                // Returning false leaves the touch unconsumed, so the view's other handling still
                // runs after the keyboard is hidden.
                return false;
            }
        });

        phoneNumberField.requestFocus();
    }

    /**
     * Hides the soft keyboard from both fields' window tokens; if no input manager is available it
     * returns without doing anything.
     */
    public void hideKeyboard()
    {
        InputMethodManager mgr;

        mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr == null) {
            return;
        }
        mgr.hideSoftInputFromWindow(phoneNumberField.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(certCodeField.getWindowToken(), 0);
    }

    /**
     * Asks the gateway to send a certification SMS; doInBackground returns Integer 1 for success
     * and 0 for anything else, and onPostExecute turns that into a message.
     */
    public class SendSmsTask extends AsyncTask
    {

        /**
         * Set from the reply's resultMsg in the background and read in onPostExecute; if no
         * parseable reply arrives it keeps its empty start value.
         */
        public String resultMessage = "";

        /**
         * Joined with cdSmsPort and the request path to form the endpoint; VerifyCodeTask repeats
         * the same two constants.
         */
        static public final String cdUrl = "https://gateway.example";

        static public final String cdSmsPort = ":9200";

        public Object doInBackground(Object[] objects)
        {
            String phoneNumber;
            int resultValue = 0;

            // The array passed to execute arrives here as Object[], so it is cast back to
            // String[].
            phoneNumber = ((String[])objects)[0];

            try
            {
                JSONObject jobj;
                JSONObject headerObj;
                JSONObject reqHeaderObj;
                JSONObject bodyObj;
                JSONObject reqBodyObj;

                jobj = new JSONObject();
                headerObj = new JSONObject();
                reqHeaderObj = new JSONObject();
                reqHeaderObj.put("areaCd", "00001");
                // The server receives the UidCodec-encoded number, never the raw digits.
                reqHeaderObj.put("uid", UidCodec.encode(phoneNumber));
                headerObj.put("reqHeader", reqHeaderObj);
                jobj.put("header", headerObj);

                bodyObj = new JSONObject();
                reqBodyObj = new JSONObject();
                // The body is keyed by the operation name, and it carries only the device token
                // from RegionRegistry.
                reqBodyObj.put("devToken", RegionRegistry.getInstance().getDeviceToken());
                bodyObj.put("reqSmsGenCertCode", reqBodyObj);
                jobj.put("body", bodyObj);

                String receivedMsg;

                // A null reply leaves resultValue at 0 and resultMessage empty.
                receivedMsg = CommonUtil.postJson(jobj, cdUrl + cdSmsPort + "/callappgw/SmsGenCertCode");
                if(null != receivedMsg)
                {
                    JSONObject resultObj;

                    // getJSONObject and getString throw JSONException if header, body, resHeader,
                    // resultCd or resultMsg is missing; the catch below then leaves the result at
                    // 0.
                    resultObj = new JSONObject(receivedMsg);
                    headerObj = resultObj.getJSONObject("header");
                    bodyObj = resultObj.getJSONObject("body");
                    reqHeaderObj = headerObj.getJSONObject("resHeader");
                    String cd = reqHeaderObj.getString("resultCd");
                    resultMessage = reqHeaderObj.getString("resultMsg");
                    // Success is decided only by an exact match of resultMsg with the success
                    // text; resultCd is read but has no effect on the outcome.
                    if (true == "성공".equals(resultMessage))
                    {
                        resultValue = 1;
                    }
                }
            }
            catch (JSONException e)
            {

            }

            return (Integer)resultValue;

        }

        public void onPostExecute(Object o)
        {
            // Runs on the UI thread and receives the Integer from doInBackground: 1 shows the
            // fixed success text, and anything else shows the server's message.
            if(1 == ((Integer)o).intValue())
            {
                String msg = "인증 SMS 요청에 성공하였습니다.";
                CommonUtil.showMessage(CertificationActivity.this, msg);
            }
            else
            {
                CommonUtil.showMessage(CertificationActivity.this, resultMessage);
            }
            super.onPostExecute(o);
        }


        public void onCancelled()
        {
            super.onCancelled();
        }


        public void onPreExecute()
        {
            super.onPreExecute();
        }

    }

    /**
     * Sends the phone number and the typed code for confirmation, using the same request and reply
     * layout as SendSmsTask with a different operation key and path.
     */
    public class VerifyCodeTask extends AsyncTask
    {

        public String resultMessage = "";

        static public final String cdUrl = "https://gateway.example";

        static public final String cdSmsPort = ":9200";

        /**
         * Filled in doInBackground and read in onPostExecute, so the uid kept after success is
         * exactly the one the server confirmed.
         */
        public String userId = "";

        public Object doInBackground(Object[] objects)
        {
            String phoneNumber;
            String smsCode;
            int resultValue = 0;

            String[] params = (String[])objects;
            phoneNumber = params[0];
            smsCode = params[1];

            try
            {
                JSONObject jobj;
                JSONObject headerObj;
                JSONObject reqHeaderObj;
                JSONObject bodyObj;
                JSONObject reqBodyObj;
                String netUri;

                jobj = new JSONObject();
                headerObj = new JSONObject();
                reqHeaderObj = new JSONObject();
                reqHeaderObj.put("areaCd", "00001");

                userId = UidCodec.encode(phoneNumber);
                reqHeaderObj.put("uid", userId);
                headerObj.put("reqHeader", reqHeaderObj);
                jobj.put("header", headerObj);

                bodyObj = new JSONObject();
                reqBodyObj = new JSONObject();
                // The body holds the user's code alongside the device token.
                reqBodyObj.put("smsCode", smsCode);
                reqBodyObj.put("devToken", RegionRegistry.getInstance().getDeviceToken());
                bodyObj.put("reqSmsConfirmCertCode", reqBodyObj);
                jobj.put("body", bodyObj);

                netUri = cdUrl + cdSmsPort + "/callappgw/SmsConfirmCertCode";

                String receivedMsg;

                receivedMsg = CommonUtil.postJson(jobj, netUri);
                if(null != receivedMsg)
                {
                    JSONObject resultObj;

                    resultObj = new JSONObject(receivedMsg);
                    headerObj = resultObj.getJSONObject("header");
                    bodyObj = resultObj.getJSONObject("body");
                    reqHeaderObj = headerObj.getJSONObject("resHeader");
                    String cd = reqHeaderObj.getString("resultCd");
                    resultMessage = reqHeaderObj.getString("resultMsg");
                    if (true == "성공".equals(resultMessage))
                    {
                        resultValue = 1;
                    }
                }
            }
            catch (JSONException e)
            {

            }

            return (Integer)resultValue;

        }

        public void onPostExecute(Object o)
        {
            if(1 == ((Integer)o).intValue())
            {
                String msg = "인증에 성공하였습니다.";
                CommonUtil.showMessage(CertificationActivity.this, msg);
                // The encoded uid is stored before finish(), so whatever screen resumes next can
                // already see it.
                CommonUtil.keepCertifiedUid(CertificationActivity.this, userId);
                finish();
            }
            else
            {
                CommonUtil.showMessage(CertificationActivity.this, resultMessage);
            }
            super.onPostExecute(o);
        }


        public void onCancelled()
        {
            super.onCancelled();
        }


        public void onPreExecute()
        {
            super.onPreExecute();
        }

    }
}
