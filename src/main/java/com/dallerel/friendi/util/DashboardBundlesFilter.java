/*
 * Filters dashboard and bundle lists by service type id or by service id, using the id sets
 * defined as constants here. Source order is kept. Only the Result type filter also checks combo
 * bundles, whose comma-separated combo type list can supply a match.
 */
package com.dallerel.friendi.util;

import com.dallerel.friendi.network.response.bundles.BundlesResponse;
import com.dallerel.friendi.network.response.dashboard.Result;

import java.util.ArrayList;
import java.util.List;

public class DashboardBundlesFilter {

    public static final int[] DATA_SERVICE_TYPE_IDS = {1}; //Data
    public static final int[] INT_CALLS_SERVICE_TYPE_IDS = {6, 100}; //International Calls, International Calls Off-Peak
    public static final int[] INT_CALLS_OFF_PEAK_SERVICE_IDS = {100}; //International Calls Off-Peak
    public static final int[] CALLS_SERVICE_TYPE_IDS = {2}; //Local Calls
    public static final int[] SMS_TYPE_IDS = {3}; //SMS

    /**
     * A bundle is added once per match, so it can appear more than once. With ids {6, 100}, a
     * combo bundle of type 6 whose combo list is "6, 100" is added for 6 by its own type, and
     * again for 100 through the combo list.
     */
    public static List<Result> filterBundlesByServiceTypeId(List<Result> srcList, int[] servicesTypeIds) {
        List<Result> result = new ArrayList<>();
        for (Result bundle : srcList) {
            int serviceTypeId = bundle.getServiceTypeid();
            for (int wantedTypeId : servicesTypeIds) {
                if (serviceTypeId == wantedTypeId) {
                    result.add(bundle);
                } else if (bundle.isComboBundle()) {
                    String[] comboTypeIds;
                    // A null combo list counts as empty, so such a combo bundle can match only by
                    // its own type id.
                    if (bundle.getComboServiceTypes() != null) {
                        comboTypeIds = bundle.getComboServiceTypes().split(",");
                    } else {
                        comboTypeIds = new String[0];
                    }
                    for (String serviceTypeIdStr : comboTypeIds) {
                        // Entries are compared as trimmed strings, so " 3" matches id 3 and
                        // non-numeric entries never match.
                        if (String.valueOf(wantedTypeId).equalsIgnoreCase(serviceTypeIdStr.trim())) result.add(bundle);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches only on each bundle's own type id; combo lists are not looked at here.
     */
    public static List<BundlesResponse.Data.Bundle> filterBundles2ByServiceTypeId(List<BundlesResponse.Data.Bundle> srcList, int[] servicesTypeIds) {
        List<BundlesResponse.Data.Bundle> result = new ArrayList<>();
        for (BundlesResponse.Data.Bundle bundle: srcList) {
            int serviceTypeId = bundle.getServiceTypeid();
            for (int wantedTypeId: servicesTypeIds) {
                if (serviceTypeId == wantedTypeId) {
                    result.add(bundle);
                }
            }
        }
        return result;
    }

    /**
     * Matches on service id rather than type id. An id listed twice in servicesIds adds the bundle
     * twice.
     */
    public static List<Result> filterBundlesByServiceId(List<Result> srcList, int[] servicesIds) {
        List<Result> result = new ArrayList<>();
        for (Result bundle : srcList) {
            int serviceId = bundle.getServiceID();
            for (int servicesId : servicesIds) {
                if (serviceId == servicesId) {
                    result.add(bundle);
                }
            }
        }
        return result;
    }

    /**
     * Returns the first bundle with this service id, or null for an empty list or no match.
     */
    public static Result getBundlesByServiceId(List<Result> srcList, int serviceId) {
        for (Result bundle : srcList) {
            int id = bundle.getServiceID();
            if (id == serviceId) {
                return bundle;
            }
        }
        return null;
    }
}
