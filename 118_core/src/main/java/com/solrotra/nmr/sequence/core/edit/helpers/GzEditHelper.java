/*
 * Edit helper that adds nothing to SequenceBaseEditHelper, inheriting all behaviour.
 */
package com.solrotra.nmr.sequence.core.edit.helpers;

public class GzEditHelper extends SequenceBaseEditHelper {
}
