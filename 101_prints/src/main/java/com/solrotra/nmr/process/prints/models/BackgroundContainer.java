/*
 * A DPElement subtype that adds no state or behaviour.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;

public class BackgroundContainer extends DPElement {
}
