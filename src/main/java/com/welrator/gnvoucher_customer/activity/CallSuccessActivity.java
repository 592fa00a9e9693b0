/*
 * Shows a dispatched taxi call on a map and keeps the car marker current while the screen is open.
 * onCreate reads a CallInfo from the launching intent, fills the labels and starts RouteFetchTask,
 * which fetches a route between the start and arrival points and draws it. onCreate then starts a
 * Timer that fires every 3 seconds. While callInfo.state counts as car-coming, every second tick
 * runs CallPositionTask to ask the server for the car position and state; otherwise the tick uses
 * the device's last location. mapHelper, callInfo.state, isFirstFix and resultCode are shared by
 * the timer, both tasks and the click handler, and onDestroy releases the map and stops the timer.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.region.RegionRegistry;
import app.adapter.CallInfo;
import app.location.LocationHelper;
import app.map.MapController;
import app.common.net.xml.XmlHelper;

import androidx.appcompat.app.AppCompatActivity;
import app.common.util.CommonUtil;

import app.map.overlay.CallRecord;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapView;
import app.map.overlay.PathData;
import app.map.overlay.TmapApi;

import com.welrator.gnvoucher_customer.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements MapView.ScrollDisableListener only so it can pass itself to initMap; its callback is
 * left empty.
 */
public class CallSuccessActivity extends AppCompatActivity implements MapView.ScrollDisableListener {

    // 콜 데이터
    public CallInfo callInfo;
    /**
     * Created in onCreate and released in onDestroy; every drawing call on the map goes through
     * it.
     */
    public MapController mapHelper;
    public ConstraintLayout mapLayout;
    public AppCompatButton callCancelButton;
    public AppCompatButton sendCallDriverButton;
    public AppCompatTextView areaNameView;
    public AppCompatTextView carNoView;

    /**
     * Pickup point built latitude-first from startPosY and startPosX; it is one of the two corners
     * used by zoomToFit.
     */
    public GeoPoint startPoint;
    /**
     * Arrival point, also latitude-first; it is used only as the route destination.
     */
    public GeoPoint endPoint;
    /**
     * Cleared after the first successful zoomToFit, either from the timer or from
     * CallPositionTask, so the map zooms to fit pickup and car only once.
     */
    public boolean isFirstFix = true;
    public Timer pollTimer = null;
    /**
     * Counts timer ticks; the server is polled only on even counts. With a 3 s period, ticks
     * 0,1,2,3 request at 0 s and 6 s.
     */
    public int pollCount = 0;

    /**
     * Zero means there is nothing to report; CallPositionTask sets 3 when the call state changes,
     * and the back button returns it to the caller.
     */
    public int resultCode = 0;

    /**
     * Dispatches the screen's buttons by view id; the two phone buttons share the same permission
     * check before dialing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCS_Back:
                // A nonzero code is set only when the state changed; otherwise finish() leaves the
                // default result.
                if (0 != resultCode) setResult(resultCode);
                finish();
                break;
            case R.id.btnCS_CallCancel:// 배차취소 버튼
                // Opens the cancel screen only when the call allows it; request code 12 pairs with
                // the onActivityResult branch that closes this screen on result 3.
                if (true == callInfo.isCancellable()) {
                    Intent i = new Intent(this, CallCancelActivity.class);
                    // REORDER_TO_FRONT brings an existing cancel screen forward rather than
                    // stacking a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    callInfo.writeToIntent(i);
                    startActivityForResult(i, 12);
                }
                break;
            case R.id.btnCS_SendCall_CallCenter: // 콜센터버튼
                // Without call permission, shows a confirm popup with code 20, the same code the
                // onActivityResult branch uses to open the app settings; no call is placed.
                if (false == CommonUtil.hasCallPhonePermission(this)) {
                    // 권한이 없을 경우, 권한 요청하기
                    String message = "전화 서비스 사용권한을 켜주세요";
                    String positiveText = "켜기";
                    String negativeText = "취소";
                    CommonUtil.showConfirmPopup(this,
                            20,
                            message, positiveText,negativeText);
                    break;
                }

                try {
                    String uri = "tel:0000-0000";
                    // ACTION_CALL dials at once without a dialer step; a SecurityException, for
                    // example from permission revoked in between, is only logged.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnCS_SendCall_Driver: // 기사버튼
                if (false == CommonUtil.hasCallPhonePermission(this)) {
                    // 권한이 없을 경우, 권한 요청하기
                    String message = "전화 서비스 사용권한을 켜주세요";
                    String positiveText = "켜기";
                    String negativeText = "취소";
                    CommonUtil.showConfirmPopup(this,
                            20,
                            message,positiveText,negativeText);
                    break;
                }

                try {
                    // Dials the driver number from the call data; an empty drvTelNo yields just
                    // "tel:".
                    String uri = "tel:" + callInfo.drvTelNo;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_success);

        this.setTitle("배차성공");

        // 화면 방향 고정
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mapLayout = findViewById(R.id.clCS_TMap);
        callCancelButton = findViewById(R.id.btnCS_CallCancel);
        sendCallDriverButton = findViewById(R.id.btnCS_SendCall_Driver);
        areaNameView = findViewById(R.id.tvCS_AreaName);
        carNoView = findViewById(R.id.tvCS_CarNo);
        isFirstFix = true;

        // 콜 Succces 데이터 읽기
        Intent i = getIntent();
        // All call details come from the intent extras; the cancel button text depends on the
        // current state and is refreshed later by CallPositionTask.
        callInfo = new CallInfo(i);
        callCancelButton.setText(callInfo.getCancelMessage());

        // GeoPoint takes latitude first, so the Y fields, which hold latitude, go first;
        // parseDouble turns the string fields into numbers.
        startPoint = new GeoPoint(CommonUtil.parseDouble(callInfo.startPosY),
                                  CommonUtil.parseDouble(callInfo.startPosX));
        endPoint = new GeoPoint(CommonUtil.parseDouble(callInfo.arrivePosY),
                                CommonUtil.parseDouble(callInfo.arrivePosX));

        areaNameView.setText(callInfo.areaName);
        carNoView.setText(callInfo.carNo);
        // Content description for screen readers, built from the area, car number and driver name.
        sendCallDriverButton.setContentDescription(callInfo.areaName + " " + callInfo.carNo + " " + "택시 " + callInfo.drvName + " " + "기사님께 전화연결");

        mapHelper = new MapController();
        mapHelper.initMap(this, mapLayout, this);
        CallRecord selectedRegion = RegionRegistry.getInstance().getFirstRegion();
        // Until a route or car position arrives, the map centers on the first registered region;
        // setCenter takes longitude then latitude.
        mapHelper.setCenter(selectedRegion.getPoint().longitude, selectedRegion.getPoint().latitude);

        // 좌표 형식 유효성 검사
        if (true == (CommonUtil.isValidCoordinate(startPoint.longitude, startPoint.latitude))) {
            if (true == (CommonUtil.isValidCoordinate(endPoint.longitude, endPoint.latitude))) {
                new RouteFetchTask().execute(startPoint.latitude + "", startPoint.longitude + "", endPoint.latitude + "", endPoint.longitude + "");
            }
        }
        pollCount = 0;
        TimerTask pollTask = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer thread. A car-coming state polls the server; any other state
                // falls back to the device's last known location.
                if (true == (CommonUtil.isCarComing(callInfo.state))) {
                    // 서버에서 전달 받은 콜정보에 따른 상태인지 일정주기로 체크
                    // 두 번에 한 번 서버에 차량 위치 요청
                    if (0 == pollCount % 2) {
                        new CallPositionTask().execute();
                    }
                } else {
                    // May be null when no fix is available, in which case the tick only advances
                    // pollCount.
                    Location l = LocationHelper.getInstance().getLastLocation(CallSuccessActivity.this);
                    // 유효좌표 경도,위도가 정상이면
                    if (null != l) {
                        if (true == (CommonUtil.isValidCoordinate(l.getLongitude(), l.getLatitude()))) {
                            updateCarPosition(l.getLongitude(), l.getLatitude());
                            if (true == isFirstFix) {
                                isFirstFix = false;
                                // First valid fix: zoom so that both the pickup point and the
                                // device position are visible.
                                mapHelper.zoomToFit(startPoint, new GeoPoint(l.getLatitude(), l.getLongitude()));
                            }
                        }
                    }
                }
                pollCount++;
            }
        };
        pollTimer = new Timer();
        // 0.05초 뒤 시작, 3초 주기
        pollTimer.schedule(pollTask, 50, 3000);
    }

    @Override
    public void onDisableScroll(float zoomLevel, GeoPoint centerPoint) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel screen returned 3, so this screen passes 3 on to its own caller and closes
        // too.
        if (requestCode == 12 && resultCode == 3) {
            setResult(3);
            finish();
        } else if (requestCode == 20 && resultCode == 20) {
            // 권한 설정을 위해 앱 설정 화면 열기
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            // Opens this app's details page in system settings so the user can grant call
            // permission; the result code 3 is not handled here.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mapHelper) {
            mapHelper.release();
        }
        // Cancelling stops further ticks, so no new position requests start after the screen is
        // gone.
        if (null != pollTimer) pollTimer.cancel();
    }

    /**
     * Fetches the route in the background with api.findRoute and parses the returned XML. Points
     * from every LineString go into one PathData; the taxiFare and totalTime texts decide
     * routeFound, which onPostExecute passes to drawRoute.
     */
    public class RouteFetchTask extends AsyncTask<String, String, Object> {
        public String fare = "";
        public String totalTime = "";
        // 경로가 찾아졌는지 여부를 알려주는 플래그
        public boolean routeFound = false;

        public GeoPoint origin = null;
        public GeoPoint destination = null;

        public RouteFetchTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(String... coordinates) {
            // Starts from (0,0) so that missing or empty parameters leave zero coordinates instead
            // of stale values.
            this.origin = new GeoPoint(0, 0);
            this.destination = new GeoPoint(0, 0);

            ArrayList<Object> routeDataList = new ArrayList<Object>();
            PathData pathData = new PathData();

            // A null item ends the loop, and an empty item is skipped but still advances the
            // index. Example: ("37.5", "", "37.6", "127.1") gives an origin of 37.5/0 and a
            // destination of 37.6/127.1.
            if (null != coordinates) {
                int cnt = 0;
                for (String item : coordinates) {
                    if (null == item) break; // 문자열 배열이 여기까지 값이 있으면 중단시킴
                    if (cnt == 0 && item.length() > 0) {
                        // 값이 있을때만 세팅하므로 문자열 초기값은 0
                        origin.latitude = CommonUtil.parseDouble(item);
                    } else if (1 == cnt && item.length() > 0) {
                        // 값이 있을때만 세팅하므로 문자열 초기값은 0
                        origin.longitude = CommonUtil.parseDouble(item);
                    } else if (2 == cnt && item.length() > 0) {
                        destination.latitude = CommonUtil.parseDouble(item);
                    } else if (3 == cnt && item.length() > 0) {
                        destination.longitude = CommonUtil.parseDouble(item);
                    }
                    cnt++;
                }
            }

            try {
                TmapApi api = new TmapApi();
                org.w3c.dom.Document doc = null;

                // 필요한건 경로정보 (좌표값), 택시요금, 소요시간
                doc = api.findRoute(origin, destination);
                if (null != doc) {
                    // Each coordinates text is a space-separated list of "lon,lat" pairs.
                    // "127.02,37.49 127.03,37.50" adds two points, each built latitude-first. A
                    // pair without a comma throws on index 1 and is skipped.
                    NodeList nodes = doc.getElementsByTagName("LineString");

                    for (int i = 0; i < nodes.getLength(); i++) {
                        String coords = XmlHelper.getText((Element) nodes.item(i), "coordinates");
                        if (null == coords) continue;
                        String[] temp = coords.split(" ");
                        for (int j = 0; j < temp.length; j++) {
                            try {
                                String[] temp2 = temp[j].split(",");
                                // 위도가 [1], 경도가 [0]
                                GeoPoint point = new GeoPoint(CommonUtil.parseDouble(temp2[1]), CommonUtil.parseDouble(temp2[0]));
                                // 배열에 좌표를 추가한다.
                                pathData.points.add(point);
                            } catch (Exception e) {
                                // nothing
                            }
                        }
                    }
                    // 택시 요금 취득
                    NodeList listFareNode = doc.getElementsByTagName("tmap:" + "taxiFare");

                    // 검색된 경로 정보에 택시 요금 정보가 포함되었는지의 여부에 따라 처리
                    if (0 < listFareNode.getLength()) {
                        if (null != listFareNode.item(0).getFirstChild()) {
                            fare = listFareNode.item(0).getFirstChild().getNodeValue();
                        } else {
                            fare = null;
                        }
                    } else {
                        fare = null;
                    }

                    // 소요 시간 취득
                    NodeList listTotalTimeNode = doc.getElementsByTagName("tmap:" + "totalTime");

                    // 검색된 경로 정보에 소요 시간이 포함되었는지 여부에 따라 처리
                    if (0 < listTotalTimeNode.getLength()) {
                        if (null != listTotalTimeNode.item(0).getFirstChild()) {
                            totalTime = listTotalTimeNode.item(0).getFirstChild().getNodeValue();
                        } else {
                            totalTime = null;
                        }
                    } else {
                        totalTime = null;
                    }

                    // routeFound needs both values non-null and non-empty; a parsed path with no
                    // fare or time is never drawn.
                    if (fare != null && totalTime != null) {
                        if (0 < fare.length() && 0 < totalTime.length()) {
                            routeFound = true;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }

            // The returned list always holds exactly one PathData at index 0, which drawRoute
            // reads.
            routeDataList.add(pathData);

            return routeDataList;
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute((ArrayList<Object>) obj);
            // 다른 스레드의 처리를 여기서 받게 됨.
            // 지도에 경로 선 그리기
            drawRoute(routeFound, (ArrayList<Object>) obj);

        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 경로가 찾아졌으면 지도에 경로를 표시함
     */
    public synchronized void drawRoute(boolean routeFound, ArrayList<Object> pathDataList) {
        // Skips drawing entirely when the fare or time was missing, even if path points were
        // collected.
        if (true == routeFound) {
            mapHelper.setRoute((PathData) pathDataList.get(0));
        }
    }

    /**
     * 좌표가 유효하면 지도의 차량 위치를 갱신함
     */
    public synchronized void updateCarPosition(double posX, double posY) {
        // posX is longitude and posY latitude, passed in the same order as at the other
        // isValidCoordinate calls; invalid pairs leave the marker where it is.
        if (true == CommonUtil.isValidCoordinate(posX, posY)) {
            mapHelper.updateMarker(posX, posY);
        }
    }

    /**
     * Posts a JSON request with a header of areaCd and uid and a body of callId to the position
     * endpoint. On success it reads the call state and the car's posX/posY, and onPostExecute
     * applies them to the map and to callInfo.state.
     */
    public class CallPositionTask extends AsyncTask<String, String, Object> {
        public double posX;
        public double posY;
        public String state = "";
        public String resultMessage = "";

        public CallPositionTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(String... data) {
            boolean isSuccess = false;
            try {
                JSONObject parameter = new JSONObject();
                JSONObject headerObject = new JSONObject();

                // header
                JSONObject reqHeaderObject = new JSONObject();
                // The area code is a fixed string; uid comes from RegionRegistry.
                reqHeaderObject.put("areaCd", "00001");
                reqHeaderObject.put("uid", RegionRegistry.getInstance().getUid());
                headerObject.put("reqHeader", reqHeaderObject);
                parameter.put("header", headerObject);

                // body
                JSONObject resParaObject = new JSONObject();
                JSONObject paraObject = new JSONObject();
                paraObject.put("callId", callInfo.callId);
                resParaObject.put("reqSearchTaxiCallPos", paraObject);
                parameter.put("body", resParaObject);

                //request url
                String domain = "https://gateway.example:9200";
                String url = domain + "/callappgw/SearchTaxiCallPos";

                // A null result skips parsing, so the task returns 0 and resultMessage stays
                // empty.
                String result = CommonUtil.postJson(parameter, url);
                if (null != result) {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject header = jsonObject.getJSONObject("header");
                    JSONObject body = jsonObject.getJSONObject("body");
                    JSONObject resHeader = header.getJSONObject("resHeader");
                    String resultCd = resHeader.getString("resultCd");
                    resultMessage = resHeader.getString("resultMsg");

                    // Success is judged by the resultMsg text alone; resultCd is read but not
                    // checked.
                    if (true == "성공".equals(resultMessage)) {
                        JSONObject resSearchTaxiCallPos = body.getJSONObject("resSearchTaxiCallPos");
                        state = CommonUtil.getJsonString(resSearchTaxiCallPos, "state");// 내 배차상태
                        posX = CommonUtil.parseDouble(CommonUtil.getJsonString(resSearchTaxiCallPos, "posX"));
                        posY = CommonUtil.parseDouble(CommonUtil.getJsonString(resSearchTaxiCallPos, "posY"));

                        isSuccess = true;
                    }
                }
            } catch (JSONException je) {
                // json 파싱 오류
                isSuccess = false;
            }
            // The task returns a boxed 1 for success or 0 for any failure, including a JSON error.
            if (true == isSuccess) return 1;
            return 0;
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute((Integer) obj);
            // 다른 스레드의 처리를 여기서 받게 됨.

            int resultCode = (int) obj;
            // On success, a non-empty server state replaces callInfo.state before the car-coming
            // check. On failure, resultMessage is shown, and it is empty when no response arrived.
            if (1 == resultCode) {
                // 통신 정상
                if(state.length()>0)
                    callInfo.state = state;// 내 배차상태
                if (true == (CommonUtil.isCarComing(callInfo.state))) {
                    // 지도에 차량 표시, 중심이동
                    updateCarPosition(posX, posY);
                    if(true == isFirstFix) {
                        isFirstFix = false;
                        // Zooms on the first position only, with GeoPoint built latitude-first
                        // from posY, posX.
                        mapHelper.zoomToFit(startPoint, new GeoPoint(posY, posX));
                    }
                } else {
                    // 콜 상태가 변경된 경우 사용자에게 알림
                    resultCode = 3;
                    CommonUtil.showMessage(CallSuccessActivity.this, "콜 상태가 변경되었습니다.");
                    // Storing 3 in the activity field makes the back button return 3; the local
                    // variable alone would be lost.
                    CallSuccessActivity.this.resultCode = resultCode;
                }

                // 취소 버튼 문구 갱신
                if (!(CommonUtil.isCarComing(callInfo.state))) {
                    // Once the car is no longer coming, the cancel button text is recomputed from
                    // the new state.
                    callCancelButton.setText(callInfo.getCancelMessage());
                }
            } else {
                // 통신 오류 발생 시 오류 메시지를 사용자에게 보여줌
                CommonUtil.showMessage(CallSuccessActivity.this, resultMessage);
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }
}
