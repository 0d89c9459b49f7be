/*
 * Command handler that uploads the first selected workspace resource through FTP4JUIManager under
 * the "Global" configuration, using a target folder derived from the resource's string form. It
 * always returns null. A missing file or an unknown configuration ends it without a message, while
 * a disabled configuration only warns.
 */
package com.solrotra.nmr.ftpui;

import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.ftpui.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;

public class FTPUploadHandler extends AbstractHandler{
	private Logger logger = LoggerFactory.getLogger(FTPUploadHandler.class);
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection iSelection = HandlerUtil.getCurrentSelection(event);
		
		IResource resource = null;
		
		Object obj = null;
		if(iSelection instanceof IStructuredSelection){
			obj = ((IStructuredSelection)iSelection).getFirstElement();
		}
		resource = (IResource)obj;
		
		File file = resource.getLocation().toFile();
		// Keeps the text from index 2 up to the separator before the file name, the same trimming
		// that FTP4JUIManager.uploadFile uses.
		String path = resource.toString().substring(2,
				resource.toString().lastIndexOf(file.getName()) -1);
		
		if(file.exists() == false){
			return null;
		}
		
		if(FTP4JUIManager.getInstance().containsFTPName("Global") == false)
		{
			return null;
		}
		
		//上传文件到指定路径的文件夹
		if(FTP4JUIManager.getInstance().useFTP("Global")){
			FTP4JUIManager.getInstance().addToFTPDeque("Global", file,path,"upload");
		}else{
			logger.warn("FTP not enabled!");
			NMRLog.warn(Messages.FTP4JManager_Error_FTP_Ennable);
		}
		return null;
	}

}
