package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.server.IMServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class YWFileManager {
    public void copyFile(File source, File target) {
        try {
            copy(source, target);
        } catch (IOException e) {
            Log.w("YWFileManager", "copy failed: " + e);
        }
    }

    /** Fetches the copy of the attachment that the message names from the IM server into dir + fileName. */
    public void downloadFile(YWMessage message, String dir, String fileName, IWxCallback callback) {
        // In this stub the bytes come from the in-process IMServer and the callback runs before
        // returning; the real SDK downloads over the network.
        File target = new File(dir, fileName);
        try {
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), IMServer.get().download(message.getContent()));
            ((Message) message).setHasDownload(YWMessageType.DownloadState.success);
            callback.onSuccess(target.getPath());
        } catch (IOException | RuntimeException e) {
            ((Message) message).setHasDownload(YWMessageType.DownloadState.fail);
            callback.onError(-1, String.valueOf(e));
        }
    }

    private static void copy(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
