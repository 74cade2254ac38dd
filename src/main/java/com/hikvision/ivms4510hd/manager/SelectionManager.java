/*
 * A lazily created singleton with a private constructor keeps per-layout lists of LabeledValue
 * entries and manages their checked flags. It can read the first checked entry, set the flag on
 * entries whose count field matches, or clear all flags.
 */
package com.hikvision.ivms4510hd.manager;

import android.util.SparseArray;

import com.hikvision.ivms4510hd.entity.LabeledValue;

import java.util.ArrayList;

public class SelectionManager {
  public boolean enabled = false;
  
  public SparseArray<ArrayList<LabeledValue>> selections = new SparseArray<>();
  
  private static SelectionManager instance = null;
  
  private SelectionManager() {
    
  }
  
  public static SelectionManager getInstance() {
    if (instance == null) {
      synchronized (SelectionManager.class) {
        if (instance == null) {
          instance = new SelectionManager();
        }
      }
    }
    return instance;
  }
  
  /** 获得当前选中的值 */
  public final LabeledValue getSelected(int layoutId) {

    LabeledValue selected = null;
    ArrayList<LabeledValue> data = selections.get(layoutId);

    if (data != null) {
      for (LabeledValue selection : data) {
        if (selection.checked) {
          selected = selection;
          break;
        }
      }
    }

    return selected;
  }
  
  /** 设置对应值被选中 */
  public final void setSelected(int count, int layoutId, boolean checked) {

    ArrayList<LabeledValue> data = selections.get(layoutId);

    if (data != null) {
      for (LabeledValue selection : data) {

        // Checking clears every entry and then checks those whose count matches, as in a radio
        // group; unchecking leaves other entries alone. For example, checking count 2 while count
        // 1 is checked leaves only count 2 checked.
        if (checked && selection.checked) {
          selection.checked = false;
        }

        if (selection.count == count) {
          selection.checked = checked;
        }
      }
    }

  }
  
  /** 设置所有值都不被选中 */
  public final void clearSelected(int layoutId) {
    ArrayList<LabeledValue> data = selections.get(layoutId);

    if (data != null) {
      for (LabeledValue selection : data) {
        selection.checked = false;
      }
    }
  }
  
}
