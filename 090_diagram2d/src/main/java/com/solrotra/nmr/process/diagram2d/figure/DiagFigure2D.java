/*
 * Renders a 2D NMR spectrum as a Draw2D figure in one of three modes: contour paths, a
 * colour-mapped bitmap, or stacked trace lines. Each mode draws into an off-screen SWT image,
 * keeps its ImageData as a cache, and blits it at the figure's top-left corner. Later paints reuse
 * that cache unless needRedraw is set or no cache exists. Most setters that change geometry or
 * appearance set needRedraw, and the coordinate and contour setters also fire COORDINATE_CHANGE or
 * CONTOUR_CHANGE. Bitmap and stacked modes read traces from the active workspace, contour mode
 * draws the Paths passed to setContours, and the title is painted on top afterwards.
 */
package com.solrotra.nmr.process.diagram2d.figure;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.layouts.Figure2DLayout;
import com.solrotra.nmr.process.diagram2d.algorithm.Arithmetic;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.figure.helper.ColorMap;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.figure.helper.FigureCalcultor;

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
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.PathData;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

public class DiagFigure2D extends Figure {
  public static final String COORDINATE_CHANGE = "Coordinate_Change2D";
  public static final String CONTOUR_CHANGE = "Contour_Change2D";
  private DiagFigure2DType type = DiagFigure2DType.BITMAP;
  
  /**
   * Negative levels are read from the front of this array and positive levels from the back, so
   * both signs are walked outward from the ends.
   */
  private Path [] contours = null;
  /**
   * Together with the three fields below, this is the visible data window in trace and point index
   * units, mapped onto the figure bounds when painting.
   */
  private float xStart;
  private float yStart; 
  private float xEnd;
  private float yEnd;
  private Sign sign = Sign.POS_NEG;
  /**
   * Caps how many levels per sign are drawn in contour mode.
   */
  private int levelDisplayNum = 16;
  /**
   * Cached rendered pixels for the current mode, reused while needRedraw stays false.
   */
  private ImageData imageData;
  private Object constraint;
  private boolean needRedraw = false;
  private boolean firstPaint = true;
  private Color positiveColor = ColorConstants.blue;
  private Color negativeColor = ColorConstants.darkGreen;
  private float lineWidth = 1.0f; 
  
  private Color [] colors;
  /**
   * Data width of one colour step, recomputed by convertCoreData on each bitmap rebuild.
   */
  private float range;
  /**
   * Centre index of levelValid around which setLevel blanks a band of levels.
   */
  private int zeroLevel = 15;  
  private int level = 7;
  /**
   * One flag per colour level; bitmap pixels whose level is false are left white.
   */
  private boolean [] levelValid = new boolean[32];
  private boolean useAntialias = false;
  
  private float verticalScale = 1.0f;
  
  private boolean showTitle;
  private Color titleColor = ResourcesBuffer.getRedColor();
  private Font titleFont = ResourcesBuffer.getFont("Arial",12, SWT.ITALIC);
  
  public DiagFigure2D() {
    super();
    setLayoutManager(new Figure2DLayout());
    // level is set to -1 first so the equality guard in setLevel cannot skip, forcing levelValid
    // to be filled for the default level. needRedraw is then cleared because nothing has been
    // drawn yet.
    int initialLevel = level;
    level = -1;
    setLevel(initialLevel);
    needRedraw = false;
  }  
  
  @Override
  protected void paintFigure(Graphics graphics) { 
    super.paintFigure(graphics);
    if (type.equals(DiagFigure2DType.CONTOUR)) {
      paintContourFigure(graphics);
    } else if (type.equals(DiagFigure2DType.BITMAP)) {
      paintBitMapFigure(graphics);
    } else if (type.equals(DiagFigure2DType.STACKED)) {
      paintStackFigure(graphics);
    }
    drawTitle(graphics);
    needRedraw = false;
    firstPaint = false;
  }
  
  private void paintContourFigure(Graphics graphics) {
    Display display = Display.getCurrent();
    Image image = null;
    // Precedence makes this (needRedraw && !firstPaint) || imageData == null, so on the first
    // paint an existing cache is reused even when needRedraw is set. When there are no contours,
    // image stays null and nothing is drawn.
    if (needRedraw && !firstPaint || imageData == null) {
      if (contours != null && contours.length > 0) {      
        image = new Image(display, bounds.width, bounds.height);
        GC gc = new GC(image);
        if (isUseAntialias()) {
          gc.setAdvanced(true);
          gc.setAntialias(SWT.ON);
        } else {
          gc.setAdvanced(false);
          gc.setAntialias(SWT.OFF);
        }
        
        Transform transform = new Transform(display);
        // The translate is applied in scaled space, so a data x maps to (x - xStart) * xScale.
        // With a width of 400 and a window from 0 to 1024, xScale is 0.390625 and x = 512 lands on
        // pixel 200.
        float xScale = bounds.width * 1.0f / (xEnd - xStart);
        float yScale = bounds.height * 1.0f / (yEnd - yStart);
        transform.scale(xScale, yScale);
        transform.translate(-xStart, -yStart);
        
        switch (sign) {
          case POS_NEG:
            // Each step draws the i-th positive level from the back and the i-th negative level
            // from the front. The loop stops at half the array or at levelDisplayNum, whichever
            // comes first.
            for (int i = 0; i < contours.length / 2 && i < levelDisplayNum; i++) {
              gc.setForeground(positiveColor);
              drawPath(gc, transform, contours[contours.length - 1 - i]);
              gc.setForeground(negativeColor);
              drawPath(gc, transform, contours[i]);
            }
            break;
          case POSITIVE:
            gc.setForeground(positiveColor);
            for (int i = 0; i < contours.length && i < levelDisplayNum; i++) {
              drawPath(gc, transform, contours[contours.length - 1 - i]);
            }
            break;
          case NEGATIVE:
            gc.setForeground(negativeColor);
            for (int i = 0; i < contours.length && i < levelDisplayNum; i++) {
              drawPath(gc, transform, contours[i]);
            }
            break;
          default:
            return;
        }
        
        transform.dispose();
        gc.dispose();
        // The pixels are stored as the new cache before the image is drawn and then disposed
        // below.
        imageData = image.getImageDataAtCurrentZoom();
      }
    } else {
      // The provider returns the same cached data for any zoom requested.
      image = new Image(display, new ImageDataProvider() {         
        @Override
        public ImageData getImageData(int zoom) {
          return imageData;
        }
      });
    }
    if (image != null) {
      drawImage(image, graphics);
      image.dispose();
    }
  }
  
  private void drawPath(GC gc, Transform transform, Path path) {
    if (path.isDisposed()) {
      return;
    }
    Properties properties = System.getProperties();
    String osName = properties.getProperty("os.name");
    // On Windows with a width close to 1, the GC transform is used with line width 0. Otherwise
    // the points are mapped to pixels in place and drawn as a new Path, so the rounded stroke
    // width is not multiplied by the scale.
    if (osName.startsWith("Windows") && Math.abs(lineWidth - 1.0f) < 0.01f) {
      gc.setTransform(transform);
      gc.setLineWidth(0);
      gc.drawPath(path);
    } else {
      PathData pathData = path.getPathData();
      transform.transform(pathData.points);
      // The temporary path is disposed right after drawing.
      Path newPath = new Path(path.getDevice(), pathData);
      gc.setLineWidth(Math.round(lineWidth));
      gc.drawPath(newPath);
      newPath.dispose();
    }
  }
  
  private void paintBitMapFigure(Graphics graphics) {
    Image image = null;
    if (needRedraw || imageData == null) {
      SpectrumData spectrumData = NmrDataCenter.getInstance().getActiveWorkSpace().getSpectrumData();
      Trace [] traces = spectrumData.getTraces();
      if (traces == null) {
        return;        
      }
      Trace temp = null;
      // Reverses the trace order in place, so top pixel rows read from what was the end of the
      // array.
      for (int i = 0; i < traces.length / 2; i++) {
        temp = traces[i];
        traces[i] = traces[traces.length - i - 1];
        traces[traces.length - i - 1] = temp;
      }
      float [] maxMin = new float[2];
      maxMin[0] = spectrumData.getMaxReal();      
      maxMin[1] = spectrumData.getMinReal();
      colors = ColorMap.PHASE_MAP_16;
      CoordinateTf ctf = setupCoordinateTf();
      graphics.setBackgroundColor(ColorConstants.white);
      
      // Makes the range symmetric around zero: max 800 and min -1200 become {1200, -1200}, so zero
      // sits at the middle of the phase map.
      if (colors == ColorMap.PHASE_MAP_16) {
        float max = Math.abs(maxMin[0]) > Math.abs(maxMin[1])?Math.abs(maxMin[0]):Math.abs(maxMin[1]);
        maxMin[0] = max;
        maxMin[1] = -max;
      } else {
        maxMin[1] = 0;
      }
      // The order matters: convertCoreData sets range and per-pixel level values,
      // makeColorMapImage turns them into imageData, and only then is the Image built.
      float [][] coreDatas = convertCoreData(traces, ctf, maxMin);
      makeColorMapImage(coreDatas);
      image = new Image(null,imageData);
    } else {
      image = new Image(null, imageData);
    }
    if (image != null) {
      drawImage(image, graphics);
      image.dispose();
    }
  }
  
  private void drawImage(Image image, Graphics graphics) {
    if (image == null || image.isDisposed()) {
      return;
    }
    graphics.drawImage(image, getBounds().x, getBounds().y);
  }
  
  private void drawTitle(Graphics graphics) {
    // Nothing is drawn when the preference places the title outside the spectrum. An empty
    // workspace title is replaced by a single space before drawing.
    if (CommonStruct.TitlePositionIn2D.OutsideSpec.toString().equals(
        DPPrefPageUtil.getValueOfTitlePosIn2D())){
      return;
    }
    graphics.setForegroundColor(titleColor);
    graphics.setFont(titleFont);
    int startX = 5;
    int startY = 5;
    if (showTitle) {
      String title = NmrDataCenter.getInstance().getActiveWorkSpace().getTitle();
      if (title.isEmpty()) {
        title = " ";
      }
      graphics.drawString(title, bounds.x + startX, bounds.y + startY);
    }    
  }
  
  public void setConstraint(Object constraint) {
    // A null or equal constraint is ignored. Otherwise the parent's layout gets the new constraint
    // and listeners are told with the old value, so the figure must already have a parent.
    if (constraint == null || constraint.equals(this.constraint)) {
      return;
    }
    this.needRedraw = true;
    Object old = this.constraint;
    this.constraint = constraint;
    getParent().setConstraint(this, constraint);
    firePropertyChange(COORDINATE_CHANGE, old, constraint);
  }

  /**
   * This setter and the three below it fire COORDINATE_CHANGE and request a rebuild only when the
   * value actually differs.
   */
  public void setxStart(float xStart) {
    if (this.xStart != xStart) {      
      this.needRedraw = true;
      float old = this.xStart;
      this.xStart = xStart;
      firePropertyChange(COORDINATE_CHANGE, old, xStart);
    }    
  }

  public void setyStart(float yStart) {
    if (this.yStart != yStart) {
      this.needRedraw = true;
      float old = this.yStart;
      this.yStart = yStart;
      firePropertyChange(COORDINATE_CHANGE, old, yStart);
    }
  }

  public void setxEnd(float xEnd) {
    if (this.xEnd != xEnd) {
      this.needRedraw = true;
      float old = this.xEnd;
      this.xEnd = xEnd;
      firePropertyChange(COORDINATE_CHANGE, old, xEnd);
    }
  }

  public void setyEnd(float yEnd) {
    if (this.yEnd != yEnd) {
      this.needRedraw = true;
      float old = this.yEnd;
      this.yEnd = yEnd;
      firePropertyChange(COORDINATE_CHANGE, old, yEnd);
    }
  }

  public void setContours(Path[] contours) {
    // Arrays.equals compares element by element, so an array holding the same Paths causes no
    // redraw and no event.
    if (Arrays.equals(this.contours, contours)) {
      return;
    }
    needRedraw = true;
    this.contours = contours;
    firePropertyChange(CONTOUR_CHANGE, null, contours);
  }

  public void setImageData(ImageData imageData) {
    // The cache is replaced without setting needRedraw, so the new data is shown as is on the next
    // paint when no rebuild is pending.
    if (this.imageData == null ||!this.imageData.equals(imageData)) {
      this.imageData = imageData;
    }
  }
  
  public ImageData getImageData() {
    return imageData;
  }
  
  /**
   * needRedraw is not set here, so a new sign takes effect only on the next rebuild.
   */
  public void setSign(Sign sign) {
    this.sign = sign;
  }

  public void setLevelDisplayNum(int levelDisplayNum) {
    if (this.levelDisplayNum != levelDisplayNum) {
      needRedraw = true;
      this.levelDisplayNum = levelDisplayNum;
      this.firePropertyChange(CONTOUR_CHANGE, null, levelDisplayNum);
    }
  }

  public Color getPositiveColor() {
    return positiveColor;
  }

  public void setPositiveColor(Color positiveColor) {
    // The argument must be non-null, because equals is called on it.
    if (!positiveColor.equals(this.positiveColor)) {
      this.needRedraw = true;
      this.positiveColor = positiveColor;
    }
  }

  public Color getNegativeColor() {
    return negativeColor;
  }

  public void setNegativeColor(Color negativeColor) {
    if (!negativeColor.equals(this.negativeColor)) {
      needRedraw = true;
      this.negativeColor = negativeColor;
    }
  }

  public float getLintWidth() {
    return lineWidth;
  }

  public void setLineWidth(float lineWidth) {
    if (Float.compare(this.lineWidth, lineWidth) != 0) {
      needRedraw = true;
      this.lineWidth = lineWidth;
    }
  }
  
  public void setType(DiagFigure2DType type) {
    if (!this.type.equals(type)) {
      needRedraw = true;
      this.type = type;
    }
  }

  /**
   * Out-of-range or unchanged levels are ignored. For level 7 with zeroLevel 15 the offset is 8:
   * indices 14 down to 7 and 15 up to 22 become false, leaving 0–6 and 23–31 visible. Level 15
   * keeps every level visible.
   */
  public void setLevel(int level) {
    if (this.level == level || level < 0 || level >= 32) {
      return;
    }
    this.level = level;
    needRedraw = true;
    Arrays.fill(levelValid, true);
    int offsetLevel = Math.abs(level - zeroLevel);    
    if (offsetLevel <= 0) {
      return;
    }
    
    for (int i = 0; i < offsetLevel; i++) {
      int index = zeroLevel - i - 1;
      if (index >= 0) {
        levelValid[index] = false;
      }
      index = zeroLevel + i;
      if (index >= 0 && index < 32) {
        levelValid[index] = false;
      }
    }
  }
  
  /**
   * Builds pixels-per-index scales with zero offsets. For example, a width of 512 over a
   * 1024-point window gives an xScale of 0.5; the paint code adds xStart and yStart back itself.
   */
  private CoordinateTf setupCoordinateTf() {
    Rectangle rect = getBounds();
    if (rect == null) {
      return null;
    }
    CoordinateTf ctf = new CoordinateTf();
    double xScale;
    double yScale;    
    xScale = (double)rect.width / (xEnd - xStart);
    yScale = (double)rect.height / (yEnd - yStart);
    ctf.setxOffset(0);
    ctf.setyOffset(0);
    ctf.setxScale((float) xScale);
    ctf.setyScale(yScale);
    return ctf;
  }
  
  private float [][] convertCoreData(Trace [] traces, CoordinateTf ctf, float [] maxMin) {
    float [][] coreDatas = new float [getBounds().height][getBounds().width];
    // With maxMin of ±1200 and a 16-colour map, cursorMin is -30 and range is 3.75, which puts
    // zeroIndex at 8. A value of 15 maps to index 12, and anything above 30 clamps to 15. When
    // range is not positive, zeroIndex falls back to zeroLevel.
    float cursorMax = maxMin[0] / 40;
    float cursorMin = maxMin[1] / 40;
    range = (cursorMax - cursorMin) / colors.length;
    float zeroIndex = range > 0 ? -cursorMin / range : zeroLevel;
    
    for (int i = 0; i <= getBounds().height - 1; i ++) {
      // Pixel row i covers data rows my to ny, found by inverting the transform at i and i + 1.
      // Both are clamped to valid trace indices.
      int my = Math.round(ctf.inverseTransformY(i) + yStart);
      if (my >= traces.length) {
        my = traces.length - 1;
      }
      my = my < 0 ? 0 :my;
      int ny = Math.round(ctf.inverseTransformY(i + 1) + yStart);
      if (ny >= traces.length) {
        ny = traces.length - 1;
      }
      ny = ny < 0 ? 0 : ny;
      for (int j = 0; j < getBounds().width; j++) {
        // Same mapping for columns, clamped to the length of the first trace; every trace is
        // indexed with that length.
        int mx = Math.round(ctf.inverseTransformX(j) + xStart);
        if (mx >= traces[0].getRealData().length) {
          mx = traces[0].getRealData().length - 1;  
        }
        mx = mx < 0 ? 0 :mx;
        int nx = Math.round(ctf.inverseTransformX(j + 1) + xStart);
        if (nx >= traces[0].getRealData().length) {
          nx = traces[0].getRealData().length - 1;
        }
        nx = nx < 0 ? 0 : nx;
        // keep the color index farthest from the zero level within the covered cells
        float tmp = zeroIndex;      
        for (int x = mx; x <= nx; x++) {
          for (int y = my; y <= ny; y++) {
            float index = (traces[y].getRealData()[x] - cursorMin) / range;
            if (index >= colors.length) {
              index = colors.length - 1;
            } else if (index < 0) {
              index = 0;
            }
            if (Math.abs(index - zeroIndex) > Math.abs(tmp - zeroIndex)) {
              tmp = index;
            }            
          }
        }  
        coreDatas[i][j] = tmp;
      }
    }
    return coreDatas;
  }
  
  private void makeColorMapImage(float [][] coreDatas) { 
    // The masks put red in the low byte and blue in the high byte, which matches the packing in
    // getPixel. Filling with 0xFF makes skipped pixels white.
    PaletteData paletteDate = new PaletteData(0x00ff, 0xff00, 0xff0000);
    ImageData data = new ImageData(getBounds().width, getBounds().height, 24, paletteDate);
    Arrays.fill(data.data, (byte)0xFF);
    
    for (int i = 0; i < coreDatas.length; i ++) {
      for (int j = 0; j < coreDatas[0].length; j++) {
        // The integer part picks a colour and the fraction blends toward the next one. For
        // example, 12.4 gives colors[12] plus 0.4 of the step to colors[13], with the next index
        // capped at the last colour.
        int level = (int)getLevel(coreDatas[i][j]);
        if (!levelValid[level]) {
          continue;
        }
        float offsetColor = getLevel(coreDatas[i][j]) - level;
        Color levelColor = colors[level];
        int nextLevel = level + 1;
        if (nextLevel > colors.length - 1 ) {
          nextLevel = colors.length - 1;
        }
        Color nextColor = colors[nextLevel];
        int roffset = Math.round((nextColor.getRed() - levelColor.getRed()) * offsetColor);
        int goffset = Math.round((nextColor.getGreen() - levelColor.getGreen()) * offsetColor);
        int boffset = Math.round((nextColor.getBlue() - levelColor.getBlue()) * offsetColor);
        int r = levelColor.getRed() + roffset;
        int g = levelColor.getGreen() + goffset;
        int b = levelColor.getBlue() + boffset;
        data.setPixel(j, i, getPixel(r, g, b));
      }
    }
    imageData = data;
  }
  
  /**
   * Only every second pixel row draws one trace, chosen by truncating the inverse-mapped row.
   * Colours cycle through the last four entries of the stack map by trace index modulo 4.
   */
  private Image makeStackImage(float [][] datas, float maxData, CoordinateTf ctf) {
    Image stackImage = new Image(null, getBounds().width, getBounds().height);
    GC gc = new GC(stackImage);
    colors = ColorMap.STACK_MAP_16;
    double noise = Arithmetic.calculateNoise(datas);
    // Dividing by verticalScale makes traces taller as the scale grows: a scale of 2 gives maxData
    // × 0.501.
    float newMaxData = maxData * (1.0f / verticalScale + 0.001f);
    
    for (int i = 0; i < getBounds().height; i+=2) {
      int index = (int)(ctf.inverseTransformY(i) + yStart);
      index = index < 0 ? 0 : index;
      index = index > datas.length - 1 ? datas.length - 1 : index;
      float [] traceData = Arithmetic.elimateNoiseData(datas[index], noise);
      gc.setForeground(colors[colors.length - index % 4 - 1]);
      drawLine(gc,stackImage, traceData, ctf, i, newMaxData);
    }
    gc.dispose();
    return stackImage;
  }
  
  private void paintStackFigure(Graphics graphics) {
    Image image = null;
    if (needRedraw || imageData == null) {
      SpectrumData spectrumData = NmrDataCenter.getInstance().getActiveWorkSpace().getSpectrumData();
      Trace [] traces = spectrumData.getTraces();
      if (traces == null) {
        return;        
      }
      float [][] datas = new float[traces.length][];
      // Copies the trace references into reversed order without touching the traces array itself.
      for (int i = 0; i < traces.length ; i++) {
        datas[traces.length - i - 1] = traces[i].getRealData();
      }
      CoordinateTf ctf = setupCoordinateTf();
      graphics.setBackgroundColor(ColorConstants.white);
      image = makeStackImage(datas, spectrumData.getMaxReal(), ctf);
      // The rendered pixels become the cache for later paints.
      imageData = image.getImageData();
    } else {
      image = new Image(null, imageData);
    }
    if (image != null) {
      drawImage(image, graphics);
      image.dispose();      
    }
  }
  
  /**
   * A channel outside 0–255 becomes 0 rather than being clamped, so r = 300 gives no red at all.
   */
  private int getPixel(int red, int green, int blue) {
    red = checkRange(red, 0, 255, 0);
    green = checkRange(green, 0, 255, 0);
    blue = checkRange(blue, 0, 255, 0);
    blue = blue << 16;
    green = green << 8;
    return red + blue + green;
  }
  
  private int checkRange(int value, int start, int end, int defaultValue) {
    // Swaps reversed bounds so the range check works either way round.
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
  
  private void drawLine(GC gc, Image stackImage, float [] data, CoordinateTf ctf, int base, float maxData) {
    CoordinateTf newCtf = new CoordinateTf();
    // The smoothed value of the trace is subtracted from every point, and the trace is drawn
    // around pixel row base.
    float smoothData = FigureCalcultor.smooth(data);
    newCtf.copy(ctf);
    newCtf.setyOffset(base);
    newCtf.setyScale(70.0 * verticalScale / maxData); 
    for (int i = 0; i < data.length - 1; i++) {
      int x = newCtf.transformX(i - xStart);
      int y = newCtf.transformYi(data[i] - smoothData);
      int x1 = newCtf.transformX(i + 1 - xStart);
      int y1 = newCtf.transformYi(data[i + 1] - smoothData);
      // A segment is drawn when at least one of its endpoints falls inside the image.
      if (stackImage.getBounds().contains(x, y) || stackImage.getBounds().contains(x1, y1)) {
        gc.drawLine(x, y, x1, y1);
      }
    }
  }
  
  private float getLevel(float level) {
    // The expression reduces to the input itself, clamped to 0–31 so it always indexes levelValid.
    float newLevel = zeroLevel + (level - zeroLevel);
    if (newLevel < 0) {
      newLevel = 0;
    }
    if (newLevel > levelValid.length - 1) {
      newLevel = levelValid.length - 1;
    }
    return newLevel;
  } 
  
  public void setVerticalScale(float verticalScale) {
    if (verticalScale != this.verticalScale) {
      needRedraw = true;
      this.verticalScale = verticalScale;
    }
  }
  
  public boolean isUseAntialias() {
    return useAntialias;
  }

  /**
   * Antialiasing affects only contour rebuilds, and changing it does not set needRedraw.
   */
  public void setUseAntialias(boolean useAntialias) {
    this.useAntialias = useAntialias;
  }
  
  /**
   * Lets callers force or cancel the rebuild on the next paint.
   */
  public void setNeedRedraw(boolean needRedraw) {
    this.needRedraw = needRedraw;
  }
  
  public boolean isShowTile() {
    return showTitle;
  }
  
  public void setShowTitle(boolean showTitle) {
    this.showTitle = showTitle;
  }
}
