/*
 * Singleton communication manager that opens a USB device in HID mode through UsbManagerAPI, sends
 * data to it and passes received frames and errors back to a CommunicationCallBack.
 * getInstance(Context) creates the single instance and keeps the context in a static field. Every
 * public openDevice overload funnels into the four-argument version, which rejects non-duplex
 * modes and then calls the protected openDevice; that method registers this object as the
 * UsbCallback and sets the open and connected flags on success. exchangeData checks both flags and
 * WriteDevice sends the bytes, while the USB layer calls onReceive and onError, which forward to
 * the stored callback. Subclasses override the protected openDevice and WriteDevice to change the
 * framing.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.manager.UsbManagerAPI;
import com.landicorp.usb.parser.ParserThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**USB HID 模式的通讯管理器
 */
public class UsbManager_HID extends CommunicationManagerBase implements UsbCallback
{
    /**
     * Frame error codes that the USB layer passes into onError. Only -1 to -5, -10 and -11 are
     * turned into messages there; any other code, including FRAME_DATA_LENGTH_ERROR, is only
     * logged and never reaches the callback.
     */
    public static final int FRAME_LENGTH_ERROR = -3;
    public static final int FRAME_DATA_LENGTH_ERROR = -6;
    public static final int FRAME_LRC_ERROR = -4;
    public static final int FRAME_STX_ERROR = -1;
    public static final int FRAME_VERSION_ERROR = -2;
    public static final int FRAME_ETX_ERROR = -5;
    public static final int FRAME_USB_UNPLUG_ERROR = -10;
    public static final int FRAME_LOST_PACKAGE = -11;
    public static final int FRAME_SUCCESS = 0;
    
    /**
     * Code passed to the callback's onError after the cancel command is written; it is positive,
     * so it cannot be mistaken for one of the negative frame errors.
     */
    public static final int CANCEL_SUCCESS = 12;

    /**
     * Timeout used by every USB write in this class; the timeout argument given to exchangeData is
     * only logged and is not passed down.
     */
    public static final int TIME_OUT = 3000;
    /**
     * 最大发送数据长度
     */
    public static final int MAX_SEND_LENGTH = 2048;

    /**
     * 库版本
     */
    private static String libVersion = "1.1.7.0815";

    public static String getLibVersion()
    {
        return libVersion;
    }
    
    /**
     * 获取USB管理器实例
     * @param context android上下文
     * @return 管理器实例，未创建且context为空时返回null
     */
    public synchronized static UsbManager_HID getInstance(Context context)
    {
        // Lazy singleton: the first call with a non-null context creates the instance and stores
        // that context; later calls return the same instance and ignore their context. The static
        // synchronized lock stops two threads from both creating an instance.
        Log.d("UsbManager_HID", "UsbManager_HID version=" + libVersion);
        // This local shadows the static field of the same name; the field is read and written
        // through the class name.
        UsbManager_HID instance = null;
        if(UsbManager_HID.instance != null)
            instance = UsbManager_HID.instance;
        else if(context != null)
        {
            UsbManager_HID.instance = new UsbManager_HID(context);
            instance = UsbManager_HID.instance;
        }
        return instance;
    }
    
    /**
     * 获取USB管理器实例
     * @return 管理器实例，未创建时返回null
     */
    public synchronized static UsbManager_HID getInstance()
    {
        // Never creates the instance, so it returns null until getInstance(Context) has succeeded
        // once.
        UsbManager_HID instance = null;
        if(UsbManager_HID.instance != null)
            instance = UsbManager_HID.instance;
        return instance;
    }
    
    @Override
    public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel()
    {
        return CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
    }

    @Override
    public ArrayList<DeviceInfo> getBondedDevices()
    {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public void setCallBack(CommunicationCallBack callBack)
    {
        // The stored callback is also replaced by a successful open and by exchangeData when it
        // gets a non-null callback.
        this.mCallBack = callBack;
    }

    @Override
    public CommunicationCallBack getCallBack()
    {
        return mCallBack;
    }

    @Override
    public void breakOpenProcess()
    {
        
    }
    
    /**
     * 获取通讯模式
     * @return 返回通讯的模式,1的话表示设备处于全双工的模式,0的话表示设备处于非全双工的模式
     */
    @Override
    public int getCommunicationMode()
    {
        // mCommMode starts as MODE_DUPLEX and is only assigned after openDevice has rejected every
        // other mode, so with this class's open path the result is 1.
        int ret = 0;
        if (mCommMode == CommunicationMode.MODE_DUPLEX) {
            ret = 1;
        } else {
            Log.e("UsbManager_HID", "getCommunicationMode: " + "the communication mode is not duplex");
            ret = 0;
        }
        return ret;
    }
    
    /**
     * 打开设备
     * @param devName 设备标识
     * @param parameter 参数设置
     * @param callBack 回调函数
     * @param commMode 通讯模式
     * @return 0：成功或已打开
     *         -5：非全双工模式
     *         其他：打开失败
     */
    @Override
    public int openDevice(String devName, CommParameter parameter, CommunicationCallBack callBack,
            CommunicationMode commMode) {
        Log.d("UsbManager_HID", "OpenDevice");
        // An open that is already done returns 0 without replacing the callback or mode, so a
        // second open with a new callback keeps the old one.
        if(mOpenFlag)
        {
            Log.e("UsbManager_HID", "OpenDevice: already open");
            return 0;
        } else if (commMode != CommunicationMode.MODE_DUPLEX) {
        	Log.e("UsbManager_HID", "OpenDevice: " + "fail, the communication mode is " + "not duplex");
            return -5;
        }

        // Uses the context stored when the instance was created, then delegates to the protected
        // openDevice, which each subclass overrides to choose its parser mode.
        mUsbManager = UsbManagerAPI.getInstance(mContext);
        return openDevice(callBack, commMode);
    }
    
    /**
     * Target of all send, receive and error notifications; it may be null, and onReceive and
     * onError then only log.
     */
    protected CommunicationCallBack mCallBack = null;
    protected UsbManagerAPI mUsbManager = null;
    /**
     * Set and cleared together with mbIsconnected by open and close; exchangeData and
     * cancelExchange require both to be true.
     */
    protected boolean mOpenFlag = false;
    /**
     * Static and shared with subclasses, so constructing a UsbManager_TLV replaces the context
     * stored here.
     */
    protected static Context mContext = null;
    protected boolean mbIsconnected = false;
    protected CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;
    /**
     * Separate from UsbManager_TLV's own instance field, so each class keeps its own singleton.
     */
    private static UsbManager_HID instance = null;
    
    protected UsbManager_HID(Context context)
    {
        mContext = context;
    }

    protected int openDevice(CommunicationCallBack callBack, CommunicationMode commMode)
    {
        // Passing this as the UsbCallback is what routes later frames and errors to onReceive and
        // onError.
        int ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_HID);

        // The flags, callback and mode change only on success; on failure they stay as they were,
        // and the non-zero code from UsbManagerAPI is returned unchanged.
        if (ret == FRAME_SUCCESS)
        {
            mOpenFlag = true;
            mCallBack = callBack;
            mCommMode = commMode;
            Log.d("UsbManager_HID", "HID OpenDevice: success");
            mbIsconnected = true;
            ret = 0;
        }
        else
        {
            Log.e("UsbManager_HID", "HID OpenDevice: fail, ret=" + ret);
        }
        return ret;
    }
    
    /**
     * 暂不支持此功能
     * @param callBack 回调函数
     */
    @Override
    public void downLoad(String moblie, DownloadCallback callBack)
    {
        
    }

    /**
     * 暂不支持此功能
     * @param callBack 回调函数
     */
    @Override
    public void newDownload(String moblie, DownloadCallback callBack)
    {
        
    }

    /**
     * 暂不支持此功能
     */
    @Override
    public void cancelDownload()
    {
        
    }

    @Override
    public void onError(int nError)
    {
        Log.d("UsbManager_HID", "onError! " + nError);
        if (mCallBack == null)
        {
            Log.e("UsbManager_HID", "onError: fail, CallBack is null");
            return;
        }
        if(nError == UsbManager_HID.FRAME_STX_ERROR)
        {
            mCallBack.onError(nError, "protocol stx error");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "protocol stx error");
        }
        else if(nError == UsbManager_HID.FRAME_VERSION_ERROR)
        {
            mCallBack.onError(nError, "protocol version error");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "protocol version error");
        }
        else if(nError == UsbManager_HID.FRAME_LENGTH_ERROR)
        {
            mCallBack.onError(nError, "protocol length error");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "protocol length error");
        }
        else if(nError == UsbManager_HID.FRAME_LRC_ERROR)
        {
            mCallBack.onError(nError, "protocol lrc error");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "protocol lrc error");
        }
        else if(nError == UsbManager_HID.FRAME_ETX_ERROR)
        {
            mCallBack.onError(nError, "protocol etx error");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "protocol etx error");
        }
        else if(nError == UsbManager_HID.FRAME_USB_UNPLUG_ERROR)
        {
        	// The device is closed before the callback is told, so isConnected already reports
        	// false during the callback and later exchanges return -1. closeDevice does nothing if
        	// the device was already closed.
        	closeDevice();
        	mCallBack.onError(nError, "usb device unpluged");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "usb device unpluged");
        }
        else if(nError == UsbManager_HID.FRAME_LOST_PACKAGE)
        {
        	mCallBack.onError(nError, "package lost");
            Log.d("UsbManager_HID", "onError: code[" + nError + "] " + "package lost");
        }
    }

    @Override
    public void onReceive(byte cmdId, int len, byte[] data)
    {
        // Forwards the whole data array and ignores cmdId and len; the TLV subclass overrides this
        // to filter by command and copy only len bytes.
        Log.i("UsbManager_HID", "HID onReceive: "  + "suceess! type:[" + cmdId + "]len:[" + len + "]data:[" + data + "]");
        if (mCallBack == null)
        {
            Log.e("UsbManager_HID", "HID onReceive: "  + "fail, CallBack is null");
            return;
        }
        mCallBack.onReceive(data);
        Log.i("UsbManager_HID", "HID onReceive " + "recvData=" + data);
    }

    /**
     * 开始搜索USB设备
     * @param context 上下文（实际使用创建实例时传入的上下文）
     * @return 搜索到的设备
     */
    public synchronized Map<String, String> startDiscovery(Context context)
    {
        Log.d("UsbManager_HID", "USB startDiscovery...");
        // Discovery can run before any open, so the USB API is created here from the context
        // stored at instance creation; the context argument is not used.
        if(mUsbManager==null){
        	mUsbManager = this.mUsbManager.getInstance(this.mContext);
        }
        return mUsbManager.StartDiscovery();
    }
    
    /**
     * 打开设备
     * @param devName 设备标识
     * @return 0：成功，其他失败
     */
    @Override
    public int openDevice(String devName) {
        // These overloads pass a null callback, so after opening, received data and errors are
        // only logged until exchangeData supplies a callback.
        return openDevice(devName, (CommParameter)null);
    }

    /**
     * 打开设备
     * @param devName 设备标识
     * @param parameter 参数设置
     * @return 0：成功，其他失败
     */
    @Override
    public int openDevice(String devName, CommParameter parameter) {
        return openDevice(devName, parameter, null, CommunicationMode.MODE_DUPLEX);
    }
    
    /**
     * 关闭设备
     */
    @Override
    public synchronized void closeDevice()
    {
        // Closing a device that is not open does nothing, so repeated calls and the call from
        // onError are harmless.
        if (!mOpenFlag)
        {
            return;
        }

        mUsbManager.closeDevice();
        mOpenFlag = false;
        Log.d("UsbManager_HID", "closeDevice: success");
        mbIsconnected = false;
    }

    /**
     * 校准
     * 
     * 该接口没实际作用
     * @param moblie 设备标识
     * @param callback 回调函数
     * @return 总是返回true
     */
    @Override
    public synchronized boolean calibrateCommParameter(String moblie, CalibrateParamCallback callback)
    {
        return true;
    }

    /**
     * 释放通讯库资源
     * 
     * 该接口目前没实际作用
     */
    @Override
    public synchronized void closeResource()
    {

    }

    /**
     * 发送数据
     * @param buffer 发送的数据
     * @return 0:成功，其他失败
     */
    protected int WriteDevice(byte[] buffer) {
        int writeRet = 0;
        // Sends the raw buffer without command framing. A negative result is a failure and is
        // returned as is; any other result is reported through onSendOK and normalised to 0.
        writeRet = mUsbManager.writeDevice_hid(buffer, TIME_OUT);
        if (writeRet < 0)
        {
        	Log.e("UsbManager_HID", "HID exchangeData: " + "fail, ret=" + writeRet);
        }
        else 
        {
        	Log.d("UsbManager_HID", "HID exchangeData: " + "success");
        	mCallBack.onSendOK();
        	writeRet = 0;
        }
        return writeRet;
	}

	/**
     * 数据交换
     * @param writeData 发送的数据
     * @param timeout 超时时间
     * @param callBack 回调函数
     * @return 0:成功，其他失败
     */
    @Override
    public synchronized int exchangeData(List<Byte> writeData, long timeout, CommunicationCallBack callBack)
    {
    	Log.d("UsbManager_HID", "exchangeData data:" + writeData + ", timeout:" + timeout);
        int ret = -1;
        // The connected check runs first; both this check and the open check return -1, so callers
        // cannot tell them apart.
        if(!mbIsconnected)
        {
            Log.e("UsbManager_HID", "usb device is not connected!");
            return ret;
        }
        if (!mOpenFlag)
        {
            Log.e("UsbManager_HID", "exchangeData: fail, is not open");
            return ret;
        }
        // Needs duplex mode and a non-null callback, and otherwise returns -2. For example,
        // exchangeData(data, t) with no stored callback returns -2 without writing anything. The
        // given callback becomes the target for the reply.
        if (CommunicationMode.MODE_DUPLEX == mCommMode && callBack != null)
        {
        	mCallBack = callBack;
            // Unboxes the Byte list into a byte array of the same length, because the write call
            // takes byte[].
            int len = writeData.size();
            byte[] dstBuffer = new byte[len];
            for(int i=0;i<len;i++) {
            	dstBuffer[i]=writeData.get(i);
            }
            ret = WriteDevice(dstBuffer);
        }
        else
        {
        	Log.e("UsbManager_HID", "exchangeData: fail, the communication mode is not duplex, or the CallBack parameter is null");
            ret = -2;
        }
        return ret;
    }

    @Override
    public synchronized int openDevice(String devName, CommunicationCallBack callBack) {
        return openDevice(devName, (CommParameter)null, callBack, CommunicationMode.MODE_DUPLEX);
    }

    @Override
	public int openDevice(String devName, CommunicationCallBack callBack, CommunicationMode commMode) {
		return openDevice(devName, (CommParameter)null, callBack, commMode);
	}

    /**
     * 取消数据交换
     * @return 0:成功，其他失败
     */
    @Override
    public synchronized int cancelExchange()
    {
    	Log.d("UsbManager_HID", "cancelExchange()");
        int ret = -1;
        if(!mbIsconnected)
        {
        	Log.e("UsbManager_HID", "cancelExchange: " + "usb device is not connected!");
            return ret;
        }
        if (!mOpenFlag)
        {
            Log.e("UsbManager_HID", "cancelExchange: fail, is not open");
            return ret;
        }
        if (CommunicationMode.MODE_DUPLEX == mCommMode)
        {
        	// Cancel is sent as framed command 0x16 with an empty payload, not through the raw HID
        	// write. Success is reported through the error callback with CANCEL_SUCCESS (12).
        	ret = mUsbManager.writeDevice((byte)0x16, 0, null, TIME_OUT);
            if (ret < 0)
            {
            	Log.e("UsbManager_HID", "cancelExchange: send fail, ret=" + ret);
            }
            else 
            {
            	Log.d("UsbManager_HID", "cancelExchange: success");
            	mCallBack.onError(CANCEL_SUCCESS, "Cancel success.");
            }
        }
        else
        {
        	Log.e("UsbManager_HID", "cancelExchange: fail, the communication mode is not duplex");
            ret = -2;
        }
        return ret;
    }
    
    /**
     * 数据交换
     * @param writeData 发送的数据
     * @param timeout 超时时间
     * @return 0:成功，其他失败
     */
    @Override
    public synchronized int exchangeData(List<Byte> writeData, long timeout)
    {
        // Reuses the stored callback, so this fails with -2 until an open or an earlier exchange
        // has set one.
        return exchangeData(writeData, timeout, mCallBack);
    }

    /**
     * 获取设备连接状态
     * @return 如果是连接状态则返回true，否则返回false
     */
    @Override
    public synchronized boolean isConnected()
    {
        return mbIsconnected;
    }
    
    /**
     * 停止校准，该接口没实际作用
     */
    @Override
    public synchronized void stopCalibrate()
    {
        
    }

    /**
     * Returns 0 without opening the device or storing the callback, so the flags and isConnected
     * stay unchanged.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String devName,String setPin, CommunicationCallBack callBack)
    {
        
        return 0;
    }

    @Override
    public synchronized int openDeviceWithSetpin(String devName,String setPin, CommunicationCallBack callBack
            , CommunicationMode commMode)
    {
        
        return 0;
    }

}
