/*
 * Keeps one TCP connection to a server and turns its text stream into Android Handler messages.
 * connect() opens the socket with a 5-second timeout and starts a background thread running
 * waitingPacketThread. That thread decodes input as MS949, reads an 11-character header, then
 * consumes characters up to a terminator marker and posts each completed record or status code to
 * the handler from the constructor or setHandler. Outgoing text goes through sendString, which
 * encodes it as MS949 and hands the bytes to the synchronized sendPacket. disconnect() raises the
 * stop flag and closes the socket; the reader thread calls it when its loop ends, then posts
 * SOCKET_PACKET_READ_FAILD or SOCKET_DISCONNECTED.
 */
package com.prilarex.customer.network;

import android.os.Handler;
import android.os.Message;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.util.Logger;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class CustomerClientSocket {
	private static final String TAG = "MHSONG";

	private Socket mSocket;
	private OutputStream os;
	private InputStream is;
	private Handler mTCPSocketHandler;

	/**
	 * Last Message obtained from the handler; both the reader thread and sendPacket write it
	 * before posting.
	 */
	private Message m;

	/**
	 * Set by the reader thread on a short header read and not cleared there; connect() resets it.
	 * When the read loop ends it picks SOCKET_PACKET_READ_FAILD over SOCKET_DISCONNECTED.
	 */
	private boolean isError;

	/**
	 * Kept only when the constructor receives a null or empty IP.
	 */
	private String sServerIP = "203.0.113.10";
	private int iServerPort = 6670;

	/**
	 * The reader decodes with this charset and sendString encodes with it, so header lengths below
	 * count decoded characters, not bytes.
	 */
	private static final String SERVER_ENCODING = "MS949";

	/**
	 * Length of each PACKET_TYPE_ string, e.g. "WEDO_CR0001" is 11 characters; the reader reads
	 * this many characters before choosing how to parse the rest.
	 */
	public static final int HEADER_SIZE = 11;

	/**
	 * END closes one record in customer and counseling replies; DATA_END closes the whole reply.
	 * "WEDO_DATA_END" does not contain "WEDO_END", so the markers never match each other.
	 */
	public static final String PACKET_END_STRING = "WEDO_END";
	public static final String PACKET_DATA_END_STRING = "WEDO_DATA_END";

	public static final String PACKET_TYPE_REGISTER_CUSTOMER = "WEDO_CR0001";
	public static final String PACKET_TYPE_REQUEST_CUSTOMER  = "WEDO_CR0002";
	public static final String PACKET_TYPE_REQUEST_COUNSELING = "WEDO_CR0004";
	public static final String PACKET_TYPE_REQUEST_LOGIN = "WEDO_CR0010";
	public static final String PACKET_TYPE_REG_CALL_LOG = "WEDO_CH0006";
	public static final String PACKET_TYPE_REQUEST_TYPE  = "WEDO_CR0005";
	public static final String PACKET_TYPE_REQUEST_COMPANY_CODE  = "WEDO_CR0006";
	public static final String PACKET_TYPE_REGISTER_COUNSELING = "WEDO_CI0003";
    public static final String PACKET_TYPE_RESPONSE_LOGIN  = "WEDO_CI0010";
    public static final String PACKET_TYPE_RESPONSE_COUNSELING = "WEDO_CI0004";
    public static final String PACKET_TYPE_RESPONSE_TYPE  = "WEDO_CC0005";
	public static final String PACKET_TYPE_RESPONSE_COMPANY_CODE  = "WEDO_CI0006";

	public static final String PACKET_REG_SUCESS = "OK";
	public static final String PACKET_REG_FAILED = "Error";

	/**
	 * These replies carry no WEDO header; the reader matches them by prefix once enough characters
	 * are buffered.
	 */
	public static final String PACKET_CUSTOMER_REG_SUCESS = "RETURN_CUSTOMER$OK";
	public static final String PACKET_COUNSELING_REG_SUCESS = "RETURN_COUNSELING$OK";
	public static final String PACKET_CALL_REG_SUCESS = "RETURN_CALL$OK";
    public static final String SOCKET_PACKET_REG_ERROR = "$ERROR";

	/**
	 * Message.what codes posted to the handler.
	 */
	public static final int SOCKET_DISCONNECTED = 0;
	public static final int SOCKET_CONNECTED = 1;
	public static final int SOCKET_PACKET_RECEIVED = 2;
	public static final int SOCKET_PACKET_SERVERIP_NULL = 3;
	public static final int SOCKET_PACKET_REG_SUCESS = 4;
	public static final int SOCKET_PACKET_READ_FAILD = 5;
	public static final int SOCKET_PACKET_WRITE_FAILD = 6;
	public static final int SOCKET_PACKET_DATA_NULL = 7;

	public static final int SOCKET_PACKET_REG_CUSTOMER_SUCESS = 8;
	public static final int SOCKET_PACKET_REG_COUNSELNG_SUCESS = 9;
	public static final int SOCKET_PACKET_REG_CALL_SUCESS = 10;


	private int iMyLocalPort;
	private String sMyLocalIP;

	/**
	 * Lets only one reader loop run at a time; cleared after the loop exits.
	 */
	private boolean bWaitingPacketThreadIsRunning = false;
	/**
	 * Set by disconnect() and by a "$ERROR" reply; the reader thread clears it on start and tests
	 * it before each header read.
	 */
	private boolean bForceToStopWaitingPacketThread = false;

	/**
	 * Hold the arguments of the last sendPacket call that passed validation.
	 */
	private byte[] bufferToSend = null;

	private int iStartBufferToSend = 0;
	private int iLengthBufferToSend = 0;

	/**
	 * The port is used only together with a non-empty IP; a null or empty sIP keeps both defaults
	 * whatever iPort is.
	 */
	public CustomerClientSocket(Handler handler, String sIP, int iPort)
	{
		mTCPSocketHandler = handler;

		if((sIP != null) && (sIP.length() > 0)) {
			sServerIP = sIP;
			iServerPort = iPort;
		}

		if (CustomerApp.mbDebug) Logger.d(TAG, "constructor(), server IP:Port = " + sIP + ":" + iPort);
	}

	public void disconnect() {
        // Raised before closing so the reader loop exits instead of retrying, because closing the
        // socket makes a blocked read throw into the loop's catch.
        bForceToStopWaitingPacketThread = true;
		if(CustomerApp.mbDebug) Logger.e("DAELOGIN", "### CustomerClientSocket.java disconnect() ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			if (CustomerApp.mbDebug) Logger.d(TAG, "disconnect() : " + e.getMessage());
		}
		catch (SocketException e) {
			e.printStackTrace();
			if (CustomerApp.mbDebug) Logger.d(TAG, "disconnect() : " + e.getMessage());
		}
		catch (IOException e) {
			e.printStackTrace();
			if (CustomerApp.mbDebug) Logger.d(TAG, "disconnect() : " + e.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			if (CustomerApp.mbDebug) Logger.d(TAG, "disconnect() : " + e.getMessage());
		}
		// Nulling the field makes isConnected() false and fails the reader loop's condition, since
		// Socket.isConnected() stays true after close.
		mSocket = null;
	}

	public boolean connect() {
		// A live connection is dropped before a new socket replaces it.
		if((mSocket != null) && mSocket.isConnected()) {
			disconnect();
		}
		try {
			if(CustomerApp.mbDebug) Logger.d(TAG, "connect() : going to connect to " + sServerIP + ":" + iServerPort);
			mSocket =  new Socket();
            if (CustomerApp.mbDebug) Logger.d(TAG, "connect(), sendBufferSize: " + mSocket.getSendBufferSize() + ", receiveBuferSize: " + mSocket.getReceiveBufferSize());

            if (CustomerApp.mbDebug) Logger.d(TAG, "connect(), AFTER ENLARGED, sendBufferSize: " + mSocket.getSendBufferSize() + ", receiveBuferSize: " + mSocket.getReceiveBufferSize());

		} catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        InetSocketAddress address = new InetSocketAddress(sServerIP, iServerPort);
        try {
            // Gives up after 5000 ms and returns false, leaving mSocket as an unconnected socket.
            mSocket.connect(address, 5000);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

        if (CustomerApp.mbDebug) Logger.d(TAG, "connected to server (" + sServerIP + ":" + iServerPort + "), my LOCAL socket info : " +
                sMyLocalIP+":"+iMyLocalPort);

        try {
        	os = mSocket.getOutputStream();
            is = mSocket.getInputStream();

			// Started only after both streams are assigned, because the thread reads is. If an
			// earlier reader is still marked running, this thread logs and exits at once.
			new Thread(waitingPacketThread).start();
        } catch (IOException e) {
            e.printStackTrace();
            disconnect();
            return false;
        }

        // Clears an error flag left from an earlier connection.
        isError = false;
        return true;
	}

	private Runnable waitingPacketThread = new Runnable() {
         public void run() {
 			if(!bWaitingPacketThreadIsRunning) {
 				bWaitingPacketThreadIsRunning = true;
 				bForceToStopWaitingPacketThread = false;

				if(CustomerApp.mbDebug) Logger.d(TAG, "Thread started to wait for incoming packet ...");

				InputStreamReader isr = null;
				try {
					isr = new InputStreamReader(is, CustomerClientSocket.SERVER_ENCODING);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				BufferedReader myReader = new BufferedReader(isr);
				char mHeader[] ;

				int r_packet = 0;

				// Counts short header reads and read exceptions together and is never reset, so
				// retries add up over the connection; a short read ends the loop once it exceeds
				// 10, an exception once it exceeds 5.
				int trial = 0;
				// A read blocked on a closed socket throws into the catch below rather than
				// waiting for this check.
				while(!bForceToStopWaitingPacketThread && (mSocket != null && mSocket.isConnected())) {
					if (CustomerApp.mbDebug) Logger.d("DAELOGIN", "### CustomerClientSocket waitingPacketThread ");

					StringBuffer preStringBufferReceivedPacket = new StringBuffer();
					String sReceivedPacket = null;
					try {
						mHeader = new char[HEADER_SIZE];
						r_packet = myReader.read(mHeader, 0, HEADER_SIZE);
						// read may return fewer characters than asked, or -1 at end of stream;
						// unfilled slots stay '\0' and all 11 are appended. These characters are
						// not reparsed; the next pass starts a fresh header read.
						if (r_packet < HEADER_SIZE) {
							preStringBufferReceivedPacket.append(mHeader);
							if (CustomerApp.mbDebug) Logger.e(TAG, "HEADER SIZE ERROR : " + preStringBufferReceivedPacket.toString());
							isError = true;
							// A short read containing "Error" ends the loop without counting a
							// retry.
							if(preStringBufferReceivedPacket.toString().contains(PACKET_REG_FAILED)){
								break;
							}
							trial++;
							if(trial > 10) {
								if (CustomerApp.mbDebug) Logger.e(TAG, "break due to retry count limit : HEADER SIZE ERROR : " );
								break;
							}
						}
						else {
							preStringBufferReceivedPacket.append(mHeader);

							// WEDO headers pick one of four terminator schemes below; other
							// headers are either a no-data marker or a RETURN_ reply.
							if(preStringBufferReceivedPacket.toString().startsWith("WEDO")){
								if (CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket sb.startsWith('WEDO')"+preStringBufferReceivedPacket.toString());

								// Several records may follow this header. Each time the buffer
								// ends with WEDO_END the text before it is posted and the buffer
								// emptied, so only the first record keeps the header. E.g.
								// "WEDO_CR0001aWEDO_ENDbWEDO_ENDWEDO_DATA_END" posts
								// "WEDO_CR0001a", "b", then "WEDO_DATA_END".
								if(preStringBufferReceivedPacket.toString().startsWith(PACKET_TYPE_REGISTER_CUSTOMER)){
									if (CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket sb.startsWith('WEDO_CR0001')"+preStringBufferReceivedPacket.toString());

									while (true) {
										int c =  readChar(myReader);
										preStringBufferReceivedPacket.append((char) c);

										if(preStringBufferReceivedPacket.toString().endsWith(PACKET_END_STRING)) {
											sReceivedPacket = preStringBufferReceivedPacket.substring(0, preStringBufferReceivedPacket.toString().lastIndexOf(PACKET_END_STRING)); // WEDO_END is system eof string

											m = mTCPSocketHandler
													.obtainMessage(SOCKET_PACKET_RECEIVED); // signal to handler

											if (m != null) {
												if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + sReceivedPacket);
												m.obj = sReceivedPacket;
												m.sendToTarget(); // WEDO_END is eof string
											}
											preStringBufferReceivedPacket = new StringBuffer();
										}
										// After a reset the buffer holds only text since the last
										// record, so text before DATA_END without its own WEDO_END
										// is dropped and only the marker is posted. The break
										// returns to a new header read.
										if(preStringBufferReceivedPacket.toString().contains(PACKET_DATA_END_STRING)){
											if (CustomerApp.mbDebug) Logger.e(TAG, "PACKET_DATA_END_STRING !!!!!!!!!!!!!!!!***** : " );
											m = mTCPSocketHandler
													.obtainMessage(SOCKET_PACKET_RECEIVED); // signal to handler
											if (m != null) {
												if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + PACKET_DATA_END_STRING);
												m.obj = PACKET_DATA_END_STRING;
												m.sendToTarget();
											}
											break;
										}
									}

								}else if(preStringBufferReceivedPacket.toString().startsWith(PACKET_TYPE_RESPONSE_COUNSELING)){
									if (CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket sb.startsWith('WEDO_CI0004')"+preStringBufferReceivedPacket.toString());

									while (true) {
										int c =  readChar(myReader);
										preStringBufferReceivedPacket.append((char) c);

										if(preStringBufferReceivedPacket.toString().endsWith(PACKET_END_STRING)) {
											sReceivedPacket = preStringBufferReceivedPacket.substring(0, preStringBufferReceivedPacket.toString().lastIndexOf(PACKET_END_STRING)); // WEDO_END is system eof string

											m = mTCPSocketHandler
													.obtainMessage(SOCKET_PACKET_RECEIVED); // signal to handler

											if (m != null) {
												if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + sReceivedPacket);
												m.obj = sReceivedPacket;
												m.sendToTarget(); // WEDO_END is eof string
											}
											preStringBufferReceivedPacket = new StringBuffer();
										}
										if(preStringBufferReceivedPacket.toString().contains(PACKET_DATA_END_STRING)){

											m = mTCPSocketHandler
													.obtainMessage(SOCKET_PACKET_RECEIVED); // signal to handler
											if (m != null) {
												if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + PACKET_DATA_END_STRING);
												m.obj = PACKET_DATA_END_STRING;
												m.sendToTarget();
											}
											break;
										}
									}
									
								}else if(preStringBufferReceivedPacket.toString().startsWith(PACKET_TYPE_RESPONSE_LOGIN)){

									while (true) {
										int c =  readChar(myReader);
										preStringBufferReceivedPacket.append((char) c);

										if(preStringBufferReceivedPacket.toString().endsWith(PACKET_DATA_END_STRING)) {
											sReceivedPacket = preStringBufferReceivedPacket.substring(0, preStringBufferReceivedPacket.toString().lastIndexOf(PACKET_DATA_END_STRING));

											m = mTCPSocketHandler
													.obtainMessage(SOCKET_PACKET_RECEIVED); // signal to handler

											if (m != null) {
												if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + sReceivedPacket);
												m.obj = sReceivedPacket;
												m.sendToTarget();
											}
											break;
										}
									}
								}else{
									if (CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket else sb.startsWith(sb)" + preStringBufferReceivedPacket.toString());

									while (true) {
										int c =  readChar(myReader);
										preStringBufferReceivedPacket.append((char) c);

										if(preStringBufferReceivedPacket.toString().endsWith(PACKET_DATA_END_STRING)) {
											sReceivedPacket = preStringBufferReceivedPacket.substring(0, preStringBufferReceivedPacket.toString().lastIndexOf(PACKET_DATA_END_STRING));

											m = mTCPSocketHandler
													.obtainMessage(SOCKET_PACKET_RECEIVED); // signal to handler

											if (m != null) {
												if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + sReceivedPacket);
												m.obj = sReceivedPacket;
												m.sendToTarget();
											}
											break;
										}
									}
								}
							} //패킷헤더
							else if(preStringBufferReceivedPacket.toString().contains("WEDO_DATA")){ //데이터 미수신
								if (CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket else if sb.startsWith('WEDO_DATA')"+preStringBufferReceivedPacket.toString());
								m = mTCPSocketHandler.obtainMessage(SOCKET_PACKET_DATA_NULL);
								if (m != null) {
									if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); ***** : " + sReceivedPacket);
									m.obj = sReceivedPacket;
									m.sendToTarget();
								}
							}
							else {
								if (CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket else "+preStringBufferReceivedPacket.toString());

								// Reads one character at a time until the buffer, header included,
								// starts with a RETURN_ reply or contains "$ERROR";
								// "RETURN_CALL$OK" matches 3 characters past the 11-char header.
								// Each break sits inside the null check, so the loop leaves only
								// once a message is obtained; with no match it runs until end of
								// stream throws.
								while (true) {
									int c =  readChar(myReader);
									preStringBufferReceivedPacket.append((char) c);

									if(preStringBufferReceivedPacket.toString().startsWith(PACKET_CUSTOMER_REG_SUCESS)) {
										if (CustomerApp.mbDebug) Logger.i(TAG, "고객등록 성공!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
										m = mTCPSocketHandler
												.obtainMessage(SOCKET_PACKET_REG_CUSTOMER_SUCESS); // signal to handler
										if (m != null) {
											m.sendToTarget();
											break;
										}
									}else if(preStringBufferReceivedPacket.toString().startsWith(PACKET_COUNSELING_REG_SUCESS)) {
										if (CustomerApp.mbDebug) Logger.i(TAG, "상담등록 성공!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
										m = mTCPSocketHandler
												.obtainMessage(SOCKET_PACKET_REG_COUNSELNG_SUCESS); // signal to handler
										if (m != null) {
											m.sendToTarget();
											break;
										}
									}else if(preStringBufferReceivedPacket.toString().startsWith(PACKET_CALL_REG_SUCESS)) {
										if (CustomerApp.mbDebug) Logger.i(TAG, "콜로그!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
										m = mTCPSocketHandler
												.obtainMessage(SOCKET_PACKET_REG_CALL_SUCESS); // signal to handler
										if (m != null) {
											m.sendToTarget();
											break;
										}
									}else if(preStringBufferReceivedPacket.toString().contains(SOCKET_PACKET_REG_ERROR)) {
										if(CustomerApp.mbDebug) Logger.e(TAG, "### $ERROR");
                                        // Ends the outer loop as well; without it the next pass
                                        // would read a new header.
                                        bForceToStopWaitingPacketThread = true;
                                        break;
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						trial++;
						if (trial > 5) {
							if (mTCPSocketHandler != null) {
								m = mTCPSocketHandler
										.obtainMessage(SOCKET_PACKET_READ_FAILD); // signal to handler
								if (m != null) {
									if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); *****");
									m.sendToTarget();
								}
							}
							break;
						}
					}
					if (CustomerApp.mbDebug) Logger.d("DAELOGIN", "### while end}");
				}
	 			// Runs however the loop ended, so the socket is closed and nulled whenever the
	 			// reader stops.
	 			disconnect();
				if(CustomerApp.mbDebug) Logger.d(TAG, "socket disconnect() call  *****");
				// Until this line a reader thread started by a new connect() finds the flag set
				// and exits at once.
				bWaitingPacketThreadIsRunning = false;
				if(CustomerApp.mbDebug) Logger.d(TAG, "waiting for incoming packet Thread is finished *****");

				if(isError){
					if(mTCPSocketHandler != null){
						m = mTCPSocketHandler
								.obtainMessage(SOCKET_PACKET_READ_FAILD); // signal to handler
						if (m != null) {
							if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); *****");
							m.sendToTarget();
						}
					}
				}else{
					if(mTCPSocketHandler != null){
						m = mTCPSocketHandler
								.obtainMessage(SOCKET_DISCONNECTED); // signal to handler
						if (m != null) {
							if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); *****");
							m.sendToTarget();
						}
					}
				}
			}
 			else {
 				if(CustomerApp.mbDebug) Logger.e(TAG, "waiting packet Thread already running, can not run again ...");
 			}
         }
	};
    /**
     * Each later post reads this field when it calls obtainMessage, so messages go to whichever
     * handler is set at that moment.
     */
    public void setHandler(Handler handler) {
		mTCPSocketHandler = handler;
	}
	/**
	 * Relies on disconnect() nulling mSocket, because Socket.isConnected() stays true after close.
	 */
	public boolean isConnected() {
		return (mSocket == null)?false:mSocket.isConnected();
	}
	/**
	 * Null or empty input leaves sData null, so sendPacket gets length 0, rejects it, and 0 comes
	 * back; an unsupported charset also returns 0.
	 */
	public int sendString(String inputLine) {
		int succ = 0;
		byte[] sData = null;

		if(inputLine != null && inputLine.length() > 0)
		{
			try {
				sData = inputLine.getBytes(SERVER_ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return succ;
			}
		}

        if(CustomerApp.mbDebug) Logger.i("DAELOGIN", "### CustomerClientSocket sendString() return sendPacket.... " + inputLine);
        succ = sendPacket(sData, 0, (sData == null) ? 0 : sData.length);
		return succ;
	}

	/**
	 * Synchronized so callers on one instance don't interleave writes. Returns 0 on every path: a
	 * write failure is reported only by a SOCKET_PACKET_WRITE_FAILD message, and rejected
	 * arguments or a shut-down output are only logged.
	 */
	public synchronized int sendPacket(byte[] sBuff, int iStart, int iLength) {
		if ((mSocket != null) && mSocket.isConnected()) {
			if(!mSocket.isOutputShutdown()) {
				// E.g. a 10-byte buffer passes with start 2 and length 8, since 2 + 8 = 10, but
				// fails with start 3 and length 8.
				if((sBuff != null) && (iLength > 0) && (iStart >= 0) && ((sBuff.length) >= (iStart + iLength))){

					bufferToSend = sBuff;
					iStartBufferToSend = iStart;
					iLengthBufferToSend = iLength;

					try {
						os.write(bufferToSend, iStartBufferToSend, iLengthBufferToSend);
						os.flush();
					} catch (IOException e) {
						if (CustomerApp.mbDebug) Logger.e(TAG, "Send Packet Exception!!!!!!!!!!");
						if (mTCPSocketHandler != null) {
							m = mTCPSocketHandler
									.obtainMessage(SOCKET_PACKET_WRITE_FAILD); // signal to handler
							if (m != null) {
								if (CustomerApp.mbDebug) Logger.d(TAG, "m.sendToTarget(); *****");
								m.sendToTarget();
							}
						}
						e.printStackTrace();
					}

					if (CustomerApp.mbDebug) Logger.i(TAG, "sendPacket(" + sBuff + ", " + iStart + ", " + iLength + ")");
				}
				else {
					if(CustomerApp.mbDebug) Logger.e(TAG, "either buffer is NULL or start + length is invalid");
				}
			}
			else {
				if(CustomerApp.mbDebug) Logger.e(TAG, "sendPacket(" + sBuff + ", " + iStart + ", " + iLength + ") : socket OUTPUT has been shutdown");
			}
		}
		else {
			if(CustomerApp.mbDebug) Logger.e(TAG, "sendPacket(" + sBuff + ", " + iStart + ", " + iLength + ") : socket null or not connected");
		}

		return 0;
	}

    private static int readChar(BufferedReader reader) throws IOException {
        int c = reader.read();
        if (c < 0) {
            throw new EOFException("end of stream");
        }
        return c;
    }

    /**
     * Reads four bytes from offset as a big-endian int; masking with 0xFF stops sign extension, so
     * bytes 00 00 01 02 give 258 and FF FF FF FF give -1 through int wraparound. offset + 3 must
     * be inside the array or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int convertBytesToInt(byte b[], int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }
}
