/*
 * Renders a two-dimensional spectrum for printing in one of three modes chosen by type: contour
 * paths, a colour-mapped bitmap, or stacked trace lines. Each mode draws into an offscreen image
 * and caches its pixels in imageData. Later paints reuse that cache until a setter marks
 * needRedraw. The bitmap and stacked modes read traces from the active workspace's spectrum data,
 * while the contour mode draws paths supplied through setContours. All three map data coordinates
 * to pixels by scaling the xStart..xEnd and yStart..yEnd window onto the figure bounds. The title
 * is drawn on top after whichever mode ran.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram2d.algorithm.Arithmetic;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.figure.helper.ColorMap;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.figure.helper.FigureCalcultor;
import com.solrotra.nmr.process.prints.layout.PrintFigure2DLayout;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.util.Arrays;
import java.util.Properties;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.PathData;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

public class PrintDiagFigure2D extends Figure
{
    public static final String COORDINATE_CHANGE = "Coordinate_Change2D"; //$NON-NLS-1$
    private DiagFigure2DType type = DiagFigure2DType.BITMAP;
    /**
     * Indexed from both ends: NEGATIVE and POS_NEG draw from the front in negativeColor, and
     * POSITIVE and POS_NEG draw from the back in positiveColor.
     */
    private Path[] contours = null;
    /* 绘图窗 X 区间 */
    private float xStart;
    private float yStart;
    private float xEnd;
    private float yEnd;
    private ContourUtil.Sign sign = ContourUtil.Sign.POS_NEG;
    private int levelDisplayNum = 16;
    /**
     * Cached rendering shared by all three modes, reused as-is until needRedraw is set; switching
     * mode relies on setType marking needRedraw.
     */
    private ImageData imageData;
    private Object constraint;
    /**
     * Set when the coordinates, contours, sign, level count, colours, line width, type, level or
     * vertical scale change to a new value, and cleared at the end of each paintFigure.
     */
    private boolean needRedraw = false;
    /**
     * True until the first paintFigure finishes; while it is true, the contour mode rebuilds only
     * when imageData is null.
     */
    private boolean firstPaint = true;
    /** 阳谱轮廓线的颜色，默认为蓝色 */
    private Color positiveColor = ColorConstants.blue;
    /** 阴谱轮廓线的颜色，默认为深绿色 */
    private Color negativeColor = ColorConstants.darkGreen;
    /**
     * Contour stroke width before print scaling; drawPath multiplies it by zoominratio and
     * truncates the result to an int.
     */
    private float lineWidth;
    private Float lineWidthSVG = 1f;
    private Color[] colors;
    /**
     * Data units per colour step, rewritten by convertCoreData each time the bitmap is rebuilt.
     */
    private float range;
    /**
     * Colour level that the level filter is centred on; setLevel hides levels outward from here,
     * and convertCoreData uses it as the zero index when range is not positive.
     */
    private int zeroLevel = 15;
    private int level = 7;
    /**
     * One flag per bitmap colour level, 0..31; makeColorMapImage leaves a pixel white when its
     * level flag is false.
     */
    private boolean[] levelValid = new boolean[32];
    private boolean useAntialias = false;
    private float verticalScale = 1.0f;

    private boolean showTitle = true;
    private String title = "";//$NON-NLS-1$
    private Color titleColor = ColorConstants.red;
    private Font titleFont = ResourcesBuffer.getFont("Arial",//$NON-NLS-1$
	    12, SWT.ITALIC);

    /**
     * Print zoom ratio seen at the last contour paint; when it changes, the contour image is
     * rebuilt at the new line width.
     */
    double zoominratio = 1.0;
    private boolean showBorder;
    private Color borderColor;
    private boolean illustration = false;

    /**
     * Creates a new contour map figure and sets this figure
     * {@link PrintFigure2DLayout}.
     */
    public PrintDiagFigure2D()
    {
        setOpaque(false);
        super.setLayoutManager(new PrintFigure2DLayout());
        int initialLevel = level;
        // level is forced to -1 first so setLevel does not return early on an equal value and
        // levelValid actually gets filled; needRedraw is then reset because nothing has been
        // painted yet.
        level = -1;
        setLevel(initialLevel);
        needRedraw = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
     */
    @Override
    protected void paintFigure(Graphics graphics)
    {
        super.paintFigure(graphics);

        // Any other type paints no spectrum, only the title.
        if (type.equals(DiagFigure2DType.CONTOUR)) {
            paintContourFigure(graphics);
        } else if (type.equals(DiagFigure2DType.BITMAP)) {
            paintBitMapFigure(graphics);
        } else if (type.equals(DiagFigure2DType.STACKED)) {
            paintStackFigure(graphics);
        }

        drawTitle(graphics);

        // Clearing both flags makes the next paint reuse imageData unless a setter changes
        // something first.
        needRedraw = false;
        firstPaint = false;
    }

    private void paintContourFigure(Graphics graphics)
    {
        Display display = Display.getCurrent();
        Image image = null;
        // Reading the zoom ratio on every paint lets a change in print resolution invalidate the
        // cached image even when no setter was called.
        double zoominratio_new = PrintResolutionRatio.getInstance()
                .getPrintfZoominRatio();
        if (Double.compare(zoominratio_new, zoominratio) != 0) {
            needRedraw = true;
            zoominratio = zoominratio_new;
        }
        // && binds tighter than ||, so the image is rebuilt when the cache is empty, or when a
        // redraw is pending after the first paint; on the first paint an existing imageData is
        // reused even if needRedraw is set.
        if (needRedraw && !firstPaint || imageData == null) {
            // 创建或重绘缓加载图片
            if (contours != null && contours.length > 0) {
                image = new Image(display, this.bounds.width, this.bounds.height);
                GC gc = new GC(image);
                if (isUseAntialias()) {
                    gc.setAdvanced(true);
                    gc.setAntialias(SWT.ON);
                } else {
                    gc.setAdvanced(false);
                    gc.setAntialias(SWT.OFF);
                }
                Transform transform = new Transform(display);
                // The scale turns data units into pixels, and the translate, which is applied in
                // the scaled space, moves the window start to the origin. For example, width 400
                // with xStart 100 and xEnd 300 gives xScale 2, so data x 150 lands on pixel (150 -
                // 100) * 2 = 100.
                float xScale = this.bounds.width * 1.0f / (xEnd - xStart);
                float yScale = this.bounds.height * 1.0f / (yEnd - yStart);
                transform.scale(xScale, yScale);
                transform.translate(-xStart, -yStart);
                int i;
                switch (sign) {
                case POS_NEG:
                    // Each pass draws one positive path from the back and one negative path from
                    // the front. With 8 contours and levelDisplayNum 16, the pairs are (7,0),
                    // (6,1), (5,2) and (4,3). With 9 contours, the middle path at index 4 is not
                    // drawn.
                    for (i = 0; (i < contours.length / 2)
                            && (i < levelDisplayNum); i++) {
                        gc.setForeground(positiveColor);
                        drawPath(gc, transform, contours[contours.length - 1 - i]);
                        gc.setForeground(negativeColor);
                        drawPath(gc, transform, contours[i]);
                    }
                    break;
                case POSITIVE:
                    gc.setForeground(positiveColor);
                    // Up to levelDisplayNum paths, taken from the back of the array.
                    for (i = 0; i < contours.length && i < levelDisplayNum; i++) {
                        drawPath(gc, transform, contours[contours.length - 1 - i]);
                    }
                    break;
                case NEGATIVE:
                    gc.setForeground(negativeColor);
                    // Up to levelDisplayNum paths, taken from the front of the array.
                    for (i = 0; i < contours.length && i < levelDisplayNum; i++) {
                        drawPath(gc, transform, contours[i]);
                    }
                    break;
                default:
                    return;
                }
                transform.dispose();
                gc.dispose();
                // Keeping only the pixel data lets later paints build an Image without redrawing
                // any paths.
                imageData = image.getImageData();
            }
        } else {
            // Cached branch: a fresh Image is built from imageData on each paint and disposed
            // after drawing.
            image = new Image(display, imageData);
        }
        drawImage(image, graphics);
        if (image != null) {
            image.dispose();
        }
    }

    private void drawPath(GC gc, Transform transform, Path path)
    {
        // Disposed paths are skipped without drawing.
        if (path.isDisposed()) {
            return;
        }
        // Windows 下线宽为 1 时直接按变换绘制 0 宽度线，否则先变换路径坐标再按缩放后的线宽绘制
        @SuppressWarnings("rawtypes")
        Properties properties = System.getProperties();
        String osName = properties.getProperty("os.name");//$NON-NLS-1$
        // The width is scaled to print resolution and truncated; for example 1.5 at zoom 2.0 gives
        // 3, and 0.8 at zoom 1.0 gives 0.
        int tempLineWidth = (int) (lineWidth * zoominratio);
        if (osName.startsWith("Windows") && tempLineWidth == 1) {//$NON-NLS-1$
            gc.setTransform(transform);
            gc.setLineWidth(0);
            gc.drawPath(path);
        } else {
            // Transforming the points instead of the GC keeps the stroke width in pixels rather
            // than passing it through the transform; the temporary path is disposed after drawing.
            PathData pathData = path.getPathData();
            transform.transform(pathData.points);
            Path newPath = new Path(path.getDevice(), pathData);
            gc.setLineWidth(tempLineWidth);
            gc.drawPath(newPath);
            newPath.dispose();
        }
    }

    private void paintBitMapFigure(Graphics graphics)
    {
        Image image = null;
        // Uses the cache unless a redraw is pending; unlike the contour mode, firstPaint is not
        // consulted.
        if (!needRedraw && imageData != null) {
            image = new Image(null, imageData);
        }
        // 创建或重绘缓加载图片
        else {
            SpectrumData spectrumData = NmrDataCenter.getInstance()
                    .getActiveWorkSpace().getSpectrumData();
            Trace[] traces = spectrumData.getTraces();
            if (traces == null) {
                return;
            }
            // 需要颠倒遍历序列 
            Trace temp = null;
            // Swaps traces end for end in the array returned by getTraces; for example, 5 traces
            // become 4,3,2,1,0, with the middle one staying in place.
            for (int i = 0; i < traces.length / 2; i++) {
                temp = traces[i];
                traces[i] = traces[traces.length - i - 1];
                traces[traces.length - i - 1] = temp;
            }

            // maxMin holds the real-data maximum at index 0 and the minimum at index 1.
            float[] maxMin = new float[2];
            maxMin[1] = spectrumData.getMinReal();
            maxMin[0] = spectrumData.getMaxReal();

            colors = ColorMap.PHASE_MAP_16;
            CoordinateTf ctf = setupCoordinateTf();
            graphics.setBackgroundColor(ColorConstants.white);

            // Because colors was just set to PHASE_MAP_16, this branch is always taken. The limits
            // become symmetric: a maximum of 300 and a minimum of -500 give 500 and -500, which
            // puts the value zero in the middle of the colour scale.
            if (colors == ColorMap.PHASE_MAP_16) {
                float max = Math.abs(maxMin[0]) > Math.abs(maxMin[1]) ? Math
                        .abs(maxMin[0]) : Math.abs(maxMin[1]);
                maxMin[0] = max;
                maxMin[1] = -max;
            } else {
                maxMin[1] = 0;
            }

            // convertCoreData sets range and the per-pixel colour indices, and makeColorMapImage
            // stores the result in imageData, which the next line reads.
            makeColorMapImage(convertCoreData(traces, ctf, maxMin));
            image = new Image(null, imageData);
        }
        drawImage(image, graphics);
        if (image != null) {
            image.dispose();
        }
    }

    private void drawImage(Image image, Graphics graphics)
    {
        // Drawn at the figure's own origin, since the image is created at exactly the bounds size.
        if ((image != null) && (!image.isDisposed())) {
            graphics.drawImage(image, getBounds().x, getBounds().y);
        }
    }

    private void drawTitle(Graphics graphics)
    {
        // 输出标题
        graphics.setForegroundColor(titleColor);
        graphics.setFont(titleFont);
        // Colour and font are set even when the title is hidden; the text sits 5 pixels in from
        // the top-left corner of the bounds.
        int startX = 5;
        int startY = 5;
        if (showTitle) {
            graphics.drawString(title, bounds.x + startX, bounds.y + startY);
        }
    }

    public void setConstraint(Object constraint)
    {
        // Null and unchanged constraints are ignored. Otherwise the parent's layout receives the
        // new constraint and listeners get COORDINATE_CHANGE with the old and new values, so a
        // parent must already be set.
        if (constraint == null || constraint.equals(this.constraint)) {
            return;
        }
        needRedraw = true;
        Object old = this.constraint;
        this.constraint = constraint;
        getParent().setConstraint(this, constraint);
        firePropertyChange(COORDINATE_CHANGE, old, constraint);
    }

    /**
     * Sets the left-hand bounds of contour figure to the given coordinate.
     * 
     * @param xStart
     *            The new left-hand bound of contour figure.
     */
    public void setxStart(float xStart)
    {
        // Exact float comparison; any change marks a redraw and fires COORDINATE_CHANGE with the
        // old and new bound, as do the other three bound setters.
        if (this.xStart == xStart) {
            return;
        }
        needRedraw = true;
        float old = this.xStart;
        this.xStart = xStart;

        this.firePropertyChange(COORDINATE_CHANGE, old, xStart);
    }

    /**
     * Sets the lower bounds of figure to the given coordinate.
     * 
     * @param yStart
     *            The new lower bound of figure.
     */
    public void setyStart(float yStart)
    {
        if (this.yStart == yStart) {
            return;
        }
        needRedraw = true;

        float old = this.yStart;
        this.yStart = yStart;

        this.firePropertyChange(COORDINATE_CHANGE, old, yStart);
    }

    /**
     * Sets the right-hand bounds of contour figure to the given coordinate.
     * 
     * @param xEnd
     *            The new right-hand bound of contour figure.
     */
    public void setxEnd(float xEnd)
    {
        if (this.xEnd == xEnd) {
            return;
        }
        needRedraw = true;
        float old = this.xEnd;
        this.xEnd = xEnd;
        this.firePropertyChange(COORDINATE_CHANGE, old, xEnd);
    }

    /**
     * Sets the higher bounds of figure to the given coordinate.
     * 
     * @param yEnd
     *            The new higher bound of figure.
     */
    public void setyEnd(float yEnd)
    {
        if (this.yEnd == yEnd) {
            return;
        }
        needRedraw = true;
        float old = this.yEnd;
        this.yEnd = yEnd;
        this.firePropertyChange(COORDINATE_CHANGE, old, yEnd);
    }

    /**
     * Sets the path array of contour map figure to the given path array.
     * 
     * @param contours
     *            The new path array of contour map figure.
     */
    public void setContours(Path[] contours)
    {
        // Arrays.equals compares element by element, so passing a different array holding the same
        // paths does not trigger a redraw.
        if (!Arrays.equals(this.contours, contours)) {
            needRedraw = true;
            this.contours = contours;
        }
    }

    public void setImageData(ImageData imageData)
    {
        // Replaces the cache without setting needRedraw, so the next paint shows this data as long
        // as no redraw is pending.
        if (this.imageData == null || !this.imageData.equals(imageData)) {
            this.imageData = imageData;
        }
    }

    public ImageData getImageData()
    {
        return imageData;
    }

    public void setSign(ContourUtil.Sign sign)
    {
        if (this.sign != sign) {
            needRedraw = true;
            this.sign = sign;
        }
    }

    public void setLevelDisplayNum(int levelDisplayNum)
    {
        if (this.levelDisplayNum != levelDisplayNum) {
            needRedraw = true;
            this.levelDisplayNum = levelDisplayNum;
        }
    }

    public Color getPositiveColor()
    {
        return positiveColor;
    }

    public void setPositiveColor(Color positiveColor)
    {
        // The argument must not be null, since equals is called on it.
        if (positiveColor.equals(this.positiveColor)) {
            return;
        }
        needRedraw = true;
        this.positiveColor = positiveColor;
    }

    public Color getNegativeColor()
    {
        return negativeColor;
    }

    public void setNegativeColor(Color negativeColor)
    {
        if (negativeColor.equals(this.negativeColor)) {
            return;
        }
        needRedraw = true;
        this.negativeColor = negativeColor;
    }

    public float getLintWidth()
    {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth)
    {
        // Float.compare treats NaN as equal to itself, so repeating NaN does not trigger a redraw.
        if (Float.compare(this.lineWidth, lineWidth) == 0) {
            return;
        }
        needRedraw = true;
        this.lineWidth = lineWidth;
    }

    public void setType(DiagFigure2DType type)
    {
        if (this.type.equals(type)) {
            return;
        }
        needRedraw = true;
        this.type = type;
    }

    /**
     * 设置选定层面，并据此更新各层面是否显示
     * 
     * @param level
     */
    public void setLevel(int level)
    {
        // Values equal to the current level, or outside 0..31, are ignored.
        if (this.level == level || level < 0 || level >= levelValid.length) {
            return;
        }
        this.level = level;
        needRedraw = true;
        // All levels are enabled first. Then the offsetLevel levels just below zeroLevel, and the
        // offsetLevel levels from zeroLevel upward, are disabled. With zeroLevel 15 and level 7,
        // offsetLevel is 8, so levels 7..22 are hidden and only 0..6 and 23..31 stay visible;
        // level 15 hides nothing.
        Arrays.fill(levelValid, true);
        int offsetLevel = Math.abs(level - zeroLevel);
        if (offsetLevel > 0) {
            for (int i = 0; i < offsetLevel; i++) {
                int index = zeroLevel - i - 1;
                if (index >= 0) {
                    levelValid[index] = false;
                }
                index = zeroLevel + i;
                if (index >= 0 && index < levelValid.length) {
                    levelValid[index] = false;
                }
            }
        }
    }

    private CoordinateTf setupCoordinateTf()
    {
        Rectangle rect = getBounds();
        if (rect == null) {
            return null;
        }
        CoordinateTf ctf = new CoordinateTf();

        // Pixels per data unit on each axis, with no offset; the bitmap and stack code add xStart
        // and yStart back after inverse-transforming a pixel. Equal start and end values give an
        // infinite scale.
        double xScale = (double) rect.width / (xEnd - xStart);
        double yScale = (double) rect.height / (yEnd - yStart);
        ctf.setxOffset(0);
        ctf.setyOffset(0);
        ctf.setxScale((float) xScale);
        ctf.setyScale(yScale);

        return ctf;
    }

    /**
     * Each pixel covers trace rows my..ny and points mx..nx, clamped to valid indices. Column
     * bounds come from traces[0], so all traces are taken to have the same length. The cell keeps
     * the colour index farthest from zeroIndex, so peaks of either sign win over flat data.
     */
    private float[][] convertCoreData(Trace[] traces, CoordinateTf ctf,
            float[] maxMin)
    {
        float[][] coreDatas = new float[getBounds().height][getBounds().width];

        // Only a fortieth of each limit spans the colour scale, so values beyond max/40 or min/40
        // saturate at the end colours.
        float cursorMax = maxMin[0] / 40F;
        float cursorMin = maxMin[1] / 40F;

        // range is the data per colour step, and zeroIndex is the fractional colour index of the
        // value 0. With limits of ±400 and 16 colours, the cursor limits are ±10, range is 1.25
        // and zeroIndex is 8.
        range = (cursorMax - cursorMin) / colors.length;
        float zeroIndex = range > 0 ? -cursorMin / range : zeroLevel;

        for (int i = 0; i <= getBounds().height - 1; i++) {
            // Pixel rows i and i+1 map back to trace indices my and ny, clamped to
            // 0..traces.length - 1. Zoomed out, one row covers several traces; zoomed in, several
            // rows share one.
            int my = Math.round(ctf.inverseTransformY(i) + yStart);
            if (my >= traces.length) {
                my = traces.length - 1;
            }
            my = my < 0 ? 0 : my;
            int ny = Math.round(ctf.inverseTransformY(i + 1) + yStart);
            if (ny >= traces.length) {
                ny = traces.length - 1;
            }
            ny = ny < 0 ? 0 : ny;
            for (int j = 0; j < getBounds().width; j++) {
                int mx = Math.round(ctf.inverseTransformX(j) + xStart);
                if (mx >= traces[0].getRealData().length) {
                    mx = traces[0].getRealData().length - 1;
                }
                mx = mx < 0 ? 0 : mx;
                int nx = Math.round(ctf.inverseTransformX(j + 1) + xStart);
                if (nx >= traces[0].getRealData().length) {
                    nx = traces[0].getRealData().length - 1;
                }
                nx = nx < 0 ? 0 : nx;

                // Starting at zeroIndex means a cell only changes if some point lies farther from
                // zeroIndex.
                float tmp = zeroIndex;
                for (int x = mx; x <= nx; x++) {
                    for (int y = my; y <= ny; y++) {
                        // With the numbers above, a value of 5 gives (5 + 10) / 1.25 = 12; results
                        // are kept within 0..colors.length - 1.
                        float index = ((traces[y].getRealData()[x] - cursorMin) / range);
                        if (index >= colors.length) {
                            index = colors.length - 1;
                        } else if (index < 0) {
                            index = 0;
                        }
                        if (Math.abs(index - zeroIndex) > Math.abs(tmp
                                - zeroIndex)) {
                            tmp = index;
                        }
                    }
                }
                coreDatas[i][j] = tmp;
            }
        }
        return coreDatas;
    }

    private void makeColorMapImage(float[][] coreDatas)
    {
        // 绘制处理图
        // 画笔
        PaletteData paletteData = new PaletteData(0x0000FF, 0x00FF00, 0xFF0000);
        // 缓存图片
        ImageData data = new ImageData(getBounds().width, getBounds().height,
                                       24, paletteData);

        // Setting every byte to 0xFF makes every pixel white, and pixels on hidden levels keep
        // that colour.
        Arrays.fill(data.data, (byte) 0xFF);

        for (int i = 0; i < coreDatas.length; i++) {
            for (int j = 0; j < coreDatas[0].length; j++) {
                // findLevel only clamps to 0..31, so the integer part picks the colour and the
                // fraction blends toward the next colour; 12.25 gives colour 12 moved a quarter of
                // the way to colour 13.
                int level = (int) findLevel(coreDatas[i][j]);
                if (!levelValid[level]) {
                    continue;
                }
                float offsetColor = findLevel(coreDatas[i][j]) - level;

                Color levelColor = colors[level];
                Color nextColor;

                // The top colour blends with itself, so its fraction has no effect.
                int nextLevel = level + 1;
                if (nextLevel > colors.length - 1) {
                    nextLevel = colors.length - 1;
                }
                nextColor = colors[nextLevel];

                int roffset = Math.round((nextColor.getRed() - levelColor
                        .getRed())
                        * offsetColor);
                int goffset = Math.round((nextColor.getGreen() - levelColor
                        .getGreen())
                        * offsetColor);
                int boffset = Math.round((nextColor.getBlue() - levelColor
                        .getBlue())
                        * offsetColor);

                int r = levelColor.getRed() + roffset;
                int g = levelColor.getGreen() + goffset;
                int b = levelColor.getBlue() + boffset;

                data.setPixel(j, i, getPixel(r, g, b));
            }
        }
        this.imageData = data;
    }

    private Image makeStackImage(float[][] datas, float maxData,
            CoordinateTf ctf)
    {
        Image stackImage = new Image(null, getBounds().width, getBounds().height);
        GC gc = new GC(stackImage);

        colors = ColorMap.STACK_MAP_16;

        double noise = Arithmetic.calculateNoise(datas);

        // A larger verticalScale shrinks this value; the 0.001 term keeps the factor from reaching
        // zero as verticalScale grows.
        float newMaxData = maxData * (1 / verticalScale + 0.001f);
        float[] traceData;
        // Every second pixel row draws one trace. The row is mapped back to a trace index, which
        // is truncated and clamped to the data, and that row becomes the line's baseline.
        for (int i = 0; i < getBounds().height; i += 2) {
            int index = (int) (ctf.inverseTransformY(i) + yStart);
            index = index < 0 ? 0 : index;
            index = index > datas.length - 1 ? datas.length - 1 : index;
            traceData = Arithmetic.elimateNoiseData(datas[index], noise);
            // The colour cycles through the last four entries of the stack map, by trace index.
            gc.setForeground(colors[colors.length - (index) % 4 - 1]);
            drawLine(gc, stackImage, traceData, ctf, i, newMaxData);
        }
        gc.dispose();
        return stackImage;
    }

    private void paintStackFigure(Graphics graphics)
    {
        Image image = null;
        // 创建或重绘缓加载图片
        if (!needRedraw && imageData != null) {
            image = new Image(null, imageData);
        } else {
            SpectrumData spectrumData = NmrDataCenter.getInstance()
                    .getActiveWorkSpace().getSpectrumData();
            Trace[] traces = spectrumData.getTraces();
            if (traces == null) {
                return;
            }

            float[][] datas = new float[traces.length][];
            // 倒序赋值
            for (int i = 0; i < traces.length; i++) {
                // References go into datas in reverse order, leaving the traces array itself in
                // its original order.
                datas[traces.length - i - 1] = traces[i].getRealData();
            }

            CoordinateTf ctf = setupCoordinateTf();
            graphics.setBackgroundColor(ColorConstants.white);
            image = makeStackImage(datas, spectrumData.getMaxReal(), ctf);
            // The stack image is cached in the same way as the other modes.
            imageData = image.getImageData();
        }
        drawImage(image, graphics);
        if (image != null) {
            image.dispose();
        }

    }

    private int getPixel(int red, int green, int blue)
    {
        // A channel outside 0..255 becomes 0 rather than being clamped to the nearest bound.
        red = checkRange(red, 0, 255, 0);
        green = checkRange(green, 0, 255, 0);
        blue = checkRange(blue, 0, 255, 0);

        // Blue goes into bits 16..23, green into bits 8..15 and red stays in bits 0..7, so (255,
        // 128, 0) gives 0x0080FF.
        blue <<= 16;
        green <<= 8;

        return red + green + blue;
    }

    private int checkRange(int value, int start, int end, int defaultValue)
    {
        // Bounds given in either order are swapped; values outside them return defaultValue, not
        // the nearest bound.
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (value < start) {
            return defaultValue;
        }
        if (value > end) {
            return defaultValue;
        }
        return value;
    }

    private void drawLine(GC gc, Image stackImage, float[] data,
            CoordinateTf ctf, int base, float maxData)
    {
        CoordinateTf newCtf = new CoordinateTf();
        float smoothData = FigureCalcultor.smooth(data);
        // A copy is changed so the shared ctf keeps its settings; only the y offset, set to this
        // row, and the y scale, set to 70 * verticalScale / maxData, differ.
        newCtf.copy(ctf);
        newCtf.setyOffset(base);
        newCtf.setyScale(70.0 * verticalScale / maxData);

        // Each segment joins consecutive points after the smooth value is subtracted, and it is
        // drawn if either end lies inside the image, so segments crossing the edge are still drawn
        // and clipped.
        for (int i = 0; i < data.length - 1; i++) {
            int x = newCtf.transformX(i - xStart);
            int y = newCtf.transformYi(data[i] - smoothData);
            int x1 = newCtf.transformX(i + 1 - xStart);
            int y1 = newCtf.transformYi(data[i + 1] - smoothData);
            if (stackImage.getBounds().contains(x, y)
                    || stackImage.getBounds().contains(x1, y1)) {
                gc.drawLine(x, y, x1, y1);
            }
        }
    }

    private float findLevel(float level)
    {
        // The expression reduces to the input itself, so the result is just the value clamped to
        // 0..levelValid.length - 1.
        float newLevel = zeroLevel + (level - zeroLevel);
        if (newLevel < 0) {
            newLevel = 0;
        }
        if (newLevel > levelValid.length - 1) {
            newLevel = levelValid.length - 1;
        }
        return newLevel;
    }

    public void setVerticalScale(float verticalScale)
    {
        // Exact float comparison; a change marks the stacked image for rebuilding.
        if (verticalScale == this.verticalScale) {
            return;
        }
        needRedraw = true;
        this.verticalScale = verticalScale;
    }

    public boolean isUseAntialias()
    {
        return useAntialias;
    }

    public void setUseAntialias(boolean useAntialias)
    {
        // Does not set needRedraw, so a cached contour image keeps its old antialias setting until
        // another change forces a rebuild.
        this.useAntialias = useAntialias;
    }

    public void setNeedRedraw(boolean needRedraw)
    {
        // Lets callers force the next paint to rebuild the cache, although the contour mode still
        // reuses an existing cache on the very first paint.
        this.needRedraw = needRedraw;
    }

    public boolean isShowTile()
    {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle)
    {
        this.showTitle = showTitle;
    }

    public Path[] getContours()
    {
        return contours;
    }

    public float getxStart()
    {
        return xStart;
    }

    public float getyStart()
    {
        return yStart;
    }

    public float getxEnd()
    {
        return xEnd;
    }

    public float getyEnd()
    {
        return yEnd;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean[] getLevelValid()
    {
        // Returns the live array, so changes the caller makes affect the next bitmap rebuild.
        return levelValid;
    }

    public int getLevelDisplayNum()
    {
        return levelDisplayNum;
    }

    public ContourUtil.Sign getSign()
    {
        return sign;
    }

    public DiagFigure2DType getType()
    {
        return type;
    }

    public boolean isShowBorder()
    {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder)
    {
        this.showBorder = showBorder;
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }

    public Float getLineWidthSVG()
    {
        return lineWidthSVG;
    }

    public void setLineWidthSVG(Float lineWidthSVG)
    {
        this.lineWidthSVG = lineWidthSVG;
    }

    public boolean isIllustration()
    {
        return illustration;
    }

    public void setIllustration(boolean illustration)
    {
        this.illustration = illustration;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
