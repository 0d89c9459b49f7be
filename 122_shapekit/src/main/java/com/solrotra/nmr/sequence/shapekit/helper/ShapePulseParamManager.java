/*
 * Loads a pulse sequence, either the workspace's active one or given text, and collects the
 * distinct shape names, durations and power expressions of its shaped pulses into three lists.
 * While scanning, it runs a JavaScript engine over each power expression and listens to
 * JavaScriptListener for "get" events. These events show whether evaluating the expression read a
 * given acquisition parameter, and that parameter name is then listed ahead of the expression. The
 * engine, the listener registration and the pulse sequence service last only for one analysis call
 * and are released at its end.
 */
package com.solrotra.nmr.sequence.shapekit.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ShapePulseParamManager implements PropertyChangeListener {
    private Logger log = LoggerFactory.getLogger(getClass());

    private JavaScriptEngine engine = null;
    private String paramName = "";
    private boolean getSuccess = false;

    private List<String> shapeItem = new ArrayList<>();
    private List<String> lengthItem = new ArrayList<>();
    private List<String> powerItem = new ArrayList<>();

    public boolean analysisPulseSequence(WorkSpace ws) {
        if (ws == null) {
            log.error("workspace is null");
            return false;
        } else {
            String ps = ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
            return analysisPulseSequence(ps);
        }
    }

    public boolean analysisPulseSequence(String ps) {
        if (ps == null || ps.isEmpty()) {
            log.error("workspace get pulse sequence failed");
            return false;
        } else {
            // The factory returns the service reference at index 0 and the pulse sequence object
            // at index 1. The reference goes back to ungetService on both the load-failure path
            // and the success path.
            List<Object> ref = PulSeqFactory.getInstance().getPsInstance();
            if (ref == null) {
                log.error("Get pulse sequence referrence failed!");
                return false;
            }
            ServiceReference pulSeqRef = (ServiceReference) ref.get(0);
            IPulseSeq pulSeq = (IPulseSeq) ref.get(1);

            if (!pulSeq.loadPulseSeq(ps)) {
                PulSeqFactory.getInstance().ungetService(pulSeqRef);
                log.error("IPulseSeq load pulse sequence failed");
                return false;
            }

            engine = new JavaScriptEngine();
            engine.registerConsoleParams(pulSeq.getPsAcquParams());
            engine.registerConsoleParams(pulSeq.getPhaseTable().getPhaseMap());
            engine.registerFunctions();
            // Registered before any eval, so propertyChange sees which parameters each evaluation
            // reads.
            JavaScriptListener.getInstance().addPropertyChangeListener(this);

            List<PsShapedPulse> shapes = pulSeq.getAllShapedPulses();

            // The lists are cleared only after loading succeeds, so an early false return leaves
            // the previous results in place.
            powerItem.clear();
            shapeItem.clear();
            lengthItem.clear();

            for (PsShapedPulse ele : shapes) {
                // For a power like "pl1*2" with acquisition parameter "pl1", evalShapeAttr
                // succeeds with paramName "pl1", so the list gains "pl1" and then "pl1*2". A power
                // equal to "pl1" is added once.
                if (!powerItem.contains(ele.power)) {
                    if (evalShapeAttr(ele.power, pulSeq)) {
                        if (!paramName.equals(ele.power) && !powerItem.contains(paramName)) {
                            powerItem.add(paramName);
                        }
                    }

                    powerItem.add(ele.power);
                }

                if (!shapeItem.contains(ele.shape)) {
                    shapeItem.add(ele.shape);
                }
                if (!lengthItem.contains(ele.duration)) {
                    lengthItem.add(ele.duration);
                }
            }

            // Cleanup order: stop listening, release the pulse sequence service, then drop the
            // engine's registered parameters.
            JavaScriptListener.getInstance().removePropertyChangeListener(this);
            PulSeqFactory.getInstance().ungetService(pulSeqRef);
            engine.clearRegisterParams();
            engine = null;

            return true;
        }
    }

    private boolean evalShapeAttr(String shapeAttr, IPulseSeq pulSeq ) {
        if (shapeAttr == null || shapeAttr.isEmpty()) {
            return false;
        } else {
            // Keys are tried in the key set's iteration order and matched as substrings. The first
            // key found inside the expression wins if it equals the expression or if its
            // evaluation reports a read of it.
            Set<String> params = pulSeq.getPsAcquParams().keySet();
            for (String key : params) {
                paramName = key;
                if (shapeAttr.contains(key)) {
                    if ( shapeAttr.equals(paramName) ) {
                        return true;
                    } else {
                        // Reset before each eval, so only "get" events raised during this
                        // evaluation count.
                        getSuccess = false;
                        Object obj = engine.eval(shapeAttr);
                        if (getSuccess && obj != null) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!evt.getSource().equals(JavaScriptListener.getInstance())) {
            return;
        }
        if (evt.getPropertyName().equals("get")) {
            Object EParam = evt.getNewValue();
            if (EParam != null && EParam instanceof String paramName) {
                // The pattern variable shadows the field, so this compares the name the script
                // read with the key that evalShapeAttr is currently trying.
                if (paramName.equals(this.paramName)) {
                    getSuccess = true;
                }
            }
        }

    }

    public List<String> getShapeItem() {
        return shapeItem;
    }

    public List<String> getLengthItem() {
        return lengthItem;
    }

    public List<String> getPowerItem() {
        return powerItem;
    }
}
