/*
 * Zooms the shown index range of a 2D spectrum in or out by a fixed step on both axes, with undo.
 * setModel captures the old range and its lengths, and setZoomIn picks the direction. canExecute
 * refuses a step past the limits. execute moves each side inward or outward by 10% of the captured
 * length.
 */
package com.solrotra.nmr.process.visualoperation.commands;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import org.eclipse.gef.commands.Command;

/**
 * 选区放大
 * 2D谱显示窗口
 * 
 */
public class ZoomEreaCommand2D extends Command {
	
	private DiagData2D model;
	
	private float oldStartX;
	private float oldEndX;
	private float oldStartY;
	private float oldEndY;
	
	private boolean zoomIn;//true 放大   false 缩小
	private float scale = 0.1f;//步进
	
	private float lengthX;//单轴下标范围长度
	private float lengthY;//单轴下标范围长度
	
	public void setModel(DiagData2D model) {
		this.model = model;
		this.oldStartY = model.getStartY();
		this.oldEndY = model.getEndY();
		this.oldEndX = model.getEndX();
		this.oldStartX = model.getStartX();
		
		lengthX = oldEndX - oldStartX;
		lengthY = oldEndY - oldStartY;
	}
	
	public boolean isZoomIn() {
		return zoomIn;
	}
	
	public void setZoomIn(boolean zoomIn) {
		this.zoomIn = zoomIn;
	}
	
	@Override
	public boolean canExecute() {
		
		// Zoom out is refused when both lengths equal trace length minus 1 and trace count minus 1
		// (within 1e-7). Zoom in is refused once both lengths are below 20.
		if (!zoomIn && Math.abs(model.getTraceLength() - 1 - lengthX) <0.0000001 && Math.abs(model.getTraceNum() - 1 - lengthY) <0.0000001) {
			//已是全谱显示，不能再缩小
			NmrDPLog.doubleProInfo(Messages.ZoomEreaCommand2D_isFullSpec);
			
			return false;
		} else if (zoomIn && lengthX < 20 && lengthY<20) {
			//双谱不支持更大的缩放倍数
			NmrDPLog.doubleProInfo(Messages.ZoomEreaCommand2D_isBiggest);
			return false;
		}
		
		return true;
		
	}
	
	@Override
	public void execute() {
		
		//x轴缩放
		float step = zoomIn?scale:(-scale);
		// Example: the range 100..300 has length 200, so zooming in gives 120..280 and zooming out
		// gives 80..320.
		float startX = model.getStartX() + lengthX*step;
		float endX = model.getEndX() - lengthX*step;
		
		//y轴缩放
		float startY = model.getStartY() + lengthY*step;
		float endY = model.getEndY() - lengthY*step;
		
		model.setShowIndexRange(startX, endX, startY, endY);
		
	}
	
	@Override
	public void undo() {
		
		// Restores the range captured in setModel.
		model.setShowIndexRange(oldStartX, oldEndX, oldStartY, oldEndY);
		
	}


}
