/*
 * Codes for the RF test setup, console preamp alone or with probe, and for four save-result
 * outcomes numbered 0 to 3.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IRfTestConstants {
       static final int Console_Preamp=0;
   
       static final int Console_Preamp_Probe=1;
       
       static final int SaveResult_Success=0;
       static final int SaveResult_Failed=1;
       static final int SaveResult_Conflict=2;
       static final int SaveResult_DelSuccess=3;
}
