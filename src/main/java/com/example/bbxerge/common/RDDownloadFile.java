/*
 * Downloads a URL to a destination file in the background and can extract it as a zip, deleting
 * the archive afterwards. Progress, completion, error and cancellation go to registered listeners
 * on the UI thread. Listeners should be added before execute, because onPreExecute notifies them
 * at start. The background step records failure in resulterror, which onPostExecute reads to
 * choose a toast and a callback.
 */
package com.example.bbxerge.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class RDDownloadFile extends AsyncTask<String, Integer, String> {

	private String url = null;
	private String despath = null;
	private boolean resulterror = false;
	private Context context = null;
	private String title = null;
	private boolean unzip = false;
	/**
	 * Taken from Content-Length; -1 when the server sends none.
	 */
	private int fileLength = 0;
	/**
	 * Duplicates are allowed, and each is notified in the order added.
	 */
	private ArrayList<RDDownloadFileListener> listeners = new ArrayList<RDDownloadFileListener>();

	public RDDownloadFile(Context context, String url, String despath,
			String title) {
		this.url = url;
		this.despath = despath;
		this.context = context;
		this.title = title;
	}

	public void setUnzip(boolean unzip) {
		this.unzip = unzip;
	}

	public void setListener(RDDownloadFileListener listener) {
		listeners.add(listener);
	}

	@SuppressWarnings("resource")
	@Override
	protected String doInBackground(String... params) {
		try {
			// 设置数据源
			URL url = new URL(this.url);
			// This connection is used only to read the length. openStream below opens a second
			// connection for the data.
			URLConnection connection = url.openConnection();
			connection.connect();
			fileLength = connection.getContentLength();
			// 下载
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(despath);
			byte data[] = new byte[1024];
			long total = 0;
			int count = 0;
			while ((count = input.read(data, 0, 1024)) != -1) {
				// On cancel the partial file stays at despath and no extraction happens.
				if (isCancelled())
					break;
				total += count;
				// 更新进度; a response without a length (-1 or 0) reports none
				if (fileLength > 0)
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}

			output.flush();

			output.close();
			input.close();

			if (unzip == true && !isCancelled()) {
				// Extraction writes into despath's parent directory. The archive is deleted
				// whether or not extraction succeeded.
				if (!RDContext.extractFolder(despath)) {
					resulterror = true;
				}
				File file = new File(despath);
				if (!file.delete()) {
					Log.d("test", "delete " + despath + " failed");
				} else {
					Log.d("test", "delete " + despath);
				}
			} else {
				resulterror = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resulterror = true;
		}

		// The result is always null; the outcome travels through resulterror.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("test", "post execute");
		if (isCancelled()) {
			return;
		}

		if (resulterror == true) {
			Toast.makeText(context, "网络不稳定,请再试一次或者在线观看",
					Toast.LENGTH_LONG).show();
			Log.d("test", "rddownloadfile error");
			for (RDDownloadFileListener listener : listeners) {
				listener.onDownloadError(title);
			}
		} else {
			Log.d("test", "rddownloadfile finish");
			Toast.makeText(context, title+"下载完成。",
					Toast.LENGTH_LONG).show();
			for (RDDownloadFileListener listener : listeners) {
				listener.onDownloadFinished(title);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("test", "rddownloadfile start");
		for (RDDownloadFileListener listener : listeners) {
			listener.onDownloadStart();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.d("test", "rddownloadfile cancle");
		for (RDDownloadFileListener listener : listeners) {
			listener.onDownloadCancel();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		for (RDDownloadFileListener listener : listeners) {
			// current is a percentage from 0 to 100, while total is the length in bytes.
			listener.onDownloadProgress(values[0], fileLength);
		}
	}

}
