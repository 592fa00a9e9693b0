/*
 * Displays saved QuickCallItem entries in a ListView, one row per item, showing origin name,
 * destination name, call type and area name. The rows have no actions; QuickCallRemoveAdapter
 * shows the same fields with a delete button.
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

import app.common.util.CommonUtil;

public class QuickCallAdapter extends BaseAdapter {

    /**
     * Backing list set by the constructor; getCount needs it to be non-null.
     */
    public ArrayList<QuickCallItem> items = null;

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
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){

            LayoutInflater inf = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView itself adds the returned row to parent.
            if(null != inf) convertView = inf.inflate(R.layout.list_quick_call,parent,false);
        }
        if(null != convertView){
            AppCompatTextView tvStartName = convertView.findViewById(R.id.tvCQR_List_StartName);
            // The Korean prefixes are fixed label text. With an empty startName the row still
            // shows the label, followed by nothing.
            tvStartName.setText("출발지 : " + items.get(position).startName);

            AppCompatTextView tvArriveName = convertView.findViewById(R.id.tvCQR_List_ArriveName);
            tvArriveName.setText("도착지 : " + items.get(position).arriveName);

            AppCompatTextView tvCallType = convertView.findViewById(R.id.tvCQR_List_CallType);
            // Unlike the other fields, callType is passed through CommonUtil.getCallTypeName before it is shown.
            tvCallType.setText(CommonUtil.getCallTypeName(items.get(position).callType));

            AppCompatTextView tvAreaName = convertView.findViewById(R.id.tvCQR_List_AreaName);
            // areaName is shown as is after its label; areaCode and sidoCode are not shown on the
            // row.
            tvAreaName.setText("지역 : " + items.get(position).areaName);

        }

        return convertView;
    }

    public QuickCallAdapter(ArrayList<QuickCallItem> aItems){
        items = aItems;
    }
}
