/*
 * Reads and writes the channel parameter-mapping XML, where each dimension element holds channels
 * and each channel lists from-to parameter pairs. getConfig finds a file in the global config
 * folder. loadConfig turns the section for one dimension into a map from channel id to an ordered
 * from-to map, and saveConfig replaces that section with a given map and rewrites the whole file.
 * ParamsType maps the localized labels of the parameter sources to enum values.
 */
package com.solrotra.nmr.experiment.newexp.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class NewExpUtil {
    /**
     * Each constant's label is taken from Messages when the enum initializes, so it follows the
     * loaded bundle.
     */
    public enum ParamsType {
        CURWKS(Messages.WizardNewExpBasicPage_curWksParams),
        CURNODE(Messages.WizardNewExpBasicPage_curNodeParams),
        TEMPLATE(Messages.WizardNewExpBasicPage_templateParams);
        
        private String display;
        
        ParamsType(String display) {
            this.display = display;
        }
        
        public String toDisplayString() {
            return display;
        }
        
        /**
         * Matches labels ignoring case and falls back to TEMPLATE for any unmatched or null text,
         * so this lookup never returns null.
         */
        public static ParamsType getEnumValue(String display) {
            for (ParamsType type : ParamsType.values()) {
                if (type.toDisplayString().equalsIgnoreCase(display)) {
                    return type;
                }
            }
            
            return TEMPLATE;
        }
    }
    
    /**
     * Get config file from global config file folder.
     * @param filename config file name
     * @return the File of source config file
     */
    public static File getConfig(String filename) {
        // Returns null when the global folder or the file is missing; only a missing file is
        // logged.
        File systemConfig = SystemPathManager.getGlobalConfigPath();

        if (systemConfig == null || !systemConfig.exists()) {
            return null;
        }

        File config = new File(systemConfig, filename);

        if (!config.exists()) {
            NmrLog4j.log().debug(filename + " doesn't exist.");
            return null;
        }

        return config;
    }
    
    /**
     * Load config from xml file.
     * @param config The config file
     * @param dimension The spectrometer dimension
     * @return the Map of channel and Map of from param and its mapped to param, if load error it will return null.
     */
    public static Map<Integer, Map<String, String>> loadConfig(File config, int dimension) {
        if (config == null || !config.exists()) {
            return null;
        }

        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        Element root = null;

        List<Element> dimElems = null;
        List<Element> channelElems = null;
        List<Element> children = null;

        try {
            Map<Integer, Map<String, String>> channels = new HashMap<Integer, Map<String, String>>();

            doc = builder.build(config);
            root = doc.getRootElement();
            dimElems = root.getChildren();

            // Only the first usable dimension element whose value equals the requested one is
            // read, and the method returns right after its channels. With dimensions 1 and 2 in
            // the file and 2 requested, the first is skipped and the second's channels are
            // returned.
            for (Element dimElem : dimElems) {
                if (!dimElem.getName().equals(INewExpConstants.NODE_DIMENSION)) {
                    continue;
                }

                String dim = dimElem.getAttributeValue(INewExpConstants.ATTR_VALUE);
                // A non-numeric dimension value or channel id throws here, and the loop moves on
                // to the next dimension element. Channels already put stay in the shared map and
                // are returned along with those of a later match.
                try {
                    if (Integer.parseInt(dim) != dimension) {
                        continue;
                    }
                    channelElems = dimElem.getChildren();

                    for (Element channelElem : channelElems) {
                        if (!channelElem.getName().equals(INewExpConstants.NODE_CHANNEL)) {
                            continue;
                        }

                        int id = Integer.parseInt(channelElem.getAttributeValue(INewExpConstants.ATTR_ID));
                        // LinkedHashMap keeps params in document order; a repeated from name keeps
                        // its first position but takes the last to value.
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        children = channelElem.getChildren();

                        for (Element child : children) {
                            if (!child.getName().equals(INewExpConstants.NODE_PARAM)) {
                                continue;
                            }
                            params.put(child.getAttributeValue(INewExpConstants.ATTR_FROM), child.getAttributeValue(INewExpConstants.ATTR_TO));
                        }

                        // A repeated channel id keeps only the later channel's params.
                        channels.put(id, params);
                    }

                    return channels;
                } catch (Exception e) {
                    // ignore;
                }
            }
        } catch (Exception e) {
            NmrLog4j.log().debug("Load " + config.getAbsolutePath() + " error.");
        }

        // Null means no matching dimension or a parse failure; a matching dimension without
        // channels gives an empty map.
        return null;
    }
    
    /**
     * Save config to xml file.
     * @param dimension The spectrometer dimension
     * @param channelParamsMap The Map of channel and Map of from param and its mapped to param
     * @param config The config file
     */
    public static void saveConfig(int dimension, Map<Integer, Map<String, String>> channelParamsMap, File config) {
        // Nothing is written for an empty map or a missing file, so the file must already exist to
        // be saved.
        if (channelParamsMap == null || channelParamsMap.isEmpty()) {
            return;
        }
        if (config == null || !config.exists()) {
            return;
        }

        Document doc = null;
        Element root = null;
        try {
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = builder.build(config);
            if (doc == null) {
                doc = new Document(new Element(INewExpConstants.NODE_ROOT));
            }
            root = doc.getRootElement();

            Element dimensionElem = null;
            List<Element> dimElems = root.getChildren();
            for (Element dimElem : dimElems) {
                if (!dimElem.getName().equals(INewExpConstants.NODE_DIMENSION)) {
                    continue;
                }
                // Unlike loading, a non-numeric value here throws out of the loop, and the outer
                // catch abandons the save before the file is opened for writing.
                if (Integer.parseInt(dimElem.getAttributeValue(INewExpConstants.ATTR_VALUE)) != dimension) {
                    continue;
                }

                dimensionElem = dimElem;
                break;
            }

            // A dimension absent from the file is appended as a new element at the end of root.
            if (dimensionElem == null) {
                dimensionElem = new Element(INewExpConstants.NODE_DIMENSION);
                dimensionElem.setAttribute(INewExpConstants.ATTR_VALUE, Integer.toString(dimension));
                root.addContent(dimensionElem);
            }
            // Clears every child of this dimension, so its channels afterwards match the given map
            // exactly, while other dimensions stay untouched.
            dimensionElem.removeContent();

            Element channelElem = null;
            Element paramElem = null;
            Set<Entry<Integer, Map<String, String>>> channelEntrys = channelParamsMap.entrySet();
            Set<Entry<String, String>> paramEntrys = null;
            // Element order follows the iteration order of the given maps: a HashMap gives no
            // fixed channel order, while a LinkedHashMap keeps insertion order.
            for (Entry<Integer, Map<String, String>> channelEntry : channelEntrys) {
                channelElem = new Element(INewExpConstants.NODE_CHANNEL);
                channelElem.setAttribute(INewExpConstants.ATTR_ID, Integer.toString(channelEntry.getKey()));

                paramEntrys = channelEntry.getValue().entrySet();
                for (Entry<String, String> paramEntry : paramEntrys) {
                    paramElem = new Element(INewExpConstants.NODE_PARAM);
                    paramElem.setAttribute(INewExpConstants.ATTR_FROM, paramEntry.getKey());
                    paramElem.setAttribute(INewExpConstants.ATTR_TO, paramEntry.getValue());
                    channelElem.addContent(paramElem);
                }

                dimensionElem.addContent(channelElem);
            }

            Format format = Format.getPrettyFormat();
            format.setEncoding(INewExpConstants.ENCODING);
            XMLOutputter xmlOut = new XMLOutputter(format);
            // The file is overwritten from the start with pretty-printed UTF-8, and the stream is
            // closed even when output fails.
            FileOutputStream out = new FileOutputStream(config);
            try {
                xmlOut.output(doc, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Errors are logged without their cause and do not reach the caller.
            NmrLog4j.log().error("Save config error.");
        }
    }
}
