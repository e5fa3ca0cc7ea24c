package com.hh.frame.dirobj.abs;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dirobj.bean.DbObjBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for tools that work on one table. tableName is joined into every statement below, so a
 * subclass must set it before calling any helper.
 */
public abstract class AbsTabTool extends AbsTool {
	protected String tableName;

	public AbsTabTool(DBTypeEnum dbType, String prefix) {
		super(dbType, prefix);
	}

	/**
	 * 判断id对应的记录文件夹是否存在
	 * 
	 * @param conn
	 * @param idValue
	 * @return
	 * @throws SQLException
	 */
	public abstract boolean exist(Connection conn, int idValue) throws SQLException;

	/**
	 * 判断更新后的名称是否和修改前一致
	 * 
	 * @param conn
	 * @param idValue
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public abstract boolean nameChangeEqualsOld(Connection conn, int idValue, String name) throws SQLException;

	/**
	 * 判断名字是否已存在重名，并且id不是当前操作的id
	 * 
	 * @param conn
	 * @param idValue
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public abstract boolean nameExist(Connection conn, int idValue, String name) throws SQLException;

	/**
	 * 修改名字
	 * 
	 * @param conn
	 * @param idValue
	 * @param name
	 * @throws SQLException
	 */
	public abstract void updateName(Connection conn, int idValue, String name) throws SQLException;

	/**
	 * 直接删除，不校验，不回收站
	 * 
	 * @param conn
	 * @param idValue
	 * @throws SQLException
	 */
	public abstract void forceDelete(Connection conn, int idValue) throws SQLException;

	/**
	 * 记录新增dirID
	 * 
	 * @param conn
	 * @param dirIdValue
	 * @return
	 * @throws SQLException
	 */
	public abstract int create(Connection conn, int dirIdValue) throws SQLException;

	/**
	 * 移动对象文件夹
	 * 
	 * @param conn
	 * @param idValue
	 *            要移动的对象id
	 * @param dirIdValue
	 *            父文件夹id
	 * @throws SQLException
	 */
	public abstract void move(Connection conn, int idValue, int dirIdValue) throws SQLException;

	/**
	 * 获得对象，不为null
	 * 
	 * @param conn
	 * @param idValue
	 * @return
	 * @throws SQLException
	 */
	public abstract DbObjBean get(Connection conn, int idValue) throws SQLException;

	/**
	 * 获得对象列表，不为null
	 * 
	 * @param conn
	 * @param dirIdValue
	 *            父文件夹id
	 * @return
	 * @throws SQLException
	 */
	public abstract List<?> getAll(Connection conn, int dirIdValue) throws SQLException;

	/**
	 * 更新字段通用sql
	 * 
	 * @param fieldName
	 *            要更新的字段
	 * @param fieldValue
	 *            字段值
	 * @param idName
	 *            ID字段名
	 * @param idValue
	 *            ID字段值
	 * @throws SQLException
	 */
	protected void updateField(Connection conn, String fieldName, String idName, String fieldValue, int idValue) throws SQLException {
		// The %s and %d placeholders are filled from the argument array in order, so the array
		// must match them one for one. Only the value is quoted; the field and id names go in
		// bare.
		String sql = "update " + tableName + " set %s = '%s'  where %s = %d";
		// Escaped once and used for both the log and the statement, so the log shows the value as
		// sent, e.g. O'Brien becomes O''Brien.
		String literal = escapeLiteral(fieldValue);
		logDebug(sql, fieldName, literal, idName, idValue);
		SqlExeUtil.executeUpdate(conn, sql, fieldName, literal, idName, idValue);
	}

	/**
	 * 依据ID删除的通用方法
	 * 
	 * @param conn
	 * @param idName
	 * @param idValue
	 * @throws SQLException
	 */
	protected void deleteById(Connection conn, String idName, int idValue) throws SQLException {
		String sql = "delete from " + tableName + " where %s = %d ";
		logDebug(sql, idName, idValue);
		SqlExeUtil.executeUpdate(conn, sql, idName, idValue);
	}

	/**
	 * 记录新增dirID 通用
	 * 
	 * @param conn
	 * @param diridField
	 *            dir_id字段
	 * @param dirIdValue
	 *            dir_id字段值
	 * @return
	 * @throws SQLException
	 */
	protected int insert(Connection conn, String diridField, int dirIdValue) throws SQLException {
		// Only the dir id column is given; every other column takes the table default.
		String sql = "insert into " + tableName + "(%s) values(%d)";
		logDebug(sql, diridField, dirIdValue);
		return SqlExeUtil.intsertRetIntKey(conn, sql, diridField, dirIdValue);
	}

	/**
	 * 记录新增主键ID和dirID 通用方法
	 * 
	 * @param conn
	 * @param idField
	 *            ID字段
	 * @param diridField
	 *            dir_id字段
	 * @param idValue
	 *            ID字段值
	 * @param dirIdValue
	 *            dir_id字段值
	 * @return
	 * @throws SQLException
	 */
	protected int insert(Connection conn, String idField, String diridField, int idValue, int dirIdValue) throws SQLException {
		// The id is given explicitly here, not left to the table.
		String sql = "insert into " + tableName + "(%s,%s) values(%d,%d)";
		logDebug(sql, idField, diridField, idValue, dirIdValue);
		return SqlExeUtil.intsertRetIntKey(conn, sql, idField, diridField, idValue, dirIdValue);
	}

	/**
	 * 记录新增名称和dirID 通用方法
	 * 
	 * @param conn
	 * @param nameField
	 *            name字段
	 * @param diridField
	 *            dir_id字段
	 * @param nameValue
	 *            name字段值
	 * @param dirIdValue
	 *            dir_id字段值
	 * @return
	 * @throws SQLException
	 */
	protected int insert(Connection conn, String nameField, String diridField, String nameValue, int dirIdValue) throws SQLException {
		// The name goes inside quotes, so it is escaped first; the dir id stays numeric.
		String sql = "insert into " + tableName + "(%s,%s) values('%s',%d)";
		String literal = escapeLiteral(nameValue);
		logDebug(sql, nameField, diridField, literal, dirIdValue);
		return SqlExeUtil.intsertRetIntKey(conn, sql, nameField, diridField, literal, dirIdValue);
	}

	/**
	 * 记录新增id名称和dirID 通用方法
	 * 
	 * @param conn
	 * @param idField
	 *            ID字段
	 * @param nameField
	 *            name字段
	 * @param diridField
	 *            dir_id字段
	 * @param idValue
	 *            ID字段值
	 * @param nameValue
	 *            name字段值
	 * @param dirIdValue
	 *            dir_id字段值
	 * @return
	 * @throws SQLException
	 */
	protected int insert(Connection conn, String idField, String nameField, String diridField, int idValue, String nameValue, int dirIdValue)
			throws SQLException {
		String sql = "insert into " + tableName + "(%s,%s,%s) values(%d,'%s',%d)";
		String literal = escapeLiteral(nameValue);
		logDebug(sql, idField, nameField, diridField, idValue, literal, dirIdValue);
		return SqlExeUtil.intsertRetIntKey(conn, sql, idField, nameField, diridField, idValue, literal, dirIdValue);
	}

	/**
	 * 判断id对应的数据是否存在 通用方法
	 * 
	 * @param conn
	 * @param idField
	 *            ID字段
	 * @param idValue
	 * @return
	 * @throws SQLException
	 */
	protected boolean exist(Connection conn, String idField, int idValue) throws SQLException {
		String sql = "select 1 from " + tableName + " where %s=%d";
		logDebug(sql, idField, idValue);
		int count = SqlQueryUtil.getCountSql(conn, sql, idField, idValue);
		// Only a count of exactly 1 means present; 0, or more than one matching row, gives false.
		if (count == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 判断指定id的记录名字是否为给定值 通用方法
	 * 
	 * @param conn
	 * @param idField
	 *            id字段
	 * @param nameField
	 *            name字段
	 * @param idValue
	 * @param nameValue
	 * @return
	 * @throws SQLException
	 */
	protected boolean nameExist(Connection conn, String idField, String nameField, int idValue, String nameValue) throws SQLException {
		String sql = "select 1 from " + tableName + " where %s=%d and %s='%s'";
		String literal = escapeLiteral(nameValue);
		logDebug(sql, idField, idValue, nameField, literal);
		int count = SqlQueryUtil.getCountSql(conn, sql, idField, idValue, nameField, literal);
		// As in exist: exactly one row matching both id and name gives true, anything else false.
		if (count == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Boolean literal for this database: "1"/"0" for oracle, mysql, sqlserver and db2, "t"/"f" for
	 * hhdb, otherwise "true"/"false". A null dbType throws NullPointerException.
	 */
	protected String getIsLinkVal(boolean isLink) {
		String val = null;
		if (dbType.equals(DBTypeEnum.oracle) || dbType.equals(DBTypeEnum.mysql) || dbType.equals(DBTypeEnum.sqlserver) || dbType.equals(DBTypeEnum.db2)) {
			val = isLink ? "1" : "0";
		} else if (dbType.equals(DBTypeEnum.hhdb)) {
			val = isLink ? "t" : "f";
		} else {
			val = Boolean.toString(isLink);
		}
		return val;
	}

	/**
	 * Doubles single quotes for every database; MySQL also gets backslashes doubled, since it
	 * reads them as escapes inside string literals. Null passes through as null.
	 */
	private String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		String val = value.replace("'", "''");
		if (dbType.equals(DBTypeEnum.mysql)) {
			val = val.replace("\\", "\\\\");
		}
		return val;
	}

	/**
	 * Tries the key as given, then its upper-case form when the value is null, empty or
	 * whitespace, e.g. "name" then "NAME". No other casing is tried, so this can still return null
	 * or blank.
	 */
	protected String getMapValueIgnoreCase(Map<String, String> map, String key) {
		String value = map.get(key);
		if (StringUtils.isBlank(value)) {
			value = map.get(StringUtils.upperCase(key));
		}
		return value;
	}

}
