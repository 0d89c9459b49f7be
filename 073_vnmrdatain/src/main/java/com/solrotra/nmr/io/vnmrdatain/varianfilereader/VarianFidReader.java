/*
 * Reads a Varian fid directory, which holds a text procpar parameter file and a binary fid file
 * made of a 32-byte big-endian header followed by data blocks. readFid hands the whole fid file to
 * readFidFile and wraps the result. readPartFid3D chains the other methods: get_parameter parses
 * procpar into a name-keyed map, and find_shape and find_torder derive the dimension sizes and
 * trace ordering from that map. get_fileheader and fileheader2dic then decode the binary header,
 * find_dtype and checkItemsize fix the point encoding, and i2t maps each (f1, f2) index to a trace
 * number used to seek in the file. The only state kept between calls is the directory path given
 * to the constructor.
 */
package com.solrotra.nmr.io.vnmrdatain.varianfilereader;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.io.vnmrdatain.varianreade.VarianReadDataCommon;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class VarianFidReader extends VarianReadDataCommon {

	private transient Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Holds the directory, not the file itself; "fid" and "procpar" are appended to it wherever
	 * they are opened.
	 */
	private String fidFilePath;
	final String STRINGSEPARATOR = "---";
	/**
	 * Word-kind selectors for readFile and byteToArrayByType: long and float read 4 bytes per
	 * value, short reads 2.
	 */
	final String TYPE_LONG = "long";
	final String TYPE_SHORT = "short";
	final String TYPE_FLOAT = "float";
	/**
	 * Big-endian type codes returned by find_dtype and compared by checkItemsize,
	 * byteToArrayByRealType and byteArrayToValue.
	 */
	final String DTYPE_INT32 = ">i4";
	final String DTYPE_INT16 = ">i2";
	final String DTYPE_FLOAT32 = ">f4";
	
	public VarianFidReader(String fidFilePath) {
		this.fidFilePath = fidFilePath;
	}
	
	/**
	 * Returns null when the fid file is absent or readFidFile yields null; otherwise returns a
	 * FidData named "fid" holding those traces.
	 */
	public FidData readFid() {
		String fidPathName = fidFilePath + File.separator + "fid";
		File fidFile = new File(fidPathName);
		if (!fidFile.exists()) {
			log.error("Fid file doesn't exist.");
			return null;
		}
		List<Trace> fidTraces = readFidFile(fidPathName);
		if (fidTraces == null) {
			log.error("Get Valid fid failed!");
			return null;
		}
		FidData fidData = new FidData("fid");
		if (fidData != null) {
			fidData.addTraces(fidTraces);
		}
		return fidData;
	}

	/**
	 * Fills traces 0..f2Num-1 of fidSpec with the row at indexF1 of the first dimension,
	 * converting every value to float. Returns false if the fid file is missing, if there is more
	 * than one trace per block, or if any exception occurs (it is logged). The caller must supply
	 * at least f2Num traces, each with real and imaginary arrays of at least np/2 entries.
	 */
	public boolean readPartFid3D(AbstractFidSpectrumData fidSpec, int indexF1) {
		RandomAccessFile accessFile = null;
		try {
			String fidPathName = this.fidFilePath + File.separator + "fid";
			File fidFile = new File(fidPathName);
			if (!fidFile.exists()) {
				log.error("Fid file doesn't exist.");
				return false;
			}
			Map<String, Map<String, String>> pdic = get_parameter(new File(this.fidFilePath, "procpar").toString());
			// find_shape puts the outermost dimension first, so entry 0 is treated as f1 and entry
			// 1 as f2.
			List<Integer> shape = find_shape(pdic);
			String torder = find_torder(pdic, shape);
			int f1Num = shape.get(0);
			int f2Num = shape.get(1);
			
			// i2t is given only this two-entry shape, so each trace index is the pair (indexF1,
			// j).
			int [] shapeTemp = new int [2];
			shapeTemp[0] = f1Num;
			shapeTemp[1] = f2Num;
			// The header is read through its own stream and closed before the random-access reads
			// begin.
			FileInputStream fileInputStream = new FileInputStream(fidFile);
			List<Object> fileheader = get_fileheader(fileInputStream);
			Map<String, Integer> dic = fileheader2dic(fileheader);
			fileInputStream.close();
			String dt = find_dtype(dic); // 确定数据类型
			// np counts single values, and each complex point takes two of them, so every trace
			// carries np/2 complex points.
			int pts = dic.get("np");
			int nbheaders = dic.get("nbheaders");
			int nTraces = dic.get("ntraces");
			// With one trace per block, the trace number from i2t is also the block number used in
			// the seek below.
			if (nTraces != 1){
				return false;
			}
			Object[][] data = new Object[f2Num][pts];
			int dtItemSize = checkItemsize(dt);
			String funcName = torder2i2t(torder);
			// Data bytes per trace; for example, np=2048 with int16 values gives 4096 bytes.
			int bsize = pts * dtItemSize; 
			accessFile = new RandomAccessFile(fidPathName, "r");
			// Each block is its nbheaders 28-byte headers followed by the trace data; with
			// nbheaders=1 this is 4096+28 = 4124 bytes.
			long blockSize = bsize + 28 * nbheaders;
			for (int j = 0; j < f2Num; j++){
				// 计算(indexF1, j)对应的trace号
				int ntrace = i2t(shapeTemp, new int [] {indexF1, j}, funcName);
				// 跳过32字节文件头，定位到对应trace，跳过全部28字节块头后读取数据
				long traceIndex = 32L + ntrace * blockSize; 
				// Offset is 32 + ntrace*blockSize, computed in long because blockSize is long;
				// ntrace=3 gives 32+3*4124 = 12404.
				accessFile.seek(traceIndex);
				// Reads and discards the block headers only to move the file pointer onto the
				// data.
				accessFile.read(new byte[28 * nbheaders]);
				byte[] traceData = new byte[bsize]; 
				accessFile.read(traceData);
				List<Object> valueList = new ArrayList<Object>();
				// The list holds boxed Integer, Short or Float values, so each value goes through
				// toString and Float.valueOf below.
				valueList = this.byteToArrayByRealType(traceData, dt, valueList);
				// List.toArray reuses data[j] when it has room for the list, that is, up to pts
				// elements.
				data[j] = valueList.toArray(data[j]);
				// Values are interleaved: position 2i is the real part and 2i+1 the imaginary part
				// of point i.
				for (int i = 0; i < pts/2; i++){
					fidSpec.getTrace(j).getRealData()[i] = Float.valueOf(data[j][i*2].toString());
					fidSpec.getTrace(j).getImagData()[i] = Float.valueOf(data[j][i*2+1].toString());
				}
			}
			accessFile.close();
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to read file " + this.fidFilePath);
			return false;
		} finally {
			// Covers the paths where an exception or early return happens after the file was
			// opened.
			if (accessFile != null) {
				try {
					accessFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 获取procpar属性
	 * @param filePath
	 * @return
	 */
	public Map<String, Map<String, String>> get_parameter(String filePath) {
		// Each parameter in procpar spans an 11-field attribute line, then a value line that
		// begins with the value count, then for string parameters (basictype 2) count-1 further
		// quoted lines, and finally an enumeration line. Entries keep file order and are keyed by
		// name, so a repeated name replaces the earlier entry. Multiple values are stored as one
		// space-joined string. After an I/O error the map read so far is returned.
		Map<String, Map<String, String>> paramAttributeTotle = new LinkedHashMap<String, Map<String, String>>();

		InputStream fileStream = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fileStream = new FileInputStream(filePath);
			isr = new InputStreamReader(fileStream);
			br = new BufferedReader(isr);
			String currentLine = "";
			while ((currentLine = br.readLine()) != null) {
				Map<String, String> paramAttribute = new LinkedHashMap<String, String>();
				// 名字
				String[] line = currentLine.split(" ");
				paramAttribute.put("name", line[0]);
				// 子类型
				paramAttribute.put("subtype", line[1]);
				// 基本类型
				paramAttribute.put("basictype", line[2]);
				// 最大值
				paramAttribute.put("maxvalue", line[3]);
				// 最小值
				paramAttribute.put("minvalue", line[4]);
				// 步长值
				paramAttribute.put("stepsize", line[5]);
				// 组
				paramAttribute.put("Ggroup", line[6]);
				paramAttribute.put("Dgroup", line[7]);
				// 保护
				paramAttribute.put("protection", line[8]);
				// 是否启用
				paramAttribute.put("active", line[9]);
				// 内存地址
				paramAttribute.put("intptr", line[10]);

				currentLine = br.readLine(); // 下一行，首项为值的个数
				// The count is only needed by the basictype 2 branch, which uses it to know how
				// many extra lines to read.
				int num = Integer.valueOf(currentLine.split(" ")[0]);

				List<String> values = new ArrayList<String>();
				// values key, attrList value
				if (paramAttribute.get("basictype").equals("1")) {// 基本类型为1
					// For numeric parameters all values sit on the count line after the count; for
					// example "1 2048" stores "2048".
					String[] valueTmp = currentLine.split(" ");
					for (int i = 0; i < valueTmp.length - 1; i++) {
						values.add(valueTmp[i + 1]);
					}
				} else if (paramAttribute.get("basictype").equals("2")) {// 基本类型为2，其余值在后续行的引号中
					// The first string value is on the count line and keeps its quotes; each later
					// value is the text between the first pair of quotes on its own line.
					String[] valueTmp = currentLine.split(" ");
					for (int i = 0; i < valueTmp.length - 1; i++) {
						values.add(valueTmp[i + 1]);
					}
					for (int i = 0; i < num - 1; i++) {
						currentLine = br.readLine();
						// The -1 limit keeps trailing empty fields, so a line holding "" still has
						// an element at [1], the empty string.
						String values2 = currentLine.split("\"", -1)[1];
						values.add(values2);
					}
				}
				// Any basictype other than 1 or 2 leaves "values" as the empty string.
				paramAttribute.put("values", String.join(" ", values));

				currentLine = br.readLine(); // 下一行。enumerable 可枚举
				// The first token of this line is the number of enumerated values; "0" means the
				// line has no enumeration entries.
				paramAttribute.put("enumerable", currentLine.split(" ")[0]);
				if (!paramAttribute.get("enumerable").equals("0")) {
					// enumerable数字不为0，有可枚举
					// enumerables key, enumeratorList value
					if (paramAttribute.get("basictype").equals("1")) {
						String[] strTmp = currentLine.split(" ");
						List<String> enumerablesTmp = new ArrayList<String>();
						for (int i = 0; i < strTmp.length - 1; i++) {
							enumerablesTmp.add(strTmp[i + 1]);
						}
						paramAttribute.put("enumerables", String.join(" ", enumerablesTmp));
					} else if (paramAttribute.get("basictype").equals("2")) {
						String[] strTmp = currentLine.split(" ");
						List<String> enumerablesTmp = new ArrayList<String>();
						// For string parameters only every other token after the count is kept:
						// tokens 1, 3, 5 and so on.
						for (int i = 0; i < strTmp.length - 1; i = i + 2) {
							enumerablesTmp.add(strTmp[i + 1]);
						}
						paramAttribute.put("enumerables", String.join(" ", enumerablesTmp));
					}
				}
				// 属性和值都塞进去，可以直接用名字拿到
				paramAttributeTotle.put(paramAttribute.get("name"), paramAttribute);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
				if (isr != null)
					isr.close();
				if (fileStream != null)
					fileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return paramAttributeTotle;
	}
	
	/**
	 * 确定脉冲数据的形状
	 * 
	 * 
	 * @param pdic
	 * @return
	 */
	public List<Integer> find_shape(Map<String, Map<String, String>> pdic) {
		// Builds the shape from innermost to outermost by inserting at position 0. It starts with
		// np/2 complex points. When seqcon is present only nv, nv2 and nv3 are added and the
		// method returns before the ni checks. Example: np=2048, ni=64 and phase "1 2" give [128,
		// 1024]. Returns null if np is missing or not a single integer.
		List<Integer> shape = new ArrayList<Integer>();
		try {
			int bitsize = 2;// 固定值2，实部虚部各一个点
			// Integer.valueOf parses the whole values string, so an np holding several values
			// throws and the method returns null.
			shape.add((Integer.valueOf(pdic.get("np").get("values"))) / bitsize); // np是点数，f2的维度
		} catch (Exception e) {
			System.out.println("shape cannot be determined.");
			return null;
		}
		if (pdic.containsKey("array")) {// 检查字典中是否含有这个键array
			// 处理f1, arrayed parameters
			String[] array_name_tmp = pdic.get("array").get("values").split(" ")[0].replace("\"", "").split(",");
			String array_name = array_name_tmp[array_name_tmp.length - 1];// 取array中最后一个参数名
			// An arrayed phase parameter adds no dimension here, because phase counts enter
			// through the ni multipliers below.
			if (!array_name.startsWith("phase") && pdic.containsKey(array_name)) {
				shape.add(0, pdic.get(array_name).get("values").split(" ").length);// 按值的个数插入shape的f1部分
			}
		}

		if (pdic.containsKey("seqcon")) {// 处理f1, 具体处理方式要看seqcon
			if (pdic.containsKey("nv")) {
				// get the value and make sure we have a nv greater than 1
				int valuetmp = Integer.valueOf(pdic.get("nv").get("values").split(" ")[0]);
				// An nv of 1 or less adds no dimension.
				int maxValue = (valuetmp > 1) ? valuetmp : 1;// 这里有个最值计算，nv小于1则按1算
				if (maxValue > 1)
					shape.add(0, maxValue);
			}
			if (pdic.containsKey("nv2")) {
				int valuetmp = Integer.valueOf(pdic.get("nv2").get("values").split(" ")[0]);
				int maxValue = (valuetmp > 1) ? valuetmp : 1;// 这里有个最值计算，nv2小于1则按1算
				if (maxValue > 1)
					shape.add(0, maxValue);
			}
			if (pdic.containsKey("nv3")) {
				int valuetmp = Integer.valueOf(pdic.get("nv3").get("values").split(" ")[0]);
				int maxValue = (valuetmp > 1) ? valuetmp : 1;// 这里有个最值计算，nv3小于1则按1算
				if (maxValue > 1)
					shape.add(0, maxValue);
			}
			return shape;
		}

		if (pdic.containsKey("ni")) {// 这几个值并不是一定会同时有
			// Each increment gets two traces unless a phase parameter exists, in which case its
			// value count is used; for example ni=64 with phase "1 2" gives 128.
			int multi = 2;
			if (pdic.containsKey("phase")) {
				multi = pdic.get("phase").get("values").split(" ").length;
			}
			int valuetmp = Integer.valueOf(pdic.get("ni").get("values").split(" ")[0]);
			int maxValue = (valuetmp > 1) ? valuetmp : 1;// 这里有个最值计算，ni小于1则按1算
			shape.add(0, maxValue * multi);// 插在0维，即f1的位置
		}
		if (pdic.containsKey("ni2")) {
			int multi = 2;
			if (pdic.containsKey("phase2")) {
				multi = pdic.get("phase2").get("values").split(" ").length;
			}
			int valuetmp = Integer.valueOf(pdic.get("ni2").get("values").split(" ")[0]);
			int maxValue = (valuetmp > 1) ? valuetmp : 1;// 这里有个最值计算，ni2小于1则按1算
			shape.add(0, maxValue * multi);// 插在0维，即f1的位置
		}
		if (pdic.containsKey("ni3")) {
			int multi = 2;
			if (pdic.containsKey("phase3")) {
				multi = pdic.get("phase3").get("values").split(" ").length;
			}
			int valuetmp = Integer.valueOf(pdic.get("ni3").get("values").split(" ")[0]);
			int maxValue = (valuetmp > 1) ? valuetmp : 1;// 这里有个最值计算，ni3小于1则按1算
			shape.add(0, maxValue * multi);// 插在0维，即f1的位置
		}

		return shape;
	}
	
	/**
	 * 查找 trace顺序信息. 决定了数据是flat（f）, opposite（o）, 还是 regular（r）.
	 *
	 * Varian数据通常存储在一个独立状态的相位循环中，算法中用到的相位
	 *
	 * f –决定了给定步长的trace是连续排列存储在文件中的。
	 *
	 * o——数据通常按2d或3d排列，相位在不同维度上的相位循环排列。
	 *
	 * r——排列与opposite类似，但条件是任意给定trace内部的数据顺序相同
	 *
	 *
	 * Varian的相位循环顺序由array参数确定，而每个维度上的数据排列方式由fid
	 * 文件中的顺序决定，决定以上哪种排列算法实际上也取决于维度数目的大小。
	 *
	 *
	 * @param dic
	 * @param shape
	 * @return
	 */
	public String find_torder(Map<String, Map<String, String>> dic, List<Integer> shape) {
		// determine the trace ordering (torder) from *dic* and data dimension
		int ndim = shape.size();
		// One- and two-dimensional data is always read in flat order.
		if (ndim < 3)
			return "f";
		if (dic.containsKey("array") == false) {
			System.out.println("no array in dictionary, torder set to 'r'");
			return "r";
		}

		// check the phase cycle order for 3D and 4D datasets
		String valueTmp = dic.get("array").get("values").split(" ")[0];
		// Drops the first and last characters, which are the quotes around the array list.
		valueTmp = valueTmp.substring(1, valueTmp.length() - 1);
		String[] al = valueTmp.split(",");

		// determine if array contains any phase parameter
		boolean flag = true;
		// flag stays true only if no array entry starts with "phase".
		for (String s : al) {
			if (s.startsWith("phase")) {
				flag = false;
				break;
			}
		}
		// if array has no phase parameter, the arrayed dimension is not a
		// phase dimension, so decrement the ndim
		if (flag) {
			// The arrayed dimension is not a phase dimension, so it is not counted when choosing
			// the order.
			ndim = ndim - 1;
			if (ndim < 3)
				return "f";
		}

		// don't check longer phases yet
		if (ndim == 3) {
			int phaseIndex = -1, phase2Index = -1;
			for (int i = 0; i < al.length; i++) {
				if (al[i].equals("phase"))
					phaseIndex = i;
				if (al[i].equals("phase2"))
					phase2Index = i;
			}

			// Example: array "phase2,phase" puts phase after phase2 and gives "r"; "phase,phase2"
			// gives "o".
			if (phaseIndex >= 0 && phase2Index >= 0) {
				// we have both phase and phase2, determine the phase order
				if (phaseIndex > phase2Index)
					return "r";
				else
					return "o";
			} else {
				System.out.println("missing phase order, torder set to 'r'");
				return "r";
			}
		} else if (ndim == 4) {
			int phaseIndex = -1, phase2Index = -1, phase3Index = -1;
			for (int i = 0; i < al.length; i++) {
				if (al[i].equals("phase"))
					phaseIndex = i;
				else if (al[i].equals("phase2"))
					phase2Index = i;
				else if (al[i].equals("phase3"))
					phase3Index = i;
			}

			// Strictly descending positions (phase3 first) give "r", strictly ascending give "o",
			// and any other arrangement falls back to "r".
			if (phaseIndex >= 0 && phase2Index >= 0 && phase3Index >= 0) {
				// have all three phases, determine the phase order
				if (phaseIndex > phase2Index && phase2Index > phase3Index)
					return "r";
				else if (phaseIndex < phase2Index && phase2Index < phase3Index)
					return "o";
				else {
					System.out.println("missing phase order, torder set to 'r'");
					return "r";
				}
			} else {
				System.out.println("missing phase order, torder set to 'r'");
				return "r";
			}
		} else {
			// ndim > 4
			System.out.println("No trace ordering for" + String.valueOf(ndim) + "dimensional data, torder set to 'r'");
			return "r";
		}
	}

	
	/**
	 * 确定数据类型
	 * 
	 * @param dic
	 * @return
	 */
	private String find_dtype(Map<String, Integer> dic) {
		// Float is tested first, so a header with both S_FLOAT and S_32 set is read as float; when
		// neither flag is set, 16-bit integers are assumed.
		if (dic.get("S_FLOAT") == 1)
			return DTYPE_FLOAT32;// 浮点型
		if (dic.get("S_32") == 1)
			return DTYPE_INT32; // 大端32整型
		return DTYPE_INT16; // 大端16整型
	}
	
	/**
	 * 获取fid文件头部信息
	 * 
	 * @param fileInputStream
	 * @return
	 */
	public List<Object> get_fileheader(FileInputStream fileInputStream) {
		// 根据short、long数据类型切分文件头
		List<Object> valueList = new ArrayList<Object>();
		// Six 4-byte fields, two 2-byte fields and one 4-byte field add up to the 32 bytes that
		// readPartFid3D skips; the reads must stay in this order because the stream is sequential.
		valueList.addAll(readFile(fileInputStream, 6, TYPE_LONG));
		valueList.addAll(readFile(fileInputStream, 2, TYPE_SHORT));
		valueList.addAll(readFile(fileInputStream, 1, TYPE_LONG));
		return valueList;
	}
	
	/**
	 * 输入流读取字节型，按type类型切分长度
	 * 
	 * @param fileInputStream
	 * @param num
	 * @param type
	 * @return
	 */
	public List<Object> readFile(FileInputStream fileInputStream, int num, String type) {
		// 根据short、long、float数据类型切分
		List<Object> valueList = new ArrayList<Object>();
		try {
			// Reads num values of the chosen width in one read call. An unknown type returns null,
			// and an IOException is printed before the list gathered so far is returned.
			if (type.equals(TYPE_LONG)) {
				byte buf[] = new byte[4 * num];
				fileInputStream.read(buf);
				byteToArrayByType(buf, type, valueList);
			} else if (type.equals(TYPE_SHORT)) {
				byte buf[] = new byte[2 * num];
				fileInputStream.read(buf);
				byteToArrayByType(buf, type, valueList);
			} else if (type.equals(TYPE_FLOAT)) {
				byte buf[] = new byte[4 * num];
				fileInputStream.read(buf);
				byteToArrayByType(buf, type, valueList);
			} else {
				System.err.println("Does not support reading this type");
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return valueList;
	}
	
	/**
	 * 把byte数组，按类型切分放到list中
	 * 
	 * @param byteArray
	 * @param type
	 * @param valueList
	 * @return
	 */
	public List<Object> byteToArrayByType(byte byteArray[], String type, List<Object> valueList) {
		// Splits the buffer into big-endian words, appending them to the caller's list, which is
		// also the return value. copyOfRange pads a trailing partial word with zero bytes.
		if (type.equals(TYPE_LONG)) {
			for (int i = 0; i < byteArray.length; i += 4) {
				byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
				// byteArrayToLong returns int, so the list holds Integer, which is what
				// fileheader2dic casts to.
				Object value = (Object) byteArrayToLong(valueTmp);
				valueList.add(value);
			}
		} else if (type.equals(TYPE_SHORT)) {
			for (int i = 0; i < byteArray.length; i += 2) {
				byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 2);
				// Shorts are not sign-extended, so they become Integers from 0 to 65535.
				Object value = (Object) byteArrayToShort(valueTmp);
				valueList.add(value);
			}
		} else if (type.equals(TYPE_FLOAT)) {
			for (int i = 0; i < byteArray.length; i += 4) {
				byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
				Object value = (Object) byteArrayToFloat(valueTmp);
				valueList.add(value);
			}
		} else {
			System.err.println("This type is not currently supported");
			return valueList;
		}
		return valueList;
	}
	
	/**
	 * 文件头数值转key-value对
	 * 
	 * @param valueList
	 * @return
	 */
	public Map<String, Integer> fileheader2dic(List<Object> valueList) {
		// Indices follow the read order in get_fileheader: 0 to 5 are the 4-byte fields, 6 and 7
		// are the 2-byte fields, and 8 is the last 4-byte field.
		Map<String, Integer> dic = new LinkedHashMap<String, Integer>();
		dic.put("nblocks", (Integer) valueList.get(0));// 每个fid文件中的块数
		dic.put("ntraces", (Integer) valueList.get(1));// 每个数据块中trace数
		dic.put("np", (Integer) valueList.get(2));// 点数
		dic.put("ebytes", (Integer) valueList.get(3));// 每个点占用的字节数
		dic.put("tbytes", (Integer) valueList.get(4));// 每个trace占用的字节数
		dic.put("bbytes", (Integer) valueList.get(5));// 每块占用的字节数

		dic.put("vers_id", (Integer) valueList.get(6));
		dic.put("status", (Integer) valueList.get(7));

		dic.put("nbheaders", (Integer) valueList.get(8));

		// obtain boolean values form status parameters
		dic.put("S_DATA", ((dic.get("status") & 0x1) / 0x1));
		dic.put("S_SPEC", ((dic.get("status") & 0x2) / 0x2));
		dic.put("S_32", ((dic.get("status") & 0x4) / 0x4));
		dic.put("S_FLOAT", ((dic.get("status") & 0x8) / 0x8));
		dic.put("S_COMPLEX", ((dic.get("status") & 0x10) / 0x10));
		dic.put("S_HYPERCOMPLEX", ((dic.get("status") & 0x20) / 0x20));
		dic.put("S_ACQPAR", ((dic.get("status") & 0x80) / 0x80));
		dic.put("S_SECND", ((dic.get("status") & 0x100) / 0x100));
		dic.put("S_TRANSF", ((dic.get("status") & 0x200) / 0x200));
		dic.put("S_NP", ((dic.get("status") & 0x800) / 0x800));
		dic.put("S_NF", ((dic.get("status") & 0x1000) / 0x1000));
		dic.put("S_NI", ((dic.get("status") & 0x2000) / 0x2000));
		dic.put("S_NI2", ((dic.get("status") & 0x4000) / 0x4000));
		return dic;
	}
	
	
	/**
	 * 根据数据类型返回每个数据点占用的字节数
	 * 
	 * @param dt
	 * @return
	 */
	private int checkItemsize(String dt) {
		// Bytes per value for each type code; an unknown code returns -1.
		if (dt.equals(DTYPE_FLOAT32))
			return 4;// 浮点型数据，读4个字节
		if (dt.equals(DTYPE_INT32))
			return 4;// 大端32整型，读4个字节
		if (dt.equals(DTYPE_INT16))
			return 2;// 大端16整型，读2个字节
		return -1;
	}

	
	/**
	 * 把byte数组，按数据类型切分放到list中
	 * 
	 * @param byteArray
	 * @param realType
	 * @param valueList
	 * @return
	 */
	public List<Object> byteToArrayByRealType(byte byteArray[], String realType, List<Object> valueList) {
		// 根据不同的type格式，正确组合bit，整型
		if (realType.equals(DTYPE_INT32)) {
			for (int i = 0; i < byteArray.length; i += 4) {
				byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
				Object value = byteArrayToValue(valueTmp, realType);
				valueList.add(value);
			}
		} else if (realType.equals(DTYPE_INT16)) {
			for (int i = 0; i < byteArray.length; i += 2) {
				byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 2);
				Object value = byteArrayToValue(valueTmp, realType);
				valueList.add(value);
			}
		}
		// 根据不同的type格式，正确组合bit，float类型
		if (realType.equals(DTYPE_FLOAT32)) {
			for (int i = 0; i < byteArray.length; i += 4) {
				byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
				Object value = byteArrayToValue(valueTmp, realType);
				valueList.add(value);
			}
		} else {

			return valueList;
		}

		return valueList;

	}

	/**
	 * 把byte[]拼接起来，转换成float类型
	 * 
	 * @param data
	 */
	public float byteArrayToFloat(byte[] data) {
		// Builds the int most-significant byte first and reinterprets its bits as a float; bytes
		// 3F 80 00 00 give 1.0f.
		int value = 0;
		// 由高位到低位
		for (int i = 0; i < 4; i++) {
			value <<= 8;
			value |= (data[i] & 0xff);
		}
		return Float.intBitsToFloat(value);
	}

	/**
	 * 把byte[]拼接起来，转换成number类型
	 * 
	 * @param data
	 * @param dtype
	 * @return
	 */
	public Object byteArrayToValue(byte[] data, String dtype) {
		// 根据不同的type格式，正确组合bit
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		Object value = 0;
		try {
			if (dtype.equals(DTYPE_INT32)) {
				value = dis.readInt();
			} else if (dtype.equals(DTYPE_INT16)) {
				value = dis.readShort();
			} else if (dtype.equals(DTYPE_FLOAT32)) {
				value = dis.readFloat();
			}
			dis.close();
		} catch (IOException e) {
			try {
				dis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 把byte[]拼接起来，转化成long类型
	 * 
	 * @param data
	 * @return
	 */
	public int byteArrayToLong(byte[] data) {
		// Big-endian assembly: bytes 00 00 01 00 give 256, and FF FF FF FF give -1 because the
		// value fills all 32 bits of the int.
		int value = 0;
		// 由高位到低位
		for (int i = 0; i < 4; i++) {
			value <<= 8;
			value |= (data[i] & 0xff);

		}
		return value;
	}

	/**
	 * 把byte[]拼接起来，转换成short类型
	 * 
	 * @param data
	 */
	public int byteArrayToShort(byte[] data) {
		// Only 16 bits are filled, so FF FF gives 65535 rather than -1.
		int value = 0;
		// 由高位到低位
		for (int i = 0; i < 2; i++) {
			value <<= 8;
			value |= (data[i] & 0xff);
		}
		return value;
	}

	/** 判断给定torder按哪种方式转码 */
	private String torder2i2t(String torder) {
		// Turns the short or long order names into the helper names that i2t dispatches on; an
		// unknown name returns null.
		if (torder.equals("index2trace_flat") || torder.equals("index2trace_opp") || torder.endsWith("index2trace_reg")) {
			return torder;
		} else if (torder.equals("flat") || torder.equals("f")) {
			return "index2trace_flat";
		} else if (torder.equals("opposite") || torder.equals("o")) {
			return "index2trace_opp";
		} else if (torder.equals("opporegularsite") || torder.equals("r")) {
			return "index2trace_reg";
		} else {
			System.out.println("unknown torder" + torder);
			return null;
		}
	}

	/**
	 * 按funcName指定的方式计算索引对应的trace号
	 * 
	 * 
	 * @param shape
	 * @param index
	 * @param funcName
	 * @return
	 */
	public int i2t(int shape[], int index[], String funcName) {
		// An unrecognized funcName leaves the result at 0.
		int value = 0;
		if (funcName.equals("index2trace_flat")) {
			value = index2trace_flat(shape, index);
		} else if (funcName.equals("index2trace_opp")) {
			value = index2trace_opp(shape, index);
		} else if (funcName.equals("index2trace_reg")) {
			value = index2trace_reg(shape, index);
		}

		return value;
	}

	public static void main(String[] args) {
		
	}

	/**
	 * 计算索引号ntrace，对应shape，按r方式读取数据
	 * 
	 * @param shape
	 * @param ntrace
	 * @return
	 */
	public static int[] trace2index_reg(int[] shape, int ntrace) {
		// Inverse of index2trace_reg. The low n bits of ntrace (with n dimensions) pick the phase
		// bits, and the rest index the half-size shape. Example: shape [4,6] and ntrace 13 give
		// quotient 3 and remainder 1, so to_add=[0,1] and base=[1,0], which yields [2,1].
		int quotient, remainder;
		int shapeLength = shape.length;
		quotient = (int) Math.floor(ntrace / Math.pow(2, shapeLength));
		remainder = (int) (ntrace % Math.pow(2, shapeLength));
		int[] shapeTmp = new int[shapeLength];
		for (int i = 0; i < shapeLength; i++) {
			shapeTmp[i] = 2;
		}
		int[] to_add = trace2index_flat(shapeTmp, remainder);
		int[] pshape = new int[shapeLength];

		for (int i = 0; i < shapeLength; i++) {
			pshape[i] = (int) Math.floor(shape[i] / 2);
		}
		int[] base = trace2index_flat(pshape, quotient);
		int min = base.length < to_add.length ? base.length : to_add.length;
		List<Integer> total = new ArrayList<Integer>();
		for (int i = 0; i < min; i++) {
			total.add(2 * base[i]  + to_add[i]);
		}

		return total.stream().mapToInt(Integer::valueOf).toArray();
	}

	/**
	 * 先索引号取余，再以数组具体值索引
	 * 
	 * @param shape
	 * @param ntrace
	 * @return
	 */
	public static int[] trace2index_flat(int[] shape, int ntrace) {
		// Row-major decomposition with the last dimension changing fastest; for shape [2,3],
		// ntrace 4 gives [1,1]. The first index is what remains and is never reduced by shape[0].
		int quotient, remainder, quotientTmp;
		quotient = ntrace;
		int shapeLength = shape.length;
		List<Integer> indexList = new ArrayList<Integer>();
		for (int i = shapeLength - 1; i > 0; i--) {
			quotientTmp = (int) Math.floor(quotient / shape[i]);
			remainder = quotient % shape[i];
			indexList.add(0, remainder);
			quotient = quotientTmp;
		}
		indexList.add(0, quotient);
		return indexList.stream().mapToInt(Integer::valueOf).toArray();
	}

	/**
	 * 按opposite方式计算索引对应的trace号，index2trace_opp
	 * 
	 * @param shape
	 * @param index
	 * @return
	 */
	private int index2trace_opp(int[] shape, int[] index) {
		// Like index2trace_reg, except that the phase bits are reversed before flattening, so the
		// first dimension's bit becomes the lowest. Example: shape [4,6] and index [2,1] give
		// phases [1,0], so nphase=2 and nbase=3, which yields 3*4+2 = 14.
		int n = shape.length;
		// 首先计算相位部分，即每个索引对2取余
		int[] phases = new int[index.length];
		for (int i = 0; i < index.length; i++) {
			phases[i] = index[i] % 2;// 每个索引对2取余
		}
		int[] shapeTmp = new int[n];
		for (int i = 0; i < n; i++) {
			shapeTmp[i] = 2;// shapeTmp全是2
		}
		// The swap loop mixes index length and shape length, so index and shape must have the same
		// length.
		for (int i = 0; i < phases.length / 2; i++) {
			int tmp = phases[i];
			phases[i] = phases[n - i - 1];
			phases[n - i - 1] = tmp;
		} // invert the order of phases（左右倒置）

		int nphase = index2trace_flat(shapeTmp, phases);
		// 每个索引对2取商
		int[] pindex = new int[index.length];
		for (int i = 0; i < index.length; i++) {
			pindex[i] = (int) Math.floor(index[i] / 2);
		}
		int[] pshape = new int[shape.length];
		for (int i = 0; i < shape.length; i++) {
			pshape[i] = (int) Math.floor(shape[i] / 2);
		}

		int nbase = index2trace_flat(pshape, pindex);
		return (int) (nbase * Math.pow(2, n) + nphase);
	}

	/**
	 * 按regular方式计算索引对应的trace号，index2trace_reg
	 * 
	 * @param shape
	 * @param index
	 * @return
	 */
	private int index2trace_reg(int[] shape, int[] index) {
		// Phase bits (index mod 2) are flattened in dimension order over a shape of all 2s; the
		// halved indices address the halved shape, and each base step spans 2^n traces. Shape
		// [4,6] with index [2,1] gives 3*4+1 = 13.
		int n = shape.length;
		int[] phases = new int[index.length];
		for (int i = 0; i < index.length; i++) {
			phases[i] = index[i] % 2;// 每个索引对2取余
		}
		int[] shapeTmp = new int[n];
		for (int i = 0; i < n; i++) {
			shapeTmp[i] = 2;// shapeTmp全是2
		}
		int nphase = index2trace_flat(shapeTmp, phases);
		int[] pindex = new int[index.length];
		for (int i = 0; i < index.length; i++) {
			pindex[i] = index[i] / 2;// 每个索引对2取商
		}
		int[] pshape = new int[shape.length];
		for (int i = 0; i < shape.length; i++) {
			pshape[i] = shape[i] / 2;// 每个维度对2取商
		}

		int nbase = index2trace_flat(pshape, pindex);
		return (int) (nbase * Math.pow(2, n) + nphase);
	}

	/**
	 * 按shapeTmp的排列，计算index索引的值
	 * 
	 * @param shapeTmp
	 * @param index
	 * @return
	 */
	private int index2trace_flat(int[] shapeTmp, int[] index) {
		// Each index is multiplied by the product of all later dimension sizes and the results are
		// summed, so shapeTmp[0] is never used; for example shape [2,3] with index [1,1] gives
		// 1+1*3 = 4.
		int flatIndex = index[index.length - 1];
		int[] indexTmp = Arrays.copyOf(index, index.length - 1);
		for (int i = 0; i < indexTmp.length; i++) {
			int value = indexTmp[i];
			int mult = shapeTmp[i + 1];
			for (int j = i + 2; j < shapeTmp.length; j++)
				mult *= shapeTmp[j];
			flatIndex += mult * value;
		}
		return flatIndex;

	}

}
