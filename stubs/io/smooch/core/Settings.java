// Stand-in for Smooch (support-chat service, not served here): the app id goes nowhere.
package io.smooch.core;

public class Settings {
    public Settings(String appId) {
    }
}
