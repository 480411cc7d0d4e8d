/*
 * Holds a shared string constant, the prefix "PIN-".
 */
package com.zenravik.apps.farmtrack;

public class MyConfig {
    public static final String PASSWORD_PREFIX = "PIN-";
}
