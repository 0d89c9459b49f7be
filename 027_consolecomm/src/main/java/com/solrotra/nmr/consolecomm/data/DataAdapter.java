package com.solrotra.nmr.consolecomm.data;

/**
 * 数据适配器,相互转化常用数据类型. 当前可能有问题的方法:copyBytes, 输入数值类超出范围时
 */
public class DataAdapter {

	/** 2->2进制, 16->16进制 */
	public static int system = 16;

	// **********普通方法***********

	/**
	 * 该方法将src数组中从srcStart开始的number个byte复制到des数组的desStart处
	 * 
	 * @param des
	 *            byte[] 目标数组
	 * @param desStart
	 *            目标数组的起始下标
	 * @param src
	 *            byte[] 源数组
	 * @param srcStart
	 *            源数组的起始下标
	 * @param number
	 *            int 复制的byte个数
	 */
	public static void copyBytes(byte[] des, int desStart, byte[] src,
			int srcStart, int number) {
		// There are no bounds checks. If either range overruns, an ArrayIndexOutOfBoundsException
		// is thrown after part of des has already been written. Copying runs front to back, so
		// when des and src are the same array and the ranges overlap, desStart must not be greater
		// than srcStart.
		for (int i = 0; i < number; i++) {
			des[desStart + i] = src[srcStart + i];
		}
	}

	/**
	 * 把Byte数组横向输出. 以2进制或者16进制显示
	 * 
	 * @param data
	 *            byte[]
	 */
	public static void printBytesInBits(byte[] data) {
		// The static field system is shared by every caller. Only 2 and 16 print anything; any
		// other value prints nothing.
		switch (system) {
		case 0x2:
			for (int i = 0; i < data.length; i++) {
				for (int j = 0; j < 8; j++) // 循环8次，得到该byte的8个 bit位
				{
					// The byte is sign-extended to an int before the shift, but the mask keeps
					// only the chosen bit. (byte)0x80 prints 10000000.
					int temp = data[i] >>> (7 - j); // 获得该byte的第j位
					temp &= 0x1;
					System.out.print(temp + "");
				}
				System.out.println("");
			}
			break;
		case 16:
			for (int i = 0; i < data.length; i++) {

				// A line break comes before each group of eight, including before the first byte.
				if (i % 8 == 0) {
					System.out.println("");
				}

				System.out.print(getHex(data[i]) + " ");
			}
			break;
		default:

			break;
		}
	}

	/**
	 * 把Byte数组一段横向输出. 以2进制或者16进制显示
	 * 
	 * @param data
	 *            byte[]
	 * @param start
	 *            从哪个下标开始
	 * @param length
	 *            打印的长度
	 */
	public static void printByteInBits(byte[] data, int start, int length) {
		switch (system) {
		case 0x2:
			// This prints all bits in one run, with no break between bytes.
			for (int i = start; i < start + length; i++) {
				for (int j = 0; j < 8; j++) // 循环8次，得到该byte的8个 bit位
				{
					int temp = data[i] >>> (7 - j); // 获得该byte的第j位
					temp &= 0x1;
					System.out.print(temp + "");
				}
			}
			break;
		case 16:
			for (int i = start; i < start + length; i++) {
				System.out.print(getHex(data[i]) + " ");
			}
			break;
		default:

			break;
		}
	}

	/**
	 * 把Byte数组一段横向输出. 以2进制或者16进制显示
	 * 
	 * @param data
	 *            byte[]
	 * @param start
	 *            从哪个下标开始
	 * @param length
	 *            打印的长度
	 * @return String
	 */
	public static String returnByteInBits(byte[] data, int start, int length) {
		// The result depends on the shared system field. For any value other than 2 or 16, the
		// result is null.
		switch (system) {
		case 0x2:
			StringBuffer buf0 = new StringBuffer();
			for (int i = start; i < start + length; i++) {
				for (int j = 0; j < 8; j++) // 循环8次，得到该byte的8个 bit位
				{
					int temp = data[i] >>> (7 - j); // 获得该byte的第j位
					temp &= 0x1;
					buf0.append(temp + "");
				}
			}
			return buf0.toString();
		case 16:
			StringBuffer buf = new StringBuffer();
			for (int i = start; i < start + length; i++) {
				buf.append(getHex(data[i]) + " ");
			}
			return buf.toString();
		default:

			break;
		}

		return null;
	}

	/**
	 * 把Byte数组合纵向输出. 以2进制或者16进制显示
	 * 
	 * @param data
	 *            byte[]
	 * @param start
	 *            从哪个下标开始
	 * @param length
	 *            打印的长度
	 */
	public static void printBytesInBits(byte[] data, int start, int length) {
		switch (system) {
		case 0x2:
			for (int i = start; i < start + length; i++) {
				for (int j = 0; j < 8; j++) // 循环8次，得到该byte的8个 bit位
				{
					int temp = data[i] >>> (7 - j); // 获得该byte的第j位
					temp &= 0x1;
					System.out.print(temp + "");
				}
				System.out.println("");
			}
			break;
		case 16:
			for (int i = start; i < start + length; i++) {

				// Breaks follow the absolute index i, not the offset from start. With start 3, the
				// first line holds 5 bytes.
				if (i % 8 == 0) {
					System.out.println("");
				}
				System.out.print(getHex(data[i]) + " ");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把Byte数组合纵向输出. 以2进制或者16进制显示
	 * 
	 * @param data
	 *            byte[]
	 * @param start
	 *            int 从哪个下标开始
	 * @param length
	 *            int 打印的长度
	 * @return String
	 */
	public static String returnBytesInBits(byte[] data, int start, int length) {
		switch (system) {
		case 0x2:
			StringBuffer buf = new StringBuffer();
			for (int i = start; i < start + length; i++) {
				for (int j = 0; j < 8; j++) // 循环8次，得到该byte的8个 bit位
				{
					int temp = data[i] >>> 7 - j; // 获得该byte的第j位
					temp &= 0x1;
					buf.append(temp + "");
				}
				buf.append("\n");
			}
			return buf.toString();
		case 16:
			StringBuffer buf1 = new StringBuffer();
			for (int i = start; i < start + length; i++) {

				// Same rule as above: groups of eight by absolute index, and the text starts with
				// "\n" when start is a multiple of 8.
				if (i % 8 == 0) {
					buf1.append("\n");
				}
				buf1.append(getHex(data[i]) + " ");
			}
			return buf1.toString();
		default:

			break;
		}

		return null;
	}

	/**
	 * 把Byte按位显示在屏幕上
	 * 
	 * @param data
	 *            byte
	 */
	public static void printByteInBits(byte data) {
		switch (system) {
		case 0x2:
			for (int j = 0; j < 8; j++) // 循环8次，得到该byte的8个 bit位
			{
				int temp = data >>> (7 - j); // 获得该byte的第j位
				temp &= 0x1;
				System.out.print(temp + "");
			}
			break;
		case 16:
			System.out.print(getHex(data) + " ");
			break;
		default:

			break;
		}
	}

	/**
	 * byte 转化为两位的16进制字符串
	 * 
	 * @param b
	 *            byte
	 * @return String
	 */
	public static String getHex(byte b) {
		// toHexString sign-extends negative bytes. (byte)0x80 gives "ffffff80", and substring(6)
		// keeps "80". A value like 5 gives "5", which is padded to "05".
		String str = Integer.toHexString(b);

		if (str.length() > 2) {
			str = str.substring(6);
		} else if (str.length() < 2) {
			str = "0" + str;
		}
		return str.toUpperCase();
	}

	// **********int转化********

	/**
	 * int 转化为byte[]. 4个byte. 该方法转化为16进制的参照.
	 * 
	 * @param num
	 *            int
	 * @param bigEndian
	 *            boolean bigEndian是否是大端
	 * @return byte[]
	 */
	public static byte[] intToBytes(int num, boolean bigEndian) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			// i = 0 shifts by 24, so the most significant byte comes first. 0x12345678 gives 12 34
			// 56 78.
			b[i] = (byte) ((num >>> (32 - (i + 1) * 8)) & 0xff);
		}
		// Little-endian output is the big-endian array reversed: 78 56 34 12.
		if (!bigEndian) {
			b = reverse(b);
		}
		return b;
	}

	/**
	 * byte[]转化为int. 4个byte.
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return int
	 */
	public static int bytesToInt(byte[] byt, int start, boolean bigEndian) {
		byte[] bt = new byte[4];
		// Copying into a fresh 4-byte array means the little-endian reverse never changes the
		// caller's array. It needs at least start + 4 bytes.
		copyBytes(bt, 0, byt, start, 4);
		if (!bigEndian) {
			bt = reverse(bt);
		}

		int mask = 0xFF;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < 4; i++) {
			res <<= 8;
			temp = bt[i] & mask;
			res |= temp;
		}

		return res;

	}

	public static int bytesToInt(byte[] byt, boolean bigEndian) {
		// This overload reverses the caller's whole array in place and then reads the first 4
		// bytes. It expects exactly 4 bytes; with a longer little-endian array, it reads the last
		// four.
		if (!bigEndian) {
			byt = reverse(byt);
		}

		int mask = 0xFF;
		int temp = 0;
		int res = 0;
		// The mask stops sign extension. Bytes FF FF FF FE read big-endian give -2.
		for (int i = 0; i < 4; i++) {
			res <<= 8;
			temp = byt[i] & mask;
			res |= temp;
		}

		return res;

	}

	/**
	 * byte转化为int. 结果为int变量的右8位
	 * 
	 * @param byt
	 *            byte
	 * @return int
	 */
	public static int byteToInt(byte byt) {
		int mask = 0xFF;
		int temp = 0;
		int res = 0;
		// The result is always in the range 0 to 255. (byte)0xF0 gives 240.
		temp = byt & mask;
		res |= temp;
		return res;

	}

	// **********Short转化********

	/**
	 * Short 转化为byte[]. 2个byte.
	 * 
	 * @param num
	 *            short
	 * @param bigEndian
	 *            boolean bigEndian是否是大端
	 * @return byte[]
	 */
	public static byte[] shortToBytes(short num, boolean bigEndian) {
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			// The short is widened to int before the shift, and & 0xff keeps a single byte.
			// (short)0x1234 gives 12 34 big-endian.
			b[i] = (byte) ((num >>> (16 - (i + 1) * 8)) & 0xff);
		}

		if (!bigEndian) {
			b = reverse(b);
		}
		return b;
	}

	/**
	 * byte[]转化为short. byte索引start的两个byte.
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return short
	 */
	public static short bytesToShort(byte[] byt, int start, boolean bigEndian) {
		byte[] bt = new byte[2];
		copyBytes(bt, 0, byt, start, 2);

		if (!bigEndian) {
			bt = reverse(bt);
		}

		short mask = 0xFF;
		short temp = 0;
		short res = 0;
		for (int i = 0; i < 2; i++) {
			// Compound shift and or on a short narrow back to 16 bits, so FF FE gives -2.
			res <<= 8;
			temp = (short) (bt[i] & mask);
			res |= temp;
		}

		return res;

	}

	// **********Float转化********

	/**
	 * float变量转化成byte[].4个byte
	 * 
	 * @param fNum
	 *            float
	 * @param bigEndian
	 *            该过程的字节顺序
	 * @return byte[]
	 */
	public static byte[] floatToBytes(float fNum, boolean bigEndian) {
		// Raw bits keep the exact NaN payload rather than one canonical NaN.
		int num = Float.floatToRawIntBits(fNum);
		return intToBytes(num, bigEndian);
	}

	/**
	 * byte[]转化位float变量
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            byt的下标
	 * @param bigEndian
	 *            该过程的字节顺序
	 * @return float
	 */
	public static float bytesToFloat(byte[] byt, int start, boolean bigEndian) {
		// This goes through the copying overload, so the caller's array is never reversed.
		int num = bytesToInt(byt, start, bigEndian);
		return Float.intBitsToFloat(num);
	}

	/**
	 * byte[]转化位float变量
	 * 
	 * @param byt
	 *            byte[]
	 * @param bigEndian
	 *            该过程的字节顺序
	 * @return float
	 */
	public static float bytesToFloat(byte[] byt, boolean bigEndian) {
		// This goes through the in-place overload: it expects 4 bytes and reverses the caller's
		// array when little-endian.
		int num = bytesToInt(byt, bigEndian);
		return Float.intBitsToFloat(num);
	}

	// **********Long转化********

	/**
	 * long变量转化成byte[].8个byte
	 * 
	 * @param num
	 *            long
	 * @param bigEndian
	 *            该过程的字节顺序
	 * @return byte[]
	 */
	public static byte[] longToBytes(long num, boolean bigEndian) {
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			// The cast to byte keeps the low 8 bits without a mask. i = 0 takes bits 63 to 56.
			b[i] = (byte) (num >>> (64 - (i + 1) * 8));
		}
		if (!bigEndian) {
			b = reverse(b);
		}
		return b;
	}

	/**
	 * byte[]转化为long
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            byt的下标
	 * @param bigEndian
	 *            该过程的字节顺序
	 * @return long
	 */
	public static long byteToLong(byte[] byt, int start, boolean bigEndian) {
		byte[] bt = new byte[8];
		copyBytes(bt, 0, byt, start, 8);

		if (!bigEndian) {
			bt = reverse(bt);
		}

		long mask = 0xFF;
		long temp = 0;
		long res = 0;
		for (int i = 0; i < bt.length; i++) {
			res <<= 8;
			// Mask is a long, so each byte adds only 0 to 255 with no sign extension into the
			// upper bits.
			temp = bt[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * long数组转化成byte[]
	 * 
	 * @param l
	 *            long[]
	 * @param start
	 *            从数组的哪个下标开始
	 * @param length
	 *            转化的元素个数
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return byte[]
	 */
	public static byte[] longArrayToBytes(long[] l, int start, int length,
			boolean bigEndian) {

		// The output always starts at index 0, whatever start is. Its size is length * 8, so
		// length 0 gives an empty array.
		byte[] temp = new byte[length * 8];
		for (int i = start, j = 0; i < start + length; i++) {
			copyBytes(temp, j, longToBytes(l[i], bigEndian), 0, 8);
			j += 8;
		}
		return temp;
	}

	/**
	 * byte[]转化成long数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            从哪个下标开始
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return long[]
	 */
	public static long[] bytesToLongArray(byte[] byt, int start,
			boolean bigEndian) {
		// Whole elements only: 20 bytes from start 2 give 2 longs, and the last 2 bytes are
		// ignored. If start is more than 7 past the end, this is negative and array creation
		// throws.
		int length = (byt.length - start) / 8;
		long[] l = new long[length];

		byte[] temp = new byte[8];
		for (int i = 0; i < length; i++) {
			// One scratch buffer is reused. It is safe because byteToLong copies it before
			// reversing.
			copyBytes(temp, 0, byt, (i * 8 + start), 8);
			l[i] = byteToLong(temp, 0, bigEndian);
		}
		return l;
	}

	/**
	 * byte[]转化成long数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            从哪个下标开始
	 * @param arrayLength
	 *            数组长度
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return long[]
	 */
	public static long[] bytesToLongArray(byte[] byt, int start,
			int arrayLength, boolean bigEndian) {
		long[] l = new long[arrayLength];

		byte[] temp = new byte[8];
		for (int i = 0; i < arrayLength; i++) {
			copyBytes(temp, 0, byt, (i * 8 + start), 8);
			l[i] = byteToLong(temp, 0, bigEndian);
		}

		return l;
	}

	// **********Double转化********

	/**
	 * double变量转化成byte[].8个byte
	 * 
	 * @param dNum
	 *            double
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return byte[]
	 */
	public static byte[] doubleToBytes(double dNum, boolean bigEndian) {
		// Raw bits keep the exact NaN payload rather than one canonical NaN.
		long num = Double.doubleToRawLongBits(dNum);
		return longToBytes(num, bigEndian);
	}

	/**
	 * byte[]转化为double.多余的byt将丢失
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return double
	 */
	public static double bytesToDouble(byte[] byt, int start, boolean bigEndian) {
		long num = byteToLong(byt, start, bigEndian);
		return Double.longBitsToDouble(num);
	}

	/**
	 * double数组转化成Byte数组.
	 * 
	 * @param db
	 *            double[]
	 * @param start
	 *            int
	 * @param length
	 *            int 转化的元素个数
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return byte[]
	 */
	public static byte[] doubleArrayToBytes(double[] db, int start,
			int length, boolean bigEndian) {

		byte[] temp = new byte[length * 8];
		for (int i = start, j = 0; i < start + length; i++) {
			copyBytes(temp, j, doubleToBytes(db[i], bigEndian), 0, 8);
			j += 8;
		}
		return temp;
	}

	/**
	 * short数组转化成Byte数组.
	 * 
	 * @param db
	 *            short[]
	 * @param start
	 *            int
	 * @param length
	 *            int 转化的元素个数
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return byte[]
	 */
	public static byte[] shortArrayToBytes(short[] db, int start, int length,
			boolean bigEndian) {

		byte[] temp = new byte[length * 2];
		for (int i = start, j = 0; i < start + length; i++) {
			copyBytes(temp, j, shortToBytes(db[i], bigEndian), 0, 2);
			j += 2;
		}
		return temp;
	}

	/**
	 * int数组转化成Byte数组.
	 * 
	 * @param db
	 *            int[]
	 * @param start
	 *            int
	 * @param length
	 *            int 转化的元素个数
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return byte[]
	 */
	public static byte[] intArrayToBytes(int[] db, int start, int length,
			boolean bigEndian) {

		byte[] temp = new byte[length * 4];
		for (int i = start, j = 0; i < start + length; i++) {
			copyBytes(temp, j, intToBytes(db[i], bigEndian), 0, 4);
			j += 4;
		}
		return temp;
	}


	
	
	/**
	 * float数组转化成Byte数组.
	 * 
	 * @param db
	 *            float[]
	 * @param start
	 *            int
	 * @param length
	 *            int 转化的元素个数
	 * @param bigEndian
	 *            boolean 是否是大端
	 * @return byte[]
	 */
	public static byte[] floatArrayToBytes(float[] db, int start, int length,
			boolean bigEndian) {

		byte[] temp = new byte[length * 4];
		for (int i = start, j = 0; i < start + length; i++) {
			copyBytes(temp, j, floatToBytes(db[i], bigEndian), 0, 4);
			j += 4;
		}
		return temp;
	}

	/**
	 * byte[]转化成double数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            从哪个下标开始
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return double[]
	 */
	public static double[] bytesToDoubleArray(byte[] byt, int start,
			boolean bigEndian) {
		// Trailing bytes short of a full 8 are dropped, the same as in bytesToLongArray.
		int length = (byt.length - start) / 8;
		double[] db = new double[length];

		byte[] temp = new byte[8];
		for (int i = 0; i < length; i++) {
			copyBytes(temp, 0, byt, (i * 8 + start), 8);
			db[i] = bytesToDouble(temp, 0, bigEndian);
		}
		return db;
	}

	/**
	 * byte[]转化成double数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int 从哪个下标开始转化
	 * @param arrayLength
	 *            element的个数
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return double[]
	 */
	public static double[] bytesToDoubleArray(byte[] byt, int start,
			int arrayLength, boolean bigEndian) {
		double[] db = new double[arrayLength];

		byte[] temp = new byte[8];
		for (int i = 0; i < arrayLength; i++) {
			copyBytes(temp, 0, byt, (i * 8 + start), 8);
			db[i] = bytesToDouble(temp, 0, bigEndian);
		}
		return db;
	}

	/**
	 * 数组翻转
	 * 
	 * @param byt
	 *            byte[]
	 * @return byte[]
	 */
	public static byte[] reverse(byte[] byt) {
		// Swaps in place and returns the same array. On odd lengths the middle byte stays put, and
		// an empty array is returned unchanged.
		int length = byt.length / 2;
		for (int i = 0; i < length; i++) {
			byte b = byt[i];
			byt[i] = byt[byt.length - 1 - i];
			byt[byt.length - 1 - i] = b;
		}
		return byt;
	}

	/**
	 * 数组翻转，局部
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int
	 * @param leng
	 *            int
	 * @return byte[]
	 */
	public static byte[] reverse(byte[] byt, int start, int leng) {
		// Only the range start to start + leng - 1 is swapped in place. Bytes outside it are
		// untouched.
		int length = leng / 2;
		for (int i = 0; i < length; i++) {
			byte b = byt[start + i];
			byt[start + i] = byt[start + leng - 1 - i];
			byt[start + leng - 1 - i] = b;
		}
		return byt;
	}

	/**
	 * byte[]转化成short数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int 从哪个下标开始转化
	 * @param arrayLength
	 *            int element的个数
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return short[]
	 */
	public static short[] bytesToShortArray(byte[] byt, int start,
			int arrayLength, boolean bigEndian) {
		short[] db = new short[arrayLength];

		byte[] temp = new byte[2];
		for (int i = 0; i < arrayLength; i++) {
			// Element i is read from start + i * 2. The buffer needs start + arrayLength * 2
			// bytes.
			copyBytes(temp, 0, byt, (i * 2 + start), 2);
			db[i] = bytesToShort(temp, 0, bigEndian);
		}

		return db;
	}

	/**
	 * byte[]转化成int数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int 从哪个下标开始转化
	 * @param arrayLength
	 *            int element的个数
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return int[]
	 */
	public static int[] bytesToIntArray(byte[] byt, int start,
			int arrayLength, boolean bigEndian) {
		int[] db = new int[arrayLength];

		byte[] temp = new byte[4];
		for (int i = 0; i < arrayLength; i++) {
			copyBytes(temp, 0, byt, (i * 4 + start), 4);
			db[i] = bytesToInt(temp, 0, bigEndian);
		}

		return db;
	}

	/**
	 * byte[]转化成float数组
	 * 
	 * @param byt
	 *            byte[]
	 * @param start
	 *            int 从哪个下标开始转化
	 * @param arrayLength
	 *            int element的个数
	 * @param bigEndian
	 *            boolean 分别转化非数组顺序
	 * @return float[]
	 */
	public static float[] bytesToFloatArray(byte[] byt, int start,
			int arrayLength, boolean bigEndian) {
		float[] db = new float[arrayLength];

		byte[] temp = new byte[4];
		for (int i = 0; i < arrayLength; i++) {
			copyBytes(temp, 0, byt, (i * 4 + start), 4);
			db[i] = bytesToFloat(temp, 0, bigEndian);
		}

		return db;
	}

}
