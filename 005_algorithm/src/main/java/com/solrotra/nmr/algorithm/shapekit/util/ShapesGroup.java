/*
 * Supplies the display text for a catalogue of pulse shapes in three layers: category titles, the
 * shape names in each category, and variant labels for shapes that come in several forms. Every
 * member is a public static String with no logic. The first segment of a field name, such as
 * Basic_ or Classical_, ties a shape to its category. A second segment, such as Burp_ or Snob_,
 * ties a variant to its shape.
 */
package com.solrotra.nmr.algorithm.shapekit.util;

public class ShapesGroup {
    /**
     * The fields are not final, so they are not compile-time constants, and an assignment to one
     * changes the text that every later reader sees.
     */
    public static String BASIC = "Basic Shapes";
    public static String CLASSICAL = "Classical Shapes";
    public static String ADIABATIC = "Adiabatic Shapes";
    public static String COMPOSITE = "Composite Shapes";
    public static String SOLID = "Solids Application";
    public static String IMAGING = "Imaging Application";
    public static String DECOUPING = "Decouping Shapes";

    public static String Basic_Rectangle = "Rectangle";
    public static String Basic_Efunc = "Efunc";
    public static String Basic_Ramp = "Ramp";
    public static String Basic_QRamp = "QRamp";
    public static String Basic_Sine = "Sine";
    public static String Basic_Trapezoid = "Trapezoid";
    public static String Basic_Triangle = "Triangle";

    public static String Classical_Burp = "Burp";
    public static String Classical_Gauss = "Gauss";
    /**
     * Classical_Gaussian holds the cascade title, not the plain Gauss shape, which is
     * Classical_Gauss above.
     */
    public static String Classical_Gaussian = "Gaussian Pulse Cascade";
    public static String Classical_HalfGauss = "HalfGauss";
    public static String Classical_Hermite = "Hermite";
    public static String Classical_Seduce = "Seduce";
    public static String Classical_Sinc = "Sinc";
    public static String Classical_Sneeze = "Sneeze";
    public static String Classical_Snob = "Snob";
    public static String Classical_Vega = "Vega";
    public static String Classical_ShapFour = "ShapeFour";


    /**
     * The ca- entries use lower case and hyphens, unlike the other adiabatic names, and their text
     * is matched exactly as written.
     */
    public static String Adiabatic_HyperbolicSecant = "HyperbolicSecant";
    public static String Adiabatic_Sine_Cosine = "Sine/Cosine";
    public static String Adiabatic_SmoothedChirp = "SmoothedChirp";
    public static String Adiabatic_CompositeSmoothedChirp = "CompositeSmoothedChirp";
    public static String Adiabatic_TanhTan = "TanhTan";
    public static String Adiabatic_Wurst = "Wurst";
    public static String Adiabatic_ca_pow_hsec = "ca-pow-hsec";
    public static String Adiabatic_ca_wurst = "ca-wurst";
    public static String Adiabatic_ca_smoothedchirp = "ca-smoothedchirp";
    public static String Adiabatic_ca_gauss = "ca-gauss";
    public static String Adiabatic_ca_lorentz = "ca-lorentz";

    public static String Composite_Wurst2 = "Wurst2";

    public static String Solids_Sines = "Sines";
    public static String Solids_TangAmplitudeMod = "TangAmplitudeMod";


    public static String Imaging_Cossinc = "CosSinc";
    public static String Imaging_Sine_x_Sinc = "Sine*Sinc";

    public static String Decoup_Swirl_11 = "Swirl-11";
    public static String Decoup_Swirl_12 = "Swirl-12";
    public static String Decoup_Swirl_17 = "Swirl-17";

    /*Flip Angle group*/
    public static String Classical_Burp_E_BURP1 = "Excitation: E-BURP1";
    public static String Classical_Burp_E_BURP2 = "Excitation: E-BURP2";
    public static String Classical_Burp_I_BURP1 = "Inversion: I-BURP1";
    public static String Classical_Burp_I_BURP2 = "Inversion: I-BURP2";
    public static String Classical_Burp_U_BURP = "90 deg: U-BURP";
    public static String Classical_Burp_RE_BURP = "180 deg: RE-BURP";

    public static String Classical_GPC_G4 = "Excitation: G4 cascade";
    public static String Classical_GPC_G3 = "Inversion: G3 cascade";
    public static String Classical_GPC_Q5 = "90 deg: Q5 cascade";
    public static String Classical_GPC_Q3 = "180 deg: Q3 cascade";
    /**
     * This option has no role prefix and names no fixed cascade, unlike the four labels above it.
     */
    public static String Classical_GPC_OWN = "Your own Gaussian Pulse Cascade";

    public static String Classical_Seduce_Seduce_1 = "Seduce-1";
    public static String Classical_Seduce_Seduce_3 = "Seduce-3";

    /**
     * Classical_Sneeze_Sneeze has the same text, Sneeze, as the shape name Classical_Sneeze, so
     * text alone cannot tell the shape from this variant.
     */
    public static String Classical_Sneeze_Sneeze = "Sneeze";
    public static String Classical_Sneeze_QSneeze = "QSneeze";

    public static String Classical_Snob_E_SNOB = "Excitation: E-SNOB";
    public static String Classical_Snob_I_SNOB_2 = "Inversion: I-SNOB-2";
    public static String Classical_Snob_I_SNOB_3 = "Inversion: I-SNOB-3";
    /**
     * D-SNOB and R-SNOB have no role prefix, unlike the three SNOB labels above them.
     */
    public static String Classical_Snob_D_SNOB = "D-SNOB";
    public static String Classical_Snob_R_SNOB = "R-SNOB";

    public static String Classical_Vega_EVega1 = "Excitation: 90 deg EVega1";
    public static String Classical_Vega_EVega2 = "Excitation: 270 deg EVega2";
    public static String Classical_Vega_IVega = "Inversion: IVega";

}
