package com.peldatro.moran.processor.login;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

/**
 * Sends a register request as a multipart POST: the account and profile fields as text parts and
 * the head image as the file part "image". There is no session yet, so the image cannot go through
 * the image upload first.
 */
public class MoRegisterNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoRegisterNetTask";

	private MoRegisterInfo mRegisterInfo = null;

	public MoRegisterNetTask(Context context, MoRegisterInfo registerInfo) {
		super(context);
		mRegisterInfo = registerInfo;
	}

	@Override
	protected LaunchMode getLaunchMode() {
		return LaunchMode.addnew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "https://app-server.example/api/passport/register?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest method) {
		// The multipart entity supplies its own content type with the boundary.
	}

	@Override
	protected HttpEntity getEntity() {
		MultipartEntity multipartEntity = new MultipartEntity();

		addText(multipartEntity, "type", mRegisterInfo.getType());
		addText(multipartEntity, "phone", mRegisterInfo.getPhone());
		addText(multipartEntity, "pass", mRegisterInfo.getPass());
		addText(multipartEntity, "verifycode", mRegisterInfo.getVerifycode());
		addText(multipartEntity, "extracode", mRegisterInfo.getExtracode());
		addText(multipartEntity, "nickname", mRegisterInfo.getNickname());
		addText(multipartEntity, "sex", mRegisterInfo.getSex());
		addText(multipartEntity, "career", mRegisterInfo.getCareer());
		addText(multipartEntity, "education", mRegisterInfo.getEducation());

		JSONArray tagJsonArray = new JSONArray();
		if (mRegisterInfo.getTags() != null) {
			for (String tag : mRegisterInfo.getTags()) {
				tagJsonArray.put(tag);
			}
		}
		addText(multipartEntity, "tags", tagJsonArray.toString());

		if (!TextUtils.isEmpty(mRegisterInfo.getImage())) {
			FileBody image = new FileBody(new File(mRegisterInfo.getImage()));
			multipartEntity.addPart("image", image);
		}

		// The body holds the password and the code, so only the type and the tag count are logged
		Logger.d(TAG, "body type==" + mRegisterInfo.getType() + "&tags==" + tagJsonArray.length());
		return multipartEntity;
	}

	/**
	 * Adds a UTF-8 text part; a field that was never set is left out.
	 */
	private void addText(MultipartEntity entity, String name, String value) {
		if (value == null) {
			return;
		}
		try {
			entity.addPart(name, new StringBody(value, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Logger.w(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
}
