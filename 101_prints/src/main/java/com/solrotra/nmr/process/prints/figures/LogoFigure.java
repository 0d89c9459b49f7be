/*
 * Paints a logo image fitted inside the figure's bounds, keeping its aspect ratio and splitting
 * the spare space evenly on both sides. Paths that begin with a slash are read as resources of the
 * prints plug-in through ResourcesBuffer. Other paths are loaded from the file system with
 * ImageLoader, and a load failure there leaves the figure blank. The image is rebuilt and disposed
 * on every paint.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class LogoFigure extends AbstractFigure{

	private String imagePath;

	public LogoFigure(){
		XYLayout layout = new XYLayout();		
		setLayoutManager(layout);
		setOpaque(false);
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
        // A path that begins with a backslash has every backslash turned into a slash, so
        // paintFigure then reads it as a plug-in resource path.
        if (imagePath.startsWith("\\")) {
               imagePath = imagePath.replaceAll("\\\\", "/");
        }
		this.imagePath = imagePath;
	}
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		ImageData logoImgData = null;
		if (imagePath.startsWith("/")) {
			logoImgData = ResourcesBuffer.getImageDescriptor(
					"com.solrotra.nmr.process.prints", imagePath).getImageData();
		} else {
			ImageLoader loader = new ImageLoader();
			try {
				ImageData[] data = loader.load(imagePath);
				logoImgData = data[0];
			} catch (SWTException e) {
				logoImgData = null;
			}
		}
		if (logoImgData != null) {
			Image logoImg = new Image(null, logoImgData);
			if (logoImg !=null) {
				double logow2h = logoImgData.width * 1.0 / logoImgData.height;
				double boundw2h = bounds.width * 1.0 / bounds.height;
				int x=0,y=0,width=0,height=0;
				// Example: a 400x100 logo (ratio 4) in a 200x100 box (ratio 2) is drawn 200x50 at
				// a y offset of 25. A 100x100 logo in the same box takes the next branch and is
				// drawn 100x100 at an x offset of 50.
				if (logow2h > boundw2h) {
					//fix width,adjust height
					width = bounds.width;
					height = (int)(bounds.width / logow2h);
					x = bounds.x;
					y = (bounds.height - height)/2 + bounds.y;
					graphics.drawImage(logoImg, 0, 0,
							logoImgData.width, logoImgData.height, x, y, width,
							height);	
				} else if (logow2h < boundw2h) {
					//fix height,adjust width
					height = bounds.height;
					width = (int)(bounds.height * logow2h);
					y = bounds.y;
					x = (bounds.width - width)/2 + bounds.x;
					graphics.drawImage(logoImg, 0, 0,
							logoImgData.width, logoImgData.height, x, y, width,
							height);
				} else {
					graphics.drawImage(logoImg, 0, 0,
							logoImgData.width, logoImgData.height, bounds.x, bounds.y, bounds.width,
							bounds.height);
				}
				logoImg.dispose();
			}
		}
	}
}
