/*
 * Holds one parsed file's numeric matrix, its non-numeric text lines and its column headers, as
 * filled by ReadDat; the constructor and setters keep the given references without copying.
 */
package com.solrotra.nmr.algorithm.mapper.util;

import java.util.List;

import org.ejml.data.Matrix;

public class ImportDataUtil {

    private Matrix data;
    /**
     * Every non-numeric line in file order, the header line included.
     */
    private List<String> textdata;
    private List<String> colheaders;

    public ImportDataUtil() {

    }

    public ImportDataUtil(Matrix data, List<String> textdata, List<String> colheaders) {
        this.data = data;
        this.textdata = textdata;
        this.colheaders = colheaders;
    }

    public Matrix getData() {
        return data;
    }

    public void setData(Matrix data) {
        this.data = data;
    }

    public List<String> getTextdata() {
        return textdata;
    }

    public void setTextdata(List<String> textdata) {
        this.textdata = textdata;
    }

    public List<String> getColheaders() {
        return colheaders;
    }

    public void setColheaders(List<String> colheaders) {
        this.colheaders = colheaders;
    }
}
