/*
 * Manages Android audio effects for a single audio session: an equalizer, a bass boost and a
 * virtualizer. The equalizer runs on one of two backends. The legacy Equalizer with five bands is
 * used below API 28 or when EqSupport is disabled. Otherwise a ten-band DynamicsProcessing pre-EQ
 * is used. Enable flags, strengths and band levels live in fields, so any enable change, session
 * change or reapply can release the effect objects and rebuild them from stored values. On session
 * 0 each effect is first created and released once as a probe, then created again for real. If an
 * enable fails because the effect library is not loaded, applyAllEffects retries once on session 0
 * through setEqEffectEnable.
 */
package app.audio.effect

import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.DynamicsProcessing
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import app.audio.AudioMessages
import com.fenvaro.equalizer18.EqResources
import app.core.shared.Logger
import app.core.shared.SharedInstance
import app.equalizer.broadcast.EqPrefs
import app.equalizer.broadcast.EqSupport

class EqualizerController(private val context: Context) {
    /**
     * A value of 0 targets the global output mix and makes every enable path take the
     * probe-and-recreate route. The field changes only through setSessionId and through the
     * fallback in applyAllEffects.
     */
    private var audioSessionId = 0
    /**
     * Used only on the API 28+ path with EqSupport enabled. eq is the pre-EQ description whose
     * bands are edited and then pushed into dynamicsProcessing for all channels.
     */
    private var dynamicsProcessing: DynamicsProcessing? = null
    private var eq: DynamicsProcessing.Eq? = null
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null
    private var presetReverb: PresetReverb? = null
    /**
     * Stored strengths are applied to each newly built effect. toShort keeps only the low 16 bits,
     * so values outside the Short range wrap.
     */
    private var bassBoostStrength = 0
    private var virtualizerStrength = 0

    /**
     * Most setters recompute this as the OR of the three effect flags. setEqEffectEnable and
     * applyAllEffects assign it directly, and disableAndRelease clears it while leaving the three
     * flags as they are.
     */
    private var totalEnabled = false
    /**
     * While bandsPending is true and initialized is false, the next setBandLevel or
     * setEqualizerBandLevel call replays every stored level instead of the requested one. That
     * call then clears bandsPending.
     */
    private var bandsPending = false
    private var equalizerEnabled = false
    private var bassBoostEnabled = false
    private var virtualizerEnabled = false
    private var initialized = true
    /**
     * Holds gains in dB, one per band: 10 entries when EqSupport is enabled, 5 otherwise. The band
     * setters index it outside their try blocks, so an out-of-range band throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    private var bandLevels: IntArray = IntArray(if (EqSupport.instance.enabled) 10 else 5)

    /**
     * On a real session this only delegates to updateBassBoost. On session 0, enabling builds a
     * BassBoost here, and updateBassBoost then releases it and runs its own probe. One enable can
     * therefore construct the effect three times. Disabling on session 0 always returns true.
     */
    @Synchronized
    private fun switchBassBoost(isEnable: Boolean): Boolean {
        bassBoostEnabled = isEnable
        totalEnabled = equalizerEnabled || isEnable || virtualizerEnabled
        if (audioSessionId == 0) {
            try {
                bassBoost?.setEnabled(isEnable)
                bassBoost?.release()
                bassBoost = null
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            if (isEnable) {
                try {
                    // A constructor failure here is only printed, because updateBassBoost below
                    // tries again and reports the failure through its return value.
                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId)
                    bassBoost?.setEnabled(true)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                return updateBassBoost(true)
            }
            return true
        }
        return updateBassBoost(isEnable)
    }

    /**
     * Always tears down the current instance first. When enabling, it builds a fresh one and
     * applies bassBoostStrength. It returns false only if that construction or setStrength throws.
     * When disabling, it returns true after the release.
     */
    @Synchronized
    private fun updateBassBoost(enable: Boolean): Boolean {
        bassBoostEnabled = enable
        totalEnabled = equalizerEnabled || enable || virtualizerEnabled
        try {
            bassBoost?.setEnabled(enable)
            bassBoost?.release()
            bassBoost = null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (enable) {
            try {
                // On the global session the effect is created and released once before the working instance
                if (audioSessionId == 0) {
                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    bassBoost?.setEnabled(false)
                    bassBoost?.release()
                    bassBoost = null
                }
                // Normally null at this point, since the release above cleared it. The field stays
                // set only if setEnabled threw IllegalStateException before the release, and then
                // the old instance is reused.
                if (bassBoost == null) {
                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                }
                // The stored strength is applied to the new instance; for example, 600 becomes
                // Short 600.
                bassBoost?.setStrength(bassBoostStrength.toShort())
            } catch (e2: Exception) {
                e2.printStackTrace()
                Logger.error(e2)
                return false
            }
        }
        return true
    }

    /**
     * Same shape as switchBassBoost, with the backend chosen per call from the API level and
     * EqSupport. On session 0 the old instance is flattened to 0 gain on every band before it is
     * disabled and released.
     */
    @Synchronized
    private fun switchEqualizer(isEnable: Boolean): Boolean {
        equalizerEnabled = isEnable
        totalEnabled = isEnable || bassBoostEnabled || virtualizerEnabled
        if (audioSessionId == 0) {
            try {
                if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                    // The legacy Equalizer path always has five bands, indices 0 to 4, and a level
                    // of 0 millibels is flat.
                    for (i in 0..4) {
                        equalizer?.setBandLevel(i.toShort(), 0.toShort())
                    }
                    equalizer?.setEnabled(isEnable)
                    equalizer?.release()
                    equalizer = null
                } else {
                    // This loop uses EqResources.getBandCount(), not bandCount, so it depends on eq
                    // having at least that many bands.
                    for (i in 0 until EqResources.getBandCount()) {
                        eq?.getBand(i)?.setEnabled(true)
                        eq?.getBand(i)?.setGain(0f)
                        eq?.let { dynamicsProcessing?.setPreEqBandAllChannelsTo(i, it.getBand(i)) }
                    }
                    dynamicsProcessing?.setEnabled(isEnable)
                    dynamicsProcessing?.release()
                    dynamicsProcessing = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (isEnable) {
                try {
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId)
                        equalizer?.setEnabled(true)
                    } else {
                        // The builder arguments give one channel, with pre-EQ, multiband
                        // compressor and post-EQ each in use with bandCount bands, and the limiter
                        // in use. updateEqualizer releases this instance right away and builds its
                        // own.
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build())
                        dynamicsProcessing?.setEnabled(true)
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                return updateEqualizer(true)
            }
            return true
        }
        return updateEqualizer(isEnable)
    }

    /**
     * Releases the current equalizer backend. When enabling, it probes on session 0, then builds a
     * working instance and pushes every stored band level into it. Returns false only when the
     * outer block throws. A failure inside the DynamicsProcessing band loop is printed and still
     * yields true.
     */
    @Synchronized
    private fun updateEqualizer(enable: Boolean): Boolean {
        equalizerEnabled = enable
        totalEnabled = enable || bassBoostEnabled || virtualizerEnabled
        try {
            if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                equalizer?.setEnabled(enable)
                equalizer?.release()
                equalizer = null
            } else {
                dynamicsProcessing?.setEnabled(enable)
                dynamicsProcessing?.release()
                dynamicsProcessing = null
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (enable) {
            try {
                if (audioSessionId == 0) {
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                    } else {
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                    }
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer?.setEnabled(false)
                        equalizer?.release()
                        equalizer = null
                    } else {
                        dynamicsProcessing?.setEnabled(false)
                        dynamicsProcessing?.release()
                        dynamicsProcessing = null
                    }
                }
                // The same backend test is made in each branch, so the probe above and the working
                // instance below always use the same effect class.
                if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                    if (equalizer == null) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId)
                        equalizer?.setEnabled(true)
                    }
                    // setEqualizerBandLevel writes the same value back into bandLevels, so this
                    // loop only re-sends the stored levels. If a band replay is pending, the first
                    // call sends all of them instead.
                    for (i in 0..4) {
                        setEqualizerBandLevel(i, bandLevels[i])
                    }
                } else {
                    if (dynamicsProcessing == null) {
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build())
                        dynamicsProcessing?.setEnabled(true)
                        // A fresh Eq is made only together with a fresh DynamicsProcessing. Its
                        // cutoffs are filled in by the loop below.
                        eq = DynamicsProcessing.Eq(true, true, bandCount).apply { setEnabled(true) }
                    }
                    try {
                        for (i in 0 until bandCount) {
                            // Each band takes its cutoff from the table; band 5, for example, gets
                            // 1000 Hz. setBandLevel then sets its gain, and the whole eq is pushed
                            // to every channel again on each pass.
                            eq?.getBand(i)?.setCutoffFrequency(bandFrequencies[i].toFloat())
                            setBandLevel(i, bandLevels[i])
                            dynamicsProcessing?.setPreEqAllChannelsTo(eq)
                        }
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
            } catch (e4: Exception) {
                e4.printStackTrace()
                Logger.error(e4)
                return false
            }
        }
        return true
    }

    /**
     * Mirrors switchBassBoost for the Virtualizer. On session 0, enabling builds an instance here
     * that updateVirtualizer replaces, and disabling returns true.
     */
    @Synchronized
    private fun switchVirtualizer(isEnable: Boolean): Boolean {
        virtualizerEnabled = isEnable
        totalEnabled = equalizerEnabled || bassBoostEnabled || isEnable
        if (audioSessionId == 0) {
            try {
                virtualizer?.setEnabled(isEnable)
                virtualizer?.release()
                virtualizer = null
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            if (isEnable) {
                try {
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId)
                    virtualizer?.setEnabled(true)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                return updateVirtualizer(true)
            }
            return true
        }
        return updateVirtualizer(isEnable)
    }

    /**
     * Mirrors updateBassBoost. It releases the old instance and, when enabling, probes on session
     * 0, builds a new one and applies virtualizerStrength. It returns false only if that step
     * throws.
     */
    @Synchronized
    private fun updateVirtualizer(enable: Boolean): Boolean {
        virtualizerEnabled = enable
        totalEnabled = equalizerEnabled || bassBoostEnabled || enable
        try {
            virtualizer?.setEnabled(enable)
            virtualizer?.release()
            virtualizer = null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (enable) {
            try {
                if (audioSessionId == 0) {
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    virtualizer?.setEnabled(false)
                    virtualizer?.release()
                    virtualizer = null
                }
                if (virtualizer == null) {
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                }
                virtualizer?.setStrength(virtualizerStrength.toShort())
            } catch (e2: Exception) {
                e2.printStackTrace()
                Logger.error(e2)
                return false
            }
        }
        return true
    }

    /**
     * Forces all three effects on or off together and rebuilds each from stored values. retry
     * allows one fallback to session 0 when the failure is the "Effect library not loaded"
     * UnsupportedOperationException. Any other failure, or a failure with retry false, shows the
     * error toast, releases everything and returns false.
     */
    @Synchronized
    private fun applyAllEffects(enable: Boolean, retry: Boolean): Boolean {
        totalEnabled = enable
        equalizerEnabled = enable
        bassBoostEnabled = enable
        virtualizerEnabled = enable
        try {
            if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                equalizer?.setEnabled(enable)
                equalizer?.release()
                equalizer = null
            } else {
                dynamicsProcessing?.setEnabled(enable)
                dynamicsProcessing?.release()
                dynamicsProcessing = null
            }
            bassBoost?.setEnabled(enable)
            bassBoost?.release()
            bassBoost = null
            virtualizer?.setEnabled(enable)
            virtualizer?.release()
            virtualizer = null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (enable) {
            try {
                // Probe pass on the global session: all three effects are created and enabled,
                // then all are disabled and released before the working instances are built.
                if (audioSessionId == 0) {
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    } else {
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                    }

                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer?.setEnabled(false)
                        equalizer?.release()
                        equalizer = null
                    } else {
                        dynamicsProcessing?.setEnabled(false)
                        dynamicsProcessing?.release()
                        dynamicsProcessing = null
                    }
                    bassBoost?.setEnabled(false)
                    bassBoost?.release()
                    bassBoost = null
                    virtualizer?.setEnabled(false)
                    virtualizer?.release()
                    virtualizer = null
                }
                // The working equalizer is built and given all stored band levels, in the same way
                // as in updateEqualizer.
                if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                    if (equalizer == null) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    }
                    for (i in 0..4) {
                        setEqualizerBandLevel(i, bandLevels[i])
                    }
                } else {
                    if (dynamicsProcessing == null) {
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                        eq = DynamicsProcessing.Eq(true, true, bandCount).apply { setEnabled(true) }
                    }
                    try {
                        for (i in 0 until bandCount) {
                            eq?.getBand(i)?.setCutoffFrequency(bandFrequencies[i].toFloat())
                            setBandLevel(i, bandLevels[i])
                            dynamicsProcessing?.setPreEqAllChannelsTo(eq)
                        }
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
                // Bass boost and virtualizer are rebuilt here only if missing, and each gets its
                // stored strength.
                if (bassBoost == null) {
                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply {
                        setEnabled(true)
                    }
                }
                Logger.info("currentBassBoostStrength.toShort()=" + bassBoostStrength.toShort())
                bassBoost?.setStrength(bassBoostStrength.toShort())
                if (virtualizer == null) {
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                }
                virtualizer?.setStrength(virtualizerStrength.toShort())
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e)
                // A session whose effect library failed to load is retried once on the global session
                if (!retry || e !is UnsupportedOperationException || audioSessionId == 0 || !TextUtils.equals(e.message, "Effect library not loaded")) {
                    // Failure path: the toast is shown on the main thread, directly when already
                    // there and otherwise posted to the main looper. disableAndRelease clears
                    // totalEnabled but leaves the three flags set to enable as assigned above.
                    try {
                        if (Thread.currentThread() == Looper.getMainLooper().thread) {
                            Logger.debug("UI线程")
                            showToast(this)
                        } else {
                            Logger.debug("非UI线程")
                            Handler(Looper.getMainLooper()).post { showToast(this) }
                        }
                    } catch (e4: Exception) {
                        Logger.error(e4)
                    }
                    disableAndRelease()
                    return false
                } else {
                    Logger.info("Effect library not loaded")
                    // The notice toast is shown only when SharedInstance reports enabled. The
                    // switch to session 0 happens either way.
                    if (SharedInstance.getInstance().isEnabled()) {
                        try {
                            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                                Toast.makeText(context, "引擎加载失败，正在切换SessionId 0", Toast.LENGTH_LONG).show()
                            } else {
                                Handler(Looper.getMainLooper()).post { showSessionErrorToast(this) }
                            }
                        } catch (e5: Exception) {
                            Logger.error(e5)
                        }
                    }
                    // The extra argument makes args non-empty in setEqEffectEnable, which passes
                    // retry as false. A second failure on session 0 therefore takes the failure
                    // path instead of looping.
                    audioSessionId = 0
                    return setEqEffectEnable(true, "try again")
                }
            }
        }
        return true
    }

    /**
     * Rebuilds effects from the current flags without changing them. Each instance is first
     * released with setEnabled set to its flag. On session 0, each enabled effect goes through two
     * create-and-release probes before the working instance is built. On a real session, missing
     * effects are created and given their stored values. Every failure is logged and skipped, so
     * one effect failing does not stop the others.
     */
    @Synchronized
    fun reapplyEffects() {
        Logger.debug("setEqSelfEqEffectEnable_totalEnable=${totalEnabled}_isEqualizerEnable=${equalizerEnabled}_isBassBoostEnable=${bassBoostEnabled}_isVirtualizerEnable=$virtualizerEnabled")
        try {
            if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                equalizer?.setEnabled(equalizerEnabled)
                equalizer?.release()
                equalizer = null
            } else {
                dynamicsProcessing?.setEnabled(equalizerEnabled)
                dynamicsProcessing?.release()
                dynamicsProcessing = null
            }
            bassBoost?.setEnabled(bassBoostEnabled)
            bassBoost?.release()
            bassBoost = null
            virtualizer?.setEnabled(virtualizerEnabled)
            virtualizer?.release()
            virtualizer = null
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e)
        }
        // Disabled effects on session 0 stay released, because only enabled ones are recreated
        // below.
        if (audioSessionId == 0) {
            if (equalizerEnabled) {
                try {
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    } else {
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                    }
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer?.setEnabled(equalizerEnabled)
                        equalizer?.release()
                        equalizer = null
                    } else {
                        dynamicsProcessing?.setEnabled(equalizerEnabled)
                        dynamicsProcessing?.release()
                        dynamicsProcessing = null
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                if (equalizerEnabled) {
                    try {
                        if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                            equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                        } else {
                            val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                            dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                        }
                        if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                            equalizer?.setEnabled(false)
                            equalizer?.release()
                            equalizer = null
                        } else {
                            dynamicsProcessing?.setEnabled(false)
                            dynamicsProcessing?.release()
                            dynamicsProcessing = null
                        }
                        // After the probes the field is null, so the working equalizer is always
                        // built here and all band levels are re-sent.
                        if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                            if (equalizer == null) {
                                equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                            }
                            for (i in 0..4) {
                                setEqualizerBandLevel(i, bandLevels[i])
                            }
                        } else {
                            if (dynamicsProcessing == null) {
                                val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                                dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                                eq = DynamicsProcessing.Eq(true, true, bandCount).apply { setEnabled(true) }
                            }
                            try {
                                for (i in 0 until bandCount) {
                                    eq?.getBand(i)?.setCutoffFrequency(bandFrequencies[i].toFloat())
                                    setBandLevel(i, bandLevels[i])
                                    dynamicsProcessing?.setPreEqAllChannelsTo(eq)
                                }
                            } catch (e3: Exception) {
                                e3.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e)
                    }
                }
            }
            // The first probe releases the instance with setEnabled(bassBoostEnabled), which is
            // true inside this branch. The second probe disables the instance before releasing it.
            if (bassBoostEnabled) {
                try {
                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply {
                        setEnabled(true)
                    }
                    bassBoost?.setEnabled(this.bassBoostEnabled)
                    bassBoost?.release()
                    bassBoost = null
                } catch (e3: Exception) {
                    e3.printStackTrace()
                    Logger.error(e3)
                }
                if (bassBoostEnabled) {
                    try {
                        bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                        bassBoost?.setEnabled(false)
                        bassBoost?.release()
                        bassBoost = null
                        bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                        bassBoost?.setStrength(bassBoostStrength.toShort())
                    } catch (e4: Exception) {
                        e4.printStackTrace()
                        Logger.error(e4)
                    }
                }
            }
            // Same two-probe sequence as bass boost, ending with a working Virtualizer carrying
            // virtualizerStrength.
            if (virtualizerEnabled) {
                try {
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply {
                        setEnabled(true)
                    }
                    virtualizer?.setEnabled(virtualizerEnabled)
                    virtualizer?.release()
                    virtualizer = null
                } catch (e5: Exception) {
                    e5.printStackTrace()
                    Logger.error(e5)
                }
                if (virtualizerEnabled) {
                    try {
                        virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                        virtualizer?.setEnabled(false)
                        virtualizer?.release()
                        virtualizer = null
                        virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                        virtualizer?.setStrength(virtualizerStrength.toShort())
                    } catch (e6: Exception) {
                        e6.printStackTrace()
                        Logger.error(e6)
                    }
                }
            }
        } else {
            // On a real session no probing is done. The fields were cleared above, so each enabled
            // effect is normally built fresh and given its stored values.
            if (equalizerEnabled) {
                try {
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        if (this.equalizer == null) {
                            this.equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply {
                                setEnabled(true)
                            }
                        }
                        for (i in 0..4) {
                            setEqualizerBandLevel(i, bandLevels[i])
                        }
                    } else {
                        if (dynamicsProcessing == null) {
                            val config =
                                DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                            dynamicsProcessing = DynamicsProcessing(
                                Int.MAX_VALUE,
                                audioSessionId,
                                config.build()
                            ).apply { setEnabled(true) }
                            eq = DynamicsProcessing.Eq(true, true, bandCount).apply {
                                setEnabled(true)
                            }
                        }
                        try {
                            for (i in 0 until bandCount) {
                                eq?.getBand(i)?.setCutoffFrequency(bandFrequencies[i].toFloat())
                                setBandLevel(i, bandLevels[i])
                                dynamicsProcessing?.setPreEqAllChannelsTo(eq)
                            }
                        } catch (e7: Exception) {
                            e7.printStackTrace()
                        }
                    }
                } catch (e9: Exception) {
                    e9.printStackTrace()
                    Logger.error(e9)
                }
            }
            if (bassBoostEnabled) {
                try {
                    if (bassBoost == null) {
                        bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(
                                true
                            )
                        }
                    }
                    bassBoost?.setStrength(bassBoostStrength.toShort())
                } catch (e10: Exception) {
                    e10.printStackTrace()
                    Logger.error(e10)
                }
            }
            if (virtualizerEnabled) {
                try {
                    if (virtualizer == null) {
                        virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                    }
                    virtualizer?.setStrength(virtualizerStrength.toShort())
                } catch (e11: Exception) {
                    e11.printStackTrace()
                    Logger.error(e11)
                }
            }
        }
    }

    /**
     * Public entry point; the result comes from switchBassBoost, and the same holds for the two
     * enable setters below.
     */
    @Synchronized
    fun setBassBoostEnable(isEnable: Boolean): Boolean {
        return switchBassBoost(isEnable)
    }

    @Synchronized
    fun setEqualizerEnable(isEnable: Boolean): Boolean {
        return switchEqualizer(isEnable)
    }

    @Synchronized
    fun setVirtualizerEnable(isEnable: Boolean): Boolean {
        return switchVirtualizer(isEnable)
    }

    /**
     * The strength is stored even without a live virtualizer, so the next build applies it. In
     * that case the method returns true with nothing applied.
     */
    @Synchronized
    fun setVirtualizerStrength(strength: Int): Boolean {
        virtualizerStrength = strength
        return try {
            virtualizer?.setStrength(strength.toShort())
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Touches only the equalizer backend; bass boost and virtualizer stay held. With EqSupport
     * enabled it releases the legacy Equalizer. Otherwise it returns early below API 28, and on
     * API 28 or higher it releases DynamicsProcessing.
     */
    @Synchronized
    fun release() {
        try {
            if (EqSupport.instance.enabled) {
                equalizer?.setEnabled(false)
                equalizer?.release()
                equalizer = null
            } else {
                if (Build.VERSION.SDK_INT < 28) {
                    return
                }
                dynamicsProcessing?.setEnabled(false)
                dynamicsProcessing?.release()
                dynamicsProcessing = null
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * Passing the current id does nothing. Otherwise every effect is released without being
     * disabled, then rebuilt for the new session. When totalEnabled equals the AND of the three
     * flags, setEqEffectEnable forces all effects to that value. Otherwise reapplyEffects keeps
     * each flag. Examples: all three on, so total true equals AND true, and all are enabled. Only
     * the equalizer on, so total true and AND false, and the effects are reapplied. All off, so
     * total false equals AND false, and all are forced off.
     */
    @Synchronized
    fun setSessionId(newSessionID: Int) {
        Logger.warn("newSessionID = ${newSessionID}_oldSessionId = $audioSessionId")
        if (newSessionID == audioSessionId) {
            return
        }
        audioSessionId = newSessionID
        if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
            equalizer?.release()
            equalizer = null
        } else {
            dynamicsProcessing?.release()
            dynamicsProcessing = null
        }
        bassBoost?.release()
        bassBoost = null
        virtualizer?.release()
        virtualizer = null
        Logger.trace()
        val newTotalEnable = totalEnabled
        if (newTotalEnable == (equalizerEnabled && bassBoostEnabled && virtualizerEnabled)) {
            setEqEffectEnable(newTotalEnable)
        } else {
            reapplyEffects()
        }
    }

    /**
     * Return the stored strengths, not values read back from the effects.
     */
    val currentBassBoostStrength: Int
        get() = bassBoostStrength

    val currentVirtualizerStrength: Int
        get() = virtualizerStrength

    /**
     * Reads the live effect objects rather than the flags. A missing effect, or any exception
     * while reading, gives false.
     */
    val isAllEffectEnable: Boolean
        get() {
            return try {
                if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                     // The elvis operator binds tighter than ==, so a missing equalizer gives false.
                     equalizer?.enabled ?: false == true && bassBoost?.enabled == true && virtualizer?.enabled == true
                } else {
                     dynamicsProcessing?.enabled ?: false == true && bassBoost?.enabled == true && virtualizer?.enabled == true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

    /**
     * These getters report the stored flags and session, which can differ from live effect state,
     * for example after disableAndRelease or setEffectFlags.
     */
    fun getBassBoostEnable(): Boolean {
        return bassBoostEnabled
    }

    fun getEqualizerEnable(): Boolean {
        return equalizerEnabled
    }

    fun getVirtualizerEnable(): Boolean {
        return virtualizerEnabled
    }

    fun getSessionId(): Int {
        return audioSessionId
    }

    fun isTotalEnable(): Boolean {
        return this.totalEnabled
    }

    /**
     * Only stores the saved strength. It takes effect on the next build or the next
     * setBassBoostStrength call.
     */
    fun loadBassBoostValue() {
        bassBoostStrength = EqPrefs.getBassBoostStrength(context)
    }

    /**
     * Changes only the flags, with totalEnabled as their OR. No effect object is touched until
     * reapplyEffects or setSessionId rebuilds from them.
     */
    fun setEffectFlags(
        eq: Boolean,
        bass: Boolean,
        virt: Boolean
    ) {
        this.equalizerEnabled = eq
        this.bassBoostEnabled = bass
        this.virtualizerEnabled = virt
        this.totalEnabled = this.equalizerEnabled || this.bassBoostEnabled || this.virtualizerEnabled
    }

    /**
     * Copies as many levels as both arrays hold. With 5 saved and 10 current, for example, bands 5
     * to 9 keep their old values. Nothing is sent to the effects here.
     */
    fun restoreBandLevels() {
        val savedLevels = EqPrefs.getBandLevels(context)
        // EqPrefs fits levels saved in the other band mode to the current band count.
        System.arraycopy(savedLevels, 0, this.bandLevels, 0, minOf(savedLevels.size, bandLevels.size))
    }

    fun setCurrentEqualizerValues(currentEqualizerValues: IntArray) {
        // Copies the whole input: a longer input throws from System.arraycopy, and a shorter one
        // leaves the tail unchanged. The levels are not applied until the next rebuild.
        System.arraycopy(currentEqualizerValues, 0, this.bandLevels, 0, currentEqualizerValues.size)
    }

    fun init() {
        EqPrefs.init(context)
    }

    fun loadVirtualizerValue() {
        virtualizerStrength = EqPrefs.getVirtualizerStrength(context)
    }

    /**
     * Always uses session 0 and creates only when the field is null, so repeated calls do not
     * stack instances. A null Config lets DynamicsProcessing use its default configuration.
     */
    @Synchronized
    fun initEffects() {
        try {
            if (EqSupport.instance.enabled) {
                if (equalizer == null) {
                    equalizer = Equalizer(Int.MAX_VALUE, 0).apply { setEnabled(true) }
                }
            } else if (Build.VERSION.SDK_INT >= 28 && dynamicsProcessing == null) {
                dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, 0, null)
                dynamicsProcessing?.setEnabled(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e)
        }
    }

    /**
     * Releases every effect field, including presetReverb, whatever the backend, and leaves all
     * flags unchanged so reapplyEffects can rebuild. All steps share one try block, so a throw
     * leaves the remaining effects held.
     */
    @Synchronized
    fun releaseAllEffects() {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                dynamicsProcessing?.setEnabled(false)
                dynamicsProcessing?.release()
                dynamicsProcessing = null
            }
            equalizer?.setEnabled(false)
            equalizer?.release()
            equalizer = null
            bassBoost?.setEnabled(false)
            bassBoost?.release()
            bassBoost = null
            virtualizer?.setEnabled(false)
            virtualizer?.release()
            virtualizer = null
            presetReverb?.setEnabled(false)
            presetReverb?.release()
            presetReverb = null
        } catch (e: Exception) {
            Logger.info(e.message)
            e.printStackTrace()
        }
    }

    /**
     * Clears only totalEnabled; the per-effect flags are kept. As in releaseAllEffects, a throw
     * stops the remaining releases.
     */
    @Synchronized
    fun disableAndRelease() {
        this.totalEnabled = false
        try {
            if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                this.equalizer?.setEnabled(false)
                this.equalizer?.release()
                this.equalizer = null
            } else {
                this.dynamicsProcessing?.setEnabled(false)
                this.dynamicsProcessing?.release()
                this.dynamicsProcessing = null
            }
            this.bassBoost?.setEnabled(false)
            this.bassBoost?.release()
            this.bassBoost = null
            this.virtualizer?.setEnabled(false)
            this.virtualizer?.release()
            this.virtualizer = null
            this.presetReverb?.setEnabled(false)
            this.presetReverb?.release()
            this.presetReverb = null
        } catch (e: Exception) {
            Logger.info(e.message)
            e.printStackTrace()
        }
    }

    fun resetBandLevels() {
        // Zeroes every level and sizes the array from EqSupport at the time of the call.
        bandLevels = IntArray(if (EqSupport.instance.enabled) 10 else 5)
    }

    /**
     * On the DynamicsProcessing path, the level is stored and then set as the band gain in dB on
     * eq, and that band is pushed to all channels. Example: band 2, level 6 gives bandLevels[2] =
     * 6 and a gain of 6f. When dynamicsProcessing or eq is null the level is still stored but the
     * result is false. The pending replay also returns false in that case, after bandsPending has
     * already been cleared.
     */
    @Synchronized
    fun setBandLevel(band: Int, level: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 28 && EqSupport.instance.enabled) {
            if (bandsPending && !initialized) {
                bandsPending = false
                if (dynamicsProcessing != null && eq != null) {
                    try {
                        // The replay uses EqResources.getBandCount() as the loop bound, with
                        // stored levels indexed the same way.
                        for (i in 0 until EqResources.getBandCount()) {
                            eq?.getBand(i)?.setEnabled(true)
                            eq?.getBand(i)?.setGain(bandLevels[i].toFloat())
                            eq?.let { dynamicsProcessing?.setPreEqBandAllChannelsTo(i, it.getBand(i)) }
                        }
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    }
                }
            } else {
                bandLevels[band] = level
                if (dynamicsProcessing != null && eq != null) {
                    try {
                        eq?.getBand(band)?.setEnabled(true)
                        eq?.getBand(band)?.setGain(bandLevels[band].toFloat())
                        eq?.let { dynamicsProcessing?.setPreEqBandAllChannelsTo(band, it.getBand(band)) }
                        return true
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                        return false
                    }
                }
            }
        } else {
            // On the legacy path the result is setEqualizerBandLevel's.
            return setEqualizerBandLevel(band, level)
        }
        return false
    }

    /**
     * Legacy path. The level is stored, then sent multiplied by 100; for example, -3 becomes -300.
     * This returns true even when no equalizer exists. A pending replay sends all stored levels
     * and returns without storing the requested one.
     */
    @Synchronized
    fun setEqualizerBandLevel(band: Int, level: Int): Boolean {
        if (bandsPending && !initialized) {
            bandsPending = false
            try {
                for (i in 0 until EqResources.getBandCount()) {
                    equalizer?.setBandLevel(i.toShort(), (bandLevels[i] * 100).toShort())
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        bandLevels[band] = level
        try {
            // Levels are kept in dB, the Equalizer takes millibels
            equalizer?.setBandLevel(band.toShort(), (bandLevels[band] * 100).toShort())
            return true
        } catch (e2: Exception) {
            e2.printStackTrace()
            return false
        }
    }

    /**
     * Stores the strength and applies it only if a BassBoost exists. It returns true when none
     * does.
     */
    @Synchronized
    fun setBassBoostStrength(strength: Int): Boolean {
        bassBoostStrength = strength
        try {
            bassBoost?.setStrength(strength.toShort())
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Sets all four flags to isEnable. On session 0 it releases every effect and builds all three
     * before applyAllEffects releases and rebuilds them. Disabling on session 0 returns true
     * without calling applyAllEffects. args is checked only for emptiness: passing any value turns
     * off the session-0 fallback.
     */
    @Synchronized
    fun setEqEffectEnable(isEnable: Boolean, vararg args: Any): Boolean {
        Logger.debug("setEqEffectEnable_isEnable=$isEnable")
        totalEnabled = isEnable
        equalizerEnabled = isEnable
        bassBoostEnabled = isEnable
        virtualizerEnabled = isEnable
        if (audioSessionId == 0) {
            try {
                if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                    equalizer?.setEnabled(isEnable)
                    equalizer?.release()
                    equalizer = null
                } else {
                    dynamicsProcessing?.setEnabled(isEnable)
                    dynamicsProcessing?.release()
                    dynamicsProcessing = null
                }
                bassBoost?.setEnabled(isEnable)
                bassBoost?.release()
                bassBoost = null
                virtualizer?.setEnabled(isEnable)
                virtualizer?.release()
                virtualizer = null
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            if (isEnable) {
                try {
                    if (Build.VERSION.SDK_INT < 28 || !EqSupport.instance.enabled) {
                        equalizer = Equalizer(Int.MAX_VALUE, audioSessionId).apply {
                            setEnabled(true)
                        }
                    } else {
                        val config = DynamicsProcessing.Config.Builder(0, 1, true, bandCount, true, bandCount, true, bandCount, true)
                        dynamicsProcessing = DynamicsProcessing(Int.MAX_VALUE, audioSessionId, config.build()).apply { setEnabled(true) }
                    }

                    bassBoost = BassBoost(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                    virtualizer = Virtualizer(Int.MAX_VALUE, audioSessionId).apply { setEnabled(true) }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                // Only a call without extra arguments may fall back to the global session
                return applyAllEffects(true, args.isEmpty())
            }
            return true
        }
        return applyAllEffects(isEnable, args.isEmpty())
    }

    companion object {
        // Cutoff frequencies (Hz) of the DynamicsProcessing pre-EQ bands
        private val bandFrequencies = intArrayOf(31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
        /**
         * Ten bands, used for every DynamicsProcessing config and Eq. The legacy path always uses
         * five.
         */
        private val bandCount: Int = bandFrequencies.size

        /**
         * Must run on the main thread; applyAllEffects posts it there when called from another
         * thread.
         */
        private fun showToast(controller: EqualizerController) {
            Toast.makeText(controller.context, AudioMessages.EFFECT_ERROR, Toast.LENGTH_LONG).show()
        }

        /**
         * Shows the same message that applyAllEffects shows inline when it is already on the main
         * thread.
         */
        private fun showSessionErrorToast(controller: EqualizerController) {
            Toast.makeText(controller.context, "引擎加载失败，正在切换SessionId 0", Toast.LENGTH_LONG).show()
        }
    }

}
