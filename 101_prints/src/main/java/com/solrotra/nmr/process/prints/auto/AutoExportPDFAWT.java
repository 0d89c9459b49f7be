/*
 * Exports a figure to a PDF file through Java AWT printing. run first paints the figure once into
 * a discarded SWT image on the display thread. It then wraps the figure in an ExportPDFCanvas with
 * the resolution multiple and curve line widths. print hands that canvas to a PrinterJob as a
 * single-page Printable, sized to the default paper with no margins. The job goes to a print
 * service chosen by name, with a file Destination.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.action.helper.ExportPDFCanvas;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

public class AutoExportPDFAWT {
	/** 当打印图片左上角的x坐标 */
	public final static int ImageX = 0;

	/** 当打印图片左上角的y坐标 */
	public final static int ImageY = 0;

	/**
	 * @param filePath
	 * @param printfigure	要打印的图纸
	 * @param printContainer
	 * @param resStyle		所谓分辨率的倍数
	 * @param lineWidth1D	1D的出合曲线的线型厚度
	 * @param lineWidth2D	2D的出合曲线的线型厚度
	 * @return
	 */
	public boolean run(String filePath, final PrintFigure printfigure, PrintContainer printContainer, double resStyle, float lineWidth1D, float lineWidth2D) {
		System.currentTimeMillis();
		// This pass paints the figure at its current bounds on the display thread before the
		// canvas is built from it.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				swtPaint(printfigure);				
			}
		});
		System.currentTimeMillis();
		ExportPDFCanvas pdfCanvas = new ExportPDFCanvas(printfigure,resStyle, lineWidth1D, lineWidth2D);
		// The orientation is an SWT PrinterData constant from the page setup, and print maps it to
		// AWT values.
		int orient = getOrientation(printContainer);
		// The name up to the first dot becomes the job-name prefix.
		String expName = new File(filePath).getName();
		if (expName.contains(".")) {
			int index = expName.indexOf(".");
			expName = expName.substring(0, index);
		}
		return print(filePath, expName, pdfCanvas, orient);
	}

	private boolean print(String filePath, String expName, final ExportPDFCanvas pdfCanvas, int orientation) {
		
		//创建一个打印工作对象
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat format = job.defaultPage();
		//页边距
		Paper paper = new Paper();
		paper.setSize(format.getPaper().getWidth(), format.getPaper().getHeight());
		// The imageable area starts at (ImageX, ImageY) = (0,0) and covers the whole sheet, so no
		// margin is reserved.
		paper.setImageableArea(ImageX, ImageY, format.getPaper().getWidth(), format.getPaper().getHeight());//这里控制打印边的宽度
		format.setPaper(paper);
		// Only PrinterData.LANDSCAPE gives landscape; any other value prints portrait.
		format.setOrientation(orientation == PrinterData.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		//查找打印服务对象  打印格式
        DocFlavor flavor  = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        // Only services that accept a Printable are candidates for the name match below.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
        PrintService service = null;
		job.setPrintable(new Printable() {
			@Override
            public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                    throws PrinterException {

                // Only page 0 exists, so NO_SUCH_PAGE for any later index ends the job after one
                // page. PrinterJob may call this more than once for page 0, and each call paints
                // again.
                if (pageIndex > 0) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D graphics2d = (Graphics2D)graphics;
		        
	        	//根据两个尺寸的比例计算放大或缩小的倍数：
	        	double dx = (format.getWidth() - ImageX) / pdfCanvas.getWidth();
	        	// Width and height are stretched independently to fill the page, so the aspect
	        	// ratio can change: a 600x400 canvas on a 595x842 page gives dx about 0.99 and dy
	        	// about 2.1.
	        	double dy = (format.getHeight() - ImageY) / pdfCanvas.getHeight();

                //打印的x点坐标    打印的y点坐标
	        	graphics2d.translate(-pdfCanvas.getX() * dx, -pdfCanvas.getY() * dy);
	        	// The translation is applied before the scale and is already in page units, so the
	        	// canvas origin (x, y) lands at the page's top-left corner.
	        	graphics2d.scale(dx, dy);

				// The print callback does not run on the SWT display thread, so the canvas paint
				// is handed to that thread and the callback waits for it.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
			            pdfCanvas.paint(graphics2d);
					}
				});
	            
	            return PAGE_EXISTS;
			}
		}, format);
		PrintRequestAttributeSet aset=new HashPrintRequestAttributeSet();
		aset.add(orientation == PrinterData.LANDSCAPE ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);//设置纸张页面打印方向  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		aset.add(new JobName(expName + "_" + sdf.format(new Date()), null));
		// The Destination attribute sends the output to filePath as a file URI instead of a
		// physical printer.
		aset.add(new Destination(Paths.get(filePath).toUri()));
		job.setCopies(1);
        if (services.length > 0 ) {
        	String name = "";
        	List<String> printerNames = new ArrayList<>(); 
            for (PrintService printService : services) {
            	printerNames.add(printService.getName());
            }
            // The same selection rule applies: two preferred names first, otherwise the last
            // service name containing "PDF".
            if (printerNames.contains("Microsoft Print to PDF")) {
            	name = "Microsoft Print to PDF";
            } else if (printerNames.contains("导出为WPS PDF")) {
            	name = "导出为WPS PDF";
            } else {
            	for(String str : printerNames) {
            		if (str.contains("PDF")) {
            			name = str;
            		}
            	}
            }
            
            NmrDPLog.proLogger().info("printer name : " + name);
            if(name.isEmpty()) {
            	NmrDPLog.proLogger().error("Failed to get printer name!");
            	return false;
            }
            
            // The service is looked up again by its name; a null result falls through to the final
            // error and false.
            service = PrintUtil.findPrintService(name);
            
			if (service != null) {
				try {
					job.setPrintService(service);
					// The attribute set supplies the orientation, job name and destination, while
					// the page size comes from the PageFormat given with the Printable.
					job.print(aset);
	                NmrDPLog.proLogger().info("File ready!");
	                return true;
				} catch (PrinterException ex) {
					ex.printStackTrace();
					NmrDPLog.proLogger().error(ex.getMessage());
					return false;
				}
			}
        }
		// This is reached when no Printable-capable service exists or the named service is not
		// found.
		NmrDPLog.proLogger().error("Failed to export PDF!");
        return false;
	}

	
	private int getOrientation(PrintContainer printContainer) {
		PageSetup pageSetup = printContainer.getPageSetup();
		return pageSetup.getOrientation();
	}
	
	/**
	 * Paints the figure into an image the size of its bounds, then disposes the image, GC and
	 * graphics; nothing from the image is kept.
	 */
	private void swtPaint(PrintFigure printFigure) {
		Rectangle bounds = printFigure.getBounds();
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
			if (image != null) {
				image.dispose();
			}
			if (imageGC != null) {
				imageGC.dispose();
			}
			if (imgGraphics != null) {
				imgGraphics.dispose();
			}
		}
	}
	
}
