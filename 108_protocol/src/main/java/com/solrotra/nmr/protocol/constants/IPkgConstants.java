/*
 * Integer codes for the host–EMC packet protocol, grouped by role: packet types, subtype codes for
 * command (CPT_), acknowledgement (APT_) and data (DPT_) packets, acknowledgement error codes,
 * value codes for control commands, status severities, and RAM table and experiment-mode codes. As
 * interface fields they are implicitly public static final compile-time constants, so classes that
 * read them copy the numbers in at compile time and must be recompiled when one changes. The same
 * number recurs across groups, so a code only has meaning beside the group it is read against.
 */
package com.solrotra.nmr.protocol.constants;

/**
 * 包通道
 */
public interface IPkgConstants {

    //报文类型
    //问询包（主机->EMC，EMC->主机）
    //应答包（EMC->主机，主机->EMC）
    //命令包（主机->EMC）
    //资料包（EMC->主机）
    //状态包（EMC->主机，包含错误包）
    //定时状态包（EMC->主机）；
    //5种类型的包通过报文头部的第一字节来区分包类型，常量定义如下：


    int CP_ASK = 0x00;              //问询包
    int CP_ACK = 0x01;              //应答
    int CP_CMD = 0x02;              //命令包
    int CP_DAT = 0x03;              //资料包
    int CP_STA = 0x04;              //状态包
    /**
     * Equals 5, one past CP_STA, so it matches the number of packet type codes above, which run
     * from 0 to 4.
     */
    int CP_LENGTH = 0x05;


    //命令包类型-----------------------------------------------------------------------------
    int CPT_INST_PARA = 0x01;
    /**
     * Command codes are not contiguous. After 0x02 they resume at 0x08, and 0x1A–0x1F, 0x2A–0x2F,
     * 0x3A–0x3F and 0x4D–0x4F are unassigned, so a received value in one of these gaps matches no
     * constant here.
     */
    int CPT_EXPR_PARA = 0x02;
    int CPT_EMC_RESET = 0x08;
    int CPT_LOCK_CTRL = 0x09;
    int CPT_START_CTRL = 0x0A;
    int CPT_TUNE_CTRL = 0x0B;               //接收到1时，停止后处理算法，接收到0，不处理
    int CPT_SAMPLE_CTRL = 0x0C;
    int CPT_SPINRATE_CTRL = 0x0D;
    int CPT_TEMP_CTRL = 0x0E;
    int CPT_SHIM_CTRL = 0x0F;
    int CPT_N2_CTRL = 0x10;
    int CPT_HE_CTRL = 0x11;
    int CPT_AUTOSAMPLE_CTRL = 0x12;
    int CPT_AUTOTUNE_CTRL = 0x13;
    int CPT_STM_CTRL = 0x14;
    int CPT_STMACQPHASE_CTRL = 0x15;        //设置stm采集相位
    int CPT_MIXERRECV_CTRL = 0x16;          //0x00000000 双通道，0x00000001 兼容模式，0x00000002 不接收
    int CPT_MAGNETSUSPENDON_CTRL = 0x17;    //0xFEFE 表示不工作，0xAAAA 表示工作
    int CPT_PREAMP_TRANSRECVSTATUS_CTRL = 0x18;//0x256A 表示开发板，0x3711表示结构体，接收此命令后，在主控里写扫描循环寄存器的高15位为1，EMC不管
    int CPT_COOLPWM_CTRL = 0x19;            //接受EMC控速命令，设置风速
    int CPT_SEQ_TRANS = 0x20;
    int CPT_RAM_TRANS = 0x21;
    int CPT_RFSHIMGASFLOW_CTRL = 0x22;
    int CPT_SAMPLEGASFLOW_CTRL = 0x23;
    int CPT_SPININJECTGAS_CTRL = 0x24;
    int CPT_SPINEJECTGAS_CTRL = 0x25;
    int CPT_SPINISUSPGAS_CTRL = 0x26;
    int CPT_POSITION_CHECK = 0x27;
    int CPT_PROBEDRIVEVALUE = 0x28;
    int CPT_PROBECHANNELINFO = 0x29;
    int CPT_PROBEMODULE = 0x30;
    int CPT_PROBEMODULE_CHECK = 0x31;
    int CPT_STOPALLPROBEMOTOR = 0x32;
    //电机定位
    int CPT_PROBEMOTORPOSI = 0x33;          //51
        /*
        Data[0]  电机编号
        Data[1]  定位到的位置
        Data[2-3]  预留
        Data[4-7]  位置编码数值
        */
    int CPT_HNUCLEARACTUATORS = 0x34;       //52
    /**
     * Trailing decimal comments restate each code in base 10; for example 0x35 = 3×16 + 5 = 53.
     * Where the hex jumps from 0x39 to 0x40, the decimal jumps from 57 to 64.
     */
    int CPT_XNUCLEARACTUATORS = 0x35;       //53
    int CPT_UPGRADEHWFIRMWARE = 0x36;       //54
    int CPT_QUERYHWVERSIONNO = 0x37;        //55
    int CPT_CONTROLMAXHUMIDITY = 0x38;      //56
    int CPT_CONTROLMINPRESSURE = 0x39;      //57
    int CPT_STAT_CHECK = 0x40;
    int CPT_PARA_CHECK = 0x41;
    int CPT_CONTROLINJECTSPEED = 0x42;      //66
        /* Data[0]=0xABCD
        Data[1]=01气动正转，00气动反转
        Data[2-3]脉冲数
         */
    int CPT_AUTOSAMPLECONTROL = 0x43;       //67
        /*Data[0]=0x11110000  一代自动换样控制，
            =0x00001111  无单独样品自动进样控制
            =0x22220000  一代自动换样控制+单独样品进样控制
         */
    int CPT_ASCSTATUS_CHECK = 0x44;         //68

    int CPT_ASKEMCTIME = 0x45;              //69
        /*
         * 无数据部分
         */
    int CPT_SETTINGEMCTIME = 0x46;          //70
        /*
         * 0-3系统时间的32位整数
         */

    int CPT_SENDPREAMPGAIN = 0x47;          //71
        /*
         * 0-63 预放的增益的dB数值
         */

    int CPT_SENDDRXGAIN = 0x48;             //72
        /*
         * 0-7 预放的增益的DRX索引值
         */

    int CPT_ASKTEMPCONFIGPARAMS = 0x49;     //73
        /*
         * 温度配置参数
         */
    int CPT_ASKPNEUCONFIGPARAMS = 0x4A;     //74
        /*
         * 气动配置参数
         */
    int CPT_ASKTEMPWARNING = 0x4B;          //75
        /*
         * 请求温度警告状态包
         */
    int CPT_ASKPNEUWARNING = 0x4C;          //76
        /*
         * 请求气动警告状态包
         */
    int CPT_EMC_CTRL = 0x50;
    int CPT_OBS_PREAMPCHANNEL = 0x51;
        /*
         * 主机下发预放的观测通道号
         */
    int CPT_RFAMP_RESTARTUPDATE = 0x52;     //82  rfamp 重启进入bootload模式
    int CPT_RFAMP_QUERYVERSION = 0x53;      //83  rfamp 查询版本
    int CPT_RFAMP_QUERYWORKSTATUS = 0x54;   //84  rfamp 查询工作状态
    int CPT_RFAMP_QUERYERRORSTATUS = 0x55;  //85  rfamp 查询错误状态
    int CPT_RFAMP_SWITCHCHANNEL = 0x56;     //86  rfamp 切换通道
    int CPT_MAPPER_RestartUpdate = 0x57;    //87  触发mapper进入bootload模式指令
    int CPT_MAPPER_QUERYVERSION = 0x58;     //88  查询mapper版本信息
    int CPT_MAPPER_STOPRUN = 0x59;          //89  mapper停止运行
    int CPT_MAPPER_SETTARGETCODEVALUE = 0x5A;//90 设置mapper目标值
    int CPT_MAPPER_SETANDQUERYPARAM = 0x5B; //91  设置和查询mapper参数
    int CPT_SHIM_SETSHIMVALUE = 0x5C;       //92  设置匀场通道值
    int CPT_SHIM_QUERYHWVERSION = 0x5D;     //93  查询匀场硬件版本号
    int CPT_SHIM_RESTARTAX = 0x5E;          //94  Ax匀场板重启进入bootload模式
    int CPT_SHIM_RESTARTTX = 0x5F;          //95  Tx匀场板重启进入bootload模式
    int CPT_QOT_CONTROLMOTORPULSE = 0x60;   //96  控制QOT电机脉冲
    int CPT_QOT_SETMOTORDRIVERFREQ = 0x61;  //97  设置QOT电机驱动频率
    int CPT_QOT_READMOTORDRIVERFREQ = 0x62; //98  读取QOT电机驱动频率
    int CPT_HE_SETSENDMONITORDATAFLAG = 0x63; //99  设置是否发送监控数据标志
    int CPT_SHIM_SETQUERYCHANNELVALUEINTER = 0x64;//100 设置查询通道值中间时间
    int CPT_SHIM_SETHIGHRESLUTION = 0x65;   //101 设置匀场监护分辨率
    int CPT_SHIM_GETISHIGHRESOLUTION = 0x66;//102 查询匀场是否为监护分辨率
    int CPT_LOCK_SETSEQUENCEPARAM=0x67;     //103 设置锁场序列 开锁时间 打快时间 持续时间
    int CPT_LOCK_SETWAVEFORMDATA=0x68;      //104 Lock Frid设置波形数据
    int CPT_LOCK_SETPOINTSINTERVALTIME=0x69;//105 Lock Frid设置一个点的时间
    int CPT_LOCK_SETHARDPULSEAMPLITUDE=0x6A;//106 Lock Frid设置硬脉冲幅度
    int CPT_LOCK_SWITCHPULSETYPE=0x6B;      //107 Lock Frid切换硬脉冲/软脉冲
    int CPT_LOCK_SETLOCKTYPE=0x6C;          //108 Frid Lock 设置锁场类型
    int CPT_LOCK_GETLOCKTYPE=0x6D;          //109 Frid Lock 读取锁场类型
    int CPT_LOCK_SETZ0DIRECTION=0x6E;       //110 Frid Lock 设置锁定之前先调节0方向
    int CPT_LOCK_GETZ0DIRECTION=0x6F;       //111 Frid Lock 读取锁定之前先调节0方向
    int CPT_LOCK_SETDIGITALLOCPPARAM=0x70;  //112 Frid Lock 设置数字锁场参数
    int CPT_CONTROLPLATE2SLOT=0x71;         //113
    int CPT_SENDHEPROBEPARAM2EMC=0x72;      //114 向EMC发送HE探头参数
    int CPT_UPGRADEHWFIRMWARE_Q2=0x73;      //115  气动板重启进入bootload模式 申请气动板进入升级状态
    int CPT_QUERYHWVERSIONNO_Q2=0x74;       //116  查询气动板的版本号
    int CPT_RFAMP_QUERYCHANNEL=0x75;        //RFAMP查询通道信息


    int CPT_TEMP_ADJUSt3508PID=0x76;        //调节3508一组PID参数
    int CPT_TEMP_GET3508PID=0x77;           //查询3508的1.2组PID参数
    int CPT_TEMP_SET3508PID=0x78;           //设置3508一组PID参数
    int CPT_TEMP_SET3508STATUS=0x79;        //设置3508是否处于阻塞堵转状态
    /**
     * 0x7A (122) is the highest command code, and it still fits in a signed Java byte, unlike many
     * data codes below.
     */
    int CPT_LOCK_LOOPFILTER=0x7A;           //122

    //应答包类型
    int APT_ACK = 0x01;
    /**
     * Acknowledgement subtypes start at 0x01 like the command and data subtypes. So 0x01 is
     * APT_ACK, CPT_INST_PARA and DPT_INST at once, and the number alone does not say which is
     * meant.
     */
    int APT_BUSY = 0x02;
    int APT_ERR = 0x03;

    //资料包类型
    int DPT_INST = 0x01;
    int DPT_EXPR = 0x02;
    int DPT_TEMP = 0x03;
    int DPT_SPINRATE = 0x04;
    int DPT_TEMP32 = 0x05;
    int DPT_ATEMP32 = 0x06;
    int DPT_FID = 0x0B;
    int DPT_UIFID = 0x0C;
    int DPT_COOLER_N2LEVEL = 0x0D;
    int DPT_COOLER_CONNECTED = 0x0E;
    int DPT_TEMPWARNINFO = 0x0F;
    int DPT_UIMULTIFID = 0x10;
    int DPT_SAMPLEGASFLOW = 0x1A;
    int DPT_RFSHIMGASFLOW = 0x1B;
    int DPT_EXTGASHUMIDITY = 0x1C;
    int DPT_EXTGASPRESSURE = 0x1D;
    int DPT_SAMPLEPOSITION = 0x1E;
    int DPT_SPINWARNINFO = 0x1F;
    int DPT_AUTOTUNE = 0x7F;
    /**
     * From DPT_TUNE = 0x80 upward, codes exceed 127, so a Java byte holding one reads negative
     * (0x80 reads as -128). It must be masked with & 0xFF before it is compared with these int
     * constants.
     */
    int DPT_TUNE = 0x80;
    int DPT_LOCK = 0x81;
    int DPT_AUTOSAMPLE = 0x82;
    int DPT_N2 = 0x83;
    int DPT_HE = 0x84;
    int DPT_AUTOTUNESTATUS = 0x85;
    int DPT_SWTPROBEMOTORPARAMS = 0x86;
    int DPT_SWTPROBEVERMODULE = 0x87;
    int DPT_SWTPROBEWARNINFO = 0x88;
    int DPT_HNUCLEARACTUATOR = 0x89;
    int DPT_XNUCLEARACTUATOR = 0x8A;
    int DPT_RESETACTUATORSRESULT = 0x8B;
    int DPT_UPGRADEHWFIRMWARERESULT = 0x8C;
    int DPT_PNEUMATICFWVERSION = 0x8D;
    int DPT_PROBENOOFPOSTIONERROR = 0x8E;
    int DPT_AUTOSAMPLESTATUS = 0x8F;
    int DPT_EMCSYSTEMTIME = 0x90;
    int DPT_PROBESAVEPOSIERROR = 0x91;
    int DPT_PNEUMATICPARAMS = 0x92;
    int DPT_TEMPPARAMS = 0x93;
    int DPT_TEMPWORKSTATUS = 0x94;
    int DPT_RFAMPVERSION = 0x95;
    int DPT_RFAMPWORKSTATUS = 0x96;
    int DPT_RFAMPErrorStatus = 0x97;
    int DPT_RFAMPSWITCHCHANNEL = 0x98;
    int DPT_MAPPERTARGETODEVALUE = 0x99;
    int DPT_MAPPERSETANDQUERYPARAM = 0x9A;
    int DPT_MAPPERERRORSTTUES = 0x9B;
    int DPT_MAPPERQUERYVERSION = 0x9C;
    int DPT_SHIMCHANNELVALUE = 0x9D;
    int DPT_SHIMSYSTEMTEMP = 0x9E;
    int DPT_SHIMERRORSTATUS = 0x9F;
    int DPT_SHIMERESTARTAX = 0xA0;
    int DPT_SHIMERESTARTTX = 0xA1;
    int DPT_QOTCONTROLMOTORPULSE = 0xA2;
    int DPT_QOTREPLYMOTORDRIVERFREQ = 0xA3;
    int DPT_HEMONITORDATA = 0xA4;
    int DPT_SHIMGETHIGHRESOLUTION = 0xA5;
    int DPT_LOCKMODE = 0xA6;
    int DPT_Z0DIRECTION = 0xA7;
    int DPT_AutoSample_ReadSlotNum = 0xA8;
    /**
     * DPT_OVERFLOWCOUNT (0xAA) is declared before DPT_HE_COR (0xA9), so source order here is not
     * numeric order; 0xAD is the highest data code.
     */
    int DPT_OVERFLOWCOUNT = 0xAA;
    int DPT_HE_COR = 0xA9;
    int DPT_SYNCFID = 0xAB;
    int DPT_TEMPConfig3508 = 0xAC;
    int DPT_TEMP3508AdjustResult = 0xAD;

    //应答包错误类型
    int AP_ERR_NONE = 0x00;
    /**
     * These share 0x01–0x03 with the APT_ codes. AP_ERR_NONE is the only zero among the packet
     * subtype and error groups.
     */
    int AP_ERR_LENGTH = 0x01;
    int AP_ERR_CRC32 = 0x02;
    int AP_ERR_SUM = 0x03;

    //锁场控制
    int LOCK_CTRL_OFF = 0;
    /**
     * The control value sets reuse small numbers from 0, so 1 is LOCK_CTRL_ON, NEW_SCAN, NEW_TUNE,
     * SPIN and TEMP_VAR alike.
     */
    int LOCK_CTRL_ON = 1;

    //试验控制
    int CANCEL_SCAN = 0;
    int NEW_SCAN = 1;
    int NEW_EXP = 2;

    //调谐控制
    int CANCEL_TUNE = 0;
    int NEW_TUNE = 1;

    //进样出样控制
    int SAMPLE_CTRL_INSERT = 1;
    /**
     * Sample control codes run from 1 to 4 and none of them is 0, unlike the on/off sets around
     * them.
     */
    int SAMPLE_CTRL_EJECT = 2;
    int SAMPLE_CTRL_STOP_BEARING = 3;
    int SAMPLE_CTRL_START_BEARING = 4;

    //转速控制
    int NO_SPIN = 0;
    int SPIN = 1;

    //变温控制
    int TEMP_NO_VAR = 0;
    int TEMP_VAR = 1;

    //EMC控制
    int CC_RESET = 0;
    int CC_SHUTDOWN = 1;
    int CC_HOSTOFF = 2;
    int CC_RESTARTEMC = 3;

    //状态包类型
    int STAT_TYPE_NORMAL = 0x00;
    int STAT_TYPE_INFO = 0x01;
    /**
     * Severities jump from 0x01 to 0xFD–0xFF, the top three byte values. Read as signed Java bytes
     * these are -3, -2 and -1, so the raw byte needs & 0xFF before it will equal these constants.
     */
    int STAT_TYPE_WARN = 0xFD;
    int STAT_TYPE_ERROR = 0xFE;
    int STAT_TYPE_FATALERROR = 0xFF;

    /**
     * Unlike the other codes here, this value fills all four bytes of an int, so it cannot be
     * carried in a single byte.
     */
    int PKG_DEVICE_VERSION = 0x20071223;

    //存储区表格类型
    int RT_SHP_PULSE = 1;
    int RT_SHP_GRAD = 2;
    int RT_COMPOSITE_PULSE = 3;

    //试验模式
    int EXPERIMENT_MODE_NORMAL = 0;
    int EXPERIMENT_MODE_AUTOMATION = 1;

}
