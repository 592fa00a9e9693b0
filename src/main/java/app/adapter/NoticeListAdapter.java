/*
 * Shows one row per NoticeItem, with its title and formatted date, in the list_notice layout. Rows
 * are recycled, so only a missing view is inflated. The list given to the constructor is read on
 * every bind, so it must stay non-null while the adapter is attached.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {
	public ArrayList<NoticeItem> notices = null;

	/**
	 * Counts from the notices list directly, so changes to that list appear once the attached view
	 * refreshes.
	 */
	@Override
	public int getCount() { return notices.size(); }
	@Override
	public Object getItem(int position) { return notices.get(position); }
	@Override
	public long getItemId(int position) { return position; }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (vi != null)
				view = vi.inflate(R.layout.list_notice, parent, false);
		}

		if (view != null)
		{
			AppCompatTextView tvTitle = view.findViewById(R.id.tvN_List_Title);
			tvTitle.setText(notices.get(position).title);
			AppCompatTextView tvDatetime = view.findViewById(R.id.tvN_List_DateTime);
			// The date goes through CommonUtil.formatDateText before display, the same as the call time in
			// CallListAdapter.
			tvDatetime.setText(CommonUtil.formatDateText(notices.get(position).date));
		}

		return view;
	}

	public  NoticeListAdapter(ArrayList<NoticeItem> notice) {
		this.notices = notice;
	}
}
