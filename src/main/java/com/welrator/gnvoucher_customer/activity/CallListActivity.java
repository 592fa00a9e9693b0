/*
 * Shows the caller's current calls. CallListTask posts SearchTaxiCallList, stores each returned
 * call through CallDao.saveCallContent and rebuilds the list adapter. Rows report button taps back
 * through onCallAction, which opens the rating, success or cancel screen depending on the call's
 * state. The list reloads on creation, on any sub-screen result of 3, and on a push broadcast. The
 * receiver is registered only between onResume and onPause.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CallInfo;
import app.adapter.CallListAdapter;
import app.common.util.CommonUtil;
import app.db.CallDao;
import app.dialog.WaitingDialog;
import app.region.RegionRegistry;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.receiver.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The caller's current calls, as the gateway's SearchTaxiCallList gives them. Each is stored with
 * CallDao.saveCallContent, which the ride history reads.
 */
public class CallListActivity extends AppCompatActivity
        implements CallListAdapter.CallActionListener, PushMessageReceiver.PushListener {
    public ListView callList;
    public PushMessageReceiver pushReceiver = new PushMessageReceiver();
    /**
     * This dialog is shared by all CallListTask runs. The first task to start shows it, and the
     * first to finish dismisses it and clears it to null. A task that overlaps another, such as
     * one triggered by a push during a load, neither creates a second dialog nor dismisses a
     * missing one.
     */
    public WaitingDialog progressDialog = null;

    public class CallListTask extends AsyncTask<String, String, ArrayList<CallInfo>> {
        /**
         * Holds the server's result message even on failure, so onPostExecute can show why. It
         * stays empty when no response arrived or the JSON failed to parse.
         */
        public String resultMessage = "";

        public void onPreExecute() {
            if (CallListActivity.this.progressDialog == null) {
                CallListActivity.this.progressDialog = new WaitingDialog(CallListActivity.this);
                CallListActivity.this.progressDialog.show();
            }
        }

        public ArrayList<CallInfo> doInBackground(String... params) {
            try {
                JSONObject request = new JSONObject();
                JSONObject header = new JSONObject();
                JSONObject reqHeader = new JSONObject();
                reqHeader.put("areaCd", "00001");
                reqHeader.put("uid", RegionRegistry.getInstance().getUid());
                header.put("reqHeader", reqHeader);
                request.put("header", header);
                JSONObject body = new JSONObject();
                body.put("reqSearchTaxiCallList", new JSONObject());
                request.put("body", body);
                String response = CommonUtil.postJson(request, "https://gateway.example:9200/callappgw/SearchTaxiCallList");
                if (response != null) {
                    JSONObject responseJson = new JSONObject(response);
                    // The message is kept before the success check so that a rejection text
                    // reaches the user.
                    this.resultMessage = responseJson.getJSONObject("header").getJSONObject("resHeader").getString("resultMsg");
                    if (true == "성공".equals(this.resultMessage)) {
                        JSONArray calls = responseJson.getJSONObject("body").getJSONObject("resSearchTaxiCallList").getJSONArray("callList");
                        ArrayList<CallInfo> items = new ArrayList<CallInfo>();
                        for (int i = 0; i < calls.length(); i++) {
                            JSONObject c = calls.getJSONObject(i);
                            CallInfo item = new CallInfo(CommonUtil.getJsonString(c, "callId"), CommonUtil.getJsonString(c, "callType"),
                                    CommonUtil.getJsonString(c, "rsvYn"), CommonUtil.getJsonString(c, "callSeq"),
                                    CommonUtil.getJsonString(c, "acar_dt"), CommonUtil.getJsonString(c, "state"),
                                    CommonUtil.getJsonString(c, "stateMsg"), CommonUtil.getJsonString(c, "areaNm"),
                                    CommonUtil.getJsonString(c, "stNm"), CommonUtil.getJsonString(c, "stPosX"),
                                    CommonUtil.getJsonString(c, "stPosY"), CommonUtil.getJsonString(c, "edNm"),
                                    CommonUtil.getJsonString(c, "edPosX"), CommonUtil.getJsonString(c, "edPosY"),
                                    CommonUtil.getJsonString(c, "carModel"), CommonUtil.getJsonString(c, "carNo"),
                                    CommonUtil.getJsonString(c, "drvNm"), CommonUtil.getJsonString(c, "drvTNo"),
                                    CommonUtil.getJsonString(c, "posX"), CommonUtil.getJsonString(c, "posY"),
                                    CommonUtil.getJsonString(c, "takeon_time"), CommonUtil.getJsonString(c, "takeoff_time"),
                                    CommonUtil.getJsonString(c, "memo1"), CommonUtil.getJsonString(c, "memo2"),
                                    CommonUtil.getJsonString(c, "cust_drvpoint"));
                            // Each call is saved as it is parsed. In CallDaoTest, saving an
                            // existing callId updates that row instead of adding a new one, so
                            // repeated reloads do not duplicate history.
                            CallDao.getInstance().saveCallContent(item);
                            items.add(item);
                        }
                        return items;
                    }
                }
            } catch (JSONException e) {
            }
            // A null response, a non-success reply and a parse error all return null, which
            // onPostExecute treats as failure.
            return null;
        }

        public void onPostExecute(ArrayList<CallInfo> items) {
            if (CallListActivity.this.progressDialog != null) {
                CallListActivity.this.progressDialog.dismiss();
                CallListActivity.this.progressDialog = null;
            }
            if (null != items) {
                // A new adapter replaces the old one on every reload, with this activity as the
                // row-action listener.
                CallListActivity.this.callList.setAdapter(new CallListAdapter(items, CallListActivity.this));
            } else {
                CommonUtil.showMessage(CallListActivity.this, this.resultMessage);
            }
        }
    }

    @Override
    public void onCallAction(int viewId, CallInfo callInfo) {
        Intent intent = null;
        int requestCode = 0;
        if (viewId == R.id.btnCL_List_CallStatus) {
            if (true == callInfo.needsDrvPoint()) {
                intent = new Intent(this, CallKindnessDriverActivity.class);
                requestCode = 14;
            } else if (true == "2".equals(callInfo.state) || true == "3".equals(callInfo.state)) {
                intent = new Intent(this, CallSuccessActivity.class);
                requestCode = 13;
            }
        } else if (viewId == R.id.btnCL_List_CallCancel && true == callInfo.isCancellable()) {
            intent = new Intent(this, CallCancelActivity.class);
            requestCode = 12;
        }
        if (null != intent) {
            // If the target screen is already in the task, it is brought forward rather than
            // stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            callInfo.writeToIntent(intent);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Called by PushMessageReceiver, and only while the receiver is registered, that is between
     * onResume and onPause.
     */
    public void onCallListPushReceived() {
        new CallListTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any sub-screen returning result code 3 triggers a reload, whatever request started it.
        if (3 == resultCode) {
            new CallListTask().execute();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnCL_Back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list);
        setTitle("현재 콜");
        // Every release except API 26 is locked to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // callList is assigned before the first task starts, because onPostExecute sets its
        // adapter.
        this.callList = findViewById(R.id.lvCL_CallList);
        new CallListTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached before registering and cleared after unregistering, so pushes
        // reach this screen only while it is in the foreground. register and unregister must stay
        // paired in onResume and onPause, or unregisterReceiver throws for a receiver that is not
        // registered.
        pushReceiver.listener = this;
        registerReceiver(pushReceiver, new IntentFilter("com.welrator.gnvoucher_customer.PUSH_MESSAGE"));
    }

    @Override
    public void onPause() {
        unregisterReceiver(pushReceiver);
        pushReceiver.listener = null;
        super.onPause();
    }
}
