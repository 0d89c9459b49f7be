/*
 * Runs MapperImportData on one fixed .ana file and prints each matrix it returns.
 */
package com.solrotra.nmr.algorithm.mapper.util;

import com.solrotra.nmr.algorithm.mapper.allfunction.MapperImportData;

import java.util.List;

import org.ejml.data.DMatrixRMaj;

public class demo1 {

    public static void main(String[] args) {
        // This instance is discarded; the call below is static.
        new MapperImportData();
        List<DMatrixRMaj> MapperData = MapperImportData.calc_xyz_from_MapperData("D:\\mapper\\Mapper data-bruker 500M\\map73.ana");
        for (DMatrixRMaj dm : MapperData) {
            System.out.println(dm.toString());
        }
    }
}
