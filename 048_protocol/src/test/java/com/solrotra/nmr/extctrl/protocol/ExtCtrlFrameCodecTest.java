/*
 * Checks the extctrl command and ack byte layout, described in the class comment, in both
 * directions. fill methods build a package and read copies its encoded bytes into an array, while
 * write loads received bytes into a package whose getters parse length, function id and data back
 * out. Besides round trips, it pins how malformed input behaves: a length field that disagrees
 * with the frame, frames cut short, and a function id with no known command.
 */
package com.solrotra.nmr.extctrl.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Frame: head 0x00 | length (4 bytes, big-endian) | function ID (4 bytes, big-endian) | data | tail 0xFF.
 */
class ExtCtrlFrameCodecTest {

    /**
     * Head, length 0x0B = 11, function id 1, one data byte 5, tail 0xFF.
     */
    private static final byte[] REQUEST_INJECT_5 = {0x00, 0, 0, 0, 0x0B, 0, 0, 0, 0x01, 0x05, (byte) 0xFF};

    @Test
    void encodeCommandAndDecodeItBack() throws Exception {
        ExtCtrlCmdPackage out = new ExtCtrlCmdPackage();
        assertTrue(out.fillRequestInjectPkg(5));
        // getPkgLength sizes the buffer, 11 for a one-byte payload.
        byte[] wire = new byte[out.getPkgLength()];
        assertTrue(out.read(0, wire));
        assertArrayEquals(REQUEST_INJECT_5, wire);

        ExtCtrlCmdPackage in = new ExtCtrlCmdPackage(wire.length);
        assertTrue(in.write(0, wire, wire.length));
        assertEquals(1, in.getPkgType());
        // getData returns only the bytes between the function id and the tail.
        assertArrayEquals(new byte[] {5}, in.getData(in));

        ExtCtrlCmdPackage ejectDone = new ExtCtrlCmdPackage();
        assertTrue(ejectDone.fillEjectDone(9));
        assertEquals(8, ejectDone.getPkgType());
    }

    @Test
    void decodePeerFrames() throws Exception {
        // accept eject for sample 0xC8, as the sample loader sends it
        byte[] peer = {0x00, 0, 0, 0, 0x0B, 0, 0, 0, 0x06, (byte) 0xC8, (byte) 0xFF};
        ExtCtrlCmdPackage cmd = new ExtCtrlCmdPackage(peer.length);
        cmd.write(0, peer, peer.length);
        assertTrue(cmd.checkLength());
        assertEquals(11, cmd.getPkgLength());
        assertEquals(6, cmd.getPkgType());
        // 0xC8 is 200 unsigned, but a signed Java byte reads it as -56.
        assertEquals(-56, cmd.getData(cmd)[0]);
        assertEquals("[CMD](CPT_ACCEPT_EJECT)", cmd.info());

        byte[] ackWire = {0x00, 0, 0, 0, 0x0A, 0, 0, 0, 0, (byte) 0xFF};
        ExtCtrlAckPackage ack = new ExtCtrlAckPackage();
        ack.write(0, ackWire, ackWire.length);
        assertEquals(0, ack.getPkgType());
        assertEquals(0, ack.getAckType());
        assertTrue(ack.checkLength());

        ExtCtrlAckPackage ours = new ExtCtrlAckPackage();
        ours.fillAckPkg();
        byte[] ourWire = new byte[10];
        assertTrue(ours.read(0, ourWire));
        // The ack we build must match the peer's ack byte for byte.
        assertArrayEquals(ackWire, ourWire);
    }

    @Test
    void lengthFieldDisagreeingWithFrameFailsCheck() {
        byte[] bad = REQUEST_INJECT_5.clone();
        // The length field now says 12 while the frame has 11 bytes, so checkLength fails.
        bad[4] = 0x0C;
        ExtCtrlCmdPackage pkg = new ExtCtrlCmdPackage(bad.length);
        pkg.write(0, bad, bad.length);
        assertFalse(pkg.checkLength());
    }

    @Test
    void shortFramesYieldNoDataAndNoAckType() {
        ExtCtrlCmdPackage head = new ExtCtrlCmdPackage(11);
        // Only 9 bytes are written: head, length and function id, stopping before the data byte
        // and tail.
        head.write(0, REQUEST_INJECT_5, 9);
        assertFalse(head.checkLength());
        assertNull(head.getData(head));

        ExtCtrlAckPackage ack = new ExtCtrlAckPackage();
        // Five bytes hold only head and length, so there is no ack-type field and the getter
        // throws.
        ack.write(0, new byte[] {0x00, 0, 0, 0, 0x0A}, 5);
        assertThrows(Exception.class, ack::getAckType);
    }

    @Test
    void unknownCommandIsNeitherEncodedNorTyped() throws Exception {
        ExtCtrlCmdPackage pkg = new ExtCtrlCmdPackage();
        // Function id 9 matches no known command, so nothing is filled and the length stays unset,
        // making getPkgLength throw.
        assertFalse(pkg.fillCmdPkg(9, 1, new byte[] {0, 0, 0, 9}));
        assertThrows(Exception.class, pkg::getPkgLength);

        byte[] peer = REQUEST_INJECT_5.clone();
        peer[8] = 0x09;
        ExtCtrlCmdPackage in = new ExtCtrlCmdPackage(peer.length);
        in.write(0, peer, peer.length);
        // An unknown function id parses as type -1, and info then shows only the [CMD] prefix.
        assertEquals(-1, in.getPkgType());
        assertEquals("[CMD]", in.info());
    }
}
