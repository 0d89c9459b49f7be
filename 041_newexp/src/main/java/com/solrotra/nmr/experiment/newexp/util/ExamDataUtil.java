/*
 * Installs the bundled example data into the user's workspace root.
 * copyExamDataToDefaultDir(boolean) decides whether to copy, to wipe and recopy, or to leave
 * existing data alone. The private overload copies a jar out of the bundle into an app-data
 * folder, extracts every entry under wksRoot and deletes the jar. deleteFile closes any open
 * editor on a file before deleting it.
 */
package com.solrotra.nmr.experiment.newexp.util;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.experiment.newexp.Activator;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;

public class ExamDataUtil {
	public static Logger logger = LoggerFactory.getLogger(ExamDataUtil.class.getName());
	
	//judge ,whether install demo file.
	public static boolean isInstallExampleData(){
		return UserUtils.isCopyExampleData();
	}
	
	/**
	 * copy demo file to  workspace.
	 */
	public static void copyExamDataToDefaultDir(boolean overwrite){
		String rootPath = NmrUser.wksRoot;
		File examDataFile = new File(rootPath+"/examdata");
		// listFiles is non-null for any readable directory, even an empty one, so an existing
		// examdata folder counts as installed and is replaced only when overwrite is true.
		if (examDataFile.exists()&&(examDataFile.listFiles()!=null)) {
			//copy over
			if(overwrite){
				// deleteFile deletes files but leaves the directory tree, so extraction writes
				// into the existing folders.
				deleteFile(examDataFile);
				copyExamDataToDefaultDir(examDataFile);
			}
		} else {
			//copy examdata
			copyExamDataToDefaultDir(examDataFile);
		}
	}
	
	public static void deleteFile(File targetFile) {
		try {
			if (targetFile.isDirectory()) {
				File[] files = targetFile.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.isDirectory()) {
							deleteFile(f);
						} else {
							// A file known to the data center may be open in an editor, which is
							// closed without saving before the file is deleted.
							NmrDataID nmrDataID = new NmrDataID(f.getAbsolutePath(), "/");
							if (NmrDataCenter.getInstance().contains(nmrDataID)) {
								NMREditor editor = DPUtils.getNmrEditor(nmrDataID);
								if (editor != null) {
									editor.getSite().getPage().closeEditor(editor, false);
								}
							}
							f.delete();
						}
					}
				}
			} else if (targetFile.isFile()) {
				targetFile.delete();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	private static void copyExamDataToDefaultDir(File examDataFile) {
		try {
			File tempPath = ConfigFileManager.getAppDataSSJPath();
			String relativePath = "/resource/examdata/examdata_q1.jar";
			String jarPath = tempPath + "/examdata_q1.jar";
			// On a Q2 console the q2 jar replaces the q1 default.
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				jarPath = tempPath + "/examdata_q2.jar";
				relativePath = "/resource/examdata/examdata_q2.jar";
			}

			ConfigFileManager.copyFileToSystemPath(Activator.class, relativePath, tempPath.getAbsolutePath(),
					true);

			File examDataJar = new File(jarPath);
			if (examDataJar.exists()) {
				try (JarFile jarfile = new JarFile(jarPath)) {
					Enumeration<JarEntry> entries = jarfile.entries();

					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						String jarEntryName = entry.getName();
						// Each entry lands at wksRoot + "/" + its name, so the jar's own folder
						// layout decides where data goes. A directory entry ending in "/" has
						// itself as parent, so it is created and then skipped.
						String outPath = NmrUser.wksRoot + "/" + jarEntryName;
						File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
						if (!file.exists()) {
							file.mkdirs();
						}
						if (new File(outPath).isDirectory()) {
							continue;
						}
						try (InputStream in = jarfile.getInputStream(entry);
								OutputStream out = new FileOutputStream(outPath)) {
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						}

					}
				} finally {
					// The copied jar is removed whether or not extraction finished.
					examDataJar.delete();
				}
			} else {
				System.out.println("Failed to copy Exam Data!");
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Failed to copy Exam Data:" + e.getMessage());
		}
	}
}
