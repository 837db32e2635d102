/*
 * Hosts the SDK's friend picker fragment as the activity's whole content and turns its Done press
 * into the activity result, while picker errors show as a long toast.
 */
package com.prilarex.customer.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.prilarex.customer.CustomerApp;

import java.util.List;

/**
 * Picks one Facebook friend with the SDK's friend picker (the open session's friends). Done with a
 * friend selected returns RESULT_OK and the friend's id as "FaceBookID"; the selection is also
 * kept in CustomerApp.
 */
public class FriendPickerSampleActivity extends FragmentActivity {

	private FriendPickerFragment mFriendPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the picker is added in single-select mode; after recreation the
		// fragment manager has already restored it, so it is looked up instead of being added a
		// second time.
		if (savedInstanceState == null) {
			mFriendPicker = new FriendPickerFragment();
			mFriendPicker.setMultiSelect(false);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFriendPicker).commit();
		} else {
			mFriendPicker = (FriendPickerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}

		mFriendPicker.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				Toast.makeText(FriendPickerSampleActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
		mFriendPicker.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				// The selection goes to CustomerApp even when empty; with nothing selected no
				// result is set, so the caller gets the default RESULT_CANCELED.
				List<GraphUser> selection = mFriendPicker.getSelection();
				((CustomerApp) getApplication()).setSelectedUsers(selection);
				if (!selection.isEmpty()) {
					Intent data = new Intent();
					data.putExtra("FaceBookID", selection.get(0).getId());
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, after onCreate has set both listeners, so the list loads with them
		// in place.
		mFriendPicker.loadData(false);
	}
}
