package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.internal.ide.IDEInternalPreferences;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class ShowInSystemExplorerHandler extends AbstractNavigatorHandler {

	private static final String VARIABLE_RESOURCE = "${selected_resource_loc}"; //$NON-NLS-1$

	private static final String VARIABLE_RESOURCE_URI = "${selected_resource_uri}"; //$NON-NLS-1$
	private static final String VARIABLE_FOLDER = "${selected_resource_parent_loc}"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		if (null == this.getSelectedResources() || this.getSelectedResources().isEmpty()) {
			log.error("getSelectedResources() == null || isEmpty."); //$NON-NLS-1$
			return null;
		}
		final IResource item = this.getSelectedResources().get(0);
		// Not a user job, so it runs in the background; waitFor below blocks this job's thread,
		// not the UI, until the command exits.
		Job job = new Job(Messages.ShowInSystemExplorerHandler_jobTitle) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ShowInSystemExplorerHandler.this.log.debug("begin"); //$NON-NLS-1$
				try {
					File canonicalPath = item.getLocation().toFile();
					String launchCmd = ShowInSystemExplorerHandler.this.formShowInSystemExplorerCommand(canonicalPath);
					// An empty SYSTEM_EXPLORER preference yields an empty command, and nothing is
					// launched.
					if (launchCmd.isEmpty()) {
						ShowInSystemExplorerHandler.this.log.error("System Explorer command is unavailable."); //$NON-NLS-1$
						return Status.CANCEL_STATUS;
					}

					// the workspace root is used as working directory
					File dir = item.getWorkspace().getRoot().getLocation().toFile();

					String[] cmd;

					if (Util.isLinux() || Util.isMac()) {
						// On Unix systems run the command through the shell
						cmd = new String[] { "/bin/sh", "-c", launchCmd }; //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						// Here the command string is split on whitespace, as Runtime.exec(String)
						// does, with no shell.
						StringTokenizer st = new StringTokenizer(launchCmd);
						cmd = new String[st.countTokens()];
						for (int i = 0; st.hasMoreTokens(); i++) {
							cmd[i] = st.nextToken();
						}
					}
					// The output is discarded, so the process never blocks on a full pipe.
					Process p = new ProcessBuilder(cmd).directory(dir)
							.redirectOutput(ProcessBuilder.Redirect.DISCARD)
							.redirectError(ProcessBuilder.Redirect.DISCARD)
							.start();
					p.getOutputStream().close();

					int retCode = p.waitFor();
					// On Windows, the return value is unspecified if process
					// has not (successfully) terminated, but
					// Runtime#waitFor() returns return code Zero in any case.
					if (retCode != 0 && !Util.isWindows()) {
						ShowInSystemExplorerHandler.this.log.error("Execution of '" + launchCmd //$NON-NLS-1$
								+ "' failed with return code: " + retCode); //$NON-NLS-1$
						return org.eclipse.core.runtime.Status.CANCEL_STATUS;
					}
				} catch (Exception e) {
					// Any failure, including an unresolvable location or canonical path, is logged
					// and cancels the job.
					ShowInSystemExplorerHandler.this.log.error("Unhandled failure. " + e.getMessage()); //$NON-NLS-1$
					return org.eclipse.core.runtime.Status.CANCEL_STATUS;
				}
				ShowInSystemExplorerHandler.this.log.debug("end"); //$NON-NLS-1$
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		job.schedule();
		return null;
	}

	private String formShowInSystemExplorerCommand(File path) throws IOException {
		this.log.debug("begin"); //$NON-NLS-1$
		String command = IDEWorkbenchPlugin.getDefault().getPreferenceStore().getString(IDEInternalPreferences.WORKBENCH_SYSTEM_EXPLORER);
		// Each placeholder in the preference template is replaced with the canonical path; the
		// location forms are quoted for the command line, the URI form is not.
		command = Util.replaceAll(command, ShowInSystemExplorerHandler.VARIABLE_RESOURCE, this.quotePath(path.getCanonicalPath()));
		command = Util.replaceAll(command, ShowInSystemExplorerHandler.VARIABLE_RESOURCE_URI, path.getCanonicalFile().toURI().toString());
		File parent = path.getParentFile();
		// With no parent file, the folder placeholder stays in the command unreplaced.
		if (parent != null) {
			command = Util.replaceAll(command, ShowInSystemExplorerHandler.VARIABLE_FOLDER, this.quotePath(parent.getCanonicalPath()));
		}
		this.log.info("Command: " + command); //$NON-NLS-1$
		this.log.debug("end"); //$NON-NLS-1$
		return command;
	}

	/*
	 * Creates a quoted command-line argument from the given path. Used to make
	 * sure that a path works as a command-line argument even if it contains
	 * special characters.
	 */
	private String quotePath(String path) {
		// On Unix-like systems ", $, ` and \ get a backslash, so a$b becomes a\$b; these are the
		// characters still special inside double quotes, so this works when the template puts the
		// placeholder in double quotes.
		if (Util.isLinux() || Util.isMac()) {
			// Build an escaped form of the specified path that will make sense
			// on unix-like systems.
			path = path.replaceAll("[\"$`\\\\]", "\\\\$0"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Elsewhere the whole path is wrapped, so C:\a b becomes "C:\a b".
			path = "\"" + path + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return path;
	}
}
