/*
 * Renders a print editor's page into a PNG, BMP, JPEG or TIFF file, optionally in gray, and offers
 * lookups for certain model elements of that page. The public exportImage first stores the page's
 * model children, which the four getters then search. It then finds the print figure through the
 * viewer's edit parts. The private exportImage records every descendant's bounds and diagram
 * border widths, scales the figure tree in place, and paints it and the connection layer onto an
 * SWT image. It then writes the file, and its finally block puts every recorded size back.
 */
package com.solrotra.nmr.process.prints.action.helper;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.BackgroundEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPart;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ExportHelper {

	/**
	 * Stays null until the public exportImage has run, so calling any getter before then throws
	 * NullPointerException in its for-each loop.
	 */
	private List<DPElement> children = null;

	/**
	 * Returns the first ParamsModel among the children, or null when there is none; the other
	 * getters below search the same way.
	 */
	public DPElement getParamsModel() {
		for (DPElement ele : children) {
			if (ele instanceof ParamsModel) {
				return ele;
			}
		}
		return null;
	}

	public DPElement getLogoModel() {
		for (DPElement ele : children) {
			if (ele instanceof LogoModel) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * Only a DescriptionModel whose isTitle is true counts; non-title descriptions are skipped and
	 * the first title found is returned.
	 */
	public DPElement getTitleModel() {
		for (DPElement ele : children) {
			if (ele instanceof DescriptionModel) {
				DescriptionModel desc = (DescriptionModel) ele;
				if (desc.isTitle()) {
					return ele;
				}
			}
		}
		return null;
	}

	public DPElement getSpecModel() {
		for (DPElement ele : children) {
			if (ele instanceof PWorkspaceContainer) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * Image export (PNG, JPG, BMP, TIFF) of the print figure of the editor.
	 * 
	 * @param editor
	 *            GraphicalEditor
	 * @param im
	 *            File
	 * @param imageType
	 *            int. @see SWT.
	 * @param scale
	 *            scale factor applied to the figure before painting
	 * @param isGrey
	 *            whether the image is converted to gray
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean exportImage(PrintGraphicalEditor editor, File im,
			int imageType, double scale, boolean isGrey) {
		// Bad input is logged and answered with false rather than an exception.
		if (editor == null) {
			NmrDPLog.proLogger().error("Input editor is null.");
			return false;
		}
		// PNG,BMP,TIF,JPG
		if (imageType != SWT.IMAGE_PNG && imageType != SWT.IMAGE_BMP
				&& imageType != SWT.IMAGE_JPEG && imageType != SWT.IMAGE_TIFF) {
			NmrDPLog.proLogger().error(
					"Export image's format is not supported.");
			return false;
		}
		// Export image with PNG,JPG,BMP,TIFF
		IFigure figure = null;

		try {
			// the getters above look through the page of the editor being exported
			children = editor.getPrintContainer().getChildren();
			// A null figure means the viewer has no root edit part. Exceptions from the edit part
			// casts or from an empty BackgroundEditPart land in the catch below and also yield
			// false.
			figure = getPrintFigure(editor);
			if (figure == null
					|| !exportImage(figure, im, imageType, scale, isGrey)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(
					"Failed to export image!" + e.getMessage());
			return false;
		}
		// return success.
		return true;
	}

	/**
	 * Using draw2d Graphics.
	 */
	private boolean exportImage(IFigure figure, File dest, int imageType,
			double scale, boolean isGrey) {
		if (figure == null || dest == null) {
			NmrDPLog.proLogger().error("Input is null!");
			return false;
		}
		// if the dir of test does not exists, create it.
		if (!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		// style image export size and real size
		Rectangle bounds = figure.getBounds();
		// The original sizes are saved here and restored exactly after painting.
		Rectangle savedBounds = bounds.getCopy();
		Rectangle savedBorder = null;
		bounds.x = (int) (bounds.x * scale);
		bounds.y = (int) (bounds.y * scale);
		bounds.width = (int) (bounds.width * scale);
		bounds.height = (int) (bounds.height * scale);
		// The border layout rectangle is scaled in place the same way. savedBorder stays null for
		// figures that are not a PrintFigure, which tells the finally block to skip it.
		if (figure instanceof PrintFigure) {
			Rectangle borderBounds = ((PrintFigure) figure).getBorderLayout();
			savedBorder = borderBounds.getCopy();
			borderBounds.x = (int) (borderBounds.x * scale);
			borderBounds.y = (int) (borderBounds.y * scale);
			borderBounds.width = (int) (borderBounds.width * scale);
			borderBounds.height = (int) (borderBounds.height * scale);
		}

		/** image output */
		Image image = null;
		GC imageGC = null;
		Graphics imgGraphics = null;
		OutputStream os = null;

		IFigure connectionLayer = null;
		Map<IFigure, Rectangle> savedChildren = new HashMap<IFigure, Rectangle>();
		Map<LineBorder, Integer> savedWidths = new HashMap<LineBorder, Integer>();
		// Must run before changeChildBounds so the maps hold unscaled sizes. It sits outside the
		// try, so an exception here reaches the caller's catch before anything has been changed.
		saveChildBounds(figure, savedChildren, savedWidths);

		// Children are scaled before painting so the image holds the scaled layout; the finally
		// block restores the saved sizes.
		try {
			// 修改各图形的大小
			changeChildBounds(figure, scale);

			// The image is sized to the scaled bounds, and translating by the scaled origin puts
			// the figure's top-left corner at pixel 0,0.
			image = new Image(Display.getDefault(), bounds.width, bounds.height);
			image.setBackground(ColorConstants.white);
			imageGC = new GC(image);
			imgGraphics = new SWTGraphics(imageGC);
			// Translate the graphics similar to scrollpane
			imgGraphics.translate(-bounds.x, -bounds.y);

			figure.paint(imgGraphics);

			// Paint connection layer
			connectionLayer = getConnectionLayer(figure);
			if (connectionLayer != null) {
				for (Object o : connectionLayer.getChildren()) {
					IFigure c = (IFigure) o;
					savedChildren.put(c, c.getBounds().getCopy());
				}
			}
			changeConnectioniBounds(connectionLayer, scale);
			if (connectionLayer != null) {
				connectionLayer.paint(imgGraphics);
			}

			// Read back the painted image data
			ImageData imageData = image.getImageData();
			if (isGrey) {
				toGray(imageData);
			}
			os = new FileOutputStream(dest);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { imageData };

			// Write the image in the requested format
			loader.save(os, imageType);
			// Dispose the graphics
			imageGC.dispose();
			image.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block runs before this false is returned, so sizes are restored on
			// failure as well.
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				NmrDPLog.proLogger().error(e.getMessage());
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
			// 尺寸变为原来的尺寸，否则导出jpeg原图就变了
			bounds.setBounds(savedBounds);
			if (savedBorder != null) {
				Rectangle borderBounds = ((PrintFigure) figure)
						.getBorderLayout();
				borderBounds.setBounds(savedBorder);
			}
			// If an exception came before the connection layer was found, none of its children
			// were saved or scaled.
			for (Map.Entry<IFigure, Rectangle> e : savedChildren.entrySet()) {
				e.getKey().getBounds().setBounds(e.getValue());
			}
			for (Map.Entry<LineBorder, Integer> e : savedWidths.entrySet()) {
				e.getKey().setWidth(e.getValue());
			}
		}
		return true;
	}

	/**
	 * Walks all descendants depth first, copying each bounds rectangle. For a PrintDiagFigure with
	 * a border it also records the width, casting the border to LineBorder, so any other border
	 * type throws ClassCastException.
	 */
	private void saveChildBounds(IFigure figure, Map<IFigure, Rectangle> saved,
			Map<LineBorder, Integer> widths) {
		for (Object o : figure.getChildren()) {
			IFigure child = (IFigure) o;
			saved.put(child, child.getBounds().getCopy());
			if (child instanceof PrintDiagFigure && child.getBorder() != null) {
				LineBorder border = (LineBorder) child.getBorder();
				widths.put(border, border.getWidth());
			}
			saveChildBounds(child, saved, widths);
		}
	}

	/**
	 * Scales every descendant, depth first. PrintDiagFigure borders are scaled and rounded: width
	 * 1 at scale 2.5 becomes 3.
	 */
	private void changeChildBounds(IFigure figure, double scale) {
		List children = figure.getChildren();
		if (children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				IFigure child = (IFigure) children.get(i);
				Rectangle b = child.getBounds();
				b.x = (int) (b.x * scale);
				b.y = (int) (b.y * scale);
				b.width = (int) (b.width * scale);
				b.height = (int) (b.height * scale);
				// Recursion happens after the child's own rectangle is scaled, so each level is
				// scaled once.
				if (child.getChildren().size() > 0) {
					changeChildBounds(child, scale);
				}
				if (child instanceof PrintDiagFigure) {
					LineBorder border = (LineBorder) child.getBorder();
					if (border != null) {
						border.setWidth((int) Math.round(border.getWidth()
								* scale));
					}
				}
			}
		}
	}

	/**
	 * Scales only the direct children of the connection layer, with no recursion and no border
	 * change; a null layer is ignored.
	 */
	private void changeConnectioniBounds(IFigure figure, double scale) {
		if (figure == null) {
			return;
		}
		List children = figure.getChildren();
		if (children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				IFigure child = (IFigure) children.get(i);
				Rectangle b = child.getBounds();
				b.x = (int) (b.x * scale);
				b.y = (int) (b.y * scale);
				b.width = (int) (b.width * scale);
				b.height = (int) (b.height * scale);
			}
		}
	}

	/**
	 * Expects the root contents to be a BackgroundEditPart whose first child is the PrintEditPart.
	 * Any other layout throws ClassCastException or IndexOutOfBoundsException, which the public
	 * exportImage turns into false.
	 */
	private IFigure getPrintFigure(PrintGraphicalEditor editor) throws Exception {
		GraphicalViewer viewer = editor.getGraphicalViewer();
		RootEditPart rootEditPart = viewer.getRootEditPart();
		if (rootEditPart == null) {
			return null;
		}
		BackgroundEditPart backgroundEditPart = (BackgroundEditPart) rootEditPart
				.getContents();
		PrintEditPart printEditPart = (PrintEditPart) backgroundEditPart
				.getChildren().get(0);
		return printEditPart.getFigure();
	}

	/**
	 * Takes the second child of the print figure's great-grandparent as the connection layer, so
	 * it depends on how the viewer nests its layers. A missing ancestor throws, and the caller's
	 * catch handles it.
	 */
	private IFigure getConnectionLayer(IFigure printFigure) {
		if (printFigure == null) {
			return null;
		}
		IFigure connectionLayer = (IFigure) printFigure
				.getParent().getParent().getParent().getChildren().get(1);
		return connectionLayer;
	}

	/**
	 * 图像变成灰度图
	 * 
	 * @param imageData
	 *            ImageData
	 * @throws IOException
	 */
	public static void toGray(ImageData imageData) throws IOException {
		// Each pixel is looked up in the palette, weighted 0.30, 0.59 and 0.11, and truncated. Red
		// 200, green 100 and blue 50 give 60 + 59 + 5.5 = 124.5, stored as gray 124 and mapped
		// back to a pixel of the same palette.
		for (int i = 0; i < imageData.width; i++) {
			for (int j = 0; j < imageData.height; j++) {
				int pixel = imageData.getPixel(i, j);
				RGB rgb = imageData.palette.getRGB(pixel);
				int r = rgb.red;
				int g = rgb.green;
				int b = rgb.blue;
				int gray = (int) (0.30 * r + 0.59 * g + 0.11 * b);
				int pix = imageData.palette.getPixel(new RGB(gray, gray, gray));
				imageData.setPixel(i, j, pix);
			}
		}
	}
}
