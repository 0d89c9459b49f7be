/*
 * Implements the data-out interface for the tests of this package. Exporting a whole workspace
 * writes only the workspace's name, as text, into the given file; every other export method does
 * nothing.
 */
package com.solrotra.nmr.process.mnova;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.interfaces.IDataOut;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Stands in for 074's Varian writer: writes the workspace's name to the file it is given. */
public class VarianWriter implements IDataOut {
	public void exportWorkSpace(File file, WorkSpace ws) {
		try {
			// The file holds only the workspace name, for example "exp1", so a test can check that
			// an export happened.
			Files.writeString(file.toPath(), ws.getName());
		} catch (IOException e) {
			// The method declares no checked exception, so the I/O failure is rethrown unchecked.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Left empty; only the two-argument export writes anything.
	 */
	public void exportWorkSpace(File file, WorkSpace ws, String procno, String option) {
	}

	public void exportFid(File file, FidData fidData, ByteOrder bo, CommonStruct.Dimension dm) {
	}

	public void exportAllSpectrum(File file, SpectrumData ps, ByteOrder bo, CommonStruct.Dimension dm,
			CommonStruct.AcquMode acMode) {
	}

	public void exportParams(File file, ParameterSet ps, CommonStruct.ParaStatus ps1, CommonStruct.ParaType pt) {
	}

	public void setDataVendor(CommonStruct.DataVendor dataVendor) {
	}

	public void exportParamsForCSVTXT(File file, WorkSpace ws, String option) {
	}
}
