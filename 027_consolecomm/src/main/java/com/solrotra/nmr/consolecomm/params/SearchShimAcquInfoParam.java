/*
 * Adds search-shim details (shim type, evaluation mode and channel list) to the acquisition
 * progress record. getString appends a searchshim block with one acquireinfo element after the
 * base class text, and parseParams reads that block back while taking the shared progress fields
 * from AcquireInfoParam.parseParams on the same string. Channels travel as one '-'-joined
 * attribute, and private helpers map each enum to its lowercase name and back.
 */
package com.solrotra.nmr.consolecomm.params;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 单一或逐步盲匹配实验采集进度 AcquireInfoParam
 *
 */
public class SearchShimAcquInfoParam extends AcquireInfoParam {
	public SearchShimInfoParam.ShimType type;
	public List<String> channels;
	public SearchShimInfoParam.EvalMode evalMode;

	public SearchShimAcquInfoParam() {
		this.type = SearchShimInfoParam.ShimType.SIMPLEX;
		this.channels = new ArrayList<String>();
		this.evalMode = SearchShimInfoParam.EvalMode.FIDAREA;
	}

	/**
	 * 获取<searchshim> 实验采集进度信息
	 */
	@Override
	public String getString() {
		// parseParams looks for searchshim as a direct child of the document's root element, so
		// the combined text has to form one document with such a root.
		String acquireInfo = super.getString();

		acquireInfo += "<searchshim>\n";
		acquireInfo += "<acquireinfo ";
		acquireInfo += "shimType=\"" + getShimTypeString() + "\" ";
		acquireInfo += "evalMode=\"" + getEvalModeString() + "\" ";
		// Channel names are joined with '-', so a name that itself contains '-' comes back split
		// into several channels.
		acquireInfo += "channel=\"" + getChannels() + "\" ";
		acquireInfo += "/>\n";
		acquireInfo += "</searchshim>";
		return acquireInfo;
	}

	/**
	 * 解析 AcquireInfoParam
	 * 
	 * @param acquireInfo
	 *            信息
	 * @return AcquireInfoParam
	 */
	public static AcquireInfoParam parseParams(String acquireInfo) {
		SAXBuilder xmlBuilder = new SAXBuilder();
		// 禁止 DOCTYPE，防止外部实体注入
		xmlBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Reader reader = new StringReader(acquireInfo);
		try {
			// Malformed XML raises JDOMException, which is printed and gives null.
			Document doc = xmlBuilder.build(reader);

			Element exps = doc.getRootElement();
			// A missing searchshim child or a missing attribute raises NullPointerException, which
			// reaches the caller because only JDOMException and IOException are caught.
			Element root = exps.getChild("searchshim");

			List<Element> acquInfoList = root.getChildren("acquireinfo");
			Iterator iterator = acquInfoList.iterator();

			// Only the first acquireinfo element is read; with none, null is returned.
			if (!iterator.hasNext()) {
				return null;
			}
			Element info = (Element) iterator.next();

			String acquShimType = info.getAttributeValue("shimType").trim();
			String acquEvalMode = info.getAttributeValue("evalMode").trim();
			String acquChannel = info.getAttributeValue("channel").trim();

			SearchShimInfoParam.ShimType shimType = getShimType(acquShimType);
			SearchShimInfoParam.EvalMode evalMode = getEvalMode(acquEvalMode);

			// For "Z1-Z2" this yields ["Z1", "Z2"], and an empty attribute yields one empty-string
			// entry. Arrays.asList returns a fixed-size list, so add or remove on a parsed
			// object's channels throws UnsupportedOperationException.
			List<String> channels = Arrays.asList(acquChannel.split("-"));

			SearchShimAcquInfoParam acquInfo = new SearchShimAcquInfoParam();

			// The whole string is parsed a second time by the base parser to fill the shared
			// progress fields; indirectDimScanNo is set to 0 rather than copied.
			AcquireInfoParam infoParam = AcquireInfoParam
					.parseParams(acquireInfo);
			acquInfo.expPath = infoParam.expPath;
			acquInfo.currScanNo = infoParam.currScanNo;
			acquInfo.indirectDimScanNo = 0;
			acquInfo.totalScanNum = infoParam.totalScanNum;
			acquInfo.residualScanTime = infoParam.residualScanTime;
			acquInfo.totalScanTime = infoParam.totalScanTime;

			acquInfo.type = shimType;
			acquInfo.evalMode = evalMode;
			acquInfo.channels = channels;

			return acquInfo;
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any type other than SIMPLEX, null included, is written as "tuning".
	 */
	private String getShimTypeString() {
		String shimType = "simplex";
		if (this.type == SearchShimInfoParam.ShimType.SIMPLEX) {
			shimType = "simplex";
		} else {
			shimType = "tuning";
		}

		return shimType;
	}

	/**
	 * Matching ignores case; any text other than "simplex" maps to TUNING, so both enum values
	 * round-trip through getShimTypeString.
	 */
	private static SearchShimInfoParam.ShimType getShimType(String shimType) {
		SearchShimInfoParam.ShimType type = SearchShimInfoParam.ShimType.SIMPLEX;
		if (shimType.toLowerCase().equals("simplex")) {
			type = SearchShimInfoParam.ShimType.SIMPLEX;
		} else {
			type = SearchShimInfoParam.ShimType.TUNING;
		}

		return type;
	}

	/**
	 * Anything other than FIDAREA or PEAKAREA, null included, is written as "locklevel".
	 */
	private String getEvalModeString() {
		String mode = "fidarea";
		
		if(this.evalMode == SearchShimInfoParam.EvalMode.FIDAREA) {
			mode = "fidarea";
		}
		else if(this.evalMode == SearchShimInfoParam.EvalMode.PEAKAREA) {
			mode = "peakarea";
		}
		else {
			mode = "locklevel";
		}
		
		return mode;
	}

	/**
	 * Matching ignores case; unknown text falls back to LOCKLEVEL rather than failing.
	 */
	private static SearchShimInfoParam.EvalMode getEvalMode(String evalMode) {
		SearchShimInfoParam.EvalMode mode = SearchShimInfoParam.EvalMode.FIDAREA;
		if (evalMode.toLowerCase().equals("fidarea")) {
			mode = SearchShimInfoParam.EvalMode.FIDAREA;
		} else if (evalMode.toLowerCase().equals("peakarea")) {
			mode = SearchShimInfoParam.EvalMode.PEAKAREA;
		} else {
			mode = SearchShimInfoParam.EvalMode.LOCKLEVEL;
		}
		return mode;
	}

	/**
	 * For ["Z1", "Z2", "Z3"] this yields "Z1-Z2-Z3": no dash follows the last entry, and an empty
	 * list gives an empty string.
	 */
	private String getChannels() {
		String channel = "";

		for (int i = 0; i < this.channels.size(); i++) {
			channel += this.channels.get(i);
			if (i != this.channels.size() - 1) {
				channel += "-";
			}
		}
		return channel;
	}
}
