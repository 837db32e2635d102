/*
 * Shows a full-screen call screen during a phone call and lets the user answer, record, end or
 * collapse the call. The screen holds the caller's stored customer record, past counseling notes
 * and, when the network and settings allow, a web page about the caller. onCreate finds the views
 * and calls onInit, which reads the number and ids from the launching intent, queries the database
 * and calls setPage. onCreate then decides from connectivity and preferences whether the web view
 * is kept, and a one-shot layout listener applies that choice when it sizes the panels. While the
 * call runs, the proximity sensor drives a wake lock and dimming, a call-log observer appends the
 * latest call duration to the shown number, and a broadcast receiver switches the screen to its
 * ended state. Toggles share int flags and saved positions, and call state reaches the rest of the
 * app through CommonPrefs.
 */
package com.prilarex.customer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements OnClickListener for the buttons and rows wired in onCreate, and SensorEventListener
 * for the proximity sensor registered in onStart. Both callbacks run on the main thread and read
 * and write the same view fields and flags, so their effects interleave rather than race.
 */
public class CallBlockActivity extends BaseActivity implements OnClickListener, SensorEventListener {

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. The product is computed in int before widening
     * to long, and it fits because it is below 2,147,483,647. Both call-log queries subtract it
     * from the current time to get their cutoff.
     */
    private static final long DAY_IN_MILISECONDS = 1000 * 60 * 60 * 24;

    public static final String TAG = "[CallBlockActivity]";

    /**
     * Set to this in onCreate; anonymous listeners and getRecord use it to reach the window and
     * the application object.
     */
    private CallBlockActivity mCBA = null;

    /**
     * Shared libphonenumber instance, used by onInit and getFormattedPhoneNumber to parse and
     * format numbers against the network country.
     */
    private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();

    /**
     * Values placed in Message.arg1 by monitoringWait and switched on in mHandler. Any other value
     * falls to the handler's default branch, which hides the loading indicators in the same way.
     */
    static final int ERR_TRY_CATCHES = -999;
    static final int PROCESS_SUCCESS = 1;

    /**
     * Overrides the brightness for this window only, not the system setting. screenBrightness
     * takes 0 to 1: 0.01 (set while the phone is near the face) nearly blanks the screen, and 1.0
     * is full brightness. The change takes effect when the modified attributes are written back
     * with setAttributes.
     */
    public void setBright(float f) {
        Window localWin = getWindow();
        WindowManager.LayoutParams param = localWin.getAttributes();
        param.screenBrightness = f;
        localWin.setAttributes(param);
    }

    /**
     * Singleton database helper, obtained in onCreate before onInit runs, because onInit and
     * setPage query it straight away.
     */
    private DbOpenHelper mDbOpenHelper;
    private LinearLayout llFullScreenContainer;
    private LinearLayout llPhoneInfoContainer;
    private LinearLayout ll_hiddenScreen;
    private LinearLayout ll_call_send;
    private LinearLayout ll_call_end;
    private LinearLayout ll_call_hide;
    private LinearLayout ll_call_record;

    /**
     * Created with the activity and registered in onResume. The null check in onResume recreates
     * it only if this field has been cleared.
     */
    private CallStateReceiver mReceiver = new CallStateReceiver();

    public boolean mbThreadStopFlag = false;

    // 이벤트 감지 센서 관련
    private SensorManager m_sensor_manager;
    /**
     * Looked up in onCreate. getDefaultSensor returns null on a device with no proximity sensor.
     */
    private Sensor m_sensor;

    /**
     * Creates the wake lock but does not acquire it. The level is a partial lock combined with the
     * wakeup and on-after-release flags, tagged with the context's class name. It must run before
     * accquireWakeLock or releaseWakeLock, which both do nothing while m_WakeLock is null.
     */
    public void initWakeLock(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        m_WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, ctx.getClass().getName());
    }

    /**
     * Releases the lock only if it is held, and drops the reference only in that case, so an
     * unheld lock keeps its reference. Called from onDestroy.
     */
    public void destoryWakeLock() {
        if (m_WakeLock != null) {
            if (m_WakeLock.isHeld()) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[destoryWakeLock] m_WakeLock.release(); ");
                m_WakeLock.release();
                m_WakeLock = null;
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[destoryWakeLock] m_WakeLock.release() not ");
            }
        }
    }

    /**
     * Re-acquires with a timeout in milliseconds only when the lock is already held. If the lock
     * is not held or was never created, nothing happens, so this method cannot start a new hold.
     */
    public void accquireWakeLock(long timeout) {
        if (m_WakeLock != null) {
            if (m_WakeLock.isHeld()) {
                // 이미 잠겨 있으면 타이머를 갱신할 수 있다.
                m_WakeLock.acquire(timeout);
            }
        }
    }

    /**
     * Runs when the proximity sensor reports near. The lock is acquired only when not already
     * held, so repeated near readings don't stack acquisitions. On that first acquire during a
     * live call, the counseling panel is replaced by the hidden screen. Brightness drops to 0.01
     * on every call while the call is live, even if the lock was already held. After
     * mbCallDisconnected turns true, only the lock is touched.
     */
    public void accquireWakeLock() {
        if (CustomerApp.mbDebug)
            Logger.i(
                    TAG, "[accquireWakeLock] m_WakeLock.acquire()1 ");
        if (m_WakeLock != null) {
            if (!m_WakeLock.isHeld()) {
                if (CustomerApp.mbDebug)
                    Logger.i(
                            TAG, "[accquireWakeLock] m_WakeLock.acquire()2 ");
                // Acquired with no timeout, so the hold lasts until releaseWakeLock or
                // destoryWakeLock releases it.
                m_WakeLock.acquire();
                // 통화중만 잠금 푼다
                if (mbCallDisconnected == false) {
                    rl_counseil_info.setVisibility(View.GONE);
                    ll_hiddenScreen.setVisibility(View.VISIBLE);
                }
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(
                            TAG, "[accquireWakeLock] m_WakeLock.acquire() not ");
            }
        }
        if (mbCallDisconnected == false) {
            setBright((float) 0.01);
        }
    }

    /**
     * Reverse of accquireWakeLock, for far readings. When the lock is held, the counseling panel
     * is restored (live call only) and the lock is released. Release is skipped when the lock is
     * not held, because releasing an unheld reference-counted wake lock throws. While the call is
     * live, brightness is set to a fixed 1.0 on each call.
     */
    public void releaseWakeLock() {
        if (CustomerApp.mbDebug)
            Logger.i(
                    TAG, "[releaseWakeLock] m_WakeLock.release()1  ");
        if (m_WakeLock != null) {
            if (m_WakeLock.isHeld()) {
                // 통화중만 잠금 푼다
                if (CustomerApp.mbDebug)
                    Logger.i(
                            TAG, "[releaseWakeLock] m_WakeLock.release()2  ");
                if (mbCallDisconnected == false) {
                    rl_counseil_info.setVisibility(View.VISIBLE);
                    ll_hiddenScreen.setVisibility(View.GONE);
                }
                m_WakeLock.release();
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(
                            TAG, "[releaseWakeLock] m_WakeLock.release() not  ");
            }
        }
        if (mbCallDisconnected == false) {
            setBright((float) 1.0);
        }
    }

    /** 이전 통화 정보를 얻기 */
    public long GetLastCallLog() {

        // Reads the newest call-log entry from the last day and returns its duration in seconds.
        // Example: at 1,000,000,000,000 ms the selection is date > 999,913,600,000, ordered date
        // desc, so row 0 is the latest call. Type and number are only logged. The result is 0 for
        // no row, a null cursor or any exception such as a missing read permission, so 0 does not
        // tell an error apart from a zero-length call.
        long duration = 0;
        try {
            Uri allCalls = Uri.parse("content://call_log/calls");
            // calls of the last day only
            String lastMinute = String.valueOf(new Date().getTime() - DAY_IN_MILISECONDS);

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[GetLastCallLog] lastMinute = " + lastMinute);

            Cursor c = mCtx.getContentResolver().query(allCalls, null, "date > " + lastMinute, null, "date desc");

            if (c != null) {
                // moveToFirst returns false on an empty cursor and nothing checks that result. The
                // count test below is what keeps column reads to cursors with at least one row.
                c.moveToFirst();
                if (c.getCount() > 0) {
                    // the last call type.
                    int type = Integer.parseInt(c.getString(c.getColumnIndex(CallLog.Calls.TYPE)));

                    // the last call number.
                    String number = c.getString(c.getColumnIndex("number"));
                    duration = c.getLong(c.getColumnIndex(CallLog.Calls.DURATION));

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[GetLastCallLog]" + "[CallLogObserver] numer = " + number +
                                " type = " + type + " duration = " + duration);

                } else {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[GetLastCallLog]" + "[CallLogObserver] c.getCount() = 0");
                }
                c.close();
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[GetLastCallLog]" + "[CallLogObserver] Call Logs Cursor is Empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "[GetLastCallLog] Error on onChange : " + e.toString());
        }
        return duration;
    }

    /**
     * Builds the call screen, and the order of steps matters. Views must be found before onInit,
     * because onInit and setPage write into them. onInit must run before the network check, since
     * setPage is what sets mStrFaceBookID. mbViewInternet must be final before the first layout
     * pass, when the global layout listener reads it.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onCreate] ======== start ! ======== ");
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; calling it after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.answer_main3);

        // With the memo popup preference set, finish() runs before any view, sensor, receiver or
        // database field is assigned. Everything in the else branch happens only when the
        // preference is unset.
        if (CommonPrefs.GetMemoPopUp(getApplicationContext())) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onCreate] finish( executing from backgound !!!) ! ========");
            finish();
        } else {
            // Caches the device locale in a shared static the first time an instance gets here;
            // later instances keep that first value.
            if (CustomerApp.mCurttentLocale == null) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onCreate] CustomerApp.mCurttentLocale is null ");
                CustomerApp.mCurttentLocale = getResources().getConfiguration().locale;
            }

            mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
            Intent intent = getIntent();
            mCBA = this;

            // The application context is used for preferences and the content resolver, so those
            // calls do not hold on to the activity.
            mCtx = getApplicationContext();

            WindowManager.LayoutParams mParams = getWindow().getAttributes();
            // Reads the window's brightness override as it is on entry; it is only logged.
            m_screenBright = mParams.screenBrightness;
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onCreate] m_screenBright =  " + m_screenBright);

            // keyguard window type
            getWindow().setType(2004);

            // These flags let the call screen appear over the lock screen, turn the display on,
            // dismiss a non-secure keyguard and keep the screen on while this window is visible.
            // Dimming during the call is then done through setBright rather than the screen
            // timeout.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            llFullScreenContainer = (LinearLayout) findViewById(R.id.ll_FullScreen);
            ll_hiddenScreen = (LinearLayout) findViewById(R.id.ll_hiddenScreen);
            llPhoneInfoContainer = (LinearLayout) findViewById(R.id.ll_PhoneInfo);

            ll_call_send = (LinearLayout) findViewById(R.id.ll_call_send);
            ll_call_send.setOnClickListener(this);

            ll_call_end = (LinearLayout) findViewById(R.id.ll_call_end);
            ll_call_end.setOnClickListener(this);

            ll_call_record = (LinearLayout) findViewById(R.id.ll_call_record);
            ll_call_record.setOnClickListener(this);

            ll_call_hide = (LinearLayout) findViewById(R.id.ll_call_hide);
            ll_call_hide.setOnClickListener(this);

            // Tapping the phone info block closes the screen only after the call has ended.
            // mbCallDisconnected is set by the DESTROY broadcast or by the IS_DESTROYED check in
            // onResume, and taps during a live call are ignored.
            OnClickListener mPhotosClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mbCallDisconnected) {
                        finish();
                    }
                }
            };
            llPhoneInfoContainer.setOnClickListener(mPhotosClickListener);

            progressbar = (ProgressBar) findViewById(R.id.progressBar1);

            mivCallAnimation = (ImageView) findViewById(R.id.iv_call_animation);
            mivCallConnected = (ImageView) findViewById(R.id.iv_call_connected);

            // The animation is started from a posted runnable, which runs after onCreate returns.
            // By then setPage has set call_in_btn or call_out_btn as the background when a
            // CallType extra was present. The cast expects the background to be an
            // AnimationDrawable.
            mivCallAnimation.post(new Runnable() {

                @Override
                public void run() {
                    mCallAnimation = (AnimationDrawable) mivCallAnimation.getBackground();
                    mCallAnimation.start();
                }
            });

            mivCallRecorded = (ImageView) findViewById(R.id.iv_call_recorded);

            // Runs once, on the first layout pass. The listener removes itself, using the API 16
            // name or the older deprecated one, so later layouts, including those its own
            // requestLayout calls cause, don't run it again. It reads mbViewInternet, which
            // onCreate finalizes after registering the listener; that works because layout only
            // happens after onCreate returns.
            ViewTreeObserver vto = llFullScreenContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] llFullScreenContainer.getHeight()= " +
                                llFullScreenContainer.getHeight());
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        llFullScreenContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] sdk ver = " + currentapiVersion +
                                    " removeOnGlobalLayoutListener()");
                    } else {
                        llFullScreenContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] sdk ver = " + currentapiVersion +
                                    " removeGlobalOnLayoutListener()");
                    }

                    // Without web content, the web view and its resize button are hidden, and the
                    // call list gets the height left after the call info bar and the phone info
                    // block. Example: a 1200 px container with a 200 px ll_callInfo and a 300 px
                    // phone info block gives a 700 px scroll view. ll_callInfo's layout-param
                    // height is used, so it must be a fixed size: MATCH_PARENT (-1) or
                    // WRAP_CONTENT (-2) would skew the sum.
                    if (mbViewInternet == false) {
                        mFBWebView.setVisibility(View.GONE);
                        mbtWebView.setVisibility(View.GONE);
                        int nH = llFullScreenContainer.getHeight()
                                - ll_callInfo.getLayoutParams().height
                                - llPhoneInfoContainer.getHeight();

                        ViewGroup.LayoutParams params = mscView.getLayoutParams();
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate] nH= " + nH +
                                    " mscView.params.height =  " +
                                    params.height + "mscView.getHight() = " + mscView.getHeight());

                        params.height = nH;
                        mscView.requestLayout();

                        mbtWebViewLoading.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        // With web content, the web view gets what remains after the call info
                        // bar, the scroll view's fixed layout height and the phone info block.
                        // Example: 1200 − 200 − 400 − 300 = 300 px for the web view. Layout-param
                        // heights must again be fixed pixel values for this to hold.
                        int nH = llFullScreenContainer.getHeight()
                                - ll_callInfo.getLayoutParams().height
                                - mscView.getLayoutParams().height
                                - llPhoneInfoContainer.getHeight();

                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " mnUnknownCalled = " + mnUnknownCalled);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " mbViewInternet = " + mbViewInternet);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " llFullScreenContainer= " +
                                    llFullScreenContainer.getHeight());
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " ll_callInfo= " +
                                    ll_callInfo.getLayoutParams().height);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " ll_counseil_title= " +
                                    ll_counseil_title.getLayoutParams().height);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " mscView= " + mscView
                                            .getLayoutParams().height);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " ll_memo_title= " +
                                    ll_memo_title.getLayoutParams().height);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " ll_memo_content= " +
                                    ll_memo_content.getLayoutParams().height);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                    " llPhoneInfoContainer= " +
                                    llPhoneInfoContainer.getHeight());

                        ViewGroup.LayoutParams params = mFBWebView.getLayoutParams();
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onCreate]" + " nH= " + nH +
                                    " mFBWebView.params.height =  " +
                                    params.height + "mFBWebView.getHight() = " + mFBWebView.getHeight());

                        params.height = nH;

                        mFBWebView.requestLayout();
                    }

                    // Saves the full-size container geometry. getHide and the bt_hide branch
                    // animate between this rectangle and one shortened to mnPhoneInfoHeight.
                    // Nothing updates these values after this first layout.
                    mnFullScreenLeft = llFullScreenContainer.getLeft();

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                " mnFullScreenLeft= " + mnFullScreenLeft);

                    mnFullScreenTop = llFullScreenContainer.getTop();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                " mnFullScreenTop= " + mnFullScreenTop);

                    mnFullScreenRight = llFullScreenContainer.getRight();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                " mnFullScreenRight= " + mnFullScreenRight);

                    // Full container height. The show branches also restore the window to this
                    // height, and the collapse branches offset the window by half of it.
                    mnPageHight = llFullScreenContainer.getHeight();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                " mnPageHight= " + mnPageHight);

                    // Saved top of the phone info block, restored as its top margin when the page
                    // is shown again. mnPhoneInfoHeight below is the height of the collapsed page.
                    mnPhoneInfoTopPos = llPhoneInfoContainer.getTop();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                " mnPhoneInfoTopPos= " + mnPhoneInfoTopPos);

                    mnPhoneInfoHeight = llPhoneInfoContainer.getHeight();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener]" +
                                " mnPhoneInfoHeight= " + mnPhoneInfoHeight);
                }
            });

            rl_counseil_info = (RelativeLayout) findViewById(R.id.rl_counseil_info);

            ll_callInfo = (LinearLayout) findViewById(R.id.ll_callInfo);

            ll_counseil_title = (LinearLayout) findViewById(R.id.ll_counseil_title);

            ll_memo_title = (LinearLayout) findViewById(R.id.ll_memo_title);
            ll_memo_content = (LinearLayout) findViewById(R.id.ll_memo_content);

            llAddView = (LinearLayout) findViewById(R.id.ll_add_list_container);

            mscView = (ScrollView) findViewById(R.id.scv_call_list);

            btDiss = (Button) findViewById(R.id.bt_endcall);
            btDiss.setOnClickListener(this);

            btAnswer = (Button) findViewById(R.id.bt_answer);
            btAnswer.setOnClickListener(this);

            btRecord = (Button) findViewById(R.id.bt_record);
            btRecord.setOnClickListener(this);

            mbtWebView = (Button) findViewById(R.id.bt_webview);

            mbtWebView.setOnClickListener(this);
            btHide = (Button) findViewById(R.id.bt_hide);
            btHide.setOnClickListener(this);
            mbtCallView = (Button) findViewById(R.id.bt_call_list);
            mbtCallView.setOnClickListener(this);

            btExit = (Button) findViewById(R.id.bt_exit);
            btExit.setOnClickListener(this);

            btPageNotFound = (Button) findViewById(R.id.bt_page_notfound);

            mbtWebViewLoading = (Button) findViewById(R.id.bt_webview_loading);
            mFBWebView = (WebView) findViewById(R.id.FBwebView);

            // Settings for pages loaded in the web view: password saving is off, and JavaScript,
            // automatic window opening, app cache and multiple windows are on.
            WebSettings webSettings = mFBWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            mFBWebView.setVerticalScrollbarOverlay(true);
            mFBWebView.getSettings().setSavePassword(false);
            mFBWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mFBWebView.getSettings().setAppCacheEnabled(true);
            mFBWebView.getSettings().setSupportMultipleWindows(true);
            mFBWebView.getSettings().supportZoom();
            mFBWebView.getSettings().setJavaScriptEnabled(true);

            // Hides the loading button and progress bar when any page finishes loading.
            // monitoringWait hides the same two views after five seconds, whichever happens first,
            // so both paths only hide and never show them.
            mFBWebView.setWebViewClient(new CustomWebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (CustomerApp.mbDebug)
                        Logger.i("CustomWebViewClient", "[onPageFinished:CallBlockActivity] =========================== called !!");
                    mbtWebViewLoading.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }

            });

            // The container's touch listener consumes every touch that reaches it (see
            // mViewTouchListener), so those touches go no further up the view hierarchy.
            llFullScreenContainer.setOnTouchListener(mViewTouchListener);

            // UnknowNumber=yes marks the caller as unknown. mnUnknownCalled is set here, before
            // onInit and the network checks below, which branch on this flag and on the same
            // extra.
            if ((intent != null) && (intent.hasExtra("UnknowNumber") == true)) {
                if (intent.getStringExtra("UnknowNumber").equalsIgnoreCase("yes")) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate] ====== unknown invisible =======");
                    mnUnknownCalled = 1;
                }
            }

            onInit();

            Context ctx = getApplicationContext();

            // The user's consent to load pages over mobile data: Y in any case allows it, and any
            // other value limits web content to Wi-Fi.
            String strDataNetworkUse = CommonPrefs.getSettingSec3Set1(ctx);
            ConnectivityManager connec =
                    (ConnectivityManager) ctx
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getNetworkInfo returns null for a network type the device doesn't have; mobile is
            // null-checked in the conditions below.
            NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (CustomerApp.mbDebug)
                Logger.i(
                        TAG,
                        "wifi.isConnected()=" + wifi.isConnected()
                                + " mobile.isConneted() = " + mobile.isConnected() +
                                "strDataNetworkUse=" + strDataNetworkUse
                        );

            // Starts true and is lowered in each branch that cannot load content. A customer with
            // a Facebook ID loads the mobile Facebook page on Wi-Fi, or on mobile data when
            // allowed. An unknown caller keeps the web view only when online under the same rules
            // and the auto-preview setting is Y. Every other case hides it.
            mbViewInternet = true;

            if (mStrFaceBookID != null) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onCreate] mStrFaceBookID != null ");
                if (!mStrFaceBookID.isEmpty()) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onCreate] mFBWebView.loadUrl()" +
                                "  https://m.facebook.com/" + mStrFaceBookID);
                    // Each page request is preceded by a Google Analytics event, Call_history / on
                    // / view_facebook, sent on the shared app tracker.
                    if (wifi.isConnected()) {
                        // to google analytics start
                        Tracker t = ((CustomerApp) getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Call_history")
                                .setAction("on")
                                .setLabel("view_facebook")
                                .build());
                        // to google analytics end
                        mFBWebView.loadUrl("https://m.facebook.com/" + mStrFaceBookID);
                    } else if (mobile != null && mobile.isConnected() && strDataNetworkUse.equalsIgnoreCase("Y") == true) {
                        // to google analytics start
                        Tracker t = ((CustomerApp) getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Call_history")
                                .setAction("on")
                                .setLabel("view_facebook")
                                .build());
                        // to google analytics end
                        mFBWebView.loadUrl("https://m.facebook.com/" + mStrFaceBookID);
                    } else {
                        mbViewInternet = false;
                    }
                } else {
                    mbViewInternet = false;

                }
            } else {
                // For unknown callers, onInit already started the search page load. This block
                // only decides whether the web view stays visible; it does not stop that load.
                if (mnUnknownCalled == 1) {
                    if (wifi.isConnected()) {
                        String strWifiAutoPreview = CommonPrefs.getSettingSec1Set2(mCtx);
                        if (strWifiAutoPreview.equalsIgnoreCase("Y") == true) {
                            mbViewInternet = true;
                        } else {
                            mbViewInternet = false;
                        }
                    } else if (mobile != null && mobile.isConnected() && strDataNetworkUse.equalsIgnoreCase("Y") == true) {
                        String strWifiAutoPreview = CommonPrefs.getSettingSec1Set2(mCtx);
                        if (strWifiAutoPreview.equalsIgnoreCase("Y") == true) {
                            mbViewInternet = true;
                        } else {
                            mbViewInternet = false;
                        }
                    } else {
                        mbViewInternet = false;
                    }
                } else {
                    // A caller who is neither marked unknown nor has a Facebook ID gets no web
                    // view.
                    mbViewInternet = false;
                }
            }
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onCreate] final mbViewInternet flag is " + mbViewInternet);

            // Starts the five-second fallback that hides the loading indicators even if no page
            // finishes.
            monitoringWait();

            btHide.setVisibility(View.VISIBLE);

            // The sensor is only looked up here. Listening starts in onStart and stops in onStop,
            // so readings arrive only while the activity is visible.
            m_sensor_manager = (SensorManager) getSystemService(SENSOR_SERVICE);
            m_sensor = m_sensor_manager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 센서타입 설정
            initWakeLock(getApplicationContext());

            // Watches the call log and its descendants, so CallLogObserver can append the latest
            // call's duration to the shown number. The Handler created here on the main thread
            // makes onChange run there, which it needs in order to touch views. It is unregistered
            // in onDestroy.
            mContentResolver = mCtx.getContentResolver();
            mObserver = new CallLogObserver(new Handler(), mCtx);
            mContentResolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, mObserver);

            // Sets the fade used for this activity's entrance.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            // to google analytics start
            Tracker t = ((CustomerApp) getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
            // Reports the Popup_call_history screen view and marks the start of a new analytics
            // session.
            t.setScreenName("Popup_call_history");
            t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
            // to google analytics end

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onCreate] ======== finish ! ======== ");
        }
    }

    public Handler mhandler;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views. Success, failure and unknown codes all end the same way: the web
     * loading button and progress bar are hidden. Only the log line differs.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case ERR_TRY_CATCHES: {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[handleMessage] =============== get Message : PROCESS_FAIL!!!!!!.  ");
                    mbtWebViewLoading.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    break;
                }
                case PROCESS_SUCCESS: {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG,
                                "[handleMessage]" +
                                        " get Message : PROCESS_SUCCESS. I will hide wait icon. ");
                    mbtWebViewLoading.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    break;
                }
                default: {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[handleMessage] =============== get Message : unknown!!!.  ");
                    mbtWebViewLoading.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    break;
                }
            } /* end of switch */
        }
    };

    /**
     * Starts a plain thread that sleeps five seconds and then sends PROCESS_SUCCESS, or
     * ERR_TRY_CATCHES if the sleep is interrupted. The message is obtained before the sleep and
     * sent from the background thread, and mHandler handles it on the main thread. Nothing cancels
     * the thread, so the message is delivered even if the activity has finished by then.
     */
    public void monitoringWait() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                try {
                    Thread.sleep(5000);
                } catch (Exception ie) {
                    if (CustomerApp.mbDebug)
                        Logger.e("TAG", "[monitoringWait][run]" +
                                "  Error :  " + ie.toString());
                    msg.arg1 = ERR_TRY_CATCHES;
                    mHandler.sendMessage(msg);
                    return;
                }
                if (CustomerApp.mbDebug)
                    Logger.i("TAG", "[monitoringWait][run]" +
                            "  Finish monitoring wait() ");
                msg.arg1 = PROCESS_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
        t.start();
    }

    /**
     * A color matrix with saturation 0 maps each pixel to its grey level. The filter is set on the
     * drawable passed in, and that same object is returned, so the caller's drawable is changed as
     * well.
     */
    protected Drawable convertToGrayscale(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        drawable.setColorFilter(filter);
        return drawable;
    }

    /**
     * Answers a ringing call without recording. It clears the record flag, disables the answer
     * button so a second tap does nothing, hides the send and record rows, then simulates a
     * headset button with flag 1, which clears the record flag once more.
     */
    public void getAnswer() {
        CommonPrefs.SaveCallRecordFlag(getApplicationContext(), false);
        btAnswer.setEnabled(false);
        ll_call_send.setVisibility(View.GONE);
        ll_call_record.setVisibility(View.GONE);
        answerCallHeadsetHook(1);
    }

    /**
     * Turns on recording for the current call. It sends an analytics event, hides the send and
     * record rows, disables the record button and swaps the ringing animation for the recording
     * one, then saves the record flag and start time. An outgoing call starts RecordService. Any
     * other call type is answered through the headset simulation with flag 2, which saves the flag
     * and a newer start time again. With no CallType extra, only the flag and time are saved.
     */
    public void getRecord() {
        // to google analytics start
        Tracker t = ((CustomerApp) mCBA.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Call_history")
                .setAction("on")
                .setLabel("recoding_call")
                .build());
        // to google analytics end
        ll_call_send.setVisibility(View.GONE);
        ll_call_record.setVisibility(View.GONE);
        btRecord.setEnabled(false);
        btRecord.setFocusable(false);

        mivCallAnimation.setVisibility(View.GONE);
        mivCallRecorded.setVisibility(View.VISIBLE);

        // The background is set before the post, so getBackground returns the recording
        // AnimationDrawable when the posted runnable runs.
        mivCallRecorded.setBackgroundResource(R.drawable.call_record_ani_btn);

        mivCallRecorded.post(new Runnable() {
            @Override
            public void run() {
                mCallRecorded = (AnimationDrawable) mivCallRecorded
                        .getBackground();
                mCallRecorded.start();
            }
        });

        Context ctx = getApplicationContext();
        // record.

        CommonPrefs.SaveCallRecordFlag(ctx, true);
        long nTime = System.currentTimeMillis();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onClick] recStartTime =  " + nTime);
        CommonPrefs.saveRecStartTime(ctx, nTime);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CallType")) {
            String strType = intent.getStringExtra("CallType");
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onClick] intent.getStringExtra - CallType ");

            if (strType.equalsIgnoreCase("OUTGOING_CALL")) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick] OUTGOING_CALL : record");

                Intent callIntent = new Intent(ctx,
                        RecordService.class);

                // startService returns null when the service component cannot be found; that case
                // is only logged.
                ComponentName name = ctx.startService(callIntent);

                if (name == null)
                    Log.e(TAG, "[onClick] startService for RecordService returned null ComponentName");
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick] " +
                            "INGOING_CALL : record");
                answerCallHeadsetHook(2);
            }

        } /* end of if */
    }

    /**
     * Ends the call through the hidden telephony interface and resets the call visuals. The end
     * button is disabled first, so repeated taps send no more requests. IS_TALK is saved as true
     * before the end request. A null telephony handle skips endCall silently, and a
     * RemoteException is printed. After either, the animations, loading button and progress bar
     * are hidden.
     */
    public void getCallEnd() {

        try {
            btDiss.setEnabled(false);

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[getCallEnd]" +
                        " getTeleService() : endCall ");
            CommonPrefs.savePreference(getApplicationContext(), "IS_TALK",
                    true);
            ITelephony telephony = getTeleService();
            if (telephony != null) {
                telephony.endCall();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mivCallAnimation.setVisibility(View.GONE);
        mivCallConnected.setVisibility(View.GONE);
        mivCallRecorded.setVisibility(View.GONE);
        mbtWebViewLoading.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Toggles the page between full size and collapsed to the phone info strip, keyed on
     * mnPageHideFlag (0 shown, 1 collapsed). The bt_hide branch of onClick repeats this logic, so
     * any change must be made in both. Collapsing animates the container's bottom between its full
     * bottom and mnFullScreenTop + mnPhoneInfoHeight, and shrinks the window when the animation
     * ends. Showing restores the window height first, then animates back. The flag flips as soon
     * as the animation starts.
     */
    public void getHide() {

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " llFullScreenContainer(" + llFullScreenContainer.getLeft() +
                    "," + llFullScreenContainer.getTop() + ") (" +
                    llFullScreenContainer.getRight() + "," +
                    llFullScreenContainer.getBottom() + ")width=" +
                    llFullScreenContainer.getWidth() + ",height=" +
                    llFullScreenContainer.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " llPhoneInfoContainer(" + llPhoneInfoContainer.getLeft() +
                    "," + llPhoneInfoContainer.getTop() + ") (" +
                    llPhoneInfoContainer.getRight() + "," +
                    llPhoneInfoContainer.getBottom() + ")width=" +
                    llPhoneInfoContainer.getWidth() + ",height=" +
                    llPhoneInfoContainer.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " rl_counseil_info(" + rl_counseil_info.getLeft() +
                    "," + rl_counseil_info.getTop() + ") (" +
                    rl_counseil_info.getRight() + "," +
                    rl_counseil_info.getBottom() + ")width=" +
                    rl_counseil_info.getWidth() + ",height=" +
                    rl_counseil_info.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " ll_callInfo(" + ll_callInfo.getLeft() +
                    "," + ll_callInfo.getTop() + ") (" +
                    ll_callInfo.getRight() + "," +
                    ll_callInfo.getBottom() + ")width=" +
                    ll_callInfo.getWidth() + ",height=" +
                    ll_callInfo.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " ll_counseil_title(" + ll_counseil_title.getLeft() +
                    "," + ll_counseil_title.getTop() + ") (" +
                    ll_counseil_title.getRight() + "," +
                    ll_counseil_title.getBottom() + ")width=" +
                    ll_counseil_title.getWidth() + ",height=" +
                    ll_counseil_title.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " ll_memo_title(" + ll_memo_title.getLeft() +
                    "," + ll_memo_title.getTop() + ") (" +
                    ll_memo_title.getRight() + "," +
                    ll_memo_title.getBottom() + ")width=" +
                    ll_memo_title.getWidth() + ",height=" +
                    ll_memo_title.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " ll_memo_content(" + ll_memo_content.getLeft() +
                    "," + ll_memo_content.getTop() + ") (" +
                    ll_memo_content.getRight() + "," +
                    ll_memo_content.getBottom() + ")width=" +
                    ll_memo_content.getWidth() + ",height=" +
                    ll_memo_content.getHeight());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[getHide][bt_hide] " +
                    " mFBWebView(" + mFBWebView.getLeft() +
                    "," + mFBWebView.getTop() + ") (" +
                    mFBWebView.getRight() + "," +
                    mFBWebView.getBottom() + ")width=" +
                    mFBWebView.getWidth() + ",height=" +
                    mFBWebView.getHeight());

        if (mnPageHideFlag == 0) {
            // 하단으로 이동
            ResizeMoveAnimation rma = new ResizeMoveAnimation(
                    llFullScreenContainer,
                    mnFullScreenLeft,
                    mnFullScreenTop,
                    mnFullScreenRight,
                    (mnFullScreenTop + mnPhoneInfoHeight),
                    mnFullScreenLeft,
                    mnFullScreenTop,
                    mnFullScreenRight,
                    llFullScreenContainer.getBottom());

            rma.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[getHide] onAnimationEnd ======== ");
                    // Once collapsed, the window is rebuilt as a full-width, wrap-content,
                    // translucent phone-priority window. It is not touch-modal, so touches outside
                    // it go to other windows while ACTION_OUTSIDE events still arrive here. It is
                    // shifted up by half the page height: with mnPageHight 1600, y = -800.
                    android.view.WindowManager.LayoutParams Params =
                            new android.view.WindowManager.LayoutParams(
                                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                                    android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                                    android.view.WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                            android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    PixelFormat.TRANSLUCENT);
                    Params.x = 0;
                    Params.y = -mnPageHight / 2;

                    mCBA.getWindow().setAttributes(
                            Params);

                    // Pins the phone info block to the top of the collapsed window with zero
                    // margins and its current width, and raises it above its siblings so it stays
                    // visible.
                    FrameLayout.LayoutParams rel_btn = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    rel_btn.gravity = Gravity.TOP
                            | Gravity.CENTER_HORIZONTAL;
                    rel_btn.leftMargin = 0;
                    rel_btn.topMargin = 0;
                    rel_btn.width = llPhoneInfoContainer.getWidth();

                    llPhoneInfoContainer.setLayoutParams(rel_btn);
                    llPhoneInfoContainer.bringToFront();

                    // Switches the hide button to the show icon, since the same button now
                    // reverses the toggle.
                    btHide.setBackgroundResource(R.drawable.call_show_btn);
                    btHide.bringToFront();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onclick] onAnimationRepeat ======== ");
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onclick] onAnimationStart ======== ");
                }

            });

            llFullScreenContainer
                    .startAnimation(rma);

            // Set while the animation is still running, so a second tap during it already takes
            // the show branch.
            mnPageHideFlag = 1;

        } else {
            // Showing gives the window back its full width and the saved page height, with the
            // same type and flags, before the container animates back to full size.
            android.view.WindowManager.LayoutParams Params =
                    new android.view.WindowManager.LayoutParams(
                            android.view.WindowManager.LayoutParams.MATCH_PARENT,
                            mnPageHight,
                            android.view.WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                    android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                            PixelFormat.TRANSLUCENT);

            getWindow().setAttributes(
                    Params);

            FrameLayout.LayoutParams rel_btn = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            rel_btn.gravity = Gravity.TOP
                    | Gravity.CENTER_HORIZONTAL;
            rel_btn.leftMargin = 0;
            // Puts the phone info block back at the top offset measured during the first layout.
            rel_btn.topMargin = mnPhoneInfoTopPos;
            rel_btn.width = llPhoneInfoContainer.getWidth();

            llPhoneInfoContainer.setLayoutParams(rel_btn);

            // 상단으로 이동
            ResizeMoveAnimation rma = new ResizeMoveAnimation(
                    llFullScreenContainer,
                    mnFullScreenLeft,
                    mnFullScreenTop,
                    mnFullScreenRight,
                    (mnFullScreenTop + mnPageHight),
                    mnFullScreenLeft,
                    mnFullScreenTop,
                    mnFullScreenRight,
                    (mnFullScreenTop + mnPhoneInfoHeight)
                    );

            rma.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[getHide] onAnimationEnd ======== ");
                    btHide.setBackgroundResource(R.drawable.call_hide_btn);
                    llPhoneInfoContainer.bringToFront();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onclick] onAnimationRepeat ======== ");
                }

                @Override
                public void onAnimationStart(Animation animation) {

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onclick] onAnimationStart ======== ");

                }

            });

            llFullScreenContainer
                    .startAnimation(rma);

            mnPageHideFlag = 0;

        }

    }

    /**
     * Geometry captured by the layout listener in onCreate. The hide and show toggles read it and
     * never update it, so it always describes the first layout.
     */
    private int mnPageHight;
    private int mnPhoneInfoTopPos; // Top position of phone call info
    private int mnPhoneInfoHeight; // Height of phone call info.

    private int mnFullScreenLeft;
    private int mnFullScreenTop;
    private int mnFullScreenRight;

    /**
     * Dispatches every click wired in onCreate by view id. The pairs ll_call_send/bt_answer,
     * ll_call_record/bt_record, ll_call_end/bt_endcall and ll_call_hide/bt_hide each lead to the
     * same action. The clicked view is stored in mView first; onResume and CallStateReceiver later
     * reuse it to replay a bt_hide click.
     */
    @Override
    public void onClick(View v) {
        mView = v;
        switch (v.getId()) {
            // Toggles the call list scroll view between its laid-out size and a panel filling the
            // counseling area above the phone info block. It shares mnRestoreFlag and the saved
            // button position mnbtWebViewPosX/Y with the bt_webview branch, so a click on one
            // toggle changes which branch the other takes next.
            case R.id.bt_call_list: {
                /*
                 * Handle the show/hide button for view buttons.
                 */
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            " llFullScreenContainer(" + llFullScreenContainer.getLeft() +
                            "," + llFullScreenContainer.getTop() + ") (" +
                            llFullScreenContainer.getRight() + "," +
                            llFullScreenContainer.getBottom() + ")width=" +
                            llFullScreenContainer.getWidth() + ",height=" +
                            llFullScreenContainer.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  llPhoneInfoContainer(" + llPhoneInfoContainer.getLeft() +
                            "," + llPhoneInfoContainer.getTop() + ") (" +
                            llPhoneInfoContainer.getRight() + "," +
                            llPhoneInfoContainer.getBottom() + ")width=" +
                            llPhoneInfoContainer.getWidth() + ",height=" +
                            llPhoneInfoContainer.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  rl_counseil_info(" + rl_counseil_info.getLeft() +
                            "," + rl_counseil_info.getTop() + ") (" +
                            rl_counseil_info.getRight() + "," +
                            rl_counseil_info.getBottom() + ")width=" +
                            rl_counseil_info.getWidth() + ",height=" +
                            rl_counseil_info.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  ll_callInfo(" + ll_callInfo.getLeft() +
                            "," + ll_callInfo.getTop() + ") (" +
                            ll_callInfo.getRight() + "," +
                            ll_callInfo.getBottom() + ")width=" +
                            ll_callInfo.getWidth() + ",height=" +
                            ll_callInfo.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  ll_counseil_title(" + ll_counseil_title.getLeft() +
                            "," + ll_counseil_title.getTop() + ") (" +
                            ll_counseil_title.getRight() + "," +
                            ll_counseil_title.getBottom() + ")width=" +
                            ll_counseil_title.getWidth() + ",height=" +
                            ll_counseil_title.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  ll_memo_title(" + ll_memo_title.getLeft() +
                            "," + ll_memo_title.getTop() + ") (" +
                            ll_memo_title.getRight() + "," +
                            ll_memo_title.getBottom() + ")width=" +
                            ll_memo_title.getWidth() + ",height=" +
                            ll_memo_title.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  ll_memo_content(" + ll_memo_content.getLeft() +
                            "," + ll_memo_content.getTop() + ") (" +
                            ll_memo_content.getRight() + "," +
                            ll_memo_content.getBottom() + ")width=" +
                            ll_memo_content.getWidth() + ",height=" +
                            ll_memo_content.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_call_list] " +
                            "  mscView(" + mscView.getLeft() +
                            "," + mscView.getTop() + ") (" +
                            mscView.getRight() + "," +
                            mscView.getBottom() + ")width=" +
                            mscView.getWidth() + ",height=" +
                            mscView.getHeight());

                /* Animation - Call List View. */
                if (mnRestoreFlag == 0) { // hide call View list

                    // Saves the scroll view's current top and bottom so the restore branch can
                    // animate back to them. The expanded rectangle runs from y 0 to the counseling
                    // panel height minus the phone info height: 1000 − 300 = 700 px, for example.
                    int nLeft = mscView.getLeft();
                    int nRight = mscView.getRight();

                    mnscViewBottomPos = mscView.getBottom();
                    mnscViewTopPos = mscView.getTop();

                    // bring to front
                    mscView.bringToFront();
                    llAddView.bringToFront();
                    mbtCallView.bringToFront();

                    ResizeMoveAnimation rma = new ResizeMoveAnimation(
                            mscView,
                            nLeft,
                            0,
                            nRight,
                            (rl_counseil_info.getHeight() - llPhoneInfoContainer
                                    .getHeight()),
                            nLeft,
                            mnscViewTopPos,
                            nRight,
                            mnscViewBottomPos
                            );

                    mscView.startAnimation(rma);

                    // The flag flips immediately. The listener attached just after startAnimation
                    // still gets every callback, because the animation only begins on the next
                    // drawing pass on this thread.
                    mnRestoreFlag = 1;

                    rma.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationEnd ======== ");

                            // After expanding, the toggle button returns at the top. On API 11 and
                            // later, its position is saved with getX/getY and it is moved to y =
                            // 1. Older versions save left and top and give it top-right gravity,
                            // zero top margin and a fixed 48×32 pixel size.
                            mbtCallView.setVisibility(View.VISIBLE);
                            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                mnbtWebViewPosX = mbtCallView.getX();
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick][onAnimationEnd] mbtCallView.getX() =  " +
                                            mbtCallView.getX() + " mbtCallView.getY() = " +
                                            mbtCallView.getY());

                                mnbtWebViewPosY = mbtCallView.getY();
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);
                                mbtCallView.setY(1);
                            } else {

                                mnbtWebViewPosX = mbtCallView.getLeft();

                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] mbtCallView.getLeft() =  " +
                                            mbtCallView.getLeft() +
                                            " mbtCallView.getTop() = " + mbtCallView.getTop());

                                mnbtWebViewPosY = mbtCallView.getTop();
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);

                                FrameLayout.LayoutParams rel_btn =
                                        new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                rel_btn.gravity = Gravity.TOP
                                        | Gravity.RIGHT;
                                rel_btn.topMargin = 0;
                                rel_btn.width = 48;
                                rel_btn.height = 32;

                                mbtCallView.setLayoutParams(rel_btn);

                            }
                            mbtCallView
                                    .setBackgroundResource(R.drawable.facebook_resize_btn_r);
                            mbtCallView.bringToFront();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationRepeat ======== ");
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationStart ======== ");
                        }

                    });

                    // Hidden while the animation runs; the end listener makes it visible again.
                    mbtCallView.setVisibility(View.GONE);

                } else {

                    // Restore: animates between the expanded rectangle and the saved top and
                    // bottom, then puts the button back at its saved position, using setX/setY on
                    // API 11 and later or a top margin on older versions. Finally the stacking
                    // order is rebuilt with the phone info block on top.
                    int nLeft = mscView.getLeft();
                    int nRight = mscView.getRight();

                    ResizeMoveAnimation rma = new ResizeMoveAnimation(
                            mscView,
                            nLeft,
                            mnscViewTopPos,
                            nRight,
                            mnscViewBottomPos,
                            nLeft,
                            0,
                            nRight,
                            (rl_counseil_info.getHeight() - llPhoneInfoContainer
                                    .getHeight())
                            );

                    mscView.startAnimation(rma);
                    mbtCallView
                            .setBackgroundResource(R.drawable.facebook_resize_btn);

                    mnRestoreFlag = 0;

                    rma.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationEnd ======== ");

                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationEnd mnbtWebViewPosX =  " + mnbtWebViewPosX +
                                        " mnbtWebViewPosY = " + mnbtWebViewPosY);
                            mbtCallView.setVisibility(View.VISIBLE);

                            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                mbtCallView.setX(mnbtWebViewPosX);

                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick][onAnimationEnd] mbtCallView.getX() =  " +
                                            mbtCallView.getX() + " mbtCallView.getY() = " +
                                            mbtCallView.getY());
                                mbtCallView.setY(mnbtWebViewPosY);
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);
                            } else {

                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] mbtCallView.getLeft() =  " +
                                            mbtCallView.getLeft() +
                                            " mbtCallView.getTop() = " + mbtCallView.getTop());
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);

                                FrameLayout.LayoutParams rel_btn =
                                        new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                rel_btn.gravity = Gravity.TOP
                                        | Gravity.RIGHT;
                                // On older versions the saved top, a float, is truncated to int
                                // and used as the top margin.
                                rel_btn.topMargin = (int) mnbtWebViewPosY;
                                rel_btn.width = 48;
                                rel_btn.height = 32;

                                mbtCallView.setLayoutParams(rel_btn);
                            }

                            mscView.bringToFront();
                            llAddView.bringToFront();
                            mbtCallView.bringToFront();
                            llPhoneInfoContainer.bringToFront();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationRepeat ======== ");
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationStart ======== ");

                        }

                    });

                    mbtCallView.setVisibility(View.GONE);

                }
                break;

            }

            // The same expand/restore toggle as bt_call_list, but for the web view, with its
            // laid-out top and bottom saved in mnTopOfWebViewO and mnBottomOfWebViewO. In the
            // expand branch both rectangles end at the counseling panel height minus the phone
            // info height and differ only in top (0 against the saved top). The restore branch
            // uses the saved bottom.
            case R.id.bt_webview: {

                /*
                 * Handle the web view resize button.
                 */
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            " llFullScreenContainer(" + llFullScreenContainer.getLeft() +
                            "," + llFullScreenContainer.getTop() + ") (" +
                            llFullScreenContainer.getRight() + "," +
                            llFullScreenContainer.getBottom() + ")width=" +
                            llFullScreenContainer.getWidth() + ",height=" +
                            llFullScreenContainer.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  llPhoneInfoContainer(" + llPhoneInfoContainer.getLeft() +
                            "," + llPhoneInfoContainer.getTop() + ") (" +
                            llPhoneInfoContainer.getRight() + "," +
                            llPhoneInfoContainer.getBottom() + ")width=" +
                            llPhoneInfoContainer.getWidth() + ",height=" +
                            llPhoneInfoContainer.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  rl_counseil_info(" + rl_counseil_info.getLeft() +
                            "," + rl_counseil_info.getTop() + ") (" +
                            rl_counseil_info.getRight() + "," +
                            rl_counseil_info.getBottom() + ")width=" +
                            rl_counseil_info.getWidth() + ",height=" +
                            rl_counseil_info.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  ll_callInfo(" + ll_callInfo.getLeft() +
                            "," + ll_callInfo.getTop() + ") (" +
                            ll_callInfo.getRight() + "," +
                            ll_callInfo.getBottom() + ")width=" +
                            ll_callInfo.getWidth() + ",height=" +
                            ll_callInfo.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  ll_counseil_title(" + ll_counseil_title.getLeft() +
                            "," + ll_counseil_title.getTop() + ") (" +
                            ll_counseil_title.getRight() + "," +
                            ll_counseil_title.getBottom() + ")width=" +
                            ll_counseil_title.getWidth() + ",height=" +
                            ll_counseil_title.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  ll_memo_title(" + ll_memo_title.getLeft() +
                            "," + ll_memo_title.getTop() + ") (" +
                            ll_memo_title.getRight() + "," +
                            ll_memo_title.getBottom() + ")width=" +
                            ll_memo_title.getWidth() + ",height=" +
                            ll_memo_title.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  ll_memo_content(" + ll_memo_content.getLeft() +
                            "," + ll_memo_content.getTop() + ") (" +
                            ll_memo_content.getRight() + "," +
                            ll_memo_content.getBottom() + ")width=" +
                            ll_memo_content.getWidth() + ",height=" +
                            ll_memo_content.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_webview] " +
                            "  mFBWebView(" + mFBWebView.getLeft() +
                            "," + mFBWebView.getTop() + ") (" +
                            mFBWebView.getRight() + "," +
                            mFBWebView.getBottom() + ")width=" +
                            mFBWebView.getWidth() + ",height=" +
                            mFBWebView.getHeight());

                /* Animation - FB Web View */
                if (mnRestoreFlag == 0) { // hide fb view

                    int nLeft = mFBWebView.getLeft();
                    int nRight = mFBWebView.getRight();

                    mnTopOfWebViewO = mFBWebView.getTop();
                    mnBottomOfWebViewO = mFBWebView.getBottom();

                    // bring to front
                    mFBWebView.bringToFront();
                    // The phone info block, resize button, loading button and progress bar are
                    // raised above the web view so they stay on top of the expanded page.
                    llPhoneInfoContainer.bringToFront();
                    mbtWebView.bringToFront();
                    mbtWebViewLoading.bringToFront();
                    progressbar.bringToFront();

                    // hide button view
                    mbtWebView.setVisibility(View.GONE);
                    ResizeMoveAnimation rma = new ResizeMoveAnimation(
                            mFBWebView,
                            nLeft,
                            0,
                            nRight,
                            (rl_counseil_info.getHeight() - llPhoneInfoContainer
                                    .getHeight()),
                            nLeft,
                            mnTopOfWebViewO,
                            nRight,
                            (rl_counseil_info.getHeight() - llPhoneInfoContainer
                                    .getHeight())
                            );

                    mFBWebView.startAnimation(rma);

                    mnRestoreFlag = 1;

                    rma.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick][R.id.bt_webview]" +
                                        " onAnimationEnd ======== ");
                            // The button stays INVISIBLE, still taking its space, while it is
                            // moved, and is shown again at the end of this listener.
                            mbtWebView.setVisibility(View.INVISIBLE);
                            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                mnbtWebViewPosX = mbtWebView.getX();
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick][onAnimationEnd] mbtWebView.getX() =  " +
                                            mbtWebView.getX() + " mbtWebView.getY() = " +
                                            mbtWebView.getY());

                                mnbtWebViewPosY = mbtWebView.getY();
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);
                                mbtWebView.setY(1);
                            } else {
                                mnbtWebViewPosX = mbtWebView.getLeft();

                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] mbtWebView.getLeft() =  " +
                                            mbtWebView.getLeft() +
                                            " mbtWebView.getTop() = " + mbtWebView.getTop());

                                mnbtWebViewPosY = mbtWebView.getTop();
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);

                                FrameLayout.LayoutParams rel_btn =
                                        new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                rel_btn.gravity = Gravity.TOP
                                        | Gravity.RIGHT;
                                rel_btn.topMargin = 0;
                                rel_btn.width = 48;
                                rel_btn.height = 32;

                                mbtWebView.setLayoutParams(rel_btn);

                            }

                            mbtWebView
                                    .setBackgroundResource(R.drawable.facebook_resize_btn_r);
                            mbtWebView.bringToFront();
                            mbtWebViewLoading.bringToFront();
                            progressbar.bringToFront();
                            mbtWebView.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationRepeat ======== ");
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationStart ======== ");
                        }

                    });
                } else {
                    int nLeft = mFBWebView.getLeft();
                    int nRight = mFBWebView.getRight();

                    ResizeMoveAnimation rma = new ResizeMoveAnimation(
                            mFBWebView,
                            nLeft,
                            mnTopOfWebViewO,
                            nRight,
                            mnBottomOfWebViewO,
                            nLeft,
                            0,
                            nRight,
                            (rl_counseil_info.getHeight() - llPhoneInfoContainer
                                    .getHeight())
                            );

                    mFBWebView.startAnimation(rma);
                    // The expand icon is set at the start of the restore animation, not at its
                    // end.
                    mbtWebView.setBackgroundResource(R.drawable.facebook_resize_btn);

                    mnRestoreFlag = 0;

                    rma.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationEnd ======== ");
                            mbtWebView.setVisibility(View.VISIBLE);
                            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                mbtWebView.setX(mnbtWebViewPosX);

                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick][onAnimationEnd] mbtWebView.getX() =  " +
                                            mbtWebView.getX() + " mbtWebView.getY() = " +
                                            mbtWebView.getY());
                                mbtWebView.setY(mnbtWebViewPosY);
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);
                            } else {

                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] mbtWebView.getLeft() =  " +
                                            mbtWebView.getLeft() +
                                            " mbtWebView.getTop() = " + mbtWebView.getTop());
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[onclick]" +
                                            "[onAnimationEnd] sdk ver = " + currentapiVersion);

                                FrameLayout.LayoutParams rel_btn =
                                        new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                rel_btn.gravity = Gravity.TOP
                                        | Gravity.RIGHT;
                                rel_btn.topMargin = (int) mnbtWebViewPosY;
                                rel_btn.width = 48;
                                rel_btn.height = 32;

                                mbtWebView.setLayoutParams(rel_btn);
                            }

                            mFBWebView.bringToFront();
                            mbtWebView.bringToFront();
                            mbtWebViewLoading.bringToFront();
                            progressbar.bringToFront();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationRepeat ======== ");
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick]" +
                                        " onAnimationStart ======== ");
                        }

                    }); /* end of setAnimationListener() */

                    mbtWebView.setVisibility(View.GONE);

                }

                break;

            }

            // The row variant logs and then answers through getAnswer, the same as bt_answer.
            case R.id.ll_call_send: // send answer.
            { // send answer
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick] ll_call_send ");

                getAnswer();

                break;

            }
            case R.id.bt_answer: // answer
            {
                getAnswer();
                break;
            }

            // The record row and the record button both start recording through getRecord; only
            // the row logs first.
            case R.id.ll_call_record: // record send.
            { // send record
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick] ll_call_record ");

                getRecord();
                break;

            }
            case R.id.bt_record: // record
            {
                getRecord();
                break;
            }
            // The end row and the end button both end the call through getCallEnd.
            case R.id.ll_call_end: // call end.
            { // send end call
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick] ll_call_end ");
                getCallEnd();
                break;
            }

            case R.id.bt_endcall: // cancel
            {
                getCallEnd();
                break;
            }
            case R.id.ll_call_hide: // hide.
            { // hide call info screen
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick] ll_call_hide ");
                getHide();
                break;

            }
            // Inline copy of getHide's toggle; ll_call_hide goes through getHide instead. onResume
            // and CallStateReceiver reach this branch by relabelling mView as bt_hide, so it also
            // reopens a collapsed page once the call has ended.
            case R.id.bt_hide: // hide
            {
                /*
                 * Handle the hide button.
                 */
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " llFullScreenContainer(" + llFullScreenContainer.getLeft() +
                            "," + llFullScreenContainer.getTop() + ") (" +
                            llFullScreenContainer.getRight() + "," +
                            llFullScreenContainer.getBottom() + ")width=" +
                            llFullScreenContainer.getWidth() + ",height=" +
                            llFullScreenContainer.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " llPhoneInfoContainer(" + llPhoneInfoContainer.getLeft() +
                            "," + llPhoneInfoContainer.getTop() + ") (" +
                            llPhoneInfoContainer.getRight() + "," +
                            llPhoneInfoContainer.getBottom() + ")width=" +
                            llPhoneInfoContainer.getWidth() + ",height=" +
                            llPhoneInfoContainer.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " rl_counseil_info(" + rl_counseil_info.getLeft() +
                            "," + rl_counseil_info.getTop() + ") (" +
                            rl_counseil_info.getRight() + "," +
                            rl_counseil_info.getBottom() + ")width=" +
                            rl_counseil_info.getWidth() + ",height=" +
                            rl_counseil_info.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " ll_callInfo(" + ll_callInfo.getLeft() +
                            "," + ll_callInfo.getTop() + ") (" +
                            ll_callInfo.getRight() + "," +
                            ll_callInfo.getBottom() + ")width=" +
                            ll_callInfo.getWidth() + ",height=" +
                            ll_callInfo.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " ll_counseil_title(" + ll_counseil_title.getLeft() +
                            "," + ll_counseil_title.getTop() + ") (" +
                            ll_counseil_title.getRight() + "," +
                            ll_counseil_title.getBottom() + ")width=" +
                            ll_counseil_title.getWidth() + ",height=" +
                            ll_counseil_title.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " ll_memo_title(" + ll_memo_title.getLeft() +
                            "," + ll_memo_title.getTop() + ") (" +
                            ll_memo_title.getRight() + "," +
                            ll_memo_title.getBottom() + ")width=" +
                            ll_memo_title.getWidth() + ",height=" +
                            ll_memo_title.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " ll_memo_content(" + ll_memo_content.getLeft() +
                            "," + ll_memo_content.getTop() + ") (" +
                            ll_memo_content.getRight() + "," +
                            ll_memo_content.getBottom() + ")width=" +
                            ll_memo_content.getWidth() + ",height=" +
                            ll_memo_content.getHeight());

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onClick][bt_hide] " +
                            " mFBWebView(" + mFBWebView.getLeft() +
                            "," + mFBWebView.getTop() + ") (" +
                            mFBWebView.getRight() + "," +
                            mFBWebView.getBottom() + ")width=" +
                            mFBWebView.getWidth() + ",height=" +
                            mFBWebView.getHeight());

                if (mnPageHideFlag == 0) {
                    // 하단으로 이동
                    ResizeMoveAnimation rma = new ResizeMoveAnimation(
                            llFullScreenContainer,
                            mnFullScreenLeft,
                            mnFullScreenTop,
                            mnFullScreenRight,
                            (mnFullScreenTop + mnPhoneInfoHeight),
                            mnFullScreenLeft,
                            mnFullScreenTop,
                            mnFullScreenRight,
                            llFullScreenContainer.getBottom());

                    rma.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationEnd ======== ");

                            android.view.WindowManager.LayoutParams Params =
                                    new android.view.WindowManager.LayoutParams(
                                            android.view.WindowManager.LayoutParams.MATCH_PARENT,
                                            android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                                            android.view.WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                                    android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                            PixelFormat.TRANSLUCENT);
                            Params.x = 0;
                            // Same offset as getHide: half the page height upward, for example
                            // 1600 → -800.
                            Params.y = -mnPageHight / 2;

                            mCBA.getWindow().setAttributes(
                                    Params);

                            FrameLayout.LayoutParams rel_btn = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            rel_btn.gravity = Gravity.TOP
                                    | Gravity.CENTER_HORIZONTAL;
                            rel_btn.leftMargin = 0;
                            rel_btn.topMargin = 0;
                            rel_btn.width = llPhoneInfoContainer.getWidth();

                            llPhoneInfoContainer.setLayoutParams(rel_btn);
                            llPhoneInfoContainer.bringToFront();

                            btHide.setBackgroundResource(R.drawable.call_show_btn);
                            btHide.bringToFront();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationRepeat ======== ");
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationStart ======== ");

                        }

                    });

                    llFullScreenContainer
                            .startAnimation(rma);

                    mnPageHideFlag = 1;

                } else {
                    android.view.WindowManager.LayoutParams Params =
                            new android.view.WindowManager.LayoutParams(
                                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                                    mnPageHight,
                                    android.view.WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                            android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    PixelFormat.TRANSLUCENT);

                    getWindow().setAttributes(
                            Params);

                    FrameLayout.LayoutParams rel_btn = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    rel_btn.gravity = Gravity.TOP
                            | Gravity.CENTER_HORIZONTAL;
                    rel_btn.leftMargin = 0;
                    rel_btn.topMargin = mnPhoneInfoTopPos;
                    rel_btn.width = llPhoneInfoContainer.getWidth();

                    llPhoneInfoContainer.setLayoutParams(rel_btn);

                    // 상단으로 이동
                    ResizeMoveAnimation rma = new ResizeMoveAnimation(
                            llFullScreenContainer,
                            mnFullScreenLeft,
                            mnFullScreenTop,
                            mnFullScreenRight,
                            (mnFullScreenTop + mnPageHight),
                            mnFullScreenLeft,
                            mnFullScreenTop,
                            mnFullScreenRight,
                            (mnFullScreenTop + mnPhoneInfoHeight)
                            );

                    rma.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationEnd ======== ");
                            btHide.setBackgroundResource(R.drawable.call_hide_btn);
                            llPhoneInfoContainer.bringToFront();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationRepeat ======== ");
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[onclick] onAnimationStart ======== ");

                        }

                    });

                    llFullScreenContainer
                            .startAnimation(rma);

                    mnPageHideFlag = 0;

                }

                break;

            }
            // The exit button, made visible once the call ends, closes the screen.
            case R.id.bt_exit: {

                finish();

                break;

            }

            default:
                break;
        }
    }

    /**
     * Fetches the telephony binder through reflection. It looks up the private getITelephony
     * method on the TelephonyManager's runtime class, makes it accessible and invokes it. Any
     * failure, such as a missing method or a security exception, is caught and logged, and null is
     * returned, so callers must check for null.
     */
    private ITelephony getTeleService() {
        ITelephony telephony = null;
        try {

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephony = (ITelephony) m.invoke(tm);
        } catch (Exception e)

        {
            Log.i(TAG, "getTeleService() Exception");
            e.printStackTrace();
        }
        return telephony;
    }

    /**
     * Answers incoming call.
     */
    private void answerCallHeadsetHook(int nFlag) {
        // Answers a ringing call by imitating a wired headset. It broadcasts a headset plug, a
        // HEADSETHOOK key down and up as media-button broadcasts limited to receivers holding
        // CALL_PRIVILEGED, then an unplug. nFlag 1 clears the saved record flag; any other value
        // sets it and stores the current time as the record start. Exceptions from the plug
        // broadcasts are logged, and the key press is sent regardless.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[answerCallHeadsetHook] start ! recordflag= " + nFlag);

        Context ctx = getApplicationContext();

        // record 1 : no record.
        // 2 : record.
        if (1 == nFlag) {
            CommonPrefs.SaveCallRecordFlag(ctx, false);
        } else {
            CommonPrefs.SaveCallRecordFlag(ctx, true);

            long nTime = System.currentTimeMillis();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[answerCallHeadsetHook] recStartTime =  " + nTime);
            CommonPrefs.saveRecStartTime(ctx, nTime);
        }

        // simulate plugging in a headset
        try {
            final Intent plugOnIntent = new Intent(
                    Intent.ACTION_HEADSET_PLUG);
            // FLAG_RECEIVER_REGISTERED_ONLY keeps the plug event from starting receivers declared
            // in manifests. state 1 means plugged and 0 unplugged.
            plugOnIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            plugOnIntent.putExtra("state", 1);
            plugOnIntent.putExtra("name", "Headset");
            sendOrderedBroadcast(plugOnIntent, null);
        } catch (Exception e) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "action.HEADSET_PLUG exception : " + e.toString());
        }

        // Simulate a press of the headset button to pick up the call
        Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK));
        Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK));
        // Down is sent before up so receivers see one complete press; the two ordered broadcasts
        // are dispatched in that order.
        sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");
        sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");

        // simulate unplugging the headset
        try {
            final Intent plugOffIntent = new Intent(
                    Intent.ACTION_HEADSET_PLUG);
            plugOffIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            plugOffIntent.putExtra("state", 0);
            plugOffIntent.putExtra("name", "Headset");
            sendOrderedBroadcast(plugOffIntent, null);
        } catch (Exception e) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "action.HEADSET_PLUG exception : " + e.toString());
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[answerCallHeadsetHook] finish ! ");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onStart] ========  start ======== ");

        super.onStart();

        // Resets the reading counter each time the activity becomes visible; the counter appears
        // only in the sensor log line.
        m_check_count = 0;
        // 이벤트 테스크를 걸기 위해서 리스너 등록함
        m_sensor_manager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_UI);

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onStart] ========  finish ======== ");

    }

    @Override
    protected void onStop() {

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onStop] ========  start ======== ");

        // Removing the listener here means the screen is not dimmed by readings while the activity
        // is hidden. The wake lock itself is freed only in onDestroy.
        super.onStop();
        // 이벤트 채크를 중지 시키고 싶을때 사용함
        m_sensor_manager.unregisterListener(this);

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onStop] ========  finish ======== ");

    }

    /**
     * Rebuilds the counseling history. It removes every row, reloads the list by incoming number
     * when mpb_id is 0 or -1 and by phonebook id otherwise (passing 16 as the third argument),
     * adds one row per record, then scrolls to the bottom. A null result leaves the container
     * empty.
     */
    private void updateCallList() {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[updateCallList]" +
                    " ========  start ======== mIncomingNumber=" + mIncomingNumber +
                    " mpb_id=" + mpb_id);

        llAddView.removeAllViews();

        if ((mpb_id == 0) || (mpb_id == -1)) {
            mDataList = mDbOpenHelper.getCounselingList3(mIncomingNumber, null, 16);
        } else {
            mDataList = mDbOpenHelper.getCounselingList3New(String.valueOf(mpb_id), null, 16);
        }

        if ((mDataList != null) && (CustomerApp.mbDebug == true)) {
            Logger.i(TAG, "[updateCallList] mIncomingNumber = " +
                    mIncomingNumber + " mDataList.size()=" + mDataList.size());
        }

        if (null != mDataList) {

            for (int i = 0; i < mDataList.size(); i++) {
                // For each record, an item layout is inflated and appended to mInflateView; the
                // entry at index i is then filled and added to the container.
                mInflateView.add((LinearLayout) LayoutInflater
                        .from(this).inflate(
                                R.layout.listitem_discuss_callblock,
                                null, true));

                TextView tvDate = (TextView) mInflateView.get(i).findViewById(
                        R.id.tv_date);

                TextView tvContent = (TextView) mInflateView.get(i).findViewById(
                        R.id.comment);

                LinearLayout ll_comment = (LinearLayout) mInflateView.get(i).findViewById(
                        R.id.ll_comment);

                LinearLayout ll_wrapper = (LinearLayout) mInflateView.get(i).findViewById(
                        R.id.ll_wrapper);

                TextView tvDuration = (TextView) mInflateView.get(i).findViewById(
                        R.id.tv_duration);

                CounselingData data = (CounselingData) mDataList.get(i);
                long nDuration = 0;

                if (!StringUtil.isNull(data.counseling_date)) {
                    tvDate.setText(CommonUtil.formattedDate(data.counseling_date,
                            "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
                } else {
                    tvDate.setText("");
                }

                if (data.content != null) {
                    tvContent.setText(data.content);
                }

                if (!StringUtil.isNull(data.counseling_date)) {
                    tvDate.setText(CommonUtil.formattedDate(data.counseling_date,
                            "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
                } else {
                    tvDate.setText("");
                }

                // The stored duration is a decimal string of seconds. Null or empty gives 0,
                // anything else is parsed, and a non-numeric string throws. It is multiplied by
                // 1000 for milliSecondsToTimer: "65" becomes 65,000 ms, shown as "01:05".
                if (data.duration == null) {
                    nDuration = 0;

                } else {
                    if (CustomerApp.mbDebug == true)
                        Logger.i(TAG, "[getview] data.duration = " +
                                data.duration);
                    if (!data.duration.isEmpty()) {
                        nDuration = Long.parseLong(data.duration);

                    } else {
                        nDuration = 0;
                    }
                }

                tvDuration.setText(milliSecondsToTimer(nDuration * 1000));

                // Types "1" and "3" get a left bubble aligned left; every other type is drawn as a
                // right bubble aligned right.
                boolean bleft = false;
                if (data.type.equalsIgnoreCase("1")) { // inbound
                    bleft = true;

                } else if (data.type.equalsIgnoreCase("3")) { // missed
                    bleft = true;

                }

                ll_comment.setBackgroundResource(bleft ? R.drawable.bubble_left
                        : R.drawable.bubble_right);
                ll_wrapper.setGravity(bleft ? (Gravity.LEFT)
                        : Gravity.RIGHT);

                llAddView.addView(mInflateView.get(i));

            } /* end of for */

            // Scrolling is posted so it runs after the new rows are laid out; scrolling
            // immediately would use the old content height.
            mscView.post(new Runnable() {

                @Override
                public void run() {
                    mscView.fullScroll(ScrollView.FOCUS_DOWN);

                }
            });

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[updateCallList] ========  finish ======== ");

        } /* end of if */

    }

    /**
     * Registers the state receiver, refreshes the counseling history and, when the IS_DESTROYED
     * preference is set, puts the screen in its ended state. Registration happens on each resume
     * and is undone on each pause, tracked by m_registrFlag.
     */
    @Override
    protected void onResume() {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onResume] ========  start ======== ");

        if (mReceiver == null) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onResume] mReceiver = new CallStateReceiver(); ");
            mReceiver = new CallStateReceiver();
        } /* end of if */

        // The same receiver is registered twice, once per action, so both actions reach onReceive.
        // A single unregisterReceiver call in onPause removes both registrations.
        registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.DESTROY"));
        registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.CONNECTED"));

        m_registrFlag = true;
        super.onResume();

        // With a list already loaded, the rows are rebuilt. Otherwise the list is retried by
        // number, and only when it is found does setPage run; updateCallList then clears those
        // rows and rebuilds them.
        if (mDataList != null) {
            updateCallList();
        } else {
            mDataList = mDbOpenHelper
                    .getCounselingList3(
                            mIncomingNumber,
                            null, 16);

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onResume] getCounselingList3() mIncomingNumber = " +
                        mIncomingNumber);
            if (mDataList != null) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onResume] getCounselingList3() mDataList is not null");
                setPage();
                updateCallList();

            }

            mbJustFirtFlag = false;
        }

        // IS_DESTROYED set means the call ended while this screen was away. The controls are
        // swapped for the exit button, as CallStateReceiver does, and a collapsed page is reopened
        // by replaying a bt_hide click.
        if ((CommonPrefs.loadPreference(getApplicationContext(), "IS_DESTROYED")) == true)
        {
            if (CustomerApp.mbDebug)
                Logger.i(
                        TAG, "[onResume]" +
                                " 왜 AdPhone 위로 뜨남...");
            mbCallDisconnected = true;

            ll_call_hide.setVisibility(View.GONE);
            ll_call_send.setVisibility(View.GONE);
            ll_call_record.setVisibility(View.GONE);
            ll_call_end.setVisibility(View.GONE);
            btDiss.setVisibility(View.GONE);
            btAnswer.setVisibility(View.GONE);
            btRecord.setVisibility(View.GONE);
            btExit.setVisibility(View.VISIBLE);

            mivCallAnimation.setVisibility(View.GONE);
            mivCallRecorded.setVisibility(View.GONE);

            // 숨었을 경우는 다시 노출시킴
            if (mnPageHideFlag == 1) {
                // mView is non-null here: mnPageHideFlag becomes 1 only inside onClick, which
                // stores the clicked view first.
                mView.setId(R.id.bt_hide);
                onClick(mView);
            }
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onResume] ========  finish ======== ");
    }

    /**
     * Unregisters only after a matching registration in onResume, because unregisterReceiver
     * throws for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        if (CustomerApp.mbDebug)
            Logger.i(
                    TAG, "[onPause] ======== start ! ======== ");
        if (mReceiver != null) {

            if (m_registrFlag) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onPause]" +
                            " unregisterReceiver(mReceiver);");
                unregisterReceiver(mReceiver);
                m_registrFlag = false;
            }

        }

        super.onPause();

        if (CustomerApp.mbDebug)
            Logger.i(
                    TAG, "[onPause] ======== finish ! ======== ");

    }

    /**
     * Releases a held wake lock and stops the call-log observer. The sensor listener has already
     * been removed in onStop.
     */
    @Override
    protected void onDestroy() {

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onDestroy] ========  ");

        super.onDestroy();

        destoryWakeLock();

        if (mContentResolver != null)
            mContentResolver.unregisterContentObserver(mObserver);

        mbThreadStopFlag = true;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Created by initWakeLock in onCreate. It is null before that and after destoryWakeLock has
     * released a held lock.
     */
    private PowerManager.WakeLock m_WakeLock = null;
    private int m_check_count = 0;

    private float m_screenBright = 0;
    private boolean mbDisplaySet = false;
    private boolean mbGoodBye = false;
    /**
     * 1 when the launching intent marks the caller unknown, otherwise 0.
     */
    private int mnUnknownCalled = 0;
    /**
     * Whether the web view is kept. onCreate finalizes it, and the layout listener reads it once.
     */
    private boolean mbViewInternet = true;
    /**
     * The last clicked view, kept so that a bt_hide click can be replayed later.
     */
    public View mView = null;
    /**
     * Turns true when the call ends, through the DESTROY broadcast or IS_DESTROYED on resume, and
     * nothing here sets it back. After that, proximity readings no longer dim the screen or swap
     * panels, and tapping the phone info block closes the screen.
     */
    public boolean mbCallDisconnected = false;
    private int mnTopOfWebViewO;
    /**
     * Saved toggle-button position, shared by the call-list and web-view toggles and written at
     * the end of whichever expand animation ran last.
     */
    private float mnbtWebViewPosX;
    private float mnbtWebViewPosY;

    private int mnBottomOfWebViewO;
    private int mnscViewTopPos;

    private int mnscViewBottomPos;

    /**
     * Proximity readings below 1.0 count as near and call accquireWakeLock; readings of 1.0 or
     * more count as far and call releaseWakeLock. Example: 0.0 acquires and dims during a live
     * call, and 3.0 releases and restores. Events from other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onSensorChanged] ======== start ! ======== ");
        int accuracy = event.accuracy;
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onSensorChanged]" +
                        " ======== Sensor.TYPE_PROXIMITY ======== ");

            m_check_count++;

            String str = "최대치 : " + event.sensor.getMaximumRange()
                    + ", 체크 횟수 : " + m_check_count;
            String str2 = " 현재 거리 : " + event.values[0];

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onSensorChanged] " + str + " " + str2);

            // A NaN reading fails both comparisons and changes nothing.
            if (event.values[0] < 1.0) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onSensorChanged]" +
                            " screen turn off !!!! ");
                accquireWakeLock();
            } else if (event.values[0] >= 1.0) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onSensorChanged]" +
                            " screen turn on !!!! ");
                releaseWakeLock();
            }
        } /* end of if */
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onSensorChanged] ======== finish ! ======== ");
    } /* end of onSensorChanged() */

    /**
     * onCreate()에서 한번만 호출되므로 초기 로딩시 세팅 값을 위주로 만듭니다.
     */
    private void onInit() {
        // Resolves the caller and fills the screen. The number comes from the incoming_call_number
        // extra, or from the saved call number when that extra is missing or empty. Customers are
        // looked up by the CountryNumber extra when present, else by the number. A found customer
        // loads history by phonebook id and returns after setPage. Otherwise history is loaded by
        // number, the call-type buttons are set and, for an unknown caller, a web search for the
        // formatted number starts.
        mbJustFirtFlag = true;

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("incoming_call_number")) {
            mIncomingNumber = intent.getStringExtra("incoming_call_number");
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onInit]" +
                    " ======== start ! " + mIncomingNumber + "  ======== ");

        if (mIncomingNumber == null) {
            mIncomingNumber = CommonPrefs.getCallNumber(getApplicationContext());
        } else {
            if (mIncomingNumber.isEmpty() == true) {
                mIncomingNumber = CommonPrefs.getCallNumber(getApplicationContext());
            }
        }

        // mpb_id stays 0 without a pb_id extra; an extra stored with a type other than long yields
        // the -1 default.
        if (intent.hasExtra("pb_id")) {
            mpb_id = intent.getLongExtra("pb_id", -1);
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onInit]" +
                    " ======== mpb_id= " + mpb_id);

        if (intent.hasExtra("CountryNumber") == true) {
            String strNumer = intent.getStringExtra("CountryNumber");
            // Kept for setPage, which retries the Customer2Data lookup with this value when the
            // lookup by number finds nothing.
            mstrCountryNumber = strNumer;
            mCustomerData = mDbOpenHelper
                    .getCustomerListByMobileNumberNew(strNumer);
        } else {

            mCustomerData = mDbOpenHelper
                    .getCustomerListByMobileNumberNew(mIncomingNumber);
        }

        // With customer records, history is queried by the phonebook id as a string: mpb_id 42
        // gives "42", and a missing pb_id extra leaves it at "0".
        if (mCustomerData != null) {
            mDataList = mDbOpenHelper
                    .getCounselingList3New(
                            String
                                    .valueOf(mpb_id),
                            null,
                            16);
            setPage();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onInit] ======== finish ! ======== ");
            return;
        } else {
            mDataList = mDbOpenHelper
                    .getCounselingList3(
                            mIncomingNumber,
                            null, 16);

            setPage();

            TextView tvNumber = (TextView) findViewById(R.id.tv_mobile_number);
            tvNumber.setText(getFormattedPhoneNumber(mIncomingNumber));

            // A number of "0" is shown as blank here; setPage puts the private-number label in the
            // name field for the same value.
            if (mIncomingNumber.equalsIgnoreCase("0")) {
                tvNumber.setText("");
            }

            if (intent != null && intent.hasExtra("CallType")) {
                String strType = intent.getStringExtra("CallType");
                if (CustomerApp.mbDebug)
                    Logger.i(
                            TAG, "[onInit] intent.getStringExtra - CallType ");

                if (strType.equalsIgnoreCase("OUTGOING_CALL")) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onInit] OUTGOING_CALL ");
                    btAnswer.setVisibility(View.GONE);
                    ll_call_send.setVisibility(View.GONE);
                } else {
                    if (CustomerApp.mbDebug)
                        Logger.i(
                                TAG, "[onInit] INGOING_CALL ");
                    btAnswer.setVisibility(View.VISIBLE);
                }
            } /* end of if */

            // For an unknown caller, a web search is loaded for the number parsed against the
            // network country. A valid number keeps the formatting it was entered with, an invalid
            // one goes through the platform formatter, and one that fails to parse is used raw.
            if (intent != null && (intent.hasExtra("UnknowNumber") == true)) {
                if (intent.getStringExtra("UnknowNumber").equalsIgnoreCase("yes")) {

                    String phoneNumber = mIncomingNumber;

                    String formattedNumber = null;

                    Phonenumber.PhoneNumber phoneNumberProto;
                    TelephonyManager tpMgr = (TelephonyManager) mCBA
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String strlocale = tpMgr.getNetworkCountryIso();

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onInit] INCOMMING_CALL : locale= " + strlocale);

                    String strlocale2 = tpMgr.getSimCountryIso();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onInit] INCOMMING_CALL : locale2= " + strlocale2);

                    // getNetworkCountryIso returns a lower-case ISO code, while libphonenumber
                    // expects upper-case region codes, hence toUpperCase.
                    String defaultCountry = strlocale.toUpperCase();
                    try {
                        phoneNumberProto = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountry);
                        boolean isNumberValid = mphoneUtil.isValidNumber(phoneNumberProto);
                        if (isNumberValid) {
                            formattedNumber =
                                    mphoneUtil.formatInOriginalFormat(phoneNumberProto,
                                            defaultCountry);
                        } else {
                            formattedNumber =
                                    PhoneNumberUtils.formatNumber(mIncomingNumber);
                        }
                    } catch (NumberParseException ex) {
                        formattedNumber = mIncomingNumber;
                    }

                    mFBWebView.loadUrl("https://www.google.com/search?q="
                            + formattedNumber);
                } /* end of if */
            }

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onInit] ======== finish ! ======== ");

        }

    }

    /**
     * Fills the caller header and the history rows. Buttons and the ringing icon follow the
     * CallType extra. The name comes from the customer list when there is one; otherwise from
     * Customer2Data found by number, then by country number, then by the negated digits of the
     * number. Rows are appended to llAddView without clearing it first, and the not-found button
     * shows when mDataList is null.
     */
    private void setPage() {
        if (CustomerApp.mbDebug)
            Logger.i(
                    TAG, "[setPage] ======== start ! ======== ");

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CallType")) {
            String strType = intent.getStringExtra("CallType");
            if (CustomerApp.mbDebug)
                Logger.i(
                        TAG, "[setPage] intent.getStringExtra - CallType ");

            if (strType.equalsIgnoreCase("OUTGOING_CALL")) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[setPage] OUTGOING_CALL ");
                btAnswer.setVisibility(View.GONE);
                ll_call_send.setVisibility(View.GONE);
                mivCallAnimation
                        .setBackgroundResource(R.drawable.call_out_btn);
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(
                            TAG, "[setPage] INGOING_CALL ");
                btAnswer.setVisibility(View.VISIBLE);
                mivCallAnimation
                        .setBackgroundResource(R.drawable.call_in_btn);
            }
        } /* end of if */

        TextView tvNumber = (TextView) findViewById(R.id.tv_mobile_number);
        TextView tvName = (TextView) findViewById(R.id.tv_call_block_name);
        TextView tvCompany = (TextView) findViewById(R.id.tv_call_block_company);
        TextView tvMemo = (TextView) findViewById(R.id.tv_call_block_memo);
        TextView tvUType = (TextView) findViewById(R.id.tv_call_block_type);
        String customerNames = "";
        // Customer2Data of kind "u" found by number, or else by country number, adds the bracketed
        // tab5 label to the type field. The same record supplies the fallback name and memo below.
        Customer2Data data2 = mDbOpenHelper.getCustomer2ByMobileNumberNew(mIncomingNumber, "u");
        if (data2 != null) {
            tvUType.setText("[" + getString(R.string.tab5_text) + "]");
        } else {
            tvUType.setText("");
            data2 = mDbOpenHelper.getCustomer2ByMobileNumberNew(mstrCountryNumber, "u");

            if (data2 != null) {
                tvUType.setText("[" + getString(R.string.tab5_text) + "]");
            }
        }

        // The loop appends the first name and then breaks whenever another entry follows, so
        // exactly the first name is shown. With size 1, name 0 is added and the loop ends; with
        // size 3, name 0 is added and 3 > 1 breaks. Company, memo and the social IDs also come
        // from entry 0, so the list must not be empty.
        if (mCustomerData != null) {
            for (int i = 0; i < mCustomerData.size(); i++) {
                customerNames += mCustomerData.get(i).name;
                if (mCustomerData.size() > i + 1) {
                    break;
                }
            }

            tvNumber.setText(getFormattedPhoneNumber(mIncomingNumber));

            tvName.setText(customerNames);
            tvName.setSelected(true);

            if (mCustomerData.get(0).company_name != null) {
                tvCompany.setText(mCustomerData.get(0).company_name);
            }

            if (mCustomerData.get(0).memo != null) {
                tvMemo.setText(mCustomerData.get(0).memo);
            }

            tvMemo.setSelected(true);

            // Read by onCreate right after onInit returns, to decide whether to load the Facebook
            // page.
            mStrFaceBookID = mCustomerData.get(0).strFaceBookID;
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[setPage] mStrFaceBookID = " + mStrFaceBookID);
            mStrTwitterID = mCustomerData.get(0).strTwitterID;
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[setPage] mStrTwitterID  = " + mStrTwitterID);
        }
        else {
            tvNumber.setText(getFormattedPhoneNumber(mIncomingNumber));
            tvName.setText("");
            // The name field starts as the formatted number, then is replaced by a Customer2Data
            // name when one is found.
            tvName.setText(getFormattedPhoneNumber(mIncomingNumber));

            tvName.setSelected(true);
            tvCompany.setText("");
            tvMemo.setText("");

            if (data2 != null) {
                if ((data2.memo != null) && (data2.memo.isEmpty() == false)) {
                    tvMemo.setText(data2.memo);
                }
                if ((data2.name != null) && (data2.name.isEmpty() == false)) {
                    tvName.setText(data2.name);
                }
            } else {

                // Last fallback: a key made by negating the digits of the number. Example:
                // "010-1234-5678" gives digits "01012345678", parsed as 1012345678, key
                // "-1012345678". A number with no digits makes parseLong throw.
                long pb_id = (long) (0 - Long.parseLong(CommonUtil
                        .getOnlyNumberString(mIncomingNumber)));

                Customer2Data cs2 = mDbOpenHelper.getCustomer2ByMobileNumberNew(
                        String
                                .valueOf(pb_id));
                if (cs2 != null) {

                    if ((cs2.name != null) && (cs2.name.isEmpty() == false)) {
                        tvName.setText(cs2.name);
                    }
                    if ((cs2.memo != null) && (cs2.memo.isEmpty() == false)) {
                        tvMemo.setText(cs2.memo);
                    }
                }

            }

            // A number of "0" shows the private-number string in place of any name found above.
            if (mIncomingNumber.equalsIgnoreCase("0")) {
                tvName.setText(getString(R.string.private_number));
            }

        }

        if (mDataList != null) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[setPage] INGOING_CALL null != mDataList ");
            // Screen size is read once per instance from the system display metrics and cached
            // behind mbDisplaySet. nWidth is 70% of the width, for example 1080 → 756, and is only
            // logged.
            if (!mbDisplaySet) {
                DisplayMetrics displayMetrics = Resources.getSystem()
                        .getDisplayMetrics();
                mnScreenWidth = displayMetrics.widthPixels;
                mnScreenHeight = displayMetrics.heightPixels;
                mbDisplaySet = true;
            }

            int nWidth = (mnScreenWidth * 7) / 10;

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[setPage] nWidth =" + nWidth);

            if (CustomerApp.mbDebug)
                Logger.i(
                        TAG, "[setPage] mDataList.size() =" + mDataList.size());

            // Builds rows the same way as updateCallList, except that content is passed to setText
            // even when null.
            for (int i = 0; i < mDataList.size(); i++) {
                mInflateView.add((LinearLayout) LayoutInflater
                        .from(this).inflate(
                                R.layout.listitem_discuss_callblock,
                                null, true));

                TextView tvDate = (TextView) mInflateView.get(i).findViewById(
                        R.id.tv_date);

                TextView tvContent = (TextView) mInflateView.get(i).findViewById(
                        R.id.comment);

                LinearLayout ll_comment = (LinearLayout) mInflateView.get(i).findViewById(
                        R.id.ll_comment);

                LinearLayout ll_wrapper = (LinearLayout) mInflateView.get(i).findViewById(
                        R.id.ll_wrapper);

                TextView tvDuration = (TextView) mInflateView.get(i).findViewById(
                        R.id.tv_duration);

                CounselingData data = (CounselingData) mDataList.get(i);

                if (!StringUtil.isNull(data.counseling_date)) {
                    tvDate.setText(CommonUtil.formattedDate(data.counseling_date,
                            "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
                } else {
                    tvDate.setText("");
                }
                tvContent.setText(data.content);

                if (!StringUtil.isNull(data.counseling_date)) {
                    tvDate.setText(CommonUtil.formattedDate(data.counseling_date,
                            "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
                } else {
                    tvDate.setText("");
                }

                long nDuration = 0;

                if (data.duration == null) {
                    nDuration = 0;

                } else {
                    if (!data.duration.isEmpty()) {
                        nDuration = Long.parseLong(data.duration);

                    } else {
                        nDuration = 0;
                    }
                }

                tvDuration.setText(milliSecondsToTimer(nDuration * 1000));

                boolean bleft = false;
                if (data.type.equalsIgnoreCase("1")) { // inbound
                    bleft = true;

                } else if (data.type.equalsIgnoreCase("3")) { // missed
                    bleft = true;

                }

                ll_comment.setBackgroundResource(bleft ? R.drawable.bubble_left
                        : R.drawable.bubble_right);
                ll_wrapper.setGravity(bleft ? (Gravity.LEFT)
                        : Gravity.RIGHT);

                llAddView.addView(mInflateView.get(i));

            } /* end of for */

            mscView.post(new Runnable() {

                @Override
                public void run() {
                    mscView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            // The not-found button is hidden whenever a history list exists, even an empty one,
            // and shown when the query returned null.
            btPageNotFound.setVisibility(View.GONE);

        } /* end of if */
        else {
            Log.e(TAG, "[setPage] CustomerData is null");
            btPageNotFound.setVisibility(View.VISIBLE);
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[setPage] ======== finish ! ======== ");
    }

    @Override
    protected void onBackTask(Object[] input) {
        super.onBackTask(input);
    }

    @Override
    protected void onPostBackTask() {
        super.onPostBackTask();
    }

    /**
     * Returns true for every event, so the container consumes all touches that reach it; down and
     * move are only logged.
     */
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[OnTouchListener]" +
                                "  MotionEvent.ACTION_DOWN ");
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[OnTouchListener]" +
                                "  MotionEvent.ACTION_MOVE ");
                    break;
                }
                default:
                    break;
            }
            return true;
        } /* end of onTouch() */
    }; /* end of onTouchListener */

    /**
     * ACTION_OUTSIDE arrives because the collapsed window sets FLAG_WATCH_OUTSIDE_TOUCH. It is
     * consumed and ignored, and every other event goes to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onTouchEvent] " + event);
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onTouchEvent] " +
                        "MotionEvent.ACTION_OUTSIDE !!! ");
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back is swallowed, so the call screen cannot be dismissed this way; it is closed by the
     * finish calls elsewhere in this class.
     */
    @Override
    public void onBackPressed() {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onBackPressed] ======== !! ");
        return;
    }

    /**
     * For back, the web view steps back through its history when it can, returning false;
     * otherwise the key is consumed. Other keys go to the default handling. Neither back path
     * closes the activity here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CustomerApp.mbDebug)
            Logger.i(
                    TAG, "[onKeyDown] ======== start !!! ");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onKeyDown]" +
                        " ======== KeyEvent.KEYCODE_BACK !!! ");

            // 뒤로가기 눌렀을 때 웹뷰에 이전 페이지가 있으면 뒤로 이동합니다.
            if (mFBWebView.canGoBack()) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[onKeyDown]" +
                            " web-view back !!!!!! ");
                mFBWebView.goBack();
                return false;
            }

            return true;
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onKeyDown]" +
                    " ======== finish !!! ");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the call-ended broadcast while registered, which is between onResume and onPause. It
     * clears IS_DESTROYED, marks the call disconnected, swaps the call controls for the exit
     * button and reopens a collapsed page through a replayed bt_hide click. It closes the activity
     * when the hide-history setting is Y. The connected action is only logged.
     */
    public class CallStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[CallStateReceiver][onReceive]" +
                        " ======== start ! ======== ");
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.prilarex.action.DESTROY")) {

                // Cleared because this receiver applies the ended state directly; onResume applies
                // the same state when it finds the flag true.
                CommonPrefs.savePreference(context, "IS_DESTROYED", false);

                mbCallDisconnected = true;

                ll_call_hide.setVisibility(View.GONE);
                ll_call_send.setVisibility(View.GONE);
                ll_call_record.setVisibility(View.GONE);
                ll_call_end.setVisibility(View.GONE);
                btDiss.setVisibility(View.GONE);
                btAnswer.setVisibility(View.GONE);
                btRecord.setVisibility(View.GONE);
                btExit.setVisibility(View.VISIBLE);
                mivCallAnimation.setVisibility(View.GONE);
                mivCallRecorded.setVisibility(View.GONE);

                // mView is non-null here for the same reason as in onResume: the flag is set only
                // inside onClick, after mView is stored.
                if (mnPageHideFlag == 1) {
                    mView.setId(R.id.bt_hide);
                    onClick(mView);
                }

                String strhidehistory = CommonPrefs.getSettingHideHistory(context);
                if (strhidehistory.equalsIgnoreCase("Y") == true) {
                    if (CustomerApp.mbDebug)
                        Logger.i(
                                TAG, "[CallStateReceiver][onReceive] " +
                                        "======== CommonConst.Action.DESTORY : strhidehistory.equalsIgnoreCase(Y) == true ======== ");
                    finish(); // 전화 접속이 끊어졌을 때 액티비티 Killing
                } else {
                    if (CustomerApp.mbDebug)
                        Logger.i(
                                TAG, "[CallStateReceiver][onReceive]" +
                                        " ======== CommonConst.Action.DESTORY : strhidehistory.equalsIgnoreCase(Y) == false ======== ");
                }

                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[CallStateReceiver][onReceive]" +
                            " ======== CommonConst.Action.DESTORY ======== ");

            } else if (action
                    .equalsIgnoreCase("com.prilarex.action.CONNECTED")) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[CallStateReceiver][onReceive]" +
                            " ======== CommonConst.Action.CONNECTED ======== ");
            }

            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[CallStateReceiver][onReceive]" +
                        " ======== finish ! ======== ");
        }
    }

    /**
     * True between a registration in onResume and the matching unregister in onPause.
     */
    private boolean m_registrFlag = false;

    private ContentResolver mContentResolver = null;
    private CallLogObserver mObserver;

    /**
     * Row views for the history list, appended by setPage and updateCallList and read back by
     * index.
     */
    private ArrayList<LinearLayout> mInflateView = new ArrayList<LinearLayout>();

    private WebView mFBWebView;
    private Button mbtWebView;
    private Button mbtWebViewLoading;
    private Button mbtCallView;
    private LinearLayout llAddView;
    /**
     * Counseling history. null means no query returned data, which onResume uses to decide whether
     * to retry by number.
     */
    private ArrayList<CounselingData> mDataList;
    private String mIncomingNumber;
    /**
     * Customers matching the number; a non-null list sends onInit and setPage down the
     * known-customer path.
     */
    private ArrayList<CustomerData> mCustomerData;
    private Context mCtx;

    private RelativeLayout rl_counseil_info;
    private LinearLayout ll_callInfo;
    private LinearLayout ll_counseil_title;
    private LinearLayout ll_memo_title;
    private LinearLayout ll_memo_content;
    private ScrollView mscView;
    private Button btDiss;

    private Button btAnswer;
    private Button btRecord;
    private Button btPageNotFound;

    private Button btHide;
    private Button btExit;
    private ProgressBar progressbar;
    private ImageView mivCallAnimation;
    private ImageView mivCallConnected;
    private AnimationDrawable mCallAnimation;
    private ImageView mivCallRecorded;
    private AnimationDrawable mCallRecorded;

    private int mnScreenWidth;

    private int mnScreenHeight;
    private String mStrFaceBookID = null;
    private String mStrTwitterID = null;

    /**
     * 0 while the call list and web view are at their laid-out size, 1 after either was expanded;
     * both toggles read and flip it.
     */
    private int mnRestoreFlag = 0;

    /**
     * 0 while the page is shown, 1 after a hide click collapsed it.
     */
    private int mnPageHideFlag = 0;

    /**
     * Phonebook id from the pb_id extra. It is 0 when the extra is absent, and 0 or -1 make
     * updateCallList query by number.
     */
    private long mpb_id = 0;
    private boolean mbJustFirtFlag = false;
    /**
     * The CountryNumber extra, or null when the intent has none.
     */
    private String mstrCountryNumber = null;

    /**
     * Called on the main thread, through the Handler given at registration, whenever the call log
     * changes. It reads the newest entry from the last day and appends its duration in brackets to
     * the number shown. Example: "010-1234-5678" with 65 s becomes "010-1234-5678 ( 01:05 )". The
     * text is appended, so each notification adds another bracket. Errors, including a missing
     * permission or text that isn't a String, are logged and ignored.
     */
    public class CallLogObserver extends ContentObserver {
        /**
         * Application context passed from onCreate, used only to reach the content resolver.
         */
        private Context context;

        public CallLogObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[CallLogObserver][onChange]" +
                        " ==== start ==== ");

            try {
                Uri allCalls = Uri.parse("content://call_log/calls");
                // calls of the last day only
                String lastMinute = String.valueOf(new Date().getTime() - DAY_IN_MILISECONDS);
                Cursor c = context.getContentResolver().query(allCalls, null, "date > " +
                        lastMinute, null, "date desc");

                if (c != null) {
                    c.moveToFirst();
                    if (c.getCount() > 0) {

                        int type = Integer.parseInt(c.getString(c
                                .getColumnIndex(CallLog.Calls.TYPE))); // the last call type.

                        String number = c.getString(c
                                .getColumnIndex("number")); // the last call number.
                        long duration = c.getLong(c
                                .getColumnIndex(CallLog.Calls.DURATION));

                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[CallLogObserver][onChange] numer = " +
                                    number +
                                    " type = " +
                                    type +
                                    " duration = " +
                                    duration);

                        TextView tvNumber = (TextView) findViewById(R.id.tv_mobile_number);

                        // append the call duration to the shown number
                        String strtmp = (String) tvNumber.getText();
                        tvNumber.setText(strtmp + " ( " +
                                milliSecondsToTimer(duration * 1000) + " )");

                    }
                    c.close();
                } else {

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[CallLogObserver][onChange]" +
                                " Call Logs Cursor is Empty");
                }

            } catch (Exception e) {
                Log.e(TAG, "Error on onChange : " + e.toString());
            }
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[CallLogObserver][onChange]" +
                        " ==== finish ==== ");
        }
    }
    
    /**
     * Formats a millisecond count as [h:]mm:ss. Hours appear only when non-zero and are not
     * padded; minutes and seconds are padded to two digits, and leftover milliseconds are dropped.
     * Example: 3,725,000 ms gives 1 h with remainder 125,000, which is 2 min and 5 s, so
     * "1:02:05". 65,000 gives "01:05", and 0 gives "00:00".
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        String minuteString = "";
        String strHour = "";
        
        // Convert total duration into time
           int hours = (int)(milliseconds/(1000*60*60));
           // The cast applies to the remainder before dividing by 60,000. The remainder is below
           // 3,600,000, so the int cast is exact.
           int minutes = (int)(milliseconds%(1000*60*60))/(1000*60);
           int seconds = (int) ((milliseconds%(1000*60*60)%(1000*60)/1000));
           // Add hours if there
        if(hours > 0){
            strHour = String.valueOf(hours) + ":";
        }
           
           // Prepending 0 to seconds if it is one digit
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;}
           
           if(minutes < 10){ 
               minuteString = "0" + minutes;
           }else{
               minuteString = "" + minutes;}           
           
           finalTimerString = strHour + minuteString + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }
    
    /**
     * Formats a number for display, using the network country as the default region. A number
     * libphonenumber accepts as valid keeps the formatting it was entered with, an invalid one is
     * formatted by the platform's PhoneNumberUtils, and a parse failure returns the input
     * unchanged.
     */
    public String getFormattedPhoneNumber(String strNumber) {
        String formattedNumber = "";
        boolean isNumberValid = false;
        String phoneNumber = strNumber;
        Phonenumber.PhoneNumber phoneNumberProto;
        TelephonyManager tpMgr = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String strlocale = tpMgr.getNetworkCountryIso();
        tpMgr.getSimCountryIso();

        // The network ISO code comes in lower case, while libphonenumber expects upper-case region
        // codes.
        String defaultCountry = strlocale.toUpperCase();
        try {
            phoneNumberProto = mphoneUtil
                    .parseAndKeepRawInput(phoneNumber,
                            defaultCountry);
            isNumberValid = mphoneUtil.isValidNumber(phoneNumberProto);
            if (isNumberValid) {
                formattedNumber = mphoneUtil
                        .formatInOriginalFormat(
                                phoneNumberProto,
                                defaultCountry);
            } else {
                formattedNumber = PhoneNumberUtils
                        .formatNumber(phoneNumber);
            }
        } catch (NumberParseException ex) {
            formattedNumber = strNumber; // Invalid number.
        }
        
        return formattedNumber;
    }
}/* end of class */
