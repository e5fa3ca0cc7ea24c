/*
 * Runs the tools end to end against a database named on the command line: builds a root with two
 * directories, an object and two links, then renames, moves and deletes, printing the tree after
 * each stage. All four tools share one logger that writes their SQL to standard output, and the
 * tables are dropped in a finally block even when a step fails.
 */
package com.hh.frame.dirobj;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.dirobj.bean.DbObjBean;
import com.hh.frame.dirobj.bean.LinkBean;
import com.hh.frame.dirobj.bean.ObjBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;

/**
 * 用法示例：建表，建一棵小树，改名、移动、删除，每步后打印树，最后删表<br>
 * 参数：dbType（mysql 或 pgsql）和 JDBC URL；各工具的 SQL 以 debug 级别打印
 */
public class Example
{
	private static DirTool dirTool;
	private static ObjTool objTool;
	private static LinkTool linkTool;

	public static void main(String[] args) throws Exception
	{
		// valueOf throws IllegalArgumentException for anything but an exact constant name.
		DBTypeEnum dbType = DBTypeEnum.valueOf(args[0]);
		Logger logger = new SimpleLogger("sql", Level.DEBUG, false, false, false, false, null, null,
				new PropertiesUtil(new Properties()), System.out);
		InitTool initTool = new InitTool(dbType, "demo_");
		dirTool = new DirTool(dbType, "demo_");
		objTool = new ObjTool(dbType, "demo_");
		linkTool = new LinkTool(dbType, "demo_");
		initTool.setLogger(logger);
		dirTool.setLogger(logger);
		objTool.setLogger(logger);
		linkTool.setLogger(logger);
		try (Connection conn = DriverManager.getConnection(args[1]))
		{
			initTool.createAll(conn);
			try
			{
				int root = dirTool.createRoot(conn, "root");
				int docs = dirTool.create(conn, root, "docs");
				int pics = dirTool.create(conn, root, "pics");
				int note = objTool.create(conn, docs, "note", "hello");
				int noteLink = linkTool.createObjLink(conn, pics, "note link", note);
				linkTool.createDirLink(conn, root, "docs link", docs);
				print(conn, root, "");

				dirTool.updateName(conn, pics, "images");
				objTool.updateNameTxt(conn, note, "readme", "hello again");
				objTool.move(conn, note, pics);
				// docs now sits under pics, so the force delete below is expected to take docs and
				// the docs link with it, leaving the last print showing only the root.
				dirTool.move(conn, docs, pics);
				print(conn, root, "");

				// The link goes on its own first; the note it pointed at stays.
				linkTool.forceDelete(conn, noteLink);
				dirTool.forceDelete(conn, pics);
				print(conn, root, "");
			} finally
			{
				initTool.dropAll(conn);
			}
		}
	}

	/**
	 * 打印目录及其下的对象、链接和子目录
	 */
	private static void print(Connection conn, int dirId, String indent) throws Exception
	{
		// get returns null for a missing id, so a wrong dirId fails at getId.
		DbObjBean dir = dirTool.get(conn, dirId);
		System.out.printf("%s[dir %d] %s%n", indent, dir.getId(), dir.getName());
		for (ObjBean obj : objTool.getAll(conn, dirId))
		{
			System.out.printf("%s  [obj %d] %s = %s%n", indent, obj.getId(), obj.getName(), obj.getTxt());
		}
		for (LinkBean link : linkTool.getAllLink(conn, dirId))
		{
			System.out.printf("%s  [link %d] %s -> %s%n", indent, link.getId(), link.getName(), link.getTxt());
		}
		for (DbObjBean child : dirTool.getAll(conn, dirId))
		{
			// 根目录的父目录是自己
			if (child.getId() != dirId)
			{
				print(conn, child.getId(), indent + "  ");
			}
		}
	}
}
