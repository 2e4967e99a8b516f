package com.ralbetra.qualify.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stores the response holding the snapshot data.
 */
public class SnapshotResponseModel implements Serializable {
    /**
     * Filled by Gson from the server response.
     */
    private String logo;
    private String message;
    private SnapshotModel snapshot;

    /**
     * Read from the JSON key "upload_url", not from the field name.
     */
    @SerializedName(value = "upload_url")
    private String uploadUrl;

    /**
     * @return String logo
     */
    public String getLogo() {
        return logo;
    }

    /**
     * @return String message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Single model object containing the Snapshot data.
     * @return SnapshotModel object.
     */
    public SnapshotModel getSnapshot() {
        return snapshot;
    }

    /**
     * @return String containing the upload URL.
     */
    public String getUploadUrl() {
        return uploadUrl;
    }
}
