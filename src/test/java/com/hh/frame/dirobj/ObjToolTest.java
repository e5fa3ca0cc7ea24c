/*
 * Checks ObjTool on both databases: objects with and without name and text, that getAll lists
 * objects but not links in the same directory, renaming and text updates with quotes, name checks,
 * moving, and that force delete removes only the links aimed at the deleted object.
 */
package com.hh.frame.dirobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.dirobj.bean.ObjBean;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class ObjToolTest extends DbTest
{
	@ParameterizedTest
	@MethodSource("dbTypes")
	void createGetAndGetAllLeavesLinksOut(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		dirTool.createRoot(conn);
		// The two-argument create leaves the name null, as the get below shows.
		int plain = objTool.create(conn, 0);
		int named = objTool.create(conn, 0, "o", "it's");
		assertNotEquals(plain, named);
		// This link sits in the same directory but must not appear in getAll, which the size of
		// two checks.
		linkTool.createObjLink(conn, 0, "link", named);
		ObjBean obj = objTool.get(conn, named);
		assertEquals("o", obj.getName());
		assertEquals("it's", obj.getTxt());
		assertEquals(0, obj.getParentId());
		assertNull(objTool.get(conn, plain).getName());
		List<ObjBean> all = objTool.getAll(conn, 0);
		assertEquals(2, all.size());
		assertTrue(all.stream().allMatch(o -> o.getId() == plain || o.getId() == named));
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void updateNameTxtAndNameChecks(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		int id = objTool.create(conn, 0, "o", "t");
		// Quotes in name and text must come back unchanged after each update.
		objTool.updateName(conn, id, "o'1");
		objTool.updateTxt(conn, id, "t'1");
		assertEquals("o'1", objTool.get(conn, id).getName());
		assertEquals("t'1", objTool.get(conn, id).getTxt());
		objTool.updateNameTxt(conn, id, "o'2", "t'2");
		ObjBean obj = objTool.get(conn, id);
		assertEquals("o'2", obj.getName());
		assertEquals("t'2", obj.getTxt());
		assertTrue(objTool.nameExist(conn, 0, "o'2"));
		// Once renamed, the previous name o'1 no longer exists.
		assertFalse(objTool.nameExist(conn, 0, "o'1"));
		assertTrue(objTool.nameChangeEqualsOld(conn, id, "o'2"));
		assertFalse(objTool.nameChangeEqualsOld(conn, id, "o"));
		assertTrue(objTool.exist(conn, id));
		// Only one object is created in this test, so id + 1 has no row.
		assertFalse(objTool.exist(conn, id + 1));
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void moveAndForceDelete(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		int dir = dirTool.create(conn, 0, "d");
		int id = objTool.create(conn, 0, "o", "t");
		int kept = objTool.create(conn, 0, "kept", "t");
		// The object keeps its id; only its parentId changes to dir.
		objTool.move(conn, id, dir);
		assertEquals(dir, objTool.get(conn, id).getParentId());
		int toId = linkTool.createObjLink(conn, 0, "toId", id);
		int toKept = linkTool.createObjLink(conn, 0, "toKept", kept);
		// Only the link aimed at the deleted object goes; the link to kept and kept itself remain.
		objTool.forceDelete(conn, id);
		assertNull(objTool.get(conn, id));
		assertNull(linkTool.get(conn, toId));
		assertNotNull(linkTool.get(conn, toKept));
		assertNotNull(objTool.get(conn, kept));
	}
}
