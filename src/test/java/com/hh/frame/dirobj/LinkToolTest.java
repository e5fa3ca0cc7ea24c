/*
 * Checks LinkTool: links store their target as text DIR_ID:n or OBJ_ID:n, from which isObjLink is
 * read. It covers creating and listing links, retargeting and renaming them, the calls that leave
 * a link unchanged, getAll returning null and the named create returning -1, and deleting one link
 * without touching its target.
 */
package com.hh.frame.dirobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.dirobj.bean.LinkBean;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class LinkToolTest extends DbTest
{
	@ParameterizedTest
	@MethodSource("dbTypes")
	void createGetAndGetAllLink(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		int dir = dirTool.create(conn, 0, "d");
		int obj = objTool.create(conn, 0, "o", "t");
		int toDir = linkTool.createDirLink(conn, 0, "toDir", dir);
		int toObj = linkTool.createObjLink(conn, 0, "toObj", obj);
		LinkBean dirLink = linkTool.get(conn, toDir);
		// A directory link's text is DIR_ID: followed by the target id.
		assertEquals("DIR_ID:" + dir, dirLink.getTxt());
		assertFalse(dirLink.isObjLink());
		LinkBean objLink = linkTool.get(conn, toObj);
		assertTrue(objLink.isObjLink());
		// LinkBean's toString puts an isObjLink line after the txt line of the object format.
		assertEquals(String.format("id=======%d\nname=======toObj\nparentId=======0\ntxt=======OBJ_ID:%d\nisObjLink=======true\n",
				toObj, obj), objLink.toString());
		List<LinkBean> links = linkTool.getAllLink(conn, 0);
		assertEquals(2, links.size());
		// Both links are listed, and each one's kind matches the method that made it.
		assertTrue(links.stream().allMatch(l -> l.isObjLink() == (l.getId() == toObj)));
		// Reading an object's id through LinkTool gives null, so plain objects are not returned as
		// links.
		assertNull(linkTool.get(conn, obj));
		// 代码有意为之：getAll 返回 null，带名称内容的 create 返回 -1
		assertNull(linkTool.getAll(conn, 0));
		assertEquals(-1, linkTool.create(conn, 0, "n", "t"));
		// 两参数的 create 留下空内容，按目录链接读出
		int blank = linkTool.create(conn, 0);
		assertFalse(linkTool.get(conn, blank).isObjLink());
		// The blank link counts in getAllLink, giving three.
		assertEquals(3, linkTool.getAllLink(conn, 0).size());
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void updateLinksAndRefuseLinkToLink(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		int dir = dirTool.create(conn, 0, "d");
		int obj = objTool.create(conn, 0, "o", "t");
		// Both links start out aimed at directory 0 and are then retargeted.
		int link = linkTool.createDirLink(conn, 0, "l", 0);
		int other = linkTool.createDirLink(conn, 0, "other", 0);
		linkTool.updateDirLink(conn, link, dir);
		assertEquals("DIR_ID:" + dir, linkTool.get(conn, link).getTxt());
		linkTool.updateObjLink(conn, link, obj);
		assertTrue(linkTool.get(conn, link).isObjLink());
		// A name with a quote must come back unchanged, and the target is rewritten along with the
		// name.
		linkTool.updateNameDirLink(conn, link, "n'1", dir);
		assertEquals("n'1", linkTool.get(conn, link).getName());
		assertEquals("DIR_ID:" + dir, linkTool.get(conn, link).getTxt());
		linkTool.updateNameObjLink(conn, link, "n2", obj);
		assertEquals("n2", linkTool.get(conn, link).getName());
		assertEquals("OBJ_ID:" + obj, linkTool.get(conn, link).getTxt());
		// 指向链接、改内容：什么都不做
		linkTool.updateObjLink(conn, link, other);
		linkTool.updateNameObjLink(conn, link, "n3", other);
		linkTool.updateTxt(conn, link, "x");
		linkTool.updateNameTxt(conn, link, "n4", "x");
		// The name and target set by updateNameObjLink must survive all four calls above.
		assertEquals("n2", linkTool.get(conn, link).getName());
		assertEquals("OBJ_ID:" + obj, linkTool.get(conn, link).getTxt());
	}

	@ParameterizedTest
	@MethodSource("dbTypes")
	void forceDeleteRemovesTheLinkAlone(DBTypeEnum dbType) throws Exception
	{
		open(dbType);
		int obj = objTool.create(conn, 0, "o", "t");
		int link = linkTool.createObjLink(conn, 0, "l", obj);
		int other = linkTool.createObjLink(conn, 0, "other", obj);
		// Deleting one link leaves a second link to the same object, and the object itself.
		linkTool.forceDelete(conn, link);
		assertNull(linkTool.get(conn, link));
		assertNotNull(linkTool.get(conn, other));
		assertNotNull(objTool.get(conn, obj));
	}
}
