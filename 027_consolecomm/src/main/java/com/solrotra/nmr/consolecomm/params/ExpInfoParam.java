/*
 * Carries one experiment's settings between the application and the console, and converts them to
 * and from XML text. getString writes an exp element. It holds a main element whose attributes are
 * the scalar fields, followed by pulsesequence, parameters and shapes blocks wrapped in CDATA.
 * parseParam(String) reads that layout back, and parseParams reads every exp child of a root
 * element. Both use the private element parser. That parser picks a subclass from the type
 * attribute (11, 14 or 15) so it can read extra child elements, then fills the shared fields. The
 * public parsers return null on any failure instead of throwing.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.util.XMLUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * 应用程序与控制台间传递的实验参数结构
 */
public class ExpInfoParam extends BaseParam {

	/**
	 * 实验类型
	 */
	public int expType = 0;

	/**
	 * 用户名
	 */
	public String user = "guest";

	/**
	 * 待发射的Nmr文件路径(无需对nmr文件解压缩),由app输入
	 */
	public String nmrFilePath = "";

	/**
	 * nmr文件的内部路径,由控制台自己完成nmr文件的解压,设置内部路径,app不用设置
	 */
	public String inFilePath = "";

	/**
	 * pulsesequence文件的数据
	 */
	public String pulseSeq = "";

	/**
	 * parameters文件的数据
	 */
	public String parameters = "";

	/**
	 * 实验预估计时间
	 */
	public long estimateTime = -1;

	/**
	 * 基本单指令实验的起始扫描序号
	 */
	public int startScanNo = 0;

	/**
	 * filegrd模式/acqusition模式
	 */
	public int expMode = 0;

	/**
	 * 实验编号，由队列管理程序进行设置
	 */
	public long expNo = 0;

	/**
	 * 实验是否要执行脚本
	 */
	public boolean isExecuteScript = false;

	/**
	 * shapes
	 */
	public String shapes = "";

	/**
	 * 分配的样品槽号（0-based）
	 */
	public int slot = -1;

	/**
	 * get string from object
	 * 
	 * @return
	 */
	@Override
	public String getString() {
		// Only the three text attributes (user, nmrfilepath, innerpath) go through escapeXml.
		// Numbers and booleans are written as their plain string forms. Block contents are placed
		// inside CDATA as they are.
		String expInfo = "<exp>\n";
		expInfo += "<main ";
		expInfo += "expNo=\"" + this.expNo + "\" ";
		expInfo += "type=\"" + this.expType + "\" ";
		expInfo += "user=\"" + XMLUtil.escapeXml(this.user) + "\" ";
		expInfo += "estime=\"" + this.estimateTime + "\" ";
		expInfo += "startscanno=\"" + this.startScanNo + "\" ";
		expInfo += "expMode=\"" + this.expMode + "\" ";
		expInfo += "nmrfilepath=\"" + XMLUtil.escapeXml(this.nmrFilePath) + "\" ";
		expInfo += "innerpath=\"" + XMLUtil.escapeXml(this.inFilePath) + "\" ";
		expInfo += "isExecuteScript=\"" + this.isExecuteScript + "\" ";
		expInfo += "slot=\"" + this.slot + "\" ";
		expInfo += "/>\n";
		expInfo += "<pulsesequence>\n";
		// Each block's content sits between a line break after the opening tag and one before the
		// closing tag. For example, pulseSeq "P" gives element text "\nP\n", and the parser strips
		// only the first of these breaks.
		expInfo += "<![CDATA[" + this.pulseSeq + "]]>";
		expInfo += "\n</pulsesequence>\n";
		expInfo += "<parameters>\n";
		expInfo += "<![CDATA[" + this.parameters + "]]>\n";
		expInfo += "</parameters>\n";
		expInfo += "<shapes>\n"; // shape信息块在参数信息块之后
		expInfo += "<![CDATA[" + this.shapes + "]]>\n";
		expInfo += "</shapes>\n";
		expInfo += "</exp>";
		return expInfo;
	}

	/**
	 * 判断输入的子元素属性列中是否存在某个属性
	 * 
	 * @param elems
	 *            输入的子元素属性列
	 * @param name
	 *            待比较属性名
	 * @return 是否存在
	 */
	@SuppressWarnings("rawtypes")
	private static boolean isExistAtt(List elems, String name) {
		// Checks only the first element of the list. It returns false when the list is empty or
		// when that first element lacks the attribute, whatever later elements hold.
		boolean isExist = false;
		Iterator itemItor = elems.iterator();
		if (itemItor.hasNext()) {
			Element item = (Element) itemItor.next();
			if (item.getAttribute(name) != null) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * parse ExpInfoParams from string
	 * 
	 * @param expInfos
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List<ExpInfoParam> parseParams(String expInfos) {
		SAXBuilder xmlBuilder = new SAXBuilder();
		// 不解析外部实体
		xmlBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		// Any exception, such as malformed XML, a missing numeric attribute or a bad number, makes
		// the whole call return null rather than a partial list.
		Reader in = new StringReader(expInfos);

		try {
			List<ExpInfoParam> expinfoList = new LinkedList<ExpInfoParam>();
			Document doc = xmlBuilder.build(in);
			Element root = doc.getRootElement();
			// Only direct children of the root named exp are read; other children are ignored. A
			// root with no exp children gives an empty list, not null.
			List expItemList = root.getChildren("exp");

			Iterator expItemItor = expItemList.iterator();
			while (expItemItor.hasNext()) {
				Element expElem = (Element) expItemItor.next();
				ExpInfoParam expinfo = null;
				expinfo = parseParam(expElem);
				expinfoList.add(expinfo);
			}

			return expinfoList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * parse a ExpInfoParam
	 * 
	 * @param expElem
	 *            exp文档的根节点
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private static ExpInfoParam parseParam(Element expElem) throws Exception {
		try {
			// Only the first main element is used. Without one, expinfo stays null. A later
			// pulsesequence, parameters or shapes block then throws a NullPointerException, and
			// with none of those blocks present, null is returned.
			List mainItemList = expElem.getChildren("main");
			Iterator itemItor = mainItemList.iterator();
			ExpInfoParam expinfo = null;
			if (itemItor.hasNext()) {
				Element item = (Element) itemItor.next();
				String expno = item.getAttributeValue("expNo");
				String type = item.getAttributeValue("type");
				String user = item.getAttributeValue("user");
				String estime = item.getAttributeValue("estime");
				String startScan = item.getAttributeValue("startscanno");
				String nmrfilepath = item.getAttributeValue("nmrfilepath");
				String innerpath = item.getAttributeValue("innerpath");
				// parseBoolean gives false for a missing attribute or any text other than "true"
				// in any case. The numeric attributes below instead throw NumberFormatException
				// when missing.
				boolean isExecuteScript = Boolean.parseBoolean(item
						.getAttributeValue("isExecuteScript"));
				String slot = item.getAttributeValue("slot");

				String expMode = item.getAttributeValue("expMode");

				// The subclass is chosen before the shared fields are set, so those fields are
				// filled the same way whatever type is built. If the matching extra child element
				// is absent, the subclass keeps its own field defaults.
				if (Integer.parseInt(type) == 11) {
					expinfo = new SearchShimInfoParam();
					Element searchElement = expElem.getChild("searchshim");
					if (searchElement != null) {
						String shimType = searchElement.getAttributeValue("shimType");
						String evalMode = searchElement.getAttributeValue("evalMode");
						String channel = searchElement.getAttributeValue("channel");
						((SearchShimInfoParam) expinfo).type = ((SearchShimInfoParam) expinfo)
								.getShimType(shimType);
						((SearchShimInfoParam) expinfo).evalMode = ((SearchShimInfoParam) expinfo)
								.getEvalMode(evalMode);

						((SearchShimInfoParam) expinfo).channels = Arrays.asList(channel.split("_"));
					}
				} else if (Integer.parseInt(type) == 14) {
					expinfo = new TempControlExpInfoParam();
					Element tempElement = expElem.getChild("temp");
					if (tempElement != null) {
						String isStop = tempElement.getAttributeValue("isStartOrStop");
						((TempControlExpInfoParam) expinfo).isStartOrStop = Boolean.parseBoolean(isStop);
					}
				} else if (Integer.parseInt(type) == 15) {
					expinfo = new SpinControlExpInfoParam();
					Element spinElement = expElem.getChild("spin");
					if (spinElement != null) {
						String isStop = spinElement.getAttributeValue("isStartOrStop");
						((SpinControlExpInfoParam) expinfo).isStartOrStop = Boolean.parseBoolean(isStop);
					}

				} else {
					// Every other type value, including those of subclasses not handled above, is
					// parsed as a plain ExpInfoParam, so subclass-only fields are not read back.
					expinfo = new ExpInfoParam();
				}
				// These overwrite the defaults for every type built above, including expType,
				// which takes the attribute value.
				expinfo.expNo = Long.parseLong(expno);
				expinfo.expType = Integer.parseInt(type);
				expinfo.user = user;
				expinfo.estimateTime = Long.parseLong(estime);
				expinfo.startScanNo = Integer.parseInt(startScan);
				expinfo.expMode = Integer.parseInt(expMode);
				expinfo.nmrFilePath = nmrfilepath;
				expinfo.inFilePath = innerpath;
				expinfo.isExecuteScript = isExecuteScript;
				expinfo.slot = Integer.parseInt(slot);
			}

			List seqItemList = expElem.getChildren("pulsesequence");
			itemItor = seqItemList.iterator();
			if (itemItor.hasNext()) {
				Element item = (Element) itemItor.next();
				String seqText = item.getValue();
				// The regex removes the first CR or LF found anywhere in the text. Text "\nP\n"
				// written by getString becomes "P\n".
				seqText = seqText.replaceFirst("\r|\n", "");
				expinfo.pulseSeq = seqText;
			}

			List paramItemList = expElem.getChildren("parameters");
			itemItor = paramItemList.iterator();
			if (itemItor.hasNext()) {
				Element item = (Element) itemItor.next();
				String paramText = item.getValue();
				// Unlike the pulse sequence, this text is kept whole, so a value written by
				// getString comes back with the line breaks placed around its CDATA.
				expinfo.parameters = paramText;
			}
	
			List shapeList = expElem.getChildren("shapes");
			itemItor = shapeList.iterator();
			if (itemItor.hasNext()) {
				Element item = (Element) itemItor.next();
				String shapeText = item.getValue();
				expinfo.shapes = shapeText;
			}
			return expinfo;
		} catch (Exception e) {
			// The exception is passed on unchanged to the public parser, which turns it into a
			// null result.
			throw e;
		}
	}

	/**
	 * parse exp param from expinfo xml string
	 * 
	 * @param expInfo
	 *            string
	 * @return ExpInfoParam object
	 */
	public static ExpInfoParam parseParam(String expInfo) {
		SAXBuilder xmlBuilder = new SAXBuilder();
		// 不解析外部实体
		xmlBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Reader in = new StringReader(expInfo);

		try {
			Document doc = xmlBuilder.build(in);
			Element root = doc.getRootElement();
			ExpInfoParam expinfo = null;

			// Here the document root itself is treated as the exp element, unlike parseParams,
			// which looks for exp children of the root.
			expinfo = parseParam(root);

			return expinfo;
		} catch (Exception e) {
			return null;
		}
	}
}
