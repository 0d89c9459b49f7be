/*
 * Holds one packet in an ExtCtrlMemory and provides fixed-offset setters and getters for its
 * fields. Subclasses fill a packet by calling setPkgHeadId, setPkgLength, setFunctionId,
 * setPkgData and setPkgTailId with explicit offsets. The length and type getters then decode bytes
 * 1..4 and 5..8 from the same memory. Getters use ExtCtrlMemory.get, which checks only the
 * allocated size, so they do not depend on how many bytes were written.
 */
package com.solrotra.nmr.extctrl.protocol;

import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

/*
 * 数据包结构：
 * 包头id(1byte)+包长度(4bytes)+功能码(4bytes)+数据(变长) + 包尾id(1byte)
 *
 * */

public class ExtCtrlPackageBase {
    final Logger logger = LoggerFactory.getLogger("extctrl");

    private ExtCtrlMemory pkgMemory = null;

    public ExtCtrlPackageBase() {
        pkgMemory = new ExtCtrlMemory(1024*4);
    }

    public ExtCtrlPackageBase(int memUnit) {
        pkgMemory = new ExtCtrlMemory(memUnit);
    }


    public boolean write(int pos, byte[] data, int size) {
        return pkgMemory.write(pos, data, size);
    }

    public boolean read(int pos, byte[] data) {
        return pkgMemory.read(pos, data);
    }

    /**
     * get package length
     *
     * @return package length
     */
    public int getPkgLength() throws Exception {
        try {
            final byte[] byt = new byte[4];
            for (int i = 0; i < byt.length; i++) {
                final byte byt1 = pkgMemory.get(i + 1);
                byt[i] = byt1;
            }
            // 统一用大端模式字节序
            return DataAdapter.bytesToInt(byt, true);
        } catch (Exception e) {
            logger.error("getPkgLength failed.");
            throw e;
        }
    }

    /**
     * check package length
     *
     * @return true if the stored length equals the written size
     */
    public boolean checkLength() {
        try {
            int length = pkgMemory.getMemActualSize();
            if (getPkgLength() != length) {
                return false;
            }

            return true;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * 包类型
     * @return 0-8, or -1 if unknown
     */
    public int getPkgType() throws Exception {
        try {
            final byte[] typeByt = new byte[4];

            for (int i = 0; i < 4; i++) {
                byte byt = pkgMemory.get(5 + i);
                typeByt[i] = byt;
            }

            int type = -1;

            // Only the last function-code byte decides and the first three are ignored, so 00 00
            // 01 05 gives 5, and any last byte above 8 leaves -1.
            if ((typeByt[3] & 0xFF) == 0) {
                type = 0;
            } else if ((typeByt[3] & 0xFF) == 1) {
                type = 1;
            } else if ((typeByt[3] & 0xFF) == 2) {
                type = 2;
            } else if ((typeByt[3] & 0xFF) == 3) {
                type = 3;
            } else if ((typeByt[3] & 0xFF) == 4) {
                type = 4;
            } else if ((typeByt[3] & 0xFF) == 5) {
                type = 5;
            } else if ((typeByt[3] & 0xFF) == 6) {
                type = 6;
            } else if ((typeByt[3] & 0xFF) == 7) {
                type = 7;
            } else if ((typeByt[3] & 0xFF) == 8) {
                type = 8;
            }

            return type;
        } catch (Exception e) {
            throw e;
        }
    }

    public String info() {
        return "[ExtCtrlBasePackage]";
    }

    public void dumpPkg() {
        pkgMemory.dumpMemory(pkgMemory.getMemActualSize());
    }

    public boolean setPkgData(int pos, final byte[] sampleNoBytData) {
        return write(pos, sampleNoBytData, sampleNoBytData.length);
    }

    public boolean setFunctionId(int pos, final byte[] bytFuncIdBytData) {
        return write(pos, bytFuncIdBytData, bytFuncIdBytData.length);
    }

    public boolean setPkgLength(int pos, int pkgLength) {
        // Zero or negative lengths are refused without writing anything.
        if (pkgLength <= 0) {
            return false;
        }

        final byte[] byt = new byte[4];
        int index = 0;
        // Writes the most significant byte first: 11 becomes 00 00 00 0B at pos..pos+3.
        for (int i = 3; i >= 0; i--) {
            // >> binds tighter than &, so each byte is shifted down before masking.
            byt[index] = (byte) (pkgLength  >> ( i * 8) & 0xFF);
            index++;
        }
        return write(pos, byt, byt.length);
    }

    public boolean setPkgHeadId() {
        // The head marker 0x00 always goes at offset 0; the tail 0xFF goes at an offset the caller
        // chooses.
        final byte[] bytHeadId = {0x00};
        return write(0, bytHeadId, bytHeadId.length);
    }

    public boolean setPkgTailId(int pos) {
        final byte[] bytPkgTail = {(byte) 0xff};
        return write(pos, bytPkgTail, bytPkgTail.length);
    }

}
