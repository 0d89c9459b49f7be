package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Builds one composite shaped pulse that excites several frequency regions at once. Each region
 * gets its own sub-pulse, and the sub-pulses are summed as complex B1 samples.
 */
public class  CutSpectrogram  extends Shapes
{

	/**
	 * Largest sub-pulse point count. Every per-point array in the cut methods is sized by it.
	 */
	private int maxSize = 0;
	private double[] pulseLength = null;// all the pulse length, the unit is microsecond
	private double[] cenOffset = null;// the spectrogram center offset from the center 0, the unit is Hz
	private int[] size0 = null;// the point number of each sub-pulse 
	/**
	 * Per-sub-pulse amplitude weights from process(). They sum to 1.
	 */
	private double[] scaling = null;
	private int maxID = 0;// the id of pulseLength for the maximum pulseLength
	/**
	 * Chooses the bandwidth factor in calcMxyz. It stays empty until eburpCutSpec or gaussCutSpec
	 * has run.
	 */
	private String usedShape = "";
	public void eburpCutSpec(int size, double bf1, double o1, double[] leftLimit,
			double[] rightLimit)
	{
		eburpCutSpec2 (size, bf1, o1, leftLimit, rightLimit);
	}
	/**
	 * get the selective eburp2 parameters
	 */
	private void eburpCutSpec2(int size, double bf1, double o1, double[] leftLimit,
			double[] rightLimit)
	{
		//b_eburp2 = 4.9 5 % b_eburp1 = 6.23 5 % gauss = 2.12 1
		double bandwidthFactor = 4.95;
		// process() must run first because it fills pulseLength, cenOffset, size0, scaling, maxID
		// and maxSize, which everything below reads.
		process(size, bf1, o1, bandwidthFactor, leftLimit, rightLimit);
		
		// btu accumulates the sum over sub-pulses. b1tu first holds one sub-pulse's samples and is
		// then overwritten with the normalised sum.
		Complex[] btu = new Complex[maxSize];
		b1tu = new Complex[maxSize];
		
		// Rows have maxSize columns. A shorter sub-pulse leaves zeros after its own samples, so
		// all sub-pulses start at t = 0.
		double[][] b1t0 = new double[pulseLength.length][maxSize];
		double[][] pht0 = new double[pulseLength.length][maxSize];
		double tp;
		//for the loop in the substrips
		for (int i = 0; i < pulseLength.length; i++)
		{
			// Microseconds to seconds.
			tp = pulseLength[i] * Math.pow(10, -6);
			double[] time = CommonAlgorithm.getDoubleArr(0.0, tp,  tp / (size0[i]-1));
			double[] btt0 = new Eburp1().epgEBurp("ebrup2", size0[i], pulseLength[i]);
			
			for (int j = 0; j < time.length; j++)
			{
				b1t0[i][j] = btt0[j]* scaling[i];
				// A linear phase ramp of 2π·offset·t moves this sub-pulse's excitation to
				// cenOffset[i] Hz from the carrier.
				pht0[i][j] = 2 * Math.PI * cenOffset[i] * time[j];
			}
			
			// modulate the sub-pulse by its offset phase and add it to the sum
			for (int j = 0; j < maxSize; j++)
			{
				// Complex(-1).sqrt() is i, so this is amplitude·exp(i·phase).
				b1tu[j] = new Complex(b1t0[i][j]).multiply(new Complex(-1)
						.sqrt().multiply(new Complex(pht0[i][j])).exp());
				// The first sub-pulse initialises each sum element, and later ones add to it.
				if (btu[j] == null)
					btu[j] = b1tu[j];
				else
				btu[j] = btu[j].add(b1tu[j]);
			}
		}
		
		//for get normal by max value
		double maxAbsBtu = CommonAlgorithm.getAbsMaxValue(btu);
		
		//normalize b1tu by the maximum magnitude
		for (int i = 0; i < b1tu.length; i++)
		{
			// After this the largest |b1tu| is 1.
			b1tu[i] = btu[i].divide(maxAbsBtu);
		}
		setB1t(b1tu);
		//for get the gammaB1(0)(actually the max value of gammaB1)
		double[] b1tIni = new Eburp1().epgEBurp("ebrup2", size0[maxID], pulseLength[maxID]);
		// Mean of the longest sub-pulse's envelope, i.e. its area relative to a square pulse of
		// the same length and peak.
		double integralFactor = CommonAlgorithm.getSum(b1tIni) / (1.0*size0[maxID]);
		double tp1 = pulseLength[maxID] * Math.pow(10, -6);
		// A square pulse of length tp reaches 90° at 1/(4·tp) Hz. Dividing by the integral factor
		// gives the peak for the shaped envelope. Example: tp = 5000 µs gives 50 Hz, and an
		// integral factor of 0.5 makes it 100 Hz.
		double rb1 =1.0/(tp1*4.0)/ integralFactor;
		// Undo the sub-pulse's scaling weight and the normalisation so the field refers to the
		// normalised b1tu.
		double gammaB1max = rb1 / scaling[maxID] * maxAbsBtu;
		setGammaB1(gammaB1max);
		//for get correspond_90 
		double corresp_90 =250000.0/gammaB1max;
		setCorresp_90_square_pulse(corresp_90);
		// Marks the stored magnetisation as outdated until calcMxyz runs again.
		needReCalc = true;
		setProcessStatus(ProcessStatus.NORMAL);
		usedShape = "eburp2";
	}
	
	public void gaussCutSpec(int size, double bf1, double o1, double[] leftLimit,
			double[] rightLimit)
	{
		gaussCutSpec2 (size, bf1, o1, leftLimit, rightLimit);
	}
	
	/**
	 * get the selective gauss parameters
	 */
	private void gaussCutSpec2(int size, double bf1, double o1, double[] leftLimit,
			double[] rightLimit)
	{
		//b_eburp2 = 4.9 5 % b_eburp1 = 6.23 5 % gauss = 2.12 1
		double bandwidthFactor = 2.12;
		double truncationLevel = 1.0;// for not truncate the tails (is the 1 good? not 0)
		
		process(size, bf1, o1, bandwidthFactor, leftLimit, rightLimit);
		
		Complex[] btu = new Complex[maxSize];
		b1tu = new Complex[maxSize];
		
		double[][] b1t0 = new double[pulseLength.length][maxSize];
		double[][] pht0 = new double[pulseLength.length][maxSize];
		double tp;
		//for the loop in the substrips
		for (int i = 0; i < pulseLength.length; i++)
		{
			tp = pulseLength[i] * Math.pow(10, -6);
			double[] time = CommonAlgorithm.getDoubleArr(0.0, tp,  tp / (size0[i]-1));
			double[] btt0 = new Gauss().epgGauss(size0[i], pulseLength[i], 
					truncationLevel);
			
			for (int j = 0; j < time.length; j++)
			{
				b1t0[i][j] = btt0[j] * scaling[i];
				pht0[i][j] = 2 * Math.PI * cenOffset[i] * time[j];
			}
			
			// modulate the sub-pulse by its offset phase and add it to the sum
			for (int j = 0; j < maxSize; j++)
			{
				b1tu[j] = new Complex(b1t0[i][j]).multiply(new Complex(-1)
						.sqrt().multiply(new Complex(pht0[i][j])).exp());
				if (btu[j] == null)
					btu[j] = b1tu[j];
				else
				btu[j] = btu[j].add(b1tu[j]);
			}
		}
		
		//for get normal by max value
		double maxAbsBtu = CommonAlgorithm.getAbsMaxValue(btu);
		
		//normalize b1tu by the maximum magnitude
		for (int i = 0; i < b1tu.length; i++)
		{
			b1tu[i] = btu[i].divide(maxAbsBtu);
		}
		setB1t(b1tu);
		//for get the gammaB1(0)(actually the max value of gammaB1)
		double[] b1tIni = new Gauss().epgGauss(size0[maxID], pulseLength[maxID], 
				truncationLevel);
		double integralFactor = CommonAlgorithm.getSum(b1tIni) / (1.0*size0[maxID]);
		double tp1 = pulseLength[maxID] * Math.pow(10, -6);
		double rb1 =1.0/(tp1*4.0)/ integralFactor;
		double gammaB1max = rb1 / scaling[maxID] * maxAbsBtu;
		setGammaB1(gammaB1max);
		//for get correspond_90 
		
		double corresp_90 =250000.0/gammaB1max;
		setCorresp_90_square_pulse(corresp_90);
		needReCalc = true;
		setProcessStatus(ProcessStatus.NORMAL);
		usedShape = "gauss";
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
		// Example: corresp_90 of 20 µs against a hard 90° of 10 µs gives about +6.02 dB. A
		// positive value means the shape needs less power than the hard pulse.
		double db = 20.0*Math.log10(corresp_90/hardPulseLength_90);
		setChangeOfPowerLevel(db);
	}
	
	/**
	 * Solve the Bloch equations
	 * @param range, 2 values
	 * @param isSpecReverse
	 * @return mX, mY, mZ, freqModule
	 */
	@Override
	public double[][] calcMxyz(double[] range, boolean isSpecReverse)
	{
		return calcMxyz2 (range, isSpecReverse);
	}
	
	/**
	 * Solve the Bloch equations
	 * @param range
	 * @return
	 */
	private double[][] calcMxyz2(double[] range, boolean isSpecReverse)
	{
		double[] calRange = null;
		double	maxPulseLength = CommonAlgorithm.getMaxValue(pulseLength);
		//get the offset based on the biggest bandwidth factor
		double deltaW = 0;
		// Half the excitation bandwidth of the longest sub-pulse, in Hz. If neither cut method
		// ran, this stays 0 and the range only spans the offsets.
		if (usedShape.equals("gauss"))
		{
			deltaW = 2.12/(maxPulseLength * Math.pow(10, -6))/2;//hz
		}
		else if (usedShape.equals("eburp2"))
		{
			deltaW = 4.95/(maxPulseLength * Math.pow(10, -6))/2;//hz
		}
		
		// Without a caller range, plot eight half-bandwidths beyond the outermost offsets. The
		// range is then made symmetric about 0 using the larger magnitude.
		double offsetRange = 8.0*deltaW;
		if (range == null)
		{
		calRange = new double[]{-offsetRange + CommonAlgorithm.getMinValue(cenOffset), 
					offsetRange + CommonAlgorithm.getMaxValue(cenOffset)};
		if (Math.abs(calRange[0]) > Math.abs(calRange[1]))
			calRange[1] = -calRange[0];
		else 
			calRange[0] = -calRange[1];
		}
		else
			calRange = range;
		
		//set all Pulse_length and timestep from standard
		double[] calcRangeArr = CommonAlgorithm.getDoubleArr(calRange[0], calRange[1], (calRange[1] - calRange[0]) / 399);
		// The longest sub-pulse spans the whole array, so its duration sets the time step.
		double timeStep = maxPulseLength * Math.pow(10, -6)/(b1tu.length -1);
		double[] pht = getAngle(b1tu);
		
		//b1t will used in Bloch through the gammaB1 * absolute of b1tu
		double[] b1t = new double[b1tu.length];
		for (int i = 0; i < b1tu.length; i++)
		{
			// Only the magnitude goes here, in Hz. The phase is passed separately as pht.
			b1t[i] = b1tu[i].multiply(getGammaB1()).abs();
		}
		//construct the CalcBlochFunction class
		CalcBlochFunction blochFun = new CalcBlochFunction(b1t, maxPulseLength, calcRangeArr, isSpecReverse);
		RealMatrix mxyz = blochFun.solveBlochFunction(pht, timeStep);
		setmX(mxyz.getRow(1));
		setmY(mxyz.getRow(0));
		setmZ(mxyz.getRow(2));
		setFreqModule(calcRangeArr);
		needReCalc = false;
		return new double[][]{mX, mY, mZ, freqModule};
	}
	
	/**
	 * Limits are in ppm and bf1 in MHz, so products come out in Hz. Each leftLimit[i] must exceed
	 * rightLimit[i]: equal limits make the pulse length infinite, and reversed limits make it
	 * negative.
	 */
	private void process(int size, double bf1, double carrierFrequency, double bandwidthFactor, double[] leftLimit,
			double[] rightLimit)
	{
		//initial some values by default zero
		pulseLength = new double[leftLimit.length];
		cenOffset = new double[leftLimit.length];
		for (int i = 0; i < leftLimit.length; i++)
		{//for each sub-pulse
			//get the deltaW based on the leftLimit and rightLimit
			double deltaW =(leftLimit[i] - rightLimit[i])*bf1;
			cenOffset[i] =(leftLimit[i] + rightLimit[i])/2.0*bf1 - carrierFrequency;
			//get the pulseLength based on the deltaW and bandwidth factor
			pulseLength[i] = bandwidthFactor/ deltaW * Math.pow(10, 6);	
		}
		//get the maximum pulseLength and also the maxID
		double maxValue = CommonAlgorithm.getMaxValue(pulseLength);
		// With ties, the last index holding the maximum wins.
		for (int i = 0; i < pulseLength.length; i++)
		{
			if (pulseLength[i] == maxValue)
			{
				maxID = i;
			}
		}
		// The time step is chosen so the longest sub-pulse gets exactly size points and every
		// shorter one shares the same step.
		double timestep = pulseLength[maxID]/(size - 1);
		//get all the point numbers for each sub-pulse
		size0 = new int[pulseLength.length];
		double[] arr = new double[size0.length];
		for (int i = 0; i < pulseLength.length; i++)
		{
			// Example: size = 1001 with lengths 5000 and 2500 µs gives a step of 5 µs and counts
			// of 1001 and 501.
			size0[i] = (int)Math.round(pulseLength[i]/timestep + 1);
			arr[i] = 1.0/size0[i];
		}
		double sum = CommonAlgorithm.getSum(arr);
		//get the scaling for each sub-pulse
		scaling = new double[pulseLength.length];
		for (int j = 0; j < scaling.length; j++)
		{
			// Weights are proportional to 1/size0 and normalised to sum 1, so shorter sub-pulses
			// get more amplitude. Example: 1001 and 501 points give weights of about 0.33 and
			// 0.67.
			scaling[j] = 1.0/size0[j]/sum;
		}
		//get the maximum size0
		maxSize = 0;
		for (int i = 0; i < size0.length; i++){
			if (size0[i] > maxSize)
				maxSize = size0[i];
		}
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
	
	public double[] getAllPulseLength()
	{
		return pulseLength;
	}
	
	public void setPulseLength(double[] pulseLength)
	{
		this.pulseLength = pulseLength;
	}

	public double[] getCenOffset() {
		return cenOffset;
	}

	public void setCenOffset(double[] cenOffset) {
		this.cenOffset = cenOffset;
	}

	public int[] getSize0() {
		return size0;
	}

	public void setSize0(int[] size0) {
		this.size0 = size0;
	}

	public int getMaxID() {
		return maxID;
	}

	@Override
	public double getPulseLengthToShow() {
		return pulseLength[maxID];
	}

}
