/*
 * Opens RegisterUserDialog without blocking and fills its Text fields by position, then presses OK
 * through buttonPressed. One test registers carol and checks the stored row after logging her in;
 * the other checks that a login name containing '@' is refused by the field.
 */
package com.solrotra.nmr.usermanage.view;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.TestEnv;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Registration stores an initial user whose password age starts now (so expiry applies). */
class RegisterUserDialogTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
		assumeTrue(hasDisplay(), "needs DISPLAY");
	}

	@Test
	void registeredUserCanLogInAndHasAnUpdateTime() {
		RegisterUserDialog d = new RegisterUserDialog(null, defaultGroupId);
		d.setBlockOnOpen(false);
		d.open();
		// Position order: login name, then password, then its confirmation.
		find(d.getShell(), Text.class, 0).setText("carol");
		find(d.getShell(), Text.class, 1).setText("Carol123");
		find(d.getShell(), Text.class, 2).setText("Carol123");
		// Id 0 is the JFace OK button id, so this acts as pressing OK.
		d.buttonPressed(0);
		assertNull(d.getShell(), "closed after registering");

		User carol = new User();
		carol.setLoginName("carol");
		carol.setPassword("Carol123");
		assertTrue(UserUtils.checkUserLogin(carol));
		// Reads the row again by the id the login set, so the flag and time checked are what was
		// stored.
		User row = UserUtils.getUserById(UserUtils.getUser().getId());
		assertTrue(row.isInitialUser());
		// The stored update time must parse to a date for password expiry to have a start.
		assertNotNull(UserUtils.changeString2Date(row.getUpdateTime()));
	}

	@Test
	void pastedLoginNameWithSpecialCharacterIsRejected() {
		RegisterUserDialog d = new RegisterUserDialog(null, defaultGroupId);
		d.setBlockOnOpen(false);
		d.open();
		try {
			Text login = find(d.getShell(), Text.class, 0);
			// The whole text is expected to be rejected, not just the '@' removed.
			login.setText("car@ol");
			assertEquals("", login.getText());
		} finally {
			d.close();
		}
	}
}
