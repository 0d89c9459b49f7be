/*
 * Writes double arrays as comma-separated text, one array row per line. Values are written with
 * Double.toString formatting. Each method joins the given file name onto a folder under the user's
 * home Desktop directory and overwrites any existing file there.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * @FileName SpecDataExporter
 * @Description 主要负责将2D数组转换为CSV文件
 */
public class SpecDataExporter {

    /**
     * 将二维浮点数组转换为CSV文件
     * @param spec 二维浮点数组数据
     * @param csvFilePath 输出CSV文件的路径
     * @throws IOException 如果写入文件时发生IO错误
     */
    public static void exportToCSV(double[][] spec, String csvFilePath) throws IOException {

                // 获取桌面路径并拼接文件名
                String desktopPath = System.getProperty("user.home") + File.separator + "Desktop"+ File.separator + "specData";
                // The name is appended to the "specData" folder. FileWriter does not create
                // missing folders and throws an IOException if the folder is absent.
                csvFilePath = desktopPath + File.separator + csvFilePath;

                // try-with-resources closes the writer even when a write fails, and the failure
                // still propagates to the caller.
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(csvFilePath))) {
                    for (int i = 0; i < spec.length; i++) {
                        StringBuilder row = new StringBuilder();
                        for (int j = 0; j < spec[i].length; j++) {
                            row.append(spec[i][j]);
                            if (j < spec[i].length - 1) {
                                row.append(",");
                            }
                        }
                        writer.write(row.toString());
                        writer.newLine();
                    }
                }
    }
    /**
     * Identical to exportToCSV except for the target folder, which is "SpecData" with a capital S.
     */
    public static void export2DArrayToCSV(double[][] spec, String csvFilePath) throws IOException {
        // 获取桌面路径并拼接文件名
        String desktopPath = System.getProperty("user.home") + File.separator + "Desktop"+ File.separator + "SpecData";
        csvFilePath = desktopPath + File.separator + csvFilePath;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(csvFilePath))) {
            for (int i = 0; i < spec.length; i++) {
                StringBuilder row = new StringBuilder();
                for (int j = 0; j < spec[i].length; j++) {
                    row.append(spec[i][j]);
                    if (j < spec[i].length - 1) {
                        row.append(",");
                    }
                }
                writer.write(row.toString());
                writer.newLine();
            }
        }
    }

    /**
     * Writes the whole 1D array as a single comma-separated line in the "SpecData" folder. An
     * empty array produces just a line break.
     */
    public static void export1DArrayToCSV(double[] spec, String csvFilePath) throws IOException {
        // 获取桌面路径并拼接文件名
        String desktopPath = System.getProperty("user.home") + File.separator + "Desktop"+ File.separator + "SpecData";
        csvFilePath = desktopPath + File.separator + csvFilePath;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(csvFilePath))) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < spec.length; i++) {
                row.append(spec[i]);
                if (i < spec.length - 1) {
                    row.append(",");
                }
            }
            writer.write(row.toString());
            writer.newLine();
        }
    }

    /**
     * Exercises exportToCSV with a 65536-by-15 matrix of zeros, writing 65536 lines of 15 values
     * each.
     */
    public static void main(String[] args) {
        // 示例数据
        double[][] spec = new double[65536][15];

        try {
            // The success message prints only when the call returns without a write error,
            // because write errors propagate from it.
            exportToCSV(spec, "spec_data.csv");
            System.out.println("CSV文件生成成功！");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
