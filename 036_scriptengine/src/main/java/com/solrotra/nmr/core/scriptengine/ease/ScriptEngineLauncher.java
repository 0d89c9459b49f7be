/*
 * Creates and starts a script engine through the EASE script service as soon as it is constructed.
 * The engine is looked up by a fixed custom identifier, then as the JavaScript engine, then as the
 * first registered engine. Only an engine that is a MyAbstractScriptEngine is bootstrapped, kept
 * alive while idle and scheduled.
 */
package com.solrotra.nmr.core.scriptengine.ease;

import com.solrotra.nmr.core.scriptengine.rhino.MyAbstractScriptEngine;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Collection;

import org.eclipse.ease.IScriptEngine;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.service.EngineDescription;
import org.eclipse.ease.service.IScriptService;
import org.eclipse.ease.service.ScriptService;
import org.slf4j.Logger;

/**
 * Create and launch the script engine.
 *
 */

public class ScriptEngineLauncher {

    private Logger log = LoggerFactory.getLogger(ScriptEngineLauncher.class);
    private IScriptEngine scriptEngine = null;

    public ScriptEngineLauncher() {
        log.debug("Constructor");
        createAndLaunchEngine("com.solrotra.nmr.core.scriptengine.internal.javascript.customrhino.new");
    }

    /**
     * create and launch script engine.
     * @param identifier
     */
    private void createAndLaunchEngine(String identifier) {
        log.debug("Launch the created script engine");

        // get selected engine
        IScriptService scriptService = ScriptService.getService();
        EngineDescription engineDescription = scriptService.getEngineByID(identifier);

        if (engineDescription == null) {
            // not found, try to launch JavaScript
            engineDescription = scriptService.getEngine("JavaScript");

            if (engineDescription == null) {
                // still not found, get any available engine
                Collection<EngineDescription> engineDescriptions = scriptService.getEngines();
                // When several engines exist, the pick depends only on the collection's iteration
                // order.
                if (!engineDescriptions.isEmpty()) {
                    engineDescription = engineDescriptions.iterator().next();
                }
            }
        }

        if (engineDescription != null) {
            // Stored even when it is not a MyAbstractScriptEngine; such an engine is returned
            // without being bootstrapped or scheduled.
            scriptEngine = engineDescription.createEngine();
            if (scriptEngine != null && (scriptEngine instanceof MyAbstractScriptEngine)) {
                ((MyAbstractScriptEngine) scriptEngine).setEngineDescription(engineDescription);
                // BootStrapper prepares the engine before it runs. Turning off terminate-on-idle
                // keeps the engine alive between scripts, so later executeAsync and executeSync
                // calls still have an engine to run on.
                new BootStrapper().createEngine(scriptEngine);
                ((MyRhinoScriptEngineNew) scriptEngine).setTerminateOnIdle(false);
                scriptEngine.setCloseStreamsOnTerminate(true);
                // schedule starts the engine as an Eclipse job in the background, so the
                // constructor returns without waiting for it.
                scriptEngine.schedule();
            }
        }
    }

    public IScriptEngine getScriptEngine(){
        return scriptEngine;
    }
}
