/*
 * Prints the active print editor's page as a single page on a printer the user picks in the SWT
 * print dialog. run reads the page size in pixels and the orientation from the PrintContainer and
 * switches off antialiasing on the last 1D or 2D diagram data of the first diagram container. It
 * then shows the dialog and, if the user confirms, calls print, switching antialiasing back on
 * afterwards. print scales the figure found under the viewer's printable layer so the page size
 * fills the printer bounds, then paints it. run sets editor, pageSize and printerdata, and print
 * reads them, so print depends on run having run first.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.util.Random;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Print action, executes the print function for the print editor
 * 
 * 
 */
public class PrintAction extends Action {
	Logger logger = LoggerFactory.getLogger(PrintAction.class);
	private IEditorPart editor = null;
	private Point pageSize = null;
	private PrinterData printerdata = null;

	/**
	 * Constructor
	 */
	public PrintAction() {
		this.setText(Messages.PrintAction_print);
		this.setToolTipText(Messages.PrintAction_tooltip);
		this.setImageDescriptor(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.prints",
				"/icons/" + "print16.png"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Kept in a field so print chooses its figure lookup from the same editor.
		editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		PrintContainer printContainer = null;
		PWorkspaceContainer pWorkspaceContainer = null;
		DPElement printDiagData = null;
		// Only a PrintGraphicalEditor supplies the containers read below.
		if (editor instanceof NMREditor) {
			// NMREditor is not handled here
		} else if (editor instanceof PrintGraphicalEditor) {
			PrintGraphicalEditor pge = (PrintGraphicalEditor) editor;
			printContainer = pge.getPrintContainer();
			pWorkspaceContainer = pge.getPWSContainer();
		}
		pageSize = printContainer.getPrintSizeInPixel();
		Shell shell = Display.getCurrent().getActiveShell();
		// 获取谱图数据对象
		for (DPElement element : pWorkspaceContainer.getChildren(DPElementType.PrintDiagContainer)
				.get(0).getChildren()) {
			// continue does not stop the loop, so the last matching 1D or 2D element is the one
			// kept.
			if (DPElementType.DiagData2D.equals(element.getType())
					|| DPElementType.DiagData1D.equals(element.getType())) {
				printDiagData = element;
				continue;
			}
		}
		if (printDiagData != null) {
			// Antialiasing stays off while printing and is restored at the end of run, after print
			// has returned.
			printDiagData.getFigureRender().setUseAntialias(false);
		}
		// 弹出打印对话框
		this.printerdata = new PrinterData();
		printerdata.orientation = printContainer.getPageSetup().getOrientation();
		PrintDialog dialog = new PrintDialog(shell, SWT.BORDER);
		dialog.setPrinterData(printerdata);
		// open returns null when the user cancels, and then nothing is printed.
		printerdata = dialog.open();
		if (printerdata != null) {
			// Output always goes to the printer, whatever the dialog chose about printing to a
			// file.
			printerdata.printToFile = false;
			print();
		}
		if (printDiagData != null) {
			printDiagData.getFigureRender().setUseAntialias(true);
		}
	}

	private void print() {
		SWTGraphics graphics = null;
		Printer printer = null;
		GC gc = null;
		try {
			printer = new Printer(printerdata);
			// If startJob returns false, no page is drawn and only a failure is logged.
			if (printer.startJob("NMRPrint" + new Random().nextInt(10))) {
				logger.info("Document in preparation start...");
				// 获取屏幕分辨率，SWT返回的dpi可能异常大
				Point screenDPI = Display.getCurrent().getDPI();
				// A screen DPI above 10000 on x is replaced by 120 on both axes.
				if (screenDPI.x > 10000) {
					screenDPI = new Point(120, 120);
					logger.info("Document in preparation 1...");
				}
				// 获取打印机分辨率
				Point printerDPI = printer.getDPI();
				float scaleFactorX = (printerDPI.x * 1.0f) / (screenDPI.x);
				float scaleFactorY = (printerDPI.y * 1.0f) / (screenDPI.y);
				// 获取magnify后的缩放比例
				float sizeFactorX = (printer.getBounds().width) / (pageSize.x * scaleFactorX);
				// The DPI ratio cancels out: after the multiplications below, each total factor
				// equals printer bounds over page size; e.g. a 4800-pixel-wide printer area and a
				// 1000-pixel page give 4.8 on x, whatever the DPIs.
				float sizeFactorY = (printer.getBounds().height) / (pageSize.y * scaleFactorY);
				// 获取总的缩放比例
				scaleFactorX *= sizeFactorX;
				scaleFactorY *= sizeFactorY;
				// 打印机trimming
				Rectangle trim = printer.computeTrim(0, 0, 0, 0);
				// 一些图形，操作类
				gc = new GC(printer);
				if (printer.startPage()) {
					graphics = new SWTGraphics(gc);
					// 设置线宽
					graphics.setLineWidth(1);
					IFigure printfigure = null;
					// For an NMREditor no figure is looked up, and printfigure stays null.
					if (editor instanceof NMREditor) {
						logger.info("Document in preparation 2...");
					} else {
						logger.info("Document in preparation 3...");
						GraphicalViewer viewer = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage().getActiveEditor()
								.getAdapter(GraphicalViewer.class);
						LayerManager layerManager = (LayerManager) viewer.getEditPartRegistry()
								.get(LayerManager.ID);
						IFigure rootFigure = layerManager.getLayer("Printable Layers");
						IFigure backgroundfigure = (IFigure) rootFigure.getChildren().get(0);
						// 背景图形的第1 个子对象 RectangleFigure
						IFigure rectanglefigure = (IFigure) backgroundfigure.getChildren().get(0);
						// PrintFigure 对象
						printfigure = (IFigure) rectanglefigure.getChildren().get(0);
						logger.info("Document in preparation 3-1...");
					}
					// 首先平移，再放大
					graphics.translate(trim.x, trim.y);
					graphics.scale(scaleFactorX, scaleFactorY);
					graphics.translate(-printfigure.getBounds().x, -printfigure.getBounds().y);
					logger.info("Document in preparation...");
					printfigure.paint(graphics);
					logger.info("Document in preparation end...");
					printer.endPage();
				}
				printer.endJob();
				NmrDPLog.doubleProInfo("File ready!");
				logger.info("File ready!");
			} else {
				NmrDPLog.doubleProWarn("File preparation failure!");
				logger.warn("File preparation failure!");
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.doubleProWarn("File preparation failure! Restart the print service");
		} finally {
			// The finally block releases graphics, GC and printer in reverse order of creation,
			// including after a failed job.
			if (graphics != null)
				graphics.dispose();
			if (gc != null)
				gc.dispose();
			if (printer != null && !printer.isDisposed())
				printer.dispose();
		}
	}

	@Override
	public boolean isEnabled() {
		// instanceof is false for null, so the action is enabled only while a PrintGraphicalEditor
		// is active.
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			return true;
		}
		return false;
	}
}
