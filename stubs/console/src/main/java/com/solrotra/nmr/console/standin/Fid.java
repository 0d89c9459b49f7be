package com.solrotra.nmr.console.standin;

import com.solrotra.nmr.algorithm.fid.ShiftPoint;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The signal the stand-in console "acquires": a sum of decaying complex sinusoids (a few lines at
 * fixed chemical shifts, seen through the experiment's carrier offset and spectral width) plus
 * white noise, accumulated scan by scan. The acquisition parameters come as the
 * &lt;param name=".." type=".." value=".."/&gt; lines 044 sends with each experiment: np complex
 * points, swhz (or sw in ppm times sfrq) the spectral width in Hz, frqohz (or frqo in ppm) the
 * carrier offset, sfrq the observe frequency in MHz, ns the number of scans, deadtime in us.
 * As the console's FID, it carries the delay of the console's digital filter: the signal starts
 * {@link #delay} points in, after the filter's run-in (noise alone here), the delay that the
 * console configuration's Sw.txt gives at this spectral width and dead time ({@link #filterDelay}).
 */
public class Fid {
	/** line positions in ppm, their relative heights and T2* in s */
	private static final double[] PPM = { 7.26, 3.65, 1.25, 0.0 };
	private static final double[] AMP = { 0.3, 2.0, 3.0, 1.0 };
	private static final double T2 = 0.3;
	private static final double NOISE = 0.02;

	final int np;
	final int ns;
	final double swhz;
	final double sfrq;
	final double offsetHz;
	/** points before the signal's start */
	final int delay;
	final float[] re;
	final float[] im;
	private final Random random = new Random();

	/** swTable: the console configuration's Sw.txt, null or missing for no filter delay */
	public Fid(String parameters, File swTable) {
		Map<String, String> p = new HashMap<String, String>();
		Matcher m = Pattern.compile("name=\"([^\"]*)\"[^>]*?value=\"([^\"]*)\"").matcher(parameters == null ? "" : parameters);
		while (m.find()) {
			p.put(m.group(1), m.group(2));
		}
		sfrq = number(p, "sfrq", 400);
		np = (int) number(p, "np", 16384);
		ns = Math.max(1, (int) number(p, "ns", 1));
		swhz = p.containsKey("swhz") ? number(p, "swhz", 8000) : number(p, "sw", 20) * sfrq;
		offsetHz = p.containsKey("frqohz") ? number(p, "frqohz", 0) : number(p, "frqo", 0) * sfrq;
		delay = filterDelay(swTable, swhz, number(p, "deadtime", 0));
		re = new float[np];
		im = new float[np];
	}

	private static double number(Map<String, String> p, String name, double dflt) {
		try {
			return Double.parseDouble(p.get(name).trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/**
	 * The filter delay in points: Sw.txt has a row "width decimation delay" per spectral width, the
	 * delay in ticks of 120 MHz; the acquisition starts deadtime us after the pulse, and the signal
	 * on the next whole point. 005's ShiftPoint reads the table so; no table, no delay.
	 */
	static int filterDelay(File swTable, double swhz, double deadtime) {
		try {
			return ShiftPoint.get((float) swhz, swTable, deadtime);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Adds one scan: from point delay on, every line at (ppm * sfrq - offset) Hz relative to the
	 * carrier; and noise. The imaginary part has the console's sign, so the program's transform
	 * puts each line at its ppm.
	 */
	public void addScan() {
		double dwell = 1.0 / swhz;
		for (int k = 0; k < PPM.length; k++) {
			double w = 2 * Math.PI * (PPM[k] * sfrq - offsetHz);
			for (int i = Math.max(0, delay); i < np; i++) {
				double t = (i - delay) * dwell;
				double a = AMP[k] * Math.exp(-t / T2);
				re[i] += (float) (a * Math.cos(w * t));
				im[i] -= (float) (a * Math.sin(w * t));
			}
		}
		for (int i = 0; i < np; i++) {
			re[i] += (float) (NOISE * random.nextGaussian());
			im[i] += (float) (NOISE * random.nextGaussian());
		}
	}
}
