/*
 * Client entry point whose constructors both pass a ClientConfig up to JsonParser; the no-argument
 * one supplies a fresh default ClientConfig.
 */
package app.client;

import app.config.ClientConfig;

import app.json.JsonParser;

/**
 * 默认的身份认证kit实现
 */
public class DefaultAuthClient extends JsonParser {

    public DefaultAuthClient() {
        this(new ClientConfig());
    }

    public DefaultAuthClient(ClientConfig clientConfig) {
        super(clientConfig);
    }
}
