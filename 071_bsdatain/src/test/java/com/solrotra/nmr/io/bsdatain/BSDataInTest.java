/*
 * Exercises the Bruker and SpinStudio import reader end to end on small experiment folders that
 * each test builds in a temporary directory. A test creates the reader from the plugin.xml
 * contribution, then writes JCAMP-style parameter text (acqus, acqu2s, acqu3s, procs, acqpars,
 * difflist) and a binary fid or ser made with ints. It then checks the traces, the vendor
 * parameter sets, the converted WNMR sets or the IoLog text. The static home directory becomes
 * user.dir once, before any test runs, so conversion rules resolve under it. Tests that read the
 * log switch IoLog on before their calls and off at the end.
 */
package com.solrotra.nmr.io.bsdatain;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.bsdatain.convert.convertPara;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.interfaces.IDataIn;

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

class BSDataInTest {
	@TempDir
	static Path home;
	/**
	 * A fresh directory for each test, holding that test's experiment folders.
	 */
	@TempDir
	Path dir;

	/**
	 * JUnit runs this once, before any test builds a reader or a convertPara, so every lookup of
	 * the rule files sees the temporary home.
	 */
	@BeforeAll
	static void systemUnderTemp() {
		// SystemPathManager puts system/global (conversion rules) under user.dir
		System.setProperty("user.dir", home.toString());
	}

	/** the reader as 070's ImportParty3Manager makes it from plugin.xml, for the given vendor */
	private static IDataIn reader(DataVendor vendor) throws Exception {
		// Takes the first importParty3 element in the test classpath's /plugin.xml, checks its
		// extension point and its "BS" type, and then builds the named class through its
		// no-argument constructor.
		Element ext;
		// If the resource is absent, getResourceAsStream gives null and the parse throws, so the
		// test fails before any import.
		try (InputStream in = BSDataInTest.class.getResourceAsStream("/plugin.xml")) {
			ext = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("importParty3").item(0);
		}
		assertEquals("com.solrotra.nmr.io.extender.importParty3", ((Element) ext.getParentNode()).getAttribute("point"));
		assertEquals("BS", ext.getAttribute("type"));
		IDataIn reader = (IDataIn) Class.forName(ext.getAttribute("class")).getDeclaredConstructor().newInstance();
		// The vendor picks the folder layout that importFid and importParams expect, such as
		// Bruker acqus/fid or SpinStudio acqpars/fid.
		reader.setDataVendor(vendor);
		return reader;
	}

	/** int32 values in the given order, zero-filled to count values */
	private static byte[] ints(ByteOrder order, int count, int... values) {
		// allocate zero-fills, so only the leading values are set; ints(BIG_ENDIAN, 256, 1, -1)
		// gives 1024 bytes with just the first eight non-zero. Passing more values than count
		// throws BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(count * 4).order(order);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	/**
	 * Creates dir/name, where name may hold slashes such as "6/pdata/1" because mkdirs makes the
	 * parents. files alternates file name and text, so an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private File folder(String name, String... files) throws Exception {
		File d = dir.resolve(name).toFile();
		d.mkdirs();
		for (int i = 0; i < files.length; i += 2)
			Files.writeString(new File(d, files[i]).toPath(), files[i + 1]);
		return d;
	}

	/**
	 * Builds a minimal acqus. The tests use BYTORDA 1 with big-endian data and 0 with
	 * little-endian data, and PARMODE 0, 1 and 2 for 1D, 2D and 3D sets. Callers add keys by
	 * replacing "##END=".
	 */
	private static String acqus(int byteOrder, int parmode, int td) {
		return "##TITLE= Parameter file\n##JCAMPDX= 5.0\n##$BYTORDA= " + byteOrder + "\n##$DTYPA= 0\n##$PARMODE= "
				+ parmode + "\n##$TD= " + td + "\n##$SW= 9.997\n##$SW_h= 4000\n##$SFO1= 400.13\n##$BF1= 400.13\n"
				+ "##$O1= 400.13\n##$NUC1= <1H>\n##$PULPROG= <zg30>\n##$DSPFVS= 12\n##$DECIM= 16\n##$P= (0..3)\n"
				+ "1 10 0 0\n##END=\n";
	}

	@Test
	void readsBrukerFidAndParametersThroughImportParty3Contribution() throws Exception {
		IDataIn in = reader(DataVendor.BRUKER);
		// TD 8: 4 complex points, padded to 128 in the file
		File exp = folder("1", "acqus", acqus(1, 0, 8));
		// 256 ints are 128 interleaved real/imaginary pairs; only the first four pairs carry data,
		// and 1 << 20 = 1048576 is exact as a float.
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.BIG_ENDIAN, 256, 1, -1, 2, -2, 3, -3, 1 << 20, 7));

		FidData fid = in.importFid(exp);
		assertEquals(Dimension.DIM_1, fid.getDimension());
		assertEquals(1, fid.getTraceNum());
		assertArrayEquals(new float[] { 1, 2, 3, 1 << 20 }, fid.getTrace(0).getRealData());
		assertArrayEquals(new float[] { -1, -2, -3, 7 }, fid.getTrace(0).getImagData());

		// importOriginalParams is reached through the BSDataIn cast; it gives the Bruker names as
		// they stand in acqus, with NUC1's angle brackets removed.
		ParameterSet acqu = ((BSDataIn) in).importOriginalParams(exp, ParaType.ACQU, ParaStatus.STATUS, Dimension.DIM_1);
		assertEquals(4000, acqu.getParameter("SW_h").getDoubleValue());
		assertEquals(400.13, acqu.getParameter("SFO1").getDoubleValue());
		assertEquals("1H", acqu.getParameter("NUC1").getStringValue());
		assertEquals("1D", acqu.getParameter("TD").getAttribute("paradim"));

		// the bundled BrukerToWNMR rules, as importParams applies them to the WNMR set
		ParameterSet wnmr = new ParameterSet("acquparas");
		wnmr.addParameter(new ParameterInt("np", 0, null, null, null));
		wnmr.addParameter(new ParameterDouble("swhz", 0.0, null, null, null));
		wnmr.addParameter(new ParameterDouble("sfrq", 0.0, null, null, null));
		wnmr.addParameter(new ParameterDouble("acqtime", 0.0, null, null, null));
		wnmr.addParameter(new ParameterString("nuc", "", null, null, null));
		ParameterSet proc = new ParameterSet("procparas");
		proc.addParameter(new ParameterInt("sfidp", 0, null, null, null));
		convertPara rules = new convertPara(DataVendor.BRUKER, DataVendor.SPINSTUDIOJ);
		rules.convertAcquPara(acqu, wnmr);
		rules.convertProcPara(acqu, new ParameterSet("procs"), proc);

		// The 4 matches TD 8 counted as complex points, and acqtime 0.001 follows as 4 points /
		// 4000 Hz SW_h.
		assertEquals(4, wnmr.getParameter("np").getIntValue());
		assertEquals(4000, wnmr.getParameter("swhz").getDoubleValue());
		assertEquals(400.13, wnmr.getParameter("sfrq").getDoubleValue());
		assertEquals(0.001, wnmr.getParameter("acqtime").getDoubleValue(), 1e-12);
		assertEquals("1H", wnmr.getParameter("nuc").getStringValue());
		// DSPFVS 12, DECIM 16: the digital filter delays the FID by 72 points
		assertEquals(72, proc.getParameter("sfidp").getIntValue());
	}

	@Test
	void brukerAcquisitionModeGivesTheDirectDimensionItsAcqmode() throws Exception {
		// a 2D WNMR set holds acqmode for F2 (FT refuses 2D data without it) and acqmode1 for F1
		File exp = folder("7", "acqus", acqus(1, 1, 8).replace("##END=", "##$AQ_mod= 3\n##END="), "acqu2s", "##$TD= 2\n##$FnMODE= 1\n##END=\n");
		ParameterSet acqu = ((BSDataIn) reader(DataVendor.BRUKER)).importOriginalParams(exp, ParaType.ACQU, ParaStatus.STATUS, Dimension.DIM_2);
		ParameterSet wnmr = new ParameterSet("acquparas");
		wnmr.addParameter(new ParameterString("acqmode", "undefined", null, null, null));
		wnmr.addParameter(new ParameterString("acqmode1", "undefined", null, null, null));
		new convertPara(DataVendor.BRUKER, DataVendor.SPINSTUDIOJ).convertAcquPara(acqu, wnmr);
		assertEquals("dqd", wnmr.getParameter("acqmode").getStringValue());
		assertEquals("qf", wnmr.getParameter("acqmode1").getStringValue());
	}

	@Test
	void readsLittleEndianSerWithTracesFromAcqu2s() throws Exception {
		// BYTORDA 0 with a little-endian ser; TD 4 gives 2 complex points a fid, padded to 128
		// pairs, i.e. 256 ints, and TD 2 in acqu2s gives two fids, 512 ints in all.
		File exp = folder("2", "acqus", acqus(0, 1, 4), "acqu2s", "##$TD= 2\n##$FnMODE= 4\n##END=\n");
		byte[] ser = ints(ByteOrder.LITTLE_ENDIAN, 512, 5, 6, 7, 8);
		// Byte 1024 is int 256, the first real value of the second fid, which the assertion on
		// trace 1 reads back as -9.
		ByteBuffer.wrap(ser).order(ByteOrder.LITTLE_ENDIAN).putInt(1024, -9);
		Files.write(new File(exp, "ser").toPath(), ser);

		IDataIn in = reader(DataVendor.BRUKER);
		FidData fid = in.importFid(exp);
		assertEquals(Dimension.DIM_2, fid.getDimension());
		assertEquals(2, fid.getTraceNum());
		assertArrayEquals(new float[] { 5, 7 }, fid.getTrace(0).getRealData());
		assertEquals(8, fid.getTrace(0).getImagData()[1]);
		assertEquals(-9, fid.getTrace(1).getRealData()[0]);
		ParameterSet acqu = ((BSDataIn) in).importOriginalParams(exp, ParaType.ACQU, ParaStatus.STATUS, Dimension.DIM_2);
		assertEquals(2, acqu.getParameter("TD1").getIntValue());
		assertEquals("2D", acqu.getParameter("TD1").getAttribute("paradim"));
	}

	@Test
	void readsSpinStudioFidWhenServingSpinStudio() throws Exception {
		// FIDPOINTS 2 gives two complex points with no padding, so the file holds exactly four
		// little-endian ints, interleaved as real, imaginary.
		File exp = folder("3", "acqpars",
				"##DATAORDER= 0\n##DIMENSION= 1\n##FIDPOINTS= 2\n##ARRAY_DIM= 1\n##SW_HZ= 5000\n##END=\n");
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.LITTLE_ENDIAN, 4, 11, 12, 13, 14));

		FidData fid = reader(DataVendor.SPINSTUDIO).importFid(exp);
		assertArrayEquals(new float[] { 11, 13 }, fid.getTrace(0).getRealData());
		assertArrayEquals(new float[] { 12, 14 }, fid.getTrace(0).getImagData());
	}

	@Test
	void missingAcqusRejectsTheFolder() throws Exception {
		// The folder holds a fid but no acqus, so each of the three entry points returns null and
		// the same message reaches the log.
		File exp = folder("4");
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.BIG_ENDIAN, 256));
		IoLog.getInstance().turnOn();

		IDataIn in = reader(DataVendor.BRUKER);
		assertNull(in.importWorkSpace(exp));
		assertNull(in.importFid(exp));
		assertNull(in.importParams(exp, ParaType.ACQU, ParaStatus.STATUS));
		assertTrue(IoLog.getInstance().getAllLog().contains("The parameter file is missing in " + exp.getAbsolutePath()),
				IoLog.getInstance().getAllLog());
		IoLog.getInstance().turnOff();
	}

	@Test
	void unprocessedDataImportsWithoutAFault() throws Exception {
		// as acquired: pdata/1 holds procs, no 1r/1i yet
		File exp = folder("6", "acqus", acqus(1, 0, 8));
		// procs without 1r or 1i files: the workspace gets its FID but no spectrum, and the empty
		// log shows this counts as no failure.
		folder("6/pdata/1", "procs", "##$SI= 8\n##$XDIM= 8\n##$PPARMOD= 0\n##$SF= 400.13\n##$OFFSET= 5\n##$SW_p= 4000\n##$BYTORDP= 1\n##$NC_proc= 0\n##END=\n");
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.BIG_ENDIAN, 256, 1, -1));
		IoLog.getInstance().turnOn();

		com.solrotra.nmr.core.datacenter.WorkSpace ws = reader(DataVendor.BRUKER).importWorkSpace(exp);
		assertNotNull(ws);
		assertNotNull(ws.getFidData());
		assertNull(ws.getSpectrumData());
		assertEquals("", IoLog.getInstance().getAllLog());
		IoLog.getInstance().turnOff();
	}

	@Test
	void rawDataWithoutPdataKeepsTheRulesThatReadAcqusAlone() throws Exception {
		// no pdata: the default processing set, with the direction and digital filter shift of the FID
		File exp = folder("8", "acqus", acqus(1, 0, 8).replace("##END=", "##$AQ_mod= 0\n##END="));
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.BIG_ENDIAN, 256, 1, -1));

		com.solrotra.nmr.core.datacenter.WorkSpace ws = reader(DataVendor.BRUKER).importWorkSpace(exp);
		// With no procs, both processing sets come from acqus alone; reverse and the 72-point
		// shift still arrive, and AQ_mod 0 gives acqmode qf.
		for (String set : new String[] { "procpara", "procparas" }) {
			assertEquals("true", ws.getParameterSet(set).getParameter("reverse").getStringValue(), set);
			assertEquals(72, ws.getParameterSet(set).getParameter("sfidp").getIntValue(), set);
		}
		// the 1D set carries acqmode, as the 2D one does (window function / FT checks LP with it)
		assertEquals("qf", ws.getParameterSet("acquparas").getParameter("acqmode").getStringValue());
	}

	@Test
	void procsOffsetIsTheSetsOwnReferenceAndRawDataStaysUnreferenced() throws Exception {
		// the first transform's automatic calibration runs only on a set whose "referred" is "false"
		File exp = folder("10", "acqus", acqus(1, 0, 8));
		// OFFSET 11.0996 becomes reffrq in both processing sets, and a set with it is marked
		// referred "true".
		folder("10/pdata/1", "procs", "##$SI= 8\n##$OFFSET= 11.0996\n##END=\n");
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.BIG_ENDIAN, 256, 1, -1));
		com.solrotra.nmr.core.datacenter.WorkSpace ws = reader(DataVendor.BRUKER).importWorkSpace(exp);
		for (String set : new String[] { "procpara", "procparas" }) {
			assertEquals(11.0996, ws.getParameterSet(set).getParameter("reffrq").getDoubleValue(), 1e-9, set);
			assertEquals("true", ws.getParameterSet(set).getParameter("referred").getStringValue(), set);
		}

		// without pdata the set has no reference of its own
		new File(exp, "pdata/1/procs").delete();
		new File(exp, "pdata/1").delete();
		new File(exp, "pdata").delete();
		ws = reader(DataVendor.BRUKER).importWorkSpace(exp);
		assertEquals("false", ws.getParameterSet("procparas").getParameter("referred").getStringValue());
	}

	@Test
	void brukerDosySetImportsAsArrayedDataWithTheParametersDosyFittingReads() throws Exception {
		// ledbpgp2s: D16 gradient recovery 0.2 ms, D20 big delta 0.1 s, P30 1000 us; difflist in G/cm
		String acqus = acqus(1, 1, 8).replace("##$P= (0..3)\n1 10 0 0", "##$P= (0..31)\n" + "0 ".repeat(30)
				+ "1000 0\n##$D= (0..31)\n" + "0 ".repeat(16) + "0.0002 0 0 0 0.1" + " 0".repeat(11));
		// TD 3 in acqu2s matches the three difflist values, and the ser holds 768 ints, three
		// padded fids of 256 ints each.
		File exp = folder("9", "acqus", acqus, "acqu2s", "##$TD= 3\n##$FnMODE= 1\n##END=\n", "difflist", "2.0\n26.0\n50.0\n");
		Files.write(new File(exp, "ser").toPath(), ints(ByteOrder.BIG_ENDIAN, 768, 1, -1));

		com.solrotra.nmr.core.datacenter.WorkSpace ws = reader(DataVendor.BRUKER).importWorkSpace(exp);
		// one 1D trace a gradient, as the fitting jobs take an array
		assertEquals(Dimension.DIM_1, ws.getDimension());
		assertEquals(3, ws.getFidData().getTraceNum());
		ParameterSet acqu = ws.getParameterSet("acquparas");
		assertEquals("gzcal", acqu.getParameter("array").getStringValue());
		assertArrayEquals(new double[] { 2, 26, 50 }, acqu.getParameter("gzcal").getArrayDoubleValue());
		assertEquals(0.1, acqu.getParameter("diffdelay").getDoubleValue());
		assertEquals(0.0002, acqu.getParameter("gstab").getDoubleValue());
		assertEquals(0.001, acqu.getParameter("gtime").getDoubleValue(), 1e-12);

		// without a gradient list the set is 2D and no DOSY set
		new File(exp, "difflist").delete();
		// Only the difflist was removed, so the same ser and acqus now give a 2D set with an empty
		// array and no gzcal.
		acqu = reader(DataVendor.BRUKER).importParams(exp, ParaType.ACQU, ParaStatus.STATUS);
		assertEquals(2, acqu.getParameter("dimension").getIntValue());
		assertEquals("", acqu.getParameter("array").getStringValue());
		assertFalse(acqu.contains("gzcal"));
	}

	@Test
	void truncatedFidIsRejected() throws Exception {
		File exp = folder("5", "acqus", acqus(1, 0, 8));
		// one value short of the 128 padded complex points
		Files.write(new File(exp, "fid").toPath(), ints(ByteOrder.BIG_ENDIAN, 255, 1, 2));
		IoLog.getInstance().turnOn();

		assertNull(reader(DataVendor.BRUKER).importFid(exp));
		String log = IoLog.getInstance().getAllLog();
		assertTrue(log.contains("is inconsistent with its parameters"), log);
		assertTrue(log.contains("Failed to import the FID from " + exp.getAbsolutePath()), log);
		IoLog.getInstance().turnOff();
	}

	@Test
	void serEndingInsideAPlaneIsRejected() throws Exception {
		// 3D, two fids a plane of 128 padded complex points; the file ends 8 bytes into the second
		File exp = folder("11", "acqus", acqus(1, 2, 8).replace("##END=", "##$AQSEQ= 0\n##END="),
				"acqu2s", "##$TD= 2\n##END=\n", "acqu3s", "##$TD= 2\n##END=\n");
		// Plane 0 needs two fids of 256 ints, 2048 bytes, but the file holds 258 ints, 1032 bytes,
		// so import3DPartFidSpectrum returns false for plane 0.
		Files.write(new File(exp, "ser").toPath(), ints(ByteOrder.BIG_ENDIAN, 258, 1, -1));

		assertFalse(reader(DataVendor.BRUKER).import3DPartFidSpectrum(exp, false, new FidData("fid", Dimension.DIM_2, 4, 2), 0));
	}

	@Test
	void planeOf3DSerStoredAsDoublesReadsItsOwnValues() throws Exception {
		// DTYPA 2: 8-byte doubles; two planes of two fids, each 4 complex points padded to 128
		File exp = folder("12", "acqus", acqus(1, 2, 8).replace("##$DTYPA= 0", "##$DTYPA= 2")
				.replace("##END=", "##$AQSEQ= 0\n##END="), "acqu2s", "##$TD= 2\n##END=\n", "acqu3s", "##$TD= 2\n##END=\n");
		// With DTYPA 2 each value is an 8-byte double: four fids of 256 values give 8192 bytes.
		ByteBuffer ser = ByteBuffer.allocate(4 * 256 * 8).order(ByteOrder.BIG_ENDIAN);
		for (int fid = 0; fid < 4; fid++)
			for (int j = 0; j < 4; j++)
				ser.putDouble((fid * 256 + 2 * j) * 8, 10 * fid + j + 0.5).putDouble((fid * 256 + 2 * j + 1) * 8, -10 * fid - j);
		Files.write(new File(exp, "ser").toPath(), ser.array());

		FidData plane = new FidData("fid", Dimension.DIM_2, 4, 2);
		// Plane index 1 skips fids 0 and 1 and reads fids 2 and 3, which is why the expected
		// values start at 20.5 and 30.5.
		assertTrue(reader(DataVendor.BRUKER).import3DPartFidSpectrum(exp, false, plane, 1));
		assertArrayEquals(new float[] { 20.5f, 21.5f, 22.5f, 23.5f }, plane.getTrace(0).getRealData());
		assertArrayEquals(new float[] { -20, -21, -22, -23 }, plane.getTrace(0).getImagData());
		assertArrayEquals(new float[] { 30.5f, 31.5f, 32.5f, 33.5f }, plane.getTrace(1).getRealData());
		assertArrayEquals(new float[] { -30, -31, -32, -33 }, plane.getTrace(1).getImagData());
	}
}
