/*
 * A plain holder for the automatic print settings. It has one boolean and six String fields, each
 * public with accessors.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * The single row of the autoprint table (Automation database). Numbers are kept as text.
 */
public class AutoPrint {
  /**
   * enable is a primitive, so an unset value is false and can never be null.
   */
  public boolean enable;
  public String exportType;
  /**
   * Accuracy, line widths and dpi are text. A value such as "300" must be parsed before use, and
   * nothing here checks that it parses.
   */
  public String pointsAccuracy;
  public String lineWidth1;
  public String lineWidth2;
  public String dpi;
  public String imageColor;

  /**
   * The boolean getter follows the JavaBean "is" form rather than "get".
   */
  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public String getExportType() {
    return exportType;
  }

  public void setExportType(String exportType) {
    this.exportType = exportType;
  }

  public String getPointsAccuracy() {
    return pointsAccuracy;
  }

  public void setPointsAccuracy(String pointsAccuracy) {
    this.pointsAccuracy = pointsAccuracy;
  }

  public String getLineWidth1() {
    return lineWidth1;
  }

  public void setLineWidth1(String lineWidth1) {
    this.lineWidth1 = lineWidth1;
  }

  public String getLineWidth2() {
    return lineWidth2;
  }

  public void setLineWidth2(String lineWidth2) {
    this.lineWidth2 = lineWidth2;
  }

  public String getDpi() {
    return dpi;
  }

  public void setDpi(String dpi) {
    this.dpi = dpi;
  }

  public String getImageColor() {
    return imageColor;
  }

  public void setImageColor(String imageColor) {
    this.imageColor = imageColor;
  }
}
