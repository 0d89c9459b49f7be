/*
 * Draws one atom label of a molecule structure: the element name, hydrogens with a count
 * subscript, an isotope mass at the top left, a charge at the top right and an index below, each
 * switched by the copied display property. Colour follows state, with selected winning over
 * assigned and assigned over black, for both name and index. Positions are worked out by hand in
 * paintFigure from the size of one character of the figure's font, relative to the top-left corner
 * of the bounds. The setters only store values and do not repaint.
 */
package com.solrotra.nmr.analysis.multiplets.figures;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

public class DPChemicalElementFigure extends Figure {

	/**
	 * Pixel gap between the name and the text drawn to its right.
	 */
	public static final int charSpace = 2;
	
	// 元素名称：字体为Times New Roman、大小为10、无特殊字型
	public static final Font defaultFont = ResourcesBuffer.getFont("Times New Roman", 10, SWT.NORMAL);
	
	// 序号：字体为Times New Roman、大小为8、无粗体
	public static final Font unassignedIndexFont = ResourcesBuffer.getFont("Times New Roman", 8, SWT.NORMAL);
	
	// 序号：字体为Times New Roman、大小为8、粗体
	public static final Font assignedIndexFont = ResourcesBuffer.getFont("Times New Roman", 8, SWT.BOLD);
	
	// 质量数H数字：字体为Times New Roman、大小为7、无特殊字型
	public static final Font massHNumFont = ResourcesBuffer.getFont("Times New Roman", 7, SWT.NORMAL);

	// 元素名称
	private String name = null;

	// 元素编号
	private int index = 0;

	// 化合价
	private int valence = 0;

	// 质量数
	private int mass = 0;

	// 电荷数
	private int charge = 0;
	
	// 元素键值
	private int bondValue = 0;
	
	// 显示属性
	private DisplayProperty displayProperty = null;
	
	// 可否隐藏
	private boolean canHide = false;

	// 选中状态
	private boolean selected = false;

	// 是否被关联化学位移图信息
	private boolean assigned = false;

	// 默认为黑色
	private static Color defaultColor = ColorConstants.black;

	// 选中为绿色
	private static Color selectedColor = ColorConstants.darkGreen;

	// 关联未选中为红色
	private static Color assignedUnselectedColor = ColorConstants.red;

	// 鼠标悬停时的背景颜色
	private static Color mouseEnterBackGroundColor = new Color(null, 120, 170,
			255);

	// 质量数为蓝色
	private static Color isotopeMassColor = ColorConstants.blue;

	// 序号默认颜色为黑色
	private static Color defaultIndexColor = ColorConstants.black;

	// 选中时的序号为绿色
	private static Color selectedIndexColor = ColorConstants.darkGreen;

	// 关联未选中时的序号为红色
	private static Color assignedUnselectedIndexColor = ColorConstants.red;

	public DPChemicalElementFigure() {
		// 设置背景为透明
		setOpaque(false);
		setFont(defaultFont);
	}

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

	public void setDisplayProperty(DisplayProperty displayProperty) {
		// Stores a copy, so later changes to the caller's object do not reach this figure.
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

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}
	
	/**
	 * The display property is read on every path through this method, so setDisplayProperty must
	 * be called before the first paint.
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		
		super.paintFigure(graphics);

		// 打开抗锯齿
		graphics.setAntialias(SWT.ON);

		if (selected) {
			graphics.setForegroundColor(selectedColor);
		} else if (assigned) {
			// 关联了的元素
			graphics.setForegroundColor(assignedUnselectedColor);
		} else {
			graphics.setForegroundColor(defaultColor);
		}
			
		graphics.translate(bounds.x, bounds.y);
		
		// 每个字符的宽度
		int singleCharWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), 1);
		
		// 每个字符的高度
		int singleCharHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);

		Point namePosition = new Point();
		
		// 可隐藏且不显示碳原子时，只绘制序号
		if (isCanHide() && !displayProperty.isShowCarbon()) {
			if (displayProperty.isShowIndex()) {
				Point indexPosition = new Point(namePosition.x,
						namePosition.y);
				drawIndex(graphics, indexPosition);
			}
			return;
		}
		
		
		
		if (charge == 0) {
			if (displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
				// 需要绘制质量数			
				Point massPosition = new Point(1, 0);
				drawIsotopeMass(graphics, massPosition);
				
				// The mass sits above the name, so the name drops by half a character plus one;
				// with a 14-pixel character height it moves to y = 8.
				namePosition.y = singleCharHeight/2 + 1;
			}
			
			namePosition.x = 1;
			graphics.drawString(name, namePosition);
			
			// Hydrogens are the valence not used by bonds; valence 4 with bondValue 1 gives 3,
			// drawn as H with a subscript 3, while a bondValue of 4 gives 0 and no H.
			int hNeed = Math.abs(valence) - bondValue;
			
			if (hNeed > 0) {
				
				// H的x坐标
				int hPositionX = namePosition.x + getName().length() * singleCharWidth + charSpace;			
				int hPositionY = namePosition.y;
				
				Point hPosition = new Point(hPositionX, hPositionY);
				// 绘制H
				graphics.drawString("H",hPosition);
				
				if (hNeed > 1) {
					// H的数目大于1，需要绘制下标数目
				    int hNumPositionX = hPosition.x + singleCharWidth + charSpace;			
				    int hNumPositionY = hPosition.y + singleCharHeight / 2 + 1;
				    					
				    Point hNumPosition = new Point(hNumPositionX, hNumPositionY);
				    String hNumString = Integer.toString(hNeed);
				    
				    graphics.pushState();
				    // The state is pushed first so the smaller subscript font does not carry over
				    // to the text drawn after it.
				    graphics.setFont(massHNumFont);
				    // 绘制H的数目
				    graphics.drawString(hNumString, hNumPosition);
				    graphics.popState();
				}
				
			}		
		} else {
			
			// 是否显示电荷数
			if (displayProperty.isShowCharge()) {
				if (displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
					// 需要绘制质量数			
					Point massPosition = new Point(1, 0);
					drawIsotopeMass(graphics, massPosition);
				}
				
				namePosition.x = 1;
				// A shown charge always drops the name, whether or not a mass is drawn, so the
				// charge lands at y = 0 above it.
				namePosition.y = singleCharHeight/2 + 1;
				graphics.drawString(name, namePosition);
				
				// x坐标
				int chargePositionX = namePosition.x + getName().length() * singleCharWidth + charSpace;
				
				// y坐标在上,即-1
				int chargePositionY = namePosition.y - singleCharHeight / 2 - 1;
				
				Point chargePosition = new Point(chargePositionX, chargePositionY);
				
				String chargeString = "";

				// The number appears only for magnitudes above one: 2 gives "2+", 1 gives "+", -3
				// gives "3-", and this branch's final else covers only -1, giving "-".
				if (charge > 1 ) {
					chargeString = Integer.toString(charge) + "+";
				} else if (charge == 1) {
					chargeString = "+";
				} else if (charge < -1) {
					chargeString = Integer.toString(Math.abs(charge)) + "-";					
				} else {
					chargeString = "-";									
				}
				
				graphics.drawString(chargeString, chargePosition);
			} else {
				
				if (displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
					// 需要绘制质量数			
					Point massPosition = new Point(1, 0);
					drawIsotopeMass(graphics, massPosition);
					
					namePosition.y = singleCharHeight / 2 + 1;
				}
				namePosition.x = 1;
				graphics.drawString(name, namePosition);

			}	

		}
		
		if (displayProperty.isShowIndex()) {
			
			// The index goes under the name, half a character plus four pixels below its top, so
			// it follows a name lowered for mass or charge.
			Point indexPosition = new Point(0, namePosition.y + singleCharHeight / 2 + 4);
			drawIndex(graphics, indexPosition);
		}
		
	}

	/**
	 * 绘制同位素质量数
	 * @param graphics
	 * @param position
	 */
	private void drawIsotopeMass(Graphics graphics, Point position) {
		
		// Draws the mass number in blue in the small font, with a TextLayout created and disposed
		// on each call; the pushed state restores the colour afterwards.
		if (graphics == null || position == null) {
			NmrDPLog.proLogger().error("Param is null in drawIsotopeMass function!");
			return ;
		}
		
		graphics.pushState();
		graphics.setForegroundColor(isotopeMassColor);
		
		TextLayout layout = new TextLayout(null);
		
		layout.setFont(massHNumFont);		
		layout.setText(String.valueOf(mass));
		layout.setAlignment(SWT.LEFT);
		
		graphics.drawTextLayout(layout, position.x, position.y);
		layout.dispose();
		
		graphics.popState();
		
	}

	/**
	 * 绘制序号
	 * @param graphics
	 * @param position
	 */
	private void drawIndex(Graphics graphics, Point position) {
		
		if (graphics == null || position == null) {
			NmrDPLog.proLogger().error("Param is null in drawIndex function!");
			return ;
		}
		
		graphics.pushState();
		
		// Selection decides the colour, but the bold font depends only on assigned, so a selected
		// and assigned index is green and bold.
		if (selected) {
			graphics.setForegroundColor(selectedIndexColor);
		} else if (assigned) {
			graphics.setForegroundColor(assignedUnselectedIndexColor);
		} else {
			graphics.setForegroundColor(defaultIndexColor);			
		}
		
		TextLayout layout = new TextLayout(null);
		if (assigned) {
			layout.setFont(assignedIndexFont);
		}else {
			layout.setFont(unassignedIndexFont);
		}
		layout.setText(String.valueOf(index));
		layout.setAlignment(SWT.LEFT);
		
		graphics.drawTextLayout(layout, position.x, position.y);
		layout.dispose();
		
		graphics.popState();		
	}

	/**
	 * The rectangle becomes this figure's constraint in its parent's layout, so the figure must
	 * already have a parent.
	 */
	public void setLayout(Rectangle rect) {
		this.getParent().setConstraint(this, rect);
	}	

}
