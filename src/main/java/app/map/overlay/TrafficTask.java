/*
 * Builds a bounding-box traffic query and parses each Placemark's coordinate list into a PathData
 * colored by its congestion code. It calls onTraffic once with the whole list. A missing or
 * unparsable reply still triggers the callback, with an empty list.
 */
package app.map.overlay;

import android.graphics.Color;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.common.net.xml.XmlHelper;

/**
 * Fetches traffic segments inside a lat/lon box and passes them, as colored paths, to the listener.
 */
public class TrafficTask extends Thread
{
	public final double minLat;
	public final double maxLat;
	public final double minLon;
	public final double maxLon;
	public final float zoomLevel;
	public final TmapApi.TrafficListener listener;

	@Override
	public void run()
	{
		ArrayList<PathData> items = new ArrayList<PathData>();
		StringBuilder sb = new StringBuilder();

		sb.append(TmapApi.baseUrl);
		sb.append("traffic?version=1");

		sb.append("&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml&simpleOption=Y");
		sb.append("&minLat=").append(minLat);
		sb.append("&minLon=").append(minLon);
		sb.append("&maxLat=").append(maxLat);
		sb.append("&maxLon=").append(maxLon);
		// The zoom level is truncated toward zero, so 15.7 is sent as 15.
		sb.append("&zoomLevel=").append((int)zoomLevel);

		Document doc = TmapApi.requestDocument(sb.toString(),"findTrafficData");
		if(doc != null){
			NodeList nodeList = doc.getElementsByTagName("Placemark");

			for(int i = 0; i < nodeList.getLength(); i++) {
				Element rtRoot = (Element)nodeList.item(i);
				String congestion = XmlHelper.getText(rtRoot, "tmap:congestion");
				String coordinates = XmlHelper.getText(rtRoot, "coordinates");
				if(coordinates != null){
					PathData path = new PathData();
					// Coordinates are space-separated comma pairs, and the second value of each
					// pair is passed to GeoPoint first. A pair that is malformed or lacks a comma
					// is skipped rather than ending the path.
					String[] gps = coordinates.split(" ");
					for(int j=0; j < gps.length; j++){
						try {
							String[] c = gps[j].split(",");
							GeoPoint gp = new GeoPoint(Double.parseDouble(c[1]), Double.parseDouble(c[0]));
							path.points.add(gp);
						} catch (Exception e) {}
					}
					// Congestion codes 1 to 4 map to green, yellow, orange and red; a missing or
					// any other code gives grey.
					path.color =  (congestion != null && congestion.equals("1") ?  Color.rgb(0, 255, 0) : //green
						  (congestion != null && congestion.equals("2") ?  Color.rgb(255, 255, 0) : //yellow
						  (congestion != null && congestion.equals("3") ?  Color.rgb(255, 128, 0) : //orange
						  (congestion != null && congestion.equals("4") ?  Color.rgb(255, 0, 0) : Color.rgb(130, 130, 135))))); //red

					// Every segment gets the same width of 30, whatever the zoom.
					path.width = 30;

					items.add(path);
				}
			}
		}

		sb.delete(0, sb.length());
		
		this.listener.onTraffic(items);
	}

	public TrafficTask(TmapApi api, double minLat, double minLon, double maxLat, double maxLon, float zoomLevel, TmapApi.TrafficListener listener)
	{
		super();

		this.minLat = minLat;
		this.minLon = minLon;
		this.maxLat = maxLat;
		this.maxLon = maxLon;
		this.zoomLevel = zoomLevel;
		this.listener = listener;
	}
}
