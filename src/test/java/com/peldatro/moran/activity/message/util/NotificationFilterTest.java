/*
 * Runs NotificationFilter and DatingMessageFilter over models that carry only a push type and a
 * nickname, and checks the title and subtitle each type gets. The notification filter is also
 * expected to copy the saved account into the model and to fill in its extra. The dating filter
 * builds some titles from an extra set beforehand.
 */
package com.peldatro.moran.activity.message.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peldatro.moran.R;
import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoNotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The texts the two filters give each push type, and what else they fill in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFilterTest {

	@Test
	public void typeMappingOfBothFilters() {
		Context app = RuntimeEnvironment.getApplication();
		// The saved account, which every model passed through NotificationFilter is expected to
		// carry.
		PreferenceUtil.setPreference("account", "13700000001");
		String[][] notifications = {
				{ "101", app.getString(R.string.assistant), app.getString(R.string.welcome_info) },
				{ "105", app.getString(R.string.assistant), app.getString(R.string.invite_head_punish) },
				{ "106", app.getString(R.string.recent_visit), "阿杰" + app.getString(R.string.browser_profile) },
				{ "107", "阿杰", app.getString(R.string.new_invite_publish) },
				{ "109", "阿杰", app.getString(R.string.new_register_friend_welcome) },
				{ "110", app.getString(R.string.assistant), app.getString(R.string.rec_user_for_date) } };
		for (String[] expected : notifications) {
			MoNotificationModel model = model(Integer.parseInt(expected[0]));
			NotificationFilter.doFilter(model, app);
			// The type string is the assertion message, so a failure names the push type.
			assertEquals(expected[0], expected[1], model.getTitle());
			assertEquals(expected[0], expected[2], model.getSubTitle());
			assertEquals("13700000001", model.getAccount());
			// model() never sets the extra, so this value must come from NotificationFilter.
			assertEquals("extra", model.getExtra());
		}

		String[][] datingMessages = { { "201", "报名管理晚餐", "阿杰报名了你的邀约" },
				{ "203", "最新回复的邀约", "阿杰回复了你的邀约" }, { "204", "双方都心动", "恭喜您阿杰也对您心动了" },
				{ "207", "阿杰", "您有个参与的邀约已完成，去评价下本次见面吧" } };
		for (String[] expected : datingMessages) {
			MoNotificationModel model = model(Integer.parseInt(expected[0]));
			// The extra is the invitation's title; type 201 joins it into its title, giving
			// 报名管理晚餐.
			model.setExtra("晚餐");
			DatingMessageFilter.doFilter(model, app);
			assertEquals(expected[0], expected[1], model.getTitle());
			assertEquals(expected[0], expected[2], model.getSubTitle());
		}

		// a type of neither list gets no text
		MoNotificationModel other = model(300);
		NotificationFilter.doFilter(other, app);
		DatingMessageFilter.doFilter(other, app);
		assertNull(other.getTitle());
	}

	private static MoNotificationModel model(int type) {
		MoNotificationModel model = new MoNotificationModel();
		// Only the type and the nickname are set; the nickname 阿杰 reappears in the expected titles
		// and subtitles.
		model.setType(type);
		model.setNickName("阿杰");
		return model;
	}
}
