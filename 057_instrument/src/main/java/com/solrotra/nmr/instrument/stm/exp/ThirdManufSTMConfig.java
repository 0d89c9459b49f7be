/*
 * Loads the settings for a third-party tuning and matching setup from an XML file in the probe's
 * directory and keeps them for lookup. loadThirdManufSTMConfig must run first. It finds the file,
 * copying a bundled default when the file is absent, then parses the HB and BB actuator numbers,
 * the optional coarse BB actuators, per-nucleus button steps and per-actuator lap limits into the
 * fields. The getters only read those fields, so before a successful load they return the initial
 * values or empty collections. A load that fails partway keeps whatever it parsed before the
 * failure.
 */
package com.solrotra.nmr.instrument.stm.exp;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

public class ThirdManufSTMConfig {
    private Logger logger = LoggerFactory.getLogger(ThirdManufSTMConfig.class);

    /**
     * Keyed by the names of the nucleus elements under the Tuning child of buttonStep; each value
     * is that element's comma-separated steps, in order.
     */
    private Map<String, List<Integer>> tuningBtnStep = new HashMap<>();

    /**
     * Holds the step lists from every buttonStep child not named Tuning, keyed the same way; a
     * later element with the same nucleus name replaces the earlier list.
     */
    private Map<String, List<Integer>> matchingBtnStep = new HashMap<>();
    /**
     * These initial numbers stay in effect if the file can't be found or parsing stops before the
     * element that sets them is read.
     */
    private int hBTurningActNo = 1;
    private int hBMatchingActNo = 2;
    
    private int bBTurningActNo = 9;
    private int bBMatchingActNo = 3;
    /**
     * Set only from the coarse element's available attribute; the two coarse lists stay empty
     * unless it reads true.
     */
    private boolean isCoarseAvailable = false;
    private List<Integer> bBCoarseTurningActs = new ArrayList<>();
    private List<Integer> bBCoarseMatchingActs = new ArrayList<>();

    // actuator id -> [minLaps, maxLaps]
    private Map<Integer, List<Integer>> actValidLaps = new LinkedHashMap<>();

    /**
     * Returns true only when the whole file parses, including equal list counts under
     * effectiveLaps. A missing probe path, a file still absent after the copy attempt, a missing
     * element (JDOM's getChild gives null, which leads to an exception) or a non-numeric value
     * returns false.
     */
    public boolean loadThirdManufSTMConfig(){
        String probeVersion = CompManager.getInstance()
                .getHardwareModel("probe");
        File configFile = SystemPathManager.getProbePath(
                NMRGlobal.getInstance().getConsoleVersion(), probeVersion);
        if (null == configFile)
            return false;
        String fileName = "thirdManfSTMConfig.xml";
        File thirdManfSTMFile = new File(configFile,fileName);
        // When the probe directory has no copy yet, the bundled default is copied from the
        // resources; the second existence check catches a copy that failed.
        if(!thirdManfSTMFile.exists()){
            ConfigFileManager.copyFileToSystemPath(Activator.class,
                    "/resources/params/" + fileName, configFile.getAbsolutePath());
        }

        if(!thirdManfSTMFile.exists()){
            return false;
        }
        
        try{
            
            SAXBuilder builder = new SAXBuilder();
            // Turns off resolution of external general and parameter entities declared in the
            // file.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(thirdManfSTMFile);
            Element rootEle = doc.getRootElement();
            
            Element bandEle = rootEle.getChild("HB");
            Element tunningMotorEle = bandEle.getChild("TuningActuator");
            hBTurningActNo = Integer.parseInt(tunningMotorEle.getText());
            
            tunningMotorEle = bandEle.getChild("MatchingActuator");
            hBMatchingActNo = Integer.parseInt(tunningMotorEle.getText());
            
            
            bandEle = rootEle.getChild("BB");
            tunningMotorEle = bandEle.getChild("fine").getChild("TuningActuator");
            bBTurningActNo = Integer.parseInt(tunningMotorEle.getText());
            
            tunningMotorEle = bandEle.getChild("fine").getChild("MatchingActuator");
            bBMatchingActNo = Integer.parseInt(tunningMotorEle.getText());
            
            Element coarseEle = bandEle.getChild("coarse");
            // Boolean.parseBoolean yields true only for "true" in any letter case; a missing
            // attribute gives null and so false.
            isCoarseAvailable = Boolean.parseBoolean(coarseEle.getAttributeValue("available"));
            if(isCoarseAvailable){
                tunningMotorEle = coarseEle.getChild("TuningActuator");
                // Text such as "4,5" becomes [4, 5]. parseInt doesn't trim, so "4, 5" throws and
                // the whole load returns false.
                if(!tunningMotorEle.getText().trim().isEmpty()){
                    String[] acts = tunningMotorEle.getText().split("\\,");
                    if(acts.length>0){
                        for(String actNo:acts){
                            bBCoarseTurningActs.add(Integer.parseInt(actNo));
                        }
                    }
                }
                
                tunningMotorEle = coarseEle.getChild("MatchingActuator");
                if(!tunningMotorEle.getText().trim().isEmpty()){
                    String[] acts = tunningMotorEle.getText().split("\\,");
                    if(acts.length>0){
                        for(String actNo:acts){
                            bBCoarseMatchingActs.add(Integer.parseInt(actNo));
                        }
                    }
                }
            }
            
            bandEle = rootEle.getChild("buttonStep");
            List<Element> functionEles = bandEle.getChildren();
            for(Element ele: functionEles){
                String function = ele.getName();
                List<Element> nuclearEles = ele.getChildren();
                for(Element nucEle: nuclearEles){
                    String nuclear = nucEle.getName();
                    // An empty nucleus element adds no entry, so the getters fall back to the
                    // default entry for that nucleus.
                    if(nucEle.getText().trim().isEmpty()){
                        continue;
                    }
                    String[] steps = nucEle.getText().split("\\,");
                    List<Integer> stepList= new ArrayList<>();
                    if(steps.length > 0){
                        for(String step:steps){
                            stepList.add(Integer.parseInt(step));
                        }
                    }
                    // Any function element other than Tuning, whatever its name, goes to the
                    // matching map.
                    if("Tuning".equals(function)){
                        tuningBtnStep.put(nuclear, stepList);
                        continue;
                    }
                    matchingBtnStep.put(nuclear, stepList);
                }
                
            }
            
            bandEle = rootEle.getChild("effectiveLaps");
            Element validActNosEle = bandEle.getChild("validActuatorNo");
            Element maxLapsEle = bandEle.getChild("maxLaps");
            Element minLapsEle = bandEle.getChild("minLaps");
            
            String[] validActNos = validActNosEle.getText().trim().split("\\,");
            String[] maxLaps = maxLapsEle.getText().trim().split("\\,");
            String[] minLaps = minLapsEle.getText().trim().split("\\,");
            // The three lists pair up by position, so differing counts stop the load; the actuator
            // numbers and button steps read above stay set.
            if(!(validActNos.length == maxLaps.length 
                    && validActNos.length == minLaps.length)){
                return false;
            }
            // Example: validActuatorNo "1,2", minLaps "0,5" and maxLaps "10,20" give {1=[0,10],
            // 2=[5,20]}; a repeated actuator id keeps only its last pair.
            for(int i=0; i<validActNos.length; i++){
                List<Integer> validLaps = new ArrayList<>();
                validLaps.add(Integer.parseInt(minLaps[i]));
                validLaps.add(Integer.parseInt(maxLaps[i]));
                int artuatorId = Integer.parseInt(validActNos[i]);
                actValidLaps.put(artuatorId, validLaps);

            }
            
            return true;
        }catch(Exception e){
            logger.error("failed to parase thirdManfSTMConfig.xml"+e.getMessage());
            System.out.println("failed to parase thirdManfSTMConfig.xml");
            return false;
        }
    }

    /**
     * @param nuclear the nucleus name; falls back to the "default" entry
     */
    public List<Integer> getTuningBtnStep(String nuclear) {
        // Returns the nucleus's own list if there is one, else the "default" entry, else null. The
        // stored list itself is returned, so changing it changes the config.
        List<Integer> btnStep = tuningBtnStep.get(nuclear);
        if(null == btnStep){
            btnStep = tuningBtnStep.get("default");
        }
        return btnStep;
    }

    /**
     * @param nuclear the nucleus name; falls back to the "default" entry
     */
    public List<Integer> getMatchingBtnStep(String nuclear) {
        List<Integer> btnStep = matchingBtnStep.get(nuclear);
        if(null == btnStep){
            btnStep = matchingBtnStep.get("default");
        }
        return btnStep;
    }
    
    /**
     * Index 0 gives the minimum laps and index 1 the maximum, in the order the pair was built. An
     * actuator missing from effectiveLaps gives null, and any other index throws
     * IndexOutOfBoundsException. Example: with {1=[0,10]}, (1,1) gives 10 and (2,0) gives null.
     */
    public Integer getActuatorLimitLaps(int actuatorId,int index){
        List<Integer> laps = actValidLaps.get(actuatorId);
        if(null == laps)
            return null;
        return laps.get(index);
    }

    public int gethBTurningActNo() {
        return hBTurningActNo;
    }

    public int gethBMatchingActNo() {
        return hBMatchingActNo;
    }

    public int getbBTurningActNo() {
        return bBTurningActNo;
    }

    public int getbBMatchingActNo() {
        return bBMatchingActNo;
    }

    public boolean isCoarseAvailable() {
        return isCoarseAvailable;
    }

    /**
     * Returns the stored list, which is empty unless coarse was available and the element had
     * text.
     */
    public List<Integer> getbBCoarseTurningActs() {
        return bBCoarseTurningActs;
    }

    public List<Integer> getbBCoarseMatchingActs() {
        return bBCoarseMatchingActs;
    }

    public Map<Integer, List<Integer>> getActValidLaps() {
        return actValidLaps;
    }
};
