/*
 * Shared base of the edit helpers here, adding nothing to GeneratedEditHelperBase.
 */
package com.solrotra.nmr.sequence.core.edit.helpers;

import org.eclipse.gmf.tooling.runtime.edit.helpers.GeneratedEditHelperBase;

public class SequenceBaseEditHelper extends GeneratedEditHelperBase {
}
