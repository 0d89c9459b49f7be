package com.solrotra.nmr.autonavigator.ui.handlers;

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
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class AutoShowInSystemExplorerHandler extends AbstractNavigatorHandler {
	
	/**
	 * Placeholders replaced in the SYSTEM_EXPLORER preference string before it is run.
	 */
	private static final String VARIABLE_RESOURCE = "${selected_resource_loc}"; //$NON-NLS-1$
	private static final String VARIABLE_RESOURCE_URI = "${selected_resource_uri}"; //$NON-NLS-1$
	private static final String VARIABLE_FOLDER = "${selected_resource_parent_loc}"; //$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		if (getSelectedResources() != null && !getSelectedResources().isEmpty()) {
			// Only the first selected resource is shown; any others are ignored.
			final IResource item = getSelectedResources().get(0);
			
			Job job = new Job("Open Local Folder") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					log.debug("begin"); //$NON-NLS-1$
					try {
						// Any exception in this block ends the job with CANCEL_STATUS and a log
						// line, never an error status.
						File location = item.getLocation().toFile();
						String launchCmd = formShowInSystemExplorerCommand(location);
						// An unset preference gives an empty command, so nothing is launched.
						if (launchCmd.isEmpty()) {
							log.error("System Explorer command is unavailable.");
							return Status.CANCEL_STATUS;
						}

						// The workspace root is the working directory of the launched process.
						File dir = item.getWorkspace().getRoot().getLocation().toFile();
						String[] cmd;
						// On Linux and Mac the whole string goes to sh -c, so the quoting done by
						// quotePath is parsed by the shell. Elsewhere the command is split on
						// whitespace, as Runtime.exec(String) does.
						if (Util.isLinux() || Util.isMac()) {
							cmd = new String[]{"/bin/sh", "-c", launchCmd}; //$NON-NLS-1$ //$NON-NLS-2$
						} else {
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
						// The return code is only checked on non-Windows platforms.
						int retCode = p.waitFor();
						if (retCode != 0 && !Util.isWindows()) { 
							log.error("Execution of '" + launchCmd + "' failed with return code: " + retCode); //$NON-NLS-1$ //$NON-NLS-2$
							return Status.CANCEL_STATUS;
						}
					} catch (Exception e) {
						log.error("Unhandled failure. " + e.getMessage()); //$NON-NLS-1$
						return Status.CANCEL_STATUS;
					}
					log.debug("end"); //$NON-NLS-1$
					return Status.OK_STATUS;
				}
			};
			// The launch and wait run in a background job, so execute returns at once.
			job.schedule();
		}else {
			log.error("getSelectedResources() == null || isEmpty.");
		}
		return null;
	}
	
	/**
	 * Form the command to show the file in the system explorer. 
	 * 
	 * @param path
	 * @return the formed system explorer executable command
	 * @throws IOException
	 */
	private String formShowInSystemExplorerCommand(File path) throws IOException {
		log.debug("begin");
		String command = IDEWorkbenchPlugin.getDefault().getPreferenceStore().getString(
				"SYSTEM_EXPLORER");
				
		command = Util.replaceAll(command, VARIABLE_RESOURCE, 
				quotePath(path.getCanonicalPath()));
		command = Util.replaceAll(command, VARIABLE_RESOURCE_URI, 
				path.getCanonicalFile().toURI().toString());

		File parent = path.getParentFile();
		// A path with no parent leaves ${selected_resource_parent_loc} in the command unreplaced.
		if (parent != null) { // selection has a parent
			command = Util.replaceAll(command, VARIABLE_FOLDER, 
					quotePath(parent.getCanonicalPath()));
		}
	
		/*
		 * on Windows the command parameter is <value>,<key>, so replace <key>=<value> for <value>,<key>
		 * (elsewhere '=' belongs to the command, e.g. dbus-send --dest=...)
		 */
		if (Util.isWindows()) {
			command = Util.replaceAll(command, "=", ","); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		log.info("Command: " + command);
		log.debug("end");
		return command;		
	}
	
	private String quotePath(String path) {
		// escape the path according to the platform
		if (Util.isLinux() || Util.isMac()) {
			// Prefixes each double quote, dollar, backtick and backslash with a backslash, e.g. a$b becomes
			// a\$b, so they stay literal inside a double-quoted sh argument.
			path = path.replaceAll("[\"$`\\\\]", "\\\\$0"); //$NON-NLS-1$
		} else {
			path = path.replaceAll(" ", " \"\""); //$NON-NLS-1$
		}
		return path;
	}
}
