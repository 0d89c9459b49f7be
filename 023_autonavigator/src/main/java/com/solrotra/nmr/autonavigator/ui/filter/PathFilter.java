/*
 * Hides IResource elements in a JFace viewer unless their lowercased full path equals, or lies
 * under, one automation project path; other elements pass. The base path comes from setBasePath
 * or, when it is unset, from the automation login name on first use.
 */
package com.solrotra.nmr.autonavigator.ui.filter;

import com.solrotra.nmr.common.system.AutomationUser;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class PathFilter extends ViewerFilter {

    private String basePath;

    public void setBasePath(String basePath) {
        this.basePath = basePath.toLowerCase();
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            // 转换为字符串比较简单，也可以通过 getParent 一级一级往上找，但比较麻烦。
            String fullPath = resource.getFullPath().toString().toLowerCase();
            if (fullPath.startsWith("/automation-")) {
                if (null == basePath || basePath.isEmpty()) {
                	String loginName = AutomationUser.username;
                	String autoProjectName = "/Automation-" + loginName;
                    this.setBasePath(autoProjectName);
                }
                // The "/" suffix keeps sibling projects out: with basePath "/automation-bob",
                // "/automation-bob/run1" passes but "/automation-bobby" does not.
                return fullPath.equals(basePath) || fullPath.startsWith(basePath + "/");
            }
            else {
                return false;
            }
        }
        return true;
    }
}
