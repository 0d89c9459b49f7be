/*
 * Converts a WorkSpace to and from flat records of UTF-8 bytes and numeric arrays held in the
 * public lists below. The set* methods and setWorkSpace fill those lists from WorkSpace contents,
 * while the add*, getLast* and initParamValueSize methods allocate empty buffers of given sizes
 * for a caller to fill before getWorkSpace rebuilds a WorkSpace from them. String lists are stored
 * as fixed-width slots sized to the longest entry, and fid or spectrum traces as one byte block
 * holding every real part and then every imaginary part. Parameter, data, ps, rout and log records
 * carry an MD5 string computed on write, and readers compare it through checkMd5Code only when
 * isVerify is true.
 */
package com.solrotra.nmr.io.hdfinteface;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterLong;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.wnmrdatainout.IOUtil;
import com.solrotra.nmr.io.wnmrdatainout.MD5Check;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * All state is public and mutable. The lists are read in insertion order, and each getLast*
 * accessor works on the tail, so a record must be filled right after it is added and before the
 * next add of the same kind.
 */
public class H5WorkSpace {
	/**
	 * Passed to the WorkSpace constructor by getWorkSpace and taken from the workspace's name by
	 * setWorkSpace.
	 */
	public String name = null;
	/**
	 * Decoded as UTF-8 and trimmed on read, so trailing zero bytes left in a buffer larger than
	 * the text are dropped, since trim removes every character up to the space.
	 */
	public byte[] title = null;
	public byte[] dataVendor = null;
	public byte[] fileType = null;

	
	/**
	 * When false, which is the default, no reader calls checkMd5Code, so altered content loads
	 * without error.
	 */
	public boolean isVerify = false;//if verify the MD5 Code

	/**
	 * isLegal and both getParameterSet methods decode these parameter sets in list order.
	 */
	public List<H5ParameterSet> parameterSets = new ArrayList<H5ParameterSet>();
	/**
	 * Each value holds traceNum traces of realPointNum samples, packed as fidSpecEncrypt2 lays
	 * them out.
	 */
	public List<H5NmrDataSet> nmrDataSets = new ArrayList<H5NmrDataSet>();
	/**
	 * Peak and integral tables are flattened row-major into value, with dim holding the row and
	 * column counts.
	 */
	public List<H5PeakIntelList> peakIntelLists = new ArrayList<H5PeakIntelList>();
	/**
	 * Each value is a Java-serialized NmrDataSet.
	 */
	public List<H5ParaSetUI> paraSetUIs = new ArrayList<H5ParaSetUI>();
	/**
	 * getPS() decodes this list only when it holds exactly one record, and getRout() and getLog()
	 * apply the same rule to their lists.
	 */
	public List<H5PS> ps = new ArrayList<H5PS>();
	public List<H5Shape> shapes = new ArrayList<H5Shape>();
	public List<H5Rout> rout = new ArrayList<H5Rout>();
	public List<H5Log> log = new ArrayList<H5Log>();

	/**
	 * Allocates zero-filled buffers for a reader to fill. A negative size throws
	 * NegativeArraySizeException, unlike addH5NmrDataSet, which clamps sizes to zero.
	 */
	public void initWS(int title_size, int vendor_size) {
		this.title = new byte[title_size];
		this.dataVendor = new byte[vendor_size];
	}

	/**
	 * Unlike the other add methods, this returns the new record directly, so shapes need no
	 * getLast accessor.
	 */
	public H5Shape addH5Shape(int name_size, int value_size) {
		H5Shape h5shape = new H5Shape();
		h5shape.fileName = new byte[name_size];
		h5shape.value = new byte[value_size];
		shapes.add(h5shape);
		return h5shape;
	}

	/**
	 * The record is reached again through getLastPS. Its fileType buffer later selects how getPS
	 * routes and verifies the value.
	 */
	public void addH5PS(int name_size, int m5_size, int value_size) {
		H5PS h5ps = new H5PS();
		h5ps.fileType = new byte[name_size];
		h5ps.md5Code = new byte[m5_size];
		h5ps.value = new byte[value_size];
		ps.add(h5ps);
	}

	/**
	 * Returns null on an empty list instead of throwing. Every getLast* accessor here follows the
	 * same rule.
	 */
	public H5PS getLastPS() {
		int size = ps.size();
		if (size < 1)
			return null;
		return ps.get(size - 1);
	}

	public void addH5Rout(int name_size, int m5_size, int value_size) {
		H5Rout h5rout = new H5Rout();
		h5rout.fileType = new byte[name_size];
		h5rout.md5Code = new byte[m5_size];
		h5rout.value = new byte[value_size];
		rout.add(h5rout);
	}

	public H5Rout getLastRout() {
		int size = rout.size();
		if (size < 1)
			return null;
		return rout.get(size - 1);
	}

	public void addH5Log(int type_size, int m5_size, int value_size) {
		H5Log h5log = new H5Log();
		h5log.fileType = new byte[type_size];
		h5log.md5Code = new byte[m5_size];
		h5log.value = new byte[value_size];
		log.add(h5log);
	}

	public H5Log getLastLog() {
		int size = log.size();
		if (size < 1)
			return null;
		return log.get(size - 1);
	}

	/**
	 * dim is not set here. getPeakIntelList reads dim[0] as rows and dim[1] as columns and expects
	 * value to hold their product, so both must be filled before reading.
	 */
	public void addH5PeakIntelList(int name_size, int type_size, int value_size) {
		H5PeakIntelList peakIntelList = new H5PeakIntelList();
		peakIntelList.name = new byte[name_size];
		peakIntelList.fileType = new byte[type_size];
		peakIntelList.value = new double[value_size];
		peakIntelLists.add(peakIntelList);
	}

	public H5PeakIntelList getLastPeakIntelList() {
		int size = peakIntelLists.size();
		if (size < 1)
			return null;
		return peakIntelLists.get(size - 1);
	}

	public void addH5ParaSetUI(int name_size, int value_size)
			throws UnsupportedEncodingException {
		H5ParaSetUI paraSetUI = new H5ParaSetUI();
		paraSetUI.fileType = new byte[name_size];
		paraSetUI.value = new byte[value_size];
		paraSetUIs.add(paraSetUI);
	}

	public H5ParaSetUI getLastParaSetUI() {
		int size = paraSetUIs.size();
		if (size < 1)
			return null;
		return paraSetUIs.get(size - 1);
	}

	/**
	 * Only this add method clamps negative sizes to zero, so a bad size yields empty buffers
	 * rather than an exception. realPointNum and traceNum are not set here, and getNmrDataSet
	 * skips the record unless both end up positive.
	 */
	public void addH5NmrDataSet(int name_size, int dim_size, int md5_size,
			int value_size) {
		H5NmrDataSet nmrDataSet = new H5NmrDataSet();

		if (name_size < 0)
			name_size = 0;
		if (dim_size < 0)
			dim_size = 0;
		if (md5_size < 0)
			md5_size = 0;
		if (value_size < 0)
			value_size = 0;

		nmrDataSet.name = new byte[name_size];
		nmrDataSet.dimension = new byte[dim_size];
		nmrDataSet.md5Code = new byte[md5_size];
		nmrDataSet.value = new byte[value_size];
		nmrDataSets.add(nmrDataSet);
	}

	public H5NmrDataSet getLastNmrDataSet() {
		int size = nmrDataSets.size();
		if (size < 1)
			return null;
		return nmrDataSets.get(size - 1);
	}

	public void addH5ParameterSet(int name_size, int m5_size) {
		H5ParameterSet parameterSet = new H5ParameterSet();
		parameterSet.name = new byte[name_size];
		parameterSet.md5Code = new byte[m5_size];
		parameterSets.add(parameterSet);
	}

	public H5ParameterSet getLastParameterSet() {
		int size = parameterSets.size();
		if (size < 1)
			return null;
		return parameterSets.get(size - 1);
	}

	/**
	 * Optional parts are allocated only for positive sizes, and attributes only when both the name
	 * and value sizes are positive. rule_size, att_size, rank and the value arrays are not set
	 * here, and the rule and attribute counts must be set later or getParameterSet ignores those
	 * buffers. With no parameter set yet, the new parameter is dropped without notice.
	 */
	public void addH5Parameter(int name_size, int type_size, int trig_size,
			int rule_size, int att_n_size, int att_v_size) {
		H5Parameter parameter = new H5Parameter();

		parameter.name = new byte[name_size];
		if (type_size > 0)
			parameter.type = new byte[type_size];
		if (trig_size > 0)
			parameter.trig = new byte[trig_size];
		if (rule_size > 0) {
			parameter.rules = new byte[rule_size];
		}
		if (att_n_size > 0 && att_v_size > 0) {
			parameter.attName = new byte[att_n_size];
			parameter.attValue = new byte[att_v_size];
		}
		H5ParameterSet parameterSet = getLastParameterSet();
		if (parameterSet != null)
			parameterSet.parameters.add(parameter);
	}

	/**
	 * Must follow addH5Parameter, because it sizes the value array of the last parameter of the
	 * last set by that parameter's type: "string" gets bytes, "real" doubles, "integer" ints and
	 * "long" longs. Any other type allocates nothing, and a null type buffer makes the String
	 * constructor throw NullPointerException. The type text is decoded with the platform default
	 * charset.
	 */
	public void initParamValueSize(int size) {
		H5Parameter parameter = getLastParameter();
		if (parameter != null) {
			String type = new String(parameter.type).trim();
			if (type.equals("string"))
				parameter.value = new byte[size];
			else if (type.equals("real"))
				parameter.dvalue = new double[size];
			else if (type.equals("integer"))
				parameter.ivalue = new int[size];
			else if (type.equals("long")) {
				parameter.lvalue = new long[size];
			}
		}
	}

	/**
	 * Returns null when there is no set or the last set is empty.
	 */
	public H5Parameter getLastParameter() {
		H5ParameterSet parameterSet = getLastParameterSet();
		if (parameterSet == null)
			return null;
		int size = parameterSet.parameters.size();
		if (size < 1)
			return null;
		return parameterSet.parameters.get(size - 1);
	}

	/**
	 * An empty parameter list throws at once. A list lacking any of the four required set names
	 * makes the method return null without reading anything. Otherwise the new WorkSpace starts
	 * with four empty parameter sets and is filled section by section. currchannel selects which
	 * per-channel parameter sets, data sets and peak or integral lists are kept, and null keeps
	 * the unsuffixed names.
	 */
	public WorkSpace getWorkSpace(String currchannel) throws Exception {
		WorkSpace workSpace = null;
		if (this.parameterSets.isEmpty()) {
			throw (new HDFException(24, "Failed to read parameters!"));
		}
		if (this.isLegal()) {
			try {
				workSpace = new WorkSpace(this.name, new ParameterSet(
						"acqupara"),
						new ParameterSet("acquparas"),
						new ParameterSet("procpara"),
						new ParameterSet("procparas"));

				if (this.title != null)
					workSpace.setTitle(new String(this.title, 0,
							this.title.length, "UTF-8").trim());

				if (this.dataVendor != null) {
					String vendor = new String(this.dataVendor, 0,
							this.dataVendor.length, "UTF-8").trim();
					// WNMR is mapped to SPINSTUDIOJ before the lookup. Any other stored text must
					// match a DataVendor name exactly.
					if ("WNMR".equals(vendor)) {
						vendor = "SPINSTUDIOJ";
					}
					workSpace.setVendor(CommonStruct.DataVendor.valueOf(vendor));

				}
				if (!this.parameterSets.isEmpty())
					getParameterSet(workSpace, currchannel);
				if (!this.nmrDataSets.isEmpty())
					getNmrDataSet(workSpace, currchannel);
				if (!this.peakIntelLists.isEmpty())
					getPeakIntelList(workSpace, currchannel);
				if (!this.paraSetUIs.isEmpty())
					getParaSetUI(workSpace);
				if (!this.ps.isEmpty())
					getPS(workSpace);
				if (!this.shapes.isEmpty())
					getShapes(workSpace);
				if (!this.log.isEmpty())
					getLog(workSpace);
			} catch (Exception e) {
				throw e;
			}
		}
		return workSpace;
	}

	private void getParameterSet(WorkSpace workSpace, String currchannel)
			throws Exception {
		try {
			for (H5ParameterSet h5ParameterSet : parameterSets) {
				String name = new String(h5ParameterSet.name, 0,
						h5ParameterSet.name.length, "UTF-8").trim();
				// Only sets named exactly fidshowparas, specshowparas, procpara or procparas are
				// filtered. With a non-null currchannel they are skipped unless the name itself
				// ends with the channel. For channel "2", "procpara" is skipped, while "procpara2"
				// fails the equality test and always passes on.
				if (("fidshowparas".equals(name)
						|| "specshowparas".equals(name)
						|| "procpara".equals(name)
						|| "procparas".equals(name))
						&& currchannel != null
						&& !name.endsWith(currchannel))
					continue;

				// Names already present, such as the four created in getWorkSpace, receive the
				// parameters directly. Otherwise the channel text is cut from its last occurrence
				// onward, so "fidshowparas2" with channel "2" becomes "fidshowparas", and a new
				// set of that name is added.
				ParameterSet parameterSet = workSpace
						.getParameterSet(name);
				if (parameterSet == null) {
					if (currchannel != null && name.endsWith(currchannel)) {
						name = name.substring(0,
								name.lastIndexOf(currchannel));
					}
					parameterSet = new ParameterSet(name);
					workSpace.addParameterSet(parameterSet);
				}
				for (H5Parameter h5Parameter : h5ParameterSet.parameters) {
					String paraName = new String(h5Parameter.name, 0,
							h5Parameter.name.length, "UTF-8").trim();
					// A parameter without a type buffer is logged and skipped, and the rest of the
					// set still loads.
					if (h5Parameter.type == null) {
						NmrLog4j.log("DataIO").error(
								"Get parameter type failed\uff01 Name is : "
										+ paraName);
						continue;
					}
					String type = new String(h5Parameter.type, 0,
							h5Parameter.type.length, "UTF-8").trim();

					String trig = null;
					if (h5Parameter.trig != null)
						trig = new String(h5Parameter.trig, 0,
								h5Parameter.trig.length, "UTF-8").trim();

					List<String> rules = null;
					// Rules sit in rule_size equal slots: with 3 rules in 24 bytes, each slot is 8
					// bytes wide, at offsets 0, 8 and 16. Trimming removes the zero padding that
					// setParameter leaves after shorter rules.
					if (h5Parameter.rules != null && h5Parameter.rule_size > 0) {
						rules = new ArrayList<String>();
						int len = h5Parameter.rules.length / h5Parameter.rule_size;
						for (int i = 0; i < h5Parameter.rule_size; i++) {
							String rule = new String(h5Parameter.rules, i
									* len, len, "UTF-8").trim();
							rules.add(rule);
						}
					}
					LinkedHashMap<String, String> att = null;
					// Uses the same slot scheme, with separate widths for names and values. The
					// LinkedHashMap keeps slot order, and a repeated name keeps its last value.
					if (h5Parameter.attName != null
							&& h5Parameter.attValue != null
							&& h5Parameter.att_size > 0) {
						att = new LinkedHashMap<String, String>();
						int nameLen = h5Parameter.attName.length
								/ h5Parameter.att_size;
						int valueLen = h5Parameter.attValue.length
								/ h5Parameter.att_size;
						for (int i = 0; i < h5Parameter.att_size; i++) {
							String attName = new String(h5Parameter.attName, i
									* nameLen, nameLen, "UTF-8").trim();
							String attValue = new String(h5Parameter.attValue,
									i * valueLen, valueLen, "UTF-8").trim();
							att.put(attName, attValue);
						}
					}
					Parameter param = null;

					// Rank 0 reads element 0 of the value array, so that array must hold at least
					// one item. Any other rank copies the whole array. A type outside these four
					// leaves param null, and the parameter is dropped.
					switch (type) {
					case "real":
						if (h5Parameter.rank == 0) {
							param = new ParameterDouble(paraName,
									Double.valueOf(h5Parameter.dvalue[0]), att, rules, trig);
						} else {
							List<Double> value = new ArrayList<Double>();
							for (double v : h5Parameter.dvalue) {
								value.add(v);
							}
							param = new ParameterDouble(paraName, value, att,
									rules, trig);
						}
						break;
					case "integer":
						if (h5Parameter.rank == 0) {
							param = new ParameterInt(paraName,
									Integer.valueOf(h5Parameter.ivalue[0]), att, rules, trig);
						} else {
							List<Integer> value = new ArrayList<Integer>();
							for (int v : h5Parameter.ivalue) {
								value.add(v);
							}
							param = new ParameterInt(paraName, value, att,
									rules, trig);
						}
						break;
					case "long":
						if (h5Parameter.rank == 0) {
							param = new ParameterLong(paraName,
									Long.valueOf(h5Parameter.lvalue[0]), att, rules, trig);
						} else {
							List<Long> value = new ArrayList<Long>();
							for (long v : h5Parameter.lvalue) {
								value.add(v);
							}
							param = new ParameterLong(paraName, value, att,
									rules, trig);
						}
						break;
					case "string":
						// A scalar string decodes the whole buffer. An array splits it into
						// value_size slots, so value_size must be positive or the division throws
						// ArithmeticException.
						if (h5Parameter.rank == 0) {
							param = new ParameterString(paraName, new String(
									h5Parameter.value, "UTF-8").trim(), att, rules, trig);
						} else {
							List<String> value = new ArrayList<String>();
							int len = h5Parameter.value.length
									/ h5Parameter.value_size;
							for (int i = 0; i < h5Parameter.value_size; i++) {
								String v = new String(h5Parameter.value, i
										* len, len, "UTF-8").trim();
								value.add(v);
							}
							param = new ParameterString(paraName, value, att,
									rules, trig);
						}
						break;
					}
					if (param != null)
						parameterSet.addParameter(param);
				}
				// The stored hash is compared with this rebuilt set's toString(). setParameterSet
				// hashed a sorted copy's toString(), so the check passes only if both print the
				// same text.
				if (isVerify)
					checkMd5Code(ParameterSet.class.getSimpleName(),
							new String(h5ParameterSet.md5Code).trim(),
							parameterSet.toString());
			}
		} catch (Exception e) {
			throw e;
		}

	}

	private void getNmrDataSet(WorkSpace workSpace, String currchannel)
			throws Exception {
		try {
			// Kept across iterations, so a name starting with neither fid nor spec is verified
			// under the previous record's type. For the first record it is verified under "",
			// which checkMd5Code accepts without comparing.
			String nmrFileType = "";
			for (H5NmrDataSet h5NmrDataSet : nmrDataSets) {
				String name = new String(h5NmrDataSet.name, 0,
						h5NmrDataSet.name.length, "UTF-8").trim();
				if (name
						.startsWith("fid")) {
					nmrFileType = FidData.class.getSimpleName();
				} else if (name
						.startsWith("spec")) {
					nmrFileType = SpectrumData.class.getSimpleName();
				}
				// Verification runs on the packed bytes before decoding, matching the bytes that
				// setNmrDataSet hashed.
				if (isVerify)
					checkMd5Code(nmrFileType,
							new String(h5NmrDataSet.md5Code).trim(),
							h5NmrDataSet.value);

				int pointnum = -1;
				int blocknum = -1;
				List<Trace> fidSpecDecrypt = null;

				pointnum = h5NmrDataSet.realPointNum;
				blocknum = h5NmrDataSet.traceNum;
				// Records with a non-positive point or trace count are neither decoded nor added,
				// though they have already been verified.
				if (pointnum > 0 && blocknum > 0) {
					try {
						// Any decoding failure is replaced by an HDFException naming the record,
						// and the original exception is not kept.
						fidSpecDecrypt = IOUtil.fidSpecDecrypt(blocknum,
								pointnum, h5NmrDataSet.value);
					} catch (Exception e) {
						throw (new HDFException(24, "Failed to read " + name
								+ "!"));
					}

					// A null channel becomes "", so only the bare names "fid" and "spec" match.
					// With channel "1", the record "fid1" is added under the name "fid". Records
					// with other names are decoded and then discarded.
					if (currchannel == null) {
						currchannel = "";
					}
					if (name.equals(("fid" + currchannel)
							.trim())) {
						FidData fid = new FidData(
								"fid",
								CommonStruct.Dimension.getEnumValue(new String(
										h5NmrDataSet.dimension).trim()),
								fidSpecDecrypt);
						workSpace.addNmrData(fid);
					} else if (name
							.equals(("spec" + currchannel)
									.trim())) {
						SpectrumData spectrumData = new SpectrumData(
								"spec",
								CommonStruct.Dimension.getEnumValue(new String(
										h5NmrDataSet.dimension).trim()),
								fidSpecDecrypt);
						workSpace.addNmrData(spectrumData);
					}
				}

			}
		} catch (Exception e) {
			throw e;
		}

	}

	private void getPeakIntelList(WorkSpace workSpace, String currChannel)
			throws Exception {
		try {
			for (H5PeakIntelList h5PeakIntelList : peakIntelLists) {
				double[][] matrix;
				// Rebuilds the matrix row-major from the flat array: with dim {3, 4}, element
				// [2][1] comes from index 2*4+1 = 9. The value array must hold at least
				// dim[0]*dim[1] items.
				matrix = new double[h5PeakIntelList.dim[0]][h5PeakIntelList.dim[1]];
				for (int i = 0; i < h5PeakIntelList.dim[0]; i++) {
					for (int j = 0; j < h5PeakIntelList.dim[1]; j++) {
						matrix[i][j] = h5PeakIntelList.value[i
								* h5PeakIntelList.dim[1] + j];
					}
				}

				String name = new String(h5PeakIntelList.name, 0,
						h5PeakIntelList.name.length, "UTF-8").trim();

				// Only "integrals" or "peaks" followed by the channel (nothing when it is null) is
				// loaded. Other names are skipped, and these records have no MD5 check.
				if (name
						.equals("integrals" + (currChannel == null ? "" : currChannel))) {
					IntegralList integralList = new IntegralList();
					List<IntegralData> integralDatas = integralList
							.doubleArrayToIntegralList(matrix);
					integralList.setIntegrals(integralDatas);
					workSpace.addNmrData(integralList);
				} else if (name
						.equals("peaks" + (currChannel == null ? "" : currChannel))) {
					PeakList peakList = new PeakList();
					List<PeakData> peakDatas = peakList
							.doubleArrayToPeakList(matrix);
					peakList.setPeaks(peakDatas);
					workSpace.addNmrData(peakList);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Each value is deserialized through WnmrIn's object stream. Results that are not an
	 * NmrDataSet are ignored, and any failure becomes one HDFException without its cause. Errors
	 * while closing are only printed.
	 */
	private void getParaSetUI(WorkSpace workSpace) throws HDFException {
		for (H5ParaSetUI h5ParaSetUI : paraSetUIs) {
			ByteArrayInputStream bi = null;
			ObjectInputStream oi = null;
			NmrDataSet nmrData = null;

			try {
				bi = new ByteArrayInputStream(h5ParaSetUI.value);
				oi = WnmrIn.createDataObjectInputStream(bi);
				Object readObject = oi.readObject();
				if (readObject instanceof NmrDataSet) {
					nmrData = (NmrDataSet) readObject;
					workSpace.addNmrData(nmrData);
				}
			} catch (Exception e) {
				throw (new HDFException(37,
						"[StructWorkSpace::getParaSetUI] failed!"));
			} finally {
				try {
					if (bi != null)
						bi.close();
					if (oi != null)
						oi.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void getShapes(WorkSpace workSpace) throws Exception {
		try {
			String md5code = null;
			for (H5Shape h5Shape : shapes) {
				String name = new String(h5Shape.fileName, 0,
						h5Shape.fileName.length, "UTF-8").trim();
				String value = new String(h5Shape.value, 0, h5Shape.value.length,
						"UTF-8").trim();
				// A shape named md5Code carries the checksum for the whole shape group instead of
				// a shape, so it is not added.
				if (name.equals("md5Code")) {
					md5code = new String(h5Shape.value, 0,
							h5Shape.value.length, "UTF-8").trim();
				} else {
					workSpace.addShape(name, value);
				}
			}

			// The checksum covers names only: every key of the workspace's shape map, sorted
			// case-insensitively and joined without separators, so names "b" and "A" give "Ab".
			// Shape values are not hashed.
			Map<String, String> map = workSpace.getShapeMap();
			List<String> names = new ArrayList<String>();
			for (String name : map.keySet()) {
				names.add(name);
			}

			Collections.sort(names, new Comparator<Object>() {
				@Override
				public int compare(Object arg0, Object arg1) {
					String str1 = (String) arg0;
					String str2 = (String) arg1;
					if (str1.compareToIgnoreCase(str2) < 0) {
						return -1;
					} else {
						return 1;
					}
				}
			});
			String nodeInfo = "";
			for (String name : names) {
				nodeInfo += name;
			}
			// Without an md5Code shape, md5code stays null, and checkMd5Code throws the getAttr
			// HDFException when verifying.
			if (isVerify)
				checkMd5Code("shape", md5code, nodeInfo);
			
		} catch (Exception e) {
			throw e;
		}
		
	}

	private void getPS(WorkSpace workSpace) throws Exception {
		try {
			
			for (H5PS h5PS : ps) {
				String name = new String(h5PS.fileType, 0,
						h5PS.fileType.length, "UTF-8").trim();
				String value = new String(h5PS.value, 0, h5PS.value.length,
						"UTF-8").trim();
				// The fileType text selects the check, so only activeps and statusps values are
				// compared and any other type passes. Only those two names are copied into the
				// WorkSpace.
				if (isVerify)
					checkMd5Code(name, new String(h5PS.md5Code).trim(), value);

				if (name.equals("activeps")) {
					workSpace.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, value);
				} else if (name.equals("statusps")) {
					workSpace.setPulseSequence(CommonStruct.ParaStatus.STATUS, value);
				}

			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Acts only when exactly one routing record exists; zero or several return "". The returned
	 * text is not trimmed, though the check uses the trimmed text. For the type "routings" that
	 * setRout writes, checkMd5Code matches no branch and makes no comparison.
	 */
	public String getRout() throws Exception {
		String rout = "";
		if (this.rout.size() == 1) {
			H5Rout h5rout = this.rout.get(0);
			String name = new String(h5rout.fileType, 0, h5rout.fileType.length,
					"UTF-8").trim();
			rout = new String(h5rout.value, 0, h5rout.value.length, "UTF-8");
			if (isVerify)
				checkMd5Code(name, new String(h5rout.md5Code).trim(),rout.trim());
		}
		return rout;
	}

	/**
	 * Each record's trimmed text is passed to setLog in list order.
	 */
	private void getLog(WorkSpace workSpace) throws Exception {
		try {
			
			for (H5Log h5Log : log) {
				String value = new String(h5Log.value, 0, h5Log.value.length,
						"UTF-8").trim();
				if (isVerify)			
					checkMd5Code(name, new String(h5Log.md5Code).trim(), value);
				workSpace.setLog(value);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Decodes names with the platform default charset. All four exact names must be present, and
	 * extra or duplicate sets are allowed. Channel-suffixed names such as "procpara2" do not
	 * count.
	 */
	private boolean isLegal() {

		List<String> paraName = new ArrayList<String>();
		for (H5ParameterSet h5ParameterSets : parameterSets) {
			paraName.add(new String(h5ParameterSets.name).trim());
		}
		if (paraName.contains("acqupara") && paraName.contains("acquparas")
				&& paraName.contains("procpara")
				&& paraName.contains("procparas"))
			return true;
		return false;
	}

	/*
	 * 校验
	 */
	public boolean checkMd5Code(String fileType, String md5CheckCode,
			Object data) throws HDFException, UnsupportedEncodingException {
		// A null type or code throws the getAttr HDFException before any comparison. The type
		// picks how data is hashed: a byte[] for fid or spectrum, toString() through
		// getObjectMD5String for parameter sets, and a String for ps or shape types. A mismatch
		// throws HDFException. Any other type returns true unchecked, so the method either returns
		// true or throws.
		if (fileType != null && md5CheckCode != null) {
			if (FidData.class.getSimpleName().equals(fileType) || SpectrumData.class.getSimpleName().equals(fileType)) {
				String md5String = MD5Check.getMD5String((byte[]) data);
				if (!MD5Check.check(md5String, md5CheckCode)) {
					throw (new HDFException(
							10,
							"Fid or Spec contents are illegally modified!"));
				}
			} else if (ParameterSet.class.getSimpleName().equals(fileType)) {
				if (!MD5Check.check(MD5Check.getObjectMD5String(data.toString()),
						md5CheckCode)) {
					throw (new HDFException(
							10,
							"ParameterSet contents are illegally modified!"));
				}
			} else if ("activeps".equals(fileType)
					|| "statusps"
							.equals(fileType)) {
				String md5String = MD5Check.getMD5String((String) data);
				if (!MD5Check.check(md5String, md5CheckCode)) {
					throw (new HDFException(
							10,
							"PS contents are illegally modified!"));
				}
			} else if ("shape".equals(fileType) || "shapes".equals(fileType)) {
				String md5String = MD5Check.getMD5String((String) data);
				if (!MD5Check.check(md5String, md5CheckCode)) {
					System.out
							.println("SHAPE contents are illegally modified!");
					throw (new HDFException(
							10,
							"SHAPE contents are illegally modified!"));
				}
			}
		} else {
			throw (new HDFException(33, "getAttr failed."));
		}
		return true;
	}

	/**
	 * Single-set variant that returns null unless exactly one parameter set is stored, and does no
	 * channel filtering or name stripping. Unlike the WorkSpace reader, a missing trigger becomes
	 * "" rather than null, and rules and scalar strings are decoded with the platform default
	 * charset instead of UTF-8.
	 */
	public ParameterSet getParameterSet() throws Exception {
		try {
			if (parameterSets.size() == 1) {
				H5ParameterSet h5ParameterSet = parameterSets.get(0);
				String name = new String(h5ParameterSet.name, 0,
						h5ParameterSet.name.length, "UTF-8").trim();
				ParameterSet parameterSet = new ParameterSet(name);
				for (H5Parameter h5Parameter : h5ParameterSet.parameters) {
					String paraName = new String(h5Parameter.name, 0,
							h5Parameter.name.length, "UTF-8").trim();
					if (h5Parameter.type == null) {
						NmrLog4j.log("DataIO").error(
								"Get parameter type failed\uff01 Name is : "
										+ paraName);
						continue;
					}
					String type = new String(h5Parameter.type, 0,
							h5Parameter.type.length, "UTF-8").trim();

					String trig = "";
					if (h5Parameter.trig != null)
						trig = new String(h5Parameter.trig, 0,
								h5Parameter.trig.length, "UTF-8").trim();

					List<String> rules = null;
					if (h5Parameter.rules != null && h5Parameter.rule_size > 0) {
						rules = new ArrayList<String>();
						int len = h5Parameter.rules.length / h5Parameter.rule_size;
						for (int i = 0; i < h5Parameter.rule_size; i++) {
							String rule = new String(h5Parameter.rules, i
									* len, len).trim();
							rules.add(rule);
						}
					}
					LinkedHashMap<String, String> att = null;
					if (h5Parameter.attName != null
							&& h5Parameter.attValue != null
							&& h5Parameter.att_size > 0) {
						att = new LinkedHashMap<String, String>();
						int nameLen = h5Parameter.attName.length
								/ h5Parameter.att_size;
						int valueLen = h5Parameter.attValue.length
								/ h5Parameter.att_size;
						for (int i = 0; i < h5Parameter.att_size; i++) {
							String attName = new String(h5Parameter.attName, i
									* nameLen, nameLen, "UTF-8").trim();
							String attValue = new String(h5Parameter.attValue,
									i * valueLen, valueLen, "UTF-8").trim();
							att.put(attName, attValue);
						}
					}

					Parameter param = null;

					switch (type) {
					case "real":
						if (h5Parameter.rank == 0) {
							param = new ParameterDouble(paraName,
									Double.valueOf(h5Parameter.dvalue[0]), att, rules, trig);
						} else {
							List<Double> value = new ArrayList<Double>();
							for (double v : h5Parameter.dvalue) {
								value.add(v);
							}
							param = new ParameterDouble(paraName, value, att,
									rules, trig);
						}
						break;
					case "integer":
						if (h5Parameter.rank == 0) {
							param = new ParameterInt(paraName,
									Integer.valueOf(h5Parameter.ivalue[0]), att, rules, trig);
						} else {
							List<Integer> value = new ArrayList<Integer>();
							for (int v : h5Parameter.ivalue) {
								value.add(v);
							}
							param = new ParameterInt(paraName, value, att,
									rules, trig);
						}
						break;
					case "long":
						if (h5Parameter.rank == 0) {
							param = new ParameterLong(paraName,
									Long.valueOf(h5Parameter.lvalue[0]), att, rules, trig);
						} else {
							List<Long> value = new ArrayList<Long>();
							for (long v : h5Parameter.lvalue) {
								value.add(v);
							}
							param = new ParameterLong(paraName, value, att,
									rules, trig);
						}
						break;
					case "string":
						if (h5Parameter.rank == 0) {
							param = new ParameterString(paraName, new String(
									h5Parameter.value).trim(), att, rules, trig);
						} else {
							List<String> value = new ArrayList<String>();
							int len = h5Parameter.value.length
									/ h5Parameter.value_size;
							for (int i = 0; i < h5Parameter.value_size; i++) {
								String v = new String(h5Parameter.value, i
										* len, len, "UTF-8").trim();
								value.add(v);
							}
							param = new ParameterString(paraName, value, att,
									rules, trig);
						}
						break;
					}
					if (param != null)
						parameterSet.addParameter(param);
				}
				if (isVerify)
					checkMd5Code(ParameterSet.class.getSimpleName(),
							new String(h5ParameterSet.md5Code).trim(),
							parameterSet.toString());
				return parameterSet;
			}
			return null;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns "" unless exactly one ps record exists. A list filled by setWorkSpace holds two,
	 * activeps and statusps, so in that case this returns "".
	 */
	public String getPS() throws Exception {
		String ps = "";
		if (this.ps.size() == 1) {
			H5PS h5ps = this.ps.get(0);
			String name = new String(h5ps.fileType, 0, h5ps.fileType.length,
					"UTF-8").trim();
			ps = new String(h5ps.value, 0, h5ps.value.length, "UTF-8");
			if (isVerify)
				checkMd5Code(name, new String(h5ps.md5Code).trim(),ps.trim());
		}
		return ps;
	}

	/**
	 * Follows the same single-record rule as getPS(). setLog adds no record for an empty message,
	 * which also yields "".
	 */
	public String getLog() throws Exception {
		String logMessage = "";
		if (log.size() == 1) {
			H5Log h5log = log.get(0);
			String name = new String(h5log.fileType, 0, h5log.fileType.length,
					"UTF-8").trim();
			logMessage = new String(h5log.value, 0, h5log.value.length, "UTF-8");
			if (isVerify)
				checkMd5Code(name, new String(h5log.md5Code).trim(),logMessage.trim());
		}
		return logMessage;
	}

	/**
	 * Works on a sorted clone, so parameters are written in sorted order. The MD5 string comes
	 * from that sorted clone's toString(), and the name argument, not the set's own name, becomes
	 * the record name.
	 */
	public void setParameterSet(ParameterSet parameterSet, String name)
			throws Exception {
		try {
			String fileType = parameterSet.getClass().getSimpleName();

			ParameterSet tempSet = parameterSet.clone();
			tempSet.sort();
			
			String md5Code = MD5Check.getObjectMD5String(tempSet.toString());

			H5ParameterSet h5ParameterSet = new H5ParameterSet();
			h5ParameterSet.name = name.getBytes("UTF-8");
			h5ParameterSet.fileType = fileType.getBytes("UTF-8");
			h5ParameterSet.md5Code = md5Code.getBytes("UTF-8");

			for (Parameter param : tempSet.getParameters()) {
				setParameter(param, h5ParameterSet);
			}

			parameterSets.add(h5ParameterSet);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Each parameter becomes one record of UTF-8 buffers. A null value logs an error and returns
	 * before the record is added, so such parameters are not written at all.
	 */
	private void setParameter(Parameter parameter, H5ParameterSet h5ParameterSet)
			throws UnsupportedEncodingException {
		H5Parameter h5Parameter = new H5Parameter();
		String paramName = parameter.getName();
		String paramFileType = parameter.getClass().getSimpleName();
		String paramType = parameter.getType().toString();
		String paramTrig = parameter.getTrigger();

		h5Parameter.name = paramName.getBytes("UTF-8");
		h5Parameter.fileType = paramFileType.getBytes("UTF-8");
		h5Parameter.type = paramType.getBytes("UTF-8");
		if (paramTrig != null)
			h5Parameter.trig = paramTrig.getBytes("UTF-8");

		if (parameter.getRules() != null && !parameter.getRules().isEmpty()) {
			List<String> rules = parameter.getRules();
			int size = rules.size();
			// Rules are packed into slots as wide as the longest rule in UTF-8 bytes, padded with
			// zeros: "ab" and "cdef" give 4-byte slots and the 8 bytes "ab\0\0cdef". If every rule
			// is empty, maxLen is 0 and no rules are stored.
			int maxLen = getByteMaxLen(rules);
			if (maxLen > 0) {
				h5Parameter.rule_size = size;
				h5Parameter.rules = new byte[maxLen * size];
				for (int i = 0; i < size; i++) {
					String rule = rules.get(i);
					System.arraycopy(rule.getBytes("UTF-8"), 0, h5Parameter.rules,
							i * maxLen, rule.getBytes("UTF-8").length);
				}
			}
		}

		if (parameter.getAttributes() != null
				&& !parameter.getAttributes().isEmpty()) {
			Map<String, String> attributes = parameter.getAttributes();
			int size = attributes.size();
			// Keys and values get separate slot widths. Entries with a null key or value are
			// skipped, but att_size and the buffers still count them, so their slots stay
			// zero-filled at the end.
			int nameMaxLen = getByteMaxLenforKey(attributes);
			int valueMaxLen = getByteMaxLenforValue(attributes);
			if (nameMaxLen > 0 && valueMaxLen > 0) {
				h5Parameter.att_size = size;
				h5Parameter.attName = new byte[nameMaxLen * size];
				h5Parameter.attValue = new byte[valueMaxLen * size];
				int i = 0;
				for (String key : attributes.keySet()) {
					String value = attributes.get(key);
					if (value != null && key != null) {
						System.arraycopy(key.getBytes("UTF-8"), 0,
								h5Parameter.attName, i * nameMaxLen, key
										.getBytes("UTF-8").length);
						System.arraycopy(value.getBytes("UTF-8"), 0,
								h5Parameter.attValue, i * valueMaxLen, value
										.getBytes("UTF-8").length);
						i++;
					}
				}
			}
		}

		// Rank 1 marks a list value and 0 a scalar. getParameterSet reads a scalar back as element
		// 0 of a one-item array.
		if (parameter.IsArray()) {
			h5Parameter.rank = 1;
		} else {
			h5Parameter.rank = 0;
		}
		if (parameter.getValue() == null) {
			NmrLog4j.log("DataIO").error(
					"Value is null \uff01 Name is : " + paramName);
			return;
		}
		// List values must be CopyOnWriteArrayList instances, or these casts throw
		// ClassCastException.
		if (parameter instanceof ParameterDouble) {// double
			if (parameter.IsArray()) {
				@SuppressWarnings("unchecked")
				List<Double> value = (CopyOnWriteArrayList<Double>) parameter
						.getValue();
				h5Parameter.dvalue = new double[value.size()];
				for (int i = 0; i < value.size(); i++) {
					h5Parameter.dvalue[i] = value.get(i);
				}
			} else {
				h5Parameter.dvalue = new double[1];
				h5Parameter.dvalue[0] = (Double) parameter.getValue();
			}
		} else if (parameter instanceof ParameterInt) {// int
			if (parameter.IsArray()) {
				@SuppressWarnings("unchecked")
				List<Integer> value = (CopyOnWriteArrayList<Integer>) parameter
						.getValue();
				h5Parameter.ivalue = new int[value.size()];
				for (int i = 0; i < value.size(); i++) {
					h5Parameter.ivalue[i] = value.get(i);
				}
			} else {
				h5Parameter.ivalue = new int[1];
				h5Parameter.ivalue[0] = (Integer) parameter.getValue();
			}
		} else if (parameter instanceof ParameterLong) {// long
			if (parameter.IsArray()) {
				@SuppressWarnings("unchecked")
				List<Long> value = (CopyOnWriteArrayList<Long>) parameter
						.getValue();
				h5Parameter.lvalue = new long[value.size()];
				for (int i = 0; i < value.size(); i++) {
					h5Parameter.lvalue[i] = value.get(i);
				}
			} else {
				h5Parameter.lvalue = new long[1];
				h5Parameter.lvalue[0] = (Long) parameter.getValue();
			}
		} else if (parameter instanceof ParameterString) {// string
			if (parameter.IsArray()) {
				@SuppressWarnings("unchecked")
				List<String> value = (CopyOnWriteArrayList<String>) parameter
						.getValue();

				// String arrays use the same zero-padded slot layout as rules, with value_size
				// holding the count. A scalar string stores its bytes unpadded, with value_size 1.
				int maxLen = getByteMaxLen(value);
				h5Parameter.value_size = value.size();
				h5Parameter.value = new byte[value.size() * maxLen];
				for (int i = 0; i < value.size(); i++) {
					System.arraycopy(value.get(i).getBytes("UTF-8"), 0,
							h5Parameter.value, i * maxLen, value.get(i)
									.getBytes("UTF-8").length);
				}
			} else {
				String value = parameter.getStringValue();
				h5Parameter.value_size = 1;
				h5Parameter.value = value.getBytes("UTF-8");
			}
		}
		h5ParameterSet.parameters.add(h5Parameter);
	}

	/**
	 * Measures UTF-8 bytes rather than characters, because slots are sized in bytes: "µs" counts
	 * 3. A null or empty list gives 0.
	 */
	private int getByteMaxLen(List<String> value)
			throws UnsupportedEncodingException {
		if (value != null && !value.isEmpty()) {
			int maxLen = 0;
			for (String key : value) {
				int len = key.getBytes("UTF-8").length;
				if (maxLen < len)
					maxLen = len;
			}
			return maxLen;
		}
		return 0;
	}

	/**
	 * Null keys are skipped, so a map with only null keys yields 0, which setParameter treats as
	 * having no attributes.
	 */
	private int getByteMaxLenforKey(Map<String, String> att) throws UnsupportedEncodingException {
		if (att != null && !att.isEmpty()) {
			int maxLen = 0;
			for (String key : att.keySet()) {

				if (key == null)
					continue;

				int len = key.getBytes("UTF-8").length;
				if (maxLen < len)
					maxLen = len;
			}
			return maxLen;
		}
		return 0;
	}

	/**
	 * Null values are skipped, so a map whose values are all null yields 0 and no attributes are
	 * written.
	 */
	private int getByteMaxLenforValue(Map<String, String> att) throws UnsupportedEncodingException {
		if (att != null && !att.isEmpty()) {
			int maxLen = 0;
			for (String key : att.keySet()) {
				String value = att.get(key);
				if (value == null)
					continue;

				int len = value.getBytes("UTF-8").length;
				if (maxLen < len)
					maxLen = len;
			}
			return maxLen;
		}
		return 0;
	}

	/**
	 * Does nothing unless the argument is a WorkSpace. Writes the header fields, the two setPS
	 * records from getPulseSequence and the log, then each content item by type. The NmrDataSet
	 * test comes first, so any item that is an NmrDataSet is written only when named acquparas_ui
	 * or procparas_ui and never reaches the later branches. Routing records are not written here.
	 */
	public void setWorkSpace(NmrDataSet dataSet) throws Exception {
		if (dataSet instanceof WorkSpace) {
			WorkSpace workSpace = (WorkSpace) dataSet;

			this.name = workSpace.getName(); //工作区节点名称
			this.title = workSpace.getTitle().getBytes("UTF-8");
			this.dataVendor = workSpace.getVendor().toString().getBytes("UTF-8");
			this.fileType = WorkSpace.class.getSimpleName().getBytes("UTF-8");

			String activePs = workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
			String statusPs = workSpace.getPulseSequence(CommonStruct.ParaStatus.STATUS);
			setPS(activePs,"activeps","activeps");
			setPS(statusPs,"statusps","statusps");

			String log = workSpace.getLog();
			setLog(log.getBytes("UTF-8"));

			NmrData[] content = workSpace.getContents();
			for (NmrData nmrData : content) {
				if (nmrData instanceof NmrDataSet) {
					if ("acquparas_ui"
							.equals(nmrData.getName())
							|| "procparas_ui"
									.equals(nmrData.getName())) {
						setParaSetUI(nmrData, nmrData.getName());
					}
				} else if (nmrData instanceof ParameterSet) {
					setParameterSet((ParameterSet) nmrData, nmrData.getName());
				} else if (nmrData instanceof AbstractFidSpectrumData) {
					setNmrDataSet(nmrData, nmrData.getName());
				} else if (nmrData instanceof PeakList
						|| nmrData instanceof IntegralList) {
					setPeakIntelList(nmrData, nmrData.getName());
				}
			}
		}
	}

	/**
	 * Stores the trimmed text together with the MD5 of that same trimmed text, the form that getPS
	 * and getPS() verify. treePath becomes the record name, and type becomes its fileType.
	 */
	public void setPS(String activePs, String type, String treePath) throws UnsupportedEncodingException {
		H5PS activeH5ps = new H5PS();
		activeH5ps.name = treePath.getBytes("UTF-8");
		activeH5ps.fileType = type.getBytes("UTF-8");
		activeH5ps.md5Code = MD5Check.getMD5String(activePs.trim()).getBytes("UTF-8");
		activeH5ps.value = activePs.trim().getBytes("UTF-8");
		
		ps.add(activeH5ps);
	}

	/**
	 * Hashes the text exactly as given. Every call appends another record, and getRout reads only
	 * when there is exactly one.
	 */
	public void setRout(String routings) throws UnsupportedEncodingException {
		H5Rout routH5 = new H5Rout();
		routH5.name = "routings".getBytes("UTF-8");
		routH5.fileType = "routings".getBytes("UTF-8");
		routH5.md5Code = MD5Check.getMD5String(routings).getBytes("UTF-8");
		routH5.value = routings.getBytes("UTF-8");
		rout.add(routH5);
	}

	public void setRout(int currChannel,
			Map<Integer, Integer> recvnoChannelRelations) throws UnsupportedEncodingException {
		int channel = 1;
		int recv = 1;
		int fn = 1;
		// Example: currChannel 2 with {1=3} yields <currchannel value="2"/> and one <channel
		// recv="1" fn="3"/> line inside <routing>. Channel lines follow the map's iteration order.
		String routs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<routing>\n <currchannel value=\"";
		if (currChannel > 0 && !recvnoChannelRelations.isEmpty()) {
			channel = currChannel;
			routs += channel + "\"/>\n";
			for (Map.Entry<Integer, Integer> entry : recvnoChannelRelations
					.entrySet()) {
				recv = entry.getKey();
				fn = entry.getValue();
				routs += " <channel recv=\"" + recv + "\" fn=\"" + fn + "\"/>\n";
			}
		}
		routs += "</routing>\n";
		setRout(routs);
	}

	/**
	 * Edits an existing routing XML and appends it as a new record. With a null map, the
	 * currchannel value is compared first: an equal channel returns false and writes nothing,
	 * while a different one replaces the value. A currChannel of -1 instead merges one recv/fn
	 * pair into the channel list.
	 */
	public boolean setRout(String xmlRout, int currChannel,
			Map<Integer, Integer> recvnoChannelRelations) throws Exception {
		StringReader read = new StringReader(xmlRout);
		InputSource source = new InputSource(read);
		SAXBuilder sb = new SAXBuilder();
		// no external entities in the routing XML
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sb.build(source);

		if (recvnoChannelRelations == null) {
			Element currChannelEle = doc.getRootElement().getChild(
					"currchannel");
			if (currChannel == Integer.parseInt(currChannelEle
					.getAttributeValue("value"))) {
				return false;
			} else {
				currChannelEle.setAttribute("value", currChannel + "");
			}
		}

		if (currChannel == -1) {
			int recv = 0;
			int fn = 0;

			// Only the last map entry survives this loop, so one pair is merged per call.
			for (Map.Entry<Integer, Integer> entry : recvnoChannelRelations
					.entrySet()) {
				recv = entry.getKey();
				fn = entry.getValue();
			}
			Element rootEle = doc.getRootElement();
			List<Element> channelEle = rootEle.getChildren("channel");
			Element ele = null;
			boolean flag = false;
			// Any existing channel with the same fn throws "fnCanNotBeEqual". The first channel
			// with the same recv gets the new fn. If none matches, a new channel element is
			// appended, provided the list already had at least one channel. Example: channels
			// (1,3),(2,4) with {2=5} end as (1,3),(2,5).
			for (Element element : channelEle) {
				if (Integer.parseInt(element.getAttributeValue("fn")) == fn) {
					throw (new Exception("fnCanNotBeEqual"));
				}
				if (Integer.parseInt(element.getAttributeValue("recv")) == recv) {
					if (!flag) {
						element.setAttribute("fn", fn + "");
						flag = true;
					}
					continue;
				} else {
					if (ele == null) {
						ele = new Element("channel");
						ele.setAttribute("recv", recv + "");
						ele.setAttribute("fn", fn + "");
					}
				}
			}
			if (ele != null && !flag) {
				rootEle.addContent(ele);
				doc.setRootElement(rootEle);
			}
		}

		Format format = Format.getPrettyFormat();
		format.setEncoding("UTF-8");
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		xmlout.output(doc, bo);
		// The pretty-printed output is decoded with the platform default charset and trimmed, then
		// hashed in that trimmed form.
		xmlRout = bo.toString().trim();
		H5Rout routH5 = new H5Rout();
		routH5.name = "routings".getBytes("UTF-8");
		routH5.fileType = "routings".getBytes("UTF-8");
		routH5.md5Code = MD5Check.getMD5String(xmlRout).getBytes("UTF-8");
		routH5.value = xmlRout.getBytes("UTF-8");
		rout.add(routH5);
		return true;

	}

	/**
	 * An empty message adds nothing. The hash is taken over the decoded, trimmed text while value
	 * keeps the raw bytes, matching how getLog() trims before checking.
	 */
	public void setLog(byte[] logMessage) throws UnsupportedEncodingException {
		if (logMessage.length > 0) {
			H5Log logH5 = new H5Log();
			logH5.name = "log".getBytes("UTF-8");
			logH5.fileType = "log".getBytes("UTF-8");
			logH5.md5Code = MD5Check.getMD5String(new String(logMessage,"UTF-8").trim()).getBytes("UTF-8");
			logH5.value = logMessage;
			log.add(logH5);
		}
	}

	/**
	 * Deep-copies the contents through serialClone into a fresh NmrDataSet with the same name,
	 * then stores its Java serialization, the form that getParaSetUI reads back. No MD5 is
	 * computed. Every content item must be Serializable, and any failure becomes one HDFException
	 * without its cause.
	 */
	public void setParaSetUI(NmrData nmrDataSet, String name) throws HDFException {

		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		try {
			Object cloneObj = new NmrDataSet();
			NmrData[] contents = (NmrData[]) this
					.serialClone(((NmrDataSet) nmrDataSet).getContents());
			((NmrDataSet) cloneObj).addNmrData(Arrays.asList(contents));
			((NmrDataSet) cloneObj).setName(nmrDataSet.getName());
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(cloneObj);
			byte[] byteArray = bo.toByteArray();

			H5ParaSetUI paraSetUI = new H5ParaSetUI();
			paraSetUI.name = name.getBytes("UTF-8");
			paraSetUI.fileType = nmrDataSet.getName().getBytes("UTF-8");
			paraSetUI.value = byteArray;

			paraSetUIs.add(paraSetUI);
		} catch (Exception e) {
			throw (new HDFException(36, "Write ParaUI file failed!"));
		} finally {
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Anything that is not a PeakList is cast to IntegralList. Empty integral lists are skipped,
	 * while a peak list must yield at least one row, because value[0] sets the column count.
	 */
	public void setPeakIntelList(NmrData nmrData, String name)
			throws UnsupportedEncodingException {
		String fileType = "";
		double[][] value = null;
		if (nmrData instanceof PeakList) {
			PeakList peakList = (PeakList) nmrData;
			fileType = PeakList.class.getSimpleName();
			value = peakList.peakListToDoubleArray();
		} else {
			IntegralList integralList = (IntegralList) nmrData;
			if (integralList.getIntegrals().isEmpty())
				return;
			fileType = IntegralList.class.getSimpleName();
			value = integralList.integralListToDoubleArray();
		}
		H5PeakIntelList peakIntelList = new H5PeakIntelList();
		peakIntelList.name = name.getBytes("UTF-8");
		peakIntelList.fileType = fileType.getBytes("UTF-8");

		int dim1 = value.length;
		int dim2 = value[0].length;

		peakIntelList.value = new double[dim1 * dim2];
		peakIntelList.dim[0] = dim1;
		peakIntelList.dim[1] = dim2;

		// Flattens row-major: in a 2x3 table, [1][2] goes to index 1*3+2 = 5. Every row is assumed
		// to be as long as row 0.
		for (int i = 0; i < dim1; i++) {
			for (int j = 0; j < dim2; j++) {
				peakIntelList.value[i * dim2 + j] = value[i][j];
			}
		}
		peakIntelLists.add(peakIntelList);
	}

	/**
	 * The MD5 is taken over the packed bytes, the same bytes getNmrDataSet hashes before decoding.
	 * realPointNum and traceNum record the layout needed to unpack them.
	 */
	public void setNmrDataSet(NmrData nmrData, String name)
			throws HDFException, UnsupportedEncodingException {
		AbstractFidSpectrumData fidSpectrumData = (AbstractFidSpectrumData) nmrData;

		int traceNum = fidSpectrumData.getTraceNum();
		int pointNum = fidSpectrumData.getPointNum();
		String dimension = fidSpectrumData.getDimension().toString();
		String fileType = "";
		if (fidSpectrumData instanceof FidData) {
			fileType = FidData.class.getSimpleName();
		} else {
			fileType = SpectrumData.class.getSimpleName();
		}

		H5NmrDataSet nmrDataSet = new H5NmrDataSet();
		nmrDataSet.name = name.getBytes("UTF-8");
		nmrDataSet.fileType = fileType.getBytes("UTF-8");
		nmrDataSet.dimension = dimension.getBytes("UTF-8");
		nmrDataSet.realPointNum = pointNum;
		nmrDataSet.traceNum = traceNum;

		nmrDataSet.value = fidSpecEncrypt2(fidSpectrumData);
		
		String md5Code = MD5Check.getMD5String(nmrDataSet.value);
		nmrDataSet.md5Code = md5Code.getBytes("UTF-8");
		nmrDataSets.add(nmrDataSet);
	}

	/**
	 * Returns one [real, imaginary] pair of byte arrays per trace, each made by
	 * DataAdapter.floatArrayToBytes. Any failure becomes an HDFException.
	 */
	private byte[][][] fidSpecEncrypt(AbstractFidSpectrumData fidSpect)
			throws HDFException {
		int traceNum = fidSpect.getTraceNum();
		int pointNum = fidSpect.getPointNum();
		byte[][][] datas = new byte[traceNum][2][pointNum];

		try {
			for (int i = 0; i < traceNum; i++) {
				float[] imagData = fidSpect.getTrace(i).getImagData();
				float[] realData = fidSpect.getTrace(i).getRealData();

				byte[] imageDataByte = DataAdapter.floatArrayToBytes(imagData,
						0, imagData.length, true);
				byte[] realDataByte = DataAdapter.floatArrayToBytes(realData,
						0, imagData.length, true);
				datas[i][0] = realDataByte;
				datas[i][1] = imageDataByte;

			}

		} catch (Exception e) {
			throw (new HDFException(23,
					"Data Encryption failed!"));
		}
		return datas;
	}
	
	/**
	 * Packs all traces into one byte array: real parts of every trace first,
	 * then the imaginary parts.
	 * @param fidSpect
	 * @return
	 * @throws HDFException
	 */
	private byte[] fidSpecEncrypt2(AbstractFidSpectrumData fidSpect)
			throws HDFException {
		int traceNum = fidSpect.getTraceNum();
		int pointNum = fidSpect.getPointNum();
		
		//一个float是4个字节
		int byte_length = traceNum*pointNum*2*4;
		// Each float takes 4 bytes, so the buffer holds traceNum*pointNum*8 bytes, and that
		// product must fit in an int. Example: 2 traces of 3 points give 48 bytes, with trace 1's
		// real part at offset 12 and the imaginary parts of traces 0 and 1 at 24 and 36.
		byte[] datas = new byte[byte_length];
		
		try {
			for (int i = 0; i < traceNum; i++) {
				   
				float[] imagData = fidSpect.getTrace(i).getImagData();
				float[] realData = fidSpect.getTrace(i).getRealData();

				byte[] imageDataByte = DataAdapter.floatArrayToBytes(imagData, 0, imagData.length, true);
				byte[] realDataByte = DataAdapter.floatArrayToBytes(realData, 0, imagData.length, true);
				
				DataAdapter.copyBytes(datas,i*pointNum*4,realDataByte,0,realDataByte.length);
				DataAdapter.copyBytes(datas,byte_length/2+i*pointNum*4,imageDataByte,0,imageDataByte.length);
			}
		} catch (Exception e) {
			throw (new HDFException(23, "Data Encryption failed!"));
		}
		return datas;
	}

	/**
	 * Deep-copies an object by writing it with Java serialization and reading it back, so obj must
	 * be Serializable. A failure while closing any stream is rethrown as a plain Exception
	 * carrying only the message. Because that exception is thrown from finally, it replaces the
	 * result.
	 */
	private Object serialClone(Object obj) throws Exception {

		java.io.ByteArrayOutputStream bo = null;
		java.io.ObjectOutputStream oo = null;

		java.io.ByteArrayInputStream bi = null;
		java.io.ObjectInputStream oi = null;

		try {
			// write
			bo = new java.io.ByteArrayOutputStream();
			oo = new java.io.ObjectOutputStream(bo);
			oo.writeObject(obj);

			// read
			bi = new java.io.ByteArrayInputStream(bo.toByteArray());
			oi = new java.io.ObjectInputStream(bi);

			return oi.readObject();
		} finally {
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
			}
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
			}
			if (bi != null) {
				try {
					bi.close();
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
			}
			if (oi != null) {
				try {
					oi.close();
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Reads a record the same way getParaSetUI does but returns only the stored set's name, or ""
	 * when the object is not an NmrDataSet.
	 */
	public String getParaSetUIName(H5ParaSetUI h5ParaSetUI) throws HDFException {
		ByteArrayInputStream bi = null;
		ObjectInputStream oi = null;
		NmrDataSet nmrData = null;

		try {
			bi = new ByteArrayInputStream(h5ParaSetUI.value);
			oi = WnmrIn.createDataObjectInputStream(bi);
			Object readObject = oi.readObject();
			if (readObject instanceof NmrDataSet) {
				nmrData = (NmrDataSet) readObject;
				return nmrData.getName();
			}
			return "";
		} catch (Exception e) {
			throw (new HDFException(37,
					"[StructWorkSpace::getParaSetUI] failed!"));
		} finally {
			try {
				if (bi != null)
					bi.close();
				if (oi != null)
					oi.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
