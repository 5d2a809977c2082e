/*
 * Provides helpers around the app's external files directory: resolving and creating it, logging
 * its contents with timestamps, copying an asset to a path, extracting a zip beside itself, and
 * deleting a named entry. RDDownloadFile calls extractFolder after a download when unzipping is
 * requested.
 */
package com.example.bbxerge.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RDContext {
	/*取得app外置目录
	 * getExternalFilesDir为：app/Android/data/packagename/xxxx
	 * */
	public static String getAndPrepareSdDir(Context context) {
		try{
			// When external storage is unavailable this call returns null, and the resulting
			// exception is caught so the method returns null.
			String temp = context.getExternalFilesDir(null).getAbsolutePath();
			
			File filedir = new File(temp);
			if (!filedir.exists()) {
				Log.d("test", "filedir " + filedir + " not exist, just create it");
				// mkdir creates only the last level, and its result is not checked.
				filedir.mkdir();
			}
			return filedir.getAbsolutePath();
		}catch (Exception e) {
			return null;
		}
	}
	
	public static void printFolder(Context context) {
		File file = context.getExternalFilesDir(null);
		String[] filelist = file.list();
		for (String string : filelist) {
			File f = new File(file.getAbsolutePath() + "/" + string);
			Log.d("test", string + ":" + f.lastModified());
		}
	}

	/**
	 * path is a full destination file path, not a directory. IOExceptions are logged and
	 * swallowed.
	 */
	public static void copyAssets(Context context, String filename, String path) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			out = new FileOutputStream(path);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + filename, e);
		}
	}

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Copies in 1 KB chunks until read returns -1.
		while ((read = in.read(buffer, 0, 1024)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static boolean extractFolder(String zipFile) { 
		try { 
			File zf = new File(zipFile); 
			ZipFile zipFil = new ZipFile(zf); 
			Enumeration<? extends ZipEntry> entries = zipFil.entries(); 
			ZipEntry entry = null; 
			// Entries are extracted into the directory that holds the zip.
			String rootPath = zf.getParent(); 
			// 解压目标目录的规范路径，用于拦截越出该目录的条目
			String rootDir = new File(rootPath == null ? "" : rootPath).getCanonicalPath();
			// The trailing separator stops a sibling such as ".../files2" from passing the prefix
			// test for ".../files".
			if (!rootDir.endsWith(File.separator)) {
				rootDir += File.separator;
			}
			
			File dstFile = null; 
			while (entries.hasMoreElements()) { 
				entry = entries.nextElement(); 
				String filePath = entry.getName(); 
				dstFile = new File(rootPath, filePath); 
				// An entry whose canonical path leaves rootDir, such as "../x", is skipped without
				// notice.
				if (!dstFile.getCanonicalPath().startsWith(rootDir)) {
					continue;
				}
				dstFile.getParentFile().mkdirs(); 
				if (!entry.isDirectory()) { 
					BufferedInputStream bis = new BufferedInputStream(zipFil.getInputStream(entry));
					byte[] buffer = new byte[2048];
					FileOutputStream fileOut = new FileOutputStream(dstFile);
					BufferedOutputStream bos = new BufferedOutputStream(fileOut, 2048);
					int readCount = 0;
					while ((readCount = bis.read(buffer, 0, 2048)) != -1) { 
						bos.write(buffer, 0, readCount);
					}
					bos.flush();
					bos.close();
					bis.close(); 
				} 
				// Each extracted path gets the extraction time as its timestamp, not the entry's
				// own time.
				dstFile.setLastModified(new Date().getTime());
			} 
			zipFil.close(); 
			return true; 
		} catch (Exception e) { 
			// Any failure, even partway through, returns false and leaves already-written files in
			// place.
			return false; 
		} 
	}
	
	public static void removeSdDirFile(Context context,String name) {
		try{
			File filedir = new File(getAndPrepareSdDir(context) + "/" + name);
			if (filedir.exists()) {
				// File.delete removes only files or empty directories. Its result and any
				// exception are ignored.
				filedir.delete();
			}
		}catch (Exception e) {
		}
	}
}
