package com.solrotra.nmr.process.prints.utils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Print service helpers.
 */
public class PrintUtil {

	/**
	 * The print service whose name equals the given printer name, or null when none has it.
	 */
	public static PrintService findPrintService(String name) {
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (service.getName().equals(name)) {
				return service;
			}
		}
		return null;
	}
}
