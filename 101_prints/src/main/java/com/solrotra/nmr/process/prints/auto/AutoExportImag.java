/*
 * Converts a requested DPI to a scale factor of dpi/120 and passes it to AutoExportHelper for one
 * of four SWT image formats; any other type code leaves the result false. The shared print zoom
 * ratio is set for the duration of the export and reset to 1.0 in finally.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.io.File;

import org.eclipse.swt.SWT;

public class AutoExportImag {

	/**
	 * @param filePath
	 * @param figure
	 * @param imagType
	 * @param dpi
	 * @param isGray
	 * @return
	 */
	public boolean execute(String filePath, PrintFigure figure, int imagType, double dpi, boolean isGray) {
		boolean result = false;
		try {
			File dest = new File(filePath);
			// The zoom ratio uses the original dpi, so a BMP request at 1200 sets zoom 10 while
			// the figure itself is scaled by only 5.
			PrintResolutionRatio.getInstance().setPrintfZoominRatio(dpi / 120.0);
			AutoExportHelper exportHelper = new AutoExportHelper();
			switch (imagType) {
			case SWT.IMAGE_BMP:
				// For BMP, 1200 DPI is lowered to 600, which gives factor 5 instead of 10.
				if(dpi == 1200) {
					dpi = 600;
				}
				result = exportHelper.exportImage(figure, dest, SWT.IMAGE_BMP, dpi / 120.0, isGray);
				break;
			case SWT.IMAGE_PNG:
				result = exportHelper.exportImage(figure, dest, SWT.IMAGE_PNG, dpi / 120.0, isGray);
				break;
			case SWT.IMAGE_JPEG:
				result = exportHelper.exportImage(figure, dest, SWT.IMAGE_JPEG, dpi / 120.0, isGray);
				break;
			case SWT.IMAGE_TIFF:
				result = exportHelper.exportImage(figure, dest, SWT.IMAGE_TIFF, dpi / 120.0, isGray);
				break;
			default:
				break;
			}
		} finally {
			PrintResolutionRatio.getInstance().setPrintfZoominRatio(1.0);
		}
		return result;
	}
}
