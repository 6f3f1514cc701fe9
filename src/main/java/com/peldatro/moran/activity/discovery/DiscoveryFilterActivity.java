/*
 * Lets the user pick education, age and body height from three spinners filled from string arrays,
 * then hands the picks back to the caller. Pressing next reads the selected strings and puts them
 * in a result Intent under the three keys below. It then sets RESULT_OK and finishes.
 * DiscoveryListActivity keeps that Intent and copies the values into each later request in
 * doRequest.
 */
package com.peldatro.moran.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;

public class DiscoveryFilterActivity extends BaseActivity {
	/**
	 * These extra keys are shared with DiscoveryListActivity.doRequest, which reads each value
	 * back into MoDiscoveryPersonInputInfo.
	 */
	public static final String FILTER_KEYWORD_EDUCATION = "education";
	public static final String FILTER_KEYWORD_AGE = "age";
	public static final String FILTER_KEYWORD_HEIGHT = "height"; 

	private Spinner mEducationSpinner;
	private Spinner mAgeSpinner;
	private Spinner mBodyHeightSpinner;
	private View mNextButton;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_discoveryfilter;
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

		initSpinner(mEducationSpinner, R.array.filter_education);
		initSpinner(mAgeSpinner, R.array.filter_age);
		initSpinner(mBodyHeightSpinner, R.array.filter_body_height);

		mNextButton = findViewById(R.id.btn_next_step);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String education = (String) mEducationSpinner.getSelectedItem();
				String age = (String) mAgeSpinner.getSelectedItem();
				String height = (String) mBodyHeightSpinner.getSelectedItem();

				performFilter(education, age, height);
			}
		});
	}

	/**
	 * No drop-down resource is set, so the opened list also uses simple_spinner_item for its rows.
	 */
	private void initSpinner(Spinner spinner, int arrayResID) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayResID, android.R.layout.simple_spinner_item);
		spinner.setAdapter(adapter);
	}

	private void performFilter(String education, String age, String bodyHeight) {
		// The toast appears here, before the caller has received the result and started its new
		// request.
		Toast.makeText(getApplicationContext(), "已重新发起搜索", Toast.LENGTH_LONG).show();

		Intent intent = new Intent();
		intent.putExtra(FILTER_KEYWORD_EDUCATION, education);
		intent.putExtra(FILTER_KEYWORD_AGE, age);
		intent.putExtra(FILTER_KEYWORD_HEIGHT, bodyHeight);

		// The caller reloads whenever the returned Intent is non-null, so this Intent must always
		// carry all three extras.
		setResult(RESULT_OK, intent);

		finish();
	}

}
