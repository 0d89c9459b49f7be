/*
 * Builds and wires the SWT parameter editors of the shape kit panel and keeps three things in
 * step: each shape's widgets (per-shape maps in DataCenter keyed by parameter name), the values in
 * that shape's ShapeParameterSet, and the amplitude and phase charts. Editors created here store
 * their initial value in the parameter set and register themselves in the widget map. Their
 * listeners write edits back, check ranges, push derived values into related fields through
 * setValue, and call refreshChart. refreshChart later runs on the UI thread, builds a Shapes
 * algorithm from the stored parameters (one shape, or a combination when several are open),
 * records it in DataCenter and redraws both charts. Static table state holds twenty frequency,
 * phase and scaling rows for multiple phase modulation and is shared by every shape; further entry
 * points build the simulation panel and rebuild the whole view from an imported shape.
 */
package com.solrotra.nmr.sequence.shapekit.util;

import com.solrotra.nmr.algorithm.shapekit.CombinedShape;
import com.solrotra.nmr.algorithm.shapekit.CombinedShape_New;
import com.solrotra.nmr.algorithm.shapekit.CutSpectrogram_New;
import com.solrotra.nmr.algorithm.shapekit.HypSec;
import com.solrotra.nmr.algorithm.shapekit.Shapes;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.dialog.SimulationDialog;
import com.solrotra.nmr.sequence.shapekit.handlers.ShapeHandler;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.swtchart.Range;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * utility about SWT
 */
public class SWTUtils {
	/**
	 * Number of rows in the multiple-modulation table; it sizes the three arrays below, and
	 * createTable always builds exactly this many rows.
	 */
	private static int mutipleModulationLines = 20;
	/**
	 * Table numbers indexed [column][row], with column 0 frequency, 1 phase and 2 scaling, so
	 * tableValues[2][4] is the scaling of the fifth row. The index order is the reverse of
	 * tableTexts.
	 */
	public static double[][] tableValues = new double[3][mutipleModulationLines];
	/**
	 * Editor widgets of the table indexed [row][column - 1]; a frequency editor's listener reaches
	 * the phase and scaling editors of its own row through this array.
	 */
	private static Text[][] tableTexts = new Text[mutipleModulationLines][3];
	/**
	 * Check state of each table row. getSingleShapeAlgo passes only checked rows to the algorithm
	 * and setValuesOnView counts them as encoded offset frequencies; createTable resets it, so one
	 * array serves every shape.
	 */
	public static boolean[] selected = new boolean[mutipleModulationLines];
	/**
	 * Set by a Text modify listener when the typed text differs from the stored value, and cleared
	 * by the focus-lost handler, so leaving a field recomputes only after a real edit. It starts
	 * true, so the first focus loss is always processed.
	 */
	private static boolean modifiedValues = true; // be used to judge the values
													// of variables be modified
	private static boolean finishedModify = true;
	/**
	 * create text object
	 * @param parent
	 * @param type
	 * @param value
	 * @return
	 */
	public static Text createParamText(Composite parent, int type, String value) {
		// Creates a text field that is not registered anywhere: unlike the overload taking a
		// parameter name, it goes into no widget map or parameter set and gets no modify listener,
		// so only the caller's reference reaches it.
		Text text = new Text(parent, type);
		GridData data = new GridData();
		data.widthHint = 90;
		text.setLayoutData(data);
		text.setText(value);
		// The mask test is needed because type can combine several style bits; read-only fields
		// get no input filter.
		if ((type & SWT.READ_ONLY) != SWT.READ_ONLY) {
			text.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					verifyFloat(e);
				}
			});
		}
		return text;
	}
	/**
	 * create text object
	 * @param parent
	 * @param type
	 * @param value
	 * @param paramNum: parameter name
	 * @param num: index of shape
	 * @param selection: type of shape 
	 * @return
	 */
	public static Text createParamText(Composite parent, int type, String value,
			final String paramNum, final int num, final String selection) {
		// Looks up the widget map, parameter set and charts of shape num. All three DataCenter
		// lists are indexed by the same shape number, so num must already have an entry in each.
		final HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
				.getWidgetsMapList().get(num);
		final ShapeParameterSet shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(num);
		final AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		Text text = new Text(parent, type);
		GridData data = new GridData();
		data.widthHint = 90;
		text.setLayoutData(data);
		text.setText(value);
		// Registering under paramNum lets setValue and the listeners find this field later; an
		// earlier widget under the same key is replaced in the map.
		widgetsMap.put(paramNum, text);
		if ((type & SWT.READ_ONLY) != SWT.READ_ONLY) {
			// The phase-alignment field accepts only text that is empty or parses to a value from
			// 0 to 1 (see verifyMaxMin); every other editable field gets the general number filter
			// of verifyFloat.
			if (paramNum.equals("single_modulation_offset_phase_alignment")) { //$NON-NLS-1$
				text.addVerifyListener(new VerifyListener() {
					@Override
					public void verifyText(VerifyEvent e) {
						verifyMaxMin(e, 0, 1);
					}
				});

			} else {
				text.addVerifyListener(new VerifyListener() {
					@Override
					public void verifyText(VerifyEvent e) {
						verifyFloat(e);
					}
				});
			}
			// no modify listener for these parameters
			if (!(paramNum.equals("qForMiddleOfShape") //$NON-NLS-1$
					|| paramNum.equals("yB1max_2π")//$NON-NLS-1$
			)) {
				// Hooks write-back, range checks, related-field updates and chart refresh onto
				// this field.
				addModifylistener(text, paramNum, num, selection, ap_chart);
			}

		}
		// The initial value is stored as a String; the listeners and buildRelation cast stored
		// values back to String before parsing them.
		shapeParameterSet.putParam(paramNum, value);
		return text;
	}
	/**
	 * build relation between parameters  
	 * @param num
	 * @param paramNum
	 */
	private static void buildRelation(int num, String paramNum) {
		// Propagates a just-stored parameter of shape num into the fields that depend on it,
		// reading from the parameter set rather than the widget and writing formatted text through
		// setValue. Writing a field fires its modify listener, which copies the new text into the
		// parameter set while at most one shape is open. A branch whose inputs do not parse leaves
		// every dependent field untouched; parameter names without a branch do nothing.
		ShapeParameterSet shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(num);
		HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
				.getWidgetsMapList().get(num);

		// Pulse length is copied to three analysis fields of this shape and to the simulation
		// field kept in widget map 0, and it also sets the basic-element values. Example:
		// pulse_length 200 and sweep_width 50000 give lengthForBasicElem 50.0 and
		// rFactorForBasicElem 50000 * 200 / 4 * 0.000001 = 2.5.
		if (paramNum.equals("pulse_length")) { //$NON-NLS-1$
			double pulselen = 0;
			double sweepwidth = 0;
			try {
				pulselen = Double.valueOf((String) (shapeParameterSet
						.getParamValue("pulse_length"))); //$NON-NLS-1$
				// A missing sweep width leaves sweepwidth at 0, so rFactorForBasicElem is written
				// as 0.0 instead of the branch giving up.
				Object pulselenO = shapeParameterSet.getParamValue("sweep_width"); //$NON-NLS-1$
				if (pulselenO != null) {
					sweepwidth = Double.valueOf((String) (pulselenO));
				}
			} catch (Exception e2) {
				return;
			}
			setValue(widgetsMap, "calc_gamaB1max_pulse_length", pulselen, 1); //$NON-NLS-1$
			setValue(widgetsMap, "Integrate_shape_pulse_length", pulselen, 1); //$NON-NLS-1$
			setValue(widgetsMap, "single_modulation_pulselength", pulselen, 1); //$NON-NLS-1$
			setValue(DataCenter.getInstance().getWidgetsMapList().get(0),
					"sim_shaped_pulse_length", pulselen, 1); //$NON-NLS-1$
			setValue(widgetsMap, "lengthForBasicElem", pulselen / 4, 1); //$NON-NLS-1$
			setValue(widgetsMap, "rFactorForBasicElem", sweepwidth * pulselen / 4 * 0.000001, 1); //$NON-NLS-1$
		} else if (paramNum.equals("rotationAngle")) { //$NON-NLS-1$
			String rotationangleText = ((String) (shapeParameterSet
					.getParamValue("rotationAngle"))); //$NON-NLS-1$
			double rotationangle = 0;
			try {
				rotationangle = Double.valueOf(rotationangleText);
			} catch (NumberFormatException e2) {
				return;
			}

			// The angle is echoed into the bandwidth, gammaB1max and integrate-shape sections of
			// this shape and into the simulation panel held in widget map 0, each with one
			// decimal.
			setValue(widgetsMap, "bandwidth_calc_rotation_angle", //$NON-NLS-1$
					rotationangle, 1);
			setValue(widgetsMap, "calc_gamaB1max_rotation_angle", //$NON-NLS-1$
					rotationangle, 1);
			setValue(widgetsMap, "Integrate_shape_rotation_angle", //$NON-NLS-1$
					rotationangle, 1);
			setValue(DataCenter.getInstance().getWidgetsMapList().get(0),
					"sim_rotation_angle", rotationangle, 1); //$NON-NLS-1$
		} else if (paramNum.equals("excitation_type")) { //$NON-NLS-1$
			String excitation_type = ((String) (shapeParameterSet
					.getParamValue("excitation_type"))); //$NON-NLS-1$
			// Compared in lower case: excitation sets the rotation angle field to 90.0, inversion
			// and refocussing set it to 180.0, and any other type leaves the field as it is.
			if (excitation_type.toLowerCase().equals("excitation")) {
				setValue(widgetsMap, "rotationAngle", 90, 1); //$NON-NLS-1$
			} else if (excitation_type.toLowerCase().equals("inversion") //$NON-NLS-1$
					|| excitation_type.toLowerCase().equals("refocussing")) { //$NON-NLS-1$
				setValue(widgetsMap, "rotationAngle", 180, 1); //$NON-NLS-1$
			}
		} else if (paramNum.equals("sweepwidth_1spulse")) { //$NON-NLS-1$
			try {
				double sweepwidth_1spulse = Double
						.valueOf((String) (shapeParameterSet
								.getParamValue("sweepwidth_1spulse"))); //$NON-NLS-1$
				double truncationLevel = Double
						.valueOf((String) (shapeParameterSet
								.getParamValue("truncationLevel"))); //$NON-NLS-1$
				// uFactor comes from HypSec using truncation level and sweep width. bFactor is
				// ln(x + sqrt(x + 1) * sqrt(x - 1)) with x = 100 / truncationLevel, the inverse
				// hyperbolic cosine of x. Example: truncationLevel 1 gives x = 100 and bFactor
				// about 5.30; a level above 100 makes x smaller than 1 and the result NaN.
				double uFactor = new HypSec().getuFactor(truncationLevel,
						sweepwidth_1spulse);
				double bFactor = Math
						.log(1
								/ (truncationLevel / 100)
								+ Math.sqrt(1 / (truncationLevel / 100) + 1)
								* Math.sqrt(1 / (truncationLevel / 100) - 1));
				setValue(widgetsMap, "uFactor", uFactor, 2); //$NON-NLS-1$
				setValue(widgetsMap, "bFactor", bFactor, 2); //$NON-NLS-1$
				// rFactor_1spulse shows the sweep width itself, with one decimal.
				setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 1); //$NON-NLS-1$
			} catch (NumberFormatException e) {

			}

		} else if (paramNum.equals("truncationLevel")) { //$NON-NLS-1$
			try {
				Object sweepwidth = shapeParameterSet
						.getParamValue("sweepwidth_1spulse"); //$NON-NLS-1$
				// Nothing is derived until a sweep width has been stored, because both factors
				// need it.
				if (sweepwidth != null) {
					double sweepwidth_1spulse = Double
							.valueOf((String) sweepwidth);
					double truncationLevel = Double
							.valueOf((String) (shapeParameterSet
									.getParamValue("truncationLevel"))); //$NON-NLS-1$
					double uFactor = new HypSec().getuFactor(truncationLevel,
							sweepwidth_1spulse);
					double bFactor = Math
							.log(1
									/ (truncationLevel / 100)
									+ Math.sqrt(1 / (truncationLevel / 100) + 1)
									* Math.sqrt(1 / (truncationLevel / 100) - 1));
					setValue(widgetsMap, "uFactor", uFactor, 2); //$NON-NLS-1$
					setValue(widgetsMap, "bFactor", bFactor, 2); //$NON-NLS-1$
				}
			} catch (NumberFormatException e) {
			}
		} else if (paramNum.equals("uFactor")) { //$NON-NLS-1$
			try {
				double uFactor = Double.valueOf((String) (shapeParameterSet
						.getParamValue("uFactor"))); //$NON-NLS-1$
				double truncationLevel = Double
						.valueOf((String) (shapeParameterSet
								.getParamValue("truncationLevel"))); //$NON-NLS-1$
				// The inverse direction: a typed uFactor together with the stored truncation level
				// yields the sweep width, shown in both sweep-width fields with two decimals.
				double sweepwidth_1spulse = new HypSec().getSweepWidth(
						truncationLevel, uFactor);
				setValue(widgetsMap, "sweepwidth_1spulse", sweepwidth_1spulse, //$NON-NLS-1$
						2);
				setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 2); //$NON-NLS-1$
			} catch (NumberFormatException e) {

			}

		} else if (paramNum.equals("bFactor")) { //$NON-NLS-1$
			try {
				double bFactor = Double.valueOf((String) (shapeParameterSet
						.getParamValue("bFactor"))); //$NON-NLS-1$
				// A typed bFactor first gives a truncation level through HypSec; that level with
				// the stored uFactor then gives the sweep width. All three results are written
				// back with two decimals.
				double truncationLevel = new HypSec()
						.getTruncationLevel(bFactor);
				double uFactor = Double.valueOf((String) (shapeParameterSet
						.getParamValue("uFactor"))); //$NON-NLS-1$
				double sweepwidth_1spulse = new HypSec().getSweepWidth(
						truncationLevel, uFactor);
				setValue(widgetsMap, "truncationLevel", truncationLevel, 2); //$NON-NLS-1$
				setValue(widgetsMap, "sweepwidth_1spulse", sweepwidth_1spulse, //$NON-NLS-1$
						2);
				setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 2); //$NON-NLS-1$
			} catch (NumberFormatException e) {

			}

		} else if (paramNum.equals("lengthForBasicElem")) {//$NON-NLS-1$

			try {
				// Inverse of the pulse_length branch: the pulse length becomes four element
				// lengths. Example: lengthForBasicElem 50 and sweep_width 50000 give pulse_length
				// 200.0 and rFactorForBasicElem 50000 * 50 * 0.000001 = 2.5.
				double lengthForBasicElem = Double
						.valueOf((String) (shapeParameterSet
								.getParamValue("lengthForBasicElem"))); //$NON-NLS-1$
				double sweepwidth = Double.valueOf((String) (shapeParameterSet
						.getParamValue("sweep_width"))); //$NON-NLS-1$
				setValue(widgetsMap, "pulse_length", lengthForBasicElem * 4, 1); //$NON-NLS-1$
				setValue(widgetsMap, "rFactorForBasicElem", sweepwidth
						* lengthForBasicElem * 0.000001, 1); //$NON-NLS-1$
			} catch (NumberFormatException e) {

			}

		} else if (paramNum.equals("sweep_width")) {//$NON-NLS-1$

			try {
				Object bEle = shapeParameterSet
						.getParamValue("lengthForBasicElem");//$NON-NLS-1$
				Object swidth=shapeParameterSet.getParamValue("sweep_width");//$NON-NLS-1$
				// Missing values default to 1 rather than failing, so a sweep width of 50000 with
				// no element length gives rFactorForBasicElem 50000 * 1 * 0.000001 = 0.05, shown
				// with one decimal.
				double lengthForBasicElem = 1;
				double sweepwidth = 1;
				if (bEle != null) {
					lengthForBasicElem = Double
							.valueOf((String) (bEle));
				}
				if (swidth != null) {
					sweepwidth = Double.valueOf((String) (swidth));
				}

				setValue(widgetsMap, "rFactorForBasicElem", sweepwidth
						* lengthForBasicElem * 0.000001, 1); //$NON-NLS-1$
			} catch (NumberFormatException e) {

			}

		}
	}

	/**
	 * Attaches Enter-key and focus-lost handlers that perform the same propagation as
	 * buildRelation for one parameter, except that pulse length and rotation angle are read from
	 * the widget text instead of the parameter set. Each handler clears finishedModify while it
	 * rewrites dependent fields and sets it again at the end, and Enter sets doit to false so the
	 * key is consumed. The parameter's widget must already be in widgetsMap with the widget type
	 * cast below.
	 */
	private static void buildRelationshipBetweenParams(
			final ShapeParameterSet shapeParameterSet,
			final HashMap<String, Widget> widgetsMap, final String paramNum)
	{
		if (paramNum.equals("pulse_length")) { //$NON-NLS-1$
			((Text) (widgetsMap.get(paramNum)))
					.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {

							// Both the main and the keypad Enter key trigger the update.
							if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
								e.doit = false;
								finishedModify = false;
						        for(int i =0 ;i<30;i++){
						        	System.out.println("param relation thread ID : "+ Thread.currentThread().getId()); //$NON-NLS-1$
						        }
								// The typed text is read directly, so the update does not depend
								// on the modify listener having stored it first; sweep width still
								// comes from the parameter set.
								Text pulselength = (Text) (widgetsMap
										.get("pulse_length")); //$NON-NLS-1$
								double pulselen = 0;
								double sweepwidth = 0;
								try {
									pulselen = Double
											.valueOf(pulselength.getText());
									sweepwidth = Double
											.valueOf((String) (shapeParameterSet
													.getParamValue("sweep_width"))); //$NON-NLS-1$
								} catch (Exception e2) {
									// A value that does not parse restores the flag and leaves the
									// dependent fields unchanged.
									finishedModify = true;
									return;
								}
								setValue(widgetsMap,
										"calc_gamaB1max_pulse_length", pulselen, 1); //$NON-NLS-1$
								setValue(widgetsMap,
										"Integrate_shape_pulse_length", //$NON-NLS-1$
										pulselen, 1);
								setValue(widgetsMap,
										"single_modulation_pulselength", //$NON-NLS-1$
										pulselen, 1);
								setValue(
										DataCenter.getInstance()
												.getWidgetsMapList().get(0),
										"sim_shaped_pulse_length", pulselen, 1); //$NON-NLS-1$
								setValue(widgetsMap, "lengthForBasicElem", //$NON-NLS-1$
										pulselen / 4, 1);
								setValue(widgetsMap, "rFactorForBasicElem", //$NON-NLS-1$
										sweepwidth * pulselen / 4 * 0.000001, 1);
								finishedModify = true;
							}
						}
					});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					Text pulselength = (Text) (widgetsMap
							.get("pulse_length")); //$NON-NLS-1$
					double pulselen = 0;
					double sweepwidth = 0;
					try {
						pulselen = Double
								.valueOf(pulselength.getText());
						sweepwidth = Double
								.valueOf((String) (shapeParameterSet
										.getParamValue("sweep_width"))); //$NON-NLS-1$
					} catch (Exception e2) {
						return;
					}
					setValue(widgetsMap, "calc_gamaB1max_pulse_length",//$NON-NLS-1$
							pulselen, 1);
					setValue(widgetsMap, "Integrate_shape_pulse_length", //$NON-NLS-1$
							pulselen, 1);
					setValue(widgetsMap, "single_modulation_pulselength", //$NON-NLS-1$
							pulselen, 1);
					setValue(
							DataCenter.getInstance().getWidgetsMapList().get(0),
							"sim_shaped_pulse_length", pulselen, 1); //$NON-NLS-1$
					setValue(widgetsMap, "lengthForBasicElem", pulselen / 4, 1); //$NON-NLS-1$
					setValue(widgetsMap, "rFactorForBasicElem", //$NON-NLS-1$
							sweepwidth * pulselen / 4 * 0.000001, 1);
					finishedModify = true;
				}
			});
		} else if (paramNum.equals("rotationAngle")) { //$NON-NLS-1$
			((Text) (widgetsMap.get(paramNum)))
					.addKeyListener(new KeyAdapter() {

						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
								e.doit = false;
								finishedModify = false;
								// Rotation angle is likewise read from the widget; the targets are
								// the same four fields buildRelation writes.
								String rotationangleText = ((Text) (widgetsMap
										.get(paramNum))).getText();
								double rotationangle = 0;
								try {
									rotationangle = Double
											.valueOf(rotationangleText);
								} catch (NumberFormatException e2) {
									return;
								}

								setValue(widgetsMap,
										"bandwidth_calc_rotation_angle", //$NON-NLS-1$
										rotationangle, 1);
								setValue(widgetsMap,
										"calc_gamaB1max_rotation_angle", //$NON-NLS-1$
										rotationangle, 1);
								setValue(widgetsMap,
										"Integrate_shape_rotation_angle", //$NON-NLS-1$
										rotationangle, 1);
								setValue(DataCenter.getInstance()
										.getWidgetsMapList().get(0),
										"sim_rotation_angle", rotationangle, 1); //$NON-NLS-1$
								finishedModify = true;
							}
						}
					});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					String rotationangleText = ((Text) (widgetsMap.get(paramNum)))
							.getText();
					double rotationangle = 0;
					try {
						rotationangle = Double.valueOf(rotationangleText);
					} catch (NumberFormatException e2) {
						return;
					}

					setValue(widgetsMap, "bandwidth_calc_rotation_angle", //$NON-NLS-1$
							rotationangle, 1);
					setValue(widgetsMap, "calc_gamaB1max_rotation_angle", //$NON-NLS-1$
							rotationangle, 1);
					setValue(widgetsMap, "Integrate_shape_rotation_angle", //$NON-NLS-1$
							rotationangle, 1);
					setValue(DataCenter.getInstance().getWidgetsMapList()
							.get(0), "sim_rotation_angle", rotationangle, 1); //$NON-NLS-1$
					finishedModify = true;
				}
			});
		} else if (paramNum.equals("excitation_type")) { //$NON-NLS-1$
			((Combo) (widgetsMap.get(paramNum)))
					.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							// excitation_type is a Combo, so a modify listener reacts to every
							// selection instead of waiting for Enter or focus loss.
							String excitation_type = ((Combo) (widgetsMap
									.get(paramNum))).getText();
							if (excitation_type.toLowerCase()
									.equals("excitation")) {
								setValue(widgetsMap, "rotationAngle", 90, 1); //$NON-NLS-1$
							} else if (excitation_type.toLowerCase().equals(
									"inversion") //$NON-NLS-1$
									|| excitation_type.toLowerCase().equals(
											"refocussing")) { //$NON-NLS-1$
								setValue(widgetsMap, "rotationAngle", 180, 1); //$NON-NLS-1$
							}
						}
					});
		} else if (paramNum.equals("sweepwidth_1spulse")) { //$NON-NLS-1$
			((Text) (widgetsMap.get(paramNum)))
					.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
								e.doit = false;
								finishedModify = false;
								try {
									double sweepwidth_1spulse = Double
											.valueOf((String) (shapeParameterSet
													.getParamValue("sweepwidth_1spulse"))); //$NON-NLS-1$
									double truncationLevel = Double
											.valueOf((String) (shapeParameterSet
													.getParamValue("truncationLevel"))); //$NON-NLS-1$
									// Same factor formulas as buildRelation: uFactor from HypSec,
									// bFactor as the inverse hyperbolic cosine of 100 /
									// truncationLevel.
									double uFactor = new HypSec().getuFactor(
											truncationLevel, sweepwidth_1spulse);
									double bFactor = Math
											.log(1
													/ (truncationLevel / 100)
													+ Math.sqrt(1
															/ (truncationLevel / 100) + 1)
													* Math.sqrt(1
															/ (truncationLevel / 100) - 1));
									setValue(widgetsMap, "uFactor", uFactor, 2); //$NON-NLS-1$
									setValue(widgetsMap, "bFactor", bFactor, 2); //$NON-NLS-1$
									setValue(widgetsMap, "rFactor_1spulse", //$NON-NLS-1$
											sweepwidth_1spulse, 1);
								} catch (NumberFormatException e1) {

								}
								finishedModify = true;
							}
						}
					});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
						finishedModify = false;
						try {
							double sweepwidth_1spulse = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("sweepwidth_1spulse"))); //$NON-NLS-1$
							double truncationLevel = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("truncationLevel"))); //$NON-NLS-1$
							double uFactor = new HypSec().getuFactor(
									truncationLevel, sweepwidth_1spulse);
							double bFactor = Math
									.log(1
											/ (truncationLevel / 100)
											+ Math.sqrt(1
													/ (truncationLevel / 100) + 1)
											* Math.sqrt(1
													/ (truncationLevel / 100) - 1));
							setValue(widgetsMap, "uFactor", uFactor, 2); //$NON-NLS-1$
							setValue(widgetsMap, "bFactor", bFactor, 2); //$NON-NLS-1$
							setValue(widgetsMap, "rFactor_1spulse", //$NON-NLS-1$
									sweepwidth_1spulse, 1);
						} catch (NumberFormatException e1) {

						}
						finishedModify = true;
				}
			});
		} else if (paramNum.equals("truncationLevel")) { //$NON-NLS-1$
			((Text) (widgetsMap.get(paramNum))).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						e.doit = false;
						finishedModify = false;
						try {
							// Without a stored sweep width nothing is computed, but the flag is
							// still restored below.
							Object sweepwidth = shapeParameterSet
									.getParamValue("sweepwidth_1spulse"); //$NON-NLS-1$
							if (sweepwidth != null) {
								double sweepwidth_1spulse = Double
										.valueOf((String) sweepwidth);
								double truncationLevel = Double
										.valueOf((String) (shapeParameterSet
												.getParamValue("truncationLevel"))); //$NON-NLS-1$
								double uFactor = new HypSec().getuFactor(
										truncationLevel, sweepwidth_1spulse);
								double bFactor = Math
										.log(1
												/ (truncationLevel / 100)
												+ Math
														.sqrt(1
																/ (truncationLevel / 100) + 1)
												* Math
														.sqrt(1
																/ (truncationLevel / 100) - 1));
								setValue(widgetsMap, "uFactor", uFactor, 2); //$NON-NLS-1$
								setValue(widgetsMap, "bFactor", bFactor, 2); //$NON-NLS-1$
							}
						} catch (NumberFormatException e1) {
						}
						finishedModify = true;
					}
				}
			});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					try {
						Object sweepwidth = shapeParameterSet.getParamValue("sweepwidth_1spulse"); //$NON-NLS-1$
						if (sweepwidth != null) {
							double sweepwidth_1spulse = Double
									.valueOf((String) sweepwidth);
							double truncationLevel = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("truncationLevel"))); //$NON-NLS-1$
							double uFactor = new HypSec().getuFactor(
									truncationLevel, sweepwidth_1spulse);
							double bFactor = Math
									.log(1
											/ (truncationLevel / 100)
											+ Math.sqrt(1
													/ (truncationLevel / 100) + 1)
											* Math.sqrt(1
													/ (truncationLevel / 100) - 1));
							setValue(widgetsMap, "uFactor", uFactor, 2); //$NON-NLS-1$
							setValue(widgetsMap, "bFactor", bFactor, 2); //$NON-NLS-1$
						}
					} catch (NumberFormatException e1) {
					}
					finishedModify = true;
				}
			});
		} else if (paramNum.equals("uFactor")) { //$NON-NLS-1$
			((Text) (widgetsMap.get(paramNum))).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						e.doit = false;
						finishedModify = false;
						try {
							// Values come from the parameter set, so they reflect what the Text
							// modify listener last stored.
							double uFactor = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("uFactor"))); //$NON-NLS-1$
							double truncationLevel = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("truncationLevel"))); //$NON-NLS-1$
							double sweepwidth_1spulse = new HypSec()
									.getSweepWidth(truncationLevel, uFactor);
							setValue(widgetsMap, "sweepwidth_1spulse", //$NON-NLS-1$
									sweepwidth_1spulse, 2);
							setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 2); //$NON-NLS-1$
						} catch (NumberFormatException e1) {

						}
						finishedModify = true;
					}
				}
			});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					try {
						double uFactor = Double
								.valueOf((String) (shapeParameterSet
										.getParamValue("uFactor"))); //$NON-NLS-1$
						double truncationLevel = Double
								.valueOf((String) (shapeParameterSet
										.getParamValue("truncationLevel"))); //$NON-NLS-1$
						double sweepwidth_1spulse = new HypSec().getSweepWidth(
								truncationLevel, uFactor);
						setValue(widgetsMap, "sweepwidth_1spulse", //$NON-NLS-1$
								sweepwidth_1spulse, 2);
						setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 2); //$NON-NLS-1$
					} catch (NumberFormatException e1) {

					}
					finishedModify = true;
				}
			});
		} else if (paramNum.equals("bFactor")) { //$NON-NLS-1$
			((Text) (widgetsMap.get(paramNum))).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						e.doit = false;
						finishedModify = false;
						try {
							// The truncation level derived from bFactor feeds the sweep-width
							// calculation before all three are written.
							double bFactor = Double.valueOf((String) (shapeParameterSet
									.getParamValue("bFactor"))); //$NON-NLS-1$
							double truncationLevel = new HypSec()
									.getTruncationLevel(bFactor);
							double uFactor = Double.valueOf((String) (shapeParameterSet
									.getParamValue("uFactor"))); //$NON-NLS-1$
							double sweepwidth_1spulse = new HypSec().getSweepWidth(
									truncationLevel, uFactor);
							setValue(widgetsMap, "truncationLevel", //$NON-NLS-1$
									truncationLevel, 2);
							setValue(widgetsMap, "sweepwidth_1spulse", sweepwidth_1spulse, //$NON-NLS-1$
									2);
							setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 2); //$NON-NLS-1$
						} catch (NumberFormatException e1) {

						}
						finishedModify = true;
					}
				}
			});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					try {
						double bFactor = Double.valueOf((String) (shapeParameterSet
								.getParamValue("bFactor"))); //$NON-NLS-1$
						double truncationLevel = new HypSec()
								.getTruncationLevel(bFactor);
						double uFactor = Double.valueOf((String) (shapeParameterSet
								.getParamValue("uFactor"))); //$NON-NLS-1$
						double sweepwidth_1spulse = new HypSec().getSweepWidth(
								truncationLevel, uFactor);
						setValue(widgetsMap, "truncationLevel", //$NON-NLS-1$
								truncationLevel, 2);
						setValue(widgetsMap, "sweepwidth_1spulse", sweepwidth_1spulse, //$NON-NLS-1$
								2);
						setValue(widgetsMap, "rFactor_1spulse", sweepwidth_1spulse, 2); //$NON-NLS-1$
					} catch (NumberFormatException e1) {

					}
					finishedModify = true;
				}
			});
		} else if (paramNum.equals("lengthForBasicElem")) {//$NON-NLS-1$

			((Text) (widgetsMap.get(paramNum))).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						e.doit = false;
						finishedModify = false;
						try {
							// Four element lengths give the pulse length; the element length and
							// sweep width give rFactorForBasicElem.
							double lengthForBasicElem = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("lengthForBasicElem"))); //$NON-NLS-1$
							double sweepwidth = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("sweep_width"))); //$NON-NLS-1$
							setValue(widgetsMap, "pulse_length", lengthForBasicElem * 4, 1); //$NON-NLS-1$
							setValue(widgetsMap, "rFactorForBasicElem", //$NON-NLS-1$
									sweepwidth * lengthForBasicElem * 0.000001, 1);
						} catch (NumberFormatException e1) {

						}
						finishedModify = true;
					}
				}
			});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					try {
						double lengthForBasicElem = Double
								.valueOf((String) (shapeParameterSet
										.getParamValue("lengthForBasicElem"))); //$NON-NLS-1$
						double sweepwidth = Double.valueOf((String) (shapeParameterSet
								.getParamValue("sweep_width"))); //$NON-NLS-1$
						setValue(widgetsMap, "pulse_length", lengthForBasicElem * 4, 1); //$NON-NLS-1$
						setValue(widgetsMap, "rFactorForBasicElem", //$NON-NLS-1$
								sweepwidth * lengthForBasicElem * 0.000001, 1);
					} catch (NumberFormatException e1) {

					}
					finishedModify = true;
				}
			});
		} else if (paramNum.equals("sweep_width")) {//$NON-NLS-1$

			((Text) (widgetsMap.get(paramNum))).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						e.doit = false;
						finishedModify = false;
						try {
							// A sweep-width change only rescales rFactorForBasicElem; the pulse
							// length is not touched.
							double lengthForBasicElem = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("lengthForBasicElem"))); //$NON-NLS-1$
							double sweepwidth = Double
									.valueOf((String) (shapeParameterSet
											.getParamValue("sweep_width"))); //$NON-NLS-1$
							setValue(widgetsMap, "rFactorForBasicElem", //$NON-NLS-1$
									sweepwidth * lengthForBasicElem * 0.000001, 1);
						} catch (NumberFormatException e1) {

						}
						finishedModify = true;
					}
				}
			});
			// add a FocusListener
			((Text) (widgetsMap.get(paramNum))).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					finishedModify = false;
					try {
						double lengthForBasicElem = Double
								.valueOf((String) (shapeParameterSet
										.getParamValue("lengthForBasicElem"))); //$NON-NLS-1$
						double sweepwidth = Double.valueOf((String) (shapeParameterSet
								.getParamValue("sweep_width"))); //$NON-NLS-1$
						setValue(widgetsMap, "rFactorForBasicElem", //$NON-NLS-1$
								sweepwidth * lengthForBasicElem * 0.000001, 1);
					} catch (NumberFormatException e1) {

					}
					finishedModify = true;
				}
			});
		} 
	}
	
	/**
	 * create label
	 * @param parent
	 * @param type
	 * @param width
	 * @param text
	 * @return
	 */
	public static Label createParamLabel(Composite parent, int type, int width,
			String text) {
		// A label with a fixed width hint and a 20-pixel left indent on a white background; it is
		// not registered in any map and carries no state.
		Label label = new Label(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		label.setText(text);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		return label;
	}
	
	/**
	 * create checkbox
	 * @param parent
	 * @param paramNum
	 * @param selected
	 * @param num
	 * @param selection
	 * @return
	 */
	public static Button createCheckBox(Composite parent, final String paramNum,
			boolean selected, final int num, final String selection) {
		// Checkbox for a boolean parameter. Its initial selection is set before the listener is
		// attached, and SWT's setSelection sends no selection event, so creation itself triggers
		// no redraw.
		final ShapeParameterSet shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(num);
		final HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
				.getWidgetsMapList().get(num);
		final AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		Button bt = new Button(parent, SWT.CHECK);
		GridData data = new GridData();
		data.widthHint = 90;
		bt.setLayoutData(data);
		bt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		bt.setSelection(selected);
		// The Button branch of addModifylistener stores the Boolean selection, propagates it and
		// refreshes the chart on each click.
		addModifylistener(bt, paramNum, num, selection, ap_chart);
		// Stored as a Boolean, unlike text parameters, which are stored as Strings.
		shapeParameterSet.putParam(paramNum, selected);
		widgetsMap.put(paramNum, bt);
		return bt;
	}
	
	/**
	 * create combobox
	 * @param parent
	 * @param type
	 * @param text
	 * @param paramNum
	 * @param items
	 * @param num
	 * @param selection
	 * @param isReadOnly
	 * @return
	 */
	public static Combo createParamCombo(Composite parent, int type,
			String text, final String paramNum, String[] items, final int num,
			final String selection, boolean isReadOnly) {
		final ShapeParameterSet shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(num);
		final HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
				.getWidgetsMapList().get(num);
		final AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		Combo combo = new Combo(parent, type);
		GridData data = new GridData();
		data.widthHint = 75;

		// os.name is lowercased before the check, so any capitalisation of linux gets the wider
		// hint.
		boolean isLinux = System.getProperty("os.name").toLowerCase()//$NON-NLS-1$
				.contains("linux");//$NON-NLS-1$
		if (isLinux) {
			data.widthHint = 118;
		}

		combo.setLayoutData(data);
		combo.setItems(items);
		combo.setText(text);
		widgetsMap.put(paramNum, combo);
		// When isReadOnly is set no listener is attached, so changes to the combo are neither
		// stored nor propagated.
		if (!isReadOnly) {
			addModifylistener(combo, paramNum, num, selection, ap_chart);
		}
		// The given text is stored even if it is not one of the items.
		shapeParameterSet.putParam(paramNum, text);
		return combo;
	}
	
	/**
	 * create table
	 * @param parent
	 * @param selection
	 * @param num
	 * @param needSetValue
	 * @return
	 */
	public static Table createTable(Composite parent, final Text selection,
			final int num, boolean needSetValue) {
		// Builds the multiple-modulation table: column 0 holds a checkbox, columns 1 to 3 hold
		// frequency, phase and scaling editors laid over the cells with TableEditor. It rewrites
		// the shared selected array and finally reloads tableValues from the cell texts, so each
		// call replaces the state left by an earlier table.
		Table table = new Table(parent, SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		data.heightHint = 150;
		table.setLayoutData(data);

		TableColumn col0 = new TableColumn(table, SWT.NONE);
		col0.setText("  "); //$NON-NLS-1$
		col0.setWidth(17);

		TableColumn col1 = new TableColumn(table, SWT.NONE);
		col1.setText(Messages.MultipleView_Frequecies);
		col1.setWidth(100);

		TableColumn col2 = new TableColumn(table, SWT.NONE);
		col2.setText(Messages.MultipleView_Phase);
		col2.setWidth(100);

		TableColumn col3 = new TableColumn(table, SWT.NONE);
		col3.setText(Messages.MultipleView_Scaling);
		col3.setWidth(100);

		double[][] tablevalues = null;
		int fillLength = 0;
		// With needSetValue, rows are prefilled from the freq_phase_scaling array in DataCenter's
		// multiple params, which must be present and laid out [column][row] like tableValues; the
		// row count is the length of its first column. Prefilled rows start checked, the rest get
		// 0, 0 and 100 and start unchecked. Example: a stored array with two rows fills rows 0 and
		// 1 and checks both.
		if (needSetValue) {
			HashMap<String, Object> mulParams = DataCenter.getInstance()
					.getMultipleParams();
			tablevalues = (double[][]) mulParams
					.get(DataName.freq_phase_scaling);
			fillLength = tablevalues[0].length;
		}

		for (int i = 0; i < mutipleModulationLines; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			if (i < fillLength) {
				item.setText(1, String.valueOf(tablevalues[0][i]));
				item.setText(2, String.valueOf(tablevalues[1][i]));
				item.setText(3, String.valueOf(tablevalues[2][i]));
				selected[i] = true;
			} else {
				item.setText(1, "0"); //$NON-NLS-1$
				item.setText(2, "0"); //$NON-NLS-1$
				item.setText(3, "100"); //$NON-NLS-1$
				selected[i] = false;
			}

			// The row index stored on each item lets the listeners recover the row without
			// searching the table.
			item.setData("rowIndex", i); //$NON-NLS-1$
		}

		TableItem[] tableItems = table.getItems();
		for (final TableItem tableItem : tableItems) {
			final int rowIndex = (Integer) tableItem.getData("rowIndex"); //$NON-NLS-1$
			for (int i = 0; i < 4; i++) {
				final TableEditor editor = new TableEditor(table);
				Control oldEditor = editor.getEditor();
				if (oldEditor != null) {
					oldEditor.dispose();
				}

				// Column 0 holds the row checkbox; toggling it updates selected and redraws shape
				// num under the name currently in the selection field.
				if (i == 0) {
					final Button check = new Button(table, SWT.CHECK);
					check.setSelection(selected[rowIndex]);
					check.computeSize(SWT.DEFAULT, table.getItemHeight());

					editor.grabHorizontal = true;
					editor.minimumHeight = check.getSize().y;
					editor.minimumWidth = check.getSize().x;

					editor.setEditor(check, tableItem, i);
					check.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}

						@Override
						public void widgetSelected(SelectionEvent e) {
							selected[rowIndex] = check.getSelection();
							refreshChart(selection.getText(), num); // affect the
																	// graphics
						}
					});

				} else {
					final Text text = new Text(table, SWT.CENTER);
					// Registered by row and column - 1 so a frequency editor can reset the phase
					// and scaling editors of its row.
					tableTexts[(Integer) tableItem.getData("rowIndex")][i - 1] = text; //$NON-NLS-1$
					text.computeSize(SWT.DEFAULT, table.getItemHeight());

					editor.grabHorizontal = true;
					editor.minimumHeight = text.getSize().y;
					editor.minimumWidth = text.getSize().x;

					editor.setEditor(text, tableItem, i);
					// The cell text is copied in before the modify listener exists, so this
					// initial setText does not update tableValues; the loop at the end seeds those
					// values.
					text.setText(tableItem.getText(i));
					text.forceFocus();

					// Editors accept only number-like input (see verifyFloat).
					text.addVerifyListener(new VerifyListener() {
						@Override
						public void verifyText(VerifyEvent e) {
							verifyFloat(e);
						}
					});

					final int editColumnIndex = i;
					// Each edit mirrors the text into the cell and, when it parses, into
					// tableValues[column - 1][row]. Text that does not parse, such as an empty
					// cell or a lone minus sign, still updates the cell but keeps the previous
					// number.
					text.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							int rowIndex = (Integer) tableItem
									.getData("rowIndex"); //$NON-NLS-1$
							// phase and scaling stay fixed while the frequency of the row is 0
							if (editColumnIndex != 1
									&& tableValues[0][rowIndex] == 0) {
								if (editColumnIndex == 2 && !text.getText().equals("0")) { //$NON-NLS-1$
									text.setText("0"); //$NON-NLS-1$
								} else if (editColumnIndex == 3
										&& !text.getText().equals("100")) { //$NON-NLS-1$
									text.setText("100"); //$NON-NLS-1$
								}
								return;
							}

							// frequency set to 0: reset phase and scaling
							if (editColumnIndex == 1
									&& text.getText().equals("0")) { //$NON-NLS-1$
								// These resets run before the new frequency 0 is stored below, so
								// the phase and scaling listeners still see the old nonzero
								// frequency and store 0 and 100. Storing the frequency first would
								// make them return early and leave the old phase and scaling
								// numbers in tableValues.
								tableTexts[rowIndex][1].setText("0"); //$NON-NLS-1$
								tableTexts[rowIndex][2].setText("100"); //$NON-NLS-1$
							}

							editor.getItem().setText(editColumnIndex,
									text.getText());
							try {
								tableValues[editColumnIndex - 1][rowIndex] = Double
										.valueOf(text.getText());
							} catch (NumberFormatException e2) {
							}
						}
					});

					text.addKeyListener(new KeyListener() {
						@Override
						public void keyPressed(KeyEvent e) {
							// Enter only redraws; the value was already stored by the modify
							// listener.
							if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
								e.doit = false;
								refreshChart(selection.getText(), num);
							}
						}

						@Override
						public void keyReleased(KeyEvent e) {
						}
					});

					text.addMouseMoveListener(new MouseMoveListener() {
						@Override
						public void mouseMove(MouseEvent e) {
							// Moving the mouse over an editor also redraws, and each call queues
							// another asynchronous refresh.
							refreshChart(selection.getText(), num);
						}
					});
				}
			}
		}
		// Seeds tableValues from the cell texts of all twenty rows, defaults included, so the
		// zero-frequency rule above starts from the values on screen instead of those of an
		// earlier table.
		for (int i = 1; i < 4; i++) {
			for (int j = 0; j < mutipleModulationLines; j++) {
				try {
					tableValues[i - 1][j] = Double.valueOf(tableItems[j]
							.getText(i));
				} catch (NumberFormatException e) {
				}
			}
		}
		return table;
	}
	
	/**
	 * refresh chart
	 * @param selection
	 * @param num
	 */
	public static void refreshChart(final String selection, final int num) {
		// Queued with asyncExec, so it runs on the UI thread after the current event has finished
		// and the listeners have stored their values. With two or more open shapes the combined
		// shape is redrawn, with exactly one shape num is redrawn, and with none nothing happens;
		// selection is used only in the single case.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				ShapeKitView view = DataCenter.getInstance().getShapeKitView();
				List<Integer> numOfShapes = view.getNumOfShapes();
				if (numOfShapes.size() > 1) {
					handleCombinedShape_New();
				} else if (numOfShapes.size() == 1) {
					handleSingleShape(selection, num);
				}
			}
		});
	}
	
	/**
	 * handle combined shape
	 */
	private static void handleCombinedShape_New() {
		// Builds every open shape with single phase modulation, combines them and draws the
		// result. The first shape in the view's list fixes the time per point, and the other
		// shapes get pulse lengths that keep that ratio.
		Map<Integer, Shapes> allShapes = new HashMap<Integer, Shapes>();
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		ShapeParameterSet shapeParameterSet;
		List<Button> psoButtonList = view.getPsoButtonList();
		// PSO buttons are hidden while a combined shape is shown; handleSingleShape sets their
		// visibility again through setPSOButtonVisible.
		for (Button btn : psoButtonList) {
			if (!btn.isDisposed()) {
				btn.setVisible(false);
			}
		}
		List<Integer> numOfShapes = view.getNumOfShapes();
		Integer startNum = numOfShapes.get(0);
		shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList()
					.get(startNum);
		int size = Integer.valueOf((String) shapeParameterSet
					.getParamValue("size")); //$NON-NLS-1$
		double pulseLength = Double.valueOf((String) shapeParameterSet
					.getParamValue("pulse_length")); //$NON-NLS-1$
		// Example: a first shape with size 512 and pulse_length 1000 gives factor 1000 / 512, and
		// a second shape of size 256 then gets pulse_length 500.0. A stored size or pulse length
		// that does not parse throws NumberFormatException and the redraw stops.
		double factor = pulseLength / size;
		
		int num;
		for (Integer integer : numOfShapes) {
			num = integer;
			shapeParameterSet = DataCenter.getInstance().getShapeParameterSetList()
					.get(num);
			if(num != startNum) {
				size = Integer.valueOf((String) shapeParameterSet
						.getParamValue("size")); //$NON-NLS-1$
				pulseLength = factor*size;
				// The scaled length is stored as a Double; setValuesOnView reads pulse_length
				// through String.valueOf, so it handles both forms.
				shapeParameterSet.putParam("pulse_length", pulseLength); //$NON-NLS-1$
			}
			HashMap<String, Widget> widgetsMap = DataCenter.getInstance().getWidgetsMapList().get(num);
			// The parameter panel is the grandparent of the size field. Its offset composite holds
			// the offset in Hz as child 1 and the amplitude as child 3; the amplitude text must be
			// a whole number for Integer.valueOf.
			Composite paramCom = ((Text) (widgetsMap.get("size"))).getParent().getParent(); //$NON-NLS-1$
			String selection = view.getSelectShape(num);
			Composite o = (Composite)paramCom.getData("offset"); //$NON-NLS-1$
			Control[] childs = o.getChildren();
			float offsetHz = Float.valueOf(((Text)childs[1]).getText());
			int amp = Integer.valueOf(((Text)childs[3]).getText());
			Shapes algorithm = getSingleShapeAlgo(shapeParameterSet, paramCom,
					selection);
			double offset_phase_alignment = 0;
			// Gauss shapes use a phase alignment of 0.8 and every other shape 0; the initial
			// offset phase is always 0.
			if("Gauss".equals(selection)){ //$NON-NLS-1$
				offset_phase_alignment = 0.8;
			}
			double initialOffsetPhase = 0;
			boolean isSpecReverse = NMRGlobal.getInstance().isSpecReverse();
			// Each shape is modulated with its own pulse length and offset, plus the spectrum
			// direction from NMRGlobal.
			algorithm.singlePhaseModulation(pulseLength, offsetHz, offset_phase_alignment, initialOffsetPhase, isSpecReverse);
			algorithm.setAmp(amp);
			algorithm.setOffsetHz(offsetHz);
			allShapes.put(num, algorithm);
			// Also fills each shape's own result fields and charts; the combined drawing at the
			// end then overwrites both charts.
			setValuesOnView(algorithm, widgetsMap, shapeParameterSet);
		}
		CombinedShape_New combinedShape_New = new CombinedShape_New(allShapes);
		combinedShape_New.process();
		// The view receives the largest size and pulse length reported by the combined shape.
		view.setCombinedShapeParas(combinedShape_New.getMaxSize(), combinedShape_New.getMaxPulse_length());

		// set simulation gamaB1max value
		double yB1max = combinedShape_New.getGammaB1();
		// Rounded to two decimals, e.g. 12.3456 becomes 12.35, because Math.round(1234.56) is
		// 1235.
		yB1max = Math.round(yB1max * 100)/(double)100;
		DataCenter.getInstance().setGammaB1(yB1max);
		setValue(DataCenter.getInstance().getWidgetsMapList().get(0),
				"sim_yB1max", yB1max, 2); //$NON-NLS-1$

		double corresp_90_square_pulse = combinedShape_New.getCorresp_90_square_pulse();
		// Rounded to five decimals the same way, e.g. 0.0123456 becomes 0.01235.
		corresp_90_square_pulse = Math.round(corresp_90_square_pulse * 100000)/ (double)100000;
		DataCenter.getInstance().setCorresp_90_square_pulse(corresp_90_square_pulse);

		int[] nums = new int[numOfShapes.size()];
		for (int i = 0; i < numOfShapes.size(); i++)
			nums[i] = numOfShapes.get(i).intValue();
		// DataCenter now holds the combined algorithm, the shape numbers in view order and the
		// name Combined_Shape, which the simulation panel reads.
		DataCenter.getInstance().setCurrentAlgo(combinedShape_New);
		DataCenter.getInstance().setCurrentShapeNum(nums);
		DataCenter.getInstance().setActiveShapename("Combined_Shape"); //$NON-NLS-1$
		DataCenter.getInstance().setCurrentAlgo(combinedShape_New);
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		double[] amplitude = combinedShape_New.getAmplitudeCoordinates();
		// The x range of each chart spans its point count; the y ranges are fixed at -1 to 101 for
		// amplitude and -1 to 361 for phase.
		ap_chart[0].setViewRange(new Range(0, amplitude.length), null);
		double[] phase = combinedShape_New.getPhaseCoordinates();
		ap_chart[1].setViewRange(new Range(0, phase.length), null);
		ap_chart[0].drawLine(amplitude, "amplitude", //$NON-NLS-1$
				new Range(-1, 101));
		ap_chart[1].drawLine(phase, "phase", new Range(-1, 361)); //$NON-NLS-1$
	}
	
	/**
	 * handle combined shape
	 * not used now
	 */
	@SuppressWarnings("unused") //$NON-NLS-1$
	private static void handleCombinedShape() {
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		List<Integer> numOfShapes = view.getNumOfShapes();
		int min = numOfShapes.get(0).intValue();
		for (Integer integer : numOfShapes) {
			int i =integer.intValue();
			if (i < min)
				min = i;
		}
		ShapeParameterSet shapeParameterSet;
		Map<Integer, Shapes> allShapes = new HashMap<Integer, Shapes>();
		int sizeMax = 0;
		double plMax = 0;
		double pl;
		int size;
		String type = ""; //$NON-NLS-1$
		Map<Integer,Integer> shapeSizes = new HashMap<Integer, Integer>();
		Map<Integer,Integer> shapeAmps = new HashMap<Integer, Integer>();
		Map<Integer,Float> shapeOffsets = new HashMap<Integer, Float>();
		Map<Integer, String> shapeNames = new HashMap<Integer, String>();
		for (Integer integer : numOfShapes) {
			int num = integer.intValue();
			shapeParameterSet = DataCenter.getInstance()
					.getShapeParameterSetList().get(num);
			size = Integer.valueOf((String) (shapeParameterSet
					.getParamValue("size"))); //$NON-NLS-1$
			pl = Double
					.valueOf((String) (shapeParameterSet
							.getParamValue("pulse_length"))); //$NON-NLS-1$
			if (size > sizeMax) {
				sizeMax = size;
			}
			if (pl > plMax) {
				plMax = pl;
			}

			HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
					.getWidgetsMapList().get(num);
			Composite paramCom = ((Text) (widgetsMap.get("size")))
					.getParent().getParent();
			Composite o = (Composite)paramCom.getData("offset");
			Control[] childs = o.getChildren();
			String selection = view.getSelectShape(num);
			shapeNames.put(num, selection);
			Shapes algorithm = getSingleShapeAlgo(shapeParameterSet, paramCom,
					selection);
			allShapes.put(num, algorithm);
			setValuesOnView(algorithm, widgetsMap, shapeParameterSet);
			type = (String) (shapeParameterSet.getParamValue("excitation_type"));
			shapeSizes.put(num, size);
			shapeAmps.put(num, Integer.valueOf(((Text)childs[3]).getText()));
			shapeOffsets.put(num, Float.valueOf(((Text)childs[1]).getText()));
		}
		
		shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(numOfShapes.get(0));
		double rotationAngle = Double.valueOf((String) (shapeParameterSet
				.getParamValue("rotationAngle")));
		CombinedShape combinedShape = new CombinedShape(rotationAngle , allShapes,shapeSizes,shapeAmps,shapeOffsets,shapeNames);
		combinedShape.process(min, sizeMax, sizeMax,NMRGlobal.getInstance().isSpecReverse());
		view.setCombinedShapeParas(sizeMax, plMax);
		
		// set simulation gamaB1max value
		double yB1max = combinedShape.getGammaB1();
		yB1max = Math.round(yB1max * 100)/(double)100;
		DataCenter.getInstance().setGammaB1(yB1max);
		setValue(DataCenter.getInstance().getWidgetsMapList().get(0),
				"sim_yB1max", yB1max, 2); //$NON-NLS-1$

		double corresp_90_square_pulse = combinedShape.getCorresp_90_square_pulse();
		corresp_90_square_pulse = Math.round(corresp_90_square_pulse * 100000)/ (double)100000;
		DataCenter.getInstance().setCorresp_90_square_pulse(corresp_90_square_pulse);

		int[] nums = new int[numOfShapes.size()];
		for (int i = 0; i < numOfShapes.size(); i++)
			nums[i] = numOfShapes.get(i).intValue();
		DataCenter.getInstance().setCurrentAlgo(combinedShape);
		DataCenter.getInstance().setCurrentShapeNum(nums);
		DataCenter.getInstance().setActiveShapename("Combined_Shape"); //$NON-NLS-1$
		DataCenter.getInstance().setCurrentAlgo(combinedShape);
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		double[] amplitude = combinedShape.getAmplitudeCoordinates();
		ap_chart[0].setViewRange(new Range(0, amplitude.length), null);
		double[] phase = combinedShape.getPhaseCoordinates();
		ap_chart[1].setViewRange(new Range(0, phase.length), null);
		ap_chart[0].drawLine(amplitude, "amplitude", new Range(-1, 101)); //$NON-NLS-1$
		ap_chart[1].drawLine(phase, "phase", new Range(-1, 361)); //$NON-NLS-1$
	}
	/**
	 * handle single shape
	 * @param selection
	 * @param num
	 */
	private static void handleSingleShape(String selection, int num) {
		// Builds one shape's algorithm from its stored parameters and, when that succeeds, makes
		// it current, fills the result fields and redraws. A null algorithm leaves DataCenter, the
		// fields and the charts unchanged.
		ShapeParameterSet shapeParameterSet;
		shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(num);
		HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
				.getWidgetsMapList().get(num);
		Composite paramCom = ((Text) (widgetsMap.get("size"))) //$NON-NLS-1$
				.getParent().getParent();
		// Integrate-shape results are written only when the panel's openedAnlyze data equals
		// integrate_shape; null or any other value counts as closed.
		boolean hasIntegrateShape = paramCom.getData(DataName.openedAnlyze) != null
				&& paramCom.getData(DataName.openedAnlyze).equals(
						"integrate_shape"); //$NON-NLS-1$
		Shapes algorithm = getSingleShapeAlgo(shapeParameterSet, paramCom,
				selection);
		if (algorithm != null) {
			DataCenter.getInstance().setCurrentAlgo(algorithm);
			DataCenter.getInstance().setCurrentShapeNum(new int[] { num });
			if (hasIntegrateShape) {
				// These three integrate-shape results are shown with five decimals.
				setValue(widgetsMap, "Integrate_shape_integ_ratio_comp", //$NON-NLS-1$
						algorithm.getInteg_ratio_comp_to_square(), 5);
				setValue(widgetsMap, "Integrate_shape_corresp_difference", //$NON-NLS-1$
						algorithm.getCorrespDifference(), 5);
				setValue(widgetsMap, "Integrate_shape_change_of_power_level", //$NON-NLS-1$
						algorithm.getChangeOfPowerLevel(), 5);
			}
			setValuesOnView(algorithm, widgetsMap, shapeParameterSet);
			// The active shape name is the selection text, and PSO button visibility is set from
			// that same name.
			DataCenter.getInstance().setActiveShapename(selection);
			DataCenter.getInstance().getShapeKitView()
					.setPSOButtonVisible(selection);
		}
	}
	/**
	 * set some values on view 
	 * @param algorithm
	 * @param widgetsMap
	 * @param shapeParameterSet
	 */
	private static void setValuesOnView(Shapes algorithm,
			HashMap<String, Widget> widgetsMap,
			ShapeParameterSet shapeParameterSet) {
		//pulselength
		String pulselengthString = String.valueOf(shapeParameterSet
				.getParamValue("pulse_length")); //$NON-NLS-1$
		// pulse_length can be stored as a String or a Double, hence String.valueOf before parsing.
		// Writing it back normalises the field to two decimals, e.g. 200 becomes 200.00.
		double pulseLength = Double.valueOf(pulselengthString);
		setValue(widgetsMap, "pulse_length", pulseLength, 2); //$NON-NLS-1$
		//size
		int size = Integer.valueOf((String) (shapeParameterSet
				.getParamValue("size"))); //$NON-NLS-1$
		// set simulation gamaB1max value
		double yB1max = algorithm.getGammaB1();
		// One rounded value is shared: DataCenter, the simulation field in widget map 0 and this
		// shape's gammaB1max fields all receive it.
		yB1max = Math.round(yB1max * 100)/(double)100;
		DataCenter.getInstance().setGammaB1(yB1max);
		setValue(DataCenter.getInstance().getWidgetsMapList().get(0),
				"sim_yB1max", yB1max, 2); //$NON-NLS-1$

		// set gamaB1max value
		setValue(widgetsMap, "38", yB1max, 2); //$NON-NLS-1$
		
		// set all size && all pulse length
		setValue(widgetsMap, "all_size", size * 20, //$NON-NLS-1$
				0);
		// The all_* fields show twenty times the size and pulse length, e.g. size 512 shows 10240.
		setValue(widgetsMap, "all_pulse_length", //$NON-NLS-1$
				pulseLength * 20, 2);
		
		setValue(widgetsMap, "calc_gamaB1max_yB1max", yB1max, 2); //$NON-NLS-1$

		double corresp_90_square_pulse = algorithm
				.getCorresp_90_square_pulse();
		// Rounded to five decimals, e.g. 0.0123456 becomes 0.01235, then shown with five decimals
		// in the simulation and calc fields.
		corresp_90_square_pulse = Math.round(
				corresp_90_square_pulse * 100000) / (double) 100000;
		DataCenter.getInstance().setCorresp_90_square_pulse(
				corresp_90_square_pulse);
		setValue(DataCenter.getInstance().getWidgetsMapList().get(0),
				"sim_corresp_90_square_pulse", corresp_90_square_pulse, 5); //$NON-NLS-1$

		setValue(widgetsMap, "calc_gamaB1max_corresp_90_square_pulse", //$NON-NLS-1$
				corresp_90_square_pulse, 5);

		double bandwidthFactor = algorithm.getBandwidthFactor();
		setValue(widgetsMap, "bandwidthFactor", bandwidthFactor, 2); //$NON-NLS-1$
		setValue(widgetsMap, "bandwidth_calc_w_T", bandwidthFactor, 2); //$NON-NLS-1$

		double integralFactor = algorithm.getIntegralFactor();
		// Double.equals treats NaN as equal to NaN, unlike ==, so a NaN integral factor is shown
		// as 0.00.
		if (Double.valueOf(integralFactor).equals(Double.NaN)) {
			integralFactor = 0;
		}
		setValue(widgetsMap, "integralFactor", integralFactor, 2); //$NON-NLS-1$

		int offset_frequencies = 0;
		// SINGLE encodes one offset frequency, MUTIPLE counts the checked table rows and any other
		// status shows 0. Example: rows 0 and 3 checked give 2.
		if (algorithm.getProcessStatus() == Shapes.ProcessStatus.SINGLE) {
			offset_frequencies = 1;
		} else if (algorithm.getProcessStatus() == Shapes.ProcessStatus.MUTIPLE) {
			for (boolean select : selected) {
				if (select) {
					offset_frequencies++;
				}
			}
		}
		setValue(widgetsMap, "encoded_offset_frequencies", //$NON-NLS-1$
				offset_frequencies, 0);

		setValue(widgetsMap, "rFactor", algorithm.getR_Factor(), 1); //$NON-NLS-1$
		// draw chart
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		// Same axis ranges as the combined drawing: x spans the point count, y is fixed.
		double[] amplitude = algorithm.getAmplitudeCoordinates();
		ap_chart[0].setViewRange(new Range(0, amplitude.length), null);
		double[] phase = algorithm.getPhaseCoordinates();
		ap_chart[1].setViewRange(new Range(0, phase.length), null);
		ap_chart[0].drawLine(amplitude, "amplitude", //$NON-NLS-1$
				new Range(-1, 101));
		ap_chart[1].drawLine(phase, "phase", new Range(-1, 361)); //$NON-NLS-1$
	}

	/**
	 * get algorithm about single shape
	 * @param shapeParameterSet
	 * @param paramCom
	 * @param selection
	 * @return
	 */
	public static Shapes getSingleShapeAlgo(ShapeParameterSet shapeParameterSet, Composite paramCom,
			String selection) {
		// Picks the processing mode from flags stored on the parameter panel, multiple modulation
		// first, then single, otherwise normal, and asks ShapekitUtil for the algorithm.
		// openedMutiple and openedSingle must hold Booleans; a missing flag fails on unboxing with
		// a NullPointerException.
		Shapes algorithm = null;
		boolean hasMultiplePhaseModulation = (Boolean) paramCom
				.getData(DataName.openedMutiple);
		boolean hasSinglePhaseModulation = (Boolean) paramCom
				.getData(DataName.openedSingle);
		boolean hasIntegrateShape = paramCom.getData(DataName.openedAnlyze) != null
				&& paramCom.getData(DataName.openedAnlyze).equals(
						"integrate_shape"); //$NON-NLS-1$

		double[][] validTableValues = null;
		if (hasMultiplePhaseModulation) {
			int index = 0;
			
			// Collects the checked rows as [frequency, phase, scaling] triples and then transposes
			// them to [column][row]. Example: rows 0 and 3 checked give {{f0, f3}, {p0, p3}, {s0,
			// s3}}.
			List<double[]> list = new ArrayList<double[]>();
			for (boolean select : selected) {
				if (select) {
					double[] group = {
							SWTUtils.tableValues[0][index],
							SWTUtils.tableValues[1][index],
							SWTUtils.tableValues[2][index] };
					list.add(group);
				}
				index++;
			}
			double[][] temp = list.toArray(new double[list.size()][3]);
			// With no row checked, a single default row of frequency 0, phase 0 and scaling 100 is
			// used, and the copy loop below runs zero times.
			if (temp.length == 0 || temp == null) {
				validTableValues = new double[][] { { 0 }, { 0 }, { 100 } };
			} else {
				validTableValues = new double[temp[0].length][temp.length];
			}

			for (int i = 0; i < temp.length; i++) {
				for (int j = 0; j < temp[0].length; j++) {
					validTableValues[j][i] = temp[i][j];
				}
			}

			algorithm = ShapekitUtil.getAlgorithmBySelection(selection,
					shapeParameterSet,
					Shapes.ProcessStatus.MUTIPLE,
					validTableValues, hasIntegrateShape);

			// On success the alignment and the compacted table are saved in DataCenter's multiple
			// params, where createTable reads them back when needSetValue is set.
			if (algorithm != null) {
				Map<String, Object> mutipleParams = DataCenter.getInstance()
						.getMultipleParams();
				mutipleParams.put(DataName.aglinment,
						shapeParameterSet.getParamValue("aglinment")); //$NON-NLS-1$

				mutipleParams
						.put(DataName.freq_phase_scaling, validTableValues);
			}
			// Returning here means the single-modulation flag is not consulted when both flags are
			// set.
			return algorithm;
		}
		if (hasSinglePhaseModulation) {
			algorithm = ShapekitUtil.getAlgorithmBySelection(selection,
					shapeParameterSet,
					Shapes.ProcessStatus.SINGLE,
					null, hasIntegrateShape);

			// Saves the four single-modulation parameters in DataCenter's single params;
			// createOpenedShape reads the same keys when importing a single-modulated shape.
			if (algorithm != null) {
				Map<String, Object> singleParams = DataCenter.getInstance()
						.getSingleParams();
				singleParams.put(DataName.Initial_offset_phase,
						shapeParameterSet.getParamValue("single_modulation_Initial_offset_phase")); //$NON-NLS-1$
				singleParams
						.put(DataName.offset,
								shapeParameterSet
										.getParamValue("single_modulation_offset")); //$NON-NLS-1$
				singleParams
						.put(DataName.offset_phase_alignment,
								shapeParameterSet
										.getParamValue("single_modulation_offset_phase_alignment")); //$NON-NLS-1$
				singleParams
						.put(DataName.pulselength,
								shapeParameterSet
										.getParamValue("single_modulation_pulselength")); //$NON-NLS-1$
			}
		} else {
			algorithm = ShapekitUtil.getAlgorithmBySelection(selection,
					shapeParameterSet,
					Shapes.ProcessStatus.NORMAL,
					null, hasIntegrateShape);
		}
		return algorithm;
	}
	/**
	 * set value to text
	 * @param widgetsMap
	 * @param paramNum
	 * @param value
	 * @param decibit
	 */
	public static void setValue(HashMap<String, Widget> widgetsMap,
			String paramNum, double value, int decibit) {
		// Builds a pattern with decibit zeros after the point: 0 gives #0 and 2 gives #0.00, so
		// 3.14159 shows as 3.14 and 0.5 with no decimals shows as 0, since DecimalFormat rounds
		// half to even. A negative decibit behaves like 0. Locale.ROOT fixes the separator to a
		// period, so the text parses back with Double.valueOf.
		String format = "#0"; //$NON-NLS-1$
		if (decibit > 0) {
			format += "."; //$NON-NLS-1$
		}
		for (int i = 0; i < decibit; i++) {
			format += "0"; //$NON-NLS-1$
		}

		DecimalFormat df = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Missing or disposed widgets are skipped silently; a registered widget must be a Text for
		// the cast to succeed.
		if (widgetsMap.get(paramNum) != null
				&& !widgetsMap.get(paramNum).isDisposed())
			((Text) widgetsMap.get(paramNum)).setText(df.format(value));
	}
	/**
	 * add modify listener
	 * @param widget
	 * @param paramNum
	 * @param num
	 * @param selection
	 * @param ap_chart
	 */
	private static void addModifylistener(
			final Widget widget, final String paramNum, final int num,
			final String selection, final AmpPhaseChart[] ap_chart) {
		// Attaches the edit handling that fits the widget kind; a Text, Combo or Button gets
		// listeners, any other kind gets none. For a Text the work is split: the modify listener
		// only stores text, while Enter and focus loss check ranges, propagate through
		// buildRelation, rescale other shapes and refresh the chart.
		final ShapeParameterSet shapeParameterSet = DataCenter.getInstance()
				.getShapeParameterSetList().get(num);
		final HashMap<String, Widget> widgetsMap = DataCenter.getInstance()
				.getWidgetsMapList().get(num);

		if (widget instanceof Text) {

			((Text) widget).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// With several shapes open this listener does nothing, so typing neither
					// stores text nor marks a change.
					ShapeKitView view = DataCenter.getInstance().getShapeKitView();
					List<Integer> numOfShapes = view.getNumOfShapes();
					if(numOfShapes.size()>1) {
						return;
					}
					Object value = 0;
					// check parameter type
					if (widgetsMap.get(paramNum) instanceof Text) {
						value = ((Text) (widgetsMap.get(paramNum))).getText();
						String oldvalue = String
								.valueOf(shapeParameterSet
										.getParamValue(paramNum));
						// Marks a real change so the next focus loss is processed; setting text
						// equal to the stored value does not set the flag.
						if (!((Text) e.getSource()).getText().equals(oldvalue)) {
							modifiedValues = true;
						}

						shapeParameterSet.replaceParam(paramNum, value);
					}
				}
			});

			((Text) widget).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						e.doit = false;
						Object value = 0;
						if (widgetsMap.get(paramNum) instanceof Text) {
							Text text = (Text) (widgetsMap.get(paramNum));
							value = text.getText();
							// Text with more than two decimals is rounded for display with the
							// pattern 0.00, e.g. 1.23456 becomes 1.23; shorter text is left as
							// typed.
							if (((String)value).contains(".") //$NON-NLS-1$
									&& ((String) value).substring(
											((String) value).indexOf(".") + 1) //$NON-NLS-1$
											.length() > 2) {
								double num = Double.valueOf((String) value);
								DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)); //$NON-NLS-1$
								String para_Value = df.format(num);
								text.setText(para_Value);
							}
							shapeParameterSet.replaceParam(paramNum, value);
							try {
							// Per-parameter limits: size above 1, sweepwidth_1spulse at least 6,
							// uFactor at least 1.8, bFactor and percentageToBeSmoothed at least 1,
							// lengthForBasicElem above 1, and the other listed names above 0. A
							// failing check shows a warning and stops before propagation or
							// redraw; text that does not parse, such as size 2.5 for
							// Integer.valueOf, stops without a message.
							if ("size".equals(paramNum) && Integer.valueOf((String) value)<= 1) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"size"+Messages.SwtUtils_ValueLimited+">1!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("pulse_length".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"pulse_length"+Messages.SwtUtils_ValueLimited+">0!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("truncationLevel".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"truncationLevel"+Messages.SwtUtils_ValueLimited+">0!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if (("rightLimit".equals(paramNum) || "leftLimit".equals(paramNum)) //$NON-NLS-1$ //$NON-NLS-2$
									&& Double.valueOf((String) value)<= 0) {
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"rightLimit、leftLimit"+Messages.SwtUtils_ValueLimited+">0!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("sweepwidth_1spulse".equals(paramNum) && Double.valueOf((String) value)< 6) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"sweepwidth_1spulse"+Messages.SwtUtils_ValueLimited+">=6!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("uFactor".equals(paramNum) && Double.valueOf((String) value)< 1.8) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"uFactor"+Messages.SwtUtils_ValueLimited+">=1.8!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("bFactor".equals(paramNum) && Double.valueOf((String) value)< 1) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"bFactor"+Messages.SwtUtils_ValueLimited+">=1!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("lengthForBasicElem".equals(paramNum) && Double.valueOf((String) value)<= 1) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"lengthForBasicElem"+Messages.SwtUtils_ValueLimited+">1!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("percentageToBeSmoothed".equals(paramNum) && Double.valueOf((String) value)<1) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"percentageToBeSmoothed"+Messages.SwtUtils_ValueLimited+">=1!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("xi".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"xi"+Messages.SwtUtils_ValueLimited+">0!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("tanK".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"tanK"+Messages.SwtUtils_ValueLimited+">0!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} else if ("powerIndex".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
								MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.SwtUtils_ValueLimitedName+"powerIndex"+Messages.SwtUtils_ValueLimited+">0!"); //$NON-NLS-2$ //$NON-NLS-1$
								return;
							} 
							} catch (NumberFormatException ex) {
								return;
							}
							
							// Propagation runs before the redraw is queued, so the derived fields
							// are already updated when the queued task builds the algorithm.
							buildRelation(num, paramNum);
							ShapeKitView view = DataCenter.getInstance().getShapeKitView();
							List<Integer> numOfShapes = view.getNumOfShapes();
							int combinedSize = 0;
							double combinedPl = 0;
							if(numOfShapes.size()>1) {
								// pulse lengths of the other shapes are scaled by their size relative to the first shape
								ShapeParameterSet shapeParameterSet1 = DataCenter.getInstance()
										.getShapeParameterSetList().get(numOfShapes.get(0));
								// Example: first shape size 512 and pulse_length 1000; a shape of
								// size 256 gets Double.toString(256 / 512.0 * 1000) = 500.0. The
								// other shapes' sizes are parsed with Double.valueOf.
								int size = Integer.valueOf((String) shapeParameterSet1
										.getParamValue("size")); //$NON-NLS-1$
								if(size>combinedSize) {
									combinedSize=size;
								}
								double pl = Double.valueOf((String) shapeParameterSet1
										.getParamValue("pulse_length")); //$NON-NLS-1$  
								if(pl>combinedPl) {
									combinedPl=pl;
								}
								for(int i=1;i<numOfShapes.size();i++) {
									shapeParameterSet1 = DataCenter.getInstance()
											.getShapeParameterSetList().get(numOfShapes.get(i));
									shapeParameterSet1.replaceParam("pulse_length",Double.toString((Double.valueOf((String)shapeParameterSet1.getParamValue("size"))/size)*pl));
								}
							}
							// With a single shape both values stay 0 and are still passed to the
							// view.
							view.setCombinedShapeParas(combinedSize, combinedPl);
							
							
							refreshChart(selection, num);
						} 

					}
				}
			});
			((Text) widget).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {

					// Leaving an unchanged field does nothing. The flag is cleared before the
					// checks, so a rejected value is not processed again on a later focus loss
					// unless it is edited first.
					if (!modifiedValues) {
						return;
					}
					modifiedValues = false;
					Object value = 0;
					// check parameter type
					if (widgetsMap.get(paramNum) instanceof Text) {
						Text text = (Text) (widgetsMap.get(paramNum));
						value = text.getText();
						if (((String)value).contains(".") //$NON-NLS-1$
								&& ((String) value).substring(
										((String) value).indexOf(".") + 1) //$NON-NLS-1$
										.length() > 2) {
							// Unlike the Enter path, the rounded text is also the value that is
							// checked and stored.
							double num = Double.valueOf((String) value);
							DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)); //$NON-NLS-1$
							value = df.format(num);
							text.setText(df.format(num));
						}
						// Same limits as the Enter path, but a failing value is dropped without a
						// warning dialog.
						try {
						if ("size".equals(paramNum) && Integer.valueOf((String) value)<= 1) { //$NON-NLS-1$
							return;
						} else if ("pulse_length".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
							return;
						} else if ("truncationLevel".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
							return;
						} else if (("rightLimit".equals(paramNum) || "leftLimit".equals(paramNum)) //$NON-NLS-1$ //$NON-NLS-2$
								&& Double.valueOf((String) value)<= 0) {
							return;
						} else if ("sweepwidth_1spulse".equals(paramNum) && Double.valueOf((String) value)< 6) { //$NON-NLS-1$
							return;
						} else if ("uFactor".equals(paramNum) && Double.valueOf((String) value)< 1.8) { //$NON-NLS-1$
							return;
						} else if ("bFactor".equals(paramNum) && Double.valueOf((String) value)< 1) { //$NON-NLS-1$
							return;
						} else if ("lengthForBasicElem".equals(paramNum) && Double.valueOf((String) value)<= 1) { //$NON-NLS-1$
							return;
						} else if ("percentageToBeSmoothed".equals(paramNum) && Double.valueOf((String) value)<1) { //$NON-NLS-1$
							return;
						} else if ("xi".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
							return;
						} else if ("tanK".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
							return;
						} else if ("powerIndex".equals(paramNum) && Double.valueOf((String) value)<= 0) { //$NON-NLS-1$
							return;
						} 
						} catch (NumberFormatException ex) {
							return;
						}
						
						
						// Stored only after the checks pass, then propagated and redrawn in the
						// same order as on Enter.
						shapeParameterSet.replaceParam(paramNum, value);
						
						buildRelation(num, paramNum);
						ShapeKitView view = DataCenter.getInstance().getShapeKitView();
						List<Integer> numOfShapes = view.getNumOfShapes();
						if(numOfShapes.size()>1) {
							// pulse lengths of the other shapes are scaled by their size relative to the first shape
							ShapeParameterSet shapeParameterSet1 = DataCenter.getInstance()
									.getShapeParameterSetList().get(numOfShapes.get(0));
							// Same rescaling as the Enter path, with the first shape's size read
							// as a double.
							double size = Double.valueOf((String) shapeParameterSet1
									.getParamValue("size")); //$NON-NLS-1$
							double pl = Double.valueOf((String) shapeParameterSet1
									.getParamValue("pulse_length")); //$NON-NLS-1$
							for(int i=1;i<numOfShapes.size();i++) {
								shapeParameterSet1 = DataCenter.getInstance()
										.getShapeParameterSetList().get(numOfShapes.get(i));
								shapeParameterSet1.replaceParam("pulse_length",Double.toString((Double.valueOf((String)shapeParameterSet1.getParamValue("size"))/size)*pl));
							}
						}

						refreshChart(selection, num);
					} 
				}
			});

		} else if (widget instanceof Combo) {
			((Combo) widget).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Combos react to every text change, including selections, and propagate and
					// redraw at once; a new excitation_type thereby rewrites the rotation angle
					// field.
					Object value = 0;
					if (widgetsMap.get(paramNum) instanceof Combo) {
						value = ((Combo) (widgetsMap.get(paramNum))).getText();
						shapeParameterSet.replaceParam(paramNum, value);
						buildRelation(num, paramNum);
						refreshChart(selection, num);
					}
				}
			});
		} else if (widget instanceof Button) {
			((Button) widget).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object value = 0;
					if (widgetsMap.get(paramNum) instanceof Button) {
						// The Boolean selection is stored as it is, then propagated and redrawn.
						value = ((Button) (widgetsMap.get(paramNum)))
								.getSelection();
						shapeParameterSet.replaceParam(paramNum, value);
						buildRelation(num, paramNum);
						refreshChart(selection, num);
					}
				}
			});
		}
	}
	/**
	 * verify max min
	 * @param e
	 * @param min
	 * @param max
	 */
	public static void verifyMaxMin(VerifyEvent e, double min, double max) {

		// get old text and create new text by using the VerifyEvent.text
		final Text text = (Text) e.getSource();
		// Builds the text the edit would produce and refuses it unless it is empty or parses to a
		// number within min and max inclusive. Example with 0 to 1: 0.5 passes, typing 2 into an
		// empty field is refused, and a lone - or . does not parse and is refused, so negative
		// text cannot be typed character by character.
		final String oldStr = text.getText();
		String newStr = oldStr.substring(0, e.start) + e.text
				+ oldStr.substring(e.end);
		boolean isValid = true;
		try {
			// An empty result is allowed so the field can be cleared.
			if (newStr.equals("")) { //$NON-NLS-1$
				isValid = true;
			} else {
				double n = Double.parseDouble(newStr);
				if (n < min || n > max) {
					isValid = false;
				}
			}
		} catch (NumberFormatException ex) {
			isValid = false;
		}
		if (!isValid) {
			e.doit = false; // disallow the action
		}
	}
	/**
	 * verify float
	 * @param e
	 */
	public static void verifyFloat(VerifyEvent e) {
		// Backspace and Delete always pass, whatever text they leave behind.
		if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {
			e.doit = true;
			return;
		}
		// Assume we don't allow it
		e.doit = false;
		Text text = (Text) e.widget;
		final String textStr = text.getText();
		// Single characters are checked against the current text: a minus only at position 0 when
		// none is present, a period only when none is present and not at position 0, digits
		// anywhere, anything else refused. Example: in 12, typing . at position 2 passes and
		// typing - at position 1 is refused.
		if (e.text.length() == 1) { // e.text is the new input, in any case
									// -- paste or copy, length isn't equals to
									// 1
			final char myChar = e.text.charAt(0);
			if (myChar == '-') { // only one '-' ,the index is 0 , is ok
				if (textStr.indexOf("-") == -1 && e.start == 0) { // allow a leading minus sign //$NON-NLS-1$
					e.doit = true;
				}
			} else if (myChar == '.') {
				if (textStr.indexOf(".") == -1 && e.start != 0) { // only one [.] //$NON-NLS-1$
					e.doit = true;
				}
			} else if (myChar >= 0x30 && myChar <= 0x39) { // let it be
															// [0-9]
				e.doit = true;
			}
			return;
		} else { // in case of paste or copy...
			// Pastes and multi-character replacements pass only if the resulting text parses with
			// Float.valueOf. An empty replacement not made with Backspace or Delete, such as
			// cutting a selection, also lands here, and clearing the whole field that way is
			// refused because an empty string does not parse.
			final StringBuffer buffer = new StringBuffer(textStr);
			try {
				/*
				 * StringBuffer [010-10] -> [0-10] -> 'Float.valueOf' the string
				 * is correct
				 */
				buffer.delete(e.start, e.end).insert(e.start, e.text);
				Float.valueOf(buffer.toString());
				e.doit = true;
			} catch (final NumberFormatException nfe) {
				e.doit = false;
			}
		}
	}

	
	/**
	 * Adds the waveform simulation panel to group once, filled from the current algorithm and
	 * shape, with a button that opens SimulationDialog on the magnetisation data. The group's
	 * openedSim data must hold a Boolean; it blocks a second panel and is reset by the delete
	 * button.
	 */
	public static void createSimView(final Group group) {
		if(group.isDisposed() || (Boolean)group.getData(DataName.openedSim)){
			return;
		}
		
		final Composite simCom = new Composite(group, SWT.NONE);
		// The panel is registered in DataCenter so it can be reached outside this method.
		DataCenter.getInstance().setSimCom(simCom);
		simCom.setLayoutData(new GridData());
		simCom.setLayout(new GridLayout(1, false));
		simCom.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		Composite labelcom = new Composite(simCom,SWT.NONE);
		labelcom.setLayoutData(new GridData());
		labelcom.setLayout(new GridLayout(2, false));
		labelcom.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		Font titlefont = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD); //$NON-NLS-1$
		
		Label simLabel = new Label(labelcom, 1);
		GridData data = new GridData();
		simLabel.setLayoutData(data);
		simLabel.setText(Messages.Waveform_Simulation);
		simLabel.setFont(titlefont);
		simLabel.setBackground(Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color()));
		// delete button
		Button DeletBt = new Button(labelcom, SWT.PUSH);
		DeletBt.setImage(ShapekitUtil.getIcon16Info("delete.png"));//$NON-NLS-1$
		DeletBt.setToolTipText("delete");//$NON-NLS-1$
		DeletBt.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only this panel is disposed; clearing the flag lets a later call build it again.
				simCom.dispose();
				// allow the simulation view to be created again
				group.setData(DataName.openedSim, false);
				DataCenter.getInstance().getShapeKitView().adjustPanelSize();
			}
		});		
	
		
		String pulselength = ""; //$NON-NLS-1$
		String rotationangle = ""; //$NON-NLS-1$
		ShapeParameterSet shapeParameterSet = null;
		Shapes algo = DataCenter.getInstance().getCurrentAlgo();
		// For a cut spectrogram the pulse length comes from the algorithm and the rotation angle
		// from the shape at the algorithm's max ID, mapped through the current shape numbers.
		if (algo instanceof CutSpectrogram_New) {
			CutSpectrogram_New c = (CutSpectrogram_New) algo;
			pulselength = String.valueOf(c.getPulseLengthToShow());
			int[] nums = DataCenter.getInstance().getCurrentShapeNum();
			shapeParameterSet = DataCenter.getInstance()
					.getShapeParameterSetList().get(nums[c.getMaxID()]);
			rotationangle = (String) (shapeParameterSet.getParamValue("rotationAngle")); //$NON-NLS-1$
		} else {
			// Otherwise the first current shape supplies both values; with no current shape number
			// the method returns after the title row has been built, without setting openedSim.
			int[] nums = DataCenter.getInstance().getCurrentShapeNum();
			if (nums.length == 1) {
				shapeParameterSet = DataCenter.getInstance()
						.getShapeParameterSetList().get(nums[0]);
			} else if (nums.length > 1) {
				shapeParameterSet = DataCenter.getInstance()
						.getShapeParameterSetList().get(nums[0]);
			}
			if (shapeParameterSet == null) {
				return;
			}
			pulselength = (String) (shapeParameterSet
					.getParamValue("pulse_length")); //$NON-NLS-1$
			rotationangle = (String) (shapeParameterSet.getParamValue("rotationAngle")); //$NON-NLS-1$

			String shapeName = DataCenter.getInstance().getActiveShapename();
			// For Wurst2 the shown pulse length is twenty times the stored one.
			if ("Wurst2".equals(shapeName)) //$NON-NLS-1$
				pulselength = String.valueOf(Double.valueOf(pulselength) * 20);
		}

		Composite paramCompo = new Composite(simCom, SWT.NONE);
		paramCompo.setLayoutData(new GridData());
		paramCompo.setLayout(new GridLayout(4, false));
		paramCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		List<HashMap<String, Widget>> widgetsMapList = DataCenter.getInstance().getWidgetsMapList();

		createParamLabel(paramCompo, SWT.NONE, 180,
				Messages.SimulationView_Pulselength);
		// The overload with a key registers the field in widget map 0 and also stores the value in
		// shape 0's parameter set.
		Text shaped_pulse_lengthV = createParamText(paramCompo, 2056,
				pulselength, "sim_shaped_pulse_length", 0, null); //$NON-NLS-1$
		widgetsMapList.get(0).put("sim_shaped_pulse_length",
				shaped_pulse_lengthV); //$NON-NLS-1$

		createParamLabel(paramCompo, SWT.NONE, 180,
				Messages.SimulationView_yB1max);
		// The key-less overload registers nothing, so the explicit put is what lets setValue
		// update sim_yB1max after later redraws.
		Text gammaB1maxV = createParamText(paramCompo, 2056, 
				String.valueOf(DataCenter.getInstance().getGammaB1()));
		widgetsMapList.get(0).put("sim_yB1max", gammaB1maxV); //$NON-NLS-1$

		createParamLabel(paramCompo, SWT.NONE, 180,
				Messages.SimulationView_RotationAngle);

		Text rotation_angleV = createParamText(paramCompo, 2056,
				rotationangle, "sim_rotation_angle", 0, null); //$NON-NLS-1$
		widgetsMapList.get(0).put("sim_rotation_angle", rotation_angleV); //$NON-NLS-1$

		createParamLabel(paramCompo, SWT.NONE, 180,
				Messages.SimulationView_Corresp90squarepulse);
		Text corresp_90_square_pulseV = createParamText(paramCompo,
				2056, String.valueOf(DataCenter.getInstance()
						.getCorresp_90_square_pulse()));
		// Registered by hand for the same reason, under the key setValuesOnView writes after each
		// single-shape redraw.
		widgetsMapList.get(0).put("sim_corresp_90_square_pulse",
				corresp_90_square_pulseV); //$NON-NLS-1$

		Button simButton = new Button(paramCompo, SWT.CENTER | SWT.PUSH);
		simButton.setLayoutData(new GridData());
		simButton.setText("Start NMR-SIM"); //$NON-NLS-1$
		
		simButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Shapes algo = DataCenter.getInstance().getCurrentAlgo();
				if (algo != null) {
					double[][] mxyz = null;
					// Magnetisation data is recomputed only when the algorithm reports that it is
					// needed, with the calculation matching its process status, and is cached in
					// DataCenter; otherwise the cached data is reused. A status outside the four
					// cases leaves mxyz null.
					boolean needReCalc = algo.isNeedReCalc();
					if (needReCalc) {
						switch (algo.getProcessStatus()) {
						case NORMAL:
							mxyz = algo.calcMxyz(null, NMRGlobal.getInstance().isSpecReverse());
							break;
						case SINGLE:
							mxyz = algo.calcMxyzSingle(null, NMRGlobal.getInstance().isSpecReverse());
							break;
						case MUTIPLE:
							mxyz = algo.calcMxyzMutiple(null, NMRGlobal.getInstance().isSpecReverse());
							break;
						case COMBINED:
							mxyz = algo.calcMxyzForCombined(null, NMRGlobal.getInstance().isSpecReverse());
							break;
						default:
							break;
						}
						DataCenter.getInstance().setMxyz(mxyz);
					} else {
						mxyz = DataCenter.getInstance().getMxyz();
					}
					SimulationDialog dialog = new SimulationDialog(group.getShell(),mxyz);
					dialog.open();
				}
				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// The flag is set only after the panel is complete; layouts on three levels let the new
		// panel resize the group and its containers before the view adjusts its panel size.
		group.setData(DataName.openedSim, true);
		group.layout();
		group.getParent().layout();
		group.getParent().getParent().layout();
		DataCenter.getInstance().getShapeKitView().adjustPanelSize();
	}
	
	/**
	 * when importShape, create shape view
	 * @param openedShapes
	 * @param plist
	 * @param selectShape
	 * @param amplitude
	 * @param phase
	 * @param shapetype
	 */
	public static void createOpenedShape(String[] openedShapes,List<List<String[]>> plist,List<Text> selectShape,double[] amplitude,double[] phase,String shapetype){
		// delete all created shape containers
		List<Composite> paramCompoList = DataCenter.getInstance().getParamCompoList();
		// Removes every existing shape container together with the composite stored under its
		// title data before rebuilding from the imported lists.
		for (Composite paramcom : paramCompoList) {
			if (paramcom != null && !paramcom.isDisposed()) {
				((Composite) paramcom.getData("title")).dispose(); //$NON-NLS-1$
				paramcom.dispose();
			}
		}
		// Maps each parameter name to its display label at index 0 and its widget kind at index 1;
		// every imported name other than rB1maxhz needs an entry.
		Map<String, String[]> map = ShapekitUtil.getParamInfoFromXml();

		//draw chart
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		// The imported amplitude and phase are drawn directly, without a computed algorithm.
		ap_chart[0].drawLine(amplitude, "amplitude", new Range(-1, 101)); //$NON-NLS-1$
		ap_chart[1].drawLine(phase, "phase", new Range(-1, 361)); //$NON-NLS-1$
		
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		int[] nums = new int[plist.size()];
		for (int i = 0; i < plist.size(); i++) {
			List<String[]> list = plist.get(i);
			String openedShape = openedShapes[i];
			if(openedShape == null||openedShape.isEmpty()) {
				openedShape = "unkown shape";
			}
			// ShapeHandler.flag is cleared only while the shape view is created and restored right
			// after.
			ShapeHandler.flag = false;
			// The returned num indexes selectShape, the container list and the DataCenter lists
			// for this shape; the last argument marks cut_spec imports.
			int num = view.createOneShapeView(openedShape, true,shapetype.equals("cut_spec"));
			nums[i] = num;
			ShapeHandler.flag = true;
			
			Text selectShapeText = selectShape.get(num);
			Composite paramCompo = paramCompoList.get(num);

			Label paramsetLabel = new Label(paramCompo, SWT.CENTER);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			paramsetLabel.setLayoutData(data);
			paramsetLabel.setText(Messages.Waveform_paraSettings);
			paramsetLabel.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.BOLD)); //$NON-NLS-1$
			paramsetLabel.setBackground(Display.getCurrent()
					.getSystemColor(DataCenter.getInstance().getSmall_title_color()));
			// These flags send getSingleShapeAlgo down the normal path and mark the panel as
			// loaded from a file under its shape name.
			paramCompo.setData(DataName.openedAnlyze, null);
			paramCompo.setData(DataName.openedSingle, false);
			paramCompo.setData(DataName.openedMutiple, false);
			paramCompo.setData(DataName.fromFile, true);
			paramCompo.setData(DataName.openedShape, openedShape);
			
			// A shape without parameters shows NONE and gets no editors and no chart refresh.
			if (list == null || list.isEmpty()) {
				if (selectShapeText != null && !selectShapeText.isDisposed()) {
					selectShapeText.setText("NONE");
				}
				paramCompo.layout();
				paramCompo.getParent().layout();
				paramCompo.getParent().getParent().layout();
				continue;
			}

			Composite paramCompo2 = new Composite(paramCompo, SWT.NONE);
			paramCompo2.setLayoutData(new GridData());
			paramCompo2.setLayout(new GridLayout(4, false));
			paramCompo2.setBackground(Display.getCurrent()
					.getSystemColor(SWT.COLOR_WHITE));

			
			// Names are collected in input order for DataCenter's paramNums; rB1maxhz gets neither
			// an editor nor a slot, so when it is present the array keeps a trailing null slot.
			String[] paramNums = new String[list.size()];
			int count = 0;
			for (String[] strs : list) {
				String paramNum = strs[0];
				if ("rB1maxhz".equals(paramNum)) { //$NON-NLS-1$
					continue;
				}
				paramNums[count++] = paramNum;
				String value = strs[1];
				createParamLabel(paramCompo2, SWT.NONE, 180, map
						.get(paramNum)[0]);
				boolean isCutSpec = false;
				// text becomes a bordered editor, read-only for cut_spec imports; text_readOnly
				// uses a fixed style; combo offers a fixed list for excitation_mode or
				// excitation_type, and other combo names get no widget; bool becomes a checkbox,
				// selected only for the exact string true.
				if (map.get(paramNum)[1].equals("text")) { //$NON-NLS-1$
					int type = SWT.BORDER;
					if(shapetype.equals("cut_spec")) {
						type |= SWT.READ_ONLY;
						isCutSpec = true;
					}
					createParamText(paramCompo2, type, value, paramNum, num, openedShape);
				} else if (map.get(paramNum)[1].equals("text_readOnly")) {//$NON-NLS-1$
					createParamText(paramCompo2, 2056, value, paramNum, num, openedShape);
				} else if (map.get(paramNum)[1].equals("combo")) {//$NON-NLS-1$
					if (paramNum.equals("excitation_mode")) {//$NON-NLS-1$
						createParamCombo(paramCompo2, SWT.READ_ONLY, value,
								paramNum, new String[] { "Excitation", "Inversion", //$NON-NLS-1$ //$NON-NLS-2$
										"Refocussing", "Universal", //$NON-NLS-1$ //$NON-NLS-2$
										"Universal180", "Decoupling", "Adiabatic", //$NON-NLS-1$ //$NON-NLS-2$
										"CompositeAdiabatic", "Bip", "Gradient" }, //$NON-NLS-1$ //$NON-NLS-2$
								num, openedShape, isCutSpec);
					} else if (paramNum.equals("excitation_type")) {//$NON-NLS-1$
						createParamCombo(paramCompo2, SWT.READ_ONLY, value,
								paramNum, new String[] { "Excitation", "Inversion", //$NON-NLS-1$ //$NON-NLS-2$
										"Refocussing", }, num, openedShape, isCutSpec); //$NON-NLS-1$
					}
				} else if (map.get(paramNum)[1].equals("bool")) {//$NON-NLS-1$
					if (value.equals("true")) { //$NON-NLS-1$
						createCheckBox(paramCompo2, paramNum, true, num,
								openedShape);
					} else {
						createCheckBox(paramCompo2, paramNum, false, num,
								openedShape);
					}
				}

			}
			DataCenter.getInstance().getParamNums().set(num, paramNums);
			// Cut-spectrogram shapes are not redrawn one by one; their single algorithm is built
			// after the loop.
			if(!shapetype.equals("cut_spec")) {
				refreshChart(openedShape, num); 
			}
			paramCompo.layout();
			paramCompo.getParent().layout();
			paramCompo.getParent().getParent().layout();
		}
		if(shapetype.equals("cut_spec")) {
			// The excitation settings are read by key; keys not present leave their defaults of 0
			// or null.
			HashMap<String, Object> excParams = DataCenter.getInstance()
					.getExcParams();

			int size = 0;
			double frqb = 0, frqohz = 0;
			String[] shapes = null;
			double[] leftLimits = null;
			double[] rightLimits = null;
			double[] initialphase = null;
			int[] rotation_type = null;
			int aglinment=0;
			for (String key : excParams.keySet()) {
				Object o = excParams.get(key);
				if (key.equals("size"))
					size = (Integer) o;
				else if (key.equals("shape"))
					shapes = (String[]) o;
				else if (key.equals("frqohz"))
					frqohz = (Double) o;
				else if (key.equals("frqb"))
					frqb = (Double) o;
				else if (key.equals("leftLimits"))
					leftLimits = (double[]) o;
				else if (key.equals("rightLimits"))
					rightLimits = (double[]) o;
				else if (key.equals("initialphase"))
					initialphase = (double[]) o;
				else if (key.equals("rotation_type"))
					rotation_type = (int[]) o;
				else if(key.equals("aglinment")){
					aglinment=(Integer)o;
				}
			}

			CutSpectrogram_New currentAlgo = new CutSpectrogram_New();
			currentAlgo.get_process_spectra_excitation(size, frqb, frqohz, leftLimits,
					rightLimits, initialphase, rotation_type, shapes,aglinment,NMRGlobal
					.getInstance().isSpecReverse());
			// Each shape view gets the algorithm's offset at the same position as its entry in
			// nums.
			double[] offset = currentAlgo.getOffset();
			for(int i = 0 ; i < nums.length;i++) {
				view.setOffset(nums[i], offset[i]);
			}
			DataCenter.getInstance().setCurrentAlgo(currentAlgo);
		} else {
			// Other imports build one algorithm from the first shape only, in normal, single or
			// multiple mode depending on shapetype.
			String openedShape = openedShapes[0];
			ShapeParameterSet shapeParameterSet = DataCenter
					.getInstance().getShapeParameterSetList()
					.get(nums[0]);
			Shapes.ProcessStatus status = Shapes.ProcessStatus.NORMAL;
			double[][] multiplevalues = null;
			// Copies the saved single-modulation values from DataCenter into the first shape's
			// parameter set before the single-modulation view is created.
			if (shapetype.equals("single")) {
				status = Shapes.ProcessStatus.SINGLE;
	
				HashMap<String, Object> paramsmap = DataCenter
						.getInstance().getSingleParams();
				String Initial_offset_phase = (String) paramsmap
						.get(DataName.Initial_offset_phase);
				String offset_phase_alignment = (String) paramsmap
						.get(DataName.offset_phase_alignment);
				String offset = (String) paramsmap.get(DataName.offset);
				String pulselength = (String) paramsmap.get(DataName.pulselength);
	
				shapeParameterSet.putParam("single_modulation_Initial_offset_phase",//$NON-NLS-1$
						Initial_offset_phase);
				shapeParameterSet.putParam("single_modulation_offset_phase_alignment",//$NON-NLS-1$
						offset_phase_alignment);
				shapeParameterSet.putParam("single_modulation_offset", offset);
				shapeParameterSet.putParam("single_modulation_pulselength",//$NON-NLS-1$
						pulselength);
	
				MenuUtils.createSingleModulationView(nums[0],
						selectShape.get(nums[0]), true);
			} else if (shapetype.equals("multiple")) {//$NON-NLS-1$
				// The multiple mode takes its alignment and its [column][row] table from
				// DataCenter's multiple params; the alignment must be stored as an Integer.
				status = Shapes.ProcessStatus.MUTIPLE;
	
				HashMap<String, Object> paramsmap = DataCenter
						.getInstance().getMultipleParams();
				int aglinment = (Integer) paramsmap.get(DataName.aglinment);
				shapeParameterSet.putParam("single_modulation_offset_phase_alignment",//$NON-NLS-1$
						String.valueOf(aglinment));
				double[][] freq_phase_scaling = (double[][]) paramsmap
						.get(DataName.freq_phase_scaling);
				multiplevalues = freq_phase_scaling;
	
				MenuUtils.createMultipleModulationView(nums[0],
						selectShape.get(nums[0]), true);
			}
			// Integrate-shape mode is always off for imported shapes.
			Shapes currentAlgo = ShapekitUtil.getAlgorithmBySelection(openedShape,
					shapeParameterSet, status,
					multiplevalues, false);
			DataCenter.getInstance().setCurrentAlgo(currentAlgo);
		}
		
		// Current shape numbers follow import order; the view then renumbers its shapes and
		// resizes.
		DataCenter.getInstance().setCurrentShapeNum(nums);
		view.sortOrderNumber();
		view.adjustPanelSize();
	}

}
