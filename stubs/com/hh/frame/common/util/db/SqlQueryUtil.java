/*
 * Stand-in for the maker's common library (com.hh.frame.common), which no registry serves:
 * only the members that this project calls.
 */
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询SQL；带参数时SQL是String.format格式串，每行为列名到字符串值的Map
 */
public class SqlQueryUtil {

	/**
	 * @return 第一行，无数据时为null
	 */
	public static Map<String, String> selectOneStrMap(Connection conn, String sql, Object... args) throws SQLException {
		List<Map<String, String>> list = selectStrMapList(conn, sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<Map<String, String>> selectStrMapList(Connection conn, String sql, Object... args) throws SQLException {
		List<Map<String, String>> list = new ArrayList<>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(SqlExeUtil.fill(sql, args))) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> map = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					map.put(meta.getColumnLabel(i), rs.getString(i));
				}
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * @return 查询返回的行数
	 */
	public static int getCountSql(Connection conn, String sql, Object... args) throws SQLException {
		return selectStrMapList(conn, sql, args).size();
	}

	public static boolean existData(Connection conn, String sql) throws SQLException {
		return getCountSql(conn, sql) > 0;
	}
}
