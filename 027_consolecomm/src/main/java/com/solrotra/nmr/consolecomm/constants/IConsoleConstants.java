/*
 * Holds four independent numbering schemes for console hardware: channel device indices 0 to 8,
 * module numbers 1 to 11, channel types grouped by tens, and FIFO device indices 0 to 16. The same
 * transmitter gets a different number in each scheme. For example, the first transmitter is 1 as a
 * channel and as a module, 11 as a channel type and 5 as a FIFO index, so a value fits only where
 * its own scheme is expected.
 */
package com.solrotra.nmr.consolecomm.constants;

/**
 * 常量表
 */
public interface IConsoleConstants {
	// EMCChannelNo：通道设备序号 
	public static final int EMC_MASTER = 0; //通道0-主机通道
	/**
	 * Transmitters take channels 1 to 4 and receivers take 5 to 8, so receiver n is transmitter n
	 * plus 4 in this scheme.
	 */
	public static final int EMC_XMTR1 = 1; //通道1-发射通道0:H1/1
	public static final int EMC_XMTR2 = 2; //通道2-发射通道1:C13/2
	public static final int EMC_XMTR3 = 3; //通道3-发射通道2:F19/3
	public static final int EMC_XMTR4 = 4; //通道4-发射通道3:P31/4
	public static final int EMC_DRX1 = 5; //通道5-接收通道0:H1/1
	public static final int EMC_DRX2 = 6; //通道6-接收通道1:C13/2
	public static final int EMC_DRX3 = 7; //通道7-接收通道2:F19/3
	public static final int EMC_DRX4 = 8; //通道8-接收通道3:P31/4
	
	// Module Number 板卡序号
	public static final int EMC_MODULE_XMTR1 = 1; //通道1-发射通道0:H1/1
	public static final int EMC_MODULE_XMTR2 = 2; //通道2-发射通道1:C13/2
	public static final int EMC_MODULE_XMTR3 = 3; //通道3-发射通道2:F19/3
	public static final int EMC_MODULE_XMTR4 = 4; //通道4-发射通道3:P31/4
	/**
	 * After the four transmitter modules come lock, gradient and combined lock/gradient, then the
	 * four acquisition modules from 8 to 11.
	 */
	public static final int EMC_MODULE_LOCK = 5;
	public static final int EMC_MODULE_GRAD = 6;
	public static final int EMC_MODULE_LOCK_GRAD = 7;
	public static final int EMC_MODULE_ACQ1 = 8;
	public static final int EMC_MODULE_ACQ2 = 9;
	public static final int EMC_MODULE_ACQ3 = 10;
	public static final int EMC_MODULE_ACQ4 = 11;
	
	// PTS类型, for dds register write or read(write dds register need 4 correct ptsID)
	public static final int CHANTYPE_RESERVED = 0;
	/**
	 * The tens digit gives the group (1x transmitters, 2x gradients, 3x receivers) and the unit
	 * digit gives the index from 1; for example, 23 is the Z gradient and 32 is the second
	 * receiver.
	 */
	public static final int CHANTYPE_MASTER = 1;
 	public static final int CHANTYPE_XMTR1 = 11;
 	public static final int CHANTYPE_XMTR2 = 12;
 	public static final int CHANTYPE_XMTR3 = 13;
 	public static final int CHANTYPE_XMTR4 = 14;
	public static final int CHANTYPE_GRADX = 21;
 	public static final int CHANTYPE_GRADY = 22;
 	public static final int CHANTYPE_GRADZ = 23;
 	public static final int CHANTYPE_GRADB0 = 24;
 	public static final int CHANTYPE_DRX1 = 31;
 	public static final int CHANTYPE_DRX2 = 32;
 	public static final int CHANTYPE_DRX3 = 33;
 	public static final int CHANTYPE_DRX4 = 34;
 	    // hardware device of Qserial
 	    public static final int Fifo_Master_Shim = 0;
 	    /**
 	     * After the shim at 0, FIFO indices run gradients 1 to 4, transmitters 5 to 8, receivers 9
 	     * to 12 and external ports 13 to 16.
 	     */
 	    public static final int   Fifo_Master_GradX =   1;
	    public static final int   Fifo_Master_GradY =   2;
	    public static final int   Fifo_Master_GradZ =   3;
	    public static final int   Fifo_Master_GradB0 =  4;
	    public static final int   Fifo_XMTR1 =          5;
	    public static final int   Fifo_XMTR2 =          6;
	    public static final int   Fifo_XMTR3 =          7;
	    public static final int   Fifo_XMTR4 =          8;
	    public static final int   Fifo_RECV1 =          9;
	    public static final int   Fifo_RECV2 =          10;
	    public static final int   Fifo_RECV3 =          11;
	    public static final int   Fifo_RECV4 =          12;
	    public static final int   Fifo_Extern0 =        13;
	    public static final int   Fifo_Extern1 =        14;
	    public static final int   Fifo_Extern2 =        15;
	    public static final int   Fifo_Extern3 =        16;
}
