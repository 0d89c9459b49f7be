/*
 * Reads the console type from the "console" entry of components.xml in the global config
 * directory, resolves that console's solvents directory through SystemPathManager, and creates it
 * along with one subdirectory per name in a fixed solvent list. Directories that already exist are
 * left as they are. The instance is created on the first getInstance call.
 */
package com.solrotra.nmr.solvent;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.system.XMLFileOperator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.slf4j.Logger;

public class SolventManager {
	private Logger log = LoggerFactory.getLogger(this.getClass());
	private static SolventManager instance = null;
	
	public static SolventManager getInstance() {
		if (instance == null) {
			instance = new SolventManager();
		}
		return instance;
	}
	
	/**
	 * Creates the solvent directories that do not exist yet.
	 */
	public void mkSolventDirs() {
		String consoleType = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/components.xml";
		String value = new XMLFileOperator().getValueFromXmlByName(consoleType, "console");
		File solventFile  = SystemPathManager.getSolventsPath(value);
		// A null path stops the method after logging, so no directories are created.
		if (solventFile == null) {
			log.error("Failed to get solvent path!");
			return;
		}
		if (!solventFile.exists()) {
			solventFile.mkdirs();
		}
		String[] solvents = new String[]{"Acetic", "Acetone", "C2Cl4D2", "C6D6", "C6F6", 
				"CD2Cl2", "CD3CN", "CD3CN_SPE", "CDCl3", "CH3CN+D2O", "CH3OH+D2O",
				"CHCl3", "D2O", "Dioxane", "DME", "DMF", "DMSO", "EtOD", "H2O", "H2O+D2O",
				"MeOD", "Pyr", "THF", "Tol", "CH2Cl2", "H2O+CH3CH2OH", "H2O+CH3CN",
				"H2O+H2PO3", "none"};
		// Skips the loop when mkdirs failed or the path is an existing regular file.
		if (solventFile.exists() && solventFile.isDirectory()) {
			for (String  solventDir: solvents) {
				File solventFileTemp = new File(solventFile, solventDir);
				if (!solventFileTemp.exists()) {
					solventFileTemp.mkdir();
				}
			}
		}
	}
}
