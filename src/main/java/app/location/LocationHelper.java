package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.common.util.CommonUtil;

public class LocationHelper {
	
    public LocationManager locationManager = null;

	public static LocationHelper instance;
	/**
	 * There is one shared instance, and it is created under the class lock so that concurrent
	 * first calls still produce only one.
	 */
	public static LocationHelper getInstance() {
		
		synchronized (LocationHelper.class) {
			if (instance == null) {
				instance = new LocationHelper();
			}
		}
		return instance;
	}

	/**
	 * Returns null when hasLocationPermission is false, when locationManager is unset, when SecurityException is
	 * thrown, or when neither provider has a cached fix.
	 */
	public synchronized Location getLastLocation( Context pContext ) {
		
		Location lastKnownLocation = null;
		
		if( true == CommonUtil.hasLocationPermission( pContext ) && locationManager != null ) {
			
			long currentTime = CommonUtil.getCurrentTimeMillis();
			
			try {
				// 캐시된 위치정보 확보
				Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				// A cached GPS fix is taken first if its time lies strictly within 90 s either
				// side of getCurrentTimeMillis(). For example, a current time of 1,000,000 ms accepts
				// 910,001 to 1,089,999.
				if (gpsLocation != null) {
					// 90초 이내 측위 정보만 유효
					if ((currentTime - (90 * 1000)) < gpsLocation.getTime()
							&& gpsLocation.getTime() < (currentTime + (90 * 1000))) {
						lastKnownLocation = gpsLocation;
					}
				}

				// Otherwise the newer cached fix wins, even if it is older than 90 s. GPS wins a
				// tie.
				if (lastKnownLocation == null) {
					// 두개의 캐쉬 위치 정보가 존재하는 경우 더 최신값 선택
					if (gpsLocation != null && networkLocation != null) {
						if (gpsLocation.getTime() >= networkLocation.getTime()) {
							lastKnownLocation = gpsLocation;
						} else {
							lastKnownLocation = networkLocation;
						}
					} else if (gpsLocation != null) {
						lastKnownLocation = gpsLocation;
					} else {
						lastKnownLocation = networkLocation;
					}
				}

			} catch (SecurityException se) {
				se.toString();
			}
		}
		
		return lastKnownLocation;

	}  

	public synchronized boolean isGpsEnabled( ) {
		
		// Returns false until locationManager has been assigned.
		if( locationManager == null ) {
			return false;
		}
		
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		    return false;
		}
		
		return true;
	}

	/**
	 * Every callback is ignored.
	 */
	public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        	
        }

        public void onProviderDisabled(String provider) {
            // Do nothing
        }

        public void onProviderEnabled(String provider) {
        	
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        	
        }
    };    	    
}
