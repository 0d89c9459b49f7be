/*
 * Describes one RF channel parsed from the channel-actuators section: its number, its description,
 * a list of frequency ranges, its actuator entries and, for channels with more than two actuators,
 * optional switch positions.
 */
package com.solrotra.nmr.core.probehead;

import java.util.List;

public class ProbeHeadChannel {

	/**
	 * 通道编号
	 */
	private Integer channelNo;
	
	/**
	 * 通道描述
	 */
	private String description ;
	
	/**
	 *  通道中开关位置的参数信息，只有通道的actuator多于两个时才有
	 */
	private List<ProbeHeadSwitchPosition> switchPosiInfor;
	
	/**
	 * 通道可用的频率范围（最大最小值）
	 */
	private List<float[]> freqRange;
	
	/**
	 * 通道下的马达参数
	 */
	private List<ProbeActuatorParam> actuatorList;
	
	
	/**
	 * Used by the parser, which then fills every field through setters. switchPosiInfor stays null
	 * unless the channel has more than two param children and a switchPosition element.
	 */
	public ProbeHeadChannel() {}
	
	/**
	 * Stores the given lists by reference and leaves actuatorList null until setActuatorList is
	 * called.
	 */
	public ProbeHeadChannel(Integer channelNo,String description,List<float[]> freqRanges,List<ProbeHeadSwitchPosition> switchPosiInfor) {
		this.channelNo = channelNo ;
		this.description = description;
		this.freqRange = freqRanges;
		this.switchPosiInfor = switchPosiInfor;
	}
	
	public Integer getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(Integer channelNo) {
		this.channelNo = channelNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ProbeHeadSwitchPosition> getSwitchPosiInfor() {
		return switchPosiInfor;
	}

	public void setSwitchPosiInfor(List<ProbeHeadSwitchPosition> switchPosiInfor) {
		this.switchPosiInfor = switchPosiInfor;
	}

	public List<float[]> getFreqRange() {
		return freqRange;
	}

	public void setFreqRange(List<float[]> freqRanges) {
		this.freqRange = freqRanges;
	}

	public List<ProbeActuatorParam> getActuatorList() {
		return actuatorList;
	}

	public void setActuatorList(List<ProbeActuatorParam> actuatorList) {
		this.actuatorList = actuatorList;
	}
	
	
	
}
