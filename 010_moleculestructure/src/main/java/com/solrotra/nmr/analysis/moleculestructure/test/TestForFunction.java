/*
 * Program entry point whose main method does nothing.
 */
package com.solrotra.nmr.analysis.moleculestructure.test;

public class TestForFunction
{
	public static void main(String[] args)
	{
	}
}
