/*
 * Implements the HDF adapter interface on top of HDFInteface, which each method constructs fresh
 * for its own call. Most public methods first check through isH5File that the path is a regular
 * file the interface accepts as HDF5. They then delegate and turn any failure into an HDFException
 * with a numeric code (14, 16, 18, 33, 34, 35, 40 or 2). The workspace, parameter-set, PS,
 * routing, para-UI, FID/spectrum and peak writers fill an H5WorkSpace carrier object, hand it to
 * HDFInteface, and the readers read their result back out of it. The routings XML records the
 * current channel, which getFnNum, getRecv and checkInPath parse to decide channel-suffixed node
 * names, while readRoutings, verify and isFileLocked serialise on shared class-level or global
 * locks.
 */
package com.solrotra.nmr.io.hdfinteface;

import com.ndktools.javamd5.Mademd5;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * Holds no file state of its own beyond the logger, so calls do not depend on one another's order
 * except through what they write into the file itself.
 */
public class H5Windows implements IHDFAdapter {

	/** The log. */
	Logger log = LoggerFactory.getLogger("DataIO");

	@Override
	public void createH5File(String nmrFilePath, boolean reuseSpace) throws HDFException {
		// A path that exists but is not a regular file, such as a directory, is rejected with code
		// 14; a missing path passes, since this call is what creates it.
		if (new File(nmrFilePath).exists() && !new File(nmrFilePath).isFile()) {
			throw new HDFException(14,
					H5Windows.class.getSimpleName() + ".createH5File error");
		}
		// Missing parent folders are created before delegating, so a new file can go into a
		// directory tree that does not exist yet; a bare file name has a null parent and skips
		// this.
		File parentFile = new File(nmrFilePath).getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		HDFInteface hdf = new HDFInteface();
		try {
			hdf.createH5File(nmrFilePath, reuseSpace);
		} catch (Exception e) {
			// Any failure from the interface becomes code 16, with only the target path in the
			// message.
			throw new HDFException(16, "create H5 file error: nmrFilePath " + nmrFilePath);
		}
	}

	@Override
	public void repack(String srcFile, String destFile, boolean reuseSpace) throws HDFException {
		// The source must both exist and be accepted by isH5File; the destination may be absent
		// but must not be a directory.
		if (!(new File(srcFile).exists() && isH5File(srcFile))) {
			throw new HDFException(14,
					H5Windows.class.getSimpleName() + ".repack error: " + srcFile + " is not an nmr file!");
		}
		if (new File(destFile).exists() && !new File(destFile).isFile()) {
			throw new HDFException(14,
					H5Windows.class.getSimpleName() + ".repack error: " + destFile + " is not an nmr file!");
		}
		File parentFile = new File(destFile).getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		HDFInteface hdf = new HDFInteface();
		try {
			// The destination is created first with the requested reuseSpace flag, and only then
			// is repack given the two paths, so both steps share one HDFInteface and one failure
			// mapping (code 16).
			hdf.createH5File(destFile, reuseSpace);
			hdf.repack(srcFile, destFile);
		} catch (Exception e) {
			throw new HDFException(16, "repack H5 file error: nmrFilePath " + srcFile);
		}
	}

	@Override
	public void createGroup(String nmrFilePath, String objPath) throws HDFException {
		// Group creation uses code 14 for both the guard and the failure, unlike the attribute
		// methods below, which use 33.
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(14,
					H5Windows.class.getSimpleName() + ".createGroup error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.createGroup(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(14,
					"createGroup error: nmrFilePath " + nmrFilePath + " objPath " + objPath);
		}
	}

	@Override
	public List<String> getAllAttributeNames(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".getAllAttributeNames error: " + nmrFilePath + " is not an nmr file!");
		}
		// The list is built from the returned array; an empty array yields an empty list, and a
		// null array makes the loop throw, which the catch turns into code 33.
		List<String> list = new ArrayList<>();
		try {
			HDFInteface hdf = new HDFInteface();
			String[] allAttributeNames = hdf.getAllAttributeNames(nmrFilePath, objPath);
			for (String name : allAttributeNames) {
				list.add(name);
			}
		} catch (Exception e) {
			throw new HDFException(33,
					"getAllAttributeNames error: " + "nmrFilePath " + nmrFilePath + " objPath " + objPath);
		}
		return list;
	}

	@Override
	public List<String> getAllGroupMembers(String nmrFilePath, String groupPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".getAllGroupMembers error: " + nmrFilePath + " is not an nmr file!");
		}
		List<String> list = new ArrayList<>();
		try {
			HDFInteface hdf = new HDFInteface();
			String[] allGroupMembers = hdf.getAllGroupMembers(nmrFilePath, groupPath);
			for (String member : allGroupMembers) {
				list.add(member);
			}
		} catch (Exception e) {
			// The interface's message is matched exactly against "FileNotOpenException" to report
			// code 16 with the localized "file cannot be opened" text; every other failure becomes
			// code 33.
			if("FileNotOpenException".equals(e.getMessage())){
				throw new HDFException(16 , Messages.File_CAN_NOT_OPEN);
			}
			throw new HDFException(33,
					"getAllGroupMembers error: " + nmrFilePath + " objPath " + groupPath);
		}
		return list;
	}

	@Override
	public String[] getArrayAttr(String nmrFilePath, String objPath, String attributeName) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".getArrayAttr error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// The array comes back exactly as HDFInteface returns it, with no copying or trimming
			// here.
			return hdf.getArrayAttr(nmrFilePath, objPath, attributeName);
		} catch (Exception e) {
			throw new HDFException(33,
					"getArrayAttr error: " + "arrtibuteName " + attributeName);
		}
	}

	@Override
	public String getAttr(String nmrFilePath, String objPath, String attributeName) throws HDFException {
		//如果不是H5文件则抛出异常
		if (!isH5File(nmrFilePath)) {
			// This guard's message names the attribute rather than the file path, unlike the
			// sibling getters.
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".getAttr error: " + "arrtibuteName" + attributeName);
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.getAttr(nmrFilePath, objPath, attributeName);
		} catch (Exception e) {
			throw new HDFException(33,
					"getAttr error: " + "arrtibuteName " + attributeName);
		}
	}

	@Override
	public int getIntAttr(String nmrFilePath, String objPath, String attributeName) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".getIntAttr error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// Attribute getters and setters all share code 33 for both the guard and the failure,
			// so callers cannot tell the two apart by code alone.
			return hdf.getIntAttr(nmrFilePath, objPath, attributeName);
		} catch (Exception e) {
			throw new HDFException(33,
					"getIntAttr error: " + "arrtibuteName " + attributeName);
		}
	}

	@Override
	public void setAttr(String nmrFilePath, String objPath, String attributeName, String value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".setAttr error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// String overload; the int overload below differs only in the value type handed to
			// HDFInteface.
			hdf.setAttr(nmrFilePath, objPath, attributeName, value);
		} catch (Exception e) {
			throw new HDFException(33,
					"setAttr error: " + "attributeName " + attributeName + " value" + " " + value);
		}
	}

	@Override
	public void setArrayAttr(String nmrFilePath, String objPath, String name, String[] value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".setArrayAttr error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.setArrayAttr(nmrFilePath, objPath, name, value);
		} catch (Exception e) {
			throw new HDFException(33,
					"setArrayAttr error: " + "attributeName " + name + " value" + " " + Arrays.toString(value));
		}
	}

	@Override
	public void setAttr(String nmrFilePath, String objPath, String attributeName, int value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".setAttr error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.setAttr(nmrFilePath, objPath, attributeName, value);
		} catch (Exception e) {
			throw new HDFException(33,
					"setAttr error: " + "attributeName " + attributeName + " value" + " " + value);
		}
	}

	@Override
	public boolean hasAttribute(String nmrFilePath, String objPath, String attributeName) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(33,
					H5Windows.class.getSimpleName() + ".hasAttribute error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// A failed lookup is reported as an exception, not as false; false is returned only
			// when HDFInteface answers false.
			return hdf.hasAttribute(nmrFilePath, objPath, attributeName);
		} catch (Exception e) {
			throw new HDFException(33,
					"hasAttribute error: " + "attributeName " + attributeName);
		}
	}

	@Override
	public void writeDoubleMatrix(String nmrFilePath, String objPath, double data[][]) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			// Writers report a non-H5 file with code 35 but a failed write with code 34, whereas
			// the readers use 35 for both.
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeDoubleMatrix error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// The matrix is passed through whole; any reshaping to the stored layout happens
			// inside HDFInteface.
			hdf.writeDoubleMatrix(nmrFilePath, objPath, data);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + "writeDoubleMatrix error");
		}
	}

	@Override
	public void writeDouble(String nmrFilePath, String objPath, double value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeDouble error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeDouble(nmrFilePath, objPath, value);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + "writeDouble error");
		}
	}

	@Override
	public void writeDoubleArray(String nmrFilePath, String objPath, double[] data) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeDoubleArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeDoubleArray(nmrFilePath, objPath, data);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + "writeDoubleArray error");
		}
	}

	@Override
	public void writeInt(String nmrFilePath, String objPath, int value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeInt error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeInt(nmrFilePath, objPath, value);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + "writeInt error");
		}
	}

	@Override
	public void writeIntArray(String nmrFilePath, String objPath, int[] data) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeIntArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeIntArray(nmrFilePath, objPath, data);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + "writeIntArray error");
		}
	}

	@Override
	public void writeLong(String nmrFilePath, String objPath, long value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeLong error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeLong(nmrFilePath, objPath, value);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + ".writeLong error");
		}
	}

	@Override
	public void writeLongArray(String nmrFilePath, String objPath, long[] data) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeLongArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeLongArray(nmrFilePath, objPath, data);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + ".writeLongArray error");
		}
	}

	@Override
	public void writeStrMatrix(String nmrFilePath, String objPath, String[][] data) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeArray error: " + nmrFilePath + " is not an nmr file!");
		}

		try {
			// A null matrix deletes the dataset instead of writing one, so writing null is how a
			// caller clears it; deleteObject does nothing when the object is absent.
			if(data == null){
				deleteObject(nmrFilePath, objPath);
				return;
			}
			HDFInteface hdf = new HDFInteface();
			// When the existing object reports no dimensions (null or empty), it is removed before
			// the write; deleteObject is a no-op if nothing is there.
			int[] dim = hdf.getDimension(nmrFilePath, objPath);
			if(dim == null || dim.length == 0){
				deleteObject(nmrFilePath, objPath);
			}
			// The width is the longest string measured in Java chars (String.length), e.g.
			// {{"ab","abcd"}} gives 4, unlike writeArray, which measures UTF-8 bytes.
			int maxLen = 0;
			//保存字符串数组中字符串长度的最大值
			for(String[] strings: data){
				// A null row or element throws here, and the catch reports it as code 34.
				for(String item : strings){
					int len = item.length();
					if (maxLen < len) {
						maxLen = len;
					}
				}
			}
	
			// The width is passed along so every cell is stored with the same fixed length.
			hdf.writeStrMatrix(nmrFilePath, objPath, data, maxLen);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + ".writeArray error");
		}
	}

	@Override
	public void writeArray(String nmrFilePath, String objPath, String[] data) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeArray error: " + nmrFilePath + " is not an nmr file!");
		}

		try {
			HDFInteface hdf = new HDFInteface();
			int maxLen = 0;
			//保存字符串数组中字符串长度的最大值
			for(String item : data){
				// Width is measured in UTF-8 bytes, so a multi-byte character counts more than
				// once: "ab" is 2 and "é" is also 2, giving maxLen 2.
				int len = item.getBytes("UTF-8").length;
				if (maxLen < len) {
					maxLen = len;
				}
			}

			// One flat buffer holds data.length fixed slots of maxLen bytes each; Java zero-fills
			// new arrays, so shorter strings end up padded with 0 bytes, e.g. ["ab","c"] gives
			// 'a','b','c',0.
			byte[] value = new byte[maxLen * data.length];
			int i = 0;
			//每个字符串占maxLen字节，不足部分以0字节填充
			for(String item: data){
				// Entry i is copied to offset i * maxLen, so its slot is found by index alone; an
				// empty data array gives maxLen 0 and a zero-length buffer.
				System.arraycopy(item.getBytes("UTF-8"), 0, value, i * maxLen,
						item.getBytes("UTF-8").length);
				i++;
			}
			// Only the buffer and the entry count are passed; the slot width follows as
			// value.length / data.length.
			hdf.writeArray(nmrFilePath, objPath, value, data.length);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + ".writeArray error");
		}
	}

	@Override
	public void write(String nmrFilePath, String objPath, String value) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".write error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			hdf.write(nmrFilePath, objPath,value);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + ".write error");
		}
	}

	@Override
	public void writeByteData(String nmrFilePath, String objPath, byte[][][] data) throws HDFException {
		// Null or empty input returns before the file check, so such a call succeeds even if the
		// path is not a valid file.
		if (data == null || data.length == 0) {
			return;
		}
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeByteData error: " + nmrFilePath + " is not an nmr file!");
		}

		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeByteData(nmrFilePath, objPath, data);
		} catch (Exception e) {
			throw new HDFException(34, H5Windows.class.getSimpleName() + ".writeByteData error");
		}
	}

	@Override
	public String read(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".read error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.read(nmrFilePath, objPath);
		} catch (Exception e) {
			// Unlike the other readers, this failure message carries the underlying exception's
			// message text.
			throw new HDFException(35, H5Windows.class.getSimpleName() + " : " + e.getMessage());
		}
	}

	@Override
	public String[] readArray(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// The stored length is queried first so the array can be allocated to size; readArray
			// then fills it in place.
			int len = hdf.getArrayLen(nmrFilePath, objPath);
			String[] value = new String[len];
			hdf.readArray(nmrFilePath, objPath, value);
			return value;
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readArray error");
		}
	}

	@Override
	public String[][] readStrMatrix(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readArray error: " + nmrFilePath + " is not an nmr file!");
		}
		// A missing object yields null rather than an exception, so callers must test for null.
		if (!isExist(nmrFilePath, objPath)) {
			return null;
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// The data comes back flat in row-major order, with dimension[0] rows and dimension[1]
			// columns, so for a 2x3 matrix cell (1,2) is at index 1*3+2 = 5.
			final int[] dimension = hdf.getDimension(nmrFilePath, objPath);
			String[] dmatrix = hdf.readStrMatrix(nmrFilePath, objPath);
			String[][] matrix = new String[dimension[0]][dimension[1]];
			for (int i = 0; i < dimension[0]; ++i) {
				for (int j = 0; j < dimension[1]; ++j) {
					// trim removes leading and trailing characters up to the space character,
					// which also strips the zero-byte padding of fixed-width cells.
					matrix[i][j] = dmatrix[i * dimension[1] + j].trim();
				}
			}
			return matrix;
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readArray error");
		}
	}

	@Override
	public int readInt(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readInt error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.readInt(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readInt error");
		}
	}

	@Override
	public int[] readIntArray(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readIntArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.readIntArray(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readIntArray error");
		}
	}

	@Override
	public long readLong(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readLong error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.readLong(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readLong error");
		}
	}

	@Override
	public long[] readLongArray(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readLongArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.readLongArray(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readLongArray error");
		}
	}

	@Override
	public double readDouble(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readDouble error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.readDouble(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readDouble error");
		}
	}

	@Override
	public double[] readDoubleArray(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readDoubleArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.readDoubleArray(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readDoubleArray error");
		}
	}

	@Override
	public double[][] readDoubleMatrix(String nmrFilePath, String objPath) throws Exception {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readDoubleMatrix error: " + nmrFilePath + " is not an nmr file!");
		}
				try {
					HDFInteface hdf = new HDFInteface();
					// Same row-major reshape as readStrMatrix without trimming; a dataset with
					// fewer than two dimensions throws at dimension[1], and that is reported as
					// code 35.
					final int[] dimension = hdf.getDimension(nmrFilePath, objPath);
					double[] dmatrix = hdf.readDoubleMatrix(nmrFilePath, objPath);
					double[][] matrix = new double[dimension[0]][dimension[1]];
					for (int i = 0; i < dimension[0]; ++i) {
						for (int j = 0; j < dimension[1]; ++j) {
							matrix[i][j] = dmatrix[i * dimension[1] + j];
						}
					}
					return matrix;
				} catch (Exception e) {
					throw new HDFException(35, H5Windows.class.getSimpleName() + ".readDoubleMatrix error");
				}
	}

	@Override
	public boolean isGroup(String nmrFilePath, String objPath) {
		if (!isH5File(nmrFilePath)) {
			return false;
		}
		HDFInteface hdf = new HDFInteface();
		return hdf.isGroup(nmrFilePath, objPath);
	}

	@Override
	public byte[] readByteArray(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readByteArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			byte[] data = hdf.readByte(nmrFilePath, objPath);

			return data;
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readByteArray error");
		}
	}

	@Override
	public byte[] read3DPartByteArray(String nmrFilePath, String objPath, String indexInfo) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readByteArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// indexInfo is passed through as is; its format is interpreted only by HDFInteface.
			byte[] data = hdf.read3DPartByte(nmrFilePath, objPath, indexInfo);

			return data;
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readByteArray error");
		}
	}

	
	@Override
	public boolean isH5File(String nmrFilePath) {
		// Missing paths and directories are rejected cheaply before the interface is consulted, so
		// most methods here get a plain false or a guard exception for them.
		if (!(new File(nmrFilePath).exists() && new File(nmrFilePath).isFile())) {
			return false;
		}
		HDFInteface hdf = new HDFInteface();
		return hdf.isH5File(nmrFilePath);
	}

	@Override
	public boolean isExist(String nmrFilePath, String objPath) {
		// False for a non-H5 file as well as for a missing object, so callers cannot tell which
		// case occurred.
		if (!isH5File(nmrFilePath)) {
			return false;
		}
		HDFInteface hdf = new HDFInteface();
		return hdf.isExist(nmrFilePath, objPath);
	}

	@Override
	public void deleteObject(String nmrFilePath, String objPath) {
		// Deleting something that does not exist is a silent no-op, which writeStrMatrix relies on
		// when it deletes before writing.
		if (!isExist(nmrFilePath, objPath)) {
			return;
		}
		HDFInteface hdf = new HDFInteface();
		hdf.deleteObject(nmrFilePath, objPath);
	}

	@Override
	public int getRank(String nmrFilePath, String objPath) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".getRank error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			return hdf.getRank(nmrFilePath, objPath);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".getRank error");
		}
	}

	@Override
	public void writeByteDataWithOffset(String nmrFilePath, String objPath, byte[][][] data, long[] offset,
			int traceNum) throws Exception {
		// Same early return for empty input as writeByteData; offset and traceNum go through
		// unchanged, and failures use code 35 instead of the 34 used by the other writers.
		if (data == null || data.length == 0) {
			return;
		}
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeByteData error: " + nmrFilePath + " is not an nmr file!");
		}

		try {
			HDFInteface hdf = new HDFInteface();
			hdf.writeByteDataWithOffset(nmrFilePath, objPath, data, offset,traceNum);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeByteData error");
		}
	}

	@Override
	public void writeByteData(String nmrFilePath, String objPath, byte[] data) throws HDFException {
		// Flat-byte overload; null or empty input is accepted silently before any file check.
		if (data == null || data.length == 0) {
			return;
		}
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeByteData error: " + nmrFilePath + " is not an nmr file!");
		}
		HDFInteface hdf = new HDFInteface();
		try {
			hdf.writeByteData(nmrFilePath, objPath, data);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeByteData error");
		}
	}
	
	
	
	@Override
	public WorkSpace readWorkSpace(String nmrFilePath, String objPath, boolean isVerify) throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".writeByteData error: " + nmrFilePath + " is not an nmr file!");
		}
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			String workSpaceName = "";
			String currchannel = "";
			// For the root path the workspace is named after the file without its last extension:
			// "/d/sample.nmr" gives "sample", "a.b.h5" gives "a.b", and ".h5" gives "", which then
			// becomes "/".
			if(objPath.isEmpty() || objPath.equals("/")){
				String fileName = new File(nmrFilePath).getName();
				workSpaceName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
				if(workSpaceName.isEmpty()){
					workSpaceName = "/";
				}
				// The current channel is looked up only for the root path; for a sub-path
				// currchannel stays "" and the name is objPath itself.
				currchannel = getFnNum(nmrFilePath);
			}else {
				workSpaceName = objPath;
			}
			workSpace.name = workSpaceName;
			workSpace.isVerify = isVerify;
			
			// HDFInteface fills the carrier in place, and getWorkSpace then builds the result
			// using the channel string chosen above.
			hdf.readWorkSpace(nmrFilePath, objPath, workSpace);
			return workSpace.getWorkSpace(currchannel);
		} catch (Exception e) {
			// The cause's message is kept at the front of the text so the specific reason survives
			// the wrapping.
			throw new HDFException(35, e.getMessage() + " Failed to read workspace!");
		}
	}

	@Override
	public void writeWorkSpace(String nmrFilePath, String objPath, WorkSpace dataSet) throws Exception {
		// Unlike the readers, this writer makes no isH5File check and leaves that to HDFInteface.
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setWorkSpace(dataSet);
			CommonStruct.Dimension acquDim = dataSet.getDimension(CommonStruct.ParaType.ACQU);
			CommonStruct.Dimension procDim = dataSet.getDimension(CommonStruct.ParaType.PROC);
			// The two flags are true when the acquisition or processing dimension, respectively,
			// is anything other than DIM_3.
			hdf.writeWorkSpace(nmrFilePath, objPath, workSpace, acquDim != CommonStruct.Dimension.DIM_3,
					procDim != CommonStruct.Dimension.DIM_3);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeWorkSpace error");
		}
	}

	@Override
	public ParameterSet readParameterSet(String nmrFilePath, String objPath, boolean isVerify) throws Exception {
		
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readParameterSet error: " + nmrFilePath + " is not an nmr file!");
		}

		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// isVerify is set on the carrier before reading, so HDFInteface sees it while filling
			// the carrier.
			workSpace.isVerify = isVerify;
			hdf.readParameterSet(nmrFilePath, objPath, workSpace);
			return workSpace.getParameterSet();
		} catch (Exception e) {
			
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readParameterSet error");
		}
	}

	@Override
	public void writeParameterSet(String nmrFilePath, String objPath, ParameterSet parameterSet) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// The target path travels inside the carrier, and HDFInteface gets "" as objPath;
			// writeFidSpec and writePeakIntel follow the same pattern.
			workSpace.setParameterSet(parameterSet, objPath);
			hdf.writeParameterSet(nmrFilePath, "", workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeParameterSet error");
		}
	}

	@Override
	public void writePS(String nmrFilePath, String objPath, String message) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			// The PS type is the last path segment, so "/a/b/seq" gives "seq"; a path with no "/"
			// gives lastIndexOf -1 and therefore the whole string.
			String psType = objPath.substring(objPath.lastIndexOf("/") + 1, objPath.length());

			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setPS(message, psType, objPath);

			hdf.writePS(nmrFilePath, objPath, workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writePS error");
		}
	}
	@Override
	public void writeRoutings(String nmrFilePath, String objPath, String routings) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// Stores the routings XML text in the carrier as given; the overload below instead
			// builds it from a channel number and a map.
			workSpace.setRout(routings);
			hdf.writeRout(nmrFilePath, objPath, workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeRout error");
		}
	}

	@Override
	public void writeRoutings(String nmrFilePath, String objPath, int currChannel,
			Map<Integer, Integer> channelRecvnoRelations) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setRout(currChannel, channelRecvnoRelations);
			hdf.writeRout(nmrFilePath, objPath, workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeRout error");
		}
	}

	@Override
	public void setCurrChannel(String nmrFilePath,  String objPath, int currChannel) throws Exception {

		HDFInteface hdf = new HDFInteface();
		try {
			// Read, modify, write: the current routings XML is read, and setRout reports whether
			// it produced something to store, so the file is written only when it returns true.
			String xmlStr = readRoutings(nmrFilePath, objPath);
			H5WorkSpace workSpace = new H5WorkSpace();
			// If the routings object is missing, readRoutings returns "", and that empty text is
			// what setRout receives.
			if (workSpace.setRout(xmlStr, currChannel, null)) {
				hdf.writeRout(nmrFilePath, objPath, workSpace);
			}
		} catch (Exception e) {
			// A failure whose message is exactly "fnCanNotBeEqual" becomes code 40 with its
			// localized text; any other failure becomes code 35.
			if("fnCanNotBeEqual".equals(e.getMessage())){
				throw new HDFException(40, Messages.FN_CAN_NOT_BE_EQUAL);
			}
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".set currchannel error");
		}
	}
	
	@Override
	public void appendChannel(String nmrFilePath,  String objPath, Map<Integer, Integer> recvnoChannelRelations) throws Exception {

		HDFInteface hdf = new HDFInteface();
		try {
			String xmlStr = readRoutings(nmrFilePath, objPath);
			H5WorkSpace workSpace = new H5WorkSpace();
			// Same read, modify, write flow as setCurrChannel, but with -1 in the channel slot and
			// the relation map supplied instead.
			if (workSpace.setRout(xmlStr, -1, recvnoChannelRelations)) {
				hdf.writeRout(nmrFilePath, objPath, workSpace);
			}
		} catch (Exception e) {
			if("fnCanNotBeEqual".equals(e.getMessage())){
				throw new HDFException(40, Messages.FN_CAN_NOT_BE_EQUAL);
			}
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".append channel error");
		}
	}
	
	
	@Override
	public String readRoutings(String nmrFilePath, String objPath)throws HDFException {
		// Locks the HDFInteface class object, so the existence check and the read run as one step
		// with respect to any other code locking that same monitor.
		synchronized (HDFInteface.class) {
			if (!isH5File(nmrFilePath)) {
				throw new HDFException(16,
						H5Windows.class.getSimpleName() + ".readRoutings error: " + nmrFilePath + " is not an nmr file!");
			}
			if (!isExist(nmrFilePath, objPath)) {
				// A missing routings object reads as an empty string, not as an error.
				return "";
			}
			HDFInteface hdf = new HDFInteface();
			try {
				H5WorkSpace workSpace = new H5WorkSpace();
				hdf.readRoutings(nmrFilePath, objPath, workSpace);
				return workSpace.getRout();
			} catch (Exception e) {
				throw new HDFException(35,
						H5Windows.class.getSimpleName() + ".readRoutings error");
			}
		}
	}

	@Override
	public String getRecv(String nmrFilePath, String treePath) throws HDFException {
		try {
			if (!isExist(nmrFilePath, treePath)) {
				return null;
			}
			// Returns null when the tree path is absent.
			String rout = readRoutings(nmrFilePath, treePath);
			StringReader read = new StringReader(rout);
			InputSource source = new InputSource(read);
			SAXBuilder sb = new SAXBuilder();
			// the routings XML comes from the file, so external entities are not resolved
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(source);
			Element rootEle = doc.getRootElement();
			
			// The expected XML has a currchannel child with a value attribute, plus channel
			// children with recv and fn attributes; a missing currchannel element throws, and that
			// surfaces as code 18.
			Element currChannelEle = rootEle.getChild("currchannel");
			String currChannel = currChannelEle.getAttributeValue("value");
			List<Element> channelList = rootEle.getChildren("channel");
			// The map is keyed by recv, so a duplicate recv keeps only the last fn seen.
			Map<String, String> recvnoChannelRelations = new HashMap<String, String>();
			for (Element element : channelList) {
				recvnoChannelRelations.put(element.getAttributeValue("recv"), element.getAttributeValue("fn"));
			}
			if (recvnoChannelRelations.isEmpty()) {
				return null;
			} else {
				// Returns the recv whose fn equals the current channel, e.g. currchannel 2 with
				// channels (recv 1, fn 2) and (recv 3, fn 1) gives "1"; if several recv share that
				// fn, HashMap iteration order decides which one wins.
				for (Map.Entry<String, String> entry : recvnoChannelRelations.entrySet()) {
					if (entry.getValue().equals(currChannel)) {
						return entry.getKey();
					}
				}
			}
			return null;
		} catch (Exception e) {

			// HDFExceptions from readRoutings keep their own code and message; parse and other
			// failures become code 18.
			if (e instanceof HDFException) {
				throw (HDFException) e;
			}
			throw new HDFException(18, "Routings file read failed!");
		}
	}
	
	@Override
	public void writeFidSpec(String nmrFilePath, String objPath, AbstractFidSpectrumData fidSpect) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setNmrDataSet(fidSpect, objPath);

			hdf.writeFidSpec(nmrFilePath, "", workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeFidSpec error");
		}
	}
	
	@Override
	public String getFnNum(String nmrFilePath) throws Exception{

		// Defaults to channel 1 when there is no /routings object.
		int channelNo = 1;
		if (isExist(nmrFilePath, "/routings")) {
			String rout = readRoutings(nmrFilePath, "/routings");
			StringReader read = new StringReader(rout);
			InputSource source = new InputSource(read);
			SAXBuilder sb = new SAXBuilder();
			// the routings XML comes from the file, so external entities are not resolved
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(source);
			Element rootEle = doc.getRootElement();
			Element currChannelEle = rootEle.getChild("currchannel");
			// A non-numeric value attribute throws NumberFormatException, which propagates
			// unwrapped because the method declares Exception.
			channelNo = Integer.valueOf(currChannelEle.getAttributeValue("value"));
		}
		// Channel 1 maps to "" so its node names carry no suffix; any other channel becomes its
		// decimal text, e.g. 2 gives "2".
		if (channelNo == 1) {
			return "";
		} else {
			return Integer.toString(channelNo);
		}
	}
	
	@Override
	public void writeParaUI(String nmrFilePath, String objPath, NmrData nmrData) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setParaSetUI(nmrData, objPath);

			// The carrier and HDFInteface both receive objPath here, unlike writeFidSpec and
			// writePeakIntel, which pass "" to HDFInteface.
			hdf.writeParaUI(nmrFilePath, objPath, workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeParaUI error");
		}
	}

	@Override
	public void writePeakIntel(String nmrFilePath, String objPath, NmrData nmrData) throws Exception {
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setPeakIntelList(nmrData,objPath);

			hdf.writePeakIntel(nmrFilePath, "", workSpace);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writePeakIntel error");
		}
	}
	
	@Override
	public String readPS(String nmrFilePath, String objPath, boolean isVerify) throws Exception {
		// A missing object is reported with the same "not an nmr file" message as a non-H5 file.
		if (!isH5File(nmrFilePath) || !isExist(nmrFilePath, objPath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readPS error: " + nmrFilePath + " is not an nmr file!");
		}
		HDFInteface hdf = new HDFInteface();
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.isVerify = isVerify;
			hdf.readPS(nmrFilePath, objPath, workSpace);
			return workSpace.getPS();
		} catch (Exception e) {
			
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readPS error");
		}
	}

	@Override
	public byte[] readLog(String filePath, String treePath) throws Exception {
		// Delegates to readByteArray, so it has the same guard and uses code 35 for failures.
		return readByteArray(filePath,treePath);
	}

	@Override
	public int[] read3DBlockNums(String nmrFilePath, String objPath) throws HDFException {
		int[] result = new int[3];
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + nmrFilePath + " is not an nmr file!");
		}
		// The blocknum attribute must exist and be non-blank; a failed lookup surfaces as
		// getAttr's code 33.
		String blockNum = getAttr(nmrFilePath, objPath, "blocknum");
		if (blockNum == null || blockNum.trim().isEmpty()) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".read blcoknums error");
		}
		// The value has the form "a-b-c": "4-8-16" gives flag1 = 1 and flag2 = 3, so the result is
		// [4, 8, 16]; with fewer than two dashes substring throws an unwrapped runtime exception.
		int flag1 = blockNum.indexOf("-");
		int flag2 = blockNum.indexOf("-", flag1 + 1);
		result[0] = Integer.valueOf(blockNum.substring(0, flag1));
		result[1] = Integer.valueOf(blockNum.substring(flag1 + 1, flag2));
		result[2] = Integer.valueOf(blockNum.substring(flag2 + 1));
		return result;
	}

	@Override
	public void write3DPartByteArray(String nmrFilePath, String objPath, String indexInfo, byte[][][] fidSpect)
			throws HDFException {
		HDFInteface hdf = new HDFInteface();
		try {
			// No isH5File guard here; HDFInteface receives the data before indexInfo, the reverse
			// of this method's parameter order.
			hdf.write3DPartByteData(nmrFilePath, objPath,fidSpect,indexInfo);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeFidSpec error");
		}
	}

	@Override
	public void createZeroFidSpec(String nmrFilePath, String objPath, int[] blockNums, int dimension,
			boolean isSpec) throws HDFException {
		HDFInteface hdf = new HDFInteface();
		try {
			// blockNums, dimension and isSpec are passed through unchecked.
			hdf.createZeroFidSpec(nmrFilePath, objPath, blockNums,dimension,isSpec);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeFidSpec error");
		}
	}

	@Override
	public void extend3DFidSpec_F2(String nmrFile, String treePath, int newTraceNum, boolean isSpec)
			throws HDFException {
		HDFInteface hdf = new HDFInteface();
		try {
			// Only the file, path and new trace count reach HDFInteface.
			hdf.extend3DFidSpecF2(nmrFile, treePath, newTraceNum);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeFidSpec error");
		}
	}

	@Override
	public void extend3DFidSpec_F1(String nmrFile, String treePath, int newBlockNum) throws HDFException {
		HDFInteface hdf = new HDFInteface();
		try {
			hdf.extend3DFidSpecF1(nmrFile, treePath, newBlockNum);
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeFidSpec error");
		}
	}

	@Override
	public String checkInPath(String filePath, String inPath) {
		
		// Backslashes become slashes and each "//" pair collapses once, so "\\fid\\spec" becomes
		// "/fid/spec" and "///" becomes "//".
		inPath = inPath.replace("\\", "/");
		inPath = inPath.replace("//", "/");
		if(inPath.isEmpty() || inPath.equals("/")){
			return "/";
		}
		
		// Splitting a path with a leading slash yields an empty first element, which the loop
		// below skips; "//" itself splits into a zero-length array and so returns "/".
		String[] nameList = inPath.split("/");
		if(nameList == null || nameList.length ==0){
			return "/";
		}
		String channelNo = "";
		try {
			// If the channel cannot be read, the failure is logged and channelNo stays "", so
			// names are rebuilt without any suffix.
			channelNo = getFnNum(filePath);
		} catch (Exception e) {
			log.error("Get current channel failed!");
			e.printStackTrace();
		}
		// Each non-empty segment gets one leading slash, so repeated or trailing slashes drop out;
		// with channel "2", "fid/spec" gives "/fid/spec2".
		StringBuffer buffer = new StringBuffer();
		for(String name : nameList){
			if(!name.isEmpty()){
				buffer.append("/");
				buffer.append(checkNodeName(channelNo,name));
			}
		}
		return buffer.toString();
	}
	
	private String checkNodeName(String channelNo,String name){
		//Node names with these suffixes get the current channel number appended
		if(channelNo == null || channelNo.isEmpty()){
			return name;
		}
		// Matching is by suffix, so "myspec" is renamed too; an already-suffixed "spec2" no longer
		// ends in "spec" and is left alone, so applying the check twice does not add a second
		// number.
		if(name.endsWith("spec") || name.endsWith("fidshowparas") || name.endsWith("specshowparas")
				|| name.endsWith("procpara") || name.endsWith("procparas") || name.endsWith("peaks") || name.endsWith("integrals") || name.endsWith("multdisp") || name.endsWith("projection") || name.endsWith("quantify") || name.endsWith("illustrationparas") ){
			return (name + channelNo).trim();
		}
		return name;
	}

	@Override
	public byte[] read3DPartByteArray_nTrace(String nmrFilePath, String treePath, String indexInfo, int traceNum)
			throws HDFException {
		if (!isH5File(nmrFilePath)) {
			throw new HDFException(35,
					H5Windows.class.getSimpleName() + ".readByteArray error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			HDFInteface hdf = new HDFInteface();
			// traceNum is passed along with indexInfo so the interface can read a span of several
			// traces.
			byte[] data = hdf.read3DPartByteNTrace(nmrFilePath, treePath, indexInfo, traceNum);

			return data;
		} catch (Exception e) {
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".readByteArray error");
		}
	}

	@Override
	public void write3DPartByteArray_nTrace(String nmrFilePath, String objPath, String indexInfo, byte[][][] fidSpec)
			throws HDFException {
		HDFInteface hdf = new HDFInteface();
		try {
			hdf.write3DPartByteDataNTrace(nmrFilePath, objPath,fidSpec,indexInfo);
		} catch (Exception e) {
			// This failure message appends the cause's message, unlike the other 3D writers.
			throw new HDFException(35, H5Windows.class.getSimpleName() + ".writeFidSpec error."+e.getMessage());
		}
	}

	
	@Override
	public boolean verify(File file, String passWord,boolean isVerify) throws HDFException {
		// Runs under the global IO lock, so verification and the history update cannot interleave
		// with other code holding GlobalLock.ioLock.
		synchronized (GlobalLock.ioLock) {
			NmrHistory nmrHistory = NmrHistory.getInstance();
			
			try {
				if(!isVerify){
					return true;
				}
				//Determine whether the historical records of native files have been validated
				if(nmrHistory.isNmrFileVerified(file.getAbsolutePath().replace('\\', '/'))){
					return true;
				}
				// A missing or blank stored password means the file is not protected; if the
				// lookup itself fails, its HDFException is rethrown unchanged below.
				String password  = getAttr(file.getAbsolutePath(), "/", "password");
				if (password == null || password.trim().isEmpty()) {
					return true;
				}
				Mademd5 md5 = new Mademd5();
				// The entry is accepted if it matches the stored value ignoring case, either as
				// typed or after conversion by the MD5 helper, so the file may hold the password
				// either way.
				if (!passWord.equalsIgnoreCase(password) && !md5.toMd5(passWord).equalsIgnoreCase(password)) {
					log.warn("Password is incorrect!");
					throw new HDFException(2, "password is incorrect!");
				}
				// The path is recorded with the stored password, so later calls in this history
				// return true at the cache check.
				nmrHistory.addVerifiedNmrFile(file.getAbsolutePath().replace('\\', '/'), password);
				return true;
			} catch (Exception e) {
				// HDFExceptions, including the wrong-password one, pass through unchanged; any
				// other failure, such as a null passWord, becomes code 2.
				if(e instanceof HDFException){
					throw e;
				}
				// the password could not be checked, so the file is not taken as verified
				log.warn("Password verification failed!");
				throw new HDFException(2, "password could not be verified!");
			}
		}
	}

	@Override
	public boolean isFileLocked(String filePath) {

		synchronized (GlobalLock.ioLock) {
			try {
				// Only the exact string "true" counts as locked; a value such as "TRUE" or "yes"
				// reads as unlocked.
				String lock  = getAttr(filePath, "/", "lock");
				if (lock == null || !lock.equals("true")) {
					return false;
				}
				return true;
			} catch (Exception e) {
				//如果没有lock数据结构，说明文件没有锁定，不是异常，这里打印日志
				log.error(e.getMessage());
				// Any failure, including a non-H5 file or an unreadable attribute, reports the
				// file as unlocked.
				return false;
			}
		}
	}
}
