/*
 * Turns icon paths inside an OSGi bundle into SWT Images, caching each one by contributor, path
 * and size. loadImage resolves the bundle: the contributor plugin, or else this class's own
 * bundle. Paths ending in .svg go to a file-based loader, which rewrites the root tag's size into
 * a temporary copy. Other paths go to a loader that decodes the stream and scales the result to a
 * square of the requested size. Cached images are shared among callers and are disposed only by
 * clearCache; later requests then load fresh ones.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageFileNameProvider;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;

/**
 * SWT 图标加载器
 * <p>
 * 从 Eclipse 插件 Bundle 加载 SVG 或 PNG 图标，转换为 SWT Image。
 */
public class SWTIconLoader {

    private static final Logger logger = LoggerFactory.getLogger(SWTIconLoader.class);
    /**
     * Entries are never removed one at a time; a disposed entry is replaced on its next successful
     * load.
     */
    private static final Map<String, Image> cache = new HashMap<>();

    private SWTIconLoader() {
    }

    /**
     * 加载 SVG 或 PNG 图标为 SWT Image。
     * <p>
     * 加载策略（优先级从高到低）：
     * <ol>
     *   <li>Contributor 插件 Bundle（通过 Platform.getBundle）</li>
     *   <li>SWTIconLoader 类所在 Bundle（FrameworkUtil 兜底）</li>
     * </ol>
     *
     * @param iconPath  图标资源路径
     * @param contributor 贡献者插件 ID
     * @param size     图标尺寸（像素）
     * @return SWT Image 对象，PNG 尺寸不匹配时自动缩放
     */
    public static Image loadImage(String iconPath, String contributor, int size) {
        if (iconPath == null || iconPath.isEmpty()) {
            return null;
        }

        // For example, contributor a.b, path icons/x.svg and size 16 give the key
        // a.b:icons/x.svg:16.
        String cacheKey = contributor + ":" + iconPath + ":" + size;
        Image cached = cache.get(cacheKey);
        // A disposed cached image counts as a miss.
        if (cached != null && !cached.isDisposed()) {
            return cached;
        }

        try {
            Image img;
            // The choice rests only on the case-sensitive suffix; every other name is decoded by
            // loadPngImage.
            if (iconPath.endsWith(".svg")) {
                img = renderSvgViaSwtPath(iconPath, contributor, size);
            } else {
                img = loadPngImage(iconPath, contributor, size);
            }
            // Failed loads are not cached, so a missing icon is searched for again on every call.
            if (img != null) {
                cache.put(cacheKey, img);
            }
            return img;
        } catch (Exception e) {
            logger.warn("Failed to load icon: {} from {}", iconPath, contributor, e);
            return null;
        }
    }

    private static Image loadPngImage(String iconPath, String contributor, int size) {
        try {
            Bundle bundle = resolveBundle(contributor);
            if (bundle == null) return null;

            URL entryUrl = bundle.getEntry(iconPath);
            if (entryUrl == null) {
                logger.debug("PNG icon not found: {} in {}", iconPath, contributor);
                return null;
            }

            try (InputStream is = entryUrl.openStream()) {
                ImageData imageData = new ImageData(is);
                // For example, a 32×32 image requested at 16 is drawn into a new 16×16 image with
                // high-quality interpolation, while a 16×16 one is used as is. Non-square sources
                // are stretched to a square.
                if (imageData.width != size || imageData.height != size) {
                    Image tempImage = new Image(Display.getDefault(), imageData);
                    try {
                        Image scaled = new Image(Display.getDefault(), size, size);
                        GC gc = new GC(scaled);
                        gc.setAntialias(SWT.ON);
                        gc.setInterpolation(SWT.HIGH);
                        gc.drawImage(tempImage, 0, 0, imageData.width, imageData.height, 0, 0, size, size);
                        gc.dispose();
                        return scaled;
                    } finally {
                        // The unscaled intermediate image is disposed whatever happens, so only
                        // the returned image stays alive.
                        tempImage.dispose();
                    }
                }
                return new Image(Display.getDefault(), imageData);
            }
        } catch (Exception e) {
            logger.debug("Failed to load PNG icon: {}", iconPath, e);
            return null;
        }
    }

    /**
     * 通过文件路径（ImageFileNameProvider）加载SVG图标。
     * <p>
     * 当 size > 0 时，读取 SVG 内容并修改 width/height 属性后写入临时文件，
     * 使 SVG 渲染输出指定像素尺寸的位图。
     * 当 size <= 0 时，直接使用原文件路径加载（原始尺寸）。
     *
     * @param svgPath     SVG 资源路径
     * @param contributor 贡献者插件 ID
     * @param size        目标输出尺寸（像素）
     * @return SWT Image 对象，加载失败时返回 null
     */
    private static Image renderSvgViaSwtPath(String svgPath, String contributor, int size) {
        try {
            Bundle bundle = resolveBundle(contributor);
            if (bundle == null) return null;

            URL svgUrl = bundle.getEntry(svgPath);
            if (svgUrl == null) {
                logger.debug("SVG icon not found: {} in {}", svgPath, contributor);
                return null;
            }

            // The image is loaded from a file path on disk, not an InputStream
            URL fileUrl = FileLocator.toFileURL(svgUrl);
            // FileLocator.toFileURL yields a file: URL for the entry, extracting it from a packed
            // bundle if needed, because ImageFileNameProvider needs a real path.
            File svgFile = new File(fileUrl.toURI());
            String filePath = svgFile.getAbsolutePath();

            // For size 0 or less the bundle's own file is used at its native size.
            if (size > 0) {
                String svgContent = Files.readString(svgFile.toPath());
                String resizedSvg = adjustSvgDimensions(svgContent, size);
                Path tempFile = Files.createTempFile("svg_", ".svg");
                // The temp file must outlive this method, because the provider below may be asked
                // for the path again later.
                tempFile.toFile().deleteOnExit();
                try {
                    Files.writeString(tempFile, resizedSvg);
                    String tempPath = tempFile.toAbsolutePath().toString();
                    // The same path is returned for every zoom level SWT asks about.
                    ImageFileNameProvider provider = zoomLevel -> tempPath;
                    return new Image(Display.getCurrent(), provider);
                } catch (Exception e) {
                    // The temp file is removed at once only when the Image constructor throws; otherwise
                    // it stays for later zoom reloads and is removed on exit.
                    Files.deleteIfExists(tempFile);
                    throw e;
                }
            }

            ImageFileNameProvider provider = zoomLevel -> filePath;
            return new Image(Display.getCurrent(), provider);
        } catch (Exception e) {
            logger.debug("Failed to render SVG icon: {}", svgPath, e);
            return null;
        }
    }

    /**
     * 将 SVG 根标签的 width/height 设为指定尺寸，缺少 viewBox 时补充一个。
     */
    private static String adjustSvgDimensions(String svgContent, int size) {
        String sizeStr = String.valueOf(size);
        // Only the first "<svg" is edited. Without it, or without a closing '>', the content is
        // returned unchanged.
        int svgStart = svgContent.indexOf("<svg");
        if (svgStart < 0) {
            return svgContent;
        }
        int tagEnd = svgContent.indexOf('>', svgStart);
        if (tagEnd < 0) {
            return svgContent;
        }
        String svgTag = svgContent.substring(svgStart, tagEnd);
        // (?s) lets the dot cross line breaks, and the leading \s keeps names such as stroke-width
        // from matching.
        boolean hasWidth = svgTag.matches("(?s).*\\swidth\\s*=.*");
        boolean hasHeight = svgTag.matches("(?s).*\\sheight\\s*=.*");
        boolean hasViewBox = svgTag.matches("(?s).*\\sviewBox\\s*=.*");
        String newTag;
        // When both exist their double-quoted values are replaced in place; otherwise each missing
        // one is appended with the requested size.
        if (hasWidth && hasHeight) {
            newTag = svgTag.replaceAll("\\swidth\\s*=\\s*\"[^\"]*\"", " width=\"" + sizeStr + "\"");
            newTag = newTag.replaceAll("\\sheight\\s*=\\s*\"[^\"]*\"", " height=\"" + sizeStr + "\"");
        } else {
            newTag = svgTag;
            if (!hasWidth) {
                newTag = newTag + " width=\"" + sizeStr + "\"";
            }
            if (!hasHeight) {
                newTag = newTag + " height=\"" + sizeStr + "\"";
            }
        }
        // For example, original width="24" height="24" adds viewBox="0 0 24 24"; missing values use size.
        if (!hasViewBox) {
            // Read from the original tag, so the viewBox keeps the drawing's own coordinate size
            // while width and height now give the output size.
            String vbWidth = numericAttributeOrDefault(svgTag, "width", sizeStr);
            String vbHeight = numericAttributeOrDefault(svgTag, "height", sizeStr);
            newTag = newTag + " viewBox=\"0 0 " + vbWidth + " " + vbHeight + "\"";
        }
        return svgContent.substring(0, svgStart) + newTag + svgContent.substring(tagEnd);
    }

    private static String numericAttributeOrDefault(String tag, String name, String fallback) {
        // Accepts an integer or decimal value with an optional px suffix inside double quotes.
        // width="24px" yields 24, while width="100%" does not match and returns the fallback.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"\\s*([0-9]*\\.?[0-9]+)(?:px)?\\s*\"").matcher(tag);
        return m.find() ? m.group(1) : fallback;
    }

    private static Bundle resolveBundle(String contributor) {
        // An empty, null or unknown contributor falls back to this class's bundle, which
        // FrameworkUtil returns as null outside OSGi.
        if (contributor != null && !contributor.isEmpty()) {
            Bundle contributorBundle = Platform.getBundle(contributor);
            if (contributorBundle != null) return contributorBundle;
        }
        return FrameworkUtil.getBundle(SWTIconLoader.class);
    }

    /**
     * 释放所有缓存的图标资源，避免内存泄漏。
     */
    public static void clearCache() {
        // Disposes every cached image, including any still shown by widgets, so callers must stop
        // using them before this call.
        for (Image img : cache.values()) {
            if (img != null && !img.isDisposed()) {
                img.dispose();
            }
        }
        cache.clear();
    }
}
