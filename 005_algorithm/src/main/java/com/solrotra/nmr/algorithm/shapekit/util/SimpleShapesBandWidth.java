/*
 * Keeps a lookup table of three numbers for each simple or classical shape and variant. The static
 * initializer fills it once, when the class is first initialized, and readers use the public map.
 * Keys are lower-case names with no spaces, colons or role words, such as eburp1 or
 * gauss_cascade_g4. They therefore never equal the display labels in ShapesGroup, such as
 * Excitation: E-BURP1.
 */
package com.solrotra.nmr.algorithm.shapekit.util;

import java.util.HashMap;

public class SimpleShapesBandWidth {
  /**
   * HashMap.get returns null for a name that is not in the table, and keys are case-sensitive. A
   * caller must therefore pass the exact key, such as gauss_cascade_q5, and handle null. Each
   * lookup returns the same array object, so writing into it changes the values for all later
   * readers.
   */
  public static HashMap<String, Double[]> bandWidthMaps = new HashMap<>();
  static {
    // Every entry holds exactly three values, so a reader can use index 0 to 2 without checking
    // the length.
    bandWidthMaps.put("rectangle", new Double[]{1.12, 1.17, 1.125});
    bandWidthMaps.put("efunc", new Double[]{3.53, 6.1, 5.973000000000001});
    bandWidthMaps.put("ramp", new Double[]{1.44, 2.0, 2.32});
    bandWidthMaps.put("qramp", new Double[]{1.26, 1.76, 1.7000000000000002});
    bandWidthMaps.put("sine", new Double[]{4.68, 5.4, 9.99});
    bandWidthMaps.put("trapezoid", new Double[]{1.5, 1.56, 1.56});
    bandWidthMaps.put("triangle", new Double[]{1.65, 1.71, 1.6});

    bandWidthMaps.put("eburp1", new Double[]{4.75, 14.345, 14.06});
    bandWidthMaps.put("eburp2", new Double[]{4.84, 12.0, 12.0});
    bandWidthMaps.put("iburp1", new Double[]{3.9, 6.75, 6.66});
    bandWidthMaps.put("iburp2", new Double[]{4.43, 6.795, 5.55});
    bandWidthMaps.put("uburp", new Double[]{9.64, 19.05, 14.299999999999999});
    bandWidthMaps.put("reburp", new Double[]{5.32, 5.568, 10.494});
    bandWidthMaps.put("gauss", new Double[]{2.12, 2.92, 2.64});
    bandWidthMaps.put("gauss_cascade_g4", new Double[]{7.82, 12.18, 0.96});
    bandWidthMaps.put("gauss_cascade_g3", new Double[]{2.6, 7.3, 6.84});
    bandWidthMaps.put("gauss_cascade_q5", new Double[]{6.18, 10.74, 10.23});
    bandWidthMaps.put("gauss_cascade_q3", new Double[]{5.3500000000000005, 6.138000000000001, 6.210000000000001});
    bandWidthMaps.put("halfgauss", new Double[]{1.88, 2.52, 1.84});
    bandWidthMaps.put("hermite", new Double[]{3.536, 3.9270000000000005, 3.3600000000000003});
    bandWidthMaps.put("seduce-1", new Double[]{2.06, 2.16, 2.175});
    bandWidthMaps.put("seduce-3", new Double[]{5.02, 9.3, 7.75});
    bandWidthMaps.put("sinc", new Double[]{5.58, 5.4, 5.436});
    bandWidthMaps.put("sneeze", new Double[]{5.83, 11.76, 9.540000000000001});
    bandWidthMaps.put("qsneeze", new Double[]{5.08, 8.459999999999999, 7.68});
    bandWidthMaps.put("esnob", new Double[]{1.62, 1.98, 1.875});
    bandWidthMaps.put("isnob2", new Double[]{3.66, 3.1, 2.52});
    bandWidthMaps.put("isnob3", new Double[]{4.82, 5.14, 2.75});
    bandWidthMaps.put("rsnob", new Double[]{3.8, 3.36, 2.796});
    bandWidthMaps.put("dsnob", new Double[]{4.56, 4.716, 3.2700000000000005});
    bandWidthMaps.put("evega1", new Double[]{15.044999999999998, 34.65, 12.32});
    bandWidthMaps.put("evega2", new Double[]{9.34, 10.080000000000002, 7.21});
    bandWidthMaps.put("ivega", new Double[]{6.008, 9.23, 9.25});
  }
}
