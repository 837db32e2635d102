/*
 * Binds counseling notes to list rows and turns each row into actions on the caller and on two
 * customer tables held by DbOpenHelper. getView reads the note and looks up its type record and
 * its registered customer by customer_id. It fills in the name, content, date and type icon, then
 * wires the call button, the menu button and the row itself. Menu choices go through AddBlock,
 * AddHide, AddNew, AddFavorite and RemoveUser, which write type records and then refresh tab
 * fragments found by index in the HomeActivity pager. Calls, messages and mail first offer a
 * picker built from the stored number or email stream.
 */
package com.prilarex.customer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.BlockedDetailActivity;
import com.prilarex.customer.ChatContentsActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.HomeActivity;
import com.prilarex.customer.R;
import com.prilarex.customer.RegisterCustomerActivity;
import com.prilarex.customer.ViewFacebookActivity;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.EmailInfo;
import com.prilarex.customer.data.PhoneNumberInfo;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;
import com.prilarex.customer.ui.TabFavoriteListFragment;
import com.prilarex.customer.ui.TabSpamListFragment;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CounselingListAdapterF extends ArrayAdapter<CounselingData> {
    /**
     * Prefix for every Logger call here; it is static, so the nested ThumbnailTask logs under the
     * same tag.
     */
    public static final String TAG = "[CounselingListAdapterF]";
    /**
     * getCount and getView read this field rather than ArrayAdapter's own storage, so the rows
     * shown follow whatever list setArrayData last stored.
     */
    private ArrayList<CounselingData> mFileDataList;
    /**
     * Holder of the row that getView bound most recently; it is reassigned on every bind, so it
     * refers to one row only until the next bind.
     */
    private CounselViewHolder mCounselViewHolder;
    private LayoutInflater mInflater;
    private Context mContext = null;
    private int mTextViewResourceId;
    private Activity mActivity = null;
    private DbOpenHelper mDbOpenHelper = null;
    /**
     * Counts getView calls since construction; it is only read in the debug log at the start of
     * getView.
     */
    private int mnCnt = 0;
    /**
     * When true, getView hides the call and menu buttons of every row it binds.
     */
    private boolean isDeleteMode;
    /**
     * Built over the same DbOpenHelper instance; DialogRemove uses it to delete the matching
     * contacts after the database rows are gone.
     */
    private PluginSupport mPluginSupport;
    /**
     * Owning list fragment; every write path here calls its adapterDataChanged so this list
     * reloads after a change.
     */
    private TabCounselingListFragment mTCLF;
    /**
     * One libphonenumber instance shared by getFormattedPhoneNumber and getView for parsing and
     * formatting.
     */
    private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Set when the menu button is pressed, from the first customer record found for the row; the
     * "view facebook" item at index 7 reads it, so it holds the value from the latest menu
     * opening.
     */
    private String mstrFacebookID = null;

    /**
     * Keeps two contexts: the application context for inflating, resources and system services,
     * and the Activity itself for dialogs and startActivity. Dialogs need an activity window, so
     * mActivity must stay the hosting activity.
     */
    public CounselingListAdapterF(TabCounselingListFragment parent, Activity a, int textViewResourceId,
                                  ArrayList<CounselingData> data, boolean isDeleteMode) {
        super(a.getApplicationContext(), textViewResourceId, data);
        this.isDeleteMode = isDeleteMode;
        mTCLF = parent;
        mContext = a.getApplicationContext();
        mFileDataList = data;
        mTextViewResourceId = textViewResourceId;
        mDbOpenHelper = DbOpenHelper.getInstance(mContext);
        mActivity = a;
        mPluginSupport = new PluginSupport(mContext, mDbOpenHelper);
    }

    /**
     * Only swaps the list reference. The caller still has to notify the ListView, for example with
     * notifyDataSetChanged, before rows are redrawn from the new data.
     */
    public void setArrayData(ArrayList<CounselingData> data) {
        mFileDataList = data;
    }

    /**
     * Read in getView, so the new mode shows on rows as they are bound again.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

    /**
     * The row count is the size of mFileDataList, so a list replaced by setArrayData changes the
     * count at once.
     */
    @Override
    public int getCount() {
        return mFileDataList.size();
    }

    /**
     * Formats a number for display in the pickers of sendCallNew and sendSmsNew. The network
     * country code, upper-cased, is the default region for numbers without a leading plus. A valid
     * number keeps the user's own formatting; a number that parses but is invalid goes to the
     * platform formatter. A parse failure returns the input unchanged, so the result is never
     * built from a failed parse.
     */
    public String getFormattedPhoneNumber(String strNumber) {
        String strlocale;
        String countryCode2;
        // get network country //
        String phoneNumber = strNumber;
        String mPhoneNumberE164 = null;
        TelephonyManager tpMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso gives a lower-case two-letter code such as "us", hence the
        // toUpperCase before it is used as a libphonenumber region.
        strlocale = tpMgr.getNetworkCountryIso();
        tpMgr.getSimCountryIso();
        countryCode2 = strlocale.toUpperCase();
        try {
            // parseAndKeepRawInput keeps the typed digits and punctuation inside the parsed
            // number; formatInOriginalFormat needs that raw input to rebuild the original layout.
            Phonenumber.PhoneNumber pn = mphoneUtil.parseAndKeepRawInput(phoneNumber, countryCode2);
            boolean isNumberValid = mphoneUtil.isValidNumber(pn);
            if (isNumberValid) {
                mPhoneNumberE164 = mphoneUtil.formatInOriginalFormat(pn, countryCode2);
            } else {
                // Reached when parsing succeeds but isValidNumber rejects the number for the
                // region, for example a short or partial number.
                mPhoneNumberE164 = PhoneNumberUtils.formatNumber(phoneNumber);
            }
        } catch (NumberParseException e) {
            // Parse errors, such as text with no digits or an empty region with no leading plus,
            // fall back to showing the string as it was given.
            mPhoneNumberE164 = strNumber;

        }
        return mPhoneNumberE164;
    }

    /**
     * Asks before deleting all notes of one customer. The dialog can't be dismissed by back or an
     * outside tap, so only the two buttons close it, and nothing is deleted unless the positive
     * button is chosen.
     */
    private void DialogDeleteAll(final long customer_id) {
        final long pb_id = customer_id;
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
        alt_bld.setMessage(mActivity.getString(R.string.chat_list_dlgdelmsgAll)).setCancelable(
                false).setPositiveButton(mActivity.getString(R.string.msg_restore_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteAllNote(pb_id);
                    }
                }).setNegativeButton(mActivity.getString(R.string.msg_restore_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle(mActivity.getString(R.string.chat_list_dlgdeltitleAll));
        alert.show();
    }

    /**
     * Deletes every counseling note for the customer id inside one DbOpenHelper transaction,
     * marked successful before it is ended. It then refreshes the other tabs through the home
     * activity held in CustomerApp, not through mActivity, and skips the refresh when none is
     * held.
     */
    private void deleteAllNote(long customer_id) {
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[deleteAllNote] delete all");
        }
        mDbOpenHelper.beginTransaction();
        mDbOpenHelper.deleteCounselingAll(customer_id);
        mDbOpenHelper.setTransactionSuccessful();
        mDbOpenHelper.endTransaction();
        final Activity act = CustomerApp.mHomeActivity;
        if (act != null) {
            HomeActivity a = (HomeActivity) act;
            // The pager adapter of the sliding tab fragment maps indices to tabs: 0 favorites, 1
            // counseling, 2 customers, and 3 and 4 are both cast to the spam list type.
            PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
            final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
            TabCounselingListFragment fragment2 = (TabCounselingListFragment) adapter.getFragment(1);
            if (fragment2 != null) {
                // Each tab refresh first clears the tab's search keyword and then reloads, so a
                // filtered tab shows its whole list again after the delete.
                fragment2.SetSearchKeyword(null);
                fragment2.adapterDataChanged();
            }
            TabCustomerListFragment fragment4 = (TabCustomerListFragment) adapter.getFragment(2);
            if (fragment4 != null) {
                fragment4.SetSearchKeyword(null);
                fragment4.adapterDataChanged();
            }
            TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(4);
            if (fragment != null) {
                fragment.SetSearchKeyword(null);
                fragment.adapterDataChanged();
            }
            TabSpamListFragment fragment3 = (TabSpamListFragment) adapter.getFragment(3);
            if (fragment3 != null) {
                fragment3.SetSearchKeyword(null);
                fragment3.adapterDataChanged();
            }
        }
    }

    /**
     * Binds one row. The view is inflated and its holder built only when no recycled view is
     * offered; otherwise the holder stored as the view's tag is reused. Because a recycled view
     * keeps whatever an earlier row set, every widget whose content depends on the note is set
     * again on each bind. Each bind also reads the database for the row's type record and
     * registered customer.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[getView] start ! ======== position = " + position + "  mnCnt=" + mnCnt);
        }

        // Incremented before the data lookup, so the logged value is the number of earlier getView
        // calls.
        mnCnt++;
        final CounselingData data = mFileDataList.get(position);

        if (convertView == null) {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] convertView is null ");
            }
            mInflater = LayoutInflater.from(mContext);
            // Row layout comes from the resource id passed to the constructor; the same id was
            // handed to ArrayAdapter.
            convertView = mInflater.inflate(mTextViewResourceId, null);
            mCounselViewHolder = new CounselViewHolder();
            mCounselViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_counselnig_row_name);
            mCounselViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_counsel_row_date);
            mCounselViewHolder.tvCounseling = (TextView) convertView.findViewById(R.id.tv_counsel_row_content);
            mCounselViewHolder.btCall = (Button) convertView.findViewById(R.id.bt_list_call);
            mCounselViewHolder.btAddConseling = (Button) convertView.findViewById(R.id.bt_list_add_counseling);
            mCounselViewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_counseling_item_container);
            mCounselViewHolder.ivBlock = (ImageView) convertView.findViewById(R.id.iv_block);
            mCounselViewHolder.ivHide = (ImageView) convertView.findViewById(R.id.iv_hide);
            mCounselViewHolder.ivFavorite = (ImageView) convertView.findViewById(R.id.iv_favorite);
            // Storing the holder as the tag lets later binds of this recycled view skip every
            // findViewById.
            convertView.setTag(mCounselViewHolder);
        } else {
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[getView] convertView is not null ");
            }
            mCounselViewHolder = (CounselViewHolder) convertView.getTag();
        }

        // The position is kept on the holder so a task holding it can compare it with the position
        // it was started for.
        mCounselViewHolder.position = position;
        // Looks up the row's type record in the second customer table by the note's customer_id
        // turned into a string.
        Customer2Data data2 = mDbOpenHelper.getCustomer2ByMobileNumberNew(String.valueOf(data.customer_id));
        String strUsserType = null;
        // Each branch sets all three icons because a recycled row may still show the icon of its
        // previous note. Type "b" shows the block icon, "u" the hide icon, "f" the favorite icon,
        // and any other value is recorded as "n" with no icon.
        if (data2 != null) {
            if (data2.user_type.equalsIgnoreCase("b")) {
                strUsserType = "b";
                mCounselViewHolder.ivBlock.setVisibility(View.VISIBLE);
                mCounselViewHolder.ivHide.setVisibility(View.GONE);
                mCounselViewHolder.ivFavorite.setVisibility(View.GONE);
            } else if (data2.user_type.equalsIgnoreCase("u")) {
                strUsserType = "u";
                mCounselViewHolder.ivBlock.setVisibility(View.GONE);
                mCounselViewHolder.ivHide.setVisibility(View.VISIBLE);
                mCounselViewHolder.ivFavorite.setVisibility(View.GONE);
            } else if (data2.user_type.equalsIgnoreCase("f")) {
                strUsserType = "f";
                mCounselViewHolder.ivHide.setVisibility(View.GONE);
                mCounselViewHolder.ivBlock.setVisibility(View.GONE);
                mCounselViewHolder.ivFavorite.setVisibility(View.VISIBLE);
            } else {
                strUsserType = "n";
                mCounselViewHolder.ivHide.setVisibility(View.GONE);
                mCounselViewHolder.ivBlock.setVisibility(View.GONE);
                mCounselViewHolder.ivFavorite.setVisibility(View.GONE);
            }
        } else {
            // With no type record the type stays null, which the menu logic treats apart from "n".
            mCounselViewHolder.ivHide.setVisibility(View.GONE);
            mCounselViewHolder.ivBlock.setVisibility(View.GONE);
            mCounselViewHolder.ivFavorite.setVisibility(View.GONE);
        }
        // A copy assigned once, so the anonymous menu listener can capture it; strUsserType itself
        // is assigned in several branches.
        String strUsserType2 = strUsserType;
        String phoneNumber = data.call_number;
        String strlocale, strlocale2, countryCode2;
        String mPhoneNumberE164 = null;

        // get network country //
        TelephonyManager tpMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code is the region used to format the row's number, as in
        // getFormattedPhoneNumber.
        strlocale = tpMgr.getNetworkCountryIso();
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[getView] locale= " + strlocale);
        }
        // The SIM country code is read only to be logged in debug builds.
        strlocale2 = tpMgr.getSimCountryIso();
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[getView] locale2= " + strlocale2);
        }
        countryCode2 = strlocale.toUpperCase();
        // Same parsing as getFormattedPhoneNumber, with the same fall back to the raw number.
        try {
            // A failed or invalid parse here only changes how the number looks; the raw
            // call_number is still what the call and message actions use.
            Phonenumber.PhoneNumber pn = mphoneUtil.parseAndKeepRawInput(phoneNumber, countryCode2);
            boolean isNumberValid = mphoneUtil.isValidNumber(pn);
            if (isNumberValid) {
                mPhoneNumberE164 = mphoneUtil.formatInOriginalFormat(pn, countryCode2);
            } else {
                mPhoneNumberE164 = PhoneNumberUtils.formatNumber(data.call_number);
            }
        } catch (NumberParseException e) {
            mPhoneNumberE164 = phoneNumber;
        }
        // Registered customer for this note, looked up by the same id; final so the call listener
        // can tell registered from unregistered numbers.
        final CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(data.customer_id));
        if (data_o != null) {
            // A note that already has a name takes the registered customer's current name when the
            // two differ, compared without case. This writes into the list item, so the listeners
            // and later binds see the updated name.
            if (data.customer_name != null) {
                if (!data_o.name.equalsIgnoreCase(data.customer_name)) {
                    data.customer_name = data_o.name;
                }
            }
        }
        // "unKnown", compared without case, marks a number with no name, so the formatted number
        // is shown instead.
        if (data.customer_name != null) {
            // Both named branches put the stored name on screen; only a null name or "unKnown"
            // falls back to the formatted number.
            if (data.customer_name.equalsIgnoreCase("unKnown")) {
                mCounselViewHolder.tvName.setText(mPhoneNumberE164);
            } else {
                if (data.customer_id > 0) {
                    mCounselViewHolder.tvName.setText(data.customer_name);
                } else {
                    mCounselViewHolder.tvName.setText(data.customer_name);
                }
            }
        } else {
            mCounselViewHolder.tvName.setText(mPhoneNumberE164);
        }
        mCounselViewHolder.tvCounseling.setText(data.content);
        mCounselViewHolder.tvCounseling.setVisibility(View.VISIBLE);
        mCounselViewHolder.tvName.setSelected(true);
        mCounselViewHolder.tvCounseling.setSelected(true);
        // The stored date is a compact yyyyMMddHHmmss string that CommonUtil.formattedDate
        // rewrites into the display pattern; an empty or null date only clears the text.
        if (!StringUtil.isNull(data.counseling_date)) {
            mCounselViewHolder.tvDate.setText(CommonUtil.formattedDate(
                    data.counseling_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분"
            ));
            mCounselViewHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            mCounselViewHolder.tvDate.setText("");
        }
        // An unregistered number gets a confirmation dialog that dials the note's raw call_number,
        // and only if it is not null or empty. A registered customer goes to sendCallNew with the
        // customer's stored number stream, so the user can pick one of several numbers.
        mCounselViewHolder.btCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (CustomerApp.mbDebug) {
                    Logger.i(TAG, "[mCounselViewHolder.btCall] send Call ==== ");
                }
                if (data_o == null) {
                    // This dialog can't be cancelled by back or outside touch; the caller must
                    // choose yes or no.
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
                    alt_bld.setMessage(mActivity.getString(R.string.calling_msg)).setCancelable(
                            false).setPositiveButton(mActivity.getString(R.string.calling_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!StringUtil.isNull(data.call_number)) {
                                        sendCall(data.call_number);
                                    }
                                }
                            }).setNegativeButton(mActivity.getString(R.string.calling_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alt_bld.create();
                    alert.setTitle(mActivity.getString(R.string.calling_title));
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                } else {
                    sendCallNew(data_o.mobile_number);
                }


            }
        });

        // Builds the row's context menu when the button is pressed, so the menu reflects the
        // database at that moment for the registered customer and the Facebook id. Seven item
        // lists share one index layout: 0 edit, 1 block or unblock, 2 hide or unhide, 3 SMS, 4
        // email, 5 favorite, unfavorite or register, 6 delete notes, and an optional 7 for the
        // profile view. The click handler dispatches on that index and on nFlag2, so a new item
        // must keep the positions aligned.
        mCounselViewHolder.btAddConseling.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // list is the normal menu, list2 the blocked one, list3 the hidden one and list4
                // the favorite one; list5, list22 and list32 are their unregistered forms, with
                // "register" at index 5.
                List<String> list = new ArrayList<String>(), list2 = new ArrayList<String>(),
                        list3 = new ArrayList<String>(), list4 = new ArrayList<String>();
                List<String> list5 = new ArrayList<String>();
                List<String> list22 = new ArrayList<String>();
                List<String> list32 = new ArrayList<String>();
                list.add(mContext.getString(R.string.ctx_menu_edit));
                list.add(mContext.getString(R.string.ctx_menu_block));
                list.add(mContext.getString(R.string.ctx_menu_hide));
                list.add(mContext.getString(R.string.ctx_menu_sendsms));
                list.add(mContext.getString(R.string.ctx_menu_sendemail));
                list.add(mContext.getString(R.string.ctx_menu_favarite));
                list.add(mContext.getString(R.string.ctx_menu_delete_notes));

                list2.add(mContext.getString(R.string.ctx_menu_edit));
                list2.add(mContext.getString(R.string.ctx_menu_remove_block));
                list2.add(mContext.getString(R.string.ctx_menu_hide));
                list2.add(mContext.getString(R.string.ctx_menu_sendsms));
                list2.add(mContext.getString(R.string.ctx_menu_sendemail));
                list2.add(mContext.getString(R.string.ctx_menu_favarite));
                list2.add(mContext.getString(R.string.ctx_menu_delete_notes));

                list3.add(mContext.getString(R.string.ctx_menu_edit));
                list3.add(mContext.getString(R.string.ctx_menu_block));
                list3.add(mContext.getString(R.string.ctx_menu_remove_hide));
                list3.add(mContext.getString(R.string.ctx_menu_sendsms));
                list3.add(mContext.getString(R.string.ctx_menu_sendemail));
                list3.add(mContext.getString(R.string.ctx_menu_favarite));
                list3.add(mContext.getString(R.string.ctx_menu_delete_notes));

                list4.add(mContext.getString(R.string.ctx_menu_edit));
                list4.add(mContext.getString(R.string.ctx_menu_block));
                list4.add(mContext.getString(R.string.ctx_menu_hide));
                list4.add(mContext.getString(R.string.ctx_menu_sendsms));
                list4.add(mContext.getString(R.string.ctx_menu_sendemail));
                list4.add(mContext.getString(R.string.ctx_menu_remove_favarite));
                list4.add(mContext.getString(R.string.ctx_menu_delete_notes));


                list5.add(mContext.getString(R.string.ctx_menu_edit));
                list5.add(mContext.getString(R.string.ctx_menu_block));
                list5.add(mContext.getString(R.string.ctx_menu_hide));
                list5.add(mContext.getString(R.string.ctx_menu_sendsms));
                list5.add(mContext.getString(R.string.ctx_menu_sendemail));
                list5.add(mContext.getString(R.string.ctx_menu_register));
                list5.add(mContext.getString(R.string.ctx_menu_delete_notes));


                list22.add(mContext.getString(R.string.ctx_menu_edit));
                list22.add(mContext.getString(R.string.ctx_menu_remove_block));
                list22.add(mContext.getString(R.string.ctx_menu_hide));
                list22.add(mContext.getString(R.string.ctx_menu_sendsms));
                list22.add(mContext.getString(R.string.ctx_menu_sendemail));
                list22.add(mContext.getString(R.string.ctx_menu_register));
                list22.add(mContext.getString(R.string.ctx_menu_delete_notes));


                list32.add(mContext.getString(R.string.ctx_menu_edit));
                list32.add(mContext.getString(R.string.ctx_menu_block));
                list32.add(mContext.getString(R.string.ctx_menu_remove_hide));
                list32.add(mContext.getString(R.string.ctx_menu_sendsms));
                list32.add(mContext.getString(R.string.ctx_menu_sendemail));
                list32.add(mContext.getString(R.string.ctx_menu_register));
                list32.add(mContext.getString(R.string.ctx_menu_delete_notes));

                // Takes the Facebook id of the first customer record found for this id. When it is
                // not empty, the view item is appended to all seven lists, so index 7 exists in
                // whichever list is shown.
                ArrayList<CustomerData> csData = mDbOpenHelper.getCustomerListByMobileNumberNewID(String.valueOf(data.customer_id));
                if (csData != null) {
                    mstrFacebookID = csData.get(0).strFaceBookID;
                    if (mstrFacebookID != null && !mstrFacebookID.isEmpty()) {
                        if (CustomerApp.mbDebug) {
                            Logger.i(TAG, "[mCustomerViewHolder.btAddConseling]mstrFacebookID=" + mstrFacebookID);
                        }
                        list.add(mContext.getString(R.string.ctx_menu_view_facebook));
                        list2.add(mContext.getString(R.string.ctx_menu_view_facebook));
                        list3.add(mContext.getString(R.string.ctx_menu_view_facebook));
                        list4.add(mContext.getString(R.string.ctx_menu_view_facebook));
                        list5.add(mContext.getString(R.string.ctx_menu_view_facebook));
                        list22.add(mContext.getString(R.string.ctx_menu_view_facebook));
                        list32.add(mContext.getString(R.string.ctx_menu_view_facebook));
                    }
                }

                // AlertDialog.Builder.setItems takes a CharSequence array, so each list is
                // converted in its existing order.
                CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);
                CharSequence[] cItems2 = list2.toArray(new CharSequence[list2.size()]);

                CharSequence[] cItems3 = list3.toArray(new CharSequence[list3.size()]);
                CharSequence[] cItems4 = list4.toArray(new CharSequence[list4.size()]);
                CharSequence[] cItems5 = list5.toArray(new CharSequence[list5.size()]);
                CharSequence[] cItems22 = list22.toArray(new CharSequence[list22.size()]);
                CharSequence[] cItems32 = list32.toArray(new CharSequence[list32.size()]);

                // Maps the captured type and current registration to a flag and an item list: null
                // type gives 0 with list if registered, else 5 with list5. "b" gives 1, "u" gives
                // 2 and "f" gives 4, "n" gives 6 with list5, and any other type gives 3 with list.
                // Flags 1 and 2 choose the registered or unregistered list by cdata.
                final int nFlag;
                final CharSequence[] pcItems;

                // Fetched at click time, while data2 and the type were captured when the row was
                // bound, so the two can reflect different moments.
                CustomerData cdata = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(data.customer_id));
                if (strUsserType2 == null) {
                    if (cdata != null) {
                        nFlag = 0;
                        pcItems = cItems;
                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[getView][btAddConseling] menu = normal");
                        }

                    } else {
                        nFlag = 5;
                        pcItems = cItems5;
                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[getView][btAddConseling] menu = register");
                        }
                    }
                } else if (strUsserType2.equalsIgnoreCase("b")) {
                    if (cdata != null) {
                        nFlag = 1;
                        pcItems = cItems2;
                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[getView][btAddConseling] menu = Remove block cdata.mobile_number= " + cdata.mobile_number);
                        }

                    } else {
                        nFlag = 1;
                        pcItems = cItems22;
                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[getView][btAddConseling] menu = Register(Remove block)");
                        }
                    }
                } else if (strUsserType2.equalsIgnoreCase("u")) {
                    if (cdata != null) {
                        nFlag = 2;
                        pcItems = cItems3;
                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[getView][btAddConseling] menu = Remove Hide cdata.mobile_number= " + cdata.mobile_number);
                        }
                    } else {
                        nFlag = 2;
                        pcItems = cItems32;
                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[getView][btAddConseling] menu = Register(Remove Hide)");
                        }
                    }
                } else if (strUsserType2.equalsIgnoreCase("f")) {
                    nFlag = 4;
                    pcItems = cItems4;

                } else if (strUsserType2.equalsIgnoreCase("n")) {
                    nFlag = 6;
                    pcItems = cItems5;
                    if (CustomerApp.mbDebug) {
                        Logger.e(TAG, "[getView][btAddConseling] menu = favariate ");
                    }
                } else {
                    nFlag = 3;
                    pcItems = cItems;
                }


                final int nFlag2 = nFlag;
                // The title comes from the activity's resources because the dialog is built on the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getString(R.string.context_menu_title));
                // The index passed to onClick is the position in pcItems, which matches the shared
                // layout of all seven lists.
                builder.setItems(pcItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {

                                // Edit re-reads the registered customer. Without one it opens the
                                // detail screen with the raw number, the id as pb_id and "no" for
                                // blocked, with the new-task and clear-top flags. With one it
                                // opens the registration screen for request code 101 with the
                                // stored fields. The extra keys, spelling included, must match
                                // what those activities read.
                                if (index == 0) {
                                    CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(data.customer_id));
                                    if (data_o == null) {
                                        Intent intent = new Intent(mContext, BlockedDetailActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("incoming_call_number", data.call_number);
                                        intent.putExtra("pb_id", String.valueOf(data.customer_id));
                                        intent.putExtra("blocked", "no");
                                        mActivity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, RegisterCustomerActivity.class);
                                        intent.putExtra("_id", data_o._id);
                                        intent.putExtra("pb_id", data_o.pb_id);
                                        intent.putExtra("temp_id", data_o.temp_id);
                                        intent.putExtra("customer_id", data_o.customer_id);
                                        intent.putExtra("customer_name", data_o.name);
                                        intent.putExtra("company_name", data_o.company_name);
                                        intent.putExtra("company_code", data_o.company_code);
                                        intent.putExtra("user_mibile_number", data.user_mobile_number);
                                        intent.putExtra("call_number", data_o.mobile_number);
                                        intent.putExtra("email", data_o.address);
                                        mActivity.startActivityForResult(intent, 101);
                                    }
                                } else if (index == 1) {
                                    // Block toggles: flag 1, already blocked, deletes the type
                                    // record without refreshing and re-adds it as type "n". Flags
                                    // 2, 3, 4 and 6 delete the existing record and add a block
                                    // record from its fields. Flags 0 and 5, which have no type
                                    // record, add a block from the note's number and name with an
                                    // empty memo. The delete passes 0, so the Add call's refresh
                                    // is the one that updates the tabs.
                                    if (CustomerApp.mbDebug) {
                                        Logger.e(TAG, "[getView] click block : nFlag2=" + nFlag2);
                                    }
                                    if (nFlag2 == 1) {
                                        RemoveUser(data2.phone_number, data2._id, 1);
                                        AddNew(data2.phone_number, data2.name, data2.memo, data2.pb_id);
                                    } else if (nFlag2 == 2 || nFlag2 == 4 || nFlag2 == 3 || nFlag2 == 6) {
                                        RemoveUser(data2.phone_number, data2._id, 0);
                                        AddBlock(data2.phone_number, data2.name, data2.memo, data2.pb_id);
                                    } else
                                        AddBlock(data.call_number, data.customer_name, "", String.valueOf(data.customer_id));
                                } else if (index == 2) {
                                    // Same shape as the block case: flag 2, already hidden, goes
                                    // back to type "n", and flags 1, 3, 4 and 6 swap their record
                                    // for a hide record. Flags 0 and 5 hide using the note's own
                                    // number and name.
                                    if (nFlag2 == 2) {
                                        RemoveUser(data2.phone_number, data2._id, 1);
                                        AddNew(data2.phone_number, data2.name, data2.memo, data2.pb_id);
                                    } else if (nFlag2 == 1 || nFlag2 == 4 || nFlag2 == 3 || nFlag2 == 6) {
                                        RemoveUser(data2.phone_number, data2._id, 0);
                                        AddHide(data2.phone_number, data2.name, data2.memo, data2.pb_id);
                                    } else
                                        AddHide(data.call_number, data.customer_name, "", String.valueOf(data.customer_id));
                                } else if (index == 3) {
                                    // The note's customer_id is passed as pb_id so sendSmsNew can
                                    // choose between the registered number stream and the single
                                    // raw number.
                                    sendSmsNew(data.call_number, data.customer_id);
                                } else if (index == 4) {
                                    // Only a registered customer has a stored email stream; a null
                                    // stream makes sendEmailNew show the not-found message.
                                    if (cdata != null)
                                        sendEmailNew(cdata.address);
                                    else
                                        sendEmailNew(null);
                                } else if (index == 5) {
                                    // Flag 4 drops the favourite row outright. Flag 3, and flags
                                    // 1 and 2 of a registered number, swap their type row for a
                                    // favourite. Flags 5 and 6, and flags 1 and 2 of an
                                    // unregistered number, show "register" at this position, so
                                    // they open registration with pb_id "0" and carry the row's id
                                    // as dead_pb_id. Only flag 0 is left for the final branch,
                                    // which uses the registered customer's name and pb_id.
                                    if (nFlag2 == 4)
                                        RemoveUser(data2.phone_number, data2._id, 1);
                                    else if (nFlag2 == 3 || ((nFlag2 == 1 || nFlag2 == 2) && cdata != null)) {
                                        // The delete passes flag 0, so no tabs refresh until
                                        // AddFavorite writes the new record and refreshes the
                                        // favorites tab.
                                        RemoveUser(data2.phone_number, data2._id, 0);
                                        AddFavorite(data2.phone_number, data2.name, data2.pb_id);
                                    } else {
                                        if (nFlag2 != 0) {
                                            Intent intent = new Intent(mContext, RegisterCustomerActivity.class);
                                            intent.putExtra("incoming_call_number", data.call_number);
                                            intent.putExtra("pb_id", "0");
                                            intent.putExtra("dead_pb_id", data.customer_id);
                                            mActivity.startActivityForResult(intent, 101);
                                        } else
                                            AddFavorite(data.call_number, cdata.name, cdata.pb_id);

                                    }
                                } else if (index == 6) {
                                    // Deletion is confirmed in a dialog before anything is
                                    // removed.
                                    DialogDeleteAll(data.customer_id);
                                } else if (index == 7) {
                                    // Uses the id stored when this menu was opened; the name is
                                    // the note's possibly updated customer name.
                                    viewFacebook(mstrFacebookID, data.customer_name);
                                }
                            }
                        }

                );
                AlertDialog dialog = builder.create();
                // Showing a dialog on an activity that is finishing can fail with a window token
                // error, so the menu is only shown while the activity is alive.
                if (mActivity != null && !mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        // Opens the chat contents for the row. A registered customer passes its mobile number
        // stream and the id as a string pb_id. An unregistered number passes the raw number, "0"
        // as pb_id and the id as a long dead_pb_id, so the receiver must read each key with the
        // type used here.
        mCounselViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(data.customer_id));
                Intent intent = new Intent(mContext, ChatContentsActivity.class);
                intent.putExtra("customer_name", data.customer_name);
                if (data_o != null) {
                    intent.putExtra("user_mibile_number", data_o.mobile_number);
                    intent.putExtra("pb_id", String.valueOf(data.customer_id));
                } else {
                    intent.putExtra("user_mibile_number", data.call_number);
                    intent.putExtra("dead_pb_id", data.customer_id);
                    intent.putExtra("pb_id", "0");
                    if (CustomerApp.mbDebug) {
                        Logger.i(TAG, "[mCounselViewHolder.llItem] call_number =" + data.call_number + " pb_id=0  dead_pbid=" + data.customer_id);
                    }
                }
                mActivity.startActivity(intent);
            }
        });

        // In delete mode both buttons are gone from the layout. Otherwise a call_number of "0"
        // makes them invisible, keeping their space so that row lines up with the others.
        if (isDeleteMode) {
            mCounselViewHolder.btCall.setVisibility(View.GONE);
            mCounselViewHolder.btAddConseling.setVisibility(View.GONE);
        } else {
            mCounselViewHolder.btCall.setVisibility(View.VISIBLE);
            mCounselViewHolder.btAddConseling.setVisibility(View.VISIBLE);
            if (data.call_number.equalsIgnoreCase("0")) {
                mCounselViewHolder.btCall.setVisibility(View.INVISIBLE);
                mCounselViewHolder.btAddConseling.setVisibility(View.INVISIBLE);
            }
        }

        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[getView] finish ! ========");
        }

        return convertView;
    }

    /**
     * Caches one row's views so recycled rows skip lookups; position is the last position bound
     * into them.
     */
    class CounselViewHolder {
        private TextView tvName;
        private TextView tvDate;
        private TextView tvCounseling;
        private Button btCall;
        private Button btAddConseling;
        private LinearLayout llItem;
        private ImageView ivBlock;
        private ImageView ivHide;
        private ImageView ivFavorite;
        private int position;
    }

    /**
     * Static, so it holds no reference to the adapter; it gets the note, the position and the
     * holder through its constructor.
     */
    private static class ThumbnailTask extends AsyncTask<String, Void, Void> {

        private CounselingData mdata;
        private CounselViewHolder mHolder;
        private int mPosition;
        private String mPhoneNumber;

        DbOpenHelper mDbOpenHelper;

        /**
         * Takes its own DbOpenHelper instance from the context given, since a static class can't
         * reach the adapter's field.
         */
        public ThumbnailTask(Context ctx, CounselingData data, int nPosition, CounselViewHolder holder) {
            if (CustomerApp.mbDebug) {
                Logger.d(TAG, "[ThumbnailTask] ThumbnailTask() called  ");
            }

            mDbOpenHelper = DbOpenHelper.getInstance(ctx);
            mdata = data;
            mHolder = holder;
            mPosition = nPosition;
        }

        /**
         * Runs the type-record lookup by the note's call_number off the main thread and returns
         * nothing.
         */
        @Override
        protected Void doInBackground(String... params) {
            if (CustomerApp.mbDebug) {
                Logger.d(TAG, "[ThumbnailTask] doInBackground() start ========  ");
            }

            mDbOpenHelper.getCustomer2ByMobileNumber(mdata.call_number);
            if (CustomerApp.mbDebug) {
                Logger.d(TAG, "[ThumbnailTask] doInBackground() finish ========  ");
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground; in debug builds it logs the holder's
         * current position next to the one the task was started for, which differ if the view was
         * recycled meanwhile.
         */
        @Override
        protected void onPostExecute(Void unused) {
            if (CustomerApp.mbDebug) {
                Logger.d(TAG, "[ThumbnailTask] onPostExecute() start ========  : mHolder.position = " + mHolder.position + " mPosition=" + mPosition);
            }

            if (CustomerApp.mbDebug) {
                Logger.d(TAG, "[ThumbnailTask] onPostExecute() finish ========  ");
            }
        }
    }


    /**
     * Hands the task the holder bound most recently, so it gets whichever row getView touched
     * last.
     */
    private void backgroudProcess(CounselingData data, int nPosition) {
        ThumbnailTask async = new ThumbnailTask(mContext, data, nPosition, mCounselViewHolder);
        async.execute();

    }

    /**
     * On yes, the order is: type records for the parsed pb id, then the customer row by data_id,
     * then the contacts through the plugin, then a refresh of this list. The pb id must be a
     * decimal string, because Long.parseLong throws otherwise.
     */
    private void DialogRemove(final int data_id, final String data_pb_id) {
        final int nid = data_id;
        final String strpbid = data_pb_id;
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
        alt_bld.setTitle("aPhone").setMessage("Do you want to remove this number ?").setCancelable(
                false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RemoveUserNew(Long.parseLong(strpbid));
                        mDbOpenHelper.deleteCustomer(nid);
                        mPluginSupport.deleteContacts(strpbid);
                        mTCLF.adapterDataChanged();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alt_bld.create();
        // This later setTitle replaces the title that was set on the builder.
        alert.setTitle("Title");
        alert.setIcon(R.drawable.icon);
        alert.show();
    }

    /**
     * Writes a type "b" record for pb_id. For an unregistered id, phone_number is the plain number
     * and office_number wraps it in bars, for example "12345" gives "|12345|". A registered
     * customer's stored mobile and office streams are copied as they are. A name of "unKnown" in
     * any case is stored as null. It then refreshes this list and tabs 2 and 4, which needs
     * mActivity to be a HomeActivity holding the tab fragment.
     */
    private void AddBlock(String strPhnoeNumber, String strName, String strMemo, String pb_id) {
        Customer2Data data = new Customer2Data();
        String numberStream = null, numberStream2 = null;
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[AddBlock] strPhnoeNumber = " + strPhnoeNumber);
        }
        CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(pb_id));
        if (cData == null) {
            numberStream = strPhnoeNumber;
            numberStream2 = "|" + strPhnoeNumber + "|";
        } else {
            numberStream = cData.mobile_number;
            numberStream2 = cData.office_number;
        }
        data.pb_id = pb_id;
        data.phone_number = numberStream;
        data.office_number = numberStream2;
        data.user_type = "b";
        data.update_date = CommonUtil.getCurrentDateWithSec();
        data.memo = strMemo;
        if (strName != null) {
            if (strName.equalsIgnoreCase("unKnown"))
                strName = null;
        }
        data.name = strName;
        // Whether an earlier record for the same pb_id is replaced depends on insertCustomer2; the
        // menu deletes the old record through RemoveUser before calling this.
        mDbOpenHelper.insertCustomer2(data);
        mTCLF.adapterDataChanged();

        HomeActivity a = (HomeActivity) mActivity;
        PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
        final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
        TabCustomerListFragment fragment = (TabCustomerListFragment) adapter.getFragment(2);
        if (fragment != null) {
            fragment.SetSearchKeyword(null);
            fragment.adapterDataChanged();
        }
        TabSpamListFragment fragment2 = (TabSpamListFragment) adapter.getFragment(4);
        if (fragment2 != null) {
            fragment2.SetSearchKeyword(null);
            fragment2.adapterDataChanged();
        }
    }

    /**
     * Same as AddBlock but writes type "u" and refreshes tabs 2 and 3 instead of 2 and 4.
     */
    private void AddHide(String strPhnoeNumber, String strName, String strMemo, String pb_id) {
        Customer2Data data = new Customer2Data();
        String numberStream = null, numberStream2 = null;
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[AddHide] strPhnoeNumber = " + strPhnoeNumber);
        }
        CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(pb_id));
        if (cData == null) {
            numberStream = strPhnoeNumber;
            numberStream2 = "|" + strPhnoeNumber + "|";
        } else {
            numberStream = cData.mobile_number;
            numberStream2 = cData.office_number;
        }
        data.pb_id = pb_id;
        data.phone_number = numberStream;
        data.office_number = numberStream2;
        data.user_type = "u";
        data.update_date = CommonUtil.getCurrentDateWithSec();
        data.memo = strMemo;
        if (strName != null) {
            if (strName.equalsIgnoreCase("unKnown"))
                strName = null;
        }
        data.name = strName;
        mDbOpenHelper.insertCustomer2(data);

        mTCLF.adapterDataChanged();
        HomeActivity a = (HomeActivity) mActivity;
        PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
        final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
        TabCustomerListFragment fragment = (TabCustomerListFragment) adapter.getFragment(2);
        if (fragment != null) {
            fragment.SetSearchKeyword(null);
            fragment.adapterDataChanged();
        }
        TabSpamListFragment fragment2 = (TabSpamListFragment) adapter.getFragment(3);
        if (fragment2 != null) {
            fragment2.SetSearchKeyword(null);
            fragment2.adapterDataChanged();
        }
    }

    /**
     * Writes a type "n" record only when pb_id has no registered customer, using the plain number
     * and the bar-wrapped number as in AddBlock. For a registered customer nothing is written and
     * no tab is refreshed, so unblocking or unhiding such a customer leaves only the earlier
     * delete.
     */
    private void AddNew(String strPhnoeNumber, String strName, String strMemo, String pb_id) {
        Customer2Data data = new Customer2Data();
        String numberStream = null, numberStream2 = null;
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[AddHide] strPhnoeNumber = " + strPhnoeNumber);
        }
        CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(pb_id));
        if (cData == null) {
            numberStream = strPhnoeNumber;
            numberStream2 = "|" + strPhnoeNumber + "|";
        } else {
            numberStream = cData.mobile_number;
            numberStream2 = cData.office_number;
        }
        if (cData == null) {
            data.pb_id = pb_id;
            data.phone_number = numberStream;
            data.office_number = numberStream2;
            data.user_type = "n";
            data.update_date = CommonUtil.getCurrentDateWithSec();
            data.memo = strMemo;
            if (strName != null) {
                if (strName.equalsIgnoreCase("unKnown"))
                    strName = null;
            }
            data.name = strName;
            mDbOpenHelper.insertCustomer2(data);
            mTCLF.adapterDataChanged();
            HomeActivity a = (HomeActivity) mActivity;
            PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
            final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
            TabCustomerListFragment fragment = (TabCustomerListFragment) adapter.getFragment(2);
            if (fragment != null) {
                fragment.SetSearchKeyword(null);
                fragment.adapterDataChanged();
            }
            TabSpamListFragment fragment2 = (TabSpamListFragment) adapter.getFragment(3);
            if (fragment2 != null) {
                fragment2.SetSearchKeyword(null);
                fragment2.adapterDataChanged();
            }
        } else {
            numberStream = cData.mobile_number;
            numberStream2 = cData.office_number;
        }

    }

    /**
     * Writes a type "f" record and refreshes this list and the favorites tab at index 0. An
     * unregistered number is stored as a typed stream, for example "12345" gives "2::12345|", with
     * office_number "|12345|". The name is stored as given, without the "unKnown" check of the
     * other Add methods, and the memo is null.
     */
    private void AddFavorite(String strPhnoeNumber, String strName, String pb_id) {
        Customer2Data data = new Customer2Data();
        String numberStream = null, numberStream2 = null;
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[AddFavorite] strPhnoeNumber = " + strPhnoeNumber);
        }
        CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(pb_id));
        if (cData == null) {
            int ptype = 2;
            // This is the same "type::number|" form sendSmsNew builds for an unregistered number
            // before CommonUtil.getPhoneList reads it.
            numberStream = String.valueOf(ptype) + "::" + strPhnoeNumber + "|";
            numberStream2 = "|" + strPhnoeNumber + "|";
        } else {
            numberStream = cData.mobile_number;
            numberStream2 = cData.office_number;
        }
        data.pb_id = pb_id;
        data.phone_number = numberStream;
        data.office_number = numberStream2;
        data.user_type = "f";
        data.update_date = CommonUtil.getCurrentDateWithSec();
        data.memo = null;
        data.name = strName;
        mDbOpenHelper.insertCustomer2(data);
        mTCLF.adapterDataChanged();
        HomeActivity a = (HomeActivity) mActivity;
        PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
        final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
        TabFavoriteListFragment fragment = (TabFavoriteListFragment) adapter.getFragment(0);
        if (fragment != null) {
            fragment.SetSearchKeyword(null);
            fragment.adapterDataChanged();
        }
    }

    /**
     * Deletes one type record by its row _id; the number is only logged. Flag 1 also refreshes
     * this list and tabs 2 and 0. Flag 0 refreshes nothing, for callers that write a new record
     * and refresh right after.
     */
    private void RemoveUser(String strPhnoeNumber, int _id, int nFlag) {
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[RemoveHideUser] strPhnoeNumber = " + strPhnoeNumber);
        }
        mDbOpenHelper.deleteCustomer2(_id);
        if (nFlag == 1) {
            mTCLF.adapterDataChanged();
            HomeActivity a = (HomeActivity) mActivity;
            PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
            final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
            TabCustomerListFragment fragment = (TabCustomerListFragment) adapter.getFragment(2);
            if (fragment != null) {
                fragment.SetSearchKeyword(null);
                fragment.adapterDataChanged();
            }
            TabFavoriteListFragment fragment2 = (TabFavoriteListFragment) adapter.getFragment(0);
            if (fragment2 != null) {
                fragment2.SetSearchKeyword(null);
                fragment2.adapterDataChanged();
            }
        }

    }

    /**
     * Deletes type records by pb id rather than row id, then refreshes this list and tabs 0 and 1.
     */
    private void RemoveUserNew(long pbid) {
        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[RemoveUserNew] pbid = " + pbid);
        }
        mDbOpenHelper.deleteCustomer2New(pbid);
        mTCLF.adapterDataChanged();
        HomeActivity a = (HomeActivity) mActivity;
        PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
        final PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
        TabFavoriteListFragment fragment = (TabFavoriteListFragment) adapter.getFragment(0);
        if (fragment != null) {
            fragment.SetSearchKeyword(null);
            fragment.adapterDataChanged();
        }
        TabCounselingListFragment fragment2 = (TabCounselingListFragment) adapter.getFragment(1);
        if (fragment2 != null) {
            fragment2.SetSearchKeyword(null);
            fragment2.adapterDataChanged();
        }

    }


    /**
     * Logs a calling event to the analytics tracker when an activity is held, and stores the
     * calling-now preference. Then it starts ACTION_CALL, which dials at once and needs the call
     * permission. The preference is written before the dialer starts, so it is set by the time the
     * call begins.
     */
    private void sendCall(String number) {
        if (mActivity != null) {
            Tracker t = ((CustomerApp) mActivity.getApplication()).getTracker(
                    CustomerApp.TrackerName.APP_TRACKER);

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Calling")
                    .setAction("on")
                    .setLabel("call_recents")
                    .build());

        }

        CommonPrefs.SaveCallingNow(mContext, true);
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[sendCall] number : " + number);
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The number goes into the tel: URI as given; callers pass it stripped to digits.
        callIntent.setData(Uri.parse("tel:" + number));
        mActivity.startActivity(callIntent);
    }

    /**
     * Splits a stored number stream into typed entries and shows each as "type : formatted
     * number". The chosen entry's raw number is reduced by getOnlyNumberStringNew before dialing,
     * so the display formatting never reaches the dialer. An empty list shows the number-not-found
     * message.
     */
    private void sendCallNew(String numberStream) {
        final ArrayList<PhoneNumberInfo> phonelist = CommonUtil.getPhoneList(numberStream);
        if (phonelist.size() != 0) {
            List<String> list = new ArrayList<String>();
            for (int ix = 0; ix < phonelist.size(); ix++) {
                PhoneNumberInfo pi = phonelist.get(ix);
                String ptype = CommonUtil.getPhoneType(mActivity, pi.phone_type, pi.label);
                list.add(ptype + " : " + getFormattedPhoneNumber(phonelist.get(ix).number));
            }
            CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.calling_title));
            builder.setItems(cItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String calling_number = phonelist.get(item).number;
                    String calling_n = CommonUtil.getOnlyNumberStringNew(calling_number);
                    sendCall(calling_n);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            number_not_found_message();
        }
    }

    /**
     * Sets CustomerApp.isNeedUserLeave before handing off to a messaging app. Any exception from
     * starting the activity is caught, and it is logged only in debug builds.
     */
    private void sendSms(String number) {
        CustomerApp.isNeedUserLeave = true;
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[sendSms] number : " + number);
        }
        try {
            Uri uri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            if (CustomerApp.mbDebug) {
                Logger.e("DEVTAG", "Send SMS exception : " + e.toString());
            }
        }
    }

    /**
     * A registered pb_id uses its stored mobile number stream. Otherwise the single number is
     * wrapped as "2::number|", so CommonUtil.getPhoneList gives one entry and the same picker code
     * serves both cases. The chosen number is reduced by getOnlyNumberStringNew before sendSms.
     */
    private void sendSmsNew(String number, long pb_id) {

        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[sendSmsNew] numberStream =" + number + " pb_id=" + pb_id);
        }
        String numberStream = null;
        CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(pb_id));
        if (cData == null) {
            int ptype = 2;
            numberStream = String.valueOf(ptype) + "::" + number + "|";
        } else {
            numberStream = cData.mobile_number;
        }
        final ArrayList<PhoneNumberInfo> phonelist = CommonUtil.getPhoneList(numberStream);
        if (phonelist.size() != 0) {
            List<String> list = new ArrayList<String>();
            for (int ix = 0; ix < phonelist.size(); ix++) {
                PhoneNumberInfo pi = phonelist.get(ix);
                String ptype = CommonUtil.getPhoneType(mActivity, pi.phone_type, pi.label);
                list.add(ptype + " : " + getFormattedPhoneNumber(phonelist.get(ix).number));
            }
            CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.sms_title));
            builder.setItems(cItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String calling_number = phonelist.get(item).number;
                    String calling_n = CommonUtil.getOnlyNumberStringNew(calling_number);
                    sendSms(calling_n);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            number_not_found_message();
        }
    }

    /**
     * A failure to start a mail app is caught and only logged in debug builds.
     */
    private void sendEmail(String email) {
        // Set before the mail app is started, as in sendSms.
        CustomerApp.isNeedUserLeave = true;
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[sendEmail] email : " + email);
        }
        try {
            // The address is appended to mailto: without encoding.
            Uri uri = Uri.parse("mailto:" + email);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (CustomerApp.mbDebug) {
                Logger.e("DEVTAG", "Send email exception : " + e.toString());
            }
        }
    }

    /**
     * A null stream and a stream that parses to no entries both show the email-not-found message;
     * otherwise each entry is shown as "type : address" and the chosen address goes to sendEmail.
     */
    private void sendEmailNew(String emailStream) {

        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[sendEmailNew] emailStream=" + emailStream);
        }
        if (emailStream == null) {
            email_not_found_message();
        } else {
            final ArrayList<EmailInfo> emaillist = CommonUtil.getEmailList(emailStream);
            if (CustomerApp.mbDebug) {
                Logger.e(TAG, "[sendEmailNew] emaillist.size()=" + emaillist.size());
            }
            if (emaillist.size() != 0) {
                List<String> list = new ArrayList<String>();
                for (int ix = 0; ix < emaillist.size(); ix++) {
                    EmailInfo pi = emaillist.get(ix);
                    String ptype = CommonUtil.getEmailType(mActivity, pi.email_type, pi.label);
                    list.add(ptype + " : " + emaillist.get(ix).email_data);
                }
                CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getString(R.string.email_title));
                builder.setItems(cItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String edata = emaillist.get(item).email_data;
                        sendEmail(edata);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                email_not_found_message();
            }
        }
    }


    /**
     * Passes the id and the display name under the keys ViewFacebookActivity reads; it is started
     * from the activity, not the application context.
     */
    private void viewFacebook(String strID, String strName) {
        Intent intent = new Intent(mContext, ViewFacebookActivity.class);
        intent.putExtra("facebookID", strID);
        intent.putExtra("customer_name", strName);
        mActivity.startActivity(intent);
    }

    /**
     * One-button notice that only dismisses itself; its button reuses the "yes" label string of
     * the network settings prompt.
     */
    void user_not_found_message() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setPositiveButton(R.string.setting_3g4gnetwork_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.setMessage(R.string.ctx_menu_user_not_found);
        alert.show();
    }

    /**
     * Shown by sendEmailNew for a null stream or one with no entries.
     */
    void email_not_found_message() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setPositiveButton(R.string.setting_3g4gnetwork_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.setMessage(R.string.ctx_menu_email_not_found);
        alert.show();
    }


    /**
     * Shown by sendCallNew and sendSmsNew when the number stream gives no entries.
     */
    void number_not_found_message() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setPositiveButton(R.string.setting_3g4gnetwork_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.setMessage(R.string.ctx_menu_number_not_found);
        alert.show();
    }
}
