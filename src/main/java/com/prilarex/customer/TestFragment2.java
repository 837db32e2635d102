/*
 * Reuses TestFragment's text page, changing only the background colour that onCreateView reads
 * through getPageColor.
 */
package com.prilarex.customer;

import android.graphics.Color;

/**
 * The second guide page.
 */
public class TestFragment2 extends TestFragment {

	public static TestFragment2 newInstance(String content) {
		return withContent(new TestFragment2(), content);
	}

	@Override
	int getPageColor() {
		return Color.parseColor("#FF669900");
	}
}
