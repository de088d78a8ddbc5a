/*
 * Holds a status error reported by the server, and builds its toString text from two labels that
 * are set up once when the class loads. The static block fills each label by XORing every
 * character of a source array with a key picked by its position modulo 5, then interns the result.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * Represents an exception as a response through the communication with
 * the server.
 */
public class ServerStatusException extends StatusException {
	
	/**
	 * The parts for toString().
	 */
	private static String[] labels;
	
	static {
		// Two slots: labels[1] starts the toString output and labels[0] separates its fields.
		String[] parts = new String[2];
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		int end = length;
		char[] buffer = chars;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				char[] work = buffer;
				int index = pos;
				while (true) {
					char c = work[index];
					int key;
					// Keys repeat every five characters: position 7 gives 7 % 5 = 2 and key 111,
					// and position 9 gives key 16.
					switch (pos % 5) {
						case 0:
							key = 44;
							break;
						case 1:
							key = 84;
							break;
						case 2:
							key = 111;
							break;
						case 3:
							key = 114;
							break;
						default:
							key = 16;
							break;
					}
					work[index] = (char) (c ^ key);
					pos++;
					if ((end = end) != 0) {
						break;
					}
					work = buffer;
					index = end;
				}
				state = 1;
				continue;
			}
			if ((end = end) <= pos) {
				String value = new String(buffer).intern();
				int endCopy = end;
				parts[0] = value;
				char[] nextChars = "".toCharArray();
				int nextLength = nextChars.length;
				int nextPos = 0;
				int nextEnd = nextLength;
				char[] nextBuffer = nextChars;
				int nextState;
				if (nextLength <= 1) {
					nextState = 0;
				} else {
					nextState = 1;
				}
				while (true) {
					if (nextState == 0) {
						char[] work = nextBuffer;
						int index = nextPos;
						while (true) {
							char c = work[index];
							int key;
							// The second label uses the same five-key cycle as the first,
							// restarting at position 0.
							switch (nextPos % 5) {
								case 0:
									key = 44;
									break;
								case 1:
									key = 84;
									break;
								case 2:
									key = 111;
									break;
								case 3:
									key = 114;
									break;
								default:
									key = 16;
									break;
							}
							work[index] = (char) (c ^ key);
							nextPos++;
							if ((nextEnd = nextEnd) != 0) {
								break;
							}
							work = nextBuffer;
							index = nextEnd;
						}
						nextState = 1;
						continue;
					}
					if ((nextEnd = nextEnd) <= nextPos) {
						String nextValue = new String(nextBuffer).intern();
						int nextEndCopy = nextEnd;
						parts[1] = nextValue;
						// The shared field is set only once both slots are filled.
						labels = parts;
						break;
					}
					nextState = 0;
				}
				break;
			}
			state = 0;
		}
	}
	
	/**
	 * Creates an instance.
	 * 
	 * @param msg  The error message.
	 * @throws IOException
	 *          Cannot format the message.
	 */
	ServerStatusException(String msg) throws IOException {
		// Every instance passes 13 as the first StatusException argument; only the message varies.
		super(13, msg);
	}
	
	/**
	 * Returns the error.
	 */
	public String toString() {
		// Joins category, code and detail in that order, with labels[0] between each pair, after
		// the leading labels[1].
		return labels[1] + getCategory()
				+ labels[0] + getCode()
				+ labels[0] + getDetail()
				+ "";
	}
}
