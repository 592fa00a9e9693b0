/*
 * Shows one row per MenuItem, with its name and image, in the list_menu layout. Recycled rows are
 * reused, and the list handed to the constructor is read on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.welrator.gnvoucher_customer.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	public ArrayList<MenuItem> menus = null;

	@Override
	public int getCount() { return menus.size(); }
	@Override
	public Object getItem(int position) { return menus.get(position); }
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
				view = vi.inflate(R.layout.list_menu, parent, false);
		}

		if (view != null)
		{
			AppCompatTextView tvMenuName = view.findViewById(R.id.tv_List_MenuName);
			tvMenuName.setText(menus.get(position).name);
			AppCompatImageView aImageView = view.findViewById(R.id.iv_List_MenuImage);
			// An id of 0 clears the image instead of loading a resource, so a recycled row never
			// keeps the icon of the item it showed before.
			if (0 != menus.get(position).imageResId) aImageView.setImageResource(menus.get(position).imageResId);
			else aImageView.setImageDrawable(null);
		}

		return view;
	}

	public  MenuListAdapter(ArrayList<MenuItem> menu) {
		this.menus = menu;
	}
}
