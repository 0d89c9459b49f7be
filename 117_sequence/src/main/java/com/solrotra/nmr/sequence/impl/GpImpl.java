/*
 * A concrete gradient that gets all of its duration and amplitude handling from GradientImpl and
 * only reports the GP metaclass.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gp;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

public class GpImpl extends GradientImpl implements Gp
{

	protected GpImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.GP;
	}

}
