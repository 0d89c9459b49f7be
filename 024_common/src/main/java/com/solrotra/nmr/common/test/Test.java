/*
 * Manual check that prints the global XML string from the NmrGlobal singleton to standard output.
 */
package com.solrotra.nmr.common.test;

import com.solrotra.nmr.common.system.NmrGlobal;

public class Test {
	
	public static void main(String[] args) {
		testGetGloobalXml();
	}
	
	public static void testGetGloobalXml() {
		String globalXml = NmrGlobal.getInstance().getGlobalXml();
		System.out.println(globalXml);
	}

}
