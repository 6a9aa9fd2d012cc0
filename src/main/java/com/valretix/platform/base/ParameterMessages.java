/*
 * Builds the fixed log texts a platform writes when its argument check finds a parameter empty or
 * invalid.
 */
package com.valretix.platform.base;

/**
 * Log lines of the platforms' argument checks.
 */
public class ParameterMessages {

    public static String getParameterEmptyLogger(String paramName) {
        // For example, paramName "appKey" yields "Parameter appKey is empty."
        return "Parameter " + paramName + " is empty.";
    }

    public static String getParameterInvalidLogger(String paramName) {
        return "Parameter " + paramName + " is invalid.";
    }
}
