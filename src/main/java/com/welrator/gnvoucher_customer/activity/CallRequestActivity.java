/*
 * Collects a start place and an arrival place on a map, draws the route between them, and passes
 * both places with a reception area to the call detail screen. The start place comes first from
 * the first registered region, then from reverse geocoding of the map centre or current location,
 * or from the search screen; the arrival comes only from the search screen. Each change of a place
 * calls requestRoute, which runs RouteSearchTask in the background and hands its points to
 * applyRouteResult. ReverseGeocodeTask results carry a number taken from requestSeq and are
 * dropped unless newer than lastRequestId, both read under the activity lock. While a route is
 * drawn, moving the map no longer changes the start place.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.adapter.AreaInfo;
import app.common.util.CommonUtil;
import app.dialog.WaitingDialog;
import app.location.LocationHelper;
import app.map.MapController;
import app.map.overlay.CallRecord;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapView;
import app.map.overlay.PathData;
import app.map.overlay.TmapApi;
import app.map.overlay.TmapSession;
import app.region.RegionRegistry;
import app.session.GroupRegistry;
import app.session.SessionInfo;
import app.ui.util.TextHelper;
import app.common.net.xml.XmlHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.welrator.gnvoucher_customer.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Passed to initMap as the map's ScrollDisableListener, so onDisableScroll runs when the visible
 * centre changes.
 */
public class CallRequestActivity extends AppCompatActivity implements MapView.ScrollDisableListener
{
	public AppCompatImageView		posImage;				// 지도 중앙 표시 이미지
	public AppCompatImageView		compassImage;			// 지도 나침반 표시 이미지
	public AppCompatImageView		noticeImage;			// 경로 Notice 이미지
	public AppCompatImageView		areaImage;				// 접수지역 이미지
	/**
	 * Created in onCreate before the first moveToCurrentLocation; several methods lock on it while
	 * reading routeDrawn or trackingEnabled.
	 */
	public MapController			mapManager;

	public ConstraintLayout 		mapLayout;				// 지도 레이아웃
	public AppCompatTextView		startNameText;			// 출발지명
	public AppCompatTextView		arriveNameText;			// 도착지명
	public AppCompatTextView		noticeText;				// 경로 Notice
	public AppCompatTextView		detailText;				// 상세설정(바우처 or 특별교통수단) 텍스트
	public AppCompatTextView		areaNameText;			// 지역명
	public AppCompatButton			compassButton;			// 나침반 버튼
	public AppCompatButton			areaButton;				// 접수지역 버튼
	public AppCompatButton 		runDetailButton;		// 배차상세설정 화면으로 전환 버튼
	public AppCompatButton			startButton;			// 출발지명 버튼
	public AppCompatButton			arriveButton;			// 도착지명 버튼

	/**
	 * Shared by all RouteSearchTask runs: created and shown only when null, then dismissed and
	 * reset to null after each route result.
	 */
	public WaitingDialog			loadingDialog = null;	// 로딩 다이얼로그
	public boolean					special = false;		// 특별교통수단 콜일 경우 true
	public String					sidoCode = "";			// 접수 지역 시도코드
	public String					areaCode = "";			// 접수 지역코드
	public String					areaName = "";			// 접수 지역명
	/**
	 * Next number handed out by reverseGeocodeCenter; it starts at 1, above the initial
	 * lastRequestId of 0, so the first result is accepted.
	 */
	public int						requestSeq = 1;			// 지오코딩 요청 순번
	public int						lastRequestId = 0;		// 최종 수신 지오코딩 결과의 요청 번호

	/**
	 * Both records are created in onCreate and afterwards changed field by field rather than
	 * replaced.
	 */
	public CallRecord				startPlace = null;		// 출발지 정보
	public CallRecord				arrivePlace = null;		// 도착지 정보

	// 출발지 정보를 화면과 내부 값에 반영하고 접수 지역을 정한다.
	public synchronized void applyStartPlace(final CallRecord place)
	{
		// Copies field by field instead of keeping the passed record, so startPlace stays the same
		// object; only upperAddrName is normalised through MapController.regionFullName.
		startNameText.setText(place.name);
		startButton.setContentDescription("출발 " + place.name);
		startPlace.name = place.name;
		startPlace.upperAddrName = MapController.regionFullName(place.upperAddrName);
		startPlace.middleAddrName = place.middleAddrName;
		startPlace.roadName = place.roadName;
		startPlace.buildingNo1 = place.buildingNo1;
		startPlace.buildingNo2 = place.buildingNo2;
		startPlace.longitude = place.longitude;
		startPlace.latitude = place.latitude;

		// 선택한 위치의 접수구역을 조회한다.
		final AreaInfo area = GroupRegistry.getInstance().findByNameIn(startPlace.middleAddrName);
		// Without agreement and for a non-special call, the reception area is the session's own
		// area whatever place was chosen, and areaImage is hidden, so the area button will not
		// open the area popup.
		if (false == SessionInfo.getInstance().isAgreed() && false == special)
		{
			sidoCode = SessionInfo.getInstance().getSidoCode();
			areaCode = SessionInfo.getInstance().getAreaCode();
			final SessionInfo session = SessionInfo.getInstance();
			synchronized (session)
			{
				areaName = session.areaName;
			}
			areaImage.setVisibility(View.GONE);
			areaButton.setVisibility(View.VISIBLE);
			areaNameText.setText("접수 지역 : " + areaName);
			areaButton.setContentDescription("접수 지역 " + areaName);
		}
		else if (null == area)
		{
			sidoCode = "";
			areaCode = "";
			areaName = "";
			areaImage.setVisibility(View.VISIBLE);
			areaButton.setVisibility(View.VISIBLE);
			areaNameText.setText("접수 지역을 선택해주세요");
			areaButton.setContentDescription("접수 지역을 선택해주세요");
		}
		else
		{
			sidoCode = area.sidoCode;
			areaCode = area.areaCode;
			areaName = area.areaName;
			areaImage.setVisibility(View.GONE);
			areaButton.setVisibility(View.VISIBLE);
			areaNameText.setText("접수 지역 : " + areaName);
			areaButton.setContentDescription("접수 지역 " + areaName);
		}
	}

	// 화면에 보이는 지도의 중심을 기준으로 역지오코딩을 요청한다.
	public void reverseGeocodeCenter()
	{
		// The inner synchronized(this) re-enters this same lock, so requestSeq is taken and
		// incremented atomically with respect to ReverseGeocodeTask.onPostExecute, which compares
		// under the same lock.
		synchronized (this)
		{
			if (null != mapManager)
			{
				boolean						drawn;

				synchronized (mapManager)
				{
					drawn					= mapManager.routeDrawn;
				}

				// While a route is shown the map centre no longer stands for the start place, so
				// no geocoding is requested.
				if (false == drawn)
				{
					GeoPoint gp = mapManager.getCenterPoint();
					if (null != gp)
					{
						String							requestId		= "";

						int								num = 0;

						synchronized (this)
						{
							// Example: two quick moves issue ids 3 and 4; if 4 finishes first,
							// lastRequestId becomes 4 and the later result for 3 is discarded.
							num						= requestSeq++;
							requestId				= "" + num;
						}
						String Latitude = "" + gp.latitude;
						String Longitude = "" + gp.longitude;
						// Parameter order is id, longitude, latitude, matching the index checks in
						// ReverseGeocodeTask.doInBackground.
						new ReverseGeocodeTask().execute(new String[] { requestId, Longitude, Latitude });
					}
				}
			}
		}
	}

	// 시작점과 도착점을 대상으로 T맵 길찾기 결과를 백그라운드에서 요청한다.
	public final void requestRoute()
	{
		// Both places need a name and coordinate text accepted by
		// CommonUtil.isValidCoordinateText; otherwise the map is left as it is.
		if (false == hasValidStart())
		{
			return;
		}

		if (false == hasValidArrive())
		{
			return;
		}

		// Stays 0 unless every name and coordinate string of both places is non-null and
		// non-empty, and a 0 leads into the same-place branch below.
		double						Dist	= 0;

		if (null != startPlace.name				&& null != startPlace.longitude		&& null != startPlace.latitude
				&&	null != arrivePlace.name		&& null != arrivePlace.longitude	&& null != arrivePlace.latitude

				&&	startPlace.name.length() > 0	&& startPlace.longitude.length() > 0	&& startPlace.latitude.length() > 0
				&&	arrivePlace.name.length() > 0	&& arrivePlace.longitude.length() > 0	&& arrivePlace.latitude.length() > 0)
		{
			final GeoPoint start	= startPlace.getPoint();
			final GeoPoint end		= arrivePlace.getPoint();
			final double dDistance = TmapSession.distance(start.latitude, start.longitude, end.latitude, end.longitude);
			// The computed distance passes through Double.toString and CommonUtil.parseDouble
			// before it is compared.
			Dist = CommonUtil.parseDouble(Double.toString(dDistance));
		}

		// 거리가 100 이하인 경우 경로를 요청하지 않는다.
		if (100.0 < Dist)
		{
			final GeoPoint				start			= startPlace.getPoint();
			final GeoPoint				end				= arrivePlace.getPoint();

			// The parsed points are checked again as numbers, so a point that
			// CommonUtil.isValidCoordinate rejects starts no task.
			if (true == CommonUtil.isValidCoordinate(start.longitude, start.latitude)
					&&	true == CommonUtil.isValidCoordinate(end.longitude, end.latitude))
			{
				RouteSearchTask			task			= new RouteSearchTask();
				String[]				params			= new String[4];

				// Order is longitude then latitude, start first and end second; RouteSearchTask
				// assigns them by index 0 to 3.
				params[0] = TextHelper.newBuilder("").append(start.longitude).toString();
				params[1] = TextHelper.newBuilder("").append(start.latitude).toString();
				params[2] = TextHelper.newBuilder("").append(end.longitude).toString();
				params[3] = TextHelper.newBuilder("").append(end.latitude).toString();
				task.execute(params);
			}
		}
		else
			if (0 == Dist && Dist <= 100.0)															// 출발지와 도착지가 같은 경우
			{
				CommonUtil.showMessage(
						CallRequestActivity.this,
						"출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.");

				synchronized (mapManager)
				{
					final MapView		view		= mapManager.mapView;
					if (null != view)
					{
						view.clearRoutes();
						// Resetting routeDrawn lets reverseGeocodeCenter run again, so moving the
						// map updates the start place once more.
						mapManager.routeDrawn = false;
					}
				}
				mapManager.setCenter(CommonUtil.parseDouble(startPlace.longitude), CommonUtil.parseDouble(startPlace.latitude));
				synchronized (mapManager)
				{
					final MapView		view		= mapManager.mapView;
					if (null != view)
					{
						view.setZoomLevel(17);
					}
				}
				clearArrivePlace();
			}
	}

	@Override
	// 화면에 보이는 지도의 중심점이 바뀌면 현재 위치 추적을 끄고 역지오코딩을 재요청한다.
	public void onDisableScroll(float zoomLevel, GeoPoint newCenterPoint)
	{
		boolean						tracking;

		synchronized (mapManager)
		{
			tracking				= mapManager.trackingEnabled;
		}

		// Acts only while location tracking is on: the first manual move turns tracking off and
		// geocodes the new centre, and later moves with tracking off request nothing here.
		if (true == tracking)
		{
			mapManager.setTracking(false);
			reverseGeocodeCenter();
		}
	}

	@Override
	// POI 검색 결과, 접수지역 선택 결과, 권한/위치설정 안내 결과를 받아 화면 상태를 갱신한다.
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes from startSearchPoi(true) and 2 from startSearchPoi(false); result
		// code 2 on a start search means use the current location instead of a chosen place.
		if (requestCode == 1 && resultCode == 2)					// 출발 현재 위치에서 찾기
		{
			moveToCurrentLocation();
		}
		else if (requestCode == 1 && resultCode == 1)					// 출발 선택
		{
			if (null == data)
			{
				return;
			}

			// A fresh record is filled from the extras and given to applyStartPlace, which copies
			// it into startPlace and recomputes the reception area; coordinates arrive under
			// "noorLon" and "noorLat".
			final CallRecord		callRecord = new CallRecord();

			callRecord.name				= data.getStringExtra("name");
			callRecord.upperAddrName	= data.getStringExtra("upperAddrName");
			callRecord.middleAddrName	= data.getStringExtra("middleAddrName");
			callRecord.roadName			= data.getStringExtra("roadName");
			callRecord.buildingNo1		= data.getStringExtra("buildingNo1");
			callRecord.buildingNo2		= data.getStringExtra("buildingNo2");
			callRecord.longitude		= data.getStringExtra("noorLon");
			callRecord.latitude			= data.getStringExtra("noorLat");

			applyStartPlace(callRecord);
			// Centres on the chosen start before requestRoute; if a route is then drawn,
			// applyRouteResult zooms to fit both ends.
			mapManager.setCenter(CommonUtil.parseDouble(callRecord.longitude), CommonUtil.parseDouble(callRecord.latitude));

			requestRoute();
		}
		else if (requestCode == 2 && resultCode == 1)					// 도착
		{
			if (null == data)
			{
				return;
			}

			// Unlike the start, the arrival is written straight into arrivePlace and does not
			// change the reception area.
			arrivePlace.name			= data.getStringExtra("name");
			arrivePlace.upperAddrName	= MapController.regionFullName(data.getStringExtra("upperAddrName"));
			arrivePlace.middleAddrName	= data.getStringExtra("middleAddrName");
			arrivePlace.roadName		= data.getStringExtra("roadName");
			arrivePlace.buildingNo1		= data.getStringExtra("buildingNo1");
			arrivePlace.buildingNo2		= data.getStringExtra("buildingNo2");
			arrivePlace.longitude		= data.getStringExtra("noorLon");
			arrivePlace.latitude		= data.getStringExtra("noorLat");

			arriveNameText.setText(arrivePlace.name);
			arriveButton.setContentDescription(TextHelper.newBuilder("도착 ").append(arrivePlace.name).toString());

			// Without a valid start no route can be requested, so the user is asked for a start
			// first; the arrival stays stored.
			if (true == hasValidStart())
			{
				requestRoute();
			}
			else
			{
				CommonUtil.showMessage(CallRequestActivity.this, "출발지를 지정 부탁드립니다.");
			}
		}
		else if (requestCode == 16	&& resultCode == 23)				// 접수지역 결과
		{
			if (null == data)
			{
				return;
			}

			String					sidoCode				= CommonUtil.getStringExtra(data, "m_strSidoCode");
			String					areaCode				= CommonUtil.getStringExtra(data, "m_strAreaCode");
			String					areaName				= CommonUtil.getStringExtra(data, "m_strAreaName");
			// Same rule as in applyStartPlace: without agreement and for a non-special call, the
			// popup's choice is ignored and the session area is kept.
			if (false == SessionInfo.getInstance().isAgreed() && false == special)
			{
				this.sidoCode = SessionInfo.getInstance().getSidoCode();
				this.areaCode = SessionInfo.getInstance().getAreaCode();
				final SessionInfo session = SessionInfo.getInstance();
				synchronized (session)
				{
					this.areaName = session.areaName;
				}
				areaNameText.setText("접수 지역 : " + this.areaName);
			}
			else
			{
				// The local variables shadow the fields, so this. is needed for these assignments.
				this.sidoCode = sidoCode;
				this.areaCode = areaCode;
				this.areaName = areaName;
				areaNameText.setText("접수 지역 : " + this.areaName);
			}
		}
		else if (requestCode == 20 && resultCode == 20)		// 사용자 위치추적 권한이 없는 경우 android 앱 설정 화면으로 이동
		{
			// The settings screens are started with request codes 3 and 4, which match none of the
			// branches here, so returning from them changes nothing on this screen.
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), 3);
		}
		else if (requestCode == 20 && resultCode == 21)		// 위치 정보(서비스) 이용이 OFF 인 경우, Settings 페이지로 유도
		{
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4);
		}
	}

	// 화면 구성요소를 연결하고 출발지와 지도를 초기화한다.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_call_request);
		setTitle("배차 접수");

		// Android 8.0(API 26)이 아니면 세로 모드로 고정한다.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Both records must exist before applyStartPlace and clearArrivePlace below write into
		// them.
		startPlace = new CallRecord();
		arrivePlace = new CallRecord();

		Intent					intent = getIntent();
		special = CommonUtil.getBooleanExtra(intent, "special");				// 특별교통수단

		mapLayout								= findViewById(R.id.clCR_TMap);

		startNameText							= findViewById(R.id.tvCR_Call_StartName);
		arriveNameText							= findViewById(R.id.tvCR_Call_ArriveName);
		noticeText								= findViewById(R.id.tvCR_Call_Notice);
		detailText								= findViewById(R.id.tvCR_Call_Detail);
		areaNameText							= findViewById(R.id.tvCR_Call_AreaName);

		posImage								= findViewById(R.id.ivCR_Pos);
		noticeImage								= findViewById(R.id.ivCR_Call_Notice);
		compassImage							= findViewById(R.id.ivCR_Compass);
		areaImage								= findViewById(R.id.ivCR_Call_Area);

		compassButton							= findViewById(R.id.btnCR_Compass);
		areaButton								= findViewById(R.id.btnCR_Call_Area);
		startButton								= findViewById(R.id.btnCR_Call_Start);
		arriveButton							= findViewById(R.id.btnCR_Call_Arrive);
		runDetailButton							= findViewById(R.id.btnCR_RunCallRequestDetailActivity);

		detailText.setText(true == special ? "특별교통수단 콜 상세 설정" : "바우처 콜 상세 설정");
		runDetailButton.setContentDescription(true != special ? "바우처 콜 상세 설정" : "특별교통수단 콜 상세 설정");

		startPlace.name				= "";
		startPlace.upperAddrName	= "";
		startPlace.middleAddrName	= "";
		startPlace.roadName			= "";
		startPlace.buildingNo1		= "";
		startPlace.buildingNo2		= "";
		startPlace.longitude		= "";
		startPlace.latitude			= "";

		// clearArrivePlace also writes arriveNameText and arriveButton, so it has to run after the
		// findViewById calls.
		clearArrivePlace();

		{
			mapManager = new MapController();
			// The activity is passed both as the context and as the ScrollDisableListener.
			mapManager.initMap(this, mapLayout, this);

			// The first region gives a default start and area until a current location or a search
			// result replaces them.
			applyStartPlace(RegionRegistry.getInstance().getFirstRegion());
			mapManager.setCenter(startPlace.getPoint().longitude, startPlace.getPoint().latitude);

			// 현재 위치를 알 수 있으면 지도 중심으로 지정
			moveToCurrentLocation();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (null != mapManager)
		{
			mapManager.release();
		}
	}

	// 검색 화면을 열어 POI 선택 단계로 들어간다.
	public void startSearchPoi(final boolean start)
	{
		// Request code 1 for the start and 2 for the arrival decides which branch of
		// onActivityResult handles the result; special is forwarded as an extra.
		Intent intent = new Intent(this, SearchPoiActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("start", start);
		intent.putExtra("special", special);
		startActivityForResult(intent, !start ? 2 : 1);
	}

	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.btnCR_Back:
				finish();
				break;

			// 출발지 검색 화면을 연다.
			case R.id.btnCR_Call_Start:
				startSearchPoi(true);
				break;

			case R.id.btnCR_Call_Arrive:
				startSearchPoi(false);
				break;

			case R.id.btnCR_Call_Area:
				{
					// Opens the area popup only while no area is set; once an area is known this
					// button does nothing.
					if (areaImage.getVisibility() == View.VISIBLE)				// 접수지역이 선택되지 않음.
					{
						intent = new Intent(this, CallAreaPopupActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityForResult(intent, 16);
					}
				}
				break;

			case R.id.btnCR_Compass:
				{
					// Missing permission shows a confirm popup with code 20, GPS off shows one
					// with code 21, and with both available the map moves to the last known
					// location.
					if (false == CommonUtil.hasLocationPermission(this))
					{
						CommonUtil.showConfirmPopup(this, 20, "위치 서비스 사용권한을 켜주세요", "켜기", "취소");
					}
					else
					{
						final LocationHelper lm = LocationHelper.getInstance();
						if (true == lm.isGpsEnabled())
						{
							if (! moveToCurrentLocation())
							{
								CommonUtil.showMessage(this, "현재 위치를 알 수 없습니다.");
							}
						}
						else
						{
							CommonUtil.showConfirmPopup(this, 21, "위치 서비스를 켜주세요", "켜기", "취소");
						}
					}
				}

				break;

			case R.id.btnCR_RunCallRequestDetailActivity:
				{
					if (true == hasValidStart()
							&&	true == hasValidArrive())
					{
						// Any empty code or name sends the user to the area popup with request
						// code 16 instead of moving on.
						if (null == sidoCode
								||	sidoCode.length() <= 0
								||	null == areaCode
								||	areaCode.length() <= 0
								||	null == areaName
								||	areaName.length() <= 0)
						{
							CommonUtil.showMessage(this, "접수지역을 선택해주세요.");
							intent = new Intent(this, CallAreaPopupActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, 16);
						}
						else
						{
							intent = new Intent(this, CallRequestDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// Call type "0" is used for a special transport call and "2" for a
							// voucher call.
							String				m_strCallType			= true == special ? "0" : "2";
							String				m_strSidoCd				= sidoCode;
							String				m_strAreaCd				= areaCode;
							String				m_strAreaName			= areaName;
							String				m_strStartName			= startPlace.name;
							String				m_strStartSido			= startPlace.upperAddrName;
							String				m_strStartGugun			= startPlace.middleAddrName;
							String				m_strStartDong			= startPlace.roadName;
							String				m_strStartJibun			= startPlace.buildingNo1;
							String				m_strStartJibun2		= startPlace.buildingNo2;
							String				m_strStartLongitude		= startPlace.longitude;
							String				m_strStartLatitude		= startPlace.latitude;
							String				m_strArriveName			= arrivePlace.name;
							String				m_strArriveSido			= arrivePlace.upperAddrName;
							String				m_strArriveGugun		= arrivePlace.middleAddrName;
							String				m_strArriveDong			= arrivePlace.roadName;
							String				m_strArriveJibun		= arrivePlace.buildingNo1;
							String				m_strArriveJibun2		= arrivePlace.buildingNo2;
							String				m_strArriveLongitude	= arrivePlace.longitude;
							String				m_strArriveLatitude		= arrivePlace.latitude;


							intent.putExtra("m_strCallType", m_strCallType);
							intent.putExtra("m_strSidoCd", m_strSidoCd);
							intent.putExtra("m_strAreaCd", m_strAreaCd);
							intent.putExtra("m_strAreaName", m_strAreaName);
							intent.putExtra("m_strStartName", m_strStartName);
							intent.putExtra("m_strStartSido", m_strStartSido);
							intent.putExtra("m_strStartGugun", m_strStartGugun);
							intent.putExtra("m_strStartDong", m_strStartDong);
							intent.putExtra("m_strStartJibun", m_strStartJibun);
							intent.putExtra("m_strStartJibun2", m_strStartJibun2);
							intent.putExtra("m_strStartLongitude", m_strStartLongitude);
							intent.putExtra("m_strStartLatitude", m_strStartLatitude);
							intent.putExtra("m_strArriveName", m_strArriveName);
							intent.putExtra("m_strArriveSido", m_strArriveSido);
							intent.putExtra("m_strArriveGugun", m_strArriveGugun);
							intent.putExtra("m_strArriveDong", m_strArriveDong);
							intent.putExtra("m_strArriveJibun", m_strArriveJibun);
							intent.putExtra("m_strArriveJibun2", m_strArriveJibun2);
							intent.putExtra("m_strArriveLongitude", m_strArriveLongitude);
							intent.putExtra("m_strArriveLatitude", m_strArriveLatitude);

							startActivity(intent);

							// This screen closes after the hand-over, so the detail screen gets
							// its data only from these extras.
							finish();
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
					else
					{
						CommonUtil.showMessage(this, "출발지와 도착지를 설정해주세요");
					}
				}

				break;
		}
	}

	// 도착지 정보와 화면 표시를 비운다.
	public final void clearArrivePlace()
	{
		// Empty strings make hasValidArrive false, so requestRoute and the detail button wait for
		// a new arrival.
		arrivePlace.name			= "";
		arrivePlace.upperAddrName	= "";
		arrivePlace.middleAddrName	= "";
		arrivePlace.roadName		= "";
		arrivePlace.buildingNo1		= "";
		arrivePlace.buildingNo2		= "";
		arrivePlace.longitude		= "";
		arrivePlace.latitude		= "";

		arriveNameText.setText("");
		arriveButton.setContentDescription("도착 도착지 검색");
	}

	// 현재 위치를 얻어 지도 중심으로 맞추고 그 위치로 역지오코딩을 요청한다.
	public boolean moveToCurrentLocation()
	{
		// The last location may be absent; centring and geocoding happen only for a non-null
		// location with valid coordinates.
		final Location location = LocationHelper.getInstance().getLastLocation(this);

		if (null != location
				&&	true == CommonUtil.isValidCoordinate(location.getLongitude(), location.getLatitude()))
		{
			mapManager.setCenter(location.getLongitude(), location.getLatitude());

			// 지오코딩 호출
			reverseGeocodeCenter();

			// True tells the compass handler the map moved; false makes it show that the position
			// is unknown.
			return true;
		}

		return false;
	}

	// 출발지 이름과 좌표가 유효한지 확인한다.
	public synchronized boolean hasValidStart()
	{
		// The name must be non-empty and the coordinate text is judged by
		// CommonUtil.isValidCoordinateText; requestRoute, the arrival handler and the detail
		// button all rely on this.
		if (null != startPlace.name
				&&	null != startPlace.longitude
				&&	null != startPlace.latitude
				&&	startPlace.name.length() > 0
				&&	true == CommonUtil.isValidCoordinateText(startPlace.longitude, startPlace.latitude))
		{
			return true;
		}

		return false;
	}

	// 도착지 이름과 좌표가 유효한지 확인한다.
	public final boolean hasValidArrive()
	{
		// Same rule as hasValidStart, applied to arrivePlace.
		if (null != arrivePlace.name
				&&	null != arrivePlace.longitude
				&&	null != arrivePlace.latitude
				&&	arrivePlace.name.length() > 0
				&&	true == CommonUtil.isValidCoordinateText(arrivePlace.longitude, arrivePlace.latitude))
		{
			return true;
		}

		return false;
	}


	/**
	 * Runs one route lookup per execute with four strings: start longitude, start latitude, end
	 * longitude, end latitude. Its fields are written in doInBackground and read in onPostExecute.
	 */
	public class RouteSearchTask extends AsyncTask
	{
		public String						taxiFare						= "";						// Tmap 경로조회 > 택시요금
		public String						totalTime						= "";						// Tmap 경로조회 > 소요시간
		/**
		 * True only when the response had both a non-empty taxi fare and a total time; otherwise
		 * points may be collected but no route is set on the map.
		 */
		public boolean						hasRoute						= false;					// 경로검색성공/실패
		public GeoPoint						startCoord						= null;
		public GeoPoint						endCoord						= null;

		@Override
		// T맵 Route API를 호출해 출발지/도착지 좌표와 예상 경로를 백그라운드에서 조회한다.
		public Object doInBackground(Object[] params)
		{

			// The endpoints default to 0.0, so missing or empty parameters leave a zero coordinate
			// rather than null.
			startCoord = new GeoPoint(0.0, 0.0);
			endCoord = new GeoPoint(0.0, 0.0);

			String[]						data							= (String[]) params;
			final ArrayList<PathData>		results	= new ArrayList<PathData>();
			PathData						nd						= new PathData();

			if (null != data)
			{

				int							index1					= 0;

				for (String base : data)
				{

					// A null entry stops parsing, and the entries after it keep their default of
					// 0.0.
					if (null == base)
					{
						break;
					}

					if (0 == index1 && base.length() > 0)
					{
						startCoord.longitude = CommonUtil.parseDouble(base);
					}
					else
						if (1 == index1 && base.length() > 0)
					{
						startCoord.latitude = CommonUtil.parseDouble(base);
					}
					else
						if (2 == index1 && base.length() > 0)
					{

						endCoord.longitude = CommonUtil.parseDouble(base);
					}
					else
						if (3 == index1 && base.length() > 0)
					{
						endCoord.latitude = CommonUtil.parseDouble(base);
					}

					index1++;
				}
			}

			try
			{
				final TmapApi api = new TmapApi();
				final Document doc = api.findRoute(startCoord, endCoord);

				// A null document still gives a list holding the one empty PathData, with hasRoute
				// false.
				if (doc == null)
				{
					results.add(nd);
					return results;
				}

				// Each LineString's coordinates text is a space-separated list of pairs; each pair
				// is split on a comma, its second part passed as the first GeoPoint argument and
				// its first part as the second, and all segments append to the same PathData.
				NodeList nodeListPlacemark = doc.getElementsByTagName("LineString");
				for (int k = 0; k < nodeListPlacemark.getLength(); k++)
				{
					Element					coordnode				= (Element) nodeListPlacemark.item(k);
					String					coord					= XmlHelper.getText(coordnode, "coordinates");

					if (null == coord)
					{
						continue;
					}

					String[]				pointList;
					pointList				= coord.split(" ");

					for (int p = 0; p < pointList.length; p++)
					{
						try
						{
							// A pair that fails to split or parse throws into the empty catch
							// below and is skipped, so one bad pair does not lose the rest.
							final String[]		point = pointList[p].split(",");
							final GeoPoint		gp = new GeoPoint(CommonUtil.parseDouble(point[1]), CommonUtil.parseDouble(point[0]));
							nd.points.add(gp);
						}
						catch (Exception e)
						{
						}
					}
				}

				// Fare and time come from the first tmap:taxiFare and tmap:totalTime elements; a
				// missing element or missing text sets the field to null.
				NodeList					taxiFareNode			= doc.getElementsByTagName("tmap:taxiFare");
				if (0 < taxiFareNode.getLength()
						&&	null != taxiFareNode.item(0).getFirstChild())
				{
					taxiFare				= taxiFareNode.item(0).getFirstChild().getNodeValue();
				}
				else
				{
					taxiFare				= null;
				}

				NodeList					totalTimeNode			= doc.getElementsByTagName("tmap:totalTime");
				if (0 < totalTimeNode.getLength()
						&&	null != totalTimeNode.item(0).getFirstChild())
				{
					totalTime				= totalTimeNode.item(0).getFirstChild().getNodeValue();
				}
				else
				{
					totalTime				= null;
				}

				if (null != taxiFare
						&&	null != totalTime
						&&	taxiFare.length() > 0
						&&	totalTime.length() > 0)
				{
					hasRoute			= true;
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (FactoryConfigurationError e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}

			// Also reached after a caught exception, which leaves hasRoute false, so onPostExecute
			// still gets a list with one PathData.
			results.add(nd);
			return results;
		}


		@Override
		// 길찾기가 끝나면 경로 결과를 지도에 반영하고 로딩 다이얼로그를 닫는다.
		public void onPostExecute(Object result)
		{
			super.onPostExecute(result);

			// Runs on the main thread, so applyRouteResult may change views; the list holds the
			// single PathData built in doInBackground.
			applyRouteResult(hasRoute, (ArrayList<PathData>) result, startCoord, endCoord);

			if (null != loadingDialog)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();

			// The map description is cleared before the lookup; a later geocoding result can set
			// it again.
			mapManager.setDescription("");

			// Reuses a dialog that is still open, so overlapping route tasks show one dialog and
			// the first to finish closes it.
			if (null == loadingDialog)
			{
				loadingDialog = new WaitingDialog(CallRequestActivity.this);
				loadingDialog.show();
			}
		}

		@Override
		public void onCancelled()
		{
			super.onCancelled();
		}
	}

	// 경로가 있으면 지도에 그리고 출발/도착 범위로 맞춘 뒤, 경로 표시 여부에 따라 안내 요소를 보이거나 숨긴다.
	public synchronized void applyRouteResult(final boolean hasRoute, ArrayList<PathData> result, final GeoPoint startCoord, final GeoPoint endCoord)
	{
		if (true == hasRoute)
		{
			// Only the first PathData is drawn, and zoomToFit uses the endpoints parsed by the
			// task rather than the place records.
			mapManager.setRoute(result.get(0));
			mapManager.zoomToFit(startCoord, endCoord);
		}

		boolean						drawn;

		synchronized (mapManager)
		{
			// Visibility follows what mapManager reports rather than hasRoute, so a route still on
			// the map keeps the controls hidden when this lookup found none.
			drawn					= mapManager.routeDrawn;
		}

		if (true == drawn)
		{
			// With a route shown, the centre marker, compass and notice are hidden because the
			// centre no longer picks the start place.
			posImage.setVisibility(View.GONE);
			compassButton.setVisibility(View.GONE);
			compassImage.setVisibility(View.GONE);
			noticeText.setVisibility(View.GONE);
			noticeImage.setVisibility(View.GONE);
		}
		else
		{
			posImage.setVisibility(View.VISIBLE);
			compassButton.setVisibility(View.VISIBLE);
			compassImage.setVisibility(View.VISIBLE);
			noticeText.setVisibility(View.VISIBLE);
			noticeImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each execute takes a request id, a longitude and a latitude, and returns the address record
	 * that MapController.searchAddress finds for that point.
	 */
	public class ReverseGeocodeTask extends AsyncTask
	{
		public String				requestId						= "";				// 역지오코딩 요청 번호
		public double				longitude						= 0;				// 역지오코딩 경도
		public double				latitude						= 0;				// 역지오코딩 위도

		@Override
		public Object doInBackground(Object[] params)
		{
			String[]					data					= (String[]) params;
			if (null != data)
			{

				int						index1					= 0;

				for (String base : data)
				{

					if (null == base)
					{
						break;
					}

					// Index 0 is kept as text and index 1 is longitude; every later index is
					// parsed as latitude, so extra entries overwrite it.
					if (0 == index1)
					{
						requestId				= base;
					}
					else
						if (1 == index1)
					{
						longitude				= CommonUtil.parseDouble(base);
					}
					else
					{
						latitude				= CommonUtil.parseDouble(base);
					}

					index1++;
				}

				return MapController.searchAddress(longitude, latitude);
			}

			// Returned only when the parameter array is null.
			return null;
		}

		// 가장 최근 요청의 역지오코딩 결과만 지도 설명과 출발지 정보에 반영한다.
		@Override
		public void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			synchronized (CallRequestActivity.this)
			{
				// The id is parsed back from the string built in reverseGeocodeCenter and compared
				// under the same activity lock.
				int				requestSeqNumber				= CommonUtil.parseInt(requestId);

				if (lastRequestId < requestSeqNumber)
				{
					lastRequestId			= requestSeqNumber;

					// 지도 상단에 위치 이름 표시
					if (null != mapManager)
					{
						mapManager.setDescription(((CallRecord) result).name);
						mapManager.notifyAccessibility();
					}

					// The geocoded place becomes the start place and recomputes the reception
					// area, but no route is requested from here.
					applyStartPlace((CallRecord) result);
				}
			}
		}

		@Override
		public void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}
