/*
 * Integer ids for multiplet, fitting-curve, structure, attribution and zoom-mode actions, so code
 * that implements or uses this interface can name them rather than write raw numbers.
 */
package com.solrotra.nmr.analysis.multiplets.ui;

public interface IMultipletConstants {
  //multiplet
  int MULTIPLET_ID = 0;
  int MULTIPLET_AUTO_ID = 1;
  int MULTIPLET_THRES_ID = 2;
  int MULTIPLET_COUPLE_ID = 3;
  int MULTIPLET_ADD_SINGLE_ID = 4;
  int MULTIPLET_DELETE_SINGLE_ID = 5;
  int MULTIPLET_SORT_ID = 6;
  int MULTIPLET_DELETE_ID = 7;
  int MULTIPLET_DELETEALL_ID = 8;
  //fitting curve
  int FITTINGCURVE_ADD_ID = 9;
  int FITTINGCURVE_DELETE_ID = 10;
  int FITTINGCURVE_DELETEALL_ID = 11;
  //structure
  int DRAW_STRUCTURE_ID = 12;

  //attribution
  int MULTIPLET_ATTRIBUTION_ID = 13;
  int EDIT_STRUCTURE_ID = 14;
  
  int MULTIPLET_ZOOM_MODE_ID = 4;
}
