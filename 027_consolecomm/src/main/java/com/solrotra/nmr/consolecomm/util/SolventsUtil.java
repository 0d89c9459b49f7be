/*
 * Manages the per-solvent configuration directories under the console's solvents path: it lists
 * them, packs three shim-related XML files of one solvent into a single length-delimited string,
 * and adds, removes or overwrites solvent directories. A lazily created single instance holds that
 * directory and a cached list of its entry names, which init() rebuilds on every getSolvents()
 * call and after most updates. getSolventInfos and updateSolvents run under one shared monitor, so
 * a read of the files cannot interleave with a copy, delete or write. updateSolvents first rejects
 * empty names and names resolving outside the solvents directory, then dispatches on a numeric
 * type code.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

public class SolventsUtil {

    private static SolventsUtil instance = null;

    private List<String> solvents = null;

    /**
     * Resolved once, when the instance is built, for the console version reported then; if it is
     * null, init() leaves the list empty and isWithinSolventsDir falls back to the working
     * directory.
     */
    private File solventsFiles = SystemPathManager
            .getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());

    /**
     * String literal used as the monitor for reads and writes of solvent files; being static, it
     * serializes callers across the whole process.
     */
    private static final String Lock = "lock";

    private static Logger logger = LoggerFactory.getLogger(SolventsUtil.class);

    private SolventsUtil() {
        init();
    }

    private void init() {
        solvents = new ArrayList<String>();
        if (solventsFiles != null) {
            String[] names = solventsFiles.list();
            if (names != null) {
                // Wraps the listing in a fixed-size list; the order is whatever File.list returns,
                // which matters for the fallback template chosen when adding a solvent.
                solvents = Arrays.asList(names);
            }
        }
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static SolventsUtil getInstance() {
        if (instance == null) {
            instance = new SolventsUtil();
        }
        return instance;
    }

    /**
     * Each of the three segments is file content + ":" + existence flag + ":" + tag. When the
     * directory is null or readTextFile returns null, the content is the text "null" and the flag
     * is false. After "?" come the three segment lengths, e.g. "<a/>:true:gradshim1d" contributes
     * 20 (4+1+4+1+10).
     */
    public String getSolventInfos(String solventName, boolean isHighResolution) {
        StringBuffer sb = new StringBuffer();
        synchronized (Lock) {
            String[] pathNames = new String[] { "gradshim1d",
                    "searchshim", "search_config" };

            boolean gShim1DAcquFileExist = true;
            File gShim1DFiles = ConfigFileManager.getDefaultGShim1DPath(solventName);
            String gShim1DAcquFile = null;
            if (gShim1DFiles == null) {
                gShim1DAcquFileExist = false;
            } else {
                gShim1DAcquFile = FileUtil.readTextFile(gShim1DFiles.getAbsolutePath() + "/acqupara.xml");
                if (gShim1DAcquFile == null) {
                    gShim1DAcquFileExist = false;
                }
            }
            String gShim1DAcqu = gShim1DAcquFile + ":" +
                    gShim1DAcquFileExist + ":" + pathNames[0];
            int gShim1DAcquLength = gShim1DAcqu.length();

            boolean searchAcquFileExist = true;
            File searchAcquFiles = ConfigFileManager.getDefaultAutoShimPath(solventName);
            String searchAcquFile = null;
            if (searchAcquFiles == null) {
                searchAcquFileExist = false;
            } else {
                searchAcquFile = FileUtil.readTextFile(searchAcquFiles.getAbsolutePath() + "/acqupara.xml");
                if (searchAcquFile == null) {
                    searchAcquFileExist = false;
                }
            }
            String searchAcqu = searchAcquFile + ":" +
                    searchAcquFileExist + ":" + pathNames[1];
            int searchAcquLength = searchAcqu.length();

            boolean searchshimFileExist = true;
            // Same directory as the search acquisition file, but this reads searchshim.xml and
            // tags it search_config.
            File searchshimFiles = ConfigFileManager.getDefaultAutoShimPath(solventName);
            String searchshimFile = null;
            if (searchshimFiles == null) {
                searchshimFileExist = false;
            } else {
                searchshimFile = FileUtil.readTextFile(searchshimFiles.getAbsolutePath() + "/searchshim.xml");
                if (searchshimFile == null) {
                    searchshimFileExist = false;
                }
            }
            String searchshim = searchshimFile + ":" +
                    searchshimFileExist + ":" + pathNames[2];
            int searchshimLength = searchshim.length();

            // The trailing lengths let a reader cut the concatenation back into segments even
            // though the XML content itself may contain ":" or "?".
            sb.append(gShim1DAcqu).append(searchAcqu).append(searchshim).append("?")
                    .append(gShim1DAcquLength).append(":")
                    .append(searchAcquLength).append(":")
                    .append(searchshimLength);
        }
        return sb.toString();
    }

    /**
     * Re-lists the directory on each call, so the result reflects changes made outside this class
     * too.
     */
    public List<String> getSolvents() {
        init();
        return solvents;
    }

    /**
     * @param type
     * 增加，修改，删除溶剂
     * @param solventName
     * 要操作的溶剂名称
     * @param solventsData
     * solvents data
     */
    public boolean updateSolvents(int type, String solventName, String solventsData,
            boolean isHighResolution) {
        synchronized (Lock) {
            if (solventName == null || "".equals(solventName)) {
                return false;
            } else if (!isWithinSolventsDir(solventName)) {
                logger.debug("Invalid solvent name :" + solventName);
                return false;
            } else {
                if (type == 4) {
                    // CDCL3 serves as the template for a new solvent; if it is absent, the first
                    // name from the last listing is used instead.
                    File fileFrom = new File(solventsFiles, "CDCL3");
                    if (!fileFrom.exists()) {
                        if (solvents.size() <= 0) {
                            logger.debug("The solvents directory is empty");
                            return false;
                        }

                        fileFrom = new File(solventsFiles, solvents.get(0));

                    }
                    File fileTo = new File(solventsFiles, solventName);
                    // mkdir makes only one level; filesCopy later creates any missing parents of a
                    // nested name.
                    if (!fileTo.exists()) {
                        fileTo.mkdir();
                    }

                    try {
                        filesCopy(fileFrom.toPath(), fileTo.toPath());
                    } catch (IOException e) {
                        System.out.println("Fail to add solvent :" + solventName);
                        logger.debug("Fail to add solvent :" + solventName);
                        // Refreshes the cached list even on failure, since a partial copy or
                        // delete may have changed the directory.
                        init();
                        return false;
                    }
                } else if (type == 5) {
                    File file = new File(solventsFiles, solventName);
                    try {
                        deleteFiles(file.toPath());
                    } catch (IOException e) {
                        System.out.println("fail to remove solvent :" + solventName);
                        logger.debug("fail to remove solvent :" + solventName);
                        init();
                        return false;
                    }
                } else if (type == 6) {
                    // Only the text after the last "?" is parsed as the trailer, so "?" inside the
                    // XML content does not disturb it. The first half of its ":" fields are keys
                    // and the second half are lengths.
                    String[] ss = solventsData.split("\\?");
                    String solventInfoPathAndLength = ss[ss.length - 1];
                    if (solventInfoPathAndLength == null) {
                        return false;
                    }

                    List<String> paths = new ArrayList<String>();
                    List<String> infos = new ArrayList<String>();

                    List<String> pathAndLen = Arrays
                            .asList(solventInfoPathAndLength.split(":"));

                    String[] arr = new String[] { "gradshim1d", "searchshim",
                            "search_config" };
                    // Maps each key to a file inside the solvent's directory; search_config is
                    // stored as searchshim/searchshim.xml.
                    Map<String, String> path = new HashMap<String, String>();
                    path.put(arr[0], solventName + "/gradshim1d/acqupara.xml");
                    path.put(arr[1], solventName + "/searchshim/acqupara.xml");
                    path.put(arr[2], solventName + "/searchshim/searchshim.xml");

                    // Example: trailer "gradshim1d:search_config:12:30" has 4 fields, so half is
                    // 2. For i=0, chars 0–11 go to gradshim1d/acqupara.xml, and for i=1, chars
                    // 12–41 go to searchshim/searchshim.xml. Slices start at index 0 of
                    // solventsData, so the content must lead. A non-numeric or overlong length
                    // throws out of this method rather than returning false.
                    for (int i = 0, count = 0; i < pathAndLen.size() / 2; i++) {
                        paths.add(SystemPathManager.getSolventsPath(NMRGlobal
                                .getInstance().getConsoleVersion())
                                + "/" + path.get(pathAndLen.get(i)));
                        infos.add(solventsData.substring(count, count
                                + Integer.parseInt(pathAndLen.get(i
                                        + pathAndLen.size() / 2))));
                        count += Integer.parseInt(pathAndLen.get(i
                                + pathAndLen.size() / 2));
                    }

                    StringReader read = null;
                    InputSource source = null;
                    SAXBuilder sb = null;
                    File file = null;
                    FileWriter writer = null;

                    for (int i = 0; i < paths.size(); i++) {
                        read = new StringReader(infos.get(i));
                        source = new InputSource(read);
                        sb = new SAXBuilder();
                        // Turns off external entity expansion and external DTD loading, so parsing
                        // uses only the supplied text.
                        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        try {
                            Document document = sb.build(source);
                            file = new File(paths.get(i));
                            // FileWriter replaces any existing file and uses the platform default
                            // charset. A missing parent directory raises an exception here, which
                            // the catch below turns into false.
                            writer = new FileWriter(file);
                            XMLOutputter out = new XMLOutputter();
                            Format format = Format.getPrettyFormat();
                            out.setFormat(format);
                            out.output(document, writer);
                        } catch (Exception e) {
                            System.out.println("Document formatting errors");
                            e.printStackTrace();
                            logger.error("Document formatting errors");
                            return false;
                        } finally {
                            try {
                                if (writer != null) {
                                    writer.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    return false;
                }
            }
            // 重新获取目录
            init();
            return true;
        }
    }

    private boolean isWithinSolventsDir(String solventName) {
        Path base = (solventsFiles == null ? Paths.get("") : solventsFiles.toPath())
                .toAbsolutePath().normalize();
        Path target = new File(solventsFiles, solventName).toPath()
                .toAbsolutePath().normalize();
        // Example: with base /s, "CDCL3" gives /s/CDCL3 (true), while "../x" gives /x and "."
        // gives /s (both false).
        return target.startsWith(base) && !target.equals(base);
    }

    private void deleteFiles(Path path) throws IOException {
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse path order puts every child before its parent (/s/a/f sorts after /s/a), so
            // directories are already empty when their turn comes. Files.walk throws if the
            // solvent does not exist, which the caller reports as false.
            walk
                    .sorted(Comparator.reverseOrder())
                    .forEach(
                            SolventsUtil::deleteDirStream

                    );
        }
    }

    /**
     * Failures are only logged, so one undeletable entry neither stops the walk nor makes the
     * removal return false.
     */
    private static void deleteDirStream(Path path) {
        try {
            Files.delete(path);
            logger.info("success to remove " + path);
        } catch (Exception e) {
            logger.debug("fail to remove " + path);
        }

    }

    /**
     * A missing source returns without error, leaving the new solvent directory empty but reported
     * as added.
     */
    private void filesCopy(Path from, Path to) throws IOException {
        final Path destPath = Paths.get(to.toString());
        if (Files.notExists(from)) {
            return;
        }
        if (Files.notExists(destPath)) {
            Files.createDirectories(destPath);
        }
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file,
                    BasicFileAttributes attrs) throws IOException {
                // Mirrors the file's position under the source inside the destination, e.g.
                // template/gradshim1d/acqupara.xml becomes new/gradshim1d/acqupara.xml.
                Path dest = destPath.resolve(from.relativize(file));

                if (Files.notExists(dest.getParent())) {
                    Files.createDirectories(dest.getParent());
                }
                // Only regular files reach this visitor, so empty source subdirectories are not
                // reproduced. Without a replace option, copying onto an existing file throws, and
                // the add fails.
                Files.copy(file, dest);
                return FileVisitResult.CONTINUE;
            }
        });

    }

}
