/*
 * Tests RegisterActivity, which moves through three steps in one activity: phone, code and
 * password; nickname, sex and photo; then tags. Each test starts it directly or for a result from
 * MainActivity or PersonalSettingActivity, answers its gallery, camera and crop intents with
 * receiveResult, and reads the result code and extras it finishes with. MediaScanner is registered
 * in setUp under the media store authority and records the path handed to its call method. The
 * last test borrows the activity as a host for ForgetPassState's layout.
 */
package com.peldatro.moran.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.PersonalSettingActivity;
import com.peldatro.moran.activity.reg.ForgetPassState;
import com.peldatro.moran.activity.reg.IStateListener;
import com.peldatro.moran.activity.reg.StatePresenter;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.MoIMProxyService;
import com.peldatro.moran.base.util.CommonException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import moranstub.MoranStubServer;

/** Registration in three steps from the welcome screen, Back between the steps, back to login; the tag picker. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
		// External storage is reported as mounted for the camera and crop steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY routes the app's media store calls to
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void registerThreeStepsWithGalleryPhotoLogsIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_register).performClick();
		ShadowActivity.IntentForResult forRegister = shadowOf(main).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, forRegister.intent).setup().get();

		String phone = AppHarness.newPhone();
		// With an empty phone, the code button is disabled.
		assertFalse(reg.findViewById(R.id.btn_identify_code).isEnabled());
		set(reg, R.id.edit_phone, phone);
		reg.findViewById(R.id.btn_identify_code).performClick();
		// The test waits until MoranStubServer holds a code sent to this phone.
		AppHarness.waitFor("SMS code", () -> MoranStubServer.lastCode(phone) != null);
		TextView codeButton = (TextView) reg.findViewById(R.id.btn_identify_code);
		// While counting down, the button text ends in 秒 and the button stays disabled.
		AppHarness.waitFor("countdown", () -> codeButton.getText().toString().endsWith("秒"));
		assertFalse(codeButton.isEnabled());
		set(reg, R.id.input_identify_code, "123");
		set(reg, R.id.edit_password, AppHarness.PASSWORD);
		// A wrong three-character code keeps Next off; with the right code, a five-character
		// password still keeps it off.
		assertFalse(reg.findViewById(R.id.btn_next_step).isEnabled());
		set(reg, R.id.input_identify_code, MoranStubServer.lastCode(phone));
		set(reg, R.id.edit_password, "12345");
		assertFalse(reg.findViewById(R.id.btn_next_step).isEnabled());
		set(reg, R.id.edit_password, AppHarness.PASSWORD);
		set(reg, R.id.edit_promotion, "13900000001");
		// A promotion number given here is why the account ends up with isHasInvitedCode true.
		reg.findViewById(R.id.btn_next_step).performClick();

		set(reg, R.id.input_identify_code, "新人" + reg.getResources().getStringArray(R.array.forbidden_list)[0]);
		// On step 2, the nickname goes into input_identify_code; the value typed above contains
		// the first forbidden word. Choosing female makes the registered sex 0.
		reg.findViewById(R.id.female).performClick();
		reg.findViewById(R.id.btn_pick_from_gallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery returns a content URI, and crop checks that the crop intent targets the same
		// URI.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(reg, picked);
		reg.findViewById(R.id.btn_next_step).performClick();
		// A forbidden nickname shows dlg_nick_invalid, and the activity stays on step 2, as
		// radio_sex still exists.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(reg.getString(R.string.dlg_nick_invalid),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNotNull("still on step 2", reg.findViewById(R.id.radio_sex));
		set(reg, R.id.input_identify_code, "新人");
		reg.findViewById(R.id.btn_next_step).performClick();

		List<TextView> tags = tags(reg);
		// Six tags are clicked; the sixth one's check mark stays invisible, and the header text
		// must contain 0.
		for (int i = 0; i < 6; i++) {
			tags.get(i).performClick();
		}
		assertEquals(View.INVISIBLE, ((View) tags.get(5).getParent()).findViewById(R.id.tv_info_item_checked).getVisibility());
		assertTrue(((TextView) reg.findViewById(R.id.tv_personal_tag)).getText().toString().contains("0"));
		reg.findViewById(R.id.btn_next_step).performClick();
		AppHarness.waitFor("register", reg::isFinishing);
		// Success finishes with 101, which is then handed to MainActivity.
		assertEquals(101, shadowOf(reg).getResultCode());
		AuthInfo info = AuthManager.get().getAuthInfo();
		assertEquals("新人", info.getNickName());
		assertEquals(0, info.getSex());
		assertTrue(info.isHasInvitedCode());
		// A non-empty image proves that the cropped bitmap was uploaded.
		assertFalse("head image uploaded", info.getImage().isEmpty());
		Intent im = shadowOf(reg).getNextStartedService();
		assertEquals(MoIMProxyService.IM_INTENT_ACTION_LOGIN, im.getAction());
		assertEquals(info.getEMChatUserName(), im.getStringExtra(MoIMProxyService.IM_INTENT_EXTRA_ACCOUNT));

		shadowOf(main).receiveResult(forRegister.intent, 101, null);
		List<ComponentName> opened = new ArrayList<ComponentName>();
		// Every started activity is drained, because MainActivity may start others as well; the
		// tab screen only has to be among them.
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
			opened.add(next.getComponent());
		}
		assertTrue(opened.toString(), opened.contains(new ComponentName(main, MainTabActivity.class)));
	}

	@Test
	public void backKeepsInputAndBackToLoginWorksOnEveryStep() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_register).performClick();
		ShadowActivity.IntentForResult forRegister = shadowOf(main).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, forRegister.intent).setup().get();
		set(reg, R.id.edit_phone, "13800138000");
		set(reg, R.id.input_identify_code, "1234");
		set(reg, R.id.edit_password, AppHarness.PASSWORD);
		set(reg, R.id.edit_promotion, "13900000002");
		// Next moves on to step 2 at once with the code "1234", which was never sent.
		reg.findViewById(R.id.btn_next_step).performClick();

		// Back-to-login is wired on step 2 here, and on step 3 below.
		assertTrue(reg.findViewById(R.id.tv_back_login).hasOnClickListeners());
		set(reg, R.id.input_identify_code, "小红");
		reg.findViewById(R.id.btn_pick_from_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data; crop must be asked for a file URI of the path MediaScanner
		// recorded.
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(reg, Uri.fromFile(new File(MediaScanner.sScanned)));
		reg.findViewById(R.id.btn_next_step).performClick();

		assertTrue(reg.findViewById(R.id.tv_back_login).hasOnClickListeners());
		tags(reg).get(2).performClick();
		// Back from step 3 keeps the nickname with Next enabled; a second Back shows step 1 with
		// all four fields as typed.
		reg.onBackPressed();
		assertEquals("小红", text(reg, R.id.input_identify_code));
		assertTrue(reg.findViewById(R.id.btn_next_step).isEnabled());
		reg.onBackPressed();
		assertEquals("13800138000", text(reg, R.id.edit_phone));
		assertEquals("1234", text(reg, R.id.input_identify_code));
		assertEquals(AppHarness.PASSWORD, text(reg, R.id.edit_password));
		assertEquals("13900000002", text(reg, R.id.edit_promotion));
		// Two Next clicks reach step 3 again, where the tag chosen before is still checked.
		reg.findViewById(R.id.btn_next_step).performClick();
		reg.findViewById(R.id.btn_next_step).performClick();
		View kept = (View) tags(reg).get(2).getParent();
		assertEquals(View.VISIBLE, kept.findViewById(R.id.tv_info_item_checked).getVisibility());
		// Two Backs return to step 1, so back-to-login is also tried from the first step.
		reg.onBackPressed();
		reg.onBackPressed();

		reg.findViewById(R.id.tv_back_login).performClick();
		assertTrue(reg.isFinishing());
		// Back-to-login finishes with 100, and MainActivity answers 100 by starting LoginActivity
		// for a result.
		assertEquals(100, shadowOf(reg).getResultCode());
		shadowOf(main).receiveResult(forRegister.intent, 100, null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void tagPickerReturnsChosenTagsToPersonalSetting() {
		MainTabActivity tabs = AppHarness.openTabs("选标签", "1");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.bt_edit_personal).performClick();
		PersonalSettingActivity setting = AppHarness.startNext(center);
		// The add-tag button only exists once the profile has loaded.
		AppHarness.waitFor("profile", () -> setting.findViewById(R.id.bt_add_tag) != null);
		setting.findViewById(R.id.bt_add_tag).performClick();
		ShadowActivity.IntentForResult forTags = shadowOf(setting).getNextStartedActivityForResult();
		// Built from the profile's intent, RegisterActivity acts as a tag picker whose Next is
		// enabled at once.
		RegisterActivity picker = Robolectric.buildActivity(RegisterActivity.class, forTags.intent).setup().get();
		assertTrue(picker.findViewById(R.id.btn_next_step).isEnabled());
		List<TextView> tags = tags(picker);
		tags.get(1).performClick();
		tags.get(tags.size() - 1).performClick();
		picker.findViewById(R.id.btn_next_step).performClick();
		assertTrue(picker.isFinishing());
		Intent chosen = shadowOf(picker).getResultIntent();
		String[] names = { tags.get(1).getText().toString(), tags.get(tags.size() - 1).getText().toString() };
		// The chosen names come back in the "tag" string-array extra, in grid order.
		assertArrayEquals(names, chosen.getStringArrayExtra("tag"));

		shadowOf(setting).receiveResult(forTags.intent, shadowOf(picker).getResultCode(), chosen);
		ViewGroup shown = (ViewGroup) setting.findViewById(R.id.lv_tags);
		// For two tags the profile shows three children, with the first chosen name at index 1.
		assertEquals(3, shown.getChildCount());
		assertEquals(names[0], ((TextView) shown.getChildAt(1)).getText().toString());
	}

	/** A camera left without a photo keeps no picture: Next stays off. */
	@Test
	public void cancelledCameraLeavesNoPicture() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		set(reg, R.id.edit_phone, "13800138000");
		set(reg, R.id.input_identify_code, "1234");
		set(reg, R.id.edit_password, AppHarness.PASSWORD);
		// Step 1 passes here without a promotion number.
		reg.findViewById(R.id.btn_next_step).performClick();
		reg.findViewById(R.id.btn_pick_from_camera).performClick();
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		set(reg, R.id.input_identify_code, "小红");
		assertFalse(reg.findViewById(R.id.btn_next_step).isEnabled());
	}

	/** A password reset that the server refuses tells why and stays; the right code finishes it. */
	@Test
	public void passwordResetFinishesOnlyWhenDone() {
		String phone = AppHarness.registerAccount("忘密码", "1");
		// The activity only hosts the forget layout; ForgetPassState works on its views.
		RegisterActivity host = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		host.setContentView(R.layout.activity_forget);
		ForgetPassState state = new ForgetPassState(host);
		List<StatePresenter> finished = new ArrayList<StatePresenter>();
		// Only onFinish records anything, so an empty list means that no finish happened.
		state.setIStateListener(new IStateListener() {
			public void Progress(int progress, String message) {
			}

			public void onError(StatePresenter s, CommonException exp) {
			}

			public void onFinish(StatePresenter s) {
				finished.add(s);
			}
		});
		// The state is processed before any field is filled or Next is clicked.
		state.process();
		set(host, R.id.edit_phone, phone);
		set(host, R.id.input_identify_code, "0000");
		set(host, R.id.edit_password, "newpass1");
		host.findViewById(R.id.btn_next_step).performClick();
		AppHarness.waitFor("refusal", () -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(finished.isEmpty());
		set(host, R.id.input_identify_code, AppHarness.requestCode(phone));
		host.findViewById(R.id.btn_next_step).performClick();
		AppHarness.waitFor("reset", () -> finished.contains(state));
	}

	/** The system's media store, which scans the file the camera is to write (Robolectric has none). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static, so the test can read the last path passed to call after the activity has used
		 * the provider.
		 */
		static String sScanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, the argument is recorded and a fixed content URI is returned
			// under EXTRA_STREAM.
			sScanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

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

	/** The crop screen asked for the picture answers with a cropped bitmap. */
	private static void crop(RegisterActivity reg, Uri picture) {
		// The crop request must be the next started-for-result intent and must target the picture;
		// it is answered with a 330 by 330 bitmap in the "data" extra.
		ShadowActivity.IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(330, 330, Bitmap.Config.ARGB_8888);
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// With a nickname already typed, the cropped picture is what turns Next on.
		assertTrue(reg.findViewById(R.id.btn_next_step).isEnabled());
	}

	/** The tag names of the three grids of step 3, in order. */
	private static List<TextView> tags(RegisterActivity reg) {
		List<TextView> names = new ArrayList<TextView>();
		// The grids are read in the order interest, disposition, other, so tag indexes in the
		// tests count across all three.
		for (int grid : new int[] { R.id.gv_interest, R.id.gv_disposition, R.id.gv_other }) {
			GridLayout layout = (GridLayout) reg.findViewById(grid);
			for (int i = 0; i < layout.getChildCount(); i++) {
				// Each grid child is an item layout: its name view is collected, and that view's
				// parent also holds the check mark.
				names.add((TextView) layout.getChildAt(i).findViewById(R.id.tv_info_item_name));
			}
		}
		return names;
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
