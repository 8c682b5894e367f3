/*
 * Builds the fixed 16-byte frames for the controller. createFrame fills the head and command bytes
 * and leaves the rest zero, and the public builders add their payload. BaseActivity sends the
 * search frame and routes replies by the same command byte.
 */
package com.briribex.yystar.base;

/**
 * Command frames for the controller. Every frame is 16 bytes: byte 0 is HEAD, byte 1 the command.
 */
public class Commands {
	public static final int FRAME_LENGTH = 16;
	public static final int HEAD = 0xAA;
	public static final int CMD_SEARCH = 1;
	public static final int CMD_PWD = 2;

	/**
	 * The data request; the reply carries the mileage counter at bytes 6 to 8.
	 */
	public static byte[] createDataSearchCommand() {
		return createFrame(CMD_SEARCH);
	}

	/**
	 * The new password's digits go to bytes 2, 4 .. 12 and the old one's to 3, 5 .. 13.
	 */
	public static byte[] createDataModifyPwdCommand(String strOldPwd, String strNewPwd) {
		byte[] frame = createFrame(CMD_PWD);
		// Both strings need at least six characters, or charAt throws. Each digit is stored as its
		// numeric value, so '6' becomes 6. Example: new 654321 and old 123456 give bytes 2 to 13
		// as 6,1,5,2,4,3,3,4,2,5,1,6, and bytes 14 and 15 stay zero.
		for (int i = 0; i < 6; i++) {
			frame[2 + 2 * i] = (byte) (strNewPwd.charAt(i) - '0');
			frame[3 + 2 * i] = (byte) (strOldPwd.charAt(i) - '0');
		}
		return frame;
	}

	private static byte[] createFrame(int command) {
		byte[] frame = new byte[FRAME_LENGTH];
		// The cast keeps the low eight bits, so 0xAA is stored as the signed byte -86.
		frame[0] = (byte) HEAD;
		frame[1] = (byte) command;
		return frame;
	}
}
