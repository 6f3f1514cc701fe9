/*
 * Builds and publishes a dining invitation. Entry is gated on the remaining publish allowance in
 * the auth info. The restaurant fields go into one shared publishInfo, first from the launching
 * intent and then from each result returned by PickRestaurantActivity. At publish time the form
 * choices are merged into the same object and sent through MoPublishDatingProcessor.
 * publishListener closes the flow with a dialog that finishes the screen and decrements the local
 * allowance.
 */
package com.peldatro.moran.activity.dinnerlist.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingProcessor;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateInviteActivity extends BaseActivity {

    private final static String TAG = "CreateInviteActivity";
    /**
     * Collects the request fields across calls. Restaurant data is written by getResult and
     * onActivityResult, and form choices by performCreate.
     */
    private MoPublishDatingInputInfo publishInfo = new MoPublishDatingInputInfo();
    private View mNextButton;

    private Spinner mDinnerTypeSpinner;
    private RadioGroup mPayType;
    private TextView mDinnerAddress;
    private EditText mComment;
    private RadioGroup mValidDate;
    private RadioGroup mWithBestie;
    private TextView mDinnerType;

    /**
     * Request code used to start PickRestaurantActivity.
     */
    private static final int ACTION_CHOOSE_RESTAURANT = 0x191;
    /**
     * Expiry lengths in seconds: 7 * 24 * 60 * 60 = 604800 for one week, and twice that, 1209600,
     * for two weeks.
     */
    private static final long ONE_WEEK = 7 * 24 * 60 * 60L;
    private static final long TWO_WEEK = 2 * 7 * 24 * 60 * 60L;

    /**
     * 商家详情 JSON 的键
     */
    public static final String KEY_BUSINESS_URL = "url";
    public static final String KEY_BUSINESS_ICON = "thumbnail";
    
    
    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_create_invite;
    }

    @Override
    protected int getTitleResID() {
        return R.string.dinner_create_title;
    }
    
    /**
     * Returns false when there is no auth info. Otherwise it returns true only while
     * getDating2PublishedCount is above zero.
     */
    private boolean enablePublishDating() {
        return (AuthManager.get().getAuthInfo() != null) ? AuthManager.get().getAuthInfo().getDating2PublishedCount()>0:false;
    }

    @Override
    protected void onInit() {
        super.onInit();
        
        // With no allowance left the screen shows a toast and finishes before any view is bound,
        // so none of the listeners below are set.
        if(!enablePublishDating()){
            Utility.makeText(getApplicationContext(), R.string.dinner_cannot_create_toast);
            finish();
        }else{
            // 付款方式
            mPayType = (RadioGroup) findViewById(R.id.radio_pay_type);
            // 餐馆地址
            mDinnerAddress = (TextView) findViewById(R.id.tv_choose_addr);
            // 失效时间
            mValidDate = (RadioGroup) findViewById(R.id.radio_invite_valid_date);
            // 是否携带闺蜜
            mWithBestie = (RadioGroup) findViewById(R.id.radio_inviate_with_bestie);

            // The spinner's entries come from the create_dinner_type array. Its listener only logs
            // the current selection.
            ArrayAdapter<CharSequence> dinnerTypeAdapter = ArrayAdapter.createFromResource(this,
                    R.array.create_dinner_type, R.layout.spinner_layout);
            mDinnerTypeSpinner = (Spinner) findViewById(R.id.spinner_dinner_type);
            mDinnerTypeSpinner.setAdapter(dinnerTypeAdapter);
            mDinnerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Logger.d(TAG, "类型:" + mDinnerTypeSpinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            
            //get the result from the class PickRestaurantActivity
            getResult();

            // 选择地址按钮点击
            View chooseAddr = findViewById(R.id.bt_choose_dinner_addr);
            // Starts the restaurant picker for a result, which lands in onActivityResult.
            chooseAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtil.addAnalyticsEvent(CreateInviteActivity.this, 9);
                    Intent intent = new Intent(CreateInviteActivity.this, PickRestaurantActivity.class);
                    startActivityForResult(intent, ACTION_CHOOSE_RESTAURANT);
                }
            });
            
            // 创建
            mNextButton = findViewById(R.id.btn_next_step);
            mNextButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Reads each form control only at tap time, so the values sent match what is
                    // on screen then.
                    UmengUtil.addAnalyticsEvent(CreateInviteActivity.this, 10);
                    // 付款方式
                    boolean payTypeMe = (mPayType.getCheckedRadioButtonId() == R.id.pay_type_me ? true : false);
                    // 餐坐类型
                    String dinnerType = "";
                    // Each of four spinner labels maps to a fixed type string. Any other label
                    // leaves dinnerType empty.
                    if (mDinnerTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("我和朋友")) {
                        dinnerType = "相约午餐";
                    }
                    if (mDinnerTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("我一个人")) {
                        dinnerType = "相约下午茶";
                    }
                    if (mDinnerTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("情侣一对")) {
                        dinnerType = "相约晚餐";
                    }
                    if (mDinnerTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("一家三口")) {
                        dinnerType = "相约周末";
                    }
                    // 餐馆地址
                    String dinnerAddr = (String) mDinnerAddress.getText();
                    // 失效时间
                    boolean validDate = (mValidDate.getCheckedRadioButtonId() == R.id.radio_valid_date_1_week ? true : false);
                    // 是否携带闺蜜
                    boolean withBestie = (mWithBestie.getCheckedRadioButtonId() == R.id.radio_inviate_with_bestie_yes ? true: false);
                    // The restaurant data is already in publishInfo, so only the form choices are
                    // passed along.
                    performCreate(payTypeMe, dinnerType, dinnerAddr, validDate, withBestie);
                    
                }
            });
            
            // Assigned while still inside onInit, before any click can reach performCreate, which
            // reads it.
            mComment = (EditText) findViewById(R.id.edit_invite_create_comment);
            
        }
    }
    
    /**
     * Pre-fills the restaurant from the launching intent and must run after mDinnerAddress is
     * found in onInit, since it writes that view. When no restaurant name is present, the default
     * hint is made visible. The fields stored are the same ones onActivityResult stores.
     */
    protected void getResult(){
        Intent i = getIntent();
        if (i != null) {
            // 这里是需要联网请求的参数
            String city = i.getStringExtra("restaurant_city");
            String district = i.getStringExtra("selected_district");
            String region = i.getStringExtra("selected_region");
            
            String businessName = i.getStringExtra("restaurant_name");
            String businessAddress = i.getStringExtra("restaurant_address");

            String iconUrl = i.getStringExtra("restaurant_icon");
            String businessUrl = i.getStringExtra("restaurant_url");

            // Missing coordinates default to 0f for both latitude and longitude.
            float latitude = i.getFloatExtra("restaurant_latitude", 0f);
            float longitude = i.getFloatExtra("restaurant_longitude", 0f);
            // 这里是需要联网请求的参数
            JSONObject detail = new JSONObject();
            // The detail JSON carries the icon under "thumbnail" and the page under "url", the two
            // KEY_BUSINESS constants.
            try {
                detail.put(KEY_BUSINESS_ICON, iconUrl);
                detail.put(KEY_BUSINESS_URL, businessUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String detailString = detail.toString();
            
            // Both null and empty names count as no restaurant chosen.
            if (null == businessName || businessName.length() <= 0){
                TextView addr_default = (TextView) findViewById(R.id.tv_choose_addr_default);
                addr_default.setVisibility(View.VISIBLE);
            }
            mDinnerAddress.setText(businessName);
            
           //save the parameter to the publishInfo
            publishInfo.setLatitude(latitude);
            publishInfo.setLongitude(longitude);
            publishInfo.setCity(city);
            publishInfo.setDistrict(district);
            publishInfo.setRegion(region);
            publishInfo.setBusiness(businessName);
            publishInfo.setAddress(businessAddress);
            publishInfo.setDetail(detailString);
            
        }
    }
    
    /**
     * Any non-null returned intent overwrites the restaurant fields in publishInfo. Neither the
     * request code nor the result code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (null != i) {
            // 这里是需要联网请求的参数
            String city = i.getStringExtra("restaurant_city");
            String district = i.getStringExtra("selected_district");
            String region = i.getStringExtra("selected_region");
            
            String businessName = i.getStringExtra("restaurant_name");
            String businessAddress = i.getStringExtra("restaurant_address");

            String iconUrl = i.getStringExtra("restaurant_icon");
            String businessUrl = i.getStringExtra("restaurant_url");

            float latitude = i.getFloatExtra("restaurant_latitude", 0f);
            float longitude = i.getFloatExtra("restaurant_longitude", 0f);
            // 这里是需要联网请求的参数
            JSONObject detail = new JSONObject();
            try {
                detail.put(KEY_BUSINESS_ICON, iconUrl);
                detail.put(KEY_BUSINESS_URL, businessUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String detailString = detail.toString();
            
            // The default hint is hidden only when a non-empty name comes back. An empty result
            // leaves its visibility as it was.
            mDinnerAddress.setText(businessName);
            if (null != businessName && businessName.length() > 0) {
                findViewById(R.id.tv_choose_addr_default).setVisibility(View.GONE);
            }
            
           //save the parameter to the publishInfo
            publishInfo.setLatitude(latitude);
            publishInfo.setLongitude(longitude);
            publishInfo.setCity(city);
            publishInfo.setDistrict(district);
            publishInfo.setRegion(region);
            publishInfo.setBusiness(businessName);
            publishInfo.setAddress(businessAddress);
            publishInfo.setDetail(detailString);
        }
    }
    
    /**
     * Shows a progress dialog that publishListener hides on both success and failure, then sends
     * publishInfo with the session id.
     */
    private void performCreate(boolean payTypeMe, String dinnerType, 
            String dinnerAddr,
            boolean validDate, boolean withBestie){
        showProgressDialog("邀约发布中，请稍候");
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        // Cost is 0 when "pay type me" is checked. Any other choice, or none, sends 1.
        publishInfo.setCost(payTypeMe?0:1);
        publishInfo.setType(dinnerType);
        
        // An empty comment is sent as an empty string rather than left unset.
        publishInfo.setDesc(TextUtils.isEmpty(mComment.getText()) ? "" : mComment.getText().toString());
        // The one-week radio yields 604800. Anything else, including no selection, yields 1209600.
        publishInfo.setExpire(validDate ? ONE_WEEK : TWO_WEEK);
        // The boolean becomes 1 or 0 for the request.
        publishInfo.setLadybro(withBestie == true ? 1 : 0);
        MoPublishDatingProcessor processor = new MoPublishDatingProcessor(this, publishListener, sid, publishInfo);
        processor.process();
   }
    
    
    /**
     * Reports the publish outcome and hides the progress dialog on both paths.
     */
    private IMoSyncRequestListener<MoPublishDatingOutputInfo> publishListener = new IMoSyncRequestListener<MoPublishDatingOutputInfo>() {

        @Override
        public void onSuccess(MoPublishDatingOutputInfo data) {
            Logger.d(TAG, "onSuccess___________-");
            hideProgressDialog();
            // The dialog's button finishes the activity. Meanwhile the local allowance is
            // decremented, so with a count of 1 it drops to 0 and the next visit finishes at once
            // in onInit.
            UIUtils.showOkayDialog(CreateInviteActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, R.string.dinner_create_success_title, R.string.dinner_create_success_info);
            // 更新邀约发布数量
            AuthManager.get().getAuthInfo().setDating2PublishedCount(AuthManager.get().getAuthInfo().getDating2PublishedCount() - 1);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
            hideProgressDialog();
            // Only two error codes show a toast. Any other failure just closes the progress
            // dialog.
            if(errorCode == 512){
                Utility.makeText(getApplicationContext(), "邀约数量限制，请去个人信息界面补充完整信息后，可解除限制。");
            }else if(errorCode == 401){
                Utility.makeText(getApplicationContext(), "邀约信息不完整。");
            }
        }
    };
    
    
}
