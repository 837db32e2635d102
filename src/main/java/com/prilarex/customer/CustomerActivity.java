/*
 * Shows the customer list loaded through PluginSupport for the current search text, lets the user
 * mark rows and delete them, and opens a per-row popup with call, message, e-mail and counseling
 * actions. onCreate wires views and listeners, onInit opens the database helper and seeds
 * first-run settings, and setAdapter builds the adapter that setMode and the refresh paths later
 * use. mCustomerTotalList and the isDelete flags are only replaced together, so one row position
 * indexes both. onResume registers NotiSyncComplete and may start a sync; onPause unregisters it
 * and finishes the screen once the user has left the app.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.service.DbObserverService;
import com.prilarex.customer.sync.SyncService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;
import com.prilarex.customer.widget.CustomerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerActivity extends BaseActivity {

    public static final String TAG = "[CustomerActivity]";

    /**
     * Result of the last query for the search text; replaced, never edited in place, by setAdapter
     * and adapterDataChanged, and the list that row positions from the adapter and the popup refer
     * to.
     */
    private ArrayList<CustomerData> mCustomerTotalList = new ArrayList<>();
    /**
     * Created in onResume only on first run and read by NotiSyncComplete, which dismisses it when
     * a sync ends or fails.
     */
    ProgressDialog progressDialog;
    private EditText etSearch;
    private ListView lvCustomer;
    private CustomerListAdapter mCustomerAdapter;
    private DbOpenHelper mDbOpenHelper;
    private PluginSupport mPluginSupport;
    private TextView tvTitle;
    private Button btDelete, btDeleteCancel;

    /**
     * Row position captured when the popup opens; customerClick reads the row at this index from
     * mCustomerTotalList.
     */
    private int mPopupClickPos;

    private CheckBox cbDeleteAll;
    /**
     * One delete mark per row, same length as mCustomerTotalList; it is reallocated all false
     * whenever the list is reloaded, so marks never survive a reload.
     */
    private boolean[] isDelete;
    private Button btAddCustomer, btRemoveKeyword, btSearch;

    private FrameLayout flMainPopup = null;
    private RelativeLayout llCustomerTop = null;
    private LinearLayout llCustomerSearch = null;

    private ImageButton ivCall = null;
    private ImageButton ivMsg = null;
    private ImageButton ivEmail = null;
    private ImageButton ivCounsel = null;

    private RelativeLayout rlDeleteContainer;

    /**
     * Receives both the sync-complete and network_exception broadcasts; m_registrFlag tracks
     * whether it is currently registered, so onPause unregisters it only after onResume registered
     * it.
     */
    private NotiSyncComplete mReceiver = new NotiSyncComplete();
    private boolean m_registrFlag = false;
    private boolean isDeleteMode = false;
    /**
     * True only while every row is marked, as computed by setDelete; the header checkbox listener
     * uses it to tell a user uncheck from an uncheck caused by a single row.
     */
    private boolean mIsAllCheck = false;

    /**
     * Set by sendCall so the onPause that follows the call intent finishes this screen.
     */
    private boolean mCallingPhone = false;

    /**
     * Background layer shown behind the popup; its clicks go to customerClick, so tapping outside
     * the popup closes it.
     */
    private FrameLayout flMainTempBg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[onCreate] ======== start ! ======== ");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_activity);
        btAddCustomer = (Button) findViewById(R.id.bt_add_customer);
        btSearch = (Button) findViewById(R.id.bt_search);
        etSearch = (EditText) findViewById(R.id.et_customer_search);
        lvCustomer = (ListView) findViewById(R.id.lv_customer_list);
        tvTitle = (TextView) findViewById(R.id.tv_customer_title);
        btRemoveKeyword = (Button) findViewById(R.id.bt_customer_remove_search);
        llCustomerTop = (RelativeLayout) findViewById(R.id.ll_customer_top);
        llCustomerSearch = (LinearLayout) findViewById(R.id.ll_customer_search);
        rlDeleteContainer = (RelativeLayout) findViewById(R.id.rl_customer_delete_all_container);
        cbDeleteAll = (CheckBox) findViewById(R.id.cb_customer_delete_all);
        btDelete = (Button) findViewById(R.id.bt_customer_delete);
        btDeleteCancel = (Button) findViewById(R.id.bt_customer_delete_cangel);

        // Both layers start hidden and unclickable; onItemClickPopup shows them and customerClick,
        // adapterDataChanged and onBackPressed hide them again.
        flMainTempBg = (FrameLayout)findViewById(R.id.fl_main_temp_bg);
        flMainTempBg.setVisibility(View.GONE);
        flMainTempBg.setClickable(false);
        flMainTempBg.setOnClickListener(customerClick);
        flMainPopup = (FrameLayout) findViewById(R.id.fl_main_popup);
        flMainPopup.setVisibility(View.GONE);
        flMainPopup.setClickable(false);
        flMainPopup.setOnClickListener(customerClick);

        ivCall = (ImageButton) findViewById(R.id.iv_popup_call);
        ivCall.setOnClickListener(customerClick);
        ivMsg = (ImageButton) findViewById(R.id.iv_popup_msg);
        ivMsg.setOnClickListener(customerClick);
        ivEmail = (ImageButton) findViewById(R.id.iv_popup_email);
        ivEmail.setOnClickListener(customerClick);
        ivCounsel = (ImageButton) findViewById(R.id.iv_popup_counseling);
        ivCounsel.setOnClickListener(customerClick);

        // finish() only schedules the close, so the rest of onCreate still runs and builds the
        // views and adapter.
        boolean isKill = getIntent().getBooleanExtra("KILL_ACT", false);
        if (isKill) {
            close();
        }

        // Order matters: setAdapter needs mPluginSupport from onInit, and the listeners set here
        // need the adapter and isDelete array that setAdapter creates before any user input
        // arrives.
        setListener();

        onInit();

        setAdapter();
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[onCreate] ======== finish ! ======== ");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[onActivityResult]  requestCode : " + requestCode + ", result Code : " + resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 is used both for adding a customer and for opening an existing one, so
        // either screen returning OK refreshes the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        if (data.getStringExtra("Exit").equalsIgnoreCase("Counselling")) {
                            if (CustomerApp.mbDebug) {
                                Logger.i(TAG, "[onActivityResult] Exit Counselling!!!!");
                            }
                            // Calls onPause directly, which unregisters the receiver and runs the
                            // leave checks that can finish this screen.
                            onPause();
                        } else {
                            if (CustomerApp.mbDebug) {
                                Logger.i(TAG, "[onActivityResult] Normal !!!! : adapterDataChanged()-1");
                            }
                            adapterDataChanged();
                        }
                    } else {
                        if (CustomerApp.mbDebug) {
                            Logger.i(TAG, "[onActivityResult] Normal !!!! : adapterDataChanged()-2");
                        }

                        adapterDataChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (CustomerApp.mbDebug) {
            Logger.e(TAG, "[onResume] ======== start ! ======== ");
        }

        // A false leave flag closes this screen at once, after setting the flag back to true so
        // the next start takes the normal path below.
        if (!CommonPrefs.GetUserLeave(getApplicationContext())) {
            if(CustomerApp.mbDebug) {
                Logger.e(TAG, "[onResume] ======== finish (backgroud) ! ======== ");
            }
            CommonPrefs.SaveUserLeave(getApplicationContext(), true);
            finish();
        } else {
            // Reapplies the delete-mode views and title, since the mode survives while the screen
            // is paused.
            setMode();

            if (mReceiver == null) {
                if (CustomerApp.mbDebug) {
                    Logger.e(TAG, "[onResume] ======== null == mReceiver ======== ");
                }
                mReceiver = new NotiSyncComplete();
            }
            // Two registrations with separate filters route both actions to the same receiver
            // instance.
            registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.sync.complete"));
            registerReceiver(mReceiver, new IntentFilter("network_exception"));
            m_registrFlag = true;

            if (mCustomerAdapter != null) {
                mCustomerAdapter.notifyDataSetChanged();
            }

            // A one-shot refresh request kept in preferences; it is cleared right after the reload
            // so later resumes skip it.
            if (CommonPrefs.getIsRefreshCustomerList(getApplicationContext())) {
                if (CustomerApp.mbDebug) {
                    Logger.e(TAG, "[onResume] CommonPrefs.getIsRefreshCustomerList(getApplicationContext() : adapterDataChanged()");
                }

                adapterDataChanged();
                CommonPrefs.saveIsRefreshCustomerList(getApplicationContext(), false);
            }
            // In company mode a missing server IP sends the user to LoginActivity and no sync
            // starts.
            if (CustomerApp.isCompany && StringUtil.isNull(CommonPrefs.GetServerIp(getApplicationContext()))) {
                Intent intent2 = new Intent(this, LoginActivity.class);
                startActivity(intent2);
            } else {
                if (CommonPrefs.GetUserLeave(getApplicationContext())) {
                    // The blocking loading dialog appears only on first run, while the initial
                    // sync fills an empty list; NotiSyncComplete dismisses it.
                    if (CommonPrefs.getIsFirst(getApplicationContext())) {
                        progressDialog = new ProgressDialog(this);
                        if (!progressDialog.isShowing()) {
                            progressDialog.setOwnerActivity(this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();

                        }
                    }

                    if (CustomerApp.mbDebug) {
                        Logger.i(TAG, "[onResume]  startService( SyncService) !!!!! ");
                    }
                    // The sync runs in SyncService with a sync_type extra of 1001; its completion
                    // or failure comes back through the broadcasts registered above.
                    Intent localIntent1 = new Intent(this, SyncService.class);
                    localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent1.putExtra("sync_type", 1001);
                    startService(localIntent1);

                    // While this flag stays false, the next onResume takes the branch at the top
                    // that finishes this screen.
                    CommonPrefs.SaveUserLeave(getApplicationContext(), false);
                }

                if(CustomerApp.mbDebug) {
                    Logger.e(TAG, "[onResume] ======== finish ! ======== ");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item toggles delete mode, as onPrepareOptionsMenu only ever offers one item.
        isDeleteMode = !isDeleteMode;
        setMode();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Company mode keeps the default menu, so the delete-mode toggle is only offered
        // otherwise.
        if (CustomerApp.isCompany) {
            return super.onPrepareOptionsMenu(menu);
        }
        // The single item is relabelled each time the menu opens to name the mode it switches to.
        if (isDeleteMode) {
            menu.clear();
            menu.add(getString(R.string.customer_list_view));
        } else {
            menu.clear();
            menu.add(getString(R.string.customer_list_delete));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Position must be within the current isDelete array, which matches the rows of the current
     * list.
     */
    public boolean getIsDelete(int pos) {
        return isDelete[pos];
    }

    /**
     * After storing the mark, all flags are rescanned to update mIsAllCheck and the header
     * checkbox. Example with three rows all marked: unmarking row 1 makes mIsAllCheck false, so
     * unchecking the header below does not clear the other two marks in its listener.
     */
    public void setDelete(int pos, boolean isDelete) {
        this.isDelete[pos] = isDelete;
        mIsAllCheck = true;
        for (int i = 0; i < this.isDelete.length; i++) {
            if (!this.isDelete[i]) {
                mIsAllCheck = false;
            }
        }

        if (mIsAllCheck) {
            cbDeleteAll.setChecked(true);
        } else {
            cbDeleteAll.setChecked(false);
        }
    }

    /**
     * The title shows the list size through a format string, with a separate title resource for
     * delete mode; mCustomerAdapter must already exist, which onCreate ensures.
     */
    private void setMode() {
        if (isDeleteMode) {
            tvTitle.setText(String.format(getString(R.string.customer_list_delete_title), mCustomerTotalList.size()));
            rlDeleteContainer.setVisibility(View.VISIBLE);
            btDelete.setVisibility(View.VISIBLE);
            btDeleteCancel.setVisibility(View.VISIBLE);

            btAddCustomer.setVisibility(View.GONE);

            mCustomerAdapter.setDeleteMode(isDeleteMode);

        } else {
            tvTitle.setText(String.format(getString(R.string.customer_title), mCustomerTotalList.size()));
            rlDeleteContainer.setVisibility(View.GONE);
            btDelete.setVisibility(View.GONE);
            btDeleteCancel.setVisibility(View.GONE);
            btAddCustomer.setVisibility(View.VISIBLE);

            mCustomerAdapter.setDeleteMode(isDeleteMode);
        }
    }

    @Override
    protected void onPause() {

        // Unregistering first keeps the receiver from firing into a screen that may be finished
        // below.
        if ((mReceiver != null) && (m_registrFlag)) {
            unregisterReceiver(mReceiver);
            m_registrFlag = false;
        }

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[onPause] called!!!");
        }

        super.onPause();

        // Three exits: a call started from this screen, a call flagged in preferences, or another
        // package's activity on top of the task; each finishes this screen, and the first two also
        // clear both call flags.
        if (mCallingPhone) {
            if (CustomerApp.mbDebug) {
                Logger.i(TAG, "[onPause] called == Calling phone-1 !!!");
            }
            Toast.makeText(getApplicationContext(), "YOU LEFT YOUR APP. (PHONE CALL-1)", Toast.LENGTH_SHORT).show();
            mCallingPhone = false;
    		CommonPrefs.SaveCallingNow(getApplicationContext(), false);
            finish();
        } else if (CommonPrefs.GetCallingNow(getApplicationContext())) {
            if (CustomerApp.mbDebug) {
                Logger.i(TAG, "[onPause] called == Calling phone-2 !!!");
            }
            Toast.makeText(getApplicationContext(), "YOU LEFT YOUR APP. (PHONE CALL-2)", Toast.LENGTH_SHORT).show();
            mCallingPhone = false;
    		CommonPrefs.SaveCallingNow(getApplicationContext(), false);
            finish();
        } else {
            Context context = getApplicationContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is asked for; if its top activity is from another package the user
            // has left the app.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    Toast.makeText(context, "YOU LEFT YOUR APP(HOME) ", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setListener() {
        // Cancel only leaves delete mode; the marks are kept until the next reload.
        btDeleteCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDeleteMode) {
                    isDeleteMode = !isDeleteMode;
                    setMode();
                }
            }
        });

        btDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isNotSelct = true;
                // Scans for at least one marked row and stops at the first one found.
                for (int i = 0; i < isDelete.length; i++) {
                    if (isDelete[i]) {
                        isNotSelct = false;
                        break;
                    }
                }

                if (isNotSelct) {
                    Toast.makeText(CustomerActivity.this.getApplicationContext(), "선택된 항목이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    showDoubleDialog(getString(R.string.popup_delete_title), getString(R.string.popup_delete_content),
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dissmissDialog();

                                    // All deletions run in one transaction and commit together
                                    // once the loop ends.
                                    mDbOpenHelper.beginTransaction();

                                    for (int i = 0; i < isDelete.length; i++) {
                                        if (CustomerApp.mbDebug) {
                                            Logger.i("YKLEE", "DELETE POS[" + i + "] isDelete : " + isDelete[i]);
                                        }

                                        // Position i is the same row in isDelete and
                                        // mCustomerTotalList, since both come from the same
                                        // reload.
                                        if (isDelete[i]) {
                                            CustomerData data = mCustomerTotalList.get(i);
                                            mDbOpenHelper.deleteCustomer(data._id);
                                            // Outside company mode the matching phone-book
                                            // contact, found by pb_id, is removed as well as the
                                            // database row.
                                            if (!CustomerApp.isCompany) {
                                                mPluginSupport.deleteContacts(data.pb_id);
                                            }
                                        }
                                    }

                                    mDbOpenHelper.setTransactionSuccessful();
                                    mDbOpenHelper.endTransaction();

                                    if (CustomerApp.mbDebug) {
                                        Logger.i(TAG, "[btDelete.setOnClickListener] adapterDataChanged()");
                                    }
                                    // Reloads the list, which also resets every mark and unchecks
                                    // the header.
                                    adapterDataChanged();
                                }

                            });
                }
            }
        });

        cbDeleteAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks every row; unchecking clears all marks only when every row was
                // marked, so an uncheck triggered from setDelete after unmarking one row leaves
                // the other marks in place.
                if (isChecked) {
                    for (int i = 0; i < isDelete.length; i++) {
                        isDelete[i] = true;
                        mCustomerAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mIsAllCheck) {
                        for (int i = 0; i < isDelete.length; i++) {
                            isDelete[i] = false;
                            mCustomerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btRemoveKeyword.setVisibility(View.VISIBLE);
                    setAdapter();
                } else {
                    btRemoveKeyword.setVisibility(View.GONE);
                    setAdapter();
                }
            }
        });

        btRemoveKeyword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text triggers the watcher above, which hides this button and
                // reloads the unfiltered list.
                etSearch.setText("");
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (CustomerApp.mbDebug) {
                    Logger.i("YKLEE", "KeyEvent : " + event);
                }
                // Enter is handled on key up only, so one key press runs one search, and a search
                // with no rows shows a dialog.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            setAdapter();
                            if (mCustomerTotalList == null || mCustomerTotalList.size() == 0)
                                showSingleDialog(getString(R.string.no_search_popup_title),
                                        getString(R.string.no_search_popup));
                            break;
                        default:
                            break;
                    }
                }

                // Returning false leaves the key event to the EditText's own handling.
                return false;
            }
        });

        btAddCustomer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CustomerActivity.this, RegisterCustomerActivity.class);
                // The two flags reuse an existing RegisterCustomerActivity on top of the stack
                // instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 101);
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAdapter();
                if (mCustomerTotalList == null || mCustomerTotalList.size() == 0)
                    showSingleDialog(getString(R.string.no_search_popup_title), getString(R.string.no_search_popup));
            }
        });

    }

    private void onInit() {

        // DbOpenHelper comes from getInstance and is shared with PluginSupport, which builds the
        // list queries on it.
        mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
        mPluginSupport = new PluginSupport(getApplicationContext(), mDbOpenHelper);
        // The database observer service is started only outside company mode.
        if (!CustomerApp.isCompany) {
            Intent localIntent1 = new Intent(this, DbObserverService.class);
            localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(localIntent1);
        }

        // On first run a settings row with every option set to Y and an empty server IP is stored,
        // then copied into preferences by LoadSetting.
        if (CommonPrefs.getIsFirst(getApplicationContext())) {
            if (null != mDbOpenHelper) {
                SettingData settingData = new SettingData();
                if (CustomerApp.mbDebug) {
                    Logger.i(TAG, "[onInit] ====== null != mDbOpenHelper");
                }

                settingData.view = "Y";
                settingData.edit_pupup = "Y";
                settingData.edit = "Y";
                settingData.not_reg_client = "Y";
                settingData.server_ip = "";
                settingData.sec1_set2 = "Y";
                settingData.sec1_set3 = "Y";
                settingData.sec3_set1 = "Y";
                settingData.sec5_set2 = "Y";
                settingData.hide_history = "Y";
                mDbOpenHelper.insertSetting(settingData);
            }

            LoadSetting();
        }
    }

    public void onItemClick(int pos) {

        // Opens the customer for editing by both its customer_id and _id; code 101 makes
        // onActivityResult refresh on return.
        CustomerData data = mCustomerTotalList.get(pos);
        Intent intent = new Intent(this, RegisterCustomerActivity.class);
        intent.putExtra("customer_id", data.customer_id);
        intent.putExtra("_id", data._id);
        startActivityForResult(intent, 101);
    }

    public void onItemClickPopup(View v, int pos) {

        // In delete mode a row tap does nothing here, so the popup cannot cover the checkboxes.
        if (!isDeleteMode) {
            mPopupClickPos = pos;

            flMainTempBg.setVisibility(View.VISIBLE);
            flMainTempBg.setClickable(true);
            flMainPopup.setVisibility(View.VISIBLE);
            flMainPopup.setClickable(true);

            // 클릭한 행이 화면 아래쪽 절반이면 팝업을 행 위에, 아니면 행 아래에 표시
            View parentView = (View) v.getParent();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceHeight = displayMetrics.heightPixels;
            int mHalfHeight = deviceHeight / 2;
            // Vertical offset of the row: header height plus search bar height plus the row's top
            // inside the list. Example: 150 + 120 + 800 = 1070 on a 1920 pixel screen, which is
            // past the half of 960, so the popup goes above.
            int mClickPositionValue = llCustomerTop.getHeight() + llCustomerSearch.getHeight() + parentView.getTop();

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            if (mHalfHeight < mClickPositionValue) {
                param.gravity = Gravity.FILL;

                // Above the row the popup is moved up by its own height, read from its most recent
                // layout pass. Example: 1070 + tapped view top 20 - popup height 200 + 10 = 900.
                param.topMargin = llCustomerTop.getHeight() + llCustomerSearch.getHeight() + parentView.getTop()
                        + v.getTop() - flMainPopup.getHeight() + 10;
                flMainPopup.setBackgroundResource(R.drawable.bg_list_layer_vertical);
                flMainPopup.setPadding(21, 3, 0, 0);
                flMainPopup.setLayoutParams(param);
            } else {
                param.gravity = Gravity.FILL;
                // Below the row the margin adds the tapped view's top and height, so the popup
                // starts right under it.
                param.topMargin = llCustomerTop.getHeight() + llCustomerSearch.getHeight() + parentView.getTop()
                        + v.getTop() + v.getHeight();
                flMainPopup.setBackgroundResource(R.drawable.bg_list_layer);
                flMainPopup.setPadding(21, 16, 0, 0);
                flMainPopup.setLayoutParams(param);
            }

        }
    }

    // 팝업 클릭 이벤트 (전화걸기,문자보내기,이메일보내기,상담기록)
    View.OnClickListener customerClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The row is looked up before the view id is checked, so taps on the popup or
            // background layers, which match none of the ids, also read it and then only close the
            // popup.
            CustomerData popupData = mCustomerTotalList.get(mPopupClickPos);

            if (v.getId() == R.id.iv_popup_call) {
                // The first number of the mobile stream is preferred, then office. With neither,
                // no call is made but the popup still closes.
                String number = StringUtil.findFirstNumber(popupData.mobile_number);
                if (!StringUtil.isNull(number)) {
                    sendCall(number);
                } else if (!StringUtil.isNull(popupData.office_number)) {
                    sendCall(popupData.office_number);
                }

            } else if (v.getId() == R.id.iv_popup_msg) {
                // Unlike the call button, messaging has no office-number fallback.
                sendSms(StringUtil.findFirstNumber(popupData.mobile_number));
            } else if (v.getId() == R.id.iv_popup_email) {
                // The first address of the e-mail stream.
                String email = StringUtil.findFirstEmail(popupData.address);
                // A missing address is sent as an empty mailto target, leaving the recipient to
                // the mail app.
                sendEmail(email == null ? "" : email);
            } else if (v.getId() == R.id.iv_popup_counseling) {

                if (CustomerApp.mbDebug) {
                    Logger.i(TAG, "[onCreate] ======== v.getId() == R.id.iv_popup_counseling! ======== ");
                }

                Intent intent = new Intent(CustomerActivity.this, CounselingListActivity.class);
                // Notes are kept under the phone-book id, as the other screens save them.
                intent.putExtra("customer_id", Long.parseLong(popupData.pb_id));
                intent.putExtra("temp_id", popupData.temp_id);
                CustomerActivity.this.startActivity(intent);
            }

            // Every tap ends by hiding both layers, whether or not an action ran.
            flMainTempBg.setVisibility(View.GONE);
            flMainTempBg.setClickable(false);
            flMainPopup.setVisibility(View.GONE);
            flMainPopup.setClickable(false);
        }
    };

    /**
     * Refreshes in place: the existing adapter gets the new list through setArrayData, unlike
     * setAdapter, which builds a new adapter. It also closes the popup and hides the keyboard.
     */
    private void adapterDataChanged() {
        mCustomerTotalList = mPluginSupport.getCustomerList(etSearch.getText().toString());
        if (mCustomerTotalList == null) {
            mCustomerTotalList = new ArrayList<CustomerData>();
        }
        // Unchecking the header runs its listener against the old flag array, which is replaced on
        // the next line anyway.
        cbDeleteAll.setChecked(false);
        isDelete = new boolean[mCustomerTotalList.size()];
        mCustomerAdapter.setArrayData(mCustomerTotalList);
        flMainTempBg.setVisibility(View.GONE);
        flMainTempBg.setClickable(false);
        flMainPopup.setVisibility(View.GONE);
        flMainPopup.setClickable(false);
        mCustomerAdapter.notifyDataSetChanged();

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[adapterDataChanged]mCustomerTotalList size : " + mCustomerTotalList.size());
        }

        // The title is always set with the normal list title, including while delete mode is on.
        tvTitle.setText(String.format(getString(R.string.customer_title), mCustomerTotalList.size()));
        setVisiableSoftKeyboard(etSearch, false);

    }

    /**
     * Builds a new adapter carrying the current delete mode; used at startup and on every search,
     * and it resets all marks like adapterDataChanged.
     */
    private void setAdapter() {
        mCustomerTotalList = mPluginSupport.getCustomerList(etSearch.getText().toString());
        if (mCustomerTotalList == null) {
            mCustomerTotalList = new ArrayList<CustomerData>();
        }

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[setAdapter]mCustomerTotalList size : " + mCustomerTotalList.size());
        }

        cbDeleteAll.setChecked(false);
        isDelete = new boolean[mCustomerTotalList.size()];
        mCustomerAdapter = new CustomerListAdapter(this, R.layout.row_customer_item, mCustomerTotalList, isDeleteMode);
        lvCustomer.setAdapter(mCustomerAdapter);
        tvTitle.setText(String.format(getString(R.string.customer_title), mCustomerTotalList.size()));

    }

    private void sendCall(String number) {
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[sendCall] ======");
        }

        // Both flags make the onPause after the call intent finish this screen; the preference
        // copy is also checked there.
        mCallingPhone = true;
        CommonPrefs.SaveCallingNow(getApplicationContext(), true);
        CustomerApp.isNeedUserLeave = true;

        if (CustomerApp.mbDebug) {
            Logger.i("YKLEE", "send Call!!! number : " + number);
        }

        // ACTION_CALL places the call without the dialer confirmation step, and this screen then
        // finishes itself.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
        finish();
    }

    private void sendSms(String number) {
        CustomerApp.isNeedUserLeave = true;

        if (CustomerApp.mbDebug) {
            Logger.i("YKLEE", "sendSms() : " + number);
        }

        // A failure to start a messaging activity is only logged, so the tap does nothing visible.
        try {
            Uri uri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        } catch (Exception e) {
            if (CustomerApp.mbDebug) {
                Logger.e("YKLEE", "Send SMS exception : " + e.toString());
            }
        }
    }

    private void sendEmail(String email) {
        CustomerApp.isNeedUserLeave = true;

        if (CustomerApp.mbDebug) {
            Logger.i("YKLEE", "sendEmail() : " + email);
        }

        // As with messaging, a failure to start a mail activity is only logged.
        try {
            Uri uri = Uri.parse("mailto:" + email);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        } catch (Exception e) {
            if (CustomerApp.mbDebug) {
                Logger.e("YKLEE", "Send email exception : " + e.toString());
            }
        }
    }

    @Override
    protected void onBackTask(Object[] input) {
        super.onBackTask(input);
    }

    @Override
    protected void onPostBackTask() {
        super.onPostBackTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receiving KILL_ACT closes itself the same way onCreate does.
        boolean isKill = intent.getBooleanExtra("KILL_ACT", false);
        if (isKill) {
            close();
        }
    }

    /**
     * Copies the stored settings row into preferences; it reads the row, so it must run after the
     * default row is inserted in onInit.
     */
    private void LoadSetting() {
        SettingData settingData = mDbOpenHelper.getSetting();
        Context context = getApplicationContext();

        CommonPrefs.saveSettingView(context, settingData.view);
        CommonPrefs.saveSettingPopup(context, settingData.edit_pupup);
        CommonPrefs.saveSettingEdit(context, settingData.edit);
        CommonPrefs.saveSettingNotReg(context, settingData.not_reg_client);
        CommonPrefs.saveServerIp(context, settingData.server_ip);
        CommonPrefs.saveSettingSec1Set2(context, settingData.sec1_set2);
        CommonPrefs.saveSettingSec1Set3(context, settingData.sec1_set3);
        CommonPrefs.saveSettingSec3Set1(context, settingData.sec3_set1);
        CommonPrefs.saveSettingHideHistory(context, settingData.hide_history);
    }

    private class NotiSyncComplete extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On success the first-run dialog closes, the first-run flag and last-update time are
            // saved, and the list reloads from the synced data.
            if (action.equalsIgnoreCase("com.prilarex.action.sync.complete")) {
                if ((null != progressDialog) && (progressDialog.isShowing())) {
                    // The dialog is dismissed only while the first-run flag is still set, which is
                    // checked before the flag is cleared below.
                    if (CommonPrefs.getIsFirst(getApplicationContext())) {
                        progressDialog.dismiss();
                    }
                }

                CommonPrefs.saveIsFirst(getApplicationContext(), false);
                CommonPrefs.saveLastUpdate(getApplicationContext(), CommonUtil.getCurrentDateWithSec());
                if (CustomerApp.mbDebug) {
                    Logger.i(TAG, "[NotiSyncComplete] adapterDataChanged()--1 ======");
                }
                adapterDataChanged();
            } else if (action.equalsIgnoreCase("network_exception")) {
                if ((null != progressDialog) && (progressDialog.isShowing())) {
                    if (CommonPrefs.getIsFirst(getApplicationContext())) {
                        progressDialog.dismiss();
                    }
                }

                showSingleDialog(getString(R.string.sync_faild_popup_title), getString(R.string.sync_faild_popup));
                if (CustomerApp.mbDebug) {
                    Logger.i(TAG, "[NotiSyncComplete] adapterDataChanged()--2 ======");
                }
                adapterDataChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup first, then leaves delete mode, and only otherwise leaves the
        // screen.
        if (flMainPopup.isShown()) {
            flMainPopup.setVisibility(View.GONE);
            flMainTempBg.setVisibility(View.GONE);
        } else if (isDeleteMode) {
            isDeleteMode = !isDeleteMode;
            setMode();
        } else {
            super.onBackPressed();
        }
    }

    private void close() {
        this.finish();
    }

}
