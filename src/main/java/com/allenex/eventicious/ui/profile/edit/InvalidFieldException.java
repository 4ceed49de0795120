package com.allenex.eventicious.ui.profile.edit;

/**
 * A profile refused before saving because a field is not valid; messageRes says which.
 */
final class InvalidFieldException extends Exception {

    final int messageRes;

    InvalidFieldException(int messageRes) {
        this.messageRes = messageRes;
    }
}
