/*
 * Robolectric tests of three helpers: DataBaseUtil's read marks for both record types, BitmapUtil
 * writing a bitmap under external storage, and Configure's device id. Each test stands alone. The
 * device-id test calls Configure.initContext before getIMEI.
 */
package com.fenrito.mobile.guizhou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.fenrito.mobile.base.database.QueryHelper;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.config.Configure;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(AppTestRunner.class)
public class DeviceAndStorageTest {

	@Test
	public void readRecordsOfBothTypesAreSaved() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A type 1 record is saved under its 信访订单 value and looked up by content_id, so the same
		// x1 must match.
		DataBaseUtil.saveYujingrecord(c, new JSONObject("{\"record_type\":\"1\",\"信访订单\":\"x1\"}"));
		assertTrue(DataBaseUtil.getLocalXinfang(c, new JSONObject("{\"content_id\":\"x1\"}")));
		DataBaseUtil.saveYujingrecord(c, new JSONObject("{\"record_type\":\"2\",\"outputName\":\"o\",\"PollutantName\":\"SO2\",\"PSCODE1\":\"p1\"}"));
		// A type 2 record keeps PSCODE1 in T_YUJING_READSIGN, and the query reads it back under
		// the key PSCODE.
		QueryHelper query = new QueryHelper(c, DatabaseManager.DB_HBY);
		query.setSql("SELECT pscode from T_YUJING_READSIGN WHERE type_id='2'");
		assertEquals("p1", query.getListValue().getJSONObject(0).getString("PSCODE"));
	}

	@Test
	public void aSavedBitmapsPathIsReturned() {
		// Marks external storage as mounted before the save.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "pics");
		// A 4 by 4 bitmap is enough to give a non-empty file.
		String path = BitmapUtil.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir.getPath(), "a.png");
		assertEquals(new File(dir, "a.png").getAbsolutePath(), path);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void withoutATelephonyIdTheDeviceIdIsTheWifiMac() {
		Context c = RuntimeEnvironment.getApplication();
		Configure.initContext(c);
		// The expected id is whatever MAC Robolectric's Wi-Fi service reports.
		String mac = ((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		assertEquals(mac, Configure.getIMEI());
	}
}
