/*
 * Holds acquisition-side experiment settings: an 8-byte tag, a validity flag, four receiver and
 * four transmitter parameter sets, four gradient rise and four fall times, and several timing and
 * decoupling values. The constructor fills defaults, and print produces a multi-line text dump.
 * The constructor must have run before print is called, because print reads fields of each of the
 * four receiver and transmitter entries.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

/**
 * 实验参数
 */
public class ExpParam extends BaseParam {
	
	/**
	 *实验参数
	 */
	public ExpParam() {
		// The tag text ends in a NUL character. The copy length is capped at 8 to match the size
		// of exptag, so a longer encoding is cut rather than copied past the array.
		String s = "WPMR-EP\0";
		byte[] temp = s.getBytes();
		if (temp.length <= 8) {
			DataAdapter.copyBytes(exptag, 0, temp, 0, temp.length);
		} else {
			DataAdapter.copyBytes(exptag, 0, temp, 0, 8);
		}

		// The data starts marked as not valid (0).
		para_valid = 0;

		// Each slot gets its own object, so channels never share parameter state.
		this.para_acqu[0] = new RecvParam();
		this.para_acqu[1] = new RecvParam();
		this.para_acqu[2] = new RecvParam();
		this.para_acqu[3] = new RecvParam();

		this.para_xmtr[0] = new XmtrParam();
		this.para_xmtr[1] = new XmtrParam();
		this.para_xmtr[2] = new XmtrParam();
		this.para_xmtr[3] = new XmtrParam();


 		// All four rise and fall times start at the same 300000 default.
 		this.timeOfGradRising[0] = 300000;
		this.timeOfGradRising[1] = 300000;
		this.timeOfGradRising[2] = 300000;
		this.timeOfGradRising[3] = 300000;

		this.timeOfGradFalling[0] = 300000;
		this.timeOfGradFalling[1] = 300000;
		this.timeOfGradFalling[2] = 300000;
		this.timeOfGradFalling[3] = 300000;

		this.deadTime = 20000;
		this.isInSync = 0;
		this.preDelayTime = 2000;
		this.homoSpoilTime = 8000000;
		this.isHomoDec = 0;
		this.duty = 100;
	}

	/**
	 * Field initializers run before the constructor body, even though they are declared after it
	 * here. This is why exptag and the arrays already exist when the constructor writes into them.
	 */
	public byte[] exptag = new byte[8];   /*8 bytes tag ("WPMR-EP\0")*/

	public int	para_valid;   /* FALSE or TRUE to indicate valid experiment data */

	/* acquisition channel parameters defined by user */
	public RecvParam	para_acqu[] = new RecvParam[4];  /* Data Receiving parameters */

                               
	/* transmitter (exciter) channel properties */
	public XmtrParam	para_xmtr[] = new XmtrParam[4]; /* Transmitter parameters */

	public long timeOfGradRising[] = new long[4];		/* time of gradient rise */
	public long timeOfGradFalling[] = new long[4];		/* time of gradient drop */

	public long deadTime;	/* Dead time after transmit */

	public int isInSync;  /* if it is in sycn */

	public long preDelayTime;	/* pre delay time before pulses */	
	
	public long homoSpoilTime;	// time of the spoiling after prefiring pulse

	public short isHomoDec; // is homo decoupler on

	public short duty; 
	

	/*
	 * print the ExpParam data
	 * 
	 * @return ExpParam information String
	 */
	public String print() {
		// The loops run over a fixed 4 entries, matching the array sizes. The tag is decoded with
		// the platform charset, so its trailing NUL is included in the text.
		String info = "\nDumpExpParam\n";
		info += "=================Experiment Parameter data begin:==============="
				+ "\n";
		info += "tag: " + new String(this.exptag) + "\n";
		info += "para_valid: " + this.para_valid + "\n";

		info += "acquire channel exp para:" + "\n";
		for (int i = 0; i < 4; i++) {
			info += "para_acqu[" + i + "].unitInfo: " + this.para_acqu[i].unitInfo + "\n";
			info += "para_acqu[" + i + "].obsChNo: " + this.para_acqu[i].obsChNo + "\n";
			info += "para_acqu[" + i + "].refFreqBase: " + this.para_acqu[i].refFreqBase + "\n";
			info += "para_acqu[" + i + "].refFreqOffset: " + this.para_acqu[i].refFreqOffset + "\n";
			info += "para_acqu[" + i + "].userPoints: " + this.para_acqu[i].userPoints + "\n";
			info += "para_acqu[" + i + "].userSweepHz: " + this.para_acqu[i].userSweepHz + "\n";
			info += "para_acqu[" + i + "].actualPoints: " + this.para_acqu[i].actualPoints + "\n";
			info += "para_acqu[" + i + "].actualSw: " + this.para_acqu[i].actualSw + "\n";
			info += "para_acqu[" + i + "].acquFreq: " + this.para_acqu[i].acquFreq + "\n";
			info += "para_acqu[" + i + "].rxGain: " + this.para_acqu[i].rxGain + "\n";
		}
		info += "xmtr channel exp para:" + "\n";
		for (int i = 0; i < 4; i++) {
			info += "para_xmtr[" + i + "].unit_info: " + this.para_xmtr[i].unit_info + "\n";
			info += "para_xmtr[" + i + "].freq_base: " + this.para_xmtr[i].freq_base + "\n";
			info += "para_xmtr[" + i + "].freq_offset: " + this.para_xmtr[i].freq_offset + "\n";
			info += "para_xmtr[" + i + "].phase_base: " + this.para_xmtr[i].phase_base + "\n";
			info += "para_xmtr[" + i + "].tx_pwr_attn: " + this.para_xmtr[i].tx_pwr_attn + "\n";
		}

		info += "gradient rising failing para:" + "\n";
		for (int i = 0; i < 4; i++) {
			info += "timeOfGradRising[" + i + "]: " + this.timeOfGradRising[i] + "\n";
		}

		for (int i = 0; i < 4; i++) {
			info += "timeOfGradFalling[" + i + "]: " + this.timeOfGradFalling[i] + "\n";
		}

		info += "deadTime: " + this.deadTime + "\n";

		info += "isInSync: " + this.isInSync + "\n";

		info += "preDelayTime: " + this.preDelayTime + "\n";

		info += "homoSpoilTime: " + this.homoSpoilTime + "\n";
		info += "isHomoDec: " + this.isHomoDec + "\n";
		info += "duty: " + this.duty;

		return info;
	}
}
