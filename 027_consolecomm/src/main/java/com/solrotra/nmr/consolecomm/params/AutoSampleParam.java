/*
 * Parses a sample changer command of pipe-separated fields into an operation code, a location and
 * a solvent. The class does not override getString, so its text form comes from BaseParam.
 */
package com.solrotra.nmr.consolecomm.params;

public class AutoSampleParam extends BaseParam {
	/**操作类型*/
	public int operation = 2;
	/**部位号*/
	public int sectionNo = 0;
	/**样品号*/
	public int sampleNo = 0;
	/**溶剂*/
	public String solvent = "";
	
	
	/**
	 * 解析Params
	 */
	public static AutoSampleParam parseAutoSampleParam(String strAutoSampleParam){
		String[] arrParams = strAutoSampleParam.split("\\|");
		// Inputs with zero fields or more than four fields give null before any keyword is
		// checked.
		if(arrParams.length > 4 || arrParams.length < 1) return null;
		
		try{
			// Since more than four fields were already rejected, this branch means exactly four.
			// For example, "inject|2|7|CDCl3" gives operation 0, section 2, sample 7 and solvent
			// CDCl3.
			if(arrParams.length >= 4 && arrParams[0].equals("inject")){
				AutoSampleParam autoSampleParam = new AutoSampleParam();
				autoSampleParam.operation = 0;
				autoSampleParam.sectionNo = Integer.parseInt(arrParams[1]);
				autoSampleParam.sampleNo = Integer.parseInt(arrParams[2]);
				autoSampleParam.solvent = arrParams[3];
				
				return autoSampleParam;
			}
			else if(arrParams.length >= 3 && arrParams[0].equals("injectDone")){
				AutoSampleParam autoSampleParam = new AutoSampleParam();
				autoSampleParam.operation = 0;
				autoSampleParam.sectionNo = Integer.parseInt(arrParams[1]);
				autoSampleParam.sampleNo = Integer.parseInt(arrParams[2]);
				
				return autoSampleParam;
			}else if(arrParams.length >= 1 && arrParams[0].equals("eject")){
				AutoSampleParam autoSampleParam = new AutoSampleParam();
				autoSampleParam.operation = 1;
				
				return autoSampleParam;
			}else if(arrParams.length >= 1 && arrParams[0].equals("init")){
				AutoSampleParam autoSampleParam = new AutoSampleParam();
				autoSampleParam.operation = 2;
				
				return autoSampleParam;
			}else{
				return null;
			}
		}catch(Exception e){
			
		}
		
		return null;
	}
}
