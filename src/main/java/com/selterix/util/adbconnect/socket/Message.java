package com.selterix.util.adbconnect.socket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * One ADB packet: a 24-byte little-endian header (command, arg0, arg1, data length, data checksum,
 * magic = command ^ 0xffffffff) followed by the payload.
 */
public class Message {
	public static final int HEADER_LENGTH = 24;

	private int command;
	private int arg0;
	private int arg1;
	private int dataChecksum;
	private byte[] data = new byte[0];

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getArg0() {
		return arg0;
	}

	public void setArg0(int arg0) {
		this.arg0 = arg0;
	}

	public int getArg1() {
		return arg1;
	}

	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	public byte[] getData() {
		return data;
	}

	/** Sets the payload and its checksum, the sum of the unsigned bytes. */
	public void setData(byte[] data) {
		this.data = data;
		dataChecksum = 0;
		for (byte b : data) {
			dataChecksum += b & 0xff;
		}
	}

	public void setData(String data) {
		setData(data.getBytes(Charset.forName("UTF-8")));
	}

	public int getDataChecksum() {
		return dataChecksum;
	}

	public void setDataChecksum(int dataChecksum) {
		this.dataChecksum = dataChecksum;
	}

	/** Header and payload as they go over the wire. */
	public byte[] toByteArray() {
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + data.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(dataChecksum)
				.putInt(command ^ 0xffffffff).put(data);
		return buffer.array();
	}

	@Override
	public String toString() {
		byte[] name = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(command).array();
		return new String(name, Charset.forName("US-ASCII")) + " arg0=" + arg0 + " arg1=" + arg1 + " length="
				+ data.length;
	}
}
