/*
 * Builds new 1D spectra from a complex spectrum, either as the magnitude sqrt(re²+im²) of each
 * point or as the power re²+im² rescaled to the input's peak amplitude. Both methods give the
 * result the source's parent and add one new trace per source trace, with the imaginary part all
 * zeros. A null spectrum is logged and yields null. A dimension other than DIM_1 yields a spectrum
 * with only its parent set.
 */
package com.solrotra.nmr.process.diagramswitch.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.others.NmrDPLog;

public class SpectrumConverter {
	private SpectrumData spectrum;
	private CommonStruct.Dimension dimension;
	public SpectrumConverter(SpectrumData spec,CommonStruct.Dimension dim){
		this.spectrum = spec;
		this.dimension = dim;
	}
	public SpectrumData convertToAbsolute(){
		if(spectrum == null){
			NmrDPLog.proLogger().error("Spectrum is null.");
			return null;
		}
		SpectrumData absoluteSpec = new SpectrumData();
		absoluteSpec.setParent(spectrum.getParent());
		// Only DIM_1 spectra are converted, and the dimension comes from the constructor rather
		// than from the spectrum.
		if(dimension.equals(CommonStruct.Dimension.DIM_1)){
			for(Trace t:spectrum.getTraces()){
				int length = t.getRealData().length;
				float[] newReal = new float[length];				
				for(int i=0;i<length;i++){
					// Each trace's imaginary array must be at least as long as its real array; for
					// example, re=3 and im=4 give 5.
					newReal[i] = (float)Math.sqrt(Math.pow(t.getRealData()[i], 2)+Math.pow(t.getImagData()[i], 2));					
				}
				Trace trace = new Trace(newReal,new float[length]);
				absoluteSpec.addTrace(trace);
			}
		}
		return absoluteSpec;
	}
	
	public SpectrumData convertToPower(){
		if(spectrum == null){
			NmrDPLog.proLogger().error("Spectrum is null.");
			return null;
		}
		SpectrumData powerSpec = new SpectrumData();
		powerSpec.setParent(spectrum.getParent());
		if(dimension.equals(CommonStruct.Dimension.DIM_1)){
			for(Trace t:spectrum.getTraces()){
				int length = t.getRealData().length;
				float[] newReal = new float[length];
				// The largest absolute real or imaginary value in the trace, which becomes the
				// target peak height after rescaling.
				double maxPhasedValue = 0.0d;
				double maxPowerValue = 0.0d;
				float realValue = 0.0f;
				float imagValue = 0.0f;
				for(int i=0;i<length;i++){
					realValue = t.getRealData()[i];
					imagValue = t.getImagData()[i];
					newReal[i] = (float)(Math.pow(realValue, 2) + Math.pow(imagValue, 2));
					if(newReal[i]>maxPowerValue){
						maxPowerValue = newReal[i];
					}
					if(Math.abs(realValue) > maxPhasedValue){
						maxPhasedValue = Math.abs(realValue);
					}
					if(Math.abs(imagValue) > maxPhasedValue){
						maxPhasedValue = Math.abs(imagValue);
					}					
				}	
				// scale the power values back to the range of the phased data
				double ratio = maxPowerValue > 0 ? maxPowerValue/maxPhasedValue : 1.0d;
				// For example, the points (3,4) and (1,0) give powers 25 and 1, with maxPower 25
				// and maxPhased 4, so the ratio is 6.25 and the outputs are 4 and 0.16. An
				// all-zero trace keeps a ratio of 1 and stays zero.
				for(int i=0;i<length;i++){
					newReal[i] = (float)(newReal[i]/ratio);
				}
				Trace trace = new Trace(newReal,new float[length]);
				powerSpec.addTrace(trace);
			}
		}
		return powerSpec;
	}
}
