package com.almevia.mytv0.data

/** The release JSON (version-pro.json): a newer versionCode than the app's is offered. */
data class ReleaseResponse(
    var versionCode: Long = 0L,
    var versionName: String? = null,
    var apkUrl: String? = null,
    var apkName: String? = null,
    var sha256: String? = null,
)
