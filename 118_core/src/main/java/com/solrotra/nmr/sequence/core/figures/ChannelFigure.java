/*
 * Paints one channel row: a horizontal baseline with the channel name just above it, and the
 * nucleus text below it for F channels. Filled decoupling bands come from the dm mode string and
 * the x positions in decLocation. The baseline sits at half height, or at three quarters for F and
 * ACQ (a null type counts as F). The setters for type, dm, decLocation and nucleus repaint. Every
 * setBounds fires CHANNELFIGURE_CHANGE with the figure as the new value.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.ChannelType;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ChannelFigure extends Figure {
	
	public static final String CHANNELFIGURE_CHANGE = "channelfigure_change";
	
	private String channelId;
	private Label channelNameLabel;
	private String name;
	private String nucleus;
	
	public ChannelFigure(ChannelType type, String channelId, String name, String dm, String nucleus) {
		this.channelId = channelId;
		this.name = name;
		this.type = type;
		this.dm = dm;		
		this.nucleus = nucleus;
		// The preferred size is 1000×150, and a vertical FlowLayout stacks the children.
		setPreferredSize(1000, 150);
		FlowLayout layoutThis = new FlowLayout();
		layoutThis.setHorizontal(false);
		setLayoutManager(layoutThis);
	}

	/**
	 * Depth-first search for a figure whose runtime class name equals className. The figure itself
	 * is checked before its children.
	 */
	private boolean contains(Figure parent, String className) {
		if (parent.getClass().getName().equals(className)) {
			return true;
		}
		List<Figure> childList = parent.getChildren();
		if (childList != null && childList.size() > 0) {
			for (Figure child : childList) {
				if (contains(child, className)) {
					return true;
				}
			}
		}
		return false;
	}

	private ChannelType type;

	/**
	 * Absolute x coordinates that split the row into segments. Segment i runs from location i-1
	 * (or the left edge when i = 0) to location i. A further segment runs from the last location
	 * to the right edge.
	 */
	private List<Integer> decLocation;

	private String dm;

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.pushState();
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.setBackgroundColor(ColorConstants.white);
		int height = 0;
		if(getType() != ChannelType.F && getType() != ChannelType.ACQ) {
			// Non-F, non-ACQ channels draw their baseline at mid height. F and ACQ channels use
			// three quarters so the element shapes above it have room.
			height = bounds.height / 2;
		} else {
			height = bounds.height * 3 / 4;
		}
		
		paintDecoupling(graphics, height);
		graphics.drawText(name, new Point(bounds.x, bounds.y + height - 20));
		graphics.drawLine(bounds.x, bounds.y + height, bounds.x + bounds.width, bounds.y + height);
		if(getType() == ChannelType.F) {
			graphics.drawText(nucleus, new Point(bounds.x, bounds.y + height));
		}
		graphics.popState();
	}

	/**
	 * Each 'y' in dm fills the matching segment with the current background colour, which
	 * paintFigure sets to white. The band runs from a quarter of the height down to the baseline.
	 * Note that the dm field itself is lowercased here.
	 */
	private void paintDecoupling(Graphics graphics, int height) {
		// 去耦信号
		if (dm != null && !dm.isEmpty()) {
			dm = dm.toLowerCase();
			int y = bounds.y + bounds.height / 4;
			int bandHeight = height - bounds.height / 4;	
			if(decLocation != null && decLocation.size() != 0) {
				// With dm at least as long as decLocation, for example dm "ny", locations
				// [100,200], bounds x 0 width 400: index 1 fills 100–200. The last 'y' then also
				// fills 200–400 to the right edge.
				if(decLocation.size() >= dm.length()) {
					for (int i = 0; i < dm.length(); i++) {
						if (i == 0 && dm.charAt(i) == 'y') {
							graphics.fillRectangle(bounds.x, y, decLocation.get(i) - bounds.x, bandHeight);
						} else if(dm.charAt(i) == 'y') {
							graphics.fillRectangle(decLocation.get(i - 1), y, decLocation.get(i) - decLocation.get(i - 1), bandHeight);
						}
					}
					if (dm.charAt(dm.length() - 1) == 'y') {
						graphics.fillRectangle(decLocation.get(dm.length() - 1), y, bounds.x + bounds.width - decLocation.get(dm.length() - 1), bandHeight);
					}
				}else {
					for (int i = 0; i <= decLocation.size(); i++) {
						if (dm.charAt(i) == 'y') {
							if(i == 0) {
								graphics.fillRectangle(bounds.x, y, decLocation.get(i) - bounds.x, bandHeight);
							}else if(i == decLocation.size()) {
								graphics.fillRectangle(decLocation.get(i - 1), y, bounds.x + bounds.width - decLocation.get(i - 1), bandHeight);
							}else {
								graphics.fillRectangle(decLocation.get(i - 1), y, decLocation.get(i) - decLocation.get(i - 1), bandHeight);
							}
							
						}
					}
				}
			} else {
				// 画完整去耦信号
				char mode = dm.charAt(0);
				// With no locations, only the first character of dm decides whether the whole row
				// width is filled.
				if (mode == 'y') {
					graphics.fillRectangle(bounds.x, y, bounds.width, bandHeight);
				}
			}
		}
	}

	public Label getChannelNameFigure() {
		return channelNameLabel;
	}

	public ChannelType getType() {
		// A null type is reported as F, and painting uses this getter, so layout follows that
		// default.
		return type == null ? ChannelType.F : type;
	}

	public void setType(ChannelType type) {
		this.type = type;
		repaint();
	}

	public List<Integer> getDecLocation() {
		return decLocation;
	}

	public void setDecLocation(List<Integer> decLocation) {
		this.decLocation = decLocation;
		repaint();
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
		repaint();
	}

	public void setNucleus(String nucleus) {
		this.nucleus = nucleus;
		repaint();
	}

	
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChildrenChannelFigure(ElementFigure figure) {
		// Gives the element a back reference to this row.
		figure.setChannelFigure(this);
	}
	
	@Override
	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
		// The event uses null as the old value and the figure itself as the new value.
		this.firePropertyChange(CHANNELFIGURE_CHANGE, null, this);
	}
	
}
