/*
 * Creates the model's concrete types, from the Sequence root and its containers down to each
 * Element kind and the ControlSlice variants. Callers reach it through eINSTANCE, and
 * getSequencePackage returns the matching SequencePackage.
 */
package com.solrotra.nmr.sequence;

import com.solrotra.nmr.sequence.impl.SequenceFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface SequenceFactory extends EFactory {
	/**
	 * Shared instance, assigned from SequenceFactoryImpl.init() when the interface is initialized.
	 */
	SequenceFactory eINSTANCE = SequenceFactoryImpl.init();

	Sequence createSequence();

	Pulse createPulse();

	RfDetect createRfDetect();

	SweepFreqPulse createSweepFreqPulse();

	Acquire createAcquire();

	Gf createGf();

	Gp createGp();

	Gs createGs();
	
	Slices createSlices();
	
	Slice createSlice();
	
	Loop createLoop();
	
	Delay createDelay();
	
	GradUnBlank createGradUnBlank();
	
	GradBlank createGradBlank();
	
	DecOn createDecOn();
	
	DecOff createDecOff();
	
	ExternOut createExternOut();
	
	DecTemp createDecTemp();
	
	HardLoop createHardLoop();
	
	Gx createGx();
	
	Gz createGz();
	
	Gy createGy();
	
	Channels createChannels();
	
	Channel createChannel();
	
	PhaseTable createPhaseTable();
	
	PhaseTables createPhaseTables();
	
	If createIf();
	
	Stage createStage();
	
	CompositePulse createCompositePulse();
	
	/**
	 * Builds a plain Gradient, a separate type from the Gf, Gp, Gs, Gx, Gy and Gz subtypes created
	 * above.
	 */
	Gradient createGradient();
	
	/**
	 * 形状梯度
	 */
	ShapeGradient createShapeGradient();
	
	/**
	 * 形状脉冲
	 */
	ShapePulse createShapePulse();
	
	Shim createShim();

	SequencePackage getSequencePackage();

}
