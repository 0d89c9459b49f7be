/*
 * Splits a container's area into left, right, top, bottom and center bands and gives each child a
 * rectangle. The layout method first sorts the children by their position code, then finds the
 * band thickness (span) of each edge, optionally centres a square region, and finally writes the
 * rectangles back with setLayout. Edge children that are hidden take no space, so the center grows
 * into their room.
 */
package com.solrotra.nmr.process.common.editor.layout;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The layout of {@link DiagContainer} model object,the layout is calculated according
 * its location such as left,right,top,bottom,center.
 *
 */
public class ContainerBorderLayout implements IModelLayout {

	/**
	 * Position codes compared with each child's getPosition(); a child with None or any other
	 * value is ignored.
	 */
	public static final int Left = 0;
	public static final int Right = 1;
	public static final int Top = 2;
	public static final int Bottom = 3;
	public static final int Center = 4;
	public static final int None = -1;

	/* (non-Javadoc)
	 * @see com.solrotra.nmr.process.common.editor.layout.IModelLayout#layout(com.solrotra.nmr.process.common.editor.models.DPElement)
	 */
	@Override
	public void layout(DPElement parent) {
		if(parent == null || !(parent instanceof DiagContainer)){
			return;
		}
		List<DPElement> children = parent.getChildren();
		if(children == null || children.isEmpty()){
			return;
		}
		DPElement left=null,right=null,top=null,bottom=null,center=null;
		int leftSpan=0,rightSpan=0,topSpan=0,bottomSpan=0;
		// If two children share a position, the later one in the list replaces the earlier one.
		for(DPElement child : children){
			int position = child.getPosition();
			// A hidden child's span counts as 0, so the neighbouring bands and the center take
			// over its space.
			int span = child.getFigureRender().isVisible()?child.getSpan():0;
			if(position == Left){
				left = child;
				leftSpan = span;
			}else if(position == Right){
				right = child;
				rightSpan = span;
			}else if(position == Top){
				top = child;
				topSpan = span;
			}else if(position == Bottom){
				bottom = child;
				bottomSpan = span;
			}else if(position == Center){
				center = child;
			}
		}
		int xStart = 0;
		int yStart = 0;
		Rectangle rect = parent.getLayout();
		// Square mode shrinks the center to a w×w square and centres the whole arrangement along
		// the longer axis. Example: area 200×100 with left and right spans of 10 and top and
		// bottom spans of 5 gives cWidth 180, cHeight 90 and w 90, so dcWidth is 110 and xStart
		// becomes (200-110)/2 = 45.
		if(((DiagContainer)parent).isSquareLayout()){
			int cWidth = rect.width - xStart - leftSpan - rightSpan;
			int cHeight = rect.height - yStart - topSpan - bottomSpan;
			int w = cWidth > cHeight ? cHeight : cWidth;
			int dcWidth = xStart + leftSpan + w + rightSpan;
			int dcHeight = yStart + topSpan + w + bottomSpan;
			if(cWidth > cHeight){
				xStart = xStart + (rect.width-dcWidth)/2;
			}else{
				yStart = yStart + (rect.height-dcHeight)/2;
			}
		}

		// Left and right bands run the height between the top and bottom bands, and top and bottom
		// bands run the width between left and right; 2*xStart and 2*yStart keep the square-mode
		// margin on both sides.
		if(left != null && left.getFigureRender().isVisible())
			left.setLayout(new Rectangle(xStart,yStart+topSpan,leftSpan,rect.height - 2*yStart -topSpan-bottomSpan));
		if(right != null && right.getFigureRender().isVisible())
			right.setLayout(new Rectangle(rect.width - xStart - rightSpan,yStart+topSpan,rightSpan,rect.height - 2*yStart-topSpan-bottomSpan));
		if(top != null && top.getFigureRender().isVisible())
			top.setLayout(new Rectangle(xStart+leftSpan,yStart,rect.width - 2*xStart-leftSpan-rightSpan,topSpan));
		if(bottom != null && bottom.getFigureRender().isVisible())
			bottom.setLayout(new Rectangle(xStart+leftSpan,rect.height - yStart -bottomSpan,rect.width - 2*xStart-leftSpan-rightSpan,bottomSpan));
		// The center is placed even when hidden, because its own span is never read.
		if(center != null){
			center.setLayout(new Rectangle(xStart+leftSpan,yStart+topSpan,rect.width - 2*xStart-leftSpan-rightSpan,rect.height - 2*yStart-topSpan-bottomSpan));
		}
	}

}
