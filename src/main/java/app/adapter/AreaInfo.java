/*
 * Holds one area's codes, display name and several count and sequence values, all as strings, and
 * writes them into an Intent's extras under fixed key names. Objects come from the nine-argument
 * constructor or are copied from another AreaInfo. Whatever screen reads the extras must use these
 * same key names.
 */
package app.adapter;

import android.content.Intent;

public class AreaInfo {
	public String sidoCode = null;
	public String areaCode = null;
	public String areaName = null;
	public String spWaitCount = null;
	public String spWaitSeq = null;
	public String spReservationCount = null;
	public String carCount = null;
	public String requestCount = null;
	public String reservationCount = null;

	/**
	 * Copies each of the nine fields from info, so later assignments to one object's public fields
	 * do not show in the other; info must not be null.
	 */
	public AreaInfo(AreaInfo info)
	{
		this.sidoCode = info.sidoCode;
		this.areaCode = info.areaCode;
		this.areaName = info.areaName;
		this.spWaitCount = info.spWaitCount;
		this.spWaitSeq = info.spWaitSeq;
		this.spReservationCount = info.spReservationCount;
		this.carCount = info.carCount;
		this.requestCount = info.requestCount;
		this.reservationCount = info.reservationCount;
	}

	public AreaInfo(String sidoCode, String areaCode, String areaName
			, String spvWaitCount, String spvWaitSeq, String spvResCount
			, String carCount, String reqCount, String resCount)
	{
		this.sidoCode = sidoCode;
		this.areaCode = areaCode;
		this.areaName = areaName;
		this.spWaitCount = spvWaitCount;
		this.spWaitSeq = spvWaitSeq;
		this.spReservationCount = spvResCount;
		this.carCount = carCount;
		this.requestCount = reqCount;
		this.reservationCount = resCount;
	}

	/**
	 * Each field goes under its own m_str key, and a null field is still put, as a null String
	 * extra.
	 */
	public void writeToIntent(Intent intent) {
		intent.putExtra("m_strSidoCode", sidoCode);
		intent.putExtra("m_strAreaCode", areaCode);
		intent.putExtra("m_strAreaName", areaName);
		intent.putExtra("m_strSpecialVoucherWaitCount", spWaitCount);
		intent.putExtra("m_strSpecialVoucherWaitSequence", spWaitSeq);
		intent.putExtra("m_strSpecialVoucherReservationCount", spReservationCount);
		intent.putExtra("m_strVoucherCarCount", carCount);
		intent.putExtra("m_strVoucherRequestCount", requestCount);
		intent.putExtra("m_strVoucherReservationCount", reservationCount);
	}
}
