/*
 * Runs one settings-panel command, chosen by the integer kind fixed at construction, each time the
 * instance is invoked. The class implements the zero-argument function type () -> Any?, so an
 * instance can be stored and called wherever such a function is expected. Kinds 2, 5, 6 and 7 each
 * clear owner.settingsContainer and draw a sub-page into it: a header with a back link that calls
 * buildSettings and a close mark that calls hidePanel, then a weighted scroll area holding a card
 * of read-only rows, then buttons. The other kinds hide the panel or change player state and pass
 * the work to the activity. Every path returns Unit, so the result carries no data.
 */
package app.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.media3.ui.AspectRatioFrameLayout
import app.prefs.AppPrefs
import app.util.AppInfo
import app.util.QrCodes
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale

/**
 * Holds only the owning SettingsPanel and the kind. Each call therefore reads prefs, auth state,
 * player state and device data again at the moment it runs, and nothing is cached between calls.
 */
internal class SettingsPanelAction(
    internal val owner: SettingsPanel,
    private val kind: Int,
) : () -> Any? {

    /**
     * Dispatches with a when on kind. Values 0 through 7 each select one command. Any other value,
     * negative ones included, falls through to the final branch, which refreshes the subscription.
     * The page-drawing branches create and attach Android views directly, so those branches need
     * to run on the main thread.
     */
    override fun invoke(): Any? {
        when (kind) {
            // Hides the panel before asking for an update check. The safe call skips the check
            // without any message when the activity has no updateManager.
            0 -> {
                owner.hidePanel()
                owner.activity.updateManager?.checkAndUpdate(false)
            }

            // Closes the panel and then opens the activity's login dialog, passing null as its
            // argument.
            1 -> {
                owner.hidePanel()
                owner.activity.showLoginDialog(null)
            }

            // Account page. It replaces the settings list with account details, an optional login
            // QR code and three action buttons.
            2 -> {
                // If the panel has no settings container, the branch returns Unit without drawing
                // anything.
                val container = owner.settingsContainer ?: return Unit
                // The container is cleared first, so the account page replaces the settings list
                // instead of being stacked under it. The back link later rebuilds the list through
                // buildSettings.
                container.removeAllViews()
                val act = owner.activity

                // Each displayed value falls back to a fixed label when its pref is null or empty,
                // so no row shows blank text. For example, a null or empty account shows 未绑定.
                // getToken is only checked for emptiness because it is used as a non-null string.
                val acctValue = AppPrefs.getAccount()?.takeIf { it.isNotEmpty() } ?: "未绑定"
                val planValue = AppPrefs.getPlanName()?.takeIf { it.isNotEmpty() } ?: "全量套餐"
                val expireValue = AppPrefs.getExpireText()?.takeIf { it.isNotEmpty() } ?: "长期有效"
                val secretValue = AppPrefs.getToken().takeIf { it.isNotEmpty() } ?: "未生成"
                // The login link is built from AuthManager's current account id and session token.
                // When the result is empty, the QR card further down is skipped. The same value is
                // captured for the copy-link button.
                val loginUrl = AuthManager.buildUrl(AuthManager.accountId, AuthManager.sessionToken)
                val statusValue = AuthManager.currentStatus.message


                // Header row. The middle title has width 0 with weight 1, so it takes all leftover
                // width. This keeps the back link at the left edge and the close mark at the
                // right.
                val header = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(owner.dpToPx(4), 0, owner.dpToPx(4), owner.dpToPx(10))
                }
                header.addView(TextView(act).apply {
                    text = "‹ 返回设置"
                    setTextColor(Color.parseColor("#FBBF24"))
                    textSize = 13f
                    paint.isFakeBoldText = true
                    setPadding(0, owner.dpToPx(2), owner.dpToPx(8), owner.dpToPx(2))
                    isClickable = true
                    // The back link redraws the main settings list in the same container. It does
                    // not close the panel.
                    setOnClickListener { owner.buildSettings() }
                })
                header.addView(TextView(act).apply {
                    text = "账号信息"
                    setTextColor(Color.WHITE)
                    textSize = 15f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                header.addView(TextView(act).apply {
                    text = "✕"
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = 15f
                    setPadding(owner.dpToPx(10), owner.dpToPx(2), owner.dpToPx(2), owner.dpToPx(2))
                    setOnClickListener { owner.hidePanel() }
                })
                container.addView(header)

                // In a vertical LinearLayout parent, height 0 with weight 1 makes the scroll view
                // fill the space left between the header and the action row added later. That row
                // stays pinned at the bottom while the cards scroll.
                val scrollView = ScrollView(act).apply {
                    isVerticalScrollBarEnabled = false
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                }
                val scrollContent = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
                scrollView.addView(scrollContent)
                container.addView(scrollView)


                // Every row on this card is read-only. Each is created with enabled = false and an
                // empty click lambda, with a divider between neighbouring rows.
                val card = owner.createCard()


                card.addView(owner.createActionRow("当前账号", acctValue, enabled = false) {})
                card.addView(owner.createDivider())
                // The nickname is read straight from the shared preferences under the key
                // wechat_nickname. A missing value becomes an empty string, never null.
                val wechatPrefs = AppPrefs.sp
                val wechatNick = wechatPrefs.getString("wechat_nickname", "") ?: ""
                // A stored nickname wins and is shown after a green dot. Without one, an account
                // beginning with "30" is shown as quick-authorised, and anything else as 未绑定.
                // Example: with an empty nickname and account "30123", the row reads 🟢 微信快捷授权.
                // When the account fell back to the placeholder 未绑定, neither test matches, so the
                // row reads 未绑定.
                val wxStatus = when {
                    wechatNick.isNotEmpty() -> "🟢 $wechatNick"
                    acctValue.startsWith("30") -> "🟢 微信快捷授权"
                    else -> "未绑定"
                }
                card.addView(owner.createActionRow("绑定微信", wxStatus, enabled = false) {})
                card.addView(owner.createDivider())
                card.addView(owner.createActionRow("套餐类别", planValue, enabled = false) {})
                card.addView(owner.createDivider())
                card.addView(owner.createActionRow("服务状态", statusValue, enabled = false) {})
                card.addView(owner.createDivider())
                card.addView(
                    owner.createActionRow(
                        "到期时间",
                        expireValue,
                        enabled = false
                    ) {})
                card.addView(owner.createDivider())
                card.addView(owner.createActionRow("订阅密钥", secretValue, enabled = false) {})
                card.addView(owner.createDivider())
                // The client version is shown with a leading v. For example, a versionName of
                // "2.4.1" displays as "v2.4.1".
                val client = AppInfo.versionName(act)
                card.addView(owner.createActionRow("客户端版", "v$client", enabled = false) {})
                scrollContent.addView(card)


                // The QR card exists only when a login link could be built. With an empty link,
                // the action row follows the details card directly.
                if (loginUrl.isNotEmpty()) {
                    val qrCard = owner.createCard()
                    qrCard.gravity = Gravity.CENTER_HORIZONTAL
                    qrCard.setPadding(
                        owner.dpToPx(12),
                        owner.dpToPx(12),
                        owner.dpToPx(12),
                        owner.dpToPx(12)
                    )
                    val qrImg = ImageView(act)
                    // The view is 120 dp square, while the bitmap is generated at 300 by 300
                    // pixels and scaled into it. The white rounded background with 6 dp padding
                    // leaves a light border around the code.
                    val qrSize = owner.dpToPx(120)
                    qrImg.layoutParams = LinearLayout.LayoutParams(qrSize, qrSize).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    val qrBg = GradientDrawable().apply {
                        setColor(Color.WHITE)
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    qrImg.background = qrBg
                    val qrPad = owner.dpToPx(6)
                    qrImg.setPadding(qrPad, qrPad, qrPad, qrPad)
                    // When the generator returns null, the image view is still added and shows
                    // only its white background.
                    val qrBitmap = QrCodes.makeQrBitmap(300, 300, loginUrl)
                    if (qrBitmap != null) qrImg.setImageBitmap(qrBitmap)
                    val qrTip = TextView(act).apply {
                        text = "📺 电视/机顶盒扫此码可一键同步登录本账号"
                        setTextColor(Color.parseColor("#9CA3AF"))
                        textSize = 11f
                        gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { topMargin = owner.dpToPx(6) }
                    }
                    qrCard.addView(qrImg)
                    qrCard.addView(qrTip)
                    scrollContent.addView(qrCard)
                }


                // Holds three buttons with weights 1.1, 1 and 1. The width left after the 6 dp end
                // margins is shared in that ratio, so the renew button gets 1.1 of 3.1 parts,
                // about 35%, and each other button about 32%.
                val action = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = owner.dpToPx(12) }
                }
                action.addView(TextView(act).apply {
                    text = "在线续费"
                    setTextColor(Color.parseColor("#121318"))
                    textSize = 13f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg = GradientDrawable().apply {
                        setColor(Color.parseColor("#FBBF24"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = bg
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.1f
                    ).apply { marginEnd = owner.dpToPx(6) }
                    isClickable = true
                    // Renewal is delegated to the owner, which decides how the renew page is
                    // shown.
                    setOnClickListener { owner.showRenewPage() }
                })
                action.addView(TextView(act).apply {
                    text = "复制短链"
                    setTextColor(Color.parseColor("#E5E7EB"))
                    textSize = 13f
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg = GradientDrawable().apply {
                        setColor(Color.parseColor("#1F212A"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                        setStroke(owner.dpToPx(1), Color.parseColor("#26FFFFFF"))
                    }
                    background = bg
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    isClickable = true
                    // The listener copies the loginUrl captured when this page was built. A later
                    // change in auth state only reaches this button after the page is drawn again,
                    // and the value passed can be empty when no link was built.
                    setOnClickListener {
                        owner.copyShortLink(loginUrl)
                    }
                })
                action.addView(TextView(act).apply {
                    text = "切换账号"
                    setTextColor(Color.parseColor("#E5E7EB"))
                    textSize = 13f
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg = GradientDrawable().apply {
                        setColor(Color.parseColor("#1F212A"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                        setStroke(owner.dpToPx(1), Color.parseColor("#26FFFFFF"))
                    }
                    background = bg
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    ).apply { marginEnd = owner.dpToPx(6) }
                    isClickable = true
                    // Account switching is handed to the owner's dialog. This page stays as drawn
                    // until something redraws the container.
                    setOnClickListener { owner.showChangeAccountDialog() }
                })
                // The action row goes into the container, not into scrollContent. It therefore
                // sits below the weighted scroll view and never scrolls.
                container.addView(action)
            }

            // Hides the panel first and then asks the activity to cast the current channel.
            3 -> {
                owner.hidePanel()
                owner.activity.castCurrentChannel()
            }

            4 -> {
                // Each tap moves the player on to the next scale mode: 标准比例 (fit) -> 铺满全屏
                // (fill) -> 裁剪居中 (zoom) -> 标准比例.
                val player = owner.activity.playerFragment
                // The next resize mode is picked from the text of the label read before the
                // change. If binding or playerView is null, the safe-call assignment does nothing
                // and the when is not evaluated. The label is still re-read and the panel redrawn.
                val oldMode = player.aspectRatioLabel
                player.binding?.playerView?.resizeMode = when {
                    oldMode.contains("铺满") -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    oldMode.contains("裁剪") -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
                // owner.aspectRatio is mapped from a second read of the label, taken after the
                // mode was set. The text stored for the settings list therefore follows what the
                // player reports. Example: an old label containing 铺满 selects ZOOM, and if the
                // label then contains 裁剪, the stored text is 裁剪居中. A label with neither word maps
                // to 标准比例.
                val scaleMode = player.aspectRatioLabel
                owner.aspectRatio = when {
                    scaleMode.contains("铺满") -> "铺满全屏"
                    scaleMode.contains("裁剪") -> "裁剪居中"
                    else -> "标准比例"
                }
                // The settings list is rebuilt so its aspect-ratio row shows the new
                // owner.aspectRatio.
                owner.buildSettings()
            }

            // Device page. It gathers memory, storage, name, address, hardware identifier and
            // versions once, then draws them as read-only rows plus a copy button.
            5 -> {
                val container = owner.settingsContainer ?: return Unit
                container.removeAllViews()
                val act = owner.activity

                // getMemoryInfo fills the MemoryInfo object in place. Storage figures come from
                // StatFs on the data directory, so they describe the internal data partition, not
                // external storage.
                val mgr = act.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memInfo = ActivityManager.MemoryInfo()
                mgr.getMemoryInfo(memInfo)
                val stat = StatFs(Environment.getDataDirectory().path)
                val totalStorage = stat.totalBytes
                val availableStorage = stat.availableBytes

                // All four byte counts go through the same formatter, so memory and storage are
                // shown in the same units style.
                val totalMem = DeviceUtils.formatSize(memInfo.totalMem)
                val availMem = DeviceUtils.formatSize(memInfo.availMem)
                val totalStor = DeviceUtils.formatSize(totalStorage)
                val availStor = DeviceUtils.formatSize(availableStorage)

                // Only the first character of the manufacturer is uppercased, using Locale.ROOT so
                // the result does not depend on the device language. For example, "acme" becomes
                // "Acme".
                val manufCap =
                    (Build.MANUFACTURER ?: "").replaceFirstChar {
                        it.toString().uppercase(Locale.ROOT)
                    }
                val modelStr = Build.MODEL ?: ""
                // A model that already starts with the manufacturer, ignoring case, is used alone,
                // which avoids strings like "Acme Acme X1". Otherwise the two are joined with a
                // space. If both are empty, the empty-prefix test succeeds, brandName is empty,
                // and the next line substitutes Android 设备.
                val brandName = if (modelStr.startsWith(manufCap, ignoreCase = true)) modelStr else "$manufCap $modelStr"
                val finalBrand = brandName.ifEmpty { "Android 设备" }

                // Takes the first IPv4 address that is not loopback, on the first interface in
                // enumeration order that is up and not loopback. If nothing matches, the text is
                // 127.0.0.1. Any exception while enumerating, including a null enumeration failing
                // at toList, shows 获取失败 instead.
                val localIp = try {
                    NetworkInterface.getNetworkInterfaces().toList().asSequence()
                        .filter { it.isUp && !it.isLoopback }
                        .flatMap { it.inetAddresses.toList().asSequence() }
                        .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
                        ?: "127.0.0.1"
                } catch (_: Exception) {
                    "获取失败"
                }

                // The hardware identifier is chosen in three tiers: the MAC address when it is
                // usable, otherwise the ANDROID_ID in colon form, otherwise a short digit string
                // derived from Build fields.
                val mac = DeviceUtils.getMacAddress() ?: ""
                val scopedMac =
                    if (mac.isEmpty() || mac == "02:00:00:00:00:00") {
                        // Any failure while reading ANDROID_ID, like a null result, becomes an
                        // empty string, which moves on to the Build-field tier.
                        val androidId = try {
                            Settings.Secure.getString(act.applicationContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
                        } catch (_: Exception) {
                            ""
                        }
                        // A non-blank id other than the excluded constant is uppercased and split
                        // into two-character groups. For example, "a1b2c3" becomes "A1:B2:C3". An
                        // odd length leaves a single character in the last group.
                        if (androidId.isNotBlank() && androidId != "9774d56d682e549c") {
                            androidId.uppercase(Locale.ROOT).chunked(2).joinToString(":")
                        } else {
                            // Appends, in a fixed order, the last digit of the length of eight
                            // Build fields, then pairs the digits. Example: lengths 5, 6, 10, 3,
                            // 11, 4, 8 and 9 give "56031489", shown as "56:03:14:89".
                            val devFp = StringBuilder().apply {
                                append(Build.BOARD.length % 10)
                                append(Build.BRAND.length % 10)
                                append(Build.DEVICE.length % 10)
                                append(Build.HARDWARE.length % 10)
                                append(Build.ID.length % 10)
                                append(Build.MANUFACTURER.length % 10)
                                append(Build.MODEL.length % 10)
                                append(Build.PRODUCT.length % 10)
                            }.toString()
                            devFp.chunked(2).joinToString(":")
                        }
                    } else mac

                val memValue =
                    "可用 $availMem / 总计 $totalMem"
                val storValue =
                    "可用 $availStor / 总计 $totalStor"
                // Shows the release name together with the SDK level, for example "Android 13 (API
                // 33)".
                val verValue = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
                // Bundles the brand, address, identifier, memory, storage and system-version
                // strings in that order. The copy button's listener captures this object, so the
                // copied data matches what was shown when the page was built. The app version row
                // is not passed in.
                val detail = DeviceDetail(
                    finalBrand,
                    localIp,
                    scopedMac,
                    memValue,
                    storValue,
                    verValue
                )


                // Same header layout as the account page, with 本机信息 as the title. The back link
                // rebuilds the settings list, and the close mark hides the panel.
                val header = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(owner.dpToPx(4), 0, owner.dpToPx(4), owner.dpToPx(10))
                }
                header.addView(TextView(act).apply {
                    text = "‹ 返回设置"
                    setTextColor(Color.parseColor("#FBBF24"))
                    textSize = 13f
                    paint.isFakeBoldText = true
                    setPadding(0, owner.dpToPx(2), owner.dpToPx(8), owner.dpToPx(2))
                    isClickable = true
                    setOnClickListener { owner.buildSettings() }
                })
                header.addView(TextView(act).apply {
                    text = "本机信息"
                    setTextColor(Color.WHITE)
                    textSize = 15f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                header.addView(TextView(act).apply {
                    text = "✕"
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = 15f
                    setPadding(owner.dpToPx(10), owner.dpToPx(2), owner.dpToPx(2), owner.dpToPx(2))
                    setOnClickListener { owner.hidePanel() }
                })
                container.addView(header)

                // Weighted the same way as the account page, so the copy button appended to the
                // container below stays fixed under the scrolling card.
                val infoScroll = ScrollView(act).apply {
                    isVerticalScrollBarEnabled = false
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                }
                val infoContent = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
                infoScroll.addView(infoContent)
                container.addView(infoScroll)

                // Seven read-only rows, one per gathered value plus the client version, separated
                // by dividers.
                val infoCard = owner.createCard()
                infoCard.addView(owner.createActionRow("设备名称", finalBrand, enabled = false) {})
                infoCard.addView(owner.createDivider())
                infoCard.addView(owner.createActionRow("本机地址", localIp, enabled = false) {})
                infoCard.addView(owner.createDivider())
                infoCard.addView(owner.createActionRow("硬件标识", scopedMac, enabled = false) {})
                infoCard.addView(owner.createDivider())
                infoCard.addView(
                    owner.createActionRow(
                        "运行内存",
                        memValue,
                        enabled = false
                    ) {})
                infoCard.addView(owner.createDivider())
                infoCard.addView(
                    owner.createActionRow(
                        "磁盘空间",
                        storValue,
                        enabled = false
                    ) {})
                infoCard.addView(owner.createDivider())
                infoCard.addView(owner.createActionRow("系统版本", verValue, enabled = false) {})
                infoCard.addView(owner.createDivider())
                // The client version is read again here, not taken from DeviceDetail, and shown
                // with a leading v.
                val verClient = AppInfo.versionName(act)
                infoCard.addView(
                    owner.createActionRow(
                        "软件版本",
                        "v$verClient",
                        enabled = false
                    ) {})
                infoContent.addView(infoCard)

                // Full-width button added to the container after the scroll view. Tapping it
                // passes the captured DeviceDetail to the owner's clipboard helper.
                val copyBtn = TextView(act).apply {
                    text = "复制本机信息"
                    setTextColor(Color.parseColor("#121318"))
                    textSize = 13f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg = GradientDrawable().apply {
                        setColor(Color.parseColor("#FBBF24"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = bg
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = owner.dpToPx(10) }
                    isClickable = true
                    setOnClickListener { owner.copyInfoToClipboard(detail) }
                }
                container.addView(copyBtn)
            }


            // Support page. Its content is fixed text and a QR code: nothing is read from prefs or
            // the device. The header uses 14 sp text and slightly different close-mark padding
            // from the other pages.
            6 -> {
                val container = owner.settingsContainer ?: return Unit
                container.removeAllViews()
                val act = owner.activity

                val header = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(owner.dpToPx(4), 0, owner.dpToPx(4), owner.dpToPx(10))
                }
                header.addView(TextView(act).apply {
                    text = "‹ 返回设置"
                    setTextColor(Color.parseColor("#FBBF24"))
                    textSize = 13f
                    paint.isFakeBoldText = true
                    setPadding(0, owner.dpToPx(2), owner.dpToPx(8), owner.dpToPx(2))
                    isClickable = true
                    setOnClickListener { owner.buildSettings() }
                })
                header.addView(TextView(act).apply {
                    text = "联系客服"
                    setTextColor(Color.WHITE)
                    textSize = 14f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                header.addView(TextView(act).apply {
                    text = "✕"
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = 14f
                    setPadding(owner.dpToPx(8), owner.dpToPx(2), owner.dpToPx(4), owner.dpToPx(2))
                    isClickable = true
                    setOnClickListener { owner.hidePanel() }
                })
                container.addView(header)

                val scroll = ScrollView(act).apply {
                    isVerticalScrollBarEnabled = false
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                }
                val body = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
                scroll.addView(body)
                container.addView(scroll)

                // Four read-only rows with fixed values, followed by a QR section inside the same
                // card.
                val card = owner.createCard()
                card.addView(owner.createActionRow("客服状态", "在线响应", enabled = false) {})
                card.addView(owner.createDivider())
                card.addView(owner.createActionRow("技术客服", "@support_desk", enabled = false) {})
                card.addView(owner.createDivider())
                card.addView(
                    owner.createActionRow(
                        "服务时间",
                        "09:00 - 23:00",
                        enabled = false
                    ) {})
                card.addView(owner.createDivider())
                card.addView(
                    owner.createActionRow(
                        "服务范围",
                        "答疑·续费·换线",
                        enabled = false
                    ) {})

                // Centred vertical section with padding above and below, so the QR image and its
                // caption sit apart from the rows.
                val qrSection = LinearLayout(act).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(12), 0, owner.dpToPx(6))
                }
                val qrImage = ImageView(act).apply {
                    val qrSize = owner.dpToPx(128)
                    layoutParams = LinearLayout.LayoutParams(qrSize, qrSize)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    val qrBg = GradientDrawable().apply {
                        setColor(Color.WHITE)
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = qrBg
                    setPadding(owner.dpToPx(6), owner.dpToPx(6), owner.dpToPx(6), owner.dpToPx(6))
                }
                // The support QR code is regenerated from a fixed address, at 320 by 320 pixels,
                // each time the page opens. The remaining arguments are passed to the generator as
                // they stand.
                val supportBitmap = QrCodes.makeQrBitmapWithOptions(
                    "https://iptv.service.example/user/ai", 320, 320, "UTF-8", "L", "1",
                    Color.BLACK, Color.WHITE
                )
                // A null bitmap leaves a blank white 128 dp square, with the caption still shown.
                if (supportBitmap != null) qrImage.setImageBitmap(supportBitmap)
                qrSection.addView(qrImage)
                qrSection.addView(TextView(act).apply {
                    text = "扫码直达专属客服与答疑中心"
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = 11f
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(6), 0, 0)
                })
                card.addView(qrSection)
                body.addView(card)

                // Horizontal row with a single full-width button. Unlike the other pages, it is
                // added inside the scrolling body, so it scrolls with the card.
                val btnRow = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setPadding(0, owner.dpToPx(10), 0, owner.dpToPx(2))
                }
                btnRow.addView(TextView(act).apply {
                    text = "复制客服联系方式"
                    setTextColor(Color.BLACK)
                    textSize = 13f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg2 = GradientDrawable().apply {
                        setColor(Color.parseColor("#FBBF24"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = bg2
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    isClickable = true
                    // Copies a fixed two-line text with the support handle and service hours,
                    // using "客服" as the clipboard label.
                    setOnClickListener { owner.copyToClipboard("技术客服：@support_desk\n服务时间 09:00-23:00", "客服") }
                })
                body.addView(btnRow)
            }


            // Forum page. It follows the same structure as the support page, but ends with two
            // buttons: one opens the forum in a browser, the other copies its address.
            7 -> {
                val container = owner.settingsContainer ?: return Unit
                container.removeAllViews()
                val act = owner.activity

                val header = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(owner.dpToPx(4), 0, owner.dpToPx(4), owner.dpToPx(10))
                }
                header.addView(TextView(act).apply {
                    text = "‹ 返回设置"
                    setTextColor(Color.parseColor("#FBBF24"))
                    textSize = 13f
                    paint.isFakeBoldText = true
                    setPadding(0, owner.dpToPx(2), owner.dpToPx(8), owner.dpToPx(2))
                    isClickable = true
                    setOnClickListener { owner.buildSettings() }
                })
                header.addView(TextView(act).apply {
                    text = "客服论坛"
                    setTextColor(Color.WHITE)
                    textSize = 14f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                header.addView(TextView(act).apply {
                    text = "✕"
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = 14f
                    setPadding(owner.dpToPx(8), owner.dpToPx(2), owner.dpToPx(4), owner.dpToPx(2))
                    isClickable = true
                    setOnClickListener { owner.hidePanel() }
                })
                container.addView(header)

                val scroll = ScrollView(act).apply {
                    isVerticalScrollBarEnabled = false
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                }
                val body = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
                scroll.addView(body)
                container.addView(scroll)

                // Three read-only rows with fixed values. A QR section for the forum address is
                // appended to the same card below them.
                val card = owner.createCard()
                card.addView(owner.createActionRow("论坛社区", "示例交流社区", enabled = false) {})
                card.addView(owner.createDivider())
                card.addView(
                    owner.createActionRow(
                        "论坛网址",
                        "bbs.service.example",
                        enabled = false
                    ) {})
                card.addView(owner.createDivider())
                card.addView(
                    owner.createActionRow(
                        "交流范围",
                        "节目答疑·反馈建议",
                        enabled = false
                    ) {})

                val qrSection2 = LinearLayout(act).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(12), 0, owner.dpToPx(6))
                }
                val qrImage2 = ImageView(act).apply {
                    val qrSize2 = owner.dpToPx(128)
                    layoutParams = LinearLayout.LayoutParams(qrSize2, qrSize2)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    val qrBg2 = GradientDrawable().apply {
                        setColor(Color.WHITE)
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = qrBg2
                    setPadding(owner.dpToPx(6), owner.dpToPx(6), owner.dpToPx(6), owner.dpToPx(6))
                }
                // Generated with the same size and options as the support code. Only the encoded
                // address differs.
                val bbsBitmap = QrCodes.makeQrBitmapWithOptions(
                    "https://bbs.service.example/", 320, 320, "UTF-8", "L", "1",
                    Color.BLACK, Color.WHITE
                )
                // As on the support page, a null bitmap leaves the white square empty.
                if (bbsBitmap != null) qrImage2.setImageBitmap(bbsBitmap)
                qrSection2.addView(qrImage2)
                qrSection2.addView(TextView(act).apply {
                    text = "微信或手机扫码直达客服交流论坛"
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = 11f
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(6), 0, 0)
                })
                card.addView(qrSection2)
                body.addView(card)

                // Two buttons weighted 1 and 1.2. After the 8 dp margin, the browser button gets 1
                // of 2.2 parts, about 45%, and the copy button about 55%.
                val btnRow = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setPadding(0, owner.dpToPx(10), 0, owner.dpToPx(2))
                }
                btnRow.addView(TextView(act).apply {
                    text = "浏览器打开"
                    setTextColor(Color.WHITE)
                    textSize = 13f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg2 = GradientDrawable().apply {
                        setColor(Color.parseColor("#262936"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = bg2
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginEnd = owner.dpToPx(8)
                    }
                    isClickable = true
                    setOnClickListener {
                        // NEW_TASK is set on the browser intent, and it is started from the
                        // activity. With no app to open it, a message shows instead of a crash.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://bbs.service.example/")).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        try {
                            act.startActivity(intent)
                        } catch (_: Exception) {
                            act.showToast("未找到可用浏览器")
                        }
                    }
                })
                btnRow.addView(TextView(act).apply {
                    text = "复制论坛网址"
                    setTextColor(Color.BLACK)
                    textSize = 13f
                    paint.isFakeBoldText = true
                    gravity = Gravity.CENTER
                    setPadding(0, owner.dpToPx(9), 0, owner.dpToPx(9))
                    val bg3 = GradientDrawable().apply {
                        setColor(Color.parseColor("#FBBF24"))
                        cornerRadius = owner.dpToPx(8).toFloat()
                    }
                    background = bg3
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f)
                    isClickable = true
                    // Copies the forum address with "论坛网址" as the clipboard label. No browser is
                    // involved.
                    setOnClickListener { owner.copyToClipboard("https://bbs.service.example/", "论坛网址") }
                })
                body.addView(btnRow)
            }

            else -> {
                // Fallback for every other kind. It hides the panel, sets wasStarted, shows a
                // toast, and requests a subscription refresh.
                owner.hidePanel()
                val act = owner.activity

                // wasStarted is set and the toast is shown before the refresh is requested, so the
                // message appears right away.
                act.wasStarted = true
                act.showToast("正在拉取最新节目单...")

                // The loading flag is cleared before refreshSubscription is called, which keeps
                // that order on every refresh started from here. The null and true arguments are
                // passed unchanged.
                act.viewModel.loading.set(false)
                act.viewModel.refreshSubscription(null, true)
            }
        }
        // Reached by every branch that does not return early. The early returns taken when the
        // container is null also yield Unit, so callers always get Unit.
        return Unit
    }
}
