/*
 * Shows four spinners filled from string-array resources. The next button reads the four selected
 * labels and returns them to the caller in a result intent under the FILTER_KEYWORD_* keys, then
 * closes. The layout and title come from the two resource getters. onInit does the wiring after
 * the base class's own setup.
 */
package com.peldatro.moran.activity.dinnerlist.filter;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;

public class DinnerFilterActivity extends BaseActivity {

	/**
	 * Extra keys for the result intent; the caller reads the chosen labels back under these four
	 * names.
	 */
	public static final String FILTER_KEYWORD_EDUCATION = "education";
	public static final String FILTER_KEYWORD_AGE = "age";
	public static final String FILTER_KEYWORD_HEIGHT = "height";
	public static final String FILTER_KEYWORD_DATINGTYPE = "type";

	private Spinner mEducationSpinner;
	private Spinner mAgeSpinner;
	private Spinner mBodyHeightSpinner;
	private Spinner mDatingTypeSpinner;

	private View mNextButton;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_dinnerfilter;
	}

	@Override
	protected int getTitleResID() {
		return R.string.title_activity_dinner_filter;
	}

	@Override
	protected void onInit() {
		super.onInit();

		mEducationSpinner = (Spinner) findViewById(R.id.spinner_education);
		mAgeSpinner = (Spinner) findViewById(R.id.spinner_age);
		mBodyHeightSpinner = (Spinner) findViewById(R.id.spinner_bodyheight);
		mDatingTypeSpinner = (Spinner) findViewById(R.id.spinner_datingtype);

		initSpinner(mEducationSpinner, R.array.filter_education);
		initSpinner(mAgeSpinner, R.array.filter_age);
		initSpinner(mBodyHeightSpinner, R.array.filter_body_height);
		initSpinner(mDatingTypeSpinner, R.array.filter_dating_type);

		mNextButton = findViewById(R.id.btn_next_step);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each value is the displayed entry from its resource array, not an index or code.
				String eduLevel = (String) mEducationSpinner.getSelectedItem();
				String age = (String) mAgeSpinner.getSelectedItem();
				String bodyHeight = (String) mBodyHeightSpinner.getSelectedItem();
				String datingType = (String) mDatingTypeSpinner.getSelectedItem();

				performFilter(eduLevel, age, bodyHeight, datingType);
			}
		});

	}

	private void initSpinner(Spinner spinner, int arrayResID) {
		// No separate drop-down layout is set, so the open list uses the same simple_spinner_item
		// rows.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayResID,
				android.R.layout.simple_spinner_item);
		spinner.setAdapter(adapter);
	}

	private void performFilter(String education, String age, String bodyHeight, String datingType) {
		// Fixed text, shown before the result is set.
		Toast.makeText(getApplicationContext(), "已重新发起搜索", Toast.LENGTH_LONG).show();

		Intent intent = new Intent();
		intent.putExtra(FILTER_KEYWORD_EDUCATION, education);
		intent.putExtra(FILTER_KEYWORD_AGE, age);
		intent.putExtra(FILTER_KEYWORD_HEIGHT, bodyHeight);
		intent.putExtra(FILTER_KEYWORD_DATINGTYPE, datingType);

		// RESULT_OK plus the four label extras, then finish hands them to the caller.
		setResult(RESULT_OK, intent);
		finish();
	}
}
