/*
 * Callbacks that RDDownloadFile invokes for start, percent progress with a byte total, finish,
 * error and cancel.
 */
package com.example.bbxerge.common;

public interface RDDownloadFileListener {
	void onDownloadStart();

	void onDownloadProgress(int current, int total);

	void onDownloadFinished(String title);

	void onDownloadError(String title);

	void onDownloadCancel();

}
