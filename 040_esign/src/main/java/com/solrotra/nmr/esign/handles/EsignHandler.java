/*
 * Starts the e-sign flow on the UI thread. It checks the "Esign" permission and requires an active
 * dataset that is not a locked HDF5 file. It then loads the current user and their signature
 * meanings from the "Global" database and opens EsignDialog with the dataset's file and tree path.
 * Each failed check ends the run with a warning dialog or a log entry. execute itself returns null
 * at once, before any of this runs.
 */
package com.solrotra.nmr.esign.handles;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.Signature;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.esign.Activator;
import com.solrotra.nmr.esign.dialog.EsignDialog;
import com.solrotra.nmr.esign.language.Messages;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;

public class EsignHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Dialogs must be opened on the SWT display thread, so the whole flow is queued there.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				
				if(!UserPermissionsUtil.hasPermissions("Esign")){
					NMRLog.warn(UserPermissionsUtil.getPermisLog());
					return;
				}
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				if (id == null) {
					MessageDialog.openWarning(null, "Warning",
							Messages.EsignCommand_Error_no_active_ws);
					return;
				}
				
				// Called only after the null check above, because isFileLock reads the active
				// dataset ID again and dereferences it.
				if(isFileLock()){
					return;
				}
				
				ServiceReference ref = Activator.getContext()
						.getServiceReference(INMRDataBase.class.getName());
				if (ref == null) {
					return;
				}
				INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext()
						.getService(ref);
				if (nmrDataBase == null) {
					return;
				}
				String loginName = NmrUser.username;
				// The user is matched by login name and group id from NmrUser, with single quotes
				// in the name doubled for the SQL literal.
				User user = (User) nmrDataBase.selectOne("select * from user where loginName='" + loginName.replace("'", "''") + "' " +
								"and groupid='" + NmrUser.userGroupId + "';",
								User.class.getName(), "Global");
				if (user == null) {
					Activator.getContext().ungetService(ref);
					MessageDialog.openWarning(null, "Warning",
							Messages.EsignCommand_Error_notfind_user_info);
					return;
				}
				Signature signature = (Signature) nmrDataBase.selectOne("select * from signature where userid='"
								+ user.getId()
								+ "';",
								Signature.class.getName(),
								"Global");
				// Released after the last query, because EsignDialog looks the service up on its
				// own.
				Activator.getContext().ungetService(ref);
				if (signature == null) {
					MessageDialog.openWarning(null, "Warning",
							Messages.EsignCommand_Error_user_no_signmean);
					return;
				}
				// An empty meaning list gets the same warning as a missing row, since the dialog
				// would have nothing to offer.
				if (signature.getSignatureMean().isEmpty()) {
					MessageDialog.openWarning(null, "Warning",
							Messages.EsignCommand_Error_user_no_signmean);
					return;
				}
				String nmrFilePath = id.filePath.toString();
				String inFilePath = id.treePath;
				EsignDialog dialog = new EsignDialog(null, nmrFilePath,
						inFilePath, user, signature);
				dialog.open();
			}
		});
		return null;
	}

	private boolean isFileLock() {
		String filePath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
		WnmrIn in = new WnmrIn();
		// Only HDF5 files are asked about a lock; any other file counts as unlocked.
		boolean isLock = in.isHDF5File(filePath) && in.isFileLocked(filePath);
		if(isLock) {
			NMRLog.error("File has been locked: " + filePath);
			return true;
		}
		return false;
	}
	
	
}
