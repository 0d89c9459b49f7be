/*
 * Turns a Bruker DSPFVS value, DECIM value and GRPDLY value into a whole number of points. For
 * DSPFVS 10, 11 and 12 the result comes from a fixed table indexed by DECIM. For DSPFVS 20 to 23
 * it is GRPDLY rounded. Any other DSPFVS, or a DECIM absent from the table, gives 70.4924.
 */
package com.solrotra.nmr.io.bsdatain.convert;

/**
 * 
 * 导入Bruker谱时是一前一后的顺序，写入acqus文件中是DECIM后面是GRPDLY，但两者的值并不是同时对应的，所以需要转化
 * 导入js和jcampdx到s中时需要根据工作流图调节
 * 
 */
public class ConvertFunctionForJS {
	/**
	 * Uses no state, so the same three inputs always give the same count.
	 */
	public int getBrukerShiftPoint(int iDSPFVS,int iDECIM,double dGRPDLY){
		double dShiftPoint=0;
		// Rounded before the switch but used only for DSPFVS 20 to 23; for example, GRPDLY 67.98
		// rounds to 68, and the final step keeps 68.
		int iGRPDLY=(int)Math.round(dGRPDLY);
		switch (iDSPFVS){
		case 10 :
			switch (iDECIM){
			case 2:	//10
				dShiftPoint=44.7500;			
				break;
			case 3:	//9
				dShiftPoint=33.5000;
				break;
			case 4: //8
				dShiftPoint=66.6250;
				break;
			case 6:	//7
				dShiftPoint=59.0833;
				break;
			case 8:	//6
				dShiftPoint=68.5625;
				break;
			case 12://5
				dShiftPoint=60.3750;
				break;
			case 16://4
				dShiftPoint=69.5313;
				break;
			case 24://3
				dShiftPoint=61.0208;
				break;
			case 32://2
				dShiftPoint=70.0156;
				break;
			case 48://1
				dShiftPoint=61.3438;
				break;
			case 64://0
				dShiftPoint=70.2578;
				break;
			case 96://-1
				dShiftPoint=61.5052;
				break;
			case 128://-2
				dShiftPoint=70.3789;
				break;
			case 192://-3
				dShiftPoint=61.5859;
				break;
			case 256://-4
				dShiftPoint=70.4395;
				break;
			case 384://-5
				dShiftPoint=61.6263;
				break;
			case 512://-6
				dShiftPoint=70.4697;
				break;
			case 768://-7
				dShiftPoint=61.6465;
				break;
			case 1024://-8
				dShiftPoint=70.4849;
				break;
			case 1536://-9
				dShiftPoint=61.6566;
				break;
			case 2048://-10
				dShiftPoint=70.4924;
				break;
			default:
				dShiftPoint=70.4924;

				break;
			}		
			break;
		case 11 :
			switch (iDECIM){
			case 2:
				dShiftPoint=46.0000;
				break;
			case 3:
				dShiftPoint=36.5000;
				break;
			case 4:
				dShiftPoint=48.0000;
				break;
			case 6:
				dShiftPoint=50.1667;
				break;
			case 8:
				dShiftPoint=53.2500;
				break;
			case 12:
				dShiftPoint=69.5000;
				break;
			case 16:
				dShiftPoint=72.2500;
				break;
			case 24:
				dShiftPoint=70.1667;
				break;
			case 32:
				dShiftPoint=72.7500;
				break;
			case 48:
				dShiftPoint=70.5000;
				break;
			case 64:
				dShiftPoint=73.0000;
				break;
			case 96:
				dShiftPoint=70.6667;
				break;
			case 128:
				dShiftPoint=72.5000;
				break;
			case 192:
				dShiftPoint=71.3333;
				break;
			case 256:
				dShiftPoint=72.2500;
				break;
			case 384:
				dShiftPoint=71.6667;
				break;
			case 512:
				dShiftPoint=72.1250;
				break;
			case 768:
				dShiftPoint=71.8333;
				break;
			case 1024:
				dShiftPoint=72.0625;
				break;
			case 1536:
				dShiftPoint=71.9167;
				break;
			case 2048:
				dShiftPoint=72.0313;
				break;
			default:
				dShiftPoint=70.4924;
				break;
			}
			break;
		// This table stops at DECIM 128, so DSPFVS 12 with DECIM 256 falls to the default 70.4924
		// and returns 70, while DSPFVS 10 with DECIM 256 gives 70.4395, also 70.
		case 12 :
			switch (iDECIM){
			case 2:
				dShiftPoint=46.3110;
				break;
			case 3:
				dShiftPoint=36.5300;
				break;
			case 4:
				dShiftPoint=47.8700;
				break;
			case 6:
				dShiftPoint=50.2290;
				break;
			case 8:
				dShiftPoint=53.2890;
				break;
			case 12:
				dShiftPoint=69.5510;
				break;
			case 16:
				dShiftPoint=71.6000;
				break;
			case 24:
				dShiftPoint=70.1840;
				break;
			case 32:
				dShiftPoint=72.1380;
				break;
			case 48:
				dShiftPoint=70.5280;
				break;
			case 64:
				dShiftPoint=72.3480;
				break;
			case 96:
				dShiftPoint=70.7000;
				break;
			case 128:
				dShiftPoint=72.5240;
				break;			
			default:
				dShiftPoint=70.4924;
				break;
			}
			break;
		// For these four versions no table is used, and the value comes straight from the rounded
		// GRPDLY.
		case 20:
			dShiftPoint=iGRPDLY;
			break;
		case 21:
			dShiftPoint=iGRPDLY;
			break;
		case 22:
			dShiftPoint=iGRPDLY;
			break;
		case 23:
			dShiftPoint=iGRPDLY;
			break;
		default:
			dShiftPoint=70.4924;
			break;
		}
		// Adds 0.5 and truncates, which rounds half up for positive values: DSPFVS 10 with DECIM 4
		// gives 66.625, then 67.125, so 67; DSPFVS 10 with DECIM 32 gives 70.0156, then 70.5156,
		// so 70.
		return (int)(dShiftPoint+0.5);
	}
	
}
