package com.solrotra.nmr.sequence.shapekit.request;

import org.eclipse.gef.Request;

/**
 * Request of SelectRegionTool; its type is the tool's command name.
 */
public class SelectRegionRquest extends Request {
}
