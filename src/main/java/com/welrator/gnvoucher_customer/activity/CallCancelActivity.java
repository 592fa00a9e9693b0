/*
 * Asks whether to cancel a call and, on confirmation, sends a CancelTaxiCall request to the
 * gateway. onCreate builds a CallInfo from the launching Intent and labels the confirm button with
 * its cancel message. onClick starts CancelCallTask or closes the screen. The task shows a
 * WaitingDialog while the request runs off the main thread. On success it returns result code 3
 * and closes; any other outcome keeps the screen open and shows the server's message.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.util.CommonUtil;

import app.region.RegionRegistry;
import app.adapter.CallInfo;
import app.dialog.WaitingDialog;

import com.welrator.gnvoucher_customer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CallCancelActivity extends AppCompatActivity {
    public AppCompatTextView labelView;

    public AppCompatButton callButton;
    public CallInfo callInfo;
    /**
     * Shared by the task callbacks and null when no dialog is showing, so onPreExecute only
     * creates one when none is already up.
     */
    public WaitingDialog progressDialog = null;

    public class CancelCallTask extends AsyncTask {
        /**
         * Holds the server's resultMsg once a reply is parsed; it stays empty when postJson
         * returns null or parsing throws, so the failure message shown is then empty.
         */
        public String resultMessage = "";

        public void onPreExecute() {
            if (CallCancelActivity.this.progressDialog == null) {
                CallCancelActivity.this.progressDialog = new WaitingDialog(CallCancelActivity.this);
                CallCancelActivity.this.progressDialog.show();
            }
            super.onPreExecute();
        }

        /**
         * Expects a String array holding the call id and then the cause code. The request nests
         * them as header.reqHeader (area code and uid) and body.reqCancelTaxiCall (callId, causeCd
         * and an empty causeMsg).
         */
        public Object doInBackground(Object[] args) {
            String[] params = (String[]) args;
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("https://gateway.example:9200");
                stringBuilder.append("/callappgw");
                stringBuilder.append("/CancelTaxiCall");
                String url = stringBuilder.toString();
                JSONObject request = new JSONObject();
                JSONObject header = new JSONObject();
                JSONObject reqHeader = new JSONObject();
                reqHeader.put("areaCd", "00001");
                reqHeader.put("uid", RegionRegistry.getInstance().getUid());
                header.put("reqHeader", reqHeader);
                request.put("header", header);
                JSONObject body = new JSONObject();
                JSONObject reqBody = new JSONObject();
                reqBody.put("callId", params[0]);
                reqBody.put("causeCd", params[1]);
                reqBody.put("causeMsg", "");
                body.put("reqCancelTaxiCall", reqBody);
                request.put("body", body);
                String response = CommonUtil.postJson(request, url);
                // A null response, a missing header, body or resHeader key, or any other resultMsg
                // all end at the return of 0 below.
                if (response != null) {
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject responseHeader = responseJson.getJSONObject("header");
                    JSONObject responseBody = responseJson.getJSONObject("body");
                    JSONObject resHeader = responseHeader.getJSONObject("resHeader");
                    String resultCode = resHeader.getString("resultCd");
                    this.resultMessage = resHeader.getString("resultMsg");
                    // Success is judged only by resultMsg matching the fixed text exactly; a reply
                    // whose message differs by one character returns 0, and that message is shown
                    // to the user.
                    if (true == "성공".equals(this.resultMessage)) {
                        return Integer.valueOf(1);
                    }
                }
            } catch (JSONException e) {
            }
            return Integer.valueOf(0);
        }

        public void onPostExecute(Object result) {
            int intValue = ((Integer) result).intValue();
            if (CallCancelActivity.this.progressDialog != null) {
                CallCancelActivity.this.progressDialog.dismiss();
                CallCancelActivity.this.progressDialog = null;
            }
            super.onPostExecute(Integer.valueOf(intValue));
            if (1 == intValue) {
                CommonUtil.showMessage(CallCancelActivity.this, "콜이 취소되었습니다.");
                // Only this path sets a result; closing through the cancel button or the
                // background leaves the caller with RESULT_CANCELED.
                CallCancelActivity.this.setResult(3);
                CallCancelActivity.this.finish();
            } else {
                CommonUtil.showMessage(CallCancelActivity.this, this.resultMessage);
            }
        }

        public void onCancelled() {
            if (CallCancelActivity.this.progressDialog != null) {
                CallCancelActivity.this.progressDialog.dismiss();
                CallCancelActivity.this.progressDialog = null;
            }
            super.onCancelled();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Sends the call id from the CallInfo built in onCreate together with cause code "21";
            // doInBackground reads them as params[0] and params[1].
            case R.id.btnCC_CallCancel:
                (new CancelCallTask()).execute(new String[]{this.callInfo.callId, "21"});
                break;
            case R.id.btnCC_Cancel:
            case R.id.clCC_Background:
                finish();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_cancel);
        setTitle(" ");
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.labelView = findViewById(R.id.tvCC_Label);
        this.callButton = findViewById(R.id.btnCC_CallCancel);

        // callInfo must be set before any click, since the confirm button reads its callId.
        this.callInfo = new CallInfo(getIntent());
        this.callButton.setText(this.callInfo.getCancelMessage());
        this.labelView.setText("콜 취소 하시겠습니까?");
    }
}
