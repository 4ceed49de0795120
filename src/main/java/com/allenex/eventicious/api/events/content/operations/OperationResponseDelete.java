package com.allenex.eventicious.api.events.content.operations;

/**
 * The answer to one delete of a bulk request. id is the server id of the deleted item, or null
 * when it was not deleted.
 */
public final class OperationResponseDelete {

    private String id;

    public String getId() {
        return id;
    }
}
