// Stand-in for Smooch (support-chat service, not served here): the init callback.
package io.smooch.core;

public interface SmoochCallback {
    void run(Response response);

    class Response {
    }
}
