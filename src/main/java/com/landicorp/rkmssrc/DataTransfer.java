/*
 * Implements a framed request/reply exchange with acknowledgements over a CommunicationCallBack
 * link, plus a blocking file download. SentRecvMSG clears the receive queue, turns on
 * expectingReply and sends the command with sendMsg, which splits it into packs built by sendPack,
 * pushes each out through sendData and waits for recvNack to confirm it. It then gathers the reply
 * with recvMsg, which reads packs with recvPack and answers each one with sendNack. Incoming bytes
 * arrive in onReceive, which feeds mDataQueue, and recvData drains that queue. The signal
 * ConditionVariable is shared by sendData/onSendOK and by
 * EA_UNSDownload/onDownloadComplete/onDownloadError, and etx carries the last pack's end code from
 * recvPack to its callers.
 */
package com.landicorp.rkmssrc;

import android.os.ConditionVariable;
import android.util.Log;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;
import com.landicorp.robert.comm.link.SyncQueue;

import java.util.ArrayList;
import java.util.List;

public class DataTransfer implements CommunicationCallBack,DownloadCallback{
	/**
	 * Byte-level receive buffer: onReceive adds to it and recvData takes from it with a per-byte
	 * timeout.
	 */
	protected SyncQueue<Byte> mDataQueue = new SyncQueue<Byte>();
	/**
	 * Link used for sending and downloading; sendData reports failure 1 when it is null.
	 */
	public CommunicationManagerBase mManager = null;
	private boolean downloadDone;
	/**
	 * End code of the last pack read by recvPack (0x03 final, 0x17 more to come, 0 after a bad end
	 * code or once consumed).
	 */
	private byte etx;
	/**
	 * Gate for onReceive: bytes arriving while false are dropped, so anything outside SentRecvMSG
	 * is discarded.
	 */
	private boolean expectingReply;
	private int downloadErrorCode;
	/**
	 * Opened by onSendOK and by the download callbacks, and closed again by the waiters so the
	 * next block really waits.
	 */
	private ConditionVariable signal;
	
	public DataTransfer(){
		// A new ConditionVariable starts closed, so the first block waits for a callback.
		signal = new ConditionVariable();
		downloadDone = false;
		downloadErrorCode = 0;
		expectingReply = false;
	}
	
    /**
     * Copies the first len bytes into a List, hands them to exchangeData, then waits up to
     * timeoutMilis for onSendOK. It returns exchangeData's nonzero code, or 1 on a missing manager
     * or a timeout, or 0.
     */
    private byte sendData(byte[] data, int len, long timeoutMilis){
    	Log.d("RKMS_Injection&Switch", "1.0.5.0105--sentData:sent data by bluetooth-----");
    	List<Byte> sendData = new ArrayList<Byte>();
    	for(int i=0; i<len; i++){
    		sendData.add(data[i]);
    	}
    	byte result = 0;
    	if(mManager == null){
    		Log.d("RKMS_Injection&Switch", "1.0.5.0105--sentData:mManager == null");
    		result = 1;
    	}else{
    		result = (byte) mManager.exchangeData(sendData, timeoutMilis, this);
    		if(result!=0){
    			Log.d("RKMS_Injection&Switch", "1.0.5.0105sent data fail");
    		}else if(!signal.block(timeoutMilis)){
    			result = 1;
    			Log.d("RKMS_Injection&Switch", "1.0.5.0105--sentData:sent data timeout");
    			// Closing after a timeout keeps a late onSendOK from leaving the signal open for
    			// the next send.
    			signal.close();
    		}else{
    			// Reset needed because an opened ConditionVariable stays open; without it every
    			// later block would return at once.
    			signal.close();
    			result = 0;
    		}
    	}
    	return result;
    }
    @Override
	public void onSendOK() {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--Send Command OK");
		signal.open();
	}
    @Override
	public void onProgress(byte[] arg0) {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onProgress---");
	}
	
    @Override
	public void onReceive(byte[] arg0) {
		int i = 0;
		byte[] recvdata = null;
		if(arg0 == null || arg0.length == 0){
			return;
		}
		recvdata = arg0;
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onReceive begin------bSend:"+expectingReply);
		if(expectingReply){
			String strTemp = "";
			for(i=0; i<recvdata.length; i++){
				strTemp += Integer.toHexString(recvdata[i]&0xFF)+",";
				// Queued only while a reply is expected; the hex string built alongside is just
				// for the log.
				this.mDataQueue.increase(recvdata[i]);
			}
			Log.d("chen_11", "recv:"+strTemp);
		}
	}
    @Override
	public void onTimeout() {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onTimeout----");
	}
    @Override
	public void onError(int errCode, String errDesc) {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onError--code:"+Integer.toString(errCode)+errDesc);
	}
	
	@Override
	public void onDownloadComplete() {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onDownloadComplete");
		downloadDone = true;
		signal.open();
	}
	@Override
	public void onDownloadProgress(int progress, int total) {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onDownloadProgress");
	}
	@Override
	public void onDownloadError(int errCode) {
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--onDownloadError");
		downloadErrorCode = errCode;
		signal.open();
	}
	
    /**
     * XOR of the first len bytes; with len below 2 it returns data[0] alone. Example: 0x90, 0x06
     * gives 0x96.
     */
    private byte calculateLrc(byte[] data,int len){
		byte temp = data[0];
		int i =0;
		if(len<2){	
		}else{ 
			for(i=1;i<len;i++){
				temp^=data[i];
			}
		}
		return temp;
	}
    /**
     * Frame layout: STX 0x02, version 0x01, serial high/low, length high/low, body, checksum, end
     * code, so the frame is 8+len bytes. Example: body 0x90,0x06 has length bytes 0x00,0x02,
     * header check 0x02, LRC 0x96, checksum 0x94, and the frame is 10 bytes.
     */
    private byte sendPack(short SNO,byte[] data,int len,byte etx,int timeoutMilis){
		int sentLen = 0;
		byte headerCheck = 0;
		byte[] pack = null;
		pack = new byte[4096];
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentPack begin--");
		if(data==null){
			return 1;
		}else{
				pack[0] = (byte) 0x02;// 封包起始码－STX
				pack[1] = (byte) 0x01;// Version
				
				pack[2] = (byte) (SNO/256);// 封包流水号
				pack[3] = (byte) (SNO%256);
				
				pack[4] = (byte) (len/256);// 封包长度
				pack[5] = (byte) (len%256);
				
				// Header Checksum = len[0]^len[1], only folded into the DataField checksum
				headerCheck = (byte) (pack[4]^pack[5]);
				
				// 封包中的Body
				System.arraycopy(data, 0, pack, 6, len);
				
				// DataField Checksum = Header Checksum ^ Body LRC
				pack[6+len]=(byte) (headerCheck^calculateLrc(data,len));
				
				// 封包结束码
				pack[7+len] = etx;
				
				sentLen = sendData(pack, (8+len), timeoutMilis);
				if(sentLen!=0){
					Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentPack:send pack fail!");
					return 1; 
				}
			return 0;
		}
	}
    /**
     * Sends data in chunks of 1016 bytes, so each framed pack totals 1024, and requires an ACK
     * after each chunk. Example: 2500 bytes go out as packs 1 and 2 of 1016 bytes ending 0x17 and
     * pack 3 of 468 bytes ending 0x03. Returns -117 for null or empty input and 1 on a failure.
     */
    private byte sendMsg(byte[] data,int len,int timeoutMilis){
		int pos = 0;
		int snot = 1;
		int resTimes = 0; 
		int packLen = 0;
		byte packEtx = 0;
		byte nackResult = 0;
		byte[] sndBuf=new byte[1024-8];
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentMSG begin--");
		if((data==null)||(len==0)){
			return -117;
		}	
		while(len != 0){
			// data longer than one pack is split; every pack but the last ends with 0x17
			if(len>(1024-8)){
				packLen = 1024-8;
				packEtx = (byte)0x17;
			}else{
				packLen = len;
				packEtx = (byte)0x03;
			}
			System.arraycopy(data, pos, sndBuf, 0, packLen);
			if(sendPack((short)snot, sndBuf, packLen, packEtx, timeoutMilis)!=0){
				Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentMSG:send pack fail");	
				return 1;
			}
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentMSG:send pack done");	
			nackResult = recvNack();
			if(nackResult!=0){
				// On a NAK the loop restarts without advancing pos, len or snot, so the same chunk
				// is resent with the same serial; a chunk is sent at most four times before the
				// failure return.
				if(nackResult==0x15&&resTimes < 3){
					Log.d("RKMS_Injection&Switch", "1.0.5.0105--resend");
					resTimes++;
					continue;
				}
				Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentMSG:recv nack fail");	
				return 1; 
			}
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentMSG:recv nack success");	
			len = len-packLen;
			snot = (short)(snot+1);
			// The retry count resets per chunk, so each chunk gets its own three resends.
			resTimes = 0;
			pos += packLen;
		}
		return 0;
	}
    /**
     * Builds the two-byte acknowledgement body 0x90 plus the flag (0x06 ACK, 0x15 NAK), sent as
     * serial 1 with end code 0x03.
     */
    private byte sendNack(byte bACK,int timeoutMilis){
		byte[] sndBuf = null;
		sndBuf = new byte[1024*2];
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentNACK begin--flag(0x06-ACK;0x15-NAK):"+Integer.toHexString(bACK));
		sndBuf[0]=(byte) 0x90;
		sndBuf[1]=bACK;
		if(sendPack((short)0x01, sndBuf, 2, (byte)0x03, timeoutMilis)!=0){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentNACK:sent NACK fail!");
			return 1; 
		}
		return 0;
	}
    
    /**
     * Reads one frame field by field from the queue, with each byte waiting up to timeoutMilis.
     * The body goes into data, its length into len[0] and the end code into etx, and any bad field
     * returns 1.
     */
    private byte recvPack( byte []data,int[] len,int timeoutMilis){
		byte[] pack = null;
		byte[] checkByte = null;
		pack = new byte[4096];
		checkByte = new byte[1];
		byte check = 0;
		int lenTemp = 0;

		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack begin---");
		
		// 冇窣到STX
		if(recvData(pack,1,timeoutMilis)!=0 || pack[0]!=0x02){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:get STX fail");
			return 1; 
		}
		
		// 窣到Version
		if(recvData(pack,1,timeoutMilis)!=0 || pack[0]!=0x01){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:get version fail");
			return 1; 
		}
		
		// 窣到封包序列號
		if(recvData(pack,2,timeoutMilis)!=0){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:get frame No fail");
			return 1; 
		}
		
		// 窣到PacketLenght
		if(recvData(pack,2,timeoutMilis)!=0){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:get data fiel length fail");
			return 1; 
		}
		// Rebuilds the length from the high byte (signed) and the two nibbles of the low byte.
		// Example: 0x01,0x23 gives 256 + 3 + 2*16 = 291. A high byte of 0x80 or more yields a
		// negative value that the next check rejects.
		lenTemp=((pack[0])*256+(pack[1]&0xF)+((pack[1]>>4)&0xF)*16);
		if(lenTemp<0 || lenTemp>pack.length || data==null || lenTemp>data.length){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:data fiel length is wrong");
			return 1; 
		}
		// Taken now, before the body read overwrites pack[0] and pack[1].
		check = (byte) (pack[0]^pack[1]);
		
		// 窣到Data Field
		if(recvData(pack,lenTemp,timeoutMilis)!=0){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:get data fiel fail");
			return 1; 
		}
		
		// check LRC
		check = (byte) ((check&0xFF)^calculateLrc(pack,lenTemp));
		if((recvData(checkByte,1,timeoutMilis)!=0)||(checkByte[0]!=check)){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:lrc fail");
			return 1; 
		}
		
		// The body is copied before the end code is read, so on an end-code failure data holds the
		// body but len[0] is not updated.
		System.arraycopy(pack, 0, data, 0, lenTemp);
		
		// get ETX
		if(recvData(checkByte,1,timeoutMilis)!=0){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:get etx fail");
			return 1; 
		}
		len[0] = lenTemp;
		etx = checkByte[0];
		if(etx==0x03||etx==0x17){

		}else{
			etx=0;
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvPack:etx is wrong!");

			return 1;
		}
		return 0;
		
	}
    private byte recvData(byte[] pRecvBuf, int nRecvLen,int timeoutMilis){
    	int i = 0;
    	String strTemp = "";
    	if((pRecvBuf == null)||(pRecvBuf.length<=0)){
    		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvData:RecvBuf is null");
    		return 1;
    	}
    	for(i=0; i<nRecvLen; i++){
    		if(mDataQueue != null){
    			// Each byte waits up to timeoutMilis on its own, so a read of n bytes can take up
    			// to n times the timeout; a byte that does not arrive in time ends the read with 1.
    			Byte b = mDataQueue.decrease(timeoutMilis);
    			if(b == null){
    				Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvData:recv data timeout");
    				return 1;
    			}
    			pRecvBuf[i] = b;
    			strTemp += Integer.toHexString(pRecvBuf[i]&0xFF)+",";
    		}
    	}
    	Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvData:the getting data:"+strTemp+"recvlen:"+Integer.toString(nRecvLen)   );
    	return 0;	
    }
    
    /**
     * Appends each pack's body to Ticket without clearing it first, and ACKs every pack with a
     * fixed 10 s timeout. It keeps reading while packs end in 0x17 and returns 0 after the first
     * pack ending in 0x03.
     */
    private byte recvMsg(List<Byte> Ticket,int timeoutMilis){
		byte[] pack = null;
		int[] lenTemp = new int[1];
		int i = 0;
		pack = new byte[4096];
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvMSG begin--");
		// Loops until a pack ending in 0x03 arrives; a failed pack or an ACK that cannot be sent
		// ends the receive with 1.
		while(true){
			if(recvPack(pack,lenTemp,timeoutMilis)!=0){
				Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvMSG:recieve MSG fail!");
				return 1;
			}else{
				for(i=0; i<lenTemp[0]; i++){
					Ticket.add(pack[i]);
				}
				
				if(sendNack((byte)0x06,10*1000)!=0){
					Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvMSG:sent NACK fail!");
					return 1;
				}else{
					Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvMSG:send nack ok");
					
					if(etx==0x03){						
						Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvMSG:done");
						return 0;  
					}else{	
						// Cleared so a stale 0x17 is not read as the state of the next pack.
						etx = 0;
						continue;
					}
				}
			}
		}
	}
    /**
     * Reads one acknowledgement pack with a fixed 10 s per-byte timeout. It returns 0 for ACK and
     * 0x15 for NAK, and 1 for a wrong end code, a length other than 2, a first byte other than
     * 0x90 or any other flag.
     */
    private byte recvNack(){
		int[] lenTemp = new int[1];
		byte[] pack = null;
		pack = new byte[1024*2];
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack begin----");
		if(recvPack(pack,lenTemp,10*1000)!=0){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--get NACK fail!");
			return 1;
		}
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:RecvNack success");
		if(etx!=0x03){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:the etx is wrong when recieve nack!");
			return 1;
		}
		etx = 0;
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:the etx is right when recieve nack!");
		if(lenTemp[0]!=2){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:the length of nack is wrong!");
			return 1;
		}
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:the length of nack is right!");
		if(pack[0]!=(byte) 0x90){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:the nack is wrong!");
			return 1;
		}
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:the nack is right!");
		if(pack[1]==0x06){	
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:ACK!");
			return 0;
		}else if(pack[1]==0x15){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:NAK!");
			return 0x15;
		}else{
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--RecvNack:recieve error!");
			return 1;
		}
	}
	
	/**
	 * @method   SentRecvMSG
	 * @function 发送命令，并接收返回内容
	 * param1 sendCmd 待发送命令
	 * param2 cmdLen  待发送命令长度
	 * param3 timeout 通讯处理超时时间
	 * param4 buffer  接收返回内容缓存地址
	 * return 0 / other-fail 通讯交互处理结果
	 */
    public byte SentRecvMSG( byte[] sendCmd, int cmdLen, int timeout, List<Byte> buffer)
	{
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--clear buffer");
		// Emptied so leftover bytes from an earlier exchange are not parsed as the ACK or reply
		// frames.
		mDataQueue.clear();
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--clear buffer end");
		// Must be set before sendMsg, because the peer's ACK packs for the outgoing chunks also
		// arrive through onReceive.
		expectingReply = true;
		byte result = 0;
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentRecvMSG begin--len="+Integer.toString(cmdLen));

		// A sendMsg failure is returned as it is, so the caller may see -117 or 1.
		result = sendMsg(sendCmd, cmdLen, timeout);
		if (result != 0)
		{
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentRecvMSG sent data fail!");
			expectingReply = false;
		}
		else
		{
			result = recvMsg(buffer, timeout); 
			if (result != 0)
			{
				Log.d("RKMS_Injection&Switch", "1.0.5.0105--SentRecvMSG:receive data fail!");
				result = 1;
				expectingReply = false;
			}else{
				expectingReply = false;
			}
		}
		return result;
	}
    /**
   	 * @method EA_UNSDownload
   	 * @function 下载UNS文件，并等待下载结果
   	 * param filename 待下载文件路径
   	 * return 0 / other-fail 下载错误码
   	 */
   public byte EA_UNSDownload(String filename){
	   
		Log.d("RKMS_Injection&Switch", "1.0.5.0105--EA_UNSDSownload begin----");
		downloadDone = false;
		// Starts the download and then blocks with no timeout until onDownloadComplete or
		// onDownloadError opens the signal.
		mManager.downLoad(filename, this);	
		byte result = 0;
		signal.block();
		if(downloadDone == false){
			Log.d("RKMS_Injection&Switch", "1.0.5.0105--EA_UNSDSownload:UNS file download fail;error code"+Integer.toString(downloadErrorCode));
			// The error code is cut to a byte. Example: 300 becomes 44.
			result = (byte)downloadErrorCode; 
		}else{
			signal.close();
			result = 0;
		}
		return result;
   }
   /**
    * Returns the same version string that prefixes the log messages.
    */
   public static String getLibVersion(){
		return "1.0.5.0105";
	}
}
