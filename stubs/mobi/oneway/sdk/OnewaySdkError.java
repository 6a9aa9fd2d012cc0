/*
 * Stand-in for the Oneway SDK's error type (mobi.oneway.sdk): not the SDK; the project only prints it.
 */
package mobi.oneway.sdk;

public final class OnewaySdkError {

    private final String message;

    OnewaySdkError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
