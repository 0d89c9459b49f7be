/*
 * Estimates zero- and first-order phase corrections, in degrees, for a 2D spectrum whose rows hold
 * interleaved real and imaginary floats. The rows become a complex matrix. Up to four rows are
 * chosen whose largest point-to-point jump is a local maximum across rows and whose strongest
 * columns lie well apart, and these are folded into two test rows. A Nelder-Mead search on a
 * peak-continuity objective, started from eight points, gives a first correction, which is applied
 * and then sign-checked. A second search on a negative-penalty objective refines the already
 * corrected rows, the two results are summed, shifted by 180 degrees where needed and passed
 * through PhaseAdjust.
 */
package com.solrotra.nmr.algorithm.spectrum.phase;

import com.solrotra.nmr.algorithm.simplex.AbstractSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.MinPeakContinuity_2D;
import com.solrotra.nmr.algorithm.simplex.NegativePenlty_2D;
import com.solrotra.nmr.algorithm.simplex.NelderMeadSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.SimplexOptimizerForPhase;
import com.solrotra.nmr.algorithm.spectrum.baseline.TriDagSmooth;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.Array2DRowFieldMatrix;
import org.apache.commons.math3.linear.FieldMatrix;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.slf4j.Logger;

public class AutoPhaseCorrect2D {

    private static Logger logger = LoggerFactory.getLogger(AutoPhaseCorrect2D.class);


    /**
     * Returns {zero-order, first-order} phase in degrees; the work is delegated unchanged.
     */
    public static float[] autoPhase2D(float[][] data) {

		return autoPhase2D2(data);
	}

    private static float[] autoPhase2D2(float[][] data){
        logger.info("start to autoPhase2D");
        int size1 = data.length;
        // Counts complex points per row from row 0, so every row is taken to have the same even
        // length as the first; an empty outer array fails here.
        int size2 = data[0].length/2;

        //copy the spectrum data
        Complex[][] complexData = getBeforPhaseComplexData(data,size1,size2);
        FieldMatrix<Complex> inputMatrix = new Array2DRowFieldMatrix(complexData);

        //select the rows holding the strongest, well separated peaks
        int[] x_cor = get_xcoryb2(inputMatrix);

        float cwtfactor=0.002f;
        int noiseFactor=6;
        FieldMatrix<Complex> DataBeforePhase_01 ;
        FieldMatrix<Complex> DataBeforePhase_02 ;
        //copy the spectrum after adding

        if(x_cor.length == 4)
        {
            DataBeforePhase_01 = inputMatrix.getRowMatrix(x_cor[0]).add(inputMatrix.getRowMatrix(x_cor[2]));
            DataBeforePhase_02 = inputMatrix.getRowMatrix(x_cor[1]).add(inputMatrix.getRowMatrix(x_cor[3]));
        }
        else if(x_cor.length == 3)
        {
            DataBeforePhase_01 = inputMatrix.getRowMatrix(x_cor[0]).add(inputMatrix.getRowMatrix(x_cor[2]));
            DataBeforePhase_02 = inputMatrix.getRowMatrix(x_cor[1]);
        }
        else if(x_cor.length < 2)
        {
            logger.info("fewer than two rows selected, phase left unchanged");
            return new float[]{0f, 0f};
        }
        else
        {
            DataBeforePhase_01 = inputMatrix.getRowMatrix(x_cor[0]).add(inputMatrix.getRowMatrix(x_cor[1]));
            DataBeforePhase_02 = inputMatrix.getRowMatrix(x_cor[1]);
        }



        float[] phaseResult1={ 0, 0};
        //first of all make use of the min_continutiy rule to adjust the phase
        phaseResult1 = minContinuityPhaCorr_2D(DataBeforePhase_01,DataBeforePhase_02,noiseFactor,cwtfactor);

        Complex[] comBeforePhaseData_01 = DataBeforePhase_01.getRow(0);
        Complex[] comBeforePhaseData_02 = DataBeforePhase_02.getRow(0);

        int dataSize = DataBeforePhase_01.getColumnDimension();

        double[] a_num = new double[dataSize];
        Complex[] phaseDataAfterCon_01 = new Complex[dataSize];
        Complex[] phaseDataAfterCon_02 = new Complex[dataSize];

        Complex unit = new Complex(0,1);
        double maxValue_01 = 0;
        double maxValue_02 = 0;
        int maxPeakIndex_01 = 0;
        int maxPeakIndex_02 = 0;
        double tempValue = 0;
        for(int i =0;i<dataSize;i++)
        {
            // Runs the first-order term linearly along the row, e.g. dataSize 4 gives 0.25, 0.5,
            // 0.75, 1, so the full ph1 applies only at the last point.
            a_num[i] =( i+1.0)/dataSize;

            // Multiplies by exp(-i*(ph0+ph1*a)*pi/180), a rotation by that many degrees, and
            // tracks the point of largest absolute real value in each row.
            phaseDataAfterCon_01[i] = comBeforePhaseData_01[i].multiply(unit.multiply(-0.017453292519943295 *(phaseResult1[0] + phaseResult1[1]*a_num[i])).exp());
            tempValue = Math.abs(phaseDataAfterCon_01[i].getReal());
            if(tempValue > maxValue_01)
            {
                maxValue_01 = tempValue;
                maxPeakIndex_01 = i;
            }
            phaseDataAfterCon_02[i] = comBeforePhaseData_02[i].multiply(unit.multiply(-0.017453292519943295 *(phaseResult1[0] + phaseResult1[1]*a_num[i])).exp());
            tempValue = Math.abs(phaseDataAfterCon_02[i].getReal());
            if(tempValue > maxValue_02)
            {
                maxValue_02 = tempValue;
                maxPeakIndex_02 = i;
            }
        }
        int sign = 1 ;
        // If the strongest point of the first row changed sign under the correction, both rows are
        // negated, which is a 180 degree rotation, and the flag makes the final ph0 compensate
        // later.
        if((phaseDataAfterCon_01[maxPeakIndex_01].getReal()*comBeforePhaseData_01[maxPeakIndex_01].getReal())<0)
        {
            for(int i =0;i<dataSize;i++)
            {
                Complex com1 =phaseDataAfterCon_01[i];
                phaseDataAfterCon_01[i] = com1.multiply(-1);
                com1=phaseDataAfterCon_02[i];
                phaseDataAfterCon_02[i] = com1.multiply(-1);
            }
            sign=-1;
        }

        //then adjust the negation favor with automatic correction method
        float[] phaseResult2={ 0, 0};
        // Works on rows that already carry the first correction, so its result is an increment
        // that is added to phaseResult1.
        phaseResult2 = negPenaltyPhaCorr_2D(phaseDataAfterCon_01,phaseDataAfterCon_02,noiseFactor,cwtfactor);
        float[] phaseFinal = {phaseResult1[0] + phaseResult2[0], phaseResult1[1] + phaseResult2[1]};

        Complex [] dataAfterNegative_01 = new Complex[dataSize];
        Complex [] dataAfterNegative_02 = new Complex[dataSize];
        double dataAfterNegative_01SUM = 0;
        double dataAfterNegative_02SUM = 0;
        // Applies the increment only to sum the real parts of each row; the rotated arrays are not
        // returned.
        for(int i =0;i<dataSize;i++)
        {
            dataAfterNegative_01[i] = phaseDataAfterCon_01[i].multiply(unit.multiply(-0.017453292519943295 *(phaseResult2[0] + phaseResult2[1]*a_num[i])).exp());
            dataAfterNegative_01SUM = dataAfterNegative_01SUM + dataAfterNegative_01[i].getReal();
            dataAfterNegative_02[i] = phaseDataAfterCon_02[i].multiply(unit.multiply(-0.017453292519943295 *(phaseResult2[0] + phaseResult2[1]*a_num[i])).exp());
            dataAfterNegative_02SUM = dataAfterNegative_02SUM + dataAfterNegative_02[i].getReal();
        }
        // A negative total in both rows means the spectrum sits upside down, so ph0 gains 180; one
        // negative row alone leaves ph0 as it is.
        if(dataAfterNegative_01SUM<0&&dataAfterNegative_02SUM < 0)
        {
            phaseFinal[0] = phaseFinal[0]+180f;
        }

        // Undoes the explicit negation done earlier; when both adjustments fire, the +180 and -180
        // cancel.
        if(sign == -1) phaseFinal[0] = phaseFinal[0]-180f;

        //parameters adjust
        phaseFinal[0] = PhaseAdjust.getZph(phaseFinal[0]);
        phaseFinal[1] = PhaseAdjust.getFph(phaseFinal[1]);

        logger.info("end to autoPhase2D");
        return phaseFinal;
    }


    /**
     * Fits an added phase to rows already corrected once. Peaks are picked on the real parts,
     * points inside peaks get weight 0 so the TriDagSmooth baseline follows only the rest, and
     * peaks are classified against that baseline. All of this feeds a NegativePenlty_2D objective,
     * minimised by Nelder-Mead from (1,1). Returns {0,0} if the optimizer yields null.
     */
    private static float[] negPenaltyPhaCorr_2D(Complex[] phaseDataAfterCon_01, Complex[] phaseDataAfterCon_02, int noiseFactor, float cwtfactor) {
        //obtain the peakinfo
        float[] phaseData_01 = new float[phaseDataAfterCon_01.length];
        float[] phaseData_02 = new float[phaseDataAfterCon_02.length];
        for(int i =0;i<phaseData_01.length;i++)
        {
            phaseData_01[i] = (float)phaseDataAfterCon_01[i].getReal();
        }
        for(int i =0;i<phaseData_02.length;i++)
        {
            phaseData_02[i] = (float)phaseDataAfterCon_02[i].getReal();
        }

        List<PeakInfo> PeakInfo_01 = PeakPicking.getPeaks_Liquid(phaseData_01,noiseFactor,cwtfactor);
        List<PeakInfo> PeakInfo_02 = PeakPicking.getPeaks_Liquid(phaseData_02,noiseFactor,cwtfactor);

        int[] weight_01 = getWeightByPeakInfor(PeakInfo_01,phaseDataAfterCon_01.length);
        int[] weight_02 = getWeightByPeakInfor(PeakInfo_02,phaseDataAfterCon_02.length);

        for(int i =0;i<phaseDataAfterCon_01.length;i++)
        {
            phaseData_01[i] = (float)phaseDataAfterCon_01[i].getReal();
        }
        for(int i =0;i<phaseDataAfterCon_02.length;i++)
        {
            phaseData_02[i] = (float)phaseDataAfterCon_02[i].getReal();
        }

        float[] baseline_01 = TriDagSmooth.getBaseLine(phaseData_01,weight_01,1600);
        float[] baseline_02 = TriDagSmooth.getBaseLine(phaseData_02,weight_02,1600);

        int[] identifyResult_01 = identifyPeaks_2D(PeakInfo_01,baseline_01,phaseData_01);
        int[] identifyResult_02 = identifyPeaks_2D(PeakInfo_02,baseline_02,phaseData_02);


        // The objective receives the complex rows rather than their real parts, so it can
        // re-rotate them for each trial phase.
        NegativePenlty_2D calc = new NegativePenlty_2D(phaseDataAfterCon_01,phaseDataAfterCon_02,PeakInfo_01,PeakInfo_02,identifyResult_01,identifyResult_02,weight_01,weight_02,phaseDataAfterCon_01.length);

        SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(-1,1e-1);

        float[] negativePhase = new float[2];
        PointValuePair optimum = null;
        // Starts the simplex with steps of 0.5 in both phase terms, a small search around the
        // first-stage result.
        AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(new double[]{0.5,0.5},1,1,0.5f*1,0.5f*1);
        // Bounded at 1000 iterations and 1000 evaluations.
        optimum =	optimizer.optimize(new MaxIter(1000),
                new MaxEval(1000),
                new ObjectiveFunction(calc),
                GoalType.MINIMIZE,
                new InitialGuess(new double[]{1,1}),
                mySimplex);



        if (optimum != null) {
            negativePhase[0] = (float) optimum.getFirst()[0];
            negativePhase[1] = (float) optimum.getFirst()[1];
        }
        return negativePhase;
    }


    /**
     * Flattens the peaks into [start0, end0, start1, end1, ...], subtracts the baseline point by
     * point and lets PeakPicking classify them. The baseline must be at least as long as
     * phaseData.
     */
    private static int[] identifyPeaks_2D(List<PeakInfo> peakInfo, float[] baseline, float[] phaseData)
    {
        int[] peaks_01 = new int[peakInfo.size()*2];
        for(int i =0 ;i<peakInfo.size();i++)
        {
            peaks_01[i*2] = peakInfo.get(i).getStart();
            peaks_01[i*2+1] = peakInfo.get(i).getEnd();
        }

        float[] calcData = new float[phaseData.length];
        for(int i =0;i<calcData.length;i++)
        {
            calcData[i] = phaseData[i] - baseline[i];
        }
        int[] identifyResult = PeakPicking.identifyPeaks_2D(peaks_01,calcData);

        return identifyResult;
    }

    /**
     * Marks each point 0 if it lies inside any peak's inclusive [start, end] and 1 otherwise. For
     * example, length 6 with one peak spanning 2..3 gives 1,1,0,0,1,1, and an empty peak list
     * gives all ones. Cost is length times peak count.
     */
    private static int[] getWeightByPeakInfor(List<PeakInfo> peakInfo,int length)
    {
        int[] weight = new int[length];
        int start = 0;
        int end = 0;
        boolean belongPeak = false;
        for(int i =0;i <weight.length;i++)
        {
            for(int j = 0; j < peakInfo.size(); j++)
            {
                start = peakInfo.get(j).getStart();
                end = peakInfo.get(j).getEnd();
                if(i >= start && i <= end)
                {
                    belongPeak = true;
                    break;
                }
            }
            if(belongPeak)
            {
                weight[i] = 0;
            }
            else
            {
                weight[i] = 1;
            }
            // Reset for each point so a hit does not carry over to the next index.
            belongPeak = false;
        }

        return weight;
    }


    /**
     * Pairs data[i][2j] and data[i][2j+1] into complex point j of row i; a trailing odd value is
     * ignored.
     */
    private static Complex[][] getBeforPhaseComplexData(float[][] data,int size1,int size2)
    {
        Complex[][] complexData = new Complex[size1][size2];
        for(int i = 0;i<size1;i++)
        {
            for(int j = 0;j<size2;j++)
            {

                double real = data[i][j*2];
                double imag = data[i][j*2+1];
                complexData[i][j] = new Complex(real,imag);

            }
        }

        return complexData;
    }

    /**
     * Picks peaks on the real parts of both rows and builds one MinPeakContinuity_2D objective
     * over them. Nelder-Mead is run from eight starts, ph0 in {90, 180} and ph1 in {-180, -90, 0,
     * 90}. Keeps the lowest objective value whose ph1 is below 300; if none qualifies the result
     * stays {0,0}.
     */
    private static float[] minContinuityPhaCorr_2D(FieldMatrix<Complex> DataBeforePhase_01,
                                                   FieldMatrix<Complex> DataBeforePhase_02 ,int noiseFactor,float cwtfactor) {


        Complex[] comBeforePhaseData_01 = DataBeforePhase_01.getRow(0);
        Complex[] comBeforePhaseData_02 = DataBeforePhase_02.getRow(0);

        float[] phaseData_01 = new float[comBeforePhaseData_01.length];
        float[] phaseData_02 = new float[comBeforePhaseData_02.length];

        for(int i =0;i<comBeforePhaseData_01.length;i++)
        {
            phaseData_01[i] = (float)comBeforePhaseData_01[i].getReal();
        }
        for(int i =0;i<comBeforePhaseData_02.length;i++)
        {
            phaseData_02[i] = (float)comBeforePhaseData_02[i].getReal();
        }

        List<PeakInfo> PeakInfo_01 = PeakPicking.getPeaks_Liquid(phaseData_01,noiseFactor,cwtfactor);
        List<PeakInfo> PeakInfo_02 = PeakPicking.getPeaks_Liquid(phaseData_02,noiseFactor,cwtfactor);

        MinPeakContinuity_2D calc = new MinPeakContinuity_2D(DataBeforePhase_01,DataBeforePhase_02,PeakInfo_01,PeakInfo_02);
        SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(0.01, 1e-1);
        // Any finite objective value beats this starting minimum, so the first accepted run always
        // sets phase.
        double min = Float.MAX_VALUE;
        float[] phase = new float[2];

        for(int i =0;i<2;i++)
        {
            for(int j = 0;j<4;j++)
            {


                float initialPh0Test = (i+1)*90;
                float initiaPh1Test =-180+j*90;

                PointValuePair optimum = null;

                // Sizes each initial simplex step at a fifth of its start value, e.g. start (90,
                // -180) gives steps (18, -36).
                AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(new double[]{initialPh0Test/5,initiaPh1Test/5},1,1,0.5f*1,0.5f*1);
                optimum =	optimizer.optimize(new MaxEval(100000000),
                        new MaxIter(10000),
                        new ObjectiveFunction(calc),
                        GoalType.MINIMIZE,
                        new InitialGuess(new double[]{initialPh0Test,initiaPh1Test}),
                        mySimplex);

                // Only an upper bound on ph1 is checked; ph0 is accepted at any value.
                if (optimum != null && optimum.getValue() < min &&(optimum.getFirst())[1] < 300) {
                    min = optimum.getValue();
                    phase[0] = (float)((optimum.getFirst())[0]);
                    phase[1] = (float)((optimum.getFirst())[1]);
                }
            }
        }

        return phase;

    }


    /**
     * Takes the absolute difference between neighbouring columns of each row and projects each row
     * onto its largest jump. Rows whose projection is a local maximum are sorted by height,
     * highest first. Each is then accepted only if the column of its largest jump lies more than
     * 5% of the row length from every column already accepted, up to four rows.
     */
    private static int[] get_xcoryb2(FieldMatrix<Complex> inputData) {

        //initialize the combined matrix
        int size1 = inputData.getRowDimension();
        int size2 = inputData.getColumnDimension();

        FieldMatrix<Complex> maDpt = new Array2DRowFieldMatrix(Complex.ZERO.getField(),size1,size2);

        //differential matrix assignation
        FieldMatrix<Complex> dp1 = inputData.getSubMatrix(0,size1-1,1,size2-1);
        // Shifted copies give d[j] = x[j+1] - x[j]; at least two columns are needed.
        FieldMatrix<Complex> dp2 = inputData.getSubMatrix(0,size1-1,0,size2-2);

        //obtain the abs matrix
        Complex[][] complexData = new Complex[size1][size2-1];

        dp1.subtract(dp2).copySubMatrix(0,size1-1,0,size2-2,complexData);

        // maDpt starts at zero and only its first size2-1 columns are filled, so the last column
        // of dpt is always 0.
        maDpt.setSubMatrix(complexData,0,0);
        double dpt[][] = new double [size1][size2];
        for(int i=0;i<size1;i++){
            for(int j=0;j<size2;j++){
                dpt[i][j]=maDpt.getEntry(i, j).abs();
            }
        }




        //projection matrix assignation

        double[] projm = new double[size1];
        for(int i=0;i<size1;i++){
            double max=0;
            for(int j=0;j<size2;j++){
                if(dpt[i][j]>max)
                    max=dpt[i][j];
            }
            projm[i]=max;
        }



        int ac=0;
        double peakp[][] = new double[size1][2];
        // Skips the first four and last five rows, so i+2 stays in range and at least ten rows are
        // needed for any candidate. A two-point plateau followed by a drop also counts as a peak.
        for(int i=4;i<size1-5;i++){
            if(((projm[i]>projm[i-1])&&(projm[i]>projm[i+1]))||(((projm[i]>projm[i-1])&&(projm[i]==projm[i+1])&&(projm[i+1]>projm[i+2])))){
                peakp[ac][0]=i;
                peakp[ac][1]=projm[i];
                ac++;
            }
        }

        //Array copy
        peakp=copyArrrayOfSpecifiedLength(peakp,ac);

        Map<Double,Integer> indexMap = new  HashMap<Double,Integer>();

        for(int i=0;i<peakp.length;i++){
            // Equal heights share a key, so the later row index overwrites the earlier.
            indexMap.put(peakp[i][1], (int)peakp[i][0]);
        }



        double sortPeakp[]=new double[ac];

        for(int i=0;i<sortPeakp.length;i++){

            sortPeakp[i]=peakp[i][1];
        }
        // Bubble sort of the heights into descending order.
        for(int i=0;i<ac-1;i++){

            for(int j=0;j<ac-1-i;j++){
                if(sortPeakp[j]<sortPeakp[j+1]){
                    double temp=sortPeakp[j];
                    sortPeakp[j]=sortPeakp[j+1];
                    sortPeakp[j+1]=temp;
                }
            }
        }



        ac=0;
        int[][] x_cor= new int[4][2];
        for(int i=0;i<peakp.length;i++){
            // A repeated height maps back to the same row, whose column then sits at distance 0
            // from itself and fails the spacing test.
            int x = indexMap.get(sortPeakp[i]);
            double[] y = new double[dpt[0].length];
            y = Arrays.copyOf(dpt[x], dpt[0].length);
            int x2 = getArrayMaxIndex(y);


            // ac rises for each candidate and falls back on rejection, so it counts accepted rows.
            // For example, with 1024 columns the threshold is 51.2, so accepted columns differ by
            // at least 52.
            ac = ac+1;
            if(ac == 1){
                x_cor[0][0] = x;
                x_cor[0][1] = x2;
            }
            else{
                if(ac == 2){
                    if(Math.abs(x2 - x_cor[0][1]) >size2*0.05){
                        x_cor[1][0] = x;
                        x_cor[1][1] = x2;
                    }
                    else{
                        ac = ac-1;
                    }
                }
                else{
                    if(ac == 3){
                        if(Math.abs(x2 - x_cor[0][1])>size2*0.05 && Math.abs(x2 - x_cor[1][1])>size2*0.05 ){
                            x_cor[2][0] = x;
                            x_cor[2][1] = x2;
                        }
                        else{
                            ac = ac-1;
                        }
                    }
                    else{
                        if(ac == 4){
                            if(Math.abs(x2 - x_cor[0][1])>size2*0.05 && Math.abs(x2 - x_cor[1][1])> size2*0.05   && Math.abs(x2 - x_cor[2][1])>size2*0.05){
                                x_cor[3][0] = x;
                                x_cor[3][1] = x2;
                                break;
                            }
                            else{
                                ac = ac-1;
                            }
                        }
                    }
                }
            }
        }

        // Returns only the accepted row numbers, in the order they were accepted.
        int[] index = new int[ac];
        for(int i=0;i<ac;i++){
            index[i] = x_cor[i][0];
        }
        return index;

    }

    /**
     * Copies the first length rows of the table, or returns null when the input is null or shorter
     * than length; here length never exceeds the table size.
     */
    private static double[][] copyArrrayOfSpecifiedLength(
            double[][] originalArray, int length)
    {
        if(null ==originalArray || originalArray.length <length)
            return null;

        int colLength = originalArray[0].length;
        double[][] copyArray =new double[length][colLength];

        try
        {
            for(int i=0;i<length;i++)
            {
                copyArray[i] =Arrays.copyOf(originalArray[i], colLength);
            }
            return copyArray;
        }
        catch(Exception e)
        {
            System.out.println("parase failed");
            return null;
        }
    }
    /**
     * Returns the first index of the largest value, so ties keep the earliest column; an empty
     * array throws.
     */
    private static int getArrayMaxIndex(double[] array){
        double arr_max=array[0];
        int arr_index=0;
        for(int i=0;i<array.length;i++){
            if(array[i]>arr_max) {
                arr_max=array[i];
                arr_index=i;
            }
        }
        return arr_index;
    }





}
