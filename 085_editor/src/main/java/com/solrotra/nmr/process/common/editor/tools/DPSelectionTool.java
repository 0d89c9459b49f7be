/*
 * Extends the GEF selection tool with cloning, where a failed copy is logged and yields null, and
 * a tool-type tag fixed to Default in this class.
 */
package com.solrotra.nmr.process.common.editor.tools;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.gef.tools.SelectionTool;

public class DPSelectionTool extends SelectionTool implements Cloneable {

    public enum ToolType{
        Default,
        Radio
    }

    @Override
    public DPSelectionTool clone(){
        try {
            return (DPSelectionTool) super.clone();
        } catch (CloneNotSupportedException e) {
            NmrDPLog.proLogger().error("Clone " + getClass().getSimpleName() + " exception. " + e.getMessage());
            // Callers get null on failure, so they must check the result before use.
            return null;
        }
    }

    public ToolType getToolType(){
        return ToolType.Default;
    }
}
