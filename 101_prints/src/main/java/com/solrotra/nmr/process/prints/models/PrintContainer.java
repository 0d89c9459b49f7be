/*
 * Models a printed page: its layout is the page rectangle in pixels, and borderLayout, the
 * printable area, is derived from the PageSetup margin ratios. A layout manager places children
 * from layout models. Swapping the page setup remaps every child proportionally from the old
 * printable area to the new one.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.layout.PrintContainerLayout;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.utils.PageSetup;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Point;

public class PrintContainer extends DPElement {
	private PrintContainerLayout layoutManager = null;
	private Rectangle borderLayout = null;
	private PageSetup pageSetup = null;

	private boolean borderVisible = true;

	public PrintContainer() {
		this.layoutManager = new PrintContainerLayout();
		this.pageSetup = new PageSetup();
	}

	/**
	 * Negative x or y are clamped to 0 on the passed rectangle itself, and the border is
	 * recomputed before the event fires.
	 */
	@Override
	public void setLayout(Rectangle layout) {
		if (layout.x < 0) {
			layout.x = 0;
		}
		if (layout.y < 0) {
			layout.y = 0;
		}
		this.layout = layout;

		calBoderLayout();

		firePropertyChange("Element_Layout", 0, 1);
	}

	/**
	 * setLayout runs first so the layout manager sees the updated page and border.
	 */
	public void setLayoutWithLayoutModel(Rectangle layout, List<PrintLayoutModel> layoutModel) {
		this.setLayout(layout);
		layoutManager.layout(this, layoutModel);
	}

	/**
	 * Each margin is a ratio of the page size, e.g. width 1000 with left 0.1 and right 0.05 gives
	 * x 100 and width 850.
	 */
	public void calBoderLayout() {
		Rectangle border = new Rectangle();
		border.x = (int) (pageSetup.getMarginLeftRatio() * layout.width);

		border.y = (int) (pageSetup.getMarginTopRatio() * layout.height);

		border.width = (int) (layout.width - border.x - pageSetup.getMarginRightRatio() * layout.width);
		border.height = (int) (layout.height - border.y - pageSetup.getMarginBottomRatio() * layout.height);

		this.borderLayout = border;
	}

	public Rectangle getBorderLayout() {
		return borderLayout;
	}

	public PageSetup getPageSetup() {

		return this.pageSetup;
	}

	/**
	 * Does not recompute the border; setPageAndUpdateModels does.
	 */
	public void setPageSetup(PageSetup pageSetup) {
		this.pageSetup = pageSetup;
	}

	/**
	 * Needs a border with nonzero size from an earlier setLayout; each child keeps its relative
	 * place, e.g. old border x 100 width 800 and new x 50 width 900 leave a child at x 500 at 500
	 * and scale its width 80 to 90.
	 */
	public void setPageAndUpdateModels(PageSetup pageSetup) {

		Rectangle oldBorderLayout = borderLayout;
		this.pageSetup = pageSetup;
		this.calBoderLayout();
		Rectangle newBorderLayout = borderLayout;

		float leftOld = oldBorderLayout.x;
		float widthOld = oldBorderLayout.width;
		float topOld = oldBorderLayout.y;
		float heightOld = oldBorderLayout.height;
		float leftNew = newBorderLayout.x;
		float widthNew = newBorderLayout.width;
		float topNew = newBorderLayout.y;
		float heightNew = newBorderLayout.height;

		List<DPElement> childs = this.getChildren();

		for (DPElement element : childs) {
			Rectangle layoutOld = element.getLayout();
			Rectangle layoutNew = new Rectangle();

			layoutNew.x = (int) ((layoutOld.x - leftOld) * widthNew / widthOld + leftNew);
			layoutNew.y = (int) ((layoutOld.y - topOld) * heightNew / heightOld + topNew);
			layoutNew.width = (int) (layoutOld.width * widthNew / widthOld);
			layoutNew.height = (int) (layoutOld.height * heightNew / heightOld);

			element.setLayout(layoutNew);
		}
		firePropertyChange("Element_Layout", 0, 1);
	}

	public Point getPrintSizeInPixel() {
		return new Point(this.layout.width, this.layout.height);
	}

	public boolean isBorderVisible() {
		return borderVisible;
	}

	public void setBorderVisible(boolean visible) {
		boolean oldVisible = this.borderVisible;
		this.borderVisible = visible;

		firePropertyChange("Element_Layout", oldVisible, visible);
	}
}
