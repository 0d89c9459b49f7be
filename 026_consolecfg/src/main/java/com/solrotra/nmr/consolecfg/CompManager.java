/*
 * Loads the NMR hardware description from XML configuration files into an in-memory component
 * registry and can write it back out. The single instance is built on the first getInstance call.
 * components.xml fills the model map first, because its console, magnet and probe names decide
 * which hardware.xml and magnet file are read afterwards. Parsed components live in a two-level
 * map keyed by section name and then by component id; typed getters read it and getXml serializes
 * it. Changes arrive through setHardwareModel, which saves components.xml and reloads the affected
 * section, or through property-change events that overwrite a file and re-read it.
 */
package com.solrotra.nmr.consolecfg;

import com.solrotra.nmr.consolecfg.cards.Card;
import com.solrotra.nmr.consolecfg.components.AutoSampleChanger;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.Console;
import com.solrotra.nmr.consolecfg.components.FreqSource;
import com.solrotra.nmr.consolecfg.components.Gradient;
import com.solrotra.nmr.consolecfg.components.Host;
import com.solrotra.nmr.consolecfg.components.Lock;
import com.solrotra.nmr.consolecfg.components.Magnet;
import com.solrotra.nmr.consolecfg.components.Master;
import com.solrotra.nmr.consolecfg.components.OpcUa;
import com.solrotra.nmr.consolecfg.components.Preamplifier;
import com.solrotra.nmr.consolecfg.components.Probe;
import com.solrotra.nmr.consolecfg.components.Recv;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecfg.components.Xmtr;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.system.NmrListeners;
import com.solrotra.nmr.consolecomm.util.FileUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class CompManager implements PropertyChangeListener {
    private static Logger logger = LoggerFactory.getLogger(CompManager.class);
    /**
     * Set on the first getInstance call; every later caller shares this one registry.
     */
    private static CompManager instance = null;
    /**
     * Model names read from components.xml, such as the "console", "magnet" and "probe" entries
     * the rest of the class looks up. Insertion order is kept, so getCompnentModelXML writes the
     * entries back in the order they were read.
     */
    private Map<String, String> hardwareModelMap = new LinkedHashMap<>();
    /**
     * Parsed components. The outer key is a section such as "shimcoil" or "preamplifier". The
     * inner key is the component id for multi-unit sections, or the section name again for single
     * units, so getShimCoil reads hardware["shimcoil"]["shimcoil"].
     */
    private Map<String, Map<String, Component>> hardware = new LinkedHashMap<>();

    // Q2 console cards, keyed by group id, then by card id.
    private Map<String, Map<String, Card>> cardsMap = new LinkedHashMap<>();
    /**
     * Only returned by getPreampLockLayerNo; nothing in this class assigns it after
     * initialization.
     */
    private int preampLockLayerNo = 5;

    /**
     * The first call runs the constructor, which reads every configuration file; later calls
     * return the same object without reloading.
     */
    public static CompManager getInstance() {
        if (instance == null) {
            instance = new CompManager();
        }
        return instance;
    }

    /**
     * Order matters here. initComponentVersion must run first because initHardware, initMagnet and
     * initProbe all take file paths or ids from the model map. With that map empty, they would
     * look up an empty console version and empty model names.
     */
    private CompManager() {
        initComponentVersion();
        initHardware();
        initMagnet();
        initProbe();
    }

    private void initComponentVersion() {
        File compVersionFile = ConfigFileManager.GetSystemGlobalFilePath("components.xml");
        // When components.xml is absent from the global config path, the bundled default is copied
        // there. The path is then rebuilt by hand rather than queried again, so a failed copy
        // shows up as a FileInputStream exception in the catch below.
        if (compVersionFile == null) {
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/components.xml", SystemPathManager.getGlobalConfigPath().getAbsolutePath());
        }
        String compVersionPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/components.xml";
        File compFile = new File(compVersionPath);
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(compFile);
            SAXBuilder sb = new SAXBuilder();
            Document doc = sb.build(fileStream);
            Element root = doc.getRootElement();
            // Every child of the root is read whatever its element name. Its name and value
            // attributes become one map entry; a repeated name overwrites the value but keeps its
            // first position.
            List<?> paramList = root.getChildren();
            for (Iterator<?> paramItor = paramList.iterator(); paramItor.hasNext(); ) {
                Element channel = (Element) paramItor.next();

                String name = channel.getAttributeValue("name");
                String value = channel.getAttributeValue("value");


                hardwareModelMap.put(name, value);
                logger.debug("current " + name + " console: " + value);

            }
        } catch (Exception e) {
            // Failures are only logged. Entries added before the failure stay in the map. If the
            // map is empty, getConsoleVersion returns "" for all the reads that follow.
            logger.error("parase component.xml failed");
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes the model map in the format initComponentVersion reads. For {console=A, magnet=B}
     * the result is "<root>", then one "\r\n<param name="console" value="A" type="string" />" per
     * entry, then "\r\n</root>". It returns "" for an empty map, so callers can tell there is
     * nothing to save.
     */
    public String getCompnentModelXML() {
        if (hardwareModelMap == null || hardwareModelMap.isEmpty()) {
            return "";
        }
        StringBuffer sbf = new StringBuffer();
        sbf.append("<root>");
        for (Map.Entry<String, String> entry : hardwareModelMap.entrySet()) {
            sbf.append("\r\n<param name=\"" + entry.getKey() + "\"");
            sbf.append(" value=\"" + entry.getValue() + "\"");
            sbf.append(" type=\"string\" />");
        }
        sbf.append("\r\n</root>");
        return sbf.toString();
    }

    /**
     * Overwrites components.xml in the global config path with the text from getCompnentModelXML.
     * When the map is empty it returns false without touching the file; otherwise it returns
     * whatever FileUtil.writeXml reports.
     */
    public boolean saveCompnentVersion2File() {
        String content = getCompnentModelXML();
        if (!content.isEmpty()) {
            String compVersionPath = SystemPathManager.getGlobalConfigPath()
                    .getAbsolutePath() + "/components.xml";
            return FileUtil.writeXml(compVersionPath, content);
        }
        return false;
    }

    /**
     * Copies each bundled magnet file listed in CfgConstants.CONFIG_MAGNET_FILENAME into the
     * current console's magnets folder when it is missing there, then reads the file for the
     * selected magnet model. It runs at start-up, after a magnet model change and after a
     * successful "updatemegnet" event.
     */
    private void initMagnet() {
        String intrModel = getConsoleVersion();

        for (String magnetFile : CfgConstants.CONFIG_MAGNET_FILENAME) {
            File compVersionFile = ConfigFileManager.getSystemMagnetsFilePath(intrModel, magnetFile);
            if (compVersionFile == null) {
                ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/magnets/" + magnetFile, SystemPathManager.getMagnetsPath(intrModel).getAbsolutePath());
            }
        }
        readMagnetConfig();
    }

    /**
     * The file name is the magnet model plus ".xml"; for example, model "M1" reads "M1.xml" from
     * the current console's magnets folder. A missing file gets one copy attempt from the bundle
     * and a second lookup. If it is still missing, the method returns and any magnet loaded
     * earlier stays in the registry.
     */
    public void readMagnetConfig() {
        String intrModel = getConsoleVersion();
        String version = getHardwareModel("magnet");
        String fileName = version + ".xml";

        File file = ConfigFileManager.getSystemMagnetsFilePath(intrModel, fileName);
        if (file == null) {
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/magnets/" + fileName, SystemPathManager.getMagnetsPath(intrModel).getAbsolutePath());
        }
        file = ConfigFileManager.getSystemMagnetsFilePath(intrModel, fileName);
        if (file == null) {
            logger.error("Unable to copy " + fileName + " file to system configuration");
            return;
        }

        Magnet magnet = new Magnet();
        // description is set from the model name, not from the file contents.
        magnet.description = version;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);
            SAXBuilder sb = new SAXBuilder();
            Document doc = sb.build(fileStream);
            Element root = doc.getRootElement();

            // Only "param" children are read, and only their "id" and "frequency" names are used.
            // A non-numeric frequency throws into the catch below. The old magnet entry then
            // survives, because the new map is stored only after this loop completes.
            List<?> children = root.getChildren("param");
            for (Iterator<?> iterator = children.iterator(); iterator.hasNext(); ) {
                Element ele = (Element) iterator.next();
                String name = ele.getAttributeValue("name");
                String value = ele.getAttributeValue("value");
                if ("id".equals(name)) {
                    magnet.id = value;
                } else if ("frequency".equals(name)) {
                    magnet.frequency = Double.parseDouble(value);
                }
            }

            Map<String, Component> magnetMap = new LinkedHashMap<>();
            magnetMap.put("magnet", magnet);
            hardware.put("magnet", magnetMap);

        } catch (Exception e) {
            logger.error("parase component.xml failed");
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the stored magnet's XML to the model-named file in the magnets folder, creating the
     * file first if needed. A createNewFile failure is only printed and the write is still tried.
     * Returns that XML, or null when no magnet is stored.
     */
    public String saveMagnet2File() {
        Magnet magnet = getMagnet();
        if (magnet != null) {
            String instrModel = getConsoleVersion();
            String fileName = getHardwareModel("magnet") + ".xml";
            File configPath = SystemPathManager.getMagnetsPath(instrModel);
            File outFile = new File(configPath, fileName);
            if (!outFile.exists()) {
                try {
                    outFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileUtil.writeXml(outFile.getAbsolutePath(), magnet.getXml());
            return magnet.getXml();
        }
        return null;
    }

    /**
     * Copies a default hardware.xml into every console folder named in
     * CfgConstants.CONFIG_CONSOLE_FILENAME that lacks one. It then parses the file for the current
     * console version and finally passes the card numbers to the console service.
     * setConsoleCardsNo runs last, so readConsole has already given NMRGlobal the console version
     * before isQ2ConsoleVersion is checked.
     */
    private void initHardware() {
        for (String cosoleDir : CfgConstants.CONFIG_CONSOLE_FILENAME) {
            File hardwareFile = ConfigFileManager.getConsoleConfigFilePath(cosoleDir, "hardware.xml");
            if (hardwareFile == null) {
                ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/consoles/" + cosoleDir + "/hardware.xml", SystemPathManager.getConsoleConfigPath(cosoleDir).getAbsolutePath());
            }
        }
        readHardware();
        setConsoleCardsNo();
    }

    /**
     * The probe is not read from a file. Its id is the probe model name from components.xml, or ""
     * when that entry is absent. The method is public so setHardwareModel can rebuild the probe
     * when its model changes.
     */
    public void initProbe() {
        Probe probe = new Probe();
        probe.id = getHardwareModel("probe");

        Map<String, Component> probeMap = new LinkedHashMap<>();
        probeMap.put("probe", probe);
        hardware.put("probe", probeMap);
    }

    public int getPreampLockLayerNo() {
        return preampLockLayerNo;
    }

    /**
     * Reads hardware.xml for the current console version and refreshes each section in a fixed
     * order. The registry is not cleared first, so the gradient and console-component sections
     * keep earlier entries when their elements are absent. If one reader throws, for example on a
     * non-numeric attribute, the catch below skips every later reader and those sections keep
     * their previous values.
     */
    public void readHardware() {
        String consoleVersion = getConsoleVersion();

        File hardwareFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, "hardware.xml");
        if (hardwareFile == null) {
            // A missing file leaves the whole registry unchanged; this method installs no default
            // hardware.
            logger.error("the hardwarefile isn't exists, please check console version:" + consoleVersion);
            return;
        }
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(hardwareFile);
            SAXBuilder sb = new SAXBuilder();
            Document doc = sb.build(fileStream);
            Element root = doc.getRootElement();

            readShimCoil(root);
            readPreamplifier(root);
            readRfPowerAmplifier(root);
            readConsole(root);
            readHostAndOPCUa(root);
            readAutoSample(root);
            readTemperature(root);
            readSpin(root);
            readGradient(root);
            readLock(root);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("read hardware.xml failed");
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After a successful call a ShimCoil is always stored, default-constructed when the element or
     * its id is missing. When id is present, coilnum must be an integer. A missing or bad coilnum
     * throws out to readHardware, and because this reader runs first, every other section is then
     * skipped.
     */
    private void readShimCoil(Element root) {
        Element shimpwrElement = root.getChild("shimcoil");
        ShimCoil shim = new ShimCoil();
        if (shimpwrElement != null) {
            String id = shimpwrElement.getAttributeValue("id");
            String powerType = shimpwrElement.getAttributeValue("powertype");
            String coilnum = shimpwrElement.getAttributeValue("coilnum");
            String shimType = shimpwrElement.getAttributeValue("shimtype");
            String resolution = shimpwrElement.getAttributeValue("resolution");
            String ctrlInterface = shimpwrElement.getAttributeValue("ctrlinterface");

            if (id != null) {
                shim.id = id;
                shim.powerType = powerType;
                shim.coilnum = Integer.parseInt(coilnum);
                shim.shim_Type = shimType;
                shim.resolution = resolution;
                shim.ctrlInterface = ctrlInterface;
            }
        }

        Map<String, Component> shimMap = new LinkedHashMap<>();
        shimMap.put("shimcoil", shim);
        hardware.put("shimcoil", shimMap);

    }

    private void readPreamplifier(Element root) {
        Element preampElement = root.getChild("preamplifier");
        if (preampElement != null) {
            try {
                // F19Channel has its own try. A missing attribute (trim on null) or a non-integer
                // value is printed, and the channels below are still read. The parsed number goes
                // to NMRGlobal rather than this registry, and getXml reads it back from there.
                String defaultF19Chann = preampElement.getAttributeValue("F19Channel").trim();
                int F19Chann = Integer.parseInt(defaultF19Chann);
                NMRGlobal.getInstance().setF19Channel4MultiAvailable(F19Chann);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, Component> preampMap = new LinkedHashMap<>();
            List<?> preampList = preampElement.getChildren();
            for (Iterator<?> preampItor = preampList.iterator(); preampItor.hasNext(); ) {
                Element channel = (Element) preampItor.next();

                String id = channel.getAttributeValue("id");
                String layerno = channel.getAttributeValue("layerno");
                String recvno = channel.getAttributeValue("recvno");
                String probechann = channel.getAttributeValue("probechann");

                // A channel needs id, layerno, recvno and probechann; channels missing any of them
                // are skipped without a message. Number-format errors here are not caught locally
                // and end readHardware's later sections. A repeated id replaces the earlier
                // channel's value but keeps its position.
                if (id != null && recvno != null && layerno != null && probechann != null) {
                    Preamplifier preamp = new Preamplifier();
                    preamp.id = id;
                    preamp.recvno = Integer.parseInt(recvno);
                    preamp.layerno = Integer.parseInt(layerno);
                    preamp.probechann = Integer.parseInt(probechann);

                    preampMap.put(id, preamp);
                }
            }
            hardware.put("preamplifier", preampMap);
        } else {
            // Without a preamplifier element, three defaults are installed, each keyed by its own
            // id. All are on receiver 1, with layers 1, 2 and 3, and probechann is left at its
            // default. NMRGlobal's F19 channel is not touched in this case.
            Map<String, Component> preampMap = new LinkedHashMap<>();
            Preamplifier preamp_HB = new Preamplifier();
            preamp_HB.id = "Peamp_HB";
            preamp_HB.recvno = 1;
            preamp_HB.layerno = 1;
            preampMap.put(preamp_HB.id, preamp_HB);

            Preamplifier preamp_BB = new Preamplifier();
            preamp_BB.id = "Peamp_BB";
            preamp_BB.recvno = 1;
            preamp_BB.layerno = 2;
            preampMap.put(preamp_BB.id, preamp_BB);

            Preamplifier preamp_D = new Preamplifier();
            preamp_D.id = "Peamp_D";
            preamp_D.recvno = 1;
            preamp_D.layerno = 3;
            preampMap.put(preamp_D.id, preamp_D);

            hardware.put("preamplifier", preampMap);
        }
    }

    private void readRfPowerAmplifier(Element root) {
        Element rfAmpElement = root.getChild("rfPowerAmplifier");
        if (rfAmpElement != null) {
            Map<String, Component> rfAmpMap = new LinkedHashMap<>();
            List<?> rfAmpList = rfAmpElement.getChildren();
            for (Iterator<?> rfAmpItor = rfAmpList.iterator(); rfAmpItor.hasNext(); ) {
                Element channel = (Element) rfAmpItor.next();

                String id = channel.getAttributeValue("id");
                String pwrType = channel.getAttributeValue("type");
                String freqmin = channel.getAttributeValue("freqmin");
                String freqmax = channel.getAttributeValue("freqmax");
                String power = channel.getAttributeValue("power");
                String xmtrno = channel.getAttributeValue("xmtrno");

                String containsLock = channel.getAttributeValue("containsLock");

                // id, freqmin, freqmax and power are required. type is optional, and pwrtype keeps
                // its default when it is absent. A missing containsLock parses to false. xmtrno is
                // parsed without a null check, so a channel that lacks it throws and ends
                // readHardware's later sections.
                if (id != null && freqmin != null && freqmax != null && power != null) {
                    RfPwrAmplifier rfAmp = new RfPwrAmplifier();
                    rfAmp.id = id;
                    if (pwrType != null) rfAmp.pwrtype = pwrType;
                    rfAmp.freqmin = Double.parseDouble(freqmin);
                    rfAmp.freqmax = Double.parseDouble(freqmax);
                    rfAmp.power = Double.parseDouble(power);
                    rfAmp.xmtrno = Integer.parseInt(xmtrno);
                    rfAmp.containsLock = Boolean.parseBoolean(containsLock);

                    rfAmpMap.put(id, rfAmp);
                }
            }
            hardware.put("rfPowerAmplifier", rfAmpMap);
        } else {
            // Fallback when hardware.xml has no rfPowerAmplifier element. The first amplifier is
            // on transmitter 1 with range 221.0 to 650.0; the second is on transmitter 2 with
            // range 5.0 to 220.0, and only the second has containsLock set. With these,
            // getRFAmpType reports "V1".
            Map<String, Component> rfAmpMap = new LinkedHashMap<>();
            RfPwrAmplifier rfAmp_HB = new RfPwrAmplifier();
            rfAmp_HB.id = "rfamp_HB";
            rfAmp_HB.pwrtype = "V1";
            rfAmp_HB.freqmin = 221.0;
            rfAmp_HB.freqmax = 650.0;
            rfAmp_HB.power = 100.0;
            rfAmp_HB.xmtrno = 1;
            rfAmp_HB.containsLock = false;

            RfPwrAmplifier rfAmp_BB = new RfPwrAmplifier();
            rfAmp_BB.id = "rfamp_BB";
            rfAmp_BB.pwrtype = "V1";
            rfAmp_BB.freqmin = 5.0;
            rfAmp_BB.freqmax = 220.0;
            rfAmp_BB.power = 300.0;
            rfAmp_BB.xmtrno = 2;
            rfAmp_BB.containsLock = true;

            rfAmpMap.put(rfAmp_HB.id, rfAmp_HB);
            rfAmpMap.put(rfAmp_BB.id, rfAmp_BB);

            hardware.put("rfPowerAmplifier", rfAmpMap);
        }
    }

    /**
     * The whole-console entry takes its id from hardware.xml but its version from components.xml,
     * and it pushes that version to NMRGlobal. The version prefix then picks the layout:
     * "Quantum-II" consoles list cards inside group elements, and other versions list master, xmtr
     * and recv units directly. Nothing is written when the console element is absent.
     */
    private void readConsole(Element root) {
        Element consoleElement = root.getChild("console");
        Map<String, Component> consoleMap = new LinkedHashMap<>();
        if (consoleElement != null) {
            String consoleid = consoleElement.getAttributeValue("id");
            Console wholeConsole = new Console();
            wholeConsole.id = consoleid;
            wholeConsole.version = getConsoleVersion();
            Map<String, Component> wholeConsoleMap = new LinkedHashMap<>();
            wholeConsoleMap.put("wholeConsole", wholeConsole);
            hardware.put("wholeConsole", wholeConsoleMap);

            NMRGlobal.getInstance().setConsoleVersion(wholeConsole.version);

            // cardsMap is cleared before it is refilled, so groups from an earlier read do not
            // linger. This branch does not write the "console" component map, so getXmtrNum and
            // getRecvNum see only what an earlier read stored.
            if (wholeConsole.version.startsWith("Quantum-II")) {
                // Q2 computer read cards.
                cardsMap.clear();
                List<?> consoleList = consoleElement.getChildren("group");
                for (Iterator<?> consoleItor = consoleList.iterator(); consoleItor.hasNext(); ) {
                    Element group = (Element) consoleItor.next();
                    String groupId = group.getAttributeValue("id");

                    Map<String, Card> cards = new LinkedHashMap<>();
                    List<?> eleList = group.getChildren();
                    for (Iterator<?> eleItor = eleList.iterator(); eleItor.hasNext(); ) {
                        Element channel = (Element) eleItor.next();

                        String id = channel.getAttributeValue("id");
                        String cardNo = channel.getAttributeValue("cardNo");
                        String min = channel.getAttributeValue("min");
                        String max = channel.getAttributeValue("max");
                        // A card needs cardNo, min and max. id is not checked, so a card without
                        // one is stored under a null key. Non-numeric values throw out of
                        // readHardware.
                        if (cardNo != null && min != null && max != null) {
                            Card card = new Card();
                            if (card != null) {
                                card.id = id;
                                card.cardNo = Integer.parseInt(cardNo);
                                card.minCardNo = Integer.parseInt(min);
                                card.maxCardNo = Integer.parseInt(max);
                                cards.put(id, card);
                            }
                        }
                    }
                    // Every group element produces an entry, even when none of its cards were
                    // complete. A repeated group id replaces the earlier group's cards.
                    cardsMap.put(groupId, cards);
                }
            } else {
                // Q1 computer read Master, Recv, Xmtr.
                List<?> consoleList = consoleElement.getChildren();
                for (Iterator<?> consoleItor = consoleList.iterator(); consoleItor.hasNext(); ) {
                    Element channel = (Element) consoleItor.next();

                    // The element name selects the component type. For example, <xmtr id="x1"
                    // ip=".." port="..." timeout="..."/> becomes an Xmtr keyed "x1", and
                    // getXmtrNum and getRecvNum later count by these types. All five values must
                    // be present, and port and timeout must be integers.
                    String type = channel.getName();
                    String id = channel.getAttributeValue("id");
                    String ip = channel.getAttributeValue("ip");
                    String port = channel.getAttributeValue("port");
                    String timeout = channel.getAttributeValue("timeout");
                    if (type != null && id != null && ip != null && port != null && timeout != null) {
                        if (type.equals("master")) {
                            Master master = new Master();
                            master.id = id;
                            master.ip = ip;
                            master.port = Integer.parseInt(port);
                            master.timeout = Integer.parseInt(timeout);
                            consoleMap.put(id, master);
                        } else if (type.equals("xmtr")) {
                            Xmtr xmtr = new Xmtr();
                            xmtr.id = id;
                            xmtr.ip = ip;
                            xmtr.port = Integer.parseInt(port);
                            xmtr.timeout = Integer.parseInt(timeout);
                            consoleMap.put(id, xmtr);
                        } else if (type.equals("recv")) {
                            Recv recv = new Recv();
                            recv.id = id;
                            recv.ip = ip;
                            recv.port = Integer.parseInt(port);
                            recv.timeout = Integer.parseInt(timeout);
                            consoleMap.put(id, recv);
                        } else {
                            logger.error("invalid console component type " + type);
                            // An unknown element name is logged, and continue also skips the put
                            // below for this child.
                            continue;
                        }
                    }
                    // The same consoleMap object is stored on every pass that reaches this line. A
                    // console element with no children, or only unknown ones, never reaches it, so
                    // the previously stored "console" map stays.
                    hardware.put("console", consoleMap);
                }
            }
        }
    }

    /**
     * Host and OPC UA entries are always stored, default-constructed when the element or its id is
     * missing. When id is present, port and timeout must be integers: a missing one throws and
     * ends readHardware's later sections, while ip may stay null.
     */
    private void readHostAndOPCUa(Element root) {
        Element hostElement = root.getChild("host");
        Host host = new Host();
        if (hostElement != null) {
            String id = hostElement.getAttributeValue("id");

            if (id != null) {
                host.id = id;
                host.ip = hostElement.getAttributeValue("ip");
                host.port = Integer.parseInt(hostElement.getAttributeValue("port"));
                host.timeout = Integer.parseInt(hostElement.getAttributeValue("timeout"));
            }
        }
        Map<String, Component> hostMap = new LinkedHashMap<>();
        hostMap.put("host", host);
        hardware.put("host", hostMap);

        Element opcuaElement = root.getChild("opcUa");
        OpcUa opcUa = new OpcUa();
        if (opcuaElement != null) {
            String id = opcuaElement.getAttributeValue("id");

            if (id != null) {
                opcUa.id = id;
                opcUa.ip = opcuaElement.getAttributeValue("ip");
                opcUa.port = Integer.parseInt(opcuaElement.getAttributeValue("port"));
                opcUa.timeout = Integer.parseInt(opcuaElement.getAttributeValue("timeout"));
            }
        }
        Map<String, Component> opcuaMap = new LinkedHashMap<>();
        opcuaMap.put("opcUa", opcUa);
        hardware.put("opcUa", opcuaMap);
    }

    private void readAutoSample(Element root) {
        Element autosamplechangerElement = root.getChild("autosamplechanger");
        AutoSampleChanger autoSampleChanger = new AutoSampleChanger();
        if (autosamplechangerElement != null) {
            String strEnable = autosamplechangerElement.getAttributeValue("enable");
            String slotNum = autosamplechangerElement.getAttributeValue("slotnum");
            String expireTime = autosamplechangerElement.getAttributeValue("expiretime");
            String controlgas = autosamplechangerElement.getAttributeValue("controlgas");

            // slotnum, expiretime and controlgas are required, but enable is optional and parses
            // to false when absent. Parse errors are caught here, so a bad value leaves the
            // changer only partly filled. Fields assigned before the failure keep their values,
            // and the remaining sections are still read.
            if (slotNum != null && expireTime != null && controlgas != null) {
                try {
                    autoSampleChanger.enable = Boolean.parseBoolean(strEnable);
                    autoSampleChanger.slotnum = Integer.parseInt(slotNum);
                    autoSampleChanger.expireTime = Integer.parseInt(expireTime);
                    autoSampleChanger.controlGas = Boolean.parseBoolean(controlgas);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Map<String, Component> autosamplechangerMap = new LinkedHashMap<>();
        autosamplechangerMap.put("autosamplechanger", autoSampleChanger);
        hardware.put("autosamplechanger", autosamplechangerMap);
    }

    private void readTemperature(Element root) {
        Element tempctrlunitElement = root.getChild("tempctrlunit");
        TempCtrlUnit tempCtrlUnit = new TempCtrlUnit();
        if (tempctrlunitElement != null) {
            String minTemp = tempctrlunitElement.getAttributeValue("min");
            String maxTemp = tempctrlunitElement.getAttributeValue("max");
            String precision = tempctrlunitElement.getAttributeValue("precision");
            String useOpcUa = tempctrlunitElement.getAttributeValue("useOpcUa");

            // All four attributes must be present for any of them to be applied; otherwise a
            // default TempCtrlUnit is stored. A value that is present but non-numeric throws out
            // to readHardware.
            if (minTemp != null && maxTemp != null && precision != null && useOpcUa != null) {
                tempCtrlUnit.minTemp = Double.parseDouble(minTemp);
                tempCtrlUnit.maxTemp = Double.parseDouble(maxTemp);
                tempCtrlUnit.precision = Integer.parseInt(precision);
                tempCtrlUnit.useOpcUa = Boolean.parseBoolean(useOpcUa);
            }
        }
        Map<String, Component> tempCtrlUnitMap = new LinkedHashMap<>();
        tempCtrlUnitMap.put("tempctrlunit", tempCtrlUnit);
        hardware.put("tempctrlunit", tempCtrlUnitMap);
    }

    private void readSpin(Element root) {
        Element spinctrlunitElement = root.getChild("spinctrlunit");
        SpinCtrlUnit spinCtrlUnit = new SpinCtrlUnit();
        if (spinctrlunitElement != null) {
            String minSpin = spinctrlunitElement.getAttributeValue("min");
            String maxSpin = spinctrlunitElement.getAttributeValue("max");
            String precision = spinctrlunitElement.getAttributeValue("precision");

            // Follows the temperature unit's rule: min, max and precision are all required. The
            // unit is stored whether or not their values were applied.
            if (minSpin != null && maxSpin != null && precision != null) {
                spinCtrlUnit.minSpin = Integer.parseInt(minSpin);
                spinCtrlUnit.maxSpin = Integer.parseInt(maxSpin);
                spinCtrlUnit.precision = Integer.parseInt(precision);
            }
        }

        Map<String, Component> spinCtrlUnitMap = new LinkedHashMap<>();
        spinCtrlUnitMap.put("spinctrlunit", spinCtrlUnit);
        hardware.put("spinctrlunit", spinCtrlUnitMap);
    }

    private void readLock(Element root) {
        Element lockElement = root.getChild("lock");
        Lock lock = new Lock();

        if (lockElement != null) {
            String id = lockElement.getAttributeValue("id");
            String lockType = lockElement.getAttributeValue("type");

            // Only id decides whether values are applied; type may be null and is stored that way.
            if (id != null) {
                lock.id = id;
                lock.type = lockType;
            }
        }
        Map<String, Component> lockMap = new LinkedHashMap<>();
        lockMap.put("lock", lock);
        hardware.put("lock", lockMap);
    }

    /**
     * Unlike most sections, nothing is stored when the gradient element is missing, so a reload
     * keeps any earlier gradient map. Each child with both id and maxPower becomes a Gradient
     * keyed by id.
     */
    private void readGradient(Element root) {
        Element gradElement = root.getChild("gradient");
        if (gradElement != null) {
            Map<String, Component> gradMap = new LinkedHashMap<>();
            List<?> gradList = gradElement.getChildren();
            for (Iterator<?> gradItor = gradList.iterator(); gradItor.hasNext(); ) {
                Element gradElem = (Element) gradItor.next();

                String id = gradElem.getAttributeValue("id");
                String maxPower = gradElem.getAttributeValue("maxPower");

                if (id != null && maxPower != null) {
                    Gradient gradient = new Gradient();
                    gradient.id = id;
                    gradient.maxGradPower = Double.valueOf(maxPower);
                    gradMap.put(id, gradient);
                }
            }
            hardware.put("gradient", gradMap);
        }
    }

    /**
     * False when no changer is stored or its enable flag is false.
     */
    public boolean isAutoSampleChangerEnabled() {
        boolean enabled = false;
        AutoSampleChanger autoSamleChanger = getAutoSampleChanger();
        if (autoSamleChanger != null && autoSamleChanger.enable) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Checks a frequency against the ranges in probeinfo.xml for the current console and probe
     * models. Each child of channel-actuators contributes its value attribute to a comma-joined
     * string, and stringToList turns that string into [min, max] pairs. Any read or parse failure
     * is logged and gives false.
     */
    public boolean isFreqAvailable(double freqMHz) {

        String consoleVersion = getConsoleVersion();
        String probeVersion = getHardwareModel("probe");

        File probeinfoFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion, probeVersion, "probeinfo.xml");

        if (probeinfoFile == null || !probeinfoFile.exists()) {
            logger.error("the file \'probeinfo.xml\' doesn't exist");
            return false;
        }
        FileInputStream fis = null;
        try {
            String probeinfoPath = probeinfoFile.getAbsolutePath();
            fis = new FileInputStream(probeinfoPath);
            SAXBuilder sb = new SAXBuilder();
            Document doc = sb.build(fis);
            Element root = doc.getRootElement();
            Element rf = root.getChild("channel-actuators");
            StringBuilder builder = new StringBuilder();
            if (rf != null) {
                for (Iterator<?> paramItor = rf.getChildren().iterator(); paramItor.hasNext(); ) {
                    Element param = (Element) paramItor.next();
                    builder.append(param.getAttributeValue("value")).append(",");
                }
            }
            // Drops the trailing comma the loop added. With no values, builder.length() is 0, so
            // substring(0, -1) throws and the catch returns false.
            String fraqRangs = builder.toString().substring(0, builder.length() - 1);
            List<float[]> rangs = stringToList(fraqRangs);
            for (int i = 0; i < rangs.size(); i++) {
                // Both bounds are inclusive. With ranges [[10,20],[30,40]], freqMHz 20 returns
                // true at the first pair, while 25 matches neither pair and gives false.
                if (freqMHz >= rangs.get(i)[0] && freqMHz <= rangs.get(i)[1]) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects tokens in bracketed pairs. "[10,20],[50,30]" splits into "[10", "20]", "[50", "30]".
     * Index 0 sets min to 10; index 1 sets max to 20 and adds [10,20]. Index 2 sets min to 50;
     * index 3 sets max to 30 and adds [50,30], which sortArray reorders to [30,50]. A pair is
     * added at every odd index, and a token with neither bracket leaves the previous min or max in
     * place.
     */
    private List<float[]> stringToList(String rowString) {
        String[] rows = rowString.split(",");
        List<float[]> result = new ArrayList<float[]>();
        float min = 0, max = 1;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].startsWith("[")) {
                min = Float.parseFloat(rows[i].substring(1, rows[i].length()));
            } else if (rows[i].endsWith("]")) {
                max = Float.parseFloat(rows[i].substring(0, rows[i].length() - 1));
            }
            if (i % 2 == 1) {
                result.add(sortArray(new float[]{min, max}));
            }
        }
        return result;
    }

    /**
     * Orders a two-element range in place so index 0 holds the lower bound. Any other input gets a
     * new {0.0f, 999.0f}; stringToList always passes two elements, so it never takes that branch.
     */
    private float[] sortArray(float[] tempRange) {
        if (tempRange == null || tempRange.length != 2) {
            return new float[]{0.0f, 999.0f};
        }
        if (tempRange[0] > tempRange[1]) {
            float temp = tempRange[0];
            tempRange[0] = tempRange[1];
            tempRange[1] = temp;
        }
        return tempRange;
    }

    /**
     * Counts Xmtr entries in the console component map; Master and Recv entries are not counted.
     * Returns 0 when no console map has been stored.
     */
    public int getXmtrNum() {
        if (!hardware.containsKey("console")) {
            return 0;
        }
        Map<String, Component> consoleMap = hardware.get("console");
        Collection<Component> comps = consoleMap.values();
        Component comp;
        Iterator<Component> it = comps.iterator();
        int xmtrNum = 0;
        while (it.hasNext()) {
            comp = it.next();
            if (comp instanceof Xmtr) {
                xmtrNum++;
            }
        }
        return xmtrNum;
    }

    /**
     * Walks the map the same way as getXmtrNum, but counts Recv entries.
     */
    public int getRecvNum() {
        if (!hardware.containsKey("console")) {
            return 0;
        }
        Map<String, Component> consoleMap = hardware.get("console");
        Collection<Component> comps = consoleMap.values();
        Component comp;
        Iterator<Component> it = comps.iterator();
        int recvNum = 0;
        while (it.hasNext()) {
            comp = it.next();
            if (comp instanceof Recv) {
                recvNum++;
            }
        }
        return recvNum;
    }

    public Console getConsole() {
        if (!hardware.containsKey("wholeConsole")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("wholeConsole");
        if (!(compMap.containsKey("wholeConsole"))) {
            return null;
        }
        return (Console) compMap.get("wholeConsole");
    }

    /**
     * Returns the live map rather than a copy, so a caller that changes it changes the registry.
     */
    public Map<String, Component> getConsoleComMap() {
        if (!hardware.containsKey("console")) {
            return null;
        }
        return hardware.get("console");

    }

    /**
     * Returns null rather than an empty map when no cards are held. Otherwise it returns the live
     * field.
     */
    public Map<String, Map<String, Card>> getConsoleCardMap() {
        if (cardsMap == null || cardsMap.isEmpty()) {
            return null;
        }
        return cardsMap;
    }

    /**
     * Replaces the card map by reference. A null argument is ignored, so this setter never leaves
     * the field null.
     */
    public void setConsoleCardMap(Map<String, Map<String, Card>> cardsMap) {
        if (cardsMap != null) {
            this.cardsMap = cardsMap;
        }
    }

    public Host getHost() {
        if (!hardware.containsKey("host")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("host");
        if (!(compMap.containsKey("host"))) {
            return null;
        }
        return (Host) compMap.get("host");
    }

    /**
     * Maps a console unit name to a fixed slot: master is 0, xmtr1 to xmtr4 are 1 to 4, and recv1
     * to recv4 are 5 to 8. For example, "recv2" gives 6. Any other name, including a different
     * letter case, throws; a null name throws NullPointerException from the string switch.
     */
    public int getConsoleCompIndex(String consoleComp) throws Exception {
        switch (consoleComp) {
            case "master":
                return 0;
            case "xmtr1":
                return 1;
            case "xmtr2":
                return 2;
            case "xmtr3":
                return 3;
            case "xmtr4":
                return 4;
            case "recv1":
                return 5;
            case "recv2":
                return 6;
            case "recv3":
                return 7;
            case "recv4":
                return 8;
            default:
                throw new Exception("invalid console component " + consoleComp);
        }
    }

    /**
     * Logs different messages for a missing section and a missing inner entry. A null result means
     * no call to readShimCoil has completed yet.
     */
    public ShimCoil getShimCoil() {
        if (!hardware.containsKey("shimcoil")) {
            logger.error("shimcoil is null_1");
            return null;
        }

        Map<String, Component> compMap = hardware.get("shimcoil");
        if (!(compMap.containsKey("shimcoil"))) {
            logger.error("shimcoil is null_2");
            return null;
        }
        return (ShimCoil) compMap.get("shimcoil");
    }

    /**
     * Like the other single-unit getters, it looks up the section map first and then the entry
     * under the same name, returning null at either miss instead of throwing.
     */
    public Lock getLock() {
        if (!hardware.containsKey("lock")) {
            return null;
        }
        Map<String, Component> compMap = hardware.get("lock");
        if (!(compMap.containsKey("lock"))) {
            return null;
        }
        return (Lock) compMap.get("lock");
    }

    /**
     * Null until readMagnetConfig has stored a magnet. A failed read of the magnet file keeps the
     * magnet stored earlier.
     */
    public Magnet getMagnet() {
        if (!hardware.containsKey("magnet")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("magnet");
        if (!(compMap.containsKey("magnet"))) {
            return null;
        }
        return (Magnet) compMap.get("magnet");
    }

    public Probe getProbe() {
        if (!hardware.containsKey("probe")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("probe");
        if (!(compMap.containsKey("probe"))) {
            return null;
        }
        return (Probe) compMap.get("probe");
    }

    /**
     * Live map of preamplifier channels keyed by id. readPreamplifier replaces it on every read
     * that reaches it, using three defaults when hardware.xml has no preamplifier element.
     */
    public Map<String, Component> getPreamp() {
        if (!hardware.containsKey("preamplifier")) {
            return null;
        }
        return hardware.get("preamplifier");
    }

    public Map<String, Component> getRfPwrAmp() {
        if (!hardware.containsKey("rfPowerAmplifier")) {
            return null;
        }
        return hardware.get("rfPowerAmplifier");
    }

    public Map<String, Component> getFreqSource() {
        if (!hardware.containsKey("frequencysource")) {
            return null;
        }
        return hardware.get("frequencysource");
    }

    public AutoSampleChanger getAutoSampleChanger() {
        if (!hardware.containsKey("autosamplechanger")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("autosamplechanger");
        if (!(compMap.containsKey("autosamplechanger"))) {
            return null;
        }
        return (AutoSampleChanger) compMap.get("autosamplechanger");
    }

    public SpinCtrlUnit getSpinCtrlUtil() {
        if (!hardware.containsKey("spinctrlunit")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("spinctrlunit");
        if (!(compMap.containsKey("spinctrlunit"))) {
            return null;
        }
        return (SpinCtrlUnit) compMap.get("spinctrlunit");
    }

    public TempCtrlUnit getTempCtrlUnit() {
        if (!hardware.containsKey("tempctrlunit")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("tempctrlunit");
        if (!(compMap.containsKey("tempctrlunit"))) {
            return null;
        }
        return (TempCtrlUnit) compMap.get("tempctrlunit");
    }

    /**
     * Returns null both when no gradient section is stored and when gradId is not one of its keys.
     */
    public Gradient getGradient(String gradId) {
        if (!hardware.containsKey("gradient")) {
            return null;
        }

        Map<String, Component> compMap = hardware.get("gradient");
        if (!(compMap.containsKey(gradId))) {
            return null;
        }
        return (Gradient) compMap.get(gradId);
    }

    public Map<String, Component> getGradientMap() {
        if (!hardware.containsKey("gradient")) {
            return null;
        }
        return hardware.get("gradient");
    }

    public OpcUa getOpcUa() {
        if (!hardware.containsKey("opcUa")) {
            return null;
        }
        Map<String, Component> compMap = hardware.get("opcUa");
        if (!(compMap.containsKey("opcUa"))) {
            return null;
        }
        return (OpcUa) compMap.get("opcUa");
    }

    /**
     * Starts from "V1" and switches to "V2" once any stored amplifier's pwrtype matches "V2",
     * ignoring case, so a mix of V1 and V2 amplifiers reports V2. Without an amplifier map the
     * answer stays V1.
     */
    public String getRFAmpType() {
        String rfAmpType = "V1";
        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        if (rfPwrAmp == null) {
            return rfAmpType;
        }
        for (String key : rfPwrAmp.keySet()) {
            RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
            if (comPowerAmp.pwrtype.equalsIgnoreCase("V2")) {
                rfAmpType = "V2";
                break;
            }
        }
        return rfAmpType;
    }

    /**
     * Logs each stored component at debug level in a fixed order, then the transmitter and
     * receiver counts; sections that are not stored are skipped.
     */
    public void print() {
        if (getShimCoil() != null) {
            logger.debug(getShimCoil().print());
        }

        if (getLock() != null) {
            logger.debug(getLock().print());
        }

        if (getPreamp() != null) {
            Map<String, Component> preamp = getPreamp();
            Preamplifier pre = null;
            for (Iterator<String> iterator = preamp.keySet().iterator(); iterator.hasNext(); ) {
                pre = (Preamplifier) preamp.get(iterator.next());
                logger.debug(pre.print());
            }
        }

        if (getRfPwrAmp() != null) {
            Map<String, Component> rfamp = getRfPwrAmp();
            RfPwrAmplifier afp = null;
            for (Iterator<String> iterator = rfamp.keySet().iterator(); iterator.hasNext(); ) {
                afp = (RfPwrAmplifier) rfamp.get(iterator.next());
                logger.debug(afp.print());
            }
        }

        if (getFreqSource() != null) {
            Map<String, Component> freqSource = getFreqSource();
            FreqSource fs = null;
            for (Iterator<String> iterator = freqSource.keySet().iterator(); iterator.hasNext(); ) {
                fs = (FreqSource) freqSource.get(iterator.next());
                logger.debug(fs.print());
            }
        }

        if (getConsole() != null) {
            Console console = getConsole();
            console.print();
        }

        if (getConsoleComMap() != null) {
            Map<String, Component> consoleComMap = getConsoleComMap();
            Component com1 = null;
            for (Iterator<String> iterator = consoleComMap.keySet().iterator(); iterator.hasNext(); ) {
                com1 = consoleComMap.get(iterator.next());

                if (com1 instanceof Xmtr) {
                    Xmtr xmtr = (Xmtr) com1;
                    logger.debug(xmtr.print());
                } else if (com1 instanceof Recv) {
                    Recv recv = (Recv) com1;
                    logger.debug(recv.print());
                } else {
                    logger.debug(com1.print());
                }
            }
        }

        if (getHost() != null) {
            Host host = getHost();
            logger.debug(host.print());
        }

        if (getOpcUa() != null) {
            OpcUa opcUa = getOpcUa();
            logger.debug(opcUa.print());
        }

        logger.debug("Transmitter Number of units：" + getXmtrNum());
        logger.debug("Receiver Number of units：" + getRecvNum() + "\n");
    }

    /**
     * Builds the hardware XML from the registry, one section at a time in a fixed order. Single
     * units contribute their own getXml. Multi-unit sections are wrapped in an element named after
     * the section, with their children in stored order.
     */
    public String getXml() {
        StringBuffer sbf = new StringBuffer();
        sbf.append("<hardware>");
        if (getShimCoil() != null) {
            sbf.append(getShimCoil().getXml());
        }

        if (getLock() != null) {
            sbf.append(getLock().getXml());
        }

        if (getPreamp() != null) {
            // F19Channel is taken from NMRGlobal, where readPreamplifier stored it, so the value
            // survives a round trip through this XML.
            sbf.append("<preamplifier F19Channel=\"" + NMRGlobal.getInstance().getF19Channel4MultiAvailable() + "\" >");
            Map<String, Component> preamp = getPreamp();
            Preamplifier pre = null;
            for (Iterator<String> iterator = preamp.keySet().iterator(); iterator.hasNext(); ) {
                pre = (Preamplifier) preamp.get(iterator.next());
                sbf.append(pre.getXml());
            }
            sbf.append("</preamplifier>");
        }

        if (getRfPwrAmp() != null) {
            sbf.append("<rfPowerAmplifier>");
            Map<String, Component> rfamp = getRfPwrAmp();
            RfPwrAmplifier afp = null;
            for (Iterator<String> iterator = rfamp.keySet().iterator(); iterator.hasNext(); ) {
                afp = (RfPwrAmplifier) rfamp.get(iterator.next());
                sbf.append(afp.getXml());
            }
            sbf.append("</rfPowerAmplifier>");
        }

        if (getFreqSource() != null) {
            sbf.append("<frequencysource>");
            Map<String, Component> freqSource = getFreqSource();
            FreqSource fs = null;
            for (Iterator<String> iterator = freqSource.keySet().iterator(); iterator.hasNext(); ) {
                fs = (FreqSource) freqSource.get(iterator.next());
                sbf.append(fs.getXml());
            }
            sbf.append("</frequencysource>");
        }

        if (getAutoSampleChanger() != null) {
            sbf.append(getAutoSampleChanger().getXml());
        }

        if (getTempCtrlUnit() != null) {
            sbf.append(getTempCtrlUnit().getXml());
        }

        if (getSpinCtrlUtil() != null) {
            sbf.append(getSpinCtrlUtil().getXml());
        }

        if (getGradientMap() != null) {
            sbf.append("<gradient>");
            Map<String, Component> gradientMap = getGradientMap();
            Gradient gd = null;
            for (Iterator<String> it = gradientMap.keySet().iterator(); it.hasNext(); ) {
                gd = (Gradient) gradientMap.get(it.next());
                sbf.append(gd.getXml());
            }
            sbf.append("</gradient>");
        }

        if (getConsole() != null) {
            Console console = getConsole();
            sbf.append(console.getXml());
        }

        // The console version decides which console children follow the whole-console XML: card
        // groups for "Quantum-II" versions, and master, xmtr and recv units otherwise. For
        // example, group "g1" with one card yields "\r\n<group id="g1" >", then the card's XML,
        // then "</group>". Both paths append "</console>" only when their map is present.
        if (getConsoleVersion().startsWith("Quantum-II")) {
            if (cardsMap != null) {
                for (Map.Entry<String, Map<String, Card>> entry : cardsMap.entrySet()) {
                    sbf.append("\r\n<group id=\"" + entry.getKey() + "\" >");
                    Map<String, Card> cards = entry.getValue();
                    for (Map.Entry<String, Card> entr : cards.entrySet()) {
                        sbf.append(entr.getValue().getXml());
                    }

                    sbf.append("</group>");
                }
                sbf.append("</console>");
            }
        } else {
            if (getConsoleComMap() != null) {
                Map<String, Component> consoleComMap = getConsoleComMap();
                Component com1 = null;
                for (Iterator<String> iterator = consoleComMap.keySet().iterator(); iterator.hasNext(); ) {
                    com1 = consoleComMap.get(iterator.next());

                    // Pattern-matching instanceof binds the cast value. Each branch appends that
                    // component's own getXml, so the order of the map is the order of the output.
                    if (com1 instanceof Xmtr xml) {
                        sbf.append(xml.getXml());
                    } else if (com1 instanceof Recv recv) {
                        sbf.append(recv.getXml());
                    } else if (com1 instanceof Master master) {
                        sbf.append(master.getXml());
                    } else {
                        sbf.append(com1.getXml());
                    }
                }
                sbf.append("</console>");
            }
        }

        if (getHost() != null) {
            Host host = getHost();
            sbf.append(host.getXml());
        }

        if (getOpcUa() != null) {
            OpcUa opcUa = getOpcUa();
            sbf.append(opcUa.getXml());
        }

        sbf.append("</hardware>");

        return sbf.toString();
    }

    /**
     * Registers on NmrListeners channels 2 and 3. propertyChange receives updates only while
     * registered, and removeListeners uses the same two channels to undo this.
     */
    public void addListener() {
        NmrListeners.getInstance().addPropertyChangeListener(2, this);
        NmrListeners.getInstance().addPropertyChangeListener(3, this);
    }

    public void removeListeners() {
        NmrListeners.getInstance().removePropertyChangeListener(2, this);
        NmrListeners.getInstance().removePropertyChangeListener(3, this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
        if (arg0.getPropertyName().equals("updatehardware")) {
            String contents = String.valueOf(arg0.getNewValue());
            // The write comes before initHardware so the reload parses the new contents. A failed
            // write is only logged, and the reload then reads the old file.
            saveHardwareParams2File(contents);
            initHardware();
        } else if (arg0.getPropertyName().equals("updatemegnet")) {
            String intrModel = getConsoleVersion();
            String contents = String.valueOf(arg0.getNewValue());
            String fileName = getHardwareModel("magnet") + ".xml";
            String megnetPath = SystemPathManager.getMagnetsPath(intrModel).getAbsolutePath() + "/" + fileName;
            if (!FileUtil.writeXml(megnetPath, contents)) {
                logger.error("Failed to update megnet file!");
            } else {
                initMagnet();
            }
        }
    }

    /**
     * Applies an XML document of component sections directly to the registry without reading any
     * file. Each recognised root child replaces its whole section; unknown children are ignored. A
     * section missing required attributes keeps its old entry. An exception is logged and stops
     * processing, but sections handled before it stay updated.
     */
    private void parseAndUpdateComponents(String contents) {
        SAXBuilder xmlBuilder = new SAXBuilder();
        Reader reader = new StringReader(contents);
        try {
            Document doc = xmlBuilder.build(reader);
            Element root = doc.getRootElement();
            List<?> expItemList = root.getChildren();
            for (Iterator<?> expItemItor = expItemList.iterator(); expItemItor.hasNext(); ) {
                Element elem = (Element) expItemItor.next();
                String elemName = elem.getName();
                if (elemName.equals("magnet")) {
                    String id = elem.getAttributeValue("id");
                    String frequency = elem.getAttributeValue("frequency");
                    String description = elem.getAttributeValue("description");
                    if (id != null && frequency != null && description != null) {
                        Magnet magnet = new Magnet();
                        magnet.id = id;
                        magnet.frequency = Double.parseDouble(frequency);
                        magnet.description = description;

                        Map<String, Component> magnetMap = new LinkedHashMap<>();
                        magnetMap.put("magnet", magnet);
                        hardware.put("magnet", magnetMap);
                    }
                } else if (elemName.equals("probe")) {
                    String id = elem.getAttributeValue("id");
                    if (id != null) {
                        Probe probe = new Probe();
                        probe.id = id;

                        Map<String, Component> probeMap = new LinkedHashMap<>();
                        probeMap.put("probe", probe);
                        hardware.put("probe", probeMap);
                    }
                } else if (elemName.equals("shimcoil")) {
                    String id = elem.getAttributeValue("id");
                    String coilnum = elem.getAttributeValue("coilnum");
                    String shimType = elem.getAttributeValue("shimtype");
                    String resolution = elem.getAttributeValue("resolution");
                    String ctrlInterface = elem.getAttributeValue("ctrlinterface");

                    // Reads the stored coil's fields, so a coil must already be stored and its
                    // string fields must be non-null for the equals calls. The shim-coils-changed
                    // listener fires only when coil count, shim type, resolution or control
                    // interface differs from the stored coil.
                    if (id != null) {
                        ShimCoil oldShimCoil = getShimCoil();
                        int oldCoilNum = oldShimCoil.coilnum;
                        String oldShimType = oldShimCoil.shim_Type;
                        String oldResolution = oldShimCoil.resolution;
                        String oldCtrlInterface = oldShimCoil.ctrlInterface;

                        ShimCoil shim = new ShimCoil();
                        shim.id = id;
                        shim.coilnum = Integer.parseInt(coilnum);
                        shim.shim_Type = shimType;
                        shim.resolution = resolution;
                        shim.ctrlInterface = ctrlInterface;

                        Map<String, Component> shimMap = new LinkedHashMap<>();
                        shimMap.put("shimcoil", shim);
                        hardware.put("shimcoil", shimMap);
                        if (oldCoilNum != shim.coilnum
                                || !oldShimType.equals(shim.shim_Type)
                                || !oldResolution.equals(shim.resolution)
                                || !oldCtrlInterface.equals(shim.ctrlInterface)) {
                            NmrListeners.getInstance().fireShimcoilsChangedListener();
                        }
                    }
                } else if (elemName.equals("preamplifier")) {
                    Map<String, Component> preampMap = new LinkedHashMap<>();
                    List<?> preampList = elem.getChildren();
                    for (Iterator<?> preampItor = preampList.iterator(); preampItor.hasNext(); ) {
                        Element channel = (Element) preampItor.next();

                        String id = channel.getAttributeValue("id");
                        String freqmin = channel.getAttributeValue("freqmin");
                        String freqmax = channel.getAttributeValue("freqmax");
                        String layerno = channel.getAttributeValue("layerno");
                        String recvno = channel.getAttributeValue("recvno");
                        String probechann = channel.getAttributeValue("probechann");

                        // freqmin and freqmax are required here as well, though only id, recvno,
                        // layerno and probechann are stored.
                        if (id != null && freqmin != null && freqmax != null && recvno != null && layerno != null && probechann != null) {
                            Preamplifier preamp = new Preamplifier();
                            preamp.id = id;
                            preamp.recvno = Integer.parseInt(recvno);
                            preamp.layerno = Integer.parseInt(layerno);
                            preamp.probechann = Integer.parseInt(probechann);

                            preampMap.put(id, preamp);
                        }
                    }
                    hardware.put("preamplifier", preampMap);
                } else if (elemName.equals("rfPowerAmplifier")) {
                    Map<String, Component> rfAmpMap = new LinkedHashMap<>();
                    List<?> rfAmpList = elem.getChildren();
                    for (Iterator<?> rfAmpItor = rfAmpList.iterator(); rfAmpItor.hasNext(); ) {
                        Element channel = (Element) rfAmpItor.next();

                        String id = channel.getAttributeValue("id");
                        String pwrType = channel.getAttributeValue("type");
                        String freqmin = channel.getAttributeValue("freqmin");
                        String freqmax = channel.getAttributeValue("freqmax");
                        String power = channel.getAttributeValue("power");
                        String xmtrno = channel.getAttributeValue("xmtrno");

                        if (id != null && freqmin != null && freqmax != null && power != null) {
                            RfPwrAmplifier rfAmp = new RfPwrAmplifier();
                            rfAmp.id = id;
                            if (pwrType != null) rfAmp.pwrtype = pwrType;
                            rfAmp.freqmin = Double.parseDouble(freqmin);
                            rfAmp.freqmax = Double.parseDouble(freqmax);
                            rfAmp.power = Double.parseDouble(power);
                            rfAmp.xmtrno = Integer.parseInt(xmtrno);

                            rfAmpMap.put(id, rfAmp);
                        }
                    }
                    hardware.put("rfPowerAmplifier", rfAmpMap);
                } else if (elemName.equals("autosamplechanger")) {
                    String strEnable = elem.getAttributeValue("enable");
                    String slotNum = elem.getAttributeValue("slotnum");
                    String expireTime = elem.getAttributeValue("expiretime");
                    String controlgas = elem.getAttributeValue("controlgas");
                    if (slotNum != null && expireTime != null && controlgas != null) {
                        AutoSampleChanger autoSampleChanger = new AutoSampleChanger();
                        autoSampleChanger.enable = Boolean.parseBoolean(strEnable);
                        autoSampleChanger.slotnum = Integer.parseInt(slotNum);
                        autoSampleChanger.expireTime = Integer.parseInt(expireTime);
                        autoSampleChanger.controlGas = Boolean.parseBoolean(controlgas);

                        Map<String, Component> autosamplechangerMap = new LinkedHashMap<>();
                        autosamplechangerMap.put("autosamplechanger", autoSampleChanger);
                        hardware.put("autosamplechanger", autosamplechangerMap);
                    }
                } else if (elemName.equals("tempctrlunit")) {
                    String minTemp = elem.getAttributeValue("min");
                    String maxTemp = elem.getAttributeValue("max");
                    String precision = elem.getAttributeValue("precision");
                    String useOpcUa = elem.getAttributeValue("useOpcUa");

                    if (minTemp != null && maxTemp != null && precision != null && useOpcUa != null) {
                        TempCtrlUnit tempCtrlUnit = new TempCtrlUnit();
                        tempCtrlUnit.minTemp = Double.parseDouble(minTemp);
                        tempCtrlUnit.maxTemp = Double.parseDouble(maxTemp);
                        tempCtrlUnit.precision = Integer.parseInt(precision);
                        tempCtrlUnit.useOpcUa = Boolean.parseBoolean(useOpcUa);

                        Map<String, Component> tempCtrlUnitMap = new LinkedHashMap<>();
                        tempCtrlUnitMap.put("tempctrlunit", tempCtrlUnit);
                        hardware.put("tempctrlunit", tempCtrlUnitMap);
                    }
                } else if (elemName.equals("spinctrlunit")) {
                    String minSpin = elem.getAttributeValue("min");
                    String maxSpin = elem.getAttributeValue("max");
                    String precision = elem.getAttributeValue("precision");

                    if (minSpin != null && maxSpin != null && precision != null) {
                        SpinCtrlUnit spinCtrlUnit = new SpinCtrlUnit();
                        spinCtrlUnit.minSpin = Integer.parseInt(minSpin);
                        spinCtrlUnit.maxSpin = Integer.parseInt(maxSpin);
                        spinCtrlUnit.precision = Integer.parseInt(precision);

                        Map<String, Component> spinCtrlUnitMap = new LinkedHashMap<>();
                        spinCtrlUnitMap.put("spinctrlunit", spinCtrlUnit);
                        hardware.put("spinctrlunit", spinCtrlUnitMap);
                    }
                } else if (elemName.equals("gradient")) {
                    Map<String, Component> gradMap = new LinkedHashMap<>();
                    List<?> gradList = elem.getChildren();
                    for (Iterator<?> gradItor = gradList.iterator(); gradItor.hasNext(); ) {
                        Element gradElem = (Element) gradItor.next();

                        String id = gradElem.getAttributeValue("id");
                        String maxPower = gradElem.getAttributeValue("maxPower");

                        if (id != null && maxPower != null) {
                            Gradient gradient = new Gradient();
                            gradient.id = id;
                            gradient.maxGradPower = Double.valueOf(maxPower);
                            gradMap.put(id, gradient);
                        }
                    }
                    hardware.put("gradient", gradMap);
                } else if (elemName.equals("console")) {
                    // Unlike readConsole, this branch sets no version on the whole console and
                    // pushes nothing to NMRGlobal. It also always replaces the console component
                    // map, even with an empty one.
                    String consoleid = elem.getAttributeValue("id");
                    Console wholeConsole = new Console();
                    wholeConsole.id = consoleid;
                    Map<String, Component> wholeConsoleMap = new LinkedHashMap<>();
                    wholeConsoleMap.put("wholeConsole", wholeConsole);
                    hardware.put("wholeConsole", wholeConsoleMap);

                    Map<String, Component> consoleMap = new LinkedHashMap<>();
                    List<?> consoleList = elem.getChildren();
                    for (Iterator<?> consoleItor = consoleList.iterator(); consoleItor.hasNext(); ) {
                        Element channel = (Element) consoleItor.next();

                        String type = channel.getName();
                        String id = channel.getAttributeValue("id");
                        String ip = channel.getAttributeValue("ip");
                        String port = channel.getAttributeValue("port");
                        String timeout = channel.getAttributeValue("timeout");
                        if (type != null && id != null && ip != null && port != null && timeout != null) {
                            if (type.equals("master")) {
                                Master master = new Master();
                                master.id = id;
                                master.ip = ip;
                                master.port = Integer.parseInt(port);
                                master.timeout = Integer.parseInt(timeout);
                                consoleMap.put(id, master);
                            } else if (type.equals("xmtr")) {
                                Xmtr xmtr = new Xmtr();
                                xmtr.id = id;
                                xmtr.ip = ip;
                                xmtr.port = Integer.parseInt(port);
                                xmtr.timeout = Integer.parseInt(timeout);
                                consoleMap.put(id, xmtr);
                            } else if (type.equals("recv")) {
                                Recv recv = new Recv();
                                recv.id = id;
                                recv.ip = ip;
                                recv.port = Integer.parseInt(port);
                                recv.timeout = Integer.parseInt(timeout);
                                consoleMap.put(id, recv);
                            } else {
                                logger.error("invalid console component type " + type);
                            }
                        }
                    }
                    hardware.put("console", consoleMap);
                } else if (elemName.equals("host")) {
                    String id = elem.getAttributeValue("id");
                    if (id != null) {
                        Host host = new Host();
                        host.id = id;
                        host.ip = elem.getAttributeValue("ip");
                        host.port = Integer.parseInt(elem.getAttributeValue("port"));
                        host.timeout = Integer.parseInt(elem.getAttributeValue("timeout"));

                        Map<String, Component> hostMap = new LinkedHashMap<>();
                        hostMap.put("host", host);
                        hardware.put("host", hostMap);
                    }
                } else if (elemName.equals("opcUa")) {
                    String id = elem.getAttributeValue("id");
                    if (id != null) {
                        OpcUa opcUa = new OpcUa();
                        opcUa.id = id;
                        opcUa.ip = elem.getAttributeValue("ip");
                        opcUa.port = Integer.parseInt(elem.getAttributeValue("port"));
                        opcUa.timeout = Integer.parseInt(elem.getAttributeValue("timeout"));

                        Map<String, Component> opcuaMap = new LinkedHashMap<>();
                        opcuaMap.put("opcUa", opcUa);
                        hardware.put("opcUa", opcuaMap);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error("Failed to update parameters of components");
        }
    }

    /**
     * When hardware.xml is missing for the current console, a bundled default is copied in first,
     * and then the given text overwrites it. A write failure is only logged.
     */
    private void saveHardwareParams2File(String conntents) {
        File hardwareFile = ConfigFileManager.getConsoleConfigFilePath(getConsoleVersion(), "hardware.xml");
        if (hardwareFile == null) {
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/hardware.xml", SystemPathManager.getConsoleConfigPath(getConsoleVersion()).getAbsolutePath());
        }
        String hardwarePath = SystemPathManager.getConsoleConfigPath(getConsoleVersion()).getAbsolutePath() + "/hardware.xml";
        if (!FileUtil.writeXml(hardwarePath, conntents)) {
            logger.error("Failed to save file of hardware.xml");
        }
    }

    /**
     * Lists each preamplifier id with its layer number, in stored order; the defaults give
     * {Peamp_HB=1, Peamp_BB=2, Peamp_D=3}. A stored preamplifier map is required, because keySet
     * is called on whatever getPreamp returns.
     */
    public Map<String, Integer> getPreampIdAndLayerno() {
        Map<String, Component> preampMap = getPreamp();
        Map<String, Integer> preampIdAndLayernoMap = new LinkedHashMap<>();

        String id = "";
        for (Iterator<String> it = preampMap.keySet().iterator(); it.hasNext(); ) {
            id = it.next();
            if (preampMap.get(id) instanceof Preamplifier) {
                Preamplifier pl = (Preamplifier) preampMap.get(id);
                preampIdAndLayernoMap.put(pl.id, pl.layerno);
            }
        }
        return preampIdAndLayernoMap;
    }


    /**
     * Returns the "console" model from components.xml, or "" when it is absent; an empty version
     * makes every console-dependent path resolve without a version folder name.
     */
    public String getConsoleVersion() {
        if (hardwareModelMap.containsKey("console")) {
            return hardwareModelMap.get("console");
        }
        return "";
    }

    public String getHardwareModel(String hardwareName) {
        if (hardwareModelMap.containsKey(hardwareName)) {
            return hardwareModelMap.get(hardwareName);
        }
        return "";
    }

    /**
     * Changes one model name and reloads whatever depends on it. The call is ignored when the map
     * is empty, an argument is null, the name is not already a key (new names cannot be added) or
     * the model is unchanged. Otherwise components.xml is saved first, and then the console,
     * magnet or probe data is reloaded. For example, changing magnet from "M1" to "M2" saves the
     * file and initMagnet reads M2.xml; other names are only saved.
     */
    public void setHardwareModel(String hardwareName, String model) {
        if (hardwareModelMap == null || hardwareModelMap.isEmpty()) {
            logger.error("the hardware model map is null or empty");
            return;
        }
        if (hardwareName == null || model == null) {
            logger.error("input hardware or model model is null");
            return;
        }
        if (hardwareModelMap.containsKey(hardwareName)) {
            String hardwareModel = hardwareModelMap.get(hardwareName);
            if (hardwareModel == null) return;
            if (!model.equals(hardwareModel)) {
                hardwareModelMap.put(hardwareName, model);
                saveCompnentVersion2File();
                //hardware changed
                if (hardwareName.equals("console")) {
                    initHardware();
                } else if (hardwareName.equals("magnet")) {
                    initMagnet();
                } else if (hardwareName.equals("probe")) {
                    initProbe();
                }
            }
        }
    }

    /**
     * Searches the card groups in insertion order and returns the cardNo of the first card with
     * this id. Returns 0 when the console is not Quantum-II, no cards are held or no group
     * contains the name.
     */
    public int getCompCardNoByName(String name) {
        int cardNo = 0;
        if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            logger.warn("getCompCardNoByName is only for Q2.");
            return cardNo;
        }
        if (cardsMap == null || cardsMap.isEmpty()) {
            return cardNo;
        }

        for (String group : cardsMap.keySet()) {
            Map<String, Card> cardParamMap = cardsMap.get(group);
            if (cardParamMap.containsKey(name)) {
                cardNo = cardParamMap.get(name).cardNo;
                break;
            }
        }
        return cardNo;
    }

    /**
     * Asks the OSGi service registry for the console interface and calls its setConsoleCardsNo.
     * Consoles that are not Quantum-II need nothing and get true. false means the reference or the
     * service was unavailable, and in that case nothing is called.
     */
    private boolean setConsoleCardsNo() {
        if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            return true;
        }

        // Get console interface by interface name.
        ServiceReference ref = Activator.getContext().getServiceReference(IConsoleInterf.class.getName());
        if (ref == null) {
            return false;
        }

        // Call set console all cards no method by console interface.
        IConsoleInterf consoleInterf = (IConsoleInterf) Activator.getContext().getService(ref);
        if (consoleInterf == null) {
            return false;
        }

        consoleInterf.setConsoleCardsNo();
        // ungetService balances the getService call above; it is reached only on the path where
        // the service was obtained and called.
        Activator.getContext().ungetService(ref);
        return true;
    }
}
