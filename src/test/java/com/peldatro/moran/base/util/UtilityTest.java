package com.peldatro.moran.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input checks that the login, registration and password screens enable their buttons by. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	/** A mainland mobile number: 11 digits starting with 1, nothing else. */
	@Test
	public void phoneNumberCheck() {
		assertTrue(Utility.isValidPhoneNumber("13912345678"));
		for (String phone : new String[] { null, "", "1391234567", "139123456789", "23912345678",
				"1391234567a", " 13912345678", "+8613912345678" }) {
			assertFalse(phone, Utility.isValidPhoneNumber(phone));
		}
	}

	/** A password of 6 to 20 characters and an SMS code of exactly 4, neither with blanks. */
	@Test
	public void passwordAndCodeChecks() {
		assertTrue(Utility.isValidWord("abc123", 6, 20));
		assertTrue(Utility.isValidWord("abcdefghij0123456789", 6, 20));
		for (String password : new String[] { null, "abc12", "abcdefghij0123456789x", "abc 123" }) {
			assertFalse(password, Utility.isValidWord(password, 6, 20));
		}
		assertTrue(Utility.isValidWord("0427", 4));
		for (String code : new String[] { "042", "04271", "04 7" }) {
			assertFalse(code, Utility.isValidWord(code, 4));
		}
	}
}
