/*
 * Defines only public static final String constants, with no methods, state or call order, so that
 * each parameter key has one named spelling. Because these are compile-time constants, Java copies
 * their values into the classes that use them, so those classes must be recompiled when a value
 * changes.
 */
package com.solrotra.nmr.consolecomm.parameter;

/**
 * This class is used to define the name constant of the wnmr parameter.
 * 
 */
public class WNMRParaName {

    /**
     * These two FILE_ constants are the only ones here without the PARA_ prefix.
     */
    public static final String FILE_ACQUPARA = "wnmracqu";

    public static final String FILE_PROCPARA = "wnmrproc";

    public static final String PARA_DATE = "date";

    public static final String PARA_SAMPLE = "sample";

    public static final String PARA_SOLVENT = "solvent";

    public static final String PARA_USERNAME = "username";

    public static final String PARA_INSTRUMENT = "instrument";

    public static final String PARA_CONSOLE = "console";

    public static final String PARA_PROBE = "probe";

    public static final String PARA_DUMMYSCAN = "dummyscan";

    public static final String PARA_NP = "np";

    public static final String PARA_NQF = "nqf";

    public static final String PARA_TIMESUBMIT = "timesubmit";

    public static final String PARA_TIMESTART = "timestart";

    public static final String PARA_TIMEFINISH = "timefinish";

    public static final String PARA_PULSESEQ = "pulseseq";

    public static final String PARA_BYTORDA = "bytorda";

    public static final String PARA_TEMPSTART = "tempstart";

    public static final String PARA_TEMPFINISH = "tempfinish";

    public static final String PARA_SPINSTART = "spinstart";

    public static final String PARA_SPINFINISH = "spinfinish";

    public static final String PARA_GAIN = "gain";

    public static final String PARA_DEADTIME = "deadtime";

    public static final String PARA_ACQTIME = "acqtime";

    public static final String PARA_SWHZ = "swhz";

    public static final String PARA_SW = "sw";

    public static final String PARA_FRQB = "frqb";

    public static final String PARA_FRQO = "frqo";

    public static final String PARA_FRQOHZ = "frqohz";

    public static final String PARA_SFRQ = "sfrq";

    public static final String PARA_NUC = "nuc";

    /**
     * The value is a single upper-case letter and does not repeat the constant name. Since keys
     * are plain strings, it is the value, not the name, that has to match.
     */
    public static final String PARA_LOCKNUC = "D";

    public static final String PARA_CS = "cs";

    public static final String PARA_CI = "ci";

    public static final String PARA_NS = "ns";

    public static final String PARA_ARRAY = "array";

    public static final String PARA_ACQMODE = "acqmode";

    public static final String PARA_WAIT = "wait";

    public static final String PARA_EXPDELAY = "expdelay";

    public static final String PARA_ARRAYMODE = "arraymode";

    public static final String PARA_DIMENSION = "dimension";

    public static final String PARA_DECON = "decon";

    public static final String PARA_DECPW = "decpw";

    public static final String PARA_DECTYPE = "dectype";

    public static final String PARA_DECSEQ = "decseq";

    public static final String PARA_DECPLVL = "decplvl";

    public static final String PARA_PREDELAY = "predelay";

    public static final String PARA_GRADRISING = "gradrising";

    public static final String PARA_GRADFAILING = "gradfalling";

    public static final String PARA_GZLEVEL = "gzlevel";

    public static final String PARA_GZWIN = "gzwin";

    public static final String PARA_OPTPARAMS = "optimparams";

    public static final String PARA_LOCKFREQ = "lockfreq";

    /**
     * Case is kept inside some values, such as nusF1 here and minTimeOfEvents below, so
     * String.equals treats nusf1 and nusF1 as different keys. Here the value also differs from the
     * name: SAMPLEDRATE holds samplingrate.
     */
    public static final String PARA_NUSF1 = "nusF1";
    public static final String PARA_NUSPT = "nuspt";
    public static final String PARA_SAMPLEDRATE = "samplingrate";
    public static final String PARA_SAMPLING = "sampling";
    
    public static final String PARA_CONVCOMP = "cv";

    public static final String PARA_SI = "si";
    
    public static final String PARA_BYTORDP = "bytordp";
    
    public static final String PARA_DIMENSIONP = "dimensionnp";
    
    public static final String PARA_REFPOS = "refpos";
    
    public static final String PARA_REFFRQ = "reffrq";
      
    public static final String PARA_WDW = "wdw";
  
    public static final String PARA_LB = "lb"; 
     
    public static final String PARA_GF = "gf";
 
    public static final String PARA_GFS = "gfs";
  
    public static final String PARA_SB = "sb";

    public static final String PARA_SBS = "sbs";
    
    public static final String PARA_SFIDP = "sfidp";
    
    public static final String PARA_REVERSE = "reverse";
    
    public static final String PARA_FCOR = "fcor";
    
    public static final String PARA_ZPH = "zph";
    
    public static final String PARA_FPH = "fph";
    
    /**
     * The camel-case min constants and the lower-case _Q2 constants hold separate strings, for
     * example minTimeOfDelay and mindelay. Each pair therefore gives two distinct keys, and
     * changing one leaves the other as it is.
     */
    public static final String PARA_MINTIMEOFEVENTS = "minTimeOfEvents";
    
    public static final String PARA_MINTIMEOFDELAY = "minTimeOfDelay";
    
    public static final String PARA_MINTIMEOFDELAY_Q2 = "mindelay";

    public static final String PARA_MINTIMEOFGRADEVENTS = "minTimeOfGradEvents";
    
    public static final String PARA_MINGRADTIME_Q2 = "mingradtime";
    
    public static final String PARA_MINDEADTIME = "minDeadTime";
    
    public static final String PARA_MINDEADTIME_Q2 = "mindeadtime";
    
    public static final String PARA_MINPREDELAYTIME = "minPreDelayTime";
    
    public static final String PARA_RFBLANKTIME = "rfblank";
    
    public static final String PARA_RFUNBLANKTIME = "rfunblank";
    
    public static final String PARA_GRADUNBLANKTIME = "gunblank";
   
    public static final String PARA_GRADBLANKTIME = "gblank";
    
    public static final String PARA_SPECREVERSE = "specreverse";
   
}
