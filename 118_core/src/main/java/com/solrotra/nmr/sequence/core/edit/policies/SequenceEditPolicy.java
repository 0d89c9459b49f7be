package com.solrotra.nmr.sequence.core.edit.policies;

/**
 * The role string equals the "create fragment" request type that CreateFragmentEditPolicy answers
 * to.
 */
public interface SequenceEditPolicy {
	/**
	 * Role of the create fragment edit policy.
	 */
	public static final String CREATE_FRAGMENT_ROLE = "create fragment";
}
