/*
 * Enumerates the kinds of model element in the data-processing editor; an element records one in
 * its type field, as WorkspaceContainer.configureModels does with WorkSpaceContainer.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * <p>
 * Title: 基本模型类别枚举
 * </p>
 * <p>
 * Description: basic Element type：dataProcess中的元素（模型）
 */
public enum DPElementType {
	Default,
	DiagData1D,
	DiagData2D,
	FidData2D,
	Axis,
	Projection,
	WorkSpaceContainer,
	DiagContainer,
	Peak,
	Peak2D,
	Peak2DForPhase,
	Multiplet,
	MultipletForFitting,
	FittingCurve,
	ExcitationRegion,
	Range,
	Integral,
	Integral2D,
	BackgroundContainer,
	PrintContainer,
	TraceDiagData,
	PWorkspaceContainer,
	PrintDiagContainer,
	MoleculeStructureContainer,
	ChemicalElement,
	ChemicalBond1,
	ChemicalBond1Up,
	ChemicalBond1Down,
	ChemicalBond2,
	ChemicalBond3,
	ChemicalBond4,
	PeakAlignRange,
	RegularInterval // 规则积分
}
