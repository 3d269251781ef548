package model;

import lombok.Data;

/**
 * The app's backend's answer to a TokenRequest.
 */
@Data
public class TokenResult {
    private boolean success;
    private String errorMessage;
    private TokenInfo accessTokenInfo;
}
