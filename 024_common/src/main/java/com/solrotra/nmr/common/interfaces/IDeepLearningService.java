/*
 * A service contract that starts and stops an environment (start returns an int) and reconstructs
 * from an input path.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 分辨率增强服务类
 */
public interface IDeepLearningService {

	public boolean startToReconstruct(String inputpath, int selectProcessTypeIndex);

	public int startDeepLearningEnv();
	
	public void stopDeepLearningEnv();
	
}
