/*
 * Backs a grid of hot cities, in which each cell shows the city name of one THotCity and shows a
 * check mark only when that city's flag equals 1. The list given to the constructor is held by
 * reference, so updateHotCitylist and outside changes to that list alter what getView draws, and
 * the grid redraws only after the caller calls notifyDataSetChanged.
 */
package com.fenrito.mobile.guizhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.THotCity;

import java.util.List;

/**
 * 网格热门城市列表
 */
public class AqiGridHotcityAdapter extends BaseAdapter {
    
    Context context;
    LayoutInflater layoutFlater;
    List<THotCity> hotCitylist;

    public AqiGridHotcityAdapter(Context context,List<THotCity> data) {
        this.hotCitylist = data;
        this.context = context;
        layoutFlater = LayoutInflater.from(context);
    }

    /**
     * Replaces the entry at index in place and triggers no redraw; an out-of-range index, or a
     * list that does not support set, is silently ignored.
     */
    public void updateHotCitylist(int index,THotCity hotCity){
        try {
            hotCitylist.set(index, hotCity);
        } catch (Exception e) {
        }
    }
    public int getCount() {
        return hotCitylist.size();
    }

    public Object getItem(int position) {
        return hotCitylist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (null == convertView) {
            convertView = layoutFlater.inflate(R.layout.aqi_grid_hotcity_item, null);
            
            holder.cityName = (TextView) convertView.findViewById(R.id.text_city_name);
            holder.cityChecked = (ImageView) convertView.findViewById(R.id.image_sys_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cityName.setText(hotCitylist.get(position).getCityname());
        // INVISIBLE rather than GONE keeps the check mark's space, so checked and unchecked cells
        // lay out the same.
        if(1 == hotCitylist.get(position).getFlag()){
            holder.cityChecked.setVisibility(View.VISIBLE);
        }else{
            holder.cityChecked.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
 

    class ViewHolder {
        TextView cityName;
        ImageView cityChecked;
    }
}
