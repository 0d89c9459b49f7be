/*
 * Loads frequency-band limits from freqband.xml and answers whether a frequency falls inside the
 * high band or the wide band. The instance is created lazily. Its constructor first copies the
 * bundled freqband.xml into the console config directory when none is found there, then parses
 * that file. Parsing fills a map keyed by FreqBand.highband and FreqBand.wideband, and the two
 * isXxxBand methods look their limits up in that map.
 */
package com.solrotra.nmr.consolecfg;

import com.solrotra.nmr.consolecfg.freqband.FreqBand;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * 频率波段
 * 
 */
public class FreqBandManager {
    private static Logger                 logger     = LoggerFactory.getLogger(FreqBandManager.class);

    //////////////////////////////////////////////////////////////////////
    private static FreqBandManager        instance   = null;

    /**
     * Holds an entry only for a band element that was found and parsed. A parse failure empties
     * the map.
     */
    private Map<Integer, FreqBand> freqBandMap = new LinkedHashMap<Integer, FreqBand>();

    // single instance
    private FreqBandManager() {
        // 如果控制台配置目录中没有freqband.xml，就将包内的config复制到该目录

        File confFreqBandFile = ConfigFileManager.getConsoleConfigFilePath(CompManager.getInstance().getConsoleVersion(),
                CfgConstants.CONFIG_FREQBAND_FILENAME);
        if (confFreqBandFile == null) {
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/freqband.xml",
                    SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion()).getAbsolutePath());
        }
        // The path is built from the config directory rather than taken from confFreqBandFile,
        // because that variable is still null when the file has just been copied.
        String freqBandConfPath = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion())
                .getAbsolutePath() + "/" + CfgConstants.CONFIG_FREQBAND_FILENAME;

        // If the file is still missing after the copy step, readFreqBandFile returns early and the
        // map stays empty.
        readFreqBandFile(freqBandConfPath);
    }

    public static FreqBandManager getInstance() {
        if (instance == null) {
            instance = new FreqBandManager();
        }
        return instance;
    }

    // 解析freqband.xml文件
    public void readFreqBandFile(String configFilePath) {
        File confFile = new File(configFilePath);
        // A missing file leaves the current map unchanged. This differs from a parse failure,
        // which clears the map.
        if (!confFile.exists())
            return;

        FileInputStream fileStream = null;

        try {
            // The map is cleared before parsing so that a second read replaces the earlier bands
            // instead of merging with them.
            this.freqBandMap.clear();

            fileStream = new FileInputStream(configFilePath);

            SAXBuilder sb = new SAXBuilder();
            // 不解析外部实体
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // These features, together with the one above, turn off external general and parameter
            // entities and loading of external DTDs while parsing.
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = sb.build(fileStream);
            Element root = doc.getRootElement();

            // read high-band
            Element highBandElement = root.getChild(CfgConstants.CONFIG_TAG_HIGHBAND);
            if (highBandElement != null) {
                String min = highBandElement.getAttributeValue("min");// 不存在返回null
                String max = highBandElement.getAttributeValue("max");// 不存在返回null

                // A missing attribute gives null, and Double.valueOf throws NullPointerException
                // on it. Text that is not a number throws NumberFormatException. Both exceptions
                // reach the catch below.
                Double minValue = Double.valueOf(min);
                Double maxValue = Double.valueOf(max);

                FreqBand highBand = new FreqBand();
                highBand.min = minValue;
                highBand.max = maxValue;
                this.freqBandMap.put(FreqBand.highband, highBand);
            }

            // read wide-band
            Element wideBandElement = root.getChild(CfgConstants.CONFIG_TAG_WIDEBAND);
            if (wideBandElement != null) {
                String min = wideBandElement.getAttributeValue("min");// 不存在返回null
                String max = wideBandElement.getAttributeValue("max");// 不存在返回null

                Double minValue = Double.valueOf(min);
                Double maxValue = Double.valueOf(max);

                FreqBand wideBand = new FreqBand();
                wideBand.min = minValue;
                wideBand.max = maxValue;
                this.freqBandMap.put(FreqBand.wideband, wideBand);
            }

        } catch (Exception e) {
            logger.error("failed to read frequency band information from " + configFilePath, e);
            // Clearing also drops a high band that was already stored when it is the wide-band
            // read that fails. No partial result is kept.
            this.freqBandMap.clear();
        } finally {
            if (fileStream != null)
                try {
                    fileStream.close();
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
        }

        return;
    }

    public boolean isHighBand(double frequency) {
        // The range is half-open, [min, max). With min 300 and max 600, a frequency of 300 returns
        // true and 600 returns false. The highband entry has to be present, otherwise reading its
        // min throws NullPointerException.
        if ((frequency >= this.freqBandMap.get(FreqBand.highband).min)
            && (frequency < (freqBandMap.get(FreqBand.highband).max)))
            return true;
        else
            return false;
    }

    public boolean isWideBand(double frequency) {
        // This uses the same half-open [min, max) test as isHighBand, and the wideband entry has
        // to be present.
        if ((frequency >= this.freqBandMap.get(FreqBand.wideband).min)
            && (frequency < (freqBandMap.get(FreqBand.wideband).max)))
            return true;
        else
            return false;
    }

}
