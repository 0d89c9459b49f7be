/*
 * Renders one whole print page, held in a PrintFigure, onto an AWT Graphics2D so the page can be
 * produced through AWT drawing calls instead of draw2d. paint walks the figure tree in a fixed
 * order: the dashed page frame, then each visible workspace, then logos, acquisition parameters
 * and description text. A workspace is drawn either as 1D traces with their grid, axes and labels,
 * or as 2D contour plots with their labels, axes and projections, and its first molecule structure
 * comes after that. SWT fonts and colors stored on the figures are converted to AWT when they are
 * used, and text sizes come from this Canvas's own AWT font metrics. Temporary translations and
 * rotations for rotated text are undone right after the text is drawn, while color, font and
 * stroke are mostly just overwritten by the next step.
 */
package com.solrotra.nmr.process.prints.action.helper;

import com.solrotra.nmr.process.common.editor.figures.DPGridLayer;
import com.solrotra.nmr.process.common.editor.figures.PlaneIndexInfoFigure;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.prints.figures.DescriptionFigure;
import com.solrotra.nmr.process.prints.figures.LogoFigure;
import com.solrotra.nmr.process.prints.figures.PWorkspaceContainerFigure;
import com.solrotra.nmr.process.prints.figures.ParamsFigure;
import com.solrotra.nmr.process.prints.figures.PrintAxisFigure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond1DownFigure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond1Figure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond1UpFigure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond2Figure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond3Figure;
import com.solrotra.nmr.process.prints.figures.PrintDPChemicalElementFigure;
import com.solrotra.nmr.process.prints.figures.PrintDPMoleculeStructureContainerFigure;
import com.solrotra.nmr.process.prints.figures.PrintDiagContainerFigure;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure2D;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.figures.PrintGridLayer;
import com.solrotra.nmr.process.prints.figures.PrintIntegrationLabel;
import com.solrotra.nmr.process.prints.figures.PrintIntegrationLabel2D;
import com.solrotra.nmr.process.prints.figures.PrintMultipletLabel;
import com.solrotra.nmr.process.prints.figures.PrintPeakFigure2D;
import com.solrotra.nmr.process.prints.figures.PrintPeakLabel;
import com.solrotra.nmr.process.prints.figures.PrintProjectionFigure;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.PrintFigureUtilsForPDF;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Canvas subclass used as the drawing target; it also supplies the AWT FontMetrics that
 * getStrWidth and getStrWidth2 rely on.
 */
public class ExportPDFCanvas extends Canvas{
	 
	private static final long serialVersionUID = 1L;
	/**
	 * Root of the page: every list drawn by paint is collected from this figure or from its
	 * workspaces with DPPrintUtils.getChildren.
	 */
	private PrintFigure printFigure = null;
	/**
	 * Resolution factor passed to getAwtPoints when 1D traces and projection lines are turned into
	 * AWT points.
	 */
	private double resStyle = 1;
	//PDF线宽
	private float lineWidth1D = 0.5f;
	/**
	 * Contour stroke width: wsFigureToAWT2D sets it after the data scale, so it is measured in
	 * data units, whereas lineWidth1D is applied to 1D traces and projection lines in page units.
	 */
	private float lineWidth2D = 0.5f;
	/**
	 * 构造函数，将PrintFigure图形进行初始化，PrintFigure图形包含了整页的所有图形。
	 * @param printFigure PrintFigure图形
	 */
	public ExportPDFCanvas(PrintFigure printFigure,double style,float lineWidth1D,float lineWidth2D){
		// The canvas takes the page figure's position and size so that it covers the same area
		// that paint draws; the style and both widths are kept for the drawing helpers.
		this.printFigure = printFigure;
		Rectangle rectangle = printFigure.getBounds();
		this.setBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		this.resStyle = style;
		this.lineWidth1D = lineWidth1D;
		this.lineWidth2D = lineWidth2D;
	}
	
	/**
	 * 重写paint方法，此方法用于绘画AWT图形。对于PrintFigure中所含有的AWT图形都用本方法进行绘制出图。
	 */
	public void paint(Graphics g){
		//将画笔转换成Graphics2D类型。
		Graphics2D g2d = (Graphics2D)g; 

		//获得整页的边界。
		Rectangle bounds = printFigure.getBounds();
		//获得整页的印刷区域。
		Rectangle borderLayout = printFigure.getBorderLayout();
		
		//如果边框可见，则需要画出虚框。
		if(printFigure.isBorderVisible()){
			// The dashed frame marks the printable area: borderLayout is relative to the page, so
			// the page origin is added and the frame is moved one pixel up and left. For example,
			// a page at (0, 0) with a layout at (20, 30) gives a frame at (19, 29), drawn with 2
			// px on and 2 px off.
			g2d.setColor(Color.gray);
			 BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,  
		              BasicStroke.JOIN_BEVEL,10, new float[]{2,2}, 0);
			 g2d.setStroke(stroke);
			g2d.drawRect(bounds.x+borderLayout.x-1, bounds.y+borderLayout.y-1, borderLayout.width, borderLayout.height);
		}
		// Default AWT font handed to the 1D and 2D helpers; the 1D helper derives sizes 10 and 16
		// from it, and the parameter and description steps reset the graphics to it.
		Font font = new Font("Arail", Font.PLAIN, 16);
		
		// An empty workspace list ends paint here, so a page without workspaces gets no logos,
		// parameters or descriptions, and the graphics is not disposed.
		List<PWorkspaceContainerFigure> wsfigures = getWorkspaces();
		
		if (wsfigures.size() == 0){
			return;	
		}
		for(PWorkspaceContainerFigure wsFigure :wsfigures ){
			if(!wsFigure.isVisible() ){
				continue;
			}
		
	
			// A workspace is drawn as 1D when it holds any PrintDiagFigure; only when it holds
			// none are its PrintDiagFigure2D figures drawn, so 1D wins if both kinds are present.
			List<PrintDiagContainerFigure> diagContainerFigures = DPPrintUtils.getChildren(wsFigure,PrintDiagContainerFigure.class) ;
			//一维打印图形
			List<PrintDiagFigure> printDiagFigures = getPrintDiagFigure(wsFigure);
			//二维打印图形
			List<PrintDiagFigure2D> printDiagFigure2ds = getPrintDiagFigure2D(wsFigure);
			//有一维图时按一维打印
			if(printDiagFigures.size()>0){
				// Traces are read again for each visible container so that each container's traces
				// are paired with its own grid layer, axes and labels; the workspace-wide list
				// above only chooses the 1D branch.
				for(PrintDiagContainerFigure diagContainerFigure:diagContainerFigures){
					if(!diagContainerFigure.isVisible() ){
						continue;
					}
					printDiagFigures = DPPrintUtils.getChildren(diagContainerFigure,PrintDiagFigure.class) ;
					// A visible container needs at least one grid layer and one trace, because
					// both lists are read with get(0). The first trace's bounds are filled with
					// the grid layer background before any trace is drawn, so every trace in the
					// container paints over that fill.
					PrintGridLayer gridLayer = DPPrintUtils.getChildren(diagContainerFigure, PrintGridLayer.class).get(0);
					//定下背景颜色
					Rectangle r = printDiagFigures.get(0).getBounds();
					g2d.setPaint(colorFromSWT(gridLayer.getBackgroundColor()));
					g2d.fillRect(r.x, r.y, r.width, r.height);
					for(PrintDiagFigure printDiagFigure:printDiagFigures){
						
						
						wsFigureToAWT1D(g2d, font, diagContainerFigure, printDiagFigure,gridLayer);
						
						// The text-check string is right aligned 30 px inside its figure, with its
						// baseline half a font height below the vertical middle: for a figure at x
						// 100 and width 400 and text 60 px wide it starts at x 410. Color and font
						// are put back afterwards so the next trace starts from the same state.
						if(printDiagFigure.getTextCheckFigure() != null && printDiagFigure.getTextCheckFigure().isVisible()){
							Color oldColor = g2d.getColor();
							Font oldFont = g2d.getFont();
							g2d.setFont(fontFromSWT(printDiagFigure.getTextCheckFigure().getFont()));
							g2d.setColor(colorFromSWT(printDiagFigure.getForegroundColor()));
							Rectangle rect = printDiagFigure.getTextCheckFigure().getBounds();
							Point size = getStrWidth(printDiagFigure.getTextCheckFigure().getText(),g2d.getFont());
							int x = rect.x + rect.width - size.x - 30;
							int y = rect.y+ rect.height/2 + size.y/2;
							g2d.drawString(printDiagFigure.getTextCheckFigure().getText(), x, y);
							g2d.setColor(oldColor);
							g2d.setFont(oldFont);
						}
					}
				}
			}
			//打印二维
			else if(printDiagFigure2ds.size()>0){
				// Each 2D plot area is cleared and filled white before drawing, replacing whatever
				// the page held there; the previous color is restored afterwards.
				for(PrintDiagFigure2D printDiagFigure2D:printDiagFigure2ds){
					Rectangle newClip = printDiagFigure2D.getBounds();
					g2d.clearRect(newClip.x, newClip.y, newClip.width, newClip.height);
					Color oldColor = g2d.getColor();
					g2d.setColor(Color.white);
					g2d.fillRect(newClip.x, newClip.y, newClip.width, newClip.height);
					g2d.setColor(oldColor);		

					wsFigureToAWT2D(g2d, font, wsFigure, printDiagFigure2D);

					
				}
			}
			// Set the paint as PrintPMSContainerFigure figure
			List<PrintDPMoleculeStructureContainerFigure> pmsContainerFigures = DPPrintUtils.getChildren(wsFigure,PrintDPMoleculeStructureContainerFigure.class);
			// Only the first molecule-structure container of a workspace is drawn, after its
			// traces or plots.
			if(!pmsContainerFigures.isEmpty()){
				PrintDPMoleculeStructureContainerFigure pmsContainerFigure = pmsContainerFigures.get(0);
				
				drawPrintStructureFigureByAWT(pmsContainerFigure,g2d);
			}
		}
		// Logos are drawn after every workspace, so a logo overlapping a plot paints over it.
		g2d.setColor(Color.BLACK);
		//打印logo图形。
		List<LogoFigure> logoFigures = getLogoFigures();
		if(logoFigures.size()>0){
			for(LogoFigure logoFigure:logoFigures){
				if(!logoFigure.isVisible()){
					continue;
				}
				bounds = logoFigure.getBounds();
				 Image image = null;
					try {
						 String imagPath = logoFigure.getImagePath();
						// A path starting with two backslashes or a slash is treated as a resource
						// of the prints bundle: backslashes become slashes and FileLocator
						// supplies a file URL whose path is read. Any other path is read directly
						// as a file.
						if (imagPath.startsWith("\\\\") || imagPath.startsWith("/")) {
							imagPath = imagPath.replaceAll("\\\\", "/");
							imagPath = FileLocator.toFileURL(
									Platform.getBundle("com.solrotra.nmr.process.prints").getResource(imagPath)).getPath();
						}
					image = ImageIO.read(new File(imagPath));
					// ImageIO.read returns null when no registered reader understands the file;
					// such a logo is skipped.
					if (image == null) {
						continue;
					}
					//按比例绘画出图
					double logow2h = image.getWidth(null) * 1.0/image.getHeight(null);
					double boundw2h = bounds.width * 1.0 /bounds.height;
					
					int x = bounds.x;
					int y = bounds.y;
					int width = bounds.width;
					int height = bounds.height;
					if(logow2h > boundw2h){
						width = bounds.width;
						height = (int)(bounds.width/logow2h);
						x = bounds.x;
						y = (bounds.height-height)/2 + bounds.y;
					}else if(logow2h < boundw2h){
						height = bounds.height;
						width = (int)(bounds.height*logow2h);
						y = bounds.y;
						x = (bounds.width-width)/2 + bounds.x;
					}
					g2d.drawImage(image, x, y, width, height, null);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		g2d.setColor(Color.BLACK);
		//打印采集参数图形。
		List<ParamsFigure> paramsFigures = getParamsFigures();
		if(paramsFigures.size()>0){
			for(ParamsFigure paramsFigure:paramsFigures){
				if(!paramsFigure.isVisible()){
					continue;
				}
			
				// Parameter strings and their baselines come from printParams. They are held as
				// HashMap keys, so the drawing order is unspecified, which is harmless because
				// every entry has its own position.
				g2d.setColor(colorFromSWT(paramsFigure.getColor()));
				paramsFigure.getParams();
				Map<Point, String> map = new HashMap<Point,String>();
				Font pf =fontFromSWT(paramsFigure.getParamsFont());
				g2d.setFont(pf);
				map = printParams(paramsFigure,pf);

				Set<Map.Entry<Point, String>> set =null;
		
				if(map.size()>0){
					set = map.entrySet();
					//打印所有采集参数文字。
					for (Iterator<Map.Entry<Point, String>> it = set.iterator(); it.hasNext();) {
						Map.Entry<Point, String> entry = it.next(); 
						// Lines beginning with "=" are drawn bold, then the plain parameter font
						// is set again for the next entry.
						if(entry.getValue().startsWith("=")){
							g2d.setFont(pf.deriveFont(Font.BOLD));
							g2d.drawString(entry.getValue(), entry.getKey().x	, entry.getKey().y);
							g2d.setFont(pf);
						}else{
							g2d.drawString(entry.getValue(), entry.getKey().x	, entry.getKey().y);
						}
					}
				}
				
				g2d.setFont(font);
				
				
			}
		}
		g2d.setColor(Color.GRAY);
		//打印文字描述图形。
		List<DescriptionFigure> descriptionFigures = getDescriptionFigure();
		if(descriptionFigures.size()>0){
			for(int i=0;i<descriptionFigures.size();i++){
				DescriptionFigure descriptionFigure = descriptionFigures.get(i);
				if(descriptionFigure.isVisible()){
					Font titleFont = fontFromSWT(descriptionFigure.getTitleFont());
					g2d.setFont(titleFont);
		    		//绘制具体说明内容
					String text = descriptionFigure.getText();
					if(text != null && !text.isEmpty()){
				
						// The description's own color is used when set, otherwise the figure's
						// foreground color.
						g2d.setColor(colorFromSWT(descriptionFigure.getColor()==null?descriptionFigure.getForegroundColor():descriptionFigure.getColor()));
						String[] strings = text.split("\n");
						for(int j=0;j<strings.length;j++){
						    String string = strings[j];
						    // Each line's baseline steps down by the font ascent: with ascent 12
						    // and a top at y 40 the lines sit at 52, 64 and so on, so the spacing
						    // leaves out descent and leading.
						    g2d.drawString(string, descriptionFigure.getBounds().x,descriptionFigure.getBounds().y + g2d.getFontMetrics().getAscent()*(j+1));
						}
						g2d.setFont(font);
					}
				}
			}

		}

		// The Graphics passed in is disposed here, so nothing can be drawn on it after paint
		// returns.
		g2d.dispose();
	}
	
	/**
	 * 以下方法用于将二维图形及其标签、坐标轴和投影线绘制为AWT图形。
	 */
	private void wsFigureToAWT2D(Graphics2D g2d, Font font,  PWorkspaceContainerFigure wsFigure,PrintDiagFigure2D printDiagFigure2d){
		
		//将数据剪切框临时存入clip。
		Shape oldClip = g2d.getClip();
		
		//将画笔剪切框设置为数据剪切框。
		Rectangle r = printDiagFigure2d.getBounds();
		// Contours are clipped to the plot rectangle. The clip saved above is restored only after
		// the labels and plane info, before the border and axes are drawn.
		g2d.clip(new java.awt.Rectangle(r.x, r.y,r.width,r.height));
		

		Path[] paths = printDiagFigure2d.getContours();
		//图形缩放参数
		float xScale = printDiagFigure2d.getBounds().width * 1.0f / (printDiagFigure2d.getxEnd() - printDiagFigure2d.getxStart());
		// Each scale is page pixels per data unit, the plot width or height divided by the data
		// range.
		float yScale = printDiagFigure2d.getBounds().height * 1.0f / (printDiagFigure2d.getyEnd() - printDiagFigure2d.getyStart());

		//将画笔平移并缩放图形缩放参数。
		double dx = printDiagFigure2d.getxStart() * xScale - printDiagFigure2d.getBounds().x;
		double dy = printDiagFigure2d.getyStart() * yScale - printDiagFigure2d.getBounds().y;
		// After translate(-dx, -dy) followed by scale, a data x is drawn at bounds.x + (x -
		// xStart) * xScale: with bounds.x 50, width 400 and a range of 0 to 10, xScale is 40 and x
		// = 2.5 lands at 150. y is mapped the same way, so a larger data y appears lower on the
		// page.
		g2d.translate(-dx, -dy);
		g2d.scale(xScale, yScale);
		// For BITMAP and STACKED plots nothing further is drawn by this method: contours, labels,
		// border, axes and projections all sit inside the following block.
		g2d.setStroke(new BasicStroke(lineWidth2D,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL));
		//bitmap和堆叠不绘制这里
		if (!printDiagFigure2d.getType().equals(DiagFigure2DType.BITMAP) && !printDiagFigure2d.getType().equals(DiagFigure2DType.STACKED))
		{
			//绘制轮廓线
			
			switch (printDiagFigure2d.getSign()) {
			case POS_NEG:
				// Positive levels are taken from the end of paths and negative ones from the
				// start, and each half is capped by getLevelDisplayNum. With 8 paths and 3 levels
				// shown, paths 7, 0, 6, 1, 5 and 2 are drawn in that order; with an odd length the
				// middle path is never reached.
				for (int i = 0; i < paths.length / 2 && i < printDiagFigure2d.getLevelDisplayNum(); i++)
				{
					g2d.setColor(colorFromSWT(printDiagFigure2d.getPositiveColor()));
					drawpath(g2d , printDiagFigure2d,paths[paths.length - 1 - i]);
					g2d.setColor(colorFromSWT(printDiagFigure2d.getNegativeColor()));
					drawpath(g2d , printDiagFigure2d , paths[i]);
				}
				break;
			case POSITIVE:
				// POSITIVE walks from the last path down and NEGATIVE from the first path up, each
				// drawing at most getLevelDisplayNum paths; zero levels shown draws nothing.
				for (int i = 0; i < paths.length && i < printDiagFigure2d.getLevelDisplayNum(); i++)
				{
					g2d.setColor(colorFromSWT(printDiagFigure2d.getPositiveColor()));
					drawpath(g2d , printDiagFigure2d , paths[paths.length -1 -i]);
				}
				break;
			case NEGATIVE:
				for (int i = 0; i < paths.length && i < printDiagFigure2d.getLevelDisplayNum(); i++)
				{
					g2d.setColor(colorFromSWT(printDiagFigure2d.getNegativeColor()));
					drawpath(g2d , printDiagFigure2d , paths[i]);
				}
				break;
			default:
				break;
			}
			//将画笔缩放和平移图形缩放参数。
			g2d.setStroke(new BasicStroke(1));
			// The inverse scale comes first and the inverse translation second, undoing the two
			// steps in reverse order so that all drawing below uses page pixels again.
			g2d.scale(1/xScale,1/yScale);
			g2d.translate(dx,dy);
			
			//绘制二维积分
			List<PrintIntegrationLabel2D> label2ds = DPPrintUtils.getChildren(printDiagFigure2d, PrintIntegrationLabel2D.class);
			// 2D integration rectangles use page coordinates; a selected one is drawn dark green.
			// The value in parentheses sits 3 px inside the rectangle's lower-left corner.
			if( label2ds.size() > 0){
				Font oldFont = g2d.getFont();
				g2d.setFont(new Font("Arial",Font.PLAIN,10));
				for(PrintIntegrationLabel2D label2d :label2ds){
					if(label2d.isSelected()){
						g2d.setColor(colorFromSWT(ColorConstants.darkGreen));
					}else{
						g2d.setColor(colorFromSWT(label2d.getLineColor()));
					}
					//画线画字。
					g2d.drawRect(label2d.getRect().x, label2d.getRect().y, label2d.getRect().width, label2d.getRect().height);
					g2d.drawString("(" + label2d.getText() + ")", label2d.getRect().x + 3, label2d.getRect().y +label2d.getRect().height -3);
				}
				g2d.setFont(oldFont);
			}
			
			//绘制化学峰
			List<PrintPeakFigure2D> peakFigure2Ds =  DPPrintUtils.getChildren(printDiagFigure2d, PrintPeakFigure2D.class);
			if( peakFigure2Ds.size() > 0){
				Font oldFont = g2d.getFont();
				// The lines array holds a center x, a center y and a half length: {100, 80, 4}
				// gives a gray cross from x 96 to 104 at y 80 and from y 76 to 84 at x 100.
				int[] lines = new int[3];
				for(PrintPeakFigure2D peakFigure2D :peakFigure2Ds){

					g2d.setFont(fontFromSWT(peakFigure2D.getFont()));
					g2d.setColor(colorFromSWT(ColorConstants.gray));
					lines = peakFigure2D.getLines();
					g2d.drawLine(lines[0] - lines[2], lines[1], lines[0] + lines[2], lines[1]);
					g2d.drawLine(lines[0], lines[1]- lines[2], lines[0] , lines[1] + lines[2]);

					g2d.setColor(colorFromSWT(peakFigure2D.getLineColor()));
					if(peakFigure2D.isShowValue()){
						g2d.drawLine(peakFigure2D.getPeakPointStart().x, peakFigure2D.getPeakPointStart().y, peakFigure2D.getPeakPointEnd().x, peakFigure2D.getPeakPointEnd().y) ;
						
						// When the value is shown, a leader line runs from the peak start point to
						// its end point. The text point is relative to that end point, so the
						// graphics is shifted there and back, and one font height is added because
						// drawString places the baseline rather than the top.
						g2d.translate(peakFigure2D.getPeakPointEnd().x, peakFigure2D.getPeakPointEnd().y);
						g2d.drawString("(" + peakFigure2D.getText() + ")", peakFigure2D.getTextPoint().x,peakFigure2D.getTextPoint().y + getStrWidth("temp",fontFromSWT(peakFigure2D.getFont())).y);
						g2d.translate(-peakFigure2D.getPeakPointEnd().x, -peakFigure2D.getPeakPointEnd().y);
					}
				}
				g2d.setFont(oldFont);
			}
			List<PlaneIndexInfoFigure> planeFigures =  DPPrintUtils.getChildren(printDiagFigure2d, PlaneIndexInfoFigure.class);
			
			if(planeFigures.size() > 0){
				// Only the first plane-index figure is drawn, in red, 5 px in from its left edge
				// and 5 px above its bottom.
				PlaneIndexInfoFigure figure = planeFigures.get(0);
				g2d.setFont(fontFromSWT(figure.getFont()));
				g2d.setColor(colorFromSWT(ColorConstants.red));
				g2d.drawString(figure.getIndexInfo(), figure.getBounds().x + 5, figure.getBounds().y + figure.getBounds().height - 5);
			}
			//恢复剪切框。	
			g2d.setClip(oldClip);

			
			// Border and axes are drawn after the clip restore so they can reach outside the plot
			// rectangle. The cast holds because the stroke was last set to a BasicStroke above;
			// the border is four lines of width 2.
			if(printDiagFigure2d.isShowBorder()){
				BasicStroke oldStroke = (BasicStroke)g2d.getStroke();
				g2d.setColor(colorFromSWT(printDiagFigure2d.getBorderColor()));
				g2d.setStroke(new BasicStroke(2));
			
				int x = printDiagFigure2d.getBounds().x;
				int y = printDiagFigure2d.getBounds().y;
				int width = printDiagFigure2d.getBounds().width;
				int height = printDiagFigure2d.getBounds().height;
				g2d.drawLine(x, y, x + width, y);
				g2d.drawLine(x + width, y, x + width, y + height);
				g2d.drawLine(x + width, y + height, x, y + height);
				g2d.drawLine(x, y  + height, x, y);
				
				
				g2d.setStroke(oldStroke);
			}
			g2d.setColor(Color.BLACK);
			// Axes are collected from the whole workspace, not from the plot, so with several 2D
			// plots in one workspace every plot pass draws all of them again.
			List<PrintAxisFigure> printAxisFigures = getPrintAxisFigure(wsFigure);
			g2d.setStroke(new BasicStroke(1));
			//绘制坐标轴
			for (PrintAxisFigure printAxisFigure : printAxisFigures) {

				Font axisFont = fontFromSWT(printAxisFigure.getFont());
				Color axisColor = colorFromSWT(printAxisFigure.getColor());
				Rectangle rAxis = printAxisFigure.getBounds();
				
				// For an illustration plot the axis area is cleared and filled white first. Color
				// and font are set before the visibility test, so a skipped axis still leaves them
				// changed.
				if(printDiagFigure2d.isIllustration()){
					g2d.clearRect(rAxis.x, rAxis.y, rAxis.width, rAxis.height);
					g2d.setColor(Color.white);
					g2d.fillRect(rAxis.x, rAxis.y, rAxis.width, rAxis.height);
					g2d.setColor(axisColor);
				}
				g2d.setColor(axisColor);
				g2d.setFont(axisFont);
				if(!printAxisFigure.isVisible() ||printAxisFigure.getOrient() == null){
					continue;
				}
				// A bottom axis puts the unit text's baseline on the label's bottom edge. Other
				// orientations rotate by -90 degrees about the label's top-left corner, so the
				// text reads upward; p.x from PrintFigureUtilsForPDF.getStrWidth moves its start
				// down and p.y moves its baseline right. The second rotate undoes the first.
				if (printAxisFigure.getUnitLabelForPDF() != null)
				{
					int x = printAxisFigure.getUnitLabelForPDF().getBounds().x;
					int y = 0;
					if(printAxisFigure.getOrient() == LayoutOrient.BOTTOM){
						 y = printAxisFigure.getUnitLabelForPDF().getBounds().y+printAxisFigure.getUnitLabelForPDF().getBounds().height;
						 g2d.drawString(printAxisFigure.getShowInfo(), x ,y );
					}else{
						y = printAxisFigure.getUnitLabelForPDF().getBounds().y;
						Point p = PrintFigureUtilsForPDF.getStrWidth(g2d,printAxisFigure.getShowInfo(), g2d.getFont());
						g2d.rotate(-Math.toRadians(90), x, y);
						g2d.drawString(printAxisFigure.getShowInfo(), x-p.x, y+p.y);
						g2d.rotate(Math.toRadians(90), x, y);
					}
				}
				// A vertical axis of type 0 uses the standard vertical painter with the default
				// font; other types use the 2D spectrum painter, which also receives the
				// unit-label bounds, an index-unit flag and whether the type is 2. That painter
				// and the horizontal one read getUnitLabelForPDF() without the null test above, so
				// these axes need a unit label.
				switch (printAxisFigure.getOrient()) {
				case LEFT:
				case RIGHT:
					if(printAxisFigure.getAxisType() == 0){
							PrintFigureUtilsForPDF.paintVerticalAxis(g2d, printAxisFigure.getBounds(), printAxisFigure.getOffset(), printAxisFigure.getOrient(), printAxisFigure.getAxis(), font);	
					}else{
						PrintFigureUtilsForPDF.paintSpec2DVerticalAxis(g2d, printAxisFigure.getBounds(), printAxisFigure.getUnitLabelForPDF().getBounds(), printAxisFigure.getOffset(), 
								printAxisFigure.getOrient(), printAxisFigure.getAxis(), SpecXUnit.isIndex(printAxisFigure.getUnit())
								,printAxisFigure.getAxisType()==2);
					}
					break;
				case TOP:
				case BOTTOM:
					PrintFigureUtilsForPDF.paintHorizontalAxis(g2d, printAxisFigure.getBounds(),printAxisFigure.getUnitLabelForPDF().getBounds(), printAxisFigure.getOffset(), 
							printAxisFigure.getOrient(), printAxisFigure.getAxis(), SpecXUnit.isIndex(printAxisFigure.getUnit())
							);
					break;
				default:
					break;
				}
			}
		
			//画投影线
			List<PrintProjectionFigure> printProjectionFigures = getPrintProjectionFigure(wsFigure);
			for(PrintProjectionFigure printProjectionFigure : printProjectionFigures){
				// Each visible projection is clipped to its own bounds and drawn as one polyline
				// of its AWT points with lineWidth1D, then the previous clip is restored. Its
				// point list must not be empty, since the path starts at get(0).
				if(!printProjectionFigure.isVisible() || printProjectionFigure.getOrient() == null){
					continue;
				}
				
				
				g2d.setColor(colorFromSWT(printProjectionFigure.getForegroundColor()));
				Shape oldClipLeft = g2d.getClip();
				Rectangle pBounds = printProjectionFigure.getBounds();
				g2d.clip(new java.awt.Rectangle(pBounds.x, pBounds.y, pBounds.width, pBounds.height));
				List<Point2D.Double> leftPoints = printProjectionFigure.getAwtPoints(resStyle);
				BasicStroke bs = new BasicStroke(lineWidth1D, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
				g2d.setStroke(bs);
				Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD, leftPoints.size());
				path.moveTo(leftPoints.get(0).x, leftPoints.get(0).y);
				for (int i = 1; i < leftPoints.size(); i++) {
					path.lineTo(leftPoints.get(i).x, leftPoints.get(i).y);
				}
				g2d.draw(path);
				g2d.setClip(oldClipLeft);
			}
			// The stroke is reset to width 1 for whatever is drawn after the 2D plot.
			g2d.setStroke(new BasicStroke(1));
		}
	}
	
	//绘制一维谱图及其标签、坐标轴
	private void wsFigureToAWT1D(Graphics2D g2d, Font font, PrintDiagContainerFigure diagContainerFigure,PrintDiagFigure printDiagFigure,DPGridLayer diagLayer)
	{
		//将剪切框临时存入clip。
		Shape oldClip = g2d.getClip();
		
		// The trace bounds scope its labels: integration, peak and multiplet labels are drawn only
		// when they lie fully inside these bounds.
		Rectangle rect = printDiagFigure.getBounds();
		
		List<Point2D.Double> points = null;
		// The trace is one polyline through the AWT points built with resStyle, in page
		// coordinates; an empty point list fails at get(0).
		points = printDiagFigure.getAwtPoints(resStyle);

		//设置画笔颜色和字体。
		g2d.setColor(colorFromSWT(printDiagFigure.getForegroundColor()));
		g2d.setFont(font);

		//将点转换成Path类型
		BasicStroke bs = new BasicStroke(lineWidth1D,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
		g2d.setStroke(bs);

		Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD,points.size());

		path.moveTo(points.get(0).x, points.get(0).y);
		for(int i = 1; i < points.size(); i++){
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		//画线
		g2d.draw(path);

		//显示左右编号
		if(printDiagFigure.getTraceIndex() != -1){
			// The trace index is green when selected and red otherwise, right aligned 1 px inside
			// the trace bounds with its baseline 2 px above the bottom.
			if(printDiagFigure.isSelected()){
				g2d.setColor(Color.GREEN);
			}else {
				g2d.setColor(Color.red);
			}
			Font indexFont = fontFromSWT(printDiagFigure.getTraceIndexFont());
			g2d.setFont(indexFont);
			String traceText = String.valueOf(printDiagFigure.getTraceIndex());
			int traceWidth = getStrWidth(traceText,indexFont).x;
			int y = printDiagFigure.getBounds().y + printDiagFigure.getBounds().height -2 ;
			g2d.drawString(traceText, printDiagFigure.getBounds().x + printDiagFigure.getBounds().width - traceWidth -1 ,y);
		}
		//显示谱图标题
		if(printDiagFigure.isShowTitle()){
			// The title uses whatever font is current, the default font or the trace-index font
			// when an index was drawn just above, and sits 5 px in and one font height plus 5 px
			// down.
			g2d.setColor(Color.red);	
			g2d.drawString(printDiagFigure.getTitle(),printDiagFigure.getBounds().x +5 , printDiagFigure.getBounds().y + g2d.getFontMetrics().getHeight()+5);
		}
		
		//显示边框线
		if(printDiagFigure.isShowBorder()){
			
			// The cast holds because the current stroke is the BasicStroke set for the trace
			// above.
			BasicStroke oldStroke = (BasicStroke)g2d.getStroke();
			g2d.setColor(colorFromSWT(printDiagFigure.getBorderColor()));
			g2d.setStroke(new BasicStroke(1));
			int x = printDiagFigure.getBounds().x;
			int y = printDiagFigure.getBounds().y;
			int width = printDiagFigure.getBounds().width;
			int height = printDiagFigure.getBounds().height;
			
			g2d.drawLine(x, y, x + width, y);
			g2d.drawLine(x + width, y, x + width, y + height);
			g2d.drawLine(x + width, y + height, x, y + height);
			g2d.drawLine(x, y  + height, x, y);
			g2d.setStroke(oldStroke);
			}
		
		//绘制网格线
		if(printDiagFigure.isShowgGrid()){
			g2d.setColor(colorFromSWT(printDiagFigure.getGridColor()));
			// Grid lines are laid out from the container's grid layer settings (y interval, x
			// axis, x unit and y offset), not from the trace itself.
			PrintFigureUtilsForPDF.paintGrid(g2d, diagLayer, diagLayer.getyInterval(),diagLayer.getxAxis(),diagLayer.getxUnit(),diagLayer.getyOffset());
		}
		
		//绘制坐标轴和背景色
		//绘制坐标轴
		g2d.setColor(Color.BLACK);
		// Axes belong to the container, so with several traces in one container each trace pass
		// draws them again. Invisible axes and axes without an orientation are skipped before any
		// color or font change.
		List<PrintAxisFigure> printAxisFigures = DPPrintUtils.getChildren(diagContainerFigure, PrintAxisFigure.class);
		g2d.setStroke(new BasicStroke(1));
		g2d.setFont(font.deriveFont(10f));
		for(PrintAxisFigure printAxisFigure : printAxisFigures){
			if(!printAxisFigure.isVisible() ||printAxisFigure.getOrient() == null){
				continue;
			}
			Font axisFont = fontFromSWT(printAxisFigure.getFont());
			Color axisColor = colorFromSWT(printAxisFigure.getColor());
			Rectangle rLeft = printAxisFigure.getBounds();
			// For an illustration the axis area is repainted with the grid layer background, not
			// with white as in the 2D case.
			if(printDiagFigure.isIllustration()){
				g2d.clearRect(rLeft.x, rLeft.y, rLeft.width, rLeft.height);
				g2d.setColor(colorFromSWT(diagLayer.getBackgroundColor()));
				g2d.fillRect(rLeft.x, rLeft.y, rLeft.width, rLeft.height);
				g2d.setColor(axisColor);
			}
			
			g2d.setFont(axisFont);
			g2d.setColor(axisColor);
					
			// In 1D the unit text is never rotated: bottom axes put the baseline on the label's
			// bottom edge, all other axes on its top edge.
			if (printAxisFigure.getUnitLabelForPDF() != null)
			{
				int x = printAxisFigure.getUnitLabelForPDF().getBounds().x;
				int y = 0;
				if(printAxisFigure.getOrient() == LayoutOrient.BOTTOM){
					y = printAxisFigure.getUnitLabelForPDF().getBounds().y+printAxisFigure.getUnitLabelForPDF().getBounds().height;
				}else{
					y = printAxisFigure.getUnitLabelForPDF().getBounds().y;
				}
				g2d.drawString(printAxisFigure.getShowInfo(), x ,y );
			}
			
			
	
			switch (printAxisFigure.getOrient()) {
			case LEFT:
			case RIGHT:
				// Only vertical axes of type 0 are painted here, with the axis font; other
				// vertical types keep just their unit text. The horizontal branch reads
				// getUnitLabelForPDF() without a null test, so it needs a unit label.
				if(printAxisFigure.getAxisType() == 0){
					PrintFigureUtilsForPDF.paintVerticalAxis(g2d, printAxisFigure.getBounds(), printAxisFigure.getOffset(), printAxisFigure.getOrient(), printAxisFigure.getAxis(), axisFont);	
				}
				break;
			case TOP:
			case BOTTOM:
				PrintFigureUtilsForPDF.paintHorizontalAxis(g2d, printAxisFigure.getBounds(),printAxisFigure.getUnitLabelForPDF().getBounds(), printAxisFigure.getOffset(), 
						printAxisFigure.getOrient(), printAxisFigure.getAxis(), SpecXUnit.isIndex(printAxisFigure.getUnit())
						);
				break;
			default:
				break;
			}
		}
		
		//绘制积分曲线数据
		List<PrintIntegrationLabel> labels = DPPrintUtils.getChildren(printDiagFigure, PrintIntegrationLabel.class);
		for(int i=0;i<labels.size();i++){
			PrintIntegrationLabel label = labels.get(i);
			if(printDiagFigure.getBounds().contains(label.getBounds())){
				//画图形		
				if(label.isSelected()){
					g2d.setColor(colorFromSWT(ColorConstants.darkGreen));
				}else{
					g2d.setColor(colorFromSWT(label.getLineColor()));
				}
				// Both the integral curve and the label outline are open polylines through
				// consecutive points; a list with fewer than two points draws nothing.
				if(label.isIntegralLinesVisible()){
					for(int j=1;j<label.getPoints().size();j++){
						g2d.drawLine(label.getPoints().getPoint(j-1).x, label.getPoints().getPoint(j-1).y, label.getPoints().getPoint(j).x, label.getPoints().getPoint(j).y);		
					}
				}
			
				if(label.isIntegralLabelsVisible()){
					for(int j=1;j<label.getPolygonPoints().size();j++){
						g2d.drawLine(label.getPolygonPoints().getPoint(j-1).x, label.getPolygonPoints().getPoint(j-1).y, label.getPolygonPoints().getPoint(j).x, label.getPolygonPoints().getPoint(j).y);		
					}
					//画笔旋转90度，画出积分值。
					String total  = label.getTotal();

					// fontFromSWT2 gives a size one smaller than fontFromSWT would for the same
					// SWT font.
					Font newFont = fontFromSWT2(label.getFont());
					// textStartP is the middle of the text start and end plus half the ascent: 100
					// and 120 with ascent 10 give 115. After translating there and rotating -90
					// degrees, x = -height starts the text at the label's bottom edge reading
					// upward, and the glyphs extend left of the baseline, spanning 105 to 115 and
					// so centered on 110.
					int textStartP = (label.getTextEndP() + label.getTextStartP())/2 + getStrWidth2(total, newFont).y /2;
					g2d.translate(textStartP, label.getBounds().y);
					g2d.rotate(-Math.toRadians(90),0,0);
	
					int x = -label.getBounds().height;
					int y = 0;
					if(label.isSelected()){
						g2d.setColor(colorFromSWT(ColorConstants.darkGreen));
					}else{
						g2d.setColor(colorFromSWT(label.getLineColor()));
					}
					g2d.setFont(newFont);
					g2d.drawString(total, x, y);	
					//恢复原来的画笔。
					g2d.rotate(Math.toRadians(90), 0, 0);
					g2d.translate(-textStartP, -label.getBounds().y);
				}
			
			}
		}
		//绘制化学峰标签图形
		List<PrintPeakLabel> plabels = DPPrintUtils.getChildren(printDiagFigure, PrintPeakLabel.class);
		for (int i = 0; i < plabels.size(); i++) {
			PrintPeakLabel peakLabel = plabels.get(i);
			// A peak label needs at least two points: points 0 and 1 form the peak line, and when
			// the label text is shown, the remaining points form a polyline starting from point 1.
			if(printDiagFigure.getBounds().contains(peakLabel.getBounds()) && peakLabel.getPoints() !=null && peakLabel.getPoints().size() != 0){
				if (peakLabel.isPeakVisible()) {
					if (peakLabel.isSelected()) {
						g2d.setColor(Color.green);
					}else {
						g2d.setColor(colorFromSWT(peakLabel.getLineColor()));
					}
					g2d.drawLine(peakLabel.getPoints().getPoint(0).x, peakLabel.getPoints().getPoint(0).y,
							peakLabel.getPoints().getPoint(1).x, peakLabel.getPoints().getPoint(1).y);
				}
				if(peakLabel.isPeakVisible() && peakLabel.isLabelVisible()){
					if (peakLabel.isSelected()) {
						g2d.setColor(Color.green);
					}else {
						g2d.setColor(colorFromSWT(peakLabel.getLineColor()));
					}
					for(int j=2;j<peakLabel.getPoints().size();j++){
						g2d.drawLine(peakLabel.getPoints().getPoint(j-1).x, peakLabel.getPoints().getPoint(j-1).y,
								peakLabel.getPoints().getPoint(j).x, peakLabel.getPoints().getPoint(j).y);
					}
					// After moving to the label's top-left and rotating -90 degrees, x =
					// -textHeight starts the text textHeight below the top, reading upward. The y
					// value sets how far right the baseline sits: MINWIDTH/2 plus a third of the
					// font height from the left edge, or from width minus MINWIDTH/2 for right
					// alignment.
					g2d.translate(peakLabel.getBounds().x, peakLabel.getBounds().y);
					g2d.rotate(-Math.toRadians(90),0,0);	
					
					Font newFont = fontFromSWT(peakLabel.getFont());
					g2d.setFont(newFont);
					// Any alignment other than SWT.LEFT or SWT.RIGHT draws no text.
					if(peakLabel.getAligment() == SWT.LEFT) {
						//SWT.LEFT对齐
						g2d.drawString(peakLabel.getText(), -peakLabel.getTextHeight(), peakLabel.getMINWIDTH()/2+getStrWidth(peakLabel.getText(), newFont).y/3);
					}else if(peakLabel.getAligment() == SWT.RIGHT){
						//SWT.RIGHT对齐
						g2d.drawString(peakLabel.getText(), -peakLabel.getTextHeight(), peakLabel.getBounds().width - peakLabel.getMINWIDTH()/2+getStrWidth(peakLabel.getText(),newFont).y/3);
					}

					//恢复原来的画笔
					g2d.rotate(Math.toRadians(90), 0, 0);
					// Rotation is undone before translation, so the next label starts from page
					// coordinates.
					g2d.translate(-peakLabel.getBounds().x, -peakLabel.getBounds().y);
				}
			}
		}
		//绘制多重峰标签
		
		drawPrintMultipletLabelByAWT(printDiagFigure,g2d);
		// The font is left at size 16 derived from the default font when the trace is done.
		g2d.setFont(font.deriveFont(16f));

	}
	
	/**
	 * Font, color and stroke are saved first and restored at the end so paint continues with its
	 * own state. Atoms are drawn first with a per-atom translation, then bonds from a separate
	 * connection layer in page coordinates.
	 */
	private void drawPrintStructureFigureByAWT(PrintDPMoleculeStructureContainerFigure pmsContainerFigure,Graphics2D g2d){
		if(pmsContainerFigure == null || g2d == null){
			// A null container or graphics is logged and nothing is drawn.
			NmrDPLog.proLogger().error("Param is null in drawPrintStructureFigureByAWT function!");
			return;
		}
		Font sourceFont = g2d.getFont();
		Color sourceColor = g2d.getColor();
		Stroke sourceStroke = g2d.getStroke();
		
		 // Draw border of the structure container.
	        g2d.setColor(Color.gray);
	        g2d.setStroke(new BasicStroke(1));
	        // The container gets a gray outline and then a white fill over the same rectangle, so
	        // the structure is drawn on white.
	        Rectangle pmsContainerLayout = pmsContainerFigure.getBounds();
	        g2d.drawRect(pmsContainerLayout.x, pmsContainerLayout.y, pmsContainerLayout.width, pmsContainerLayout.height);
	        // Fill the container background with white.
	        g2d.setColor(Color.white);
	        g2d.fillRect(pmsContainerLayout.x, pmsContainerLayout.y, pmsContainerLayout.width, pmsContainerLayout.height);
	 
		
        List<PrintDPChemicalElementFigure> pChemicalElementFigureList = DPPrintUtils.getChildren(pmsContainerFigure,PrintDPChemicalElementFigure.class);
        //Draw Atoms
        for(int i = 0; i < pChemicalElementFigureList.size(); ++i){
        	// Atom text positions are relative to the atom's bounds, so the graphics is moved to
        	// the bounds origin for each atom and moved back at the end of the iteration. Each
        	// position is a top-left corner; adding the ascent from getStrWidth2 turns it into a
        	// baseline.
        	PrintDPChemicalElementFigure pcElementFigure = pChemicalElementFigureList.get(i);
            //Coordinate transform
            g2d.translate(pcElementFigure.getBounds().x, pcElementFigure.getBounds().y);
            
            // Set atom name font.
            g2d.setFont(fontFromSWT(PrintDPChemicalElementFigure.defaultFont));
            g2d.setColor(colorFromSWT(pcElementFigure.getAtomColor()));
            //Draw atom's name(if there is)
            if(pcElementFigure.isNameNeedToDraw()){
                String elementName = pcElementFigure.getNameString();
                int stringHeight = getStrWidth2(elementName, g2d.getFont()).y;
                g2d.drawString(elementName, pcElementFigure.getNamePosition().x,
                		pcElementFigure.getNamePosition().y + stringHeight);
            }
            //Draw atom's H.(if there is)
            if(pcElementFigure.ishNeedToDraw()){
                String elementH = pcElementFigure.gethString();
                int stringHeight = getStrWidth2(elementH, g2d.getFont()).y;
                g2d.drawString(elementH, pcElementFigure.gethPosition().x,
                		pcElementFigure.gethPosition().y + stringHeight);
            }
            //Draw atom's charge.(if there is)
            if(pcElementFigure.isChargeNeedToDraw()){
                String elementCharge = pcElementFigure.getChargeString();
                int stringHeight = getStrWidth2(elementCharge, g2d.getFont()).y;
                g2d.drawString(elementCharge, pcElementFigure.getChargePosition().x,
                		pcElementFigure.getChargePosition().y + stringHeight);
            }
            
            // Set subscript font
            g2d.setFont(fontFromSWT(PrintDPChemicalElementFigure.massHNumFont));
            //Draw atom's H number.(if there is)
            if(pcElementFigure.ishNumNeedToDraw()){
                // The H count and isotope mass use massHNumFont; the isotope mass also switches to
                // its own color.
                String elementHNum = pcElementFigure.gethNumString();
                int stringHeight = getStrWidth2(elementHNum, g2d.getFont()).y;
                g2d.drawString(elementHNum, pcElementFigure.gethNumPosition().x,
                		pcElementFigure.gethNumPosition().y + stringHeight);
            }
            //Draw isotope atom's mass.(if there is)
            if(pcElementFigure.isIsotopeMassNeedToDraw()){
            	g2d.setColor(colorFromSWT(pcElementFigure.getIsotopeMassColor()));
                String elementIsotopeMass = pcElementFigure.getIsotopeMassString();
                int stringHeight = getStrWidth2(elementIsotopeMass, g2d.getFont()).y;
                g2d.drawString(elementIsotopeMass, pcElementFigure.getIsotopeMassPosition().x,
                		pcElementFigure.getIsotopeMassPosition().y + stringHeight);
            }
            //Draw atom's index
            if(pcElementFigure.isIndexNeedToDraw()){
                // The index font depends on whether the atom is selected, and its color comes from
                // the atom's index color.
                if(pcElementFigure.isSelected()){
                	g2d.setFont(fontFromSWT(PrintDPChemicalElementFigure.selectedIndexFont));
                }else{
                	g2d.setFont(fontFromSWT(PrintDPChemicalElementFigure.unselectedIndexFont));
                }
                g2d.setColor(colorFromSWT(pcElementFigure.getIndexColor()));
                String elementIndex = pcElementFigure.getIndexString();
                int stringHeight = getStrWidth2(elementIndex, g2d.getFont()).y;
                g2d.drawString(elementIndex, pcElementFigure.getIndexPosition().x,
                		pcElementFigure.getIndexPosition().y + stringHeight);
            }
            //Recovery environment.
            g2d.translate(-pcElementFigure.getBounds().x, -pcElementFigure.getBounds().y);
        }
        g2d.setColor(Color.black);
        //Draw bonds 
        IFigure connectionLayer = (IFigure) pmsContainerFigure.getParent().getParent().getParent().getParent().getParent().getChildren().get(1);
        List pChemicalBondFigureList = connectionLayer.getChildren();
        for(int i = 0; i < pChemicalBondFigureList.size(); ++i){
			if(!(pChemicalBondFigureList.get(i) instanceof IFigure)){
      			continue;
      		}
			IFigure pChemicalBondFigure = (IFigure)pChemicalBondFigureList.get(i);
			
			//Draw single bond
            if(pChemicalBondFigure instanceof PrintChemicalBond1Figure){
                // A single bond is one line from the first to the last point of the bond.
                PrintChemicalBond1Figure bond1Figure = (PrintChemicalBond1Figure) pChemicalBondFigure;
                g2d.drawLine(
                		bond1Figure.getPoints().getFirstPoint().x, bond1Figure.getPoints().getFirstPoint().y,
                		bond1Figure.getPoints().getLastPoint().x, bond1Figure.getPoints().getLastPoint().y);
            }
            //Draw solid wedge
            if(pChemicalBondFigure instanceof PrintChemicalBond1UpFigure){
                // A solid wedge is a filled triangle: the bond's first point and the last points
                // of its two offset point lists.
                PrintChemicalBond1UpFigure bond1Figure = (PrintChemicalBond1UpFigure) pChemicalBondFigure;
                // Fill the solid wedge as a triangle.
                int nPoints = 3;
                int[] xPoints = new int[nPoints]; //x coordinates of each vertical point. 
                int[] yPoints = new int[nPoints]; //y coordinates of each vertical point.
                
                xPoints[0] = bond1Figure.getPoints().getFirstPoint().x;
                yPoints[0] = bond1Figure.getPoints().getFirstPoint().y;
                
                xPoints[1] = bond1Figure.getNewPointList1().getLastPoint().x;
                yPoints[1] = bond1Figure.getNewPointList1().getLastPoint().y;
                
                xPoints[2] = bond1Figure.getNewPointList2().getLastPoint().x;
                yPoints[2] = bond1Figure.getNewPointList2().getLastPoint().y;
       	
                g2d.fillPolygon(xPoints, yPoints, nPoints);
            }
            //Draw hashed wedge
            if(pChemicalBondFigure instanceof PrintChemicalBond1DownFigure){
                PrintChemicalBond1DownFigure bond1Figure = (PrintChemicalBond1DownFigure) pChemicalBondFigure;
  
                // Draw the hash lines of hashed wedge.    
        		int lineNum = Math.min(bond1Figure.getEquidistantPointList1().size(),bond1Figure.getEquidistantPointList2().size());
        		// A hashed wedge draws one line per pair of equidistant points; taking the smaller
        		// list size keeps the index inside both lists.
        		for(int j = 0; j < lineNum; ++j){
        			g2d.drawLine(
        					bond1Figure.getEquidistantPointList1().getPoint(j).x,bond1Figure.getEquidistantPointList1().getPoint(j).y,
        					bond1Figure.getEquidistantPointList2().getPoint(j).x,bond1Figure.getEquidistantPointList2().getPoint(j).y);
        		}
            }
            // Draw double bond
            if(pChemicalBondFigure instanceof PrintChemicalBond2Figure){
                // A double bond is two lines, one per offset point list, each from its first to
                // its last point.
                PrintChemicalBond2Figure bond2Figure = (PrintChemicalBond2Figure) pChemicalBondFigure;
                // Draw the first line of double bond.
                g2d.drawLine(
                		bond2Figure.getNewPointList1().getFirstPoint().x, bond2Figure.getNewPointList1().getFirstPoint().y,
                		bond2Figure.getNewPointList1().getLastPoint().x, bond2Figure.getNewPointList1().getLastPoint().y);

                // Draw the second line of double bond.
                g2d.drawLine(
                		bond2Figure.getNewPointList2().getFirstPoint().x, bond2Figure.getNewPointList2().getFirstPoint().y,
                		bond2Figure.getNewPointList2().getLastPoint().x, bond2Figure.getNewPointList2().getLastPoint().y);
            }
            // Draw triple bond
            if(pChemicalBondFigure instanceof PrintChemicalBond3Figure){
                // A triple bond is the two outer offset lines plus the bond's own center line.
                PrintChemicalBond3Figure bond3Figure = (PrintChemicalBond3Figure) pChemicalBondFigure;
                // Draw the first line of triple bond.
                g2d.drawLine(
                		bond3Figure.getNewPointList1().getFirstPoint().x, bond3Figure.getNewPointList1().getFirstPoint().y,
                		bond3Figure.getNewPointList1().getLastPoint().x, bond3Figure.getNewPointList1().getLastPoint().y);

                // Draw the second line of triple bond.
                g2d.drawLine(
                		bond3Figure.getPoints().getFirstPoint().x, bond3Figure.getPoints().getFirstPoint().y,
                		bond3Figure.getPoints().getLastPoint().x, bond3Figure.getPoints().getLastPoint().y);
               
                // Draw the third line of triple bond.
                g2d.drawLine(
                		bond3Figure.getNewPointList3().getFirstPoint().x, bond3Figure.getNewPointList3().getFirstPoint().y,
                		bond3Figure.getNewPointList3().getLastPoint().x, bond3Figure.getNewPointList3().getLastPoint().y);
            }
        }
        //Recovery environment.
        g2d.setFont(sourceFont);
        // Font, color and stroke go back to what paint had before the structure was drawn.
        g2d.setColor(sourceColor);
        g2d.setStroke(sourceStroke); 
	}
	
	private void drawPrintMultipletLabelByAWT(PrintDiagFigure printDiagFigure,Graphics2D g2d){
		if(printDiagFigure == null || g2d == null ){
			// A null trace or graphics is logged and nothing is drawn.
			NmrDPLog.proLogger().error("printDiagFigure = null || g2d = null in drawPrintMultipletLabelByAWT function!");
			return;
		}

		List<PrintMultipletLabel> pMultipletLabelList = 
				DPPrintUtils.getChildren(printDiagFigure, PrintMultipletLabel.class);
		
		for(int i = 0; i < pMultipletLabelList.size(); ++i){
			PrintMultipletLabel pMultipletLabel = pMultipletLabelList.get(i);
			// Only multiplets fully inside the trace bounds are drawn.
			if(printDiagFigure.getBounds().contains(pMultipletLabel.getBounds())){
				//Set color according to different index value.
				int multipletIndex = pMultipletLabel.getIndex();
				// Index -1 takes the solvent color, -2 the scaling color, and any other index the
				// normal line color.
				if(multipletIndex == -1){ //Solvent
					g2d.setColor(colorFromSWT(pMultipletLabel.getSolventLineColor()));
				}else if(multipletIndex == -2){ //Scaling
					g2d.setColor(colorFromSWT(pMultipletLabel.getScalingLineColor()));
				}else{
					g2d.setColor(colorFromSWT(pMultipletLabel.getLineColor()));
				}
				
				int topPointX = pMultipletLabel.getTopPoint().x;
				int topPointY = pMultipletLabel.getTopPoint().y;
				
				// Draw multiple label line.
				int firstPointX;
				int firstPointY;
				int secondPointX;
				int secondPointY;
				// Label-line points are read in pairs: each pair becomes a segment and its second
				// point is joined to the top point. With 5 points the pairs 0-1 and 2-3 are drawn
				// and point 4 is ignored; fewer than two points draws nothing.
				for(int j = 0; j < pMultipletLabel.getLabelLinePoints().size() - 1; j += 2){
					//Draw peak upside line
					firstPointX = pMultipletLabel.getLabelLinePoints().getPoint(j).x;
					firstPointY = pMultipletLabel.getLabelLinePoints().getPoint(j).y;
					secondPointX = pMultipletLabel.getLabelLinePoints().getPoint(j + 1).x;
					secondPointY = pMultipletLabel.getLabelLinePoints().getPoint(j + 1).y;
					g2d.drawLine(firstPointX,firstPointY,secondPointX,secondPointY);
					
					//Draw peak midline
					g2d.drawLine(secondPointX,secondPointY,topPointX,topPointY);
				}
				// Draw range symbol.
				for(int j = 0; j < pMultipletLabel.getRangeLinePoints().size() - 1; j += 2){
					// Range points are paired the same way, but each pair is just a separate
					// segment.
					firstPointX = pMultipletLabel.getRangeLinePoints().getPoint(j).x;
					firstPointY = pMultipletLabel.getRangeLinePoints().getPoint(j).y;
					secondPointX = pMultipletLabel.getRangeLinePoints().getPoint(j + 1).x;
					secondPointY = pMultipletLabel.getRangeLinePoints().getPoint(j + 1).y;
					g2d.drawLine(firstPointX,firstPointY,secondPointX,secondPointY);
				}
		
				// Draw the label string and position.
				Font newFont = fontFromSWT(pMultipletLabel.getFont());
				g2d.setFont(newFont);
				
				String labelString = pMultipletLabel.getLabelString();
				if(labelString != null){
					// Label, integration and atom-index positions are top-left corners, turned
					// into baselines by adding the font ascent; null strings are skipped.
					int stringHeight = getStrWidth2(labelString, newFont).y;
					g2d.drawString(labelString,pMultipletLabel.getLabelPosition().x,pMultipletLabel.getLabelPosition().y + stringHeight);
				}
				// Draw the integration label
				String integrationString = pMultipletLabel.getIntegrationString();
				if(integrationString != null){
					int stringHeight = getStrWidth2(integrationString, newFont).y;
					g2d.drawString(integrationString,pMultipletLabel.getIntegrationPosition().x,pMultipletLabel.getIntegrationPosition().y + stringHeight);
				}
				// Draw the atom index
				String atomIndexString = pMultipletLabel.getAtomIndexString();
				if(atomIndexString != null){
					// The atom index uses its own color, which then stays current until the next
					// multiplet sets its line color.
					g2d.setColor(colorFromSWT(pMultipletLabel.getAtomIndexColor()));
					int stringHeight = getStrWidth2(atomIndexString, newFont).y;
					g2d.drawString(atomIndexString,pMultipletLabel.getAtomIndexPosition().x,pMultipletLabel.getAtomIndexPosition().y + stringHeight);
				}
			}
		}
	}
	

	
	/**
	 * 此方法用于计算采集参数信息的打印位置，将所有的位置存进map里进行记录。
	 * @param paramsFigure 采集参数图形
	 * @param font 用于计算文字宽度和高度的字体。
	 * @return 返回记录有所有信息打印位置的Map。
	 */
	private Map<Point ,String> printParams(ParamsFigure paramsFigure,Font font){
		// h is the full line height (ascent, descent and leading), since a null string gives width
		// 0. Row i has its baseline at bounds.y + (i + 1) * h.
		int h = getStrWidth(null,font).y;
		Map<Point, String> map = new HashMap<Point,String>();
		// split("\n") drops trailing empty strings, and rows are counted from the left column, so
		// right or center lines beyond the left column's length are not placed.
		String [] sLeft = paramsFigure.getSbLeft().toString().split("\n");
		String[] sRight = paramsFigure.getSbRight().toString().split("\n");
		String[] sCenter = paramsFigure.getSbCenter().toString().split("\n");
		Rectangle bounds = paramsFigure.getBounds();
		for(int i=0;i<sLeft.length;i++){
			if(!"".equals(sLeft[i])){
				// With h 15 and bounds (10, 20, 300, ...), row 0 sits at y 35; a right string 50
				// px wide starts at x 260, and a center string 50 px wide at x 135.
				map.put(new Point(bounds.x,(i+1)*h+bounds.y), sLeft[i]);	
			}
			
			if(i<sRight.length &&!"".equals(sRight[i])){
				 int l = getStrWidth(sRight[i], font).x;
				 // Points are HashMap keys compared by value, so two strings at the same point
				 // keep only the later one; a center or right string exactly as wide as the bounds
				 // lands on the left string's point.
				 map.put(new Point(bounds.x+bounds.width-l,(i+1)*h+bounds.y), sRight[i]);
			}
			if(i<sCenter.length &&!"".equals(sCenter[i])){
				int l=getStrWidth(sCenter[i],font).x;
				map.put(new Point(bounds.x+(bounds.width-l)/2,(i+1)*h+bounds.y), sCenter[i]);		
			}
		}

		return map;
	}
	
	/**
	 * These getters only narrow DPPrintUtils.getChildren to one figure type; the page-level ones
	 * search the whole page figure, the others a single workspace.
	 */
	private List<PWorkspaceContainerFigure> getWorkspaces(){
		return DPPrintUtils.getChildren(printFigure,PWorkspaceContainerFigure.class);	 
	}
	
	private List<PrintDiagFigure> getPrintDiagFigure(PWorkspaceContainerFigure figure){
		return DPPrintUtils.getChildren(figure, PrintDiagFigure.class);
	}
	
	private List<PrintDiagFigure2D> getPrintDiagFigure2D(PWorkspaceContainerFigure wsFigure){
		return DPPrintUtils.getChildren(wsFigure, PrintDiagFigure2D.class);
	}
	
	private List<PrintAxisFigure> getPrintAxisFigure(PWorkspaceContainerFigure figure){
		return DPPrintUtils.getChildren(figure, PrintAxisFigure.class);
	}
	
	private List<LogoFigure> getLogoFigures(){
		return DPPrintUtils.getChildren(printFigure, LogoFigure.class);
	}
	
	private List<ParamsFigure> getParamsFigures(){
		return DPPrintUtils.getChildren(printFigure, ParamsFigure.class);
	}
	
	private List<DescriptionFigure> getDescriptionFigure(){
		return DPPrintUtils.getChildren(printFigure, DescriptionFigure.class);
	}
	
	private  List<PrintProjectionFigure> getPrintProjectionFigure(PWorkspaceContainerFigure wsFigure){
		return DPPrintUtils.getChildren(wsFigure, PrintProjectionFigure.class);
	}
	
	/**
	 *此方法用于根据字符串内容和字体大小，算出图形需要分配的长度和宽度。
	 *@param string 传入的字符串内容。 
	 *@param font 传入的字体大小。
	 *@return 返回一个点，点的 x 和 y 分别表示计算出来需要占的空间宽度和高度。
	 */
	public  Point getStrWidth(String string,Font font)
	{
		
		// Uses this Canvas's AWT font metrics; y is the full line height, and a null or empty
		// string gives width 0, which printParams uses to get just the line height.
		FontMetrics fm = getFontMetrics(font);
		int x = 0;
		if(string == null || "".equals(string)){
			x = 0;		
		}else{
			x = fm.stringWidth(string);
		}
		int y = fm.getHeight();	
		return new Point(x, y); 
	}
	
	/**
	 * 此方法存在的意义为调整文字绘画的基线位置。
	 * @param string 传入字符串数据。
	 * @param font 传入字体。
	 * @return 返回字符串的信息。
	 */
	public Point getStrWidth2(String string,java.awt.Font font){
		
		
		// Width is computed as in getStrWidth, but y is the ascent only, which callers add to a
		// top-left position to get the drawString baseline.
		FontMetrics fm = getFontMetrics(font);
		int x = 0;
		if(string == null || "".equals(string)){
			x = 0;		
		}else{
			x = fm.stringWidth(string);
		}
		int y = fm.getAscent();	
		return new Point(x, y); 
	}
	
	/**
	 * 此方法用于取得AWT版本的字体。
	 * @param font SWT版本的字体。
	 * @return 返回相应的AWT字体。
	 */
	private java.awt.Font fontFromSWT(org.eclipse.swt.graphics.Font font){
		//取得字体属性
		String name = font.getFontData()[0].getName();
		// Only the first FontData is used. A leading "@" is cut off: "@Arial" splits into "" and
		// "Arial", and the second part becomes the name.
		if(name.startsWith("@")){
			name = name.split("@")[1];
		}
		int style = fontStyle(font.getFontData()[0].getStyle());
		// The AWT size is the pixel measure from getStringWidth rather than the SWT point height:
		// ascent 13, descent 3 and leading 1 give 13 + 2 = 15.
		int fontSize  = getStringWidth(font).y;
		return new java.awt.Font(name,style,fontSize);
	}
	
	/**
	 * 方法存在的意义等同于fontFromSWT()，只不过这个方法取得的字号比fontFromSWT()小1。 
	 * @param font SWT的字体。
	 * @return 返回AWT字体。
	 */
	private java.awt.Font fontFromSWT2(org.eclipse.swt.graphics.Font font){
		//取得字体属性
		String name = font.getFontData()[0].getName();
		if(name.startsWith("@")){
			name = name.split("@")[1];
		}
		int style = fontStyle(font.getFontData()[0].getStyle());
		// Same as fontFromSWT except for the size: the example metrics give 14 instead of 15.
		int fontSize  = getStringWidth(font).y-1;
		return new java.awt.Font(name,style,fontSize);
	}
	
	/** 根据SWTfont获取字号大小
	 */
	public org.eclipse.swt.graphics.Point getStringWidth(org.eclipse.swt.graphics.Font font){
	      // A temporary GC on the default display reads the SWT font's metrics; y is the ascent
	      // plus half of descent and leading, using integer division, and x is always 0. The GC is
	      // disposed before returning because it holds a native resource.
	      int y = 0;
            GC gc=new GC(Display.getDefault());
            gc.setFont(font);
            org.eclipse.swt.graphics.FontMetrics fm=gc.getFontMetrics();
           y=fm.getAscent()+(fm.getLeading()+fm.getDescent())/2;
	
            gc.dispose();
	    return new org.eclipse.swt.graphics.Point(0, y);
	}
	
	/**
	 * 此方法用于把SWT字体风格转换成AWT字体风格。
	 * @param style SWT的字体风格
	 * @return 返回AWT字体风格。
	 */
	private  int  fontStyle(int style){
		// SWT style values 0, 1 and 2 (normal, bold, italic) map to their AWT counterparts;
		// combined bold italic (3) and any other value fall back to plain.
		int result = java.awt.Font.PLAIN;
		switch (style) {
		case 0:
			result = java.awt.Font.PLAIN;
			break;
		case 1:
			result = java.awt.Font.BOLD;
			break;
		case 2:
			result = java.awt.Font.ITALIC;
			break;
		default :
			result = java.awt.Font.PLAIN;
			break;
		}
		return result;
	}
	
	/**
	 * 此方法用于颜色的转换，将SWT颜色转换成AWT颜色
	 * @param color SWT的颜色
	 * @return 返回AWT颜色
	 */
	private  java.awt.Color colorFromSWT(org.eclipse.swt.graphics.Color color){
		// Only red, green and blue are copied, so the AWT color is opaque; a null color throws
		// NullPointerException.
		return new java.awt.Color(color.getRed(),color.getGreen(),color.getBlue()); 
	  }

	  /**
	   * Draws one contour level from raw SWT path data under the data transform set in
	   * wsFigureToAWT2D; a non-empty float array needs at least two values because the first point
	   * is read at once.
	   */
	  private  void drawpath(Graphics2D g2d,PrintDiagFigure2D printDiagFigure2d,Path path)
	  {
		 Point2D current = new Point(), point =  new Point();
		  float[] points = null;
		  points = path.getPathData().points;
		  if (points.length > 0){
		   current = new Point2D.Float(points[0], points[1]);	    
		   // The floats are read as four-value segments (x1, y1, x2, y2) in data units, matching
		   // the scale transform in wsFigureToAWT2D. A segment ending on the current contour start
		   // is not drawn. Instead the next point pair becomes the new start and reading shifts by
		   // two floats. The loop needs j + 4 <= length, so every complete four-value segment is
		   // read, including the last one.
		   for (int j = 0; j + 4 <= points.length; j+=4){
		    point = new Point2D.Float(points[j + 2],points[j + 3]);
		    // With floats 0,0,1,1, 1,1,0,0, 5,5, 5,5,6,6 the first segment is drawn; the second
		    // ends on the start (0,0), so current becomes (5,5), j moves to 10, and the segment
		    // from (5,5) to (6,6) is drawn. Point2D.equals compares coordinates, not object
		    // identity.
		    if(!current.equals(point)) {
		    	if(isContain(points[j], points[j + 1], points[j + 2],points[j + 3],printDiagFigure2d)){
		    		g2d.draw(new Line2D.Float(points[j], points[j + 1], points[j + 2],points[j + 3]));
		    	}
		    }else{
		     if (j + 5 < points.length){
		      current = new Point2D.Float(points[j + 4],points[j + 5]);
		      j+=2;
		     }
		    }
		   }
		  }
	 }
	  
	   /**
	    * A segment is drawn only when both endpoints lie within the plot's data range, with
	    * inclusive bounds; a segment with either end outside is dropped whole instead of being cut
	    * at the edge. The test expects start no greater than end on each axis.
	    */
	   private  boolean isContain(float x1,float y1,float x2 ,float y2,PrintDiagFigure2D printDiagFigure2d){
		   boolean isContain = true;
		   float xStart = printDiagFigure2d.getxStart();
		   float xEnd = printDiagFigure2d.getxEnd();
		   float yStart = printDiagFigure2d.getyStart();
		   float yEnd = printDiagFigure2d.getyEnd();
		   if(x1 < xStart||x1 > xEnd){
			   isContain = false;
		   }
		   if(y1 < yStart|| y1 > yEnd){
			   isContain = false;
		   }
		   if(x2 < xStart||x2 > xEnd){
			   isContain = false;
		   }
		   
		   if(y2 < yStart|| y2 > yEnd){
			   isContain = false;
		   }
		   return isContain;
	
	 }
	   
	   
}
