package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.CompositePulse;
import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.DecOn;
import com.solrotra.nmr.sequence.DecTemp;
import com.solrotra.nmr.sequence.Delay;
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class SequenceFactoryImpl extends EFactoryImpl implements SequenceFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public static SequenceFactory init() {
		try {
			SequenceFactory theSequenceFactory = (SequenceFactory)EPackage.Registry.INSTANCE.getEFactory("sequence.nmr.solrotra.com");
			if (theSequenceFactory != null) {
				return theSequenceFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new SequenceFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public SequenceFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return createSequence();
			case 1: return createPulse();
			case 2: return createRfDetect();
			case 3: return createSweepFreqPulse();
			case 4: return createAcquire();
			case 5: return createGf();
			case 6: return createGp();
			case 7: return createGs();
			case 8: return createSlices();
			case 9: return createSlice();
			case 10: return createLoop();
			case 11: return createDelay();
			case 12: return createGx();
			case 13: return createGz();
			case 14: return createGy();
			case 16: return createChannels();
			case 17: return createChannel();
			case 20: return createPhaseTable();
			case 21: return createPhaseTables();
			case 22: return createIf();
			case 23: return createStage();
			case 24: return createCompositePulse();
			case 25: return createGradient();
			case 26: return createShapeGradient();
			case 27: return createShapePulse();
			case 28: return createShim();
			case 29: return createGradUnBlank();
			case 30: return createGradBlank();
			case 31: return createDecOn();
			case 32: return createDecOff();
			case 33: return createExternOut();
			case 34: return createDecTemp();
			case 35: return createHardLoop();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 36:
				return createAlignFromString(eDataType, initialValue);
			case 37:
				return createChannelTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 36:
				return convertAlignToString(eDataType, instanceValue);
			case 37:
				return convertChannelTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Sequence createSequence() {
		SequenceImpl sequence = new SequenceImpl();
		return sequence;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Pulse createPulse() {
		PulseImpl pulse = new PulseImpl();
		pulse.setDuration("p1");
		return pulse;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public RfDetect createRfDetect() {
		RfDetectImpl rfDetect = new RfDetectImpl();
		return rfDetect;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public SweepFreqPulse createSweepFreqPulse() {
		SweepFreqPulseImpl sweepFreqPulse = new SweepFreqPulseImpl();
		return sweepFreqPulse;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Acquire createAcquire() {
		AcquireImpl acquire = new AcquireImpl();
		acquire.setDuration("acqtime");
		return acquire;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gf createGf() {
		GfImpl gf = new GfImpl();
		return gf;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gp createGp() {
		GpImpl gp = new GpImpl();
		return gp;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gs createGs() {
		GsImpl gs = new GsImpl();
		return gs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Slices createSlices() {
		SlicesImpl slices = new SlicesImpl();
		return slices;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Slice createSlice() {
		SliceImpl slice = new SliceImpl();
		return slice;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Loop createLoop() {
		LoopImpl loop = new LoopImpl();
		return loop;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Delay createDelay() {
		DelayImpl delay = new DelayImpl();
		delay.setDuration("d1");
		return delay;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gx createGx() {
		GxImpl gx = new GxImpl();
		return gx;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gz createGz() {
		GzImpl gz = new GzImpl();
		return gz;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gy createGy() {
		GyImpl gy = new GyImpl();
		return gy;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Channels createChannels() {
		ChannelsImpl channels = new ChannelsImpl();
		return channels;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Channel createChannel() {
		ChannelImpl channel = new ChannelImpl();
		return channel;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public PhaseTable createPhaseTable() {
		PhaseTableImpl phaseTable = new PhaseTableImpl();
		return phaseTable;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public PhaseTables createPhaseTables() {
		PhaseTablesImpl phaseTables = new PhaseTablesImpl();
		return phaseTables;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public If createIf() {
		IfImpl ifElement = new IfImpl();
		return ifElement;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Stage createStage() {
		StageImpl stage = new StageImpl();
		return stage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public CompositePulse createCompositePulse() {
		CompositePulseImpl compositePulse = new CompositePulseImpl();
		compositePulse.setDuration("p1");
		return compositePulse;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Gradient createGradient() {
		GradientImpl gradient = new GradientImpl();
		gradient.setDuration("gtime");
		return gradient;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public ShapeGradient createShapeGradient() {
		ShapeGradientImpl shapeGradient = new ShapeGradientImpl();
		shapeGradient.setDuration("gtime");
		return shapeGradient;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public ShapePulse createShapePulse() {
		ShapePulseImpl shapePulse = new ShapePulseImpl();
		shapePulse.setDuration("sp1");
		return shapePulse;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Shim createShim() {
		ShimImpl shim = new ShimImpl();
		shim.setDuration("st");
		return shim;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public GradUnBlank createGradUnBlank() {
		GradUnBlankImpl gradUnBlank = new GradUnBlankImpl();
		return gradUnBlank;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public GradBlank createGradBlank() {
		GradBlankImpl gradBlank = new GradBlankImpl();
		return gradBlank;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public DecOn createDecOn() {
		DecOnImpl decOn = new DecOnImpl();
		return decOn;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public DecOff createDecOff() {
		DecOffImpl decOff = new DecOffImpl();
		return decOff;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public ExternOut createExternOut() {
		ExternOutImpl externOut = new ExternOutImpl();
		return externOut;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public DecTemp createDecTemp() {
		DecTempImpl decTemp = new DecTempImpl();
		return decTemp;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public HardLoop createHardLoop() {
		HardLoopImpl hardLoop = new HardLoopImpl();
		return hardLoop;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Align createAlignFromString(EDataType eDataType, String initialValue) {
		Align result = Align.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String convertAlignToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public ChannelType createChannelTypeFromString(EDataType eDataType, String initialValue) {
		ChannelType result = ChannelType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String convertChannelTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public SequencePackage getSequencePackage() {
		return (SequencePackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
    @Deprecated
    public static SequencePackage getPackage() {
		return SequencePackage.eINSTANCE;
	}

} //SequenceFactoryImpl
