/*
 * Switches the console between a two-channel and a three-channel layout and saves the result.
 * addChannel and deleteChannel edit the shared maps held by the CompManager singleton: console
 * components, RF power amplifiers and preamplifiers. They then load probeinfo.xml into a TreeNode
 * and adjust its rfchannum value and its channel-actuators freqrange nodes. Both pass that tree to
 * syncChannel2File, which writes hardware.xml, pushes it to the control service, saves the probe
 * info, reloads ProbeHeadManager and pushes the probe info. Map keys are "rfamp_" or "preamp_"
 * plus the channel name, and getThirdChannnelName strips that prefix off again.
 */
package com.solrotra.nmr.instrument.util;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.Preamplifier;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecfg.components.Xmtr;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class ChannelUtil {
	
	/**
	 * Returned by getCurrentChannelType when the component counts match neither supported layout.
	 */
	public static final int ERROR_CHANNEL_TYPE = -1;
	public static final int TWO_CHANNEL_TYPE = 2;
	public static final int THREE_CHANNEL_TYPE = 3;
	
	/**
	 * 获取当前通道类型
	 * @return 通道类型
	 */
	public static int getCurrentChannelType() {
		int rfPowerNum = CompManager.getInstance().getRfPwrAmp().size();
		int preampNum = CompManager.getInstance().getPreamp().size();
		int channelNum = ProbeHeadManager.getInstance().getProbeChannelNum();
		
		// The two-channel layout needs 2 RF amplifiers, 3 preamplifiers, 3 probe channels, a
		// non-Q2 console and 4 console components. The three-channel layout needs one more of each
		// count. On a Q2 console the result is always ERROR_CHANNEL_TYPE.
		if (rfPowerNum == 2 && preampNum == 3 && channelNum == 3
				 && !NMRGlobal.getInstance().isQ2ConsoleVersion() &&
				CompManager.getInstance().getConsoleComMap().size() == 4) {
			return TWO_CHANNEL_TYPE;
		} else if (rfPowerNum == 3 && preampNum == 4 && channelNum == 4 
				&& !NMRGlobal.getInstance().isQ2ConsoleVersion() &&
				CompManager.getInstance().getConsoleComMap().size() == 5) {
			return THREE_CHANNEL_TYPE;
		} else {
			return ERROR_CHANNEL_TYPE;
		}
	}
	
	
	/**
	 * 添加通道（仅对二通道升级到三通道有效）
	 * @param newChannelName
	 */
	public static boolean addChannel(String newChannelName) {
		
		// 添加新的RF
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			// A transmitter is added only on a non-Q2 console, just as deleteChannel removes it
			// only there.
			Xmtr xmtr = new Xmtr();
			xmtr.id = "xmtr3";
			xmtr.ip = "192.168.5.25";
			xmtr.port = 10240;
			// Map.put replaces any entry with the same id, so a second call leaves one "xmtr3".
			// The same holds for the amplifier and preamplifier keys below.
			CompManager.getInstance().getConsoleComMap().put(xmtr.id, xmtr);
		}
		
		// 添加新的RF loop
		RfPwrAmplifier rpa = new RfPwrAmplifier();
		rpa.id = "rfamp_" + newChannelName;
		rpa.pwrtype = "V2";
		rpa.freqmin = 366.0;
		rpa.freqmax = 385.0;
		rpa.power = 300.0;
		rpa.xmtrno = 3;
		CompManager.getInstance().getRfPwrAmp().put(rpa.id, rpa);
		
		// 添加新的pre amplifier
		Preamplifier plf = new Preamplifier();
		plf.id = "preamp_" + newChannelName;
		// Layer 4 and probe channel 4 make this the fourth preamplifier, which is the preamp count
		// the three-channel check expects.
		plf.layerno = 4;
		plf.probechann = 4;
		CompManager.getInstance().getPreamp().put(plf.id, plf);
		
		// 修改probeinfo
		String probeVersion = CompManager.getInstance().getHardwareModel("probe");
		File probinfofile = ConfigFileManager.getSystemProbeFilePath(NMRGlobal.getInstance().getConsoleVersion(), probeVersion, "probeinfo.xml");
		// Edits to this tree stay in memory until syncChannel2File saves it. That save resolves
		// its path through SystemPathManager.getProbePath, not through this ConfigFileManager
		// path.
		TreeNode probeInfoTreeNode = ProbeheadReader.getProbeheadTreeNode(probinfofile.getAbsolutePath(), "probeinfo.xml");
		
		// 修改rfchannum
		TreeNode baseNode = probeInfoTreeNode.getChildren("base");
		TreeNode rfChanNode = null;
		// Linear scan for the base child whose name attribute is "rfchannum". If there is none,
		// the count is left unchanged and no error is raised.
		for (TreeNode childNode : baseNode.getChildren()) {
			String paramName = childNode.getAttribute("name");
			if ("rfchannum".equals(paramName)) {
				rfChanNode = childNode;
				break;
			}
		}
		if (rfChanNode != null) {
			rfChanNode.getAttributes().put("value", "4");
		}
		
		// 添加freqrange
		TreeNode channelNode = probeInfoTreeNode.getChildren("channel-actuators");
		// With three child names present, the new node is named "channel4".
		int channelNum = channelNode.getChildrenName().size() + 1;
		// The "param" child is cloned as a template, so the new node keeps the template's other
		// attributes. Only name, description and value are overwritten.
		TreeNode deepClone = channelNode.getChildren("param").deepClone();
		Map<String, String> attributes = deepClone.getAttributes();
		attributes.put("name", "channel" + channelNum);
		// deleteChannel finds this node by this exact description, so channel "X"
		// gives "xfreqrange".
		attributes.put("description", newChannelName.toLowerCase() + "freqrange");
		// This range matches freqmin and freqmax of the amplifier added above.
		attributes.put("value", "[366,385]");
		channelNode.addChild(deepClone);
		
		// The maps above are already changed when this runs. A false result only means a save step
		// failed.
		return syncChannel2File(probeInfoTreeNode);
	}
	
	
	/**
	 * 删除通道（目前仅对三通道升级到二通道有效）
	 * @param channelName
	 */
	public static boolean deleteChannel(String channelName) {
		// 删除RF loop
		Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
		// A name with no entry is skipped, and the method still goes on to edit the probe info.
		if (rfPwrAmp.containsKey("rfamp_" + channelName)) {
			rfPwrAmp.remove("rfamp_" + channelName);
		}
		
		// 删除pre amplifier
		Map<String, Component> preamp = CompManager.getInstance().getPreamp();
		if (preamp.containsKey("preamp_" + channelName)) {
			preamp.remove("preamp_" + channelName);
		}
		
		// 删除RF
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			// The fixed id "xmtr3" is removed whatever channelName is passed.
			Map<String, Component> consoleComMap = CompManager.getInstance().getConsoleComMap();
			if (consoleComMap.containsKey("xmtr3")) {
				consoleComMap.remove("xmtr3");
			}
		}
		
		// 修改probeinfo
		String probeVersion = CompManager.getInstance().getHardwareModel("probe");
		File probinfofile = ConfigFileManager.getSystemProbeFilePath(NMRGlobal.getInstance().getConsoleVersion(), probeVersion, "probeinfo.xml");
		TreeNode probeInfoTreeNode = ProbeheadReader.getProbeheadTreeNode(probinfofile.getAbsolutePath(), "probeinfo.xml");
		
		// 修改rfchannum
		TreeNode baseNode = probeInfoTreeNode.getChildren("base");
		TreeNode rfChanNode = null;
		for (TreeNode childNode : baseNode.getChildren()) {
			String paramName = childNode.getAttribute("name");
			if ("rfchannum".equals(paramName)) {
				rfChanNode = childNode;
				break;
			}
		}
		if (rfChanNode != null) {
			// Set to "3" even when no matching freqrange node is found below.
			rfChanNode.getAttributes().put("value", "3");
		}
		
		// 删除freqrange
		TreeNode channelNodes = probeInfoTreeNode.getChildren("channel-actuators");
		// Only the first node whose description is the lowercased name plus "freqrange" is
		// removed. The break ends iteration right after removeChild.
		for (TreeNode channelNode : channelNodes.getChildren()) {
			String des = channelNode.getAttribute("description");
			// Nodes without a description are skipped.
			if (des != null && des.equals(channelName.toLowerCase() + "freqrange")) {
				channelNodes.removeChild(channelNode);
				break;
			}
		}
		
		return syncChannel2File(probeInfoTreeNode);
	}
	
	
	/**
	 * 同步通道信息至本地文件
	 * @param probeInfoTreeNode
	 * @return
	 */
	public static boolean syncChannel2File(TreeNode probeInfoTreeNode) {
		
		// The order matters: hardware.xml is saved first, and a failure there returns false before
		// the probe info is touched.
		String configpath = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion()).getAbsolutePath();
		String hardwareXml = CompManager.getInstance().getXml();
		
		// The audit entry is written before the save, so it is logged even if the save then fails.
		AuditLogUtil.printHardwareXMLUpdated(hardwareXml);
		configpath = configpath + "/hardware.xml";
		if(!SysConfigUtil.string2XmlFile(hardwareXml, configpath)) {
			System.err.println("Failed to save parameters of components.");
			return false;
		}
		// updateCtrlConfig returns nothing, so a failed push does not change this method's result.
		ServicesUtil.updateCtrlConfig("hardwareConfig", hardwareXml);
		
		String probeModel = CompManager.getInstance().getHardwareModel("probe");
		File uiProbInfoPath = new File(SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), probeModel), ProbeConstants.Probe_Default_Infomation_File);
		AuditLogUtil.printProbeInforUpdated(probeInfoTreeNode);
		
		if(!SysConfigUtil.saveTreeNodeToXML(probeInfoTreeNode, uiProbInfoPath.getAbsolutePath(), ProbeConstants.Probe_Default_Infomation_File)) {
			System.err.println("Failed to save probehead parameters.");
			return false;
		}
		
		// Runs only after the probe file has been saved.
		ProbeHeadManager.getInstance().reloadProbeHeadInfor();
		
		String probeInfoXml = probeInfoTreeNode.toXmlString();
		
		// An empty serialization skips the push, but the method still returns true.
		if(!probeInfoXml.isEmpty()){
			ServicesUtil.updateCtrlConfig("probeInfoConfig", probeInfoXml);
		}
		
		return true;
	}
	
	
	/**
	 * 获取保存的第三通道名字
	 * @return
	 */
	public static String getThirdChannnelName() {
		Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
		// Returns the first key that is neither "rfamp_HB" nor "rfamp_BB". If several such keys
		// exist, the one chosen depends on the map's iteration order.
		for (String channel : rfPwrAmp.keySet()) {
			if (!"rfamp_HB".equals(channel) && !"rfamp_BB".equals(channel)) {
				// substring(6) removes the six-character "rfamp_" prefix, so "rfamp_X" gives "X".
				return channel.substring(6);  // "rfamp_xx" --> "xx"
			}
		}
		// Reached when the map is empty or holds only the two fixed amplifiers.
		return null;
	}
}
