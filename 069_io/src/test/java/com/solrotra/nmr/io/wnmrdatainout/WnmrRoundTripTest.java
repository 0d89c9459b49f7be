/*
 * Writes .nmr files through WnmrOut into a per-test temporary folder and reads them back through
 * WnmrIn. The tests check that workspace metadata, parameter sets, FID and spectrum traces, 3D
 * planes, passwords, group checksums, UI parameter sets and routings all survive. Most tests start
 * from the fixture built by workSpace(), and assertSameParameters and assertSameTraces compare
 * what was written with what was read back. The 3D tests first build a file with write3D, whose
 * point values encode their block indices through value3D, so assertPlane can check a plane read
 * along any axis against the indices it should map to.
 */
package com.solrotra.nmr.io.wnmrdatainout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * .nmr write and read back through WnmrOut / WnmrIn, which on Linux go through H5Linux (JHDF5).
 */
class WnmrRoundTripTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so each test's files
	 * start from an empty folder.
	 */
	@TempDir
	File dir;

	/**
	 * Builds a new fixture on every call: active and status acquisition sets, an active processing
	 * set with an arrayed value, an empty status processing set, title, vendor, active pulse
	 * sequence text, and a 4-point 1D FID and spectrum.
	 */
	private static WorkSpace workSpace() throws Exception {
		LinkedHashMap<String, String> swAttr = new LinkedHashMap<>();
		swAttr.put("unit", "Hz");
		swAttr.put("min", "1");
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		// sw is the only parameter given a non-null attribute map, list and trailing string, so it
		// carries everything assertSameParameters compares beyond type and value.
		acqu.addParameter(new ParameterDouble("sw", 8012.5, swAttr, Arrays.asList("sw>0"), "_sw"));
		acqu.addParameter(new ParameterInt("np", 4, null, null, null));
		// A two-element list value, so the round trip must also keep arrayed values as compared
		// through getStringValue.
		acqu.addParameter(new ParameterDouble("phase", Arrays.asList(0.0, 90.5), null, null, null));
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		for (int i = 0; i < 12; i++) { // enough for HDF5 to keep the group's links in a hashed index
			// The names run from cta to ctl, giving acquparas 13 parameters with dimension.
			acqus.addParameter(new ParameterInt("ct" + (char) ('a' + i), i, null, null, null));
		}
		ParameterSet proc = new ParameterSet("procpara");
		proc.addParameter(new ParameterString("nuc", Arrays.asList("H1", "C13"), null, null, null));
		// procparas is written empty, so the size check in assertSameParameters also covers an
		// empty set.
		WorkSpace ws = new WorkSpace("exp1", acqu, acqus, proc, new ParameterSet("procparas"));
		ws.setTitle("round trip");
		ws.setVendor(CommonStruct.DataVendor.SPINSTUDIOJ);
		ws.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, "s2pul sequence text");
		// Distinct values, including a negative, a fraction and a zero, so swapped parts or
		// reordered points would fail assertArrayEquals.
		Trace fidTrace = new Trace(new float[] { 1f, -2.5f, 3.25f, 0f }, new float[] { 0.5f, 4f, -1f, 7f });
		ws.addNmrData(new FidData("fid", CommonStruct.Dimension.DIM_1, Arrays.asList(fidTrace)));
		Trace specTrace = new Trace(new float[] { 9f, 8f, 7f, 6f }, new float[] { -9f, -8f, -7f, -6f });
		ws.addNmrData(new SpectrumData("spec", CommonStruct.Dimension.DIM_1, Arrays.asList(specTrace)));
		return ws;
	}

	/**
	 * Matches parameters by name rather than by position, so read order may differ; the size check
	 * comes first because the name loop alone would miss extra parameters in the read set. Each
	 * message names the set or parameter that differs.
	 */
	private static void assertSameParameters(ParameterSet expected, ParameterSet actual) {
		assertEquals(expected.size(), actual.size(), expected.getName());
		for (Parameter p : expected.getParameters()) {
			Parameter q = actual.getParameter(p.getName());
			assertEquals(p.getType(), q.getType(), p.getName());
			assertEquals(p.getStringValue(), q.getStringValue(), p.getName());
			assertEquals(p.getAttributes(), q.getAttributes(), p.getName());
			assertEquals(p.getRules(), q.getRules(), p.getName());
			assertEquals(p.getTrigger(), q.getTrigger(), p.getName());
		}
	}

	/**
	 * Compares traces in list order with exact float arrays for both parts; the size check first
	 * keeps the index loop from running past the read list.
	 */
	private static void assertSameTraces(List<Trace> expected, List<Trace> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertArrayEquals(expected.get(i).getRealData(), actual.get(i).getRealData());
			assertArrayEquals(expected.get(i).getImagData(), actual.get(i).getImagData());
		}
	}

	@Test
	void workspaceWrittenByWnmrOutReadsBackEqual() throws Exception {
		// Fails early if the factory returns a back end other than H5Linux, the one the class
		// comment ties these tests to.
		assertTrue(WnmrFactory.getWnmrIO() instanceof com.solrotra.nmr.io.hdfinteface.H5Linux);
		File file = new File(dir, "exp1.nmr");
		WorkSpace ws = workSpace();

		// The third argument ends up in the file's log, as the getLog check below shows; the
		// fourth is the password, none here.
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		WorkSpace read = new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false);

		assertEquals("round trip", read.getTitle());
		assertEquals(CommonStruct.DataVendor.SPINSTUDIOJ, read.getVendor());
		assertEquals("s2pul sequence text", read.getPulseSequence(CommonStruct.ParaStatus.ACTIVE));
		// The log records the name given when the file was created.
		assertTrue(read.getLog().contains("tester"));
		// All four sets are compared, the empty procparas included.
		for (String set : new String[] { "acqupara", "acquparas", "procpara", "procparas" }) {
			assertSameParameters(ws.getParameterSet(set), read.getParameterSet(set));
		}
		assertSameTraces(ws.getFidData().getTraceList(), read.getFidData().getTraceList());
		// The dimension is checked on its own, since assertSameTraces compares only the data.
		assertEquals(CommonStruct.Dimension.DIM_1, read.getFidData().getDimension());
		assertSameTraces(ws.getSpectrumData().getTraceList(), read.getSpectrumData().getTraceList());

		// the single-object readers other parts call
		assertSameTraces(ws.getFidData().getTraceList(),
				new WnmrIn().readFidInNmrFile(file, "/fid", "", false).getTraceList());
		// The parameter-set reader takes the set's bare name, while the FID reader above takes a
		// path with a leading slash.
		assertSameParameters(ws.getParameterSet("acqupara"),
				new WnmrIn().readParamSetInNmrFile(file, "acqupara", "", false));
	}

	@Test
	void verifyFindsEveryGroupOfAFreshFileOkAndAChangedOneModified() throws Exception {
		File file = new File(dir, "verify.nmr");
		String path = file.getAbsolutePath();
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", null, false));
		// The returned group names have no leading slash, hence the "/" prefix in the checks
		// below.
		List<String> groups = new WnmrIn().getAllGroupMembers(path, ""); // as Verify File lists them
		// containsAll rather than equality, so extra groups such as the status sets do not fail
		// the test; the message prints the actual list.
		assertTrue(groups.containsAll(Arrays.asList("fid", "spec", "acqupara", "activeps", "log")), groups.toString());
		for (String group : groups) {
			// Every group of a freshly written file must match its stored checksum.
			assertTrue(new WnmrIn().checkFileMd5Code(file, "/" + group), group);
		}
		// The log bytes are non-empty because they hold the creator name, so byte 0 exists to
		// flip.
		byte[] log = WnmrFactory.getWnmrIO().readByteArray(path, "/log");
		log[0] ^= 1;
		// Writing the altered bytes straight through the IO back end, not through WnmrOut, changes
		// the data without touching its stored checksum.
		WnmrFactory.getWnmrIO().writeByteData(path, "/log", log);
		assertFalse(new WnmrIn().checkFileMd5Code(file, "/log"));
		// An untouched group still passes, so the check is made group by group, not over the whole
		// file.
		assertTrue(new WnmrIn().checkFileMd5Code(file, "/acqupara"));
	}

	/** Point k of the trace at F1 block i, F2 trace j of the 3D spectrum below; its imaginary part is -value. */
	private static float value3D(int i, int j, int k) {
		// Encodes the indices as decimal digits while each stays below 10: value3D(3, 1, 2) = 1 +
		// 300 + 10 + 2 = 313. The +1 keeps every point non-zero, so written points differ from the
		// zeros of the fresh block.
		return 1 + 100 * i + 10 * j + k;
	}

	/** A zero 3D spectrum of nums {f3, f2, f1} filled F3-F2 plane by plane through WnmrOut. */
	private static void write3D(File file, int[] nums) throws Exception {
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", null, false));
		// After the 1D fixture is written, a zero 3D spectrum with the given counts is created at
		// /spec for the planes to fill.
		assertTrue(new WnmrOut().createZeroFidSpec(file, "/spec", nums, CommonStruct.Dimension.DIM_3, true, "", false));
		// One F3-F2 plane per F1 index, labelled "F3-F2-" plus that index.
		for (int i = 0; i < nums[2]; i++) {
			SpectrumData plane = new SpectrumData("spec", CommonStruct.Dimension.DIM_2, nums[0], nums[1]);
			for (int j = 0; j < nums[1]; j++) {
				for (int k = 0; k < nums[0]; k++) {
					// true sets the real part and false the imaginary part, which receives the
					// negated value that assertPlane expects.
					plane.setValue(true, j, k, value3D(i, j, k));
					plane.setValue(false, j, k, -value3D(i, j, k));
				}
			}
			assertTrue(new WnmrOut().write3DPartFidSpetrumInNmrFile(file, "/spec", "F3-F2-" + i, plane, true, "", false));
		}
	}

	/** Reads a plane as 091's plane view does and checks every point against the block indices it maps to. */
	private static void assertPlane(File file, String label, int points, int traces, IntBinaryOperator expected)
			throws Exception {
		SpectrumData plane = new SpectrumData("spec", CommonStruct.Dimension.DIM_2);
		// The plane must be sized before the read fills it: points along the label's first axis,
		// traces along its second.
		plane.createTraces(points, traces);
		assertTrue(new WnmrIn().read3DPartFidSpetrumInNmrFile(file, "/spec", label, plane, true, "", false));
		for (int t = 0; t < traces; t++) {
			for (int p = 0; p < points; p++) {
				// expected maps (trace, point) to the value3D of the block position they stand
				// for; the int is widened to float for the comparison.
				assertEquals(expected.applyAsInt(t, p), plane.getTrace(t).getRealData()[p], label + " " + t + "," + p);
				assertEquals(-expected.applyAsInt(t, p), plane.getTrace(t).getImagData()[p], label + " " + t + "," + p);
			}
		}
	}

	@Test
	void threeDSpectrumWrittenByPlanesReadsBackAlongEveryAxis() throws Exception {
		File file = new File(dir, "three.nmr");
		// The counts are {F3 points, F2 traces, F1 blocks} = {3, 2, 4}.
		int[] nums = { 3, 2, 4 };
		write3D(file, nums);

		assertArrayEquals(nums, new WnmrIn().read3DBlockNums(file, "/spec"));
		// The last F3-F2 plane, at F1 index 3: t is the F2 index and p the F3 index.
		assertPlane(file, "F3-F2-3", 3, 2, (t, p) -> (int) value3D(3, t, p));
		// F3-F1 at F2 index 1 has 4 traces, one per F1 block, so t is the F1 index and p the F3
		// index.
		assertPlane(file, "F3-F1-1", 3, 4, (t, p) -> (int) value3D(t, 1, p));
		// F2-F1 at F3 index 2: t runs over F1 and p over F2.
		assertPlane(file, "F2-F1-2", 2, 4, (t, p) -> (int) value3D(t, p, 2));
		assertTrue(new WnmrIn().checkFileMd5Code(file, "/spec")); // Verify File
		SpectrumData shown = new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false).getSpectrumData();
		// The whole-workspace read holds F1 plane 0, so trace 1, point 2 is value3D(0, 1, 2) = 13.
		assertEquals(value3D(0, 1, 2), shown.getTrace(1).getRealData()[2]); // plane F3-F2-0
	}

	@Test
	void changingTheF2AndF1CountsKeepsEveryBlockInPlace() throws Exception {
		File file = new File(dir, "resized.nmr");
		write3D(file, new int[] { 3, 2, 4 });

		// F2 grows from 2 to 3 traces: the old traces keep their indices and the new one reads as
		// zero.
		assertTrue(new WnmrOut().extend3DFidSpec_F2(file, "/spec", 3, true, "", false));
		assertPlane(file, "F3-F2-3", 3, 3, (t, p) -> t < 2 ? (int) value3D(3, t, p) : 0);
		// F1 then shrinks from 4 to 2 blocks, and F2 from 3 traces to 1.
		assertTrue(new WnmrOut().extend3DFidSpec_F1(file, "/spec", 2, true, "", false));
		assertTrue(new WnmrOut().extend3DFidSpec_F2(file, "/spec", 1, true, "", false));
		assertArrayEquals(new int[] { 3, 1, 2 }, new WnmrIn().read3DBlockNums(file, "/spec"));
		// F3-F1 at F2 index 0 still holds the original values of F1 blocks 0 and 1, so neither
		// shrink moved the data that was kept.
		assertPlane(file, "F3-F1-0", 3, 2, (t, p) -> (int) value3D(t, 0, p));
	}

	@Test
	void copyOfAFileKeepsTheRootAttributesItIsReadBy() throws Exception {
		// Save As / Export (SpinStudioJ) / Convert write the copy through WnmrOut.copyH5File
		File file = new File(dir, "source.nmr");
		// The copy goes into a subfolder that does not exist yet, so the copy and the reads below
		// succeed only if that folder is made.
		File copy = new File(dir, "copy/copy.nmr");
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", "secret", false));
		// The source password is passed along; the reads below show that the copy stays protected
		// by the same password.
		assertTrue(new WnmrOut().copyH5File(file.getAbsolutePath(), copy.getAbsolutePath(), "secret", true, false));

		assertThrows(HDFException.class, () -> new WnmrIn().readWorkSpaceInNmrFile(copy, "/", "guess", true, false));
		WorkSpace read = new WnmrIn().readWorkSpaceInNmrFile(copy, "/", "secret", true, false);
		assertEquals("round trip", read.getTitle());
		assertEquals(CommonStruct.DataVendor.SPINSTUDIOJ, read.getVendor());
	}

	@Test
	void fileRepackedInPlaceReadsBackInTheSameSession() throws Exception {
		// as the editor's dispose repacks a processed 2D file: the lock check before it leaves no
		// handle open on the file whose bytes the repack then replaces
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getAbsolutePath()); // the repack's temporary file
		try {
			File file = new File(dir, "processed.nmr");
			assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", null, false));
			// The repack's return value is not checked; the read-back that follows is what the
			// test asserts.
			new WnmrOut().repackH5File(file, "", false, true);

			WorkSpace read = new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false);
			assertEquals("round trip", read.getTitle());
			// A fresh fixture serves as the expected value, because workSpace() builds the same
			// values on every call.
			assertSameTraces(workSpace().getFidData().getTraceList(), read.getFidData().getTraceList());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void passwordIsCheckedOnRead() throws Exception {
		File file = new File(dir, "locked.nmr");
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", "secret", false));

		HDFException wrong = assertThrows(HDFException.class,
				() -> new WnmrIn().readWorkSpaceInNmrFile(file, "/", "guess", true, false));
		assertEquals(2, wrong.getExceptionType());
		// no password given opens it no more than a wrong one
		assertThrows(HDFException.class, () -> new WnmrIn().readWorkSpaceInNmrFile(file, "/", null, true, false));
		WorkSpace read = new WnmrIn().readWorkSpaceInNmrFile(file, "/", "secret", true, false);
		assertEquals("round trip", read.getTitle());

		// the password dialogs: the password opens it, the hash stored in the file does not
		assertTrue(new WnmrIn().verifyNmrFilePassWord(file, "secret"));
		// The stored password attribute is read from the root group.
		String stored = new WnmrIn().getAttribute(file, "", "password");
		// Passing the stored value must throw, not merely return false.
		assertThrows(HDFException.class, () -> new WnmrIn().verifyNmrFilePassWord(file, stored));
	}

	@Test
	void parameterUiSetReadsBackAndABlobOfAnotherClassIsRefused() throws Exception {
		// as the parameter page builds it from acquparaUI.xml and saves it in the file
		NmrDataSet ui = new NmrDataSet("acquparas_ui");
		// A nested set named base inside ui, holding one text parameter with a description
		// attribute.
		NmrDataSet base = new NmrDataSet(ui, "base");
		LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
		attributes.put("widgettype", "text");
		attributes.put("description", "Number of scans");
		base.addNmrData(new ParameterString("ns", "", attributes, null, null));
		ui.addNmrData(base);
		File file = new File(dir, "ui.nmr");
		String path = file.getAbsolutePath();
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", null, false));
		// Stored as the acquparas_ui group next to the workspace groups.
		assertTrue(new WnmrOut().writeParaUI(path, "", "acquparas_ui", ui));

		// opening the file, and New Experiment from its node, read the set back
		NmrDataSet opened = (NmrDataSet) new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false)
				.getNmrData("acquparas_ui");
		// readParaUI takes the group path with a leading slash, unlike the bare name given to
		// writeParaUI.
		NmrDataSet alone = new WnmrIn().readParaUI(path, "/acquparas_ui");
		for (NmrDataSet read : new NmrDataSet[] { opened, alone }) {
			// Both reads must rebuild the nesting ui, then base, then ns, along with its
			// attributes.
			Parameter ns = (Parameter) ((NmrDataSet) read.getNmrData("base")).getNmrData("ns");
			assertEquals("Number of scans", ns.getAttribute("description"));
		}

		// a UI blob holding a class the parameter page never writes there
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// A java.io.File written with standard Java serialization: a valid stream, but of a
			// different class from a UI set.
			out.writeObject(new File("ui.nmr"));
		}
		WnmrFactory.getWnmrIO().writeByteData(path, "/procparas_ui", bytes.toByteArray());
		// Tagged with a type attribute equal to its group name, as a UI set group would be, so the
		// workspace read takes it up.
		WnmrFactory.getWnmrIO().setAttr(path, "/procparas_ui", "type", "procparas_ui");
		// The whole workspace read then fails with HDFException instead of returning a workspace.
		assertThrows(HDFException.class, () -> new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false));
	}

	@Test
	void workspaceIsNamedAfterTheFileWithOrWithoutExtension() throws Exception {
		File file = new File(dir, "exp1.nmr");
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", null, false));
		// The navigator's node takes the file name without its .nmr extension.
		assertEquals("exp1", new WnmrIn().readWorkSpaceNodeInfoInNmrFile(file, "", false).getName()); // navigator
		// A file with no extension at all keeps its full name.
		File bare = new File(dir, "exp2");
		assertTrue(new WnmrOut().createHDF5File(bare, workSpace(), "tester", null, false));
		WorkSpace read = new WnmrIn().readWorkSpaceInNmrFile(bare, "/", "", false, false);
		assertEquals("exp2", read.getName());
		assertEquals("round trip", read.getTitle());
	}

	@Test
	void missingFileIsReported() {
		HDFException e = assertThrows(HDFException.class,
				() -> new WnmrIn().readWorkSpaceInNmrFile(new File(dir, "none.nmr"), "/", "", false, false));
		assertEquals(17, e.getExceptionType());
	}

	@Test
	void fileThatIsNotHdf5IsRejectedAndLeftAlone() throws Exception {
		File file = new File(dir, "text.nmr");
		// Plain text saved under an .nmr name.
		Files.writeString(file.toPath(), "not hdf5");
		HDFException e = assertThrows(HDFException.class,
				() -> new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false));
		assertEquals(20, e.getExceptionType());
		// The single-object FID reader refuses the file as well.
		assertThrows(HDFException.class, () -> new WnmrIn().readFidInNmrFile(file, "/fid", "", false));
		// The content is unchanged after both failed reads.
		assertEquals("not hdf5", Files.readString(file.toPath()));
	}

	@Test
	void currentReceiverChannelReadsBackFromRoutings() throws Exception {
		// the multiple-receiver choice (097) reads the current channel through the file-level check
		File file = new File(dir, "routed.nmr");
		assertTrue(new WnmrOut().createHDF5File(file, workSpace(), "tester", null, false));
		LinkedHashMap<Integer, Integer> channels = new LinkedHashMap<>();
		channels.put(1, 1);
		channels.put(2, 2);
		// Two channels map to themselves, and the int argument 2 is the value read back below as
		// the current channel.
		assertTrue(new WnmrOut().writeRoutings(file, "/routings", 2, channels));
		// The current channel comes back as a string.
		assertEquals("2", new WnmrIn().getCurrChannelInNmrFile(file, "/routings", "", false));
	}
}
