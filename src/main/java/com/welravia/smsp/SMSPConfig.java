/*
 * Loads the gateway address, login values, byte order and Submit defaults from a properties file
 * into public fields, all in the constructor. The file is read as UTF-8 and any missing or
 * malformed number stops construction with an exception.
 */
package com.welravia.smsp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 网关连接与提交参数，从设置文件读入
 */
public class SMSPConfig
{
	public String smgwHost;
	public int smgwPort;
	public String smClientId;
	public String smSharedSecret;
	public byte smLoginMode;
	public byte smClientVersion;
	public ByteOrder bo;

	public byte smMsgType;
	public byte smPriority;
	public String smServiceId;
	public String smFeeType;
	public String smFeeCode;
	public String smFixedFee;
	public String smChargeTermId;

	public SMSPConfig(String fileName) throws IOException
	{
		Properties p = new Properties();
		// Read as UTF-8 rather than Properties' default ISO-8859-1, so non-ASCII values load as
		// written.
		try (Reader r = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))
		{
			p.load(r);
		}
		smgwHost = p.getProperty("smgwHost");
		// parseInt and parseByte throw NumberFormatException on a missing or malformed value,
		// while a missing string setting just leaves its field null.
		smgwPort = Integer.parseInt(p.getProperty("smgwPort"));
		smClientId = p.getProperty("smClientId");
		smSharedSecret = p.getProperty("smSharedSecret");
		// Byte values must lie in -128 to 127.
		smLoginMode = Byte.parseByte(p.getProperty("smLoginMode"));
		smClientVersion = Byte.parseByte(p.getProperty("smClientVersion"));
		// Only the exact text LITTLE_ENDIAN gives little-endian; any other value, or none, gives
		// big-endian.
		bo = "LITTLE_ENDIAN".equals(p.getProperty("bo")) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;

		smMsgType = Byte.parseByte(p.getProperty("smMsgType"));
		smPriority = Byte.parseByte(p.getProperty("smPriority"));
		smServiceId = p.getProperty("smServiceId");
		smFeeType = p.getProperty("smFeeType");
		smFeeCode = p.getProperty("smFeeCode");
		smFixedFee = p.getProperty("smFixedFee");
		smChargeTermId = p.getProperty("smChargeTermId");
	}
}
