package com.bravirel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the protocol frame channel.
 */
class ProtocolSession extends BaseChannel {
	
	static final int REQUEST_TYPE = 2;
	
	static final int RESPONSE_TYPE = 3;
	
	/**
	 * The records collected until they are delivered.
	 */
	private List pendingItems = new ArrayList();
	
	/**
	 * The handler of the responses.
	 */
	private ChannelBase target;
	
	/**
	 * The map from request ID to attributes.
	 */
	private Map pendingRequests = new HashMap();
	
	/**
	 * The request ID to assign to the next request.
	 * The range is from 1 to 65535.
	 */
	private int requestId = 1;
	
	/**
	 * The session ID.
	 */
	private int sessionId;
	
	/**
	 * The texts used in error messages and decoding.
	 */
	private static String[] strings;
	
	static {
		String[] parts = new String[3];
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
		decode: while (true) {
			if (state == 0) {
				char[] work = buffer;
				int index = pos;
				while (true) {
					char c = work[index];
					int key;
					switch (pos % 5) {
						case 0:
							key = 4;
							break;
						case 1:
							key = 78;
							break;
						case 2:
							key = 28;
							break;
						case 3:
							key = 44;
							break;
						default:
							key = 23;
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
							switch (nextPos % 5) {
								case 0:
									key = 4;
									break;
								case 1:
									key = 78;
									break;
								case 2:
									key = 28;
									break;
								case 3:
									key = 44;
									break;
								default:
									key = 23;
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
						char[] lastChars = "".toCharArray();
						int lastLength = lastChars.length;
						int lastPos = 0;
						int lastEnd = lastLength;
						char[] lastBuffer = lastChars;
						int lastState;
						if (lastLength <= 1) {
							lastState = 0;
						} else {
							lastState = 1;
						}
						while (true) {
							if (lastState == 0) {
								char[] work = lastBuffer;
								int index = lastPos;
								while (true) {
									char c = work[index];
									int key;
									switch (lastPos % 5) {
										case 0:
											key = 4;
											break;
										case 1:
											key = 78;
											break;
										case 2:
											key = 28;
											break;
										case 3:
											key = 44;
											break;
										default:
											key = 23;
											break;
									}
									work[index] = (char) (c ^ key);
									lastPos++;
									if ((lastEnd = lastEnd) != 0) {
										break;
									}
									work = lastBuffer;
									index = lastEnd;
								}
								lastState = 1;
								continue;
							}
							if ((lastEnd = lastEnd) <= lastPos) {
								String lastValue = new String(lastBuffer).intern();
								int lastEndCopy = lastEnd;
								parts[2] = lastValue;
								strings = parts;
								break decode;
							}
							lastState = 0;
						}
					}
					nextState = 0;
				}
			}
			state = 0;
		}
	}
	
	/**
	 * Reads the specified input as a list of the type given by the status
	 * frame.
	 * 
	 * @param frame  The frame.
	 * @param input  The input.
	 * @return  The list read.
	 * @throws IOException
	 *           Not a known frame.
	 */
	private BaseList readPacket(int frame, EndianInputStream input) throws IOException {
		switch (frame) {
			case 200:
			return new List1002(input);
			case 210:
			return new List1011(input);
			case 220:
			return new List1021(input);
			case 230:
			return new List1030(input);
			case 235:
			return new List1035(input);
			case 240:
			return new List1040(input);
			case 250:
			return new List1050(input);
			default:
			throw new IOException(strings[2] + 
					Integer.toHexString(frame));
		}
	}
	
	/**
	 * Creates an instance.
	 * 
	 * @param conn  The connection.
	 * @param dest  The handler of the responses.
	 */
	ProtocolSession(ConnectionBase conn, ChannelBase dest) {
		super(conn, 21, 1, 272, 1147);
		target = dest;
	}
	
	/**
	 * Sets the session ID.
	 * 
	 * @param id  The session ID.
	 */
	void setSessionId(int id) {
		sessionId = id;
	}
	
	/**
	 * Sends the specified list with code 1030.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1030 list) {
		sendFrame(1030, list);
	}
	
	/**
	 * Sends the specified list with code 1050.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1050 list) {
		sendFrame(1050, list);
	}
	
	/**
	 * Sends the specified list with code 1035.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1035 list) {
		sendFrame(1035, list);
	}
	
	/**
	 * Sends the specified list with code 1002.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1002 list) {
		sendFrame(1002, list);
	}
	
	/**
	 * Sends the specified list with code 1090.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1090 list) {
		sendFrame(1090, list);
	}
	
	/**
	 * Sends the specified list with code 1040.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1040 list) {
		sendFrame(1040, list);
	}
	
	/**
	 * Sends the specified list with code 1021.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1021 list) {
		sendFrame(1021, list);
	}
	
	/**
	 * Sends the specified list with code 1011.
	 * 
	 * @param list  The list to send.
	 */
	void sendList(List1011 list) {
		sendFrame(1011, list);
	}
	
	/**
	 * Sends an empty message with code 62.
	 */
	void requestA() {
		sendIdOnly(62);
	}
	
	/**
	 * Sends an empty message with code 60.
	 */
	void requestB() {
		sendIdOnly(60);
	}
	
	/**
	 * Sends a request carrying the specified ID.
	 * 
	 * @param id  The ID.
	 */
	void requestWithId(int id) {
		PacketWriter buffer = new PacketWriter();
		buffer.setLittleEndian();
		buffer.writeInt(id);
		Attributes attributes = new Attributes();
		attributes.put(
				Attributes.ID,
				id);
		sendWithCallback(
				1210,
				buffer.toByteArray(),
				attributes);
	}
	
	/**
	 * Sends a request carrying the specified ID whose responses are
	 * collected until the last one arrives.
	 * 
	 * @param type  The ID.
	 */
	void requestWithIdAndCount(int type) {
		PacketWriter buffer = new PacketWriter();
		buffer.setLittleEndian();
		buffer.writeInt(type);
		Attributes attributes = new Attributes();
		attributes.put(
				Attributes.ID,
				type);
		attributes.put(
				Attributes.RESULTS,
				new ArrayList(10));
		attributes.put(
				Attributes.MULTIPLE,
				1);
		sendWithCallback(
				1232,
				buffer.toByteArray(),
				attributes);
	}
	
	/**
	 * Sends the specified target.
	 * 
	 * @param pr  The target to send.
	 */
	void sendRequest(Target pr) {
		PacketWriter buffer = new PacketWriter();
		pr.writeTo(buffer);
		Attributes attributes = new Attributes();
		attributes.put(
				Attributes.TARGET,
				pr);
		sendWithCallback(
				1060,
				buffer.toByteArray(),
				attributes);
	}
	
	/**
	 * Handles the response.
	 * 
	 * @param response  The response.
	 * @param info      The attributes of the request.
	 * @throws IOException
	 *             Unrecognized response is received.
	 */
	void handleResponse(Frame response, Attributes info) throws IOException {
		EndianInputStream input = response.getInput();
		switch (response.getType()) {
			case 3: {
			ValueBlock buffer = new ValueBlock(input);
			if (!buffer.has(1)) {
				throw new IOException(strings[1]);
			}
			handleRecords(
					new Message(buffer.get(1).getBytes()),
					response,
					info);
			}
			break;
		}
	}
	
	/**
	 * Handles the message contained in a response.
	 * 
	 * @param response  The message.
	 * @param request   The frame carrying the message.
	 * @param info      The attributes of the request.
	 * @throws IOException
	 *           Unrecognized response is received.
	 */
	private void handleRecords(Message response, Frame request, Attributes info) throws IOException {
		boolean legacy = PacketWriter.legacyMode;
		EndianInputStream input = 
				new EndianInputStream(response.getPayload());
		input.setLittleEndian();
		switch (response.getCode()) {
			case 65:
			break;
			case 66:
			target.onBatches((OfflineRecord[]) pendingItems.toArray(new OfflineRecord[0]));
			pendingItems.clear();
			return;
			case 2010:
			handleStatus(
					input.readShort(),
					new ReplyStatus(input.readByte()),
					request,
					takePending(response),
					input);
			if (legacy) {
				break;
			}
			return;
			default:
			return;
		}
		int id = input.readInt();
		int year = input.readShort();
		int mon = input.readByte() - 1;
		int day = input.readByte();
		int hours = input.readByte();
		int mins = input.readByte();
		Calendar cal = new GregorianCalendar(
				year,
				mon,
				day,
				hours,
				mins);
		long time = cal.getTime().getTime();
		PropertyValue value = PropertyValue.read(
				input.readByte(),
				input.readByte(),
				input.readString(
						strings[0],
						true),
				input);
		pendingItems.add(new OfflineRecord(
				id,
				value,
				time));
		if (!legacy) {
			return;
		}
		target.onBatches((OfflineRecord[]) pendingItems.toArray(new OfflineRecord[0]));
		pendingItems.clear();
	}
	
	/**
	 * Handles the status message.
	 * 
	 * @param frame     The frame ID.
	 * @param status    The status.
	 * @param response  The response.
	 * @param info      The attributes of the request.
	 * @param input     The input.
	 * @throws IOException
	 *           Unrecognized data is received.
	 */
	private void handleStatus(
			int frame, 
			ReplyStatus status, 
			Frame response, 
			Attributes info, 
			EndianInputStream input) throws IOException {
		boolean legacy = PacketWriter.legacyMode;
		requestStatus: {
			switch (frame) {
				case 100:
				case 110:
				case 120:
				case 130:
				case 135:
				case 140:
				case 150:
				case 190:
				break;
				case 160: {
				Target pr = (Target) info.get(Attributes.TARGET);
				target.onTargetStatus(
						pr,
						status);
				return;
				}
				case 200:
				case 210:
				case 220:
				case 230:
				case 235:
				case 240:
				case 250: {
				if (status.getCode() == 10) {
					BaseList list = readPacket(
							frame,
							input);
					List lists = (List) info.get(Attributes.RESULTS);
					lists.add(list);
					if (response.isLast()) {
						int reqType = info.getInt(Attributes.ID);
						BaseList[] refs = (BaseList[]) lists.toArray(new BaseList[0]);
						target.onLists(
								reqType,
								refs);
						getConnection().release(info);
					}
					if (!legacy) {
						return;
					}
				}
				int reqType = info.getInt(Attributes.ID);
				target.onListStatus(
						reqType,
						status);
				getConnection().release(info);
				if (legacy) {
					break;
				}
				return;
				}
				case 260:
				break requestStatus;
				default:
				return;
			}
			BaseList ht = (BaseList) info.get(Attributes.ITEM);
			target.onItemStatus(ht, status);
			if (!legacy) {
				return;
			}
		}
		int reqType = info.getInt(Attributes.ID);
		if (status.getCode() == 10) {
			Request ref = new Request(input);
			target.onRequest(
					reqType,
					ref);
			if (legacy) {
				target.onRequestStatus(
						reqType,
						status);
			}
		}
		else {
			target.onRequestStatus(
					reqType,
					status);
		}
		if (!legacy) {
			return;
		}
		Target pr = (Target) info.get(Attributes.TARGET);
		target.onTargetStatus(
				pr,
				status);
	}
	
	/**
	 * Wraps the specified message in a frame with code 2000 and dispatches it.
	 * 
	 * @param frame    The frame.
	 * @param payload  The payload.
	 * @param info     The attributes of the request.
	 */
	private void sendWithCallback(int frame, byte[] payload, Attributes info) {
		PacketWriter buffer = new PacketWriter();
		buffer.setLittleEndian();
		buffer.writeShort(frame);
		buffer.writeBytes(payload);
		dispatch(
				2000,
				buffer.toByteArray(),
				info);
	}
	
	/**
	 * Sends the specified empty message with callback.
	 * 
	 * @param frame  The frame.
	 * @param empty  The attributes of the request.
	 */
	private void sendEmpty(int frame, Attributes empty) {
		sendWithCallback(
				frame,
				new byte[0],
				empty);
	}
	
	/**
	 * Sends the specified message without callback.
	 * 
	 * @param frame    The frame.
	 * @param payload  The payload.
	 */
	private void sendBytes(int frame, byte[] payload) {
		sendWithCallback(
				frame,
				payload,
				null);
	}
	
	/**
	 * Sends an empty message without callback.
	 * 
	 * @param frame  The frame.
	 */
	private void sendId(int frame) {
		sendWithCallback(
				frame,
				new byte[0],
				null);
	}
	
	/**
	 * Dispatches the request, registering its attributes when given.
	 * 
	 * @param action   The action.
	 * @param payload  The payload.
	 * @param info     The attributes of the request.
	 */
	private void dispatch(int action, byte[] payload, Attributes info) {
		Message request = new Message(
				sessionId,
				action,
				payload);
		if (info != null) {
			synchronized (pendingRequests) {
				int id = requestId;
				info.setRequestId(id);
				pendingRequests.put(
						new Integer(id),
						info);
				request.setRequestId(id);
				requestId = 
						(requestId == 65535) ?
							1 : requestId + 1;
			}
		}
		PacketWriter writer = new PacketWriter();
		request.writeTo(writer);
		send(
				2,
				new TypedValue(
						1,
						writer.toByteArray()),
				info);
	}
	
	/**
	 * Dispatches the request without payload.
	 * 
	 * @param action  The action.
	 * @param info    The attributes of the request.
	 */
	private void dispatchEmpty(int action, Attributes info) {
		dispatch(
				action, 
				new byte[0], 
				info);
	}
	
	/**
	 * Dispatches the request.
	 * 
	 * @param action   The action.
	 * @param payload  The payload.
	 */
	private void sendNoCallback(int action, byte[] payload) {
		dispatch(action, payload, null);
	}
	
	/**
	 * Dispatches the request.
	 * 
	 * @param action  The action.
	 */
	private void sendIdOnly(int action) {
		dispatch(
				action,
				new byte[0],
				null);
	}
	
	/**
	 * Retrieves the attributes of the pending request; they stay registered
	 * while more responses are expected.
	 * 
	 * @param request  The request.
	 * @return  The attributes of the request.
	 */
	private Attributes takePending(Message request) {
		synchronized (pendingRequests) {
			Integer id = new Integer(request.getRequestId());
			Attributes info = (Attributes) pendingRequests.get(id);
			if ((info != null) && 
					(!info.contains(Attributes.MULTIPLE))) {
				pendingRequests.remove(id);
			}
			return info;
		}
	}
	
	/**
	 * Sends a list object.
	 * 
	 * @param frame    The frame.
	 * @param payload  The payload.
	 */
	private void sendFrame(int frame, BaseList payload) {
		PacketWriter writer = new PacketWriter();
		writer.setLittleEndian();
		payload.writeTo(writer);
		Attributes info = new Attributes();
		info.put(
				Attributes.ITEM,
				payload);
		sendWithCallback(
				frame,
				writer.toByteArray(),
				info);
	}
}
