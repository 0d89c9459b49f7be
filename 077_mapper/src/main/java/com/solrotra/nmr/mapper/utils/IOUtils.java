/*
 * Reads and writes a magnetic field-map XML file whose root "parameters" holds one "DataSet"
 * element, with the scan settings as attributes and one child per measured point. loadMagneticData
 * parses that layout into MagneticPoint objects and a MagneticData holding their frequency and
 * height ranges. saveMagneticDataToFile writes the same attribute names back, so a saved file can
 * be reloaded. copyFile duplicates a file as it is.
 */
package com.solrotra.nmr.mapper.utils;

import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class IOUtils {

    // 读取XML文件
    public static MagneticData loadMagneticData(String filePath) {

        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // 1.创建解析XML文件的SAXBuilder对象
            SAXBuilder sb = new SAXBuilder();
            // 禁止DOCTYPE,防止外部实体注入
            sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // 2.使用build方法从读到内存(解析成Document)
            Document doc = sb.build(in);
            // 3.获得根元素
            Element root = doc.getRootElement(); // 找到根节点
            // Only the first DataSet child is read.
            Element dataSetParam = root.getChild("DataSet"); // 得到根节点下的子节点DataSet

            // Pointnum and the five attributes after it are required; a missing one makes parsing
            // throw and the method return null. FirstPointFreq and Offset are optional and default
            // to 0.
            int pointNum = Integer.valueOf(dataSetParam.getAttributeValue("Pointnum"));
            float magneticCenter = Float.valueOf(dataSetParam.getAttributeValue("MagneticCenter"));
            float initialangle = Float.valueOf(dataSetParam.getAttributeValue("Initialangle"));
            float deltaz = Float.valueOf(dataSetParam.getAttributeValue("Deltaz"));
            float deltap = Float.valueOf(dataSetParam.getAttributeValue("Deltap"));
            float trajectoryLength = Float.valueOf(dataSetParam.getAttributeValue("TrajectoryLength"));
            double firstPointFreq = 0;
            if (dataSetParam.getAttribute("FirstPointFreq") != null) {
                firstPointFreq = Double.valueOf(dataSetParam.getAttributeValue("FirstPointFreq"));
            }
            float offset = 0;
            if (dataSetParam.getAttribute("Offset") != null) {
                offset = Float.valueOf(dataSetParam.getAttributeValue("Offset"));
            }

            // Every child element is treated as a point whatever its tag, and each must carry all
            // six attributes.
            List<?> paramsItemList = dataSetParam.getChildren();
            // startx and endx collect the minimum and maximum frequency, cast to float, and starty
            // and endy the minimum and maximum ZHeight. Because of the extreme starting values,
            // the first point sets all four. For heights -10, 0 and 10, starty is -10 and endy is
            // 10. With no points, all four keep their starting values.
            float startx = Float.MAX_VALUE, endx = -Float.MAX_VALUE, starty = Float.MAX_VALUE, endy = -Float.MAX_VALUE;
            
            List<MagneticPoint> Magneticlist = new LinkedList<>();
            for (int k = 0; k < paramsItemList.size(); k++) {
                Element paramItem = (Element) paramsItemList.get(k);
                String ZHeight = paramItem.getAttributeValue("ZHeight");
                String PhaseAngle = paramItem.getAttributeValue("PhaseAngle");
                String Radius = paramItem.getAttributeValue("Radius");
                String Frequency = paramItem.getAttributeValue("Frequency");
                String Time = paramItem.getAttributeValue("Time");
                String Weight = paramItem.getAttributeValue("Weight");
                
                float zheight = Float.parseFloat(ZHeight);
                float phaseAngel = Float.parseFloat(PhaseAngle);
                float redius = Float.parseFloat(Radius);
                double frequency = Double.parseDouble(Frequency);
                float time = Float.parseFloat(Time);
                int weight = Integer.parseInt(Weight);

                MagneticPoint pointMagnetic = new MagneticPoint(zheight, phaseAngel, redius, time, frequency, weight);
                starty = starty > zheight ? zheight : starty;
                endy = endy > zheight ? endy : zheight;
                startx = (float) (startx > frequency ? frequency : startx);
                endx = (float) (endx > frequency ? endx : frequency);
                
                Magneticlist.add(pointMagnetic);
            }
            // The constructor takes the height bounds as endy then starty, the reverse of the
            // order of the frequency bounds.
            MagneticData magneticData = new MagneticData(Magneticlist, startx, endx, endy, starty);
            // Pointnum is stored as read and is not compared with the number of Data children.
            magneticData.saveParams(pointNum, magneticCenter, initialangle, offset, deltaz, deltap, trajectoryLength, firstPointFreq);
            
            return magneticData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes the layout loadMagneticData reads, including Offset and FirstPointFreq. Returns false
     * for null arguments or for an I/O error, which is printed. Missing parent directories are
     * created first.
     */
    public static boolean saveMagneticDataToFile(String filePath, MagneticData magneticData) {
        if (filePath == null || magneticData == null) {
            return false;
        }
        List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
        Element root = new Element("parameters");
        Document document = new Document(root);

        Element boardsNode = new Element("DataSet");

        // Pointnum comes from getPointnum, not from the list size, so the file keeps whatever
        // count the MagneticData holds.
        boardsNode.setAttribute("Pointnum", String.valueOf(magneticData.getPointnum()));
        boardsNode.setAttribute("MagneticCenter", String.valueOf(magneticData.getMagneticCenter()));
        // The Initialangle attribute is taken from getPhaseAngle, the same getter
        // executeDecomposition uses as its reference angle.
        boardsNode.setAttribute("Initialangle", String.valueOf(magneticData.getPhaseAngle()));
        boardsNode.setAttribute("Offset", String.valueOf(magneticData.getOffset()));
        boardsNode.setAttribute("Deltaz", String.valueOf(magneticData.getDeltaz()));
        boardsNode.setAttribute("Deltap", String.valueOf(magneticData.getDeltap()));
        boardsNode.setAttribute("TrajectoryLength", String.valueOf(magneticData.getTrajectoryLength()));
        boardsNode.setAttribute("FirstPointFreq", String.valueOf(magneticData.getFirstPointFreq()));

        root.addContent(boardsNode);
        for (MagneticPoint pointMagnetic : pointMagnetics) {
            Element param = new Element("Data");
            param.setAttribute("ZHeight", String.valueOf(pointMagnetic.getZHeight()));
            param.setAttribute("PhaseAngle", String.valueOf(pointMagnetic.getPhaseAngle()));
            param.setAttribute("Radius", String.valueOf(pointMagnetic.getRadius()));
            param.setAttribute("Frequency", String.valueOf(pointMagnetic.getFrequency()));
            param.setAttribute("Time", String.valueOf(pointMagnetic.getTime()));
            param.setAttribute("Weight", String.valueOf(pointMagnetic.getWeight()));

            boardsNode.addContent(param);
        }
        Format format = Format.getPrettyFormat();
        format.setEncoding("UTF-8");
        XMLOutputter xmlout = new XMLOutputter(format);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        FileWriter fwriter = null;// 将document写入到输出流

        try {
            xmlout.output(document, bo);
            // getParentFile is null for a bare file name, and in that case no directory is made.
            File file = new File(filePath).getParentFile();
            if (file != null && !file.exists()) {
                file.mkdirs();
            }
            fwriter = new FileWriter(filePath);
            fwriter.write(bo.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }
        return true;
    }
    
    /**
     * Copies source to dest with Files.copy and no options, so an existing dest or a missing
     * source raises an IOException. That exception is ignored, and the caller gets no sign of the
     * failure.
     */
    public static void copyFile(String source, String dest){
    	File file = new File(source);
    	File file2 = new File(dest);
		try {
			Files.copy(file.toPath(), file2.toPath());
		} catch (IOException e) {
			// 复制失败时忽略
		}
    }

   

}
