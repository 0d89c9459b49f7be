/*
 * Exports a small Bruker experiment through the writer named in plugin.xml and checks the written
 * files. Most tests then import the result again with BSDataIn and compare it with the original
 * workspace. brukerWorkSpace builds the experiment on disk under the per-test folder and imports
 * it. ints and fidBytes supply the binary data files, and the file-content assertions compare
 * against these same bytes. Other tests cover export failures: a target under a plain file, a
 * folder in place of acqus, a spectrum beyond int range in a SpinStudio folder, and an empty
 * workspace.
 */
package com.syleria.io.bsdataout;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.bsdatain.BSDataIn;
import com.solrotra.nmr.io.interfaces.IDataOut;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class BSDataOutTest {
	/**
	 * Static, so one folder serves the whole class and can be set as user.dir before any test
	 * runs.
	 */
	@TempDir
	static Path home;
	/**
	 * A fresh folder for each test, so exports from different tests never share files.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void systemUnderTemp() {
		// SystemPathManager puts system/data (templates) and system/global (rules) under user.dir
		System.setProperty("user.dir", home.toString());
	}

	/** the writer as 070's ExportParty3Manager makes it from plugin.xml, for the given vendor */
	private static IDataOut writer(DataVendor vendor) throws Exception {
		Element ext;
		// Takes the first exportParty3 element of plugin.xml on the classpath.
		try (InputStream in = BSDataOutTest.class.getResourceAsStream("/plugin.xml")) {
			ext = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("exportParty3").item(0);
		}
		// Checks the extension point and type, so the test fails if the contribution is moved or
		// retyped, not only if its class breaks.
		assertEquals("com.solrotra.nmr.io.extender.exportParty3", ((Element) ext.getParentNode()).getAttribute("point"));
		assertEquals("BS", ext.getAttribute("type"));
		// Creates the class named in the class attribute through its public no-argument
		// constructor, as an extension registry would.
		IDataOut writer = (IDataOut) Class.forName(ext.getAttribute("class")).getDeclaredConstructor().newInstance();
		writer.setDataVendor(vendor);
		return writer;
	}

	private static BSDataIn reader(DataVendor vendor) {
		BSDataIn in = new BSDataIn();
		in.setDataVendor(vendor);
		return in;
	}

	/** a small 1D Bruker experiment (4 complex points, 4-point spectrum) imported through 071 */
	private WorkSpace brukerWorkSpace() throws Exception {
		File exp = dir.resolve("src/1").toFile();
		// mkdirs creates the experiment folder src/1 together with its pdata/1 processing folder.
		new File(exp, "pdata/1").mkdirs();
		// The input uses a space after each "=" and plain newlines; the export test expects
		// neither, so those checks can only pass on text the writer produced itself.
		Files.writeString(exp.toPath().resolve("acqus"), "##TITLE= Parameter file\n##$BYTORDA= 1\n##$DTYPA= 0\n"
				+ "##$PARMODE= 0\n##$TD= 8\n##$SW= 9.997\n##$SW_h= 4000\n##$SFO1= 400.13\n##$BF1= 400.13\n##$O1= 0\n"
				+ "##$NUC1= <1H>\n##$PULPROG= <zg30>\n##$DSPFVS= 20\n##$DECIM= 16\n##$GRPDLY= 67.98\n##END=\n");
		Files.writeString(exp.toPath().resolve("pdata/1/procs"), "##$BYTORDP= 1\n##$PPARMOD= 0\n##$SI= 4\n"
				+ "##$NC_proc= 0\n##$PHC0= 12.5\n##END=\n");
		Files.write(exp.toPath().resolve("fid"), fidBytes());
		// The spectrum files hold four ints each, matching SI 4 in procs.
		Files.write(exp.toPath().resolve("pdata/1/1r"), ints(ByteOrder.BIG_ENDIAN, 4, 10, 20, 30, 40));
		Files.write(exp.toPath().resolve("pdata/1/1i"), ints(ByteOrder.BIG_ENDIAN, 4, -1, -2, -3, -4));
		WorkSpace ws = reader(DataVendor.BRUKER).importWorkSpace(exp);
		assertNotNull(ws);
		return ws;
	}

	/** TD 8: 4 complex points, zero-filled to the 128 points a Bruker fid holds */
	private static byte[] fidBytes() {
		// 256 ints give 1024 bytes: the eight values written first, then zeros. 1 << 20 is
		// 1048576.
		return ints(ByteOrder.BIG_ENDIAN, 256, 1, -1, 2, -2, 3, -3, 1 << 20, 7);
	}

	private static byte[] ints(ByteOrder order, int count, int... values) {
		// Allocates count * 4 bytes and writes the values in order, so any ints not given stay
		// zero. Passing more values than count throws BufferOverflowException. For example,
		// ints(BIG_ENDIAN, 4, 10, 20, 30, 40) gives 16 bytes, the first four being 0, 0, 0, 10.
		ByteBuffer b = ByteBuffer.allocate(count * 4).order(order);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	@Test
	void exportsBrukerThroughExportParty3ContributionAndReadsItBack() throws Exception {
		WorkSpace ws = brukerWorkSpace();
		File out = dir.resolve("out/1").toFile();
		writer(DataVendor.BRUKER).exportWorkSpace(out, ws);

		String acqus = Files.readString(out.toPath().resolve("acqus"));
		// The written acqus has no space after "=" and ends each line with CRLF.
		assertTrue(acqus.contains("##$TD=8\r\n"), acqus);
		assertTrue(acqus.contains("##$SW_h=4000\r\n"), acqus);
		assertTrue(acqus.contains("##$SFO1=400.13\r\n"), acqus);
		assertTrue(acqus.contains("##$PULPROG=<zg30>\r\n"), acqus);
		assertTrue(acqus.contains("##$AQ_mod=3\r\n"), acqus); // the import reads acqmode from it
		// imported Bruker data is marked reversed, so the fid goes back unswapped, byte for byte
		assertArrayEquals(fidBytes(), Files.readAllBytes(out.toPath().resolve("fid")));
		assertArrayEquals(ints(ByteOrder.BIG_ENDIAN, 4, 10, 20, 30, 40), Files.readAllBytes(out.toPath().resolve("pdata/1/1r")));
		assertTrue(new File(out, "pdata/1/procs").isFile());
		assertTrue(new File(out, "audita.txt").isFile());

		// Reading the export back checks that the files are consistent as well as present: the FID
		// traces, listed acquisition and processing parameters and spectrum must match the source
		// workspace.
		WorkSpace back = reader(DataVendor.BRUKER).importWorkSpace(out);
		assertNotNull(back);
		FidData fid = back.getFidData();
		assertArrayEquals(ws.getFidData().getTrace(0).getRealData(), fid.getTrace(0).getRealData());
		assertArrayEquals(ws.getFidData().getTrace(0).getImagData(), fid.getTrace(0).getImagData());
		for (String name : new String[] { "np", "swhz", "sfrq", "sw", "nuc", "pulseseq" })
			assertEquals(ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, name).getStringValue(),
					back.getParameter(ParaStatus.STATUS, ParaType.ACQU, name).getStringValue(), name);
		for (String name : new String[] { "si", "zph", "sfidp" })
			assertEquals(ws.getParameter(ParaStatus.STATUS, ParaType.PROC, name).getStringValue(),
					back.getParameter(ParaStatus.STATUS, ParaType.PROC, name).getStringValue(), name);
		assertArrayEquals(ws.getSpectrumData().getTrace(0).getRealData(), back.getSpectrumData().getTrace(0).getRealData());
	}

	@Test
	void neverTransformedSetComesBackUnreferencedAndAReferencedOneWithItsReference() throws Exception {
		// before the first transform reffrq is 0, the empty reference; the first transform references
		// a set whose "referred" is "false"
		WorkSpace ws = brukerWorkSpace();
		File out = dir.resolve("raw/1").toFile();
		writer(DataVendor.BRUKER).exportWorkSpace(out, ws);
		WorkSpace back = reader(DataVendor.BRUKER).importWorkSpace(out);
		assertEquals("false", back.getParameter(ParaStatus.STATUS, ParaType.PROC, "referred").getStringValue());

		// setValue returns true when the value is accepted; the export that follows goes to a new
		// folder so the first one stays intact.
		assertTrue(ws.getParameter(ParaStatus.STATUS, ParaType.PROC, "reffrq").setValue(8.1));
		out = dir.resolve("referred/1").toFile();
		writer(DataVendor.BRUKER).exportWorkSpace(out, ws);
		back = reader(DataVendor.BRUKER).importWorkSpace(out);
		assertEquals("true", back.getParameter(ParaStatus.STATUS, ParaType.PROC, "referred").getStringValue());
		assertEquals(8.1, back.getParameter(ParaStatus.STATUS, ParaType.PROC, "reffrq").getDoubleValue(), 1e-9);
	}

	@Test
	void exportsSpinStudioInOneFolderAndReadsItBack() throws Exception {
		WorkSpace ws = brukerWorkSpace();
		File out = dir.resolve("ss").toFile();
		writer(DataVendor.SPINSTUDIO).exportWorkSpace(out, ws);

		String acqpars = Files.readString(out.toPath().resolve("acqpars"));
		// FIDPOINTS counts the 4 complex points, not the 8 values of TD.
		assertTrue(acqpars.contains("##FIDPOINTS=4\r\n"), acqpars);
		assertTrue(acqpars.contains("##ARRAY_DIM=1\r\n"), acqpars);
		// no zero fill, no pdata folder; spectra little-endian
		assertEquals(4 * 2 * 4, new File(out, "fid").length());
		assertFalse(new File(out, "pdata").exists());
		assertArrayEquals(ints(ByteOrder.LITTLE_ENDIAN, 4, 10, 20, 30, 40), Files.readAllBytes(out.toPath().resolve("1r")));

		// Only the FID is read back from the SpinStudio folder.
		FidData fid = reader(DataVendor.SPINSTUDIO).importFid(out);
		assertArrayEquals(ws.getFidData().getTrace(0).getRealData(), fid.getTrace(0).getRealData());
		assertArrayEquals(ws.getFidData().getTrace(0).getImagData(), fid.getTrace(0).getImagData());
	}

	@Test
	void unwritableFolderWritesNothingAndDoesNotThrow() throws Exception {
		WorkSpace ws = brukerWorkSpace();
		File plain = dir.resolve("plain").toFile();
		// plain is a regular file, so no folder can be created under it.
		Files.writeString(plain.toPath(), "x");
		File out = new File(plain, "1");
		assertDoesNotThrow(() -> writer(DataVendor.BRUKER).exportWorkSpace(out, ws));
		assertFalse(out.exists());
		// The blocking file must come out of the failed export unchanged.
		assertEquals("x", Files.readString(plain.toPath()));
	}

	@Test
	void aParameterFileThatCannotBeWrittenStopsTheExport() throws Exception {
		WorkSpace ws = brukerWorkSpace();
		File out = dir.resolve("busy/1").toFile();
		new File(out, "acqus").mkdirs(); // a folder where the parameter file goes
		writer(DataVendor.BRUKER).exportWorkSpace(out, ws);
		// No fid means the writer stopped at the failed parameter file instead of going on to the
		// data files.
		assertFalse(new File(out, "fid").exists());
	}

	@Test
	void spectrumBeyondIntRangeLeavesNoEmptyProcFilesInSpinStudioFolder() throws Exception {
		// Builds the normal experiment, then overwrites its procs and 1r with the out-of-range
		// version below.
		brukerWorkSpace();
		// NC_proc 2: 1r's 1 << 30 is 2^32 in memory, so the writer scales and sets NC_proc in "proc",
		// a file that a SpinStudio folder does not have
		Path exp = dir.resolve("src/1");
		Files.writeString(exp.resolve("pdata/1/procs"), "##$BYTORDP= 1\n##$PPARMOD= 0\n##$SI= 4\n##$NC_proc= 2\n##END=\n");
		Files.write(exp.resolve("pdata/1/1r"), ints(ByteOrder.BIG_ENDIAN, 4, 1 << 30, 20, 30, 40));
		WorkSpace ws = reader(DataVendor.BRUKER).importWorkSpace(exp.toFile());
		File out = dir.resolve("ssbig").toFile();
		writer(DataVendor.SPINSTUDIO).exportWorkSpace(out, ws);
		assertTrue(new File(out, "1r").isFile());
		// Neither processing-parameter file may be left in the folder, not even empty.
		assertFalse(new File(out, "proc").exists());
		assertFalse(new File(out, "procs").exists());
	}

	@Test
	void emptyWorkSpaceWritesNoFid() throws Exception {
		File out = dir.resolve("empty").toFile();
		// A new WorkSpace has no FID data; the export must return quietly and write neither a fid
		// nor a ser file.
		assertDoesNotThrow(() -> writer(DataVendor.BRUKER).exportWorkSpace(out, new WorkSpace()));
		assertFalse(new File(out, "fid").exists());
		assertFalse(new File(out, "ser").exists());
	}
}
