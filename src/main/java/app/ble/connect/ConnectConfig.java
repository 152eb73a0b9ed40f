/*
 * Holds fixed connection settings copied from a Builder, whose public timeout field starts at
 * 15000 unless changed before construction.
 */
package app.ble.connect;

public final class ConnectConfig {
    public final String address;
    public final long timeout;

    public ConnectConfig(Builder builder) {
        this.address = builder.address;
        this.timeout = builder.timeout;
    }

    public static final class Builder {
        public String address = null;
        public long timeout = 15000L;

        public Builder(String address) {
            this.address = address;
        }
    }
}
