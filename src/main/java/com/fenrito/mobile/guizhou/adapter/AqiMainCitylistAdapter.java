/*
 * Lists hot cities with their AQI text and a level label whose text and color depend on the AQI.
 * If the constructor gets a null or empty list, it loads the list from DataBaseUtil instead. For
 * each row, the AQI string is converted by CommonUtil.strToInteger, and that number is passed to
 * WrwAqiUtil twice, once for the level text and once for its color.
 */
package com.fenrito.mobile.guizhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.THotCity;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.DataBaseUtil;
import com.fenrito.mobile.guizhou.util.WrwAqiUtil;

import java.util.List;

/**
 * 热门城市列表
 */
public class AqiMainCitylistAdapter extends BaseAdapter {
    
    Context context;
    LayoutInflater layoutFlater;
    List<THotCity> hotCitylist;

    public AqiMainCitylistAdapter(Context context,List<THotCity> data) {
        this.hotCitylist = data;
        this.context = context;
        layoutFlater = LayoutInflater.from(context);
        if((hotCitylist==null) || (hotCitylist.size()<1)){
            // 初始化数据
            initData();
        }
    }

    /**
     * Replaces the list only when the new one has more than two entries; null, or a list of two
     * entries or fewer, is ignored and the current rows stay. The old list is cleared before it is
     * dropped, which also empties it for any other code that still holds it.
     */
    public void updateList(List<THotCity> data){
        if((data !=null) && (data.size()>2)){
            this.hotCitylist.clear();
            this.hotCitylist = data;
            this.notifyDataSetChanged();
        }
      
    }

    /**
     * If loading fails, the exception is printed and hotCitylist keeps whatever value it had
     * before.
     */
    public void initData(){
        try {
            hotCitylist = DataBaseUtil.getHotCityList(context);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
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
            convertView = layoutFlater.inflate(R.layout.aqi_main_citylist_item, null);
            
            holder.cityName = (TextView) convertView.findViewById(R.id.text_city_name);
            holder.cityAqi = (TextView) convertView.findViewById(R.id.text_city_aqi);
            holder.cityLevel = (TextView) convertView.findViewById(R.id.text_city_level);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cityName.setText(hotCitylist.get(position).getCityname());
        holder.cityAqi.setText(hotCitylist.get(position).getAqi());
        holder.cityLevel.setText(WrwAqiUtil.wrLevel(CommonUtil.strToInteger(hotCitylist.get(position).getAqi())));
        holder.cityLevel.setTextColor(WrwAqiUtil.compareAQI_(CommonUtil.strToInteger(hotCitylist.get(position).getAqi())));
        return convertView;
    }
 

    class ViewHolder {
        TextView cityName;
        TextView cityAqi;
        TextView cityLevel;
    }
}
