/*
 * Defines the command words that label the data packages passed between the UI, the SSH service,
 * the EMC controllers and devices such as the PLC, RF amplifier, Mapper and Shim boards. Every
 * member is a String constant, and interface fields are implicitly public static final, so classes
 * read them by implementing the interface or by naming IStrPkgConstants directly. There is no
 * state and no call order. The block comments give each command's direction, for example UI -> SSH
 * -> EMC for requests, and many replies toward the UI end their value in 2ui or 2UI. These are
 * compile-time constants, so Java copies their values into every class that uses them, and a
 * changed value only takes effect once those classes are recompiled.
 */
package com.solrotra.nmr.protocol.constants;

/**
 * 数据包中命令的字符串常量
 */
public interface IStrPkgConstants {

	/**
	 * 服务启动指令, UI->SSH
	 */
	public static final String CMMD_SERVERON = "serveron";

	/**
	 * 服务关闭指令,UI->SSH
	 */
	public static final String CMMD_SERVEROFF = "serveroff";

	/**
	 * 同步电脑和EMC的IP地址，UI->SSH
	 */
	public static final String CMMD_SYNCIPADDR = "syncIpAddr";

	/**
	 * 配置仪器参数,UI->SSH->EMC
	 */
	public static final String CMMD_INSTPARAM = "instParam";

	/**
	 * 提交实验， 批量实验,UI->SSH->EMC
	 */
	public static final String CMMD_EXPPARAM = "expParam";

	/**
	 * 重置EMC
	 */
	public static final String CMMD_RESETONEEMC = "resetOneEMC";

	/**
	 * 重置所有连接的EMC
	 */
	public static final String CMMD_RESETALLEMC = "resetAllEMC";

	/**
	 * 仪器初始化标志字符串
	 */
	public static final String CMMD_INITIALIZE = "initialize";

	/**
	 * 锁场操作，包括自动锁场和手动锁场，需要根据具体情况进行相应的处理，UI->SSH-->EMC
	 */
	public static final String CMMD_LOCK = "lock";

	/**
	 * 匀场命令,UI->EMC
	 */
	public static final String CMMD_SHIM = "shim";

	/**
	 * 调谐命令,UI->EMC
	 */
	public static final String CMMD_TUNE = "tune";

	/**
	 * 控制样品台, UI -> SSH -> EMC
	 */
	public static final String CMMD_CONTROLSAMPLE = "controlSample";

	/**
	 * 变温进程, UI -> SSH -> EMC
	 */
	public static final String CMMD_VARTEMP = "vartemp";

	/**
	 * 手动设置冷却器的PWM, UI -> SSH -> EMC
	 */
	public static final String CMMD_COOLERPWM = "coolerpwm";

	/**
	 * 发送冷却器的N2气液比， EMC->SSH->UI
	 */
	public static final String CMMD_SENDCOOLERN2LEVEL = "sendcoolern2level";

	/**
	 * 发送冷却器的连接状态
	 */
	public static final String CMMD_SENDCOOLERCONNCTED = "sendcoolerconnected";

	/**
	 * 发送变温过程中超温、恢复室温的报警信息
	 */
	public static final String CMMD_SENDTEMPWARNINFOR = "sendtempwarninfo";

	/**
	 * 离心，UI -> SSH -> EMC
	 */
	public static final String CMMD_SPIN = "spin";

	/**
	 * 控制RF/Shim气流量, UI -> SSH -> PLC
	 */
	public static final String CMMD_CONTROLRFSHIMGASFLOW = "controlrfshimgasflow";

	/**
	 * 控制变温气流量, UI -> SSH -> PLC
	 */
	public static final String CMMD_CONTROLVTGASFLOW = "controlvtgasflow";

	/**
	 * 控制Flush气流量, UI -> SSH -> PLC
	 */
	public static final String CMMD_CONTROLFLUSHGASFLOW = "controlflushgasflow";

	/**
	 * 进样，注入样品(inject in)的命令，UI -> SSH -> EMC
	 */
	public static final String CMMD_INJECTGAS = "injectgas";

	/**
	 * 弹出样品(eject out)的命令，UI -> SSH -> EMC
	 */
	public static final String CMMD_EJECTGAS = "ejectgas";

	/**
	 * 悬浮样品(suspended the sample)的命令，UI -> SSH -> EMC
	 */
	public static final String CMMD_SUSPENDEDGAS = "suspendedgas";

	/**
	 * 询问当前样品的位置，S（sample）SSH -> PLC
	 */
	public static final String CMMD_ASKSAMPLEPOSITION = "asksampleposition";

	/**
	 * RF/Shim通道状态信息,PLC -> SSH -> UI
	 */
	public static final String CMMD_SENDRFSHIMGASFLOW2UI = "sendrfshimgasflow2ui";

	/**
	 * 样品温床状态信息,PLC -> SSH -> UI
	 */
	public static final String CMMD_SENDSAMPLEGASFLOW2UI = "sendsamplegasflow2ui";

	/**
	 * 样品位置信息,PLC -> SSH -> UI
	 */
	public static final String CMMD_SENDSAMPLEPOSITION2UI = "sendsampleposition2ui";

	/**
	 * 发送外部气管路当前的气压 PLC -> SSH -> UI
	 */
	public static final String CMMD_SENDEXTGASPRESSURE2UI = "sendextgaspressure2ui";

	/**
	 * 发送外部气管路当前的气体湿度 PLC -> SSH -> UI
	 */
	public static final String CMMD_SENDEXTGASHUMIDITY2UI = "sendextgashumidity2ui";

	/**
	 * 发送浮空过程中报警信息,PLC -> SSH -> UI
	 */
	public static final String CMMD_SENDSPINWARNINFO2UI = "sendspinwarninfo2ui";

	/**
	 * 观测前置放大器通道，UI -> SSH -> EMC
	 */
	public static final String CMMD_SENDOBSPREAMPCHANNEL = "obsPreampChannel";

	/**
	 * 读取所有注册的EMC状态信息，UI -> SSH -> EMC . 作为心跳包,保持所有连接的活性
	 */
	public static final String CMMD_READALLEMCSTATUS = "readAllEMCStatus";

	/**
	 * 只读取一个指定EMC状态信息
	 */
	public static final String CMMD_READEMCSTATUS = "readEMCStatus";

	/**
	 * 取消一个实验操作，UI -> SSH -> EMC
	 */
	public static final String CMMD_CANCELEXPERIMENT = "cancelExperiment";

	/**
	 * 取消所有实验操作，UI -> SSH -> EMC 和 所有AutoExp和smartShimExp的后续实验，对于phasing exp 则 不取消
	 */
	public static final String CMMD_CANCELALLEXPERIMENT = "cancelAllExperiment";

	/**
	 * 所有EMC重新启动，UI -> SSH -> EMC
	 * */
	public static final String CMMD_RESTARTALLEMC = "restartAllEMC";

	/**
	 * 所有EMC关闭，UI -> SSH -> EMC
	 */
	public static final String CMMD_SHUTDOWMALLEMC = "shutdownAllEMC";

	/**
	 * 重新启动某个EMC，UI -> EMC
	 */
	public static final String CMMD_RESTARTONEEMC = "restartOneEMC";

	/**
	 * 用户手动断开某一路EMC, UI -> EMC
	 * */
	public static final String CMMD_DISCONNBYHAND = "disconnByHand";

	/**
	 * 返回状态的标志字段
	 */
	public static final String STA_NO = "status";

	/**
	 * 询问系统状态，UI -> SSH -> EMC
	 */
	public static final String CMDD_ASKSYSSTATUS = "asksysstatus";

	/**
	 * 自动检查通道值, SSH -> EMC
	 * */
	public static final String CMMD_AUTOSAMPLE = "autoSample";

	/**
	 * 自动检查通道返回值，自动锁场用, EMC -> SSH 和 SSH -> UI
	 */
	public static final String CMMD_AUTOSAMPLEINFO = "autoSampleInfo";

	/**
	 * 通道1
	 */
	public static final String CMMD_N2 = "n2";

	/**
	 * 通道2
	 */
	public static final String CMMD_HE = "he";

	/**
	 * 自动预设锁场实验, SSH -> EMC
	 */
	public static final String CMMD_AUTOLOCK = "autoLock";

	/**
	 * 自动调整Z0, SSH -> EMC
	 * */
	public static final String CMMD_AUTOZ0 = "autoZ0";

	/**
	 * 为自动调查Z0值，计算锁场相位, SSH -> EMC
	 */
	public static final String CMMD_CALLOCKPHASE = "callockphase";

	/**
	 * 自动调整Z0完成的信息传递, EMC -> SSH 和 SSH -> UI
	 */
	public static final String CMMD_AUTOZ0FINISHED = "autoZ0finished";

	/**
	 * 仪器参数设置中的NotOK,Phase,FunctorASrc等参数设置的指令，所传输的参数集合是一个LinkedHashMap,UI -> SSH -> EMC
	 */
	public static final String CMMD_AUTOTUNE_PARAM = "autoTuneParam";

	/**
	 * 用户手动选择timeTranss和horizontalAxis,UI -> SSH->EMC
	 */
	public static final String CMMD_AUTOTUNE = "autoTune";

	/**
	 * 全自动实验, SSH -> EMC
	 */
	public static final String CMMD_MAGICAL = "magical";

	/**
	 * 用于全自动实验的校准操作，通常是1H{13C}或者1H校准, SSH -> EMC
	 */
	public static final String CMMD_AUTOTUNE_Calibrate = "autoTuneCalibrate";

	/**
	 * RF测试命令，UI -> SSH -> EMC
	 */
	public static final String CMMD_RFTest = "rfTest";

	/**
	 * 日志文件信息,EMC -> SSH -> UI
	 */
	public static final String CMMD_LOG = "log";

	/**
	 * 选择溶剂命令，UI -> SSH -> EMC
	 */
	public static final String CMMD_SOLVENT = "solvent";

	/**
	 * 提交实验请求, UI -> SSH, 写入数据库，建立文件夹等
	 */
	public static final String CMMD_SUBMITEXP = "submitexp";

	/**
	 * 提交到EMC的实验，当前正在执行的实验信息，SSH -> UI
	 */
	public static final String CMMD_EXPDEQUEINFO = "expdeque";

	/**
	 * 提交到EMC的实验，当前正在执行的 Auto Exp实验信息，SSH -> UI
	 */
	public static final String CMMD_AUTOEXPDEQUEINFO = "autoexpdeque";

	/**
	 * 请求从服务器端刷新工作目录下的所有文件夹中的wks
	 * */
	public static final String CMDD_REFRESHACQUWKS = "refreshacquwks";

	/**
	 * 当新实验提交完毕，实验文件夹建立，以及库建立，由EMC控制提交的命令传递 EXPCTRL 到 SSH，信息传递给 UI和 EMC,
	 * EMC更新自己,EXPCTRL -> SSH. 分为两个信息， 一直现在的实验信息 和下一个的
	 * */
	public static final String CMMD_ACQUIREINFO = "acquireinfo";

	/**
	 * EMC 完成acquire后的finish信息,更新实验的开始时间，存在文件中,EMC -> SSH -> UI
	 */
	public static final String CMMD_EXPSTARTED = "expstarted";

	/**
	 * EMC 完成实验后的finish信息,完成实验的结束时间，存在文件中，并更新log,EMC -> SSH -> UI
	 */
	public static final String CMMD_EXPFINISHED = "expfinished";

	/**
	 * AutoExpsFinished 开始实验的错误判断，EMC -> SSH -> UI
	 * */
	public static final String CMMD_AUTOEXPFAILEDMSG = "autoexpfailedmsg";

	/**
	 * 循环实验参数，用于参数修改，EMC -> SSH -> UI
	 */
	public static final String CMMD_CYCLEEXPPARAM = "cycleexpparam";

	/**
	 * 启动SmartShim实验，UI -> SSH -> EMC
	 * */
	public static final String CMMD_STARTSMARTSHIM = "startsmartshim";

	/**
	 * 启动MakeGradMap1dAndShim实验，UI -> SSH -> EMC
	 * */
	public static final String CMMD_MAKEGRADMAP1DANDSHIM = "makegradmap1dandshim";

	/**
	 * MakeGradMap1dAndShim实验，中用于更新Map1d图，EMC -> SSH -> EMC
	 * */
	public static final String CMMD_UPDATEMAP1D = "showmap1d";

	/**
	 * 结束SmartShim实验，UI -> SSH -> EMC
	 * */
	public static final String CMMD_STOPSMARTSHIM = "stopsmartshim";

	/**
	 * 结束MakeGradMap1d实验，UI -> SSH -> EMC
	 * */
	public static final String CMMD_STOPMAKEMAP1D = "stopmakemap1d";

	/**
	 * 自定义结束SearchShim实验，用于Delete某一条Map1d记录时，及时的结束NaturalBase的SearchShim实验
	 * UI -> SSH
	 * */
	public static final String CMMD_STOPSEARCHSHIM = "stopsearchshim";

	/**
	 * Search shim实验，EMC -> SSH->UI ; SSH -> EMC or UI -> SSH(寻找梯度矩阵中的上下限，计算步长)
	 * */
	public static final String CMMD_SEARCHSHIM = "searchshim";

	/**
	 * 自动增益的实验增益值，EMC -> SSH -> UI
	 * */
	public static final String CMMD_AUTOGAINVALUE = "autogainvalue";

	/**
	 * Search shim实验，中用于更新searchshim的阈值图，EMC -> SSH -> UI
	 * */
	public static final String CMMD_UPDATESEARCHSHIM = "updatesearchshim";

	/**
	 * 启动makeGradMap3dAndShim实验，UI -> SSH -> UI
	 * */
	public static final String CMMD_MAKEGRADMAP3DANDSHIM = "makegradmap3dandshim";

	/**
	 * 结束MakeGradMap3DAndShim实验，UI -> SSH -> UI
	 * */
	public static final String CMMD_STOPGRADMAP3DANDSHIM = "stopgradmap3dandshim";

	/**
	 * 结束AutoExps实验，UI -> SSH -> UI
	 * */
	public static final String CMMD_STOPAUTOEXPS = "stopautoexps";

	/**
	 * 请求AutoExp的队列，EMC -> SSH ; UI -> SSH
	 * */
	public static final String CMMD_ASKEXPDEQUE = "askexpdeque";

	/**
	 * AutoExp实验提交，UI -> SSH -> EMC ；[expParam,Type,RackIndex,AUsedCnt]
	 * */
	public static final String CMMD_SUBMITAUTOEXP = "submitautoexp";

	/**
	 * AutoSubmit发送过程中的信息 EMC -> SSH -> UI
	 * */
	public static final String CMMD_SENDAUTOEXPINFO = "sendautoexpinfo";

	/**
	 * AutoExp里面提交样品信息，UI -> SSH -> EMC
	 * */
	public static final String CMMD_SUBMITSAMPLEINAUTOEXP = "submitsampleinautoexp";

	/**
	 * 手动停止自动锁场实验，UI -> SSH -> EMC
	 * */
	public static final String CMMD_STOPAUTOLOCK = "stopaLock";

	/**
	 * 维持系统参数的扫描表完整性
	 * */
	public static final String CMD_MOVEEXP = "moveexp";

	/**
	 * 更新mapgrad3d界面的图像，EMC -> SSH -> EMC
	 * */
	public static final String CMMD_UPDATEMAP3D = "showmap3d";

	/**
	 * 强制动态锁场实验，UI -> SSH -> EMC
	 * */
	public static final String CMMD_LSFRQ = "lsfrq";

	/**
	 * 调节去耦参数，UI -> SSH -> EMC
	 * */
	public static final String CMMD_DRXNCOPH = "drxNcoPh";

	/**
	 * MTM改变溶剂时，MTM -> SSH -> UI
	 * */
	public static final String CMMD_STMPROPERTYCHANGE = "stmpropertychange";

	/**
	 * 询问当前探头的插放位置在那个Drawer里面,UI -> SSH -> MTM
	 * */
	public static final String CMMD_CURRENTSLOT = "currentSlot";

	/**
	 * 用于样品设置,UI -> SSH -> EMC
	 * */
	public static final String CMMD_SAMPLESTATUS = "sampleStatus";

	/**
	 * 询问 ExpCtrl 里面 存有实验
	 * */
	public static final String CMMD_ASKEXPDEQUEINFO = "askExpDequeInfo";

	/**
	 * 询问 ExpCtrl AutoExpCtrl 里面是否存有实验
	 * */
	public static final String CMMD_ASKAUTOEXPDEQUEINFO = "askautoExpDequeInfo";

	/**
	 * 移除AutoExp队列中，未完成的实验。SSH -> EMC
	 * */
	public static final String CMMD_REMOVEAUTOEXP = "removeAutoExp";

	/**
	 * 移除AutoExp队列中，未完成的实验。 EMC -> SSH -> UI
	 * */
	public static final String CMMD_REMOVEAUTOEXPRESULT = "removeAutoExpResult";

	/**
	 * 调试驱动电机，UI -> SSH -> EMC
	 * */
	public static final String CMMD_TUNEDRIVEMOTOR = "tuneDriveMotor";

	/**
	 * 调试驱动电机，UI -> SSH -> EMC
	 * */
	public static final String CMMD_MATCHDRIVEMOTOR = "matchDriveMotor";

	/**
	 * 结束STM实验，UI -> SSH ; EMC -> SSH -> UI
	 * */
	public static final String CMMD_CANCELSTMEXP = "cancelSTMExp";

	/**
	 * 磁悬浮，UI->SSH->EMC
	 */
	public static final String CMMD_MAGNETSUSPEND = "magnetsuspend";

	/**
	 * 重新设置系统的软硬件配置, UI-> SSH
	 */
	public static final String CMMD_REFRESHCOMPONENTSINFO = "reconfigsys";

	/**
	 * 改变语言,UI->SSH
	 */
	public static final String CMMD_CONFIGLANGUAGE = "configlanguage";

	/**
	 * 接受后发送重启命令
	 */
	public static final String CMMD_RESTARTEXPCTRL = "restartexpctrl";

	/**
	 * 询问实验下，当前的梯度方向
	 * UI->SSH->EMC
	 */
	public static final String CMMD_GRADMAP1DDIRS = "gmap1ddirs";

	/**
	 * 发送两组竖为梯度数据的方向。 确定Grad1D实验下的方向
	 */
	public static final String CMMD_SENDGRADMAP1DDIRS = "sendgmap1ddirs";

	/**
	 * 询问MAP1D实验下的状态 UI->SSH->EMC 指令集中采样点反应到arrayddata中的索引号，各个索引号是被激发的。
	 * index1:[t1*n3 - t1*n3+n3]
	 * index2:[(t2+t1+1)*n3-(t2+t1+1)*n3+n3] index3:[(t3+t2+t1+2)*n3 -
	 * (t3+t2+t1+2)*n3+n3]...
	 */
	public static final String CMMD_ASKGRADMAP1DDATA = "askgmap1ddata";

	/**
	 * 监控面板的数据
	 */
	public static final String CMMD_SENDGRADMAP1DDATA2UI = "sendgmap1ddata";

	/**
	 * 询问map1d的一些参数
	 */
	public static final String CMMD_ASKGRADMAP1DPARAMS = "askgmap1dparams";

	/**
	 * 将map1d参数都发到ui界面上
	 */
	public static final String CMMD_SENDGRADMAP1DPARAMS2UI = "sendgmap1dparams2ui";

	/**
	 * 预先测量梯度，设置默认值
	 * */
	public static final String CMMD_SETASDEFAULTGMAP1D = "setasdefaultgmap1d";

	/**
	 * 询问当前，梯度场数据文件存储路径
	 */
	public static final String CMMD_ASKGRADMAP3DDIRS = "askgmap3ddirs";

	/**
	 * 将数据存储路径，发送到UI
	 */
	public static final String CMMD_SENDGRADMAP3DDIRS2UI = "sendgmap3ddirs2ui";

	/**
	 * 询问最新的梯度场数据，是否生成
	 */
	public static final String CMMD_ASKGRADMAP3DDATA = "askgmap3ddata";

	/**
	 * 将梯度场数据，发送到UI
	 */
	public static final String CMMD_SENDGRADMAP3DDATA2UI = "sendgmap3ddata2ui";

	/**
	 * 询问实验下的一些相关参数,如实验路径，结果图片路径，CurrFrameName等等
	 */
	public static final String CMMD_ASKGRADMAP3DPARAMS = "askgmap3dparams";

	/**
	 * 将实验下的一些相关参数，发送给UI界面
	 */
	public static final String CMMD_SENDGRADMAP3DPARAMS2UI = "sendgmap3dparams2ui";

	/**
	 * 根据当前选中的3dfield，设置成为默认的
	 */
	public static final String CMMD_SETDEFAULT3DFIELDMAPPATH = "setdefault3dfieldmappath";

	/**
	 * 保存标定后的探头参数配置文件
	 * */
	public static final String CMMD_SAVECALIBRATEINFO = "saveCalibrateInfo";

	/**
	 * 询问当前标定参数指定跟下的标定结果内容。 包括文件的所有参数
	 * */
	public static final String CMMD_ASKSTMCALIBRATECONTENTS = "askstmcalibratecontents";

	/**
	 * 将当前标定参数指定跟下的标定结果内容发送到UI。 包括文件的所有参数
	 * */
	public static final String CMMD_SENDSTMCALIBRATECONTENTS2UI = "sendstmcalibratecontents2ui";

	/**
	 * 执行状态 保存标定参数文件 是否成功
	 * */
	public static final String CMMD_SENDSAVINGRESULT2UI = "sendsavingresult2ui";

	/**
	 * 删除标定文件下的某个实验，在数据库中执行，所以给EMC命令。跑之前，要确保该目录下的acqus是不存在，但可能由于实验未结束，acqus尚未写，导致删除不掉
	 * */
	public static final String CMMD_DELETECALIBRATEDIRECTORY = "deletecalibratedirectory";

	/**
	 * 询问当前定量实验，探头参数
	 * */
	public static final String CMMD_ASKPROBEPARAMS = "aksprobeparams";

	/**
	 * 将定量实验的探头参数，传送到UI界面
	 * */
	public static final String CMMD_SENDPROBEPARAMS2UI = "sendprobeparams2ui";

	/**
	 * 将校准类型发到UI
	 * */
	public static final String CMMD_SENDCALITYPE2UI = "sendcalitype2ui";

	/**
	 * 换探头，要 定量，写死定量
	 * */
	public static final String CMMD_SENDNEWPROBE = "sendnewprobe";

	/**
	 * 此指令发回UI界面，显示定量实验跑完了
	 * */
	public static final String CMMD_SENDSUCCESSRESULT = "sendsuccessresult2ui";

	/**
	 * EMC 开始运行 mqc.exe或者gpr.exe，设置UI界面的statusInfo标签为 开始运行mqc/grp
	 * */
	public static final String CMMD_SENDSTARTSCRIPT2UI = "startexecutescript";

	/**
	 * waitdone 发送 UI界面
	 * */
	public static final String CMMD_SENDWAITDONE = "waitdone";

	/**
	 * updateexpparams java修改了参数，发送到DXP
	 * */
	public static final String CMMD_SENDUPDATEEXPPARAMS = "updateexpparams";

	/**
	 * mqc 或者gpr结束，
	 * */
	public static final String CMMD_SENDMAGICALSTATUS2UI = "sendmagicalstatus2ui";

	/**
	 * 更新一下所有expct探头热补偿相关的参数，发送回 java
	 * */
	public static final String CMMD_UPDATETEMPCALIBPARAMS = "updatetempclibparams";

	/**
	 * 标定结束附带的实验信息
	 * */
	public static final String CMMD_SENDTEMPISCALIBRATION = "sendtempiscalibration";

	/**
	 * 设置探头电机使能，速度，步长相关信息
	 */
	public static final String CMMD_SETPROBEMOTORDRIVEPARAMS = "setprobemotorparams";

	/**
	 * 设置探头切换的核类型
	 */
	public static final String CMMD_SETNUCLEARTOPROBE = "setnucleartoprobe";

	/**
	 * 设置探头参数版本 ，注意set的时候要结合setondelete=yes，执行set的时候，就已经select了
	 */
	public static final String CMMD_SETPROBEMODULE = "setprobemodule";

	/**
	 * set之后 强制查询探头参数版本,不然看不到probeparamsversion栏了
	 */
	public static final String CMMD_ASKPROBEVERSIONMODULE = "askprobeversionmodule";

	/**
	 * 手动点命令
	 */
	public static final String CMMD_STOPALLPROBEMOTORS = "stopallprobemotors";

	/**
	 * 手动设置探头在高低，光纤或者磁体中的位置
	 */
	public static final String CMMD_SETPROBEMOTORPOSITION = "setprobemotorposition";

	/**
	 * 向UI发送探头一些参数信息，以达到预设动画的功能
	 */
	public static final String CMMD_SENDPROBEMOTORPOSI2UI = "sendprobemotorposi2ui";

	/**
	 * 向UI发送探头版本
	 */
	public static final String CMMD_SENDPROBEVERSIONMODULE2UI = "sendprobeversionmodule2ui";

	/**
	 * 向ui发送控温值
	 */
	public static final String CMMD_SENDCONTROLYEMPVALUE2UI = "sendcontroltempvalue2ui";

	/**
	 * 移动H核执行机构
	 */
	public static final String CMMD_SETHNUCLEARACTUATOR = "sethnuclearactuator";

	/**
	 * H盒执行机构位置信息收到返回到UI
	 */
	public static final String CMMD_SENDHACTUATORSPOSITION2UI = "sendhactuatorsposition2ui";

	/**
	 * 设置X盒执行机构
	 */
	public static final String CMMD_SETXNUCLEARACTUATOR = "setxnuclearactuator";
	/**
	 * 执行结果返回到ui
	 */
	public static final String CMMD_SENDXACTUATORSPOSITION2UI = "sendxactuatorsposition2ui";
	/**
	 * 工程师手动点击 “保存执行结构位置信息”
	 */
	public static final String CMMD_SAVEACTUATORPOSITIONS = "saveactuatorpositions";
	/**
	 * send probe actuator warning info to ui
	 */
	public static final String CMMD_SENDPROBEACTUATORSWARN2UI = "sendprobeactuatorwarn2ui";
	/**
	 * send the reset knuclear signal
	 */
	public static final String CMMD_SENDRESETACTUATORRESULT2UI = "sendresetactuatorresult2ui";
	/**
	 * send the test exp ctrl only change the exp sovlent temp from ssh
	 */
	public static final String CMMD_NOTIFYEXPCTROLCHANGESOLVENT = "notifyexpctrlchangesolvent";

	/**
	 * send the upgrade hardware result
	 */
	public static final String CMMD_SENDUPGRADEHWRESULT2UI = "sendupgradehwresult2ui";
	/**
	 * query for the current hwversionno
	 */
	public static final String CMMD_QUERYHWVERSIONNO = "queryhwversionno";
	/**
	 * Companion to CMMD_QUERYHWVERSIONNO. Its value differs from that one only by the trailing q2,
	 * which makes it a separate command word. Keep the suffix if either value is edited, or the
	 * two queries would become the same word.
	 */
	public static final String CMMD_QUERYHWVERSIONNO_Q2 = "queryhwversionnoq2";
	/**
	 * Reply word that carries hwfw version information to the UI. Its value ends in 2ui like the
	 * other replies in this file, while the two query words above it do not.
	 */
	public static final String CMMD_SENDHWFWVERSION2UI = "sendhwfwversion2ui";

	/**
	 * 废气
	 * */
	public static final String CMMD_CONTROLEXTGASMAXHUMIDITY = "controlextgasmaxhumidiy";

	/**
	 * The value spells out minpressure in full while the constant name ends in MINPRESS. When
	 * tracing this command through logs or other code, search by the value as well as by the name.
	 */
	public static final String CMMD_CONTROLEXTGASMINPRESS = "controlextgasminpressure";

	/**
	 * Command word with the same control prefix as the two external-gas limit words above. Its
	 * value has no 2ui ending, so by this file's naming it is not one of the UI reply words.
	 */
	public static final String CMMD_CONTROLINJECTSPEED = "controlinjectspeed";
	// 设置当前系统实验中，debug时候，ASC或者XTJ控制的所有气体
	public static final String CMMD_SETASCCONTROLGAS = "setasccontrolgas";

	/**
	 * 由静态电流法开始，询问系统的初始Shim值
	 */
	public static final String CMMD_ASKGMAPSHIMPARAMS = "askgmapshimparams";

	/**
	 * SSH向EMC端发送梯度图的，默认进行自动匀场所需的初始化Shim值
	 */
	public static final String CMMD_SENDGMAPSHIMPARAMS = "sendgmapshimparams";
	/**
	 * set asc status from ssh to ui
	 */
	public static final String CMMD_SENDASCSTATUS2UI = "sendascstatus2ui";

	/**
	 * 接收到探头自动标定信息之后，向UI发送新的当前探头类型
	 * */
	public static final String CMMD_SENDPROBEACTPOSITIONERROT2UI = "sendprobeacrpositionerrot2ui";

	/**
	 * Reply word telling the UI that a third-manufacturer probe initialised. The value ends in
	 * okui, without the 2 that appears in the constant name. A search for the text 2ui in values
	 * would miss this word.
	 */
	public static final String CMMD_SENDTHIRDMANUFPROBEINITOK2UI = "sendthirdmanufprobeinitokui";

	/**
	 * Request word for a magical parameter value. The constant name says PARAMS but the value uses
	 * the singular paramvalue. By name it pairs with CMMD_SENDMAGICALPARAMVALUE2UI on the next
	 * line.
	 */
	public static final String CMMD_GETMAGICALPARAMSVALUE = "getmagicalparamvalue";
	/**
	 * UI-side counterpart of CMMD_GETMAGICALPARAMSVALUE. Together they form the get and send...2ui
	 * pair pattern used for several requests in this file.
	 */
	public static final String CMMD_SENDMAGICALPARAMVALUE2UI = "sendmagicalparamvalue2ui";

	/**
	 * Unlike most commands here, this value names both of its ends, ssh and expctrl, in the word
	 * itself, in the same way the file's comments write SSH and EXPCTRL.
	 */
	public static final String CMMD_SENDSSH2EXPCTRL = "sendssh2expctrl";

	/**
	 * First of three words about the EMC system time. This one reads it, the next sets it, and the
	 * third sends a time to the UI.
	 */
	public static final String CMMD_READEMCSYSTEMTIME = "reademcsystemtime";
	/**
	 * The constant name says SETTING but the wire value is the shorter setemcsystemtime. Copy the
	 * value, not a form derived from the name, when matching it elsewhere.
	 */
	public static final String CMMD_SETTINGEMCSYSTEMTIME = "setemcsystemtime";
	/**
	 * Reply word that sends a time to the UI. Of the three EMC time words above, only this one
	 * ends in 2ui.
	 */
	public static final String CMMD_SENDTIME2UI = "sendtime2ui";

	/**
	 * Report to the UI that preparing an automatic submission failed. By topic it sits with the
	 * AutoExp words CMMD_SUBMITAUTOEXP and CMMD_SENDAUTOEXPINFO defined earlier in this file.
	 */
	public static final String CMMD_SENDPREPAREAUTOSUBMITFAILED2UI = "sendprepareautosubmitfailed2ui";

	/**
	 * Report to the UI that saving a probe position failed. Nearby by topic is
	 * CMMD_SAVEACTUATORPOSITIONS, whose comment describes an engineer saving actuator positions by
	 * hand.
	 */
	public static final String CMMD_SENDPROBEPOSISAVEERROR2UI = "sendprobeposisaveerror2ui";

	/**
	 * Sends pneumatic configuration settings to the UI. By name its request counterpart is
	 * CMMD_ASKPNEUMATICCONFIGPARAMS a few lines below.
	 */
	public static final String CMMD_SENDPNEUMATICCONFIGSETTING2UI = "sendpneumaticconfigsetting2ui";
	/**
	 * Sends temperature configuration settings to the UI. By name its request counterpart is
	 * CMMD_ASKTEMPCONFIGPARAMS below.
	 */
	public static final String CMMD_SENDTEMPCONFIGSETTING2UI = "sendtempconfigsetting2ui";
	/**
	 * Sends the temperature work status to the UI. Unlike the two configuration words above it, no
	 * ask word in this block matches it by name.
	 */
	public static final String CMMD_SENDTEMPWORKSTATUS2UI = "sendtempworkstatus2ui";

	/**
	 * Request word for temperature configuration parameters. By name its answer is
	 * CMMD_SENDTEMPCONFIGSETTING2UI, even though the two values use different nouns, params and
	 * setting.
	 */
	public static final String CMMD_ASKTEMPCONFIGPARAMS = "asktempconfigparams";
	/**
	 * Request word for pneumatic configuration parameters. By name its answer is
	 * CMMD_SENDPNEUMATICCONFIGSETTING2UI, with the same params versus setting difference as the
	 * temperature pair.
	 */
	public static final String CMMD_ASKPNEUMATICCONFIGPARAMS = "askpneumaticconfigparams";

	/**
	 * Asks for temperature warning information. Compare CMMD_SENDTEMPWARNINFOR earlier in the
	 * file, whose comment describes over-temperature and return-to-room-temperature warnings
	 * during variable-temperature work.
	 */
	public static final String CMMD_ASKTEMPWARNINGINFORMATION = "asktempwarninginformation";
	/**
	 * Asks for pneumatic warning information. The value is spelled exactly as shown, and the
	 * constant name uses the same spelling. Copy it rather than retyping it.
	 */
	public static final String CMMD_ASKPNEUMATICWARNINGINFOMATION = "askpneumaticwarninginfomation";

	/**
	 * First of a three-word group for controller configuration: update, ask, and send to the UI.
	 * The send word on the following lines drops ctrl from its value.
	 */
	public static final String CMMD_UPDATECTRLCONFIG = "updatectrlconfig";
	/**
	 * Request word for the controller configuration info. By position and name it is answered by
	 * CMMD_SENDCONFIGINFO2UI.
	 */
	public static final String CMMD_ASKCTRLCONFIGINFO = "askctrlconfiginfo";
	/**
	 * Reply word carrying configuration info to the UI. Its value has no ctrl in it, even though
	 * it follows the ctrl config update and ask words.
	 */
	public static final String CMMD_SENDCONFIGINFO2UI = "sendconfiginfo2ui";

	/**
	 * The constant name ends in HALTCOMMAND but the value is only sendhalt. Logs will show the
	 * short form.
	 */
	public static final String CMMD_SENDHALTCOMMAND = "sendhalt";

	/**
	 * Its value, stopallautoexpfinished, has no send prefix although the constant name has one. By
	 * topic it follows CMMD_STOPAUTOEXPS, whose comment covers ending AutoExps experiments.
	 */
	public static final String CMMD_SENDSTOPALLAUTOEXPSFINISHED = "stopallautoexpfinished";

	/**
	 * Command word for PID tuning. It is listed next to the word that saves a PLC PID value.
	 */
	public static final String CMMD_SENDPIDTUNE = "sendpidtune";
	/**
	 * Command word for saving a PLC PID value. Its value names the PLC, while the tuning word
	 * above it does not.
	 */
	public static final String CMMD_SAVEPLCPIDVALUE = "saveplcpidvalue";

	/**
	 * Short command word naming temperature control. It has no direction comment, unlike the
	 * longer entries earlier in the file.
	 */
	public static final String CMMD_TEMPCTRL = "tempctrl";
	/**
	 * Short command word for spin control, grouped with the temperature and mapper words.
	 */
	public static final String CMMD_SPINCTRL = "spinctrl";
	/**
	 * Short command word for mapper control. The separate Mapper section further down uses longer
	 * camel-case values such as mapperStopRun.
	 */
	public static final String CMMD_MAPPERCTRL = "mapperctrl";

	/***************************** UI向3DField发送命令 ******************************/
	/**
	 * 询问当前磁场状态
	 */
	public static final String CMMD_GET3DCURRENTFIELD = "getcurrfield";

	/**
	 * FieldDisp查询到的当前磁场状态，发送给SSH
	 */
	public static final String CMMD_SEND3DCURRENTFIELD = "sendcurrfield";

	/*****************************
	 * PLC通讯命令字,用于构建通讯，对PLC的无协议通讯进行初始化，保存以及下达 初始化参数设定指令
	 ******************************/
	/**
	 * 读取PLC初始化设置文件
	 */
	public static final String CMMD_ReadPLCIintFile = "readPLCInitFile";
	/**
	 * 读取非PLC初始化文件(唯一的文件，即XTJ使用指定的内容去控制非PLC部分)
	 */
	public static final String CMMD_ReadNoPLCIintParamFile = "readNoPLCInitParamFile";
	/**
	 * 读取的信息发送到前台界面显示
	 */
	public static final String CMMD_SendPLCInitFileInfo2UI = "sendPLCInitFileInfo2UI";
	/**
	 * 处理非PLC部分(非ASR和PICO)的参数初始化默认文件，用于发送给UI端
	 */
	public static final String CMMD_SendNoPLCInitParamFileInfo2UI = "sendNoPLCInitFileParamInfo2UI";
	/**
	 * 修改界面之后，保存修改后的消息到指定文件处
	 */
	public static final String CMMD_SavePLCIintFileInfo = "savePLCInitFileInfo";
	/**
	 * 修改NoPLC的初始化信息
	 */
	public static final String CMMD_SaveNoPLCIintParamInfo = "saveNoPLCInitParamInfo";
	/**
	 * 将指定的当前PLC实时信息中的控制就进行保存
	 */
	public static final String CMMD_SavePLCInitInfoState = "savePLCInitFileInfoState";
	/**
	 * 将实时查询到的各个EMC 各个PLC 的信息发送到前台
	 */
	public static final String CMMD_sendReadPLCInfo4PLC = "sendReadPLCInfo4PLC";
	/**
	 * 更新PLC只显示不修改的控制选项的具体值
	 */
	public static final String CMMD_UpdatePLCInfo4PLC = "updatePLCInfo4PLC";
	/**
	 * 将各个EMC 各个PLC 默认设置共享文件ci.arc中读取进行发送
	 */
	public static final String CMMD_SendReadPLCInfo4File = "sendReadPLCInfo4File";

	/**
	 * 各个PLC 默认设置共享文件ci.arc 更新的指定可更改的参数内容
	 */
	public static final String CMMD_UpdatePLCInfo4File = "updatePLCInfo4File";

	/*****************************
	 * RFAmp通讯命令字,用于构造通讯，对RFAMP的无协议通讯进行初始化
	 ******************************/

	/**
	 * 电压离线重启后更新RFAmp
	 * */
	public static final String CMMD_RFAmpRestartUpdate = "rfAmpRestartUpdate";

	/**
	 * 查询RFAmp的版本信息. UI->SSH->EMC
	 * */
	public static final String CMMD_RFAmpQueryVersion = "rfAmpQueryVersion";

	/**
	 * 查询RFAmp的工作状态
	 * */
	public static final String CMMD_RFAmpQueryWorkStatus = "rfAmpQueryWorkStatus";

	/**
	 * 查询RFAmp的报警信息
	 * */
	public static final String CMMD_RFAmpQueryErrorStatus = "rfAmpQueryErrorStatus";

	/**
	 * 切换RFAmp的通道
	 * */
	public static final String CMMD_RFAmpSwitchChannel = "rfAmpSwitchChannel";

	/**
	 * SSHX向UI发送RFAmp的版本信息
	 * */
	public static final String CMMD_SendRFAmpVersion2UI = "sendRFAmpVersion2ui";

	/**
	 * SSHX向UI发送RFAmp的工作状态信息
	 * */
	public static final String CMMD_SendRFAmpWorkStatus2UI = "sendRFAmpWorkStatus2ui";

	/**
	 * SSHX向UI发送RFAmp的报警信息
	 * */
	public static final String CMMD_SendRFAmpErrorStatus2UI = "sendRFAmpErrorStatus2ui";

	/**
	 * SSHX向UI发送RFAmp的模拟通道值
	 * */
	public static final String CMMD_SendRFAmpSwitchChannel2UI = "sendRFAmpSwitchChannel2ui";

	/*****************************
	 * Mapper通讯命令字,用于构造通讯，对Mapper的无协议通讯进行初始化
	 ******************************/
	/**
	 * 向Mapper端发送目标控制参数,输出参数，调试使用
	 * */
	public static final String CMMD_MapperSetTargetCodeValue = "mapperSetTargetCodeValue";
	/**
	 * 停止Mapper端的运转,停止所有正在进行的
	 * */
	public static final String CMMD_MapperStopRun = "mapperStopRun";

	/**
	 * 设置查询mapper端的参数，调试使用
	 * */
	public static final String CMMD_MapperSetAndQueryParam = "mapperSetAndQueryParam";

	/**
	 * 更新Mapper
	 * */
	public static final String CMMD_MapperSendRestartUpdate = "mapperSendRestartUpdate";

	/**
	 * mapper 查询版本信息
	 */
	public static final String CMMD_MapperQueryVersion = "mapperQueryVersion";

	/**
	 * SSHX向UI发送mapper的目标控制参数
	 * */
	public static final String CMMD_SendMapperTargetCodeValue2UI = "sendMapperTargetCodeValue2ui";

	/**
	 * SSHX向UI发送mapper的参数结果
	 * */
	public static final String CMMD_SendMapperSetAndQueryParam2UI = "sendMapperSetAndQueryParam2ui";

	/**
	 * SSHX向UI发送mapper的报警信息,工作信息
	 * */
	public static final String CMMD_SendMapperErrorStatus2UI = "sendMapperErrorStatus2ui";
	/**
	 * SSHX向UI发送MAPPER版本信息
	 * */
	public static final String CMMD_SendMapperQueryVersion2UI = "sendMapperQueryVersion2ui";

	/*****************************
	 * Shim通讯命令字,用于构造通讯，对Shim的无协议通讯进行初始化
	 ******************************/

	/**
	 * 设置Shim端的控制参数
	 * */
	public static final String CMMD_ShimSetShimIntValue = "shimSetShimIntValue";

	/**
	 * 查询版本信息
	 * */
	public static final String CMMD_ShimQueryHWVersionNo = "shimQueryHWVersionNo";

	/**
	 * 重启AX版本
	 * */
	public static final String CMMD_ShimRestartAX = "shimRestartAX";

	/**
	 * 重启TX版本
	 * */
	public static final String CMMD_ShimRestartTX = "shimRestartTX";

	/**
	 * SSHX向UI发送Shim重启AX的结果
	 * */
	public static final String CMMD_SendShimRestartAX2UI = "sendShimRestartAX2ui";

	/**
	 * SSHX向UI发送Shim重启TX的结果
	 * */
	public static final String CMMD_SendShimRestartTX2UI = "sendShimRestartTX2ui";

	/**
	 * SSHX向UI发送Shim的系统温度
	 * */
	public static final String CMMD_SendShimSystemTemp2UI = "sendShimSystemTemp2ui";

	/**
	 * SSHX向UI发送Shim的报警信息
	 * */
	public static final String CMMD_SendShimErrorStatus2UI = "sendShimErrorStatus2ui";

	/**
	 * SSHX向UI发送Shim的通道值信息
	 * */
	public static final String CMMD_SendShimChannelValue2UI = "sendShimChannelValue2ui";

	/*****************************
	 * 探头气旋电机的命令字,组控电机脉冲，读取气旋驱动电机当前频率，查询驱动频率
	 ******************************/

	/**
	 * 控制电机的脉冲
	 * */
	public static final String CMMD_SendQOTControlMotorPulse = "sendQOTControlMotorPulse";

	/**
	 * 上一条指令的响应
	 * */
	public static final String CMMD_SendQOTControlMotorPulse2UI = "sendQOTControlMotorPulse2UI";

	/**
	 * 设置电机驱动频率
	 * */
	public static final String CMMD_SendQOTSetMotorDriverFreq = "sendQOTSetMotorDriverFreq";

	/**
	 * 读取电机驱动频率
	 */
	public static final String CMMD_SendQOTReadMotorDriverFreq = "sendQOTReadMotorDriverFreq";

	/**
	 * 读取频率的响应发送回UI
	 */
	public static final String CMMD_SendQOTReplyMotorDriverFreq2UI = "sendQOTReplyMotorDriverFreq";

	/* Probe-He跑之前，询问DLG中是否要进行更新气压和湿度的标志 */

	public static final String CMMD_SETSENDHEMONITORDATAFLAG = "setSendHeMeasureDataFlag";

	/**
	 * Data word that sends He measurement data to the UI. It is the companion of
	 * CMMD_SETSENDHEMONITORDATAFLAG above, whose comment describes a flag for whether pressure and
	 * humidity should be updated. Both values say Measure where the constant names say MONITOR.
	 */
	public static final String CMMD_SENDHEMONITORDATA2UI = "sendHeMeasureData2UI";

	/* Mapper控制频率的取值 */
	public static final String CMMD_SENDMAPPERFREQS2UI = "sendMapperFreqs2UI";

	/**
	 * Sets the interval for querying Shim channel values. The value has no shim prefix, even
	 * though the constant name starts with SETSHIM, and it sits after the Shim channel-value reply
	 * word CMMD_SendShimChannelValue2UI.
	 */
	public static final String CMMD_SETSHIMQUERYCHANNELVALUEINTERVAL = "setQueryChannelValueInterval";

	/** 设置硬补，是否是高分辨率 */
	public static final String CMMD_SETSHIMHIGHRESOLUTION = "setShimHighResolution";

	/**
	 * Reads whether the Shim board is in high-resolution mode. It pairs with the setter
	 * CMMD_SETSHIMHIGHRESOLUTION above and the reply word on the next line.
	 */
	public static final String CMMD_GETSHIMISHIGHRESOLUTION = "getShimIsHighResolution";

	/**
	 * Reply word returning the Shim high-resolution state to the UI. Its value keeps the Is from
	 * the getter and adds 2UI in upper case.
	 */
	public static final String CMMD_SENDSHIMISHIGHRESOLUTION2UI = "sendShimIsHighResolution2UI";

	/* 将溶剂名称发送到安全管理员 */
	public static final String CMDD_SENDSOLVENTNAMES2UI = "sendSolventNames2UI";
	/**
	 * The solvent constants in this group use the prefix CMDD_ rather than CMMD_. A search for
	 * command names by prefix has to include both spellings.
	 */
	public static final String CMDD_SENDSOLVENTINFO = "sendSolventInfo";
	/**
	 * UI-bound counterpart of CMDD_SENDSOLVENTINFO on the line above. The two values differ only
	 * by the trailing 2UI, so matching on the start of the word alone cannot tell them apart.
	 */
	public static final String CMDD_SENDSOLVENTINFO2UI = "sendSolventInfo2UI";
	/**
	 * Word for saving solvent information. Its value uses the plural Infos, while the constant
	 * name ends in INFS.
	 */
	public static final String CMDD_SENDSAVESOLVENTINFS = "sendSaveSolventInfos";
	/**
	 * Refresh variant of the solvent-names reply above. Its value ends in the exact text Refalsh,
	 * which must be copied as written wherever this word is matched.
	 */
	public static final String CMDD_SENDSOLVENTNAMES2UIRFALSH = "sendSolventNames2UIRefalsh";

	/*
	 * 将应用的锁场类型和当前选择的锁剂（即expctrl的concurlock）一起发给UI，以便填充到dlg内容框内
	 */
	public static final String CMMD_SETLOCKTYPE = "setLockType";
	/**
	 * Request word for the lock type. It sits between the setter CMMD_SETLOCKTYPE and the reply
	 * word on the next line. The comment on CMMD_SETLOCKTYPE describes the lock type being sent to
	 * the UI together with the selected lock solvent.
	 */
	public static final String CMMD_GETLOCKTYPE = "getLockType";
	/**
	 * Reply word for the lock type toward the UI. Its value starts with get rather than the send
	 * prefix most UI replies here use, so it differs from CMMD_GETLOCKTYPE only by the 2UI suffix.
	 */
	public static final String CMMD_GETLOCKTYPE2UI = "getLockType2UI";

	// 上传安全员修改的参数，更新到后台gui中,即实验default中
	public static final String CMMD_CONTROLDIGITALPARAM = "controlDigitalParam";
	/**
	 * Reply word for digital parameters. The value begins with upper-case SEND, unlike the
	 * lower-case send elsewhere in this file. Java String equality is case-sensitive, so the exact
	 * case is part of this word.
	 */
	public static final String CMMD_SENDDIGITALPARAM2UI = "SENDDigitalParam2UI";

	// 上传安全员修改的参数，更新到后台gui中,即实验default中
	public static final String CMMD_UPDATESOLVENTS = "updateSolvents";

	/* Control Plate to Slot No in the default */
	public static final String CMMD_CONTROLPLATE2SLOT = "controlPlate2Slot";

	/* 更新systemStatus的dxp参数到PetRack状态栏 */
	public static final String CMMD_UPDATESYSTEMSTATUS = "updatesystemstatus";

	/**
	 * Start-signal word named after the UI. No direction comment is attached to it, so its sender
	 * and receiver are not stated here.
	 */
	public static final String CMMD_UISTARTSIGNAL = "uiStartSignal";

	/**
	 * One of the few values that names EMC as its target inside the word itself, through the 2Emc
	 * ending. It carries He probe parameters.
	 */
	public static final String CMMD_SENDHEPROBEPARAM2EMC = "sendHeProbeParam2Emc";

	/* 像同步NMR数据一样，询问 NMR数据。 */
	public static final String CMMD_ASKFIDDATAFROMEXTCTRL = "askfiddata";

	/* fid同步失败通知，发送给ui */

	public static final String CMMD_SENDSYNCFIDFAILED2UI = "sendsyncfidfailed2ui";

	/**
	 * Reply word sending the controller component model to the UI. It is lower case throughout,
	 * like most of the send...2ui values.
	 */
	public static final String CMMD_SENDCTRLCOMPONENTMODEL2UI = "sendctrlcomponentmodel2ui";

	// 在安装EMC时需要调整相关的PID 值，主要调整为4个以及电控柜时间调整
	public static final String CMMD_TEMP_Adjust3508PID = "adjust3508PID";
	/**
	 * Read word in the 3508 PID group. Its value ends in lower-case pid, while the neighbouring
	 * values use upper-case PID, so the case differs within one group.
	 */
	public static final String CMMD_TEMP_GET3508PID = "get3508pid";
	/**
	 * Setter in the 3508 PID group. Its value is a prefix of the reply value on the next line, so
	 * comparing only the start of a word would match both.
	 */
	public static final String CMMD_TEMP_SET3508PID = "set3508PID";
	/**
	 * The constant name says SEND but the value begins with set. The value is the setter's value
	 * plus 2UI.
	 */
	public static final String CMMD_TEMP_SEND3508PID2UI = "set3508PID2UI";
	/**
	 * Status word in the 3508 PID group. It is the only one in the group that does not mention
	 * PID.
	 */
	public static final String CMMD_TEMP_SET3508STATUS = "set3508Status";

	/* lock exp related */
	public static final String CMMD_LOCK_SENDSOLVNEDIGITALPARAM = "sendSolventDigitalParams";

	/* RFTest_data */
	public static final String CMMD_SAVE_RFTESTDATA = "saverftestdata";// ui拿到终端里的信息后发给EXPCTRL保存。
	/**
	 * Reply word to the UI about saving RF test data. CMMD_SAVE_RFTESTDATA above carries the save
	 * request, which, per its comment, the UI sends to EXPCTRL after reading the terminal
	 * information.
	 */
	public static final String CMMD_SENDSAVERFTESTDATA2UI = "sendsaverftestdata2ui";
	/**
	 * Word for deleting the RF test data file. It is grouped with the save and reply words for RF
	 * test data.
	 */
	public static final String CMMD_DELETERFTDATAFILE = "deleterftdatafile";
	/**
	 * Reply word telling the UI that an autolock phase experiment ended. It sits with the RF test
	 * words, but by name it relates to autolock rather than RF testing.
	 */
	public static final String CMMD_SENDAUTOLOCKPHASEEXPEND2UI = "sendautolockphaseexpend2ui";

	/********************* Shim Related Command ***********************/
	public static final String CMMD_GRAD_STARTSTATICUEERNTATUOCAL = "StartStaticCurrentAutoCAL";
	/**
	 * Stop counterpart of the StartStaticCurrentAutoCAL word above. The values in this
	 * Shim-related block begin with a capital letter, unlike the lower-case starts used in most of
	 * the file.
	 */
	public static final String CMMD_GRAD_STOPSTATICCURRENTAUTOCAL = "StopStaticCurrentAutoCAL";

	/**
	 * Starts manual static-current calibration. It is the manual counterpart of the automatic
	 * start and stop words above.
	 */
	public static final String CMMD_GRAD_STARTSATICCURRENTMANUALCAL = "StartStaticCurrentManualCAL";
	/**
	 * Reply word sending a grad ADC value to the UI. The value ends in lower-case 2ui, while the
	 * constant name has Value2UI.
	 */
	public static final String CMMD_GRAD_SENDGRADADCValue2UI = "SendGradADCValue2ui";
	/**
	 * Signals that static-current calibration is over. The value ends in a bare 2 with nothing
	 * after it, so it does not end in 2ui like other UI replies and has to be matched exactly as
	 * written.
	 */
	public static final String CMMD_GRAD_STATICCURRENTCALOVER = "SendGradStaticCurrentCalOver2";

	/**
	 * Copies a field map to a target. Its value is camel case and, unlike the other Shim-block
	 * words around it, starts in lower case.
	 */
	public static final String CMMD_COPYFIELDMAP2TARGET = "copyFieldMap2Target";

	/**
	 * Value starts with Send and names the Shim static-current start. It is separate from the grad
	 * static-current start words above.
	 */
	public static final String CMMD_SHIM_STATICCURRENTSTART = "SendShimStaticCurrentStart";

	/**
	 * Sets Shim calibration coefficient parameters. Its read counterpart follows on the next line.
	 */
	public static final String CMMD_SHIM_SETSHIMCALCOEFFPARAMS = "setShimCalCoeffParams";
	/**
	 * Reads Shim calibration coefficient parameters. Its value differs from the setter's only in
	 * the leading read versus set.
	 */
	public static final String CMMD_SHIM_READSHIMCALCOEFFPARAMS = "readShimCalCoeffParams";

	/*********************** STM Related Command **************************/
	public static final String CMMD_STM_MAGICALRESULT2UI = "SendSTMMagicalResult2UI";
	/**
	 * Stop word for the STM magical experiment. Its value contains the exact text Maical and must
	 * be copied as written. Compare CMMD_CANCELSTMEXP earlier, which, per its comment, also ends
	 * STM experiments.
	 */
	public static final String CMMD_STM_STOPMAGICALEXP = "SendStopSTMMaicalExp";

	/*********************** PCAL Related Command ***************************/
	public static final String CMMD_PCALEXP = "pcalexp";
	/**
	 * Fetches PCAL data. It sits between the PCAL experiment word above and the save and reply
	 * words below.
	 */
	public static final String CMMD_GETPCALDATA = "getpcaldata";
	/**
	 * Saves PCAL data. It is the write counterpart of the get word on the previous line.
	 */
	public static final String CMMD_SAVEPCALDATA = "savepcaldata";
	/**
	 * Reply word sending PCAL data to the UI, following the send...2ui pattern.
	 */
	public static final String CMMD_SENDPCALDATA2UI = "sendpcaldata2ui";
	/**
	 * Reply word sending experiment monitor data to the UI. It is listed in the PCAL block, but
	 * its value does not mention PCAL.
	 */
	public static final String CMMD_SENDEXPMONITORDATA2UI = "sendexpmonitordata2ui";
}
