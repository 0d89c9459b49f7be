/*
 * Contract for building shape RAM tables. The setters take the element list, the stage index and a
 * map of shape texts keyed by name. genRamTables receives the sequence parameter map together with
 * vectors and name-keyed maps for shaped pulse, shaped gradient and composite pulse tables and
 * their points, and returns a success flag.
 */
package com.solrotra.nmr.pulseseq;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.seqelements.CompositePulseTableParam;
import com.solrotra.nmr.consolecomm.seqelements.SHPGradientPointParam;
import com.solrotra.nmr.consolecomm.seqelements.SHPPulsePointParam;
import com.solrotra.nmr.consolecomm.seqelements.ShapedGradientTableParam;
import com.solrotra.nmr.consolecomm.seqelements.ShapedPulseTableParam;
import com.solrotra.nmr.pulseseq.psdata.PsSet;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface IShapeManager {
	public void setPsList (List<PsSet> psList);
	public void setStageIndex(int stageIndex);
	public void setShapeText(Map<String, String> shapeText);
	/**
	 * Maps one shape character, together with the RF parameter map and the index irf, to a
	 * decoupling mode string.
	 */
	public String getDecModeFromChar(char shapeChar, Map<String, Parameter> rfParaMap, int irf);
	public boolean genRamTables	(
			Map<String, Parameter> psParameterMap,
			Vector<ShapedPulseTableParam> vectCurrShapedPulseTable,
			Map<String, Vector<SHPPulsePointParam>> shpPulsePointsMap,
			Vector<ShapedGradientTableParam> vectCurrShapedGradientTable,
			Map<String, Vector<SHPGradientPointParam>> shpGradPointMap,
			Vector<CompositePulseTableParam> vectCompositePulseTable,
			Map<String, CompositePulseTableParam> cptPointsMap
			);
}
