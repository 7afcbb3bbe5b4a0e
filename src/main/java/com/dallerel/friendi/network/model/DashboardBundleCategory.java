/*
 * Holds one dashboard card, built in code rather than parsed. Lombok adds getters for all fields
 * and setters only for the non-final ones, so category and the list reference stay fixed while the
 * list's contents grow.
 */
package com.dallerel.friendi.network.model;

import com.dallerel.friendi.common.Model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * One card of the dashboard: a bundle category with its icon, title, remaining balance and the
 * services listed under it.
 */
@Getter
@Setter
public class DashboardBundleCategory implements Model {

    private final Category category;
    private int iconRes;
    private String title;
    private String remainingTitle;
    private String remainingValue;
    private final List<Service> serviceList = new ArrayList<>();

    public DashboardBundleCategory(Category category) {
        this.category = category;
    }

    /**
     * Services are appended in call order, which is the order getServiceList returns them.
     */
    public void addService(String title, String status) {
        serviceList.add(new Service(title, status));
    }

    @Override
    public int getType() {
        // Offer returns 1, so this 2 keeps the card's view holder apart from the offer's.
        return 2;
    }

    public enum Category {
        DATA,
        CALLS,
        INT_CALLS,
        SMS
    }

    @Getter
    @AllArgsConstructor
    public static class Service {
        private final String title;
        private final String status;
    }
}
