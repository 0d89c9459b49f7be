/*
 * Checks the password rules UserUtils takes from the usersecurity row: the complexity switches,
 * the basic rule used while security is off, and when a password change is demanded. Each test
 * edits the row with TestEnv.sql, and restore resets the enable, length, credit and first-login
 * fields after every test so test order does not matter.
 */
package com.solrotra.nmr.usermanage.utils;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.usermanage.TestEnv;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Password rules of the security settings, and the first-login password change. */
class PasswordPolicyTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@AfterEach
	void restore() {
		sql("update usersecurity set enable=false, pwdMinLen='6', ucredit=false, lcredit=false, dcredit=false, ocredit=false, changePWDOnFirstLogin=true");
	}

	@Test
	void complexityRulesFromSecuritySettings() {
		// Minimum 8, upper case and digit required, special characters not. Traced: Abc1234 has 7
		// characters, abcd12345 lacks upper case, Abcdefghi lacks a digit, Abcd12345 meets all
		// three.
		sql("update usersecurity set pwdMinLen='8', ucredit=true, dcredit=true, ocredit=false");
		assertNotEquals("ok", UserUtils.checkUserPWD("Abc1234"), "too short");
		assertNotEquals("ok", UserUtils.checkUserPWD("abcd12345"), "no upper case");
		assertNotEquals("ok", UserUtils.checkUserPWD("Abcdefghi"), "no digit");
		assertEquals("ok", UserUtils.checkUserPWD("Abcd12345"));
		// With ocredit on, the same password fails with a message naming special characters, and
		// adding '!' passes.
		sql("update usersecurity set ocredit=true");
		assertTrue(UserUtils.checkUserPWD("Abcd12345").contains("special characters"));
		assertEquals("ok", UserUtils.checkUserPWD("Abcd1234!"));
	}

	@Test
	void basicRuleWhenSecurityIsOff() {
		// Security is off after restore; 5 characters or a space are expected to throw, and abc123
		// to return normally.
		assertThrows(IllegalArgumentException.class, () -> UserUtils.validatePassword("abc12"));
		assertThrows(IllegalArgumentException.class, () -> UserUtils.validatePassword("abc 123"));
		UserUtils.validatePassword("abc123");
	}

	@Test
	void firstLoginAndExpiredPasswordMustBeChanged() {
		loginAs("bob", USER_PWD);
		sql("update usersecurity set changePWDOnFirstLogin=false");
		// The argument asks about a first login; with false, only the age of the password counts.
		assertFalse(UserUtils.isUpdatePwd(true), "first-login change is off");
		sql("update usersecurity set changePWDOnFirstLogin=true");
		assertTrue(UserUtils.isUpdatePwd(true));
		assertFalse(UserUtils.isUpdatePwd(false));
		sql("update usersecurity set enable=true, pwdMaxDay='90'");
		// The date is set on the object getUser returns, far past 90 days once enable is on.
		UserUtils.getUser().setUpdateTime("2000-01-01 00:00:00");
		assertTrue(UserUtils.isUpdatePwd(false), "older than the validity period");
	}
}
