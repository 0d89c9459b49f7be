/*
 * Fits measured field-map points to a chosen set of Legendre polynomial components and stores both
 * the fits and the choices. executeDecomposition turns each MagneticPoint into Cartesian
 * coordinates on a helical path, subtracts the first point's frequency and drops points whose
 * weight is not 1. It then solves a least-squares system built from LegendrePolynomial terms for
 * the coefficients. The component set comes from getSelectCoilsList, which reads the selection map
 * held by the MagneticDataManager singleton's DecomposeConfig for the current "magnettype".
 * saveSelectCoilsList changes that same map in memory, and saveDecomposeConfigFile writes it back
 * to the INI file that loadDecomposeConfig reads.
 */
package com.solrotra.nmr.mapper.utils;

import com.solrotra.nmr.algorithm.mapper.allfunction.LegendrePolynomial;
import com.solrotra.nmr.algorithm.mapper.allfunction.MagneticFieldDecomposition;
import com.solrotra.nmr.algorithm.mapper.helper.MathHelper;
import com.solrotra.nmr.algorithm.mapper.util.LegendrePComponent;
import com.solrotra.nmr.algorithm.mapper.util.LegendrePUtil;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.mapper.base.DecomposeConfig;
import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ejml.data.DMatrixRMaj;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DecomposeUtils {
    /**
     * Builds the uppercase component names up to order maxN. It adds every m=0 term for n from 0
     * to maxN first, then for each n the pair for +m and -m, with m from 1 up to min(n, maxM). For
     * maxN=2 and maxM=1 that gives 3 zonal names, then 2 for n=1 and 2 for n=2, 7 in all.
     */
    public static List<String> loadCoilNameByPolynomialComponent(int maxN, int maxM) {
        List<String> coilNames = new ArrayList<>();
        // An azimuthal limit above the order limit yields an empty list rather than a clamped one.
        if (maxM > maxN) {
            return coilNames;
        }
        for (int i = 0; i <= maxN; i++) {
            coilNames.add(LegendrePUtil.getPolynomialComponent(i, 0).toUpperCase());
        }
        for (int i = 1; i <= maxN; i++) {
            for (int j = 1; j <= maxM; j++) {
                // Terms with m greater than n are skipped, so maxM only caps m and never adds
                // names beyond the n-th order.
                if (j <= i) {
                    coilNames.add(LegendrePUtil.getPolynomialComponent(i, j).toUpperCase());
                    coilNames.add(LegendrePUtil.getPolynomialComponent(i, -j).toUpperCase());
                }
            }
        }
        return coilNames;
    }

    /**
     * Returns a map from component name to coefficient, formatted with two decimals, in the order
     * LegendrePolynomial returns the terms; null data gives an empty map. The coefficients solve
     * shim · a = Bz3 through MagneticFieldDecomposition.SVDEquation, where each shim column holds
     * one term's values at the valid points.
     */
    public static Map<String, String> executeDecomposition(MagneticData magneticData, String coilName) {
        Map<String, String> resultMap = new LinkedHashMap<>();
        if (magneticData == null) {
            return resultMap;
        }
        List<MagneticPoint> magneticlist = magneticData.getMagneticlist();
        int Points = magneticlist.size();
        double[] x = new double[Points];
        double[] y = new double[Points];
        double[] z = new double[Points];
        double[][] Bz3 = new double[Points][1];
        List<Integer> validIndexList = new ArrayList<>();
        // 磁场点参数
        double Trajectory_Length = magneticData.getTrajectoryLength();
        double Ref_phi = magneticData.getPhaseAngle(); // 初始相位角
        // Points are taken as evenly spaced along the trajectory. With length 25 and 101 points,
        // deltaz is 0.25 and each step turns the phase by 0.25*360/2.5 = 36 degrees.
        double deltaz = Trajectory_Length / (Points - 1); // 相邻磁场点之间增加的Z坐标
        double deltap = deltaz * 360 / 2.5; // 每个磁场点增加的相位角
        for (int i = 1; i <= Points; i++) {
            // The phase of point i is its accumulated turn minus the reference angle, passed
            // through MathHelper.floorMod with 360 and converted to radians below.
            double stepp = MathHelper.floorMod(deltap * (i - 1) - Ref_phi - 360, 360);
            // Radius and z are both divided by 10 so the coordinates share one scale. Before
            // scaling, z runs symmetrically from -L/2 to +L/2, e.g. -1.25 to 1.25 after scaling
            // for L = 25.
            float stepR = magneticlist.get(i - 1).getRadius() / 10;
            x[i - 1] = stepR * Math.cos(stepp * Math.PI / 180);
            y[i - 1] = stepR * Math.sin(stepp * Math.PI / 180);
            z[i - 1] = (-Trajectory_Length / 2 + deltaz * (i - 1)) / 10;
            Bz3[i - 1][0] = magneticlist.get(i - 1).getFrequency();
            // Only a weight of exactly 1 marks a point as used in the fit. Every point still gets
            // coordinates, so the indices stay aligned with magneticlist.
            if (magneticlist.get(i - 1).getWeight() == 1) {
                validIndexList.add(i - 1);
            }
        }
        // 调整测量数据
        double ref_Bz = Bz3[0][0];
        for (int i = 1; i <= Points; i++) {
            Bz3[i - 1][0] = (Bz3[i - 1][0] - ref_Bz);
        }
        // 将有效磁场点取出来
        if (validIndexList.size() != Points) {
            Points = validIndexList.size();
            double[] tempx = new double[validIndexList.size()];
            double[] tempy = new double[validIndexList.size()];
            double[] tempz = new double[validIndexList.size()];
            double[][] tempBz3 = new double[validIndexList.size()][1];
            int index = 0;
            for (int i = 0; i < validIndexList.size(); i++) {
                index = validIndexList.get(i);
                tempx[i] = x[index];
                tempy[i] = y[index];
                tempz[i] = z[index];
                tempBz3[i][0] = Bz3[index][0];
            }
            x = tempx;
            y = tempy;
            z = tempz;
            Bz3 = tempBz3;
        }
        // The selected names are passed to calcSVDLegendrePolynomial, whose returned terms set the
        // columns of shim and the keys of the result.
        List<String> selections = getSelectCoilsList(coilName);
        // 在当前点位下求解变量系数
        List<LegendrePComponent> PolynomialList = LegendrePolynomial.calcSVDLegendrePolynomial(x, y, z, selections);
        // 根据变量系数对各项所对应的贡献度进行求解
        int grade = PolynomialList.size();
        // There is one row per valid point and one column per returned term; column i is filled
        // from the i-th term's getBs values.
        double[][] shim = new double[Points][grade];
        // shim为各阶勒让德多项式在每个点位的贡献度
        for (int i = 0; i < grade; i++) {
            double[] bs = PolynomialList.get(i).getBs();
            for (int j = 0; j < Points; j++) {
                shim[j][i] = bs[j];
            }
        }
        DMatrixRMaj Bz_shim = new DMatrixRMaj(shim);
        DMatrixRMaj anm3 = MagneticFieldDecomposition.SVDEquation(Bz_shim, new DMatrixRMaj(Bz3));

        // MathHelper.roundn is applied to the whole coefficient vector before formatting.
        anm3 = MathHelper.roundn(anm3, -1);
        // 将所有参与分解的项相关贡献度保存起来
        for (int i = 0; i < PolynomialList.size(); i++) {
            // Locale.ROOT keeps the decimal separator a dot whatever the default locale is, so
            // 1.236 becomes "1.24".
            resultMap.put(PolynomialList.get(i).getName(), String.format(Locale.ROOT, "%.2f", anm3.get(i, 0)));
        }
        return resultMap;
    }
    
    /**
     * Looks up the component list for coilName under the current "magnettype" in the manager's
     * activity map, falling back to that type's "Default" entry. Returns a new empty list when no
     * magnet type is set or the type has no entry, and null when neither coilName nor "Default" is
     * present. Otherwise it returns the list stored in the config itself, so edits to that list
     * change the shared config.
     */
    public static List<String> getSelectCoilsList(String coilName){
    	Map<String, Map<String, List<String>>> coilDefaultSelectMap = MagneticDataManager.getInstance().getDecomConfig().getCoilDefaultSelectMap();
    	List<String> selections = new ArrayList<>();
        if (MagneticDataManager.getInstance().getActivityMap().containsKey("magnettype")) {
            String magnettype = MagneticDataManager.getInstance().getActivityMap().get("magnettype");
            if (coilDefaultSelectMap.containsKey(magnettype)) {
                Map<String, List<String>> map = coilDefaultSelectMap.get(magnettype);
                if (map.containsKey(coilName)) {
                	selections = map.get(coilName);
                } else {
                	selections = map.get("Default");
                }
            }
        }
        return selections;
    }
    
    /**
     * Replaces or adds coilName's list inside the shared config map only. Nothing happens when no
     * magnet type is set or the type has no entry, and the change reaches disk only through
     * saveDecomposeConfigFile.
     */
    public static void saveSelectCoilsList(String coilName, List<String> selections) {
    	Map<String, Map<String, List<String>>> coilDefaultSelectMap = MagneticDataManager.getInstance().getDecomConfig().getCoilDefaultSelectMap();
        if (MagneticDataManager.getInstance().getActivityMap().containsKey("magnettype")) {
            String magnettype = MagneticDataManager.getInstance().getActivityMap().get("magnettype");
            if (coilDefaultSelectMap.containsKey(magnettype)) {
                Map<String, List<String>> map = coilDefaultSelectMap.get(magnettype);
                map.put(coilName, selections);
            }
        }
    }

    /**
     * 保存分解一个布线的系数到文件
     */
    public static boolean saveDecomposeDataToFile(String coilName, DecomposeData data) {
        // Returns false for a null or empty coil name, null data or an I/O error, which is
        // printed. The file goes to
        // <filePath>/fieldmap/<coilName>/decompositions.xml, the layout loadDecomposeData reads.
        if (coilName == null || coilName.isEmpty() || data == null) {
            return false;
        }
        // The base directory comes from MagneticDataManager, whereas loadDecomposeData takes its
        // base as an argument. Both must point at the same directory for a saved file to be found
        // again.
        String path = MagneticDataManager.getInstance().getFilePath() + File.separator;
        path += "fieldmap" + File.separator + coilName;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        path += File.separator + "decompositions.xml";

        Element root = new Element("parameters");
        Document document = new Document(root);

        Element boardsNode = new Element("DataSet");
        double deltaShimming = data.getDeltaShimming();
        // Delta is written in Double's string form and read back with Double.valueOf, so the value
        // survives a save and load exactly.
        boardsNode.setAttribute("Delta", deltaShimming + "");
        root.addContent(boardsNode);

        Map<String, String> resultsMap = data.getResultsMap();
        for (String s : resultsMap.keySet()) {
            Element param = new Element("Data");
            param.setAttribute("Name", s);
            param.setAttribute("Value", resultsMap.get(s));
            boardsNode.addContent(param);
        }

        FileWriter fwriter = null;// 将document写入到输出流

        try {
            Format format = Format.getPrettyFormat();
            format.setEncoding("UTF-8");
            XMLOutputter xmlout = new XMLOutputter(format);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            xmlout.output(document, bo);
            // The XML is first rendered into memory and then written as UTF-8, matching the
            // encoding the XML header declares.
            fwriter = new FileWriter(path, StandardCharsets.UTF_8);
            fwriter.write(bo.toString("UTF-8"));
            // The writer is closed here and again in finally. The second close has no effect on a
            // writer that is already closed, but it covers the path where write throws.
            fwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return true;

    }

    /**
     * Reads the file saveDecomposeDataToFile writes, under path/fieldmap/coilName. A null or empty
     * name, a missing file or any parse failure yields a DecomposeData whose delta and results
     * were never set here, and the exception is dropped.
     */
    public static DecomposeData loadDecomposeData(String coilName, String path) {
        DecomposeData data = new DecomposeData();
        if (coilName == null || coilName.isEmpty()) {
            return data;
        }
        path += File.separator;
        path += "fieldmap" + File.separator + coilName + File.separator + "decompositions.xml";
        File file = new File(path);

        if (!file.exists()) {
            return data;
        }

        Map<String, String> resultMap = new LinkedHashMap<>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            SAXBuilder sb = new SAXBuilder();
            // 禁止DOCTYPE,防止外部实体注入
            sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = sb.build(in);
            Element root = doc.getRootElement(); // 找到根节点

            double delta = 0;
            List<?> boardsItemList = root.getChildren("DataSet"); // 获得根节点下所有DataSet节点
            for (int i = 0; i < boardsItemList.size(); i++) {
                // 读取每个DataSet的Delta及其子节点的属性值
                Element boardsItem = (Element) boardsItemList.get(i);
                // With several DataSet elements, the last Delta wins and the Data entries are
                // merged, with later names overwriting earlier ones. A missing Delta throws and
                // lands in the catch with nothing set on data.
                delta = Double.valueOf(boardsItem.getAttributeValue("Delta"));
                // Every child element is read whatever its tag name, and a child without Name or
                // Value puts a null key or value into the map.
                List<?> paramsItemList = boardsItem.getChildren();
                for (int k = 0; k < paramsItemList.size(); k++) {
                    Element paramItem = (Element) paramsItemList.get(k);
                    String name = paramItem.getAttributeValue("Name");
                    String value = paramItem.getAttributeValue("Value");
                    resultMap.put(name, value);
                }
            }
            data.setDeltaShimming(delta);
            data.setResultsMap(resultMap);
            return data;
        } catch (Exception e) {
            return data;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the INI file: section "MaxOrder" gives N and M, and each section named like a key of
     * magnetType maps coil names to comma-separated component lists. Sections with other names are
     * ignored. Only IOException is caught, and it returns a config on which nothing from the file
     * was set. A missing MaxOrder section, or an N or M that is not a number, throws out of this
     * method.
     */
    public static DecomposeConfig loadDecomposeConfig(String decConfigpath, Map<String, String> magnetType) {
        DecomposeConfig config = new DecomposeConfig();
        IniConfigIO iniConfigIO = new IniConfigIO();
        try{
            LinkedHashMap<String, NMRProperties> configData = iniConfigIO.read(decConfigpath);
            NMRProperties nmrProperties = configData.get("MaxOrder");
            config.setMaxN(Integer.parseInt(nmrProperties.get("N")));
            config.setMaxM(Integer.parseInt(nmrProperties.get("M")));
            Map<String, Map<String, List<String>>> defaultSelections = new HashMap<>();
            for (String typeName : magnetType.keySet()) {
                if (configData.containsKey(typeName)) {
                    String[] selectionscoilNames = null;
                    Map<String, List<String>> selectCoilsMap = new LinkedHashMap<>();
                    nmrProperties = configData.get(typeName);
                    for (String coilName : nmrProperties.keySet()) {
                        // trim applies to the whole value only, so "Z1, Z2" yields "Z1" and " Z2".
                        // Arrays.asList gives a fixed-size list, so a later add or remove on it
                        // throws.
                        selectionscoilNames = nmrProperties.get(coilName).trim().split(",");
                        selectCoilsMap.put(coilName, Arrays.asList(selectionscoilNames));
                    }
                    defaultSelections.put(typeName, selectCoilsMap);
                }
            }
            config.setCoilDefaultSelectMap(defaultSelections);
            config.loadDecomposeComponent();
        } catch (IOException e){
            // 读取失败时返回默认配置
        }

        return config;
    }

    /**
     * Writes the inverse of loadDecomposeConfig: a "MaxOrder" section with N and M, then one
     * section for each magnet type known to MagneticDataManager that has entries in the config.
     * Types that are not in the manager's map are not written. Returns the result of
     * IniConfigIO.write.
     */
    public static boolean saveDecomposeConfigFile(String decConfigpath, DecomposeConfig decomConfig) {
        IniConfigIO iniConfigIO = new IniConfigIO();
        LinkedHashMap<String, NMRProperties> specInfo = new LinkedHashMap<>();
        NMRProperties items = new NMRProperties();
        items.put("N", "" + decomConfig.getMaxN());
        items.put("M", "" + decomConfig.getMaxM());
        specInfo.put("MaxOrder", items);

        Map<String, List<String>> temp = null;
        
        Map<String, String> magnetType = MagneticDataManager.getInstance().getMagnetType();        
        Map<String, Map<String, List<String>>> coilDefaultSelectMap = decomConfig.getCoilDefaultSelectMap();
        for (String typeName : magnetType.keySet()) {
            if (coilDefaultSelectMap.containsKey(typeName)) {
                NMRProperties selections = new NMRProperties();
                List<String> comp = null;
                temp = coilDefaultSelectMap.get(typeName);
                for (String coilName : temp.keySet()) {
                	comp = temp.get(coilName);
                    String selection = "";
                    // Lists are joined with commas and no spaces, so ["Z1","Z2"] becomes "Z1,Z2".
                    // A null list is written as an empty value, which reloads as a list holding
                    // one empty string.
                    if (comp != null) {
                        for (int i = 0; i < comp.size(); i++) {
                            selection += comp.get(i);
                            if (i < comp.size() - 1) {
                                selection += ",";
                            }
                        }
                    }
                    selections.put(coilName, selection);
                }
                specInfo.put(typeName, selections);
            }
        }
        return iniConfigIO.write(decConfigpath, specInfo);

    }

    /**
     * Writes the first column of Bz3 to a fixed absolute file path, one value per line with CRLF
     * endings, replacing any earlier contents. Errors are only printed.
     */
    public static void saveDecomposeResultToTxt(double[][] Bz3) {
        //将result写入txt中
        File writename = new File("G:/SpinStudioJ/mapper交接文档/mapper项目资料/阶段2-Mapper_Test_20211208-硫酸/freq/spinstudioJ_Mapper_data.txt");
        try {
            if (!writename.exists()) {
                writename.createNewFile(); // 文件不存在时创建新文件
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(writename));
            for (int i = 0; i < Bz3.length; i++) { // 利用循环写入多个字符串
                out.write(Bz3[i][0] + "\r\n"); // \r\n即为换行
            }
            out.flush(); // 把缓存区内容压入文件
            out.close(); // 最后记得关闭文件

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
