/*
 * Round-trips each package kind through the byte form that the HTTP client and server exchange,
 * decodes console bytes built by hand, and checks rejections. wire reads the CH length plus 12
 * bytes, which is the 20-byte header plus the payload, since the CH length is the payload plus 8.
 * receive rebuilds a package from the CH type alone, sizing command and data packages to the body
 * but at most 1024. Each fill call builds the header, payload, sum and CRC that checkPkg then
 * verifies on the received copy.
 */
package com.solrotra.nmr.protocol.packages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PackageCodecTest {

	/** The bytes the HTTP client posts: CH length + 12 from offset 0. */
	private static byte[] wire(PackageBase pkg) throws Exception {
		// For a six-byte firmware image the CH length is 14, so 26 bytes are read.
		byte[] data = new byte[pkg.getCHLength() + 12];
		assertTrue(pkg.read(0, data));
		return data;
	}

	/** What the HTTP server does with a body: pick the class by CH type, copy the bytes in. */
	private static PackageBase receive(byte[] body) throws Exception {
		// A plain package is enough to read the CH length and type from the first bytes.
		PackageBase raw = new PackageBase();
		raw.write(0, body, body.length);
		int len = raw.getCHLength() + 12;
		PackageBase pkg;
		switch (raw.getCHType()) {
		case 0: pkg = new AskPackage(); break;
		case 1: pkg = new AckPackage(); break;
		case 2: pkg = new CmdPackage(Math.min(len, 1024)); break;
		case 3: pkg = new DataPackage(Math.min(len, 1024)); break;
		case 4: pkg = new StatePackage(); break;
		default: return null;
		}
		// Only len bytes are copied, so any bytes beyond the declared length are dropped.
		pkg.write(0, body, len);
		return pkg;
	}

	@Test
	void eachKindRoundTripsOverTheWire() throws Exception {
		AskPackage ask = new AskPackage();
		assertTrue(ask.FillAskPkg());
		assertTrue(receive(wire(ask)) instanceof AskPackage);

		AckPackage ack = new AckPackage();
		assertTrue(ack.FillAckPkg(3, 2));
		AckPackage ack2 = (AckPackage) receive(wire(ack));
		assertTrue(ack2.checkPkg());
		assertEquals(3, ack2.getAckType());
		assertEquals("[Ack](error)[ErrType](CRC check Fail)", ack2.info());

		StatePackage st = new StatePackage();
		assertTrue(st.FillStatePkg(0xFE, 2, 13));
		StatePackage st2 = (StatePackage) receive(wire(st));
		assertTrue(st2.checkPkg());
		assertEquals(0xFE, st2.getStateType());
		assertEquals(2, st2.getEMCIndex());
		assertEquals("failed to parse lock control package", st2.getStateInfo());

		byte[] image = { 1, 2, 3, 4, 5, (byte) 0xFF };
		CmdPackage cmd = new CmdPackage();
		assertTrue(cmd.FillHWFirmwarePkg(7, image));
		CmdPackage cmd2 = (CmdPackage) receive(wire(cmd));
		assertTrue(cmd2.checkPkg());
		assertEquals(0x36, cmd2.getPHMajor() & 0xFF);
		assertEquals(7, cmd2.getPHIndex());
		// The PH minor is the image length, six here, so the buffer is sized exactly as
		// parseHWFirmwarePkg requires.
		byte[] got = new byte[cmd2.getPHMinor()];
		assertTrue(cmd2.parseHWFirmwarePkg(got));
		assertArrayEquals(image, got);

		CmdPackage q2 = new CmdPackage();
		// Type 2, hardware 0x3F and function 0x81 pack to 0xBF81, which is negative as a short.
		// The right shift keeps the sign, so each field is masked as it is read back.
		assertTrue(q2.FillHWFirmwarePkg4Q2(2, 0x3F, 0x81, image));
		CmdPackage q22 = (CmdPackage) receive(wire(q2));
		assertTrue(q22.checkPkg());
		assertEquals(0x73, q22.getPHMajor() & 0xFF);
		short info = q22.getPHIndex();
		assertEquals(2, (info >> 14) & 0x3);
		assertEquals(0x3F, (info >> 8) & 0x3F);
		assertEquals(0x81, info & 0xFF);

		DataPackage lock = new DataPackage();
		assertTrue(lock.FillLockDataPkg(new short[] { -1000, 2000, 3, -4 }, 2));
		DataPackage lock2 = (DataPackage) receive(wire(lock));
		assertTrue(lock2.checkPkg());
		assertArrayEquals(new short[] { -1000, 2000, 3, -4 }, lock2.ParseLockData());

		DataPackage fid = new DataPackage();
		assertTrue(fid.FillUIFidData(1, 5, 2, 4, new float[] { 1.5f, -2f }, new float[] { 0.25f, 8f }, "/data/exp1/fid", true));
		DataPackage fid2 = (DataPackage) receive(wire(fid));
		assertEquals(2, fid2.getUIFidPointNum());
		assertEquals("/data/exp1/fid", fid2.getUIFidPath());
		assertEquals(5, fid2.getUIFidIndex());
		assertTrue(fid2.getUIFidSaveFlag());
		float[] re = new float[2], im = new float[2];
		assertTrue(fid2.getUIFidData(re, im));
		assertArrayEquals(new float[] { 1.5f, -2f }, re);
		assertArrayEquals(new float[] { 0.25f, 8f }, im);
	}

	@Test
	void decodesHandWrittenConsoleBytes() throws Exception {
		// state package: CH length 8, type 4, major 0xFD (warn), EMC 1, info 0x04 (ADC overflow)
		byte[] state = { 8, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, (byte) 0xFD, 1, 4, 0, 0, 0, 0 };
		// The sum byte is the XOR of the major, EMC and info bytes that follow it. It is set
		// before the CRC because the CRC covers it.
		state[12] = (byte) (0xFD ^ 1 ^ 4);
		// The CRC is taken over all 20 bytes while bytes 4 to 7 are still zero, then stored there
		// low byte first.
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(state);
		int c = (int) crc.getValue();
		for (int i = 0; i < 4; i++) {
			state[4 + i] = (byte) (c >>> (8 * i));
		}
		StatePackage st = (StatePackage) receive(state);
		assertTrue(st.checkPkg());
		assertEquals(0xFD, st.getStateType());
		assertEquals(1, st.getEMCIndex());
		assertEquals("ADC is overflow", st.getStateInfo());

		// spin-rate data package, CRC left 0: 10000 rpm = 10 27 little-endian
		byte[] spin = { 10, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0x10, 0x27 };
		DataPackage dp = (DataPackage) receive(spin);
		assertTrue(dp.checkPkg());
		assertEquals(10000, dp.ParseSpinRateData());
		assertEquals("[Data](DPT_SPINRATE)", dp.info());
	}

	@Test
	void rejectsBadLengthShortBuffersAndUnknownCodes() throws Exception {
		CmdPackage cmd = new CmdPackage();
		// A 16-byte image gives a CH length of 24 and a 36-byte body, with the image at bytes 20
		// to 35. A 15-byte buffer fails the length check, because 15 + 8 = 23, not 24.
		assertTrue(cmd.FillHWFirmwarePkg(1, new byte[16]));
		byte[] body = wire(cmd);
		// wrong field count: buffer sized other than the image length the header declares
		assertFalse(((CmdPackage) receive(body)).parseHWFirmwarePkg(new byte[15]));
		// CH length that disagrees with the bytes held
		PackageBase cut = new CmdPackage();
		// With the last 4 bytes cut off, the CH length still reads 24. A 16-byte buffer therefore
		// passes the length check, and the false must come from reading the image past the 32
		// bytes held.
		cut.write(0, body, body.length - 4);
		assertFalse(cut.checkPkg());
		assertFalse(((CmdPackage) cut).parseHWFirmwarePkg(new byte[16]));
		// corrupted payload fails the CRC
		body[25] ^= 1;
		// Byte 25 lies inside the image, so only the CRC can catch the flipped bit.
		assertFalse(receive(body).checkPkg());

		// short buffer: a data package holding only its header
		DataPackage empty = new DataPackage();
		// CH length 8 with nothing after the 20-byte header, so the spin-rate parse has no payload
		// bytes to read.
		empty.write(0, new byte[] { 8, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0 }, 20);
		assertThrows(Exception.class, empty::ParseSpinRateData);
		AckPackage shortAck = new AckPackage();
		// Ten bytes are fewer than the 20-byte header.
		shortAck.write(0, new byte[10], 10);
		assertThrows(Exception.class, shortAck::getAckType);
		assertFalse(shortAck.checkPkg());

		// unknown codes: CH type, ack type, state info, Q2 field range
		assertEquals(null, receive(new byte[] { 8, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
		assertFalse(new AckPackage().FillAckPkg(4, 0));
		assertFalse(new StatePackage().FillStatePkg(0, 9, 0));
		StatePackage st = new StatePackage();
		st.write(0, new byte[] { 8, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 99, 0, 0, 0, 0 }, 20);
		// Info code 99 has no text, so the message reports its index instead.
		assertEquals("invalid status(index=99)", st.getStateInfo());
		// Type 4 does not fit the two-bit field, so the Q2 fill refuses it before building
		// anything.
		assertFalse(new CmdPackage().FillHWFirmwarePkg4Q2(4, 0, 0, new byte[1]));
	}
}
