/*
 * A concrete gradient that gets all of its duration and amplitude handling from GradientImpl and
 * only reports the GY metaclass.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gy;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

public class GyImpl extends GradientImpl implements Gy
{

	protected GyImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.GY;
	}

}
