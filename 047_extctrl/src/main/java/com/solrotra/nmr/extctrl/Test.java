/*
 * Converts 10 to bytes and back with DataAdapter, passing true, and prints the resulting value.
 */
package com.solrotra.nmr.extctrl;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

public class Test {
	public static void main(String[] args) {
		
		int a=10;
		
		byte[] bytA=DataAdapter.intToBytes(a, true);		
		
		int b=DataAdapter.bytesToInt(bytA, true);
		
		System.out.println(b);
	}
}
