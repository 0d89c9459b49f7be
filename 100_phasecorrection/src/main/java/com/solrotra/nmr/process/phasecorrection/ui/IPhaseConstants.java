/*
 * Integer IDs for phase-correction controls: 1D commands use 0–7, 2D row and column use 11 and 12,
 * and current-module fields reuse 0–3, so values overlap across groups.
 */
package com.solrotra.nmr.process.phasecorrection.ui;

public interface IPhaseConstants {

	// phase 1d 一维
	public final static int PHASE_ID = 0;
	public final static int PHASE_ZARO_ID = 1;
	public final static int PHASE_ONE_ID = 2;
	public final static int PHASE_RETURN_ID = 3;
	public final static int PHASE_ADD90_ID = 4;
	public final static int PHASE_DEC90_ID = 5;
	public final static int PHASE_ADD180_ID = 6;
	public final static int PHASE_MS_ID = 7;

	// phase 2d 二维
	public final static int PHASE2D_ROW_ID = 11;
	public final static int PHASE2D_COL_ID = 12;

	// 当前相位模块
	public static final int PIVOT_ID = 0;
	public static final int PHASE_INC_ID = 1;
	public static final int PHASE0_ID = 2;
	public static final int PHASE1_ID = 3;

}
