package com.ralbetra.qualify.model;

import java.io.Serializable;

/**
 * Stores the certification statements.
 */
public class CertificationsModel implements Serializable {
    /**
     * Either array stays null when the JSON omits it, so callers check before iterating.
     */
    private String[] positive;
    private String[] negative;

    /**
     * @return the Array of negative statements.
     */
    public String[] getNegative() {
        return negative;
    }

    /**
     * @return the Array of positive statements.
     */
    public String[] getPositive() {
        return positive;
    }
}
