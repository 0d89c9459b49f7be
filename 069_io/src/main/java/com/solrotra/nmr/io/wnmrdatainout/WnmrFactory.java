package com.solrotra.nmr.io.wnmrdatainout;

import com.solrotra.nmr.io.hdfinteface.H5Linux;
import com.solrotra.nmr.io.hdfinteface.H5Windows;
import com.solrotra.nmr.io.hdfinteface.IHDFAdapter;

import java.util.Properties;

public class WnmrFactory {

	public static IHDFAdapter getWnmrIO() {
		Properties properties = System.getProperties();
		String osName = properties.getProperty("os.name");

		// Linux reads and writes through JHDF5; elsewhere through the JNI library of HDFInteface.
		if (osName != null && osName.startsWith("Linux")) {
			return new H5Linux();
		}
		return new H5Windows();

	}

}
