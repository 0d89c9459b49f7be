package com.solrotra.nmr.io.wnmrdatainout;

import com.solrotra.nmr.io.hdfinteface.H5Windows;
import com.solrotra.nmr.io.hdfinteface.IHDFAdapter;

import java.util.Properties;

public class WnmrFactory {

	public static IHDFAdapter getWnmrIO() {
		Properties properties = System.getProperties();
		properties.getProperty("os.name");

		// Every call returns a new H5Windows adapter, whatever the host system.
		return new H5Windows();

	}

}
