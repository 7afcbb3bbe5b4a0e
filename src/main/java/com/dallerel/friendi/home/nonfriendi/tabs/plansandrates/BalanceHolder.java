/*
 * Declares one callback, refreshBalance, which takes and returns nothing, for an object asked to
 * reload a balance.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

public interface BalanceHolder {
    void refreshBalance();
}
