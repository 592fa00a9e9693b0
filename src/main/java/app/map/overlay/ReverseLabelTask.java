/*
 * Looks up a label for a map center on a background thread and hands the result to the listener's
 * handler. The zoom is clamped to 15..19 before the request, so 12 is sent as 15 and 21 as 19. Any
 * exception ends the thread silently, with no callback.
 */
package app.map.overlay;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.common.net.xml.XmlHelper;

public final class ReverseLabelTask extends Thread
{
	public final GeoPoint center;
	public final int zoom;
	public final TmapApi.ReverseLabelListener listener;

	@Override
	public void run() {
		ReverseLabelResult result = new ReverseLabelResult();
		StringBuilder sb = new StringBuilder();
		int zoom  = this.zoom;
		 if (zoom < 15) {
			 zoom = 15;
		 } else if(zoom > 19) {
			 zoom = 19;
		 }

		try {
			sb.append(TmapApi.baseUrl);
			sb.append("geo/reverseLabel?version=1&format=xml&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&bizAppId=1");
			sb.append("&centerLat=").append(center.latitude).
			append("&centerLon=").append(center.longitude).
			append("&reqLevel=").append(zoom);

			Document doc = TmapApi.requestDocument(sb.toString(),"findReverseLabel");
			if(doc != null) {
				NodeList nodeList = doc.getElementsByTagName("poiInfo");
				// Each poiInfo overwrites the same result, so only the last element's values are
				// reported. With no document, the result is passed on unfilled.
				for(int i = 0; i < nodeList.getLength(); i++) {					
					Element rtRoot = (Element)nodeList.item(i);
					result.id = XmlHelper.getText(rtRoot, "id");
					result.latitude = XmlHelper.getText(rtRoot, "poiLat");
					result.longitude = XmlHelper.getText(rtRoot, "poiLon");
					result.name = XmlHelper.getText(rtRoot, "name");
				}
			}
			listener.getInstance().reverseLabelListener.onResult(result);
		} catch (Exception e) {

		}	 
	}	

	public ReverseLabelTask(int zoom, GeoPoint center, TmapApi.ReverseLabelListener listener)
	{
		super();

		this.zoom = zoom;
		this.center = center;
		this.listener = listener;
	}
}
