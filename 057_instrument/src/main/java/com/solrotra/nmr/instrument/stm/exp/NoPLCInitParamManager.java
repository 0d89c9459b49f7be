/*
 * Converts between an XML string and a list of NucleusParamModel in both directions.
 * parseXmlString reads each child of the root's "nucleus" element into a model: the element name
 * becomes the name, four attributes default to "", and the init value comes from a child "param"
 * element. generateXmlString builds the same structure back and writes it pretty-printed, so the
 * output can be parsed again.
 */
package com.solrotra.nmr.instrument.stm.exp;

import com.solrotra.nmr.instrument.stm.model.NucleusParamModel;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 
 * NoPLCInitParam to manager the params of nopcl's initiation.
 */
public class NoPLCInitParamManager {
	/**
	 * parse the xml string and transfer to List<NucleusParamModel>
	 * @param xmlString: string to parse
	 * @return List<NucleusParamModel> 
	 * @throws Exception
	 */
    public static List<NucleusParamModel> parseXmlString(String xmlString) throws Exception {
        List<NucleusParamModel> list = new ArrayList<NucleusParamModel>();
        // external entities are not resolved
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // External DTD loading is also switched off, so a DOCTYPE cannot make the reader fetch
        // outside content.
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = reader.read(new StringReader(xmlString));
        Element root = document.getRootElement();
        // Only the first "nucleus" element is read; when it is missing, an empty list is returned.
        Element nucleus = root.element("nucleus");
        if (nucleus != null) {
            List<Element> elements = nucleus.elements();
            for (Element el : elements) {
                NucleusParamModel config = new NucleusParamModel();
                // Example: <H1 tuneStep="5"><param value="10"/></H1> gives name "H1", tuneStep
                // "5", matchStep "" and initValue "10".
                config.setName(el.getName());
                config.setTuneStep(el.attributeValue("tuneStep", ""));
                config.setMatchStep(el.attributeValue("matchStep", ""));
                config.setStepsForTuneMHz(el.attributeValue("stepsForTuneMHz", ""));
                config.setStatus(el.attributeValue("status", ""));
                // Only the first "param" child is read; without one, setInitValue is never called.
                Element param = el.element("param");
                if (param != null) {
                    config.setInitValue(param.attributeValue("value", ""));
                }
                list.add(config);
            }
            return list;
        }
        return list;
    }

    /**
     * transfer the List<NucleusParamModel> to xml string
     * @param list: List<NucleusParamModel>
     * @return String
     * @throws Exception
     */
    public static String generateXmlString(List<NucleusParamModel> list) throws Exception {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("root");
        Element nucleus = root.addElement("nucleus");
        for (NucleusParamModel config : list) {
            // The model name becomes the element name, which is how parseXmlString reads it back.
            Element node = nucleus.addElement(config.getName());
            node.addAttribute("tuneStep", config.getTuneStep());
            node.addAttribute("matchStep", config.getMatchStep());
            node.addAttribute("stepsForTuneMHz", config.getStepsForTuneMHz());
            node.addAttribute("status", config.getStatus());
            Element param = node.addElement("param");
            // The name attribute is always "any", and parseXmlString ignores it.
            param.addAttribute("name", "any");
			param.addAttribute("value", config.getInitValue());
        }
        // Pretty-printed output with 4-space indentation, and UTF-8 declared in the XML header.
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        format.setIndentSize(4);
        StringWriter stringWriter = new StringWriter();
        XMLWriter xmlWriter = new XMLWriter(stringWriter, format);
        xmlWriter.write(document);
        // Closing flushes the writer, so the string is complete before it is returned.
        xmlWriter.close();
        return stringWriter.toString();
    }
}
