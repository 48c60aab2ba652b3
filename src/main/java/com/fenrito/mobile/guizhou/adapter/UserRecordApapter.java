/*
 * Shows a user's interaction records, one row per UserRecord, built from getXxbt, getHfzt, getCjsj
 * and getYdcs. The list from the constructor is the live backing store: updateRecordList appends
 * to it, changeRecordList swaps in another list, and clearRecordList empties the current one and
 * is the only one of these that notifies the view.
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
import com.fenrito.mobile.guizhou.bean.UserRecord;
import com.fenrito.mobile.guizhou.util.CommonUtil;

import java.util.List;

/**
 * 用户记录列表
 */
public class UserRecordApapter extends BaseAdapter {
    
    Context context;
    LayoutInflater layoutFlater;
    List<UserRecord> recordList;

    public UserRecordApapter(Context context,List<UserRecord> data) {
        this.recordList = data;
        this.context = context;
        layoutFlater = LayoutInflater.from(context);
    }

    public void updateList(List<THotCity> data){
      
    }

    public List<UserRecord> getRecordList(){
      return recordList;
    }
    
    /**
     * Appends without notifying; call notifyDataSetChanged afterwards so the list view shows the
     * new rows.
     */
    public void updateRecordList(List<UserRecord> data){
        recordList.addAll(data);
       
    }
    /**
     * Swaps the reference only and does not notify; later appends and clears act on the new list,
     * and the old list is left as it was.
     */
    public void changeRecordList(List<UserRecord> data){
        recordList=data;
    }
    public void clearRecordList(){
        recordList.clear();
        this.notifyDataSetChanged();
    }

 
    public int getCount() {
        return recordList.size();
    }

    public Object getItem(int position) {
        return recordList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (null == convertView) {
            convertView = layoutFlater.inflate(R.layout.user_gzhdrecordlist_item, null);
            
            holder.recordBt = (TextView) convertView.findViewById(R.id.text_record_bt);
            holder.recordYdcs = (TextView) convertView.findViewById(R.id.text_record_ydcs);
            holder.recordHfzt = (TextView) convertView.findViewById(R.id.text_record_hfzt);
            holder.recordCjsj = (TextView) convertView.findViewById(R.id.text_record_cjsj);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.recordBt.setText(recordList.get(position).getXxbt());
        holder.recordHfzt.setText(recordList.get(position).getHfzt());
        holder.recordCjsj.setText(recordList.get(position).getCjsj());
        // The count string goes through CommonUtil.strToInteger, and the number is shown followed
        // by the 已阅 suffix. The leading empty string turns the int into text, so setText takes the
        // CharSequence overload rather than treating the number as a resource id.
        holder.recordYdcs.setText(""+CommonUtil.strToInteger(recordList.get(position).getYdcs())+"已阅");


        return convertView;
    }
 

    class ViewHolder {
        TextView recordBt;
        TextView recordYdcs;
        TextView recordHfzt;
        TextView recordCjsj;
    }
}
