package com.solrotra.nmr.usermanage.view;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.database.H2.bean.login.WsLastUrl;
import com.solrotra.nmr.usermanage.TestEnv;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start's launch step after the login: the Workspace Launcher. */
class PickWorkspaceDialogTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
		assumeTrue(hasDisplay(), "needs DISPLAY");
	}

	/** launch() with a guard that closes any dialog it opens (a cancel), so an unwanted launcher fails. */
	private static boolean launchUnasked() {
		Display display = Display.getDefault();
		Runnable guard = () -> {
			for (Shell s : display.getShells()) {
				s.close();
			}
		};
		display.timerExec(3000, guard);
		try {
			return PickWorkspaceDialog.launch();
		} finally {
			display.timerExec(-1, guard);
		}
	}

	@Test
	void newUserMeetsTheLauncherUntilTheBoxIsTicked() throws Exception {
		UserUtils.createUser("Dana", "dana", USER_PWD, "", generalRoleId, "0", defaultGroupId, "Default");
		loginAs("dana", USER_PWD);
		boolean[] in = new boolean[1];

		// cancelled: the start ends, nothing is stored
		driveUi(() -> in[0] = PickWorkspaceDialog.launch(), "Workspace Launcher", d -> d.close());
		assertFalse(in[0]);
		assertNull(new PickWorkspaceDialog(true).getLastWorkSpace());

		File picked = Files.createTempDirectory(base.toPath(), "ws").toFile();
		driveUi(() -> in[0] = PickWorkspaceDialog.launch(), "Workspace Launcher", d -> {
			find(d, Text.class, 0).setText(picked.getAbsolutePath()); // as Browse sets it
			click(d, "OK");
		});
		assertTrue(in[0]);

		// the box left unticked: asked again with that folder; ticked now, the folder is listed once
		driveUi(() -> in[0] = PickWorkspaceDialog.launch(), "Workspace Launcher", d -> {
			assertEquals(picked.getAbsolutePath(), find(d, Text.class, 0).getText());
			button(d, Messages.PickWorkspaceDialog_askButton).setSelection(true);
			click(d, "OK");
		});
		assertTrue(in[0]);
		PickWorkspaceDialog rows = new PickWorkspaceDialog(true);
		WsLastUrl last = rows.getLastWorkSpace();
		assertEquals(picked.getAbsolutePath(), last.getWorkSpaceLastUrl());
		assertEquals("true", last.getUseWorkSpaceLastUrl());
		assertEquals(1, rows.getUserWorkSpaces().size());

		// the next start does not ask, nor does the first account's seeded row
		assertTrue(launchUnasked());
		loginAs("admin", ADMIN_PWD);
		assertTrue(launchUnasked());
	}

	/** Switch Workspace > Other... for an account that has no last workspace yet: OK stores the pick. */
	@Test
	void switchingWithoutALastWorkspaceStoresThePick() throws Exception {
		UserUtils.createUser("Erin", "erin", USER_PWD, "", generalRoleId, "0", defaultGroupId, "Default");
		loginAs("erin", USER_PWD);
		File picked = Files.createTempDirectory(base.toPath(), "ws").toFile();
		int[] rc = new int[1];
		driveUi(() -> rc[0] = new PickWorkspaceDialog(true).open(), "Switch Workspace", d -> {
			try {
				find(d, Text.class, 0).setText(picked.getAbsolutePath());
				click(d, "OK");
			} finally {
				if (!d.isDisposed()) {
					d.close();
				}
			}
		});
		assertEquals(Window.OK, rc[0]);
		assertEquals(picked.getAbsolutePath(), new PickWorkspaceDialog(true).getLastWorkSpace().getWorkSpaceLastUrl());
	}
}
