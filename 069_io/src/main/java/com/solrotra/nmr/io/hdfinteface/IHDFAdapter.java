package com.solrotra.nmr.io.hdfinteface;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * All HDF interface function.
 */
public interface IHDFAdapter {
	
	/**
	 * Create new hdf5 file.
	 * @param file 
	 * @throws HDFException HDF exception
	 * @param makeParent 
	 */
	public void createH5File(String file, boolean makeParent) throws HDFException;
	
	/**
	 * repack hdf5 file.
	 * @param file 
	 * @param type 
	 * @param flockBoth 
	 * @throws HDFException HDF exception
	 */
	public void repack(String file, String type, boolean flockBoth) throws HDFException;

	/**
	 * Create hdf5 Group
	 * @param file the hdf5 file to create Group
	 * @param path the group ,and if need be ,it should be created recursively.
	 * @throws HDFException
	 */
	public void createGroup(String file, String path) throws HDFException;

	/**
	 * Get All attributes of the specified Object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the attributes of the specified Object
	 * @throws HDFException
	 */
	public List<String> getAllAttributeNames(String file, String path) throws HDFException;

	/**
	 * Get all members of the specified Object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the members of the specified Object
	 * @throws HDFException
	 */
	public List<String> getAllGroupMembers(String file, String path) throws HDFException;

	/**
	 * Get the value of the specified array attribute 
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name.
	 * @return the values of the specified array attribute 
	 * @throws HDFException
	 */
	public String[] getArrayAttr(String file, String path, String attrName) throws HDFException;

	/**
	 * Get the value of the specified String type attribute 
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name.
	 * @return the value of the specified String type attribute 
	 * @throws HDFException
	 */
	public String getAttr(String file, String path, String attrName) throws HDFException;

	/**
	 * Get the value of the specified int type attribute
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name.
	 * @return the value of the specified int type attribute 
	 * @throws HDFException
	 */
	public int getIntAttr(String file, String path, String attrName) throws HDFException;

	/**
	 * Set the value of the specified String type attribute 
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name.
	 * @param value the attribute's value.
	 * @throws HDFException
	 */
	public void setAttr(String file, String path, String attrName, String value) throws HDFException;

	/**
	 * Set the value of the specified array attribute 
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name
	 * @param value the attribute's value.
	 * @throws HDFException
	 */
	public void setArrayAttr(String file, String path, String attrName, String[] value) throws HDFException;

	/**
	 * Set the value of the specified int type attribute
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name.
	 * @param value the attribute's value.
	 * @throws HDFException
	 */
	public void setAttr(String file, String path, String attrName, int value) throws HDFException;

	/**
	 * Judge whether the specified Object hava the specified attribute
	 * @param file the h5 file
	 * @param path the object path.
	 * @param attrName the attribute's name
	 * @return
	 */
	public boolean hasAttribute(String file, String path, String attrName) throws HDFException;
	
	/**
	 * Write 2 dimensional double data to the specified H5 object.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the data to write to h5
	 * @throws HDFException
	 */
	public void writeDoubleMatrix(String file, String path, double[][] data) throws HDFException;

	/**
	 * Write the value of the specified double type attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the value of the attribute
	 * @throws HDFException
	 */
	public void writeDouble(String file, String path, double data) throws HDFException;
	
	/**
	 * Write the value of the specified double array type attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the values of the array attribute
	 * @throws HDFException
	 */
	public void writeDoubleArray(String file, String path, double[] data) throws HDFException;

	/**
	 * Write the value of the specified int type attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the value of the attribute
	 * @throws HDFException
	 */
	public void writeInt(String file, String path, int data) throws HDFException;

	/**
	 * Write the value of the specified int array type attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the values of the array attribute
	 * @throws HDFException
	 */
	public void writeIntArray(String file, String path, int[] data) throws HDFException;

	/**
	 * Write the value of the specified long type attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the value of the attribute
	 * @throws HDFException
	 */
	public void writeLong(String file, String path, long data) throws HDFException;

	/**
	 * Write the value of the specified long array type attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the values of the array attribute
	 * @throws HDFException
	 */
	public void writeLongArray(String file, String path, long[] data) throws HDFException;

	/**
	 * Write the value of the specified String array type attribute.
	 * 
	 * @param file
	 *            the h5 file
	 * @param path
	 *            the object path.
	 * @param data
	 *            the values of the array attribute
	 * @throws HDFException
	 */
	public void writeArray(String file, String path, String[] data) throws HDFException;

	/**
	 * Write the value of the specified attribute.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the value of the attribute
	 * @throws HDFException
	 */
	public void write(String file, String path, String data) throws HDFException;

	/**
	 * Write the 3 dimensional data to the specified H5 object
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the data to write to h5
	 * @throws HDFException
	 */
	public void writeByteData(String file, String path, byte[][][] data) throws HDFException;

	/**
	 * Unlike its neighbours, this method declares Exception rather than HDFException, so callers
	 * must handle the broader type. Its parameters match those of the native
	 * HDFInteface.writeByteDataWithOffset.
	 */
	public void writeByteDataWithOffset(String file, String path, byte[][][] data, long[] dataPosition,
			int trSizePos) throws Exception;

	/**
	 * Write the byte data to the specified H5 object
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the data to write to h5
	 * @throws HDFException
	 */
	public void writeByteData(String file, String path, byte[] data) throws HDFException;

	/**
	 * read String type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public String read(String file, String path) throws HDFException;

	/**
	 * read String array type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public String[] readArray(String file, String path) throws HDFException;

	/**
	 * read int type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public int readInt(String file, String path) throws HDFException;

	/**
	 * read int array type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public int[] readIntArray(String file, String path) throws HDFException;

	/**
	 * read long type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public long readLong(String file, String path) throws HDFException;

	/**
	 * read long array type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public long[] readLongArray(String file, String path) throws HDFException;

	/**
	 * read double type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public double readDouble(String file, String path) throws HDFException;

	/**
	 * read double array type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public double[] readDoubleArray(String file, String path) throws HDFException;

	/**
	 * read double matrix type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws Exception
	 */
	public double[][] readDoubleMatrix(String file, String path) throws Exception;
	
	/**
	 * read byte array type from the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the data read from the specified object
	 * @throws HDFException
	 */
	public byte[] readByteArray(String file, String path) throws HDFException;

	/**
	 * judge whether the specified object is hdf5 group
	 * 
	 * @param file
	 *            the h5 file
	 * @param path
	 *            the object path.
	 * @return
	 */
	public boolean isGroup(String file, String path);

	/**
	 * judge whether the specified path is hdf5 file
	 * @param file the h5 file
	 * @return
	 */
	public boolean isH5File(String file);

	/**
	 * judge whether the specified object is exist
	 * @param file the h5 file
	 * @param path the object path.
	 * @return
	 */
	public boolean isExist(String file, String path);

	/**
	 * delete the specified object
	 * @param file the h5 file
	 * @param path the object path.
	 */
	public void deleteObject(String file, String path);

	/**
	 * get the rank of the specified dataset path
	 * @param file the h5 file
	 * @param path the object path.
	 * @return
	 */
	public int getRank(String file, String path) throws HDFException;

	/**
	 * read work space from specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param isLoadSpec whether to load spectrum data.
	 * @return the Work space read from specified h5 file. 
	 * @throws HDFException
	 */
	public WorkSpace readWorkSpace(String file, String path, boolean isLoadSpec) throws HDFException;

	/**
	 * write workspace to specified h5 file
	 * @param file the h5 file
	 * @param path the object path.
	 * @param workspace the WorkSpace data to write.
	 * @throws Exception
	 */
	public void writeWorkSpace(String file, String path, WorkSpace workspace) throws Exception;
	
	/**
	 * read parameter set from specified h5 file
	 * @param file the h5 file
	 * @param path the object path.
	 * @param isOnlyRead whether read complex parameter (includes ps, routings, parameter set to edit and disp)
	 * @return specified parameter set
	 * @throws Exception
	 */
	public ParameterSet readParameterSet(String file, String path, boolean isOnlyRead) throws Exception;
	
	/**
	 * write parameter set to specified h5 file
	 * @param file the h5 file
	 * @param path the object path.
	 * @param ps parameter set to write
	 * @throws Exception
	 */
	public void writeParameterSet(String file, String path, ParameterSet ps) throws Exception;
	
	/**
	 * read ps from specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param isOnlyRead whether just read the ps data.
	 * @return the ps read from specified h5 file. 
	 * @throws Exception
	 */
	public String readPS(String file, String path, boolean isOnlyRead) throws Exception;
	
	/**
	 * read log from specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @return log data whitin hdf5 file
	 * @throws Exception
	 */
	public byte[] readLog(String file, String path) throws Exception;
	
	/**
	 * write ps to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param ps the ps to write to the specified h5 file. 
	 * @throws Exception
	 */
	public void writePS(String file, String path, String ps) throws Exception;
	
	/**
	 * write routings to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param rout the routings to write to the specified h5 file. 
	 * @throws Exception
	 */
	public void writeRoutings(String file, String path, String rout) throws Exception;
	
	/**
	 * write channel and it's routings to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param channelIndex the channel index to write
	 * @param channelRoutingMap the routings corresponds to specified channel index
	 * @throws Exception
	 */
	public void writeRoutings(String file, String path, int channelIndex, Map<Integer, Integer> channelRoutingMap) throws Exception;
	
	/**
	 * set the currect channel index for reading routings
	 * @param file the h5 file
	 * @param path the object path.
	 * @param channelIndex the channel index to set
	 * @throws Exception
	 */
	public void setCurrChannel(String file, String path, int channelIndex) throws Exception;
	
	/**
	 * append the channel information to selected channel data
	 * @param file the h5 file
	 * @param path the object path.
	 * @param routingChannelMap the map: routings to channel
	 * @throws Exception
	 */
	public void appendChannel(String file, String path, Map<Integer, Integer> routingChannelMap) throws Exception;
	
	/**
	 * write fid spectrum spec to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param spec the fid spectrum spec to write to the specified h5 file. 
	 * @throws Exception
	 */
	public void writeFidSpec(String file, String path, AbstractFidSpectrumData spec) throws Exception;
	
	/**
	 * write parameter ui data to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the parameter ui data to write to the specified h5 file. 
	 * @throws Exception
	 */
	public void writeParaUI(String file, String path, NmrData data) throws Exception;
	
	/**
	 * write peak intel ui data to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param data the parameter ui data to write to the specified h5 file. 
	 * @throws Exception
	 */
	public void writePeakIntel(String file, String path, NmrData data) throws Exception;
	
	/**
	 * read routings of the specified h5 file. 
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the routings of the specified h5 file.
	 * @throws HDFException
	 */
	public String readRoutings(String file, String path) throws HDFException;
	
	/**
	 * get recv value of the specified h5 file. 
	 * @param file the h5 file
	 * @param path the object path.
	 * @return the recv value of the specified h5 file.
	 * @throws HDFException
	 */
	public String getRecv(String file, String path) throws HDFException;
	
	/**
	 * get the number of Fn's block at present. 
	 * @param file the h5 file
	 * @return the number of Fn's block at present
	 * @throws Exception
	 */
	public String getFnNum(String file) throws Exception;
	/**
	 * read new 3D data from new hdf5 file
	 * @param file
	 * @param path
	 * @param partName
	 * @return
	 * @throws HDFException
	 */
	public byte[] read3DPartByteArray(String file, String path, String partName) throws HDFException;
	
	/**
	 * Read point in ntrace for new 3d data
	 * @param file
	 * @param path
	 * @param partName
	 * @param nTr
	 * @return
	 * @throws HDFException
	 */
	public byte[] read3DPartByteArray_nTrace(String file, String path, String partName, int nTr) throws HDFException;
	
	/**
	 * get the amount of data block. 
	 * @param file the h5 file
	 * @param path the 2d object path.
	 * @return the value of blockNum and FIDNum
	 * @throws HDFException
	 */
	public int[] read3DBlockNums(String file, String path) throws HDFException;
	
	/**
	 * write 3D block data to specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param pos count of group
	 * @param postPart 3D data
	 * @throws HDFException
	 */
	public void write3DPartByteArray(String file, String path, String pos, byte[][][] postPart) throws HDFException;
	
	/**
	 * create zeroFidSpec in specified h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @param trBySize
	 * @param fIDNum
	 * @param hasIMInf
	 * @throws HDFException
	 */
	public void createZeroFidSpec(String file, String path, int[] trBySize, int fIDNum, boolean hasIMInf)
			throws HDFException;

	/**
	 * extend F1 Dim
	 * @param file
	 * @param path
	 * @param fIDNum
	 * @throws HDFException
	 */
	public void extend3DFidSpec_F1(String file, String path, int fIDNum) throws HDFException;
	
	/**
	 * extend F2 Dim
	 * @param file
	 * @param path
	 * @param fIDNum
	 * @param hasIMInf
	 * @throws HDFException
	 */
	public void extend3DFidSpec_F2(String file, String path, int fIDNum, boolean hasIMInf) throws HDFException;

	/**
	 * write double precision 3D data
	 * @param file
	 * @param path
	 * @param partName
	 * @param highPrecisionPart
	 * @throws HDFException
	 */
	public void write3DPartByteArray_nTrace(String file, String path, String partName, byte[][][] highPrecisionPart)
			throws HDFException;
	
	/**
	 * Verify file password.
	 * @param fileName
	 * @param pw
	 * @return
	 */
	public boolean verify(File fileName, String pw, boolean flockBoth) throws HDFException;
	
	/**
	 * Write a String type data matrix.
	 * @param file
	 * @param path
	 * @param data
	 */
	public void writeStrMatrix(String file, String path, String[][] data) throws HDFException;
	
	/**
	 * Read a String type data matrix.
	 * @param file
	 * @param path
	 * @return
	 * @throws HDFException
	 */
	public String[][] readStrMatrix(String file, String path) throws HDFException;
	
	/**
	 * Check the given path in the h5 file.
	 * @param file the h5 file
	 * @param path the object path.
	 * @return
	 */
	public String checkInPath(String file, String path);
	
	/**
	 * check if the file is locked by others
	 * @param filePath
	 * @return
	 */
	public boolean isFileLocked(String filePath);

}
