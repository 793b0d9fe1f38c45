/*
 * Selects crash log files, with the rule picked by mode. Mode 0 accepts only regular files whose
 * name starts with crash- or is exactly last-crash.txt. Any other mode accepts names that start
 * with crash- and whose last extension is txt, without checking that the entry is a regular file.
 */
package app.ui;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CrashLogFilter implements FileFilter {
    public final int mode;

    public CrashLogFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file) {
        boolean accepted;
        switch (this.mode) {
            case 0:
                accepted = false;
                if (file.isFile()) {
                    String name = file.getName();
                    // The prefix check is case-sensitive, so Crash-1.txt is rejected.
                    if (StringsKt.startsWith(name, "crash-", false) || Intrinsics.areEqual(file.getName(), "last-crash.txt")) {
                        accepted = true;
                    }
                }
                return accepted;
            default:
                accepted = false;
                String name = file.getName();
                if (StringsKt.startsWith(name, "crash-", false)) {
                    name = file.getName();
                    // When there is no dot, substringAfterLast returns empty, so crash-log is
                    // rejected. For crash-1.txt it returns txt, so the file is accepted.
                    if (StringsKt.substringAfterLast(name, '.', "").equals("txt")) {
                        accepted = true;
                    }
                }
                return accepted;
        }
    }

}
