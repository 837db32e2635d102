/*
 * Shows each entry of the spam or blocked list as a row, backed by a list of Customer2Data that
 * the owning TabSpamListFragment supplies. Each time a row is bound, the adapter looks up three
 * things in DbOpenHelper by the entry's pb_id: the latest call log, the latest counseling note and
 * any registered customer. It uses them to choose the row's name, date and note text. The phone
 * number is formatted with libphonenumber for the network's country. The row's menu button offers
 * edit or remove, and tapping the row opens the chat screen. Remove deletes the Customer2 row,
 * refreshes this tab and the full customer tab through HomeActivity, and then may insert a fresh
 * Customer2 row.
 */
package com.prilarex.customer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.BlockedDetailActivity;
import com.prilarex.customer.ChatContentsActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.HomeActivity;
import com.prilarex.customer.R;
import com.prilarex.customer.RegisterCustomerActivity;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;
import com.prilarex.customer.ui.TabSpamListFragment;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for the spam list; getCount and getView read mFileDataList rather than
 * ArrayAdapter's own copy of the data.
 */
public class SpamListAdapterF extends ArrayAdapter<Customer2Data> {
    public final static String TAG = "[SpamListAdapterF]";
    private static final String TAG_CLASS = "";

    /**
     * Application context, used for inflation, system services, strings and intents; the dialog
     * uses mActivity instead because an AlertDialog needs an activity window.
     */
    private Context mContext;
    /**
     * The list the rows come from; setArrayData swaps it without touching the list passed to
     * super, so getCount and getView always follow this field.
     */
    private ArrayList<Customer2Data> mFileDataList;

    private int mTextViewResourceId;
    private LayoutInflater mInflater;
    /**
     * Holder for the row being bound right now; it is reassigned on every getView call, so click
     * listeners capture final locals instead of reading it later.
     */
    private CustomerViewHolder mCustomerViewHolder;
    private DbOpenHelper mDbOpenHelper;
    private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance(); // phon util

    private Activity mActivity;
    private TabSpamListFragment mTSLF;
    private boolean isDeleteMode;
    /**
     * Set to 1 for the blocked list; the edit action then sends "yes" as the blocked extra, and
     * any other value sends "no".
     */
    private int mnIsBlocked;

    /**
     * The parent fragment is refreshed after a removal; activity must be a HomeActivity, because
     * RemoveUser casts it.
     */
    public SpamListAdapterF(TabSpamListFragment parent, Activity activity, int textViewResourceId, ArrayList<Customer2Data> data,
                            boolean isDeleteMode, int nIsBlockedList) {
        super(activity.getApplicationContext(), textViewResourceId, data);
        mTSLF = parent;
        mContext = activity.getApplicationContext();
        mFileDataList = data;
        mTextViewResourceId = textViewResourceId;
        mDbOpenHelper = DbOpenHelper.getInstance(mContext);
        mActivity = activity;
        this.isDeleteMode = isDeleteMode;
        this.mnIsBlocked = nIsBlockedList;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setArrayData(ArrayList<Customer2Data> data) {
        mFileDataList = data;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

    @Override
    public int getCount() {
        return mFileDataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[getView] start ! ======== position = " + position);
        }

        final Customer2Data data = mFileDataList.get(position);
        final CallLogData callLogData;
        final CounselingData counselingData;
        final CustomerData data_o;
        // A new view is inflated only when none is recycled; otherwise the holder saved as the
        // view tag is reused.
        if (convertView == null) {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] convertView is null ");
            }
            mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(mTextViewResourceId, null);

            mCustomerViewHolder = new CustomerViewHolder();
            mCustomerViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_list_name);
            mCustomerViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_list_date);
            mCustomerViewHolder.tvCounseling = (TextView) convertView.findViewById(R.id.tv_list_counseling);
            mCustomerViewHolder.btCall = (Button) convertView.findViewById(R.id.bt_list_call);
            mCustomerViewHolder.btAddConseling = (Button) convertView.findViewById(R.id.bt_list_add_counseling);
            mCustomerViewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_customer_list_container);
            // The call button is hidden in every row this adapter inflates.
            mCustomerViewHolder.btCall.setVisibility(View.GONE);

            convertView.setTag(mCustomerViewHolder);
        } else {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] convertView is not null ");
            }
            mCustomerViewHolder = (CustomerViewHolder) convertView.getTag();
        }
        mCustomerViewHolder.position = position;

        // Three database lookups run on every bind, all keyed by the entry's pb_id; data_o stays
        // null when no registered customer matches.
        callLogData = mDbOpenHelper.getCallLogFirstNew(data.pb_id);
        counselingData = mDbOpenHelper.getCounselByTelNew(data.pb_id);
        data_o = mDbOpenHelper.getCustomerByMobileNumberNewID(data.pb_id);

        // The list item is changed in place, so the customer's name also reaches the chat intent
        // and AddNew; it only happens when both names are non-null.
        if(data_o != null && data.name != null){
            if(!data_o.name.equalsIgnoreCase(data.name)){ // 이름이 다르면 data의 이름을 data_o의 이름으로 바꾸어 준다.
                data.name = data_o.name;
            }
        }


        //다국어로 전화번호 포멧 변경
        String phoneNumber = data.phone_number;
        String formattedNumber = null;
        String strlocale;

        // The network country ISO is uppercased to serve as the default region; for example "kr"
        // becomes "KR", so numbers in national form parse as that country.
        TelephonyManager tpMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        strlocale = tpMgr.getNetworkCountryIso();
        tpMgr.getSimCountryIso();
        String defaultCountry = strlocale.toUpperCase();

        // A valid number keeps its original grouping, an invalid one falls back to Android's
        // formatter, and a parse failure shows the raw string unchanged.
        try{
            Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountry);
            final boolean isNumberValid = mphoneUtil.isValidNumber(number);
            if(isNumberValid){
                formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultCountry);
            }else{
                formattedNumber = PhoneNumberUtils.formatNumber(data.phone_number);
            }

        }catch (NumberParseException e){
            formattedNumber = phoneNumber;
        }
        // A null or empty name shows the formatted number instead; a non-empty name requires pb_id
        // to be numeric, because Long.parseLong throws otherwise.
        if(data.name != null){
            if(data.name.isEmpty()){
                mCustomerViewHolder.tvName.setText(formattedNumber);
            }else{
                if(Long.parseLong(data.pb_id) > 0){
                    mCustomerViewHolder.tvName.setText(data.name);
                }else{
                    mCustomerViewHolder.tvName.setText(data.name);
                }
            }
        }else{
            mCustomerViewHolder.tvName.setText(formattedNumber);
        }

        // Marked selected so that a marquee ellipsize set in the layout can scroll long text.
        mCustomerViewHolder.tvName.setSelected(true);


        // 최근 통화일자
        if (callLogData != null && !StringUtil.isNull(callLogData.start_date)) {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] callLogData.start_date " + callLogData.start_date);
            }
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] mCustomerViewHolder.tvDate is not null");
            }
            mCustomerViewHolder.tvDate.setText(CommonUtil.formattedDate(callLogData.start_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분"));
            mCustomerViewHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] callLogData is null");
            }
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] mCustomerViewHolder.tvDate is null");
            }
            // Cleared because a recycled view may still hold the previous row's date.
            mCustomerViewHolder.tvDate.setText("");
        }


        // 마지막 상담내용
        if (counselingData != null && !StringUtil.isNull(counselingData.content)) {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] counselingData.content " + counselingData.content);
            }
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] mCustomerViewHolder.tvCounseling is not null");
            }
            mCustomerViewHolder.tvCounseling.setText(counselingData.content);
            mCustomerViewHolder.tvCounseling.setVisibility(View.VISIBLE);

        } else {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] counselingData is null");
            }
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] mCustomerViewHolder.tvCounseling is null");
            }
            // With no counseling note, the entry's own memo is shown, and it may be null.
            mCustomerViewHolder.tvCounseling.setText(data.memo);
            mCustomerViewHolder.tvCounseling.setVisibility(View.VISIBLE);
        }
        mCustomerViewHolder.tvCounseling.setSelected(true);

        // 상담기록 버튼
        mCustomerViewHolder.btAddConseling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add(mContext.getString(R.string.ctx_menu_edit));
                list.add(mContext.getString(R.string.ctx_menu_remove));

                // Item index 0 is edit and index 1 is remove, matching the order in which the
                // strings were added.
                CharSequence[] items = list.toArray(new CharSequence[list.size()]);

                // 대화상자 만들기
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // 제목 설정
                builder.setTitle(mActivity.getString(R.string.context_menu_title))
                        // 항목 설정
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                if (index == 0) { // edit subscriber
                                    // With no registered customer, the blocked-number detail
                                    // screen opens, given the raw number, the pb_id and the
                                    // blocked flag.
                                    if (data_o == null) {
                                        Intent intent = new Intent(mContext, BlockedDetailActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("incoming_call_number", data.phone_number);
                                        intent.putExtra("pb_id", data.pb_id);
                                        if (mnIsBlocked == 1) {
                                            intent.putExtra("blocked", "yes");
                                        } else {
                                            intent.putExtra("blocked", "no");
                                        }
                                        mActivity.startActivity(intent);
                                    } else {
                                        // For a registered customer, the registration screen opens
                                        // prefilled from data_o; request code 101 comes back to
                                        // the hosting activity's onActivityResult.
                                        Intent intent = new Intent(mContext, RegisterCustomerActivity.class);
                                        intent.putExtra("_id", data_o._id);
                                        intent.putExtra("pb_id", data_o.pb_id);
                                        intent.putExtra("temp_id", data_o.temp_id);
                                        intent.putExtra("customer_id", data_o.customer_id);
                                        intent.putExtra("customer_name", data_o.name);
                                        intent.putExtra("company_name", data_o.company_name);
                                        intent.putExtra("company_code", data_o.company_code);
                                        intent.putExtra("call_number", data_o.mobile_number);
                                        intent.putExtra("email", data_o.address);

                                        mActivity.startActivityForResult(intent, 101);
                                    }
                                } else { // remove
                                    // The order matters: RemoveUser deletes by row _id and
                                    // refreshes both lists first. AddNew then writes a new
                                    // Customer2 row from the same values, but only if no customer
                                    // has that pb_id.
                                    RemoveUser(data.phone_number, data._id);
                                    AddNew(data.phone_number, data.name, data.memo, data.pb_id);
                                }
                            }
                        });
                // 대화상자 생성
                AlertDialog dialog = builder.create();
                // 대화상자 표시
                if (mActivity != null && !mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        // 상담 채팅 화면으로 이동
        mCustomerViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatContentsActivity.class);
                intent.putExtra("customer_name", data.name);
                intent.putExtra("user_mibile_number", data.phone_number);
                if (data_o == null) {
                    intent.putExtra("dead_pb_id", Long.parseLong(data.pb_id));
                    intent.putExtra("pb_id", "0");
                } else {
                    intent.putExtra("pb_id", data_o.pb_id);
                }
                mActivity.startActivity(intent);
            }
        });

        // Delete mode hides the per-row menu button, so edit and remove cannot be reached then.
        if (isDeleteMode) {
            mCustomerViewHolder.btAddConseling.setVisibility(View.GONE);
        } else {
            mCustomerViewHolder.btAddConseling.setVisibility(View.VISIBLE);
        }
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[getView] finish ! ========");
        }
        return convertView;
    }

    /**
     * Inserts a Customer2 row only when getCustomerByMobileNumberNewID finds no customer for
     * pb_id; otherwise nothing is written.
     */
    private void AddNew(String strPhnoeNumber, String strName, String strMemo, String pb_id) {
        Customer2Data data = new Customer2Data();
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[AddHide] strPhnoeNumber = " + strPhnoeNumber);
        }

        CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(pb_id));

        if(cData == null){
            String numberStream = strPhnoeNumber;
			// The office number field stores the number wrapped in pipes, for example "0101234" is
			// stored as "|0101234|".
			String numberStream2 = '|' + strPhnoeNumber + '|';

            data.pb_id = pb_id;
            data.phone_number = numberStream;
			data.office_number = numberStream2;
			// New rows are written with user_type "n" and the current time, to the second, as
			// update_date.
			data.user_type = "n";
			data.update_date = CommonUtil.getCurrentDateWithSec();
            data.memo = strMemo;
            // A name equal to "unKnown", in any letter case, is stored as null, so the row later
            // shows its formatted number.
            data.name = strName != null && strName.equalsIgnoreCase("unKnown") ? null : strName;

            mDbOpenHelper.insertCustomer2(data);
        }else{
            String mobile_number = cData.mobile_number;
            String office_number = cData.office_number;
        }
    }
    /**
     * Deletes the row, then refreshes this fragment and the full customer tab. The casts require
     * mActivity to be a HomeActivity whose PageSlidingTabStripFragment is attached, with a
     * TabCustomerListFragment at page index 2.
     */
    private void RemoveUser(String strPhnoeNumber, int _id){
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[RemoveUser] strPhnoeNumber = " + strPhnoeNumber);
        }
        mDbOpenHelper.deleteCustomer2(_id);

        mTSLF.adapterDataChanged();
        HomeActivity homeActivity = (HomeActivity) mActivity;
        PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) homeActivity.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
        PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter(); // 뷰페이저의 어답터를 빼온다.
        final TabCustomerListFragment fragment = (TabCustomerListFragment) adapter.getFragment(2); //  전체 고객 리스트를 가져온다.
        if (fragment != null) {
            // The search keyword is cleared before the refresh, so the customer tab reloads its
            // whole list and not a filtered one.
            fragment.SetSearchKeyword(null);
            fragment.adapterDataChanged();
        }
    }

    /**
     * Holds one row's views; it is stored as the view tag so recycled rows skip findViewById.
     */
    class CustomerViewHolder {
        private int position;
        private TextView tvName;
        private TextView tvDate;
        private TextView tvCounseling;
        private Button btCall;
        private Button btAddConseling;
        private LinearLayout llItem;
    }
}
