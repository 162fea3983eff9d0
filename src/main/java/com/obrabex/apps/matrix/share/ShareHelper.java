/*
 * Starts system share intents (ACTION_SEND) for plain text, for an image uri, and for an image uri
 * with text. Each variant wraps the intent in a titled chooser unless the title is empty, and
 * shows a toast if starting it throws. A resource image is first decoded, compressed to PNG in
 * memory and written to external storage. The path of that written file then becomes the uri that
 * is shared.
 */
package com.obrabex.apps.matrix.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ShareHelper {
    
    /**
     * 分享文本
     */
    public static void shareText(Activity activity,String content,String dialogTitle){
        // Any exception while starting the activity, such as no activity matching the intent, is
        // caught and shown as a toast instead of escaping to the caller.
        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            
            // A null or empty title sends the intent as is, so the system resolves a handler;
            // otherwise createChooser shows a picker dialog with that title.
            if(TextUtils.isEmpty(dialogTitle)){
                activity.startActivity(shareIntent);
            }else{
                activity.startActivity(Intent.createChooser(shareIntent, dialogTitle));
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * 分享图片
     */
    private static void shareImage(Activity activity,Uri imgUri,String dialogTitle){
        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The receiving app reads the image content through the uri passed in EXTRA_STREAM.
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            
            if(TextUtils.isEmpty(dialogTitle)){
                activity.startActivity(shareIntent);
            }else{
                activity.startActivity(Intent.createChooser(shareIntent, dialogTitle));
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * 分享图片
     */
    private static void shareImage(Activity activity,int imgResId,String dialogTitle){
        // A null path means storage was not mounted or writing failed, and control falls through
        // to the toast below.
        String imgPath      = saveDrawableToSDCard(activity,imgResId);
        
        if(imgPath != null){
            // The value is a plain absolute path, so it becomes a file:// uri.
            Uri imgUri          = Uri.fromFile(new File(imgPath));
            
            if(imgUri != null){
                shareImage(activity,imgUri,dialogTitle);
                return;
            }
        }
        
        Toast.makeText(activity, "获取图片资源失败", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 分享图片与文本
     */
    private static void shareMultiple(Activity activity,Uri imgUri,String content,String dialogTitle){
        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT    , content);
            
            if(TextUtils.isEmpty(dialogTitle)){
                activity.startActivity(shareIntent);
            }else{
                activity.startActivity(Intent.createChooser(shareIntent, dialogTitle));
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * Writes the resource as a PNG under the external storage directory at
     * data/<package>/share/<millis>.png and returns its absolute path, or null on any failure.
     */
    private static String saveDrawableToSDCard(Activity activity,int drawableId){
        String ret                          = null;
        String tag                          = "ShareHelper";
        String sdcardState                  = Environment.getExternalStorageState();
        
        // This check comes before decoding, so nothing is decoded or written when the storage is
        // not mounted.
        if(!sdcardState.equals(Environment.MEDIA_MOUNTED)){
            
            Log.e(tag, "share failed , sdcard is not available !");
            return ret;
        }
        
        Bitmap bitmap                       = BitmapFactory.decodeResource(
                activity.getResources(), drawableId);
        ByteArrayOutputStream baos      = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the whole image is held in
        // memory before it is copied to the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream inputStream         = new ByteArrayInputStream(baos.toByteArray());
        // For package com.example the directory is <external storage>/data/com.example/share.
        File sdcardFile                     = new File(Environment.getExternalStorageDirectory(), 
                "data/" + activity.getPackageName() + "/share");
        // If the directory cannot be created, opening the stream below throws and the catch branch
        // returns null.
        sdcardFile.mkdirs();
        // Naming the file by current milliseconds gives calls made in different milliseconds
        // separate files.
        File file                           = new File(sdcardFile.getAbsolutePath(), 
                String.valueOf(System.currentTimeMillis()) + ".png");
        OutputStream outputStream         = null;
        
        try{
            outputStream          = new FileOutputStream(file);
            byte[] buffer               = new byte[1024];
            int len                     = 0;
            
            // Copies the data in chunks of up to 1024 bytes until read returns -1 at the end of
            // the data.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // The path is set only after every byte has been written and the stream closed.
            ret                       = file.getAbsolutePath();
            
            return ret;
        }catch(Exception e){
            
            // Close errors are ignored, and the partial file is deleted so no truncated image is
            // left behind.
            if(outputStream != null){
                try{
                    outputStream.close();
                }catch(Exception e2){
                    
                }
            }
            
            file.delete();
            ret                       = null;
        }
        
        return ret;
    }
}
