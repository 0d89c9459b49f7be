/*
 * Holds fixed English and Chinese text pieces for composing a spectrum-prediction request,
 * including a SMILES label and solvent labels. The English cue is split in two so that the
 * spectrum name can sit between the parts.
 */
package com.solrotra.nmr.analysis.moleculestructure.constant;

public final class PredictSpectrumConstant {

	private PredictSpectrumConstant(){
	}
	
	public static final String formulaLabel="SMILES : ";
	
	public static final String cueWord1_EN = "Predict the ";
	public static final String cueWord2_EN=" based on the given information.";
	public static final String hSpectrum_EN="NMR proton spectrum";
	public static final String cSpectrum_EN="NMR carbon spectrum";
	public static final String solvent_EN="Solvent : ";
	
	public static final String cueWord_CN="基于上述信息，预测对应的";
	public static final String hSpectrum_CN="核磁共振氢谱";
	public static final String cSpectrum_CN="核磁共振碳谱";
	public static final String solvent_CN="溶剂 : ";

}
