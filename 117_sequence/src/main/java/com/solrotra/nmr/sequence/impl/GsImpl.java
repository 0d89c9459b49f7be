/*
 * A concrete gradient that gets all of its duration and amplitude handling from GradientImpl and
 * only reports the GS metaclass.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gs;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

public class GsImpl extends GradientImpl implements Gs
{

	protected GsImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.GS;
	}

}
