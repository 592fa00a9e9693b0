/*
 * Builds requests to the map web service from baseUrl and parses the XML replies into plain result
 * objects. The static requestDocument appends the session's credential, opens the connection, and
 * returns the parsed Document or null. The search, autocomplete and reverse-geocode methods all go
 * through requestDocument, while findRoute opens its own POST or GET. Counts and radii are clamped
 * before they are sent, and fields are read by tag name with XmlHelper.getText.
 */
package app.map.overlay;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.common.net.xml.XmlHelper;

public class TmapApi {
	public static String restUrl;
	public static String baseUrl;

	/**
	 * The credential is added as appKey when useAppKey is set, or else as bizAppId when
	 * useBizAppId is set; both use TmapSession.appKey. With neither flag set, the URL is sent
	 * unchanged. Runtime exceptions during setup propagate; any other setup failure leaves conn
	 * null, and null is returned.
	 */
	public static Document requestDocument(String urlString, String func) {
		URLConnection conn = null;
		Document doc = null;		
		
		try {			
			if(TmapSession.useAppKey) { 
				urlString += "&appKey=";
				urlString += TmapSession.appKey;
			} else if(TmapSession.useBizAppId) {
				urlString += "&bizAppId=";
				urlString += TmapSession.appKey;
			}
			URL url = new URL(urlString) ;
			conn = url.openConnection() ;
			conn.setConnectTimeout(35000);
			conn.setReadTimeout(35000);
			
			// In app-key mode the key is also sent as a request header, in addition to the query
			// parameter.
			if(TmapSession.useAppKey)
				conn.setRequestProperty("appKey", TmapSession.appKey);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
		}

		try {
			// Casting a null conn gives null without error, so the cast can come before the null
			// check.
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			if(conn != null) {
				doc = XmlHelper.parse(conn);
				// When parsing yields no document and the status is not 200, the response message
				// is logged. Unauthorized and Bad Request are replaced by fixed local messages.
				// Nothing is thrown to the caller.
				if(doc == null) {
					if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						String message = httpConn.getResponseMessage();
						if(message.equals("Unauthorized"))
							message = "유효하지 않은 API Key 입니다.";
						else if(message.equals("Bad Request"))
							message = "요청 데이터 오류입니다.";
						Log.w("SKT", message);
					}
				}
			}
		} catch (IOException e) {}
		// Null means the request could not be set up, failed with an IOException, or produced no
		// parsable document.
		return doc;
	}

	/**
	 * Returns the keyword of each suggestions element in document order, or an empty list when the
	 * request yields no document.
	 */
	public ArrayList<String> autoComplete(String keyword) throws IOException, ParserConfigurationException, SAXException {

		ArrayList<String> items = new ArrayList<String>();

		Document doc = null;

		try {
			// The keyword is URL-encoded as UTF-8. If that encoding were unsupported, doc would
			// stay null and the empty list would be returned.
			doc = requestDocument(TmapApi.baseUrl + "poi/autoComplete?version=1&format=xml&searchKeyword=" + URLEncoder.encode(keyword, "UTF-8"), "autoComplete");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if(doc != null) {
			NodeList nodeList = doc.getElementsByTagName("suggestions");

			for(int i = 0; i < nodeList.getLength(); i++) {
				Element rtRoot = (Element)nodeList.item(i);
				items.add(XmlHelper.getText(rtRoot, "keyword"));
			}
		}
		return items;
	}

	/**
	 * Searches POIs around center by category, with searchType sent as the categories value. It
	 * returns an empty list when no document arrives but null when the document has no poi
	 * elements, so callers must handle both cases.
	 */
	public ArrayList<CallRecord> searchAroundPoi(GeoPoint center, String searchType, int radius, int count) throws IOException, ParserConfigurationException, SAXException
	{
		ArrayList<CallRecord> items = new ArrayList<CallRecord>();
		StringBuilder sb = new StringBuilder();

		sb.append(TmapApi.baseUrl);
		sb.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
		sb.append("&searchType=name&format=xml");
		sb.append("&categories=").append(URLEncoder.encode(searchType, "UTF-8")).
		append("&centerLat=").append(center.latitude).
		append("&centerLon=").append(center.longitude);
		// Radius is clamped to 1..33; for example, 0 becomes 1 and 50 becomes 33.
		if(radius < 1)
			radius = 1;
		else if( radius > 33)
			radius = 33;

		sb.append("&radius=").append(radius);
		// Count defaults to 20 when it is zero or negative and is capped at 200, so -5 sends 20
		// and 500 sends 200.
		if(count <= 0)
			count = 20;
		else if( count > 200)
			count = 200;

		sb.append("&count=").append(count);

		Document doc = requestDocument(sb.toString(),"findAroundNamePOI");
	
		if(doc != null) {
			NodeList nodeList = doc.getElementsByTagName("poi");
			if(nodeList.getLength() == 0){
				items = null;
			} else {
				for(int i = 0; i < nodeList.getLength(); i++) {
					CallRecord r = new CallRecord();
					Element rtRoot = (Element)nodeList.item(i);
					XmlHelper.getText(rtRoot, "id");
					r.name = XmlHelper.getText(rtRoot, "name");
					XmlHelper.getText(rtRoot, "telNo");
					XmlHelper.getText(rtRoot, "frontLat");
					XmlHelper.getText(rtRoot, "frontLon");
					// Coordinates come from the noorLat and noorLon tags, not from frontLat and
					// frontLon.
					r.latitude = XmlHelper.getText(rtRoot, "noorLat");
					r.longitude = XmlHelper.getText(rtRoot, "noorLon");
					r.upperAddrName = XmlHelper.getText(rtRoot, "upperAddrName");
					r.middleAddrName = XmlHelper.getText(rtRoot, "middleAddrName");
					XmlHelper.getText(rtRoot, "lowerAddrName");
					XmlHelper.getText(rtRoot, "detailAddrName");
					XmlHelper.getText(rtRoot, "firstNo");
					XmlHelper.getText(rtRoot, "secondNo");
					r.roadName = XmlHelper.getText(rtRoot, "roadName");
					r.buildingNo1 = XmlHelper.getText(rtRoot, "buildingNo1");
					r.buildingNo2 = XmlHelper.getText(rtRoot, "buildingNo2");
					XmlHelper.getText(rtRoot, "rpFlag");
					XmlHelper.getText(rtRoot, "parkFlag");
					XmlHelper.getText(rtRoot, "merchantFlag");					
					r.radius = XmlHelper.getText(rtRoot, "radius");					
					XmlHelper.getText(rtRoot, "mlClass");
					r.roadName = XmlHelper.getText(rtRoot, "roadName");
					r.buildingNo1 = XmlHelper.getText(rtRoot, "buildingNo1");
					r.buildingNo2 = XmlHelper.getText(rtRoot, "buildingNo2");
					
					items.add(r);
				}
			}
		}
		return items;
	}

	/**
	 * Route coordinates go in param. With an app key or biz app id, the request is posted to a URL
	 * carrying that credential; otherwise it is a plain GET without one. Unlike requestDocument,
	 * no appKey header is set. The error logging and null result match requestDocument.
	 */
	public Document findRoute(GeoPoint from, GeoPoint to) throws IOException, ParserConfigurationException, SAXException {
		String url = TmapApi.baseUrl + "routes?version=1";
		String param = "reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml";
		param += "&startY=" + from.latitude + "&startX=" + from.longitude + "&endY=" + to.latitude + "&endX=" + to.longitude;

		HttpURLConnection conn = null;
		Document doc = null;

		try {
			if(TmapSession.useAppKey) { 
				conn =  XmlHelper.openPost(url + "&appKey=" + TmapSession.appKey, param, false);
			} else if(TmapSession.useBizAppId) {
				conn =  XmlHelper.openPost(url + "&bizAppId=" + TmapSession.appKey, param, false);
			} else {
				conn = XmlHelper.openGet(url, param, false);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {

		}

		try {
			if(conn != null) {
				doc = XmlHelper.parse(conn);
				if(doc == null) {
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						String message = conn.getResponseMessage();
						if(message.equals("Unauthorized"))
							message = "유효하지 않은 API Key 입니다.";
						else if(message.equals("Bad Request"))
							message = "요청 데이터 오류입니다.";
						Log.w("SKT", message);
					}
				}
			}
		} catch (IOException e) {}
		return doc;
	}

	/**
	 * Keyword search across all POIs. Unlike searchAroundPoi, a reply with no poi elements gives
	 * an empty list, never null.
	 */
	public ArrayList<CallRecord> searchPoi(String keyword, int count) throws IOException, ParserConfigurationException, SAXException
	{
		ArrayList<CallRecord> items = new ArrayList<CallRecord>();
		StringBuilder sb = new StringBuilder();

		sb.append(TmapApi.baseUrl);
		sb.append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");
		sb.append("&searchKeyword=").append(URLEncoder.encode(keyword, "UTF-8"));
		// Uses the same count rule as the around search: 0 or less becomes 20, and anything above
		// 200 becomes 200.
		if(count <= 0){
			count = 20;
		}else if( count > 200){
			count = 200;
		}
		
		sb.append("&count=").append(count);

		Document doc = requestDocument(sb.toString(),"findAllPOI");

		if(doc != null)	{
			NodeList nodeList = doc.getElementsByTagName("poi");

			for(int i = 0; i < nodeList.getLength(); i++) {
				CallRecord r = new CallRecord();
				Element rtRoot = (Element)nodeList.item(i);
				XmlHelper.getText(rtRoot, "id");
				r.name = XmlHelper.getText(rtRoot, "name");
				XmlHelper.getText(rtRoot, "telNo");
				XmlHelper.getText(rtRoot, "frontLat");
				XmlHelper.getText(rtRoot, "frontLon");
				r.latitude = XmlHelper.getText(rtRoot, "noorLat");
				r.longitude = XmlHelper.getText(rtRoot, "noorLon");
				r.upperAddrName = XmlHelper.getText(rtRoot, "upperAddrName");
				r.middleAddrName = XmlHelper.getText(rtRoot, "middleAddrName");
				XmlHelper.getText(rtRoot, "lowerAddrName");
				XmlHelper.getText(rtRoot, "detailAddrName");
				XmlHelper.getText(rtRoot, "firstNo");
				XmlHelper.getText(rtRoot, "secondNo");
				XmlHelper.getText(rtRoot, "upperBizName");
				XmlHelper.getText(rtRoot, "middleBizName");
				XmlHelper.getText(rtRoot, "lowerBizName");									
				XmlHelper.getText(rtRoot, "rpFlag");
				XmlHelper.getText(rtRoot, "parkFlag");
				XmlHelper.getText(rtRoot, "detailInfoFlag");					
				XmlHelper.getText(rtRoot, "desc");					
				XmlHelper.getText(rtRoot, "distance");					
				r.radius = XmlHelper.getText(rtRoot, "radius");					
				XmlHelper.getText(rtRoot, "mlClass");					
				r.roadName = XmlHelper.getText(rtRoot, "roadName");
				// Here the building numbers come from firstBuildNo and secondBuildNo, whereas the
				// around search reads buildingNo1 and buildingNo2.
				r.buildingNo1 = XmlHelper.getText(rtRoot, "firstBuildNo");
				r.buildingNo2 = XmlHelper.getText(rtRoot, "secondBuildNo");

				items.add(r);
			} 
		}
		return items;
	}

	/**
	 * Only coordinates strictly inside lat 32..39 and lon 124..133 are sent. For example, (37.5,
	 * 127.0) passes, while lat 39.0 logs a warning and returns null.
	 */
	public AddressInfo reverseGeocode(double lat, double lon, String addressType) throws IOException, ParserConfigurationException, SAXException {

		if(!(lat > 32 && lat < 39 && lon > 124 && lon < 133)){
			Log.w("SKT", "reverseGeocoding 의 요청 좌표가 허용범위를 벗어났습니다.");
			return null;
		}

		AddressInfo reverseGeocode = new AddressInfo();

		String urlStr = TmapApi.baseUrl + "geo/reversegeocoding?version=1&coordType=WGS84GEO&format=xml";
		String latitude = URLEncoder.encode(String.valueOf(lat), "UTF-8");
		String longitude = URLEncoder.encode(String.valueOf(lon), "UTF-8");
		String addressType2 = URLEncoder.encode(addressType, "UTF-8");

		Document doc = requestDocument(urlStr + "&lat=" + latitude + "&lon=" + longitude + "&addressType=" + addressType2, "reverseGeocoding");

		// When a document arrives, an AddressInfo is returned even if it has no addressInfo
		// element, with fields this method never set. If several elements exist, the last one's
		// values remain.
		if(doc != null) {
			NodeList nodeList = doc.getElementsByTagName("addressInfo");

			for(int i = 0; i < nodeList.getLength(); i++) {
				Element rtRoot = (Element) nodeList.item(i);
				reverseGeocode.fullAddress = XmlHelper.getText(rtRoot, "fullAddress");
				XmlHelper.getText(rtRoot, "addressType");
				reverseGeocode.cityDo = XmlHelper.getText(rtRoot, "city_do");
				reverseGeocode.guGun = XmlHelper.getText(rtRoot, "gu_gun");
				XmlHelper.getText(rtRoot, "legalDong");
				XmlHelper.getText(rtRoot, "legalDongCode");
				XmlHelper.getText(rtRoot, "ri");
				reverseGeocode.roadName = XmlHelper.getText(rtRoot, "roadName");
				reverseGeocode.buildingIndex = XmlHelper.getText(rtRoot, "buildingIndex");
				reverseGeocode.buildingName = XmlHelper.getText(rtRoot, "buildingName");
				XmlHelper.getText(rtRoot, "mappingDistance");
				XmlHelper.getText(rtRoot, "roadCode");
				XmlHelper.getText(rtRoot, "bunji");

			}
			return reverseGeocode;
		}
		// Null here means the request produced no document.
		return null;
	}

	/**
	 * Each extends the MapView callback type its task reports to.
	 */
	public interface AuthListener extends MapView.MessageCallback {
	}
	
	public interface ReverseLabelListener extends MapView.ReverseLabelHandler {
	}
	
	public interface TrafficListener extends MapView.TrafficCallback {
	}
}
