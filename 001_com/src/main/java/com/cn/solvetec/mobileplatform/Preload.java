/*
 * Fills config.assetCache with text: the jQuery asset from the app's assets, and every file in a
 * given directory. Each entry is stored as a UTF-8 string, or as the marker "error" when reading
 * fails or returns nothing.
 */
package com.cn.solvetec.mobileplatform;

import com.cn.solvetec.Util.config;
import com.cn.solvetec.Util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Preload extends doCardAction {

	private String readFile(File file){
		try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read, so the content is
            // whatever that one read returns.
            byte [] buffer=new byte[in.available()];
            in.read(buffer);
            in.close();
            String result = new String(buffer, "UTF-8");
            if(result!=null&&!result.equals(""))
            	return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "error";
	}

	private String readAsset(String filename){
		try {
			InputStream in=getResources().getAssets().open(filename);
			byte [] buffer=new byte[in.available()];
            in.read(buffer);
            in.close();
            String result = new String(buffer, "UTF-8");
            if(result!=null&&!result.equals(""))
            	return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "error";
	}
	
	public void loadJquery() {
		Logger.debug("Preload", "loadRes>>>JqueryStr--->"+config.assetCache.get(config.jqueryFile));
		// A cached "error" entry is replaced by a fresh read, so a failed load is retried on the
		// next call, while a good entry is kept.
		if(!config.assetCache.containsKey(config.jqueryFile))
			config.assetCache.put(config.jqueryFile, readAsset(config.jqueryFile));
		else if(config.assetCache.get(config.jqueryFile).equals("error")){
			config.assetCache.remove(config.jqueryFile);
			config.assetCache.put(config.jqueryFile, readAsset(config.jqueryFile));
		}
	}

	public void loadWebRes(String jsonUrl) {
		Logger.debug("Preload", "LoadWebRes");
		File file=new File(jsonUrl);
		if(file.exists()){
			// Only direct children are read, each keyed by its bare file name, which replaces any
			// cache entry with the same name.
			File []fileList=file.listFiles();
			if(fileList!=null && fileList.length>0){
				for (int i = 0; i < fileList.length; i++) {
					String name=fileList[i].getName();
					config.assetCache.put(name, readFile(fileList[i]));
					Logger.error("Preload", "name = "+name);
				}
			}
		}
	}
}
