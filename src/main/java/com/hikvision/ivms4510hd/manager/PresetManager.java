/*
 * A lazily created singleton maps a channel id to its PresetInfo list, and edits those entries in
 * place, matching presets by sceneId. Enabling sets the enabled flag and the name, and renaming
 * sets only the name. Reads filter entries on enabled, or on name together with enabled.
 */
package com.hikvision.ivms4510hd.manager;

import android.util.SparseArray;

import com.hikvision.ivms4510hd.entity.PresetInfo;

import java.util.ArrayList;

public class PresetManager {
    // 预置点管理
  public SparseArray<ArrayList<PresetInfo>> presets = new SparseArray<>();
  
  private static PresetManager instance = null;
  
  public static PresetManager getInstance() {
    if (instance == null) {
      synchronized (PresetManager.class) {
        if (instance == null) {
          instance = new PresetManager();
        }
      }
    }
    return instance;
  }
  
  /** 获得该通道下已启用的预置点, 通道不存在时返回null */
  public final ArrayList<PresetInfo> getEnabledPresets(int chanId) {
    // For a known channel, a new filtered list is returned, so changing the list does not touch
    // the stored one, though the PresetInfo objects are shared. Null means no entry for the
    // channel; an empty list means none are enabled.
    ArrayList<PresetInfo> presets = this.presets.get(chanId);

    if (presets != null) {
      ArrayList<PresetInfo> filtered = new ArrayList<>();

      for (PresetInfo preset : presets) {
        if (preset.enabled) {
          filtered.add(preset);
        }
      }

      presets = filtered;
    }

    return presets;
  }
  
  /**
     * 标记预置点为选中状态
     * 
     * @param chanId
     *            通道Id
     */
    public final void markSelected(int presetId, int chanId) {

      ArrayList<PresetInfo> presets = this.presets.get(chanId);
      if (presets != null) {

        // Within one pass, every entry is cleared and then set again if its sceneId matches, so
        // afterwards exactly the matching entries are selected.
        boolean matched = false;
        for (PresetInfo preset : presets) {

          if (preset.selected) {

            preset.selected = false;

          }
          if (preset.sceneId == presetId) {
            preset.selected = true;
            matched = true;
          }

        }
        // With no sceneId match, presetId is used as a 1-based position. For example, with 5
        // presets and presetId 3, the entry at index 2 is selected; a presetId above the list size
        // selects nothing.
        if (!matched) {
            if (presets.size() >= presetId) {
              PresetInfo preset1 = presets.get(presetId - 1);
              if (preset1 != null) {
                preset1.selected = true;
              }
            }
        }
      }

    }
    
    /**
     * 检查该通道是否已经存在名称为name的启用状态的预置点
     * 
     * @param channelId
     *            通道id
     */
    public final boolean hasEnabledPreset(int channelId, String name) {

      ArrayList<PresetInfo> presets = this.presets.get(channelId);

      if (presets != null) {
        for (PresetInfo preset : presets) {
          // A disabled preset with the same name does not count.
          if (preset.name.equals(name) && preset.enabled)
            return true;
        }
      }

      return false;
    }
    
    /**
     * 重命名预置点
     * 
     * @param presetId
     *            预置点id
     * @param name
     *            预置点新名称
     * @param channelId
     *            通道id
     */
    public final boolean renamePreset(int presetId, String name, int channelId) {

      ArrayList<PresetInfo> presets = this.presets.get(channelId);

      if (presets != null) {

        // Only the first entry with this sceneId is renamed. The result is false when the channel
        // or the preset is missing.
        for (PresetInfo preset : presets) {
          if (preset.sceneId == presetId) {
            preset.name = name;
            return true;
          }
        }

      }
      return false;
    }
    
    /**
     * 启用预置点
     * 
     * @param presetId
     *            预置点id
     * @param name
     *            预置点名称
     * @param channelId
     *            通道id
     */
    public final void enablePreset(int presetId, String name, int channelId) {
      ArrayList<PresetInfo> presets = this.presets.get(channelId);

      if (presets != null) {

        for (PresetInfo preset : presets) {
          if (preset.sceneId == presetId) {
            preset.enabled = true;
            preset.name = name;
            break;
          }
        }

      }
    }
}
