package com.solrotra.nmr.expmanage.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;

/**
 * @title AcquisitionHandler.java
 * @package com.solrotra.nmr.expmanage.handler
 * @description class for acquisition start/stop
 *
 */
@SuppressWarnings("restriction")
public class AcquisitionHandler extends AbstractHandler implements
        INMRGuideProcess {
    private static Logger logger = LoggerFactory
            .getLogger(AcquisitionHandler.class);

    /**
     * @description Start or stop acquisition depending on the command id
     * @param event
     *            - event for operation
     * @return Object
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The command id chooses the script: "go();" for start and "aa();" for stop. Unknown ids
        // are only logged.
        if (event.getCommand().getId().equals("com.solrotra.nmr.expmanage.start")) { //$NON-NLS-1$
            /* start acquisition */
            ScriptEngineUtil.executeAsync("go();");  //$NON-NLS-1$
        } else if (event.getCommand().getId()
                .equals("com.solrotra.nmr.expmanage.stop")) { //$NON-NLS-1$
            /* stop acquisition */
            ScriptEngineUtil.executeAsync("aa();");  //$NON-NLS-1$
        } else {
            logger.error(event.getCommand().getId());
        }
        // Handlers return null when there is no result value.
        return null;
    }

    /**
     * @description execute acquisition start command
     * @return void
     */
    public void execute() {
        // Guide-process entry point. It runs the same script as the start command.
        ScriptEngineUtil.executeAsync("go();"); //$NON-NLS-1$
    }
}
