/*
 * Handles the positive button of a rename dialog: it reads the new name and renames item on the
 * server within the directory recorded for it, using FtpManager's shared client. All four fields
 * must be set by whoever builds the dialog.
 */
package com.obrotro.ddoptics;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

class RenameClickListener implements DialogInterface.OnClickListener{
	EditText nameInput;
	Context context;
	FileItem item;
	FtpManager manager;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName = String.valueOf(nameInput.getText());
		// An empty name is refused with a toast, and nothing is sent to the server.
		if(newName ==null|| newName.length() <= 0){
			Toast.makeText(context, "name isn't null", Toast.LENGTH_SHORT).show();
			return ;
		}
		try {
			String nowPath = item.getPath();
			
			if (!nowPath.endsWith(FtpManager.separator))
				nowPath += FtpManager.separator;
			String oldFile = nowPath + item.getRemoteName();
			String newFile = nowPath + newName;
			boolean success = FtpManager.client.rename(oldFile, newFile);
			// The outcome goes to the browser handler as message -1 and the listing is refreshed.
			// An IOException is logged and reported as a failure.
			String info = success ? "rename file success!":"rename file failed!";
			manager.browser.handler.obtainMessage(-1, info).sendToTarget();
			manager.refresh();
		} catch (IOException e) {
			Log.e(manager.tag, "rename file error");
			manager.browser.handler.obtainMessage(-1, "rename file failed!").sendToTarget();
		}
		
	}
}
