package app.ui;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Mode 0 accepts regular files named crash-* or last-crash.txt. Any other mode accepts crash-*
 * names with a txt extension and does not check that they are files.
 */
public final class CrashLogFilter implements FileFilter {
    public final int mode;

    public CrashLogFilter(int i) {
        this.mode = i;
    }

    @Override
    public final boolean accept(File file) {
        boolean z;
        switch (this.mode) {
            case 0:
                z = false;
                if (file.isFile()) {
                    String name = file.getName();
                    if (StringsKt.startsWith(name, "crash-", false) || Intrinsics.areEqual(file.getName(), "last-crash.txt")) {
                        z = true;
                    }
                }
                return z;
            default:
                z = false;
                String name = file.getName();
                if (StringsKt.startsWith(name, "crash-", false)) {
                    name = file.getName();
                    if (StringsKt.substringAfterLast(name, '.', "").equals("txt")) {
                        z = true;
                    }
                }
                return z;
        }
    }

}
