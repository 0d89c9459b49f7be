/*
 * Moves one spectrum model's visible range, or its vertical offset, to an edge of its data as an
 * undoable GEF command. The handler sets the model, orient (1 horizontal, 0 vertical) and startEnd
 * (5 start, 6 end) before execution. execute then branches on the model class, covering 1D and 2D
 * models of both the diagram and print families. Horizontal moves keep the window width and shift
 * it to index 0, to the original start, or to the last index; vertical moves shift a 1D offset or
 * a 2D trace range. execute saves the previous range or offset in fields that undo reads back, so
 * undo must follow execute.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import org.eclipse.gef.commands.Command;

/**
 * 一维谱置顶/底对齐及水平方向到达始端/末端的命令
 * 
 * 
 */
public class PrintToBoundsCommand extends Command
{
    /**
     * The spectrum model this command edits; its concrete class decides which branch of execute
     * and undo runs.
     */
    private DPElement model;
    
    /**
     * start and end hold the range captured by execute (X for horizontal moves, Y for 2D vertical
     * moves), and undo restores them.
     */
    private float     start;
    
    private float     end;
    
    /**
     * Offset captured before a vertical 1D move; undo writes it back.
     */
    private float     offsetYS        = 0;
    
    private int       baselineStyle   = -1;
    
    // 1：水平；0：竖直
    private int       orient = 1;
    
    // 5：起始端；6：终点端
    private int       startEnd = 5;
    
    //针对多谱处理
    private float offsetForMultiSpec = 0;
    
    public DPElement getModel()
    {
        return model;
    }
    
    public void setModel(DPElement model)
    {
        this.model = model;
    }
    
    public void setOrient(int orient)
    {
        this.orient = orient;
    }
    
    public void setStartEnd(int startEnd)
    {
        this.startEnd = startEnd;
    }
    
    public void setOffsetForMultiSpec(float offset)
    {
        this.offsetForMultiSpec = offset;
    }
    
    /**
     * An orient other than 0 or 1, or a model of another class, leaves everything unchanged, and
     * undo then does nothing either.
     */
    public void execute()
    {
        if(orient == 1)
        {
            if(model instanceof DiagData)
            {
                DiagData diagData = (DiagData)model;
                start = diagData.getStartX();
                end = diagData.getEndX();
                
                float newStart = 0;
                // A start-side move keeps the width and places the window at index 0: a window of
                // 200..500 becomes 0..300.
                float newEnd = end - start;

                // 处理多谱
                if(model instanceof MultiSpecDiagData) {
                    // A multi-spectrum model aligns to its original start X instead of 0, keeping
                    // the same width.
                    newStart = (((MultiSpecDiagData) model)).getOriginalStartX();
                    newEnd = end - start + newStart;
                }
                
                // 该谱始端对齐到最右端
                if(startEnd == 6)
                {
                    // An end-side move puts the window's right edge 0.1 below the data size: with
                    // 1024 points, 200..500 becomes 723.9..1023.9.
                    newStart = diagData.getDataSize() - 0.1f - (end - start);
                    newEnd = diagData.getDataSize() - 0.1f;

                    if(model instanceof MultiSpecDiagData) {
                        // A multi-spectrum model ends at its original end X instead, with the
                        // start derived so the width is unchanged.
                        newEnd = (((MultiSpecDiagData) model)).getOriginalEndX();
                        newStart = newEnd - end + start;
                    }
                }
                                
                diagData.setxRange(newStart, newEnd);
                
            }
            else if(model instanceof DiagData2D)
            {
                DiagData2D diagData2D = (DiagData2D)model;
                start = diagData2D.getStartX();
                end = diagData2D.getEndX();
                
                float newStart = 0;
                float newEnd = end - start;
                
                // 该谱始端对齐到最右端
                if(startEnd == 6)
                {
                    // For 2D models the end bound is the trace length minus 0.1, and only the X
                    // range moves; the current Y range is passed through unchanged.
                    newEnd = DiagDataUtils2D.getTraceLength(diagData2D.getDatas()) - 0.1f;
                    newStart = newEnd - end + start;
                }
                diagData2D.setShowIndexRange(newStart, newEnd, diagData2D.getStartY(), diagData2D.getEndY());
            }else if(model instanceof PrintDiagData)
            {
                // The print 1D branch repeats the diagram 1D logic on PrintDiagData and
                // PMultiSpecDiagData.
                PrintDiagData diagData = (PrintDiagData)model;
                start = diagData.getStartX();
                end = diagData.getEndX();
                
                float newStart = 0;
                float newEnd = end - start;
                
                // 处理多谱
                if(model instanceof PMultiSpecDiagData) {
                    newStart = (((PMultiSpecDiagData) model)).getOriginalStartX();
                    newEnd = end - start + newStart;
                }
                
                // 该谱始端对齐到最右端
                if(startEnd == 6)
                {
                    newStart = diagData.getDataSize() - 0.1f - (end - start);
                    newEnd = diagData.getDataSize() - 0.1f;

                    if(model instanceof PMultiSpecDiagData) {
                        newEnd = (((PMultiSpecDiagData) model)).getOriginalEndX();
                        newStart = newEnd - end + start;
                    }
                }
                                
                diagData.setxRange(newStart, newEnd);
                
            }else if(model instanceof PrintDiagData2D)
            {
                // The print 2D branch mirrors the diagram 2D branch, using the trace length as the
                // end bound.
                PrintDiagData2D diagData2D = (PrintDiagData2D)model;
                start = diagData2D.getStartX();
                end = diagData2D.getEndX();
                
                float newStart = 0;
                float newEnd = end - start;
                
                // 该谱始端对齐到最右端
                if(startEnd == 6)
                {
                    newEnd = DiagDataUtils2D.getTraceLength(diagData2D.getDatas()) - 0.1f;
                    newStart = newEnd - end + start;
                }
                diagData2D.setShowIndexRange(newStart, newEnd, diagData2D.getStartY(), diagData2D.getEndY());
            }
        }else if(orient == 0)
        {
            if(model instanceof DiagData)
            {
                DiagData diagData= (DiagData)model;
                // Only the current offset is saved here; toVerticalBounds works out the shift
                // itself.
                offsetYS = diagData.getYOffsetS();
                
                toVerticalBounds(model, startEnd);
            }
            else if(model instanceof DiagData2D)
            {
                DiagData2D diagData2D = (DiagData2D)model;
                start = diagData2D.getStartY();
                end = diagData2D.getEndY();
                
                float newStart = 0;
                float newEnd = end - start;
                
                // 该谱始端对齐到最右端
                if(startEnd == 6)
                {
                    // Vertical 2D moves use the trace count minus 0.1 as the end bound and leave
                    // the X range as it is.
                    newEnd = DiagDataUtils2D.getTraceNum(diagData2D.getDatas()) - 0.1f;
                    newStart = newEnd - end + start;
                }
                diagData2D.setShowIndexRange(diagData2D.getStartX(), diagData2D.getEndX(), newStart, newEnd);
            }else if(model instanceof PrintDiagData)
            {
                PrintDiagData diagData= (PrintDiagData)model;
                offsetYS = diagData.getYOffsetS();
                
                toVerticalBounds(model, startEnd);
            }
            else if(model instanceof PrintDiagData2D)
            {
                PrintDiagData2D diagData2D = (PrintDiagData2D)model;
                start = diagData2D.getStartY();
                end = diagData2D.getEndY();
                
                float newStart = 0;
                float newEnd = end - start;
                
                // 该谱始端对齐到最右端
                if(startEnd == 6)
                {
                    newEnd = DiagDataUtils2D.getTraceNum(diagData2D.getDatas()) - 0.1f;
                    newStart = newEnd - end + start;
                }
                diagData2D.setShowIndexRange(diagData2D.getStartX(), diagData2D.getEndX(), newStart, newEnd);
            }
        }
    }
    
    /**
     * Works out a Y-offset shift for a 1D model and passes it to appendYOffsetS. Nothing changes
     * when the model has no Y axis or belongs to neither 1D class.
     */
    private void toVerticalBounds(DPElement dd, int startEnd)
    {
        DiagData diagData = null; 
        PrintDiagData pdiagData = null; 
        if(dd instanceof DiagData)
        {   
            diagData = (DiagData)dd;
        }else if(dd instanceof PrintDiagData)
        {
            pdiagData = (PrintDiagData)dd;
        }
        
        if(diagData != null)
        {
            if(diagData.getYAxis() == null) {
                return;
            }
            
            // The shift starts from the negated current offset, so the margin term and the
            // multi-spectrum offset are what remain relative to zero.
            float yOffsetS = diagData.getYOffsetS();
            
            // 注意图形端点与窗口边缘有一定的距离，此处换算为百分比
            float appendYOffsetS = 0.5f - diagData.getYAxis().get("span") / diagData.getLayout().height;
            
            // 注意：有基线的谱处理起来很特别，须仔细研究
            if(diagData.isSpec() && 8 != diagData.getBaselineStyle()) {
                // Spectra without baseline style 8 take the margin on the top move, and all others
                // take it on the bottom move. Example: span 150 and height 400 give a margin of
                // 0.125; with an offset of 0.2, a top move passes -0.325 and a bottom move passes
                // -0.2.
                yOffsetS = (5 == startEnd ? (-yOffsetS - appendYOffsetS) : -yOffsetS);
            }else {
                yOffsetS = (5 == startEnd ? -yOffsetS : (-yOffsetS + appendYOffsetS));
            }
            
            // The handler's multi-spectrum offset keeps each overlay at its distance from the
            // standard spectrum; it is 0 for single models.
            yOffsetS += offsetForMultiSpec;
            
            // 对齐
            diagData.appendYOffsetS(yOffsetS);
        }else if(pdiagData != null)
        {
            // The print branch repeats the same computation on PrintDiagData.
            if(pdiagData.getYAxis() == null) {
                return;
            }
            
            float yOffsetS = pdiagData.getYOffsetS();
            
            // 注意图形端点与窗口边缘有一定的距离，此处换算为百分比
            float appendYOffsetS = 0.5f - pdiagData.getYAxis().get("span") / pdiagData.getLayout().height;
            
            // 注意：有基线的谱处理起来很特别，须仔细研究
            if(pdiagData.isSpec() && 8 != pdiagData.getBaselineStyle()) {
                yOffsetS = (5 == startEnd ? (-yOffsetS - appendYOffsetS) : -yOffsetS);
            }else {
                yOffsetS = (5 == startEnd ? -yOffsetS : (-yOffsetS + appendYOffsetS));
            }
            
            yOffsetS += offsetForMultiSpec;
            
            // 对齐
            pdiagData.appendYOffsetS(yOffsetS);
        }
    }
    
    /**
     * undo reverses the change using only the fields captured by execute. For vertical 1D models
     * it restores the saved offset and flags and recalculates the Y axis, so the axis matches that
     * offset again.
     */
    public void undo()
    {
        if(orient == 1)
        {
            if(model instanceof DiagData)
            {
                DiagData diagData = (DiagData)model;
                diagData.setxRange(start, end);
            }
            else if(model instanceof DiagData2D)
            {
                DiagData2D diagData2D = (DiagData2D)model;
                diagData2D.setShowIndexRange(start, end, diagData2D.getStartY(), diagData2D.getEndY());
            }else if(model instanceof PrintDiagData)
            {
                PrintDiagData diagData = (PrintDiagData)model;
                diagData.setxRange(start, end);
            }
            else if(model instanceof PrintDiagData2D)
            {
                PrintDiagData2D diagData2D = (PrintDiagData2D)model;
                diagData2D.setShowIndexRange(start, end, diagData2D.getStartY(), diagData2D.getEndY());
            }
        }else if(orient == 0)
        {
            if(model instanceof DiagData)
            {
                DiagData diagData = (DiagData)model;
                diagData.setYOffsetS(offsetYS);
                diagData.setUpdateYAxis(true);
                diagData.calYAxis();
            }
            else if(model instanceof DiagData2D)
            {
                DiagData2D diagData2D = (DiagData2D)model;
                diagData2D.setShowIndexRange(diagData2D.getStartX(), diagData2D.getEndX(), start, end);
            }else if(model instanceof PrintDiagData)
            {
                PrintDiagData diagData = (PrintDiagData)model;
                diagData.setYOffsetS(offsetYS);
                diagData.setUpdateYAxis(true);
                diagData.calYAxis();
            }
            else if(model instanceof PrintDiagData2D)
            {
                PrintDiagData2D diagData2D = (PrintDiagData2D)model;
                diagData2D.setShowIndexRange(diagData2D.getStartX(), diagData2D.getEndX(), start, end);
            }
        }
    }
    
}
