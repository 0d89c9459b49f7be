/*
 * Exports the active print layout to PDF by painting its figure onto an SWT printer page. run()
 * reads the page size and the diagram data element from the print editor and picks a printer: one
 * of two known PDF printer names first, otherwise one chosen in a dialog. When printing to a file
 * it also asks for the target file, then calls print() with antialiasing turned off. The fields
 * pageSize, printerdata and expName are set in run() and read by print(), so print() depends on
 * run() having set them first. After a file print, getFileSize() decides whether the output looks
 * failed; if so, restartPrintService() runs a restart script and retries up to three times.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.dialog.PrintServicesSelectDialog;
import com.solrotra.nmr.process.prints.editparts.BackgroundEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.PrintDosyUtil;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintActionForPDF extends Action {
	Logger logger = LoggerFactory.getLogger(PrintActionForPDF.class);

	/**
	 * Printable page size in pixels from the print container, set in run(); print() divides the
	 * printer bounds by it to fit the figure to the page.
	 */
	private Point pageSize = null;
	/**
	 * Printer chosen in run(); print() and the retry loop both read it, including its printToFile
	 * and fileName settings.
	 */
	private PrinterData printerdata = null;
	/**
	 * Base name for the print job and the default file name: taken from the PrintEditPart, else
	 * from PrintDosyUtil, else a fixed fallback.
	 */
	private String expName = null;

	public PrintActionForPDF() {
		setText(Messages.Export_To_PDF_Default);
		setImageDescriptor(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.prints", "/icons/default16.png"));
	}

	@Override
	public void run() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().
				getActiveEditor();
		PrintContainer printContainer = null;
		PWorkspaceContainer pWorkspaceContainer = null;
		DPElement printDiagData = null;
		IFigure printfigure = null;
		// The action only does its work for a PrintGraphicalEditor; isEnabled() keeps it disabled
		// for other editors, so printContainer and pWorkspaceContainer are set by the time they
		// are used.
		if (editor instanceof NMREditor) {
			return;
		} else if (editor instanceof PrintGraphicalEditor) {
			PrintGraphicalEditor pge = (PrintGraphicalEditor) editor;
			printContainer = pge.getPrintContainer();
			pWorkspaceContainer = pge.getPWSContainer();
		}

		pageSize = printContainer.getPrintSizeInPixel();

		Shell shell = Display.getCurrent().getActiveShell();
		// Scans the first print diagram container; if several 1D or 2D data elements are present,
		// the last one wins, and only its antialiasing is toggled around printing.
		for (DPElement element : pWorkspaceContainer.getChildren(DPElementType.PrintDiagContainer).get(0).getChildren()) {
			if (DPElementType.DiagData2D.equals(element.getType()) || DPElementType.DiagData1D.equals(element.getType())) {
				printDiagData = element;
			}
		}
		// The Java print services only decide whether any printer exists and feed the selection
		// dialog; the PrinterData actually used comes from the SWT printer list.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		PrinterData[] printers = Printer.getPrinterList();
		if (services.length > 0) {
			String name = "";

			List<String> printerNames = new ArrayList<String>();
			for (PrinterData printerData : printers) {
				printerNames.add(printerData.name);
			}
			// The first hard-coded name is preferred, then the second; otherwise the user picks a
			// service, and cancelling that dialog ends the action.
			if (printerNames.contains("Microsoft Print to PDF")) {
				name = "Microsoft Print to PDF";
			} else if (printerNames.contains("导出为WPS PDF")) {
				name = "导出为WPS PDF";
			} else {
				PrintServicesSelectDialog pssd = new PrintServicesSelectDialog(shell, services);
				if (pssd.open() != Window.OK)
					return;
				name = pssd.getName();
			}
			NmrDPLog.doubleProInfo("Start printing...  printerData.name =" + name);
			// printerdata stays null when no SWT printer matches the chosen name.
			printerdata = null;
			// Matches the chosen name against the SWT printers, keeping the last match; a null or
			// empty name, or no match, leaves printerdata null and the action ends without a
			// message.
			if(name != null && !"".equals(name)) {
				for (PrinterData printerData : printers) {
					if (name.equals(printerData.name)) {
						printerdata = printerData;
					}
				}
			}
			
			if (printerdata == null) {
				return;
			}
			printerdata.orientation = printContainer.getPageSetup().getOrientation();
			// Only the first hard-coded printer writes straight to a file; for every other printer
			// no file dialog is shown and the output-file check after printing is skipped.
			if ("Microsoft Print to PDF".equals(printerdata.name)) {
				printerdata.printToFile = true;
			} else {
				printerdata.printToFile = false;
			}
			if (editor instanceof NMREditor) {
				logger.info("Document in preparation 2..." );
			} else {
				logger.info("Document in preparation 3..." );
				GraphicalViewer viewer = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor().getAdapter(GraphicalViewer.class);

				LayerManager LM = ((LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID));

				// Fixed child indices walk the printable layers: the first child is the
				// background, its first child a rectangle, and that rectangle's first child is the
				// figure that gets printed. print() later climbs three parents from this figure to
				// reach the connection layer, so both depend on this layering.
				IFigure backgroundfigure = LM.getLayer(LayerConstants.PRINTABLE_LAYERS);
				backgroundfigure = (IFigure) backgroundfigure.getChildren().get(0);
				IFigure rectanglefigure = (IFigure) backgroundfigure.getChildren().get(0);
				printfigure = (IFigure) rectanglefigure.getChildren().get(0);

				ScalableRootEditPart rootEditPart = (ScalableRootEditPart) viewer.getRootEditPart();

				// The edit part tree mirrors the figures: the root's first child is the
				// BackgroundEditPart, and its first child is the PrintEditPart that supplies the
				// export name.
				BackgroundEditPart backgroundEditPart = (BackgroundEditPart) rootEditPart.getChildren().get(0);
				PrintEditPart printEditPart = (PrintEditPart) backgroundEditPart.getChildren().get(0);
				expName = printEditPart.getExpName();
				if ("".equals(expName) || expName == null) {
					String dosyExpName = PrintDosyUtil.getExpName();
					if(dosyExpName != null && !dosyExpName.equals("")) {
						expName = dosyExpName;
					}else {
						expName = "SpinStudioJ";
					}
				}
				logger.info("Document in preparation 3-1..." );
			}
			if (printerdata.name != null) {
				if (printerdata.printToFile) {
					FileDialog fileDialog = new FileDialog(shell, 12288);
					String[] filterExtensions = { "*.pdf" };
					fileDialog.setFilterExtensions(filterExtensions);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
					// The suggested file name is expName plus a timestamp in the
					// yyyy-MM-dd_HH-mm-ss pattern; a null result means the dialog was cancelled.
					fileDialog.setFileName(expName + "_" + sdf.format(new Date()));
					String filePath = fileDialog.open();
					if (filePath == null) {
						return;
					}

					File file = new File(filePath);
					// An existing file is replaced only after the user agrees; if it cannot be
					// deleted, an error is shown and printing never starts.
					if (file.exists()) {
						// 提示是否覆盖
						if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
								Messages.PDFExport_messageDialog_title,
								NLS.bind(Messages.PDFExport_messageDialog_message, filePath))) {
							return;// 取消
						}
						// 执行删除
						if (!file.delete()) {
							MessageDialog.openError(Display.getDefault().getActiveShell(),
									Messages.PDFExport_messageDialog_title,
									NLS.bind(Messages.PDFExport_replace_failed, filePath));
							return;// 取消
						}
					}
					printerdata.fileName = filePath;
				}
				// Antialiasing is turned off while the page is rendered for printing. It is turned
				// back on after print() and any retries.
				if (printDiagData != null) {
					printDiagData.getFigureRender().setUseAntialias(false);
				}
				NmrDPLog.doubleProInfo("Start printing...");
				print(printfigure);
				// Only file output can be checked, so the failure check and retry path run only
				// when printToFile is set.
				if (printerdata.printToFile) {
					if (getFileSize(printerdata.fileName)) {
						NmrDPLog.doubleProWarn("File preparation failure! Restart Spooler");
						restartPrintService(printfigure);
					}
				}
				// Antialiasing is restored on the same element that was changed before printing.
				if (printDiagData != null) {
					printDiagData.getFigureRender().setUseAntialias(true);
				}
			}

		} else {
			MessageDialog.openInformation(shell, "Warning", "No available printers");
		}

	}

	/**
	 * Paints printfigure and then the connection layer onto one printer page. The graphics, GC and
	 * printer are disposed in finally even when printing fails. Exceptions are logged and not
	 * rethrown, so callers can judge success only through the output file.
	 */
	private void print(IFigure printfigure) {
		SWTGraphics graphics = null;
		Printer printer = null;
		GC gc = null;
		try {
			printer = new Printer(printerdata);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			if (printer.startJob(expName + "_" + sdf.format(new Date()))) {
				logger.info("Document in preparation start..." );
				Point screenDPI = Display.getCurrent().getDPI();
				// A screen DPI above 10000 is replaced with 120 by 120 before the scale factors
				// are computed.
				if(screenDPI.x > 10000) {
					screenDPI = new Point(120, 120);
					logger.info("Document in preparation 1..." );
				}
				Point printerDPI = printer.getDPI();
				float scaleFactorX = printerDPI.x * 1f / screenDPI.x;
				float scaleFactorY = printerDPI.y * 1f / screenDPI.y;
				// The DPI ratio cancels out, so the final scale equals printer bounds divided by
				// pageSize. For example, printer DPI 600 over screen DPI 96 gives 6.25; a bounds
				// width of 4960 and a pageSize.x of 794 give a sizeFactor of 4960/4962.5, so the
				// final X scale is about 6.247, which is 4960/794.
				float sizeFactorX = printer.getBounds().width / ((float) pageSize.x * scaleFactorX);
				float sizeFactorY = printer.getBounds().height / ((float) pageSize.y * scaleFactorY);

				scaleFactorX *= sizeFactorX;
				scaleFactorY *= sizeFactorY;

				Rectangle trim = printer.computeTrim(0, 0, 0, 0);
				gc = new GC(printer);

				if (printer.startPage()) {

					graphics = new SWTGraphics(gc);
					graphics.setLineWidth(1);
					// The trim offset is applied first, then the scale, then the negative figure
					// origin, so the figure's top-left corner lands at the printable origin.
					graphics.translate(trim.x, trim.y);
					graphics.scale(scaleFactorX, scaleFactorY);
					graphics.translate(-printfigure.getBounds().x, -printfigure.getBounds().y);

					logger.info("Document in preparation..." );
					printfigure.paint(graphics);
					// The connection layer is the second child of the node three parents above the
					// figure; it is painted after the figure so connections appear on top.
					IFigure connectionLayer = (IFigure) printfigure.getParent().getParent().getParent().getChildren()
							.get(1);
					connectionLayer.paint(graphics);
					logger.info("Document in preparation end..." );
					printer.endPage();
				}

				printer.endJob();
				NmrDPLog.doubleProInfo("File ready!");
				logger.info("File ready!" );
			} else {
				NmrDPLog.doubleProWarn("File preparation failure!");
				logger.warn("File preparation failure!" );
			}

		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.doubleProWarn("File preparation failure! Restart the print service");
		} finally {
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

	/**
	 * Returns true when the output looks failed: the file is missing or not a regular file, is
	 * under 1000 bytes, or was last modified more than 30000 ms ago. For example, a 500-byte file
	 * fails; a 20 KB file written 5 s ago passes; a 20 KB file written 40 s ago fails.
	 */
	private boolean getFileSize(String fileName) {
		File file = new File(fileName);
		boolean b = false;
		if (file.exists() && file.isFile()) {
			Long l =System.currentTimeMillis() - file.lastModified();
			if (file.length() < 1000 || l > 30000) {
				b = true;
			}
		} else {
			b = true;
		}
		return b;
	}

	/***
	 * 重启打印服务并重试
	 */
	public void restartPrintService(IFigure printfigure) {
		Shell shell = Display.getCurrent().getActiveShell();
		// Nothing happens unless the user agrees; the script then runs once before the first retry
		// and again after each failed attempt.
		if (MessageDialog.openQuestion(shell, "Warning", "Printing failed. Do you want to restart the printing service and try printing again?")) {
			runRestartScript();

			// Makes up to three attempts, each one reprinting and rechecking the file. It stops at
			// the first file that passes getFileSize(), and cancelling in the dialog stops it
			// before the next attempt.
			IRunnableWithProgress rWithProgress = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Printing...", 3);
					for (int i = 1; i < 4; i++) {
						if (monitor.isCanceled()) {
							return;
						}
						String s = i == 1 ? "first" : (i == 2 ? "second" : "third");
						monitor.setTaskName("Try printing for the " +s+" time");
						print(printfigure);
						if (printerdata.printToFile) {
							if (!getFileSize(printerdata.fileName)) {
								monitor.done();
								monitor.setTaskName("Printing succeeded");
								// The sleeps keep the final status text visible in the progress
								// dialog before it closes.
								Thread.sleep(1000);
								return;
							}
						}
						monitor.worked(1);
						runRestartScript();
					}
					monitor.done();
					monitor.setTaskName("Printing failed. Please restart the software and try");
					Thread.sleep(2000);
				}
			};

			try {
				// fork=false runs the retries on the UI thread, which print() needs because it
				// calls Display.getCurrent(); the second argument makes the dialog cancelable.
				new ProgressMonitorDialog(shell).run(false, true, rWithProgress);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the bundled restartPrint.bat and waits for it to end.
	 */
	private void runRestartScript() {
		Runtime run = Runtime.getRuntime();
		try {
			// FileLocator.toFileURL turns the bundle resource into a local file URL, so exec
			// receives a real filesystem path.
			String cmd = new File(FileLocator
					.toFileURL(
							Platform.getBundle("com.solrotra.nmr.process.prints").getResource("/config/restartPrint.bat"))
					.getPath()).getAbsolutePath();
			Process pro = run.exec(new String[] { cmd });
			pro.getErrorStream();
			pro.waitFor();
			// The process streams are closed only after waitFor() returns.
			pro.getOutputStream().close();
			pro.getInputStream().close();
			pro.getErrorStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled() {
		// Enabled only for a PrintGraphicalEditor, which guards the casts and container lookups in
		// run().
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			return true;
		}
		return false;
	}

}
