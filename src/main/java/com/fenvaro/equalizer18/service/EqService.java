/*
 * Runs a foreground Android service that owns the equalizer, bass boost, virtualizer and loudness
 * (volume boost) effects for music playback. It reacts to notification buttons, widget start
 * intents, music-volume and headset broadcasts, and effect messages from its base class. onCreate
 * builds the notification, EqualizerController, LoudnessEffect, a main-looper handler and a
 * MusicMonitor, then registers receivers, loads presets and initialises effects. That order
 * matters because the receivers take the monitor's data receiver, and effect setup uses the saved
 * band levels. The preset list, current preset index and name, bass and virtualizer strengths and
 * the boost level live in this object; changes are mirrored to EqPrefs, EqualizerSettings, the
 * notification and the widgets through handler posts, and the tags passed to openSlaveAudioEffect
 * match the branches of onOpenSlaveAudioEffect.
 */
package com.fenvaro.equalizer18.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvaro.baseeffect.receiver.MusicReceiverRegistry;
import com.fenvaro.equalizer18.notification.EqualizerNotification;
import com.fenvaro.equalizer18.notification.EqualizerSettings;
import com.fenvaro.equalizer18.widget.EqListWidget;
import com.fenvaro.equalizer18.widget.EqSwitchWidget;

import app.equalizer.broadcast.EqPrefs;
import app.equalizer.broadcast.EqSupport;
import app.equalizer.broadcast.MusicMonitor;
import app.audio.effect.EqualizerController;
import app.audio.core.effect.LoudnessEffect;
import app.audio.core.service.BaseEffectService;
import shared.equalizer.preset.model.EqPreset;
import app.equalizer.EqualizerPresetStore;
import app.intent.pending.ClickUtils;
import app.intent.pending.VolumeBoostPrefs;
import app.audio.message.AudioEffectMessage;

import equalizer.bass.volume.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class EqService extends BaseEffectService {
    /**
     * Strengths on a 0..1000 scale; adjustBass and adjustVirtualizer move them in steps of 100 and
     * clamp them, and the switch methods re-push them 300 ms after turning an effect on or off.
     */
    private int bassStrength,virtualStrength;
    /**
     * Loaded from EqualizerPresetStore; addPreset, removePreset and renamePreset change this list
     * in place, and the index-based methods expect the caller to pass a valid position.
     */
    private List<EqPreset> presets;
    /**
     * Last audio session reported by MusicMonitor; loudnessUpdater reads it 200 ms later.
     */
    private int pendingSessionId;
    /**
     * Display name of the active preset, or "Custom" when the saved band levels match no preset.
     */
    private String presetName="";
    /**
     * Boost level; the loudness gain is volumeLevel*100, so level 5 gives gain 500, and 0 means no
     * boost.
     */
    private int volumeLevel;
    /**
     * Position of the active preset in presets, or -1 when the current bands match none.
     */
    private int presetIndex=-1;
    /**
     * While true, VOLUME_CHANGED broadcasts are dropped, so volume changes made through this
     * service do not reset the boost.
     */
    private boolean ignoreVolumeChange=false;
    /**
     * Holds the muted warm-up player only between its creation and release in playWarmUpTone;
     * onDestroy releases it if it is still set.
     */
    private MediaPlayer tonePlayer;
    /**
     * Requested ten-band mode; refreshEffectState acts only when it differs from EqSupport's
     * current state.
     */
    private boolean tenBandEnabled;
    private ServiceHandler handler;
    private EqualizerController effectController;
    private MusicMonitor musicMonitor;
    private LoudnessEffect loudnessEffect;
    private AudioManager audioManager;
    private EqualizerNotification notification;
    private MusicReceiverRegistry receiverRegistry;
    /**
     * Set at the start of onCreate and cleared at the end of onDestroy, so it is null whenever the
     * service is not running.
     */
    private static EqService instance;

    /**
     * Returns null before onCreate and after onDestroy; callers must check for that.
     */
    public static synchronized EqService getInstance(){
        return  instance;
    }

    //音乐会话变化后更新响度效果
    private Runnable loudnessUpdater = new Runnable() {
        public void run() {
            //更新音量效果
            if(loudnessEffect!=null)
                if(volumeLevel>0){
                    // Attaches the loudness effect to the newest session only when a boost is set.
                    // The callback in onCreate removes and re-posts this runnable, so a burst of
                    // session changes leads to a single attach 200 ms after the last one.
                    loudnessEffect.attachSession(pendingSessionId,isLoudnessEnabled());
                }
        }
    };

    /**
     * Redraws the persistent notification; posted by scheduleRefresh, and the null check covers
     * the window after onDestroy clears the notification.
     */
    private Runnable refreshEqRunnable = new Runnable() {
        @Override
        public void run() {
            if(EqService.this.notification!=null)
                EqService.this.notification.updateNotification();
        }
    };


    /**
     * Posted by updateWidgets for op 0 or 1.
     */
    private Runnable updateSwitchWidget = new Runnable() {
        @Override
        public void run() {
            //更新开关小工具
            EqSwitchWidget.getInstance().refresh(EqService.this);
        }
    };

    /**
     * Posted by updateWidgets for op 0 or 2; it refreshes both the widget and its list rows.
     */
    private Runnable updateListWidget = new Runnable() {
        @Override
        public void run() {
            //更新切换小工具
            EqListWidget.getInstance().refresh(EqService.this);
            EqListWidget.getInstance().refreshListItems(EqService.this);
        }
    };

    /**
     * Handles notification buttons plus system volume and headset broadcasts; it is registered in
     * registerActionReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The close button releases the effects, stops the service and broadcasts an exit
            // action so the main screen can close as well.
            if("equalizer.bass.volume.NOTIFY_CLOSE_ACTION".equals(action)){
                //关闭音效并退出
                EqService.this.releaseSlaveAudioEffect();
                EqService.this.stopSelf();
                sendBroadcast(new Intent("equalizer.bass.volume.MAIN_EXIT_ACTION"));
            }
            else if("equalizer.bass.volume.NOTIFY_PREV_PRESET_ACTION".equals(action)){
                //上一个预设
                switchPreset(false);
            }
            else if("equalizer.bass.volume.NOTIFY_NEXT_PRESET_ACTION".equals(action)){
                //下一个预设
                switchPreset(true);
            }
            else if("equalizer.bass.volume.NOTIFY_REDUCE_BASS_ACTION".equals(action)){
                //重低音-
                adjustBass(false);
            }
            else if("equalizer.bass.volume.NOTIFY_ADD_BASS_ACTION".equals(action)){
                //重低音+
                adjustBass(true);
            }
            else if("equalizer.bass.volume.NOTIFY_REDUCE_VIR_ACTION".equals(action)){
                //环绕-
                adjustVirtualizer(false);
            }
            else if("equalizer.bass.volume.NOTIFY_ADD_VIR_ACTION".equals(action))
            {
                //环绕+
                adjustVirtualizer(true);
            }
            else if("android.media.VOLUME_CHANGED_ACTION".equals(action))
            {
                // Volume changes made through setSystemVolumeFromPercent can be muted by
                // setIgnoreVolumeChange, so they do not reset the boost here.
                if(ignoreVolumeChange)
                    return;

                //获取音量改变
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);

                // Only the music stream is handled; other streams are ignored, and a missing extra
                // yields -1, which matches no stream.
                if (streamType == AudioManager.STREAM_MUSIC) {

                    // Passes false, which goes out as the "fromUser" extra of the VOLUME_CHANGED
                    // broadcast.
                    notifyVolumeChanged(false);
                }
            }
            else if("android.intent.action.HEADSET_PLUG".equals(action))
            {
                // A headset plug runs the same check, so the boost is dropped if the music stream
                // is now below its maximum.
                notifyVolumeChanged(false);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxx","service onCreate: ");

        // Published first so getInstance returns this service during the rest of setup.
        instance=this;

        //创建常驻通知相关
        notification=new EqualizerNotification(this);
        // The foreground notification is started before the slower effect and receiver setup
        // below.
        notification.startForegroundNotification();

        effectController=new EqualizerController(this);

        loudnessEffect=new LoudnessEffect();

        // The handler must exist before the session callback and initEffects post runnables to it.
        handler=new ServiceHandler(this);

        //获取audioManager
        audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Runs on a background thread and reads audioManager, so it comes after audioManager is
        // fetched.
        warmUpAudio();

        //启动音乐监听服务
        musicMonitor=new MusicMonitor(this,effectController);

        musicMonitor.setSessionCallback(new MusicMonitor.SessionCallback() {
            @Override
            public void onSession(int sessionId) {
                // The session id is stored first, so the delayed loudnessUpdater uses the latest
                // value.
                pendingSessionId=sessionId;
                if (handler != null) {
                    handler.removeCallbacks(loudnessUpdater);
                    // A 200 ms debounce: any earlier pending update is cancelled and re-posted.
                    handler.postDelayed(loudnessUpdater, 200);
                }
            }
        });
        musicMonitor.setPlayingCallback(new MusicMonitor.PlayingCallback() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
            }
        });

        // Music checking starts 500 ms after creation, together with a broadcast asking for
        // current track info.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (EqService.this.musicMonitor != null) {
                    EqService.this.musicMonitor.startChecking();
                }
                sendBroadcast(new Intent("equalizer.bass.volume.UPDATE_MUSIC_INFO"));

            }
        },500);
        // Receivers are registered after musicMonitor exists, because the music receiver is
        // taken from it.
        registerActionReceiver();
        // Presets are loaded before initEffects, so the preset name and list widget are ready when
        // the widgets refresh.
        loadPresets();
        initEffects();
    }


    /**
     * A separate thread keeps the 200 ms sleep in playWarmUpTone off the main thread.
     */
    private void warmUpAudio() {
        new Thread(() -> playWarmUpTone()).start();
    }

    private void registerActionReceiver(){

        receiverRegistry=new MusicReceiverRegistry();
        // Registers the monitor's data receiver; onDestroy unregisters it with the same registry
        // and receiver.
        receiverRegistry.registerReceivers(this,musicMonitor.getDataReceiver());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_CLOSE_ACTION");
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_PREV_PRESET_ACTION");
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_NEXT_PRESET_ACTION");
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_REDUCE_BASS_ACTION");
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_ADD_BASS_ACTION");
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_REDUCE_VIR_ACTION");
        intentFilter.addAction("equalizer.bass.volume.NOTIFY_ADD_VIR_ACTION");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // On Android 13 and later, runtime receivers need an export flag; NOT_EXPORTED still
        // receives system broadcasts such as volume and headset changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver,intentFilter);
        }
    }

    /**
     * Plays the bundled tone for about 200 ms with its volume set to zero, only when no music is
     * active or audioManager is missing. Any exception, including one from a null player, is
     * printed and ignored.
     */
    private void playWarmUpTone() {
        try {
            if(audioManager==null||!audioManager.isMusicActive()){
                //静音播放
                tonePlayer = MediaPlayer.create(this,R.raw.tone);
                tonePlayer.start();
                tonePlayer.setVolume(0, 0);

                Thread.sleep(200);

                if(tonePlayer!=null){
                    tonePlayer.release();
                    tonePlayer=null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boost is only kept at maximum music volume. Example: max 15, current 14 and level 3
     * causes applyVolumeLevel(0), which saves 0 and sets the gain to 0. The current volume is
     * broadcast either way.
     */
    private void notifyVolumeChanged(boolean ignoreCanListen) {
        if(audioManager==null)
            audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // This if has no braces, so the nested if below is its whole body and the broadcast runs
        // regardless.
        if(curVol<maxVol)
        if (volumeLevel > 0) {
            applyVolumeLevel(0);
        }

        Intent intent = new Intent("equalizer.bass.volume.VOLUME_CHANGED");
        intent.putExtra("fromUser",ignoreCanListen);
        intent.putExtra("currentVolume",curVol);
        sendBroadcast(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, a system restart can deliver a null intent, which this check skips.
        if(intent!=null){
            String action = intent.getAction();
            Log.d("xxx","onStartCommand: "+action);
            if("equalizer.bass.volume.WIDGET_START_SERVICE".equals(action)){
                setAllEffectsEnabled(true);
            }
            else if("equalizer.bass.volume.WIDGET_CHANGE_EQ_SWITCH".equals(action)){
                // Toggles all effects against the controller's overall enable flag.
                setAllEffectsEnabled(!isEqEnabled());
            }
            else if("equalizer.bass.volume.WIDGET_ITEM_CLICK_ACTION".equals(action)){
                int clickIndex = intent.getIntExtra("click_position", 0);
                // click_position defaults to 0; out-of-range positions or an unloaded list are
                // ignored.
                if(presets!=null&&clickIndex>=0&&clickIndex<presets.size())
                    selectPreset(clickIndex);
            }
        }
        return START_STICKY;
    }

    /**
     * Matches the saved band levels against the freshly loaded list to find the active preset;
     * with no match the index stays -1 and the name becomes "Custom".
     */
    public void loadPresets() {
        presets = new EqualizerPresetStore(this).getAllPresets();
        presetIndex=findPresetIndex(EqPrefs.getBandLevels(this));
        if(presetIndex>-1){
            setPresetName(presets.get(presetIndex).getName());
        }
        else
            setPresetName("Custom");

        EqListWidget.getInstance().refresh(this);
    }

    /**
     * Sets up the controller, restores saved strengths and bands, caches the strengths, applies
     * the EqualizerSettings flags, and then enables or releases effects.
     */
    public void initEffects(){

        effectController.init();

        effectController.loadBassBoostValue();

        effectController.loadVirtualizerValue();

        effectController.restoreBandLevels();

        bassStrength=effectController.getCurrentBassBoostStrength();

        virtualStrength=effectController.getCurrentVirtualizerStrength();

        effectController.setEffectFlags(
                EqualizerSettings.getInstance().equalizerEnabled,
                EqualizerSettings.getInstance().bassEnabled,
                EqualizerSettings.getInstance().virtualizerEnabled
        );

        // When the controller reports everything off, its effects are released instead of created.
        if (effectController.isTotalEnable()) {
            effectController.initEffects();
        } else {
            effectController.release();
        }
        // If the overall flag equals the AND of the three individual flags, one call sets them all
        // together; otherwise each is reapplied. Example: total true but bass off gives a
        // mismatch, so reapplyEffects runs.
        if(effectController.isTotalEnable()==(effectController.getEqualizerEnable()&&effectController.getBassBoostEnable()&&effectController.getVirtualizerEnable()))
        {
            effectController.setEqEffectEnable(effectController.isTotalEnable());
        }
        else
        {
            effectController.reapplyEffects();
        }

        // Strengths are pushed 300 ms later, and only for effects that are enabled.
        if(handler!=null)
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(effectController.getBassBoostEnable())
                    applyBassLevel(bassStrength);
                if(effectController.getVirtualizerEnable())
                setVirtualLevel(virtualStrength);
            }
        },300);

        scheduleRefresh();
        updateWidgets(1);

        // The boost is restored only at maximum music volume. Example: stored level 4 at max
        // volume opens loudness enabled with gain 400; below max, the level becomes 0 and loudness
        // is opened disabled with gain 0 on session 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int curVol = EqService.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVol = EqService.this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if(curVol==maxVol){
                    //读取音量增强等级
                    volumeLevel = VolumeBoostPrefs.getBoostLevel(EqService.this);
                }
                else {
                    volumeLevel=0;
                }
                if(loudnessEffect!=null)
                    loudnessEffect.open(volumeLevel>0,volumeLevel*100,0);
            }
        }).start();

        // Registration with the base class comes last, after all effects are set up.
        registerSlave(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("xxx","service onDestroy: ");
        // unregisterReceiver throws if the receiver is not registered; a failure here skips the
        // rest of this block but not the cleanup below.
        try{
            musicMonitor.stopChecking();
            receiverRegistry.unregisterReceivers(this,musicMonitor.getDataReceiver());
            unregisterReceiver(actionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Clears pending delayed runnables so none of them touch effects released below.
        if(handler!=null)
        handler.removeCallbacksAndMessages(null);

        if(tonePlayer!=null){
            tonePlayer.release();
            tonePlayer=null;
        }
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        if (effectController != null) {
            effectController.releaseAllEffects();
            effectController.release();
        }

        ClickUtils.sendDestroyBroadcast(this);
        if(notification!=null){
            notification.removeNotification();
            notification=null;
        }
        // Posted after the clear above, so the switch widget still refreshes to show the stopped
        // state.
        updateWidgets(0);
        instance=null;
    }

    @Override
    public void onRefreshAudioEffect() {
        Log.d("xxx","onRefreshAudioEffect: ");
        // Reopens loudness only when a boost is set and the effect reports itself enabled.
        if (this.volumeLevel > 0)
            if (isLoudnessEnabled()) {
                requestLoudnessRefresh(true);
            }
    }

    @Override
    public void onReceiveMasterMessage(AudioEffectMessage message) {
        Log.d("xxx","onReceiveMasterMessage: "+message);
        // Only REFRESH_VB is acted on; every other message is just logged.
        if (message == AudioEffectMessage.REFRESH_VB){
            if (this.volumeLevel > 0){
                if(isLoudnessEnabled()){
                    requestLoudnessRefresh(true);
                }
            }
        }
    }

    @Override
    public void onReleaseSlaveAudioEffect() {
        Log.d("xxx","onReleaseSlaveAudioEffect: ");
        // Turns off all three saved effect flags, so a later initEffects keeps them off.
        EqualizerSettings.getInstance().setEqualizerEnabled(this,false);
        EqualizerSettings.getInstance().setBassEnabled(this,false);
        EqualizerSettings.getInstance().setVirtualizerEnabled(this,false);

        if (this.effectController != null) {
            this.effectController.setEqEffectEnable(false);
            this.effectController.release();
        }
        if (this.loudnessEffect != null) {
            this.loudnessEffect.release();
        }

        Intent intent = new Intent("equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH");
        intent.putExtra("enable",false);

        sendBroadcast(intent);

        // Resets and saves a zero boost before broadcasting the volume.
        if (this.volumeLevel > 0) {
            applyVolumeLevel(0);
        }
        // true goes out as the "fromUser" extra.
        notifyVolumeChanged(true);

        updateWidgets(1);
        scheduleRefresh();
    }

    @Override
    public void onOpenSlaveAudioEffect(boolean v,int tag) {
        Log.d("xxx","onOpenSlaveAudioEffect: "+v+" "+tag);
        // Tags map to effects: -1 equalizer, -4 bass, -5 virtualizer, -3 ten-band refresh, 100 all
        // effects, 99 loudness; other tags do nothing.
        if (tag == -1) {
            setEqEnabled(v);
        } else if (tag == -4) {
            setBassSwitch(v);
        } else if (tag == -5) {
            setVirtualSwitch(v);
        } else if (tag == -3) {
            refreshEffectState();
        } else if (tag == 100) {
            setAllEffectsSwitch(v);
        } else if (tag == 99) {
            if (this.effectController != null) {
                // Effects are initialised before loudness is reopened by the request from
                // requestLoudnessRefresh.
                this.effectController.initEffects();
            }
            setLoudnessEnabled(v);
        }
    }

    @Override
    public void otherEqStopService() {
        Log.d("xxx","otherEqStopService: ");
        // Stops the service and tells the main screen to exit, without the effect release done by
        // the close button.
        this.stopSelf();
        sendBroadcast(new Intent("equalizer.bass.volume.MAIN_EXIT_ACTION"));
    }

    public void scheduleRefresh() {
        if (handler != null) {
            // Each call posts a separate redraw 100 ms later.
            handler.postDelayed(refreshEqRunnable, 100);
        }
    }
    /**
     *更新小工具
     * */
    public void updateWidgets(int op) {
        // op 0 refreshes both widgets, 1 only the switch widget, 2 only the list widget; other
        // values and a missing handler do nothing.
        if (handler != null) {
            if (op == 0 || op == 1) {

                handler.postDelayed(updateSwitchWidget, 0);
            }
            if (op == 0 || op == 2) {

                handler.postDelayed(updateListWidget, 0);
            }
        }
    }

    @Override
    public IBinder createBinder(){
        // A plain Binder with no added methods, so bound clients get no service-specific interface
        // from it.
        return new Binder();
    }

    public void applyVolumeSetting(int percent,boolean boost) {
        // Only the part above 100% becomes boost: 130 gives level 30, and anything up to 100 gives
        // 0. With boost true the level is applied without being saved; otherwise applyVolumeLevel
        // also saves it.
        int val=percent>100?percent-100:0;
        if(boost){
            setVolumeLevel(val);
        }
        else
        {
            applyVolumeLevel(val);
        }
    }


    public void addPreset(EqPreset preset) {
        // The new preset goes to the front and becomes current, which shifts every other preset's
        // index up by one.
        presets.add(0,preset);
        presetIndex=0;
        setPresetName(preset.getName());
        EqListWidget.getInstance().refreshListItems(this);
    }

    public void removePreset(int index) {
        presets.remove(index);
        // Removing the current preset makes the state "Custom"; removing an earlier one shifts the
        // index down, e.g. current 3, remove 1 gives 2.
        if(presetIndex==index){
            presetIndex=-1;
            setPresetName("Custom");
        }
        else if(presetIndex>index)
            presetIndex--;
        EqListWidget.getInstance().refreshListItems(this);
    }

    public void renamePreset(int index, String newName) {
        presets.get(index).setName(newName);
        if(presetIndex==index)
            setPresetName(newName);
        EqListWidget.getInstance().refreshListItems(this);
    }

    public int getBassStrength(){
        return bassStrength;
    }

    public int getVirtualStrength(){
        return virtualStrength;
    }

    public List<EqPreset> getPresets(){
        return presets;
    }

    public String getPresetName(){
        return presetName;
    }

    public int getPresetIndex(){
        return presetIndex;
    }

    public boolean isLoudnessEnabled(){
        // A missing loudness effect counts as disabled.
        return loudnessEffect!=null?loudnessEffect.isEnabled():false;
    }

    public EqPreset findPreset(int[] bands) {
        for(int i=0;i<presets.size();i++){
            // Needs an exact match of length and every band value; the first match wins.
            if(Arrays.equals(bands,presets.get(i).getBandLevels()))
                return presets.get(i);
        }
        return null;
    }
    public int findPresetIndex(int[] bands) {
        for(int i=0;i<presets.size();i++){
            if(Arrays.equals(bands,presets.get(i).getBandLevels()))
                return i;
        }
        return -1;
    }

    /**获取当前音乐播放的歌手名字,
     * 如果没有则返回Unknow
     * */
    public String getArtistName(){
        // Falls back to "unknow" when no monitor exists.
        return musicMonitor!=null?musicMonitor.getArtistName():"unknow";
    }

    /**获取当前音乐播放的名字,
     * 如果没有则返回Unknow
     * */
    public String getSongName(){
        return musicMonitor!=null?musicMonitor.getSongName():"unknow";
    }

    public boolean isEqEnabled() {
        return effectController!=null?effectController.isTotalEnable():false;
    }

    public void switchPreset(boolean isNext){
        if(isNext){
            // Next wraps to 0 from the last preset or from -1; previous wraps from 0 or -1 to the
            // last. Example: with 5 presets, next from 4 gives 0 and previous from 0 gives 4.
            if(presetIndex>-1&&presetIndex<presets.size()-1)
                presetIndex++;
            else
                presetIndex=0;
        }
        else
        {
            if(presetIndex>0)
                presetIndex--;
            else
                presetIndex=presets.size()-1;
        }
        selectPreset(presetIndex);
    }

    public void selectPreset(int position){
        presetIndex=position;
        int bands[]=presets.get(position).getBandLevels();
        // Band levels are saved before they are applied, so restoreBandLevels in initEffects gets
        // the same preset after a restart.
        EqPrefs.saveBandLevels(this,bands);
        if(effectController!=null)
            effectController.setCurrentEqualizerValues(bands);
        setAllBandLevels(bands);
        setPresetName(presets.get(position).getName());

        sendBroadcast(new Intent("equalizer.bass.volume.UPDATE_UI_EQ_PROGRESS"));

        // Choosing a preset turns the equalizer on if it was off, saves that flag and updates the
        // UI switch.
        if (!EqualizerSettings.getInstance().equalizerEnabled) {
            EqualizerSettings.getInstance().setEqualizerEnabled(this,true);
            openSlaveAudioEffect(true,-1);
            Intent intent = new Intent("equalizer.bass.volume.UPDATE_UI_EQ_SWITCH");
            intent.putExtra("enable",true);
            sendBroadcast(intent);
        }
    }

    public void restoreSavedPreset() {
        //find preset from saved bands
        presetIndex = findPresetIndex(EqPrefs.getBandLevels(this));
        //refresh list widget
        EqListWidget.getInstance().refreshListItems(this);
    }

    public void setEqEnabled(boolean enable){
        if (effectController != null) {
            // Turning on an equalizer that is already on does nothing.
            if (enable && effectController.getEqualizerEnable())
                return;
            effectController.setEqualizerEnable(enable);
            // The controller is released only when the equalizer, every other effect and loudness
            // are all off; otherwise effects are re-initialised.
            if (!enable&&!isEqEnabled()&&!isLoudnessEnabled()) {
                effectController.release();
            } else {
                effectController.initEffects();
            }
        }
        updateWidgets(1);
    }

    public void setTenBandEnabled(boolean val) {
            tenBandEnabled = val;
            // Goes through tag -3, which ends in refreshEffectState.
            openSlaveAudioEffect(EqualizerSettings.getInstance().equalizerEnabled,-3);
    }

    public void refreshEffectState(){

        // Does nothing when the requested mode already matches EqSupport's state.
        if (tenBandEnabled == EqSupport.Companion.getInstance().getEnabled())
            return;

        EqualizerSettings.getInstance().setTenBandEnabled(this,tenBandEnabled);
        // Presets are reloaded because their band arrays must match the new band count.
        loadPresets();
        if (effectController != null) {
            // Effects are torn down and band levels reset before the saved levels are restored,
            // and then the same enable logic as initEffects runs.
            effectController.releaseAllEffects();
            effectController.resetBandLevels();
            effectController.restoreBandLevels();

            if (effectController.isTotalEnable()) {
                effectController.initEffects();
            } else {
                effectController.release();
            }

            if(effectController.isTotalEnable()==(effectController.getEqualizerEnable()&&effectController.getBassBoostEnable()&&effectController.getVirtualizerEnable()))
            {
                effectController.setEqEffectEnable(effectController.isTotalEnable());
            }
            else
            {
                effectController.reapplyEffects();
            }
        }
        sendBroadcast(new Intent("equalizer.bass.volume.OPEN_TEN_EQ"));
    }

    public void setIgnoreVolumeChange(boolean val){
       ignoreVolumeChange=val;
    }

    /**
     * Returns the target volume. At 50% with max 15, 7.5 rounds (half to even) to 8; above 100%
     * the target is max, and the volume is only raised, never lowered.
     */
    public int setSystemVolumeFromPercent(int volumePercent) {
        if(audioManager==null)
        audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int newVolume=0;

        if(volumePercent>100){
            newVolume=maxVol;
            if(curVol < newVolume)
            {
                try{
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return newVolume;
        }
        newVolume=(int)Math.rint(volumePercent*maxVol/100f);

        // Caps rounding results that would exceed the maximum.
        newVolume=Math.min(newVolume,maxVol);
        if (curVol != newVolume) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return newVolume;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Switching between light and dark mode redraws the notification.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                scheduleRefresh();
                break;
        }
    }


    public void setBandLevel(int index,int level){
        try{
            // Band changes are ignored while the equalizer is off; errors from the effect are
            // printed and ignored.
            if(effectController!=null&&effectController.getEqualizerEnable())
                effectController.setBandLevel(index,level);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the values and gives them to the controller as its current values, then relabels the
     * preset, without pushing them to the hardware bands through setBandLevel.
     */
    public void applyBands(int[] values) {
        EqPrefs.saveBandLevels(this,values);
        if(effectController!=null)
            effectController.setCurrentEqualizerValues(values);
        int presetIndex = findPresetIndex(values);
        this.presetIndex=presetIndex;
        if(presetIndex>-1){
            setPresetName(presets.get(presetIndex).getName());
        }
        else
        {
            setPresetName("Custom");
        }
    }

    /**
     * Unlike setBassStrength, this pushes the strength to the controller.
     */
    public void  applyBassLevel(int strength) {
        bassStrength=strength;
        if(effectController!=null)
            effectController.setBassBoostStrength(strength);
    }

    /**
     * Unlike setVirtualStrength, this pushes the strength to the controller.
     */
    public void  setVirtualLevel(int strength) {
        virtualStrength=strength;
        if(effectController!=null)
            effectController.setVirtualizerStrength(strength);
    }


    public void setAllBandLevels(int[] values){

        for(int i=0;i<values.length;i++){
            setBandLevel(i,values[i]);
        }
    }

    /**
     * Saves the level first, so initEffects restores it when the volume is at maximum.
     */
    public void applyVolumeLevel(int level) {
        VolumeBoostPrefs.setBoostLevel(this, level);
        setVolumeLevel(level);
    }

    public void setLoudnessEnabled(boolean enable){
        Log.d("xxx","setLoudnessEnableBase: "+enable);
        if (this.loudnessEffect != null) {
            if(enable){
                // Reopens with the current gain on the effect's existing session.
                this.loudnessEffect.open(true,volumeLevel*100,loudnessEffect.getSessionId());
            }
            else {
                this.loudnessEffect.setEnabled(false);
            }
        }
    }

    public void setVirtualSwitch(boolean enable){
        if (effectController != null) {
            // Turning on a virtualizer that is already on does nothing; otherwise the release rule
            // of setEqEnabled applies and the strength is re-pushed 300 ms later.
            if (enable && effectController.getVirtualizerEnable())
                return;

            effectController.setVirtualizerEnable(enable);
            if (!enable&&!isEqEnabled()&&!isLoudnessEnabled()) {

                effectController.release();
            } else {

                effectController.initEffects();
            }
            if(handler!=null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVirtualLevel(virtualStrength);
                }
            },300);

        }
        updateWidgets(1);
    }

    public void setBassSwitch(boolean enable){
        if (effectController!= null) {
            // Same flow as setVirtualSwitch, for bass boost.
            if (enable && effectController.getBassBoostEnable())
                return;

            effectController.setBassBoostEnable(enable);
            if (!enable&&!isEqEnabled()&&!isLoudnessEnabled()) {

                effectController.release();
            } else {

                effectController.initEffects();
            }
            if(handler!=null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyBassLevel(bassStrength);

                }
            },300);
        }
        updateWidgets(1);
    }

    public void setVolumeLevel(int level) {
        volumeLevel = level;
        if (loudnessEffect != null) {
            // A released effect is reopened through tag 99 only when the level is positive; a live
            // effect gets the new gain directly, including 0.
            if (loudnessEffect.isReleased()) {
                if (volumeLevel > 0) {
                    requestLoudnessRefresh(true);
                }
            } else {
                loudnessEffect.setGain(volumeLevel*100);
            }
        }
    }

    public void requestLoudnessRefresh(boolean force) {
        // Routes through tag 99, which re-initialises the effects and then opens loudness.
        openSlaveAudioEffect(force, 99);
    }


    public void setAllEffectsEnabled(boolean enable){
        // Saves all three flags before the switch, so a later initEffects matches it.
        EqualizerSettings.getInstance().setEqualizerEnabled(this,enable);
        EqualizerSettings.getInstance().setBassEnabled(this,enable);
        EqualizerSettings.getInstance().setVirtualizerEnabled(this,enable);

        openSlaveAudioEffect(enable, 100);
    }

    public void setAllEffectsSwitch(boolean enable){
        if(effectController!=null)
        {
            // Turning everything on while it is already all on skips the work and the broadcasts.
            if(enable&&effectController.isAllEffectEnable()){
                return;
            }
            if (enable) {
                effectController.initEffects();
            } else {
                effectController.release();
            }
            effectController.setEqEffectEnable(enable);
        }

        Intent intent = new Intent("equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH");
        intent.putExtra("enable",enable);
        sendBroadcast(intent);

        updateWidgets(1);
        scheduleRefresh();
    }

    private void adjustVirtualizer(boolean isAdd) {
        if(isAdd)
            virtualStrength+=100;
        else
            virtualStrength-=100;
        // Clamped to 0..1000: 950+100 becomes 1000, and 50-100 becomes 0.
        virtualStrength=Math.max(0,virtualStrength);
        virtualStrength=Math.min(1000,virtualStrength);

        setVirtualLevel(virtualStrength);
        EqPrefs.saveVirtualizerStrength(this,virtualStrength);
        setVirtualStrength(virtualStrength);

        // After saving, the virtualizer is turned on if it was off, in the same way selectPreset
        // does for the equalizer.
        sendBroadcast(new Intent("equalizer.bass.volume.UPDATE_UI_VIR_PROGRESS"));
        if (!EqualizerSettings.getInstance().virtualizerEnabled) {
            EqualizerSettings.getInstance().setVirtualizerEnabled(this,true);
            openSlaveAudioEffect(true,-5);
            Intent intent = new Intent("equalizer.bass.volume.UPDATE_UI_VIR_SWITCH");
            intent.putExtra("enable",true);
            sendBroadcast(intent);
        }
    }

    private void adjustBass(boolean isAdd) {
        if(isAdd)
            bassStrength+=100;
        else
            bassStrength-=100;
        // Clamped to 0..1000 like the virtualizer; a press at a limit still saves and broadcasts.
        bassStrength=Math.max(0,bassStrength);
        bassStrength=Math.min(1000,bassStrength);

        applyBassLevel(bassStrength);
        EqPrefs.saveBassStrength(this,bassStrength);
        setBassStrength(bassStrength);

        sendBroadcast(new Intent("equalizer.bass.volume.UPDATE_UI_BASS_PROGRESS"));

        if (!EqualizerSettings.getInstance().bassEnabled) {
            EqualizerSettings.getInstance().setBassEnabled(this,true);
            openSlaveAudioEffect(true,-4);
            Intent intent = new Intent("equalizer.bass.volume.UPDATE_UI_BASS_SWITCH");
            intent.putExtra("enable",true);
            sendBroadcast(intent);
        }
    }

    public void setBassStrength(int strength){
        // Only stores the value and redraws the notification; it does not touch the effect.
        bassStrength=strength;
        scheduleRefresh();
    }
    public void setPresetName(String presetName){
        this.presetName=presetName;
        scheduleRefresh();
        // Also refreshes the list widget so it shows the current preset.
        updateWidgets(2);
    }

    public void setVirtualStrength(int strength){
        virtualStrength=strength;
        scheduleRefresh();
    }

    /**
     * Main-looper handler used here only for posted runnables; handleMessage looks up the service
     * through a weak reference and does nothing else.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<EqService> serviceRef;

        public ServiceHandler(EqService service) {
            super(Looper.getMainLooper());
            this.serviceRef=new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EqService service=this.serviceRef.get();
            if(service==null)
                return;
        }
    }
}
