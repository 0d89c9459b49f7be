package com.solrotra.nmr.common.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared buffer of the SWT images, colors and fonts the UI uses. Each resource is created once on
 * the default display and handed out again on later calls, so callers must not dispose what they
 * get. Images are looked up in the bundle that the plug-in id names; a missing bundle or file gives
 * null.
 */
public class ResourcesBuffer {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	private ResourcesBuffer() {
	}

	/**
	 * Descriptor of the image at path (with or without a leading '/') in the bundle pluginId, or
	 * null if the bundle or the file is not there.
	 */
	public static ImageDescriptor getImageDescriptor(String pluginId, String path) {
		if (pluginId == null || path == null) {
			return null;
		}
		return ResourceLocator.imageDescriptorFromBundle(pluginId, path).orElse(null);
	}

	public static Image getImage(String pluginId, String path) {
		String key = pluginId + "|" + path;
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			ImageDescriptor descriptor = getImageDescriptor(pluginId, path);
			if (descriptor == null) {
				return null;
			}
			image = descriptor.createImage(false);
			if (image == null) {
				return null;
			}
			images.put(key, image);
		}
		return image;
	}

	public static ImageData getImageData(String pluginId, String path) {
		ImageDescriptor descriptor = getImageDescriptor(pluginId, path);
		if (descriptor == null) {
			return null;
		}
		return descriptor.getImageData(100);
	}

	public static Color getColor(int red, int green, int blue) {
		return getColor(new RGB(red, green, blue));
	}

	public static Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * One of the SWT.COLOR_* constants; system colors belong to the display.
	 */
	public static Color getSystemColor(int colorId) {
		return Display.getDefault().getSystemColor(colorId);
	}

	public static Color getRedColor() {
		return getColor(255, 0, 0);
	}

	/**
	 * count colors running linearly from start to end, both included. One color gives start.
	 */
	public static List<Color> getGradientColors(RGB start, RGB end, int count) {
		List<Color> list = new ArrayList<Color>();
		for (int i = 0; i < count; i++) {
			double t = count > 1 ? (double) i / (count - 1) : 0.0;
			list.add(getColor((int) Math.round(start.red + (end.red - start.red) * t),
					(int) Math.round(start.green + (end.green - start.green) * t),
					(int) Math.round(start.blue + (end.blue - start.blue) * t)));
		}
		return list;
	}

	public static Font getFont(String name, int height, int style) {
		String key = name + "|" + height + "|" + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * The font with the name and height of font and the given style (SWT.BOLD, SWT.ITALIC ...).
	 */
	public static Font changeFontStyle(Font font, int style) {
		FontData data = font.getFontData()[0];
		return getFont(data.getName(), data.getHeight(), style);
	}

	/**
	 * The font with the name and style of font and the given height in points.
	 */
	public static Font changeFontSize(Font font, int height) {
		FontData data = font.getFontData()[0];
		return getFont(data.getName(), height, data.getStyle());
	}

	public static Font changeFontStyleAndSize(Font font, int style, int height) {
		FontData data = font.getFontData()[0];
		return getFont(data.getName(), height, style);
	}

}
