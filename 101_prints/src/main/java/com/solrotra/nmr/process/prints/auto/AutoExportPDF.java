/*
 * Prints a figure to a PDF file through an SWT Printer with print-to-file enabled. run builds a
 * job name from the output file name and takes the page size from the print container. It finds
 * the diagram data element, whose antialiasing is switched off while printing, and picks a printer
 * whose name marks it as a PDF writer. print then runs on the display thread and scales the figure
 * from screen DPI to printer DPI, fitted to the page. The printed field carries the outcome from
 * the display-thread Runnable back to run.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintContainer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoExportPDF {

	Logger logger = LoggerFactory.getLogger(AutoExportPDF.class);

	/**
	 * pageSize, printerdata and expName are filled by run and read by print, so print relies on
	 * run having set them first.
	 */
	private Point pageSize = null;
	private PrinterData printerdata = null;
	private String expName = "SpinStudioJ";
	private boolean printed = false;

	/**
	 * @param outFilePath
	 * @param printfigure
	 * @param printContainer
	 * @return
	 */
	public boolean run(String outFilePath, final PrintFigure printfigure, PrintContainer printContainer) {

		// The job name keeps only the text before the first dot, so "spec.v2.pdf" gives "spec".
		expName = new File(outFilePath).getName();
		if (expName.contains(".")) {
			int index = expName.indexOf(".");
			expName = expName.substring(0, index);
		}
		DPElement printDiagData = null;
		pageSize = printContainer.getPrintSizeInPixel();
		// Only the first workspace container and its first diagram container are used; get(0)
		// throws when either is absent.
		PWorkspaceContainer pWorkspaceContainer = printContainer
				.getChildren(PWorkspaceContainer.class).get(0);
		// If several 1D or 2D data elements exist, the last one in child order is the one whose
		// antialiasing is toggled.
		for (DPElement element : pWorkspaceContainer.getChildren(DPElementType.PrintDiagContainer).get(0).getChildren()) {
			if (DPElementType.DiagData2D.equals(element.getType())) {
				printDiagData = element;
			} else if (DPElementType.DiagData1D.equals(element.getType())) {
				printDiagData = element;
			}
		}

		// All print services are looked up only to check that at least one exists; the printer
		// itself is chosen from the SWT printer list.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		PrinterData[] printers = Printer.getPrinterList();
		if (services.length > 0) {
			String name = "";
			List<String> printerNames = new ArrayList<>();
			for (PrinterData printerData : printers) {
				printerNames.add(printerData.name);
			}
			// Two specific printer names are preferred in this order. Otherwise the last listed
			// name containing "PDF", matched case-sensitively, is used.
			if (printerNames.contains("Microsoft Print to PDF")) {
				name = "Microsoft Print to PDF";
			} else if (printerNames.contains("导出为WPS PDF")) {
				name = "导出为WPS PDF";
			} else {
				for (String str : printerNames) {
					if (str.contains("PDF")) {
						name = str;
					}
				}
			}
			if (name != null && !"".equals(name)) {
				for (PrinterData printerData : printers) {
					if (name.equals(printerData.name)) {
						printerdata = printerData;
						break;
					}
				}
			}
		}
		// This is reached when there are no services, or no listed printer name matches.
		if (printerdata == null) {
			logger.error("No available printers");
			return false;
		}

		logger.info("Start printing...  printerData.name =" + printerdata.name);
 
		// With printToFile set, the output goes to fileName instead of paper, and the page
		// orientation comes from the page setup.
		printerdata.orientation = printContainer.getPageSetup().getOrientation();
		printerdata.printToFile = true;
		printerdata.fileName = outFilePath;
		logger.info("Start printing...");
		if (printDiagData != null) {
			printDiagData.getFigureRender().setUseAntialias(false);
		}
		// Reset before each run so that an earlier success on this instance is not reported again.
		printed = false;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				print(printfigure);
			}
		});
		
		if (printDiagData != null) {
			printDiagData.getFigureRender().setUseAntialias(true);
		}
		return printed;
	}

	private void print(IFigure printfigure) {
		SWTGraphics graphics = null;
		Printer printer = null;
		GC gc = null;
		try {
			printer = new Printer(printerdata);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			// The job title is the base name plus a timestamp formatted
			// year-month-day_hour-minute-second.
			if (printer.startJob(expName + "_" + sdf.format(new Date()))) {
				logger.info("Document in preparation start...");
				/* 屏幕的分辨率 */
				Point screenDPI = Display.getCurrent().getDPI();
				// A screen DPI above 10000 is replaced by 120.
				if (screenDPI.x > 10000) {
					screenDPI = new Point(120, 120);
				}
				logger.info("Document in preparation 1...");
				/* 打印机的分辨率 */
				Point printerDPI = printer.getDPI();
				/* （图纸在打印机分辨率下的大小）/ （图纸在屏幕分辨率下的大小）= 缩放因子 */
				float scaleFactorX = printerDPI.x * 1.0f / screenDPI.x;
				float scaleFactorY = printerDPI.y * 1.0f / screenDPI.y;
				/*
				 * 由于不同地区的纸张大小不一样，比如有的地方是A4，有的地方是Letter， 如果直接使用第一个缩放因子，而不与打印纸大小相比较，
				 * 则图纸可能就会打印到纸张之外，所以还需要把打印到纸张的图纸缩小，所以这里计算另外一个缩放因子
				 */
				float sizeFactorX = printer.getBounds().width / (pageSize.x * scaleFactorX);
				float sizeFactorY = printer.getBounds().height / (pageSize.y * scaleFactorY);
				/* 缩放因子和降低大小的最终结果相乘才是我们最终的缩放因子 */
				scaleFactorX *= sizeFactorX;
				scaleFactorY *= sizeFactorY;
				/* 获取打印机纸张边距 */
				Rectangle trim = printer.computeTrim(0, 0, 0, 0);

				gc = new GC(printer);
				if (printer.startPage()) {// 开始一个页面

					graphics = new SWTGraphics(gc);
					/* 设置线条的宽度 */
					graphics.setLineWidth(1);
					// The transforms apply in order: first the trim offset, then the scale, then a
					// shift so that the figure's own top-left lands at the trimmed page origin.
					graphics.translate(trim.x, trim.y);
					graphics.scale(scaleFactorX, scaleFactorY);
					graphics.translate(-printfigure.getBounds().x, -printfigure.getBounds().y);

					logger.info("Document in preparation 2...");
					printfigure.paint(graphics);
					printer.endPage(); // 结束一个页面
				}
				printer.endJob();// 结束一个工作
				// printed becomes true once endJob returns, whether or not startPage succeeded.
				printed = true;
				logger.info("File ready!");
			} else {
				logger.warn("File preparation failure!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn("File preparation failure! " + e.getMessage());
		} finally {
			// The SWTGraphics is disposed before the GC it wraps, and the printer last.
			if (graphics != null) {
				graphics.dispose();
			}
			if (gc != null) {
				gc.dispose();
			}
			if (printer != null && !printer.isDisposed()) {
				printer.dispose();
			}
		}

	}

}
