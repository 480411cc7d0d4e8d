// Stand-in for Smooch (support-chat service, not served here): init connects to nothing and
// reports back at once.
package io.smooch.core;

import android.app.Application;

public class Smooch {
    public static void init(Application application, Settings settings, SmoochCallback callback) {
        if (callback != null) {
            callback.run(new SmoochCallback.Response());
        }
    }
}
