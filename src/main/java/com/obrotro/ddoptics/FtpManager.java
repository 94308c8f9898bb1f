/*
 * Keeps one FTP session and the state of a remote file browser: a single shared FTPClient, the
 * listing of the current remote directory split into directories and files, a stack of path
 * segments for going back, and the items picked for a later move or copy. Most public methods wrap
 * an operation in an FtpTask, whose doInBackground makes the FTP calls off the UI thread and whose
 * onResult either refreshes the listing or sends a message to the browser's handler. downloadItem,
 * deleteItem and moveItem instead call the client directly on the calling thread. The other calls
 * assume connect has logged in, and getInstance is the only way to obtain the object.
 */
package com.obrotro.ddoptics;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.beringoptics.xeye.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import java.time.Duration;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpManager {
	final String tag = this.getClass().getName();
	
	static final String separator = File.separator;
	/**
	 * Starts as ISO-8859-1 and is replaced in the constructor by the client's control encoding. It
	 * is used to re-decode listed names and to re-encode upload names.
	 */
	private static String encoding = "ISO-8859-1";
	/**
	 * Local staging directory on external storage, where copyFile keeps a remote file between
	 * downloading it and storing it again.
	 */
	private static final String TEMP_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/_temp";
	/**
	 * Set by the change_path task when the new directory holds at least one media file; populate
	 * is then skipped and onResult sends message 4 instead of 1.
	 */
	public static boolean containsMedia = false;
	private static FtpManager instance = null;
	LookbackActivity lookback;
	FtpBrowserActivity2 browser;
	/**
	 * Rebuilt by getItems with directories first, then files; the positions given to openItem,
	 * downloadItem and deleteItem index into it, so they refer to the last getItems call.
	 */
	private List<FileItem> items = new ArrayList<FileItem>();
	private List<FileItem> dirs = new ArrayList<FileItem>();
	private List<FileItem> files = new ArrayList<FileItem>();
	/**
	 * Holds the separator first, then one "name/" entry per entered directory, so joining the
	 * entries in order gives an absolute path such as "/A/B/". resetPath and onBack never leave it
	 * without the root entry.
	 */
	private List<String> pathStack = new ArrayList<String>();
	/**
	 * Filled by collectSelectedForCopy or collectSelectedForMove and read later by moveOrCopy,
	 * after the user may have moved to another directory.
	 */
	private List<FileItem> selected = new ArrayList<FileItem>();
	/**
	 * Static, so RenameClickListener uses the same connection through FtpManager.client.
	 */
	static FTPClient client = null;

	/**
	 * The encoding is read from a freshly created client, so it is the control encoding FTPClient
	 * starts with and not anything negotiated later.
	 */
	private FtpManager() {
		pathStack.add(separator);
		client = new FTPClient();
		encoding = client.getControlEncoding();
	}
	public static synchronized FtpManager getInstance() {
		if (instance == null) {
			instance = new FtpManager();
		}

		return instance;
	}
	public void bindBrowser() {
		browser = FtpBrowserActivity2.instance;
	}
	public void bindLookback() {
		lookback = LookbackActivity.instance;
	}
	/**
	 * Returns the same list object on every call, cleared and refilled, so a caller that holds it
	 * sees it change on the next call.
	 */
	public List<FileItem> getItems() {
		if (items.size() > 0) {
			items.clear();
		}
		items.addAll(dirs);
		items.addAll(files);
		return items;
	}
	/**
	 * Lists the working directory as it is, without changing it; onResult then sends message 1 to
	 * the browser.
	 */
	public void refresh() {
		FtpTask task = new FtpTask(browser);
		task.execute(new String[] { "start_path" });
	}
	/**
	 * path is either absolute, from onBack or resetPath, or a single "name/" relative to the
	 * working directory, from enterDirectory.
	 */
	private void changePath(String path) {
		FtpTask task = new FtpTask(browser);
		task.execute(new String[] { "change_path", path });
	}
	/**
	 * Each local path is uploaded into the server's current working directory, read when the task
	 * runs.
	 */
	public void upload(ArrayList<String> path) {
		FtpTask task = new FtpTask(browser);
		task.setUploadPaths(path);
		task.execute(new String[] { "upload_file" });
	}
	/**
	 * savePath is a local directory; the files sent are the adapter's checked items at the time
	 * the task runs.
	 */
	public void download(String savePath) {
		FtpTask task = new FtpTask(browser);
		task.execute(new String[] { "download_file", savePath });
	}
	public void delete() {
		FtpTask task = new FtpTask(browser);
		task.execute(new String[] { "delete_file" });
	}
	/**
	 * Runs with the lookback context; onResult has no case for this flag, so no refresh follows.
	 */
	public void deleteRemote(String name) {
		FtpTask task = new FtpTask(lookback);
		task.execute(new String[] { "delete_file_in_preview", name });

		Log.e(tag, "DELETE_FILE_IN_PREVIEW,name" + name);
	}
	/**
	 * Copies the checked items of the current listing into selected. The false returned here, like
	 * the true from collectSelectedForMove, is fixed and says nothing about the outcome.
	 */
	public boolean collectSelectedForCopy() {
		if (selected.size() > 0) {
			selected.clear();
		}
		for (FileItem item : items) {
			if (item.isChecked()) {
				selected.add(item);
			}
		}
		return false;
	}
	/**
	 * selected must be non-empty, or get(0) throws. The source directory is the path recorded for
	 * the first selected item when it was listed, and the destination is the current working
	 * directory, so the user collects items, moves to the target directory, and then calls this.
	 * For example, items listed in "/A" with the server now in "/B" give the args "/A" and "/B/",
	 * and the task appends a separator to the first.
	 */
	public void moveOrCopy(boolean isMove) {
		String destPath = selected.get(0).getPath();
		if (isMove) {
			FtpTask task = new FtpTask(browser);
			task.setSelectedItems((ArrayList<FileItem>) selected);
			task.execute(new String[] { "move_file", destPath, currentPath() });

		} else {
			FtpTask task = new FtpTask(browser);
			task.setSelectedItems((ArrayList<FileItem>) selected);
			task.execute(new String[] { "copy_file", destPath, currentPath() });
		}

	}
	public boolean collectSelectedForMove() {
		if (selected.size() > 0) {
			selected.clear();
		}
		for (FileItem item : items) {
			if (item.isChecked()) {
				selected.add(item);
			}
		}
		return true;
	}
	/**
	 * True whenever the shared client object exists, which the constructor ensures; it does not
	 * query the socket.
	 */
	public boolean isConnecting() {
		return client != null;
	}
	/**
	 * args are host, port, user and password in that order; args[1] must parse as an int.
	 */
	public boolean connect(String... args) {
		boolean islogin = false;
		try {
			client.setConnectTimeout(20000);
			client.connect(args[0], Integer.parseInt(args[1]));
			int reply = client.getReplyCode();
			// args[2] and args[3] are the user and the password.
			if (FTPReply.isPositiveCompletion(reply) && client.login(args[2], args[3])) {
				// Connect, socket, data and default timeouts are all 20000 ms; the control channel
				// is kept alive for 500 s during long transfers.
				client.setSoTimeout(20000);
				client.setDataTimeout(Duration.ofMillis(20000));
				client.setDefaultTimeout(20000);
				client.setControlKeepAliveTimeout(Duration.ofSeconds(500L));
				client.setFileType(FTP.BINARY_FILE_TYPE);
				client.setFileTransferMode(FTP.BINARY_FILE_TYPE);
				// 15 * 1024 * 1024 = 15728640 bytes of transfer buffer.
				client.setBufferSize(15 * 1024 * 1024);
				// In passive mode the client opens each data connection to the server.
				client.enterLocalPassiveMode();
				client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
				islogin = true;
			} else {
				// A rejected reply or login closes the socket, so a failed attempt leaves nothing
				// open. I/O failures are only logged; the result is then false.
				client.disconnect();
			}
		} catch (SocketException e) {
			Log.e(tag, "ftp connect error");
		} catch (IOException e) {
			Log.e(tag, "ftp login fail");
		}
		return islogin;
	}
	/**
	 * Replaces dirs and files with the given listing; getItems later merges them.
	 */
	private void populate(FTPFile[] ftpFiles) {
		if (dirs.size() > 0)
			dirs.clear();
		if (files.size() > 0)
			files.clear();
		for (FTPFile ftpFile : ftpFiles) {
			FileItem item = new FileItem();
			String name = ftpFile.getName();
			try {
				// The name's bytes in the control encoding are reinterpreted as GBK for display,
				// while remoteName keeps the server's form for later commands.
				name = new String(name.getBytes(encoding), "GBK");
			} catch (UnsupportedEncodingException e1) {
				Log.e(tag, "Encoding Erroe= " + e1.getMessage());
			}
			item.setFileName(name);
			item.setRemoteName(ftpFile.getName());

			try {
				// Records the working directory at listing time, one server query per entry;
				// downloads and renames build remote paths from it.
				item.setPath(client.printWorkingDirectory());
			} catch (IOException e) {
				Log.e(tag, "get ftpFile path fail " + e.getMessage());
			}
			item.setDirectory(ftpFile.isDirectory());

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = ftpFile.getTimestamp().getTime();
			String lastModifyDate = String.valueOf(df.format(date));
			item.setDate(lastModifyDate);

			item.setFtpFile(ftpFile);
			// Directories get an empty size string; files get their byte count in decimal.
			if (ftpFile.isDirectory()) {
				item.setSize("");
				dirs.add(item);

			} else {
				item.setSize(String.valueOf(ftpFile.getSize()));
				files.add(item);
			}
		}
	}
	/**
	 * If a client exists, logout and disconnect run in a DisconnectTask so no network call happens
	 * on the calling thread.
	 */
	public void disconnect() {
		if (client == null) {
			return;
		}
		DisconnectTask task = new DisconnectTask();
		task.execute(new Void[] {});
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onBack();
	}
	/**
	 * At the root entry it disconnects and finishes whichever activities are bound. Otherwise it
	 * drops the last segment and changes to the joined rest: ["/", "A/", "B/"] becomes ["/",
	 * "A/"], giving "/A/". It returns false in every case.
	 */
	public boolean onBack() {
		boolean isConsume = false;
		int size = pathStack.size();
		Log.e(tag, "onKeyBackEvent1" + pathStack);
		if (size <= 1) {
			disconnect();
			if (browser != null)
				browser.finish();
			if (lookback != null)
				lookback.finish();

		} else {
			pathStack.remove(size - 1);
			String currentPath = "";
			Iterator<String> itr = pathStack.iterator();
			while (itr.hasNext()) {
				currentPath += itr.next();
			}
			Log.e(tag, "onKeyBackEvent2" + currentPath);
			changePath(currentPath);

		}
		return isConsume;
	}
	public void resetPath() {
		pathStack.clear();
		pathStack.add(separator);
		changePath(separator);
	}
	/**
	 * Only directories are opened; showProgress makes the task's onPreExecute show a spinner.
	 */
	public void openItem(final int position) {
		if (items.get(position).getFtpFile().isDirectory()) {
			browser.showProgress = true;
			enterDirectory(position);
		}
	}
	private String currentPath() {
		String allPath = "";
		String dirPath = "";
		try {
			allPath = client.printWorkingDirectory();
			// The reported directory with a trailing separator, e.g. "/A" becomes "/A/". If the
			// lookup fails, dirPath stays "" and the result is just the separator.
			dirPath = allPath;
			Log.e(tag, "allPath" + allPath);
		} catch (IOException e) {
			Log.e(tag, "get current path error " + e.getMessage());
		}
		if (!dirPath.endsWith(separator))
			dirPath += separator;

		return dirPath;
	}
	/**
	 * Pushes "name/" before the task runs and changes relative to the working directory, so the
	 * stack mirrors the directories entered.
	 */
	private void enterDirectory(int position) {
		String fileName = items.get(position).getRemoteName() + separator;
		Log.e(tag, "ftpfile Path= " + fileName);
		pathStack.add(fileName);
		changePath(fileName);

	}
	/**
	 * Uploads srcPath into the working directory, resuming when a partial remote copy exists.
	 */
	private boolean uploadFile(FTPClient client, String srcPath,
			String descDir) {
		boolean result = false;
		BufferedInputStream inputStream = null;
		try {
			// A null listing leads to creating descDir before the upload.
			FTPFile[] file = client.listFiles(descDir);
			if (file == null) {
				client.makeDirectory(descDir);
				Log.e(tag, "create file : " + descDir);
			}

			// The last segment of the local path becomes the remote name, e.g.
			// "/sdcard/DCIM/a.jpg" gives "a.jpg".
			String fileName = srcPath.split(separator)[srcPath
					.split(separator).length - 1];
			try {
				// The UTF-8 bytes are re-read in the control encoding so the name survives the
				// client's encoding on the wire.
				fileName = new String(fileName.getBytes("UTF-8"), encoding);
			} catch (UnsupportedEncodingException e) {
				Log.e("local path", "local file path encoding error "
						+ ExceptionUtil.getStackTraceText(e));
				e.printStackTrace();
			}
			// A remote file of this name with a non-zero size is treated as a partial copy of it.
			// If the remote size already reaches the local size, nothing is sent and the result
			// is false.
			file = client.listFiles(descDir + fileName);
			if (file.length == 1 && file[0].getSize() > 0) {
				Log.d("upload", "continue upload");
				long remoteSize = file[0].getSize();
				File f = new File(srcPath);
				long localSize = f.length();
				if (remoteSize >= localSize) {

					return false;
				}
				inputStream = new BufferedInputStream(new FileInputStream(
						srcPath));
				Log.d("upload", "get name= " + fileName + "inputstream= "
						+ inputStream);
				long toSkip = remoteSize;
				long skippedByte = inputStream.skip(toSkip);
				// remoteSize goes to setRestartOffset only after exactly that many local bytes were
				// skipped. A short skip leaves result false and sends nothing.
				if (skippedByte == toSkip) {
					client.setRestartOffset(remoteSize);
					result = client.storeFile(fileName, inputStream);
				}
			} else {
				Log.d("upload", "new upload");
				inputStream = new BufferedInputStream(new FileInputStream(
						srcPath));
				Log.d("upload", "get name= " + fileName + "inputstream= "
						+ inputStream);
				// storeFile takes a name relative to the working directory; upload_file passes
				// that same directory as descDir.
				result = client.storeFile(fileName, inputStream);
			}
		} catch (FileNotFoundException e) {
			Log.e(tag,
					"not found uploadFile error "
							+ ExceptionUtil.getStackTraceText(e));

		} catch (IOException e) {
			Log.e(tag, "file upload inputstream error "
					+ ExceptionUtil.getStackTraceText(e));
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(tag, "upload inputstream close error "
							+ ExceptionUtil.getStackTraceText(e));
				}
			}

		}
		Log.d(tag, result ? "upload file success!" : "upload file failed!");

		return result;
	}
	/**
	 * srcDir is the full remote path of the file, fileName the local name, and descDir the local
	 * target directory.
	 */
	private boolean downloadFile(FTPClient client, String fileSize,
			String fileName, String srcDir, String descDir) {
		boolean result = false;
		BufferedOutputStream outputStream = null;
		try {
			File localFileDir = new File(descDir);
			if (!localFileDir.exists()) {
				localFileDir.mkdir();
			}
			// localChild returns null for names that would resolve outside descDir, and the
			// download is then refused.
			File localFile = localChild(descDir, fileName);
			if (localFile == null) {
				return false;
			}
			// fileSize must be a decimal within long range. Anything else, including "", throws
			// NumberFormatException, which only IOException handling does not cover.
			long ftpFileSize = Long.valueOf(fileSize);

			// An existing local file is opened in append mode and its length is passed to setRestartOffset
			// before the transfer. A local file at least as large as the remote one ends with
			// false and no transfer.
			if (localFile.exists()) {
				Log.d("upload", "continue dnload");
				long localFileSize = localFile.length();
				if (localFileSize >= ftpFileSize) {
					return false;

				}
				outputStream = new BufferedOutputStream(new FileOutputStream(
						localFile, true));

				// The server starts sending at the local length, so the appended bytes continue
				// the existing file.
				client.setRestartOffset(localFileSize);
				result = client.retrieveFile(srcDir, outputStream);
				outputStream.flush();

			} else {
				Log.d("upload", "new dnload");

				outputStream = new BufferedOutputStream(new FileOutputStream(
						localFile));

				result = client.retrieveFile(srcDir, outputStream);
				outputStream.flush();

			}
		} catch (IOException e) {
			Log.e(tag, "dnException= " + ExceptionUtil.getStackTraceText(e));
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();

				} catch (IOException e) {
					Log.e(tag, "dn outstream close dn error");
				}
			}
		}
		Log.d(tag, result ? "dnload file success!" : "dnload file failed!");

		return result;
	}
	/**
	 * Deletes the adapter's checked entries by absolute path in the current directory. result
	 * holds only the last deleteFile outcome, and it is false when nothing is checked.
	 */
	private boolean deleteSelected(FTPClient client) {
		boolean result = false;
		List<FileItem> delete = browser.getAdapter().getCheckedFiles();
		if (delete == null || delete.size() <= 0) {
			return result;
		}
		String dirPath = currentPath();
		for (FileItem item : delete) {
			String fileName = dirPath + item.getRemoteName();
			try {
				result = client.deleteFile(fileName);
			} catch (IOException e) {
				Log.e(tag, "delete file error");
			}
		}
		Log.d(tag, result ? "delete file success!" : "delete file failed!");
		return result;
	}
	/**
	 * Runs downloadDir on the calling thread while a modal dialog is shown; an IOException is
	 * rethrown unchecked.
	 */
	public void downloadItem(int position, String savePath) {
		FileItem item = items.get(position);
		String nowPath = currentPath();
		String fileDownload = nowPath + item.getRemoteName();
		Log.e(tag, "fileDownload ftpFileName" + fileDownload);
		ProgressDialog progress = ProgressDialog.show(browser,
				"Down Loading..", "Please Wait...", true,
				false);
		try {
			downloadDir(client, fileDownload, savePath);

		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("FTP下载失败  ", e);
		}
		if (progress != null) {
			progress.dismiss();
		}
		refresh();
	}
	/**
	 * Mirrors the remote tree under downloadPath into saveDir, recursing into subdirectories. It
	 * returns false if any retrieveFile in the tree reports failure.
	 */
	public boolean downloadDir(FTPClient client,
			String downloadPath, String saveDir) throws IOException {
		Log.e(tag, "dir downloadPath" + downloadPath + "  " + saveDir);

		FTPFile[] files = client.listFiles(downloadPath);
		boolean allSuccess = true;
		for (FTPFile file : files) {
			File localFileDir = new File(saveDir);
			if (!localFileDir.exists()) {
				localFileDir.mkdirs();
			}
			File localFile = localChild(saveDir, file.getName());
			if (localFile == null) {
				continue;
			}
			String localPath = localFile.getPath();
			Log.e(tag, "localPath" + localPath);
			if (file.isFile()) {
				// Each file is written from the start, overwriting any local copy.
				FileOutputStream fosLocalFile = new FileOutputStream(localFile);
				try {
					if (!client.retrieveFile(downloadPath + File.separator + file.getName(),
							fosLocalFile))
						allSuccess = false;
				} finally {
					fosLocalFile.close();
				}
			} else if (file.isDirectory()) {
				localFile.mkdirs();
				// The subdirectory's local path becomes the save directory for the recursive call.
				if (!downloadDir(client, downloadPath + File.separator
						+ file.getName(), localPath))
					allSuccess = false;
			}
		}
		Log.e(tag, "allSucess" + allSuccess);
		return allSuccess;
	}
	/**
	 * Deletes the item recursively on the calling thread, then reports the text to the browser
	 * handler as message -1 and refreshes.
	 */
	public void deleteItem(int position) {
		FileItem item = items.get(position);
		String nowPath = currentPath();
		Log.e(tag, "deleteOneFile nowPath" + nowPath);

		String fileName = nowPath + item.getRemoteName();
		Log.e(tag, "deleteOneFile fileName" + fileName);

		ProgressDialog progress = ProgressDialog.show(browser,
				"deleting..", "please wait...", true,
				false);
		boolean result = false;
		try {
			result = deleteRecursive(client, fileName);
		} catch (IOException e) {
			Log.e(tag, "delete file error");
		}
		String info = result ? "delete file success!" : "delete file failed!";
		if (progress != null) {
			progress.dismiss();
		}
		browser.handler.obtainMessage(-1, info).sendToTarget();
		refresh();
	}
	/**
	 * Deletes every file under deletePath, recurses into subdirectories, then removes deletePath
	 * only if a new listing is empty. The result is true only when that final removeDirectory
	 * succeeds; a folder holding one file is emptied, relisted as empty, then removed.
	 */
	public static boolean deleteRecursive(FTPClient client,
			String deletePath) throws IOException {
		FTPFile[] files = client.listFiles(deletePath);
		boolean allSucess = false;
		for (FTPFile file : files) {
			String deleteFile = deletePath + File.separator + file.getName();
			if (file.isFile()) {
				client.deleteFile(deleteFile);
			} else if (file.isDirectory()) {
				deleteRecursive(client, deleteFile);
			}
		}
		// Listed again because entries may remain after failed deletions; a non-empty directory is
		// left in place.
		files = client.listFiles(deletePath);
		if (files.length == 0) {
			allSucess = client.removeDirectory(deletePath);
		}
		return allSucess;
	}
	/**
	 * Deletes name in the current working directory; failures are only logged.
	 */
	public void deletePreviewFile(String name) {
		String nowPath = currentPath();
		String fileName = nowPath + name;
		Log.e(tag, "delete preview file fileName" + fileName);
		try {
			client.deleteFile(fileName);
		} catch (IOException e) {
			Log.e(tag, "delete preview file error");
		}
	}
	/**
	 * Copies on the server by downloading srcPath plus the name into TEMP_DIR and storing it to
	 * descDir plus fileName.
	 */
	private boolean copyFile(FTPClient client, String srcPath,
			FTPFile ftpFile, String fileName, String descDir) {
		boolean result = false;
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {

			File localFileDir = new File(TEMP_DIR);
			if (!localFileDir.exists()) {
				localFileDir.mkdir();
			}
			File file = localChild(TEMP_DIR, fileName);
			if (file == null) {
				return false;
			}
			outputStream = new BufferedOutputStream(
					new FileOutputStream(file));
			// A failed download uploads nothing.
			if (!client.retrieveFile(srcPath + ftpFile.getName(), outputStream)) {
				return false;
			}
			outputStream.flush();

			inputStream = new BufferedInputStream(new FileInputStream(file));
			result = client.storeFile(descDir + fileName, inputStream);
			// The temporary file is removed only after a store attempt and only if it holds data.
			if (file.exists() && file.length() > 0)
				file.delete();
		} catch (IOException e) {
			Log.e(tag, ExceptionUtil.getStackTraceText(e));
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(tag, result ? "copy file success!" : "copy file failed!");
		return result;
	}
	/**
	 * A server-side rename from srcPath to descDir under the same name, so no data crosses the
	 * connection.
	 */
	private boolean moveFile(FTPClient client, String srcPath,
			String fileName, String descDir) {
		boolean result = false;
		try {
			result = client.rename(srcPath + fileName, descDir + fileName);
		} catch (IOException e) {
			Log.e(tag, "move file error");
		}
		Log.d(tag, result ? "move file success!" : "move file failed!");
		return result;
	}
	public String getPath() {
		return currentPath();
	}
	/**
	 * Resolves name inside baseDir after canonicalising both. With base "/sdcard/x", the name
	 * "../y" becomes "/sdcard/y", which lacks the prefix "/sdcard/x/", so null is returned.
	 */
	private static File localChild(String baseDir, String name) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File child = new File(base, name).getCanonicalFile();
		// The trailing separator keeps a sibling such as "/sdcard/xy" from matching base
		// "/sdcard/x".
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath()
				: base.getPath() + File.separator;
		if (!child.getPath().startsWith(prefix)) {
			return null;
		}
		return child;
	}
	/**
	 * Renames srcPath plus fileName into the current working directory on the calling thread, then
	 * reports through message -1 and refreshes.
	 */
	public void moveItem(String srcPath, String fileName) {
		ProgressDialog progress = ProgressDialog.show(browser,
				"deleting..", "please wait...", true,
				false);
		boolean result = false;
		try {

			result = client.rename(srcPath + fileName,
					currentPath() + fileName);
		} catch (IOException e) {
			Log.e(tag, "move file error");
		}
		String info = result ? "move file success!" : "move file failed!";
		if (progress != null) {
			progress.dismiss();
		}
		browser.handler.obtainMessage(-1, info).sendToTarget();
		refresh();
	}
	/**
	 * One background FTP operation per instance, chosen by args[0]; the upload paths or selected
	 * items must be set before execute.
	 */
	private class FtpTask extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;
		private List<String> uploadPaths;
		private List<FileItem> selectedItems;
		private Context context;
		public FtpTask(Context context) {
			this.context = context;
		}
		public void setUploadPaths(ArrayList<String> uploadPaths) {
			this.uploadPaths = uploadPaths;
		}
		public void setSelectedItems(ArrayList<FileItem> items) {
			selectedItems = items;
		}
		/**
		 * The spinner appears only when the browser asked for it through showProgress.
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}
			if (browser != null && browser.showProgress) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(context.getString(R.string.please_wait));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(String... string) {
			progress(string);
		}
		protected void progress(String... string) {
			super.onProgressUpdate(string);
		}
		private boolean isMedia(FTPFile ftpFile) {
			String name = ftpFile.getName().toLowerCase();
			if (name.endsWith(".mp4") || name.endsWith(".jpg")
					|| name.endsWith(".png") || name.endsWith(".bmp")) {
				return true;
			}
			return false;
		}
		/**
		 * args[0] is returned unchanged on success; a failing step sets it to null, so onResult
		 * skips the refresh. Unrecognised names return args[0] with nothing done.
		 */
		@Override
		protected String doInBackground(String... args) {
			String flag = args[0];
			if ("start_path".equals(args[0])) {
				try {
					FTPFile[] ftpFiles = client
							.listFiles();
					populate(ftpFiles);
				} catch (IOException e) {
					Log.e(tag, "doInBackground refreshPath"
							+ ExceptionUtil.getStackTraceText(e));
				}
			} else if ("delete_file_in_preview".equals(args[0])) {
				deletePreviewFile(args[1]);
			} else if ("change_path".equals(args[0])) {
				try {
					String first = client.printWorkingDirectory();
					Log.e(tag, "printWorkingDirectory first= " + first);
					// The result of the change is not checked; when the server refuses, the
					// listing below is of the directory it stayed in.
					client.changeWorkingDirectory(args[1]);
					String second = client.printWorkingDirectory();
					Log.e(tag, "printWorkingDirectory second= " + second);
					FTPFile[] ftpFiles = client
							.listFiles();
					int len = ftpFiles.length;
					// Media files of the new directory are cached under MainActivity.saveDir/temp,
					// resuming from any local length.
					String cache = MainActivity.saveDir + "/temp";
					File cacheFile = new File(cache);
					if (!cacheFile.exists()) {
						cacheFile.mkdir();
					}
					containsMedia = false;
					// media files of the new directory are fetched into the local cache
					for (int i = 0; i < len; i++) {
						FTPFile ftpFile = ftpFiles[i];
						if (!ftpFile.isFile() || !isMedia(ftpFile)) {
							continue;
						}
						containsMedia = true;
						BufferedOutputStream outputStream = null;
						boolean successful = false;
						try {
							File localFile = localChild(cache, ftpFile.getName());
							if (localFile == null) {
								continue;
							}
							String remoteFile = ftpFile.getName();

							if (localFile.exists()) {
								Log.d("upload", "continue dnload");
								long localFileSize = localFile.length();
								outputStream = new BufferedOutputStream(
										new FileOutputStream(localFile,
												true));
								// An existing cached file is appended from its current length,
								// with no size comparison against the remote file.
								client.setRestartOffset(localFileSize);
								successful = client.retrieveFile(remoteFile, outputStream);
								try {
									outputStream.close();
								} catch (IOException e) {
									// ignored, closed again below
								}
							} else {
								Log.d("download", "new dnload");
								outputStream = new BufferedOutputStream(
										new FileOutputStream(localFile));
								successful = client.retrieveFile(
										localFile.getName(), outputStream);
								try {
									Log.e(tag, "localFile" +localFile.getName() );
									outputStream.close();
								} catch (IOException e) {
									// ignored
								}
							}
						} catch (IOException e) {
							successful = false;
						} finally {
							if (outputStream != null) {
								try {
									outputStream.close();

								} catch (IOException e) {
									Log.e(tag, "dn outstream close dn error");
								}
							}
						}

						String info = successful ? "dnload file success!":"dnload file failed!";
						Log.d(tag,info);
					}
					
					// With media present the file lists are left as they were and onResult sends
					// message 4.
					if (!containsMedia) {
						populate(ftpFiles);
					}
				} catch (IOException e) {
					Log.e(tag, "doInBackground changePath"
							+ ExceptionUtil.getStackTraceText(e));
				}

			} else if ("upload_file".equals(args[0])) {
				int size = uploadPaths.size();
				String dirPath = currentPath();
				for (int i = 0; i < size; i++) {
					Log.d("upinfo", "path= " + uploadPaths.get(i) + " dirPath= "
							+ dirPath);
					boolean success = uploadFile(client,
							uploadPaths.get(i), dirPath);
					if (!success)
						flag = null;
				}
			} else if ("download_file".equals(args[0])) {
				List<FileItem> download = browser.getAdapter().getCheckedFiles();
				if (download == null || download.size() <= 0) {
					flag = null;
					return flag;
				}
				// The remote path is the listing path plus remoteName, while the local file takes
				// the display name.
				for (FileItem item : download) {
					String savePath = item.getPath();
					if (!savePath.endsWith(separator))
						savePath += separator;
					savePath += item.getRemoteName();

					downloadFile(client, item.getSize(),
							item.getFileName(), savePath, args[1]);
				}
			} else if ("delete_file".equals(args[0])) {
				boolean success = deleteSelected(client);
				if (!success)
					flag = null;
			} else if ("copy_file".equals(args[0])) {
				List<FileItem> temp = selectedItems;
				// args[1] is the source directory and args[2] the destination; every item is tried
				// even after a failure.
				for (FileItem item : temp) {
					FTPFile ftpFile = item.getFtpFile();
					boolean success = copyFile(client, args[1] + separator,
							ftpFile, ftpFile.getName(), args[2]);
					if (!success)
						flag = null;
				}
			} else if ("move_file".equals(args[0])) {
				List<FileItem> temp = selectedItems;
				for (FileItem item : temp) {
					FTPFile ftpFile = item.getFtpFile();
					boolean success = moveFile(client, args[1] + separator,
							ftpFile.getName(), args[2]);
					if (!success)
						flag = null;
				}
			}
			return flag;
		}
		@Override
		protected void onPostExecute(String flag) {
			onResult(flag);
		}
		/**
		 * Refreshes after any successful change of remote content, tells the browser to show the
		 * new listing (1) or the media view (4), then dismisses the spinner.
		 */
		protected void onResult(String flag) {
			super.onPostExecute(flag);
			if ("upload_file".equals(flag)) {
				refresh();
			} else if ("delete_file".equals(flag)) {
				refresh();
			} else if ("download_file".equals(flag)) {
				refresh();
			} else if ("copy_file".equals(flag)) {
				refresh();
			} else if ("move_file".equals(flag)) {
				refresh();
			} else if ("change_path".equals(flag) && !containsMedia) {
				if (browser != null) {
					browser.handler.sendEmptyMessage(1);
				}
			} else if ("change_path".equals(flag) && containsMedia) {
				if (browser != null)
					browser.handler.sendEmptyMessage(4);
			} else if ("start_path".equals(flag)) {
				if (browser != null)
					browser.handler.sendEmptyMessage(1);
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Resetting showProgress stops later tasks from showing a spinner until openItem
				// sets it again.
				browser.showProgress = false;
			}
		}
		@Override
		protected void onCancelled() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onCancelled();
		}
	}
	/**
	 * Logs out and closes the socket off the UI thread; the result is unused.
	 */
	private class DisconnectTask extends AsyncTask<Void, Void, Boolean> {
		private boolean done = false;
		@Override
		protected Boolean doInBackground(Void... args) {
			try {
				client.logout();

				client.disconnect();
			} catch (IOException e) {
				Log.e(tag, "ftpclient close fail");
				return false;
			}

			return true;
		}
	}
}
