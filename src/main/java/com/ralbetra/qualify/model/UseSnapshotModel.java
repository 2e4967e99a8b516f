/*
 * Wraps one UseSnapShotBodyModel as body, which is null until setBody is called.
 */
package com.ralbetra.qualify.model;

import java.io.Serializable;

public class UseSnapshotModel implements Serializable {

    private UseSnapShotBodyModel body;

    public void setBody(UseSnapShotBodyModel body) {
        this.body = body;
    }
}
