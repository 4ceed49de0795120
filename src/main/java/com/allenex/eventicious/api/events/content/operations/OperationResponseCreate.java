package com.allenex.eventicious.api.events.content.operations;

/**
 * The answer to one create of a bulk request. id is the server id of the new item, or null when
 * it was not created.
 */
public final class OperationResponseCreate {

    private String id;

    public String getId() {
        return id;
    }
}
