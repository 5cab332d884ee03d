/*
 * Stores a string on disk in AesCipher's packed encrypted format and reads it back. writeEncrypted
 * and readDecrypted both call ensureFileExists first, so missing parent folders and the file exist
 * before the writer or reader opens it. isSdCardMounted reports whether external storage is
 * mounted, with any exception counted as not mounted.
 */
package app.storage;

import android.os.Environment;

import app.crypto.AesCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileStore {
	
	public static boolean isSdCardMounted() {
	    boolean ok =  false;
	    try {
	    	String externalStorageState = Environment.getExternalStorageState();
	        if(externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
	            ok =  true;
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
	    return ok;
	}

	// 创建目录和文件；结果始终为false
	public static boolean ensureFileExists(String filePath){
	    boolean ok = false;
	    try {

	        // Keeps everything up to and including the last slash, e.g. "/a/b/c.dat" gives
	        // "/a/b/".
	        String dirPath = filePath.substring(0, filePath.lastIndexOf("/")+1);
	        File file = new File(dirPath);

	        if(!file.exists() || !file.isDirectory()) file.mkdirs();

	        file = new File(filePath);
	        if(!file.exists() && !file.isFile()) file.createNewFile();

	    }catch (Exception e) {
	        e.printStackTrace();
	        ok = false;
	    }

	    return ok;

	}
	
	public static boolean writeEncrypted(String data, String filePath) {
	    boolean ok = false;
	    ensureFileExists(filePath);
	    // false opens the file for overwrite, so each call replaces the old contents with a fresh
	    // packed string under a new random key.
	    try (FileWriter fw = new FileWriter(new File(filePath),false)) {
	        AesCipher aesCipher = new AesCipher();

	        fw.write(aesCipher.encryptPacked(data));
	        fw.flush();
	        ok = true;
	    }catch (Exception e) {
	        e.printStackTrace();
	        ok = false;
	    }

	    return ok;

	}
	
	public static String readDecrypted(String filePath) {
	    String content = null;
	    ensureFileExists(filePath);
	    try (BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)))) {
	        StringBuffer sb = new StringBuffer();
	        String text = null;
	        while ((text = reader.readLine()) != null) sb.append((text));
	        // readLine drops line breaks and lines are joined without separators, matching the
	        // single-line packed text that writeEncrypted writes.
	        content = sb.toString();
	        // An empty file returns "" without decrypting; any read or unpacking exception returns
	        // null.
	        if(content !=null && !content.equals("")){

	            AesCipher aesCipher = new AesCipher();
	            content = aesCipher.decryptPacked(content);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        content = null;
	    }

	    return content;

	}
	
}
