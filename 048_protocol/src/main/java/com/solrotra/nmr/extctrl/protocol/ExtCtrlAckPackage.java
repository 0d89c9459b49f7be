/*
 * Builds and reads the fixed 10-byte acknowledgement packet: head, length 10, function code 0 at
 * offset 5, and tail at offset 9; getAckType reads that code back.
 */
package com.solrotra.nmr.extctrl.protocol;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

public class ExtCtrlAckPackage extends ExtCtrlPackageBase {

    public ExtCtrlAckPackage() {
        super(10);
    }

    public boolean fillAckPkg() {
        setPkgHeadId();
        // 设置数据总长度
        setPkgLength(1, 10);
        // 设置应答功能ID
        final byte[] bytFuncIdBytData = {0x00, 0x00, 0x00, 0x00};
        setFunctionId(5, bytFuncIdBytData);
        setPkgTailId(9);
        return  true;
    }

    public int getAckType() throws Exception {
        final byte[] byt = new byte[4];
        // read returns false unless at least 9 bytes have been written.
        if (!read(5, byt)) {
            throw  new Exception("the length of ack package is shorter than 11");
        }
        // 统一用大端模式字节序
        return DataAdapter.bytesToInt(byt, true);
    }

    @Override
    public String info() {
        return "[Ack]";
    }
}
