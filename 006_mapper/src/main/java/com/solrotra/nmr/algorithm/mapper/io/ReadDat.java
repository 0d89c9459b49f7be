/*
 * Loads a delimited text file into an EJML matrix: lines whose every field is numeric become
 * matrix rows, other lines are kept as text, and the last text line supplies the column headers;
 * the results are packed into an ImportDataUtil.
 */
package com.solrotra.nmr.algorithm.mapper.io;

import com.solrotra.nmr.algorithm.mapper.util.ImportDataUtil;
import com.solrotra.nmr.algorithm.mapper.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ejml.data.DMatrixRMaj;
import org.ejml.data.Matrix;

public class ReadDat {

    /**
     *
     * @param fileName 文件名
     * @param delimiterIn 数据行分隔符
     * @return ImportDataUtil
     */
    public static ImportDataUtil readXyzFromMapperData(String fileName, String delimiterIn){
        File file = new File(fileName);
        return readXyzFromMapperData(file, delimiterIn);
    }

    /**
     *
     * @param file 文件
     * @param delimiterIn 数据行分隔符
     * @return ImportDataUtil
     */
    public static ImportDataUtil readXyzFromMapperData(File file, String delimiterIn){
        ImportDataUtil importData = new ImportDataUtil();
        List<String> textdata = new ArrayList<>();
        List<double[]> datas = new ArrayList<>();
        List<String> colheaders = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                // 判断字符串
                if (delimiterIn.isEmpty()){
                    // With an empty delimiter the whole line is one field, which gives one-element
                    // rows.
                    if (!StringUtil.isNumeric(line)) {
                        textdata.add(line);
                    } else {
                        datas.add(new double[]{Double.parseDouble(line)});
                    }
                    continue;
                }
                // String.split reads the delimiter as a regular expression, so a delimiter such as
                // "." or "|" splits differently from the literal character.
                String[] str = line.split(delimiterIn);
                double[] data = new double[str.length];
                for(int i=0; i<str.length; i++){
                    if (!StringUtil.isNumeric(str[i])) {
                        textdata.add(line);
                        // One non-numeric field sends the whole line to text: with "," the line
                        // "Depth,T2" becomes text, while "1.0,2.5" becomes the row {1.0, 2.5}.
                        data = null;
                        break;
                    }
                    data[i] = Double.parseDouble(str[i]);
                }
                if (data != null){
                    datas.add(data);
                }
            }
            // the last text line holds the column headers
            if (delimiterIn.isEmpty()) {
                // If no text line was read, get(-1) throws and the catch below returns null.
                colheaders.add(textdata.get(textdata.size() - 1));
            } else {
                Collections.addAll(colheaders, textdata.get(textdata.size() - 1).split(delimiterIn));
            }
            double[][] curr = datas.stream().toArray(double[][]::new);
            Matrix matrix = new DMatrixRMaj(curr);

            importData.setData(matrix);
            importData.setColheaders(colheaders);
            importData.setTextdata(textdata);

        } catch (Exception ex) {
            // Any failure, such as a missing file, is printed and reported as a null result
            // instead of being thrown.
            ex.printStackTrace();
            return null;
        }
        return importData;
    }
}
