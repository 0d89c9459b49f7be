/*
 * Builds a map from parameter name to enum attribute by reading an XML file once, during
 * construction. getDocument parses the file with external general and parameter entities switched
 * off, and parseDocument passes the root to parseElement, which walks nested group elements and
 * records param elements. Parse failures are logged rather than thrown, so a missing or malformed
 * file leaves the map empty.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParamCheckReader {
    /**
     * Filled only during construction; keys are param name attributes and values their non-empty
     * enum attributes.
     */
    private Map<String, String> paraEnumValueMap = null;

    private static final String ATTR_NAME  = "name";
    private static final String ATTR_ENUM  = "enum";

    /**
     * 检测参数类的构造方法
     * @param filePath XML文件路径
     */
    public ParamCheckReader(String filePath) {
        paraEnumValueMap = new HashMap<String, String>();
        parseDocument(getDocument(filePath));
    }

    /**
     * 获取参数表
     */
    public Map<String, String>  GetParamEnumValueMap( )
    {
        return  paraEnumValueMap;
    }

    /**
     * 从DOM文档里分析参数类数据
     * @param doc:参数类DOM文档
     */
    private void parseDocument(Document doc) {
        try {
            // When getDocument returned null, getRootElement throws a NullPointerException that
            // the catch below logs, leaving the map empty.
            Element rootElem = doc.getRootElement();
            parseElement(rootElem);
        } catch (Exception e) {
            NmrLog4j.log().error(e.getMessage());
        }
    }

    /**
     * 读取XML文件生成DOM文档
     * @param filePathName:参数类XML文件路径
     */
    private Document getDocument(String filePathName) {
        SAXBuilder builder = new SAXBuilder();
        // 禁止解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;

        File file = new File(filePathName);
        try {
            doc = builder.build(file);
        } catch (Exception e) {
            NmrLog4j.log().error(e.getMessage());
            doc = null;
        }
        return doc;
    }

    /**
     * 递归解析节点，将带enum属性的参数存入参数表
     * @param childElement 待参数类待解析的子节点
     */
   private void parseElement(Element childElement) {
        String nameAttributeValue = childElement.getAttributeValue(ATTR_NAME);
        // An element without a name attribute is skipped with its whole subtree, so a root lacking
        // name yields an empty map.
        if (null == nameAttributeValue) {
            return;
        }

        // Elements named neither group nor param are ignored along with their children.
        if (childElement.getName().equals("group")) {
            List<Element> eleList = childElement.getChildren();
            for (Element eleChild : eleList) {
                parseElement(eleChild);
            }
        } else if (childElement.getName().equals("param")) {
            String enumAttributeValue = childElement.getAttributeValue(ATTR_ENUM);
            if (null == enumAttributeValue || enumAttributeValue.isEmpty()) {
                return;
            }
            // A later param with the same name overwrites the earlier value.
            paraEnumValueMap.put(nameAttributeValue, enumAttributeValue);
        }
    }
}
