/*
 * Loads time-domain acquisition data from a directory that holds the parameter files acqus, acqu2s
 * and acqu3s and a binary fid or ser file. Both public entry points first read acqus for byte
 * order (BYTORDA), dimension mode (PARMODE), sample format (DTYPA) and value count (TD), and size
 * the read from those values. readFid reads every trace of a 1D or 2D set through the inherited
 * readFidFile and GetValidFid and wraps them in a new FidData. readPartFid3D instead fills the
 * traces of an object supplied by the caller with one F1 slice of a 3D ser file, seeking to each
 * fid according to the AQSEQ order.
 */
package com.solrotra.nmr.io.bsdatain.brukerfilereader;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.bsdatain.bscommonread.BSReadDataCommon;
import com.solrotra.nmr.io.bsdatain.common.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class BrukerFidReader extends BSReadDataCommon {
	private transient Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Directory holding the parameter files and the data file; each reader appends a file name to
	 * it.
	 */
	private String fidFilePath;

	public BrukerFidReader(String fidFilePath) {
		this.fidFilePath = fidFilePath;
	}

	/**
	 * Returns null when acqus is missing, when PARMODE is neither "0" nor "1", when the data file
	 * is absent, or when reading or trimming the traces fails.
	 */
	public FidData readFid() {

		ParameterSet acqusParamSet = getParaSet(fidFilePath + File.separator + "acqus");
		if (acqusParamSet == null) {
			return null;
		}
		ParameterString paraByteOrder = (ParameterString) acqusParamSet
				.getParameter("BYTORDA");
		String order = paraByteOrder.getSingleValue();
		ByteOrder byteOrder = getByteOrder(order);

		ParameterString paraDim = (ParameterString) acqusParamSet.getParameter("PARMODE");
		String dimension = paraDim.getSingleValue();

		String dtypa = ((ParameterString) acqusParamSet.getParameter("DTYPA"))
				.getSingleValue();
		int fidFormat = Integer.parseInt(dtypa);

		int fidPointNum = 0;
		int traceNum = 0;

		String value = ((ParameterString) acqusParamSet.getParameter("TD"))
				.getSingleValue();
		// TD counts real and imaginary values together, so halving gives complex points; for
		// example TD 1000 gives 500 points.
		fidPointNum = Integer.parseInt(value) / 2;

		if (dimension.equals("0")) {
			traceNum = 1;
		} else if (dimension.equals("1")) {
			// A 2D set without acqu2s is read as a single trace.
			ParameterSet acqu2sParamSet = getParaSet(fidFilePath + File.separator + "acqu2s");
			if (acqu2sParamSet == null) {
				traceNum = 1;
			} else {
				value = ((ParameterString) acqu2sParamSet.getParameter("TD1"))
						.getSingleValue();
				traceNum = Integer.parseInt(value);
			}
		} else if (dimension.equals("2")) {
			return null;
		} else {
			return null;
		}

		// A 1D set is stored in fid and a 2D set in ser.
		String fidPathName = null;
		if (dimension.equals("0")) {
			fidPathName = fidFilePath + File.separator + "fid";
		} else {
			fidPathName = fidFilePath + File.separator + "ser";
		}
		File fidFile = new File(fidPathName);
		if (!fidFile.exists()) {
			log.error("Fid file doesn't exist.");
			return null;
		}

		// each fid in the file is padded to a multiple of 128 points
		int fillPointNum = 128 - fidPointNum % 128;
		// A count already on a multiple of 128 needs no padding; for example 500 points gives 12
		// fill points and 512 in the file, while 512 points gives 0 fill points.
		if (fillPointNum == 128) {
			fillPointNum = 0;
		}
		int pointNumInFile = fidPointNum + fillPointNum;

		// The length passed is the padded point count doubled, that is values per fid rather than
		// complex points.
		float[][] fids = readFidFile(fidPathName, pointNumInFile * 2, traceNum, byteOrder, "", fidFormat);
		if (fids == null) {
			log.error("Read fid failed!");
			return null;
		}

		// Reading used the padded length, while this step is given the unpadded fidPointNum.
		List<Trace> fidTraces = GetValidFid(fids, traceNum, fidPointNum);
		if (fidTraces == null) {
			log.error("Get Valid fid failed!");
			return null;
		}

		FidData fidData = new FidData("fid", getDimension(dimension));
		if (fidData != null) {
			fidData.addTraces(fidTraces);
		}

		return fidData;
	}

	/**
	 * Maps PARMODE "0", "1" and "2" to one, two and three dimensions; any other value gives
	 * UNDEFINED.
	 */
	private CommonStruct.Dimension getDimension(String dimension) {
		if (dimension.equals("0")) {
			return CommonStruct.Dimension.DIM_1;
		} else if (dimension.equals("1")) {
			return CommonStruct.Dimension.DIM_2;
		} else if (dimension.equals("2")) {
			return CommonStruct.Dimension.DIM_3;
		} else {
			return CommonStruct.Dimension.UNDEFINED;
		}
	}

	/**
	 * Returns false when acqus or ser is missing, when PARMODE is not "2", or when the read fails.
	 * fid must already hold at least TD1 traces whose arrays take TD/2 points, since the overload
	 * writes into them in place.
	 */
	public boolean readPartFid3D(AbstractFidSpectrumData fid, int indexF1) {

		ParameterSet acqusParamSet = getParaSet(fidFilePath + File.separator + "acqus");
		if (acqusParamSet == null) {
			return false;
		}
		ParameterString paraByteOrder = (ParameterString) acqusParamSet
				.getParameter("BYTORDA");
		String order = paraByteOrder.getSingleValue();
		ByteOrder byteOrder = getByteOrder(order);

		ParameterString paraDim = (ParameterString) acqusParamSet.getParameter("PARMODE");
		String dimension = paraDim.getSingleValue();

		String dtypa = ((ParameterString) acqusParamSet.getParameter("DTYPA"))
				.getSingleValue();
		int fidFormat = Integer.parseInt(dtypa);

		if (!dimension.equals("2")) {
			return false;
		}

		ParameterString paraAqseq = (ParameterString) acqusParamSet.getParameter("AQSEQ");
		String aqseq = paraAqseq.getSingleValue();
		// AQSEQ "0" selects the "321" layout; every other value is treated as "312".
		if (aqseq.equals("0"))
			aqseq = "321";
		else
			aqseq = "312";

		int fidPointNum = 0;
		int traceNum = 0;
		int blockNum = 0;

		String value = ((ParameterString) acqusParamSet.getParameter("TD"))
				.getSingleValue();
		fidPointNum = Integer.parseInt(value) / 2;

		// Without acqu2s one trace is read; without acqu3s blockNum stays 0, and blockNum enters
		// only the "312" offset.
		ParameterSet acqu2sParamSet = getParaSet(fidFilePath + File.separator + "acqu2s");
		if (acqu2sParamSet == null) {
			traceNum = 1;
		} else {
			value = ((ParameterString) acqu2sParamSet.getParameter("TD1"))
					.getSingleValue();
			traceNum = Integer.parseInt(value);
		}

		ParameterSet acqu3sParamSet = getParaSet(fidFilePath + File.separator + "acqu3s");
		if (acqu3sParamSet != null) {
			value = ((ParameterString) acqu3sParamSet.getParameter("TD2"))
					.getSingleValue();
			blockNum = Integer.parseInt(value);
		}

		String fidPathName = fidFilePath + File.separator + "ser";
		File fidFile = new File(fidPathName);
		if (!fidFile.exists()) {
			log.error("Fid file doesn't exist.");
			return false;
		}

		boolean result = readPartFid3D(fidPathName, fidPointNum, traceNum, blockNum, byteOrder, indexF1, aqseq, fid, fidFormat);
		if (!result) {
			log.error("Read fid failed!");
			return false;
		}

		return true;
	}

	/**
	 * For each of traceNum fids, reads the fid stored at slice indexF1, converts its values to
	 * float and writes them straight into fid.getTrace(i). Any IOException, including a file too
	 * short for readFully, is logged and gives false; the file is closed in every case.
	 */
	public boolean readPartFid3D(String filePathName, int fidPointNum, int traceNum, int blockNum, ByteOrder byteOrder,
			int indexF1, String aqseq, AbstractFidSpectrumData fid, int fidFormat) {

		// each fid in the file is padded to a multiple of 128 points
		int fillPointNum = 128 - fidPointNum % 128;
		if (fillPointNum == 128) {
			fillPointNum = 0;
		}
		// Unlike readFid, this count is in values (real plus imaginary), not complex points. As in
		// readFidFile, fidFormat 2 stores 8-byte doubles and any other fidFormat 4-byte ints. For
		// example, 500 points gives (500+12)*2 = 1024 values, which is 4096 int bytes per fid.
		int pointNumInFile = (fidPointNum + fillPointNum) * 2;
		int valueBytes = fidFormat == 2 ? 8 : 4;

		ByteBuffer data = null;
		RandomAccessFile fidAcess = null;
		try {
			fidAcess = new RandomAccessFile(filePathName, "r");
			// Only the unpadded part of each fid is read: fidPointNum complex points of two values
			// each.
			byte[] buffer = new byte[fidPointNum * 2 * valueBytes];

			for (int i = 0; i < traceNum; i++) {
				long offsetbytes = 0;
				if (aqseq.equals("321")) {
					// In "321" order each F1 plane holds traceNum consecutive fids. For example,
					// indexF1=2, traceNum=64, i=3 and 1024 int values gives 4*(2*1024*64 + 3*1024)
					// bytes.
					offsetbytes = (long) valueBytes * ((long) indexF1 * pointNumInFile * traceNum + (long) i * pointNumInFile);
				} else if (aqseq.equals("312")) {
					// In "312" order each trace holds blockNum consecutive fids and indexF1 picks
					// one of them; for example i=3, blockNum=32, indexF1=2 and 1024 int values
					// gives 4*(3*1024*32 + 2*1024) = 401408 bytes.
					offsetbytes = (long) valueBytes * ((long) i * pointNumInFile * blockNum + (long) indexF1 * pointNumInFile);
				}
				fidAcess.seek(offsetbytes);
				// The one buffer is reused for every fid; readFully fills it completely or throws
				// EOFException.
				fidAcess.readFully(buffer);

				// Wrapping again for each fid restarts the read position at zero and applies the
				// byte order taken from BYTORDA.
				data = ByteBuffer.wrap(buffer);
				data.order(byteOrder);
				// values alternate between real and imaginary parts
				for (int j = 0; j < fidPointNum * 2; j++) {
					// Format 2 reads doubles narrowed to float, and other formats read ints
					// converted to float.
					float temp = fidFormat == 2 ? (float) data.getDouble() : data.getInt();
					if (j % 2 == 0)
						fid.getTrace(i).getRealData()[j / 2] = temp;
					else
						fid.getTrace(i).getImagData()[j / 2] = temp;
				}
			}
		} catch (IOException e) {
			log.error(NLS.bind(Messages.In_readFileFailed, filePathName));
			return false;
		} finally {
			if (fidAcess != null) {
				try {
					fidAcess.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

}
