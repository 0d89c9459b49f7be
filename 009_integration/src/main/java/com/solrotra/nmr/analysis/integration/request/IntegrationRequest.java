package com.solrotra.nmr.analysis.integration.request;

import org.eclipse.gef.requests.SelectionRequest;

/**
 * Request sent by ManualIntegrationTool: the sample-index band dragged on a 1D spectrum.
 */
public class IntegrationRequest extends SelectionRequest {
	public static final String ID = "IntegrationRequest";

	private int startIndex;
	private int endIndex;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
