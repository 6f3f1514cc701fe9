/*
 * Robolectric tests cover CreateInviteActivity. The first test walks the full path: the list's
 * action bar opens the form, and the form asks PickRestaurantActivity for a restaurant through a
 * request. The result fills the address and the form publishes. The new invitation is then looked
 * up by its unique text in the refreshed list and in the member's published list, and the spent
 * quota makes the form refuse at once. The second test builds forms straight from intents to check
 * the toasts for an incomplete form and for the open-invitation limit. published and find are the
 * shared waits on the success dialog and on adapter items.
 */
package com.peldatro.moran.activity.dinnerlist.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.activity.dinnerlist.DinnerListActivity;
import com.peldatro.moran.activity.personal.invitelist.PublishedInviteListActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo.DataModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing an invitation: from the list's action bar, with a picked restaurant, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class CreateInviteActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void publishFromTheListWithAPickedRestaurant() {
		MainTabActivity tabs = AppHarness.openTabs("发布者", "0");
		DinnerListActivity list = AppHarness.showTab(tabs, 0);
		list.getSupportActionBar().getCustomView().findViewById(R.id.arrow_fabuyaoqing).performClick();
		CreateInviteActivity form = AppHarness.startNext(list);
		// A new member starts with one invitation to publish. The count drops to 0 once the
		// publish succeeds below.
		assertEquals(1, AuthManager.get().getAuthInfo().getDating2PublishedCount());

		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_choose_addr_default).getVisibility());
		// The pick answers the form that asked, and starts no second form.
		form.findViewById(R.id.bt_choose_dinner_addr).performClick();
		ShadowActivity.IntentForResult forPick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(PickRestaurantActivity.class.getName(), forPick.intent.getComponent().getClassName());
		// The form asks with this request code, and the result below is delivered under the same
		// intent.
		assertEquals(0x191, forPick.requestCode);
		shadowOf(form).clearNextStartedActivities();
		PickRestaurantActivity pick = Robolectric.buildActivity(PickRestaurantActivity.class, forPick.intent).setup().get();
		// With a calling activity set, the pick answers by finishing with a result.
		// PickRestaurantActivityTest shows that without one it starts a new form instead.
		shadowOf(pick).setCallingActivity(form.getComponentName());
		ListView results = (ListView) pick.findViewById(R.id.restaurant_list);
		AppHarness.waitFor("search by city", () -> results.getAdapter().getCount() > 0);
		View bar = pick.getSupportActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.input_search_addr)).setText("王府井老字号");
		bar.findViewById(R.id.btn_send_search).performClick();
		// The keyword narrows the results to one place, whose name below is longer than the
		// keyword.
		AppHarness.waitFor("keyword search", () -> results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		assertNull(shadowOf(pick).getNextStartedActivity());
		shadowOf(form).receiveResult(forPick.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("王府井老字号面馆", ((TextView) form.findViewById(R.id.tv_choose_addr)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.tv_choose_addr_default).getVisibility());

		// nanoTime makes the description unique, so find matches this run's invitation and no
		// earlier one.
		String words = "一起吃面" + System.nanoTime();
		((RadioButton) form.findViewById(R.id.pay_type_aa)).setChecked(true);
		((Spinner) form.findViewById(R.id.spinner_dinner_type)).setSelection(2);
		((RadioButton) form.findViewById(R.id.radio_valid_date_2_weeks)).setChecked(true);
		((RadioButton) form.findViewById(R.id.radio_inviate_with_bestie_yes)).setChecked(true);
		((EditText) form.findViewById(R.id.edit_invite_create_comment)).setText(words);
		form.findViewById(R.id.btn_next_step).performClick();
		AlertDialog done = published();
		// The quota is spent as soon as the publish succeeds, before the dialog is dismissed.
		assertEquals(0, AuthManager.get().getAuthInfo().getDating2PublishedCount());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor("form closed", form::isFinishing);

		// Refreshes the list by calling the activity's own refresh callback.
		list.onRefresh();
		ListView dinners = (ListView) list.findViewById(R.id.dinner_list);
		AppHarness.waitFor("invitation in the list", () -> find(dinners.getAdapter(), words) != null);
		DataModel mine = find(dinners.getAdapter(), words);
		assertEquals("王府井老字号面馆", mine.getBusiness());
		assertEquals("相约晚餐", mine.getType());
		assertEquals(1, mine.getCost());
		assertEquals(1, mine.getLadybro());

		// Tab 4 is the personal centre, and its sent row opens the member's published invitations.
		PersonalCenterActivity me = AppHarness.showTab(tabs, 4);
		me.findViewById(R.id.rl_sent).performClick();
		PublishedInviteListActivity published = AppHarness.startNext(me);
		ListView sent = (ListView) published.findViewById(R.id.lv_publishedinvite);
		// Lets 100 ms of main-looper time pass before polling that list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppHarness.waitFor("my published invitations", () -> find(sent.getAdapter(), words) != null);

		// The quota is used up: the form refuses at once.
		list.getSupportActionBar().getCustomView().findViewById(R.id.arrow_fabuyaoqing).performClick();
		CreateInviteActivity refused = AppHarness.startNext(list);
		// A form started with no quota left finishes during its own start and shows its toast,
		// while the tabs stay open.
		assertTrue(refused.isFinishing());
		assertEquals(refused.getString(R.string.dinner_cannot_create_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void serverRefusalsShowTheirMessages() {
		AppHarness.registerAccount("被拒", "1");
		// The extras mirror what a restaurant pick hands back, so these forms start with an
		// address filled in.
		Intent picked = new Intent(RuntimeEnvironment.getApplication(), CreateInviteActivity.class)
				.putExtra("restaurant_name", "南锣咖啡馆").putExtra("restaurant_city", "北京市")
				.putExtra("selected_district", "东城区").putExtra("selected_region", "南锣鼓巷")
				.putExtra("restaurant_latitude", 39.9372f).putExtra("restaurant_longitude", 116.4031f);
		// Both filled forms are built before either publishes, so each opens while the member
		// still has quota. The third has no extras and so no restaurant.
		CreateInviteActivity first = Robolectric.buildActivity(CreateInviteActivity.class, picked).setup().get();
		CreateInviteActivity second = Robolectric.buildActivity(CreateInviteActivity.class, picked).setup().get();
		CreateInviteActivity empty = Robolectric.buildActivity(CreateInviteActivity.class).setup().get();

		// No restaurant: 401.
		empty.findViewById(R.id.btn_next_step).performClick();
		AppHarness.waitFor("401 toast", () -> "邀约信息不完整。".equals(ShadowToast.getTextOfLatestToast()));
		// A refused request leaves no progress dialog showing.
		assertFalse(empty.isProgressShowing());

		first.findViewById(R.id.btn_next_step).performClick();
		// The first publish must succeed before the second is sent.
		published();
		// The server counts the open invitation: the form opened before it gets 512.
		second.findViewById(R.id.btn_next_step).performClick();
		AppHarness.waitFor("512 toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("邀约数量限制"));
		assertFalse(second.isProgressShowing());
	}

	/** Waits for the success dialog; the progress dialog shown before the request is an AlertDialog too. */
	private static AlertDialog published() {
		String success = RuntimeEnvironment.getApplication().getString(R.string.dinner_create_success_info);
		// String.valueOf keeps a dialog with no message yet from failing the check. While the
		// latest dialog is only the progress one, the wait goes on.
		AppHarness.waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static DataModel find(ListAdapter adapter, String words) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Skips entries that are not DataModel and matches on the description. It returns null
			// when absent, so callers can poll until the item shows.
			if (item instanceof DataModel && words.equals(((DataModel) item).getDesc())) {
				return (DataModel) item;
			}
		}
		return null;
	}
}
