/*
 * Offers a script-callable esign command. On the UI thread it checks the Esign permission and an
 * active data set, then looks up the current user and that user's signature record through the
 * database service. It then opens the signing dialog for the active file. Each failed check ends
 * the run with a log entry or a warning dialog.
 */
package com.solrotra.nmr.esign.method;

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

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;

public class EsignCommand {

	@WrapToScript
	public void esign() {
	     
	    // asyncExec queues the work on the SWT UI thread, so esign returns at once and dialogs are
	    // built on that thread.
	    Display.getDefault().asyncExec(new Runnable() {
			public void run() {
			    if(!UserPermissionsUtil.hasPermissions("Esign")) {
	    			NMRLog.warn(UserPermissionsUtil.getPermisLog());
	    			return;
	    		}
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		        if(id == null) {
		        	MessageDialog.openWarning(null, "Warning", Messages.EsignCommand_Error_no_active_ws);
		        	return;
		        }
		        ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
				if (ref == null) {
					MessageDialog.openWarning(null, "Warning", "Failed to get database service!");
					return;
				}
				INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
				if (nmrDataBase == null)
					return;
				String loginName = NmrUser.username;
				String sql = "select * from user where loginName='" + escapeSql(loginName) + "' and groupId='"+escapeSql(NmrUser.userGroupId)+"';";
				// Matches both the session's login name and group; escapeSql turns a name like
				// o'neil into o''neil.
				User user =  (User) nmrDataBase.selectOne(sql, User.class.getName(), "Global");
				if(user == null) {
					Activator.getContext().ungetService(ref);
					MessageDialog.openWarning(null, "Warning", Messages.EsignCommand_Error_notfind_user_info);
					return;
				}
				String sql1 = "select * from signature where userid='" + escapeSql(user.getId()) + "';";
				Signature signature = (Signature) nmrDataBase.selectOne(sql1, Signature.class.getName(), "Global");
				
				// The last query is done, so the service is released here, before the signature
				// checks and the dialog.
				Activator.getContext().ungetService(ref);
				if(signature == null) {
					MessageDialog.openWarning(null, "Warning", Messages.EsignCommand_Error_user_no_signmean);
					return;
				}
				// A signature record whose meaning text is empty is treated the same as no record.
				if(signature.getSignatureMean().isEmpty()) {
					MessageDialog.openWarning(null, "Warning", Messages.EsignCommand_Error_user_no_signmean);
					return;
				}
				// The dialog receives the data set's file path and tree path together with the
				// user and signature records.
				String nmrFilePath = id.filePath.toString();
				String inFilePath = id.treePath;
				EsignDialog dialog = new EsignDialog(null, nmrFilePath, inFilePath, user, signature);
				dialog.open();
			} 
	     });
	}

	// Doubles single quotes so a value cannot end the SQL string literal it is placed in
	private static String escapeSql(Object value) {
		// String.valueOf turns a null value into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}
}
