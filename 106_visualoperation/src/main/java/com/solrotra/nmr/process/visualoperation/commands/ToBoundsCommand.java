/*
 * Moves the visible window of a 1D or 2D spectrum to one edge of its data along one axis, keeping
 * the window's width, and undoes that move. orient selects the axis (1 horizontal, 0 vertical).
 * startEnd value 6 selects the end edge, and any other value selects the start. Horizontally, and
 * vertically for 2D data, execute saves the current start and end and sets a new range of the same
 * length. Vertically for 1D data, it appends a Y offset instead. The setters must be called before
 * execute, since execute reads them.
 */
package com.solrotra.nmr.process.visualoperation.commands;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;

import org.eclipse.gef.commands.Command;

/**
 * 自适应
 * 1D/2D谱显示窗口
 * 
 */
public class ToBoundsCommand extends Command {
	
	private DPElement model;
	
	/**
	 * Window bounds saved by execute and written back by undo; before execute has run they are 0.
	 */
	private float start;
	private float end;
	/**
	 * Y offset of a 1D element before a vertical move, restored by undo.
	 */
	private float offsetYS = 0f;
	private int baselineStyle = -1;
	private int orient = 1;
	/**
	 * Edge selector; the vertical 1D branch treats 5 as the start edge and any other value as the
	 * end edge.
	 */
	private int startEnd = 5;
	private float offsetForMultiSpec = 0f;
	
	public DPElement getModel() {
		return model;
	}

	public void setModel(DPElement model) {
		this.model = model;
	}
	
	public void setOrient(int orient) {
		this.orient = orient;
	}

	public void setStartEnd(int startEnd) {
		this.startEnd = startEnd;
	}
	
	public void setOffsetForMultiSpec(float offset) {
		this.offsetForMultiSpec = offset;
	}

	@Override
	public void execute() {
		
		// orient: 1 水平, 0 垂直
		if (orient == 1) {
			if (model instanceof DiagData) {
				DiagData diagData = (DiagData) model;
				start  = diagData.getStartX();
				end  = diagData.getEndX();

				float newStart = 0f;
				// Example: start 200 and end 500 give the window 0..300, the same width placed at
				// the start of the data.
				float newEnd = end - start;
				if (model instanceof MultiSpecDiagData) {
					newStart = ((MultiSpecDiagData)model).getOriginalStartX();
					newEnd = end - start + newStart;
				}
				
				// Example: data size 1024 with a 300-wide window gives newEnd 1023.999 and
				// newStart 723.999, so the end stays just below the data size.
				if (startEnd == 6) {
					newStart = diagData.getDataSize() - 0.001f - (end-start);
					newEnd = diagData.getDataSize() - 0.001f;
					// Multi-spectrum data anchors at its original end X instead of at the data
					// size.
					if (model instanceof MultiSpecDiagData) {
						newEnd = ((MultiSpecDiagData)model).getOriginalEndX();
						newStart = newEnd - end + start;
					}
				}
				
				diagData.setxRange(newStart, newEnd);
			}else if(model instanceof DiagData2D){
				DiagData2D diagData2D = (DiagData2D)model;
				start  = diagData2D.getStartX();
				end  = diagData2D.getEndX();
				
				float newStart = 0f;
				float newEnd = end - start;
				if (startEnd == 6) {
					// For 2D data the end is placed 0.1 below the trace length, and the start
					// keeps the window width.
					newEnd = DiagDataUtils2D.getTraceLength(diagData2D.getDatas()) - 0.1f;
					newStart = newEnd - end + start;
				}
				
				diagData2D.setShowIndexRange(newStart, newEnd, diagData2D.getStartY(), diagData2D.getEndY());
			}
			
		}else if (orient == 0) {
			if (model instanceof DiagData) {
				DiagData diagData = (DiagData) model;
				offsetYS = diagData.getYOffsetS();
				toVerticalBounds(model, startEnd);
			}else if(model instanceof DiagData2D){
				DiagData2D diagData2D = (DiagData2D)model;
				start  = diagData2D.getStartY();
				end  = diagData2D.getEndY();
				
				float newStart = 0f;
				float newEnd = end - start;
				if (startEnd == 6) {
					newEnd = DiagDataUtils2D.getTraceNum(diagData2D.getDatas()) - 0.1f;
					newStart = newEnd - end + start;
				}
				
				diagData2D.setShowIndexRange(diagData2D.getStartX(), diagData2D.getEndX(), newStart, newEnd);
			}
			
		}
	}
	
	private void toVerticalBounds(DPElement element, int startEnd) {
	  DiagData diagData = null;
	  if (element instanceof DiagData) {
		  diagData = (DiagData)element;
	  }
	  if (diagData != null) {
		float yOffsetS = diagData.getYOffsetS();
		// Extra amount is 0.5 minus the Y-axis span over the layout height; for example, a span of
		// 200 over a height of 400 gives 0.
		float appendYOffsetS = 0.5f - diagData.getYAxis().get("span")/diagData.getLayout().height;
		// The current offset is always negated. Spectrum data whose baseline style is not 8 also
		// subtracts the extra amount when startEnd is 5. Other data adds it when startEnd is not
		// 5.
		if (diagData.isSpec() && 8 != diagData.getBaselineStyle()) {
			yOffsetS = 5 == startEnd ? -yOffsetS - appendYOffsetS : -yOffsetS;
		}else {
			yOffsetS = 5 == startEnd ? -yOffsetS : -yOffsetS + appendYOffsetS;
		}
		
		// offsetForMultiSpec defaults to 0 and is added in every case.
		yOffsetS = yOffsetS + offsetForMultiSpec;
		diagData.appendYOffsetS(yOffsetS);
	  }
    }

	@Override
	public void undo() {

		if (orient == 1) {
			if (model instanceof DiagData) {
				DiagData diagData = (DiagData) model;
				// Restores the X range saved by execute.
				diagData.setxRange(start, end);
			}else if (model instanceof DiagData2D) {
				DiagData2D diagData2D = (DiagData2D)model;
				diagData2D.setShowIndexRange(start, end, diagData2D.getStartY(), diagData2D.getEndY());
			}
		}else if (orient == 0) {
			if (model instanceof DiagData) {
				DiagData diagData = (DiagData) model;
				// After the saved offset is restored, the Y axis is flagged for update and
				// recalculated.
				diagData.setYOffsetS(offsetYS);
				diagData.setUpdateYAxis(true);
				diagData.calYAxis();
			}else if (model instanceof DiagData2D) {
				DiagData2D diagData2D = (DiagData2D)model;
				diagData2D.setShowIndexRange(diagData2D.getStartX(), diagData2D.getEndX(), start, end);
			}
		}
	}

}
