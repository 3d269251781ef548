package app.json;

import app.config.ClientConfig;

/**
 * Base of the authentication clients: keeps the client's settings.
 */
public class JsonParser {
    protected final ClientConfig clientConfig;

    public JsonParser(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }
}
