package com.allenex.eventicious.api.events.content.operations;

import java.util.Objects;

/**
 * One delete in a bulk request: the server id of the item to delete. Equal ids give equal
 * requests, so callers can key maps by request.
 */
public final class OperationRequestDelete {

    private final String id;

    public OperationRequestDelete(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final OperationRequestDelete that = (OperationRequestDelete) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
