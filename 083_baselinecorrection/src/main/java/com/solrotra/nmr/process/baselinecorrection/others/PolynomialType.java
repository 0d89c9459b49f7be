/*
 * Shapes a Polynomial can take, kept in its polyType field.
 */
package com.solrotra.nmr.process.baselinecorrection.others;

public enum PolynomialType {
	FourOrder,
	ExpOrder,
	Sine
}
