/*
 * Serves as a base for the app's activities: it sets shared CustomerApp flags across the
 * lifecycle, wraps CommonDialog display, and runs work off the UI thread behind a modal
 * "Loading..." progress dialog. Background work has two modes: startBackTask calls the overridable
 * onBackTask on the worker thread and then onPostBackTask on the UI thread, while startBacTask
 * invokes a named public method by reflection and passes its result to a second named method. A
 * soft-keyboard helper shows input after a short delay or hides it at once.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prilarex.customer.common.CommonDialog;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;

import java.lang.reflect.Method;

public class BaseActivity extends Activity{
	
	private static final String TAG = "[BaseActivity]";
	
	protected CommonDialog mCommonDialog;

	private BackgroundAsyncTask _backTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		// Boolean.parseBoolean yields true only for "true" in any letter case; any other resource
		// value gives false.
		CustomerApp.isCompany = Boolean.parseBoolean(getString(R.string.is_company));
		
	}
	
	@Override
	protected void onResume(){
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onResume] start ======== ");
		}
		
		// Cleared on each resume of any subclass, before onStop later calls
		// CommonUtil.checkUserLeave.
		CustomerApp.isNeedUserLeave = false;
		
		super.onResume();
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onResume] finish ========  : CustomerApp.isNeedUserLeave = false");
		}
	}
	
	@Override
	protected void onPause(){
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onPause]  called ========");
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onStop] start ========");
		}
		
		CommonUtil.checkUserLeave(getApplicationContext());
		super.onStop();
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onStop] finsh ========");
		}
	}
	
	@Override
	protected void onDestroy(){
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onDestroy] start ======== ");
		}
		
		super.onDestroy();
		
		if( CustomerApp.mbDebug){
			Logger.i(TAG, "[onDestroy] finish ======== ");
		}
	}
	
	
	/**
	 * Common Dialog showSingleDialog method
	 * @param title
	 * @param contents
	 */
	protected void showSingleDialog(String title, String contents){
		
		// Each show method overwrites mCommonDialog, so dissmissDialog closes only the most
		// recently shown dialog.
		mCommonDialog = new CommonDialog(this, title, contents);
		mCommonDialog.show();
	}
	
	protected void showSingleDialog(String title, String contents, CommonDialog.onRightClickListener listenr){
		
		mCommonDialog = new CommonDialog(this, title, contents, listenr);
		mCommonDialog.show();
	}
	
	protected void showDoubleDialog(String title, String contents, View.OnClickListener clickListener){
		
		mCommonDialog = new CommonDialog(this, title, contents, clickListener);
		mCommonDialog.show();
	}
	
	/**
	 * close common dialog
	 */
	protected void dissmissDialog(){
		if(mCommonDialog != null){
			mCommonDialog.dismiss();
		}
	}
	//*********************************************************
	//Background AsyncTask
	//*********************************************************
	protected void onBackTask(Object[] input){
		//Override  And Run...
	}
	
	protected void onPostBackTask(){
		//Override  And Run...
	}
	
	protected final void startBackTask(Object input){
		// A new task object is needed on each call because an AsyncTask can be executed only once;
		// the field keeps only the latest.
		_backTask = new BackgroundAsyncTask();
		_backTask.execute(input);
	}
	
	protected void startBacTask(Object srcClass, String methodName, String destMethod, Object...srcParams){
		_backTask = new BackgroundAsyncTask(srcClass,methodName,destMethod,srcParams);
		// srcClass is passed as input, but the reflective path ignores input and uses the fields
		// set by the constructor.
		_backTask.execute(srcClass);
	}
	
	
	private class BackgroundAsyncTask extends  AsyncTask<Object, Integer, Object>{
		ProgressDialog progressDialog;

		Object _srcClass = null;
		String _methodName = null;
		String _destMethod = null;
		Object[] _srcParams = null;
		boolean _flag = false;
		
		public BackgroundAsyncTask(){
			progressDialog =  new ProgressDialog(BaseActivity.this);
			// A true _flag selects the override mode; the reflective constructor leaves it false.
			_flag = true;
		}
		
		public BackgroundAsyncTask(Object srcClass, String methodName, String destMethod, Object...params){	
			progressDialog =  new ProgressDialog(BaseActivity.this);

			_srcClass = srcClass;
			_methodName = methodName;
			_destMethod = destMethod;
			_srcParams = params;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			super.onPostExecute(result);
			if(progressDialog != null || progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			// Reflective mode: hand the result to the destination method
			if(_flag){
				onPostBackTask();
			}else{
				try {
					// destMethod must be public and declare exactly one Object parameter; a
					// missing method or a throwing target is printed and otherwise ignored.
					Method m = _srcClass.getClass().getMethod(_destMethod,Object.class);	
					m.invoke(_srcClass, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			
			if(!progressDialog.isShowing()){
				progressDialog.setOwnerActivity(BaseActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Loading...");
				
				progressDialog.show();
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... input) {
			
			Object o = null;		
			
			if(_flag){
				// Runs on the worker thread, so overrides of onBackTask must not touch views; the
				// result stays null in this mode.
				BaseActivity.this.onBackTask(input);
			}else{
				try{
					
					Class[] classParams = null;
					if(_srcParams  != null){
						classParams = new Class[_srcParams.length];
						for(int i =0;i<_srcParams.length;i++){
							
							Object src =(Object)_srcParams[i];
							// Parameter types come from the arguments' runtime classes, so the
							// target must declare those exact types: an int argument arrives boxed
							// and matches only an Integer parameter, and a null argument throws
							// here, leaving the result null.
							classParams[i] = src.getClass();
						}
					}
					
					// getMethod finds only public methods, including inherited ones.
					Method m = _srcClass.getClass().getMethod(_methodName, classParams);
					o = m.invoke(_srcClass, _srcParams);
	
				}catch(Exception e){
					e.printStackTrace();
				} 
				
			}
			return o;			
		}

		@Override
		protected void onCancelled() {
			
			if(progressDialog != null || progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			if(CustomerApp.mbDebug){
				Logger.i(TAG, "Base Async onCancelled!!!!!!!!!!!!");
			}
			
			super.onCancelled();
		}  
	};
	
	protected void setVisiableSoftKeyboard(final View v, boolean flag) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (flag) {
			Handler mHandler = new Handler();
			// Showing is delayed 200 ms and posted through this handler, while hiding happens
			// immediately.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					
					if(CustomerApp.mbDebug){
						Logger.d(TAG, "runnable");
					}
					// 1 is InputMethodManager.SHOW_IMPLICIT.
					imm.showSoftInput(v, 1);
				}
			}, 200);
		}else{
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
}
