/*
 * Drives the left-menu scene panel around one shared scene list that both adapters read by
 * reference. setScenes picks a swipeable preview list or an expandable list from the device's
 * scene-info ability, and it builds the chosen adapter on first use. Adapter actions become
 * rename, delete and invoke calls on the component listener. Rename and delete each reuse one
 * dialog and swap in a new confirm handler on later calls, and both hold the app-wide busy flag up
 * until dismissal. expandHeader and collapseHeader move the panel between two precomputed top
 * margins.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ScreenUtil;
import com.hikvision.ivms4510hd.utils.StringUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.model.PreviewItem;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.widgets.swipelistview.SwipeMenu;
import com.hikvision.ivms4510hd.view.widgets.swipelistview.SwipeMenuCreator;
import com.hikvision.ivms4510hd.view.widgets.swipelistview.SwipeMenuItem;
import com.hikvision.ivms4510hd.view.widgets.swipelistview.SwipeMenuListView;

import java.util.ArrayList;

/**
 * 场景列表的展示层
 *
 */
public final class SceneListPresenter extends BaseViewComponent {
    /**
     * Owned here and handed by reference to whichever adapter is built; setScenes clears and
     * refills it in place so that adapter sees the new contents.
     */
    public final ArrayList<PreviewItem> scenes = new ArrayList<>();
    /**
     * 分组列表
     */
    public SceneExpandableAdapter groupAdapter;
    public CustomDialog renameDialog;
    public CustomDialog deleteDialog;
    /**
     * The first enabled scene from the last setScenes call; it keeps its previous value when no
     * scene in the new list is enabled.
     */
    public PreviewItem selectedScene;
    /**
     * True while the panel sits at collapsedTopMargin and false while at expandedTopMargin; it
     * starts true so that the constructor's collapseHeader call takes effect.
     */
    public boolean headerCollapsed = true;
    private final long clickInterval = 1000;
    private ScenePreviewAdapter previewAdapter;

    private TextView titleView;
    ExpandableListView groupListView;

    private SwipeMenuListView previewListView;
    private int expandedTopMargin = 0;
    private int collapsedTopMargin = 0;
    private LinearLayout renameView;
    EditText renameEdit;
    /**
     * Text as it was before the latest edit, captured in beforeTextChanged so afterTextChanged can
     * roll an invalid edit back to it.
     */
    String oldName;
    /**
     * Raised while the presenter itself loads a scene title into the field, so the watcher lets
     * that one change through without its checks.
     */
    boolean suppressTextChange;
    boolean isEditing = false;
    /**
     * Read from the device session in setScenes; it decides which list view and adapter are in
     * use, and refreshList follows the same choice.
     */
    private boolean supportSceneInfo;
    private boolean hasTitle;

    public SceneListPresenter(View view, boolean hasTitle) {
        super(view);
        this.hasTitle = hasTitle;
        titleView = (TextView) this.view
                .findViewById(R.id.left_menu_scene_title_textview);
        groupListView = (ExpandableListView) this.view
                .findViewById(R.id.left_menu_scene_expandable_listview);
        previewListView = (SwipeMenuListView) this.view
                .findViewById(R.id.scene_preview_lv);
        renameView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.dialog_rename_scene, null);
        renameEdit = (EditText) renameView
                .findViewById(R.id.dialog_rename_scene_edit);
        StringUtil.setEmojiFilter(renameEdit);
        // Keeps at most one group open: expanding a group collapses every other group.
        groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        groupListView.collapseGroup(i);
                    }
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignalViewListener) listener).onRefresh();
            }
        });
        int screenHeight = CustomApp.getInstance().screenInitConfig.screenHeight;
        int controlHeight = CustomApp.getInstance().screenInitConfig.statusBarHeight;
        int playbackHeight = (int) context.getResources().getDimension(R.dimen.videowall_title_height);
        collapsedTopMargin = (int) context.getResources().getDimension(R.dimen.left_menu_header_height);
        // For example, a 1080-pixel screen with a 40-pixel status bar, a 60-pixel playback title
        // and a 50-pixel header gives 1080 - 40 - 60 - 100 = 880; without a title only one header
        // height is subtracted, giving 930.
        expandedTopMargin = screenHeight - controlHeight - playbackHeight - collapsedTopMargin * 2;
        if (!this.hasTitle) {
            expandedTopMargin = screenHeight - controlHeight - playbackHeight - collapsedTopMargin;
        }
        // headerCollapsed starts true, so this call moves the panel down to expandedTopMargin and
        // clears the flag.
        collapseHeader();
    }

    /**
     * 重命名场景
     *
     * @param scene 需要重命名的场景
     */
    public void renameScene(final PreviewItem scene) {
        if (scene == null) {
            LogUtil.w("scene == null");
            return;
        }
        // The busy flag stays raised while the dialog is up; the dismiss listener below lowers it
        // for any way the dialog closes.
        CustomApp.getInstance().busy = true;
        // The dialog, its custom view and the text watcher are built only on the first call; later
        // calls take the else branch and reuse them.
        if (renameDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.canceledOnTouchOutside = false;
            builder.title = context.getString(R.string.kRename);
            builder.customView = renameView;
            builder.setNegativeButton(R.string.kCancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KeyboardUtil.closeKeyboard(renameEdit, context);
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.kConfirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String newName = renameEdit.getText()
                                    .toString().trim();
                            // Confirm re-checks the trimmed name, so text with illegal characters
                            // or more than 32 bytes only produces a toast and returns before the
                            // listener is told.
                            if (StringUtil.isContainIllegalChar(newName)) {
                                ToastUtil
                                        .showShort(
                                                context,
                                                context.getString(R.string.kErrorSceneNameIllegalChar));
                                return;
                            } else if (ByteUtil.stringToBytes(newName).length > 32) {
                                ToastUtil.showShort(
                                        context,
                                        context.getString(R.string.kErrorSceneNameRange));
                                return;
                            }
                            if (listener != null) {
                                ((SignalViewListener) listener)
                                        .onSignalRenamed(scene.sceneId, newName);
                            }
                            LogUtil.i("重命名场景No：" + scene.sceneId);
                            KeyboardUtil.closeKeyboard(renameEdit, context);
                        }
                    });
            builder.dismissListener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Emptying the field on every dismissal lets the watcher disable confirm
                    // again, and the next call loads the chosen scene's title fresh.
                    renameEdit.setText("");
                    CustomApp.getInstance().busy = false;
                }
            };
            renameDialog = builder.create();
            // Confirm starts disabled; the watcher enables it only while the trimmed text is
            // non-empty, so a blank or all-space name cannot be confirmed.
            renameDialog.setPositiveEnabled(false);
            renameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    oldName = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    renameDialog.setPositiveEnabled((!TextUtils.isEmpty(s
                            .toString().trim())));
                    if (!TextUtils.isEmpty(s.toString())) {
                        // The first non-empty change after the flag is raised is the presenter
                        // loading a title, so it is accepted unchecked and the flag is consumed.
                        if (suppressTextChange) {
                            suppressTextChange = false;
                        } else if (s.length() > oldName.length()
                                && StringUtil.isContainIllegalChar(s.toString())) {
                            // An edit that made the text longer and brought in an illegal
                            // character is undone by restoring oldName and moving the cursor to
                            // the end; an edit that shortens the text skips this check.
                            renameEdit.setText(oldName);
                            renameEdit
                                    .setSelection(renameEdit.getText().length());
                            ToastUtil
                                    .showShort(
                                            context,
                                            context.getString(R.string.kErrorSceneNameIllegalChar));
                        } else if (ByteUtil
                                .stringToBytes(s.toString()).length > 32) {
                            // Any edit that pushes the name past 32 bytes, whether typed or
                            // pasted, is rolled back the same way and reported with a range toast.
                            renameEdit.setText(oldName);
                            LogUtil.i("场景重命名ABC【start】 " + renameEdit.getSelectionStart());
                            LogUtil.i("场景重命名ABC【end】 " + renameEdit.getSelectionEnd());
                            renameEdit
                                    .setSelection(renameEdit.getText().length());
                            ToastUtil.showShort(
                                    context,
                                    context.getString(R.string.kErrorSceneNameRange));
                        }
                    }
                }
            });
        } else {
            // On reuse the title is reset and the confirm handler replaced, because the handler
            // built above captured the scene of the first call and would otherwise rename that
            // scene again.
            renameDialog.titleView.setText(context.getString(R.string.kRename));
            renameDialog
                    .setPositiveListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果用户输入了非法字符，则把想要对非法字符做出的反应转嫁到点击对话框的"确定"按钮事件中
                            final String newName = renameEdit.getText()
                                    .toString().trim();
                            if (StringUtil.isContainIllegalChar(newName)) {
                                ToastUtil
                                        .showShort(
                                                context,
                                                context.getString(R.string.kErrorSceneNameIllegalChar));
                                return;
                            } else if (ByteUtil.stringToBytes(newName).length > 32) {
                                ToastUtil.showShort(
                                        context,
                                        context.getString(R.string.kErrorSceneNameRange));
                                return;
                            }

                            if (listener != null) {
                                ((SignalViewListener) listener)
                                        .onSignalRenamed(scene.sceneId, newName);
                            }
                            LogUtil.w("重命名场景No：" + scene.sceneId);
                            KeyboardUtil.closeKeyboard(renameEdit, context);
                        }
                    });
        }
        // The flag makes the watcher accept the stored title as is, even if typing it would fail
        // the checks; an empty title never reaches the branch that consumes the flag, so it is
        // cleared explicitly afterwards.
        suppressTextChange = true;
        renameEdit.setText(scene.title);
        suppressTextChange = false;
        // The cursor is moved to the title's end only when the field holds at least the whole
        // title, keeping the offset within the text.
        if (renameEdit.getText().length() >= scene.title.length()) { //光标置于末尾
            renameEdit.setSelection(scene.title.length());
        }
        renameDialog.show();
    }

    /**
     * 设置场景
     *
     * @param list 需要显示的场景
     */
    public void setScenes(ArrayList<PreviewItem> list) {
        LogUtil.i("设置场景信息");
        // This is re-read on every call, so the panel can switch between the two lists if the
        // device's reported ability changes.
        supportSceneInfo = SessionManager.getInstance().device
                .sceneAbilityInfo.isSupportSceneInfo;
        // The list is refilled in place rather than replaced, because the adapters hold this same
        // list object.
        scenes.clear();
        scenes.addAll(list);
        if (supportSceneInfo) {
            groupListView.setVisibility(View.GONE);
            previewListView.setVisibility(View.VISIBLE);
            // The adapter, the swipe menu and the menu click handler are set up once; later calls
            // only notify the existing adapter.
            if (previewAdapter == null) {
                previewAdapter = new ScenePreviewAdapter(context, scenes);
                previewAdapter.listener = new ScenePreviewAdapter.OnSceneClickListener() {

                            @Override
                            public void onSceneClick(PreviewItem scene) {
                                ((SignalViewListener) listener)
                                        .onSignalSelected(scene.sceneId);
                            }
                        };
                previewListView.setAdapter(previewAdapter);
                final SwipeMenuCreator creator = new SwipeMenuCreator() {
                    @Override
                    public void create(SwipeMenu menu) {
                        // Row type 0 is the even info row of each scene, so only those rows get
                        // rename and delete items and thumbnail rows have no swipe menu.
                        if (menu.viewType == 0) {
                            SwipeMenuItem renameItem = new SwipeMenuItem(
                                    SceneListPresenter.this.context);
                            renameItem.setBackground(R.color.scene_rename_bg_text); // 设置背景
                            renameItem.setTitle(R.string.kRename); // 设置文字
                            renameItem.titleSize = 16;// 设置文字大小
                            renameItem.width = ScreenUtil.dp2Px(
                                    SceneListPresenter.this.context, 90); // 设置宽度
                            renameItem.titleColor = SceneListPresenter.this.context.getResources().getColor(R.color.common_black_ff000000); // 设置文字颜色
                            menu.addMenuItem(renameItem); // 添加菜单项

                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    SceneListPresenter.this.context);
                            deleteItem.setBackground(R.color.scene_delete_bg_text); // 设置背景
                            deleteItem.setTitle(R.string.kDelete); // 设置文字
                            deleteItem.titleSize = 16;// 设置文字大小
                            deleteItem.titleColor = Color.WHITE; // 设置文字颜色
                            deleteItem.width = ScreenUtil.dp2Px(
                                    SceneListPresenter.this.context, 90); // 设置宽度
                            menu.addMenuItem(deleteItem); // 添加菜单项
                        }
                    }
                };
                previewListView.setMenuCreator(creator);
                previewListView
                        .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(int position,
                                                           int index) {
                                // Each scene takes two rows, so rows 4 and 5 both map to scene 4 /
                                // 2 = 2; index follows the order the items were added, with rename
                                // first and delete second.
                                PreviewItem scene = scenes.get(position / 2);
                                switch (index) {
                                    case 0:
                                        renameScene(scene);
                                        break;
                                    case 1:
                                        deleteScene(scene);
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
            } else {
                previewAdapter.notifyDataSetChanged();
            }
        } else {
            groupListView.setVisibility(View.VISIBLE);
            previewListView.setVisibility(View.GONE);
            // The expandable adapter is also created once; its listener forwards invoke to the
            // component listener and sends rename and delete to this presenter's dialogs.
            if (groupAdapter == null) {
                groupAdapter = new SceneExpandableAdapter(context, scenes);
                groupListView.setAdapter(groupAdapter);
                groupAdapter.listener = new SceneExpandableAdapter.SceneActionListener() {
                    @Override
                    public void onSceneInvoke(PreviewItem scene) {
                        ((SignalViewListener) listener)
                                .onSignalSelected(scene.sceneId);
                    }

                    @Override
                    public void onSceneRename(PreviewItem scene) {
                        renameScene(scene);
                    }

                    @Override
                    public void onSceneDelete(PreviewItem scene) {
                        deleteScene(scene);
                    }
                };
            } else {
                groupAdapter.notifyDataSetChanged();
            }
        }
        for (PreviewItem scene : list) {
            if (scene.enabled) {
                selectedScene = scene;
                break;
            }
        }
    }

    /**
     * 将布局放大
     */
    public void expandHeader() {
        // This acts only while the flag is false, meaning the panel is at expandedTopMargin; it
        // moves the top up to the header height and sets the flag, so repeated calls do nothing.
        if (!headerCollapsed) {
            // The panel's layout params are cast to the FrameLayout type, so its parent is
            // expected to be a FrameLayout.
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view
                    .getLayoutParams();
            lParams.topMargin = collapsedTopMargin;
            view.setLayoutParams(lParams);
            headerCollapsed = true;
        }
    }

    /**
     * 删除场景
     *
     * @param scene 需要删除的场景
     */
    public void deleteScene(final PreviewItem scene) {
        CustomApp.getInstance().busy = true;
        // Built only on the first call; cancel gets no handler of its own, and the dismiss
        // listener lowers the busy flag however the dialog closes.
        if (deleteDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.canceledOnTouchOutside = false;
            builder.setTitle(R.string.kHint);
            builder.message = context.getString(R.string.kConfirmDeleteScene);
            builder.setNegativeButton(R.string.kCancel, null);
            builder.setPositiveButton(R.string.kConfirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SignalViewListener) listener)
                                    .onSignalRemoved(scene.sceneId);
                            dialog.dismiss();
                        }

                    });
            builder.dismissListener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    CustomApp.getInstance().busy = false;
                }
            };
            deleteDialog = builder.create();
        } else {
            deleteDialog.setMessage(context
                    .getString(R.string.kConfirmDeleteScene));
            // On reuse the confirm handler is replaced so that it removes the scene passed to this
            // call, not the one captured when the dialog was built.
            deleteDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SignalViewListener) listener)
                            .onSignalRemoved(scene.sceneId);
                    dialog.dismiss();
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * 將布局縮小
     */
    public void collapseHeader() {
        // This acts only while the flag is true, moving the panel down to expandedTopMargin and
        // clearing the flag; together with expandHeader it toggles between the two margins.
        if (headerCollapsed) {
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view
                    .getLayoutParams();
            lParams.topMargin = expandedTopMargin;
            view.setLayoutParams(lParams);
            headerCollapsed = false;
        }
    }

    /**
     * 刷新列表
     *
     */
    public void refreshList() {
        // This uses the adapter chosen by the last setScenes call; setScenes must run first,
        // because neither adapter exists before it.
        if (supportSceneInfo) {
            previewAdapter.notifyDataSetChanged();
        } else {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏dialog
     */
    public void dismissRenameDialog() {
        // Does nothing before the dialog is first built or while it is hidden.
        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
        }
    }
}
