/*
 * A lazily created singleton that holds the Python deep-learning environment's state: a start flag
 * initialised to -1, the Process handle and a result status code. startPythonEnv and stopPythonEnv
 * forward to a DeepLearningService that the manager owns. That object is separate from the one
 * Activator registers as a service.
 */
package com.solrotra.nmr.process.deplearning;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.deplearning.service.DeepLearningService;

import org.slf4j.Logger;

public class DeepLearningManager {
    private static Logger log = LoggerFactory.getLogger(DeepLearningManager.class);
    private static DeepLearningManager manager = null;

    private int isStartFlag = -1;
    private Process process = null;

    private int resStatus = 0;

    DeepLearningService deepLearningService = new DeepLearningService();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static DeepLearningManager getInstance() {

        if (manager == null) {
            manager = new DeepLearningManager();
        }

        return manager;
    }

    public void setDeepLearningEnvFlag(int flag) {
        isStartFlag = flag;
    }

    public int getDeepLearningEnvFlag() {
        return isStartFlag;
    }

    public void setDeepLearningPrcess(Process process) {
        this.process = process;
    }

    public Process getDeepLeatningProcess() {
        return process;
    }

    public int getResStatus() {
        return resStatus;
    }

    public void setResStatus(int resStatus) {
        this.resStatus = resStatus;
    }

    public void startPythonEnv() {
        deepLearningService.startDeepLearningEnv();
    }

    /**
     * Called from Activator.stop when the bundle shuts down.
     */
    public void stopPythonEnv() {
        deepLearningService.stopDeepLearningEnv();
    }
}
