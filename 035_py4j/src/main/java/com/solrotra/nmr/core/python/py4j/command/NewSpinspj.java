/*
 * Gives Python callers, reached through py4j, static entry points for NMR instrument control,
 * spectrum processing, printing and data-file access. Apart from the example-path and running-type
 * helpers, every method goes through getCommand, which looks up an OSGi service by interface name
 * through Activator's bundle context and passes the call on to it. No service object is cached, so
 * every call repeats the lookup; the static logger is the only shared state. Python lists arrive
 * as ArrayLists, are turned into primitive arrays by ListToArrayConverter before delegation, and
 * array results are turned back into nested ArrayLists. When a service is missing, many methods
 * throw ErrorException, while others quietly do nothing or return an empty string, null, false or
 * 0.0.
 */
package com.solrotra.nmr.core.python.py4j.command;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.IAutoLockCommand;
import com.solrotra.nmr.common.interfaces.IAutomationCommand;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.interfaces.IGradShim3DCommand;
import com.solrotra.nmr.common.interfaces.IManualShimCommand;
import com.solrotra.nmr.common.interfaces.ISTMCommand;
import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.interfaces.ISearchShimCommand;
import com.solrotra.nmr.common.interfaces.ISmartShimCommand;
import com.solrotra.nmr.common.interfaces.ISpinCommand;
import com.solrotra.nmr.common.interfaces.ITemperatureCommand;
import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.interfaces.py.IFtCommand;
import com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd;
import com.solrotra.nmr.common.interfaces.py.IPyAutoPrintCmd;
import com.solrotra.nmr.common.interfaces.py.IPyBaseLineCmd;
import com.solrotra.nmr.common.interfaces.py.IPyDeptCmd;
import com.solrotra.nmr.common.interfaces.py.IPyDiagramCmd;
import com.solrotra.nmr.common.interfaces.py.IPyIntegrationCmd;
import com.solrotra.nmr.common.interfaces.py.IPyNewExpCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPeakCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPhaseCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPrintCmd;
import com.solrotra.nmr.common.interfaces.py.IPyRefCmd;
import com.solrotra.nmr.common.interfaces.py.IPyResCmd;
import com.solrotra.nmr.common.interfaces.py.IPySnrCmd;
import com.solrotra.nmr.common.interfaces.py.IPySymmetryCmd;
import com.solrotra.nmr.common.interfaces.py.IPyTiltCmd;
import com.solrotra.nmr.common.interfaces.py.IPyTraceUtilCmd;
import com.solrotra.nmr.common.interfaces.py.IPyWorkSpaceCmd;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.py4j.Activator;
import com.solrotra.nmr.core.python.py4j.util.ListToArrayConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NMR command entry points exposed to python
 *
 */
public class NewSpinspj {

    /**
     * Only getCommand writes to this logger, when a lookup fails. It is created with spinspj.class
     * as its category, so those messages are reported under that class's name and not under
     * NewSpinspj.
     */
    private static Logger log = LoggerFactory.getLogger(spinspj.class);

    /**
     * get SPI implementation
     *
     * @param cmd
     * @return
     */
    @SuppressWarnings("unchecked")
    private static <T> T getCommand(Class<T> cmd) {
        // The service is found by its fully qualified interface name string, so a provider must be
        // registered under exactly that name. When several match, the OSGi registry returns the
        // one with the highest ranking and, on a tie, the lowest service id.
        ServiceReference<?> serviceReference = Activator.getContext().getServiceReference(cmd.getName());
        // A missing registration is logged and reported as null, not thrown. Each caller then
        // decides whether that means an ErrorException, a quiet no-op or a default return value.
        if (serviceReference == null) {
            log.error("Get " + cmd.getName() + " Command Service Reference error");
            return null;
        }

        // The cast to T is unchecked because of erasure. An object that does not implement cmd
        // would therefore fail only when the caller assigns the result to its typed local
        // variable, not here.
        T command = (T) Activator.getContext().getService(serviceReference);
        // getService can still return null if the service was unregistered between the reference
        // lookup and this call, so the second null check is separate from the first.
        if (command == null) {
            log.error("Get " + cmd.getName() + " Command Service error");
            return null;
        }
        // The use count is released before the object is returned, and the caller keeps using the
        // instance it already holds. Every wrapper call repeats the full lookup, get and unget
        // sequence.
        Activator.getContext().ungetService(serviceReference);
        return command;
    }

    /**
     * print debug message
     *
     * @param text
     * @throws Exception
     */
    public static void printDebug(String text) throws Exception {
        // The four print wrappers all share the ICommonCmd lookup. If the service is absent, the
        // message is dropped apart from the error logged by getCommand, and no exception reaches
        // the Python side.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.printDebug(text);
        }
    }

    /**
     * print info message
     *
     * @param text
     * @throws Exception
     */
    public static void printInfo(String text) throws Exception {
        // As with printDebug, a missing ICommonCmd makes this a quiet no-op, so scripts keep
        // running even when nothing is printed.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.printInfo(text);
        }
    }

    /**
     * print warning message
     *
     * @param text
     * @throws Exception
     */
    public static void printWarn(String text) throws Exception {
        // Warning text is passed through unchanged. A missing service is not reported to the
        // caller.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.printWarn(text);
        }
    }

    /**
     * print error message
     *
     * @param text
     * @throws Exception
     */
    public static void printError(String text) throws Exception {
        // Even error-level messages are dropped without an exception when ICommonCmd cannot be
        // resolved, unlike most instrument commands in this class.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.printError(text);
        }
    }

    /**
     * open a workspace
     *
     * @param nmrFilePath
     * @throws Exception
     */
    public static void openWs(String nmrFilePath) throws Exception {
        // Opening a workspace is delegated to the diagram service. If that service is absent, the
        // call returns normally without opening anything, so the caller cannot tell that nothing
        // happened.
        IPyDiagramCmd cmd = getCommand(IPyDiagramCmd.class);
        if (cmd != null) {
            cmd.openWs(nmrFilePath);
        }
    }

    /**
     * getActiveWs
     *
     * @return
     * @throws Exception
     */
    public static Object getActiveWs() throws Exception {
        // The returned workspace is an opaque Object. Python scripts hand it back unchanged to the
        // processing methods below, which take Object workspace parameters.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            return cmd.getActiveWs();
        }
        // Unlike the print wrappers, a missing service is an error here, because callers need a
        // workspace to continue.
        throw new ErrorException("Fail to get PyCommonCmd service.");
    }

    /**
     * getTargetWs
     *
     * @param fileName
     * @return
     * @throws Exception
     */
    public static Object getTargetWs(String fileName) throws Exception {
        // Resolves a workspace by file name through the same ICommonCmd service. Failure to find
        // the service throws rather than returning null.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            return cmd.getTargetWs(fileName);
        }
        throw new ErrorException("Fail to get PyCommonCmd service.");
    }

    /**
     * updateSpecShow
     *
     * @param workspace
     * @param checkProcessState
     * @throws Exception
     */
    public static void updateSpecShow(Object workspace, boolean checkProcessState) throws Exception {
        // checkProcessState is passed on unchanged. The one-argument overload below calls the
        // service's own one-argument method, so any default for this flag is chosen by the
        // service, not here.
        IPyDiagramCmd cmd = getCommand(IPyDiagramCmd.class);
        if (cmd != null) {
            cmd.updateTargetSpecShow(workspace, checkProcessState);
        } else {
            throw new ErrorException("Fail to get PyDiagramCmd service.");
        }
    }

    /**
     * updateSpecShow
     *
     * @param workspace
     * @throws Exception
     */
    public static void updateSpecShow(Object workspace) throws Exception {
        // Same refresh without the flag; the missing-service message matches the two-argument
        // form.
        IPyDiagramCmd cmd = getCommand(IPyDiagramCmd.class);
        if (cmd != null) {
            cmd.updateTargetSpecShow(workspace);
        } else {
            throw new ErrorException("Fail to get PyDiagramCmd service.");
        }
    }

    /**
     * updateFidShow
     *
     * @param workspace
     * @param checkProcessState
     * @throws Exception
     */
    public static void updateFidShow(Object workspace, boolean checkProcessState) throws Exception {
        // FID display refresh mirrors updateSpecShow, with the same flag pass-through and the same
        // exception text when the diagram service is missing.
        IPyDiagramCmd cmd = getCommand(IPyDiagramCmd.class);
        if (cmd != null) {
            cmd.updateTargetFidShow(workspace, checkProcessState);
        } else {
            throw new ErrorException("Fail to get PyDiagramCmd service.");
        }
    }

    /**
     * updateFidShow
     *
     * @param workspace
     * @throws Exception
     */
    public static void updateFidShow(Object workspace) throws Exception {
        // One-argument FID refresh; the service decides what checkProcessState means when it is
        // omitted.
        IPyDiagramCmd cmd = getCommand(IPyDiagramCmd.class);
        if (cmd != null) {
            cmd.updateTargetFidShow(workspace);
        } else {
            throw new ErrorException("Fail to get PyDiagramCmd service.");
        }
    }

    /**
     * getRootWorkPath
     *
     * @return
     * @throws Exception
     */
    public static String getRootWorkPath() throws Exception {
        // Builds a forward-slash path ending in a separator for Python scripts. A null path from
        // the service would raise NullPointerException at the replace call.
        IPyWorkSpaceCmd cmd = getCommand(IPyWorkSpaceCmd.class);
        if (cmd != null) {
            String path = cmd.getWorkPathOfCurrentUser();
            // Every backslash is turned into a forward slash before the separator is appended, so
            // a path such as C:\data\ws becomes C:/data/ws/. A path that already ends in a
            // separator gets a second one, for example C:/data/ becomes C:/data//.
            path = path.replace("\\", "/");
            return path + "/";
        }
        throw new ErrorException("Failed to get PyWorkSpaceCmd service.");
    }

    /**
     * getExamplePath
     *
     * @return
     */
    public static String getExamplePath() {
        // Needs no OSGi service, so it works even when no command services are registered. The
        // same normalisation applies: backslashes become forward slashes, and one trailing slash
        // is appended.
        String path = SystemPathManager.getPyExamplePath().getAbsolutePath();
        path = path.replace("\\", "/");
        return path + "/";
    }

    /**
     * getRunningType
     *
     * @return
     */
    public static int getRunningType() {
        // Passed straight to Py4jUtil with no service lookup. The meaning of the returned int is
        // defined there.
        return Py4jUtil.getRunningType();
    }

    /**
     * setsolvent
     *
     * @param solvent
     * @throws Exception
     */
    public static void setsolvent(String solvent) throws Exception {
        // Sample commands go to ISampleCommand. All the instrument wrappers from here on use the
        // same generic message, "Failed to get service.", so that message does not say which
        // service was missing.
        ISampleCommand cmd = getCommand(ISampleCommand.class);
        if (cmd != null) {
            cmd.setsolvent(solvent);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * aij
     *
     * @param index
     * @throws Exception
     */
    public static void aij(int index) throws Exception {
        // Delegates to the service's python-specific aij4python. The index is passed through
        // unchecked, so range validation, if any, happens in the service.
        ISampleCommand cmd = getCommand(ISampleCommand.class);
        if (cmd != null) {
            cmd.aij4python(index);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * aij
     *
     * @param index
     * @param waittime
     * @throws Exception
     */
    public static void aij(int index, int waittime) throws Exception {
        // Adds a waittime argument, passed as-is. Its unit and any bound are defined by the
        // service.
        ISampleCommand cmd = getCommand(ISampleCommand.class);
        if (cmd != null) {
            cmd.aij4python(index, waittime);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * vartemp
     *
     * @param temperature
     * @throws Exception
     */
    public static void vartemp(double temperature) throws Exception {
        // The temperature, as a double, goes to controlTemp4Python on ITemperatureCommand. This
        // class does no range checking.
        ITemperatureCommand cmd = getCommand(ITemperatureCommand.class);
        if (cmd != null) {
            cmd.controlTemp4Python(temperature);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * vartemp
     *
     * @param temperature
     * @throws Exception
     */
    public static void vartemp(double temperature, int waittime) throws Exception {
        // Overload adding a waittime that controlTemp4Python receives unchanged.
        ITemperatureCommand cmd = getCommand(ITemperatureCommand.class);
        if (cmd != null) {
            cmd.controlTemp4Python(temperature, waittime);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * stopvartemp
     *
     * @throws Exception
     */
    public static void stopvartemp() throws Exception {
        // Ends the temperature control started by vartemp. It goes through a fresh lookup, so it
        // works even if the service instance was replaced since vartemp ran.
        ITemperatureCommand cmd = getCommand(ITemperatureCommand.class);
        if (cmd != null) {
            cmd.stopControlTemp4Py();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * spin
     *
     * @param rate
     * @throws Exception
     */
    public static void spin(short rate) throws Exception {
        // rate is a Java short, so only values from -32768 to 32767 fit this parameter. It is
        // forwarded unchanged to ISpinCommand.spin.
        ISpinCommand cmd = getCommand(ISpinCommand.class);
        if (cmd != null) {
            cmd.spin(rate);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * spin
     *
     * @param rate:spinlevel
     * @param waittime
     * @throws Exception
     */
    public static void spin(short rate, int waittime) throws Exception {
        // Spin with a wait argument. Both overloads throw ErrorException if the spin service is
        // missing.
        ISpinCommand cmd = getCommand(ISpinCommand.class);
        if (cmd != null) {
            cmd.spin(rate, waittime);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * alock
     *
     * @throws Exception
     */
    public static void alock() throws Exception {
        // Automatic lock goes through the service's alock4python variant, not a general-purpose
        // method.
        IAutoLockCommand cmd = getCommand(IAutoLockCommand.class);
        if (cmd != null) {
            cmd.alock4python();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * alock
     *
     * @param time
     * @throws Exception
     */
    public static void alock(int time) throws Exception {
        // The time argument is forwarded as-is to alock4python(int).
        IAutoLockCommand cmd = getCommand(IAutoLockCommand.class);
        if (cmd != null) {
            cmd.alock4python(time);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * stm
     *
     * @param nucleus
     * @throws Exception
     */
    public static void stm(String nucleus) throws Exception {
        // stm has four overloads: nucleus alone, with an int timeout, with a boolean flag, and
        // with both. Java chooses among them by the static argument types, so an int second
        // argument picks the timeout form and a boolean picks the flag form.
        ISTMCommand cmd = getCommand(ISTMCommand.class);
        if (cmd != null) {
            cmd.stm(nucleus);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * stm
     *
     * @param nucleus
     * @param timeout
     * @throws Exception
     */
    public static void stm(String nucleus, int timeout) throws Exception {
        // Timeout form. The value is forwarded without validation.
        ISTMCommand cmd = getCommand(ISTMCommand.class);
        if (cmd != null) {
            cmd.stm(nucleus, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * @param nucleus
     * @param ifH1F19DecFlag
     * @throws Exception
     */
    public static void stm(String nucleus, boolean ifH1F19DecFlag) throws Exception {
        // Boolean flag form. ifH1F19DecFlag is passed through unchanged, and the service decides
        // its effect.
        ISTMCommand cmd = getCommand(ISTMCommand.class);
        if (cmd != null) {
            cmd.stm(nucleus, ifH1F19DecFlag);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * stm
     *
     * @param nucleus
     * @param ifH1F19DecFlag
     * @param timeout
     * @throws Exception
     */
    public static void stm(String nucleus, boolean ifH1F19DecFlag, int timeout)
            throws Exception {
        // Combined form, with the flag before the timeout, matching the service signature.
        ISTMCommand cmd = getCommand(ISTMCommand.class);
        if (cmd != null) {
            cmd.stm(nucleus, ifH1F19DecFlag, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * stm4wks
     *
     * @param wksFilePath
     * @throws Exception
     */
    public static void stm4wks(String wksFilePath) throws Exception {
        // Variant driven by a workspace file path instead of a nucleus name. The path string is
        // forwarded without normalisation, unlike getRootWorkPath.
        ISTMCommand cmd = getCommand(ISTMCommand.class);
        if (cmd != null) {
            cmd.stm4wks(wksFilePath);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * stm4wks
     *
     * @param wksFilePath
     * @param timeout
     * @throws Exception
     */
    public static void stm4wks(String wksFilePath, int timeout) throws Exception {
        // Same as stm4wks with a timeout forwarded unchanged.
        ISTMCommand cmd = getCommand(ISTMCommand.class);
        if (cmd != null) {
            cmd.stm4wks(wksFilePath, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartshim
     *
     * @throws Exception
     */
    public static void smartshim() throws Exception {
        // The no-argument form calls smartshim4python with no timeout, so the service chooses the
        // default.
        ISmartShimCommand cmd = getCommand(ISmartShimCommand.class);
        if (cmd != null) {
            cmd.smartshim4python();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartshim
     *
     * @param timeout
     * @throws Exception
     */
    public static void smartshim(int timeout) throws Exception {
        // Timeout overload of smartshim.
        ISmartShimCommand cmd = getCommand(ISmartShimCommand.class);
        if (cmd != null) {
            cmd.smartshim4python(timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartmapshim
     *
     * @throws Exception
     */
    public static void smartmapshim() throws Exception {
        // Map-based shim goes to the same ISmartShimCommand service as smartshim, through its
        // smartmapshim4python entry.
        ISmartShimCommand cmd = getCommand(ISmartShimCommand.class);
        if (cmd != null) {
            cmd.smartmapshim4python();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartmapshim
     *
     * @param timeout
     * @throws Exception
     */
    public static void smartmapshim(int timeout) throws Exception {
        // Timeout overload of smartmapshim.
        ISmartShimCommand cmd = getCommand(ISmartShimCommand.class);
        if (cmd != null) {
            cmd.smartmapshim4python(timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartshim3d
     *
     * @param nucleus
     * @throws Exception
     */
    public static void smartshim3d(String nucleus) throws Exception {
        // 3D gradient shim commands use IGradShim3DCommand. The nucleus string is forwarded as
        // given.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            cmd.smartshim3d(nucleus);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartshim3d
     *
     * @param nucleus
     * @param timeout
     * @throws Exception
     */
    public static void smartshim3d(String nucleus, int timeout) throws Exception {
        // Timeout form of smartshim3d.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            cmd.smartshim3d(nucleus, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * smartmapshim3d
     *
     * @param nucleus
     * @param xres
     * @param yres
     * @throws Exception
     */
    public static void smartmapshim3d(String nucleus, int xres, int yres) throws Exception {
        // xres and yres are forwarded as ints. This class does not check them against each other
        // or against any limit.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            cmd.smartmapshim3d(nucleus, xres, yres);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * sendgetgmap3dcurrfielddatascommand
     *
     * @return
     * @throws Exception
     */
    public static ArrayList<Float> sendgetgmap3dcurrfielddatascommand() throws Exception {
        // The service returns a float[]; ListToArrayConverter turns it into an ArrayList<Float> so
        // that Python receives a list. The conversion runs only after the service is found.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            float[] data = cmd.sendGetGMap3DCurrFieldDatasCommand();
            return ListToArrayConverter.convertArrayToList(data);
        }
        throw new ErrorException("Failed to get service.");
    }

    /**
     * getgmap3dcurrfielddatas
     *
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<Float>> getgmap3dcurrfielddatas() throws Exception {
        // A float[][] result becomes a list of lists. For example, a 2×3 array becomes an outer
        // list of two inner lists with three Floats each.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            float[][] data = cmd.getGMap3DCurrFieldDatas();
            return ListToArrayConverter.convertTo2DList(data);
        }
        throw new ErrorException("Failed to get service.");
    }

    /**
     * getcurrphasecodes
     *
     * @return
     * @throws Exception
     */
    public static ArrayList<Integer> getcurrphasecodes() throws Exception {
        // An int[] of phase codes is returned as an ArrayList<Integer> through the
        // integer-specific converter.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            int[] data = cmd.getCurrPhaseCodes();
            return ListToArrayConverter.convertArrayToIntegerList(data);
        }
        throw new ErrorException("Failed to get service.");
    }

    /**
     * sendgetshimcoilfieldMapcommand
     *
     * @throws Exception
     */
    public static void sendgetshimcoilfieldMapcommand() throws Exception {
        // Only triggers the service. The map is read separately through getshimcoilfieldMap, and
        // this class imposes no order between the two calls.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            cmd.sendGetShimCoilFieldMapCommand();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * getshimcoilfieldMap
     *
     * @return
     * @throws Exception
     */
    public static Map<String, String> getshimcoilfieldMap() throws Exception {
        // The Map<String,String> from the service is returned as-is, without going through
        // ListToArrayConverter.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            return cmd.getShimCoilFieldMap();
        }
        throw new ErrorException("Failed to get service.");
    }

    /**
     * smartmapshim3d
     *
     * @param nucleus
     * @param xres
     * @param yres
     * @param timeout
     * @throws Exception
     */
    public static void smartmapshim3d(String nucleus, int xres, int yres, int timeout) throws Exception {
        // Four-argument smartmapshim3d, with the timeout after the two resolution values.
        IGradShim3DCommand cmd = getCommand(IGradShim3DCommand.class);
        if (cmd != null) {
            cmd.smartmapshim3d(nucleus, xres, yres, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * simplexshim
     *
     * @param x_variables
     * @param y_variables
     * @param iterations
     * @throws Exception
     */
    public static boolean simplexshim(String x_variables, String y_variables, int iterations) throws Exception {
        // Returns the service's boolean result directly. Variable lists are passed as single
        // strings, in whatever format the service parses.
        ISearchShimCommand cmd = getCommand(ISearchShimCommand.class);
        if (cmd != null) {
            return cmd.simplexshim(x_variables, y_variables, iterations);
        } else {
            throw new ErrorException("Failed to get service.");
        }

    }

    /**
     * simplexshim
     *
     * @param x_variables
     * @param y_variables
     * @param iterations
     * @param timeout
     * @throws Exception
     */
    public static boolean simplexshim(String x_variables, String y_variables, int iterations, int timeout)
            throws Exception {
        // Same as simplexshim with a timeout added.
        ISearchShimCommand cmd = getCommand(ISearchShimCommand.class);
        if (cmd != null) {
            return cmd.simplexshim(x_variables, y_variables, iterations, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * tuningshim
     *
     * @param x_variables
     * @param y_variables
     * @param iterations
     * @param steps
     * @throws Exception
     */
    public static boolean tuningshim(String x_variables, String y_variables, String iterations, String steps)
            throws Exception {
        // Unlike simplexshim, iterations and steps are strings here, matching the service's
        // tuningshim signature, so Python must pass text, not numbers.
        ISearchShimCommand cmd = getCommand(ISearchShimCommand.class);
        if (cmd != null) {
            return cmd.tuningshim(x_variables, y_variables, iterations, steps);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * tuningshim
     *
     * @param x_variables
     * @param y_variables
     * @param iterations
     * @param steps
     * @param timeout
     * @throws Exception
     */
    public static boolean tuningshim(String x_variables, String y_variables, String iterations, String steps, int timeout)
            throws Exception {
        // Timeout overload of tuningshim; all text arguments are forwarded unchanged.
        ISearchShimCommand cmd = getCommand(ISearchShimCommand.class);
        if (cmd != null) {
            return cmd.tuningshim(x_variables, y_variables, iterations, steps, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * go
     *
     * @throws Exception
     */
    public static void go() throws Exception {
        // Acquisition commands use IExpCommand's python-specific methods. go without an argument
        // lets the service choose the experiment.
        IExpCommand cmd = getCommand(IExpCommand.class);
        if (cmd != null) {
            cmd.go4python();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * go
     *
     * @param expno
     * @throws Exception
     */
    public static void go(String expno) throws Exception {
        // expno is a String, so experiment numbers are passed as text.
        IExpCommand cmd = getCommand(IExpCommand.class);
        if (cmd != null) {
            cmd.go4python(expno);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * ga
     *
     * @throws Exception
     */
    public static void ga() throws Exception {
        // ga uses ga4python on the same service, in the same two forms as go.
        IExpCommand cmd = getCommand(IExpCommand.class);
        if (cmd != null) {
            cmd.ga4python();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * ga
     *
     * @param expno
     * @throws Exception
     */
    public static void ga(String expno) throws Exception {
        // ga with an explicit experiment number string.
        IExpCommand cmd = getCommand(IExpCommand.class);
        if (cmd != null) {
            cmd.ga4python(expno);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * again
     *
     * @param expno
     * @throws Exception
     */
    public static void again(String expno) throws Exception {
        // again maps to autogain4python, so the Python name and the service method name differ.
        IExpCommand cmd = getCommand(IExpCommand.class);
        if (cmd != null) {
            cmd.autogain4python(expno);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * again
     *
     * @param expno
     * @param timeout
     * @throws Exception
     */
    public static void again(String expno, int timeout) throws Exception {
        // Autogain with a timeout forwarded unchanged.
        IExpCommand cmd = getCommand(IExpCommand.class);
        if (cmd != null) {
            cmd.autogain4python(expno, timeout);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * abs
     *
     * @param workspace
     * @throws Exception
     */
    public static void abs(Object workspace) throws Exception {
        // Baseline correction on the given workspace object, as returned by getActiveWs or
        // getTargetWs.
        IPyBaseLineCmd cmd = getCommand(IPyBaseLineCmd.class);
        if (cmd != null) {
            cmd.abs(workspace);
        } else {
            throw new ErrorException("Fail to get PyBaseLineCmd service.");
        }
    }

    /**
     * abs
     *
     * @param workspace
     * @param areaList: start0,end0,start1,end1,...,startN,endN
     * @throws Exception
     */
    public static void abs(Object workspace, ArrayList<Float> areaList) throws Exception {
        // Flattened pairs are converted to a float[] only after the service is found. For example,
        // [1.0, 2.0, 5.0, 6.0] becomes a four-element array describing two ranges.
        IPyBaseLineCmd cmd = getCommand(IPyBaseLineCmd.class);
        if (cmd != null) {
            float[] area = ListToArrayConverter.convertListToArray(areaList);
            cmd.abs(workspace, area);
        } else {
            throw new ErrorException("Fail to get PyBaseLineCmd service.");
        }
    }

    /**
     * dc
     *
     * @param workspace
     * @throws Exception
     */
    public static void dc(Object workspace) throws Exception {
        // dc on the same baseline service. A missing service throws with a message naming
        // PyBaseLineCmd.
        IPyBaseLineCmd cmd = getCommand(IPyBaseLineCmd.class);
        if (cmd != null) {
            cmd.dc(workspace);
        } else {
            throw new ErrorException("Fail to get PyBaseLineCmd service.");
        }
    }

    /**
     * aph
     *
     * @param workspace
     * @throws Exception
     */
    public static void aph(Object workspace) throws Exception {
        // aph, aph0 and aph1 each resolve IPyPhaseCmd on their own and pass the workspace
        // unchanged.
        IPyPhaseCmd cmd = getCommand(IPyPhaseCmd.class);
        if (cmd != null) {
            cmd.aph(workspace);
        } else {
            throw new ErrorException("Fail to get PyPhaseCmd service.");
        }
    }

    /**
     * aph0
     *
     * @param workspace
     * @throws Exception
     */
    public static void aph0(Object workspace) throws Exception {
        // Runs aph0 on the workspace through the phase service.
        IPyPhaseCmd cmd = getCommand(IPyPhaseCmd.class);
        if (cmd != null) {
            cmd.aph0(workspace);
        } else {
            throw new ErrorException("Fail to get PyPhaseCmd service.");
        }
    }

    /**
     * aph1
     *
     * @param workspace
     * @throws Exception
     */
    public static void aph1(Object workspace) throws Exception {
        // Runs aph1 on the workspace through the phase service.
        IPyPhaseCmd cmd = getCommand(IPyPhaseCmd.class);
        if (cmd != null) {
            cmd.aph1(workspace);
        } else {
            throw new ErrorException("Fail to get PyPhaseCmd service.");
        }
    }

    /**
     * ftf1
     *
     * @param workspace
     * @throws Exception
     */
    public static void ftf1(Object workspace) throws Exception {
        // The Fourier-transform wrappers from here to wftf3 all use IFtCommand and throw with a
        // message naming PyFTCmd when it is missing. They differ only in which service method they
        // call.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.ftf1(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * ftf2
     *
     * @param workspace
     * @throws Exception
     */
    public static void ftf2(Object workspace) throws Exception {
        // ftf2 on the same FT service.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.ftf2(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * ftf3
     *
     * @param workspace
     * @throws Exception
     */
    public static void ftf3(Object workspace) throws Exception {
        // ftf3 on the same FT service.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.ftf3(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * ft
     *
     * @param workspace
     * @throws Exception
     */
    public static void ft(Object workspace) throws Exception {
        // ft on the workspace, following the same missing-service handling as the ftf wrappers.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.ft(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * ftabs
     *
     * @param workspace
     * @throws Exception
     */
    public static void ftabs(Object workspace) throws Exception {
        // ftabs on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.ftabs(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * ftpwr
     *
     * @param workspace
     * @throws Exception
     */
    public static void ftpwr(Object workspace) throws Exception {
        // ftpwr on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.ftpwr(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * wft
     *
     * @param workspace
     * @throws Exception
     */
    public static void wft(Object workspace) throws Exception {
        // The w-prefixed FT wrappers call the matching w-prefixed service methods one for one:
        // wft, wftabs, wftpwr, wftf1, wftf2 and wftf3.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.wft(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * wftabs
     *
     * @param workspace
     * @throws Exception
     */
    public static void wftabs(Object workspace) throws Exception {
        // wftabs on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.wftabs(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * wftpwr
     *
     * @param workspace
     * @throws Exception
     */
    public static void wftpwr(Object workspace) throws Exception {
        // wftpwr on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.wftpwr(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * wftf1
     *
     * @param workspace
     * @throws Exception
     */
    public static void wftf1(Object workspace) throws Exception {
        // wftf1 on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.wftf1(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * wftf2
     *
     * @param workspace
     * @throws Exception
     */
    public static void wftf2(Object workspace) throws Exception {
        // wftf2 on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.wftf2(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * wftf3
     *
     * @param workspace
     * @throws Exception
     */
    public static void wftf3(Object workspace) throws Exception {
        // wftf3 on the workspace through IFtCommand.
        IFtCommand cmd = getCommand(IFtCommand.class);
        if (cmd != null) {
            cmd.wftf3(workspace);
        } else {
            throw new ErrorException("Fail to get PyFTCmd service.");
        }
    }

    /**
     * tilt
     *
     * @throws Exception
     */
    public static void tilt() throws Exception {
        // Takes no workspace; the service chooses its target. A missing service is a quiet no-op
        // here, unlike the FT wrappers above.
        IPyTiltCmd cmd = getCommand(IPyTiltCmd.class);
        if (cmd != null) {
            cmd.tilt();
        }
    }

    /**
     * sym
     *
     * @throws Exception
     */
    public static void sym() throws Exception {
        // Symmetrisation without a workspace argument. It does nothing quietly when IPySymmetryCmd
        // is absent.
        IPySymmetryCmd cmd = getCommand(IPySymmetryCmd.class);
        if (cmd != null) {
            cmd.sym();
        }
    }

    /**
     * symj
     *
     * @throws Exception
     */
    public static void symj() throws Exception {
        // symj shares IPySymmetryCmd with sym and has the same quiet no-op handling.
        IPySymmetryCmd cmd = getCommand(IPySymmetryCmd.class);
        if (cmd != null) {
            cmd.symj();
        }
    }

    /**
     * aref
     *
     * @throws Exception
     */
    public static void aref() throws Exception {
        // Automatic referencing, with no workspace argument and no error when the service is
        // missing.
        IPyRefCmd cmd = getCommand(IPyRefCmd.class);
        if (cmd != null) {
            cmd.aref();
        }
    }

    /**
     * arefbysolvent
     *
     * @throws Exception
     */
    public static void arefbysolvent() throws Exception {
        // The Python name arefbysolvent maps to the service's camel-case arefBySolvent.
        IPyRefCmd cmd = getCommand(IPyRefCmd.class);
        if (cmd != null) {
            cmd.arefBySolvent();
        }
    }

    /**
     * dsnmax
     *
     * @param noiseWidth
     * @throws Exception
     * @throws ErrorException
     */
    public static String dsnmax(Float noiseWidth) throws Exception {
        // An empty string is returned when the service is missing, so Python cannot tell that case
        // apart from a service that itself returns an empty string. noiseWidth is a boxed Float
        // and may reach the service as null.
        IPySnrCmd cmd = getCommand(IPySnrCmd.class);
        if (cmd != null) {
            return cmd.dsnmax(noiseWidth);
        } else {
            return "";
        }
    }

    /**
     * dsnmax
     *
     * @throws Exception
     * @throws ErrorException
     */
    public static String dsnmax() throws Exception {
        // No-argument form, with the same empty-string fallback.
        IPySnrCmd cmd = getCommand(IPySnrCmd.class);
        if (cmd != null) {
            return cmd.dsnmax();
        } else {
            return "";
        }
    }

    /**
     * ppa
     *
     * @param workspace
     * @throws ErrorException
     */
    public static void ppa(Object workspace) throws Exception {
        // Peak picking on the workspace. A missing service throws with a message naming PyPeakCmd.
        IPyPeakCmd cmd = getCommand(IPyPeakCmd.class);
        if (cmd != null) {
            cmd.ppa(workspace);
        } else {
            throw new ErrorException("Fail to get PyPeakCmd service.");
        }
    }

    /**
     * getPeaks
     *
     * @param workspace
     * @return
     * @throws ErrorException
     */
    public static double[][] getPeaks(Object workspace) throws Exception {
        // The double[][] from the service is returned directly and is not converted to nested
        // ArrayLists, unlike the float results of the 3D-shim and integration wrappers.
        IPyPeakCmd cmd = getCommand(IPyPeakCmd.class);
        if (cmd != null) {
            return cmd.getPeaks(workspace);
        } else {
            throw new ErrorException("Fail to get PyPeakCmd service.");
        }
    }

    /**
     * getPeakInfo
     *
     * @param workspace
     * @return
     * @throws ErrorException
     */
    public static String getPeakInfo(Object workspace) throws Exception {
        // Returns null when the peak service is missing, while getPeaks on the same service
        // throws, so Python code must check for None here.
        IPyPeakCmd cmd = getCommand(IPyPeakCmd.class);
        if (cmd != null) {
            return cmd.getPeaksInfo(workspace);
        } else {
            return null;
        }
    }

    /**
     * updatePeakShow
     *
     * @param workspace
     * @throws ErrorException
     */
    public static void updatePeakShow(Object workspace) throws Exception {
        // Display refresh for peaks. Unlike getPeakInfo, it throws when IPyPeakCmd cannot be
        // resolved.
        IPyPeakCmd cmd = getCommand(IPyPeakCmd.class);
        if (cmd != null) {
            cmd.updatePeakShow(workspace);
        } else {
            throw new ErrorException("Fail to get PyPeakCmd service.");
        }
    }

    /**
     * res
     *
     * @param workspace
     * @return
     * @throws ErrorException
     */
    public static String res(Object workspace) throws Exception{
        // Returns the service's result string, or an empty string when IPyResCmd is missing.
        IPyResCmd cmd = getCommand(IPyResCmd.class);
        if (cmd != null) {
            return cmd.res(workspace);
        } else {
            return "";
        }
    }

    /**
     * batchIntegration
     *
     * @param workspace
     * @param regionRangeList:
     *            start1,end1,...,startN,endN
     * @param excludeRangesList
     * @param regionNumber
     * @param calibrationValue
     * @throws Exception
     * @throws ErrorException
     */
    public static void batchIntegration(Object workspace, ArrayList<Float> regionRangeList, ArrayList<ArrayList<Float>> excludeRangesList, int regionNumber, float calibrationValue) throws Exception {
        // Both conversions run only after the service is found. The flat region list becomes a
        // float[], and each inner exclude list becomes one row of a float[][], so
        // [[1.0,1.2],[3.0,3.1]] becomes two rows of two values. The call itself goes to the
        // service's segementIntegration, not batchIntegration.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            float[] regionRange = ListToArrayConverter.convertListToArray(regionRangeList);
            float[][] excludeRanges = ListToArrayConverter.convertTo2DArray(excludeRangesList);
            cmd.segementIntegration(workspace, regionRange, excludeRanges, regionNumber, calibrationValue);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * batchIntegration
     *
     * @throws Exception
     * @throws ErrorException
     */
    public static void batchIntegration() throws Exception {
        // The no-argument overload calls the service's own batchIntegration without a workspace,
        // so it is a different path from the five-argument version above.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            cmd.batchIntegration();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calcIntegrations
     *
     * @param workspace
     * @param regionRangesList
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<Float> calcIntegrations(Object workspace, ArrayList<ArrayList<Float>> regionRangesList) throws Exception {
        // Each inner list becomes one row of a float[][]. The float[] result is turned back into
        // an ArrayList<Float>, so Python sends nested lists and gets back a flat list.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            float[][] regionRangesArray = ListToArrayConverter.convertTo2DArray(regionRangesList);
            float[] integrationsArray = cmd.calcIntegrations(workspace, regionRangesArray);

            return ListToArrayConverter.convertArrayToList(integrationsArray);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * getCenterFreqOfIntegrals
     *
     * @param workspace
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<Float> getCenterFreqOfIntegrals(Object workspace) throws Exception {
        // The float[] of centre frequencies is converted to a list for Python. A missing service
        // throws.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            float[] array = cmd.getCenterFreqOfIntegrals(workspace);
            return ListToArrayConverter.convertArrayToList(array);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * getRefValueOfIntegrals
     *
     * @param workspace
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<Float> getRefValueOfIntegrals(Object workspace) throws Exception {
        // Same conversion as getCenterFreqOfIntegrals, for the reference values returned by the
        // integration service.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            float[] array = cmd.getRefValueOfIntegrals(workspace);
            return ListToArrayConverter.convertArrayToList(array);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * exportIntegralList
     *
     * @param workspace4Python
     * @throws Exception
     */
    public static void exportIntegralList(Object workspace4Python) throws Exception {
        // Unlike its neighbours, the error message here names PyIntegrationCmd. The workspace is
        // forwarded unchanged.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            cmd.exportIntegralList(workspace4Python);
        } else {
            throw new ErrorException("Failed to get PyIntegrationCmd service.");
        }
    }

    /**
     * updateIntegrationShow
     *
     * @param workspace4Python
     * @throws Exception
     */
    public static void updateIntegrationShow(Object workspace4Python) throws Exception {
        // Forwards to the service method spelled UpdateIntegrationShow with a capital U. That is
        // the name the interface declares.
        IPyIntegrationCmd cmd = getCommand(IPyIntegrationCmd.class);
        if (cmd != null) {
            cmd.UpdateIntegrationShow(workspace4Python);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * deptproc
     *
     * @throws Exception
     */
    public static void deptproc() throws Exception {
        // Runs deptproc with no arguments. A missing IPyDeptCmd is a quiet no-op.
        IPyDeptCmd cmd = getCommand(IPyDeptCmd.class);
        if (cmd != null) {
            cmd.deptproc();
        }
    }

    /**
     * attval
     *
     * @param power
     * @param pw90
     * @throws Exception
     */
    public static String attval(Double power, Double pw90) throws Exception {
        // power and pw90 are boxed Doubles and may be forwarded as null. An empty string is
        // returned when the service is missing.
        IPyAttValueCmd cmd = getCommand(IPyAttValueCmd.class);
        if (cmd != null) {
            return cmd.attval(power, pw90);
        } else {
            return "";
        }

    }

    /**
     * attvale
     *
     * @param power
     * @param pw90
     * @param pw90_2
     * @throws Exception
     */
    public static double attvale(Double power, Double pw90, Double pw90_2) throws Exception {
        // Unlike attval, the fallback here is the number 0.0, so a missing service looks like a
        // numeric result of zero to the caller.
        IPyAttValueCmd cmd = getCommand(IPyAttValueCmd.class);
        if (cmd != null) {
            return cmd.attvale(power, pw90, pw90_2);
        } else {
            return 0.0;
        }

    }

    /**
     * readVarianFid
     *
     * @param fidPath
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> readVarianFid( String fidPath) throws Exception {
        // The float[][][] from the Varian reader becomes three levels of nested ArrayLists. Null
        // is returned, not thrown, when ICommonCmd is absent.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.readVarianFid(fidPath);
            return ListToArrayConverter.convertTo3DList(data);
        } else {
            return null;
        }
    }

    /**
     * loadmetabolicdata
     *
     * @param filePath
     * @param startLine
     * @param startColumn
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<Double>> loadmetabolicdata(String filePath, int startLine, int startColumn)
            throws Exception {
        // The double[][] result goes through the double-specific converter, giving
        // ArrayList<ArrayList<Double>>. startLine and startColumn are forwarded unchanged.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            double[][] data = cmd.loadmetabolicdata(filePath, startLine, startColumn);
            return ListToArrayConverter.convertToDouble2DList(data);
        } else {
            return null;
        }
    }

    /**
     * loadmetaclass
     *
     * @param filePath
     * @param startLine
     * @param startColumn
     * @return
     * @throws Exception
     */
    public static ArrayList<Integer> loadmetaclass(String filePath, int startLine, int startColumn)
            throws Exception {
        // An int[] result is returned as ArrayList<Integer>, with null when the service is
        // missing.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            int[] data = cmd.loadmetaclass(filePath, startLine, startColumn);
            return ListToArrayConverter.convertArrayToIntegerList(data);
        } else {
            return null;
        }
    }

    /**
     * loadmetasample
     *
     * @param filePath
     * @param startLine
     * @param startColumn
     * @param endColumn
     * @return: 返回样本名字
     * @throws Exception
     */
    public static String[] loadmetasample(String filePath, int startLine, int startColumn, int endColumn)
            throws Exception {
        // The String[] of sample names is returned directly, without list conversion, or null when
        // ICommonCmd is absent.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            return cmd.loadmetasample(filePath, startLine, startColumn, endColumn);
        } else {
            return null;
        }
    }

    /**
     * getNUSFid
     *
     * @param sourceFile
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> getNUSFid(String sourceFile) throws Exception {
        // The NUS FID is read through ICommonCmd and converted from float[][][] to nested lists,
        // with the same null fallback as readVarianFid.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.getNUSFid(sourceFile);
            return ListToArrayConverter.convertTo3DList(data);
        } else {
            return null;
        }
    }

    /**
     * setNUSFid
     *
     * @param sourceFile
     * @param fidList
     * @param blockNumsList
     * @return
     * @throws Exception
     */
    public static boolean setNUSFid(String sourceFile, ArrayList<ArrayList<ArrayList<Float>>> fidList, ArrayList<Integer> blockNumsList)
            throws Exception {
        // Both inputs are converted only after the service is found: the three-level list becomes
        // float[][][] and the block list becomes int[]. False is returned for a missing service,
        // which is indistinguishable from the service reporting failure.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] fid = ListToArrayConverter.convertTo3DArray(fidList);
            int[] blockNums = ListToArrayConverter
                    .convertListToIntegerArray(blockNumsList);
            return cmd.setNUSFid(sourceFile, fid, blockNums);
        } else {
            return false;
        }
    }

    /**
     * @param fidPath
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> readNUS3DFid(String fidPath) throws Exception {
        // Reads through readNUS3DFid and converts the 3D array result to nested lists for Python,
        // returning null when ICommonCmd is absent.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.readNUS3DFid(fidPath);
            return ListToArrayConverter.convertTo3DList(data);
        } else {
            return null;
        }
    }

    /**
     * peakAligment
     *
     * @param optionsList
     * @param matrixList
     * @param ref
     * @param maxshiftList
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<Double>> peakAligment(ArrayList<Integer> optionsList, ArrayList<ArrayList<Double>> matrixList, int ref, ArrayList<Integer> maxshiftList)
            throws Exception {
        // Options and maxshift become int[] and the matrix becomes double[][]. Because maxshift is
        // a one-dimensional int[], Java binds this call to the icoshift2 overload whose last
        // parameter is int[].
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            int[] options = ListToArrayConverter.convertListToIntegerArray(optionsList);
            int[] maxshift = ListToArrayConverter.convertListToIntegerArray(maxshiftList);
            double[][] matrix = ListToArrayConverter.convertTo2DDoubleArray(matrixList);
            double[][] alignmentData = cmd.icoshift2(options, matrix, ref, maxshift);
            return ListToArrayConverter.convertToDouble2DList(alignmentData);
        } else {
            return null;
        }
    }

    /**
     * peaksAligment
     *
     * @param optionsList
     * @param matrixList
     * @param ref
     * @param segmentsList = [c1_0,c1_1,...c1_n]   [c2_0,c2_1,...c2_n]
     * @return
     * @throws Exception
     */
    public static ArrayList<ArrayList<Double>> peaksAligment(ArrayList<Integer> optionsList, ArrayList<ArrayList<Double>> matrixList, int ref, ArrayList<ArrayList<Integer>> segmentsList)
            throws Exception {
        // Same conversion as peakAligment, except that segments become an int[][].
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            int[] options = ListToArrayConverter.convertListToIntegerArray(optionsList);
            double[][] matrix = ListToArrayConverter.convertTo2DDoubleArray(matrixList);
            int[][] segments = ListToArrayConverter.convertTo2DIntegerArray(segmentsList);
            // A two-dimensional last argument selects the other icoshift2 overload, so the two
            // Python names reach different service methods only because of the type of the last
            // argument.
            double[][] alignmentData = cmd.icoshift2(options, matrix, ref, segments);
            return ListToArrayConverter.convertToDouble2DList(alignmentData);
        } else {
            return null;
        }
    }

    /**
     * ctrltemp
     *
     * @param temperature
     * @throws Exception
     */
    public static boolean ctrltemp(double temperature) throws Exception {
        // Temperature control through IAutomationCommand, returning the service's boolean. This is
        // separate from vartemp, which uses ITemperatureCommand.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.ctrltemp(temperature);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calH1Pw90AndPower
     *
     * @throws Exception
     */
    public static List<Double> calH1Pw90AndPower() throws Exception {
        // The calibration wrappers from here to waterSuppression call the matching
        // IAutomationCommand method with no arguments. They return its List or Double as-is,
        // without conversion, and throw when the service is missing.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calH1Pw90AndPower();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calF19Pw90AndPower
     *
     * @throws Exception
     */
    public static List<Double> calF19Pw90AndPower() throws Exception {
        // Returns the service's F19 pw90 and power list unchanged.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calF19Pw90AndPower();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calP31Pw90AndPower
     *
     * @throws Exception
     */
    public static List<Double> calP31Pw90AndPower() throws Exception {
        // Returns the service's P31 pw90 and power list unchanged.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calP31Pw90AndPower();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calC13Pw90AndPower
     *
     * @throws Exception
     */
    public static List<Double> calC13Pw90AndPower() throws Exception {
        // Returns the service's C13 pw90 and power list unchanged.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calC13Pw90AndPower();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calN15Pw90AndPower
     *
     * @throws Exception
     */
    public static List<Double> calN15Pw90AndPower() throws Exception {
        // Returns the service's N15 pw90 and power list unchanged.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calN15Pw90AndPower();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calH1Decoupling90Power
     *
     * @throws Exception
     */
    public static Double calH1Decoupling90Power() throws Exception {
        // Returns a boxed Double, so a null from the service reaches Python as None and is not
        // unboxed here.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calH1Decoupling90Power();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calC13Decoupling90Power
     *
     * @throws Exception
     */
    public static Double calC13Decoupling90Power() throws Exception {
        // Same shape as calH1Decoupling90Power, for C13.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calC13Decoupling90Power();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calN15Decoupling90Power
     *
     * @throws Exception
     */
    public static Double calN15Decoupling90Power() throws Exception {
        // Same shape as calH1Decoupling90Power, for N15.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calN15Decoupling90Power();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calB1Homogeneity
     *
     * @throws Exception
     */
    public static List<Double> calB1Homogeneity() throws Exception {
        // Returns the service's List<Double> directly.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calB1Homogeneity();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calMinPulseWidthTime
     *
     * @throws Exception
     */
    public static Double calMinPulseWidthTime() throws Exception {
        // Returns a single boxed Double from the service.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calMinPulseWidthTime();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calPulseStability
     *
     * @throws Exception
     */
    public static List<Double> calPulseStability() throws Exception {
        // List-valued stability result, returned unchanged.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calPulseStability();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calPhaseStability
     *
     * @throws Exception
     */
    public static Double calPhaseStability() throws Exception {
        // A single Double for phase stability.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calPhaseStability();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calAccumulatingLinearity
     *
     * @throws Exception
     */
    public static Double calAccumulatingLinearity() throws Exception {
        // A single Double, returned unchanged from the service.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calAccumulatingLinearity();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * calPowerLinearity
     *
     * @throws Exception
     */
    public static Double calPowerLinearity() throws Exception {
        // A single Double, returned unchanged from the service.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.calPowerLinearity();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * gradientStrengthCalibration
     *
     * @throws Exception
     */
    public static Double gradientStrengthCalibration() throws Exception {
        // Gradient calibration value returned unchanged.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.gradientStrengthCalibration();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * gradientStrengthRecoveryTime
     *
     * @throws Exception
     */
    public static Double gradientStrengthRecoveryTime() throws Exception {
        // Returns the service's Double directly.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.gradientStrengthRecoveryTime();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * highTemperatureCalibration
     *
     * @throws Exception
     */
    public static Double highTemperatureCalibration() throws Exception {
        // Returns the service's Double directly.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.highTemperatureCalibration();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * lowTemperatureCalibration
     *
     * @throws Exception
     */
    public static Double lowTemperatureCalibration() throws Exception {
        // Returns the service's Double directly.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.lowTemperatureCalibration();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * waterSuppression
     *
     * @throws Exception
     */
    public static List<Double> waterSuppression() throws Exception {
        // Returns the service's List<Double> as-is.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.waterSuppression();
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }


    /**
     * optfrqoandsw
     *
     * @param infile
     * @param outfile
     * @throws Exception
     */
    public static boolean optfrqoandsw(String infile, String outfile) throws Exception {
        // Input and output file paths are forwarded without normalisation, and the service's
        // boolean is returned.
        IAutomationCommand cmd = getCommand(IAutomationCommand.class);
        if (cmd != null) {
            return cmd.optfrqoandsw(infile, outfile);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * makeps
     *
     * @param workspace
     * @throws Exception
     */
    public static String makeps(Object workspace) throws Exception {
        // Returns the String produced by the service's makePS for the whole workspace.
        IPyTraceUtilCmd cmd = getCommand(IPyTraceUtilCmd.class);
        if (cmd != null) {
            return cmd.makePS(workspace);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * makeps
     *
     * @param workspace
     * @param startIndex
     * @param endIndex
     * @throws Exception
     */
    public static String makeps(Object workspace, int startIndex, int endIndex) throws Exception {
        // The index range is forwarded unchanged; the service decides whether endIndex is
        // inclusive.
        IPyTraceUtilCmd cmd = getCommand(IPyTraceUtilCmd.class);
        if (cmd != null) {
            return cmd.makePS(workspace, startIndex, endIndex);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * addPrintText
     *
     * @param workspace
     * @param text
     * @param x
     * @param y
     * @param font
     * @param color
     * @throws Exception
     */
    public static void addPrintText(Object workspace, String text, Double x, Double y, String font, String color)
            throws Exception {
        // x and y are boxed Doubles, so null positions can reach the service. Font and colour
        // strings are passed as given.
        IPyPrintCmd cmd = getCommand(IPyPrintCmd.class);
        if (cmd != null) {
            cmd.addPrintText(workspace, text, x, y, font, color);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * clearPrintText
     *
     * @param workspace
     * @throws Exception
     */
    public static void clearPrintText(Object workspace) throws Exception {
        // Clears the print text on the workspace through IPyPrintCmd, throwing when the service is
        // missing.
        IPyPrintCmd cmd = getCommand(IPyPrintCmd.class);
        if (cmd != null) {
            cmd.clearPrintText(workspace);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * autoPrint
     *
     * @param workspace
     * @param outFilePath
     * @param type
     * @param resStyle
     * @param lineWidth1D
     * @param lineWidth2D
     * @param dpi
     * @param isGray
     * @throws Exception
     */
    public static void autoPrint(Object workspace, String outFilePath, int type, double resStyle,
                                 double lineWidth1D, double lineWidth2D, double dpi, boolean isGray) throws Exception {
        // This overload uses IPyPrintCmd. The one-string overload below uses a different service,
        // IPyAutoPrintCmd, so the two autoPrint calls can fail independently.
        IPyPrintCmd cmd = getCommand(IPyPrintCmd.class);
        if (cmd != null) {
            cmd.autoPrint(workspace, outFilePath, type, resStyle, lineWidth1D, lineWidth2D, dpi, isGray);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * @param outPath
     * @throws Exception
     */
    public static void autoPrint(String outPath) throws Exception {
        // Only an output path is given, so all other print settings come from IPyAutoPrintCmd.
        IPyAutoPrintCmd cmd = getCommand(IPyAutoPrintCmd.class);
        if (cmd != null) {
            cmd.autoPrint(outPath);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * setPara
     *
     * @param workspace
     * @param paraName
     * @param paraValue
     * @throws Exception
     */
    public static void setPara(Object workspace, String paraName, Object paraValue) throws Exception {
        // paraValue is forwarded as a plain Object, so its type is checked only by the service. A
        // missing service quietly drops the set.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.setPara(workspace, paraName, paraValue);
        }
    }

    /**
     * getPara
     *
     * @param workspace
     * @param paraName
     * @return
     * @throws Exception
     */
    public static Object getPara(Object workspace, String paraName) throws Exception {
        // Null means either that the service is missing or that the service returned null; the
        // caller cannot tell which.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            return cmd.getPara(workspace, paraName);
        }
        return null;
    }

    /**
     * getFid
     *
     * @param workspace
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> getFid(Object workspace) throws Exception {
        // For a Java String argument, overload resolution prefers getFid(String) because it is
        // more specific, so a path string never reaches this workspace variant from Java code.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.getFid(workspace);
            return ListToArrayConverter.convertTo3DList(data);
        }

        return null;
    }

    /**
     * setFid
     *
     * @param workspace
     * @param realDataValue
     * @param imagDataValue
     * @throws Exception
     * @throws ErrorException
     */
    public static void setFid(Object workspace, ArrayList<?> realDataValue, ArrayList<?> imagDataValue)
            throws Exception {
        // The real and imaginary lists are passed unconverted as ArrayList<?>, unlike setNUSFid,
        // so element conversion is left to the service. A missing service is a quiet no-op.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.setFid(workspace, realDataValue, imagDataValue);
        }
    }

    /**
     * getSpec
     *
     * @param workspace
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> getSpec(Object workspace) throws Exception {
        // Spectrum counterpart of getFid(Object), using the same 3D conversion and null fallback.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.getSpec(workspace);
            return ListToArrayConverter.convertTo3DList(data);
        }
        return null;
    }

    /**
     * setSpec
     *
     * @param workspace
     * @param realDataValue
     * @param imagDataValue
     * @throws Exception
     * @throws ErrorException
     */
    public static void setSpec(Object workspace, ArrayList<?> realDataValue, ArrayList<?> imagDataValue)
            throws Exception {
        // Like setFid, this forwards raw lists and does nothing when ICommonCmd is missing.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.setSpec(workspace, realDataValue, imagDataValue);
        }
    }

    /**
     * getFid
     *
     * @param filePath
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> getFid(String filePath) throws Exception {
        // Path-based read. The file path is forwarded as given, and the float[][][] result is
        // converted to nested lists.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.getFid(filePath);
            return ListToArrayConverter.convertTo3DList(data);
        }
        return null;
    }

    /**
     * setFid
     *
     * @param filePath
     * @param realDataValue
     * @param imagDataValue
     * @throws Exception
     * @throws ErrorException
     */
    public static void setFid(String filePath, ArrayList<?> realDataValue, ArrayList<?> imagDataValue)
            throws Exception {
        // Path-based write with unconverted lists and the same quiet no-op when ICommonCmd is
        // missing.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.setFid(filePath, realDataValue, imagDataValue);
        }
    }

    /**
     * getSpec
     *
     * @param filePath
     * @return
     * @throws Exception
     * @throws ErrorException
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> getSpec(String filePath) throws Exception {
        // Path-based spectrum read, converted like getSpec(Object).
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            float[][][] data = cmd.getSpec(filePath);
            return ListToArrayConverter.convertTo3DList(data);
        }
        return null;
    }

    /**
     * setSpec
     *
     * @param filePath
     * @param realDataValue
     * @param imagDataValue
     * @throws Exception
     * @throws ErrorException
     */
    public static void setSpec(String filePath, ArrayList<?> realDataValue, ArrayList<?> imagDataValue)
            throws Exception {
        // Path-based spectrum write with unconverted lists; nothing happens when ICommonCmd is
        // missing.
        ICommonCmd cmd = getCommand(ICommonCmd.class);
        if (cmd != null) {
            cmd.setSpec(filePath, realDataValue, imagDataValue);
        }
    }

    /**
     * setshimvalue
     *
     * @param shimcoil
     * @param shimValue
     * @throws Exception
     */
    public static void setshimvalue(String shimcoil, int shimValue) throws Exception {
        // Sets one coil by name through IManualShimCommand. The int value is forwarded with no
        // range check here.
        IManualShimCommand cmd = getCommand(IManualShimCommand.class);
        if (cmd != null) {
            cmd.setshimvalue(shimcoil, shimValue);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * getshimvalue
     *
     * @param shimcoil
     * @return shimValue
     * @throws Exception
     */
    public static int getshimvalue(String shimcoil) throws Exception {
        // Returns a primitive int. A missing service throws, since no default value is offered.
        IManualShimCommand cmd = getCommand(IManualShimCommand.class);
        if (cmd != null) {
            return cmd.getshimvalue(shimcoil);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * newExpT
     *
     * @param filePath
     * @param system
     * @param templateName
     * @param sameNamePolicy
     * @param getProbe
     * @return
     * @throws Exception
     */
    public static String newExpT(String filePath, boolean system, String templateName, int sameNamePolicy, boolean getProbe)
            throws Exception {
        // All five arguments go through unchanged, including sameNamePolicy as an int whose values
        // the service defines. The service's result string is returned.
        IPyNewExpCmd cmd = getCommand(IPyNewExpCmd.class);
        if (cmd != null) {
            return cmd.newExpT(filePath, system, templateName, sameNamePolicy, getProbe);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }

    /**
     * @param inFilePath
     * @param outFilePath
     * @param sameNamePolicy
     * @param getProbe
     * @return
     * @throws Exception
     */
    public static String newExpF(String inFilePath, String outFilePath, int sameNamePolicy, boolean getProbe)
            throws Exception {
        // Like newExpT, but builds from an input path instead of a template name, returning the
        // service's string.
        IPyNewExpCmd cmd = getCommand(IPyNewExpCmd.class);
        if (cmd != null) {
            return cmd.newExpF(inFilePath, outFilePath, sameNamePolicy, getProbe);
        } else {
            throw new ErrorException("Failed to get service.");
        }
    }
}
