package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.navigator.Env;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.internal.ide.IDEInternalPreferences;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Show in system explorer runs the file manager command of the IDE preferences with the selected
 * resource's location put in (here a command that writes what it is given to a file).
 */
class ShowInSystemExplorerHandlerTest {

	@TempDir
	File root;

	@Test
	void runsTheFileManagerCommandOnTheSelectedLocation() throws Exception {
		File out = new File(root, "out.txt");
		Env.plugin(new IDEWorkbenchPlugin()).setValue(IDEInternalPreferences.WORKBENCH_SYSTEM_EXPLORER,
				"printf '%s|%s' \"${selected_resource_loc}\" \"${selected_resource_parent_loc}\" > " + out);
		// Shell characters in a name reach the command as they are.
		File data = Env.nmr(new File(root, "exp $HOME`x`/a.nmr"));

		new ShowInSystemExplorerHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.ShowInSystemExplorer",
				Env.selection(Env.resource(root, data))));
		for (Job job : Job.getJobManager().find(null)) {
			job.join();
		}

		assertEquals(data.getCanonicalPath() + "|" + data.getParentFile().getCanonicalPath(), Files.readString(out.toPath()));
	}
}
