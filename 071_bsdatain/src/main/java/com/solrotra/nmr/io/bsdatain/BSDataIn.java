package com.solrotra.nmr.io.bsdatain;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.bsdatain.bscommonread.BSReadParamCommon;
import com.solrotra.nmr.io.bsdatain.brukerfilereader.BrukerFidReader;
import com.solrotra.nmr.io.bsdatain.brukerfilereader.BrukerSpecReader;
import com.solrotra.nmr.io.bsdatain.common.BrukerParaName;
import com.solrotra.nmr.io.bsdatain.common.Messages;
import com.solrotra.nmr.io.bsdatain.common.SpinStudioParaName;
import com.solrotra.nmr.io.bsdatain.convert.convertPara;
import com.solrotra.nmr.io.bsdatain.spinstudiofilereader.SpinStudioFidReader;
import com.solrotra.nmr.io.bsdatain.spinstudiofilereader.SpinStudioSpecReader;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.datainout.commonread.InitialWNMRPara;
import com.solrotra.nmr.io.interfaces.IDataIn;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * Bruker / SpinStudio data import (the "BS" importParty3 reader). One instance serves both
 * vendors; setDataVendor picks the file names and readers. A Bruker experiment folder holds
 * acqu[s], acqu2[s], acqu3[s], fid or ser, and pdata/N with proc[s], proc2[s] and the spectra;
 * a SpinStudio folder holds acqpar[s], procpar[s], fid and the spectra itself.
 */
public class BSDataIn implements IDataIn {
	private transient Logger log = LoggerFactory.getLogger("DataIO");

	CommonStruct.DataVendor dataVendor;

	/**
	 * Dimension of the acquisition parameters last read by importParams.
	 */
	private CommonStruct.Dimension dim = null;

	@Override
	public void setDataVendor(CommonStruct.DataVendor dataVendor) {
		this.dataVendor = dataVendor;
	}

	@Override
	public WorkSpace importWorkSpace(File dataDir) {
		log.debug("BSDataIn.importWorkSpace begin!");

		if (!checkDir(dataDir)) {
			log.error("The source file is invalid.");
			return null;
		}
		String wsName = dataDir.getName() + ".nmr";

		ParameterSet acquStatusSet = importParams(dataDir, CommonStruct.ParaType.ACQU, CommonStruct.ParaStatus.STATUS);
		if (null == acquStatusSet) {
			String errorInfo = NLS.bind(Messages.In_importAcquParamsFailed, dataDir.getAbsolutePath());
			log.error(errorInfo);
			IoLog.getInstance().append(errorInfo);
			return null;
		}
		CommonStruct.Dimension acquDim = dim;
		// unprocessed data has no proc files: the default WNMR processing parameters stand in
		ParameterSet procStatusSet = importParams(dataDir, CommonStruct.ParaType.PROC, CommonStruct.ParaStatus.STATUS);
		if (procStatusSet == null) {
			procStatusSet = InitialWNMRPara.getInstance().getInitialWNMRPara(acquDim, CommonStruct.ParaType.PROC);
			if (procStatusSet != null && dataVendor == CommonStruct.DataVendor.BRUKER) {
				convertAcqusOnlyProcRules(dataDir, acquDim, procStatusSet);
			}
		}
		if (procStatusSet == null) {
			return null;
		}

		ParameterSet acquActiveSet = null;
		ParameterSet procActiveSet = null;
		try {
			acquActiveSet = acquStatusSet.clone();
			procActiveSet = procStatusSet.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		acquStatusSet.setName("acquparas");
		acquActiveSet.setName("acqupara");
		procStatusSet.setName("procparas");
		procActiveSet.setName("procpara");

		FidData fidData = null;
		SpectrumData specData = null;
		File procDir = getProcDir(dataDir);
		try {
			// 3D data is read plane by plane: the workspace holds F1 plane 0
			if (acquDim == CommonStruct.Dimension.DIM_3) {
				int point = acquStatusSet.getParameter("np").getIntValue();
				int trace = acquStatusSet.getParameter("np1").getIntValue();
				fidData = new FidData("fid", CommonStruct.Dimension.DIM_2, point, trace);
				if (!import3DPartFidSpectrum(dataDir, false, fidData, 0)) {
					fidData = null;
				}
				if (procDir != null) {
					int si = procStatusSet.getParameter("si").getIntValue();
					int si1 = procStatusSet.getParameter("si1").getIntValue();
					specData = new SpectrumData("spec", CommonStruct.Dimension.DIM_2, si, si1);
					if (!import3DPartFidSpectrum(procDir, true, specData, 0)) {
						specData = null;
					}
				}
			} else {
				fidData = importFid(dataDir);
				// a DOSY set's ser rows are the traces of one arrayed 1D set
				if (fidData != null) {
					fidData.setDimension(acquDim);
				}
				// unprocessed data holds procs but no spectrum file yet: that is no import fault
				String[] specFiles = procDir == null ? null : procDir.list((d, n) -> n.matches("1[ri]|2(rr|ii|ri|ir)"));
				if (specFiles != null && specFiles.length > 0) {
					specData = importSpectrum(procDir);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		if (fidData == null) {
			log.error("Failed to get Fid data.");
			return null;
		}

		WorkSpace workSpace = null;
		try {
			workSpace = new WorkSpace(wsName, acquActiveSet, acquStatusSet, procActiveSet, procStatusSet);
			workSpace.setFidData(fidData);
			workSpace.setVendor(dataVendor);
			if (specData != null) {
				workSpace.setSpectrumData(specData);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}

		log.debug("BSDataIn.importWorkSpace end!");
		return workSpace;
	}

	@Override
	public FidData importFid(File fidFilePath) {
		log.debug("BSDataIn.importFid begin!");
		if (fidFilePath == null || !fidFilePath.exists()) {
			return null;
		}

		FidData fidData = null;
		if (dataVendor == CommonStruct.DataVendor.BRUKER) {
			fidData = new BrukerFidReader(fidFilePath.getAbsolutePath()).readFid();
		} else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
			fidData = new SpinStudioFidReader(fidFilePath.getAbsolutePath()).readFid();
		}

		if (null == fidData) {
			String errorInfo = NLS.bind(Messages.In_importFidFailed, fidFilePath.getAbsolutePath());
			log.error(errorInfo);
			IoLog.getInstance().append(errorInfo);
		}
		log.debug("BSDataIn.importFid end!");
		return fidData;
	}

	@Override
	public SpectrumData importSpectrum(File specFilePath) {
		log.debug("BSDataIn.importSpectrum begin!");
		if (specFilePath == null || !specFilePath.exists()) {
			return null;
		}

		SpectrumData specData = null;
		if (dataVendor == CommonStruct.DataVendor.BRUKER) {
			specData = new BrukerSpecReader(specFilePath.getAbsolutePath()).readSpectrum();
		} else if (dataVendor == CommonStruct.DataVendor.SPINSTUDIO) {
			specData = new SpinStudioSpecReader(specFilePath.getAbsolutePath()).readSpectrum();
		}

		if (null == specData) {
			String errorInfo = NLS.bind(Messages.In_importSpecFailed, specFilePath.getAbsolutePath());
			log.error(errorInfo);
			IoLog.getInstance().append(errorInfo);
		}
		log.debug("BSDataIn.importSpectrum end!");
		return specData;
	}

	/**
	 * Fills one F1 plane of a Bruker 3D fid (from the experiment folder) or spectrum (from the
	 * pdata folder). SpinStudio has no 3D data.
	 */
	@Override
	public boolean import3DPartFidSpectrum(File file, boolean isSpec, AbstractFidSpectrumData part, int indexF1) {
		if (dataVendor != CommonStruct.DataVendor.BRUKER || file == null) {
			return false;
		}
		if (isSpec) {
			return new BrukerSpecReader(file.getAbsolutePath()).read3DPartSpecData(part, indexF1);
		}
		return new BrukerFidReader(file.getAbsolutePath()).readPartFid3D(part, indexF1);
	}

	/**
	 * Reads the vendor parameters of paraDir and converts them into the default WNMR parameter set
	 * of the data's dimension. PROC conversion also sees the acquisition parameters.
	 */
	@Override
	public ParameterSet importParams(File paraDir, CommonStruct.ParaType paraType, CommonStruct.ParaStatus paraStatus) {
		log.debug("BSDataIn.importParams begin!");
		if (paraDir == null || !paraDir.exists() || paraDir.isFile()) {
			return null;
		}

		dim = getDim(paraDir, paraStatus);
		if (dim == null) {
			return null;
		}
		ParameterSet inAcquSet = importOriginalParams(paraDir, CommonStruct.ParaType.ACQU, paraStatus, dim);
		if (inAcquSet == null) {
			return null;
		}
		ParameterSet inProcSet = null;
		if (paraType == CommonStruct.ParaType.PROC) {
			File procDir = getProcDir(paraDir);
			if (procDir == null) {
				return null;
			}
			inProcSet = importOriginalParams(procDir, CommonStruct.ParaType.PROC, paraStatus, dim);
			if (inProcSet == null) {
				return null;
			}
		}

		ParameterSet outParameterSet = InitialWNMRPara.getInstance().getInitialWNMRPara(dim, paraType);
		if (outParameterSet == null) {
			return null;
		}
		// the default set has no gzcal: its rule fills it from a DOSY set's gradient list
		if (paraType == CommonStruct.ParaType.ACQU && inAcquSet.contains("difflist")) {
			outParameterSet.addParameter(new ParameterDouble("gzcal", 0.0, null, null, null));
		}
		convertPara converter = new convertPara(dataVendor, CommonStruct.DataVendor.SPINSTUDIOJ);
		if (paraType == CommonStruct.ParaType.ACQU) {
			converter.convertAcquPara(inAcquSet, outParameterSet);
		} else {
			converter.convertProcPara(inAcquSet, inProcSet, outParameterSet);
		}
		int dimValue = dim.ordinal();
		for (String name : new String[] { "dimension", "procdim" }) {
			if (outParameterSet.contains(name)) {
				outParameterSet.getParameter(name).setValue(dimValue, true, true);
			}
		}
		log.debug("BSDataIn.importParams end!");
		return outParameterSet;
	}

	/**
	 * Without proc files the Bruker processing rules that read the acquisition values alone still
	 * hold: the digital filter shift and the direction of the FID. Only those run, so the rules
	 * over proc values find nothing missing.
	 */
	private void convertAcqusOnlyProcRules(File dataDir, CommonStruct.Dimension acquDim, ParameterSet procSet) {
		ParameterSet inAcquSet = importOriginalParams(dataDir, CommonStruct.ParaType.ACQU, CommonStruct.ParaStatus.STATUS, acquDim);
		ParameterSet acqusOnly = new ParameterSet(procSet.getName());
		try {
			for (String name : new String[] { "sfidp", "reverse" }) {
				if (procSet.contains(name)) {
					acqusOnly.addParameter(procSet.getParameter(name).clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			return;
		}
		if (inAcquSet != null) {
			new convertPara(dataVendor, CommonStruct.DataVendor.SPINSTUDIOJ).convertProcPara(inAcquSet, null, acqusOnly);
		}
		for (Parameter para : acqusOnly.getParameters()) {
			procSet.getParameter(para.getName()).setValue(para.getValue(), true, true);
		}
	}

	/**
	 * Reads the vendor parameter files of one type and status, one per dimension up to dimension,
	 * from paraDir into one set, unconverted. Each parameter keeps the "paradim" of its file.
	 * Returns null when a file cannot be read. A Bruker DOSY set's gradient list file (difflist, one
	 * value a line) joins the acquisition set as "difflist".
	 */
	public ParameterSet importOriginalParams(File paraDir, CommonStruct.ParaType paraType, CommonStruct.ParaStatus paraStatus,
			CommonStruct.Dimension dimension) {
		log.debug("BSDataIn.importOriginalParams begin!");
		if (paraDir == null || dimension == null) {
			return null;
		}
		int dimNum = Math.max(dimension.ordinal(), 1);
		ParameterSet paraSet = new ParameterSet(getParaFileName(paraType, paraStatus, 1));
		for (int d = 1; d <= dimNum; d++) {
			File paraFile = new File(paraDir, getParaFileName(paraType, paraStatus, d));
			BSReadParamCommon paraReader = new BSReadParamCommon(paraFile);
			if (!paraFile.isFile() || !paraReader.readParaFile()) {
				log.error("Read para file failed: " + paraFile.getAbsolutePath());
				return null;
			}
			for (Parameter para : paraReader.getParamSet().getParameters()) {
				if (!paraSet.contains(para.getName())) {
					paraSet.addParameter(para);
				}
			}
		}
		File diffList = new File(paraDir, "difflist");
		if (paraType == CommonStruct.ParaType.ACQU && diffList.isFile()) {
			try {
				String[] values = Files.readAllLines(diffList.toPath()).stream().map(String::trim).filter(v -> !v.isEmpty())
						.toArray(String[]::new);
				paraSet.addParameter(new ParameterString("difflist", values, null, null, null));
			} catch (IOException e) {
				log.error("Read para file failed: " + diffList.getAbsolutePath());
				return null;
			}
		}
		log.debug("BSDataIn.importOriginalParams end!");
		return paraSet;
	}

	/**
	 * Data dimension from the 1D acquisition file: Bruker PARMODE 0..2, SpinStudio DIMENSION 1..3;
	 * 1D for a Bruker DOSY set.
	 */
	private CommonStruct.Dimension getDim(File dataDir, CommonStruct.ParaStatus paraStatus) {
		File acquFile = new File(dataDir, getParaFileName(CommonStruct.ParaType.ACQU, paraStatus, 1));
		BSReadParamCommon paraReader = new BSReadParamCommon(acquFile);
		if (!acquFile.isFile() || !paraReader.readParaFile()) {
			IoLog.getInstance().append(NLS.bind(Messages.In_missingParamFiles, dataDir.getAbsolutePath()));
			return null;
		}
		ParameterSet acquSet = paraReader.getParamSet();
		int dimNum = 1;
		try {
			if (dataVendor == CommonStruct.DataVendor.BRUKER) {
				dimNum = acquSet.getParameter(BrukerParaName.PARA_PARMODE).getIntValue() + 1;
			} else {
				dimNum = acquSet.getParameter(SpinStudioParaName.PARA_DIM).getIntValue();
			}
		} catch (Exception e) {
			log.error("Get dimension failed: " + acquFile.getAbsolutePath());
			return null;
		}
		if (dimNum < 1 || dimNum > 3) {
			return null;
		}
		// a DOSY set (ser with its gradient list) is arrayed 1D data, as the fitting jobs read it
		if (dimNum == 2 && new File(dataDir, "difflist").isFile()) {
			dimNum = 1;
		}
		return CommonStruct.Dimension.values()[dimNum];
	}

	/**
	 * Bruker: base name, dimension digit from 2D on, "s" for the status file (acqu2s, proc).
	 * SpinStudio: the same on acqpar / procpar.
	 */
	private String getParaFileName(CommonStruct.ParaType paraType, CommonStruct.ParaStatus paraStatus, int dimNum) {
		String name;
		if (dataVendor == CommonStruct.DataVendor.BRUKER) {
			name = paraType == CommonStruct.ParaType.ACQU ? BrukerParaName.FILE_ACQUPARA : BrukerParaName.FILE_PROCPARA;
		} else {
			name = paraType == CommonStruct.ParaType.ACQU ? SpinStudioParaName.FILE_ACQUPARA : SpinStudioParaName.FILE_PROCPARA;
		}
		if (dimNum > 1) {
			name += dimNum;
		}
		if (paraStatus == CommonStruct.ParaStatus.STATUS) {
			name += "s";
		}
		return name;
	}

	/**
	 * Folder of the processing files and spectra: the first pdata entry (by name) for Bruker, the
	 * data folder itself for SpinStudio. Null when a Bruker folder has no pdata entry.
	 */
	private File getProcDir(File dataDir) {
		if (dataVendor != CommonStruct.DataVendor.BRUKER) {
			return dataDir;
		}
		File[] procDirs = new File(dataDir, "pdata").listFiles(File::isDirectory);
		if (procDirs == null || procDirs.length == 0) {
			return null;
		}
		Arrays.sort(procDirs);
		return procDirs[0];
	}

	/**
	 * The folder must hold the status acquisition file its reader opens: acqus for Bruker, acqpars
	 * for SpinStudio.
	 */
	private boolean checkDir(File dataDir) {
		if (dataDir == null || !dataDir.exists() || dataDir.isFile()) {
			return false;
		}
		if (dataVendor != CommonStruct.DataVendor.BRUKER && dataVendor != CommonStruct.DataVendor.SPINSTUDIO) {
			return false;
		}
		File file = new File(dataDir, getParaFileName(CommonStruct.ParaType.ACQU, CommonStruct.ParaStatus.STATUS, 1));
		if (!file.isFile()) {
			IoLog.getInstance().append(NLS.bind(Messages.In_missingParamFiles, dataDir.getAbsolutePath()));
			return false;
		}
		return true;
	}
}
