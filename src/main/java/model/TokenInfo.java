package model;

import lombok.Data;

/**
 * An access token, its lifetime and the user token it was issued for.
 */
@Data
public class TokenInfo {
    private String accessToken;
    private Long expiresIn;
    private String userAccessToken;
}
