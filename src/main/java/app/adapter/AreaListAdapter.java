/*
 * Feeds a list view with one row per AreaInfo, showing only the area name in the list_call_status
 * row layout. The adapter keeps the list passed to its constructor, so the rows follow later
 * changes to that list once the view refreshes.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.welrator.gnvoucher_customer.R;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {
	public ArrayList<AreaInfo>					areas						= null;

	@Override
	public int getCount() { return areas.size(); }
	@Override
	public Object getItem(int position) { return areas.get(position); }
	@Override
	public long getItemId(int position) { return position; }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		// A recycled row is reused as is and only a missing one is inflated; if the inflater
		// service is unavailable, a null view is returned.
		if (view == null)
		{
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (vi != null)
				view = vi.inflate(R.layout.list_call_status, parent, false);
		}

		if (view != null)
		{
			AppCompatTextView tvArea = view.findViewById(R.id.tv_List_AreaName);
			tvArea.setText(areas.get(position).areaName);
		}

		return view;
	}

	public  AreaListAdapter(ArrayList<AreaInfo> areas) {
		this.areas = areas;
	}
}
