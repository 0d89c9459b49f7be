package com.solrotra.nmr.protocol.packages;

import com.solrotra.nmr.protocol.constants.StateInfoTable;

public class StatePackage extends PackageBase {

	public StatePackage() {
		// The buffer is exactly one 20-byte header.
		super(20);
	}

	/**
	 * @Description FillStatePkg
	 * @param int
	 *            stateType status type 0--255
	 * @param int
	 *            EMCIndex EMC index 0-8
	 * @param int
	 *            stateInfo status info 0--69
	 * @return True--success, false--fail
	 */
	public boolean FillStatePkg(int stateType, int EMCIndex, int stateInfo) {
		// stateType = 0x00~0xFF
		if (stateType < 0 || stateType > 0xFF) {
			// Out-of-range arguments return false before anything is written.
			return false;
		}

		// EMCindex = 0~8
		if (EMCIndex < 0 || EMCIndex > 8) {
			return false;
		}

		// stateInfo = 0~69
		if (stateInfo < 0 || stateInfo > 69) {
			return false;
		}
		// Clear the package header
		byte[] defaultData = new byte[20];

		// Zeroing all 20 bytes leaves the unused bytes 10-11 and 18-19 at zero.
		write(0, defaultData, defaultData.length);

		byte[] index = new byte[1];
		index[0] = (byte) EMCIndex;

		byte[] info = new byte[3];
		for (int i = 0; i < info.length; i++) {
			info[i] = (byte) ((stateInfo >>> (i * 8)) & 0xFF);

		}

		boolean result = true;

		// Length 8 makes 8 + 12 = 20 pass checkLength. The CRC is a placeholder here and is set
		// last.
		result &= makeCH(8, 0, 4);
		result &= setPHMajor((byte) stateType);
		// The EMC index fills byte 14, the low byte of minor.
		result &= write(14, index, index.length);
		// State info fills bytes 15-17, the upper three bytes of minor. For example, index 2 and
		// info 5 give minor 0x00000502.
		result &= write(15, info, info.length);

		// The sum is taken after major and minor are final, and before the CRC, because the CRC
		// covers byte 12.
		result &= setPHSum((byte) 0, false);
		result &= setCHCRC32(0, false);

		return result;
	}

	/**
	 * @Description GetStateType
	 * @param void
	 * @return state type
	 */
	public int getStateType() throws Exception {
		try {
			// Get major value
			byte major = getPHMajor();

			// Masking restores types 128-255 that were stored as negative bytes.
			return major & 0xFF;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description GetEMCIndex
	 * @param void
	 * @return EMC index
	 */
	public int getEMCIndex() throws Exception {
		try {
			// Get the minor value
			int minor = getPHMinor();

			int EMCIndex = minor & 0xFF;

			return EMCIndex;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description GetStateInfo
	 * @param void
	 * @return State information
	 */
	public String getStateInfo() throws Exception {
		try {
			// Get the minor value
			int minor = getPHMinor();

			// State index is in the upper three bytes of minor
			int stateIndex = (minor & 0xFFFFFF00) >>> 8;
			StateInfoTable stateTable = new StateInfoTable();

			// Unknown indexes yield null and fall through to the text below.
			String statusInfo = stateTable.table.get(stateIndex);

			if (statusInfo == null) {
				logger.debug("EMC status index = " + stateIndex);

				statusInfo = "invalid status(index=" + stateIndex + ")";
			}

			return statusInfo;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @Description Get Package header information
	 * @param void
	 * @return String Package header information
	 */
	@Override
	public String info() {

		String Info = "";

		Info += "[statuspackage]";

		return Info;

	}

}
