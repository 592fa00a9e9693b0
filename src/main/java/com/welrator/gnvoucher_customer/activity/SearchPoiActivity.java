/*
 * Lets the user pick a start or destination point on a map and returns the pick to the caller
 * through the activity result. The user can type a search, choose an autocomplete suggestion,
 * reuse a recent pick, or move the map. Text edits drive AutoCompleteTask, search submissions
 * drive PoiSearchTask, and map moves or current-location use drive AddressLookupTask. Each task
 * tags its work with an ID from nextRequestId, and its result is applied only if that ID is above
 * the last one applied for its kind. Every path that shows a place ends in copyPoi, which fills
 * selectedPoi, the object the set button checks and packs into the result intent.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.util.CommonUtil;

import app.region.RegionRegistry;
import app.adapter.PoiAdapter;
import app.db.CallDao;
import app.location.LocationHelper;
import app.map.MapController;

import app.map.overlay.CallRecord;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapView;
import app.map.overlay.TmapApi;

import com.welrator.gnvoucher_customer.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds the picking state for one launch. startMode and special are read from the launching intent
 * in onCreate and decide the labels, which views appear and whether searches get a location
 * prefix.
 */
public class SearchPoiActivity extends androidx.appcompat.app.AppCompatActivity implements MapView.ScrollDisableListener {

    // 출발지인지 도착지인지 여부: true(출발지) false(도착지)
    public boolean startMode = true;

    // 특수 목적 실행 모드 여부: true(특수 목적) false(일반)
    public boolean special = true;

    // 사용자가 찾고 싶은 건물 이름이나 주소
    public String searchText = "";

    // 현재 위치의 주소 이름
    public String currentAddress = "";

    // 자동완성 기능 작동 여부
    public boolean autoCompleteInProgress = false;

    // 요청 코드
    public int requestCounter = 1;
    /**
     * These hold the last request ID applied for each kind of result. All three are compared
     * against IDs from the single requestCounter, so IDs rise across kinds: autocomplete 3, then
     * search 4, then autocomplete 5 still passes because 5 > 3. Starting at 0 lets the first
     * result, whose ID is at least 1, through.
     */
    public int autoCompleteSeq = 0;
    public int poiSearchSeq = 0;
    public int addressSeq = 0;

    // 사용자가 최종 선택한 poi
    public CallRecord selectedPoi = null;

    // 컴포넌트들
    public AppCompatTextView titleTextView;
    public AppCompatImageView compassImageView;
    public AppCompatImageView posImageView;
    public AppCompatButton editRecentPoiButton;
    public AppCompatButton setPoiButton;
    public AppCompatEditText searchEditText;
    public ConstraintLayout tmapLayout;
    public View recentPoiView;
    public View autoCompleteView;
    public View poiView;
    /**
     * curPosView and lineView are made visible only in start mode by onCreate; in destination mode
     * they stay gone.
     */
    public View curPosView;
    public View lineView;
    public View editRecentPoiView;
    public View setPoiView;
    public ListView recentPoiListView;
    public ListView autoCompleteListView;
    public ListView poiListView;

    // 타맵 컨트롤러
    public MapController mapController;


    // 선택한 POI 정보 접근을 안전하게 하기 위한 함수(synchronized 를 밖에서 안 씀)
    public void copyPoi(CallRecord poi) {
        // Writes into the object created in onCreate rather than swapping the reference, so the
        // set button always reads the same instance, and poi must be non-null. The monitor is
        // reentrant, so calls from the synchronized showPoi and from the tasks' locked blocks do
        // not block themselves.
        synchronized (this) {
            selectedPoi.name = poi.name;
            selectedPoi.upperAddrName = poi.upperAddrName;
            selectedPoi.middleAddrName = poi.middleAddrName;
            selectedPoi.roadName = poi.roadName;
            selectedPoi.buildingNo1 = poi.buildingNo1;
            selectedPoi.buildingNo2 = poi.buildingNo2;
            selectedPoi.longitude = poi.longitude;
            selectedPoi.latitude = poi.latitude;

        }
    }

    /**
     * POI 정보를 화면에 보여주는 함수
     * @param poi POI 정보
     */
    public synchronized void showPoi(CallRecord poi) {
        // 올바른 좌표값의 경우
        if(true == CommonUtil.isValidCoordinate(poi.getPoint().longitude, poi.getPoint().latitude)) {
            // 지도의 위치를 선택한 POI 기준으로 변경
            mapController.setCenter(poi.getPoint().longitude, poi.getPoint().latitude);
        }

        // The button label is the POI name followed by the mode's action line on a second line.
        // The same text becomes the accessibility description, and the bare name goes to the map
        // controller.
        String name = "";
        if(true == startMode) {
            name = poi.name + "\n출발지로 설정하기";
        } else {
            name = poi.name + "\n도착지로 설정하기";
        }
        setPoiButton.setText(name);
        setPoiButton.setContentDescription(name);
        if(null != mapController) {
            mapController.setDescription(poi.name);
            mapController.notifyAccessibility();
        }
        // selectedPoi is updated even when the coordinates failed the check above and the map did
        // not move. The set button then rejects such a POI in onClick.
        copyPoi(poi);

    }

    @Override
    public void onDisableScroll(float zoomLevel, GeoPoint centerPoint) {
        // Reads the flag under the controller's own monitor and acts outside it. Only when
        // tracking was on does a manual map move switch tracking off and ask for the address of
        // the new centre; later moves while tracking is off do nothing here.
        boolean tracking = false;

        synchronized (mapController) {
            tracking = mapController.trackingEnabled;
        }
        if(true == tracking) {
            mapController.setTracking(false);
            requestAddress();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSP_SetPoi:
                // Stays false unless every check below passes: name, longitude and latitude all
                // non-null, name non-empty, and the text coordinates accepted by
                // isValidCoordinateText.
                boolean valid = false;

                // Checks name, longitude and latitude together under the activity lock, so a result arriving from
                // a background task cannot change them halfway through the check.
                synchronized (this) {
                    // 선택한 poi 정보가 널이어서는 안 됨
                    if (null != selectedPoi.name &&
                            null != selectedPoi.longitude &&
                            null != selectedPoi.latitude) {
                        // 이름이 올바를 경우
                        if (selectedPoi.name.length() > 0) {
                            // 좌표가 올바를 경우
                            if (true == CommonUtil.isValidCoordinateText
                                    (selectedPoi.longitude, selectedPoi.latitude)) {
                                valid = true;
                            }
                        }
                    }
                }

                // The expression is 1 exactly when valid is true, so this branch runs only for a
                // fully checked POI.
                if (1 == (valid == true ? 1 : 0)) {
                    // 선택한 poi 정보를 인텐트에 설정
                    Intent intent = new Intent();

                    // The caller reads these keys; renaming any of them breaks the hand-off.
                    // noorLon carries longitude and noorLat carries latitude.
                    intent.putExtra("name", selectedPoi.name);
                    intent.putExtra("upperAddrName", selectedPoi.upperAddrName);
                    intent.putExtra("middleAddrName", selectedPoi.middleAddrName);
                    intent.putExtra("roadName", selectedPoi.roadName);
                    intent.putExtra("buildingNo1", selectedPoi.buildingNo1);
                    intent.putExtra("buildingNo2", selectedPoi.buildingNo2);
                    intent.putExtra("noorLon", selectedPoi.longitude);
                    intent.putExtra("noorLat", selectedPoi.latitude);
                    // Result code 1 means a place was chosen and the extras above carry it. The
                    // current-position button uses result code 2 with no intent.
                    setResult(1, intent);

                    // 이 액티비티 종료
                    finish();
                } else {
                    // Reached when any check failed, such as an empty name after an address lookup
                    // or a null field. The message is chosen by mode, and the activity stays open.
                    String message = "";

                    if (true == startMode) {
                        message = "출발지를 다시 설정해주세요";
                    } else {
                        message = "도착지를 다시 설정해주세요";
                    }

                    CommonUtil.showMessage(this, message);
                }
                break;

            // Permission is checked first, then GPS. Only when both pass does the activity finish,
            // with result code 2 and no data.
            case R.id.btnSP_CurPos:
                if (false == CommonUtil.hasLocationPermission(this)) {
                    // 설정 화면으로 가서 권한 켜기를 사용자에게 요청
                    CommonUtil.showConfirmPopup(this, 20,
                            "위치 서비스 사용권한을 켜주세요",
                            "켜기", "취소");
                } else if (false == LocationHelper.getInstance().isGpsEnabled()) {
                    // onActivityResult handles request code 20, and under it result codes 20 and
                    // 21, to open the matching settings screen.
                    CommonUtil.showConfirmPopup(this, 21,
                            "위치 서비스를 켜주세요", "켜기", "취소");
                } else {
                    setResult(2);

                    finish();
                }
                break;

            case R.id.btnSP_Search:
                // The search runs asynchronously and the panels switch at once; the result list
                // fills only when PoiSearchTask returns and its ID is the newest applied.
                searchPoi(searchEditText.getText().toString());
                showSearchResults();
                break;

            case R.id.btnSP_EditRecentPoi: {
                // Request code 6 makes onActivityResult rebuild the recent list whatever result
                // code comes back.
                Intent intent = new Intent(this, RecentPoiRemoveActivity.class);
                // 이미 떠 있는 액티비티를 앞으로 가져옴
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("start", startMode);
                startActivityForResult(intent, 6);
            }
            break;

            case R.id.btnSP_Back:
                finish();
                break;

            case R.id.btnSP_Compass:
                if (false == CommonUtil.hasLocationPermission(this)) {
                    // 설정 화면으로 가서 권한 켜기를 사용자에게 요청
                    CommonUtil.showConfirmPopup(this, 20,
                            "위치 서비스 사용권한을 켜주세요",
                            "켜기", "취소");
                } else if (false == LocationHelper.getInstance().isGpsEnabled()) {
                    CommonUtil.showConfirmPopup(this, 21,
                            "위치 서비스를 켜주세요", "켜기", "취소");
                } else if(false == useCurrentLocation()) {
                    CommonUtil.showMessage(this, "현재 위치를 알 수 없습니다.");
                }

            default:
                break;
        }
    }

    /**
     * 액티비티 만들기
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_poi);
        // 화면 고정
        if(Build.VERSION_CODES.O != Build.VERSION.SDK_INT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must exist before any listener, task or onClick touches it, because copyPoi writes into
        // this instance and never creates one.
        selectedPoi = new CallRecord();

        tmapLayout = findViewById(R.id.clSP_TMap);
        recentPoiView = findViewById(R.id.vSP_RecentPoi);
        autoCompleteView = findViewById(R.id.vSP_AutoComplete);
        poiView = findViewById(R.id.vSP_Poi);
        curPosView = findViewById(R.id.vSP_CurPos);
        lineView = findViewById(R.id.vSP_Line);
        editRecentPoiView = findViewById(R.id.vSP_EditRecentPoi);
        setPoiView = findViewById(R.id.vSP_SetPoi);
        recentPoiListView = findViewById(R.id.lvSP_RecentPoi);
        autoCompleteListView = findViewById(R.id.lvSP_AutoComplete);
        poiListView = findViewById(R.id.lvSP_Poi);
        posImageView = findViewById(R.id.ivSP_Pos);
        titleTextView = findViewById(R.id.tvSP_Title);
        editRecentPoiButton = findViewById(R.id.btnSP_EditRecentPoi);
        setPoiButton = findViewById(R.id.btnSP_SetPoi);
        compassImageView = findViewById(R.id.ivSP_Compass);
        searchEditText = findViewById(R.id.etSP_Search);

        // Starting layout: only the recent list is shown, and the autocomplete, result, compass,
        // marker and set panels stay hidden until text is typed or a search runs.
        recentPoiView.setVisibility(View.VISIBLE);
        autoCompleteView.setVisibility(View.GONE);
        poiView.setVisibility(View.GONE);
        compassImageView.setVisibility(View.GONE);
        setPoiView.setVisibility(View.GONE);
        posImageView.setVisibility(View.GONE);

        Intent it = getIntent();
        startMode = CommonUtil.getBooleanExtra(it, "start");
        special = CommonUtil.getBooleanExtra(it, "special");

        // Start mode shows the current-position row and the divider and uses the start marker;
        // destination mode hides both and uses the arrival marker.
        if(true == startMode) {
            posImageView.setImageResource(R.drawable.start);
            curPosView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            titleTextView.setText("출발지 설정");
            setTitle("출발지 설정");
            searchEditText.setHint("출발지를 검색해주세요");
            setPoiButton.setText("출발지로 설정하기");
        } else {
            posImageView.setImageResource(R.drawable.arrive);
            curPosView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            titleTextView.setText("도착지 설정");
            setTitle("도착지 설정");
            searchEditText.setHint("도착지를 검색해주세요");
            setPoiButton.setText("도착지로 설정하기");
        }
        setPoiButton.setActivated(true);

        // 지도 만들기
        mapController = new MapController();
        // The controller must be built before useCurrentLocation and requestAddress below, which
        // use it without checking for null in useCurrentLocation.
        mapController.initMap(this, tmapLayout, this);
        // 지도 중심을 기본 지역 위치로 설정
        CallRecord region = RegionRegistry.getInstance().getFirstRegion();
        // The first region's centre is the fallback view. In start mode, useCurrentLocation
        // replaces it straight away when a valid last location exists.
        mapController.setCenter(region.getPoint().longitude, region.getPoint().latitude);

        // 출발지 지정 화면의 경우
        if(true == startMode) {
            // 현재 위치를 지정
            useCurrentLocation();
        }

        // 특별한 경우가 아닌 경우
        if(!special) {
            // Outside special mode, the last known location is reverse-geocoded to fill
            // currentAddress, which PoiSearchTask uses as a query prefix. Searches sent before
            // this returns carry an empty currentAddress and get no prefix.
            synchronized (this) {
                Location lastLocation = LocationHelper.getInstance().getLastLocation(this);
                if (null != lastLocation) {
                    if (true == CommonUtil.isValidCoordinate(
                            lastLocation.getLongitude(),
                            lastLocation.getLatitude())) {
                        String longitude = "" + lastLocation.getLongitude();
                        String latitude = "" + lastLocation.getLatitude();

                        // 주소 찾기 작업을 별도 쓰레드에서 수행
                        new ReverseGeocodeTask().execute(new String[]{longitude, latitude});
                    }
                }
            }
        }

        // 최근 선택 POI 목록 만들기
        updateRecentPoiList();

        // 검색 에디트 텍스트에 키 이벤트 처리자 설정
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so every other IME action keeps its
                // default handling.
                boolean result = false;

                switch(actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // POI 탐색
                        searchPoi(searchEditText.getText().toString());
                        // 최근 선택 밑에 검색 결과 보여주기
                        showSearchResults();
                        result = true;
                        break;
                    default:
                        break;
                }

                return result;
            }
        });

        // 검색 에디트 텍스트에 문자열 변경 이벤트 처리자 설정
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text switches to the autocomplete panel. Clearing the text returns
                // to the recent list and its edit row.
                if(s.toString().length() > 0) {
                    // 최근 선택 밑에 자동완성 결과 보여주기
                    recentPoiView.setVisibility(View.GONE);
                    editRecentPoiView.setVisibility(View.GONE);
                    poiView.setVisibility(View.GONE);
                    compassImageView.setVisibility(View.GONE);
                    posImageView.setVisibility(View.GONE);
                    setPoiView.setVisibility(View.GONE);
                    autoCompleteView.setVisibility(View.VISIBLE);

                    // 진행 중인 자동완성 요청이 없을 때만 새 요청 시작
                    boolean inProgress = false;

                    // searchText is updated on every edit, even when no request starts, so a
                    // running AutoCompleteTask can see the newer text when it finishes.
                    String text = s.toString();
                    synchronized (SearchPoiActivity.this) {
                        searchText = text;
                    }
                    synchronized (SearchPoiActivity.this) {
                        inProgress = autoCompleteInProgress;
                    }

                    // 자동완성 기능이 작동하지 않은 상태일 경우
                    if(false == inProgress) {
                        // At most one autocomplete request from typing runs at a time. Example:
                        // typing "a" starts a task for "a"; typing "ab" and "abc" while it runs
                        // only updates searchText; when the task returns, its query "a" differs
                        // from "abc", so onPostExecute starts one task for "abc".
                        synchronized (SearchPoiActivity.this) {
                            autoCompleteInProgress = true;
                        }
                        int id = nextRequestId();
                        new AutoCompleteTask().execute(new String[]{"" + id, text});

                        getSearchText();
                    }
                } else {
                    // 최근 선택 밑에 아무것도 안 보여주기
                    autoCompleteView.setVisibility(View.GONE);
                    poiView.setVisibility(View.GONE);
                    compassImageView.setVisibility(View.GONE);
                    setPoiView.setVisibility(View.GONE);
                    recentPoiView.setVisibility(View.VISIBLE);
                    editRecentPoiView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // 자동완성 리스트 뷰에 항목 선택 이벤트 처리자 설정
        autoCompleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 텍스트 뷰에 선택한 항목 보여주기
                searchEditText.setText(parent.getItemAtPosition(position).toString());

                searchEditText.setSelection(searchEditText.length()); // 커서를 맨 끝으로
                // 사용자가 선택한 항목으로 POI 검색
                searchPoi(searchEditText.getText().toString());
                // 최근 선택 밑에 검색 결과 보여주기
                showSearchResults();
            }
        });

        // POI 리스트 뷰에 항목 선택 이벤트 처리자 설정
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 사용자가 선택한 POI 보여주기
                CallRecord poi = (CallRecord) parent.getItemAtPosition(position);
                // Centres the map when the coordinates are valid, relabels the set button and
                // fills selectedPoi.
                showPoi(poi);

            }
        });

        // 최근 선택 POI 리스트 뷰에 항목 선택 이벤트 처리자 설정
        recentPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 선택 유지해서 사용자가 선택한 POI 보여주기
                ArrayList<CallRecord> poiList = null;

                // The list is fetched again from the DAO, and position indexes this fresh list. It
                // matches the tapped row only while the stored order is the same as when
                // updateRecentPoiList built the adapter.
                if(true == startMode) {
                    poiList = CallDao.getInstance().getStarts();
                } else {
                    poiList = CallDao.getInstance().getArrivals();
                }

                showPoiList(poiList, position);

                // 최근 선택 밑에 검색 결과 보여주기
                showSearchResults();
            }
        });

        // 최근 선택 POI 리스트 뷰에 터치 이벤트 처리자 설정
        recentPoiListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 사용자가 선택을 건드렸을 때 키패드 숨기기
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returns false so the list still scrolls and receives item clicks after the
                    // keyboard is hidden.
                    hideKeyboard();
                }
                return false;
            }
        });

        // 자동완성 리스트 뷰에 터치 이벤트 처리자 설정
        autoCompleteListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 사용자가 선택을 건드렸을 때 키패드 숨기기
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returns false for the same reason: the touch only hides the keyboard and is
                    // otherwise passed on.
                    hideKeyboard();
                }
                return false;
            }
        });

        // 에디트 텍스트에 포커스
        searchEditText.requestFocus();
    }

    /* 지도 중심 위치의 주소 찾기를 요청하는 함수 */
    public synchronized void requestAddress() {
        // Looks up the address of wherever the map is centred now. The result is applied only if
        // no later address request has already been applied.
        if(null != mapController) {
            GeoPoint geoPoint = mapController.getCenterPoint();
            String id = "" + nextRequestId();
            String longitude = "" + geoPoint.longitude;
            String latitude = "" + geoPoint.latitude;
            new AddressLookupTask().execute(new String[]{id, longitude, latitude});
        }
    }

    /* 요청 아이디 생성 함수 */
    public final synchronized int nextRequestId() {
        // Post-increment, so the first ID is 1 and each call returns a value one higher than the
        // last. Being synchronized on the activity, two callers never get the same ID.
        return requestCounter++;
    }

    /* 키패드 숨기는 함수 */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            // With no input method service there is nothing to hide.
            return;
        }

        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * 최근 선택 POI 리스트 뷰 내용을 최신 기록으로 설정
     */
    public void updateRecentPoiList() {
        ArrayList<CallRecord> poiList = null;

        if(true == startMode) {
            poiList = CallDao.getInstance().getStarts();
        } else {
            poiList = CallDao.getInstance().getArrivals();
        }

        // Rebuilt from the DAO each time, including after RecentPoiRemoveActivity returns with
        // request code 6.
        PoiAdapter adapter = new PoiAdapter(poiList, startMode);

        recentPoiListView.setAdapter(adapter);

        if(adapter.getCount() > 0) {
            // The edit button is activated only when at least one recent pick exists.
            editRecentPoiButton.setActivated(true);
        }
    }

    /**
     * POI 리스트 뷰 내용을 지정
     * @param poiList POI 목록
     * @param position 선택할 항목 위치
     */
    public synchronized void showPoiList(ArrayList<CallRecord> poiList, int position) {
        PoiAdapter adapter = new PoiAdapter(poiList, startMode);

        if(null != poiListView) {
            // A new adapter replaces the old one, so the previous checked row is dropped with it.
            poiListView.setAdapter(adapter);

            // 해당 항목을 목록에서 선택하고 지도에 보여주기
            if(poiList.size() > position) {
                // Only when position is inside the list are the row checked, the list scrolled to
                // it and the POI shown. An empty list with position 0 shows no rows and leaves the
                // map and selectedPoi unchanged.
                poiListView.setItemChecked(position, true);
                poiListView.setSelection(position);
                showPoi(poiList.get(position));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 6) {
            // Request code 6 comes from the recent-pick editor and only triggers a refresh of the
            // recent list.
            updateRecentPoiList();
        } else {
            if(20 == requestCode) {
                if(20 == resultCode) {
                    // Under request code 20, result 20 opens this app's details settings and
                    // result 21 opens the location source settings. Their request codes 3 and 4
                    // are not acted on in this method.
                    Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(myIntent, 3);
                } else if(21 == resultCode) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, 4);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != mapController) {
            // Releases the map controller's resources when the activity is destroyed.
            mapController.release();
        }
    }

    public void showSearchResults() {
        // 최근 선택 닫기
        recentPoiView.setVisibility(View.GONE);
        // 자동완성 닫기
        autoCompleteView.setVisibility(View.GONE);
        // 최근 선택 편집 닫기
        editRecentPoiView.setVisibility(View.GONE);
        // 검색 결과 POI 새로 열기
        poiView.setVisibility(View.VISIBLE);
        if(true == startMode) {
            // The compass view appears only in start mode, matching the current-position controls
            // shown in onCreate.
            compassImageView.setVisibility(View.VISIBLE);
        }
        setPoiView.setVisibility(View.VISIBLE);
        posImageView.setVisibility(View.VISIBLE);
        // 키패드 닫기
        hideKeyboard();

    }

    /**
     * 현재 위치로 지도 중심 설정
     * @return 현재 위치를 알 수 있으면 true
     */
    public synchronized boolean useCurrentLocation() {
        // Returns false and leaves the map and address as they were when there is no last location
        // or its coordinates are invalid.
        Location lastLocation = LocationHelper.getInstance().getLastLocation(this);

        boolean valid = false;
        if(null != lastLocation) {
            if(true == CommonUtil.isValidCoordinate
                    (lastLocation.getLongitude(), lastLocation.getLatitude())) {
                mapController.setCenter(lastLocation.getLongitude(), lastLocation.getLatitude());
                requestAddress();
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 장소 검색 API 를 이용해서 POI 목록을 가져오는 작업 시작
     *
     * @param name 장소 이름 검색어
     */
    public void searchPoi(String name) {
        int requestId = nextRequestId();

        // Passes currentAddress as it stands at call time; PoiSearchTask decides whether to use it
        // as a prefix.
        new PoiSearchTask().execute(new String[]{"" + requestId, name, currentAddress});
    }

    /**
     * 좌표결과를 주소로 변환 요청
     * 반환값을 onPostExecute() 가 받아서 화면을 업데이트해야함
     */
    public class AddressLookupTask extends AsyncTask {

        /**
         * Filled in doInBackground and read in onPostExecute, which runs after it, to decide
         * whether this result is still the newest.
         */
        public String requestId = "";

        public double longitude = 0.0;
        public double latitude = 0.0;
        public AddressLookupTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            CallRecord poi = null;
            String[] params = (String[])objects;

            // Parameters are read in the order ID, longitude, latitude, and reading stops at the
            // first null. Missing coordinates stay 0.0, and any fourth or later parameter
            // overwrites latitude.
            if(null != params) {
                int count = 0;
                for(String param : params) {
                    if(null == param) {
                        break;
                    }

                    if(0 == count) {
                        requestId = param;
                    } else if(1 == count) {
                        longitude = CommonUtil.parseDouble(param);
                    } else {
                        latitude = CommonUtil.parseDouble(param);
                    }
                    count++;
                }

                poi = MapController.searchAddress(longitude, latitude);
            }
            return poi;
        }

        @Override
        public void onPostExecute(Object o) {
            CallRecord poi = (CallRecord)o;
            super.onPostExecute(poi);

            synchronized (SearchPoiActivity.this) {
                // Drops a stale answer. If requests 5 and 7 are pending and 7 returns first,
                // addressSeq becomes 7 and the later result for 5 is ignored.
                int sequence = CommonUtil.parseInt(requestId);
                if(addressSeq < sequence) {
                    addressSeq = sequence;
                    String name = "";
                    if(true == startMode) {
                        name = poi.name + "\n출발지로 설정하기";
                    } else {
                        name = poi.name + "\n도착지로 설정하기";
                    }

                    // When setPoiButton is null, the map description update is skipped too, but
                    // copyPoi below still stores the address.
                    if(null != setPoiButton) {
                        setPoiButton.setText(name);
                        setPoiButton.setContentDescription(name);

                        if(null != mapController) {
                            mapController.setDescription(poi.name);
                            mapController.notifyAccessibility();
                        }
                    }
                    copyPoi(poi);
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 장소 검색 API 를 이용해서 POI 목록을 가져옴
     * 반환값을 onPostExecute()가 받아서 화면을 업데이트 해야 함
     */
    public class PoiSearchTask extends AsyncTask {

        /**
         * Set from params[0] in doInBackground and compared with poiSearchSeq in onPostExecute.
         */
        public String requestId = "";

        public PoiSearchTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            TmapApi tmapApi;
            ArrayList<CallRecord> poiList = null;

            try {
                tmapApi = new TmapApi();

                String[] params = (String[]) objects;
                //유효성 검사
                if (params != null) {
                    //요청코드
                    requestId = params[0];

                    String text = params[1]; // 검색어
                    String currentAddress = params[2]; //현재 위치
                    // Outside special mode, a known area name is put in front of the query unless
                    // the query already contains it. Example: currentAddress "Seoul" and query
                    // "station" give "Seoul station"; "Seoul station" is sent unchanged.
                    if (!special && currentAddress != null && currentAddress.length() > 0) {
                        if (params[1] != null && params[1].length() > 0 && params[1].indexOf(currentAddress) == -1) {
                            text = currentAddress + " " + params[1];
                        }
                    }
                    // Any of the caught failures leaves poiList null, which onPostExecute treats
                    // as a failed search.
                    poiList = tmapApi.searchPoi(text, 20);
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

            return poiList;
        }

        @Override
        public void onPostExecute(Object o) {
            ArrayList<CallRecord> poiList = (ArrayList<CallRecord>)o;
            super.onPostExecute(poiList);

            synchronized (SearchPoiActivity.this) {
                int sequence = CommonUtil.parseInt(requestId);
                // Older searches that finish late are dropped. A newer search that fails still
                // raises poiSearchSeq but keeps the current list on screen.
                if(poiSearchSeq < sequence) {
                    poiSearchSeq = sequence;
                    // 검색이 실패하면 목록을 바꾸지 않음
                    if(null != poiList) {
                        showPoiList(poiList, 0);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 장소 자동완성 API를 이용하여 자동완성 목록을 가져온다.
     * doInBackground() 작업 반환값을 onPostExecute() 가 받아서
     * 화면을 업데이트해야함
     *
     * 화면 업데이트 완료 시까지 백그라운드 작업 중인 상태로 유지함
     */
    public class AutoCompleteTask extends AsyncTask {

        /**
         * Keeps the text this task searched, so onPostExecute can tell whether the user typed more
         * while it ran.
         */
        public String requestId = "";
        public String query = "";

        public AutoCompleteTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            TmapApi tmapApi;
            ArrayList<String> keywords = null;

            try {
                tmapApi = new TmapApi();
                String[] params = (String[])objects;

                if(null != params) {
                    int count = 0;
                    for(String param : params) {
                        if(null == param) {
                            break;
                        }

                        if(0 == count) {
                            requestId = param;
                        } else if (1 == count) {
                            query = params[1];
                            // params[1] is the same value as param at this point: the query text
                            // after the request ID.
                            keywords = tmapApi.autoComplete(params[1]);
                        }
                        count++;
                    }
                }
            } catch(MalformedURLException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } catch(ParserConfigurationException e) {
                e.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            } catch(SAXException e) {
                e.printStackTrace();
            }

            return keywords;
        }

        @Override
        public void onPostExecute(Object o) {
            ArrayList<String> keywords = (ArrayList<String>)o;
            super.onPostExecute(keywords);

            synchronized (SearchPoiActivity.this) {
                // progress stays true only when a follow-up request is launched below. Every other
                // outcome clears autoCompleteInProgress, so the next keystroke may start a
                // request.
                boolean progress = true;
                int sequence = CommonUtil.parseInt(requestId);

                // A result older than one already shown changes nothing on screen and only
                // releases the in-progress flag.
                if(autoCompleteSeq < sequence) {
                    autoCompleteSeq = sequence;
                    if(null != autoCompleteListView) {
                        // 자동완성 목록 보여주기 (요청이 실패하면 빈 목록)
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                SearchPoiActivity.this, android.R.layout.simple_dropdown_item_1line,
                                null != keywords ? keywords : new ArrayList<String>()
                        );
                        autoCompleteListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // 요청 이후 검색어가 바뀌었으면 새 검색어로 다시 요청
                        if(!query.equals(getSearchText())) {
                            // The follow-up uses the latest text and a fresh ID, and
                            // autoCompleteInProgress stays true because that request is still
                            // running.
                            searchText = getSearchText();

                            String requestId = "" + nextRequestId();
                            new AutoCompleteTask().execute(new String[]{requestId, searchText});
                        } else {
                            progress = false;
                        }
                    } else {
                        progress = false;
                    }
                } else {
                    progress = false;
                }

                if(false == progress) {
                    autoCompleteInProgress = false;
                }
            }
        }

        @Override
        public void onCancelled() {

            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Reads searchText under the activity monitor, the same lock afterTextChanged uses when
     * writing it.
     */
    public final synchronized String getSearchText() {return searchText; }

    /**
     * 좌표 -> 주소 API를 이용해 좌표를 기반으로 주소를 가져오는 요청
     * <p>
     * 반환값을 onPostExecute()가 받아서 현재 위치의 주소로 저장
     */
    public class ReverseGeocodeTask extends AsyncTask {

        public double longitude = 0.0;
        public double latitude = 0.0;

        public ReverseGeocodeTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String[] params = (String[])objects;
            CallRecord poi = null;

            if(null != params) {
                int count = 0;

                for(String param : params) {
                    if(null == param) {
                        break;
                    }

                    // Parameters are longitude then latitude, and reading stops at the first null.
                    // A missing latitude stays 0.0, and any third or later value overwrites
                    // latitude.
                    double value = CommonUtil.parseDouble(param);

                    if(0 == count) {
                        longitude = value;
                    } else {
                        latitude = value;
                    }
                    count++;
                }

                poi = MapController.searchAddress(longitude, latitude);
            }

            return poi;
        }

        @Override
        public void onPostExecute(Object o) {
            CallRecord poi = (CallRecord)o;
            super.onPostExecute(poi);

            synchronized (SearchPoiActivity.this) {
                // Only upperAddrName is kept; it becomes the prefix that PoiSearchTask adds to
                // search queries.
                currentAddress = poi.upperAddrName;
            }
        }

        @Override
        public void onCancelled() {

            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
