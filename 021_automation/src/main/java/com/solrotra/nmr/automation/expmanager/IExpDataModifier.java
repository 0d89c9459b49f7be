/*
 * Declares one callback that receives a list of experiments and a flag saying whether they were
 * dequeued.
 */
package com.solrotra.nmr.automation.expmanager;

import java.util.List;

public interface IExpDataModifier {
	
	void updateExpDequeuesTime(List<ExpData> exp ,boolean isDequeued);
}
