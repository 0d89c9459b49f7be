/*
 * Opens the user manual for a command, in the same steps as the command-parameter handler. The
 * localized file name is resolved in the docs directory, and the file is copied there from the
 * plugin's /doc/ resources only if absent, so an existing copy is kept before the desktop opens
 * it.
 */
package com.solrotra.nmr.app.help;

import com.solrotra.nmr.app.Activator;
import com.solrotra.nmr.app.language.Messages;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 打开用户手册。
 */
public class UserManualHandler extends AbstractHandler {

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    String fileName = Messages.UserManualHandler_UserManualFileName;

    // 展开帮助手册到docs目录
    File docFile = SystemPathManager.getDocPath();
    File file = new File(docFile, fileName);
    if (!file.exists()) {
      ConfigFileManager.copyFileToSystemPath(
          Activator.class, "/doc/" + fileName, docFile.getAbsolutePath(), false);
    }

    // 打开用户手册，失败时打开docs目录
    Desktop desktop = Desktop.getDesktop();
    try {
      desktop.open(file);
    } catch (Exception e) {
      // Reached for any failure to open the manual, such as a file that is still missing; the docs
      // directory is shown instead, and a second failure is only printed.
      try {
        desktop.open(docFile);
      } catch (IOException e1) {
        
        e1.printStackTrace();
      }
    }

    return null;
  }

}
