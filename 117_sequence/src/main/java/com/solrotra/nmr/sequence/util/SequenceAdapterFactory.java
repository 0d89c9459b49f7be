package com.solrotra.nmr.sequence.util;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.Channel;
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
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapeGradient;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.Shim;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.Stage;
import com.solrotra.nmr.sequence.SweepFreqPulse;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.solrotra.nmr.sequence.SequencePackage
 * @generated
 */
public class SequenceAdapterFactory extends AdapterFactoryImpl {

	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static SequencePackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SequenceAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = SequencePackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SequenceSwitch<Adapter> modelSwitch =
		new SequenceSwitch<Adapter>() {
			@Override
			public Adapter caseSequence(Sequence object) {
				return createSequenceAdapter();
			}
			@Override
			public Adapter casePulse(Pulse object) {
				return createPulseAdapter();
			}
			@Override
			public Adapter caseRfDetect(RfDetect object) {
				return createRfDetectAdapter();
			}
			@Override
			public Adapter caseSweepFreqPulse(SweepFreqPulse object) {
				return createSweepFreqPulseAdapter();
			}
			@Override
			public Adapter caseAcquire(Acquire object) {
				return createAcquireAdapter();
			}
			@Override
			public Adapter caseGf(Gf object) {
				return createGfAdapter();
			}
			@Override
			public Adapter caseGp(Gp object) {
				return createGpAdapter();
			}
			@Override
			public Adapter caseGs(Gs object) {
				return createGsAdapter();
			}
			@Override
			public Adapter caseSlices(Slices object) {
				return createSlicesAdapter();
			}
			@Override
			public Adapter caseSlice(Slice object) {
				return createSliceAdapter();
			}
			@Override
			public Adapter caseLoop(Loop object) {
				return createLoopAdapter();
			}
			@Override
			public Adapter caseDelay(Delay object) {
				return createDelayAdapter();
			}
			@Override
			public Adapter caseGx(Gx object) {
				return createGxAdapter();
			}
			@Override
			public Adapter caseGz(Gz object) {
				return createGzAdapter();
			}
			@Override
			public Adapter caseGy(Gy object) {
				return createGyAdapter();
			}
			@Override
			public Adapter caseControlSlice(ControlSlice object) {
				return createControlSliceAdapter();
			}
			@Override
			public Adapter caseChannels(Channels object) {
				return createChannelsAdapter();
			}
			@Override
			public Adapter caseChannel(Channel object) {
				return createChannelAdapter();
			}
			@Override
			public Adapter caseElement(Element object) {
				return createElementAdapter();
			}
			@Override
			public Adapter caseAbstractSlice(AbstractSlice object) {
				return createAbstractSliceAdapter();
			}
			@Override
			public Adapter casePhaseTable(PhaseTable object) {
				return createPhaseTableAdapter();
			}
			@Override
			public Adapter casePhaseTables(PhaseTables object) {
				return createPhaseTablesAdapter();
			}
			@Override
			public Adapter caseIf(If object) {
				return createIfAdapter();
			}
			@Override
			public Adapter caseStage(Stage object) {
				return createStageAdapter();
			}
			@Override
			public Adapter caseCompositePulse(CompositePulse object) {
				return createCompositePulseAdapter();
			}
			@Override
			public Adapter caseGradient(Gradient object) {
				return createGradientAdapter();
			}
			@Override
			public Adapter caseShapeGradient(ShapeGradient object) {
				return createShapeGradientAdapter();
			}
			@Override
			public Adapter caseShapePulse(ShapePulse object) {
				return createShapePulseAdapter();
			}
			@Override
			public Adapter caseShim(Shim object) {
				return createShimAdapter();
			}
			@Override
			public Adapter caseGradUnBlank(GradUnBlank object) {
				return createGradUnBlankAdapter();
			}
			@Override
			public Adapter caseGradBlank(GradBlank object) {
				return createGradBlankAdapter();
			}
			@Override
			public Adapter caseDecOn(DecOn object) {
				return createDecOnAdapter();
			}
			@Override
			public Adapter caseDecOff(DecOff object) {
				return createDecOffAdapter();
			}
			@Override
			public Adapter caseExternOut(ExternOut object) {
				return createExternOutAdapter();
			}
			@Override
			public Adapter caseDecTemp(DecTemp object) {
				return createDecTempAdapter();
			}
			@Override
			public Adapter caseHardLoop(HardLoop object) {
				return createHardLoopAdapter();
			}
			@Override
			public Adapter defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Sequence <em>Sequence</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Sequence
	 * @generated
	 */
	public Adapter createSequenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Pulse <em>Pulse</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Pulse
	 * @generated
	 */
	public Adapter createPulseAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.RfDetect <em>Rf Detect</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.RfDetect
	 * @generated
	 */
	public Adapter createRfDetectAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.SweepFreqPulse <em>Sweep Freq Pulse</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.SweepFreqPulse
	 * @generated
	 */
	public Adapter createSweepFreqPulseAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Acquire <em>Acquire</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Acquire
	 * @generated
	 */
	public Adapter createAcquireAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gf <em>Gf</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gf
	 * @generated
	 */
	public Adapter createGfAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gp <em>Gp</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gp
	 * @generated
	 */
	public Adapter createGpAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gs <em>Gs</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gs
	 * @generated
	 */
	public Adapter createGsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Slices <em>Slices</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Slices
	 * @generated
	 */
	public Adapter createSlicesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Slice <em>Slice</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Slice
	 * @generated
	 */
	public Adapter createSliceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Loop <em>Loop</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Loop
	 * @generated
	 */
	public Adapter createLoopAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Delay <em>Delay</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Delay
	 * @generated
	 */
	public Adapter createDelayAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gx <em>Gx</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gx
	 * @generated
	 */
	public Adapter createGxAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gz <em>Gz</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gz
	 * @generated
	 */
	public Adapter createGzAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gy <em>Gy</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gy
	 * @generated
	 */
	public Adapter createGyAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.ControlSlice <em>Control Slice</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.ControlSlice
	 * @generated
	 */
	public Adapter createControlSliceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Channels <em>Channels</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Channels
	 * @generated
	 */
	public Adapter createChannelsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Channel <em>Channel</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Channel
	 * @generated
	 */
	public Adapter createChannelAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Element <em>Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Element
	 * @generated
	 */
	public Adapter createElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.AbstractSlice <em>Abstract Slice</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.AbstractSlice
	 * @generated
	 */
	public Adapter createAbstractSliceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.PhaseTable <em>Phase Table</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.PhaseTable
	 * @generated
	 */
	public Adapter createPhaseTableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.PhaseTables <em>Phase Tables</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.PhaseTables
	 * @generated
	 */
	public Adapter createPhaseTablesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.If <em>If</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.If
	 * @generated
	 */
	public Adapter createIfAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Stage <em>Stage</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Stage
	 * @generated
	 */
	public Adapter createStageAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.CompositePulse <em>Composite Pulse</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.CompositePulse
	 * @generated
	 */
	public Adapter createCompositePulseAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Gradient <em>Gradient</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Gradient
	 * @generated
	 */
	public Adapter createGradientAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.ShapeGradient <em>Shape Gradient</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.ShapeGradient
	 * @generated
	 */
	public Adapter createShapeGradientAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.ShapePulse <em>Shape Pulse</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.ShapePulse
	 * @generated
	 */
	public Adapter createShapePulseAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.Shim <em>Shim</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.Shim
	 * @generated
	 */
	public Adapter createShimAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.GradUnBlank <em>Grad Un Blank</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.GradUnBlank
	 * @generated
	 */
	public Adapter createGradUnBlankAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.GradBlank <em>Grad Blank</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.GradBlank
	 * @generated
	 */
	public Adapter createGradBlankAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.DecOn <em>Dec On</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.DecOn
	 * @generated
	 */
	public Adapter createDecOnAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.DecOff <em>Dec Off</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.DecOff
	 * @generated
	 */
	public Adapter createDecOffAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.ExternOut <em>Extern Out</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.ExternOut
	 * @generated
	 */
	public Adapter createExternOutAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.DecTemp <em>Dec Temp</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.DecTemp
	 * @generated
	 */
	public Adapter createDecTempAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.solrotra.nmr.sequence.HardLoop <em>Hard Loop</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.solrotra.nmr.sequence.HardLoop
	 * @generated
	 */
	public Adapter createHardLoopAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
