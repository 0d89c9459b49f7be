/*
 * Holds five float coefficients, a to e, and a PolynomialType as an editor model element. Every
 * setter saves the old value, stores the new one and passes both to the inherited
 * firePropertyChange, always under the single name PROP_POLY. A listener therefore learns that the
 * polynomial changed, but it must read the getters to see which part changed.
 */
package com.solrotra.nmr.process.baselinecorrection.model;

import com.solrotra.nmr.process.baselinecorrection.others.PolynomialType;
import com.solrotra.nmr.process.common.editor.models.DPElement;

public class Polynomial extends DPElement{
	public final static String PROP_POLY = "Prop_Poly";
	
	private float a;
	
	private float b;
	
	private float c;
	
	private float d;
	
	private float e;
	
	private PolynomialType polyType;


	public float getA() {
		return a;
	}

	public void setA(float a) {
		float old = this.a;
		this.a = a;
		firePropertyChange(PROP_POLY, old, a);
	}

	public float getB() {
		return b;
	}

	public void setB(float b) {
		float old = this.b;
		this.b = b;
		firePropertyChange(PROP_POLY, old, b);
	}

	public float getC() {
		return c;
	}

	public void setC(float c) {
		float old = this.c;
		this.c = c;
		firePropertyChange(PROP_POLY, old, c);
	}

	public float getD() {
		return d;
	}

	public void setD(float d) {
		float old = this.d;
		this.d = d;
		firePropertyChange(PROP_POLY, old, d);
	}

	public float getE() {
		return e;
	}

	public void setE(float e) {
		float old = this.e;
		this.e = e;
		firePropertyChange(PROP_POLY, old, e);
	}

	public PolynomialType getPolyType() {
		return polyType;
	}

	/**
	 * Setter for polyType, named setType rather than setPolyType; it fires PROP_POLY with the old
	 * and new enum values.
	 */
	public void setType(PolynomialType type) {
		PolynomialType old = this.polyType;
		this.polyType = type;
		firePropertyChange(PROP_POLY, old, this.polyType);
	}
}
