/*
 * Defines the codes for device power control: the on, off and reboot actions and their forced
 * forms, device and switch selectors, status codes for a request's outcome, event codes, and
 * numbers for where a request came from. The string fields give the three device names and the
 * display names of the three plain actions.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IPowerConstants {
	/**
	 * Power_Off is 0 and Power_On is 1, while the forced actions take 3 and 4;
	 * Power_Device_Status_On and Power_Device_Status_Off reuse the same 1 and 0.
	 */
	public static final int Power_On = 1;
	public static final int Power_Off = 0;
	public static final int Power_Reboot = 2;
	public static final int Force_Power_Off = 3;
	public static final int Force_Power_Reboot = 4;
	
	public static final String Power_Console = "Console";
	public static final String Power_Magnetic = "Magnetic";
	public static final String Power_RFAmplifier = "RFAmplifier";
	public static final String Power_On_Name = "On";
	public static final String Power_Off_Name = "Off"; 
	public static final String Power_Reboot_Name = "Reboot";
	
	public static final int Power_Device_Status_On=1;
	public static final int Power_Device_Status_Off=0;
	/**
	 * The selectors are whole codes, not bit flags. Power_Only_RFAmplifier is 0x03, which equals
	 * 0x01 | 0x02, so OR-ing the console and magnet selectors would give the amplifier code;
	 * compare selectors by equality.
	 */
	public static final int Power_All_Device=0xFF;
	public static final int	Power_Only_Console=0x01;
	public static final int	Power_Only_Magnetic=0x02;
	public static final int	Power_Only_RFAmplifier=0x03;
	
	public static final String Power_Socket_File_NAME_Q2="powerSocket.xml";
	/**
	 * Success is 200, while every other status code lies from 60000 to 60010.
	 */
	public static final int Power_StatusCode_Success=200;
	public static final int Power_StatusCode_StandbyStatus=60000;   // 待机状态
	public static final int Power_StatusCode_powerExecuting=60001;    // 设备电源执行中，强制重启用
	public static final int Power_StatusCode_RepeatedAction=60002;   // 重复性操作
	public static final int Power_StatusCode_NonStandbyStatus=60003;//非待机状态
	public static final int Power_StatusCode_SwitchOn=60004;        //开关状态为on
	public static final int Power_StatusCode_RuntimeError=60005;    //运行失败
	public static final int Power_StatusCode_PreampNotOn=60006;     //前级放大器没开   
	public static final int Power_StatusCode_LevelMeterNotOn=60007; //液位仪没开
	public static final int Power_StatusCode_SamplerNotOn=60008;    //自动进样器没开
	public static final int Power_StatusCode_InExperiment=60009;    //在实验中，不能进行有关操作
	public static final int Version_Not_Supported=60010;			//版本不支持
	
	public static final int Power_Device_AllChannel = 0xFF;
	
	public static final int Dialog = 1;
	public static final int CommandLine =2;	
	public static final int Web = 3; 			//http服务器
	public static final int Phone =4;
	
	/**
	 * By name, event codes 6, 7 and 10 pair with status codes 60000, 60001 and 60002. Event 9 is
	 * SwitchNotOn, where the status code 60004 is named SwitchOn.
	 */
	public static final int Power_Event_StandbyStatus = 6;  // 待机状态
	public static final int Power_Event_powerExecuting = 7; // 设备电源执行中，强制重启用
	public static final int Power_Event_SwitchNotOn = 9;	// 开关状态非ON 
	public static final int Power_Event_RepeatedAction=10;  // 重复性操作
	
	public static final int Power_EventStatus_Error=1;
	public static final int Power_EventStatus_Success=0;
	public static final int Power_Switch_All=0xFF;
	public static final int Power_Switch_Preamp=0x05;	
	public static final int Power_Switch_LevelMeter=0x13;	
	public static final int Power_Switch_Sampler=0x14;
	
	public static final int	Idle=0;
	public static final int	END_FLAG_YES=1;
	public static final int	END_FLAG_NO=0;

}
