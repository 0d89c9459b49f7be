/*
 * Stored strings for the four meanings an electronic signature can carry; all are lowercase,
 * unlike capitalized permission names such as "Esign".
 */
package com.solrotra.nmr.common.constants;

public class SignatureMeansConstants {
	// esignature means (4) -- review,approval,responsibility,authorship

	public static final String SIGNATUREMEAN_REVIEW = "review";

	public static final String SIGNATUREMEAN_APPROVAL = "approval";

	public static final String SIGNATUREMEAN_RESPONSIBILITY = "responsibility";

	public static final String SIGNATUREMEAN_AUTHORSHIP = "authorship";
}
