package com.solrotra.nmr.protocol.constants;

/**
 * State information codes, with their meanings in the table above. Values run without gaps from
 * 0x00 to 0x46, so the next free code is 0x47. All stay below 0x80, so a code read from a signed
 * Java byte needs no 0xFF mask.
 */
public interface IStateInfo {

//    状态信息（常量定义如下所示）：
//            00:STAT_INFO_NORMAL       正常
//            01:SI_INFO_FIFOREADY      FIFO就绪
//            02:SI_INFO_PSBWRTDONE     PSB写完成

//            03:SI_WARN_SEQNOELEM      Seq no = elem count
//            04:SI_WARN_ADCOVERFLOW    ADC外溢

//            05:SI_ERROR_EXPTHREAD     动态创建试验线程失败
//            06:SI_ERROR_ONESCANLOGIC  创建单次扫描错误
//            07:SI_ERROR_CMDNO         命令指令错误
//            08:SI_ERROR_INSPARAM      仪器参数错误
//            09:SI_ERROR_EXPPARAM      试验参数错误
//            0A:SI_ERROR_PULSESEQ      脉冲序列错误
//            0B:SI_ERROR_RAMTBL        存储区表格错误
//            0C:SI_ERROR_RESETEMC      EMC Reset错误
//            0D:SI_ERROR_LOCKCTRL      锁场控制错误
//            0E:SI_ERROR_EXPCTRL       试验主线程控制错误
//            0F:SI_ERROR_PROBETUNE     调谐旋钮错误
//            10:SI_ERROR_SAMPLECTRL    进样出样错误
//            11:SI_ERROR_SPINRATECTRL  开转停转错误
//            12:SI_ERROR_TEMPCTRL      变温错误
//            13:SI_ERROR_SEQPKG A5     脉冲序列，包格式错误
//            14:SI_ERROR_SEQPKG_ELEM A5 脉冲序列，元素错误
//            15:SI_ERROR_READSTAT      读装置状态错误
//            16:SI_ERROR_READPARAM     读参数错误
//     17:SI_ERROR_EMCCTRL        EMC微控器控制错误
//     18 :SI_ERROR_EMCREADPARAM    读EMC上装置状态
//     19：SI_ERROR_DRV_MASTER_RESETEMC      EMC Reset错误
//     1A：SI_ERROR_DRV_MASTER_WRTFIFO       主板驱动 写FIFO错误
//     1B：SI_ERROR_DRV_MASTER_STARTPSG      主板驱动 启动脉冲产生器
//     1C：SI_ERROR_DRV_LOCK_CONFIG          锁场模块 配置失败
//     1D：SI_ERROR_DRV_LOCK_READ            锁场模块 读锁定状态错误
//     1E：SI_ERROR_DRV_XMTR_WRTFIFO         发射机板驱动  写FIFO错误
//     1F：SI_ERROR_DRV_XMTR_SETPLL             发射机驱动 设置PLL频率失败
//     20：SI_ERROR_DRV_XMTR_SETNCO            发射机驱动 设置NCO频率失败
//     21：SI_ERROR_DRV_RECV_RESETEMC         接收机复位板复位EMC错误
//     22：SI_ERROR_PSBCONV_CHANNO           psb转换成ral所读的通道数与用户指定的不符
//     23：SI_ERROR_PSBCONV_NOPARAM           psb转换时参数不够
//     24：SI_ERROR_PSBCONV_NOELEM             psb转换时，psb文件结构为空
//     25：SI_ERROR_PSBCONV_NOELEMCLASS   psb转换时，序列元素种类为零
//     26：SI_ERROR_PSBCONV_SUBELEMINDEX   psb转换时，元素子序列索引为零
//     27：SI_ERROR_PSBCONV_TIMESPLIT        psb转换时，时间分割错误
//     28：SI_ERROR_PSBCONV_CHANMAP          psb转换时，psb通道号映射错误
//     29：SI_ERROR_PSBCONV_LTEVENTTIME   psb转换时，对称梯度事件时间错误
//     2A：SI_ERROR_PSBCONV_LTDEADTIME        psb转换时，对称梯度死时间错误
//     2B：SI_ERROR_PSBCONV_LTGRADEVENTTIME   psb转换时，对称梯度脉冲时间错误
//     2C：SI_ERROR_PSBCONV_LTPREDELAYTIME   psb转换时，对称梯度预延迟时
//     2D：SI_ERROR_PSBCONV_NOPSBDATA        psb转换时，无psb数据
//     2E：SI_ERROR_PSBCONV_SEQNO                psb转换时，序列号错误
//     2F：SI_ERROR_PSBCONV_GRADREALTIME   psb转换时，梯度实时时间错
//     30：SI_ERROR_NEW_ITFELEM                          new ITFElem错误
//     31：SI_ERROR_NEW_ITFELEMCLASS              new ITFElemClass错误
//     32：SI_ERROR_NEW_DATAPKG                          new 数据包DATAPKG错误
//     33：SI_ERROR_NEW_PSBCONVPARAM               new PSBConvParam错误
//     34：SI_ERROR_NEW_PSG2PSB                          new PSG2PSB错误
//     35：SI_ERROR_NEW_LOCKCTRLTHREAD            new LockCtrlThread错误
//     36：SI_ERROR_NEW_INSPARAM                          new InsParam错误
//     37：SI_ERROR_NEW_EXPPARAM                         new ExpParam错误
//     38：SI_ERROR_NEW_SHPGRADRAMTABLE              new ShpGradRAMTable 错误
//     39：SI_ERROR_NEW_SHPGRADPOINTTABLE          new ShpGradPointTable 错误
//     3A：SI_ERROR_PARAM_EXPSET                         试验参数设置
//     3B：SI_ERROR_PARAM_ACQLIMIT                      采集极限参数设置
//     3C：SI_ERROR_PARAM_ACQSW                             采集开关参数设置
//     3D：SI_ERROR_PARAM_ACQTIME                        采集时间参数设置
//     3E：SI_ERROR_PARAM_XMTRPOWER                  发射机功率参数设置
//     3F：SI_FATAL_PSBFAIL                                          psb文件错误
//     40：SI_FATAL_INITIAL                                           初始化错误
//     41：SI_FATAL_MASTER                                           主板错误
//     42：SI_FATAL_LOCK                                                   锁场错误
//     43：SI_FATAL_XMTR                                                           发射机错误
//     44：SI_FATAL_RECV                                                                   接收机错误
//            45:SI_INFO_DEVICESTATUS   装置状态
//        46:SI_CIC_OVERFLOW CIC外溢

      int STAT_INFO_NORMAL = 0x00;
      /**
       * Together with STAT_INFO_NORMAL, which keeps the STAT_ prefix and has the same value as
       * STAT_TYPE_NORMAL, these form the info block 0x00 to 0x02.
       */
      int SI_INFO_FIFOREADY =0x01;
      int SI_INFO_PSBWRTDONE =0x02;

      /**
       * Warnings occupy only 0x03 and 0x04; every code from 0x05 up to 0x3E is an error.
       */
      int SI_WARN_SEQNOELEM =0x03;
      int SI_WARN_ADCOVERFLOW =0x04;

      int SI_ERROR_EXPTHREAD =0x05;
      int SI_ERROR_ONESCANLOGIC =0x06;
      int SI_ERROR_CMDNO =0x07;
      int SI_ERROR_INSPARAM =0x08;
      int SI_ERROR_EXPPARAM =0x09;
      int SI_ERROR_PULSESEQ =0x0A;
      int SI_ERROR_RAMTBL =0x0B;
      /**
       * Shares its description with SI_ERROR_DRV_MASTER_RESETEMC (0x19) in the table above, yet
       * the two are distinct codes, so match on the value rather than the text.
       */
      int SI_ERROR_RESETEMC =0x0C;
      int SI_ERROR_LOCKCTRL =0x0D;
      int SI_ERROR_EXPCTRL =0x0E;
      int SI_ERROR_PROBETUNE =0x0F;
      int SI_ERROR_SAMPLECTRL =0x10;
      int SI_ERROR_SPINRATECTRL =0x11;

      int SI_ERROR_TEMPCTRL =0x12;
      int SI_ERROR_SEQPKG =0x13;
      int SI_ERROR_SEQPKG_ELEM =0x14;
      int SI_ERROR_READSTAT =0x15;
      int SI_ERROR_READPARAM =0x16;
      int SI_ERROR_EMCCTRL =0x17;
      int SI_ERROR_EMCREADPARAM =0x18;
      /**
       * Distinct from SI_ERROR_RESETEMC (0x0C) despite the same description.
       */
      int SI_ERROR_DRV_MASTER_RESETEMC =0x19;
      int SI_ERROR_DRV_MASTER_WRTFIFO =0x1a;
      int SI_ERROR_DRV_MASTER_STARTPSG =0x1b;
      int SI_ERROR_DRV_LOCK_CONFIG =0x1c;
      int SI_ERROR_DRV_LOCK_READ =0x1d;
      int SI_ERROR_DRV_XMTR_WRTFIFO =0x1e;
      int SI_ERROR_DRV_XMTR_SETPLL =0x1f;
      int SI_ERROR_DRV_XMTR_SETNCO =0x20;
      int SI_ERROR_DRV_RECV_RESETEMC =0x21;
      int SI_ERROR_PSBCONV_CHANNO =0x22;
      int SI_ERROR_PSBCONV_NOPARAM =0x23;
      int SI_ERROR_PSBCONV_NOELEM =0x24;
      int SI_ERROR_PSBCONV_NOELEMCLASS =0x25;
      int SI_ERROR_PSBCONV_SUBELEMINDEX =0x26;
      int SI_ERROR_PSBCONV_TIMESPLIT =0x27;
      int SI_ERROR_PSBCONV_CHANMAP =0x28;
      int SI_ERROR_PSBCONV_LTEVENTTIME =0x29;
      int SI_ERROR_PSBCONV_LTDEADTIME =0x2a;
      int SI_ERROR_PSBCONV_LTGRADEVENTTIME =0x2b;
      int SI_ERROR_PSBCONV_LTPREDELAYTIME =0x2c;
      int SI_ERROR_PSBCONV_NOPSBDATA =0x2d;
      int SI_ERROR_PSBCONV_SEQNO =0x2e;
      int SI_ERROR_PSBCONV_GRADREALTIME =0x2f;
      int SI_ERROR_NEW_ITFELEM =0x30;
      int SI_ERROR_NEW_ITFELEMCLASS =0x31;
      int SI_ERROR_NEW_DATAPKG =0x32;
      int SI_ERROR_NEW_PSBCONVPARAM =0x33;
      int SI_ERROR_NEW_PSG2PSB =0x34;
      int SI_ERROR_NEW_LOCKCTRLTHREAD =0x35;
      int SI_ERROR_NEW_INSPARAM =0x36;
      int SI_ERROR_NEW_EXPPARAM =0x37;
      int SI_ERROR_NEW_SHPGRADRAMTABLE =0x38;
      int SI_ERROR_NEW_SHPGRADPOINTTABLE =0x39;
      int SI_ERROR_PARAM_EXPSET =0x3a;
      int SI_ERROR_PARAM_ACQLIMIT =0x3b;
      int SI_ERROR_PARAM_ACQSW =0x3c;
      int SI_ERROR_PARAM_ACQTIME =0x3d;
      int SI_ERROR_PARAM_XMTRPOWER =0x3e;

      /**
       * The fatal block runs 0x3F to 0x44 only; a test such as code >= SI_FATAL_PSBFAIL also
       * matches 0x45 and 0x46.
       */
      int SI_FATAL_PSBFAIL =0x3f;
      int SI_FATAL_INITIAL =0x40;
      int SI_FATAL_MASTER =0x41;
      int SI_FATAL_LOCK =0x42;
      int SI_FATAL_XMTR =0x43;
      int SI_FATAL_RECV =0x44;
      /**
       * An info code placed after the fatal block, so severity cannot be read from a code's
       * position alone.
       */
      int SI_INFO_DEVICESTATUS=0x45;
      /**
       * Separate from SI_WARN_ADCOVERFLOW (0x04), and it has no INFO, WARN, ERROR or FATAL prefix
       * to mark its severity.
       */
      int SI_CIC_OVERFLOW=0x46;


}
