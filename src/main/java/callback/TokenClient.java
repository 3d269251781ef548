package callback;

import model.TokenRequest;
import model.TokenResult;

/**
 * The app's own backend: it takes the signed TokenRequest to the server and returns its answer.
 */
public interface TokenClient {

    TokenResult fetchAccessToken(TokenRequest request) throws Exception;
}
