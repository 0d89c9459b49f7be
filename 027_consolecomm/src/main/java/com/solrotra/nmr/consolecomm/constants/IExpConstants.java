package com.solrotra.nmr.consolecomm.constants;

public interface IExpConstants {
	// For each experiment
	// what commands should be send in each experiment
	// exp_type for each experiment or task
	// for normal experiments, these values also can be base as the 
	// index of the overrider table
	public static final int EXP_NORMAL = 0;
	public static final int EXP_FFT = 1;
	public static final int EXP_CYCLE = 2;
	public static final int EXP_AUTOGAIN = 3;
	public static final int EXP_AUTOLOCK = 4;
	public static final int EXP_AUTOZ0 = 5;
	public static final int EXP_AUTOTUNE = 6;
	public static final int EXP_GRADMAP1D = 7;
	public static final int EXP_GRADSHIM1D = 8;
	public static final int EXP_GRADMAP3D = 9;
	public static final int EXP_GRADSHIM3D = 10;
	public static final int EXP_SEARCHSHIM = 11;
	public static final int EXP_AUTOSAMPLE = 12;
	public static final int EXP_HANDTUNE = 13;
	public static final int EXP_TEMPCTRL = 14;
	public static final int EXP_SPINCTRL = 15;
	public static final int EXP_MAPPER = 16;
	public static final int EXP_STMCAL = 17;
	public static final int EXP_LOCKPHASE	= 18;
	public static final int EXP_TRANCEIVER_RF = 19;
	public static final int EXP_RFTEST = 20;
	public static final int EXP_TRXNCO = 21;
	public static final int EXP_GRADCAL = 22;
	public static final int EXP_SHIMCAL = 23;
	public static final int EXP_RFCAL = 24;
	public static final int EXP_MAGICAL = 25;
	public static final int EXP_POWERCAL = 26;
	
	// other exp type
	// execution mode for each experiment
	// this exp_mode is used as the servner can determine executing which dequeue class
	public static final int EXP_MODE_NORMAL = 0; // current there is no difference
	public static final int EXP_MODE_AUTOMATION = 1;
	
	// data queue for each experiment
	public static final int EXP_DEQUEUE_IDLE = 0; //current there is no exp is using this value
	public static final int EXP_DEQUEUE_NORMAL = 1;
	public static final int EXP_DEQUEUE_AUTO = 2;
	public static final int EXP_DEQUEUE_MIXED = 3;
	
	// exp options
	public static final int EXP_OPTION_NORMAL = 0;
	public static final int EXP_OPTION_KEEP_REFERRENCE = 1;
}
