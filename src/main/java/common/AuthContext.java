package common;

import ifaa.IfaaConfig;

/**
 * The configuration an authentication runs with.
 */
public class AuthContext {
    private final IfaaConfig config;

    public AuthContext(IfaaConfig config) {
        this.config = config;
    }
}
