/*
 * Renders a ParameterSet into a text parameter file, using per-name attribute records taken from
 * the map. writeParam first sets each matching record's second line from the parameter's value. It
 * then emits every map entry, whether matched or not, as three CRLF-terminated lines and
 * overwrites the target file. The records in the caller's map are changed in place.
 */
package com.solrotra.nmr.io.vnmrdataout.varianwrite;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.vnmrdatain.common.VarianPara;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class VarianWriteParamCommon {

	private transient Logger log = LoggerFactory.getLogger("DataIO");

	private File saveFile;
	private ParameterSet parameterSet;
	private CommonStruct.DataVendor dataVendor;

	public VarianWriteParamCommon(File saveParamFile, ParameterSet parameterSet, CommonStruct.DataVendor dataVendor) {
		this.saveFile = saveParamFile;
		this.parameterSet = parameterSet;
		this.dataVendor = dataVendor;
	}
	
	/**
	 * Creates the parent directory if absent; the whole text is built before the file opens, and a
	 * write failure is logged and rethrown unchecked.
	 */
	public void writeParam(Map<String, VarianPara> attrMap) {
		
		String content = "";
		content = getParaSetContent(this.parameterSet, content , attrMap);

		if(!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}

		try (FileWriter fis = new FileWriter(saveFile);
				BufferedWriter bWriter = new BufferedWriter(fis)) {
			bWriter.write(content);
		} catch (IOException e) {
			log.error("Failed to write parameter file " + saveFile, e);
			throw new UncheckedIOException(e);
		}
		
	}
	
	private String getParaSetContent(ParameterSet parameterSet,String content,Map<String, VarianPara> attrMap) {
		// Only parameters whose names are keys in attrMap are used; the rest are dropped.
		String outContent = content;
		List<Parameter> parameters = parameterSet.getParameters();
		Set<String> nameSet = attrMap.keySet();
		for(Parameter para:parameters) {
			String value = para.getValue().toString();
			
			String name = para.getName();
			if(nameSet.contains(name)) {
				VarianPara mapPara = attrMap.get(name);
				int valueCount = 1;
				// A bracketed list string loses its first and last characters and is split on
				// commas, and the spaces after each comma become the separators: "[1, 2, 3]"
				// yields a second line of "3 1 2 3". A scalar keeps a count of 1.
				if(value.contains(",") && value.contains("[")) {

					value = value.substring(1,value.length()-1);
					String[] valueArr = value.split(",");
					valueCount = valueArr.length;
					String tempValue = "";
					for(int i=0; i<valueCount; i++) {
						tempValue = tempValue + valueArr[i];
					}
					value = tempValue;
				}
				mapPara.setSecLine(valueCount + " " + value);
			}
			
		}
		
		Set<Map.Entry<String, VarianPara>> set = attrMap.entrySet();
		Iterator<Map.Entry<String, VarianPara>> it = set.iterator();
		while(it.hasNext()) {
			 Map.Entry<String, VarianPara> entry = it.next();
			// Entries are appended in the map's iteration order.
			outContent = outContent + getParaContent(entry.getKey(), entry.getValue(), content);
			
		}
		
		return outContent;
	}
	
	private String getParaContent(String name,VarianPara paraAttr,String content) {
		// secLine must contain a space; the text before the first space is the count and the rest
		// is the values.
		String secLine = paraAttr.getSecLine();
		int index = secLine.indexOf(" ");
		String paraValueCount = secLine.substring(0, index);
		String value = secLine.substring(index+1);
		String paraValue = "";
		// Type 2 quotes each value, so "2 a b" becomes 2 "a" "b" with a trailing space, while a
		// single value is quoted whole, spaces included. A non-integer type throws here.
		if(Integer.parseInt(paraAttr.getType())==2) {
			if(Integer.valueOf(paraValueCount)>1) {
				String[] valueArr = value.split(" ");
				for(int i=0; i<valueArr.length; i++) {
					paraValue = paraValue + "\"" + valueArr[i] + "\" ";
				}
			}
			else {
				paraValue = paraValue + "\"" + value + "\"";
			}
			secLine=paraValueCount + " " + paraValue;
		}
		
		// The first line is the name plus nine attribute fields, followed by the second line and
		// then the third line with a trailing space; content is prefixed to every entry.
		String strPara = content + name +" "+paraAttr.getSubType()
					+" "+paraAttr.getType()
					+" "+paraAttr.getMaxValue()
					+" "+paraAttr.getMinValue()
					+" "+paraAttr.getStepSize()
					+" "+paraAttr.getGroup()
					+" "+paraAttr.getdGroup()
					+" "+paraAttr.getProtection()
					+" "+paraAttr.getActive()
					+" "+paraAttr.getIntptr()
					+"\r\n"
					+secLine
					+"\r\n"
					+paraAttr.getThirdLine()
					+" \r\n";

		return strPara;
		
	}
	
}
