package com.ralbetra.qualify.model;

import java.io.Serializable;

/**
 * Stores data used to process the user's data in a variety of ways.
 */
public class QualifyCriteriaModel implements Serializable {

    /**
     * Filled by Gson; numeric fields absent from the JSON read as 0, strings and redirect as null.
     */
    private int order;
    private String operator;
    private int minApps;
    private String type;
    /**
     * A single string, even when it names more than one package.
     */
    private String apps;
    private int daysChecked;
    private int minUsed;
    private Redirect redirect;
    private String secondaryType;

    /**
     * Get the order of the operator to sequence in a series of criteria objects.
     * @return integer representing position in the criteria.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Get the operator to sequence in a series of criteria objects.
     * @return string representing operator in the criteria.
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Get the number of apps required to meet criteria; defaults to 1 when unset.
     * @return integer representing number of apps.
     */
    public int getMinApps() {
        // Zero, the value left when the JSON has no minApps, becomes 1. For example, an omitted
        // value yields 1, while 3 stays 3.
        return minApps == 0 ? 1 : minApps;
    }

    /**
     * Gets the type of criteria for this rule.
     * @return String representing the type name.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the package name(s) checked by this criteria.
     * @return String representing package(s).
     */
    public String getApps() {
        return apps;
    }

    /**
     * Gets the number of days checked.
     * @return integer representing a number of days.
     */
    public int getDaysChecked() {
        return daysChecked;
    }

    /**
     * Returned as stored, with no default, unlike getMinApps; an absent value reads as 0.
     */
    public int getMinUsed() {
        return minUsed;
    }

    /**
     * Gets redirect URLs used on completion or failure of this criteria.
     * @return Redirect entity object with strings for onFail and onSuccess.
     */
    public Redirect getRedirect() {
        return redirect;
    }

    /**
     * Gets the secondary type.
     * @see #getType
     * @return String representing the type name.
     */
    public String getSecondaryType() {
        return secondaryType;
    }

    /**
     * Inner (non-static) class: an instance holds a reference to its enclosing criteria object.
     */
    public class Redirect implements Serializable {
        private String onFail;
        private String onSuccess;

        public String getOnFail() {
            return onFail;
        }

        public String getOnSuccess() {
            return onSuccess;
        }

        public void setOnFail(String onFail) {
            this.onFail = onFail;
        }

        public void setOnSuccess(String onSuccess) {
            this.onSuccess = onSuccess;
        }
    }
}
