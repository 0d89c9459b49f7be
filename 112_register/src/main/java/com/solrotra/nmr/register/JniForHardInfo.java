/*
 * Exposes a native getCpuId method. The static initializer loads the bundled shared library only
 * when the system name starts with "linux", and loads nothing on Windows.
 */
package com.solrotra.nmr.register;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class JniForHardInfo {
	static {
		try {
			if(InfoProceUtil.getSystemName().startsWith("win")){
			}else if(InfoProceUtil.getSystemName().startsWith("linux")){
				System.load(FileLocator.toFileURL(Platform
						.getBundle(Activator.PLUGIN_ID)
						.getResource("/config/com_solrotra_nmr_register_JniForHardInfo.so")).getPath());
			}
		} catch (Exception e) {
			// A failed load is only printed, so a later getCpuId call fails with
			// UnsatisfiedLinkError.
			System.out.println("can't load JniForHardInfo.so");
		}
	}
	public native String   getCpuId();	
}
