/*
 * Reads .ps files, parsed as XML, from the directory given by SystemPathManager.getPslibPath() and
 * then from its user subdirectory, and sorts the PsElement built from each into six lists by
 * origin and dimension. getPsElement reads the root element's dimension attribute and a
 * description, and analysePsFile files the result under system or user and 1, 2 or 3. All scanning
 * happens in the constructor, so the getters only hand out the filled lists.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PsManager {
    /**
     * Compared against the scanned directory's own name to choose between the system and user
     * lists.
     */
    private final String SYSTEM_PS_Path = "pslib";
    private final String USER_PS_Path = "user";

    private List<PsElement> system1D = new CopyOnWriteArrayList<PsElement>();
    private List<PsElement> system2D = new CopyOnWriteArrayList<PsElement>();
    private List<PsElement> system3D = new CopyOnWriteArrayList<PsElement>();

    private List<PsElement> user1D = new CopyOnWriteArrayList<PsElement>();
    private List<PsElement> user2D = new CopyOnWriteArrayList<PsElement>();
    private List<PsElement> user3D = new CopyOnWriteArrayList<PsElement>();
    
    public PsManager() {
        File psSystemPath = SystemPathManager.getPslibPath();
        analysePsFile(psSystemPath);
        File psUserPath = new File(psSystemPath, USER_PS_Path);
        analysePsFile(psUserPath);
    }
    
    /**
     * Subdirectories are skipped, so the system scan does not reach into user. The list comes from
     * the directory's name alone: files in a directory named neither pslib nor user, and
     * dimensions other than "1", "2" or "3", are read but not kept.
     */
    private void analysePsFile(File path) {
        File[] childFiles = path.listFiles();
        // A missing or unreadable directory yields null and is treated like an empty one.
        if (childFiles == null || childFiles.length == 0) {
            return;
        }
        for (File psFile : childFiles) {
            if (psFile.isFile() && psFile.getName().endsWith(".ps")) {
                PsElement psElement = getPsElement(psFile);
                if (psElement != null) {
                    String dim = psElement.getDimension();
                    if (dim.equals("1")) {
                        if (path.getName().equals(SYSTEM_PS_Path)) {
                            system1D.add(psElement);
                        } else if (path.getName().equals(USER_PS_Path)) {
                            user1D.add(psElement);
                        }
                    } else if (dim.equals("2")) {
                        if (path.getName().equals(SYSTEM_PS_Path)) {
                            system2D.add(psElement);
                        } else if (path.getName().equals(USER_PS_Path)) {
                            user2D.add(psElement);
                        }
                    } else if (dim.equals("3")) {
                        if (path.getName().equals(SYSTEM_PS_Path)) {
                            system3D.add(psElement);
                        } else if (path.getName().equals(USER_PS_Path)) {
                            user3D.add(psElement);
                        }
                    }
                }
            }
        }
    }
    
    private PsElement getPsElement(File psFile) {
        if (!psFile.isFile() || !psFile.getName().endsWith(".ps")) {
            return null;
        }
        // The element name drops the extension, e.g. "abc.ps" becomes "abc".
        String psName = psFile.getName().replace(".ps", "");
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            // Any parse or read failure lands in the catch below, which logs the file name and
            // returns null.
            Document document = builder.build(psFile);
            Element rootElement = document.getRootElement();
            if (rootElement == null) {
                NmrDPLog.proLogger().error("Read psFile failed: " + psFile.getName());
                return null;
            }
            // A missing attribute and an empty value are both rejected, each with its own log
            // message.
            if (rootElement.getAttribute("dimension") == null) {
                NmrDPLog.proLogger().error("attribute dimension is not exist.");
                return null;
            }
            String dimension = rootElement.getAttributeValue("dimension");
            if (dimension == null || dimension.isEmpty()) {
                NmrDPLog.proLogger().error("dimension value is empty.");
                return null;
            } 
            
            // Only direct children are examined; if a tag appears more than once, the last one
            // wins.
            List<Element> elements = rootElement.getChildren();
            String description = "";
            String description_zh_CN = "";
            for ( Element element : elements ) {
            	if (element.getName().equals("description")) {
            		description = element.getValue();
            	}
            	// The zh_CN text is collected only when the default locale is exactly zh_CN, and
            	// it replaces the plain description only if non-empty; e.g. under en_US, or with
            	// an empty description_zh_CN, the plain text is used.
            	if ("zh_CN".equals(Locale.getDefault().toString()) && element.getName().equals("description_zh_CN")) {
            		description_zh_CN = element.getValue();
            	}
            }
            
            
            if ("zh_CN".equals(Locale.getDefault().toString()) && description_zh_CN != null && !description_zh_CN.isEmpty()) {
            	description = description_zh_CN;
            } 
            
            return new PsElement(psName, description, dimension);
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Read dimension from psFile failed: " + psFile.getName());
            return null;
        }
    }
    
    /**
     * These getters return the live internal lists rather than copies.
     */
    public List<PsElement> getSystem1DPs() {
        return system1D;
    }

    public List<PsElement> getSystem2DPs() {
        return system2D;
    }

    public List<PsElement> getSystem3DPs() {
        return system3D;
    }

    public List<PsElement> getUser1DPs() {
        return user1D;
    }
    
    public List<PsElement> getUser2DPs() {
        return user2D;
    }

    public List<PsElement> getUser3DPs() {
        return user3D;
    }

}
