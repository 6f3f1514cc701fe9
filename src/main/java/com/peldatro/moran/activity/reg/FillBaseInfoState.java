/*
 * Collects a nickname, sex, job, education and a cropped head photo, then ends the state when the
 * next button is pressed. onProcess binds the views and listeners. A photo picked from the gallery
 * or camera comes back through onActivityResult, is sent to a crop request, and the saved crop's
 * path lands in mPicLocalURI, which showPicture decodes into the image view. updateNextButtonState
 * enables next only while both the nickname text and mPicLocalURI are non-empty, and the click
 * rejects any nickname containing an entry of mForbiddenNick. Getters expose the chosen values,
 * and fillData pre-populates the form from strings.
 */
package com.peldatro.moran.activity.reg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FillBaseInfoState extends StatePresenter {
    private static final String TAG = "FillBaseInfoState";

    private EditText mNickNameEdit;
    private Spinner mJobSpinner;
    private Spinner mEducationSpinner;
    private RadioGroup mSexGroup;
    private ImageView mPicHeadPortrait;
    private View mNextButton;
    /**
     * File path of the saved cropped head image; while null or empty, the next button stays
     * disabled and showPicture does nothing.
     */
    private String mPicLocalURI;
    /**
     * Path returned when the camera is launched; it is read back when the camera result arrives,
     * to build the crop source Uri.
     */
    private String mCameraPath;

    /**
     * Request codes that tell apart the three results handled in onActivityResult, so their values
     * must stay distinct.
     */
    private static final int ACTION_KEY_TAKE_FROM_GALLERY = 1;
    private static final int ACTION_KEY_TAKE_FROM_CAMERA = 2;
    private static final int ACTION_KEY_CROP_PICTURE = 3;
    /**
     * Crop output size passed to Utility.cropPicture, giving a 330 by 330 result.
     */
    private static final int OUTPUT_X = 330;
    private static final int OUTPUT_Y = 330;
    /**
     * Substrings loaded from R.array.forbidden_list at the end of onProcess; a nickname containing
     * any of them is refused on the next click.
     */
    private String[] mForbiddenNick;
    public FillBaseInfoState(Activity context) {
        super(context);
        // Layout and title resources handed to StatePresenter through mParameter under these keys.
        mParameter.putInt("laytout_res_id", R.layout.activity_register2);
        mParameter.putInt("string_res_id", R.string.register);
    }

    @Override
    protected void onProcess(Object... args) {
        // The nickname is read from the view with id input_identify_code.
        mNickNameEdit = (EditText)findViewById(R.id.input_identify_code);
        mSexGroup = (RadioGroup)findViewById(R.id.radio_sex);
        mJobSpinner = (Spinner)findViewById(R.id.spinner_job);
        mEducationSpinner = (Spinner)findViewById(R.id.spinner_education);
        mNextButton = findViewById(R.id.btn_next_step);
        // Re-evaluates the next button on every edit, so clearing the nickname disables it again.
        mNickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nick = getNickName();
                // An empty nickname makes the click do nothing.
                if(!TextUtils.isEmpty(nick)) {
                    // Tests substring containment, so a forbidden entry "ab" rejects "xaby"; the
                    // first match shows the dialog and returns before onNextButtonClicked.
                    for (int i = mForbiddenNick.length - 1; i >= 0; --i) {
                        if (nick.contains(mForbiddenNick[i])) {
                            UIUtils.showOkayDialog(mContext, null, R.string.dlg_info, R.string.dlg_nick_invalid);
                            return;
                        }
                    }
                    onNextButtonClicked();
                }
            }
        });

        ArrayAdapter<CharSequence> jobAdapter = ArrayAdapter.createFromResource(
                mContext, R.array.basic_info_jobs, R.layout.spinner_layout);
        final Spinner spinnerJobs = (Spinner)findViewById(R.id.spinner_job);
        spinnerJobs.setAdapter(jobAdapter);
        // Taken from the same array as the adapter, so position indexes the selected label for the
        // log.
        final String[] jobList = mContext.getResources().getStringArray(R.array.basic_info_jobs);
        spinnerJobs.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, "selected job:" + jobList[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<CharSequence> educationAdapter = ArrayAdapter.createFromResource(
                mContext, R.array.basic_info_education, R.layout.spinner_layout);
        final Spinner spinnerEducation = (Spinner)findViewById(R.id.spinner_education);
        spinnerEducation.setAdapter(educationAdapter);
        final String[] educationList = mContext.getResources().getStringArray(R.array.basic_info_education);
        spinnerEducation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, "selected job:" + educationList[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mPicHeadPortrait = (ImageView)findViewById(R.id.iv_head_portrait);
        final View pickFromGallery = findViewById(R.id.btn_pick_from_gallery);
        pickFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UmengUtil.addAnalyticsEvent(mContext, 1);
                Utility.takePhotoFromGallery(mContext,ACTION_KEY_TAKE_FROM_GALLERY);
            }
        });

        final View pickFromCamera = findViewById(R.id.btn_pick_from_camera);
        pickFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UmengUtil.addAnalyticsEvent(mContext, 2);
                // The returned path is kept because the camera result handler locates the photo
                // through mCameraPath, not through the result Intent.
                mCameraPath = Utility.takePhotoCamera(mContext,ACTION_KEY_TAKE_FROM_CAMERA);
            }
        });
        mForbiddenNick = mContext.getResources().getStringArray(R.array.forbidden_list);
    }

    /**
     * Next is enabled only when both the nickname and the photo path are non-empty; typing "Tom"
     * with no photo yet leaves it disabled.
     */
    private void updateNextButtonState(){
        boolean enabled =true;
        enabled &= !TextUtils.isEmpty(mNickNameEdit.getText());
        enabled &= !TextUtils.isEmpty(mPicLocalURI);
        mNextButton.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, leaving the current photo unchanged.
        if(resultCode==Activity.RESULT_OK){
            if(requestCode == ACTION_KEY_TAKE_FROM_GALLERY){
                Uri uri = data.getData();
                // The gallery's returned Uri goes straight to cropping with
                // ACTION_KEY_CROP_PICTURE, so the crop result comes back through this method.
                Utility.cropPicture(mContext,ACTION_KEY_CROP_PICTURE,uri, OUTPUT_X, OUTPUT_Y);
            }else if(requestCode == ACTION_KEY_TAKE_FROM_CAMERA){
                // Crops the file saved at mCameraPath; when Utility.hasSdcard is false, a toast is
                // shown instead and no crop starts.
                if(Utility.hasSdcard()){
                    File pathFile = new File(mCameraPath);
                    Uri u =Uri.fromFile(pathFile);
                    Utility.cropPicture(mContext,ACTION_KEY_CROP_PICTURE,u,OUTPUT_X,OUTPUT_Y);
                } else {
                    Toast.makeText(mContext,"未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }
            } else if(requestCode == ACTION_KEY_CROP_PICTURE){
                // saveHeadImage turns the crop data into a Uri whose path becomes mPicLocalURI;
                // null data leaves the photo unchanged.
                if(data != null){
                    Uri uri =Utility.saveHeadImage(data);
                    mPicLocalURI = uri.getPath();
                    showPicture();
                }
            }
        }
    }

    /**
     * Decodes the file at mPicLocalURI into a bitmap, refreshes the next button, and shows the
     * image or a toast; does nothing when the path is empty.
     */
    private void showPicture() {
        Bitmap bm=null;
        if(!TextUtils.isEmpty(mPicLocalURI)){
            try{
                File pathName = new File(mPicLocalURI);
                FileInputStream fis = new FileInputStream(pathName);
                bm = BitmapFactory.decodeStream(fis);
                fis.close();

                // Reached only after the file opened and decoding returned, so the button reflects
                // the new path; an exception skips this refresh.
                updateNextButtonState();
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            // bm stays null both when decodeStream cannot decode the data and when an exception
            // was caught.
            if(bm!=null){
                mPicHeadPortrait.setImageBitmap(bm);
            } else {
                Utility.makeText(mContext,"获取照片出错。");
            }
        }
    }

    protected void onNextButtonClicked() {
        UmengUtil.addAnalyticsEvent(mContext, 3);
        finishState();
    }

    /**
     * Returns the nickname field's text, or null when getText returns null.
     */
    public String getNickName() {
        String name =null;
        if(mNickNameEdit.getText()!=null){
            name = mNickNameEdit.getText().toString();
        }
        return name;
    }
    public int getSex() {
        // Returns 0 for the female button and 1 for any other state, including nothing checked.
        int radioID = mSexGroup.getCheckedRadioButtonId();
        return (R.id.female == radioID ? 0 : 1);
    }
    public String getJob(){
        // The cast holds because the adapter is built from a string array resource; returns null
        // when nothing is selected.
        return (String)mJobSpinner.getSelectedItem();
    }
    public String getEducation(){
        return (String)mEducationSpinner.getSelectedItem();
    }
    public String getPhotoUrI(){
        return mPicLocalURI;
    }

	public void fillData(String nick, String edu, String job, String picUri,
			String strSex) {
		nick = Utility.safeString(nick);
		edu = Utility.safeString(edu);
		job = Utility.safeString(job);
		picUri = Utility.safeString(picUri);
		mNickNameEdit.setText(nick);
		// Linear search for the first item equal to edu; with no match the current selection is
		// kept.
		for(int i=0, j=mEducationSpinner.getCount(); i<j; i++){
			Object e = mEducationSpinner.getItemAtPosition(i);
			if(edu.equals(e)){
				mEducationSpinner.setSelection(i);
				break;
			}
		}
		for(int i=0, j=mJobSpinner.getCount(); i<j; i++){
			Object e = mJobSpinner.getItemAtPosition(i);
			if(job.equals(e)){
				mJobSpinner.setSelection(i);
				break;
			}
		}
		// The trimmed string is parsed: "0" checks female and any other integer checks male;
		// non-numeric text throws NumberFormatException; null or empty leaves the group as it is.
		if(!TextUtils.isEmpty(strSex)){
			int sex = Integer.parseInt(strSex.trim());
			mSexGroup.check((sex==0) ? R.id.female : R.id.male);
		}
		// The path is assigned directly and shown; showPicture also refreshes the next button.
		mPicLocalURI = picUri;
		showPicture();
	}
}
