/*
 * Static helpers for tune parameters: building file names and paths, turning the nuclear list to
 * and from a persisted string, copying values between a ParameterSet and a TuneParam package, and
 * writing a default parameter XML file. Power and gain are stored in the set in units ten times
 * smaller than in TuneParam: getTunePkg multiplies by 10 and updataTuneParam divides by 10.
 * setTunevalue writes into the nonglobal set held by TuneParamManager, and isInNuclears reads the
 * persisted list through TunePrefUtil.
 */
package com.solrotra.nmr.instrument.tune.param;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.tune.pref.TunePrefUtil;
import com.solrotra.nmr.instrument.tune.pref.tableview.NuclearWrapper;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class TuneParamUtil {
    private static Logger log = LoggerFactory.getLogger(TuneParamUtil.class);



    /**
     * Example: getFilePath("./system", ".ini") returns "./system/TuneParam.ini".
     */
    public static String getFilePath(String dir, String format) {
        StringBuffer path = new StringBuffer();
        path.append(dir);
        path.append('/');
        path.append(TuneParamConst.PARAM_FILE_NAME);
        path.append(format);
        return path.toString();
    }

    /**
     * Example: getFileName(".xml") returns "TuneParam.xml", the name initParams looks for in the
     * probe path.
     */
    public static String getFileName(String format) {
        StringBuffer name = new StringBuffer();
        name.append(TuneParamConst.PARAM_FILE_NAME);
        name.append(format);
        return name.toString();
    }

    /**
     * Class.getResourceAsStream treats a path starting with '/' as rooted at the classpath and any
     * other path as relative to this class's package, and it returns null when nothing is found.
     */
    public static InputStream getParamInputStream(String paramPath) {
        return TuneParamUtil.class.getResourceAsStream(paramPath);
    }

    /**
     * An unknown nuclear, and an empty combo, both give index 0.
     */
    public static int getComboIndex(Combo combo, String nuclear) {
        int index = combo.indexOf(nuclear);
        return index >= 0 ? index : 0;
    }


    public static List<NuclearWrapper> persist2ModelNuclear(String persistElem) {
        List<NuclearWrapper> list = new ArrayList<NuclearWrapper>();
        String[] elems = persistElem.split("[@]+");
        for (int i = 0; i < elems.length; i++) {
            if (!elems[i].isEmpty()) {
                String[] elemArray = elems[i].split("[ ]+");
                if (elemArray.length == 4) {
                    NuclearWrapper elem = new NuclearWrapper(elemArray[0], Double.valueOf(elemArray[1]), Double.valueOf(elemArray[2]), elemArray[3]);
                    list.add(elem);
                } else {
                    log.warn("Nulcear persist parameter's format error!");
                }
            }
        }
        return list;
    }

    /**
     * Inverse of persist2ModelNuclear. Each record is wrapped in '@' on both sides, and an empty
     * list gives "". Fields must contain no spaces or '@' to read back intact.
     */
    public static String model2PersistNuclear(List<NuclearWrapper> modelElem) {
        Iterator<NuclearWrapper> iterator = modelElem.iterator();
        StringBuffer persistElem = new StringBuffer();
        while (iterator.hasNext()) {
            NuclearWrapper elem = iterator.next();
            // Adjacent records are joined as "@@", which the "[@]+" split in persist2ModelNuclear
            // reads as a single separator.
            persistElem.append("@");
            persistElem.append(elem.getNuclear());
            persistElem.append(" ");
            persistElem.append(elem.getUscale());
            persistElem.append(" ");
            persistElem.append(elem.getRatio());
            persistElem.append(" ");
            persistElem.append(elem.getSpin());
            persistElem.append("@");
        }

        return persistElem.toString();
    }

    /**
     * The names come back in list order, one for each wrapper.
     */
    public static String[] getNuclearNames(List<NuclearWrapper> nuclearList) {
        String[] nuclearNames = new String[nuclearList.size()];
        for (int i = 0; i < nuclearNames.length; i++) {
            nuclearNames[i] = nuclearList.get(i).getNuclear();
        }
        return nuclearNames;
    }

    /**
     * The frequency depends on the global lock frequency as well as the nuclear, so a change to
     * the lock frequency changes the result.
     */
    public static double getNuclearFrq(String nuclear) {
        double lockFreqMHz = NmrGlobal.getInstance().getLockFreq();
        return NMRUtil.getNuclearFrqWithFreqOffset(nuclear, lockFreqMHz);
    }

    /**
     * Needs all five of frequency, sweep width, power, gain and points; if any one is missing, it
     * logs and returns null. The casts run outside the try, so a parameter of another type throws
     * ClassCastException to the caller. Each value goes through String.valueOf and is parsed
     * again, so a text such as "5.0" fails Short.parseShort and also gives null.
     */
    public static TuneParam getTunePkg(ParameterSet params) {
        TuneParam tuneParam = new TuneParam();
        ParameterDouble tuneFreqPara = (ParameterDouble) params.getParameter(TuneParamConst.PARAM_NAME_TUNEFRQ);
        if (tuneFreqPara == null) {
            log.error("tuneFreqPara == null");
            return null;
        }
        ParameterDouble tuneSwPara = (ParameterDouble) params.getParameter(TuneParamConst.PARAM_NAME_TUNESW);
        if (tuneSwPara == null) {
            log.error("tuneSwPara == null");
            return null;
        }

        ParameterInt tunePwrPara = (ParameterInt) params.getParameter(TuneParamConst.PARAM_NAME_TUNEPOWER);
        if (tunePwrPara == null) {
            log.error("tunePwrPara == null");
            return null;
        }
        ParameterInt tuneGainPara = (ParameterInt) params.getParameter(TuneParamConst.PARAM_NAME_TUNEGAIN);
        if (tuneGainPara == null) {
            log.error("tuneGainPara == null");
            return null;
        }
        ParameterInt tunePointsPara = (ParameterInt) params.getParameter(TuneParamConst.PARAM_NAME_TUNEPOINT);
        if (tunePointsPara == null) {
            log.error("tunePointsPara == null");
            return null;
        }

        try {
            tuneParam.baseFreq = Double.parseDouble(String.valueOf(tuneFreqPara.getValue()));
            tuneParam.sweepWidth = Double.parseDouble(String.valueOf(tuneSwPara.getValue()));
            // Example: a stored power of 8 becomes 80. The product is worked out as an int and
            // then cast, so stored values above 3276 wrap around in the short.
            tuneParam.power = (short) (Short.parseShort(String.valueOf(tunePwrPara.getValue())) * 10);
            tuneParam.gain = (short) (Short.parseShort(String.valueOf(tuneGainPara.getValue())) * 10);
            tuneParam.points = Short.parseShort(String.valueOf(tunePointsPara.getValue()));
        } catch (Exception e) {
            log.error("failed to get tune parameter");
            return null;
        }

        return tuneParam;
    }

    /**
     * A null parameter gives -1; a value whose text is not numeric throws NumberFormatException.
     */
    public static double getParamValue(Parameter param) {
        if (param == null) {
            return -1;
        }

        return Double.parseDouble(String.valueOf(param.getValue()));
    }

    /**
     * Goes through getNonGlobalParamsSet, so the nonglobal set is built on first use if it does
     * not yet exist.
     */
    public static void setTunevalue(double tunevalue) {
        Parameter tunevalueParam = TuneParamManager.getInstance().getNonGlobalParamsSet().getParameter(TuneParamConst.PARAM_NAME_TUNEVALUE);
        if (tunevalueParam != null) {
            tunevalueParam.setValue(tunevalue);
        } else {
            log.error("tunevalueParam is null");
        }
    }

    /**
     * Writes back only sweep width, power, gain and points, each only when the set contains it.
     * Integer division truncates, so a power of 85 is stored as 8, and getTunePkg would then
     * return 80.
     */
    public static void updataTuneParam(TuneParam param, ParameterSet paramSet) {
        if (paramSet.contains(TuneParamConst.PARAM_NAME_TUNESW)) {
            paramSet.getParameter(TuneParamConst.PARAM_NAME_TUNESW).setValue(param.sweepWidth);
        }
        if (paramSet.contains(TuneParamConst.PARAM_NAME_TUNEPOWER)) {
            paramSet.getParameter(TuneParamConst.PARAM_NAME_TUNEPOWER).setValue((short) (param.power / 10));
        }
        if (paramSet.contains(TuneParamConst.PARAM_NAME_TUNEGAIN)) {
            paramSet.getParameter(TuneParamConst.PARAM_NAME_TUNEGAIN).setValue((short) (param.gain / 10));
        }
        if (paramSet.contains(TuneParamConst.PARAM_NAME_TUNEPOINT)) {
            paramSet.getParameter(TuneParamConst.PARAM_NAME_TUNEPOINT).setValue(param.points);
        }
    }

    /**
     * Rebuilds the list from the persisted preference string on every call. The match is exact and
     * case-sensitive, and a null nuclear throws NullPointerException.
     */
    public static boolean isInNuclears(String nuclear) {
        boolean isInNuclears = false;
        String[]  nuclears = getNuclearNames(persist2ModelNuclear(TunePrefUtil.getNuc()));
        for (int i = 0; i < nuclears.length; i++) {
            if (nuclear.equals(nuclears[i])) {
                isInNuclears = true;
                break;
            }
        }
        return isInNuclears;
    }

    /**
     * True only when the parameter exists, has an attribute map and the map holds the key; the
     * attribute's value is not checked.
     */
    public static boolean checkAttributes(Parameter param, String attributeName){
        if (param == null) {
            return false;
        }
        if(param.getAttributes() == null){
            return false;
        }

        if(!param.getAttributes().containsKey(attributeName)) {
            return false;
        }

        return true;
    }

    /**
     * Writes the default tune parameters to the given XML file.
     * @param filePath target file
     * @return true if the file was written
     */
    public static boolean setDefaultParams(String filePath) {

        // Builds one "param" element for each name, in the order of the array below, under a
        // single "parameters" root.
        Element root = new Element("parameters");
        Document doc = new Document(root);
        String[] paramNames = { TuneParamConst.PARAM_NAME_TUNENUC, TuneParamConst.PARAM_NAME_TUNEFRQ, TuneParamConst.PARAM_NAME_TUNEGAIN, TuneParamConst.PARAM_NAME_TUNEPOINT, TuneParamConst.PARAM_NAME_TUNEPOWER, TuneParamConst.PARAM_NAME_TUNESW ,TuneParamConst.PARAM_NAME_XMTRNO };

        // The default frequency, gain, power, points and sweep width are the field values of a
        // freshly built TuneParam; the nuclear is fixed to "H1" and xmtrno to "1".
        TuneParam tuneParam = new TuneParam();
        for (String name : paramNames) {
            Element item = new Element("param");
            item.setAttribute("name", name);

            if (name.equals(TuneParamConst.PARAM_NAME_TUNENUC)) {
                item.setAttribute("value", "H1");
                item.setAttribute("type", String.valueOf(ParaValueType.STRING));
            }else if (name.equals(TuneParamConst.PARAM_NAME_TUNEFRQ)) {
                item.setAttribute("value", String.valueOf(tuneParam.baseFreq));
                item.setAttribute("type", String.valueOf(ParaValueType.REAL));
                item.setAttribute("digits", "7");
                item.setAttribute("max", "1000000");
                item.setAttribute("min", "0");
            }else if (name.equals(TuneParamConst.PARAM_NAME_TUNEGAIN)) {
                item.setAttribute("value", String.valueOf(tuneParam.gain));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "100");
                item.setAttribute("min", "0");
            }else if (name.equals(TuneParamConst.PARAM_NAME_TUNEPOWER)) {
                item.setAttribute("value", String.valueOf(tuneParam.power));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "80");
                item.setAttribute("min", "0");
            }else if (name.equals(TuneParamConst.PARAM_NAME_TUNEPOINT)) {
                item.setAttribute("value", String.valueOf(tuneParam.points));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "500");
                item.setAttribute("min", "0");
            }else if (name.equals(TuneParamConst.PARAM_NAME_TUNESW)) {
                item.setAttribute("value", String.valueOf(tuneParam.sweepWidth));
                item.setAttribute("type", String.valueOf(ParaValueType.REAL));
                item.setAttribute("max", "50");
                item.setAttribute("min", "1");
            }else if (name.equals(TuneParamConst.PARAM_NAME_XMTRNO)) {
                item.setAttribute("value", "1");
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "8");
                item.setAttribute("min", "1");
            }

            root.addContent(item);
        }

        XMLOutputter xmlOut = new XMLOutputter();

        // Try-with-resources closes the stream on every path. Any exception, including failure to
        // open the file, returns false and may leave a partly written file.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // Pretty-printed output with UTF-8 as the declared encoding.
            Format f = Format.getPrettyFormat();
            f.setEncoding("UTF-8");
            xmlOut.setFormat(f);
            xmlOut.output(doc, out);
        } catch (Exception e) {
            log.error("write parameter to xml file failed");
            return false;
        }

        return true;
    }
}
