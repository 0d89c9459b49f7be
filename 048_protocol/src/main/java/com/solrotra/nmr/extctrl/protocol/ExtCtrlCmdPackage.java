/*
 * Builds the 11-byte command packets exchanged for sample inject and eject steps, and names a
 * received one for logging. Each public fill method pairs a command type with a 4-byte function
 * code whose last byte equals that type, and hands both to fillCmdPkg. fillCmdPkg writes head,
 * length, code, one sample-number byte and tail through the base class, in that order. info and
 * getData read the same memory back, so they give meaningful results only after a fill or after
 * raw bytes were written.
 */
package com.solrotra.nmr.extctrl.protocol;

import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class ExtCtrlCmdPackage extends ExtCtrlPackageBase {
    final Logger logger = LoggerFactory.getLogger("extctrl");

    public ExtCtrlCmdPackage(int memUnit) {
        super(memUnit);
    }

    public ExtCtrlCmdPackage() {
        // The default unit of 1024 bytes is far larger than the 11 bytes a command needs, so a
        // single unit is allocated.
        super(1024);
    }

    /**
     * Type 1 goes with code 00 00 00 01; getPkgType later recovers 1 from the last code byte.
     */
    public boolean fillRequestInjectPkg(final int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x01};
        if (!fillCmdPkg(1,
                sampleNo,
                funcIdBytData)) {
            logger.error("Failed to fill request inject pkg!");
            return false;
        }

        return true;
    }

    public boolean fillRequestEjectPkg(final int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x05};
        if (!fillCmdPkg(5, sampleNo, funcIdBytData)) {
            logger.error("Failed to fill request eject pkg!");
            return false;
        }
        return true;
    }

    public boolean fillAcceptInjectPkg(final int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x02};
        if (!fillCmdPkg(2, sampleNo, funcIdBytData)) {
            logger.error("Failed to fill accept inject pkg.");
            return false;
        }
        return true;
    }

    public boolean fillAcceptEjectPkg(int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x06};
        if (!fillCmdPkg(6, sampleNo, funcIdBytData)) {
            logger.error("Failed to fill accept eject pkg.");
            return false;
        }
        return true;
    }

    public boolean fillRejectInject(int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x03};
        if (!fillCmdPkg(
                3,
                sampleNo, funcIdBytData)) {
            return false;
        }
        return true;
    }

    public boolean fillRejectEject(int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x07};
        if (!fillCmdPkg(
                7,
                sampleNo, funcIdBytData)) {
            logger.error("Failed to fill reject eject pkg.");
            return false;
        }
        return true;
    }

    public boolean fillInjectDone(int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x04};
        if (!fillCmdPkg(
                4,
                sampleNo, funcIdBytData)) {
            logger.error("Failed to fill inject done pkg.");
            return false;
        }
        return true;
    }

    public boolean fillEjectDone(int sampleNo) {
        final byte[] funcIdBytData = {0x00, 0x00, 0x00, 0x08};
        if (!fillCmdPkg(
                8,
                sampleNo,
                funcIdBytData)) {
            logger.error("Failed to fill eject done pkg.");
            return false;
        }
        return true;
    }

    /**
     * cmdType only gates the call through checkCmdType and is not written; the type seen on the
     * wire comes from funcIdBytData. With one sample byte the layout is: head at 0, length 11 at
     * 1..4, code at 5..8, sample at 9, tail at 10.
     */
    public boolean fillCmdPkg(
            int cmdType,
            int sampleNo,
            final byte[] funcIdBytData) {
        if (!checkCmdType(cmdType)) {
            return false;
        }
        final byte[] sampleNoBytData = new byte[1];
        // The cast keeps only the low 8 bits, so sample 300 is sent as 44.
        sampleNoBytData[0] = (byte) sampleNo;

        setPkgHeadId();

        // 设置数据总长度（包头、长度、功能ID、包尾共10字节，加上数据长度）
        int pkgLength;
        pkgLength = 10
                + sampleNoBytData.length;
        setPkgLength(1, pkgLength);

        // 设置命令功能ID
        setFunctionId(5, funcIdBytData);

        // 设置采样号
        setPkgData(9, sampleNoBytData);
        // The tail follows the data at 9 + 1 = offset 10, giving 11 bytes written, which matches
        // the stored length.
        setPkgTailId(9 + sampleNoBytData.length);

        return true;
    }

    @Override
    public String info() {
        String pkgInfo = "[CMD]";

        int pkgType = 0;

        // getPkgType throws when fewer than 9 bytes are allocated; the memory is then dumped to
        // the log.
        try {
            pkgType = getPkgType();
        }
        catch (Exception e) {
            dumpPkg();
            pkgInfo += "getPkgType fail";
            return pkgInfo;
        }

        switch (pkgType) {
            case 1:
                pkgInfo += "(CPT_REQUEST_INJECT)";
                break;
            case 2:
                pkgInfo += "(CPT_ACCEPT_INJECT)";
                break;
            case 3:
                pkgInfo += "(CPT_REJECT_INJECT)";
                break;
            case 4:
                pkgInfo += "(CPT_FINISH_INJECT)";
                break;
            case 5:
                pkgInfo += "(CPT_REQUEST_EJECT)";
                break;
            case 6:
                pkgInfo += "(CPT_ACCEPT_EJECT)";
                break;
            case 7:
                pkgInfo += "(CPT_REJECT_EJECT)";
                break;
            case 8:
                pkgInfo += "(CPT_FINISH_EJECT)";
                break;
            // Type 0 and unknown codes (-1) leave only "[CMD]".
            default:
                break;
        }
        return pkgInfo;
    }

    /**
     * Accepts exactly the eight command types 1 to 8.
     */
    private boolean checkCmdType(int cmdType) {
        switch (cmdType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    /**
     * get real data
     *
     * @return data bytes, or null if they cannot be read
     */
    public byte[] getData(final ExtCtrlPackageBase pkg) {
        try {
            // The fixed fields take 10 bytes, so for an 11-byte command this reads the single
            // sample byte at offset 9. A stored length below 10 makes the array size negative,
            // which the catch turns into null.
            int dataLength = getPkgLength() - 10;
            byte[] dataByte = new byte[dataLength];

            if (!read(9, dataByte)) {
                return null;
            } else {
                return dataByte;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
