/*
 * Helpers for editor figures: removing child figures of one class, attaching peak models and
 * figures from a bundle loaded at run time, and switching every illustration container of the
 * active graphical editor on or off. hideIllustrations and showIllustrations return quietly when
 * there is no active editor or workspace container.
 */
package com.solrotra.nmr.process.common.editor.figures.helper;

import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.osgi.framework.Bundle;

public class FigureUtil
{
	/**
	 * The children are copied to an array first, because parent.remove changes the list being
	 * walked. Instances of clazz, subclasses included, are removed.
	 */
	public static <T> void removeFigure(IFigure parent, Class<T> clazz) {
		List children = parent.getChildren();
		if (children.isEmpty()) {
			return;
		}
		Object[] objs = children.toArray();
		for (Object child : objs) {
			if (clazz.isInstance(child)) {
				parent.remove((IFigure) child);
			}
		}
	}

	/**
	 * The peak bundle is looked up at run time, so this editor has no build dependency on it. The
	 * loaded class must implement IModelUtil and have a no-argument constructor. Models are added
	 * to parent before their figures, and a missing bundle or class is only logged.
	 */
	public static void addPeaks(WorkSpace ws, DPElement parent, Figure partentFigure, boolean showPeaks) {
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");
			if (bundle != null) {
				Class peakClazz = bundle.loadClass("com.solrotra.nmr.analysis.peak.others.PeakUtils");
				IModelUtil peakUtils = (IModelUtil) peakClazz.newInstance();
				peakUtils.addModels(ws, parent);
				peakUtils.addFigures(parent, partentFigure, showPeaks);
			} else {
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.peak)");
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			NmrDPLog.proLogger().warn(ex.getMessage());
		}
	}

	/**
	 * Hides each illustration container of the active editor; showIllustrations below makes them
	 * visible again.
	 */
	public static void hideIllustrations() {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor == null) {
			return;
		}
		WorkspaceContainer workspaceContainer = editor.getWorkspaceContainer();
		if (workspaceContainer == null) {
			return;
		}
		ArrayList<DiagContainer> illList = workspaceContainer.getIllustrations();
		for (DiagContainer diagContainer : illList) {
			diagContainer.setVisible(false);
		}
	}

	public static void showIllustrations() {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();

		if (editor == null)
			return;

		WorkspaceContainer workspaceContainer = editor.getWorkspaceContainer();
		if (workspaceContainer == null)
			return;

		ArrayList<DiagContainer> illList = workspaceContainer.getIllustrations();
		for (DiagContainer diagContainer : illList) {
			diagContainer.setVisible(true);
		}
	}
}
