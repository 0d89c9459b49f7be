/*
 * GEF command returned by SetSpecCenterFrqPolicy; it holds a diagram data field and declares no
 * execute logic of its own.
 */
package com.solrotra.nmr.analysis.util.speccenterfrq;

import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

/**
 * 描述:设置频谱中心的Command
 * <ul>
 * <li>类 名 称:com.solrotra.nmr.analysis.util.speccenterfrq.SetSpecCenterFrqCommand
 * </ul>
 */
public class SetSpecCenterFrqCommand extends Command {
    
    private DiagData model;
}
