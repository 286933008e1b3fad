package com.welravia.smsp;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Helper
{
	private static final AtomicInteger seqId = new AtomicInteger();

	/**
	A new SequenceID on each call; threads may share it.
	*/
	public static int getSeqId()
	{
		return seqId.incrementAndGet();
	}

	/**
	Text of a zero-padded field, up to its first zero byte (GBK).
	*/
	public static String bytes2String(byte[] b)
	{
		return bytes2String(b, true);
	}

	/**
	@param asText true: as bytes2String(b); false: two hex digits for every byte
	*/
	public static String bytes2String(byte[] b, boolean asText)
	{
		if (asText)
		{
			int len = 0;
			while (len < b.length && b[len] != 0)
				len++;
			return new String(b, 0, len, Charset.forName("GBK"));
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b)
			sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		return sb.toString();
	}

	public static void byteZero(byte[] b)
	{
		Arrays.fill(b, (byte)0);
	}

	/**
	Copies len bytes of src from srcPos into dest at destPos.
	@return false where they don't fit
	*/
	public static boolean byteCopy(byte[] src, int srcPos, int len, byte[] dest, int destPos)
	{
		if (srcPos < 0 || destPos < 0 || len < 0 || srcPos + len > src.length || destPos + len > dest.length)
			return false;
		System.arraycopy(src, srcPos, dest, destPos, len);
		return true;
	}
}
