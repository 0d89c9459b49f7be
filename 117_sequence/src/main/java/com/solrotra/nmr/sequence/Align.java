/*
 * Maps between the three alignment constants and their int values and text; each lookup scans or
 * switches over this fixed set and returns null instead of throwing when nothing matches.
 */
package com.solrotra.nmr.sequence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Where an element sits in its slice. Name and literal are the same lowercase text, the form
 * sequence files carry (align="middle"); the values follow the literal order of the Align EEnum.
 */
public enum Align implements Enumerator {
	MIDDLE(0, "middle", "middle"), RIGHT(1, "right", "right"), LEFT(2, "left", "left");

	public static final int MIDDLE_VALUE = 0;
	public static final int RIGHT_VALUE = 1;
	public static final int LEFT_VALUE = 2;

	/**
	 * Backs both text lookups and VALUES; its order matches the values 0, 1 and 2.
	 */
	private static final Align[] VALUES_ARRAY = new Align[] {MIDDLE, RIGHT, LEFT,};

	public static final List<Align> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Matches on toString, which is the literal; the match is case-sensitive, so "Middle" gives
	 * null, as does a null argument.
	 */
	public static Align get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			Align result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Same scan, but on getName, which here holds the same text as the literal.
	 */
	public static Align getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			Align result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Any value outside 0 to 2, such as 3 or -1, gives null.
	 */
	public static Align get(int value) {
		switch (value) {
		case MIDDLE_VALUE:
			return MIDDLE;
		case RIGHT_VALUE:
			return RIGHT;
		case LEFT_VALUE:
			return LEFT;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	private Align(int value, String name, String literal) {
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
