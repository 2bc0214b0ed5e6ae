package com.dalralix.errors;

/**
 * Holds a value, an error, or only a success flag; which getters return non-null depends on the
 * constructor used.
 */
public class Result<T> {

    private AppError mError;
    private boolean mSucceeded;
    private T mValue;

    /**
     * Create a Result with no data.
     *
     * @param succeeded Whether the operation succeeded. For failures, the Result(AppError) constructor should be used instead
     */
    public Result(boolean succeeded) {
        // A failure built this way carries no error, so getError() returns null.
        mSucceeded = succeeded;
    }

    /**
     * Create a success Result with a return object
     *
     * @param val The return object
     */
    public Result(T val) {
        mValue = val;
        mSucceeded = true;
    }

    /**
     * Create a failure Result.
     *
     * @param error the error describing the failure
     */
    public Result(AppError error) {
        // Failures built from an error must carry one; null is rejected at construction.
        if (error == null) {
            throw new RuntimeException("You need to pass a valid AppError object to Result(AppError)");
        }
        mError = error;
        mSucceeded = false;
    }

    public boolean didSucceed() {
        return mSucceeded;
    }

    public T getValue() {
        return mValue;
    }

    public AppError getError() {
        return mError;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Result {");
        // Only the flag and the error message are printed; the value never is.
        sb.append("\n\t didSucceed? ").append(didSucceed());
        if (getError() != null) {
            sb.append("\n\t\t with error:  ").append(getError().getMessage());
        }
        sb.append("\n}");
        return sb.toString();
    }
}
