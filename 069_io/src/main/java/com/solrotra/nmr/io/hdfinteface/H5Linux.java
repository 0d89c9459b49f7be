/*
 * Maps the program's NMR workspaces, parameter sets, FID and spectrum data, peak lists, pulse
 * sequences, routings and plain values onto objects of an HDF5 file through JHDF5. Plain values go
 * straight through a writer opened for the call. Composite objects pass through H5WorkSpace, which
 * turns them into the byte-encoded H5* holders that the private helpers at the end write and read.
 * 3D data lives in one int8 data set shaped {f1*f2, 2, f3*4}, and its "blocknum" attribute lets
 * planeSize and planeTrace locate each trace of a plane. Routings are XML text parsed with JDOM,
 * and verify and isFileLocked share GlobalLock.ioLock.
 */
package com.solrotra.nmr.io.hdfinteface;

import ch.systemsx.cisd.base.mdarray.MDArray;
import ch.systemsx.cisd.base.mdarray.MDByteArray;
import ch.systemsx.cisd.hdf5.HDF5DataClass;
import ch.systemsx.cisd.hdf5.HDF5DataTypeInformation;
import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;
import ch.systemsx.cisd.hdf5.IHDF5Writer;
import ch.systemsx.cisd.hdf5.IHDF5WriterConfigurator;

import com.ndktools.javamd5.Mademd5;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * Every method opens its own JHDF5 writer on the first argument and closes it at the end, so no
 * file handle is kept between calls. The first argument is always the file on disk, whatever its
 * name, and the second is the object path inside that file. Names and strings are UTF-8. Even the
 * read methods open a writer, and a writer opens the file read-write, creating it if it is
 * missing. The workspace, parameter set, pulse sequence and routings readers further down open a
 * read-only reader instead and first check that the file is an HDF5 file.
 */
public class H5Linux implements IHDFAdapter {

	/**
	 * Logger named "DataIO"; verify reports a wrong password through it and checkInPath a failed
	 * channel lookup.
	 */
	Logger log = LoggerFactory.getLogger("DataIO");
	
	@Override
	public void createH5File(String currPath, boolean reuseSpace)throws HDFException {
		// HDF5Factory.open makes the file when it is missing and opens an existing one without
		// overwriting it, so opening and closing at once is all it takes to create the file.
		IHDF5Writer me=HDF5Factory.open(currPath);
		if(null!=me)me.close();
	}

	@Override
	public void createGroup(String filePath, String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(filePath).useUTF8CharacterEncoding().writer();
		try {
			// name is a path inside filePath such as "/ws/acqu"; the finally closes the writer
			// also when JHDF5 cannot create the group.
			me.object().createGroup(name);
		} finally {
			if(null!=me)me.close();
		}
		
	}

	@Override
	public List<String> getAllAttributeNames(String filePath, String objectPath)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(filePath).useUTF8CharacterEncoding().writer();
		List<String> list=new ArrayList<String>();
		try {
			// The empty list is only a placeholder: JHDF5's list replaces it, or the call throws
			// and the exception leaves once the writer is closed.
			list = me.object().getAllAttributeNames(objectPath);
		} finally {
			if(null!=me)me.close();
		}
		return list;
	}

	@Override
	public List<String> getAllGroupMembers(String groupPath, String objectPath)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		List<String> g = new ArrayList<String>();
		
		try {
			g = me.object().getGroupMembers(objectPath); // without JHDF5's own __DATA_TYPES__, which has no check code
		} finally {
			if(null!=me)me.close();
		}
		return g;
	}

	@Override
	public String[] getArrayAttr(String groupPath, String objectPath,String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		String[] result=null;
		try {
			// Reads a string-array attribute, the kind setArrayAttr writes and
			// readParameterSetHolder reads for a parameter's "rules".
			result =me.string().getArrayAttr(objectPath, name);
		} finally {
			if(null!=me)me.close();
		}
		return result;

	}

	@Override
	public String getAttr(String groupPath, String objectPath, String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		String result = null;
		// closed also when the attribute or object is missing: a file left open writes its old
		// header back at exit, over a file the repack has replaced since
		try {
			result = me.string().getAttr(objectPath, name);
		} finally {
			if(null!=me)me.close();
		}
		return result;
	}

	@Override
	public int getIntAttr(String groupPath, String objectPath, String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		int result = 0;
		try {
			// Reads a 32-bit integer attribute such as the "pointnum" and "tracenum" that the data
			// set writers below set; result is either set here or the call throws, so the 0 is not
			// a value read from the file.
			result = me.int32().getAttr(objectPath, name);
		} finally {
			if(null!=me)me.close();
		}
		return result;
	}

	@Override
	public void setAttr(String groupPath, String objectPath, String name,String attr)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		try {
			// Sets a scalar string attribute on an object that must already exist in the file;
			// verify and isFileLocked read such root attributes back through getAttr.
			me.string().setAttr(objectPath, name, attr);
		} finally {
			if(null!=me)me.close();
		}
		
	}

	@Override
	public void setArrayAttr(String fileName, String objPath,String name,String[] attr)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		try {
			// The whole array becomes one string-array attribute, read back by getArrayAttr.
			me.string().setArrayAttr(objPath, name, attr);
		} finally {
			if(null!=me)me.close();
		}

	}

	@Override
	public void setAttr(String fileName, String objPath, String name, int attr)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		try {
			// Stored as int32, so getIntAttr reads it back and repack copies it as an integer.
			me.int32().setAttr(objPath, name, attr);
		} finally {
			if(null!=me)me.close();
		}
	}
	
	@Override
	public boolean hasAttribute(String filePath, String objectPath, String name) throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(filePath).useUTF8CharacterEncoding().writer();
		boolean flag = false;
		try {
			// verify asks this before getAttr, so a file with no "password" attribute passes
			// without one being read.
			flag = me.object().hasAttribute(objectPath, name);
		} finally {
			if(null!=me)me.close();
		}
		return flag;
	}

	@Override
	public void writeDoubleMatrix(String fileName,String objPath, double[][] d) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		// keepDataSetsIfTheyExist lets a write to an existing path of compatible type and shape
		// reuse that data set instead of deleting and recreating it, so its attributes survive;
		// the numeric and byte writers below use the same setting.
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		// d is written as a 2D float64 data set of d.length rows, read back by readDoubleMatrix.
		writer.writeDoubleMatrix(objPath, d);
		if(null!=writer)writer.close(); 
	}
	

	@Override
	public void writeDouble(String fileName, String name, double d) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		// name is the data set path; a scalar float64 is written there, read back by readDouble.
		writer.writeDouble(name, d);
		if(null!=writer)writer.close(); 
	}

	@Override
	public void writeDoubleArray(String fileName, String objPath, double[] d)throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		writer.writeDoubleArray( objPath, d);
		
		if(null!=writer)writer.close();
		
	}

	
	@Override
	public void writeInt(String fileName, String filePath, int i) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		  // filePath is the path of the data set inside fileName, written as a scalar int32.
		  writer.int32().write(filePath, i);
		  if(null!=writer)writer.close(); 
	}

	@Override
	public void writeIntArray(String fileName, String name, int[] i) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		// int32 array, read back by readIntArray; writeLongArray is the int64 counterpart.
		writer.int32().writeArray(name, i);
		if(null!=writer)writer.close(); 
		
	}

	

	@Override
	public void writeLong(String fileName, String name, long l) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		// Scalar int64, read back by readLong.
		writer.int64().write(name, l);
		if(null!=writer)writer.close();
		
	}

	
	@Override
	public void writeLongArray(String fileName, String name, long[] l) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		writer.int64().writeArray(name, l);
		if(null!=writer)writer.close(); 
	}

	@Override
	public void writeArray(String fileName, String name, String[] value) throws HDFException {
		// This writer has no keepDataSetsIfTheyExist, so an existing data set at name is deleted
		// and recreated and loses its attributes.
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		writer.string().writeArray(name, value);
		if(null!=writer)writer.close(); 
		
	}

	@Override
	public void write(String fileName, String groupname, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		// groupname is the data set path and name the string stored there, read back by read.
		writer.string().write(groupname, name);
		if(null!=writer)writer.close(); 
	}
	

	@Override
	public void writeByteData(String absolutePath, String name, byte[][][] fidSpect)throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(absolutePath);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		// The shape is {traces, 2, bytes per part}, taken from fidSpect[0][0], so each trace must
		// hold two parts of that length; e.g. 3 traces of 2 x 400 bytes give {3, 2, 400}. An empty
		// outer array fails on fidSpect[0].
		MDByteArray md = new MDByteArray(new int[]{fidSpect.length, 2, fidSpect[0][0].length});
		for(int i = 0; i<fidSpect.length; i++)
		{
			for(int j = 0; j<fidSpect[0].length; j++)
			{
				for(int k = 0; k<fidSpect[0][0].length; k++)
				{
					md.set(fidSpect[i][j][k], new int[]{i,j,k});
				}
			}
		}
		// The whole array goes out as one int8 data set; readByteArray returns it flattened in the
		// same i, j, k order.
		writer.int8().writeMDArray(name, md);
		if(null!=writer)writer.close(); 
	}

	@Override
	public void writeByteData(String absolutePath, String name, byte[] fidSpect)throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(absolutePath);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		// A flat int8 array data set, as readLog and readByteArray read back.
		writer.int8().writeArray(name, fidSpect);
		if(null!=writer)writer.close(); 
	}

	@Override
	public String read(String fileName, String name) throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		String strTemp="";
		try {
			// The "" start value is only a placeholder: the result is the stored string or the
			// call throws.
			strTemp = writer.string().read(name);
		} finally {
			if(null!=writer)writer.close();
		}
		return strTemp;
		
	}

	@Override
	public String[] readArray(String fileName, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		String[] strTemp=null;
		try {
			strTemp = writer.string().readArray(name);
		} finally {
			if(null!=writer)writer.close();
		}
		
		return strTemp;
	}

	@Override
	public int readInt(String fileName, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		int iTemp=0;
		try {
			iTemp = writer.int32().read(name);
		} finally {
			if(null!=writer)writer.close();
		}
		
		return iTemp;
	}

	@Override
	public int[] readIntArray(String fileName, String name)	throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		int[] iTemp=null;
		try {
			iTemp = writer.int32().readArray(name);
		} finally {
			if(null!=writer)writer.close();
		}
		
		return iTemp;
	}

	@Override
	public long readLong(String fileName, String name) throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		long lTemp=0;
		try {
			lTemp = writer.int64().read(name);
		} finally {
			if(null!=writer)writer.close();
		}
		
		return lTemp;
	}

	@Override
	public long[] readLongArray(String fileName, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		long[] lTemp=null;
		try {
			lTemp = writer.int64().readArray(name);
		} finally {
			if(null!=writer)writer.close();
		}
		
		return lTemp;
	}

	@Override
	public double readDouble(String fileName, String absolutePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		double dTemp=0;
		try {
			dTemp = writer.readDouble(absolutePath);
		} finally {
			if(null!=writer)writer.close();
		}

		return dTemp;
	}

	@Override
	public double[] readDoubleArray(String fileName, String absolutePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		double[] result = null;
		try {
			result = writer.readDoubleArray(absolutePath);
		} finally {
			if(null!=writer)writer.close();
		}
		return result;
	}

	@Override
	public byte[] readByteArray(String fileName, String absolutePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		MDByteArray result2 = null;
		// The whole data set is read as one multi-dimensional array, so its size is bounded by
		// memory.
		// closed also when there is no data set there (readParamSetInNmrFile probes with it)
		try {
			result2= writer.int8().readMDArray(absolutePath);
		} finally {
			if (null != writer) {
				writer.close();
			}
		}
		// The flat array is row-major: a {3, 2, 400} set gives 2400 bytes, trace 0 part 0, then
		// trace 0 part 1, then trace 1 part 0, and so on.
		if(null!=result2)return result2.getAsFlatArray();
		return null;
	}
	
	@Override
	public boolean isGroup(String fileName, String name) {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		boolean flag = false;
		// The method declares no HDFException, so a JHDF5 failure here leaves as an unchecked
		// exception.
		flag = writer.isGroup(name);
		if(null!=writer)writer.close(); 
		return flag;
	}

	@Override
	public boolean isH5File(String nmrFilePath) {
		// Only probes the file for the HDF5 signature; isNmrFile below also requires a regular
		// file.
		return  HDF5Factory.isHDF5File(nmrFilePath);
	}

	@Override
	public boolean isExist(String nmrFilePath, String dataPath) {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		boolean flag = false;
		// an empty path names the file's root, as the callers' file-level checks use it
		flag =  writer.object().exists(dataPath.isEmpty() ? "/" : dataPath);
		if(null!=writer)writer.close(); 
		return flag;
	}

	@Override
	public void deleteObject(String nmrFilePath, String treePath) {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		try {
			// Unlinks the object; its space stays in the file until repack copies the remaining
			// objects into a new one.
			writer.delete(treePath);
		} finally {
			if(null!=writer)writer.close();
		}
		
	}

	@Override
	public int getRank(String nmrFilePath, String treePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		int result = 0;
		try {
			// 0 for a scalar data set and 1 for a one-dimensional array; readParameterSetHolder
			// tells scalar parameters from arrays the same way.
			result = writer.object().getRank(treePath);
		} finally {
			if(null!=writer)writer.close();
		}
		return result;
	}



	@Override
	public void writeByteDataWithOffset(String nmrFilePath, String treePath,
			byte[][][] data, long[] offset, int traceNum) throws Exception {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		try {
			// Rows follow writeByteData's {traces, 2, bytes} layout with the length taken from
			// data[0][0]; two parts per trace are copied.
			MDByteArray md = new MDByteArray(new int[]{data.length, 2, data[0][0].length});
			for(int i = 0; i<data.length; i++)
			{
				for(int j = 0; j<2; j++) // the second dim is always 2
				{
					for(int k = 0; k<data[0][0].length; k++)
					{
						md.set(data[i][j][k], new int[]{i,j,k});
					}
				}
			}
			// offset is the block's first corner, e.g. {10, 0, 0} fills rows 10 to 10 +
			// data.length - 1; the data set must already exist and reach that far, as
			// createZeroFidSpec makes one.
			writer.int8().writeMDArrayBlockWithOffset(treePath, md, offset);
		} finally {
			if(null!=writer)writer.close();
		}
		
	}
	/**
	 * 读取二维double数组
	 * @param fileName 文件路径
	 * @param objPath 树路径
	 * @return 二维double数组
	 */
	@Override
	public double[][] readDoubleMatrix(String fileName,String objPath)throws Exception{
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		double[][] dTemp=null;
		try {
			dTemp = writer.readDoubleMatrix(objPath);
		} finally {
			if(null!=writer)writer.close();
		}
		
		return dTemp;
	}

	/**
	 * Reads the objects under treePath into an H5WorkSpace, as the native reader does on Windows,
	 * and builds the WorkSpace from it. Each child is taken by its "type" attribute.
	 */
	@Override
	public WorkSpace readWorkSpace(String nmrFilePath, String treePath,
			boolean isOnlyVerify) throws HDFException {
		// The check runs before the try, so a path that is not a regular HDF5 file fails with this
		// message instead of the generic one below.
		if (!isNmrFile(nmrFilePath)) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + ".readWorkSpace error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			String workSpaceName = "";
			String currchannel = "";
			// At the root the workspace takes the file name without its extension, e.g.
			// "sample.nmr" gives "sample"; a name like ".nmr" leaves "" and becomes "/". Only the
			// root looks up the current channel, so for a subgroup currchannel stays "".
			if (treePath.isEmpty() || treePath.equals("/")) {
				String fileName = new File(nmrFilePath).getName();
				workSpaceName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
				if (workSpaceName.isEmpty()) {
					workSpaceName = "/";
				}
				currchannel = getFnNum(nmrFilePath);
			} else {
				workSpaceName = treePath;
			}
			workSpace.name = workSpaceName;
			workSpace.isVerify = isOnlyVerify;

			// An empty treePath names the root group.
			String group = treePath.isEmpty() ? "/" : treePath;
			IHDF5Reader reader = openReader(nmrFilePath);
			try {
				if (reader.object().hasAttribute(group, "title")) {
					workSpace.title = bytes(reader.string().getAttr(group, "title"));
				}
				if (reader.object().hasAttribute(group, "vendor")) {
					workSpace.dataVendor = bytes(reader.string().getAttr(group, "vendor"));
				}
				// Members without a "type" attribute, and types not listed below, are left out of
				// the workspace.
				for (String member : reader.object().getAllGroupMembers(group)) {
					String path = childPath(group, member);
					if (!reader.object().hasAttribute(path, "type")) {
						continue;
					}
					String type = reader.string().getAttr(path, "type");
					switch (type) {
					case "ParameterSet":
						// A parameter set is a group whose data sets are its parameters.
						workSpace.parameterSets.add(readParameterSetHolder(reader, path));
						break;
					case "FidData":
					case "SpectrumData":
						// Both data types go through one reader; the type string is kept as the
						// holder's fileType.
						workSpace.nmrDataSets.add(readNmrDataSetHolder(reader, path, type));
						break;
					case "PeakList":
					case "IntegralList":
						workSpace.peakIntelLists.add(readPeakIntelHolder(reader, path, type));
						break;
					case "acquparas_ui":
					case "procparas_ui":
						H5ParaSetUI paraSetUI = new H5ParaSetUI();
						paraSetUI.name = bytes(member);
						paraSetUI.fileType = bytes(type);
						// Panel state is raw int8 bytes with no check code, so none is read.
						paraSetUI.value = reader.int8().readMDArray(path).getAsFlatArray();
						workSpace.paraSetUIs.add(paraSetUI);
						break;
					case "activeps":
					case "statusps":
						H5PS ps = new H5PS();
						ps.name = bytes(member);
						ps.fileType = bytes(type);
						// checkCode gives null when there is no "checkcode" attribute, and bytes
						// keeps that null.
						ps.md5Code = bytes(checkCode(reader, path));
						ps.value = bytes(reader.string().read(path));
						workSpace.ps.add(ps);
						break;
					case "shape":
						// A shape group holds one text data set per shape; after them an entry
						// named "md5Code" carries the group's own check code, so H5WorkSpace
						// receives it in the same list.
						for (String shapeName : reader.object().getAllGroupMembers(path)) {
							H5Shape shape = new H5Shape();
							shape.fileName = bytes(shapeName);
							shape.value = bytes(reader.string().read(childPath(path, shapeName)));
							workSpace.shapes.add(shape);
						}
						H5Shape md5Shape = new H5Shape();
						md5Shape.fileName = bytes("md5Code");
						md5Shape.value = bytes(checkCode(reader, path));
						workSpace.shapes.add(md5Shape);
						break;
					case "log":
						H5Log log = new H5Log();
						log.name = bytes(member);
						log.fileType = bytes(type);
						log.md5Code = bytes(checkCode(reader, path));
						// Log bytes are stored as int8 and, unlike panel state, carry a check
						// code.
						log.value = reader.int8().readMDArray(path).getAsFlatArray();
						workSpace.log.add(log);
						break;
					default:
						break;
					}
				}
			} finally {
				reader.close();
			}
			// H5WorkSpace builds the WorkSpace from the holders, given the channel found above (""
			// for channel 1 or a subgroup).
			return workSpace.getWorkSpace(currchannel);
		} catch (Exception e) {
			// Any failure inside, such as a missing attribute or an unknown plane label, comes out
			// as code 35 with the cause's message.
			throw new HDFException(35, e.getMessage() + " Failed to read workspace!");
		}
	}

	public void writeWorkSpace(String nmrFilePath, String treePath,
			NmrDataSet nmrData) throws Exception {

	}

	@Override
	public ParameterSet readParameterSet(String nmrFilePath, String treePath,
			boolean isVerify) throws Exception {
		if (!isNmrFile(nmrFilePath)) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + ".readParameterSet error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.isVerify = isVerify;
			IHDF5Reader reader = openReader(nmrFilePath);
			try {
				// treePath must name the set's group itself; the set's name is the last element of
				// that path.
				workSpace.parameterSets.add(readParameterSetHolder(reader, treePath));
			} finally {
				reader.close();
			}
			return workSpace.getParameterSet();
		} catch (Exception e) {
			// Any failure, such as a missing group, comes out as code 35 with this fixed message.
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".readParameterSet error");
		}
	}

	/**
	 * The set is a group with "type" and "checkcode" attributes; each parameter is a data set
	 * in it, laid out as WnmrOut.parameterTransform writes a single parameter.
	 */
	@Override
	public void writeParameterSet(String nmrFilePath, String treePath,
			ParameterSet set) throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// H5WorkSpace turns the set into a single holder at index 0, which
			// writeParameterSetHolder then writes over anything already at treePath.
			workSpace.setParameterSet(set, treePath);
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				writeParameterSetHolder(writer, treePath, workSpace.parameterSets.get(0));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writeParameterSet error");
		}
	}

	@Override
	public void writePS(String nmrFilePath, String treePath, String ps)
			throws Exception {
		try {
			// The pulse sequence type is the last path element, e.g. "/ws/activeps" gives
			// "activeps"; a path with no "/" is taken whole.
			String psType = treePath.substring(treePath.lastIndexOf("/") + 1, treePath.length());
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setPS(ps, psType, treePath);
			H5PS h5ps = workSpace.getLastPS();
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				// writeText replaces any object at treePath and sets the check code only when
				// H5WorkSpace produced one.
				writeText(writer, treePath, str(h5ps.fileType), str(h5ps.md5Code), h5ps.value);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writePS error");
		}
	}

	/**
	 * The traces go into an int8 data set shaped {traces, 2, points*4}, holding every real part
	 * first and then every imaginary part, as IOUtil.fidSpecDecrypt reads them back.
	 */
	@Override
	public void writeFidSpec(String nmrFilePath, String treePath,
			AbstractFidSpectrumData fidSpect) throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// The data set is replaced as a whole with the holder's {traces, 2, points*4} bytes.
			workSpace.setNmrDataSet(fidSpect, treePath);
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				writeNmrDataSetHolder(writer, treePath, workSpace.getLastNmrDataSet());
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writeFidSpec error");
		}
	}

	@Override
	public void writeParaUI(String nmrFilePath, String treePath,
			NmrData nmrData) throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setParaSetUI(nmrData, treePath);
			H5ParaSetUI paraSetUI = workSpace.getLastParaSetUI();
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				// Panel state gets a "type" attribute and no check code, matching what
				// readWorkSpace reads for it.
				writeBytes(writer, treePath, str(paraSetUI.fileType), null, paraSetUI.value);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writeParaUI error");
		}
	}

	@Override
	public void writePeakIntel(String nmrFilePath, String treePath,
			NmrData nmrData) throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setPeakIntelList(nmrData, treePath);
			H5PeakIntelList list = workSpace.getLastPeakIntelList();
			// When H5WorkSpace makes no list for nmrData, nothing is written and the file is not
			// opened.
			if (list == null) {
				return;
			}
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				writePeakIntelHolder(writer, treePath, list);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writePeakIntel error");
		}
	}

	@Override
	public String readPS(String nmrFilePath, String treePath, boolean isVerify)
			throws Exception {
		// A missing treePath fails with the same code and message as a file that is not HDF5.
		if (!isNmrFile(nmrFilePath) || !isExist(nmrFilePath, treePath)) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + ".readPS error: " + nmrFilePath + " is not an nmr file!");
		}
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.isVerify = isVerify;
			IHDF5Reader reader = openReader(nmrFilePath);
			try {
				H5PS ps = new H5PS();
				ps.name = bytes(treePath);
				// The data set needs a "type" attribute; without one getAttr fails and the call
				// ends in code 35.
				ps.fileType = bytes(reader.string().getAttr(treePath, "type"));
				ps.md5Code = bytes(checkCode(reader, treePath));
				ps.value = bytes(reader.string().read(treePath));
				workSpace.ps.add(ps);
			} finally {
				reader.close();
			}
			// The text comes back through H5WorkSpace.getPS, which has the holder and isVerify.
			return workSpace.getPS();
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".readPS error");
		}
	}

	@Override
	public byte[] readLog(String nmrFilePath, String treePath) throws Exception {
		// Goes through readByteArray, so no isNmrFile check is made and the file is opened with a
		// writer like the plain readers above.
		return readByteArray(nmrFilePath, treePath);
	}

	@Override
	public void writeRoutings(String nmrFilePath, String treePath,
			int currChannel, Map<Integer, Integer> channelRecvnoRelations)
			throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// H5WorkSpace builds the routings XML from currChannel and the map; writeRout stores
			// it as a text data set.
			workSpace.setRout(currChannel, channelRecvnoRelations);
			writeRout(nmrFilePath, treePath, workSpace.getLastRout());
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writeRout error");
		}
	}

	@Override
	public void setCurrChannel(String nmrFilePath, String treePath,
			int currChannel) throws Exception {
		try {
			// The stored XML is read first ("" when treePath does not exist) and handed to
			// H5WorkSpace.setRout with the new channel; only when setRout returns true is the
			// result written back.
			String xmlStr = readRoutings(nmrFilePath, treePath);
			H5WorkSpace workSpace = new H5WorkSpace();
			if (workSpace.setRout(xmlStr, currChannel, null)) {
				writeRout(nmrFilePath, treePath, workSpace.getLastRout());
			}
		} catch (Exception e) {
			// A failure whose message is exactly "fnCanNotBeEqual" becomes code 40 with
			// Messages.FN_CAN_NOT_BE_EQUAL; every other failure is code 35.
			if ("fnCanNotBeEqual".equals(e.getMessage())) {
				throw new HDFException(40, Messages.FN_CAN_NOT_BE_EQUAL);
			}
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".set currchannel error");
		}
	}

	@Override
	public void appendChannel(String nmrFilePath, String treePath,
			Map<Integer, Integer> recvnoChannelRelations) throws Exception {
		try {
			String xmlStr = readRoutings(nmrFilePath, treePath);
			H5WorkSpace workSpace = new H5WorkSpace();
			// Same flow as setCurrChannel, with -1 as the channel and recvnoChannelRelations
			// handed to setRout; the result is written only when setRout returns true.
			if (workSpace.setRout(xmlStr, -1, recvnoChannelRelations)) {
				writeRout(nmrFilePath, treePath, workSpace.getLastRout());
			}
		} catch (Exception e) {
			if ("fnCanNotBeEqual".equals(e.getMessage())) {
				throw new HDFException(40, Messages.FN_CAN_NOT_BE_EQUAL);
			}
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".append channel error");
		}
	}

	@Override
	public String readRoutings(String nmrFilePath, String treePath)
			throws HDFException {
		// A file that is not HDF5 is code 16 here, not 35; a missing treePath is not an error and
		// gives "", which setCurrChannel and appendChannel hand on to setRout.
		if (!isNmrFile(nmrFilePath)) {
			throw new HDFException(16,
					H5Linux.class.getSimpleName() + ".readRoutings error: " + nmrFilePath + " is not an nmr file!");
		}
		if (!isExist(nmrFilePath, treePath)) {
			return "";
		}
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			IHDF5Reader reader = openReader(nmrFilePath);
			try {
				H5Rout rout = new H5Rout();
				rout.fileType = bytes(reader.string().getAttr(treePath, "type"));
				rout.md5Code = bytes(checkCode(reader, treePath));
				rout.value = bytes(reader.string().read(treePath));
				workSpace.rout.add(rout);
			} finally {
				reader.close();
			}
			return workSpace.getRout();
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".readRoutings error");
		}
	}

	@Override
	public String getRecv(String nmrFilePath, String treePath)
			throws HDFException {
		try {
			// Returns null instead of throwing for a non-HDF5 file or missing routings.
			if (!isNmrFile(nmrFilePath) || !isExist(nmrFilePath, treePath)) {
				return null;
			}
			Element rootEle = parseRoutings(readRoutings(nmrFilePath, treePath));
			// The current channel's "value" is matched against each channel's "fn" and that
			// channel's "recv" returned; e.g. currchannel value "2" with a channel of fn "2" and
			// recv "1" gives "1", and no match gives null.
			String currChannel = rootEle.getChild("currchannel").getAttributeValue("value");
			for (Element element : (List<Element>) rootEle.getChildren("channel")) {
				if (element.getAttributeValue("fn").equals(currChannel)) {
					return element.getAttributeValue("recv");
				}
			}
			return null;
		} catch (Exception e) {
			// HDFExceptions from readRoutings pass through as they are; a parse error, or a
			// missing currchannel element or fn attribute that ends in NullPointerException,
			// becomes code 18.
			if (e instanceof HDFException) {
				throw (HDFException) e;
			}
			throw new HDFException(18, "Routings file read failed!");
		}
	}

	/**
	 * Writes the workspace's parameter sets, data, lists, panels, pulse sequences and log as
	 * children of treePath, each in the layout its single-object writer above uses.
	 */
	@Override
	public void writeWorkSpace(String nmrFilePath, String treePath,
			WorkSpace nmrData) throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			workSpace.setWorkSpace(nmrData);
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				// Only a missing group is created; other children already under treePath stay, and
				// those with the same names are replaced by each helper's replace.
				if (!writer.object().exists(treePath)) {
					writer.object().createGroup(treePath);
				}
				writer.string().setAttr(treePath, "title", str(workSpace.title));
				writer.string().setAttr(treePath, "vendor", str(workSpace.dataVendor));
				// Each parameter set is written under treePath by its holder's name.
				for (H5ParameterSet set : workSpace.parameterSets) {
					writeParameterSetHolder(writer, childPath(treePath, str(set.name)), set);
				}
				for (H5NmrDataSet data : workSpace.nmrDataSets) {
					writeNmrDataSetHolder(writer, childPath(treePath, str(data.name)), data);
				}
				for (H5PeakIntelList list : workSpace.peakIntelLists) {
					writePeakIntelHolder(writer, childPath(treePath, str(list.name)), list);
				}
				for (H5ParaSetUI paraSetUI : workSpace.paraSetUIs) {
					writeBytes(writer, childPath(treePath, str(paraSetUI.name)), str(paraSetUI.fileType), null,
							paraSetUI.value);
				}
				for (H5PS ps : workSpace.ps) {
					// Pulse sequences keep their check code; panel state above is written without
					// one.
					writeText(writer, childPath(treePath, str(ps.name)), str(ps.fileType), str(ps.md5Code), ps.value);
				}
				for (H5Log log : workSpace.log) {
					writeBytes(writer, childPath(treePath, str(log.name)), str(log.fileType), str(log.md5Code),
							log.value);
				}
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writeWorkSpace error");
		}
	}

	/**
	 * Reads every trace of the plane; see read3DPartByteArray_nTrace.
	 */
	@Override
	public byte[] read3DPartByteArray(String nmrFilePath, String treePath,
			String index) throws HDFException {
		// The trace count is planeSize's second value: for blocknum "256-64-32" and "F3-F2-5" it
		// gives {256, 64, 32}, so all 64 traces are read. read3DBlockNums opens the file once more
		// before the read.
		return read3DPartByteArray_nTrace(nmrFilePath, treePath, index,
				planeSize(read3DBlockNums(nmrFilePath, treePath), index)[1]);
	}

	/**
	 * Reads the first traceNo traces of a plane such as "F2-F1-5": every real part first, then
	 * every imaginary part, as WnmrIn.fidSpecDecrypt3D takes them.
	 */
	@Override
	public byte[] read3DPartByteArray_nTrace(String absolutePath, String treePath,
			String blockType, int traceNo) throws HDFException {
		if (!isNmrFile(absolutePath)) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + ".read3DPart error: " + absolutePath + " is not an nmr file!");
		}
		try {
			IHDF5Reader reader = openReader(absolutePath);
			try {
				// The reader stays open across every per-trace block read in readPlane.
				return readPlane(reader, treePath, blockType, traceNo);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".read3DPart error: " + e.getMessage());
		}
	}

	/**
	 * The "blocknum" attribute holds the three block counts as "f3-f2-f1".
	 */
	@Override
	public int[] read3DBlockNums(String nmrFilePath, String treePath)
			throws HDFException {
		if (!isNmrFile(nmrFilePath)) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + nmrFilePath + " is not an nmr file!");
		}
		// getAttr opens the file with a writer; an empty or blank value is rejected with code 35.
		String blockNum = getAttr(nmrFilePath, treePath, "blocknum");
		if (blockNum == null || blockNum.trim().isEmpty()) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + ".read blcoknums error");
		}
		// parseBlockNums runs outside any try, so a malformed value such as "256-64" leaves as an
		// unchecked exception rather than HDFException.
		return parseBlockNums(blockNum);
	}

	@Override
	public void write3DPartByteArray(String absolutePath, String treePath,
			String index, byte[][][] fidSpect) throws HDFException {
		write3DPartByteArray_nTrace(absolutePath, treePath, index, fidSpect);
	}

	/**
	 * Creates the zero-filled 3D set of blockNums {f3, f2, f1}: an int8 data set shaped
	 * {f1*f2, 2, f3*4} whose row i*f2+j holds the F3 trace at F1 index i and F2 index j, real part
	 * then imaginary part, as writeByteData packs traces. So "pointnum" and "tracenum" describe it
	 * as the trace list the acquisition writes into, and "blocknum" ("f3-f2-f1") as blocks. Its
	 * check code is that of its zero bytes; the 3D content itself is not checked
	 * (WnmrIn.checkFileMd5Code).
	 */
	@Override
	public void createZeroFidSpec(String nmrFilePath, String fidSpectEncryPath,
			int[] blockNums, int blockSize, boolean isSpec) throws HDFException {
		try {
			// For blockNums {256, 64, 32}: traceBytes = 256 * 4 = 1024 per part and traceNum = 64
			// * 32 = 2048 rows, so the set is {2048, 2, 1024}, 4 MiB of zeros.
			int traceBytes = blockNums[0] * 4;
			int traceNum = blockNums[1] * blockNums[2];
			// Hashing traceNum zero traces of 2 * traceBytes bytes each gives the MD5 of the whole
			// zero-filled content without holding it in memory at once.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] zeroTrace = new byte[2 * traceBytes];
			for (int i = 0; i < traceNum; i++) {
				md5.update(zeroTrace);
			}
			IHDF5Writer writer = openWriter(nmrFilePath);
			try {
				// An earlier set at this path is removed, so the new one takes the new shape and
				// carries no stale attributes.
				replace(writer, fidSpectEncryPath);
				// one trace per chunk, so the F1 and F2 counts can be changed later
				writer.int8().createMDArray(fidSpectEncryPath, new long[] { traceNum, 2, traceBytes },
						new int[] { 1, 2, traceBytes });
				writer.string().setAttr(fidSpectEncryPath, "type",
						isSpec ? SpectrumData.class.getSimpleName() : FidData.class.getSimpleName());
				writer.string().setAttr(fidSpectEncryPath, "dimension", Dimension.toDimension(blockSize).toString());
				// pointnum is the F3 point count per trace, not the byte width.
				writer.int32().setAttr(fidSpectEncryPath, "pointnum", blockNums[0]);
				// Sets "blocknum" and a "tracenum" of f2 * f1, the data set's row count.
				set3DBlockNums(writer, fidSpectEncryPath, blockNums);
				// BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex
				// digits so leading zero bytes are kept.
				writer.string().setAttr(fidSpectEncryPath, "checkcode",
						String.format("%032x", new BigInteger(1, md5.digest())));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".createZeroFidSpec error: " + e.getMessage());
		}
	}

	/**
	 * Changes the F2 count to newBlockNum: each F1 block keeps its first traces and is padded with
	 * zero traces.
	 */
	@Override
	public void extend3DFidSpec_F2(String nmrFile, String treePath,
			int newBlockNum, boolean isSpec) throws HDFException {
		try {
			IHDF5Writer writer = openWriter(nmrFile);
			try {
				// nums is {f3, f2, f1}; F1 block i is the f2 consecutive rows starting at row i *
				// f2.
				int[] nums = parseBlockNums(writer.string().getAttr(treePath, "blocknum"));
				// keep is how many traces each block carries over, e.g. f2 = 4 to 6 keeps 4 and 4
				// to 2 keeps 2.
				int f1 = nums[2], f2 = nums[1], traceBytes = nums[0] * 4, keep = Math.min(f2, newBlockNum);
				// Growing happens before the moves so the shifted blocks have room.
				if (newBlockNum > f2) {
					writer.object().setDataSetDimensions(treePath, new long[] { (long) f1 * newBlockNum, 2, traceBytes });
				}
				// blocks move up when F2 grows, so the last one goes first; down when it shrinks
				for (int n = 0; n < f1; n++) {
					// For f1 = 3 and f2 = 4 to 6, block 2 moves rows 8-11 to 12-17 first, then
					// block 1 rows 4-7 to 6-11, then block 0 stays at 0-5; ascending order would
					// overwrite rows 4-5 before block 1 is read. When shrinking each block moves
					// down, so ascending order reads each block before it is overwritten.
					int i = newBlockNum > f2 ? f1 - 1 - n : n;
					// The block starts zeroed, so the traces after the kept ones become the zero
					// padding.
					byte[] block = new byte[newBlockNum * 2 * traceBytes];
					byte[] old = writer.int8().readMDArrayBlockWithOffset(treePath, new int[] { keep, 2, traceBytes },
							new long[] { (long) i * f2, 0, 0 }).getAsFlatArray();
					System.arraycopy(old, 0, block, 0, old.length);
					writer.int8().writeMDArrayBlockWithOffset(treePath,
							new MDByteArray(block, new int[] { newBlockNum, 2, traceBytes }),
							new long[] { (long) i * newBlockNum, 0, 0 });
				}
				// Shrinking waits until every block has moved, or the rows past the new end would
				// be cut off before being read.
				if (newBlockNum < f2) {
					writer.object().setDataSetDimensions(treePath, new long[] { (long) f1 * newBlockNum, 2, traceBytes });
				}
				// blocknum becomes {f3, newBlockNum, f1} and tracenum newBlockNum * f1.
				set3DBlockNums(writer, treePath, new int[] { nums[0], newBlockNum, f1 });
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".extend3DFidSpec_F2 error: " + e.getMessage());
		}
	}

	/**
	 * Writes the traces of a plane such as "F3-F1-2", each laid out as IOUtil.fidSpecEncrypt gives
	 * it, into the 3D set made by createZeroFidSpec.
	 */
	@Override
	public void write3DPartByteArray_nTrace(String absolutePath,
			String treePath, String index, byte[][][] encryptData)
			throws HDFException {
		try {
			IHDF5Writer writer = openWriter(absolutePath);
			try {
				// blocknum gives {f3, f2, f1}, from which planeTrace places each trace.
				int[] nums = parseBlockNums(writer.string().getAttr(treePath, "blocknum"));
				for (int t = 0; t < encryptData.length; t++) {
					// encryptData[t][0].length is the byte length of one part of trace t.
					int[] b = planeTrace(nums, index, t, encryptData[t][0].length);
					byte[] block = new byte[b[0] * 2 * b[3]];
					for (int c = 0; c < 2; c++) {
						for (int r = 0; r < b[0]; r++) {
							// Part c of row r goes to (r * 2 + c) * width in the {rows, 2, width}
							// block. For an F2-F1 trace with f2 = 64 the 256-byte part splits into
							// 64 rows of 4 bytes, one per F2 index, written at column index * 4.
							System.arraycopy(encryptData[t][c], r * b[3], block, (r * 2 + c) * b[3], b[3]);
						}
					}
					// Each trace is its own block write, at {row, 0, column}.
					writer.int8().writeMDArrayBlockWithOffset(treePath,
							new MDByteArray(block, new int[] { b[0], 2, b[3] }), new long[] { b[1], 0, b[2] });
				}
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".write3DPart error: " + e.getMessage());
		}
	}

	/**
	 * The root "password" attribute holds the password or its MD5. A file without one, or one
	 * already verified in this session, passes.
	 */
	@Override
	public boolean verify(File file, String password, boolean isRecovery)
			throws HDFException {
		// The check holds GlobalLock.ioLock, the lock isFileLocked also takes, so the two never
		// run at the same time.
		synchronized (GlobalLock.ioLock) {
			NmrHistory nmrHistory = NmrHistory.getInstance();
			try {
				// Only a recovery check reads the file; any other call passes at once.
				if (!isRecovery) {
					return true;
				}
				// Backslashes become "/" so a path names the same history entry whatever
				// separators it came with.
				if (nmrHistory.isNmrFileVerified(file.getAbsolutePath().replace('\\', '/'))) {
					return true;
				}
				if (!hasAttribute(file.getAbsolutePath(), "/", "password")) {
					return true;
				}
				String stored = getAttr(file.getAbsolutePath(), "/", "password");
				// A blank stored value counts as no password.
				if (stored == null || stored.trim().isEmpty()) {
					return true;
				}
				Mademd5 md5 = new Mademd5();
				// The given password matches if it or its Mademd5 hash equals the stored value,
				// ignoring case.
				if (!password.equalsIgnoreCase(stored) && !md5.toMd5(password).equalsIgnoreCase(stored)) {
					log.warn("Password is incorrect!");
					throw new HDFException(2, "password is incorrect!");
				}
				// The file is recorded as verified with the stored value, so the next recovery
				// check passes at the history lookup above.
				nmrHistory.addVerifiedNmrFile(file.getAbsolutePath().replace('\\', '/'), stored);
				return true;
			} catch (Exception e) {
				if (e instanceof HDFException) {
					throw (HDFException) e;
				}
				// the password could not be checked, so the file is not taken as verified
				log.warn("Password verification failed!");
				throw new HDFException(2, "password could not be verified!");
			}
		}
	}

	@Override
	public void writeStrMatrix(String absolutePath, String treePath,
			String[][] data) throws HDFException {
		try {
			IHDF5Writer writer = openWriter(absolutePath);
			try {
				// Any earlier object is removed first, so a null matrix just deletes it.
				if (writer.object().exists(treePath)) {
					writer.delete(treePath);
				}
				if (data == null) {
					return;
				}
				// The column count comes from the first row: a 2 x 3 matrix flattens to 6 values
				// with row 1 at offset 3, a shorter later row fails in arraycopy (code 34) and a
				// longer one is cut to that width.
				int columns = data.length == 0 ? 0 : data[0].length;
				String[] flat = new String[data.length * columns];
				for (int i = 0; i < data.length; i++) {
					System.arraycopy(data[i], 0, flat, i * columns, columns);
				}
				// Stored as a 2D string data set {rows, columns}, as readStrMatrix reads it.
				writer.string().writeMDArray(treePath, new MDArray<String>(flat, new int[] { data.length, columns }));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(34, H5Linux.class.getSimpleName() + ".writeStrMatrix error");
		}
	}

	@Override
	public String[][] readStrMatrix(String absolutePath, String treePath)
			throws HDFException {
		if (!isNmrFile(absolutePath)) {
			throw new HDFException(35,
					H5Linux.class.getSimpleName() + ".readStrMatrix error: " + absolutePath + " is not an nmr file!");
		}
		// A missing treePath gives null, not an error.
		if (!isExist(absolutePath, treePath)) {
			return null;
		}
		try {
			IHDF5Reader reader = openReader(absolutePath);
			try {
				MDArray<String> array = reader.string().readMDArray(treePath);
				// The data set is taken to be two-dimensional, as writeStrMatrix writes it.
				int[] dimension = array.dimensions();
				String[][] matrix = new String[dimension[0]][dimension[1]];
				for (int i = 0; i < dimension[0]; ++i) {
					for (int j = 0; j < dimension[1]; ++j) {
						// Each value is trimmed, so leading and trailing spaces stored with it are
						// not returned.
						matrix[i][j] = array.get(i, j).trim();
					}
				}
				return matrix;
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".readStrMatrix error");
		}
	}

	@Override
	public void writeRoutings(String nmrFilePath, String treePath,
			String routings) throws Exception {
		try {
			H5WorkSpace workSpace = new H5WorkSpace();
			// The XML text goes to setRout as it is; writeRout stores the holder it produces.
			workSpace.setRout(routings);
			writeRout(nmrFilePath, treePath, workSpace.getLastRout());
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".writeRout error");
		}
	}

	/**
	 * The current channel of /routings, or "" for channel 1 or a file without routings.
	 */
	@Override
	public String getFnNum(String nmrFilePath) throws HDFException,
			JDOMException, IOException {
		int channelNo = 1;
		// Without "/routings" the file counts as channel 1.
		if (isExist(nmrFilePath, "/routings")) {
			Element rootEle = parseRoutings(readRoutings(nmrFilePath, "/routings"));
			// e.g. currchannel value "3" gives "3" and "1" gives ""; a value that is not a number
			// throws NumberFormatException.
			channelNo = Integer.valueOf(rootEle.getChild("currchannel").getAttributeValue("value"));
		}
		if (channelNo == 1) {
			return "";
		}
		return Integer.toString(channelNo);
	}

	/**
	 * Copies every object of srcFile into a new destFile, which leaves the space of deleted or
	 * shrunk objects behind.
	 */
	@Override
	public void repack(String srcFile, String destFile, boolean isRecovery)
			throws HDFException {
		if (!isNmrFile(srcFile)) {
			throw new HDFException(14,
					H5Linux.class.getSimpleName() + ".repack error: " + srcFile + " is not an nmr file!");
		}
		// An existing destFile that is a directory or other non-file is rejected; an existing
		// regular file is overwritten.
		if (new File(destFile).exists() && !new File(destFile).isFile()) {
			throw new HDFException(14,
					H5Linux.class.getSimpleName() + ".repack error: " + destFile + " is not an nmr file!");
		}
		File parentFile = new File(destFile).getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			// Missing parent directories are made, so destFile can lie in a new folder.
			parentFile.mkdirs();
		}
		try {
			IHDF5Reader reader = openReader(srcFile);
			IHDF5Writer writer = null;
			try {
				// overwrite() makes destFile anew even when it exists.
				writer = HDF5Factory.configure(destFile).overwrite().useUTF8CharacterEncoding().writer();
				reader.object().copyAll(writer);
				// copyAll copies the root's members only: its attributes (type, title, vendor, ...)
				// are the strings, string arrays and int32 values this adapter writes
				for (String name : reader.object().getAllAttributeNames("/")) {
					HDF5DataTypeInformation info = reader.object().getAttributeInformation("/", name);
					// Integer attributes go back as int32, string arrays as array attributes and
					// anything else as a scalar string.
					if (info.getDataClass() == HDF5DataClass.INTEGER) {
						writer.int32().setAttr("/", name, reader.int32().getAttr("/", name));
					} else if (info.isArrayType() || info.getRank() > 0) {
						writer.string().setArrayAttr("/", name, reader.string().getArrayAttr("/", name));
					} else {
						writer.string().setAttr("/", name, reader.string().getAttr("/", name));
					}
				}
			} finally {
				// The writer is closed before the reader, and both close also on failure; any
				// failure is code 16.
				if (writer != null) {
					writer.close();
				}
				reader.close();
			}
		} catch (Exception e) {
			throw new HDFException(16, "repack H5 file error: nmrFilePath " + srcFile);
		}
	}

	/**
	 * Normalises the separators of filePath2 and appends the current channel number to the node
	 * names that are kept per channel.
	 */
	@Override
	public String checkInPath(String filePath, String filePath2) {
		// e.g. "\\ws\\spec" becomes "/ws/spec" and, with channel "2" current, "/ws/spec2".
		String inPath = filePath2.replace("\\", "/");
		// One pass can leave "//" from "///", but the loop below skips empty names, so no double
		// slash reaches the result.
		inPath = inPath.replace("//", "/");
		if (inPath.isEmpty() || inPath.equals("/")) {
			return "/";
		}
		String[] nameList = inPath.split("/");
		// A path of only slashes such as "//" splits into no names, since split drops trailing
		// empty strings.
		if (nameList.length == 0) {
			return "/";
		}
		String channelNo = "";
		try {
			// If the channel cannot be read, it is logged and the names stay without a suffix, as
			// for channel 1.
			channelNo = getFnNum(filePath);
		} catch (Exception e) {
			log.error("Get current channel failed!");
		}
		StringBuffer buffer = new StringBuffer();
		for (String name : nameList) {
			if (!name.isEmpty()) {
				buffer.append("/");
				buffer.append(checkNodeName(channelNo, name));
			}
		}
		return buffer.toString();
	}

	private String checkNodeName(String channelNo, String name) {
		// Channel 1 gives "" from getFnNum, so names are kept as they are.
		if (channelNo == null || channelNo.isEmpty()) {
			return name;
		}
		// The match is on the name's end, so "spec" with "2" gives "spec2" and any name ending in
		// "spec" gains the suffix too, while "fid" stays "fid".
		if (name.endsWith("spec") || name.endsWith("fidshowparas") || name.endsWith("specshowparas")
				|| name.endsWith("procpara") || name.endsWith("procparas") || name.endsWith("peaks")
				|| name.endsWith("integrals") || name.endsWith("multdisp") || name.endsWith("projection")
				|| name.endsWith("quantify") || name.endsWith("illustrationparas")) {
			return (name + channelNo).trim();
		}
		return name;
	}

	/**
	 * Changes the F1 count to newBlockNum: blocks past it are cut off, new ones are zero.
	 */
	@Override
	public void extend3DFidSpec_F1(String nmrFile, String treePath,
			int newBlockNum) throws HDFException {
		try {
			IHDF5Writer writer = openWriter(nmrFile);
			try {
				int[] nums = parseBlockNums(writer.string().getAttr(treePath, "blocknum"));
				// Each F1 block is f2 consecutive rows, so resizing the row count alone drops the
				// last blocks or appends zeroed ones; e.g. f2 = 64 and F1 from 32 to 40 gives 2560
				// rows. The set must be chunked, as createZeroFidSpec makes it.
				writer.object().setDataSetDimensions(treePath,
						new long[] { (long) newBlockNum * nums[1], 2, nums[0] * 4 });
				set3DBlockNums(writer, treePath, new int[] { nums[0], nums[1], newBlockNum });
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new HDFException(35, H5Linux.class.getSimpleName() + ".extend3DFidSpec_F1 error: " + e.getMessage());
		}
	}

	/**
	 * A file is locked while its root "lock" attribute is "true". A missing file or attribute
	 * means it is not locked.
	 */
	@Override
	public boolean isFileLocked(String nmrFilePath) {
		// Shares GlobalLock.ioLock with verify.
		synchronized (GlobalLock.ioLock) {
			try {
				if (!new File(nmrFilePath).isFile()) {
					return false;
				}
				// Only the exact string "true" counts as locked.
				return "true".equals(getAttr(nmrFilePath, "/", "lock"));
			} catch (Exception e) {
				// Any failure, such as a file that is not HDF5, is taken as not locked.
				return false;
			}
		}
	}

	private static IHDF5Writer openWriter(String fileName) {
		// Opens read-write and creates the file when missing; it does not keep existing data sets,
		// so the helpers remove a path with replace before writing it.
		return HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
	}

	/**
	 * A reader opens the file read-only and never creates it.
	 */
	private static IHDF5Reader openReader(String fileName) {
		return HDF5Factory.openForReading(fileName);
	}

	private static boolean isNmrFile(String fileName) {
		// The regular-file check comes first, so a missing path or a directory gives false without
		// probing for HDF5.
		return new File(fileName).isFile() && HDF5Factory.isHDF5File(fileName);
	}

	private static String childPath(String group, String name) {
		// "/" and "acqu" give "/acqu"; "/ws" and "acqu" give "/ws/acqu".
		return group.endsWith("/") ? group + name : group + "/" + name;
	}

	private static String str(byte[] value) {
		// A null stays null both ways, so optional fields such as a missing check code pass
		// through.
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String value) {
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	private static String checkCode(IHDF5Reader reader, String path) {
		// null when the object has no "checkcode" attribute, so callers can tell a missing code
		// from an empty one.
		return reader.object().hasAttribute(path, "checkcode") ? reader.string().getAttr(path, "checkcode") : null;
	}

	/**
	 * Splits count fixed-width UTF-8 fields packed one after another, as H5WorkSpace packs them.
	 */
	private static String[] unpack(byte[] packed, int count) {
		String[] items = new String[count];
		// Fields are packed.length / count bytes wide, e.g. 12 bytes and count 3 give three 4-byte
		// fields; count 0 gives an empty array.
		int len = count == 0 ? 0 : packed.length / count;
		for (int i = 0; i < count; i++) {
			// trim drops the zero bytes pack leaves after shorter items, since String.trim removes
			// every char up to U+0020.
			items[i] = new String(packed, i * len, len, StandardCharsets.UTF_8).trim();
		}
		return items;
	}

	/**
	 * Packs the strings into fields as wide as the longest one, as H5WorkSpace reads them.
	 */
	private static byte[] pack(List<String> items) {
		int maxLen = 0;
		for (String item : items) {
			// The width is counted in UTF-8 bytes, not chars; e.g. "ab" and "cde" give width 3 and
			// 6 bytes, with "ab" followed by one zero byte.
			maxLen = Math.max(maxLen, bytes(item).length);
		}
		byte[] packed = new byte[maxLen * items.size()];
		for (int i = 0; i < items.size(); i++) {
			byte[] item = bytes(items.get(i));
			// The rest of each field stays zero, which unpack trims away.
			System.arraycopy(item, 0, packed, i * maxLen, item.length);
		}
		return packed;
	}

	private static void replace(IHDF5Writer writer, String path) {
		// Removing first lets the next write create the object with its new shape and no stale
		// attributes.
		if (writer.object().exists(path)) {
			writer.delete(path);
		}
	}

	private static void writeText(IHDF5Writer writer, String path, String type, String md5Code, byte[] value) {
		replace(writer, path);
		// The text is one scalar string data set; the attributes follow, as the object must exist
		// before they can be set.
		writer.string().write(path, str(value));
		writer.string().setAttr(path, "type", type);
		if (md5Code != null) {
			writer.string().setAttr(path, "checkcode", md5Code);
		}
	}

	private static void writeBytes(IHDF5Writer writer, String path, String type, String md5Code, byte[] value) {
		replace(writer, path);
		// Bytes go out as a flat int8 array, as readByteArray and readWorkSpace read them.
		writer.int8().writeArray(path, value);
		writer.string().setAttr(path, "type", type);
		if (md5Code != null) {
			writer.string().setAttr(path, "checkcode", md5Code);
		}
	}

	private void writeRout(String nmrFilePath, String treePath, H5Rout rout) {
		IHDF5Writer writer = openWriter(nmrFilePath);
		try {
			// Writes the routings XML as text with its type and check code, replacing any earlier
			// data set at treePath.
			writeText(writer, treePath, str(rout.fileType), str(rout.md5Code), rout.value);
		} finally {
			writer.close();
		}
	}

	private static void writeNmrDataSetHolder(IHDF5Writer writer, String path, H5NmrDataSet data) {
		replace(writer, path);
		// data.value must hold traceNum * 2 * realPointNum * 4 bytes; e.g. 16 traces of 1024
		// points give {16, 2, 4096}, 131072 bytes.
		writer.int8().writeMDArray(path,
				new MDByteArray(data.value, new int[] { data.traceNum, 2, data.realPointNum * 4 }));
		writer.string().setAttr(path, "type", str(data.fileType));
		writer.string().setAttr(path, "dimension", str(data.dimension));
		writer.int32().setAttr(path, "pointnum", data.realPointNum);
		writer.int32().setAttr(path, "tracenum", data.traceNum);
		writer.string().setAttr(path, "checkcode", str(data.md5Code));
	}

	private static H5NmrDataSet readNmrDataSetHolder(IHDF5Reader reader, String path, String type) {
		H5NmrDataSet data = new H5NmrDataSet();
		// The name is the last path element, e.g. "fid" from "/ws/fid".
		data.name = bytes(path.substring(path.lastIndexOf("/") + 1));
		data.fileType = bytes(type);
		// A missing "dimension" attribute reads as "".
		data.dimension = bytes(reader.object().hasAttribute(path, "dimension")
				? reader.string().getAttr(path, "dimension") : "");
		data.md5Code = bytes(checkCode(reader, path));
		if (reader.object().hasAttribute(path, "blocknum")) {
			// of a 3D set only the plane WnmrIn.readWorkSpaceInNmrFile labels it with, as a 2D
			// plane like WnmrIn.read3DPartFidSpetrumInNmrFile gives
			data.dimension = bytes(Dimension.DIM_2.toString());
			String plane = reader.object().hasAttribute(path, "planeInfoFor3D")
					? reader.string().getAttr(path, "planeInfoFor3D") : "";
			// Without "planeInfoFor3D" the plane "F3-F2-0" is read, the F3-F2 plane at F1 index 0.
			plane = plane.isEmpty() ? "F3-F2-0" : plane;
			// e.g. blocknum "256-64-32" and "F3-F2-0" give 256 points over 64 traces.
			int[] size = planeSize(parseBlockNums(reader.string().getAttr(path, "blocknum")), plane);
			data.realPointNum = size[0];
			data.traceNum = size[1];
			data.value = readPlane(reader, path, plane, size[1]);
		} else if (reader.object().hasAttribute(path, "pointnum") && reader.object().hasAttribute(path, "tracenum")) {
			data.realPointNum = reader.int32().getAttr(path, "pointnum");
			data.traceNum = reader.int32().getAttr(path, "tracenum");
			data.value = reader.int8().readMDArray(path).getAsFlatArray();
		}
		return data;
	}

	private static void writePeakIntelHolder(IHDF5Writer writer, String path, H5PeakIntelList list) {
		// value is flat and row-major: for dim {3, 4} row 2 starts at index 8.
		double[][] matrix = new double[list.dim[0]][list.dim[1]];
		for (int i = 0; i < list.dim[0]; i++) {
			System.arraycopy(list.value, i * list.dim[1], matrix[i], 0, list.dim[1]);
		}
		replace(writer, path);
		// Stored as a float64 matrix with only a "type" attribute, no check code.
		writer.float64().writeMatrix(path, matrix);
		writer.string().setAttr(path, "type", str(list.fileType));
	}

	private static H5PeakIntelList readPeakIntelHolder(IHDF5Reader reader, String path, String type) {
		double[][] matrix = reader.float64().readMatrix(path);
		H5PeakIntelList list = new H5PeakIntelList();
		list.name = bytes(path.substring(path.lastIndexOf("/") + 1));
		list.fileType = bytes(type);
		list.dim[0] = matrix.length;
		// An empty matrix gives dim {0, 0} and an empty value array.
		list.dim[1] = matrix.length == 0 ? 0 : matrix[0].length;
		list.value = new double[list.dim[0] * list.dim[1]];
		for (int i = 0; i < list.dim[0]; i++) {
			System.arraycopy(matrix[i], 0, list.value, i * list.dim[1], list.dim[1]);
		}
		return list;
	}

	private static void writeParameterSetHolder(IHDF5Writer writer, String path, H5ParameterSet set) {
		replace(writer, path);
		// The set becomes a group after any earlier object at path is removed; each parameter is a
		// data set named after the parameter.
		writer.object().createGroup(path);
		writer.string().setAttr(path, "type", str(set.fileType));
		writer.string().setAttr(path, "checkcode", str(set.md5Code));
		for (H5Parameter parameter : set.parameters) {
			String paraPath = childPath(path, str(parameter.name));
			String type = str(parameter.type);
			// Rank 0 writes the first element as a scalar, otherwise the whole array; a type other
			// than real, integer or long is written as strings.
			switch (type) {
			case "real":
				if (parameter.rank == 0) {
					writer.float64().write(paraPath, parameter.dvalue[0]);
				} else {
					writer.float64().writeArray(paraPath, parameter.dvalue);
				}
				break;
			case "integer":
				if (parameter.rank == 0) {
					writer.int32().write(paraPath, parameter.ivalue[0]);
				} else {
					writer.int32().writeArray(paraPath, parameter.ivalue);
				}
				break;
			case "long":
				if (parameter.rank == 0) {
					writer.int64().write(paraPath, parameter.lvalue[0]);
				} else {
					writer.int64().writeArray(paraPath, parameter.lvalue);
				}
				break;
			default:
				if (parameter.rank == 0) {
					writer.string().write(paraPath, str(parameter.value));
				} else {
					// A string array is unpacked from value_size fixed-width fields.
					writer.string().writeArray(paraPath, unpack(parameter.value, parameter.value_size));
				}
				break;
			}
			// attributes in the order WnmrOut.parameterTransform sets them, so "type" ends as the value type
			if (parameter.rules != null && parameter.rule_size > 0) {
				writer.string().setArrayAttr(paraPath, "rules", unpack(parameter.rules, parameter.rule_size));
			}
			if (parameter.attName != null && parameter.attValue != null && parameter.att_size > 0) {
				String[] names = unpack(parameter.attName, parameter.att_size);
				String[] values = unpack(parameter.attValue, parameter.att_size);
				for (int i = 0; i < names.length; i++) {
					// Empty names are skipped, as padding fields unpack to "".
					if (!names[i].isEmpty()) {
						writer.string().setAttr(paraPath, names[i], values[i]);
					}
				}
			}
			if (parameter.trig != null) {
				writer.string().setAttr(paraPath, "trig", str(parameter.trig));
			}
			writer.string().setAttr(paraPath, "type", type);
		}
	}

	private static H5ParameterSet readParameterSetHolder(IHDF5Reader reader, String path) {
		H5ParameterSet set = new H5ParameterSet();
		set.name = bytes(path.substring(path.lastIndexOf("/") + 1));
		// fileType is set to ParameterSet's class name whatever the group's "type" attribute
		// holds.
		set.fileType = bytes(ParameterSet.class.getSimpleName());
		String md5Code = checkCode(reader, path);
		// A missing check code reads as "" here, not null.
		set.md5Code = bytes(md5Code == null ? "" : md5Code);
		// in name order, as the sorted set whose text the check code was made from
		List<String> members = new ArrayList<String>(reader.object().getAllGroupMembers(path));
		Collections.sort(members);
		for (String member : members) {
			String paraPath = childPath(path, member);
			// Subgroups are skipped; only data sets are parameters.
			if (!reader.object().isDataSet(paraPath)) {
				continue;
			}
			H5Parameter parameter = new H5Parameter();
			parameter.name = bytes(member);
			List<String> attNames = new ArrayList<String>();
			List<String> attValues = new ArrayList<String>();
			// "type", "trig" and "rules" go to their own fields; every other attribute is read as
			// a string into the name and value lists.
			for (String attrName : reader.object().getAllAttributeNames(paraPath)) {
				if (attrName.equals("type")) {
					parameter.type = bytes(reader.string().getAttr(paraPath, attrName));
				} else if (attrName.equals("trig")) {
					parameter.trig = bytes(reader.string().getAttr(paraPath, attrName));
				} else if (attrName.equals("rules")) {
					List<String> rules = Arrays.asList(reader.string().getArrayAttr(paraPath, attrName));
					// e.g. rules {"a", "bc"} give rule_size 2 and 4 packed bytes.
					parameter.rule_size = rules.size();
					parameter.rules = pack(rules);
				} else {
					attNames.add(attrName);
					attValues.add(reader.string().getAttr(paraPath, attrName));
				}
			}
			if (!attNames.isEmpty()) {
				parameter.att_size = attNames.size();
				parameter.attName = pack(attNames);
				parameter.attValue = pack(attValues);
			}
			// Rank 0 marks a scalar parameter, read into a one-element array.
			parameter.rank = reader.object().getRank(paraPath);
			String type = parameter.type == null ? "" : str(parameter.type);
			// A missing or unknown type leaves every value field null, but the parameter is still
			// added.
			switch (type) {
			case "real":
				parameter.dvalue = parameter.rank == 0 ? new double[] { reader.float64().read(paraPath) }
						: reader.float64().readArray(paraPath);
				break;
			case "integer":
				parameter.ivalue = parameter.rank == 0 ? new int[] { reader.int32().read(paraPath) }
						: reader.int32().readArray(paraPath);
				break;
			case "long":
				parameter.lvalue = parameter.rank == 0 ? new long[] { reader.int64().read(paraPath) }
						: reader.int64().readArray(paraPath);
				break;
			case "string":
				if (parameter.rank == 0) {
					// A scalar string is one field of its own length, so value_size is 1.
					parameter.value_size = 1;
					parameter.value = bytes(reader.string().read(paraPath));
				} else {
					List<String> values = Arrays.asList(reader.string().readArray(paraPath));
					parameter.value_size = values.size();
					parameter.value = pack(values);
				}
				break;
			default:
				break;
			}
			set.parameters.add(parameter);
		}
		return set;
	}

	/**
	 * "f3-f2-f1" as {f3, f2, f1}.
	 */
	private static int[] parseBlockNums(String blockNum) {
		// e.g. "256-64-32" gives {256, 64, 32}; fields after the third are ignored, and fewer than
		// three throw ArrayIndexOutOfBoundsException.
		String[] nums = blockNum.trim().split("-");
		return new int[] { Integer.parseInt(nums[0]), Integer.parseInt(nums[1]), Integer.parseInt(nums[2]) };
	}

	private static void set3DBlockNums(IHDF5Writer writer, String path, int[] nums) {
		writer.string().setAttr(path, "blocknum", nums[0] + "-" + nums[1] + "-" + nums[2]);
		// tracenum is f2 * f1, e.g. 64 * 32 = 2048, the data set's row count.
		writer.int32().setAttr(path, "tracenum", nums[1] * nums[2]);
	}

	/**
	 * {points per trace, traces, planes} of a plane label for blocks {f3, f2, f1}. A reversed label
	 * (F2-F3) names the same plane as its forward form.
	 */
	private static int[] planeSize(int[] nums, String plane) {
		// For nums {256, 64, 32}: "F3-F2-5" gives {256, 64, 32}, "F3-F1-5" gives {256, 32, 64} and
		// "F2-F1-7" gives {64, 32, 256}; any other label throws.
		if (plane.startsWith("F3-F2") || plane.startsWith("F2-F3")) {
			return new int[] { nums[0], nums[1], nums[2] };
		} else if (plane.startsWith("F3-F1") || plane.startsWith("F1-F3")) {
			return new int[] { nums[0], nums[2], nums[1] };
		} else if (plane.startsWith("F2-F1") || plane.startsWith("F1-F2")) {
			return new int[] { nums[1], nums[2], nums[0] };
		}
		throw new IllegalArgumentException("invalid plane: " + plane);
	}

	/**
	 * Where trace t of a plane lies in the {f1*f2, 2, f3*4} set: the block {rows, 2, width} at
	 * {row, 0, column}, returned as {rows, row, column, width}; the trace's bytes of one part are
	 * its rows' widths one after another. An F2-F1 trace takes 4 bytes (one F3 point) of f2 rows.
	 */
	private static int[] planeTrace(int[] nums, String plane, int t, int traceBytes) {
		int[] size = planeSize(nums, plane);
		// The plane index is the number after the last "-", e.g. 5 in "F3-F1-5"; a label without
		// one throws NumberFormatException.
		int index = Integer.parseInt(plane.substring(plane.lastIndexOf("-") + 1));
		// The index must be below the plane count and t below the trace count; e.g. for "F3-F2"
		// with f1 = 32, index 32 is out of range.
		if (index < 0 || index >= size[2] || t >= size[1]) {
			throw new IllegalArgumentException("out of range: " + plane + ", trace " + t);
		}
		if (plane.startsWith("F3-F2") || plane.startsWith("F2-F3")) {
			// F3-F2: index is the F1 block and t the F2 index, so the row is index * f2 + t, e.g.
			// f2 = 64, "F3-F2-5", t = 3 gives row 323.
			return new int[] { 1, index * nums[1] + t, 0, traceBytes };
		} else if (plane.startsWith("F3-F1") || plane.startsWith("F1-F3")) {
			// F3-F1: index is the F2 index and t the F1 block, e.g. f2 = 64, "F3-F1-5", t = 3
			// gives row 197.
			return new int[] { 1, t * nums[1] + index, 0, traceBytes };
		}
		// F2-F1: the trace runs down the f2 rows of F1 block t at one F3 point, e.g. f2 = 64,
		// "F2-F1-10", t = 2 gives rows 128 to 191, 4 bytes at column 40.
		return new int[] { traceBytes / 4, t * nums[1], index * 4, 4 };
	}

	private static byte[] readPlane(IHDF5Reader reader, String path, String plane, int traceNum) {
		int[] nums = parseBlockNums(reader.string().getAttr(path, "blocknum"));
		// The trace's byte length per part is its point count times 4.
		int traceBytes = planeSize(nums, plane)[0] * 4;
		// The result holds part 0 of all traceNum traces, then part 1 of all of them.
		byte[] value = new byte[2 * traceNum * traceBytes];
		for (int t = 0; t < traceNum; t++) {
			int[] b = planeTrace(nums, plane, t, traceBytes);
			byte[] block = reader.int8().readMDArrayBlockWithOffset(path, new int[] { b[0], 2, b[3] },
					new long[] { b[1], 0, b[2] }).getAsFlatArray();
			for (int c = 0; c < 2; c++) {
				for (int r = 0; r < b[0]; r++) {
					// Part c of trace t starts at (c * traceNum + t) * traceBytes; e.g. with 64
					// traces of 256 bytes, part 1 of trace 0 starts at 16384.
					System.arraycopy(block, (r * 2 + c) * b[3], value, (c * traceNum + t) * traceBytes + r * b[3], b[3]);
				}
			}
		}
		return value;
	}

	private static Element parseRoutings(String routings) throws JDOMException, IOException {
		SAXBuilder sb = new SAXBuilder();
		// the routings XML comes from the file, so external entities are not resolved
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// An empty string, as readRoutings gives for missing routings, fails to parse with
		// JDOMException.
		Document doc = sb.build(new InputSource(new StringReader(routings)));
		return doc.getRootElement();
	}

}
