/*
 * Controls a bitmap-type 2D spectrum data element. It is never selectable, creates its
 * DiagFigure2DBitMap lazily, and refreshes only on layout or data-end events. The refresh does
 * nothing until the model reports isEnd. It then hands the model's layout to the parent figure's
 * constraint and to the figure before repainting.
 */
package com.solrotra.nmr.process.diagram2d.controller;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2DBitMap;
import com.solrotra.nmr.process.diagram2d.model.DiagData2DBitMap;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;

/**
 * 位图类型二维谱图Data的控制器负责将Model转化成Figure<br/>
 * 
 *
 */
public class DiagEditPart2DBitMap extends DiagCommonEditPart {
	public DiagEditPart2DBitMap(){
		super();
		this.type = DPElementType.DiagData2D;
	}
	@Override
	public boolean isSelectable() {
		return false;
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		String[] names = {"Element_Layout","ProDdEnd"};
		for(String name:names){
			// There is no break, but the names are distinct, so each event causes at most one
			// refresh.
			if(name.equals(propertyName)){
				this.refreshVisuals();
			}
		}
		
	}

	@Override
	protected void refreshVisuals() {
		DiagData2DBitMap model = (DiagData2DBitMap)this.getModel();
		// Until the model reports its data ended, the figure keeps its previous bounds and
		// contents.
		if(!model.isEnd()){
			return;
		}
		IFigure iFigure = this.getFigure();
		DiagFigure2DBitMap figure = this.getPrimaryFigure();
		
		// The parent's layout manager positions this figure by the constraint stored here.
		iFigure.getParent().setConstraint(iFigure, model.getLayout());
		
		figure.setConstraint(model.getLayout());
		figure.setLevel(4);
		figure.repaint();
		
		
	}
	

	@Override
	public DiagFigure2DBitMap getPrimaryFigure() {
		// Created on the first call and reused afterwards.
		if(primaryFigure == null){
			primaryFigure = new DiagFigure2DBitMap();
		}
		return (DiagFigure2DBitMap) primaryFigure;
	}
	@Override
	public boolean isShow3D() {
		WorkSpace ws = this.getWorkSpace();
		// Reports 3D only when the workspace's processing dimension is 3.
		if(ws.getDimension(CommonStruct.ParaType.PROC)==CommonStruct.Dimension.DIM_3){
			return true;
		}else{
			return false;
		}
		
	}
	@Override
	public boolean isSpec() {
		return true;
	}

	
}
