/*
 * Turns a spectrum width, a width-to-time table file and a dead time into a point count by
 * choosing one table row and applying a linear formula.
 */
package com.solrotra.nmr.algorithm.fid;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class ShiftPoint {
	
	/**
	 * 获取前移点数
	 * @param specWidth 谱宽
	 * @param swFile 谱宽与时间对照文件
	 * @param deadTime 死时间
	 * @throws FileNotFoundException
	 * @throws IllegalArgumentException
	 */
	public static int get(float specWidth, File swFile, double deadTime) throws FileNotFoundException, IllegalArgumentException {
		return get2(specWidth, swFile, deadTime);
	}
	
	private static int get2(float specWidth, File swFile, double deadTime) throws FileNotFoundException, IllegalArgumentException {
		int width = Math.round(specWidth);
		if(width <= 0)
			throw new IllegalArgumentException("Spectrum width is not valid.");
		int realTime = 0, realWidth = 0;
		Scanner in = new Scanner(swFile);	
		try {
		while (in.hasNextLine()) {
			String oneLine = in.nextLine();
			String[] values = oneLine.trim().split("[\\p{Space}]+");
			if(values.length != 3)
				continue;
			int thisWidth = Integer.parseInt(values[0]);
			int thisTime = Integer.parseInt(values[2]);
			// Rows need exactly three integers, of which the first and third are used. The first
			// row with width at least the rounded request is taken, else a valid last line; with
			// no row, the result is 0.
			if(width > thisWidth && in.hasNextLine())
				continue;
			realWidth = thisWidth;
			realTime = thisTime;
			break;
		}
		} finally {
			in.close();
		}
		// The long cast keeps the product from overflowing int; e.g. width 100000, time 6000 and
		// dead time 10 give ceil(5 - 1) = 4.
		return (int)Math.ceil(realTime * (long)realWidth / 1.2e8 - deadTime * realWidth / 1e6);
	}
}
