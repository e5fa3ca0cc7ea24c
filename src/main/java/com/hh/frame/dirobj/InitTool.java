package com.hh.frame.dirobj;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.common.util.TemplateUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dirobj.abs.AbsTool;
import com.hh.frame.dirobj.util.TransactionUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 初始化处理类
 * @see AbsTool
 */
public class InitTool extends AbsTool
{
	private final String DIR_INIT_VM = "com/hh/frame/dirobj/dir_init.vm";
	private final String OBJ_INIT_VM = "com/hh/frame/dirobj/obj_init.vm";

	/**
	 * Field initialisers run after super(dbType, prefix) returns, so prefix is already set here.
	 * With prefix "t_" these are "t_obj_dir" and "t_obj".
	 */
	private final String DIR_TABLE_NAME = prefix + DirTool.DIR_BASE;
	private final String OBJ_TABLE_NAME = prefix + ObjTool.OBJ_BASE;
	/**
	 * These are the variables both templates see: the enum name of dbType and the prefix.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * 构造函数
	 * @param dbType 数据库类型
	 * @param prefix 表名前缀
	 */
	public InitTool(DBTypeEnum dbType, String prefix)
	{
		super(dbType, prefix);
		map.put("dbType", dbType.name());
		map.put("prefix", prefix);
	}

	/**
	 * 返回目录初始化SQL
	 * @return 目录初始化SQL
	 * @throws IOException IO异常
	 */
	public String toDirCreateSql() throws IOException
	{
		return TemplateUtil.varMap2Str(map, DIR_INIT_VM);
	}

	/**
	 * 返回对象初始化SQL
	 * @return 对象初始化SQL
	 * @throws IOException IO异常
	 */
	public String toObjCreateSql() throws IOException
	{
		return TemplateUtil.varMap2Str(map, OBJ_INIT_VM);
	}

	/**
	 * 创建目录表
	 * @param conn 数据库连接
	 * @throws SQLException SQL异常
	 * @throws IOException IO异常
	 */
	public void createDirTab(Connection conn) throws SQLException, IOException
	{
		// 检查是否存在此表
		if (checkExistsTable(conn, DIR_TABLE_NAME)) { return; }
		// An existing table is left untouched and nothing below runs.
		TransactionUtil tranUtil = new TransactionUtil(conn);
		tranUtil.startTransactionIfNeed();
		try
		{
			// 执行建表SQL
			String sql = toDirCreateSql();
			logDebug(sql);
			SqlExeUtil.executeUpdate(conn, sql);
			List<String> sqlList = new ArrayList<String>();
			// Id generation differs per database. Oracle gets a sequence and trigger created at
			// once. pgsql and hhdb reset the serial sequence inside the batch. Other types rely on
			// the template alone.
			switch (dbType)
			{
			case oracle:
				// 建序列
				createSeq(conn, DIR_TABLE_NAME, "dir_id");
				break;
			case pgsql:
			case hhdb:
				// 初始化自增
				setSerialSql(DIR_TABLE_NAME, "dir_id", sqlList);
				break;
			default:
				break;
			}
			// 添加唯一约束
			addUniqueSql(DIR_TABLE_NAME, "dir_name", sqlList);
			// 执行自增及约束SQL
			SqlExeUtil.batchExecute(conn, sqlList);
		} catch (SQLException e)
		{
			tranUtil.rollbackTransaction();
			throw e;
		}
		tranUtil.commitTransactionIfNeed();
	}

	/**
	 * 创建对象表
	 * @param conn 数据库连接
	 * @throws SQLException SQL异常
	 * @throws IOException IO异常
	 */
	public void createObjTab(Connection conn) throws SQLException, IOException
	{
		// 检查是否存在此表
		if (checkExistsTable(conn, OBJ_TABLE_NAME)) { return; }
		TransactionUtil tranUtil = new TransactionUtil(conn);
		tranUtil.startTransactionIfNeed();
		try
		{
			// 执行建表SQL
			String sql = toObjCreateSql();
			logDebug(sql);
			SqlExeUtil.executeUpdate(conn, sql);
			List<String> sqlList = new ArrayList<String>();
			switch (dbType)
			{
			case oracle:
				// 建序列
				createSeq(conn, OBJ_TABLE_NAME, "obj_id");
				break;
			case pgsql:
			case hhdb:
				// 初始化自增
				setSerialSql(OBJ_TABLE_NAME, "obj_id", sqlList);
				break;
			default:
				break;
			}
			// 添加唯一约束
			addUniqueSql(OBJ_TABLE_NAME, "obj_name", sqlList);
			// 执行自增及约束SQL
			SqlExeUtil.batchExecute(conn, sqlList);
		} catch (SQLException e)
		{
			tranUtil.rollbackTransaction();
			throw e;
		}
		tranUtil.commitTransactionIfNeed();
	}

	/**
	 * 检查表是否已存在，已存在打印信息
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @return 表是否已存在
	 * @throws SQLException SQL异常
	 * @throws IOException IO异常
	 */
	private boolean checkExistsTable(Connection conn, String tableName) throws SQLException, IOException
	{
		boolean result = existTable(conn, tableName);
		if (result)
		{
			logInfo("%s表已存在，请先删除", tableName);
		}
		return result;
	}

	/**
	 * oracle建序列
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @param colName 字段名
	 * @throws SQLException SQL异常
	 */
	private void createSeq(Connection conn, String tableName, String colName) throws SQLException
	{
		// The sequence is named table plus "_sequence", e.g. "t_obj_dir_sequence". dropSeq builds
		// the same names, so both must change together.
		String createSeqSql = String.format("create sequence %s_sequence \n increment by 1 \n ", tableName);
		createSeqSql += "start with 1 \n nomaxvalue \n nocycle \n cache 100";
		logDebug(createSeqSql);
		SqlExeUtil.executeUpdate(conn, createSeqSql);

		String createTrigSql = String.format("create or replace trigger %s_trigger \n ", tableName);
		createTrigSql += String.format("before insert on %s \n for each row \n ", tableName);
		// The trigger fills the id only when the insert leaves it null, so createRoot's explicit
		// dir_id 0 is kept.
		createTrigSql += String.format("declare \n nextid number; \n begin \n if :new.%s is null then \n ", colName);
		createTrigSql += String.format("select %s_sequence.nextval \n into nextid \n from sys.dual; \n ", tableName);
		createTrigSql += String.format(":new.%s:=nextid; \n end if; \n end %s_trigger;", colName, tableName);
		logDebug(createTrigSql);
		SqlExeUtil.executeUpdate(conn, createTrigSql);
	}

	/**
	 * 设置自增SQL
	 * @param tableName 表名
	 * @param colName 字段名
	 * @param sqlList SQL语句集合
	 */
	private void setSerialSql(String tableName, String colName, List<String> sqlList)
	{
		// Uses PostgreSQL's default serial sequence name, table_column_seq, e.g.
		// "t_obj_dir_dir_id_seq". setval with false makes the next nextval return 1.
		String setSerialSql = String.format("select setval('%s_%s_seq', 1, false)", tableName, colName);
		logDebug(setSerialSql);
		sqlList.add(setSerialSql);
	}

	/**
	 * 增加唯一约束SQL
	 * @param tableName 表名
	 * @param colName 字段名
	 * @param sqlList SQL语句集合
	 */
	private void addUniqueSql(String tableName, String colName, List<String> sqlList)
	{
		// Both tables have parent_dir_id, so the same statement serves each.
		String addUniqueSql = String.format("alter table %s add unique(parent_dir_id,%s)", tableName, colName);
		logDebug(addUniqueSql);
		sqlList.add(addUniqueSql);
	}

	/**
	 * 判断表是否存在
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @return 表是否存在
	 * @throws SQLException SQL异常
	 */
	public boolean existTable(Connection conn, String tableName) throws SQLException
	{
		// Both sides are upper-cased before comparing, so "t_obj" finds a table kept as t_obj or T_OBJ.
		// Oracle has no INFORMATION_SCHEMA and is asked through USER_TABLES.
		String tables = dbType.equals(DBTypeEnum.oracle) ? "USER_TABLES" : "INFORMATION_SCHEMA.TABLES";
		String checkSql = String.format("SELECT * FROM %s WHERE UPPER(TABLE_NAME) = '%s'", tables,
				StringUtils.upperCase(tableName));
		return SqlQueryUtil.existData(conn, checkSql);
	}

	/**
	 * 删除目录表
	 * @param conn 数据库连接
	 * @throws SQLException SQL异常
	 */
	public void dropDirTab(Connection conn) throws SQLException
	{
		// The Oracle trigger and sequence are dropped before the table.
		if (dbType.equals(DBTypeEnum.oracle))
		{
			dropSeq(conn, DIR_TABLE_NAME);
		}
		String sql = String.format(dbType.equals(DBTypeEnum.oracle) ? "drop table %s" : "drop table if exists %s", DIR_TABLE_NAME);
		logDebug(sql);
		SqlExeUtil.executeUpdate(conn, sql);
	}

	/**
	 * 删除对象表
	 * @param conn 数据库连接
	 * @throws SQLException SQL异常
	 */
	public void dropObjTab(Connection conn) throws SQLException
	{
		if (dbType.equals(DBTypeEnum.oracle))
		{
			dropSeq(conn, OBJ_TABLE_NAME);
		}
		String sql = String.format(dbType.equals(DBTypeEnum.oracle) ? "drop table %s" : "drop table if exists %s", OBJ_TABLE_NAME);
		logDebug(sql);
		SqlExeUtil.executeUpdate(conn, sql);
	}

	/**
	 * oracle删除序列
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @throws SQLException SQL异常
	 */
	private void dropSeq(Connection conn, String tableName) throws SQLException
	{
		// The trigger goes first because it selects from the sequence.
		String dropTrigSql = String.format("drop trigger %s_trigger", tableName);
		logDebug(dropTrigSql);
		SqlExeUtil.executeUpdate(conn, dropTrigSql);
		String dropSeqSql = String.format("drop sequence %s_sequence", tableName);
		logDebug(dropSeqSql);
		SqlExeUtil.executeUpdate(conn, dropSeqSql);
	}

	/**
	 * 创建目录表和对象表
	 * @param conn 数据库连接
	 * @throws SQLException SQL异常
	 * @throws IOException IO异常
	 */
	public void createAll(Connection conn) throws SQLException, IOException
	{
		// Each table is created in its own transaction, so if the object table fails the directory
		// table stays.
		createDirTab(conn);
		createObjTab(conn);
	}

	/**
	 * 删除目录表和对象表
	 * @param conn 数据库连接
	 * @throws SQLException SQL异常
	 */
	public void dropAll(Connection conn) throws SQLException
	{
		// Tables are dropped in the reverse of createAll's order.
		dropObjTab(conn);
		dropDirTab(conn);
	}
}
