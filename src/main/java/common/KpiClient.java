package common;

/**
 * Names the server that collects an authentication's figures.
 */
public class KpiClient {
    private final String server;

    public KpiClient(String server) {
        this.server = server;
    }
}
