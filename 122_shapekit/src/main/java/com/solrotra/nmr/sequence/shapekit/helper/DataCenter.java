/*
 * Keeps the shape kit's shared state in one process-wide instance: the view, the selected
 * algorithm and shape numbers, the charts and the simulation composite, per-shape parameter sets
 * with their saved widget maps, and three parameter maps for excitation, single and multiple
 * modulation. Callers fetch it with getInstance and then read or write fields through plain
 * getters and setters, so every caller sees the same objects. clean swaps in new collections
 * between uses and leaves the scalar and view fields as they are. getTargetDiagData asks
 * EditPartUtils for the diagram model instead of reading stored state.
 */
package com.solrotra.nmr.sequence.shapekit.helper;

import com.solrotra.nmr.algorithm.shapekit.Shapes;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * This class is for saving some info.
 */
public class DataCenter {
    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * get an instance.
     */
    private static DataCenter dataCenter = null;
    private ShapeKitView view = null;
    private Shapes currentAlgo = null;
    private int[] currentShapeNum = null;
    private List<String[]> paramNums = new ArrayList<>();
    //Encapsulates saved widgets as a map
    private List<HashMap<String, Widget>> widgetsMapList = new ArrayList<>();
    //Encapsulates shape parameters
    private List<ShapeParameterSet> shapeParameterSetList = new ArrayList<>();

    private double gammaB1 = 0.0d;
    private AmpPhaseChart[] ap_chart;

    private List<Composite> paramCompoList = new ArrayList<>();
    private Composite simCom = null;

    private double corresp_90_square_pulse = 0.0d;
    /**
     * Has no setter, so it stays at 1 for the life of the instance.
     */
    private int small_title_color = 1;
    private double[][] mxyz = null;
    private String shapename = "";

    //Parameters
    private HashMap<String, Object> excParams = new HashMap<>();
    private HashMap<String, Object> singleParams = new HashMap<>();
    private HashMap<String, Object> multipleParams = new HashMap<>();
    private boolean inExcitation = false;

    private DataCenter() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static DataCenter getInstance() {
        if (null == dataCenter) {
            dataCenter = new DataCenter();
        }

        return dataCenter;
    }

    public double getGammaB1() {
        return this.gammaB1;
    }

    public void setGammaB1(double gammaB1) {
        this.gammaB1 = gammaB1;
    }

    public double getCorresp_90_square_pulse() {
        return this.corresp_90_square_pulse;
    }

    public void setCorresp_90_square_pulse(double corresp_90_square_pulse) {
        this.corresp_90_square_pulse = corresp_90_square_pulse;
    }

    public AmpPhaseChart[] getAp_chart() {
        return this.ap_chart;
    }

    public void setAp_chart(AmpPhaseChart[] ap_chart) {
        this.ap_chart = ap_chart;
    }

    public double[][] getMxyz() {
        return mxyz;
    }

    public void setMxyz(double[][] mxyz) {
        this.mxyz = mxyz;
    }

    /**
     * The getters for lists and maps return the live collections, so what a caller adds lands
     * directly in this shared state.
     */
    public List<HashMap<String, Widget>> getWidgetsMapList() {
        return this.widgetsMapList;
    }

    public List<ShapeParameterSet> getShapeParameterSetList() {
        return this.shapeParameterSetList;
    }

    /**
     * Resets all lists and parameter maps to new empty instances.
     */
    public void clean() {
        // Each collection is replaced by a new object rather than emptied, so a caller still
        // holding a list from an earlier getter keeps the old contents, and its changes no longer
        // reach this instance. The view, algorithm, shape numbers, gammaB1, charts, simCom, mxyz,
        // shape name and inExcitation all keep their values through this call.
        this.shapeParameterSetList = new ArrayList<>();
        this.widgetsMapList = new ArrayList<>();
        this.paramCompoList = new ArrayList<>();
        this.excParams = new HashMap<>();
        this.singleParams =  new HashMap<>();
        this.multipleParams =  new HashMap<>();
        this.paramNums = new ArrayList<>();
    }

    public List<Composite> getParamCompoList() {
        return this.paramCompoList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here until clean swaps
     * in a new one.
     */
    public void setParamCompoList( List<Composite> paramCompoList ) {
        this.paramCompoList = paramCompoList;
    }

    public Composite getSimCom() {
        return this.simCom;
    }

    public void setSimCom(Composite simCom) {
        this.simCom = simCom;
    }

    public ShapeKitView getShapeKitView() {
        return this.view;
    }

    public void setShapeKitView(ShapeKitView view) {
        this.view = view;
    }

    public int getSmall_title_color() {
        return this.small_title_color;
    }

    public String getActiveShapename() {
        return this.shapename;
    }

    public void setActiveShapename( String shapename ) {
        this.shapename = shapename;
    }

    public Shapes getCurrentAlgo() {
        return this.currentAlgo;
    }

    public void setCurrentAlgo( Shapes currentAlgo ) {
        this.currentAlgo = currentAlgo;
    }

    public int[] getCurrentShapeNum() {
        return this.currentShapeNum;
    }

    public void setCurrentShapeNum( int[] num ) {
        this.currentShapeNum = num;
    }

    public HashMap<String, Object> getExcParams() {
        return excParams;
    }

    public HashMap<String, Object> getSingleParams() {
        return singleParams;
    }

    public HashMap<String, Object> getMultipleParams() {
        return multipleParams;
    }

    public List<String[]> getParamNums() {
        return paramNums;
    }

    public boolean isInExcitation() {
        return inExcitation;
    }

    public void setInExcitation(boolean inExcitation) {
        this.inExcitation = inExcitation;
    }

    /**
     * @return the model of the target diagram edit part, or null if there is none
     */
    public DiagData getTargetDiagData() {
        DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
        if ( editPart != null ) {
            // The cast requires the edit part's model to be a DiagData; any other model type
            // throws ClassCastException here.
            return (DiagData) editPart.getModel();
        }

        return null;
    }

}
