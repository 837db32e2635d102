/*
 * Reuses TestFragment's page with its own colour; newInstance creates this subclass so its
 * getPageColor override applies.
 */
package com.prilarex.customer;

import android.graphics.Color;

/**
 * The third and later guide pages.
 */
public class TestFragment3 extends TestFragment {

	public static TestFragment3 newInstance(String content) {
		return withContent(new TestFragment3(), content);
	}

	@Override
	int getPageColor() {
		return Color.parseColor("#FFCC0000");
	}
}
