/*
 * Base class for the print figures. It holds a text colour, black by default, and an element type,
 * Default, that subclasses may overwrite through the protected field.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * 所有图形元素抽象类
 * 
 */
public class AbstractFigure extends Figure {
	public static final int FIGURE_DEFWIDTH = 250;
	public static final int FIGURE_DEFHEIGHT = 150;
	/**
	 * 字体颜色
	 */
	private Color color = ColorConstants.black;
	/**
	 * figure类型
	 */
	protected DPElementType type = DPElementType.Default;

	public DPElementType getType() {
		return type;
	}

	/**
	 * 设置层布局，如有父容器，则将rect转换为约束条件，否则直接调用setBounds
	 * 
	 * @param rect
	 */
	public void setLayout(Rectangle rect) {
		// With a parent, the rectangle takes effect only on the parent's next layout pass, because
		// the layout manager, not this call, sets the bounds.
		if (getParent() != null) {
			getParent().setConstraint(this, rect);
		} else {
			setBounds(rect);
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
