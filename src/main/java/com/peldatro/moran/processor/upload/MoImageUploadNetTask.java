/*
 * Builds the multipart POST request that uploads one local image file along with the session id.
 * MoImageUploadProcessor creates this task in createNetTask, and the overrides supply the URL,
 * headers and body for the parent post-request task.
 */
package com.peldatro.moran.processor.upload;

import android.content.Context;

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

/**
 * 上传图片
 */
public class MoImageUploadNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoImageUploadNetTask";
	/**
	 * Sent as the "sid" text part of the multipart body.
	 */
	private String mSessionId = null;
	/**
	 * Sent as the "image" file part; the file must still exist and be readable when the request
	 * body is written.
	 */
	private File mLocalFile = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 * @param sessionId
	 *            session id
	 * @param image
	 *            图片文件
	 */
	public MoImageUploadNetTask(Context context, String sessionId, File image) {
		super(context);
		mSessionId = sessionId;
		mLocalFile = image;
	}

	@Override
	protected AbstractNetTask.LaunchMode getLaunchMode() {
		return AbstractNetTask.LaunchMode.addnew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "https://dating-api.example/api/image/upload?";

		// The base URL ends in '?', so whatever appendCommonParameter adds to it becomes the query
		// string.
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(
				url);
	}

	/**
	 * No headers are added here because the multipart entity carries its own multipart/form-data
	 * content type, including the boundary.
	 */
	@Override
	protected void onAddHeaders(HttpUriRequest method) {
	}

	@Override
	protected HttpEntity getEntity() {
		// Logs only whether a session id is present, never its value.
		Logger.d(TAG, "has session id = " + (mSessionId != null));
		MultipartEntity multipartEntity = new MultipartEntity();

		// If building the UTF-8 text part throws, the request still goes out without a sid part;
		// the image part below is added either way.
		try {
			StringBody sessionId = new StringBody(mSessionId, Charset
					.forName("UTF-8"));
			multipartEntity.addPart("sid", sessionId);
		} catch (UnsupportedEncodingException e) {
			Logger.w(TAG, e.getMessage());
			e.printStackTrace();
		}

		FileBody image = new FileBody(mLocalFile);
		multipartEntity.addPart("image", image);

		return multipartEntity;
	}
}
