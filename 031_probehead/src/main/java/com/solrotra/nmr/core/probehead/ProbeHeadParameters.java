/*
 * Reads probe-head settings from probeinfo.xml into fields whose initializers act as defaults. The
 * constructor and reloadProbInforConfig find the file for the current console version and probe
 * model, copy the bundled default if it is absent, parse it with JDOM, and apply three sections in
 * order. Base and tune entries go through the shared insertValue switch, and channel-actuators
 * entries become a new list of ProbeHeadChannel objects. Any exception is logged, stops the
 * remaining sections and leaves fields already set in place.
 */
package com.solrotra.nmr.core.probehead;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/*************************************************************************
* TYPE:        ProbeHeadParameters
*
* LANGUAGE:    JAVA
* 
* DESCRIPTION: pojo class to iterate the basic information of probehead
*******************************************************************************/
public class ProbeHeadParameters {

	Logger logger = LoggerFactory.getLogger(ProbeHeadParameters.class);
	
	/**
	 * 探头名称
	 */
    private String name = "QOT1";


    /**
     * 制造商ID
     */
    private Integer manufacture = 1;
    
    
    /**
     * 探头序列号
     */
    private String serialNo = "--";
    
    /**
     * 磁场强度的频率，即Sfrq的值
     */
    private Float baseFreq = 500.0f;

    /**
     * 锁场通道编号
     */
    private Integer lockChannelNo = 2;
    
    /**
     * rf通道数目，包括lock channel在内
     */
    private Integer channelNum = 3;
    
    /**
     * 可支持的温度范围，0为min，1为max
     */
    private float[] tempRange =  {200.0f,350.0f};
    
    /**
     * 梯度支持最大强度:  G/CM
     */
    private Float gradStrength = 50.0f;
    
    /**
     * h1线圈长度(绕X方向与绕Z轴方向不一样)
     * 	单位：M
     *(目前增长梯度使用)
     */
    private Float h1coillength = 0.02f;
    
    /**
     * h2线圈长度(绕X方向与绕Z轴方向不一样)
     * 	单位：M
     * (目前增长梯度使用)
     */
    private Float h2coillength = 0.02f;
    
    /**
     * hb线圈长度(绕X方向与绕Z轴方向不一样)
     * 	单位：M
     * (目前增长梯度使用)
     */
    private Float hbcoillength = 0.02f;
    
    /**
     * 所有通道信息: 开关数据、频率范围
     */
    private List<ProbeHeadChannel> channelInfo;
    
    /**
     * 当前探头的调谐类型  	default:1
     */
    private Integer tuneType = 1;


    /**
     * Loading runs in the constructor, so each new instance reads the file again. If the file is
     * missing or unreadable, the object is still built and keeps its defaults.
     */
    public ProbeHeadParameters() {
    	loadConfigFile();
    }
    
    private void loadConfigFile() {

    	logger.debug("start to load probeInfor config");
    	
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		String probeVersion = CompManager.getInstance().getHardwareModel("probe");

		File confProbeInfoFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion,
				probeVersion, ProbeConstants.Probe_Default_Infomation_File);
		// A null lookup triggers a copy of the bundled resource and a second lookup. If that still
		// fails, or the file is not on disk, the method returns with every field unchanged.
		if(confProbeInfoFile == null) {
			/**
			 * 需要重新拷贝
			 */
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/" + ProbeConstants.Probe_Default_Infomation_File, 
					SystemPathManager.getProbePath(consoleVersion, probeVersion).getAbsolutePath());
			confProbeInfoFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion,
					probeVersion, ProbeConstants.Probe_Default_Infomation_File);
		}
		
		if (confProbeInfoFile == null || !confProbeInfoFile.exists()) {
			logger.error(ProbeConstants.Probe_Default_Infomation_File + " doesn't exist");
			return;
		}

		try {

			// Locks on the String held by the file-name constant, which comes from a literal and
			// is therefore interned. Parses by different instances of this class do not overlap.
			synchronized (ProbeConstants.Probe_Default_Infomation_File) {

				String absConfFile = confProbeInfoFile.getAbsolutePath();

				SAXBuilder sb = new SAXBuilder();
				// Turning off external general and parameter entities keeps the parser from
				// loading files or URLs named in a DOCTYPE.
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc;
				try (FileInputStream fileStream = new FileInputStream(absConfFile)) {
					doc = sb.build(fileStream);
				}
				// The three loaders run in a fixed order on the same root. Tune is applied after
				// base, so a name given in both sections ends with the tune value.
				Element root = doc.getRootElement();

				/*
				 * start to load base config
				 */
				loadBaseConfig(root);

				/*
				 * start to load channel actuator config
				 */
				loadChannelConfig(root);
				
				/*
				 * start to load tune type config
				 */
				loadTuneTypeConfig(root);
			}
			
			logger.debug("successful to load probeInfor config");

		} catch (Exception e) {
			// Also catches the NumberFormatException or NullPointerException a loader throws on a
			// bad or missing attribute. Fields assigned before the failure keep their new values.
			e.printStackTrace();
			logger.error("failed to load " + ProbeConstants.Probe_Default_Infomation_File);
		}
	}
    
    
    /**
     * Passes the name and value attributes of each child of the base element to insertValue. A
     * missing base element leaves every field as it was.
     */
    private void loadBaseConfig(Element root) {
    	
    	logger.debug("start to load probeInfor base config");
    	
    	Element tempRoot = root.getChild("base");
    	if (tempRoot != null) {
    		
    		List<?> paramList = tempRoot.getChildren();
    		Iterator<?> paramItor = paramList.iterator();
    		
    		while (paramItor.hasNext()) {
    			
    			Element baseParam = (Element)paramItor.next();
    			String name = baseParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
    			String value = baseParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
    			
    			insertValue(name, value);
    		}
    		
    	}
    	
    	logger.debug("load probeInfor base config end");
    }
    
    /**
     * Rebuilds channelInfo only when a channel-actuators element exists; otherwise the list from
     * an earlier load stays, or null on the first load.
     */
    private void loadChannelConfig(Element root) {
    	
    	logger.debug("start to load channel-actuators config");
    	
    	Element tempRoot = root.getChild("channel-actuators");
    	if (tempRoot != null) {
    		
    		List<?> paramList = tempRoot.getChildren();
    		Iterator<?> paramItor = paramList.iterator();
    		
    		// Replaced with a new list before parsing, so a failure part way through leaves only
    		// the channels read so far, in document order.
    		channelInfo = new ArrayList<ProbeHeadChannel>();
    		
    		while (paramItor.hasNext()) {
    			
    			Element channelParam = (Element)paramItor.next();
    			String name = channelParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
    			
    			String description = channelParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION);
    			
    			String value = channelParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
    			
    			
    			// Children whose name does not start with channel are skipped. Every child needs a
    			// name attribute, because a null name throws here and ends the load.
    			if (name.startsWith("channel")) {
    				
    				/*
    				 * 初始化 ProbeHeadChannel
    				 */
    				ProbeHeadChannel channel = new ProbeHeadChannel();
    				// The channel number is the text after the channel prefix, so the name
    				// channel2 gives 2; a non-numeric suffix throws NumberFormatException.
    				List<ProbeActuatorParam> actList = new ArrayList<ProbeActuatorParam>();
    				
    				/*
    				 * 通道编号
    				 */
    				int channelNo = Integer.parseInt(name.substring("channel".length()));
    				
    				/*
    				 * 通道频率范围
    				 */
    				List<float[]>ranges = stringToList(value);
    				
    				/*
    				 * 通道马达配置信息
    				 */
    				List<Element> actuatorList = channelParam.getChildren("param");
    				
    				// Each param child becomes one actuator entry, in document order. Its value,
    				// db and freq must all be integers, or parseInt throws and the whole load
    				// stops.
    				for(Element ele : actuatorList){
    					
    					/*
    					 * 单个马达参数
    					 */
    					ProbeActuatorParam actParam = new ProbeActuatorParam();
    					
    					actParam.setFuncName(ele.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME));
    					
    					actParam.setActNo(Integer.parseInt(ele.getAttributeValue(
    							ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE)));
    					
    					actParam.setGroup(Integer.parseInt(ele.getAttributeValue("db")));
    					
    					actParam.setFrequency(Integer.parseInt(ele.getAttributeValue("freq")));
    					
    					actParam.setDescription(
    							ele.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION));
    					
    					actList.add(actParam);
    				}
    				
    				if(actuatorList.size()>2){
    					
    					Element positionEle = channelParam.getChild("switchPosition");
    					
    					if(positionEle != null){
    						
    						List<?> positionList = positionEle.getChildren();
        					
        					Iterator<?> positionItor = positionList.iterator();
        					
        					List<ProbeHeadSwitchPosition> switchPosiInfor = new ArrayList<ProbeHeadSwitchPosition>();
        					
        					while (positionItor.hasNext()) {
        						
        						Element baseParam = (Element)positionItor.next();
        						String posiDec = baseParam
        								.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION);
        		    			String posiValue = baseParam
        		    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
        		    			int posValue = Integer.parseInt(posiValue);
        		    			// The constructor takes maxFreq before minFreq, so this call
        		    			// stores 0 as maxFreq and 255 as minFreq for every position; the
        		    			// file supplies only the value and description.
        		    			switchPosiInfor.add(new ProbeHeadSwitchPosition(posValue,posiDec,0f,255f));
        		    		}
        					
        					channel.setSwitchPosiInfor(switchPosiInfor);
    					}
    					
    			    }
    				
    				// The channel is filled and added only after all its actuators and positions
    				// are parsed, so a channel reaches channelInfo only if its whole element was
    				// read without an exception.
    				channel.setChannelNo(channelNo);
    				channel.setActuatorList(actList);
    				channel.setFreqRange(ranges);
    				channel.setDescription(description);
    				channelInfo.add(channel);
    			}
    		}
    	}
    	
    	logger.debug("load channel-actuators config end");
    }
    
    /**
     * 目前只有调谐类型可以用
     */
    private void loadTuneTypeConfig(Element root) {
    	
    	// Reads the tune children the same way as base, through insertValue, so this section can
    	// set any base name, not only tunetype.
    	logger.debug("start to load probeInfor tune config");
    	
    	Element tempRoot = root.getChild("tune");
    	if (tempRoot != null) {
    		
    		List<?> paramList = tempRoot.getChildren();
    		Iterator<?> paramItor = paramList.iterator();
    		
    		while (paramItor.hasNext()) {
    			
    			Element baseParam = (Element)paramItor.next();
    			
    			String name = baseParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
    			String value = baseParam
    					.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
    			
    			insertValue(name, value);
    		}
    		
    	}
    	
    	logger.debug("load probeInfor tune config end");
    	
    }
    
    
    /**
     * Maps an attribute name to one field and parses the value to that field's type. A null name
     * or value is ignored, an unknown name is logged and skipped, and a malformed number throws to
     * the caller. For example, basefreq with 600.13 sets baseFreq to 600.13f.
     */
    private void insertValue(String name, String value) {
    	
    	if (name == null || value == null) {
			return;
		}
    	
    	switch (name) {
		case "name":
			this.name = value;
			break;
		case "manufacture" :
			manufacture = Integer.parseInt(value);
			break;
		case "serialno":
			serialNo = value;
			break;
		case "basefreq" :
			baseFreq = Float.parseFloat(value);
			break;
		case "lockchann":
			lockChannelNo = Integer.parseInt(value);
			break;
		case "rfchannum":
			channelNum = Integer.parseInt(value);
			break;
		case "temprange" :
			// temprange uses the bracketed two-number form, so [350,200] is parsed and sorted into
			// {200, 350}.
			tempRange =stringToArray(value);
			break;
		case "gradstrength" :
			gradStrength = Float.parseFloat(value);
			break;
		case "tunetype" :
			tuneType = Integer.parseInt(value);
			break;
		case "h1coillength" :
			h1coillength = Float.parseFloat(value);
			break;
		case "h2coillength" :
			h2coillength = Float.parseFloat(value);
			break;
		case "hbcoillength" :
			hbcoillength = Float.parseFloat(value);
			break;
		default:
			logger.error("cann't insert ProbeHeadParameters value :" + name);
			break;
		}
    }
    
    /**
     * 将带方括号、逗号分割的字符串转换为数组
     * @param rowString 格式：[3.00000,5.00000]
     */
    private float[] stringToArray(String rowString) {
    	
    	// Drops the first and last characters before splitting, so [3.00000,5.00000] yields
    	// 3.00000 and 5.00000. Any count other than two gives the fallback {0, 1}, and a string
    	// shorter than two characters throws.
    	String[] inputvalue = rowString.substring(1, rowString.length()-1).split(",");
    	
    	float min = 0;
    	float max = 1;
    	if(inputvalue != null && inputvalue.length == 2){
    		
    		min = Float.parseFloat(inputvalue[0]);
    		max = Float.parseFloat(inputvalue[1]);
    	}
		return sortArray(new float[] {min,max});
    }
    
    /**
     * 将逗号分割的频率范围字符串转换为列表
     * @param rowString 格式：[3.00000,5.00000],[6.00000,8.00000]
     */
    private List<float[]> stringToList(String rowString) {
    	
    	// Splits on every comma and pairs the tokens: a token starting with [ sets min, one ending
    	// with ] sets max, and each odd index closes a pair. For
    	// [3.00000,5.00000],[6.00000,8.00000] this adds {3,5} at index 1 and {6,8} at index 3.
    	String[] rows = rowString.split(",");
    	List<float[]> result = new ArrayList<float[]>();
    	float min = 0;
    	float max = 1;
    	for(int i=0;i<rows.length;i++){
    		if(rows[i].startsWith("[")){
    			min =Float.parseFloat(rows[i].substring(1, rows[i].length()));
    		}else if(rows[i].endsWith("]")){
    			max =Float.parseFloat(rows[i].substring(0, rows[i].length()-1));
    		}
    		// A trailing unpaired token adds no range, and a token with neither bracket reuses the
    		// min or max left by the previous pair.
    		if(i%2==1){
    			result.add(sortArray(new float[] {min,max}));
    		}
    	}
		return result;
    }
    
    /**
     * 将频率范围重新排序（从小到大）
     * @param tempRange 两个元素的数组
     */
    private float[] sortArray(float[] tempRange){
    	
    	// Null or wrong-sized input is replaced by {0, 999} rather than rejected.
    	if(tempRange == null || tempRange.length !=2){
    		return new float[] {0.0f,999.0f};
    	}
    	
    	// Swaps in place, so the caller's array is reordered too; {8, 6} becomes {6, 8}.
    	if(tempRange[0] > tempRange[1]){
			float temp = tempRange[0];
			tempRange[0] = tempRange[1];
			tempRange[1] = temp;
		}
    	return tempRange;
    }
    

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	public Integer getManufacture() {
		return manufacture;
	}

	public void setManufacture(Integer manufacture) {
		this.manufacture = manufacture;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public Float getBaseFreq() {
		return baseFreq;
	}

	public void setBaseFreq(Float baseFreq) {
		this.baseFreq = baseFreq;
	}

	public Integer getLockChannelNo() {
		return lockChannelNo;
	}

	public void setLockChannelNo(Integer lockChannelNo) {
		this.lockChannelNo = lockChannelNo;
	}
	
	public Integer getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(Integer channelNum) {
		this.channelNum = channelNum;
	}

	public float[] getTempRange() {
		return tempRange;
	}

	public void setTempRange(float[] tempRange) {
		// Keeps tempRange ascending, and any array whose length is not two becomes {0, 999}.
		tempRange = sortArray(tempRange);
		this.tempRange = tempRange;
	}

	public Float getGradStrength() {
		return gradStrength;
	}

	public void setGradStrength(Float gradStrength) {
		this.gradStrength = gradStrength;
	}

	public Integer getTuneType() {
		return tuneType;
	}

	public void setTuneType(Integer tuneType) {
		this.tuneType = tuneType;
	}

	public List<ProbeHeadChannel> getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(List<ProbeHeadChannel> channelInfo) {
		this.channelInfo = channelInfo;
	}

	public Float getH1coillength() {
		return h1coillength;
	}

	public void setH1coillength(Float h1coillength) {
		this.h1coillength = h1coillength;
	}

	public Float getH2coillength() {
		return h2coillength;
	}

	public void setH2coillength(Float h2coillength) {
		this.h2coillength = h2coillength;
	}

	public Float getHbcoillength() {
		return hbcoillength;
	}

	public void setHbcoillength(Float hbcoillength) {
		this.hbcoillength = hbcoillength;
	}
	
	/**
	 * 重新加载配置文件
	 */
	public void reloadProbInforConfig(){
		// Re-reads the file into this same instance. Values absent from the file keep their
		// current settings rather than returning to the defaults.
		loadConfigFile();
	}
	
}
