/*
 * Reads a mapper data file through ReadDat and turns its numeric table into x, y, z and measured
 * Bz matrices. The text line at index 2 gives the point count after a colon, and the one at index
 * 3 gives a reference z. Each numeric column holds six values per point, of which the first four
 * are used as z, angle in degrees, radius and field. Positions are converted from cylindrical to
 * Cartesian form, with z shifted by the reference.
 */
package com.solrotra.nmr.algorithm.mapper.allfunction;

import com.solrotra.nmr.algorithm.mapper.io.ReadDat;
import com.solrotra.nmr.algorithm.mapper.util.ImportDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.ejml.data.DMatrixRMaj;
import org.ejml.data.Matrix;
import org.ejml.dense.row.CommonOps_DDRM;

public class MapperImportData {

	/**
	 * 从mapper采集磁场分布数据中计算出世界坐标下的xyz和Bzm数据
	 * 
	 * @param filename
	 * @return List型数据，依次保存x,y,z,Bzm的信息;0--x,1--y,2--z,3--Bzm
	 */
	public static List<DMatrixRMaj> calc_xyz_from_MapperData(String filename) {

		// A null from the reader is passed on as null.
		ImportDataUtil data = ReadDat.readXyzFromMapperData(filename, "");
		if (data == null) {
			return null;
		}
		Matrix numDatas = data.getData();

		List<String> textData = data.getTextdata();

		String[] points = textData.get(2).split(":");
		String[] ref_z = textData.get(3).split(":");
		textData.get(4).split(":");
		textData.get(5).split(":");
		textData.get(6).split(":");
		textData.get(7).split(":");
		textData.get(8).split(":");

		DMatrixRMaj[] columnsVectorsData = new DMatrixRMaj[numDatas
				.getNumCols()];

		// Each numeric column needs at least 6*length values; an unparsable count or reference
		// throws NumberFormatException.
		int length = Integer.parseInt(points[1].trim());
		CommonOps_DDRM.columnsToVector((DMatrixRMaj) numDatas, columnsVectorsData);

		// Rows are points and columns follow the file's numeric columns, in the same layout for
		// all four matrices.
		double[][] x = new double[length][columnsVectorsData.length];
		double[][] y = new double[length][columnsVectorsData.length];
		double[][] z = new double[length][columnsVectorsData.length];
		double[][] Bzm = new double[length][columnsVectorsData.length];

		for (int j = 0; j < columnsVectorsData.length; j++) {
			for (int i = 0; i < length; i++) {
				// 每个点占6个数：z, 角度, R, B, ...
				double[] numdata = columnsVectorsData[j].getData();
				double stepz = numdata[(6 * i) + 0];
				double stepp = numdata[(6 * i) + 1];
				double stepR = numdata[(6 * i) + 2];
				double stepB = numdata[(6 * i) + 3];
				z[i][j] = stepz - Double.parseDouble(ref_z[1].trim());

				// An angle of 90 with R = 2 gives x close to 0, since cos(pi/2) in doubles is tiny
				// but not zero, and y = 2.
				x[i][j] = stepR * Math.cos(stepp * (Math.PI) / 180);
				y[i][j] = stepR * Math.sin(stepp * (Math.PI) / 180);
				Bzm[i][j] = stepB;

			}

		}

		List<DMatrixRMaj> result = new ArrayList<DMatrixRMaj>();
		result.add(new DMatrixRMaj(x));
		result.add(new DMatrixRMaj(y));
		result.add(new DMatrixRMaj(z));
		result.add(new DMatrixRMaj(Bzm));
		return result;

	}

}
