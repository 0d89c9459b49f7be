package com.solrotra.nmr.app.ribbon.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.app.ribbon.TestOsgi;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Reads the ribbon extension point from a registry holding this part's plugin.xml and a second
 * contributor's ribbon-contribution.xml.
 */
class RibbonConfigExtensionReaderTest {

	private static List<String> ids(List<?> list) {
		return list.stream().map(o -> o instanceof TabConfig t ? t.getId()
				: o instanceof GroupConfig g ? g.getId() : ((ItemConfig) o).getId()).collect(Collectors.toList());
	}

	@Test
	void mergesContributionsSortsAndSplitsMenuFromStatus() throws Exception {
		TestOsgi.installRegistry();

		RibbonConManager configs = new RibbonConfigExtensionReader().readAllConfigs();
		RibbonRegionConf menu = configs.getMenuConfig();

		// "home" comes last but declares before="NMR_MENU_VIEW"; this part's tabs are chained by after=.
		assertEquals(List.of("NMR_MENU_FILE", "home", "NMR_MENU_ACQU", "NMR_MENU_PROCESS", "NMR_MENU_ANALYSIS",
				"NMR_MENU_VIEW", "NMR_MENU_OPTION", "NMR_MENU_HELP"), ids(menu.getTabs()));

		// The same tab and group from two contributors merge: first label wins, items by id.
		TabConfig view = menu.getTabs().get(5);
		assertEquals("View", view.getLabel());
		assertEquals("com.solrotra.nmr.app.ribbon", view.getContributor());
		assertEquals(1, view.getGroups().size());
		GroupConfig uiMode = view.getGroups().get(0);
		assertEquals("UI Mode", uiMode.getLabel());
		assertEquals(List.of("com.solrotra.nmr.app.ribbon.items.switchUIMode", "zoom"), ids(uiMode.getItems()));
		assertEquals(UIModeSwitchHandler.COMMAND_ID, uiMode.getItems().get(0).getCommandId());
		assertEquals(GroupConfig.Layout.HORIZONTAL, uiMode.getLayout());

		GroupConfig file = menu.getTabs().get(1).getGroups().get(0);
		assertEquals(GroupConfig.Layout.VERTICAL, file.getLayout());
		// Kahn order: "new" (before="open") first, then the free "more", then "open".
		assertEquals(List.of("new", "more", "open"), ids(file.getItems()));
		assertNull(file.getItems().get(2).getWidth(), "width 12px is not a number");
		ItemConfig more = file.getItems().get(1);
		assertTrue(more.isDropDown());
		assertEquals(3, more.getSubColumns());
		assertEquals("cmd.a", more.getSubItems().get(0).getCommandId());
		assertEquals("com.solrotra.nmr.test", more.getSubItems().get(0).getContributor());

		assertEquals(Map.of("tb.file", "home"), menu.getToolbarMappings());

		// ribbon:status groups go to one virtual tab, sorted by after=.
		RibbonRegionConf status = configs.getStatusConfig();
		assertEquals(1, status.getTabs().size());
		assertEquals(List.of("s1", "s2"), ids(status.getTabs().get(0).getGroups()));
		// Items of a status group are sorted too: "clock" comes last but declares before="user".
		assertEquals(List.of("clock", "user"), ids(status.getTabs().get(0).getGroups().get(0).getItems()));
		assertTrue(ids(menu.getTabs()).stream().noneMatch(id -> id.startsWith("__")));
	}
}
