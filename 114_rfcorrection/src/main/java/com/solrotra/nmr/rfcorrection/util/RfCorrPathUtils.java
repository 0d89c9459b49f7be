/*
 * Builds the path of the RF calibration XML for one experiment. getRfCorrPath resolves the rfCorr
 * folder under the system data path. getRfCorrXmlFilePath asks RfCorrect for the frequency folder,
 * the split file names and the correction limits, then joins them into a name of the form
 * maxAmp_nearest.xml. Each step logs and returns null when a folder or intermediate result is
 * missing.
 */
package com.solrotra.nmr.rfcorrection.util;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rfcorrection.RfCorrect;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class RfCorrPathUtils {

    private static Logger logger = LoggerFactory.getLogger(RfCorrPathUtils.class);

    /**
     * 功能描述： 获取射频校准目录的路径
     *
     * @return String
     */
    public static String getRfCorrPath() {
        File dataPath = SystemPathManager.getDataPath();
        Boolean dataPathIsExists = dataPath.exists();
        if (!dataPathIsExists) {
            logger.info("dataPath is not exists");
            return null;
        }
        // Both the data folder and its rfCorr child must already exist; nothing is created here.
        File rfCorrPath = new File(dataPath, "rfCorr");
        Boolean rfCorrPathIsExists = rfCorrPath.exists();
        if (!rfCorrPathIsExists) {
            logger.info("rfCorrPath is not exists");
            return null;
        }
        // Backslashes become forward slashes, so callers can append "/" segments as
        // getRfCorrXmlFilePath does.
        return rfCorrPath.getAbsolutePath().replaceAll("\\\\","/");
    }

    /**
     * 功能描述： 获取某次射频实验的射频校准配置文件路径
     *
     * @param nucleus       核种
     * @param frequency     实验频率
     * @param originMaxAmp  待校准的射频最大功率
     * @return String 射频校准配置文件路径
     */
    public static String getRfCorrXmlFilePath(String nucleus, Double frequency, Integer originMaxAmp) {
        if(getRfCorrPath() == null){
            logger.info("getRfCorrPath is null");
            return null;
        }
        // getRfCorrPath runs a second time here, checking the filesystem again rather than reusing
        // the first result.
        String frequencyFilePath = RfCorrect.getFrequencyFilePath(getRfCorrPath(), nucleus, frequency);
        if(frequencyFilePath == null){
            logger.info("frequencyFilePath is null");
            return null;
        }
        Map<Integer, Integer> rfCorrXmlNameSplitMap = RfCorrect.getRfCorrXmlNameSplitMap(frequencyFilePath);
        if (rfCorrXmlNameSplitMap == null) {
            logger.error("rfcorrXmlNameSplitMap is null");
            return null;
        }
        List<Integer> maxAmpAfterCorr = RfCorrect.getMaxAmpAfterCorr(rfCorrXmlNameSplitMap, originMaxAmp);
        if(maxAmpAfterCorr == null){
            logger.info("maxAmpAfterCorr is null");
            return null;
        }
        // Both index 0 and index 1 are read below, so at least two values are required.
        if(maxAmpAfterCorr.size() < 2){
            logger.info("maxAmpAfterCorr.size is less than 3");
            return null;
        }
        // Index 0 goes after the underscore and index 1 before it. For example [80, 100] gives
        // ".../100_80.xml", whose trailing 80 is what getRfcorrAmpData reads back as its limit.
        Integer nearestMaxAmpAfterCorr = maxAmpAfterCorr.get(0);
        Integer maxAmp = maxAmpAfterCorr.get(1);
        return frequencyFilePath + "/" + maxAmp + "_" + nearestMaxAmpAfterCorr + ".xml";
    }
}
