/*
 * One field sample: z height, phase angle, radius, time, frequency and an integer weight. Equality
 * is by instance, since equals is not overridden.
 */
package com.solrotra.nmr.mapper.base;

public class MagneticPoint {

    private float ZHeight;

    private float PhaseAngle;

    private float Radius;

    private float Time;

    private double Frequency;

    private int Weight;

    public MagneticPoint(float zHeight, float phaseAngle, float radius,
            float time, double frequency, int weight) {
        super();
        ZHeight = zHeight;
        PhaseAngle = phaseAngle;
        Radius = radius;
        Time = time;
        Frequency = frequency;
        Weight = weight;
    }

    /**
     * The float frequency is widened to double, the weight is set to 1, and phase angle, radius
     * and time stay 0.
     */
    public MagneticPoint(float zHeight, float frequency) {
        super();
        ZHeight = zHeight;
        this.Frequency = frequency;
        this.Weight = 1;
    }

    /**
     * Every field stays 0, including the weight, unlike the two-argument constructor, which sets
     * the weight to 1.
     */
    public MagneticPoint() {
        super();
    }

    public float getZHeight() {
        return ZHeight;
    }

    public void setZHeight(float zHeight) {
        ZHeight = zHeight;
    }

    public float getPhaseAngle() {
        return PhaseAngle;
    }

    public void setPhaseAngle(float phaseAngle) {
        PhaseAngle = phaseAngle;
    }

    public float getRadius() {
        return Radius;
    }

    public void setRadius(float radius) {
        Radius = radius;
    }

    public float getTime() {
        return Time;
    }

    public void setTime(float time) {
        Time = time;
    }

    public double getFrequency() {
        return Frequency;
    }

    public void setFrequency(double frequency) {
        Frequency = frequency;
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

}
