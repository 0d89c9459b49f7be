/*
 * Writes the current user's recent history to a per-user file in the plugin's state location when
 * Eclipse performs a full workspace save. Eclipse calls saving on the registered participant; only
 * a FULL_SAVE reaches writeImportantState, and the other callbacks do nothing.
 */
package com.solrotra.nmr.process.diagram.others;

import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.runtime.CoreException;

/**
 * Saves the recent history of the current user on a full save.
 * 
 */
public class RecentSaveParticipant implements ISaveParticipant {
	
	public static final String FILENAME = "recent";

	public void doneSaving(ISaveContext context) {
		// ignore
		
	}

	public void prepareToSave(ISaveContext context) throws CoreException {
		// ignore
		
	}

	public void rollback(ISaveContext context) {
		// ignore
		
	}

	public void saving(ISaveContext context) throws CoreException {
		int kind= context.getKind();
		
		switch (kind) {
			case ISaveContext.FULL_SAVE:
			  {
				  // The file is named by NmrUser.userId, so each user id gets its own history file
				  // under the plugin state directory.
				  File f = Activator.getDefault().getStateLocation().append(NmrUser.userId).toFile();
				  writeImportantState(f);
				  break;
			  }
			default:
				break;			
		}		
	}
	
	/**
	 * Rewrites the file from scratch in UTF-8, one history entry per line, in the order
	 * getRecentHistory returns them.
	 */
	protected void writeImportantState(File target) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		
		try {
			if(!target.exists()) {
				target.createNewFile();
			}
			
			fos = new FileOutputStream(target);
			osw = new OutputStreamWriter(fos, "UTF-8");
			
			List<String> recent = NmrHistory.getInstance().getRecentHistory();
			for(int i=0; i<recent.size(); i++) {
				osw.write(recent.get(i) + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error("Write important state error.");
		} finally {
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}				
		}
	}
	
}
