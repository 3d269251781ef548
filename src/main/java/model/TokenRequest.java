package model;

import lombok.Data;

/**
 * What the app's backend sends to get an access token: the signed mobile params.
 */
@Data
public class TokenRequest {
    private String userAccessToken;
    private String applicationExternalId;
    private String mobileExtendParamsJson;
    private String mobileExtendParamsJsonSign;
}
