/*
 * Checks both explorer preferences: the data file decorator adds the pulse sequence before the
 * title, and the project decorator adds the project's location. With the defaults both appear;
 * after switching both preferences off in the plugin's memory store only the title is left and the
 * project suffix is empty. The store is cleared in finally so later tests read the defaults again.
 */
package com.solrotra.nmr.navigator.ui.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.Env;
import com.solrotra.nmr.navigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.navigator.ui.decorators.WorkSpaceLabelDecorator;
import com.solrotra.nmr.navigator.ui.preference.util.INavigatorPreferenceConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IDecoration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The explorer's two preferences (on by default): the pulse sequence after a data file and the
 * location after the user's project.
 */
class NavigatorPreferencesTest {

	@TempDir
	File root;

	@Test
	void preferencesTurnThePulseSequenceAndTheLocationOnAndOff() throws Exception {
		// A preference store held in memory, whose values the decorators read.
		Env.MemoryStore store = Env.navigatorPlugin();
		File nmr = Env.nmr(new File(root, "exp/a.nmr"));
		new WnmrOut().writeAttr(nmr, "", "pulseseq", "cosy");
		new WnmrOut().writeAttr(nmr, "", "title", "T");

		// Defaults are on: " [cosy-T]" for the file and the root's absolute path for the project.
		assertEquals(List.of(" [cosy-T]", " [" + root.getAbsolutePath() + "]"), decorate(nmr));
		store.setValue(INavigatorPreferenceConstants.DECORATORS_STYLE, false);
		store.setValue(INavigatorPreferenceConstants.ROOT_STYLE, false);
		try {
			// With both off the file keeps only its title, and the project decorator still adds a
			// suffix, but an empty one.
			assertEquals(List.of(" [T]", ""), decorate(nmr));
		} finally {
			store.values.clear();
		}
	}

	/**
	 * Collects every addSuffix argument in call order, file decorator first, then project
	 * decorator; other IDecoration calls do nothing.
	 */
	private List<String> decorate(File nmr) {
		List<String> suffixes = new ArrayList<>();
		IDecoration decoration = Env.proxy(IDecoration.class, (p, m, a) -> {
			if (m.getName().equals("addSuffix")) {
				suffixes.add((String) a[0]);
			}
			return null;
		});
		new WorkSpaceLabelDecorator().decorate(Env.resource(root, nmr), decoration);
		new RootDecorator().decorate(Env.resource(root, root), decoration);
		return suffixes;
	}
}
