/*
 * Java wrapper over a native device library. Most public methods take a shared static lock, reject
 * a negative device handle where one is passed, call the matching native method, then read the
 * errno field and throw SDSCException with that code when it is nonzero. Device names come from
 * SDSCListDevs. SDSCOpenDevHandle turns a name into an integer handle, which the bind, connect,
 * reset, PPS, transmit, key and close methods take as hDev. Parameters go through SDSCInitParams,
 * SDSCSetParam and SDSCDestroyParams. The error constants at the end are mostly SDSC_ERROR_BASE
 * plus a small offset.
 */
package com.LorvaLia.GTCUPAPI;

import java.util.Vector;

public class GTCUPAPI 
{
    static
    {
        // Runs once when the class is initialized, so the native library must be loadable before
        // any method is used; otherwise initialization fails with an UnsatisfiedLinkError.
        System.loadLibrary("GTCUPAPI");        
    }
    
    /**
     * Evaluates to 0x0F000003; the qualified name lets this initializer refer to SDSC_ERROR_BASE,
     * which is declared further down, without an illegal forward reference.
     */
    public final static int SDSC_NO_MEMORY_ERROR = (GTCUPAPI.SDSC_ERROR_BASE + 0x0003);// 内存不足
    
    /**
     * Status read after each native call: zero means success, and any other value becomes the
     * reason of the thrown SDSCException. Java code here assigns it only in SDSCSetParam.
     */
    private int errno;
    /**
     * Static, so one lock serializes the guarded calls of every instance, even though errno
     * belongs to each instance.
     */
    private static Object lock = new Object();
    /**
     * Each public wrapper reads errno right after calling one of these to decide whether the call
     * succeeded.
     */
    private native int JNISDSCBind(int hDev);
    private native boolean JNISDSCCheckDirectIO(String devName);
    private native int JNISDSCCloseDevHandle(int hDev);
    private native int JNISDSCDisconnectDev(int hDev);
    private native void JNISDSCSetParamSEProtocol(int secureStatus);
    private native void JNISDSCSetParamSCKey(byte[] key);
    private native int JNISDSCConnectDev(int hDev,int secureStatus);
    private native int JNISDSCCreateIoFile(String devName);
    private native short JNISDSCGetCreateIoFileProgress(String devName);
    private native int JNISDSCDestroyParams();
    private native int JNISDSCGetFirmwareVer(int hDev,byte[] ver,int verLen);
    private native int JNISDSCGetSDInfo(int hDev,byte[] infoData,int infoLen);
    private native int JNISDSCPPS(int hDev,byte pps3,byte[] sam,int samLen);
    private native int JNISDSCResetCard(int hDev,byte[] atr,int atrLen);
    private native int JNISDSCTransmitEx(int hDev,byte[] pInBuf,
                                         int pInBufLen,int rspCode,   
                                         byte[]pOutBuf,int pOutBufLen);
    private native int JNISDSCOpenDevHandle(String devName);
    private native int JNISDSCPutKey(int hDev,byte[] key);
    private native int JNISDSCUnbind(int hDev);
    private native String JNISDSCGetSDKVersion();
    private native String JNISDSCListDevs(String oemKey);
    private native int JNISDSCInitParams(int connectMode,String iniFilePath);
    
    // 绑定设备
    public final void SDSCBind(int hDev) throws SDSCException
    {
    	// Holding the lock keeps the native call and the errno check that follows from
    	// interleaving with another guarded call.
    	synchronized (lock)
    	{
	        // A negative handle is rejected with SDSC_PARAM_ERROR before the native library is
	        // touched; zero is accepted.
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCBind error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // The native return value is ignored; success is judged only by errno.
	        JNISDSCBind(hDev);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCBind error",
	                                         errno);
	        }
        }
    }
    // 检测设备
    public final boolean SDSCCheckDirectIO(String devName) throws SDSCException
    {
    	synchronized (lock)
    	{
	        boolean isConnected = JNISDSCCheckDirectIO(devName);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCCheckDirectIO error",
	                                         errno);
	        }
	        return isConnected;
        }
    }
    // 关闭设备
    public final void SDSCCloseDevHandle(int hDev) throws SDSCException
    {
    	synchronized (lock)
    	{	    
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCCloseDevHandle error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // Result ignored here too; only errno decides.
	        JNISDSCCloseDevHandle(hDev);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCCloseDevHandle error",
	                                         errno);
	        }
        }
    }
    // 断开设备连接
    public final void SDSCDisconnectDev(int hDev) throws SDSCException
    {
    	synchronized (lock)
    	{	        
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCDisconnectDev error",
	                                     SDSC_PARAM_ERROR);
	        }
	        JNISDSCDisconnectDev(hDev);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCDisconnectDev error",
	                                         errno);
	        }
        }
    }    
    // 连接设备
    public final void SDSCConnectDev(int hDev, int secureStatus) throws SDSCException
    {
    	synchronized (lock)
    	{	        
	        // No range check on hDev in this method; the value goes straight to the native call
	        // together with secureStatus.
	        JNISDSCConnectDev(hDev,secureStatus);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCConnectDev error",
	                                         errno);
	        }
        }
    }
    // 创建IO文件, 空间不足时返回底层结果
    public final int SDSCCreateIoFile(String devName) throws SDSCException
    {    	
        // Runs without the shared lock. Returns 0 on success whatever errCode holds; when errno is
        // SDSC_DEV_NO_SPACE_ERROR the native result is returned instead of throwing, so callers
        // must check a nonzero return; any other error throws.
        int errCode = JNISDSCCreateIoFile(devName);
        if (errno == 0)
        {
            return 0;
        }
        else if (errno == SDSC_DEV_NO_SPACE_ERROR)
        {
            return errCode;
        }
        else
        {
            throw new SDSCException("SDSCCreateIoFile error",
                                         errno);
        }
    }
    // 获取创建IO文件的进度
    public final short SDSCGetCreateIoFileProgress(String dev) throws SDSCException
    {
        // Also runs without the lock; the native short is returned unchanged once errno is zero.
        short progressRateOrErrno = JNISDSCGetCreateIoFileProgress(dev);
        if (errno != 0)
        {
            throw new SDSCException("SDSCCreateIoFile error",
                                         errno);
        }
        return progressRateOrErrno;
    }   
    // 销毁公共参数
    public final void SDSCDestroyParams() throws SDSCException
    {
    	synchronized (lock)
    	{	        
	        // The native return value is ignored.
	        JNISDSCDestroyParams();
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCDestroyParams error",
	                                         errno);
	        }
        }
    }
    // 获取固件版本号
    public final int SDSCGetFirmwareVer(int hDev, byte[] ver) throws SDSCException
    {
    	synchronized (lock)
    	{	        
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCGetFirmwareVer error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // ver.length is passed as the capacity, so ver must be non-null and sized by the
	        // caller, for example SDSC_FIRMWARE_VER_LEN bytes; the native int result is returned.
	        int len = JNISDSCGetFirmwareVer(hDev, ver, ver.length);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCGetFirmwareVer error",
	                                         errno);
	        }
	        return len;
        }
    }
    // 获取设备信息
    public final int SDSCGetSDInfo(int hDev, byte[] infoData) throws SDSCException
    {
    	synchronized (lock)
    	{	        
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCGetSDInfo error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // infoData.length is the capacity handed to native, for example SDSC_MAX_SDINFO_LEN
	        // bytes; a null array throws NullPointerException here.
	        int len = JNISDSCGetSDInfo(hDev, infoData, infoData.length);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCGetSDInfo error",
	                                         errno);
	        }
	        return len;
        }
    }  
    // 获取SDK版本信息
    public final String SDSCGetSDKVersion() throws SDSCException
    {
    	synchronized (lock)
    	{	        
	        // The string passes through unchanged once errno is zero.
	        String sdkVer = JNISDSCGetSDKVersion();
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCGetSDKVersion error",
	                                         errno);
	        }
	        return sdkVer;
        }
    }
    // 列出设备
    public final Vector SDSCListDevs(String oemKey) throws SDSCException
    {
    	synchronized (lock)
    	{
	        Vector          devs = new Vector();
	        String      devName = new String();
	        String      tempName = new String();
	        
	        tempName = JNISDSCListDevs(oemKey);         
	        
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCListDevs error",
	                                         errno);
	        }
	        // An empty string yields an empty Vector rather than an exception.
	        if (0 == tempName.length())
	        {
	            return devs;
	        }
	        
	        int index = 0;
	        // Splits on ';'. A piece is kept only when a ';' follows it and it is non-empty. For
	        // example, "a;;b;c" first adds "a" and leaves ";b;c". It then skips the empty piece
	        // and leaves "b;c", adds "b" and leaves "c". Since "c" has no ';', the loop ends with
	        // [a, b].
	        index = tempName.indexOf(';');
	        
	        while (-1 != index)
	        {
	            devName = tempName.substring(0,index);
	            if (0 != devName.length())
	            {
	                devs.add(devName);
	            }
	            tempName = tempName.substring(index + 1);
	            index = tempName.indexOf(';');
	        }
	        return devs;
        }
    }  
    // 初始化公共参数
    public final void SDSCInitParams(int connectMode, Vector params) throws SDSCException
    {
    	synchronized (lock)
    	{
	        String  parms = new String();
	        // Each element is cast to String, so any other element type throws ClassCastException;
	        // every element is followed by ';'.
	        for (int i = 0; i < params.size(); i++)
	        {
	            parms += (String)params.get(i) + ";";
	        }
	        
	        // One more ';' closes the list: ["x", "y"] becomes "x;y;;", and an empty Vector
	        // becomes ";".
	        parms = parms + ";";
	        
	        // connectMode is passed as given, for example SDSC_CONNECT_MODE_COMMON (0) or
	        // SDSC_CONNECT_MODE_FORCED (1), along with the joined string.
	        JNISDSCInitParams(connectMode,parms);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCInitParams error",
	                                         errno);
	        }  
        }
    }    
    // 打开设备句柄    
    public final int SDSCOpenDevHandle(String devName) throws SDSCException
    {
    	synchronized (lock)
    	{
	        int     hDev2 = 0;
	        
	        // An empty name is rejected with SDSC_PARAM_ERROR; a null name throws
	        // NullPointerException from length().
	        if (0 == devName.length())
	        {
	            throw new SDSCException("SDSCConnectDev error",
	                                         SDSC_PARAM_ERROR);
	        }
	        hDev2 = JNISDSCOpenDevHandle(devName);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCConnectDev error",
	                                         errno);
	        }
	        // This is the handle the other device methods take as hDev.
	        return hDev2;
        }
    }
    // PPS协商
    public final int SDSCPPS(int hDev, byte pps3, byte[] sam) throws SDSCException
    {
    	synchronized (lock)
    	{
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCPPS error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // pps3 and the whole sam array go to native, with sam.length as its size; the native
	        // int result is returned.
	        int respCode = JNISDSCPPS(hDev, pps3, sam, sam.length);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCPPS error",
	                                         errno);
	        }
	        return respCode;
        }
    }
    // 下载密钥到设备
    public final void SDSCPutKey(int hDev, byte[] params) throws SDSCException
    {
    	synchronized (lock)
    	{
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCPutKey error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // params is passed whole, with no length or null check on the Java side.
	        JNISDSCPutKey(hDev, params);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCPutKey error",
	                                         errno);
	        }
        }
    }
    // 复位设备
    public final int SDSCResetCard(int hDev, byte[] atr) throws SDSCException
    {
    	synchronized (lock)
    	{
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCResetCard error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // atr.length is passed as the capacity; the native int result is returned as atrLen.
	        int atrLen = JNISDSCResetCard(hDev, atr, atr.length);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCResetCard error",
	                                         errno);
	        }
	        return atrLen;
        }
    }
    // 设置公共参数
    public final void SDSCSetParam(SDSCParam param) throws SDSCException
    {
        // Runs without the lock. A null param or null type throws NullPointerException at the
        // switch. value must match type: SDSCSEProtocol for SDSC_PARAM_SE_PROTOCOL and byte[] for
        // SDSC_PARAM_SC_KEY, or the cast throws ClassCastException.
        switch (param.type)
        {
            case SDSC_PARAM_SE_PROTOCOL:
                // The enum ordinal is what native receives: SDSC_SE_PROTOCOL_T_0 sends 0 and
                // SDSC_SE_PROTOCOL_T_CL sends 1, so reordering SDSCSEProtocol changes the value
                // sent.
                JNISDSCSetParamSEProtocol(((SDSCSEProtocol)param.value).ordinal());
                break;
            case SDSC_PARAM_SC_KEY:
                JNISDSCSetParamSCKey((byte[])param.value);
                break;
            default:
                // Covers any SDSCParamType constant not handled above; with the two current
                // constants it is not reached.
                errno = SDSC_PARAM_ERROR;
                break;
        }
        
        if (errno != 0)
        {
            throw new SDSCException("SDSCSetParam error",
                                         errno);
        }
    }
    // 发送数据
    public final int SDSCTransmitEx(int hDev, byte[] cmd, int offset, int len, int respCode, byte[] RecBuf) throws SDSCException
    {
    	synchronized (lock)
    	{
	        byte[]      cmdBuf = null;

	        // Allocated before the handle check, so a negative len throws
	        // NegativeArraySizeException even when hDev is also bad.
	        cmdBuf = new byte[len];
	        
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCTransmitEx error",
	                                     SDSC_PARAM_ERROR);
	        }
	        // Copies only the slice cmd[offset, offset+len), so offset 2 and len 5 send cmd[2]
	        // through cmd[6]. An out-of-range slice throws IndexOutOfBoundsException.
	        System.arraycopy(cmd,offset,cmdBuf,0,len);
	        // RecBuf.length is the receive capacity and respCode passes through unchanged; the
	        // native int result is returned as the received size.
	        int RecSize = JNISDSCTransmitEx(hDev,cmdBuf,cmdBuf.length,respCode,RecBuf,RecBuf.length);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCTransmitEx error",
	                                         errno);
	        }
	        return RecSize;
        }
    }    
    // 解绑设备
    public final void SDSCUnbind(int hDev) throws SDSCException
    {
    	synchronized (lock)
    	{
	        if (hDev < 0)
	        {
	            throw new SDSCException("SDSCUnbind error",
	                                     SDSC_PARAM_ERROR);
	        }
	        JNISDSCUnbind(hDev);
	        if (errno != 0)
	        {
	            throw new SDSCException("SDSCUnbind error",
	                                       errno);
	        }
        }
    }   
    
    /** 打开其他端口传来的指令显示 */
    public final static int SDSC_CONNECT_MODE_COMMON = 0;
    /** 不打开其他端口传来的指令显示 */
    public final static int SDSC_CONNECT_MODE_FORCED = 1;    
    /** 安全通道公共参数为省电模式 */
    public final static int SDSC_SC_POWER_SAVING_MODE = 1;
    /** 安全通道公共参数为上电模式 */
    public final static int SDSC_SC_POWER_ON_MODE     = 2;        
    
    public final static int SDSC_DEVICE_PATH_NAME = 1;
    /** 最大设备数 */
    public final static int SDSC_MAX_DEV_NUM = 1;
    /** 最大设备名字长度 */
    public final static int SDSC_MAX_DEV_NAME_LEN = 128;
    /** 最大设备信息长度 */
    public final static int SDSC_MAX_SDINFO_LEN = 118;
    /** 固件版本号长度 */
    public final static int SDSC_FIRMWARE_VER_LEN = 8;
    /** 最大版本号长度 */
    public final static int SDSC_MAX_VERSION_LEN = 16;
    
    /** 设备连接超时默认时间 */
    public final static int SDSC_DEV_DEFAULT_TIME_OUT = 0;
    /** 设备连接超时最大时间 */
    public final static int SDSC_DEV_MAX_TIME_OUT     = 1;    
    
    //错误码
    public final static int SDSC_ERROR_BASE = 0x0F000000;
    public final static int SDSC_SYSTEM_CALL_ERROR_BASE = 0x0FE00000;
    
    // 函数最小的错误码
    public final static int SDSC_PARAM_ERROR                 = SDSC_ERROR_BASE + 0x0001;// 参数域错误
    public final static int SDSC_UNKNOWN_ERROR               = SDSC_ERROR_BASE + 0x0002;// 未知错误    
    public final static int SDSC_NOT_SUPPORT_FUN_ERROR       = SDSC_ERROR_BASE + 0x000b;// 不支持的功能错误 
    public final static int SDSC_COSRET_LEN_ERROR            = SDSC_ERROR_BASE + 0x0020;// 安全模块返回的消息长度错误
        
    // enum SDSCCOSError
    public final static int SDSC_DEV_HEADER_ERROR            = SDSC_ERROR_BASE + 0x0007;// 设备头校验(LRC)错误
    public final static int SDSC_DEV_NOT_READY_ERROR         = SDSC_ERROR_BASE + 0x0006;// 设备未就绪(设备已连接且安全模块上电)
    public final static int SDSC_DEV_OP_ERROR                = SDSC_ERROR_BASE + 0x0005;// 设备操作错误 
    public final static int SDSC_DEV_POWER_OFF_ERROR         = SDSC_ERROR_BASE + 0x0101;// 设备安全模块未上电
    public final static int SDSC_DEV_OCCUPIED_ERROR          = SDSC_ERROR_BASE + 0x0111;// 设备已被占用
    public final static int SDSC_DEV_TIMEOUT_ERROR           = SDSC_ERROR_BASE + 0x0010;// 设备不存在则导致安全模块没有连接    
    
    // enum SDSCIOError
    public final static int SDSC_IO_FILE_NAME_FORMAT_ERROR   = SDSC_ERROR_BASE + 0x0112;// 文件名字错误
    public final static int SDSC_IO_FILE_FRAGMENTED_ERROR    = SDSC_ERROR_BASE + 0x0114;// 文件碎片错误
    public final static int SDSC_IO_FILE_INCOMPLETE_ERROR    = SDSC_ERROR_BASE + 0x0115;// 文件创建未完成    
      
    // enum SDSCministackError
    public final static int SDSC_BUFFER_SMALL_ERROR          = SDSC_ERROR_BASE + 0x0004;// 缓冲区太小
    public final static int SDSC_DATA_ERROR                  = SDSC_ERROR_BASE + 0x0009;// 设备返回的状态字错误
    public final static int SDSC_DATA_LEN_ERROR              = SDSC_ERROR_BASE + 0x000a;// 设备返回的数据长度错误
    public final static int SDSC_DEV_RUN_TIME_ERROR          = SDSC_ERROR_BASE + 0x0008;// 设备接收到命令时的运行状态不对   
    
    // enum SDSCSafeChannelErrorCode 
    public final static int SCIF_IO_ERROR                    = SDSC_ERROR_BASE + 0x0013;// 设备通信错误
    public final static int SCIF_IO_BUSY                     = SDSC_ERROR_BASE + 0x0014;
    public final static int SCIF_IO_TIMEOUT                  = SDSC_ERROR_BASE + 0x0012;// 设备通信超时
    public final static int SCIF_IO_ILLEAGAL_CMD             = SDSC_ERROR_BASE + 0x0011;// 不合法的设备通信命令
    
    public final static int SDSC_DEV_STATE_ERROR             = SDSC_ERROR_BASE + 0x000c;// 设备状态错误
    public final static int SDSC_DEV_WRITE_PROTECT_ERROR     = SDSC_ERROR_BASE + 0x000d;// 设备已经被设置为写保护了

    public final static int SCIF_ILLEAGAL_STATUS             = SDSC_ERROR_BASE + 0x0015;// 设备通信状态错误
    public final static int SCIF_SSC_ERROR                   = SDSC_ERROR_BASE + 0x0016;// 设备安全通道错误
    public final static int SCIF_RECV_LRC_ERROR              = SDSC_ERROR_BASE + 0x0017;// 返回数据LRC校验错误
    public final static int SCIF_APDU_MAC_ERROR              = SDSC_ERROR_BASE + 0x0018;// 返回数据校验错误
    public final static int SCIF_SECURE_CHANNEL_KEY_REQUIRED = SDSC_ERROR_BASE + 0x001e;// 需要设置安全通道的密钥
    
    public final static int SCIF_IO_INVALID_STATUS_CODE_ERROR= SDSC_ERROR_BASE + 0x001d;// 非法状态字错误
    /**
     * Not built from SDSC_ERROR_BASE; its value 0x0FF00000 lies outside the base-plus-offset range
     * used above.
     */
    public final static int SDSC_DEV_COMMUNICATION_ERROR= 0x0FF00000;
    
    public final static int SDSC_DEV_NO_FILE_ERROR           = SDSC_ERROR_BASE + 0x002c;// 本装置上没有指定文件   
    /**
     * The one code that SDSCCreateIoFile returns through its result instead of throwing.
     */
    public final static int SDSC_DEV_NO_SPACE_ERROR          = SDSC_ERROR_BASE + 0x002a;// 本装置的自动安装区域空间不足
}
