/*
 * Ties the mapper plug-in into the OSGi life cycle. Start publishes the shared instance and bundle
 * context, registers the mapper data listener, then prepares the analysis CSV: it copies the
 * bundled table into the mapper path if it is absent, points LegendrePUtil at it and has
 * MapperManager copy its mapper files. Stop clears the instance, removes the listener and hands
 * back to the superclass.
 */
package com.solrotra.nmr.mapper;

import com.solrotra.nmr.algorithm.mapper.util.LegendrePUtil;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.mapper.base.IMapperConstants;
import com.solrotra.nmr.mapper.manager.MapperManager;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.mapper";

    // The shared instance
    private static Activator plugin;

    // The bundle context
    private static BundleContext osgiContext = null;

    /**
     * The constructor
     */
    public Activator() {
    }

    /**
     * 插件OSGI上下文句柄
     */
    public static BundleContext getOsgiContext() {
        // Null until start runs; stop clears only the shared instance, so this keeps the last
        // context after stop.
        return osgiContext;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // The static handles are set before the listener and init run, so code reached from them
        // already sees getDefault and getOsgiContext.
        super.start(context);
        plugin = this;
        Activator.osgiContext = context;
        MapperManager.getInstance().setMapperDataListener();
        init();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Undoes start in reverse order: the handle is cleared and the listener removed before the
        // superclass stops the bundle.
        plugin = null;
        MapperManager.getInstance().removeMapperDataListener();
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        // Null before start and after stop.
        return plugin;
    }

    private void init() {
        File mapperPathFile = SystemPathManager.getMapperPath();
        // Without a mapper path nothing is copied, csvPath keeps its old value and copyMapperFile
        // is skipped.
        if (mapperPathFile == null) {
            return;
        }
        File file = new File(mapperPathFile, IMapperConstants.MAPPER_ANALYFILE_NAME);
        // An existing table is kept; the bundled resource, whose name matches
        // MAPPER_ANALYFILE_NAME, is copied only when the file is absent.
        if (!file.exists()) {
            ConfigFileManager.copyFileToSystemPath( Activator.class,
                    "/resource/data/table_pc_name_index.csv",
                    mapperPathFile.getAbsolutePath(), false);

        }
        // Set whether or not the copy produced the file.
        LegendrePUtil.csvPath = file.getAbsolutePath();
        MapperManager.getInstance().copyMapperFile();
    }
}
