/*
 * Declares the EMF metadata for a pulse-sequence model: one integer ID per class and enum, one per
 * attribute or reference within each class, and accessors that return the matching EClass,
 * EAttribute, EReference and EEnum objects. A Sequence carries a name, dimension settings and
 * descriptions, and refers to channels, slices and phase tables. Slice-like classes hold further
 * slices or elements, and the timed element classes share a channel and align prefix. Every
 * accessor is called on the singleton eINSTANCE, which SequencePackageImpl.init() creates. The
 * nested Literals interface caches those accessor results as constants so that callers need not go
 * through eINSTANCE each time.
 */
package com.solrotra.nmr.sequence;

import com.solrotra.nmr.sequence.impl.SequencePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EPackage, so the reflective EMF API (classifier lookup by name, the nsURI, the factory)
 * is available next to the typed accessors declared here.
 */
public interface SequencePackage extends EPackage {
	public static final String eNAME = "sequence";
	/**
	 * Namespace URI under which this package is identified in serialized models and looked up in
	 * EMF's package registry; changing it breaks loading of documents saved under the old value.
	 */
	public static final String eNS_URI = "sequence.nmr.solrotra.com";
	public static final String eNS_PREFIX = "";
	/**
	 * This field is not a compile-time constant, so reading it initializes the interface and runs
	 * SequencePackageImpl.init(). The int and String constants above and below are compile-time
	 * constants that javac inlines, so reading only those runs no initialization at all.
	 */
	public static final SequencePackage eINSTANCE = SequencePackageImpl.init();
	/**
	 * Classifier IDs number the classes and enums of the package; they are not in declaration
	 * order here, for example ELEMENT is 18 while PULSE is 1. Each value must stay unique, since
	 * code that switches on a classifier ID picks its branch by this number.
	 */
	public static final int SEQUENCE = 0;
	/**
	 * Feature IDs count from 0 within their own class, and the accessor declaration order below
	 * does not affect them. For SEQUENCE, NAME is 0 and DESCRIPTION_ZH_CN is 7, which gives a
	 * feature count of 8.
	 */
	public static final int SEQUENCE__NAME = 0;
	public static final int SEQUENCE__DIMENSION = 1;
	public static final int SEQUENCE__DIMFN = 2;
	public static final int SEQUENCE__CHANNELS = 3;
	public static final int SEQUENCE__SLICES = 4;
	public static final int SEQUENCE__PHASE_TABLES = 5;
	public static final int SEQUENCE__DESCRIPTION = 6;
	public static final int SEQUENCE__DESCRIPTION_ZH_CN = 7;
	/**
	 * A FEATURE_COUNT is one past the highest feature ID of its class. Adding an attribute to a
	 * class means giving it the next number and raising this count to match.
	 */
	public static final int SEQUENCE_FEATURE_COUNT = 8;
	public static final int ELEMENT = 18;
	/**
	 * CHANNEL and ALIGN take positions 0 and 1 here. Every element-like class below (PULSE,
	 * ACQUIRE, DELAY, the gradient classes, SHIM, DEC_ON, EXTERN_OUT and others) repeats those two
	 * numbers before its own features.
	 */
	public static final int ELEMENT__CHANNEL = 0;
	public static final int ELEMENT__ALIGN = 1;
	public static final int ELEMENT_FEATURE_COUNT = 2;
	/**
	 * PULSE's own features follow the shared prefix in the order DURATION, POWER, PHASE, OFFSET,
	 * numbered 2 to 5, so its count is 6.
	 */
	public static final int PULSE = 1;
	public static final int PULSE__CHANNEL = 0;
	public static final int PULSE__ALIGN = 1;
	public static final int PULSE__DURATION = 2;
	public static final int PULSE__POWER = 3;
	public static final int PULSE__PHASE = 4;
	public static final int PULSE__OFFSET = 5;
	public static final int PULSE_FEATURE_COUNT = 6;
	/**
	 * RF_DETECT repeats PULSE's first six positions and then adds PULSETIME, SHAPE and ACQPOINT at
	 * 6 to 8, giving a count of 9.
	 */
	public static final int RF_DETECT = 2;
	public static final int RF_DETECT__CHANNEL = 0;
	public static final int RF_DETECT__ALIGN = 1;
	public static final int RF_DETECT__DURATION = 2;
	public static final int RF_DETECT__POWER = 3;
	public static final int RF_DETECT__PHASE = 4;
	public static final int RF_DETECT__OFFSET = 5;
	public static final int RF_DETECT__PULSETIME = 6;
	public static final int RF_DETECT__SHAPE = 7;
	public static final int RF_DETECT__ACQPOINT = 8;
	public static final int RF_DETECT_FEATURE_COUNT = 9;
	/**
	 * SWEEP_FREQ_PULSE has no OFFSET, so FREQ takes position 5, the slot that PULSE uses for
	 * OFFSET.
	 */
	public static final int SWEEP_FREQ_PULSE = 3;
	public static final int SWEEP_FREQ_PULSE__CHANNEL = 0;
	public static final int SWEEP_FREQ_PULSE__ALIGN = 1;
	public static final int SWEEP_FREQ_PULSE__DURATION = 2;
	public static final int SWEEP_FREQ_PULSE__POWER = 3;
	public static final int SWEEP_FREQ_PULSE__PHASE = 4;
	public static final int SWEEP_FREQ_PULSE__FREQ = 5;
	public static final int SWEEP_FREQ_PULSE__BANDWIDTH = 6;
	public static final int SWEEP_FREQ_PULSE__FREQNUM = 7;
	public static final int SWEEP_FREQ_PULSE__SWEEPTIME = 8;
	public static final int SWEEP_FREQ_PULSE_FEATURE_COUNT = 9;
	/**
	 * ACQUIRE has no POWER, so PHASE moves down to 3 here, while PULSE__PHASE is 4. A feature ID
	 * therefore only holds for its own class, and a constant from one class must not be used to
	 * index another.
	 */
	public static final int ACQUIRE = 4;
	public static final int ACQUIRE__CHANNEL = 0;
	public static final int ACQUIRE__ALIGN = 1;
	public static final int ACQUIRE__DURATION = 2;
	public static final int ACQUIRE__PHASE = 3;
	public static final int ACQUIRE__POINTS = 4;
	public static final int ACQUIRE__FILTERHOLDON = 5;
	public static final int ACQUIRE__FILTERRESET = 6;
	public static final int ACQUIRE_FEATURE_COUNT = 7;
	/**
	 * GRADIENT, GF, GP, GS, GX, GY and GZ all use the same layout, with DURATION at 2, AMPLITUDE
	 * at 3 and a count of 4. Only GRADIENT gets typed attribute accessors below; GF, GP, GS, GX,
	 * GY and GZ expose only their EClass.
	 */
	public static final int GRADIENT = 25;
	public static final int GRADIENT__CHANNEL = 0;
	public static final int GRADIENT__ALIGN = 1;
	public static final int GRADIENT__DURATION = 2;
	public static final int GRADIENT__AMPLITUDE = 3;
	public static final int GRADIENT_FEATURE_COUNT = 4;
	public static final int GF = 5;
	public static final int GF__CHANNEL = 0;
	public static final int GF__ALIGN = 1;
	public static final int GF__DURATION = 2;
	public static final int GF__AMPLITUDE = 3;
	public static final int GF_FEATURE_COUNT = 4;
	public static final int GP = 6;
	public static final int GP__CHANNEL = 0;
	public static final int GP__ALIGN = 1;
	public static final int GP__DURATION = 2;
	public static final int GP__AMPLITUDE = 3;
	public static final int GP_FEATURE_COUNT = 4;
	public static final int GS = 7;
	public static final int GS__CHANNEL = 0;
	public static final int GS__ALIGN = 1;
	public static final int GS__DURATION = 2;
	public static final int GS__AMPLITUDE = 3;
	public static final int GS_FEATURE_COUNT = 4;
	/**
	 * SLICES, SLICE, CONTROL_SLICE, LOOP, IF and HARD_LOOP each put their containment-style list
	 * at position 0. LOOP then adds COUNT and INDEX, IF adds CONDITION, and HARD_LOOP adds COUNT
	 * only.
	 */
	public static final int SLICES = 8;
	public static final int SLICES__SLICES = 0;
	public static final int SLICES_FEATURE_COUNT = 1;
	/**
	 * A count of 0 means ABSTRACT_SLICE declares no attributes or references of its own; STAGE
	 * likewise has none.
	 */
	public static final int ABSTRACT_SLICE = 19;
	public static final int ABSTRACT_SLICE_FEATURE_COUNT = 0;
	/**
	 * SLICE holds its list under the name ELEMENTS rather than SLICES, and getSlice_Elements below
	 * returns it as an EReference.
	 */
	public static final int SLICE = 9;
	public static final int SLICE__ELEMENTS = 0;
	public static final int SLICE_FEATURE_COUNT = 1;
	public static final int CONTROL_SLICE = 15;
	public static final int CONTROL_SLICE__SLICES = 0;
	public static final int CONTROL_SLICE_FEATURE_COUNT = 1;
	/**
	 * LOOP__COUNT is 1 and LOOP__INDEX is 2, which gives a count of 3. HARD_LOOP has COUNT at 1
	 * but no INDEX, so its count is 2.
	 */
	public static final int LOOP = 10;
	public static final int LOOP__SLICES = 0;
	public static final int LOOP__COUNT = 1;
	public static final int LOOP__INDEX = 2;
	public static final int LOOP_FEATURE_COUNT = 3;
	/**
	 * DELAY keeps only the shared prefix plus DURATION at 2, giving a count of 3. GRAD_UN_BLANK
	 * and GRAD_BLANK use the same layout.
	 */
	public static final int DELAY = 11;
	public static final int DELAY__CHANNEL = 0;
	public static final int DELAY__ALIGN = 1;
	public static final int DELAY__DURATION = 2;
	public static final int DELAY_FEATURE_COUNT = 3;
	public static final int GX = 12;
	public static final int GX__CHANNEL = 0;
	public static final int GX__ALIGN = 1;
	public static final int GX__DURATION = 2;
	public static final int GX__AMPLITUDE = 3;
	public static final int GX_FEATURE_COUNT = 4;
	public static final int GZ = 13;
	public static final int GZ__CHANNEL = 0;
	public static final int GZ__ALIGN = 1;
	public static final int GZ__DURATION = 2;
	public static final int GZ__AMPLITUDE = 3;
	public static final int GZ_FEATURE_COUNT = 4;
	public static final int GY = 14;
	public static final int GY__CHANNEL = 0;
	public static final int GY__ALIGN = 1;
	public static final int GY__DURATION = 2;
	public static final int GY__AMPLITUDE = 3;
	public static final int GY_FEATURE_COUNT = 4;
	/**
	 * CHANNELS wraps one list feature at 0; getChannels_Channel returns it as an EReference, and
	 * SEQUENCE__CHANNELS refers to this wrapper.
	 */
	public static final int CHANNELS = 16;
	public static final int CHANNELS__CHANNEL = 0;
	public static final int CHANNELS_FEATURE_COUNT = 1;
	/**
	 * CHANNEL numbers TYPE, NAME, ID and DECMODE from 0 to 3. TYPE's accessor sits beside the
	 * CHANNEL_TYPE enum accessor below.
	 */
	public static final int CHANNEL = 17;
	public static final int CHANNEL__TYPE = 0;
	public static final int CHANNEL__NAME = 1;
	public static final int CHANNEL__ID = 2;
	public static final int CHANNEL__DECMODE = 3;
	public static final int CHANNEL_FEATURE_COUNT = 4;
	/**
	 * A PHASE_TABLE has an ID at 0 and a VALUE at 1. PHASE_TABLES wraps a list of them at 0, and
	 * SEQUENCE__PHASE_TABLES refers to that wrapper.
	 */
	public static final int PHASE_TABLE = 20;
	public static final int PHASE_TABLE__ID = 0;
	public static final int PHASE_TABLE__VALUE = 1;
	public static final int PHASE_TABLE_FEATURE_COUNT = 2;
	public static final int PHASE_TABLES = 21;
	public static final int PHASE_TABLES__PHASE_TABLE = 0;
	public static final int PHASE_TABLES_FEATURE_COUNT = 1;
	public static final int IF = 22;
	public static final int IF__SLICES = 0;
	public static final int IF__CONDITION = 1;
	public static final int IF_FEATURE_COUNT = 2;
	public static final int STAGE = 23;
	public static final int STAGE_FEATURE_COUNT = 0;
	/**
	 * The classifier IDs 24, 26 and 27 are declared together here, and their feature constants
	 * follow afterwards. Keep each feature block next to the classifier it belongs to in meaning,
	 * not in position.
	 */
	public static final int COMPOSITE_PULSE = 24;
	public static final int SHAPE_GRADIENT = 26;
	public static final int SHAPE_PULSE = 27;
	/**
	 * COMPOSITE_PULSE and SHAPE_PULSE share PULSE's first six positions and add SHAPE at 6, giving
	 * a count of 7.
	 */
	public static final int COMPOSITE_PULSE__CHANNEL = 0;
	public static final int COMPOSITE_PULSE__ALIGN = 1;
	public static final int COMPOSITE_PULSE__DURATION = 2;
	public static final int COMPOSITE_PULSE__POWER = 3;
	public static final int COMPOSITE_PULSE__PHASE = 4;
	public static final int COMPOSITE_PULSE__OFFSET = 5;
	public static final int COMPOSITE_PULSE__SHAPE = 6;
	public static final int COMPOSITE_PULSE_FEATURE_COUNT = 7;
	/**
	 * SHAPE_GRADIENT extends the four-slot gradient layout with SHAPE at 4, giving a count of 5.
	 */
	public static final int SHAPE_GRADIENT__CHANNEL = 0;
	public static final int SHAPE_GRADIENT__ALIGN = 1;
	public static final int SHAPE_GRADIENT__DURATION = 2;
	public static final int SHAPE_GRADIENT__AMPLITUDE = 3;
	public static final int SHAPE_GRADIENT__SHAPE = 4;
	public static final int SHAPE_GRADIENT_FEATURE_COUNT = 5;
	public static final int SHAPE_PULSE__CHANNEL = 0;
	public static final int SHAPE_PULSE__ALIGN = 1;
	public static final int SHAPE_PULSE__DURATION = 2;
	public static final int SHAPE_PULSE__POWER = 3;
	public static final int SHAPE_PULSE__PHASE = 4;
	public static final int SHAPE_PULSE__OFFSET = 5;
	public static final int SHAPE_PULSE__SHAPE = 6;
	public static final int SHAPE_PULSE_FEATURE_COUNT = 7;
	/**
	 * SHIM has DURATION at 2, SHIMCHANNEL at 3 and SHIMVALUE at 4.
	 */
	public static final int SHIM = 28;
	public static final int SHIM__CHANNEL = 0;
	public static final int SHIM__ALIGN = 1;
	public static final int SHIM__DURATION = 2;
	public static final int SHIM__SHIMCHANNEL = 3;
	public static final int SHIM__SHIMVALUE = 4;
	public static final int SHIM_FEATURE_COUNT = 5;
	public static final int GRAD_UN_BLANK = 29;
	public static final int GRAD_UN_BLANK__CHANNEL = 0;
	public static final int GRAD_UN_BLANK__ALIGN = 1;
	public static final int GRAD_UN_BLANK__DURATION = 2;
	public static final int GRAD_UN_BLANK_FEATURE_COUNT = 3;
	public static final int GRAD_BLANK = 30;
	public static final int GRAD_BLANK__CHANNEL = 0;
	public static final int GRAD_BLANK__ALIGN = 1;
	public static final int GRAD_BLANK__DURATION = 2;
	public static final int GRAD_BLANK_FEATURE_COUNT = 3;
	/**
	 * DEC_ON has no DURATION, so POWER takes position 2 and SHAPE ends at 5. DEC_OFF and DEC_TEMP
	 * keep only the two shared positions.
	 */
	public static final int DEC_ON = 31;
	public static final int DEC_ON__CHANNEL = 0;
	public static final int DEC_ON__ALIGN = 1;
	public static final int DEC_ON__POWER = 2;
	public static final int DEC_ON__PHASE = 3;
	public static final int DEC_ON__OFFSET = 4;
	public static final int DEC_ON__SHAPE = 5;
	public static final int DEC_ON_FEATURE_COUNT = 6;
	public static final int DEC_OFF = 32;
	public static final int DEC_OFF__CHANNEL = 0;
	public static final int DEC_OFF__ALIGN = 1;
	public static final int DEC_OFF_FEATURE_COUNT = 2;
	/**
	 * EXTERN_OUT puts DURATION at 2 and its two port attributes at 3 and 4.
	 */
	public static final int EXTERN_OUT = 33;
	public static final int EXTERN_OUT__CHANNEL = 0;
	public static final int EXTERN_OUT__ALIGN = 1;
	public static final int EXTERN_OUT__DURATION = 2;
	public static final int EXTERN_OUT__PORT0 = 3;
	public static final int EXTERN_OUT__PORT1 = 4;
	public static final int EXTERN_OUT_FEATURE_COUNT = 5;
	public static final int DEC_TEMP = 34;
	public static final int DEC_TEMP__CHANNEL = 0;
	public static final int DEC_TEMP__ALIGN = 1;
	public static final int DEC_TEMP_FEATURE_COUNT = 2;
	public static final int HARD_LOOP = 35;
	public static final int HARD_LOOP__SLICES = 0;
	public static final int HARD_LOOP__COUNT = 1;
	public static final int HARD_LOOP_FEATURE_COUNT = 2;
	/**
	 * ALIGN and CHANNEL_TYPE are enum classifier IDs, so no feature constants or feature counts
	 * follow them. getAlign and getChannelType return them as EEnum.
	 */
	public static final int ALIGN = 36;
	public static final int CHANNEL_TYPE = 37;

	/**
	 * Each accessor returns the metadata object held by the package instance. Callers normally
	 * reach them either through eINSTANCE or through the cached constants in Literals.
	 */
	EClass getSequence();

	EAttribute getSequence_Name();

	EAttribute getSequence_Description();

	EAttribute getSequence_Description_zh_CN();

	EReference getSequence_Channels();

	EReference getSequence_Slices();

	EReference getSequence_PhaseTables();

	/**
	 * Dimension and dimfn are declared after the references here, yet their feature IDs are 1 and
	 * 2. Position comes from the ID constants, not from the order of the accessors.
	 */
	EAttribute getSequence_Dimension();

	EAttribute getSequence_Dimfn();

	/**
	 * Accessors exist only for the features a class adds itself, such as power, phase and offset
	 * here. There is none for the shared channel and align, which are reached through
	 * getElement_Channel and getElement_Align.
	 */
	EClass getPulse();

	EAttribute getPulse_Power();

	EAttribute getPulse_Phase();

	EAttribute getPulse_Offset();

	EClass getRfDetect();

	EAttribute getRfDetect_Duration();

	EAttribute getRfDetect_Power();

	EAttribute getRfDetect_Phase();

	EAttribute getRfDetect_Offset();

	EAttribute getRfDetect_Pulsetime();

	EAttribute getRfDetect_Shape();

	EAttribute getRfDetect_Acqpoint();
	/**
	 * Pulse's duration accessor is declared after the RfDetect group. Its feature ID,
	 * PULSE__DURATION, is still 2.
	 */
	EAttribute getPulse_Duration();

	EClass getSweepFreqPulse();

	EAttribute getSweepFreqPulse_Power();

	EAttribute getSweepFreqPulse_Phase();

	EAttribute getSweepFreqPulse_Freq();

	EAttribute getSweepFreqPulse_Bandwidth();

	EAttribute getSweepFreqPulse_Freqnum();

	EAttribute getSweepFreqPulse_Sweeptime();
	EAttribute getSweepFreqPulse_Duration();

	EClass getAcquire();

	EAttribute getAcquire_Phase();

	EAttribute getAcquire_Points();

	EAttribute getAcquire_Filterholdon();

	EAttribute getAcquire_Filterreset();
	EAttribute getAcquire_Duration();

	/**
	 * GF, GP and GS expose only their EClass. Their duration and amplitude attributes have no
	 * typed accessor of their own in this interface.
	 */
	EClass getGf();

	EClass getGp();

	EClass getGs();

	EClass getSlices();

	EReference getSlices_Slices();

	EClass getSlice();

	EReference getSlice_Elements();

	EClass getLoop();

	EAttribute getLoop_Count();

	EAttribute getLoop_Index();

	EClass getDelay();

	EAttribute getDelay_Duration();

	EClass getGx();

	EClass getGz();

	EClass getGy();

	EClass getControlSlice();

	EReference getControlSlice_Slices();

	EClass getChannels();

	EReference getChannels_Channel();

	EClass getChannel();

	EAttribute getChannel_Type();

	EAttribute getChannel_Name();

	EAttribute getChannel_Id();

	EAttribute getChannel_Decmode();

	/**
	 * Element's channel and align attributes are the ones behind the shared positions 0 and 1 that
	 * the element-like classes above repeat.
	 */
	EClass getElement();

	EAttribute getElement_Channel();

	EAttribute getElement_Align();

	EClass getAbstractSlice();

	EClass getPhaseTable();

	EAttribute getPhaseTable_Id();

	EAttribute getPhaseTable_Value();

	EClass getPhaseTables();

	EReference getPhaseTables_PhaseTable();

	EClass getIf();

	/**
	 * IF keeps its condition as an attribute at feature ID 1, next to its slice list at 0.
	 */
	EAttribute getIf_Condition();

	EClass getStage();

	EClass getCompositePulse();

	EAttribute getCompositePulse_Power();

	EAttribute getCompositePulse_Phase();

	EAttribute getCompositePulse_Offset();

	EAttribute getCompositePulse_Shape();
	EAttribute getCompositePulse_Duration();

	EClass getGradUnBlank();

	EAttribute getGradUnBlank_Duration();

	EClass getGradBlank();

	EAttribute getGradBlank_Duration();

	EClass getDecOn();

	EAttribute getDecOn_Power();

	EAttribute getDecOn_Phase();

	EAttribute getDecOn_Offset();

	EAttribute getDecOn_Shape();

	EClass getDecOff();

	EClass getExternOut();

	EAttribute getExternOut_Port0();

	EAttribute getExternOut_Port1();

	EClass getDecTemp();

	EClass getHardLoop();

	EAttribute getHardLoop_Count();
	/**
	 * ExternOut's duration accessor is declared apart from the other ExternOut accessors. Its ID,
	 * EXTERN_OUT__DURATION, is still 2.
	 */
	EAttribute getExternOut_Duration();
	/**
	 * Gradient's accessors return the features behind GRADIENT__AMPLITUDE (3) and
	 * GRADIENT__DURATION (2).
	 */
	EClass getGradient();
	EAttribute getGradient_Amplitude();
	EAttribute getGradient_Duration();
	EClass getShapeGradient();
	EAttribute getShapeGradient_Amplitude();
	EAttribute getShapeGradient_Shape();
	EAttribute getShapeGradient_Duration();
	EClass getShapePulse();
	EAttribute getShapePulse_Power();
	EAttribute getShapePulse_Phase();
	EAttribute getShapePulse_Offset();
	EAttribute getShapePulse_Shape();
	EAttribute getShapePulse_Duration();
	EClass getShim();
	EAttribute getShim_Shimchannel();
	EAttribute getShim_Shimvalue();
	EAttribute getShim_Duration();
	/**
	 * Both enums are looked up through these accessors, so code comparing against their literals
	 * goes through the returned EEnum objects.
	 */
	EEnum getAlign();

	EEnum getChannelType();

	/**
	 * Returns the factory tied to this package, which creates the model objects that these EClass
	 * definitions describe.
	 */
	SequenceFactory getSequenceFactory();

	/**
	 * Every field here is implicitly public static final but is not a compile-time constant. The
	 * first access to any of them runs all the initializers in textual order, and each one reads
	 * eINSTANCE, which forces SequencePackageImpl.init() to have run first.
	 */
	public interface Literals {

		/**
		 * The constant names match the integer IDs in the outer interface. Here they hold the
		 * metadata objects themselves, so code can pass, for example, Literals.SEQUENCE__NAME
		 * straight to eGet or eSet.
		 */
		EClass SEQUENCE = SequencePackage.eINSTANCE.getSequence();

		EAttribute SEQUENCE__NAME = SequencePackage.eINSTANCE.getSequence_Name();

		EAttribute SEQUENCE__DESCRIPTION = SequencePackage.eINSTANCE
				.getSequence_Description();

		EAttribute SEQUENCE__DESCRIPTION_ZH_CN = SequencePackage.eINSTANCE
				.getSequence_Description_zh_CN();

		EReference SEQUENCE__CHANNELS = SequencePackage.eINSTANCE
				.getSequence_Channels();

		EReference SEQUENCE__SLICES = SequencePackage.eINSTANCE
				.getSequence_Slices();

		EReference SEQUENCE__PHASE_TABLES = SequencePackage.eINSTANCE
				.getSequence_PhaseTables();

		EAttribute SEQUENCE__DIMENSION = SequencePackage.eINSTANCE
				.getSequence_Dimension();

		EAttribute SEQUENCE__DIMFN = SequencePackage.eINSTANCE
				.getSequence_Dimfn();

		EClass PULSE = SequencePackage.eINSTANCE.getPulse();

		EAttribute PULSE__POWER = SequencePackage.eINSTANCE.getPulse_Power();

		EAttribute PULSE__PHASE = SequencePackage.eINSTANCE.getPulse_Phase();

		EAttribute PULSE__OFFSET = SequencePackage.eINSTANCE.getPulse_Offset();

		EClass RF_DETECT = SequencePackage.eINSTANCE.getRfDetect();

		EAttribute RF_DETECT__DURATION = SequencePackage.eINSTANCE
				.getRfDetect_Duration();

		EAttribute RF_DETECT__POWER = SequencePackage.eINSTANCE
				.getRfDetect_Power();

		EAttribute RF_DETECT__PHASE = SequencePackage.eINSTANCE
				.getRfDetect_Phase();

		EAttribute RF_DETECT__OFFSET = SequencePackage.eINSTANCE
				.getRfDetect_Offset();

		EAttribute RF_DETECT__PULSETIME = SequencePackage.eINSTANCE
				.getRfDetect_Pulsetime();

		EAttribute RF_DETECT__SHAPE = SequencePackage.eINSTANCE
				.getRfDetect_Shape();

		EAttribute RF_DETECT__ACQPOINT = SequencePackage.eINSTANCE
				.getRfDetect_Acqpoint();
		/**
		 * This constant caches the same object that getPulse_Duration returns; its place among the
		 * RF_DETECT constants has no effect on its value.
		 */
		EAttribute PULSE__DURATION = SequencePackage.eINSTANCE
				.getPulse_Duration();

		EClass SWEEP_FREQ_PULSE = SequencePackage.eINSTANCE.getSweepFreqPulse();

		EAttribute SWEEP_FREQ_PULSE__POWER = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Power();

		EAttribute SWEEP_FREQ_PULSE__PHASE = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Phase();

		EAttribute SWEEP_FREQ_PULSE__FREQ = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Freq();

		EAttribute SWEEP_FREQ_PULSE__BANDWIDTH = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Bandwidth();

		EAttribute SWEEP_FREQ_PULSE__FREQNUM = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Freqnum();

		EAttribute SWEEP_FREQ_PULSE__SWEEPTIME = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Sweeptime();
		/**
		 * Sweep and acquire durations are cached after their other attributes, which matches the
		 * order of the accessor declarations above.
		 */
		EAttribute SWEEP_FREQ_PULSE__DURATION = SequencePackage.eINSTANCE
				.getSweepFreqPulse_Duration();

		EClass ACQUIRE = SequencePackage.eINSTANCE.getAcquire();

		EAttribute ACQUIRE__PHASE = SequencePackage.eINSTANCE.getAcquire_Phase();

		EAttribute ACQUIRE__POINTS = SequencePackage.eINSTANCE
				.getAcquire_Points();

		EAttribute ACQUIRE__FILTERHOLDON = SequencePackage.eINSTANCE
				.getAcquire_Filterholdon();

		EAttribute ACQUIRE__FILTERRESET = SequencePackage.eINSTANCE
				.getAcquire_Filterreset();
		EAttribute ACQUIRE__DURATION = SequencePackage.eINSTANCE
				.getAcquire_Duration();

		/**
		 * GF, GP, GS and the GX, GY, GZ constants below hold only EClass objects. Their features
		 * are reachable through the reflective EClass API.
		 */
		EClass GF = SequencePackage.eINSTANCE.getGf();

		EClass GP = SequencePackage.eINSTANCE.getGp();

		EClass GS = SequencePackage.eINSTANCE.getGs();

		EClass SLICES = SequencePackage.eINSTANCE.getSlices();

		EReference SLICES__SLICES = SequencePackage.eINSTANCE.getSlices_Slices();

		EClass SLICE = SequencePackage.eINSTANCE.getSlice();

		EReference SLICE__ELEMENTS = SequencePackage.eINSTANCE
				.getSlice_Elements();

		EClass LOOP = SequencePackage.eINSTANCE.getLoop();

		EAttribute LOOP__COUNT = SequencePackage.eINSTANCE.getLoop_Count();

		EAttribute LOOP__INDEX = SequencePackage.eINSTANCE.getLoop_Index();

		EClass DELAY = SequencePackage.eINSTANCE.getDelay();

		EAttribute DELAY__DURATION = SequencePackage.eINSTANCE.getDelay_Duration();

		EClass GX = SequencePackage.eINSTANCE.getGx();

		EClass GZ = SequencePackage.eINSTANCE.getGz();

		EClass GY = SequencePackage.eINSTANCE.getGy();

		EClass CONTROL_SLICE = SequencePackage.eINSTANCE.getControlSlice();

		EReference CONTROL_SLICE__SLICES = SequencePackage.eINSTANCE
				.getControlSlice_Slices();

		EClass CHANNELS = SequencePackage.eINSTANCE.getChannels();

		EReference CHANNELS__CHANNEL = SequencePackage.eINSTANCE
				.getChannels_Channel();

		EClass CHANNEL = SequencePackage.eINSTANCE.getChannel();

		EAttribute CHANNEL__TYPE = SequencePackage.eINSTANCE.getChannel_Type();

		EAttribute CHANNEL__NAME = SequencePackage.eINSTANCE.getChannel_Name();

		EAttribute CHANNEL__ID = SequencePackage.eINSTANCE.getChannel_Id();

		EAttribute CHANNEL__DECMODE = SequencePackage.eINSTANCE
				.getChannel_Decmode();

		EClass ELEMENT = SequencePackage.eINSTANCE.getElement();

		EAttribute ELEMENT__CHANNEL = SequencePackage.eINSTANCE
				.getElement_Channel();

		EAttribute ELEMENT__ALIGN = SequencePackage.eINSTANCE
				.getElement_Align();

		/**
		 * No feature constants follow, which is consistent with ABSTRACT_SLICE_FEATURE_COUNT being
		 * 0.
		 */
		EClass ABSTRACT_SLICE = SequencePackage.eINSTANCE.getAbstractSlice();

		EClass PHASE_TABLE = SequencePackage.eINSTANCE.getPhaseTable();

		EAttribute PHASE_TABLE__ID = SequencePackage.eINSTANCE
				.getPhaseTable_Id();

		EAttribute PHASE_TABLE__VALUE = SequencePackage.eINSTANCE
				.getPhaseTable_Value();

		EClass PHASE_TABLES = SequencePackage.eINSTANCE.getPhaseTables();

		EReference PHASE_TABLES__PHASE_TABLE = SequencePackage.eINSTANCE
				.getPhaseTables_PhaseTable();

		EClass IF = SequencePackage.eINSTANCE.getIf();

		EAttribute IF__CONDITION = SequencePackage.eINSTANCE.getIf_Condition();

		EClass STAGE = SequencePackage.eINSTANCE.getStage();

		EClass COMPOSITE_PULSE = SequencePackage.eINSTANCE
				.getCompositePulse();

		EAttribute COMPOSITE_PULSE__POWER = SequencePackage.eINSTANCE
				.getCompositePulse_Power();

		EAttribute COMPOSITE_PULSE__PHASE = SequencePackage.eINSTANCE
				.getCompositePulse_Phase();

		EAttribute COMPOSITE_PULSE__OFFSET = SequencePackage.eINSTANCE
				.getCompositePulse_Offset();

		EAttribute COMPOSITE_PULSE__SHAPE = SequencePackage.eINSTANCE
				.getCompositePulse_Shape();
		
		EAttribute COMPOSITE_PULSE__DURATION = SequencePackage.eINSTANCE
				.getCompositePulse_Duration();
		
		EClass GRADIENT = SequencePackage.eINSTANCE.getGradient();
		
		EAttribute GRADIENT__AMPLITUDE = SequencePackage.eINSTANCE.getGradient_Amplitude();
		
		EAttribute GRADIENT__DURATION = SequencePackage.eINSTANCE.getGradient_Duration();
		
		EClass SHAPE_GRADIENT = SequencePackage.eINSTANCE.getShapeGradient();
		
		EAttribute SHAPE_GRADIENT__AMPLITUDE = SequencePackage.eINSTANCE.getShapeGradient_Amplitude();
		
		EAttribute SHAPE_GRADIENT__SHAPE = SequencePackage.eINSTANCE.getShapeGradient_Shape();
		
		EAttribute SHAPE_GRADIENT__DURATION = SequencePackage.eINSTANCE.getShapeGradient_Duration();
		
		EClass SHAPE_PULSE = SequencePackage.eINSTANCE.getShapePulse();
		
		EAttribute SHAPE_PULSE__POWER = SequencePackage.eINSTANCE.getShapePulse_Power();
		
		EAttribute SHAPE_PULSE__PHASE = SequencePackage.eINSTANCE.getShapePulse_Phase();
		
		EAttribute SHAPE_PULSE__OFFSET = SequencePackage.eINSTANCE.getShapePulse_Offset();
		
		EAttribute SHAPE_PULSE__SHAPE = SequencePackage.eINSTANCE.getShapePulse_Shape();
		
		EAttribute SHAPE_PULSE__DURATION = SequencePackage.eINSTANCE.getShapePulse_Duration();
		
		EClass SHIM = SequencePackage.eINSTANCE.getShim();
		
		EAttribute SHIM__SHIMCHANNEL = SequencePackage.eINSTANCE.getShim_Shimchannel();
		
		EAttribute SHIM__SHIMVALUE = SequencePackage.eINSTANCE.getShim_Shimvalue();
		
		EAttribute SHIM__DURATION = SequencePackage.eINSTANCE.getShim_Duration();
		
		EClass GRAD_UN_BLANK = SequencePackage.eINSTANCE.getGradUnBlank();
		
		EAttribute GRAD_UN_BLANK__DURATION = SequencePackage.eINSTANCE.getGradUnBlank_Duration();
		
		EClass GRAD_BLANK = SequencePackage.eINSTANCE.getGradBlank();
		
		EAttribute GRAD_BLANK__DURATION = SequencePackage.eINSTANCE.getGradBlank_Duration();
		
		EClass DEC_ON = SequencePackage.eINSTANCE.getDecOn();
		
		EAttribute DEC_ON__POWER = SequencePackage.eINSTANCE.getDecOn_Power();
		
		EAttribute DEC_ON__PHASE = SequencePackage.eINSTANCE.getDecOn_Phase();
		
		EAttribute DEC_ON__OFFSET = SequencePackage.eINSTANCE.getDecOn_Offset();
		
		EAttribute DEC_ON__SHAPE = SequencePackage.eINSTANCE.getDecOn_Shape();
		
		EClass DEC_OFF = SequencePackage.eINSTANCE.getDecOff();
		
		EClass EXTERN_OUT = SequencePackage.eINSTANCE.getExternOut();
		
		/**
		 * Both EXTERN_OUT__PORT and EXTERN_OUT__PORT0 are set from getExternOut_Port0, so they
		 * hold the same attribute object.
		 */
		EAttribute EXTERN_OUT__PORT = SequencePackage.eINSTANCE.getExternOut_Port0();
		
		EAttribute EXTERN_OUT__PORT0 = SequencePackage.eINSTANCE.getExternOut_Port0();
		
		/**
		 * EXTERN_OUT__PORT1 is filled from getExternOut_Port1, the attribute at feature ID 4.
		 */
		EAttribute EXTERN_OUT__PORT1 = SequencePackage.eINSTANCE.getExternOut_Port1();
		
		EClass DEC_TEMP = SequencePackage.eINSTANCE.getDecTemp();
		
		EClass HARD_LOOP = SequencePackage.eINSTANCE.getHardLoop();
		
		EAttribute HARD_LOOP__COUNT = SequencePackage.eINSTANCE.getHardLoop_Count();
		/**
		 * The ExternOut duration constant is placed after HARD_LOOP__COUNT. It caches the
		 * attribute that EXTERN_OUT__DURATION numbers as 2.
		 */
		EAttribute EXTERN_OUT__DURATION = SequencePackage.eINSTANCE.getExternOut_Duration();
		/**
		 * The two enum constants come last, so they are filled only after every class and feature
		 * constant above has been initialized.
		 */
		EEnum ALIGN = SequencePackage.eINSTANCE.getAlign();

		EEnum CHANNEL_TYPE = SequencePackage.eINSTANCE.getChannelType();
	}
}
