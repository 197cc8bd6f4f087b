package com.solrovex.addons.all.pe.glgl.mod;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.List;

/**
 * One add-on as the backend sends it. List answers leave downloads and images out; getPage
 * answers the whole mod. Room stores the public fields; the lists are not stored.
 */
@Entity
public class Mod implements Serializable {

    /**
     * The url is the primary key, so there is one row per url. It starts initialised so the
     * non-null key holds even for a mod built without one.
     */
    @PrimaryKey
    @NonNull
    public String url = "";
    public String title;
    public String text;
    public String support;
    public String category;
    public String image;
    public String rates;
    public String views;

    /**
     * Room skips these two lists; they are null after a list answer or a load from the database.
     */
    @Ignore
    private List<Download> downloads;
    @Ignore
    private List<Image> images;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSupport() {
        return support;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public String getRates() {
        return rates;
    }

    public String getViews() {
        return views;
    }

    public List<Download> getDownloads() {
        return downloads;
    }

    public List<Image> getImages() {
        return images;
    }
}
