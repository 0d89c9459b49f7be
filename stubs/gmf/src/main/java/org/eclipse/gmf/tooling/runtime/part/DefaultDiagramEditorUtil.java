/*
 * Stand-in for the GMF tooling runtime's DefaultDiagramEditorUtil, called members only, written
 * from our callers: a file name in a workspace folder that no file has yet ("name.ext", then
 * "name1.ext", "name2.ext", ...).
 */
package org.eclipse.gmf.tooling.runtime.part;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DefaultDiagramEditorUtil {

	public interface FileExistChecker {
		boolean exists(IPath path);
	}

	public static final FileExistChecker EXISTS_IN_WORKSPACE = path -> ResourcesPlugin.getWorkspace().getRoot().exists(path);

	public static String getUniqueFileName(IPath containerFullPath, String fileName, String extension, FileExistChecker checker) {
		IPath folder = containerFullPath == null ? new Path("") : containerFullPath; //$NON-NLS-1$
		String name = fileName == null || fileName.trim().isEmpty() ? "default" : fileName; //$NON-NLS-1$
		String suffix = extension == null || extension.isEmpty() ? "" : "." + extension; //$NON-NLS-1$ //$NON-NLS-2$
		String result = name;
		for (int i = 1; checker.exists(folder.append(result + suffix)); i++) {
			result = name + i;
		}
		return result + suffix;
	}
}
