/*
 * Helper functions that conversion rule scripts call through the CForJS binding set up by
 * ConvertPara, mapping Varian-style parameter values to target values and back. Most take raw
 * values as Object and parse their toString() as numbers, so non-numeric input throws
 * NumberFormatException. getPhase and getF1 produce the phase and coefficient strings that getMode
 * reads back, and getNi1/getNi2 reuse getPhase. The class holds no state.
 */
package com.solrotra.nmr.io.vnmrdatain.convert;

import com.solrotra.nmr.common.struct.CommonStruct;

import java.util.ArrayList;
import java.util.List;

public class ConvertFunctionForJS {

	/**
	 * ni2 is tested first, so any positive ni2 gives DIM_3 whatever ni is; e.g. ni=128, ni2=0
	 * gives DIM_2, and neither positive gives DIM_1.
	 */
	public String getDimension(int ni,int ni2){
		CommonStruct.Dimension dimension = CommonStruct.Dimension.DIM_1;
		if(ni2 > 0){
			dimension = CommonStruct.Dimension.DIM_3;
			return dimension.toString();
		}
		if(ni > 0){
			dimension = CommonStruct.Dimension.DIM_2;
			return dimension.toString();
		}
		return dimension.toString();
	}
	
	/**
	 * Phase "[1, 2]" is split by the third space-separated token of f1coef: "1 0 0 0 0 0 -1 0"
	 * (getF1 for states) has "0" there and maps to states, while "1 0 1 0 0 1 0 -1" has "1" and
	 * maps to echo-antiecho. An empty f1coef also means states, and an unmatched phase returns
	 * null.
	 */
	public String getMode(Object phase,Object f1coef){
		if("[1, 2]".equals(phase.toString())){
			String[] arr = f1coef.toString().split(" ");
			if("".equals(f1coef.toString()) || arr[2].trim().equals("0")){
				return "states";
			}else {
				return "echo-antiecho";
			}
		}else if("[1, 4]".equals(phase.toString())){
			return "tppi";
		}else if("3".equals(phase)){
			return "states-tppi";
		}else if("1".equals(phase) || "0".equals(phase)){
			return "qf";
		}
		return null;
	}
	
	public String getPhase(String mode){
		if("states".equals(mode) || "echo-antiecho".equals(mode)){
			return "[1, 2]";
		}else if("tppi".equals(mode)){
			return "[1, 4]";
		}else if("states-tppi".equals(mode)){
			return "3";
		}else if("qf".equals(mode)){
			return "1";
		}
		
		return null;
	}
	
	public String getF1(String mode){
		if("states".equals(mode) || "states-tppi".equals(mode)){
			return "1 0 0 0 0 0 -1 0";
		}else if("echo-antiecho".equals(mode)){
			return "1 0 1 0 0 1 0 -1";
		}else if("tppi".equals(mode)){
			return "1 0 0 0 0 0 0 0";
		}
		return "1 0 0 1";
	}
	/**
	 * A "p" suffix on rfp means the number is multiplied by reffrq first; e.g. sw=5000, rfl=2000,
	 * rfp="2p", reffrq=500 gives rfp=1000 and (5000-2000+1000)/500 = 8.
	 */
	public float getReffrq(Object sw, Object rfl, Object rfp, Object reffrq){
		float swValue = Float.parseFloat(sw.toString());
		float rflValue = Float.parseFloat(rfl.toString());
		float reffrqValue = Float.parseFloat(reffrq.toString());
		String rfpToString = rfp.toString();
		float rfpValue = Float.parseFloat(rfpToString.replace("p", ""));
		if(rfpToString.contains("p")){
			rfpValue = rfpValue * reffrqValue;
		}
		return (swValue - rflValue + rfpValue)/reffrqValue;
	}
	public String getValue(){
		return "true";
	}
	/**
	 * tn is chosen only when the reference source is exactly "sfrq"; any other value, null
	 * included, picks dn. getNuc2 and getFrqohz1 use the same test.
	 */
	public String getNuc1(String refsource1,String tn,String dn){
		if(checkRefsource(refsource1)){
			return tn;
		}else{
			return dn;
		}
	}
	public String getNuc2(String refsource2,String tn,String dn2){
		if(checkRefsource(refsource2)){
			return tn;
		}else {
			return dn2;
		}
	}

	public float getFrqo1(Object dof,Object reffrq1){
		float dofValue = Float.parseFloat(dof.toString());
		float reffrq1Value = Float.parseFloat(reffrq1.toString());

		return dofValue / reffrq1Value;
	}

	public float getFrqo2(Object dof2,Object reffrq2){
		float dof2Value = Float.parseFloat(dof2.toString());
		float reffrq2Value = Float.parseFloat(reffrq2.toString());

		return dof2Value/reffrq2Value;
	}
	
	public float getFrqohz1(String refsource1,Object tof,Object dof){
		float tofValue = Float.parseFloat(tof.toString());
		float dofValue = Float.parseFloat(dof.toString());

		if(checkRefsource(refsource1)){
			return tofValue ;
		}else{
			return dofValue;
		}
	}
	/**
	 * tof is divided by 1,000,000 before the subtraction, e.g. sfrq=400.0, tof=500 gives 400.0 -
	 * 0.0005 = 399.9995; getFrqb1 and getFrqb2 do the same with their offsets.
	 */
	public double getFrqb(Object sfrq, Object tof){
		double tofValue = Double.parseDouble(tof.toString())/1000000;
		double sfrqValue = Double.parseDouble(sfrq.toString());
		return sfrqValue - tofValue;
	}
	
	public double getFrqb1(Object dof, Object dfrq){
		double dofValue = Double.parseDouble(dof.toString())/1000000;

		double dfrqValue = Double.parseDouble(dfrq.toString());

		return dfrqValue - dofValue;
	}

	public double getFrqb2(Object dof2, Object dfrq2){
		double dof2Value = Double.parseDouble(dof2.toString())/1000000;

		double dfrq2Value = Double.parseDouble(dfrq2.toString());

		return dfrq2Value - dof2Value;
	}

	/** Gradient levels in DAC units (one or a list "[a, b]") times DAC_to_G (G/cm per unit), as a list. */
	public String getGzcal(Object gzlvl, Object dacToG){
		double factor = Double.parseDouble(dacToG.toString());
		List<Double> gzcal = new ArrayList<Double>();
		// Brackets are stripped and the rest split on commas, so "[200, 300]" with factor 0.5
		// gives [100.0, 150.0], and a single "40" gives [20.0].
		for (String level : gzlvl.toString().replaceAll("[\\[\\]]", "").split(",")) {
			gzcal.add(Double.parseDouble(level.trim()) * factor);
		}
		return gzcal.toString();
	}

	private boolean checkRefsource(String refsource){
		if("sfrq".equals(refsource)){
			return true;
		}else{
			return false;	
		}
	}
	public String getRefsource1(){
		return "dfrq";
	}
	public String getRefsource2(){
		return "dfrq2";
	}
	public float getDfrq(Object sfrq1){
		return Float.parseFloat(sfrq1.toString());
	}
	public float getDfrq2(Object sfrq2){
		return Float.parseFloat(sfrq2.toString());
	}
	
	/**
	 * nuc must be non-null, since the comparison calls nuc.equals.
	 */
	public float getDof(String nuc, String nuc1, Object frqohz, Object frqohz1){

		if(checkEqual(nuc,nuc1)){
			return Float.parseFloat(frqohz.toString());
		}else{
			return Float.parseFloat(frqohz1.toString());
		}

	}
	public String getDn(String nuc, String nuc1){
		if(checkEqual(nuc,nuc1)){
			return nuc;
		}else{
			return nuc1;
		}
	}
	private boolean checkEqual(String nuc, String nuc1){
		if(nuc.equals(nuc1)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * The multiplier is the number of space-separated tokens in phase, or 2 when phase is empty;
	 * e.g. ni=64 with "[1, 2]" (tokens "[1," and "2]") gives 128, while "3" gives 64.
	 */
	public int getNMRNp(int ni, String phase){
		int multi = 2;
		if(!phase.isEmpty()){
			multi = phase.split(" ").length;
		}
		 return ni* multi;
	}
	//varian的np是nmr np乘2
	public int getVarianNp(int np){
		return np * 2;
	}
	/**
	 * Float division: newnp/acqfrq plus 0.2/acqfrq, e.g. newnp=1024, acqfrq=5000 gives 0.2048 +
	 * 0.00004 = 0.20484.
	 */
	public float getVarianAcqtime(int newnp,Object acqfrq){
		float acqfrqValue = Float.parseFloat(acqfrq.toString());
		float acqtime_value = newnp/acqfrqValue;
		return (float)(acqtime_value+0.2/acqfrqValue);
	}
	/**
	 * Divides by the token count of getPhase's string: states, echo-antiecho and tppi give two
	 * tokens, so np1=128 yields 64, while states-tppi ("3") and qf ("1") give one and keep 128.
	 */
	public int getNi1(int np1,String acqmode1){
		int multi = 2;
		String phase = getPhase(acqmode1);
		if(!phase.isEmpty()){
			multi = phase.split(" ").length;
		}
		 return np1/multi;
	}
	public int getNi2(int np2,String acqmode2){
		int multi = 2;
		String phase2 = getPhase(acqmode2);
		if(!phase2.isEmpty()){
			multi = phase2.split(" ").length;
		}
		 return np2/multi;
	}

	public String getVArrayName(String name){
		if(name == null || name.isEmpty()){
			return "";
		}
		if(name.equals("gzlevel")){
			return "gzlvl1";
		}else{
			return name;
		}
	}
	
	/**
	 * An empty or null window gives "0"; both squared windows return the value negated, e.g. 90
	 * gives "-90.0", and other windows give "90.0".
	 */
	public String getsb(String wdwFunc, Object value){
		if(wdwFunc == null || wdwFunc.isEmpty()){
			return "0";
		}
		float sb = Float.valueOf(String.valueOf(value));

		if("[squared sine]".equals(wdwFunc) || "[squared cos]".equals(wdwFunc)){
			return String.valueOf(sb * -1);
		}
		return String.valueOf(sb);
	}
	
	/**
	 * Only "[squared cos]" is special, and it returns the negated sb value, not spjsbs. Both
	 * values are parsed first, so either being non-numeric throws even when unused.
	 */
	public String getsbs(String wdwFunc, Object spjsbs,Object value){

		if(wdwFunc == null || wdwFunc.isEmpty()){
			return "0";
		}
		float sb = Float.valueOf(String.valueOf(value));
		float sbs = Float.valueOf(String.valueOf(spjsbs));
		if("[squared cos]".equals(wdwFunc)){
			return String.valueOf(sb * -1);
		}
		return String.valueOf(sbs);
	}
	
	/**
	 * Only the exact string "no" selects "ft"; anything else, null included, gives "lp".
	 */
	public String getproc(String lpmode){

		if("no".equals(lpmode)){
			return "ft";
		}
	
		return "lp";
	}
}
