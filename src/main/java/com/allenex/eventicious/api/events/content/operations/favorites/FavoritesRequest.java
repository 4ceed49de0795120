package com.allenex.eventicious.api.events.content.operations.favorites;

import com.allenex.eventicious.api.events.content.operations.OperationRequestDelete;

import java.util.List;

/**
 * One bulk request of favorite creates and deletes.
 */
public final class FavoritesRequest {

    private final List<FavoriteRequestCreate> creates;
    private final List<OperationRequestDelete> deletes;

    public FavoritesRequest(List<FavoriteRequestCreate> creates, List<OperationRequestDelete> deletes) {
        this.creates = creates;
        this.deletes = deletes;
    }

    public List<FavoriteRequestCreate> getCreates() {
        return creates;
    }

    public List<OperationRequestDelete> getDeletes() {
        return deletes;
    }
}
