/*
 * Builds the RAM tables a pulse sequence needs: composite-pulse tables for decoupling and for
 * composite blocks in the sequence, plus shaped-pulse and shaped-gradient tables with their point
 * lists. genRamTables resets the shared ramIndex counter and runs four passes in a fixed order.
 * The first pass reads the decoupling parameters; the other three each walk the whole psList tree
 * and handle one element kind, chosen by which output vector is non-null. Table content is XML,
 * taken from text given to setShapeText or else from files in the shapelib or pslib directories,
 * and is parsed with JDOM. setPsList must first supply a non-empty list, or every build fails;
 * stageIndex defaults to 0.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.parameter.ParaUnit;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.BaseParam;
import com.solrotra.nmr.consolecomm.seqelements.CompositePulseTableParam;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDelay;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePreDelay;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceRFBlank;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceUnBlankDelay;
import com.solrotra.nmr.consolecomm.seqelements.SHPGradientPointParam;
import com.solrotra.nmr.consolecomm.seqelements.SHPPulsePointParam;
import com.solrotra.nmr.consolecomm.seqelements.ShapedGradientTableParam;
import com.solrotra.nmr.consolecomm.seqelements.ShapedPulseTableParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.FileOperator;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.ExprEvaluateor;
import com.solrotra.nmr.pulseq.language.Messages;
import com.solrotra.nmr.pulseseq.IShapeManager;
import com.solrotra.nmr.pulseseq.psdata.PsComposite;
import com.solrotra.nmr.pulseseq.psdata.PsDecOn;
import com.solrotra.nmr.pulseseq.psdata.PsDelay;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsHardLoop;
import com.solrotra.nmr.pulseseq.psdata.PsIf;
import com.solrotra.nmr.pulseseq.psdata.PsLoop;
import com.solrotra.nmr.pulseseq.psdata.PsPulse;
import com.solrotra.nmr.pulseseq.psdata.PsRfDetectPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsShapedGradient;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.pulseseq.psdata.PsTimeSlice;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * Instance fields carry state between calls: ramIndex is advanced by every table pass, so the
 * passes of one genRamTables call must not interleave with another call on the same instance.
 */
public class PsShapeManager implements IShapeManager {
	final Logger logger = LoggerFactory.getLogger(PsShapeManager.class);

	/**
	 * Sequence tree walked by the table passes and by the decoupling check. It starts empty, and
	 * readShapeTableParam fails while it stays empty, so genRamTables returns false until
	 * setPsList supplies elements.
	 */
	private List<PsSet> psList = new LinkedList<PsSet>();
	/**
	 * Highest stage index of the sequence; getDecRamInfo pads the decon string to stageIndex + 1
	 * characters and inspects positions 0 through stageIndex.
	 */
	private int stageIndex = 0; // The number of stage element
	/**
	 * Shared counter for RAM table indices: each table built, of any kind, takes the current value
	 * and increments it, so indices follow build order across all four passes. genRamTables resets
	 * it to 0.
	 */
	private int ramIndex = 0;  // next ram index
	/**
	 * Shape, composite and sequence XML text keyed by file name; when a name is present here,
	 * readShapedPulse, readShapedGradient and readCompositeTableParam use this text instead of
	 * searching the library directories.
	 */
	private Map<String, String> mapShapeText = new LinkedHashMap<String, String>();
	
	/**
	 * pulse sequence elements
	 */
	public void setPsList(List<PsSet> psList) {
		// Stores the caller's list itself, so later changes to that list are seen by the passes.
		this.psList = psList;
	}

	/**
	 * The number of stage element
	 */
	public void setStageIndex(int stageIndex) {
		// With the default of 0, getDecRamInfo reads only the first decon and dectype character.
		this.stageIndex = stageIndex;
	}
	
	/**
	 * Set shape and shape content
	 */
	public void setShapeText(Map<String, String> mapShapes) {
		
		// Clearing first drops entries from an earlier call; copying keeps later changes to the
		// caller's map out of mapShapeText.
		mapShapeText.clear();
		for (String key : mapShapes.keySet()) {
			mapShapeText.put(key, mapShapes.get(key));
		}
	}

	/**
	 * Get decoupling mode name according to decoupling mode char.
	 * 'u' takes the decseq parameter of the channel, other chars are looked up in decouple.ini.
	 * 
	 * @return decoupling mode name, or "" if none is found
	 */
	public String getDecModeFromChar(char decChar, Map<String, Parameter> paraMap, int channelNo) {
		// Channel numbers start at 1: channel 1 uses decseq and channel n above 1 uses
		// decseq(n-1), e.g. channel 3 looks up decseq2. A missing parameter gives an empty name.
		if (decChar == 'u') {
			// find dec_seq parameter.
			String decSeqChannelName = "decseq";
			if (channelNo > 1) {
				decSeqChannelName = decSeqChannelName + (channelNo - 1);
			}
			
			if (paraMap.containsKey(decSeqChannelName)) {
				Parameter param = paraMap.get(decSeqChannelName);
				return param.getStringValue();
			}
			else
				return "";
		}
		else
		// find decouple.ini
		{
			// For any other character the file is read again on each call, and the section named
			// mode maps single-character keys to mode names. An IOException is printed and falls
			// through to an empty result, as does a missing section or key.
			String decFilePath = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/decouple.ini";
			IniConfigIO iniCfg = new IniConfigIO();
			try {
				LinkedHashMap<String, NMRProperties> decMode = iniCfg.read(decFilePath);
				if (decMode.containsKey("mode")) {
					NMRProperties property = decMode.get("mode");
					for (Object keyObj : property.keySet()) {
						String key = (String) keyObj;
	
						logger.debug(key + " : " + property.get(key));
						
						if (key.equals(String.valueOf(decChar))) {
							return property.get(key);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Generate the ram tables of decoupling, composite pulses, shaped pulses and shaped gradients
	 */
	public boolean genRamTables(Map<String, Parameter> paraMap, Vector<ShapedPulseTableParam> shPulseRamTable,
			Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable,
			Vector<ShapedGradientTableParam> shGradRamTable,
			Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable,
			Vector<CompositePulseTableParam> comPulseRamTable,
			Map<String, CompositePulseTableParam> map_compPulseTable) {

		// Either null check fails the whole build before ramIndex is reset, leaving the output
		// collections untouched.
		if (shPulseRamTable == null || shGradRamTable == null || comPulseRamTable == null || paraMap == null) {
			logger.error("shPulseRamTable == null || shGradRamTable == null || comPulseRamTable == null || paraMap == null");
			return false;
		}

		if (map_shapedPulseTable == null || map_shapedGradTable == null || map_compPulseTable == null
				|| paraMap == null) {
			logger.error("map_shapedPulseTable == null || map_shapedGradTable == null || map_compPulseTable == null || paraMap == null");
			return false;
		}		
	
		// Resetting here makes indices start at 0 for each build, and the order of the four passes
		// fixes the index ranges: two decoupling tables take 0 and 1, and the first sequence
		// composite table takes 2. A failing pass stops the build, but tables added by earlier
		// passes stay in the caller's vectors and maps.
		ramIndex = 0;		

		// Decoupling and sequence composite tables share comPulseRamTable and map_compPulseTable,
		// so the decoupling tables come first in the vector.
		if (!genDecRamTable(paraMap, comPulseRamTable, map_compPulseTable)) {
			logger.error("Failed to genDecRamTable.");
			return false;
		}

		if (!genComPulseRamTable(paraMap, comPulseRamTable, map_compPulseTable)) {
			logger.error("Failed to genComPulseRamTable.");
			return false;
		}

		// Shaped pulse and gradient passes fill separate vectors but draw from the same ramIndex,
		// so their indices continue after the composite tables.
		if (!genShapePulseRamTable(paraMap, shPulseRamTable, map_shapedPulseTable)) {
			logger.error("Failed to genShapePulseRamTable.");
			return false;
		}

		if (!genShapeGradRamTable(paraMap, shGradRamTable, map_shapedGradTable)) {
			logger.error("Failed to genShapeGradRamTable.");
			return false;
		}

		return true;
	}

	/**
	 * Only checks that the maps are present
	 */
	public boolean genShapeMap(Map<String, Parameter> paraMap,
			Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable,
			Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable,
			Map<String, CompositePulseTableParam> map_compPulseTable) {
		// Builds nothing: the three maps and paraMap are only checked for null and left as they
		// are.
		if (map_shapedPulseTable == null || map_shapedGradTable == null || map_compPulseTable == null
				|| paraMap == null) {
			logger.error("map_shapedPulseTable == null || map_shapedGradTable == null || map_compPulseTable == null || paraMap == null");
			return false;
		}
				
		return true;
	}

	/**
	 * composite pulse tables used by decoupling
	 */
	private boolean genDecRamTable(Map<String, Parameter> paraMap,
			Vector<CompositePulseTableParam> decComPulseRamTable, Map<String, CompositePulseTableParam> map_compPulseTable) {
		if (paraMap == null || decComPulseRamTable == null) {
			logger.error("paraMap == null || decComPulseRamTable == null");
			return false;
		}

		List<DecInfo> decInfos = new LinkedList<DecInfo>();

		// Each DecInfo is a distinct combination of channel, mode character and pulse width found
		// in the decon, dectype and decpw parameters.
		if (!getDecRamInfo(paraMap, decInfos)) {
			logger.error("Failed to getDecRamInfo.");
			return false;
		}
		for (DecInfo decInfo : decInfos) {
			// The mode name keys both the shapelib lookup and map_compPulseTable; two DecInfos
			// that resolve to the same name each add a vector entry, but the map keeps only the
			// later table.
			String decMode = getDecModeFromChar(decInfo.decCharMode, paraMap, decInfo.channelNo);

			CompositePulseTableParam compositePulseTableParam = new CompositePulseTableParam();
			// -1 marks a failure in calCompositePulseTime; 0 is accepted, so a mode with no
			// matching file still yields a table with no points.
			long time = calCompositePulseTime(paraMap, decMode, decInfo.decPw90, compositePulseTableParam.compositePulseElem);
			if (time == -1) {
				logger.error("Failed to calCompositePulseTime");
				return false;
			}
			// Unlike the sequence composite pass, a supercycle that fails to load is only logged
			// here and the table is still added.
			String superCycle = getSuperCycling(decMode);
			if ((superCycle != null && !superCycle.isEmpty())) {
				if(!calSuperCycleTable(superCycle, compositePulseTableParam)){
					logger.error("Failed to calSuperCycleTable for supercycle " + superCycle);
				}
			}			
			compositePulseTableParam.compositePulseTime = time;
			// The index is taken after the elements are built, so a failure above leaves ramIndex
			// unchanged; points equals the number of elements read from the mode file.
			compositePulseTableParam.head.index = ramIndex++;
			compositePulseTableParam.head.points = compositePulseTableParam.compositePulseElem.size();
			decComPulseRamTable.addElement(compositePulseTableParam);

			map_compPulseTable.put(decMode, compositePulseTableParam);
		}

		return true;
	}

	/**
	 * composite pulse tables of the sequence
	 */
	private boolean genComPulseRamTable(Map<String, Parameter> paraMap,
			Vector<CompositePulseTableParam> comPulseRamTable, Map<String, CompositePulseTableParam> map_compPulseTable) {
		if (paraMap == null || comPulseRamTable == null) {
			logger.error("paraMap == null || comPulseRamTable == null");
			return false;
		}

		// Only comPulseRamTable is passed non-null, so the walk handles PsComposite and PsDecOn
		// elements only; the two fresh maps are filler for the unused kinds and are discarded,
		// while the caller's map_compPulseTable receives the entries.
		Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable = new LinkedHashMap<String, Vector<SHPPulsePointParam>>();
		Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable = new LinkedHashMap<String, Vector<SHPGradientPointParam>>();
		if (!readShapeTableParam(paraMap, null, null, comPulseRamTable, map_shapedPulseTable, map_shapedGradTable,
				map_compPulseTable)) {
			logger.error("Failed to readShapeTableParam.");
			return false;
		}
		return true;
	}

	/**
	 * shaped pulse tables of the sequence
	 */
	private boolean genShapePulseRamTable(Map<String, Parameter> paraMap,
			Vector<ShapedPulseTableParam> shPulseRamTable, Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable) {
		if (paraMap == null || shPulseRamTable == null) {
			logger.error("paraMap == null || shPulseRamTable == null");
			return false;
		}

		// Only shPulseRamTable is non-null, so the walk builds tables for PsShapedPulse and
		// PsRfDetectPulse; the gradient and composite maps passed here are local and discarded.
		Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable = new LinkedHashMap<String, Vector<SHPGradientPointParam>>();
		Map<String, CompositePulseTableParam> map_compPulseTable = new LinkedHashMap<String, CompositePulseTableParam>();
		if (!readShapeTableParam(paraMap, shPulseRamTable, null, null, map_shapedPulseTable, map_shapedGradTable,
				map_compPulseTable)) {
			logger.error("Failed to readShapeTableParam.");
			return false;
		}
		return true;
	}

	/**
	 * shaped gradient tables of the sequence
	 */
	private boolean genShapeGradRamTable(Map<String, Parameter> paraMap,
			Vector<ShapedGradientTableParam> shGradRamTable,
			Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable) {
		if (paraMap == null || shGradRamTable == null) {
			logger.error("paraMap == null || shGradRamTable == null");
			return false;
		}

		// Only shGradRamTable is non-null, so only PsShapedGradient elements produce tables; the
		// pulse and composite maps are local and discarded.
		Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable = new LinkedHashMap<String, Vector<SHPPulsePointParam>>();
		Map<String, CompositePulseTableParam> map_compPulseTable = new LinkedHashMap<String, CompositePulseTableParam>();
		if (!readShapeTableParam(paraMap, null, shGradRamTable, null, map_shapedPulseTable, map_shapedGradTable,
				map_compPulseTable)) {
			logger.error("Failed to readShapeTableParam.");
			return false;
		}
		return true;
	}

	/**
	 * Load shape and Composite Pulse from file.
	 */
	private boolean readShapeTableParam(Map<String, Parameter> paraMap,
			Vector<ShapedPulseTableParam> shPulseRamTable, Vector<ShapedGradientTableParam> shGradRamTable,
			Vector<CompositePulseTableParam> comPulseRamTable, Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable,
			Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable,
			Map<String, CompositePulseTableParam> map_compPulseTable) {

		// Each of the three sequence passes walks the whole tree again and filters by kind inside
		// parsePsElem.
		if (psList.isEmpty()) {
			logger.error("psList is empty.");
			return false;
		}

		// Name lists passed down to parsePsElem, which skips building a table when the evaluated
		// shape name is already listed.
		List<String> shPulseList = new ArrayList<String>();
		List<String> shGradList = new ArrayList<String>();
		List<String> comPulse = new ArrayList<String>();

		if (!parsePsList(paraMap, shPulseRamTable, shGradRamTable, comPulseRamTable, map_shapedPulseTable,
				map_shapedGradTable, map_compPulseTable, shPulseList, shGradList, comPulse, psList)) {
			logger.error("Failed to parsePsList.");
			return false;
		}
		return true;
	}

	private boolean parsePsList(Map<String, Parameter> paraMap, Vector<ShapedPulseTableParam> shPulseRamTable,
			Vector<ShapedGradientTableParam> shGradRamTable, Vector<CompositePulseTableParam> comPulseRamTable,
			Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable,
			Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable,
			Map<String, CompositePulseTableParam> map_compPulseTable, List<String> shPulseList,
			List<String> shGradList, List<String> comPulse, List<PsSet> psList) {
		// Depth-first in list order: time slices have their per-channel element lists processed in
		// the map's iteration order, and if and loop blocks recurse into their content; other
		// PsSet kinds are passed over. The first failure stops the whole walk.
		for (PsSet psSet : psList) {
			if (psSet instanceof PsTimeSlice) {

				Map<Integer, List<PsElem>> psChannelMap = ((PsTimeSlice) psSet).getPsChannelMap();

				for (Integer integer : psChannelMap.keySet()) {
					List<PsElem> psElems = psChannelMap.get(integer);
					if (!parsePsElem(paraMap, shPulseRamTable, shGradRamTable, comPulseRamTable, map_shapedPulseTable,
							map_shapedGradTable, map_compPulseTable, shPulseList, shGradList, comPulse, psElems)) {
						logger.error("Failed to parsePsList.");
						return false;
					}
				}
			} else if (psSet instanceof PsIf) {
				List<PsSet> psIfList = ((PsIf) psSet).getContent();

				if (!parsePsList(paraMap, shPulseRamTable, shGradRamTable, comPulseRamTable, map_shapedPulseTable,
						map_shapedGradTable, map_compPulseTable, shPulseList, shGradList, comPulse, psIfList)) {
					logger.error("Failed to parsePsList.");
					return false;
				}
			} else if (psSet instanceof PsLoop) {
				List<PsSet> psLoopList = ((PsLoop) psSet).getContent();

				if (!parsePsList(paraMap, shPulseRamTable, shGradRamTable, comPulseRamTable, map_shapedPulseTable,
						map_shapedGradTable, map_compPulseTable, shPulseList, shGradList, comPulse, psLoopList)) {
					logger.error("Failed to parsePsList.");
					return false;
				}
			}
		}
		return true;
	}

	private boolean parsePsElem(Map<String, Parameter> paraMap, 
			Vector<ShapedPulseTableParam> shPulseRamTable,
			Vector<ShapedGradientTableParam> shGradRamTable, 
			Vector<CompositePulseTableParam> comPulseRamTable,
			Map<String, Vector<SHPPulsePointParam>> map_shapedPulseTable,
			Map<String, Vector<SHPGradientPointParam>> map_shapedGradTable,
			Map<String, CompositePulseTableParam> map_compPulseTable,
			List<String> shPulseList, List<String> shGradList, List<String> comPulse, 
			List<PsElem> psElems) {
		
		// A new evaluator per element list, bound to paraMap, resolves shape names and pulse
		// powers written as expressions.
		ExprEvaluateor evaluateor = new ExprEvaluateor();
		evaluateor.registerAcquParaMap(paraMap);
		for (PsElem elem : psElems) {
			// A null output vector switches a kind off, so one call serves a single pass. The
			// ramIndex stored on the element is the value the new table is about to take as
			// head.index.
			if (elem instanceof PsShapedPulse && shPulseRamTable != null) {
				String shape = (String) evaluateor.evaluate(((PsShapedPulse) elem).shape);
				((PsShapedPulse) elem).ramIndex = ramIndex;
				// When the name is already listed, the element keeps the current ramIndex and no
				// table is built.
				if (shPulseList.contains(shape))
					continue;
				
				ShapedPulseTableParam baseParam = new ShapedPulseTableParam();
				if (!readShapedPulse(baseParam, shape)) {
					logger.error("Failed to readShapedPulse.");
					return false;
				}
				
				// Index and point count are set only after the shape is read, so a failed read
				// leaves ramIndex unchanged.
				baseParam.head.index = ramIndex++;
				baseParam.head.points = baseParam.shpPulsePoints.size();
				
				shPulseRamTable.add(baseParam);
				// The map is keyed by the evaluated shape name, so a repeated name replaces the
				// earlier point vector while the RAM vector keeps both tables.
				map_shapedPulseTable.put(shape, baseParam.shpPulsePoints);
			} 
			else if (elem instanceof PsRfDetectPulse && shPulseRamTable != null) {
				// Handled like a shaped pulse: the shape goes into the same shaped-pulse vector
				// and map.
				String shape = (String) evaluateor.evaluate(((PsRfDetectPulse) elem).shape);
				((PsRfDetectPulse) elem).ramIndex = ramIndex;
				if (shPulseList.contains(shape))
					continue;
				
				ShapedPulseTableParam baseParam = new ShapedPulseTableParam();
				if (!readShapedPulse(baseParam, shape)) {
					logger.error("Failed to readShapedPulse.");
					return false;
				}
				
				baseParam.head.index = ramIndex++;
				baseParam.head.points = baseParam.shpPulsePoints.size();
				
				shPulseRamTable.add(baseParam);
				map_shapedPulseTable.put(shape, baseParam.shpPulsePoints);
			} 
			else if (elem instanceof PsShapedGradient && shGradRamTable != null) {
				// Gradient shapes use their own vector and map but the same ramIndex counter as
				// every other table.
				String shape = (String) evaluateor.evaluate(((PsShapedGradient) elem).shape);
				((PsShapedGradient)  elem).ramIndex = ramIndex;
				if (shGradList.contains(shape))
					continue;
				// shapedGradient 
				ShapedGradientTableParam baseParam = new ShapedGradientTableParam();
				if (!readShapedGradient(baseParam, shape)) {
					logger.error("Failed to readShapedGradient");
					return false;
				}
				
				baseParam.head.index = ramIndex++;
				baseParam.head.points = baseParam.shpGradPoints.size();
				
				shGradRamTable.add(baseParam);
				map_shapedGradTable.put(shape, baseParam.shpGradPoints);
			} 
			else if (elem instanceof PsComposite && comPulseRamTable != null) {
				// The composite name is used as written, not evaluated; names ending in .pso are
				// looked up in pslib, all others in shapelib.
				String shape = ((PsComposite) elem).shape;
				((PsComposite)  elem).ramIndex = ramIndex;
				
				List<PsElem> elemList = new ArrayList<PsElem>();
				if (!readCompositeTableParam(elemList, shape)) {
					logger.error("Failed to readCompositeTableParam.");
					return false;
				}
				
				// channelNo is copied from the element and head.index is assigned before the
				// elements are generated, so ramIndex advances even if a later step fails.
				CompositePulseTableParam compositePulseTableParam = new CompositePulseTableParam();
				compositePulseTableParam.channelNo = elem.channelNo;
				compositePulseTableParam.head.index = ramIndex++;
				
				if (!genInterfaceElem(compositePulseTableParam, elemList, evaluateor)) {
					logger.error("Failed to genInterfaceElem.");
					return false;
				}
			
				// Unlike the decoupling pass, a supercycle that cannot be loaded fails the whole
				// pass; a null or empty result from getSuperCycling skips the step.
				String superCycle = getSuperCycling(shape);
				if ((superCycle != null && !superCycle.isEmpty())) {
					if(!calSuperCycleTable(superCycle, compositePulseTableParam)){
						logger.error("Failed to handle super cycling " + superCycle);
						return false;
					}	
				}				
				
				// The table is added before the insertion step, but it is the same object, so the
				// inserted elements still appear in the vector entry.
				comPulseRamTable.add(compositePulseTableParam);
	
				// isQ2ConsoleVersion selects the insertion rules: pre-delays plus RF blank and
				// unblank elements, or pre-delays with a minimum gap between pulses.
				if (NMRGlobal.getInstance().isQ2ConsoleVersion()){
					if (!insertPredelaysBlanks(paraMap, compositePulseTableParam.compositePulseElem)) {
						logger.error("Failed to insertPredelaysBlanks.");
						return false;
					}
				}
				else {
					if (!insertPredelays(paraMap, compositePulseTableParam.compositePulseElem)){
						logger.error("Failed to insertPredelays.");
						return false;
					}	
				}
				// comppulse points
				compositePulseTableParam.head.points = compositePulseTableParam.compositePulseElem.size();
				// points is counted after insertion, so it includes the added elements; a summed
				// time of 0 leaves compositePulseTime at its default.
				long time = calPulseTime(compositePulseTableParam);
				if (time != 0) {
					compositePulseTableParam.compositePulseTime = time;
				}

				map_compPulseTable.put(shape, compositePulseTableParam);
			}			
			else if (elem instanceof PsDecOn && comPulseRamTable != null) {
				// Decoupling blocks inside the sequence are accepted only when isQ2ConsoleVersion
				// is true; otherwise the whole pass fails.
				if(!NMRGlobal.getInstance().isQ2ConsoleVersion()){
					logger.error("DecOn is only valid in Q2");
					return false;
				}
				
				((PsDecOn)  elem).ramIndex = ramIndex;
				// From here the steps match the composite branch, except that no pre-delays or
				// blanks are inserted.
				String shape = ((PsDecOn) elem).shape;
				
				List<PsElem> elemList = new ArrayList<PsElem>();
				if (!readCompositeTableParam(elemList, shape)) {
					logger.error("Failed to readCompositeTableParam.");
					return false;
				}
				
				CompositePulseTableParam compositePulseTableParam = new CompositePulseTableParam();
				compositePulseTableParam.channelNo = elem.channelNo;
				compositePulseTableParam.head.index = ramIndex++;
				
				if (!genInterfaceElem(compositePulseTableParam, elemList, evaluateor)) {
					logger.error("Failed to genInterfaceElem.");
					return false;
				}
				
				String superCycle = getSuperCycling(shape);
				if ((superCycle != null && !superCycle.isEmpty())) {
					if(!calSuperCycleTable(superCycle, compositePulseTableParam)){
						logger.error("Failed to handle super cycling " + superCycle);
						return false;
					}	
				}				
				
				comPulseRamTable.add(compositePulseTableParam);
				
				// comppulse points
				compositePulseTableParam.head.points = compositePulseTableParam.compositePulseElem.size();
				long time = calPulseTime(compositePulseTableParam);
				if (time != 0) {
					compositePulseTableParam.compositePulseTime = time;
				}

				map_compPulseTable.put(shape, compositePulseTableParam);
			}
		}
		return true;
	}
	
	/**
	 * SAX builder that does not resolve external entities
	 */
	private SAXBuilder newSAXBuilder() {
		// Turns off the external general and parameter entity features on the builder used for
		// every XML parse in this class.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}
	
	private boolean readShapedPulse(ShapedPulseTableParam shapedPulseTableParam, String shape) {
		// Lookup order: text given to setShapeText first, then a file in shapelib whose name
		// equals the shape exactly. No match, or an empty file, fails the read.
		String shapeText = "";
		if (!mapShapeText.containsKey(shape)) {
			logger.debug("map does not contains shape " + shape);

			File file = SystemPathManager.getShapelibPath();
			if (file == null) {
				logger.error("file == null");
				return false;
			}
			
			// listFiles covers only the top level of shapelib, and the first exact name match is
			// read.
			for (File child : file.listFiles()){
            	if (child.getName().equals(shape)){
            		shapeText = FileOperator.readTxtFile(child);
            		break;
            	}
			}
			if (shapeText == null || shapeText.isEmpty()) {
				logger.error("failed to read shaped gradient file");
				return false;
			}
		} else {
			logger.debug("map contains shape " + shape);
			shapeText = mapShapeText.get(shape);
		}
		
		try {
			double maxAmp = 0;
			SAXBuilder builder = newSAXBuilder();
			// Expected layout: root children named shapes, each holding point elements with
			// amplitude, phase and duration attributes. A missing or non-numeric attribute throws,
			// is caught below and fails the read.
			Document document = builder.build(new InputSource(new StringReader(shapeText)));
			Element root = document.getRootElement();

			if (root == null) {
				logger.error("root == null");
				return false;
			}

			List<Element> elements = root.getChildren("shapes");
			for (Element element : elements) {
				List<Element> itElements = element.getChildren();
				for (Element item : itElements) {
					SHPPulsePointParam shpPulsePointParam = new SHPPulsePointParam();
					
					// The largest amplitude is tracked for normalization; it starts at 0, so
					// shapes whose amplitudes are all 0 or negative are left unscaled.
					double amplitude = Double.valueOf(item.getAttributeValue("amplitude"));
					if(maxAmp < amplitude){
						maxAmp = amplitude;
					}
					shpPulsePointParam.ampPercent = amplitude;
					shpPulsePointParam.phase = Double.valueOf(item.getAttributeValue("phase"));
					shpPulsePointParam.timePercent = Double.valueOf(item.getAttributeValue("duration"));

					shapedPulseTableParam.shpPulsePoints.add(shpPulsePointParam);
				}
			}			
			ampNormalization(shapedPulseTableParam, maxAmp);				
		} catch (Exception e) {
			logger.error("parse shape lib failed.");
			return false;
		}
		return true;
	}

	private boolean readShapedGradient(ShapedGradientTableParam shapedGradientTableParam, String shape) {
		String shapeText = "";
		// Same lookup and layout as readShapedPulse, except that gradient points carry no phase
		// attribute.
		if (!mapShapeText.containsKey(shape)) {
			logger.debug("map does not contains shape " + shape);

			File file = SystemPathManager.getShapelibPath();
			if (file == null) {
				logger.error("file == null");
				return false;
			}
			
			for (File child : file.listFiles())
            {
            	if (child.getName().equals(shape)){
            		shapeText = FileOperator.readTxtFile(child);
            		break;
            	}
            }
			
			if (shapeText == null || shapeText.isEmpty()) {
				logger.error("failed to read shaped gradient file");
				return false;
			}
		} else {
			logger.debug("map contains shape " + shape);
			shapeText = mapShapeText.get(shape);
		}
		
		try {
			double maxAmp = 0;
			SAXBuilder builder = newSAXBuilder();
			Document document = builder.build(new InputSource(new StringReader(shapeText)));
			Element root = document.getRootElement();
			if (root == null) {
				logger.error("root == null");
				return false;
			}
			List<Element> elements = root.getChildren("shapes");
			for (Element element : elements) {
				List<Element> itElements = element.getChildren();
				for (Element item : itElements) {

					SHPGradientPointParam shpGradientPointParam = new SHPGradientPointParam();
					
					double amplitude = Double.valueOf(item.getAttributeValue("amplitude"));
					if(maxAmp < amplitude){
						maxAmp = amplitude;
					}					
					shpGradientPointParam.ampPercent = amplitude;
					shpGradientPointParam.timePercent = Double.valueOf(item.getAttributeValue("duration"));

					shapedGradientTableParam.shpGradPoints.add(shpGradientPointParam);
				}
			}		
			ampNormalization(shapedGradientTableParam, maxAmp);			
		} catch (Exception e) {
			logger.error("parse shape lib failed.");
			return false;
		}
		return true;
	}
	
	/**
	 * Divides each point's amplitude by the largest one, so the peak becomes 1.0: amplitudes 20,
	 * 50 and 100 become 0.2, 0.5 and 1.0. A maximum of 0 or less leaves the points unchanged, and
	 * other BaseParam types are ignored.
	 */
	private void ampNormalization(BaseParam baseParam, double maxAmp){
		if (maxAmp <= 0) {
			return;
		}
		if (baseParam instanceof ShapedPulseTableParam) {
			for (SHPPulsePointParam shpPulsePointParam : ((ShapedPulseTableParam) baseParam).shpPulsePoints) {				
				shpPulsePointParam.ampPercent /= maxAmp;
			}
		}
		else if(baseParam instanceof ShapedGradientTableParam){
			for (SHPGradientPointParam shpGradientPointParam : ((ShapedGradientTableParam) baseParam).shpGradPoints) {
				shpGradientPointParam.ampPercent /= maxAmp;
			}			
		}			
	}
	
	private boolean readCompositeTableParam(List<PsElem> psElems, String composite) {

		String shapeText = "";
		// Text from setShapeText comes first; otherwise the exact file name is searched in the top
		// level of pslib or shapelib, and no match or an empty file fails.
		if (!mapShapeText.containsKey(composite)) {
			logger.debug("map contains cmposite shape " + composite);

			File file = null;
			if (composite.endsWith(".pso"))
				file = SystemPathManager.getPslibPath();
			else
				file = SystemPathManager.getShapelibPath();

			if (file == null) {
				logger.error("file == null");
				return false;
			}
			
			for (File child : file.listFiles())
            {
            	if (child.getName().equals(composite)){
            		shapeText = FileOperator.readTxtFile(child);
            		break;
            	}
            }
			
			if (shapeText == null || shapeText.isEmpty()) {
				logger.error("failed to read composite pulse file");
				return false;
			}
		} else {
			logger.debug("map contains composite shape " + composite);
			shapeText = mapShapeText.get(composite);		
		}

		if (!compositePulseLoader(psElems, shapeText)) {
			logger.debug("compositePulseLoader failed.");
			return false;
		}

		return true;
	}

	private boolean compositePulseLoader(List<PsElem> psElems, String shapeText){
		SAXBuilder builder = newSAXBuilder();
		try {
			// Only root children named SequModel are read, and their children become PsElem
			// entries appended to psElems. Any parse error is caught and fails the load.
			Document document = builder.build(new InputSource(new StringReader(shapeText)));
			Element element = document.getRootElement();

			if (element == null) {
				logger.error("composite pulse file is empty.");
				return false;
			}

			List<Element> elements = element.getChildren();
			for (Element child : elements) {
				if (child.getName().equals("SequModel")) {
					if (!parseComposite(child.getChildren(), psElems)) {
						logger.debug("parseComposite failed.");
						return false;
					}
				}
			}
		} catch (Exception e) {
			logger.error("load composite pulse failed.");
			return false;
		}
		return true;
	}
	
	private boolean parseComposite(List<Element> elements, List<PsElem> psElems) {
		// Delay and Pulse elements are copied as raw attribute strings for later evaluation, in
		// document order. Any other element name is logged and skipped, so this always returns
		// true.
		for (Element element : elements) {
			if (element.getName().equals("Delay")) {
				PsDelay delay = new PsDelay();
				delay.duration = element.getAttributeValue("duration");
				psElems.add(delay);
			} else if (element.getName().equals("Pulse")) {
				PsPulse psPulse = new PsPulse();
				
				// align is turned into a dock type by the pulse itself.
				psPulse.dockType = psPulse.getDockType(element.getAttributeValue("align"));
				psPulse.offset = element.getAttributeValue("offset");
				psPulse.power = element.getAttributeValue("power");
				psPulse.duration = element.getAttributeValue("duration");
				psPulse.phase = element.getAttributeValue("phase");

				psElems.add(psPulse);
			} else {
				logger.debug("Elem name: " + element.getName() + "is not support.");
				continue;
			}
		}
		
		return true;
	}
	
	/**
	 * change PsElem to InterfaceElem
	 */
	private boolean genInterfaceElem(CompositePulseTableParam compositePulseTableParam, List<PsElem> elemList, ExprEvaluateor evaluateor){
		PulSeqUtil psInterfUtil = new PulSeqUtil();
		
		// The maximum power is found first because each element is converted relative to it;
		// getMaxPower also rewrites each pulse's power as a plain number.
		Double maxPower = getMaxPower(elemList, evaluateor);
		if(maxPower == null){
			logger.error("failed to get max power.");
			return false;
		}
		
		// errorMsg collects the reason from genElemInterf. A null result is reported to the log
		// and UI and stops the conversion, and elements already converted stay in the table.
		StringBuffer errorMsg = new StringBuffer();
		for(PsElem elem: elemList){
			InterfaceElem interfaceElem = psInterfUtil.genElemInterf(evaluateor, elem, maxPower, errorMsg);
			if(interfaceElem == null){
				logger.error(errorMsg.toString());
				UILog.error(errorMsg.toString());
				return false;
			}
			compositePulseTableParam.compositePulseElem.add(interfaceElem);
		}
		
		return true;
	}	

	private Double getMaxPower(List<PsElem> elemList, ExprEvaluateor evaluateor){
		// Returns 0.0 when the list has no PsPulse elements, and null when any power expression
		// fails to evaluate.
		double maxPower = 0.0;
		
		for (PsElem elem : elemList) {
			if(elem instanceof PsPulse){
				PsPulse pulse = (PsPulse)elem;
				Double evalPower = (Double) evaluateor.evaluate(pulse.power);
				if (evalPower == null) {
					logger.error("failed to evaluate " + pulse.power);
					UILog.error(Messages.PsShapeManager_Failed_Evaluate + pulse.power);
			        return null;
				}
			
				double power = evalPower.doubleValue();
				if(maxPower < power){
					maxPower = power;
				}
				// Writes back the evaluated number, e.g. an expression giving 75.0 becomes the
				// string 75.0, so later evaluation reads a literal.
				pulse.power = String.valueOf(power);
			}
		}		
		return maxPower;
	}
	
	private boolean insertPredelays(Map<String, Parameter> paraMap, Vector<InterfaceElem> compositePulseElem) {
		// The pre-delay length comes from the predelay parameter; without it the step fails.
		if (!paraMap.containsKey("predelay")) {
			logger.error("paraMap does not contains predelay.");
			return false;
		}

		// Converted to base units, then scaled by 1e9 and rounded: 2 with unit u gives 2e-6 and
		// then 2000.
		Double predelay = convert2ActualValue((Double) paraMap.get("predelay").getSingleValue(), paraMap.get("predelay")
				.getUnit());
		long predelayValue = Math.round(predelay * 1e9);

		// prev and prevOfPrev trail the current element, so each type-1 element can see the delay
		// before it and what came before that delay.
		Object prev = null, prevOfPrev = null;
		int i = 0;
		for (Enumeration<InterfaceElem> enumeration = compositePulseElem.elements(); enumeration.hasMoreElements();) {
			InterfaceElem elem = enumeration.nextElement();
			// elemType 0 marks a delay
			if (elem.elemType == 1 && prev != null
					&& ((InterfaceElem) prev).elemType == 0) {
								
				// The gap check applies only when the delay sits between two type-1 elements; a
				// delay at the start is not checked.
				if (prevOfPrev != null && ((InterfaceElem) prevOfPrev).elemType == 1) {
					// between two pulses the delay can not less than 4000ns
					if (((InterfaceDelay) prev).duration < 4000) {
						logger.error("delay between pulses can not less than 4000 , actual is "
								+ ((InterfaceDelay) prev).duration);
						return false;
					}
				}
				
				// A delay shorter than the pre-delay is removed and the pre-delay takes its slot;
				// otherwise the delay is shortened and the pre-delay goes between it and the
				// current element. With a pre-delay of 2000, a delay of 5000 becomes 3000 followed
				// by 2000, while a delay of 1500 is replaced by a pre-delay of 2000.
				int insertAt = i;
				if (((InterfaceDelay) prev).duration < predelayValue) {
					compositePulseElem.remove(prev);
					insertAt--;
				} else {
					((InterfaceDelay) prev).duration -= predelayValue;
				}

				// create new predelay interface
				InterfacePreDelay predelayInterf = new InterfacePreDelay();
				predelayInterf.duration = predelayValue;
				((Vector) compositePulseElem).add(insertAt, predelayInterf);
				prev = predelayInterf;
			}
			// Vector.elements() works by position, so after an insertion the current element is
			// returned once more; prev is then that element itself, not a delay, so no second
			// pre-delay is added.
			prevOfPrev = prev;
			prev = elem;
			i++;
		}
		
		return true;
	}

	private boolean insertPredelaysBlanks(Map<String, Parameter> paraMap, Vector<InterfaceElem> compositePulseElem) {
		// instrument parameters
		Map<String, Double> instrumentParaMap = InstParamManager.getInstance().getInstParam4Q2();
		
		// predelay time
		long predelayValue = 2200;
		// Instrument values, when present, are scaled by 1e9 and truncated; otherwise 2200 and
		// 1000 are used.
		if (instrumentParaMap != null && instrumentParaMap.containsKey("rfunblank")) {
			predelayValue = (long) (instrumentParaMap.get("rfunblank") * 1e9);
		}
		
		// rf blank time
		long rfBlanktime = 1000;
		if (instrumentParaMap != null && instrumentParaMap.containsKey("rfblank")) {
			rfBlanktime = (long) (instrumentParaMap.get("rfblank") * 1e9);
		}
		
		// insert predelay, elemType 0 marks a delay
		int i = 0;
		Object prev = null;
		for (Enumeration<InterfaceElem> enumeration = compositePulseElem.elements(); enumeration.hasMoreElements();) {
			InterfaceElem elem = enumeration.nextElement();
			// Elements of type 1 or 4 that follow a delay get either a pre-delay or, when the
			// delay is too short, an unblank delay.
			if ((elem.elemType == 1 || elem.elemType == 4) && prev != null &&
					((InterfaceElem) prev).elemType == 0) {
								
				
				// The delay must leave room for the pre-delay, an RF blank and a margin of 10;
				// with the defaults the limit is 2200 + 1000 + 10 = 3210. A delay of 3000 is
				// swapped for an unblank delay of the same 3000 and no pre-delay is added, while a
				// delay of 5000 becomes 2800 followed by a 2200 pre-delay.
				if (((InterfaceDelay) prev).duration < predelayValue + rfBlanktime + 10) {
										
					// replace the delay by an unblank delay
					compositePulseElem.remove(prev);
					
					InterfaceUnBlankDelay ubdelayInterf =  new InterfaceUnBlankDelay();
					ubdelayInterf.duration = ((InterfaceDelay) prev).duration;
					((Vector) compositePulseElem).add(i - 1, ubdelayInterf);
					
					// The swap keeps the vector size, so the scan goes on with the current element
					// as prev.
					prev = elem;
					i++;
					continue;
				} 
				else {
					((InterfaceDelay) prev).duration -= predelayValue;
				}

				// create new predelay interface
				InterfacePreDelay predelayInterf = new InterfacePreDelay();
				predelayInterf.duration = predelayValue;
				((Vector) compositePulseElem).add(i, predelayInterf);
				prev = predelayInterf;
			}
			
			Object older = prev;
			prev = elem;
			i++;
		}
		
		
		// insert RfBlank
		int j = 0;
		Object prevElem = null;
		// Second scan, over the vector as changed above: each delay that follows a type-1 or
		// type-4 element loses rfBlanktime, and an RF blank of that length is inserted before it.
		// With the default 1000, a delay of 5000 becomes a 1000 blank followed by a 4000 delay; a
		// delay shorter than 1000 fails the whole step.
		for (Enumeration<InterfaceElem> enumeration = compositePulseElem.elements(); enumeration.hasMoreElements();) {
			InterfaceElem elem = enumeration.nextElement();
			
			if(elem != null && elem.elemType == 0 && prevElem != null && 
					(((InterfaceElem) prevElem).elemType == 1 || 
					((InterfaceElem) prevElem).elemType == 4)) {
				if (((InterfaceDelay) elem).duration < rfBlanktime) {
					logger.error("It is impossible to insert blank, because delay time = " + ((InterfaceDelay) elem).duration);
					return false;
				}
				
				// rfblank
				((InterfaceDelay) elem).duration -= rfBlanktime;			
				InterfaceRFBlank rfBlankInterf = new InterfaceRFBlank();
				rfBlankInterf.duration = rfBlanktime;
				((Vector) compositePulseElem).add(j, rfBlankInterf);
				prevElem = rfBlankInterf;
			}
			Object prevOfPrevElem = prevElem;
			prevElem = elem;
			j++;
		}
		
		// predelay as the beginning of the high block
		if (compositePulseElem.firstElement().elemType == 1
				&& (compositePulseElem.lastElement().elemType == 0 || compositePulseElem.lastElement().elemType == 36)) {
			// Added only when the list starts with a type-1 element and ends with type 0 or 36; it
			// adds predelayValue to the total that calPulseTime later returns.
			InterfacePreDelay predelayInterf = new InterfacePreDelay();
			predelayInterf.duration = predelayValue;
			((Vector) compositePulseElem).add(0, predelayInterf);
		}
				
		return true;
	}
	
	
	/**
	 * Scales by the unit prefix: M and K multiply by 1e6 and 1e3, u and m by 1e-6 and 1e-3, and
	 * STD keeps the value, e.g. 2.5 with m gives 0.0025. A unit not listed also keeps the value.
	 */
	private double convert2ActualValue(double value, ParaUnit unit) {
		double newValue = value;
		switch (unit) {
		case M:
			newValue = value * 1e6;
			break;
		case u:
			newValue = value * 1e-6;
			break;
		case K:
			newValue = value * 1e3;
			break;
		case m:
			newValue = value * 1e-3;
			break;
		case STD:
			newValue = value;
			break;
		}
		return newValue;
	}
	
	/**
	 * dec param handle 
	 */
	private boolean getDecRamInfo(Map<String, Parameter> paraMap, List<DecInfo> decInfos) {
		// decouple param value
		for (int i = 1; i <= 4; i++) {

			// Channel 1 reads decon, dectype and decpw; channels 2 to 4 add the suffix i-1, e.g.
			// channel 3 uses decon2, dectype2 and decpw2. A channel missing any of the three is
			// skipped.
			String decStageName = "decon";
			String decModeName = "dectype";
			String decPw90Name = "decpw";

			if (i > 1) {
				decStageName = decStageName + String.valueOf(i - 1);
				decModeName = decModeName + String.valueOf(i - 1);
				decPw90Name = decPw90Name + String.valueOf(i - 1);
			}
			if (paraMap.containsKey(decStageName) && paraMap.containsKey(decModeName)
					&& paraMap.containsKey(decPw90Name)) {

				// decon and dectype are strings with one character per stage, and decpw is a
				// number.
				String decStageValue = (String) paraMap.get(decStageName).getSingleValue();
				String decModeValue  = (String) paraMap.get(decModeName).getSingleValue();
				Double decPw90Value  = (Double) paraMap.get(decPw90Name).getSingleValue();
				int decStageSize = decStageValue.length();
				int decModeSize = decModeValue.length();
				
				// Pads decon with 'n' to stageIndex + 1 characters so every stage can be read:
				// with stageIndex 3 and decon yn the loop runs for j = 0 and 1 and gives ynnn. A
				// longer decon is left as is.
				for (int j = 0; j <= this.stageIndex - decStageSize; j++) {
					decStageValue += "n";
				}

				// dectype is padded with its last character to the padded decon length, e.g. ab
				// becomes abbb, so stages beyond those listed reuse the last mode.
				char charDecMode = decModeValue.charAt(decModeValue.length() - 1);
				for (int j = 0; j < decStageValue.length() - decModeSize; j++) {
					decModeValue += String.valueOf(charDecMode);
				}
				logger.debug("after append decstage decStageValue " + decStageValue + " decModeValue " + decModeValue);

				// Only stages 0 to stageIndex are examined; characters beyond that are ignored.
				for (int j = 0; j <= this.stageIndex; j++) {
					// decon = 'y'
					if (decStageValue.charAt(j) == 'y') {
						// decoupling is not allowed on a channel that already has elements in this stage
						if (isExistElement(psList, i, j)) {
							logger.error("channels can not decouple when already have elements");
							return false;
						}

						DecInfo decInfo = new DecInfo();
						decInfo.channelNo = i;
						decInfo.decCharMode = decModeValue.charAt(j);
						decInfo.decPw90 = decPw90Value;
						
						// One DecInfo per distinct channel, mode character and pulse width (equal
						// within 1e-8), so several y stages sharing a mode produce a single table.
						boolean isExistDecInfo = false;
						for (int k = 0; k < decInfos.size(); k++) {
							if(decInfos.get(k).channelNo == i && decInfos.get(k).decCharMode == decModeValue.charAt(j) && Math.abs(decInfos.get(k).decPw90 - decPw90Value) < 1e-8) 
								isExistDecInfo = true;
						}
						if(!isExistDecInfo)
							decInfos.add(decInfo);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Appends the pulses of the mode file named decModeName in shapelib to compositePulseElem and
	 * returns the total duration, on the same 1e9-scaled footing as the pulse durations.
	 */
	public long calCompositePulseTime(Map<String, Parameter> paraMap, String decModeName, double decPw90, Vector<InterfaceElem> compositePulseElem){
    	// Returns -1 only when the shapelib path is missing, an adiabatic cycle has no length or the mode file fails to parse. A
    	// mode with no matching file returns 0 and adds no elements. Dec modes are always read
    	// from shapelib files, never from the text given to setShapeText.
    	File file = SystemPathManager.getShapelibPath();
        if (file == null) {
            logger.debug("can not find shapelib file");
            return -1; 
        }
        
        ExprEvaluateor evaluateor = new ExprEvaluateor();
        evaluateor.registerAcquParaMap(paraMap);
        
		Double decPw90Value = decPw90;
		// The pulse width is converted with the unit of the decpw parameter and scaled by 1e9,
		// e.g. 10 with unit u gives 10000; that one unit is used for every channel.
		decPw90Value = convert2ActualValue(decPw90Value, paraMap.get("decpw").getUnit())*1e9;
		 
        double time = 0;
    	double maxPower = 0;
    	// Only the first file with the exact name is used; with no match the loop ends and 0 is
    	// returned.
    	for (File child : file.listFiles())
        {
        	if (child.getName().equals(decModeName)){
        		SAXBuilder builder = newSAXBuilder();
        	    try {
        	        Document document = builder.build(child);

        	        Element root = document.getRootElement();
        	        if (root == null) {
        	            return Math.round(time);
        	        }
        		    boolean isAdiabatic = false;

        		    // A parameters entry named adiabatic with value true, after trimming, selects
        		    // scaling to one cycle; any other value or a missing entry selects scaling by
        		    // 90.
        		    List<Element> elements = root.getChildren("parameters");
        		    for (Element element : elements) {
        	        	
        	        	List<Element> itElements = element.getChildren();
        	        	for (Element item : itElements) {
        	        		
        	        		String name = item.getAttributeValue("name");
        	        		if(name.equals("adiabatic")) {
        	        			String dectype = item.getAttributeValue("value").trim();
        	        			if(dectype.equals("true")){
        	        				isAdiabatic = true;
        	        			}  	
        	        		}
        	        	}       	
        	        }
        		    
        		    if(isAdiabatic){
        		    	// Adiabatic: raw durations are stretched so one full cycle lasts
        		    	// decPw90Value. Durations 1 and 3 give a cycle of 4, and with decPw90Value
        		    	// 10000 the pulses last 2500 and 7500. A cycle of 1e-8 or less fails.
        		    	double oneCycleTime = getTimeOneCycle(root);   		    	
        		    	logger.error("oneCycleTime = " + oneCycleTime);
    			    	if(oneCycleTime <= 1e-8)
    			    		return -1;
    					
    			        List<Element> elements2 = root.getChildren("shapes");
    					for (Element element : elements2) {
    					    List<Element> itElements = element.getChildren();
    					    for (Element item : itElements) {
    					    	String duration = item.getAttributeValue("duration");
    					    	double dur = Double.parseDouble(duration);					    	
    					    	dur = dur * decPw90Value / oneCycleTime;
    					    	time += dur;
    					    	
    					    	double phase = (Double) evaluateor.evaluate(item.getAttributeValue("phase"));
    					    	double power = (Double) evaluateor.evaluate(item.getAttributeValue("amplitude"));
    					    	if(maxPower < power){
    					    		maxPower = power;
    					    	}
    					    	
    					    	InterfacePulse pulse = new InterfacePulse();
    					    	pulse.duration = Math.round(dur);
    					    	pulse.phase = phase;
    					    	// Power is truncated to an int here and again after normalization,
    					    	// e.g. 50.7 becomes 50.
    					    	pulse.power = (int) power;
    					    	compositePulseElem.add(pulse);
    					    }
    					}
    					// The reported time is set to exactly decPw90Value, replacing the sum
    					// built in the loop.
    					time = decPw90Value;		        
        		    }
        		    else {
        				List<Element> elements2 = root.getChildren("shapes");
    					for (Element element : elements2) {
    					    List<Element> itElements = element.getChildren();
    					    for (Element item : itElements) {
    					    	String duration = item.getAttributeValue("duration");
    					    	// Non-adiabatic: each duration expression is divided by 90 and
    					    	// multiplied by the width, e.g. 180 with a width of 10000 gives
    					    	// 20000. The returned time is the rounded sum of the unrounded
    					    	// values.
    					    	double dur = (double) evaluateor.evaluate(duration) / 90.0 * decPw90Value;
    					    	time += dur;; 
    					    	
    					    	double phase = (Double) evaluateor.evaluate(item.getAttributeValue("phase"));
    					    	double power = (Double) evaluateor.evaluate(item.getAttributeValue("amplitude"));
    					    	if(maxPower < power){
    					    		maxPower = power;
    					    	}
    					    	
    					    	InterfacePulse pulse = new InterfacePulse();
    					    	pulse.duration = Math.round(dur);
    					    	pulse.phase = phase;
    					    	pulse.power = (int) power;
    					    	compositePulseElem.add(pulse);
    					    }
    					}
        		    }	        				
        				          				              		   
        	    } catch(Exception e) {
        	    	// On a parse error -1 is returned, and elements
        	    	// already added stay in the vector.
        	    	e.printStackTrace();
        	    	logger.debug("calCompositePulseTime failed.");
        	    	return -1;
        	    }
        		
        	    // normalize the pulse powers to the maximum power
    			for (InterfaceElem elem : compositePulseElem) {
    				// Each power becomes power / maxPower * 1e6, truncated, so the strongest pulse
    				// reads 1000000 and one at half of it 500000. maxPower comes from the
    				// unrounded values, while the stored powers are already truncated.
    				if(elem instanceof InterfacePulse)
    					((InterfacePulse)elem).power = (int) (((InterfacePulse)elem).power / maxPower * 1e6) ; 
    				else
    					logger.debug("Elem Type: " + elem.elemType + "is not support.");
    			}
    			
    			// Runs only for the matching file, and then the search stops.
    			break;
        	}
        } 
        
        return Math.round(time);
    }

	/**
	 * Sums the raw duration attributes of all points under shapes children without evaluation, so
	 * every duration must be a plain number or parsing throws.
	 */
	private double getTimeOneCycle(Element root){
		double oneCycleTime = 0;
		List<Element> elements2 = root.getChildren("shapes");
		for (Element element : elements2) {
		    List<Element> itElements = element.getChildren();
		    for (Element item : itElements) {
		    	String duration = item.getAttributeValue("duration");
		    	double dura = Double.parseDouble(duration);
		    	oneCycleTime += dura;
		    }
		}
		return oneCycleTime;
	}	
	
	/**
	 * Adds up the durations of pulses, delays, pre-delays and RF blanks; any other element type is
	 * logged and adds nothing. A pulse of 3000, a delay of 2000 and a pre-delay of 2000 give 7000.
	 */
	private long calPulseTime(CompositePulseTableParam compositePulseTableParam) {
		long time = 0;
		for (InterfaceElem elem : compositePulseTableParam.compositePulseElem) {
			if(elem instanceof InterfacePulse)
				time += ((InterfacePulse)elem).duration;
			else if(elem instanceof InterfaceDelay)
				time += ((InterfaceDelay)elem).duration;
			else if((Object) elem instanceof InterfacePreDelay)
				time += ((InterfacePreDelay) (Object) elem).duration;
			else if((Object) elem instanceof InterfaceRFBlank)
				time += ((InterfaceRFBlank) (Object) elem).duration;
			else
				logger.debug("Elem Type: " + elem.elemType + "is not support.");
		}
		return time;
	}
	
	/**
	 * Returns the value of the supercycle parameter in the named file, always read from disk. Null
	 * means a null name, a missing directory, a missing root or a parse failure; an empty string
	 * means an empty name, no matching file or no such parameter.
	 */
	private String getSuperCycling(String decMode){
    	
    	if (decMode == null) {
    		logger.error("decMode == null");
    		return null; 
    	}
    	
		if (decMode.isEmpty()) {
			logger.debug("decMode isEmpty");
    		return ""; 
    	}
		
		boolean isDecModePso = decMode.endsWith(".pso");

		File filePath=  null;
		if(isDecModePso)
			filePath =  SystemPathManager.getPslibPath();
		else
			filePath =  SystemPathManager.getShapelibPath();

        if (filePath == null) {
            logger.debug("can not find shapelib file");
            return null; 
        }
        
        for (File child : filePath.listFiles()) {
        	if (child.getName().equals(decMode)){
        		SAXBuilder builder = newSAXBuilder();
        	    try {
        	        Document document = builder.build(child);        	        
        	        Element root = document.getRootElement();
	        	        if (root == null) {
	        	        	logger.debug("root of xml document is null.");
        	            	return null;
        	        }
    			    List<Element> elements = root.getChildren("parameters");
    			    for (Element element : elements) {
    		        	
    		        	List<Element> itElements = element.getChildren();
    		        	for (Element item : itElements) {
    		        		
    		        		String name = item.getAttributeValue("name");
    		        		if(name.equals("supercycle")) {
    		        			return item.getAttributeValue("value");
    		        		} 	    			
    		        	}       	
    		        }       	              				              		   
        	    } catch(Exception e) {
        	    	e.printStackTrace();
        	    	logger.debug("calCompositePulseTime failed.");
        	    	return null;
        	    }
        	}
        }    
		return "";    
	}
	
	/**
	 * Replaces supercycles with the pulses in shapelib/supercycle under the given name. Each
	 * shapes child of the root is one pulse with its attributes on that element; duration and
	 * amplitude are multiplied by 1000 and truncated, so 2.5 and 0.8 give 2500 and 800.
	 */
	private boolean calSuperCycleTable(String superCycle, CompositePulseTableParam compositePulseTableParam){
		logger.debug("calculate super cycling " + superCycle);
		
		File shapeLibPath = SystemPathManager.getShapelibPath();							
		File superCyclePath = new File(shapeLibPath,"supercycle"); 
		if (superCyclePath== null || !superCyclePath.exists()) {
			logger.error("There is no directory supercycle");
    		return false; 
    	}
		
		// Cleared only after the directory check, so a missing directory keeps the old list. With
		// no matching file the list stays empty and true is returned.
		compositePulseTableParam.supercycles.clear();
        for (File child : superCyclePath.listFiles()) {
        	if (child.getName().equals(superCycle)){
        		SAXBuilder builder = newSAXBuilder();        		
        	    try {
        	        Document document = builder.build(child);        	        
        	        Element root = document.getRootElement();
	        	        if (root == null) {
	        	        	logger.debug("root of xml document is null.");
        	            	return false;
        	        }
        	        
    			    List<Element> elements = root.getChildren("shapes");
    			    for (Element element : elements) {    		        	
    		        	double duration = Double.parseDouble(element.getAttributeValue("duration"));
    		        	double phase = Double.parseDouble(element.getAttributeValue("phase"));
    		        	double power = Double.parseDouble(element.getAttributeValue("amplitude"));
    		        	
    		        	InterfacePulse pulse = new InterfacePulse();
    		        	pulse.duration = (long) (duration * 1000);
    		        	pulse.phase = phase;
    		        	pulse.power = (int) (power * 1000);
    		        	compositePulseTableParam.supercycles.add(pulse);
    		        }      					       	              				              		   
        	    } catch(Exception e) {
        	    	e.printStackTrace();
        	    	logger.debug("calCompositePulseTime failed.");
        	    	return false;
        	    }
        	}
        } 
        return true;
	}
	
	/**
	 * Determine if psList already have element on channel-stage
	 */
	private boolean isExistElement(List<PsSet> psList, int channelNo, int stage) {		
		// An empty list counts as having no element.
		if (psList.isEmpty()) {
			logger.error("psList is empty");
			return false;
		}
		// Time slices count only when their own stage index equals stage; if, loop and hard-loop
		// blocks are searched recursively, and the first hit returns true.
		for (PsSet psSet : psList) {
			if (psSet instanceof PsTimeSlice) {
				PsTimeSlice psTimeSlice = (PsTimeSlice) psSet;
				if (psTimeSlice.getStageIndex() == stage) {
					if (isTimeSliceExistElem((PsTimeSlice) psSet, channelNo))
						return true;
				}
			} else if (psSet instanceof PsIf) {
				if (isExistElement(((PsIf) psSet).getContent(), channelNo, stage) == true)
					return true;
			} else if (psSet instanceof PsLoop) {
				if (isExistElement(((PsLoop) psSet).getContent(), channelNo, stage) == true)
					return true;
			} 
			else if (psSet instanceof PsHardLoop){
				if (isExistElement(((PsHardLoop) psSet).getContent(), channelNo, stage) == true)
					return true;
			}
		}

		return false;
	}

	/**
	 * Determine if timeslice exist element on channel
	 */
	private boolean isTimeSliceExistElem(PsTimeSlice psTimeSlice, int channelNo) {
		// True only when the slice has a non-empty element list for the channel; a missing map,
		// channel or list is logged and reported as no element.
		Map<Integer, List<PsElem>> psChannelMap = psTimeSlice.getPsChannelMap();
		if (psChannelMap == null || psChannelMap.isEmpty()) {
			logger.error("psChannelMap == null || psChannelMap.isEmpty()");
			return false;
		}
		if (!psChannelMap.containsKey(channelNo)) {
			logger.error("psChannelMap do not contains " + channelNo);
			return false;
		}

		List<PsElem> psElemList = psChannelMap.get(channelNo);
		if (psElemList.isEmpty()) {
			logger.error("psElemList is empty.");
			return false;
		}

		return true;
	}
}
