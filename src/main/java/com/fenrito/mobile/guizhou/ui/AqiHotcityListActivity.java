package com.fenrito.mobile.guizhou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.adapter.AqiGridHotcityAdapter;
import com.fenrito.mobile.guizhou.bean.THotCity;
import com.fenrito.mobile.guizhou.util.DataBaseUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AqiHotcityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    TextView text_selected;
    List<THotCity> list_hotcity = new ArrayList<THotCity>();
    List<THotCity> list_checked_hotcity = new ArrayList<THotCity>();
    AqiGridHotcityAdapter adapterHotcity;
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            String strSelected = " ";
            for (THotCity city : list_checked_hotcity) {
                strSelected += city.getCityname() + ",";
            }
            Message message = myHandler.obtainMessage();
            message.what = 1;
            message.obj = strSelected.substring(0, strSelected.length() - 1);
            myHandler.sendMessage(message);
        }
    };
    Runnable myRunnableSaveData = new Runnable() {
        @Override
        public void run() {
            DataBaseUtil.updateHotCity(AqiHotcityListActivity.this, list_checked_hotcity);
        }
    };
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    text_selected.setText(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (mActionBar != null) {
            mActionBar.setTitle("添加城市");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aqi_hotcity_select);
        intitView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void intitView() {
        ((GridView) findViewById(R.id.grid_city_list)).setOnItemClickListener(this);
        text_selected = (TextView) findViewById(R.id.text_citynames);
    }

    public void initData() {
        String strSelected = " ";
        GridView gridCitylist = (GridView) findViewById(R.id.grid_city_list);
        list_hotcity = DataBaseUtil.getAllHotCity(getApplication());
        if (null != list_hotcity && list_hotcity.size() > 0) {
            list_checked_hotcity.clear();
            for (THotCity city : list_hotcity) {
                if (city.getFlag() == 1) {
                    list_checked_hotcity.add(city);
                    strSelected += city.getCityname() + ",";
                }
            }
        }
        adapterHotcity = new AqiGridHotcityAdapter(this, list_hotcity);
        gridCitylist.setAdapter(adapterHotcity);
        text_selected.setText(strSelected.substring(0, strSelected.length() - 1));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(this, list_hotcity.get(position).getCityname(), Toast.LENGTH_SHORT).show();
        view.findViewById(R.id.image_sys_selected).setVisibility(View.VISIBLE);
        THotCity city = list_hotcity.get(position);
        if (city.getFlag() == 1) {
            city.setFlag(0);
            if (null != list_checked_hotcity && list_checked_hotcity.size() > 0) {
                for (int i = 0; i < list_checked_hotcity.size(); ++i) {
                    THotCity cityitem = list_checked_hotcity.get(i);
                    if (cityitem.getCityname().equals(city.getCityname())) {
                        list_checked_hotcity.remove(i);
                    }
                }
            }
        } else {
            // 设置选中
            // 最多选中5个热门城市
            if (list_checked_hotcity.size() < 5) {
                city.setFlag(1);
                list_checked_hotcity.add(city);
            }

        }

        myHandler.post(myRunnable);
        adapterHotcity.updateHotCitylist(position, city);
        adapterHotcity.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_addcity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                boolean flag = list_checked_hotcity == null | list_checked_hotcity.size() < 3;
                if (flag) {
                    Toast.makeText(this, "请选择至少三个城市", Toast.LENGTH_SHORT).show();
                    break;
                }
                new Thread(myRunnableSaveData).start();
                Intent intent = new Intent();
                intent.putExtra("listCity", (Serializable) list_checked_hotcity);
                setResult(0, intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
