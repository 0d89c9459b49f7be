package com.solrotra.nmr.consolecomm.constants;

/**
 * Console Interface Constants
 * 
 */
public interface IConsoleConstantsQ2 {

  //---------------------------------------------------------------
  // board cards that will talk to the d2v board, register d2v
  //---------------------------------------------------------------
	public static final int Board_TransDrx0 = 0; //Master Trans/Recv-drx DP to Transceiver-Module0-DDR0
	public static final int Board_TransDrx1 = 1; //Master Trans/Recv-drx DP to Transceiver-Module0-DDR1
	public static final int Board_TransDrx2 = 2; //Master Trans/Recv-drx DP to Transceiver-Module0-DDR2
	public static final int Board_TransDrx3 = 3; //Master Trans/Recv-drx DP to Transceiver-Module0-DDR3
  public static final int Board_TransDrx4 = 4; //Master Trans/Recv-drx DP to Transceiver-Module0-DDR4
	
	// PTS Transmitter/Receiver Type
	public static final int CHANTYPE_RESERVED = 0;
	public static final int CHANTYPE_SHIM = 2;
 	public static final int CHANTYPE_XMTR0 = 10;
 	public static final int CHANTYPE_XMTR1 = 11;
 	public static final int CHANTYPE_XMTR2 = 12;
 	public static final int CHANTYPE_XMTR3 = 13;
 	public static final int CHANTYPE_XMTR4 = 14;
	public static final int CHANTYPE_GRADX = 21;
 	public static final int CHANTYPE_GRADY = 22;
 	public static final int CHANTYPE_GRADZ = 23;
 	public static final int CHANTYPE_GRADB0 = 24;
 	public static final int CHANTYPE_DRX0 = 30;
 	public static final int CHANTYPE_DRX1 = 31;
 	public static final int CHANTYPE_DRX2 = 32;
 	public static final int CHANTYPE_DRX3 = 33;
 	public static final int CHANTYPE_DRX4 = 34;
 	
 	// hardware device of Q2Serial(mini board: 2M DDR)
 	public static final int  DDR_Shim =        0;
  public static final int  DDR_GradX =       1;  
  public static final int  DDR_GradY =       2;  
  public static final int  DDR_GradZ =       3;   
  public static final int  DDR_GradB0 =      4;   
  public static final int  DDR_XMTR0 =       5;   
  public static final int  DDR_XMTR1 =       6;   
  public static final int  DDR_XMTR2 =       7;   
  public static final int  DDR_XMTR3 =       8; 
  public static final int  DDR_XMTR4 =       9;   
  public static final int  DDR_RECV0 =       10;   
  public static final int  DDR_RECV1 =       11;  
  public static final int  DDR_RECV2 =       12;   
  public static final int  DDR_RECV3 =       13;
  public static final int  DDR_RECV4 =       14;   
  public static final int  DDR_Extern0 =     15;   
  public static final int  DDR_Extern1 =     16;   
  public static final int  DDR_Extern2 =     17;  
  public static final int  DDR_Extern3 =     18; 
  public static final int  DDR_Extern4 =     19; 
  
  // control bit of M2A(Q2) pulse sequence
  public static final int  SWITCH_ACQU_MODE =  0;
  public static final int  SWITCH_LOCK_MODE =  1;
  public static final int  MODE_PREAMP_NORMAL =    0;
  public static final int  MODE_PREAMP_LOCKDATA =  7;
  // shift of value
  public static final int  SHIFT_POINT =       31;
}
