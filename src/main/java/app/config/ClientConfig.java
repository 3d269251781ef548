package app.config;

/**
 * Settings of an authentication client; the default one holds none.
 */
public class ClientConfig {
}
