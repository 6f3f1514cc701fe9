package com.peldatro.moran.processor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.processor.IMoBindRequstListener;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.dating.applyuser.MoApplyUserListProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmDatingProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmInputInfo;
import com.peldatro.moran.processor.dating.datinglist.MoAppliedDatingListProcessor;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingProcessor;
import com.peldatro.moran.processor.dating.regret.MoRegretDatingProcessor;
import com.peldatro.moran.processor.dating.regret.MoRegretInputInfo;
import com.peldatro.moran.processor.model.MoApplyUserListOutputInfo;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The invitation rules the jobs rest on, through the app's processors against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DatingProcessorsTest {
	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	/**
	 * An invitation without its place is incomplete (401); a new account with an incomplete profile
	 * publishes one and is then at its limit (512); the one it published is in its list.
	 */
	@Test
	public void publishWithinQuota() {
		AuthInfo me = account("发布");
		MoPublishDatingInputInfo incomplete = invitation();
		incomplete.setBusiness(null);
		assertEquals(Integer.valueOf(401), publish(me, incomplete).code);
		assertNull(publish(me, invitation()).code);
		Outcome<MoPublishDatingOutputInfo> limited = publish(me, invitation());
		assertEquals(Integer.valueOf(512), limited.code);
		assertTrue(limited.message.length() > 0);

		List<MoDatingListOutputInfo.DataModel> mine = published(me);
		assertEquals(1, mine.size());
		assertEquals("全聚德", mine.get(0).getBusiness());
		assertEquals("相约晚餐", mine.get(0).getType());
		assertEquals(me.getUid(), mine.get(0).getUid());
	}

	/**
	 * An application shows in the inviter's applicant list and in the applicant's list (applying
	 * twice is refused with 413); accepting it marks both, and withdrawing it, with the row's
	 * invitation and user as the list's adapter sends them, empties both.
	 */
	@Test
	public void acceptAndWithdrawChangeTheLists() {
		AuthInfo host = account("邀约人");
		assertNull(publish(host, invitation()).code);
		String did = published(host).get(0).getDid();
		AuthInfo guest = account("报名人");
		assertNull(apply(guest, did).code);
		assertEquals(Integer.valueOf(413), apply(guest, did).code);
		List<MoApplyUserListOutputInfo.MoUserModel> applicants = applicants(host, did);
		assertEquals(1, applicants.size());
		assertEquals(guest.getUid(), applicants.get(0).getUid());
		assertEquals(0, applicants.get(0).getStatus());

		MoConfirmInputInfo accept = new MoConfirmInputInfo();
		accept.setDid(did);
		accept.setType("apply");
		accept.setUid(guest.getUid());
		final Outcome<Object> accepted = new Outcome<Object>();
		new MoConfirmDatingProcessor(mApp, new IMoBindRequstListener() {
			@Override
			public void onSuccess(Object ob) {
				accepted.onSuccess();
			}

			@Override
			public void onFailed(int errorCode, String message) {
				accepted.onFailed(errorCode, message);
			}
		}, host.getSessionId(), accept).process();
		assertNull(accepted.await().message, accepted.code);
		assertEquals(1, applicants(host, did).get(0).getStatus());
		List<MoDatingListOutputInfo.DataModel> applied = applied(guest);
		assertEquals(1, applied.size());
		assertEquals(did, applied.get(0).getDid());
		assertEquals(1, applied.get(0).getApply_staus());

		MoRegretInputInfo regret = new MoRegretInputInfo();
		regret.setType("apply");
		regret.setDid(applied.get(0).getDid());
		regret.setUid(applied.get(0).getUid());
		Outcome<Void> withdrawn = new Outcome<Void>();
		new MoRegretDatingProcessor(mApp, withdrawn, guest.getSessionId(), regret).process();
		assertNull(withdrawn.await().message, withdrawn.code);
		assertTrue(applicants(host, did).isEmpty());
		assertTrue(applied(guest).isEmpty());
	}

	/** A new account, logged in as the register screen leaves it. */
	private static AuthInfo account(String nickname) {
		AppHarness.registerAccount(nickname, "1");
		return AuthManager.get().getAuthInfo();
	}

	/** An invitation as the create screen fills it from a picked restaurant. */
	private static MoPublishDatingInputInfo invitation() {
		MoPublishDatingInputInfo info = new MoPublishDatingInputInfo();
		info.setLatitude(39.9f);
		info.setLongitude(116.4f);
		info.setCity("北京市");
		info.setDistrict("朝阳区");
		info.setRegion("三里屯");
		info.setBusiness("全聚德");
		info.setAddress("三里屯路1号");
		info.setDetail("{\"thumbnail\":\"\",\"url\":\"\"}");
		info.setCost(0);
		info.setType("相约晚餐");
		info.setDesc("一起吃烤鸭 & 聊天");
		info.setExpire(604800);
		info.setLadybro(0);
		return info;
	}

	private Outcome<MoPublishDatingOutputInfo> publish(AuthInfo who, MoPublishDatingInputInfo info) {
		Outcome<MoPublishDatingOutputInfo> out = new Outcome<MoPublishDatingOutputInfo>();
		new MoPublishDatingProcessor(mApp, out, who.getSessionId(), info).process();
		return out.await();
	}

	private List<MoDatingListOutputInfo.DataModel> published(AuthInfo who) {
		Outcome<MoDatingListOutputInfo> out = new Outcome<MoDatingListOutputInfo>();
		new MoPublishedDatingListProcessor(mApp, out, who.getSessionId()).process();
		assertNull(out.await().message, out.code);
		return out.data.getData();
	}

	private Outcome<Void> apply(AuthInfo who, String did) {
		Outcome<Void> out = new Outcome<Void>();
		new MoApplyDatingProcessor(mApp, out, who.getSessionId(), did).process();
		return out.await();
	}

	private List<MoApplyUserListOutputInfo.MoUserModel> applicants(AuthInfo who, String did) {
		Outcome<MoApplyUserListOutputInfo> out = new Outcome<MoApplyUserListOutputInfo>();
		new MoApplyUserListProcessor(mApp, out, who.getSessionId(), did, "").process();
		assertNull(out.await().message, out.code);
		return out.data.getData();
	}

	private List<MoDatingListOutputInfo.DataModel> applied(AuthInfo who) {
		Outcome<MoDatingListOutputInfo> out = new Outcome<MoDatingListOutputInfo>();
		new MoAppliedDatingListProcessor(mApp, out, who.getSessionId(), "").process();
		assertNull(out.await().message, out.code);
		return out.data.getData();
	}

	/** What a processor reported on its worker thread. */
	private static final class Outcome<T>
			implements IMoSimpleRequestListener, IMoSyncRequestListener<T>, IMoExtSyncRequestListener<T> {
		volatile boolean done;
		volatile T data;
		volatile Integer code;
		volatile String message;

		@Override
		public void onSuccess() {
			done = true;
		}

		@Override
		public void onSuccess(T object) {
			data = object;
			done = true;
		}

		@Override
		public void onSuccess(T object, Object extSyncObject) {
			onSuccess(object);
		}

		@Override
		public void onFailed(int errorCode, String msg) {
			code = errorCode;
			message = msg;
			done = true;
		}

		Outcome<T> await() {
			AppHarness.waitFor("processor result", () -> done);
			return this;
		}
	}
}
