/*
 * Runs baseline correction over every .nmr file in the folder selected in the navigator tree, as a
 * background job. performExecute checks the user's permission and maps the selected workspace
 * folder to a folder on disk. It then lists that folder's .nmr files. The scheduled Job reads each
 * file into a WorkSpace, skips files that are locked, password-protected, without spectrum data,
 * or being processed or repacked, and runs JsBaselineCommand on the rest. Each file's outcome is
 * logged.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.baselinecorrection.algorithm.JsBaselineCommand;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * 批处理基线校正
 */
public class BatchBlHandler2 extends DPAbstractHandler 
{
	@Override
	public void performExecute(ExecutionEvent event) 
	{
		NmrDPLog.proLogger().debug("BatchBlHandler.performExecute() begin");
		
		NmrDataCenter.getInstance().getActiveWorkSpace();
		// Without "Baseline Correction" permission the handler returns and does nothing.
		if(!this.verifyPermission("Baseline Correction"))
			return;
		
		TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
		
		IPath path = null;
		if(s != null)
		{
			TreePath[] trees = s.getPaths();
			if(trees.length>0)
			{
				// Only the last segment of the first selected path is used. If it is not a Folder,
				// path stays null and the error branch at the end logs the problem.
				Object o = (trees[0]).getLastSegment();
				if(o instanceof Folder)
					path =  ((Folder) o).getFullPath();
			}
			
		}
		String sourcePath="";
		if(path!=null)
		{	
			String filePath = Util.getCanonicalPath(path.toString());
			
			// Replaces the first occurrence of the user name in the workspace path with the
			// workspace root to get a disk path. For example, user name "u1" and root "/w" turn
			// "/u1/exp" into "/w/exp". Pattern.quote and Matcher.quoteReplacement make any regex
			// characters in either value literal.
			sourcePath = filePath.replaceFirst(Pattern.quote(NmrUser.username),Matcher.quoteReplacement(NmrUser.wksRoot));
			// listFiles returns null when the path is not a readable directory. The check below
			// treats that the same as an empty folder.
			final File[] nmrFiles = new File(sourcePath).listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".nmr");
				}
			});
			
			if(nmrFiles==null||nmrFiles.length==0)
			{
				NmrDPLog.doubleProError("No nmr files in " + sourcePath);
				return;
			}
			// Files are processed off the UI thread. nmrFiles is final so that the anonymous job
			// can capture it.
			Job job = new Job("batch abs")
			{
				@Override
				protected IStatus run(IProgressMonitor monitor){
					
					for(int i=0;i<nmrFiles.length;i++)
					{
						// The extension filter is followed by a Util.isNmrFile check. Files that
						// fail it are skipped without any log entry.
						if(!Util.isNmrFile(nmrFiles[i],true))
							continue;
					
						String filePath = nmrFiles[i].getAbsolutePath();
						WorkSpace wks = null;
						try {
							// A read failure is logged and the loop moves to the next file rather
							// than aborting the batch.
							wks = new WnmrIn().readWorkSpaceInNmrFile(nmrFiles[i], "", "", false, false);
						} catch (HDFException e) {
							e.printStackTrace();
							NmrDPLog.doubleProError("abs failed: " + filePath);
							continue;
						}
						// The conditions short-circuit: hasSpectrumData is reached only if the
						// file is neither locked nor password-protected. Any true condition skips
						// the file silently.
						if(Util.isDataLock(filePath,new boolean[]{true}) 
								|| Util.hasPassWord(filePath,true)  
								|| !Util.hasSpectrumData(filePath, wks,true)
								|| Util.isProcessing(filePath,true)
								|| Util.isRepacking(filePath,true))
							continue;
						
						JsBaselineCommand cmd = new JsBaselineCommand();
						// The command receives the already-read workspace together with the path.
						// A false result is only logged as a warning, and the loop continues.
						boolean result = cmd.execute(filePath, "", wks, NmrUser.username);
						if(result)
							NmrDPLog.doubleProInfo("abs : " + filePath);
						else
							NmrDPLog.doubleProWarn("abs failed: " + filePath);
					}
					
					NmrDPLog.doubleProInfo("Batch abs is finished.");
					
					NmrDPLog.proLogger().debug("BatchBlHandler.performExecute() end");
					// The job reports OK even when some files failed, so per-file failures appear
					// only in the log.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
		else
			NmrDPLog.doubleProError("Selected foler is invalid : " + sourcePath);
	}
}
