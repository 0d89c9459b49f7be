/*
 * Generic DPElement subtree node; setting the WorkSpaceContainer type also installs a workspace
 * renderer.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;

public class Container<T extends DPElement> extends DPElement{

	public void setType(DPElementType type){
		this.type = type;
		// Any other type keeps the renderer that was already set.
		if(type.equals(DPElementType.WorkSpaceContainer)){
			figureRender = new WsFigRender(getListeners());
		}
	}
	
	@Override
	public DPElement clone()throws CloneNotSupportedException{
		return super.clone();
	}
	
}
