package com.peldatro.moran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.message.MessageActivity;

import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.ILoginCallback;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.processor.IMoBindRequstListener;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingProcessor;
import com.peldatro.moran.processor.login.MoRegisterInfo;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;
import com.peldatro.moran.processor.vcode.MoVerifyCodeProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import moranstub.MoranStubServer;

/**
 * What every test shares: the stub server (started once per JVM), the permissions a user grants
 * in the system settings, the location setting, waiting for worker-thread results, a fresh
 * account registered through the app's own processors, and requests through them that play
 * another member's phone.
 */
public final class AppHarness {
	public static final String LOCATION = "39.915,116.404,北京市,朝阳区";
	public static final String PASSWORD = "secret123";
	private static final AtomicInteger sPhoneCounter = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private AppHarness() {
	}

	public static Application setUp() {
		MoranStubServer.startOnce();
		System.setProperty("moran.location", LOCATION);
		// The classes stay loaded from test to test: a new start has no unread chat yet.
		MessageActivity.setIfShowNewChatMsgTips(false);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
		return app;
	}

	/** Runs the main looper in bounded steps until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits (10 s at most) until a worker's answer is queued on the main looper, without running it. */
	public static void waitQueued(String what, BooleanSupplier queued) {
		for (int i = 0; i < 500 && !queued.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("nothing queued: " + what, queued.getAsBoolean());
	}

	public static String newPhone() {
		return String.format("137%08d", sPhoneCounter.incrementAndGet() % 100000000);
	}

	/** Registers a new account, logs it in as the login screen does, and opens the main tabs. */
	public static MainTabActivity openTabs(String nickname, String sex) {
		registerAccount(nickname, sex);
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** Builds and shows the activity that the given one started last (for a result or not). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from, intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The tab's activity, after switching MainTabActivity to it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T showTab(MainTabActivity tabs, int index) {
		tabs.getTabHost().setCurrentTab(index);
		waitFor("tab " + index, () -> tabs.getCurrentActivity() != null);
		return (T) tabs.getCurrentActivity();
	}

	/** Asks the stub server for an SMS code for the phone, through the app's processor. */
	public static String requestCode(String phone) {
		final AtomicReference<String> result = new AtomicReference<String>();
		new MoVerifyCodeProcessor(RuntimeEnvironment.getApplication(), new IMoSimpleRequestListener() {
			@Override
			public void onSuccess() {
				result.set("ok");
			}

			@Override
			public void onFailed(int errorCode, String message) {
				result.set("failed " + errorCode);
			}
		}, phone).process();
		waitFor("verify code", () -> result.get() != null);
		assertTrue(result.get(), "ok".equals(result.get()));
		return MoranStubServer.lastCode(phone);
	}

	/** Registers a new account through AuthManager, as the register screen does; returns its phone. */
	public static String registerAccount(String nickname, String sex) {
		String phone = newPhone();
		AuthInfo info = new AuthInfo();
		info.setUserName(phone);
		info.setPassword(PASSWORD);
		MoRegisterInfo reg = info.getRegInfo();
		reg.setType("0");
		reg.setPhone(phone);
		reg.setPass(PASSWORD);
		reg.setVerifycode(requestCode(phone));
		reg.setExtracode("");
		reg.setNickname(nickname);
		reg.setSex(sex);
		reg.setCareer("IT");
		reg.setEducation("本科");
		final AtomicReference<String> result = new AtomicReference<String>();
		AuthManager.get().register(info, new ILoginCallback() {
			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(CommonException exception) {
				result.set("failed " + exception);
			}

			@Override
			public void onSuccess() {
				result.set("ok");
			}
		});
		waitFor("register", () -> result.get() != null);
		assertTrue(result.get(), "ok".equals(result.get()));
		return phone;
	}

	/** Registers another member, whose phone then acts through his session; the next login is the app's user. */
	public static AuthInfo member(String nickname, String sex) {
		registerAccount(nickname, sex);
		return AuthManager.get().getAuthInfo();
	}

	/** Sends a request through the app's processor built on the listener, and waits for its success. */
	public static void succeed(String what, Consumer<IMoSimpleRequestListener> request) {
		final AtomicReference<String> result = new AtomicReference<String>();
		request.accept(new IMoSimpleRequestListener() {
			@Override
			public void onSuccess() {
				result.set("ok");
			}

			@Override
			public void onFailed(int errorCode, String message) {
				result.set("failed " + errorCode + " " + message);
			}
		});
		waitFor(what, () -> result.get() != null);
		assertEquals(what, "ok", result.get());
	}

	/** A bind listener that answers the given simple one. */
	public static IMoBindRequstListener bind(final IMoSimpleRequestListener l) {
		return new IMoBindRequstListener() {
			@Override
			public void onSuccess(Object param) {
				l.onSuccess();
			}

			@Override
			public void onFailed(int errorCode, String message) {
				l.onFailed(errorCode, message);
			}
		};
	}

	/** The answer of a request through the app's processor built on the listener; it must succeed. */
	@SuppressWarnings("unchecked")
	public static <T> T answer(String what, Consumer<IMoSyncRequestListener<T>> request) {
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		request.accept(new IMoSyncRequestListener<T>() {
			@Override
			public void onSuccess(T data) {
				result.set(new Object[] { data });
			}

			@Override
			public void onFailed(int errorCode, String message) {
				result.set(new Object[] { null, "failed " + errorCode + " " + message });
			}
		});
		waitFor(what, () -> result.get() != null);
		if (result.get().length > 1) {
			throw new AssertionError(what + " " + result.get()[1]);
		}
		return (T) result.get()[0];
	}

	/** Publishes an invitation as the member with this session; returns its id. */
	public static String publish(String sid, String words) {
		final MoPublishDatingInputInfo info = new MoPublishDatingInputInfo();
		info.setCity("北京市");
		info.setBusiness("三里屯小馆");
		info.setType("相约晚餐");
		info.setDesc(words);
		info.setDetail("");
		info.setExpire(7 * 24 * 3600);
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.<MoPublishDatingOutputInfo>answer("publish", l -> new MoPublishDatingProcessor(app, l, sid, info).process());
		MoDatingListOutputInfo mine = answer("published", l -> new MoPublishedDatingListProcessor(app, l, sid).process());
		return mine.getData().get(0).getDid();
	}
}
