/*
 * Drives the profile editors end to end under Robolectric through their real screens. Each test
 * opens the personal centre's editor with openEditor, or opens the fill-in screens, then types
 * into views. It builds each child screen from the intent the editor started for a result and
 * hands that screen's result back with receiveResult. It presses the action-bar save button
 * through save and reads the stored profile back with loadDetail to compare with what was entered.
 * addPhoto answers the camera, gallery and crop requests itself, and mCenter keeps the centre the
 * editor came from so a test can refresh it afterwards.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.LoginActivity;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.activity.RegisterActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoUserDetailInfo;
import com.peldatro.moran.processor.userinfo.getinfo.MoGetUserInfoProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Editing my profile: texts, spinners, tags, photos and the avatar; the detail forms. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {
	/** The personal centre the editor was opened from. */
	private PersonalCenterActivity mCenter;

	/**
	 * Runs before each test so every test starts with the harness set up, external storage
	 * reported as mounted, and the media provider registered.
	 */
	@Before
	public void setUp() {
		AppHarness.setUp();
		// the phone has a memory card, where the camera writes its photo
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaScanner is registered under MediaStore.AUTHORITY, so calls to the media authority
		// during the camera flow reach its call method.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * Edits nickname, signature, job, tags and three photos, deletes the third and makes the
	 * second the avatar. It then checks the stored profile, and checks that the centre shows the
	 * new name and a changed avatar after a refresh.
	 */
	@Test
	public void editTextsTagsAndPhotosThenSave() throws IOException {
		// A new account is registered here, so the stored profile starts from known values. The
		// editor is returned only once its nickname field has text.
		PersonalSettingActivity edit = openEditor("编辑前");
		((EditText) edit.findViewById(R.id.et_personal_nickname)).setText("编辑后");
		((EditText) edit.findViewById(R.id.et_personal_sign)).setText("爱吃火锅");
		((Spinner) edit.findViewById(R.id.spinner_job)).setSelection(2);
		// The label is read back from the spinner rather than written out, so the career check
		// follows whatever the job array holds at position 2.
		String job = ((Spinner) edit.findViewById(R.id.spinner_job)).getSelectedItem().toString();

		// The add-tag button starts the tag picker for a result.
		edit.findViewById(R.id.bt_add_tag).performClick();
		ShadowActivity.IntentForResult forTags = shadowOf(edit).getNextStartedActivityForResult();
		// The test builds the picker from the captured intent, taps the first two interest cells
		// and confirms. It then hands the picker's result code and intent back to the editor, as
		// the system would.
		RegisterActivity picker = Robolectric.buildActivity(RegisterActivity.class, forTags.intent).setup().get();
		GridLayout grid = (GridLayout) picker.findViewById(R.id.gv_interest);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		picker.findViewById(R.id.btn_next_step).performClick();
		// The returned array is kept to compare, in order, with the saved tags.
		String[] tags = shadowOf(picker).getResultIntent().getStringArrayExtra("tag");
		shadowOf(edit).receiveResult(forTags.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Once the two picked tags come back, the tag list must hold three child views.
		assertEquals(3, ((ViewGroup) edit.findViewById(R.id.lv_tags)).getChildCount());

		// Slot 1 comes from the gallery (item 1), slot 2 from the camera (item 0) and slot 3 from
		// the gallery again. Each colour gives the crop different bytes, so each saved image can
		// be matched to its file.
		File first = addPhoto(edit, R.id.iv_head_1, 1, Color.RED);
		File second = addPhoto(edit, R.id.iv_head_2, 0, Color.BLUE);
		File third = addPhoto(edit, R.id.iv_head_3, 1, Color.GREEN);
		// Deleting the third photo must remove its crop file from disk. It must also leave slot 4
		// invisible.
		chooseOnPhoto(edit, R.id.iv_head_3, 1);
		assertFalse("a deleted photo's crop is removed", third.exists());
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.iv_head_4).getVisibility());
		// Item 0 on the second photo makes it the avatar, which the saved image list must put
		// first.
		chooseOnPhoto(edit, R.id.iv_head_2, 0);

		// The editor finishes only after the upload succeeds, so isFinishing serves as the signal
		// that saving is done.
		save(edit);
		AppHarness.waitFor("saved", edit::isFinishing);
		assertEquals("个人信息修改完毕", ShadowToast.getTextOfLatestToast());
		// The profile is read through a separate request with the current session, not from the
		// editor's views.
		MoUserDetailInfo.UserInfo saved = loadDetail();
		assertEquals("编辑后", saved.getNickname());
		assertEquals("爱吃火锅", saved.getSignature());
		assertEquals(job, saved.getCareer());
		assertEquals(Arrays.asList(tags), saved.getTags());
		// Two images: the deleted third is not sent, and the blue avatar from slot 2 comes before
		// the red photo from slot 1.
		assertEquals(2, saved.getImages().size());
		// The saved URLs are downloaded and compared byte for byte with the crop files.
		assertArrayEquals("the chosen avatar goes first", Files.readAllBytes(second.toPath()),
				download(saved.getImages().get(0).getUrl()));
		assertArrayEquals(Files.readAllBytes(first.toPath()), download(saved.getImages().get(1).getUrl()));

		// The refresh listener is read from the private mListener field and called directly, which
		// reloads the centre without a swipe gesture.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) mCenter.findViewById(R.id.swipe_refresh_widget);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		ImageView avatar = (ImageView) mCenter.findViewById(R.id.iv_user_head);
		TextView name = (TextView) mCenter.findViewById(R.id.tv_user_name);
		// Polls until the name shows the new nickname and the avatar is no longer the default
		// drawable tou_yaoyue_big.
		AppHarness.waitFor("new name and avatar in the centre", () -> {
			// the image loader hands its results over in batches, 100 ms apart
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "编辑后".equals(name.getText().toString())
					&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.tou_yaoyue_big;
		});
	}

	/**
	 * An empty nickname must be refused with a toast while the editor stays open, and a retry with
	 * a name saves. After that, the detail form is filled through FillInfoActivity. Its result
	 * makes the editor show and send the detail fields and marks the profile complete.
	 */
	@Test
	public void saveWithoutPhotoRetryAfterFailureAndDetailForm() {
		PersonalSettingActivity edit = openEditor("无照片");
		// A profile without detail starts with the detail section hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.detail_info_layout).getVisibility());
		EditText nickname = (EditText) edit.findViewById(R.id.et_personal_nickname);
		nickname.setText("");
		save(edit);
		// The refusal arrives as a toast after the request, so the test waits for its text rather
		// than checking at once.
		AppHarness.waitFor("refused", () -> "个人信息上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		nickname.setText("有名字");
		save(edit);
		AppHarness.waitFor("saved", edit::isFinishing);
		MoUserDetailInfo.UserInfo saved = loadDetail();
		assertEquals("有名字", saved.getNickname());
		// While the detail form was never filled, home stays empty and the auth info still marks
		// the profile incomplete.
		assertEquals("an incomplete profile sends no detail", "", saved.getHome());
		assertFalse(AuthManager.get().getAuthInfo().isUserInfoCompleted());

		// Passing null reuses the account registered above rather than making a new one.
		edit = openEditor(null);
		edit.findViewById(R.id.btn_show_detail).performClick();
		ShadowActivity.IntentForResult forDetail = shadowOf(edit).getNextStartedActivityForResult();
		// The form is built from the intent the editor started, so it receives the extras the
		// editor passed.
		FillInfoActivity form = Robolectric.buildActivity(FillInfoActivity.class, forDetail.intent).setup().get();
		((Spinner) form.findViewById(R.id.spinner_home)).setSelection(3);
		((Spinner) form.findViewById(R.id.spinner_house)).setSelection(1);
		// Home and house are chosen but the school is left empty, so the form must show the
		// school-empty tip and stay open. The test checks this right away, without waiting.
		save(form);
		assertEquals(form.getString(R.string.personal_edit_school_empty_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.et_school)).setText("清华大学");
		save(form);
		assertTrue(form.isFinishing());
		// Handing the form's result back must make the detail section visible with home at
		// position 3.
		shadowOf(edit).receiveResult(forDetail.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.detail_info_layout).getVisibility());
		assertEquals(3, ((Spinner) edit.findViewById(R.id.spinner_home)).getSelectedItemPosition());
		save(edit);
		AppHarness.waitFor("saved", edit::isFinishing);
		saved = loadDetail();
		// Home is stored as the label at index 3 of fill_info_home, and house position 1 must be
		// stored as 努力中.
		assertEquals(edit.getResources().getStringArray(R.array.fill_info_home)[3], saved.getHome());
		assertEquals("努力中", saved.getHouseown());
		assertEquals("清华大学", saved.getSchool());
		assertTrue(AuthManager.get().getAuthInfo().isUserInfoCompleted());
	}

	/**
	 * After registration, the welcome screen must start FillHeadInfoActivity and then
	 * MainTabActivity. The fill screen loads the profile and blocks Back. Saving it stores age and
	 * school while keeping what registration set.
	 */
	@Test
	public void newAccountFillsItsDetailBeforeTheTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_register).performClick();
		ShadowActivity.IntentForResult forRegister = shadowOf(main).getNextStartedActivityForResult();
		// The harness registers the account in place of the register screen. The result is then
		// delivered with code 101, which the assertions require to open the fill screen.
		AppHarness.registerAccount("新人", "1");
		shadowOf(main).receiveResult(forRegister.intent, 101, null);
		// Started activities are popped in order, so the fill screen must be started before the
		// tab screen.
		Intent fillIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(FillHeadInfoActivity.class.getName(), fillIntent.getComponent().getClassName());
		assertEquals(MainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		FillHeadInfoActivity fill = Robolectric.buildActivity(FillHeadInfoActivity.class, fillIntent).setup().get();
		// The form counts as ready once the age spinner has an adapter and the refresh indicator
		// has stopped.
		AppHarness.waitFor("detail loaded", () -> ((Spinner) fill.findViewById(R.id.spinner_age)).getAdapter() != null
				&& !((SwipeRefreshLayout) fill.findViewById(R.id.swipe_refresh_widget)).isRefreshing());
		// Both halves of a Back press are sent, so the check holds whether the screen acts on key
		// down or key up.
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("Back is blocked", fill.isFinishing());
		((Spinner) fill.findViewById(R.id.spinner_age)).setSelection(2);
		((EditText) fill.findViewById(R.id.et_school)).setText("复旦大学");
		save(fill);
		AppHarness.waitFor("saved", fill::isFinishing);
		MoUserDetailInfo.UserInfo saved = loadDetail();
		assertEquals("复旦大学", saved.getSchool());
		assertEquals(fill.getResources().getStringArray(R.array.fill_info_age)[2], saved.getAge());
		// Nickname and career come from the registration, so this save must merge into the stored
		// profile rather than replace it.
		assertEquals("the rest of the profile is kept", "新人", saved.getNickname());
		assertEquals("IT", saved.getCareer());
		assertTrue(AuthManager.get().getAuthInfo().isUserInfoCompleted());
	}

	/** A sample member logs in: the editor's spinners list the values of her profile (which saving sends back). */
	@Test
	public void sampleMemberEditorShowsHerValues() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_login).performClick();
		LoginActivity login = AppHarness.startNext(main);
		((EditText) login.findViewById(R.id.account_edit)).setText("13900000005");
		((EditText) login.findViewById(R.id.pwd_edit)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Login is done once the login screen finishes. The editor then opens for this member,
		// because openEditor(null) registers nothing.
		AppHarness.waitFor("login", login::isFinishing);
		PersonalSettingActivity edit = openEditor(null);
		StringBuilder shown = new StringBuilder();
		// Each of the five spinners' labels is followed by a space, so the expected string ends
		// with one.
		for (int id : new int[] { R.id.spinner_job, R.id.spinner_home, R.id.spinner_height, R.id.spinner_age, R.id.spinner_income }) {
			shown.append(((Spinner) edit.findViewById(id)).getSelectedItem()).append(' ');
		}
		assertEquals("医疗 深圳 160-170cm 26-30岁 10000-20000 ", shown.toString());
	}

	/** My profile does not load (the session has expired): both editors stop the spinner with a notice; save waits for it. */
	@Test
	public void editorsWhoseProfileFailsToLoad() {
		// The session id is replaced with one the server rejects, so loading the profile fails on
		// both screens.
		AppHarness.registerAccount("过期", "1");
		AuthManager.get().getAuthInfo().setSessionId("expired");
		// net_error is the toast text both screens must show when the load fails.
		String error = RuntimeEnvironment.getApplication().getString(R.string.net_error);
		FillHeadInfoActivity fill = Robolectric.buildActivity(FillHeadInfoActivity.class).setup().get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) fill.findViewById(R.id.swipe_refresh_widget);
		AppHarness.waitFor("fill: load failed", () -> !swipe.isRefreshing() && error.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts ensures the next check sees only a toast raised by the save.
		ShadowToast.reset();
		// Saving before the profile has loaded must show the same error and leave the screen open.
		save(fill);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(fill.isFinishing());

		ShadowToast.reset();
		PersonalSettingActivity edit = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		SwipeRefreshLayout editSwipe = (SwipeRefreshLayout) edit.findViewById(R.id.swipe_refresh_widget);
		AppHarness.waitFor("edit: load failed", () -> !editSwipe.isRefreshing() && error.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the editor from the personal centre of a new account (or of the current one) once it has loaded. */
	private PersonalSettingActivity openEditor(String nickname) {
		// A non-null nickname registers a new account first. Null keeps the session that is
		// already logged in.
		if (nickname != null) {
			AppHarness.registerAccount(nickname, "0");
		}
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Tab 4 is the personal centre, kept in mCenter for later refresh checks.
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		mCenter = center;
		center.findViewById(R.id.bt_edit_personal).performClick();
		PersonalSettingActivity edit = AppHarness.startNext(center);
		EditText field = (EditText) edit.findViewById(R.id.et_personal_nickname);
		// The profile counts as loaded once the nickname field has text. A stored empty nickname
		// would never satisfy this wait.
		AppHarness.waitFor("profile loaded", () -> field.getText().length() > 0);
		return edit;
	}

	/** Taps a photo slot, takes a photo (item 0) or picks one (item 1), crops it; returns the crop's file. */
	private static File addPhoto(PersonalSettingActivity edit, int slot, int source, int color) {
		// Clicking a slot opens a chooser dialog. Source 0 must start an image-capture request and
		// source 1 a get-content request.
		edit.findViewById(slot).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		Intent picked = new Intent();
		if (source == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			// The gallery answer carries a media Uri ending in the colour value; for Color.RED
			// that is .../media/-65536. The camera answer carries no data.
			picked.setData(Uri.parse("content://media/external/images/media/" + color));
		}
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		// After either source the editor must start the crop action. Its answer carries a 330×330
		// bitmap filled with the colour in the data extra.
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(330, 330, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// The head image directory is listed before and after the crop result. Exactly one new
		// file must appear, and that file is returned.
		File[] before = Utility.getHeadImageDir().listFiles();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// crops are named by the time; let the next one get its own name
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		List<File> after = new ArrayList<File>(Arrays.asList(Utility.getHeadImageDir().listFiles()));
		after.removeAll(Arrays.asList(before));
		assertEquals(1, after.size());
		return after.get(0);
	}

	/** Taps a photo and picks "设为头像" (0) or "删除" (1). */
	private static void chooseOnPhoto(PersonalSettingActivity edit, int slot, int item) {
		edit.findViewById(slot).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	/**
	 * Every screen saved here keeps its save button in the action bar's custom view, so the lookup
	 * goes through getSupportActionBar.
	 */
	private static void save(ActionBarActivity screen) {
		screen.getSupportActionBar().getCustomView().findViewById(R.id.bt_save).performClick();
	}

	/**
	 * Runs the get-user-info request with the current session and waits until either callback sets
	 * the result. On failure the reference holds a "failed <code>" string, and the cast below then
	 * throws ClassCastException instead of returning.
	 */
	private static MoUserDetailInfo.UserInfo loadDetail() {
		AtomicReference<Object> result = new AtomicReference<Object>();
		new MoGetUserInfoProcessor(RuntimeEnvironment.getApplication(), new IMoSyncRequestListener<MoUserDetailInfo>() {
			@Override
			public void onSuccess(MoUserDetailInfo data) {
				result.set(data.getData());
			}

			@Override
			public void onFailed(int errorCode, String errorMessage) {
				result.set("failed " + errorCode);
			}
		}, AuthManager.get().getAuthInfo().getSessionId()).process();
		AppHarness.waitFor("detail", () -> result.get() != null);
		return (MoUserDetailInfo.UserInfo) result.get();
	}

	private static byte[] download(String url) throws IOException {
		// The whole response is copied into memory, and try-with-resources closes the stream on
		// success or failure.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** The system's media provider, as far as the camera request needs it: it scans the photo's file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns a Bundle whose "out" entry is the same fixed image content Uri, whatever method
		 * or arguments it is given.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable("out", Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other operations report nothing: query, getType and insert return null, and delete
		 * and update change 0 rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
