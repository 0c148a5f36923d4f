/*
 * Receives the outcome of the preset dialogs: a newly created preset, an edited preset (which is
 * also the callback used after a deletion), or a rename together with the new title.
 */
package com.fenvaro.equalizer18.dialog;

import shared.equalizer.preset.model.EqPreset;

public interface PresetChangeListener {
    void onPresetCreated(EqPreset newPreset);
    void onPresetEdited(int index, EqPreset preset);
    void onPresetRenamed(int index, EqPreset preset, String title);
}
