/*
 * JUnit tests that exercise the Vectorz library (vector sums, sub-matrix views, clamping and
 * vector joins) and run FenleVel_2D.calculate on a grid read by ReadData.readCsv. Each test prints
 * its results and none asserts anything.
 */
package FenleVel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mikera.indexz.Index;
import mikera.matrixx.Matrix;
import mikera.matrixx.impl.AStridedMatrix;
import mikera.vectorz.AVector;
import mikera.vectorz.Vector;

import org.junit.Test;

public class TestEx {

	@Test
	public void vector() {
		Vector v = Vector.of(1.0, 2.0, 3.0, 4.0);
		double sum = v.elementSum();
		System.out.println(sum);

	}
	
	@Test
	public void Matr() {
		
		double[][] in2D = new double[][] {
			{2,1,5,6,7,8},
			{7,6,5,8,9,8},
			{2,1,5,5,10,8},
			{7,7,2,10,11,8},
			{7,7,2,11,12,8},
			{7,7,2,10,11,8},
		};
		
		Matrix aVectors = Matrix.create(in2D);

		int[] ints = new int[] {1,4};
		Index.create(ints);

		// Takes the 2x2 block starting at row 1, column 2, which is {5,8},{5,5}; subtracting 6 in
		// place gives {-1,2},{-1,-1}.
		AStridedMatrix aVectors1 = aVectors.subMatrix(1, 2, 2, 2);
		aVectors1.sub(6);
		System.out.println(aVectors1);


		long[] longShape = aVectors1.getLongShape();
		// Index 0 of the shape is the row count and index 1 the column count. Entries at or below
		// zero become 0, so the block above ends as {0,2},{0,0}.
		for (int i = 0; i < longShape[0]; i++) {
			for (int j = 0; j < longShape[1]; j++) {
				if(aVectors1.get(i,j)<=0){
					aVectors1.set(i,j,0);
				}
			}
		}
		System.out.println(aVectors1);

		aVectors1.innerProduct(aVectors1);
		
	}
	
	
	@Test
	public void testEmp() {
		ArrayList<double[]> list = new ArrayList<>();
		double[] arr ={2,2};
		list.add(arr);
		list.add(arr);
		list.add(arr);
		list.add(arr);
		// All four rows are the same array object, so writing to one row changes every row.
		double[][] objects = list.toArray(new double[0][]);

		
		System.out.println(Arrays.toString(objects[1]));
	}
	
	
	
	@Test
	public void ADDMatrix() {
		
		Vector empty = null;
		double[] v = new double[]{1.0,2.0};
		empty = Vector.of(v);
		empty.join(Vector.of(v));
		AVector aVector = null;
		for (int i = 0; i < 3; i++) {
			// The first pass starts from a one-element vector, and later passes append to it, so
			// the result is [0,1,2].
			if(aVector==null) {
				aVector = Vector.of(i);
			}else {
				aVector = aVector.join(Vector.of(i));
			}
		}
	
		System.out.println(empty);

		System.out.println(aVector);
	}


	@Test
	public void ADDDDR() {
		//实例化矩阵
		double[][] testDwt2D = {
				{43.0, 78.},
				{43.0, 78.},
				{82.0, 151.},
				{160.0, 298.}
		};
		Matrix longsMatrix = Matrix.create(testDwt2D);

		// Joins the whole of column 0 (43,43,82,160) with the first rows-2 entries of column 1
		// (78,78), giving six elements.
		AVector join = longsMatrix.getColumn(0).asVector().join(longsMatrix.getColumn(1).subVector(0,longsMatrix.getShape(0)-2));

		System.out.println(join);
		System.out.println(longsMatrix);

	}

	@Test
	public void IST() throws IOException {
	}

	@Test
	public void W2D() throws IOException{
		//WV测试
		String TestFile = "";

		TestFile = "E:\\研究生工作\\WavPeak\\src\\main\\resources\\VRAR_NHSQC.csv";
		// The CSV is read as a float grid and passed to calculate with 72, and each returned int
		// array is printed on its own line.
		float[][] input =  ReadData.readCsv(TestFile);
		List<int[]> res = FenleVel_2D.calculate(input,72);

		for (int i = 0; i < res.size(); i++) {
			System.out.println(Arrays.toString(res.get(i)));
		}
	}
	@Test
	public void W2DJar() throws IOException{
		//WV测试
		String TestFile = "";

		TestFile = "E:\\研究生工作\\WavPeak\\src\\main\\resources\\VRAR_NHSQC.csv";
		float[][] input =  ReadData.readCsv(TestFile);
		List<int[]> res = FenleVel_2D.calculate(input,72);

		for (int i = 0; i < res.size(); i++) {
			System.out.println(Arrays.toString(res.get(i)));
		}
	}


}
