/*
 * Runs the customer login screen: it checks a first-run marker file, fills the form from saved
 * preferences, and either hands off to FBLoginActivity or sends the typed credentials to a TCP
 * server. The manual path validates four fields, opens a CustomerClientSocket and sends one
 * colon-separated request. The reply comes back as a message to mTCPSocketHandler, which passes
 * its text to handleString. handleString splits the dollar-separated reply; on result "00" it
 * stores the credentials, ensures a settings row exists and opens CustomerActivity, otherwise it
 * clears saved credentials and shows an error dialog.
 */
package com.prilarex.customer;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prilarex.customer.common.CommonDialog;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.LoginData;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.network.CustomerClientSocket;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class LoginActivity extends BaseActivity {
	public static final String TAG = "[LoginActivity]";

	private static final String DIV = ":";
	/**
	 * Field separator in server replies, matched literally by indexOf; DIV is used only when
	 * building the outgoing request.
	 */
	private static final String DIVREG = "$";

	/**
	 * Compared as exact strings against the fifth reply field, so "0" would not match "00".
	 */
	private static final String LOGIN_RESULT_SUCCESS = "00";
	private static final String LOGIN_RESULT_RESIGNED = "01";
	private static final String LOGIN_RESULT_NON_TARGET = "02";
	private static final String LOGIN_RESULT_NON_LICENSED = "03";
	private static final String LOGIN_RESULT_UNKNOWN_COCODE = "06";
	private static final String LOGIN_RESULT_UNKNOWN_USERID = "07";
	private static final String LOGIN_RESULT_PWD_MISMATCH = "08";
	private static final String LOGIN_RESULT_UNKNOWN_ERROR = "09";

	protected CommonDialog mCommonDialog;
	private Button btLogin;
	private EditText etServerAddr;
	private EditText etCompanyCode;
	private EditText etLoginId;
	private EditText etLoginPwd;
	private Date expireDay = new Date(114, 5, 30); // 2014-06-30
	private int iTCPServerPort = 6670;
	/**
	 * Overwritten in onCreate by the address saved in CommonPrefs and again in login() by the
	 * address field before any connect.
	 */
	private String sServerIP = "203.0.113.33";
	private LoginData loginData = null;
	private CustomerClientSocket scs = null;
	/**
	 * Starts true and nothing in this class sets it to false, so login() takes the hand-off branch
	 * unless that changes.
	 */
	private Boolean isAutoLogin = true;
	private DbOpenHelper mDbOpenHelper;
	private ContextWrapper mCtxW = null;
	/**
	 * Set in onCreate from the marker file; stays false if reading or creating the file throws.
	 */
	private boolean mbFirstInstalled = false;
	/**
	 * Created during activity construction, so it is bound to the main thread's Looper and
	 * handleString runs on the UI thread; only what == 2 carries a String reply in obj, other
	 * codes are ignored.
	 */
	private Handler mTCPSocketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				handleString((String) msg.obj);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);

        // A case-insensitive "OK" EXIT extra records that the user left and finishes before any
        // field is bound or login() runs; the return keeps the rest of onCreate from executing.
        if(getIntent().hasExtra("EXIT")){
        	if(getIntent().getStringExtra("EXIT").equalsIgnoreCase("OK")){
        		if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] exit ok true!!!!!");
        		CommonPrefs.SaveUserLeave(getApplicationContext(), true);
        		finish();
        		return;
        	}
    		if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] start-1 !!!!!");
        } else {
        	if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] start-2 !!!!!");
        }

		if(mCtxW == null){
			mCtxW = new ContextWrapper(this);
		}

		File fdir = mCtxW.getFilesDir();
		String strInstallCheckFile = (fdir.getAbsolutePath() + "/" + "install.dat");
		// Marker file: '1' is written on first run, '2' means the restore has finished
		byte buffer[] = new byte[1];
		try {
			File f = new File(strInstallCheckFile);
			// A missing marker means first run; a failed createNewFile is treated the same way so
			// setup is not skipped.
			if(!f.exists()) {
				if (f.createNewFile()) {
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]File created: "+ strInstallCheckFile);
					FileOutputStream fileOutput = new FileOutputStream(f);
					buffer[0] = '1';
					fileOutput.write(buffer);
					fileOutput.close();
					mbFirstInstalled = true;
				}else{
					mbFirstInstalled = true;
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]Fail creating file : "+strInstallCheckFile);
				}
			} else {
				FileInputStream fileInput = new FileInputStream(f);
				fileInput.read(buffer);
				fileInput.close();
				// An empty marker file leaves the buffer at 0, which is not '2', so it also counts
				// as an unfinished first install.
				if(buffer[0] != '2'){
					mbFirstInstalled = true;
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]아직 복구중이었다.. 복구할 데이터가 남아 있다...");
				} else {
					mbFirstInstalled = false;
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]복구 완료했다....");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		btLogin = (Button) findViewById(R.id.bt_login);
		etServerAddr = (EditText) findViewById(R.id.et_server_addr);
		etCompanyCode = (EditText) findViewById(R.id.et_company_code);
		etLoginId = (EditText) findViewById(R.id.et_login_id);
		etLoginPwd = (EditText) findViewById(R.id.et_login_pwd);

		loginData = new LoginData();
		loginData.login_id = CommonPrefs
				.GetUserId(getApplicationContext());
		loginData.login_pwd = CommonPrefs
				.GetUserPwd(getApplicationContext());
		loginData.company_code = CommonPrefs
				.GetCompanyCode(getApplicationContext());
		sServerIP = CommonPrefs.GetServerIp(getApplicationContext());

		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		// On a first install the helper's database is closed here, before any settings lookup in
		// handleString reopens it through the same helper.
		if(mbFirstInstalled){
			mDbOpenHelper.closeDatabase();
		}
		// With no saved address the field shows a default host name instead of an empty box.
		if (StringUtil.isNull(sServerIP)) {
			etServerAddr.setText("www.login-server.example");
		} else {
			etServerAddr.setText(sServerIP);
		}
        etCompanyCode.setText(loginData.company_code);
        etLoginId.setText(loginData.login_id);
        etLoginPwd.setText(loginData.login_pwd);

		// "".equals returns false for null, so a missing preference counts as present (1); the AND
		// of the four flags is nonzero only when all four are 1.
		int res1 = "".equals(CommonPrefs.GetUserId(getApplicationContext())) ? 0
				: 1;
		int res2 = "".equals(CommonPrefs.GetUserPwd(getApplicationContext())) ? 0
				: 1;
		int res3 = "".equals(CommonPrefs.GetCompanyCode(getApplicationContext())) ? 0
				: 1;
		int res4 = "".equals(sServerIP) ? 0 : 1;
		if ((res1 & res2 & res3 & res4) != 0) {
			loginData.login_id = CommonPrefs
					.GetUserId(getApplicationContext());
			loginData.login_pwd = CommonPrefs
					.GetUserPwd(getApplicationContext());
			loginData.company_code = CommonPrefs
					.GetCompanyCode(getApplicationContext());
			isAutoLogin = true;
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] login()-1 called ");
			login();
		} else {
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] login()-2 called ");
			login();
		}

		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * Either hands off to FBLoginActivity and finishes, or validates the form and sends one login
	 * request whose reply arrives later through mTCPSocketHandler; it returns before any reply is
	 * seen.
	 */
	private void login() {
		if (isAutoLogin) {
			if(mbFirstInstalled){
				Intent intent = new Intent(LoginActivity.this, FBLoginActivity.class);
		        startActivity(intent);
		        finish();
			} else {
				Intent intent = new Intent(LoginActivity.this, FBLoginActivity.class);
		        startActivity(intent);
		        finish();
			}
		} else {
			// A result of -1 from isOnline is the no-network case; nothing is read from the form
			// and no socket is opened.
			if (CommonUtil.isOnline(getApplicationContext()) == -1) {
				showSingleDialog(getString(R.string.login_error_popup_title),
						getString(R.string.info_disconnected_network));
			} else {
				// Form values replace the loaded preferences, so handleString later saves exactly
				// the address that was used for this request.
				sServerIP = etServerAddr.getText().toString();
				loginData.company_code = etCompanyCode.getText().toString();
				loginData.login_id = etLoginId.getText().toString();
				loginData.login_pwd = etLoginPwd.getText().toString();

				// Fields are checked in screen order and only the first empty one gets the dialog
				// and focus.
				if("".equals(sServerIP)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_input_server_addr));
					etServerAddr.requestFocus();
				} else if("".equals(loginData.company_code)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_input_company_code));
					etCompanyCode.requestFocus();
				} else if("".equals(loginData.login_id)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_input_login_id));
					etLoginId.requestFocus();
				} else if("".equals(loginData.login_pwd)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_input_login_pwd));
					etLoginPwd.requestFocus();
				} else {
					// A new socket is built on every attempt, and each one reports to the same
					// handler.
					scs = new CustomerClientSocket(mTCPSocketHandler, sServerIP, iTCPServerPort);
					boolean res = scs.connect();
					if (res) {
						if(CustomerApp.mbDebug) Logger.e(TAG, "connectToServer() : connected === ");
						// Example: company C1, id u1, password p1, phone n gives
						// "WEDO_CR0010:C1:u1:p1:n:WEDO_END".
						String sendLogin = "WEDO_CR0010" + DIV;
						sendLogin += loginData.company_code + DIV;
						sendLogin += loginData.login_id + DIV;
						sendLogin += loginData.login_pwd + DIV;
						sendLogin += CommonUtil.getPhoneNumber(this) + DIV;
						sendLogin += "WEDO_END";

						if (scs != null && scs.isConnected())
							scs.sendString(sendLogin);
						else if(CustomerApp.mbDebug) Logger.e(TAG, "login scs is null or is not connected");
					} else {
						if(CustomerApp.mbDebug) Logger.e(TAG, "connectToServer() : can NOT connect === ");
						showSingleDialog(getString(R.string.login_error_popup_title),
								getString(R.string.cannot_connect_to_server));
					}
				}
			}
		}
	}

	/**
	 * Peels one field per step by cutting at the next "$". Example: "$WEDO_CI0010$C1$u1$p1$nm$00$"
	 * loses its leading "$", then yields company C1, id u1, password p1, name nm and result 00.
	 * Text without WEDO_CI0010 is ignored.
	 */
	private void handleString(String content) {
		if (content.contains("WEDO_CI0010")) {
			String revString;
			// A leading "$" is dropped so the first indexOf finds the separator after the message
			// tag rather than position 0.
			if(content.startsWith(DIVREG)) {
				revString = content.substring(1, content.length());
			} else {
				revString = content;
			}
			
			LoginData data = new LoginData();

			// Everything up to and including the first "$" (the tag) is skipped here.
			String divString = revString.substring(
					revString.indexOf(DIVREG) + 1, revString.length());
			String company_code = divString.substring(0,
					divString.indexOf(DIVREG));
			data.company_code = company_code;

			divString = divString.substring(divString.indexOf(DIVREG) + 1,
					divString.length());
			String login_id = divString.substring(0, divString.indexOf(DIVREG));
			data.login_id = login_id;

			divString = divString.substring(divString.indexOf(DIVREG) + 1,
					divString.length());
			String login_pwd = divString.substring(0,
					divString.indexOf(DIVREG));
			data.login_pwd = login_pwd;

			divString = divString.substring(divString.indexOf(DIVREG) + 1,
					divString.length());
			String login_name = divString.substring(0,
					divString.indexOf(DIVREG));
			data.login_name = login_name;

			divString = divString.substring(divString.indexOf(DIVREG) + 1,
					divString.length());
			// The result field must be followed by "$"; without it indexOf returns -1 and
			// substring throws StringIndexOutOfBoundsException.
			String result = divString.substring(0,
					divString.indexOf(DIVREG));
			data.result = result;

			// The password saved here is the one echoed by the server, and it becomes the value
			// onCreate preloads next time.
			if (LOGIN_RESULT_SUCCESS.equals(result)) {
				CommonPrefs.saveUserId(getApplicationContext(), login_id);
				CommonPrefs.saveUserName(getApplicationContext(), login_name);
				CommonPrefs.saveUserPwd(getApplicationContext(), login_pwd);
				CommonPrefs
						.saveCompanyCode(getApplicationContext(), company_code);
				CommonPrefs.saveServerIp(getApplicationContext(), sServerIP);
				CommonPrefs.saveLastLoginTime(getApplicationContext(),
						CommonUtil
								.getTodayDateString("yyyy.MM.dd HH:mm:ss"));
				// A null setting means no row exists yet, so defaults are inserted; an existing
				// row keeps its flags and only gets the new server address.
				SettingData setdata = mDbOpenHelper.getSetting();

				if (setdata == null) {
					SettingData setdata1 = new SettingData();
					setdata1.edit = "Y";
					setdata1.view = "Y";
					setdata1.edit_pupup = "Y";
					setdata1.not_reg_client = "Y";
					setdata1.server_ip = sServerIP;

					setdata1.sec1_set2 = "Y";
					setdata1.sec1_set3 = "Y";
					setdata1.sec3_set1 = "Y";
					setdata1.sec1_set2 = "Y";
					setdata1.sec1_set3 = "Y";
					setdata1.sec3_set1 = "Y";
					setdata1.sec4_set1 = "Y";
					setdata1.sec5_set2 = "N";
					setdata1.hide_history = "Y";

					mDbOpenHelper.insertSetting(setdata1);

					// Preferences copy the default flags only while the first-run flag is set; it
					// is cleared afterwards so later logins never overwrite them.
					if (CommonPrefs.getIsFirst(getApplicationContext())) {
						CommonPrefs.saveSettingEdit(getApplicationContext(),
								setdata1.edit);
						CommonPrefs.saveSettingView(getApplicationContext(),
								setdata1.view);
						CommonPrefs.saveSettingNotReg(getApplicationContext(),
								setdata1.not_reg_client);
						CommonPrefs.saveSettingPopup(getApplicationContext(),
								setdata1.edit_pupup);

						CommonPrefs.saveSettingSec1Set2(
								getApplicationContext(), setdata1.sec1_set2);
						CommonPrefs.saveSettingSec1Set3(
								getApplicationContext(), setdata1.sec1_set3);
						CommonPrefs.saveSettingSec3Set1(
								getApplicationContext(), setdata1.sec3_set1);
						CommonPrefs.saveSettingSec4Set1(
								getApplicationContext(), setdata1.sec4_set1);
						CommonPrefs.saveSettingSec5Set2(
								getApplicationContext(), setdata1.sec5_set2);
						CommonPrefs.saveSettingHideHistory(
								getApplicationContext(), setdata1.hide_history);
					}
					CommonPrefs.saveIsFirst(getApplicationContext(), false);
				} else {
					// The existing row is passed back to insertSetting with just server_ip
					// changed.
					setdata.server_ip = sServerIP;
					mDbOpenHelper.insertSetting(setdata);
				}

				Intent intent = new Intent(LoginActivity.this,
						CustomerActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Any non-success result wipes the stored id, password and company code, so the
				// next launch starts with those fields empty.
				CommonPrefs.saveUserId(getApplicationContext(), "");
				CommonPrefs.saveUserPwd(getApplicationContext(), "");
				CommonPrefs.saveCompanyCode(getApplicationContext(), "");
				if (result.equals(LOGIN_RESULT_RESIGNED)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_error_resigned));
				} else if (result.equals(LOGIN_RESULT_NON_TARGET)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_error_non_target));
				} else if (result.equals(LOGIN_RESULT_NON_LICENSED)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_error_non_licensed));
				} else if (result.equals(LOGIN_RESULT_UNKNOWN_COCODE)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_error_unknown_cocode));
				} else if (result.equals(LOGIN_RESULT_PWD_MISMATCH)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_error_pwd_mismatch));
				} else if (result.equals(LOGIN_RESULT_UNKNOWN_USERID)) {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_error_unknown_userid));
				} else {
					showSingleDialog(getString(R.string.login_error_popup_title),
							getString(R.string.login_input_unknown_error));
				}
			}
		}
	}
}
