/*
 * Builds a private Eclipse extension registry from two contribution files and installs it as the
 * default before any test runs, so the singleton managers look up providers there. The nested In,
 * Out, WIn and WOut classes are the providers the tests receive: their methods do nothing, but In
 * and Out record the vendor passed to setDataVendor, so a test can see which vendor a manager set.
 * The tests ask each manager for readers and writers, by vendor where one applies, then check
 * which instances come back, which are shared or distinct, and which requests give null. Since the
 * managers are singletons, instances and their vendor fields carry over from one test to the next.
 */
package com.solrotra.nmr.io.extender.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrFile;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.interfaces.IDataIn;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.interfaces.IWnmrDataIn;
import com.solrotra.nmr.io.interfaces.IWnmrDataOut;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The four managers read a registry holding 070's own plugin.xml (the extension points, contributor
 * com.solrotra.nmr.io.extender) and test-contributions.xml (another plug-in's providers).
 */
class ManagersTest {

	/**
	 * vendor is package-visible so the tests can read what the manager passed to setDataVendor;
	 * every import method is an empty stub.
	 */
	public static class In implements IDataIn {
		DataVendor vendor;
		public WorkSpace importWorkSpace(File file) { return null; }
		public FidData importFid(File file) { return null; }
		public boolean import3DPartFidSpectrum(File f, boolean fid, AbstractFidSpectrumData p, int n) { return false; }
		public SpectrumData importSpectrum(File file) { return null; }
		public ParameterSet importParams(File f, CommonStruct.ParaType t, CommonStruct.ParaStatus s) { return null; }
		public void setDataVendor(DataVendor dataVendor) { vendor = dataVendor; }
	}

	/**
	 * Like In, it records only the vendor it was given; all export methods do nothing.
	 */
	public static class Out implements IDataOut {
		DataVendor vendor;
		public void exportWorkSpace(File file, WorkSpace ws) { }
		public void exportWorkSpace(File file, WorkSpace ws, String procno, String option) { }
		public void exportFid(File f, FidData d, ByteOrder bo, CommonStruct.Dimension dm) { }
		public void exportAllSpectrum(File f, SpectrumData s, ByteOrder bo, CommonStruct.Dimension dm, CommonStruct.AcquMode m) { }
		public void exportParams(File f, ParameterSet ps, CommonStruct.ParaStatus s, CommonStruct.ParaType t) { }
		public void setDataVendor(DataVendor dataVendor) { vendor = dataVendor; }
		public void exportParamsForCSVTXT(File file, WorkSpace ws, String option) { }
	}

	/**
	 * Every method returns null; the tests check only this class's type.
	 */
	public static class WIn implements IWnmrDataIn {
		public WorkSpace readNmrFile(File f, String pwd, boolean u) { return null; }
		public FidData readFid(File f) { return null; }
		public SpectrumData readSpectrum(File f) { return null; }
		public ParameterSet readParams(File f) { return null; }
		public WorkSpace readWorkSpaceInNmrFile(File f, String pwd, String ws, boolean b, boolean u) { return null; }
		public FidData readFidInNmrFile(File f, String pwd, String p, boolean b) { return null; }
		public boolean read3DPartFidSpetrumInNmrFile(File f, String pwd, String p, AbstractFidSpectrumData d, boolean b, String p2, boolean u) { return false; }
		public SpectrumData readSpectrumInNmrFile(File f, String pwd, String p, boolean u) { return null; }
		public ParameterSet readParamSetInNmrFile(File f, String pwd, String p, boolean u) { return null; }
		public NmrFile getFileTreeInNmrFile(File f) { return null; }
		public int[] read3DNPParas(File f) { return null; }
		public String getCurrChannelInNmrFile(File f, String pwd, String p, boolean u) { return null; }
		public Map<String, String> getAllFNInNmrFile(File f, String pwd, String p, boolean h) { return null; }
	}

	/**
	 * Every method returns false; the tests check only this class's type.
	 */
	public static class WOut implements IWnmrDataOut {
		public boolean createHDF5File(File f, WorkSpace ws, String pwd, String dir, boolean u) { return false; }
		public boolean writeWorkSpaceInNmrFile(File f, String pwd, WorkSpace ws, String p, boolean u) { return false; }
		public boolean writeParameterSetInNmrFile(File f, String pwd, ParameterSet ps, String p, boolean u) { return false; }
		public boolean deleteObjectInNmrFile(File f, String p) { return false; }
		public boolean writeParameterSetInNmrFile(File f, String p, ParameterSet ps, boolean u) { return false; }
		public boolean writePSInNmrFile(File f, String pwd, String ws, String ref, boolean u) { return false; }
		public boolean writePeakListInNmrFile(File f, String pwd, String p, PeakList pl, boolean u) { return false; }
		public boolean writePeakListInNmrFile(File f, String p, PeakList pl, boolean u) { return false; }
		public boolean writeIntegralListInNmrFile(File f, String pwd, String p, IntegralList il, boolean u) { return false; }
		public boolean writeIntegralListInNmrFile(File f, String p, IntegralList il, boolean u) { return false; }
		public boolean writePSInNmrFile(File f, String ws, String ref, boolean u) { return false; }
		public boolean writeRoutings(File f, String ws, int mode, Map<Integer, Integer> m) { return false; }
		public boolean setCurrChannel(File f, String ws, int ch) { return false; }
		public boolean writeFidSpectrumDataInNmrFile(File f, String p, AbstractFidSpectrumData d, boolean u) { return false; }
		public boolean writeFidSpectrumPartDataInNmrFile(File f, String p, AbstractFidSpectrumData d, String m, int ch, boolean u) { return false; }
		public boolean writeFidSpectrumPartDataInNmrFile(File f, String p, AbstractFidSpectrumData d, int ch, boolean u) { return false; }
		public boolean setNmrFilePassWord(File f, String pwd) { return false; }
		public boolean checkH5ObjectExists(File f, String p) { return false; }
		public boolean writeFid(File f, FidData d, ParameterSet ps) { return false; }
		public boolean writeSpectrum(File f, SpectrumData d, ParameterSet ps) { return false; }
		public boolean writeParams(File f, ParameterSet ps) { return false; }
		public boolean writeFidSpectrumDataInNmrFile(File f, String p, AbstractFidSpectrumData d, String m, boolean u) { return false; }
		public boolean write3DPartFidSpetrumInNmrFile(File f, String pwd, String p, AbstractFidSpectrumData d, boolean b, String p2, boolean u) { return false; }
	}

	@BeforeAll
	static void registry() throws Exception {
		// The same token goes to createRegistry and to each addContribution, which checks it
		// against the one given at creation.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The contributor id is this bundle's own, so the extension points declared in plugin.xml
		// belong to it.
		add(registry, "/plugin.xml", "com.solrotra.nmr.io.extender", token);
		// The providers come from a separate contributor, as another plug-in would supply them.
		add(registry, "/test-contributions.xml", "com.solrotra.nmr.test.contributions", token);
		// Installed once before any manager's getInstance runs; setDefaultRegistryProvider throws
		// if a default provider is already set.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	private static void add(IExtensionRegistry registry, String file, String contributor, Object token)
			throws Exception {
		// The resource is resolved from the test classpath root, and the stream closes once the
		// registry has parsed it.
		try (InputStream in = ManagersTest.class.getResourceAsStream(file)) {
			// false keeps the contribution from being persisted, and the file name becomes the
			// contribution's name.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file, null, token);
		}
	}

	@Test
	void importReadersByVendorBrukerAndSpinStudioShareOneBadEntriesLeftOut() {
		// The singleton keeps its cached readers across tests.
		ImportParty3Manager m = ImportParty3Manager.getInstance();
		In bruker = (In) m.getDataReader(DataVendor.BRUKER);
		assertEquals(DataVendor.BRUKER, bruker.vendor);
		// Bruker and SpinStudio resolve to one shared object, and the SpinStudio request sets its
		// vendor again, so the field always shows the latest request.
		assertSame(bruker, m.getDataReader(DataVendor.SPINSTUDIO));
		assertEquals(DataVendor.SPINSTUDIO, bruker.vendor);

		// Varian gets its own instance of the same class.
		IDataIn varian = m.getDataReader(DataVendor.VARIAN);
		assertInstanceOf(In.class, varian);
		assertNotSame(bruker, varian);
		assertNull(m.getDataReader(DataVendor.CSV));
		// The cache holds exactly two entries after these lookups, so neither the CSV request nor
		// a bad entry added one.
		assertEquals(2, m.dataReaderMap.size());
	}

	@Test
	void exportWritersByVendorUnknownTypeGivesNull() {
		ExportParty3Manager m = ExportParty3Manager.getInstance();
		Out spin = (Out) m.getDataWriter(DataVendor.SPINSTUDIO);
		assertEquals(DataVendor.SPINSTUDIO, spin.vendor);
		// Varian has no writer, and a null vendor gives null instead of throwing.
		assertNull(m.getDataWriter(DataVendor.VARIAN));
		assertNull(m.getDataWriter(null));
	}

	@Test
	void wnmrReaderAndWriterFoundUnderWnmr() {
		// The Wnmr managers take no vendor: each returns the provider registered for the Wnmr
		// format.
		assertInstanceOf(WIn.class, ImportWnmrManager.getInstance().getDataReader());
		assertInstanceOf(WOut.class, ExportWnmrManager.getInstance().getDataWriter());
	}
}
