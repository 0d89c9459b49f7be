package com.solrotra.nmr.sequence.diagram.part;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Site of a page (nested editor) of the pulse sequence multipage editor. That editor may itself
 * be a page of another multipage editor (the NMR editor), whose page site is no workbench part
 * site: the page is then tied to the site of the outermost editor, which owns the services,
 * context menus and selection.
 */
public class SubMultiPageEditorSite extends MultiPageEditorSite {

	public SubMultiPageEditorSite(MultiPageEditorPart multiPageEditor, IEditorPart editor) {
		super(multiPageEditor, editor);
	}

	@Override
	protected IWorkbenchPartSite getNestedEditorSite() {
		IWorkbenchPartSite site = super.getNestedEditorSite();
		while (site instanceof MultiPageEditorSite) {
			site = ((MultiPageEditorSite) site).getMultiPageEditor().getSite();
		}
		return site;
	}
}
