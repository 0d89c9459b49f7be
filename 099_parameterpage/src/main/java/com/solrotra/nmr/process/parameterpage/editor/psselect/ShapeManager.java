/*
 * Scans the shape library directory and its "user" subdirectory once, at construction, for files
 * ending in ".rf". Each file name is wrapped in a ShapeElement and sorted into the system or user
 * list by the name of the directory it was found in. The getters hand out those same lists rather
 * than copies, and nothing refills them after the constructor.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShapeManager {

    final private String SYSTEM_SHAPE_Path = "shapelib";
    final private String USER_SHAPE_Path = "user";

    private List<ShapeElement> system = new CopyOnWriteArrayList<ShapeElement>();
    private List<ShapeElement> user = new CopyOnWriteArrayList<ShapeElement>();
    public ShapeManager() {

        File psSystemPath = SystemPathManager.getShapelibPath();
        analysePsFile(psSystemPath);
        File psUserPath = new File(psSystemPath, USER_SHAPE_Path);
        analysePsFile(psUserPath);
    }

    private void analysePsFile(File path) {
        File[] childFiles = path.listFiles();
        // listFiles returns null for a missing or unreadable directory; both that case and an
        // empty directory leave the lists unchanged.
        if (childFiles == null || childFiles.length == 0) {
            return;
        }
        for (File psFile : childFiles) {
            if (psFile.isFile() && psFile.getName().endsWith(".rf")) {
                ShapeElement shapeElement = getShapeElement(psFile);
                if (shapeElement != null) {
                    // The list is chosen by the scanned directory's own name: only "shapelib"
                    // feeds the system list and only "user" feeds the user list, so a directory
                    // with any other name adds nothing.
                    if (path.getName().equals(SYSTEM_SHAPE_Path)) {
                        system.add(shapeElement);
                    } else if (path.getName().equals(USER_SHAPE_Path)) {
                        user.add(shapeElement);
                    }
                }
            }

        }
    }

    private ShapeElement getShapeElement(File shapeFile) {
        if (shapeFile.isFile() && shapeFile.getName().endsWith(".rf")) {
            String shapeName = shapeFile.getName();
            // The element holds the full file name with its extension, e.g. "a.rf".
            return new ShapeElement(shapeName);
        } else {
            return null;
        }
    }

    public List<ShapeElement> getSystemShape() {
        return system;
    }

    public List<ShapeElement> getUserShape() {
        return user;
    }
}
