/*
 * Shows StipulationItem titles in a ListView, one title per row. Each item also holds detail text,
 * which is not displayed here.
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

public class StipulationAdapter extends BaseAdapter {

    /**
     * Set once by the constructor; getCount and getView read it directly, so it must not be null.
     */
    public ArrayList<StipulationItem> items = null;


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView){

            LayoutInflater inf = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled row is given, with attachToRoot false because the
            // ListView adds the row.
            if(null != inf) convertView = inf.inflate(R.layout.list_stipulation,parent,false);
        }

        if(null != convertView){
            AppCompatTextView tvTitle = convertView.findViewById(R.id.tvSV_List_Name);
            tvTitle.setText(items.get(position).title);
        }

        return convertView;
    }

    public StipulationAdapter(ArrayList<StipulationItem> aItems){
        items = aItems;
    }

}
