package com.solrotra.nmr.common.ui.misc;

/**
 * Labels workspace resources (projects, folders, files) with the names and icons the workbench
 * adapters give them. Base of the navigators' resource label providers.
 */
public class WorkbenchLabelProvider extends org.eclipse.ui.model.WorkbenchLabelProvider {

}
