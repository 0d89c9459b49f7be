/*
 * Converts sample changer status between pipe-separated text and fields, and turns a status into a
 * log level and message. parseAutoSampleInfoParam maps the first field to an operation code:
 * injectDone 0, ejectDone 1, initDone 2, message 3, unintialized 4. It then reads any numeric
 * fields that follow. getString writes codes 0 to 3 back in the same layout, and GetLog appends a
 * level and text for them to caller-supplied buffers.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.constants.IAutoSampleChangerConstants;

public class AutoSampleInfoParam extends BaseParam{
	/**操作类型*/
	public int operation = 2;
	/**部位号*/
	public int sectionNo = 0;
	/**样品号*/
	public int sampleNo = 0;
	/**错误号*/
	public int errorNo = 0;
	
	public AutoSampleInfoParam(){
		
	}
	
	public static AutoSampleInfoParam parseAutoSampleInfoParam(String strAutoSampleInfoParam){
		// The pipe is escaped because split takes a regular expression. Trailing empty fields are
		// dropped, so "injectDone|3|" yields two fields, matches no branch and returns null.
		String[] arrParams = strAutoSampleInfoParam.split("\\|");
		// More than four fields are rejected. A lone "|" splits into zero fields and is rejected
		// here as well.
		if(arrParams.length > 4 || arrParams.length < 1) return null;
		
		try{
			// For example, "injectDone|2|7" gives operation 0, sectionNo 2 and sampleNo 7. A
			// non-numeric field throws, and the catch below makes the result null.
			if(arrParams.length == 3 && arrParams[0].equals("injectDone")){
				AutoSampleInfoParam autoSampleInfoParam = new AutoSampleInfoParam();
				autoSampleInfoParam.operation = 0;
				autoSampleInfoParam.sectionNo = Integer.parseInt(arrParams[1]);
				autoSampleInfoParam.sampleNo = Integer.parseInt(arrParams[2]);
				
				return autoSampleInfoParam;
			}else if(arrParams.length == 1 && arrParams[0].equals("ejectDone")){
				AutoSampleInfoParam autoSampleInfoParam = new AutoSampleInfoParam();
				autoSampleInfoParam.operation = 1;
				
				return autoSampleInfoParam;
			}else if(arrParams.length == 1 && arrParams[0].equals("initDone")){
				AutoSampleInfoParam autoSampleInfoParam = new AutoSampleInfoParam();
				autoSampleInfoParam.operation = 2;
				autoSampleInfoParam.errorNo = 0;
				
				return autoSampleInfoParam;
			}else if(arrParams.length >= 1 && arrParams[0].equals("unintialized")){
				AutoSampleInfoParam autoSampleInfoParam = new AutoSampleInfoParam();
				autoSampleInfoParam.operation = 4;
				autoSampleInfoParam.errorNo = 0;
				
				return autoSampleInfoParam;
			}else if(arrParams.length == 4 && arrParams[0].equals("message")){
				AutoSampleInfoParam autoSampleInfoParam = new AutoSampleInfoParam();
				autoSampleInfoParam.operation = 3;
				autoSampleInfoParam.errorNo = Integer.parseInt(arrParams[1]);
				autoSampleInfoParam.sectionNo = Integer.parseInt(arrParams[2]);
				autoSampleInfoParam.sampleNo = Integer.parseInt(arrParams[3]);
				
				return autoSampleInfoParam;
			}else{
				return null;
			}
		}catch(Exception e){
			
		}
		
		return null;
	}
	
	/**
	 * Operation 4 has no text form and gives null. The message form writes the error number
	 * before the section number, in the order parseAutoSampleInfoParam reads.
	 */
	@Override
	public String getString(){
		if(operation == 0)
			return new String("injectDone" + "|" + new Integer(sectionNo).toString() + "|" + new Integer(sampleNo).toString());
		else if(operation == 1)
			return new String("ejectDone");
		else if(operation == 2)
			return new String("initDone");
		else if(operation == 3)
			return new String("message" + "|" + new Integer(errorNo).toString()
					+ "|" + new Integer(sectionNo).toString() + "|" + new Integer(sampleNo).toString());
		else
			return null;
	}
	
	/**
	 * Appends to both buffers rather than replacing their contents, so callers should pass empty
	 * buffers. Operation 0 formats MSG_SAMPLE_IN_DONE with sampleNo, and operation 4 or any other
	 * unlisted code appends nothing.
	 */
	public void GetLog(StringBuffer logLevel, StringBuffer logMessage){
		if(operation == 0){
			logLevel.append("info");
			logMessage.append(String.format(IAutoSampleChangerConstants.MSG_SAMPLE_IN_DONE, this.sampleNo));
		}
		else if(operation == 1){
			logLevel.append("info");
			logMessage.append(IAutoSampleChangerConstants.MSG_SAMPLE_OUT_DONE);
		}
		else if(operation == 2){
			logLevel.append("info");
			logMessage.append(IAutoSampleChangerConstants.MSG_INIT_DONE);
		}
		else if(operation == 3){
			// Only operation 3 looks at errorNo. Codes 0 and 14 log at info, 15 and 20 at warn,
			// and the rest at error. Codes 8 and 30 share the same text.
			switch (this.errorNo) {
			case 0:
				logLevel.append("info");
				logMessage.append("Operation Done.");
				break;
			case 1:
				logLevel.append("error");
				logMessage.append("External gas pressure is too low! Please check it.");
				break;
			case 2:
				logLevel.append("error");
				logMessage.append("Auto Sample Changer's claw error! Please reboot the Auto Sample Changer or contact WMR.");
				break;
			case 3:
				logLevel.append("error");
				logMessage.append("Auto Sample Changer's lifting motor error！ Please reboot the Auto Sample Changer or contact WMR.");
				break;
			case 4:
				logLevel.append("error");
				logMessage.append("Auto Sample Changer's claw rotating motor error! Please reboot the Auto Sample Changer or contact WMR.");
				break;
			case 5:
				logLevel.append("error");
				logMessage.append("Auto Sample Changer's sample plate rotating motor error! Please reboot the Auto Sample Changer or contact WMR.");
				break;
			case 6:
				logLevel.append("error");
				logMessage.append("Sample can not be ejected from the magnet! Please take it out mannually and run \"initasc\" command to continue.");
				break;
			case 7:
				logLevel.append("error");
				logMessage.append("Emergency stop button of Auto Sample Changer was pressed.");
				break;
			case 8:
				logLevel.append("error");
				logMessage.append("Time out! Please check the Auto Sample Changer's status.");
				break;
			case 11:
				logLevel.append("error");
				logMessage.append("There is a sample in the magnet! Please take it away.");
				break;
			case 12:
				logLevel.append("error");
				logMessage.append("Current slot is occupied! Please take the sample away.");
				break;
			case 13:
				logLevel.append("error");
				// sampleNo fills the placeholder, so sampleNo 5 gives "No sample is in current
				// slot(5)!".
				logMessage.append(String.format("No sample is in current slot(%d)!", this.sampleNo));
				break;
			case 14:
				logLevel.append("info");
				logMessage.append("Auto Sample Changer is busy! Please wait...");
				break;
			case 15:
				logLevel.append("warn");
				logMessage.append("\"aej\" is not available(Auto Sample Changer is just initialized or there is no sample in the magnet)!");
				break;
			case 20:
				logLevel.append("warn");
				logMessage.append("Auto Sample Changer is just initialized. Please make sure there is no sample in the magnet and run \"aij(XX)\" again.");
				break;
			case 30:
				logLevel.append("error");
				logMessage.append("Time out! Please check the Auto Sample Changer's status.");
				break;
			// Any unlisted code lands here, for example errorNo 9 gives "ASC->Unknown error(9).".
			default:
				logLevel.append("error");
				logMessage.append(String.format("ASC->Unknown error(%d).", this.errorNo));
				break;
			}
		}
	}

	@Override
	public String toString() {
		return "AutoSampleInfoParam [operation=" + operation + ", sectionNo="
				+ sectionNo + ", sampleNo=" + sampleNo + ", errorNo=" + errorNo
				+ "]";
	}
	
}
