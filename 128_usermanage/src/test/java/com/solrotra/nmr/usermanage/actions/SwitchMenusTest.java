package com.solrotra.nmr.usermanage.actions;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.database.H2.bean.login.WsLastUrl;
import com.solrotra.nmr.usermanage.TestEnv;
import com.solrotra.nmr.usermanage.view.PickWorkspaceDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The two dynamic menus: the items they build and what choosing one does. */
class SwitchMenusTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
		assumeTrue(hasDisplay(), "needs DISPLAY");
	}

	private static List<String> texts(IContributionItem[] items) {
		List<String> l = new ArrayList<>();
		for (IContributionItem it : items) {
			l.add(it instanceof Separator ? "---" : ((ActionContributionItem) it).getAction().getText());
		}
		return l;
	}

	@Test
	void switchWorkspaceListsOtherWorkspacesAndSwitches() {
		loginAs("bob", USER_PWD);
		String uid = NmrUser.userId;
		for (String ws : new String[] { "/data/ws1", "/data/ws2", "/data/ws3" }) {
			sql("insert into wsurl (id, workSpaseUrl, userid) values ('" + ws + "','" + ws + "','" + uid + "')");
		}
		sql("insert into wslasturl (id, workSpaceLastUrl, userid, useWorkSpaceLastUrl) values ('l1','/data/ws1','" + uid + "','false')");

		IContributionItem[] items = new SwitchWorkspaceContributionItem().getContributionItems();
		assertEquals(List.of("/data/ws2", "/data/ws3", "---", SwitchAction.OTHER), texts(items));

		// choosing a listed workspace stores it as the last one, then asks for the restart (declined)
		driveUi(() -> ((ActionContributionItem) items[1]).getAction().run(), "Switch Workspace", c -> c.close());
		WsLastUrl last = new PickWorkspaceDialog(true).getLastWorkSpace();
		assertEquals("/data/ws3", last.getWorkSpaceLastUrl());
	}

	@Test
	void otherWorkspaceOfTheFirstAccountIsStored() throws Exception {
		// admin of a fresh database: the seed's workspace rows, nothing the dialog wrote
		loginAs("admin", ADMIN_PWD);
		String dataDir = NmrUser.wksRoot;
		File picked = Files.createTempDirectory(base.toPath(), "ws").toFile();
		driveUi(() -> new SwitchAction(SwitchAction.OTHER).run(), "Switch Workspace", d -> {
			Text path = find(d, Text.class, 0);
			assertEquals(dataDir, path.getText());
			path.setText(picked.getAbsolutePath()); // as Browse sets it
			click(d, "OK");
		}, "Switch Workspace", c -> c.close());

		assertEquals(picked.getAbsolutePath(), new PickWorkspaceDialog(true).getLastWorkSpace().getWorkSpaceLastUrl());
		// the data folder is offered to switch back to
		assertEquals(List.of(dataDir, "---", SwitchAction.OTHER), texts(new SwitchWorkspaceContributionItem().getContributionItems()));
	}

	@Test
	void switchLanguageListsLanguagesAndStoresTheChoice() throws Exception {
		// global.xml as the common bundle copies it at start
		ConfigFileManager.copyFileToSystemPath(com.solrotra.nmr.common.Activator.class, "/resource/configure/global.xml",
				SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
		NmrGlobal.getInstance().addLanguage("en");
		NmrGlobal.getInstance().addLanguage("zh_CN");
		IContributionItem[] items = new SwitchLanguageContributionItem().getContributionItems();
		List<String> t = texts(items);
		assertEquals(2, t.size());
		assertTrue(t.get(0).startsWith("en - "), t.get(0));
		assertTrue(t.get(1).startsWith("zh_CN - "), t.get(1));

		// choosing another language saves it as the default, then asks for the restart (declined)
		driveUi(() -> ((ActionContributionItem) items[1]).getAction().run(), "Switch Language", q -> q.close());
		File global = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		assertTrue(Files.readString(global.toPath()).contains("default=\"zh_CN\""));
	}
}
