/*
 * Extends the experiment description with scan-position settings and converts it to and from XML
 * text. getString writes an exp root holding a main element with the common attributes, CDATA
 * blocks for pulse sequence, parameters and shapes, and a mapper element with the extra fields.
 * The public parseParam reads such text with JDOM and passes the root to the private overload.
 * That overload builds a MapperExpInfoParam only when the type attribute is 16, otherwise a plain
 * ExpInfoParam. Any error ends as null.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.util.XMLUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class MapperExpInfoParam extends ExpInfoParam {

    public int subtype = 0;
    public boolean initial = false;//是否已经初始化
    public int pointnum = 257;//点数
    
    /**
     * Positions and angle are written with five decimals, so digits finer than 0.00001 are lost in
     * a round trip through getString and parseParam.
     */
    public double initalAxialPos = 321.0f;

    public double startAxialPos = 341.0f;
    public double endAxialPos = 361.0f;
    public double startAngle = 0.0f;
    public int code4OneCirle = 2000;
    public double zDistance4OneCircle = 2.5f;
    
    /**
     * Type 16 is the value parseParam checks to build this class. Both values are overwritten from
     * the main attributes when parsed.
     */
    public MapperExpInfoParam(){
        expType = 16;
        user = "admin";
    }
    
    @Override
    public String getString(){
        String expInfo = "<exp>\n";
        expInfo += "<main ";
        expInfo += "expNo=\"" + expNo + "\" ";
        expInfo += "type=\"" + expType + "\" ";
        // User and the two paths go through XMLUtil.escapeXml. Numbers and booleans are written in
        // their Java string form, and the three text blocks go into CDATA unescaped.
        expInfo += "user=\"" + XMLUtil.escapeXml(user) + "\" ";
        expInfo += "estime=\"" + estimateTime + "\" ";
        expInfo += "startscanno=\"" + startScanNo + "\" ";
        expInfo += "expMode=\"" + expMode + "\" ";
        expInfo +="nmrfilepath=\"" + XMLUtil.escapeXml(nmrFilePath) + "\" ";
        expInfo +="innerpath=\"" + XMLUtil.escapeXml(inFilePath) + "\" ";
        expInfo +="isExecuteScript=\"" + isExecuteScript + "\" ";
        expInfo +="slot=\"" + slot + "\" />\n";
        expInfo += "<pulsesequence>\n";
        expInfo += "<![CDATA[" + pulseSeq + "]]>";
        expInfo += "\n</pulsesequence>\n";
        expInfo += "<parameters>\n";
        expInfo += "<![CDATA[" + parameters + "]]>\n";
        expInfo += "</parameters>\n";
        expInfo += "<shapes>\n";
        expInfo += "<![CDATA[" + shapes + "]]>\n";
        expInfo += "</shapes>\n";
        
        String tmp = "<mapper ";
        tmp += "subtype=\"" + subtype + "\" ";
        tmp += "initial=\"" + initial + "\" ";
        tmp += "pointnum=\"" + pointnum + "\" ";
        // Locale.ROOT keeps a dot as the separator under any default locale, so Double.parseDouble
        // reads it back. For example, 321.0 becomes "321.00000", where a comma locale would give
        // "321,00000" and fail.
        tmp += "initalAxialPos=\"" + String.format(Locale.ROOT, "%.5f",initalAxialPos) + "\" ";
        tmp += "startAxialPos=\"" + String.format(Locale.ROOT, "%.5f",startAxialPos) + "\" ";
        tmp += "endAxialPos=\"" + String.format(Locale.ROOT, "%.5f",endAxialPos) + "\" ";
        tmp += "startAngle=\"" + String.format(Locale.ROOT, "%.5f",startAngle) + "\" ";
        tmp += "code4OneCirle=\"" + code4OneCirle + "\" ";
        tmp += "zDistance4OneCircle=\"" + String.format(Locale.ROOT, "%.5f",zDistance4OneCircle) + "\" />\n";
        
        expInfo += tmp;
        expInfo += "</exp>";
       
        return expInfo;
    }
    



    //分析下位机传上来的扫场实验xml实验信息
    public static ExpInfoParam parseParam(String expInfo){
        // Returns null on any failure here or in the overload, such as malformed XML, a missing or
        // non-numeric attribute, or no main element.
        SAXBuilder xmlBuilder = new SAXBuilder();
        // external entities are not needed and are not resolved
        xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Reader reader = new StringReader(expInfo);
        try {
            Document doc = xmlBuilder.build(reader);

            Element root = doc.getRootElement();

            ExpInfoParam expinfo = null;
            
            expinfo = parseParam(root);
        
            
            return expinfo;
        }
        catch( Exception e){
            return null;
        }
    }

    //分析扫场实验xml实验信息
    private static ExpInfoParam parseParam(Element expElem) throws Exception {
        try {
            // Only the first main element is read. Without one, expinfo stays null and the first
            // text block found throws, which the public caller turns into null.
            List<?> mainItemList = expElem.getChildren("main");
            Iterator<?> itemItor = mainItemList.iterator();
                        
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
                // Boolean.parseBoolean yields true only for "true" in any case. A missing
                // attribute gives false rather than an error.
                boolean isExecuteScript = Boolean.parseBoolean(item.getAttributeValue("isExecuteScript"));
                String slot = item.getAttributeValue("slot");
                String expMode = item.getAttributeValue("expMode");

               // A missing type makes parseInt throw and fails the whole parse.
               if ( Integer.parseInt(type) == 16 ) {
                    expinfo = new MapperExpInfoParam();

                    // If mapper is absent, its fields keep the constructor defaults, e.g. pointnum
                    // 257. If it is present, every attribute except initial must exist, because
                    // parseInt and parseDouble throw on null.
                    Element c1Item = expElem.getChild("mapper");
                    if (c1Item != null) {
                        String subType = c1Item.getAttributeValue("subtype");
                        String initial = c1Item.getAttributeValue("initial");
                        String pointnum = c1Item.getAttributeValue("pointnum");
                        
                        
                        String initalAxialPos = c1Item.getAttributeValue("initalAxialPos");
                        
                        String startAxialPos = c1Item.getAttributeValue("startAxialPos");
                        String endAxialPos = c1Item.getAttributeValue("endAxialPos");
                        String startAngle = c1Item.getAttributeValue("startAngle");
                        String code4OneCirle = c1Item.getAttributeValue("code4OneCirle");
                        String zDistance4OneCircle = c1Item.getAttributeValue("zDistance4OneCircle");
                        
                        ((MapperExpInfoParam)expinfo).subtype = Integer.parseInt(subType);
                        ((MapperExpInfoParam)expinfo).initial = Boolean.parseBoolean(initial);
                        ((MapperExpInfoParam)expinfo).pointnum = Integer.parseInt(pointnum);
                        
                        
                        ((MapperExpInfoParam)expinfo).initalAxialPos = Double.parseDouble(initalAxialPos);
                        
                        ((MapperExpInfoParam)expinfo).startAxialPos = Double.parseDouble(startAxialPos);
                        ((MapperExpInfoParam)expinfo).endAxialPos = Double.parseDouble(endAxialPos);
                        ((MapperExpInfoParam)expinfo).startAngle = Double.parseDouble(startAngle);
                        
                        ((MapperExpInfoParam)expinfo).code4OneCirle = Integer.parseInt(code4OneCirle);
                        ((MapperExpInfoParam)expinfo).zDistance4OneCircle = Double.parseDouble(zDistance4OneCircle);
                        
                    }
                } else {
                    expinfo = new ExpInfoParam();
                }
        
                // Set after the subclass is chosen, so these overwrite the constructor's expType
                // and user. expNo and estime parse as long, the rest as int.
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

            List<?> seqItemList = expElem.getChildren("pulsesequence");
            itemItor = seqItemList.iterator();
            if( itemItor.hasNext()){
                Element item = (Element) itemItor.next();
                // replaceFirst removes only the first CR or LF. For text from getString, that is
                // the newline before the CDATA, while the newline before the closing tag stays.
                String seqText = item.getValue().replaceFirst("\r|\n","");//去除大文本中换行符，因为大文本中的换行符等于一个换行符
                expinfo.pulseSeq = seqText;
            }
            
            List<?> paramItemList = expElem.getChildren("parameters");
            itemItor = paramItemList.iterator();
            if( itemItor.hasNext()){
                Element item = (Element) itemItor.next();
                // Parameters and shapes are kept as is, including the newlines getString writes
                // around their CDATA.
                String paramText = item.getValue();
                expinfo.parameters = paramText;
            }

            List<?> shapeList = expElem.getChildren("shapes");
            itemItor= shapeList.iterator();
            if( itemItor.hasNext()){
                Element item = (Element) itemItor.next();
                String shapeText = item.getValue();
                expinfo.shapes = shapeText;
            }
            return expinfo;
        }
        catch( Exception e){
            throw e;
        }
    }
    
    
}
