/*
 * Binds each counseling record to a list row that shows its type name, customer name, date and
 * content, reusing row views through a holder kept in the view tag. The type name comes from the
 * record's type code, looked up through the DbOpenHelper singleton. Taps on a row and changes to
 * its delete checkbox are forwarded by position to the owning CounselingListActivity. That
 * activity also holds the delete selection the checkbox shows in delete mode.
 */
package com.prilarex.customer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarex.customer.CounselingListActivity;
import com.prilarex.customer.R;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;

public class CounselingListAdapter extends ArrayAdapter<CounselingData>{

	private boolean isDeleteMode;
	private Context mContext;
	private ArrayList<CounselingData> mFileDataList;
	
	private int mTextViewResourceId;
	private LayoutInflater mInflater;	
	
	private CounselViewHolder mCounselViewHolder;
	private CounselingListActivity mActivity;
	
	private DbOpenHelper mDbOpenHelper;
	
	/**
	 * The context must be a CounselingListActivity, because row clicks and the delete selection
	 * are passed to it.
	 */
	public CounselingListAdapter(Context context, int textViewResourceId,ArrayList<CounselingData> data, boolean isDeleteMode) {
		super(context, textViewResourceId,data);
		mContext = context;
		mFileDataList = data;
		mTextViewResourceId = textViewResourceId;
		mDbOpenHelper = DbOpenHelper.getInstance(mContext);
		this.isDeleteMode = isDeleteMode;
		
		mActivity = (CounselingListActivity) context;
	}
		
	/**
	 * getCount and getView read this list, so the swap changes what later binds show; the list
	 * held by ArrayAdapter is not replaced.
	 */
	public void setArrayData(ArrayList<CounselingData> data)
	{
		mFileDataList = data;	
	}
	

	public void setDeleteMode(boolean isDeleteMode)
	{
		this.isDeleteMode = isDeleteMode;
	}
	@Override
	public int getCount() {
		return mFileDataList.size();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final CounselingData data = mFileDataList.get(position);
		// Inflates a row and caches its views only when there is no recycled view; otherwise the
		// holder comes back from the tag.
		if(convertView == null) {
			mInflater = LayoutInflater.from(mContext);		
			convertView = mInflater.inflate(mTextViewResourceId,null);
			
			mCounselViewHolder = new CounselViewHolder();
			
			mCounselViewHolder.tvType = (TextView)convertView.findViewById(R.id.tv_counsel_row_type);
    		mCounselViewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_counselnig_row_name);
			mCounselViewHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_counsel_row_date);
			mCounselViewHolder.tvCounseling = (TextView)convertView.findViewById(R.id.tv_counsel_row_content);
			mCounselViewHolder.llItem = (LinearLayout)convertView.findViewById(R.id.ll_counseling_item_container);
			mCounselViewHolder.cbDelete = (CheckBox)convertView.findViewById(R.id.cb_counseling_delete);
			
			convertView.setTag(mCounselViewHolder);
		}else {
			mCounselViewHolder = (CounselViewHolder) convertView.getTag();
		}
		
		mCounselViewHolder.tvName.setText(data.customer_name);
		
		// Dates stored as yyyyMMddHHmmss are shown as yyyy.MM.dd HH:mm in 24-hour time; otherwise
		// the text is cleared so a recycled row does not keep an old date.
		if(!StringUtil.isNull(data.counseling_date))
			mCounselViewHolder.tvDate.setText(CommonUtil.formattedDate(data.counseling_date, "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
		else
			mCounselViewHolder.tvDate.setText("");
		mCounselViewHolder.tvCounseling.setText(data.content);
		
		// Runs a database lookup of the type code on every bind.
		String typeName = mDbOpenHelper.getTypeName(data.type);
		mCounselViewHolder.tvType.setText(typeName);
		
		// Replaced on each bind so a recycled row reports its current position.
		mCounselViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mActivity.onItemClick(position);
			}
		});
		mCounselViewHolder.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mActivity.setDelete(position, true);
				else
					mActivity.setDelete(position, false);
			}
		});
		
		// The checkbox listener is set before setChecked, so any callback it fires writes back the
		// activity's own value for this position.
		if(isDeleteMode)
		{
			mCounselViewHolder.cbDelete.setVisibility(CheckBox.VISIBLE);
			
			if(mActivity.getIsDelete(position))
				mCounselViewHolder.cbDelete.setChecked(true);
			else 
				mCounselViewHolder.cbDelete.setChecked(false);
				
		}
		else {
			mCounselViewHolder.cbDelete.setVisibility(CheckBox.GONE);
		}
		
		return convertView;
	}

	
	class CounselViewHolder {
		private TextView tvDate;
		private TextView tvName;
		private TextView tvType;
		private TextView tvCounseling;
		
		private LinearLayout llItem;
		
		private CheckBox cbDelete;
	}
	
}
