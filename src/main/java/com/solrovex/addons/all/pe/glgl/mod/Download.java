package com.solrovex.addons.all.pe.glgl.mod;

import java.io.Serializable;

/**
 * One file of a mod: the name it is saved under and the url it is fetched from.
 */
public class Download implements Serializable {

    private String title;
    /**
     * The bare name under Downloads; DownloadService adds ".part" to it while fetching.
     */
    private String fileName;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
