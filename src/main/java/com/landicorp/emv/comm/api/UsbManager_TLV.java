/*
 * Reuses the HID manager's open, close and exchange flow, but opens the USB link in TLV parsing
 * mode, sends data as command 0x11 frames and sorts incoming frames by command id into data and
 * progress callbacks. It keeps its own singleton, separate from the parent's, and its static
 * getInstance methods hide the parent's and return that singleton. Because the constructor goes
 * through the parent, creating it replaces the shared static context.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.parser.ParserThread;

/**
 * USB TLV 模式的通讯管理器
 */
public class UsbManager_TLV extends UsbManager_HID implements UsbCallback {
	
	/**
     * 库版本
     */
    private static String libVersion = "1.1.6.1008";

    public static String getLibVersion()
    {
        return libVersion;
    }
    
    /**
     * 获取USB管理器实例
     * @param context Android上下文
     * @return 管理器实例，未创建且context为空时返回null
     */
	public static UsbManager_HID getInstance(Context context){
		// Static methods are hidden, not overridden: calling UsbManager_TLV.getInstance returns
		// the TLV singleton, while UsbManager_HID.getInstance still returns the HID one.
		return getInstance_2(context);
	}
	/**
     * 获取USB管理器实例
     * @return 管理器实例，未创建时返回null
     */
	public static UsbManager_HID getInstance(){
		return getInstance_3();
	}
	
	private static UsbManager_TLV instance = null;

	protected UsbManager_TLV(Context context) {
		super(context);
	}
	
	/**
	 * 获取当前实例
	 * @param context 上下文
	 * @return 管理实例
	 */
    public synchronized static UsbManager_TLV getInstance_2(Context context)
    {
        // Same lazy rules as the parent: the first non-null context creates the instance, and
        // later contexts are ignored.
        Log.d("UsbManager_TLV", "UsbManager_TLV version=" + libVersion);
        UsbManager_TLV instance = null;
        if(UsbManager_TLV.instance != null)
        {
            instance = UsbManager_TLV.instance;
        }
        else if(context != null)
        {
        	UsbManager_TLV.instance = new UsbManager_TLV(context);
            instance = UsbManager_TLV.instance;
        }
        return instance;
    }
    
    /**
	 * 获取当前实例
	 * @return 管理实例
	 */
    public synchronized static UsbManager_TLV getInstance_3()
    {
        UsbManager_TLV instance = null;
        if(UsbManager_TLV.instance != null)
            instance = UsbManager_TLV.instance;
        return instance;
    }
        
    
    @Override
    public void onReceive(byte cmdId, int len, byte[] data) {
		Log.d("UsbManager_TLV", "TLV onReceive: " + "suceess! type:[" + cmdId + "]len:[" + len + "]data:["
	                + data + "]");
        if (mCallBack == null)
        {
        	Log.e("UsbManager_TLV", "TLV onReceive: " + "fail, CallBack is null");
            return;
        }
        // 0x11 frames go to onReceive and 0x12 frames to onProgress; any other command id is only
        // logged. The first len bytes are copied, so len must not exceed data.length.
        if(cmdId == 0x11) {
            byte[] dstBuffer = new byte[len];
            for(int i=0;i<len;i++) {
            	dstBuffer[i]=data[i];
            }
            mCallBack.onReceive(dstBuffer);
            Log.d("UsbManager_TLV", "TLV onReceive " + "recvData=" + dstBuffer);
        }
        else if(cmdId == 0x12) {
            byte[] dstBuffer = new byte[len];
            for(int i=0;i<len;i++) {
            	dstBuffer[i]=data[i];
            }
            mCallBack.onProgress(dstBuffer);
            Log.d("UsbManager_TLV", "TLV onProgress " + "recvData=" + dstBuffer);
        }
	}
    
    

    @Override
    protected int openDevice(CommunicationCallBack callBack, CommunicationMode commMode)
    {
        // TLV parser mode; everything else matches the parent's open, including flag handling and
        // returning the failure code unchanged.
        int ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_TLV);

        if (ret == FRAME_SUCCESS)
        {
            mOpenFlag = true;
            mCallBack = callBack;
            mCommMode = commMode;
            Log.d("UsbManager_TLV", "TLV OpenDevice: success");
            mbIsconnected = true;
            ret = 0;
        }
        else
        {
            Log.e("UsbManager_TLV", "TLV OpenDevice: fail, ret=" + ret);
        }
        return ret;
    }
    
    @Override
    protected int WriteDevice(byte[] buffer) {
    	int writeRet = 0;
        // Wraps the payload as command 0x11 with its length. Success and failure are handled the
        // same way as in the raw HID write.
        writeRet = mUsbManager.writeDevice((byte)0x11, buffer.length, buffer, TIME_OUT);
        if (writeRet < 0)
        {
        	Log.e("UsbManager_TLV", "TLV exchangeData: " + "fail, ret=" + writeRet);
        }
        else 
        {
        	Log.d("UsbManager_TLV", "TLV exchangeData: " + "success");
        	mCallBack.onSendOK();
        	writeRet = 0;
        }
        return writeRet;
	}
    
  /**
   * 获取设备通讯通道
   * @return USB TLV 通道
   */
    @Override
    public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel()
    {
        return CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
    }

}
