/*
 * A page element holding an image path, which starts as "default", and a visibility flag whose
 * changes fire Element_Visible.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;

public class LogoModel extends DPElement {

	private String imgPath = "default";
	
	private boolean visible = true;
	
	public LogoModel() {
		
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		// Only a path that starts with a backslash has all its backslashes turned into forward
		// slashes. A null path throws NullPointerException here.
		if(imgPath.startsWith("\\")){
			imgPath = imgPath.replaceAll("\\\\", "/");
		}
		this.imgPath = imgPath;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		Boolean b = this.visible;
		this.visible = visible;
		firePropertyChange("Element_Visible", b, visible);
	}	

}
