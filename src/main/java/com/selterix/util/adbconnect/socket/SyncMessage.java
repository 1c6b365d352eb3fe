/*
 * Parses and builds little-endian ADB sync messages, each starting with a 4-byte command id
 * followed by fields that depend on that command. All parsing constructors funnel into init, which
 * reads one message from a ByteBuffer. When bytes remain, init builds the next message from the
 * same buffer and links it as extraMessage, so one response yields a chain of messages. isFail and
 * isOk inspect that chained message. For sending, the String and byte[] constructors set a command
 * and payload, and getOutBuffer writes them out as command, length and payload.
 */
package com.selterix.util.adbconnect.socket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SyncMessage {

    /**
     * Command id as read little-endian; getCommandName maps the known ids to their four-letter
     * names.
     */
    private int syncCommand;
    private int mode; // for STAT and DENT
    private int time; // for STAT and DENT
    private int filesize; // for STAT, DENT and DATA

    /**
     * Number of payload bytes. For DONE and QUIT it holds the raw length field even though no
     * payload is read. getOutBuffer sizes its output from this value, so it must equal data's
     * length when sending.
     */
    private int dataLength;
    private byte[] data;

    /**
     * Next message parsed from the bytes left in the same buffer; null when nothing remained after
     * this one.
     */
    private SyncMessage extraMessage;

    public SyncMessage(int syncCommand, byte[] data) {
        this.syncCommand = syncCommand;
        setData(data);
    }

    public SyncMessage(int syncCommand, String data) {
        this.syncCommand = syncCommand;
        setData(data);
    }

    /**
     * wrap puts the position at offset, so earlier bytes are skipped, and the order must be
     * little-endian before init reads any int.
     */
    public SyncMessage(byte[] data, int offset)  {
        ByteBuffer rspBuffer = ByteBuffer.wrap(data,offset, data.length-offset);
        rspBuffer.order(ByteOrder.LITTLE_ENDIAN);
        init(rspBuffer);
    }

    public SyncMessage(byte[] data)  {
        ByteBuffer rspBuffer = ByteBuffer.wrap(data);
        rspBuffer.order(ByteOrder.LITTLE_ENDIAN);
        init(rspBuffer);
    }

    /**
     * Uses the buffer's current order and position as they are; unlike the array constructors it
     * does not set little-endian, so the caller must. The buffer is left positioned after the last
     * message parsed.
     */
    public SyncMessage(ByteBuffer rspBuffer) {
        init(rspBuffer);
    }

    private void init(ByteBuffer rspBuffer) {
        syncCommand = rspBuffer.getInt();

        switch (syncCommand) {
            // DATA has no separate length field: the int after the command is taken as filesize
            // and the payload is whatever remains. Example: filesize 10 with 30 bytes remaining
            // reads 10 bytes and parses the other 20 as the next message.
            case 1096040772: // DATA
                filesize = rspBuffer.getInt();
                dataLength = rspBuffer.remaining();
                // the payload never exceeds the announced size
                if (filesize < dataLength) {
                    dataLength = filesize;
                }
                data = readBytes(rspBuffer, dataLength);

                if (rspBuffer.remaining() > 0) {
                    extraMessage = new SyncMessage(rspBuffer);
                }
                break;

            case 1162760004: // DONE
            case 1414092113: // QUIT
                // DONE and QUIT carry no payload here; the second int is kept as dataLength and
                // data stays null.
                dataLength = rspBuffer.getInt();

                if (rspBuffer.remaining() > 0) {
                    extraMessage = new SyncMessage(rspBuffer);
                }
                break;

            case 1279869254: // FAIL
                dataLength = rspBuffer.getInt();
                // readBytes throws BufferUnderflowException if the announced length is negative or
                // longer than what remains.
                data = readBytes(rspBuffer, dataLength);

                if (rspBuffer.remaining() > 0) {
                    extraMessage = new SyncMessage(rspBuffer);
                }
                break;

            case 1414415684: // DENT
                // DENT fields are read in this fixed order: mode, filesize, time, then a payload
                // length and that many payload bytes.
                mode = rspBuffer.getInt();
                filesize = rspBuffer.getInt();
                time = rspBuffer.getInt();
                dataLength = rspBuffer.getInt();

                data = readBytes(rspBuffer, dataLength);

                if (rspBuffer.remaining() > 0) {
                    extraMessage = new SyncMessage(rspBuffer);
                }
                break;

            // STAT has no payload, so data stays null and dataLength stays 0.
            case 1413567571: // STAT
                mode = rspBuffer.getInt();
                filesize = rspBuffer.getInt();
                time = rspBuffer.getInt();

                if (rspBuffer.remaining() > 0) {
                    extraMessage = new SyncMessage(rspBuffer);
                }
                break;

            // Unknown ids, OKAY among them, leave every other field at its default and parse no
            // following message, so any remaining bytes stay unread.
            default:
                break;
        }
    }

    /**
     * Checks bounds first so a negative length surfaces as BufferUnderflowException rather than
     * NegativeArraySizeException; on success the buffer position advances by length.
     */
    private static byte[] readBytes(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public SyncMessage getExtraMessage() {
        return extraMessage;
    }

    public boolean hasExtraMessage() {
        return extraMessage != null;
    }

    /**
     * True only when the chained next message is FAIL; this message's own command is not checked,
     * and with no next message the result is false.
     */
    public boolean isFail() {
        boolean fail = false;
        if (extraMessage != null) {
            if (extraMessage.getSyncCommand() == 1279869254) {
                fail = true;
            } else {
                fail = false;
            }
        }

        return fail;
    }

    /**
     * Same test as isFail but for the OKAY id; false when there is no next message.
     */
    public boolean isOk() {
        boolean success = false;
        if (extraMessage != null) {
            if (extraMessage.getSyncCommand() == 1497451343) {
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }

    public ByteBuffer getOutBuffer() {
        return getOutBuffer(-1);
    }

    /**
     * Writes 8 header bytes and then data: the command, then dataLength when fileLength is -1, or
     * else fileLength. Example: 3 data bytes with fileLength -1 give an 11-byte buffer holding the
     * command, 3 and the bytes. data must be non-null and exactly dataLength long, or put fails.
     */
    public ByteBuffer getOutBuffer(Integer fileLength) {
        ByteBuffer out = ByteBuffer.allocate(4 + 4 + dataLength);

        out.order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(syncCommand).putInt(fileLength == -1 ? dataLength : fileLength).put(data);

        ((Buffer) out).flip();
        return out;
    }

    public String getCommandName() {
        String commandName;
        switch (syncCommand) {
            case 1414415684: commandName = "DENT"; break;
            case 1414092113: commandName = "QUIT"; break;
            case 1162760004: commandName = "DONE"; break;
            case 1279869254: commandName = "FAIL"; break;
            case 1414744396: commandName = "LIST"; break;
            case 1096040772: commandName = "DATA"; break;
            case 1497451343: commandName = "OKAY"; break;
            case 1413567571: commandName = "STAT"; break;
            case 1145980243: commandName = "SEND"; break;
            case 1447249234: commandName = "RECV"; break;
            default: commandName = "????"; break;
        }
        return commandName;
    }

    public int getSyncCommand() {
        return syncCommand;
    }

    public void setSyncCommand(int syncCommand) {
        this.syncCommand = syncCommand;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(String data) {
        // String.getBytes encodes with the platform default charset.
        this.data = data.getBytes();
        this.dataLength = this.data.length;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.dataLength = this.data.length;
    }
}
