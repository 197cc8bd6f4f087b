/*
 * Downloads one file of a mod on the IntentService worker thread, chosen by the "position" index
 * into the "mod" extra's download list. Bytes go to a ".part" sibling, which is renamed to the
 * final name only when the stream ends, so an existing final file is a whole one. Each progress
 * broadcast carries the final file name, which lets listeners match it to a row. On an I/O error
 * the part file is deleted and no completion is sent.
 */
package com.solrovex.addons.all.pe.glgl;

import android.app.IntentService;
import android.content.Intent;

import com.solrovex.addons.all.pe.glgl.mod.Mod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches download "position" of the "mod" extra into FileUtil.getFile and broadcasts its
 * progress as "message_progress". The file gets its own name only once it is complete.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Mod mod = (Mod) intent.getSerializableExtra("mod");
        com.solrovex.addons.all.pe.glgl.mod.Download download = mod.getDownloads().get(intent.getIntExtra("position", 0));
        File file = FileUtil.getFile(this, download.getFileName());
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(download.getUrl()).openConnection();
            // Is -1 when the server sends no length, which keeps every progress value at 0.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                // Starts at -1 so the first value, even 0, is sent; after that only changes are
                // sent.
                int progress = -1;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    total += count;
                    // Capped at 99 so that 100 can mean renamed; e.g. 17919 of 35838 bytes gives
                    // 50.
                    int now = length > 0 ? (int) Math.min(99, total * 100 / length) : 0;
                    if (now != progress) {
                        progress = now;
                        sendProgress(file.getName(), progress);
                    }
                }
            }
            // Only a successful rename reports 100.
            if (part.renameTo(file)) {
                sendProgress(file.getName(), 100);
            }
        } catch (IOException e) {
            part.delete();
        }
    }

    private void sendProgress(String fileName, int progress) {
        Intent intent = new Intent("message_progress");
        intent.putExtra("item", new Download(fileName, progress));
        sendBroadcast(intent);
    }
}
