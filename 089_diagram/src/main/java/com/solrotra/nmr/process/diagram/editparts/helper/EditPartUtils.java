/*
 * Finds the 1D spectrum edit part that diagram operations should target in a graphical editor, and
 * turns it into the owning container's number for use as an index. The lookup scans the editor's
 * container parts for the first non-empty DiagContainerEditPart that is selected in the viewer or
 * whose model is flagged as selected. If none qualifies, it falls back to the first container part
 * and may select that part in the viewer as a side effect. The index helpers read the container
 * number from the parent of the found part's model.
 */
package com.solrotra.nmr.process.diagram.editparts.helper;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;

/**
 * <p>
 * 类名：EditPartUtils.java
 * </p>
 */
public class EditPartUtils
{
    /**
     * Uses the currently active graphical editor and yields null when there is none.
     */
    public static DiagEditPart getTargetDiagEditPart ()
    {
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        return getTargetDiagEditPart(editor);
    }

    public static DiagEditPart getTargetDiagEditPart (DiagCommonEditor editor)
    {

        if (editor == null)
        {
            return null;
        }
        List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
        boolean hasStructure = false;
        if (dceps != null && !dceps.isEmpty())
        {

            for (DPAbstractEditPart dcep : dceps)
            {
                // Empty containers are skipped. Any part that is not a DiagContainerEditPart sets
                // hasStructure, which later stops the fallback from changing the viewer selection.
                if ((dcep instanceof DiagContainerEditPart) && !dcep.getChildren().isEmpty())
                {
                    if (dcep.getSelected() == EditPart.SELECTED_NONE
                            && !((DiagContainer) dcep.getModel()).isSelected())
                    {
                        continue;
                    }
                    // A selected container without a DiagData1D child does not end the search;
                    // scanning continues with the later containers.
                    DiagEditPart ep = (DiagEditPart) ((DiagContainerEditPart) dcep).getEditPart(
                            DPElementType.DiagData1D);
                    if (ep != null)
                    {
                        return ep;
                    }
                }
                else if (!(dcep instanceof DiagContainerEditPart))
                {
                    hasStructure = true;
                }
            }

            // 没有选中的谱图时默认取第一个
            if (dceps.get(0) instanceof DiagContainerEditPart)
            {
                // Selecting the first container changes the viewer's selection, so this lookup has
                // a side effect. The step is skipped whenever a non-container part is present. The
                // first container is returned even if it is empty or was passed over, and the
                // result is null if it has no 1D child.
                if (!hasStructure)
                {
                    ((GraphicalViewer) editor
                            .getAdapter(GraphicalViewer.class)).select(dceps.get(0));
                }
                return (DiagEditPart) ((DiagContainerEditPart) dceps.get(0)).getEditPart(
                        DPElementType.DiagData1D);
            }
            else
            {
                return null;
            }

        }
        return null;
    }

    public static int getSelectedIndex(){
        DiagEditPart editPart = getTargetDiagEditPart();
        int index = getIndex(editPart);
        // getIndex already gives 0 for a null part, so this clamp only matters when a container
        // number is negative. For example, -1 becomes 0.
        if(index<0){
            index = 0;
        }
        return index;
    }

    /**
     * 获取 index。
     * @param editPart
     * @return
     */
    public static int getIndex(DiagEditPart editPart){
        int index = 0;
        if(editPart!=null){
            // Assumes the 1D model's parent is the DiagContainer that owns it.
            DiagData dd = (DiagData) editPart.getModel();
            index = ((DiagContainer)dd.getParent()).getNo();
        }
        return index;
    }



}
