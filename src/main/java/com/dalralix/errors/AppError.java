package com.dalralix.errors;

/**
 * This is the recommended class to be used in the {@link com.dalralix.errors.Result} class.
 * Use this class as the base to create other application specific errors and extend the
 * functionality of this class to suit your needs.
 */
public class AppError extends Error {
    /**
     * Callers should pass a readable message; Result.toString() prints it for failures.
     */
    public AppError(String detailMessage) {
        super(detailMessage);
    }
}
