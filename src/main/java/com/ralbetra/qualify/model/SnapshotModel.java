/*
 * Holds the snapshot settings: display and input settings, reward, redirects, upload storage
 * headers, thresholds, and which data to collect. All inner classes are read-only apart from two
 * setters on Redirects. Defaults are applied only where a getter does it. A getter returns null
 * for an unset object or array and false or 0 for an unset primitive.
 */
package com.ralbetra.qualify.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores data regarding the snapshot.
 */
public class SnapshotModel implements Serializable {

    private DisplayModel display;
    private InputUrlModel inputUrl;
    private String reward;
    private Redirects redirects;
    private Storage storage;
    private Thresholds thresholds;
    private SnapshotData data;

    /**
     * This holds only minApps and is a separate class from QualifyModel.Thresholds, which also
     * holds minDistinctUsageDays.
     */
    public class Thresholds implements Serializable {

        private int minApps;

        public int getMinApps() {
            return minApps;
        }
    }

    public class General implements Serializable {

        private boolean os;
        private boolean model;
        private boolean carrier;
        private boolean dId;

        public boolean isOs() {
            return os;
        }

        public boolean isModel() {
            return model;
        }

        public boolean isCarrier() {
            return carrier;
        }

        /**
         * The getter is named isdId with a lowercase d, which callers must match.
         */
        public boolean isdId() {
            return dId;
        }

        /**
         * Builds a new list on each call. Names are added in the fixed order os, model, carrier,
         * dId, one for each flag that is true. For example, only os and dId set gives ["os",
         * "dId"]. When every flag is false, the result is an empty list, not null.
         */
        public List<String> getGeneralList() {
            List<String> list = new ArrayList<>();
            if (os) {
                list.add("os");
            }
            if (model) {
                list.add("model");
            }
            if (carrier) {
                list.add("carrier");
            }
            if (dId) {
                list.add("dId");
            }
            return list;
        }
    }

    /**
     * appUsageSummaryDays and appUsageSummaryDaysAggregation are arrays that stay null when unset,
     * so callers must check before reading their length.
     */
    public class SnapshotData implements Serializable {
        private boolean appInstalls;
        private double appUsageDays;
        private double[] appUsageSummaryDays;
        private String[] appUsageSummaryDaysAggregation;
        private General general;

        public boolean isAppInstalls() {
            return appInstalls;
        }

        public double getAppUsageDays() {
            return appUsageDays;
        }

        public double[] getAppUsageSummaryDays() {
            return appUsageSummaryDays;
        }

        public String[] getAppUsageSummaryDaysAggregation() {
            return appUsageSummaryDaysAggregation;
        }

        public General getGeneral() {
            return general;
        }
    }

    public class Redirects implements Serializable {
        private String notEnoughDataUrl;
        private int uninstallNotificationDays;
        private String uninstallUrl;

        public String getNotEnoughDataUrl() {
            return notEnoughDataUrl;
        }

        public int getUninstallNotificationDays() {
            // A stored 0, which is also the value when the field is unset, becomes 2. For example,
            // 0 gives 2 and 5 gives 5. Negative values are returned unchanged.
            return uninstallNotificationDays == 0 ? 2 : uninstallNotificationDays;
        }

        public String getUninstallUrl() {
            return uninstallUrl;
        }

        public void setNotEnoughDataUrl(String notEnoughDataUrl) {
            this.notEnoughDataUrl = notEnoughDataUrl;
        }

        public void setUninstallUrl(String uninstallUrl) {
            this.uninstallUrl = uninstallUrl;
        }
    }

    /**
     * Describes how the snapshot is delivered: a delivery type and a format, plus one header
     * target and value pair.
     */
    public class Storage implements Serializable {
        private String deliveryType;
        private String format;
        private String headerTarget;
        private String headerValue;

        public String getDeliveryType() {
            return deliveryType;
        }

        public String getFormat() {
            return format;
        }

        public String getHeaderTarget() {
            return headerTarget;
        }

        public String getHeaderValue() {
            return headerValue;
        }
    }

    public SnapshotData getData() {
        return data;
    }

    public DisplayModel getDisplay() {
        return display;
    }

    public InputUrlModel getInputUrl() {
        return inputUrl;
    }

    public Redirects getRedirects() {
        return redirects;
    }

    public String getReward() {
        return reward;
    }

    public Storage getStorage() {
        return storage;
    }

    public Thresholds getThresholds() {
        return thresholds;
    }
}
