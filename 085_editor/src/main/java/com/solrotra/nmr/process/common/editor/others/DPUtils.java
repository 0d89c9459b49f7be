package com.solrotra.nmr.process.common.editor.others;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

public class DPUtils {
    /**
     * Get current active editor.
     * 
     * @return active editor part.
     */
    public static IEditorPart getActiveEditor() {
        // PlatformUI throws IllegalStateException when the workbench is not running, and the
        // window or page is null off the UI thread or with no open window; both are logged and
        // turned into null.
        try {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        }
        catch (IllegalStateException | NullPointerException e) {
            NmrDPLog.proLogger().error(e.getMessage());
        }
        return null;
    }
    
    /**
     * Get current active NMR editor, it's not the inner GEF editor.
     * 
     * @return the active nmr editor
     */
    public static NMREditor getActiveNmrEditor() {
        IEditorPart editorPart = getActiveEditor();
        // Any other kind of active editor, or none, yields null.
        if (editorPart != null && editorPart instanceof NMREditor) {
            return (NMREditor)editorPart;
        }
        return null;
    }
    
    /**
     * Get current active inner editor.
     * 
     * @return the graphical editor
     */
    public static DiagCommonEditor getActiveGraphicalEditor() {
        NMREditor nmrEditor = getActiveNmrEditor();
        if (nmrEditor != null) {
            // The active page inside the NMREditor must itself be a DiagCommonEditor, else null.
            IEditorPart editorPart = nmrEditor.getActiveEditor();
            if (editorPart != null && editorPart instanceof DiagCommonEditor) {
                return (DiagCommonEditor)editorPart;
            }
        }
        return null;
    }
    
    /**
     * Get the {@link NMREditor} which same with the given id.
     * 
     * @param dataId nmr data id
     * @return {@link NMREditor}
     */
    public static NMREditor getNmrEditor(NmrDataID dataId) {
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            for (IEditorReference editorRefrence : editors) {
                // Passing false does not restore editors not yet created; those return null and
                // are skipped.
                IEditorPart editorPart = editorRefrence.getEditor(false);
                IEditorInput editorInput = editorRefrence.getEditorInput();
                if (editorPart instanceof NMREditor && editorInput instanceof DiagEditorInput) {
                    DiagEditorInput diagEditIput = (DiagEditorInput)editorInput;
                    // The first open editor whose input holds an equal data id is returned.
                    if (diagEditIput.getNmrDataId().equals(dataId))
                        return (NMREditor)editorPart;
                }
            }
        }
        catch (Exception e) {
            NmrDPLog.proLogger().error("Get editor references, or editor input error. " //$NON-NLS-1$
                    + e.getMessage()); 
        }
        return null;
    }
    
    /**
     * Get the {@link DiagCommonEditor}, this editor show the fid/spectrum from the given data id.
     * 
     * @param dataId nmr data id
     * @return {@link DiagCommonEditor}
     */
    public static DiagCommonEditor getFidSpecPage(NmrDataID dataId) {
        NMREditor nmrEditor = DPUtils.getNmrEditor(dataId);
        if (nmrEditor == null) {
            NmrDPLog.proLogger().error("Get the nmr editor error. " + dataId.toString()); //$NON-NLS-1$ 
            return null;
        }
        
        // getNmrEditor only returns editors whose reference input is a DiagEditorInput, which this
        // cast relies on.
        DiagEditorInput editorInput = (DiagEditorInput)nmrEditor.getEditorInput();

        // Returns the first matching page; null when no fid/spectrum page is found.
        for (IEditorPart editorPart : nmrEditor.findEditors(editorInput)) {
            if (editorPart instanceof DiagCommonEditor) {
                DiagCommonEditor commonEditor = (DiagCommonEditor)editorPart;
                // Editor type 0 is the fid/spectrum page
                if (commonEditor.getEditorType() == 0)
                    return commonEditor;
            }
        }
        
        return null;
    }
    
    /**
     * Update the action bars of the active workbench page.
     */
    public static void updateActions() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // updateActionBars exists only on the internal WorkbenchPage, so other page types are left
        // untouched.
        if (page instanceof WorkbenchPage)
            ((WorkbenchPage)page).updateActionBars();
    }
}
