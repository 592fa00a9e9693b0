package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.util.CommonUtil;

import app.map.overlay.c0;
import app.map.overlay.d0;
import app.map.overlay.j;
import app.map.overlay.j0;
import app.map.overlay.p;
import app.map.overlay.r;
import app.map.overlay.w;
import app.map.overlay.z;

import com.welrator.gnvoucher_customer.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds one j0 view with its icons and marker. Most methods lock on this instance.
 */
public class MapController {
	
	// SKT
	
	public j0 mapView = null;
	
	public Bitmap startIcon = null;
	public Bitmap arriveIcon = null;
	public Bitmap moveIcon = null;
	public w marker = null;
	public boolean trackingEnabled = false;
	public boolean routeDrawn = false;
	
	/**
	 * Each icon is decoded once and kept until release(). The marker is created only together with
	 * moveIcon.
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
			// The move icon is reduced to 4/5 using integer division. For example, 101x50 becomes
			// 80x40.
			moveIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5,
					bitmap.getHeight() * 4 / 5, false);

			// 이동 아이콘으로 마커 생성
			this.marker = new w();
			marker.d = this.moveIcon;
			marker.g = false;
			marker.e = 1;
			marker.f = false;
		}
	}
	
	/**
	 * Only the first call builds the view. Later calls do nothing until release() clears mapView.
	 */
	public synchronized void initMap(final Context context,
			final ConstraintLayout Layout, j0.k disableListener) {
		
		if (mapView == null) {
			
			// Icons must be loaded before they are assigned to F.d and F.e below.
			loadIcons(context);
			
			mapView = new j0(context);
			
	        // The API key and language are set on a separate thread. Setup continues without
	        // waiting for it.
	        new Thread() {
	            public void run() {
	                mapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
	                mapView.setLanguage(0);
	            }
	        }.start(); 
	        
	        mapView.setOnApiKeyListener(new j0.f() {

				@Override
				public void a( String countryCode ) {
				}

				@Override
				public void b() {
				}
			});
	        
			this.mapView.F.d = this.startIcon;
			this.mapView.F.e = this.arriveIcon;
			Layout.addView(this.mapView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			mapView.setIconVisibility(false);
			mapView.setZoomLevel(17);
			mapView.setMapType(0);
			mapView.setCompassMode(false);
			mapView.setTrackingMode(false);
			mapView.setTMapLogoPosition(j0.n.POSITION_BOTTOMRIGHT);
			mapView.setContentDescription("");
			mapView.setOnEnableScrollWithZoomLevelListener( new j0.l() {
				
				@Override
				public void a(float zoomLevel, c0 centerPoint) {
					// Any callback through j0.l turns the tracking flag on.
					MapController.this.setTracking(true);
				}
			});
			
			mapView.setOnDisableScrollWithZoomLevelListener(disableListener);
		}
	}
	
	public synchronized void setRoute(d0 pathData) {
		
		if (mapView != null) {
			
			synchronized( mapView.F.a ) {
				
				this.mapView.F.a = pathData;
				// postInvalidate requests a redraw and may be called from any thread.
				mapView.postInvalidate();
				
			}
			
			// routeDrawn is set only when a view exists.
			routeDrawn = true;
		}
	}
	
	/**
	 * Centers the map between the two points, then applies the zoom level from k so that both
	 * points are visible.
	 */
	public void zoomToFit(c0 startPoint, c0 endPoint) {

		synchronized(this){
			
			if (mapView != null) {
				
				// 경로 전체가 보이도록 지도 위치 조절
				ArrayList<c0> listGeoPoint = new ArrayList<c0>();
				listGeoPoint.add( startPoint );
				listGeoPoint.add( endPoint );
				
				r coordLevel = mapView.k( listGeoPoint );
				c0 centerPoint = coordLevel.a;
				setCenter( centerPoint.a, centerPoint.b );
				int level = coordLevel.b;

				synchronized(this){
					if( mapView != null ) {
						mapView.setZoomLevel(level);
					}
				}

			}
		}
	}

    public synchronized void updateMarker(double longitude, double latitude) {

		// Runs only after loadIcons has created the marker and g.i0 accepts the pair. The
		// parameters come longitude first, while c0 takes latitude first.
		if (this.marker != null && true == CommonUtil.isValidCoordinate(longitude, latitude)) {
			// 선택위치 표시
			c0 position = new c0(latitude, longitude);
			this.marker.c = position.b;
			this.marker.b = position.a;
			this.marker.e = 2;
			// The same marker is re-added under the same key each time.
			mapView.b("택시", this.marker);
		}
	}
        
	public synchronized c0 getCenterPoint() {
		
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
    
	public synchronized void setCenter(double latitude, double longitude) {
		
		if (mapView != null) {
			mapView.z(latitude, longitude);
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
     * Expands a short region name. Unknown values and null are returned unchanged.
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
     * Network and parse failures are printed and swallowed. If nothing supplies a name, record.a
     * ends as the failure text.
     */
    public static z searchAddress( double longitude, double latitude ) {
    	
    	z record = new z();
    	
    	record.a = null;
    	record.c = longitude + "";
    	record.b = latitude + "";
    	
		p tmapApi;
		
		try {
			
			tmapApi = new p();
			
			j addressInfo = tmapApi.f(latitude, longitude, "A10");
			ArrayList<z> PoiInfoList = tmapApi.c(new c0(latitude, longitude), "" , 1, 30 );
			
			boolean addressCheck = false;
			
			if( addressInfo != null ){
				
				if(  addressInfo.a != null ) {
					
					record.d = addressInfo.b;
					record.e = addressInfo.c;
					record.f = addressInfo.d;		
					record.g = addressInfo.e;		
					record.h = "0";
					record.a = formatAddress(record);
					
				}
				
				// When f is present it overrides the formatted address and marks the address as
				// found.
				if( addressInfo.f != null ) {
					
					record.a = addressInfo.f;
					addressCheck = true;
				}
				
			}
			
			// 주소 보정 및 가장 적합한 POI 를 주소로 결정한다.
			if( PoiInfoList != null && PoiInfoList.size() > 0 ){
				
				// POIs are used only if the first one's g.I value is at most 0.030.
				if( CommonUtil.parseDouble( PoiInfoList.get(0).i ) <= 0.030){
					
					int lastPickIndex = 0;
					
					// Index 0 means the first POI replaces the address by default. -1 keeps the
					// address unless a rule below picks a POI.
					if( addressCheck == true ){
						lastPickIndex = -1;
					}
					
					boolean pickFlag = false;
					
					for( int i = 0; i < PoiInfoList.size(); i++ ){
						
						// 가까운 역 출구 POI 가 있으면 우선 선택한다.
						if( ( CommonUtil.parseDouble( PoiInfoList.get(i).i ) <= 0.020 )
							&& ( PoiInfoList.get(i).a != null )
							&& ( -1 != PoiInfoList.get(i).a.indexOf("역") )
							&& ( -1 != PoiInfoList.get(i).a.indexOf("출구") ) ){
							
							// A POI whose name contains both station and exit wins only at 0.010
							// or less. This also satisfies the 0.020 test above.
							if( CommonUtil.parseDouble( PoiInfoList.get(i).i ) <= 0.010 ){
								lastPickIndex = i;
								pickFlag = true;
								break;
							}
							
						}
					}						
						
					// 가까운 위치에 건물 Poi 가 존재하면 해당 Poi 값을 적용한다
					if( pickFlag == false ){
						
						String[] keywordPoi = {"주민센터", "복지관", "파출소", "지구대", "성당", "교회", "주유소", "충전소", "빌딩", "우편" };
						
						boolean topPickFlag = false;
						
						// Among POIs at 0.010 or less: if the current address already contains a
						// keyword, the search stops with the default index. Otherwise the first
						// POI whose name contains a keyword is picked.
						for( int i = 0; i < PoiInfoList.size(); i++ ){
							
							if( CommonUtil.parseDouble( PoiInfoList.get(i).i ) <= 0.010){
								
								// 현재 주소에 이미 키워드가 포함되어 있으면 그대로 둔다
								for( int j = 0; j < keywordPoi.length; j++ ){

									if( record.a != null && -1 != record.a.indexOf( keywordPoi[j] ) ) {
										topPickFlag = true;
										break;
									}

								}
								
								if(topPickFlag == true) break;
								
								for( int j = 0; j < keywordPoi.length; j++ ){
									if( ( PoiInfoList.get(i).a != null ) && ( -1 != PoiInfoList.get(i).a.indexOf( keywordPoi[j] ) ) ){
										
										lastPickIndex = i;	
										topPickFlag = true;
										
										break;
									}
								}	
								
								if(topPickFlag == false) continue;
								else break;
	
							}
							
						}
						
						if( topPickFlag == false ){
							
							// 주소를 찾지 못한 경우 주변 장소 Poi 값을 적용한다.
							if( addressCheck == false ){

								String[] keywordPoi1 = {"은행", "농협", "신협", "축협","금고", "유치원", "약국", "치과", "의원", "센터", "의원"};
								
								for( int i = 0; i < PoiInfoList.size(); i++ ){
									
									if( CommonUtil.parseDouble( PoiInfoList.get(i).i ) <= 0.020){
										for( int j = 0; j < keywordPoi1.length; j++ ){
											if( ( PoiInfoList.get(i).a != null ) && ( -1 != PoiInfoList.get(i).a.indexOf( keywordPoi1[j] ) ) ) {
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
					
					// The picked POI's fields overwrite the address fields.
					if( -1 != lastPickIndex ){
						
						record.a = PoiInfoList.get(lastPickIndex).a;
						record.d = PoiInfoList.get(lastPickIndex).d;
						record.e = PoiInfoList.get(lastPickIndex).e;		
						record.f = PoiInfoList.get(lastPickIndex).f;		
						record.g = PoiInfoList.get(lastPickIndex).g;		
						record.h = PoiInfoList.get(lastPickIndex).h;		
						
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

		if (record.a == null) {
			record.a = "주변검색 실패";
		}
		
		return record;
	}
    
	/**
	 * Joins d, e and f with spaces, skipping null or empty parts. g is appended as is when it
	 * contains '-'. Otherwise g is appended only if CommonUtil.parseInt(g) is nonzero, followed by "-h" if CommonUtil.parseInt(h)
	 * is nonzero. For example, d "A", e "B", g "12" and h "3" give "A B 12-3". An empty d leaves a
	 * leading space.
	 */
	public static String formatAddress( z record ){	
		
		String addData = "";
		
		if( record.d != null && record.d.length() != 0 ) {
			addData +=	record.d;
		}
		
		if( record.e != null && record.e.length() != 0 ) {
			addData += " " +   record.e;
		}
		
		if( record.f != null && record.f.length() != 0 ) {
			addData += " " +  record.f;
		}
		
		if( record.g != null && record.g.length() != 0 ) {
		
			if( -1 != record.g.indexOf("-") ){ 
				addData += " " + record.g;
			} else {
			
				if( CommonUtil.parseInt( record.g ) != 0 ) {
					
					addData += " " + record.g;
					
					if( record.h != null && record.h.length() != 0 ) {						
						if(CommonUtil.parseInt( record.h ) != 0 ) {						
							addData += "-" + record.h;
						}
					}
				}
			}
		}		

		return addData;
	}	 
	
	/**
	 * Clears the view, icons and marker, so that the next initMap builds them again.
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
