/*
 * Reads and writes the RF calibration XML and derives values from it. getRfCorrData parses each
 * item under the root's amp element into an Amp keyed by ten times its amp value.
 * writeRfCorrConfig serializes such a map back into the same item layout. getRfcorrAmpData loads a
 * file and keeps only entries whose key does not exceed a limit taken from the file name, and
 * getMaxAmp picks the entry with the largest origin intensity. These methods pass maps of one
 * shape: an outer map whose "amp" entry holds an insertion-ordered LinkedHashMap from integer key
 * to Amp.
 */
package com.solrotra.nmr.rfcorrection.util;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rfcorrection.model.Amp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

public class RfConfigUtils {

    private static Logger logger = LoggerFactory.getLogger(RfConfigUtils.class);

    /**
     * 功能描述： 获取配置文件数据
     *
     * @param rfCorrFilePath 射频校准配置文件路径
     * @return Map
     */
    public static Map<String, LinkedHashMap<Integer, Object>> getRfCorrData(String rfCorrFilePath) {
        // A null path yields null rather than an exception, and getRfcorrAmpData treats that null
        // as no data.
        if (rfCorrFilePath == null) {
            logger.info("rfCorrFilePath is null");
            return null;
        }
        SAXBuilder rfCorrSAXBuilder = new SAXBuilder();
        // 禁止DOCTYPE声明，防止外部实体注入
        rfCorrSAXBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        File rfCorrFile = new File(rfCorrFilePath);
        InputStream rfCorrIn = null;
        Document rfCorrDocument = null;
        // Any failure while opening or parsing, such as a missing file or a document carrying a
        // DOCTYPE, is logged and yields null.
        try {
            rfCorrIn = new FileInputStream(rfCorrFile);
            rfCorrDocument = rfCorrSAXBuilder.build(rfCorrIn);
        } catch (Exception e) {
            logger.info("rfCorrFilePath is " + rfCorrFilePath);
            return null;
        } finally {
            // The finally block closes the stream whether or not parsing succeeded. A failed close
            // also returns null, which discards a document that was already parsed.
            if (rfCorrIn != null) {
                try {
                    rfCorrIn.close();
                } catch (IOException e) {
                    logger.info("rfCorrIn can not close");
                    return null;
                }
            }
        }
        Element rfCorrRootElement = rfCorrDocument.getRootElement();
        // The root must have an amp child: JDOM's getChild returns null when it is absent, and
        // this line, being outside any try, then throws a NullPointerException to the caller.
        List<Element> ampElements = rfCorrRootElement.getChild("amp").getChildren();
        LinkedHashMap<Integer, Object> ampMap = new LinkedHashMap<>();
        for (Element ampElement : ampElements) {
            Amp ampInstance = new Amp();
            // Each item needs all five attributes with parseable numbers. A missing attribute or a
            // bad number skips only that item, which is logged, and the remaining items still
            // load.
            try {
                String amp = ampElement.getAttribute("amp").getValue();
                String origin_intensity = ampElement.getAttribute("origin_intensity").getValue();
                String ideal_intensity = ampElement.getAttribute("ideal_intensity").getValue();
                String corrected_intensity = ampElement.getAttribute("corrected_intensity").getValue();
                String corrected_amp = ampElement.getAttribute("corrected_amp").getValue();

                ampInstance.setAmp(Integer.valueOf(amp));
                ampInstance.setOriginIntensity(Double.valueOf(origin_intensity));
                ampInstance.setIdealIntensity(Double.valueOf(ideal_intensity));
                ampInstance.setCorrectedIntensity(Double.valueOf(corrected_intensity));
                ampInstance.setCorrectedAmp(Double.valueOf(corrected_amp));
                // The key is amp times ten, so amp="8" is stored under 80. getRfcorrAmpData
                // compares these keys, not the raw amp, against its limit. A repeated amp replaces
                // the earlier Amp but keeps the first entry's position in the LinkedHashMap.
                ampMap.put(Integer.valueOf(amp) * 10, ampInstance);
            } catch (Exception e) {
                logger.info("ampElement has Exception");
            }
        }
        Map<String, LinkedHashMap<Integer, Object>> rfCorrMap = new LinkedHashMap<>();
        // The result always has exactly the one key "amp", even when no item parsed.
        rfCorrMap.put("amp", ampMap);
        return rfCorrMap;
    }

    /**
     * 功能描述： 将配置数据写入到文件
     *
     * @param rfCorrFilePath 射频校准配置文件路径
     * @param rfCorrMap      rfCorrMap数据
     * @return Boolean true表示成功，false表示失败
     */
    public static Boolean writeRfCorrConfig(String rfCorrFilePath, Map<String, LinkedHashMap<Integer, Object>> rfCorrMap) {
        // The root and amp elements are opened here and closed by the suffix appended after the
        // loop, so the items land between them.
        String xmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n" + "<root>" + "\n" + "<amp>" + "\n";
        // rfCorrMap must be non-null and contain "amp"; there is no check, so otherwise a
        // NullPointerException is thrown.
        LinkedHashMap<Integer, Object> ampLinkedHashMap = rfCorrMap.get("amp");
        Set<Integer> ampMapkeys = ampLinkedHashMap.keySet();
        String ampNodeStr = "";
        // Items are written in the map's iteration order. Keys are not written, only each Amp's
        // own amp, so an entry read as amp 8 under key 80 goes back out as amp="8".
        for (Integer ampMapkey : ampMapkeys) {
            Amp ampInstance = (Amp) ampLinkedHashMap.get(ampMapkey);
            try {
                // The four double values are written with three decimals in Locale.ROOT, so the
                // separator is always '.', and 0.5 becomes "0.500", which Double.valueOf in
                // getRfCorrData reads back. An exception while formatting one entry, such as a
                // null value, drops only that entry.
                ampNodeStr += "            <item amp=\"" + ampInstance.getAmp() + "\""
                        + " origin_intensity=\""
                        + String.format(Locale.ROOT, "%.3f", ampInstance.getOriginIntensity())
                        + "\""
                        + " ideal_intensity=\""
                        + String.format(Locale.ROOT, "%.3f", ampInstance.getIdealIntensity())
                        + "\""
                        + " corrected_intensity=\""
                        + String.format(Locale.ROOT, "%.3f", ampInstance.getCorrectedIntensity())
                        + "\""
                        + " corrected_amp=\""
                        + String.format(Locale.ROOT, "%.3f", ampInstance.getCorrectedAmp())
                        + "\""
                        + "/>"
                        + "\n";
            } catch (Exception e) {
                logger.info("ampElement has Exception");
            }
        }
        ampNodeStr += "</amp>\n</root>";
        FileWriter rfCorrConfigFileWriter = null;
        File rfCorrFile = new File(rfCorrFilePath);
        // A missing file is created first; if creation fails, the stack trace is printed and false
        // is returned without writing.
        if (!rfCorrFile.exists()) {
            try {
                rfCorrFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        try {
            // FileWriter truncates existing content, so afterwards the file holds only the new
            // document.
            rfCorrConfigFileWriter = new FileWriter(rfCorrFilePath);
            rfCorrConfigFileWriter.write("");
            rfCorrConfigFileWriter.write(xmlHead);
            rfCorrConfigFileWriter.write(ampNodeStr);
            rfCorrConfigFileWriter.flush();
            rfCorrConfigFileWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 功能描述： 获取射频功率的振幅
     *
     * @param rfCorrXmlFilePath 射频校准配置文件路径
     * @return Map<Integer, Object>
     */
    public static Map<Integer, Object> getRfcorrAmpData(String rfCorrXmlFilePath) {
        int maxAmp = 0;
        // Any null from getRfCorrData (null path, unreadable or invalid XML) is passed on as null.
        Map<String, LinkedHashMap<Integer, Object>> rfCorrData = RfConfigUtils.getRfCorrData(rfCorrXmlFilePath);
        if (rfCorrData == null) {
            logger.info("rfCorrData is null");
            return null;
        }

        if (!rfCorrData.containsKey("amp")) {
            logger.info("rfCorrData is not contains amp key");
            return null;
        }
        Map<Integer, Object> ampMap = rfCorrData.get("amp");
        Map<Integer, Object> filterAmpMap = new LinkedHashMap<Integer, Object>();

        // A file name with no underscore, or whose second underscore-separated part is not an
        // integer, makes this parse throw and returns null.
        try {
            // The limit is read from the text after the first underscore in the file name. For a path
            // ending in 100_80.xml it is 80.
            maxAmp = Integer.valueOf(new File(rfCorrXmlFilePath).getName().split("_")[1].replace(".xml", ""));
        } catch (Exception e) {
            logger.info("rfCorrXmlFilePath split error");
            return null;
        }
        // Entries keep their order and are retained when the key is at most the limit. With limit
        // 80, amp 8 (key 80) is kept and amp 9 (key 90) is dropped.
        for (Map.Entry<Integer, Object> entry : ampMap.entrySet()) {
            int powerAmp = (int) entry.getKey();
            if (powerAmp <= maxAmp) {
                filterAmpMap.put(entry.getKey(), entry.getValue());
            }
        }

        // A non-null result therefore always holds at least two entries.
        if (filterAmpMap.size() < 2) {
            logger.info("the size of filterAmpMap less than 2");
            return null;
        }
        return filterAmpMap;
    }

    /**
     * 功能描述： 获取原始强度最大的Amp对象
     *
     * @param ampMap 幅值映射map
     * @return Amp对象
     */
    public static Amp getMaxAmp(Map<Integer, Object> ampMap) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. An entry
        // with zero or negative origin intensity never replaces this sentinel, and an empty map
        // returns the sentinel itself with amp Integer.MIN_VALUE. Because the comparison is
        // strict, ties keep the first entry in iteration order.
        Amp maxAmp = new Amp(Integer.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);
        for (Map.Entry<Integer, Object> entry : ampMap.entrySet()) {
            // Each value must be an Amp; any other type throws ClassCastException.
            Amp ampInstance = (Amp) entry.getValue();
            if (ampInstance.getOriginIntensity() > maxAmp.getOriginIntensity()) {
                maxAmp = ampInstance;
            }
        }
        return maxAmp;
    }
}
