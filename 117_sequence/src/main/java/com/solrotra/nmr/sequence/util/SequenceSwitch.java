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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.solrotra.nmr.sequence.SequencePackage
 */
public class SequenceSwitch<T> {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static SequencePackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public SequenceSwitch() {
		// The field is static, so the first switch created fills it for every later instance and
		// subclass. The package check in doSwitch(EClass, EObject) compares against it by
		// identity, so it must be set before any dispatch runs; the constructor makes sure of that
		// for every instance.
		if (modelPackage == null) {
			modelPackage = SequencePackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	public T doSwitch(EObject theEObject) {
		// Dispatch starts at the runtime class of the object, not at its declared type. A null
		// object fails here with a NullPointerException from the eClass() call.
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected T doSwitch(EClass theEClass, EObject theEObject) {
		// Only classes owned by this package carry IDs that the table below understands, so this
		// identity check chooses between the ID switch and a climb to a supertype. A class from
		// another package, such as a subclass defined elsewhere, is walked upward until it reaches
		// a class of this package or runs out of supertypes.
		if (theEClass.eContainer() == modelPackage) {
			// The classifier ID is read from the object's own class, so the most specific branch
			// for that class is the starting point.
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			// Only the first supertype is followed. When a foreign class lists several, cases
			// reachable only through its second or later supertypes are never tried for it. An
			// empty list means no class of this package lies on that path, so the default case
			// answers. Each call moves one level up, so the recursion ends after at most as many
			// calls as the chain is long.
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch(eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected T doSwitch(int classifierID, EObject theEObject) {
		// Each branch tries the most specific case first, then the cases of its supertypes from
		// nearest to farthest, then the default case. The first non-null result wins and later
		// cases are not called. For example, a Gx object asks caseGx, then caseGradient, then
		// caseElement, then defaultCase. Keep each branch's order in step with the model
		// hierarchy, since reordering changes which override answers.
		switch (classifierID) {
			case 0: {
				// The case number is the classifier ID of the object's class, and the cast relies
				// on that ID belonging to the class named here. If the two disagree, the cast
				// throws a ClassCastException.
				Sequence sequence = (Sequence)theEObject;
				T result = caseSequence(sequence);
				// Sequence has no model supertype handled here, so a null from caseSequence goes
				// straight to the default case. The same holds for Slices, Channels, Channel,
				// PhaseTable and PhaseTables.
				if (result == null) result = defaultCase(theEObject);
				// The returned value can still be null when the default case also returns null.
				return result;
			}
			case 1: {
				Pulse pulse = (Pulse)theEObject;
				T result = casePulse(pulse);
				if (result == null) result = caseElement(pulse);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				RfDetect rfDetect = (RfDetect)theEObject;
				T result = caseRfDetect(rfDetect);
				if (result == null) result = caseElement(rfDetect);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				SweepFreqPulse sweepFreqPulse = (SweepFreqPulse)theEObject;
				T result = caseSweepFreqPulse(sweepFreqPulse);
				if (result == null) result = caseElement(sweepFreqPulse);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				Acquire acquire = (Acquire)theEObject;
				T result = caseAcquire(acquire);
				if (result == null) result = caseElement(acquire);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				Gf gf = (Gf)theEObject;
				T result = caseGf(gf);
				// Gradient sits between the axis classes and Element. An override of caseGradient
				// therefore catches Gf, Gp, Gs, Gx, Gy and Gz alike, unless their own case answers
				// first.
				if (result == null) result = caseGradient(gf);
				if (result == null) result = caseElement(gf);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				Gp gp = (Gp)theEObject;
				T result = caseGp(gp);
				if (result == null) result = caseGradient(gp);
				if (result == null) result = caseElement(gp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				Gs gs = (Gs)theEObject;
				T result = caseGs(gs);
				if (result == null) result = caseGradient(gs);
				if (result == null) result = caseElement(gs);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				Slices slices = (Slices)theEObject;
				T result = caseSlices(slices);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				Slice slice = (Slice)theEObject;
				T result = caseSlice(slice);
				// Slice falls back to caseAbstractSlice directly, without passing through
				// caseControlSlice.
				if (result == null) result = caseAbstractSlice(slice);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				Loop loop = (Loop)theEObject;
				T result = caseLoop(loop);
				// Loop, If and HardLoop share this chain: their own case, then caseControlSlice,
				// then caseAbstractSlice.
				if (result == null) result = caseControlSlice(loop);
				if (result == null) result = caseAbstractSlice(loop);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				Delay delay = (Delay)theEObject;
				T result = caseDelay(delay);
				if (result == null) result = caseElement(delay);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				Gx gx = (Gx)theEObject;
				T result = caseGx(gx);
				if (result == null) result = caseGradient(gx);
				if (result == null) result = caseElement(gx);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				Gz gz = (Gz)theEObject;
				T result = caseGz(gz);
				if (result == null) result = caseGradient(gz);
				if (result == null) result = caseElement(gz);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				Gy gy = (Gy)theEObject;
				T result = caseGy(gy);
				if (result == null) result = caseGradient(gy);
				if (result == null) result = caseElement(gy);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				ControlSlice controlSlice = (ControlSlice)theEObject;
				T result = caseControlSlice(controlSlice);
				if (result == null) result = caseAbstractSlice(controlSlice);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 16: {
				Channels channels = (Channels)theEObject;
				T result = caseChannels(channels);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 17: {
				Channel channel = (Channel)theEObject;
				T result = caseChannel(channel);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 18: {
				Element element = (Element)theEObject;
				// An object whose exact class is Element reaches caseElement here as its first
				// choice, not as a fallback.
				T result = caseElement(element);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 19: {
				AbstractSlice abstractSlice = (AbstractSlice)theEObject;
				T result = caseAbstractSlice(abstractSlice);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 20: {
				PhaseTable phaseTable = (PhaseTable)theEObject;
				T result = casePhaseTable(phaseTable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 21: {
				PhaseTables phaseTables = (PhaseTables)theEObject;
				T result = casePhaseTables(phaseTables);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 22: {
				If if_ = (If)theEObject;
				T result = caseIf(if_);
				if (result == null) result = caseControlSlice(if_);
				if (result == null) result = caseAbstractSlice(if_);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 23: {
				Stage stage = (Stage)theEObject;
				T result = caseStage(stage);
				// Stage, like Slice, skips caseControlSlice and falls back to caseAbstractSlice.
				if (result == null) result = caseAbstractSlice(stage);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 24: {
				CompositePulse compositePulse = (CompositePulse)theEObject;
				T result = caseCompositePulse(compositePulse);
				if (result == null) result = caseElement(compositePulse);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 25: {
				Gradient gradient = (Gradient)theEObject;
				// An instance of exactly Gradient asks caseGradient before caseElement, the same
				// order the axis classes use after their own case.
				T result = caseGradient(gradient);
				if (result == null) result = caseElement(gradient);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 26: {
				ShapeGradient shapeGradient = (ShapeGradient)theEObject;
				// ShapeGradient falls back to caseElement only; caseGradient is never asked for
				// it.
				T result = caseShapeGradient(shapeGradient);
				if (result == null) result = caseElement(shapeGradient);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 27: {
				ShapePulse shapePulse = (ShapePulse)theEObject;
				T result = caseShapePulse(shapePulse);
				if (result == null) result = caseElement(shapePulse);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 28: {
				Shim shim = (Shim)theEObject;
				T result = caseShim(shim);
				if (result == null) result = caseElement(shim);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 29: {
				GradUnBlank gradUnBlank = (GradUnBlank)theEObject;
				T result = caseGradUnBlank(gradUnBlank);
				if (result == null) result = caseElement(gradUnBlank);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 30: {
				GradBlank gradBlank = (GradBlank)theEObject;
				T result = caseGradBlank(gradBlank);
				if (result == null) result = caseElement(gradBlank);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 31: {
				DecOn decOn = (DecOn)theEObject;
				T result = caseDecOn(decOn);
				if (result == null) result = caseElement(decOn);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 32: {
				DecOff decOff = (DecOff)theEObject;
				T result = caseDecOff(decOff);
				if (result == null) result = caseElement(decOff);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 33: {
				ExternOut externOut = (ExternOut)theEObject;
				T result = caseExternOut(externOut);
				if (result == null) result = caseElement(externOut);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 34: {
				DecTemp decTemp = (DecTemp)theEObject;
				T result = caseDecTemp(decTemp);
				if (result == null) result = caseElement(decTemp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 35: {
				HardLoop hardLoop = (HardLoop)theEObject;
				T result = caseHardLoop(hardLoop);
				if (result == null) result = caseControlSlice(hardLoop);
				if (result == null) result = caseAbstractSlice(hardLoop);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// An ID with no branch, such as a negative number or one above 35, gets only the
			// default case, and no typed case is tried.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Sequence</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Sequence</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseSequence(Sequence object) {
		// Every typed case returns null by default, which means no answer and keep going; a
		// subclass overrides only the cases it needs. Because null is the signal to continue, an
		// override cannot make null its final answer, since the next fallback is still asked.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Pulse</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Pulse</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T casePulse(Pulse object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Rf Detect</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Rf Detect</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseRfDetect(RfDetect object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Sweep Freq Pulse</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Sweep Freq Pulse</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseSweepFreqPulse(SweepFreqPulse object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Acquire</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Acquire</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseAcquire(Acquire object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gf</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gf</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGf(Gf object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gp</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gp</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGp(Gp object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gs</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gs</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGs(Gs object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Slices</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Slices</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseSlices(Slices object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Slice</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Slice</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseSlice(Slice object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Loop</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Loop</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseLoop(Loop object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Delay</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Delay</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseDelay(Delay object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gx</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gx</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGx(Gx object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gz</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gz</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGz(Gz object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gy</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gy</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGy(Gy object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Control Slice</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Control Slice</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseControlSlice(ControlSlice object) {
		// Reached for Loop, If and HardLoop when their own case returns null. It is also the first
		// choice for an object whose class is exactly ControlSlice.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Channels</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Channels</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseChannels(Channels object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Channel</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Channel</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseChannel(Channel object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseElement(Element object) {
		// Element is the shared fallback for pulses, gradients, delays, acquisition, shim and
		// every other class whose branch ends in caseElement. An override here sees each of them
		// whose own case returned null, so it must handle all those types or return null for the
		// ones it does not expect.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Abstract Slice</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Abstract Slice</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseAbstractSlice(AbstractSlice object) {
		// The last typed fallback for Slice, Stage, ControlSlice and every control slice.
		// Sequence, Slices, Channels, Channel, PhaseTable, PhaseTables and the Element family
		// never reach it.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Phase Table</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Phase Table</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T casePhaseTable(PhaseTable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Phase Tables</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Phase Tables</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T casePhaseTables(PhaseTables object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>If</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>If</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseIf(If object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Stage</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stage</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseStage(Stage object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Composite Pulse</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Composite Pulse</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseCompositePulse(CompositePulse object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Gradient</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Gradient</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGradient(Gradient object) {
		// Reached from the six axis classes and from Gradient itself, but not from ShapeGradient.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Shape Gradient</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Shape Gradient</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseShapeGradient(ShapeGradient object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Shape Pulse</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Shape Pulse</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseShapePulse(ShapePulse object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Shim</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Shim</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseShim(Shim object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Grad Un Blank</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Grad Un Blank</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGradUnBlank(GradUnBlank object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Grad Blank</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Grad Blank</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseGradBlank(GradBlank object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Dec On</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Dec On</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseDecOn(DecOn object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Dec Off</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Dec Off</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseDecOff(DecOff object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Extern Out</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Extern Out</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseExternOut(ExternOut object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Dec Temp</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Dec Temp</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseDecTemp(DecTemp object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Hard Loop</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Hard Loop</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseHardLoop(HardLoop object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T defaultCase(EObject object) {
		// The last step of every branch, of any unknown ID, and of a climb that leaves the package
		// without finding one of its classes. Whatever it returns, null included, becomes the
		// result of doSwitch, so with no overrides at all doSwitch always returns null.
		return null;
	}

} //SequenceSwitch
