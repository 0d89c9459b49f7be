package com.solrotra.nmr.protocol.packages;

import com.solrotra.nmr.protocol.constants.IPkgConstants;

/**
 * Command package (CH type 2) carrying a hardware firmware image. PH major is the command code,
 * PH minor the image length in bytes, PH index names the hardware, and the image follows the
 * 20-byte header, so the CH length is the image length plus 8.
 */
public class CmdPackage extends PackageBase {

	public CmdPackage() {
		super(1024);
	}

	public CmdPackage(int memUnit) {
		super(memUnit);
	}

	/**
	 * Firmware upgrade under PH major CPT_UPGRADEHWFIRMWARE (0x36); the PH index holds hardwareNo.
	 */
	public boolean FillHWFirmwarePkg(int hardwareNo, byte[] binData) {
		if (hardwareNo < 0 || hardwareNo > Short.MAX_VALUE) {
			return false;
		}
		return fillFirmwarePkg((byte) IPkgConstants.CPT_UPGRADEHWFIRMWARE, (short) hardwareNo, binData);
	}

	/**
	 * Firmware upgrade under PH major CPT_UPGRADEHWFIRMWARE_Q2 (0x73); the PH index packs type in
	 * bits 15-14, hardwareNo in bits 13-8 and functionNo in bits 7-0.
	 */
	public boolean FillHWFirmwarePkg4Q2(int type, int hardwareNo, int functionNo, byte[] binFileData) {
		if (type < 0 || type > 0x3 || hardwareNo < 0 || hardwareNo > 0x3F || functionNo < 0 || functionNo > 0xFF) {
			return false;
		}
		short hardwareInfo = (short) ((type << 14) | (hardwareNo << 8) | functionNo);
		return fillFirmwarePkg((byte) IPkgConstants.CPT_UPGRADEHWFIRMWARE_Q2, hardwareInfo, binFileData);
	}

	/**
	 * Reads the image into binFileData, which the caller sizes to getPHMinor(). Returns false when
	 * the CH length does not match that size or the package is shorter.
	 */
	public boolean parseHWFirmwarePkg(byte[] binFileData) {
		if (binFileData == null) {
			return false;
		}
		try {
			if (getCHLength() != binFileData.length + 8) {
				logger.error("firmware length " + binFileData.length + " does not match package length " + getCHLength());
				return false;
			}
		} catch (Exception e) {
			logger.error("failed to read firmware package length");
			return false;
		}
		return read(pkgHeadLen, binFileData);
	}

	private boolean fillFirmwarePkg(byte major, short index, byte[] binData) {
		if (binData == null) {
			return false;
		}
		boolean result = true;
		result &= makeCH(binData.length + 8, 0, IPkgConstants.CP_CMD);
		result &= makePH((byte) 0, major, binData.length, index);
		result &= write(pkgHeadLen, binData, binData.length);
		// sum after the PH fields, CRC last because it covers the sum byte
		result &= setPHSum((byte) 0, false);
		result &= setCHCRC32(0, false);
		return result;
	}
}
