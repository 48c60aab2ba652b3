/*
 * Drives the four-page home pager and its tab bar. The two-argument constructor fills an ordered
 * list of title keys and two maps keyed by the same titles, one holding a fragment per page and
 * one holding an inflated tab view. A position is therefore turned into a title, and that title
 * into a fragment or tab view. updateTabView repaints every tab's icon and text color so that only
 * the tab at the given position looks selected; the one-argument constructor builds none of this
 * state.
 */
package com.fenrito.mobile.guizhou.adapter;

import android.app.FragmentManager;
import android.content.Context;
import androidx.legacy.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrito.mobile.base.view.PagerSlidingTabStrip;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.fragment.AqiBscxFragment;
import com.fenrito.mobile.guizhou.fragment.AqiGzhdFragment;
import com.fenrito.mobile.guizhou.fragment.AqiKqzlFragment;
import com.fenrito.mobile.guizhou.fragment.AqiUserFragment;
import com.fenrito.mobile.guizhou.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页适配器
 */
public class AqiHomeApapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {
    /**
     * Set and read only through setCurrentPag and getCurrentPag; nothing in this class uses it to
     * pick the highlighted tab.
     */
    private int currentPag =0;//当前位置
    private List<String> listTitleKeys;
    private Map<String, BaseFragment> map;
    private Map<String, View> mapTabView;
    private Context context;

    public AqiHomeApapter(FragmentManager fm) {
        super(fm);
    }
    
    /**
     * context must be assigned before initTabView runs, because inflating and coloring the tab
     * views reads it.
     */
    public AqiHomeApapter(FragmentManager fm, Context context) {
        super(fm);
        // The order of adds fixes the position of each page: getItem, getPageTabView and
        // getPageTitle all index into this list, and the first title added is position 0.
        listTitleKeys = new ArrayList<String>();
        listTitleKeys.add("空气质量");
        listTitleKeys.add("公众互动");
        listTitleKeys.add("办事查询");
        listTitleKeys.add("我");

        
        // Each fragment is created once here, and every getItem call for that page returns the
        // same instance.
        map = new HashMap<String, BaseFragment>();
        map.put("空气质量",  new AqiKqzlFragment());
        map.put("公众互动",  new AqiGzhdFragment());
        map.put("办事查询",  new AqiBscxFragment());
        map.put("我",       new AqiUserFragment());
        
        this.context=context;
        
        initTabView();
    }
    private void initTabView(){
        
        LayoutInflater vi =(LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The starting look matches position 0: only the first tab gets its down icon and the
        // bar_item_check color.
        mapTabView = new HashMap<String, View>();
        mapTabView.put("空气质量",  setView(vi,R.drawable.aqi_home_menuone_down, "空气质量",R.color.bar_item_check));
        mapTabView.put("公众互动",  setView(vi,R.drawable.aqi_home_menutwo_up, "公众互动", R.color.bar_item_nocheck));
        mapTabView.put("办事查询",  setView(vi,R.drawable.aqi_home_menuthr_up, "办事查询", R.color.bar_item_nocheck));
        mapTabView.put("我",        setView(vi,R.drawable.aqi_home_menufive_up, "我",       R.color.bar_item_nocheck));
    }



    /**
     * Inflates one tab-bar item and sets its icon, label and text color from resource ids; with a
     * null parent, the item layout's root layout params are not applied.
     */
    private View setView(LayoutInflater vi,int ImgResId,String txt,int colorID){
        View view = vi.inflate(R.layout.company_main_toolbaritem, null);
        ImageView menuitem_image_view=(ImageView)view.findViewById(R.id.menuitem_image_view);
        TextView menuitem_text_view=(TextView)view.findViewById(R.id.menuitem_text_view);
        menuitem_image_view.setImageResource(ImgResId);
        menuitem_text_view.setText(txt);
        menuitem_text_view.setTextColor(context.getResources().getColor(colorID));
        
        return view;
    }
    
    /**
     * Each of positions 0 to 3 gives its own tab the down icon and check color and resets the
     * other three to the up icon and nocheck color; any other position changes nothing. For
     * example, position 2 highlights only the third title.
     */
    public void updateTabView(int position) {
            switch (position) {   
            case 0:        
                updateItemTabView(mapTabView.get("空气质量"),  R.drawable.aqi_home_menuone_down, "空气质量", R.color.bar_item_check);
                updateItemTabView(mapTabView.get("公众互动"),  R.drawable.aqi_home_menutwo_up,   "公众互动", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("办事查询"),  R.drawable.aqi_home_menuthr_up,   "办事查询", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("我"),        R.drawable.aqi_home_menufive_up, "我",       R.color.bar_item_nocheck);
            break;   
            case 1:
                updateItemTabView(mapTabView.get("空气质量"),  R.drawable.aqi_home_menuone_up,   "空气质量", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("公众互动"),  R.drawable.aqi_home_menutwo_down,   "公众互动", R.color.bar_item_check);
                updateItemTabView(mapTabView.get("办事查询"),  R.drawable.aqi_home_menuthr_up,   "办事查询", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("我"),        R.drawable.aqi_home_menufive_up, "我",       R.color.bar_item_nocheck);
            break;   
            case 2:
                updateItemTabView(mapTabView.get("空气质量"),  R.drawable.aqi_home_menuone_up,   "空气质量", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("公众互动"),  R.drawable.aqi_home_menutwo_up,   "公众互动", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("办事查询"),  R.drawable.aqi_home_menuthr_down, "办事查询", R.color.bar_item_check);
                updateItemTabView(mapTabView.get("我"),        R.drawable.aqi_home_menufive_up, "我",       R.color.bar_item_nocheck);
            break;   
            case 3:
                updateItemTabView(mapTabView.get("空气质量"),  R.drawable.aqi_home_menuone_up,   "空气质量", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("公众互动"),  R.drawable.aqi_home_menutwo_up,   "公众互动", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("办事查询"),  R.drawable.aqi_home_menuthr_up,   "办事查询", R.color.bar_item_nocheck);
                updateItemTabView(mapTabView.get("我"),        R.drawable.aqi_home_menufive_down,"我",       R.color.bar_item_check);
            break;   
            }   
          }    
    
    /**
     * Finds the icon and label by id on every call instead of caching them, so it works on any
     * view inflated from the tab item layout.
     */
    public void updateItemTabView(View view,int ImgResId,String txt,int colorID){
        ImageView menuitem_image_view=(ImageView)view.findViewById(R.id.menuitem_image_view);
        TextView menuitem_text_view=(TextView)view.findViewById(R.id.menuitem_text_view);
        menuitem_image_view.setImageResource(ImgResId);
        menuitem_text_view.setText(txt);
        menuitem_text_view.setTextColor(context.getResources().getColor(colorID));
    }
    /**
     * A position outside the title list yields an empty title, and the exception is printed
     * instead of thrown.
     */
    public CharSequence getPageTitle(int position) {
        CharSequence string = "";
        try {
            string = listTitleKeys.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }


    
    /**
     * Turns the position into its title, then into the tab view built in initTabView, so the same
     * view instance comes back each time.
     */
    @Override
    public View getPageTabView(int position) {
        String key = listTitleKeys.get(position);
        return mapTabView.get(key);
    }
    
    @Override
    public BaseFragment getItem(int position) {
        String key = listTitleKeys.get(position);
        return map.get(key);
    }
    
    /**
     * Fixed at 4 to match the four titles; adding a page means changing the title list, both maps,
     * this count and the switch in updateTabView together.
     */
    @Override
    public int getCount() {
        return  4;
    }

    /**
     * return the position
     * @return
     */
    public int getCurrentPag() {
        return currentPag;
    }
    /**
     * set the position
     * @param currentPag
     */
    public void setCurrentPag(int currentPag) {
        this.currentPag = currentPag;
    }
}
