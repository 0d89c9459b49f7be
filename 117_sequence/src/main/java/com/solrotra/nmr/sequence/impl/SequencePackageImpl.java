/*
 * Builds and registers the Ecore metamodel for the sequence model. It holds 36 classes and two
 * enums that describe sequences, their channels, phase tables, nested slices, and timed elements
 * such as pulses, delays, gradients and acquisitions. The static init method is the entry point:
 * it obtains one package instance and runs createPackageContents to make the bare classes,
 * attributes and references. It then runs initializePackageContents to name them, link supertypes
 * and set types, defaults and multiplicities, and finally freezes the package and registers it
 * under its namespace URI. Each feature getter reads a fixed position in its class's local feature
 * list, so those positions must stay in step with the creation order, and flags make each building
 * step run at most once.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.CompositePulse;
import com.solrotra.nmr.sequence.ControlSlice;
import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.DecOn;
import com.solrotra.nmr.sequence.DecTemp;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.ExternOut;
import com.solrotra.nmr.sequence.Gf;
import com.solrotra.nmr.sequence.Gp;
import com.solrotra.nmr.sequence.GradBlank;
import com.solrotra.nmr.sequence.GradUnBlank;
import com.solrotra.nmr.sequence.Gradient;
import com.solrotra.nmr.sequence.Gs;
import com.solrotra.nmr.sequence.Gx;
import com.solrotra.nmr.sequence.Gy;
import com.solrotra.nmr.sequence.Gz;
import com.solrotra.nmr.sequence.HardLoop;
import com.solrotra.nmr.sequence.If;
import com.solrotra.nmr.sequence.Loop;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapeGradient;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.Shim;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.Stage;
import com.solrotra.nmr.sequence.SweepFreqPulse;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class SequencePackageImpl extends EPackageImpl implements SequencePackage {
	/**
	 * Holds the metaclass for sequences. Like every EClass and EEnum field below, it stays null
	 * until createPackageContents assigns it, so a class getter called before that step returns
	 * null.
	 */
	private EClass sequenceEClass = null;

	private EClass pulseEClass = null;

	private EClass rfDetectEClass = null;

	private EClass sweepFreqPulseEClass = null;

	private EClass acquireEClass = null;

	private EClass gfEClass = null;

	private EClass gpEClass = null;

	private EClass gsEClass = null;

	private EClass slicesEClass = null;

	private EClass sliceEClass = null;

	private EClass loopEClass = null;

	private EClass delayEClass = null;

	private EClass gxEClass = null;

	private EClass gzEClass = null;

	private EClass gyEClass = null;

	private EClass controlSliceEClass = null;

	private EClass channelsEClass = null;

	private EClass channelEClass = null;

	private EClass elementEClass = null;

	private EClass abstractSliceEClass = null;

	private EClass phaseTableEClass = null;

	private EClass phaseTablesEClass = null;

	private EClass ifEClass = null;

	private EClass stageEClass = null;

	private EClass compositePulseEClass = null;

	private EClass gradientEClass = null;

	private EClass shapeGradientEClass = null;

	private EClass shapePulseEClass = null;

	private EClass shimEClass = null;

	private EClass gradUnBlankEClass = null;

	private EClass gradBlankEClass = null;

	private EClass decOnEClass = null;

	private EClass decOffEClass = null;

	private EClass externOutEClass = null;

	private EClass decTempEClass = null;

	private EClass hardLoopEClass = null;

	/**
	 * Enum metaobject for element alignment. It is created with classifier ID 36, after all
	 * classes, and receives its three literals in initializePackageContents.
	 */
	private EEnum alignEEnum = null;

	/**
	 * Enum metaobject for channel types, classifier ID 37; it becomes the type of the Channel type
	 * attribute.
	 */
	private EEnum channelTypeEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see #init()
	 */
	private SequencePackageImpl() {
		// Hands the namespace URI and the shared factory instance to EPackageImpl. The constructor
		// is private, so new instances come only from init, which adds the creation,
		// initialization and registration steps.
		super("sequence.nmr.solrotra.com", SequenceFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by all callers. Once it is set, every later init call skips building
	 * and returns whatever the global registry holds for the URI.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * <p>Invocation of this method will not affect a package that has
	 * already been initialized.
	 * @return the singleton instance of the package
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static SequencePackage init() {
		// Later calls go through getEPackage, which resolves a registered descriptor into its
		// package if needed, instead of building a second package.
		if (isInited) return (SequencePackage)EPackage.Registry.INSTANCE.getEPackage("sequence.nmr.solrotra.com");

		// Obtain or create and register package
		SequencePackageImpl theSequencePackage = (SequencePackageImpl)(EPackage.Registry.INSTANCE.get("sequence.nmr.solrotra.com") instanceof SequencePackageImpl ? EPackage.Registry.INSTANCE.get("sequence.nmr.solrotra.com") : new SequencePackageImpl());

		// The line above reuses a registry entry only when it already is an instance of this
		// class; a descriptor or any other object leads to a fresh package. The flag is set before
		// the two building steps, so a call to init made while they run takes the early return
		// instead of starting another build.
		isInited = true;

		// Create package meta-data objects
		theSequencePackage.createPackageContents();

		// Initialize created meta-data
		theSequencePackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theSequencePackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("sequence.nmr.solrotra.com", theSequencePackage);
		// At this point the registry entry points at this frozen instance, replacing any
		// descriptor that was stored under the same URI.
		return theSequencePackage;
	}

	/**
	 * Class getters return the field set in createPackageContents. Feature getters cast an entry
	 * of getEStructuralFeatures, which lists only the features a class declares itself, in
	 * creation order, and never inherited ones.
	 */
	@Override
	public EClass getSequence() {
		return sequenceEClass;
	}

	@Override
	public EAttribute getSequence_Name() {
		// Sequence has no supertype, so its local positions equal the feature IDs passed in
		// createPackageContents. Name is 0, dimension 1, dimfn 2, the three references 3 to 5, and
		// the two description attributes 6 and 7.
		return (EAttribute)sequenceEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getSequence_Description() {
		// Position 6 rather than 1 because the description attributes were created after the three
		// references; the getter order in this file does not follow the feature order.
		return (EAttribute)sequenceEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getSequence_Description_zh_CN() {
		return (EAttribute)sequenceEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EReference getSequence_Channels() {
		// The cast to EReference holds because position 3 was made with createEReference.
		// Reordering attributes and references in createPackageContents would make these casts
		// throw ClassCastException.
		return (EReference)sequenceEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getSequence_Slices() {
		return (EReference)sequenceEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EReference getSequence_PhaseTables() {
		return (EReference)sequenceEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getSequence_Dimension() {
		// Dimension is the second feature created for sequenceEClass, so it sits at position 1
		// even though its getter appears after the reference getters.
		return (EAttribute)sequenceEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getSequence_Dimfn() {
		return (EAttribute)sequenceEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getPulse() {
		return pulseEClass;
	}

	@Override
	public EAttribute getPulse_Power() {
		// Pulse inherits channel and align from Element, which hold feature IDs 0 and 1, so its
		// own attributes were created as IDs 2 to 5. Locally they sit at 0 to 3: offset, for
		// example, is feature ID 5 minus the two inherited features, giving position 3.
		return (EAttribute)pulseEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getPulse_Phase() {
		return (EAttribute)pulseEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getPulse_Offset() {
		return (EAttribute)pulseEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getRfDetect() {
		return rfDetectEClass;
	}

	@Override
	public EAttribute getRfDetect_Duration() {
		// RfDetect likewise created seven attributes with IDs 2 to 8. They sit locally at 0 to 6
		// in the order duration, power, phase, offset, pulsetime, shape, acqpoint.
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getRfDetect_Power() {
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getRfDetect_Phase() {
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getRfDetect_Offset() {
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getRfDetect_Pulsetime() {
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getRfDetect_Shape() {
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getRfDetect_Acqpoint() {
		return (EAttribute)rfDetectEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getPulse_Duration() {
		// Listed after the RfDetect getters but reads Pulse position 0, the first attribute
		// created for pulseEClass, at feature ID 2.
		return (EAttribute)pulseEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getSweepFreqPulse() {
		return sweepFreqPulseEClass;
	}

	@Override
	public EAttribute getSweepFreqPulse_Power() {
		// SweepFreqPulse also extends Element: its IDs 2 to 8 map to local positions 0 to 6, so
		// power, created with ID 3, is at position 1.
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getSweepFreqPulse_Phase() {
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getSweepFreqPulse_Freq() {
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getSweepFreqPulse_Bandwidth() {
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getSweepFreqPulse_Freqnum() {
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getSweepFreqPulse_Sweeptime() {
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getSweepFreqPulse_Duration() {
		return (EAttribute)sweepFreqPulseEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getAcquire() {
		return acquireEClass;
	}

	@Override
	public EAttribute getAcquire_Phase() {
		// Acquire's five attributes came from IDs 2 to 6. Phase has ID 3 and so position 1; points
		// has ID 4 and position 2.
		return (EAttribute)acquireEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getAcquire_Points() {
		return (EAttribute)acquireEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getAcquire_Filterholdon() {
		return (EAttribute)acquireEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getAcquire_Filterreset() {
		return (EAttribute)acquireEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getAcquire_Duration() {
		return (EAttribute)acquireEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getGf() {
		// Gf, Gp, Gs and the Gx, Gy and Gz classes below declare no features of their own. They
		// extend Gradient and inherit duration and amplitude from it, whose feature objects
		// getGradient_Duration and getGradient_Amplitude return.
		return gfEClass;
	}

	@Override
	public EClass getGp() {
		return gpEClass;
	}

	@Override
	public EClass getGs() {
		return gsEClass;
	}

	@Override
	public EClass getSlices() {
		return slicesEClass;
	}

	@Override
	public EReference getSlices_Slices() {
		// Slices declares one reference, so it sits at position 0. Its type is AbstractSlice, so
		// the list can hold a Slice, a Stage or any ControlSlice subclass.
		return (EReference)slicesEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getSlice() {
		return sliceEClass;
	}

	@Override
	public EReference getSlice_Elements() {
		// Slice's only local feature is its Elements containment, at position 0, since
		// AbstractSlice declares no features.
		return (EReference)sliceEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getLoop() {
		return loopEClass;
	}

	@Override
	public EAttribute getLoop_Count() {
		// Loop extends ControlSlice, whose Slices reference took feature ID 0. Count and index
		// were therefore created as IDs 1 and 2 and sit at local positions 0 and 1.
		return (EAttribute)loopEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getLoop_Index() {
		return (EAttribute)loopEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getDelay() {
		return delayEClass;
	}

	@Override
	public EAttribute getDelay_Duration() {
		return (EAttribute)delayEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getGx() {
		return gxEClass;
	}

	@Override
	public EClass getGz() {
		return gzEClass;
	}

	@Override
	public EClass getGy() {
		return gyEClass;
	}

	@Override
	public EClass getControlSlice() {
		return controlSliceEClass;
	}

	@Override
	public EReference getControlSlice_Slices() {
		// ControlSlice declares the Slices reference at ID 0. Loop, If and HardLoop inherit it,
		// which is why their own attributes start at ID 1.
		return (EReference)controlSliceEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getChannels() {
		return channelsEClass;
	}

	@Override
	public EReference getChannels_Channel() {
		// Channels declares just the containment list of Channel objects.
		return (EReference)channelsEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getChannel() {
		return channelEClass;
	}

	@Override
	public EAttribute getChannel_Type() {
		// Channel has no supertype, so its IDs 0 to 3 equal its positions: type, name, id,
		// decmode.
		return (EAttribute)channelEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getChannel_Name() {
		// Name is position 1, after type; it is a different feature object from Sequence's name
		// even though both are called name.
		return (EAttribute)channelEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getChannel_Id() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getChannel_Decmode() {
		return (EAttribute)channelEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getElement() {
		return elementEClass;
	}

	@Override
	public EAttribute getElement_Channel() {
		// Element's channel and align take IDs 0 and 1. Every class that extends Element, directly
		// or through Gradient, starts its own IDs at 2, so adding a feature to Element means
		// renumbering the IDs of all those classes.
		return (EAttribute)elementEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getElement_Align() {
		return (EAttribute)elementEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getAbstractSlice() {
		return abstractSliceEClass;
	}

	@Override
	public EClass getPhaseTable() {
		return phaseTableEClass;
	}

	@Override
	public EAttribute getPhaseTable_Id() {
		// PhaseTable has no supertype: id sits at 0 and value at 1.
		return (EAttribute)phaseTableEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getPhaseTable_Value() {
		return (EAttribute)phaseTableEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getPhaseTables() {
		return phaseTablesEClass;
	}

	@Override
	public EReference getPhaseTables_PhaseTable() {
		// PhaseTables holds the containment list of PhaseTable entries.
		return (EReference)phaseTablesEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getIf() {
		return ifEClass;
	}

	@Override
	public EAttribute getIf_Condition() {
		// If inherits Slices at ID 0, so its condition was created as ID 1 and sits at local
		// position 0.
		return (EAttribute)ifEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Stage declares no features of its own. It extends AbstractSlice, so it can appear in any
	 * Slices or ControlSlice list.
	 */
	@Override
	public EClass getStage() {
		return stageEClass;
	}

	@Override
	public EClass getCompositePulse() {
		return compositePulseEClass;
	}

	@Override
	public EAttribute getCompositePulse_Power() {
		// CompositePulse used IDs 2 to 6 for duration, power, phase, offset and shape, which sit
		// at local positions 0 to 4.
		return (EAttribute)compositePulseEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getCompositePulse_Phase() {
		return (EAttribute)compositePulseEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getCompositePulse_Offset() {
		return (EAttribute)compositePulseEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getCompositePulse_Shape() {
		return (EAttribute)compositePulseEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getCompositePulse_Duration() {
		return (EAttribute)compositePulseEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getGradient() {
		return gradientEClass;
	}

	@Override
	public EAttribute getGradient_Amplitude() {
		// Gradient extends Element, so duration and amplitude were created as IDs 2 and 3 and sit
		// at 0 and 1. Gf, Gp, Gs, Gx, Gy and Gz add nothing, so this getter also returns the
		// amplitude feature that instances of those six classes carry.
		return (EAttribute)gradientEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getGradient_Duration() {
		return (EAttribute)gradientEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getShapeGradient() {
		return shapeGradientEClass;
	}

	@Override
	public EAttribute getShapeGradient_Amplitude() {
		// ShapeGradient extends Element directly, not Gradient. It declares its own duration,
		// amplitude and shape at positions 0 to 2, and these are separate feature objects from
		// Gradient's.
		return (EAttribute)shapeGradientEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getShapeGradient_Shape() {
		return (EAttribute)shapeGradientEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getShapeGradient_Duration() {
		return (EAttribute)shapeGradientEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getShapePulse() {
		return shapePulseEClass;
	}

	@Override
	public EAttribute getShapePulse_Power() {
		// ShapePulse's five attributes, IDs 2 to 6, follow the same order as CompositePulse's:
		// duration, power, phase, offset, shape.
		return (EAttribute)shapePulseEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getShapePulse_Phase() {
		return (EAttribute)shapePulseEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getShapePulse_Offset() {
		return (EAttribute)shapePulseEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getShapePulse_Shape() {
		return (EAttribute)shapePulseEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getShapePulse_Duration() {
		return (EAttribute)shapePulseEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getShim() {
		return shimEClass;
	}

	@Override
	public EAttribute getShim_Shimchannel() {
		// Shim's IDs 2 to 4 give duration at 0, shimchannel at 1 and shimvalue at 2.
		return (EAttribute)shimEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getShim_Shimvalue() {
		return (EAttribute)shimEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getShim_Duration() {
		return (EAttribute)shimEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getGradUnBlank() {
		return gradUnBlankEClass;
	}

	@Override
	public EAttribute getGradUnBlank_Duration() {
		// GradUnBlank and GradBlank each declare one attribute, duration, created at ID 2 and read
		// at local position 0.
		return (EAttribute)gradUnBlankEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getGradBlank() {
		return gradBlankEClass;
	}

	@Override
	public EAttribute getGradBlank_Duration() {
		return (EAttribute)gradBlankEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getDecOn() {
		return decOnEClass;
	}

	@Override
	public EAttribute getDecOn_Power() {
		// DecOn has no duration. Its four attributes, IDs 2 to 5, are power 0, phase 1, offset 2
		// and shape 3, so unlike the pulse classes its power sits at position 0.
		return (EAttribute)decOnEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getDecOn_Phase() {
		return (EAttribute)decOnEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getDecOn_Offset() {
		return (EAttribute)decOnEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getDecOn_Shape() {
		return (EAttribute)decOnEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * DecOff and DecTemp declare no features beyond the channel and align they inherit from
	 * Element.
	 */
	@Override
	public EClass getDecOff() {
		return decOffEClass;
	}

	@Override
	public EClass getExternOut() {
		return externOutEClass;
	}

	@Override
	public EAttribute getExternOut_Port0() {
		// ExternOut's IDs 2 to 4 give duration at 0, port0 at 1 and port1 at 2; its duration
		// getter appears further down.
		return (EAttribute)externOutEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getExternOut_Port1() {
		return (EAttribute)externOutEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getDecTemp() {
		return decTempEClass;
	}

	@Override
	public EClass getHardLoop() {
		return hardLoopEClass;
	}

	@Override
	public EAttribute getHardLoop_Count() {
		// HardLoop inherits Slices at ID 0 from ControlSlice; its count was created as ID 1 and
		// sits at local position 0. Unlike Loop, it has no index attribute.
		return (EAttribute)hardLoopEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getExternOut_Duration() {
		return (EAttribute)externOutEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EEnum getAlign() {
		// The enum getters return the EEnum fields, which also serve as attribute types: Align
		// types Element.align and ChannelType types Channel.type.
		return alignEEnum;
	}

	@Override
	public EEnum getChannelType() {
		return channelTypeEEnum;
	}

	@Override
	public SequenceFactory getSequenceFactory() {
		// Returns the factory passed to the constructor, fetched through EPackageImpl and cast
		// back to the model's factory interface.
		return (SequenceFactory)getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents. It is an instance field, unlike the static guard used by init.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// Returning early on later calls stops the classes and features from being created again,
		// which would append duplicates to the classifier and feature lists and shift the
		// positions the getters read.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		sequenceEClass = createEClass(0);
		// createEClass appends a class to the package's classifier list, and createEAttribute or
		// createEReference appends to the owner's local feature list, so the order of these calls
		// fixes the positions the getters read. The number passed is the feature ID, which counts
		// inherited features as well.
		createEAttribute(sequenceEClass, 0);
		createEAttribute(sequenceEClass, 1);
		createEAttribute(sequenceEClass, 2);
		createEReference(sequenceEClass, 3);
		createEReference(sequenceEClass, 4);
		createEReference(sequenceEClass, 5);
		createEAttribute(sequenceEClass, 6);
		createEAttribute(sequenceEClass, 7);

		pulseEClass = createEClass(1);
		// Starts at 2 although Pulse has no supertype yet. Element is attached only in
		// initializePackageContents, but these IDs already leave 0 and 1 for its channel and
		// align.
		createEAttribute(pulseEClass, 2);
		createEAttribute(pulseEClass, 3);
		createEAttribute(pulseEClass, 4);
		createEAttribute(pulseEClass, 5);

		rfDetectEClass = createEClass(2);
		createEAttribute(rfDetectEClass, 2);
		createEAttribute(rfDetectEClass, 3);
		createEAttribute(rfDetectEClass, 4);
		createEAttribute(rfDetectEClass, 5);
		createEAttribute(rfDetectEClass, 6);
		createEAttribute(rfDetectEClass, 7);
		createEAttribute(rfDetectEClass, 8);

		sweepFreqPulseEClass = createEClass(3);
		createEAttribute(sweepFreqPulseEClass, 2);
		createEAttribute(sweepFreqPulseEClass, 3);
		createEAttribute(sweepFreqPulseEClass, 4);
		createEAttribute(sweepFreqPulseEClass, 5);
		createEAttribute(sweepFreqPulseEClass, 6);
		createEAttribute(sweepFreqPulseEClass, 7);
		createEAttribute(sweepFreqPulseEClass, 8);

		acquireEClass = createEClass(4);
		createEAttribute(acquireEClass, 2);
		createEAttribute(acquireEClass, 3);
		createEAttribute(acquireEClass, 4);
		createEAttribute(acquireEClass, 5);
		createEAttribute(acquireEClass, 6);

		// Gf, Gp and Gs get classes but no features; they receive their features from Gradient
		// once supertypes are linked.
		gfEClass = createEClass(5);

		gpEClass = createEClass(6);

		gsEClass = createEClass(7);

		slicesEClass = createEClass(8);
		// Here 0 is both the feature ID and the local position, because Slices has no inherited
		// features.
		createEReference(slicesEClass, 0);

		sliceEClass = createEClass(9);
		createEReference(sliceEClass, 0);

		loopEClass = createEClass(10);
		// IDs 1 and 2 leave 0 free for the Slices reference inherited from ControlSlice.
		createEAttribute(loopEClass, 1);
		createEAttribute(loopEClass, 2);

		delayEClass = createEClass(11);
		createEAttribute(delayEClass, 2);

		gxEClass = createEClass(12);

		gzEClass = createEClass(13);

		gyEClass = createEClass(14);

		controlSliceEClass = createEClass(15);
		// ControlSlice's Slices reference is ID 0, the slot that Loop, If and HardLoop skip.
		createEReference(controlSliceEClass, 0);

		channelsEClass = createEClass(16);
		createEReference(channelsEClass, 0);

		channelEClass = createEClass(17);
		// Channel, Element and PhaseTable have no supertype, so their IDs start at 0.
		createEAttribute(channelEClass, 0);
		createEAttribute(channelEClass, 1);
		createEAttribute(channelEClass, 2);
		createEAttribute(channelEClass, 3);

		elementEClass = createEClass(18);
		createEAttribute(elementEClass, 0);
		createEAttribute(elementEClass, 1);

		// AbstractSlice, like Stage below, gets a class with no features.
		abstractSliceEClass = createEClass(19);

		phaseTableEClass = createEClass(20);
		createEAttribute(phaseTableEClass, 0);
		createEAttribute(phaseTableEClass, 1);

		phaseTablesEClass = createEClass(21);
		createEReference(phaseTablesEClass, 0);

		ifEClass = createEClass(22);
		// ID 1 follows the inherited Slices reference.
		createEAttribute(ifEClass, 1);

		stageEClass = createEClass(23);

		compositePulseEClass = createEClass(24);
		createEAttribute(compositePulseEClass, 2);
		createEAttribute(compositePulseEClass, 3);
		createEAttribute(compositePulseEClass, 4);
		createEAttribute(compositePulseEClass, 5);
		createEAttribute(compositePulseEClass, 6);

		gradientEClass = createEClass(25);
		// Gradient leaves 0 and 1 for Element's features. The subclasses created above add none,
		// so in each of them duration is feature ID 2 and amplitude is 3.
		createEAttribute(gradientEClass, 2);
		createEAttribute(gradientEClass, 3);

		shapeGradientEClass = createEClass(26);
		createEAttribute(shapeGradientEClass, 2);
		createEAttribute(shapeGradientEClass, 3);
		createEAttribute(shapeGradientEClass, 4);

		shapePulseEClass = createEClass(27);
		createEAttribute(shapePulseEClass, 2);
		createEAttribute(shapePulseEClass, 3);
		createEAttribute(shapePulseEClass, 4);
		createEAttribute(shapePulseEClass, 5);
		createEAttribute(shapePulseEClass, 6);

		shimEClass = createEClass(28);
		createEAttribute(shimEClass, 2);
		createEAttribute(shimEClass, 3);
		createEAttribute(shimEClass, 4);

		gradUnBlankEClass = createEClass(29);
		createEAttribute(gradUnBlankEClass, 2);

		gradBlankEClass = createEClass(30);
		createEAttribute(gradBlankEClass, 2);

		decOnEClass = createEClass(31);
		createEAttribute(decOnEClass, 2);
		createEAttribute(decOnEClass, 3);
		createEAttribute(decOnEClass, 4);
		createEAttribute(decOnEClass, 5);

		decOffEClass = createEClass(32);

		externOutEClass = createEClass(33);
		createEAttribute(externOutEClass, 2);
		createEAttribute(externOutEClass, 3);
		createEAttribute(externOutEClass, 4);

		decTempEClass = createEClass(34);

		hardLoopEClass = createEClass(35);
		// Like Loop and If, HardLoop starts at 1 because of its inherited Slices reference.
		createEAttribute(hardLoopEClass, 1);

		// Create enums
		alignEEnum = createEEnum(36);
		// The enums take classifier IDs 36 and 37, after the 36 classes numbered 0 to 35, so the
		// classifier list holds all classes before the two enums.
		channelTypeEEnum = createEEnum(37);
	}

	/**
	 * Guards initializePackageContents, so a second call cannot add supertypes or enum literals
	 * twice.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// This step reads features through the getters, so createPackageContents must already have
		// run; init calls the two in that order.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("sequence");
		// The namespace URI set here is the same string the constructor and the registry calls in
		// init use.
		setNsPrefix("");
		setNsURI("sequence.nmr.solrotra.com");

		// Add supertypes to classes
		pulseEClass.getESuperTypes().add(this.getElement());
		// Once linked, each class's full feature list is its supertype's features followed by its
		// own. That is the order the IDs in createPackageContents assumed: for Pulse, channel 0,
		// align 1, duration 2.
		rfDetectEClass.getESuperTypes().add(this.getElement());
		sweepFreqPulseEClass.getESuperTypes().add(this.getElement());
		acquireEClass.getESuperTypes().add(this.getElement());
		// The six G classes extend Gradient, which itself extends Element, so each receives
		// channel, align, duration and amplitude. ShapeGradient, linked below, extends Element
		// instead.
		gfEClass.getESuperTypes().add(this.getGradient());
		gpEClass.getESuperTypes().add(this.getGradient());
		gsEClass.getESuperTypes().add(this.getGradient());
		// Slice, Stage and the abstract ControlSlice extend AbstractSlice, and Loop, If and
		// HardLoop extend ControlSlice. This lets a loop or condition contain further slices of
		// any kind, nested to any depth.
		sliceEClass.getESuperTypes().add(this.getAbstractSlice());
		loopEClass.getESuperTypes().add(this.getControlSlice());
		delayEClass.getESuperTypes().add(this.getElement());
		gxEClass.getESuperTypes().add(this.getGradient());
		gzEClass.getESuperTypes().add(this.getGradient());
		gyEClass.getESuperTypes().add(this.getGradient());
		// ControlSlice itself sits under AbstractSlice, which is what allows a Loop to appear
		// inside another Loop's Slices list.
		controlSliceEClass.getESuperTypes().add(this.getAbstractSlice());
		ifEClass.getESuperTypes().add(this.getControlSlice());
		// Stage links to AbstractSlice only, so it can be listed among slices but has no Slices or
		// Elements list of its own.
		stageEClass.getESuperTypes().add(this.getAbstractSlice());
		compositePulseEClass.getESuperTypes().add(this.getElement());
		gradientEClass.getESuperTypes().add(this.getElement());
		shapeGradientEClass.getESuperTypes().add(this.getElement());
		shapePulseEClass.getESuperTypes().add(this.getElement());
		shimEClass.getESuperTypes().add(this.getElement());
		gradUnBlankEClass.getESuperTypes().add(this.getElement());
		gradBlankEClass.getESuperTypes().add(this.getElement());
		decOnEClass.getESuperTypes().add(this.getElement());
		decOffEClass.getESuperTypes().add(this.getElement());
		externOutEClass.getESuperTypes().add(this.getElement());
		decTempEClass.getESuperTypes().add(this.getElement());
		hardLoopEClass.getESuperTypes().add(this.getControlSlice());

		// Initialize classes and features
		initEClass(sequenceEClass, Sequence.class, "Sequence", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every attribute here is an optional single value (bounds 0 and 1) of type EString. The
		// fifth argument is the default value literal.
		initEAttribute(getSequence_Name(), ecorePackage.getEString(), "name", "", 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSequence_Dimension(), ecorePackage.getEString(), "dimension", "", 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSequence_Dimfn(), ecorePackage.getEString(), "dimfn", "", 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Channels is flagged transient, so EMF serialization leaves it out when a sequence is
		// saved; Slices and PhaseTables below are not transient. All three are single optional
		// containments.
		initEReference(getSequence_Channels(), this.getChannels(), null, "Channels", null, 0, 1, Sequence.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getSequence_Slices(), this.getSlices(), null, "Slices", null, 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getSequence_PhaseTables(), this.getPhaseTables(), null, "PhaseTables", null, 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Both description attributes have a null default literal, unlike name, dimension and
		// dimfn.
		initEAttribute(getSequence_Description(), ecorePackage.getEString(), "description", null, 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSequence_Description_zh_CN(), ecorePackage.getEString(), "description_zh_CN", null, 0, 1, Sequence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(pulseEClass, Pulse.class, "Pulse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Even values that look numeric are EString, so defaults such as d1 or plvl1 are held as
		// text; nothing in this package checks their content.
		initEAttribute(getPulse_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, Pulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPulse_Power(), ecorePackage.getEString(), "power", "plvl1", 0, 1, Pulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPulse_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, Pulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPulse_Offset(), ecorePackage.getEString(), "offset", "fq1", 0, 1, Pulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(rfDetectEClass, RfDetect.class, "RfDetect", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRfDetect_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRfDetect_Power(), ecorePackage.getEString(), "power", "plvl1", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRfDetect_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRfDetect_Offset(), ecorePackage.getEString(), "offset", "fq1", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRfDetect_Pulsetime(), ecorePackage.getEString(), "pulsetime", "sp1", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRfDetect_Shape(), ecorePackage.getEString(), "shape", "pulseshape1", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Acqpoint has the same default, np, as Acquire.points.
		initEAttribute(getRfDetect_Acqpoint(), ecorePackage.getEString(), "acqpoint", "np", 0, 1, RfDetect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(sweepFreqPulseEClass, SweepFreqPulse.class, "SweepFreqPulse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSweepFreqPulse_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSweepFreqPulse_Power(), ecorePackage.getEString(), "power", "plvl1", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSweepFreqPulse_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSweepFreqPulse_Freq(), ecorePackage.getEString(), "freq", "frqb", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSweepFreqPulse_Bandwidth(), ecorePackage.getEString(), "bandwidth", "sweepbw", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSweepFreqPulse_Freqnum(), ecorePackage.getEString(), "freqnum", "tunept", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSweepFreqPulse_Sweeptime(), ecorePackage.getEString(), "sweeptime", "", 0, 1, SweepFreqPulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(acquireEClass, Acquire.class, "Acquire", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAcquire_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, Acquire.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAcquire_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, Acquire.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAcquire_Points(), ecorePackage.getEString(), "points", "np", 0, 1, Acquire.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Filterholdon and filterreset are strings whose default is the text false, not a Java
		// boolean, so readers receive a String.
		initEAttribute(getAcquire_Filterholdon(), ecorePackage.getEString(), "filterholdon", "false", 0, 1, Acquire.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Filterreset is set up exactly like filterholdon, with the same type, bounds and default.
		initEAttribute(getAcquire_Filterreset(), ecorePackage.getEString(), "filterreset", "false", 0, 1, Acquire.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gfEClass, Gf.class, "Gf", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(gpEClass, Gp.class, "Gp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(gsEClass, Gs.class, "Gs", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(slicesEClass, Slices.class, "Slices", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An upper bound of -1 means unbounded, so Slices holds an ordered list of any number of
		// AbstractSlice children. IS_COMPOSITE makes it a containment, so each child has at most
		// one container.
		initEReference(getSlices_Slices(), this.getAbstractSlice(), null, "Slices", null, 0, -1, Slices.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(sliceEClass, Slice.class, "Slice", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Elements is the ordered containment list of the Element objects belonging to one slice.
		initEReference(getSlice_Elements(), this.getElement(), null, "Elements", null, 0, -1, Slice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(loopEClass, Loop.class, "Loop", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Loop and HardLoop both default count to the literal expr; only Loop also has an index
		// attribute.
		initEAttribute(getLoop_Count(), ecorePackage.getEString(), "count", "expr", 0, 1, Loop.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLoop_Index(), ecorePackage.getEString(), "index", "index", 0, 1, Loop.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(delayEClass, Delay.class, "Delay", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDelay_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, Delay.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gxEClass, Gx.class, "Gx", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(gzEClass, Gz.class, "Gz", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(gyEClass, Gy.class, "Gy", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// ControlSlice is both abstract and an interface, so it has no instances of its own; Loop,
		// If and HardLoop are the concrete classes.
		initEClass(controlSliceEClass, ControlSlice.class, "ControlSlice", IS_ABSTRACT, IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getControlSlice_Slices(), this.getAbstractSlice(), null, "Slices", null, 0, -1, ControlSlice.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(channelsEClass, Channels.class, "Channels", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Channel has upper bound -1, so one Channels object can contain any number of Channel
		// entries in order.
		initEReference(getChannels_Channel(), this.getChannel(), null, "Channel", null, 0, -1, Channels.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(channelEClass, Channel.class, "Channel", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Type is the only attribute marked unsettable, so a Channel can tell an explicit type
		// from one never set. With a null default literal, its default value is the enum's first
		// literal, F.
		initEAttribute(getChannel_Type(), this.getChannelType(), "type", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Name(), ecorePackage.getEString(), "name", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Id(), ecorePackage.getEString(), "id", null, 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChannel_Decmode(), ecorePackage.getEString(), "decmode", "", 0, 1, Channel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Element is abstract but not an interface, so only its subclasses are instantiated.
		initEClass(elementEClass, Element.class, "Element", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getElement_Channel(), ecorePackage.getEString(), "channel", null, 0, 1, Element.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Align is typed by the Align enum with default literal middle. The literal list built at
		// the end of this method holds MIDDLE, RIGHT and LEFT.
		initEAttribute(getElement_Align(), this.getAlign(), "align", "middle", 0, 1, Element.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// AbstractSlice is abstract and declares nothing; it serves only as the common element
		// type of the slice lists.
		initEClass(abstractSliceEClass, AbstractSlice.class, "AbstractSlice", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(phaseTableEClass, PhaseTable.class, "PhaseTable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPhaseTable_Id(), ecorePackage.getEString(), "id", null, 0, 1, PhaseTable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPhaseTable_Value(), ecorePackage.getEString(), "value", null, 0, 1, PhaseTable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(phaseTablesEClass, PhaseTables.class, "PhaseTables", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each PhaseTable entry is owned by exactly one PhaseTables container through this
		// containment.
		initEReference(getPhaseTables_PhaseTable(), this.getPhaseTable(), null, "PhaseTable", null, 0, -1, PhaseTables.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(ifEClass, If.class, "If", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The condition is a plain optional string with no default literal; nothing here parses or
		// checks it.
		initEAttribute(getIf_Condition(), ecorePackage.getEString(), "condition", null, 0, 1, If.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stageEClass, Stage.class, "Stage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(compositePulseEClass, CompositePulse.class, "CompositePulse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCompositePulse_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, CompositePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompositePulse_Power(), ecorePackage.getEString(), "power", "plvl1", 0, 1, CompositePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompositePulse_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, CompositePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompositePulse_Offset(), ecorePackage.getEString(), "offset", "fq1", 0, 1, CompositePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// CompositePulse differs from ShapePulse in its shape default (cpdprg versus pulseshape1)
		// and its power default (plvl1 versus splvl1).
		initEAttribute(getCompositePulse_Shape(), ecorePackage.getEString(), "shape", "cpdprg", 0, 1, CompositePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gradientEClass, Gradient.class, "Gradient", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGradient_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, Gradient.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Gradient and ShapeGradient both default amplitude to gzlevel, but they remain two
		// separate features.
		initEAttribute(getGradient_Amplitude(), ecorePackage.getEString(), "amplitude", "gzlevel", 0, 1, Gradient.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(shapeGradientEClass, ShapeGradient.class, "ShapeGradient", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getShapeGradient_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, ShapeGradient.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShapeGradient_Amplitude(), ecorePackage.getEString(), "amplitude", "gzlevel", 0, 1, ShapeGradient.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShapeGradient_Shape(), ecorePackage.getEString(), "shape", "gshape", 0, 1, ShapeGradient.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(shapePulseEClass, ShapePulse.class, "ShapePulse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getShapePulse_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, ShapePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// ShapePulse is the only pulse class whose power default is splvl1 instead of plvl1.
		initEAttribute(getShapePulse_Power(), ecorePackage.getEString(), "power", "splvl1", 0, 1, ShapePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShapePulse_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, ShapePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShapePulse_Offset(), ecorePackage.getEString(), "offset", "fq1", 0, 1, ShapePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShapePulse_Shape(), ecorePackage.getEString(), "shape", "pulseshape1", 0, 1, ShapePulse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(shimEClass, Shim.class, "Shim", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getShim_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, Shim.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShim_Shimchannel(), ecorePackage.getEString(), "shimchannel", "", 0, 1, Shim.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getShim_Shimvalue(), ecorePackage.getEString(), "shimvalue", "", 0, 1, Shim.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gradUnBlankEClass, GradUnBlank.class, "GradUnBlank", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGradUnBlank_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, GradUnBlank.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(gradBlankEClass, GradBlank.class, "GradBlank", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGradBlank_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, GradBlank.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(decOnEClass, DecOn.class, "DecOn", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDecOn_Power(), ecorePackage.getEString(), "power", "plvl1", 0, 1, DecOn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDecOn_Phase(), ecorePackage.getEString(), "phase", "ph1", 0, 1, DecOn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDecOn_Offset(), ecorePackage.getEString(), "offset", "fq1", 0, 1, DecOn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDecOn_Shape(), ecorePackage.getEString(), "shape", "", 0, 1, DecOn.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(decOffEClass, DecOff.class, "DecOff", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(externOutEClass, ExternOut.class, "ExternOut", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExternOut_Duration(), ecorePackage.getEString(), "duration", "d1", 0, 1, ExternOut.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Port0 and port1 both default to the text 0.
		initEAttribute(getExternOut_Port0(), ecorePackage.getEString(), "port0", "0", 0, 1, ExternOut.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternOut_Port1(), ecorePackage.getEString(), "port1", "0", 0, 1, ExternOut.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(decTempEClass, DecTemp.class, "DecTemp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(hardLoopEClass, HardLoop.class, "HardLoop", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// HardLoop's count has the same default, expr, as Loop's count.
		initEAttribute(getHardLoop_Count(), ecorePackage.getEString(), "count", "expr", 0, 1, HardLoop.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(alignEEnum, Align.class, "Align");
		// addEEnumLiteral appends to the literal list, so the order is MIDDLE, RIGHT, LEFT.
		addEEnumLiteral(alignEEnum, Align.MIDDLE);
		addEEnumLiteral(alignEEnum, Align.RIGHT);
		addEEnumLiteral(alignEEnum, Align.LEFT);

		initEEnum(channelTypeEEnum, ChannelType.class, "ChannelType");
		// Seven ChannelType literals are appended in this order, with F first, which makes F the
		// default for Channel.type.
		addEEnumLiteral(channelTypeEEnum, ChannelType.F);
		addEEnumLiteral(channelTypeEEnum, ChannelType.ACQ);
		addEEnumLiteral(channelTypeEEnum, ChannelType.GX);
		addEEnumLiteral(channelTypeEEnum, ChannelType.GY);
		addEEnumLiteral(channelTypeEEnum, ChannelType.GZ);
		addEEnumLiteral(channelTypeEEnum, ChannelType.SHIM);
		// After the last literal, createResource puts the package into a resource named by its
		// namespace URI, so objects that refer to this metamodel can resolve it by that URI.
		addEEnumLiteral(channelTypeEEnum, ChannelType.EXTERN);

		// Create resource
		createResource("sequence.nmr.solrotra.com");
	}

} //SequencePackageImpl
