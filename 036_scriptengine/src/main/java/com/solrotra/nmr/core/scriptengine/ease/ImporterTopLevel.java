/*
 * Replaces Rhino's global scope so that global reads and writes are routed through an
 * IParameterChange. Assigning a name of the form wks<number> makes this scope the value's parent,
 * and reading such a name records the number in index, which NativeObject uses to route property
 * access to that workspace. For other names, reads return Rhino objects already in scope first.
 * Otherwise they try the active workspace object, then the parameter at index -1, then the plain
 * scope value.
 */
package com.solrotra.nmr.core.scriptengine.ease;

import com.solrotra.nmr.core.scriptengine.others.Messages;
import com.solrotra.nmr.core.scriptengine.parameterchange.IParameterChange;
import com.solrotra.nmr.core.scriptengine.parameterchange.NmrParameterChange;
import com.solrotra.nmr.core.syslog.NMRLog;

import org.eclipse.osgi.util.NLS;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ImporterTopLevel extends org.mozilla.javascript.ImporterTopLevel {

    private static final long serialVersionUID = 328281631785736587L;

    /**
     * Matches wks followed by a decimal number without leading zeros, e.g. wks0 and wks12 but not
     * wks01 or a bare wks.
     */
    private final String regexp = "^wks([1-9]\\d*|0)$";
    private IParameterChange change = null;
    /**
     * Last workspace number recorded by put or get, where -1 means none; NativeObject reads it
     * through getIndex.
     */
    private long index = -1;
    /**
     * When true, put never stores into the Rhino scope, and names the parameter store rejects only
     * produce a warning.
     */
    private boolean fConsole = false;
    /**
     * Read by NativeObject to decide whether workspace property writes reach the parameter store.
     */
    private boolean changeParaInWs = true;

    public ImporterTopLevel(Context cx, NmrParameterChange change) {
        super(cx);
        this.change = change;
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        try {
            // Setting the parent scope lets NativeObject find this top level through
            // getParentScope.
            if (name.matches(regexp) && start != null && (start instanceof ImporterTopLevel)
                    && (value instanceof NativeObject)) {
                ((NativeObject) value).setParentScope(start);
            }

            Object value1 = value;
            if (value instanceof NativeJavaObject) {
                value1 = ((NativeJavaObject) value).unwrap();
            }

            // A name that already exists on the active workspace object is updated there and the
            // write ends, reaching neither the index -1 parameters nor the scope.
            if (change != null) {
                index = change.getActiveWorkSpaceIndex();
                if (index != -1) {
                    Object object = get("wks" + index);
                    if ((object instanceof NativeObject) && ScriptableObject.hasProperty((NativeObject) object, name)) {
                        ScriptableObject.putProperty((NativeObject) object, name, value1);
                        return;
                    }
                }
                // Outside console mode a rejected parameter write falls through, and the name
                // becomes an ordinary global.
                boolean setSysResult = change.setParameterValue(-1, name, value1);
                if (fConsole && !setSysResult) {
                    NMRLog.warn(NLS.bind(Messages.ImporterTopLevel_NotFindPara, name));
                    return;
                }

            }

            if (!fConsole) {
                super.put(name, start, value);
            }

        } catch (IllegalStateException e) {
        }
    }

    @Override
    public Object get(String name, Scriptable start) {
        if (name.matches(regexp) && start != null && (start instanceof ImporterTopLevel)) {
            // Example: reading wks3 sets index to 3, so a following access such as wks3.x is
            // routed by NativeObject to workspace 3.
            index = getIndex(name);
            return super.get(name, start);

        } else {
            Object value = super.get(name, start);
            // Java wrappers, script objects and classes generated by Rhino (package
            // org.mozilla.javascript.gen) are returned as they are, before any parameter lookup.
            if (value != null
                    && ((value instanceof NativeJavaObject) || (value instanceof NativeObject) || value.getClass()
                            .getName().startsWith("org.mozilla.javascript.gen"))) {
                return value;
            }

            if (change != null) {
                index = change.getActiveWorkSpaceIndex();
                if (index != -1) {
                    Object object = get("wks" + index, start);
                    if (object != null && object instanceof NativeObject) {
                        Object value1 = ((NativeObject) object).get(name);
                        if (value1 != null) {
                            return value1;
                        }
                    }
                }
                Object object = change.getParameterValue(-1, name);
                if (object != null) {
                    return object;
                }

            }
            return value;
        }

    }

    public IParameterChange getParameterChange() {
        return change;
    }

    public long getIndex() {
        return index;
    }

    private long getIndex(String name) {
        // Expects a name starting with wks; if the rest does not parse, e.g. more digits than a
        // long holds, the result is -1.
        String indexStr = name.trim().substring("wks".length());
        long index = -1;
        try {
            index = Long.parseLong(indexStr);
        } catch (NumberFormatException e) {
        }
        return index;
    }

    public boolean isfConsole() {
        return fConsole;
    }

    public void setfConsole(boolean fConsole) {
        this.fConsole = fConsole;
    }

    public boolean isChangeParaInWs() {
        return changeParaInWs;
    }

    public void setChangeParaInWs(boolean changeParaInWs) {
        this.changeParaInWs = changeParaInWs;
    }

}
