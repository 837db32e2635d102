/*
 * Fills each row of a chat-style list of counseling records. It reuses or inflates the row layout,
 * then shows the content, a formatted date and a duration, and places the bubble left or right by
 * the record type. Buttons on a row open AudioPlayerActivity with the call or memo recording path.
 * Tapping the bubble shows a toast that sums up the record with a formatted phone number. Which
 * rows are marked for deletion is kept in the owning ChatContentsActivity and read and written by
 * position, so checkboxes follow the record even when rows are recycled.
 */
package com.prilarex.customer.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.AudioPlayerActivity;
import com.prilarex.customer.ChatContentsActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter<CounselingData> {
	public static final String TAG = "[ChatListAdapter]";
	/**
	 * Screen size is read once from the system display metrics on the first getView and cached in
	 * the next two fields.
	 */
	private boolean mbDisplaySet= false;
	private int mnScreenWidth;
	private int mnScreenHeight;
	
	private boolean misDeleteMode = false;
	
	private Context mContext;
	private ChatContentsActivity mActivity;
	
	/**
	 * Backing list read by getCount and getView; setArrayData swaps it without replacing the list
	 * held by ArrayAdapter itself.
	 */
	private ArrayList<CounselingData> mFileDataList;
	private int mTextViewResourceId;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound in the current getView call; it is overwritten on every call,
	 * so the listeners use the captured data and position instead.
	 */
	private ChatViewHolder mChatViewHolder;
	private LinearLayout wrapper;
	private LinearLayout ll_comment;
	
	/**
	 * Counts getView calls and appears only in debug logging.
	 */
	private int mnCnt = 0;
	private PhoneNumberUtil mphoneUtil;
	public ChatListAdapter(Context context, int textViewResourceId,ArrayList<CounselingData> data, boolean isDeleteMode) {
		super(context, textViewResourceId,data);
		mphoneUtil = PhoneNumberUtil.getInstance();
		mContext = context;
		mFileDataList = data;
		mTextViewResourceId = textViewResourceId;
		// The constructor requires the context to be a ChatContentsActivity, since the delete
		// selection per position is read from and written to it.
		mActivity = (ChatContentsActivity)context;
		misDeleteMode = isDeleteMode;
	}
	/**
	 * Formats a number for display, using the network country as the default region. A number that
	 * libphonenumber parses and judges valid keeps its original formatting style. A parsed but
	 * invalid number goes through Android's PhoneNumberUtils.formatNumber. A number that fails to
	 * parse is returned as given.
	 */
	public String getFormattedPhoneNumber(String strNumber)
	{
		String phoneNumber = strNumber;
		String formattedNumber = "";
		TelephonyManager tpMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String strlocale = tpMgr.getNetworkCountryIso();
		tpMgr.getSimCountryIso();
		
		// libphonenumber region codes are uppercase two-letter codes such as "US", while the ISO
		// value may come back in lowercase.
		String defaultlocale = strlocale.toUpperCase();
		
		
		try
		{
			// Keeping the raw input is what lets formatInOriginalFormat reproduce the grouping the
			// number was written with.
			Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultlocale);	
			boolean isNumberValid = mphoneUtil.isValidNumber(number);

			// 올바른 번호면 formatInOriginalFormat로 포멧한다.
			if(isNumberValid)
				formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultlocale);	
			else
				formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);
				
		}
		catch(NumberParseException e)
		{
			formattedNumber = strNumber;
				
		}
		return formattedNumber;
	}
	public void setArrayData(ArrayList<CounselingData> data)
	{
		mFileDataList = data;	
	}
	
	/**
	 * Takes effect for rows bound after the call; rows already on screen keep their checkbox state
	 * until getView runs for them again.
	 */
	public void setDeleteMode(boolean isDeleteMode)
	{
		misDeleteMode = isDeleteMode;
	}
	@Override
	public int getCount() {
		return mFileDataList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if(CustomerApp.mbDebug)
			Logger.i(TAG, "[getView] start ======== : mnCnt=" + mnCnt);
		
		mnCnt++;
		
		final CounselingData data = mFileDataList.get(position);
		
		if(CustomerApp.mbDebug)
			Logger.e(TAG, "[getView] CounselingData.type is " + data.type);
		
		boolean bleft = false; 
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are cached in a holder stored as the view's tag; otherwise the tag gives
		// that holder back.
		if(convertView == null)
		{
			if(CustomerApp.mbDebug)
				Logger.e(TAG, "[getView] convertView is null ");
			
			mInflater = LayoutInflater.from(mContext);		
			convertView = mInflater.inflate(mTextViewResourceId,null);
			
			mChatViewHolder = new ChatViewHolder();			
    		
			mChatViewHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			mChatViewHolder.tvContent = (TextView) convertView.findViewById(R.id.comment);
			mChatViewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			
			mChatViewHolder.btRecPhone = (Button)convertView.findViewById(R.id.btRecPhone);
			mChatViewHolder.btRecMemo = (Button)convertView.findViewById(R.id.btRecMemo);
			mChatViewHolder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			mChatViewHolder.ll_wrapper = (LinearLayout) convertView.findViewById(R.id.ll_wrapper);
			mChatViewHolder.cbDelete = (CheckBox)convertView.findViewById(R.id.cb_counseling_delete);
			
			convertView.setTag(mChatViewHolder);
    		
		}
		else
			mChatViewHolder = (ChatViewHolder) convertView.getTag();
			
		if(!mbDisplaySet)	{		
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			mnScreenWidth = dm.widthPixels;
			mnScreenHeight = dm.heightPixels;
			mbDisplaySet = true;
		}
		
		final int nWidth = mnScreenWidth * 7 / 10; // 70프로 사용
		if(CustomerApp.mbDebug)
			Logger.i(TAG, "[getView] nWidth =" + nWidth);
		
		mChatViewHolder.tvContent.setText(data.content);
		// counseling_date is stored as yyyyMMddHHmmss and reformatted to the display pattern;
		// every branch sets the text, because a recycled row would otherwise show the previous
		// record's date.
		if(!StringUtil.isNull(data.counseling_date))
		{
			if(data.counseling_date != null)
			{
				mChatViewHolder.tvDate.setText(CommonUtil.formattedDate(data.counseling_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분")); // 2012년 6월 9일 + 오전,오후 + 시 + 분
				
			}
			else
			{
				mChatViewHolder.tvDate.setText("");
				if(CustomerApp.mbDebug)
					Logger.i(TAG, "[getView] data.counseling_date is null : 예외 경우.... ");
			}
		}
		else
		{
			mChatViewHolder.tvDate.setText("");
		}
		long nDuration=0;
		
		// duration holds whole seconds as a decimal string; null or empty means 0, and other
		// non-numeric text makes Long.parseLong throw. It is multiplied by 1000 because
		// milliSecondsToTimer takes milliseconds, e.g. "65" becomes 65000 and shows as 01:05.
		if(data.duration == null)
			nDuration = 0;
		else
		{
			if(CustomerApp.mbDebug)
				Logger.e(TAG, "[getview] data.duration = " + data.duration + "");
			if(!data.duration.isEmpty())
				nDuration = Long.parseLong(data.duration);
			else
				nDuration = 0;
		}
		
		mChatViewHolder.tvDuration.setText(milliSecondsToTimer(nDuration*1000));
		
		// Types "1" and "3" are drawn as left bubbles and every other type as a right bubble;
		// data.type must not be null here.
		if(data.type.equalsIgnoreCase("1"))
		{
			bleft = true;
		}
		else if(data.type.equalsIgnoreCase("3"))
		{
			bleft = true;
		}
		
		mChatViewHolder.ll_comment.setBackgroundResource(bleft ?  R.drawable.bubble_left : R.drawable.bubble_right );
		mChatViewHolder.ll_wrapper.setGravity(bleft ? Gravity.LEFT : Gravity.RIGHT);
		
		// Each recording button is shown only when its path is non-null, so an empty path string
		// still shows the button.
		if(data.call_record_path == null || data.call_record_path == null)
		{

			mChatViewHolder.btRecPhone.setVisibility(Button.GONE);
			
		}
		else
		{
			mChatViewHolder.btRecPhone.setVisibility(Button.VISIBLE);
		}
		
		if(data.memo_record_path == null)
		{
			mChatViewHolder.btRecMemo.setVisibility(Button.GONE);
		}
		else
		{
			mChatViewHolder.btRecMemo.setVisibility(Button.VISIBLE);
		}
		if(CustomerApp.mbDebug)
			Logger.i("devtag", "[DiscussArrayAdapter][getView] finish, h=" + mnScreenHeight + " w=" + mnScreenWidth);
		
		// play record
		mChatViewHolder.btRecPhone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				if(CustomerApp.mbDebug)
					Logger.i(TAG, "[btPlayCall.setOnClickListener] CALL_RECORD_PATH = " + data.call_record_path);
				
				Intent intent = new Intent(mContext, AudioPlayerActivity.class);		
				intent.putExtra("call_record_path", data.call_record_path);			
				mContext.startActivity(intent);
			}
		});
		
		mChatViewHolder.btRecMemo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				if(CustomerApp.mbDebug)
					Logger.i(TAG, "[btPlayCall.setOnClickListener] CALL_RECORD_PATH = " + data.memo_record_path);
				
				Intent intent = new Intent(mContext, AudioPlayerActivity.class);		
				// The memo path is sent under the same "call_record_path" extra key, so
				// AudioPlayerActivity reads both kinds of recording the same way.
				intent.putExtra("call_record_path", data.memo_record_path);			
				mContext.startActivity(intent);
			}
		});
		
		mChatViewHolder.ll_comment.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				String name = mContext.getString(R.string.chat_list_name);
				String phonenumber = mContext.getString(R.string.chat_list_number);
				String date = mContext.getString(R.string.chat_list_date);
				String duration = mContext.getString(R.string.chat_list_duration);
				String content = mContext.getString(R.string.chat_list_content);
				
				String strMsg = "";
				strMsg += name +" : " + data.customer_name + "\n";
				// A stored number of "0" is shown as an empty number field instead of being
				// formatted.
				if(data.call_number != null && data.call_number.equalsIgnoreCase("0"))
					strMsg += phonenumber + " : "+ "\n";
				else
					strMsg += phonenumber + " : " + getFormattedPhoneNumber(data.call_number)+ "\n";
				
				strMsg += date + " : " + CommonUtil.formattedDate(data.counseling_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분")+ "\n";
				// Same seconds-to-timer conversion as the row's duration text.
				long nDuration=0;
				if(data.duration == null)
					nDuration = 0;
				else if(!data.duration.isEmpty())
					nDuration = Long.parseLong(data.duration);
				else
					nDuration = 0;
				
				strMsg += duration + " : " + milliSecondsToTimer(nDuration*1000)+ "\n";
				strMsg += content + " :  \n" + data.content;
				
				Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();
			}
		});
		
		// The listener is attached before setChecked below, so the callback this may fire uses the
		// current position and writes back the value just read from the activity, not a position
		// left from the recycled row.
		mChatViewHolder.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mActivity.setDelete(position, true);
				else
					mActivity.setDelete(position, false);
			}
		});
		
		if(misDeleteMode)
		{
			mChatViewHolder.cbDelete.setVisibility(CheckBox.VISIBLE);
			
			if(mActivity.getIsDelete(position))
				mChatViewHolder.cbDelete.setChecked(true);
			else 
				mChatViewHolder.cbDelete.setChecked(false);
				
		}
		else {
			mChatViewHolder.cbDelete.setVisibility(CheckBox.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Splits milliseconds into hours, minutes within the hour and seconds within the minute,
	 * dropping leftover milliseconds. Minutes and seconds are padded to two digits, and the hour
	 * part appears only when it is nonzero. For example, 3725000 ms gives 1, 2 and 5 and returns
	 * "1:02:05", while 65000 gives "01:05".
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";
		String strHour = "";
		String strMin = "";
		// Convert total duration into time
		int hours = (int)(milliseconds / (1000*60*60));
		// The remainder is below 3600000, so the int cast loses nothing before the division.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			strHour = String.valueOf(hours) + ":";
		}
		
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}
		
		if(minutes < 10)	
			strMin = "0" + minutes;
		else
			strMin = String.valueOf(minutes);

		
		finalTimerString = strHour + strMin + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}
	
	/**
	 * Caches a row's child views in the view tag, so recycled rows skip findViewById.
	 */
	class ChatViewHolder {
		private TextView tvDate;
		private TextView tvContent;
		private TextView tvDuration;
		private Button btRecPhone;
		private Button btRecMemo;

		private LinearLayout ll_comment;
		private LinearLayout ll_wrapper;
		
		private CheckBox cbDelete;
	}
}
