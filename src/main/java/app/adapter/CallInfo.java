/*
 * Holds one call record as 25 public string fields and turns its state and call-type codes into
 * the text and flags that a call list shows. A record can be built from an Intent, copied from
 * another record or built from positional arguments. writeToIntent writes exactly the keys the
 * Intent constructor reads, so records pass between screens through Intent extras. The status
 * methods compare string literals against state and callType, so a null code never throws and
 * falls through to each method's default.
 */
package app.adapter;

import android.content.Intent;

import app.common.util.CommonUtil;

public class CallInfo {
	public String callId = null;
	/**
	 * Type code that only matters for state "0" and "21": "0" is a plain call, "1" is a
	 * reservation, and "2" shows its waiting state as dispatching.
	 */
	public String callType = null;
	public String rsvYn = null;
	/**
	 * Put into the status text of a waiting plain call (callType "0", state "0").
	 */
	public String callSeq = null;
	public String acarDt = null;
	/**
	 * Status code that drives every display method: "0" waiting, "1" before dispatch, "2" before
	 * boarding, "3" riding, "4" dropped off, "5" failed, "21" confirmed reservation, and "50" to
	 * "59" or "99" cancelled or closed.
	 */
	public String state = null;
	public String stateMsg = null;
	public String areaName = null;
	public String startName = null;
	public String startPosX = null;
	public String startPosY = null;
	public String arriveName = null;
	public String arrivePosX = null;
	public String arrivePosY = null;
	public String carModel = null;
	public String carNo = null;
	public String drvName = null;
	public String drvTelNo = null;
	public String posX = null;
	public String posY = null;
	public String takeonTime = null;
	public String takeoffTime = null;
	public String memo1 = null;
	public String memo2 = null;
	/**
	 * Rating left by the customer; null, empty or "0" all count as not yet rated.
	 */
	public String  custDrvPoint = null;

	/**
	 * Reads the same 25 keys that writeToIntent writes, through CommonUtil.getStringExtra, so a
	 * record written into an Intent can be rebuilt on the receiving screen.
	 */
	public CallInfo(Intent intent)
	{
		this.callId = CommonUtil.getStringExtra(intent, "m_strCallId");
		this.callType = CommonUtil.getStringExtra(intent, "m_strCallType");
		this.rsvYn = CommonUtil.getStringExtra(intent, "m_strRsvYn");
		this.callSeq = CommonUtil.getStringExtra(intent, "m_strCallSeq");
		this.acarDt = CommonUtil.getStringExtra(intent, "m_strAcar_dt");
		this.state = CommonUtil.getStringExtra(intent, "m_strState");
		this.stateMsg = CommonUtil.getStringExtra(intent, "m_strStateMsg");
		this.areaName = CommonUtil.getStringExtra(intent, "m_strAreaNm");
		this.startName = CommonUtil.getStringExtra(intent, "m_strStNm");
		this.startPosX = CommonUtil.getStringExtra(intent, "m_strStPosX");
		this.startPosY = CommonUtil.getStringExtra(intent, "m_strStPosY");
		this.arriveName = CommonUtil.getStringExtra(intent, "m_strEdNm");
		this.arrivePosX = CommonUtil.getStringExtra(intent, "m_strEdPosX");
		this.arrivePosY = CommonUtil.getStringExtra(intent, "m_strEdPosY");
		this.carModel = CommonUtil.getStringExtra(intent, "m_strCarModel");
		this.carNo = CommonUtil.getStringExtra(intent, "m_strCarNo");
		this.drvName = CommonUtil.getStringExtra(intent, "m_strDrvNm");
		this.drvTelNo = CommonUtil.getStringExtra(intent, "m_strDrvTNo");
		this.posX = CommonUtil.getStringExtra(intent, "m_strPosX");
		this.posY = CommonUtil.getStringExtra(intent, "m_strPosY");
		this.takeonTime = CommonUtil.getStringExtra(intent, "m_strTakeon_time");
		this.takeoffTime = CommonUtil.getStringExtra(intent, "m_strTakeoff_time");
		this.memo1 = CommonUtil.getStringExtra(intent, "m_strMemo1");
		this.memo2 = CommonUtil.getStringExtra(intent, "m_strMemo2");
		this.custDrvPoint = CommonUtil.getStringExtra(intent, "m_strCust_drvpoint");
	}

	/**
	 * Field-by-field copy into a separate object, so assigning a field on one record does not
	 * change the other.
	 */
	public CallInfo(CallInfo item)
	{
		this.callId = item.callId;
		this.callType = item.callType;
		this.rsvYn = item.rsvYn;
		this.callSeq = item.callSeq;
		this.acarDt = item.acarDt;
		this.state = item.state;
		this.stateMsg = item.stateMsg;
		this.areaName = item.areaName;
		this.startName = item.startName;
		this.startPosX = item.startPosX;
		this.startPosY = item.startPosY;
		this.arriveName = item.arriveName;
		this.arrivePosX = item.arrivePosX;
		this.arrivePosY = item.arrivePosY;
		this.carModel = item.carModel;
		this.carNo = item.carNo;
		this.drvName = item.drvName;
		this.drvTelNo = item.drvTelNo;
		this.posX = item.posX;
		this.posY = item.posY;
		this.takeonTime = item.takeonTime;
		this.takeoffTime = item.takeoffTime;
		this.memo1 = item.memo1;
		this.memo2 = item.memo2;
		this.custDrvPoint = item.custDrvPoint;
	}

	/**
	 * All 25 parameters are Strings, so a swapped argument still compiles; the order must match
	 * the field order, with the start and arrive coordinates passed as strStPosX/Y and
	 * strEdPosX/Y.
	 */
	public CallInfo(String callId, String callType, String rsvYn, String callSeq, String acarDt, String state, String stateMsg, String areaName
			, String startName, String strStPosX, String strStPosY
			, String arriveName, String strEdPosX, String strEdPosY
			, String carModel, String carNo, String drvName, String drvTelNo
			, String posX, String posY, String takeonTime, String takeoffTime
			, String memo1, String memo2, String custDrvPoint)
	{
		this.callId = callId;
		this.callType = callType;
		this.rsvYn = rsvYn;
		this.callSeq = callSeq;
		this.acarDt = acarDt;
		this.state = state;
		this.stateMsg = stateMsg;
		this.areaName = areaName;
		this.startName = startName;
		this.startPosX = strStPosX;
		this.startPosY = strStPosY;
		this.arriveName = arriveName;
		this.arrivePosX = strEdPosX;
		this.arrivePosY = strEdPosY;
		this.carModel = carModel;
		this.carNo = carNo;
		this.drvName = drvName;
		this.drvTelNo = drvTelNo;
		this.posX = posX;
		this.posY = posY;
		this.takeonTime = takeonTime;
		this.takeoffTime = takeoffTime;
		this.memo1 = memo1;
		this.memo2 = memo2;
		this.custDrvPoint = custDrvPoint;
	}

	/**
	 * State "3" gives a contact notice, because a riding call cannot be cancelled. States "50" to
	 * "59" and "99" give the cancelled message. Every other state, including every cancellable
	 * one, gets the plain cancel label; for example, state "1" returns "콜취소".
	 */
	public String getCancelMessage() {
		if (true == "3".equals(state))
		{
			return "미 탑승시 1500-0000로 연락바랍니다.";
		}
		else if (true == "50".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "51".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "52".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "53".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "54".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "55".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "56".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "57".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "58".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "59".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else if (true == "99".equals(state))
		{
			return "콜이 취소되었습니다.";
		}
		else
		{
			return "콜취소";
		}
	}

	/**
	 * Checks run in a fixed order: closed codes first, then the single-meaning states "1" to "5",
	 * and only then the waiting states that also depend on callType. State "58" is the one closed
	 * code with its own label. State "0" with callType "0" and callSeq "7" gives "대기 7번", while
	 * state "21" with callType "0" matches nothing and returns an empty string.
	 */
	public String getStatusText () {
		// 1. 취소 & 종료
		if (true == "50".equals(state))
			return "콜 취소됨";

		if (true == "51".equals(state))
			return "콜 취소됨";

		if (true == "52".equals(state))
			return "콜 취소됨";

		if (true == "53".equals(state))
			return "콜 취소됨";

		if (true == "54".equals(state))
			return "콜 취소됨";

		if (true == "55".equals(state))
			return "콜 취소됨";

		if (true == "56".equals(state))
			return "콜 취소됨";

		if (true == "57".equals(state))
			return "콜 취소됨";

		if (true == "58".equals(state))
			return "예약거부";

		if (true == "59".equals(state))
			return "콜 취소됨";

		if (true == "99".equals(state))
			return "콜 취소됨";

		// 2. 배차 전
		if (true == "1".equals(state))
			return "배차중";

		// 3. 승차전
		if (true == "2".equals(state))
			return "고객에게 이동중";

		// 4. 승차중
		if (true == "3".equals(state))
			return "승차중";

		// 5. 하차
		if (true == "4".equals(state))
		{
			// Same test as needsDrvPoint, so an unrated drop-off shows the rating prompt instead
			// of the finished label.
			if (null == custDrvPoint || 0 == custDrvPoint.length() || true == "0".equals(custDrvPoint))
				return "기사평가";
			else
				return "하차완료";
		}

		// 콜 실패
		if (true == "5".equals(state))
			return "배차실패";

		// 6. 콜 대기중/예약대기중
		if (true == "0".equals(callType))
		{
			// 6-1. 호출 대기중
			if (true == "0".equals(state))
				return "대기 "+callSeq+"번";
		}
		else if (true == "1".equals(callType))
		{
			// 6-2. 예약 대기중
			if (true == "0".equals(state))
				return "예약요청중";

			// 6-3. 예약 확인
			if (true == "21".equals(state))
				return "예약확정";
		}
		else if (true == "2".equals(callType))
		{
			if (true == "0".equals(state))
				return "배차중";
		}

		return "";
	}

	/**
	 * Gives the second status line. Only states "2", "3" and "58", plus reservation states "0" and
	 * "21" (callType "1"), have detail text; all others return an empty string.
	 */
	public String getStatusDetail () {
		// 3. 승차전
		if (true == "2".equals(state))
			return "차량 위치보기";

		// 4. 승차중
		if (true == "3".equals(state))
			return "현재 위치보기";

		// 58. 해당시간 예약마감
		if (true == "58".equals(state))
			return "해당시간 예약마감";

		// 6. 예약대기중
		if (true == "1".equals(callType))
		{
			// 6-2. 예약 대기중
			if (true == "0".equals(state))
				return "확정이 되어야 예약됩니다.";

			// 6-3. 예약 확인
			if (true == "21".equals(state))
				return "예약되었습니다.";
		}

		return "";
	}

	/**
	 * True for states "1" and "2" whatever the type, for state "0" with callType "0", "1" or "2",
	 * and for state "21" only with callType "1". Riding, dropped-off, failed and closed calls
	 * return false.
	 */
	public boolean isCancellable () {
		// 2. 배차 전
		if (true == "1".equals(state))
			return true;

		// 3. 승차전
		if (true == "2".equals(state))
			return true;

		// 6. 콜 대기중/예약대기중
		if (true == "0".equals(callType))
		{
			// 6-1. 호출 대기중
			if (true == "0".equals(state))
				return true;
		}
		else if (true == "1".equals(callType))
		{
			// 6-2. 예약 대기중
			if (true == "0".equals(state))
				return true;

			// 6-3. 예약 확인
			if (true == "21".equals(state))
				return true;
		}
		else if (true == "2".equals(callType))
		{
			if (true == "0".equals(state))
				return true;

		}

		return false;
	}

	/**
	 * True only for state "4" with custDrvPoint null, empty or "0", the same condition that makes
	 * getStatusText show the rating prompt.
	 */
	public boolean needsDrvPoint () {
		if (true == "4".equals(state))
		{
			if (null == custDrvPoint || 0 == custDrvPoint.length() || true == "0".equals(custDrvPoint))
				return true;
		}

		return false;
	}

	/**
	 * Writes every field, nulls included, under the keys the Intent constructor reads back.
	 */
	public void writeToIntent(Intent intent) {
		intent.putExtra("m_strCallId", callId);
		intent.putExtra("m_strCallType", callType);
		intent.putExtra("m_strRsvYn", rsvYn);
		intent.putExtra("m_strCallSeq", callSeq);
		intent.putExtra("m_strAcar_dt", acarDt);
		intent.putExtra("m_strState", state);
		intent.putExtra("m_strStateMsg", stateMsg);
		intent.putExtra("m_strAreaNm", areaName);
		intent.putExtra("m_strStNm", startName);
		intent.putExtra("m_strStPosX", startPosX);
		intent.putExtra("m_strStPosY", startPosY);
		intent.putExtra("m_strEdNm", arriveName);
		intent.putExtra("m_strEdPosX", arrivePosX);
		intent.putExtra("m_strEdPosY", arrivePosY);
		intent.putExtra("m_strCarModel", carModel);
		intent.putExtra("m_strCarNo", carNo);
		intent.putExtra("m_strDrvNm", drvName);
		intent.putExtra("m_strDrvTNo", drvTelNo);
		intent.putExtra("m_strPosX", posX);
		intent.putExtra("m_strPosY", posY);
		intent.putExtra("m_strTakeon_time", takeonTime);
		intent.putExtra("m_strTakeoff_time", takeoffTime);
		intent.putExtra("m_strMemo1", memo1);
		intent.putExtra("m_strMemo2", memo2);
		intent.putExtra("m_strCust_drvpoint", custDrvPoint);
	}
}
