/*
 * Stand-in for the maker's common library (com.hh.frame.common), which no registry serves:
 * only the members that this project calls.
 */
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 执行SQL；带参数时SQL是String.format格式串
 */
public class SqlExeUtil {

	public static void executeUpdate(Connection conn, String sql, Object... args) throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(fill(sql, args));
		}
	}

	/**
	 * Each statement runs on its own, so one that returns rows (select setval) is taken too.
	 */
	public static void batchExecute(Connection conn, List<String> sqlList) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : sqlList) {
				st.execute(sql);
			}
		}
	}

	/**
	 * @return 数据库生成的主键，未生成时为-1
	 */
	public static int intsertRetIntKey(Connection conn, String sql, Object... args) throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(fill(sql, args), Statement.RETURN_GENERATED_KEYS);
			try (ResultSet rs = st.getGeneratedKeys()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		}
	}

	/**
	 * Without arguments the SQL runs as given.
	 */
	static String fill(String sql, Object[] args) {
		return args == null || args.length == 0 ? sql : String.format(sql, args);
	}
}
