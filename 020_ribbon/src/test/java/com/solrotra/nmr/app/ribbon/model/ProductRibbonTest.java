/*
 * Checks across every numbered part of the product that the ribbon built from their plugin.xml
 * files covers each main-menu contribution. Sibling folders whose names start with three digits
 * supply plugin.xml files to a test registry. The ribbon model read from that registry is
 * flattened per tab into one set of command ids, control classes and sub-item command ids. Each
 * plugin.xml is then parsed again with DOM, and every command or dynamic class under a
 * menu:NMR_MENU_* contribution that is absent from the tab of the same id is collected, so one
 * failure lists every gap.
 */
package com.solrotra.nmr.app.ribbon.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.app.ribbon.TestOsgi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ribbon read from the plugin.xml of every part of the product holds each command and dynamic
 * entry that a part puts into a main menu (menu:NMR_MENU_*), under the tab of that menu's id, and
 * shows every item of its groups.
 */
class ProductRibbonTest {

	@Test
	void ribbonHoldsEveryMainMenuCommand() throws Exception {
		List<Path> xmls;
		// The working directory is taken to be this part's folder, so .. holds the sibling parts.
		// Files.list keeps a directory handle open until closed, hence try-with-resources.
		try (Stream<Path> parts = Files.list(Path.of(".."))) {
			// Only folder names such as 020_ribbon match \d{3}_.*. Folders without
			// src/main/resources/plugin.xml are dropped, and sorting fixes the order.
			xmls = parts.filter(p -> p.getFileName().toString().matches("\\d{3}_.*"))
					.map(p -> p.resolve("src/main/resources/plugin.xml")).filter(Files::exists).sorted().toList();
		}
		// The registry must be installed before readAllConfigs reads it.
		TestOsgi.installProductRegistry(xmls);

		List<String> tabIds = new ArrayList<>();
		Map<String, Set<String>> ribbon = new HashMap<>();
		for (TabConfig tab : new RibbonConfigExtensionReader().readAllConfigs().getMenuConfig().getTabs()) {
			tabIds.add(tab.getId());
			Set<String> commands = ribbon.computeIfAbsent(tab.getId(), id -> new HashSet<>());
			for (GroupConfig group : tab.getGroups()) {
				if (group.getLayout() == GroupConfig.Layout.DYNAMIC) {
					// A dynamic group shows only as many items as its arrange string counts.
					assertEquals(group.getItems().size(),
							ArrangeParser.totalItemCount(ArrangeParser.parse(group.getArrange())), group.getId());
				}
				for (ItemConfig item : group.getItems()) {
					commands.add(item.getCommandId());
					// Control classes share the set with command ids so that a dynamic entry's
					// class name can be looked up the same way later.
					commands.add(item.getControlClass());
					item.getSubItems().forEach(sub -> commands.add(sub.getCommandId()));
				}
			}
		}
		// Tab order is asserted exactly, not just membership.
		assertEquals(List.of("NMR_MENU_FILE", "NMR_MENU_ACQU", "NMR_MENU_PROCESS", "NMR_MENU_ANALYSIS",
				"NMR_MENU_VIEW", "NMR_MENU_OPTION", "NMR_MENU_HELP"), tabIds);

		List<String> missing = new ArrayList<>();
		Pattern mainMenu = Pattern.compile("menu:(NMR_MENU_[A-Z]+)");
		DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		for (Path xml : xmls) {
			NodeList contributions = parser.parse(xml.toFile()).getElementsByTagName("menuContribution");
			for (int i = 0; i < contributions.getLength(); i++) {
				Element contribution = (Element) contributions.item(i);
				Matcher menu = mainMenu.matcher(contribution.getAttribute("locationURI"));
				// lookingAt matches only from the start of locationURI, and [A-Z]+ stops at the
				// first other character, so "menu:NMR_MENU_FILE?after=x" gives group
				// NMR_MENU_FILE.
				if (!menu.lookingAt()) continue;
				NodeList commands = contribution.getElementsByTagName("command");
				for (int j = 0; j < commands.getLength(); j++) {
					String commandId = ((Element) commands.item(j)).getAttribute("commandId");
					// A menu id with no tab falls back to an empty set, so all its commands count
					// as missing.
					if (!ribbon.getOrDefault(menu.group(1), Set.of()).contains(commandId)) {
						// With paths like ../020_ribbon/src/..., getName(1) is the part folder,
						// giving entries such as "020_ribbon NMR_MENU_VIEW someCommand".
						missing.add(xml.getName(1) + " " + menu.group(1) + " " + commandId);
					}
				}
				// A dynamic entry's contribution class is an item's controlClass in the tab.
				NodeList dynamics = contribution.getElementsByTagName("dynamic");
				for (int j = 0; j < dynamics.getLength(); j++) {
					String className = ((Element) dynamics.item(j)).getAttribute("class");
					if (!ribbon.getOrDefault(menu.group(1), Set.of()).contains(className)) {
						missing.add(xml.getName(1) + " " + menu.group(1) + " " + className);
					}
				}
			}
		}
		// Comparing with an empty list makes the failure message print every gap.
		assertEquals(List.of(), missing);
	}
}
