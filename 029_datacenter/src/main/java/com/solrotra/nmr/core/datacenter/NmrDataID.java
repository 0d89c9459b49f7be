/*
 * Identifies a data set by a file path plus a path inside that file. The tree path is normalised
 * at construction: a blank value becomes "/", and otherwise it is trimmed with the platform
 * separator replaced by "/". The file path is stored as given but trimmed and normalised the same
 * way whenever it is compared or hashed, so on Windows "a\b" and "a/b" name the same file. Where
 * the separator is already "/", backslashes stay unchanged.
 */
package com.solrotra.nmr.core.datacenter;

import java.io.File;
import java.io.Serializable;

public class NmrDataID implements Serializable {
    private static final long serialVersionUID = 20160201L;

    /**
     * Both fields are public and feed hashCode, so changing one while the id is a map key makes
     * the entry unreachable.
     */
    public String filePath;
    public String treePath;

    public NmrDataID(String filePath, String treePath) {
	this.filePath = filePath;
	this.treePath = formatInPath(treePath);
    }

    @Override
    public boolean equals(Object id) {
	// This also returns false for null.
	if (!(id instanceof NmrDataID)) {
	    return false;
	}
	NmrDataID nmrDataID = (NmrDataID) id;
	if (this.filePath.trim().replace(File.separator, "/")
		.equals(nmrDataID.filePath.trim().replace(File.separator, "/"))
		&& this.treePath.equals(nmrDataID.treePath)) {
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public int hashCode() {
	// The same normalised strings used in equals are hashed here, so equal ids get equal hashes.
	return this.filePath.trim().replace(File.separator, "/").hashCode() + this.treePath.hashCode();
    }

    @Override
    public String toString() {
	return filePath + "|" + treePath;
    }

    public String toShowString() {
	// A root or blank tree path shows only the file path.
	if (treePath == null || treePath.trim().isEmpty() || treePath.equals("/"))
	    return filePath;
	return filePath + "|" + treePath;
    }

    /*
     * mac或者linux下的\和windows下的\是不同意义的路径，前者本来代表了路径中的一部分，后者代表了路径的分隔
     */

    private String formatInPath(String inPath) {

	if (inPath == null || inPath.trim().isEmpty())
	    return "/";

	return inPath.trim().replace(File.separator, "/");
    }

    private String formatFilePath(String filePath) {

	if (filePath == null || filePath.trim().isEmpty())
	    return "";

	return filePath.trim().replace(File.separator, "/");
    }
}
