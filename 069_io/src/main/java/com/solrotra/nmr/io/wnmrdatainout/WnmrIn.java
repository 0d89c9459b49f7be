/*
 * Reads the NMR data container, an HDF5 file reached through the IHDFAdapter that WnmrFactory
 * hands out, into in-memory model objects: workspaces, FID and spectrum traces, parameter sets,
 * peak and integral lists, pulse shapes, logs and channel routing. Most public methods follow one
 * path: take GlobalLock.ioLock, record the file with GlobalLock.setFtpIoFile, get an adapter,
 * verify the file with an optional password, resolve the tree path with checkInPath, read the
 * node, optionally compare an MD5 check code attribute, then clear the marker in finally. Failures
 * surface as HDFException with numeric codes, and many methods wrap unexpected exceptions into one
 * code. Serialized blobs pass through a class-filtering ObjectInputStream, and routing XML is
 * parsed with external entities disabled. Methods call one another while holding the same monitor,
 * which works because Java monitors are re-entrant.
 */
package com.solrotra.nmr.io.wnmrdatainout;

import com.ndktools.javamd5.Mademd5;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.NmrFile;
import com.solrotra.nmr.core.datacenter.NmrString;
import com.solrotra.nmr.core.datacenter.PeakData;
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
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.hdfinteface.IHDFAdapter;
import com.solrotra.nmr.io.interfaces.IWnmrDataIn;
import com.solrotra.nmr.io.wnmrdatainout.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import hdf.hdf5lib.exceptions.HDF5SymbolTableException;

import org.eclipse.osgi.util.NLS;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * Stateless apart from the logger, so every call opens its own adapter through WnmrFactory and
 * serialises itself on the shared GlobalLock.ioLock monitor rather than on this instance.
 */
public class WnmrIn implements IWnmrDataIn {

    /**
     * All begin/end trace lines of this reader go to the shared "DataIO" logger category.
     */
    private transient Logger log = LoggerFactory.getLogger("DataIO");

    /**
     * Builds a workspace that holds only the attributes of the root group "/", named after the
     * file or directory name, without reading any data nodes.
     */
    public WorkSpace readNmrFile(File nmrFileDir, String passWord, boolean isVerify) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFileDir.getAbsolutePath());

            WorkSpace workspace = null;
            IHDFAdapter hdf = null;
            List<String> attributeNames = null;
            try {
                if (!nmrFileDir.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                hdf = WnmrFactory.getWnmrIO();
                // Verification runs before any attribute is read, so a wrong password or a failed
                // check aborts the call before the workspace is created.
                hdf.verify(nmrFileDir, passWord, isVerify);

                workspace = new WorkSpace();
                String name = nmrFileDir.getName();
                workspace.setName(name);

                // read the attributes of the root group into the workspace
                attributeNames = hdf.getAllAttributeNames(nmrFileDir.getAbsolutePath(), "/");
                // A null list means the adapter could not list the attributes; it is turned into
                // code 33, though the catch below replaces it.
                if(attributeNames == null){
                	throw new HDFException(33, "getAllAttributeNames failed.");
                }
                for (String attrName : attributeNames) {
                    workspace.addAttribute(attrName, hdf.getAttr(nmrFileDir.getAbsolutePath(), "/", attrName));
                }
            } catch (Exception e) {
                // Every failure, including the code 17 for a missing file and code 33 above,
                // reaches the caller only as code 22 because the original exception is discarded
                // here.
                throw new HDFException(22, "Reading failed!");
            } finally {
                attributeNames = null;
                log.info("end: " + nmrFileDir.getAbsolutePath());
            }
            return workspace;
        }
    }

    /**
     * Loads a full workspace from a group inside the file. The checks run in a fixed order (file
     * exists, file is HDF5, verify, path exists, node type is "WorkSpace") before the adapter
     * reads the group, then instrument strings and 3D plane selections are added on top.
     */
    public WorkSpace readWorkSpaceInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify, boolean isRecursion)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
        	// Publishes the file being read for the duration of the call; the finally block resets
        	// it to an empty string on both success and failure.
        	GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            log.info("begin: " + nmrFile.getAbsolutePath());

            WorkSpace workspace = null;
            IHDFAdapter reading = null;
            try {
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }

                // Rejecting non-HDF5 files here yields code 20 before the adapter's verify is
                // asked to open the file.
                if (!isHDF5File(nmrFile)) {
                    throw new HDFException(20, "It is not nmr file!");
                }

                reading = WnmrFactory.getWnmrIO();
                
                reading.verify(nmrFile, passWord, isVerify);
                // checkInPath maps the caller's tree path to the path used inside the file; the
                // same resolved path is used for the existence test, the type attribute and the
                // read.
                String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);
                if (!exists(nmrFile, inPath)) {
                    throw new HDFException(17, "treePath is not exists: " + inPath);
                }

                String fileType = reading.getAttr(nmrFile.getAbsolutePath(), inPath, "type");
                // The node's "type" attribute must equal the simple class name "WorkSpace"; a
                // group of any other type is refused with code 20.
                if (!(WorkSpace.class.getSimpleName()).equals(fileType)) {
                    throw new HDFException(20, "treePath is not workspace: " + inPath);
                }

                // The adapter's readWorkSpace expects the root as an empty prefix rather than "/",
                // so the root is rewritten before the call.
                if ("/".equals(inPath)) {
                    inPath = "";
                }
                workspace = reading.readWorkSpace(nmrFile.getAbsolutePath(), inPath, isVerify);
                // Temperature, lock value and spin strings are always taken from the root
                // datasets, whatever tree path was asked for.
                readInstInfo(nmrFile.getAbsolutePath(), workspace);
                String defaultPlane = "F3-F2-0";
                FidData fidData = workspace.getFidData();
                // getAttribute returns an empty string instead of null on failure, so the equals
                // calls below cannot throw; the "/fid" and "/spec" paths are fixed and do not
                // follow treePath.
                String dimension = getAttribute(nmrFile, "/fid", "dimension");
                // For 3D data the FID always gets the default plane "F3-F2-0", while the spectrum
                // below keeps the plane stored in the file.
                if (fidData != null && dimension.equals("3D")) {
                    fidData.setPlaneInfoFor3D(defaultPlane);
                }

                SpectrumData spec = workspace.getSpectrumData();
                if (spec != null) {
                    String planeInfo = getAttribute(nmrFile, "/spec", "planeInfoFor3D");
                    if (dimension.equals("3D")) {
                        // An empty stored plane, for example when the "planeInfoFor3D" attribute
                        // is missing, falls back to the same default plane as the FID.
                        if (planeInfo.isEmpty()) {
                            planeInfo = defaultPlane;
                        }
                        spec.setPlaneInfoFor3D(planeInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage() + ",Failed to read the workspace!");
                // HDFException codes from the checks above reach the caller unchanged; any other
                // exception becomes code 20.
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(20, "Failed to read the workspace!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return workspace;
        }
    }

    /**
     * Builds a light workspace tree for browsing: a workspace named after the file, four empty
     * parameter sets and empty data nodes for the FID, spectrum, peak and integral entries of the
     * current channel, without reading any data arrays.
     */
    public WorkSpace readWorkSpaceNodeInfoInNmrFile(File nmrFile, String treePath, boolean isRecursion) throws HDFException {

        synchronized (GlobalLock.ioLock) {
        	GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            log.info("begin: " + nmrFile.getAbsolutePath());

            WorkSpace workspace = null;
            IHDFAdapter reading = null;
            try {
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }

                reading = WnmrFactory.getWnmrIO();

                // Verification is done with an empty password and with checking off, so this
                // listing works on protected files.
                reading.verify(nmrFile, "", false);
                String inPath = treePath;
                // An empty tree path means the root group, so it becomes "/" before the type
                // attribute is read.
                if ("".equals(inPath)) {
                    inPath = inPath + "/";
                }

                String fileType = reading.getAttr(nmrFile.getAbsolutePath(), inPath, "type");
                if(fileType == null){
                	throw new HDFException(33, "getAttr failed.");
                }
                List<String> allGroupMembers = null;
                // Only a workspace group is expanded; any other node type returns null, and the
                // finally block still clears the marker and logs.
                if (fileType.equals(WorkSpace.class.getSimpleName())) {
                    allGroupMembers = reading.getAllGroupMembers(nmrFile.getAbsolutePath(), inPath);
                    if (allGroupMembers == null) {
                    	throw new HDFException(19, "getAllGroupMembers failed.");
                    }
                    // A workspace group must contain all four parameter groups "acqupara",
                    // "acquparas", "procpara" and "procparas", otherwise code 27 is thrown.
                    if (!allGroupMembers.contains("acqupara") || !allGroupMembers.contains("acquparas")
                            || !allGroupMembers.contains("procpara") || !allGroupMembers.contains("procparas")) {
                        log.error("Illegal workSpace");
                        throw new HDFException(27, "Parameter set missing!");
                    }
                } else {
                    return null;
                }

                // The regex removes the last extension only: "sample.nmr" gives "sample", "a.b.c"
                // gives "a.b", and a name without a dot stays unchanged.
                String wsName = nmrFile.getName().replaceFirst("\\.[^.]*$", "");
                workspace = new WorkSpace(wsName, new ParameterSet("acqupara"), new ParameterSet("acquparas"),
                        new ParameterSet("procpara"), new ParameterSet("procparas"));

                if (allGroupMembers != null) {
                    getWorkSpaceNodeInfo(reading, nmrFile.getAbsolutePath(), inPath, workspace, allGroupMembers, isRecursion);
                }

            } catch (Exception e) {
                // Every failure, including codes 33, 19 and 27 from the checks above, reaches the
                // caller as code 27 with the same message.
                throw new HDFException(27, "read nmrdataSet node failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return workspace;
        }
    }

    /**
     * Fills a node-info workspace: it sets the title and pulse sequence from the group attributes,
     * then adds an empty data object for each child whose type and name match the current channel
     * number from getFnNum.
     */
    private void getWorkSpaceNodeInfo(IHDFAdapter reading, String filePath, String treePath, WorkSpace workspace,
            List<String> allGroupMembers, boolean isRecursion) throws Exception {

        // The title and pulse sequence are read only when all four parameter groups exist;
        // otherwise the error is logged and the node scan still runs.
        if (allGroupMembers.contains("acqupara") && allGroupMembers.contains("acquparas") && allGroupMembers.contains("procpara")
                && allGroupMembers.contains("procparas")) {
            workspace.setTitle(reading.getAttr(filePath, treePath, "title"));
            Parameter param = readParams(reading, filePath, treePath + "acqupara/pulseseq");
            // The pulse sequence is taken only from a string parameter; a parameter of another
            // type or a null result leaves it unset.
            if(param!=null&&param instanceof ParameterString){
            	workspace.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, param.getStringValue());
            }
        }  else {
            log.error("Illegal workSpace");
        }

        // Resetting "/" to an empty prefix keeps child paths from getting a double slash, so a
        // member "fid1" is looked up as "/fid1".
        if (treePath.equals("/")) {
            treePath = "";
        }

        // The channel number chosen here decides which of several per-channel nodes are shown.
        String fidNo = reading.getFnNum(filePath);

        // 将数据结点信息添加到 Workspace 中
        for (String nodeName : allGroupMembers) {
            // The adapter also lists this internal member of the group, which has no "type"
            // attribute, so it is skipped before getAttr is called.
            if (!nodeName.equals("__DATA_TYPES__")) {
                String fileType = reading.getAttr(filePath, treePath + "/" + nodeName, "type");

                if(fileType == null ){
                	throw new HDFException(33, "getAttr failed.");
                }
                String type = fileType;
                switch (type) {
                case "FidData":
                    // With fidNo "2", a node named "fid2" is added and "fid1" is ignored, even
                    // though both have type "FidData"; the spectrum, peak and integral cases
                    // follow the same rule.
                    if (nodeName.equals(("fid" + fidNo).trim())) {
                        FidData fidData = new FidData(nodeName);
                        workspace.addNmrData(fidData);
                    }
                    break;
                case "SpectrumData":
                	if(nodeName.equals(("spec" + fidNo).trim())){
                		SpectrumData spectrumData = new SpectrumData(nodeName);
                		workspace.addNmrData(spectrumData);
                	}
                	break;
                case "PeakList":
                	if(nodeName.equals(("peaks" + fidNo).trim())){
                		// The peak and integral lists are created empty and without the node name;
                		// only their presence is recorded.
                		PeakList peaks = new PeakList();
                		workspace.addNmrData(peaks);
                	}
                	break;
                case "IntegralList":
                	if(nodeName.equals(("integrals" + fidNo).trim())){
                		IntegralList integrals = new IntegralList();
                		workspace.addNmrData(integrals);
                	}
                	break;
                default:
                	break;
                }
            }
        }
    }
    
    /**
     * Returns one "prefixNodeName=size" string for each FID and spectrum node under treePath, with
     * size equal to traces times points, and descends into nested workspace groups. There is no
     * catch block, so an HDFException from the adapter reaches the caller directly.
     */
    public List<String> getFidSpecInfo(String nmrFilePath, String treePath, boolean isRecursion) throws HDFException {

        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath);
            try {
                List<String> infos = new ArrayList<String>();

                IHDFAdapter reading = WnmrFactory.getWnmrIO();

                // Verification is done with an empty password and with checking off, the same as
                // the other listing helpers.
                reading.verify(new File(nmrFilePath), "", false);

                List<String> allGroupMembers = reading.getAllGroupMembers(nmrFilePath, treePath);
                if(allGroupMembers == null){
                	throw new HDFException(19, "getAllGroupMembers failed.");
                }
                for (String nodeName : allGroupMembers) {
                    // The internal member that lists the data types carries no "type" attribute
                    // and is skipped before getAttr is called.
                    if (!"__DATA_TYPES__".equals(nodeName)) {
                        String fileType = reading.getAttr(nmrFilePath, treePath + "/" + nodeName, "type");
                        if(fileType == null ){
                        	throw new HDFException(33, "getAttr failed.");
                        }
                        String typeValue = fileType;
                        switch (typeValue) {
                        case "FidData":
                            int fidTraceNum = reading.getIntAttr(nmrFilePath, treePath + "/" + nodeName, "tracenum");
                            int fidPointNum = reading.getIntAttr(nmrFilePath, treePath + "/" + nodeName, "pointnum");
                            // The cast to long is applied before the multiplication, so 65536
                            // traces of 65536 points give 4294967296 instead of an int overflow.
                            infos.add("fidTraceSize" + nodeName + "=" + ((long) (fidTraceNum)) * fidPointNum);
                            break;
                        case "SpectrumData":
                            int specTraceNum = reading.getIntAttr(nmrFilePath, treePath + "/" + nodeName, "tracenum");
                            int specPointNum = reading.getIntAttr(nmrFilePath, treePath + "/" + nodeName, "pointnum");
                            infos.add("specTraceSize" + nodeName + "=" + ((long) (specTraceNum)) * specPointNum);
                            break;
                        case "WorkSpace":
                            // The recursive call re-enters the already held ioLock, and its
                            // strings are appended after those collected so far at this level.
                            List<String> wsList = getFidSpecInfo(nmrFilePath, treePath + "/" + nodeName, isRecursion);
                            for (String info : wsList) {
                                infos.add(info);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                return infos;
            } finally {
                log.info("end: " + nmrFilePath);
            }
        }
    }

    /**
     * Reads one FID node as traces. A 3D node is loaded as only its first F3-F2 plane and returned
     * as 2D data; other dimensions are read as one byte array, optionally MD5-checked, and split
     * into traces by IOUtil.
     */
    public FidData readFidInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify) throws HDFException {
        synchronized (GlobalLock.ioLock) {
        	GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            log.info("begin: " + nmrFile.getAbsolutePath());

            IHDFAdapter reading = null;
            byte[] mdArray = null;
            FidData fid = null;
            try {
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                reading = WnmrFactory.getWnmrIO();
                // The private verify helper wraps the path in a File and passes the caller's
                // password and flag to the adapter.
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);
		String dimension = reading.getAttr(nmrFile.getAbsolutePath(), inPath, "dimension");
		if(dimension == null){
			throw new HDFException(33, "getAttr failed.");
		}
                // The dimension attribute is compared with the enum's string form, so only a node
                // marked as 3D takes the plane-by-plane route.
                if (dimension.equals(CommonStruct.Dimension.DIM_3.toString())) {
                    int[] blockNums = reading.read3DBlockNums(nmrFile.getAbsolutePath(), inPath);
                    // The buffer is sized with blockNums[0] points and blockNums[1] traces, which
                    // matches the F3 point count and F2 trace count that
                    // read3DPartFidSpetrumInNmrFile needs for an "F3-F2" plane.
                    fid = new FidData("fid", CommonStruct.Dimension.DIM_2, blockNums[0], blockNums[1]);
                    String defaultPlaneInfo = "F3-F2-0";
                    // The partial read runs with an empty password and checking off, since
                    // verification already happened at the start of this method.
                    read3DPartFidSpetrumInNmrFile(nmrFile, inPath, defaultPlaneInfo, fid, false, "", false);
                    fid.setPlaneInfoFor3D(defaultPlaneInfo);
                    return fid;
                }
                mdArray = reading.readByteArray(nmrFile.getAbsolutePath(), inPath);
                if(mdArray == null){
                	throw new HDFException(35, "readByteArray failed.");
                }
                // checkMd5Code does nothing when isVerify is false; otherwise a hash mismatch on
                // the raw bytes aborts with code 10 before any decoding.
                checkMd5Code(reading, nmrFile.getAbsolutePath(), inPath, mdArray, isVerify);

                int realPointNum = reading.getIntAttr(nmrFile.getAbsolutePath(), inPath, "pointnum");
                // A zero point count is treated as a failed attribute read, which also keeps the
                // division in the trace-count fallback from dividing by zero.
                if(realPointNum == 0){
                	throw new HDFException(33, "getIntAttr failed.");
                }
                int traceNum = 0;
                if (reading.hasAttribute(nmrFile.getAbsolutePath(), inPath, "tracenum")) {
                    traceNum = reading.getIntAttr(nmrFile.getAbsolutePath(), inPath, "tracenum");
                    if(traceNum == 0){
                    	throw new HDFException(33, "getIntAttr failed.");
                    }
                } else {
                    // Without a "tracenum" attribute the count is taken from the size at 8 bytes
                    // per point: 65536 bytes with 1024 points give 8 traces, and any remainder
                    // bytes are dropped by integer division.
                    traceNum = mdArray.length / (realPointNum * 8);
                }

                List<Trace> fidSpecDecrypt = IOUtil.fidSpecDecrypt(traceNum, realPointNum, mdArray);
                fid = new FidData("fid", CommonStruct.Dimension.getEnumValue(dimension), fidSpecDecrypt);
            } catch (Exception e) {
                log.error(e.getMessage() + ",Fid file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(9, "Read fid failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return fid;
        }
    }
    
    /**
     * Decodes a 3D plane read into a preallocated buffer. The byte array holds two equal halves,
     * each holding traceNum traces of pointNum 4-byte floats; the first half is stored with the
     * setValue flag true and the second with false, then the min and max are recomputed.
     */
    private void fidSpecDecrypt3D(int traceNum, int pointNum, byte[] mdArray, AbstractFidSpectrumData data) throws HDFException {
        
        // The length must equal traceNum × pointNum × 8 and the target must already have pointNum
        // points: 2 traces of 3 points need exactly 48 bytes. Any mismatch throws code 24 before
        // anything is written.
        if( !(traceNum * pointNum * 4 * 2 == mdArray.length && data.getPointNum() == pointNum) ){
            throw new HDFException(24, "Input parameters is invalid!");
        }
        try {
            int byteNumPerTrace = pointNum * 4;
            
            byte[] buffer = new byte[byteNumPerTrace];
            
            byte[] temp = new byte[4];
            
            for(int j=0; j<2; j++){
                for(int i=0; i<traceNum; i++){
                    // The offset skips whole halves and then whole traces: with 2 traces of 3
                    // points (12 bytes each), half 1 trace 1 starts at 1×2×12 + 12 = 36.
                    System.arraycopy(mdArray, j*traceNum*byteNumPerTrace + i * byteNumPerTrace, buffer, 0, byteNumPerTrace);
                    for(int k=0; k<pointNum; k++){
                        DataAdapter.copyBytes(temp, 0, buffer, k*4+0, 4);
                        // j == 0 marks the first half of the array, so each point index k gets one
                        // value from each half.
                        data.setValue(j==0, i, k, DataAdapter.bytesToFloat(temp, true));
                    }
                }
            }
            // The extremes are recomputed only after both halves are written, so they cover every
            // value just stored.
            data.computeMaxMin();
            
            temp = null;
            buffer = null;
            mdArray = null;
        }catch(Exception e){
            // Any runtime failure while copying or storing, for example a trace index outside the
            // target, is reported as code 24.
            throw new HDFException(24, "Data Decryption failed!");
        }
    }
    
    /**
     * Reads one spectrum node the same way readFidInNmrFile reads an FID: a 3D node gives its
     * first F3-F2 plane as 2D data, and other dimensions are decoded from the full byte array. The
     * non-3D result also carries the plane attribute stored on the node.
     */
    public SpectrumData readSpectrumInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            IHDFAdapter reading = null;
            byte[] mdArray = null;
            SpectrumData spectrum = null;
            try {
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);

		String dimension = reading.getAttr(nmrFile.getAbsolutePath(), inPath, "dimension");
		if(dimension == null){
			throw new HDFException(33, "getAttr failed.");
		}
                if (dimension.equals(CommonStruct.Dimension.DIM_3.toString())) {
                    int[] blockNums = reading.read3DBlockNums(nmrFile.getAbsolutePath(), inPath);
                    // As for the FID, blockNums[0] points and blockNums[1] traces match the F3-F2
                    // plane that is loaded next.
                    spectrum = new SpectrumData("spec", CommonStruct.Dimension.DIM_2, blockNums[0], blockNums[1]);
                    String defaultPlaneInfo = "F3-F2-0";
                    read3DPartFidSpetrumInNmrFile(nmrFile, inPath, "F3-F2-0", spectrum, true, "", false);
                    spectrum.setPlaneInfoFor3D(defaultPlaneInfo);
                    return spectrum;
                }
                mdArray = reading.readByteArray(nmrFile.getAbsolutePath(), inPath);
                if(mdArray == null){
                	throw new HDFException(35, "readByteArray failed.");
                }
                // With isVerify set, a spectrum whose bytes no longer match the stored check code
                // is rejected with code 10 before decoding.
                checkMd5Code(reading, nmrFile.getAbsolutePath(), inPath, mdArray, isVerify);
                int realPointNum = reading.getIntAttr(nmrFile.getAbsolutePath(), inPath, "pointnum");
                if(realPointNum == 0){
                	throw new HDFException(33, "getIntAttr failed.");
                }
                int traceNum = 0;
                if (reading.hasAttribute(nmrFile.getAbsolutePath(), inPath, "tracenum")) {
                    traceNum = reading.getIntAttr(nmrFile.getAbsolutePath(), inPath, "tracenum");
                    if(traceNum == 0){
                    	throw new HDFException(33, "getIntAttr failed.");
                    }
                } else {
                    traceNum = mdArray.length / (realPointNum * 8);
                }

                List<Trace> fidSpecDecrypt = IOUtil.fidSpecDecrypt(traceNum, realPointNum, mdArray);
                spectrum = new SpectrumData("spec", CommonStruct.Dimension.getEnumValue(dimension), fidSpecDecrypt);
                if (spectrum != null) {
                    // getAttribute yields an empty string when the node has no "planeInfoFor3D"
                    // attribute, so a 1D or 2D spectrum gets an empty plane string rather than
                    // null.
                    String planeInfo = getAttribute(nmrFile, inPath, "planeInfoFor3D");
                    spectrum.setPlaneInfoFor3D(planeInfo);
                }
            } catch (Exception e) {
                log.error(e.getMessage() + ",Spectrum file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(9, "Read spec failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                if (mdArray != null) {
                    mdArray = null;
                }
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return spectrum;
        }
    }

    /**
     * Reads a parameter set in one of two stored forms: a serialized ParameterSet object in a byte
     * dataset, or a structured group that the adapter decodes itself. The byte form is tried
     * first, and the structured reader is used when that read fails or yields null.
     */
    public ParameterSet readParamSetInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            IHDFAdapter reading = null;
            ParameterSet paraSet = null;
            ByteArrayInputStream bi = null;
            ObjectInputStream oi = null;
            byte[] array = null;
            try {
                reading = WnmrFactory.getWnmrIO();
                // Verification and path resolution come before the existence test, so a missing
                // file may fail inside the adapter rather than with code 17.
                reading.verify(nmrFile, passWord, isVerify);
                String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }

                boolean flag = false;
                // A failed byte read is not an error here; it only marks the node as a structured
                // group.
                try {
                     array = reading.readByteArray(nmrFile.getAbsolutePath(), inPath);
                } catch (Exception e) {
                    flag = true;
                }
                
                // The structured path returns at once and skips the MD5 step below; the finally
                // block still runs.
                if (array == null || flag) {
                    paraSet = reading.readParameterSet(nmrFile.getAbsolutePath(), inPath, isVerify);
                    return paraSet;
                }

                bi = new ByteArrayInputStream(array);
                // The filtering stream refuses any class outside the allowed packages while the
                // object graph is rebuilt.
                oi = createDataObjectInputStream(bi);
                Object readObject = oi.readObject();

                // If the blob holds something other than a ParameterSet, paraSet stays null, the
                // getNameValue call below throws, and the caller sees code 8.
                if (readObject instanceof ParameterSet) {
                    paraSet = (ParameterSet) readObject;
                }
                // For a ParameterSet node checkMd5Code hashes the toString form of the value
                // passed, here the set's name-value data.
                checkMd5Code(reading, nmrFile.getAbsolutePath(), inPath, paraSet.getNameValue(), isVerify);
            } catch (Exception e) {
                log.error(e.getMessage() + ",Parameter file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(8, "Parameter file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                // Closing the streams only releases the in-memory buffers; an IOException here is
                // printed and does not change the result.
                try {
                    if (bi != null) {
                        bi.close();
                    }
                    if (oi != null) {
                        oi.close();
                    }
                    if (array != null) {
                        array = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return paraSet;
        }
    }

    /**
     * Wraps a stream so that each class descriptor met while reading is checked by isDataClassName
     * before it is resolved; a refused name raises InvalidClassException, which callers report
     * through their own error codes.
     */
    public static ObjectInputStream createDataObjectInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // resolveClass runs once for each class descriptor in the stream, including field
                // and array element types, so a refused name stops the read before that class is
                // loaded.
                if (!isDataClassName(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "class is not permitted in nmr data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Accepts a JVM class name when it is a primitive type code or lies in java.lang, java.util,
     * java.util.concurrent, java.math or the application's own nmr package prefix, plus
     * java.beans.PropertyChangeSupport by exact name. Arrays are judged by their element type.
     */
    private static boolean isDataClassName(String className) {
        String name = className;
        // Leading "[" markers are stripped, so "[[Ljava.lang.String;" becomes "Ljava.lang.String;"
        // and is then unwrapped to "java.lang.String".
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        } else if (name.length() == 1) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? "" : name.substring(0, dot);
        // Package matches are exact, so "java.util.concurrent.atomic.AtomicLong" has the package
        // "java.util.concurrent.atomic" and is refused, while the nmr prefix check also accepts
        // its sub-packages.
        return "java.lang".equals(pkg) || "java.util".equals(pkg) || "java.util.concurrent".equals(pkg)
                || "java.math".equals(pkg) || name.startsWith("com.solrotra.nmr.")
                || "java.beans.PropertyChangeSupport".equals(name);
    }

    /**
     * Builds one typed parameter from a dataset node. The dataset rank picks a scalar or a list,
     * the "type" attribute picks String, Integer, Double or Long, and the "rules", "trig" and
     * other attributes are attached. On an unexpected failure it falls back to reading the parent
     * node as a parameter set.
     */
    private Parameter readParams(IHDFAdapter reading, String filePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
        	GlobalLock.setFtpIoFile(filePath);
            Parameter para = null;
            List<String> rules = new CopyOnWriteArrayList<String>();

            try {
                // Rank 0 means a scalar dataset; any other rank is read as an array and turned
                // into a list.
                int rank = reading.getRank(filePath, treePath);

                String[] ruleArray;
                List<String> allAttributeNames = reading.getAllAttributeNames(filePath, treePath);
                if(allAttributeNames == null){
                	throw new HDFException(33, "getAllAttributeNames failed.");
                }

                LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
                String paraType = reading.getAttr(filePath, treePath, "type");
                if(paraType == null){
                	throw new HDFException(33, "getAttr failed.");
                }
                // The parameter name is the last path segment: "/acqupara/pulseseq" gives
                // "pulseseq".
                String name = treePath.substring(treePath.lastIndexOf("/") + 1, treePath.length());
                // 获取参数 Attributes 信息
                if (allAttributeNames != null && !allAttributeNames.isEmpty() && allAttributeNames.contains("rules")) {
                    ruleArray = reading.getArrayAttr(filePath, treePath, "rules");
                    if(ruleArray == null){
                    	throw new HDFException(33, "getArrayAttr failed.");
                    }

                    for (String element : ruleArray) {
                        if (!element.trim().isEmpty()) {
                            rules.add(element.trim());
                        }
                    }
                }

                // 获取参数的 attribute name, attribute value
                if (allAttributeNames != null && !allAttributeNames.isEmpty()) {
                    for (String attributeName : allAttributeNames) {
                        // "rules", "trig" and "type" are handled separately, so only the remaining
                        // attributes go into the map, in the order the adapter lists them.
                        if (!attributeName.equals("rules") && !attributeName.equals("trig") && !attributeName.equals("type")
                                && !attributeName.equals("type")) {
                            attributes.put(attributeName, reading.getAttr(filePath, treePath, attributeName));
                        }
                    }
                }

                // 根据参数存储类型创建参数对应类型的参数
                switch (paraType) {
                case "string":
                    if (rank == 0) {
                        String paraContent = reading.read(filePath, treePath);
                        // The trigger text comes from the "trig" attribute and is trimmed; if the
                        // attribute is absent the trim call throws, which leads to the fallback
                        // below.
                        para = new ParameterString(name, paraContent, attributes, rules, reading.getAttr(filePath, treePath, "trig")
                                .trim());
                    } else {
                        String[] paraContent = reading.readArray(filePath, treePath);
                        if(paraContent == null){
                        	throw new HDFException(35, "readArray failed.");
                        }
                        List<String> paraContents = new ArrayList<String>();
                        for (String element : paraContent) {
                            paraContents.add(element);
                        }
                        para = new ParameterString(name, paraContents, attributes, rules, reading.getAttr(filePath, treePath, "trig")
                                .trim());
                    }
                    break;
                case "integer":
                    if (rank == 0) {
                        int paraContent = reading.readInt(filePath, treePath);
                        para = new ParameterInt(name, Integer.valueOf(paraContent), attributes, rules, reading.getAttr(filePath, treePath, "trig").trim());
                    } else {
                        int[] paraContent = reading.readIntArray(filePath, treePath);
                        if(paraContent == null){
                        	throw new HDFException(35, "readIntArray failed.");
                        }
                        List<Integer> paraContents = new ArrayList<Integer>();
                        for (Integer element : paraContent) {
                            paraContents.add(element);
                        }
                        para = new ParameterInt(name, paraContents, attributes, rules, reading.getAttr(filePath, treePath, "trig").trim());
                    }
                    break;
                case "real":
                    if (rank == 0) {
                        double paraContent = reading.readDouble(filePath, treePath);
                        para = new ParameterDouble(name, Double.valueOf(paraContent), attributes, rules, reading.getAttr(filePath, treePath, "trig")
                                .trim());
                    } else {
                        double[] paraContent = reading.readDoubleArray(filePath, treePath);
                        if(paraContent == null){
                        	throw new HDFException(35, "readDoubleArray failed.");
                        }
                        List<Double> paraContents = new ArrayList<Double>();
                        for (Double element : paraContent) {
                            paraContents.add(element);
                        }
                        para = new ParameterDouble(name, paraContents, attributes, rules, reading.getAttr(filePath, treePath, "trig")
                                .trim());
                    }
                    break;
                case "long":
                    if (rank == 0) {
                        long paraContent = reading.readLong(filePath, treePath);
                        para = new ParameterLong(name, Long.valueOf(paraContent), attributes, rules, reading.getAttr(filePath, treePath, "trig")
                                .trim());
                    } else {
                        long[] paraContent = reading.readLongArray(filePath, treePath);
                        if(paraContent == null){
                        	throw new HDFException(35, "readLongArray failed.");
                        }
                        List<Long> paraContents = new ArrayList<Long>();
                        for (Long element : paraContent) {
                            paraContents.add(element);
                        }
                        para = new ParameterLong(name, paraContents, attributes, rules, reading.getAttr(filePath, treePath, "trig")
                                .trim());
                    }
                    break;

                // An unknown storage type leaves para null, and null is returned without any
                // error.
                default:
                    break;
                }
            } catch (Exception e) {
                // Only non-HDFException failures try the parent set: "/acqupara/pulseseq" is split
                // into tree "/acqupara" and name "pulseseq", and the parameter is returned if that
                // set holds it. Every other case ends in code 8.
                if (!(e instanceof HDFException)) {
                    String name = treePath.substring(treePath.lastIndexOf("/") + 1, treePath.length());
                    String tree = treePath.substring(0, treePath.lastIndexOf("/"));
                    ParameterSet parameterSet = readParamSetInNmrFile(new File(filePath), tree, name, false);
                    if (parameterSet != null && parameterSet.contains(name)) {
                        return parameterSet.getParameter(name);
                    }
                }
                log.error(e.getMessage() + ",Parameter file read failed!");
                throw new HDFException(8, "Parameter file read failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
            }
            return para;
        }
    }

    /**
     * Returns the pulse shape text stored under "/shape/<name>" for the active status and under
     * "/shapes/<name>" for any other status, or null when that dataset does not exist.
     */
    public String readShapeInNmrFile(File nmrFile, CommonStruct.ParaStatus status, String name, String passWord, boolean isVerify)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            String inDir = status == CommonStruct.ParaStatus.ACTIVE ? "/shape/" : "/shapes/";
            String inPath = inDir + name;
            IHDFAdapter reading = null;
            if (!nmrFile.exists()) {
                throw new HDFException(17, "NmrFile is not exists!");
            }
            try {
                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);

                // A missing shape is a normal outcome and returns null without an exception; the
                // finally block still clears the marker.
                if (!reading.isExist(nmrFile.getAbsolutePath(), inPath)) {
                    return null;
                }
                return reading.read(nmrFile.getAbsolutePath(), inPath);
            } catch (Exception e) {
                log.error(e.getMessage() + ",Pulse shape read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(41, "Pulse shape file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns the pulse-sequence text that the adapter's readPS reads at treePath, with the
     * isVerify flag also passed through to readPS.
     */
    public String readPSInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            String inPath = treePath;
            // "".contains(inPath) is true only when inPath is empty, so only the empty path
            // becomes the root "/"; any other path is used as given.
            if ("".contains(inPath)) {
                inPath = inPath + "/";
            }
            IHDFAdapter reading = null;
            String ps = "";
            if (!nmrFile.exists()) {
                throw new HDFException(17, "NmrFile is not exists!");
            }
            try {
                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                ps = reading.readPS(nmrFile.getAbsolutePath(), inPath, isVerify);
            } catch (Exception e) {
                log.error(e.getMessage() + ",PS file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(18, "PS file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return ps;
        }
    }

    /**
     * Reads a peak list stored as a matrix of doubles at treePath and converts it with
     * PeakList.doubleArrayToPeakList into the returned list.
     */
    public PeakList readPeakListInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            PeakList peakList = new PeakList();
            IHDFAdapter reading = null;
            if (!nmrFile.exists()) {
                throw new HDFException(17, "NmrFile is not exists!");
            }
            try {
                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);

                // A null matrix is treated as a failed read and becomes code 35; other unexpected
                // errors become code 31.
                double[][] peakArray = reading.readDoubleMatrix(nmrFile.getAbsolutePath(), inPath);
                if(peakArray == null){
                	 throw new HDFException(35, "readDoubleMatrix failed.");
                }

                List<PeakData> list = peakList.doubleArrayToPeakList(peakArray);
                peakList.setPeaks(list);
            } catch (Exception e) {
                log.error(e.getMessage() + ",peakList file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(31, "peakList file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return peakList;
        }
    }

    /**
     * Reads an integral list from a matrix of doubles at treePath, the same way peaks are read,
     * with code 32 for unexpected failures.
     */
    public IntegralList readIntegralListInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            IntegralList integralList = new IntegralList();
            IHDFAdapter reading = null;
            if (!nmrFile.exists()) {
                throw new HDFException(17, "NmrFile is not exists!");
            }
            try {
                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);
                double[][] integralArray = reading.readDoubleMatrix(nmrFile.getAbsolutePath(), inPath);
                if(integralArray == null){
                	throw new HDFException(35, "readDoubleMatrix failed.");
                }

                List<IntegralData> list = integralList.doubleArrayToIntegralList(integralArray);
                integralList.setIntegrals(list);
            } catch (Exception e) {
                log.error(e.getMessage() + ",integralList file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(32, "integralList file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return integralList;
        }
    }

    /**
     * Rebuilds a serialized NmrDataSet from the byte dataset at treePath through the
     * class-filtering stream. A blob holding any other object type yields null.
     */
    public NmrDataSet readParaUI(String filePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + filePath);
            GlobalLock.setFtpIoFile(filePath);
            NmrDataSet nmrData = null;
            IHDFAdapter read = null;
            ByteArrayInputStream bi = null;
            ObjectInputStream oi = null;
            try {
                read = WnmrFactory.getWnmrIO();
                read.verify(new File(filePath), "", false);
                byte[] array = read.readByteArray(filePath, treePath);
                if(array == null ){
                	throw new HDFException(35, "readByteArray failed.");
                }
                bi = new ByteArrayInputStream(array);
                oi = createDataObjectInputStream(bi);
                Object readObject = oi.readObject();
                if (readObject instanceof NmrDataSet) {
                    nmrData = (NmrDataSet) readObject;
                }
            } catch (Exception e) {
                // Every failure, including a refused class or a null byte array, reaches the
                // caller as code 37.
                throw new HDFException(37, "Read ParaUI file failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
                try {
                    if (bi != null) {
                        bi.close();
                    }
                    if (oi != null) {
                        oi.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log.info("end: " + filePath);
            }
            return nmrData;
        }
    }

    /**
     * Returns the UTF-8 text of the "log" dataset under treePath, or an empty string when that
     * dataset does not exist.
     */
    public String readLog(String filePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + filePath);
            GlobalLock.setFtpIoFile(filePath);
            // The dataset name is appended to the given path, so an empty treePath reads "/log".
            treePath = treePath + "/log";
            IHDFAdapter read = null;
            String logStr = null;
            try {
                read = WnmrFactory.getWnmrIO();
                read.verify(new File(filePath), "", false);
                if (!read.isExist(filePath, treePath)) {
                    return "";
                }

                byte[] array = read.readLog(filePath, treePath);
                if(array == null ){
                	throw new HDFException(35, "readByteArray failed.");
                }

                // The bytes are decoded explicitly as UTF-8, so the result does not depend on the
                // platform's default charset.
                logStr = new String(array, "UTF-8");
            } catch (Exception e) {
                throw new HDFException(37, "Read ParaUI file failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + filePath);
            }
            return logStr;
        }
    }

    /**
     * Returns the UTF-8 text of the "esignature" dataset under treePath, or an empty string when
     * it does not exist; failures become code 37.
     */
    public String readESignature(String filePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + filePath);
            GlobalLock.setFtpIoFile(filePath);
            treePath = treePath + "/esignature";
            IHDFAdapter read = null;
            String sign = null;
            try {
                read = WnmrFactory.getWnmrIO();
                read.verify(new File(filePath), "", false);
                if (!read.isExist(filePath, treePath)) {
                    return "";
                }
                byte[] array = read.readLog(filePath, treePath);
                if(array == null ){
                	throw new HDFException(35, "readByteArray failed.");
                }
                sign = new String(array, "UTF-8");
            } catch (Exception e) {
                throw new HDFException(37, "Read ParaUI file failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + filePath);
            }
            return sign;
        }
    }

    /**
     * Returns the trimmed "template" text under treePath. There are two absence checks: the exists
     * helper, which swallows errors and gives null, and the adapter's isExist after verification,
     * which gives an empty string.
     */
    public String readTemp(String filePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + filePath);
            GlobalLock.setFtpIoFile(filePath);
            treePath = treePath + "/template";
            IHDFAdapter read = null;
            String tempLayout = null;
            try {
                // exists re-enters the held ioLock and reports false on any error, so an
                // unreadable path also returns null here.
                if (!exists(new File(filePath),treePath)) {
                    return null;
                }
                read = WnmrFactory.getWnmrIO();
                read.verify(new File(filePath), "", false);
                if (!read.isExist(filePath, treePath)) {
                    return "";
                }
                tempLayout = read.read(filePath, treePath);
                if(tempLayout == null ){
                	throw new HDFException(35, "readByteArray failed.");
                }
            } catch (Exception e) {
                throw new HDFException(37, "Read ParaUI file failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + filePath);
            }
            return tempLayout.trim();
        }
    }

    /**
     * Returns the "multdisp" text under treePath split into lines, or null, not an empty list,
     * when the dataset does not exist.
     */
    public List<String> readMultdisp(String filePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + filePath);
            GlobalLock.setFtpIoFile(filePath);
            treePath = treePath + "/multdisp";
            IHDFAdapter read = null;
            List<String> message = new ArrayList<String>();
            try {
                read = WnmrFactory.getWnmrIO();
                read.verify(new File(filePath), "", false);
                String inPath = read.checkInPath(filePath, treePath);

                if (!read.isExist(filePath, inPath)) {
                    log.info("there is no attribute (multdisp) in nmr file");
                    return null;
                }
                byte[] array = read.readLog(filePath, inPath);
                if(array == null ){
                	throw new HDFException(35, "readByteArray failed.");
                }

                String multdisp = new String(array, "UTF-8");
                // The pattern splits on both CRLF and LF, and split drops trailing empty strings:
                // "a\r\nb\n" gives ["a", "b"].
                String[] lines = multdisp.split("\\r?\\n");
                for (String element : lines) {
                    message.add(element);
                }
                return message;
            } catch (Exception e) {
                throw new HDFException(37, "Read ParaUI file failed!");
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + filePath);
            }
        }
    }

    /**
     * Wraps the path in a File so callers holding only a path string can reach the adapter's
     * verify; the adapter's boolean result is returned.
     */
    private boolean verify(IHDFAdapter reader, String filePath, String passWord, boolean isVerify) throws HDFException {
		return reader.verify(new File(filePath), passWord, isVerify);
	}

    /**
     * Compares an MD5 hash of data that is already loaded with the node's "checkcode" attribute.
     * The way data is hashed depends on the node's "type": raw bytes for FID and spectrum,
     * toString for a parameter set, and the string itself for PS nodes. Types it does not list
     * always pass.
     */
    private boolean checkMd5Code(IHDFAdapter reader, String filePath, String treePath, Object data, boolean isVerify)
            throws HDFException, UnsupportedEncodingException {

        // With checking off, the node is not touched at all, not even to test that it exists.
        if (!isVerify) {
            return true;
        }

        // The root path is never hashed, so a call for "/" passes whenever checking is on.
        if (!"/".equals(treePath)) {
            if (!reader.isExist(filePath, treePath)) {
                throw new HDFException(17, "Object no exists!");
            }
            String fileType = reader.getAttr(filePath, treePath, "type");
            String md5CheckCode = reader.getAttr(filePath, treePath, "checkcode");

            if (fileType == null || md5CheckCode == null) {
            	throw new HDFException(33, "getAttr failed.");
            }

            // data must be a byte array for these two types; another object type throws
            // ClassCastException here.
            if (FidData.class.getSimpleName().equals(fileType) || SpectrumData.class.getSimpleName().equals(fileType)) {
                if (!MD5Check.check(MD5Check.getMD5String((byte[]) data), md5CheckCode)) {
                    throw new HDFException(10, "Fid or Spec contents are illegally modified!");
                }
            } else if (ParameterSet.class.getSimpleName().equals(fileType)) {
                // For a parameter set, the hash is taken over the toString form of whatever object
                // the caller passed.
                if (!MD5Check.check(MD5Check.getObjectMD5String(data.toString()), md5CheckCode))
                    throw new HDFException(10, "ParameterSet contents are illegally modified!");
            } else if ("activeps".equals(fileType) || "statusps".equals(fileType)) {
                // PS nodes hash the string form directly, so data must be a String here.
                if (!MD5Check.check(MD5Check.getMD5String((String) data), md5CheckCode)) {
                    throw new HDFException(10, "PS contents are illegally modified!");
                }
            }
        }
        return true;
    }

    /**
     * Re-reads a node and checks it against its stored "checkcode" attribute. It returns false
     * instead of throwing on any failure, and it returns true without hashing for 3D FID and
     * spectrum nodes.
     */
    public boolean checkFileMd5Code(File nmrFile, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            
            // A relative path gets a leading slash: "fid1" becomes "/fid1".
            if (!treePath.startsWith("/")) {
            	treePath = "/" + treePath;
            }
            
            IHDFAdapter reader = null;
            try {
                reader = WnmrFactory.getWnmrIO();
                reader.verify(nmrFile, "", false);
                // The existence test comes after verification, and since all exceptions end in
                // false, a missing file also returns false.
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }

		String fileType = reader.getAttr(nmrFile.getAbsolutePath(), treePath, "type");
                String md5CheckCode = reader.getAttr(nmrFile.getAbsolutePath(), treePath, "checkcode");
                String dimension = reader.hasAttribute(nmrFile.getAbsolutePath(), treePath, "dimension")
                        ? reader.getAttr(nmrFile.getAbsolutePath(), treePath, "dimension") : "";

		if(fileType == null || md5CheckCode == null){
			throw new HDFException(33, "getAttr failed.");
		}

                if (FidData.class.getSimpleName().equals(fileType)) {
                    byte[] data = null;
                    // 3D FID data is not hashed here; the node is reported as valid as soon as its
                    // dimension is known.
                    if (dimension.equals(CommonStruct.Dimension.DIM_3.toString())) {
                        return true;
                    } else {
                        data = reader.readByteArray(nmrFile.getAbsolutePath(), treePath);
                        if(data == null ){
                        	throw new HDFException(35, "readByteArray failed.");
                        }
                        if (MD5Check.check(MD5Check.getMD5String(data), md5CheckCode)) {
                            return true;
                        }
                        return false;
                    }
                } else if (SpectrumData.class.getSimpleName().equals(fileType)) {
                    byte[] data = null;
                    if (dimension.equals(CommonStruct.Dimension.DIM_3.toString())) {
                        return true;
                    } else {
                        data = reader.readByteArray(nmrFile.getAbsolutePath(), treePath);
                        if(data == null ){
                        	throw new HDFException(35, "readByteArray failed.");
                        }
                        if (MD5Check.check(MD5Check.getMD5String(data), md5CheckCode)) {
                            return true;
                        }
                        return false;
                    }
                } else if (ParameterSet.class.getSimpleName().equals(fileType)) {
                    ParameterSet paraSet = reader.readParameterSet(nmrFile.getAbsolutePath(), treePath, false);
                    if (MD5Check.check(MD5Check.getObjectMD5String(paraSet.toString()), md5CheckCode)) {
                        return true;
                    }
                    return false;
                } else if ("activeps".equals(fileType) || "statusps".equals(fileType)) {
                    String data = reader.readPS(nmrFile.getAbsolutePath(), treePath, false);
                    if (MD5Check.check(MD5Check.getMD5String(data), md5CheckCode)) {
                        return true;
                    }
                    return false;
                } else if ("log".equals(fileType) || "esignature".equals(fileType) || "multdisp".equals(fileType)) {
                    // Log, e-signature and multdisp nodes are hashed as UTF-8 strings, not as raw
                    // bytes.
                    byte[] array = reader.readByteArray(nmrFile.getAbsolutePath(), treePath);
                    if(array == null ){
                    	throw new HDFException(35, "readByteArray failed.");
                    }
                    String data = new String(array, "UTF-8");
                    if (MD5Check.check(MD5Check.getMD5String(data), md5CheckCode)) {
                        return true;
                    }
                    return false;
                } else if ("template".equals(fileType)) {
                    // The template is re-read through readTemp with an empty tree path, that is
                    // from "/template", and hashed after trimming.
                    String data = readTemp(nmrFile.getAbsolutePath(), "");
                    if (MD5Check.check(MD5Check.getMD5String(data), md5CheckCode)) {
                        return true;
                    }
                    return false;
                } else if ("routings".equals(fileType)) {
                    // Only a mismatch returns early; a matching routings hash falls through to the
                    // final true.
                    String routings = reader.readRoutings(nmrFile.getAbsolutePath(), treePath);
                    if (!MD5Check.check(MD5Check.getMD5String(routings), md5CheckCode)) {
                        return false;
                    }
                } else {
                    // A node type not listed above counts as failed.
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return true;
        }
    }

    /**
     * Compares userName with the node's "username" attribute and returns true on an exact,
     * case-sensitive match and false on a mismatch. An unexpected error counts as a first creation
     * and also returns true.
     */
    public boolean verifyUsername(File file, String treePath, String userName) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + file.getAbsolutePath());
            IHDFAdapter writer = WnmrFactory.getWnmrIO();
            // verify runs outside the try block, so its HDFException reaches the caller directly.
            writer.verify(file, "", false);
            String username = "";
            try {
                username = writer.getAttr(file.getAbsolutePath(), treePath, "username");
                if(username == null ){
                	throw new HDFException(33, "getAttr failed.");
                }

                if (userName.equals(username)) {
                    return true;
                } else {
                    log.warn("Username is incorrect!");
                }
            } catch (Exception e) {
                // HDFException, including code 33 for a missing attribute, is rethrown; any other
                // exception is treated as a first creation and yields true.
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    log.info("frist create!");
                    return true;
                }
            } finally {
                log.info("end: " + file.getAbsolutePath());
            }
            return false;
        }
    }

    /**
     * Checks a password against the root "password" attribute. It returns true on a match and
     * throws code 2 on a mismatch or on any read failure, so it never returns false.
     */
    public boolean verifyNmrFilePassWord(File nmrFile, String passWord) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            IHDFAdapter writer = null;
            try {
                writer = WnmrFactory.getWnmrIO();
                String password = writer.getAttr(nmrFile.getAbsolutePath(), "/", "password");
                Mademd5 md5 = new Mademd5();
                // The given password is hashed with the imported MD5 helper and compared without
                // regard to case; a null stored value gives false and so a code 2 error.
                if (md5.toMd5(passWord).equalsIgnoreCase(password)) {
                    return true;
                } else {
                    log.warn("Username or login password is incorrect!");
                    throw new HDFException(2, "Username or login password is incorrect!");
                }
            } catch (Exception e) {
                log.error(e.getMessage() + ",Set permission failed!");
                if (e instanceof HDFException) {
                    // Java's precise rethrow lets e be thrown as an HDFException here because the
                    // try block throws no other checked exception; adding a call that throws
                    // another checked exception would stop this from compiling.
                    throw e;
                } else {
                    throw new HDFException(2, "Username or login password is incorrect!");
                }
            } finally {
                log.info("end: " + nmrFile.getAbsolutePath());
            }
        }
    }

    /**
     * Reads one attribute as trimmed text, giving an empty string when it is missing or the read
     * fails. For "password", an empty value or the MD5 hash of the empty string is reported as
     * null, meaning no password is set.
     */
    public String getAttribute(File file, String treePath, String attributeName) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + file.getAbsolutePath());
            String attributeValue = "";
            IHDFAdapter reader = null;
            try {
                reader = WnmrFactory.getWnmrIO();
                // No verify call is made, so this lookup works without a password.
                String inPath = reader.checkInPath(file.getAbsolutePath(), treePath);
                attributeValue = reader.getAttr(file.getAbsolutePath(), inPath, attributeName);

                if ("password".equals(attributeName)) {
                    // The stored value equal to MD5("") counts as an unset password, just like an
                    // empty attribute.
                    if ("".equals(attributeValue.trim()) || MD5Check.getMD5String("").equals(attributeValue)) {
                        return null;
                    }
                }
            } catch (Exception e) {
                // on failure the value read so far is returned
            } finally {
                log.info("end: " + file.getAbsolutePath());
            }
            // A null from the adapter, or a failure before any value was read, both end as an
            // empty string.
            return attributeValue == null ? "" : attributeValue.trim();
        }
    }

    /**
     * Collects all attributes of a node into a HashMap with no defined order. Failures are
     * swallowed, so callers get whatever was collected before the error, possibly an empty map.
     */
    public Map<String, String> getAttributes(File file, String treePath) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + file.getAbsolutePath());
            Map<String, String> attributes = new HashMap<String, String>();
            IHDFAdapter reader = null;
            String inPath = null;
            try {
                reader = WnmrFactory.getWnmrIO();
                reader.verify(file, "", false);
                inPath = reader.checkInPath(file.getAbsolutePath(), treePath);

                List<String> attributeNames = reader.getAllAttributeNames(file.getAbsolutePath(), inPath);
                if(attributeNames == null){
                	this.log.error("getAllAttributeNames failed.");
                }

                for (String attributeName : attributeNames) {
                    // "pointnum" is read through the int accessor and turned into decimal text;
                    // every other attribute is read as a string.
                    if (attributeName.equals("pointnum"))
                        attributes.put(attributeName,
                                "" + reader.getIntAttr(file.getAbsolutePath(), inPath, attributeName));
                    else
                        attributes.put(attributeName, reader.getAttr(file.getAbsolutePath(), inPath, attributeName));
                }
            } catch (Exception e) {
                // Only a symbol-table failure, usually a missing node, is logged with the full
                // path; other exceptions are silent.
                if (e instanceof HDF5SymbolTableException) {
                    log.error(file.getAbsolutePath().replace("\\", "/") + "/" + inPath + " not found.");
                }
            }  finally {
                log.info("end: " + file.getAbsolutePath());
            }
            return attributes;
        }
    }

    /**
     * Returns the channel number string that the adapter's getFnNum reads from the file, using the
     * same value that picks which nodes getWorkSpaceNodeInfo shows.
     */
    public String getFNNo(String filePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + filePath);
            IHDFAdapter reading = WnmrFactory.getWnmrIO();
            reading.verify(new File(filePath), "", false);
            String channelNo = "1";
            try {
                channelNo = reading.getFnNum(filePath);
            } catch (Exception e) {
                log.error(e.getMessage() + ",Failed to get FN number!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(20, "Failed to get FN number!");
                }
            } finally {
                log.info("end: " + filePath);
            }
            return channelNo;
        }
    }

	/**
	 * Parses the "/routings" XML and returns the "fn" of the first "channel" element whose "recv"
	 * equals recvNo. It returns -1 when there is no routings dataset or no element matches.
	 */
	public int getFNNoFromRecvNo(String filePath, int recvNo) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + filePath);
			IHDFAdapter reading = WnmrFactory.getWnmrIO();
			reading.verify(new File(filePath), "", false);
			int fn = -1;
			try {
				if (reading.isExist(filePath, "/routings")) {
					String rout = reading.readRoutings(filePath, "/routings");
					StringReader read = new StringReader(rout);
					InputSource source = new InputSource(read);
					SAXBuilder sb = createSaxBuilder();
					Document doc = sb.build(source);
					Element rootEle = doc.getRootElement();

					List<Element> currChannelEles = rootEle.getChildren("channel");

					for (Element element : currChannelEles) {
						// A channel element without a numeric "recv" attribute makes
						// Integer.valueOf throw, which turns the whole lookup into code 20.
						int recv = Integer.valueOf(element.getAttributeValue("recv"));
						if (recv == recvNo) {
							fn = Integer.valueOf(element.getAttributeValue("fn"));
							break;
						}
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",Failed to get FN number!");
				if (e instanceof HDFException) {
					throw (HDFException) e;
				} else {
					throw new HDFException(20, "Failed to get FN number!");
				}
			} finally {
				log.info("end: " + filePath);
			}
			return fn;
		}
	}
	
	/**
	 * Does the reverse of getFNNoFromRecvNo: it finds the first channel whose "fn" equals fnNo and
	 * returns its "recv", or -1 when there is no routings dataset or no match.
	 */
	public int getRecvNoFromFNNo(String filePath, int fnNo) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + filePath);
			IHDFAdapter reading = WnmrFactory.getWnmrIO();
			int recvNo = -1;
			try {
				// Here verification is inside the try block, but an HDFException from it is still
				// rethrown unchanged by the catch.
				reading.verify(new File(filePath), "", false);
				if (reading.isExist(filePath, "/routings")) {
					String rout = reading.readRoutings(filePath, "/routings");
					StringReader read = new StringReader(rout);
					InputSource source = new InputSource(read);
					SAXBuilder sb = createSaxBuilder();
					Document doc = sb.build(source);
					Element rootEle = doc.getRootElement();
					List<Element> currChannelEles = rootEle.getChildren("channel");

					for (Element element : currChannelEles) {
						int fn = Integer.valueOf(element.getAttributeValue("fn"));
						if (fn == fnNo) {
							recvNo = Integer.valueOf(element.getAttributeValue("recv"));
							break;
						}
					}	
				}
			} catch (Exception e) {
				log.error(e.getMessage() + ",Failed to get receiver number!");
				if (e instanceof HDFException) {
					throw (HDFException) e;
				} else {
					throw new HDFException(20, "Failed to get receiver number!");
				}
			} finally {
				log.info("end: " + filePath);
			}
			return recvNo;
		}
	}

	// routing XML comes from the data file, so external entities are not resolved
	private static SAXBuilder createSaxBuilder() {
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return sb;
	}

    /**
     * Asks the adapter whether treePath names a group, holding ioLock during the call; no
     * verification is done.
     */
    public boolean isGroup(String nmrFilePath, String treePath) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath);
            try {
                return WnmrFactory.getWnmrIO().isGroup(nmrFilePath, treePath);
            } finally {
                log.info("end: " + nmrFilePath);
            }
        }
    }

    /**
     * Asks the adapter whether the file is in HDF5 format, with begin and end tracing around the
     * call.
     */
    public boolean isHDF5File(File file) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + file.getAbsolutePath());
            try {
            	return WnmrFactory.getWnmrIO().isH5File(file.getAbsolutePath());
            } finally {
                log.info("end: " + file.getAbsolutePath());
            }
        }
    }
   
    /**
     * The same format test as the File overload, without tracing.
     */
    public boolean isHDF5File(String filePath) {
        synchronized (GlobalLock.ioLock) {
        		return WnmrFactory.getWnmrIO().isH5File(filePath);
        }
    }
    
    /**
     * Reports the adapter's lock state for the file; only the begin line is traced.
     */
    public boolean isFileLocked(String filePath) {
    	synchronized (GlobalLock.ioLock) {
    		log.info("begin: " + filePath);
    		IHDFAdapter reader = WnmrFactory.getWnmrIO();
    		return reader.isFileLocked(filePath);
    	}
    }

    /**
     * Reports whether treePath exists in the file after resolving it with checkInPath; any error
     * gives false instead of an exception.
     */
    public boolean exists(File nmrFilePath, String treePath) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath.getAbsolutePath());
            IHDFAdapter reader = null;
            boolean exist = false;
            try {
                reader = WnmrFactory.getWnmrIO();
                String inPath = reader.checkInPath(nmrFilePath.getAbsolutePath(), treePath);
                exist = reader.isExist(nmrFilePath.getAbsolutePath(), inPath);
            } catch (Exception e) {
                return exist;
            } finally {
                log.info("end: " + nmrFilePath.getAbsolutePath());
            }
            return exist;
        }
    }

    /**
     * Lists the member names of a group after verification without a password, and returns null on
     * any failure.
     */
    public List<String> getAllGroupMembers(String nmrFilePath, String path) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath);
            IHDFAdapter reader = null;
            try {
                reader = WnmrFactory.getWnmrIO();
                reader.verify(new File(nmrFilePath), "", false);
                String inPath = reader.checkInPath(nmrFilePath, path);
                return reader.getAllGroupMembers(nmrFilePath, inPath);
            } catch (Exception e) {
                return null;
            } finally {
                log.info("end: " + nmrFilePath);
            }
        }
    }

    /**
     * Maps the integer "dimension" parameter of the "acquparas" set to DIM_1, DIM_2 or DIM_3. A
     * missing file or a missing parameter gives null, while a read error or any other number gives
     * DIM_1.
     */
    public CommonStruct.Dimension getWksDimension(File nmrFile) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            try {
                if (nmrFile == null || !nmrFile.exists()) {
                    log.error("nmr file is not exist!");
                    return null;
                }

                // The set is read with an empty password and checking off, so no MD5 comparison is
                // made.
                ParameterSet acquStatusParaSet = readParamSetInNmrFile(nmrFile, "acquparas", "", false);

                if (!acquStatusParaSet.contains("dimension")) {
                    log.error("acqu paraset not contains Dimension");
                    return null;
                }
                // The parameter value must be an Integer; a value of another type fails the cast
                // and the catch returns DIM_1.
                int dim = (Integer) acquStatusParaSet.getParameter("dimension").getValue();
                switch (dim) {
                case 1:
                    return CommonStruct.Dimension.DIM_1;
                case 2:
                    return CommonStruct.Dimension.DIM_2;
                case 3:
                    return CommonStruct.Dimension.DIM_3;
                default:
                    break;
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                log.error("Failed to read exp dimension.");
                return CommonStruct.Dimension.DIM_1;
            } finally {
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return CommonStruct.Dimension.DIM_1;
        }
    }

    /**
     * Does the same for the "procdim" parameter of the "procparas" set: 1 to 3 map to the matching
     * dimension, other values and read errors give DIM_1, and missing data gives null.
     */
    public CommonStruct.Dimension getProcDimension(File nmrFile) {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            try {
                if (nmrFile == null || !nmrFile.exists()) {
                    log.error("nmr file is not exist!");
                    return null;
                }
                ParameterSet procStatusParaSet = readParamSetInNmrFile(nmrFile, "procparas", "", false);

                if (!procStatusParaSet.contains("procdim")) {
                    log.error("acqu paraset not contains procdim");
                    return null;
                }
                int dim = (Integer) procStatusParaSet.getParameter("procdim").getValue();
                switch (dim) {
                case 1:
                    return CommonStruct.Dimension.DIM_1;
                case 2:
                    return CommonStruct.Dimension.DIM_2;
                case 3:
                    return CommonStruct.Dimension.DIM_3;
                default:
                    break;
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                log.error("Failed to read exp dimension.");
                return CommonStruct.Dimension.DIM_1;
            } finally {
                log.info("end: " + nmrFile.getAbsolutePath());
            }
            return CommonStruct.Dimension.DIM_1;
        }
    }

    /**
     * Returns the "value" attribute of the "currchannel" child of the routings XML at treePath. An
     * empty path means the root "/".
     */
    public String getCurrChannelInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            try {

                String inPath = treePath;
                if ("".contains(inPath)) {
                    inPath = inPath + "/";
                }
                IHDFAdapter reading = null;
                String rout = "";
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                reading = WnmrFactory.getWnmrIO();
                // A first verification without a password comes before the existence probe, and
                // the caller's password and flag are applied later, just before the routings are
                // read.
                reading.verify(nmrFile, "", false);
                // The probe uses an empty path; when the adapter reports it as absent, an empty
                // string is returned instead of a channel.
                if (!reading.isExist(nmrFile.getAbsolutePath(), "")) {
                    return "";
                }
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                rout = reading.readRoutings(nmrFile.getAbsolutePath(), inPath);
                StringReader read = new StringReader(rout);

                InputSource source = new InputSource(read);
                SAXBuilder sb = createSaxBuilder();
                Document doc = sb.build(source);
                Element rootEle = doc.getRootElement();
                Element currChannelEle = rootEle.getChild("currchannel");

                // A missing "currchannel" element makes this call throw, which the catch turns
                // into code 35.
                return currChannelEle.getAttributeValue("value");

            } catch (Exception e) {
                log.error(e.getMessage() + ",Routings file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(35, "Routings file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
        }
    }

    /**
     * Builds a map from each channel's "recv" value to its "fn" value from the routings XML at
     * treePath, with the same empty-path rule as getCurrChannelInNmrFile.
     */
    public Map<String, String> getAllFNInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify)
            throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
            try {

                String inPath = treePath;
                if ("".contains(inPath)) {
                    inPath = inPath + "/";
                }
                IHDFAdapter reading = null;
                Map<String, String> fn = new HashMap<String, String>();
                String rout = "";
                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
                rout = reading.readRoutings(nmrFile.getAbsolutePath(), inPath);
                StringReader read = new StringReader(rout);
                InputSource source = new InputSource(read);
                SAXBuilder sb = createSaxBuilder();
                Document doc = sb.build(source);
                Element rootEle = doc.getRootElement();
                List<Element> currChannelEle = rootEle.getChildren("channel");

                for (Element element : currChannelEle) {
                    Attribute recvA = element.getAttribute("recv");
                    Attribute fnA = element.getAttribute("fn");

                    // A duplicate "recv" keeps the last channel's "fn"; a channel missing either
                    // attribute throws and becomes code 35.
                    fn.put(recvA.getValue(), fnA.getValue());
                }

                return fn;

            } catch (Exception e) {
                log.error(e.getMessage() + ",Routings file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(35, "Routings file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns the "np", "np1" and "np2" values from the "acquparas" set as a three-element array
     * in that order. It gives null when the file or any of the three parameters is missing, or on
     * any read error.
     */
    public int[] read3DNPParas(File nmrFile) {
        log.info("begin: " + nmrFile.getAbsolutePath());
        try {
            if (nmrFile == null || !nmrFile.exists()) {
                log.error("nmr file is not exist!");
                return null;
            }
            ParameterSet acquStatusParaSet = readParamSetInNmrFile(nmrFile, "acquparas", "", false);
            if (!acquStatusParaSet.contains("np") || !acquStatusParaSet.contains("np1")
                    || !acquStatusParaSet.contains("np2")) {
                log.error("acqu paraset not contains np or np1 or np2");
                return null;
            }
            // The order is fixed: index 0 is np, 1 is np1 and 2 is np2.
            int[] blockNums = new int[3];
            int np = (Integer) acquStatusParaSet.getParameter("np").getValue();
            int np1 = (Integer) acquStatusParaSet.getParameter("np1").getValue();
            int np2 = (Integer) acquStatusParaSet.getParameter("np2").getValue();
            blockNums[0] = np;
            blockNums[1] = np1;
            blockNums[2] = np2;
            return blockNums;

        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to read 3d block num.");
            return null;
        } finally {
            log.info("end: " + nmrFile.getAbsolutePath());
        }
    }

    /**
     * This reader does not implement the directory-based methods of the interface; each of these
     * four overrides returns null.
     */
    @Override
    public FidData readFid(File fidDir) {
        return null;
    }

    @Override
    public SpectrumData readSpectrum(File specDir) {
        return null;
    }

    @Override
    public ParameterSet readParams(File paraDir) {
        return null;
    }

    @Override
    public NmrFile getFileTreeInNmrFile(File nmrFilePath) {
        return null;
    }

    /**
     * Loads one 2D plane of a 3D node into a preallocated FID or spectrum object. indexInfo names
     * the plane, its prefix picks which block sizes become points and traces, only as many traces
     * as the target holds are read, and the object is then marked as 2D with that plane. It
     * returns false when the target asks for more traces than the plane has.
     */
    public boolean read3DPartFidSpetrumInNmrFile(File nmrFilePath, String treePath, String indexInfo,
            AbstractFidSpectrumData fidSpec,  boolean isSpectrum, String passWord, boolean isVerify)throws HDFException{
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFilePath.getAbsolutePath());
            byte[] mdArray = null;
            try {
                if (!nmrFilePath.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                IHDFAdapter reading = null;

                reading = WnmrFactory.getWnmrIO();
                verify(reading, nmrFilePath.getAbsolutePath(), passWord, isVerify);
                 String inPath = reading.checkInPath(nmrFilePath.getAbsolutePath(), treePath);

                 // This calls this class's read3DBlockNums, which re-enters the lock and returns
                 // null for a missing path; indexing that null throws, and the caller sees code 9.
                 int[] blockNum = read3DBlockNums(new File(nmrFilePath.getAbsolutePath()), inPath);
                 int f3Num = blockNum[0];
                 int f2Num = blockNum[1];
                 int f1Num = blockNum[2];
        
                int traceNumInFile = 0;
                int pointNumInFile = 0;
        
                // The sizes come from the block numbers [F3, F2, F1]: "F3-F2-0" uses F3 points and
                // F2 traces, while "F2-F1-5" uses F2 points and F1 traces. A prefix that matches
                // none leaves both at zero.
                if (indexInfo.startsWith("F3-F2") || indexInfo.startsWith("F2-F3")) {
                    pointNumInFile = f3Num;
                    traceNumInFile = f2Num;
                } else if (indexInfo.startsWith("F3-F1") || indexInfo.startsWith("F1-F3")) {
                    pointNumInFile = f3Num;
                    traceNumInFile = f1Num;
                } else if (indexInfo.startsWith("F2-F1") || indexInfo.startsWith("F1-F2")) {
                    pointNumInFile = f2Num;
                    traceNumInFile = f1Num;
                }
                int traceNumNeed = fidSpec.getTraceNum();
        
                // With both sizes at zero, any target with at least one trace is refused here and
                // false is returned.
                if (traceNumNeed > traceNumInFile) {
                    log.error("Input fidSpec is invalid!");
                    return false;
                }
                // The adapter reads only the first traceNumNeed traces of the named plane, which
                // keeps the buffer down to the size the target can hold.
                mdArray = reading.read3DPartByteArray_nTrace(nmrFilePath.getAbsolutePath(), inPath, indexInfo, traceNumNeed);
                if(mdArray == null){
                	throw new HDFException(35, "readByteArray failed.");
                }
                // The decoder also requires the target's point count to equal pointNumInFile, so
                // the caller must size the object for the chosen plane.
                fidSpecDecrypt3D(traceNumNeed, pointNumInFile, mdArray, fidSpec);
                // The dimension and plane are set only after the values are decoded, so a failed
                // decode leaves the target's old plane label in place.
                fidSpec.setDimension(CommonStruct.Dimension.DIM_2);
                fidSpec.setPlaneInfoFor3D(indexInfo);
            } catch (Exception e) {
                log.error(e.getMessage() + ",Fid file read failed!");
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(9, "FidSpecData file read failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFilePath.getAbsolutePath());
            }
            return true;
        }
    }

    /**
     * Returns the adapter's 3D block numbers for a node, or null when the resolved path does not
     * exist. Verification runs only after the existence test, with no password.
     */
    public int[] read3DBlockNums(File nmrFilePath, String treePath) throws HDFException {
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath.getAbsolutePath());
            GlobalLock.setFtpIoFile(nmrFilePath.getAbsolutePath());
            String inPath = "";
            try {
                IHDFAdapter reading = null;
                reading = WnmrFactory.getWnmrIO();
                inPath = reading.checkInPath(nmrFilePath.getAbsolutePath(), treePath);
                if (!exists(nmrFilePath, inPath)) {
                    return null;
                }
                reading.verify(nmrFilePath, "", false);
                return reading.read3DBlockNums(nmrFilePath.getAbsolutePath(), inPath);
            } catch (Exception e) {
                log.error(e.getMessage() + ",read 3DBlockNums failed: " + nmrFilePath.getAbsolutePath() + " " + inPath);
                if (e instanceof HDFException) {
                    throw (HDFException) e;
                } else {
                    throw new HDFException(9, "read 3DBlockNums  failed!");
                }
            } finally {
            	GlobalLock.setFtpIoFile("");
                log.info("end: " + nmrFilePath.getAbsolutePath());
            }
        }
    }
    /**
     * Reads a raw file of big-endian 4-byte floats into traceNum rows of pointNum values. It
     * returns null when the file cannot be read or its size does not match exactly.
     */
    public float[][] importNusData(String path, int pointNum, int traceNum) {
        synchronized (GlobalLock.ioLock) {
            ByteBuffer data = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);      
                // available() is taken as the whole file length, and a single read call fills the
                // buffer.
                byte[] buffer = new byte[fileInputStream.available()];      
                fileInputStream.read(buffer);        
                data = ByteBuffer.wrap(buffer);          
                data.order(ByteOrder.BIG_ENDIAN);//数据从大端存储
            } catch (IOException e) {
                log.error(NLS.bind(Messages.In_readFileFailed, path));
                return null;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }   
            }
            // The long cast keeps the expected size from overflowing: 4 traces of 256 points need
            // exactly 4096 bytes.
            if (data.remaining() != (long) traceNum * pointNum * 4) {
                String message = NLS.bind(Messages.In_inconsistentWithParams, path);
                log.error(message);
                IoLog.getInstance().append(message);
                return null;
            }
            float[][] outData = new float[traceNum][pointNum];
            // The values are laid out trace after trace: the first pointNum floats form row 0, the
            // next form row 1, and so on.
            for (int i = 0; i < outData.length; i++) {
                for (int j = 0; j < outData[0].length; j++) {
                    outData[i][j] = data.getFloat();
                }
            }
            return outData;
            
        }
    }
    
    /**
     * Reads a raw file of big-endian float pairs into a [trace][2][point] array, 8 bytes per
     * point. It returns null on a read failure or a size mismatch.
     */
    public float[][][] importNusData2(String path, int pointNum, int traceNum) {
    	synchronized (GlobalLock.ioLock) {
        ByteBuffer data = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);      
            byte[] buffer = new byte[fileInputStream.available()];      
            fileInputStream.read(buffer);        
            data = ByteBuffer.wrap(buffer);          
            data.order(ByteOrder.BIG_ENDIAN);//数据从大端存储
        } catch (IOException e) {
            log.error(NLS.bind(Messages.In_readFileFailed, path));
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }   
        }
        // Each point needs two floats, so 4 traces of 256 points need exactly 8192 bytes.
        if (data.remaining() != (long) traceNum * pointNum * 8) {
            String message = NLS.bind(Messages.In_inconsistentWithParams, path);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }
        float[][][] outData = new float[traceNum][2][pointNum];
        for (int i = 0; i < outData.length; i++) {
        	for(int j=0;j<pointNum;j++) {
        		// The pairs are interleaved in the file: the first float of each pair goes to slot
        		// 0 and the second to slot 1 of the same point.
        		outData[i][0][j] = data.getFloat();
        		outData[i][1][j] = data.getFloat();
        	}
        }
        return outData;
        
    	}
    }


    /**
     * Assembles a whole 3D dataset as a flat list of traces. It reads each F3-F2 plane in turn
     * into one reused FidData and copies its trace arrays into the output, plane by plane. There
     * is no catch, so failures from the plane reads reach the caller.
     */
    public float[][][] read3DFidDataInNmrFile(File nmrFilePath, String treePath, boolean isSpectrum, String passWord,
            boolean isVerify) throws HDFException{
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFilePath.getAbsolutePath());
            try{
                IHDFAdapter reading = WnmrFactory.getWnmrIO();
                reading.verify(nmrFilePath, passWord, isVerify);

                int[] blockNums = reading.read3DBlockNums(nmrFilePath.getAbsolutePath(), treePath);
                // The block numbers are expected as [F3, F2, F1]; any other length is logged and
                // gives null.
                if (blockNums.length != 3){
                    log.error("readVarian3DFidInNmrFile: blockNums is error");
                    return null;
                }

                // The output has F2 × F1 traces of F3 points, each split in two parts: blocks
                // {512, 64, 32} give 2048 entries of [2][512].
                float[][][] fid = new float[blockNums[1] * blockNums[2]][2][blockNums[0]];
                FidData fidRead = new FidData("fid", CommonStruct.Dimension.DIM_3,blockNums[0],blockNums[1]);
                for (int i = 0; i < blockNums[2]; i++) {               
                		// Each plane read re-enters the held ioLock and refills the same fidRead
                		// object; its plane index i runs over the F1 blocks.
                		read3DPartFidSpetrumInNmrFile(nmrFilePath, treePath, "F3-F2-" + i, fidRead, false, null, false);
                    float[][][] fidTmp = fidRead.getAllDatas();
                    for (int j = 0; j < blockNums[1]; j++){
                        // Traces of plane i go after those of the earlier planes: with 64 traces
                        // per plane, plane 3 trace 5 lands at 5 + 3 × 64 = 197.
                        fid[j + i * blockNums[1]] = fidTmp[j];
                    }      
                }
                return fid;
            }finally {
                log.info("end: " + nmrFilePath.getAbsolutePath());
            }
        }
    }

	/**
	 * Reads the full byte dataset of an FID node and splits it into traces with IOUtil, whatever
	 * its dimension; unlike readFidInNmrFile it has no plane-by-plane branch for 3D data.
	 */
	public FidData read3DFidSpecInNmrFile(File nmrFile, String treePath, String passWord, boolean isVerify)
			throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + nmrFile.getAbsolutePath());
			GlobalLock.setFtpIoFile(nmrFile.getAbsolutePath());
			IHDFAdapter reading = null;
			byte[] mdArray = null;
			FidData fid = null;
			try {
				if (!nmrFile.exists()) {
					throw new HDFException(17, "NmrFile is not exists!");
				}
				reading = WnmrFactory.getWnmrIO();
				verify(reading, nmrFile.getAbsolutePath(), passWord, isVerify);
				String inPath = reading.checkInPath(nmrFile.getAbsolutePath(), treePath);

				String dimension = reading.getAttr(nmrFile.getAbsolutePath(), inPath, "dimension");
				if (dimension == null) {
					throw new HDFException(33, "getAttr failed.");
				}

				mdArray = reading.readByteArray(nmrFile.getAbsolutePath(), inPath);
				if (mdArray == null) {
					throw new HDFException(35, "readByteArray failed.");
				}

				int realPointNum = reading.getIntAttr(nmrFile.getAbsolutePath(), inPath, "pointnum");
				if (realPointNum == 0) {
					throw new HDFException(33, "getIntAttr failed.");
				}

				int traceNum = 0;
				if (reading.hasAttribute(nmrFile.getAbsolutePath(), inPath, "tracenum")) {
					traceNum = reading.getIntAttr(nmrFile.getAbsolutePath(), inPath, "tracenum");
					if (traceNum == 0) {
						throw new HDFException(33, "getIntAttr failed.");
					}
				} else {
					// The same fallback as the other readers: with no "tracenum" attribute, the
					// count is the byte length divided by 8 bytes per point.
					traceNum = mdArray.length / (realPointNum * 8);
				}

				List<Trace> fidSpecDecrypt = IOUtil.fidSpecDecrypt(traceNum, realPointNum, mdArray);
				fid = new FidData("fid", CommonStruct.Dimension.getEnumValue(dimension), fidSpecDecrypt);
			} catch (Exception e) {
				log.error(e.getMessage() + ",Fid file read failed!");
				if (e instanceof HDFException) {
					throw (HDFException) e;
				} else {
					throw new HDFException(9, "Read fid failed!");
				}
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + nmrFile.getAbsolutePath());
			}
			return fid;
		}
	}

    /**
     * Returns the string matrix the adapter reads at treePath after verification; a missing file
     * gives code 17.
     */
    public String[][] readStrMatrix(File nmrFile, String treePath, String passWord, boolean isVerify) throws HDFException{
        synchronized (GlobalLock.ioLock) {
            log.info("begin: " + nmrFile.getAbsolutePath());
            try{
                IHDFAdapter writer = null;

                if (!nmrFile.exists()) {
                    throw new HDFException(17, "NmrFile is not exists!");
                }
                writer = WnmrFactory.getWnmrIO();
                writer.verify(nmrFile, passWord, isVerify);
                String[][] data = writer.readStrMatrix(nmrFile.getAbsolutePath(), treePath);

                return data;
            }finally{
                log.info("end: " + nmrFile.getAbsolutePath());
            }
        }
    }

	/**
	 * Returns the trimmed text of a string dataset, or an empty string when it does not exist or
	 * reads as null. No verification is done, and any failure gives code 35.
	 */
	public String readString(String filePath, String treePath) throws HDFException {
		synchronized (GlobalLock.ioLock) {
			log.info("begin: " + filePath);
			GlobalLock.setFtpIoFile(filePath);

			IHDFAdapter read = null;
			String outInfo = "";
			try {
				read = WnmrFactory.getWnmrIO();

				// A missing dataset is not an error here; it gives an empty string.
				if (!read.isExist(filePath, treePath)) {
					return "";
				}

				outInfo = read.read(filePath, treePath);

				if (outInfo == null) {
					return "";
				}
			} catch (Exception e) {
				throw new HDFException(35, "Read string failed!");
			} finally {
				GlobalLock.setFtpIoFile("");
				log.info("end: " + filePath);
			}
			return outInfo.trim();
		}
	}
	
	/**
	 * Adds the root "temperature", "lockvalue" and "spin" strings to the workspace as named
	 * NmrString entries; an empty or missing value is skipped, so the workspace only gains the
	 * entries that exist.
	 */
	private void readInstInfo(String filePath, WorkSpace ws)throws HDFException{
		 String temString = readString(filePath, "/temperature");
		 if(temString != null && !temString.isEmpty()) {
			 ws.addNmrData(new NmrString("temperature", temString));
		 }
		 String lockString = readString(filePath, "/lockvalue");
		 if(lockString != null && !lockString.isEmpty()) {
			 ws.addNmrData(new NmrString("lockvalue", lockString));
		 }
		 String spinString = readString(filePath, "/spin");
		 if(spinString != null && !spinString.isEmpty()) {
			 ws.addNmrData(new NmrString("spin", spinString));
		 }
	}
}
