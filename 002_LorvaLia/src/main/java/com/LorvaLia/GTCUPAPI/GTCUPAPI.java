/*
 * Wraps a native smart-card library reached through JNI: each public SDSC method calls a private
 * native counterpart, then reads the instance field errno and throws SDSCException carrying that
 * code when errno is nonzero. Failures reach callers only through errno; native return values are
 * either handed back as results or discarded. Most wrappers run inside a static lock, so calls
 * from every instance are serialized, while SDSCCreateIoFile, SDSCGetCreateIoFileProgress and
 * SDSCSetParam take no lock. Devices are identified by the int fd returned from SDSCOpenDevHandle,
 * and most fd-taking wrappers reject a negative fd in Java before any native call.
 */
package com.LorvaLia.GTCUPAPI;

import java.util.Vector;

public class GTCUPAPI
{
    static{
       // Runs once when the class is initialized; if the library cannot be found, loadLibrary
       // throws UnsatisfiedLinkError and the class cannot be initialized, so no wrapper can run.
       System.loadLibrary("GTCUPAPI");
    }

    ///Struct
    //输入参数类型
    public enum SDSCParamType
    {
        SDSC_PARAM_SE_PROTOCOL,    //SE的协议类型
        SDSC_PARAM_SC_KEY          //入参为byte[]的密钥
    }

    //SDSC通用输入参数
    public static class SDSCParam{
        /**
         * Selects how SDSCSetParam casts value, so the two fields must agree.
         */
        public SDSCParamType type;
        /**
         * Must be an SDSCSEProtocol for SDSC_PARAM_SE_PROTOCOL and a byte[] for SDSC_PARAM_SC_KEY;
         * any other type makes SDSCSetParam throw ClassCastException.
         */
        public Object value;
    }

    //SDSC通用输入参数类型对应的参数类型
    //SDSC_PARAM_SE_PROTOCOL 对应的参数值为 SDSCSEProtocol
    public enum  SDSCSEProtocol{
        /**
         * Only the ordinal reaches native code, so T_0 is sent as 0 and T_CL as 1; reordering
         * these constants changes the value native code receives.
         */
        SDSC_SE_PROTOCOL_T_0,
        SDSC_SE_PROTOCOL_T_CL,
    }

    ///Const
    //连接设备模式
    public final static int SDSC_CONNECT_MODE_COMMON = 0;                              //普通模式,float写操作
    public final static int SDSC_CONNECT_MODE_FORCED = 1;                              //独占模式,natural写操作

    public final static int SDSC_DEVICE_PATH_NAME = 1;                                 //设备路径名

    //device name length
    public final static int SDSC_MAX_DEV_NAME_LEN = 128;                               //设备名称最大长度
    public final static int SDSC_MAX_DEV_NUM = 1;                                      //支持设备最大个数
    public final static int SDSC_MAX_SDINFO_LEN = 118;                                 //终端信息最大长度
    public final static int SDSC_MAX_VERSION_LEN = 16;                                 //SDSC SDK版本信息长度
    public final static int SDSC_FIRMWARE_VER_LEN = 8;                                 //固件版本信息长度


    ///返回值 错误代码定义
    //公共信息
    public final static int SDSC_ERROR_BASE = 0xF000000;

    //SDSC 错误码
    public final static int SDSC_PARAM_ERROR = SDSC_ERROR_BASE + 1;                       //错误的输入参数
    public final static int SDSC_UNKNOWN_ERROR = SDSC_ERROR_BASE + 2;                     //未知错误
    public final static int SDSC_NO_MEMORY_ERROR = SDSC_ERROR_BASE + 3;                   //内存错误
    public final static int SDSC_NOT_SUPPORT_FUN_ERROR = SDSC_ERROR_BASE + 0x0b;         //不支持功能
    public final static int SDSC_DATA_LEN_ERROR = SDSC_ERROR_BASE + 0x0a;                //错误数据域长度
    public final static int SDSC_DATA_ERROR = SDSC_ERROR_BASE + 0x09;                    //错误数据域
    public final static int SDSC_DEV_RUN_TIME_ERROR = SDSC_ERROR_BASE + 8;               //设备运行时间错误
    public final static int SDSC_DEV_HEADER_ERROR = SDSC_ERROR_BASE + 7;                 //头域错误
    public final static int SDSC_DEV_NOT_READY_ERROR = SDSC_ERROR_BASE + 6;              //设备未就绪
    public final static int SDSC_DEV_OP_ERROR = SDSC_ERROR_BASE + 5;                     //设备未连接
    public final static int SDSC_DEV_STATE_ERROR = SDSC_ERROR_BASE + 0x0c;               //设备状态错误
    public final static int SDSC_DEV_WRITE_PROTECT_ERROR = SDSC_ERROR_BASE + 0x0d;       //设备写保护
    public final static int SDSC_BUFFER_SMALL_ERROR = SDSC_ERROR_BASE + 0x04;            //传入缓冲区长度不足

    public final static int SDSC_COSRET_LEN_ERROR = (SDSC_ERROR_BASE + 0x20);            //非9000错误返回数据长度错误


    public final static int SDSC_DEV_POWER_OFF_ERROR  = (SDSC_ERROR_BASE + 0x000101);    //设备未上电
    public final static int SDSC_DEV_TIMEOUT_ERROR = (SDSC_ERROR_BASE + 0x000010);       //设备通讯超时
    public final static int SCIF_IO_BUSY = (SDSC_ERROR_BASE + 0x000014);                  //TIP初始化未就绪或未连接
    public final static int SCIF_IO_ERROR = (SDSC_ERROR_BASE + 0x000013);                     //IO错误
    public final static int SCIF_IO_ILLEAGAL_CMD = (SDSC_ERROR_BASE + 0x000011);             //非法命令字
    public final static int SCIF_ILLEAGAL_STATUS = (SDSC_ERROR_BASE + 0x000015);              //非法状态（指转换状态）
    public final static int SDSC_DEV_NO_SPACE_ERROR = (SDSC_ERROR_BASE + 0x00002A);       //设备空间不足

    public final static int SDSC_IO_FILE_FRAGMENTED_ERROR = (SDSC_ERROR_BASE + 0x000114);  //文件碎片化
    public final static int SDSC_IO_FILE_NAME_FORMAT_ERROR = (SDSC_ERROR_BASE + 0x000112); //文件名格式错误
    public final static int SDSC_IO_FILE_INCOMPLETE_ERROR = (SDSC_ERROR_BASE + 0X000115); //文件不完整

    public final static int SDSC_DEV_OCCUPIED_ERROR = (SDSC_ERROR_BASE + 0x000111);      //设备被占用
    public final static int SDSC_DEV_NO_FILE_ERROR = (SDSC_ERROR_BASE + 0x00002C);        //设备无此文件
    public final static int SDSC_DEV_COMMUNICATION_ERROR = 0xFF00000;                    //系统通讯错误
    public final static int SDSC_SYSTEM_CALL_ERROR_BASE = 0xFE00000;                     //系统错误错误
    public final static int SDSC_DEV_DEFAULT_TIME_OUT = 0;                              //超时时间参数
    public final static int SDSC_DEV_MAX_TIME_OUT = 1;                                  //超时时间参数

    //终端
    public final static int SCIF_SSC_ERROR = (SDSC_ERROR_BASE + 0x000016);                   //安全通道错误
    public final static int SCIF_RECV_LRC_ERROR = (SDSC_ERROR_BASE + 0x000017);              //LRC校验错误
    public final static int SCIF_APDU_MAC_ERROR = (SDSC_ERROR_BASE + 0x000018);              //MAC校验错误
    public final static int SCIF_IO_TIMEOUT = (SDSC_ERROR_BASE + 0x000012);                  //读写超时错误
    public final static int SCIF_IO_INVALID_STATUS_CODE_ERROR = (SDSC_ERROR_BASE + 0x00001D); //无效状态码


    public final static int SDSC_SC_POWER_SAVING_MODE = 0x01;                           //SDSC连接终端模式省电模式
    public final static int SDSC_SC_POWER_ON_MODE = 0x02;                               //SDSC连接终端模式常开模式


    public final static int SCIF_SECURE_CHANNEL_KEY_REQUIRED = (SDSC_ERROR_BASE + 0x00001E);  //密钥不存在

    /**
     * Static, so one monitor is shared by every GTCUPAPI instance and synchronized wrappers on
     * different instances still exclude each other.
     */
    private static Object lock = new Object();
    /**
     * Read after each native call; zero means success and any other value is thrown as the
     * SDSCException reason. Within the Java code here it is assigned only in SDSCSetParam.
     */
    private int errno;

    ///Funciton(设备初始化及回收)
    private native int JNISDSCCreateIoFile(String strIoFileDirectory);
    private native short JNISDSCGetCreateIoFileProgress(String strIoFileDirectory);

    /**
     * Returns 0 on success and the native result when errno equals SDSC_DEV_NO_SPACE_ERROR; every
     * other nonzero errno throws.
     */
    public final int SDSCCreateIoFile(String strIoFileDirectory){
        int createIoFileTimes = JNISDSCCreateIoFile(strIoFileDirectory);
        // The no-space code is deliberately let through instead of thrown, so callers must inspect
        // the return value to detect it.
        if ((errno != 0) && (errno != SDSC_DEV_NO_SPACE_ERROR) ){
            throw new SDSCException("SDSCCreateIoFile error", errno);
        }
        //仅在空间不足时返回底层结果
        if (errno == 0){
            createIoFileTimes = 0;
        }
        return createIoFileTimes;
    }

    /**
     * Unlike SDSCCreateIoFile, any nonzero errno throws here, including the no-space code, and the
     * exception message reuses the SDSCCreateIoFile text.
     */
    public final short SDSCGetCreateIoFileProgress(String strIoFileDirectory){
        short createIoFileProgressTimes = JNISDSCGetCreateIoFileProgress(strIoFileDirectory);
        if (errno != 0){
            throw new SDSCException("SDSCCreateIoFile error", errno);
        }
        return createIoFileProgressTimes;
    }

    /**
     * Dispatches on param.type; a null param or a null type throws NullPointerException before any
     * native call.
     */
    public final void SDSCSetParam(SDSCParam param){
        switch(param.type){
            case SDSC_PARAM_SE_PROTOCOL:
                // The enum is converted to its ordinal because the native setter takes an int.
                JNISDSCSetParamSEProtocol(((SDSCSEProtocol)param.value).ordinal());
                break;
            case SDSC_PARAM_SC_KEY:
                JNISDSCSetParamSCKey((byte[])param.value);
                break;
            default:
                // Marks any type without a case above as a parameter error, which the check below
                // then throws.
                errno = SDSC_PARAM_ERROR;
                break;
        }

        // Reached after the native setter, so errno here can carry a code other than the parameter
        // error set above.
        if (errno != 0){
            throw new SDSCException("SDSCSetParam error", errno);
        }
    }

    private native void JNISDSCSetParamSEProtocol(int intProtocol);

    private native void JNISDSCSetParamSCKey(byte[] bSCKey);

    private native int JNISDSCInitParams(int intParam, String strParam);

    /**
     * Joins the strings with ';' and adds one extra ';' at the end, so ["a", "b"] becomes "a;b;;"
     * and an empty vector becomes ";".
     */
    public final void SDSCInitParams(int intParam, Vector<String> vParams){
        synchronized(lock){
            String strParams = new String("");

            for(int i = 0;i < vParams.size(); ++i){
                String strTempParam = vParams.get(i);
                strParams += strTempParam;
                strParams += ";";
            }

            // This trailing separator is always appended, even when vParams is empty.
            strParams += ";";
            // The native return value is discarded; only errno decides success.
            JNISDSCInitParams(intParam, strParams);
            if (errno != 0){
                throw new SDSCException("SDSCInitParams error", errno);
            }
        }
    }


    private native int JNISDSCDestroyParams();

    public final void SDSCDestroyParams(){
        synchronized(lock){
            JNISDSCDestroyParams();
            if (errno != 0){
                throw new SDSCException("SDSCDestroyParams error", errno);
            }
        }
    }

    ///设备操作
    private native String JNISDSCListDevs(String strIoFilePath);

    /**
     * Splits the native result on ';' and drops empty pieces, so "d1;;d2;" yields [d1, d2]; text
     * after the last ';' is not added, so "d1;d2" yields only [d1].
     */
    public final Vector<String> SDSCListDevs(String strIoFilePath){
        synchronized(lock){
            Vector<String> vDevs = new Vector<String>();
            String strDevs = JNISDSCListDevs(strIoFilePath);

            if (errno != 0){
                throw new SDSCException("SDSCListDevs error", errno);
            }

            //可解析设备信息
            if (strDevs.length() != 0){
                String strDevsTemp = strDevs;
                int index_start = 0;
                int index_end = strDevsTemp.indexOf(';');
                
                // Each pass takes the piece before the next ';', then shortens the remaining
                // string past that ';', so index_start stays 0 and indexOf always searches from
                // the start of what is left.
                while(index_end != -1){
                    String strTemp = strDevsTemp.substring(index_start, index_end);
                    if (strTemp.length() != 0){
                        vDevs.add(strTemp);
                    }
                    index_start = index_end+1;
                    strTemp = strDevsTemp.substring(index_start);
                    strDevsTemp = strTemp;
                    index_start = 0;
                    index_end = strDevsTemp.indexOf(';');
                }

            }

            return vDevs;
        }
    }


    private native boolean JNISDSCCheckDirectIO(String strAppDir);
    public final boolean SDSCCheckDirectIO(String strAppDir){
        synchronized(lock){
            // The boolean comes straight from native code and is returned only when errno is zero.
            boolean intResult = JNISDSCCheckDirectIO(strAppDir);
            if (errno != 0){
                throw new SDSCException("SDSCCheckDirectIO error", errno);
            }
            return intResult;
        }
    }

    private native int JNISDSCOpenDevHandle(String strIoFilePath);

    public final int SDSCOpenDevHandle(String strIoFilePath){
        synchronized(lock){
            // An empty path is rejected with SDSC_PARAM_ERROR before native code runs; a null path
            // throws NullPointerException here instead.
            if (strIoFilePath.length() == 0){
                throw new SDSCException("SDSCConnectDev error", SDSC_PARAM_ERROR);
            }

            int fd = JNISDSCOpenDevHandle(strIoFilePath);
            if (errno != 0){
                throw new SDSCException("SDSCConnectDev error", errno);
            }
            // This fd is the handle that the bind, connect, transfer and close wrappers take as
            // their first argument.
            return fd;
        }
    }

    private native int JNISDSCCloseDevHandle(int fd);

    public final void SDSCCloseDevHandle(int fd){
        synchronized(lock){
            // Negative handles never reach native code; they fail with SDSC_PARAM_ERROR.
            if (fd < 0){
                throw new SDSCException("SDSCCloseDevHandle error", SDSC_PARAM_ERROR);
            }

            // The native return value is ignored; errno alone decides whether to throw.
            JNISDSCCloseDevHandle(fd);
            if (errno != 0){
                throw new SDSCException("SDSCCloseDevHandle error", errno);
            }
        }
    }

    private native int JNISDSCBind(int fd);

    public final void SDSCBind(int fd){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCBind error", SDSC_PARAM_ERROR);
            }

            JNISDSCBind(fd);
            if (errno != 0){
                throw new SDSCException("SDSCBind error", errno);
            }
        }
    }

    private native int JNISDSCUnbind(int fd);

    public final void SDSCUnbind(int fd){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCUnbind error", SDSC_PARAM_ERROR);
            }
            JNISDSCUnbind(fd);
            if (errno != 0){
                throw new SDSCException("SDSCUnbind error", errno);
            }
        }
    }

    private native int JNISDSCConnectDev(int fd, int intConnectMode);

    /**
     * Unlike the neighbouring wrappers, fd is passed to native code without the negative check;
     * intConnectMode is one of the SDSC_CONNECT_MODE constants by name.
     */
    public final void SDSCConnectDev(int fd, int intConnectMode){
        synchronized(lock){
            JNISDSCConnectDev(fd, intConnectMode);
            if (errno != 0){
                throw new SDSCException("SDSCConnectDev error", errno);
            }
        }
    }

    private native int JNISDSCDisconnectDev(int fd);

    public final void SDSCDisconnectDev(int fd){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCDisconnectDev error", SDSC_PARAM_ERROR);
            }
            JNISDSCDisconnectDev(fd);
            if (errno != 0){
                throw new SDSCException("SDSCDisconnectDev error", errno);
            }
        }
    }

    private native int JNISDSCGetFirmwareVer(int fd, byte[] bFirmwareVer, int intFirmwareVerLen);

    /**
     * The whole length of bFirmwareVer is passed as its capacity, and the native int result is
     * returned unchanged; a null array throws NullPointerException before the native call.
     */
    public final int SDSCGetFirmwareVer(int fd, byte[] bFirmwareVer){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCGetFirmwareVer error", SDSC_PARAM_ERROR);
            }
            int intResult = JNISDSCGetFirmwareVer(fd, bFirmwareVer, bFirmwareVer.length);
            if (errno != 0){
                throw new SDSCException("SDSCGetFirmwareVer error", errno);
            }
            return intResult;
        }
    }

    private native int JNISDSCResetCard(int fd, byte[] bAtr, int intAtrLen);

    /**
     * Same pattern as SDSCGetFirmwareVer: bAtr.length is passed as the buffer capacity and the
     * native result is returned as is.
     */
    public final int SDSCResetCard(int fd, byte[] bAtr){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCResetCard error", SDSC_PARAM_ERROR);
            }
            int intResult = JNISDSCResetCard(fd, bAtr, bAtr.length);
            if (errno != 0){
                throw new SDSCException("SDSCResetCard error", errno);
            }
            return intResult;
        }
    }

    private native int JNISDSCTransmitEx(int fd, byte[] bCommand, int intCommandLen, int intTimeOutMode, byte[] bOutData, int intOutDataLen);

    public final int SDSCTransmitEx(int fd, byte[] bCommand, int off, int intCommandLen, int intTimeOutMode, byte[] bOutData){
        synchronized(lock){
            // Allocated before the fd check, so a negative intCommandLen throws
            // NegativeArraySizeException ahead of the parameter error.
            byte[] bTempCommand = new byte[intCommandLen];
            if (fd < 0){
                throw new SDSCException("SDSCTransmitEx error", SDSC_PARAM_ERROR);
            }
            // Copies the window bCommand[off, off + intCommandLen) into a zero-based array, for
            // example off 5 and length 4 copies bytes 5 to 8; a range beyond the array throws
            // IndexOutOfBoundsException.
            System.arraycopy(bCommand, off, bTempCommand, 0, intCommandLen);
            // bOutData.length is passed as the output capacity; the returned int is whatever the
            // native call reports.
            int intResult = JNISDSCTransmitEx(fd, bTempCommand, intCommandLen, intTimeOutMode, bOutData, bOutData.length);
            if (errno != 0){
                throw new SDSCException("SDSCTransmitEx error", errno);
            }
            return intResult;
        }
    }

    private native String JNISDSCGetSDKVersion();

    public final String SDSCGetSDKVersion(){
        synchronized(lock){
            // Returned only when errno is zero; the string comes unchanged from native code.
            String strVer = JNISDSCGetSDKVersion();
            if (errno != 0){
                throw new SDSCException("SDSCGetSDKVersion error", errno);
            }
            return strVer;
        }
    }


    ///other function(必选)
    private native int JNISDSCPPS(int fd, byte bRate, byte[] bPPS, int intPPSLen);

    /**
     * bRate is passed through unchanged, together with bPPS and its full length as capacity.
     */
    public final int SDSCPPS(int fd, byte bRate, byte[] bPPS){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCPPS error", SDSC_PARAM_ERROR);
            }
            int intResult = JNISDSCPPS(fd, bRate, bPPS, bPPS.length);
            if (errno != 0){
                throw new SDSCException("SDSCPPS error", errno);
            }
            return intResult;
        }
    }


    private native int JNISDSCGetSDInfo(int fd, byte[] bSDInfo, int intSDInfoLen);

    /**
     * bSDInfo.length is passed as the capacity, and the native result is returned when errno is
     * zero.
     */
    public final int SDSCGetSDInfo(int fd, byte[] bSDInfo){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCGetSDInfo error", SDSC_PARAM_ERROR);
            }
            int intResult = JNISDSCGetSDInfo(fd, bSDInfo, bSDInfo.length);
            if (errno != 0){
                throw new SDSCException("SDSCGetSDInfo error", errno);
            }
            return intResult;
        }
    }

    private native int JNISDSCPutKey(int fd, byte[] bNewSCKey);

    /**
     * Unlike the other buffer wrappers, no length is passed alongside bNewSCKey.
     */
    public final void SDSCPutKey(int fd, byte[] bNewSCKey){
        synchronized(lock){
            if (fd < 0){
                throw new SDSCException("SDSCPutKey error", SDSC_PARAM_ERROR);
            }
            JNISDSCPutKey(fd, bNewSCKey);
            if (errno != 0){
                throw new SDSCException("SDSCPutKey error", errno);
            }
        }
    }
}
