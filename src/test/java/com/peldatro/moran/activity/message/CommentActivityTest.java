package com.peldatro.moran.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.fragment.message.DatingMessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/** Rating the person met on a date, reached from the dating message that the date is over. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void rateThePersonMetAndRefusedRatings() throws Exception {
		AppHarness.registerAccount("东道主", "0");
		AuthInfo host = AuthManager.get().getAuthInfo();
		api("/api/dating/publish", "sid=" + host.getSessionId() + "&business=三里屯小馆&city=北京市&type=相约晚餐&expire=86400");
		String did = find(api("/api/personal/published_dating", "sid=" + host.getSessionId()), "\"did\":\"(\\d+)\"");
		MainTabActivity tabs = AppHarness.openTabs("客人", "1");
		AuthInfo guest = AuthManager.get().getAuthInfo();
		api("/api/dating/apply", "sid=" + guest.getSessionId() + "&did=" + did);
		api("/api/dating/confirm", "sid=" + host.getSessionId() + "&type=apply&did=" + did + "&uid=" + guest.getUid());
		JPushInterface.deliverNotification(guest.getPush(), "done", "", "{\"id\":\"done\",\"type\":207,\"timeStamp\":\""
				+ System.currentTimeMillis() + "\",\"nickName\":\"东道主\",\"userId\":\"" + host.getUid() + "\",\"imageUrl\":\"\"}");

		MessageActivity messages = AppHarness.showTab(tabs, 2);
		messages.findViewById(R.id.rl_segment_dating).performClick();
		ListView dating = (ListView) messages.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DatingMessageFragment).findFirst().get().getView().findViewById(R.id.lv_notification);
		AppHarness.waitFor("dating message", () -> dating.getCount() == 2);
		dating.performItemClick(dating.getAdapter().getView(1, null, dating), 1, 1);
		CommentActivity comment = AppHarness.startNext(messages);

		comment.findViewById(R.id.radio_invite_shuangyue).performClick();
		comment.findViewById(R.id.radio_head_unreal).performClick();
		GridLayout tags = (GridLayout) comment.findViewById(R.id.gv_interest);
		for (int i = 0; i < 4; i++) {
			tags.getChildAt(i).performClick();
		}
		assertEquals(comment.getString(R.string.comment_impression, "0"),
				((TextView) comment.findViewById(R.id.tv_tag)).getText().toString());
		comment.findViewById(R.id.iv_like).performClick();
		comment.findViewById(R.id.btn_confirm).performClick();
		AppHarness.waitFor("rated", comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		String ratings = api("/api/user/evaluation", "sid=" + host.getSessionId() + "&uid=" + host.getUid());
		assertTrue(ratings, ratings.contains("\"broke_times\":1,\"real_image\":0,\"content\":[\"靠谱\",\"幽默\",\"守时\"]"));

		// blacklisted by the person met, then a person never met
		api("/api/social/black", "sid=" + host.getSessionId() + "&uid=" + guest.getUid());
		assertEquals("评价失败，您已被对方拉黑", refusedRating(host.getUid()));
		assertEquals("评价失败", refusedRating(10003));
	}

	private static String refusedRating(long uid) {
		Intent intent = new Intent().putExtra(CommentActivity.EXTRA_USERID, uid);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		ShadowToast.reset();
		comment.findViewById(R.id.btn_confirm).performClick();
		AppHarness.waitFor("refused", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(!comment.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** A request to the stub server, as another member's phone would send it. */
	private static String api(String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://app.example" + path
				+ "?device=d&t=1&token=t&channel_id=c").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.startsWith("{\"succ\":\"1\""));
		return answer;
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(text, matcher.find());
		return matcher.group(1);
	}
}
