/*
 * Contract for vendor-format readers supplied by importParty3 extensions. The manager calls
 * setDataVendor before each handout, which is how one registered reader is reused for both Bruker
 * and SpinStudio.
 */
package com.solrotra.nmr.io.interfaces;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;

public interface IDataIn {
	WorkSpace importWorkSpace(File file);
	FidData importFid(File file);
	boolean import3DPartFidSpectrum(File file,boolean isImportFid, AbstractFidSpectrumData part,int SliceNum);
	SpectrumData importSpectrum(File file);
	ParameterSet importParams(File file, CommonStruct.ParaType pType,CommonStruct.ParaStatus pStatus);
	void setDataVendor(CommonStruct.DataVendor dataVendor);
}
