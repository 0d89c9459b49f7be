/*
 * Collects right-click action contributions of one category from the registry and wraps each in a
 * PopupActionBean with its id, name, group, menu and DPAbstractAction instance. Entries are
 * filtered by category first, then deduplicated by id, then instantiated; the list keeps the order
 * returned by the registry with no sorting. The singleton keeps no state beyond the extension
 * point ID, so each call rereads the registry.
 */
package com.solrotra.nmr.process.custom.extensions.provider;

import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.constants.PopupActionConstants;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * 图像区域右键菜单扩展提供类
 * 
 */
public class PopupActionProvider {

    private String ID = PopupActionConstants.EXTENSION_ID;

    public static PopupActionProvider instance;

    private PopupActionProvider() {

    }

    public static synchronized PopupActionProvider getInstance() {
        if (instance == null) {
            instance = new PopupActionProvider();
        }
        return instance;
    }
    
    /**
     * Shortcut for the main category.
     */
    public List<PopupActionBean> loadExtensions() {
    	return loadExtensions(PopupActionConstants.CATEGORY_MAIN);
    }

    public List<PopupActionBean> loadExtensions(String category) {
        // Created before the registry lookup but returned only when contributions exist; with none
        // at all the method returns null.
        List<PopupActionBean> actionBeans = new ArrayList<PopupActionBean>();
        IConfigurationElement[] element = Platform
                .getExtensionRegistry().getConfigurationElementsFor(ID);
        if (element == null || element.length == 0) {
            return null;
        }
        IConfigurationElement tElement;
        List<String> actionIdCache = new ArrayList<String>();
        for (int i = 0; i < element.length; i++) {
            tElement = element[i];
            String tCategory = tElement.getAttribute(PopupActionConstants.ATTR_CATEGORY);
            // The attribute is trimmed before an exact, case-sensitive match, so " category.print
            // " matches CATEGORY_PRINT; an entry without a category is excluded.
            if (tCategory == null || !tCategory.trim().equals(category))
            	continue;
            PopupActionBean actionBean = new PopupActionBean();
            String tempId = tElement.getAttribute(PopupActionConstants.ATTR_ID);

            actionBean.setId(tempId);
            // The id cache sees only entries of the requested category, so the same id can come
            // back once per category across separate calls; within one call the first occurrence
            // wins even if its class is unusable.
            if (actionIdCache.contains(actionBean.getId())) {
                continue;
            }
            actionIdCache.add(actionBean.getId());

            String actionName = tElement
                    .getAttribute(PopupActionConstants.ATTR_NAME);
            actionBean.setName(actionName);
            
            String actionGroup = tElement.getAttribute(PopupActionConstants.ATTR_GROUP);
            actionBean.setGroup(actionGroup);
            
            String actionMenu = tElement.getAttribute(PopupActionConstants.ATTR_MENU);
            // A missing menu attribute becomes an empty string so the bean never holds a null
            // menu.
            if(actionMenu==null){
            	actionMenu="";
            }
            actionBean.setMenu(actionMenu);

            String actionClassStr = tElement
                    .getAttribute(PopupActionConstants.ATTR_CLASS);
            Object actionClass = null;
            try {
                if (!actionClassStr.isEmpty()) {
                    actionClass = tElement.createExecutableExtension(PopupActionConstants.ATTR_CLASS);
                    // Only DPAbstractAction subclasses are kept. Other classes are left out without
                    // any message; a CoreException is printed and that contribution skipped.
                    if (actionClass instanceof DPAbstractAction) {
                    	actionBean.setAction((DPAbstractAction) actionClass);
                        actionBeans.add(actionBean);
                    }
                }
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }

        return actionBeans;
    }

}
