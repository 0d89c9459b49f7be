/*
 * Renders the active print editor's page into an in-memory SVG document with Batik and saves it to
 * a file the user chooses. run walks the viewer's printable layer down to the PrintFigure to size
 * the SVG canvas. It asks the first PrintEditPart for the experiment name used in the default file
 * name, then paints an ExportPDFCanvas built from that part's figure into the SVGGraphics2D.
 * Painting happens before the save dialog opens, so cancelling discards a finished drawing.
 * isEnabled offers the action only while a PrintGraphicalEditor is active.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.helper.ExportPDFCanvas;
import com.solrotra.nmr.process.prints.editparts.BackgroundEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPart;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.utils.PrintDosyUtil;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * export the SVG file
 * 
 * 
 */
public class ExportSVGAction extends Action {

	/**
	 * Offsets subtracted from the print figure's width and height when the scale ratios are
	 * computed; both are zero, so the full figure size is used.
	 */
	public static final int ImageX = 0;
	public static final int ImageY = 0;

	public static final String ID = "com.solrotra.nmr.process.prints.actions." + "exportsvg";

	/**
	 * Handed unchanged to ExportPDFCanvas; the constructor's arguments replace these defaults.
	 */
	private double 	resStyle = 1d;
	private float 	lineWidth1D = 0.5f;
	private float 	lineWidth2D = 0.5f;

	/**
	 * Constructor
	 */
	public ExportSVGAction(double resStyle, float lineWidth1D, float lineWidth2D) {
		super();
		this.setText(Messages.ExportSVGAction_name);
		this.setImageDescriptor(ResourcesBuffer
				.getImageDescriptor("com.solrotra.nmr.process.prints", "/icons/svg_16.png"));
		this.resStyle = resStyle;
		this.lineWidth1D = lineWidth1D;
		this.lineWidth2D = lineWidth2D;
	}

	public void run() {
		try {
			// Get a DOMImplementation
			DOMImplementation impl = GenericDOMImplementation.getDOMImplementation();

			// Create an instance of org.w3c.dom.Document
			Document domFactory = impl.createDocument("http://www.w3.org/2000/svg", "svg", null);

			// Create an instance of the SVG Generator
			SVGGraphics2D svgGenerator = new SVGGraphics2D(domFactory);

			// The chain below assumes the editor adapts to a GraphicalViewer and that each figure
			// and edit part level has at least one child; a missing level throws inside the try,
			// and the export ends with only a printed stack trace.
			GraphicalViewer viewer = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getActiveEditor()
					.getAdapter(GraphicalViewer.class);
			LayerManager layerManager = (LayerManager) viewer.getEditPartRegistry().get(
					LayerManager.ID);
			IFigure rootFigure = layerManager.getLayer("Printable Layers");
			IFigure backgroundfigure = (IFigure) rootFigure.getChildren().get(0);
			// 背景图形的第1 个子对象 RectangleFigure
			IFigure rectanglefigure = (IFigure) backgroundfigure.getChildren().get(0);
			// PrintFigure 对象
			PrintFigure printfigure = (PrintFigure) rectanglefigure.getChildren().get(0);

			ScalableRootEditPart rootEditPart = (ScalableRootEditPart) viewer.getRootEditPart();
			BackgroundEditPart backgroundep = (BackgroundEditPart) rootEditPart.getChildren()
					.get(0);
			PrintEditPart printep = (PrintEditPart) backgroundep.getChildren().get(0);
			// Get name of experiment
			String expName = printep.getExpName();
			// An empty or null name falls back to the name from PrintDosyUtil, then to a fixed
			// literal, so the default file name always has a prefix.
			if ("".equals(expName) || expName == null) {
				String dosyExpName = PrintDosyUtil.getExpName();
				if (dosyExpName != null && !dosyExpName.equals("")) {
					expName = dosyExpName;
				} else {
					expName = "SpinStudioJ";
				}
			}

			svgGenerator.setSVGCanvasSize(new Dimension(printfigure.getBounds().width, 
					printfigure.getBounds().height));
			ExportPDFCanvas pdfcanvas = new ExportPDFCanvas((PrintFigure) printep.getFigure(), 
					resStyle, lineWidth1D, lineWidth2D);

			// Translate and scale the canvas onto the print figure's bounds
			double ratiox = (printfigure.getBounds().width - ImageX)
					/ pdfcanvas.getWidth();
			double ratioy = (printfigure.getBounds().height - ImageY)
					/ pdfcanvas.getHeight();
			// Translating by the scaled origin and then scaling maps a canvas point p to (p -
			// origin) * ratio, so the canvas's top-left lands at the SVG origin; e.g. a figure 800
			// wide over a canvas 400 wide gives ratiox 2, and canvas x 50 with origin 50 draws at
			// 0.
			svgGenerator.translate(-pdfcanvas.getX() * ratiox, -pdfcanvas.getY() * ratioy);
			svgGenerator.scale(ratiox, ratioy);

			pdfcanvas.paint(svgGenerator);

			// export the file; right after the options dialog closes no shell is active yet, so the
			// dialog is parented to the workbench window
			FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
			fd.setFilterExtensions(new String[] { "*.svg" });

			// The timestamp suffix keeps repeated exports of one experiment from proposing the
			// same file name.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			fd.setFileName(expName + "_" + dateFormat.format(new Date()));
			String path = fd.open();
			// A null path means the dialog was cancelled, and nothing is written.
			if (path == null) {
				return;
			}
			File file = new File(path);
			// An existing file is deleted only after the user confirms; a refused confirmation or
			// a failed delete ends the export without writing.
			if (file.exists()) {
				if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
						Messages.PDFExport_messageDialog_title,
						NLS.bind(Messages.PDFExport_messageDialog_message, path))) {
					return;
				}
				if (!file.delete()) {
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							Messages.PDFExport_messageDialog_title, NLS.bind(
									Messages.PDFExport_replace_failed, path));
					return;
				}
			}

			// Finally, stream out SVG to the chosen file using UTF-8
			// character to byte encoding
			boolean useCSS = true; // we will use internal CSS style sheets
			// The writer is closed in the finally block even if streaming fails, while the
			// generator is disposed only after a successful stream.
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8");
			try {
				svgGenerator.stream(out, useCSS);
			} finally {
				out.close();
			}
			svgGenerator.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isEnabled() {
		// instanceof is false for null, so this returns true only while a PrintGraphicalEditor is
		// the active editor.
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			return true;
		}
		return false;
	}

}
