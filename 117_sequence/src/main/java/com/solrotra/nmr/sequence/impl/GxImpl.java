/*
 * A concrete gradient that gets all of its duration and amplitude handling from GradientImpl and
 * only reports the GX metaclass.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gx;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

public class GxImpl extends GradientImpl implements Gx
{

	protected GxImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.GX;
	}

}
