/*
 * Reads NMR experiment templates stored as jar files in a shared system folder under the console
 * data path and in a per-user subfolder of it. A lazily created single instance keeps three lists:
 * template names gathered at construction, and system and user TemplateInfoBean lists filled only
 * when loadSystemTemplates or loadUserTemplates is called. Each bean is built from the jar's
 * comment.xml, while the parameter, UI-parameter, pulse sequence and shape readers open the jar
 * again on each call and look for an entry at the jar root, then under its first folder.
 * getWorkSpace combines these readers to build a WorkSpace from one template jar.
 */
package com.solrotra.nmr.experiment.template.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.io.datainout.commonread.UIParamReader;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.osgi.util.NLS;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * @Description template provider (reads template jar files from the system
 *              and user template directories)
 */
public class TemplateProvider {
    private Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static TemplateProvider instance = null;
    /**
     * Bare template names (jar file names without .jar), system ones first and without duplicates;
     * refilled by loadTemplates().
     */
    private List<String> templates = new ArrayList<>();
    /**
     * Beans from the system folder, each flagged as system; filled by loadSystemTemplates, not by
     * the constructor.
     */
    private List<TemplateInfoBean> systemTemplates = new ArrayList<>();
    /**
     * Beans from the current user's folder; filled by loadUserTemplates, not by the constructor.
     */
    private List<TemplateInfoBean> userTemplates = new ArrayList<>();

    private TemplateProvider() {
        // Only the name list is filled here; the two bean lists stay empty until their load
        // methods run.
        loadTemplates();// load all templates at start
    }

    public static TemplateProvider getInstance() {
        if (instance == null) {
            instance = new TemplateProvider();
        }
        return instance;
    }

    /**
     * Rebuilds systemTemplates from the jars in the system folder; when the folder can't be
     * resolved or doesn't exist, the list keeps its earlier contents.
     */
    public void loadSystemTemplates() {
        File system = getTemplateDirectory(true);
        if (system == null) {
            log.debug("Load system templates: null");
            return;
        }
        log.debug("Load system templates: " + system.getAbsolutePath());
        loadTemplates(system, systemTemplates, true);
    }

    /**
     * Rebuilds userTemplates the same way from the current user's folder.
     */
    public void loadUserTemplates() {
        File user = getTemplateDirectory(false);
        if (user == null) {
            log.debug("Load user templates: null");
            return;
        }
        log.debug("Load user templates: " + user.getAbsolutePath());
        loadTemplates(user, userTemplates, false);
    }

    /**
     * True when the jar exists in either folder; the system folder is checked first.
     */
    public boolean contains(String template) {
        if (!contains(template, true) && !contains(template, false)) {
            return false;
        }
        return true;
    }

    /**
     * Only checks for a regular file named template + .jar, e.g. "cosy" looks for cosy.jar; the
     * jar's content is not read, and resolving the folder creates the user folder if it is
     * missing.
     */
    public boolean contains(String template, boolean system) {
        File file = getTemplateDirectory(system);
        if ((file == null) || !file.exists()) {
            return false;
        }
        File jar = new File(file, template + ".jar");
        return jar.isFile();
    }

    /**
     * Clearing first and reading system before user means a name present in both folders appears
     * once, at its system position.
     */
    public void loadTemplates() {
        templates.clear();
        loadTemplates(templates, true);
        loadTemplates(templates, false);
    }

    private void loadTemplates(List<String> templates, boolean system) {
        File file = getTemplateDirectory(system);
        if ((file == null) || !file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Subfolders and files not ending in .jar are ignored.
            if (!f.isFile() || !f.getName().endsWith(".jar")) {
                continue;
            }
            // Cut at the last .jar, so a.jar.jar gives a.jar.
            String template = f.getName().substring(0, f.getName().lastIndexOf(".jar"));
            // Skips names already added, e.g. by the system pass.
            if (!templates.contains(template)) {
                templates.add(template);
            }
        }
    }

    /**
     * Unlike the name scan, each jar is opened and its comment.xml parsed; jars without a usable
     * one are logged and left out.
     */
    private void loadTemplates(File file, List<TemplateInfoBean> beans, boolean system) {
        if ((file == null) || !file.exists()) {
            return;
        }
        // Cleared only after the folder is known to exist, so a missing folder leaves the old
        // beans in place.
        beans.clear();
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // Directory first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Folders sort before files and the rest by case-sensitive name; since only files
                // are kept below, the beans end up in name order, e.g. "COSY" before "cosy".
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                }
                if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                }
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (File f : files) {
            if (!f.isFile() || !f.getName().endsWith(".jar")) {
                continue;
            }
            TemplateInfoBean bean = getTemplateInfoBean(f);
            if (bean == null) {
                log.warn(f.getAbsolutePath() + " isn't a valid template file");
                continue;
            }
            // Records which folder the bean came from.
            bean.setSystem(system);
            beans.add(bean);
        }
    }

    /**
     * Any exception is logged and gives null; a missing jar is logged with forward slashes
     * whatever the platform separator.
     */
    public TemplateInfoBean getTemplateInfoBean(String template, boolean system) {
        TemplateInfoBean bean = null;
        try {
            File templateDir = getTemplateDirectory(system);
            // A missing folder gives null without a log entry.
            if ((templateDir == null) || !templateDir.exists()) {
                return null;
            }
            File file = new File(templateDir, template + ".jar");
            if ((file != null) && file.exists()) {
                bean = getTemplateInfoBean(file);
                if (bean != null) {
                    // The flag is set only for a bean that was built; null is passed through.
                    bean.setSystem(system);
                }
            } else {
                String templatePath = templateDir.getAbsolutePath().replace("\\", "/") + "/" + template + ".jar";
                String message = NLS.bind(Messages.TemplateProvider_notExist, templatePath);
                log.error(message);
            }
        } catch (Exception e) {
            // Catch-all, so a broken jar gives null instead of failing the caller.
            log.error("Get template info of " + template + " error.", e);
        }
        return bean;
    }

    /**
     * Builds a bean from the jar file name and the root elements of its comment.xml; returns null
     * when comment.xml can't be read or its dimension isn't an integer. The name must contain
     * .jar, otherwise substring throws.
     */
    public TemplateInfoBean getTemplateInfoBean(File jarfile) {
        String template = jarfile.getName().substring(0, jarfile.getName().lastIndexOf(".jar"));
        TemplateInfoBean bean = new TemplateInfoBean();
        bean.setName(template);
        Map<String, String> map = getComments(jarfile);
        if (map == null) {
            return null;
        }
        // An absent element gives null for its field.
        bean.setClass_(map.get("class"));
        // Integer.parseInt throws if the dimension element is absent or not a number; the jar is
        // then treated as not a template.
        try {
            bean.setDimension(Integer.parseInt(map.get("dimension")));
        } catch (NumberFormatException e) {
            log.warn("Invalid dimension in " + jarfile.getAbsolutePath() + ": " + e.getMessage());
            return null;
        }
        bean.setType(map.get("type"));
        // parseBoolean is true only for "true" in any letter case; a missing or other value gives
        // false.
        bean.setRecommended(Boolean.parseBoolean(map.get("recommend")));
        bean.setComment(map.get("comment"));
        // Set only when present, so otherwise the bean keeps its own default.
        String comment_zh_CN = map.get("comment_zh_CN");
        if (comment_zh_CN != null) {
            bean.setComment_zh_CN(comment_zh_CN);
        }
        return bean;
    }

    /**
     * Both folders sit under the data path of the current console version: system is
     * <data>/template and user is <data>/template/user/<username>. The user folder is created when
     * missing on every call, even when the system folder is asked for; the system folder is never
     * created here.
     */
    public File getTemplateDirectory(boolean system) {
        String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
        File dataDir = SystemPathManager.getConsoleDataPath(consoleVersion);
        if (dataDir == null) {
            log.error("Get console data path failed! consoleVersion is : " + consoleVersion);
            return null;
        }

        File userDir = new File(dataDir, "/template/user/" + NmrUser.username);
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        File systemDir = new File(dataDir + "/template");
        return system ? systemDir : userDir;
    }

    /**
     * Parses comment.xml into a map from each root child element's name to its text; a repeated
     * name keeps its last text. Returns null when the entry is missing or any error occurs while
     * opening or parsing.
     */
    public Map<String, String> getComments(File file) {
        Document doc = null;
        final String COMMENT_FILE = "comment.xml";
        JarFile jarfile = null;
        InputStream is = null;
        try {
            jarfile = new JarFile(file);
            ZipEntry zipEntry = jarfile.getEntry(COMMENT_FILE);
            if (zipEntry == null) {
                // Fallback for jars that wrap their content in one folder, e.g. cosy/comment.xml.
                String dirName = getDirName(jarfile);
                if ((dirName != null) && !dirName.isEmpty()) {
                    zipEntry = jarfile.getEntry(dirName + COMMENT_FILE);
                }
            }
            if (zipEntry != null) {
                is = jarfile.getInputStream(zipEntry);
                SAXBuilder builder = new SAXBuilder();
                // Do not resolve external entities or DTDs
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                doc = builder.build(is);
            }
        } catch (Exception e) {
            // Any error returns null after logging only its message; the finally block still
            // closes the stream and the jar.
            log.error(e.getMessage());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }

            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
        // Only direct children of the root are read; getText gives each one's own text, and
        // attributes and deeper elements are ignored.
        if (doc != null) {
            Map<String, String> map = new HashMap<String, String>();
            Element rootElement = doc.getRootElement();
            List children = rootElement.getChildren();
            for (Object object : children) {
                Element element = (Element) object;
                map.put(element.getName(), element.getText());
            }
            return map;
        } else {
            return null;
        }
    }

    /**
     * Collects every .rf entry at any depth, keyed by its base file name in jar order; two entries
     * with the same base name in different folders keep the later one's text. Returns null on any
     * error.
     */
    public Map<String, String> getShapes(File file) {
        Map<String, String> map = new LinkedHashMap<>();
        JarFile jarfile = null;
        InputStream is = null;
        try {
            jarfile = new JarFile(file);
            Enumeration<JarEntry> entries = jarfile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if ((entry != null) && entry.getName().endsWith(".rf")) {
                    is = jarfile.getInputStream(entry);
                    String shape = FileOperator.readTextFile(is);
                    map.put(new File(entry.getName()).getName(), shape);
                    // Closed per entry, since the same variable holds the stream for the next
                    // match.
                    is.close();
                }
            }
            return map;
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }

            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the live name list, so callers see the changes made by a later loadTemplates().
     */
    public List<String> getTemplates() {
        return templates;
    }

    /**
     * Names in the order of the given beans.
     */
    public List<String> getTemplates(List<TemplateInfoBean> beans) {
        List<String> list = new ArrayList<>();
        for (Iterator<TemplateInfoBean> iter = beans.iterator(); iter.hasNext();) {
            list.add(iter.next().getName());
        }
        return list;
    }

    /**
     * Returns the live list, which loadSystemTemplates clears and refills.
     */
    public List<TemplateInfoBean> getSystemTemplates() {
        return systemTemplates;
    }

    /**
     * Returns the live list, which loadUserTemplates clears and refills.
     */
    public List<TemplateInfoBean> getUserTemplates() {
        return userTemplates;
    }

    /**
     * Groups beans by getType in a HashMap, so the order of groups is unspecified while each group
     * keeps the input order; a null type forms its own group under a null key, and null input
     * gives an empty map.
     */
    public Map<String, List<TemplateInfoBean>> getTemplateGroupsByType(Collection<TemplateInfoBean> beans) {
        log.info("Get template groups according to type");
        Map<String, List<TemplateInfoBean>> typeGroups = new HashMap<String, List<TemplateInfoBean>>();
        if (beans == null) {
            return typeGroups;
        }
        for (Iterator<TemplateInfoBean> iter = beans.iterator(); iter.hasNext();) {
            TemplateInfoBean bean = iter.next();
            String type = bean.getType();
            if (typeGroups.containsKey(type)) {
                typeGroups.get(type).add(bean);
            } else {
                List<TemplateInfoBean> list = new ArrayList<>();
                list.add(bean);
                typeGroups.put(type, list);
            }
        }
        return typeGroups;
    }

    /**
     * Filters the given list in place through its iterator and returns that same list, so the
     * caller's list loses every rejected bean. Each failed test removes the bean and skips the
     * remaining tests.
     */
    public List<TemplateInfoBean> getSpecificTemplates(List<TemplateInfoBean> beans, String include, String dimension,
            String type, boolean isRecommended) {
        for (Iterator<TemplateInfoBean> iter = beans.iterator(); iter.hasNext();) {
            TemplateInfoBean bean = iter.next();
            // An empty include accepts every name; otherwise the match is a case-insensitive
            // substring, e.g. "cos" keeps "HCOSY".
            if (!include.isEmpty() && !bean.getName().toLowerCase().contains(include.toLowerCase())) {
                iter.remove();
                continue;
            }
            // The any marker is compared ignoring case here, but exactly for type below.
            if (!dimension.equalsIgnoreCase(TemplateUtil.any)) {
                int dim = -1;
                try {
                    CommonStruct.Dimension dimension1 = CommonStruct.Dimension.getEnumValue(dimension);
                    if (dimension1 != null) {
                        // The enum's ordinal is compared with the bean's dimension; an unmatched
                        // name leaves dim at -1, so only a bean whose dimension is -1 passes.
                        dim = dimension1.ordinal();
                    }
                    if (bean.getDimension() != dim) {
                        iter.remove();
                        continue;
                    }
                } catch (NumberFormatException e) {
                    iter.remove();
                    continue;
                }
            }
            // Type must match exactly, case included, unless the any marker is given.
            if (!type.equals(TemplateUtil.any)) {
                if (!type.equals(bean.getType())) {
                    iter.remove();
                    continue;
                }
            }
            // With false, recommended and other beans are kept alike.
            if (isRecommended) {
                if (!bean.isRecommended()) {
                    iter.remove();
                }
            }
        }
        return beans;
    }

    /**
     * Gives null when the jar isn't in the chosen folder, since getParameters(File, String)
     * rejects a null file.
     */
    public ParameterSet getParameters(boolean system, String templateName, String paramName) {
        File file = getTemplateFile(system, templateName);
        return getParameters(file, paramName);
    }

    /**
     * Reads the entry paramName + .xml, e.g. acqupara.xml, at the jar root or under its first
     * folder, through WNMRParamReader. Returns null when the file is missing, the entry is absent
     * or the jar can't be opened.
     */
    public ParameterSet getParameters(File file, String paramName) {
        if (file == null) {
            log.warn("Illegal argument (file).");
            return null;
        }
        if (!file.exists()) {
            log.warn("The template file \"" + file.toString() + "\" doesn't exist.");
            return null;
        }

        ParameterSet params = null;
        JarFile jarfile = null;
        InputStream is = null;
        try {
            jarfile = new JarFile(file);
            ZipEntry zipEntry = jarfile.getEntry(paramName + ".xml");
            if (zipEntry == null) {
                String dirName = getDirName(jarfile);
                if ((dirName != null) && !dirName.isEmpty()) {
                    zipEntry = jarfile.getEntry(dirName + paramName + ".xml");
                }
            }
            if (zipEntry != null) {
                is = jarfile.getInputStream(zipEntry);
                params = new WNMRParamReader(paramName, is).GetParameterSet();
            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions from the reader reach the caller.
            log.error("New JarFile from " + file.getAbsolutePath() + " error.");
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }

            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
        return params;
    }

    public NmrDataSet getUIParameters(boolean system, String templateName, String paramName) {
        File file = getTemplateFile(system, templateName);
        return getUIParameters(file, paramName);
    }

    /**
     * Same lookup as getParameters(File, String) but for paramName + UI.xml, e.g. procparaUI.xml,
     * read with UIParamReader.
     */
    private NmrDataSet getUIParameters(File file, String paramName) {
        if (file == null) {
            log.warn("Illegal argument (file).");
            return null;
        }
        if (!file.exists()) {
            log.warn("The template file \"" + file.toString() + "\" doesn't exist.");
            return null;
        }

        NmrDataSet params = null;
        JarFile jarfile = null;
        InputStream is = null;
        try {
            jarfile = new JarFile(file);
            ZipEntry zipEntry = jarfile.getEntry(paramName + "UI.xml");
            if (zipEntry == null) {
                String dirName = getDirName(jarfile);
                if ((dirName != null) && !dirName.isEmpty()) {
                    zipEntry = jarfile.getEntry(dirName + paramName + "UI.xml");
                }
            }
            if (zipEntry != null) {
                is = jarfile.getInputStream(zipEntry);
                if (is != null) {
                    params = new UIParamReader(paramName, is).GetParameterSet();
                }
            }
        } catch (IOException e) {
            log.error("New JarFile from " + file.getAbsolutePath() + " error.");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }

            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
        return params;
    }

    /**
     * Null when the folder can't be resolved or the jar is absent, so callers get null rather than
     * a File that doesn't exist.
     */
    public File getTemplateFile(boolean system, String templateName) {
        File dest = getTemplateDirectory(system);
        if ((dest == null) || !dest.exists()) {
            return null;
        }
        File file = new File(dest, templateName + ".jar");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Get all parameters from template.
     * 
     * @param system true is system, false is user
     * @param templateName
     * @return the parameters map
     */
    public Map<String, NmrData> getParameters(boolean system, String templateName) {
        File file = getTemplateFile(system, templateName);
        return getParameters(file);
    }

    /**
     * Get all parameters from template.
     * 
     * @param file
     * @return map {prametername, paramterset}
     */
    public Map<String, NmrData> getParameters(File file) {
        if (file == null) {
            log.warn("Illegal argument (file).");
            return null;
        }
        if (!file.exists()) {
            log.warn("The template file \"" + file.toString() + "\" doesn't exist.");
            NMRLog.warn("The template file \"" + file.toString() + "\" doesn't exist.");
            return null;
        }
        Map<String, NmrData> map = new HashMap<>();
        final String acquaName = "acqupara";
        final String procName = "procpara";

        // The acquisition and processing sets are required: a missing or empty one makes the whole
        // result null.
        ParameterSet acquActiveParams = getParameters(file, acquaName);
        if ((acquActiveParams == null) || acquActiveParams.getParameters().isEmpty()) {
            log.error("No active acqu params.");
            return null;
        }
        map.put(acquaName, acquActiveParams);

        ParameterSet procActiveParams = getParameters(file, procName);
        if ((procActiveParams == null) || procActiveParams.getParameters().isEmpty()) {
            log.error("No active proc params.");
            return null;
        }
        map.put(procName, procActiveParams);

        // The UI sets and autopara are optional and added only when found, under the fixed keys
        // that getWorkSpace reads.
        NmrDataSet acquParamsUI = getUIParameters(file, acquaName);
        if (acquParamsUI != null) {
            acquParamsUI.setName("acquparas_ui");
            map.put("acquparas_ui", acquParamsUI);
        }

        NmrDataSet procParamsUI = getUIParameters(file, procName);
        if (procParamsUI != null) {
            procParamsUI.setName("procparas_ui");
            map.put("procparas_ui", procParamsUI);
        }

        // read autopara
        ParameterSet tempPrarms = getParameters(file, "autopara");
        if (tempPrarms != null) {
            tempPrarms.setName("autopara");
            map.put("autopara", tempPrarms);
        }
        return map;
    }

    public String getPulseSequence(boolean system, String template) {
        return getPulseSequence(getTemplateFile(system, template));
    }

    /**
     * Returns the text of the first .ps entry in jar order; an empty string when there is none or
     * the jar can't be read, and null only for a null or missing file.
     */
    public String getPulseSequence(File file) {
        if (file == null) {
            log.warn("Illegal argument (file).");
            return null;
        }
        if (!file.exists()) {
            log.warn("The template file \"" + file.toString() + "\" doesn't exist.");
            return null;
        }

        String ps = "";
        JarFile jarfile = null;
        InputStream is = null;
        try {
            jarfile = new JarFile(file.getAbsolutePath());
            Enumeration<JarEntry> entries = jarfile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".ps")) {
                    is = jarfile.getInputStream(entry);
                    ps = FileOperator.readTextFile(is);
                    break;
                }
            }
        } catch (IOException e) {
            log.error("New JarFile error or get input stream from JarFile error.");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }

            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
        return ps;
    }

    /**
     * Builds a workspace from filePath/template.jar: the template's acquisition and processing
     * sets become the active sets, and clones of them, renamed acquparas and procparas, become the
     * status sets. Returns null when the required sets are missing or any step inside the try
     * fails.
     */
    public WorkSpace getWorkSpace(String filePath, String template, String expName) {
        File file = new File(filePath, template + ".jar");
        Map<String, NmrData> map = getParameters(file);
        if (map == null) {
            log.error("Failed to get parameters from template.");
            return null;
        }

        WorkSpace newExp = null;
        try {
            NmrData acquActiveParaSet = map.get("acqupara");
            NmrData procActiveParaSet = map.get("procpara");
            // WorkSpace takes ParameterSet arguments, so both required entries must be of that
            // type.
            if ((acquActiveParaSet == null) || !(acquActiveParaSet instanceof ParameterSet) || (procActiveParaSet == null)
                    || !(procActiveParaSet instanceof ParameterSet)) {
                return null;
            }
            // The status sets start as clones of the active sets, renamed so the two can be told
            // apart.
            NmrData acquStatusParaSet = acquActiveParaSet.clone();
            acquStatusParaSet.setName("acquparas");
            NmrData procStatusParaSet = procActiveParaSet.clone();
            procStatusParaSet.setName("procparas");
            newExp = new WorkSpace(expName, (ParameterSet) acquActiveParaSet, (ParameterSet) acquStatusParaSet,
                    (ParameterSet) procActiveParaSet, (ParameterSet) procStatusParaSet);
            // The jar's own .ps text is used first; when it has none, the sequence is looked up by
            // the value of the pulseseq parameter.
            String psText = getPulseSequence(file);
            if (psText.isEmpty()) {
                psText = getPs((ParameterSet) acquActiveParaSet);
            }
            // Both states get the same text.
            newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, psText);
            newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, psText);
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }

        NmrData acquParaSetUI = map.get("acquparas_ui");
        // getClass equality accepts only a plain NmrDataSet, not a subclass.
        if (acquParaSetUI != null && acquParaSetUI.getClass() == NmrDataSet.class) {
            newExp.addNmrData(acquParaSetUI);
        }

        NmrData procParaSetUI = map.get("procparas_ui");
        if (procParaSetUI != null && procParaSetUI.getClass() == NmrDataSet.class) {
            newExp.addNmrData(procParaSetUI);
        }
        return newExp;
    }

    /**
     * Empty when pulseseq is absent or not a string parameter; otherwise asks TemplateUtil for
     * <name>.ps, e.g. a pulseseq of cosy gives cosy.ps.
     */
    private String getPs(ParameterSet params) {
        Parameter psParam = params.getParameter("pulseseq");
        if ((psParam == null) || !(psParam instanceof ParameterString)) {
            return "";
        }
        String psName = ((ParameterString) psParam).getSingleValue();
        return TemplateUtil.getPulseSequence(psName + ".ps");
    }

    /**
     * Returns the prefix up to and including the first '/' of the first entry in jar order that
     * has one, skipping the META-INF folder, e.g. "cosy/comment.xml" gives "cosy/"; null when
     * every other entry is at the root.
     */
    private String getDirName(final JarFile jarfile) {
        Enumeration<JarEntry> entries = jarfile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            log.debug("Current entry name: " + name);
            int index = name.indexOf("/");
            // A root entry such as comment.xml has no '/' and is passed over.
            if (index != -1 && !name.startsWith("META-INF/")) {
                try {
                    return name.substring(0, index + 1);
                } catch (Exception e) {
                    log.error("Get internal folder name error. " + name.substring(0, index));
                }
            }
        }
        return null;
    }
}
