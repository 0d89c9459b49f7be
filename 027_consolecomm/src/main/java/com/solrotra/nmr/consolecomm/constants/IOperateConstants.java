/*
 * Gives each console operation an integer code: start and run operations take 0 to 22 with no
 * gaps, stop operations 100 to 108, and later operations continue from 109 to 118.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IOperateConstants {
	public static final int Hi = 0;
	public static final int Bye = 1;
	public static final int Go = 2;
	public static final int Ga = 3;
	public static final int Gs = 4;
	
	public static final int Inject = 5;
	public static final int Eject = 6;
	public static final int HandTune = 7;
	public static final int AutoTune = 8;
	public static final int HandLock = 9;
	public static final int AutoLock = 10;
	public static final int AutoZ0 = 11;
	public static final int HandShim = 12;
	public static final int MakeGradMap = 13;
	public static final int GradShim = 14;
	public static final int SmartShim = 15;
	public static final int SearchShim = 16;
	public static final int AutoGain = 17;
	public static final int SubmitAutoExp = 18;
	public static final int ConfigInstParameters = 19;
	public static final int RestartEMC = 20;
	public static final int CalLockPhase=21;
	public static final int Initialize=22;
	
	
	/**
	 * Stop codes start at 100, leaving 23 to 99 unused. SmartShim3D (109) and the Start codes also
	 * lie above 100, and StopCalGrad (114) and StopMagical (117) sit among them, so a value of 100
	 * or more does not by itself mean a stop operation.
	 */
	public static final int StopHandTune = 100;
	public static final int StopAutoTune = 101;
	public static final int StopAutoLock = 102;
	public static final int StopSmartShim = 103;
	public static final int StopSearchShim = 104;
	public static final int StopCurrAcquisition = 105;
	public static final int StopAllExps = 106;
	public static final int StopAutoExps = 107;
	public static final int StopSmartShim3D = 108;
	
	public static final int SmartShim3D = 109;
	public static final int StartSTMCal = 110;
	public static final int StartRFTest = 111;
	public static final int StartCalGrad = 112;
	public static final int StartCalShim = 113;
	
	public static final int StopCalGrad = 114;
	public static final int StopCalShim = 115;
	public static final int StartMagical = 116;
	public static final int StopMagical = 117;
	public static final int StartPowerCcal = 118;
	
}
