/*
 * Launches the app: it wires the shared singletons (the call database helper, the location
 * manager, the user agent and the saved uid and token), creates the notification channel and trims
 * stored history before any screen opens. It then builds a menu whose rows map by index to
 * screens. Two gates run in order through checkGates and onActivityResult: the terms, then
 * certification. Only when both pass does CustomerInfoTask load the customer, fill SessionInfo,
 * TnoRegistry and GroupRegistry, and show the notice popup. Area choices returned from menu
 * screens are written back into SessionInfo.
 */
package com.welrator.gnvoucher_customer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.AreaInfo;
import app.adapter.MenuItem;
import app.adapter.MenuListAdapter;
import app.adapter.NoticeItem;
import app.common.util.CommonUtil;
import app.db.CallDao;
import app.location.LocationHelper;
import app.region.RegionRegistry;
import app.session.GroupRegistry;
import app.session.SafeTnoChecker;
import app.session.SessionInfo;
import app.session.TnoRegistry;

import com.welrator.gnvoucher_customer.activity.AreaPopupActivity;
import com.welrator.gnvoucher_customer.activity.CallHistoryActivity;
import com.welrator.gnvoucher_customer.activity.CallListActivity;
import com.welrator.gnvoucher_customer.activity.CallRequestActivity;
import com.welrator.gnvoucher_customer.activity.CertificationActivity;
import com.welrator.gnvoucher_customer.activity.LoginActivity;
import com.welrator.gnvoucher_customer.activity.NoticeActivity;
import com.welrator.gnvoucher_customer.activity.NoticePopupActivity;
import com.welrator.gnvoucher_customer.activity.NotifyListActivity;
import com.welrator.gnvoucher_customer.activity.QuickCallActivity;
import com.welrator.gnvoucher_customer.activity.StipulationActivity;
import com.welrator.gnvoucher_customer.activity.StipulationViewActivity;
import com.welrator.gnvoucher_customer.activity.VoucherSupportActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The launcher: sets up the shared parts, passes the terms and certification gates, loads the
 * customer from the gateway and offers a menu of the screens.
 */
public class MainActivity extends AppCompatActivity {
    public ListView menuList;

    /**
     * MENU_SCREENS and MENU_NAMES are parallel arrays. The adapter shows MENU_NAMES in order, and
     * the click handler indexes MENU_SCREENS by the same position. Both must therefore keep the
     * same length and order, or a click opens the wrong screen or throws
     * ArrayIndexOutOfBoundsException. Positions 0 and 1 both open CallRequestActivity and differ
     * only in the "special" extra.
     */
    public static final Class<?>[] MENU_SCREENS = {CallRequestActivity.class, CallRequestActivity.class,
            QuickCallActivity.class, CallListActivity.class, CallHistoryActivity.class, VoucherSupportActivity.class,
            NotifyListActivity.class, NoticeActivity.class, StipulationViewActivity.class, AreaPopupActivity.class,
            LoginActivity.class};
    public static final String[] MENU_NAMES = {"특별교통수단 콜", "바우처 콜", "간편접수", "현재 콜", "콜 이력",
            "바우처 택시 지원금 조회", "안심귀가 설정", "공지사항", "서비스 제공 약관", "지역 선택", "로그인"};

    /**
     * Posts the CustomerInfo request off the main thread and stores the reply into the shared
     * registries. It returns false on a null response, on any result message other than the
     * success text, or on a JSONException.
     */
    public class CustomerInfoTask extends AsyncTask<String, String, Boolean> {
        /**
         * Collected in doInBackground and read in onPostExecute to decide whether the notice popup
         * opens.
         */
        public ArrayList<NoticeItem> notices = new ArrayList<NoticeItem>();

        public Boolean doInBackground(String... params) {
            try {
                JSONObject request = new JSONObject();
                JSONObject header = new JSONObject();
                JSONObject reqHeader = new JSONObject();
                // The area code sent here is a fixed value, not the one held in SessionInfo; the
                // uid identifies the customer.
                reqHeader.put("areaCd", "00001");
                reqHeader.put("uid", RegionRegistry.getInstance().getUid());
                header.put("reqHeader", reqHeader);
                request.put("header", header);
                JSONObject body = new JSONObject();
                body.put("reqCustomerInfo", new JSONObject());
                request.put("body", body);
                String response = CommonUtil.postJson(request, "https://gateway.example:9200/callappgw/CustomerInfo");
                if (response == null) {
                    return false;
                }
                JSONObject responseJson = new JSONObject(response);
                // Any reply whose resultMsg differs from the success text counts as a failure, and
                // nothing is stored.
                if (false == "성공".equals(responseJson.getJSONObject("header").getJSONObject("resHeader").getString("resultMsg"))) {
                    return false;
                }
                JSONObject customer = responseJson.getJSONObject("body").getJSONObject("resCustomerInfo");
                SessionInfo sessionInfo = SessionInfo.getInstance();
                // The session fields are written under the SessionInfo lock, so other threads that
                // also synchronize on it never see half of an update. These fields are set before
                // noticeList and areaList are read. If either key is missing, the JSONException
                // makes the task return false, but the session already holds the new values.
                synchronized (sessionInfo) {
                    sessionInfo.sidoCode = CommonUtil.getJsonString(customer, "sidoCd");
                    sessionInfo.areaCode = CommonUtil.getJsonString(customer, "areaCd");
                    sessionInfo.areaName = CommonUtil.getJsonString(customer, "areaNm");
                    sessionInfo.agreeFlag = CommonUtil.getJsonString(customer, "agreeYn");
                    sessionInfo.verifiedYn = CommonUtil.getJsonString(customer, "verifiedYn");
                    sessionInfo.cardNumber = CommonUtil.getJsonString(customer, "cardNo");
                }
                JSONArray noticeList = customer.getJSONArray("noticeList");
                for (int i = 0; i < noticeList.length(); i++) {
                    JSONObject n = noticeList.getJSONObject(i);
                    notices.add(new NoticeItem(CommonUtil.getJsonString(n, "noticeId"), CommonUtil.getJsonString(n, "date"),
                            CommonUtil.getJsonString(n, "title"), CommonUtil.getJsonString(n, "url")));
                }
                // The registry receives the same list object that onPostExecute later checks for
                // size.
                TnoRegistry.getInstance().setItems(notices);
                ArrayList<AreaInfo> areas = new ArrayList<AreaInfo>();
                JSONArray areaList = customer.getJSONArray("areaList");
                for (int i = 0; i < areaList.length(); i++) {
                    JSONObject a = areaList.getJSONObject(i);
                    areas.add(new AreaInfo(CommonUtil.getJsonString(a, "sidoCd"), CommonUtil.getJsonString(a, "areaCd"),
                            CommonUtil.getJsonString(a, "areaNm"), CommonUtil.getJsonString(a, "spWaitCnt"),
                            CommonUtil.getJsonString(a, "spWaitSeq"), CommonUtil.getJsonString(a, "spRsvCnt"),
                            CommonUtil.getJsonString(a, "carCnt"), CommonUtil.getJsonString(a, "reqCnt"),
                            CommonUtil.getJsonString(a, "rsvCnt")));
                }
                // The whole area list is swapped in at once under the registry's lock, replacing
                // any earlier list.
                synchronized (GroupRegistry.getInstance()) {
                    GroupRegistry.getInstance().entries = areas;
                }
                return true;
            } catch (JSONException e) {
                return false;
            }
        }

        public void onPostExecute(Boolean loaded) {
            // Three outcomes follow. If the load succeeded and there are notices, the popup opens.
            // If it succeeded with no notices, nothing happens. If it failed, an error message is
            // shown. loaded always arrives as a non-null Boolean, because doInBackground returns
            // only true or false.
            if (true == loaded && 0 < notices.size()) {
                startActivity(new Intent(MainActivity.this, NoticePopupActivity.class));
            } else if (false == loaded) {
                CommonUtil.showMessage(MainActivity.this, "고객 정보를 불러오지 못했습니다.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);

        // The helper must be set before the trim calls below and before any screen uses CallDao.
        CallDao.getInstance().helper = new CallDao.CallDbOpenHelper(getApplicationContext(), "call.db", null, 1);
        LocationHelper.getInstance().locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // If the package lookup fails, the exception is swallowed and the user agent is left
            // uninitialised.
            RegionRegistry.getInstance().initUserAgent(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        SharedPreferences settings = getSharedPreferences("call", Context.MODE_PRIVATE);
        // The uid is restored from preferences before checkGates runs, because checkGates tests
        // its length to decide whether certification is needed. An empty string means not
        // certified.
        synchronized (RegionRegistry.getInstance()) {
            RegionRegistry.getInstance().uid = settings.getString("uid", "");
            RegionRegistry.getInstance().deviceToken = settings.getString("token", "");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The trims run on every launch, so stored start places, arrivals and quick calls stay
        // within their caps.
        CallDao.getInstance().trimStarts();
        CallDao.getInstance().trimArrivals();
        CallDao.getInstance().trimQuickCalls();

        ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
        for (String name : MENU_NAMES) {
            menus.add(new MenuItem(0, name));
        }
        menuList = findViewById(R.id.lvM_Menu);
        menuList.setAdapter(new MenuListAdapter(menus));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MENU_SCREENS[position]);
                // Only the first row sets the flag to true, which is what separates the two
                // call-request entries. Every menu screen is started with request 40, so
                // onActivityResult can pick up an area choice from any of them.
                intent.putExtra("special", 0 == position);
                startActivityForResult(intent, 40);
            }
        });

        checkGates();
        // This extra opens the current-call list regardless of which gate screen checkGates has
        // just started.
        if ("Intent_Value_RunCallListActivity".equals(CommonUtil.getStringExtra(getIntent(), "Intent_Name_RunActivity"))) {
            startActivity(new Intent(this, CallListActivity.class));
        }
    }

    /** Terms first, then certification; with both passed the customer is loaded. */
    public void checkGates() {
        SharedPreferences settings = getSharedPreferences("call", Context.MODE_PRIVATE);
        if (false == settings.getBoolean("stipulation", false)) {
            startActivityForResult(new Intent(this, StipulationActivity.class), 30);
        } else if (0 == RegionRegistry.getInstance().getUid().length()) {
            startActivityForResult(new Intent(this, CertificationActivity.class), 31);
        } else {
            new CustomerInfoTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gate counts as passed only if its persisted state changed, whatever resultCode says.
        // For example, if terms are accepted but the uid is still empty, checkGates opens
        // certification (31). When that returns with a uid, checkGates runs again and starts
        // CustomerInfoTask. A gate left unpassed closes the app.
        if (30 == requestCode || 31 == requestCode) {
            boolean passed = (30 == requestCode)
                    ? getSharedPreferences("call", Context.MODE_PRIVATE).getBoolean("stipulation", false)
                    : 0 < RegionRegistry.getInstance().getUid().length();
            if (passed) {
                checkGates();
            } else {
                finish();
            }
        } else if (40 == requestCode && 22 == resultCode && null != data) {
            SessionInfo sessionInfo = SessionInfo.getInstance();
            synchronized (sessionInfo) {
                sessionInfo.sidoCode = CommonUtil.getStringExtra(data, "m_strSidoCode");
                sessionInfo.areaCode = CommonUtil.getStringExtra(data, "m_strAreaCode");
                sessionInfo.areaName = CommonUtil.getStringExtra(data, "m_strAreaName");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs each time the launcher returns to the front, including after every menu screen
        // closes.
        SafeTnoChecker.getInstance().resetAlerts();
        SafeTnoChecker.getInstance().startRequestIfActive();
    }
}
