/*
 * Defines the controller each menu form needs: MenuFactory binds the manager, passes in the loaded
 * container, then forwards clicks, double clicks, per-frame checks and disposal to it.
 */
package com.menu.control;

import com.menu.ui.WidgetGroup;

public abstract class BaseForm {
	public MenuManager menuManager;

	/** 绑定 {@link MenuManager} */
	public void setMenu(MenuManager manager) {
		this.menuManager = manager;
	}

	/** 用窗体容器初始化窗体数据 */
	public abstract void setFormValue(WidgetGroup container);

	/** 处理组件点击事件 */
	public abstract void execClick(int actionId, int actionParam);

	/** 处理组件双击事件 */
	public abstract void execDoubleClick(int actionId, int data);

	/** 每帧绘制窗体后调用 */
	public abstract void checkMenu(WidgetGroup container);

	/** 关闭窗体 */
	public abstract void dispose();
}
