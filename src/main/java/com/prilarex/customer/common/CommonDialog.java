/*
 * Builds a full-screen translucent dialog with a title, a message and either one or two buttons,
 * and it cannot be cancelled. The constructors only store text and listeners; onCreate dims what
 * is behind, binds the views and picks the layout. With a left listener it shows two buttons: the
 * left runs that listener and the right dismisses. Without one it shows a single dismissing
 * button. The dismissing button then calls the right-click listener, if one was given.
 */
package com.prilarex.customer.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarex.customer.R;
import com.prilarex.customer.util.StringUtil;

public class CommonDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvContents;

	private LinearLayout llSingle;
	private LinearLayout llDoubleButton;

	private Button btSingle;
	private Button btLeft;
	private Button btRight;

	private String mTitle;
	private String mContents;

	/**
	 * Called after dismissal by whichever button dismisses, single or right; it is set only by the
	 * third constructor.
	 */
	private onRightClickListener mRightListener = null;
	/**
	 * When non-null, it selects the two-button layout and becomes the left button's handler.
	 */
	private View.OnClickListener mOnLeftListener = null;

	public CommonDialog(Context context, String title, String contents) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mTitle = title;
		this.mContents = contents;
	}
	
	public CommonDialog(Context context, String title, String contents,View.OnClickListener LeftClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mTitle = title;
		this.mContents = contents;
		this.mOnLeftListener = LeftClickListener;
	}

	public CommonDialog(Context context, String title, String contents,	onRightClickListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mTitle = title;
		this.mContents = contents;

		this.mRightListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims whatever is behind the dialog to 80 percent darkness.
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		// Touching outside or pressing Back cannot close the dialog, so only a button can.
		setCancelable(false);
		setContentView(R.layout.dialog_common);

		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvContents = (TextView) findViewById(R.id.tv_common_contents);
		llSingle = (LinearLayout) findViewById(R.id.ll_single);
		llDoubleButton = (LinearLayout) findViewById(R.id.ll_double_button);
		btSingle = (Button) findViewById(R.id.btn_single);
		btLeft = (Button) findViewById(R.id.btn_left);
		btRight = (Button) findViewById(R.id.btn_right);

		// The setters write into views found just above, so calling them before the dialog is
		// first shown would reach null fields.
		setTitle(mTitle);
		setContents(mContents);

		buttonControll();
	}

	@Override
	public void onBackPressed() {
		// back key is ignored while the dialog is shown
	}

	private void buttonControll() {
		// 버튼 종류에 따른 설정
		// 버튼이 한개 일 경우
		if (mOnLeftListener == null)
			setSingleButton("확인");
		// 버튼이 두개일 경우
		else {
			// The third constructor never reaches this branch. Its dialog gets the single button,
			// which dismisses and then calls onRightClick.
			setDoubleButton(mOnLeftListener, "확인", "취소");
		}
	}

	public void setTitle(String title) {
		// When StringUtil.isNull(title) is true, the text from the layout stays.
		if (!StringUtil.isNull(title))
			tvTitle.setText(title);
	}

	public void setContents(String contents) {
		if (!StringUtil.isNull(contents))
			tvContents.setText(contents);
	}

	public void setContents(int contents) {
		// Unlike the String overload, this sets the message view's background resource, not its
		// text.
		tvContents.setBackgroundResource(contents);
	}

	public void setSingleButton(String btnTitle) {
		llSingle.setVisibility(View.VISIBLE);
		llDoubleButton.setVisibility(View.GONE);
		btSingle.setText(btnTitle);
		btSingle.setOnClickListener(dialogDissmissListener);
	}
	
	//좌측에서는 확인 , 우측에서는 기본 취소가 있음으로 리스너 붙여야함 
	public void setDoubleButton(View.OnClickListener LeftClickListener, String leftTitle, String rightTitle) {
		llSingle.setVisibility(View.GONE);
		llDoubleButton.setVisibility(View.VISIBLE);
		btLeft.setText(leftTitle);
		btRight.setText(rightTitle);
		btLeft.setOnClickListener(LeftClickListener);
		btRight.setOnClickListener(dialogDissmissListener);
	}

	/**
	 * Dismisses first, then notifies the right-click listener, so the callback runs with the
	 * dialog already closed.
	 */
	private View.OnClickListener dialogDissmissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (mRightListener != null)
				mRightListener.onRightClick();
		}
	};

	public interface onCheckedListener {
		public void onCheck(boolean isChecked);
	}

	public interface onRightClickListener {
		public void onRightClick();
	}
}
