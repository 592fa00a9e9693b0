/*
 * Carries one quick call route as strings. It holds a call type and region fields, and for both
 * origin and destination a name, address parts and longitude/latitude. An item is built from
 * explicit values, copied from another item, or read from an Intent. writeToIntent writes the same
 * twenty keys that the Intent constructor reads, so the two key lists must stay identical for an
 * item to pass between screens intact.
 */
package app.adapter;

import android.content.Intent;

import app.common.util.CommonUtil;

public class QuickCallItem {

    /**
     * Each of the three constructors assigns all twenty fields, so these empty-string defaults are
     * always overwritten, and a null argument leaves its field null.
     */
    public String callType ="";
    /**
     * The list adapters display areaName, but neither sidoCode nor areaCode.
     */
    public String sidoCode ="";
    public String areaCode ="";
    public String areaName ="";

    public String startName = "";
    public String startSido = "";
    public String startGugun = "";
    public String startDong = "";
    public String startJibun = "";
    public String startJibun2 = "";
    /**
     * Coordinates are kept as text, so they pass to and from Intent String extras without
     * conversion.
     */
    public String startLongitude = "";
    public String startLatitude = "";

    /**
     * The arrive fields mirror the start fields one to one and map to the m_strArrive keys in the
     * same way.
     */
    public String arriveName = "";
    public String arriveSido = "";
    public String arriveGugun = "";
    public String arriveDong = "";
    public String arriveJibun = "";
    public String arriveJibun2 = "";
    public String arriveLongitude = "";
    public String arriveLatitude = "";



    /**
     * Arguments follow field order: four call fields, then eight origin fields, then eight
     * destination fields. Since every parameter is a String, swapping two of them still compiles.
     */
    public QuickCallItem(
            String aCallType,
            String aSidoCode,
            String aAreaCode,
            String aAreaName,

            String aStartName,
            String aStartSido,
            String aStartGugun,
            String aStartDong,
            String aStartJibun,
            String aStartJibun2,
            String aStartLongitude,
            String aStartLatitude,

            String aArriveName,
            String aArriveSido,
            String aArriveGugun,
            String aArriveDong,
            String aArriveJibun,
            String aArriveJibun2,
            String aArriveLongitude,
            String aArriveLatitude
    ){
        callType = aCallType;
        sidoCode = aSidoCode;
        areaCode = aAreaCode;
        areaName = aAreaName;

        startName =     aStartName;
        startSido =     aStartSido;
        startGugun =    aStartGugun;
        startDong =     aStartDong;
        startJibun =    aStartJibun;
        startJibun2 =   aStartJibun2;
        startLongitude =aStartLongitude;
        startLatitude = aStartLatitude;

        arriveName =     aArriveName;
        arriveSido =     aArriveSido;
        arriveGugun =    aArriveGugun;
        arriveDong =     aArriveDong;
        arriveJibun =    aArriveJibun;
        arriveJibun2 =   aArriveJibun2;
        arriveLongitude =aArriveLongitude;
        arriveLatitude = aArriveLatitude;

    }

    /**
     * Copies each field's reference. Because String is immutable, reassigning a field on one item
     * later does not affect the other.
     */
    public QuickCallItem(QuickCallItem clone){
        callType = clone.callType;
        sidoCode = clone.sidoCode;
        areaCode = clone.areaCode;
        areaName = clone.areaName;

        startName =clone.startName;
        startSido =clone.startSido;
        startGugun =clone.startGugun;
        startDong =clone.startDong;
        startJibun =clone.startJibun;
        startJibun2 = clone.startJibun2;
        startLongitude = clone.startLongitude;
        startLatitude = clone.startLatitude;

        arriveName =     clone.arriveName;
        arriveSido =     clone.arriveSido;
        arriveGugun =    clone.arriveGugun;
        arriveDong =     clone.arriveDong;
        arriveJibun =    clone.arriveJibun;
        arriveJibun2 =   clone.arriveJibun2;
        arriveLongitude =clone.arriveLongitude;
        arriveLatitude = clone.arriveLatitude;
    }

    /**
     * Reads each field through CommonUtil.getStringExtra, under the key that writeToIntent uses
     * for it. Keys such as m_strSidoCd and m_strAreaCd do not match the field names, so they have
     * to be copied exactly.
     */
    public QuickCallItem(Intent aIntent){

        callType = CommonUtil.getStringExtra(aIntent,"m_strCallType");
        sidoCode = CommonUtil.getStringExtra(aIntent,"m_strSidoCd");
        areaCode = CommonUtil.getStringExtra(aIntent,"m_strAreaCd");
        areaName = CommonUtil.getStringExtra(aIntent,"m_strAreaName");

        startName = CommonUtil.getStringExtra(aIntent,"m_strStartName");

        startSido = CommonUtil.getStringExtra(aIntent,"m_strStartSido");
        startGugun = CommonUtil.getStringExtra(aIntent,"m_strStartGugun");
        startDong = CommonUtil.getStringExtra(aIntent,"m_strStartDong");
        startJibun = CommonUtil.getStringExtra(aIntent,"m_strStartJibun");
        startJibun2 = CommonUtil.getStringExtra(aIntent,"m_strStartJibun2");
        startLongitude = CommonUtil.getStringExtra(aIntent,"m_strStartLongitude");
        startLatitude = CommonUtil.getStringExtra(aIntent,"m_strStartLatitude");

        arriveName = CommonUtil.getStringExtra(aIntent,"m_strArriveName");
        arriveSido = CommonUtil.getStringExtra(aIntent,"m_strArriveSido");
        arriveGugun = CommonUtil.getStringExtra(aIntent,"m_strArriveGugun");
        arriveDong = CommonUtil.getStringExtra(aIntent,"m_strArriveDong");
        arriveJibun = CommonUtil.getStringExtra(aIntent,"m_strArriveJibun");
        arriveJibun2 = CommonUtil.getStringExtra(aIntent,"m_strArriveJibun2");
        arriveLongitude = CommonUtil.getStringExtra(aIntent,"m_strArriveLongitude");
        arriveLatitude = CommonUtil.getStringExtra(aIntent,"m_strArriveLatitude");

    }

    /**
     * Writes all twenty fields as String extras. Intent.putExtra replaces any extra already stored
     * under the same key, so writing twice leaves the latest values.
     */
    public void writeToIntent(Intent aIntent){

        aIntent.putExtra("m_strCallType",callType);
        aIntent.putExtra("m_strSidoCd",sidoCode);
        aIntent.putExtra("m_strAreaCd",areaCode);
        aIntent.putExtra("m_strAreaName",areaName);

        aIntent.putExtra("m_strStartName",startName);

        aIntent.putExtra("m_strStartSido",startSido);
        aIntent.putExtra("m_strStartGugun",startGugun);
        aIntent.putExtra("m_strStartDong",startDong);
        aIntent.putExtra("m_strStartJibun",startJibun);
        aIntent.putExtra("m_strStartJibun2",startJibun2);
        aIntent.putExtra("m_strStartLongitude",startLongitude);
        aIntent.putExtra("m_strStartLatitude",startLatitude);

        aIntent.putExtra("m_strArriveName",arriveName);
        aIntent.putExtra("m_strArriveSido",arriveSido);
        aIntent.putExtra("m_strArriveGugun",arriveGugun);
        aIntent.putExtra("m_strArriveDong",arriveDong);
        aIntent.putExtra("m_strArriveJibun",arriveJibun);
        aIntent.putExtra("m_strArriveJibun2",arriveJibun2);
        aIntent.putExtra("m_strArriveLongitude",arriveLongitude);
        aIntent.putExtra("m_strArriveLatitude",arriveLatitude);

    }
}
