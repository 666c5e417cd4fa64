/*
 * Fetches a layout resource archive for a package and unpacks it under
 * /data/data/<package>/ptsdk/. detectResurce reads the stored sign file and requests the layouting
 * URL with that sign. The response handler then either extracts a "ptg"-prefixed body through
 * unzip, using a password from AppModel.getPackageNameV, or streams a plain zip into ".tmp" files.
 * onFinish renames or deletes those ".tmp" files through renameFile and posts CALLGAME to the
 * caller's handler. mPackageName, mVary and mUnzipFailed are instance state shared between
 * detectResurce and its callbacks.
 */
package com.talsavia.ptsdk.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talsavia.ptsdk.model.AppModel;
import com.talsavia.ptsdk.model.AsyncHttp;
import com.talsavia.ptsdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.Header;

/**
 * Description:检测网路资源是否更新
 */
public class CheckResource {
    private static final String PUTAOPATH = "/ptsdk/";
    private static final String PATH = "/data/data/";
    private static final String SIGN = "sign";
    private static final int CALLGAME = 1688;
    private String mPackageName;
    private String mVary;
    /**
     * Set only by the plain-zip branch when reading fails, and read in onFinish to pick between
     * renaming and deleting.
     */
    private boolean mUnzipFailed;

    /**
     * 根据文件更新
     */
    public void detectResurce(final String mPackage, String vary, final Handler xHandler) {

        // A null version becomes an empty string, so neither the URL nor the password derivation
        // gets the text "null" for it.
        String safeVary = (vary == null) ? "" : vary;

        mPackageName = mPackage;
        mVary = safeVary;

        LogUtils.printSimpleLog("PUTAOGAME", PATH + mPackageName + PUTAOPATH + SIGN);
        // readSign returns null when the file is missing or unreadable, and getLayouting then puts
        // the text "null" in the sign parameter.
        String md5 = readSign(PATH + mPackageName + PUTAOPATH + SIGN);

        String url = AppModel.getLayouting(mPackageName, mVary, md5);
        String[] allowedContentTypes = new String[]{"Content-Type", "application/octet-stream"};

        LogUtils.printSimpleLog("PUTAOGAME", "PUTAOGAME " + url);

        // 网络请求
        AsyncHttp.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] byteData) {
                try {
                    // A status other than 200 leaves the body unused, though onFinish still runs.
                    // A body too short for the header reads throws ArrayIndexOutOfBoundsException,
                    // which the outer catch swallows.
                    if (statusCode == 200) {

                        int i;
                        byte[] mByte = new byte[3];
                        for (i = 0; i < mByte.length; i++) {
                            mByte[i] = byteData[i];
                        }

                        String ptgStr = new String(mByte);
                        // A body starting with the three bytes "ptg" carries a rotation count in
                        // byte 3 and the archive from byte 4 on; any other body is read as a plain
                        // zip.
                        if (ptgStr.equals("ptg")) {
                            // The byte is signed, so header values above 127 arrive as negative
                            // counts.
                            int count = byteData[3];
                            String pwd = AppModel.getPackageNameV(mPackageName, mVary, count);

                            byte[] newByte = new byte[byteData.length - 4];
                            for (i = 0; i < newByte.length; i++) {
                                newByte[i] = byteData[i + 4];
                            }

                            // zip4j's ZipFile reads from a file, so the archive is written to disk
                            // first, under the name "zip".
                            File file = new File(PATH + mPackageName + PUTAOPATH + "zip");
                            File parent = file.getParentFile();
                            if (!parent.exists()) parent.mkdirs();

                            try {
                                FileOutputStream fo = new FileOutputStream(file);
                                try {
                                    fo.write(newByte);
                                    fo.flush();
                                } finally {
                                    fo.close();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            String mDestPath = PATH + mPackageName + PUTAOPATH; // 解压文件的copy位置入口
                            // Extracts straight to the final names without ".tmp". A ZipException
                            // from unzip falls to the outer catch and leaves the "zip" file on
                            // disk.
                            unzip(file, mDestPath, pwd);
                            return;

                        } else {
                            ByteArrayInputStream bis = new ByteArrayInputStream(byteData);
                            ZipInputStream zipIn = new ZipInputStream(bis);
                            String mDestPath = PATH + mPackageName + PUTAOPATH; // 解压文件的copy位置入口

                            FileOutputStream fileOut;
                            File file;
                            ZipEntry zipEntry;

                            byte[] buf = new byte[4096];
                            int readedBytes;
                            try {
                                while ((zipEntry = zipIn.getNextEntry()) != null) {
                                    // Each entry gets a ".tmp" suffix so onFinish can rename the
                                    // set only after the whole stream is read; entries whose path
                                    // resolves outside mDestPath are skipped.
                                    file = new File(mDestPath + zipEntry.getName() + ".tmp");
                                    if (!isInsideDir(file, mDestPath)) {
                                        zipIn.closeEntry();
                                        continue;
                                    }
                                    if (!zipEntry.isDirectory()) {
                                        File parent = file.getParentFile();
                                        if (!parent.exists()) parent.mkdirs();
                                        fileOut = new FileOutputStream(file);
                                        try {
                                            while ((readedBytes = zipIn.read(buf)) > 0) {
                                                fileOut.write(buf, 0, readedBytes);
                                            }
                                        } finally {
                                            fileOut.close();
                                        }
                                    } else {
                                        file.mkdirs();
                                    }

                                    // Closing a ByteArrayInputStream has no effect, so the loop
                                    // still reads later entries.
                                    bis.close();
                                    zipIn.closeEntry();
                                }
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                // onFinish drops the partly written .tmp files instead of renaming them
                                mUnzipFailed = true;
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                // Runs once the request ends, whatever the outcome, so the caller's handler always
                // gets CALLGAME; the rename walks the whole ptsdk directory, subfolders included.
                renameFile(PATH + mPackageName + PUTAOPATH, !mUnzipFailed);

                if (xHandler != null) {
                    xHandler.sendEmptyMessage(CALLGAME);
                }
            }
        });
    }

    /**
     * Rejects the whole archive, before anything is extracted, if any entry path resolves outside
     * dest. It sets the password only for encrypted archives and deletes the archive file after
     * extractAll returns.
     */
    public static void unzip(File zipFile, String dest, String passwd) throws net.lingala.zip4j.exception.ZipException {
        ZipFile zFile = new ZipFile(zipFile);
        zFile.setFileNameCharset("utf-8");
        if (!zFile.isValidZipFile()) {
            // 压缩文件不合法,可能被损坏.
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(dest);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();
        }
        if (zFile.isEncrypted()) {
            zFile.setPassword(passwd.toCharArray());
        }
        for (Object header : zFile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            if (!isInsideDir(new File(dest, name), dest)) {
                throw new ZipException("压缩文件条目路径不合法: " + name);
            }
        }
        zFile.extractAll(dest);
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the added separator keeps
     * "/x/ptsdk2" from passing as inside "/x/ptsdk". An IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lines are joined with no separator. A missing file or a read error returns null, while an
     * empty existing file returns "".
     */
    private String readSign(String path) {
        String content = "";
        String line;
        File readFile = new File(path);
        if (readFile.exists()) {
            try {
                InputStreamReader read = new InputStreamReader(new FileInputStream(readFile));
                BufferedReader reader = new BufferedReader(read);
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
                read.close();
                return content;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Recurses into subdirectories. A name containing ".tmp" is deleted, or renamed by cutting at
     * its last dot, so "a.png.tmp" becomes "a.png". listFiles returns null for a missing
     * directory, and the exception that follows is caught below.
     */
    private void renameFile(String mPackage, boolean keep) {

        File fileDir = new File(mPackage);
        File[] fileArray = fileDir.listFiles();
        try {
            for (int i = 0; i < fileArray.length; i++) {
                File oldfile = fileArray[i];
                String name = oldfile.getName();
                if (oldfile.isDirectory()) {
                    renameFile(oldfile.getPath(), keep);
                } else if (name.contains(".tmp")) {
                    if (!keep) {
                        oldfile.delete();
                        continue;
                    }
                    String temName = name.substring(0, name.lastIndexOf("."));
                    File newFile = new File(oldfile.getParent() + "/" + temName);
                    oldfile.renameTo(newFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise reports
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }


}
