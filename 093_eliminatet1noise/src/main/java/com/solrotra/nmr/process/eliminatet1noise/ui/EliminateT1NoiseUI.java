/*
 * Process panel that lets the user pick trace lines on the 2D plot through a DelT1NoiseTool. init
 * installs that tool as the editor's active tool, and dispose removes its line feedback and
 * restores the default tool before the base class tears the panel down.
 */
package com.solrotra.nmr.process.eliminatet1noise.ui;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.eliminatet1noise.others.Messages;
import com.solrotra.nmr.process.eliminatet1noise.tools.DelT1NoiseTool;

import org.eclipse.gef.EditDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class EliminateT1NoiseUI extends AbstractProcessUI {

  @Override
  protected void createProcessToolbar(Composite parent) {
    createToolbarButton(parent, Messages.EliminateT1Noise, "com.solrotra.nmr.process.eliminatet1noise", "/resource/icons/eliminatet1noise25.png", SWT.NONE);
    super.createProcessToolbar(parent);
    // The save button comes from the base toolbar, so hiding it must follow the super call.
    SWTUtil.setVisible(false, new Control[] {getButton(SAVE_ID)});
  }

  @Override
  protected void init() {
    super.init();
    if (editor != null) {
      editor.getEditDomain().setActiveTool(new DelT1NoiseTool());
    }
  }

  @Override
  public void dispose() {
    if (editor != null) {
      EditDomain editDomain = editor.getEditDomain();
      // The tool is touched only while it is still the active one, so a tool the user has since
      // switched to is left alone.
      if (editDomain != null && editDomain.getActiveTool() instanceof DelT1NoiseTool) {
        ((DelT1NoiseTool) editDomain.getActiveTool()).eraseAllFeedback();
        editDomain.setActiveTool(editDomain.getDefaultTool());
      }
    }
    super.dispose();

  }

  @Override
  protected ProcessState getProcessState() {
    return ProcessState.DelT1Noise;
  }
}
