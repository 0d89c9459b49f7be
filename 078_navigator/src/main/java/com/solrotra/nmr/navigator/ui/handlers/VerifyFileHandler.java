/*
 * Checks each group of the first selected NMR file with an MD5 check and shows a report with one
 * line per group. execute needs the first selection element to be an IFile, then passes the NMR
 * file check and the password check before it reads the group names. Groups whose values keep
 * changing are skipped. Every other group yields an OK, Modified or Check failed line, and the
 * lines are joined with CRLF in a read-only multi-line dialog.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;

public class VerifyFileHandler extends AbstractNavigatorHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);

		Object selectedObject = getTreeSelection().getFirstElement();
		// A null or non-file first element logs an error and returns without showing a dialog.
		if(selectedObject == null || !(selectedObject instanceof IFile)){
			log.error("Illegal enabled. Enabled when select an IFile node.");
			return null;
		}

		IFile ifile = (IFile) selectedObject;
		String filePath = ifile.getLocation().toString();
		File nmrFile = ifile.getLocation().toFile();


		List<String> result = new ArrayList<String>();

		if(!checkNmrFile(ifile))
			return null;

		if(!verifyPassword(ifile)) return null;

		List<String> groupNames = WnmrIn.getAllGroupMembers(filePath, "");
		String message = "";
		// The skip test matches prefixes, so a group named "peaks2" is skipped too, and "shape"
		// already covers "shapes".
		for(String name : groupNames){
			//不比较这几项，因为这几项的md5值一直是变化的。
			if(name.startsWith("acquparas_ui")
					|| name.startsWith("procparas_ui")
					|| name.startsWith("peaks")
					|| name.startsWith("integrals")
					|| name.startsWith("shapes")
					|| name.startsWith("shape")
					|| name.startsWith("multdisp")
					|| name.startsWith("illustrationparas")
					|| name.startsWith("projection")
					|| name.startsWith("quantify"))
				continue;

			// The "log" group is reported under the name "audit".
			String label = name.equals("log") ? "audit" : name;
			try {
				// The leading "/" turns the group name into an absolute group path.
				if(WnmrIn.checkFileMd5Code(nmrFile, "/" + name)){
					result.add(label+" : OK");
				}else{
					result.add(label+" :  Modified");
				}
			} catch (HDFException e) {
				// A failing group is reported in place, so the remaining groups are still checked.
				e.printStackTrace();
				result.add(label + " :  Check failed");
			}
		}

		for(String str : result){
			message += str + "\r\n";
		}

		CInputDialog dialog = new CInputDialog(getActiveShell(),
				Messages.VerifyFileHandler_title, null, message, null);
		dialog.setInputTextStyle(SWT.MULTI|SWT.READ_ONLY);
		dialog.open();

		return null;
	}
}
