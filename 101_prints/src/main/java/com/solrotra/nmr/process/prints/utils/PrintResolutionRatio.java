/*
 * Holds one process-wide print zoom ratio, default 1.0, through a singleton instance created on
 * the first getInstance call and returned by every later call.
 */
package com.solrotra.nmr.process.prints.utils;

/**
 * 打印参数单例。
 *
 */
public class PrintResolutionRatio {

	/**
	 * 打印缩放比例
	 */
	private double printfZoominRatio = 1.0;
	
	public double getPrintfZoominRatio() {
		return printfZoominRatio;
	}
	public void setPrintfZoominRatio(double printfZoominRatio) {
		this.printfZoominRatio = printfZoominRatio;
	}
	
	private PrintResolutionRatio() {}
	
	private static PrintResolutionRatio printResolutionParam = null;
	public static PrintResolutionRatio getInstance(){
		if (printResolutionParam == null){
			printResolutionParam = new PrintResolutionRatio();
		}
		return printResolutionParam;
	}
}
