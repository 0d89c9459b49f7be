/*
 * Draws one atom label of a printed molecule structure: the element name, implicit hydrogens and
 * their count, the charge, the isotope mass and the atom index. Font sizes and offsets are scaled
 * by the print zoom ratio from PrintResolutionRatio. paintFigure first clears the draw flags, then
 * picks a layout from canHide, the display property's switches and the charge. It draws each piece
 * relative to the figure's top-left corner and records each drawn string, position and flag in
 * fields that the getters expose after painting. setDisplayProperty must be called before the
 * first paint, because paintFigure reads displayProperty without a null check.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

public class PrintDPChemicalElementFigure extends Figure {

	/**
	 * Gap in unscaled pixels between the name and the H or charge that follows it; paintFigure
	 * multiplies it by the zoom ratio, so a ratio of 2 gives 4 pixels.
	 */
	public final static int charSpace = 2;

	// 原子字体
	public final static Font defaultFont = ResourcesBuffer.getFont(
			"Times New Roman", 10, SWT.NORMAL);

	// 未选中时化学元素下标字体
	public final static Font unselectedIndexFont = ResourcesBuffer
			.getFont("Times New Roman", 8, SWT.NORMAL);

	// 选中时化学元素下标字体
	public final static Font selectedIndexFont = ResourcesBuffer.getFont(
			"Times New Roman", 8, SWT.BOLD);

	public final static Font massHNumFont = ResourcesBuffer.getFont(
			"Times New Roman", 7, SWT.NORMAL);

	private String name = null;

	private int index = 0;

	private int valence = 0;

	private int mass = 0;

	private int charge = 0;

	/**
	 * Number of bonds already used by this atom; it is subtracted from the absolute valence to get
	 * the implicit hydrogen count.
	 */
	private int bondValue = 0;

	/**
	 * Holds the object built by setDisplayProperty; paintFigure reads its carbon, index, isotope
	 * and charge switches to choose what to draw.
	 */
	private DisplayProperty displayProperty = null;

	/**
	 * When true and the display property hides carbon, the label is reduced to the index alone.
	 */
	private boolean canHide = false;

	private boolean selected = false;

	private static Color atomColor = ColorConstants.black;
	
	private static Color selectedAtomColor = ColorConstants.red;
	
	/**
	 * Built with a null device and shared by every instance; getOvalBackgroundColor returns it.
	 */
	private static Color mouseEnterBackGroundColor = new Color(null, 120, 170, 255);

	private static Color indexColor = ColorConstants.black;

	private static Color selectedIndexColor = ColorConstants.red;

	private static Color isotopeMassColor = ColorConstants.blue;
	
	/**
	 * Each part has a flag, string and position triple filled in as it is drawn; positions are
	 * relative to the figure's origin because the graphics are translated before drawing.
	 */
	private boolean nameNeedToDraw = false;
		
	private String nameString = null;
	
	private Point namePosition = null;
	
	private boolean hNeedToDraw = false;
	
	private String hString = null;
	
	private Point hPosition = null;
	
	private boolean hNumNeedToDraw = false;
	
	private String hNumString = null;
	
	private Point hNumPosition = null;
	
	private boolean chargeNeedToDraw = false;
	
	private String chargeString = null;
	
	private Point chargePosition = null;
	
	private boolean isotopeMassNeedToDraw = false;
	
	private String isotopeMassString = null;
	
	private Point isotopeMassPosition = null;
	
	private boolean indexNeedToDraw = false;

	private String indexString = null;
	
	private Point indexPosition = null;
	
	// #######################################################################
	// Constructor
	// #######################################################################

	public PrintDPChemicalElementFigure() {
		setOpaque(false);
		
		this.setFont(PrintDPChemicalElementFigure.defaultFont);
	}

	// #######################################################################
	// Getter/Setter
	// #######################################################################

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getValence() {
		return valence;
	}

	public void setValence(int valence) {
		this.valence = valence;
	}

	public int getMass() {
		return mass;
	}

	public void setMass(int mass) {
		this.mass = mass;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getBondValue() {
		return bondValue;
	}

	public void setBondValue(int bondValue) {
		this.bondValue = bondValue;
	}

	public DisplayProperty getDisplayProperty() {
		return displayProperty;
	}

	/**
	 * Must be called before painting; the figure keeps a new DisplayProperty built from the
	 * argument rather than the argument itself.
	 */
	public void setDisplayProperty(DisplayProperty displayProperty) {
		this.displayProperty = new DisplayProperty(displayProperty);
	}

	public boolean isCanHide() {
		return canHide;
	}

	public void setCanHide(boolean canHide) {
		this.canHide = canHide;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * @return the nameString
	 */
	public String getNameString() {
		return nameString;
	}

	/**
	 * @return the namePosition
	 */
	public Point getNamePosition() {
		return namePosition;
	}

	/**
	 * @return the hString
	 */
	public String gethString() {
		return hString;
	}

	/**
	 * @return the hPosition
	 */
	public Point gethPosition() {
		return hPosition;
	}

	/**
	 * @return the hNumString
	 */
	public String gethNumString() {
		return hNumString;
	}

	/**
	 * @return the hNumPosition
	 */
	public Point gethNumPosition() {
		return hNumPosition;
	}

	/**
	 * @return the chargeString
	 */
	public String getChargeString() {
		return chargeString;
	}

	/**
	 * @return the chargePosition
	 */
	public Point getChargePosition() {
		return chargePosition;
	}

	/**
	 * @return the isotopeMassString
	 */
	public String getIsotopeMassString() {
		return isotopeMassString;
	}

	/**
	 * @return the isotopeMassPosition
	 */
	public Point getIsotopeMassPosition() {
		return isotopeMassPosition;
	}

	/**
	 * @return the indexString
	 */
	public String getIndexString() {
		return indexString;
	}

	/**
	 * @return the indexPosition
	 */
	public Point getIndexPosition() {
		return indexPosition;
	}

	/**
	 * @return the nameNeedToDraw
	 */
	public boolean isNameNeedToDraw() {
		return nameNeedToDraw;
	}

	/**
	 * @return the hNeedToDraw
	 */
	public boolean ishNeedToDraw() {
		return hNeedToDraw;
	}

	/**
	 * @return the hNumNeedToDraw
	 */
	public boolean ishNumNeedToDraw() {
		return hNumNeedToDraw;
	}

	/**
	 * @return the chargeNeedToDraw
	 */
	public boolean isChargeNeedToDraw() {
		return chargeNeedToDraw;
	}

	/**
	 * @return the isotopeMassNeedToDraw
	 */
	public boolean isIsotopeMassNeedToDraw() {
		return isotopeMassNeedToDraw;
	}

	/**
	 * @return the indexNeedToDraw
	 */
	public boolean isIndexNeedToDraw() {
		return indexNeedToDraw;
	}

	/**
	 * Uses the same selection rule as paintFigure's foreground color, so callers can redraw the
	 * name in the matching color.
	 */
	public Color getAtomColor() {
		if (this.selected) {
			return selectedAtomColor;
		}
		else {
			return atomColor;
		}
	}

	/**
	 * Matches the color choice that drawIndex makes for the index text.
	 */
	public Color getIndexColor() {
		if ( this.selected) {
			return selectedIndexColor;
		}
		else {
			return indexColor;
		}
	}

	public Color getIsotopeMassColor() {
		return isotopeMassColor;
	}

	public Color getOvalBackgroundColor() {
		return mouseEnterBackGroundColor;
	}

	// #######################################################################
	// Draw
	// #######################################################################
	
	protected void paintFigure(Graphics graphics) {
		// Clears the flags first so that any part skipped in this pass reads false afterwards,
		// rather than keeping the previous paint's state.
		this.resetTextNeedToDraw();
		
		// Scales the base sizes, and the int cast truncates: a ratio of 1.25 gives a 12-point name
		// font (10 × 1.25 = 12.5) and an 8-point subscript font (7 × 1.25 = 8.75).
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

		Font newDefaultFont = ResourcesBuffer.getFont(
				"Times New Roman", (int) (10 * zoominratio), SWT.NORMAL); 
		
		Font newMassHNumFont = ResourcesBuffer.getFont(
				"Times New Roman", (int) (7 * zoominratio), SWT.NORMAL); 
		
		super.paintFigure(graphics);
		graphics.setAntialias(SWT.ON);

		//use newdefaultfont
		graphics.setFont(newDefaultFont);
		
		if (this.selected) {
			graphics.setForegroundColor(selectedAtomColor);
		} 
		else {
			graphics.setForegroundColor(atomColor);
		}

		// From here on, every Point is an offset from the figure's top-left corner.
		graphics.translate(bounds.x, bounds.y);

		// The H offset is computed as the name length times one character width, so it assumes
		// roughly equal widths for each character.
		int singleCharWidth = SWTUtil.convertWidthInCharsToPixels(
				newDefaultFont, 1);
		int singleCharHeight = SWTUtil.convertHeightInCharsToPixels(
				newDefaultFont, 1);

		// Starts at (0,0); a branch moves it down when a superscript such as the isotope mass or
		// the charge must sit above the name.
		Point namePosition = new Point();

		// In the hidden-carbon case only the index is drawn, at (0,0), and the name flag stays
		// false.
		if ( this.isCanHide() && (!displayProperty.isShowCarbon()) ) {
			// 原子可以隐藏且不显示碳，根据原子是否显示下标判断是否绘制
			// 绘制下标
			if (this.displayProperty.isShowIndex()) {
				Point indexPosition = new Point(namePosition.x,
						namePosition.y);
				drawIndex(graphics, indexPosition);
			}
		} 
		else {
			// 原子显示，原子下标根据displayProperty判断是否绘制
			if (this.charge == 0) {
				// 绘制同位素信号示
				if (this.displayProperty.isShowIsotope()) {
					// Neutral atom: the isotope mass is shown only when the mass is not the
					// element's default one.
					if (!MoleculeStructureElementUtil.isDefaultMassElement(
							this.name, this.mass)) {
						Point massPosition = new Point((int)(1* zoominratio), 0);
						drawIsotopeMass(graphics, massPosition);
						// Pushes the name down by half a character height plus one scaled pixel,
						// so the mass drawn at y=0 appears as a raised prefix.
						namePosition.y = singleCharHeight / 2 + (int) (1* zoominratio);
					}
				}

				// 绘制元素名
				namePosition.x = (int) (1* zoominratio);
				graphics.drawString(this.name, namePosition);
				this.nameNeedToDraw = true;
				this.nameString = this.name;
				this.namePosition = namePosition;
				
				// 绘制H
				int valenceForH = Math.abs(this.valence);
				valenceForH = valenceForH - this.bondValue;
				if (valenceForH > 0) {
					// The H goes just after the name. With zoom 1 and a one-letter name of width
					// w, x = 1 + w + 2.
					int hPositionX = namePosition.x + this.getName().length()
							* singleCharWidth + (int) (charSpace * zoominratio);
					int hPositionY = namePosition.y;
					Point hPosition = new Point(hPositionX, hPositionY);
					graphics.drawString("H", hPosition);
					
					this.hNeedToDraw = true;
					this.hString = "H";
					this.hPosition = hPosition;
					
					// 绘制H下标
					if (valenceForH > 1) {
						// The count sits one character width past the H and half a character
						// height plus one scaled pixel lower, which reads as a subscript.
						int hNumPositionX = hPosition.x + singleCharWidth
								+ (int) (charSpace * zoominratio);
						int hNumPositionY = hPosition.y + singleCharHeight / 2
								+ (int) (1* zoominratio);
						Point hNumPosition = new Point(hNumPositionX,
								hNumPositionY);

						String hNumString = Integer.toString(valenceForH);

						// Push and pop restore the name font and color after the smaller subscript
						// font has been used.
						graphics.pushState();
						graphics.setFont(newMassHNumFont);
						graphics.drawString(hNumString, hNumPosition);
						graphics.popState();
						this.hNumNeedToDraw = true;
						this.hNumString = hNumString;
						this.hNumPosition = hNumPosition;
					}
				}

			} 
			else {
				// For a charged atom with charge display on, the name is lowered by half a
				// character height whether or not an isotope mass is drawn, leaving room for the
				// charge above it.
				if (this.displayProperty.isShowCharge()) {
					// 绘制同位素信号示
					if (this.displayProperty.isShowIsotope()) {
						if (!MoleculeStructureElementUtil.isDefaultMassElement(
								this.name, this.mass)) {
							Point massPosition = new Point((int) (1* zoominratio), 0);
							drawIsotopeMass(graphics, massPosition);
						}
					}

					// 绘制元素名
					namePosition.x = (int) (1* zoominratio);
					namePosition.y = singleCharHeight / 2 + (int) (1* zoominratio);
					graphics.drawString(this.name, namePosition);
					
					this.nameNeedToDraw = true;
					this.nameString = this.name;
					this.namePosition = namePosition;
					

					// 绘制电荷数
					int chargePositionX = namePosition.x
							+ this.getName().length() * singleCharWidth
							+ (int) (charSpace * zoominratio);
					// This undoes the name's downward shift, so the charge lands at y=0 up and to
					// the right of the name, level with any isotope mass on the left.
					int chargePositionY = namePosition.y - singleCharHeight
							/ 2 - (int) (1* zoominratio);
					Point chargePosition = new Point(chargePositionX,
							chargePositionY);
					String chargeString = "";
					// Formats the sign after the magnitude: 2 gives "2+", 1 gives "+", −3 gives
					// "3-". The final else is reached only for −1, because charge 0 takes the
					// other branch.
					if (this.charge > 1) {
						chargeString = Integer.toString(this.charge) + "+";
					} 
					else if (this.charge == 1) {
						chargeString = "+";
					} 
					else if (this.charge < -1) {
						chargeString = Integer.toString(Math.abs(this.charge))
								+ "-";
					} 
					else {
						chargeString = "-";
					}

					graphics.drawString(chargeString, chargePosition);
					
					this.chargeNeedToDraw = true;
					this.chargeString = chargeString;
					this.chargePosition = chargePosition;
				} 
				else {
					// 绘制同位素信号示
					if (this.displayProperty.isShowIsotope()) {
						// Charge hidden: the atom is laid out like a neutral one, but without
						// hydrogens.
						if (!MoleculeStructureElementUtil.isDefaultMassElement(
								this.name, this.mass)) {
							Point massPosition = new Point((int) (1* zoominratio), 0);
							drawIsotopeMass(graphics, massPosition);
							namePosition.y = singleCharHeight / 2 + (int) (1* zoominratio);
						}
					}

					// 绘制元素名
					namePosition.x = (int) (1* zoominratio);
					graphics.drawString(this.name, namePosition);
					
					this.nameNeedToDraw = true;
					this.nameString = this.name;
					this.namePosition = namePosition;
				}
			}

			// 绘制下标
			if (this.displayProperty.isShowIndex()) {
				Point indexPosition = new Point(0, namePosition.y
						+ singleCharHeight / 2 + (int) (4* zoominratio));
				drawIndex(graphics, indexPosition);
			}
		}
	}
	
	/**
	 * Draws the mass number in blue at a 7-point font scaled by zoom, and records it as the
	 * isotope part. Null arguments are logged and nothing is drawn.
	 */
	private void drawIsotopeMass(Graphics graphics, Point position) {
		if (graphics == null || position == null) {
			NmrDPLog.proLogger().error("Param is null in drawIsotopeMass function!");
			return;
		}
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		Font newMassFont = ResourcesBuffer.getFont(
						"Times New Roman", (int) (7 * zoominratio), SWT.NORMAL); 
		
		// Saving the state keeps the blue color from leaking into the name that is drawn next.
		graphics.pushState();

		graphics.setForegroundColor(isotopeMassColor);

		TextLayout layout = new TextLayout(null);
		layout.setFont(newMassFont);

		layout.setText(String.valueOf(this.mass));
		layout.setAlignment(SWT.LEFT);

		graphics.drawTextLayout(layout, position.x, position.y);
		
		this.isotopeMassNeedToDraw = true;
		this.isotopeMassString = String.valueOf(this.mass);
		this.isotopeMassPosition = position;
		

		// A TextLayout holds native SWT resources, so it is disposed as soon as it has been drawn.
		layout.dispose();

		graphics.popState();
	}
	
	/**
	 * Draws the atom index at an 8-point font scaled by zoom: bold and red when the atom is
	 * selected, normal and black otherwise. Null arguments are logged and ignored.
	 */
	private void drawIndex(Graphics graphics, Point position) {
		if (graphics == null || position == null) {
			NmrDPLog.proLogger().error("Param is null in drawIndex function!");
			return;
		}

		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		Font newIndexFont = ResourcesBuffer.getFont(
				"Times New Roman", (int) (8 * zoominratio), SWT.NORMAL);
		
		Font newSelectedIndexFont = ResourcesBuffer.getFont(
				"Times New Roman", (int) (8 * zoominratio), SWT.BOLD);
		
		graphics.pushState();

		if (this.selected) {
			graphics.setForegroundColor(selectedIndexColor);
		} else {
			graphics.setForegroundColor(indexColor);
		}

		
		// The font is set on the layout rather than on the graphics, so the selection choice
		// applies to this text only.
		TextLayout layout = new TextLayout(null);
		
		if ( this.selected) {
			layout.setFont(newSelectedIndexFont);
		}
		else {
			layout.setFont(newIndexFont);
		}		

		
		layout.setText(String.valueOf(this.index));
		layout.setAlignment(SWT.LEFT);

		graphics.drawTextLayout(layout, position.x, position.y);

		this.indexNeedToDraw = true;
		this.indexString = String.valueOf(this.index);
		this.indexPosition = position;
		
		layout.dispose();

		graphics.popState();
	}

	/**
	 * Resets only the flags; the strings and positions keep their last values, so read them only
	 * when the matching flag is true.
	 */
	private void resetTextNeedToDraw() {
		this.nameNeedToDraw = false;
		
		this.hNeedToDraw = false;
		
		this.hNumNeedToDraw = false;
		
		this.chargeNeedToDraw = false;
		
		this.isotopeMassNeedToDraw = false;
		
		this.indexNeedToDraw = false;
	}
	
	 
	/**
	 * Passes the rectangle to the parent's layout manager as this figure's constraint; a parent
	 * must already be set.
	 */
	public void setLayout(Rectangle rect){
	    getParent().setConstraint (this, rect);
	}

}
