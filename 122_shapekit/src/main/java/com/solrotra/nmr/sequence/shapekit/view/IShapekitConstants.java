/*
 * Holds relative resource folder paths for 16- and 25-pixel icons and for legend images.
 */
package com.solrotra.nmr.sequence.shapekit.view;

public interface IShapekitConstants
{
  final String ICON_DIR_16 = "resources/icons/16_16";

  final String ICON_DIR_25 = "resources/icons/25_25";

  final String ICON_DUIR_LEGEND = "resources/legend";

}
