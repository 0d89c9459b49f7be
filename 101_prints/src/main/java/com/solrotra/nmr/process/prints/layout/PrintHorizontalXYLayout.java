/*
 * Lays out the labels of a 1D print diagram so that labels in one row don't overlap. layout sorts
 * the children into peak, integral and multiplet label lists. It gives PlaneIndexInfoFigure and
 * ExcitationRegionFigure children the parent's full bounds and places the rest from their
 * constraints. Order matters: integral labels first, then the other figures, whose
 * PrintTextCheckFigure rows calPeakLabelStartY reads to put peak labels below them, then peak and
 * multiplet labels. Labels start as one-label groups, which splitGroup merges until no neighbours
 * overlap. Integral and multiplet label methods are reached by reflection on classes loaded from
 * the prints bundle.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.figures.PlaneIndexInfoFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.figures.ExcitationRegionFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.prints.figures.AbstractFigure;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintPeakLabel;
import com.solrotra.nmr.process.prints.figures.PrintTextCheckFigure;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.osgi.framework.Bundle;

/**
 * 布局要求打印标签不能重叠，以合并出来的group进行布局，使peak label不重叠；
 * 峰标签在组内依次排开，如果峰不在标签范围内，则标签延伸到峰所在处。
 */
public class PrintHorizontalXYLayout extends XYLayout {

	public void layout(IFigure parent) {
		Iterator children = parent.getChildren().iterator();
		List<IFigure> otherFigures = new ArrayList<IFigure>();
		// 将Figure分类分别去加载.
		List<AbstractFigure> peakLabels = new ArrayList<AbstractFigure>();
		List<AbstractFigure> inteLabels = new ArrayList<AbstractFigure>();
		List<AbstractFigure> multipletLabels  = new ArrayList<AbstractFigure>();

		IFigure figure;
		while (children.hasNext()) {
			figure = (IFigure) children.next();
			if (figure instanceof AbstractFigure) {
				// 峰标签
				if (((AbstractFigure) figure).getType()
						.equals(DPElementType.Peak)) {
					peakLabels.add((AbstractFigure) figure);
				}
				// 积分标签
				else {
					if (((AbstractFigure) figure).getType().equals(
							DPElementType.Integral)) {
						inteLabels.add((AbstractFigure) figure);
					} else {
						if (((AbstractFigure) figure).getType().equals(
								DPElementType.Multiplet)) {
							multipletLabels.add((AbstractFigure) figure);
						}
					}
				}
			} else {
				if (figure instanceof PlaneIndexInfoFigure) {
					figure.setBounds(parent.getBounds().getCopy());
					continue;
				}
				if(figure instanceof ExcitationRegionFigure) {
					figure.setBounds(parent.getBounds().getCopy());
				} else {
					otherFigures.add(figure);
				}
			}
		}

		// 积分标签布局完成
		layoutIntegrationLabels(parent, inteLabels);
		
		//复杂文本标签布局
		layoutOthers(parent, otherFigures);
		
		//峰标签Y的确定
		int peakOffset = calPeakLabelStartY(parent,otherFigures);
		// peakOffset depends on the check figures that layoutOthers has just placed, so this call
		// must come after it.
		layoutPeakLabels(parent, peakLabels, peakOffset);


		layoutMultipletLabels(parent,multipletLabels);


	}

	private void layoutMultipletLabels(IFigure parent, List<AbstractFigure> multipletLabels) {
		if(multipletLabels==null || multipletLabels.size()==0) return;

		Iterator children = multipletLabels.iterator();

		try {
			// The label class is looked up by name in the prints bundle. If the bundle is missing,
			// a warning is logged and no multiplet label is placed.
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.process.prints");
			if (bundle == null) {
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.process.prints)");
				return;
			}

			// Class figure region rectangle
			Class pMultipletLabelClazz = bundle.loadClass("com.solrotra.nmr.process.prints.figures.PrintMultipletLabel");
			Method rectangleMethod = pMultipletLabelClazz.getMethod("getRectangle");

			Rectangle bound;
			AbstractFigure multipletLabel;
			while(children.hasNext()){
				multipletLabel = (AbstractFigure)children.next();
				// getRectangle is invoked on each entry, so every entry must be a
				// PrintMultipletLabel. Otherwise invoke throws IllegalArgumentException, and the
				// catch below ends the loop.
				bound = (Rectangle)rectangleMethod.invoke(multipletLabel);

				// The label spans its rectangle's x range, widened by 3 pixels on each side, over
				// the parent's full height: x 100, width 40 becomes x 97, width 46.
				multipletLabel.setBounds(new Rectangle(bound.x - 3,parent.getBounds().y,bound.width + 6,parent.getBounds().height));
			}

		} catch (ClassNotFoundException e) {
			// Any reflection failure is only logged. Labels handled before the failure keep their
			// new bounds, and the rest are left as they were.
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (SecurityException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (NoSuchMethodException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (IllegalAccessException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (IllegalArgumentException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		}
	}

	/**
	 * 峰标签的布局
	 * @param parent
	 * @param peakLabels
	 * @param peakOffset
	 */
	private void layoutPeakLabels(IFigure parent,
			List<AbstractFigure> peakLabels, int peakOffset) {
		if(peakLabels == null || peakLabels.size() == 0)return;
		// Every peak label gets the same text height so that they line up in one row.
		int textHeight = calPeakLabelTextHeight(peakLabels);

		Iterator children = peakLabels.iterator();

		//最终的排版组(同排组)
		List<PrintPeakLayoutGroup> groups = new ArrayList<PrintPeakLayoutGroup>();
		
		int minWidth = 0;
		int height = 0;

		while (children.hasNext()) {
			// Each peak label starts in its own group: a minWidth-wide box centred on the peak at
			// row y peakOffset. For example, x 200 and minWidth 40 give a box from 180 to 220.
			PrintPeakLayoutGroup group = new PrintPeakLayoutGroup();
			PrintPeakLabel peakLabel = (PrintPeakLabel) children.next();

			//设置该峰标签的高度以同排
			peakLabel.setTextHeight(textHeight);

			Point point = peakLabel.getStartPoint();
			// MINWIDTH and HEIGHT are read from each label in turn. The final pass below uses the
			// values from the last label read for every group.
			minWidth = peakLabel.MINWIDTH;
			height = peakLabel.HEIGHT;

			int x = point.x;

			// The peak is checked against the label's own parent. A peak whose x lies outside that
			// horizontal span gets an empty rectangle and joins no group.
			Rectangle parentBounds = peakLabel.getParent().getBounds();

			//越界检查
			if ((x < parentBounds.x)
					|| (x > (parentBounds.x + parentBounds.width))) {

				peakLabel.setBounds(new Rectangle());

			} else {

				//add a peak label to the group (即:同排组)
				//规定:峰标签应在同一排、不重叠、尽量居中)
				group.addFigure(peakLabel);
				//使峰标签居中
				group.setBounds(new Rectangle(x - minWidth / 2, peakOffset,
						minWidth, height));
				
				//add the group (即:同排组)
				groups.add(group);
			}

		}

		//检查同排组以保证不重叠
		splitGroup(groups);
		
		//对每个同排组进行最终布局
		for (PrintPeakLayoutGroup group : groups) {

			// Inside a merged group, labels take consecutive minWidth slots from the group's left
			// edge, in the order they were added.
			for (int i = 0; i < group.getFigures().size(); i++) {
				IFigure figure = group.getFigures().get(i);
				PrintPeakLabel peakLabel = (PrintPeakLabel) figure;

				int startX = peakLabel.getStartPoint().x;
				int x = group.getBounds().x + i * minWidth;
				int width = minWidth;
				
				peakLabel.setAligment(SWT.LEFT);
				// If the peak lies right of the slot's end, the label is widened rightward to
				// reach it and stays left-aligned: slot x 180, minWidth 40 and startX 250 give
				// width 71. If the peak lies left of the slot, the label starts at the peak and is
				// right-aligned: startX 150 gives x 150, width 70.
				if(startX >= (x + minWidth)) {
					width = startX - x + 1;
				} else {
					if(startX < x) {
						width = x - startX + minWidth;
						x = startX;
						peakLabel.setAligment(SWT.RIGHT);
					}
				}
								
				//标签的高度和位置
				figure.setBounds(new Rectangle(x, group.getBounds().y, width,
						height));
			}
		}
	}

	private void layoutIntegrationLabels(IFigure parent,
			List<AbstractFigure> integrationLabels) {

		if(integrationLabels==null || integrationLabels.size()==0) return;

		Iterator children = integrationLabels.iterator();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.process.prints");
			if (bundle == null) {
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.process.prints)");
				return;
			}
			
			//Class figure region rectangle
			Class integralLabelClazz = bundle.loadClass("com.solrotra.nmr.process.prints.figures.PrintIntegrationLabel");
			// Every entry must be a PrintIntegrationLabel, since these methods are invoked on it
			// by reflection. MINWIDTH is read with a null target because getInt is given no
			// instance.
			Method getStartIndexMethod = integralLabelClazz.getMethod("getStartIndex");
			Method getEndIndexMethod = integralLabelClazz.getMethod("getEndIndex");
			Method setTextStartPMethod = integralLabelClazz.getMethod("setTextStartP", int.class);
			Method setTextEndPMethod = integralLabelClazz.getMethod("setTextEndP", int.class);
			//Class static field
			Field minWidthField = integralLabelClazz.getField("MINWIDTH");
			//Field value
			int minWidth = minWidthField.getInt(null);

			List<PrintPeakLayoutGroup> groups  = new  ArrayList<PrintPeakLayoutGroup>();

			while(children.hasNext()){
				
				AbstractFigure inteLabel = (AbstractFigure)children.next();
			
				// The parent must be a PrintDiagFigure. Its CoordinateTf turns the label's start
				// and end data indices into x pixels.
				CoordinateTf ctf = ((PrintDiagFigure)parent).getCoordinateTf();
				int startX = ctf.transformX(((Integer)getStartIndexMethod.invoke(inteLabel)).intValue());
				int endX = ctf.transformX(((Integer)getEndIndexMethod.invoke(inteLabel)).intValue());
				
				int middleX = (startX + endX)/2;
				
				// An integral whose start lies left of its parent's bounds, or whose end lies past
				// their right edge, gets an empty rectangle and no group.
				Rectangle parentBounds = inteLabel.getParent().getBounds();
				//越界检查
				if( (startX < parentBounds.x) || endX > parentBounds.getBottomRight().x) {
				
					inteLabel.setBounds(new Rectangle());
					
				} else {
					// The group is minWidth wide, centred on the middle of the integral and as
					// tall as the parent: startX 100, endX 200 and minWidth 60 give x 120.
					PrintPeakLayoutGroup group = new PrintPeakLayoutGroup();
					group.addFigure(inteLabel);
					//使积分标签文字居中于积分区间
					group.setBounds(new Rectangle(middleX - minWidth/2 ,
							parentBounds.y, minWidth,parentBounds.height));
					groups.add(group);
				}
			}
			
			//检查同排组以保证不重叠
			splitGroup(groups);
			
			for (PrintPeakLayoutGroup group : groups) {
				for (int i=0;i<group.getFigures().size();i++) {
					IFigure figure = group.getFigures().get(i);
					
					//Figure Note: AbstractFigure  PrintIntegrationLabel
					AbstractFigure peakLabel = (AbstractFigure)figure;
					// Labels in a merged group get consecutive text slots. In a group at x 120
					// with minWidth 60, the second label's text runs from 180 to 240, while its
					// figure bounds cover the whole parent.
					int x = group.getBounds().x + i * minWidth;
					int y = x + minWidth;
					
					figure.setBounds(new Rectangle(parent.getBounds().x, parent.getBounds().y, parent.getBounds().width, parent.getBounds().height));
					setTextStartPMethod.invoke(peakLabel, x);
					setTextEndPMethod.invoke(peakLabel, y);
				}
			}

		} catch (ClassNotFoundException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (NoSuchFieldException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (SecurityException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (NoSuchMethodException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (IllegalAccessException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (IllegalArgumentException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} catch (InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		}
	}

	
	
	
	/**
	 * 布局复杂文本性质标签
	 *             
	 * @param parent
	 * @param children
	 *            待布局的图形
	 */
	private void layoutOthers(IFigure parent, List<IFigure> children) {

		if(children == null || children.size() == 0) return;
		
		Iterator otherFigures = children.iterator();
		Point offset = getOrigin(parent);
		IFigure f;
		Rectangle bounds;
		
		// The number of children of the parent's parent is used as the row count for check
		// figures.
		int size = parent.getParent().getChildren().size();
		while (otherFigures.hasNext()) {
			f = (IFigure) otherFigures.next();
			bounds = (Rectangle) getConstraint(f);
			// Children without a constraint are skipped, including check figures.
			if (bounds == null)
				continue;
			
			//对于CheckFigure的处理
			if (f instanceof PrintTextCheckFigure) {
				PrintTextCheckFigure checkFigure = (PrintTextCheckFigure)f;
				
				//计算高度等
				int height = PrintLayoutUtils.getStringSize(checkFigure.getText(), checkFigure.getDefaultFont()).y;
				
				int x = parent.getBounds().x;
				int y;
				// In split mode, rows divide the parent height into size equal bands: height 300,
				// size 3, index 0 give y = top + 1 + 100. Otherwise rows stack from the top at the
				// text height plus 6: size 3, index 0, height 14 give y = top + 40.
				if(((PrintDiagFigure)parent).isSplited()) {
					y = parent.getBounds().y + 1 + Math.round(parent.getBounds().height * (size - checkFigure.getIndex() - 2) * 1f/size);
				} else {
					y = parent.getBounds().y+ (size - checkFigure.getIndex() - 1) * (height+ 6);
				}
				checkFigure.setBounds(new Rectangle(x, y, parent.getBounds().width, height + 1));
				continue;
			}

			// A -1 side in a constraint means that side uses the preferred size. The copy keeps
			// the stored constraint unchanged for later passes.
			if (bounds.width == -1 || bounds.height == -1) {
				Dimension preferredSize = f.getPreferredSize(bounds.width,
						bounds.height);
				bounds = bounds.getCopy();
				if (bounds.width == -1)
					bounds.width = preferredSize.width;
				if (bounds.height == -1)
					bounds.height = preferredSize.height;
			}

			// Constraints are relative to the client-area origin returned by getOrigin.
			bounds = bounds.getTranslated(offset);
			f.setBounds(bounds);
		}

	}

	/**
	 * 合并x值有重叠的图形组，直到没有重叠为止
	 * 
	 * @param groups
	 */
	private void splitGroup(List<PrintPeakLayoutGroup> groups) {

		if (groups == null || groups.size() == 0)
			return;

		int oldLength = groups.size();
		
		//此组越界方法：右结束和左开始(合并成一组)
		for (int i = 0; i < groups.size() - 1; i++) {
			PrintPeakLayoutGroup leftGroup = groups.get(i);

			//防止越界
			if (i + 1 <= groups.size() -1) {
				PrintPeakLayoutGroup rightGroup = groups.get(i + 1);
				
				//合并
				if(leftGroup.getBounds().getBottomRight().x - rightGroup.getBounds().getBottomLeft().x > 0) {
					// Groups merge only when the left one's right edge passes the right one's left
					// x; edges that just touch stay apart. After the removal, index i+1 holds the
					// following group, so the merged group is compared with it only on the next
					// pass.
					leftGroup.union(rightGroup);
					groups.remove(i+1);
				}
				
			}
		}
		
		// Recursion continues until a pass merges nothing. For example, boxes 0-40, 30-70 and
		// 60-100 merge the first two in pass one, then the result with the third in pass two.
		int newLength = groups.size();
		
		//结束合并调用
		if(oldLength == newLength) return;
		
		///重新调用:直到最后合并完
		splitGroup(groups);
	}
	
	/**
	 * 得到峰标签的起始Y值
	 * 
	 * @param parent
	 * @param children
	 * @return
	 */
	private int calPeakLabelStartY(IFigure parent, List<IFigure> children) {
				
		// With no other figures, the peak row starts at the top of the client area.
		if(children == null || children.isEmpty()) return parent.getClientArea().y;
				
		Iterator otherFigures = children.iterator();
		IFigure f;
		while (otherFigures.hasNext()) {
			f = (IFigure) otherFigures.next();

			//取第一个CheckFigure的下方作为起始Y
			if (f instanceof PrintTextCheckFigure) {
				PrintTextCheckFigure checkFigure = (PrintTextCheckFigure)f;
				// Only the first check figure in list order counts. layoutOthers set its bounds
				// just before, and the peak row starts one pixel below it.
				return checkFigure.getBounds().y + checkFigure.getBounds().height + 1;
			}			
		}

		return parent.getClientArea().y;
	}
	
	/**
	 * 根据字符串长度设定峰label的高度，
	 *             
	 * @param peakLabels
	 * @return
	 */
	private int calPeakLabelTextHeight(List<AbstractFigure> peakLabels) {
		
		if(peakLabels==null || peakLabels.isEmpty()) {
			// Empty input gives a text height of 0.
			NmrDPLog.proLogger().info("Input is null!");
			return 0;
		}
		
		Iterator children = peakLabels.iterator();
		
		String strPPMValue;	
		try {
			int maxCharSize = 0;
			while(children.hasNext()) {
				strPPMValue = ((PrintPeakLabel)children.next()).getText();
				if (strPPMValue.length() > maxCharSize) {
					maxCharSize = strPPMValue.length();
				}
			}
			// The width of the longest text's character count plus one, measured in the first
			// label's font, becomes the common text height.
			return SWTUtil.convertWidthInCharsToPixels(peakLabels.get(0).getFont(), maxCharSize + 1);
		} catch (Exception e) {
			// Any exception while reading the texts, such as a ClassCastException from an entry
			// that is not a PrintPeakLabel, is logged and gives 0.
			NmrDPLog.proLogger().warn(e.getMessage());
			return 0;
		}
	}

}
