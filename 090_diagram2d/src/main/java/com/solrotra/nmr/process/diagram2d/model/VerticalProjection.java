/*
 * A projection that moves its start and end when "proChangeYStart" or "proChangeYEnd" events
 * arrive, scaling each new value by getDataScale; for example, 10 with a scale of 2 gives 20.
 */
package com.solrotra.nmr.process.diagram2d.model;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;

/**
 * 垂直方向的投影
 */
public class VerticalProjection extends Projection {

	/**
	 * 构造函数
	 */
	public VerticalProjection(LayoutOrient orient) {
		super(orient);
		
	}
	/**
	 * 监听参数变化事件
	 * 处理“proChangeYStart”和“proChangeYEnd”
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		if(property.equals("proChangeYStart")){
			setStart((Float)evt.getNewValue() * getDataScale());
		} else if(property.equals("proChangeYEnd")){
			setEnd((Float)evt.getNewValue() * getDataScale());
		} 
	}

	
}
