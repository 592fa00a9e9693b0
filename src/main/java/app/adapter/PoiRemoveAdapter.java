/*
 * Lists CallRecord places like PoiAdapter, but with a delete button on each row. A click deletes
 * the record through CallDao, choosing deleteStart or deleteArrive by the hosting
 * RecentPoiRemoveActivity's startMode. It then calls the activity's refreshList. The click does
 * not change this adapter's own items; what is shown next comes from the activity's refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.db.CallDao;
import app.map.MapController;
import app.map.overlay.CallRecord;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.activity.RecentPoiRemoveActivity;

import java.util.ArrayList;

public class PoiRemoveAdapter extends BaseAdapter {

    public ArrayList<CallRecord> items = null;
    /**
     * Controls only which icon is shown; the delete branch reads the activity's startMode instead.
     */
    public boolean startMode = false;
    /**
     * The interface has no methods. The click handler casts this field to RecentPoiRemoveActivity,
     * so any other implementation throws ClassCastException on click.
     */
    public PoiRemoveListener listener = null;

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView){

            LayoutInflater inf = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(null != inf) convertView = inf.inflate(R.layout.list_poi_remove,parent,false);
        }
        if(null != convertView){
            AppCompatTextView tvName = convertView.findViewById(R.id.tvSP_List_Remove_Name);
            tvName.setText(items.get(position).name);
            AppCompatTextView tvAddress = convertView.findViewById(R.id.tvSP_List_Remove_Address);
            tvAddress.setText(MapController.formatAddress(items.get(position)));

            AppCompatImageView ivStart = convertView.findViewById(R.id.ivSP_List_Remove_Start);
            AppCompatImageView ivArrive = convertView.findViewById(R.id.ivSP_List_Remove_Arrive);
            // Both icons are set on every bind, because a recycled row keeps the previous bind's
            // visibility.
            if(true == startMode){
                ivStart.setVisibility(View.VISIBLE);
                ivArrive.setVisibility(View.GONE);

            }else{
                ivStart.setVisibility(View.GONE);
                ivArrive.setVisibility(View.VISIBLE);
            }

            AppCompatButton btnDelete = convertView.findViewById(R.id.btnSP_List_Remove_Delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looked up at click time by the position captured at bind time, so it relies
                    // on items not having shrunk since the row was bound.
                    CallRecord rec = items.get(position);
                    // the listener is always the hosting activity
                    RecentPoiRemoveActivity activity = (RecentPoiRemoveActivity)listener;
                    if(true == activity.startMode){
                        // The record is identified by passing its name, address parts and
                        // coordinates as separate values rather than passing the CallRecord
                        // itself.
                        CallDao.getInstance().deleteStart(rec.name, rec.upperAddrName, rec.middleAddrName, rec.roadName, rec.buildingNo1, rec.buildingNo2, rec.longitude, rec.latitude);
                    }else{
                        CallDao.getInstance().deleteArrive(rec.name, rec.upperAddrName, rec.middleAddrName, rec.roadName, rec.buildingNo1, rec.buildingNo2, rec.longitude, rec.latitude);
                    }
                    // The row is not removed from items here; updating the display is left
                    // entirely to the activity's refreshList.
                    activity.refreshList();
                }
            });
        }
        return convertView;
    }

    public PoiRemoveAdapter(ArrayList<CallRecord> aItems, boolean aStartMode, PoiRemoveListener aListener){
        items = aItems;
        startMode = aStartMode;
        listener = aListener;
    }

    public interface PoiRemoveListener{
    }
}
