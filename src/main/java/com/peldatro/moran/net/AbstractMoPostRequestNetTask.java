package com.peldatro.moran.net;

import android.content.Context;

import com.peldatro.moran.base.net.AbstractNetTask;

/**
 * Base of the app's POST net tasks. AbstractNetTask builds the HttpPost from getURL, sets the
 * entity from getEntity and lets onAddHeaders add the headers; subclasses supply those.
 */
public abstract class AbstractMoPostRequestNetTask extends AbstractNetTask {

	public AbstractMoPostRequestNetTask(Context context) {
		super(context, ReqType.Post);
	}
}
