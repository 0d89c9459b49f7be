/*
 * Property tester for expressions evaluated against an NMREditor. isShowSpec is true when the
 * editor input's show style is 1. isShow3D is true when the data set behind the editor has three
 * dimensions. Any other receiver or property yields false.
 */
package com.solrotra.nmr.process.workspace.tester;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.core.expressions.PropertyTester;

public class NmrEditorTester
    extends PropertyTester
{
  private final String PROPERTY_ISSHOW3D = "isShow3D";

  private final String PROPERTY_ISSHOWSPEC = "isShowSpec";

  @Override
  public boolean test( Object receiver, String property, Object[] args,
      Object expectedValue )
  {
    if (receiver instanceof NMREditor)
    {
      if (PROPERTY_ISSHOW3D.equals( property ))
      {
        return isShow3D( (NMREditor)receiver );
      }
      else if (PROPERTY_ISSHOWSPEC.equals( property ))
      {
        return isShowSpec( (NMREditor)receiver );
      }
    }
    return false;
  }

  private boolean isShow3D( NMREditor nmrEditor )
  {
    // show style 1 means the spectrum is shown
    boolean isSpec = ( ( (DiagEditorInput)nmrEditor.getEditorInput() ).getShowStyle() == 1 );
    DiagEditorInput input = (DiagEditorInput)nmrEditor.getEditorInput();
    NmrDataID id = input.getNmrDataId();
    // Looks the data set up by the input's id in the shared NmrDataCenter singleton and treats it
    // as a WorkSpace.
    WorkSpace ws = (WorkSpace)( NmrDataCenter.getInstance().getNmrDataSet( id ) );
    // In spectrum view the processed (PROC) dimension decides; otherwise the acquired (ACQU)
    // dimension does.
    CommonStruct.Dimension dim = isSpec ? ws.getDimension( CommonStruct.ParaType.PROC )
        : ws.getDimension( CommonStruct.ParaType.ACQU );
    if (dim == CommonStruct.Dimension.DIM_3)
    {
      return true;
    }
    return false;
  }

  private boolean isShowSpec( NMREditor nmrEditor )
  {
    boolean isSpec = ( ( (DiagEditorInput)nmrEditor.getEditorInput() ).getShowStyle() == 1 );
    return isSpec;
  }

}
