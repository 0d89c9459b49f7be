package com.solrotra.nmr.io.hdfinteface;

import ch.systemsx.cisd.base.mdarray.MDByteArray;
import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Writer;
import ch.systemsx.cisd.hdf5.IHDF5WriterConfigurator;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * Every method opens its own JHDF5 writer on the first argument and closes it at the end, so no
 * file handle is kept between calls. The first argument is always the file on disk, whatever its
 * name, and the second is the object path inside that file. Names and strings are UTF-8. Even the
 * read methods open a writer, and a writer opens the file read-write, creating it if it is
 * missing.
 */
public class H5Linux implements IHDFAdapter {
	
	/**
	 * Opening the file and closing it at once leaves an HDF5 file at currPath, created if it is
	 * absent.
	 */
	@Override
	public void createH5File(String currPath, boolean reuseSpace)throws HDFException {
		IHDF5Writer me=HDF5Factory.open(currPath);
		if(null!=me)me.close();
	}

	@Override
	public void createGroup(String filePath, String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(filePath).useUTF8CharacterEncoding().writer();
		me.object().createGroup(name);
		if(null!=me)me.close();
		
	}

	@Override
	public List<String> getAllAttributeNames(String filePath, String objectPath)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(filePath).useUTF8CharacterEncoding().writer();
		List<String> list=new ArrayList<String>();
		list =me.object().getAllAttributeNames(objectPath);
		if(null!=me)me.close();
		return list;
	}

	/**
	 * groupPath is the file on disk. objectPath names the group inside it whose members are
	 * listed.
	 */
	@Override
	public List<String> getAllGroupMembers(String groupPath, String objectPath)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		List<String> g = new ArrayList<String>();
		
		g = me.object().getAllGroupMembers(objectPath);
		if(null!=me)me.close();
		return g;
	}

	@Override
	public String[] getArrayAttr(String groupPath, String objectPath,String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		String[] result=null;
		result =me.string().getArrayAttr(objectPath, name);
		if(null!=me)me.close();
		return result;

	}

	@Override
	public String getAttr(String groupPath, String objectPath, String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		String result = null;
		result = me.string().getAttr(objectPath, name);
		if(null!=me)me.close();
		return result;
	}

	@Override
	public int getIntAttr(String groupPath, String objectPath, String name)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		int result = 0;
		result = me.int32().getAttr(objectPath, name);
		if(null!=me)me.close();
		return result;
	}

	@Override
	public void setAttr(String groupPath, String objectPath, String name,String attr)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(groupPath).useUTF8CharacterEncoding().writer();
		me.string().setAttr(objectPath, name, attr);
		if(null!=me)me.close();
		
	}

	@Override
	public void setArrayAttr(String fileName, String objPath,String name,String[] attr)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		me.string().setArrayAttr(objPath, name, attr);
		if(null!=me)me.close();

	}

	/**
	 * The value is stored as an int32 attribute, the width that getIntAttr reads back.
	 */
	@Override
	public void setAttr(String fileName, String objPath, String name, int attr)throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		me.int32().setAttr(objPath, name, attr);
		if(null!=me)me.close();
	}
	
	@Override
	public boolean hasAttribute(String filePath, String objectPath, String name) throws HDFException {
		IHDF5Writer me=HDF5Factory.configure(filePath).useUTF8CharacterEncoding().writer();
		boolean flag = false;
		flag = me.object().hasAttribute(objectPath, name);
		if(null!=me)me.close();
		return flag;
	}

	@Override
	public void writeDoubleMatrix(String fileName,String objPath, double[][] d) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		// An existing data set at objPath is kept and written into instead of being deleted and
		// recreated. The other numeric and byte writes below configure the writer the same way.
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		writer.writeDoubleMatrix(objPath, d);
		if(null!=writer)writer.close(); 
	}
	

	@Override
	public void writeDouble(String fileName, String name, double d) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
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

	
	/**
	 * filePath is the data set path inside the HDF5 file, not a path on disk.
	 */
	@Override
	public void writeInt(String fileName, String filePath, int i) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		  writer.int32().write(filePath, i);
		  if(null!=writer)writer.close(); 
	}

	@Override
	public void writeIntArray(String fileName, String name, int[] i) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		writer.int32().writeArray(name, i);
		if(null!=writer)writer.close(); 
		
	}

	

	/**
	 * The value is stored as int64 and read back by readLong.
	 */
	@Override
	public void writeLong(String fileName, String name, long l) throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(fileName);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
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

	/**
	 * keepDataSetsIfTheyExist is not set here, so the library's default handling of an existing
	 * data set at name applies.
	 */
	@Override
	public void writeArray(String fileName, String name, String[] value) throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		writer.string().writeArray(name, value);
		if(null!=writer)writer.close(); 
		
	}

	/**
	 * groupname is the data set path and name is the string stored there. As in writeArray,
	 * keepDataSetsIfTheyExist is not set.
	 */
	@Override
	public void write(String fileName, String groupname, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		writer.string().write(groupname, name);
		if(null!=writer)writer.close(); 
	}
	

	/**
	 * Packs traces into an int8 data set shaped {traces, 2, points}, with the point count taken
	 * from fidSpect[0][0]. Every trace must hold rows of that length. An empty outer array fails
	 * at fidSpect[0]. Example: 4 traces of 2×1024 bytes give a 4×2×1024 data set of 8192 bytes.
	 */
	@Override
	public void writeByteData(String absolutePath, String name, byte[][][] fidSpect)throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(absolutePath);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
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
		// The data are copied element by element into md because writeMDArray takes an
		// MDByteArray, not a nested Java array.
		writer.int8().writeMDArray(name, md);
		if(null!=writer)writer.close(); 
	}

	@Override
	public void writeByteData(String absolutePath, String name, byte[] fidSpect)throws HDFException {
		IHDF5WriterConfigurator configFactory = HDF5Factory.configure(absolutePath);
		configFactory=configFactory.keepDataSetsIfTheyExist();
		IHDF5Writer writer= configFactory.useUTF8CharacterEncoding().writer();
		writer.int8().writeArray(name, fidSpect);
		if(null!=writer)writer.close(); 
	}

	@Override
	public String read(String fileName, String name) throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		String strTemp="";
		strTemp=writer.string().read(name);
		if(null!=writer)writer.close(); 
		return strTemp;
		
	}

	@Override
	public String[] readArray(String fileName, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		String[] strTemp=null;
		strTemp=writer.string().readArray(name);
		if(null!=writer)writer.close(); 
		
		return strTemp;
	}

	@Override
	public int readInt(String fileName, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		int iTemp=0;
		iTemp=writer.int32().read(name);
		if(null!=writer)writer.close(); 
		
		return iTemp;
	}

	@Override
	public int[] readIntArray(String fileName, String name)	throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		int[] iTemp=null;
		iTemp =writer.int32().readArray(name);
		if(null!=writer)writer.close(); 
		
		return iTemp;
	}

	@Override
	public long readLong(String fileName, String name) throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		long lTemp=0;
		lTemp=writer.int64().read(name);
		if(null!=writer)writer.close(); 
		
		return lTemp;
	}

	@Override
	public long[] readLongArray(String fileName, String name)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		long[] lTemp=null;
		lTemp=writer.int64().readArray(name);
		if(null!=writer)writer.close(); 
		
		return lTemp;
	}

	/**
	 * absolutePath is the object path inside fileName, not a path on disk.
	 */
	@Override
	public double readDouble(String fileName, String absolutePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		double dTemp=0;
		dTemp =writer.readDouble(absolutePath);
		if(null!=writer)writer.close(); 

		return dTemp;
	}

	@Override
	public double[] readDoubleArray(String fileName, String absolutePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		double[] result = null;
		result= writer.readDoubleArray(absolutePath);
		if(null!=writer)writer.close(); 
		return result;
	}

	/**
	 * Reads an int8 data set of any rank and returns it flattened in row-major order. For a
	 * 4×2×1024 set, trace i, row j and point k land at index (i*2+j)*1024+k, giving 8192 bytes in
	 * all. The result is null only when readMDArray returns null.
	 */
	@Override
	public byte[] readByteArray(String fileName, String absolutePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		MDByteArray result2 = null;
		// The whole data set is read as one multi-dimensional array, so its size is bounded by
		// memory.
		result2= writer.int8().readMDArray(absolutePath);
		if (null != writer) {
			writer.close();
		}
		if(null!=result2)return result2.getAsFlatArray();
		return null;
	}
	
	@Override
	public boolean isGroup(String fileName, String name) {
		IHDF5Writer writer= HDF5Factory.configure(fileName).useUTF8CharacterEncoding().writer();
		boolean flag = false;
		flag = writer.isGroup(name);
		if(null!=writer)writer.close(); 
		return flag;
	}

	/**
	 * Only inspects the file and opens no writer, so a missing path is not created here.
	 */
	@Override
	public boolean isH5File(String nmrFilePath) {
		return  HDF5Factory.isHDF5File(nmrFilePath);
	}

	/**
	 * Opening the writer creates nmrFilePath if it is missing, so this check can leave an empty
	 * file behind.
	 */
	@Override
	public boolean isExist(String nmrFilePath, String dataPath) {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		boolean flag = false;
		flag =  writer.object().exists(dataPath);
		if(null!=writer)writer.close(); 
		return flag;
	}

	@Override
	public void deleteObject(String nmrFilePath, String treePath) {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		writer.delete(treePath);
		if(null!=writer)writer.close(); 
		
	}

	/**
	 * Returns the number of dimensions of the object. For example, a set written by writeByteData
	 * has rank 3.
	 */
	@Override
	public int getRank(String nmrFilePath, String treePath)throws HDFException {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		int result = 0;
		result =writer.object().getRank(treePath);
		if(null!=writer)writer.close(); 
		return result;
	}



	/**
	 * Writes a {traces, 2, points} block into an existing int8 data set starting at offset, which
	 * holds one start index per dimension. Example: offset {8,0,0} with 4 traces fills traces 8 to
	 * 11 and leaves the rest untouched. The target must already exist with rank 3 and be large
	 * enough to hold offset plus the block size.
	 */
	@Override
	public void writeByteDataWithOffset(String nmrFilePath, String treePath,
			byte[][][] data, long[] offset, int traceNum) throws Exception {
		IHDF5Writer writer= HDF5Factory.configure(nmrFilePath).useUTF8CharacterEncoding().writer();
		// The shape comes from data[0][0], so data must be non-empty and every row must be that
		// long.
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
		// The block is placed by element offsets, not block indices, so offset {8,0,0} starts at
		// trace 8 whatever the block size.
		writer.int8().writeMDArrayBlockWithOffset(treePath, md, offset);
		
		if(null!=writer)writer.close(); 
		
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
		dTemp=writer.readDoubleMatrix(objPath);
		if(null!=writer)writer.close(); 
		
		return dTemp;
	}

	@Override
	public WorkSpace readWorkSpace(String nmrFilePath, String treePath,
			boolean isOnlyVerify) throws HDFException {
		return null;
	}

	public void writeWorkSpace(String nmrFilePath, String treePath,
			NmrDataSet nmrData) throws Exception {

	}

	@Override
	public ParameterSet readParameterSet(String nmrFilePath, String treePath,
			boolean isVerify) throws Exception {
		return null;
	}

	@Override
	public void writeParameterSet(String nmrFilePath, String treePath,
			ParameterSet set) throws Exception {
	}

	@Override
	public void writePS(String nmrFilePath, String treePath, String ps)
			throws Exception {
	}

	@Override
	public void writeFidSpec(String nmrFilePath, String treePath,
			AbstractFidSpectrumData fidSpect) throws Exception {
		
	}

	@Override
	public void writeParaUI(String nmrFilePath, String treePath,
			NmrData nmrData) throws Exception {
		
	}

	@Override
	public void writePeakIntel(String nmrFilePath, String treePath,
			NmrData nmrData) throws Exception {
		
	}

	@Override
	public String readPS(String nmrFilePath, String treePath, boolean isVerify)
			throws Exception {
		return null;
	}

	@Override
	public byte[] readLog(String nmrFilePath, String treePath) throws Exception {
		return null;
	}

	@Override
	public void writeRoutings(String nmrFilePath, String treePath,
			int currChannel, Map<Integer, Integer> channelRecvnoRelations)
			throws Exception {
		
	}

	@Override
	public void setCurrChannel(String nmrFilePath, String treePath,
			int currChannel) throws Exception {
		
	}

	@Override
	public void appendChannel(String nmrFilePath, String treePath,
			Map<Integer, Integer> recvnoChannelRelations) throws Exception {
		
	}

	@Override
	public String readRoutings(String nmrFilePath, String treePath)
			throws HDFException {
		return null;
	}

	@Override
	public String getRecv(String nmrFilePath, String treePath)
			throws HDFException {
		return null;
	}

	@Override
	public void writeWorkSpace(String nmrFilePath, String treePath,
			WorkSpace nmrData) throws Exception {
		
	}

	@Override
	public byte[] read3DPartByteArray(String nmrFilePath, String treePath,
			String index) throws HDFException {
		return null;
	}

	@Override
	public byte[] read3DPartByteArray_nTrace(String absolutePath, String treePath,
			String blockType, int traceNo) throws HDFException {
		return null;
	}

	@Override
	public int[] read3DBlockNums(String nmrFilePath, String treePath)
			throws HDFException {
		return null;
	}

	@Override
	public void write3DPartByteArray(String absolutePath, String treePath,
			String index, byte[][][] fidSpect) throws HDFException {
		
	}

	@Override
	public void createZeroFidSpec(String nmrFilePath, String fidSpectEncryPath,
			int[] blockNums, int blockSize, boolean isFid) throws HDFException {
		
	}

	@Override
	public void extend3DFidSpec_F2(String nmrFile, String treePath,
			int newBlockNum, boolean isFid) throws HDFException {
		
	}

	@Override
	public void write3DPartByteArray_nTrace(String absolutePath,
			String treePath, String index, byte[][][] encryptData)
			throws HDFException {
		
	}

	@Override
	public boolean verify(File file, String password, boolean isRecovery)
			throws HDFException {
		return false;
	}

	@Override
	public void writeStrMatrix(String absolutePath, String treePath,
			String[][] data) throws HDFException {
		
	}

	@Override
	public String[][] readStrMatrix(String absolutePath, String treePath)
			throws HDFException {
		return null;
	}

	@Override
	public void writeRoutings(String nmrFilePath, String treePath,
			String routings) throws Exception {

		
	}

	@Override
	public String getFnNum(String nmrFilePath) throws HDFException,
			JDOMException, IOException {
		return null;
	}

	@Override
	public void repack(String srcFile, String destFile, boolean isRecovery)
			throws HDFException {
		
	}

	@Override
	public String checkInPath(String filePath, String filePath2) {
		return null;
	}

	@Override
	public void extend3DFidSpec_F1(String nmrFile, String treePath,
			int newBlockNum) throws HDFException {
		
	}

	@Override
	public boolean isFileLocked(String nmrFilePath) {
		return false;
	}

}
