package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Rf Detect</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getDuration <em>Duration</em>}</li>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getPower <em>Power</em>}</li>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getPhase <em>Phase</em>}</li>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getOffset <em>Offset</em>}</li>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getPulsetime <em>Pulsetime</em>}</li>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getShape <em>Shape</em>}</li>
 *   <li>{@link com.solrotra.nmr.sequence.impl.RfDetectImpl#getAcqpoint <em>Acqpoint</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class RfDetectImpl extends ElementImpl implements RfDetect {
	/**
	 * The default value of the '{@link #getDuration() <em>Duration</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDuration()
	 * @generated
	 * @ordered
	 */
    protected static final String DURATION_EDEFAULT = "d1"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getDuration() <em>Duration</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDuration()
	 * @generated
	 * @ordered
	 */
    protected String duration = DURATION_EDEFAULT;

	/**
	 * The default value of the '{@link #getPower() <em>Power</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPower()
	 * @generated
	 * @ordered
	 */
    protected static final String POWER_EDEFAULT = "plvl1"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getPower() <em>Power</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPower()
	 * @generated
	 * @ordered
	 */
    protected String power = POWER_EDEFAULT;

	/**
	 * The default value of the '{@link #getPhase() <em>Phase</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhase()
	 * @generated
	 * @ordered
	 */
    protected static final String PHASE_EDEFAULT = "ph1"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getPhase() <em>Phase</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhase()
	 * @generated
	 * @ordered
	 */
    protected String phase = PHASE_EDEFAULT;

	/**
	 * The default value of the '{@link #getOffset() <em>Offset</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOffset()
	 * @generated
	 * @ordered
	 */
    protected static final String OFFSET_EDEFAULT = "fq1"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getOffset() <em>Offset</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOffset()
	 * @generated
	 * @ordered
	 */
    protected String offset = OFFSET_EDEFAULT;

	/**
	 * The default value of the '{@link #getPulsetime() <em>Pulsetime</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPulsetime()
	 * @generated
	 * @ordered
	 */
    protected static final String PULSETIME_EDEFAULT = "sp1"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getPulsetime() <em>Pulsetime</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPulsetime()
	 * @generated
	 * @ordered
	 */
    protected String pulsetime = PULSETIME_EDEFAULT;

	/**
	 * The default value of the '{@link #getShape() <em>Shape</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getShape()
	 * @generated
	 * @ordered
	 */
    protected static final String SHAPE_EDEFAULT = "pulseshape1"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getShape() <em>Shape</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getShape()
	 * @generated
	 * @ordered
	 */
    protected String shape = SHAPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getAcqpoint() <em>Acqpoint</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAcqpoint()
	 * @generated
	 * @ordered
	 */
    protected static final String ACQPOINT_EDEFAULT = "np"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getAcqpoint() <em>Acqpoint</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAcqpoint()
	 * @generated
	 * @ordered
	 */
    protected String acqpoint = ACQPOINT_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    protected RfDetectImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.RF_DETECT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getDuration() {
		return duration;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setDuration(String newDuration) {
        String oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getPower() {
		return power;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setPower(String newPower) {
        String oldPower = power;
		power = newPower;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPower, power));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getPhase() {
		return phase;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setPhase(String newPhase) {
        String oldPhase = phase;
		phase = newPhase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPhase, phase));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getOffset() {
		return offset;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setOffset(String newOffset) {
        String oldOffset = offset;
		offset = newOffset;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldOffset, offset));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getPulsetime() {
		return pulsetime;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setPulsetime(String newPulsetime) {
        String oldPulsetime = pulsetime;
		pulsetime = newPulsetime;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldPulsetime, pulsetime));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getShape() {
		return shape;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setShape(String newShape) {
        String oldShape = shape;
		shape = newShape;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldShape, shape));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getAcqpoint() {
		return acqpoint;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setAcqpoint(String newAcqpoint) {
        String oldAcqpoint = acqpoint;
		acqpoint = newAcqpoint;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldAcqpoint, acqpoint));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getPower();
			case 4:
				return getPhase();
			case 5:
				return getOffset();
			case 6:
				return getPulsetime();
			case 7:
				return getShape();
			case 8:
				return getAcqpoint();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				setDuration((String)newValue);
				return;
			case 3:
				setPower((String)newValue);
				return;
			case 4:
				setPhase((String)newValue);
				return;
			case 5:
				setOffset((String)newValue);
				return;
			case 6:
				setPulsetime((String)newValue);
				return;
			case 7:
				setShape((String)newValue);
				return;
			case 8:
				setAcqpoint((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				setPower(POWER_EDEFAULT);
				return;
			case 4:
				setPhase(PHASE_EDEFAULT);
				return;
			case 5:
				setOffset(OFFSET_EDEFAULT);
				return;
			case 6:
				setPulsetime(PULSETIME_EDEFAULT);
				return;
			case 7:
				setShape(SHAPE_EDEFAULT);
				return;
			case 8:
				setAcqpoint(ACQPOINT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			case 3:
				return POWER_EDEFAULT == null ? power != null : !POWER_EDEFAULT.equals(power);
			case 4:
				return PHASE_EDEFAULT == null ? phase != null : !PHASE_EDEFAULT.equals(phase);
			case 5:
				return OFFSET_EDEFAULT == null ? offset != null : !OFFSET_EDEFAULT.equals(offset);
			case 6:
				return PULSETIME_EDEFAULT == null ? pulsetime != null : !PULSETIME_EDEFAULT.equals(pulsetime);
			case 7:
				return SHAPE_EDEFAULT == null ? shape != null : !SHAPE_EDEFAULT.equals(shape);
			case 8:
				return ACQPOINT_EDEFAULT == null ? acqpoint != null : !ACQPOINT_EDEFAULT.equals(acqpoint);
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: "); //$NON-NLS-1$
		result.append(duration);
		result.append(", power: "); //$NON-NLS-1$
		result.append(power);
		result.append(", phase: "); //$NON-NLS-1$
		result.append(phase);
		result.append(", offset: "); //$NON-NLS-1$
		result.append(offset);
		result.append(", pulsetime: "); //$NON-NLS-1$
		result.append(pulsetime);
		result.append(", shape: "); //$NON-NLS-1$
		result.append(shape);
		result.append(", acqpoint: "); //$NON-NLS-1$
		result.append(acqpoint);
		result.append(')');
		return result.toString();
	}

} //RfDetectImpl
