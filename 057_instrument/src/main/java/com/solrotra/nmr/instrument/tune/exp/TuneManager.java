/*
 * Singleton bridge between the tune views and the experiment-control service found through OSGi.
 * Once setContext has run, setTuneDataListener registers the manager for info codes 4 and 5.
 * handleHttpData then moves each callback onto the SWT display thread, either drawing tune curves
 * through the TuneDisplayViewListener or copying received parameters into the "tune" parameter
 * group. startTuning and stopTuning send the current "tune" group to the service and record the
 * result in isTuning. checkExpCtrlService refreshes the ref and service fields before each control
 * call, and the service is released afterwards.
 */
package com.solrotra.nmr.instrument.tune.exp;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.view.listener.TuneDisplayViewListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.IOException;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class TuneManager implements IHttpDataListener {

    private static Logger log = LoggerFactory.getLogger(TuneManager.class);

    /**
     * Created lazily by the synchronized getInstance; the constructor is private.
     */
    private static TuneManager manager = null;

    /**
     * Changes only after the service accepts a start or stop request, so a failed call leaves the
     * previous value.
     */
    private boolean isTuning = false;

    /**
     * Null until a display view registers; while it is null, tune data is dropped after the
     * parameter checks.
     */
    private TuneDisplayViewListener listener = null;

    private BundleContext context = null;
    /**
     * Both fields are overwritten together by checkExpCtrlService: set on success, nulled on
     * failure.
     */
    ServiceReference ref = null;
    IExpCtrlInterf service = null;

    private TuneManager() {
    }

    public static synchronized TuneManager getInstance() {
        if (manager == null) {
            manager = new TuneManager();
        }
        return manager;
    }

    public void setContext(BundleContext context) {
        this.context = context;
    }
    /**
     * 测试中的曲线绘制界面
     */
    public void setTuneDisplayViewListener(TuneDisplayViewListener listener) {
        this.listener = listener;
    }

    /**
     * 获取Tune数据
     */
    public void setTuneDataListener(IHttpDataListener httplistener) {

        if (context == null) {
            log.error("context == null");
            return;
        }

        // This local ref shadows the field of the same name, so this lookup leaves the reference
        // used by controlTune untouched.
        ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
            log.error("ref == null");
            return;
        }

        IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
        if (expCtrlService == null) {
            log.error("expCtrlService == null");
            return;
        }

        // Registers this manager for info 4 (tune data) and info 5 (tune parameters), the two
        // codes handleHttpData handles. A failure on one code is logged, and the other is still
        // tried.
        if (!expCtrlService.addHttpDataListener(4, this)) {
            log.error("failed to addHttpDataListener");
        }

        if (!expCtrlService.addHttpDataListener(5, this)) {
            log.error("failed to addHttpDataListener");
        }

        // Releases the service obtained above after both registrations were attempted; the early
        // returns happen before any service is held.
        context.ungetService(ref);

    }

    public boolean startTuning() {

        if (!controlTune(true)) {
            log.error("failed to start tuning");
            return false;
        }

        // Set only after the start request succeeded; on failure the flag keeps its old value.
        isTuning = true;

        return true;
    }

    public boolean stopTuning() {

        if (!controlTune(false)) {
            log.error("failed to stop tuning");
            return false;
        }

        isTuning = false;

        return true;

    }

    /**
     * Control Tuning
     */
    private boolean controlTune(boolean isStart) {

        // Looks up ref and service again on every call, so a service that was re-registered is
        // picked up.
        checkExpCtrlService();

        if (service == null) {
            log.error("service == null");
            return false;
        }

        // Reads the current "tune" group and converts it into the TuneParam package sent to the
        // service. Each failure after the service was obtained releases it before returning false.
        ParameterSet paramSet = SysParameters.getInstance().getGroup("tune");
        if (paramSet == null) {
            log.error("paramSet == null");
            context.ungetService(ref);
            return false;
        }
        TuneParam tunePara = TuneParamUtil.getTunePkg(paramSet);
        if (tunePara == null) {
            log.error("tunePara == null");
            context.ungetService(ref);
            return false;
        }
        tunePara.dump();

        // isStart chooses between the start and stop request; both send the same parameter
        // package.
        if (!service.controlTune(isStart, tunePara)) {
            log.error("failed to controlTune");
            context.ungetService(ref);
            return false;
        }

        context.ungetService(ref);
        return true;

    }

    /**
     * Check if the service is still alive
     */
    public void checkExpCtrlService() {

        // With no context, the fields keep whatever the previous call left in them.
        if (context == null) {
            log.error("context == null");
            return;
        }

        ServiceReference expRef = context.getServiceReference(IExpCtrlInterf.class.getName());
        if (expRef == null) {
            ref = null;
            service = null;
            log.error("ref == null");
            return;
        }

        IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(expRef);
        if (expCtrlService == null) {
            ref = null;
            service = null;
            log.error("expCtrlService == null");
            return;
        }

        // Each successful call takes a new use of the service through getService, and controlTune
        // releases it with one ungetService.
        ref = expRef;
        service = expCtrlService;

    }

    public boolean isTuning() {
        return isTuning;
    }

    @Override
    public void handleHttpData(final int info, final Object data, Object minor) {

        // 4: tune data, 5: tune parameters
        if (info == 4) {

            log.debug("handle tune data " + info);

            // The callback is handed to the SWT display thread through asyncExec, so the parameter
            // read and chart update run there; data and info are final so the Runnable can use
            // them.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {

                    if (data == null) {
                        log.error("failed to get tune data");
                        return;
                    }

                    ParameterSet paramSet = SysParameters.getInstance().getGroup("tune");
                    if (paramSet != null) {

                        TuneParam tuneParam = TuneParamUtil.getTunePkg(paramSet);
                        if (tuneParam == null) {
                            log.error("failed to get tune parameter");
                            return;
                        }

                        try {

                            log.debug("tune updateChart");
                            if (listener != null) {
                                // Info 4 carries the curve as a short array. Its length is
                                // narrowed to short, so lengths above 32767 wrap; for example,
                                // 40000 becomes -25536.
                                short[] datas = (short[])data;
                                // Base frequency and sweep width come from the "tune" group as it
                                // stands when the Runnable runs, not from the data message.
                                listener.updateChart(datas, tuneParam.baseFreq, tuneParam.sweepWidth, (short)datas.length);
                            }
                        } catch (IOException e) {

                            log.error("failed to update tune data");

                        }

                    } else {

                        log.error("failed to get tune parameterset");

                    }

                }
            });

        } else if (info == 5) {

            log.debug("handle tune parameter " + info);

            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {

                    if (data == null) {

                        log.error("failed to get tune parameters");
                        return;

                    }

                    ParameterSet paramSet = SysParameters.getInstance().getGroup("tune");
                    if (paramSet != null) {

                        // Info 5 carries a TuneParam, whose values are written into the "tune"
                        // group.
                        TuneParam param = (TuneParam)data;

                        TuneParamUtil.updataTuneParam(param, paramSet);

                    } else {

                        log.error("failed to get tune parameterset");

                    }

                }

            });

        }
    }
    /**
     * Public flag with accessors; nothing in this class reads or changes it.
     */
    public boolean isOpenTuneView = false;

    public boolean isOpenTuneView() {
        return isOpenTuneView;
    }
    public void setOpenTuneView(boolean isOpenTuneView) {
        this.isOpenTuneView = isOpenTuneView;
    }

}
