/*
 * Loads the shim board and channel configuration from an XML matrix file and a separate
 * coefficient file into four linked maps. It then uses each channel's coefficients to turn
 * per-coil values into per-hardware-channel values, checking them against min/max limits and total
 * current limits. initMatrixParams must run first, and the matrix file must be read before the
 * coefficient file, because coefficients are merged into channel maps that the matrix file
 * creates. setShimValue, verifyParam and convertShimChannelValue share one summation scheme.
 * processExceed repeatedly shrinks input values until every hardware channel is in range.
 * saveShimValue writes the state back to XML, leaving out the in-memory-only fields.
 */
package com.solrotra.nmr.consolecfg;

import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * All state lives in the four maps below. The readers only add to them and never clear them, so a
 * fresh load needs clearAllInfo first.
 */
public class ShimMatrixParamManager {
    /**
     * Created lazily by the first getInstance call. Later calls return the same object and its
     * loaded maps.
     */
    private static ShimMatrixParamManager instance = null;
    private static Logger logger = LoggerFactory.getLogger(ShimMatrixParamManager.class);
    /**
     * Numeric attributes of the boards element, such as maxtotalcurrent and mintotalcurrent.
     * setShimValue and verifyParam also store totalpositivecurrent and totalnegativecurrent here,
     * and saveShimValue writes those back out as attributes.
     */
    private Map<String, Double> boardsParamsMap;
    /**
     * Board element name to its raw attribute strings. Entries such as hardchannel, max, min,
     * maxcurrent and offset are comma-separated lists with one item per hardware channel of that
     * board; channels holds a count.
     */
    private Map<String, Map<String, String>> boardParamsMap;
    /**
     * Keyed by the channel name attribute across all boards, so two boards using the same name
     * share one entry and the later one wins. Besides the file attributes, each map gets "board"
     * (owning board) and "coefficient" (comma list, one weight per hardware channel).
     */
    private Map<String, Map<String, String>> channelParamsMap;
    /**
     * Board name to its channel (coil) names in file order. A name's position in this list is its
     * row in the coefficient matrix built by processExceed.
     */
    private Map<String, List<String>> boardNoAndChannelNameMap;
    

    /**
     * Lazy creation with no locking. The constructor is also public, so other instances can exist
     * with their own maps.
     */
    public static ShimMatrixParamManager getInstance() {
        if (instance == null) {
            instance = new ShimMatrixParamManager();
        }
        return instance;
    }

    /**
     * LinkedHashMap keeps insertion order, so iteration, result lists and saved XML follow the
     * order of the source file.
     */
    public ShimMatrixParamManager() {
        boardsParamsMap = new LinkedHashMap<String, Double>();
        boardParamsMap = new LinkedHashMap<String , Map<String, String>>();;
        channelParamsMap = new LinkedHashMap<String , Map<String, String>>();;
        boardNoAndChannelNameMap = new LinkedHashMap<String , List<String>>();
    }

    /**
     * Parses the matrix file into the maps and returns false on a missing boards element, a
     * channel without a name, or any exception. Entries added before a failure stay in the maps.
     */
    private boolean readShimMatrixFile(String filePath) {
        try {
            SAXBuilder sb = new SAXBuilder();
            // 禁止解析外部实体
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc;
            try (FileInputStream in = new FileInputStream(filePath)) {
                doc = sb.build(in);
            }
            Element root = doc.getRootElement();

            Element boardsNode = root.getChild("boards");
            if (boardsNode == null) {
                logger.debug("readShimMatrixFile error, missing file node:boards");
                return false;
            }
            // Every attribute on boards is parsed as a double. One non-numeric value throws, and
            // the catch below turns that into false.
            List boardsAtt = boardsNode.getAttributes();
            for (int i = 0; i < boardsAtt.size(); i++) {
                Attribute boardsArrName = (Attribute)boardsAtt.get(i);
                boardsParamsMap.put(boardsArrName.getName(), Double.valueOf(boardsArrName.getValue()));
            }

            List boardItemList = boardsNode.getChildren();
            for (int i = 0; i < boardItemList.size(); i++) {
                // board
                Element boardItem = (Element)boardItemList.get(i);
                // The child element's tag name itself is the board key. So any tag under boards is
                // taken as a board, and saveShimValue recreates it with the same tag.
                String boardNo = boardItem.getName();
                List boardAtt = boardItem.getAttributes();
                Map<String, String> boardTmp = new LinkedHashMap<String, String>();
                for (int j = 0; j < boardAtt.size(); j++) {
                    Attribute boardArrName = (Attribute)boardAtt.get(j);
                    boardTmp.put(boardArrName.getName(), boardArrName.getValue());
                }
                boardParamsMap.put(boardNo, boardTmp);

                List channelItemList = boardItem.getChildren();
                List<String> channelNameList = new LinkedList<>();
                for (int j = 0; j < channelItemList.size(); j++) {
                    // channel
                    Element channelItem = (Element)channelItemList.get(j);
                    // name is the key into channelParamsMap, so a channel without it cannot be
                    // stored.
                    if (channelItem.getAttribute("name") == null) {
                        logger.debug("readShimMatrixFile error, missing file node:name");
                        return false;
                    }
                    String channelName = channelItem.getAttributeValue("name");
                    List channelAtt = channelItem.getAttributes();
                    Map<String, String> channelTmp = new LinkedHashMap<String, String>();
                    for (int k = 0; k < channelAtt.size(); k++) {
                        Attribute channelArrName = (Attribute)channelAtt.get(k);
                        channelTmp.put(channelArrName.getName(), channelArrName.getValue());
                    }
                    // The map is inserted before "board" is added. That works because the same
                    // object is referenced, and any "board" attribute from the file is
                    // overwritten.
                    channelParamsMap.put(channelName, channelTmp);
                    channelTmp.put("board", boardNo);
                    channelNameList.add(channelName);
                }
                // Stored even when the board has no channels, giving an empty list.
                boardNoAndChannelNameMap.put(boardNo, channelNameList);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Rebuilds the XML from memory: root parameters, a boards element with the numeric attributes,
     * one element per board nested inside boards, and one param element per channel. Returns false
     * only when writing fails.
     */
    public boolean saveShimValue(String path) {
        /**
         * 生成xml
         */
        Element root = new Element("parameters");
        Document document = new Document(root);
        //1.boards
        Element boardsNode = new Element("boards");
        for (String name : boardsParamsMap.keySet()) {
            // String.valueOf on a Double writes whole numbers as e.g. "3.0", which Double.valueOf
            // in readShimMatrixFile reads back unchanged.
            boardsNode.setAttribute(name, String.valueOf(boardsParamsMap.get(name)));
        }
        root.addContent(boardsNode);
        //2.boardNode
        for (String boardNo : boardParamsMap.keySet()) {
            Element boardNode = new Element(boardNo);
            Map<String, String> channelsMap = boardParamsMap.get(boardNo);
            for (String name : channelsMap.keySet()) {
                boardNode.setAttribute(name, channelsMap.get(name));
            }
            // Channels are written in the per-board list order, so a reload rebuilds the same
            // order.
            List<String> channelNameList = boardNoAndChannelNameMap.get(boardNo);
            //3.channelNode
            for (int i = 0; i < channelNameList.size(); i++) {
                String channelName = channelNameList.get(i);
                Map<String, String> channelParams = channelParamsMap.get(channelName);
                Element param = new Element("param");
                for (String name : channelParams.keySet()) {
                    // Both keys are rebuilt on load: "board" from the element nesting, and
                    // "coefficient" from the coefficient file.
                    if (!name.equals("board") && !name.equals("coefficient")) {//private fields in memory
                        param.setAttribute(name, channelParams.get(name));
                    }
                }
                boardNode.addContent(param);
            }
            boardsNode.addContent(boardNode);
        }
        XMLOutputter XMLOut = new XMLOutputter();
        // 对输出格式进行设置，使用getPrettyFormat可以使xml文件具有良好的阅读性
        FileOutputStream out = null;
        File file = new File(path);
        try {
            // FileOutputStream truncates an existing file on opening, so a write error after this
            // point leaves the file incomplete while returning false.
            out = new FileOutputStream(file);
            // 为标签添加新的一行即换行标签
            Format f = Format.getPrettyFormat();
                f.setEncoding("UTF-8");
                XMLOut.setFormat(f);
                XMLOut.output(document, out);
                // Forces the written bytes to the storage device before close, so a true result
                // means the data left the OS cache.
                out.getFD().sync();
        } catch (Exception e) {
            System.err.println(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // Close errors are ignored and the method still returns true.
                    out.close();
                } catch (Exception e) {

                }
            }
        }
        return true;
    }

    /**
     * Reads the whole coefficient file, runs its text through XMLUtil.decryptString and parses the
     * result. The only change it makes is adding a "coefficient" entry to channels already loaded
     * from the matrix file. A failure part way leaves earlier coefficients merged.
     */
    private boolean readShimCoeffFile(String filePath) {
        String decryStr = "";
        File coeffFile = new File(filePath);
        if (coeffFile.isFile() && coeffFile.exists()) {
            long fileLength = coeffFile.length();
            // The length is cast to int, and a single read call must fill the whole array.
            byte[] fileContent = new byte[(int) fileLength];
            try (FileInputStream in = new FileInputStream(coeffFile)) {
                int bytesRead = in.read(fileContent);
                // A short read is treated as failure rather than retried, so bytesRead must equal
                // the file length.
                if (bytesRead != fileLength) {
                    logger.error("Failed to read entire file, bytesRead:" + bytesRead + ",fileLength:" + fileLength);
                    return false;
                }
                // The text is upper-cased in full before it reaches XMLUtil.decryptString.
                decryStr = new String(fileContent, "UTF-8").toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("cat't read registFile, filePath:" + filePath);
                return false;
            }
        } else {
            logger.error("readShimCoeffFile error, file is nor exists");
            return false;
        }

        try {
            SAXBuilder sb = new SAXBuilder();
            // 禁止解析外部实体
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = sb.build(new StringReader(XMLUtil.decryptString(decryStr)));
            Element root = doc.getRootElement();

            //兼容修改，先读取Shim文件后，再读取Shim系数文件合并到数据里
            Element boardsNode = root.getChild("boards");
            if (boardsNode == null) {
                logger.debug("readShimCoeffFile error, missing file node:boards");
                return false;
            }

            List boardItemList = boardsNode.getChildren();
            for (int i = 0; i < boardItemList.size(); i++) {
                // board
                Element boardItem = (Element)boardItemList.get(i);
                String boardNo = boardItem.getName();
                
                // Every board here must already exist from the matrix file. Boards found only in
                // the matrix file pass unchecked, and their channels keep no "coefficient", which
                // setShimValue reports as a failure.
                if(!boardParamsMap.containsKey(boardNo)) {
                	logger.debug("readShimCoeffFile error, missing file node:" + boardNo);
                	return false;
                }

                List channelItemList = boardItem.getChildren();
                for (int j = 0; j < channelItemList.size(); j++) {
                    // channel
                    Element channelItem = (Element)channelItemList.get(j);
                    // Both attributes are required: name to find the channel, and coefficient as
                    // the value to merge.
                    if (channelItem.getAttribute("name") == null || channelItem.getAttribute("coefficient") == null) {
                        logger.debug("readShimCoeffFile error, missing channel node");
                        return false;
                    }
                    String channelName = channelItem.getAttributeValue("name");
                    String channelCoeff = channelItem.getAttributeValue("coefficient");
                    // The channel must be listed under this same board, not merely exist
                    // somewhere.
                    if(boardNoAndChannelNameMap.get(boardNo).indexOf(channelName) < 0) {
                    	logger.error("Information mismatch, " + boardNo + "does not include " + channelName);
                    	return false;
                    }
                    // Kept as the raw comma string. Its j-th item weights this coil's value on
                    // hardware channel j of the board.
                    channelParamsMap.get(channelName).put("coefficient", channelCoeff);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Returns channel name to stored value in file order, or null as soon as any channel lacks a
     * value.
     */
    public Map<String, String> getAllShimValues() {
        Map<String, String> shimValues = new LinkedHashMap<String, String>();
        for (String channelName : channelParamsMap.keySet()) {
            Map<String, String> paramMap = channelParamsMap.get(channelName);
            if (!paramMap.containsKey("value")) {
                logger.error("getAllShimValues error, missing param:" + channelName);
                return null;
            }
            shimValues.put(channelName, paramMap.get("value"));
        }
        return shimValues;
    }

    /**
     * 处理用户输入的setShim逻辑
     * @param resultNameList 硬件通道号
     * @param resultValueList 硬件通道值
     */
    public boolean setShimValue(List<String> setNameList, List<Integer> setValueList, List<Short> resultNameList, List<Integer> resultValueList) {
        if (!boardsParamsMap.containsKey("maxtotalcurrent") || !boardsParamsMap.containsKey("mintotalcurrent")) {
            logger.error("setShimValue error, missing node:maxtotalcurrent or mintotalcurrent");
            return false;
        }
        double maxtotalcurrent = boardsParamsMap.get("maxtotalcurrent");
        double mintotalcurrent = boardsParamsMap.get("mintotalcurrent");
        double totalpositivecurrent = 0;
        double totalnegativecurrent = 0;

        for (String boardNo : boardParamsMap.keySet()) {
            // These arrays are parsed anew on each call and indexed by j, so each list must have
            // at least as many items as hardchannel.
            int channNo[] = Arrays.stream(boardParamsMap.get(boardNo).get("hardchannel").split(",")).mapToInt(Integer::parseInt).toArray();
            int max[] = Arrays.stream(boardParamsMap.get(boardNo).get("max").split(",")).mapToInt(Integer::parseInt).toArray();
            int min[] = Arrays.stream(boardParamsMap.get(boardNo).get("min").split(",")).mapToInt(Integer::parseInt).toArray();
            double maxcurrent[] = Arrays.stream(boardParamsMap.get(boardNo).get("maxcurrent").split(",")).mapToDouble(Double::parseDouble).toArray();
            int offset[] = Arrays.stream(boardParamsMap.get(boardNo).get("offset").split(",")).mapToInt(Integer::parseInt).toArray();
            
            List<String> channelNameList = boardNoAndChannelNameMap.get(boardNo);
            for (int j = 0; j < channNo.length; j++) {
                double currentValue = 0;
                //下发仪器前计算电流之和是否达到上限
                for (int k = 0; k < channelNameList.size(); k++) {
                    String channelName = channelNameList.get(k);
                    // indexOf finds the first match, so with duplicate names only the first input
                    // value is used. Names on no board add nothing here, but updateValues rejects
                    // them at the end.
                    int paramIndex = setNameList.indexOf(channelName);
                    if(channelParamsMap.get(channelName).containsKey("coefficient")) {
                    	String[] coeff = channelParamsMap.get(channelName).get("coefficient").split(",");
                        String value = channelParamsMap.get(channelName).get("value");
                        //如果输入参数中包含通道名称，则按照输入的值乘以系数计算
                        if (paramIndex >= 0) {
                          currentValue += (setValueList.get(paramIndex) * Double.valueOf(coeff[j]));
                       } else {//没有输入，则按照实际值进行计算。
                          currentValue += (Double.valueOf(value) * Double.valueOf(coeff[j]));
                      }
                    } else {
                    	UILogs.error("Failed to set shim value, channelName:" + channelName);
                    	return false;
                    }
                }
                // The offset is removed once, after the whole weighted sum.
                currentValue -= offset[j];
                if (min[j] <= currentValue && currentValue <= max[j]) {
                    //在范围内，记录硬件通道号及计算后的值
                    resultNameList.add((short)channNo[j]);
                    //四舍五入保留整数位
                    resultValueList.add((int)Math.round(currentValue));
                    //按照通道最大电流与最大值的比例换算电流
                    currentValue = (currentValue * maxcurrent[j]) / max[j];
                    if (currentValue > 0) {
                        totalpositivecurrent = totalpositivecurrent + currentValue;
                    } else {
                        totalnegativecurrent = totalnegativecurrent + currentValue;
                    }
                    // Checked after every hardware channel, with >= and <=. Reaching a limit
                    // exactly already fails, whereas convertShimChannelValue uses strict
                    // comparisons.
                    if (totalpositivecurrent >= maxtotalcurrent || totalnegativecurrent <= mintotalcurrent) {
                        UILog.warn("Total current exceed!");
                        logger.warn("Total current exceed! totalpositivecurrent：" + totalpositivecurrent + ", totalnegativecurrent" + totalnegativecurrent);
                        return false;
                    }
                } else {
                    UILog.warn("The current of channel " + boardNo + " exceed.");
                    return false;
                }
            }
        }
        // Rounds the totals to six decimals. Locale.ROOT keeps the decimal point a dot, which
        // Double.valueOf needs whatever the default locale is.
        totalpositivecurrent = Double.valueOf(String.format(Locale.ROOT, "%.6f", totalpositivecurrent));
        totalnegativecurrent = Double.valueOf(String.format(Locale.ROOT, "%.6f", totalnegativecurrent));
        // Stored as boards attributes, so saveShimValue writes them to the file.
        boardsParamsMap.put("totalpositivecurrent", totalpositivecurrent);
        boardsParamsMap.put("totalnegativecurrent", totalnegativecurrent);
        //根据参数更新内存中的通道值
        return updateValues(setNameList, setValueList);
    }

    // 输入值使矩阵通道超出上限或者下限时，逐步调整数据直至不越限;前端根据返回值处理页面
    public int processExceed(List<String> channels, List<Double> values, List<Double> newValues){
        int result = 0;
        newValues.clear();
        newValues.addAll(values);
        // Groups input channels by board in input order. A repeated channel name keeps its last
        // value here.
        Map<String, Map<String, Double>> boardInfo = new LinkedHashMap<>();
        for (int i = 0; i < channels.size(); ++i) {
            String channel = channels.get(i);
            if (!channelParamsMap.containsKey(channel)) {
                return -1;
            }
            String boardNo = channelParamsMap.get(channel).get("board");
            if (!boardInfo.containsKey(boardNo)) {
                boardInfo.put(boardNo, new LinkedHashMap<>());
            }
            boardInfo.get(boardNo).put(channels.get(i), values.get(i));
        }
        for(String boardNo : boardInfo.keySet()) {
            List<String> channelsList = new ArrayList<>(boardInfo.get(boardNo).keySet());
            List<Double> valuesList = new ArrayList<>(boardInfo.get(boardNo).values());
            List<Integer> channelIndex = new ArrayList<>();
            // The channels attribute sets the matrix column count, so each coefficient string must
            // have no more items than that.
            int channelNum = Integer.valueOf(boardParamsMap.get(boardNo).get("channels"));
            double max[] = Arrays.stream(boardParamsMap.get(boardNo).get("max").split(",")).mapToDouble(Double::parseDouble).toArray();
            double min[] = Arrays.stream(boardParamsMap.get(boardNo).get("min").split(",")).mapToDouble(Double::parseDouble).toArray();
            int offset[] = Arrays.stream(boardParamsMap.get(boardNo).get("offset").split(",")).mapToInt(Integer::parseInt).toArray();
            List<String> CoilNameList = boardNoAndChannelNameMap.get(boardNo);
            // Rows are the board's coils in file order and columns are hardware channels. Cells
            // past a short coefficient string stay 0.
            double hardchannelArray[][] = new double[CoilNameList.size()][channelNum];
            for(int j=0; j<CoilNameList.size(); j++){
                String[] coeff = channelParamsMap.get(CoilNameList.get(j)).get("coefficient").split(",");
                for(int k=0; k<coeff.length; k++){
                    hardchannelArray[j][k] = Double.valueOf(coeff[k]);
                }
            }
            // Each pass recomputes all hardware channels, fixes only the first out-of-range one by
            // moving one input coil one step, and repeats. It exits when every channel is in range
            // or processExtremum finds no coil to move.
            while(true){
                double channelValue[] = new double[channelNum];
                channelIndex.clear();
                // channelIndex maps each input position to its coil row and starts at -1.
                // processExtremum uses these rows to read coefficients.
                channelIndex.addAll(Collections.nCopies(channelsList.size(), -1));
                /**
                 * 将界面上输入的值赋给对应的通道，其他的通道从Map里面获取。
                 */
                for(int i=0; i<CoilNameList.size(); i++){
                    String channelName = CoilNameList.get(i);
                    int paramIndex = channelsList.indexOf(channelName);
                    if (paramIndex >= 0) {
                        channelValue[i] = valuesList.get(paramIndex);
                        channelIndex.set(paramIndex, i);
                    } else {
                        // Coils not given as input use their stored value. They are never
                        // adjusted, only the input coils are.
                        channelValue[i] = Double.valueOf(channelParamsMap.get(channelName).get("value"));
                    }
                }
                /**
                 * 计算输入的所有通道得到的矩阵通道的实际值。
                 */
                double[] physicalChannelValues = calMatrixValues(channelValue, hardchannelArray, offset);
                if (physicalChannelValues == null){
                    return -1;
                }
                int exceedType = 0;
                int exceedIndex = -1;
                // The min check comes before the max check, and the loop stops at the first hit,
                // so one pass handles one channel only.
                for(int i=0; i< physicalChannelValues.length; i++){
                    if(physicalChannelValues[i] < min[i]) {
                        result = 1;
                        exceedType = 1;
                        exceedIndex = i;
                        break;
                    } else if(physicalChannelValues[i] > max[i]) {
                        result = 1;
                        exceedType = 2;
                        exceedIndex = i;
                        break;
                    }
                }
                if(exceedType > 0){
                    // Each adjustment moves a value by 5 units, or by 80 when the shim coil
                    // reports high resolution.
                    int step = 5;
                    ShimCoil shimPwr = CompManager.getInstance().getShimCoil();
                    if(shimPwr.isHighResolution()) {
                    	step = 80;
                    }
                    boolean ret = processExtremum(valuesList,channelIndex,hardchannelArray,exceedIndex,exceedType, step);
                    if(!ret){
                        return -1;
                    }
                }else {
                    // 处理完毕，输出结果
                    for (int j = 0; j < channelsList.size(); j++) {
                        String channelName = channelsList.get(j);
                        int index = channels.indexOf(channelName);
                        // Writes each adjusted value back at the first position of that channel
                        // name in the caller's list.
                        newValues.set(index, valuesList.get(j));
                    }
                    break;
                }
            }
        }

        return result;
    }


    /**
     * physical[i] = sum over j of channelValue[j] * hardchannelArray[j][i] - offset[i], with the
     * output length taken from offset. Example: values {100,50}, rows {2,0} and {1,3}, offset
     * {10,0} give {240,150}.
     */
    public double[] calMatrixValues(double channelValue[], double hardchannelArray[][], int offset[]){
            int channelNum = offset.length;
            double[] physicalChannelValues = new double[channelNum];
            for(int i=0; i<channelNum; i++) {
                for (int j = 0; j < hardchannelArray.length; j++) {
                    physicalChannelValues[i] += (channelValue[j] * hardchannelArray[j][i]);
                }
                physicalChannelValues[i] = physicalChannelValues[i] - offset[i];
            }
            return physicalChannelValues;
    }

    /**
     *
     * @param valuesList 用户输入的所有通道Value数值，可以进行修改大小。
     * @param trendList  用户实际输入的通道在线圈列表中的下标。
     * @param hardchannelArray  系数矩阵
     * @param exceedIndex  哪个系统采集通道越限（最大值或者最小值）
     * @param exceedType   1:低于最小值，2:超出最大值。
     * @param step  每次修改的步长
     */
    public boolean processExtremum(List<Double> valuesList, List<Integer> trendList,
                                   double hardchannelArray[][], int exceedIndex, int exceedType, int step){

        // Picks out each input coil's weight on the exceeded hardware channel, using the row
        // recorded in trendList.
        double coefficient[] = new double[valuesList.size()];
        for(int i=0; i<valuesList.size(); i++){
            coefficient[i] = hardchannelArray[trendList.get(i)][exceedIndex];
        }

        int index = -1;
        // -1 is a sentinel. A zero value never qualifies, so maxValue stays negative only when no
        // coil qualifies.
        double maxValue = -1;
        for(int i=0; i<valuesList.size(); i++){
            double value = valuesList.get(i);
            // Equal magnitudes keep the earlier coil, because the comparison is strict.
            if(maxValue < Math.abs(value)){
                /**
                 * 1、 低于系统采集通道的最小值，选择输入最大的正数值和系数是负数的数值的通道；或者输入最大的负数值和系数是正数的通道。
                 * 2、 超过系统采集通道的最大值，选择输入最大的正数值和系数是正数的数值的通道；或者输入最大的负数值和系数是负数的通道。
                 */
                if((exceedType == 1 && ((value > 0 && coefficient[i] < 0) ||(value < 0 && coefficient[i] > 0)))
                        || (exceedType == 2 && ((value > 0 && coefficient[i] > 0) || (value < 0 && coefficient[i] < 0)))
                ){
                    // A coil qualifies when value * coefficient pushes in the exceeded direction:
                    // negative for below min, positive for above max. Example: above max,
                    // coefficients {2,-1} and values {100,-300}: both qualify and -300 wins.
                    maxValue = Math.abs(value);
                    index = i;
                }
            }
        }
        if(maxValue < 0){
            return false;
        }
        double value = valuesList.get(index);
        // The chosen value moves toward zero by one step, e.g. -300 becomes -295 with step 5. A
        // step larger than the magnitude crosses zero: 3 - 5 gives -2.
        if(value > 0){
            valuesList.set(index, value-step);
        }else if(value < 0){
            valuesList.set(index, value+step);
        }
        return true;
    }

    /**
     * Stores each value as a string under "value". It stops at the first unknown name, so names
     * before it are already updated. valueList must be at least as long as nameList.
     */
    public boolean updateValues(List<String> nameList, List<Integer> valueList) {
        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            if (!channelParamsMap.containsKey(name)) {
                logger.error("updateValues error, channelName:" + name);
                return false;
            }
            channelParamsMap.get(name).put("value", String.valueOf(valueList.get(i)));
        }
        return true;
    }

    /**
     * Returns Integer.MIN_VALUE for an unknown channel. A missing or non-integer stored value
     * makes Integer.valueOf throw NumberFormatException.
     */
    public Integer getShimValue(String channelName) {
        Integer shimValue = Integer.MIN_VALUE;
        if (channelParamsMap.containsKey(channelName)) {
            String strValue = channelParamsMap.get(channelName).get("value");
            shimValue = Integer.valueOf(strValue);
        }
        return shimValue;
    }

    public boolean iscontainsChannel(String channelName) {
        return channelParamsMap.containsKey(channelName);
    }

    /**
     * Returns the item of a board's comma list found at the channel's position in its board's coil
     * list. Example: for the second coil, max "4800,4800,2000" gives 4800.0. Returns null for an
     * unknown channel, a missing parameter or a list that is too short.
     */
    public Double getBoardsParam(String channelName, String paramName) {
        if (channelParamsMap.containsKey(channelName)) {
            String boardNo = channelParamsMap.get(channelName).get("board");
            int index = boardNoAndChannelNameMap.get(boardNo).indexOf(channelName);
            if (index < 0) {
                return null;
            }
            Map<String, String> paramMap = boardParamsMap.get(boardNo);
            if(!paramMap.containsKey(paramName)) {
            	return null;
            }
            String[] paramValue = paramMap.get(paramName).split(",");
            if (index >= paramValue.length ) {
            	return null;
            }
            return Double.valueOf(paramValue[index]);
        }
        return null;
    }

    /**
     * Returns a fresh list, so callers can change it without touching the manager's state.
     */
    public List<String> getAllChannelName() {
        List<String> channelNameList = new LinkedList<>();
        for (String name : channelParamsMap.keySet()) {
            channelNameList.add(name);
        }
        return channelNameList;
    }

    /**
     * Uses the same summation as setShimValue, but takes values as strings and evaluates every
     * board, so an out-of-range channel on any board fails. Only boards holding a requested
     * channel add output, and each such board adds all of its hardware channels. Stored values and
     * totals are not changed, and a failure can leave partial output.
     */
    public boolean convertShimChannelValue(List<String> channels, List<String> values,
                                   List<Integer> physicsChannel, List<Integer> physicsValue){
        Set<String> boardNoList = new HashSet<>();
        for(int i=0; i<channels.size(); i++){
            String channel = channels.get(i);
            if(!channelParamsMap.containsKey(channel)){
                logger.error("channel " + channel +" is not contained.");
                return false;
            }
            String boardNo = channelParamsMap.get(channel).get("board");
            boardNoList.add(boardNo);
        }
        double maxtotalcurrent = boardsParamsMap.get("maxtotalcurrent");
        double mintotalcurrent = boardsParamsMap.get("mintotalcurrent");
        double totalpositivecurrent = 0;
        double totalnegativecurrent = 0;

        for(String boardNo : boardNoAndChannelNameMap.keySet()){
            List<String> CoilNameList = boardNoAndChannelNameMap.get(boardNo);
            double max[] = Arrays.stream(boardParamsMap.get(boardNo).get("max").split(",")).mapToDouble(Double::parseDouble).toArray();
            double min[] = Arrays.stream(boardParamsMap.get(boardNo).get("min").split(",")).mapToDouble(Double::parseDouble).toArray();
            double maxcurrent[] = Arrays.stream(boardParamsMap.get(boardNo).get("maxcurrent").split(",")).mapToDouble(Double::parseDouble).toArray();
            int hardchannel[] = Arrays.stream(boardParamsMap.get(boardNo).get("hardchannel").split(",")).mapToInt(Integer::parseInt).toArray();
            int channelNum = Integer.valueOf(boardParamsMap.get(boardNo).get("channels"));
            int offset[] = Arrays.stream(boardParamsMap.get(boardNo).get("offset").split(",")).mapToInt(Integer::parseInt).toArray();
            List<Integer> physicsValueTmp = new ArrayList<>();
            // Iterates over the channels count, unlike setShimValue, which uses the hardchannel
            // length.
            for(int j=0; j<channelNum; j++) {
                double currentValue = 0;
                //下发仪器前计算电流之和是否达到上限
                for (int k = 0; k < CoilNameList.size(); k++) {
                    String channelName = CoilNameList.get(k);
                    String[] coeff = channelParamsMap.get(channelName).get("coefficient").split(",");
                    int index = channels.indexOf(channelName);
                    if (index >= 0) {
                        currentValue += (Double.valueOf(values.get(index)) * Double.valueOf(coeff[j]));
                    } else {
                        currentValue += (Double.valueOf(channelParamsMap.get(channelName).get("value")) *
                                Double.valueOf(coeff[j]));
                    }
                }
                currentValue -= offset[j];
                if (min[j] <= currentValue && currentValue <= max[j]) {
                    // The int cast truncates toward zero: 239.9 gives 239 and -239.9 gives -239,
                    // unlike the rounding in setShimValue.
                    physicsValueTmp.add((int) currentValue);
                    currentValue = (currentValue * maxcurrent[j]) / max[j];
                    if (currentValue > 0) {
                        totalpositivecurrent += currentValue;
                    } else {
                        totalnegativecurrent += currentValue;
                    }

                } else {
                    logger.error("shim value " + currentValue + " is out of range, min = "+min[j] + " max = "+max[j]);
                    return false;
                }
            }
            // Stored values are not changed, so only boards named in the request return hardware
            // channels.
            if(boardNoList.contains(boardNo)){
                for(int k=0; k<channelNum; k++) {
                    physicsChannel.add(hardchannel[k]);
                    physicsValue.add(physicsValueTmp.get(k));
                }
            }
            // Totals build up across boards and are checked after each board with strict
            // comparisons, so hitting a limit exactly still passes.
            if (totalpositivecurrent > maxtotalcurrent || totalnegativecurrent < mintotalcurrent) {
                logger.error("currant total current is out of range for shim power.");
                return false;
            }
        }
    return true;
    }

    /**
     * Rejects a name equal to the empty string, then checks the pair as a one-element list.
     */
    public boolean verifyParam(String name, Integer value) {
        if (name.equals("") || value.equals("")) {
            return false;
        }
        List<String> nameList = Arrays.asList(name);
        List<Integer> valueList = Arrays.asList(value);
        return verifyParam(nameList, valueList);
    }

    /**
     * Runs the same per-channel and total-current checks as setShimValue, but fills no result
     * lists and changes no channel values. On success it does store the rounded totals in
     * boardsParamsMap. Empty lists, or lists of different length, fail at once.
     */
    public boolean verifyParam(List<String> setNameList, List<Integer> setValueList) {
        if (setNameList.size() == 0 || setValueList.size() == 0 || setNameList.size() != setValueList.size()) {
            logger.error("The length of the incoming array does not match");
            return false;
        }
        double maxtotalcurrent = boardsParamsMap.get("maxtotalcurrent");
        double mintotalcurrent = boardsParamsMap.get("mintotalcurrent");
        double totalpositivecurrent = 0;
        double totalnegativecurrent = 0;

        for (String boardNo : boardParamsMap.keySet()) {
            int channNo[] = Arrays.stream(boardParamsMap.get(boardNo).get("hardchannel").split(",")).mapToInt(Integer::parseInt).toArray();
            int max[] = Arrays.stream(boardParamsMap.get(boardNo).get("max").split(",")).mapToInt(Integer::parseInt).toArray();
            int min[] = Arrays.stream(boardParamsMap.get(boardNo).get("min").split(",")).mapToInt(Integer::parseInt).toArray();
            double maxcurrent[] = Arrays.stream(boardParamsMap.get(boardNo).get("maxcurrent").split(",")).mapToDouble(Double::parseDouble).toArray();
            int offset[] = Arrays.stream(boardParamsMap.get(boardNo).get("offset").split(",")).mapToInt(Integer::parseInt).toArray();

            List<String> channelNameList = boardNoAndChannelNameMap.get(boardNo);
            for (int j = 0; j < channNo.length; j++) {
                double currentValue = 0;
                //下发仪器前计算电流之和是否达到上限
                for (int k = 0; k < channelNameList.size(); k++) {
                    String channelName = channelNameList.get(k);
                    int paramIndex = setNameList.indexOf(channelName);
                    // Unlike setShimValue, no presence check is made, so every coil must already
                    // have a coefficient.
                    String[] coeff = channelParamsMap.get(channelName).get("coefficient").split(",");
                    String value = channelParamsMap.get(channelName).get("value");
                    //如果输入参数中包含通道名称，则按照输入的值乘以系数计算
                    if (paramIndex >= 0) {
                        currentValue += (setValueList.get(paramIndex) * Double.valueOf(coeff[j]));
                    } else {//没有输入，则按照实际值进行计算。
                        currentValue += (Double.valueOf(value) * Double.valueOf(coeff[j]));
                    }
                }
                currentValue -= offset[j];
                if (min[j] <= currentValue && currentValue <= max[j]) {
                    //按照通道最大电流与最大值的比例换算电流
                    currentValue = (currentValue * maxcurrent[j]) / max[j];
                    if (currentValue > 0) {
                        totalpositivecurrent = totalpositivecurrent + currentValue;
                    } else {
                        totalnegativecurrent = totalnegativecurrent + currentValue;
                    }
                    if (totalpositivecurrent >= maxtotalcurrent || totalnegativecurrent <= mintotalcurrent) {
                        UILog.warn("Total current exceed!");
                        logger.warn("Total current exceed! totalpositivecurrent：" + totalpositivecurrent + ", totalnegativecurrent" + totalnegativecurrent);
                        return false;
                    }
                } else {
                    UILog.warn("The current of channel " + boardNo + " exceed.");
                    return false;
                }
            }
        }
        totalpositivecurrent = Double.valueOf(String.format(Locale.ROOT, "%.6f", totalpositivecurrent));
        totalnegativecurrent = Double.valueOf(String.format(Locale.ROOT, "%.6f", totalnegativecurrent));
        boardsParamsMap.put("totalpositivecurrent", totalpositivecurrent);
        boardsParamsMap.put("totalnegativecurrent", totalnegativecurrent);
        return true;
    }

    /**
     * The readers only add entries, so call this before loading again to drop boards and channels
     * no longer in the files.
     */
    public void clearAllInfo() {
        boardsParamsMap.clear();
        boardParamsMap.clear();
        channelParamsMap.clear();
        boardNoAndChannelNameMap.clear();
    }

    /**
     * Reads the matrix file, then the coefficient file. Both paths come from ConfigFileManager
     * with the shim coil's settings and differ only in the fourth argument. When the second read
     * fails, the matrix data stays loaded and false is returned.
     */
    public boolean initMatrixParams() {
        //get local path
        ShimCoil shimPwr = CompManager.getInstance().getShimCoil();

        String shimValuePath = ConfigFileManager.getShimValueFilePath(
        	shimPwr.isHighResolution(), shimPwr.shim_Type,
            shimPwr.coilnum, false, false, true);
        boolean result = readShimMatrixFile(shimValuePath);
        if (result == false) {
            logger.error("readShimMatrixFile failed.");
            return false;
        }
        String shimCoeffPath = ConfigFileManager.getShimValueFilePath(
    		shimPwr.isHighResolution(), shimPwr.shim_Type,
            shimPwr.coilnum, true, false, true);
        result = readShimCoeffFile(shimCoeffPath);
        if (result == false) {
            logger.error("readShimCoeffFile failed.");
        }

        return result;
    }

    /**
     * Maps each hardware channel number to the coil name at the same position on its board.
     * Hardware channels beyond the coil count map to the empty string, and a number repeated
     * across boards keeps the later board's name.
     */
    public Map<Integer, String> getChannelNoAnaName() {
        Map<Integer, String> channelNoAndNameMap = new LinkedHashMap<>();
        for(String boardNo : boardNoAndChannelNameMap.keySet()) {
            String hardChannel[] = boardParamsMap.get(boardNo).get("hardchannel").split(",");
            List<String> channelNameList = boardNoAndChannelNameMap.get(boardNo);
            for(int i=0; i<hardChannel.length; i++){
                String channelName = "";
                if(i<channelNameList.size()){
                    channelName = channelNameList.get(i);
                }
                channelNoAndNameMap.put(Integer.valueOf(hardChannel[i]), channelName);
            }
        }
        return channelNoAndNameMap;
    }

    //boardNo, 对应该板的线圈名称列表
    public Map<String, List<String>> getBoardNameAndCoilName() {
        // Returns the internal map itself, not a copy, so caller changes alter the manager's
        // state.
        return boardNoAndChannelNameMap;
    }

    /**
     * Keyed by each board's description attribute. Boards sharing a description overwrite one
     * another, and a board without one goes under a null key.
     */
    public Map<String, List<String>> getDesAndChannelName() {
        Map<String, List<String>> desAndHardchannelMap = new LinkedHashMap<>();
        for(String boardNo : boardParamsMap.keySet()) {
            String description = boardParamsMap.get(boardNo).get("description");
            List<String> nameList = boardNoAndChannelNameMap.get(boardNo);
            desAndHardchannelMap.put(description, nameList);
        }
        return desAndHardchannelMap;
    }

    /**
     * Same keying by description, but the value is the raw comma-separated hardchannel string.
     */
    public Map<String, String> getDesAndHardchannel() {
        Map<String, String> desAndHardchannelMap = new LinkedHashMap<>();
        for(String boardNo : boardParamsMap.keySet()) {
            String description = boardParamsMap.get(boardNo).get("description");
            String hardChannel = boardParamsMap.get(boardNo).get("hardchannel");
            desAndHardchannelMap.put(description, hardChannel);
        }
        return desAndHardchannelMap;
    }

    /**
     * Converts every stored value to an Integer, so one missing or non-integer value throws
     * NumberFormatException.
     */
    public Map<String, Integer> getChannelNameAndValue() {
        Map<String, Integer> channelAndValueMap = new LinkedHashMap<>();
        for(String channelName : channelParamsMap.keySet()) {
            String value = channelParamsMap.get(channelName).get("value");
            channelAndValueMap.put(channelName, Integer.valueOf(value));
        }
        return channelAndValueMap;
    }



}
