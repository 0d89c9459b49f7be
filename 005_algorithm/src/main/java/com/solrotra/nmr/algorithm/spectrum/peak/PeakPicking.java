package com.solrotra.nmr.algorithm.spectrum.peak;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.common.HeapSort;
import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.transforms.HaarCWT;
import com.solrotra.nmr.algorithm.transforms.Hilbert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains peak picking related functionality for both 1D and 2D spectra.
 *
 */

public class PeakPicking {
    //max peak num
    private static final int maxPeakNum = 500;

    /**
     * Get top 500 peak indexes above both threshold and noise level,note that the value of threshold must be positive.
     *
     * @param ydata input data
     * @param threshold threshold,Only the peaks above the threshold are considered as useful peaks.
     * @param noisefactor If it is greater than 0, use the noise level to filter out the noise points.
     * @return An ArrayList object which contains top 500 peak indexes.
     * @throws IllegalArgumentException
     *              If length of input array is less than 16.
     */
    public static ArrayList<Integer> getPeaks(float[] ydata,float threshold,float noisefactor) throws IllegalArgumentException{
        // peakSymbol 2 returns both positive and negative peaks.
        return getPeaks(ydata,2,threshold,noisefactor);
    }

    /**
     * Get top 500 peak indexes above both threshold and noise level,note that the value of threshold must be positive.
     *
     * @param ydata input data
     * @param peakSymbol:0 -positive peaks considered. 1- negative peaks considered, 2-both positive and negative peaks considered.
     * @param threshold Only the peaks above the threshold are considered as useful peaks.
     * @param noisefactor If it is greater than 0, use the noise level to filter out the noise points.
     * @return An ArrayList object which contains top 500 peak indexes.
     * @throws IllegalArgumentException
     *              If length of input array is less than 16.
     */
    public static ArrayList<Integer> getPeaks(float[] ydata,int peakSymbol,float threshold,float noisefactor) throws IllegalArgumentException{
        return getPeaks2(ydata,peakSymbol,threshold,noisefactor);
    }

    private static ArrayList<Integer> getPeaks2(float[] ydata,int peakSymbol,float threshold,float noisefactor) throws IllegalArgumentException{
        if (ydata.length < 16) throw new IllegalArgumentException("Lack of data.");
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        // The sign of threshold is ignored. The same magnitude limits both positive and negative
        // peaks.
        float thres_min = Math.abs(threshold);
        NmrAlgorithmLog.getLogger4j().debug("threshold is: "+thres_min);
        if (noisefactor>0) {
            // With noisefactor > 0 the limit is the larger of |threshold| and noisefactor times
            // the max-min noise level over 32 segments. With 0 or less only threshold counts.
            float noiselevel = noisefactor * (NoiseLevel.byMaxMinDifferent(ydata,32));
            thres_min = Math.max(Math.abs(threshold),Math.abs(noiselevel));
            NmrAlgorithmLog.getLogger4j().debug("noiselevel is: "+Math.abs(noiselevel));
        }

        // The scan starts and ends two points in, so each candidate has two neighbours per side. A
        // candidate must be strictly above all four, so a flat top of two equal points is never a
        // peak.
        for (int i = 2; i < ydata.length-2; i++) {
            float ytemp = ydata[i];
            if(peakSymbol!=1){//positive peaks considered
                if(ytemp>ydata[i-1] && ytemp>ydata[i-2] && ytemp>ydata[i+1] && ytemp>ydata[i+2] && ytemp > thres_min){
                    indexes.add(i);
                }
            }
            // A point cannot pass both tests, so each index appears once and the list stays in
            // ascending order before ranking.
            if(peakSymbol!=0){
                if(ytemp<-thres_min && ytemp<ydata[i-1] && ytemp<ydata[i-2] && ytemp<ydata[i+1] && ytemp<ydata[i+2]){
                    indexes.add(i);
                }
            }
        }
        return getMaxPeaks(ydata,indexes,maxPeakNum);
    }

    /**
     * Get top 500 peak indexes between thres_min and thres_max.note that thres_min must be less than thres_max.
     * If the thres_min and thres_max are both positive,only positive peaks are considered.
     * If the thres_min and thres_max are both negative,only negative peaks are considered.
     * If the thres_min and thres_max are positive and negative respectively,both positive and negtive peaks are considered.
     *
     * @param ydata input data
     * @param thres_min Peak threshold,Only the peaks above the threshold are considered as useful peaks.
     * @param thres_max Peak threshold,Only the peaks down the threshold are considered as useful peaks.
     * @param noise_thres Noise level,the peaks between -noise_thres and noise_thres will be discarded.
     * @return An ArrayList object which contains top 500 peak indexes.
     * @throws IllegalArgumentException
     *              If thres_min is larger than thres_max.
     */
    public static ArrayList<Integer> getPeaksInRect(float[] ydata,float thres_min,float thres_max,float noise_thres)throws IllegalArgumentException{
        return getPeaksInRect2(ydata, thres_min, thres_max, noise_thres);
    }


    private static ArrayList<Integer> getPeaksInRect2(float[] ydata,float thres_min,float thres_max,float noise_thres)throws IllegalArgumentException{
        //getPeaksInRect
        //ydata         data
        //thres_min     peak threshold,Only the peaks above the threshold are considered as useful peaks.
        //thres_max     peak threshold,Only the peaks down the threshold are considered as useful peaks.
        //noise_thres   noise level,the peaks between -noise_thres and noise_thres will be discarded.
        if(thres_min>thres_max) throw new IllegalArgumentException("thres_min must be less than noise_thres.");
        // Only the magnitude of noise_thres is used.
        noise_thres = Math.abs(noise_thres);
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int i = 2; i < ydata.length - 2; i++) {
            float ytemp = ydata[i];
            // The case is chosen by the signs of thres_min and thres_max. The clamping below
            // changes them on the first pass only and leaves them fixed afterwards.
            if (thres_min >= 0){
                // In the positive-only case the lower limit is raised to noise_thres. If
                // noise_thres is at or above thres_max, no peak can pass.
                if(thres_min < noise_thres){
                    thres_min = noise_thres;
                }
                if(ytemp > ydata[i - 1] && ytemp > ydata[i - 2] && ytemp > ydata[i + 1] && ytemp > ydata[i + 2]
                        && ytemp > thres_min && ytemp < thres_max){
                    indexes.add(i);
                }
            }else if(thres_max <= 0){
                // In the negative-only case the upper limit is lowered to -noise_thres.
                if(thres_max> -noise_thres){
                    thres_max = -noise_thres;
                }
                if(ytemp> thres_min && ytemp < thres_max && ytemp<ydata[i - 1] && ytemp<ydata[i - 2] && ytemp<ydata[i + 1] && ytemp<ydata[i + 2]){
                    indexes.add(i);
                }
            }else{
                // In the mixed case positive peaks must lie between noise_thres and thres_max, and
                // negative ones between thres_min and -noise_thres. All limits are exclusive.
                if(ytemp > ydata[i - 1] && ytemp > ydata[i - 2] && ytemp > ydata[i + 1] && ytemp > ydata[i + 2]
                        && ytemp > noise_thres && ytemp < thres_max){
                    indexes.add(i);
                }
                if(ytemp> thres_min && ytemp<-noise_thres && ytemp <ydata[i - 1] && ytemp <ydata[i - 2] && ytemp <ydata[i + 1] && ytemp <ydata[i + 2]){
                    indexes.add(i);
                }

            }
        }
        return getMaxPeaks(ydata,indexes,maxPeakNum);
    }

    /**
     * Get top 500 peak indexes above both threshold and noise level,note that the value of threshold must be positive.
     * A peak is only accepted if its two neighbours on each side are beyond the threshold as well.
     *
     * @param ydata input data
     * @param peakSymbol:0 -positive peaks considered. 1- negative peaks considered, 2-both positive and negative peaks considered.
     * @param height_factor If don't input this argument, use the noise level to filter out the noise points.
     *                      If input this argument,use the specified threshold to filter out the noise points.
     * @return An ArrayList object which contains top 500 peak indexes.
     * @throws IllegalArgumentException
     *              If length of input array is less than 16, or more than one threshold is given.
     */
    public static ArrayList<Integer> getPeaksNew(float[] ydata,int peakSymbol,float... height_factor)throws IllegalArgumentException{
        return getPeaksNew2(ydata, peakSymbol, height_factor);
    }

    private static ArrayList<Integer> getPeaksNew2(float[] ydata,int peakSymbol,float... height_factor)throws IllegalArgumentException{
        if (ydata.length < 16) throw new IllegalArgumentException("Lack of data.");
        // At most one explicit threshold is allowed. Without one, the threshold is 20 times the
        // max-min noise level over 32 segments.
        if(height_factor.length>1) throw new IllegalArgumentException("args can't be more than 1.");
        float thres_min = 0;
        if(height_factor.length==1){
            // An explicit threshold is used as given, sign included.
            thres_min = height_factor[0];
        }else {
            float noiselevel = NoiseLevel.byMaxMinDifferent(ydata, 32);
            thres_min = 20 * noiselevel;
        }
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int i = 2; i < ydata.length-2; i++) {
            float ytemp = ydata[i];
            if(peakSymbol!=1){//positive peaks considered
                // Besides being a local extreme, the point and its two neighbours on each side
                // must all lie beyond the threshold. This rejects narrow spikes rising from the
                // baseline.
                if(ytemp>ydata[i-1] && ytemp>ydata[i-2] && ytemp>ydata[i+1] && ytemp>ydata[i+2] && ytemp > thres_min
                        && ydata[i-2] > thres_min && ydata[i-1] > thres_min && ydata[i+1] > thres_min && ydata[i+2] > thres_min ){
                    indexes.add(i);
                }
            }
            if(peakSymbol!=0){
                if(ytemp<-thres_min && ytemp<ydata[i-1] && ytemp<ydata[i-2] && ytemp<ydata[i+1] && ytemp<ydata[i+2]
                        &&  ydata[i-2] < -thres_min && ydata[i-1] < -thres_min && ydata[i+1] < -thres_min && ydata[i+2] < -thres_min ){
                    indexes.add(i);
                }
            }
        }
        return getMaxPeaks(ydata,indexes,maxPeakNum);
    }


    /**
     * Use the slope of data and noise level to pick peak. return a Map object, which contains three keys("start","end","peaks").
     * In which the value of "peaks" is the array of peak indexes,and the value of "start" is the array of start index of peak areas,
     * and the value of "end" is the array of end index of peak areas.
     *
     * @param ydata data
     * @return return a map,which contains three keys("start","end","peaks"). In which the value of "peaks" is the array of peak indexes,and the value of "start" is the array of start index of peak areas,
     *          and the value of "end" is the array of end index of peak areas.
     */

    public static Map<String,ArrayList<Integer>> getPeaksBySlopeAndNoiseLevel(float[] ydata) throws  IllegalArgumentException{
        return getPeaksBySlopeAndNoiseLevel2(ydata);
    }

    private static Map<String,ArrayList<Integer>>  getPeaksBySlopeAndNoiseLevel2(float[] ydata) throws  IllegalArgumentException{
        float[] Info = NoiseLevel.noiseInfo(ydata);
        float slopeM = Info[1];
        // th is twice lowth. A step steeper than 1.6 times the second noiseInfo value opens an
        // area or marks a peak edge, and a step below 0.8 times it counts as quiet.
        float th = 2 * (0.8f * slopeM);
        float lowth = 0.8f * slopeM;
        // ydata.length / 4 is integer division, so the round has no effect. For 12 or more points
        // th_strick is 3, and an area closes after 4 quiet steps in a row.
        int th_strick = Math.min(Math.round(ydata.length / 4), 3);
        ArrayList<Integer> peakArea_start = new ArrayList<Integer>();
        ArrayList<Integer> peakArea_end = new ArrayList<Integer>();
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int startPeak = -1;
        int startPeakSearchPoint = -1;
        boolean th1 = false;
        boolean th2 = false;
        int th_num =0;
        for (int i = 0; i < ydata.length-1; i++) {
            float slope = Math.abs(ydata[i+1]-ydata[i]);
            if (startPeakSearchPoint<0){
                if (slope > th)
                    startPeakSearchPoint = i;
            }else {
                // A slope between lowth and th neither resets nor advances the quiet count.
                if (slope > th)
                    th_num = 0;
                if (slope < lowth)
                    th_num++;
                if (th_num > th_strick){
                    peakArea_start.add(startPeakSearchPoint);
                    // end is the last point before the quiet run. A run that reaches th_num 4 at
                    // i=54 gives an end of 50.
                    peakArea_end.add(i-th_num);
                    startPeakSearchPoint = -1;
                    startPeak = -1;
                    th1 = false;
                    th2 = false;
                    th_num = 0;
                }
            }
            if (startPeakSearchPoint>=0){
                 // This rise test must stay ahead of the th2 test. The same steep rise that sets
                 // th2 also sets startPeak here, so startPeak is never -1 once th1 and th2 are
                 // both true.
                 if ((ydata[i+1]-ydata[i]) > th && startPeak<0)
                     startPeak = i;
                if(!th1 && (ydata[i+1]-ydata[i]) < -th)
                    th1 = true;
                if(!th2 && (ydata[i+1]-ydata[i]) > th)
                    th2 = true;
                if (th1 && th2){
                    // A peak needs a steep rise and a steep fall spanning more than th_strick
                    // points. Its position is the largest |y| between the first steep rise and i,
                    // so negative peaks count too.
                    if(i-startPeak > th_strick){
                        int beststart = startPeak;
                        float max = Math.abs(ydata[startPeak]);
                        int besti = beststart;
                        for (int j = beststart; j <= i ; j++) {
                            if(Math.abs(ydata[j])>max){
                                max = Math.abs(ydata[j]);
                                besti = j;
                            }
                        }
                        indexes.add(besti);
                    }
                    startPeak = -1;
                    th1 = false;
                    th2 = false;
                }
            }

        }
        // An area still open when the data ends gets no start or end entry, but peaks already
        // found inside it stay in "peaks".
        Map<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
        map.put("start", peakArea_start);
        map.put("end", peakArea_end);
        map.put("peaks", indexes);
        return map;
    }

    /**
     * Use the slope of data and noise level to search  peak range.
     *
     * @param specData data of spectrum, not continous
     * @param temp peak position
     * @return position peak range, an element is -1 if that side of the range is not found
     */

    public static int[] getPeakRangeBySlopeAndNoiseLevel(float[] specData, int temp) throws IllegalArgumentException{

        return getPeakRangeBySlopeAndNoiseLevel2(specData, temp);
    }

    private static int[] getPeakRangeBySlopeAndNoiseLevel2(float[] specData, int temp) throws IllegalArgumentException{

        int length = specData.length;
        float[] Info = NoiseLevel.noiseInfo(specData);
        float slopeM = Info[1];
        float th = 2 * (0.8f * slopeM);
        float lowth = 0.8f * slopeM;
        int th_strick = Math.min(Math.round(length / 4), 3);
        int peakArea_start = -1;
        int peakArea_end = -1;
        int th_num = 0;
        // Walks left from temp, which must be a valid index. The start is the point where more
        // than th_strick quiet steps in a row are first reached, the far end of the quiet run.
        for (int i=temp; i>0; i--) {
            float slope = (specData[i]-specData[i-1]);
            if (Math.abs(slope) > th)
                th_num = 0;
            if (Math.abs(slope) < lowth)
                th_num++;
            if (th_num > th_strick){
                peakArea_start = i;
                break;
            }
        }

        th_num = 0;
        // The same test walking right stops at length-2. Either side stays -1 if no quiet run is
        // found before the edge.
        for (int i=temp; i<length-1; i++) {
            float slope = (specData[i]-specData[i+1]);
            if (Math.abs(slope) > th)
                th_num = 0;
            if (Math.abs(slope) < lowth)
                th_num++;
            if (th_num > th_strick){
                peakArea_end = i;
                break;
            }
        }

        int[] region = {peakArea_start, peakArea_end};
        return region;
    }



    /**
     * Search peak areas using the threshold method. return a int array, which contains [start1,end1,start2,end2,...].
     * In which the [start1,end] is the peak area,and the [start2,end2] is the peak area.
     *
     * @param ydata data
     * @param windowWidthIn input window width
     * @param noiseFactor noise threshold
     * @param noiseLevel noise level
     * @return return a int array, which contains [start1,end1,start2,end2,...].
     * @throws IllegalArgumentException If the data is empty.
     */
    public static int[] searchPeakArea(float[] ydata,int windowWidthIn,int noiseFactor,float noiseLevel) throws  IllegalArgumentException{
        return searchPeakArea2(ydata, windowWidthIn, noiseFactor, noiseLevel);
    }
//        looking for peak area
    private static int[] searchPeakArea2(float[] ydata,int windowWidthIn,int noiseFactor,float noiseLevel) throws  IllegalArgumentException{
        int iWindowW = windowWidthIn;
        // Windows narrower than 3 points are widened to 3.
        if(iWindowW < 3) iWindowW=3;
        if (ydata.length == 0) throw new IllegalArgumentException("Data is empty.");
        float dStandard = noiseFactor * noiseLevel;//noise threshold
        float dMax = ydata[0];
        float dMin = ydata[0];
        int iStart = 0;
        int iCount = 0;
        boolean bStart = false;
        int iStartPeak = 0;
        int iEndPeak = 0;
        ArrayList<Integer> listPeakArea = new ArrayList<Integer>();
        for (int i = 0; i < ydata.length; i++) {
            int iStartWin = i;
            int iEndWin = i + iWindowW - 1;
            // The scan stops at the first window that would run past the end.
            if (iEndWin >= ydata.length) break;
            float dHeight = getHeight(ydata,iStartWin,iEndWin);

            if (bStart == false)//search from the beginning,the peak end is not found
            {
                // A height exactly equal to dStandard neither opens nor closes an area.
                if (dHeight > dStandard) {
                    bStart = true;
                    // Area bounds are window centres. With a width of 5, a first window over the
                    // threshold at i=100 gives a start of 102.
                    iStartPeak = iStartWin + iWindowW / 2;
                }
            } else {
                if (dHeight < dStandard) {
                    bStart = false;
                    iEndPeak = iStartWin + iWindowW / 2;
                    // Only areas wider than 10 points are kept. An area still open at the end of
                    // the data is dropped.
                    if(iEndPeak - iStartPeak>10) {
                        listPeakArea.add(iStartPeak);
                    listPeakArea.add(iEndPeak);
                    }
                }
            }
        }
        int[] peakArea = new int[listPeakArea.size()];
        for (int i = 0; i < peakArea.length; i++) {
            peakArea[i] = listPeakArea.get(i);
        }
        return peakArea;
    }
    /////////////////////////
    ////////// use integration / different factor method to identify
    ////////////////////////
    /**
     * Identify and remove false peaks from peak areas using the Integral and Height method. Identify result array: 1-positive -1-negative 0-fake peak.
     *
     * @param ydata data
     * @param peakArea peak areas
     * @return Identify result array: 1-positive -1-negative 0-fake peak.
     */
    public static int[] identifyPeaks(float[] ydata, int[] peakArea) {
        return identifyPeaks2(ydata, peakArea);
    }

    private static int[] identifyPeaks2(float[] ydata, int[] peakArea) {
    //selectFactor for judgement：if area1/totalArea> selectFactor,area2 is fake
    float dSelectFactor = 0.90f;
    float noiseLevel = 0f;//use maxVar in peak segament to determine
//    peakArea start,end,start,end,...
    float noiseMax = ydata[0];
    float noiseMin = ydata[0];
    // Noise is measured on the first length/32 points only. With fewer than 32 points only
    // ydata[0] is used, and noiseLevel becomes 0.
    for(int i=0;i<ydata.length/32;i++)
    {
        if(ydata[i]>noiseMax)
            noiseMax = ydata[i];
        if(ydata[i]<noiseMin)
            noiseMin = ydata[i];
    }
    // Noise is four times the max-min range of that stretch. A range of 0.5 gives a noise level of
    // 2.
    noiseLevel = 4*(noiseMax-noiseMin);
//    get peak area corresponding to ydata
    int peakNum = peakArea.length/2;//number of peaks
    int[] peakLabel = new int[peakNum];//positive/negative label, default positive

    for (int i=0; i<peakNum; i++){
//      defaule is positive peak
        peakLabel[i]=1;
        ////////////////////////////
        /// get peak area
        ////////////////////////////
        int begin = peakArea[i*2];
        // The end is exclusive here. Both extremes start from 0.
        int end = peakArea[i*2+1];

        float minSmallZeros = 0f;
        float maxLargerZeros = 0f;
        for(int j = begin; j < end; j++){
            if (ydata[j]<0 && ydata[j]< minSmallZeros)
                minSmallZeros = ydata[j];
            if (ydata[j]>0 && ydata[j]> maxLargerZeros)
                maxLargerZeros = ydata[j];
        }
        // A region with lobes of both signs is fake when the weaker lobe still rises above noise.
        // This covers a negative dip beyond noise but smaller than the positive maximum, and the
        // mirror case.
        if (Math.abs(minSmallZeros) > noiseLevel && Math.abs(minSmallZeros) < maxLargerZeros){
           peakLabel[i] = 0;
        }else if (maxLargerZeros > noiseLevel && Math.abs(minSmallZeros) > maxLargerZeros) {
            peakLabel[i] = 0;
        }else {
            float absArea = 0;
            float positiveArea = 0;
            float negativeArea = 0;
            float max = Math.abs(ydata[begin]);
            int maxIndex = begin;

            //original data area
            for(int j = begin; j < end; j++){
                absArea = absArea + Math.abs(ydata[j]);
                if(ydata[j] > 0)
                    positiveArea = positiveArea + ydata[j];
                if(ydata[j] < 0)
                    negativeArea = negativeArea - ydata[j];

                if(Math.abs(ydata[j])>max){
                    max = Math.abs(ydata[j]);
                    maxIndex = j;
                }
            }

            boolean bHistPos = false;//positive label
            boolean bHistNeg = false;//negative label
            // Otherwise a sign needs more than 90% of the absolute area. The values 10 and -1 give
            // 10 of 11, about 91%, so the region is positive.
            if (positiveArea > absArea * dSelectFactor) {
                peakLabel[i] = 1;
                bHistPos = true;
            }
            if (negativeArea > absArea * dSelectFactor) {
                peakLabel[i] = -1;
                bHistNeg = true;
            }

            // Without a dominant area the label stays at the default 1 until these checks. An apex
            // whose sign has no dominant area makes the region fake, and an apex of exactly 0
            // leaves the label at 1.
            if (ydata[maxIndex] > 0 && !bHistPos) {
                peakLabel[i] = 0;
            }
            if (ydata[maxIndex] < 0 && !bHistNeg) {
                peakLabel[i] = 0;
            }
        }
    }

        return peakLabel;
    }

    /**
     * Identify and remove false peaks from peak areas using the Integral and Height method. Identify result array: 1-positive -1-negative 0-fake peak.
     *
     * @param ydata data
     * @param peakArea peak areas
     * @return Identify result array: 1-positive -1-negative 0-fake peak.
     */
    public static int[] identifyPeaks_2D(int[] peakArea, float[] ydata) {
        return identifyPeaks_2D2(peakArea, ydata);
    }

    private static int[] identifyPeaks_2D2(int[] peakArea, float[] ydata) {
        int peakNum = peakArea.length/2;//number of peaks
        int[] identifyResult = new int[peakNum];//positive/negative label
        float selectFactor = 0.90f;//selectFactor for judgement：if positiveArea/asbPeakArea > selectFactor/negCentralPoint > positiveArea，It's a great chance of false peaks

        int dataLength = ydata.length;

        // Noise is 4 times the standard deviation of the first length/32 points. With 32 to 63
        // points the sample holds one value, the variance is 0/0 (NaN), and every comparison
        // against noiseLevel is false.
        float[] tempData = new float[dataLength/32];
        for(int i = 0;i < tempData.length ;i++){
            tempData[i] = ydata[i];
        }
        float sum = 0;
        for(float temp: tempData){
            sum += temp;
        }
        float avg = sum/tempData.length;
        float var = 0;
        for(float temp: tempData){
            var += (temp-avg)*(temp-avg);
        }
        var = var/(tempData.length-1);
        float noiseLevel = (float) (4*Math.sqrt(var));

//        find points in the original data matrix corresponding to ydata matrix
        float minSmallZeros =0f;
        float maxLargerZeros =0f;
        List<Float> smallZeros = new ArrayList<Float>();
        List<Float> largerZeros = new ArrayList<Float>();
        boolean isListSizeLargerZero = false; //filter smallZeros or LargerZeros's size equals zero
        for (int i=0; i<peakNum; i++){
            smallZeros.clear();
            largerZeros.clear();
            float asbPeakArea = 0f;
            float positiveArea = 0f;
            float negtiveArea=0f;
            int peakStart = peakArea[i*2];
            int peakEnd = peakArea[i*2+1];
            // The peak end is inclusive here, unlike in identifyPeaks.
            for(int j=peakStart;j<=peakEnd;j++){
                asbPeakArea += Math.abs(ydata[j]);
                if(ydata[j] < 0){
                    smallZeros.add(ydata[j]);
                }
                if(ydata[j] > 0){
                    largerZeros.add(ydata[j]);
                }
            }

            Collections.sort(smallZeros);
            Collections.sort(largerZeros);
            // The two-sided fake test runs only when the region holds values of both signs.
            // Otherwise the region falls through to the area test.
            if(smallZeros.size() > 0 && largerZeros.size() > 0){
                minSmallZeros = smallZeros.get(0);
                maxLargerZeros = largerZeros.get(largerZeros.size()-1);
                isListSizeLargerZero = true;
            }else {
                isListSizeLargerZero = false;
            }

            if(isListSizeLargerZero && Math.abs(minSmallZeros) > noiseLevel && Math.abs(minSmallZeros) < maxLargerZeros){
                identifyResult[i] = 0;
            }else if(isListSizeLargerZero && (maxLargerZeros > noiseLevel) && (Math.abs(minSmallZeros) > maxLargerZeros)){
                identifyResult[i] = 0;
            }else{
                float peakHeight = 0;
                int maxValueIndex = 0;
                for(int j=peakStart;j<=peakEnd;j++){
                    float temp = ydata[j];
                    if(temp > 0){
                        positiveArea += temp;
                    }
                    if(temp < 0){
                        negtiveArea += Math.abs(temp);
                    }
                    if(Math.abs(ydata[j])>peakHeight){
                        peakHeight = Math.abs(ydata[j]);
                        maxValueIndex = j;
                    }
                }

                // The default label is 0 here, so a region where neither sign exceeds 90% of the
                // absolute area stays fake.
                if(positiveArea > selectFactor*asbPeakArea){
                    identifyResult[i] = 1;
                }
                if(negtiveArea > selectFactor*asbPeakArea){
                    identifyResult[i] = -1;
                }
                peakHeight = ydata[maxValueIndex];
                boolean positive;
                // The apex sign must agree with whichever area is larger, and a tie counts as
                // positive. A mismatch overrides the area label with 0.
                if(negtiveArea > positiveArea){
                    positive = false;
                }else {
                    positive = true;
                }
                if(peakHeight > 0 && !positive ){
                    identifyResult[i] = 0;
                }
                if(peakHeight < 0 && positive){
                    identifyResult[i] = 0;
                }
            }
        }
        return identifyResult;
    }

    /**
     * Height (max - min) of the data between startIndex and endIndex inclusive, 0 if the range is invalid.
     */
    private static float getHeight(float[] ydata, int startIndex, int endIndex) {
        float dRtn = 0;
        // startIndex must not be negative. An end past the array, or a start not below the end,
        // gives 0 rather than an exception.
        if (startIndex < endIndex && endIndex < ydata.length) {
            float dMin = ydata[startIndex];
            float dMax = ydata[startIndex];
            for (int i = startIndex; i <= endIndex; i++) {
                if (ydata[i] < dMin) dMin = ydata[i];
                if (ydata[i] > dMax) dMax = ydata[i];
            }
            dRtn = dMax - dMin;
        }
        return dRtn;
    }

    /**
     * Alternative peak picker for a 1D spectrum.
     *
     * @param ydata ydata of input data.
     * @param nNoiseFactor The factor multiplied by noise level to estimate peak threshold.
     * @param blurWindow The window size of continuous wavelet transform filter.
     * @return PeakInfo class. Convenient way to store information for a single peak to store the indexes.
     *
     */
    public static List<PeakInfo> getPeaks_Liquid(float[] ydata,int nNoiseFactor,float blurWindow){
        return getPeaks_Liquid2(ydata,nNoiseFactor,blurWindow);
    }


    /**
     * Alternative peak picker for a 1D spectrum.
     *
     * @param peakBlurWin Smoothing range for peak position
     * @return PeakInfo class. Convenient way to store information for a single peak to store the indexes.
     *
     */
    private static List<PeakInfo> getPeaks_Liquid2(float[] ydata,int nNoiseFactor,float peakBlurWin){
        int length = ydata.length;
        // Continuous wavelet transform on real data to calculate differentiation
        HaarCWT.real(ydata,length*peakBlurWin);
        // This negates the caller's array in place, so after the call ydata no longer holds the
        // input.
        for (int i = 0; i < ydata.length;i++){
            ydata[i] = ydata[i]*-1;
        }
        //传入Hilbert转换,得到计算结果
        float[][] ytemp = Hilbert.transform(ydata);
        float[] diffData = new float[length];
        for (int i =0 ; i<length; i++){
            // diffData is the modulus of the complex pair built from ydata and the two
            // Hilbert.transform rows.
            float re = ydata[i] + ytemp[1][i]*-1;
            float im = ytemp[0][i];
            //存储振幅数据
            diffData[i] = (float) Math.sqrt(re*re + im*im);
        }
        //calculate std
        float noiseLevel = NoiseLevel.byStdDeviation(diffData,16);
        noiseLevel = nNoiseFactor*noiseLevel;

        // Algorithm parameters
        //initialize peakPickState
        int peakPickState = 0;
        float peakMaxSlope = 0;
        int tempPeakStart = 0;
        int tempPeakEnd = 0;
        float tempPeakSlope = 0;
        int tempPeakIndex = 0;

        float windowHeight = 0;
        // The half-window comes from the relative blur width: 4096 points and 0.002 give
        // round(4.096) = 4.
        int halfWindow = Math.round(peakBlurWin*length/2);

        //initialize peakInfoList
        List<PeakInfo> peakInfoList = new ArrayList<PeakInfo>();

        for (int i=halfWindow;i<length-halfWindow;i++) {
            //Compute height of data within a range of half a window to either side of current position
            windowHeight = getHeight(diffData, i-halfWindow, i+halfWindow);
            //Not peak picking yet - relies on slope change across region
            if (peakPickState==0 && windowHeight>noiseLevel){
                //Set starting point of peak region
                tempPeakStart = i+halfWindow-5;
                if(tempPeakStart<0) continue;
                //Now state is in peak picking state
                peakPickState = 1;
                //Peak apex is at max slope point
                if (peakMaxSlope<diffData[i]) {
                    tempPeakIndex = i;
                    tempPeakSlope = windowHeight;
                }
            }
            if (peakPickState==1){
//                  May have reached the end of the peak, now finding where the peak really ends
                if (tempPeakSlope<windowHeight) {
                    tempPeakIndex = i;
                    tempPeakSlope = windowHeight;
                }
                // i never reaches length inside this loop, so a region ends only when the height
                // falls below noise. A region still open at the end is not reported.
                if (i==length || windowHeight<noiseLevel) {
                    peakPickState = 0;
                    tempPeakEnd = i-halfWindow+5;
                    if (tempPeakEnd<=length-1) {
                        PeakInfo peak = new PeakInfo(tempPeakStart, tempPeakEnd, tempPeakIndex, tempPeakSlope,0);
                        peakInfoList.add(peak);
                        tempPeakSlope = 0;
                    }
                }
            }
        }
        Iterator<PeakInfo> ite = peakInfoList.iterator();
        while(ite.hasNext()){
            PeakInfo ts = ite.next();
            // Regions spanning 10 points or fewer are discarded.
            if (ts.getEnd()-ts.getStart()<=10){
                ite.remove();
            }
        }
        return peakInfoList;
    }
    /**
     * Alternative peak picker for a 1D spectrum.
     *
     * @param ydata ydata of input data.
     * @param nNoiseFactor The factor multiplied by noise level to estimate peak threshold.
     * @param blurWin The window size of continuous wavelet transform filter.
     * @return PeakInfo class. Convenient way to store information for a single peak to store the indexes.
     *
     */
    public static List<PeakInfo> getPeaks_Liquid3(float[] ydata,int nNoiseFactor,float blurWin){
        return getPeaks_Liquid4(ydata,nNoiseFactor,blurWin);
    }


    /**
     * Alternative peak picker for a 1D spectrum.
     *
     * @param blurWin Smoothing range
     * @return PeakInfo class. Convenient way to store information for a single peak to store the indexes.
     *
     */
    private static List<PeakInfo> getPeaks_Liquid4(float[] ydata,int nNoiseFactor,float blurWin){
        int length = ydata.length;
        // Continuous wavelet transform on real data to calculate differentiation
        HaarCWT.real(ydata,length*blurWin);
        // As in getPeaks_Liquid2, the caller's array is negated in place.
        for (int i = 0; i < ydata.length;i++){
            ydata[i] = ydata[i]*-1;
        }
        //传入Hilbert转换,得到计算结果
        float[][] ytemp = Hilbert.transform(ydata);
        float[] diffData = new float[length];
        for (int i =0 ; i<length; i++){
            float re = ydata[i] + ytemp[1][i]*-1;
            float im = ytemp[0][i];
            //存储振幅数据
            diffData[i] = (float) Math.sqrt(re*re + im*im);
        }
        //calculate std
        float noiseLevel = NoiseLevel.byStdDeviation(diffData,16);
        noiseLevel = nNoiseFactor*noiseLevel;
        // Algorithm parameters
        //initialize peakPickState
        int peakPickState = 0;
        float peakMaxSlope = 0;
        int tempPeakStart = 0;
        int tempPeakEnd = 0;
        float tempPeakSlope = 0;
        int tempPeakIndex = 0;

        float windowHeight = 0;
        int halfWindow = Math.round(blurWin*length/2);
        //minimum half window and edge margin, larger for long spectra
        int thr_win = 4;
        int margin = 10;
        if(length > 1024){
            thr_win = 5;
            margin = 20;
        }
        if (halfWindow < thr_win) halfWindow = thr_win;
        //initialize peakInfoList
        List<PeakInfo> peakInfoList = new ArrayList<PeakInfo>();

        for (int i=Math.max(margin, halfWindow);i<length-margin;i++) {
            //Compute height of data within a range of half a window to either side of current position
            windowHeight = getHeight(diffData, i-halfWindow, i+halfWindow);
            //Not peak picking yet - relies on slope change across region
            if (peakPickState==0 && windowHeight>noiseLevel){
                //Set starting point of peak region
                tempPeakStart = i+halfWindow-5;
                if(tempPeakStart<0) continue;
                //Now state is in peak picking state
                peakPickState = 1;
                //Peak apex is at max slope point
                if (peakMaxSlope<diffData[i]) {
                    tempPeakIndex = i;
                    tempPeakSlope = windowHeight;
                }
            }

            if (peakPickState==1){
//                  May have reached the end of the peak, now finding where the peak really ends
                if (tempPeakSlope<windowHeight) {
                    tempPeakIndex = i;
                    tempPeakSlope = windowHeight;
                }

                if (i==length || windowHeight<noiseLevel) {
                    peakPickState = 0;
                    tempPeakEnd = i-halfWindow+5;
                    if (tempPeakEnd<=length-1) {
                        PeakInfo peak = new PeakInfo(tempPeakStart, tempPeakEnd, tempPeakIndex, tempPeakSlope,0);
                        peakInfoList.add(peak);
                        tempPeakSlope = 0;
                    }
                }
            }
        }
        Iterator<PeakInfo> ite = peakInfoList.iterator();
        while(ite.hasNext()){
            PeakInfo ts = ite.next();
            if (ts.getEnd()-ts.getStart()<=10) {
                ite.remove();
            }
        }
        return peakInfoList;

    }
    /**
     * Finds max peak index of spectrum specified.
     *
     * @param specRealData spectrum real data.
     * @param refppm the chemical shift of the reference.
     * @param swppm the spectral wide of the spectrum.
     * @param centerppm the chemical shift of the spectrum centre.
     * @param threppm the range where the reference peak can be searched.
     * @param noiseFactor noise threshold.
     * @param dimension dimension of the spectrum.
     * @return The index of  reference peak.
     */
    static int pickingPeakForRef(float[] specRealData, float refppm, float swppm, float centerppm, float threppm,int noiseFactor,int dimension) {
        int length = specRealData.length;
        // Example: 20 ppm over 2000 points is 0.01 ppm per point. threppm 0.1 then gives 10
        // points, and a centre 5 ppm from the reference gives 500.
        float resoulution_ppm = swppm/(float)length;
        int search_pt = (int)(threppm/resoulution_ppm);
        int center_pt = (int)((refppm-centerppm)/resoulution_ppm);
        // With those numbers the search runs from 489 to 509.
        int startIndex = center_pt-search_pt-1;
        int endIndex = center_pt+search_pt-1;
        if(startIndex>=0 && endIndex<=length){
            return pickingPeakForRefByIndex(specRealData,startIndex,endIndex,noiseFactor,dimension);
        }else{
            NmrAlgorithmLog.getLogger4j().debug("This spectrum data does not have enough range for peak searching");
            return -1;
        }
    }


    /**
     * Finds max peak index between start and end.
     *
     * @param specRealData spectrum real data.
     * @param startIndex start to find.
     * @param endIndex end to find.
     * @param noiseFactor noise threshold.
     * @param dimension dimension of the spectrum.
     * @return The index of reference peak if it has, -1 if it does not have.
     */
    public static int pickingPeakForRefByIndex(float[] specRealData,int startIndex,int endIndex,int noiseFactor,int dimension){
        return pickingPeakForRefByIndex3(specRealData,startIndex,endIndex,noiseFactor,dimension);
    }

    private static int pickingPeakForRefByIndex3(float[] specRealData,int startIndex,int endIndex,int noiseFactor,int dimension){
        int length = specRealData.length;
        int segment = 16;
        // The noise segment count depends on dimension: 64 for 1, 32 for 2, and 16 otherwise.
        if(dimension==1){
            segment = 64;
        }else if(dimension==2){
            segment = 32;
        }
        float noiseLevel = NoiseLevel.byMaxMinDifferent(specRealData,segment) * noiseFactor;
        int[] noiseRange = NoiseLevel.noiseRange(specRealData, segment);
        float noiseAverage = AlgorithmUtils.average(specRealData,noiseRange[0], noiseRange[1]);
        if(startIndex>=0 && endIndex<=length) {

            float minValue = Float.MAX_VALUE;
            int minIndex = 0;
            float maxValue = -Float.MAX_VALUE;
            int maxIndex = 0;
            // Only the single largest value in the range is tested. A smaller peak next to it is
            // never considered.
            for (int i = startIndex; i <= endIndex && i < length; i++) {
                if (specRealData[i]>maxValue){
                    maxValue = specRealData[i];
                    maxIndex = i;
                }
                if (specRealData[i]<minValue){
                    minValue = specRealData[i];
                    minIndex = i;
                }
            }
            // The maximum needs two points on each side inside both the array and the range. A
            // maximum nearer an edge is rejected.
            if(maxIndex < 2 || maxIndex > length-3 || maxIndex-2 < startIndex || maxIndex+2 > endIndex ){
                NmrAlgorithmLog.getLogger4j().debug("Max index "+maxIndex+" is invalid.");
                return -1;
            }
            // This test is stricter than the one in getPeaks. The five points must rise and then
            // fall monotonically, and the apex must stand more than noiseLevel above the noise
            // average.
            boolean isPeak = (maxValue-noiseAverage)>noiseLevel &&
                                    (specRealData[maxIndex-2] < specRealData[maxIndex-1] &&
                                    specRealData[maxIndex-1] < specRealData[maxIndex] &&
                                    specRealData[maxIndex] > specRealData[maxIndex+1] &&
                                     specRealData[maxIndex+1] > specRealData[maxIndex+2]);
            if(!isPeak){
                NmrAlgorithmLog.getLogger4j().debug("Max index "+maxIndex+" is not a peak.");
                return -1;
            }
            // The peak must be at least 8 times as far from the noise average as the deepest dip.
            // 800 above and 50 below gives 16 and passes; 150 below gives 5.3 and fails. A minimum
            // equal to the average divides by zero, giving Infinity, which passes.
            float result = Math.abs((maxValue-noiseAverage)/(minValue-noiseAverage));
            if (result < 8) {
                NmrAlgorithmLog.getLogger4j().debug("The peak "+ maxIndex+" is invalid for reference! max/min:"+result);
                return -1;
            }
            return maxIndex;
        }else{
            NmrAlgorithmLog.getLogger4j().debug("This spectrum data does not have enough range for peak searching");
            return  -1;
        }
    }

    /**
     * Finds max peak index between start and end.
     *
     * @param specRealData spectrum real data.
     * @param startIndex start to find.
     * @param endIndex end to find.
     * @param noiseFactor noise threshold.
     * @param dimension dimension of the spectrum.
     * @return The index of reference peak if it has, -1 if it does not have.
     */
    public static int pickingPeakForRefByIndex2(float[] specRealData,int startIndex,int endIndex,int noiseFactor,int dimension){
        return pickingPeakForRefByIndex4(specRealData,startIndex,endIndex,noiseFactor,dimension);
    }

    private static int pickingPeakForRefByIndex4(float[] specRealData,int startIndex,int endIndex,int noiseFactor,int dimension){
        int length = specRealData.length;
        int segment = 16;
        if(dimension==1){
            segment = 64;
        }else if(dimension==2){
            segment = 32;
        }
        float noiseLevel = NoiseLevel.byMaxMinDifferent(specRealData,segment) * noiseFactor;
        // The noise average here is the first noiseInfo value, not the noiseRange average used by
        // pickingPeakForRefByIndex.
        float[] noiseInfo = NoiseLevel.noiseInfo(specRealData);
        float noiseAverage = noiseInfo[0];
        if(startIndex>=0 && endIndex<=length){

            float minValue = Float.MAX_VALUE;
            float maxValue = -Float.MAX_VALUE;
            ArrayList<Integer> allPeakIndexes = new ArrayList<Integer>();
            for (int i = startIndex; i <= endIndex; i++) {
                // Edge points are skipped before the max/min update, so the ratio test below only
                // sees the inner part of the range.
                if(i < 2 || i > length-3 || i-2 < startIndex || i+2 > endIndex){
                    continue;
                }

                boolean isPeak = (specRealData[i]-noiseAverage)>noiseLevel &&
                        (specRealData[i-2] < specRealData[i-1] &&
                                specRealData[i-1] < specRealData[i] &&
                                specRealData[i] > specRealData[i+1] &&
                                specRealData[i+1] > specRealData[i+2]);
                if(isPeak){
                    allPeakIndexes.add(i);
                }

                if (specRealData[i]>maxValue){
                    maxValue = specRealData[i];
                }
                if (specRealData[i]<minValue){
                    minValue = specRealData[i];
                }
            }
            int peakNum = allPeakIndexes.size();
            NmrAlgorithmLog.getLogger4j().debug(peakNum+" peak is found." +
                    "Indexs: "+allPeakIndexes.toString());
            if(peakNum==0){
                return -1;
            }
            float result = Math.abs((maxValue-noiseAverage)/(minValue-noiseAverage));
            if (result < 8) {
                NmrAlgorithmLog.getLogger4j().debug("The peak is invalid for reference! "+" max/min:"+result);
                return -1;
            }
            if(peakNum==1){
                return allPeakIndexes.get(0);
            }else if(peakNum>1){
                ArrayList<Integer> peakIndexs = new ArrayList<Integer>();
                // Walks the peaks from the highest index down, adding each one. It stops once the
                // lowest point between a peak and the previous one comes within noiseLevel of the
                // noise average. Peaks at 100, 120 and 160, with a raised valley between 120 and
                // 160 and a baseline valley between 100 and 120, give the candidates 160 and 120.
                for (int i=peakNum-1;i>=0;i--){
                    int currIndex = allPeakIndexes.get(i);
                    // For the first peak in the list prevIndex equals currIndex, so minTemp is the
                    // peak value itself and the loop ends there anyway.
                    int prevIndex = i > 0 ? allPeakIndexes.get(i-1) : currIndex;
                    float minTemp = Float.MAX_VALUE;
                    for(int j=prevIndex;j<=currIndex;j++){
                        if(specRealData[j] < minTemp){
                            minTemp = specRealData[j];
                        }
                    }
                    peakIndexs.add(currIndex);
                    if((minTemp-noiseAverage)<noiseLevel){
                        break;
                    }
                }
                int peakNum2 = peakIndexs.size();
                if(peakNum2==1){
                    return peakIndexs.get(0);
                }
                // The tallest peak of the connected group at the high-index end is returned.
                return findMaxPeak(specRealData,peakIndexs);
            }else{
                return -1;
            }


        }else{
            NmrAlgorithmLog.getLogger4j().debug("This spectrum data does not have enough range for peak searching");
            return  -1;
        }
    }

    private static int findMaxPeak(float[] spec, ArrayList<Integer> peakIndexs) {
        if(spec == null || peakIndexs == null || peakIndexs.isEmpty()){
            return -1;
        }
        if(peakIndexs.size()==1){
            return peakIndexs.get(0);
        }
        float maxValue = -Float.MAX_VALUE;
        int maxIndex = 0;
        // On a tie the first index in list order is kept.
        for (int i=0;i<peakIndexs.size();i++){
            int currIndex = peakIndexs.get(i);
            if (spec[currIndex]>maxValue){
                maxValue = spec[currIndex];
                maxIndex = currIndex;
            }
        }
        return maxIndex;
    }


    /**
     *
     * overall peak picker for a one dimension spectrum.
     * store the north and south range of  peak.
     *
     * @param spec spectrum data, left unchanged
     * @param nNoiseFactor The factor multiplied by noise level to estimate peak threshold.
     * @param cwtFilterFactor The window size of continuous wavelet transform filter relative to the data length.
     * @return the peak regions found
     *
     */
    public static List<PeakInfo> getPeak1dregion(float[] spec,int nNoiseFactor,float cwtFilterFactor){
        // Continuous wavelet transform on real data to calculate differentiation
        int dataSize = spec.length;

        float diffWin = cwtFilterFactor * dataSize;
        // The transform width is at least 6 points. winWidth below uses the unclamped factor, so
        // it can be smaller.
        if (diffWin < 6){
            diffWin = 6;
        }
        // The method works on a copy, so spec stays unchanged.
        float[] m_fAbsData = new float[dataSize];
        for (int i=0; i<dataSize; i++) {
            m_fAbsData[i] = spec[i];
        }
        HaarCWT.real(m_fAbsData, diffWin);

        for (int i=0; i<dataSize; i++) {
            m_fAbsData[i] = Math.abs(m_fAbsData[i]);
        }
        float noiseLevel = NoiseLevel.byMaxMinDifferent(m_fAbsData,16);
        int winWidth = Math.round(cwtFilterFactor *dataSize);
        // winWidth goes in as the half-window, so each window spans 2*winWidth+1 points.
        return getPeak1dRegion(m_fAbsData,winWidth,nNoiseFactor,noiseLevel);
    }
    private static List<PeakInfo> getPeak1dRegion( float[] DiffData, int HalfWindow, int NoiseFactor, float noiseLevel) {
        List<PeakInfo> peakInfos = new ArrayList<PeakInfo>();
//        Estimate noise level from data
        float Noise = NoiseFactor*noiseLevel;

// Algorithm parameters
//        Active peak picking
        int peakPickState=0;
        int TempPeakStart=0, TempPeakEnd=0;
        float TempWindowMax=-2147483648, TempWindowMin=2147483647;
        int TempMaxIndex=0, TempMinIndex=0;


        float WindowHeight=0;

        // The first full window seeds max and min, so the data must hold at least 2*HalfWindow+1
        // points.
        for (int i=0;i<2*HalfWindow+1;i++) {
            if (DiffData[i]>TempWindowMax) {
                TempWindowMax = DiffData[i];
                TempMaxIndex = i;
            }

            if (DiffData[i]<TempWindowMin) {
                TempWindowMin = DiffData[i];
                TempMinIndex = i;
            }
        }


        for (int i=HalfWindow;i<DiffData.length-HalfWindow;i++) {
            if (i==HalfWindow) {

            }else{
                // Sliding maximum over [i-HalfWindow, i+HalfWindow]. A rescan is needed only when
                // the old maximum has left the window. Otherwise the incoming point replaces the
                // maximum if it is not smaller.
                if ( DiffData[i+HalfWindow]<TempWindowMax || i-HalfWindow>TempMaxIndex ) {
                    if (i-HalfWindow>TempMaxIndex) {
                        TempWindowMax = DiffData[i-HalfWindow];
                        TempMaxIndex = i-HalfWindow;

                        for (int j=i-HalfWindow;j<=i+HalfWindow;j++) {
                            if (DiffData[j]>TempWindowMax) {
                                TempWindowMax = DiffData[j];
                                TempMaxIndex = j;
                            }
                        }

                    }
                } else {
                    TempWindowMax = DiffData[i+HalfWindow];
                    TempMaxIndex = i+HalfWindow;
                }

                // The minimum follows the same rule. A rescan happens only when the minimum was
                // the point that just left and the incoming point is not a new minimum.
                if (TempMinIndex==i-HalfWindow-1)
                    if ( DiffData[i+HalfWindow]>TempWindowMin ) {
                        TempWindowMin = DiffData[i-HalfWindow];
                        TempMinIndex = i-HalfWindow;

                        for (int j=i-HalfWindow;j<=i+HalfWindow;j++)
                            if (DiffData[j]<TempWindowMin) {
                                TempWindowMin = DiffData[j];
                                TempMinIndex = j;
                            }
                    } else {
                        TempWindowMin = DiffData[i+HalfWindow];
                        TempMinIndex = i+HalfWindow;
                    }
                else
                if (DiffData[i+HalfWindow]<=TempWindowMin) {
                    TempWindowMin = DiffData[i+HalfWindow];
                    TempMinIndex = i+HalfWindow;
                }
            }

            WindowHeight = TempWindowMax-TempWindowMin;

            if (peakPickState==0) {//no active peak picking
                //Decide if any peak slope worth considering for starting a new peak
                if (WindowHeight>Noise && i>2*HalfWindow && i<DiffData.length - 2*HalfWindow) {
                    TempPeakStart = i;
                    peakPickState = 1;

                }
            }

            if (peakPickState==1) {
                // The loop stops before length-HalfWindow, so the length-1 test only fires when
                // HalfWindow is 0. Otherwise a region still open at the end is not reported.
                if (i==DiffData.length-1 || WindowHeight<Noise) {
                    peakPickState = 0;
                    // The end is the last point before the height fell below noise.
                    TempPeakEnd = i-1;

                    peakInfos.add( new PeakInfo( TempPeakStart,
                            TempPeakEnd));

                }
            }
        }
        return peakInfos;

    }
// -----------------refine formed peak (nearest) ---------------
    /**
     * get nearest peak Index. the nearest peak should be in limited range
     *
     * @param ydata input data
     * @param peakIndex peak Index which you pick up before
     * @param threshold Only the peaks above the threshold are considered as useful peaks.
     * @param startIndex the start Index to find
     * @param endIndex the end INdex to find
     * @return the index of the nearest peak, -1 if no peak is found.
     * @throws IllegalArgumentException If length of input array is less than 16.
     */
    public static int pickNearestPeak(float[] ydata, int peakIndex,float threshold,int startIndex,int endIndex)throws IllegalArgumentException{
        return pickNearestPeak2(ydata, peakIndex, threshold, startIndex, endIndex);
    }

    private static int pickNearestPeak2(float[] ydata, int peakIndex,float threshold,int startIndex,int endIndex)throws IllegalArgumentException{

        if (ydata.length < 16)
            throw new IllegalArgumentException("Lack of data.");
        // peakIndex must keep two points of margin inside [startIndex, endIndex], otherwise the
        // result is -1.
        if(peakIndex < startIndex+2 || peakIndex > endIndex-2 )
            return -1;
        float thres_min = Math.abs(threshold);
        if(isPeak(ydata,peakIndex,thres_min)) return peakIndex;
        int length = ydata.length;
        int i,j;
        i=j=peakIndex;
        // The search moves outward one step at a time, left before right, so of two peaks at equal
        // distance the left one wins. It ends when both sides pass the margin.
        while (i>=startIndex+2 || j <=endIndex-2) {
            if(i>=startIndex+2){
                if(isPeak(ydata,i,thres_min))
                    return i;
            }
            if(j<=endIndex-2){
                if(isPeak(ydata,j,thres_min))
                    return j;
            }
            i--;
            j++;
        }
        return -1;
    }
    private static boolean isPeak(float[] ydata, int index,float threshold){
        // A peak needs two neighbours on each side. A positive peak must beat all four and exceed
        // |threshold|; a negative one must do the reverse.
        if(index<2 || index>ydata.length-3 ) return false;
        float ytemp = ydata[index];
        if(ytemp > ydata[index-1] && ytemp > ydata[index-2] && ytemp > ydata[index+1] && ytemp > ydata[index+2]
                && ytemp > Math.abs(threshold))
            return true;
        if( ytemp < -Math.abs(threshold) && ytemp < ydata[index-1] && ytemp < ydata[index-2] && ytemp < ydata[index+1] && ytemp < ydata[index+2] )
            return true;

        return false;
    }


    /**
     * Detection of broad peaks.
     *
     * @param data input data
     * @param narrowPeaksList narrow peak list,if array is null,indicate there are no narrow peaks
     * @param broadFactor factor multiplied by the standard deviation to get the peak threshold
     * @return broad peak areas as [start1,end1,start2,end2,...]
     */
    public static int[] broadPeakPick(float[] data,ArrayList<Integer> narrowPeaksList,int broadFactor){
        return broadPeakPick2(data, narrowPeaksList, broadFactor);
    }

    private static int[] broadPeakPick2(float[] data,ArrayList<Integer> narrowPeaksList,int broadFactor){
        int length = data.length;
        // Mean and std start from the quiet baseline sample that removeFluctuationData returns.
        float[] newData = removeFluctuationData(data,narrowPeaksList);
        float meanAverage = AlgorithmUtils.average(newData);
        float stdError = AlgorithmUtils.calculateSTD(newData);
        //find points in data that are less than mean+broadFactor*std
        boolean isContinue = true;
        List<Float> tempData = new ArrayList<Float>();
        List<Integer> newIndex = new ArrayList<Integer>();
        List<Integer> peakIndex = new ArrayList<Integer>();
        // This loop runs over the whole data. It keeps the points not above mean+broadFactor*std,
        // recomputes mean and std from them, and repeats while any kept point lies above the new
        // limit. newIndex ends up holding the baseline points of the last pass.
        while(isContinue){
            tempData.clear();
            newIndex.clear();
            for(int i = 0; i < length; i++){
                if(data[i] <=meanAverage + broadFactor*stdError){
                    tempData.add(data[i]);
                    newIndex.add(i);
                }
            }
            float[] temp = new float[tempData.size()];
            for(int i = 0; i < temp.length; i++){
                temp[i] = tempData.get(i);
            }
            meanAverage = AlgorithmUtils.average(temp);
            stdError = AlgorithmUtils.calculateSTD(temp);
            //find points in data that are larger than mean+broadFactor*std
            isContinue = false;
            for(int i = 0; i < temp.length; i++){
                if(temp[i] > meanAverage + broadFactor*stdError){
                    isContinue = true;
                    break;
                }
            }
        }


        ////////// peak threshold define: mean+broadFactor*std
        ////////// points above the threshold are marked with 1
        float[] peakIdetify = new float[length];
        for(int i = 0;i < peakIdetify.length; i++){
            peakIdetify[i] = 1;
        }
        // Every point outside the final baseline set stays marked 1 and is treated as part of a
        // broad peak.
        for(Integer index:newIndex){
            peakIdetify[index] = 0;
        }
        int tempPeakStart = 0;
        int tempPeakEnd = 0;
        //the final peak start/end position index

        ////////
        //// for lists
        ////////
        for(int i = 0; i < peakIdetify.length; i++){
            // The i >= tempPeakEnd test skips points of a run already handled. Runs that start in
            // the last 3 points are ignored.
            if(peakIdetify[i] == 1 && i >= tempPeakEnd && i < length-3){
                tempPeakStart = i;
                tempPeakEnd = i+1;
                // tempPeakEnd stops on the first 0 after the run, or at length-1.
                while(peakIdetify[tempPeakEnd] == 1 && tempPeakEnd < length-1){
                    if(tempPeakEnd == length-1){
                        break;
                    }else{
                        tempPeakEnd++;
                    }
                }
                //ignore too short and too long runs
                if((tempPeakEnd - tempPeakStart) > length/150D && (tempPeakEnd-tempPeakStart) < length/(double)2){
                    // The padding m = floor(length/150) goes on each side. A run within m of an
                    // edge is dropped if its edge point rises above the mean plus 1.2 times the
                    // std term. Otherwise that end is clamped to m from the edge.
                    if((tempPeakStart-Math.floor(length/150D))<0){
                        if(data[tempPeakStart] > (meanAverage + broadFactor*stdError*1.2)){
                            continue;
                        }else{
                            tempPeakStart = (int) Math.floor(length/150D);
                        }
                    }
                    if(tempPeakEnd+Math.floor(length/150D)>length-1){
                        if(data[tempPeakEnd] > (meanAverage + broadFactor*stdError*1.2)){
                            continue;
                        }else{
                            tempPeakEnd = (int) (length-1-Math.floor(length/150D));
                        }
                    }
                    // Example: a length of 3000 gives m = 20, and a run from 500 to 620 is
                    // reported as 480 to 640.
                    peakIndex.add((int) (tempPeakStart-Math.floor(length/150D)));
                    peakIndex.add((int) (tempPeakEnd + Math.floor(length/150D)));
                }
            }
        }
        int[] peakIndexs = new int[peakIndex.size()];
        for(int i = 0; i < peakIndex.size(); i++){
            peakIndexs[i] = peakIndex.get(i);
        }
        return peakIndexs;
    }


    //remove broad/fluctuation data
    private static float[] removeFluctuationData(float[] data,ArrayList<Integer> narrowPeaksList) {
        // A null list counts as no narrow peaks.
        if(narrowPeaksList==null){
            narrowPeaksList = new ArrayList<Integer>();
        }
        int length = data.length;
        ArrayList<Integer> newPeaksList = new ArrayList<Integer>();
        int start = 0;
        int end = 0;
        for(int i=0;i<narrowPeaksList.size()/2;i++){
            start = narrowPeaksList.get(i*2);
            end = narrowPeaksList.get(i*2+1);
            // Only pairs wider than length/10 are cut from the sample used for the noise level.
            if(end-start > length/10){
                newPeaksList.add(start);
                newPeaksList.add(end);
            }
        }
        List<Float> newData = new ArrayList<Float>();
        if(newPeaksList.size()>0){
            boolean islinearValue = false;
            for(int i=0;i<length; ){
                islinearValue = false;
                for(int j=0;j<newPeaksList.size()/2;j++){
                    start = newPeaksList.get(j*2);
                    end = newPeaksList.get(j*2+1);
                    // A pair's start point is kept, and the first point inside the pair jumps past
                    // it. For the pair (100, 400), index 101 jumps to 402.
                    if(i > start && i < end){
                        islinearValue = true;
                        break;
                    }
                }
                if(islinearValue){
                    i=i+end-start+1;
                }else {
                    newData.add(data[i]);
                    i++;
                }
            }
        }
        float[] calData;
        if(newData.size()!=0){
            calData = new float[newData.size()];
            for(int i=0;i<calData.length;i++){
                calData[i] = newData.get(i);
            }
        }else {
            // If nothing was cut, or every point was cut, the noise level comes from the full
            // data.
            calData = data;
        }
        List<Float> inStadData = new ArrayList<Float>();
        float noiseLevel = NoiseLevel.byMaxMinDifferent(calData,16);
        float diffThreshold = 3*noiseLevel;
        float maxThreshold = 5*noiseLevel;

        float diff = 0f;
        float max = 0f;
        float min = 0f;
        // The quiet-point scan reads data, not calData, so the cut pairs only change the noise
        // level. A point is kept when the segment-long window starting at it spans less than 3
        // times the noise level and the window maximum lies within 5 times the noise level of the
        // 50th percentile.
        int segment = length/16;
        float center = AlgorithmUtils.percentile(data,50);
        // Only points from segment to length-segment are examined, so the first and last 1/16 of
        // the data never appear in the sample.
        for(int i=segment;i<length-segment;i++){
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            for(int j=i;j<i+segment;j++){
                if(data[j] < min){
                    min = data[j];
                }
                if(data[j] > max){
                    max = data[j];
                }
            }
            diff = max-min;
            if(diff < diffThreshold && Math.abs(max-center) < maxThreshold){
                inStadData.add(data[i]);
            }
        }

        float[] after = new float[inStadData.size()];
        for(int i=0; i<inStadData.size(); i++){
            after[i] = inStadData.get(i);
        }
        return after;
    }



    private static ArrayList<Integer> getMaxPeaks(float[] data, ArrayList<Integer> indexes,int sortNum) {
        // This branch is also reached when no peak was found. The empty or null list is returned
        // as it is, with an error logged.
        if(data.length<=0 || indexes ==null || indexes.isEmpty()){
            NmrAlgorithmLog.getLogger4j().error("Input value is invalid!");
            return indexes;
        }
        int allPeakNum = indexes.size();
        // With no more than sortNum candidates the list comes back unchanged and in scan order.
        // Only longer lists are reordered by the ranking below.
        if(sortNum>=allPeakNum){
            return indexes;
        }
        double[] peakValue = new double[allPeakNum];
        for(int i=0;i<allPeakNum;i++){
            int peakIndex = indexes.get(i);
            peakValue[i] = Math.abs(data[peakIndex]);
        }
        // Ranks candidates by absolute height, so negative peaks compete with positive ones. The
        // ranking is read from the static HeapSort.dataIndex straight after this call, so nothing
        // may run between the sort and the next line.
        HeapSort.heapSortWithNum(peakValue,sortNum);
        int[] dataIndex = HeapSort.dataIndex;
        ArrayList<Integer> outIndexes = new ArrayList<Integer>();

        for(int i=0;i<sortNum;i++){
            // Reads the last sortNum positions of dataIndex, from the end backwards, and maps each
            // back through indexes to a spectrum position.
            int originalIndex = dataIndex[allPeakNum-i-1];
            int peakIndex = indexes.get(originalIndex);
            outIndexes.add(peakIndex);
        }
        return outIndexes;
    }
}
