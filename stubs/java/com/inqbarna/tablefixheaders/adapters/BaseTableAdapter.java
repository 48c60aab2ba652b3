/*
 * Stand-in for BaseTableAdapter of the TableFixHeaders library (com.inqbarna.tablefixheaders),
 * which no package registry serves. It declares only the members that
 * com.fenrito.mobile.base.view.TableFixHeadersAdapter overrides.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * 表头锁定表格的适配器：行-1为列标题，列-1为固定列
 */
public abstract class BaseTableAdapter {

	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract View getView(int row, int column, View convertView, ViewGroup parent);

	public abstract int getWidth(int column);

	public abstract int getHeight(int row);

	public abstract int getItemViewType(int row, int column);

	public abstract int getViewTypeCount();
}
