/*
 * Holds a process-wide list of fixed place records, plus per-user strings for a user agent, a user
 * id and a device token. The constructor fills the list once through createRegion. getInstance
 * hands out one shared object and builds it on first use. The accessor methods lock on the
 * instance, so reads of the first record and of the token fields are serialized with
 * initUserAgent.
 */
package app.region;

import app.map.overlay.CallRecord;

import java.util.ArrayList;

public class RegionRegistry
{
    /**
     * Set lazily by getInstance and stays null until its first call.
     */
    public static RegionRegistry instance;

    /**
     * Filled with the fixed entries in the constructor; index 0 is the entry getFirstRegion
     * returns.
     */
    public ArrayList<CallRecord> regions = null;

    /**
     * Starts empty so that initUserAgent can tell it has not been built yet.
     */
    public String userAgent = "";
    public String uid = "";
    public String deviceToken = "";

    /**
     * Insertion order matters, because the first add becomes the default returned by
     * getFirstRegion. Every entry leaves the second building number empty and passes longitude
     * before latitude.
     */
    public RegionRegistry()
    {
        this.regions = new ArrayList<>();
        this.regions.add( createRegion(
                "경상남도청", "경상남도", "창원시 의창구", "중앙대로",
                "300", "", "128.69198823", "35.23780687" ));
        this.regions.add( createRegion(
                "거제시청", "경상남도", "거제시", "계룡로",
                "125", "", "128.62111509", "34.88065115" ));
        this.regions.add( createRegion(
                "거창군청", "경상남도", "거창군", "중앙로",
                "103", "", "127.90954487", "35.68663103" ));
        this.regions.add( createRegion(
                "고성군청", "경상남도", "고성군", "성내로",
                "130", "", "128.32224981", "34.97299657" ));
        this.regions.add( createRegion(
                "김해시청", "경상남도", "김해시", "김해대로",
                "2401", "", "128.88936015", "35.22856152" ));
        this.regions.add( createRegion(
                "남해군청", "경상남도", "남해군", "망운로9번길",
                "12", "", "127.89259643", "34.83769858" ));
        this.regions.add( createRegion(
                "밀양시청", "경상남도", "밀양시", "밀양대로",
                "2047", "", "128.74661508", "35.50383351" ));
        this.regions.add( createRegion(
                "사천시청", "경상남도", "사천시", "시청로",
                "77", "", "128.06418823", "35.00379409" ));
        this.regions.add( createRegion(
                "산청군청", "경상남도", "산청군", "산엔청로",
                "1", "", "127.87347193", "35.41563325" ));
        this.regions.add( createRegion(
                "양산시청", "경상남도", "양산시", "중앙로",
                "39", "", "129.03706657", "35.33502452" ));
        this.regions.add( createRegion(
                "의령군청", "경상남도", "의령군", "충익로",
                "63", "", "128.26174584", "35.32220626" ));
        this.regions.add( createRegion(
                "진주시청", "경상남도", "진주시", "동진로",
                "155", "", "128.10756869", "35.18013616" ));
        this.regions.add( createRegion(
                "창녕군청", "경상남도", "창녕군", "군청길",
                "1", "", "128.49224738", "35.54457426" ));
        this.regions.add( createRegion(
                "창원시청", "경상남도", "창원시 의창구", "중앙대로",
                "151", "", "128.68185049", "35.22794668" ));
        this.regions.add( createRegion(
                "통영시청", "경상남도", "통영시", "통영해안로",
                "515", "", "128.43321548", "34.85442849" ));
        this.regions.add( createRegion(
                "하동군청", "경상남도", "하동군", "군청로",
                "23", "", "127.75126956", "35.06722591" ));
        this.regions.add( createRegion(
                "함안군청", "경상남도", "함안군", "말산로",
                "1", "", "128.40654004", "35.27249224" ));
        this.regions.add( createRegion(
                "함양군청", "경상남도", "함양군", "고운로",
                "35", "", "127.72517668", "35.52056321" ));
        this.regions.add( createRegion(
                "합천군청", "경상남도", "합천군", "동서로",
                "119", "", "128.16588659", "35.56662142" ));
    }

    public static RegionRegistry getInstance()
    {
        // The null check and the creation share one lock on the class object, so threads racing on
        // the first call still create only one registry.
        synchronized ( RegionRegistry.class ) {
            if ( instance == null ) {
                instance = new RegionRegistry();
            }
        }
        return instance;
    }

    /**
     * Copies the arguments into a new record without parsing or validation. Coordinates stay as
     * decimal strings, and the longitude argument comes before the latitude one, the reverse of
     * the usual lat/lng order.
     */
    public static CallRecord createRegion(
            final String name,
            final String upperAddrName,
            final String middleAddrName,
            final String roadName,
            final String buildingNo1,
            final String buildingNo2,
            final String lng,
            final String lat )
    {
        final CallRecord region = new CallRecord();
        region.name = name;
        region.upperAddrName = upperAddrName;
        region.middleAddrName = middleAddrName;
        region.roadName = roadName;
                region.buildingNo1 = buildingNo1;
                region.buildingNo2 = buildingNo2;
                region.longitude = lng;
        region.latitude = lat;
        return region;
    }

    /**
     * get(0) is not guarded, so this throws IndexOutOfBoundsException if the list has been
     * emptied.
     */
    public synchronized CallRecord getFirstRegion()
    {
        return this.regions.get(0);
    }

    public synchronized String getUid()
    {
        return uid;
    }

    public synchronized String getDeviceToken()
    {
        return deviceToken;
    }

    /**
     * Builds the string only once, so later calls with another version keep the first result. With
     * appVersion "2.1" the result is the fixed label, then " V2.1A ", then "GV".
     */
    public synchronized void initUserAgent( final String appVersion )
    {
        if ( userAgent.length() == 0 ) {
            userAgent = String.format( "%s V%sA %s", "경남특별교통수단 고객용", appVersion, "GV" );
        }
    }
}
