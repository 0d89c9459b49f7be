/*
 * Workspace object whose property access is forwarded to the parameter store, using the workspace
 * index last recorded by its parent ImporterTopLevel. Writes go to the store when changeParaInWs
 * allows, and in console mode they stop there. Reads return the stored parameter when it is
 * non-null and otherwise fall back to the object's own property.
 */
package com.solrotra.nmr.core.scriptengine.ease;

import com.solrotra.nmr.core.scriptengine.parameterchange.IParameterChange;

import org.mozilla.javascript.Scriptable;

public class NativeObject extends org.mozilla.javascript.NativeObject {

    private static final long serialVersionUID = -6817795724106463281L;

    @Override
    public void put(String name, Scriptable start, Object value) {
        if (start.getParentScope() instanceof ImporterTopLevel) {
            ImporterTopLevel topLevel = (ImporterTopLevel) start.getParentScope();
            IParameterChange change = topLevel.getParameterChange();
            // This is the index left by the most recent wks lookup on the top level, not
            // necessarily this object's own workspace number.
            long index = topLevel.getIndex();
            if (change != null && index != -1) {
                if (topLevel.isChangeParaInWs()) {
                    change.setParameterValue(index, name, value);
                }
                if (topLevel.isfConsole()) {
                    return;
                }
            }
        }

        super.put(name, start, value);
    }

    @Override
    public Object get(String name, Scriptable start) {
        Object value = null;
        if (start.getParentScope() instanceof ImporterTopLevel) {
            ImporterTopLevel topLevel = (ImporterTopLevel) start.getParentScope();
            IParameterChange change = topLevel.getParameterChange();
            long index = topLevel.getIndex();
            if (change != null && index != -1) {
                value = change.getParameterValue(index, name);
            }
        }
        return value != null ? value : super.get(name, start);
    }

    @Override
    public Object[] getAllIds() {
        return super.getAllIds();
    }

}
