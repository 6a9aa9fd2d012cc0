/*
 * Lists the entries of a folder, optionally walking into its subfolders.
 */
package com.valretix.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /** The files (and folders) in {@code dir}; null when it is not a folder. */
    public static List<File> listFilesInDir(File dir, boolean isRecursive) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        // Each folder appears before its own contents; the order within a folder is whatever
        // listFiles gives.
        for (File file : files) {
            list.add(file);
            if (isRecursive && file.isDirectory()) {
                list.addAll(listFilesInDir(file, true));
            }
        }
        return list;
    }
}
