/*
 * Builds SWT status icons from images stored in OSGi bundles, picking a loader by file extension.
 * loadStatusImage is the entry point: paths ending in .svg, in any case, are resolved to a bundle
 * entry and extracted to a file; when a size is given, the file is rewritten with new size
 * attributes into a temporary copy, and the result is handed to SWT through a file-name provider.
 * Any other path is read as ImageData through ResourcesBuffer and optionally scaled. Failures are
 * logged and returned as null, so callers must check for null. Images are created on
 * Display.getCurrent(), so calls belong on the UI thread.
 */
package com.solrotra.nmr.expmanage.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageFileNameProvider;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;

public class ExpStatusImageUtil {
    
    private static final Logger logger = LoggerFactory.getLogger(ExpStatusImageUtil.class);
    
    private ExpStatusImageUtil() {
    }

    /**
     * Uses the default bundle id as the contributor.
     */
    public static Image loadStatusImage(String imagePath, int wide, int high) {
        return loadStatusImage(imagePath, "com.solrotra.nmr.expmanage", wide, high);
    }

    /**
     * A null or empty path returns null without logging. Exceptions from either loader are caught
     * here as well. A wide or high of zero or less keeps the image's own size.
     */
    public static Image loadStatusImage(String imagePath, String contributor, int wide, int high) {
        if (imagePath == null || imagePath.isEmpty()) {
            return null;
        }
        try {
            if (imagePath.toLowerCase().endsWith(".svg")) {
                return loadSvgImage(imagePath, contributor, wide, high);
            } else {
                return loadPngImage(imagePath, contributor, wide, high);
            }
        } catch (Exception ex) {
            logger.warn("Failed to load status image: {} from {}", imagePath, contributor, ex);
            return null;
        }
    }

    /**
     * FileLocator.toFileURL extracts the entry to a real file when the bundle is packed, because
     * the file-name provider below needs a filesystem path.
     */
    private static Image loadSvgImage(String imagePath, String contributor, int wide, int high) {
        try {
            Bundle bundle = resolveBundle(contributor);
            if (bundle == null) {
                return null;
            }

            String normPath = normalizeBundlePath(imagePath);
            URL svgUrl = bundle.getEntry(normPath);
            if (svgUrl == null) {
                logger.debug("SVG icon not found: {} in {}", normPath, contributor);
                return null;
            }

            URL fileUrl = FileLocator.toFileURL(svgUrl);
            File svgFile = new File(fileUrl.toURI());

            String filePath = svgFile.getAbsolutePath();
            // The SVG text is rewritten only when both sizes are positive; for example, sizes 24
            // and 0 load the original file unchanged.
            if (wide > 0 && high > 0) {
                String svgContent = Files.readString(svgFile.toPath());
                String resizedSvg = adjustSvgDimensions(svgContent, wide, high);
                // The resized text goes to a temporary file because SWT receives the image as a
                // path, not as text.
                Path tempFile = Files.createTempFile("status_svg_", ".svg");
                try {
                    Files.writeString(tempFile, resizedSvg);
                    String tempPath = tempFile.toAbsolutePath().toString();
                    ImageFileNameProvider provider = zoomLevel -> tempPath;
                    return new Image(Display.getCurrent(), provider);
                } finally {
                    // The provider returns this path for any zoom level, so the file is left in
                    // place and only marked for deletion when the JVM exits.
                    tempFile.toFile().deleteOnExit();
                }
            } else {
                ImageFileNameProvider provider = zoomLevel -> filePath;
                return new Image(Display.getCurrent(), provider);
            }
        } catch (Exception ex) {
            logger.warn("Failed to load SVG image: {} from {}", imagePath, contributor, ex);
            return null;
        }
    }

    /**
     * A null or empty contributor falls back to the default bundle id. Scaling works on pixel data
     * and happens only when both sizes are positive.
     */
    private static Image loadPngImage(String imagePath, String contributor, int wide, int high) {
        String pluginId = (contributor != null && !contributor.isEmpty()) ? contributor : "com.solrotra.nmr.expmanage";
        ImageData data = ResourcesBuffer.getImageData(pluginId, normalizeBundlePath(imagePath));
        if (data == null) {
            return null;
        }
        if (wide > 0 && high > 0) {
            return new Image(Display.getCurrent(), data.scaledTo(wide, high));
        }
        return new Image(Display.getCurrent(), data);
    }

    /**
     * Rewrites only the first <svg start tag and returns text without one, or without a closing
     * '>', unchanged. The tag is cut before its '>', so appended attributes land inside the tag.
     * Example with 24 and 24: <svg viewBox="0 0 16 16"> becomes <svg viewBox="0 0 16 16"
     * width="24" height="24">, and an existing width="16" becomes width="24". A viewBox of 0 0 24
     * 24 is added only when none exists, so an existing viewBox keeps its coordinates and the
     * drawing scales to the new size.
     */
    private static String adjustSvgDimensions(String svgContent, int wide, int high) {
        String wideStr = String.valueOf(wide);
        String highStr = String.valueOf(high);

        int svgStart = svgContent.indexOf("<svg");
        if (svgStart < 0) {
            return svgContent;
        }
        int tagEnd = svgContent.indexOf('>', svgStart);
        if (tagEnd < 0) {
            return svgContent;
        }

        String svgTag = svgContent.substring(svgStart, tagEnd);
        // The leading \s stops attributes such as stroke-width from counting as width. The (?s)
        // flag lets the match span line breaks inside a multi-line tag.
        boolean hasWidth = svgTag.matches("(?s).*\\swidth\\s*=.*");
        boolean hasHeight = svgTag.matches("(?s).*\\sheight\\s*=.*");
        boolean hasViewBox = svgTag.matches("(?s).*\\sviewBox\\s*=.*");

        String newTag;
        if (hasWidth) {
            newTag = svgTag.replaceAll("\\swidth\\s*=\\s*\"[^\"]*\"", " width=\"" + wideStr + "\"");
        } else {
            newTag = svgTag + " width=\"" + wideStr + "\"";
        }

        if (hasHeight) {
            newTag = newTag.replaceAll("\\sheight\\s*=\\s*\"[^\"]*\"", " height=\"" + highStr + "\"");
        } else {
            newTag = newTag + " height=\"" + highStr + "\"";
        }

        if (!hasViewBox) {
            newTag = newTag + " viewBox=\"0 0 " + wideStr + " " + highStr + "\"";
        }

        return svgContent.substring(0, svgStart) + newTag + svgContent.substring(tagEnd);
    }

    /**
     * Falls back to the bundle holding this class when the contributor is null, empty or not
     * installed.
     */
    private static Bundle resolveBundle(String contributor) {
        if (contributor != null && !contributor.isEmpty()) {
            Bundle target = Platform.getBundle(contributor);
            if (target != null) {
                return target;
            }
        }
        return FrameworkUtil.getBundle(ExpStatusImageUtil.class);
    }

    /**
     * Turns backslashes into slashes and collapses repeated slashes, so icons//run.svg, or the
     * same path written with backslashes, becomes icons/run.svg and matches the bundle entry name.
     */
    private static String normalizeBundlePath(String path) {
        if (path == null) {
            return null;
        }
        String norm = path.replace('\\', '/');
        while (norm.contains("//")) {
            norm = norm.replace("//", "/");
        }
        return norm;
    }
}
