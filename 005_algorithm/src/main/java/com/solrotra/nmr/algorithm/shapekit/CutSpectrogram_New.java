package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Composite shaped pulse in which each region picks its own shape and type. Per-shape bandwidth
 * factor and field values come from setInfo.
 */
public class  CutSpectrogram_New extends Shapes
{
	//for excitation shape type and shape name only one name will be approved
	//when the shape type is Excitation the following String array will shoule out for choosing
	//shape name
	public static String[] types = {"Excitation", "Inversion", "Refocussing"};
	/**
	 * Row k lists the names allowed for types[k]. Row indices match EXCITATION, INVERSION and
	 * REFOCUSSING, and the strings must match those tested in setInfo and the shape switch.
	 */
	public static String[][] shapes = {{"Gauss90", "Gauss270", "GaussCascadeQ5", "E-burp2", "U-burp"}
		, {"Gauss180", "GaussCascadeQ3", "I-burp1"}, {"Gauss180", "GaussCascadeQ3", "Re-burp"}};

	//shape type parameter definition
	public static final int EXCITATION = 0;
	public static final int INVERSION = 1;
	public static final int REFOCUSSING = 2;
	
	private double[] all_Pulse_length = null; // all the pulse length, the unit is microsecond
	private double[] bandwidth_factor = null; // the bandwidth factor of each sub-pulse
	private double[] cen_offset = null; // the spectrogram center offset from the center 0, the unit is Hz
	private int[] all_Size = null; // the point number of each sub-pulse 	
	private int max_id = 0; // the id of pulseLength for the maximum pulseLength
	private double[] excitation_bandwidth = null; // the excitation_bandwidth get from the rigion edge
	
	/**
	 * get the shaped pulse parameters for the selected regions
	 * @param size0
	 * @param bf1
	 * @param o1
	 * @param leftLimit
	 * @param rightLimit
	 * @param initialphase
	 * @param excitation_type
	 * @param shape_type
	 * @param alignment
	 * @param isSpecReverse
	 */
	public void get_process_spectra_excitation (int size0, double bf1, double o1, double[] leftLimit,
			double[] rightLimit, double[] initialphase, int[] excitation_type, String[] shape_type,
			int alignment, boolean isSpecReverse)
	{
		// Arrays indexed per sub-pulse (limits, initialphase, excitation_type, shape_type) must
		// all have the same length.
		get_process_spectra_excitation2 (size0, bf1, o1, leftLimit, rightLimit, 
				initialphase, excitation_type, shape_type, alignment, isSpecReverse);
	}
	
	private void get_process_spectra_excitation2(int size0, double bf1, double o1, double[] leftLimit,
			double[] rightLimit, double[] initialphase, int[] excitation_type, String[] shape_type,
			int alignment, boolean isSpecReverse)
	{	
		//for setting
		bandwidth_factor = new double[leftLimit.length];
		excitation_bandwidth = new double[leftLimit.length];
		
		double[] rotation_angle = new double[leftLimit.length];
		// rb1_1000us holds each shape's field value at a 1000 µs length. For length L the needed
		// field scales as rb1_1000us·1000/L.
		double[] rb1_1000us = new double[leftLimit.length];
		//set the setInfo 
		setInfo (leftLimit, shape_type, excitation_type, bandwidth_factor, rotation_angle, rb1_1000us);
		
		all_Pulse_length = new double[leftLimit.length];
		cen_offset = new double[leftLimit.length];
		// Limits in ppm times bf1 in MHz give Hz. A pulse length is bandwidth_factor divided by
		// the region width, in µs.
		for (int i = 0; i < leftLimit.length; i++)
		{//for each sub-pulse
			//get the deltaW based on the leftLimit and rightLimit
			double delta_w =(leftLimit[i] - rightLimit[i])*bf1;
			excitation_bandwidth[i] = delta_w;
			cen_offset[i] =(leftLimit[i] + rightLimit[i])/2.0*bf1 - o1;
			//get the pulseLength based on the deltaW and bandwidth factor
			all_Pulse_length[i] = bandwidth_factor[i]/ delta_w * Math.pow(10, 6);	
		}
		//get the maximum pulseLength and also the maxID
		double maxValue = CommonAlgorithm.getMaxValue(all_Pulse_length);
		for (int i = 0; i < all_Pulse_length.length; i++)
		{
			if (all_Pulse_length[i] == maxValue)
			{
				max_id = i;
			}
		}
		// The step is chosen so the longest sub-pulse gets exactly size0 points.
		double timestep = all_Pulse_length[max_id]/(size0 - 1);
		//get all the point numbers for each sub-pulse
		all_Size = new int[all_Pulse_length.length];
		for (int i = 0; i < all_Pulse_length.length; i++)
		{
			// The count is truncated, not rounded. Example: a 5 µs step and 2502 µs give 501.
			all_Size[i] = (int)(all_Pulse_length[i]/timestep + 1);
		}
		
		//get the scaling for each sub-pulse
		double[] scaling = new double[all_Pulse_length.length];
		double sum = 0;
		for (int j = 0; j < all_Pulse_length.length; j++)
		{
			sum += rb1_1000us[j] / all_Pulse_length[j];
		}
		for (int i = 0; i < scaling.length; i++)
		{
			// Weights are proportional to each shape's needed field and sum to 1.
			scaling[i] = rb1_1000us[i] / all_Pulse_length[i] / sum;
		}
		//get the maximum size0
		int maxSize = 0;
		for (int i = 0; i < all_Size.length; i++)
		{
			if (all_Size[i] > maxSize){
				maxSize = all_Size[i];
			}
		}
		
		Complex[] btu = new Complex[maxSize];
		b1tu = new Complex[maxSize];
		
		double[][] b1t0 = new double[all_Pulse_length.length][maxSize];
		double[][] pht0 = new double[all_Pulse_length.length][maxSize];
		double[][] pht1 = new double[all_Pulse_length.length][maxSize];
		
		double tp;
		
		//for the loop in the substrips
		for (int i = 0; i < all_Pulse_length.length; i++)
		{
			tp = all_Pulse_length[i] * 1e-6;
			
			// get time array from 0 to tp with total elements in number of all_size[i] 
			double[] time = CommonAlgorithm.getDoubleArr(0.0, tp,  tp / (all_Size[i]-1));
			
			// according excitation type and the shape type to get the real shape
			// btt0 real shape
			double[] btt0 = null;
			
			// switch by excitation type (EXCITATION,INVERSION,REFOCUSSING)
			switch (excitation_type[i])
			{
			// shape_type[i] must be listed for its excitation type. Otherwise btt0 stays null and
			// the loop below throws NullPointerException.
			case EXCITATION:
				//switch by shape type
				if (shape_type[i].equals("Gauss90"))
				{
					btt0 = new Gauss().epgGauss(all_Size[i], all_Pulse_length[i], 1.0);
				}
				else if (shape_type[i].equals("Gauss270"))
				{
					btt0 = new Gauss().epgGauss(all_Size[i], all_Pulse_length[i], 1.0);
				}
				else if (shape_type[i].equals("GaussCascadeQ5"))
				{
					btt0 = new GaussCascade().epgGaussCascade(GaussCascade.Q5, all_Size[i], all_Pulse_length[i]);
				}
				else if (shape_type[i].equals("E-burp2"))
				{
					btt0 = new Eburp1().epgEBurp("eburp2", all_Size[i], all_Pulse_length[i]);
				}
				else if (shape_type[i].equals("U-burp"))
				{
					btt0 = new Eburp1().epgEBurp("uburp", all_Size[i], all_Pulse_length[i]);
				}
				break;
			case INVERSION:
				//switch by shape type
				if (shape_type[i].equals("Gauss180"))
				{
					btt0 = new Gauss().epgGauss(all_Size[i], all_Pulse_length[i], 1.0);
				}
				else if (shape_type[i].equals("GaussCascadeQ3"))
				{
					btt0 = new GaussCascade().epgGaussCascade(GaussCascade.Q3, all_Size[i], all_Pulse_length[i]);
				}
				else if (shape_type[i].equals("I-burp1"))
				{
					btt0 = new Eburp1().epgEBurp("iburp1", all_Size[i], all_Pulse_length[i]);
				}
				break;
			case REFOCUSSING:
				//switch by shape type
				if (shape_type[i].equals("Gauss180"))
				{
					btt0 = new Gauss().epgGauss(all_Size[i], all_Pulse_length[i], 1.0);
				}
				else if (shape_type[i].equals("GaussCascadeQ3"))
				{
					btt0 = new GaussCascade().epgGaussCascade(GaussCascade.Q3, all_Size[i], all_Pulse_length[i]);
				}
				else if (shape_type[i].equals("Re-burp"))
				{
					btt0 = new Eburp1().epgEBurp("reburp", all_Size[i], all_Pulse_length[i]);
				}
				break;
			}
			
			//for each point in the pulse length
			for (int j = 0; j < time.length; j++)
			{
				//set the direction for reverse spectra frequency
				int direction = 1;
				// A reversed spectrum flips the phase ramp, moving the sub-pulse to the negated
				// offset.
				if (isSpecReverse) {
					direction = -1;
				}
				//b1t0 amplitude;  pht0 phase
				b1t0[i][j] = btt0[j]* scaling[i];
				pht0[i][j] = direction* 2 * Math.PI * cen_offset[i] * time[j];
			}
			// The alignment phase removes the ramp phase at the chosen reference point. Any value
			// other than 1, 2 or 3 leaves the ramp unchanged.
			double respect2_phase = 0.0;
			if (alignment == 1) //for the starting position 
				respect2_phase = -pht0[i][0];
			else if (alignment == 2) //for the middle position
				respect2_phase = -pht0[i][Math.round(all_Size[i]/2)];
			else if (alignment == 3) //for the end position
				respect2_phase = -pht0[i][all_Size[i] - 1];
			//for pht1 (phase)
			for (int j = 0; j < pht1[i].length; j++)
			{
				// initialphase is added to radians, so it must be in radians.
				pht1[i][j] = pht0[i][j] + initialphase[i] + respect2_phase;
			}
			// modulate the sub-pulse by its phase and add it to the sum
			for (int j = 0; j < maxSize; j++)
			{
				// b1tu complex B1 of this sub-pulse
				b1tu[j] = new Complex(b1t0[i][j]).multiply(new Complex(-1)
						.sqrt().multiply(new Complex(pht1[i][j])).exp());
				if (btu[j] == null)
					btu[j] = b1tu[j];
				else
				btu[j] = btu[j].add(b1tu[j]);
			}
		}
		
		//normalize b1tu by the maximum magnitude
		double maxAbsBtu = CommonAlgorithm.getAbsMaxValue(btu);
		for (int i = 0; i < b1tu.length; i++)
		{
			b1tu[i] = btu[i].divide(maxAbsBtu);
		}
		setB1t(b1tu);
		//get the gammaB1 based on the rb at 1000 microsecond
		double gammaB1max = rb1_1000us[0] * 1000 / all_Pulse_length[0] / scaling[0] * maxAbsBtu;
		
		// Derived from sub-pulse 0 alone: its field at its own length, divided by its weight,
		// times the normalisation factor.
		setGammaB1(gammaB1max);
		//for get correspond_90 
		
		double corresp_90_square_pulse =250000.0/gammaB1max;
		// 1e6/4 divided by the peak field in Hz gives the square 90° length in µs.
		setCorresp_90_square_pulse(corresp_90_square_pulse);
		needReCalc = true;
		setProcessStatus(ProcessStatus.NORMAL);
	}
	
	/**
	 * ----------------------------------------------------------------------
	 * calculate the change of power level.
	 * --------------------------------------------------------------------
	 * corresp_90 is a simple square pulse each Shape have only one corresp_90
	 * the change is 20*log10(corresp_90/hardPulseLength_90)
	 *----------------------------------------------------------------------
	 */
	public void calcChangeOfPower(double hardPulseLength_90)
	{
		double corresp_90 = getCorresp_90_square_pulse();
		double db = 20.0*Math.log10(corresp_90/hardPulseLength_90);
		setChangeOfPowerLevel(db);
	}
	
	/**
	 * Solve the Bloch equations
	 * @param range, 2 values
	 * @param isSpecReverse
	 * @return mX, mY, mZ, mxyz_phase, freqModule
	 */
	@Override
	public double[][] calcMxyz(double[] range, boolean isSpecReverse)
	{
		return calcMxyz2 (range, isSpecReverse);
	}
	
	/**
	 * Solve the Bloch equations
	 * @param range
	 * @param isSpecReverse
	 * @return
	 */
	private double[][] calcMxyz2(double[] range, boolean isSpecReverse)
	{
		double[] calRange = null;
		double maxPulseLength = CommonAlgorithm.getMaxValue(all_Pulse_length);

		// Without a caller range, this spans from the last sub-pulse's offset minus twice its
		// bandwidth minus 500 Hz up to the first sub-pulse's offset plus twice its bandwidth plus
		// 500 Hz. It assumes regions are ordered from highest to lowest offset.
		if (range == null)
		{
			//extend the range beyond the outermost sub-pulses on both sides
			calRange = new double[]{ 
					- 2 * bandwidth_factor[bandwidth_factor.length - 1] * 1e6
					/ all_Pulse_length[all_Pulse_length.length - 1] + cen_offset[cen_offset.length - 1] - 500.0,
					2 * bandwidth_factor[0] * 1e6
					/ all_Pulse_length[0] + cen_offset[0] + 500.0};
			
		}
		else 
		{
			calRange = range;
		}
		
		double[] calc_range = CommonAlgorithm.getDoubleArr(calRange[0],
				calRange[1], (calRange[1] - calRange[0]) / 399.0);
		// The longest sub-pulse spans the whole array, so its duration sets the time step.
		double timeStep = maxPulseLength * Math.pow(10, -6)/(b1tu.length -1);
		//get the phase in the unit of rad
		double[] pht = getAngle(b1tu);
		//b1t will used in Bloch through the gammaB1 * absolute of b1tu
		double[] b1t = new double[b1tu.length];
		for (int i = 0; i < b1tu.length; i++)
		{
			b1t[i] = b1tu[i].multiply(getGammaB1()).abs();
		}
		
		//construct the CalcBlochFunction class
		CalcBlochFunction blochFun = new CalcBlochFunction(b1t, maxPulseLength, 
				calc_range, isSpecReverse);

		RealMatrix mxyz = null;
		mxyz = blochFun.solveBlochFunction(pht, timeStep);
		
		setmX(mxyz.getRow(1));
		setmY(mxyz.getRow(0));
		setmZ(mxyz.getRow(2));
		setFreqModule(calc_range);
		setMxyz_Phase();
		needReCalc = false;
		return new double[][]{mX, mY, mZ, mxyz_phase, freqModule};
	}
	
	private double[] changeHzToPpm(double bf1,  double o1)
	{
		double[] hz = getFreqModule();
		double[] ppm = new double[hz.length];
		for (int i = 0; i < hz.length; i++)
		{
			ppm[i] =(hz[i] + o1) / bf1;
		}
		return ppm;
	}

	public int[] getAllSize() {
		return all_Size;
	}

	public double[] getAllPulseLength()
	{
		return all_Pulse_length;
	}
	
	public int getMaxID() {
		return max_id;
	}

	@Override
	public double getPulseLengthToShow() {
		//show the maximum pulse length
		return all_Pulse_length[max_id];
	}
	
	
	public double[] getOffset() {
		return cen_offset;
	}
	
	public double[] getExcitation_bandwidth() {
		return excitation_bandwidth;
	}

	/**
	 * Fills the bandwidth factor, rotation angle and rb1_1000us for each sub-pulse. A name not
	 * listed for its type leaves zeros, which makes that pulse length zero.
	 */
	private void setInfo(double[] leftLimit, String[] shape_type, int[] excitation_type,
			double[] bandwidth_factor, double[] rotation_angle, double[] rb1_1000us) 
	{
		for (int i = 0; i < leftLimit.length; i++) {
			switch (excitation_type[i]) {
			case EXCITATION:
				// switch by shape type
				if (shape_type[i].equals("Gauss90")) {
					bandwidth_factor[i] = 2.122;
					rotation_angle[i] = 90;
					rb1_1000us[i] = 607.4161;
				} else if (shape_type[i].equals("Gauss270")) {
					bandwidth_factor[i] = 1.75;
					rotation_angle[i] = 270;
					rb1_1000us[i] = 1822.248;
				} else if (shape_type[i].equals("GaussCascadeQ5")) {
					bandwidth_factor[i] = 6.18;
					rotation_angle[i] = 90;
					rb1_1000us[i] = 3892.531;
				} else if (shape_type[i].equals("E-burp2")) {
					bandwidth_factor[i] = 4.84;
					rotation_angle[i] = 93.6;
					rb1_1000us[i] = 4260.6104;
				} else if (shape_type[i].equals("U-burp")) {
					bandwidth_factor[i] = 4.82;
					rotation_angle[i] = 97.2;
					rb1_1000us[i] = 10986.9;
				}
				break;
			case INVERSION:
				// switch by shape type
				if (shape_type[i].equals("Gauss180")) {
					bandwidth_factor[i] = 0.73;
					rotation_angle[i] = 180;
					rb1_1000us[i] = 1214.832;
				} else if (shape_type[i].equals("GaussCascadeQ3")) {
					bandwidth_factor[i] = 3.41;
					rotation_angle[i] = 180;
					rb1_1000us[i] = 3028.628;
				} else if (shape_type[i].equals("I-burp1")) {
					bandwidth_factor[i] = 4.5;
					rotation_angle[i] = 180;
					rb1_1000us[i] = 3344.43;
				}
				break;
			case REFOCUSSING:
				// switch by shape type
				if (shape_type[i].equals("Gauss180")) {
					bandwidth_factor[i] = 0.88;
					rotation_angle[i] = 180;
					rb1_1000us[i] = 1214.832;
				} else if (shape_type[i].equals("GaussCascadeQ3")) {
					bandwidth_factor[i] = 3.45;
					rotation_angle[i] = 180;
					rb1_1000us[i] = 3028.628;
				} else if (shape_type[i].equals("Re-burp")) {
					bandwidth_factor[i] = 5.83;
					rotation_angle[i] = 176.4;
					rb1_1000us[i] = 6151.495;
				}
				break;
			}
		}
	}
}
