/*
 * Holds one field scan: a list of MagneticPoint samples, the x and y range bounds, and calibration
 * results such as point count, magnetic center, phase angle, offsets and the first point's
 * frequency. saveParams writes all eight results in one call, while the bounds are set through the
 * constructor or setters. remove, removeAll and clear act on the point list and leave bounds and
 * results as they are.
 */
package com.solrotra.nmr.mapper.base;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MagneticData {

    /**
     * The constructor and setMagneticlist store the caller's list itself, so both sides see later
     * edits; any list given must allow removal, or remove, removeAll and clear fail.
     */
    private List<MagneticPoint> Magneticlist = new LinkedList<MagneticPoint>();

    private float startx = 0.0f;

    private float endx = 0.0f;

    private float endy = 0.0f;

    /**
     * A no-argument instance starts with starty at 100 and every other bound at 0.
     */
    private float starty = 100.0f;

    private int pointnum = 0;

    private float magneticCenter = 0.0f;

    private float phaseAngle = 0.0f;

    private float deltaz = 0.0f;

    private float deltap = 0.0f;

    private float offset = 0.0f;

    private float trajectoryLength = 0.0f;

    /* 第一点的频率 */
    private double firstPointFreq = 0.0f;

    /**
     * @return the trajectoryLength
     */
    public float getTrajectoryLength() {
        return trajectoryLength;
    }

    /**
     * @param trajectoryLength the trajectoryLength to set
     */
    public void setTrajectoryLength(float trajectoryLength) {
        this.trajectoryLength = trajectoryLength;
    }

    /**
     * @return the pointnum
     */
    public int getPointnum() {
        return pointnum;
    }

    /**
     * @param pointnum the pointnum to set
     */
    public void setPointnum(int pointnum) {
        this.pointnum = pointnum;
    }

    /**
     * @return the magneticCenter
     */
    public float getMagneticCenter() {
        return magneticCenter;
    }

    /**
     * @param magneticCenter the magneticCenter to set
     */
    public void setMagneticCenter(float magneticCenter) {
        this.magneticCenter = magneticCenter;
    }

    /**
     * @return the phaseAngle
     */
    public float getPhaseAngle() {
        return phaseAngle;
    }

    /**
     * @param phaseAngle the phaseAngle to set
     */
    public void setPhaseAngle(float phaseAngle) {
        this.phaseAngle = phaseAngle;
    }

    /**
     * @return the deltaz
     */
    public float getDeltaz() {
        return deltaz;
    }

    /**
     * @param deltaz the deltaz to set
     */
    public void setDeltaz(float deltaz) {
        this.deltaz = deltaz;
    }

    /**
     * @return the deltap
     */
    public float getDeltap() {
        return deltap;
    }

    /**
     * @param deltap the deltap to set
     */
    public void setDeltap(float deltap) {
        this.deltap = deltap;
    }

    /**
     * @return the offset
     */
    public float getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Takes the bounds in the order startx, endx, endy, starty, so starty comes last, which is
     * easy to swap. The calibration results keep their zero defaults.
     */
    public MagneticData(List<MagneticPoint> magneticlist, float startx,
            float endx, float endy, float starty) {
        super();
        Magneticlist = magneticlist;
        this.startx = startx;
        this.endx = endx;
        this.endy = endy;
        this.starty = starty;
    }

    public MagneticData() {
        super();
    }

    /**
     * Removes the first matching point and returns true if one was found. MagneticPoint does not
     * override equals, so only the same instance matches.
     */
    public boolean remove(Object object) {
        return Magneticlist.remove(object);
    }

    /**
     * Returns true if at least one point was removed.
     */
    public boolean removeAll(Collection<?> collection) {
        return Magneticlist.removeAll(collection);
    }

    /**
     * Empties the list only; bounds and calibration results stay.
     */
    public void clear() {
        Magneticlist.clear();
    }

    public List<MagneticPoint> getMagneticlist() {
        return Magneticlist;
    }

    public void setMagneticlist(List<MagneticPoint> magneticlist) {
        Magneticlist = magneticlist;
    }

    public float getStartx() {
        return startx;
    }

    public void setStartx(float startx) {
        this.startx = startx;
    }

    public float getEndx() {
        return endx;
    }

    public void setEndx(float endx) {
        this.endx = endx;
    }

    public float getEndy() {
        return endy;
    }

    public void setEndy(float endy) {
        this.endy = endy;
    }

    public float getStarty() {
        return starty;
    }

    public void setStarty(float starty) {
        this.starty = starty;
    }

    /**
     * @return the firstPointFreq
     */
    public double getFirstPointFreq() {
        return firstPointFreq;
    }

    /**
     * @param firstPointFreq the firstPointFreq to set
     */
    public void setFirstPointFreq(double firstPointFreq) {
        this.firstPointFreq = firstPointFreq;
    }

    /**
     * 保存定标参数
     */
    public void saveParams(int point, float center, float phase, float offset,
            float deltaz, float deltap, float trajectoryLength,
            double firstPointFreq) {
        // The arguments give deltaz before deltap, and point and center go to pointnum and
        // magneticCenter. The range bounds and the point list are left alone.
        this.pointnum = point;
        this.magneticCenter = center;
        this.phaseAngle = phase;
        this.offset = offset;
        this.deltap = deltap;
        this.deltaz = deltaz;
        this.trajectoryLength = trajectoryLength;
        this.firstPointFreq = firstPointFreq;
    }

}
