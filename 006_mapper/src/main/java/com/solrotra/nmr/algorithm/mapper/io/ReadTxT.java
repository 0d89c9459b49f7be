/*
 * Reads a text file holding one number per line into an EJML matrix.
 */
package com.solrotra.nmr.algorithm.mapper.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.ejml.data.DMatrixRMaj;

public class ReadTxT {

    public static DMatrixRMaj readStringFromtxt(String txtpath){

        File file = new File(txtpath);
        List<Double> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                list.add(Double.parseDouble(line));
            }
        } catch (Exception ex) {
            // A read or parse failure, such as a blank line, ends reading but keeps the values
            // parsed so far, so a missing file yields a matrix with no values.
            ex.printStackTrace();
        }
        double[] array = list.stream().mapToDouble(Double::valueOf).toArray();
        return new DMatrixRMaj(array);
    }
}
