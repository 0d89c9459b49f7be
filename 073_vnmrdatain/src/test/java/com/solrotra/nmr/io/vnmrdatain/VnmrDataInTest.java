/*
 * Builds small Varian datasets on disk and checks what the importer makes of them: the workspace,
 * its converted acquisition and processing parameters, its traces, and null for missing or wrongly
 * sized input. Each dataset is a procpar text file plus a binary fid with a 32-byte file header
 * and 28-byte block headers. Each test writes its dataset into a fresh temp folder through
 * dataset, which joins par entries with a fid built by fid. systemUnderTemp runs once before all
 * tests, so every reader sees the shared temp home as user.dir.
 */
package com.solrotra.nmr.io.vnmrdatain;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.interfaces.IDataIn;
import com.solrotra.nmr.io.vnmrdatain.varianfilereader.VarianFidReader;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class VnmrDataInTest {
	/**
	 * Shared by all tests of the class and made user.dir once; dir below is a new folder for each
	 * test.
	 */
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	@BeforeAll
	static void systemUnderTemp() {
		// SystemPathManager puts system/global and system/data/dataio under user.dir
		System.setProperty("user.dir", home.toString());
	}

	/** procpar entry: 11-field attribute line, value line, enumeration line */
	private static String par(String name, boolean string, String... values) {
		// A string entry gets " 2 2" after its name and a number gets " 1 1". The value line
		// starts with the count of values, so par("np", false, "8") gives the attribute line, then
		// "1 8 ", then "0 ".
		StringBuilder sb = new StringBuilder(name + (string ? " 2 2" : " 1 1") + " 1e+09 -1e+09 0 2 1 0 1 64\n"
				+ values.length);
		// String values are each wrapped in double quotes and numbers are written bare, all
		// separated by single spaces.
		for (String v : values)
			sb.append(string ? " \"" + v + "\"" : " " + v);
		return sb.append(" \n0 \n").toString();
	}

	/** 32-byte file header + per block one 28-byte block header and nTraces traces */
	private static byte[] fid(int nBlocks, int nTraces, int np, int ebytes, int status, Number... values) {
		// The size is the file header plus, for each block, its header and nTraces*np elements of
		// ebytes each; fid(1, 1, 8, 4, ...) gives 32 + 28 + 32 = 92 bytes. ByteBuffer.allocate is
		// big-endian by default, so the importer is fed big-endian data.
		ByteBuffer b = ByteBuffer.allocate(32 + nBlocks * (28 + nTraces * np * ebytes));
		// The file header holds the block count, traces per block, np, element size, bytes per
		// trace np*ebytes, bytes per block including the 28-byte block header, a zero short, the
		// status flags and a final int 1. Six ints, two shorts and one int make the 32 bytes.
		b.putInt(nBlocks).putInt(nTraces).putInt(np).putInt(ebytes).putInt(np * ebytes)
				.putInt(np * ebytes * nTraces + 28).putShort((short) 0).putShort((short) status).putInt(1);
		// k runs across all blocks, so values must hold nBlocks*nTraces*np numbers in file order,
		// with real and imaginary parts interleaved.
		int k = 0;
		for (int n = 0; n < nBlocks; n++) {
			// The block header holds a short 1, the status, the 1-based block number n + 1, a zero
			// short, an int 1 and four zero floats, 28 bytes in all.
			b.putShort((short) 1).putShort((short) status).putShort((short) (n + 1)).putShort((short) 0)
					.putInt(1).putFloat(0).putFloat(0).putFloat(0).putFloat(0);
			for (int i = 0; i < nTraces * np; i++, k++) {
				// ebytes 2 writes 16-bit integers; any other size writes 32-bit floats.
				if (ebytes == 2)
					b.putShort(values[k].shortValue());
				else
					b.putFloat(values[k].floatValue());
			}
		}
		return b.array();
	}

	/**
	 * Dataset with no extra procpar entries in front of the fixed ones.
	 */
	private File dataset(String name, byte[] fid) throws Exception {
		return dataset(name, fid, "");
	}

	private File dataset(String name, byte[] fid, String morePars) throws Exception {
		// The folder is named as given under this test's temp dir, and that name also fixes the
		// workspace name.
		File d = dir.resolve(name).toFile();
		d.mkdirs();
		// morePars go in front of the fixed entries. The tests derive their expected values from
		// the fixed np 8 (four complex points), sw 4000 Hz, sfrq 400.13 MHz, tof 100 Hz, fn 16,
		// rfl 2000 and rp 30. The file ends with a lone "0" line.
		Files.writeString(new File(d, "procpar").toPath(), morePars + par("seqfil", true, "s2pul") + par("solvent", true, "D2O")
				+ par("tn", true, "H1") + par("np", false, "8") + par("sw", false, "4000") + par("sfrq", false, "400.13")
				+ par("tof", false, "100") + par("reffrq", false, "400.1") + par("at", false, "0.001")
				+ par("nt", false, "16") + par("ni", false, "0") + par("fn", false, "16") + par("rfl", false, "2000")
				+ par("rfp", false, "0") + par("rp", false, "30") + "0\n");
		// A null fid leaves only procpar, for parameter-only imports and for the missing-fid case.
		if (fid != null)
			Files.write(new File(d, "fid").toPath(), fid);
		return d;
	}

	private static double num(ParameterSet set, String name) throws Exception {
		return set.getParameter(name).getDoubleValue();
	}

	@Test
	void importsVarianDataThroughImportParty3Contribution() throws Exception {
		// the reader as 070's ImportParty3Manager makes it from plugin.xml
		Element ext;
		// Reads the first importParty3 element of the plugin.xml on the class path. Its parent
		// must be the extension on the extender point, and its class attribute is instantiated
		// through the public no-argument constructor.
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			ext = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("importParty3").item(0);
		}
		assertEquals("com.solrotra.nmr.io.extender.importParty3",
				((Element) ext.getParentNode()).getAttribute("point"));
		assertEquals("Varian", ext.getAttribute("type"));
		IDataIn reader = (IDataIn) Class.forName(ext.getAttribute("class")).getDeclaredConstructor().newInstance();
		reader.setDataVendor(DataVendor.VARIAN);

		// 0x99: S_DATA | S_FLOAT | S_COMPLEX | S_ACQPAR
		WorkSpace ws = reader.importWorkSpace(dataset("h1.fid", fid(1, 1, 8, 4, 0x99, 1, -1, 2, -2, 3, -3, 4.5, -4.5)));

		assertNotNull(ws);
		// The workspace name is the folder's base name with .nmr in place of .fid.
		assertEquals("h1.nmr", ws.getName());
		assertEquals(Dimension.DIM_1, ws.getDimension());
		assertEquals(DataVendor.VARIAN, ws.getVendor());
		ParameterSet acqu = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
		// np 8 in procpar counts real and imaginary numbers, so the acquisition set holds 4
		// complex points.
		assertEquals(4, acqu.getParameter("np").getIntValue());
		// sw becomes ppm, 4000 / 400.13 ≈ 9.997, while swhz keeps the 4000 Hz.
		assertEquals(4000 / 400.13, num(acqu, "sw"), 1e-4);
		assertEquals(4000, num(acqu, "swhz"), 1e-6);
		assertEquals(400.13, num(acqu, "sfrq"), 1e-6);
		// frqb is sfrq less tof in MHz: 400.13 - 0.0001 = 400.1299.
		assertEquals(400.13 - 100e-6, num(acqu, "frqb"), 1e-9); // to the mHz: a float is some 10 Hz off at 400 MHz
		assertEquals(100, num(acqu, "frqohz"), 1e-6);
		assertEquals("H1", acqu.getParameter("nuc").getStringValue());
		// nt 16 becomes ns, just as tn became nuc.
		assertEquals(16, acqu.getParameter("ns").getIntValue());
		assertEquals("D2O", acqu.getParameter("solvent").getStringValue());
		// The active acquisition set starts with the same np as the status set.
		assertEquals(num(acqu, "np"), num(ws.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU), "np"));
		ParameterSet proc = ws.getParameterSet(ParaStatus.STATUS, ParaType.PROC);
		// si is fn / 2: 16 gives 8.
		assertEquals(8, proc.getParameter("si").getIntValue());
		// The new reffrq is (sw - rfl) / procpar reffrq: (4000 - 2000) / 400.1 ≈ 4.9988.
		assertEquals((4000 - 2000) / 400.1, num(proc, "reffrq"), 1e-4);
		// rfl/rfp are the set's own reference: the first transform does not reference it again
		assertEquals("true", proc.getParameter("referred").getStringValue());
		// rp 30 is carried into zph.
		assertEquals(30, num(proc, "zph"), 1e-6);

		FidData fid = ws.getFidData();
		assertEquals(1, fid.getTraceNum());
		// The interleaved values split into real 1, 2, 3, 4.5 and imaginary -1, -2, -3, -4.5.
		assertArrayEquals(new float[] { 1, 2, 3, 4.5f }, fid.getTrace(0).getRealData());
		assertArrayEquals(new float[] { -1, -2, -3, -4.5f }, fid.getTrace(0).getImagData());
	}

	@Test
	void arrayedSetKeepsArrayAndItsValues() throws Exception {
		// Eight d1 values, one for each block.
		String[] d1 = { "0.5", "1", "1.5", "2", "2.5", "3", "3.5", "4" };
		// 8 blocks of one trace with np 8 numbers each make 64 values, all 1.
		Number[] points = new Number[8 * 8];
		java.util.Arrays.fill(points, 1);
		VnmrDataIn in = new VnmrDataIn();
		in.setDataVendor(DataVendor.VARIAN);

		// array names d1, so d1 must keep all eight values and not only the first.
		WorkSpace ws = in.importWorkSpace(dataset("t1.fid", fid(8, 1, 8, 4, 0x99, points),
				par("array", true, "d1") + par("d1", false, d1)));

		// Each block gives one trace.
		assertEquals(8, ws.getFidData().getTraceNum());
		ParameterSet acqu = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
		assertEquals("d1", acqu.getParameter("array").getStringValue());
		assertArrayEquals(new double[] { 0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4 }, acqu.getParameter("d1").getArrayDoubleValue());
	}

	@Test
	void dosySetGivesTheParametersDosyFittingReads() throws Exception {
		VnmrDataIn in = new VnmrDataIn();
		in.setDataVendor(DataVendor.VARIAN);
		// the program's own names: gzcal (G/cm) arrayed, diffdelay, gstab and gtime in seconds
		ParameterSet acqu = in.importParams(dataset("dosy.fid", null, par("array", true, "gzcal") + par("gzcal", false, "2", "26", "50")
				+ par("diffdelay", false, "0.1") + par("gstab", false, "0.0005") + par("gtime", false, "0.001")), ParaType.ACQU, null);
		// gzcal passes through unchanged when the set names it itself.
		assertArrayEquals(new double[] { 2, 26, 50 }, acqu.getParameter("gzcal").getArrayDoubleValue());
		assertEquals(0.1, num(acqu, "diffdelay"));
		assertEquals(0.0005, num(acqu, "gstab"));
		assertEquals(0.001, num(acqu, "gtime"));

		// the vendor's: gradient level in DAC units times DAC_to_G, del, and gt1 for both gradient pulses
		acqu = in.importParams(dataset("dbppste.fid", null, par("array", true, "gzlvl1") + par("gzlvl1", false, "200", "2600", "5000")
				+ par("DAC_to_G", false, "0.01") + par("del", false, "0.1") + par("gstab", false, "0.0005") + par("gt1", false, "0.002")),
				ParaType.ACQU, null);
		// gzlvl1 times DAC_to_G gives gzcal: 200, 2600 and 5000 times 0.01 are 2, 26 and 50. The
		// tolerance absorbs the rounding of the product.
		assertArrayEquals(new double[] { 2, 26, 50 }, acqu.getParameter("gzcal").getArrayDoubleValue(), 1e-12);
		// del becomes diffdelay.
		assertEquals(0.1, num(acqu, "diffdelay"));
		// gt1 0.002 covers both gradient pulses, so gtime is half of it, 0.001.
		assertEquals(0.001, num(acqu, "gtime"));
	}

	@Test
	void fidReaderTestProgramReadsInt16Blocks() throws Exception {
		// The reader's main runs with no arguments and must return without throwing.
		VarianFidReader.main(new String[0]);
		// 0x11: S_DATA | S_COMPLEX, 16-bit integers; two blocks of two traces, only each block's first trace is kept
		File d = dataset("two.fid", fid(2, 2, 4, 2, 0x11, 1, -2, 3, -32768, 9, 9, 9, 9, 5, 6, -7, 32767, 8, 8, 8, 8));

		// Reads straight from the folder path, without the workspace importer.
		FidData data = new VarianFidReader(d.getAbsolutePath()).readFid();

		// 2 blocks of 2 traces give only 2 traces, because each block's second trace (all 9s, then
		// all 8s) is dropped.
		assertEquals(2, data.getTraceNum());
		Trace t0 = data.getTrace(0), t1 = data.getTrace(1);
		// The 16-bit values alternate real and imaginary: 1, -2, 3, -32768 give real 1, 3 and
		// imaginary -2, -32768, so the ends of the short range survive as float.
		assertArrayEquals(new float[] { 1, 3 }, t0.getRealData());
		assertArrayEquals(new float[] { -2, -32768 }, t0.getImagData());
		assertArrayEquals(new float[] { 5, -7 }, t1.getRealData());
		assertArrayEquals(new float[] { 6, 32767 }, t1.getImagData());
	}

	@Test
	void missingProcparGivesNoWorkSpace() throws Exception {
		File d = dataset("nopar.fid", fid(1, 1, 8, 4, 0x99, 1, 1, 1, 1, 1, 1, 1, 1));
		// Only procpar is removed; the fid stays well formed.
		new File(d, "procpar").delete();
		VnmrDataIn in = new VnmrDataIn();
		in.setDataVendor(DataVendor.VARIAN);

		// Without procpar, both the workspace import and the parameter import return null.
		assertNull(in.importWorkSpace(d));
		assertNull(in.importParams(d, ParaType.ACQU, ParaStatus.STATUS));
	}

	@Test
	void truncatedOrOverlongFidIsRejected() throws Exception {
		// whole is 92 bytes: the 32-byte header, the 28-byte block header and 8 floats.
		byte[] whole = fid(1, 1, 8, 4, 0x99, 1, 1, 1, 1, 1, 1, 1, 1);
		VnmrDataIn in = new VnmrDataIn();
		in.setDataVendor(DataVendor.VARIAN);

		// 88 bytes, four short of what the header declares.
		assertNull(in.importWorkSpace(dataset("cut.fid", java.util.Arrays.copyOf(whole, whole.length - 4))));
		// 96 bytes, four more than declared, is rejected as well, and so is a folder with no fid.
		assertNull(in.importFid(dataset("long.fid", java.util.Arrays.copyOf(whole, whole.length + 4))));
		assertNull(in.importFid(dataset("nofid.fid", null)));
	}

	@Test
	void fidEndingBeforeItsLastBlockIsRejected() throws Exception {
		// two blocks declared, the file ends with the first
		byte[] two = fid(2, 1, 8, 4, 0x99, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2);
		VnmrDataIn in = new VnmrDataIn();
		in.setDataVendor(DataVendor.VARIAN);

		// two is 32 + 2 * 60 = 152 bytes, and cutting 60 leaves 92. The file then ends cleanly
		// after the first block, but the second declared block is missing.
		assertNull(in.importFid(dataset("oneblock.fid", java.util.Arrays.copyOf(two, two.length - 60))));
	}
}
