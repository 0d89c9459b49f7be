/*
 * Ties the scripting bundle's lifecycle to application events: start only registers two listeners
 * with NmrListeners, and the real work happens when those events fire. The startup listener asks
 * ScriptEngineLauncher for an engine and, only if it is a MyRhinoScriptEngineNew, stores it in the
 * shared engine field. It then publishes the engine as an OSGi IScriptEngine service tagged
 * name=js, records the bundle context and asynchronously loads the NmrParameterChange module. The
 * disposal listener terminates that same engine, and stop removes whatever was registered. Because
 * the engine, service registration and context are set only inside the startup callback, they stay
 * null until that event has fired.
 */
package com.solrotra.nmr.core.scriptengine;

import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.scriptengine.ease.ScriptEngineLauncher;
import com.solrotra.nmr.core.scriptengine.parameterchange.ParameterPropertyChange;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {

    private static Logger logger = LoggerFactory.getLogger(Activator.class);

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.core.scriptengine";

    // The shared instance
    private static Activator plugin;

    // Script engine
    private IScriptEngine engine = null;

    // Register script engine service
    private ServiceRegistration<?> regService = null;

    /**
     * Static so getOsgiContext works without an Activator instance; it stays null until the
     * startup listener has obtained a usable engine.
     */
    private static BundleContext osgiContext = null;

    /**
     * Kept as fields so stop removes the exact listener instances that start registered.
     */
    private PropertyChangeListener preStartupListener = null;
    private PropertyChangeListener windowDisposedListener = null;

    // Listener for system parameter change
    private ParameterPropertyChange parameterPropertyChange = null;

    /**
     * The constructor
     */
    public Activator() {
    }

    /**
     * Only registers listeners; no engine exists yet when start returns.
     */
    public void start(BundleContext context) throws Exception {
        logger.debug("start core.scriptengine bundle");
        System.out.println("start core.scriptengine bundle");
        // Assigned before the listeners are registered, so getDefault already returns this
        // instance if a callback fires.
        plugin = this;

        // Register property change listener that monitor eclipse early startup. Should add listener at first,
        // then create script engine in the listener.
        preStartupListener = createPreStartupListener(context);
        NmrListeners.getInstance().addPropertyChangeListener(2, preStartupListener);

        // Register listener that disposed the script engine.
        windowDisposedListener = createWindowDisposedListener();
        NmrListeners.getInstance().addPropertyChangeListener(7, windowDisposedListener);
    }

    /**
     * The null checks matter because regService and parameterPropertyChange are assigned only in
     * the startup callback, which may never have run.
     */
    public void stop(BundleContext context) throws Exception {
        logger.debug("stop core.scriptengine bundle");
        System.out.println("stop core.scriptengine bundle");
        if (parameterPropertyChange != null) {
            SysParameters.getInstance().removePropertyChangeListener(parameterPropertyChange);
        }
        if (regService != null) {
            regService.unregister();
        }

        // remove the property change listener
        NmrListeners.getInstance().removePropertyChangeListener(2, preStartupListener);
        NmrListeners.getInstance().removePropertyChangeListener(7,
                windowDisposedListener);
        // Cleared last so getDefault returns null once the bundle has stopped.
        plugin = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns null until the startup listener has registered the engine service.
     */
    public static BundleContext getOsgiContext() {
        return osgiContext;
    }

    /**
     * Create the property change listener for the prestartup of the eclipse startup.
     * 
     * @param context
     *            script engine bundle activator context
     * @return the property change listener
     */
    private PropertyChangeListener createPreStartupListener(final BundleContext context) {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Create the launched script engine
                org.eclipse.ease.IScriptEngine easeEngine = new ScriptEngineLauncher().getScriptEngine();

                // The instanceof test also rules out null. Any other engine type, such as a
                // fallback chosen by the launcher, leaves engine, the service and osgiContext
                // unset.
                if (easeEngine != null && (easeEngine instanceof MyRhinoScriptEngineNew)) {
                    engine = (IScriptEngine) easeEngine;

                    // register script engine service
                    Dictionary<String, String> property = new Hashtable<String, String>();
                    property.put("name", "js");
                    // Registered under the interface name with the property name=js, so consumers
                    // can find this engine in the OSGi service registry by that property.
                    regService = context.registerService(IScriptEngine.class.getName(), engine, property);

                    osgiContext = context;
                    parameterPropertyChange = new ParameterPropertyChange();

                    // load the NmrParameterChange module
                    engine.executeAsync("loadModule('NmrParameterChange');");
                }
            }
        };
    }

    /**
     * Create the property change listener that UI started.
     * 
     * @return the property change listener
     */
    private PropertyChangeListener createUiStartedListener() {
        // Runs resource/module.js from this bundle one line at a time, passing each non-empty line
        // to executeSync. Every line must therefore be a complete statement, because a statement
        // split over several lines would be evaluated in fragments.
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                logger.debug("Execute provided module.js");

                // get module.js file path, execute the file
                FileInputStream is = null;
                InputStreamReader isReader = null;
                BufferedReader bufferReader = null;
                try {
                    // FileLocator.toFileURL turns the bundle resource into a file-system URL so it
                    // can be opened with FileInputStream; a missing bundle or resource ends up in
                    // the NullPointerException branch below.
                    String absolutePath = FileLocator.toFileURL(
                            Platform.getBundle(Activator.PLUGIN_ID).getResource("/resource/module.js")).getPath();
                    is = new FileInputStream(new File(absolutePath));
                    if (is != null) {
                        String encoding = "UTF-8";
                        String script = "";
                        isReader = new InputStreamReader(is, encoding);
                        bufferReader = new BufferedReader(isReader);
                        while ((script = bufferReader.readLine()) != null) {
                            if (!script.isEmpty()) {
                                // Uses the shared engine field, so this depends on the startup
                                // listener having set it first.
                                engine.executeSync(script);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions of any other type match none of the three branches and are not
                    // logged.
                    if (e instanceof NullPointerException) {
                        logger.error("com.solrotra.nmr.core.scriptengine bundle, or module.js could not be found.");
                    } else if (e instanceof IllegalStateException) {
                        logger.error("com.solrotra.nmr.core.scriptengine bundle has been uninstalled.");
                    } else if (e instanceof IOException) {
                        logger.error("Get the module.js file URL ,or read the file exception.");
                    }
                } finally {
                    // Closed in reverse order of opening, each in its own try so that one failed
                    // close does not skip the others.
                    if (bufferReader != null) {
                        try {
                            bufferReader.close();
                        } catch (IOException e) {
                            logger.error("Close BufferReader error.");
                        }
                    }
                    if (isReader != null) {
                        try {
                            isReader.close();
                        } catch (IOException e) {
                            logger.error("Close InputStreamReader error");
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            logger.error("Colse InputStream error.");
                        }
                    }
                }
            }
        };
    }

    /**
     * Create the property change listener that Window disposed.
     * 
     * @return the property change listener
     */
    private PropertyChangeListener createWindowDisposedListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only a MyRhinoScriptEngineNew is terminated; if startup never produced one, the
                // event is ignored.
                if (engine != null && engine instanceof MyRhinoScriptEngineNew) {
                    ((MyRhinoScriptEngineNew) engine).terminate();
                }
            }
        };
    }

}
