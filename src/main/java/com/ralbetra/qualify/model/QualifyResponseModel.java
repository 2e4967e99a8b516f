/*
 * Wraps a QualifyModel together with a logo string and a message string, all read-only with no
 * setters.
 */
package com.ralbetra.qualify.model;

import java.io.Serializable;

public class QualifyResponseModel implements Serializable {
    private String logo;
    private String message;
    private QualifyModel qualify;

    public String getLogo() {
        return logo;
    }

    public String getMessage() {
        return message;
    }

    public QualifyModel getQualify() {
        return qualify;
    }
}
