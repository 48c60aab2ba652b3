/*
 * Feeds a table with a locked header row and a locked first column from a JSON object. FIXED_COL
 * names the fixed column, DYNA_COL lists the other columns separated by semicolons, and data holds
 * one object per row. Row -1 and column -1 address the headers, so a cell's text is the column
 * name for row -1 and otherwise the row map's value under that name. Every cell is a button inside
 * a LinearLayout, with striped row colours, per-cell text colour and background kept in maps keyed
 * by row and column, and an optional click listener.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.fenrito.mobile.base.util.DimensionUtils;
import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  
 *  @description 表头锁定的表格适配器
 *	行距列距为固定值
 *	
 *	相关信息网址:
 *     官方github --> https://github.com/InQBarna/TableFixHeaders
 */
public class TableFixHeadersAdapter extends BaseTableAdapter {

	private Context context = null;
	private String[] colors = new String[]{"#95E2E8","#E9F3F3"};		//表格背景颜色,按行循环套用
	private String colorHeader = "#BFBFBF"; 		//表格标题的背景颜色
	private Map<String,String> map_textcolor= new HashMap<String,String>();
	private Map<String,Integer> map_itemBgResID= new HashMap<String,Integer>();
	private int width;				//列宽,最终换算成的px值
	private int height;			//行高，最终换算成的px值
	private int[] textSizes = new int[]{15,14}; 	//文字大小,0位为标题的文字大小,1位为表格内容的文字大小
	private List<Map<String,Object>> listMapData = null;
	private String fixedCol;
	private String[] itemCol;
	private OnItemClickTablefhListener mOnItemClickTablefhListener;
	
	/**
	 * <p>TableFixHeadersAdapter的构造类
	 * @param context
	 * @param jsonData 必须有data--->JSONArray FIXED_COL--->String DYNA_COL--->String(以;分隔)
	 * @param width 列宽(dip),换算成px值
	 * @param height 行高(dip),换算成px值
	 */
	public TableFixHeadersAdapter(Context context,JSONObject jsonData,int width,int height){
		this.context = context;
		// Sizes are converted from dip once here, so every column gets the same pixel width and
		// every row the same height.
		width = DimensionUtils.dip2Px(context, width);
		height = DimensionUtils.dip2Px(context, height);
		this.width = width;  
		this.height = height;
		this.fixedCol = JsonUtils.getJsonString(jsonData, "FIXED_COL");
		// E.g. a DYNA_COL of "NAME;AGE" gives two scrolling columns, 0 and 1, besides the fixed
		// column.
		this.itemCol = JsonUtils.getJsonString(jsonData, "DYNA_COL").split(";");
		String data = JsonUtils.getJsonString(jsonData, "data");
		this.listMapData = JsonUtils.parserJsonArrToMapList(data);
	}

	@Override
	public int getRowCount() {
		if(this.listMapData == null)
			return 0;
		else
			return this.listMapData.size();
	}

	@Override
	public int getColumnCount() {
		return this.itemCol==null?0:itemCol.length;
	}


	@Override
	public int getWidth(int column) {
		return this.width;
	}

	@Override
	public int getHeight(int row) {
		return this.height;
	}

	@Override
	public int getItemViewType(int row, int column) {
		// Header row cells use type 0 and all others type 1, matching the two types reported
		// below, so recycling keeps header and body views apart.
		return row < 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int row,final int column, View convertView, ViewGroup parent) {
		final int fRow = row;
		final int fColumn = column;
		// A new cell is a vertical LinearLayout holding one button, and the button is stored as
		// the layout's tag so a recycled view can be rebound without searching its children.
		if (convertView == null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout layout = new LinearLayout(this.context);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			Button btn = new Button(this.context);
			btn.setLayoutParams(layoutParams);
			btn.setPadding(0, 0, 0, 0);
			layout.addView(btn);
			layout.setTag(btn);
			convertView = layout;
		}

		LinearLayout layout = (LinearLayout) convertView;
		Button btn = (Button) layout.getTag();
		String cellStr = this.getCellString(row, column);
		btn.setText(cellStr);

		// Keys have the form row&column, e.g. "-1&0" for the header of the first scrolling column;
		// cells without an entry get black text and the default selector background.
		String itemKey = row+"&"+column;
		if(this.map_textcolor.containsKey(itemKey)){
			String color = this.map_textcolor.get(itemKey);
			btn.setTextColor(Color.parseColor(color));
		}else
			btn.setTextColor(Color.BLACK);
		
		if(this.map_itemBgResID.containsKey(itemKey)){
			int resID = this.map_itemBgResID.get(itemKey);
			btn.setBackgroundResource(resID);
		}else{
			btn.setBackgroundResource(ResourceUtils.getDrawableId(this.context, "tablefh_item_selector"));
		}
		
		// A new listener is set on every bind so that a recycled button reports its current row
		// and column, not the ones it was created for.
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mOnItemClickTablefhListener!= null)
					mOnItemClickTablefhListener.onItemClickTablefh((Button)v, fRow, fColumn);
			}});
		
    	/*row == -1 为列头,数据行从0开始
    	 */
		if (row == -1) {  
			layout.setBackgroundColor(Color.parseColor(this.colorHeader));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSizes[0]);
		} else {
			// Stripes cycle through the colours by row; with the two defaults, rows 0, 2 and 4 get
			// the first colour and rows 1 and 3 the second.
			int colPositon = row % this.colors.length;
			layout.setBackgroundColor(Color.parseColor(this.colors[colPositon]));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSizes[1]);
		}
		// With the flag set, only the fixed-column cells of data rows stay clickable.
		if(this.onClickOnlyFirstColumn){
			if(column == -1 && row != -1)
				btn.setEnabled(true);
			else
				btn.setEnabled(false);
		}
		return convertView;
	}
	
	/**
	 * 获取指定单元格的文字,row为-1时返回列标题
	 * @param row 行
	 * @param column 列
	 * @return 单元格文字
	 */
	public String getCellString(int row,int column){
    	String hearderString = null;
    	if(row == -1){	
			hearderString = this.getHearderString(column);
    	}else{
    		Map<String,Object> rowMap = this.listMapData.get(row);
    		// The value is found by the column's header name and cast to String, so each cell
    		// value must be a String or null.
    		hearderString = (String) rowMap.get(this.getHearderString(column));
    	}
		return hearderString;
    }
	
	public String getHearderString(int column){
		// Column -1 is the fixed column; 0 and up index the DYNA_COL names.
		return column == -1 ? fixedCol : itemCol[column];
	}
	
	/**
	 * 设置行的颜色变换
	 * <p>用法:会自动统计数组长度,根据行数循环套用颜色
	 * @param colors
	 */
	public void setColors(String[] colors){
		this.colors = colors;
	}
	
	/**
	 * 设置标题行的背景颜色
	 * @param colorHeader
	 */
	public void setColorHeader(String colorHeader){
		this.colorHeader = colorHeader;
	}
	
	/**
	 * 设置表格中文字的大小
	 * <p>可根据实际需求进行配置,注意在字体大小方面应按照[标题][内容(必须)]...的格式排放
	 * @param textSizes 单位 SP
	 */
	public void setTextSizes(int[] textSizes){
		// Index 0 is the header size and index 1 the body size, both in sp; getView reads only
		// these two.
		this.textSizes = textSizes;
	}
	
	public void setTextColor(int row,int column,String color){
		String itemKey = row+"&"+column;
		this.map_textcolor.put(itemKey, color);
	}
	
	/**
	 * Uses the same key as setTextColor, and the background resource replaces the default selector
	 * for that cell on its next bind.
	 */
	public void setTextColor(int row,int column,String color,int bgResID){
		String itemKey = row+"&"+column;
		this.map_textcolor.put(itemKey, color);
		this.map_itemBgResID.put(itemKey, bgResID);
	}
	
	private boolean onClickOnlyFirstColumn = false;
	public void setOnClickOnlyFirstColumn(boolean flag){
		this.onClickOnlyFirstColumn = flag;
	}
	
	/**
	 * item点击事件
	 */
	public interface OnItemClickTablefhListener{
		/**
		 * item点击
		 * @param button
		 * @param row 行数,标题为-1开始的,否则按照0开始计数
		 * @param column 列数,固定列为-1,其余从0开始计数
		 */
		public void onItemClickTablefh(Button button,int row,int column);
	}  
	/**
	 * 设置item的监听
	 * @param listener
	 */
	public void setOnItemClickTablefhListener(OnItemClickTablefhListener listener){
		this.mOnItemClickTablefhListener = listener;
	}

}
