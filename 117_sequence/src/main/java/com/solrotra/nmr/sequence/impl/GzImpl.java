/*
 * A concrete gradient that gets all of its duration and amplitude handling from GradientImpl and
 * only reports the GZ metaclass.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gz;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

public class GzImpl extends GradientImpl implements Gz
{

	protected GzImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.GZ;
	}

}
