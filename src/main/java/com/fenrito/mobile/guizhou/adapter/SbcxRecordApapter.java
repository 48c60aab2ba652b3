/*
 * Shows application-progress records, each a map whose CSTATUS, APPLYTIME and APPCOMPANY values
 * fill the three text fields of one row. The list passed to the constructor is the live backing
 * store: updateRecordList appends to it, clearRecordList empties it, and getRecordList hands out
 * that same list.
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

import java.util.List;
import java.util.Map;

/**
 * 申办进度
 */
public class SbcxRecordApapter extends BaseAdapter {
    
    Context context;
    LayoutInflater layoutFlater;
    List<Map<String, Object>> xmspList;

    public SbcxRecordApapter(Context context,List<Map<String, Object>> data) {
        this.xmspList = data;
        this.context = context;
        layoutFlater = LayoutInflater.from(context);
    }

    public void updateList(List<THotCity> data){
      
    }

    public List<Map<String, Object>> getRecordList(){
      return xmspList;
    }
    
    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged afterwards before
     * the new rows appear; clearRecordList notifies by itself.
     */
    public void updateRecordList(List<Map<String, Object>> data){
        xmspList.addAll(data);
       
    }
    public void clearRecordList(){
        xmspList.clear();
        this.notifyDataSetChanged();
    }

 
    public int getCount() {
        return xmspList.size();
    }

    public Object getItem(int position) {
        return xmspList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (null == convertView) {
            convertView = layoutFlater.inflate(R.layout.user_xmsprecordlist_item, null);
            
            holder.recordBlzt = (TextView) convertView.findViewById(R.id.text_record_blzt);
            holder.recordSlsj = (TextView) convertView.findViewById(R.id.text_record_slsj);
            holder.recordSbdw = (TextView) convertView.findViewById(R.id.text_record_sbdw);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

       
        // Every map must hold all three keys with non-null values, because toString is called on
        // each lookup result.
        holder.recordBlzt.setText(xmspList.get(position).get("CSTATUS").toString());
        holder.recordSlsj.setText(xmspList.get(position).get("APPLYTIME").toString());
        holder.recordSbdw.setText(xmspList.get(position).get("APPCOMPANY").toString());


        return convertView;
    }
 

    class ViewHolder {
        TextView recordBlzt;
        TextView recordSlsj;
        TextView recordSbdw;
    }
}
