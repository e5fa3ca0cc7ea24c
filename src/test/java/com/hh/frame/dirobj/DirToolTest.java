/*
 * Checks DirTool on both databases: creating the root and subdirectories, reading them back,
 * renaming and name checks, moves that would create loops, cascading force delete inside and
 * outside a caller's transaction, and debug logging of each statement.
 */
package com.hh.frame.dirobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.dirobj.bean.DbObjBean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class DirToolTest extends DbTest
{
	private List<Integer> ids(List<? extends DbObjBean> list)
	{
		// Sorting makes the comparisons independent of the order in which the database returns
		// rows.
		return list.stream().map(DbObjBean::getId).sorted().collect(Collectors.toList());
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void createRootCreateGetAndGetAll(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		// The root must come back as id 0, because the following creates use 0 as the parent.
		assertEquals(0, dirTool.createRoot(conn));
		int a = dirTool.create(conn, 0);
		int b = dirTool.create(conn, 0, "b");
		DbObjBean dir = dirTool.get(conn, b);
		assertEquals("b", dir.getName());
		assertEquals(0, dir.getParentId());
		// The two-argument create stores no name, so it reads back as null.
		assertNull(dirTool.get(conn, a).getName());
		// 根目录的父目录是自己，所以 getAll(0) 也列出根目录
		assertEquals(List.of(0, a, b), ids(dirTool.getAll(conn, 0)));
		// A directory without children gives an empty list, not null.
		assertEquals(List.of(), dirTool.getAll(conn, a));

		// Reopening rebuilds the tables so the root can be created again, this time with a name.
		open(dbType);
		assertEquals(0, dirTool.createRoot(conn, "root"));
		assertEquals("root", dirTool.get(conn, 0).getName());
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void updateNameAndNameChecks(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		dirTool.createRoot(conn);
		int a = dirTool.create(conn, 0, "a");
		// The name holds a quote and a backslash; both must come back unchanged.
		String name = "it's a\\b";
		dirTool.updateName(conn, a, name);
		assertEquals(name, dirTool.get(conn, a).getName());
		assertTrue(dirTool.nameExist(conn, 0, name));
		// After the rename the old name a is free, and a blank name matches nothing.
		assertFalse(dirTool.nameExist(conn, 0, "a"));
		assertFalse(dirTool.nameExist(conn, 0, " "));
		// Expected true only for the stored name; the old name and the empty string both give
		// false.
		assertTrue(dirTool.nameChangeEqualsOld(conn, a, name));
		assertFalse(dirTool.nameChangeEqualsOld(conn, a, "a"));
		assertFalse(dirTool.nameChangeEqualsOld(conn, a, ""));
		assertTrue(dirTool.exist(conn, a));
		// a is the last directory created, so a + 1 has no row.
		assertFalse(dirTool.exist(conn, a + 1));
		assertTrue(dirTool.isRoot(conn, 0));
		assertFalse(dirTool.isRoot(conn, a));
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void moveRefusesRootAndOwnSubdirectories(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		dirTool.createRoot(conn);
		int a = dirTool.create(conn, 0, "a");
		int child = dirTool.create(conn, a, "child");
		int grandchild = dirTool.create(conn, child, "grandchild");
		int d = dirTool.create(conn, 0, "d");
		// Each of these four moves is expected to be refused: into a child, into a grandchild,
		// moving the root, and moving a directory into itself; the asserts below check that no
		// parent changed.
		dirTool.move(conn, a, child);
		dirTool.move(conn, a, grandchild);
		dirTool.move(conn, 0, a);
		dirTool.move(conn, a, a);
		assertEquals(0, dirTool.get(conn, a).getParentId());
		assertEquals(0, dirTool.get(conn, 0).getParentId());
		// A leaf may move to an unrelated directory, and a child may move up to the root.
		dirTool.move(conn, grandchild, d);
		assertEquals(d, dirTool.get(conn, grandchild).getParentId());
		dirTool.move(conn, child, 0);
		assertEquals(0, dirTool.get(conn, child).getParentId());
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void forceDeleteRemovesLinksIntoTreeAndJoinsTransaction(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		dirTool.createRoot(conn);
		int a = dirTool.create(conn, 0, "a");
		int b = dirTool.create(conn, a, "b");
		int other = dirTool.create(conn, 0, "other");
		int inB = objTool.create(conn, b, "inB", "x");
		int outside = objTool.create(conn, 0, "outside", "y");
		int toA = linkTool.createDirLink(conn, 0, "toA", a);
		int toB = linkTool.createDirLink(conn, 0, "toB", b);
		int toInB = linkTool.createObjLink(conn, 0, "toInB", inB);
		int toOutside = linkTool.createObjLink(conn, 0, "toOutside", outside);
		int toOther = linkTool.createDirLink(conn, 0, "toOther", other);

		// Deleting a is expected to remove a and every link aimed at a, at its subdirectory b or
		// at the object in b, while the object itself, the link to the outside object and the
		// other directory remain.
		dirTool.forceDelete(conn, a);
		assertNull(dirTool.get(conn, a));
		assertNull(linkTool.get(conn, toA));
		assertNull(linkTool.get(conn, toB));
		assertNull(linkTool.get(conn, toInB));
		assertNotNull(linkTool.get(conn, toOutside));
		assertNotNull(dirTool.get(conn, other));
		assertNotNull(objTool.get(conn, inB));

		// With auto-commit off, forceDelete works inside the caller's transaction: its change is
		// visible before the rollback and undone by it.
		conn.setAutoCommit(false);
		dirTool.forceDelete(conn, other);
		assertNull(linkTool.get(conn, toOther));
		conn.rollback();
		conn.setAutoCommit(true);
		assertNotNull(dirTool.get(conn, other));
		assertNotNull(linkTool.get(conn, toOther));

		// 调用方事务中出错（u_ 只有目录表）：回滚留给调用方，连接仍在事务中
		InitTool dirOnly = new InitTool(dbType, "u_");
		dirOnly.createDirTab(conn);
		conn.setAutoCommit(false);
		// The SQLException must reach the caller rather than be swallowed.
		assertThrows(SQLException.class, () -> new DirTool(dbType, "u_").forceDelete(conn, 0));
		assertFalse(conn.getAutoCommit());
		conn.rollback();
		conn.setAutoCommit(true);
		// Dropping the u_ tables keeps the extra table out of later runs.
		dirOnly.dropAll(conn);
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void logsEachStatementAtDebug(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The name, short name, date and context options are all false, so each message appears in
		// the byte stream as a plain DEBUG line.
		dirTool.setLogger(new SimpleLogger("dirobj", Level.DEBUG, false, false, false, false, null, null,
				new PropertiesUtil(new Properties()), new PrintStream(out, true)));
		dirTool.create(conn, 0, "logged");
		// The expected text shows the statement logged with its values filled in and the t_ prefix
		// applied; the whole output is the failure message.
		assertTrue(out.toString().contains("DEBUG insert into t_obj_dir(dir_name,parent_dir_id) values('logged',0)"), out.toString());
	}
}
