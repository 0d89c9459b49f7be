/*
 * Imports a small Varian set, exports it through the Varian writer that the export extension
 * registry hands out, and checks the written procpar text, the written fid and what the importer
 * reads back. start sets user.dir to a shared temp folder, fills an Eclipse extension registry
 * from two plugin.xml files and makes it the default. It also lays out the Varian_para template
 * folder. Tests then go through varianWorkSpace, writer and reader, and value pulls single entries
 * out of the exported procpar. The writer lookup needs that registry, so start must run before any
 * test.
 */
package com.solrotra.nmr.io.vnmrdataout;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.vnmrdatain.convert.InitialVarianPara;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.interfaces.IDataIn;
import com.solrotra.nmr.io.vnmrdatain.VnmrDataIn;
import com.solrotra.nmr.io.vnmrdataout.varianwrite.VarianWriteDataCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VnmrDataOutTest {
	/**
	 * Shared temp folder made user.dir for all tests; dir below is new for each test.
	 */
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		// SystemPathManager puts system/global (rules) and system/data/dataio (procpar template) under user.dir
		System.setProperty("user.dir", home.toString());
		// the registry as the program has it: 070's export points and this part's contribution
		Object token = new Object();
		// The registry checks the token given to each addContribution against the token it was
		// created with, so the same object goes to both.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Each plugin.xml is read from its own class's code location, so the export points and
		// this writer's extension come from their own modules.
		add(registry, pluginXml(ExportParty3Manager.class), "com.solrotra.nmr.io.extender", token);
		add(registry, pluginXml(VnmrDataOut.class), "com.solrotra.nmr.io.vnmrdataout", token);
		// From here on RegistryFactory.getRegistry() returns this registry, which the writer
		// lookup in writer() uses.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// InitialVarianPara copies 073's /Varian_para folder by URL; in the program Equinox unpacks
		// the bundle folder (FileLocator.toFileURL), here the folder is laid out on the test class path.
		Path folder = Path.of(VnmrDataOutTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolve("Varian_para");
		// The folder goes beside the compiled test classes. Files already there are kept, because
		// Files.copy refuses to replace an existing target and a rerun would fail.
		Files.createDirectories(folder);
		for (String name : new String[] { "procpar", "procpar_qf" })
			if (!Files.exists(folder.resolve(name)))
				try (InputStream in = InitialVarianPara.class.getResourceAsStream("/Varian_para/" + name)) {
					Files.copy(in, folder.resolve(name));
				}
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		// In a jar, plugin.xml is addressed inside it with a jar: URL; for a classes folder it is
		// resolved against the folder URL, which ends with a slash.
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// persist false keeps the contribution in memory only. The file URL serves as the
			// contribution name, and no translation bundle is given.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/** procpar entry: 11-field attribute line, value line, enumeration line */
	private static String par(String name, boolean string, String value) {
		// Always one value: the value line is "1 " followed by the quoted string or the bare
		// number.
		return name + (string ? " 2 2" : " 1 1") + " 1e+09 -1e+09 0 2 1 0 1 64\n1 "
				+ (string ? "\"" + value + "\"" : value) + " \n0 \n";
	}

	/** a small 1D Varian set (4 complex float points) imported through 073 */
	private WorkSpace varianWorkSpace() throws Exception {
		File d = dir.resolve("h1.fid").toFile();
		d.mkdirs();
		// The same entries as the importer tests, plus lp 5, which the reversal test expects
		// negated.
		Files.writeString(new File(d, "procpar").toPath(), par("seqfil", true, "s2pul") + par("solvent", true, "D2O")
				+ par("tn", true, "H1") + par("np", false, "8") + par("sw", false, "4000") + par("sfrq", false, "400.13")
				+ par("tof", false, "100") + par("reffrq", false, "400.1") + par("at", false, "0.001")
				+ par("nt", false, "16") + par("ni", false, "0") + par("fn", false, "16") + par("rfl", false, "2000")
				+ par("rfp", false, "0") + par("rp", false, "30") + par("lp", false, "5") + "0\n");
		// 0x99: S_DATA | S_FLOAT | S_COMPLEX | S_ACQPAR; one block of one trace
		ByteBuffer b = ByteBuffer.allocate(32 + 28 + 8 * 4);
		// The header ints 1, 1, 8, 4, 32, 60 mean one block of one trace with 8 elements of 4
		// bytes. That is 32 bytes per trace and 60 per block with its 28-byte header, and the
		// block header carries block number 1.
		b.putInt(1).putInt(1).putInt(8).putInt(4).putInt(32).putInt(60).putShort((short) 0).putShort((short) 0x99)
				.putInt(1).putShort((short) 1).putShort((short) 0x99).putShort((short) 1).putShort((short) 0)
				.putInt(1).putFloat(0).putFloat(0).putFloat(0).putFloat(0);
		// Real and imaginary parts are interleaved: real 1, 2, 3, 4.5 and imaginary their
		// negatives.
		for (float v : new float[] { 1, -1, 2, -2, 3, -3, 4.5f, -4.5f })
			b.putFloat(v);
		Files.write(new File(d, "fid").toPath(), b.array());
		WorkSpace ws = reader().importWorkSpace(d);
		// Fails the test at once if the import gives null.
		assertNotNull(ws);
		return ws;
	}

	private static IDataIn reader() {
		VnmrDataIn in = new VnmrDataIn();
		in.setDataVendor(DataVendor.VARIAN);
		return in;
	}

	/** the writer 045_exportdata gets for Varian through 070 */
	private static IDataOut writer() {
		// Asks the export manager for the Varian writer as the export code does, then checks it is
		// this module's class, so a registry or plugin.xml mistake fails here.
		IDataOut out = ExportParty3Manager.getInstance().getDataWriter(DataVendor.VARIAN);
		assertInstanceOf(VnmrDataOut.class, out);
		return out;
	}

	/** the value line under a procpar name line */
	private static String value(File dir, String name) throws Exception {
		// The exported procpar is split on CRLF, so entries are only found if the written file
		// uses those line endings. A name line must start with the name and a space, so np does
		// not match a longer name that begins with np.
		String[] lines = Files.readString(new File(dir, "procpar").toPath()).split("\r\n");
		// Stops one line early because it returns the line after the match; the method returns
		// null when no entry matches.
		for (int i = 0; i < lines.length - 1; i++)
			if (lines[i].startsWith(name + " "))
				return lines[i + 1].trim();
		return null;
	}

	@Test
	void exportsVarianThroughExportParty3AndReadsItBack() throws Exception {
		WorkSpace ws = varianWorkSpace();
		File out = dir.resolve("out.fid").toFile();
		// exportWorkSpace creates the out.fid folder itself.
		writer().exportWorkSpace(out, ws);

		// Besides procpar and fid, the export writes text and log files.
		assertTrue(new File(out, "text").isFile());
		assertTrue(new File(out, "log").isFile());
		// np goes back to counting numbers: 4 complex points are written as "1 8".
		assertEquals("1 8", value(out, "np"));
		assertEquals("1 \"s2pul\"", value(out, "seqfil"));
		WorkSpace back = reader().importWorkSpace(out);
		assertNotNull(back);
		FidData fid = back.getFidData();
		assertArrayEquals(ws.getFidData().getTrace(0).getRealData(), fid.getTrace(0).getRealData());
		assertArrayEquals(ws.getFidData().getTrace(0).getImagData(), fid.getTrace(0).getImagData());
		// Acquisition entries are compared as strings and processing entries as doubles within
		// 1e-6.
		for (String name : new String[] { "np", "swhz", "sfrq", "sw", "frqohz", "nuc", "ns", "solvent", "pulseseq" })
			assertEquals(ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, name).getStringValue(),
					back.getParameter(ParaStatus.STATUS, ParaType.ACQU, name).getStringValue(), name);
		for (String name : new String[] { "si", "zph", "fph", "reffrq" })
			assertEquals(ws.getParameter(ParaStatus.STATUS, ParaType.PROC, name).getDoubleValue(),
					back.getParameter(ParaStatus.STATUS, ParaType.PROC, name).getDoubleValue(), 1e-6, name);
		// The exported rfl and rfp mark the set as referenced again on import.
		assertEquals("true", back.getParameter(ParaStatus.STATUS, ParaType.PROC, "referred").getStringValue());
	}

	@Test
	void neverTransformedSetComesBackUnreferenced() throws Exception {
		// before the first transform reffrq is 0, which the export writes as rfl = sw, rfp 0
		WorkSpace ws = varianWorkSpace();
		// setValue returns true when the value is accepted; everything else stays as imported.
		assertTrue(ws.getParameter(ParaStatus.STATUS, ParaType.PROC, "reffrq").setValue(0.0));
		File out = dir.resolve("raw.fid").toFile();
		writer().exportWorkSpace(out, ws);
		assertEquals("false", reader().importWorkSpace(out).getParameter(ParaStatus.STATUS, ParaType.PROC, "referred")
				.getStringValue());
	}

	@Test
	void reversedSpectrumConjugatesFidAndTurnsPhases() throws Exception {
		WorkSpace ws = varianWorkSpace();
		// reverse is set on the processing set only.
		assertTrue(ws.getParameter(ParaStatus.STATUS, ParaType.PROC, "reverse").setValue("true"));
		File out = dir.resolve("rev.fid").toFile();
		writer().exportWorkSpace(out, ws);

		// rp 30 becomes 360 - 30, lp 5 becomes -5
		assertEquals(330.0, Double.parseDouble(value(out, "rp").split(" ")[1]), 1e-9);
		assertEquals(-5.0, Double.parseDouble(value(out, "lp").split(" ")[1]), 1e-9);
		// importFid reads the data only, without parameters.
		FidData fid = reader().importFid(out);
		assertArrayEquals(new float[] { 1, 2, 3, 4.5f }, fid.getTrace(0).getRealData());
		// The imaginary parts come back negated: -1, -2, -3, -4.5 become 1, 2, 3, 4.5, equal to
		// the real parts.
		assertArrayEquals(new float[] { 1, 2, 3, 4.5f }, fid.getTrace(0).getImagData());
		// the workspace itself is left as it was
		assertArrayEquals(new float[] { -1, -2, -3, -4.5f }, ws.getFidData().getTrace(0).getImagData());
	}

	@Test
	void writerTestProgramAndTraceIndexRule() throws Exception {
		// System.out is swapped so that main's output can be captured, and the finally block
		// restores it even if main throws. Autoflush makes each println reach the buffer at once.
		PrintStream was = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			VarianWriteDataCommon.main(new String[0]);
		} finally {
			System.setOut(was);
		}
		// The trimmed output must be exactly 1~0.
		assertEquals("1~0", printed.toString().trim());
		// 3D planes land at the block index2trace_reg gives: phase bits first, then pair index
		VarianWriteDataCommon writer = new VarianWriteDataCommon();
		assertEquals(14, writer.i2t(new int[] { 4, 4 }, new int[] { 3, 2 }, "index2trace_reg"));
	}

	@Test
	void directoryPathIsNotWritten() throws Exception {
		// plain is a regular file holding "x", not a folder.
		File plain = dir.resolve("plain").toFile();
		Files.writeString(plain.toPath(), "x");
		new VnmrDataOut().exportParams(plain, new com.solrotra.nmr.core.datacenter.parameter.ParameterSet("p"),
				new java.util.HashMap<>());
		// exportParams leaves a path that is a regular file untouched.
		assertEquals("x", Files.readString(plain.toPath()));
	}

	@Test
	void eachBlockHeaderCarriesItsOwnBlockNumber() throws Exception {
		File out = dir.resolve("two.fid").toFile();
		// Writes a FidData built by its constructor directly, in big-endian order, so that only
		// the block headers matter here.
		new VarianWriteDataCommon().writeFid(out, new FidData("fid", Dimension.DIM_2, 2, 2), ByteOrder.BIG_ENDIAN,
				Dimension.DIM_2, DataVendor.VARIAN);

		// 32-byte file header, then blocks of a 28-byte header and 2 complex float points (44 bytes)
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(out, "fid").toPath()));
		// The file header's first int is the block count, 2.
		assertEquals(2, b.getInt(0));
		// The block number is a short 4 bytes into the block header, after two shorts. Each block
		// is 44 bytes (a 28-byte header plus 16 bytes of data), so the second number is read at 32
		// + 44 + 4 = 80.
		assertEquals(1, b.getShort(32 + 4));
		assertEquals(2, b.getShort(32 + 44 + 4));
	}
}
