/*
 * Holds a maximum and a minimum float value together with the array indices where they occur, all
 * in public fields filled by the constructor.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

public class MaxMinInfo
{
    public float maxValue = 0;
    public float minValue = 0;
    public int maxIndex = 0;
    public int minIndex = 0;
    public MaxMinInfo(float dMax, float dMin, int iMaxIndex, int iMinIndex)
    {
        maxValue = dMax;
        minValue = dMin;
        maxIndex = iMaxIndex;
        minIndex = iMinIndex;
    }
}
