package com.peldatro.moran.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth below it, for example in several rows
 * of LinearLayouts, which android.widget.RadioGroup cannot manage. Checking one button unchecks
 * the others, and the listener gets the id of the button checked. A button marked checked in the
 * layout is the initial choice. Like android.widget.RadioGroup it is vertical unless the layout
 * sets an orientation.
 */
public class RadioGroup extends LinearLayout {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * Told when the checked button changes.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroup group, int checkedId);
	}

	private int mCheckedId = View.NO_ID;

	/** Set while the group itself unchecks a button, so that change is not reported. */
	private boolean mProtectFromCheckedChange = false;

	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			uncheckCurrent();
			setCheckedId(buttonView.getId());
		}
	};

	public RadioGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * @return the id of the checked button, or View.NO_ID when none is checked
	 */
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	/**
	 * Inflation adds each row with its buttons already inside, so the whole added subtree is
	 * searched for RadioButtons.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		attachRadioButtons(child);
	}

	private void attachRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildListener);
			if (button.isChecked()) {
				uncheckCurrent();
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void uncheckCurrent() {
		if (mCheckedId == View.NO_ID) {
			return;
		}
		View current = findViewById(mCheckedId);
		if (current instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) current).setChecked(false);
			mProtectFromCheckedChange = false;
		}
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}
}
