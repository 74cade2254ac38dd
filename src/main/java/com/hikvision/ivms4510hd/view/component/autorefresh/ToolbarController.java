/*
 * Drives a tablet toolbar: the top-bar buttons, a pop-up "more" grid, a wall panel overlay, and
 * seven dialogs that are built on first use and then reused. Most clicks end in a call on the
 * inherited listener, cast to ToolbarListener. The scene dialog and the two wall dialogs share
 * state: the scenes list with its enabled and selected flags, the walls list, and
 * selectedWallIndex. Each dialog's dismiss listener clears CustomApp.busy, and all but the scene
 * save dialog set it when shown. The live view and PVW buttons work together through
 * voiceControlOn and pvwActive.
 */
package com.hikvision.ivms4510hd.view.component.autorefresh;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.ScreenUtil;
import com.hikvision.ivms4510hd.utils.StringUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.model.PreviewItem;
import com.hikvision.ivms4510hd.view.model.TitleItem;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The handlers for the left menu and voice buttons, and the methods hideWallPanel, exitPvwMode and
 * closeVoiceControl, cast listener without a null check. A ToolbarListener must therefore be set
 * before any of them runs.
 */
public final class ToolbarController extends BaseViewComponent {

	/**
	 * Receives the wallNo confirmed in the save-wall dialog or the wall-select dialog. Both
	 * positive buttons call it only when the ToolbarListener is also non-null.
	 */
	public static interface WallSelectListener {
		public void onWallSelected(int wallNo);
	}
	/**
	 * Set from outside. While it is null, a confirmed wall choice is dropped without any message.
	 */
	public WallSelectListener wallSelectListener;

	/**
	 * Eleven drop-down entries: index 0 turns auto refresh off and indexes 1 to 10 are minutes, so
	 * an entry's index equals its minute count.
	 */
	private static final int AUTO_REFRESH_TOTAL_ITEM_COUNT = 11;
	/**
	 * Index 0 stands for the disabled entry and is also the starting value of refreshMinutes.
	 */
	private static final int AUTO_REFRESH_ITEM_DEFAULT = 0;
	/**
	 * Both wall dialogs inflate the scene save layout, so their list is found under the scene
	 * list's id.
	 */
	private static final int WALL_PANEL_LIST_ID = R.id.dialog_scene_save_listview;
	/**
	 * Holds the text from just before the latest edit, recorded in beforeTextChanged. It is used
	 * to roll back a name that is illegal or too long.
	 */
	String previousSceneName;
	public CustomDialog sceneSaveDialog;
	public CustomDialog createSceneDialog;
	public CustomDialog autoRefreshDialog;
	public CustomDialog deleteAllDialog;
	public CustomDialog screenSwitcherDialog;
	/**
	 * Like wallSelectDialog, it is built once on its first show and reused after that.
	 */
	private CustomDialog wallSaveDialog;
	private CustomDialog wallSelectDialog;
	/**
	 * Both wall dialogs assign this field while they are built, so it ends up holding the list of
	 * whichever dialog was built last. The item click listeners work through the adapters, not
	 * through this field.
	 */
	private ListView wallListView;

	private int defaultSelection = 2;
	/**
	 * Holds the full wall list that setWallList copies in. wallSelectAdapter shows this same list
	 * instance, while wallAdapter shows a filtered copy made by refreshWallList.
	 */
	ArrayList<TitleItem> walls = new ArrayList<TitleItem>();

	/**
	 * Filled by the caller. In the scene list, enabled shows a dot and hover state, and
	 * getHoveredScene picks the first enabled scene. selected marks the scene that the save
	 * confirm sends to saveScene.
	 */
	public final ArrayList<PreviewItem> scenes = new ArrayList<PreviewItem>();
	/**
	 * Filled once, when the auto refresh dialog is first built, and indexed by minute count after
	 * that.
	 */
	final ArrayList<String> refreshIntervals = new ArrayList<String>();
	/** Interval index chosen in the drop-down, equal to the minutes */
	int refreshSelection = 0;
	/** The confirmed interval in minutes */
	int refreshMinutes = AUTO_REFRESH_ITEM_DEFAULT;
	private ListView sceneListView;
	WallAdapter wallAdapter;
	WallAdapter wallSelectAdapter;
	SceneAdapter sceneAdapter;
	/**
	 * The drop-down list of intervals, anchored under the spinner row of the auto refresh dialog.
	 */
	PopupWindow autoRefreshPopup;
	/**
	 * Toggled by the live view button: true after startLiveView was last requested and false after
	 * stopLiveView. Entering and leaving PVW read it to stop live view and then restart it.
	 */
	boolean voiceControlOn = false;

	/**
	 * Set from the constructor. A button whose flag is false is never created and stays null,
	 * which is why every use of one checks its flag first.
	 */
	public boolean showLiveViewButton = true, showLedButton = true, showShutdownButton = true,
			showMirrorButton = true, showPvwButton, pvwActive = false;

	/**
	 * -1 until the caller sets it. refreshWallList leaves out the wall with this number, and the
	 * scene save confirm sends it along with the scene id.
	 */
	public int currentWallNo = -1;

	/** The menu view contains menu items, will be displayed when click the "more" button */
	final View moreMenuView;
	/** The magnifier wall panel view */
	public final View wallPanelView;

	private boolean winNoVisible;

	private boolean voiceVisible;
	LayoutInflater inflater;

	/** Top bar buttons **/
	public ImageView leftMenuButton, voiceButton, closeAllButton, saveSceneButton,
			createSceneButton, magnifierButton, winNoButton;
	private ImageView refreshButton;
	public ImageView moreButton;
	GridLayout moreButtonGrid;

	/** More menu buttons **/
	public ImageView liveViewButton, shutdownButton, ledButton, mirrorButton, pvwButton, copyWallButton;
	private ImageView updateTimeButton;

	public FrameLayout magnifierWallFrame;

	/**
	 * 
	 * @param rootLayout
	 *            the toolbar layout holding the top bar buttons
	 * @param moreMenuView
	 *            the more menu view
	 * @param wallPanelView
	 *            the wall panel view
	 */
	public ToolbarController(View rootLayout, View moreMenuView, View wallPanelView,
			boolean showLiveViewButton, boolean showLedButton, boolean showShutdownButton,
			boolean showMirrorButton, boolean showWinNoButton, boolean showPvw, boolean showVoice,
			boolean showCopyWallButton) {
		super(rootLayout);
		this.moreMenuView = moreMenuView;
		this.wallPanelView = wallPanelView;
		this.showLiveViewButton = showLiveViewButton;
		this.showLedButton = showLedButton;
		this.showShutdownButton = showShutdownButton;
		this.showMirrorButton = showMirrorButton;
		this.winNoVisible = showWinNoButton;
		this.showPvwButton = showPvw;
		this.voiceVisible = showVoice;
		this.showCopyWallButton = showCopyWallButton;

		// context comes from BaseViewComponent, which receives rootLayout through the super call
		// above.
		inflater = LayoutInflater.from(context);

		// Top bar
		leftMenuButton = (ImageView) view
				.findViewById(R.id.toolbar_left_menu_switch_imageview);
		voiceButton = (ImageView) view
				.findViewById(R.id.toolbar_voice_controll_imageview);
		closeAllButton = (ImageView) view.findViewById(R.id.toolbar_close_all_imageview);
		saveSceneButton = (ImageView) view
				.findViewById(R.id.toolbar_seve_scene_imageview);
		createSceneButton = (ImageView) view
				.findViewById(R.id.toolbar_create_scene_imageview);
		refreshButton = (ImageView) view.findViewById(R.id.toolbar_refresh_imageview);

		magnifierButton = (ImageView) view
				.findViewById(R.id.toolbar_magnifier_imageview);
		winNoButton = (ImageView) view.findViewById(R.id.toolbar_winNo_imageview);
		moreButton = (ImageView) view.findViewById(R.id.toolbar_show_more_imageview);
		// More menu
		moreButtonGrid = (GridLayout) this.moreMenuView
				.findViewById(R.id.toolbar_more_imageview_gridlayout);

		// GONE takes the window-number button out of the layout. The voice button below uses
		// INVISIBLE instead, so its space is kept.
		if (winNoVisible) {
			winNoButton.setVisibility(View.VISIBLE);
		} else {
			winNoButton.setVisibility(View.GONE);
		}

		if (voiceVisible) {
			voiceButton.setVisibility(View.VISIBLE);
		} else {
			voiceButton.setVisibility(View.INVISIBLE);
		}

		// Each optional more-menu button is built in code at a height of 50dp and appended to the
		// grid. The grid order is therefore live view, update time, shutdown, LED, mirror, PVW and
		// copy wall, skipping any that are off.
		if (showLiveViewButton) {
			liveViewButton = new ImageView(context);
			liveViewButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ScreenUtil.dp2Px(context, 50)));
			liveViewButton
					.setImageResource(R.drawable.toolbar_open_liveview_selector);
			liveViewButton
					.setBackgroundResource(R.drawable.toolbar_bg_selector);
			liveViewButton.setContentDescription(null);
			moreButtonGrid.addView(liveViewButton);
		}

		// The update-time button has no flag and is always added. Its click opens the auto refresh
		// dialog.
		updateTimeButton = new ImageView(context);
		updateTimeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ScreenUtil.dp2Px(context, 50)));
		updateTimeButton.setImageResource(R.drawable.toolbar_update_time_selector);
		updateTimeButton.setBackgroundResource(R.drawable.toolbar_bg_selector);
		updateTimeButton.setContentDescription(null);
		moreButtonGrid.addView(updateTimeButton);

		if (showShutdownButton) {
			shutdownButton = new ImageView(context);
			shutdownButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ScreenUtil.dp2Px(context, 50)));
			shutdownButton.setImageResource(R.drawable.toolbar_shutdown_selector);
			shutdownButton.setBackgroundResource(R.drawable.toolbar_bg_selector);
			shutdownButton.setContentDescription(null);
			moreButtonGrid.addView(shutdownButton);
		}

		if (showLedButton) {
			ledButton = new ImageView(context);
			ledButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ScreenUtil.dp2Px(context, 50)));
			ledButton.setImageResource(R.drawable.toolbar_led_selector);
			ledButton.setBackgroundResource(R.drawable.toolbar_bg_selector);
			ledButton.setContentDescription(null);
			moreButtonGrid.addView(ledButton);
		}

		if (showMirrorButton) {
			mirrorButton = new ImageView(context);
			mirrorButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ScreenUtil.dp2Px(context, 50)));
			mirrorButton.setImageResource(R.drawable.toolbar_mirror_selector);
			mirrorButton.setBackgroundResource(R.drawable.toolbar_bg_selector);
			mirrorButton.setContentDescription(null);
			moreButtonGrid.addView(mirrorButton);
		}

		if (showPvwButton) {
			pvwButton = new ImageView(context);
			pvwButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ScreenUtil.dp2Px(context, 50)));
			pvwButton.setImageResource(R.drawable.toolbar_pvw_selector);
			pvwButton.setBackgroundResource(R.drawable.toolbar_bg_selector);
			pvwButton.setContentDescription(null);
			moreButtonGrid.addView(pvwButton);
		}

		if (showCopyWallButton) {
			copyWallButton = new ImageView(context);
			copyWallButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ScreenUtil.dp2Px(context, 50)));
			copyWallButton.setImageResource(R.drawable.toolbar_monitor_copywall_selector);
			copyWallButton.setBackgroundResource(R.drawable.toolbar_bg_selector);
			copyWallButton.setContentDescription(null);
			moreButtonGrid.addView(copyWallButton);
		}

		// With three columns, all seven buttons fill rows of 3, 3 and 1, and the minimum of one
		// button (update time) fills a single cell.
		moreButtonGrid.setColumnCount(3);

		// Wall panel
		magnifierWallFrame = (FrameLayout) this.wallPanelView
				.findViewById(R.id.toolbar_magnifier_wall_framelayout);

		// One listener serves all nine top-bar buttons and picks the action by view id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					// This case and the voice case cast listener with no null check, unlike most
					// other cases here.
					case R.id.toolbar_left_menu_switch_imageview:
						((ToolbarListener) listener).onLeftMenuSwitch();
						break;

					case R.id.toolbar_voice_controll_imageview:
						((ToolbarListener) listener).onVoiceControl();
						break;

					// Close-all shows a confirmation first, and closeAllWindows runs only when
					// that dialog is confirmed.
					case R.id.toolbar_close_all_imageview:
						showDeleteAllDialog();
						break;

					case R.id.toolbar_seve_scene_imageview:
						if (listener != null) {
							((ToolbarListener) listener).onSaveScene();
						}
						break;

					case R.id.toolbar_create_scene_imageview:
						showCreateSceneDialog();
						break;

					case R.id.toolbar_refresh_imageview:
						if (listener != null) {
							((ToolbarListener) listener).onRefresh();
						}
						break;

					case R.id.toolbar_magnifier_imageview:
						// Selected means the wall panel is open or the wall is zoomed, so a click
						// closes it. Otherwise the listener is asked to open it.
						if (magnifierButton.isSelected()) {
							hideWallPanel();
						} else {
							if (listener != null) {
								((ToolbarListener) listener).onMagnifier();
							}
						}
						break;

					case R.id.toolbar_winNo_imageview:
						if (listener != null) {
							((ToolbarListener) listener).onWindowNo();
						}
						break;

					// The button's selected state doubles as the menu-open flag, and hideMoreMenu
					// clears it.
					case R.id.toolbar_show_more_imageview:
						if (moreButton.isSelected()) {
							hideMoreMenu();
						} else {
							// Place the more menu centered above the button
							int[] location = new int[2];
							moreButton.getLocationOnScreen(location);
							int x = location[0];
							int y = location[1];
							int buttonWidth = moreButton.getMeasuredWidth();
							int popupWindowBottomMargin = CustomApp.getInstance()
									.screenInitConfig.statusBarHeight;
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moreButtonGrid
									.getLayoutParams();
							// The left margin centers the grid on the button. For example, a
							// button at x=1000 that is 80 wide, with a grid 300 wide, gives 1000 +
							// 40 - 150 = 890.
							layoutParams.leftMargin = x + buttonWidth / 2
									- moreButtonGrid.getWidth() / 2;
							// The top margin puts the grid above the button: the button's screen
							// top, minus the grid height, minus the status bar height. For
							// example, 1200 - 400 - 50 = 750.
							layoutParams.topMargin = y
									- moreButtonGrid.getMeasuredHeight()
									- popupWindowBottomMargin;
							moreButtonGrid.setLayoutParams(layoutParams);
							moreMenuView.setVisibility(View.VISIBLE);
							moreButton.setSelected(true);
						}
						break;
				}
			}
		};

		leftMenuButton.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);

		closeAllButton.setOnClickListener(clickListener);
		saveSceneButton.setOnClickListener(clickListener);
		createSceneButton.setOnClickListener(clickListener);
		refreshButton.setOnClickListener(clickListener);

		magnifierButton.setOnClickListener(clickListener);
		winNoButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		{// More menu
			if (showLiveViewButton) {
				liveViewButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each more-menu action first closes the menu, then acts.
						hideMoreMenu();
						if (listener != null) {
							// The state flips only when a listener exists, so with no listener a
							// click just closes the menu.
							if (voiceControlOn) {
								((ToolbarListener) listener).stopLiveView();
							} else {
								((ToolbarListener) listener).startLiveView();
							}
							boolean turnOn = !voiceControlOn;
							if (ToolbarController.this.showLiveViewButton) {
								liveViewButton.setSelected(turnOn);
							}
							voiceControlOn = turnOn;
						}
					}
				});
			}

			// This button is always present, so it is wired without a flag check.
			updateTimeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideMoreMenu();
					showAutoRefreshDialog();
				}
			});

			if (showShutdownButton) {
				shutdownButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideMoreMenu();
						showScreenSwitcherDialog();
					}
				});
			}

			if (showLedButton) {
				ledButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideMoreMenu();
						if (listener != null) {
							((ToolbarListener) listener).onLed();
						}
					}
				});
			}

			if (showMirrorButton) {
				mirrorButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideMoreMenu();
						if (listener != null) {
							((ToolbarListener) listener).onMirror();
						}
					}
				});
			}

			if (showPvwButton) {
				pvwButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideMoreMenu();
						// With no listener, the click only closes the menu and the PVW state stays
						// as it was.
						if (listener == null) {
							return;
						}

						// Entering PVW disables the live view button and stops live view if it is
						// running, but leaves voiceControlOn true. exitPvwMode uses that value to
						// restart live view afterwards.
						if (pvwActive) {
							exitPvwMode();
						} else {
							setPvwActive(true);

							setLiveViewEnabled(false);
							if (voiceControlOn) {
								((ToolbarListener) listener).stopLiveView();
							}

							((ToolbarListener) listener).enterPvw();
						}
					}
				});
			}

			if (showCopyWallButton) {
				copyWallButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideMoreMenu();
						if (listener != null) {
							((ToolbarListener) listener).onCopyWall();
						}
					}
				});
			}

			// A click that reaches the full-size menu view itself closes the menu. The buttons
			// handle their own clicks.
			this.moreMenuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideMoreMenu();
				}
			});
		}

		{// Wall panel
			// A tap on the panel's backdrop closes it. The frame inside has its own listener that
			// does nothing, so taps inside the frame are used up there and never reach this one.
			this.wallPanelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideWallPanel();
				}
			});
			magnifierWallFrame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Click inside the panel, do nothing
				}
			});
		}
	}

	/**
	 * States 0 and 2 show the closed icon and state 1 shows the open icon. Any other value leaves
	 * the icon unchanged.
	 */
	public final void setVoiceState(int state) {
		if (state == 0) {
			voiceButton.setImageResource(R.drawable.toolbar_voice_control_close_selector);
		} else if (state == 2) {
			voiceButton.setImageResource(R.drawable.toolbar_voice_control_close_selector);
		} else if (state == 1) {
			voiceButton.setImageResource(R.drawable.toolbar_voice_control_open_selector);
		}
	}

	/**
	 * Marks as selected every scene whose sceneId equals item's and clears the flag on the rest,
	 * so item does not need to be the same object as the one in the list. A null item throws
	 * NullPointerException as soon as scenes is non-empty.
	 */
	public final void selectScene(PreviewItem item) {
		Iterator<PreviewItem> iterator = scenes.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			PreviewItem scene = iterator.next();
			if (item.sceneId == scene.sceneId)
				scene.selected = true;
			else
				scene.selected = false;
		}
	}

	/**
	 * A null window disables the voice button and keeps its icon. Otherwise the button shows the
	 * window's audio output state.
	 */
	public final synchronized void updateVoiceForWindow(CustomWindow window) {
		if (window == null) {
			voiceButton.setEnabled(false);
		} else {
			voiceButton.setEnabled(true);
			setVoiceState(window.getAudioOutputOpenState());
		}
	}

	/**
	 * Replaces the contents but keeps the same list instance, so wallSelectAdapter sees the change
	 * at its next notifyDataSetChanged. wallAdapter's filtered copy is rebuilt only in
	 * showSaveWallDialog. Passing null clears the list and then throws.
	 */
	public final void setWallList(List<TitleItem> wallList) {
		walls.clear();
		walls.addAll(wallList);
	}

	/**
	 * Keeps the flag and the PVW button's selected look in step. Without the button, only the flag
	 * changes.
	 */
	public final synchronized void setPvwActive(boolean active) {
		pvwActive = active;
		if (showPvwButton) {
			pvwButton.setSelected(active);
		}
	}

	/**
	 * Clears PVW and re-enables live view before calling exitPvw. It then restarts live view only
	 * if it was on before PVW was entered. listener must be non-null.
	 */
	public final void exitPvwMode() {
		setPvwActive(false);
		setLiveViewEnabled(true);
		((ToolbarListener) listener).exitPvw();
		if (voiceControlOn) {
			((ToolbarListener) listener).startLiveView();
		}
	}

	/**
	 * Does nothing when the live view button was not created.
	 */
	public final void setLiveViewEnabled(boolean enabled) {
		if (showLiveViewButton) {
			liveViewButton.setEnabled(enabled);
		}
	}

	/**
	 * Hides the panel, clears the magnifier's selected state and tells the listener, which must be
	 * set.
	 */
	public final void hideWallPanel() {
		wallPanelView.setVisibility(View.GONE);
		magnifierButton.setSelected(false);
		((ToolbarListener) listener).onMagnifierClosed();
		// Resets CustomApp.busy, as each dialog's dismiss listener does.
		CustomApp.getInstance().busy = false;
	}

	/**
	 * The dialog is built only on the first call, so the isEnterRecord value of that first call
	 * fixes the negative button's label and its back-to-wall behaviour for every later showing.
	 */
	public final void showSceneSaveDialog(final boolean isEnterRecord) {
		if (sceneSaveDialog == null) {
			// Init this.sceneSaveDialog
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.canceledOnTouchOutside = false;
			builder.setTitle(R.string.kSaveSceneNo);
			LinearLayout contentLayout = (LinearLayout) inflater.inflate(
					R.layout.dialog_scene_save, null);
			builder.customView = contentLayout;
			sceneListView = (ListView) contentLayout
					.findViewById(R.id.dialog_scene_save_listview);
			sceneAdapter = new SceneAdapter();
			sceneListView.setAdapter(sceneAdapter);
			sceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adaps, View view, int position,
						long id) {
					// A tap makes that scene the only selected one and redraws the rows.
					PreviewItem scene = scenes.get(position);
					selectScene(scene);
					sceneAdapter.notifyDataSetChanged();
				}
			});
			builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					// If no scene is selected, confirm just closes the dialog without saving.
					if (listener != null && getSelectedScene() != null) {
						int sceneNo = getSelectedScene().sceneId;
						((ToolbarListener) listener).saveScene(
								sceneNo, currentWallNo);
					}
					d.dismiss();
				}
			});
			builder.setNegativeButton(isEnterRecord ? R.string.kBack : R.string.kCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int i) {
							// Back reopens wall selection before this dialog is dismissed. That
							// dismissal runs this dialog's dismiss listener, which clears busy.
							if (isEnterRecord) {
								// Go back to the wall selection
								showWallSelectDialog();
							}

							d.dismiss();
						}
					});

			builder.dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CustomApp.getInstance().busy = false;
				}
			};
			sceneSaveDialog = builder.create();
		}

		// Each showing preselects the first enabled scene. If no scene is enabled, the earlier
		// selection flags stay as they were.
		PreviewItem selectedScene = getHoveredScene();
		if (selectedScene != null) {
			selectScene(selectedScene);
		}
		sceneAdapter.notifyDataSetChanged();
		sceneSaveDialog.show();
	}

	/**
	 * Returns the first scene, in list order, that has enabled set, or null if there is none.
	 */
	private PreviewItem getHoveredScene() {
		PreviewItem selectedScene = null;
		for (PreviewItem s : scenes) {
			if (s.enabled) {
				selectedScene = s;
				break;
			}
		}
		return selectedScene;
	}

	public boolean showCopyWallButton;

	public final void hideMoreMenu() {
		moreMenuView.setVisibility(View.GONE);
		moreButton.setSelected(false);
	}

	/**
	 * True only while live view is toggled on and PVW is not active.
	 */
	public final boolean isVoiceActive() {
		return voiceControlOn && !pvwActive;
	}

	/**
	 * Unlike exitPvwMode, this calls exitPvw directly and leaves pvwActive, the buttons and live
	 * view as they are.
	 */
	public final void closeVoiceControl() {
		((ToolbarListener) listener).exitPvw();
	}

	public final void openVoiceControl() {
		if (listener != null) {
			((ToolbarListener) listener).enterPvw();
		}
	}

	public void showSaveWallDialog() {
		// Each opening starts with no wall chosen. The filtered list is rebuilt here only on later
		// showings; on the first showing the adapter does not exist yet and the list is filled
		// during the build below.
		selectedWallIndex = -1;
		if (wallAdapter != null) {
			refreshWallList();
			wallAdapter.notifyDataSetChanged();
		}

		// CustomApp.busy is set while one of these dialogs is shown and reset by its dismiss
		// listener.
		CustomApp.getInstance().busy = true;

		if (wallSaveDialog == null) {
			// Init this.wallSaveDialog
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.canceledOnTouchOutside = false;
			builder.setTitle(R.string.kSaveSceneWallNo);
			LinearLayout contentLayout = (LinearLayout) inflater.inflate(
					R.layout.dialog_scene_save, null);
			builder.customView = contentLayout;
			wallListView = (ListView) contentLayout.findViewById(WALL_PANEL_LIST_ID);
			wallAdapter = new WallAdapter();
			// Remove the current wall from the list
			refreshWallList();
			wallListView.setAdapter(wallAdapter);
			wallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adaps, View view, int position,
						long id) {
					// The position indexes the filtered wallAdapter.wallItems, not walls.
					selectedWallIndex = position;
					wallAdapter.notifyDataSetChanged();
				}
			});
			builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					// When no wall is chosen, a toast is shown and dismiss is not called here.
					if (selectedWallIndex == -1) {
						ToastUtil.showShort(context,
								context.getString(R.string.kChooseWall));
					} else {
						if (listener != null) {
							// For example, walls numbered 1, 2 and 3 with currentWallNo 2 give
							// wallItems [1, 3]. Picking index 1 then reports wallNo 3.
							TitleItem selectedWall = wallAdapter.wallItems
									.get(selectedWallIndex);
							int wallNo = selectedWall.wallNo;
							if (wallSelectListener != null) {
								wallSelectListener.onWallSelected(wallNo);
							}
						}
						d.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.kCancel, null);

			builder.dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CustomApp.getInstance().busy = false;
				}
			};
			wallSaveDialog = builder.create();
		}
		wallSaveDialog.show();
	}

	/**
	 * -1 means no wall is chosen. showSaveWallDialog resets it on each opening; nothing else does.
	 */
	int selectedWallIndex = -1;

	/**
	 * Shows every wall, current one included. It does not reset selectedWallIndex, so the last
	 * pick from either wall dialog stays highlighted.
	 */
	public void showWallSelectDialog() {
		CustomApp.getInstance().busy = true;

		if (wallSelectDialog == null) {
			// Init this.wallSelectDialog
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.canceledOnTouchOutside = false;
			builder.setTitle(R.string.kSaveSceneWallNo);
			LinearLayout contentLayout = (LinearLayout) inflater.inflate(
					R.layout.dialog_scene_save, null);
			builder.customView = contentLayout;
			wallListView = (ListView) contentLayout.findViewById(WALL_PANEL_LIST_ID);
			wallSelectAdapter = new WallAdapter();
			// The adapter shares the walls instance itself, so later setWallList calls show up at
			// the notifyDataSetChanged below.
			wallSelectAdapter.wallItems = walls;
			wallListView.setAdapter(wallSelectAdapter);
			wallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adaps, View view, int position,
						long id) {
					selectedWallIndex = position;
					wallSelectAdapter.notifyDataSetChanged();
				}
			});
			builder.setPositiveButton(R.string.kNext, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					if (selectedWallIndex == -1) {
						ToastUtil.showShort(context,
								context.getString(R.string.kChooseWall));
					} else {
						if (listener != null) {
							// Indexes walls directly, matching this adapter's unfiltered list.
							TitleItem selectedWall = walls.get(selectedWallIndex);
							int wallNo = selectedWall.wallNo;
							if (wallSelectListener != null) {
								wallSelectListener.onWallSelected(wallNo);
							}
						}
						d.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.kCancel, null);

			builder.dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CustomApp.getInstance().busy = false;
				}
			};
			wallSelectDialog = builder.create();
		}

		// Updates the scenes' selected flags ahead of the scene save step. showSceneSaveDialog
		// repeats this same preselection when it opens.
		PreviewItem selectedScene = getHoveredScene();
		if (selectedScene != null) {
			selectScene(selectedScene);
		}
		wallSelectAdapter.notifyDataSetChanged();
		wallSelectDialog.show();
	}

	/**
	 * Cached in each row's tag so a recycled row skips its findViewById lookups. Both adapters
	 * share it because they inflate the same row layout.
	 */
	private final class ViewHolder {
		LinearLayout parentLayout;
		TextView nameView;
		ImageView dotView;
	}

	/**
	 * An enabled scene gets hovered text and a visible dot. A selected scene gets selected text
	 * and the highlight background. The two flags are independent.
	 */
	private final class SceneAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return scenes != null ? scenes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return scenes != null ? scenes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dialog_scene_save_item, null);
				holder.parentLayout = (LinearLayout) convertView
						.findViewById(R.id.dialog_scene_save_item_parent);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.dialog_scene_save_name_textview);
				holder.dotView = (ImageView) convertView
						.findViewById(R.id.dialog_scene_save_dot_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches below set every view state, so a recycled row never keeps the look of
			// the scene it showed before.
			PreviewItem scene = scenes.get(position);
			holder.nameView.setText(scene.title);
			if (scene.enabled) {
				holder.nameView.setHovered(true);
				holder.dotView.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setHovered(false);
				holder.dotView.setVisibility(View.INVISIBLE);
			}
			if (scene.selected) {
				holder.nameView.setSelected(true);
				holder.parentLayout
						.setBackgroundResource(R.color.dialog_scene_save_selected_bg);
			} else {
				holder.nameView.setSelected(false);
				holder.parentLayout
						.setBackgroundResource(R.color.common_transparent_00000000);
			}
			return convertView;
		}
	}

	/**
	 * Highlights only the row at selectedWallIndex. wallItems starts as its own list;
	 * wallSelectAdapter swaps in walls, and wallAdapter's list is refilled by refreshWallList.
	 */
	private final class WallAdapter extends BaseAdapter {

		List<TitleItem> wallItems = new ArrayList<TitleItem>();

		@Override
		public int getCount() {
			return wallItems != null ? wallItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return wallItems != null ? wallItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dialog_scene_save_item, null);
				holder.parentLayout = (LinearLayout) convertView
						.findViewById(R.id.dialog_scene_save_item_parent);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.dialog_scene_save_name_textview);
				holder.dotView = (ImageView) convertView
						.findViewById(R.id.dialog_scene_save_dot_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (wallItems != null) {
				TitleItem wall = wallItems.get(position);
				holder.nameView.setText(wall.name);
			}

			// Here the dot marks the chosen row, whereas in SceneAdapter it marks enabled scenes.
			if (selectedWallIndex != -1 && selectedWallIndex == position) {
				holder.nameView.setHovered(true);
				holder.dotView.setVisibility(View.VISIBLE);
				holder.parentLayout
						.setBackgroundResource(R.color.dialog_scene_save_selected_bg);
			} else {
				holder.nameView.setHovered(false);
				holder.dotView.setVisibility(View.INVISIBLE);
				holder.parentLayout
						.setBackgroundResource(R.color.common_transparent_00000000);
			}

			return convertView;
		}

	}

	/**
	 * Returns the first selected scene in list order, or null when none is selected.
	 */
	public PreviewItem getSelectedScene() {
		for (PreviewItem s : scenes) {
			if (s.selected) {
				return s;
			}
		}
		return null;
	}

	public void showCreateSceneDialog() {
		CustomApp.getInstance().busy = true;

		if (createSceneDialog == null) {
			// Init this.createSceneDialog
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.canceledOnTouchOutside = false;
			builder.setTitle(R.string.kCreateScene);
			LinearLayout contentLayout = (LinearLayout) inflater.inflate(
					R.layout.dialog_create_scene, null);
			builder.customView = contentLayout;
			// Final so that the button handlers, the dismiss listener and the text watcher, all
			// built below, can refer to it.
			final EditText sceneNameEdit = (EditText) contentLayout
					.findViewById(R.id.dialog_create_scene_edittext);
			// Filter out emoji input
			StringUtil.setEmojiFilter(sceneNameEdit);
			builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					KeyboardUtil.closeKeyboard(sceneNameEdit, context);
					d.dismiss();
				}
			});
			builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					// The name is sent trimmed. This handler only closes the keyboard and does not
					// dismiss the dialog; dismissCreateSceneDialog is there for that.
					String sceneTitle = sceneNameEdit.getText().toString().trim();
					if (listener != null) {
						((ToolbarListener) listener).createScene(sceneTitle);
					}
					KeyboardUtil.closeKeyboard(sceneNameEdit, context);
				}
			});
			builder.dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the text on dismiss fires afterTextChanged with empty text, which
					// disables confirm again before the next opening.
					sceneNameEdit.setText("");
					CustomApp.getInstance().busy = false;
				}
			};

			createSceneDialog = builder.create();

			// Confirm starts disabled, because the field is empty when the dialog is created.
			createSceneDialog.setPositiveEnabled(false);
			sceneNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					previousSceneName = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Confirm is enabled only when the trimmed text is non-empty. For example, "
					// " keeps it disabled while " a " enables it.
					createSceneDialog.setPositiveEnabled(!TextUtils.isEmpty(s.toString()
							.trim()));
					if (!TextUtils.isEmpty(s.toString())) {
						if (!TextUtils.isEmpty(s.toString())
								&& StringUtil.isContainIllegalChar(s.toString())) {
							// Restores the text from before this edit and moves the cursor to the
							// end. setText runs this watcher again with the restored text.
							sceneNameEdit.setText(previousSceneName);
							sceneNameEdit.setSelection(sceneNameEdit.getText().length());
							ToastUtil
									.showShort(
											context,
											context.getString(R.string.kErrorSceneNameIllegalChar));
						} else {
							// The size limit is on the byte form from ByteUtil.stringToBytes, not
							// on the character count. Anything over 32 bytes is rolled back.
							if (ByteUtil.stringToBytes(s.toString()).length > 32) {
								sceneNameEdit.setText(previousSceneName);
								sceneNameEdit.setSelection(sceneNameEdit.getText().length());
								ToastUtil.showShort(context,
										context.getString(R.string.kErrorSceneNameRange));
							}
						}
					}
				}
			});
		}
		createSceneDialog.show();
	}

	/**
	 * Safe to call before the dialog exists or while it is hidden.
	 */
	public void dismissCreateSceneDialog() {
		if (createSceneDialog != null && createSceneDialog.isShowing()) {
			createSceneDialog.dismiss();
		}
	}

	public void showAutoRefreshDialog() {
		CustomApp.getInstance().busy = true;

		if (autoRefreshDialog == null) {
			// Init this.autoRefreshDialog
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.canceledOnTouchOutside = false;
			builder.setTitle(R.string.kAutoRefresh);
			LinearLayout contentLayout = (LinearLayout) inflater.inflate(
					R.layout.dialog_auto_refresh, null);
			builder.customView = contentLayout;
			final RelativeLayout spinnerLayout = (RelativeLayout) contentLayout
					.findViewById(R.id.dialog_spinner_layout);
			final TextView spinnerText = (TextView) contentLayout
					.findViewById(R.id.dialog_spinner_text);
			final ImageView spinnerArrow = (ImageView) contentLayout
					.findViewById(R.id.dialog_spinner_arrow);
			// Runs only while the dialog is first built, so the list holds exactly 11 labels. For
			// example, i=0 gives the disabled label, i=1 gives "1 " plus the singular word, and
			// i=5 gives "5 " plus the plural word.
			for (int i = 0; i < AUTO_REFRESH_TOTAL_ITEM_COUNT; ++i) {
				if (i == AUTO_REFRESH_ITEM_DEFAULT) {
					refreshIntervals.add(context
							.getString(R.string.kDisableAutoRefresh));
				} else if (i == 1) {
					refreshIntervals.add(1 + " " + context.getString(R.string.kMinute));
				} else {
					refreshIntervals.add(i + " " + context.getString(R.string.kMinutes));
				}
			}

			View popupView = inflater.inflate(
					R.layout.dialog_auto_refresh_pop_window, null);
			int spinnerWidth = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_long_edittext_width);
			int spinnerHeight = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_auto_refresh_dropdown_height);
			// Focusable popup sized from dimension resources. A background is set, as PopupWindow
			// needs for its framed look.
			autoRefreshPopup = new PopupWindow(popupView, spinnerWidth, spinnerHeight,
					true);
			autoRefreshPopup.setBackgroundDrawable(popupView.getContext().getResources()
					.getDrawable(R.drawable.common_dialog_round_corner_edittext_shape));
			// Keep the drop-down from being clipped
			autoRefreshPopup.setClippingEnabled(false);

			final ListView spinnerList = (ListView) popupView
					.findViewById(R.id.pop_list_view);

			AutoRefreshAdapter adapter = new AutoRefreshAdapter(popupView.getContext(),
					refreshIntervals);

			spinnerList.setAdapter(adapter);
			spinnerList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// Only the pending index changes here. refreshMinutes changes only on
							// confirm, so cancelling throws the pick away.
							spinnerText.setText(refreshIntervals.get(position));
							if (refreshSelection != position) {
								refreshSelection = position;
							}
							autoRefreshPopup.dismiss();
						}
					});

			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the list just below the spinner row, offset by 5 pixels.
					autoRefreshPopup.showAsDropDown(spinnerLayout, 0, 5);
				}
			};

			spinnerText.setOnClickListener(clickListener);
			spinnerArrow.setOnClickListener(clickListener);

			builder.setNegativeButton(R.string.kCancel, null);
			builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					// Converts minutes to milliseconds. For example, index 5 gives 5 * 60 * 1000 =
					// 300000, and index 0 gives 0, which is what the listener receives when
					// refresh is turned off.
					long refreshMillis = refreshSelection * 60 * 1000L;
					refreshMinutes = refreshSelection;
					if (listener != null) {
						((ToolbarListener) listener).setAutoRefresh(refreshMillis);
					}
					d.dismiss();
				}
			});
			builder.dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CustomApp.getInstance().busy = false;
				}
			};

			autoRefreshDialog = builder.create();
		}
		// On every showing, the label and the pending index go back to the last confirmed value,
		// so a pick made before a cancel does not carry over.
		if (refreshIntervals != null && refreshMinutes < refreshIntervals.size()) {
			TextView autoRefreshText = (TextView) autoRefreshDialog
					.findViewById(R.id.dialog_spinner_text);
			autoRefreshText.setText(refreshIntervals.get(refreshMinutes));
			refreshSelection = refreshMinutes;
		}

		autoRefreshDialog.show();
	}

	/**
	 * Built once on first use. closeAllWindows runs only from its confirm button.
	 */
	public void showDeleteAllDialog() {
		CustomApp.getInstance().busy = true;

		if (deleteAllDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.canceledOnTouchOutside = false;
			builder.setTitle(R.string.kHint);
			builder.setMessage(R.string.kConfirmDelAllWin);
			builder.setNegativeButton(R.string.kCancel, null);
			builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i) {
					if (listener != null) {
						((ToolbarListener) listener).closeAllWindows();
					}
					d.dismiss();
				}
			});
			builder.dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CustomApp.getInstance().busy = false;
				}
			};

			deleteAllDialog = builder.create();

		}
		deleteAllDialog.show();

	}

	/**
	 * Built with createCustomView and has no title or buttons. Each of its two options calls the
	 * listener and then closes the dialog.
	 */
	public void showScreenSwitcherDialog() {
		CustomApp.getInstance().busy = true;
		if (screenSwitcherDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			// Unlike the other dialogs, this one closes on an outside touch. busy is still reset
			// by the dismiss listener.
			builder.canceledOnTouchOutside = true;
			LinearLayout contentLayout = (LinearLayout) inflater.inflate(
					R.layout.dialog_screen_switcher, null);
			builder.customView = contentLayout;
			builder.dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CustomApp.getInstance().busy = false;
				}
			};
			TextView screenOffView = (TextView) contentLayout
					.findViewById(R.id.dialog_screen_off);
			TextView screenOnView = (TextView) contentLayout
					.findViewById(R.id.dialog_screen_on);
			// Add listener to these buttons
			screenOffView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						((ToolbarListener) listener).onScreenOff();
					}
					// The field is assigned at the end of the build, before any option can be
					// clicked.
					screenSwitcherDialog.dismiss();
				}
			});
			screenOnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						((ToolbarListener) listener).onScreenOn();
					}
					screenSwitcherDialog.dismiss();
				}
			});

			screenSwitcherDialog = builder.createCustomView();
		}
		screenSwitcherDialog.show();
	}

	/**
	 * Refills the wall list with all walls except the current one.
	 */
	private void refreshWallList() {
		wallAdapter.wallItems.clear();
		for (TitleItem wall : walls) {
			if (wall.wallNo != currentWallNo) {
				wallAdapter.wallItems.add(wall);
			}
		}
	}
}
