/*
 * Turns an input data file into an output file in the requested format (PDF, SVG or a raster
 * image). The execute method holds a global print lock while it does its work. It builds a
 * workspace model, a print model and a figure on the display thread, then waits for 2D contours to
 * be ready. Next it picks a writable destination and hands the figure to the exporter for the
 * chosen type, copying the result back if the destination was redirected. In every case it
 * disposes the models and clears the active workspace at the end.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.common.interfaces.IAutoDataPrint;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintNmrDataCenter;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * AutoPrint
 */
public class AutoPrintHandler implements IAutoDataPrint {

	/**
	 * Written inside the display-thread runnable and read afterwards by the calling thread. They
	 * are reset at the start of each call so models from an earlier run are never reused.
	 */
	private WorkspaceContainer wsContainer = null;
	private PrintContainer printContainer = null;
	private PrintFigure printFigure = null;

	/**
	 * Kept as a field so the finally block can log success or failure and return the same value.
	 */
	private boolean result = false;
	private String destFilePath = "";

	@Override
	public boolean execute(final String inFilePath, String outFilePath, CommonStruct.PrintType type, double resStyle,
			float lineWidth1D, float lineWidth2D, double dpi, boolean isGray) {
		// Serializes every print using GlobalLock.printLock, which also guards these instance
		// fields and the shared active workspace cleared at the end.
		synchronized (GlobalLock.printLock) {
			NmrDPLog.doubleProInfo("Start to  print : " + inFilePath);
			NmrDPLog.proLogger().info("Create print models: " + inFilePath);
			wsContainer = null;
			printContainer = null;
			printFigure = null;
			result = false;

			BufferedInputStream bufferedInputStream = null;
			BufferedOutputStream bufferedOutputStream = null;
			try {
				// syncExec blocks until the runnable finishes on the display thread. A null at any
				// stage stops the chain and leaves the later fields null.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						wsContainer = new AutoModelCreator().createModel(inFilePath);
						if (wsContainer == null) {
							NmrDPLog.proLogger().error("wsContainer is null.");
							return;
						}
						printContainer = new AutoPrintModelCreator().createModel(inFilePath, wsContainer);
						if (printContainer == null) {
							NmrDPLog.proLogger().error("printContainer is null.");
							return;
						}
						printFigure = new AutoPrintFigureCreator().createFigure(printContainer,
								printContainer.getDimension());
					}
				});
				// A null wsContainer leaves printContainer null too, so this check covers both
				// model stages.
				if (printContainer == null) {
					NmrDPLog.proLogger().error("Get printContainer failed!");
					return false;
				}
				if (printFigure == null) {
					NmrDPLog.proLogger().error("Get printFigure failed!");
					return false;
				}

				// 耐心等待谱图轮廓生成
				PrintDiagData2D data2d = getPrintDiagData2D(printContainer);
				// When 2D data exists, contours are polled every 500 ms for up to 60000 ms, about
				// 120 polls, before giving up. Without 2D data there is no wait.
				if (data2d != null) {
					long startTime = System.currentTimeMillis();
					while (data2d.getContours() == null) {
						if (System.currentTimeMillis() - startTime > 60000) {
							NmrDPLog.doubleProError("Failed to update contours!");
							return false;
						}
						Thread.sleep(500);
					}
				}

				NmrDPLog.proLogger().info("Print to file: " + outFilePath);
				destFilePath = outFilePath;
				File outFile = new File(outFilePath);
				// If an existing output cannot be deleted, export goes to a timestamped name in
				// the app data folder. For example, "spec.pdf" becomes
				// "spec_yyyy-MM-dd_HH-mm-ss.pdf". With index 0 (".pdf"), the stamp is appended
				// after the whole name.
				if (outFile.exists()) {
					if (!outFile.delete()) {
						NmrDPLog.proLogger().info("Failed to delete " + outFilePath);
						String oldName = outFile.getName();
						int index = oldName.lastIndexOf(".");
						String newName = "";
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
						if (index > 0) {
							newName = oldName.substring(0, index) + "_" + sdf.format(new Date()) + oldName.substring(index);
						} else {
							newName = oldName + "_" + sdf.format(new Date());
						}
						File newFile = new File(ConfigFileManager.getAppDataSSJPath(), newName);
						destFilePath = newFile.getAbsolutePath();
					}
				}

				// 确保输出路径的父路径存在
				File parentPath = new File(destFilePath).getParentFile();
				// The result of mkdirs is not checked; a missing folder shows up only as an export
				// failure.
				if (parentPath != null && !parentPath.exists()) {
					parentPath.mkdirs();
				}

				switch (type) {
				case PDF:
					// A resStyle of 1 or more uses the exporter that ignores style and line
					// widths. Values below 1 use the AWT exporter, which receives them.
					if (resStyle >= 1) {
						result = new AutoExportPDF().run(destFilePath, printFigure, printContainer);
					} else {
						result = new AutoExportPDFAWT().run(destFilePath, printFigure, printContainer, resStyle,
								lineWidth1D, lineWidth2D);
					}
					break;
				case SVG:
					result = new AutoExportSVG().run(destFilePath, printFigure, resStyle, lineWidth1D, lineWidth2D);
					break;
				case PNG:
					result = new AutoExportImag().execute(destFilePath, printFigure, SWT.IMAGE_PNG, dpi,
							isGray);
					break;
				case JPEG:
					result = new AutoExportImag().execute(destFilePath, printFigure, SWT.IMAGE_JPEG, dpi,
							isGray);
					break;
				case BMP:
					result = new AutoExportImag().execute(destFilePath, printFigure, SWT.IMAGE_BMP, dpi,
							isGray);
					break;
				case TIFF:
					result = new AutoExportImag().execute(destFilePath, printFigure, SWT.IMAGE_TIFF, dpi,
							isGray);
					break;
				// An unhandled type leaves result false, so the call reports failure.
				default:
					break;
				}

				if (result) {
					// 将destFilePath的文件复制到outFilePath
					if (!outFilePath.equals(destFilePath)) {
						try {
							bufferedInputStream = new BufferedInputStream(new FileInputStream(destFilePath));
							bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFilePath));
							byte[] buffer = new byte[8192];
							int readCount = 0;
							while ((readCount = bufferedInputStream.read(buffer)) > -1) {
								bufferedOutputStream.write(buffer, 0, readCount);
							}
						} catch (Exception e) {
							NmrDPLog.doubleProError(e.getMessage());
							result = false;
							return false;
						} finally {
							try {
								if (bufferedInputStream != null)
									bufferedInputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							new File(destFilePath).delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				NmrDPLog.proLogger().error(e.getMessage());

				result = false;
			} finally {
				try {
					if (bufferedInputStream != null)
						bufferedInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (bufferedOutputStream != null)
						bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs on every path, including the early returns, so the models are always
				// disposed.
				if (wsContainer != null) {
					wsContainer.disposeAll();
				}
				if (printContainer != null) {
					printContainer.disposeAll();
				}

				if (result) {
					NmrDPLog.doubleProInfo(NLS.bind(Messages.AutoPrintHandler_printFinish, inFilePath));
				} else {
					NmrDPLog.doubleProError(NLS.bind(Messages.AutoPrintHandler_printFailed, inFilePath));
				}

				// Clears the shared active workspace so the next print under the lock starts
				// without it.
				PrintNmrDataCenter.getInstance().setActiveWorkSpace(null, null);
			}
			return result;
		}
	}

	/**
	 * Returns the first 2D data under the first diagram container of the first workspace, or null
	 * when there is none. Both first-level lists must be non-empty, or get(0) throws.
	 */
	private PrintDiagData2D getPrintDiagData2D(PrintContainer printContainer) {
		PWorkspaceContainer wsContainer = printContainer.getChildren(PWorkspaceContainer.class).get(0);
		PrintDiagContainer diagContainer = wsContainer.getChildren(PrintDiagContainer.class).get(0);
		List<PrintDiagData2D> data2ds = diagContainer.getChildren(PrintDiagData2D.class);
		if (data2ds != null) {
			if (!data2ds.isEmpty()) {
				return data2ds.get(0);
			}
		}
		return null;
	}

}
