/*
 * Builds ADB protocol messages as Message objects, with one static factory per message kind, for
 * callers to send over the device connection. Each call returns a new Message holding a command
 * code from Constants, optional arguments and a payload, and no state is kept between calls.
 * Sync-service payloads (commands, DATA and DONE) are laid out by SyncMessage, and the backing
 * array of its output buffer becomes the WRTE data.
 */
package com.selterix.util.adbconnect.executer.socket;

import com.selterix.util.adbconnect.socket.Constants;
import com.selterix.util.adbconnect.socket.Message;
import com.selterix.util.adbconnect.socket.SyncMessage;

import java.nio.ByteBuffer;

public class MessageFactory {

	/** protocol message: CNXN */
	public static Message getConnectMsg() {
		Message message = new Message();
		message.setCommand(Constants.A_CNXN);
		// Offers protocol version A_VERSION and a maximum payload of 256 * 1024 = 262144 bytes;
		// the banner declares the shell_2 feature.
		message.setArg0(Constants.A_VERSION);
		message.setArg1(Constants.MAX_PAYLOAD);
		message.setData("host::features=shell_2");
		return message;
	}

	/** protocol message: OKAY */
	public static Message getOkayMsg() {
		Message message = new Message();
		message.setCommand(Constants.A_OKAY);
		// Only the command and empty data are set here; no arguments are assigned.
		message.setData("");
		return message;
	}

	/** protocol message: CLSE */
	public static Message getCloseMsg() {
		Message message = new Message();
		message.setCommand(Constants.A_CLSE);
		message.setData("");
		return message;
	}

	/** protocol message: AUTH with auth type SIGNATURE */
	public static Message getAuthSignatureMsg(byte[] signed) {
		Message message = new Message();
		message.setCommand(Constants.A_AUTH);
		// arg0 = 2 (ADB_AUTH_SIGNATURE) marks the payload as a signed token; the signed bytes are
		// supplied by the caller.
		message.setArg0(Constants.ADB_AUTH_SIGNATURE);
		message.setArg1(0);
		message.setData(signed);
		return message;
	}

	/** protocol message: OPEN shell; */
	public static Message getShellMsg(String command) {
		Message message = new Message();
		message.setCommand(Constants.A_OPEN);
		// The service name is NUL-terminated: "ls" becomes "shell:ls\0", and a null command gives
		// "shell:\0" with no command text.
		if (command != null) {
			message.setData("shell:" + command + Constants.NUL);
		} else {
			message.setData("shell:" + Constants.NUL);
		}
		return message;
	}

	/** protocol message: OPEN sync; */
	public static Message getSyncMsg() {
		Message message = new Message();
		message.setCommand(Constants.A_OPEN);
		message.setData("sync:" + Constants.NUL);
		return message;
	}

	/** protocol message: WRTE command */
	public static Message getWriteMsg(String command) {
		Message message = new Message();
		message.setCommand(Constants.A_WRTE);
		// The string is sent as given; unlike the OPEN messages, no NUL is appended.
		message.setData(command);
		return message;
	}

	/** protocol message: WRTE sync command */
	public static Message getSyncCmdMsg(int command, String argument) {
		Message message = new Message();
		message.setCommand(Constants.A_WRTE);
		SyncMessage syncMessage = new SyncMessage(command, argument);
		ByteBuffer syncBuffer = syncMessage.getOutBuffer();
		// array() hands over the whole backing array, so the payload length is the buffer's
		// capacity, not its position; it throws if the buffer is read-only or not array-backed.
		message.setData(syncBuffer.array());
		return message;
	}

	/** protocol message: WRTE data */
	public static Message getSyncDataMsg(int fileSize, byte[] block) {
		Message message = new Message();
		message.setCommand(Constants.A_WRTE);
		// NO_MESSAGE means block is already a complete sync payload and is sent unchanged.
		if (fileSize == Constants.NO_MESSAGE) {
			message.setData(block);
		} else {
			// Otherwise the block is wrapped as DATA with fileSize.
			SyncMessage syncMessage = new SyncMessage(Constants.ID_DATA, block); 
			syncMessage.setFilesize(fileSize);	
			// fileSize is given both to the SyncMessage and to getOutBuffer when the DATA frame is
			// built.
			ByteBuffer syncBuffer = syncMessage.getOutBuffer(fileSize);
			message.setData(syncBuffer.array());
		}
		return message;
	}

	/** protocol message: WRTE done */
	public static Message getSyncDoneMsg(int lastModified) {
		Message message = new Message();
		message.setCommand(Constants.A_WRTE);
		SyncMessage syncMessage = new SyncMessage(Constants.ID_DONE, "");
		// DONE carries an empty argument; lastModified is the only number passed, and SyncMessage
		// decides where it is written.
		ByteBuffer syncBuffer = syncMessage.getOutBuffer(lastModified);	
		message.setData(syncBuffer.array());
		return message;
	}

	/** protocol message: WRTE data */
	public static Message getSyncDataMsg(int fileLength) {
		Message message = new Message();
		message.setCommand(Constants.A_WRTE);	

 		SyncMessage syncMessage = new SyncMessage(Constants.ID_DATA, "");
		// Header-only DATA frame: the argument is empty and fileLength is passed to getOutBuffer,
		// unlike the overload that embeds a block.
		ByteBuffer syncBuffer = syncMessage.getOutBuffer(fileLength);	
		message.setData(syncBuffer.array());
		return message;
	}

}
