/*
 * Assigns an int type code to each kind of package passed between the console communication code
 * and the servers and UI it talks to. The existing comments group them into status, data, request,
 * experiment-queue, hardware, calibration and UI-update packages. Values are hexadecimal literals,
 * so 0x20 is 32 and 0x100 is 256. Several runs skip values, so check a new code against every
 * field here before using it.
 */
package com.solrotra.nmr.consolecomm.constants;

/**
 * Interface fields are implicitly public, static and final, so a class that implements this
 * interface can use every code name unqualified.
 */
public interface IPkgHandlerConstants {
	//===========请求包=========
	//接收server发来的状态包
	public static final int PKG_HANDLER_STATUS_EMC = 0x00;
	/**
	 * The status codes 0x00 and 0x01 open the range; the data codes follow in order up to 0x10.
	 */
	public static final int PKG_HANDLER_STATUS_EXPCTRL = 0x01;
	//数据包
	public static final int PKG_HANDLER_LOCK_DATA = 0x02;
	/**
	 * Lock and tune each have a DATA code and a PARA code one apart: lock uses 0x02 and 0x03, tune
	 * 0x04 and 0x05.
	 */
	public static final int PKG_HANDLER_LOCK_PARA = 0x03;
	public static final int PKG_HANDLER_TUNE_DATA = 0x04;
	public static final int PKG_HANDLER_TUNE_PARA = 0x05;
	public static final int PKG_HANDLER_FID = 0x06;
	public static final int PKG_HANDLER_UIFID = 0x07;
	/**
	 * UIMULTFID is 0x90, which is 144, far above its neighbours UIFID (0x07) and TEMP (0x08); no
	 * other field here takes 0x90.
	 */
	public static final int PKG_HANDLER_UIMULTFID = 0x90;
	public static final int PKG_HANDLER_TEMP = 0x08;
	public static final int PKG_HANDLER_SPINRATE = 0x09;
	/**
	 * 0x0A to 0x0F are 10 to 15 in decimal; with the codes around them, each value from 0x00 to
	 * 0x10 is used exactly once in this interface.
	 */
	public static final int PKG_HANDLER_HEN2 = 0x0A;
	public static final int PKG_HANDLER_UILOG = 0x0B;
	public static final int PKG_HANDLER_N2 = 0x0C;
	public static final int PKG_HANDLER_HE = 0x0D;
	public static final int PKG_HANDLER_AUTOSAMPLEINFO = 0x0E;
	public static final int PKG_HANDLER_LOG = 0x0F;
	public static final int PKG_HANDLER_SOLVENT = 0x10;
	
	//请求信息包
	public static final int PKG_HANDLER_SUBMITEXP = 0x11;
	/**
	 * The request codes continue directly from the data group, taking 0x11 to 0x16.
	 */
	public static final int PKG_HANDLER_EXPDEQUEINFO = 0x12;
	public static final int PKG_HANDLER_CANCELEXP = 0x13;
	public static final int PKG_HANDLER_ACQUINFO = 0x14;
	public static final int PKG_HANDLER_EXPFINISHED = 0x15;
	public static final int PKG_HANDLER_REFRESHACQUWKS = 0x16;
	//自动精调、锁定和自动gain
	public static final int PKG_HANDLER_AUTOLOCK = 0x17;
	/**
	 * After AUTOZ0 (0x18) and ATEMP32 (0x19) the next code is 0x20, so 0x1A to 0x1F are not
	 * assigned anywhere in this interface.
	 */
	public static final int PKG_HANDLER_AUTOZ0 = 0x18;
	public static final int PKG_HANDLER_ATEMP32 = 0x19;
	/**
	 * 0x20 is decimal 32, not 20. From here the codes run 0x20 to 0x29 and then jump to 0x30, so
	 * 0x2A to 0x2F stay unused, and the same pattern repeats in the later decades.
	 */
	public static final int PKG_HANDLER_UPDATEGRADSHIMMAP=0x20;
	//自动增益
	public static final int PKG_HANDLER_NEWGAIN = 0x21;
	/**
	 * NEWGAIN (0x21) and SHIMVALUE (0x22) sit under the auto gain comment, and TEMP32 follows at
	 * 0x23.
	 */
	public static final int PKG_HANDLER_SHIMVALUE = 0x22;
	//加热冷却系统
	public static final int PKG_HANDLER_TEMP32 = 0x23;
	
	//停止所有实验
	public static final int PKG_HANDLER_CANCELALLEXP = 0x24;
	
	//停止SmartShim
	public static final int PKG_HANDLER_STOPSMARTSHIM = 0x25;
	/**
	 * AUTOTUNESTATUS (0x26) is a separate code one above STOPSMARTSHIM (0x25), although both sit
	 * under the same comment.
	 */
	public static final int PKG_HANDLER_AUTOTUNESTATUS = 0x26;
	
	//申请实验队列信息
	public static final int PKG_HANDLER_ASKEXPDEQUEUEINFO = 0x27;
	
	//停止自动分析中的所有实验
	public static final int PKG_HANDLER_STOPAUTOEXPS = 0x28;
	//提交自动进样的自动分析实验
	public static final int PKG_HANDLE_SUBMITAUTOSAMPLEAUTOEXP = 0x29;
	//实验开始包
	public static final int PKG_HANDLER_EXPSTARTED =0x30;
	//从队列删除准备开始的实验
	public static final int PKG_HANDLER_MOVEEXP =0x31;
	
	//自动Z0结束
	public static final int PKG_HANDLER_AUTOZ0FINISHED =0x32;
	
	//锁频频率数据
	public static final int PKG_HANDLER_LSFRQ_DATA =0x33;
	
	//更新3D场图 
	public static final int PKG_HANDLER_UPDATEGRADSHIMMAP3D=0x34;
	//STM属性改变 
	public static final int PKG_HANDLER_STMPROPERTYCHANGE=0x35;
	
	//下发当前场号槽号
	public static final int PKG_HANDLER_CURRENT_SLOT =0x36;
	
	//回复实验队列信息包
	public static final int PKG_HANDLER_ASK_EXP_DEQUE_INFO = 0x37;
	
	//自动分析实验失败信息
	public static final int PKG_HANDLER_AUTOEXPFAILEDMSG = 0x38;
	
	//删除自动分析中的某一任务
	public static final int PKG_HANDLER_REMOVEAUTOEXP = 0x39;
	
	//删除自动分析中某一任务的结果
	public static final int PKG_HANDLER_REMOVEAUTOEXPRESULT = 0x40;
	
	//===================请求包=================================
	
	//自动调谐匹配数据包
	public static final int PKG_HANDLER_AUTOTUNE_DATA=0x41;
	//自动调谐匹配参数包
	public static final int PKG_HANDLER_AUTOTUNE_PARAM=0x42;
	
	//进样和弹样品
	public static final int PKG_HANDLER_CONTROLSAMPLE=0x43;
	
	//实时变温包
	public static final int PKG_HANDLER_VARTEMP=0x44;
	
	//冷却器PWM
	public static final int PKG_HANDLER_COOLERPWM=0x45;
	
	//样品状态
	public static final int PKG_HANDLER_SAMPLESTATUS=0x50;
	
	//下发自动分析循环实验参数
	public static final int PKG_HANDLER__CYCLEEXPPARAM=0x51;
	
	//重新配置系统
	public static final int PKG_HANDLER_RECONFIGSYS=0x52;
	//重新配置语言
	public static final int PKG_HANDLER_CONFIGLANGUAGE=0x53;
	
	//重启命令控制模块包
	public static final int PKG_HANDLER_RESTARTEXPCTRL=0x54;
	
	//1D梯度场图目录
	public static final int PKG_HANDLER_GRADMAP1DDIRS=0x55;
	
	//1D梯度场图数据
	public static final int PKG_HANDLER_GRADMAP1DDATA=0x56;
	
	//1D梯度场图参数
	public static final int PKG_HANDLER_GRADMAP1DPARAMS=0x57;
	
	//3D梯度场图目录
	public static final int PKG_HANDLER_GRADMAP3DDIRS=0x58;
	
	//3D梯度场图数据
	public static final int PKG_HANDLER_GRADMAP3DDATAS=0x59;
	
	//3D梯度场图参数
	public static final int PKG_HANDLER_GRADMAP3DPARAMS=0x60;
	
	//STM校准的内容
	public static final int PKG_HANDLER_STMCALICONTENTS=0x61;
	
	//STM测校准的结果
	public static final int PKG_HANDLER_STMSAVINGRESULT=0x62;
	
	//探头参数
	public static final int PKG_HANDLER_PROBEPARAMS=0x63;
	
	//VNA校准结果
	public static final int PKG_HANDLER_VNACALIRESULT=0x64;
	
	//重新保存内容
	public static final int PKG_HANDLER_RESAVECONTENT=0x65;
	
	/**
	 * 0x66 and 0x67 continue directly after RESAVECONTENT (0x65), and TEMPWARNINFO takes 0x68.
	 */
	public static final int PKG_HANDLER_COOLERN2LEVEL=0x66;
	public static final int PKG_HANDLER_COOLERCONNECTED=0x67;
	
	//温度异常信息
	public static final int PKG_HANDLER_TEMPWARNINFO=0x68;
	
	
	/**
	 * These take 0x71 and 0x72 because ASKAUTOEXPDEQUEINFO (0x69) and AUTOEXPDEQUEINFO (0x70),
	 * declared further down, already hold the values in between.
	 */
	public static final int PKG_HANDLER_EXTGASHUMIDITY=0x71;
    public static final int PKG_HANDLER_EXTGASPRESSURE=0x72;
	
    //spiner位置信息
    public static final int PKG_HANDLER_SAMPLEPOSITION=0x73;
    
    //旋转警告信息
    public static final int PKG_HANDLER_SPINWARNINFO=0x74;
	
    //应用主动请求下装实验队列信息
    public static final int PKG_HANDLER_ASKAUTOEXPDEQUEINFO=0x69;
    //向应用下装实验队列信息
    public static final int PKG_HANDLER_AUTOEXPDEQUEINFO=0x70;
    
    //询问 控制采样气体 流动
    public static final int PKG_HANDLER_SAMPLEGASFLOW=0x75;
    //询问 控制吹扫气体 流动
    public static final int PKG_HANDLER_RFSHIMGASFLOW=0x76;
    
    /**
     * EXECUTESCRIPT takes 0x77, right after RFSHIMGASFLOW (0x76), and WAITDONE follows at 0x78.
     */
    public static final int PKG_HANDLER_EXECUTESCRIPT=0x77;
    public static final int PKG_HANDLER_WAITDONE=0x78;// 脚本中执行waitdone
    
    public static final int PKG_HANDLER_UPDATEEXPPARAMS=0x79;
    
    /**
     * MAGICALSTATUS is 0x80, or 128, the first code here that needs the top bit of a byte; every
     * code below it fits in seven bits.
     */
    public static final int PKG_HANDLER_MAGICALSTATUS=0x80;
    
    public static final int PKG_HANDLER_UPDATETEMPCALBPARAMS=0x81;
    
    /**
     * 0x82 to 0x84 are consecutive single codes for calibration state, probe motor position and
     * probe version module.
     */
    public static final int PKG_HANDLER_TEMPISCALIBRATION=0x82;
    public static final int PKG_HANDLER_PROBEMOTORPOSITION=0x83;
    public static final int PKG_HANDLER_PROBEVERSIONMODULE=0x84;
    
    public static final int PKG_HANDLER_UPDATETARGETTEMP=0x85;
    
    /**
     * The actuator codes run from 0x86 to 0x89. The numbering then skips 0x8A to 0x8F, and 0x90 is
     * already taken by UIMULTFID, so it resumes at 0x91.
     */
    public static final int PKG_HANDLER_HACTUATORSPOSITION=0x86;
    public static final int PKG_HANDLER_XACTUATORSPOSITION=0x87;
    public static final int PKG_HANDLER_PROBEACTUATORWARN=0x88;
    public static final int PKG_HANDLER_RESETACTUATORRESULT=0x89;
    public static final int PKG_HANDLER_UPGRADEHWFIRMRESULT=0x91;
    public static final int PKG_HANDLER_HWFEVERSIONNO=0x92;
    
    //场图的shim参数
    public static final int PKG_HANDLER_GMAPSHIMPARAMS=0x93;
    /**
     * ASCROTORSSTATUS (0x94) and ACTPOSITIONERROR (0x95) follow GMAPSHIMPARAMS (0x93) without a
     * gap.
     */
    public static final int PKG_HANDLER_ASCROTORSSTATUS=0x94;
    public static final int PKG_HANDLER_ACTPOSITIONERROR=0x95;
    
    public static final int PKG_HANDLER_THIRDMANUFPROBEINITOK=0x96;
    
    public static final int PKG_HANDLER_UPDATEMAGICALPARAMVALUE=0x97;
    
    public static final int PKG_HANDLER_AUTOSAMPLESTATUS=0x98;
    
    /**
     * PREPAREAUTOSUBMITFAILED2UI (0x99) is the last code below 0x100, and 0x9A to 0xFF are unused.
     * SENDTIME2UI at 0x100, which is 256, is the first code too large for a single unsigned byte.
     */
    public static final int PKG_HANDLER_PREPAREAUTOSUBMITFAILED2UI=0x99;
    
    
 // 向UI发送时间信息
    public static final int PKG_HANDLER_SENDTIME2UI = 0x100;
    // 自动分析实验提交到队列失败
    public static final int PKG_HANDLER_AUTOACQEXPSUBMITFAILED = 0x101;
	
    
    /**
     * 0X103 uses an upper-case X, which Java reads the same as 0x, so this is 259; 0x102 is not
     * assigned.
     */
    public static final int PKG_HANDLER_PROBEPOSISAVEERRORINFOR = 0X103;
    
    /**
     * 0x104 to 0x106 are taken in order by the temperature configuration, pneumatic configuration
     * and temperature work status codes.
     */
    public static final int PKG_HANDLER_TEMPCONFIGSETTINGINFOR = 0X104;
    public static final int PKG_HANDLER_PNEUMATICCONFIGSETTINGINFOR = 0X105;
    public static final int PKG_HANDLER_TEMPWORKSTATUSINFOR = 0X106;
    
    
    // 更新EXPCTRL系统配置
    public static final int PKG_HANDLER_UPDATECTRLSYSCONFIG = 0X107;
    /**
     * 0x107 to 0x109 are consecutive, ending with SENDCONFIGINFO2UI below.
     */
    public static final int PKG_HANDLER_ASKCTRLCONFIGINFO = 0X108;
	
	// 向UI发送ctrl server配置信息
	
	public static final int PKG_HANDLER_SENDCONFIGINFO2UI = 0x109;
	
	 // 暂停
    public static final int PKG_HANDLER_SENDHALT = 0x110;
    
    
 // 向UI发送停止当前所有自动分析任务
    public static final int PKG_HANDLER_SENDSTOPALLAUTOEXPSFINISHED2UI = 0x111;
    
// 向UI发送3D当前场值
    public static final int PKG_HANDLER_SEND3DCURRENTFIELD2UI = 0x112;
    
    // 向UI发送PLC初始化文件
    public static final int PKG_HANDLER_SENDPLCINITFILE2UI = 0x113;
    // 保存PLC配置信息状态
    public static final int PKG_HANDLER_SAVEPLCINFOSTATE = 0x114;
    // 将PLC内容更新到PLC
    public static final int PKG_HANDLER_UPDATEPLCINFO4PLC = 0x115;
    // 将PLC内容更新到本地文件
    public static final int PKG_HANDLER_UPDATEPLCINFO4FILE = 0x116;
    // 更新信号板版本信息
    public static final int PKG_HANDLER_UPDATERFAMPVERSION = 0x117;
   // 更新信号板工作状态信息
    public static final int PKG_HANDLER_UPDATERFAMPWORKSTATUS = 0x118;
    /**
     * 0x119 and 0x120 continue the signal board codes begun by 0x117 and 0x118; the field name
     * UPDATERFAMPSWITCHCAHENNEL is spelled as it stands wherever it is used.
     */
    public static final int PKG_HANDLER_UPDATERFAMPERRORSTATUS = 0x119;
    public static final int PKG_HANDLER_UPDATERFAMPSWITCHCAHENNEL = 0x120;
    // 控制QOT
    public static final int PKG_HANDLER_SENDQOTACTFREQ2UI = 0x121;
    public static final int PKG_HANDLER_QOTCONTROLMOTORPULSE2UI = 0x122;
    //控制HE MONITOR
    public static final int PKG_HANDLER_SENDHEMONITORDATA2UI = 0x123;
    
    //mapper目标码值及频率
    public static final int PKG_HANDLER_MAPPERTARGETCODEVLAUE = 0x124;
    public static final int PKG_HANDLER_SENDMAPPERFREQS2UI = 0x125;
    //下发shim通道值
    public static final int PKG_HANDLER_SENDSHIMCHANNELVAULE2UI = 0x126;
    public static final int PKG_HANDLER_SENDSMAPPERERRORSTATUS2UI = 0x127;
    
    //下发溶剂名
    public static final int PKG_HANDLER_SENDSOLVENTNAMES2UI = 0x128;
    
    //下发锁场类型
    public static final int PKG_HANDLER_SETLOCKTYPE2UI = 0x129;
    //下发得到锁场类型
    public static final int PKG_HANDLER_GETLOCKTYPE2UI = 0x130;
    
    //下发设置z0梯度方向
    public static final int PKG_HANDLER_SETZ0DIRECTION2UI = 0x131;
    //下发得到z0梯度方向
    public static final int PKG_HANDLER_GETZ0DIRECTION2UI = 0x132;
    
    //控制数字锁场参数
    public static final int PKG_HANDLER_CONTROLDIGITALLOCKPARAM = 0x133;
    
    //上发溶剂数据
    public static final int PKG_HANDLER_SENDSOLVENTINFOS2UI = 0x138;
    //请求和编辑溶剂信息
    public static final int PKG_HANDLER_SENDASKANDEDITSOLVENTINFO = 0x140;
    //下发修改 溶剂名称
    public static final int PKG_HANDLER_CHANGESOLVENTNAME = 0x141;
    /**
     * READSLOTNUM takes 0x142. The codes above jump from 0x133 to 0x138 and then to 0x140, leaving
     * 0x134 to 0x137 and 0x139 to 0x13F free.
     */
    public static final int PKG_HANDLER_READSLOTNUM = 0x142;
    
    //he_cor
    public static final int PKG_HANDLER_HE_COR=0x143;
    //dRXDeltaPhase
    public static final int PKG_HANDLER_DRXDELTAPHASE=0x144;
    
    //FID同步
    public static final int PKG_HANDLER_SYNCFID=0x145;
    /**
     * SYNCFID (0x145) and SYNCFIDFAILED (0x146) are adjacent codes under the same FID sync
     * comment.
     */
    public static final int PKG_HANDLER_SYNCFIDFAILED=0x146;
    
    public static final int PKG_HANDLER_SHIMERRORSTATUS=0x147;
    //shim通道值
    public static final int PKG_HANDLER_SHIMCHANNELVALUE=0x148;
    
    //查询功放信号板通道号
    public static final int PKG_HANDLER_RFAMPCHANNELNO=0x149;
    
    //控制组件型号
    public static final int PKG_HANDLER_CTRLCOMPONENTMODEL=0x150;
    
    //功放信号板工作状态
    public static final int PKG_HANDLER_RFAMPWORKSTATUS=0x151;
    
    //功放信号板配置参数
    public static final int PKG_HANDLER_RFAMPCONFIGPARAMS=0x152;
    
    //功放信号板异常状态
    public static final int PKG_HANDLER_RFAMPERRORSTATUS=0x153;
    
    //前级放大器状态
    public static final int PKG_HANDLER_PREAMPLAYERSTATUS=0x154;
    //前级放大器gain
    public static final int PKG_HANDLER_PREAMPLAYERSGAIN=0x155;
    //下发 温度板上电3508调节通道数
    public static final int PKG_HANDLER_TEMP3508ADJ=0x156;
    //下发 获取温度板3508PID参数
    public static final int PKG_HANDLER_TEMPGET3508PID=0x157;
    //返回 设置温度板3508PID参数
    public static final int PKG_HANDLER_TEMPSET3508PID=0x158;
    //下发 设置温度板3508PID参数
    public static final int PKG_HANDLER_TEMPSEND3508PID2UI=0x158;
    //返回 温度板3508PID设置状态
    public static final int PKG_HANDLER_TEMPSET3508STATUS=0x159;
    
    
    //自动锁场相位
    public static final int PKG_HANDLER_AUTOLOCKPHASE=0x160;
    
    /**
     * INITIALIZE here is the package code 0x161, or 353, and shares no value with
     * IOperateConstants.Initialize, which is 22.
     */
    public static final int PKG_HANDLER_INITIALIZE=0x161;
    
    
    public static final int PKG_HANDLER_SAVERFTESTDATARESULT=0x162;
    
    public static final int PKG_HANDLER_AUTOLOCKPHASEEXPEND=0x163;
    
    
    public static final int PKG_HANDLER_RFAMPFREQ = 0x164;
    
    /**
     * The gradient calibration fields use the prefix PKC_HANDLER_ rather than PKG_HANDLER_, so a
     * search by the usual prefix misses them; they take 0x165 to 0x169.
     */
    public static final int PKC_HANDLER_GRADSTARTAUTOCAL = 0x165;  
    public static final int PKC_HANDLER_GRADSTOPAUTOCAL = 0x166;  
    public static final int PKC_HANDLER_GRADSTARTMANUALCAL = 0x167;
    public static final int PKC_HANDLER_GRADSTATICCURRENTCALOVER = 0x168;
    public static final int PKC_HANDLER_GRADSTATICCURRENTRESULT2UI = 0x169;
    
    //shim 模块
    public static final int PKC_HANDLER_SHIMSTATICCURRENTSTART = 0x16A;
    /**
     * After 0x16A to 0x16C the numbering jumps to 0x170, leaving 0x16D to 0x16F unassigned.
     */
    public static final int PKC_HANDLER_SHIMSETCALCOEFFPARAMS = 0x16B;
    public static final int PKC_HANDLER_SHIMREADCALCOEFFPARAMS = 0x16C;
    public static final int PKC_HANDLER_SHIMCALIBRATIONPARAM = 0x170;
    public static final int PKC_HANDLER_SHIMWORKSTATUS = 0x171;
    
    //魔场
    public static final int PKC_HANDLER_STMMAGICALRESULT = 0x172;
    
    /**
     * The interface ends with PKG_ codes 0x173 to 0x175, placed after the PKC_ magical result at
     * 0x172.
     */
    public static final int PKG_HANDLER_SENDNOPLCINITFILE2UI = 0x173;
    
    public static final int PKG_HANDLER_SENDPOWERCALDATA2UI = 0x174;
    public static final int PKG_HANDLER_SENDEXPMONITORDATA2UI = 0x175;
}
