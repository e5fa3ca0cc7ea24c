/*
 * Checks InitTool: the create SQL rendered for every database type, that new tables hand out ids
 * from 1 and reject a repeated name under one parent, that createAll on existing tables neither
 * throws nor loses rows, and that dropAll removes both tables.
 */
package com.hh.frame.dirobj;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.enums.DBTypeEnum;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class InitToolTest extends DbTest
{
	@Test
	void rendersCreateSqlForEveryType() throws Exception
	{
		// Loops over every constant rather than dbTypes, since rendering needs no connection, so
		// types without a test database are covered too.
		for (DBTypeEnum dbType : DBTypeEnum.values())
		{
			InitTool tool = new InitTool(dbType, PREFIX);
			String dirSql = tool.toDirCreateSql().trim();
			String objSql = tool.toObjCreateSql().trim();
			assertTrue(dirSql.startsWith("create table t_obj_dir (dir_id "), dirSql);
			assertTrue(objSql.startsWith("create table t_obj (obj_id "), objSql);
			assertFalse(dirSql.contains("$") || objSql.contains("$"), dbType.name());
		}
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void createAllGeneratesIdsAndKeepsNamesUnique(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		// No root is created here; each table numbers its rows from 1 on its own, so a directory
		// and an object both get 1.
		assertEquals(1, dirTool.create(conn, 0, "a"));
		assertEquals(1, objTool.create(conn, 0, "o", "txt"));
		// A second directory or object with the same name under the same parent must be rejected
		// with SQLException.
		assertThrows(SQLException.class, () -> dirTool.create(conn, 0, "a"));
		assertThrows(SQLException.class, () -> objTool.create(conn, 0, "o", "other"));
		// 表已存在：只记日志，不报错，数据保留
		assertDoesNotThrow(() -> initTool.createAll(conn));
		assertNotNull(dirTool.get(conn, 1));
		assertNotNull(objTool.get(conn, 1));
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void existTableAndDropAll(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		// existTable takes the full prefixed table name.
		assertTrue(initTool.existTable(conn, "t_obj_dir"));
		assertTrue(initTool.existTable(conn, "t_obj"));
		initTool.dropAll(conn);
		assertFalse(initTool.existTable(conn, "t_obj_dir"));
		assertFalse(initTool.existTable(conn, "t_obj"));
	}
}
