/*
 * Service type whose single method hands out IPulseSeq instances, looked up by PulSeqFactory under
 * this interface name.
 */
package com.solrotra.nmr.pulseseq;

public interface IPulSeqFactory {
	public IPulseSeq getPulSeqInst();
}
