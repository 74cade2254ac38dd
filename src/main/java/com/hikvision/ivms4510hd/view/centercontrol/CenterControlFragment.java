/*
 * Runs the central-control screen: it sends numbered key commands to a video wall through
 * VideoWallManager and keeps a user-defined list of power switches. onCreateView binds the views
 * and restores the switch list, stored as JSON under serialNoKey. It passes that list to the
 * controller, whose available windows gate adding switches. Three tabs (projector, DVD, power)
 * each show one container and hide the others, and every numbered button sends its key number as a
 * "down" command through sendKeyCommand. Adding, renaming, re-keying and deleting switches edit
 * the adapter's items list in place and then save the whole list with saveWindowList under the
 * same key, while multi-delete mode is marked by the selected state of selectAllContainer.
 */
package com.hikvision.ivms4510hd.view.centercontrol;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.controller.videowall.VideoWallManager;
import com.hikvision.ivms4510hd.entity.model.SwitchInfoHolder;
import com.hikvision.ivms4510hd.entity.model.TypedData;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ScreenUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.component.dialog.AddPowerSwitchDialog;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.component.dialog.ModifySwitchKeyValueDialog;
import com.hikvision.ivms4510hd.view.widgets.CentralControImageBtn;
import com.hikvision.ivms4510hd.view.widgets.GridItemDecoration;
import com.hikvision.ivms4510hd.view.widgets.NumberedView;

import java.util.ArrayList;
import java.util.List;

/**
 * All setup and listener wiring happens in onCreateView, so the handlers below assume the views
 * were bound and the adapter's items list was restored there.
 */
public class CenterControlFragment extends Fragment {
    /**
     * Its items list is the one in-memory copy of the switches; every edit changes that list and
     * then saves the same list object, so the saved copy follows whatever the list holds.
     */
    PowerSwitchAdapter powerSwitchAdapter;
    /**
     * Built on the first confirmDelete call and reused after that; later calls only replace its
     * message and its positive listener.
     */
    private CustomDialog deleteDialog;
    /**
     * This default holds only until onCreateView stores the current login's address in it.
     */
    static String serialNoKey = "serial_no";

    //View start
    private Switch keySwitch;
    CentralControImageBtn projectorSwitch;
    CentralControImageBtn dvdSwitch;
    RelativeLayout projectorContainer;
    RecyclerView powerSwitchRecyclerView;
    FrameLayout powerSwitchContainer;
    RelativeLayout signalContainer;
    LinearLayout screenControlContainer;
    LinearLayout curtainContainer;
    RelativeLayout dvdContainer;
    LinearLayout projectorTab;
    LinearLayout powerTab;
    LinearLayout dvdTab;
    LinearLayout editArea;

    LinearLayout dvdHorizontalContainer;
    GridLayout dvdNumberContainer;
    RelativeLayout dvdDirectionContainer;
    CentralControImageBtn dvdSettingBtn;
    CentralControImageBtn dvdMuteBtn;

    LinearLayout addContainer;
    LinearLayout selectAllContainer;
    private TextView addPowerSwitchBtn;
    private TextView deleteForMultipleTriggerBtn;
    TextView selectAllBtn;
    private TextView exitSelectAllBtn;
    private TextView deleteMultipleBtn;
    private LinearLayout switchPlaceHolder;

    //View end

    //Logic start
    private boolean editMode = false;
    /**
     * One controller per fragment instance, created in the constructor; onCreateView gives it a
     * listener and its list of available windows.
     */
    VideoWallManager videoWallController;
    //Logic end

    public CenterControlFragment() {
        // Created here rather than in onCreateView, so it outlives view re-creation and is
        // released in onDestroy.
        videoWallController = new VideoWallManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View centerControlView = inflater.inflate(R.layout.fragment_center_contrl, container, false);

        //Binding View start
        keySwitch = centerControlView.findViewById(R.id.keySwitch);
        projectorSwitch = centerControlView.findViewById(R.id.projectorSwitch);
        dvdSwitch = centerControlView.findViewById(R.id.dvdSwitch);
        projectorContainer = centerControlView.findViewById(R.id.projectorContainer);//Projector
        powerSwitchRecyclerView = centerControlView.findViewById(R.id.powerSwitchRv);
        powerSwitchContainer = centerControlView.findViewById(R.id.powerSwitchContainer);
        dvdContainer = centerControlView.findViewById(R.id.dvdContainer);//DVD
        projectorTab = centerControlView.findViewById(R.id.projectorTab);
        dvdTab = centerControlView.findViewById(R.id.dvdTab);
        powerTab = centerControlView.findViewById(R.id.powerTab);
        editArea = centerControlView.findViewById(R.id.editArea);

        dvdHorizontalContainer = centerControlView.findViewById(R.id.dvdHorizontalContainer);
        dvdNumberContainer = centerControlView.findViewById(R.id.dvdNumberContainer);
        dvdDirectionContainer = centerControlView.findViewById(R.id.dvdDirectionContainer);
        dvdSettingBtn = centerControlView.findViewById(R.id.dvdSettingBtn);
        dvdMuteBtn = centerControlView.findViewById(R.id.dvdMuteBtn);

        addContainer = centerControlView.findViewById(R.id.addContainer);
        selectAllContainer = centerControlView.findViewById(R.id.selectAllContainer);
        addPowerSwitchBtn = centerControlView.findViewById(R.id.addPowerSwitch);
        deleteForMultipleTriggerBtn = centerControlView.findViewById(R.id.deleteForMultipleTriggerBtn);
        selectAllBtn = centerControlView.findViewById(R.id.selectAll);
        exitSelectAllBtn = centerControlView.findViewById(R.id.exitSelectAll);
        deleteMultipleBtn = centerControlView.findViewById(R.id.deleteForMultipleBtn);
        switchPlaceHolder = centerControlView.findViewById(R.id.switchPlaceHolder);
        // The projector tab is selected at start; each tab's click handler returns early when its
        // tab is already selected, so this matches the container that is visible at start.
        projectorTab.setSelected(true);
        //Binding ViewEnd

        signalContainer = centerControlView.findViewById(R.id.signalContainer);
        screenControlContainer = centerControlView.findViewById(R.id.screenControlContainer);
        curtainContainer = centerControlView.findViewById(R.id.curtainContainer);

        // Items are assigned further down, after the saved list is restored.
        powerSwitchAdapter = new PowerSwitchAdapter();
        // serialNoKey is static, so all instances share it. It is replaced here by the address of
        // the current login (the central-control box), and every restore and save of the switch
        // list uses that key.
        serialNoKey = SessionManager.getInstance().loginInfo.address;
        // Computed from the restored list; it decides whether the multi-delete trigger or the
        // empty placeholder is shown at start.
        boolean isPlaceholderShown;

        //Initialization End

        powerSwitchAdapter.listener = new PowerSwitchAdapter.OnItemActionListener() {
            @Override
            public void onOpenClick(int position, PowerSwitchItem model) {
                LogUtil.d("CenterControlFragment", "powerSwitch On position: " + position
                        + ";model: " + model.name);
                // Open and close are separate key numbers on the same item, and both are sent as a
                // "down" key event.
                sendKeyCommand(model.openNumber, "down");
            }

            @Override
            public void onCloseClick(int position, PowerSwitchItem model) {
                LogUtil.d("CenterControlFragment", "powerSwitch off position: " + position
                        + ";model: " + model.name);
                sendKeyCommand(model.closeNumber, "down");
            }

            @Override
            public void onDelete(PowerSwitchItem item) {
                // A single delete is wrapped in a one-element list so it goes through the same
                // confirmation and save path as a multi-delete.
                List<PowerSwitchItem> multipleItems = new ArrayList<>();
                multipleItems.add(item);

                confirmDelete(multipleItems);
            }

            @Override
            public void onRename(PowerSwitchItem model) {
                // true selects rename mode, which changes this existing item instead of creating a
                // new one.
                showSwitchEditDialog(true, model);

            }

            @Override
            public void onModifyKeyValue(final PowerSwitchItem model) {
                // The dialog starts with the item's current open and close numbers, which are also
                // the numbers passed to canSwitchTo below.
                final ModifySwitchKeyValueDialog dialog = new ModifySwitchKeyValueDialog(getActivity());
                dialog.closeKeyValue = model.closeNumber;
                dialog.openKeyValue = model.openNumber;
                dialog.confirmListener = new ModifySwitchKeyValueDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int openNumber, int closeNumber) {
                        // The checks run in a fixed order, and each failing branch returns with
                        // the dialog still open. Range checks come first, then the canSwitchTo
                        // checks, then the open-equals-close check. When both numbers fail
                        // isWindowValid, both fields get the out-of-range warning and no further
                        // check runs.
                        if (! videoWallController.isWindowValid(openNumber) && ! videoWallController.isWindowValid(closeNumber)) {
                            dialog.setOpenKeyValueWarning(R.string.kKeyOutOfRangeError);
                            dialog.showOpenKeyValueWarning();
                            dialog.setCloseKeyValueWarning(R.string.kKeyOutOfRangeError);
                            dialog.showCloseKeyValueWarning();
                            return;
                        }

                        // When only the open number is out of range, it gets the range warning.
                        // The close field gets the used-key warning only when canSwitchTo returns
                        // true for the new close number, so one tap can show two different
                        // warnings.
                        if (!videoWallController.isWindowValid(openNumber) && videoWallController.isWindowValid(closeNumber)) {
                            dialog.setOpenKeyValueWarning(R.string.kKeyOutOfRangeError);
                            dialog.showOpenKeyValueWarning();
                            if (videoWallController.canSwitchTo(model.openNumber, model.closeNumber, closeNumber)) {
                                dialog.setCloseKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                                dialog.showCloseKeyValueWarning();
                            }
                            return;
                        }

                        // This branch mirrors the one above with open and close swapped: the close
                        // field gets the range warning, and the open field gets the used-key
                        // warning when canSwitchTo returns true for it.
                        if (videoWallController.isWindowValid(openNumber) && !videoWallController.isWindowValid(closeNumber)) {
                            dialog.setCloseKeyValueWarning(R.string.kKeyOutOfRangeError);
                            dialog.showCloseKeyValueWarning();
                            if (videoWallController.canSwitchTo(model.openNumber, model.closeNumber, openNumber)) {
                                dialog.setOpenKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                                dialog.showOpenKeyValueWarning();
                            }
                            return;
                        }

                        // Both numbers passed the range checks; from here on, canSwitchTo
                        // returning true for a number puts the used-key warning on that number's
                        // field.
                        if (videoWallController.canSwitchTo(model.openNumber, model.closeNumber, openNumber) && videoWallController.canSwitchTo(model.openNumber, model.closeNumber, closeNumber)) {
                            dialog.setOpenKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                            dialog.showOpenKeyValueWarning();
                            dialog.setCloseKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                            dialog.showCloseKeyValueWarning();
                            return;
                        }

                        // This branch and the next give the used-key warning to only the field
                        // whose canSwitchTo call returned true.
                        if (videoWallController.canSwitchTo(model.openNumber, model.closeNumber, openNumber) && !videoWallController.canSwitchTo(model.openNumber, model.closeNumber, closeNumber)) {
                            dialog.setOpenKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                            dialog.showOpenKeyValueWarning();
                            return;
                        }

                        if (!videoWallController.canSwitchTo(model.openNumber, model.closeNumber, openNumber) && videoWallController.canSwitchTo(model.openNumber, model.closeNumber, closeNumber)) {
                            dialog.setCloseKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                            dialog.showCloseKeyValueWarning();
                            return;
                        }

                        // This check is reached only after every check above passed. Example: open
                        // 5 and close 5, both valid and with canSwitchTo false for each, fail
                        // here, and both fields get the used-key warning.
                        if (openNumber == closeNumber) {
                            dialog.setOpenKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                            dialog.showOpenKeyValueWarning();
                            dialog.setCloseKeyValueWarning(R.string.kCurrentKeyHasBeenUsed);
                            dialog.showCloseKeyValueWarning();
                            return;
                        }

                        // The keyboard is closed through the dialog's edit field before the dialog
                        // is dismissed.
                        KeyboardUtil.closeKeyboard(dialog.closeKeyValueEdit, dialog.getContext());
                        dialog.dismiss();
                        // The item is changed in place, and it is the same object held in the
                        // adapter's items, so the redraw and the save below both include the new
                        // numbers.
                        model.closeNumber = closeNumber;
                        model.openNumber = openNumber;
                        powerSwitchAdapter.notifyDataSetChanged();
                        ToastUtil.showShort(getActivity(), R.string.kKeyPadValueChanged);
                        List<PowerSwitchItem> powerSwitchItems = powerSwitchAdapter.items;
                        videoWallController.saveWindowList(getActivity(), serialNoKey, powerSwitchItems);
                    }
                };
                dialog.show();
            }
        };
        // Two columns of switch cards.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        powerSwitchRecyclerView.setLayoutManager(layoutManager);
        powerSwitchRecyclerView.addItemDecoration(new GridItemDecoration());
        powerSwitchRecyclerView.setAdapter(powerSwitchAdapter);

        // Restore the saved power switches of the current device
        List<PowerSwitchItem> items = new ArrayList<>();
        // An empty default means nothing was saved for this key, and the list stays as an empty
        // ArrayList.
        String savedItemsJson = (String) SharedPreferenceUtil.get(getActivity(), serialNoKey, "");
        if (savedItemsJson != null && !savedItemsJson.isEmpty()) {
            // Gson builds a List of PowerSwitchItem from the stored JSON; a stored JSON null would
            // leave items null, which the check below treats as empty.
            items = new Gson().fromJson(savedItemsJson, new TypeToken<List<PowerSwitchItem>>() {
            }.getType());
        }
        // This must run before the add button is used, because that button reads availableWindows
        // and a new switch takes its first two entries.
        videoWallController.updateAvailableWindows(items);

        powerSwitchAdapter.items = items;
        powerSwitchAdapter.notifyDataSetChanged();

        // Both null and an empty list show the placeholder and hide the multi-delete trigger.
        if (items == null || items.isEmpty()) {
            isPlaceholderShown = true;
        } else {
            isPlaceholderShown = false;
        }

        if (!isPlaceholderShown) {
            deleteForMultipleTriggerBtn.setVisibility(View.VISIBLE);
            switchPlaceHolder.setVisibility(View.GONE);
        } else {
            deleteForMultipleTriggerBtn.setVisibility(View.GONE);
            switchPlaceHolder.setVisibility(View.VISIBLE);
        }

        //Add logic start
        projectorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler selects its own tab, clears the other two, shows its own
                // container and hides the add and select-all bars, so only the power tab shows
                // either bar.
                if (projectorTab.isSelected()) {
                    return;
                }
                projectorTab.setSelected(true);
                dvdTab.setSelected(false);
                powerTab.setSelected(false);
                powerSwitchContainer.setVisibility(View.GONE);
                projectorContainer.setVisibility(View.VISIBLE);
                dvdContainer.setVisibility(View.GONE);
                addContainer.setVisibility(View.GONE);
                selectAllContainer.setVisibility(View.GONE);
            }
        });
        dvdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dvdTab.isSelected()) {
                    return;
                }
                dvdTab.setSelected(true);
                projectorTab.setSelected(false);
                powerTab.setSelected(false);
                powerSwitchContainer.setVisibility(View.GONE);
                projectorContainer.setVisibility(View.GONE);
                dvdContainer.setVisibility(View.VISIBLE);
                addContainer.setVisibility(View.GONE);
                selectAllContainer.setVisibility(View.GONE);
            }
        });
        powerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (powerTab.isSelected()) {
                    return;
                }
                powerTab.setSelected(true);
                projectorTab.setSelected(false);
                dvdTab.setSelected(false);
                powerSwitchContainer.setVisibility(View.VISIBLE);
                projectorContainer.setVisibility(View.GONE);
                dvdContainer.setVisibility(View.GONE);
                // selectAllContainer's selected flag marks multi-delete mode. Coming back to the
                // power tab restores the select-all bar in that mode, and the add bar otherwise.
                if (selectAllContainer.isSelected()) {
                    addContainer.setVisibility(View.GONE);
                    selectAllContainer.setVisibility(View.VISIBLE);
                } else {
                    addContainer.setVisibility(View.VISIBLE);
                    selectAllContainer.setVisibility(View.GONE);
                }
            }
        });
        addPowerSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new switch needs two available key numbers, one for open and one for close;
                // with fewer than two, only a toast is shown.
                if (videoWallController.availableWindows.size() < 2) {
                    ToastUtil.showShort(getActivity(), R.string.kSwitchLimit);
                    return;
                }
                showSwitchEditDialog(false, null);
            }
        });
        deleteForMultipleTriggerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks multi-delete mode, which the power tab and new switches read from this
                // flag.
                selectAllContainer.setSelected(true);
                // setSelected reaches the children too; the select-all toggle starts cleared.
                selectAllBtn.setSelected(false);
                addContainer.setVisibility(View.GONE);
                selectAllContainer.setVisibility(View.VISIBLE);
                editArea.setVisibility(View.VISIBLE);
                // The adapter's edit mode is turned on here and off in the exit handler, together
                // with the selected flag above.
                powerSwitchAdapter.setEditMode(true);
                // The 90 dp bottom margin keeps the last row of cards clear of the edit area shown
                // at the bottom; the exit handler sets it back to 0.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) powerSwitchRecyclerView.getLayoutParams();
                mlp.bottomMargin = ScreenUtil.dp2Px(getActivity(), 90);
                powerSwitchRecyclerView.setLayoutParams(mlp);
            }
        });
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting every item and calling the adapter's clearSelection;
                // the button's own selected state records which one was done last.
                if (selectAllBtn.isSelected()) {
                    selectAllBtn.setSelected(false);
                    powerSwitchAdapter.clearSelection();
                } else {
                    selectAllBtn.setSelected(true);
                    for (PowerSwitchItem item : powerSwitchAdapter.items) {
                        item.selected = true;
                    }
                    powerSwitchAdapter.notifyDataSetChanged();
                }
            }
        });
        exitSelectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes every step of the multi-delete trigger: clears the mode flag, swaps the
                // bars back, hides the edit area, turns off adapter edit mode, clears the
                // selection and sets the margin back to 0.
                selectAllContainer.setSelected(false);
                selectAllContainer.setVisibility(View.GONE);
                addContainer.setVisibility(View.VISIBLE);
                editArea.setVisibility(View.GONE);
                powerSwitchAdapter.setEditMode(false);
                powerSwitchAdapter.clearSelection();
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) powerSwitchRecyclerView.getLayoutParams();
                mlp.bottomMargin = ScreenUtil.dp2Px(getActivity(), 0);
                powerSwitchRecyclerView.setLayoutParams(mlp);
            }
        });
        deleteMultipleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from each item's selected flag at the time of the tap.
                List<PowerSwitchItem> selectedItems = new ArrayList<>();
                for (PowerSwitchItem item : powerSwitchAdapter.items) {
                    if (item.selected) {
                        selectedItems.add(item);
                    }
                }
                // With nothing selected, no dialog is shown.
                if (selectedItems.isEmpty()) {
                    return;
                }
                confirmDelete(selectedItems);
            }
        });


        // No callbacks of the video wall are handled here
        videoWallController.listener = new VideoWallManager.VideoWallListener() {
        };

        keySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                projectorSwitch.setNumberVisible(isChecked);
                dvdSwitch.setNumberVisible(isChecked);
                // Index 0 of these three containers is skipped. Every child from index 1 on is
                // cast to NumberedView without a check, so adding any other view there would throw
                // ClassCastException when the switch is toggled.
                for (int i = 1; i < signalContainer.getChildCount(); i++) {
                    NumberedView numberedView = (NumberedView)signalContainer.getChildAt(i);
                    numberedView.setNumberVisible(isChecked);
                }
                for (int i = 1; i < screenControlContainer.getChildCount(); i++) {
                    NumberedView numberedView = (NumberedView)screenControlContainer.getChildAt(i);
                    numberedView.setNumberVisible(isChecked);
                }
                for (int i = 1; i < curtainContainer.getChildCount(); i++) {
                    NumberedView numberedView = (NumberedView)curtainContainer.getChildAt(i);
                    numberedView.setNumberVisible(isChecked);
                }

                // The DVD containers are scanned from index 0, so every child of each must be a
                // NumberedView.
                for (int i = 0; i < dvdHorizontalContainer.getChildCount(); i++) {
                    NumberedView numberedView = (NumberedView)dvdHorizontalContainer.getChildAt(i);
                    numberedView.setNumberVisible(isChecked);
                }
                for (int i = 0; i < dvdNumberContainer.getChildCount(); i++) {
                    NumberedView numberedView = (NumberedView)dvdNumberContainer.getChildAt(i);
                    numberedView.setNumberVisible(isChecked);
                }
                for (int i = 0; i < dvdDirectionContainer.getChildCount(); i++) {
                    NumberedView numberedView = (NumberedView)dvdDirectionContainer.getChildAt(i);
                    numberedView.setNumberVisible(isChecked);
                }
                dvdSettingBtn.setNumberVisible(isChecked);
                dvdMuteBtn.setNumberVisible(isChecked);
                // Power switch cards read numberVisible from their item, so the flag is set on
                // each item and the grid is redrawn.
                for (PowerSwitchItem item : powerSwitchAdapter.items) {
                    item.numberVisible = isChecked;
                }
                powerSwitchAdapter.notifyDataSetChanged();
            }
        });

        //Add logic end

        //Add listener
        setNumberedClickListeners(signalContainer, 1);
        setNumberedClickListeners(screenControlContainer, 1);
        setNumberedClickListeners(curtainContainer, 1);
        setNumberedClickListeners(dvdHorizontalContainer, 0);
        setNumberedClickListeners(dvdNumberContainer, 0);
        setNumberedClickListeners(dvdDirectionContainer, 0);

        projectorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The standalone buttons send their own key numbers the same way as the
                // NumberedView children.
                sendKeyCommand(projectorSwitch.getNumber(), "down");
            }
        });
        dvdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCommand(dvdSwitch.getNumber(), "down");
            }
        });
        dvdMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCommand(dvdMuteBtn.getNumber(), "down");
            }
        });
        dvdSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCommand(dvdSettingBtn.getNumber(), "down");
            }
        });
        return centerControlView;
    }

    // Sends the key event for the given key number to the video wall
    private void sendKeyCommand(int number, String type) {
        SwitchInfoHolder holder = new SwitchInfoHolder();
        holder.switchInfo = new TypedData();
        holder.switchInfo.type = type;
        // Key numbers are 1-based: number 1 reads VALUES[0] and number 12 reads VALUES[11]. A
        // number of 0 or one past the table's end throws ArrayIndexOutOfBoundsException before
        // anything is sent.
        holder.switchInfo.data = KeyCodes.VALUES[number - 1];
        // The key number and the holder carrying the event type and the looked-up value are both
        // passed to the controller.
        videoWallController.switchControl(number, holder);
    }

    /**
     * Shows a delete confirmation for the given items; only the positive button removes them,
     * saves the remaining list and closes the dialog.
     */
    public final void confirmDelete(final List<PowerSwitchItem> selectedItems) {
        // The first call builds the dialog with a positive listener bound to that call's list.
        // Later calls keep the dialog and attach a new listener bound to their own list, so each
        // confirmation deletes the current selection.
        if (deleteDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.canceledOnTouchOutside = false;
            builder.setTitle(R.string.kDelete);
            builder.message = getActivity().getString(R.string.kDeleteSwitchTip);
            builder.setNegativeButton(R.string.kCancel, null);
            builder.setPositiveButton(R.string.kDelete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // List.remove(Object) removes the first element equal to each selected item,
                    // so the result depends on PowerSwitchItem's equals.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        powerSwitchAdapter.items.remove(selectedItems.get(i));
                    }
                    powerSwitchAdapter.notifyDataSetChanged();
                    List<PowerSwitchItem> remainingItems = powerSwitchAdapter.items;
                    // When the last switch is removed, a simulated tap on the exit button leaves
                    // multi-delete mode before the placeholder replaces the delete trigger.
                    if (remainingItems.isEmpty()) {
                        exitSelectAllBtn.performClick();
                        deleteForMultipleTriggerBtn.setVisibility(View.GONE);
                        switchPlaceHolder.setVisibility(View.VISIBLE);
                    }
                    // The list is saved after the view updates, so an empty list is also written
                    // under serialNoKey.
                    videoWallController.saveWindowList(getActivity(), serialNoKey, remainingItems);
                    dialog.dismiss();
                }
            });
            deleteDialog = builder.create();
        } else {
            // The message is set again because the dialog is reused.
            deleteDialog.setMessage(getActivity().getString(R.string.kDeleteSwitchTip));
            deleteDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only this reused-dialog path shows the success toast.
                    ToastUtil.showShort(getActivity(), R.string.kDeleteSuccess);
                    for (int i = 0; i < selectedItems.size(); i++) {
                        powerSwitchAdapter.items.remove(selectedItems.get(i));
                    }
                    powerSwitchAdapter.notifyDataSetChanged();
                    List<PowerSwitchItem> remainingItems = powerSwitchAdapter.items;
                    if (remainingItems.isEmpty()) {
                        exitSelectAllBtn.performClick();
                        deleteForMultipleTriggerBtn.setVisibility(View.GONE);
                        switchPlaceHolder.setVisibility(View.VISIBLE);
                    }
                    videoWallController.saveWindowList(getActivity(), serialNoKey, remainingItems);
                    dialog.dismiss();
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Gives a click handler to every NumberedView child from minIndex on; each handler reads the
     * view's number at tap time, so later changes to the number are picked up.
     */
    private void setNumberedClickListeners(ViewGroup container, int minIndex) {
        for (int i = minIndex; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Children that are not NumberedView are skipped without error.
            if (child instanceof NumberedView) {
                final NumberedView numberedView = (NumberedView)child;
                numberedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendKeyCommand(numberedView.getNumber(), "down");
                    }
                });
            }
        }
    }

    /**
     * With rename true, oldItem must be non-null and is changed in place. With rename false,
     * oldItem is ignored and a new item is appended using the first two available windows.
     */
    public final void showSwitchEditDialog(final boolean rename, final PowerSwitchItem oldItem) {
        final AddPowerSwitchDialog dialog = new AddPowerSwitchDialog(getActivity(), (byte) 0);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                String powerSwitchName = dialog.nameEditText.getText().toString();
                // An empty name shows a toast and does not dismiss the dialog, so the user can
                // type a name and try again.
                if (!powerSwitchName.isEmpty()) {
                    if (rename) {
                        oldItem.name = powerSwitchName;
                        // Renaming also sets the item's number visibility and editable flag to the
                        // current key switch and multi-delete mode, so the card matches the other
                        // cards.
                        oldItem.numberVisible = keySwitch.isChecked();
                        oldItem.editable = selectAllContainer.isSelected();
                        powerSwitchAdapter.notifyDataSetChanged();
                        ToastUtil.showShort(CenterControlFragment.this.getActivity(), R.string.kRenameSuccess);
                    } else {
                        PowerSwitchItem newModel = new PowerSwitchItem();
                        newModel.name = powerSwitchName;
                        newModel.numberVisible = keySwitch.isChecked();
                        newModel.editable = selectAllContainer.isSelected();
                        List<Integer> availableWindows = videoWallController.availableWindows;
                        // Index 1 is safe here only because the add button checks that at least
                        // two windows are available before opening this dialog. Example: available
                        // windows 3 and 7 give open 3 and close 7.
                        newModel.openNumber = availableWindows.get(0);
                        newModel.closeNumber = availableWindows.get(1);
                        powerSwitchAdapter.items.add(newModel);
                        powerSwitchAdapter.notifyDataSetChanged();
                        deleteForMultipleTriggerBtn.setVisibility(View.VISIBLE);
                    }
                    // After an add or a rename the list is non-empty, so the placeholder is always
                    // hidden here.
                    switchPlaceHolder.setVisibility(View.GONE);
                    // The whole list is saved for both rename and add, under the same key used for
                    // restore.
                    videoWallController.saveWindowList(getActivity(), serialNoKey, powerSwitchAdapter.items);
                    di.dismiss();
                } else {
                    ToastUtil.showShort(CenterControlFragment.this.getActivity(), R.string.kSwitchNameRequired);
                }
            }
        };
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is created in the constructor, so its disposables are cleared when the
        // fragment itself is destroyed, not when the view is destroyed.
        videoWallController.disposables.clear();
    }
}
