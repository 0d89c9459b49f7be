/*
 * Holds acquisition progress and converts it to and from XML text. getString writes a root element
 * wrapping one self-closing acquireinfo element, with every field as an attribute and only expPath
 * escaped. parseParams reads the first acquireinfo element back into a new object. parseParams
 * returns null when there is no such element or when anything fails.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.util.XMLUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class AcquireInfoParam extends BaseParam {
	/*
	 * 实验路径
	 * */
	public String expPath = "";
	/*
	 * 当前组别
	 * */
	public long currScanNo = 0;
	/**二维实验间接维组别*/
	public long indirectDimScanNo = 0;
	
	/**
	 * Written and read as the indirect2DimScanNo attribute, right after indirectDimScanNo.
	 */
	public long indirect2DimScanNo = 0;
	/**计划组别*/
	public long totalScanNum = 0;
	/** 采集剩余时间 */
	public long residualScanTime = 0;
	/** 计划采集时间 */
	public long  totalScanTime = 0;
	/** 实验类型 */
	public int expType = 0;
	/** 实验模式 */
	public int expMode = 0;

	
	public AcquireInfoParam(){};
	@Override
	public String getString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<root>\n");
		buf.append("<acquireinfo ");
		// Only expPath goes through XMLUtil.escapeXml, because the numeric fields print as decimal
		// digits with no markup characters.
		buf.append("expPath=\"" + XMLUtil.escapeXml(expPath) + "\" ");//实验路径
		buf.append("currScanNo=\"" + currScanNo + "\" ");//当前扫描组别
		buf.append("indirectDimScanNo=\"" + indirectDimScanNo + "\" ");//间接扫描组别
		buf.append("indirect2DimScanNo=\"" + indirect2DimScanNo + "\" ");//间接扫描组别
		buf.append("totalScanNum=\"" + totalScanNum + "\" ");//计划扫描次数
		buf.append("residualScanTime=\"" + residualScanTime + "\" ");//剩余时间
		buf.append("totalScanTime=\"" + totalScanTime + "\" ");//计划采集时间
		buf.append("expType=\"" + expType + "\" ");//实验类型
		buf.append("expMode=\"" + expMode + "\" ");//实验方法
		buf.append("/>\n");
		buf.append("</root>");
		return buf.toString();
	}
	
	public static AcquireInfoParam parseParams(String params) {
		SAXBuilder saxBuilder = new SAXBuilder();
		// 禁止解析外部实体
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Reader r = new StringReader(params);
		try {
			Document doc = saxBuilder.build(r);
			Element aps = doc.getRootElement();
			// The parsed document's root element must itself contain a child named root. Without
			// one, rootE is null and the next call throws, which the catch below turns into a null
			// result.
			Element rootE = aps.getChild("root");

			// 获得采集信息对象
			List<?> acquInfoList = rootE.getChildren("acquireinfo");
			Iterator<?> acquInfoItor = acquInfoList.iterator();
			Element acquElem;
			// Only the first acquireinfo element is read. Any later ones are ignored, and with
			// none the method falls through to return null.
			if (acquInfoItor.hasNext()) {
				acquElem = (Element) acquInfoItor.next();
				// A missing expPath attribute gives null here, and that null is stored in the
				// result unchanged.
				String acquExpPath = acquElem.getAttributeValue("expPath");//实验路径
				String acquCurrScanNo = acquElem.getAttributeValue("currScanNo");//当前扫描次数
				String acquIndirectDimScanNo = acquElem.getAttributeValue("indirectDimScanNo");//间接扫描
				String acquIndirect2DimScanNo = acquElem.getAttributeValue("indirect2DimScanNo");//间接扫描
				String acquTotalScanNum = acquElem.getAttributeValue("totalScanNum");//所有扫描次数
				String acquResScanTime = acquElem.getAttributeValue("residualScanTime"); // 剩余扫描时间
				String acquTotalScanTime = acquElem.getAttributeValue("totalScanTime"); // 总扫描时间
				String acquExpType = acquElem.getAttributeValue("expType"); // 实验类型
				String acquExpMode = acquElem.getAttributeValue("expMode"); //实验方法
				
				// Every numeric attribute must be present and hold a decimal integer. For example,
				// currScanNo="12" becomes 12, but a missing or non-numeric value throws
				// NumberFormatException, so the whole call returns null.
				long currScanNo = Long.valueOf(acquCurrScanNo);
				long indtDimScanNo = Long.valueOf(acquIndirectDimScanNo);
				long indt2DimScanNo = Long.valueOf(acquIndirect2DimScanNo);
				long totalScanNum  = Long.valueOf(acquTotalScanNum);
				long resScanTime = Long.valueOf(acquResScanTime);
				long totalScanTime  = Long.valueOf(acquTotalScanTime);
				int expType = Integer.valueOf(acquExpType); 
				int expMode = Integer.valueOf(acquExpMode);
				
				
				AcquireInfoParam acquInfo = new AcquireInfoParam();
				acquInfo.expPath = acquExpPath;
				acquInfo.currScanNo = currScanNo;
				acquInfo.indirectDimScanNo = indtDimScanNo;
				acquInfo.indirect2DimScanNo = indt2DimScanNo;
				acquInfo.residualScanTime = resScanTime;
				acquInfo.totalScanNum = totalScanNum;
				acquInfo.totalScanTime = totalScanTime;
				acquInfo.expType = expType;
				acquInfo.expMode = expMode;
				
				return acquInfo;
			}
		} catch (Exception e) {

		}

		// Reached when no acquireinfo element exists or when any step above threw.
		return null;
	}
}
