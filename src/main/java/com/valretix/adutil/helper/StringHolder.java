/*
 * Holds an inner value class that keeps a name with its prefix and suffix and precomputes the
 * joined full name.
 */
package com.valretix.adutil.helper;

public class StringHolder {
    private class NameParts {

        private final String name;
        private final String fullName;
        private final String prefix;
        private final String suffix;

        /**
         * The constructor takes name, suffix, prefix in that order. fullName is fixed here by
         * concatenation, so prefix "a_", name "b" and suffix ".c" give "a_b.c", and a null part is
         * appended as "null".
         */
        NameParts(String name, String suffix, String prefix) {
            this.name = name;
            this.suffix = suffix;
            this.prefix = prefix;
            this.fullName = prefix + name + suffix;
        }

        String getName() {
            return name;
        }

        String getFullName() {
            return fullName;
        }

        String getSuffix() {
            return suffix;
        }

        String getPrefix() {
            return prefix;
        }
    }
}
