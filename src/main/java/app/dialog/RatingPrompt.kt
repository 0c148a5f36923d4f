/*
 * Chooses between launching an app, showing a two-option dialog and starting a music player,
 * steered by the subclass's two abstract answers. openRatedApp tries the player package held by
 * SongNameHolder and falls back to showRatingDialog when that package has no launch intent.
 * showRatingDialog builds the dialog only when getRatingDialogVariant returns 1 and
 * shouldShowLegacyRatingDialog returns true; variant 1 without the dialog starts a music player
 * directly, and any other variant goes to launchMusicPlayer. The dialog's app option works on
 * packageName, which only setPackageName fills in. Every launch adds FLAG_ACTIVITY_NEW_TASK and
 * catches the exception a failed start throws.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.equalizer.broadcast.SongNameHolder
import app.res.R

// Offers to open a companion app (or its store page) or a music player.
abstract class RatingPrompt {

    /**
     * Launches and package lookups reach this through ?., so with a null context they do nothing
     * or report the package as not installed.
     */
    private var context: Context? = null
    /**
     * Written twice into the referrer parameters of the store URI built by openMarket.
     */
    private var analyticsPosition = 0
    /**
     * Target of the dialog's app option: checked for installation, then either launched or opened
     * in the store.
     */
    private var packageName = ""
    /**
     * Only the three-argument constructor sets this. When true it only swaps the dialog title;
     * whether the dialog appears at all is decided by shouldShowLegacyRatingDialog.
     */
    private var showLegacyRatingDialog = false

    /**
     * Leaves showLegacyRatingDialog false, so the dialog keeps its layout's own title.
     */
    constructor(context: Context?, analyticsPosition: Int) {
        this.context = context
        this.analyticsPosition = analyticsPosition
    }

    /**
     * Delegates to the two-argument constructor first, then records the title flag.
     */
    constructor(context: Context?, analyticsPosition: Int, showDialog: Boolean) : this(context, analyticsPosition) {
        this.context = context
        this.analyticsPosition = analyticsPosition
        this.showLegacyRatingDialog = showDialog
    }

    // Launches the configured app directly, or falls back to the dialog when it can't be launched.
    fun openRatedApp() {
        // The package to launch comes from the shared holder's playerPackage, not from packageName.
        val ratedPackage = SongNameHolder.instance.playerPackage
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // entry, and that null routes to showRatingDialog.
        val intent = this.context?.packageManager?.getLaunchIntentForPackage(ratedPackage)
        if (intent != null) {
            try {
                // Needed because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            } catch (e: Exception) {
                // A start that throws is only logged; unlike a null intent, it does not fall back
                // to the dialog.
                e.printStackTrace()
            }
        } else {
            showRatingDialog()
        }
    }

    /**
     * Consulted only when the variant is 1: true builds the dialog, false starts a music player
     * straight away.
     */
    abstract fun shouldShowLegacyRatingDialog(): Boolean

    /**
     * Only the value 1 enables the dialog path; any other value makes showRatingDialog call
     * launchMusicPlayer.
     */
    abstract fun getRatingDialogVariant(): Int

    fun showRatingDialog() {
        if (getRatingDialogVariant() == 1) {
            // Evaluated once before the dialog is built and reused by the app option's click
            // handler, so a change in installation while the dialog is open isn't seen.
            val appInstalled = this.isPackageInstalled(this.packageName)
            if (shouldShowLegacyRatingDialog()) {
                val alertbuilder = AlertDialog.Builder(this.context)
                val dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_rating_prompt, null)
                val playerOption: ConstraintLayout = dialogView.findViewById(R.id.other_layout)
                val tv_rate = dialogView.findViewById<TextView>(R.id.other_text)
                val iv_rate = dialogView.findViewById<ImageView>(R.id.other_icon)
                val appOption: ConstraintLayout = dialogView.findViewById(R.id.musicPlayer_layout)
                val tv_app = dialogView.findViewById<TextView>(R.id.musicPlayer_text)
                val iv_download = dialogView.findViewById<ImageView>(R.id.musicPlayer_download_icon)
                val iv_rate_option = dialogView.findViewById<ImageView>(R.id.musicPlayer_icon)
                // The title changes only for instances made through the three-argument
                // constructor.
                if (this.showLegacyRatingDialog) {
                    dialogView.findViewById<TextView>(R.id.dialog_title).setText(R.string.legacy_dialog_title)
                }
                if (appInstalled) {
                    // Installed: the button only opens the app, so the download icon is hidden.
                    tv_app.text = context?.resources?.getString(android.R.string.ok) ?: "OK"
                    iv_download.setVisibility(View.GONE)
                    iv_rate_option.setImageResource(R.drawable.native_close)
                } else {
                    // Not installed: the button leads to the store page, so the download icon is
                    // shown.
                    tv_app.text = context?.resources?.getString(R.string.download) ?: "Download"
                    iv_download.setVisibility(View.VISIBLE)
                    iv_rate_option.setImageResource(R.drawable.ic_offer_rate)
                }
                try {
                    alertbuilder.setView(dialogView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val alertDialog = alertbuilder.create()
                val activity = this.context
                // The dialog appears only for a live Activity. With an application context or a
                // finishing activity it is created but never shown, so the listeners below never
                // fire.
                if (activity is Activity && !activity.isFinishing && !activity.isDestroyed) {
                    alertDialog.show()
                }
                // Tries any handler of the music-player action, shows a toast if the start throws,
                // and dismisses the dialog in both cases.
                playerOption.setOnClickListener {
                    try {
                        val intent = Intent("android.intent.action.MUSIC_PLAYER")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(
                            context,
                            R.string.no_music_player_found
                            , Toast.LENGTH_SHORT
                        ).show()
                    }
                    alertDialog.dismiss()
                }
                // Swaps the option's text colour and icon between pressed and released looks.
                // Returning false leaves the event unconsumed, so the click listener above still
                // runs.
                playerOption.setOnTouchListener { _: View, event: MotionEvent ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            tv_rate.setTextColor(Color.parseColor("#FFFFFF"))
                            iv_rate.setImageResource(R.drawable.ic_music_player_rate_app)
                        }
                        MotionEvent.ACTION_UP -> {
                            tv_rate.setTextColor(Color.parseColor("#4d4d4d"))
                            iv_rate.setImageResource(R.drawable.ic_music_player_rate_app_unselected)
                        }
                    }
                    false
                }
                // Three outcomes: launch the installed app, open its store page when the Play
                // Store is present, or show a toast saying the store is missing. The dialog is
                // dismissed afterwards in every case.
                appOption.setOnClickListener {
                    if (appInstalled) {
                        try {
                            val intent = context?.packageManager?.getLaunchIntentForPackage(packageName)
                            if (intent != null) {
                                intent.setAction("android.intent.action.VIEW")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context?.startActivity(intent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (this.isPlayStoreInstalled()) {
                        this.openMarket(this.packageName)
                    } else {
                        context?.let {
                            Toast.makeText(
                                it,
                                it.getString(R.string.play_store_not_installed)
                                , Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    alertDialog.dismiss()
                }
            } else {
                // Variant 1 without the dialog: the same music-player launch and toast as
                // launchMusicPlayer, written out inline.
                try {
                    val intent = Intent("android.intent.action.MUSIC_PLAYER")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        R.string.no_music_player_found
                        , Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Stops variant 1 from also reaching launchMusicPlayer below.
            return
        }
        launchMusicPlayer()
    }

    private fun isPlayStoreInstalled(): Boolean {
        return isPackageInstalled("com.android.vending")
    }

    /**
     * Returns false when there is no package manager or the name is empty. For an absent package,
     * getPackageInfo throws; the catch logs it and leaves packageInfo null, which gives false.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        val pm = context?.packageManager
        if (null == pm || TextUtils.isEmpty(packageName)) {
            return false
        }
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = pm.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo != null
    }

    // Opens the store page through the Play Store app, or through any handler of the market URI.
    private fun openMarket(sanitizedPnameToOpen: String) {
        val uri: Uri?

        try {
            uri = Uri.parse(
                ("market://details?id=" + sanitizedPnameToOpen)
                        + "&referrer=utm_source%3Deq" + analyticsPosition
                        + "%26utm_medium%3Deq" + analyticsPosition
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // Without the store app's launch intent, any handler of the market URI opens the page.
            val storeIntent = context?.packageManager?.getLaunchIntentForPackage("com.android.vending")
                ?.setAction(Intent.ACTION_VIEW) ?: Intent(Intent.ACTION_VIEW)
            storeIntent.setData(uri)
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(storeIntent)
        } catch (anfe: Exception) {
            try {
                val storeIntent = Intent(Intent.ACTION_VIEW, uri)
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(storeIntent)
            } catch (anfe2: Exception) {
                try {
                    anfe2.printStackTrace()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * When no activity handles the music-player action, startActivity throws and the catch shows
     * the no_music_player_found toast instead.
     */
    fun launchMusicPlayer() {
        try {
            val intent = Intent("android.intent.action.MUSIC_PLAYER")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                context,
                R.string.no_music_player_found
                , Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Must be called before showRatingDialog for the dialog's app option to target a package.
     */
    fun setPackageName(pakName: String) {
        packageName = pakName
    }
}
