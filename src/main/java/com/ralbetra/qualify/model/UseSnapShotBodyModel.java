/*
 * Collects the fields of an upload result body: dates, device and participant ids, a file name, a
 * result, a source and a UseSnapshotCounts. It has setters only, so nothing here reads the values
 * back. Any field left unset stays null.
 */
package com.ralbetra.qualify.model;

public class UseSnapShotBodyModel {

    /**
     * The dates are plain strings; this class does not parse or check their format.
     */
    private String acceptanceDate;
    private UseSnapshotCounts counts;
    private String createdDate;
    private String deviceId;
    private String fileName;
    private String installedDate;
    private String orgId;
    private String participantId;
    private String result;
    private String source;

    public void setAcceptanceDate(String acceptanceDate) {
        this.acceptanceDate = acceptanceDate;
    }

    /**
     * Stores the given counts object itself, so later changes to that object show up in this body.
     */
    public void setCounts(UseSnapshotCounts counts) {
        this.counts = counts;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setInstalledDate(String installedDate) {
        this.installedDate = installedDate;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
