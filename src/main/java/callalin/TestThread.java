/*
 * Polls the shared SMSPApp in a loop on its own thread. Each round it pings the gateway, pulls
 * incoming packets, prints any submit response, status report or delivered message waiting, then
 * checks the console for a typed line. Typing quit ends the loop, and on quit or on any exception
 * the connection is closed through exitSmgpConn. The thread that sends submits uses the same
 * SMSPApp instance at the same time.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;
import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktSubmitResp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

class TestThread implements Runnable
{

	private SMSPApp mySMSPApp;

	/**
	 * Checked with ready() before reading, so the poll loop does not wait on the console when
	 * nothing has been typed.
	 */
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Set only inside run when the line quit is read, and tested by the loop once per round.
	 */
	boolean exitFlag = false;

	public TestThread(SMSPApp prtmySMSPApp)
	{
		mySMSPApp = prtmySMSPApp;
	}


	public void run()
	{
		try
	    {
			// Each round ends with a ten-second sleep, so pinging and polling run at that pace and
			// the loop stops only after the sleep of the round in which quit was read.
			while(exitFlag == false)
			{

                //ping gateway
                mySMSPApp.pingGateway();


                //receive smgw msg
                mySMSPApp.receivePkt();

                //recv submit resp
                PktSubmitResp submitRspPkt = mySMSPApp.recvSmgpSubmitRsp();

                // A null result means nothing of this kind was waiting this round, and the same
                // holds for the report and deliver calls below.
                if(submitRspPkt != null)
                {
                    System.out.println("pktLen:"+submitRspPkt.pktLen);
                    System.out.println("reqId:"+Integer.toHexString(submitRspPkt.reqId));
                    System.out.println("seqId:"+submitRspPkt.seqId);
                    // The two-argument bytes2String with false is used for msgId and msgContent,
                    // and the one-argument form for the time and terminal-id fields.
                    System.out.println("msgId:"+Helper.bytes2String(submitRspPkt.msgId,false));
                    System.out.println("status:"+submitRspPkt.status);
                }

                // Status reports come back as PktDeliver objects, separately from the ordinary
                // delivered messages fetched by recvSmgpDeliver.
                PktDeliver reportPkt = mySMSPApp.recvSmgpSubmitRpt();

                if(reportPkt != null)
                {
                    //report
                    System.out.println("收到Deliver消息包(状态报告)!!!!!");
                    System.out.println("pktLen:"+reportPkt.pktLen);
                    System.out.println("reqId:"+Integer.toHexString(reportPkt.reqId));
                    System.out.println("seqId:"+reportPkt.seqId);
                    System.out.println("msgId:"+Helper.bytes2String(reportPkt.msgId,false));
                    System.out.println("isReport:"+reportPkt.isReport);
                    System.out.println("msgFormat:"+reportPkt.msgFormat);
                    System.out.println("recvTime:"+Helper.bytes2String(reportPkt.recvTime));
                    System.out.println("srcTermId:"+Helper.bytes2String(reportPkt.srcTermId));
                    System.out.println("destTermId:"+Helper.bytes2String(reportPkt.destTermId));
                    System.out.println("msgLength:"+reportPkt.msgLength);
                    System.out.println("msgContent:"+Helper.bytes2String(reportPkt.msgContent,false));
                    System.out.println("reserve:"+Helper.bytes2String(reportPkt.reserve));
                    System.out.println("getId():"+Helper.bytes2String(reportPkt.getId(),false));
                    System.out.println("getsub():"+reportPkt.getsub());
                    System.out.println("getDlvrd():"+reportPkt.getDlvrd());
                    System.out.println("getSubmit_date():"+reportPkt.getSubmit_date());
                    System.out.println("getdone_date():"+reportPkt.getdone_date());
                    System.out.println("getStat():"+reportPkt.getStat());
                    System.out.println("getErr():"+reportPkt.getErr());
                    System.out.println("getText():"+reportPkt.getText());
                }

                PktDeliver deliverPkt = mySMSPApp.recvSmgpDeliver();

                if(deliverPkt != null)
                {
                    //deliver
                    System.out.println("收到Deliver消息包!!!!!");
                    System.out.println("pktLen:"+deliverPkt.pktLen);
                    System.out.println("reqId:"+Integer.toHexString(deliverPkt.reqId));
                    System.out.println("seqId:"+deliverPkt.seqId);
                    System.out.println("msgId:"+Helper.bytes2String(deliverPkt.msgId,false));
                    System.out.println("isReport:"+deliverPkt.isReport);
                    System.out.println("msgFormat:"+deliverPkt.msgFormat);
                    System.out.println("recvTime:"+Helper.bytes2String(deliverPkt.recvTime));
                    System.out.println("srcTermId:"+Helper.bytes2String(deliverPkt.srcTermId));
                    System.out.println("destTermId:"+Helper.bytes2String(deliverPkt.destTermId));
                    System.out.println("msgLength:"+deliverPkt.msgLength);


                    // Content is decoded by msgFormat: 0, 8 and 15 are handled, and any other
                    // value prints no content line.
                    if(deliverPkt.msgFormat == 0) //ASCII编码
                    {
                      // Content is parsed as hex text, two digits per byte. Each byte becomes a
                      // char 0 to 255, is turned back into that byte (ISO-8859-1), then decoded as
                      // GBK.
                      String hexContent=Helper.bytes2String(deliverPkt.msgContent,false);
                      StringBuffer sbc = new StringBuffer();
                      // Integer division drops an odd trailing hex digit; for example c4e3 yields
                      // chars 0xC4 and 0xE3.
                      for(int i = 0; i < hexContent.length()/2; i++)
                      {
                        sbc.append((char) Integer.parseInt(hexContent.substring(i*2,(i+1)*2), 16));
                      }
                      try
                      {
                        System.out.println("msgContent:"+new String(sbc.toString().getBytes("ISO-8859-1"),"GBK"));
                      }
                      catch(java.io.UnsupportedEncodingException e)
                      {
                        e.printStackTrace();
                      }

                    }
                    else if(deliverPkt.msgFormat == 8) //UCS2编码
                    {
                      String hexContent=Helper.bytes2String(deliverPkt.msgContent,false);
                      StringBuffer sbc = new StringBuffer();
                      // Four hex digits make one UTF-16 char, so 4f60 gives char 0x4F60, and a
                      // trailing group shorter than four digits is dropped.
                      for(int i = 0; i < hexContent.length()/4; i++)
                      {
                        sbc.append((char) Integer.parseInt(hexContent.substring(i*4,(i+1)*4), 16));
                      }
                      try
                      {
                        // The string is already decoded here, so encoding it to GBK and decoding
                        // again returns the same text for characters GBK can represent.
                        System.out.println("msgContent:"+new String(sbc.toString().getBytes("GBK"),"GBK"));
                      }
                      catch(java.io.UnsupportedEncodingException e)
                      {
                        e.printStackTrace();
                      }

                    }
                    else if(deliverPkt.msgFormat == 15) //本条消息采用的字符编码为 GBK（15）
                    {
                      // GBK content goes straight through the one-argument bytes2String without
                      // hex parsing.
                      System.out.println("msgContent:"+Helper.bytes2String(deliverPkt.msgContent));
                    }
                }

                //read the user input
                if(in.ready() == true)
                {
                	String readStr = in.readLine();

                	// readLine returns null at end of input, which is ignored rather than treated
                	// as quit.
                	if(readStr != null)
                	{
    	            	// The match is exact and case-sensitive, and any other line is read and
    	            	// discarded.
    	            	if(readStr.equals("quit"))
    	            	{
    		            	// stop the main thread
    		            	exitFlag = true;
    		            	// The loop ends after this round, so the closed reader is not read
    		            	// again.
    		            	in.close();
    	            	}
                	}
                }

    			// sleep 10 sec
    			Thread.sleep(10000);
			}
	    }
	    catch(Exception e)
	    {
			// Any exception ends the loop and falls through to closing the connection below.
			e.printStackTrace();
	    }

	    // close the connection to smgps
	    if(mySMSPApp != null)
	    {
		    // Reached both after quit and after an exception; mySMSPApp is null only if the
		    // constructor was given null.
		    mySMSPApp.exitSmgpConn();
	    }

	    System.out.println("程序退出");
	}//end run
}
