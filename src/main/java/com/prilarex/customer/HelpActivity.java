/*
 * Shows the bundled help page in a WebView under a coloured Sherlock action bar. The back key
 * first steps back through the WebView's history; when there is none, or when Up is pressed,
 * onBackPressed opens HomeActivity and closes this screen.
 */
package com.prilarex.customer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.prilarex.customer.util.Logger;

public class HelpActivity extends SherlockActivity
{
    public static final String TAG = "[HelpActivity]";
    /**
     * Applied in onCreate before super.onCreate, because a theme must be set before the window
     * content is created.
     */
    public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;

    private WebView mFBWebView;

    private boolean mbBackPressed = false;
    private int mnBackCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(THEME);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar bar = getSupportActionBar();
        // The bar gets a solid colour and a custom home icon; Up is enabled so android.R.id.home
        // reaches onMenuItemSelected.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33b5e5")));
        bar.setIcon(R.drawable.ic_home2);

        mFBWebView = (WebView)findViewById(R.id.FBwebView);

        mFBWebView.getSettings().setJavaScriptEnabled(true);
        mFBWebView.setVerticalScrollbarOverlay(true);
        mFBWebView.getSettings().setSavePassword(true);
        mFBWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mFBWebView.getSettings().setAppCacheEnabled(true);
        mFBWebView.getSettings().setSupportMultipleWindows(true);
        mFBWebView.getSettings().supportZoom();
        mFBWebView.getSettings().setJavaScriptEnabled(true);

        setTitle(getApplicationContext().getString(R.string.title_activity_help));
        // Fully transparent, so the layout's background shows behind the page.
        mFBWebView.setBackgroundColor(0x00000000);

        // The page file is read from the APK's assets folder.
        mFBWebView.loadUrl("file:///android_asset/help.htm");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Up goes through onBackPressed; every item, handled or not, is reported as consumed by
        // returning true.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        boolean bRet = false;

        if (CustomerApp.mbDebug)  Logger.i(TAG, "[onKeyDown] ======== start !!! " );

        // Back pages through WebView history first and leaves only at its first page, returning
        // true only in that case; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (CustomerApp.mbDebug)  Logger.i(TAG, "[onKeyDown] ======== KeyEvent.KEYCODE_BACK !!! " );
            if(mFBWebView.canGoBack())   {

                if (CustomerApp.mbDebug)  Logger.i(TAG, "[onKeyDown] web-view back !!!!!! " );

                mFBWebView.goBack();

            }   else    {

                this.onBackPressed();
                bRet = true;
            }

        }
        else    {

            if (CustomerApp.mbDebug)  Logger.i(TAG, "[onKeyDown] ======== finish !!! " );

            bRet = super.onKeyDown(keyCode, keyEvent);
        }

        return bRet;
    }

    @Override
    public void onBackPressed () {

        // super.onBackPressed already finishes this activity. CLEAR_TOP with SINGLE_TOP reuses an
        // existing HomeActivity in the task.
        super.onBackPressed();

        if (CustomerApp.mbDebug)  Logger.i(TAG, "[onBackPressed] start ========");

        mbBackPressed = true;

        Intent help= new Intent(this, HomeActivity.class);
        help.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(help);

        this.finish();

        if (CustomerApp.mbDebug)  Logger.i(TAG, "[onBackPressed] finish ========");
    }

    @Override
    protected void onPause()
    {
        if (CustomerApp.mbDebug) Logger.i(TAG, "[onPause] start ========");

        super.onPause();

        if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] finish ========");
    }
}
