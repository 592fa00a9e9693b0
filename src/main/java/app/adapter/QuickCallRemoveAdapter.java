/*
 * Lists QuickCallItem entries with the same four labels as QuickCallAdapter, plus a delete button
 * on each row. A click deletes the item through CallDao.deleteQuickCall. It then builds a new
 * QuickCallRemoveAdapter from CallDao.getQuickCalls and sets it on the activity's quickCallList,
 * so the whole list is replaced rather than the row being removed from this adapter's items.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.activity.QuickCallRemoveActivity;

import java.util.ArrayList;

import app.db.CallDao;
import app.common.util.CommonUtil;

public class QuickCallRemoveAdapter extends BaseAdapter {

    public ArrayList<QuickCallItem> items = null;
    /**
     * Has to be a QuickCallRemoveActivity, because the click handler casts it and uses its
     * quickCallList. Passing the activity on to the new adapter keeps that cast valid for the next
     * click.
     */
    public RemoveActionListener listener = null;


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
            // attachToRoot false lets the ListView attach the row itself.
            if(null != inf) convertView = inf.inflate(R.layout.list_quick_call_remove,parent,false);
        }
        if(null != convertView){
            AppCompatTextView tvStartName = convertView.findViewById(R.id.tvCQR_List_Remove_StartName);
            tvStartName.setText("출발지 : " + items.get(position).startName);

            AppCompatTextView tvArriveName = convertView.findViewById(R.id.tvCQR_List_Remove_ArriveName);
            tvArriveName.setText("도착지 : " + items.get(position).arriveName);

            AppCompatTextView tvCallType = convertView.findViewById(R.id.tvCQR_List_Remove_CallType);
            tvCallType.setText(CommonUtil.getCallTypeName(items.get(position).callType));

            AppCompatTextView tvAreaName = convertView.findViewById(R.id.tvCQR_List_Remove_AreaName);
            tvAreaName.setText("지역 : " + items.get(position).areaName);

            AppCompatButton btnDelete = convertView.findViewById(R.id.btnCQR_List_Remove_Delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up by the position captured when this row was bound. The click itself
                    // never changes this adapter's items, because each delete swaps in a new
                    // adapter.
                    QuickCallItem target = items.get(position);
                    // the listener is always the hosting activity
                    QuickCallRemoveActivity activity = (QuickCallRemoveActivity)listener;
                    CallDao.getInstance().deleteQuickCall(target);
                    // Reloads from storage instead of removing target from items, so what is shown
                    // is whatever CallDao returns after the delete.
                    activity.quickCallList.setAdapter(new QuickCallRemoveAdapter(CallDao.getInstance().getQuickCalls(), activity));
                }
            });

        }
        return convertView;
    }

    public QuickCallRemoveAdapter(ArrayList<QuickCallItem> aItems, RemoveActionListener aListener){
        items = aItems;
        listener = aListener;
    }

    public interface RemoveActionListener{
    }
}
