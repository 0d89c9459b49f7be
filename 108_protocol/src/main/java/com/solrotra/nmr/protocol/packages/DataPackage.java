/*
 * Builds outgoing data packets and decodes incoming ones on the byte buffer managed by
 * PackageBase. Each Fill method follows one sequence: makeCH sets the length (payload bytes plus
 * 8), makePH sets a major code identifying the packet kind plus a minor field usually holding a
 * point count or interface version, write places the payload, then setPHSum and, in six of the
 * builders, setCHCRC32 finish the headers. The parse and get methods read fixed-size fields
 * starting at pkgHeadLen, many of them rebuilding little-endian integers or returning byte groups
 * in reversed order. UI FID packets use a layout of three 4-byte integers, a UTF-8 path, then real
 * and imaginary floats, with the drx index and save flag kept at bytes 10 and 11.
 */
package com.solrotra.nmr.protocol.packages;

import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoTuneStatusParam;
import com.solrotra.nmr.consolecomm.params.HeCorParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packet type whose PH major code tells the payload kind apart (N2, He, lock, spin rate,
 * auto-sample, preamp, auto-tune, temperature, UI FID); one instance is filled by a Fill method or
 * decoded by the matching parse or get method, and info() names the kind from the major code.
 */
public class DataPackage extends PackageBase {
	/**
	 * Passes a memUnit of 1024 to PackageBase; callers wanting another value use the int
	 * constructor below.
	 */
	public DataPackage() {
		super(1024);
	}
	
	public DataPackage(int memUnit) {
		super(memUnit);
	}
	
	/**
	 * Sends a fixed 52-byte N2 payload from n2Data.getByteData() at offset 20, so the CH length 60
	 * is 52 + 8 header bytes. The results of setPHSum and setCHCRC32 are not checked, so false
	 * comes back only for a null n2Data.
	 */
	public boolean FillN2DataPkg(N2Param n2Data, int iItfVersion){
	    if (n2Data == null) {return false;}
	    makeCH(60,                                                           //CH length
	            0,                                                           //CH type
	            3);                                                          //CH crc32
	    makePH((byte) 0,                                                     //PH tag
	            (byte) -125,                                                 //PH major info
	            iItfVersion,                                                 //PH special info
	            (short)0x0);                                                 //PH sum
	    write(20,
	           n2Data.getByteData(),
	           52);
	    
	    
	    setPHSum((byte) 0,                                                   //PH tag
	            false);                                                      //PH sum
	      
	    setCHCRC32(0,                                                        //CH mem offset
	            false);                                                      //CH crc32
	    return true;
	}
	
	/**
	 * Same shape as FillN2DataPkg with major code -124 and a 64-byte He payload; 72 = 64 + 8.
	 * False is returned only for a null heData.
	 */
	public boolean FillHeDataPkg(HeParam heData, int iItfVersion){
	    if (heData == null) {return false;}
	    makeCH(72,                                                           //CH length
	            0,                                                           //CH type
	            3);                                                          //CH crc32
	    makePH((byte) 0,                                                     //PH tag
	            (byte) -124,                                                 //PH major info
	            iItfVersion,                                                 //PH special info
	            (short)0x0);                                                 //PH sum
	    write(20,
	           heData.getByteData(),
	           64);
	    
	    
	    setPHSum((byte) 0,                                                   //PH tag
	            false);                                                      //PH sum
	      
	    setCHCRC32(0,                                                        //CH mem offset
	            false);                                                      //CH crc32
	    return true;
	}
		
	/**
	 * Each lock point takes 4 bytes (two shorts), so the CH length is iPoints * 4 + 8 and iPoints
	 * goes in the PH minor field; ParseLockData reverses this by reading getPHMinor() * 4 bytes
	 * into twice as many shorts. Example: iPoints 100 gives CH length 408 and expects a 200-short
	 * array.
	 */
	public boolean FillLockDataPkg(short[] pLockData, int iPoints) {
		if (pLockData == null)
			return false;
		// An odd short count cannot form whole 4-byte points, so it is rejected before any header
		// is written.
		if (pLockData.length % 2 != 0) {
			logger.error("pLockData[] data is invalid.");
			return false;
		}
		makeCH(iPoints * 4 + 8, // CH length
				0, // CH type
				3); // CH crc32
		makePH((byte) 0, // PH tag
				(byte) -127, // PH major info
				iPoints, // PH special info
				(short) 0x0); // PH sum

        // The whole array is converted and written, not only iPoints points, so its length should
        // be 2 * iPoints for the payload to match the CH length.
        byte[] lockBytData = DataAdapter.shortArrayToBytes(pLockData, 0, pLockData.length, false);
        write(20, lockBytData, lockBytData.length);
		// Unlike the N2 and He builders, a failing checksum step is passed back as false.
		if (!setPHSum((byte) 0, // PH tag
				false)) { // PH sum
			return false;
		}

		if (!setCHCRC32(0, // CH mem offset
				false)) { // CH crc32
			return false;
		}

		return true;
	}

	/**
	 * A single short spin rate is sent as a 2-byte payload; 2 + 4 + 4 = 10 is that payload plus
	 * the usual 8 header bytes. Major code 4 matches the DPT_SPINRATE label in info().
	 */
	public boolean FillSpinRatePkg(short sRate, int iItfVersion) {
		// Wrapping the short in an array lets it go through DataAdapter.shortArrayToBytes, the
		// same conversion used for lock and preamp data.
		short[] sRateArray = { sRate };

		makeCH(
			2 + 4 + 4, 						// CH length
			0, 						// CH type
			3);						// CH crc32
		makePH(
			(byte) 0, 		// PH tag
			(byte) 4, 		// PH major info
			iItfVersion, 					// PH special info
			(short) 0x0); 					// PH sum

        byte[] sRateBytData = DataAdapter.shortArrayToBytes(sRateArray, 0, sRateArray.length, false);
        write(
            20, 
            sRateBytData, 
            2);
            
		if (!setPHSum(
			(byte) 0, 		// PH tag
			false)) {	// PH sum
			return false;
		}

		if (!setCHCRC32(
			0, 				// CH mem offset
			false))	{		// CH crc32
			return false;
		}

		return true;
	}


	/**
	 * The whole array is written whatever its size while the CH length stays fixed at 24 (16
	 * payload bytes + 8), so callers pass a 16-byte array. Major code -126 is labelled
	 * DPT_AUTOSAMPLE in info().
	 */
	public boolean FillAutoSampleDataPkg(byte[] pAutoSampleData, int iItfVersion) {
		if (pAutoSampleData == null) {
			return false;
		}

		makeCH(
			24, 		// CH length
			0, 		// CH type
			3);			// CH crc32
		makePH(
			(byte) 0, 			// PH tag
			(byte) -126, 		// PH major info
			iItfVersion, 						// PH special info
			(short) 0x0); 						// PH sum

		write(20, pAutoSampleData, pAutoSampleData.length);

		if (!setPHSum(
			(byte) 0, 			// PH tag
			false)) {		// PH sum
			return false;
		}

		if (!setCHCRC32(
			0, 				// CH mem offset
			false))		{	// CH crc32
			return false;
		}

		return true;
	}
	
	// 设置autopreamp的数据结构
	public boolean FillPreampDataPkg(short[] pPreampData, int iPoints) {
		// Preamp points are one short each, so the CH length is iPoints * 2 + 8 and exactly 2 *
		// iPoints converted bytes are written even if the array holds more. Major code -128 is
		// labelled DPT_TUNE by info(), and ParseTuneData reads the same two-bytes-per-point shape.
		if (pPreampData == null)
			return false;

		makeCH(iPoints * 2 + 8, 			// CH length
				0, 		// CH type
				3);			// CH crc32
		makePH((byte) 0, 			// PH tag
				(byte) -128, 			// PH major info
				iPoints, 							// PH special info
				(short) 0x0); 						// PH sum

        byte[] preampBytData = DataAdapter.shortArrayToBytes(pPreampData, 0, pPreampData.length, false);
        write(20, preampBytData, 2 * iPoints);
		if (!setPHSum((byte) 0, 			// PH tag
				false)) {		// PH sum
			return false;
		}

		if (!setCHCRC32(0, 				// CH mem offset
				false))		{	// CH crc32
			return false;
		}

		return true;
	}

	/**
	 * Real and imaginary arrays must be non-null and of equal length; each point costs 8 bytes
	 * (two 4-byte floats), so n points give a CH length of 8n + 8, e.g. 256 points give 2056.
	 */
	public boolean FillAutoTuneData(float[] realData, float[] imagData){
	    if (realData == null || imagData == null || realData.length != imagData.length) {
	    	logger.error("real or image data is invalid.");
	        return false;
	    }
	    
	    if(!makeCH(realData.length * 2 * 4 + 8,             //CH size
	            0,             //CH type
	            3))                     //CH crc32
	    {
	    	logger.error("failed to make auto tune data package CH.");
	        return false;
	    }
	    
	    // Major code 127 has no case in info(); the minor field carries the point count that
	    // ParseAutoTuneData reads back with getPHMinor().
	    if(!makePH((byte) 0,                 // PH tag
	            (byte) 127,         // PH major info
	            realData.length,                                //PH minor info
	            (short)0x0))                                // PH sum
	    {
	    	logger.error("failed to make auto tune data package PH.");
	        return false;
	    }

        byte[] realBytData = DataAdapter.floatArrayToBytes(realData, 0, realData.length, true);
        byte[] imagBytData = DataAdapter.floatArrayToBytes(imagData, 0, imagData.length, true);
        // All real floats come first and the imaginary floats follow directly, which is why
        // ParseAutoTuneData takes the imaginary part from offset points * 4 within the payload.
        write(20, realBytData, realBytData.length); // real data
        write(20 + realBytData.length, imagBytData, imagBytData.length); // image data
	    if(!setPHSum((byte) 0,                 // PH tag
	                   false)){            // PH sum
	        return false;
	    }
	    
	    return true;

	}

	/**
	 * 填充UI应用使用的协议数据包
	 * @param traceIndex		如果是拖尾，则对应拖尾序号，如0,1,2,3，否则为0
	 * @param totalTraceNum		总的trace数
	 */
	public boolean FillUIFidData(int drxIndex, int fidIndex, int traceIndex, int totalTraceNum, float[] realData, float[] imagData, String fidPath, boolean saveFlag){
		// The path is measured in UTF-8 bytes, not characters, because it is written as UTF-8
		// below and this length feeds both the CH size and the readers' path-length arithmetic. A
		// null fidPath throws NullPointerException here, and only UnsupportedEncodingException is
		// caught.
		int pathBytesLength = 0;
		try {
			pathBytesLength = fidPath.getBytes("UTF-8").length; // 根据UTF-8编码获得缓存字节大小，在UI端解码需要以UTF-8转换
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
		}
	    // Example: 100 points and a 20-byte path give 800 + 20 + 8 + 12 = 840, and getUIFidPath
	    // recovers 840 - 800 - 8 - 12 = 20 from that length and the PH minor point count.
	    if(!makeCH(realData.length * 2 * 4 + pathBytesLength + 8 + 4 + 4 + 4,             //CH size, 4 + 4 + 4 is for fid index, trace index and total trace number
	            0,             //CH type
	            3))                     //CH crc32
	    {
	    	logger.error("make ui fid package failed.");
	        return false;
	    }
	    // bytes 10 and 11 hold the drx index and the save flag
	    byte[] fidPreserve = new byte[2]; // [0] for drx index, [1] for fid save flag 
	    // Only the low 8 bits of drxIndex are kept, and getFidDrxIndex returns the byte signed, so
	    // 200 reads back as -56; the save flag is reduced to 0 or 1 for getUIFidSaveFlag.
	    fidPreserve[0] = (byte) drxIndex;
	    fidPreserve[1] = 0;
	    if (saveFlag){
	    	fidPreserve[1] = 1;
	    }
	    write(10, fidPreserve, fidPreserve.length);
	    
	    // Major 12 is labelled DPT_UIFID in info(); the minor field is the point count used by
	    // getUIFidData, getUIFidPath and getUIFidPointNum.
	    if(!makePH((byte) 0,                 // PH tag
	            (byte) 12,         // PH major info, ui fid data
	            realData.length,                                //PH minor info
	            (short)0x0))                                // PH sum
	    {
	    	logger.error("make ui fid package head failed.");
	        return false;
	    }

	    byte[] bytFidIndex = new byte[4]; // ui fid index
	    // Integers are split least significant byte first: fidIndex 258 becomes {2, 1, 0, 0}, and
	    // getUIFidIndex ORs the bytes back in the same order. Negative values survive because all
	    // 32 bits are copied.
	    for(int i = 0; i < 4; i++){
	    	bytFidIndex[i] = (byte)(fidIndex>>>(i * 8) & 0xff);
	    }
	    byte[] bytTraceIndex = new byte[4]; // trace index
	    for(int i = 0; i < 4; i++){
	    	bytTraceIndex[i] = (byte)(traceIndex>>>(i * 8) & 0xff);
	    }
	    byte[] bytTraceNum = new byte[4]; // total trace number
	    for(int i = 0; i < 4; i++){
	    	bytTraceNum[i] = (byte)(totalTraceNum>>>(i * 8) & 0xff);
	    }
	    if(!setPHSum((byte) 0,                 // PH tag
                   false)){            // PH sum
	        return false;
	    }
	    // Payload offsets from pkgHeadLen: 0 fid index, 4 trace index, 8 total trace count, 12 the
	    // path, then the real floats, then the imaginary floats.
	    write(pkgHeadLen, bytFidIndex, bytFidIndex.length); // this value can be get by function getUIFidIndex()
	    write(pkgHeadLen 
	    		+ 4, bytTraceIndex, bytTraceIndex.length); // this value can be get by function getUIFidTraceNo()
	    write(pkgHeadLen 
	    		+ 4 + 4, bytTraceNum, bytTraceNum.length); // this value can be get by function getUIFidTraceNum()

	    try {
	    	// Encoding the same string again yields the same byte length that went into the CH
	    	// size. Any exception in this block returns false after the CH and PH have already
	    	// been written into the buffer.
	    	byte[] fidPathBytes = fidPath.getBytes("UTF-8"); // maybe occur exception
	    	write(pkgHeadLen 
	    			+ 4 + 4 + 4, fidPathBytes, fidPathBytes.length); // this value can be get by function getUIFidPath()
	        byte[] realBytData = DataAdapter.floatArrayToBytes(realData, 0, realData.length, true);
	        byte[] imagBytData = DataAdapter.floatArrayToBytes(imagData, 0, imagData.length, true);
	        write(pkgHeadLen 
	        		+ 4 + 4 + 4 + fidPathBytes.length, realBytData, realBytData.length); // real data, this value can be get by function getUIFidData()
	        // The imaginary block starts realData.length * 4 bytes after the real block; 100
	        // points with a 20-byte path put it at pkgHeadLen + 12 + 20 + 400 = pkgHeadLen + 432.
	        write(pkgHeadLen 
	        		+ 4 + 4 + 4 + fidPathBytes.length + realData.length * 4, imagBytData, imagBytData.length); // image data, this value can be get by function getUIFidData()
	    } catch (Exception e) {
	    	logger.error(e.getMessage());
	    	return false;
	    }
	    
	    return true;

	}
	
	/**
	 * Same layout as FillUIFidData, except the first two integers are a start and end trace index
	 * and the PH major code is the caller's pkgType, cast to a byte so values above 127 wrap
	 * negative (128 becomes -128). getUIFidStartTraceIndex and getUIFidEndTraceIndex read those
	 * two slots.
	 */
	public boolean FillUIMultiTraceFidData(int drxIndex, int startTraceIndex, int endTraceIndex, int totalTraceNum, 
			float[] realData, float[] imagData, String fidPath, boolean saveFlag, int pkgType){
		int pathBytesLength = 0;
		try {
			pathBytesLength = fidPath.getBytes("UTF-8").length; // 根据UTF-8编码获得缓存字节大小，在UI端解码需要以UTF-8转换
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
		}
	    // Size follows the FillUIFidData formula: 8 bytes per point, the UTF-8 path length, 8
	    // header bytes and 12 for the three integers.
	    if(!makeCH(realData.length * 2 * 4 + pathBytesLength + 8 + 4 + 4 + 4,             //CH size, 4 + 4 + 4 is for start trace index, end trace index and total trace number
	            0,             //CH type
	            3))                     //CH crc32
	    {
	    	logger.error("make ui fid package failed.");
	        return false;
	    }
	    // bytes 10 and 11 hold the drx index and the save flag
	    byte[] fidPreserve = new byte[2]; // [0] for drx index, [1] for fid save flag 
	    fidPreserve[0] = (byte) drxIndex;
	    fidPreserve[1] = 0;
	    if (saveFlag){
	    	fidPreserve[1] = 1;
	    }
	    write(10, fidPreserve, fidPreserve.length);
	    
	    if(!makePH((byte) 0,                 // PH tag
	            (byte)pkgType,         // PH major info, ui fid data
	            realData.length,                                //PH minor info
	            (short)0x0))                                // PH sum
	    {
	    	logger.error("make ui fid package head failed.");
	        return false;
	    }

	    byte[] bytStartTraceIndex = new byte[4]; // start trace index
	    // Same little-endian split as FillUIFidData; startTraceIndex 3 becomes {3, 0, 0, 0}.
	    for(int i = 0; i < 4; i++){
	    	bytStartTraceIndex[i] = (byte)(startTraceIndex>>>(i * 8) & 0xff);
	    }
	    byte[] bytEndTraceIndex = new byte[4]; // end trace index
	    for(int i = 0; i < 4; i++){
	    	bytEndTraceIndex[i] = (byte)(endTraceIndex>>>(i * 8) & 0xff);
	    }
	    byte[] bytTraceNum = new byte[4]; // total trace number
	    for(int i = 0; i < 4; i++){
	    	bytTraceNum[i] = (byte)(totalTraceNum>>>(i * 8) & 0xff);
	    }
	    if(!setPHSum((byte) 0,                 // PH tag
                   false)){            // PH sum
	        return false;
	    }
	    write(pkgHeadLen, bytStartTraceIndex, bytStartTraceIndex.length); // this value can be get by function getUIFidStartTraceIndex()
	    write(pkgHeadLen 
	    		+ 4, bytEndTraceIndex, bytEndTraceIndex.length); // this value can be get by function getUIFidEndTraceIndex()
	    write(pkgHeadLen 
	    		+ 4 + 4, bytTraceNum, bytTraceNum.length); // this value can be get by function getUIFidTraceNum()

	    try {
	    	byte[] fidPathBytes = fidPath.getBytes("UTF-8"); // maybe occur exception
	    	// Path and sample offsets mirror FillUIFidData, so getUIFidPath and getUIFidData
	    	// decode both packet kinds, given the minor field holds the point count.
	    	write(pkgHeadLen 
	    			+ 4 + 4 + 4, fidPathBytes, fidPathBytes.length); // this value can be get by function getUIFidPath()
	        byte[] realBytData = DataAdapter.floatArrayToBytes(realData, 0, realData.length, true);
	        byte[] imagBytData = DataAdapter.floatArrayToBytes(imagData, 0, imagData.length, true);
	        write(pkgHeadLen 
	        		+ 4 + 4 + 4 + fidPathBytes.length, realBytData, realBytData.length); // real data, this value can be get by function getUIFidData()
	        write(pkgHeadLen 
	        		+ 4 + 4 + 4 + fidPathBytes.length + realData.length * 4, imagBytData, imagBytData.length); // image data, this value can be get by function getUIFidData()
	    } catch (Exception e) {
	    	logger.error(e.getMessage());
	    	return false;
	    }
	    
	    return true;

	}
	
	/**
	 * Callers size realData and imagData for the point count beforehand, for example from
	 * getUIFidPointNum; realData.length floats are read for each part, and any exception,
	 * including an index or size mismatch, becomes false.
	 */
	public boolean getUIFidData(float[] realData, float[] imagData){
		try {
			int pkgLength = getCHLength();
			int fidPoints = getPHMinor();
			// The path length is what remains of the CH length after the samples, the 8 header
			// bytes and the 12 integer bytes; it is needed to find the samples because the path
			// sits in front of them.
			int fidPathLength = pkgLength - 8*fidPoints-8 - 4-4-4; // firstly, -8 is for CH len length plus type plus crc32,  8*fidPoints is for real and img data length,
			//secondly, -4-4-4 is for fid index plus trace index plus total trace number
			
		    //read real data
		    byte[] byt = new byte[realData.length * 4]; // real data
		    // The same byte buffer is reused for the imaginary read, so it is sized once from
		    // realData.length.
		    if(!read(pkgHeadLen 
		    		+ 4 + 4 + 4 + fidPathLength, byt)){
		        return false;
		    }
		    
		    float[] fidReal = DataAdapter.bytesToFloatArray(byt, 0, realData.length, true);

		    //read imag data
		    if(!read(pkgHeadLen 
		    		+ 4 + 4 + 4 + fidPathLength + realData.length * 4, byt)){
		        return false;
		    }

		    float[] fidImag = DataAdapter.bytesToFloatArray(byt, 0, realData.length, true);

		    // Results are returned by copying into the caller's arrays; imagData must be at least
		    // as long as realData.
		    for(int i = 0; i < fidReal.length; i++) {
		        realData[i] = fidReal[i];
		        imagData[i] = fidImag[i];
		    }
		    
		    return true;
		} catch (Exception e) {
			logger.error("failed to getUIFidData");
			return false;
		}
	}

	/**
	 * Uses the same length arithmetic as getUIFidData; a CH length too small for the point count
	 * gives a negative pathLength, whose NegativeArraySizeException is caught and turned into
	 * null.
	 */
	public String getUIFidPath(){
		try {
			int pkgLength = getCHLength();
			int fidPoints = getPHMinor();
			int pathLength = pkgLength - 8*fidPoints -8 - 4-4-4; // firstly, -8 is for CH len length plus type plus crc32,  8*fidPoints is for real and img data length,
			//secondly, -4-4-4 is for fid index plus trace index plus total trace number
			
			byte[] bytPath = new byte[pathLength];
		    if(!read(pkgHeadLen 
		    		+ 4 + 4 + 4, bytPath)){
		        return null;
		    }
		    // Decoded as UTF-8 to match how the Fill methods encoded it.
		    return new String(bytPath, "UTF-8");
		} catch (Exception e) {
			logger.error("failed to getUIFidData");
			return null;
		}

	}

	/**
	 * Reads the little-endian int at payload offset 0; in packets from FillUIMultiTraceFidData
	 * this slot holds the start trace index, which getUIFidStartTraceIndex reads identically.
	 */
	public int getUIFidIndex(){
		try {
			byte[] bytFidIndex = new byte[4]; // fid index
		    if(!read(pkgHeadLen, bytFidIndex)){
		    	logger.error("failed to read ui fid index from package.");
		        return -1;
		    }
			int index = 0;
			for(int i = 0; i < bytFidIndex.length; i++){
				byte byt = bytFidIndex[i];
				// Masking with 0xff stops sign extension, so byte -1 contributes 255; {2, 1, 0, 0}
				// yields 258.
				index |= (byt & 0xff) << (8 * i);
			}
		    return index;
		} catch (Exception e) {
			logger.error("failed to getUIFidIndex");
			return -1;
		}

	}
	
	/**
	 * Payload offset 4 holds the trace index in FillUIFidData packets and the end trace index in
	 * multi-trace packets, read by getUIFidEndTraceIndex.
	 */
	public int getUIFidTraceNo(){
		try {
			byte[] bytTraceIndex = new byte[4]; // trace index
		    if(!read(pkgHeadLen + 4, 
		    		bytTraceIndex)){
		    	logger.error("failed to read trace index from package.");
		        return -1;
		    }
			int index = 0;
			for(int i = 0; i < bytTraceIndex.length; i++){
				byte byt = bytTraceIndex[i];
				index |= (byt & 0xff) << (8 * i);
			}
		    return index;
		} catch (Exception e) {
			logger.error("failed to getUIFidTraceNo");
			return -1;
		}

	}

	/**
	 * Same bytes as getUIFidIndex, read under this name for multi-trace packets from
	 * FillUIMultiTraceFidData.
	 */
	public int getUIFidStartTraceIndex(){
		try {
			byte[] bytFidIndex = new byte[4]; // start trace index
		    if(!read(pkgHeadLen, bytFidIndex)){
		    	logger.error("failed to read ui fid index from package.");
		        return -1;
		    }
			int index = 0;
			for(int i = 0; i < bytFidIndex.length; i++){
				byte byt = bytFidIndex[i];
				index |= (byt & 0xff) << (8 * i);
			}
		    return index;
		} catch (Exception e) {
			logger.error("failed to getUIFidStartTraceIndex");
			return -1;
		}

	}
	
	/**
	 * Same bytes as getUIFidTraceNo, read as the end trace index of a multi-trace packet.
	 */
	public int getUIFidEndTraceIndex(){
		try {
			byte[] bytTraceIndex = new byte[4]; // end trace index
		    if(!read(pkgHeadLen + 4, 
		    		bytTraceIndex)){
		    	logger.error("failed to read trace index from package.");
		        return -1;
		    }
			int index = 0;
			for(int i = 0; i < bytTraceIndex.length; i++){
				byte byt = bytTraceIndex[i];
				index |= (byt & 0xff) << (8 * i);
			}
		    return index;
		} catch (Exception e) {
			logger.error("failed to getUIFidEndTraceIndex");
			return -1;
		}

	}
	
	/**
	 * Payload offset 8 holds the total trace count in both UI FID packet kinds.
	 */
	public int getUIFidTraceNum(){
		try {
			byte[] bytTraceNum = new byte[4]; // total trace number
		    if(!read(pkgHeadLen + 4 + 4, 
		    		bytTraceNum)){
		    	logger.error("failed to read trace number from package.");
		        return -1;
		    }
		    
			int traceNum = 0;
			for(int i = 0; i < bytTraceNum.length; i++){
				byte byt = bytTraceNum[i];
				traceNum |= (byt & 0xff) << (8 * i);
			}
		    return traceNum;
		} catch (Exception e) {
			logger.error("failed to getUIFidTraceNum");
			return -1;
		}

	}
	
	/**
	 * The point count is the PH minor field written by both UI FID builders; -1 signals that
	 * reading it threw.
	 */
	public int getUIFidPointNum(){
		try {
			return getPHMinor();
		} catch (Exception e) {
			logger.error("failed to getUIFidPointNum");
			return -1;
		}

	}
	
	/**
	 * 获取是否要存fid的标志,不捕获异常
	 */
	public boolean getUIFidSaveFlag() throws Exception {
        // Byte 11 holds the flag the UI FID builders wrote as 0 or 1; any nonzero byte reads as
        // true. A failed read is logged and thrown rather than turned into a default.
        byte[] bytSaveFlag = new byte[1]; // save flag
	    if (!read(11, bytSaveFlag)) {
	    	logger.error("failed to read save flag from package.");
	        throw new Exception("failed to read save flag from package.");
	    }
	    if(bytSaveFlag[0] == 0){
	    	return false;
	    }else{
	    	return true;
	    }
	}

	/**
	 * The double is truncated toward zero by the int cast (36.9 becomes 36, -1.5 becomes -1) and
	 * sent as a 4-byte payload, hence CH length 12 = 4 + 8. Major code 5 is DPT_TEMP32 in info().
	 */
	public boolean FillTemp32Data(double temp){
	    if(!makeCH(12,             //CH size
	            0,             //CH type
	            3))  {                   //CH crc32
	    	logger.error("failed to make auto tune data package CH.");
	        return false;
	    }
	    
	    if(!makePH((byte) 0,                 // PH tag
	            (byte) 5,         // PH major info
	            0,                              //PH minor info
	            (short)0x0))                                // PH sum
	    {
	    	logger.error("failed to make auto tune data package PH.");
	        return false;
	    }

	    int tempInt = (int)temp;
        byte[] tempBytData = DataAdapter.intToBytes(tempInt, false);
        write(20, tempBytData, tempBytData.length); // temp data
	    if(!setPHSum((byte) 0,                 // PH tag
	                   false)){            // PH sum
	        return false;
	    }
	    
	    return true;

	}

	/**
	 * Same as FillTemp32Data apart from major code 6, which has no label in info().
	 */
	public boolean FillActuatorTemp32Data(double temp){
	    if(!makeCH(12,             //CH size
	            0,             //CH type
	            3))  {                   //CH crc32
	    	logger.error("failed to make auto tune data package CH.");
	        return false;
	    }
	    
	    if(!makePH((byte) 0,                 // PH tag
	            (byte) 6,         // PH major info
	            0,                              //PH minor info
	            (short)0x0))                                // PH sum
	    {
	    	logger.error("failed to make auto tune data package PH.");
	        return false;
	    }

	    int tempInt = (int)temp;
        byte[] tempBytData = DataAdapter.intToBytes(tempInt, false);
        write(20, tempBytData, tempBytData.length); // temp data
	    if(!setPHSum((byte) 0,                 // PH tag
	                   false)){            // PH sum
	        return false;
	    }
	    return true;

	}
	
	/**
	 * Two little-endian bytes form a signed short; bytes {0x10, 0xFF} give 0xFF10, i.e. -240.
	 */
	public short ParseTempData() throws Exception {
		short temp = 0;
		byte[] tempByte = new byte[2]; // temp data
	    if(!read(pkgHeadLen, tempByte)){
	        throw new Exception("failed to read temp data from package.");
	    }
        temp = (short)(((tempByte[1] & 0xff) << 8) | (tempByte[0] & 0xff));
		return temp;
	}
	
	/**
	 * Four bytes little-endian, each masked to avoid sign extension; {0x01, 0x02, 0, 0} gives 513,
	 * and a set top bit in byte 3 yields a negative int.
	 */
	public int ParseTemp32Data() throws Exception {
		int temp = 0;
		byte[] tempByte = new byte[4]; // temp data
	    if(!read(pkgHeadLen, tempByte)){
	        throw new Exception("failed to read temp data from package.");
	    }
        temp = ((tempByte[3] & 0xff) << 24) | ((tempByte[2] & 0xff) << 16) | ((tempByte[1] & 0xff) << 8) | (tempByte[0] & 0xff);
		return temp;
	}
	
	/**
	 * Same 4-byte little-endian decoding as ParseTemp32Data.
	 */
	public int ParseCoolN2LevelData() throws Exception {
		int n2Level = 0;
		byte[] n2LevelByte = new byte[4]; // n2Level data
	    if(!read(pkgHeadLen, n2LevelByte)){
	        throw new Exception("failed to read temp data from package.");
	    }
	    n2Level = ((n2LevelByte[3] & 0xff) << 24) | ((n2LevelByte[2] & 0xff) << 16) | ((n2LevelByte[1] & 0xff) << 8) 
	    		| (n2LevelByte[0] & 0xff);
		return n2Level;
	}

	/**
	 * Same 4-byte little-endian decoding as ParseTemp32Data, returned as a status int.
	 */
	public int ParseCoolerConnectedData() throws Exception {
		int status = 0;
		byte[] statusByte = new byte[4];
		if(!read(pkgHeadLen, statusByte)){
	        throw new Exception("failed to read temp data from package.");
	    }
	    status = ((statusByte[3] & 0xff) << 24) | ((statusByte[2] & 0xff) << 16) | ((statusByte[1] & 0xff) << 8) 
	    		| (statusByte[0] & 0xff);
	    return status;
	}
	
	/**
	 * The two status bytes are returned swapped, so index 0 holds the second byte from the wire.
	 */
	public byte[] ParseTempWarnInfoData() throws Exception {
		byte[] statusByte = new byte[2];
	    if(!read(pkgHeadLen, statusByte)) {
	        throw new Exception("failed to read TempWarnInfoData from package.");
	    }
	    byte[] spinErrorData = new byte[2];
	    spinErrorData[0]=statusByte[1];
	    spinErrorData[1]=statusByte[0];
	    return spinErrorData;
	}
	
	/**
	 * The high byte is sign-extended before the shift and the low byte masked; {0x34, 0x12} gives
	 * 4660 and {0x00, 0x80} gives -32768.
	 */
	public short ParseSpinRateData() throws Exception {
		byte[] spinByte = new byte[2]; // spin rate data
	    if(!read(pkgHeadLen, spinByte)){
	        throw new Exception("failed to read spin rate data from package.");
	    }
	    short spinShort = spinByte[1];
	    spinShort = (short)((spinShort << 8) |  (spinByte[0] & 0xff));
	    return spinShort;
	}
	
	/**
	 * Same signed little-endian short decoding as ParseSpinRateData over the first two payload
	 * bytes; the three methods below decode the same way.
	 */
	public short ParseSampleGasFlowData() throws Exception {
		byte[] spinByte = new byte[2]; // gas flow data
	    if(!read(pkgHeadLen, spinByte)){
	        throw new Exception("failed to read spin VT gas data from package.");
	    }
	    short spinShort = spinByte[1];
	    spinShort = (short)((spinShort << 8) |  (spinByte[0] & 0xff));
	    return spinShort;
	}

	public short ParseRFShimGasFlowData() throws Exception {
		byte[] spinByte = new byte[2]; // gas flow data
	    if(!read(pkgHeadLen, spinByte)){
	        throw new Exception("failed to read spin probe flush data from package.");
	    }
	    short spinShort = spinByte[1];
	    spinShort = (short)((spinShort << 8) |  (spinByte[0] & 0xff));
	    return spinShort;
	}

	public short ParseExtGasPressureData() throws Exception {
		byte[] spinByte = new byte[2]; // gas pressure data
	    if(!read(pkgHeadLen, spinByte)){
	        throw new Exception("failed to read spin ExtAirPressure data from package.");
	    }
	    short spinShort = spinByte[1];
	    spinShort = (short)((spinShort << 8) |  (spinByte[0] & 0xff));
	    return spinShort;
	}

	public short ParseExtGasHumidityData() throws Exception {
		byte[] spinByte = new byte[2]; // gas humidity data
	    if(!read(pkgHeadLen, spinByte)){
	        throw new Exception("failed to read spin ExtAirHumidity data from package.");
	    }
	    short spinShort = spinByte[1];
	    spinShort = (short)((spinShort << 8) |  (spinByte[0] & 0xff));
	    return spinShort;
	}

	/**
	 * One byte widened to short as a signed value, so 0xFF reads as -1.
	 */
	public short ParseSamplePositionData() throws Exception {
		byte[] spinByte = new byte[1]; // sample position data
	    if(!read(pkgHeadLen, spinByte)){
	        throw new Exception("failed to read spin SamplerRotor data from package.");
	    }
	    return spinByte[0];
	}

	/**
	 * Swaps the two bytes like ParseTempWarnInfoData.
	 */
	public byte[] ParseSpinWarnInfoData() throws Exception {
		byte[] spinByte = new byte[2];
	    if(!read(pkgHeadLen, spinByte)) {
	        throw new Exception("failed to read spin SpinError data from package.");
	    }
	    byte[] spinErrorData = new byte[2];
	    spinErrorData[0]=spinByte[1];
	    spinErrorData[1]=spinByte[0];
	    return spinErrorData;
	}
	
	/**
	 * The minor field counts points of two shorts each, matching FillLockDataPkg; a negative count
	 * throws before allocation. Example: 50 points read 200 bytes and return 100 shorts.
	 */
	public short[] ParseLockData() throws Exception{
		int lockPoints = getPHMinor();
		if(lockPoints < 0) throw new Exception("lock point number is invalid " + lockPoints);
		byte[] lockByte = new byte[lockPoints * 4]; // 每个点读取4个字节（2个short）
	    if(!read(pkgHeadLen, lockByte)){
	        throw new Exception("failed to read lock data from package.");
	    }
        short[] lockShorts = new short[lockPoints * 2];
        for(int i = 0; i < lockShorts.length; i++){
            short temp = lockByte[2*i+1];
            lockShorts[i] = (short)((temp << 8) | (lockByte[2*i] & 0xff));
        }
        
	    return lockShorts;
	}
	
	/**
	 * Reads 8 bytes per point: the first points * 4 bytes are real floats and the next points * 4
	 * imaginary, the layout FillAutoTuneData writes. Values are appended to the given lists, so
	 * any existing entries stay in front.
	 */
	public boolean ParseAutoTuneData(List<Float> real, List<Float> imag) throws Exception {
		int tunePoints = getPHMinor();
		if(tunePoints < 0) throw new Exception("tune point number is invalid " + tunePoints);
		byte[] tuneByte = new byte[tunePoints * 4 * 2]; // 4 is the lehgth of float data read at bytes, 2 is for real and imaginary data
		if(!read(pkgHeadLen, tuneByte)){
			throw new Exception("failed to read tune data from package.");
	    }
	    	
        // The true flag matches the one FillAutoTuneData passes to floatArrayToBytes.
        float[] tuneReal = DataAdapter.bytesToFloatArray(tuneByte, 0, tunePoints, true);
        float[] tuneImag = DataAdapter.bytesToFloatArray(tuneByte, tunePoints * 4, tunePoints, true);
        if(tuneReal == null || tuneImag == null){
        	logger.error("tuneReal == null || tuneImag == null");
        	return false;
        }
        if(tuneReal.length != tuneImag.length){
        	logger.error("tuneReal.length != tuneImag.length");
        	return false;
        }
        for(int i = 0; i < tuneReal.length; i++) {
        	real.add( (Float)tuneReal[i] ); // auto boxing
        	imag.add( (Float)tuneImag[i] );
        }
		return true;
	}
	
	/**
	 * One signed little-endian short per point, with the count taken from the PH minor field.
	 */
	public short[] ParseTuneData() throws Exception{
		int tunePoints = getPHMinor();
		if(tunePoints < 0) throw new Exception("tune point number is invalid " + tunePoints);
		byte[] tuneByte = new byte[tunePoints * 2];
	    if(!read(pkgHeadLen, tuneByte)){
	        throw new Exception("failed to read tune data from package.");
	    }
        short[] tuneShorts = new short[tunePoints];
        for(int i = 0; i < tuneShorts.length; i++){
            short temp = tuneByte[2*i+1];
            tuneShorts[i] = (short)((temp << 8) | (tuneByte[2*i] & 0xff));
        }
	    return tuneShorts;
	}
	
	/**
	 * Each FID point is 4 bytes decoded as two shorts, so the list ends up holding 2 * fidPoints
	 * values.
	 */
	public List<Short> ParseFidData() throws Exception{
	    /// 读取带符号fid数据。
	    int fidPoints = getPHMinor();
	    int pkgLength = getCHLength();
	    // The CH length must be exactly 4 bytes per point plus 8 header bytes; 1000 points require
	    // 4008, otherwise the packet is rejected.
	    if(fidPoints < 0 || 4*fidPoints + 8 != pkgLength) throw new Exception("fid point number is invalid " + fidPoints);
	    
	    byte[] fidByte = null;
	    int fidReadMax = 1024 * 4;
	    int fidReadPoints = 0;
	    int fidResPoints = fidPoints;
	    List<Short> fidList = new ArrayList<Short>();
	    // read in chunks of at most fidReadMax points
	    while(fidResPoints > 0){
	    	if(fidResPoints > fidReadMax){
	    		fidReadPoints = fidReadMax;
	    	}else{
	    		fidReadPoints = fidResPoints;
	    	}
            // Each chunk starts after the points already consumed; with 5000 points the first
            // chunk reads 4096 points at pkgHeadLen and the second 904 at pkgHeadLen + 16384.
            int pos = pkgHeadLen + (fidPoints - fidResPoints) * 4;
            fidByte = new byte[fidReadPoints * 4];
            if(!read(pos, fidByte)){
		        throw new Exception("failed to read fid data from package.");
		    }
		    // fidByte.length / 2 shorts per chunk, each little-endian with a signed high byte.
		    for(int i =0; i < fidByte.length / 2 ;i++){
		        short temp = fidByte[2*i+1];
		        temp = (short)((temp << 8) | (fidByte[2*i] & 0xff));
		        Short fiddata = new Short(temp);
		        fidList.add( fiddata );
		    }
            // The loop ends once no points remain; zero points return an empty list.
            fidResPoints -= fidReadPoints;
	    }
    
	    return fidList;
	}

	/**
	 * 从fid数据包获取下位主控传上来的fid 序号
	 * @return fid 序号ID
	 * @throws Exception
	 */
	public short getFidIndex() throws Exception {
		// Bytes 18 and 19 of the packet, low byte first; {0x05, 0x01} gives 261. The cast to short
		// makes values from 0x8000 up read negative.
		byte[] byteIndex = new byte[2];
		if (!read(18, byteIndex)) {
			throw new Exception("failed to read 18~19 bit in fid package");
		}
		int index = byteIndex[0] & 0x00FF;
		index |= (((int) byteIndex[1] << 8) & 0xFF00);
		return (short) index;
	}

	/**
	 * Byte 10, written from drxIndex by the UI FID builders, returned as a signed value.
	 */
	public int getFidDrxIndex() throws Exception {
		byte[] fidPreserve = new byte[1];
		if (!read(10, fidPreserve)) {
			throw new Exception("failed to read 10 bit in fid package");
		}
		return fidPreserve[0];
	}

	/**
	 * The buffer size comes from HeParam.getByteData(); setParamByByteData must report consuming
	 * all of it, otherwise null is returned instead of a partly filled object.
	 */
	public HeParam parseHeData() throws Exception{
		HeParam heParam = new HeParam();
		byte[] bytData = heParam.getByteData();
		if(!read(pkgHeadLen, bytData)){
			throw new Exception("fail to read He data from package");
		}
		if(heParam.setParamByByteData(bytData) != bytData.length){
			return null;
		}
		return heParam;
	}
	
	/**
	 * Same pattern as parseHeData for N2; an incomplete parse is logged before returning null.
	 */
	public N2Param parseN2Data() throws Exception{
		N2Param n2Param = new N2Param();
		byte[] bytData = n2Param.getByteData();
		if(!read(pkgHeadLen, bytData)){
			throw new Exception("fail to read  data from package");
		}
		if(n2Param.setParamByByteData(bytData) != bytData.length){
			logger.error("failed to parse N2 data");
			return null;
		}
		return n2Param;
	}
	
	/**
	 * The four payload bytes map in order to operation, sectionNo, sampleNo and errorNo through
	 * DataAdapter.byteToInt.
	 */
	public AutoSampleInfoParam parseAutoSampleInfoData() throws Exception{
		AutoSampleInfoParam autoSampleInfoParam = new AutoSampleInfoParam();
		byte[] bytData = new byte[4];
		if(!read(pkgHeadLen, bytData)){
			throw new Exception("fail to read AutoSample data from package");
		}
		autoSampleInfoParam.operation = DataAdapter.byteToInt(bytData[0]);
		autoSampleInfoParam.sectionNo = DataAdapter.byteToInt(bytData[1]);
		autoSampleInfoParam.sampleNo = DataAdapter.byteToInt(bytData[2]);
		autoSampleInfoParam.errorNo = DataAdapter.byteToInt(bytData[3]);
		return autoSampleInfoParam;
	}

	/**
	 * Bytes are returned in reverse order and each widened as a signed value, so 0xFF becomes -1.
	 */
	public Integer[] parseAutoSampleStatusData() throws Exception{
		byte[] bytData = new byte[4];
		if(!read(pkgHeadLen, bytData)){
			throw new Exception("fail to read AutoSampleStatusData data from package");
		}
		// 必需要翻转字序
		Integer[] data = new Integer[4];
		data[0] = (int)bytData[3];
		data[1] = (int)bytData[2];
		data[2] = (int)bytData[1];
		data[3] = (int)bytData[0];

		return data;
	}

	/**
	 * Only the major code is read; if that throws, the packet is dumped with dumpPkg and a fixed
	 * message returned. Codes without a case, such as 127 from FillAutoTuneData or 6 from
	 * FillActuatorTemp32Data, leave just "[Data]".
	 */
	@Override
	public String info(){
	    String pkgInfo = "[Data]";
	    byte pkgMajorInfo = 0;
	    try {
	        pkgMajorInfo = getPHMajor();
	    } catch (Exception e) {
	    	dumpPkg();
			return "getPHMajor fail";
	    }
	    
	    switch(pkgMajorInfo){
	    
	    case 1:
	        pkgInfo += "(DPT_INST)";
	        break;
	    case 2:
	        pkgInfo += "(DPT_EXPR)";
	        break;
	    case 3:
	        pkgInfo += "(DPT_TEMP)";
	        break;
	    case 4:
	        pkgInfo += "(DPT_SPINRATE)";
	        break;
	    case 5:
	        pkgInfo += "(DPT_TEMP32)";
	        break;
	    case 11:
	        pkgInfo += "(DPT_FID)";
	        break;
	    case -127:
	        pkgInfo += "(DPT_LOCK)";
	        break;
	    case -126:
	        pkgInfo += "(DPT_AUTOSAMPLE)";
	        break;
	    case -125:
	        pkgInfo += "(DPT_N2)";
	        break;
	    case -124:
	        pkgInfo += "(DPT_HE)";
	        break;
	    // -128 is the major code FillPreampDataPkg writes.
	    case -128:
	        pkgInfo += "(DPT_TUNE)";
	        break;
	    case -123:
	        pkgInfo += "(DPT_AUTOTUNESTATUS)";
	        break;
	    case 12:
	    	pkgInfo += "(DPT_UIFID)";
	    	break;
	    default:
	    	break;
	    }
	    
	    return pkgInfo;
	}

	/**
	 * Four bytes in order: motNum, successfull, rolls, errorNo, each through
	 * DataAdapter.byteToInt.
	 */
	public AutoTuneStatusParam parseAutoTuneStatusParam() throws Exception {
		AutoTuneStatusParam statusParam = new AutoTuneStatusParam();
		byte[] byteData = new byte[4];
		if(!read(pkgHeadLen, byteData)){
			throw new Exception("fail to read AutoTuneStatus data from package");
		}
		statusParam.motNum = DataAdapter.byteToInt(byteData[0]);
		statusParam.successfull = DataAdapter.byteToInt(byteData[1]);
		statusParam.rolls = DataAdapter.byteToInt(byteData[2]);
		statusParam.errorNo = DataAdapter.byteToInt(byteData[3]);

		return statusParam;
	}

	/**
	 * Reads 6 bytes; data[3] is a plain signed widening while the other entries go through
	 * byteToInt, and data[4] comes from the sixth byte.
	 */
	public Integer[] parseProbeMotorParams() throws Exception{
		Integer[] data = new Integer[5];
		byte[] byteData = new byte[6];

		if(!read(pkgHeadLen, byteData)){
			throw new Exception("fail to read  data from package");
		}

		//第1个字节代表probeType = currentProbeIndex+1,取值0-9，所以此处需要+1
		data[0] = DataAdapter.byteToInt(byteData[0])+1;
		//probe的number,0代表默认的探头
		data[1] =DataAdapter.byteToInt(byteData[1]);
		data[2] =DataAdapter.byteToInt(byteData[2]);
		//将此值作为设置motors86数组的索引，无效值20应该作为索引数组的最后一个值（注意value值即data[3]和索引INDEX值相同）
		data[3] =(int)byteData[3];
		//curvetype
		data[4] =DataAdapter.byteToInt(byteData[5]);

		return data;
	}

	/**
	 * data[0] joins two signed bytes as text, byte 3 then byte 2, so bytes 2 and 3 of {.., .., 5,
	 * 2} give "2.5". data[1] takes byte 1 high and byte 0 low and masks to 16 bits as a long, so
	 * {0x01, 0x80} gives 32769 rather than a negative value.
	 */
	public String[] parasProbeInformation() throws Exception{
		String[] data = new String[2];
		byte[] byteData = new byte[4];

		if(!read(pkgHeadLen, byteData)){
			throw new Exception("fail to read  data from package");
		}

		//填充probeforce值
		data[0]=byteData[3]+"."+byteData[2];
		//强制转换成long,值太大所以用string代替
		data[1]=String.valueOf((byteData[1] << 8 | (byteData[0] & 0xff))&0xFFFFL);

		return data;
	}

	/**
	 * Three bytes reversed: byte 2 is the tuning value, byte 1 the tuning position and byte 0 the
	 * matching position, all signed.
	 */
	public Integer[]  parasHNuclearActuatorsPosition() throws Exception{
		byte[] readByte = new byte[3];

		if(!read(pkgHeadLen, readByte)){
			throw new Exception("failed to read HNuclearActuatorsPosition from package.");
		}

		int tuningPosi=readByte[1];

		int matchingPosi=readByte[0];

		Integer[] data = new Integer[3];
		//tuning
		data[0] =(int)readByte[2];
		//tuning position
		data[1] =tuningPosi;
		//matching position
		data[2] = matchingPosi;

		return data;
	}

	/**
	 * Eight signed bytes, kept in wire order.
	 */
	public Integer[]  parasXNuclearActuatorsPosition() throws Exception{
		byte[] readByte = new byte[8];

		if(!read(pkgHeadLen, readByte)){
			throw new Exception("failed to read HNuclearActuatorsPosition from package.");
		}
		Integer[] data = new Integer[8];
		for(int i=0;i<8;i++)
		{
			data[i] =(int)readByte[i];
		}

		return data;
	}

	/**
	 * Bytes are returned reversed, with byte 3 increased by one, so a raw 0 becomes 1.
	 */
	public Integer[] parasProbeActuatorsWarnInfo() throws Exception {
		byte[] statusByte = new byte[4];
		if(!read(pkgHeadLen, statusByte)){
			throw new Exception("failed to read temp data from package.");
		}
		Integer[] data = new Integer[4];
		//第一个字节代表探头插入数量currentProbeIndex,取值0-9
		data[0] =statusByte[3]+1;
		data[1] =(int)statusByte[2];
		data[2] =(int)statusByte[1];
		data[3] =(int)statusByte[0];

		return data;
	}
	/**
	 * Little-endian 32-bit status, the same decoding as ParseTemp32Data.
	 */
	public int ParseResetActuatorsResult() throws Exception {
		int status = 0;
		byte[] statusByte = new byte[4];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		status = ((statusByte[3] & 0xff) << 24) | ((statusByte[2] & 0xff) << 16) | ((statusByte[1] & 0xff) << 8)
				| (statusByte[0] & 0xff);
		return status;
	}

	/**
	 * Little-endian int plus one, so a raw 0 reports probe 1.
	 */
	public int ParseProbeNoOfPositionError() throws Exception {
		int probeNo = 0;
		byte[] statusByte = new byte[4];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		probeNo = ((statusByte[3] & 0xff) << 24) | ((statusByte[2] & 0xff) << 16) | ((statusByte[1] & 0xff) << 8)
				| (statusByte[0] & 0xff);
		return probeNo+1;
	}

	public int ParseUpgradeHWFirmwareResult() throws Exception {
		int status = 0;
		byte[] statusByte = new byte[4];
		if (!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		status = ((statusByte[3] & 0xff) << 24) | ((statusByte[2] & 0xff) << 16) | ((statusByte[1] & 0xff) << 8)
				| (statusByte[0] & 0xff);
		return status;
	}

	/**
	 * Returns the four bytes unchanged, in wire order.
	 */
	public byte[] ParsePneumaticFWVersion() throws Exception {
		byte[] statusByte = new byte[4];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		return statusByte;
	}

	/**
	 * Eight bytes little-endian into a long; the cast to long before shifting matters because an
	 * int shift count is taken modulo 32, which would fold bytes 4 to 7 onto the low bytes.
	 */
	public long parasEMCSystemTimeData() throws Exception {
		long data = 0;
		byte[] statusByte = new byte[8];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		for (int i=0;i<statusByte.length;i++)  {
			data |= ((long)(statusByte[i] & 0xff))<<(8*i);
		}
		return data;
	}

	/**
	 * Little-endian 32-bit value, decoded like ParseTemp32Data.
	 */
	public int parasProbeSavePosiErrorData() throws Exception {
		int status = 0;
		byte[] statusByte = new byte[4];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read ProbeSavePosiErrorData from package.");
		}
		status = ((statusByte[3] & 0xff) << 24) | ((statusByte[2] & 0xff) << 16) | ((statusByte[1] & 0xff) << 8)
				| (statusByte[0] & 0xff);
		return status;
	}

	/**
	 * Finds the highest index holding a positive byte, then copies bytes from there down to index
	 * 0 into the front of an 8-byte array, leaving the rest zero. Example: {1, 2, 3, 0, 0, 0, 0,
	 * 0} gives {3, 2, 1, 0, 0, 0, 0, 0}. Negative bytes do not stop the search, and with none
	 * positive only byte 0 is copied.
	 */
	public byte[] parasPneumaticOrTempParamsData() throws Exception {
		byte[] statusByte = new byte[8];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		byte[] data = new byte[8];
		int lastNonZero = 0;
		for(int i=7;i >= 0; i--){
			if(statusByte[i] > 0){
				lastNonZero = i;
				break;
			}
		}
		for(int i=0; i<data.length && lastNonZero-i >= 0; i++) {
			data[i] = statusByte[lastNonZero - i];
		}
		return data;
	}
	/**
	 * Three bytes returned in reverse order.
	 */
	public byte[] parasTempWorkStatusData() throws Exception {
		byte[] statusByte = new byte[3];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWorkStatusData from package.");
		}
		byte[] data = new byte[3];
		data[0] = statusByte[2];
		data[1] = statusByte[1];
		data[2] = statusByte[0];
		return data;
	}

	/**
	 * Three bytes reversed, so index 0 holds the last wire byte.
	 */
	public byte[] parasRFAmpVersionData() throws Exception {
		byte[] versionByte = new byte[3];
		if(!read(pkgHeadLen, versionByte)){
			throw new Exception("failed to read RFAmpversion from package.");
		}
		byte[] data = new byte[3];
		data[0] = versionByte[2];
		data[1] = versionByte[1];
		data[2] = versionByte[0];
		return data;
	}

	/**
	 * Five bytes returned in reverse order.
	 */
	public byte[] parasRFAmpWorkStatusPkg() throws Exception {
		byte[] workStatusByte = new byte[5];
		if(!read(pkgHeadLen, workStatusByte)){
			throw new Exception("failed to read RFAmpWorkStatusPkg from package.");
		}
		byte[] data = new byte[5];
		data[0] = workStatusByte[4];
		data[1] = workStatusByte[3];
		data[2] = workStatusByte[2];
		data[3] = workStatusByte[1];
		data[4] = workStatusByte[0];
		return data;
	}

	public byte[] parasRFAmpErrorStatusPkg() throws Exception {
		byte[] errorStatusByte = new byte[4];
		if(!read(pkgHeadLen, errorStatusByte)){
			throw new Exception("failed to read RFAmpErrorStatusPkg from package.");
		}
		byte[] data = new byte[4];
		data[0] = errorStatusByte[3];
		data[1] = errorStatusByte[2];
		data[2] = errorStatusByte[1];
		data[3] = errorStatusByte[0];
		return data;
	}

	/**
	 * Three bytes reversed into ints, each widened as a signed value.
	 */
	public int[] parasRFAmpSwitchChannelPkg() throws Exception {
		byte[] channelDataByte = new byte[3];
		if(!read(pkgHeadLen, channelDataByte)){
			throw new Exception("failed to read RFAmpSwitchChannelPkg from package.");
		}
		int[] data = new int[3];
		data[0] = channelDataByte[2];
		data[1] = channelDataByte[1];
		data[2] = channelDataByte[0];
		return data;
	}

	/**
	 * Builds the int from byte 3 down to byte 0, each masked, so byte 0 ends lowest: {0x78, 0x56,
	 * 0x34, 0x12} gives 0x12345678.
	 */
	public int parasMapperTargetCodeValuePkg() throws Exception {
		byte[] codeValueByte = new byte[4];
		if(!read(pkgHeadLen, codeValueByte)){
			throw new Exception("failed to read MapperTargetCodeValuePkg from package.");
		}
		int codeValue = 0;
		for(int i=0; i<4; i++) {
			codeValue = (codeValue<<8) | (Integer.valueOf(codeValueByte[3-i])&0xFF);
		}
		return codeValue;
	}

	/**
	 * Reads 8 bytes and returns bytes 7 down to 3, five values.
	 */
	public byte[] parasMapperSetAndQueryParamPkg() throws Exception {
		byte[] paramByte = new byte[8];
		if(!read(pkgHeadLen, paramByte)) {
			throw new Exception("failed to read MapperSetAndQueryParamPkg from package.");
		}
		byte[] data = new byte[5];
		data[0] = paramByte[7];
		data[1] = paramByte[6];
		data[2] = paramByte[5];
		data[3] = paramByte[4];
		data[4] = paramByte[3];
		return data;
	}

	/**
	 * The two bytes are returned swapped.
	 */
	public byte[] parasMapperErrorStatusPkg() throws Exception {
		byte[] errorStatusByte = new byte[2];
		if(!read(pkgHeadLen, errorStatusByte)) {
			throw new Exception("failed to read MapperErrorStatusPkg from package.");
		}
		byte[] data = new byte[2];
		data[0] = errorStatusByte[1];
		data[1] = errorStatusByte[0];
		return data;
	}

	public byte[] parasMapperQueryVersionPkg() throws Exception {
		byte[] versionByte = new byte[2];
		if(!read(pkgHeadLen, versionByte)) {
			throw new Exception("failed to read MapperQueryVersionPkg from package.");
		}
		byte[] data = new byte[2];
		data[0] = versionByte[1];
		data[1] = versionByte[0];
		return data;
	}

	/**
	 * Two bytes swapped, as in parasMapperQueryVersionPkg.
	 */
	public byte[] parasShimRestartAXPkg() throws Exception {
		byte[] versionByte = new byte[2];
		if(!read(pkgHeadLen, versionByte)) {
			throw new Exception("failed to read MapperQueryVersionPkg from package.");
		}
		byte[] data = new byte[2];
		data[0] = versionByte[1];
		data[1] = versionByte[0];
		return data;
	}

	public byte[] parasShimRestartTXPkg() throws Exception {
		byte[] versionByte = new byte[2];
		if(!read(pkgHeadLen, versionByte)){
			throw new Exception("failed to read ShimRestartTXPkg from package.");
		}
		byte[] data = new byte[2];
		data[0] = versionByte[1];
		data[1] = versionByte[0];
		return data;
	}

	public byte[] parasShimSystemTempPkg() throws Exception {
		byte[] versionByte = new byte[3];
		if(!read(pkgHeadLen, versionByte)){
			throw new Exception("failed to read ShimSystemTempPkg from package.");
		}
		byte[] data = new byte[3];
		data[0] = versionByte[2];
		data[1] = versionByte[1];
		data[2] = versionByte[0];
		return data;
	}

	public byte[] parasShimErrorStatusPkg() throws Exception {
		byte[] errorStatusByte = new byte[2];
		if(!read(pkgHeadLen, errorStatusByte)) {
			throw new Exception("failed to read ShimErrorStatusPkg from package.");
		}
		byte[] data = new byte[2];
		data[0] = errorStatusByte[1];
		data[1] = errorStatusByte[0];
		return data;
	}

	/**
	 * Returns 320 raw payload bytes unchanged.
	 */
	public byte[] parasShimChannelValuePkg() throws Exception {
		byte[] channelValueByte = new byte[320];
		if(!read(pkgHeadLen, channelValueByte)) {
			throw new Exception("failed to read ShimChannelValuePkg from package.");
		}
		return channelValueByte;
	}

	/**
	 * data[2] is an unsigned 16-bit value with byte 2 high and byte 1 low, so {x, 0x10, 0x27, ...}
	 * gives 0x2710 = 10000; data[0], data[1] and data[3] are signed single bytes 4, 3 and 0.
	 */
	public int[] parasQOTControlMotorPulse() throws Exception {
		byte[] channelValueByte = new byte[8];
		if(!read(pkgHeadLen, channelValueByte)) {
			throw new Exception("failed to read ShimChannelValuePkg from package.");
		}
		int[] data = new int[4];
		data[0] = channelValueByte[4];
		data[1] = channelValueByte[3];
		data[2] = (0xFF00&((channelValueByte[2]) << 8)) | (0xFF&(channelValueByte[1]));
		data[3] = channelValueByte[0];
		return data;
	}

	/**
	 * Bytes 3, 2 and 1 are returned as signed ints in that order.
	 */
	public int[] parasQOTReplyMotorDriverFreq() throws Exception {
		byte[] channelValueByte = new byte[4];
		if(!read(pkgHeadLen, channelValueByte)) {
			throw new Exception("failed to read ShimChannelValuePkg from package.");
		}
		int[] data = new int[3];
		data[0] = channelValueByte[3];
		data[1] = channelValueByte[2];
		data[2] = channelValueByte[1];
		return data;
	}


	/**
	 * Same positive-byte search and reversal as parasPneumaticOrTempParamsData.
	 */
	public byte[] parsePneumaticParamsPkg() throws Exception {
		byte[] statusByte = new byte[8];
		if(!read(pkgHeadLen, statusByte)) {
			throw new Exception("failed to read TempWarnInfoData from package.");
		}
		byte[] data = new byte[8];
		int lastNonZero = 0;
		for(int i=7;i >= 0; i--){
			if(statusByte[i] > 0){
				lastNonZero = i;
				break;
			}
		}
		for(int i=0; i<data.length && lastNonZero-i >= 0; i++) {
			data[i] = statusByte[lastNonZero - i];
		}
		return data;
	}

	/**
	 * Four bytes returned in reverse order.
	 */
	public byte[] parseHeMonitorData() throws Exception {
		byte[] heMonitorDataByte = new byte[4];
		if(!read(pkgHeadLen, heMonitorDataByte)){
			throw new Exception("failed to read heMonitorDataPkg from package.");
		}

		byte[] data = new byte[4];
		data[0] = heMonitorDataByte[3];
		data[1] = heMonitorDataByte[2];
		data[2] = heMonitorDataByte[1];
		data[3] = heMonitorDataByte[0];
		return data;
	}

	/**
	 * Full reversal of eight bytes: data[i] takes byte 7 - i.
	 */
	public byte[] parseShimGetHighResolutionData() throws Exception {
		byte[] shimHighResolutionDataByte = new byte[8];
		if(!read(pkgHeadLen, shimHighResolutionDataByte)){
			throw new Exception("failed to read ShimGetHighResolutionData from package.");
		}

		byte[] data = new byte[8];
		for (int i = 0; i < data.length; i++) {
			data[i] = shimHighResolutionDataByte[7 - i];
		}
		return data;
	}

	/**
	 * Little-endian int at the payload start; failures are logged and reported as -1 instead of
	 * thrown, as in parseZ0DirectionData, parseReadSlotNum and parseOverflowCount below.
	 */
	public int parseLockTypeData() {
		try {
			byte[] byteIndex = new byte[4];
			if (!read(pkgHeadLen, byteIndex)) {
				logger.error("failed to read from package.");
				return -1;
			}
			int type = 0;
			for (int i = 0; i < byteIndex.length; i++) {
				byte byt = byteIndex[i];
				type |= (byt & 0xff) << (8 * i);
			}
			return type;
		} catch (Exception e) {
			logger.error("failed to parseLockTypeData");
			return -1;
		}
	}

	public int parseZ0DirectionData() {
		try {
			byte[] byteIndex = new byte[4];
			if (!read(pkgHeadLen, byteIndex)) {
				logger.error("failed to read from package.");
				return -1;
			}
			int z0Dir = 0;
			for (int i = 0; i < byteIndex.length; i++) {
				byte byt = byteIndex[i];
				z0Dir |= (byt & 0xff) << (8 * i);
			}
			return z0Dir;
		} catch (Exception e) {
			logger.error("failed to parseZ0DirectionData");
			return -1;
		}
	}

	public int parseReadSlotNum() {
		try {
			byte[] byteIndex = new byte[4];
			if (!read(pkgHeadLen, byteIndex)) {
				logger.error("failed to read from package.");
				return -1;
			}
			int slotNum = 0;
			for (int i = 0; i < byteIndex.length; i++) {
				byte byt = byteIndex[i];
				slotNum |= (byt & 0xff) << (8 * i);
			}
			return slotNum;
		} catch (Exception e) {
			logger.error("failed to parsereadSlotNum");
			return -1;
		}
	}

	public int parseOverflowCount() {
		try {
			byte[] byteIndex = new byte[4];
			if (!read(pkgHeadLen, byteIndex)) {
				logger.error("failed to read from package.");
				return -1;
			}
			int overflowCount = 0;
			for (int i = 0; i < byteIndex.length; i++) {
				byte byt = byteIndex[i];
				overflowCount |= (byt & 0xff) << (8 * i);
			}
			return overflowCount;
		} catch (Exception e) {
			logger.error("failed to parseOverflowCount");
			return -1;
		}
	}

	/**
	 * Same fill-and-verify pattern as parseHeData, using HeCorParam's byte buffer.
	 */
	public HeCorParam parseHeLeverCor() throws Exception{
		HeCorParam heParam = new HeCorParam();
		byte[] bytData = heParam.getByteData();
		if(!read(pkgHeadLen, bytData)){
			throw new Exception("fail to read He data from package");
		}
		if(heParam.setParamByByteData(bytData) != bytData.length){
			return null;
		}
		return heParam;
	}

	/**
	 * pidValue[0] is byte 7 as a signed value; pidValue[1], [2] and [3] are unsigned 16-bit
	 * little-endian pairs from bytes 4-5, 2-3 and 0-1, so bytes 4 and 5 of {.., 0xE8, 0x03, ..}
	 * give 1000. A failed read or exception returns null.
	 */
	public int[] parseConfig3508PID() throws Exception {
		try {
			byte[] byteArray = new byte[8];
			if (!read(pkgHeadLen, byteArray)) {
				logger.error("failed to read from package.");
				return null;
			}

			int[] pidValue = new int[4];
			pidValue[0] = byteArray[7];
			for (int i = 0; i < 2; i++) {
				pidValue[1] |= (byteArray[i + 4] & 0xff) << (8 * i);
				pidValue[2] |= (byteArray[i + 2] & 0xff) << (8 * i);
				pidValue[3] |= (byteArray[i] & 0xff) << (8 * i);
			}
			return pidValue;
		} catch (Exception e) {
			logger.error("failed to parseConfig3508PID");
			return null;
		}
	}

	/**
	 * A single signed byte, or -1 when reading fails.
	 */
	public int parseTemp3508AdjustResult() {
		try {
			byte[] byteArray = new byte[1];
			if (!read(pkgHeadLen, byteArray)) {
				logger.error("failed to read from package.");
				return -1;
			}
			return byteArray[0];
		} catch (Exception e) {
			logger.error("failed to parseTemp3508AdjustResult");
			return -1;
		}
	}
}
