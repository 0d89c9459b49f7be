package com.solrotra.nmr.protocol.packages;

import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

/**
 * Fixed header layout, little-endian: bytes 0-3 CH length, 4-7 CRC32, 8-9 CH type, 12 PH sum, 13
 * major, 14-17 minor, 18-19 index.
 */
public class PackageBase {

	final Logger logger = LoggerFactory.getLogger(PackageBase.class);

	private Memory pkgMemory = null;

	// package header length
	protected int pkgHeadLen = 20;

	// package source ip address
	private String ipAddress = "";

	/**
	 * @Description Class Constructor
	 * 
	 * @param void
	 * @return void
	 */
	public PackageBase() {
		// Default buffer starts at 4096 bytes.
		int nStartSize = 1024 * 4;
		pkgMemory = new Memory(nStartSize);
	}

	/**
	 * @Description Class Constructor
	 * 
	 * @param int
	 *            nInitSize memory initial size
	 * @return void
	 */
	public PackageBase(int nInitSize) {
		pkgMemory = new Memory(nInitSize);
	}

	/**
	 * @Description Write Data in memory
	 * 
	 * @param int
	 *            nPosition write position
	 * @param byte[]
	 *            btData data to write
	 * @param int
	 *            nLen data length
	 * @return true is success, false is failure
	 */
	public boolean write(int nPosition, byte[] btData, int nLen) {

		boolean result = false;

		result = pkgMemory.write(nPosition, btData, nLen);

		return result;
	}

	/**
	 * @Description Read Data from memory
	 * 
	 * @param int
	 *            nPosition read position
	 * @param byte[]
	 *            btData data read from memory
	 * @return true is success, false is failure
	 */
	public boolean read(int nPosition, byte[] btData) {
		boolean result = false;

		result = pkgMemory.read(nPosition, btData);

		return result;
	}

	/**
	 * @Description Check package chunk(CH) length is validate
	 * 
	 * @param void
	 * @return true is success, false is wrong
	 */
	public boolean checkLength() {

		boolean result = false;

		try {
			// get package's total length
			int nTotalLength = pkgMemory.getMemActualSize();

			// CH length counts the bytes after the first 12. For example, a 20-byte package must
			// carry length 8 (8 + 12 = 20).
			if (getCHLength() + 12 == nTotalLength) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			result = false;
			logger.error(e.getMessage());
		}

		return result;
	}

	/**
	 * @Description Get package chunk(CH) length. start in location 0, 4 bytes.
	 * 
	 * @param void
	 * @return int the length of a chunk(CH)
	 */
	public int getCHLength() throws Exception {
		try {
			int CHLength = 0;
			// Byte 0 is least significant. Bytes 08 00 00 00 give length 8.
			for (int i = 0; i < 4; i++) {
				byte byt = pkgMemory.get(i);
				CHLength |= (0xff & byt) << (8 * i);
			}
			return CHLength;
		} catch (Exception e) {
			logger.error("getCHLength failed.");
			// Logs the failure and rethrows it, so callers still see the exception.
			throw e;
		}
	}

	/**
	 * @Description Set CH Length
	 * 
	 * @param int
	 *            pkgLength
	 * @return true is success, false is failure
	 */
	public boolean setCHLength(int pkgLength) {

		boolean result = false;

		if (pkgLength <= 0) {

			result = false;

		} else {

			byte[] byt = new byte[4];

			for (int i = 0; i < 4; i++) {
				byt[i] = (byte) ((pkgLength >>> (8 * i)) & 0xFF);
			}

			write(0, byt, byt.length);
			result = true;
		}

		return result;
	}

	/**
	 * @Description Get CH Type
	 * 
	 * @param void
	 * @return CH Type
	 */
	public int getCHType() throws Exception {

		int ntype = 0;

		try {

			byte type = 0;

			// Byte 9 is the high byte and byte 8 the low byte of the type.
			type = pkgMemory.get(9);

			ntype = 0xFF & type;

			ntype <<= 8;

			type = pkgMemory.get(8);

			ntype = ntype | (0xFF & type);

			return ntype;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description Set CH Type
	 * 
	 * @param int
	 *            type
	 * @return true is success, false is failure
	 */
	public boolean setCHType(int type) {
		boolean result = false;

		// A negative type is rejected and nothing is written.
		if (type < 0) {

			result = false;

		} else {

			byte[] byteType = new byte[2];

			byteType[0] = (byte) (type & 0xFF);
			byteType[1] = (byte) ((type >>> 8) & 0xFF);

			write(8, byteType, byteType.length);
			result = true;
		}

		return result;
	}

	/**
	 * @Description Check normal communication package's CRC is OK
	 * 
	 * @param void
	 * @return true is success, false is failure
	 */
	public boolean checkCHCRC32() {
		boolean result = false;

		try {

			int crc = getCHCRC32();

			// A stored CRC of zero is accepted without recalculation. Any read failure counts as a
			// mismatch.
			if (crc == 0 || crc == caculateCRC32()) {
				result = true;
			}

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * @Description Get CH CRC32, start in location 4, 4 bytes.
	 * 
	 * @param void
	 * @return int
	 */
	public int getCHCRC32() throws Exception {
		try {

			byte byt = 0;

			int CRC = 0;

			for (int i = 0; i < 4; i++) {

				byt = pkgMemory.get(4 + i);

				CRC |= ((byt & 0xFF) << (8 * i));
			}

			return CRC;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description Set CH CRC32, start in location 4, 4 bytes.
	 * 
	 * @param int
	 *            crcValue CRC32 value to write
	 * @param boolean
	 *            isCrcValue use crcValue? if false then caculate CRC32
	 * @return true is success, false failure
	 */
	public boolean setCHCRC32(int crcValue, boolean isCrcValue) {

		int calculateCRC = 0;

		// When isCrcValue is true, crcValue is written unchanged. Otherwise the CRC is calculated
		// from the current buffer contents.
		if (isCrcValue) {

			calculateCRC = crcValue;

		} else {

			try {
				calculateCRC = caculateCRC32();

			} catch (Exception e) {

				logger.error(e.getMessage());

				return false;
			}
		}

		byte[] bytCRC32 = new byte[4];

		for (int i = 0; i < 4; i++) {
			bytCRC32[i] = (byte) (calculateCRC >>> (8 * i));
		}

		// The CRC covers every other byte, so call this only after all other fields, including the
		// PH sum, are written.
		write(4, bytCRC32, bytCRC32.length);
		return true;
	}

	/**
	 * @Description Caculate the value of the CRC32
	 * 
	 * @param void
	 * @return The CRC32 value
	 */
	private int caculateCRC32() throws Exception {

		int calCRC32 = 0;

		try {

			int CRC = 0;
			int crcTmp1;

			CRC = ~CRC;

			// Runs over the whole actual size, with bytes 4-7 read as zero. The result does not
			// depend on the CRC already stored.
			for (int i = 0; i < pkgMemory.getMemActualSize(); i++) {

				byte bytData = pkgMemory.get(i);

				// the CRC field itself counts as zero
				if (i > 3 && i < 8) {
					bytData = 0;
				}

				crcTmp1 = (CRC ^ bytData) & 0xff;

				// Table-driven CRC that shifts right, starting from all ones.
				CRC = CRC32.crcTable[crcTmp1] ^ (CRC >>> 8);
			}

			// The final complement undoes the all-ones start.
			calCRC32 = ~CRC;

		} catch (Exception e) {
			throw e;
		}

		return calCRC32;
	}

	/**
	 * @Description Set CH
	 * 
	 * @param int
	 *            CHLength CH length
	 * @param int
	 *            CHCRC32 CH's CRC32 value
	 * @param int
	 *            CHType CH Type
	 * @return true is success, false is failure
	 */
	public boolean makeCH(int CHLength, int CHCRC32, int CHType) {
		boolean CHResult = true;
		// The non-short-circuit &= runs all three setters even if an earlier one fails. A length
		// of zero or less is skipped without being written.
		CHResult &= setCHLength(CHLength);
		CHResult &= setCHCRC32(CHCRC32, true);
		CHResult &= setCHType(CHType);

		return CHResult;
	}

	/**
	 * @Description Check package header's sum value
	 * @param void
	 * @return true is right, false is wrong
	 */
	public boolean checkPHSum() {

		boolean result = false;

		try {

			byte hSum = getPHSum();

			byte sum = calculatePHSum();

			if (sum == hSum) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			result = false;
		}

		return result;

	}

	/**
	 * @Description Caculate PkMain head sum
	 * @param void
	 * @return byte Sum value
	 */
	private byte calculatePHSum() throws Exception {

		try {
			byte temp = 0;

			// XOR of bytes 13-19 (major, minor, index). Byte 12 is excluded, so the sum can be
			// recomputed over an existing one. Write those fields first.
			for (int i = 13; i < 20; i++) {
				temp ^= pkgMemory.get(i);
			}

			return temp;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @Description Set PkMain head sum check value, start in location 12, 1
	 *              byte.
	 * 
	 * @param byte
	 *            sum value of PkMain head sum check value 0x00~0xFF
	 * @param boolean
	 *            useCalculatedSum use the sum calculated by function?
	 * @return true is success, false is failure
	 */
	public boolean setPHSum(byte sum, boolean useCalculatedSum) {
		boolean result = false;
		byte checkSum = 0;
		// When the flag is true, the passed sum is written as given. When it is false, the sum is
		// calculated.
		if (useCalculatedSum) {
			checkSum = sum;
		} else {
			try {
				checkSum = calculatePHSum();
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
		}
		byte[] byt = new byte[1];
		byt[0] = checkSum;
		result = write(12, byt, byt.length);
		return result;
	}

	/**
	 * @Description Get PkMain head sum check value, start in location 12, 1
	 *              byte.
	 * 
	 * @param void
	 * @return Value of PkMain head sum check value 0x00~0xFF
	 */
	public byte getPHSum() throws Exception {
		try {
			return pkgMemory.get(12);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description Set PkMain head major, start in location 13, 1 byte.
	 * 
	 * @param byte
	 *            value of PH major byte
	 * @return true is success, false is failure
	 */
	public boolean setPHMajor(byte major) {
		boolean result = false;
		byte[] byt = new byte[1];
		byt[0] = major;
		result = write(13, byt, byt.length);
		return result;
	}

	/**
	 * @Description Get PkMain head major, start in location 13, 1 byte.
	 * 
	 * @param void
	 * @return value of PH major byte
	 */
	public byte getPHMajor() throws Exception {
		try {
			return pkgMemory.get(13);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description Set PkMain head minor
	 * 
	 * @param int
	 *            nMinor PkMain head minor
	 * @return true is success, false is failure
	 */
	public boolean setPHMinor(int nMinor) {
		boolean result = false;
		byte[] byt = new byte[4];
		// Minor occupies bytes 14-17, with the least significant byte first.
		for (int i = 0; i < 4; i++) {
			byt[i] = (byte) ((nMinor >>> (8 * i)) & 0xFF);
		}
		result = write(14, byt, byt.length);
		return result;
	}

	public int getPHMinor() throws Exception {
		try {
			byte byt = 0;
			int minor = 0;
			for (int i = 0; i < 4; i++) {
				byt = pkgMemory.get(14 + i);
				minor |= ((byt & 0xFF) << (8 * i));
			}
			return minor;
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean setPHIndex(short nIndex) {
		boolean result = false;

		byte[] byteType = new byte[2];

		for (int i = 0; i < 2; i++) {
			// Index occupies bytes 18-19, with the low byte first.
			byteType[i] = (byte) ((nIndex >>> (8 * i)) & 0xFF);
		}
		result = write(18, byteType, byteType.length);
		return true;
	}

	public short getPHIndex() throws Exception {
		try {
			byte byt = 0;
			short index = 0;
			for (int i = 0; i < 2; i++) {
				byt = pkgMemory.get(17 + 1 + i);
				index |= ((byt & 0xFF) << (8 * i));
			}
			return index;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description Initialize package header
	 * @param byte
	 *            sum
	 * @param byte
	 *            major
	 * @param int
	 *            minor
	 * @param short
	 *            index
	 * @return true is success, false is failure
	 */
	public boolean makePH(byte sum, byte major, int minor, short index) {

		boolean result = true;

		result &= setPHSum(sum, true);
		result &= setPHMajor(major);
		result &= setPHMinor(minor);
		result &= setPHIndex(index);

		return result;
	}

	/**
	 * @Description Check package validate
	 * @param void
	 * @return true is success, false is failure
	 */
	public boolean checkPkg() {

		boolean result = false;
		byte major;
		int type;

		// package size >= 20 bytes
		if (pkgMemory.getMemActualSize() < (20)) {
			return false;
		}

		// Every check below runs even after one fails, so each failure is logged.
		result = true;

		// check package length
		result &= checkLength();

		// check package head sum value
		result &= checkPHSum();

		try {

			type = getCHType();

			// get major value
			major = getPHMajor();

			// do/while(false) lets break skip only the CRC check.
			do {

				// no CRC check for type 3 or major 0x0B
				if ((type == 3) || (major == (byte) 0x0B)) {
					break;
				}

				// check CRC32
				result &= checkCHCRC32();

			} while (false);

		} catch (Exception e) {
			logger.error(e.getMessage());
			result = false;
		}

		return result;

	}

	/**
	 * @Description Get Package header information
	 * @param void
	 * @return String Package header information
	 */
	public String info() {

		String Info = "";

		Info += "[BasePackage]";

		return Info;

	}

	/**
	 * @Description dump Package string
	 * @param void
	 * @return void
	 */
	public void dumpPkg() {
		pkgMemory.dumpMemory(pkgMemory.getMemActualSize());
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

}
