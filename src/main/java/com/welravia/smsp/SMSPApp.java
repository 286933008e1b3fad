/*
 * Speaks the gateway protocol over one TCP socket that several threads may share. initSmgpConn
 * opens the socket, sets the in and out streams and logs in; every later call reads or writes
 * through them, so it must succeed first. Outgoing packets go through send, which locks out;
 * incoming ones go through readPkt under a lock on in. handlePkt files them into three queues that
 * the recv methods drain, and answers Deliver and Active_Test at once. exitSmgpConn reads until
 * Exit_Resp arrives and then closes the socket.
 */
package com.welravia.smsp;

import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktSubmit;
import com.welravia.smsp.smgp.PktSubmitResp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * SMGP 3.0 客户端：一条到短消息网关(SMGW)的TCP连接，可由多个线程共用
 */
public class SMSPApp
{
	/**
	 * Each *_RESP value is its request's value with the top bit set: 0x00000004 answers as
	 * 0x80000004.
	 */
	public static final int LOGIN = 0x00000001;
	public static final int LOGIN_RESP = 0x80000001;
	public static final int DELIVER_RESP = 0x80000003;
	public static final int ACTIVE_TEST = 0x00000004;
	public static final int ACTIVE_TEST_RESP = 0x80000004;
	public static final int EXIT = 0x00000006;
	public static final int EXIT_RESP = 0x80000006;

	/**
	 * How long a read waits for the gateway's answer, in milliseconds.
	 */
	public static final int TIMEOUT = 30000;

	/**
	 * Static and replaced by each new SMSPApp; pktHead and the packet classes read its byte order,
	 * so it must be set before any packet is built or parsed.
	 */
	public static SMSPConfig smspcfg = null;

	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	/**
	 * Filled by whichever thread runs handlePkt and drained by the recv methods on other threads;
	 * poll gives null when a queue is empty.
	 */
	private final Queue<PktSubmitResp> submitRspQueue = new ConcurrentLinkedQueue<PktSubmitResp>();
	private final Queue<PktDeliver> reportQueue = new ConcurrentLinkedQueue<PktDeliver>();
	private final Queue<PktDeliver> deliverQueue = new ConcurrentLinkedQueue<PktDeliver>();

	/**
	Loads the settings file named by -Dsmsp.cfg, by default smsp.properties.
	*/
	public SMSPApp() throws IOException
	{
		smspcfg = new SMSPConfig(System.getProperty("smsp.cfg", "smsp.properties"));
	}

	/**
	Connects to the gateway and logs in.
	@return true when the gateway accepts the login
	*/
	public boolean initSmgpConn() throws NoSuchAlgorithmException
	{
		// The authenticator is MD5 over the client id, seven zero bytes, the shared secret and the
		// timestamp text, so a wrong secret gives a digest the gateway refuses.
		byte[] clientId = smspcfg.smClientId.getBytes();
		String timeStamp = new SimpleDateFormat("MMddHHmmss").format(new Date());
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(clientId);
		md5.update(new byte[7]);
		md5.update(smspcfg.smSharedSecret.getBytes());
		md5.update(timeStamp.getBytes());

		// 42 bytes: 12 header, 8 client id, 16 digest, 1 login mode, 4 timestamp, 1 version.
		ByteBuffer login = pktHead(42, LOGIN, Helper.getSeqId());
		// Arrays.copyOf pads a shorter id with zero bytes and cuts a longer one to 8.
		login.put(Arrays.copyOf(clientId, 8));
		login.put(md5.digest());
		login.put(smspcfg.smLoginMode);
		// The same ten digits go out as a number, for example "1217150900" becomes 1217150900,
		// which fits in an int because the largest MMddHHmmss value, 1231235959, is below
		// 2147483647.
		login.putInt(Integer.parseInt(timeStamp));
		login.put(smspcfg.smClientVersion);
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(smspcfg.smgwHost, smspcfg.smgwPort), TIMEOUT);
			// Reads now throw SocketTimeoutException, an IOException, after TIMEOUT, so a silent
			// gateway ends in the catch and the socket is closed.
			socket.setSoTimeout(TIMEOUT);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = socket.getOutputStream();
			send(login.array());
			ByteBuffer resp = readPkt();
			// The status sits right after the 12-byte header; a refusal prints its code, for
			// example "login status:21".
			int status = resp.getInt(12);
			if (resp.getInt(4) == LOGIN_RESP && status == 0)
			{
				return true;
			}
			System.out.println("login status:" + status);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached on a refused login or an IOException; the socket was created before anything in
		// the try could throw.
		close();
		return false;
	}

	/**
	Sends one Submit.
	@return false when a field doesn't fit
	*/
	public boolean sendSmgpSubmit(int seqId, String srcTermId, String destTermId, int msgFormat,
		int msgLength, byte[] msgContent, int needReport) throws IOException
	{
		PktSubmit pkt = new PktSubmit(seqId);
		// The || chain stops at the first setter that returns false, so nothing is sent for a
		// packet with a field that does not fit; check runs last, after every field is set.
		if (!pkt.reset() || !pkt.setSrcTermId(srcTermId) || !pkt.setDestTermId(destTermId)
			|| !pkt.setmsgFormat(msgFormat) || !pkt.setneedReport(needReport)
			|| !pkt.setmsgLength(msgLength) || !pkt.setMsgContent(msgContent, msgLength) || !pkt.check())
		{
			return false;
		}
		send(pkt.toBytes());
		return true;
	}

	/**
	Sends Active_Test.
	*/
	public void pingGateway() throws IOException
	{
		// Header only; the gateway's answer is read later by receivePkt.
		send(pktHead(12, ACTIVE_TEST, Helper.getSeqId()).array());
	}

	/**
	Reads every packet already waiting, and waits for no more.
	*/
	public void receivePkt() throws IOException
	{
		// The lock keeps a second reader from taking half of a packet.
		synchronized (in)
		{
			// available() only tells that bytes are buffered; readPkt then blocks until the whole
			// packet is in or the read times out, and the loop stops once nothing is buffered.
			while (in.available() > 0)
			{
				handlePkt(readPkt());
			}
		}
	}

	public PktSubmitResp recvSmgpSubmitRsp()
	{
		return submitRspQueue.poll();
	}

	public PktDeliver recvSmgpSubmitRpt()
	{
		return reportQueue.poll();
	}

	public PktDeliver recvSmgpDeliver()
	{
		return deliverQueue.poll();
	}

	/**
	Sends Exit, waits for Exit_Resp and closes the connection.
	*/
	public void exitSmgpConn()
	{
		try
		{
			// Packets read while waiting still go through handlePkt, so Delivers arriving
			// meanwhile are answered and queued; if Exit_Resp never comes the read times out and
			// the socket is closed anyway.
			send(pktHead(12, EXIT, Helper.getSeqId()).array());
			synchronized (in)
			{
				while (handlePkt(readPkt()) != EXIT_RESP)
				{
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		close();
	}

	// Files a packet by its RequestID and answers what asks an answer; returns the RequestID.
	private int handlePkt(ByteBuffer pkt) throws IOException
	{
		// RequestID is the second int of the header; IDs not matched below, such as LOGIN_RESP or
		// EXIT_RESP, are only returned.
		int reqId = pkt.getInt(4);
		if (reqId == PktSubmitResp.REQ_ID)
		{
			submitRspQueue.add(new PktSubmitResp(pkt.array()));
		}
		else if (reqId == PktDeliver.REQ_ID)
		{
			PktDeliver deliver = new PktDeliver(pkt.array());
			// 26 bytes: the 12-byte header echoing the Deliver's SequenceID, its 10-byte MsgID and
			// a zero status; it is sent before the packet is queued, for reports and messages
			// alike.
			send(pktHead(26, DELIVER_RESP, deliver.seqId).put(deliver.msgId).putInt(0).array());
			(deliver.isReport == 1 ? reportQueue : deliverQueue).add(deliver);
		}
		else if (reqId == ACTIVE_TEST)
		{
			// The answer echoes the SequenceID read at offset 8.
			send(pktHead(12, ACTIVE_TEST_RESP, pkt.getInt(8)).array());
		}
		return reqId;
	}

	private ByteBuffer readPkt() throws IOException
	{
		byte[] head = new byte[4];
		in.readFully(head);
		// The first four bytes give the total length, header included; copyOf keeps them and sizes
		// the array, so a PktLen of 26 reads 22 more bytes.
		byte[] pkt = Arrays.copyOf(head, ByteBuffer.wrap(head).order(smspcfg.bo).getInt());
		in.readFully(pkt, 4, pkt.length - 4);
		return ByteBuffer.wrap(pkt).order(smspcfg.bo);
	}

	// a packet of len bytes with its header written
	private static ByteBuffer pktHead(int len, int reqId, int seqId)
	{
		// The buffer starts zero-filled and its position is left at 12, so callers put the body
		// next and any field not written stays zero.
		return ByteBuffer.allocate(len).order(smspcfg.bo).putInt(len).putInt(reqId).putInt(seqId);
	}

	private void send(byte[] pkt) throws IOException
	{
		// Locking out keeps packets from different threads from interleaving on the wire.
		synchronized (out)
		{
			out.write(pkt);
			out.flush();
		}
	}

	private void close()
	{
		try
		{
			// Closing the socket also closes the in and out streams taken from it.
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
