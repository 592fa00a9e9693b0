/*
 * Builds and holds one map view inside a ConstraintLayout, along with start, arrive and move icons
 * and a single movable marker, and turns coordinates into a display name. initMap loads the icons
 * itself before handing them to the path overlay. Instance methods lock on this and skip their
 * work while mapView is null, so calls made before initMap or after release do nothing.
 * searchAddress combines a reverse geocode with a nearby POI search, choosing among the POIs by
 * distance and name keywords, and formatAddress joins the address parts into one string.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.util.CommonUtil;

import app.map.overlay.AddressInfo;
import app.map.overlay.CallRecord;
import app.map.overlay.CoordLevel;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapMarker;
import app.map.overlay.MapView;
import app.map.overlay.PathData;
import app.map.overlay.TmapApi;

import com.welrator.gnvoucher_customer.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds one MapView with its icons and marker. Most methods lock on this instance.
 */
public class MapController {
	
	// SKT
	
	public MapView mapView = null;
	
	/**
	 * Icons are null until loadIcons decodes them and are cleared again by release.
	 */
	public Bitmap startIcon = null;
	public Bitmap arriveIcon = null;
	public Bitmap moveIcon = null;
	/**
	 * Created in loadIcons together with moveIcon and hidden until updateMarker places it.
	 */
	public MapMarker marker = null;
	/**
	 * Turned on by the scroll-enable callback that initMap registers.
	 */
	public boolean trackingEnabled = false;
	/**
	 * Set only when setRoute ran while a map existed.
	 */
	public boolean routeDrawn = false;
	
	/**
	 * Each icon is decoded only while its field is null, so calling this again reuses the existing
	 * bitmaps; the marker is created only in the same step as moveIcon.
	 */
	public void loadIcons(Context context) {
		
		if (this.startIcon == null) {
			
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.start);
			startIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		}
		
		if (this.arriveIcon == null) {
			
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrive);
			arriveIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		}

		if (moveIcon == null) {

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.move);
			// Shrinks to four fifths with integer division, e.g. 50x40 pixels becomes 40x32.
			moveIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5,
					bitmap.getHeight() * 4 / 5, false);

			// 이동 아이콘으로 마커 생성
			this.marker = new MapMarker();
			marker.icon = this.moveIcon;
			marker.selected = false;
			// Type 1 while hidden; updateMarker switches it to 2 when it positions the marker.
			marker.type = 1;
			marker.visible = false;
		}
	}
	
	/**
	 * Runs its setup only when no map exists yet, so a second call keeps the first layout and
	 * listeners.
	 */
	public synchronized void initMap(final Context context,
			final ConstraintLayout Layout, MapView.ScrollDisableListener disableListener) {
		
		if (mapView == null) {
			
			// Icons must be loaded before they are assigned to the path icons below.
			loadIcons(context);
			
			mapView = new MapView(context);
			
	        // The API key and language are set on their own thread, so the setup below goes on
	        // without waiting for them.
	        new Thread() {
	            public void run() {
	                mapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
	                mapView.setLanguage(0);
	            }
	        }.start(); 
	        
	        mapView.setOnApiKeyListener(new MapView.ApiKeyListener() {

				@Override
				public void onError( String countryCode ) {
				}

				@Override
				public void onSuccess() {
				}
			});
	        
			this.mapView.pathOverlay.startIcon = this.startIcon;
			this.mapView.pathOverlay.endIcon = this.arriveIcon;
			Layout.addView(this.mapView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			mapView.setIconVisibility(false);
			mapView.setZoomLevel(17);
			mapView.setMapType(0);
			mapView.setCompassMode(false);
			mapView.setTrackingMode(false);
			mapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMRIGHT);
			mapView.setContentDescription("");
			mapView.setOnEnableScrollWithZoomLevelListener( new MapView.ScrollEnableListener() {
				
				@Override
				public void onEnableScroll(float zoomLevel, GeoPoint centerPoint) {
					// Any callback through onEnableScroll turns the tracking flag on.
					MapController.this.setTracking(true);
				}
			});
			
			// The caller's listener receives scroll-disable events, while scroll-enable events are
			// handled here.
			mapView.setOnDisableScrollWithZoomLevelListener(disableListener);
		}
	}
	
	public synchronized void setRoute(PathData pathData) {
		
		if (mapView != null) {
			
			// postInvalidate requests a redraw without needing the UI thread, so setRoute can be
			// called from any thread.
			synchronized( mapView.pathOverlay.pathData ) {
				
				this.mapView.pathOverlay.pathData = pathData;
				mapView.postInvalidate();
				
			}
			
			routeDrawn = true;
		}
	}
	
	/**
	 * Centers the map between the two points, then applies the zoom level from computeFitZoom so that both
	 * points are visible.
	 */
	public void zoomToFit(GeoPoint startPoint, GeoPoint endPoint) {

		synchronized(this){
			
			if (mapView != null) {
				
				// 경로 전체가 보이도록 지도 위치 조절
				ArrayList<GeoPoint> listGeoPoint = new ArrayList<GeoPoint>();
				listGeoPoint.add( startPoint );
				listGeoPoint.add( endPoint );
				
				// computeFitZoom gives both the center and the zoom level for the two points; the
				// center is applied before the level. Java monitors are reentrant, so the nested
				// lock on this and the synchronized setCenter do not block.
				CoordLevel coordLevel = mapView.computeFitZoom( listGeoPoint );
				GeoPoint centerPoint = coordLevel.coord;
				setCenter( centerPoint.longitude, centerPoint.latitude );
				int level = coordLevel.level;

				synchronized(this){
					if( mapView != null ) {
						mapView.setZoomLevel(level);
					}
				}

			}
		}
	}

    public synchronized void updateMarker(double longitude, double latitude) {

		// Runs only after loadIcons has created the marker and isValidCoordinate accepts the pair.
		// The parameters come longitude first, while GeoPoint takes latitude first.
		if (this.marker != null && true == CommonUtil.isValidCoordinate(longitude, latitude)) {
			// 선택위치 표시
			GeoPoint position = new GeoPoint(latitude, longitude);
			this.marker.longitude = position.longitude;
			this.marker.latitude = position.latitude;
			this.marker.type = 2;
			// Each call places the same marker object under the same id string.
			mapView.putMarker("택시", this.marker);
		}
	}
        
	public synchronized GeoPoint getCenterPoint() {
		
		if (mapView != null) {
			return mapView.getCenterPoint();
		}
		return null;
	}
	
    public synchronized void notifyAccessibility(){
    	
    	if( mapView != null ){
    		mapView.sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_SELECTED );
    	}
    }    
    
	public synchronized void setCenter(double longitude, double latitude) {
		
		if (mapView != null) {
			mapView.setCenterGeo(longitude, latitude);
		}
	}
	
	public synchronized void setDescription(String Description) {
		
		if (mapView != null) {
			mapView.setContentDescription(Description);
		}
	}

	public synchronized void setTracking(boolean enabled) {
		
		trackingEnabled = enabled;
	}
	
    /**
     * Maps two-character region names to their full names, e.g. "서울" gives "서울특별시"; any other
     * value, null included, is returned unchanged, because equals is called on the literal.
     */
    public static String regionFullName(String regName){
    	
    	if( true == "경남".equals(regName)){
    		
    		return "경상남도";
    		
    	} else if( true == "경북".equals(regName)){
    		
    		return "경상북도";
    		
    	} else if( true == "전남".equals(regName)){
    		
    		return "전라남도";
    		
    	} else if( true == "전북".equals(regName)){
    		
    		return "전라북도";
    		
    	} else if( true == "충남".equals(regName)){
    		
    		return "충청남도";
    		
    	} else if( true == "충북".equals(regName)){
    		
    		return "충청북도";
    		
    	} else if( true == "경기".equals(regName)){
    		
    		return "경기도";
    		
    	} else if( true == "제주".equals(regName)){
    		
    		return "제주도";
    		
    	} else if( true == "강원".equals(regName)){
    		
    		return "강원도";
    		
    	} else if( true == "부산".equals(regName)){
    		
    		return "부산광역시";
    		
    	} else if( true == "울산".equals(regName)){
    		
    		return "울산광역시";
    		
    	} else if( true == "대구".equals(regName)){
    		
    		return "대구광역시";
    		
    	} else if( true == "서울".equals(regName)){
    		
    		return "서울특별시";
    		
    	} else if( true == "광주".equals(regName)){
    		
    		return "광주광역시";
    		
    	} else if( true == "대전".equals(regName)){
    		
    		return "대전광역시";
    		
    	} else if( true == "인천".equals(regName)){
    		
    		return "인천광역시";
    		
    	}
    	
    	return regName;
    	
    }    
    
    /**
     * Network and parse failures are printed and swallowed. If nothing supplies a name, record.name
     * ends as the failure text.
     */
    public static CallRecord searchAddress( double longitude, double latitude ) {
    	
    	// The record starts with no name and holds the coordinates as text built by concatenation,
    	// e.g. 127.5 becomes "127.5".
    	CallRecord record = new CallRecord();
    	
    	record.name = null;
    	record.longitude = longitude + "";
    	record.latitude = latitude + "";
    	
		TmapApi tmapApi;
		
		try {
			
			tmapApi = new TmapApi();
			
			// Both lookups take latitude first, while this method receives longitude first.
			AddressInfo addressInfo = tmapApi.reverseGeocode(latitude, longitude, "A10");
			ArrayList<CallRecord> PoiInfoList = tmapApi.searchAroundPoi(new GeoPoint(latitude, longitude), "" , 1, 30 );
			
			boolean addressCheck = false;
			
			// A full address fills the parts, and buildingNo2 is set to "0" so that formatAddress
			// adds no "-" suffix.
			if( addressInfo != null ){
				
				if(  addressInfo.fullAddress != null ) {
					
					record.upperAddrName = addressInfo.cityDo;
					record.middleAddrName = addressInfo.guGun;
					record.roadName = addressInfo.roadName;		
					record.buildingNo1 = addressInfo.buildingIndex;		
					record.buildingNo2 = "0";
					record.name = formatAddress(record);
					
				}
				
				// When buildingName is present it overrides the formatted address and marks the address as
				// found.
				if( addressInfo.buildingName != null ) {
					
					record.name = addressInfo.buildingName;
					addressCheck = true;
				}
				
			}
			
			// 주소 보정 및 가장 적합한 POI 를 주소로 결정한다.
			if( PoiInfoList != null && PoiInfoList.size() > 0 ){
				
				// POIs are used only if the first one's radius is at most 0.030.
				if( CommonUtil.parseDouble( PoiInfoList.get(0).radius ) <= 0.030){
					
					// Index 0, the first POI, is the default pick when no building name was found;
					// -1 keeps the building name unless a keyword rule below chooses a POI.
					int lastPickIndex = 0;
					
					if( addressCheck == true ){
						lastPickIndex = -1;
					}
					
					boolean pickFlag = false;
					
					// Picks the first POI within 0.010 whose name contains both "역" and "출구"; one
					// at 0.015 passes the outer test but not the inner one, so the loop moves on.
					for( int i = 0; i < PoiInfoList.size(); i++ ){
						
						// 가까운 역 출구 POI 가 있으면 우선 선택한다.
						if( ( CommonUtil.parseDouble( PoiInfoList.get(i).radius ) <= 0.020 )
							&& ( PoiInfoList.get(i).name != null )
							&& ( -1 != PoiInfoList.get(i).name.indexOf("역") )
							&& ( -1 != PoiInfoList.get(i).name.indexOf("출구") ) ){
							
							if( CommonUtil.parseDouble( PoiInfoList.get(i).radius ) <= 0.010 ){
								lastPickIndex = i;
								pickFlag = true;
								break;
							}
							
						}
					}						
						
					// 가까운 위치에 건물 Poi 가 존재하면 해당 Poi 값을 적용한다
					if( pickFlag == false ){
						
						// Handles only the first POI within 0.010 and then stops. If the current
						// name already has a keyword, the default index stays; otherwise the POI
						// is taken if its own name has a keyword.
						String[] keywordPoi = {"주민센터", "복지관", "파출소", "지구대", "성당", "교회", "주유소", "충전소", "빌딩", "우편" };
						
						boolean topPickFlag = false;
						
						for( int i = 0; i < PoiInfoList.size(); i++ ){
							
							if( CommonUtil.parseDouble( PoiInfoList.get(i).radius ) <= 0.010){
								
								// 현재 주소에 이미 키워드가 포함되어 있으면 그대로 둔다
								for( int j = 0; j < keywordPoi.length; j++ ){

									if( record.name != null && -1 != record.name.indexOf( keywordPoi[j] ) ) {
										topPickFlag = true;
										break;
									}

								}
								
								if(topPickFlag == true) break;
								
								for( int j = 0; j < keywordPoi.length; j++ ){
									if( ( PoiInfoList.get(i).name != null ) && ( -1 != PoiInfoList.get(i).name.indexOf( keywordPoi[j] ) ) ){
										
										lastPickIndex = i;	
										topPickFlag = true;
										
										break;
									}
								}	
								
								if(topPickFlag == false) continue;
								else break;
	
							}
							
						}
						
						// The last rule runs only when no building name was found and takes the
						// first POI within 0.020 whose name contains a keyword from this second
						// list.
						if( topPickFlag == false ){
							
							// 주소를 찾지 못한 경우 주변 장소 Poi 값을 적용한다.
							if( addressCheck == false ){

								String[] keywordPoi1 = {"은행", "농협", "신협", "축협","금고", "유치원", "약국", "치과", "의원", "센터", "의원"};
								
								for( int i = 0; i < PoiInfoList.size(); i++ ){
									
									if( CommonUtil.parseDouble( PoiInfoList.get(i).radius ) <= 0.020){
										for( int j = 0; j < keywordPoi1.length; j++ ){
											if( ( PoiInfoList.get(i).name != null ) && ( -1 != PoiInfoList.get(i).name.indexOf( keywordPoi1[j] ) ) ) {
												lastPickIndex = i;
												topPickFlag = true;
												break;
											}
										}
									}
									
									if( topPickFlag == true ){
										break;
									}
								}
							}
						}
					}
					
					// Copies the chosen POI over the record; with no building name and no rule
					// matching, index 0 still replaces the reverse-geocode result.
					if( -1 != lastPickIndex ){
						
						record.name = PoiInfoList.get(lastPickIndex).name;
						record.upperAddrName = PoiInfoList.get(lastPickIndex).upperAddrName;
						record.middleAddrName = PoiInfoList.get(lastPickIndex).middleAddrName;		
						record.roadName = PoiInfoList.get(lastPickIndex).roadName;		
						record.buildingNo1 = PoiInfoList.get(lastPickIndex).buildingNo1;		
						record.buildingNo2 = PoiInfoList.get(lastPickIndex).buildingNo2;		
						
					}
				}								
			}
			
		} catch (MalformedURLException e) {
			// Each failure is printed and the record keeps whatever was set before the exception.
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

		// Also covers a chosen POI that had no name.
		if (record.name == null) {
			record.name = "주변검색 실패";
		}
		
		return record;
	}
    
	/**
	 * Joins upperAddrName, middleAddrName and roadName with spaces, skipping null or empty parts.
	 * buildingNo1 is appended as is when it contains '-'. Otherwise it is appended only if it parses
	 * to nonzero, followed by "-" and buildingNo2 if that parses to nonzero. For example "A", "B",
	 * "12" and "3" give "A B 12-3". An empty upperAddrName leaves a
	 * leading space.
	 */
	public static String formatAddress( CallRecord record ){	
		
		String addData = "";
		
		if( record.upperAddrName != null && record.upperAddrName.length() != 0 ) {
			addData +=	record.upperAddrName;
		}
		
		if( record.middleAddrName != null && record.middleAddrName.length() != 0 ) {
			addData += " " +   record.middleAddrName;
		}
		
		if( record.roadName != null && record.roadName.length() != 0 ) {
			addData += " " +  record.roadName;
		}
		
		if( record.buildingNo1 != null && record.buildingNo1.length() != 0 ) {
		
			// A hyphenated number such as "12-3" is appended whole, without parsing and without
			// buildingNo2.
			if( -1 != record.buildingNo1.indexOf("-") ){ 
				addData += " " + record.buildingNo1;
			} else {
			
				// A building number that parses to 0 drops both numbers, so buildingNo2 is never
				// added alone.
				if( CommonUtil.parseInt( record.buildingNo1 ) != 0 ) {
					
					addData += " " + record.buildingNo1;
					
					if( record.buildingNo2 != null && record.buildingNo2.length() != 0 ) {						
						if(CommonUtil.parseInt( record.buildingNo2 ) != 0 ) {						
							addData += "-" + record.buildingNo2;
						}
					}
				}
			}
		}		

		return addData;
	}	 
	
	/**
	 * Clears the map and icon references together, so later calls hit the null guards and initMap
	 * can build a new map with freshly loaded icons.
	 */
	public synchronized void release() {
		
		if (this.mapView != null) {
			
			this.mapView = null;
			this.startIcon = null;
			this.arriveIcon = null;
			this.moveIcon = null;
			this.marker = null;
		}
	}
}
