package com.solrotra.nmr.analysis.snr.ui;

import com.solrotra.nmr.analysis.snr.Activator;

import java.io.File;

public interface ISNRConstants
{
	/**
	 * Indexes into the ppms arrays. Width is last, so four-element bound arrays drop it.
	 */
	public static final int LSIGNAL_ID = 0; // left signal
	public static final int RSIGNAL_ID = 1; // right signal
	public static final int LNOISE_ID = 2; // left noise
	public static final int RNOISE_ID = 3; // right noise
	public static final int WIDTH_ID = 4; // noise width

	/**
	 * Evaluated when the interface is first initialised, which requires the Activator to be
	 * running.
	 */
	public File STATE_FILE = Activator.getDefault().getStateLocation()
			.append("snr.xml").toFile(); //$NON-NLS-1$

	public static final String LSIGNAL_LABEL = "lSignal"; //$NON-NLS-1$
	public static final String RSIGNAL_LABEL = "rSignal"; //$NON-NLS-1$
	public static final String LNOISE_LABEL = "lNoise"; //$NON-NLS-1$
	public static final String RNOISE_LABEL = "rNoise"; //$NON-NLS-1$
	public static final String WIDTH_LABEL = "nWidth"; //$NON-NLS-1$
}
