/*
 * Bridges Java to the native NMR algorithm library. A static initializer loads the platform's
 * libraries when the class is first initialized, and the native methods for linear prediction and
 * baseline correction then run in that library. The logging overrides send messages to this
 * class's "algorithm" logger.
 */
package com.solrotra.nmr.algorithm.fid.linearprediction;

import com.solrotra.nmr.algorithm.Activator;
import com.solrotra.nmr.algorithm.common.NativeAlgorithm;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.slf4j.Logger;

public class LPInterface extends NativeAlgorithm {
	private static Logger logger = LoggerFactory.getLogger("algorithm");

	static {
		// Runs once per class loader, before any native method of this class can be called.
		loadDLL();
	}

	public static void loadDLL() {
		Properties properties = System.getProperties();
		String osName = properties.getProperty("os.name"); 
		String path = ""; 
		try {
			if(osName.startsWith("Windows")) {
				// The C runtime DLLs load first, then the libraries below in list order, ending
				// with libNmrAlgorithm.dll. This order lets libraries already in the process
				// satisfy the imports of later ones.
				loadVSDependencyDLL();
				if(System.getProperty("sun.arch.data.model").equals("64")) {
					path = FileLocator.toFileURL(Activator.class.getResource("/x64")).getPath();
				}else {
					path = FileLocator.toFileURL(Activator.class.getResource("/x86")).getPath();
				}
				System.load(path + "/vcruntime140.dll");
				System.load(path + "/msvcp140.dll");
				System.load(path + "/libwinpthread-1.dll");
				System.load(path + "/libgcc_s_seh-1.dll");
				System.load(path + "/libquadmath-0.dll");
				System.load(path + "/libgfortran-5.dll");
				System.load(path + "/libopenblas.dll");
				System.load(path + "/libNmrAlgorithm.dll"); 
				System.out.println("load libNmrAlgorithm.dll");
				logger.info("load libNmrAlgorithm.dll");
			}else if(osName.startsWith("Linux")) {
				if (System.getProperty("sun.arch.data.model").equals("64")) {
					path = FileLocator.toFileURL(Activator.class.getResource("/linux64/openblas")).getPath();
				}
				System.load(path + "/libopenblas.so");
				System.load(path + "/libarmadillo.so");
				System.load(path + "/libNmrAlgorithm_openblas.so");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void debug(String message) {
		logger.debug(message);
	}

	@Override
	public void info(String message) {
		logger.info(message);
	}

	@Override
	public void error(String message) {
		logger.error(message);
	}

	@Override
	public void warn(String message) {
		logger.warn(message);
	}

	/**
	 * LPAlgorithm calls this with lpmode 1 for both left prediction and mirrored right prediction.
	 */
	public native float[][][] lpProcess(float[][][] inData,int lpmode,int dim,int cofficientnum,int effstart,int effend,int lpstart,int lpend) throws Exception;

	public native float[] arplsBaseLineCorrect(float[] data,float lambda,float ratio) throws Exception;

	public native float[] arplsBaseLineCorrect(float[] data, double lambda, double ratio, float[] weights, int[] range,
			int maxIter) throws Exception;

	public native float[] iarplsBaseLineCorrect(float[] data, double lambda, double ratio, int[] range, int maxIter)
			throws Exception;

	public native float[] asplsBaseLineCorrect(float[] data, double lambda, int order, double asymmetry, int[] range,
			int[] mask) throws Exception;

	public native float[] whittaker(float[] data, double lambda) throws Exception;

}
