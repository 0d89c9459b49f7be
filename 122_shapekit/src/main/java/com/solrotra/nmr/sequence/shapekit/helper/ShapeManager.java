/*
 * Scans the shape library folder given by SystemPathManager, and its "user" subfolder, once at
 * construction. For each ".rf" file it collects an element named after the file into a system list
 * or a user list. Nothing rescans later, so files added afterwards show up only in a new instance.
 */
package com.solrotra.nmr.sequence.shapekit.helper;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.sequence.shapekit.others.ShapeElement;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShapeManager {
    private final String SYSTEM_SHAPE_Path = "shapelib";
    private final String USER_SHAPE_Path = "user";
    /**
     * Copy-on-write lists let readers iterate over a snapshot while other code adds or removes
     * entries.
     */
    private List<ShapeElement> system = new CopyOnWriteArrayList<>();
    private List<ShapeElement> user = new CopyOnWriteArrayList<>();

    public ShapeManager() {
        File ps_system_path = SystemPathManager.getShapelibPath();
        analysePsFile(ps_system_path);

        File ps_user_path = new File(ps_system_path, USER_SHAPE_Path);
        analysePsFile(ps_user_path);
    }

    private void analysePsFile(File path) {
        // listFiles yields null when the path is missing or is not a folder, and the check below
        // treats that like an empty folder.
        File[] childFiles = path.listFiles() ;

        if (childFiles == null || childFiles.length == 0) {
            return;
        }

        for (File psFile : childFiles) {
            if (psFile.isFile() && psFile.getName().endsWith(".rf")) {
                ShapeElement shapeElement = getShapeElement(psFile) ;

                if (shapeElement != null) {
                    // The target list is chosen by the scanned folder's own name, so a library
                    // folder not named "shapelib" fills neither list.
                    if (path.getName().equals(SYSTEM_SHAPE_Path)) {
                        system.add( shapeElement ) ;
                    } else if (path.getName().equals(USER_SHAPE_Path)) {
                        user.add( shapeElement ) ;
                    }
                }
            }
        }
    }

    private ShapeElement getShapeElement(File shapeFile) {
        if (shapeFile.isFile() && shapeFile.getName().endsWith(".rf")) {
            String shapeName = shapeFile.getName();
            // The element name keeps the ".rf" extension.
            ShapeElement shapeElement = new ShapeElement(shapeName) ;

            return shapeElement ;
        }

        return null ;
    }

    public List<ShapeElement> getSystemShape() {
        return this.system ;
    }

    public List<ShapeElement> getUserShape() {
        return this.user ;
    }

}
