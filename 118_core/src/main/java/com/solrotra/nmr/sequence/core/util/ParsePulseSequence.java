/*
 * Parses pulse sequence XML text into parameter maps for the script engine. loadPulseSequence
 * builds a JDOM document and hands the root's children to parseSequence. Children of Slices are
 * only validated, and the loop index is recorded. PhaseTables entries become "real" array
 * parameters keyed by id. Params, Defines and Process children pass through parseParamElement into
 * the acquisition, define and processing maps. Results are read through the getters after a
 * successful load. Fields are not reset when a load starts: psPhase and loopIndex keep entries
 * from earlier calls on the same instance, while each map passed to parseParamElement is cleared
 * before it is filled.
 */
package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * 分析脉冲序列
 */
public class ParsePulseSequence {
    /**
     * 类型: Logger<br/>
     * 说明: 日志类<br/>
     */
    private Logger logger = LoggerFactory.getLogger("sequence");
    /**
     * 类型: Map<String,Parameter><br/>
     * 说明: 参数名称和Parameter对象的映射<br/>
     */
    private Map<String, Parameter> psPhase = new HashMap<String, Parameter>();
    /**
     * 类型: String<br/>
     * 说明: Loop节点的index属性<br/>
     */
    private String loopIndex = "";
    /**
     * 类型: Map<String,Parameter><br/>
     * 说明: 参数名称和Parameter对象的映射<br/>
     */
    private Map<String, Parameter> psDefineParams = new LinkedHashMap<String, Parameter>();
    /**
     * 类型: Map<String,Parameter><br/>
     * 说明: 参数名称和Parameter对象的映射<br/>
     */
    private Map<String, Parameter> psAcquParams = new LinkedHashMap<String, Parameter>();
    /**
     * 类型: Map<String,Parameter><br/>
     * 说明: 参数名称和Parameter对象的映射<br/>
     */
    private Map<String, Parameter> psProcParams = new LinkedHashMap<String, Parameter>();

    /**
     * 函数名	: getPsPhaseTable<br/>
     * 函数描述	: 获取脉冲序列的相位表中的数据<br/>
     * 参		: 无<br/>
     * 返回值	: 脉冲序列的相位表中的数据
     */
    public Map<String, Parameter> getPsPhaseTable() {
        // Returns the map itself, a HashMap, so iteration does not follow document order. Only
        // PhaseTables fill it.
        return psPhase;
    }

    /**
     * 函数名	: getLoopIndex<br/>
     * 函数描述	: 获取循环的index<br/>
     * 参		: 无<br/>
     * 返回值	: 循环的index
     */
    public String getLoopIndex() {
        // Stays the empty string until a Loop slice with an index attribute is parsed. With
        // several Loop slices, the last one wins.
        return loopIndex;
    }

    /**
     * 函数名	: getPsDefineParams<br/>
     * 函数描述	: 获取脉冲序列的Define参数<br/>
     * 参		: 无<br/>
     * 返回值	: 脉冲序列的Define参数
     */
    public Map<String, Parameter> getPsDefineParams() {
        // Returns the map itself, filled from every Defines block with no locale check. It keeps
        // document order.
        return psDefineParams;
    }

    /**
     * 函数名	: getPsAcquParams<br/>
     * 函数描述	: 获取脉冲序列的Acqu参数<br/>
     * 参		: 无<br/>
     * 返回值	: 脉冲序列的Acqu参数
     */
    public Map<String, Parameter> getPsAcquParams() {
        // Filled only from Params blocks whose type attribute equals the default locale string.
        return psAcquParams;
    }

    /**
     * 函数名	: getPsProcParams<br/>
     * 函数描述	: 获取脉冲序列的Proc参数<br/>
     * 参		: 无<br/>
     * 返回值	: 脉冲序列的Proc参数
     */
    public Map<String, Parameter> getPsProcParams() {
        // Filled only from Process blocks whose type attribute equals the default locale string.
        return psProcParams;
    }

    /**
     * 函数名	: loadPulseSequence<br/>
     * 函数描述	: 加载脉冲序列<br/>
     * 参		: xmlSrc
     * 返回值	: 是否加载成功
     */
    @SuppressWarnings("unchecked")
    public boolean loadPulseSequence(String xmlSrc) {
        // An empty string returns false before any parser is built.
        if (xmlSrc.isEmpty()) {
            return false;
        }
        SAXBuilder builder = new SAXBuilder();
        // 禁止加载外部实体和外部DTD
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        try {
            logger.info("start loadPulseSequence."); //$NON-NLS-1$
            // Parse errors, and any exception thrown while walking the elements, are caught below,
            // logged and turned into false.
            Document doc = builder.build(new InputSource(new StringReader(xmlSrc)));
            Element root = doc.getRootElement();
            if (root == null) {
                logger.error("pulse sequence format error."); //$NON-NLS-1$
                return false;
            }
            List<Element> childList = (List<Element>) root.getChildren();
            // Returns true only when every top-level child is accepted. A false from parseSequence
            // falls through to the final return, and maps filled before the rejection stay filled.
            if (parseSequence(childList)) {
                return true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        }

        return false;
    }

    /**
     * 函数名	: parseSequence<br/>
     * 函数描述	: 分析脉冲序列可能包含下面几个节点：Slices、PhaseTables、Params、Defines、Process、description<br/>
     * 参		: childList
     * 返回值	: 是否成功
     */
    @SuppressWarnings("unchecked")
    private boolean parseSequence(List<Element> childList) {
        logger.info("start parseSequence."); //$NON-NLS-1$
        // An unknown top-level element returns false at once. Entries already filled by earlier
        // sibling elements are left in place.
        for (Element child : childList) {
            String attName = child.getName();
            if (attName.equals("Slices")) { //$NON-NLS-1$
                /*
                 * 可能包含以下节点： Slice、Loop、HardLoop、If、Stage
                 */
                List<Element> sliceList = (List<Element>) child.getChildren();
                for (Element slice : sliceList) {
                    String sliceName = slice.getName();
                    // Slice, If and Stage are accepted without checks. Loop needs both count and
                    // index, HardLoop needs count, and any other name rejects the whole sequence.
                    // Grandchildren are not examined.
                    if ((!sliceName.equals("Slice")) && (!sliceName.equals("If")) && (!sliceName //$NON-NLS-1$ //$NON-NLS-2$
                            .equals("Stage"))) { //$NON-NLS-1$
                        if (sliceName.equals("Loop")) { //$NON-NLS-1$
                            if (slice.getAttribute("count") == null) { //$NON-NLS-1$
                                logger.error("attribute count is not exist."); //$NON-NLS-1$
                                return false;
                            }
                            if (slice.getAttribute("index") == null) { //$NON-NLS-1$
                                logger.error("attribute index is not exist."); //$NON-NLS-1$
                                return false;
                            }
                            String index = slice.getAttributeValue("index"); //$NON-NLS-1$
                            // The index is already known to exist here. For example, Loop
                            // index="i" followed by Loop index="j" leaves loopIndex as "j".
                            if (index != null) {
                                this.loopIndex = index;
                            }
                        } else if (sliceName.equals("HardLoop")) { //$NON-NLS-1$
                            if (slice.getAttribute("count") == null) { //$NON-NLS-1$
                                logger.error("attribute count is not exist."); //$NON-NLS-1$
                                return false;
                            }
                        } else {
                            logger.debug("Slices element name: " + sliceName + " illegal"); //$NON-NLS-1$ //$NON-NLS-2$
                            return false;
                        }
                    }
                }
                logger.info("Slice end."); //$NON-NLS-1$
            } else if (attName.equals("PhaseTables")) {//$NON-NLS-1$
                List<Element> phaseTableList = (List<Element>) child.getChildren();
                for (Element phaseTable : phaseTableList) {
                    // Each phase table is created with type "real" and attributes
                    // {allowarray=true}. Its id and value are used as they stand. A later entry
                    // with the same id replaces the earlier one.
                    String phaseTableID = phaseTable.getAttributeValue("id"); //$NON-NLS-1$
                    String phaseTableValue = phaseTable.getAttributeValue("value"); //$NON-NLS-1$
                    String type = "real"; //$NON-NLS-1$
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    map.put("allowarray", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                    Parameter parameter = ParameterFactory.creatParameter(type, phaseTableID, phaseTableValue, map,
                            null, null);
                    psPhase.put(phaseTableID, parameter);
                }
            } else if (attName.equals("Params")) { //$NON-NLS-1$
                String paramsType = child.getAttributeValue("type"); //$NON-NLS-1$
                // Only a Params block whose type equals Locale.getDefault().toString(), such as
                // "zh_CN" under a Chinese (China) default locale, is read. Non-matching blocks are
                // skipped but still count as valid.
                if ((paramsType != null) && (paramsType.equals(Locale.getDefault().toString()))) {
                    List<Element> paramsList = (List<Element>) child.getChildren();
                    parseParamElement(paramsList, psAcquParams);
                }
            } else if (attName.equals("Defines")) { //$NON-NLS-1$
                logger.debug("Defines"); //$NON-NLS-1$
                List<Element> definesList = (List<Element>) child.getChildren();
                // Defines blocks are read whatever their type attribute.
                parseParamElement(definesList, psDefineParams);
            } // process
            else if (attName.equals("Process")) { //$NON-NLS-1$
                logger.debug("Process"); //$NON-NLS-1$
                String procType = child.getAttributeValue("type"); //$NON-NLS-1$
                if ((procType != null) && (procType.equals(Locale.getDefault().toString()))) {
                    List<Element> processList = (List<Element>) child.getChildren();
                    parseParamElement(processList, psProcParams);
                }
            } else if (attName.equals("description") || attName.equals("description_zh_CN")) { //$NON-NLS-1$ //$NON-NLS-2$
                // do nothing
            } else {
                logger.debug("Sequence element name: " + attName + " illegal"); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
        }
        return true;
    }

    /**
     * 函数名	: parseParamElement<br/>
     * 函数描述	: 分析参数<br/>
     * 参		: paramElementList, paraMap
     * 返回值	: 是否分析成功
     */
    @SuppressWarnings("unchecked")
    private boolean parseParamElement(List<Element> paramElementList, Map<String, Parameter> paraMap) {
        // parseSequence does not check this method's return value.
        if (paraMap == null) {
            logger.error("Input para map is null."); //$NON-NLS-1$
            return false;
        }
        // Because of this clear, when several blocks feed the same map, only the last block's
        // parameters survive.
        paraMap.clear();
        for (Element paramElement : paramElementList) {
            String ID = paramElement.getAttributeValue("id"); //$NON-NLS-1$
            // Elements without an id, or with an empty one, are skipped without any message.
            if ((ID == null) || (ID.isEmpty())) {
                continue;
            }

            String value = paramElement.getAttributeValue("value"); //$NON-NLS-1$
            String type = paramElement.getAttributeValue("type"); //$NON-NLS-1$
            // A missing or empty type defaults to "real".
            if ((type == null) || (type.isEmpty())) {
                type = "real"; //$NON-NLS-1$
            }

            LinkedHashMap<String, String> attributesMap = new LinkedHashMap<String, String>();

            List<Attribute> list = (List<Attribute>) paramElement.getAttributes();
            for (Attribute attribute : list) {
                String attname = attribute.getName();
                // id, value and type are passed as separate arguments, and every other attribute
                // goes into the attribute map. For example, <Param id="p1" value="10" min="0"/>
                // yields type "real" and attributes {min=0}.
                if ((attname.equals("id")) || (attname.equals("value")) || (attname.equals("type"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    continue;
                }
                String attvalue = attribute.getValue();
                attributesMap.put(attname, attvalue);
            }
            Parameter paraObj = ParameterFactory.creatParameter(type, ID, value, attributesMap, null, null);
            // Entries are keyed by the name the factory returns, not the raw id. A repeated name
            // replaces the value but keeps the entry's first position in the LinkedHashMap.
            paraMap.put(paraObj.getName(), paraObj);
        }
        return true;
    }

}
