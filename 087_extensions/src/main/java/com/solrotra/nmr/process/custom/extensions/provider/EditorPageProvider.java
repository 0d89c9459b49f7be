/*
 * Reads the editor-page extension point from the Eclipse registry and turns each usable
 * contribution into an EditorPageBean carrying its id, name, priority and instantiated EditorPart.
 * A lazily created singleton holds no state besides the extension point ID, so every
 * loadExtensions call rereads the registry and builds new beans. Results come back sorted by
 * priority.
 */
package com.solrotra.nmr.process.custom.extensions.provider;

import com.solrotra.nmr.process.custom.extensions.beans.EditorPageBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.EditorPart;

/**
 * 编辑器页面扩展点提供
 * 
 */
public class EditorPageProvider {

    private String ID = "com.solrotra.nmr.process.custom.extensions.editorpage";

    public static EditorPageProvider instance;

    private EditorPageProvider() {

    }

    public static synchronized EditorPageProvider getInstance() {
        if (instance == null) {
            instance = new EditorPageProvider();
        }
        return instance;
    }

    public List<EditorPageBean> loadExtensions() {
        IConfigurationElement[] element = Platform
                .getExtensionRegistry().getConfigurationElementsFor(ID);
        // Returns null, not an empty list, when nothing contributes to the extension point;
        // callers must handle both null and an empty list.
        if (element == null || element.length == 0) {
            return null;
        }
        IConfigurationElement tElement;
        List<EditorPageBean> pageBeans = new ArrayList<EditorPageBean>();
        List<String> pageIdCache = new ArrayList<String>();
        for (int i = 0; i < element.length; i++) {
            tElement = element[i];
            EditorPageBean pageBean = new EditorPageBean();
            String tempId = tElement.getAttribute("id");
            pageBean.setId(tempId);
            // The id is recorded before the class is created, so the first contribution with a
            // given id wins even if its class later fails or is not an EditorPart; ids a, b, a
            // yield at most a and b.
            if (pageIdCache.contains(pageBean.getId())) {
                continue;
            }
            pageIdCache.add(pageBean.getId());

            String pageName = tElement
                    .getAttribute("name");
            pageBean.setName(pageName);

            // The priority attribute is passed through as a string; the value returned by
            // getPriority is what the sort compares.
            String tempPageStr = tElement.getAttribute("priority");
            pageBean.setPriority(tempPageStr);

            String pageClassStr = tElement
                    .getAttribute("class");
            Object tabClass = null;
            try {
                if (!pageClassStr.isEmpty()) {
                    tabClass = tElement.createExecutableExtension("class");
                    // Contributions whose class throws CoreException are printed and left out;
                    // those whose class is not an editor part are left out without any message.
                    if (tabClass instanceof EditorPart) {
                        pageBean.setEditorPart((EditorPart) tabClass);
                        pageBeans.add(pageBean);
                    }
                }
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        // An empty list is returned directly when no contribution survived.
        if (pageBeans.size() == 0) {
            return pageBeans;
        }

        EditorPageBean[] pagesArry = pageBeans.toArray(new EditorPageBean[0]);
        // Ascending priority; Arrays.sort on objects is stable, so pages with equal priority keep
        // registry order, e.g. priorities 3, 1, 3 become 1, then both 3s in their original order.
        Arrays.sort(pagesArry, new Comparator<EditorPageBean>() {
            @Override
            public int compare(EditorPageBean o1, EditorPageBean o2) {
                if (o1.getPriority() < o2.getPriority())
                    return -1;
                else if (o1.getPriority() > o2.getPriority())
                    return 1;
                else
                    return 0;
            }
        });

        // Arrays.asList gives a fixed-size list, so callers cannot add or remove pages from it.
        return Arrays.asList(pagesArry);
    }

}
