package com.ralbetra.qualify.model;

import java.io.Serializable;

/**
 * Stores data regarding inputs.
 */
public class InputUrlModel implements Serializable {
    /**
     * Each flag defaults to false when absent, so a value is left out unless the JSON turns it on.
     */
    private boolean reta;
    private boolean retb;
    private boolean rew;
    private boolean st;

    /**
     * Whether or not to include the reta value.
     * @return the boolean value as to whether it should be included.
     */
    public boolean isReta() {
        return reta;
    }

    /**
     * Whether or not to include the retb value.
     * @return the boolean value as to whether it should be included.
     */
    public boolean isRetb() {
        return retb;
    }

    /**
     * Whether or not to include the rew value.
     * @return the boolean value as to whether it should be included.
     */
    public boolean isRew() {
        return rew;
    }

    /**
     * Whether or not to include the st value.
     * @return the boolean value as to whether it should be included.
     */
    public boolean isSt() {
        return st;
    }
}
