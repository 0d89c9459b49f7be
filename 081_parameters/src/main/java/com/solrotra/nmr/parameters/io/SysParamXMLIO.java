/*
 * Converts between an XML document and a map of Parameter objects keyed by name. Reading walks
 * each "param" child of the root element, separates the name, value and type attributes from the
 * rest, collects "rule" texts and an optional "trig" value, and passes them to ParameterFactory.
 * Both writers build the same "param" elements, with rules as CDATA, and differ only in the root
 * element. Parse failures and file-write failures come back as a null or false result rather than
 * an exception.
 */
package com.solrotra.nmr.parameters.io;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is a tool which use for read or write system parameters from XML file or to XML file.
 *
 */
public class SysParamXMLIO {

    /**
     * read system parameters from XML file.
     *
     * @param filePath
     * @return map contained system parameters
     */
    public Map<String, Parameter> read(String filePath) {
        try {
            // The FileInputStream opened here is closed by read(InputStream) in its finally block.
            return read(new FileInputStream(filePath));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file gives the same null result as a parse failure, so callers must check for
        // null whichever way the read failed.
        return null;
    }

    /**
     * read system parameters from input stream.
     *
     * @param in
     * @return map contained system parameters
     */
    public Map<String, Parameter> read(InputStream in) {

        // The LinkedHashMap keeps parameters in document order. A later param with an already-seen
        // name replaces the earlier value but keeps the earlier position.
        Map<String, Parameter> paraMap = new LinkedHashMap<String, Parameter>();
        try {
            SAXBuilder sb = new SAXBuilder();
            // do not resolve external entities or external DTDs
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // read from input stream
            Document doc = sb.build(in);
            Element root = doc.getRootElement();
            // Only direct "param" children are read and the root name is never checked, so files
            // with either the "parameters" root or the "group" root written below are accepted.
            List itemList = root.getChildren("param");
            Iterator itemItor = itemList.iterator();
            while (itemItor.hasNext()) {
                Element item = (Element) itemItor.next();

                // These empty strings are what the factory receives when the matching attribute is
                // absent.
                String name = "";
                String value = "";
                String type = "";
                LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

                List<Attribute> listAttributes = item.getAttributes();
                // For example, <param name="sw" value="10" type="REAL" max="100" min="0"/> gives
                // name "sw", value "10", type "REAL" and extra attributes {max=100, min=0}, in
                // that order.
                for (int i = 0; i < listAttributes.size(); i++) {
                    if (listAttributes.get(i).getName().equals("name")) {
                        name = item.getAttributeValue("name");
                    } else if (listAttributes.get(i).getName().equals("value")) {
                        value = item.getAttributeValue("value");
                    } else if (listAttributes.get(i).getName().equals("type")) {
                        type = item.getAttributeValue("type");
                    } else {
                        attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
                    }
                }

                List<String> rules = new ArrayList<String>();
                List ruleList = item.getChildren("rule");
                Iterator ruleItor = ruleList.iterator();
                while (ruleItor.hasNext()) {
                    Element rule = (Element) ruleItor.next();
                    // getText returns the untrimmed text, including CDATA content, so rules
                    // written as CDATA by the writers come back verbatim.
                    rules.add(rule.getText());
                }

                String trigger = null;
                // Only the first "trig" child is used, and getValue joins the text of all its
                // descendants. The trigger stays null when the element is absent, and neither
                // writer below emits it.
                Element triggerElem = item.getChild("trig");
                if (triggerElem != null) {
                    trigger = triggerElem.getValue();
                }

                // Type and value are passed as raw strings, and the factory builds the typed
                // Parameter from them.
                Parameter param = ParameterFactory.creatParameter(type, name, value, attributes, rules,
                    trigger);
                paraMap.put(name, param);
            }
            // The stream is closed here on success and closed again in finally whatever happens.
            in.close();
        }
        catch (Exception e) {
            // Any exception, including one thrown by the factory, discards the partially filled
            // map and returns null.
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e1) {
                }
            }
        }
        return paraMap;
    }

    /**
     * write system parameters to XML file.
     *
     * @param filePath
     * @param paramMap
     * @return whether operation was successful
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
	public boolean writeTo(String filePath, Map<String, Parameter> paramMap) throws IOException {
        try {
            File file = new File(filePath);
            // An absent file is created empty first. Its parent directory must already exist, or
            // the IOException is caught and false is returned.
            if (!file.exists()) {
                file.createNewFile();
            }
            return writeTo(file, paramMap);
        }
        catch (IOException e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * write system parameters to XML file.
     *
     * @param file
     * @param paramMap
     * @return whether operation was successful
     * @throws IOException
     */
    private boolean writeTo(File file, Map<String, Parameter> paramMap) throws IOException {
        // This writer uses a "parameters" root with no attributes.
        Element root = new Element("parameters");
        Document doc = new Document(root);

        FileOutputStream out = null;
        // Elements are written in the map's iteration order, so a LinkedHashMap from read is
        // written back in its original document order.
        Iterator paramItor = paramMap.keySet().iterator();
        while (paramItor.hasNext()) {
            String paraName = (String) paramItor.next();
            Parameter param = paramMap.get(paraName);

            Element item = new Element("param");
            root.addContent(item);

            List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>();
            // Name, value and type are always the first three attributes. String.valueOf turns a
            // null value into the text "null".
            attributesList.add(new Attribute("name", param.getName()));
            attributesList.add(new Attribute("value", String.valueOf(param.getValue())));
            attributesList.add(new Attribute("type", param.getType().toString()));

            Map<String, String> attributes = param.getAttributes();
            Iterator<String> keySet = attributes.keySet().iterator();
            while (keySet.hasNext()) {
                String elemName = keySet.next();
                // Extra attributes follow in the order of the map. If the map holds a "value" key,
                // the parameter's current value is written in place of the stored string.
                attributesList.add(new Attribute(elemName, (elemName.equals("value")) ? String.valueOf(param
                    .getValue()) : attributes.get(elemName)));
            }
            item.setAttributes(attributesList);

            if (!(param.getRules().isEmpty())) {
                for (int i = 0; i < param.getRules().size(); ++i) {
                    Element rule = new Element("rule");
                    item.addContent(rule);
                    // Each rule gets its own element, and CDATA keeps characters such as < and &
                    // literal instead of escaping them.
                    CDATA cdata = new CDATA(param.getRules().get(i));
                    rule.addContent(cdata);
                }
            }
        }

        XMLOutputter XMLOut = new XMLOutputter();

        try {
            out = new FileOutputStream(file);
            // Pretty format indents the output, and setEncoding makes both the XML declaration and
            // the byte encoding UTF-8.
            Format f = Format.getPrettyFormat();
            f.setEncoding("UTF-8");
            XMLOut.setFormat(f);
            XMLOut.output(doc, out);
            // sync forces the bytes to storage before true is returned.
            out.getFD().sync();

        }
        catch (Exception e) {
            System.err.println(e);
            // Opening the stream has already truncated the file, so a false result can leave it
            // empty or partly written.
            return false;
        }
        finally {
            if (out != null) {
                try {
                    // Close errors are ignored because the data was already synced.
                    out.close();
                }
                catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * writes acquisition parameter set to file .
     *
     * @param filePath
     * @param paramMap
     * @return true when the operation was successful, false otherwise
     * @throws IOException
     */
    public boolean writeAcquParaSetToFile(String filePath, Map<String, Parameter> paramMap) throws IOException {
        try {
            File file = new File(filePath);
            // Creating the file works the same way as in writeTo(String, Map): the parent
            // directory must exist, or false is returned.
            if (!file.exists()) {
                file.createNewFile();
            }
            return writeAcquParaSetToFile(file, paramMap);
        }
        catch (IOException e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * writes acquisition parameter set to file in parameter paramFile.
     *
     * @param paramFile
     * @param paramMap
     * @return true when the operation was successful, false otherwise
     */
    @SuppressWarnings("unchecked")
	public boolean writeAcquParaSetToFile(File paramFile, Map<String, Parameter> paramMap) {
        // The root here is a "group" element with name="acqupara" in place of "parameters". read
        // accepts either root because it only looks at "param" children.
        Element root = new Element("group");
        root.setAttribute(new Attribute("name", "acqupara"));
        Document doc = new Document(root);

        FileOutputStream out = null;
        Iterator paramItor = paramMap.keySet().iterator();
        while (paramItor.hasNext()) {
            String paraName = (String) paramItor.next();
            Parameter param = paramMap.get(paraName);

            // The element building from here matches writeTo(File, Map), so a format change must
            // be made in both methods for their files to stay readable the same way.
            Element item = new Element("param");
            root.addContent(item);

            List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>();
            attributesList.add(new Attribute("name", param.getName()));
            attributesList.add(new Attribute("value", String.valueOf(param.getValue())));
            attributesList.add(new Attribute("type", param.getType().toString()));

            Map<String, String> attributes = param.getAttributes();
            Iterator<String> keySet = attributes.keySet().iterator();
            while (keySet.hasNext()) {
                String elemName = keySet.next();
                attributesList.add(new Attribute(elemName, (elemName.equals("value")) ? String.valueOf(param
                    .getValue()) : attributes.get(elemName)));
            }
            item.setAttributes(attributesList);

            if (!(param.getRules().isEmpty())) {
                for (int i = 0; i < param.getRules().size(); ++i) {
                    Element rule = new Element("rule");
                    item.addContent(rule);
                    CDATA cdata = new CDATA(param.getRules().get(i));
                    rule.addContent(cdata);
                }
            }
        }

        XMLOutputter XMLOut = new XMLOutputter();

        try {
            out = new FileOutputStream(paramFile);
            Format f = Format.getPrettyFormat();
            f.setEncoding("UTF-8");
            XMLOut.setFormat(f);
            XMLOut.output(doc, out);
            // As in the other writer, sync runs before the stream is closed, and any failure up to
            // this point returns false.
            out.getFD().sync();

        }
        catch (Exception e) {
            System.err.println(e);
            return false;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            }
        }
        return true;
    }
}
