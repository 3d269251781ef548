package callback;

/**
 * Receives the outcome of a login or an authentication: the result text, or the failure.
 */
public interface AuthCallback {

    void onSuccess(String result);

    void onFailure(Exception e);
}
