/*
 * Serialises a ParameterSet to a text file of '##name=value' lines ending in CRLF, in the order
 * getParameters returns them. writeParam builds the whole text through getParaSetContent and
 * getParaContent, which adjust each name by dimension and jcamplevel and format each value with
 * getValueInFile. It then overwrites saveFile, creating the parent folders first.
 */
package com.syleria.io.bsdataout.bscommonwrite;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class BSWriteParamCommon {

	private transient Logger log = LoggerFactory.getLogger("DataIO");
	private File saveFile = null;
	private ParameterSet parameterSet = null;
	private Dimension dimension;
	private DataVendor dataVendor;

	public BSWriteParamCommon(File saveFile, ParameterSet parameterSet, DataVendor dataVendor, Dimension dim) {
		this.dimension = dim;
		this.saveFile = saveFile;
		this.parameterSet = parameterSet;
		this.dataVendor = dataVendor;
	}

	public void writeParam() {
		String content = "";
		content = getParaSetContent(parameterSet, content);
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}

		try (FileWriter fileWriter = new FileWriter(saveFile);
				BufferedWriter bWriter = new BufferedWriter(fileWriter)) {
			bWriter.write(content);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

	private String getParaSetContent(ParameterSet parameterSet, String content) {
		String outContent = content;
		List<Parameter> parameters = parameterSet.getParameters();// 该参数集中，所含有了的所有参数
		for (Parameter para : parameters) {
			outContent = getParaContent(para, outContent);
		}
		return outContent;
	}

	private String getParaContent(Parameter para, String content) {
		String name = para.getName();
		// 非一维数据去掉参数名的最后一个字符
		if (dimension != Dimension.DIM_1) {
			// For example, ABC1 becomes ABC.
			name = name.substring(0, name.length() - 1);
		}
		Map<String, String> attributes = para.getAttributes();
		String jcampLevel = "";
		// With no attribute map, jcampLevel stays empty and nothing is logged; a map without
		// jcamplevel gives null, which is logged and leaves the name without a prefix.
		if (attributes != null) {
			jcampLevel = attributes.get("jcamplevel");
		}
		if (jcampLevel == null) {
			log.error(name + "has no property of jcamplevel !");
		} else {
			if (jcampLevel.equals("specific")) {
				name = "." + name;
			} else if (jcampLevel.equals("private")) {
				name = "$" + name;
			}
		}

		String value = para.getValue().toString();
		String valueInFile = getValueInFile(value, jcampLevel);
		return content + "##" + name + "=" + valueInFile + "\r\n";
	}

	private String getValueInFile(String valueInMemory, String jcampLevel) {
		String value = valueInMemory.trim();
		String valueInFile = "";
		if (value.equals("")) {
			return "";
		}
		//数组参数的处理形式
		if (value.startsWith("[") && value.endsWith("]")) {
			// A bracketed list becomes a count header and space-separated items: '[1, 2, 3]' gives
			// '(0..2)', then CRLF, then '1 2 3 '.
			value = value.substring(1, value.length() - 1);
			String[] valueList = value.split(",");
			int valueNum = valueList.length;
			valueInFile += "(0.." + String.valueOf(valueNum - 1) + ")\r\n";
			for (String str : valueList) {
				valueInFile += str.trim() + " ";
			}
			return valueInFile;
		}
		// Matches any letter except uppercase E, so text values are kept as they are, or put in
		// angle brackets for private Bruker parameters, while exponent forms such as 1E10 fall
		// through.
		if (value.matches(".*[a-zA-Z&&[^E]].*")) {
			// 如果是private类参数
			if ("private".equals(jcampLevel) && dataVendor == DataVendor.BRUKER) {
				valueInFile = "<" + value + ">";
			} else
				valueInFile = value;
		} 
		//科学计数法的处理形式
		else if (value.matches("[\\d]+[\\.]*[\\d]*E*[\\d]+")) {
			// Unsigned digit strings, with an optional point or E, are rewritten in plain notation
			// with a trailing .0 dropped: 1E10 gives 10000000000 and 1.0 gives 1, while -3 goes to
			// the else branch unchanged.
			BigDecimal bigDecimal = new BigDecimal(value);
			valueInFile = bigDecimal.toPlainString();
			if (valueInFile.endsWith(".0"))
				valueInFile = valueInFile.substring(0, valueInFile.length() - 2);
		} else {
			valueInFile = value;
		}
		return valueInFile;
	}
}
