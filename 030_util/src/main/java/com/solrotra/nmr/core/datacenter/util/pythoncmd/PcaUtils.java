/*
 * Reads whitespace-separated text tables into arrays: numeric rows, one integer class per line, or
 * one joined name per line. Each method skips the first startLine lines, splits every later line
 * on runs of whitespace, and takes tokens from startColumn on. Open and read errors are wrapped in
 * UncheckedIOException, while parse errors and lines with too few tokens surface as runtime
 * exceptions.
 */
package com.solrotra.nmr.core.datacenter.util.pythoncmd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PcaUtils {
    /**
     * Each kept line becomes a double row of all tokens after the first startColumn, so rows can
     * differ in length; "S1 0.5 0.7" with startColumn 1 gives {0.5, 0.7}.
     */
    public double[][] loadmetabolicdata(String filePath, int startLine, int startColumn) {
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        List<double[]> dataList = new ArrayList<>();

        try {
            inputStream = new FileInputStream(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            int lineCount = 0;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are counted from 0, so startLine 1 skips only the first line.
                if (lineCount >= startLine) {
                    // A line with leading whitespace yields an empty first token that counts as a
                    // column; any non-numeric token left after startColumn makes parseDouble throw
                    // NumberFormatException.
                    String[] dataStringTmp = line.split("\\s+");
                    String[] dataString = new String[dataStringTmp.length - startColumn];
                    System.arraycopy(dataStringTmp, startColumn, dataString, 0, dataStringTmp.length - startColumn);
                    dataList.add(Arrays.stream(dataString).mapToDouble(Double::parseDouble).toArray());
                }
                lineCount++;
            }
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // Both streams are closed here whether or not reading failed; an error while closing
            // is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        double[][] dataArray = new double[dataList.size()][];
        for (int i = 0; i < dataList.size(); i++) {
            dataArray[i] = dataList.get(i);
        }
        return dataArray;
    }

    /**
     * Returns one int per kept line, taken from the token at index startColumn: "S1 2 0.5" with
     * startColumn 1 gives 2.
     */
    public int[] loadmetaclass(String filePath, int startLine, int startColumn) {
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        List<int[]> metaclasseList = new ArrayList<>();

        try {
            inputStream = new FileInputStream(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            int lineCount = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (lineCount >= startLine) {
                    String[] dataStringTmp = line.split("\\s+");
                    String[] dataString = new String[1];
                    // A line with no token at startColumn makes arraycopy throw an
                    // IndexOutOfBoundsException.
                    System.arraycopy(dataStringTmp, startColumn, dataString, 0, 1);
                    metaclasseList.add(Arrays.stream(dataString).mapToInt(Integer::parseInt).toArray());
                }
                lineCount++;
            }
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int[] metaclasses = new int[metaclasseList.size()];
        for (int i = 0; i < metaclasseList.size(); i++) {
            metaclasses[i] = metaclasseList.get(i)[0];
        }
        return metaclasses;
    }

    /**
     * Joins tokens startColumn to endColumn, both inclusive, with no separator: "x Liver 01" with
     * 1 and 2 gives "Liver01".
     */
    public String[] loadmetasample(String filePath, int startLine, int startColumn, int endColumn) {
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        List<String[]> samplenameList = new ArrayList<>();

        try {
            inputStream = new FileInputStream(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            int lineCount = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (lineCount >= startLine) {
                    String[] dataStringTmp = line.split("\\s+");
                    // endColumn equal to startColumn - 1 gives empty names; anything lower gives a
                    // negative size and a NegativeArraySizeException.
                    String[] dataString = new String[endColumn - startColumn + 1];
                    System.arraycopy(dataStringTmp, startColumn, dataString, 0, endColumn - startColumn + 1);
                    samplenameList.add(dataString);
                }
                lineCount++;
            }
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String[] samplenames = new String[samplenameList.size()];
        for (int i = 0; i < samplenameList.size(); i++) {
            String name = "";
            // Tokens are concatenated in column order, so names that differ only in where the
            // tokens split come out identical.
            for (int j = 0; j < endColumn - startColumn + 1; j++) {
                name = name + samplenameList.get(i)[j];
            }
            samplenames[i] = name;
        }
        return samplenames;
    }
}
