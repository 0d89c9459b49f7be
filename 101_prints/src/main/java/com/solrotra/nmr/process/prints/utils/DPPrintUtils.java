/*
 * Finds the active print editor in the Eclipse workbench and reads model children from its
 * PrintContainer, gathers typed descendants from figure, edit part and DPElement trees, and parses
 * stored font and colour strings. The model getters chain through getActiveEditor,
 * getActiveNmrEditor and getPrintContainer, and each link returns null when the one before it
 * finds nothing, so every model getter can return null. No state is kept here; results come from
 * the workbench, from NmrDataCenter's active workspace, or from the arguments.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

public class DPPrintUtils {
	/**
	 * Get the active editor from the current perspective
	 * 
	 * @return the active editor, or null
	 */
	public static IEditorPart getActiveEditor() {
		IEditorPart editor = null;
		try {
			// getWorkbench throws IllegalStateException when the workbench is not running, and the
			// window or page in the chain can be null, for instance off the UI thread, which
			// surfaces as NullPointerException; both are logged and the method returns null.
			editor = PlatformUI.getWorkbench(). // IWorkbench
					getActiveWorkbenchWindow(). // IWorkbenchWindow
					getActivePage(). // IWorkbenchPage
					getActiveEditor(); // IEditorPart
		} catch (IllegalStateException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		} catch (NullPointerException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		return editor;
	}

	/**
	 * Get the active NMR graphical editor
	 * 
	 * @return <code>PrintGraphicalEditor</code>
	 */
	public static PrintGraphicalEditor getActiveNmrEditor() {
		IEditorPart editor = getActiveEditor();
		if (editor!=null&&editor instanceof PrintGraphicalEditor) {
			return ((PrintGraphicalEditor) editor);
		}
		return null;
	}

	/**
	 * Gets proper editor according to edit's data id
	 * 
	 * @param nmrID
	 * @return the matching editor, or null
	 */
	public static PrintGraphicalEditor getNmrEditor(NmrDataID nmrID) {
		try {
			IEditorReference as[] = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences();
			for (IEditorReference iEditorReference : as) {
				// getEditor(false) does not create an editor that has not been restored yet, so
				// such references give null, fail the instanceof test and are skipped.
				IEditorPart editor = iEditorReference.getEditor(false);
				IEditorInput input = iEditorReference.getEditorInput();
				if (editor instanceof PrintGraphicalEditor
						&& input instanceof DiagEditorInput) {
					NmrDataID dataID = ((DiagEditorInput) input).getNmrDataId();
					if (dataID.equals(nmrID)) {
						return (PrintGraphicalEditor)editor;
					}
				}
			}
		} catch (Exception e) {
			NmrDPLog.proLogger().error(
					"Get editor references, or editor input error. "//$NON-NLS-1$
							+ e.getMessage());
			return null;
		}
		return null;
	}

	/**
	 * Get the <code>PrintContainer</code> associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>PrintContainer</code>
	 */
	public static PrintContainer getPrintContainer() {
		PrintGraphicalEditor editor = getActiveNmrEditor();
		if (editor==null) return null;
		return editor.getPrintContainer();
	}

	/**
	 * Get the <code>TitleModel</code> associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>TitleModel</code>
	 */
	public static DescriptionModel getTitleModel() {
		// Returns null without an active print editor, since getPrintContainer returns null then.
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		// Title, ESign, pagination and text items share the DescriptionModel class and are told
		// apart only by their flags; the first title found is returned, so a second title is never
		// reached.
		List<DescriptionModel> titles = container.getChildren(DescriptionModel.class);
		if (titles == null || titles.isEmpty())
			return null;
		for (DescriptionModel title : titles) {
			if (title.isTitle()) {
				return title;
			}
		}
		return null;
	}

	/**
	 * Get the <code>ESignModel</code> associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>ESignModel</code>
	 */
	public static DescriptionModel getEsignModel() {
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		List<DescriptionModel> esigns = container.getChildren(DescriptionModel.class);
		if (esigns == null || esigns.isEmpty())
			return null;
		for (DescriptionModel es : esigns) {
			if (es.isESign()) {
				return es;
			}
		}
		return null;
	}

	/**
	 * Get the <code>PaginationModel</code>associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>PaginationModel</code>
	 */
	public static DescriptionModel getPaginationModel() {
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		List<DescriptionModel> paginations = container.getChildren(DescriptionModel.class);
		if (paginations == null || paginations.isEmpty())
			return null;
		for (DescriptionModel pge : paginations) {
			if (pge.isPagination()) {
				return pge;
			}
		}
		return null;
	}

	/**
	 * Get the <code>TextModel</code>associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>TextModel</code>
	 */
	public static List<DescriptionModel> getTextModel() {
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		List<DescriptionModel> texts = container.getChildren(DescriptionModel.class);
		if (texts == null || texts.isEmpty())
			return null;
		// Returns every text item in container order; the result is an empty list when description
		// models exist but none is text, and null when there is no container or no description
		// model at all.
		List<DescriptionModel> it = new CopyOnWriteArrayList<DescriptionModel>();
		for (DescriptionModel t : texts) {
			if (t.isText()) {
				it.add(t);
			}
		}
		return it;
	}

	/**
	 * Get the <code>ParamsModel</code> associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>ParamsModel</code>
	 */
	public static ParamsModel getParamModel() {
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		List<ParamsModel> params = container.getChildren(ParamsModel.class);
		if (params == null || params.isEmpty())
			return null;
		// Only the first ParamsModel is returned and any others are ignored; the logo and
		// workspace getters below follow the same rule.
		return params.get(0);
	}

	/**
	 * Get the <code>LogoModel</code> associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>LogoModel</code>
	 */
	public static LogoModel getLogoModel() {
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		List<LogoModel> logos = container.getChildren(LogoModel.class);
		if (logos == null || logos.isEmpty())
			return null;
		return logos.get(0);
	}

	/**
	 * Get the <code>PWorkspaceModel</code> associated with the current active
	 * <code>PrintGraphicalEditor</code>
	 * 
	 * @return <code>PWorkspaceModel</code>
	 */
	public static PWorkspaceContainer getWsModel() {
		PrintContainer container = getPrintContainer();
		if (container == null)
			return null;
		List<PWorkspaceContainer> workspaces = container.getChildren(PWorkspaceContainer.class);
		if (workspaces == null || workspaces.isEmpty())
			return null;
		return workspaces.get(0);
	}

	/**
	 * Returns points per trace times traces, e.g. 1024 points and 256 traces give 262144. It needs
	 * an active workspace with spectrum data, and the int product wraps if it exceeds
	 * Integer.MAX_VALUE.
	 */
	public static int getPointNum() {
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		int n = ws.getSpectrumData().getPointNum();
		int m = ws.getSpectrumData().getTraceNum();
		return n * m;
	}

	/**
	 * Generic implementation for figure
	 */
	public static <T1 extends IFigure, T2> List<T2> getChildren(T1 t1, Class<T2> t2) {
		// Collects matches depth first in child order into a fresh list; an empty list means no
		// match.
		List<T2> list = new ArrayList<T2>();
		getChild(t1, t2, list);
		return list;
	}

	/**
	 * Generic implementation for figure
	 */
	private static <T1 extends IFigure, T2> void getChild(T1 t1, Class<T2> t2, List<T2> list) {
		List<? extends IFigure> targets = t1.getChildren();
		if (targets.size() > 0) {
			for (int i = 0; i < targets.size(); i++) {
				// Matching compares exact class names, so subclasses of t2 are not collected, and
				// a matched child's own children are not searched; for a tree A containing B
				// containing C, asking for B's class gives only B, even if C is also of that
				// class.
				if (targets.get(i).getClass().getName().equals(t2.getName())) {
					list.add((T2) targets.get(i));
				} else
					getChild(targets.get(i), t2, list);
			}
		}
	}

	/**
	 * Generic implementation for EditPart
	 */
	public static <T1 extends EditPart, T2> List<T2> getChildren(T1 t1, Class<T2> t2) {
		List<T2> list = new ArrayList<T2>();
		getChild(t1, t2, list);
		return list;
	}

	/**
	 * Generic implementation for EditPart
	 */
	private static <T1 extends EditPart, T2> void getChild(T1 t1, Class<T2> t2, List<T2> list) {
		// Same walk as the figure version, over EditPart.getChildren instead of figure children.
		List<? extends EditPart> targets = t1.getChildren();
		if (targets.size() > 0) {
			for (int i = 0; i < targets.size(); i++) {
				if (targets.get(i).getClass().getName().equals(t2.getName())) {
					list.add((T2) targets.get(i));
				} else
					getChild(targets.get(i),t2,list);
			}
		}
	}

	/**
	 * Generic implementation for DPElement
	 */
	public static <T1 extends DPElement, T2> List<T2> getChildren(T1 t1, Class<T2> t2) {
		List<T2> list = new ArrayList<T2>();
		getChild(t1, t2, list);
		return list;
	}

	/**
	 * Generic implementation for DPElement
	 */
	private static <T1 extends DPElement, T2> void getChild(T1 t1, Class<T2> t2, List<T2> list) {
		// Same walk again over DPElement children, with the same exact-class match and no descent
		// below a match.
		List<DPElement> targets = t1.getChildren();
		if (targets.size() > 0) {
			for (int i = 0; i < targets.size(); i++) {
				if (targets.get(i).getClass().getName().equals(t2.getName())) {
					list.add((T2) targets.get(i));
				} else
					getChild(targets.get(i), t2, list);
			}
		}
	}

	/**
	 * Parses a font from "name/size/style".
	 */
	public static Font strToFont(String fontStr) {
		if (fontStr == null || fontStr.isEmpty())
			return null;
		// Expects exactly the form name/size/style, e.g. "Arial/10/1" gives name Arial, size 10,
		// style 1; fewer parts throw ArrayIndexOutOfBoundsException, a non-numeric size or style
		// throws NumberFormatException, and a slash inside the name shifts the parts.
		String[] strs = fontStr.split("/");
		String fontName = strs[0];
		int fontSize = Integer.parseInt(strs[1]);
		int style = Integer.parseInt(strs[2]);
		return ResourcesBuffer.getFont(fontName, fontSize, style);
	}
	
	/**
	 * Parses a color from the RGB.toString() form "RGB {r, g, b}".
	 */
	public static Color strToColor(String font_color) {
		if (font_color == null || font_color.isEmpty())
			return null;
		// For "RGB {12, 34, 56}" the split gives "RGB {12", " 34" and " 56}"; red is what follows
		// the last brace, green drops the leading space, and blue drops the leading space and the
		// closing brace. Any other spacing makes parseInt throw NumberFormatException.
		String[] strs = font_color.split(",");
		int red = Integer.parseInt(strs[0].substring(strs[0].lastIndexOf('{')+1, strs[0].length()));
		int green = Integer.parseInt(strs[1].substring(1, strs[1].length()));
		int blue = Integer.parseInt(strs[2].substring(1, strs[2].length()-1));
		RGB rgb = new RGB(red, green, blue);
		return ResourcesBuffer.getColor(rgb);
	}

}
