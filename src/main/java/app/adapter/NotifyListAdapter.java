/*
 * Binds NotifyItem name and number pairs to ListView rows, each with a delete button. A click
 * casts the listener to NotifyListActivity and removes the clicked position from that activity's
 * contactAdapter list. It then refreshes that list and calls saveNotifySettings, so the shown list
 * and the saved settings change together.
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
import com.welrator.gnvoucher_customer.activity.NotifyListActivity;

import java.util.ArrayList;

public class NotifyListAdapter extends BaseAdapter {

    public ArrayList<NotifyItem> items = null;
    /**
     * In practice this must be a NotifyListActivity, because the delete handler casts it; any
     * other ActionListener throws ClassCastException on click.
     */
    public ActionListener listener = null;

    public NotifyListAdapter(ArrayList<NotifyItem> aItems, ActionListener aListener){
        items = aItems;
        listener = aListener;
    }


    public interface ActionListener{
        void saveNotifySettings();
    }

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
        // Ids are positions, so they shift after a deletion and are not stable.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; otherwise it inflates with attachToRoot false,
        // because the ListView attaches the row itself.
        if(null == convertView){

            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(null != inflater) convertView = inflater.inflate(R.layout.list_notify,parent,false);
        }
        if(null != convertView){
            AppCompatTextView tvName = convertView.findViewById(R.id.tvNL_List_Name);
            tvName.setText(items.get(position).name);

            AppCompatTextView tvNumber = convertView.findViewById(R.id.tvNL_List_Number);
            tvNumber.setText(items.get(position).number);

            AppCompatButton btnDelete = convertView.findViewById(R.id.btnNL_ListDelete);
            // Gives each row's button its own accessibility description, built from the item's
            // name plus a fixed label, so a screen reader can tell the buttons apart.
            btnDelete.setContentDescription(items.get(position).name +" 안심귀가 목록 삭제");
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // the listener is always the hosting activity
                    NotifyListActivity activity = (NotifyListActivity)listener;
                    // The position was captured when the row was bound, and the list may have
                    // shrunk since then. The size check makes a stale click do nothing: for
                    // example, a row bound at position 2 that is clicked once only 2 items remain.
                    if(activity.contactAdapter.getCount() > position){
                        activity.contactAdapter.items.remove(position);
                        activity.contactAdapter.notifyDataSetChanged();
                        activity.saveNotifySettings();
                    }
                }
            });
        }
        return convertView;

    }
}
