/*
 * Sets every 2D data element in the active editor to bitmap rendering. It runs only for processed
 * 2D data, and only after updateFidSpecShow(true) and then isValidState both succeed. Containers
 * without a DiagData2D property are skipped.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;

public class ShowBitMapHandler extends DPAbstractHandler{

	public ShowBitMapHandler() {
		super();
	}

	@Override
	public void performExecute(ExecutionEvent event) {

		if(!support(ParaType.PROC, Dimension.DIM_2)){
			return;
		}
		// A false result from updateFidSpecShow ends the command before the state check.
		if(!updateFidSpecShow(true)){
			return;
		};

		if(!isValidState()){
			return;
		}

		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		List<DiagContainer> diagContainers = editor.getDiagContainers();
		DiagData2D element = null;
		for(Container container : diagContainers) {
			element = (DiagData2D) ((DiagContainer)container).getProperty(DPElementType.DiagData2D);
			if(element == null) {
				continue;
			}
			// The figure type is set directly on the model and no command is pushed, so this
			// change does not go on the command stack.
			element.setDiagFigure2DType(DiagFigure2DType.BITMAP);
			
		}
	}
}
