/*
 * Updates the web UI resource package and imports a list of numbered items. updateWebUi reads the
 * stored version, asks the server for a package through requestWebUiPackage, and in one case falls
 * back to a package copied from assets by copyInsideResources; it then unzips the package and
 * saves its version through VersionDao. The constructor fills the static appContext that
 * loadVersion and the DAOs rely on, so an instance must exist before any of them run. The static
 * responseMap is filled by the request or the copy step and is later read by updateWebUi when it
 * saves the version. Results travel as string codes "0", "1", "6" and "9".
 */
package com.cn.solvetec.mobileplatform.net;

import android.content.Context;
import android.os.Handler;

import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.XmlParser;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.b.HttpManager;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.store.UsualDao;
import com.cn.solvetec.mobileplatform.store.VersionDao;
import com.cn.solvetec.mobileplatform.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 客户端序号及名称下载，序号及名称信息xml解析.
 * 
 */
public class WebUiUpdater{
    /**
     * 常用用语版本号的名称.
     */
    public static final String usualSqlVersionName = ResourceUtil2.getString2(R.string.sqlhttpconnect_usual_sql_version_name);
    
    public static String remoteVersion = "";
    
    public static String localVersion = "";
    /**
     * Static, so each new instance replaces the context for all instances and for the static
     * loadVersion.
     */
    private static Context appContext = null;

    /**
     * UI资源包名
     */
    public static final String uiSqlteVersionName = ResourceUtil2.getString2(R.string.sqlhttpconnect_ui_sqlte_version_name);
    /**
     * 当前webui版本
     */
    public static String webUiVersion = "version";
    
    /**
     * HttpResponse返回结果解析后的Map
     */
    public static HashMap<String, String> responseMap = null;

    public int retryCount = 0;

    /**
     * 处理信息的handler.
     */
    public Handler handler = null;

    /**
     * 
     * WebUiUpdater.
     * 
     * @param context
     *            上下文对象
     */
    public WebUiUpdater(Context context, Handler handler) {
        // Sets the shared context that loadVersion, copyInsideResources and importConfigFile use
        // to open their DAOs.
        appContext = context;
        this.handler = handler;
    }

    /**
     * 资源包下载结果
     */
    public class DownloadResult {

        /**
         * Holds "0" when a package was written (file set), "6" after a certificate failure, and
         * "1" or "9" copied from the server's RESPCODE.
         */
        String resCode;
        
        /**
         * Set only together with result code "0".
         */
        File file;

        public String getResCode() {
            return resCode;
        }
        
        public void setFile(File file) {
            this.file = file;
        }
        
        public void setResCode(String resCode) {
            this.resCode = resCode;
        }
        
        
        public File getFile() {
            return file;
        }
    }

    /**
     * 向服务器请求UI资源包并下载
     */
    private DownloadResult requestWebUiPackage(String url, String webUiVersion){
        // Returns null when the response is null, when RESPCODE is not 0, 1 or 9, or on any
        // exception. Otherwise it returns a result whose code tells updateWebUi what happened.
        Document document;
        InputStream input = null;
        FileOutputStream output =  null;
        DownloadResult result =new DownloadResult();
        
        try {
            // Asks for resource type "2" when the config is loaded and "4" otherwise.
            String resType = "2";
            if(!AppConfig.isConfigLoaded()){
    			resType = "4";
    		}

            // Builds the request XML. Every element name comes from string resources, and the text
            // values come from AppConfig and the version argument.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            document = builder.newDocument();

            // 添加请求报文父节点
            Element root = document.createElement(ResourceUtil2
                    .getString2(R.string.changepwdreq_root));
            // 添加业务类型节点
            Element type = document.createElement(ResourceUtil2
                    .getString2(R.string.changepwdreq_type));
            type.appendChild(document.createTextNode(ResourceUtil2
                    .getString2(R.string.sqlhttpconnect_resource)));
            // webUi类型节点
            Element resType0 = document.createElement(ResourceUtil2
                    .getString2(R.string.sqlhttpconnect_res_type));
            resType0.appendChild(document.createTextNode(resType));
            // 添加卡片分类号节点
            Element csn = document.createElement(ResourceUtil2
                    .getString2(R.string.changepwdreq_csn));
            csn.appendChild(document.createTextNode(AppConfig.cardCsn));
            // 添加版本类型节点
            Element wuversionName = document.createElement(ResourceUtil2
                    .getString2(R.string.changepwdreq_version));
            wuversionName.appendChild(document.createTextNode(webUiVersion));
            // 添加分辨率
            Element resolutionName = document.createElement(ResourceUtil2
                    .getString2(R.string.sqlhttpconnect_resolution));
            Logger.debug("SqlHttpConnect", "configUrl.resolution:" + AppConfig.screenResolution);
            resolutionName.appendChild(document.createTextNode(AppConfig.screenResolution));
           
            // 添加到根目录下
            root.appendChild(type);
            // Children are appended in the order type, resource type, card csn, version,
            // resolution, which fixes their order in the request body.
            root.appendChild(resType0);
            root.appendChild(csn);
            root.appendChild(wuversionName);
            root.appendChild(resolutionName);
            // 添加到document上
            document.appendChild(root);
            // The serialized request is posted to AppConfig.getUniformUrl().
            String response = HttpManager.sendRequest(AppConfig.getUniformUrl(), XmlUtil
                    .nodeToString(document));
            Logger.error("SqlHttpConnect", response + "");
            // The certificate-error marker is compared first. String.equals returns false for a
            // null argument, so a null response passes this check and then ends the method with
            // null.
            if(AppState.httpsCerError.equals(response)){
                result.setResCode("6");
                return result;
            }
            if(null == response){
                return null;
            }
            // getBytes uses the platform default charset to turn the response back into bytes for
            // the parser.
            ByteArrayInputStream iputStream = new ByteArrayInputStream(response.getBytes());

            String downUrl = "";

            
            if (null != iputStream) {
                // The parsed response goes into the static responseMap, which updateWebUi later
                // reads for "VERSION".
                responseMap = XmlParser.parse(new InputSource(
                        iputStream));    
                // If RESPCODE is missing, get returns null, the call throws, and the catch below
                // turns that into a null result.
                if (responseMap.get("RESPCODE").equals("0")) {
                    downUrl = responseMap.get("FILEPATH");
                    Logger.debug("SqlHttpConnect","downUrl:" + downUrl);
                    // For an https link, the server certificate is checked before connecting. A
                    // failed check returns code "6" and nothing is downloaded.
                    if(downUrl.startsWith("https")) {
                        boolean b = AppState.verifyServerCert(downUrl);
                        Logger.debug("SqlHttpConnect", "" + b);
                        if (!b) {
                            result.setResCode("6");
                            return result;
                        }
                    }
                    URL url1 = new URL(downUrl);
                    HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                    // Sets a 3000 ms connect timeout only.
                    conn.setConnectTimeout(3000);
                    conn.connect();

                    input = conn.getInputStream();
                    long total = 0;
                    String path = AppConfig.getWebuiZipPath();
                    Logger.error("SqlHttpConnect", "path = " + path);
                    Logger.error("SqlHttpConnect", "" + path);

                    File zipFile = new File(path);
                    // An existing zip is deleted and recreated, so each download starts from an
                    // empty file at AppConfig.getWebuiZipPath().
                    if(zipFile.exists())
                    {
                        Logger.error("SqlHttpConnect", "zipFile exists ,delete And createNewFile");
                        zipFile.delete();
                        zipFile = new File(path);
                        zipFile.createNewFile();
                    }
                    else {
                        Logger.error("SqlHttpConnect", "zipFile is not exists ,createNewFile");
                        zipFile.createNewFile();
                    }
                    output = new FileOutputStream(zipFile,false);

                    byte data[] = new byte[1024];
                    int count;
                    // Copies the body in 1 KB chunks until read returns -1.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    conn.disconnect();
                    // The file is reported with code "0" only after the whole body has been
                    // written and the streams are closed.
                    result.setResCode("0");
                    result.setFile(zipFile);


                    Logger.debug("SqlHttpConnect", "zipFile write end");
                    return result;
                } else {
                    // RESPCODE "1" and "9" are passed through for updateWebUi to act on. Any other
                    // non-zero code returns null.
                    if (responseMap.get("RESPCODE").equals("1")) {
                        result.setResCode("1");
                        return result;
                    } else if (responseMap.get("RESPCODE").equals("9")) {
                        result.setResCode("9");
                        return result;
                    }else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // Parser, network and file errors all end here and fall through to a null result.
            Logger.error("SqlHttpConnect", "" + e);
        }
        return null;
    }


    /**
     * 读取该业务的版本号.
     * 
     * @param type 类型
     * @return
     */
    public static String loadVersion(int type){
        // Stored keys are the DES hex of the type, so the type is encrypted the same way before
        // lookup. The returned version is still encrypted, and callers decrypt it. Needs
        // appContext from the constructor.
        VersionDao dbManager = new VersionDao(appContext);
        String version = dbManager.getVersion(DesCipher.encryptToHex(String.valueOf(type)));
        dbManager.reset();
        return version;
    }

    /**
     * copyInsideRes
     */
    private DownloadResult copyInsideResources() {
        // Copies the package from assets into the web UI zip path and reports it as a successful
        // code "0" download. Returns null if the asset cannot be opened or written.
        Logger.debug("SqlHttpConnect", "copyInsideRes");
        InputStream is =null;
        FileOutputStream fos = null;
        DownloadResult  result =null;
        try {
            String insideUIName = "";
            // Picks solvetec_webui.zip when the config is loaded and solvetec_webuinocard.zip
            // otherwise.
            if(AppConfig.isConfigLoaded()){
            	insideUIName = "solvetec_webui.zip";
            }else{
            	insideUIName = "solvetec_webuinocard.zip";
            }
            is = appContext.getAssets().open(insideUIName);
            File file = new File(AppConfig.getWebuiZipPath());
            // The old zip is deleted and a new one created. Only the results of these calls are
            // logged.
            Logger.error("SqlHttpConnect", "zipdel="+file.delete());
            Logger.error("SqlHttpConnect", "zipcre="+file.createNewFile());
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = is.read(buf)) != -1) {
                fos.write(buf,0,i);
            }
            fos.flush();
           
            // Replaces the server map with one holding only VERSION set to the current
            // webUiVersion, so updateWebUi records the built-in package under the version it last
            // read from the database.
            responseMap = new HashMap<String,String>();
            responseMap.put("VERSION", webUiVersion);
            
            result = new DownloadResult();
            result.setResCode("0");
            result.setFile(file);
           
            Logger.debug("SqlHttpConnect", "******************使用内置资源包******************");
            return result;
        } catch (FileNotFoundException e) {
            Logger.error("SqlHttpConnect", "copyInsideRes FileNotFoundException");
        } catch (IOException e) {
            Logger.error("SqlHttpConnect", "copyInsideRes IOException");
        }finally
        {
            // Runs on every path, including after the successful return, and closes both streams.
            try {
                if(fos != null)
                {
                    fos.close();
                }

                if(is != null)
                {
                    is.close();
                }
            } catch (IOException e) {
                Logger.error("SqlHttpConnect", "copyInsideRes IOException");
            }
            
        }
        return result;
    }

    /**
     * 升级webui
     * @return
     */
    public String updateWebUi() {
        // Type 1 when the config is loaded and 2 otherwise. The same choice is the key for reading
        // and for saving the version.
        int type = AppConfig.isConfigLoaded() ? 1 : 2;
        Logger.error("SqlHttpConnect", " configUrl.isNeedSdCard()?1:2 = " + type);
        // The decrypted stored version becomes the request's version field and the default VERSION
        // used by copyInsideResources.
        webUiVersion = DesCipher.decryptFromHex(loadVersion(AppConfig.isConfigLoaded() ? 1 : 2));
        
        Logger.error("SqlHttpConnect", " web ui version = " + webUiVersion + " is sd card ? =" + AppConfig.isConfigLoaded());

        String webUiPath = AppConfig.getClientConfigDirectory();
        Logger.debug("SqlHttpConnect", "webUIPath:" + webUiPath);
        DownloadResult resFile = null;
        
        // Both branches ask the server. Only when the client config directory is missing does code
        // "1" switch to the built-in package. When the directory exists, "1" returns "true"
        // without unzipping anything.
        if (new File(webUiPath).exists()) {  
            Logger.debug("SqlHttpConnect", "getWebUi_unzip_RootDirectory exist...");
            resFile = requestWebUiPackage(AppConfig.getUniformUrl(), webUiVersion);
        } else { 
            Logger.debug("SqlHttpConnect", "getWebUi_unzip_RootDirectory not exist...");
            resFile = requestWebUiPackage(AppConfig.getUniformUrl(), webUiVersion);
          //返回码为1时使用内置资源包
            if(null != resFile){
                Logger.debug("SqlHttpConnect", "resFile.getResCode:" + resFile.getResCode());
                if("1".equals(resFile.getResCode())){
                    resFile = copyInsideResources();
                }
            }
        }
        // Maps results: "1" gives "true", "0" unzips and saves then gives "true", "9" and "6" pass
        // through, and null, any other code or an exception while unzipping or saving gives
        // "false".
        if (resFile != null) {
            
            if (resFile.getResCode().equals("1")) {
                return "true";
            } else if (resFile.getResCode().equals("0")) {
                
                try {
                   Logger.info("SqlHttpConnect", "zipFile长度  = "+resFile.getFile().length());
                   Logger.error("SqlHttpConnect", "configUrl.webUiFilePath_memory >>>>>>"+AppConfig.getClientConfigDirectory());
                   // Unzips into the parent of the client config directory, so archive paths
                   // resolve relative to that parent.
                   ZipUtils.unzip(AppConfig.getWebuiZipPath(), 
                                  new File(AppConfig.getClientConfigDirectory()).getParent());
                   
                   Logger.error("SqlHttpConnect", "save the version to database......");
                   VersionDao dbManager = new VersionDao(appContext);
                   
                   VersionDao.VersionInfo itemVer = new VersionDao.VersionInfo();
                   // The type and version name are stored as DES hex, matching the key format
                   // loadVersion looks up.
                   itemVer.type = DesCipher.encryptToHex(String.valueOf(AppConfig.isConfigLoaded() ? 1: 2));
                   itemVer.versionName = DesCipher.encryptToHex(uiSqlteVersionName);
                   // The version comes from responseMap: the server's VERSION after a download, or
                   // the old webUiVersion after an asset copy.
                   itemVer.version = DesCipher.encryptToHex(responseMap.get("VERSION"));
                   Logger.error("SqlHttpConnect", "response version==" + responseMap.get("VERSION"));
                   // Updates when a row for this type exists and inserts otherwise, so each type
                   // keeps a single version row.
                   if(dbManager.exists(itemVer.type)){
                       dbManager.update(itemVer, itemVer.type);
                   }else{
                       dbManager.insert(itemVer);
                   }
                   // Reads the row back through loadVersion only to log the saved value.
                   Logger.error("SqlHttpConnect", "version==" + DesCipher.decryptFromHex(loadVersion(AppConfig.isConfigLoaded() ? 1: 2)));
                   Logger.error("SqlHttpConnect", "version saved......");
                   dbManager.reset();
                   return "true";
                   
                } catch (Exception e) {
                    Logger.error("SqlHttpConnect", "" + e);
                }
            } else if (resFile.getResCode().equals("9")) {
                return "9";
            } else if (resFile.getResCode().equals("6")) {
                return "6"; 
            } 
        }
        return "false";
    }

    /**
     * 解析序号及名称信息并保存到数据库.
     * 
     * @param file 下载的配置文件
     * @return 读取信息是否成功
     */
    public boolean importConfigFile(File file) {
        // Reads the version from the XML file, saves it in a record keyed 9999, then saves each
        // item listed in XmlParser.usualItems. Returns false if the file cannot be opened or
        // parsed, or if there are no items.
        InputStream input = null;
        
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            
            if (null == input) {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logger.error("SqlHttpConnect", "-------FileNotFoundException-------");
            return false;
        }

        
        // 解析下载文件并保存内容
        String version = null;
        try {
            // A parse failure returns false before anything is written to the database.
            version = XmlParser.parseVersion(new InputSource(input));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        
        UsualDao dbManager1 = new UsualDao(appContext);
        // The version record is keyed by the DES hex of 9999 and has type 9, and the version is
        // kept in its name field.
        boolean isUpdata = dbManager1.exists(DesCipher.encryptToHex(String
                .valueOf(9999)));
        if (isUpdata) {
            UsualDao.UsualItem item = new UsualDao.UsualItem();
            item.number = DesCipher.encryptToHex(String
                    .valueOf(9999));
            item.name = DesCipher.encryptToHex(version);
            item.url = DesCipher.encryptToHex("");
            item.type = DesCipher.encryptToHex(String.valueOf(9));
            item.isDelete = DesCipher.encryptToHex(String.valueOf(1));
            
            dbManager1.update(item, DesCipher.encryptToHex(String
                    .valueOf(9999)));
        } else {
            UsualDao.UsualItem item = new UsualDao.UsualItem();
            item.number = DesCipher.encryptToHex(String
                    .valueOf(9999));
            item.name = DesCipher.encryptToHex(version);
            item.url = DesCipher.encryptToHex("");
            item.type = DesCipher.encryptToHex(String.valueOf(9));
            item.isDelete = DesCipher.encryptToHex(String.valueOf(1));
            // Only the insert path sets isShow and lastTime. The update above leaves them out of
            // the item.
            item.isShow = DesCipher.encryptToHex(String.valueOf(0));
            item.lastTime = DesCipher.encryptToHex("");
            
            dbManager1.insert(item);
        }
        
        
        dbManager1.reset();
        // The version record is already saved when an empty item list makes this return false.
        if(XmlParser.usualItems.size()<=0) return false;
        
        // 保存序号及名称信息
        UsualDao dbManager = new UsualDao(appContext);
        // Every field is read from the item map by a key taken from string resources, encrypted,
        // and upserted by its encrypted number.
        for (int i = 0; i < XmlParser.usualItems.size(); i++) {
            try {
                UsualDao.UsualItem item = new UsualDao.UsualItem();
                item.number = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_nunmber)));
                item.name = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_name)));
                item.url = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_url)));
                item.type = DesCipher.encryptToHex(String.valueOf(1));
                // lastTime is the current time formatted with the cmbcutils_format pattern.
                item.lastTime = new SimpleDateFormat(ResourceUtil2.getString2(R.string.cmbcutils_format))
                        .format(new Date());
                item.isShow = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_isshow)));
                item.isDelete = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_isdelete)));

                item.picNomal = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_picnormal)));

                item.picPress = DesCipher.encryptToHex(XmlParser.usualItems.get(i)
                        .get(ResourceUtil2.getString2(R.string.sqlhttpconnect_picpress)));

                Logger.error("SqlHttpConnect", XmlParser.usualItems.get(i).get(
                        ResourceUtil2.getString2(R.string.sqlhttpconnect_picpress))
                        + "" + item.picPress);
                
                boolean isUpdate = dbManager.exists(item.number);
                if (isUpdate) {
                    dbManager.update(item, item.number);
                    Logger.error("SqlHttpConnect", "update number:" + item.number);
                } else {
                    dbManager.insert(item);
                    Logger.error("SqlHttpConnect", "insert number:" + item.number);
                }
                dbManager.printName(item.number);
            } catch (Exception e) {
                Logger.error("SqlHttpConnect", "-------替换e.printStackTrace();-------");

            }
        }
        dbManager.reset();
        return true;
    }
}
