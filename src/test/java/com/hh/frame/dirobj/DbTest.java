/*
 * Base for the database tests: each parameterized test gets its type from dbTypes, calls open to
 * connect and rebuild the prefixed tables, then uses the four tools built for that type and
 * prefix; close runs after every test.
 */
package com.hh.frame.dirobj;

import com.hh.frame.common.enums.DBTypeEnum;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;

/**
 * 测试基类：每个测试在 MariaDB（mysql）和 PostgreSQL（pgsql）上各跑一次，表先删后建<br>
 * 连接由系统属性 dirobj.mysql.url 和 dirobj.pgsql.url 给出，默认值是 .ci/run 建的库
 */
abstract class DbTest
{
	/**
	 * Every tool gets this prefix, so tests expect table names such as t_obj_dir.
	 */
	static final String PREFIX = "t_";

	protected Connection conn;
	protected InitTool initTool;
	protected DirTool dirTool;
	protected ObjTool objTool;
	protected LinkTool linkTool;

	static Stream<DBTypeEnum> dbTypes()
	{
		return Stream.of(DBTypeEnum.mysql, DBTypeEnum.pgsql);
	}

	/**
	 * 数据库的JDBC URL；MariaDB 需要 NO_AUTO_VALUE_ON_ZERO，根目录才能存为 id 0
	 */
	static String url(DBTypeEnum dbType)
	{
		String url = dbType == DBTypeEnum.mysql
				? "jdbc:mariadb://localhost:3306/dirobj?user=dirobj&password=dirobj&sessionVariables=sql_mode=NO_AUTO_VALUE_ON_ZERO"
				: "jdbc:postgresql://localhost:5432/dirobj?user=dirobj&password=dirobj";
		// A system property named from the enum's string form, such as dirobj.pgsql.url, replaces
		// the local default.
		return System.getProperty("dirobj." + dbType + ".url", url);
	}

	/**
	 * 连接数据库并重建两张空表
	 */
	protected void open(DBTypeEnum dbType) throws Exception
	{
		conn = DriverManager.getConnection(url(dbType));
		initTool = new InitTool(dbType, PREFIX);
		// Dropping before creating gives empty tables even after an earlier run left rows, so
		// generated ids start afresh.
		initTool.dropAll(conn);
		initTool.createAll(conn);
		dirTool = new DirTool(dbType, PREFIX);
		objTool = new ObjTool(dbType, PREFIX);
		linkTool = new LinkTool(dbType, PREFIX);
	}

	@AfterEach
	void close() throws Exception
	{
		if (conn != null)
		{
			conn.close();
		}
	}
}
