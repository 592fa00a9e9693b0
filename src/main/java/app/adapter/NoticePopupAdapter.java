/*
 * Lists notices in a popup as one button per NoticeItem, each labelled with the notice title. A
 * tap opens WebViewActivity with the notice's title and url as extras, then finishes the popup
 * activity. The adapter reaches that activity through its host field.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatButton;

import com.welrator.gnvoucher_customer.R;
import com.welrator.gnvoucher_customer.activity.NoticePopupActivity;
import com.welrator.gnvoucher_customer.activity.WebViewActivity;

import java.util.ArrayList;

public class NoticePopupAdapter extends BaseAdapter {
	public ArrayList<NoticeItem>								notices					= null;

	/**
	 * Typed as the empty NoticePopupHost interface but cast to NoticePopupActivity on tap, so the
	 * host passed in must be that activity.
	 */
	public NoticePopupHost host										= null;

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
				view = vi.inflate(R.layout.list_popup_notice, parent, false);
		}

		if (view != null)
		{
			AppCompatButton btnNotice = view.findViewById(R.id.btn_List_Notice);
			btnNotice.setText(notices.get(position).title);
			btnNotice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoticePopupHost popupHost = NoticePopupAdapter.this.host;
					// Looked up by position at tap time, since the same button is rebound to other
					// rows when views are recycled.
					NoticeItem notice = NoticePopupAdapter.this.notices.get(position);
					// 공지 웹뷰를 열고 팝업 화면을 닫음
					Activity activity = (NoticePopupActivity) popupHost;
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("title", notice.title);
					intent.putExtra("url", notice.url);
					activity.startActivity(intent);
					// Finishing after the launch leaves the web page in front and removes the
					// popup from the back stack.
					activity.finish();
				}
			});
		}

		return view;
	}

	public  NoticePopupAdapter(ArrayList<NoticeItem> notices, NoticePopupHost host) {
		this.notices = notices;
		this.host = host;
	}

	/**
	 * Marker with no methods; it only gives the host field its type.
	 */
	public interface NoticePopupHost {
	}
}
