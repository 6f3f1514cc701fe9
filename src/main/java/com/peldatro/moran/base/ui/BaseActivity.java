/*
 * Abstract base for screens: onCreate gets the notification service, sets the layout from
 * getLayoutViewResID, installs a custom action bar whose title comes from getTitleResID and whose
 * arrow view acts as back, then onInit opens the default shared preferences. Subclasses overriding
 * onInit must call super before using the preference helpers. The progress dialog sends its key
 * presses to onKeyDown, so back closes the dialog before leaving the screen. onResume and onPause
 * report page start, page end and session time to the analytics agent, and notifyNewMessage posts
 * a chat message notification while the app is in the foreground.
 */
package com.peldatro.moran.base.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.message.MessageActivity;
import com.peldatro.moran.activity.message.util.CommonUtils;
import com.peldatro.moran.base.util.UIUtils;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends ActionBarActivity {

	protected ActionBar mActionBar;
	private UIUtils.DialogProxy mProgressDialog;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	
	protected final int HANDLER_MESSAGE_LOAD_CONTACT_COMPLETE = 1;
	protected final int HANDLER_MESSAGE_LOAD_DATA_COMPLETE = 2;
	protected final int HANDLER_MESSAGE_LOAD_DATA_ERROR = 3;
	protected final int HANDLER_MESSAGE_RELOAD_DATA = 4;
	
	/**
	 * Used both as the PendingIntent request code and as the notification id, so each new message
	 * notification replaces the previous one.
	 */
	private static final int notifiId = 111;
	protected NotificationManager notificationManager;

	protected void initUI() {
		// The content view is set before the support action bar is fetched, and initActionBar
		// needs that bar.
		setContentView(getLayoutViewResID());
		mActionBar = getSupportActionBar();
		initActionBar();
	}

	protected abstract int getLayoutViewResID();

	protected void initActionBar() {
		initActionBar(R.layout.login_actionbar);
	}
	
	protected void setBarTitle(String name){
		// Works only after initActionBar installed the custom view; the title TextView is looked
		// up inside it by id.
		TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
		if (title != null) {
			title.setText(name);
		}
	}
	protected void setBarTitle(int titleResID){
		TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
		// A zero resource id is skipped, so a subclass returning 0 from getTitleResID keeps the
		// layout's own text.
		if (title != null && titleResID != 0) {
			title.setText(titleResID);
		}
	}

	private void initActionBar(int layoutID) {
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);

		mActionBar.setCustomView(layoutID);
		// setDisplayOptions(int) replaces the whole flag set, so after this call only the custom
		// view is shown.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View barView = mActionBar.getCustomView();
		setBarTitle(getTitleResID());
		
		// The custom layout must contain a view with id arrow, since setBackView sets a click
		// listener on it.
		View arrow = barView.findViewById(R.id.arrow);
		setBackView(arrow);
	}

	protected void setBackView(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	protected void setClickToStartActivity(View view,
			final Class<?> activityCls, final boolean finishSelf) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built from the application context with no extras; finishSelf closes this screen
				// after the start.
				Intent intent = new Intent(getApplicationContext(),
						activityCls);
				startActivity(intent);
				if (finishSelf) {
					finish();
				}
			}
		});
	}

	protected abstract int getTitleResID();

	protected void showProgressDialog(String title, String content,
			long maxWaitTime) {
		mProgressDialog = UIUtils.showProgressDialog(this, title, content,
				maxWaitTime);
		// Key presses on the dialog go to this activity's onKeyDown, where back dismisses the
		// dialog.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				return onKeyDown(keyCode, event);
			}
		});
	}

	protected void showProgressDialog(String content) {
		// Uses a 60 second maximum wait time.
		mProgressDialog = UIUtils.showProgressDialog(this, "提示", content,
				60 * 1000L);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				return onKeyDown(keyCode, event);
			}
		});
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public boolean isProgressShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		initUI();
		// Runs after initUI, so the preference helpers work only once this has completed.
		onInit();
	}

	protected void onInit() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mEditor = mPreferences.edit();
	}

	protected boolean onBackClicked() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// The hook's return value is ignored; super.onBackPressed always runs, so overriding it
		// cannot cancel back.
		onBackClicked();
		super.onBackPressed();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled; other keys get the superclass result.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// 取消dialog
				mProgressDialog.dismiss();
			} else {
				onBackPressed();
			}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	protected String getPreference(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}
	
	protected synchronized void setPreference(String key, String value) {
		// commit writes synchronously; synchronized keeps writers sharing the one Editor from
		// interleaving.
		mEditor.putString(key, value).commit();
	}
	
	protected int getPreference(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}
	
	protected synchronized void setPreference(String key, int value) {
		mEditor.putInt(key, value).commit();
	}
	
	protected boolean getPreference(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}
	
	protected synchronized void setPreference(String key, boolean value) {
		mEditor.putBoolean(key, value).commit();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Every subclass reports the same page name to the analytics agent.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); 
        MobclickAgent.onPause(this);
    }
    
    protected void notifyNewMessage(EMMessage message) {
        // Nothing is posted while the app is in the background.
        if(EasyUtils.isAppRunningForeground(this)){
        	NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(getApplicationInfo().icon)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);
        	
        	String ticker = CommonUtils.getMessageDigest(message, this);
            String st = getResources().getString(R.string.expression);
            if(message.getType() == EMMessage.Type.TXT)
                ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
            
            builder.setTicker(message.getStringAttribute("from_nickname","") + ": " + ticker);
            Intent intent = new Intent(this, MessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            
            notificationManager.notify(notifiId, notification);
            // Cancelled right after posting, so no entry stays in the notification list.
            notificationManager.cancel(notifiId);
        }
    }
}
