package com.prilarex.customer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves and resizes a view to a set of bounds (left, top, right, bottom in its parent), from the
 * bounds it has now: the target comes first, as CallBlockActivity passes them. Each frame lays
 * the view out at the in-between bounds and keeps the size in its layout params, so the last
 * frame's size stays after the animation.
 */
public class ResizeMoveAnimation extends Animation {

	private static final long DURATION = 300;

	private View mView;
	private int mFromLeft, mFromTop, mFromRight, mFromBottom;
	private int mToLeft, mToTop, mToRight, mToBottom;

	public ResizeMoveAnimation(View v, int toLeft, int toTop, int toRight, int toBottom,
			int fromLeft, int fromTop, int fromRight, int fromBottom) {
		mView = v;
		mFromLeft = fromLeft;
		mFromTop = fromTop;
		mFromRight = fromRight;
		mFromBottom = fromBottom;
		mToLeft = toLeft;
		mToTop = toTop;
		mToRight = toRight;
		mToBottom = toBottom;
		setDuration(DURATION);
	}

	private static int between(int from, int to, float t) {
		return (int) (from + (to - from) * t);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int left = between(mFromLeft, mToLeft, interpolatedTime);
		int top = between(mFromTop, mToTop, interpolatedTime);
		int right = between(mFromRight, mToRight, interpolatedTime);
		int bottom = between(mFromBottom, mToBottom, interpolatedTime);

		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (params != null) {
			params.width = right - left;
			params.height = bottom - top;
		}
		mView.layout(left, top, right, bottom);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
