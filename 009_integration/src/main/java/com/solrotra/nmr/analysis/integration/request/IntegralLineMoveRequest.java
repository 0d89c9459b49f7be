/*
 * Move request type with its own ID string, which the integral-line drag tool uses to tag the
 * requests it sends.
 */
package com.solrotra.nmr.analysis.integration.request;

import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;

public class IntegralLineMoveRequest extends DPMoveRequest {
	public static final String ID = "IntegralLineMoveRequest";
}
