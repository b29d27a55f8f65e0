/*
 * Stand-in for OkHttpFinal's configuration: the app builds the default one and changes nothing.
 */
package cn.finalteam.okhttpfinal;

public class OkHttpFinalConfiguration {

    final long timeout;

    private OkHttpFinalConfiguration(Builder b) {
        this.timeout = b.timeout;
    }

    public static class Builder {
        private final long timeout = 30000L;

        public Builder() {
        }

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
