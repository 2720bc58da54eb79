// Stand-in for the Branch deep-link SDK's error.
package io.branch.referral;

/**
 * Lacks the SDK's getErrorCode.
 */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
