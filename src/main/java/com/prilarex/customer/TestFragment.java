package com.prilarex.customer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The first guide page. The page's text goes into the arguments, which the system keeps when it
 * recreates the fragment.
 */
public class TestFragment extends Fragment {

	static final String KEY_CONTENT = "TestFragment:Content";

	public static TestFragment newInstance(String content) {
		return withContent(new TestFragment(), content);
	}

	static <T extends Fragment> T withContent(T fragment, String content) {
		Bundle args = new Bundle();
		args.putString(KEY_CONTENT, content);
		fragment.setArguments(args);
		return fragment;
	}

	/** The page's background colour; each guide page has its own. */
	int getPageColor() {
		return Color.parseColor("#FF33B5E5");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setTextSize(32);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(getPageColor());
		text.setText(getArguments().getString(KEY_CONTENT));
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return text;
	}
}
