-- Schema of aqi_gz.db (DatabaseManager.DB_HBY), applied by QueryHelper when the database is created.
CREATE TABLE IF NOT EXISTS T_HOT_CITY (cityname TEXT, pm25 TEXT, aqi TEXT, flag TEXT);
CREATE TABLE IF NOT EXISTS T_YUJING_READSIGN (id TEXT, record_id TEXT, type_id TEXT, yjkssj TEXT, yjjssj TEXT, pk TEXT, wrw TEXT, pscode TEXT);
