/*
 * Checks how the console parameter factory turns text into values for a type name, and that
 * checkValue refuses lists holding null.
 */
package com.solrotra.nmr.consolecomm.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parameter values read from their text form and checked by type.
 */
class ParameterFactoryTest {

	@Test
	void emptyBracketsGiveEmptyList() throws Exception {
		assertEquals(List.of(), ParameterFactory.getValueByType("integer", "[]"));
	}

	@Test
	void longKeepsAllDigits() throws Exception {
		// 9007199254740993 is 2^53+1, which a double would round to ...992, so the long path must
		// keep every digit, both as a single value and inside a list.
		assertEquals(9007199254740993L, ParameterFactory.getValueByType("long", "9007199254740993"));
		assertEquals(List.of(1L, 9007199254740993L), ParameterFactory.getValueByType("long", "[1, 9007199254740993]"));
	}

	@Test
	void listWithNullElementIsRefused() {
		// In each list the null comes after a valid element, so the refusal has to come from
		// checking every element.
		ParameterBoolean bool = new ParameterBoolean("b", true, null, null, null);
		assertFalse(bool.checkValue(Arrays.asList(true, null)));
		ParameterString str = new ParameterString("s", "a", null, null, null);
		assertFalse(str.checkValue(Arrays.asList("a", null)));
	}
}
