/*
 * Holds a fixed read-only list of terms and brand names, all Latin entries in lowercase, used as
 * keywords for TV-device detection.
 */
package app.ui;

import java.util.List;

import kotlin.collections.CollectionsKt;

/* TV 设备判断的关键词清单 */
public abstract class TvKeywords {

    public static final List<String> keywords = CollectionsKt.listOf(new String[]{
            "television", "android tv", "google tv", "smart tv", "tv_", "_tv",
            "hisense", "海信", "tcl", "konka", "创维", "skyworth", "长虹", "changhong"
    });
}
