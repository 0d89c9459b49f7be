/*
 * Converts an ExpInfoParam into an ExpInfo. Its parameters field is an XML fragment of sibling
 * elements carrying name and value attributes. getAcquParas wraps the fragment in an AcqParam
 * root, parses it with JDOM with external entities and DTD loading switched off, and returns the
 * value of the first element whose name attribute matches. getExpDuque copies the queued
 * experiment's fields and its submit, start and finish times. getExpInfo fills in sample, solvent
 * and sequence, and works out the end time from the start time plus the estimate through
 * getEndTime. Missing parameters and parse failures give empty strings rather than exceptions.
 */
package com.solrotra.nmr.expmanage.util;

import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

public class ExpDequeUtil {

    public static Logger logger = LoggerFactory.getLogger(ExpDequeUtil.class);

    /**
     * Returns null for null input. Times are copied as the strings found in the parameters, so a
     * missing time stays empty; unlike getExpInfo, this method does not fall back to the current
     * time.
     */
    public static ExpInfo getExpDuque(ExpInfoParam expInfoParam) {
        if (expInfoParam == null)
            return null;
        ExpInfo duqueParam = new ExpInfo();

        duqueParam.expNo = expInfoParam.expNo;
        duqueParam.expType = expInfoParam.expType;
        duqueParam.nmrFilePath = expInfoParam.nmrFilePath;
        duqueParam.inFilePath = expInfoParam.inFilePath;
        duqueParam.estimateTime = expInfoParam.estimateTime;
        // 获取实验时间
        duqueParam.timeSubmit = getExpSubmitTime(expInfoParam);
        duqueParam.timeStart = getAcquParas(expInfoParam.parameters, "timestart");
        duqueParam.timeEnd = getAcquParas(expInfoParam.parameters, "timefinish");
        // 获取序列名称
        duqueParam.sequenceName = getSequenceName(expInfoParam);
        return duqueParam;
    }

    // 获取实验序列
    private static String getSequenceName(ExpInfoParam expInfoParam) {
        String parameters = expInfoParam.parameters;
        return getAcquParas(parameters, "pulseseq");
    }

    private static String getExpSubmitTime(ExpInfoParam expInfoParam) {
        String parameters = expInfoParam.parameters;
        return getAcquParas(parameters, "timesubmit");
    }

    /**
     * Each call parses the whole fragment again, so getExpInfo parses it four times. The added
     * root is needed because a fragment with several top-level elements is not a well-formed
     * document on its own. Example: <p name="solvent" value="CDCl3"/> looked up as solvent returns
     * CDCl3, while a matching element with no value attribute returns an empty string. Element
     * names are ignored; only the attributes count.
     */
    private static String getAcquParas(String paraText, String paramName) {
        if (paraText.isEmpty()) {
            return "";
        }
        paraText = "<AcqParam>\n" + paraText + "\n</AcqParam>";
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            // 获取document对象
            Document document = builder.build(new InputSource(new StringReader(paraText)));

            Element element = document.getRootElement();
            List<Element> elements = element.getChildren();
            for (Element item : elements) {
                String name = "";
                String value = "";
                List<Attribute> listAttributes = item.getAttributes();
                int attriSize = listAttributes.size();
                for (int i = 0; i < attriSize; ++i) {
                    if (listAttributes.get(i).getName().equals("name")) {
                        name = item.getAttributeValue("name");
                    } else if (listAttributes.get(i).getName().equals("value")) {
                        value = item.getAttributeValue("value");
                    }
                }
                // The first matching element wins, and later duplicates are ignored.
                if (name.equals(paramName)) {
                    return value;
                }
            }

            // 未找到该参数
            return "";
        } catch (Exception e) {
            // Malformed XML is logged without its cause and reported the same way as a missing
            // parameter.
            logger.error("failed to load acquparas.");
            return "";
        }

    }

    /**
     * Returns null for null input. The start time is read from the parameters rather than measured
     * here.
     */
    public static ExpInfo getExpInfo(ExpInfoParam expInfoParam) {
        if (expInfoParam == null)
            return null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ExpInfo info = new ExpInfo();
        String parameters = expInfoParam.parameters;
        info.sample = getAcquParas(parameters, "sample");
        info.solvent = getAcquParas(parameters, "solvent");
        info.sequenceName = getAcquParas(parameters, "pulseseq");
        info.timeStart = getAcquParas(parameters, "timestart");
        // 根据estimate来计算timeend
        info.timeEnd = getEndTime(info.timeStart, new Double(expInfoParam.estimateTime).longValue());
        // Time left starts out equal to the full estimate.
        info.time_left = expInfoParam.estimateTime;
        info.estimateTime = expInfoParam.estimateTime;
        info.nmrFilePath = expInfoParam.nmrFilePath;
        info.inFilePath = expInfoParam.inFilePath;
        info.expType = expInfoParam.expType;
        info.expNo = expInfoParam.expNo;
        info.expMode = expInfoParam.expMode;
        // If either time is missing, both are set to the current time, so the view shows zero
        // duration instead of blank fields.
        if (info.timeStart.isEmpty() || info.timeEnd.isEmpty()) {
            info.timeStart = df.format(new Date());
            info.timeEnd = info.timeStart;
        }
        return info;
    }

    /**
     * Parses starttime as yyyy-MM-dd HH:mm:ss in the default time zone, adds addTimeTime
     * milliseconds, and formats the sum the same way. An empty or unparsable starttime returns an
     * empty string, and so does a null starttime or addTimeTime, since the exception is caught.
     */
    public static String getEndTime(String starttime, Long addTimeTime) {
        try {
            if (starttime.isEmpty()) {
                logger.error("starttime is empty.");
                return "";
            }
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = simpleDateFormat.parse(starttime);
            if (startDate == null) {
                logger.error("failed to parse start date");
                return "";
            }
            long millionSeconds = startDate.getTime();
            long endtime = millionSeconds + addTimeTime;
            Date date2 = new Date();
            date2.setTime(endtime);
            return simpleDateFormat.format(date2);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("failed to get end time");
            return "";
        }
    }
}
