/*
 * Lets the user browse external storage and either write the app's customer database into the
 * current folder as BackupCustomer.db or restore from a chosen file of that name. Navigation keeps
 * its state in mClickData, the last tapped entry, and in mHistory, the depth below the start
 * folder. Each move rebuilds the list with getDirectoryListing, orders it with sortDir and
 * installs a fresh adapter. The Load and Save buttons set isSave before calling startBackTask, and
 * onBackTask and onPostBackTask branch on that flag, with loadDb reporting a wrong file through
 * isFileError.
 */
package com.prilarex.customer;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.FileData;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.BackupDbOpenHelper;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;
import com.prilarex.customer.widget.FileExplorerAdapter;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileExplorer extends BaseActivity {

	private static final int HISTORY_NONE   = 0;

	private FileExplorerAdapter mFileAdapter;
	private ListView			lvFileLst;
	private ArrayList<FileData> mFileDataList;
	/**
	 * Last tapped entry, or at start a new FileData holding only the storage root path; its path
	 * sets the working folder for save and its name gates restore.
	 */
	private FileData 			mClickData;
	private String			 	mSDCardPath;
	/**
	 * Row view currently highlighted, kept so the next file tap can clear it.
	 */
	private View			 	mPrevVew;
	/**
	 * Directory depth below the starting folder: plus one per folder tap, minus one per back step;
	 * at HISTORY_NONE, back leaves the activity.
	 */
	private int				 	mHistory;
	private Button				btLoad;
	private Button				btSave;
	/**
	 * Chooses saveDb or loadDb in onBackTask and which message onPostBackTask shows; each button
	 * sets it just before startBackTask.
	 */
	private boolean			   	isSave;
	/**
	 * Set by loadDb when the selected name is not BackupCustomer.db, and read in onPostBackTask to
	 * show the error toast instead of the success one.
	 */
	private boolean				isFileError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer_activity);

		lvFileLst   = (ListView)findViewById(R.id.lv_file_list);
		btLoad		= (Button)findViewById(R.id.bt_db_load);
		btSave		= (Button)findViewById(R.id.bt_db_save);

		mSDCardPath   = CommonUtil.getSDCardPath();
		// A path that is not a directory, or whose listing fails because listFiles returns null,
		// gives an empty list rather than an error.
		mFileDataList = getDirectoryListing(new File(mSDCardPath));
		// Sorting for Dir belongs to up position.
		mFileDataList = sortDir(mFileDataList);
		mFileAdapter  = new FileExplorerAdapter(getApplicationContext(), R.layout.inflate_file_row,mFileDataList);
		mClickData    = new FileData();
		// Seeding the path lets getCurrentDirPath and saveDb work before any tap; no file_name is
		// assigned here.
		mClickData.file_path = mSDCardPath;
		lvFileLst.setAdapter(mFileAdapter);
		
		lvFileLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, final View v, int pos, long arg3) {
				// Any tap, on a file or a folder, becomes the selection that save and load act on.
				mClickData = mFileDataList.get(pos);

				if(mClickData.isDir) {
					if(CustomerApp.mbDebug) Logger.i("FileExplorer", "File file_path !!!!!!!!!!! : " + mClickData.file_path);
	
					// Depth rises before listing so onBackPressed can step back once for each
					// folder entered.
					mHistory++;
					mFileDataList = getDirectoryListing(new File(mClickData.file_path));
					mFileDataList = sortDir(mFileDataList);
					mFileAdapter  = new FileExplorerAdapter(getApplicationContext(), R.layout.inflate_file_row, mFileDataList);
					lvFileLst.setAdapter(mFileAdapter);
				}
				else {
					Handler haHandler = new Handler();
					// Files are only highlighted, after a 100 ms delay: the tapped view is
					// selected and the previous one cleared, so one row stays marked.
					haHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(CustomerApp.mbDebug) Logger.i("FileExplorer", "SELECTED!!!");
							v.setSelected(true);
							if(mPrevVew!=null) mPrevVew.setSelected(false);
							mPrevVew = v;
						}
					}, 100);
				}
			}
		});

		//load db
		btLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag must be set before the task starts, because onBackTask reads it to pick
				// the branch.
				isSave = false;
				startBackTask(null);
			}
		});
		//save db
		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSave = true;
				startBackTask(null);
			}
		});
	}

	/**
	 * Orders entries by file_name with the default-locale Collator, so names compare by locale
	 * rules rather than raw char codes.
	 */
	private static final Comparator<FileData> myComparator = new Comparator<FileData>() {
		private final Collator collator = Collator.getInstance();
		@Override 
		public int compare(FileData object1, FileData object2) {
			return collator.compare(object1.file_name,object2.file_name); 
		}
    };

	// Directories first, then files, each group sorted by name
	private ArrayList<FileData> sortDir(ArrayList<FileData> original) {

		// Sorts the caller's list in place, then copies it twice into a new list, folders on the
		// first pass and files on the second, each keeping name order. Example: [notes.txt, docs,
		// a.db, music] with docs and music as folders becomes [docs, music, a.db, notes.txt].
		ArrayList<FileData> retDataList = new ArrayList<FileData>();

		Collections.sort(original, myComparator);

		FileData data;

		for(int i = 0; i < original.size(); i++) {
			data = original.get(i);
			if(data.isDir) retDataList.add(data);
		}

		for(int i = 0; i < original.size(); i++) {
			data = original.get(i);
			if(!data.isDir) retDataList.add(data);
		}

		return retDataList;
	}
	
	/**
	 * Lists immediate children only, one FileData each; hidden entries are included, since
	 * listFiles is called without a filter.
	 */
	private ArrayList<FileData> getDirectoryListing(File file) {
		ArrayList<FileData> fileList = new ArrayList<FileData>();
		if(file.isDirectory()) {
			File[] children = file.listFiles();
			if(children != null) {
				for(File child:children) {
					fileList.add(getChildDirectoryListing(child));
				}
			}
		}
		
		return fileList;
	}
	
	private FileData getChildDirectoryListing(File file) {
		FileData fileData = new FileData();

		fileData.file_path = file.getPath();
		fileData.file_name = file.getName();
		fileData.isDir	   = file.isDirectory();

		return fileData;
	}

	/**
	 * Working folder for save and back: the selected path itself if it is a directory on disk,
	 * else its parent, e.g. /sdcard/Backup/BackupCustomer.db gives /sdcard/Backup. The check uses
	 * the filesystem, not the isDir flag.
	 */
	private String getCurrentDirPath() {
		File file = new File(mClickData.file_path);
		return file.isDirectory() ? file.getPath() : file.getParent();
	}

	@Override
	public void onBackPressed() {
	    // Goes up to the parent of the current directory, which is mClickData's path or, for a tapped file, its folder.
	    // At zero depth the activity handles back normally.
	    if (mHistory > HISTORY_NONE) {
			if(CustomerApp.mbDebug) Logger.i("FileExplorer", "File file_path !!!!!!!!!!! : " + mClickData.file_path);

			mHistory--;
			// Example at depth 2 in /sdcard/a/b: the parent /sdcard/a is listed and becomes
			// mClickData's path, and depth drops to 1. Only file_path is overwritten, so isDir and
			// file_name keep the last tap's values, and getCurrentDirPath resolves the new path
			// from disk.
			File file     = new File(getCurrentDirPath());
			String parent = file.getParent();
			File parentPathFile = new File(parent);
			mClickData.file_path = parentPathFile.getPath();

			mFileDataList = getDirectoryListing(new File(parent));
			mFileDataList = sortDir(mFileDataList);
			mFileAdapter  = new FileExplorerAdapter(getApplicationContext(), R.layout.inflate_file_row, mFileDataList);
			lvFileLst.setAdapter(mFileAdapter);
	    }
		else super.onBackPressed();
	}

	/**
	 * Copies the app's Customer.db into the working folder under the fixed name BackupCustomer.db;
	 * debug builds log both files' lengths before and after the copy for comparison.
	 */
	private void saveDb() {
		//copy local DB to backup DB
		String dbFilePath = getDatabasePath("Customer.db").getPath();
		File dbFile = new File(dbFilePath);
		File backupFile = new File( getCurrentDirPath() +"/" + "BackupCustomer.db" );
		if(CustomerApp.mbDebug)
			Logger.i("FileExplorer", "dbFile Name : " + dbFile.getPath() + ", dbFile longth : " + dbFile.length() +
					", backupFile Name : " + backupFile.getPath() + ", backupFile length : " + backupFile.length());
		CommonUtil.copyFile(dbFile, backupFile);

		if(CustomerApp.mbDebug)
			Logger.i("FileExplorer", "dbFile Name : " + dbFile.getPath() + ", dbFile longth : " + dbFile.length() +
					", backupFile Name : " + backupFile.getPath() + ", backupFile length : " + backupFile.length());
	}
	/**
	 * Accepts only a selected name equal to BackupCustomer.db, ignoring case; any other name, or
	 * none, sets isFileError and returns before any database is touched.
	 */
	private void loadDb() {
		//get db data from backup DB after copy backup DB to local DB
		if(StringUtil.isNull(mClickData.file_name) || !mClickData.file_name.equalsIgnoreCase("BackupCustomer.db")){
			isFileError = true;
			return;
		}
		if(mClickData.file_name.equalsIgnoreCase("BackupCustomer.db")){
			if(CustomerApp.mbDebug) Logger.i("FileExplorer", "BackupDB Name Match!!!!!!!!!!!!!!");
			isFileError = false;
			// The chosen file is copied into the app's database directory as BackupCustomer.db,
			// and the data is then read back through BackupDbOpenHelper.
			String dbFilePath = getDatabasePath("BackupCustomer.db").getPath();
			File dbFile = new File(dbFilePath);
			File backupFile = new File(mClickData.file_path);
			if(CustomerApp.mbDebug)
				Logger.i("FileExplorer", "dbFile Name : " + dbFile.getPath() + ", dbFile longth : " + dbFile.length() +
						", backupFile Name : " + backupFile.getPath() + ", backupFile length : " + backupFile.length());
			CommonUtil.copyFile(backupFile, dbFile);

			if(CustomerApp.mbDebug)
				Logger.i("FileExplorer", "dbFile Name : " + dbFile.getPath() + ", dbFile longth : " + dbFile.length() +
						", backupFile Name : " + backupFile.getPath() + ", backupFile length : " + backupFile.length());
		}

		//get db data from backup DB
		BackupDbOpenHelper backupDbOpenHelper = BackupDbOpenHelper.getInstance(getApplicationContext());
		// Each table is restored only when the backup returns a non-empty list, so for an empty or
		// null result the restore call is skipped; settings are applied whenever they are
		// non-null.
		DbOpenHelper dbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());

		//restore customer data from backup DB
		ArrayList<CustomerData> customerList = backupDbOpenHelper.getCustomerList();
		if(customerList!=null && customerList.size()>0){
			dbOpenHelper.restoreCustomerList(customerList);
		}

		//restore counseling data from backup DB
		ArrayList<CounselingData> counselList = backupDbOpenHelper.getCounselingList();
		if(counselList!=null && counselList.size()>0){
			dbOpenHelper.restoreCounseling(counselList);
		}

		//restore call log data from backup DB
		ArrayList<CallLogData> callLogList = backupDbOpenHelper.getCallLogList();
		if(callLogList!=null && callLogList.size()>0){
			dbOpenHelper.restoreCallLog(callLogList);
		}

		//restore setting data from backup DB
		SettingData settingData = backupDbOpenHelper.getSetting();
		if(settingData!=null){
			dbOpenHelper.updateSetting(settingData);
		}

		// Only the backup helper is closed; the DbOpenHelper instance is left open.
		backupDbOpenHelper.close();
	}

	//override method
	@Override
	protected void onBackTask(Object[] input) {
		super.onBackTask(input);
		// Runs whichever branch the last button press selected through isSave.
		if(isSave) saveDb();
		else loadDb();
	}
	@Override
	protected void onPostBackTask() {
		super.onPostBackTask();
		if(isSave) {
			// Re-lists the working folder so the newly written BackupCustomer.db appears.
			mFileDataList = getDirectoryListing(new File(getCurrentDirPath()));
			mFileDataList = sortDir(mFileDataList);
			mFileAdapter = new FileExplorerAdapter(getApplicationContext(), R.layout.inflate_file_row, mFileDataList);
			lvFileLst.setAdapter(mFileAdapter);
			Toast.makeText(getApplicationContext(), "데이터 백업이 완료되었습니다.", Toast.LENGTH_LONG).show();
		}
		else {
			if( isFileError ){
				// Returns early so the success message is not shown after a rejected file.
				Toast.makeText(getApplicationContext(), "정상적인 백업파일이 아닙니다.\n\"" + "BackupCustomer.db" + "\" 파일을 선택해 주세요.", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "데이터 복구가 완료되었습니다.", Toast.LENGTH_LONG).show();
		}
	}
}
