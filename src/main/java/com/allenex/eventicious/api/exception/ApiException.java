/*
 * Exception that carries a status code and an error message from the API. Instances come from the
 * Builder or by wrapping another Throwable; the static checks test any Throwable for codes 401,
 * 403 and 404, and return false for anything that is not an ApiException.
 */
package com.allenex.eventicious.api.exception;

public class ApiException extends Exception {

    private final String errorMessage;
    private final int code;

    private ApiException(Builder builder) {
        super(builder.message);
        errorMessage = builder.errorMessage;
        code = builder.code;
    }

    /**
     * Wrapping an ApiException copies its code and error message, so the status checks still match
     * the wrapper; any other cause gets code -1, which none of the checks match.
     */
    public ApiException(Throwable e) {
        super(e);
        if (e instanceof ApiException) {
            final ApiException error = (ApiException) e;
            errorMessage = error.errorMessage;
            code = error.code;
        } else {
            errorMessage = null;
            code = -1;
        }
    }

    public int getCode() {
        return code;
    }

    public static boolean isUnauthorized(Throwable e) {
        return e instanceof ApiException && ((ApiException) e).getCode() == 401;
    }

    public static boolean isForbidden(Throwable e) {
        return e instanceof ApiException && ((ApiException) e).getCode() == 403;
    }

    public static boolean isNotFound(Throwable e) {
        return e instanceof ApiException && ((ApiException) e).getCode() == 404;
    }

    public static class Builder {

        private String message;
        private String errorMessage;
        private int code;

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public ApiException build() {
            return new ApiException(this);
        }
    }
}
