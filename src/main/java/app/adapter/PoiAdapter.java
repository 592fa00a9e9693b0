/*
 * Shows CallRecord places in a ListView; each row has the record's name and an address built by
 * MapController.formatAddress. A single startMode flag, set at construction, decides for every row
 * whether the start label and icon or the arrive label and icon are visible.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.map.MapController;
import app.map.overlay.CallRecord;

import com.welrator.gnvoucher_customer.R;

import java.util.ArrayList;

public class PoiAdapter extends BaseAdapter {

    public ArrayList<CallRecord> items = null;
    /**
     * True shows the start marker on every row and false shows the arrive marker. It is read in
     * each getView, so a change only takes effect when rows are rebound.
     */
    public boolean startMode = false;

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
        // Returns the position, so ids are not stable if items changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){

            LayoutInflater inf = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, because the ListView adds the row to parent
            // itself.
            if(null != inf) convertView = inf.inflate(R.layout.list_poi,parent,false);
        }
        if(null != convertView){
            AppCompatTextView tvName = convertView.findViewById(R.id.tvSP_List_Name);
            tvName.setText(items.get(position).name);
            AppCompatTextView tvAddress = convertView.findViewById(R.id.tvSP_List_Address);
            tvAddress.setText(MapController.formatAddress(items.get(position)));
            AppCompatTextView tvStart = convertView.findViewById(R.id.tvSP_List_Start);
            AppCompatTextView tvArrive = convertView.findViewById(R.id.tvSP_List_Arrive);
            AppCompatImageView ivStart = convertView.findViewById(R.id.ivSP_List_Start);
            AppCompatImageView ivArrive = convertView.findViewById(R.id.ivSP_List_Arrive);
            // Both branches set all four views, because a recycled convertView keeps whatever
            // visibility the previous bind left on it.
            if(true == startMode){
                tvStart.setVisibility(View.VISIBLE);
                tvArrive.setVisibility(View.GONE);
                ivStart.setVisibility(View.VISIBLE);
                ivArrive.setVisibility(View.GONE);

            }else{
                tvStart.setVisibility(View.GONE);
                tvArrive.setVisibility(View.VISIBLE);
                ivStart.setVisibility(View.GONE);
                ivArrive.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public PoiAdapter(ArrayList<CallRecord> aItems, boolean aStartMode){
        items = aItems;
        startMode = aStartMode;
    }
}
