/*
 * Tests the "name" property: true only when the receiver workbench window's shell title equals the
 * expected string, ignoring case; any other property is false.
 */
package com.solrotra.nmr.app.print;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IWorkbenchWindow;

public class PrintPropertyTester extends PropertyTester
{
  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
  {
    if(property.equals("name"))
    {
      if(((IWorkbenchWindow) receiver).getShell().getText().equalsIgnoreCase((String) expectedValue))
      {
	return true;
      }
    }
    return false;
  }
}
