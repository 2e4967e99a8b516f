package com.ralbetra.qualify.model;

import java.io.Serializable;

/**
 * Stores data used to show the user-facing inputs.
 */
public class DisplayModel implements Serializable {
    /**
     * Filled by Gson; missing strings stay null and missing flags read as false.
     */
    private CertificationsModel certifications;
    private String termsHtml;
    private String terms;
    private String useOfData;
    /**
     * When absent from the JSON this stays false, so the permissions dialogue is shown by default.
     */
    private boolean skipPermissions;
    /**
     * When absent from the JSON this stays false, so the intro screen is hidden by default.
     */
    private boolean introScreen;

    /**
     * Get the certification checkbox data.
     * @return the CertificationsModel containing two Array<String> properties.
     */
    public CertificationsModel getCertifications() {
        return certifications;
    }

    /**
     * Get the terms.
     * @return String containing the terms.
     */
    public String getTerms() {
        return terms;
    }

    /**
     * Get the HTML data for the terms.
     * @return String containing the HTML data.
     */
    public String getTermsHtml() {
        return termsHtml;
    }

    /**
     * Get the data describing the use of data.
     * @return String containing the data.
     */
    public String getUseOfData() {
        return useOfData;
    }

    /**
     * Whether or not to show the introduction screen.
     * @return the boolean value to show the introduction screen.
     */
    public boolean isIntroScreen() {
        return introScreen;
    }

    /**
     * Whether or not to skip the permissions dialogue.
     * @return the boolean value to skip the permissions dialogue.
     */
    public boolean isSkipPermissions() {
        return skipPermissions;
    }
}
