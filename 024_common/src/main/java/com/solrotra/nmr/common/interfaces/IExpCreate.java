/*
 * An experiment creation contract. Its four type constants, 0 to 3, are implicitly public static
 * final because they are interface fields.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 实验创建
 */
public interface IExpCreate {

	static final int TYPE_MENU = 0;
	static final int TYPE_POPUP = 1;
	static final int TYPE_NO_D = 2;
	static final int TYPE_NO_D_SS = 3;

	String newExperiment(String type);

	boolean openNewExpWizard(Integer expGroup, String expType);

	boolean createSelExp1d(Object listener);
}
