/*
 * Each call returns a new PulseSequence, so callers never share sequence state.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.pulseseq.IPulSeqFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;

public class PulSeqXmlFactory implements IPulSeqFactory {

	public IPulseSeq getPulSeqInst(){
		return new PulseSequence();
	}
}
