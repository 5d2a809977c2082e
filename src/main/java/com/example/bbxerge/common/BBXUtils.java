/*
 * Builds paths in the app's external files directory, lists the .mp4 names stored there, pulls
 * file names out of paths, and deletes a video together with its .png image. Each storage helper
 * falls back to internal storage and shows a toast when external storage is unavailable.
 * getDocFilePath and getDownloadFilePath run identical code. deleteVideoFile resolves both of its
 * names through getDownloadFilePath before removing them.
 */
package com.example.bbxerge.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBXUtils {
	public static String getDocFilePath(Context context, String filename) {
		String filespath;
		File filesDir = context.getExternalFilesDir("");
		if (filesDir == null) {
			// 外置存储不可用时退回内部目录
			filesDir = context.getFilesDir();
			Toast.makeText(context, "请插入SD卡。", Toast.LENGTH_LONG).show();
		}
		// Plain concatenation, so a filename that contains "/" points into a subdirectory.
		filespath = filesDir.getAbsolutePath() + "/" + filename;

		return filespath;
	}

	public static String getDownloadFilePath(Context context, String filename) {
		String filespath;
		File filesDir = context.getExternalFilesDir("");
		if (filesDir == null) {
			// 外置存储不可用时退回内部目录
			filesDir = context.getFilesDir();
			Toast.makeText(context, "请插入SD卡。", Toast.LENGTH_LONG).show();
		}
		filespath = filesDir.getAbsolutePath() + "/" + filename;

		return filespath;
	}

	public static List<String> getDownloadVideolist(Context context) {
		List<String> filesname = new ArrayList<>();
		File filesDir = context.getExternalFilesDir("");
		if (filesDir == null) {
			// 外置存储不可用时退回内部目录
			filesDir = context.getFilesDir();
			Toast.makeText(context, "请插入SD卡。", Toast.LENGTH_LONG).show();
		}
		for (File file : filesDir.listFiles()) {
			String str = file.toString();
			String[] strary = str.split("/");
			// The last path segment is the bare name.
			String truefile = strary[strary.length - 1];
			// Matches ".mp4" anywhere in the name, so "a.mp4.part" is listed too.
			if (truefile.contains(".mp4")) {
				filesname.add(truefile);
			}
		}
		return filesname;
	}

	public static String getFileName(String pathandname) {
		// The leading "/" guarantees lastIndexOf finds a slash, so a bare name comes back whole;
		// for "dir/a.mp4" it gives "/dir/a.mp4", start=4, result "a.mp4".
		String string = "/" + pathandname;
		int start = string.lastIndexOf('/');
		int end = string.length();
		string = string.substring(start + 1, end);
		return string;
	}

	public static String getFileNameWithoutExtension(String filePath) {
		String fileName = getFileName(filePath);
		// Only the last dot is cut, so "x.tar.gz" gives "x.tar".
		int filePosi = fileName.lastIndexOf(".");
		if (filePosi < 0)
			return fileName;
		return fileName.substring(0, filePosi);
	}

	/** 删除单个文件
	 * @param filePath$Name 要删除的文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	private static boolean deleteSingleFile(Context context, String filePath$Name) {
		File file = new File(filePath$Name);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath$Name + "成功！");
				return true;
			} else {
				// Success is only logged, while either failure shows a toast to the user.
				Toast.makeText(context, "删除单个文件" + filePath$Name + "失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(context, "删除单个文件失败：" + filePath$Name + "不存在！", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * vroot is a base name without extension. Both files are tried independently, so each missing
	 * one raises its own toast, and the results are ignored.
	 */
	public static void deleteVideoFile(Context context, String vroot) {
		String imgroot = vroot + ".png";
		vroot += ".mp4";

		String imgpath = getDownloadFilePath(context, imgroot);
		String videopath = getDownloadFilePath(context, vroot);

		deleteSingleFile(context, imgpath);
		deleteSingleFile(context, videopath);
	}
}
