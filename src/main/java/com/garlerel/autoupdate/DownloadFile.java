package com.garlerel.autoupdate;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends Thread{

	private VersionDownloadHandler handler;
	private String urlDownload;
	private String fileName;
	private Context context;
	private int fileSize;
	
	protected DownloadFile(Context context,String urlDownload,VersionDownloadHandler handler){
		this.context = context;
		this.urlDownload = urlDownload;
		this.handler = handler;
		
		int index = urlDownload.lastIndexOf("/");
		if(index!=-1){
			fileName = urlDownload.substring(index+1);
		}else{
			fileName = "auto.apk";
		}
	}
	
	@Override
	public void run() {
		File tempfile = null;
		InputStream is = null;
		FileOutputStream output = null;
		String tempPath = null;
		try {
			URL myURL = new URL(urlDownload);
	        HttpURLConnection conn = (HttpURLConnection)myURL.openConnection();
	        conn.connect();
	        is = conn.getInputStream();
	        fileSize = conn.getContentLength();
	        if(fileSize<=0){
	        	throw new RuntimeException("文件未知大小");
	        }
	        if(is==null){
	        	throw new RuntimeException("stream is null");
	        }
	        String mainPath = getMainPath();
	        if(mainPath!=null){
				tempfile = new File(getMainPath(),fileName + "_"+System.currentTimeMillis() + ".temp");
				tempPath = tempfile.getAbsolutePath();
				output = new FileOutputStream(tempfile);
				byte buffer[] = new byte[1024];
	            int downLoadFileSize = 0;  
	        	while (true) {
					int numread = is.read(buffer);
					if (numread <= 0)
						break;
					output.write(buffer, 0, numread);
					//已下载文件大小  
					downLoadFileSize += numread;
					Message msg = handler.obtainMessage();
					msg.what = VersionDownloadHandler.INCREASE_PROGRESS;
	                msg.arg1 = (int) (downLoadFileSize * 100L / fileSize);
	                msg.sendToTarget();
	        	}
	        }else{
	        	Message msg = handler.obtainMessage();
				msg.what = VersionDownloadHandler.DOWNLODAD_FAIL;
				msg.sendToTarget();
	        }
		}catch (Exception e) {
            //下载出错，提示信息（临时文件已建时由 finally 提示，只提示一次）
            if (tempfile == null) {
                Message msg = handler.obtainMessage();
                msg.what = VersionDownloadHandler.DOWNLODAD_FAIL;
                msg.sendToTarget();
            }
            e.printStackTrace();
            
            if(tempPath != null){
	        	File myFile = new File(tempPath);  
	            if (myFile.exists()) {
	            	myFile.delete();
	            }
            }
        } finally{
        	
        	if (tempfile != null) {
	        	if(fileSize == tempfile.length()){
	        		File file = new File(getMainPath()+"/"+fileName);
	        		if(file.exists()){
	        			file.delete();
	        		}
	        		tempfile.renameTo(file);
	            	Message msg = handler.obtainMessage();
		        	msg.what = VersionDownloadHandler.FINISHED_PROGRESS;
		        	msg.obj = file.getAbsolutePath();
		        	msg.sendToTarget();
	            	
	        	}else{
	        		if(tempfile.exists()){
	        			tempfile.delete();
	        		}
	        		
	            	Message msg = handler.obtainMessage();
		        	msg.what = VersionDownloadHandler.DOWNLODAD_FAIL;
		        	msg.sendToTarget();
	        	}
        	}
        	
        	if (is!=null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (output!=null) {
    			try {
    				output.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
		}
        
	}

	private String getMainPath(){
		boolean saveSdCard =Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(saveSdCard){
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			return null;
		}    
	}

}
