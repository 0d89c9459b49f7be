/*
 * Preference page that edits four integer settings of the NMR editor, each through a field editor
 * bound to the plug-in's preference store. The workbench calls init before the base page calls
 * createFieldEditors, and each editor then loads, validates and saves its own key.
 */
package com.solrotra.nmr.process.workspace.pref;

import com.solrotra.nmr.process.workspace.Activator;
import com.solrotra.nmr.process.workspace.others.Messages;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefConstants;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NmrEditorPrefPage
    extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage
{

  /**
   * Create the preference page.
   */
  public NmrEditorPrefPage()
  {
  }

  @Override
  public void init( IWorkbench workbench )
  {
    // NmrEditorPrefUtil reads this same store, so values saved on this page are the ones it
    // returns.
    setPreferenceStore( Activator.getDefault().getPreferenceStore() );

  }

  @Override
  protected void createFieldEditors()
  {
    // The last argument caps how many characters can be typed: 2 allows values up to 99 and 3
    // allows up to 999.
    addField( new IntegerFieldEditor( NmrEditorPrefConstants.MAX_OPENED_NUM,//
        Messages.NmrEditorPrefPage_maxOpenedNumberLabel,//
        getFieldEditorParent(), 2 ) );

    addField( new IntegerFieldEditor( NmrEditorPrefConstants.RECENT_OPENED_NUM,//
        Messages.NmrEditorPrefPage_recentOpenedNumLabel,//
        getFieldEditorParent(), 3 ) );

    addField( new IntegerFieldEditor( NmrEditorPrefConstants.ARRAY_MAX_DISPLAY_NUM,//
        Messages.NmrEditorPrefPage_1DArray_maxDisplayNumLabel,//
        getFieldEditorParent(), 3 ) );

    addField( new IntegerFieldEditor( NmrEditorPrefConstants.MAX_MULTIDISPLAY_NUM,//
        Messages.NmrEditorPrefPage_maxMultiDisplay,//
        getFieldEditorParent(), 2 ) );
  }
}
