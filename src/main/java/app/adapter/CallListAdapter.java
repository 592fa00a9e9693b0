/*
 * Builds one row per CallInfo for a call list, filling in the time, type, places, memos and car
 * number. Each record supplies its own status text, detail text and cancel label, and whether it
 * can be cancelled. Taps on a row's status or cancel button go to the CallActionListener given at
 * construction, together with the record at that row's position.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

import java.util.ArrayList;

public class CallListAdapter extends BaseAdapter {
	public ArrayList<CallInfo>					items						= null;
	public CallActionListener								listener					= null;

	@Override
	public int getCount() { return items.size(); }
	@Override
	public Object getItem(int position) { return items.get(position); }
	@Override
	public long getItemId(int position) { return position; }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		// Only a missing row is inflated; a recycled row keeps its old listeners and visibility
		// until they are set again below.
		if (view == null)
		{
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (vi != null)
				view = vi.inflate(R.layout.list_call_list, parent, false);
		}

		if (view != null)
		{
			final CallInfo item = items.get(position);

			AppCompatTextView tvCallTime = view.findViewById(R.id.tvCL_List_CallTime);
			tvCallTime.setText(CommonUtil.formatDateText(item.acarDt));

			AppCompatTextView tvCallType = view.findViewById(R.id.tvCL_List_CallType);
			tvCallType.setText(CommonUtil.getCallTypeName(item.callType));

			AppCompatTextView tvStartName = view.findViewById(R.id.tvCL_List_Call_StartName);
			tvStartName.setText(item.startName);

			AppCompatTextView tvArriveName = view.findViewById(R.id.tvCL_List_Call_ArriveName);
			tvArriveName.setText(item.arriveName);

			AppCompatTextView tvMemo1 = view.findViewById(R.id.tvCL_List_CallMemo);
			tvMemo1.setText(item.memo1);

			AppCompatTextView tvMemo2 = view.findViewById(R.id.tvCL_List_CallMemo2);
			tvMemo2.setText(item.memo2);

			AppCompatTextView tvCarNo = view.findViewById(R.id.tvCL_List_CarNo);
			tvCarNo.setText(item.carNo);
			// Hidden when the number is null or empty, so an empty value leaves no blank gap in
			// the row.
			if (null != item.carNo && 0 < item.carNo.length())
				tvCarNo.setVisibility(View.VISIBLE);
			else
				tvCarNo.setVisibility(View.GONE);

			AppCompatTextView tvStatus1 = view.findViewById(R.id.tvCL_List_CallStatus);
			tvStatus1.setText(item.getStatusText());

			AppCompatTextView tvStatus2 = view.findViewById(R.id.tvCL_List_CallStatus2);
			tvStatus2.setText("  " + item.getStatusDetail());

			AppCompatButton btnStatus = view.findViewById(R.id.btnCL_List_CallStatus);
			btnStatus.setContentDescription(item.getStatusText() + " " +item.getStatusDetail());
			// Listeners are replaced on every bind because views are recycled. The record is
			// looked up from items by position at tap time rather than taken from the item
			// variable.
			btnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CallListAdapter.this.listener.onCallAction(R.id.btnCL_List_CallStatus, CallListAdapter.this.items.get(position));
				}
			});

			View vCancel = view.findViewById(R.id.vCL_List_CallCancel);
			AppCompatButton btnCancel = view.findViewById(R.id.btnCL_List_CallCancel);
			// There are three cases. A cancellable call shows the cancel area with 24dip text, and
			// a riding call (state "3") shows it with 16dip text holding getCancelMessage's
			// notice. Every other call hides the area.
			if (true == item.isCancellable())
			{
				vCancel.setVisibility(View.VISIBLE);
				btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			}
			else
			{
				// 승차중(3)이면 안내 문구를 작은 글씨로 표시, 그 외에는 취소 영역 숨김
				if (1 == (true == "3".equals(item.state) ? 1 : 0))
				{
					vCancel.setVisibility(View.VISIBLE);
					btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
				else
				{
					vCancel.setVisibility(View.GONE);
				}
			}
			btnCancel.setText(item.getCancelMessage());
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CallListAdapter.this.listener.onCallAction(R.id.btnCL_List_CallCancel, CallListAdapter.this.items.get(position));
				}
			});
		}

		return view;
	}

	public  CallListAdapter(ArrayList<CallInfo> items, CallActionListener listener) {
		this.items = items;
		this.listener = listener;
	}

	/**
	 * One callback serves both buttons; buttonId is R.id.btnCL_List_CallStatus or
	 * R.id.btnCL_List_CallCancel, so the receiver tells the action apart by the id.
	 */
	public interface CallActionListener {
		void onCallAction(int buttonId, CallInfo item);
	}

}
