package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.common.ui.expcatalog.ExpCatalog;
import com.solrotra.nmr.database.H2.bean.expcatalog.Item;
import com.solrotra.nmr.navigator.Env;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The explorer's "New ..." entry names the folder it makes after the experiment catalog (025):
 * the catalog item for the selected folder's depth, in Chinese where the locale asks for it.
 */
class NewFolderHandlerTest {

	@TempDir
	File root;

	@Test
	void entryIsNamedAfterTheCatalogItemOfTheSelectedFolder() throws Exception {
		Item sample = new Item();
		sample.setNodeId("2");
		sample.setParentId("1");
		sample.setText("Sample");
		sample.setText_zh_CN("样品");
		Env.rows.put("select * from item", List.of(sample));
		Env.services();
		ExpCatalog.getInstance().init();
		File study = new File(root, "study");
		new File(study, "a.nmr").getParentFile().mkdirs();
		NewFolderHandler handler = new NewFolderHandler();

		// Under the user's project > study the catalog's second level (node 2 of 1) is a sample.
		Env.workbench(Env.selection(Env.resource(root, study)));
		Env.Element entry = new Env.Element();
		handler.updateElement(entry, null);
		assertEquals("New Sample", entry.text);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			handler.updateElement(entry, null);
			assertEquals("New 样品", entry.text);
		} finally {
			Locale.setDefault(locale);
		}

		// The project itself (level 1) has no catalog item; a file is no folder to make one in.
		Env.workbench(Env.selection(Env.resource(root, root)));
		handler.updateElement(entry, null);
		assertEquals("New Folder", entry.text);
		Env.workbench(Env.selection(Env.resource(root, new File(study, "a.nmr"))));
		entry.text = null;
		handler.updateElement(entry, null);
		assertEquals("New Folder", entry.text);
	}
}
