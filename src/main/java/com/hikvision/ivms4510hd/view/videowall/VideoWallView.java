/*
 * Callbacks that a video wall screen implements, covering the login result, showing and refreshing
 * titles, the empty and loading states, and the add-login action.
 */
package com.hikvision.ivms4510hd.view.videowall;

import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.view.model.TitleItem;
import com.hikvision.ivms4510hd.view.component.common.ViewListener;

public interface VideoWallView extends ViewListener {
	void onLoginSuccess(LoginInfo loginInfo);
	void showTitleList(TitleItem titleItem);
	void refreshTitles();
	void showEmpty();
	void showLoading();
	void hideLoading();
	void onAddLoginClicked();
}
