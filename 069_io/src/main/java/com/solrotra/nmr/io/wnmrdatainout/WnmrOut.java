package com.solrotra.nmr.io.wnmrdatainout;

import com.ndktools.javamd5.Mademd5;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterLong;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.hdfinteface.IHDFAdapter;
import com.solrotra.nmr.io.interfaces.IWnmrDataOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

public class WnmrOut implements IWnmrDataOut {
	/**
	 * Logger on the "DataIO" channel; the file methods log a begin line and an end line with the
	 * file path around their work.
	 */
	Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Marker text that createHDF5File puts at the end of the first history entry. clearLog keeps
	 * the log only up to the end of its first occurrence, so changing this text makes clearLog
	 * drop the creation entry of files written before the change.
	 */
	private static final String CREATE_FILE = "Create NMR file.";

	/**
	 * H5数据生成工具,新建H5
	 * @param saveFile:转换h5之后输出路径
	 * @param workspace:从workspace取出组装h5文件需要的数据
	 * @param passWord:密码
	 * @param isVerify
	 * @return boolean
	 */
	public boolean createHDF5File(File saveFile, WorkSpace workspace, String userName, 
			String passWord, boolean isVerify) throws HDFException {
		// An existing file is never overwritten: the method returns false at once. The steps run
		// in this order: create the parent folders, create the HDF5 file, store the password,
		// stamp createTime, append the creation history line, write the workspace contents, and
		// finally set the root type, vendor, title and hashed password attributes.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + saveFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (saveFile.exists())
					return false;
	
				createfolder(saveFile);
	
				writer = WnmrFactory.getWnmrIO();
				writer.createH5File(saveFile.getAbsolutePath(), true);
	
				if (passWord != null) {
					// Stores the password text as given. dataEncryptionPermissions at the end
					// writes a "password" attribute on "/" again, from Mademd5's hash of the same
					// value.
					writeAttr(saveFile, "", "password", passWord);
				}
				
				// Adds a root createTime attribute with millisecond precision.
				addNmrFileCreateAttr(saveFile, writer, userName);
	
				String who = userName;
				String version = NmrGlobal.getInstance().getVersion();
				String console = "";
				// If the host name cannot be resolved, it falls back to "unknown", so the history
				// line is still written.
				try {
					console = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e) {
					log.error("failed to get PC-name");
					console = "unknown";
				}
				// This local string named log holds the history entry, in the form "<user> ,
				// <version> , <host> , Create NMR file.". It hides the logger field only inside
				// this try block, which is why the catch below still reaches the logger.
				String log = who + " , " + version + " , " + console + " , " + CREATE_FILE;
	
				// Passing "" makes appendLog target "/log". On a new file that object does not
				// exist yet, so this becomes the first entry, with a timestamp in front.
				appendLog(saveFile, "", log);
	
				nmrTransformH5(saveFile, writer, workspace, "/", passWord, isVerify);
	
				dataEncryptionPermissions(writer, saveFile.getAbsolutePath(), "/", passWord,workspace);
			} catch (Exception e) {
				log.error(e.getMessage() + ";Save h5 failed!");
				if (e instanceof HDFException) {
					throw e;
				} else {
					throw new HDFException(16, 
							"Save h5 failed!");
				}
			} finally {
				log.info("end: " + saveFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * Creates an empty HDF5 file carrying only the createTime attribute, with no password, history
	 * log or workspace content. If the file already exists, it returns false and touches nothing.
	 */
	public boolean createHDF5File(File saveFile, String userName) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + saveFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (saveFile.exists())
					return false;
	
				createfolder(saveFile);
	
				writer = WnmrFactory.getWnmrIO();
				writer.createH5File(saveFile.getAbsolutePath(), true);
				
				addNmrFileCreateAttr(saveFile, writer, userName);
	
			} catch (Exception e) {
				log.error(e.getMessage() + ";Save h5 failed!");
				if (e instanceof HDFException) {
					throw e;
				} else {
					throw new HDFException(16, 
							"Save h5 failed!");
				}
			} finally {
				log.info("end: " + saveFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * 
	 * @param saveFile:要输出h5文件的路径
	 * @param writer：IHDFAdapter接口实例
	 * @param workspace:需要h5分析的资料集
	 * @param treePath:文件内目录
	 * @param passWord:密码
	 * @param isVerify
	 * @return boolean
	 */
	private boolean nmrTransformH5(File saveFile, IHDFAdapter writer, WorkSpace workspace, String treePath,
			String passWord, boolean isVerify) throws HDFException {
		// First writes the shapes, the active and status pulse sequences and the print template,
		// then walks the workspace contents; each part goes through a public writer that reopens
		// the file by path. Only the ACTIVE shape map is passed, so shapes always land in the
		// "shape" group here.
		try {
			String fileInternalPath = treePath;

			writeShapeInNmrFile(saveFile, CommonStruct.ParaStatus.ACTIVE, workspace.getShapeMap(), passWord, isVerify);
			writePSInNmrFile(saveFile, fileInternalPath + "/activeps", 
					workspace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE), passWord, isVerify);
			writePSInNmrFile(saveFile, fileInternalPath + "/statusps", 
					workspace.getPulseSequence(CommonStruct.ParaStatus.STATUS), passWord, isVerify);
			// The PROC "template" parameter holds a layout name. writeTemp resolves that name to
			// an XML file in the print template folder and stores the file's text.
			Parameter templatePara = workspace
					.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "template");
			if (templatePara != null) {
				writeTemp(saveFile, fileInternalPath + "/template", 
						templatePara.getStringValue(), passWord, isVerify);
			}

			NmrData[] np = workspace.getContents();//获取资料集中所有对象
			for (NmrData nmrData : np) {//遍历
				// The two UI parameter entries are matched by name before any type test, so
				// writeParaUI handles them whatever their class; writeParaUI writes them only when
				// they are NmrDataSet instances. Contents that match none of the branches below
				// are not written.
				if (("acquparas_ui".equals(nmrData.getName())) 
						|| ("procparas_ui".equals(nmrData.getName()))) {
					writeParaUI(saveFile.getAbsolutePath(), fileInternalPath, nmrData.getName(), nmrData);
				} else if (nmrData instanceof AbstractFidSpectrumData) {//fid或spec数据转换
					writeFidSpectrumDataInNmrFile(saveFile, fileInternalPath + "/" + nmrData.getName(),
							(AbstractFidSpectrumData) nmrData, passWord, isVerify);
				} else if (nmrData instanceof ParameterSet) {//参数集
					writeParameterSetInNmrFile(saveFile, fileInternalPath + "/" + nmrData.getName(),
							(ParameterSet) nmrData, passWord, isVerify);
				} else if (nmrData instanceof PeakList) {//peak
					writePeakListInNmrFile(saveFile, fileInternalPath + "/" + nmrData.getName(), passWord,
							(PeakList)nmrData,isVerify);
				} else if (nmrData instanceof IntegralList) {//积分
					writeIntegralListInNmrFile(saveFile, fileInternalPath + "/" + nmrData.getName(), passWord,
							(IntegralList)nmrData,isVerify);
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage() + ";nmrTransformH5 failed!");
			if (e instanceof HDFException) {
				try {
					throw e;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			throw new HDFException(15, "nmr Transform H5 failed!");
		}
		return true;
	}
	/**
	 * 
	 * @param nmrFile:要写入的nmr文件的路径
	 * @param treePath:文件内目录
	 * @param workspace:写入资料集
	 * @param passWord:密码
	 * @param isVerify
	 * @return boolean
	 */
	public boolean writeWorkSpaceInNmrFile(File nmrFile, String treePath, WorkSpace workspace, String passWord,
			boolean isVerify) throws HDFException {
		// Unlike createHDF5File, this method needs an existing file, and it returns false when the
		// file is locked.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
	
			if (!nmrFile.exists()) {
				throw new HDFException(17, 
						"NmrFile is not exists!");
			}
			
			checkFile(nmrFile.getAbsolutePath());
			
			IHDFAdapter writer = null;
			try {
	
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);
	
				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				// A root target rebuilds the whole file layout through nmrTransformH5 and then
				// sets the root attributes. Any other path stores the workspace as one object in
				// its own group, and tags that group with the workspace's simple class name as
				// "type".
				if (inPath.equals("/") || inPath.isEmpty()) {
					// write nmrfile
					nmrTransformH5(nmrFile, writer, workspace, "/", passWord, isVerify);
	
					// write file head and permissons
					dataEncryptionPermissions(writer, nmrFile.getAbsolutePath(), "/", passWord,workspace);
	
				} else {
					if (!writer.isExist(nmrFile.getAbsolutePath(), inPath)) {
						writer.createGroup(nmrFile.getAbsolutePath(), inPath);
					}
					writer.setAttr(nmrFile.getAbsolutePath(), inPath, "type", workspace.getClass().getSimpleName());
					if (workspace instanceof WorkSpace) {
						writer.writeWorkSpace(nmrFile.getAbsolutePath(), inPath, workspace);
					}
				}
	
			} catch (Exception e) {
				log.error(e.getMessage() + ";NmrDataSet data write failure!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
	
				throw new HDFException(14, 
						"NmrDataSet data write failure!");
			} finally {
				GlobalLock.setFtpIoFile("");
	
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * 写入参数集
	 * @param nmrFile:nmr文件路径
	 * @param treePath:文件内目录
	 * @param paras:写入参数集
	 * @param passWord:密码
	 * @param isVerify
	 * @return boolean
	 */
	public boolean writeParameterSetInNmrFile(File nmrFile, String treePath, ParameterSet paras, String passWord,
			boolean isVerify) throws HDFException {
		// Replaces the whole set at the mapped path. An existing object there is deleted first
		// through deleteObjectInNmrFile, which takes the same lock again and does its own lock and
		// verify checks.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
	
			if (!nmrFile.exists()) {
				throw new HDFException(17, 
						"NmrFile is not exists!");
			}
	
			checkFile(nmrFile.getAbsolutePath());
	
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);
	
				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				if (writer.isExist(nmrFile.getAbsolutePath(), inPath)) 
					deleteObjectInNmrFile(nmrFile, inPath);
				writer.writeParameterSet(nmrFile.getAbsolutePath(), inPath, paras);
	
				// For the set named "acqupara", the pulse sequence value is also copied to a root
				// "pulseseq" attribute. If such a set has no "pulseseq" entry, getStringValue is
				// called on null and the call ends as code 4.
				if ("acqupara".equals(paras.getName())) {
					Parameter pul = paras.getParameter("pulseseq");
					writeAttr(nmrFile, "", "pulseseq", pul.getStringValue());
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage() + ";Parameter file write failed!");
				if (e instanceof HDFException)
					throw (HDFException) e;
				else
					throw new HDFException(4, 
							"Parameter file write failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
	
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}
	
	/**
	 * 写入界面参数，H5专用
	 * @param filePath:nmr文件路径
	 * @param treePath:文件内部路径
	 * @param paraUiName:写入参数名
	 * @param obj：写入界面参数实例
	 * @return boolean
	 */
	public boolean writeParaUI(String filePath, String treePath, String paraUiName, Object obj) throws HDFException {
		// Only NmrDataSet input is written; any other object returns true without touching the
		// file. The contents are deep-copied through serialClone into a new set named paraUiName,
		// and the adapter writes that copy at treePath + "/" + paraUiName.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + filePath);
			
			if (!new File(filePath).exists()) {
				throw new HDFException(17, "NmrFile is not exists!");
			}
			checkFile(filePath);
			
			IHDFAdapter write = null;
			ByteArrayOutputStream bo = null;
			ObjectOutputStream oo = null;
			try {
				Object cloneObj = null;
				if (obj instanceof NmrDataSet) {
					String name = paraUiName;
	
					cloneObj = new NmrDataSet(name);
					// If serialClone fails it returns null, and Arrays.asList below then throws.
					// The catch reports that as code 36.
					NmrData[] contents = (NmrData[]) serialClone(((NmrDataSet) obj).getContents());
					((NmrDataSet) cloneObj).addNmrData(Arrays.asList(contents));
				} else {
					return true;
				}
				write = WnmrFactory.getWnmrIO();
				if (write.isFileLocked(filePath)) {
					log.info("File is locked: " + filePath);
					return false;
				}
				// Verification here always uses an empty password with checking turned off,
				// whatever password the file has.
				write.verify(new File(filePath), "", false);
				write.writeParaUI(filePath, treePath + "/" + paraUiName, (NmrData) cloneObj);
				return true;
			} catch (Exception e) {
				throw new HDFException(36, 
						"Write ParaUI file failed!");
			} finally {
				if (oo != null) {
					try {
						oo.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				if (bo != null) {
					try {
						bo.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				GlobalLock.setFtpIoFile("");
	
				log.info("end: " + filePath);
			}
		}
	}

	/**
	 * Makes a deep copy by writing the object into memory with Java serialization and reading it
	 * back, so every object in the graph must be Serializable. Any failure, such as a class that
	 * cannot be serialized, yields null instead of an exception.
	 */
	private Object serialClone(Object obj) {
		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		ByteArrayInputStream bi = null;
		ObjectInputStream oi = null;
		try {
			// 序列化
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);

			// 反序列化
			bi = new ByteArrayInputStream(bo.toByteArray());
			oi = new ObjectInputStream(bi);
			return oi.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
			if (bi != null) {
				try {
					bi.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
			if (oi != null) {
				try {
					oi.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
	}
	
	
	
	/**
	 * Deleting a path that does not exist is not an error, and the call still returns true.
	 * Verification uses an empty password with checking turned off.
	 */
	public boolean deleteObjectInNmrFile(File nmrFile, String treePath) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, "", false);

				if (writer.isExist(nmrFile.getAbsolutePath(), treePath))
					writer.deleteObject(nmrFile.getAbsolutePath(), treePath);

			} catch (Exception e) {
				log.error(e.getMessage() 
						+ ";delete failed: " + nmrFile.getAbsolutePath() + "|" + treePath);
				if (e instanceof HDFException) {
					throw e;
				}
				throw new HDFException(4, 
						"delete failed!");
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}
	/**
	 * Delegates with the shared password held in NmrUser.nmrfilePasswd.
	 */
	public boolean writeParameterSetInNmrFile(File nmrFile, String treePath, ParameterSet paras, boolean isVerify)
			throws HDFException {
		return writeParameterSetInNmrFile(nmrFile, treePath, paras, NmrUser.nmrfilePasswd, isVerify);
	}
	/**
	 * 写入单个参数
	 * @param nmrFile
	 * @param treePath
	 * @param para:参数实例
	 * @param passWord
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writeParameterInNmrFile(File nmrFile, String treePath, Parameter para, String passWord,
			boolean isVerify) throws HDFException {
		// The parameter set must already exist at the mapped path, otherwise code 17. A parameter
		// with the same name is deleted before parameterTransform writes the new one. The whole
		// set is then read back, and the MD5 of its toString becomes the set's checkcode, so the
		// code covers the set as it is after the change.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());

			if (!nmrFile.exists()) {
				throw new HDFException(17, 
						"NmrFile is not exists!");
			}

			checkFile(nmrFile.getAbsolutePath());

			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);

				if (!writer.isExist(nmrFile.getAbsolutePath(), inPath)) {

					throw new HDFException(17, "ParameterSet is not exist!");
				}

				if (writer.isExist(nmrFile.getAbsolutePath(), inPath + "/" + para.getName())) {
					writer.deleteObject(nmrFile.getAbsolutePath(), inPath + "/" + para.getName());
				}
				parameterTransform(writer, nmrFile.getAbsolutePath(), inPath, para);
				ParameterSet paraSet = writer.readParameterSet(nmrFile.getAbsolutePath(), inPath, false);
				writer.setAttr(nmrFile.getAbsolutePath(), inPath, "checkcode",
						MD5Check.getObjectMD5String(paraSet.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage() + ";Parameter file write failed!");
				if (e instanceof HDFException)
					throw (HDFException) e;
				else
					throw new HDFException(4, 
							"Write parameter failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * Delegates with NmrUser.nmrfilePasswd as the password.
	 */
	public boolean writeParameterInNmrFile(File nmrFile, String treePath, Parameter para, boolean isVerify)
			throws HDFException {
		return writeParameterInNmrFile(nmrFile, treePath, para, NmrUser.nmrfilePasswd, isVerify);
	}
	
	/**
	 * 写入参数
	 * @param nmrFile
	 * @param treePath
	 * @param paras
	 * @param list
	 * @param passWord
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writeParameterListInNmrFile(File nmrFile, String treePath,ParameterSet paras, 
			List<Parameter> list, String passWord,boolean isVerify) throws HDFException {
		// Writes each parameter in list into the set at the mapped path, then recomputes the set's
		// checkcode once from a read-back. Unlike writeParameterInNmrFile, it does not check that
		// the set exists and does not delete same-named entries first.
		synchronized (GlobalLock.ioLock) {

			log.info("begin: " + nmrFile.getAbsolutePath());
	
			if (!nmrFile.exists()) {
				throw new HDFException(17, 
						"NmrFile is not exists!");
			}
	
			checkFile(nmrFile.getAbsolutePath());
	
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);
				
				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				for(Parameter parameter:list){
					parameterTransform(writer, nmrFile.getAbsolutePath(), inPath,parameter);
				}
				ParameterSet paraSet = writer.readParameterSet(nmrFile.getAbsolutePath(), inPath, false);
				writer.setAttr(nmrFile.getAbsolutePath(), inPath, "checkcode",
						MD5Check.getObjectMD5String(paraSet.toString()));
				return true;
			} catch (Exception e) {
				log.error(e.getMessage() + ";Parameter file write failed!");
				if (e instanceof HDFException)
					throw (HDFException) e;
				else
					throw new HDFException(4, 
							"Parameter file write failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
	
				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
	}
	/**
	 * 刪除參數或目錄
	 */
	
	public boolean deleteParameterInNmrFile(File nmrFile, String treePath, String paraName, String passWord,
			boolean isVerify) throws HDFException {
		// The parameter must exist under the mapped set, otherwise code 17. After the delete, the
		// set is read back through WnmrIn, and the MD5 of its toString becomes the new checkcode,
		// the same rule writeParameterInNmrFile applies.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}

				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				if (!writer.isExist(nmrFile.getAbsolutePath(), inPath + "/" + paraName)) {
					throw new HDFException(17, "Parameter is not exists!");
				}

				writer.deleteObject(nmrFile.getAbsolutePath(), inPath + "/" + paraName);

				ParameterSet parameterSet = new WnmrIn().readParamSetInNmrFile(nmrFile, inPath, passWord, false);
				writer.setAttr(nmrFile.getAbsolutePath(), inPath, "checkcode",
						MD5Check.getObjectMD5String(parameterSet.toString()));
			} catch (Exception e) {
				log.error(e.getMessage() + ";Parameter file write failed!");
				if (e instanceof HDFException)
					throw (HDFException) e;
				else
					throw new HDFException(4, 
							"Parameter file write failed!");
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * Delegates with NmrUser.nmrfilePasswd as the password.
	 */
	public boolean deleteParameterInNmrFile(File nmrFile, String treePath, String paraName, boolean isVerify)
			throws HDFException {
		return deleteParameterInNmrFile(nmrFile, treePath, paraName, NmrUser.nmrfilePasswd, isVerify);
	}

	/**
	 * Maps one Parameter onto a dataset at paraSetPath + "/" + name. The dataset kind is chosen by
	 * the parameter's class and its IsArray flag, and the attributes are added afterwards. A class
	 * outside the four handled ones gets no dataset, but the attribute steps still run for it. Any
	 * failure is reported as code 5, for example a value that is not a CopyOnWriteArrayList or a
	 * null element hit during unboxing.
	 */
	private void parameterTransform(IHDFAdapter writer, String filePath, String paraSetPath, Parameter para)
			throws HDFException {
		try {
			if (para instanceof ParameterDouble) {
				if (para.IsArray()) {
					@SuppressWarnings("unchecked")
					List<Double> value = (CopyOnWriteArrayList<Double>) para.getValue();
					Double[] array = value.toArray(new Double[0]);
					double[] data = new double[array.length];
					for (int i = 0; i < data.length; i++) {
						data[i] = array[i];
					}
					writer.writeDoubleArray(filePath, paraSetPath + "/" + para.getName(), data);
				} else {
					writer.writeDouble(filePath, paraSetPath + "/" + para.getName(), (Double) para.getValue());
				}

			} else if (para instanceof ParameterInt) {
				if (para.IsArray()) {
					@SuppressWarnings("unchecked")
					List<Integer> value = (CopyOnWriteArrayList<Integer>) para.getValue();
					Integer[] array = value.toArray(new Integer[0]);
					int[] data = new int[array.length];
					for (int i = 0; i < data.length; i++) {
						data[i] = array[i];
					}
					writer.writeIntArray(filePath, paraSetPath + "/" + para.getName(), data);
				} else {
					int res = (Integer) para.getValue();
					writer.writeInt(filePath, paraSetPath + "/" + para.getName(), res);
				}
			} else if (para instanceof ParameterLong) {
				if (para.IsArray()) {
					@SuppressWarnings("unchecked")
					List<Long> value = (CopyOnWriteArrayList<Long>) para.getValue();
					Long[] array = value.toArray(new Long[0]);
					long[] data = new long[array.length];
					for (int i = 0; i < data.length; i++) {
						data[i] = array[i];
					}
					writer.writeLongArray(filePath, paraSetPath + "/" + para.getName(), data);
				} else {
					writer.writeLong(filePath, paraSetPath + "/" + para.getName(), (Long) para.getValue());
				}
			} else if (para instanceof ParameterString) {
				if (!para.IsArray()) {
					String value = (String) para.getValue();
					writer.write(filePath, paraSetPath + "/" + para.getName(), value.isEmpty() ? "" : value);
				} else {
					@SuppressWarnings("unchecked")
					List<String> value = (CopyOnWriteArrayList<String>) para.getValue();
					String[] array = value.toArray(new String[0]);
					Arrays.toString(array);
					writer.writeArray(filePath, paraSetPath + "/" + para.getName(), array);
				}
			}

			// Rules are written as a single string-array attribute named "rules". A null or empty
			// rule list writes nothing.
			if (para.getRules() != null && para.getRules().size() > 0) {
				String[] rule = para.getRules().toArray(new String[0]);
				writer.setArrayAttr(filePath, paraSetPath + "/" + para.getName(), "rules", rule);
			}

			// Each free-form attribute with a non-null value becomes an attribute of the same
			// name; entries whose value is null are left out.
			Map<String, String> attributes = para.getAttributes();
			for (String attrName : attributes.keySet()) {
				if (attributes.get(attrName) != null) {
					writer.setAttr(filePath, paraSetPath + "/" + para.getName(), attrName, attributes.get(attrName));
				}
			}

			if (para.getTrigger() != null) {
				writer.setAttr(filePath, paraSetPath + "/" + para.getName(), "trig", para.getTrigger());
			}

			// The "type" attribute is written on every parameter, after all other attributes.
			writer.setAttr(filePath, paraSetPath + "/" + para.getName(), "type", para.getType().toString());
		} catch (Exception e) {
			log.error(e.getMessage() + ";Parameter transform failed!");
			throw new HDFException(5, "Parameter transform failed!");
		}
	}

	/**
	 * 写入shape
	 * @param nmrFile
	 * @param status:状态(active或status)
	 * @param map
	 * @param passWord
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writeShapeInNmrFile(File nmrFile, CommonStruct.ParaStatus status, 
			Map<String, String> map, String passWord,boolean isVerify) throws HDFException {
		// An empty map returns true before the lock is taken or the file is checked. ACTIVE writes
		// into the "shape" group, and any other status writes into "shapes".
		if (map.isEmpty()) {
			return true;
		}

		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			String groupName = (status == CommonStruct.ParaStatus.ACTIVE) ? "shape" : "shapes";
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				// The group is created only once, and its "type" attribute is set to its own name.
				if (!writer.isExist(nmrFile.getAbsolutePath(), groupName)) {
					writer.createGroup(nmrFile.getAbsolutePath(), groupName);
					writer.setAttr(nmrFile.getAbsolutePath(), "/" + groupName, "type", groupName);
				}

				// Each map entry becomes a string dataset named by its key, holding the entry's
				// text.
				for (String key : map.keySet()) {
					String shapename = key;
					String message = map.get(key);

					String objpath = "/" + groupName + "/" + shapename;
					writer.write(nmrFile.getAbsolutePath(), objpath, message);
				}

				// The checkcode covers only the member names, not the shape contents. The names
				// are sorted case-insensitively and joined before hashing, e.g. members "b" and
				// "A" hash as "Ab".
				List<String> groupMembers = writer.getAllGroupMembers(nmrFile.getAbsolutePath(), groupName);
				Collections.sort(groupMembers, new Comparator<String>() {
					public int compare(String o1, String o2) {
						String str1 = o1.toString();
						String str2 = o2.toString();
						if (str1.compareToIgnoreCase(str2) < 0) {
							return -1;
						} else
							return 1;
					}
				});

				String nodeInfo = "";
				for (String name : groupMembers) {
					nodeInfo += name;
				}
				String md5code = MD5Check.getMD5String(nodeInfo);
				writer.setAttr(nmrFile.getAbsolutePath(), "/" + groupName, "checkcode", md5code);
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer ps failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(13, 
						"write shape  failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}

			return true;
		}
	}

	/**
	 * 写入PULSESEQUENCE
	 * @param nmrFile
	 * @param treePath
	 * @param message:pulseseq内容
	 * @param passWord
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writePSInNmrFile(File nmrFile, String treePath, String message, 
			String passWord,boolean isVerify) throws HDFException {
		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			// Stores the pulse sequence text at treePath as it is given; this path is not mapped
			// through checkInPath.
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);
				writer.writePS(nmrFile.getAbsolutePath(), treePath, message);

			} catch (Exception e) {
				log.error(e.getMessage() + ",writer ps failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(13, 
						"writer ps or log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean writeRoutings(File nmrFile, String treePath, int currChannel,
			Map<Integer, Integer> recvnoChannelRelations) throws HDFException {
		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			// Hands currChannel and recvnoChannelRelations to the adapter for storage at treePath.
			// Verification uses an empty password with checking turned off.
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, "", false);
				writer.writeRoutings(nmrFile.getAbsolutePath(), treePath, currChannel, recvnoChannelRelations);
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer rout failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(34, 
						"writer ps or log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean setCurrChannel(File nmrFile, String treePath, int currChannel) throws HDFException {
		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			// The routings object must already exist at treePath, otherwise code 17 is raised
			// inside the try. Verification uses an empty password with checking turned off.
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, "", false);
				// 判断h5中是否存在routings信息
				if (!writer.isExist(nmrFile.getAbsolutePath(), treePath)) {
					throw new HDFException(17, "The routings in nmrFile is not exists!");
				}

				writer.setCurrChannel(nmrFile.getAbsolutePath(), treePath, currChannel);
			} catch (Exception e) {
				log.error(e.getMessage() + ",set currChannel failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(34, 
						"writer ps or log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}
	
	/**
	 * 数据以byte形式写入h5
	 * @param nmrFile：目标nmr文件路径
	 * @param treePath:文件内部路径
	 * @param message:写入数据
	 * @param passWord
	 * @param isVerify
	 * @return boolean
	 */
	public boolean writeStrToByte(File nmrFile, String treePath, String message, 
			String passWord,boolean isVerify) throws HDFException {
		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			// A null or empty message deletes the object at treePath instead of writing it.
			// Otherwise the text is stored as UTF-8 bytes, its "type" attribute is set to the last
			// path segment, and its checkcode is set to the MD5 of the text. All failures are
			// reported as code 36.
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			ByteArrayOutputStream bo = null;
			ObjectOutputStream oo = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);
				if (message != null && !message.isEmpty()) {
					// The type is the text after the last "/", e.g. "/a/log" gives "log". For a
					// path without any "/", lastIndexOf returns -1, so the whole path becomes the
					// type.
					String type = treePath.substring(treePath.lastIndexOf("/") + 1, treePath.length());
					
					writer.writeByteData(nmrFile.getAbsolutePath(), treePath, message.getBytes("UTF-8"));
					writer.setAttr(nmrFile.getAbsolutePath(), treePath, "type", type);
					writer.setAttr(nmrFile.getAbsolutePath(), treePath, "checkcode", MD5Check.getMD5String(message));
				} else {
					writer.deleteObject(nmrFile.getAbsolutePath(), treePath);
				}

			} catch (Exception e) {
				throw new HDFException(36, 
						"Failed to Write Log of hdf file!");
			} finally {
				if (oo != null) {
					try {
						oo.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				if (bo != null) {
					try {
						bo.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}

			return true;
		}
	}

	/**
	 * 写入操作历史记录
	 * @param nmrFile
	 * @param treePath
	 * @param logText
	 * @throws HDFException
	 */
	
	public void appendLog(File nmrFile, String treePath, String logText) throws HDFException {
		// Adds one timestamped line to the history at treePath + "/log". Null or empty text writes
		// nothing, and a locked file makes the method return silently.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			String path = treePath + "/log";
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return;
				}
				writer.verify(nmrFile, "", false);
				if (logText == null || logText.isEmpty()) {
					return;
				} else if (!writer.isExist(nmrFile.getAbsolutePath(), path)) {
					SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					logText = simple.format(new Date()) + " " + logText;
					writeStrToByte(nmrFile, path, logText, "", false);
				} else {
					byte[] data = writer.readLog(nmrFile.getAbsolutePath(), path);

					String oldMessage = "";
					// A history over 400000 bytes is dropped and restarts with only the new entry.
					// Otherwise the UTF-8 text is decoded and its NUL characters are stripped
					// before the new entry is appended.
					if (data.length > 400000) {
						log.warn("###Clear Log,the file is " + nmrFile);
					} else {
						oldMessage = new String(data, "UTF-8");
						oldMessage  = oldMessage.replace("\0","");
					}
					// Entries are separated by CRLF, and the separator is added only when earlier
					// text remains.
					if (!oldMessage.isEmpty())
						oldMessage += "\r\n";
					SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					logText = oldMessage + simple.format(new Date()) + " " + logText;

					writer.writeByteData(nmrFile.getAbsolutePath(), path, logText.getBytes("UTF-8"));
					// The checkcode is recomputed over the whole new text after every append.
					writer.setAttr(nmrFile.getAbsolutePath(), path, "checkcode", MD5Check.getMD5String(logText));
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer log failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(13, 
						"writer log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
	}

	
	/**
	 * Trims the history back to its creation entry by keeping everything up to the end of the
	 * first CREATE_FILE text. For example, "T1 u , v , h , Create NMR file.\r\nT2 edit" becomes
	 * "T1 u , v , h , Create NMR file.". A log without that text is deleted outright, and an
	 * absent or empty log leaves the file unchanged.
	 */
	public void clearLog(File nmrFile, String treePath) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			String path = treePath + "/log";
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return;
				}
				writer.verify(nmrFile, "", false);
				if (!writer.isExist(nmrFile.getAbsolutePath(), path)) {
					return;
				} else {
					byte[] data = writer.readLog(nmrFile.getAbsolutePath(), path);
					if (data == null || data.length == 0) {
						return;
					}
					// 判断是否只有创建时的log
					String allMessage = new String(data, "UTF-8");

					String createMessage = "";
					if (allMessage.contains(CREATE_FILE)) {
						int index = allMessage.indexOf(CREATE_FILE);
						createMessage = allMessage.substring(0, index + CREATE_FILE.length());
						writer.writeByteData(nmrFile.getAbsolutePath(), path, createMessage.getBytes("UTF-8"));
						writer.setAttr(nmrFile.getAbsolutePath(), path, "checkcode",
								MD5Check.getMD5String(createMessage));
					} else {
						// deleteObjectInNmrFile takes the same lock again and does its own lock
						// and verify checks.
						deleteObjectInNmrFile(nmrFile, path);
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer log failed!");
				if (e instanceof HDFException) {
					throw (HDFException) e;
				}
				throw new HDFException(13, 
						"writer log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
	}
	/**
	 * 清理电子签名
	 * @param filePath
	 * @param treePath
	 * @throws HDFException
	 */
	public void clearES(File filePath, String treePath) throws HDFException {
		// Deletes the whole signature object at treePath + "/esignature" if it exists. Unlike the
		// other writers, this method calls no verify before deleting.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + filePath.getAbsolutePath());
			checkFile(filePath.getAbsolutePath());
			String path = treePath + "/esignature";
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(filePath.getAbsolutePath())) {
					log.info("File is locked: " + filePath.getAbsolutePath());
					return;
				}

				if (!writer.isExist(filePath.getAbsolutePath(), path)) {
					return;
				} else {
					writer.deleteObject(filePath.getAbsolutePath(), path);
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer log failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(13, 
						"writer log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + filePath.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Adds a timestamped "| signature" line to treePath + "/esignature". A null or empty signature
	 * writes nothing.
	 */
	public void appendESignature(File nmrFile, String treePath, String signature) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			String path = treePath + "/esignature";
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return;
				}
				writer.verify(nmrFile, "", false);
				if (signature == null || signature.isEmpty()) {
					return;
				} else if (!writer.isExist(nmrFile.getAbsolutePath(), path)) {
					// The pattern's trailing space plus " | " puts two spaces between the time and
					// the bar.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
					String message = formatter.format(new Date()) + " | " + signature;
					writeStrToByte(nmrFile, path, message, "", false);
				} else {
					byte[] data = writer.readLog(nmrFile.getAbsolutePath(), path);
					// Before appending, the stored bytes must still match their stored checkcode;
					// a mismatch raises code 10 inside the try.
					String md5Code = writer.getAttr(nmrFile.getAbsolutePath(), path, "checkcode");
					if (!MD5Check.check(MD5Check.getMD5String(data), md5Code)) {
						throw new HDFException(10, 
								"The signature was illegally modified!");
					}
					String oldMessage = new String(data, "UTF-8");

					// Stored signature text over 6500 bytes is discarded. The new text then starts
					// with CRLF followed only by the new line.
					if (data.length > 6500) {
						log.warn("###Clear ESignature,the file is " + nmrFile);
						oldMessage = "";
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
					String logText = formatter.format(new Date()) + " | " + signature;
					logText = oldMessage + "\r\n" + logText;

					writer.writeByteData(nmrFile.getAbsolutePath(), path, logText.getBytes("UTF-8"));
					// The checkcode is recomputed over the full text, so the next append's
					// integrity check passes.
					writer.setAttr(nmrFile.getAbsolutePath(), path, "checkcode", MD5Check.getMD5String(logText));
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer log failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(13, 
						"writer log failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
	}

	/**
	 * write layout to nmrFile
	 * 
	 * @param nmrFile
	 * @param treePath
	 * @param layout
	 * @param passWord
	 * @param isVerify
	 * @throws HDFException
	 */
	public boolean writeTemp(File nmrFile, String treePath, String layout, 
			String passWord,boolean isVerify) throws HDFException  {
		// A null or empty layout name returns false without touching the file. A name without
		// ".xml" gets that suffix added, and the file is looked up in the print template folder
		// given by SystemPathManager.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			if (layout == null || layout.isEmpty()) {
				return false;
			}
			String layoutName = layout;
			if (!layout.endsWith(".xml")) {
				layoutName = layout + ".xml";
			}
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				// The "type" attribute is the last path segment, e.g. "/template" gives
				// "template".
				String type = treePath.substring(treePath.lastIndexOf("/") + 1, treePath.length());
				String path = SystemPathManager.getDataPrintTempPath().getAbsolutePath() + File.separator + layoutName;

				// readLayoutContent returns "" for a file that does not exist, and that empty text
				// is still written together with its checkcode.
				String message = readLayoutContent(path);
				writer.write(nmrFile.getAbsolutePath(), treePath, message);
				writer.setAttr(nmrFile.getAbsolutePath(), treePath, "type", type);
				writer.setAttr(nmrFile.getAbsolutePath(), treePath, "checkcode", MD5Check.getMD5String(message));
			} catch (Exception e) {
				throw new HDFException(36, 
						"Failed to Write Log of hdf file!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean writePrintTemp(File nmrFile, String treePath, String layoutInfo, 
			String passWord, boolean isVerify) throws HDFException {
		// Stores the layout the same way as writeTemp, but takes the text directly instead of
		// reading it from the template folder. Null or empty text returns false before the file is
		// checked.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			if (layoutInfo == null || layoutInfo.isEmpty()) {
				return false;
			}
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				String type = treePath.substring(treePath.lastIndexOf("/") + 1, treePath.length());

				writer.write(nmrFile.getAbsolutePath(), treePath, layoutInfo);
				writer.setAttr(nmrFile.getAbsolutePath(), treePath, "type", type);
				writer.setAttr(nmrFile.getAbsolutePath(), treePath, "checkcode", MD5Check.getMD5String(layoutInfo));
			} catch (Exception e) {
				throw new HDFException(36, 
						"Failed to Write print template in hdf file!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * Reads the file line by line in the platform's default charset and ends each line with "\n",
	 * including the last one, so CRLF input comes back with LF only. On an IOException, the text
	 * read so far is returned.
	 */
	private String readLayoutContent(String filePath) {
		log.info("begin: " + filePath);
		BufferedReader reader = null;
		StringBuffer sbf = new StringBuffer();
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return "";
			}
			reader = new BufferedReader(new FileReader(file));
			String tempStr;
			// 一次读入一行，直到读入null为文件结束
			while ((tempStr = reader.readLine()) != null) {
				sbf.append((tempStr + "\n"));
			}
			reader.close();
			return sbf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			log.info("end: " + filePath);
		}
		return sbf.toString();
	}
	
	/**
	 * The target always ends in "multdisp": a path that does not end in it gets "/multdisp"
	 * appended, e.g. "/spec1" becomes "/spec1/multdisp". A null or empty list deletes that object
	 * instead.
	 */
	public boolean writeMultdisp(File nmrFile, String treePath, List<String> message) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			ByteArrayOutputStream bo = null;
			ObjectOutputStream oo = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17,
							"NmrFile is not exists!");
				}
				if(!treePath.endsWith("multdisp"))
					treePath += "/multdisp";
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, "", false);
				
				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				
				if (message != null && !message.isEmpty()) {
					
					// Each entry is followed by CRLF, e.g. ["a","b"] gives "a\r\nb\r\n"; the MD5
					// of that joined text becomes the checkcode.
					String multdisp = "";
					for(String string:message)
					multdisp += string + "\r\n";
					
					writer.writeByteData(nmrFile.getAbsolutePath(), inPath, multdisp.getBytes("UTF-8"));
					writer.setAttr(nmrFile.getAbsolutePath(), inPath, "type", "multdisp");
					writer.setAttr(nmrFile.getAbsolutePath(), inPath, "checkcode", MD5Check.getMD5String(multdisp));
				} else
					writer.deleteObject(nmrFile.getAbsolutePath(), inPath);
			} catch (Exception e) {
				throw new HDFException(36,"Failed to write multdisp of hdf file!");
			} finally {
				if (oo != null) {
					try {
						oo.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				if (bo != null) {
					try {
						bo.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}

			return true;
		}
	}
	
	/**
	 * 写入peaklist
	 * @param nmrFile：nmr文件路径
	 * @param treePath：文件内部路径
	 * @param passWord
	 * @param peaklist:peaklist实例
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writePeakListInNmrFile(File nmrFile, String treePath, String passWord, PeakList peaklist,
			boolean isVerify) throws HDFException {
		// The double-array form only decides the branch: a null result deletes the object at the
		// mapped path, and otherwise the whole PeakList is handed to writePeakIntel.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);
				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				
				double[][] array = peaklist.peakListToDoubleArray();
				if (array != null) {
					writer.writePeakIntel(nmrFile.getAbsolutePath(), inPath, peaklist);
				} else {
					writer.deleteObject(nmrFile.getAbsolutePath(), inPath);
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer peakList failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(29, 
						"writer peakList failed!");
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}

			return true;
		}
	}

	/**
	 * Delegates with NmrUser.nmrfilePasswd. This synchronized block and the one inside the
	 * delegate use the same reentrant monitor.
	 */
	public boolean writePeakListInNmrFile(File nmrFile, String treePath, PeakList peaklist, boolean isVerify)
			throws HDFException {
		synchronized (GlobalLock.ioLock) {
			return writePeakListInNmrFile(nmrFile, treePath, NmrUser.nmrfilePasswd, peaklist, isVerify);
		}
	}
	
	/**
	 * 写入integralList数值
	 * @param nmrFile：nmr文件路径
	 * @param treePath：文件内部路径
	 * @param passWord
	 * @param integerallist:integralList实例
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writeIntegralListInNmrFile(File nmrFile, String treePath, String passWord,
			IntegralList integerallist, boolean isVerify) throws HDFException {
		// Follows the same rule as writePeakListInNmrFile: a null integralListToDoubleArray result
		// deletes the object, and otherwise the list goes to writePeakIntel.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				double[][] array = integerallist.integralListToDoubleArray();
				if (array != null) {
					writer.writePeakIntel(nmrFile.getAbsolutePath(), inPath, integerallist);
				} else {
					writer.deleteObject(nmrFile.getAbsolutePath(), inPath);
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",writer IntegralList failed!");
				if (e instanceof HDFException) {
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				throw new HDFException(30, 
						"writer IntegralList failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}

			return true;
		}
	}

	/**
	 * Delegates with NmrUser.nmrfilePasswd as the password.
	 */
	public boolean writeIntegralListInNmrFile(File nmrFile, String treePath, IntegralList integerallist,
			boolean isVerify) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			return writeIntegralListInNmrFile(nmrFile, treePath, NmrUser.nmrfilePasswd, integerallist, isVerify);
		}
	}
	
	/**
	 * Delegates with NmrUser.nmrfilePasswd as the password.
	 */
	public boolean writePSInNmrFile(File nmrFile, String treePath, String ps, boolean isVerify) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			return writePSInNmrFile(nmrFile, treePath, ps, NmrUser.nmrfilePasswd, isVerify);
		}
	}
	/**
	 * 写入FID或spectrum数据
	 * @param nmrFile:文件路径
	 * @param treePath：文件内部路径
	 * @param fidSpect：AbstractFidSpectrumData实例
	 * @param passWord
	 * @param isVerify
	 * @return
	 * @throws HDFException
	 */
	public boolean writeFidSpectrumDataInNmrFile(File nmrFile, String treePath, AbstractFidSpectrumData fidSpect,
			String passWord, boolean isVerify) throws HDFException {
		// Writes the complete FID or spectrum at the mapped path.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				 writer.writeFidSpec(nmrFile.getAbsolutePath(), inPath, fidSpect);
				// For a spectrum, a non-empty 3D plane description is also stored as the
				// "planeInfoFor3D" attribute. This goes through writeAttr, which needs the object
				// just written to exist.
				if (fidSpect instanceof SpectrumData) {//对于3D Spec的plane数据需要放入文件属性中
					String planeInfo = ((SpectrumData) fidSpect).getPlaneInfoFor3D();
					if (planeInfo != null && !planeInfo.isEmpty()) {
						writeAttr(nmrFile, inPath, "planeInfoFor3D", planeInfo);
					}
				}

			} catch (Exception e) {
				log.error(e.getMessage() + ";Write AbstractFidSpectrumData file failed!");
				if (e instanceof HDFException)
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				throw new HDFException(3, 
						"Write AbstractFidSpectrumData file failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean writeFidSpectrumDataInNmrFile(File nmrFile, String treePath, AbstractFidSpectrumData fidSpect,
			boolean isVerify) throws HDFException {
		// Delegates with NmrUser.nmrfilePasswd as the password.
		synchronized (GlobalLock.ioLock) {
			return writeFidSpectrumDataInNmrFile(nmrFile, treePath, fidSpect, NmrUser.nmrfilePasswd, isVerify);
		}
	}

	/**
	 * 写入FID或spectrum数据的一部分
	 * @param nmrFile
	 * @param treePath
	 * @param fidSpect
	 * @param passWord
	 * @param index:起始trace索引
	 * @param isVerify
	 * @return 
	 * @throws HDFException
	 */
	public boolean writeFidSpectrumPartDataInNmrFile(File nmrFile, String treePath, AbstractFidSpectrumData fidSpect,
			String passWord, int index, boolean isVerify) throws HDFException {
		// Overwrites traces of an existing FID or spectrum, starting at trace index. The object
		// must already carry "tracenum", and the start must lie between 0 and tracenum-1.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17,
							"NmrFile is not exists!");
				}
				if (index < 0) {
					throw new HDFException(38, 
							"trace index is invalid!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				int traceNum = fidSpect.getTraceNum();
				// The traces are encrypted by IOUtil.fidSpecEncrypt before the bounds checks run.
				byte[][][] encryptData = IOUtil.fidSpecEncrypt(fidSpect);
				int trace = writer.getIntAttr(nmrFile.getAbsolutePath(), inPath, "tracenum");
				if (index >= trace) {
					throw new HDFException(38, 
							"trace index is invalid!");
				}
				// A stored pointnum of 0 counts as unset and is replaced by the incoming point
				// count. Otherwise the counts must match or code 28 is raised, e.g. a stored 1024
				// against an incoming 2048 fails.
				int point = writer.getIntAttr(nmrFile.getAbsolutePath(), inPath, "pointnum");
				if (point == 0)
					writer.setAttr(nmrFile.getAbsolutePath(), inPath, "pointnum",
							Math.max(fidSpect.getPointNum(), point));
				else if (point != fidSpect.getPointNum())
					throw new HDFException(28, 
							"Different points");

				// Only the first offset axis is set, so the block lands at trace index with the
				// other two offsets at 0. For example, index 4 with traceNum 2 writes traces 4 and
				// 5.
				long[] offset = new long[3];
				offset[0] = index;
				writer.writeByteDataWithOffset(nmrFile.getAbsolutePath(), inPath, encryptData, offset, traceNum);

				// The checkcode is recomputed over the whole byte array read back, not only the
				// part just written. A null read raises code 35.
				byte[] byteArray = writer.readByteArray(nmrFile.getAbsolutePath(), inPath);
				if (byteArray != null) {
					writer.setAttr(nmrFile.getAbsolutePath(), inPath, "checkcode",
							MD5Check.getMD5String(byteArray));
				} else {
					throw new HDFException(35, 
							"readByteArray failed.");
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ";Write AbstractFidSpectrumData file failed!");
				if (e instanceof HDFException)
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				throw new HDFException(3,
						"Write AbstractFidSpectrumData file failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean writeFidSpectrumPartDataInNmrFile(File nmrFile, String treePath, AbstractFidSpectrumData fidSpect,
			int index, boolean isVerify) throws HDFException {
		// Delegates with NmrUser.nmrfilePasswd as the password.
		synchronized (GlobalLock.ioLock) {
			return writeFidSpectrumPartDataInNmrFile(nmrFile, treePath, fidSpect, NmrUser.nmrfilePasswd, index,
					isVerify);
		}
	}
	
	/**
	 * 修改h5属性
	 * @param nmrFile
	 * @param treePath
	 * @param attrName
	 * @param value
	 * @return
	 * @throws HDFException
	 */
	public boolean writeAttr(File nmrFile, String treePath, String attrName, String value) throws HDFException {
		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			// Sets one string attribute on an object that already exists, with verification using
			// an empty password and checking turned off. Every failure is reported as code 39,
			// including a missing file or a missing object.
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter write = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				write = WnmrFactory.getWnmrIO();
				if (write.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}

				write.verify(nmrFile, "", false);

				String inPath = write.checkInPath(nmrFile.getAbsolutePath(), treePath);
				if (!write.isExist(nmrFile.getAbsolutePath(), inPath)) {
					throw new HDFException(17, 
							"Object(" + inPath + ") is not exists!");
				}

				write.setAttr(nmrFile.getAbsolutePath(), inPath, attrName, value);
			} catch (Exception e) {
				throw new HDFException(39, 
						"Modified attribute error.");
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	/**
	 * 对h5文件写操作，生成数据加密等权限信息
	 * @param writer
	 * @param filePath:h5 文件路径
	 * @param target:需要写入内部路径
	 * @param passWord
	 * @return true/false
	 * @throws HDFException
	 */
	private boolean dataEncryptionPermissions(IHDFAdapter writer, String filePath, 
			String target, String passWord,WorkSpace workspace) throws HDFException {

		// Sets "type" (the workspace's simple class name), "vendor" and "title" on target, then
		// the "password" attribute as Mademd5's hash. A null password leaves the password
		// attribute as it was. Any failure becomes code 6.
		try {
			writer.setAttr(filePath, target, "type", workspace.getClass().getSimpleName());
			writer.setAttr(filePath, target, "vendor", workspace.getVendor().toString());
			writer.setAttr(filePath, target, "title", workspace.getTitle());

			if (passWord != null && passWord.trim() != "") {
				Mademd5 md5 = new Mademd5();
				writer.setAttr(filePath, target, 
						"password", md5.toMd5(passWord));
			}
		} catch (Exception e) {
			log.error(e.getMessage() + ";Create permission failed!");
			throw new HDFException(6, 
					"Create permission failed!");
		}

		return true;
	}

	/**
	 * 文件加密方法
	 * 
	 * @param nmrFile
	 * @param newPassword
	 * @return
	 * @throws HDFException
	 */
	public boolean setNmrFilePassWord(File nmrFile, String newPassword) throws HDFException {
		// A non-empty new password replaces the root "password" attribute with its MD5 and returns
		// true. No existence check or verify runs first.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}

				if (!"".equals(newPassword)) {
					writer.setAttr(nmrFile.getAbsolutePath(), "/", "password",
							MD5Check.getMD5String(newPassword));// 重新设置密码
					return true;
				}
				// An empty new password clears protection instead. If the stored value is " " or
				// the MD5 of "", no password was set and false is returned; otherwise the MD5 of
				// "" is stored.
				String oldPassword = writer.getAttr(nmrFile.getAbsolutePath(), "/",
						"password");

				if (" ".equals(oldPassword)
						|| MD5Check.getMD5String("").equals(oldPassword)) {
					return false;// 文件以前无密码
				}
				writer.setAttr(nmrFile.getAbsolutePath(), "/", "password",
						MD5Check.getMD5String(newPassword));// 取消密码

			} catch (Exception e) {
				log.error(e.getMessage() + ",Set NmrFilePassWord failed!");
				throw new HDFException(25, 
						"Set NmrFilepassWord failed!");
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean setNmrFileLock(File nmrFile, boolean lock, String userName) throws HDFException {
		// 加锁，避免并发错误
		synchronized (GlobalLock.ioLock) {
			// Writes the lock flag as the text "true" or "false", plus the "lockuser" attribute,
			// which is empty when unlocking. No isFileLocked check is made, so this also runs on a
			// file that the other writers refuse.
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {

				writer = WnmrFactory.getWnmrIO();

				if (lock) {
					writer.setAttr(nmrFile.getAbsolutePath(), "/", "lock", "true");

					writer.setAttr(nmrFile.getAbsolutePath(), "/", "lockuser", userName);
				} else {
					writer.setAttr(nmrFile.getAbsolutePath(), "/", "lock", "false");
					writer.setAttr(nmrFile.getAbsolutePath(), "/", "lockuser", "");

				}

			} catch (Exception e) {
				log.error(e.getMessage() + ",Set setNmrFileLock failed!");
				throw new HDFException(25, 
						"SetNmrFileLock failed!");
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
		return false;
	}

	/**
	 * 向H5属性内增加资料集创建属性
	 * @param nmrFile
	 * @param writer
	 * @param editor
	 * @return
	 * @throws HDFException
	 */
	private boolean addNmrFileCreateAttr(File nmrFile,IHDFAdapter writer, String editor) throws HDFException {
		try {
			// createTime uses a pattern ending in "S", which adds milliseconds; any failure
			// becomes code 7.
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");
			writer.setAttr(nmrFile.getAbsolutePath(), "/", 
					"createTime", simple.format(new Date()));

		} catch (Exception e) {
			log.error(e.getMessage() + ";NmrFile Add Property Failed!");
			throw new HDFException(7, 
					"NmrFile Add Property Failed!");
		}
		return true;
	}

	/**
	 * 如果文件夹不存在，则自动创建文件夹
	 * 
	 * @param file
	 */
	private void createfolder(File file) {
		// Creates missing parent directories only when the file itself does not exist; the result
		// of mkdirs is not checked.
		if (!file.exists()) {
			String path = file.getParentFile().getAbsolutePath();
			new File(path).mkdirs();
		}
	}

	public boolean checkH5ObjectExists(File nmrFile, String treePath) throws HDFException {
		// Reports whether treePath exists in the file. As a side effect, createfolder may create
		// the parent directories of a file that does not exist yet. There is no catch here, so
		// HDFExceptions from the adapter propagate to the caller.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			IHDFAdapter open = null;
			try {
				open = WnmrFactory.getWnmrIO();
				createfolder(nmrFile);
				if (!open.isExist(nmrFile.getAbsolutePath(), treePath)) {
					return false;
				}
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}

			return true;
		}
	}

	public boolean writeFid(File fidFilePath, FidData fidData, ParameterSet paraSet) {
		return false;
	}

	public boolean writeSpectrum(File specFilePath, SpectrumData spectrumData, ParameterSet paraSet) {
		return false;
	}

	public boolean writeParams(File paraFile, ParameterSet parameterSet) {
		return false;
	}

	private void checkFile(String nmrFilePath) {
	}

	public boolean write3DPartFidSpetrumInNmrFile(File nmrFile, String treePath, String indexInfo,
			AbstractFidSpectrumData fidSpect, boolean isSpectrum, String passWord, boolean isVerify)
			throws HDFException {
		// Writes one encrypted block of a 3D FID or spectrum, named by indexInfo. For FID data the
		// index must start with "F3-F2", otherwise code 35; spectra accept any index text.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				if (!isSpectrum && !indexInfo.startsWith("F3-F2")) {
					throw new HDFException(35, 
							"Input index information is invalid:" + indexInfo);
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}

				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				// The block is encrypted through IOUtil.fidSpecEncrypt, and the adapter places it
				// by indexInfo.
				byte[][][] encryptData = IOUtil.fidSpecEncrypt(fidSpect);
				writer.write3DPartByteArray_nTrace(nmrFile.getAbsolutePath(), inPath, indexInfo, encryptData);
			} catch (Exception e) {
				log.error(e.getMessage() + ";Write AbstractFidSpectrumData file failed!");
				if (e instanceof HDFException) {
					throw e;
				}
				throw new HDFException(3, 
						"Write AbstractFidSpectrumData file failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean writeZero3DFidSpecData(File nmrFile, String treePath, int[] blockNums,
			boolean isSpectrum, String passWord, boolean isVerify) throws HDFException {
		// Fills a 3D FID or spectrum with zeros, one block at a time. The last path segment must
		// be "fid" or "spec", otherwise false is returned.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			try {
				IHDFAdapter writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				AbstractFidSpectrumData fidSpec = null;
				// The same zero array of shape [blockNums[1]][2][blockNums[0]] is reused for every
				// block. For example, blockNums {1024, 64, 8} writes 8 blocks of 64 x 2 x 1024
				// floats.
				float[][][] data = new float[blockNums[1]][2][blockNums[0]];
				String pathName = treePath.substring(treePath.lastIndexOf("/") + 1);

				if ("fid".equals(pathName)) {
					fidSpec = new FidData(pathName, CommonStruct.Dimension.DIM_3);
				} else if ("spec".equals(pathName)) {
					fidSpec = new SpectrumData(pathName, CommonStruct.Dimension.DIM_3);
				} else {
					return false;
				}

				// The blocks get the indices "F3-F2-0", "F3-F2-1" and so on. Each nested write
				// uses an empty password, verification off and the FID index rule, whatever
				// passWord and isVerify are; the first write that returns false stops the loop.
				for (int i = 0; i < blockNums[2]; i++) {
					fidSpec.setData(data);
					boolean ret = write3DPartFidSpetrumInNmrFile(nmrFile, treePath, 
							"F3-F2-" + i, fidSpec,false, "", false);
					if (ret == false) {
						return false;
					}
				}
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean createZeroFidSpec(File nmrFile, String treePath, int[] blockNums,
			CommonStruct.Dimension dim, boolean isSpec, String passWord, boolean isVerify)
			throws HDFException {
		// Has the adapter allocate a zero-filled FID or spectrum in a single call. The dimension
		// is passed as its enum ordinal, so reordering CommonStruct.Dimension changes what gets
		// stored.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			IHDFAdapter writer = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}
				writer.verify(nmrFile, passWord, isVerify);

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				writer.createZeroFidSpec(nmrFile.getAbsolutePath(), inPath, blockNums, dim.ordinal(), isSpec);

			} catch (Exception e) {
				log.error(e.getMessage() + ";Write AbstractFidSpectrumData file failed!");
				if (e instanceof HDFException)
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				throw new HDFException(3, "Write AbstractFidSpectrumData file failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean extend3DFidSpec_F2(File nmrFile, String treePath, int newTraceNum, boolean isSpec,
			String passWord, boolean isVerify) throws HDFException {
		// Has the adapter grow a 3D FID or spectrum along F2 to newTraceNum traces; the path is
		// mapped before verify runs.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				IHDFAdapter writer = null;
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);

				writer.verify(nmrFile, passWord, isVerify);
				writer.extend3DFidSpec_F2(nmrFile.getAbsolutePath(), inPath, newTraceNum, isSpec);

			} catch (Exception e) {
				log.error(e.getMessage() + ";Write AbstractFidSpectrumData file failed!");
				if (e instanceof HDFException)
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				throw new HDFException(3, "Write AbstractFidSpectrumData file failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}

	public boolean extend3DFidSpec_F1(File nmrFile, String treePath, int newNum, boolean isSpec,
			String passWord, boolean isVerify) throws HDFException {
		// Has the adapter grow a 3D FID or spectrum along F1 to newNum; the path is mapped before
		// verify runs.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			checkFile(nmrFile.getAbsolutePath());
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}

				IHDFAdapter writer = null;
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return false;
				}

				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);

				writer.verify(nmrFile, passWord, isVerify);
				writer.extend3DFidSpec_F1(nmrFile.getAbsolutePath(), inPath, newNum);

			} catch (Exception e) {
				log.error(e.getMessage() + ";Write AbstractFidSpectrumData file failed!");
				if (e instanceof HDFException)
					try {
						throw e;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				throw new HDFException(3, "Write AbstractFidSpectrumData file failed!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return true;
		}
	}
	
	public void exportNusData(List<Trace> traces,String newfidpath,boolean append,boolean...isReal){
    	// Writes trace data as raw big-endian 4-byte floats, one trace after another, creating
    	// newfidpath or appending to it. Real parts are written unless isReal is given with false
    	// as its first value, in which case imaginary parts are written. IOExceptions are only
    	// printed, so the caller gets no sign that the write failed.
    	synchronized (GlobalLock.ioLock) {
    		log.info("begin: " + newfidpath);
    		OutputStream out = null;
    		try {
    			int size=traces.size();
    			// The buffer is sized from the first trace's real length, e.g. 3 traces of 1024
    			// points need 12288 bytes. An empty list fails here with an unchecked exception. A
    			// later trace longer than the first overflows the buffer with an unchecked
    			// exception, and a shorter one leaves zeros at the end.
    			int relPoint=traces.get(0).getRealData().length;
    			float[][] datas=new float[size][];
    			for (int i=0;i<size;i++) {
    				if(isReal!=null&&isReal.length!=0&&isReal[0]==false){
    					datas[i]=traces.get(i).getImagData();
    				}else{
    					datas[i]=traces.get(i).getRealData();
    				}
    			}
    			
				
				File file=new File(newfidpath);
				if(!file.exists()){
					file.createNewFile();
				}
				ByteBuffer byteDatas=ByteBuffer.allocate(size*relPoint*4);
				byteDatas.order(ByteOrder.BIG_ENDIAN);
				for (float[] dataArr : datas) {
					for (float element : dataArr) {
						byteDatas.putFloat(element);
					}
				}
				byte[] b=byteDatas.array();
				out=new FileOutputStream(file,append);
				out.write(b);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(out!=null)  out.close();
			    } catch (IOException e) {
			    	e.printStackTrace();
			    }
				log.info("end: " + newfidpath);
			}
    	}
	}
	
	public void exportNusData2(List<Trace> traces,String newfidpath,boolean append){
    	// Writes the same raw big-endian export, but as complex data: each point is written as
    	// real then imaginary (r0 i0 r1 i1), so it takes 8 bytes. For example, 2 traces of 512
    	// points give 8192 bytes, and every trace needs at least as many real and imaginary points
    	// as the first.
    	synchronized (GlobalLock.ioLock) {
    		log.info("begin: " + newfidpath);
    		OutputStream out = null;
    		try {
    			int size=traces.size();
    			int relPoint=traces.get(0).getRealData().length;
    			float[][] datas=new float[size][];
    			for (int i=0;i<size;i++) {
    				float[] complex = new float[relPoint*2];
    				for(int j=0;j<relPoint;j++){
    					complex[2*j]=traces.get(i).getRealData()[j];
    					complex[2*j+1]=traces.get(i).getImagData()[j];
    				}
    				datas[i]=complex;
    			}
    			
				File file=new File(newfidpath);
				if(!file.exists()){
					file.createNewFile();
				}
				ByteBuffer byteDatas=ByteBuffer.allocate(size*relPoint*4*2);
				byteDatas.order(ByteOrder.BIG_ENDIAN);
				for (float[] dataArr : datas) {
					for (float element : dataArr) {
						byteDatas.putFloat(element);
					}
				}
				byte[] b=byteDatas.array();
				out=new FileOutputStream(file,append);
				out.write(b);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(out!=null)  out.close();
			    } catch (IOException e) {
			    	e.printStackTrace();
			    }
				log.info("end: " + newfidpath);
			}
    	}
	}
	
	public void repackH5File(File nmrFile,String password,boolean isVerify,boolean reuseSpace) throws HDFException{
		// Repacks the file into "repack.nmr" under the application data path, then copies the
		// result over the original in 8192-byte chunks; the temporary file is deleted in finally.
		// A missing or non-HDF5 file raises code 17 inside the try, and every failure leaves as
		// code 39 carrying the original message.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			BufferedInputStream bufferedInputStream=null;
			BufferedOutputStream bufferedOutputStream=null;
			File temp=null;
			try {
				IHDFAdapter write = WnmrFactory.getWnmrIO();
				if (nmrFile.exists()&&write.isH5File(nmrFile.getAbsolutePath())) {
					if (write.isFileLocked(nmrFile.getAbsolutePath())) {
						log.info("File is locked: " + nmrFile.getAbsolutePath());
						return ;
					}
					write.verify(nmrFile, password, isVerify);
					File appDataSSJPath = ConfigFileManager.getAppDataSSJPath();
					temp=new File(appDataSSJPath,"repack.nmr");
					write.repack(nmrFile.getAbsolutePath(),temp.getAbsolutePath(), reuseSpace);
					
					bufferedInputStream=new BufferedInputStream(new FileInputStream(temp));
					// The original is opened for writing, which truncates it, only after repack
					// has succeeded.
					bufferedOutputStream=new BufferedOutputStream(new FileOutputStream(nmrFile));
					byte[] buffer=new byte[8192];
					int readCount=0;
					while((readCount=bufferedInputStream.read(buffer))>-1){
						bufferedOutputStream.write(buffer, 0, readCount);
					}
				} else {
					throw new HDFException(17, 
							"NmrFile is not exists!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new HDFException(39,e.getMessage());
			}finally{
				try {
					if(bufferedInputStream!=null){
						bufferedInputStream.close();
					}
					if(bufferedOutputStream!=null){
						bufferedOutputStream.close();
					}
					if(temp!=null&&temp.exists()){
						temp.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
	}
	
	public boolean copyH5File(String srcFile,String destFile,String password,boolean isVerify,boolean reuseSpace) throws HDFException{
		// Copies the file by repacking srcFile into destFile after a validity check and verify.
		// Unlike repackH5File, it does not check isFileLocked.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + srcFile);
			IHDFAdapter writer = WnmrFactory.getWnmrIO();
			try {
				if(!new File(srcFile).exists()||!writer.isH5File(srcFile)){
					throw new HDFException(14, "NmrFile is invalid: " + srcFile);
				}
				writer.verify(new File(srcFile), password, isVerify);
				writer.repack(srcFile, destFile, reuseSpace);
			}  catch (Exception e) {
				log.error(e.getMessage() + ",repack failed!");
				if (e instanceof HDFException)
					throw (HDFException)e;
				throw new HDFException(14, "repack failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + srcFile);
			}
			return true;
		}
	}
	
	public boolean write3DFidDataInNmrFile(File nmrFile, String treePath, float[][][] fid,int[] blockNums, 
			boolean isSpectrum, String passWord, boolean isVerify) throws HDFException{
		// Splits a flat trace array into blockNums[2] blocks of blockNums[1] traces and writes
		// block i with index "F3-F2-i". The sizes must match: fid.length must equal blockNums[1] x
		// blockNums[2], and the first row must have blockNums[0] points, otherwise false is
		// returned.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			try {
				if (blockNums[1]*blockNums[2] != fid.length||blockNums[0] != fid[0][0].length) {
					log.error("blockNums is error");
					return false;
				}
				FidData fidWrite=new FidData("fid",CommonStruct.Dimension.DIM_3);
				float[][][] varianFidTmp=new float[blockNums[1]][2][blockNums[0]];
				// Block i takes rows i*blockNums[1] through i*blockNums[1]+blockNums[1]-1. For
				// example, blockNums {256, 32, 4} means 128 rows, and block 2 takes rows 64 to 95.
				// The holder array is refilled on each pass, after the previous block has been
				// written.
				for(int i=0;i<blockNums[2];i++){
					for (int j = 0; j < blockNums[1]; j++) 
						varianFidTmp[j]=fid[j+i*blockNums[1]];
					fidWrite.setData(varianFidTmp);
					boolean ret=write3DPartFidSpetrumInNmrFile(nmrFile, treePath, "F3-F2-"+i, fidWrite, isSpectrum,passWord, isVerify);
					if(!ret){
						log.error("write3DVarianFidInNmrFile is error");
						return false;
					}
				}
			} finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
		return true;
	}
	
	public void writeStrMatrix(File nmrFile, String treePath,String[][] strMatrix ,String passWord, boolean isVerify) throws HDFException{
		// Stores a string matrix at the mapped path. A locked file makes the method return
		// silently, and HDFExceptions from the adapter propagate without being wrapped.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			try {
				IHDFAdapter writer = null;
				if (!nmrFile.exists()) {
					throw new HDFException(17, "NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile.getAbsolutePath())) {
					log.info("File is locked: " + nmrFile.getAbsolutePath());
					return ;
				}
				writer.verify(nmrFile, passWord, isVerify);
				String inPath = writer.checkInPath(nmrFile.getAbsolutePath(), treePath);
				writer.writeStrMatrix(nmrFile.getAbsolutePath(), inPath, strMatrix);
			}  finally {
				log.info("end: " + nmrFile.getAbsolutePath());
			}
		}
	}
	
	public boolean writeString(String nmrFile, String treePath, String str)
			throws HDFException {
		// Replaces a string dataset at treePath, using the path as given, without checkInPath or
		// verify. A null or empty str only deletes and returns true, and all failures are reported
		// as code 36.
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile);

			IHDFAdapter writer = null;
			try {

				if (!new File(nmrFile).exists()) {
					throw new HDFException(17,
							"NmrFile is not exists!");
				}
				writer = WnmrFactory.getWnmrIO();
				if (writer.isFileLocked(nmrFile)) {
					log.info("File is locked: " + nmrFile);
					return false;
				}

				// The delete also runs for empty input when nothing exists at treePath; if the
				// adapter rejects that delete, the call ends as code 36.
				if (writer.isExist(nmrFile, treePath) || str == null
						|| str.isEmpty()) {
					writer.deleteObject(nmrFile, treePath);
				}

				if (str == null || str.isEmpty())
					return true;

				writer.write(nmrFile, treePath, str);
				// The checkcode is the MD5 of the stored text, the same rule the other string
				// writers use.
				writer.setAttr(nmrFile, treePath, "checkcode",
						MD5Check.getMD5String(str));

			} catch (Exception e) {
				throw new HDFException(36,
						"Failed to Write Log of hdf file!");
			} finally {
				GlobalLock.setFtpIoFile("");

				log.info("end: " + nmrFile);
			}

			return true;
		}
	}
}
