/*
 * Writes a message, encrypted through the inherited writeEncrypted, to a fixed file under the
 * external storage root, or under the app's private files directory when external storage is not
 * mounted.
 */
package app.storage;

import app.util.LogUtils;
import app.util.StorageUtil;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class UtmaFileStore extends FileStore {
	
	 public static void saveUtmaData(Context context,String msg)  {
         String sdcardPath;
         if (!isSdCardMounted()) {
        	 LogUtils.logObject("init save data faile no sd");
        	 sdcardPath = context.getFilesDir()+"";
         }else{
             sdcardPath = StorageUtil.getStorageRoot(context,null)+"";
         }

         String UTMA_PATH = sdcardPath + "/Android/data/aldGame/"+ "UTMA_C.DAT";
         File f = new File(UTMA_PATH);

         // The file is pre-created only when its folder was missing; writeEncrypted creates it
         // otherwise.
         if (!f.getParentFile().exists()){
             f.getParentFile().mkdirs();
             try {
                 f.createNewFile();
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }
         writeEncrypted(msg,UTMA_PATH);
	}
	
}
