package com.prilarex.customer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilarex.customer.R;

import java.util.List;

/**
 * The drawer's rows: one Item (title and icon) per row. The row at the active position is handed
 * to the listener whenever its view is bound, so the drawer can mark it.
 */
public class MenuAdapter extends BaseAdapter {

	public interface MenuListener {
		void onActiveViewChanged(View v);
	}

	private Context mContext;
	private List<Object> mItems;
	private MenuListener mListener;
	private int mActivePosition = -1;

	public MenuAdapter(Context context, List<Object> items) {
		mContext = context;
		mItems = items;
	}

	public void setListener(MenuListener listener) {
		mListener = listener;
	}

	public void setActivePosition(int activePosition) {
		mActivePosition = activePosition;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) convertView;
		if (v == null) {
			v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.menu_row_item, parent, false);
		}

		Item item = (Item) getItem(position);
		v.setText(item.mTitle);
		v.setCompoundDrawablesWithIntrinsicBounds(item.mIconRes, 0, 0, 0);

		v.setTag(R.id.mdActiveViewPosition, position);
		if (position == mActivePosition && mListener != null) {
			mListener.onActiveViewChanged(v);
		}
		return v;
	}
}
