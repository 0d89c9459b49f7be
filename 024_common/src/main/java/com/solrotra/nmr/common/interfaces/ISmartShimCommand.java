/*
 * A shim contract. The void no-argument commands run directly, while the boolean forms for Python
 * may throw and can take a scan count. The suffixes az, bz, aa, ba, axyz and bxyz exist for both
 * smartshim and smartmapshim. The remaining methods cover gradient shims, a file check and a
 * default-map setting.
 */
package com.solrotra.nmr.common.interfaces;

public interface ISmartShimCommand {

	void smartshim();

	void smartmapshim();
	
	boolean smartshim4python() throws Exception;
	
	boolean smartshim4python(int scans) throws Exception;
	
	boolean smartmapshim4python() throws Exception;
	
	boolean smartmapshim4python(int scans) throws Exception;
	
	void smartshimaz();

	void smartshimbz();
	
	void smartshimaa();
	
	void smartshimba();

	void smartshimaxyz();

	void smartshimbxyz();
	
	void smartmapshimaz();

	void smartmapshimbz();
	
	void smartmapshimaxyz();

	void smartmapshimbxyz();
	
	void smartmapshimaa();
	
	void smartmapshimba();
	
	void gshim(); //基于梯度回波的匀场
	
	void gmapshim(); //基于梯度回波的图谱匀场	
	
	/**
	 * This checks the file at the given path and returns a boolean result.
	 */
	boolean checkGShim1dNMRFile(String path);
	
	boolean setAsDefaultMap();
}
