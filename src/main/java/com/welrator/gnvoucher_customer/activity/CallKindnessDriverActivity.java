/*
 * Collects a star rating and a memo for a finished call and sends them to the gateway's
 * KindnessDriver endpoint. onCreate builds a CallInfo from the launching Intent. The send button
 * stores the rating in callInfo.custDrvPoint and starts KindnessTask with the call id, rating and
 * memo. If the reply's resultMsg equals the fixed success text, the background thread records the
 * rating through CallDao.updateCallDrvPoint, and onPostExecute returns result code 3 and closes.
 * Otherwise the server message is shown and the screen stays open.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import app.common.util.CommonUtil;

import app.region.RegionRegistry;
import app.adapter.CallInfo;
import app.db.CallDao;
import app.dialog.WaitingDialog;

import com.welrator.gnvoucher_customer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CallKindnessDriverActivity extends AppCompatActivity {
    public RatingBar ratingBar;
    public AppCompatEditText memoEdit;
    public CallInfo callInfo;
    /**
     * Null whenever no dialog is up; the task creates it once and dismisses and clears it both
     * when it completes and when it is cancelled.
     */
    public WaitingDialog progressDialog = null;

    public class KindnessTask extends AsyncTask {
        public String resultMessage = "";

        public void onPreExecute() {
            if (CallKindnessDriverActivity.this.progressDialog == null) {
                CallKindnessDriverActivity.this.progressDialog = new WaitingDialog(CallKindnessDriverActivity.this);
                CallKindnessDriverActivity.this.progressDialog.show();
            }
            super.onPreExecute();
        }

        /**
         * Takes the call id, rating and memo in that order, as built in onClick. It nests them
         * under body.reqKindnessDriver, next to the same header.reqHeader shape used by the cancel
         * request.
         */
        public Object doInBackground(Object[] args) {
            String[] params = (String[]) args;
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("https://gateway.example:9200");
                stringBuilder.append("/callappgw");
                stringBuilder.append("/KindnessDriver");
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
                reqBody.put("level", params[1]);
                reqBody.put("memo", params[2]);
                body.put("reqKindnessDriver", reqBody);
                request.put("body", body);
                String response = CommonUtil.postJson(request, url);
                if (response != null) {
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject responseHeader = responseJson.getJSONObject("header");
                    JSONObject responseBody = responseJson.getJSONObject("body");
                    JSONObject resHeader = responseHeader.getJSONObject("resHeader");
                    String resultCode = resHeader.getString("resultCd");
                    this.resultMessage = resHeader.getString("resultMsg");
                    if (true == "성공".equals(this.resultMessage)) {
                        // Runs on the background thread and uses the callInfo whose custDrvPoint
                        // onClick set just before starting the task, so the stored rating matches
                        // the one sent.
                        CallDao.getInstance().updateCallDrvPoint(CallKindnessDriverActivity.this.callInfo);
                        return Integer.valueOf(1);
                    }
                }
            } catch (JSONException e) {
            }
            // Reached for a null response, a JSON failure or a non-matching resultMsg;
            // resultMessage then holds the server's text or stays empty.
            return Integer.valueOf(0);
        }

        public void onPostExecute(Object result) {
            int intValue = ((Integer) result).intValue();
            if (CallKindnessDriverActivity.this.progressDialog != null) {
                CallKindnessDriverActivity.this.progressDialog.dismiss();
                CallKindnessDriverActivity.this.progressDialog = null;
            }
            super.onPostExecute(Integer.valueOf(intValue));
            if (1 == intValue) {
                // Result 3 is the value CallHistoryActivity checks under request code 14 before
                // reloading its list.
                CallKindnessDriverActivity.this.setResult(3);
                CallKindnessDriverActivity.this.finish();
            } else {
                CommonUtil.showMessage(CallKindnessDriverActivity.this, this.resultMessage);
            }
        }

        public void onCancelled() {
            if (CallKindnessDriverActivity.this.progressDialog != null) {
                CallKindnessDriverActivity.this.progressDialog.dismiss();
                CallKindnessDriverActivity.this.progressDialog = null;
            }
            super.onCancelled();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // A tap on the popup body only hides the keyboard, a tap on the background closes the
        // screen, and the send button falls through to the rating code below; taps on any other
        // view do nothing.
        if (id != R.id.btnCKD_Send) {
            if (id != R.id.clCKD_Background) {
                if (id == R.id.vCKD_Popup) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(this.memoEdit.getWindowToken(), 0);
                    }
                }
                return;
            } else {
                finish();
                return;
            }
        }
        // getRating returns a float and the cast truncates it, so 3.5 stars is sent as 3 and 0.5
        // becomes 0, which the next line turns into 1.
        int rating = (int) this.ratingBar.getRating();
        // an empty rating is sent as the lowest score
        rating = rating == 0 ? 1 : rating;
        // callInfo must already be set by onCreate; the rating is kept as a string such as "4"
        // because the task's parameters are strings.
        this.callInfo.custDrvPoint = "" + rating;
        (new KindnessTask()).execute(new String[]{this.callInfo.callId, this.callInfo.custDrvPoint, this.memoEdit.getText().toString()});
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_kindness_driver);
        setTitle(" ");
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.ratingBar = findViewById(R.id.ratingBarCKD_Rating);
        this.memoEdit = findViewById(R.id.etCKD_RatingMemo);

        this.callInfo = new CallInfo(getIntent());
    }
}
