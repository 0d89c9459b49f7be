/*
 * Manages the bundle's lifecycle. On start it keeps the OSGi context in a static field, adds the
 * shared NusRecon instance as a property-change listener under key 25, and unpacks model, weight
 * and script resources into the data directory's nus/script tree. It then registers a
 * DeepLearningService under IDeepLearningService. On stop it shuts down the Python environment
 * through DeepLearningManager and removes the same listener. The static getters expose the stored
 * context, which getAlgorithm uses to look up an IAlgorithmFactory on each call.
 */
package com.solrotra.nmr.process.deplearning;

import com.solrotra.nmr.common.interfaces.IDeepLearningService;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExtsocket;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.deplearning.service.DeepLearningService;
import com.solrotra.nmr.process.deplearning.util.NusRecon;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.process.deplearning";

    // The shared instance
    private static Activator plugin;
    /**
     * Static so that getContext and getAlgorithm can be used without an instance. It is null until
     * start runs, so calling getAlgorithm before then throws a NullPointerException when it
     * dereferences this field.
     */
    private static BundleContext osgiContext = null;
    private static IExtsocket extsocket = null;

    private ServiceRegistration serviceReg = null;

    /**
     * A single instance that is added as a listener in start and removed in stop. Using the same
     * object in both calls is what lets the removal match the earlier registration.
     */
    NusRecon nusRecon = new NusRecon();

    public NusRecon nusTest(){
        return nusRecon;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {

        // The context is stored first, before super.start and the resource copy, so the static
        // getter already works while the rest of start runs.
        osgiContext = context;
        super.start(context);
        System.out.println("start process.deeplearning bundle");

        NmrListeners.getInstance().addPropertyChangeListener(
            25, 
            nusRecon);

        // Runs synchronously before the service is registered. As a result, the files are already
        // on disk by the time IDeepLearningService becomes visible to other bundles.
        copyScriptFiles();

        serviceReg = context.registerService(IDeepLearningService.class,
            new DeepLearningService(), null);
        // Assigned last, so getDefault returns null until start has completed. It returns null
        // again once stop clears it.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        System.out.println("stop process.deeplearning bundle");
        // The Python environment is stopped before the listener is removed and before the
        // superclass stop runs.
        DeepLearningManager.getInstance().stopPythonEnv();
        
        NmrListeners.getInstance().removePropertyChangeListener(
            25, 
            nusRecon);
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public static BundleContext getContext() {
        return osgiContext;
    }

    public static IExtsocket getExtsockt() {
        return extsocket;
    }

    /**
     * Builds nus/script under the data path and fills in each expected file that is missing. Files
     * already present are never overwritten, so copies already on disk are kept. The method always
     * returns true.
     */
    private boolean copyScriptFiles(){

        String basePath = SystemPathManager.getDataPath().getAbsolutePath();
        String nusPath = basePath + "/nus/script";

        File nusFile = new File(nusPath);
        if(nusFile.exists() == false){
            nusFile.mkdirs();
        }

        // Each name is looked up in the bundle under /resource/Model/ with the same subfolder as
        // its destination. For example, Model_TPPI.json comes from
        // /resource/Model/Model_DLNMR/Model_TPPI.json and goes to nus/script/Model/Model_DLNMR/.
        String[] modelDLNMRName = {"Model_Complex.json", "Model_HyperComplex.json", "Model_TPPI.json"};
        String[] weightDLNMRComplexName = {"Weight-SR10-64.h5", "Weight-SR10-128.h5", "Weight-SR10-256.h5", 
            "Weight-SR12-64.h5", "Weight-SR12-128.h5", "Weight-SR12-256.h5", 
            "Weight-SR15-64.h5", "Weight-SR15-128.h5", "Weight-SR15-256.h5", 
            "Weight-SR20-64.h5", "Weight-SR20-128.h5", "Weight-SR20-256.h5", 
            "Weight-SR25-64.h5", "Weight-SR25-128.h5", "Weight-SR25-256.h5", 
            "Weight-SR50-64.h5", "Weight-SR50-128.h5", "Weight-SR50-256.h5"};
        String[] weightDLNMRHyperComplexName = {"Weight-SR05-256.h5", "Weight-SR10-256.h5", "Weight-SR15-256.h5", "Weight-SR20-256.h5"};
        String[] weightDLNMRTPPIName = {"Weight-SR10-256.h5", "Weight-SR15-256.h5", "Weight-SR20-256.h5", "Weight-SR25-256.h5"};
        String[] weightUserName = {"Weight-Epoch036-loss3.64.h5", "Weight-Epoch051-loss27.80.h5"};


        // Only one of these two lists is used, chosen by the os.name prefix. On any other
        // operating system, neither list is copied, and only main.py is unpacked.
        String[] scriptsNameWin = {"pyServer.pyd", "cipher.pyd", "tcplink.pyd", "logFactory.pyd", "r.pyd", "m.pyd", "d.pyd", "logging.conf"};
        String[] scriptsNameLinux = {"pyServer.so", "cipher.so", "tcplink.so", "logFactory.so", "r.so", "m.so", "d.so", "logging.conf"};
        String[] mainPy = { "main.py" };

        /**
         * 检测Model_DLNMR文件目录，如果不存在则创建并拷贝相关文件
         */
        String modelDLNMRFolder = nusPath + "/Model/Model_DLNMR/";
        // Creates the whole directory chain before any copy into it.
        checkFolder(modelDLNMRFolder);
        for (String name : modelDLNMRName){
            File tempFile = new File(modelDLNMRFolder + name);
            String relativePath = "/resource/Model/Model_DLNMR/" + name;
            checkFile(tempFile, relativePath, modelDLNMRFolder);
        }

        /**
         * 检测Weight_DLNMR文件目录，如果不存在则创建并拷贝相关文件
         */
        String weightDLNMRComplexFolder = nusPath + "/Model/Weight_DLNMR/Complex/";
        checkFolder(weightDLNMRComplexFolder);
        for (String name : weightDLNMRComplexName){
            File tempFile = new File(weightDLNMRComplexFolder + name);
            String relativePath = "/resource/Model/Weight_DLNMR/Complex/" + name;
            checkFile(tempFile, relativePath, weightDLNMRComplexFolder);
        }

        String weightDLNMRHyperComplexFolder = nusPath + "/Model/Weight_DLNMR/HyperComplex/";
        checkFolder(weightDLNMRHyperComplexFolder);
        for (String name : weightDLNMRHyperComplexName){
            File tempFile = new File(weightDLNMRHyperComplexFolder + name);
            String relativePath = "/resource/Model/Weight_DLNMR/HyperComplex/" + name;
            checkFile(tempFile, relativePath, weightDLNMRHyperComplexFolder);
        }

        String weightDLNMRTPPIFolder = nusPath + "/Model/Weight_DLNMR/TPPI/";
        checkFolder(weightDLNMRTPPIFolder);
        for (String name : weightDLNMRTPPIName){
            File tempFile = new File(weightDLNMRTPPIFolder + name);
            String relativePath = "/resource/Model/Weight_DLNMR/TPPI/" + name;
            checkFile(tempFile, relativePath, weightDLNMRTPPIFolder);
        }


        String weightUserFolder = nusPath + "/Model/Weight_User/";
        checkFolder(weightUserFolder);
        for (String name : weightUserName){
            File tempFile = new File(weightUserFolder + name);
            String relativePath = "/resource/Model/Weight_User/" + name;
            checkFile(tempFile, relativePath, weightUserFolder);
        }
        

        /**
         * 拷贝不同版本的python脚本文件
         */
        String osName = System.getProperties().getProperty("os.name");
        // Matching is by prefix, so any os.name starting with "Windows", such as "Windows 10",
        // selects the .pyd list.
        if (osName.startsWith("Windows")){
            for(String name : scriptsNameWin){
                File tempFile = new File(nusPath + "/" + name);
                String relativePath = "/resource/" + name;
                checkFile(tempFile, relativePath, nusPath);
            }
        }else if(osName.startsWith("Linux")){
            for(String name : scriptsNameLinux){
                File tempFile = new File(nusPath + "/" + name);
                String relativePath = "/resource/" + name;
                checkFile(tempFile, relativePath, nusPath);
            }
        }

        // main.py is checked the same way as the other files, but it is copied with the last
        // argument set to false, whereas checkFile passes true.
        for(String name : mainPy){
            File tempFile = new File(nusPath + "/" + name);
            String relativePath = "/resource/" + name;
            if(tempFile.exists() != true){
                ConfigFileManager.copyFileToSystemPath(this.getClass(), relativePath, nusPath, false);
            }
        }


        return true;
    }

    /**
     * Creates the directory and any missing parents. It does nothing if the path already exists.
     */
    private void checkFolder(String path){
        File nusFile = new File(path);
        if(nusFile.exists() == false){
            nusFile.mkdirs();
        }
    }

    /**
     * Copies the bundle resource at relativePath into destPath only when the target file does not
     * exist yet.
     */
    private void checkFile(File file, String relativePath, String destPath){
        if(file.exists() != true ){
            ConfigFileManager.copyFileToSystemPath(this.getClass(), relativePath, destPath, true);
        }
    }

    /**
     * Looks up the IAlgorithmFactory service each time it is called, rather than caching it. It
     * returns null, after logging an error, when no factory is registered or the service object is
     * null, so callers must handle a null result.
     */
    public static IAlgorithm getAlgorithm() 
    {
        ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class
                .getName());
        if(ref == null) {
            NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
            return null;
        }

        IAlgorithmFactory factory = (IAlgorithmFactory)osgiContext.getService(ref);
        if(factory == null){
            NmrDPLog.proLogger().error("AlgorithmFactory is null");
            osgiContext.ungetService(ref);
            return null;
        }

        IAlgorithm algorithmImp = factory.getAlgorithm();
        // The factory reference is released right after the algorithm is obtained, so this method
        // holds no service reference between calls.
        osgiContext.ungetService(ref);
        return algorithmImp;
    }
}
