/*
 * Computes the power level for a shaped pulse from the length and power level of a hard 90-degree
 * pulse and a map of text parameters. Every known numeric parameter is parsed from the map, and
 * each defaults to zero when its key is absent. The value under "shapename" then picks a shape
 * class, which is constructed and given, through calcIntegration, the subset of parameters that
 * shape uses plus the hard pulse length. Only after that call is getChangeOfPowerLevel read, and
 * the result is plvl90 minus that change. Several named variants share one class and are told
 * apart by a lowercase key or a GaussCascade constant.
 */
package com.solrotra.nmr.algorithm.shapekit;

import com.solrotra.nmr.algorithm.shapekit.util.ShapesGroup;

import java.util.Map;

public class CalShapedPulse {
    private static final String ATTIBUT_SHAPE_NAME = "shapename";

    /**
     * Declares Exception because parsing can fail and an unrecognised shape name raises a plain
     * Exception; callers must handle both.
     */
    public static double calShapedPlvl(double pw90, double plvl90, Map<String, String> shapeParams) throws Exception {
        return CalShapedPulse.calShapedPlvl2(pw90, plvl90, shapeParams);
    }

    /**
     * Each parameter keeps 0 when its key is missing, so a shape that needs a value the map lacks
     * is computed with zero rather than rejected.
     */
    private static double calShapedPlvl2(double pw90, double plvl90, Map<String, String> shapeParams) throws Exception {
        int size = 0;
        double pulseLength = 0.0D;
        double rotationAngle = 0.0D;
        double truncationLevel = 0.0D;
        double sweepWidth = 0.0D;
        double startAmplitude = 0.0D;
        double endAmplitude = 0.0D;
        double numberOfCycles = 0.0D;
        int leftLimit = 0;
        double centerAmplitude = 0.0D;
        int rightLimit = 0;
        double coeffOfQuadraticTerm = 0.0D;
        double uFactor = 0.0D;
        double phaseAmplitudeFactor = 0.0D;
        double percentageToBeSmoothed = 0.0D;
        double lengthForBasicElem = 0.0D;
        double xi = 0.0D;
        double tanK = 0.0D;
        double powerIndex = 0.0D;
        double initialOffsetPhase = 0.0D;
        // The hard 90-degree pulse length is passed unchanged as the last argument of every
        // calcIntegration call.
        double hardPulseLength_90 = pw90;
        if (shapeParams.containsKey("size")) {
            // size, leftLimit and rightLimit go through Integer.valueOf, so text such as "512.0"
            // throws NumberFormatException. A key mapped to null throws NumberFormatException for
            // these integer keys and NullPointerException for the decimal ones.
            size = Integer.valueOf(shapeParams.get("size"));
        }

        if (shapeParams.containsKey("pulse_length")) {
            // Double.valueOf accepts forms like "1e-3" and surrounding whitespace but throws
            // NumberFormatException on other text. Every present key is parsed even when the
            // chosen shape ignores it, so a malformed unused value still fails the call.
            pulseLength = Double.valueOf(shapeParams.get("pulse_length"));
        }

        if (shapeParams.containsKey("rotationAngle")) {
            rotationAngle = Double.valueOf(shapeParams.get("rotationAngle"));
        }

        if (shapeParams.containsKey("truncationLevel")) {
            truncationLevel = Double.valueOf(shapeParams.get("truncationLevel"));
        }

        if (shapeParams.containsKey("sweep_width")) {
            sweepWidth = Double.valueOf(shapeParams.get("sweep_width"));
        }

        if (shapeParams.containsKey("startAmplitude")) {
            startAmplitude = Double.valueOf(shapeParams.get("startAmplitude"));
        }

        if (shapeParams.containsKey("endAmplitude")) {
            endAmplitude = Double.valueOf(shapeParams.get("endAmplitude"));
        }

        if (shapeParams.containsKey("numberOfCycles")) {
            numberOfCycles = Double.valueOf(shapeParams.get("numberOfCycles"));
        }

        if (shapeParams.containsKey("leftLimit")) {
            leftLimit = Integer.valueOf(shapeParams.get("leftLimit"));
        }

        if (shapeParams.containsKey("centerAmplitude")) {
            centerAmplitude = Double.valueOf(shapeParams.get("centerAmplitude"));
        }

        if (shapeParams.containsKey("rightLimit")) {
            rightLimit = Integer.valueOf(shapeParams.get("rightLimit"));
        }

        if (shapeParams.containsKey("coeffOfQuadraticTerm")) {
            coeffOfQuadraticTerm = Double.valueOf(shapeParams.get("coeffOfQuadraticTerm"));
        }

        if (shapeParams.containsKey("uFactor")) {
            uFactor = Double.valueOf(shapeParams.get("uFactor"));
        }

        if (shapeParams.containsKey("phaseAmplitudeFactor")) {
            phaseAmplitudeFactor = Double.valueOf(shapeParams.get("phaseAmplitudeFactor"));
        }

        if (shapeParams.containsKey("percentageToBeSmoothed")) {
            percentageToBeSmoothed = Double.valueOf(shapeParams.get("percentageToBeSmoothed"));
        }

        if (shapeParams.containsKey("lengthForBasicElem")) {
            lengthForBasicElem = Double.valueOf(shapeParams.get("lengthForBasicElem"));
        }

        if (shapeParams.containsKey("xi")) {
            xi = Double.valueOf(shapeParams.get("xi"));
        }

        if (shapeParams.containsKey("tanK")) {
            tanK = Double.valueOf(shapeParams.get("tanK"));
        }

        if (shapeParams.containsKey("powerIndex")) {
            powerIndex = Double.valueOf(shapeParams.get("powerIndex"));
        }

        // The starting phase comes from a key whose name differs from the variable; only the Sine
        // branch reads it.
        if (shapeParams.containsKey("single_modulation_Initial_offset_phase")) {
            initialOffsetPhase = Double.valueOf(shapeParams.get("single_modulation_Initial_offset_phase"));
        }

        // algo is held as Shapes for the shared getChangeOfPowerLevel call after the branch. Each
        // branch casts it back to the concrete class to reach that class's own calcIntegration
        // signature.
        Shapes algo = null;
        // A missing "shapename" key yields null, which no equals test below matches, so the call
        // ends in the Exception at the bottom with the message "No algorithm for null".
        String shapeName = shapeParams.get("shapename");
        // Names are matched exactly and case-sensitively, partly against ShapesGroup constants and
        // partly against string literals. The first match wins, and parameters not listed in that
        // branch's call are ignored.
        if (ShapesGroup.Classical_Gauss.equals(shapeName)) {
            algo = new Gauss();
            ((Gauss)algo).calcIntegration(size, pulseLength, rotationAngle, truncationLevel, hardPulseLength_90);
        } else if (ShapesGroup.Basic_Rectangle.equals(shapeName)) {
            algo = new RecTangle();
            ((RecTangle)algo).calcIntegration(size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Basic_Efunc.equals(shapeName)) {
            algo = new Efunc();
            ((Efunc)algo).calcIntegration(size, pulseLength, rotationAngle, truncationLevel, hardPulseLength_90);
        } else if (ShapesGroup.Basic_Ramp.equals(shapeName)) {
            // Ramp and QRamp take the same start and end amplitudes; only the class differs.
            algo = new Ramp();
            ((Ramp)algo).calcIntegration(size, pulseLength, rotationAngle, startAmplitude, endAmplitude, hardPulseLength_90);
        } else if (ShapesGroup.Basic_QRamp.equals(shapeName)) {
            algo = new QRamp();
            ((QRamp)algo).calcIntegration(size, pulseLength, rotationAngle, startAmplitude, endAmplitude, hardPulseLength_90);
        } else if (ShapesGroup.Basic_Sine.equals(shapeName)) {
            algo = new Sine();
            ((Sine)algo).calcIntegration(size, pulseLength, rotationAngle, numberOfCycles, initialOffsetPhase, hardPulseLength_90);
        } else if (ShapesGroup.Basic_Trapezoid.equals(shapeName)) {
            // Trapezoid is the only shape given the integer left and right limits, together with
            // three amplitudes.
            algo = new Trapezoid();
            ((Trapezoid)algo).calcIntegration(size, pulseLength, rotationAngle, startAmplitude, leftLimit, centerAmplitude, rightLimit, endAmplitude, hardPulseLength_90);
        } else if (ShapesGroup.Basic_Triangle.equals(shapeName)) {
            algo = new Triangle();
            ((Triangle)algo).calcIntegration(size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("E-BURP1".equals(shapeName)) {
            // The six BURP names share Eburp1, and only the lowercase key passed first differs
            // between their calls.
            algo = new Eburp1();
            ((Eburp1)algo).calcIntegration("eburp1", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("E-BURP2".equals(shapeName)) {
            algo = new Eburp1();
            ((Eburp1)algo).calcIntegration("eburp2", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("I-BURP1".equals(shapeName)) {
            algo = new Eburp1();
            ((Eburp1)algo).calcIntegration("iburp1", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("I-BURP2".equals(shapeName)) {
            algo = new Eburp1();
            ((Eburp1)algo).calcIntegration("iburp2", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("U-BURP".equals(shapeName)) {
            algo = new Eburp1();
            ((Eburp1)algo).calcIntegration("uburp", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("RE-BURP".equals(shapeName)) {
            algo = new Eburp1();
            ((Eburp1)algo).calcIntegration("reburp", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("G3GaussCascade".equals(shapeName)) {
            // The four cascade names differ only in the GaussCascade constant passed first.
            algo = new GaussCascade();
            ((GaussCascade)algo).calcIntegration(GaussCascade.G3, size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("G4GaussCascade".equals(shapeName)) {
            algo = new GaussCascade();
            ((GaussCascade)algo).calcIntegration(GaussCascade.G4, size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("Q3GaussCascade".equals(shapeName)) {
            algo = new GaussCascade();
            ((GaussCascade)algo).calcIntegration(GaussCascade.Q3, size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("Q5GaussCascade".equals(shapeName)) {
            algo = new GaussCascade();
            ((GaussCascade)algo).calcIntegration(GaussCascade.Q5, size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Classical_HalfGauss.equals(shapeName)) {
            algo = new HalfGauss();
            ((HalfGauss)algo).calcIntegration(size, pulseLength, rotationAngle, truncationLevel, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Hermite.equals(shapeName)) {
            // Hermite is the only shape given coeffOfQuadraticTerm, alongside the truncation
            // level.
            algo = new Hermite();
            ((Hermite)algo).calcIntegration(size, pulseLength, rotationAngle, truncationLevel, coeffOfQuadraticTerm, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Seduce_Seduce_1.equals(shapeName)) {
            algo = new Seduce1();
            ((Seduce1)algo).calcIntegration(size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Seduce_Seduce_3.equals(shapeName)) {
            algo = new Seduce3();
            ((Seduce3)algo).calcIntegration(size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Sinc.equals(shapeName)) {
            // Sinc reads numberOfCycles, the same value Sine uses, but not the initial phase.
            algo = new Sinc();
            ((Sinc)algo).calcIntegration(size, pulseLength, rotationAngle, numberOfCycles, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Sneeze_Sneeze.equals(shapeName)) {
            algo = new Sneeze();
            ((Sneeze)algo).calcIntegration(size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Sneeze_QSneeze.equals(shapeName)) {
            algo = new QSneeze();
            ((QSneeze)algo).calcIntegration(size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("E-SNOB".equals(shapeName)) {
            // The SNOB variants share Snob with a lowercase key. The first three names are matched
            // by literal and the last two by ShapesGroup constants.
            algo = new Snob();
            ((Snob)algo).calcIntegration("esnob", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("I-SNOB-2".equals(shapeName)) {
            algo = new Snob();
            ((Snob)algo).calcIntegration("isnob2", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("I-SNOB-3".equals(shapeName)) {
            algo = new Snob();
            ((Snob)algo).calcIntegration("isnob3", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Snob_D_SNOB.equals(shapeName)) {
            algo = new Snob();
            ((Snob)algo).calcIntegration("dsnob", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Classical_Snob_R_SNOB.equals(shapeName)) {
            algo = new Snob();
            ((Snob)algo).calcIntegration("rsnob", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("EVega1".equals(shapeName)) {
            // The three Vega names share Vega and differ only in the key passed first.
            algo = new Vega();
            ((Vega)algo).calcIntegration("evega1", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("EVega2".equals(shapeName)) {
            algo = new Vega();
            ((Vega)algo).calcIntegration("evega2", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if ("IVega".equals(shapeName)) {
            algo = new Vega();
            ((Vega)algo).calcIntegration("ivega", size, pulseLength, rotationAngle, hardPulseLength_90);
        } else if (ShapesGroup.Adiabatic_HyperbolicSecant.equals(shapeName)) {
            // HypSec takes a truncation level and uFactor; no other shape reads uFactor.
            algo = new HypSec();
            ((HypSec)algo).calcIntegration(size, pulseLength, rotationAngle, truncationLevel, uFactor, hardPulseLength_90);
        } else if ("SinCos".equals(shapeName)) {
            algo = new SinCos();
            ((SinCos)algo).calcIntegration(size, pulseLength, rotationAngle, phaseAmplitudeFactor, hardPulseLength_90);
        } else if (ShapesGroup.Adiabatic_SmoothedChirp.equals(shapeName)) {
            // The two chirp shapes share sweep width and smoothing percentage; the composite one
            // also takes lengthForBasicElem.
            algo = new SmoothedChirp();
            ((SmoothedChirp)algo).calcIntegration(size, pulseLength, rotationAngle, sweepWidth, percentageToBeSmoothed, hardPulseLength_90);
        } else if (ShapesGroup.Adiabatic_CompositeSmoothedChirp.equals(shapeName)) {
            algo = new CompositeSmoothedChirp();
            ((CompositeSmoothedChirp)algo).calcIntegration(size, pulseLength, rotationAngle, sweepWidth, percentageToBeSmoothed, lengthForBasicElem, hardPulseLength_90);
        } else if (ShapesGroup.Adiabatic_TanhTan.equals(shapeName)) {
            // TanhTan pairs sweep width with xi and tanK, which no other branch reads.
            algo = new TanhTan();
            ((TanhTan)algo).calcIntegration(size, pulseLength, rotationAngle, sweepWidth, xi, tanK, hardPulseLength_90);
        } else {
            // Wurst is tested last, so any name that no branch matches reaches the throw.
            if (!ShapesGroup.Adiabatic_Wurst.equals(shapeName)) {
                throw new Exception("No algorithm for " + shapeName);
            }

            algo = new Wurst();
            ((Wurst)algo).calcIntegration(size, pulseLength, rotationAngle, sweepWidth, powerIndex, hardPulseLength_90);
        }

        // Every branch that gets here has assigned algo, so the subtraction runs.
        // getChangeOfPowerLevel is read only after calcIntegration has run on the same object.
        double shapedplvl = 0.0D;
        if (algo != null) {
            double change = algo.getChangeOfPowerLevel();
            // The shaped level is the hard-pulse level minus the shape's change. For example,
            // plvl90 = 20 and a change of 6 give 14, so a positive change yields a value below
            // plvl90.
            shapedplvl = plvl90 - change;
        }

        return shapedplvl;
    }
}
