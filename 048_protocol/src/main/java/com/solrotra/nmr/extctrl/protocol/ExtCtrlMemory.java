/*
 * Growable byte buffer kept as a Vector of equal-sized zeroed chunks and addressed as one flat
 * range. A position maps to chunk pos / memUnit at offset pos % memUnit. write appends chunks on
 * demand and raises memActualSize to the highest end written; read refuses anything beyond that
 * mark, while get only checks the allocated size. memActualSize never falls except on clear, so
 * rewriting a shorter layout leaves the old, longer size in place.
 */
package com.solrotra.nmr.extctrl.protocol;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Vector;

import org.slf4j.Logger;

public class ExtCtrlMemory {
    final Logger logger = LoggerFactory.getLogger("extctrl");
    int memUnit = 1024*4;
    /**
     * One past the highest byte ever written, not the count of bytes written.
     */
    int memActualSize = 0;

    public int getMemActualSize() {
        return memActualSize;
    }

    public int getMemAllocSize() {
        return memUnit * memArray.size();
    }

    Vector<byte[]> memArray = new Vector<byte[]>();

    public ExtCtrlMemory() {
        memUnit = 1024*4;
    }

    /**
     * Zero or negative sizes keep the 4096-byte default.
     */
    public ExtCtrlMemory(int memoryUnit)
    {
        memUnit = 1024*4;
        if(memoryUnit > 0) {
            memUnit = memoryUnit;
        }
    }

    /**
     * append num * memUnit bytes to memory
     * @param num unit num
     */
    public void appendMemUnits(int num) {
        if(num <= 0) {
            return;
        }

        int i = 0;
        for(i = 0; i < num; i++) {
            byte byteUnit[] = new byte[memUnit];
            for(int j = 0; j < memUnit; j++) {
                byteUnit[j] = 0;
            }
            memArray.add(byteUnit);
        }
    }

    /**
     * clear memory
     */
    public void clear() {
        memArray.clear();
        memActualSize = 0;
    }

    /**
     * write data to memory
     * @param pos position to write
     * @param data data
     * @param size data size
     * @return true if success
     */
    public boolean write(int pos, byte[] data, int size)
    {
        // A null data array throws here rather than returning false.
        if(pos < 0
               || size < 0
               || size > data.length) {
            return false;
        }

        int memSize = getAllocMemorySize();
        /*check if memory is fit to write*/
        if(pos+size > memSize) {
            // Counts the chunks needed, rounded up: with memUnit 10, no chunks, pos 0 and size 11,
            // resMem is 11 and unitNo is 1, plus 1 for the remainder, so 20 bytes are allocated.
            int resMem = pos + size - memSize;
            int unitNo = resMem / memUnit;
            if(resMem % memUnit > 0) {
                unitNo++;
            }

            this.appendMemUnits(unitNo);
        }

        try {
            // Bytes skipped between the old end and pos keep their earlier or zero values.
            for (int i = 0; i < size; i++) {
                int unitIndex = (pos + i) / memUnit;
                int posInUnit = (pos + i) % memUnit;

                final byte[] byteUnit = memArray.get(unitIndex);

                byteUnit[posInUnit] = data[i];
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        if(pos+size > memActualSize) {
            memActualSize = pos+size;
        }

        return true;
    }

    public boolean read(int pos, byte[] data)
    {
        // Bounded by memActualSize, so unwritten bytes past the mark cannot be read even if they
        // are allocated.
        if(pos < 0
                || (pos+data.length) > memActualSize) {
            return false;
        }

        try {
            for (int i = 0; i < data.length; i++) {
                int unitIndex = (pos + i) / memUnit;
                int posInUnit = (pos + i) % memUnit;

                final byte[] byteUnit = memArray.get(unitIndex);

                data[i] = byteUnit[posInUnit];
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public byte get(int pos) throws Exception {
        // Only the allocated size is checked, so bytes past memActualSize read as 0 or stale data;
        // a negative pos fails with an index exception.
        if(pos >= getAllocMemorySize()) {
            throw  new Exception(String.format("Memory index %d is invalid.", pos));
        }
        int unitIndex = pos / memUnit;
        int posInUnit = pos % memUnit;
        final byte[] byteUnit = memArray.get(unitIndex);
        return  byteUnit[posInUnit];
    }

    public void dumpMemory( int num) {
        // Empty memory always lands here, since num must be at least 1.
        if(num < 1
                || num > getMemActualSize()) {
            logger.error("dump size " + num + "is greater than memory size " + getMemActualSize());
            return;
        }
        logger.debug("============Memory=============");

        logger.debug("Memory memUnit: " + memUnit);
        logger.debug("Memory memActualSize: " + memActualSize);


        int colnum = 20;
        // Prints rows of 20 bytes, rounded up: num 45 gives 3 rows printing 20, 20 and 5 bytes.
        int looptimes = num/colnum;
        if(num % colnum > 0) {
            looptimes++;
        }

        for(int i = 0; i < looptimes; i++) {
            int printnum = colnum;
            int resnum = num-i*colnum;
            int pos = i*colnum;
            if(resnum < colnum) {
                printnum = resnum;
            }
            byte bytesData[] = new byte[printnum];
            if(read(pos, bytesData)) {
                String strHex = bytes2HexString(bytesData);
                logger.debug("hexdata:" + strHex);
            }
        }


        logger.debug("============End Memory=============");
    }

    /**
     * convert bytes to upper-case hex text, each byte followed by a space
     */
    private String bytes2HexString(byte[] bytes) {
        String hexString = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            hexString += hex.toUpperCase() + " ";
        }
        return hexString;
    }

    /**
     * Sums the real chunk lengths instead of multiplying, which gives the same value as
     * getMemAllocSize.
     */
    private int getAllocMemorySize() {
        int memSize = 0;
        for (int i = 0; i < memArray.size(); i++) {
            memSize += memArray.get(i).length;
        }
        return memSize;
    }
}
