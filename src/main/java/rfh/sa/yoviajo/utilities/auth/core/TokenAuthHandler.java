package rfh.sa.yoviajo.utilities.auth.core;

/**
 * Receives the failures of a sign-in provider. A successful sign-in shows up as a Firebase
 * auth-state change instead.
 */
public interface TokenAuthHandler {
    int INVALID_EMAIL = 938;
    int INVALID_PASSWORD = 373;
    int INVALID_CREDENTIALS = 574;
    int PROVIDER_ERROR = 107;
    int NETWORK_ERROR = 463;
    int AUTH_DENIED_BY_USER = 323;

    void onError(int errorCode);
}
