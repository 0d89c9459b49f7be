/*
 * Applies a window from a subclass's calWinFunValue to signal data by multiplying the data in
 * place. process scales a flat array point by point. processDirect scales each row of a
 * three-level array along its columns, and processInDirect scales it along its rows, pairing rows
 * unless acqMode2D is 1 or 2. Each worker checks the shape, asks the subclass once for a window of
 * the needed length, and then multiplies.
 */
package com.solrotra.nmr.algorithm.fid.windowfunctions;

public abstract class WdwFunction {

    // 1D Dim:
    public void process(float[] data, float[] wdwParams, float at) {
        process2(data, wdwParams, at);
    }

    private void process2(float[] data, float[] wdwParams, float at) {
        int l = data.length;
        // Returning here for empty data means calWinFunValue, and with it the subclass's parameter
        // checks, never runs.
        if (l == 0) {
            return;
        }
        float[] winValue = calWinFunValue(wdwParams, at, l);
        for (int i = 0; i < l; i++) {
            data[i] *= winValue[i];
        }
    }

    // 1D or Multiple dim Dim:
    public void processDirect(float[][][] data, float[] wdwParams, float at) {
        processDirect2(data, wdwParams, at);
    }


    private void processDirect2(float[][][] data, float[] wdwParams, float at) {
        int rows = data.length;
        // Each row must hold exactly two arrays of equal length, but only the first row's pair
        // count is checked; an empty data array fails here on data[0].
        if (data[0].length != 2 || data[0][0].length != data[0][1].length) {
            throw new IllegalArgumentException("The length of  first row in data is invalid.");
        }

        int columns = data[0][0].length;
        // check:
        for (int i = 1; i < rows; i++) {
            if (data[i][0].length != columns) {
                throw new IllegalArgumentException("The data columns should have the same length.");
            }

            if (data[i][1].length != columns) {
                throw new IllegalArgumentException("The data columns should have the same length.");
            }
        }

        // One window, indexed by column, is shared by every row and by both arrays in it.
        float[] winValue = calWinFunValue(wdwParams, at, columns);

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                data[i][0][j] *= winValue[j];
                data[i][1][j] *= winValue[j];
            }
        }
    }

    // Multiple dim:
    public void processInDirect(float[][][] data, float[] wdwParams, float at, int acqMode2D) {
        processInDirect2(data, wdwParams, at, acqMode2D);
    }

    private void processInDirect2(float[][][] data, float[] wdwParams, float at, int acqMode2D) {

        int rows = data.length;
        if (data[0].length != 2 || data[0][0].length != data[0][1].length) {
            throw new IllegalArgumentException("The length of  first row in data is invalid.");
        }

        int columns = data[0][0].length;
        // check:
        for (int i = 1; i < rows; i++) {
            if (data[i][0].length != columns) {
                throw new IllegalArgumentException("The data columns should have the same length.");
            }

            if (data[i][1].length != columns) {
                throw new IllegalArgumentException("The data columns should have the same length.");
            }
        }


        // For example, 6 rows give halfRow = 3: rows 0 and 1 take winValue[0], rows 2 and 3 take
        // winValue[1], and rows 4 and 5 take winValue[2]. Halving at keeps the time step at
        // at/rows, the same as in the other branch. With an odd row count the last row is not
        // multiplied.
        if (acqMode2D != 1 && acqMode2D != 2) {
            // rows come in pairs sharing one window value:
            int halfRow = data.length / 2;
            at *= 0.5;

            float[] winValue = calWinFunValue(wdwParams, at, halfRow);

            for (int i = 0; i < halfRow; i++) {
                for (int j = 0; j < columns; j++) {
                    data[i * 2][0][j] *= winValue[i];
                    data[i * 2][1][j] *= winValue[i];
                    data[i * 2 + 1][0][j] *= winValue[i];
                    data[i * 2 + 1][1][j] *= winValue[i];
                }
            }
        } else {
            // Here each row gets its own window value, indexed by row rather than by column.
            float[] winValue = calWinFunValue(wdwParams, at, rows);
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    data[i][0][j] *= winValue[i];
                    data[i][1][j] *= winValue[i];
                }
            }
        }

    }


    // Note: wdwParams will be different for different functions:
    protected abstract float[] calWinFunValue(float[] wdwParams, float at, int pointNum);


}
