/*
 * Checks that UserUtils stores users and roles whose names hold an apostrophe, and that the
 * exclusive data-folder check treats a folder and its subfolders as taken but not a sibling that
 * only shares a name prefix. Both tests undo their rows or settings in finally blocks so the
 * shared database stays as seeded.
 */
package com.solrotra.nmr.usermanage.utils;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.TestEnv;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Names with an apostrophe, and the exclusive data folder check. */
class UserUtilsTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void userAndRoleNamesMayHoldAnApostrophe() {
		try {
			assertTrue(UserUtils.createUser("Pat O'Brien", "pat", USER_PWD, "", generalRoleId, "0", defaultGroupId,
					"Default"));
			Role role = new Role();
			role.setRoleName("Lab's role");
			role.setRoleDesc("Pat's");
			role.setPermissions("1");
			role.setGxpRole("0");
			assertTrue(UserUtils.addRole(role));
			assertTrue(UserUtils.checkRole("Lab's role"), "the new role is found, so it is not added twice");
			// The id comes from the name-to-id map getAllRoleName returns, so updateRole targets
			// the stored row.
			role.setId(UserUtils.getAllRoleName().get("Lab's role"));
			role.setRoleDesc("Lab's own");
			assertTrue(UserUtils.updateRole(role));
		} finally {
			sql("delete from user where loginname='pat'");
			// This hand-built SQL doubles the apostrophe itself.
			sql("delete from role where rolename='Lab''s role'");
		}
	}

	@Test
	void siblingFolderIsNotExclusive() {
		User bob = UserUtils.getAllGeneralUsers(false, "").stream().filter(u -> u.getLoginName().equals("bob"))
				.findFirst().get();
		// Traced: dir + "2" gives data/bob2, a sibling expected to be free, while data/bob/sub
		// lies inside bob's exclusive folder.
		String dir = new File(base, "data/bob").getAbsolutePath();
		try {
			sql("update user set dateDirExclusive=true, dataDir='" + dir + "' where id='" + bob.getId() + "'");
			assertFalse(UserUtils.checkDataDirExclusive(dir + "2"));
			assertTrue(UserUtils.checkDataDirExclusive(dir + File.separator + "sub"));
		} finally {
			// Restores bob's saved flag and folder so other tests see his original data folder.
			sql("update user set dateDirExclusive=" + bob.isDateDirExclusive() + ", dataDir='" + bob.getDataDir()
					+ "' where id='" + bob.getId() + "'");
		}
	}
}
