/*
 * Lets the signed-in user edit the detailed profile fields (home, height, age, income, residence,
 * house ownership, school) against the server copy. onInit fills each spinner from a string-array
 * resource and then calls refresh(), which posts mRefresh to mHandler. mRefresh asks
 * MoGetUserInfoProcessor for the profile, and the listener stores the result in mUserDetailData
 * before messaging the handler, which calls setValues to select the matching spinner entries. The
 * save button in the custom action bar runs onClick, which copies the widgets back into that same
 * object with getValues and sends it through MoAlertUserInfoProcessor. Both network listeners only
 * post messages, so every widget change happens in handleMessage.
 */
package com.peldatro.moran.activity.personal;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoAlertUserInfoOutputInfo;
import com.peldatro.moran.processor.model.MoUserDetailInfo;
import com.peldatro.moran.processor.userinfo.alertinfo.MoAlertUserInfoProcessor;
import com.peldatro.moran.processor.userinfo.getinfo.MoGetUserInfoProcessor;

public class FillHeadInfoActivity extends BaseActivity 
	implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "FillHeadInfoActivity";
    
    /**
     * One spinner per profile field, each bound in onInit to the string array of the same name;
     * setValues and getValues map each spinner to its profile field by index or by selected text.
     */
    private Spinner mHomeSpinner;
    private Spinner mHeightSpinner;
    private Spinner mAgeSpinner;
    private Spinner mIncomeSpinner;
    private Spinner mResidenceSpinner;
    private Spinner mHouseSpinner;
    private EditText mSchoolEditText;
    
    /**
     * Copies of the same string arrays the adapters were built from, so index i here is spinner
     * position i; setValues searches them by text and the item listeners log from them.
     */
    private String[] homeList;
    private String[] heightList;
    private String[] ageList;
    private String[] incomeList;
    private String[] residenceList;
    private String[] houseList;
    private String[] emotionList;
    
    private SwipeRefreshLayout mSwipeRefreshWidget;
    
    /**
     * Profile from the last successful load; it stays null until one succeeds, which onClick
     * checks before saving. getValues writes the edited fields into this same object, and it is
     * this object that gets sent on save.
     */
    private MoUserDetailInfo mUserDetailData;
    
    /**
     * Progress dialog created in onClick; the upload success and failure messages dismiss it, so
     * those messages rely on a save having created it first.
     */
    private UIUtils.DialogProxy dialog;
    
    /**
     * Passes the load result back to the UI thread: the data is stored in the field before the
     * message is sent, so handleMessage can read it from there.
     */
    private IMoSyncRequestListener<MoUserDetailInfo> mUserDetailInfoListener = new IMoSyncRequestListener<MoUserDetailInfo>() {

        @Override
        public void onSuccess(MoUserDetailInfo data) {
            Logger.d(TAG, "onSuccess...");
            mUserDetailData = data;
            mHandler.sendEmptyMessage(PersonalSettingActivity.HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed...");
            mHandler.sendEmptyMessage(PersonalSettingActivity.HANDLER_MESSAE_DOWMLOAD_DATA_FAILED);
        }
    };

    private IMoSyncRequestListener<MoAlertUserInfoOutputInfo> mAlertUserInfoListener = new IMoSyncRequestListener<MoAlertUserInfoOutputInfo>() {

        @Override
        public void onSuccess(MoAlertUserInfoOutputInfo data) {
            Logger.d(TAG, "onSuccess...");

            // Any profile flag other than 1 marks the user info as not completed, and the image
            // state is copied into the auth info as it is. Both are updated before the message is
            // sent, so they are in place by the time the activity finishes.
            int profileCompleted = data.getData().getComplete()
                    .getProfile();
            if (profileCompleted == 1) {
                AuthManager.get().getAuthInfo().setUserInfoCompleted(true);
            } else {
                AuthManager.get().getAuthInfo().setUserInfoCompleted(false);
            }

            int imageVerifyState = data.getData().getComplete().getImage();
            AuthManager.get().getAuthInfo()
                    .setImageVerifyState(imageVerifyState);

            mHandler.sendEmptyMessage(PersonalSettingActivity.HANDLER_MESSGE_UPLOAD_COMPLETE);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed errorCode = " + errorCode
                    + ";errorMessage = " + errorMessage);
            
            mHandler.sendEmptyMessage(PersonalSettingActivity.HANDLER_MESSGE_UPLOAD_FAILED);
            
        }
    };

    /**
     * 获取用户资料的runnable
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // Turns the indicator on here too, so the first load started from onInit shows it as
            // well as a pull does; the handler turns it off on either result.
            mSwipeRefreshWidget.setRefreshing(true);
            Logger.d(TAG, "mRefresh -- run");
            // The session id is read on each run, so a refresh uses whatever session AuthManager
            // holds at that moment.
            String sid = AuthManager.get().getAuthInfo().getSessionId();

            Logger.d(TAG, "mRefresh -- sid=" + sid);

            MoGetUserInfoProcessor mUserDetailInfoProcessor = new MoGetUserInfoProcessor(
                    FillHeadInfoActivity.this, mUserDetailInfoListener,
                    sid);

            mUserDetailInfoProcessor.process();
        }
    };
    
    /**
     * Built while the activity is constructed, so the messages are handled on the UI thread. What
     * codes: 1 means save succeeded, 2 means profile loaded, 101 means save failed, 102 means the
     * profile load failed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false after handling lets the Handler's own handleMessage run too; the
            // base Handler's version does nothing.
            switch (msg.what) {
            case PersonalSettingActivity.HANDLER_MESSGE_UPLOAD_COMPLETE:
            	dialog.dismiss();
                Toast.makeText(FillHeadInfoActivity.this, "个人信息修改完毕", Toast.LENGTH_LONG).show();
                // 保存信息成功后返回
                finish();
                break;
            // setValues runs here on the UI thread because it changes the spinners and the text
            // field.
            case PersonalSettingActivity.HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE:
            	mSwipeRefreshWidget.setRefreshing(false);
                setValues(mUserDetailData);
                break;
            case PersonalSettingActivity.HANDLER_MESSGE_UPLOAD_FAILED:
            	dialog.dismiss();
            	Toast.makeText(FillHeadInfoActivity.this, "个人信息上传失败", Toast.LENGTH_LONG).show();
            	break;
            // A failed load leaves the widgets and mUserDetailData as they were, so if no load has
            // ever succeeded, onClick keeps refusing to save.
            case PersonalSettingActivity.HANDLER_MESSAE_DOWMLOAD_DATA_FAILED:
            	mSwipeRefreshWidget.setRefreshing(false);
            	Toast.makeText(FillHeadInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            default:
                break;
            }
            return false;
        }
    });

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_personal_fillinfo;
    }

    @Override
    protected int getTitleResID() {
        return R.string.title_personal_setting;
    }

    @Override
    protected void initActionBar() {
    	 initActionBar(R.layout.personal_center_actionbar);
    }

    /**
     * Builds the custom action bar. The second setDisplayOptions call replaces the whole flag set
     * from the first, leaving only DISPLAY_SHOW_CUSTOM on.
     */
    private void initActionBar(int layoutID) {
    	mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    	mActionBar.setCustomView(layoutID);
    	mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	View barView = mActionBar.getCustomView();
    	
        TextView title = (TextView)barView.findViewById(R.id.title);
        title.setText(getTitleResID());
    	
        // The arrow is registered as the back view and then hidden; together with onKeyDown this
        // keeps the user on the page until a save succeeds.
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
    	
    	// Only finds views; the adapters and data come later in onInit, which relies on these
    	// fields already being set.
    	mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
    	mSwipeRefreshWidget.setOnRefreshListener(this);
    	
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
    	// Each spinner gets an adapter built from a string-array resource, and the same array is
    	// kept as a String[] so positions line up between the two. The item listeners only log the
    	// chosen text.
    	ArrayAdapter<CharSequence> homeAdapter = ArrayAdapter.createFromResource(this, R.array.fill_info_home,
    	          android.R.layout.simple_spinner_item);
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
  	          android.R.layout.simple_spinner_item);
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
    	          android.R.layout.simple_spinner_item);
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
  	          android.R.layout.simple_spinner_item);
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
  	          android.R.layout.simple_spinner_item);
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
    	          android.R.layout.simple_spinner_item);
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
    	
    	// The first load starts only after every adapter and list is in place, because setValues
    	// searches these lists and calls setSelection on these spinners.
    	refresh();
    }

    @Override
    public void onClick(View v) {
    	// Nothing to save until the profile has loaded; a pull reloads it.
    	if (mUserDetailData == null) {
    		Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
    		return;
    	}
    	// The dialog is shown before the request starts and is closed only by the upload success
    	// or failure message.
    	dialog = UIUtils.showProgressDialog(this, "提示", "个人资料更新中", 60*1000);
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        
        // getValues has to run before the processor is built, because the processor receives
        // mUserDetailData.getData(), the object getValues has just changed.
        getValues();
        
        MoAlertUserInfoProcessor mAlertUserInfoProcessor = new MoAlertUserInfoProcessor(
                this, mAlertUserInfoListener, sid, true, this.mUserDetailData.getData());

        mAlertUserInfoProcessor.process();
    }

    @Override
    public void onRefresh() {
    	refresh();
    }

    private void refresh() {
        // Removing any queued mRefresh first means that repeated pulls, or a pull right after
        // onInit, collapse into one pending load rather than several.
        mHandler.removeCallbacks(mRefresh);
        mHandler.post(mRefresh);
    }
    
    /**
     * For each field, selects the first list entry whose text equals the server value; with no
     * match, the spinner goes to position 0. Example: if home equals homeList[3], the loop breaks
     * at i = 3 and setSelection(3) is called. The house spinner uses a fixed pair of values
     * instead: "有" selects 0, "努力中" selects 1, and any other value leaves its selection unchanged.
     */
    private void setValues(MoUserDetailInfo data) {
    	String home = data.getData().getHome();
    	int selectedIndex = 0;
    	int i = 0;
    	for(i = 0; i < homeList.length; i++) {
    		if(home.equals(homeList[i])) {
    			selectedIndex = i;
    			break;
    		}
    	}
    	mHomeSpinner.setSelection(selectedIndex);
    	
    	String height = data.getData().getHeight();
    	selectedIndex = 0;
    	for(i = 0; i < heightList.length; i++) {
    		if(height.equals(heightList[i])) {
    			selectedIndex = i;
    			break;
    		}
    	}
    	mHeightSpinner.setSelection(selectedIndex);
    	
    	String age = data.getData().getAge();
    	selectedIndex = 0;
    	for(i = 0; i < ageList.length; i++) {
    		if(age.equals(ageList[i])) {
    			selectedIndex = i;
    			break;
    		}
    	}
    	mAgeSpinner.setSelection(selectedIndex);
    	
    	String wage = data.getData().getWage();
    	selectedIndex = 0;
    	for(i = 0; i < incomeList.length; i++) {
    		if(wage.equals(incomeList[i])) {
    			selectedIndex = i;
    			break;
    		}
    	}
    	mIncomeSpinner.setSelection(selectedIndex);
    	
    	String household = data.getData().getHousehold();
    	selectedIndex = 0;
    	for(i = 0; i< residenceList.length; i++) {
    		if(household.equals(residenceList[i])) {
    			selectedIndex = i;
    			break;
    		}
    	}
    	mResidenceSpinner.setSelection(selectedIndex);
    	
    	String houseown = data.getData().getHouseown();
    	if(TextUtils.equals(houseown, "有")) {
    		mHouseSpinner.setSelection(0);
    	} else if(TextUtils.equals(houseown, "努力中")) {
    		mHouseSpinner.setSelection(1);
    	}
    	
    	String school = data.getData().getSchool();
    	// The school field is free text, so it is copied as is instead of being matched against a
    	// list.
    	mSchoolEditText.setText(school);
    	
    	
    }
    
    /**
     * The inverse of setValues: each selected item's text goes back into its profile field, so the
     * server values round-trip through the string arrays. House ownership goes by position: 0
     * writes "有", 1 writes "努力中", and any other position leaves the old value in place.
     */
    private void getValues() {
    	mUserDetailData.getData().setHome(mHomeSpinner.getSelectedItem().toString());
    	mUserDetailData.getData().setHeight(mHeightSpinner.getSelectedItem().toString());
    	mUserDetailData.getData().setAge(mAgeSpinner.getSelectedItem().toString());
    	mUserDetailData.getData().setWage(mIncomeSpinner.getSelectedItem().toString());
    	mUserDetailData.getData().setHousehold(mResidenceSpinner.getSelectedItem().toString());
    	if(mHouseSpinner.getSelectedItemPosition() == 0) {
    		mUserDetailData.getData().setHouseown("有");
    	} else if(mHouseSpinner.getSelectedItemPosition() == 1) {
    		mUserDetailData.getData().setHouseown("努力中");
    	}
    	mUserDetailData.getData().setSchool(mSchoolEditText.getText().toString());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 屏蔽返回键
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// Returning true consumes the back press, so it never reaches super; in this class the
    		// page closes through finish() after a successful save.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
