/*
 * Assigns hardware to each function channel Fn of an acquisition: a preamplifier layer, an RF
 * power amplifier transmitter number and a receiver number. It does so by matching each Fn's
 * frequency against probe channel ranges from ProbeHeadManager and amplifier ranges from
 * CompManager. Fn 1 reads the parameters "nuc" and "sfrq", and Fn n above 1 reads "nuc(n-1)" and
 * "sfrq(n-1)", taking the first element when a frequency parameter is an array. The allocating
 * methods share one scheme: the lock nucleus is pinned to the lock channel or a lock-capable
 * amplifier, nuclei fitting exactly one free resource claim it next, and nuclei fitting several
 * take what is left, with F19 steered to the layer NMRGlobal configures for it. Each call rebuilds
 * its claimed lists from scratch, so a result depends only on the arguments, the singleton
 * managers' state and map iteration order.
 */
package com.solrotra.nmr.routings;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.Preamplifier;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Keeps no instance state beyond the shared static logger, so separate instances give identical
 * results. Every hardware table is read from the CompManager, ProbeHeadManager and NMRGlobal
 * singletons at call time.
 */
public class RoutingsManager {

    protected static Logger logger = LoggerFactory.getLogger(RoutingsManager.class);

    /**
     * Returns the preamplifier layer for the observe nucleus ("nuc" at "sfrq") after allocating
     * layers to the nuclei of all Fns in usedFns. Returns -1 when parameters are missing, the
     * frequency is negative, or the nucleus ends up with no layer. Example with the lock on probe
     * channel 3, channel 1 covering (100,500) and channel 2 covering (300,700): a nucleus at 600
     * fits only channel 2 and claims its layer in the single pass, so an observe nucleus at 400,
     * which fits both, is left with channel 1's layer.
     */
    public int getObsPreampLayerNo(Map<String, Parameter> paraMap, List<Integer> usedFns) {
        String rfParaName = "sfrq";
        if (paraMap == null || !paraMap.containsKey(rfParaName) || !paraMap.containsKey("nuc")) {
            logger.error("failed to select ObsPreampLayerNo.");
            return -1;
        }
        double freq = -1;
        Parameter sfrq = paraMap.get(rfParaName);
        if (sfrq == null) {
            return -1;
        }
        // A frequency parameter holds either one number or an array of them; only the first array
        // element is used.
        if (!sfrq.IsArray()) {
            freq = (double) sfrq.getValue();
        } else {
            List<Double> list = (List<Double>) sfrq.getValue();
            freq = list.get(0);
        }
        // A negative observe frequency is treated as unusable and ends the search.
        if (freq < 0) {
            logger.error("failed to find frequency.");
            return -1;
        }
        String nucleus = paraMap.get("nuc").getStringValue();
        // All four maps are keyed by nucleus name and keep insertion order, which fixes the order
        // in which the later passes visit nuclei. Two Fns with the same nucleus collapse to one
        // entry, and the later Fn's frequency wins.
        Map<String, Integer> mapNucsFn = new LinkedHashMap<>();
        Map<String, Double> mapFreq = new LinkedHashMap<>();
        Map<String, Boolean> mapMultiAvailable = new LinkedHashMap<>();
        Map<String, Integer> mapSelectedNucsChannel = new LinkedHashMap<>();
        for (int i = 0; i < usedFns.size(); i++) {
            int fn = usedFns.get(i);
            // Fn 1 reuses the observe values already read. Any other Fn n needs both "nuc(n-1)"
            // and "sfrq(n-1)", and a missing one aborts the whole call with -1.
            if (fn == 1) {
                mapNucsFn.put(nucleus, fn);
                mapFreq.put(nucleus, freq);
            } else {
                String nuc_name = "nuc" + (fn - 1);
                if (paraMap.get(nuc_name) == null || paraMap.get(rfParaName + (fn - 1)) == null) {
                    return -1;
                }
                String nuc_value = paraMap.get(nuc_name).getStringValue();
                mapNucsFn.put(nuc_value, fn);
                double tmp_frq = -1;
                Parameter sfrq2 = paraMap.get(rfParaName + (fn - 1));
                if (!sfrq2.IsArray()) {
                    tmp_frq = (double) sfrq2.getValue();
                } else {
                    List<Double> list = (List<Double>) sfrq2.getValue();
                    tmp_frq = list.get(0);
                }
                mapFreq.put(nuc_value, tmp_frq);
            }
        }
        // The lock probe channel is excluded from every range search below; only the lock nucleus
        // is routed to it, through lockPreampLayerNo.
        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        int lockPreampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(lockProbeChannNo);
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        mapMultiAvailable.clear();
        //validate channel range
        for (String itNuc : mapFreq.keySet()) {
            // The lock nucleus is never marked multi-available, so the single pass always routes
            // it to the lock layer.
            if (itNuc.equals(NMRGlobal.getInstance().getLockNucleus())) continue;
            double tempFrequency = mapFreq.get(itNuc);
            boolean multiAvailableFlag = false;
            // Hits are counted per range rather than per channel. The first range strictly
            // containing the frequency sets the flag and each further one marks the nucleus, so
            // two matching ranges on one channel also count. A frequency equal to a range bound
            // lies outside that range.
            for (int k = 1; k <= probeChanNum; k++) {
                if (k == lockProbeChannNo) continue;
                List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                for (int m = 0; m < channFreqRanges.size(); m++) {
                    float[] range = channFreqRanges.get(m);
                    if (range != null && range.length == 2) {
                        if (range[0] < tempFrequency && tempFrequency < range[1]) {
                            if (multiAvailableFlag) {
                                mapMultiAvailable.put(itNuc, multiAvailableFlag);
                            }
                            multiAvailableFlag = true;
                        }
                    }
                }
            }
        }
        // When the observe nucleus is the lock nucleus the answer is fixed and no allocation is
        // needed.
        if (nucleus.equals(NMRGlobal.getInstance().getLockNucleus())) {
            return lockPreampLayerNo;
        } else {
            // listChanns collects the layers claimed so far; the multi pass below skips any layer
            // already in it.
            List<Integer> listChanns = new LinkedList<>();
            mapSelectedNucsChannel.clear();
            //single available
            for (String itNuc : mapFreq.keySet()) {
                // An unmarked nucleus fits at most one non-lock range, so it gets at most one
                // layer. A nucleus fitting no range gets no entry and yields -1 if it is the
                // observe nucleus.
                if (!mapMultiAvailable.containsKey(itNuc)) {
                    if (itNuc.equals(NMRGlobal.getInstance().getLockNucleus())) {
                        mapSelectedNucsChannel.put(itNuc, lockPreampLayerNo);
                        listChanns.add(lockPreampLayerNo);
                        continue;
                    }
                    double tmpFreq = mapFreq.get(itNuc);
                    for (int k = 1; k <= probeChanNum; k++) {
                        List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                        for (int m = 0; m < channFreqRanges.size(); m++) {
                            float[] range = channFreqRanges.get(m);
                            if (k != lockProbeChannNo && range != null && range.length == 2) {
                                if (range[0] < tmpFreq && tmpFreq < range[1]) {
                                    int preampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(k);
                                    mapSelectedNucsChannel.put(itNuc, preampLayerNo);
                                    listChanns.add(preampLayerNo);
                                }
                            }
                        }
                    }
                }
            }
            // Multi-available nuclei are handled after all single ones, so they only pick from
            // layers the single ones left. They go in map insertion order, and each claim narrows
            // the next nucleus's choice.
            List<Integer> listTempChanns = new LinkedList<>();
            for (String itNuc : mapMultiAvailable.keySet()) {
                listTempChanns.clear();
                //if multiAvailable in mapMultiAvailable,then find channel
                if (mapMultiAvailable.containsKey(itNuc)) {
                    double tmpFreq = mapFreq.get(itNuc);
                    for (int k = 1; k <= probeChanNum; k++) {
                        List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                        int preampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(k);
                        for (int m = 0; m < channFreqRanges.size(); m++) {
                            float[] range = channFreqRanges.get(m);
                            // Candidates are the layers of non-lock channels that are not yet
                            // claimed and have a range strictly containing the frequency, gathered
                            // in ascending channel order.
                            if (k != lockProbeChannNo && !listChanns.contains(preampLayerNo)
                                    && range != null && range.length == 2) {
                                if (range[0] < tmpFreq && tmpFreq < range[1]) {
                                    listTempChanns.add(preampLayerNo);
                                }
                            }
                        }
                    }
                    // One candidate is taken as is. With several, F19 gets the layer NMRGlobal
                    // configures for it and any other nucleus gets the first candidate, from the
                    // lowest channel number. With none, the nucleus stays unassigned.
                    if (listTempChanns.size() == 1) {
                        mapSelectedNucsChannel.put(itNuc, listTempChanns.get(0));
                        listChanns.add(listTempChanns.get(0));
                    } else if (listTempChanns.size() > 1) {
                        if (itNuc.equals("F19")) {
                            int F19Channel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
                            mapSelectedNucsChannel.put(itNuc, F19Channel);
                            listChanns.add(F19Channel);
                        } else {
                            mapSelectedNucsChannel.put(itNuc, listTempChanns.get(0));
                            listChanns.add(listTempChanns.get(0));
                        }
                    }
                }
            }
            // Only the observe nucleus's entry is returned; the other assignments serve to narrow
            // its choice.
            if (mapSelectedNucsChannel.containsKey(nucleus)) {
                return mapSelectedNucsChannel.get(nucleus);
            }
            return -1;
        }
    }

    /**
     * Runs the same allocation as getObsPreampLayerNo, but takes the nucleus-to-frequency map
     * directly, so the caller's map order decides which multi-available nucleus picks first.
     * Returns the lock layer for the lock nucleus, otherwise the layer allocated to nucleus, or -1
     * when mapFreq lacks it or no range fits.
     */
    public int getPreampNo(String nucleus, Map<String, Double> mapFreq) {

        logger.debug("nucleus " + nucleus + " mapFreq.size() " + mapFreq.size());

        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        int lockPreampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(lockProbeChannNo);
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        Map<String, Boolean> mapMultiAvailable = new LinkedHashMap<>();
        Map<String, Integer> mapSelectedNucsChannel = new LinkedHashMap<>();
        mapMultiAvailable.clear();
        //validate channel range
        for (String itNuc : mapFreq.keySet()) {
            // The lock nucleus is left unmarked here so that the single pass pins it to the lock
            // layer.
            if (itNuc.equals(NMRGlobal.getInstance().getLockNucleus())) continue;
            double tempFrequency = mapFreq.get(itNuc);
            boolean multiAvailableFlag = false;
            for (int k = 1; k <= probeChanNum; k++) {
                if (k == lockProbeChannNo) continue;
                List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                for (int m = 0; m < channFreqRanges.size(); m++) {
                    float[] range = channFreqRanges.get(m);
                    if (range != null && range.length == 2) {
                        // Bounds are strict; a second matching range, even one on the same
                        // channel, marks the nucleus as multi-available.
                        if (range[0] < tempFrequency && tempFrequency < range[1]) {
                            if (multiAvailableFlag) {
                                mapMultiAvailable.put(itNuc, multiAvailableFlag);
                            }
                            multiAvailableFlag = true;
                        }
                    }
                }
            }
        }
        // The lock nucleus short-circuits before any allocation work.
        if (nucleus.equals(NMRGlobal.getInstance().getLockNucleus())) {
            return lockPreampLayerNo;
        } else {
            List<Integer> listChanns = new LinkedList<>();
            mapSelectedNucsChannel.clear();
            //single available
            for (String itNuc : mapFreq.keySet()) {
                // Unmarked nuclei claim their one fitting layer first, so marked nuclei can only
                // choose among what remains.
                if (!mapMultiAvailable.containsKey(itNuc)) {
                    if (itNuc.equals(NMRGlobal.getInstance().getLockNucleus())) {
                        mapSelectedNucsChannel.put(itNuc, lockPreampLayerNo);
                        listChanns.add(lockPreampLayerNo);
                        continue;
                    }
                    double tmpFreq = mapFreq.get(itNuc);
                    for (int k = 1; k <= probeChanNum; k++) {
                        List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                        for (int m = 0; m < channFreqRanges.size(); m++) {
                            float[] range = channFreqRanges.get(m);
                            if (k != lockProbeChannNo && range != null && range.length == 2) {
                                if (range[0] < tmpFreq && tmpFreq < range[1]) {
                                    int preampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(k);
                                    mapSelectedNucsChannel.put(itNuc, preampLayerNo);
                                    listChanns.add(preampLayerNo);
                                }
                            }
                        }
                    }
                }
            }
            List<Integer> listTempChanns = new LinkedList<>();
            // Marked nuclei choose in map insertion order among layers of free non-lock channels
            // that strictly contain their frequency.
            for (String itNuc : mapMultiAvailable.keySet()) {
                listTempChanns.clear();
                //if multiAvailable in mapMultiAvailable,then find channel
                if (mapMultiAvailable.containsKey(itNuc)) {
                    double tmpFreq = mapFreq.get(itNuc);
                    for (int k = 1; k <= probeChanNum; k++) {
                        List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                        int preampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(k);
                        for (int m = 0; m < channFreqRanges.size(); m++) {
                            float[] range = channFreqRanges.get(m);
                            if (k != lockProbeChannNo && !listChanns.contains(preampLayerNo)
                                    && range != null && range.length == 2) {
                                if (range[0] < tmpFreq && tmpFreq < range[1]) {
                                    listTempChanns.add(preampLayerNo);
                                }
                            }
                        }
                    }
                    // A lone candidate is taken; with several, F19 uses its configured layer and
                    // any other nucleus takes the lowest-numbered channel's layer.
                    if (listTempChanns.size() == 1) {
                        mapSelectedNucsChannel.put(itNuc, listTempChanns.get(0));
                        listChanns.add(listTempChanns.get(0));
                    } else if (listTempChanns.size() > 1) {
                        if (itNuc.equals("F19")) {
                            int F19Channel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
                            mapSelectedNucsChannel.put(itNuc, F19Channel);
                            listChanns.add(F19Channel);
                        } else {
                            mapSelectedNucsChannel.put(itNuc, listTempChanns.get(0));
                            listChanns.add(listTempChanns.get(0));
                        }
                    }
                }
            }
            // -1 here means nucleus was absent from mapFreq or no free layer covered its
            // frequency.
            if (mapSelectedNucsChannel.containsKey(nucleus)) {
                return mapSelectedNucsChannel.get(nucleus);
            }
            return -1;
        }
    }

    /**
     * Selects the transmitter for function channel Fn.
     * Two situations are considered:
     * a. exclusive xmtr for specific nucleus
     * b. none-exclusive xmtr for specific nucleus with multi-support
     */
    public int getXmtrNoByFn(int Fn, List<Integer> usedFns, Map<String, Parameter> paraMap) {
        // Fn must be one of usedFns, else -1. The whole transmitter allocation for every used Fn
        // is rerun on each call, and the method returns as soon as Fn receives an amplifier. It
        // returns -1 when a frequency parameter is missing, the amplifier map is null, or Fn gets
        // none.
        if (!usedFns.contains(Fn)) return -1;

        // Copied so the sort below reorders a private list rather than the caller's.
        List<Integer> usedTempFns = new ArrayList<>();
        for (int i = 0; i < usedFns.size(); i++) {
            usedTempFns.add(usedFns.get(i));
        }
        List<String> listNucs = new ArrayList<>();
        List<Double> listFreqs = new ArrayList<>();
        String rfParaName, nucParaName;
        double freq = 0.0;
        for (int i = 0; i < usedTempFns.size(); i++) {
            rfParaName = "sfrq";
            nucParaName = "nuc";
            if (usedTempFns.get(i) > 1) {
                rfParaName += String.valueOf(usedTempFns.get(i) - 1);
                nucParaName += String.valueOf(usedTempFns.get(i) - 1);
            }
            Parameter parameter_freq = paraMap.get(rfParaName);
            Parameter parameter_nuc = paraMap.get(nucParaName);
            // A missing nucleus parameter becomes an empty name so that listNucs stays
            // index-aligned with listFreqs and usedTempFns. All such Fns then share that one name
            // in the multi-available map.
            if (parameter_nuc != null) {
                String nucValue = parameter_nuc.getStringValue();
                listNucs.add(nucValue);
            } else {
                listNucs.add("");
            }
            // A missing frequency aborts the whole allocation, even when it belongs to an Fn other
            // than the requested one.
            if (parameter_freq == null) {
                return -1;
            }
            if (!parameter_freq.IsArray()) {
                freq = (double) parameter_freq.getValue();
            } else {
                List<Double> list = (List<Double>) parameter_freq.getValue();
                freq = list.get(0);
            }
            listFreqs.add(freq);
        }
        //re-arrange frequency descending
        if (listFreqs.size() > 1) {
            // Bubble sort to descending frequency, swapping the three parallel lists together so
            // index i still describes one Fn. The strict comparison keeps equal frequencies in
            // usedFns order. Example: 100, 400 and 250 for F1, F2 and F3 end as 400, 250 and 100
            // for F2, F3 and F1, so higher frequencies claim amplifiers first.
            for (int i = 0; i < listFreqs.size(); i++) {
                for (int j = 0; j < listFreqs.size() - 1 - i; j++) {
                    if (listFreqs.get(j) < listFreqs.get(j + 1)) {
                        double temp = listFreqs.get(j);
                        double temp2 = listFreqs.get(j + 1);
                        int tempFn = usedTempFns.get(j);
                        int tempFn2 = usedTempFns.get(j + 1);
                        String temp_nucleus = listNucs.get(j);
                        String temp_nucleus2 = listNucs.get(j + 1);

                        listFreqs.set(j, temp2);
                        listFreqs.set(j + 1, temp);
                        usedTempFns.set(j, tempFn2);
                        usedTempFns.set(j + 1, tempFn);
                        listNucs.set(j, temp_nucleus2);
                        listNucs.set(j + 1, temp_nucleus);
                    }
                }
            }
        }
        // Where several amplifiers qualify, this map's iteration order decides which one wins.
        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        if (rfPwrAmp == null) return -1;
        List<Integer> listSelXmtrNo = new ArrayList<>();
        List<String> listSelNucs = new ArrayList<>();
        //set lock nucleus to lock capable transmitter ,if exist
        if (listNucs.contains(NMRGlobal.getInstance().getLockNucleus())) {
            for (int i = 0; i < listNucs.size(); i++) {
                for (String key : rfPwrAmp.keySet()) {
                    RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                    if (listNucs.get(i).equals(NMRGlobal.getInstance().getLockNucleus()) && comPowerAmp.containsLock) {
                        listSelXmtrNo.add(comPowerAmp.xmtrno);
                        listSelNucs.add(NMRGlobal.getInstance().getLockNucleus());
                        if (usedTempFns.get(i) == Fn) return comPowerAmp.xmtrno;
                        break;
                    }
                }
            }
        }
        Map<String, Boolean> mapMultiAvailable = new LinkedHashMap<>();
        //mark nuclei whose frequency fits more than one transmitter
        for (int i = 0; i < listFreqs.size(); i++) {
            double freqTemp = listFreqs.get(i);
            boolean multiAvailableFlag = false;
            for (String key : rfPwrAmp.keySet()) {
                RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                // Amplifier ranges are half-open, with freqmin inclusive and freqmax exclusive,
                // unlike the strict probe ranges. The flag turns true on any covering amplifier,
                // claimed or not, and a later covering amplifier that is still free marks the
                // nucleus. Example: with amplifier 1 covering [10,700) and amplifier 2 covering
                // [10,200), a nucleus at 150 is marked and one at 500 is not.
                if (comPowerAmp.freqmin <= freqTemp && freqTemp < comPowerAmp.freqmax) {
                    if (!listSelXmtrNo.contains(comPowerAmp.xmtrno)) {
                        if (multiAvailableFlag) {
                            mapMultiAvailable.put(listNucs.get(i), true);
                        }
                    }
                    multiAvailableFlag = true;
                }
            }
        }
        // Single pass in descending frequency: an unmarked nucleus has at most one free covering
        // amplifier and claims it here. In the example above, the nucleus at 500 takes amplifier
        // 1.
        for (int i = 0; i < listFreqs.size(); i++) {
            double freqTemp = listFreqs.get(i);
            for (String key : rfPwrAmp.keySet()) {
                RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                if (comPowerAmp.freqmin <= freqTemp && freqTemp < comPowerAmp.freqmax) {
                    if (!listSelXmtrNo.contains(comPowerAmp.xmtrno) && !mapMultiAvailable.containsKey(listNucs.get(i))) {
                        listSelXmtrNo.add(comPowerAmp.xmtrno);
                        if (usedTempFns.get(i) == Fn) return comPowerAmp.xmtrno;
                    }
                }
            }
        }

        //last priority freq in range with multi-support
        List<Integer> listXmtrNos = new LinkedList<Integer>();
        // Marked nuclei choose last, from amplifiers still free. One candidate is taken as is;
        // with several, the first in map order is taken, except that F19 takes the transmitter
        // paired with its configured preamp layer, which may be -1. Continuing the example, the
        // nucleus at 150 finds only amplifier 2 free and takes it.
        for (int i = 0; i < listFreqs.size(); i++) {
            listXmtrNos.clear();
            if (mapMultiAvailable.containsKey(listNucs.get(i))) {
                double tmpFreq = listFreqs.get(i);
                for (String key : rfPwrAmp.keySet()) {
                    RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                    if (comPowerAmp.freqmin <= tmpFreq && tmpFreq < comPowerAmp.freqmax
                            && !listSelXmtrNo.contains(comPowerAmp.xmtrno)) {
                        listXmtrNos.add(comPowerAmp.xmtrno);
                    }
                }
                if (listXmtrNos.size() == 1) {
                    listSelXmtrNo.add(listXmtrNos.get(0));
                    if (usedTempFns.get(i) == Fn) return listXmtrNos.get(0);
                } else if (listXmtrNos.size() > 1) {
                    int xmtrNo = listXmtrNos.get(0);
                    if (listNucs.get(i).equals("F19")) {
                        int F19Channel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
                        xmtrNo = getXmtrNoByPreampNo(F19Channel);
                    }
                    listSelXmtrNo.add(xmtrNo);
                    if (usedTempFns.get(i) == Fn) return xmtrNo;
                }
            }
        }
        // Reached when Fn's frequency fits no free amplifier at its turn.
        return -1;
    }

    /**
     * Runs the same three-stage transmitter allocation as getXmtrNoByFn, but on caller-supplied
     * lists of nucleus names and frequencies. These are used in the given order without sorting,
     * and the request is identified by nucleus name. listNucs must be index-aligned with listFreqs
     * and at least as long; a nucleus appearing twice is answered at its first claim.
     */
    public int getXmtrNo(String nuc, List<String> listNucs, List<Double> listFreqs) {

        logger.debug("getXmtrNo for nuc " + nuc);

        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        if (rfPwrAmp == null) return -1;
        List<Integer> listSelXmtrNo = new ArrayList<>();
        List<String> listSelNucs = new ArrayList<>();
        String lockNuc = NMRGlobal.getInstance().getLockNucleus();
        //set lock nucleus to lock capable transmitter ,if exist
        if (listNucs.contains(lockNuc)) {
            for (int i = 0; i < listNucs.size(); i++) {
                for (String key : rfPwrAmp.keySet()) {
                    RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                    if (listNucs.get(i).equals(NMRGlobal.getInstance().getLockNucleus()) && comPowerAmp.containsLock) {
                        listSelXmtrNo.add(comPowerAmp.xmtrno);
                        listSelNucs.add(NMRGlobal.getInstance().getLockNucleus());
                        if (nuc.equals(lockNuc)) return comPowerAmp.xmtrno;
                        break;
                    }
                }
            }
        }
        Map<String, Boolean> mapMultiAvailable = new LinkedHashMap<>();
        //mark nuclei whose frequency fits more than one transmitter
        for (int i = 0; i < listFreqs.size(); i++) {
            double freqTemp = listFreqs.get(i);
            boolean multiAvailableFlag = false;
            for (String key : rfPwrAmp.keySet()) {
                RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                // Same marking rule as getXmtrNoByFn: the amplifier range is half-open, and a
                // second covering amplifier that is still free marks the nucleus.
                if (comPowerAmp.freqmin <= freqTemp && freqTemp < comPowerAmp.freqmax) {
                    if (!listSelXmtrNo.contains(comPowerAmp.xmtrno)) {
                        if (multiAvailableFlag) {
                            mapMultiAvailable.put(listNucs.get(i), true);
                        }
                    }
                    multiAvailableFlag = true;
                }
            }
        }
        // Unmarked nuclei claim their single free covering amplifier in list order before any
        // marked nucleus chooses.
        for (int i = 0; i < listFreqs.size(); i++) {
            double freqTemp = listFreqs.get(i);
            for (String key : rfPwrAmp.keySet()) {
                RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                if (comPowerAmp.freqmin <= freqTemp && freqTemp < comPowerAmp.freqmax) {
                    if (!listSelXmtrNo.contains(comPowerAmp.xmtrno) && !mapMultiAvailable.containsKey(listNucs.get(i))) {
                        listSelXmtrNo.add(comPowerAmp.xmtrno);
                        if (listNucs.get(i).equals(nuc)) return comPowerAmp.xmtrno;
                    }
                }
            }
        }

        //last priority freq in range with multi-support
        List<Integer> listXmtrNos = new LinkedList<Integer>();
        for (int i = 0; i < listFreqs.size(); i++) {
            listXmtrNos.clear();
            // Marked nuclei take what is left: a lone free candidate, otherwise the first in map
            // order, or for F19 the transmitter behind its configured preamp layer.
            if (mapMultiAvailable.containsKey(listNucs.get(i))) {
                double tmpFreq = listFreqs.get(i);
                for (String key : rfPwrAmp.keySet()) {
                    RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(key);
                    if (comPowerAmp.freqmin <= tmpFreq && tmpFreq < comPowerAmp.freqmax
                            && !listSelXmtrNo.contains(comPowerAmp.xmtrno)) {
                        listXmtrNos.add(comPowerAmp.xmtrno);
                    }
                }
                if (listXmtrNos.size() == 1) {
                    listSelXmtrNo.add(listXmtrNos.get(0));
                    if (listNucs.get(i).equals(nuc)) return listXmtrNos.get(0);
                } else if (listXmtrNos.size() > 1) {
                    int xmtrNo = listXmtrNos.get(0);
                    if (listNucs.get(i).equals("F19")) {
                        int F19Channel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
                        // A fresh instance behaves exactly like this one, since the class keeps no
                        // instance state.
                        RoutingsManager routing = new RoutingsManager();
                        xmtrNo = routing.getXmtrNoByPreampNo(F19Channel);
                    }

                    listSelXmtrNo.add(xmtrNo);
                    if (listNucs.get(i).equals(nuc)) return xmtrNo;
                }
            }
        }
        // -1 when nuc is absent from listNucs or found no free amplifier.
        return -1;
    }


    /**
     * Returns the receiver number for Fn, which must be in transFns or recvFns, by allocating
     * non-lock probe channels to every Fn in either list. Transmit-only Fns claim channels too, so
     * they shape what receive Fns get. Returns -1 on a missing frequency or when Fn gets no
     * channel.
     */
    public int getRecvNoByFn(int Fn, List<Integer> transFns, List<Integer> recvFns, Map<String, Parameter> paraMap) {
        if (!transFns.contains(Fn) && !recvFns.contains(Fn)) return -1;
        String nucleusName = "nuc";
        String lockNucName = NMRGlobal.getInstance().getLockNucleus();
        // A "D" parameter, when present, replaces the global lock nucleus name for this call; its
        // single value must be a String.
        if (paraMap.containsKey("D")) {
            lockNucName = (String) paraMap.get("D").getSingleValue();
        }
        // Union of both lists without duplicates, transmit Fns first, collected into a new list
        // that the sort may reorder.
        List<Integer> usedTempFns = Stream.of(transFns, recvFns).flatMap(Collection::stream).distinct().collect(Collectors.toList());
        List<Double> listFreqs = new ArrayList<>();
        String freqParaName;
        double freq = 0.0;
        for (int i = 0; i < usedTempFns.size(); i++) {
            freqParaName = "sfrq";
            if (usedTempFns.get(i) > 1) {
                freqParaName += String.valueOf(usedTempFns.get(i) - 1);
            }
            Parameter parameter = paraMap.get(freqParaName);
            if (parameter == null) {
                return -1;
            }
            if (!parameter.IsArray()) {
                freq = (double) parameter.getValue();
            } else {
                List<Double> list = (List<Double>) parameter.getValue();
                freq = list.get(0);
            }
            listFreqs.add(freq);
        }

        //re-arrange frequency in descending mode
        if (listFreqs.size() > 1) {
            // Same descending bubble sort as in getXmtrNoByFn, keeping Fns aligned with their
            // frequencies; equal frequencies keep union order.
            for (int i = 0; i < listFreqs.size(); i++) {
                for (int j = 0; j < listFreqs.size() - 1 - i; j++) {
                    if (listFreqs.get(j) < listFreqs.get(j + 1)) {
                        double temp = listFreqs.get(j);
                        double temp2 = listFreqs.get(j + 1);
                        int tempFn = usedTempFns.get(j);
                        int tempFn2 = usedTempFns.get(j + 1);
                        listFreqs.set(j, temp2);
                        listFreqs.set(j + 1, temp);
                        usedTempFns.set(j, tempFn2);
                        usedTempFns.set(j + 1, tempFn);
                    }
                }
            }
        }

        // Probe channels claimed so far. The lock channel is never added, because the lock nucleus
        // reads from it without claiming it.
        List<Integer> listSelProbeChanNo = new ArrayList<>();

        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        for (int i = 0; i < listFreqs.size(); i++) {
            nucleusName = "nuc";
            if (usedTempFns.get(i) > 1) {
                nucleusName = nucleusName + String.valueOf(usedTempFns.get(i) - 1);
            }
            // An Fn without a nucleus parameter is skipped in both passes and can never get a
            // receiver.
            if (paraMap.containsKey(nucleusName)) {
                String nuc = (String) paraMap.get(nucleusName).getSingleValue();
                //fixed channel for lock
                if (nuc.equals(lockNucName)) {
                    // The lock nucleus's receiver comes straight from the lock probe channel.
                    if (usedTempFns.get(i) == Fn) return ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(lockProbeChannNo);
                } else {
                    double freq2 = listFreqs.get(i);
                    // First pass: a frequency covered by at most one non-lock channel takes that
                    // channel if it is free. If another Fn already holds it, this Fn gets nothing.
                    if (!this.isMultiAvailable(freq2)) {
                        for (int k = 1; k <= probeChanNum; k++) {
                            if (k == lockProbeChannNo) continue;
                            List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                            int recvno = ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(k);
                            if (this.containFreq(channFreqRanges, freq2)) {
                                if (!listSelProbeChanNo.contains(k)) {
                                    listSelProbeChanNo.add(k);
                                    if (usedTempFns.get(i) == Fn) return recvno;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        }
        // Second pass, for frequencies that several non-lock channels cover: each takes the
        // lowest-numbered free covering channel. Example: channels 1 and 2 both cover 400 and
        // channel 1 was claimed in the first pass, so an Fn at 400 gets channel 2.
        for (int i = 0; i < listFreqs.size(); i++) {
            nucleusName = "nuc";
            if (usedTempFns.get(i) > 1) {
                nucleusName = nucleusName + String.valueOf(usedTempFns.get(i) - 1);
            }
            if (!paraMap.containsKey(nucleusName)) continue;
            String nuc = (String) paraMap.get(nucleusName).getSingleValue();
            double freq2 = listFreqs.get(i);
            if (this.isMultiAvailable(freq2)) {
                for (int k = 1; k <= probeChanNum; k++) {
                    if (k == lockProbeChannNo) continue;
                    List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                    int recvno = ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(k);
                    if (this.containFreq(channFreqRanges, freq2)) {
                        // While more than one free channel still covers the frequency, F19 is
                        // steered to the probe channel of the configured F19 preamp layer. Any
                        // other nucleus, and F19 once only one free channel is left, takes the
                        // current channel if unclaimed.
                        if (nuc.equals("F19") && this.isMultiExcludeChann(freq2, listSelProbeChanNo)) {
                            int F19Channel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
                            int F19Channo = ProbeHeadManager.getInstance().getProbeChanNoByPreampLayerNo(F19Channel);
                            // The inner loop is left after the first covering channel either way,
                            // so when the F19 channel is already claimed, F19 gets no receiver on
                            // this path.
                            if (!listSelProbeChanNo.contains(F19Channo)) {
                                listSelProbeChanNo.add(F19Channo);
                                if (usedTempFns.get(i) == Fn) return ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(F19Channo);
                            }
                            break;
                        }
                        if (!listSelProbeChanNo.contains(k)) {
                            listSelProbeChanNo.add(k);
                            if (usedTempFns.get(i) == Fn) return recvno;
                            break;
                        }
                    }
                }
            }
        }
        // -1 when Fn's frequency found no free covering channel in either pass.
        return -1;
    }

    /**
     * Receiver lookup for one nucleus that claims nothing, so two nuclei may get the same
     * receiver. The lock nucleus gets the lock channel's receiver, and F19 always gets the
     * receiver behind its configured preamp layer, whatever freq is. Any other nucleus gets the
     * lowest-numbered non-lock channel with a range strictly containing freq, or -1.
     */
    public int getRecvNoByFreq(String nuc, double freq) {
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        if (nuc.equals(NMRGlobal.getInstance().getLockNucleus())) {
            return ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(lockProbeChannNo);
        }
        if (nuc.equals("F19")) {
            int f19PreampLayerNo = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
            int f19ProbeNo = ProbeHeadManager.getInstance().getProbeChanNoByPreampLayerNo(f19PreampLayerNo);
            int f19RecvNo = ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(f19ProbeNo);
            return f19RecvNo;
        }
        for (int i = 1; i <= probeChanNum; i++) {
            if (i == lockProbeChannNo) continue;
            List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(i);
            for (int j = 0; j < channFreqRanges.size(); j++) {
                float[] range = channFreqRanges.get(j);
                if (range != null && range.length == 2) {
                    if (range[0] < freq && freq < range[1]) {
                        return ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(i);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Fills listPreampLayers and listRecvs as parallel lists, with one entry per receive Fn that
     * gets a channel, using the same two-pass channel allocation as getRecvNoByFn. Entries are
     * appended, never cleared. Returns false on a missing frequency or a null preamp map, before
     * anything is appended; otherwise true, even if some receive Fns got no channel.
     */
    public boolean getPreampRecvTable(List<Integer> listPreampLayers, List<Integer> listRecvs, List<Integer> transFns, List<Integer> recvFns, Map<String, Parameter> paraMap) {

        logger.debug("getMixerRecvTable transFns " + transFns.toString() + " recvFns " + recvFns.toString());

        // Transmit Fns come first, then receive Fns not already present, so transmit Fns win ties
        // in the sort.
        List<Integer> usedTempFns = new ArrayList<>();
        for (int i = 0; i < transFns.size(); i++) {
            usedTempFns.add(transFns.get(i));
        }
        for (int i = 0; i < recvFns.size(); i++) {
            if (!usedTempFns.contains(recvFns.get(i))) {
                usedTempFns.add(recvFns.get(i));
            }
        }
        String rfParaName = "sfrq";
        String nucleusName = "nuc";
        // Unlike getRecvNoByFn, there is no "D" override here; the lock nucleus is always the
        // global one.
        String lockNucName = NMRGlobal.getInstance().getLockNucleus();
        List<Double> listFreqs = new ArrayList<>();
        double freq = 0.0;
        for (int i = 0; i < usedTempFns.size(); i++) {
            rfParaName = "sfrq";
            if (usedTempFns.get(i) > 1) {
                rfParaName = rfParaName + String.valueOf(usedTempFns.get(i) - 1);
            }
            Parameter para_freq = paraMap.get(rfParaName);
            if (para_freq == null) {
                return false;
            }
            if (!para_freq.IsArray()) {
                freq = (double) para_freq.getValue();
            } else {
                List<Double> list = (List<Double>) para_freq.getValue();
                freq = list.get(0);
            }
            listFreqs.add(freq);
        }

        //re-arrange frequency in descending mode
        if (listFreqs.size() > 1) {
            for (int i = 0; i < listFreqs.size(); i++) {
                for (int j = 0; j < listFreqs.size() - 1 - i; j++) {
                    if (listFreqs.get(j) < listFreqs.get(j + 1)) {
                        double temp = listFreqs.get(j);
                        double temp2 = listFreqs.get(j + 1);
                        int tempFn = usedTempFns.get(j);
                        int tempFn2 = usedTempFns.get(j + 1);
                        listFreqs.set(j, temp2);
                        listFreqs.set(j + 1, temp);
                        usedTempFns.set(j, tempFn2);
                        usedTempFns.set(j + 1, tempFn);
                    }
                }
            }
        }
        List<Integer> listSelProbeChanNo = new ArrayList<>();
        // Only checked for null; layer, channel and receiver numbers all come from
        // ProbeHeadManager.
        Map<String, Component> preamp = CompManager.getInstance().getPreamp();
        if (preamp == null) return false;
        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        int lockPreampLayerNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(lockProbeChannNo);
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        for (int i = 0; i < listFreqs.size(); i++) {
            nucleusName = "nuc";
            if (usedTempFns.get(i) > 1) {
                nucleusName = nucleusName + String.valueOf(usedTempFns.get(i) - 1);
            }
            if (paraMap.containsKey(nucleusName)) {
                String nuc = (String) paraMap.get(nucleusName).getSingleValue();
                //fixed channel for lock
                if (nuc.equals(lockNucName)) {
                    int lockRecvNo = ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(lockProbeChannNo);
                    // Transmit-only Fns still claim channels below but add no table entries.
                    if (recvFns.contains(usedTempFns.get(i))) {
                        listPreampLayers.add(lockPreampLayerNo);
                        listRecvs.add(lockRecvNo);
                    }
                } else {
                    double freq2 = listFreqs.get(i);
                    boolean multiAvailable = this.isMultiAvailable(freq2);
                    // Entries from this pass, meaning lock and single-available receive Fns in
                    // descending frequency, precede the multi-available ones appended by the next
                    // pass.
                    if (!multiAvailable) {
                        for (int k = 1; k <= probeChanNum; k++) {
                            if (k == lockProbeChannNo) continue;
                            List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                            int recvno = ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(k);
                            if (this.containFreq(channFreqRanges, freq2)) {
                                if (!listSelProbeChanNo.contains(k)) {
                                    listSelProbeChanNo.add(k);
                                    if (recvFns.contains(usedTempFns.get(i))) {
                                        int preampNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(k);
                                        listPreampLayers.add(preampNo);
                                        listRecvs.add(recvno);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Second pass, for frequencies that several non-lock channels cover; each takes the
        // lowest-numbered free covering channel.
        for (int i = 0; i < listFreqs.size(); i++) {
            nucleusName = "nuc";
            if (usedTempFns.get(i) > 1) {
                nucleusName = nucleusName + String.valueOf(usedTempFns.get(i) - 1);
            }
            if (!paraMap.containsKey(nucleusName)) continue;
            String nuc = (String) paraMap.get(nucleusName).getSingleValue();
            double freq2 = listFreqs.get(i);
            boolean multiAvailable = this.isMultiAvailable(freq2);

            if (multiAvailable) {
                for (int k = 1; k <= probeChanNum; k++) {
                    if (k == lockProbeChannNo) continue;
                    List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
                    int recvno = ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(k);
                    if (this.containFreq(channFreqRanges, freq2)) {
                        // While more than one free channel still covers the frequency, F19 is
                        // steered to the configured F19 preamp layer and its probe channel. Any
                        // other nucleus, and F19 once only one free channel is left, takes the
                        // current channel if unclaimed.
                        if (nuc.equals("F19") && this.isMultiExcludeChann(freq2, listSelProbeChanNo)) {
                            int F19PreampChannel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
                            int F19ProbeChan = ProbeHeadManager.getInstance().getProbeChanNoByPreampLayerNo(F19PreampChannel);
                            // If the configured F19 channel is already taken, the break below
                            // leaves F19 without an entry.
                            if (!listSelProbeChanNo.contains(F19ProbeChan)) {
                                if (recvFns.contains(usedTempFns.get(i))) {
                                    listPreampLayers.add(F19PreampChannel);
                                    listRecvs.add(ProbeHeadManager.getInstance().getRecvNoByProbeChanNo(F19ProbeChan));
                                }
                                listSelProbeChanNo.add(F19ProbeChan);
                            }
                            break;
                        }
                        if (!listSelProbeChanNo.contains(k)) {
                            listSelProbeChanNo.add(k);
                            if (recvFns.contains(usedTempFns.get(i))) {
                                int preampNo = ProbeHeadManager.getInstance().getPreampNoByProbeChanNo(k);
                                listPreampLayers.add(preampNo);
                                listRecvs.add(recvno);
                            }
                            break;
                        }

                    }
                }
            }
        }
        // Returned even when some receive Fn found no channel; compare the list sizes with recvFns
        // to detect that.
        return true;
    }

    /**
     * Finds the transmitter wired to a preamp layer by matching the part after the underscore in
     * the preamp id against the same part of each amplifier id. Both ids must split into exactly
     * two parts. Example: ids "a_B" and "c_B" pair up through "B", while "a_B_C" splits into three
     * parts and is rejected.
     */
    public int getXmtrNoByPreampNo(int preampLayerNo) {
        // Layer 5 is treated as the lock layer for the fallback below.
        int xmtrNo = -1, lockPreampLayer = 5;
        String channelLabel = "";
        Map<String, Component> preamp = CompManager.getInstance().getPreamp();
        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        for (String it : preamp.keySet()) {
            Preamplifier pre = (Preamplifier) preamp.get(it);
            // The first preamplifier with the layer supplies the label; a malformed id aborts with
            // -1 at once.
            if (pre.layerno != preampLayerNo) continue;
            String[] preampLabels = pre.id.split("_");
            if (preampLabels.length != 2) {
                logger.error("invalid preamp id " + pre.id);
                return xmtrNo;
            }
            channelLabel = preampLabels[1];
            break;
        }
        // No preamplifier has this layer number.
        if (channelLabel.isEmpty()) {
            logger.error("failed to find channel of preamplifier.");
            return xmtrNo;
        }

        // Any malformed amplifier id met before a match aborts the search with -1.
        for (String it : rfPwrAmp.keySet()) {
            RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(it);
            String[] rfAmpID = comPowerAmp.id.split("_");
            if (rfAmpID.length != 2) {
                logger.error("invalid rf amplifier ID " + comPowerAmp.id);
                return xmtrNo;
            }
            if (rfAmpID[1].equals(channelLabel)) {
                xmtrNo = comPowerAmp.xmtrno;
                break;
            }
        }
        // With no label match, layer 5 falls back to a lock-capable amplifier, and since there is
        // no break the last one in map order wins. Any other layer stays at -1.
        if (xmtrNo == -1 && preampLayerNo == lockPreampLayer) {
            for (String it : rfPwrAmp.keySet()) {
                RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(it);
                if (comPowerAmp.containsLock) {
                    xmtrNo = comPowerAmp.xmtrno;
                }
            }
            return xmtrNo;
        }
        return xmtrNo;
    }

    /**
     * Maps a transmitter number back to the id of the first amplifier carrying it, or an empty
     * string when none does.
     */
    public String getRFAmpIDByXmtrNo(int xmtrNo) {
        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        for (String it : rfPwrAmp.keySet()) {
            RfPwrAmplifier comPowerAmp = (RfPwrAmplifier) rfPwrAmp.get(it);
            if (comPowerAmp.xmtrno == xmtrNo) {
                return comPowerAmp.id;
            }
        }
        return "";
    }

    /**
     * Inverts getXmtrNoByFn by rerunning the full allocation for each used Fn in turn. Returns the
     * first Fn whose transmitter equals xmtrNo, or -1. Passing -1 as xmtrNo matches the first Fn
     * that got no transmitter.
     */
    public int getFnByXmtrNo(int xmtrNo, List<Integer> usedFns, Map<String, Parameter> paraMap) {
        int tempXmtrNo = -1;
        int fnNo = -1;
        for (int i = 0; i < usedFns.size(); i++) {
            tempXmtrNo = this.getXmtrNoByFn(usedFns.get(i), usedFns, paraMap);
            if (tempXmtrNo == xmtrNo) {
                fnNo = usedFns.get(i);
                break;
            }
        }
        return fnNo;
    }


    /**
     * Probe channel of the first preamplifier with this layer number, read from CompManager; -1
     * when the map is null or no layer matches.
     */
    public int getProbeChanNoByPreampLayerNo(int preampLayerNo) {
        Map<String, Component> preamp = CompManager.getInstance().getPreamp();
        if (preamp == null) return -1;
        for (String it : preamp.keySet()) {
            Preamplifier pre = (Preamplifier) preamp.get(it);
            if (pre.layerno == preampLayerNo) {
                return pre.probechann;
            }
        }
        return -1;
    }

    /**
     * Counts channels, not ranges: a non-lock channel counts once if any of its ranges strictly
     * contains freq, and true means at least two channels do.
     */
    public boolean isMultiAvailable(double freq) {
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        int count = 0;
        for (int k = 1; k <= probeChanNum; k++) {
            if (k == lockProbeChannNo) continue;
            List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
            if (this.containFreq(channFreqRanges, freq)) {
                count++;
            }
        }
        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like isMultiAvailable, but skips channels in selectedChannos, so true means at least two
     * covering channels are still free.
     */
    public boolean isMultiExcludeChann(double freq, List<Integer> selectedChannos) {
        int probeChanNum = ProbeHeadManager.getInstance().getProbeChannelNum();
        int lockProbeChannNo = ProbeHeadManager.getInstance().getLockChannelNo();
        int count = 0;
        for (int k = 1; k <= probeChanNum; k++) {
            if (k == lockProbeChannNo) continue;
            if (selectedChannos.contains(k)) continue;
            List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(k);
            if (this.containFreq(channFreqRanges, freq)) {
                count++;
            }
        }
        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the channel's ranges and defers to the list overload.
     */
    private boolean containFreq(int channelNo, double freqTemp) {
        List<float[]> channFreqRanges = ProbeHeadManager.getInstance().getChannelFreqRange(channelNo);
        return this.containFreq(channFreqRanges, freqTemp);
    }

    /**
     * A null or empty list means no coverage. Each array holds a lower bound at index 0 and an
     * upper bound at index 1, both exclusive. Array length and null entries are not checked here,
     * so every entry must hold two values.
     */
    private boolean containFreq(List<float[]> channFreqRanges, double freqTemp) {
        if (channFreqRanges == null || channFreqRanges.size() <= 0) return false;
        for (float[] fs : channFreqRanges) {
            if (freqTemp > fs[0] && freqTemp < fs[1]) {
                return true;
            }
        }
        return false;

    }

    /**
     * Logs at debug level each transmit Fn's transmitter, allocated among transmit Fns only, and
     * each receive Fn's receiver, allocated among both lists. Every logged line reruns a full
     * allocation.
     */
    public void dumpFnXmtrRecv(List<Integer> listTransFns, List<Integer> listRecvFns, Map<String, Parameter> paraMap) {
        logger.debug("******************Fn-Xmtr*********************");
        for (int i = 0; i < listTransFns.size(); i++) {
            int fn = listTransFns.get(i);
            int xmtrNo = this.getXmtrNoByFn(fn, listTransFns, paraMap);
            logger.debug("F" + fn + "----xmtr" + xmtrNo);
        }
        logger.debug("******************Fn-Xmtr end*********************");
        logger.debug("******************Fn-Recv*********************");
        for (int i = 0; i < listRecvFns.size(); i++) {
            int fn = listRecvFns.get(i);
            int recvNo = this.getRecvNoByFn(fn, listTransFns, listRecvFns, paraMap);
            logger.debug("F" + fn + "----recv" + recvNo);
        }
        logger.debug("******************Fn-Recv end*********************");
    }


    /**
     * Inverse of getProbeChanNoByPreampLayerNo: the layer of the first preamplifier wired to
     * probechann, or -1 when the map is null or none matches.
     */
    public int getPrampLayerNo(int probechann) {
        Map<String, Component> preamp = CompManager.getInstance().getPreamp();
        if (preamp == null) return -1;
        for (String key : preamp.keySet()) {
            Preamplifier comPreamp = (Preamplifier) preamp.get(key);
            if (comPreamp.probechann == probechann) {
                return comPreamp.layerno;
            }
        }
        return -1;
    }
}
