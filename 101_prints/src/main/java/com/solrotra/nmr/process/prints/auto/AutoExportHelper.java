/*
 * Renders a draw2d print figure to a PNG, BMP, JPEG or TIFF file at an enlarged size, optionally
 * converted to gray. exportImage multiplies the figure's bounds and border layout by a factor.
 * changeChildBounds then scales every descendant and the line-border widths of PrintDiagFigure
 * children. The enlarged tree is painted onto an SWT image on the display thread and written out
 * with ImageLoader. saveChildBounds copies all of this geometry into identity maps before scaling,
 * and the finally block puts it back through restoreChildBounds, so the tree returns to its
 * earlier geometry whether writing succeeds or throws.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintFigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class AutoExportHelper {
	/**
	 * These are set inside the display-thread Runnable and read later on the calling thread and in
	 * finally. They are fields because an anonymous class can only capture effectively final
	 * locals, so one instance holds the state of the export in progress.
	 */
	private Image image = null;
	private GC imageGC = null;
	private Graphics imgGraphics = null;
	private OutputStream os = null;

	/**
	 * output image
	 * 
	 * @param figure
	 * @param dest
	 * @param imageFormat
	 * @param num
	 * @param isGray
	 * @return true if succeed to export image; false for fail
	 */
	public boolean exportImage(final PrintFigure figure, final File dest,
			int imageFormat, double num ,boolean isGray) {

		// Only these four SWT format constants pass; any other is logged and returns false before
		// the figure is touched.
		if(imageFormat != SWT.IMAGE_PNG && 
				imageFormat != SWT.IMAGE_BMP && 
				imageFormat != SWT.IMAGE_JPEG && 
				imageFormat != SWT.IMAGE_TIFF) {
			NmrDPLog.proLogger().error("Export image's format is not supported.");
			return false;
		}
		
		// The format is checked first, so a bad format with a null figure is reported as a format
		// error.
		if (figure == null || dest == null) {
			NmrDPLog.proLogger().error("Input is null!");
			return false;
		}

		// If the directories cannot be created, the FileOutputStream below throws and the catch
		// returns false, with the geometry still restored.
		if(dest.getParentFile() != null && !dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		
		// The figure's own rectangle is changed in place, so the figure itself is enlarged while
		// painting and the finally block puts the saved values back. Example: num 5 turns width
		// 400 into 2000.
		final org.eclipse.draw2d.geometry.Rectangle bounds = figure.getBounds();
		// The copies are taken before any scaling, because the scaling below writes into the live
		// rectangles that finally must restore.
		final org.eclipse.draw2d.geometry.Rectangle savedBounds = bounds.getCopy();
		final org.eclipse.draw2d.geometry.Rectangle savedBorderBounds = figure.getBorderLayout().getCopy();
		// Keys compare by identity, so each child instance keeps its own entry even if figures
		// define equals.
		final Map<IFigure, org.eclipse.draw2d.geometry.Rectangle> savedChildBounds = new IdentityHashMap<IFigure, org.eclipse.draw2d.geometry.Rectangle>();
		final Map<IFigure, Integer> savedBorderWidths = new IdentityHashMap<IFigure, Integer>();
		// This must run before changeChildBounds, which overwrites the same rectangles and border
		// widths in place.
		saveChildBounds(figure, savedChildBounds, savedBorderWidths);
		//按比例放大边界,导出后再恢复
		bounds.x = (int) (bounds.x * num);
		bounds.y = (int) (bounds.y * num);
		bounds.width = (int) (bounds.width * num);
		bounds.height = (int) (bounds.height * num);
		
		if (figure instanceof PrintFigure) {
			// The border layout rectangle is scaled in place with the same truncation, and it is
			// restored from savedBorderBounds.
			org.eclipse.draw2d.geometry.Rectangle borderBounds=figure.getBorderLayout();
			borderBounds.x = (int) (borderBounds.x * num);
			borderBounds.y = (int) (borderBounds.y * num);
			borderBounds.width = (int) (borderBounds.width * num);
			borderBounds.height = (int) (borderBounds.height * num);
		}
		
		try {
			//按比例放大子图形
			changeChildBounds(figure,num);
			
			// syncExec runs the painting on the SWT display thread and blocks until it ends. The
			// image takes its size from the already scaled bounds, so num 5 on a 400x300 figure
			// gives a 2000x1500 image.
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					image = new Image(Display.getDefault(), bounds.width, bounds.height);
					image.setBackground(ColorConstants.white);
					imageGC = new GC(image);
					imgGraphics = new SWTGraphics(imageGC);

					// Shifting by the negative origin puts the figure's top-left at pixel (0,0);
					// scaled bounds at (50,30) paint from the image corner.
					imgGraphics.translate(-bounds.x, -bounds.y);
					figure.paint(imgGraphics);
				}
			});

			// The pixels are copied out of the image, so the gray conversion and the save work on
			// this ImageData on the calling thread.
			final ImageData imageData = image.getImageData();
			if(isGray) {
				toGray(imageData);
			}

			os = new FileOutputStream(dest);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { imageData };

			loader.save(os, imageFormat);

			imageGC.dispose();
			image.dispose();
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e2) {
					NmrDPLog.proLogger().error(e2.getMessage());
				}
			}

			if (imageGC != null && !imageGC.isDisposed()) {
				imageGC.dispose();
			}
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}

			if (imageGC != null && !imageGC.isDisposed()) {
				imageGC.dispose();
			}
			
			//恢复原样
			bounds.setBounds(savedBounds);
			figure.getBorderLayout().setBounds(savedBorderBounds);
			restoreChildBounds(savedChildBounds, savedBorderWidths);
		}

		return true;
	}

	/**
	 * Walks the tree depth first, copying each descendant's bounds. A PrintDiagFigure child with a
	 * border has its width recorded, and that border must be a LineBorder or the cast throws.
	 */
	private void saveChildBounds(IFigure figure, Map<IFigure, org.eclipse.draw2d.geometry.Rectangle> boundsMap,
			Map<IFigure, Integer> borderWidths) {
		for (Object o : figure.getChildren()) {
			IFigure child = (IFigure) o;
			boundsMap.put(child, child.getBounds().getCopy());
			if (child instanceof PrintDiagFigure && child.getBorder() != null) {
				borderWidths.put(child, ((LineBorder) child.getBorder()).getWidth());
			}
			saveChildBounds(child, boundsMap, borderWidths);
		}
	}

	/**
	 * Writes each saved rectangle back into the figure's live bounds. A border width is put back
	 * only when the figure still has a border.
	 */
	private void restoreChildBounds(Map<IFigure, org.eclipse.draw2d.geometry.Rectangle> boundsMap,
			Map<IFigure, Integer> borderWidths) {
		for (Map.Entry<IFigure, org.eclipse.draw2d.geometry.Rectangle> e : boundsMap.entrySet()) {
			e.getKey().getBounds().setBounds(e.getValue());
		}
		for (Map.Entry<IFigure, Integer> e : borderWidths.entrySet()) {
			if (e.getKey().getBorder() != null) {
				((LineBorder) e.getKey().getBorder()).setWidth(e.getValue());
			}
		}
	}

	/**
	 * Scales each descendant's bounds by num and recurses into its children before adjusting its
	 * own border. A PrintDiagFigure line width is rounded, not truncated, so width 1 at num 2.5
	 * becomes 3.
	 */
	private void changeChildBounds(IFigure figure, double num) {
		@SuppressWarnings("unchecked")
		List<IFigure> children = (List<IFigure>) figure.getChildren();
		if(children.size() > 0) {
			for(IFigure child : children) {
				org.eclipse.draw2d.geometry.Rectangle b = child.getBounds();
				b.x = (int) (b.x * num);
				b.y = (int) (b.y * num);
				b.width = (int) (b.width * num);
				b.height = (int) (b.height * num);
				if(child.getChildren().size() > 0) {
					changeChildBounds(child, num);
				}
				if(child instanceof PrintDiagFigure) {
					LineBorder border = (LineBorder) child.getBorder();
					if(border != null) {
						border.setWidth((int)Math.round(border.getWidth() * num));
					}
				}
			}
		} else {
			return;
		}
		
	}

	/**
	 * Visits every pixel column by column and replaces its color with a gray of weighted
	 * luminance. Pure red (255,0,0) gives 255 × 0.3 = 76.5, truncated to 76. The palette maps that
	 * gray RGB back to a pixel value.
	 */
	private static void toGray(ImageData imageData) throws IOException {
        int w = imageData.width;
        int h = imageData.height;

        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = imageData.getPixel(i, j); // 获得每个像素的颜色
                RGB rgb = imageData.palette.getRGB(color);
                int r = rgb.red;
                int g = rgb.green;
                int b = rgb.blue;

                int gray = (int) (r * 0.3 + g * 0.59 + b * 0.11);
                int newColor = imageData.palette.getPixel(new RGB(gray, gray, gray));
                imageData.setPixel(i, j, newColor);
            }
        }
    }
}
