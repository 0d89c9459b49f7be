/*
 * Enumerates the channel kinds a Channel can hold, implementing EMF's Enumerator so each constant
 * carries a value, a name and a literal. Every constant here shares the value 0, and each name
 * equals its literal, so lookup by literal and lookup by name return the same constant.
 */
package com.solrotra.nmr.sequence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

public enum ChannelType implements Enumerator {
	F(0, "f", "f"), ACQ(0, "acq", "acq"), GX(0, "gx", "gx"), GY(0, "gy", "gy"), GZ(0, "gz", "gz")
	, SHIM(0, "shim", "shim"), EXTERN(0, "extern", "extern");

	public static final int F_VALUE = 0;
	public static final int ACQ_VALUE = 0;
	public static final int GX_VALUE = 0;
	public static final int GY_VALUE = 0;
	public static final int GZ_VALUE = 0;
	public static final int SHIM_VALUE = 0;
	public static final int EXTERN_VALUE = 0;

	private static final ChannelType[] VALUES_ARRAY = new ChannelType[] {F, ACQ, GX, GY, GZ, SHIM, EXTERN,};

	public static final List<ChannelType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Scans VALUES_ARRAY comparing toString, which returns the literal; "gx" gives GX, while an
	 * unknown or null string gives null.
	 */
	public static ChannelType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ChannelType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Matches on getName instead; an unmatched name returns null.
	 */
	public static ChannelType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ChannelType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Only 0 is mapped, and it yields F; any other int returns null.
	 */
	public static ChannelType get(int value) {
		switch (value) {
		case 0:
			return F;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	private ChannelType(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}
}
