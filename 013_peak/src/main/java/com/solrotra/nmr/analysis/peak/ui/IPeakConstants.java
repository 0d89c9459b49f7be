/*
 * Integer IDs 0 to 8 naming the peak operations, from threshold and manual picking through
 * deletion, apply-to-all and settings.
 */
package com.solrotra.nmr.analysis.peak.ui;

/**
 * <p>
 * 峰操作相关的ID标识
 *
 */
public interface IPeakConstants {
	int PEAK_ID = 0;
	int PEAK_THRES_ID = 1;
	int PEAK_MANUAL_ID = 2;
	int PEAK_AREASEEKING_ID = 3;
	int PEAK_RECTSEEKING_ID = 4;
	int PEAK_DELETE_ID = 5;
	int PEAK_DELETEALL_ID = 6;
	int PEAK_APPLYTOALL_ID = 7;
	int PEAK_SETTINGS_ID = 8;
}
