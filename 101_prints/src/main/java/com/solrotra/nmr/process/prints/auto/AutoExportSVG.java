/*
 * Writes a figure to an SVG file using Batik's SVGGraphics2D. On the display thread, run paints
 * the figure once into a discarded SWT image and sizes the SVG canvas to the figure's bounds. It
 * then paints an ExportPDFCanvas into the generator, scaled to fill those bounds. The document is
 * streamed as UTF-8, and true is returned unless an exception is thrown, including when filePath
 * is null and nothing is written.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.action.helper.ExportPDFCanvas;
import com.solrotra.nmr.process.prints.figures.PrintFigure;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class AutoExportSVG {
	/** 当打印图片左上角的x坐标 */
	public final static int ImageX = 0;

	/** 当打印图片左上角的y坐标 */
	public final static int ImageY = 0;
	/**
	 * @param filePath 生成文件名称
	 * @param printfigure 生成的图片
	 * @param resStyle        所谓分辨率的倍数
	 * @param lineWidth1D 1D的出合曲线的线型厚度
	 * @param lineWidth2D 2D的出合曲线的线型厚度
	 * @return
	 */
	public boolean run(String filePath, final PrintFigure printfigure, double resStyle, float lineWidth1D, float lineWidth2D) {
		try {
			// 创建DOM实现对象
			DOMImplementation impl = GenericDOMImplementation.getDOMImplementation();
			// SVG namespace
			String namespace = "http://www.w3.org/2000/svg";
			// Create an instance of the SVG Document.
			Document domFactory = impl.createDocument(namespace, "svg", null);
			// 创建svg对象（此对象有实际绘制的功能）
			final SVGGraphics2D svgGenerator = new SVGGraphics2D(domFactory);
			// 绘制workspace的内容
			System.currentTimeMillis();
			// All drawing, the SWT image pass and the SVG generation both run on the display
			// thread, and the caller waits until they finish.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					swtPaint(printfigure);
					//svg对象绘制的参数
					svgGenerator.setSVGCanvasSize(new Dimension(printfigure.getBounds().width,printfigure.getBounds().height));
					ExportPDFCanvas pdfCanvas = new ExportPDFCanvas(printfigure,resStyle, lineWidth1D, lineWidth2D);
					//根据两个尺寸的比例计算放大或缩小的倍数：
		        	double dx = (printfigure.getBounds().width - ImageX) / pdfCanvas.getWidth();
		        	// Each axis is scaled separately: a figure 800 wide and a canvas 1600 wide
		        	// give dx 0.5.
		        	double dy = (printfigure.getBounds().height - ImageY) / pdfCanvas.getHeight();

		        	// The translation comes before the scale and is in figure units, so the canvas
		        	// origin maps to the SVG origin.
		        	svgGenerator.translate(-pdfCanvas.getX() * dx, -pdfCanvas.getY() * dy);
		        	svgGenerator.scale(dx, dy);
		            pdfCanvas.paint(svgGenerator);
				}
			});
			String outputPath = filePath;
			if (outputPath != null) {
				// 通过stream流输出到文件中
				boolean useCSS = true;
				Writer out = null;
				try {
					out = new OutputStreamWriter(new FileOutputStream(new File(outputPath)), "UTF-8");
					// With useCSS true, the style properties are written as CSS style attributes.
					svgGenerator.stream(out, useCSS);
				} finally {
					if (out != null) out.close();
					svgGenerator.dispose();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}
		return false;
	}
	
	/**
	 * Paints the figure into an image the size of its bounds and then disposes it; nothing from
	 * the image is used afterward.
	 */
	private void swtPaint(PrintFigure printFigure) {
		org.eclipse.draw2d.geometry.Rectangle bounds = printFigure.getBounds();
		Image image = null;
		GC imageGC = null;
		SWTGraphics imgGraphics = null;
		try {
			image = new Image(Display.getDefault(), bounds.width, bounds.height);
			image.setBackground(ColorConstants.white);
			imageGC = new GC(image);
			imgGraphics = new SWTGraphics(imageGC);
			imgGraphics.translate(-bounds.x, -bounds.y);
			printFigure.paint(imgGraphics);
		} finally {
			if (image != null) image.dispose();
			if (imageGC != null) imageGC.dispose();
			if (imgGraphics != null) imgGraphics.dispose();
		}
	}
}
