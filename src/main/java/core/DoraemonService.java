/*
 * Declares the four requests an implementation sends to the authentication service. Apart from
 * buildTokenRequest, each declares IOException, KeyManagementException and
 * NoSuchAlgorithmException, and a caller must handle all three.
 */
package core;

import com.alibaba.fastjson.JSONArray;
import model.TokenRequest;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * Requests to the authentication service: the token request, the id_token, the service list and
 * the service key.
 */
public interface DoraemonService {

    /**
     * Only builds the request object and declares no checked exception.
     */
    TokenRequest buildTokenRequest(String applicationExternalId, String externalUserId,
            String accessToken, String codeAppSecret);

    String requestIdToken(String appId, String userId, String accessTokenInfo, String appSecret,
            String accessToken, String authToken) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    /**
     * Returns the list as a fastjson JSONArray.
     */
    JSONArray obtainServiceCodes(String applicationExternalId, String accessToken)
            throws IOException, KeyManagementException, NoSuchAlgorithmException;

    /**
     * Asks for the key of one service code of the application.
     */
    String obtainServiceKey(String applicationExternalId, String serviceCode, String accessToken)
            throws IOException, KeyManagementException, NoSuchAlgorithmException;
}
