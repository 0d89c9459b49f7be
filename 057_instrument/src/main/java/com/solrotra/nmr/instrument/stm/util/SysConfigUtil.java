/*
 * Checks parameter input text and converts grouped parameter maps to and from an XML file with a
 * "parameters" root. getSystemParam reads the file: param elements directly under the root go into
 * a group keyed "others", and every other root child becomes a group named after its element,
 * holding its children as parameters. writeParams2File and writeTo do the reverse, writing
 * "others" entries directly under the root and each other group as a named child element, and
 * getContents turns each Parameter into a param element with attributes and CDATA rule children.
 * LinkedHashMap is used throughout, so groups and parameters keep file or insertion order.
 * vertifyParam checks a scalar or bracketed list against inclusive bounds, and isRangeWithBounds
 * checks an integer interval against a two-element float range.
 */
package com.solrotra.nmr.instrument.stm.util;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;

import java.io.File;
import java.io.FileInputStream;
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

public class SysConfigUtil {

    /**
     * Returns true only when the text parses as the given type and every value lies within [min,
     * max] inclusive. With allowArray set and the input wrapped in brackets, the values are split
     * on commas: "[1,2.5]" as REAL with min 0 and max 3 passes, but as INTEGER "2.5" fails
     * Integer.parseInt and gives false. Types other than INTEGER or REAL give false.
     */
    public static boolean vertifyParam(String input, ParaValueType type, Double max, Double min, boolean allowArray) {
        try {
            if (allowArray && input.startsWith("[") && input.endsWith("]")) {
                // "[]" leaves one empty element, which fails to parse, so it gives false.
                // Double.parseDouble trims spaces but Integer.parseInt does not, so "[1, 2]"
                // passes as REAL and fails as INTEGER.
                String[] inputvalue = input.substring(1, input.length() - 1).split(",");
                if (inputvalue == null || inputvalue.length <= 0)
                    return false;
                else {
                    try {
                        if (type == ParaValueType.REAL) {
                            for (String element : inputvalue) {
                                Double valuei = Double.parseDouble(element);
                                if (valuei < min || valuei > max) {
                                    return false;
                                }
                            }
                            return true;
                        } else if (type == ParaValueType.INTEGER) {
                            for (String element : inputvalue) {
                                int valuei = Integer.parseInt(element);
                                if (valuei >= min && valuei <= max) {
                                    continue;
                                } else
                                    return false;
                            }
                            return true;
                        } else
                            return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            } else {
                // In the scalar branch an INTEGER is parsed as an int and then widened, so "3.0"
                // gives false for INTEGER.
                double value;
                if (type == ParaValueType.INTEGER)
                    value = Integer.valueOf(input);
                else if (type == ParaValueType.REAL)
                    value = Double.valueOf(input);
                else
                    return false;
                // The negated form also rejects a REAL input of "NaN", because every comparison
                // with NaN is false.
                if (!(value >= min && value <= max)) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Creates the file if it is missing, then writes. An IOException from creating it is printed
     * to stderr and gives false.
     */
    public static boolean writeParams2File(String filepath, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                file.createNewFile();
            }
            return writeTo(file, params);
        } catch (IOException e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * An empty map gives false before any stream is opened, so an existing file is left untouched.
     * Any exception while building or writing the XML also gives false and is not rethrown.
     */
    private static boolean writeTo(File file, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
        FileOutputStream out=null;
        try {
            if(params.isEmpty()){
                return false;
            }
            // 创建根节点
            Element root = new Element("parameters");
            // 将根节点添加到Document中
            Document doc = new Document(root);
            Element groupItem=null;
            // Groups are written in map order, so the XML follows the order in which groups were
            // inserted.
            for (String group : params.keySet()) {
                // "others" entries go straight under the root, mirroring how getSystemParam
                // collects root-level param elements into "others".
                if(group.equals("others")){
                    getContents(params,group,root);
                    continue;
                }
                // The group key becomes the element name, so it must be a legal XML name;
                // otherwise JDOM throws and writeTo returns false.
                groupItem = new Element(group);
                root.addContent(groupItem);
                getContents(params,group,groupItem);

            }

            XMLOutputter XMLOut = new XMLOutputter();
            // 输出到文件
            out = new FileOutputStream(file);
            Format f = Format.getPrettyFormat();
            // 设置xml文件的字符为UTF-8，解决中文问题
            f.setEncoding("UTF-8");
            XMLOut.setFormat(f);
            XMLOut.output(doc, out);
            //save
            out.getFD().sync();

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The stream is closed on both success and failure; an error on close is only printed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds one param element per parameter in the group, in map order. Each element gets a name
     * attribute, then value and type unless the group is SimplexShimGroup, TuningShimGroup or
     * thresholds, then every entry from getAttributes, and finally one rule child per rule.
     */
    private static void getContents(LinkedHashMap<String, LinkedHashMap<String, Parameter>> params, String group, Element element) {
        for (String paramName : params.get(group).keySet()) {
            Parameter param = params.get(group).get(paramName);
            Element item = new Element("param");
            element.addContent(item);
            List<Attribute> attributesList = new CopyOnWriteArrayList<>();
            attributesList.add(new Attribute("name", param.getName()));
            if (!(group.equals("SimplexShimGroup")||group.equals("TuningShimGroup")||group.equals("thresholds"))) {
                attributesList.add(new Attribute("value", String.valueOf(param.getValue())));
                attributesList.add(new Attribute("type", param.getType().toString()));
            }
            Map<String, String> attributes = param.getAttributes();
            Iterator<String> keySet = attributes.keySet().iterator();
            while (keySet.hasNext()) {
                String elemName = keySet.next();
                // A stored attribute named "value" is written with param.getValue() rather than
                // its stored text, so it reflects the current value; for example a stored value of
                // "5" with a current value of 7 is written as value="7".
                attributesList.add(new Attribute(elemName, elemName.equals("value")?String.valueOf(param.getValue()):attributes.get(elemName)));
            }
            item.setAttributes(attributesList);

            if (!param.getRules().isEmpty()) {
                for (int i = 0; i < param.getRules().size(); i++) {
                    Element rule = new Element("rule");
                    item.addContent(rule);
                    // CDATA keeps characters such as "<" in the rule text unescaped in the file.
                    CDATA cdata = new CDATA(param.getRules().get(i));
                    rule.addContent(cdata);
                }
            }
        }
    }

    /**
     * Returns null on any failure, such as a missing file, a parse error or an exception from
     * ParameterFactory. Otherwise it returns a map keyed by group. The name, value and type
     * attributes go to their own fields, and all other attributes go into an attribute map. A
     * second parameter with the same name in a group replaces the first but keeps the first one's
     * position.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> getSystemParam(String filepath) {
        InputStream in = null;
        try {
            LinkedHashMap<String, LinkedHashMap<String, Parameter>> nmrShimMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
            LinkedHashMap<String, Parameter> otherParams=new LinkedHashMap<String, Parameter>();
            SAXBuilder sb = new SAXBuilder();
            // 禁止解析外部实体
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            in = new FileInputStream(filepath);
            Document doc = sb.build(in);
            Element root = doc.getRootElement();
            List<?> itemList = root.getChildren();
            Iterator<?> it = itemList.iterator();
            while (it.hasNext()) {
                Element itemparam = (Element) it.next();
                // paramIt is used only when this child is a group.
                List<?> list = itemparam.getChildren();
                Iterator<?> paramIt = list.iterator();
                // Every root-level param, with or without rule or trigger children, counts as a bare
                // parameter for "others".
                if(itemparam.getName().equals("param")){
                    String name="";
                    String value="";
                    String type="";
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
                    List<Attribute> listAttributes= itemparam.getAttributes();
                    for(int i=0;i<listAttributes.size();i++){
                        if(listAttributes.get(i).getName().equals("name")){
                            name = itemparam.getAttributeValue("name");
                        }else if(listAttributes.get(i).getName().equals("value")){
                            value = itemparam.getAttributeValue("value");
                        }else if(listAttributes.get(i).getName().equals("type")){
                            type = itemparam.getAttributeValue("type");
                        }else {
                            attributes.put(listAttributes.get(i).getName(),listAttributes.get(i).getValue());}
                    }

                    List<String> rules = new ArrayList<>();
                    List<?> ruleList = itemparam.getChildren("rule");
                    Iterator<?> ruleItor = ruleList.iterator();
                    while (ruleItor.hasNext()) {
                        Element rule = (Element) ruleItor.next();
                        rules.add(rule.getText());
                    }
                    String trigger=null;
                    Element triggerElem = itemparam.getChild("trigger");
                    if(triggerElem!=null)
                        trigger = triggerElem.getValue();
                    // A missing or empty type attribute is turned into "string" before the factory
                    // call.
                    if(type==null||type.isEmpty()){
                        type="string";
                    }
                    Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, rules,trigger);
                    otherParams.put(name, parameter);
                }else {
                    // "others" is inserted when the first group element is met, so it sits before
                    // that group in the map. The same map object is kept, so later bare params
                    // still land in it. If no group element follows, "others" is added after the loop.
                    if(!otherParams.isEmpty()){
                        nmrShimMap.put("others",otherParams);
                    }
                    LinkedHashMap<String, Parameter> nucParams = new LinkedHashMap<String, Parameter>();
                    while (paramIt.hasNext()) {
                        // Every child of a group is read as a parameter, whatever its element
                        // name.
                        Element item = (Element) paramIt.next();
                        String name="";
                        String value="";
                        String type="";

                        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
                        List<Attribute> listAttributes= item.getAttributes();
                        for(int i=0;i<listAttributes.size();i++){
                            if(listAttributes.get(i).getName().equals("name")){
                                name = item.getAttributeValue("name");
                            }else if(listAttributes.get(i).getName().equals("value")){
                                value = item.getAttributeValue("value");
                            }else if(listAttributes.get(i).getName().equals("type")){
                                type = item.getAttributeValue("type");
                            }else {
                                attributes.put(listAttributes.get(i).getName(),listAttributes.get(i).getValue());}
                        }

                        List<String> rules = new ArrayList<>();
                        List<?> ruleList = item.getChildren("rule");
                        Iterator<?> ruleItor = ruleList.iterator();
                        while (ruleItor.hasNext()) {
                            Element rule = (Element) ruleItor.next();
                            rules.add(rule.getText());
                        }
                        String trigger=null;
                        Element triggerElem = item.getChild("trigger");
                        if(triggerElem!=null)
                            trigger = triggerElem.getValue();

                        if(type==null||type.isEmpty()){
                            type="string";
                        }
                        Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, rules,trigger);
                        nucParams.put(name, parameter);
                    }
                    // A repeated group name replaces the earlier group's parameters but keeps its
                    // position; for example two <probe> groups leave only the second one's
                    // parameters, placed where the first group was.
                    nmrShimMap.put(itemparam.getName(), nucParams);
                }
            }
            // Putting the same map again does not move "others" if it was already added before a
            // group.
            if(!otherParams.isEmpty()){
                nmrShimMap.put("others",otherParams);
            }
            return nmrShimMap;
        } catch (Exception e) {
            return null;
        }finally {
            // The input stream is closed whether parsing succeeded or not.
            if(in!=null){
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when [min, max] lies inside the range, whichever order its two ends are in. For
     * range {100, 10} with min 20 and max 50, the ends become 10 and 100, so the result is true. A
     * null range or one with fewer than two elements gives false, and elements after index 1 are
     * ignored.
     */
    public static boolean isRangeWithBounds(float []range, int min, int max) {
        if(range!=null&&range.length>=2){
            float minVlue = Math.min(range[0],range[1]);
            float maxVlue = Math.max(range[0],range[1]);
            if(min >= minVlue && max <= maxVlue){
                return true;
            }else
                return false;
        }else
            return false;
    }
}
