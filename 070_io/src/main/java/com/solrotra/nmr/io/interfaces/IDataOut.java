/*
 * Contract for vendor-format writers supplied by exportParty3 extensions and handed out by
 * ExportParty3Manager. That manager calls setDataVendor on the shared instance before each return.
 */
package com.solrotra.nmr.io.interfaces;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;
import java.nio.ByteOrder;

public interface IDataOut {
	public void exportWorkSpace(File file, WorkSpace ws);
	/**
	 * Overload of exportWorkSpace that also takes procno and option strings. Every method here
	 * returns void, so a failure is never reported through a result value.
	 */
	public void exportWorkSpace(File file, WorkSpace ws,String procno,String Option);
	public void exportFid(File file, FidData fidData, ByteOrder bo, CommonStruct.Dimension dm);
	public void exportAllSpectrum(File file, SpectrumData ps, ByteOrder bo, CommonStruct.Dimension dm, CommonStruct.AcquMode acMode);
	public void exportParams(File file, ParameterSet ps, CommonStruct.ParaStatus ps1, CommonStruct.ParaType pt);
	void setDataVendor(CommonStruct.DataVendor dataVendor);
	public void exportParamsForCSVTXT(File file, WorkSpace ws, String option);
}
