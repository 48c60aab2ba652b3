/*
 * Stores and queries rows in the local database named by DatabaseManager.DB_HBY through
 * QueryHelper: reading-record inserts into T_YUJING_READSIGN, and a hot-city table T_HOT_CITY
 * whose flag column marks which cities go on the large screen. Each method opens its own
 * QueryHelper, binds parameters in placeholder order and prints caught errors rather than
 * rethrowing them. dataBatchSave fills T_HOT_CITY from a JSON array; getHotCityList and
 * getAllHotCity read it back, and updateHotCity rewrites the flags.
 */
package com.fenrito.mobile.guizhou.util;

import android.content.Context;
import android.database.SQLException;

import com.fenrito.mobile.base.database.QueryHelper;
import com.fenrito.mobile.guizhou.bean.THotCity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseUtil {

	/**
	 * 保存阅读记录，根据记录状态判断保存到哪张表里面 1、保存网站信息底单 2、保存预警信息底单
	 * 
	 * @param obj
	 *            record_type,outputName,PollutantName,PSCODE1
	 */
	public static void saveYujingrecord(Context context, JSONObject obj) {
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			// Types other than "1" and "2" insert nothing.
			String recordType = obj.getString("record_type");
			if ("1".equals(recordType)) {// 网站信息
				JSONObject record = new JSONObject();
				query.setSql("insert into T_YUJING_READSIGN (id,record_id )values (?,?) ");
				String uid = "1";
				if (record != null) {
					uid = record.optString("id", uid);
				}
				// The 信访订单 value of obj becomes record_id, the column getLocalXinfang searches.
				String content_id = obj.getString("信访订单");
				String[] params = { uid, content_id };
				query.addParameters(params);
				query.executeSQL();
			} else if ("2".equals(recordType)) {// 预警信息
				JSONObject record = new JSONObject();
				// Type 2 fills seven columns in order: id, fixed type_id "2", start and end times,
				// then outputName, PollutantName and PSCODE1 from obj.
				query.setSql("insert into T_YUJING_READSIGN (id,type_id,yjkssj,yjjssj,pk,wrw,pscode )values (?,?,?,?,?,?,?) ");
				String uid = "1";
				if (record != null) {
					uid = record.optString("id", uid);
				}
				String[] params = { uid, "2", record.optString("预警开始时间"),
						record.optString("预警结束时间"), obj.getString("outputName"),
						obj.getString("PollutantName"), obj.getString("PSCODE1") };
				query.addParameters(params);
				query.executeSQL();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断本地是否已存在 存在返回为真
	 */
	public static boolean getLocalXinfang(Context context,
			JSONObject readRecord) {
		boolean result = false;
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			// True only when at least one row has this content_id as record_id; errors return
			// false.
			query.setSql("SELECT id from T_YUJING_READSIGN WHERE  record_id=? ");
			query.addParameter(readRecord.getString("content_id"));
			JSONArray array = query.getListValue();

			if (array != null && array.length() > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断本地是否已存在城市 存在返回为真
	 */
	public static boolean getHotCity(Context context, String cityname) {
		boolean result = false;
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			// Existence check used by dataBatchSave to choose update or insert; any error reads as
			// absent.
			query.setSql("SELECT cityname from T_HOT_CITY WHERE  cityname=? ");
			query.addParameter(cityname);
			JSONArray array = query.getListValue();

			if (array != null && array.length() > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 批量保存热点城市数据
	 */
	public static boolean dataBatchSave(JSONArray jsonArray, Context context) {
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			// Each element needs area, pm2_5 and aqi; a missing key throws JSONException and
			// returns false, and rows written before it are not undone here.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				// getHotCity opens its own QueryHelper, so each element costs one lookup plus one
				// write.
				if (getHotCity(context, obj.getString("area"))) {
					// An existing city gets new pm25 and aqi but keeps its flag.
					String updatesql = "update T_HOT_CITY set pm25=?,aqi=? where cityname=?";
					query.setSql(updatesql);
					String[] updateParams = { obj.getString("pm2_5"),
							obj.getString("aqi"), obj.getString("area") };
					// The helper is reused across the loop, so earlier parameters are cleared
					// before the new ones are bound.
					query.clearParameters();
					query.addParameters(updateParams);
					query.executeSQL();
				} else {
					// A new city's flag is 1 only for 广州, 北京 and 深圳; every other new city starts
					// at 0.
					String sql = "";
					// 广州，北京，深圳三大城市标识为1,大屏
					if ("广州".equals(obj.getString("area"))
							|| "北京".equals(obj.getString("area"))
							|| "深圳".equals(obj.getString("area"))) {
						sql = "insert into T_HOT_CITY (cityname,pm25,aqi,flag ) values (?,?,?,1) ";
					} else {
						sql = "insert into T_HOT_CITY (cityname,pm25,aqi,flag ) values (?,?,?,0) ";
					}
					query.setSql(sql);
					String[] params = { obj.getString("area"),
							obj.getString("pm2_5"), obj.getString("aqi") };
					query.clearParameters();
					query.addParameters(params);
					query.executeSQL();
				}

			}
			// Reached only when every element was written.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取大屏标识的热点城市
	 */
	public static List<THotCity> getHotCityList(Context context) {
		List<THotCity> citylist = new ArrayList<THotCity>();
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			query.setSql("SELECT cityname,aqi from T_HOT_CITY where flag='1' ");
			JSONArray array = query.getListValue();

			// No rows or an error give an empty list; an error midway leaves the cities added so
			// far.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					THotCity tHotCity = new THotCity();
					tHotCity.setCityname(obj.getString("CITYNAME"));
					tHotCity.setAqi(obj.getString("AQI"));
					// An AQI of "75" is ranked via wrLevel(75); a non-numeric value is ranked as
					// wrLevel(0).
					tHotCity.setLevel(WrwAqiUtil.wrLevel(CommonUtil
							.strToInteger(obj.getString("AQI"))));
					citylist.add(tHotCity);
				}
				return citylist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return citylist;
	}

	/**
	 * 获取所有热点城市
	 */
	public static List<THotCity> getAllHotCity(Context context) {
		List<THotCity> citylist = new ArrayList<THotCity>();
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			query.setSql("SELECT cityname,aqi,flag from T_HOT_CITY ");
			JSONArray array = query.getListValue();

			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					THotCity tHotCity = new THotCity();
					tHotCity.setCityname(obj.getString("CITYNAME"));
					tHotCity.setAqi(obj.getString("AQI"));
					// A non-numeric flag becomes 0.
					tHotCity.setFlag(CommonUtil.strToInteger(obj
							.getString("FLAG")));
					citylist.add(tHotCity);
				}
				return citylist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return citylist;
	}

	/**
	 * 更新大屏标识城市
	 */
	public static List<THotCity> updateHotCity(Context context,
			List<THotCity> citylist) {
		QueryHelper query = new QueryHelper(context, DatabaseManager.DB_HBY);
		try {
			// Every flag is reset to 0 first, so a null or empty list leaves no city on the large
			// screen.
			query.setSql("UPDATE T_HOT_CITY SET flag='0' ");
			query.executeSQL();
			if (citylist != null && citylist.size() > 0) {
				for (THotCity tHotCity : citylist) {
					// Names not in T_HOT_CITY match no row and change nothing.
					query.setSql("UPDATE T_HOT_CITY SET flag='1' where cityname=?");
					query.clearParameters();
					query.addParameter(tHotCity.getCityname());
					query.executeSQL();
				}
				// The same list passed in is returned, unchanged.
				return citylist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return citylist;
	}
}
