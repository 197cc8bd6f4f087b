package com.solrovex.addons.all.pe.glgl;

import java.io.Serializable;

/**
 * Progress of one running download, sent with the "message_progress" broadcast. The id holds
 * the file name.
 */
public class Download implements Serializable {

    /**
     * The bare file name from DownloadService, not a path.
     */
    private String id;
    /**
     * From 0 to 99 while bytes arrive, and 100 only once the file has its final name.
     */
    private int progress;

    public Download(String id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }
}
