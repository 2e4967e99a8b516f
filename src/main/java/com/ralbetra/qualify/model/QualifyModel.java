/*
 * Holds the qualification settings: the criteria list, display and input settings, terms HTML,
 * reward, thresholds and uninstall URLs. It has no setters, so every value comes from whatever
 * fills the fields, and an unset value reads as null, false or 0.
 */
package com.ralbetra.qualify.model;

import java.io.Serializable;
import java.util.List;

/**
 * Stores data used to process the user's data in a variety of ways.
 */
public class QualifyModel implements Serializable {
    private boolean needsAppPermission;
    private List<QualifyCriteriaModel> criteria;
    private DisplayModel display;
    private InputUrlModel inputUrl;
    private String qualifyTermsHtml;
    private String reward;
    private Thresholds thresholds;
    private UninstallUrls uninstallURLs;

    /**
     * Inner classes here are not static, so each instance is tied to an enclosing QualifyModel.
     * Because that model is itself Serializable, serializing an inner object also carries its
     * outer model.
     */
    public class MinDistinctUsageDays implements Serializable {

        private String apps;
        private int days;

        public String getApps() {
            return apps;
        }

        public int getDays() {
            return days;
        }
    }

    public class Thresholds implements Serializable {

        /**
         * No default is applied here, unlike QualifyCriteriaModel.getMinApps, so an unset value
         * reads as 0, not 1.
         */
        private int minApps;
        private MinDistinctUsageDays minDistinctUsageDays;

        public int getMinApps() {
            return minApps;
        }

        public MinDistinctUsageDays getMinDistinctUsageDays() {
            return minDistinctUsageDays;
        }
    }

    public class UninstallUrls implements Serializable {
        private String notEnoughDataUrl;
        private int uninstallNotificationDays;

        public String getNotEnoughDataUrl() {
            return notEnoughDataUrl;
        }

        public int getUninstallNotificationDays() {
            return uninstallNotificationDays;
        }
    }

    public boolean isNeedsAppPermission() {
        return needsAppPermission;
    }

    public List<QualifyCriteriaModel> getCriteria() {
        return criteria;
    }

    public DisplayModel getDisplay() {
        return display;
    }

    public InputUrlModel getInputUrl() {
        return inputUrl;
    }

    public String getQualifyTermsHtml() {
        return qualifyTermsHtml;
    }

    public String getReward() {
        return reward;
    }

    public Thresholds getThresholds() {
        return thresholds;
    }

    /**
     * The getter spelling differs from the field name uninstallURLs; search for the field under
     * that spelling.
     */
    public UninstallUrls getUninstallUrls() {
        return uninstallURLs;
    }
}
