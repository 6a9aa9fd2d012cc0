/*
 * Stand-in for the maker's package-check tool (com.valretix.ads.checker, an optional jar): not
 * the tool. Only what the project calls. The Builder keeps the settings; build() makes the
 * checker, which keeps the lines conveyed to it (the real tool shows them in a window). Lines
 * conveyed before a checker is built are dropped.
 */
package com.valretix.ads.checker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PackageChecker {

    /** The checker build() made last, or null. */
    public static PackageChecker built;

    final Builder settings;
    /** The conveyed lines, each "level: content". */
    public final List<String> lines = new ArrayList<String>();

    private PackageChecker(Builder settings) {
        this.settings = settings;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static void conveyInfo(int level, String content) {
        if (built != null) {
            built.lines.add(level + ": " + content);
        }
    }

    public static class Builder {

        final Context context;
        String packageName;
        String sdkVersion;
        String gameVersion;
        String appName;
        int height;
        String checkTasksAsset;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setGameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setCheckTasksFromAssets(String assetName) {
            this.checkTasksAsset = assetName;
            return this;
        }

        public PackageChecker build() {
            built = new PackageChecker(this);
            return built;
        }
    }
}
