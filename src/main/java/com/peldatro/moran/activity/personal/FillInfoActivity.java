/*
 * Collects the same detailed profile fields as a form and hands them back to the caller as
 * activity result extras, instead of sending them to a server. onInit binds each spinner to its
 * string-array resource. The save button in the custom action bar calls onClick, which checks that
 * the school field is not empty before building the result Intent under the KEY_ constants and
 * finishing with PersonalSettingActivity.RESULT_DETAIL_CODE. Nothing is preloaded, so every
 * spinner starts at its adapter's default position.
 */
package com.peldatro.moran.activity.personal;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;

public class FillInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "FillInfoActivity";
	
	/**
	 * Extra names for the result Intent; the caller reads the values back under these keys, so
	 * each one must match on both sides.
	 */
	public static final String KEY_SCHOOL = "school";
	public static final String KEY_HOME = "home";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_AGE = "age";
	public static final String KEY_WAGE = "wage";
	public static final String KEY_HOUSEHOLD = "household";
	public static final String KEY_HOUSEOWN = "houseown";
	
	
	private Spinner mHomeSpinner;
	private Spinner mHeightSpinner;
	private Spinner mAgeSpinner;
	private Spinner mIncomeSpinner;
	private Spinner mResidenceSpinner;
	private Spinner mHouseSpinner;
	private EditText mSchoolEditText;
	
	/**
	 * The same arrays the adapters use, so position i in a spinner is entry i here; in this class
	 * they are only used to log the chosen item.
	 */
	private String[] homeList;
	private String[] heightList;
	private String[] ageList;
	private String[] incomeList;
	private String[] residenceList;
	private String[] houseList;
	private String[] emotionList;
	
	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_fillinfo;
	}

	@Override
	protected int getTitleResID() {
		return R.string.title_personal_detail_setting;
	}
	
	@Override
    protected void initActionBar() {
    	 initActionBar(R.layout.personal_center_actionbar);
    }

    /**
     * The second setDisplayOptions call replaces the full flag set, so only the custom view stays
     * enabled; the arrow is registered as the back view and then hidden.
     */
    private void initActionBar(int layoutID) {
    	mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    	mActionBar.setCustomView(layoutID);
    	mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	View barView = mActionBar.getCustomView();
    	
        TextView title = (TextView)barView.findViewById(R.id.title);
        title.setText(getTitleResID());
    	
        View arraw = barView.findViewById(R.id.arrow);
        setBackView(arraw);
        arraw.setVisibility(View.GONE);
        
        // This save button is what triggers onClick.
        Button button = (Button)barView.findViewById(R.id.bt_save);
        button.setOnClickListener(this);
        
    }
 
	@Override
	protected void initUI() {
		super.initUI();
		
		mHomeSpinner = (Spinner) findViewById(R.id.spinner_home);
		mHeightSpinner = (Spinner) findViewById(R.id.spinner_height);
		mAgeSpinner = (Spinner) findViewById(R.id.spinner_age);
		mIncomeSpinner = (Spinner) findViewById(R.id.spinner_income);
		mResidenceSpinner = (Spinner) findViewById(R.id.spinner_residence);
		mHouseSpinner = (Spinner) findViewById(R.id.spinner_house);
		mSchoolEditText = (EditText) findViewById(R.id.et_school);
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		// The adapters use R.layout.spinner_layout for the spinner rows. The listeners only log,
		// and the values are read at save time through getSelectedItem.
		ArrayAdapter<CharSequence> homeAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_home,
		          R.layout.spinner_layout);
		mHomeSpinner.setAdapter(homeAdapter);
		homeList = getResources().getStringArray(R.array.fill_info_home);
		mHomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		        Logger.d(TAG, "selected home:" + homeList[position]);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {

		      }
		    });
		
		ArrayAdapter<CharSequence> heightAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_height,
	  	          R.layout.spinner_layout);
		mHeightSpinner.setAdapter(heightAdapter);
		heightList = getResources().getStringArray(R.array.fill_info_height);
		mHeightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		        Logger.d(TAG, "selected home:" + heightList[position]);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {

		      }
		    });
		
		ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_age,
		          R.layout.spinner_layout);
		mAgeSpinner.setAdapter(ageAdapter);
		ageList = getResources().getStringArray(R.array.fill_info_age);
		mAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		        Logger.d(TAG, "selected age:" + ageList[position]);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {

		      }
		    });
		
		ArrayAdapter<CharSequence> incomeAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_income,
	  	          R.layout.spinner_layout);
		mIncomeSpinner.setAdapter(incomeAdapter);
		incomeList = getResources().getStringArray(R.array.fill_info_income);
		mIncomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		        Logger.d(TAG, "selected imcome:" + incomeList[position]);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {

		      }
		    });
		
		ArrayAdapter<CharSequence> residenceAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_residence,
	  	          R.layout.spinner_layout);
		mResidenceSpinner.setAdapter(residenceAdapter);
		residenceList = getResources().getStringArray(R.array.fill_info_residence);
		mResidenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		        Logger.d(TAG, "selected residence:" + residenceList[position]);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {

		      }
		    });
		
		ArrayAdapter<CharSequence> houseAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_house,
		          R.layout.spinner_layout);
		mHouseSpinner.setAdapter(houseAdapter);
		houseList = getResources().getStringArray(R.array.fill_info_house);
		mHouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		        Logger.d(TAG, "selected house:" + houseList[position]);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {

		      }
		    });
	}
	
	@Override
	public void onClick(View v) {
		// If the check fails, nothing is returned and the page stays open so the user can fill in
		// the school.
		if(ifDetailInfoCompleted()) {
			Intent intent = new Intent();
			intent.putExtra(KEY_HOME, mHomeSpinner.getSelectedItem().toString());
			intent.putExtra(KEY_HEIGHT, mHeightSpinner.getSelectedItem().toString());
			intent.putExtra(KEY_AGE, mAgeSpinner.getSelectedItem().toString());
			intent.putExtra(KEY_WAGE, mIncomeSpinner.getSelectedItem().toString());
			intent.putExtra(KEY_HOUSEHOLD, mResidenceSpinner.getSelectedItem().toString());
			// House ownership is mapped by position: 0 gives "有", 1 gives "努力中", and at any other
			// position the KEY_HOUSEOWN extra is not added at all.
			if(mHouseSpinner.getSelectedItemPosition() == 0) {
				intent.putExtra(KEY_HOUSEOWN, "有");
			} else if(mHouseSpinner.getSelectedItemPosition() == 1) {
				intent.putExtra(KEY_HOUSEOWN, "努力中");
			}
			intent.putExtra(KEY_SCHOOL, mSchoolEditText.getText().toString());
			
			// setResult is called before finish() so that the result and its extras are delivered
			// when the activity closes.
			setResult(PersonalSettingActivity.RESULT_DETAIL_CODE, intent);
			finish();
		}
	}
	
	/**
	 * Only the school text is checked. An empty string fails, shows a toast and returns false. A
	 * single space counts as filled, because TextUtils.isEmpty only tests for null or zero length.
	 */
	private boolean ifDetailInfoCompleted() {
		boolean ret = true;
		
		String schoolValue = mSchoolEditText.getText().toString();
		
		if(TextUtils.isEmpty(schoolValue)) {
			Toast.makeText(getApplicationContext(), R.string.personal_edit_school_empty_tips,Toast.LENGTH_LONG).show();
			ret = false;
		}
		
		
		return ret;
	}
}
