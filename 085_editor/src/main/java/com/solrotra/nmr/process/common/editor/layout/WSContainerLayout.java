/*
 * Lays out the diagram containers of a workspace. When there is one container, it fills the
 * workspace (optionally rescaled once by the stored factors) and the workspace style is set to
 * none. When there are several, the workspace's layout style picks a LayoutUtils bounds function
 * and each visible container gets its slice in list order. The first multi-container pass under
 * style none also resets axis visibility and then switches the workspace to horizontal.
 */
package com.solrotra.nmr.process.common.editor.layout;

import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The layout of {@link WorkspaceContainer} model object.
 * 
 *
 */
public class WSContainerLayout implements IModelLayout {

	/**
	 * Set by callers before a layout; consumed by the next single-container layout.
	 */
	private boolean allowScale = false;
	private float scaleX = 1;
	private float scaleY = 1;
	
	/**
	 * Copied from the workspace at each multi-container layout and read by the helper methods.
	 */
	private int layoutStyle = DPUI.NONE;
	/**
	 * Horizontal shift between neighbouring containers in stack style.
	 */
	private int offsetX = 50;
	
	/* (non-Javadoc)
	 * @see com.solrotra.nmr.process.common.editor.layout.IModelLayout#layout(com.solrotra.nmr.process.common.editor.models.DPElement)
	 */
	@Override
	public void layout(DPElement parent) {
		if(parent == null || !(parent instanceof WorkspaceContainer)){
			return;
		}
		Rectangle rect  = parent.getLayout();
		WorkspaceContainer workspaceContainer = (WorkspaceContainer) parent;
		// Only containers returned by getNotIllustrations are laid out.
		List<DiagContainer> diagContainers = workspaceContainer.getNotIllustrations();
		if(diagContainers.size() == 0){
			return;
		}
		if (diagContainers.size() == 1) {
			workspaceContainer.setLayoutStyleOnly(DPUI.NONE);//设置成无布局
			DiagContainer diagContainer = diagContainers.get(0);
			// The container fills the workspace with a 1-pixel margin unless the scaling branch
			// below replaces these values.
			Rectangle layout = new Rectangle(1, 1, rect.width - 2, rect.height - 2);
			// The scale applies once, and the flag is turned off so that a later layout does not
			// scale again. Example: old width 400 with scaleX 1.5 gives 600.
			if(isAllowScale()){
				setAllowScale(false);
				// Scaling is applied only if at least one factor differs from 1 by more than a
				// small tolerance, so a factor of exactly 1 keeps the default fill.
				if(!(Math.abs(scaleX-1) < 0.000001) || !(Math.abs(scaleY-1) < 0.000001))
				{	
					Rectangle oldLayout = diagContainers.get(0).getLayout();
					layout.x = Math.round(oldLayout.x*getScaleX());
					layout.y = Math.round(oldLayout.y*getScaleY());
					layout.width = Math.round(oldLayout.width*getScaleX());
					layout.height = Math.round(oldLayout.height*getScaleY());
				}
			}
			diagContainer.setLayout(layout);
			return;
		}
		//如果多于一个，就进行布局调整
		arrayLayout(rect, diagContainers, workspaceContainer.getLayoutStyle());
		
	}
	
	private void arrayLayout(Rectangle clientArea, List<DiagContainer> diagContainers, int layoutStyle) {
		this.layoutStyle = layoutStyle;
		updateArrayLayout(clientArea, diagContainers);
		// After the first pass under style none, the workspace switches to horizontal. Later
		// passes therefore use the same column bounds but skip the axis reset in
		// updateArrayLayout.
		if (layoutStyle == DPUI.NONE) {
			((WorkspaceContainer)diagContainers.get(0).getParent()).setLayoutStyleOnly(DPUI.HORIZONTAL);
		}
	}
	
	private void updateArrayLayout(Rectangle clientArea, List<DiagContainer> diagContainers) {
		
		NmrDPLog.proLogger().debug("begin");
		Rectangle vpBounds = LayoutUtils.getDrawableArea(clientArea);
		// Both counts come from the same call, so count and showNum are equal. Only visible
		// containers take slots.
		int count = LayoutUtils.getVisibleDiagContainerCount(diagContainers);
		if (layoutStyle == DPUI.NONE) {
			// Axes are reset only while the style is still none.
			initAxisVisible(diagContainers);
		}
		int showNum = LayoutUtils.getVisibleDiagContainerCount(diagContainers);
		int index = 0;
		for (DiagContainer dc: diagContainers) {
			if (!dc.isVisible()) {
				continue;
			}
			Rectangle bounds = null;
			switch (layoutStyle) {
				case DPUI.NONE:
				case DPUI.HORIZONTAL:
					bounds = LayoutUtils.getHContainerBounds(vpBounds, count, index);
					break;
				case DPUI.VERTICAL:
					bounds = LayoutUtils.getVContainerBounds(vpBounds, count, index, index == showNum-1);
					break;
				case DPUI.STACK:
					bounds = LayoutUtils.getSContainerBounds(vpBounds, count, index, offsetX, index == showNum-1);
					break;
				case DPUI.OVERLAP:
					bounds = LayoutUtils.getOContainerBounds(vpBounds, count, index);
					break;
				case DPUI.CUSTOM:
					bounds = LayoutUtils.getCContainerBounds(vpBounds, count, index);
					break;
			}
			// Bounds stay null only for a style code the switch does not handle, and then the loop
			// stops.
			if (bounds == null) {
				break;
			}
			
			
			dc.setLayout(bounds);
			
			// The index advances only for visible containers, so their slots stay contiguous.
			index++;
		}
		NmrDPLog.proLogger().debug("end");
		
	}
	
	/**
	 * Hides every axis in every container, visible or not, and then lets resetBottomAxis show the
	 * bottom axes again for the current style.
	 */
	private void initAxisVisible(List<DiagContainer> diagContainers) {
		for (DiagContainer dc: diagContainers) {
			for (DPElement child: dc.getChildren()) {
				if (child instanceof Axis) {
					child.getFigureRender().setVisible(false);
				}
			}
		}
		//reset底轴
		LayoutUtils.resetBottomAxis(diagContainers, layoutStyle);
	}
	
	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	private boolean isAllowScale() {
		return allowScale;
	}
	public void setAllowScale(boolean allowScale) {
		this.allowScale = allowScale;
	}

	private float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	private float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	
	/**
	 * Changes only the visibility flags; the new state takes effect at the next layout call.
	 */
	public void setAllVisble(List<DiagContainer> diagContainers, boolean isVisble) {
		if(diagContainers == null || diagContainers.size() <= 0) {
			return;
		}
		for(DiagContainer dc: diagContainers) {
			dc.setVisible(isVisble);
		}
	}
}
