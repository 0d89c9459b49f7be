/*
 * One RF test entry. getString writes its eight values joined by '*', and parseRFTestParam reads
 * the same order back into a new object, so the two must change together.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.util.MathUtil;

public class RFTestParam {
		public int probeChannel = 1;
		public double startFreq = 390;
		public double endFreq = 410;
		public int points = 32768; //点数
		public int mode = 0; //校准的模式 点校准 ,不是点校准，
		public int type = 0; //校准类型，自动或手动
		public double power = 20; //脉冲功率
		public double gain = 20; //脉冲增益
		
		
		/**
		 * Frequencies go through MathUtil.Double2String with precision argument 7 and power and
		 * gain with 1; the order written here must match the indexes read in parseRFTestParam.
		 */
		public String getString() {
			String rfTestInfo = probeChannel + "*" 
					+ MathUtil.Double2String(startFreq, 7)  + "*"
					+ MathUtil.Double2String(endFreq, 7) ;

			rfTestInfo += "*" + points;
			
			rfTestInfo += "*" + mode + "*" + type;

			rfTestInfo += "*" + MathUtil.Double2String(power, 1) + "*"
					+ MathUtil.Double2String(gain, 1);

			return rfTestInfo;
		}
		
		/**
		 * A field count other than 8 returns null, while a malformed number (or a null string) is
		 * printed and rethrown, so callers must handle both outcomes.
		 */
		public static RFTestParam parseRFTestParam(String strPkg) throws Exception {
			try{
				String [] arrParams = strPkg.split("\\*");
				if (arrParams.length != 8) {
					return null;
				}
				
				RFTestParam rfTestParam = new RFTestParam();

				rfTestParam.probeChannel = Integer.parseInt(arrParams[0]);

				rfTestParam.startFreq = Double.parseDouble(arrParams[1]);
				rfTestParam.endFreq = Double.parseDouble(arrParams[2]);

				rfTestParam.points = Integer.parseInt(arrParams[3]);
				
				rfTestParam.mode = Integer.parseInt(arrParams[4]);
				rfTestParam.type = Integer.parseInt(arrParams[5]);
				
				rfTestParam.power = Double.parseDouble(arrParams[6]);
				rfTestParam.gain = Double.parseDouble(arrParams[7]);

				return rfTestParam;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
}
