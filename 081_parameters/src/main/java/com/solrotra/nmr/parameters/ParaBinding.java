/*
 * Holds script variable bindings and records whether one chosen variable is read. watchParameter
 * sets the name and resets the flag. Each later get of that name sets the flag, so
 * isParamEvaluated shows whether an evaluation used it.
 */
package com.solrotra.nmr.parameters;

import javax.script.SimpleBindings;

public class ParaBinding extends SimpleBindings {
	private String watchParameter = "";
	private boolean isParamEvaluated = false;

	public void watchParameter(String param) {
		this.watchParameter = param;
		isParamEvaluated = false;
	}

	public boolean isParamEvaluated() {
		return isParamEvaluated;
	}

	@Override
	public Object get(Object key) {
		// Null, non-string and empty keys return null without touching the flag.
		if (key == null || !(key instanceof String) || ((String) key).isEmpty()) {
			return null;
		}

		Object value = super.get(key);
		String paraName = (String) key;
		// The flag is set even when no value is bound under that name.
		if (paraName.equals(this.watchParameter)) {
			this.isParamEvaluated = true;
		}
		return value;
	}

	@Override
	public Object put(String name, Object value) {
		return super.put(name, value);
	}
}
