/*
 * Loads named resources, looking first in an external per-package directory and falling back to
 * the app's assets. getResourceFilePath builds both paths from GlobalData prefixes. Each public
 * loader (bitmap, reader, stream) calls it for the external path and, when needed, again for the
 * assets path. Failures are printed and turned into null, so callers must check the result. The
 * caller owns any reader or stream handed back and must close it.
 */
package com.talsavia.ptsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talsavia.ptsdk.core.common.GlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils {

  private final static String TAG = "ResourceUtils";

  public static Bitmap getResourceBitmap(Context context, String fileName) {
    Bitmap btmp = null;
    btmp = getExternalBitmap(context, fileName);
    // A file that exists but fails to decode also gives null here, so it falls through to assets
    // as well.
    if (btmp != null) {
      LogUtils.printSimpleLog(TAG, "[" + fileName + "] Use external resource");
    } else {
      btmp = getAssetsBitmap(context, fileName);
      LogUtils.printSimpleLog(TAG, "[" + fileName + "] Use assets resource");
    }
    return btmp;
  }
  
  private static Bitmap getExternalBitmap(Context context, String fileName) {
    Bitmap btmp = null;
    String filePath = getResourceFilePath(context, fileName, true);
    File file = new File(filePath);
    // Checking existence first keeps a missing file away from decodeFile; the result is null when
    // the file is absent or cannot be decoded.
    if (file.exists()) {
      btmp = BitmapFactory.decodeFile(filePath);
    }
    return btmp;
  }
  
  private static Bitmap getAssetsBitmap(Context context, String fileName) {
    Bitmap btmp = null;
    String filePath = getResourceFilePath(context, fileName, false);
    InputStream dtStream = null;
    try {
      dtStream = context.getAssets().open(filePath);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // If the open failed, dtStream is still null and the method returns null without decoding.
    if(dtStream != null) {
      btmp = BitmapFactory.decodeStream(dtStream);
      // The stream is closed here because the decoded bitmap no longer needs it.
      try {
        dtStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    return btmp;
  }
  
  /**
   * 
   * @param context
   * @param fileName
   * @param isExternalPath  true:查找外部路径，false:查找assets内路径
   * @return
   */
  private static String getResourceFilePath(Context context, String fileName, boolean isExternalPath) {
    String filePath = "";
    if (isExternalPath) {
      // For fileName "a.png", the external path is RES_EXTERNAL_PATH + package name + "/" +
      // RES_ASSETS_PATH + "a.png", and the assets path is RES_ASSETS_PATH + "a.png". The external
      // copy therefore mirrors the assets layout under a per-package folder.
      filePath = GlobalData.RES_EXTERNAL_PATH + context.getPackageName() + "/" + GlobalData.RES_ASSETS_PATH + fileName;
    } else {
      filePath = GlobalData.RES_ASSETS_PATH + fileName;
    }
    return filePath;
  }
  
  public static BufferedReader getResourceReader(Context context, String fileName) {
    BufferedReader br = null;
    // 先查找外部存储的文件
    String filePath = getResourceFilePath(context, fileName, true);
    File file = new File(filePath);
    // Unlike getResourceBitmap, an external file that exists but cannot be opened leaves br null,
    // and assets are not tried.
    if (file.exists()) {
      try {
        br = new BufferedReader(new FileReader(filePath));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      LogUtils.printSimpleLog(TAG, "[" + fileName + "] Use external resource, return=" + br);
    } else {
      // 终端内的文件不存在，则到assets中查找
      filePath = getResourceFilePath(context, fileName, false);
      InputStream ins;
      try {
        ins = context.getAssets().open(filePath);
        InputStreamReader insReader = new InputStreamReader(ins);
        // The returned reader wraps the open asset stream, so closing the reader also closes the
        // asset.
        br = new BufferedReader(insReader);
      } catch (IOException e) {
        e.printStackTrace();
        // Returns null when the asset is missing or cannot be opened.
        return null;
      }
      LogUtils.printSimpleLog(TAG, "[" + fileName + "] Use assets resource, return=" + br);
    }
    return br;
  }
  
  public static InputStream getResourceStream(Context context, String fileName) {
    InputStream is = getExternalStream(context, fileName);
    if (is != null) {
      LogUtils.printSimpleLog(TAG, "[" + fileName + "] Use external resource");
    } else {
      is = getAssetsStream(context, fileName);
      LogUtils.printSimpleLog(TAG, "[" + fileName + "] Use assets resource");
    }
    return is;
  }
  
  private static InputStream getExternalStream(Context context, String fileName) {
    InputStream fis = null;
    String filePath = getResourceFilePath(context, fileName, true);
    File file = new File(filePath);
    // An existing file that cannot be opened yields null, and getResourceStream then tries assets.
    if (file.exists()) {
      try {
        fis = new FileInputStream(file);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return fis;
  }
  
  private static InputStream getAssetsStream(Context context, String fileName) {
    InputStream dtStream = null;
    String filePath = getResourceFilePath(context, fileName, false);
    try {
      dtStream = context.getAssets().open(filePath);
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    // Null when the asset cannot be opened; otherwise the caller must close the stream.
    return dtStream;
  }
  
}
