/*
 * Turns a parameter-layout XML document, given as a file path, an input stream or a string, into
 * an NmrDataSet tree. Group elements become nested data sets and param elements become string
 * parameters with an empty value that carry the element's other attributes. The constructors parse
 * at once, and GetParameterSet returns the result. The static existNode separately checks whether
 * a chain of name attributes can be followed from the root of a file. Parse errors are logged
 * rather than thrown.
 */
package com.solrotra.nmr.io.datainout.commonread;

import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * 用Dom解析器从文件中读取参数
 * 解析时建议只考虑数据或属性没有或出错的错误处理，
 * 而从文件中并非是自已编写时候，对XML本身错误应该在读取文件时即校验出来 
 */
public class UIParamReader {
	/**
	 * Replaced during parsing by a set named after the root element; stays null for the path
	 * constructor if no document is built.
	 */
	private NmrDataSet XMLParaSet = null;
	private static final String ATTR_NAME = "name";
	private Logger log = LoggerFactory.getLogger("DataIO");

	/**
	 * Constructor
	 */
	public UIParamReader(String filePath) {
		parseDocument(getDocument(filePath));
	}

	/**
	 * The named set survives only when no document can be built: parseDocument then fails on the
	 * null document, logs, and leaves this empty set. Otherwise it is replaced by a set named from
	 * the root.
	 */
	public UIParamReader(String name, InputStream is) {
		XMLParaSet = new NmrDataSet(name);
		parseDocument(getDocument(is));
	}
	
	public UIParamReader(String name, String text) {
		XMLParaSet = new NmrDataSet(name);
		parseDocument(getDocument1(text));
	}

	public NmrDataSet GetParameterSet() {
		return XMLParaSet;
	}

	/**
	 * Parse parameter xml file
	 */
	private void parseDocument(Document doc) {
		Element rootElem;
		try {
			// 获取根元素
			rootElem = doc.getRootElement();

			// Create parameter set.
			XMLParaSet = new NmrDataSet(rootElem.getAttributeValue("name"));

			// Get attribute by root element
			LinkedHashMap<String, String> attributes = getAttributes(rootElem);
			// Root attributes other than name are attached only when there is at least one.
			if (attributes != null && !attributes.isEmpty())
				XMLParaSet.setAttributes(attributes);

			// Get all root element's children.
			List<Element> eleList = rootElem.getChildren();
			if (eleList.size() > 0) {
				for (Element eleChild : eleList) {
					AddParameter(XMLParaSet, eleChild);// add parameters
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Each document builder turns off external general and parameter entities on the SAX builder
	 * and returns null instead of throwing, so parseDocument logs the resulting failure.
	 */
	private Document getDocument(String filePathName) {
		SAXBuilder builder = new SAXBuilder();
		// 禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// 构造文档对象
			return builder.build(new File(filePathName));
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}

	private Document getDocument(InputStream is) {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// 构造文档对象
			return builder.build(is);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}
	
    private Document getDocument1(String text){
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document dom = null;
        StringReader sReader = null;
        try {
        sReader = new StringReader(text);
        // The string is wrapped in an InputSource so the text itself is parsed as XML rather than
        // read as a location.
        InputSource source = new InputSource(sReader);
        dom = builder.build(source);
        } catch (Exception e) {
        	if(sReader != null){
        		sReader.close();
        	}
            log.error(e.getMessage());
        }
        return dom;
    }

	/**
	 * An element without a name attribute is skipped with everything beneath it. A group is filled
	 * with its children before it is added to its parent, so the tree is assembled bottom-up.
	 */
	private void AddParameter(NmrDataSet parentGroup, Element childElement) {
		String nameAttributeValue = childElement.getAttributeValue("name");
		if (nameAttributeValue == null)
			return;

		// Get attribute by child element
		LinkedHashMap<String, String> attributes = getAttributes(childElement);
		NmrDataSet group;
		Parameter para;
		// Only group and param elements are used; other named elements are ignored.
		if (childElement.getName().equals("group")) {// is a group element.
			group = new NmrDataSet(parentGroup, nameAttributeValue);
			if (attributes != null && !attributes.isEmpty())
				group.setAttributes(attributes);

			List<Element> eleList = childElement.getChildren();
			for (Element eleChild : eleList)
				AddParameter(group, eleChild);// add parameters
			parentGroup.addNmrData(group);
		} else if (childElement.getName().equals("param")) {// is a parameter node(is a value).
			// Attributes is never null here, because the element has a name attribute; it is an
			// empty map when name is its only attribute.
			para = new ParameterString(nameAttributeValue, "", attributes, null, null);
			parentGroup.addNmrData(para);
		}
	}

	/**
	 * 获取element元素的所有属性(name属性除外)，存放在map中返回。
	 * 
	 * @param element 元素
	 * @return 属性map；element为null或没有属性时返回null
	 */
	protected LinkedHashMap<String, String> getAttributes(Element element) {
		if (element == null || element.getAttributes().isEmpty())
			return null;

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		List<Attribute> attributes = element.getAttributes();

		// The name attribute is left out, so an element whose only attribute is name yields an
		// empty map rather than null.
		for (Attribute attribute : attributes) {
			String name = attribute.getName();
			if (name.equals(ATTR_NAME)) {
				continue;
			}
			map.put(name, attribute.getValue());
		}

		return map;
	}
	
	/**
	 * 判断文件中是否存在该节点(含中间节点)
	 * @param file  文件句柄
	 * @param paths 节点结构,一般全路径
	 * @return 存在该节点(含中间节点)则返回true,否则返回false;参数为null或解析出错,返回false
	 */
	public static boolean existNode(File file, List<String> paths){
		if(file == null || paths == null || paths.isEmpty()){
			return false;
		}
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(file);

			Element elem = doc.getRootElement();
			// The first entry must equal the root's name attribute. A root without one throws
			// here, and the catch turns that into false.
			if(!elem.getAttributeValue("name").equals(paths.get(0)))
				return false;
			
			List<Element> elements= elem.getChildren();
			int index =1;
			boolean preExist = true;
			// Walks the middle entries one level per entry: at each level the first child whose
			// name matches becomes the next level, and a miss stops the walk with preExist false.
			// For example, [root, acq, sw] descends into the child named acq and leaves index at
			// 2.
			while(index < paths.size()-1){
				String temp = paths.get(index);
				preExist = false;
				for(int i=0;i<elements.size();i++){
					elem = elements.get(i);
					if(temp.equals(elem.getAttributeValue("name"))){
						preExist = true;
						elements = elem.getChildren();
						break;
					}
				}
				if(!preExist){
					break;
				}
				index++;
			}
			// A single-entry list needs only the root to match.
			if(paths.size() == 1)
				return true;
			// The last entry only has to match a name among the children of the level reached.
			// With two entries the loop never runs, so the root's children are checked.
			if(preExist){
				for(int i=0;i<elements.size();i++){
					if(paths.get(index).equals(elements.get(i).getAttributeValue("name")))
						return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	
}
