/*
 * Base row type for the history list: it holds one history entry and leaves getType from Model to
 * each subclass.
 */
package com.dallerel.friendi.history;

import com.dallerel.friendi.common.Model;
import com.dallerel.friendi.network.response.history.HistoryResponse;

import lombok.Data;

@Data
abstract public class HistoryDataWrapper implements Model {
    private HistoryResponse.UserAccountHistory data;

    public HistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
        this.data = data;
    }
}
