package com.peldatro.moran.processor.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoAccountResInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Registration and login through the app's processors against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MoRegisterProcessorTest {
	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	/**
	 * A wrong SMS code is refused; the code sent registers the account with its head image, and
	 * the account then logs in with its password and not with another.
	 */
	@Test
	public void registerChecksTheSmsCodeThenLogsIn() throws Exception {
		String phone = AppHarness.newPhone();
		String code = AppHarness.requestCode(phone);
		File head = new File(mApp.getCacheDir(), "head.jpg");
		byte[] picture = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4 };
		Files.write(head.toPath(), picture);
		MoRegisterInfo info = new MoRegisterInfo();
		info.setType("0");
		info.setPhone(phone);
		info.setPass(AppHarness.PASSWORD);
		info.setExtracode("");
		info.setNickname("短信");
		info.setSex("0");
		info.setCareer("IT");
		info.setEducation("本科");
		info.setTags(Arrays.asList("美食", "旅行"));
		info.setImage(head.getPath());
		info.setVerifycode(code.equals("0000") ? "0001" : "0000");
		Outcome refused = register(info);
		assertEquals(Integer.valueOf(405), refused.code);
		assertNotNull(refused.message);

		info.setVerifycode(code);
		Outcome registered = register(info);
		assertNull(registered.message, registered.code);
		MoAccountResInfo.Account account = registered.data;
		assertEquals("短信", account.getNickname());
		assertFalse(account.getSid().isEmpty() || account.getIm().isEmpty() || account.getImpass().isEmpty());
		assertEquals(1, account.getQuato().getDating_total());
		assertEquals(0, account.getQuato().getDating_used());
		try (InputStream in = new URL(account.getImage()).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}

		Outcome login = login(phone, AppHarness.PASSWORD);
		assertNull(login.message, login.code);
		assertEquals(account.getUid(), login.data.getUid());
		assertFalse(account.getSid().equals(login.data.getSid()));
		assertEquals(Integer.valueOf(403), login(phone, AppHarness.PASSWORD + "x").code);
	}

	private Outcome register(MoRegisterInfo info) {
		Outcome out = new Outcome();
		new MoRegisterProcessor(mApp, out, info).process();
		AppHarness.waitFor("register", () -> out.done);
		return out;
	}

	private Outcome login(String phone, String password) {
		MoLoginInfo info = new MoLoginInfo();
		info.setType("0");
		info.setPhone(phone);
		info.setPass(password);
		Outcome out = new Outcome();
		new MoLoginProcessor(mApp, out, info).process();
		AppHarness.waitFor("login", () -> out.done);
		return out;
	}

	/** What a processor reported on its worker thread. */
	private static final class Outcome implements IMoSyncRequestListener<MoAccountResInfo.Account> {
		volatile boolean done;
		volatile MoAccountResInfo.Account data;
		volatile Integer code;
		volatile String message;

		@Override
		public void onSuccess(MoAccountResInfo.Account object) {
			data = object;
			done = true;
		}

		@Override
		public void onFailed(int errorCode, String msg) {
			code = errorCode;
			message = msg;
			done = true;
		}
	}
}
