package com.allenex.eventicious.api.events.content.operations.favorites;

import com.allenex.eventicious.api.events.content.operations.OperationResponseCreate;
import com.allenex.eventicious.api.events.content.operations.OperationResponseDelete;

import java.util.List;

/**
 * The answer to a FavoritesRequest: item i of each list answers item i of the request's list.
 */
public final class FavoritesResponse {

    private List<OperationResponseCreate> creates;

    private List<OperationResponseDelete> deletes;

    public List<OperationResponseCreate> getCreates() {
        return creates;
    }

    public List<OperationResponseDelete> getDeletes() {
        return deletes;
    }
}
