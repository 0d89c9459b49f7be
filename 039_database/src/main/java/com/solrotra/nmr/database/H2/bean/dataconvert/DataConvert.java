/*
 * Holds the data conversion settings: whether to convert or upload data for each target format,
 * the output path of each, and a CSV export switch and path. In the test suite a row of type
 * 'global' is read by BasicConfig.initDataConvertConfig, which copies these values into the
 * NmrGlobal singleton.
 */
package com.solrotra.nmr.database.H2.bean.dataconvert;

/**
 * Row of the dataconvertconf table (Global database). The is* flags are "true"/"false" text.
 */
public class DataConvert {
  /**
   * With 'true' here the test finds the matching global switch on; 'false' leaves it off.
   */
  public String isConvert2Varian;
  public String isUploadNMRData;
  public String isUploadVarianData;
  /**
   * A plain path string, such as '/v' in the test, copied unchanged to the matching global path.
   */
  public String convertvarianpath;
  public String isConvert2Bruker;
  public String isUploadBrukerData;
  public String convertbrukerpath;
  /**
   * Unlike the text flags above, a real boolean, so a new instance starts at false.
   */
  public boolean export2CSV;
  public String export2CsvPath;

  public String getIsConvert2Varian() {
    return isConvert2Varian;
  }

  public void setIsConvert2Varian(String isConvert2Varian) {
    this.isConvert2Varian = isConvert2Varian;
  }

  public String getIsUploadNMRData() {
    return isUploadNMRData;
  }

  public void setIsUploadNMRData(String isUploadNMRData) {
    this.isUploadNMRData = isUploadNMRData;
  }

  public String getIsUploadVarianData() {
    return isUploadVarianData;
  }

  public void setIsUploadVarianData(String isUploadVarianData) {
    this.isUploadVarianData = isUploadVarianData;
  }

  public String getConvertvarianpath() {
    return convertvarianpath;
  }

  public void setConvertvarianpath(String convertvarianpath) {
    this.convertvarianpath = convertvarianpath;
  }

  public String getIsConvert2Bruker() {
    return isConvert2Bruker;
  }

  public void setIsConvert2Bruker(String isConvert2Bruker) {
    this.isConvert2Bruker = isConvert2Bruker;
  }

  public String getIsUploadBrukerData() {
    return isUploadBrukerData;
  }

  public void setIsUploadBrukerData(String isUploadBrukerData) {
    this.isUploadBrukerData = isUploadBrukerData;
  }

  public String getConvertbrukerpath() {
    return convertbrukerpath;
  }

  public void setConvertbrukerpath(String convertbrukerpath) {
    this.convertbrukerpath = convertbrukerpath;
  }

  public boolean isExport2CSV() {
    return export2CSV;
  }

  public void setExport2CSV(boolean export2CSV) {
    this.export2CSV = export2CSV;
  }

  public String getExport2CsvPath() {
    return export2CsvPath;
  }

  public void setExport2CsvPath(String export2CsvPath) {
    this.export2CsvPath = export2CsvPath;
  }
}
