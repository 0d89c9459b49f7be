package com.solrotra.nmr.common.model;

/**
 * The "line N" link in the python result text: where it stands in the text (start index and
 * length), the script line it points to, and whether it is set.
 */
public class PythonErrorLineLinekSegment {
	private int lineNumber;
	private int startIndex;
	private int length;
	private boolean valid = false;

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
