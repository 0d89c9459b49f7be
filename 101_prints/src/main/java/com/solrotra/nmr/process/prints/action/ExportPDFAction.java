/*
 * Exports the active print page to PDF by printing it through the Java print service API to a
 * PDF-capable printer. Run walks the viewer's edit-part tree to the page's print edit part, picks
 * a job name, wraps the page figure in an ExportPDFCanvas with the configured resolution and line
 * widths, and reads the page orientation. Print then builds a one-page job that scales the canvas
 * to fill the paper. A known PDF printer is used directly when one is installed; otherwise the
 * user chooses a service. For the first known printer the output file is chosen here and passed as
 * the job destination.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.helper.ExportPDFCanvas;
import com.solrotra.nmr.process.prints.dialog.PrintServicesSelectDialog;
import com.solrotra.nmr.process.prints.editparts.BackgroundEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPart;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintDosyUtil;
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

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ExportPDFAction extends Action {

	/** Action ID */
	public static final String ID = "com.solrotra.nmr.process.prints.actions.exportpdf"; //$NON-NLS-1$
	public static final int ImageX = 0;
	public static final int ImageY = 0;
	/**
	 * Passed unchanged to ExportPDFCanvas together with the 1D and 2D line widths; the constructor
	 * overwrites these defaults.
	 */
	private double resStyle = 1.0;
	private float lineWidth1D=0.5f;
	private float lineWidth2D=0.5f;

	public ExportPDFAction(double resStyle,float lineWidth1D,float lineWidth2D) {
		super();
		this.setText(Messages.Export_To_PDF_High_Resolution);
		this.setImageDescriptor(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.prints", "/icons/High-Resolution16.png"));
		this.resStyle = resStyle;
		this.lineWidth1D=lineWidth1D;
		this.lineWidth2D=lineWidth2D;
	}

	@Override
	public void run() {
		GraphicalViewer viewer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
				.getAdapter(GraphicalViewer.class);
		// Relies on the root's first child being the background part and on that part's first
		// child being the print part; any other layout fails the casts.
		ScalableRootEditPart rootEditPart = (ScalableRootEditPart) viewer.getRootEditPart();
		BackgroundEditPart backgroundEditPart = (BackgroundEditPart) rootEditPart.getChildren().get(0);
		PrintEditPart printEditPart = (PrintEditPart) backgroundEditPart.getChildren().get(0);
		// 获取expName
		String expName = printEditPart.getExpName();
		// Falls back to the DOSY experiment name and then to a fixed name, so the job name and
		// file name are never empty.
		if ("".equals(expName) || expName == null) {
			String dosyExpName = PrintDosyUtil.getExpName();
			if (dosyExpName != null && !dosyExpName.equals("")) {
				expName = dosyExpName;
			} else {
				expName = "SpinStudioJ";
			}
		}
		ExportPDFCanvas pdfCanvas = new ExportPDFCanvas((PrintFigure) printEditPart.getFigure(), resStyle,lineWidth1D,lineWidth2D);
		int orient = getOrientation(printEditPart);
		print(expName, pdfCanvas, orient);
	}

	// 创建一个继承与printable接口的内部类,并且实现print方法
	private void print(String expName, ExportPDFCanvas pdfCanvas, int orientation) {
		// 创建一个PringJob实例,从而获得一个PrinterJob的引用
		PrinterJob job = PrinterJob.getPrinterJob();

		// 创建一个PageFormat变量用于描述被打印页的大小和方向等属性
		PageFormat format = job.defaultPage();
		Paper paper = new Paper();

		Shell shell = Display.getDefault().getActiveShell();
		paper.setSize(format.getPaper().getWidth(), format.getPaper().getHeight());
		// The imageable area is set to the whole sheet, so the printed figure has no margins.
		paper.setImageableArea(0, 0, format.getPaper().getWidth(), format.getPaper().getHeight());
		format.setPaper(paper);
		// Only orientation value 2 selects landscape; every other value prints portrait, and the
		// attribute set below repeats the same choice.
		format.setOrientation(orientation == 2 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;// 按指定的风格查询打印服务

		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(flavor, null); // 定位系统中所有符合指定风格和属性的打印服务
		PrintService service = null;
		job.setPrintable(new Printable() {
			@Override
			public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
				// Only page index 0 exists, so the whole figure is printed on one page.
				if (page > 0) {
					return Printable.NO_SUCH_PAGE;
				}
				Graphics2D g2 = (Graphics2D) g;
				//计算缩放比
				double dx=(format.getWidth()-0)/pdfCanvas.getWidth();
				double dy=(format.getHeight()-0)/pdfCanvas.getHeight();
				// Translating by the scaled canvas origin before scaling maps the canvas origin to
				// the page's top-left corner. Because x and y are scaled separately, the aspect
				// ratio may change so the canvas fills the page.
				g2.translate(-pdfCanvas.getX()*dx,-pdfCanvas.getY()*dy);
				//缩放进行矫正，填满页面
				g2.scale(dx, dy);
				
				pdfCanvas.paint(g2);
				return Printable.PAGE_EXISTS;
			}

		}, format); // 创建一个Printable的实例

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(orientation == 2 ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
		//附加时间
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		// The time suffix gives each export started in a different second its own job name.
		aset.add(new JobName(expName+"_"+sdf.format(new Date()), null));// 设置打印作业名称
		job.setCopies(1);// 设置打印份数。

		if (printServices.length > 0) {
			String name ="";
			List<String> printerNames=new ArrayList<>();
			for(PrintService printService:printServices)
				printerNames.add(printService.getName());
			// When a preferred PDF printer is installed it is used without asking, and the first
			// name wins over the second. The selection dialog appears only when neither is
			// present, and cancelling it ends the export.
			if(printerNames.contains("Microsoft Print to PDF"))
				name="Microsoft Print to PDF";
			else if(printerNames.contains("导出为WPS PDF"))
				name="导出为WPS PDF";
			else {
				PrintServicesSelectDialog pssd = new PrintServicesSelectDialog(shell, printServices);
				if (pssd.open() != Window.OK) {
					return;
				}
				name = pssd.getName(); // 用户选择的打印机名称
			}
				
			// Only when name holds the first preferred printer literal does the user pick a
			// destination file; no destination is set for other services.
			if(name=="Microsoft Print to PDF"){
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN | SWT.SAVE);
				fileDialog.setFilterExtensions(new String[] { "*.pdf" });
				fileDialog.setFileName(expName+"_"+sdf.format(new Date()));
				String filePath = fileDialog.open();
				if (filePath == null) {
					return;
				}
				File file = new File(filePath);
				// An existing file is deleted once the user agrees, before printing starts; if the
				// deletion fails, the export stops.
				if (file.exists()) {
					if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
							Messages.PDFExport_messageDialog_title,
							NLS.bind(Messages.PDFExport_messageDialog_message, filePath))) {
						return;
					}
					if (!file.delete()) {
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								Messages.PDFExport_messageDialog_title,
								NLS.bind(Messages.PDFExport_replace_failed, filePath));
						return;
					}
				}
				aset.add(new Destination(Paths.get(filePath).toUri()));// 如果打印机是生成文档,指定打印结果生成文档的路径。
			}
			NmrDPLog.doubleProInfo("Start printing...  printerData.name ="+name);
			
			// The service is looked up again by name; if none matches, the export ends without a
			// message.
			service = PrintUtil.findPrintService(name); // 根据打印机名称，定位打印服务

			if (service == null) {
				return;
			}else {
				try {
					job.setPrintService(service);// 使用定位到的打印服务创建打印任务.
					job.print(aset);
					NmrDPLog.doubleProInfo("File ready!");
				} catch (PrinterException e) {
					e.printStackTrace();
					MessageDialog.openError(shell, Messages.PDFExport_messageDialog_title,
							"Printing failed: " + e.getLocalizedMessage());
				}
			}
		} else {
			MessageDialog.openInformation(shell, "Warning", "No available printers");
		}
	}

	// 设置控件可操作性
	public boolean isEnabled() {
		// Overrides Action enablement directly: the action is enabled only while the active editor
		// is the print graphical editor.
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null) {
			if (editorPart instanceof PrintGraphicalEditor) {
				return true;
			}
		}
		return false;
	}

	private int getOrientation(PrintEditPart part) {
		PrintContainer printContainer = (PrintContainer) part.getModel();
		PageSetup pageSetup = printContainer.getPageSetup();
		return pageSetup.getOrientation();
	}
}
