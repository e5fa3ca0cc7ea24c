package com.hh.frame.dirobj;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dirobj.abs.AbsTabTool;
import com.hh.frame.dirobj.bean.DbObjBean;
import com.hh.frame.dirobj.bean.LinkBean;
import com.hh.frame.dirobj.bean.ObjBean;
import com.hh.frame.dirobj.util.TransactionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 目录处理类
 * @see DBTypeEnum
 * @see AbsTool
 * @see AbsTabTool
 * @see InitTool
 * @see LinkTool
 * @see ObjTool
 */
public class DirTool extends AbsTabTool
{
	/**
	 * 原始表名
	 */
	public static final String DIR_BASE = "obj_dir";

	/**
	 * 根目录ID
	 */
	public static final int ROOT_DIR_ID = 0;

	/**
	 * 构造函数
	 * @param dbType 数据库类型
	 * @param prefix 表名前缀
	 */
	public DirTool(DBTypeEnum dbType, String prefix)
	{
		super(dbType, prefix);
		// The table name is the prefix plus "obj_dir". For example, prefix "t_" gives "t_obj_dir".
		// Every query in this class reads tableName.
		this.tableName = prefix + DIR_BASE;
	}

	/**
	 * 判断是否存在
	 * @see AbsTool#exist(Connection, int)
	 * @param conn 数据库连接
	 * @param id id
	 * @return 是否存在
	 * @throws SQLException SQL异常
	 */
	@Override
	public boolean exist(Connection conn, int id) throws SQLException
	{
		return super.exist(conn, "dir_id", id);
	}

	/**
	 * 更新目录名称
	 * @see AbsTool#updateName(Connection, int, String)
	 * @param conn 数据库连接
	 * @param id id
	 * @param name 新名称
	 * @throws SQLException SQL异常
	 */
	@Override
	public void updateName(Connection conn, int id, String name) throws SQLException
	{
		updateField(conn, "dir_name", "dir_id", name, id);
	}

	/**
	 * 删除目录，及引用此目录、下级目录和下级对象的链接
	 * @see AbsTool#forceDelete(Connection, int)
	 * @param conn 数据库连接
	 * @param id id
	 * @throws SQLException SQL异常
	 */
	@Override
	public void forceDelete(Connection conn, int id) throws SQLException
	{
		// Deleting the row and its links share one transaction. On SQLException both are rolled
		// back and the exception is rethrown, so the commit runs only if both steps succeeded.
		TransactionUtil trsUtil = new TransactionUtil(conn);
		trsUtil.startTransactionIfNeed();
		try
		{
			// Only this directory's own row is deleted. Subdirectory and object rows are left in
			// place; delLinks removes only the links that point into this tree.
			super.deleteById(conn, "dir_id", id);
			delLinks(conn, id);
		} catch (SQLException e)
		{
			trsUtil.rollbackTransaction();
			throw e;
		}
		trsUtil.commitTransactionIfNeed();
	}

	/**
	 * 递归删除引用指定目录及其下所有对象的链接，并对下级目录做同样处理
	 * @param conn 数据库连接
	 * @param dirId 指定目录id
	 * @throws SQLException SQL异常
	 */
	private void delLinks(Connection conn, int dirId) throws SQLException
	{
		// The link deletes go to the object table through objTableName; tableName stays on the
		// directory table, which getAll below reads.
		String objTableName = prefix + ObjTool.OBJ_BASE;
		// 删除引用此目录的链接
		String delDirLinksSql = "delete from %s where obj_txt = '%s%d'";
		logDebug(delDirLinksSql, objTableName, LinkBean.ST_DIR_PREFIX, dirId);
		SqlExeUtil.executeUpdate(conn, delDirLinksSql, objTableName, LinkBean.ST_DIR_PREFIX, dirId);
		// 删除引用此目录下对象的链接
		ObjTool objTool = new ObjTool(dbType, prefix);
		// ObjTool.getAll filters on is_link, so this lists only plain objects directly in dirId,
		// not links.
		List<ObjBean> objList = objTool.getAll(conn, dirId);
		List<String> sqlObjs = new ArrayList<>();
		for (ObjBean objBean : objList)
		{
			String sqlObj = String.format("delete from %s where obj_txt = '%s%d'", objTableName, LinkBean.ST_OBJ_PREFIX,
					objBean.getId());
			logDebug(sqlObj);
			sqlObjs.add(sqlObj);
		}
		// One statement per object goes into a single batch. The list is empty when the directory
		// holds no objects.
		SqlExeUtil.batchExecute(conn, sqlObjs);
		// 递归子目录
		List<DbObjBean> childDirs = getAll(conn, dirId);
		for (DbObjBean dir : childDirs)
		{
			delLinks(conn, dir.getId());
		}
	}

	/**
	 * 新建目录，自增主键
	 * @see AbsTool#create(Connection, int)
	 * @param conn 数据库连接
	 * @param parentId 父目录ID
	 * @return 自增主键
	 * @throws SQLException SQL异常
	 */
	@Override
	public int create(Connection conn, int parentId) throws SQLException
	{
		return super.insert(conn, "parent_dir_id", parentId);
	}

	/**
	 * 新建目录，自增主键
	 * @param conn 数据库连接
	 * @param parentId 父目录ID
	 * @param name 名称
	 * @return 自增主键
	 * @throws SQLException SQL异常
	 */
	public int create(Connection conn, int parentId, String name) throws SQLException
	{
		return super.insert(conn, "dir_name", "parent_dir_id", name, parentId);
	}

	/**
	 * 创建根目录<br>
	 * id=0,parentId=0
	 * @param conn 数据库连接
	 * @return 返回创建的目录ID
	 * @throws SQLException SQL异常
	 */
	public int createRoot(Connection conn) throws SQLException
	{
		// The root gets explicit id 0 and parent 0, so it is its own parent. getAll(conn, 0)
		// therefore returns the root row along with its children. The id is given, not generated,
		// and MariaDB returns no key for it, so the given id is returned.
		super.insert(conn, "dir_id", "parent_dir_id", ROOT_DIR_ID, ROOT_DIR_ID);
		return ROOT_DIR_ID;
	}

	/**
	 * 创建根目录<br>
	 * id=0,parentId=0,name=name
	 * @param conn 数据库连接
	 * @param name 根目录名称
	 * @return 返回创建的目录ID
	 * @throws SQLException SQL异常
	 */
	public int createRoot(Connection conn, String name) throws SQLException
	{
		super.insert(conn, "dir_id", "dir_name", "parent_dir_id", ROOT_DIR_ID, name, ROOT_DIR_ID);
		return ROOT_DIR_ID;
	}

	/**
	 * 判断是否是根目录
	 * @param conn 数据库连接
	 * @param dirId 目录id
	 * @return 是否是根目录
	 * @throws SQLException SQL异常
	 */
	public boolean isRoot(Connection conn, int dirId) throws SQLException
	{
		// The root is recognised by id alone (ROOT_DIR_ID), without a query.
		return dirId == ROOT_DIR_ID;
	}

	/**
	 * 移动目录到新父目录下<br>
	 * 根目录不可移动，不可移动到自有子目录下
	 * @see AbsTool#move(Connection, int, int)
	 * @param conn 数据库连接
	 * @param id 被移动目录的ID
	 * @param toId 新的父目录ID
	 * @throws SQLException SQL异常
	 */
	@Override
	public void move(Connection conn, int id, int toId) throws SQLException
	{
		// A refused move returns silently without throwing, so the caller cannot tell that nothing
		// changed.
		if (!checkDirParent(conn, id, toId))
		{
			return;
		}
		super.updateField(conn, "parent_dir_id", "dir_id", Integer.toString(toId), id);
	}

	/**
	 * 判断目录是否可移动，不可移动到自有子目录下
	 * @param conn 数据库连接
	 * @param id 被移动目录id
	 * @param toId 新的父目录id
	 * @return 是否可移动
	 * @throws SQLException SQL异常
	 */
	private boolean checkDirParent(Connection conn, int id, int toId) throws SQLException
	{
		// The walk goes upward from toId through parent_dir_id until it meets id or reaches a
		// parent of 0; toId equal to id is refused too. Example: moving 3 under 9 where 9's parent
		// is 5 and 5's parent is 3. Looking up 9 gives 5, looking up 5 gives 3, which equals id,
		// so the move is refused.
		if (id == ROOT_DIR_ID)
		{
			logInfo("根目录不可移动");
			return false;
		}
		String sql = "select * from %s where dir_id = %d";
		logDebug(sql, tableName, toId);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, tableName, toId);
		// toId must exist. For a missing row map2DbObjBean returns null.
		DbObjBean dir = map2DbObjBean(map);
		// 当前目录不可移到自有子目录下
		if (toId == id || dir.getParentId() == id)
		{
			logInfo("目录不可移到自有子目录下");
			return false;
		}
		// 已追溯到根目录，可以移动
		else if (dir.getParentId() == ROOT_DIR_ID)
		{
			return true;
		}
		else
		{
			return checkDirParent(conn, id, dir.getParentId());
		}
	}

	/**
	 * 名称是否等同于原名称
	 * @see AbsTool#nameChangeEqualsOld(Connection, int, String)
	 * @param conn 数据库连接
	 * @param id id
	 * @param name 名称
	 * @return 是否等同于原名称
	 * @throws SQLException SQL异常
	 */
	@Override
	public boolean nameChangeEqualsOld(Connection conn, int id, String name) throws SQLException
	{
		DbObjBean dir = get(conn, id);
		// A blank name never counts as unchanged. id must exist, because get returns null for an
		// unknown id.
		if (StringUtils.isNotBlank(name) && name.equals(dir.getName()))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 该目录下是否存在制定名称目录
	 * @see AbsTool#nameExist(Connection, int, String)
	 * @param conn 数据库连接
	 * @param parentId 父目录id
	 * @param name 目录名称
	 * @return 指定名称的目录是否存在
	 * @throws SQLException SQL异常
	 */
	@Override
	public boolean nameExist(Connection conn, int parentId, String name) throws SQLException
	{
		// A blank name is reported as not present without querying.
		if (StringUtils.isBlank(name)) { return false; }
		return super.nameExist(conn, "parent_dir_id", "dir_name", parentId, name);
	}

	/**
	 * 获取目录
	 * @see AbsTool#get(Connection, int)
	 * @param conn 数据库连接
	 * @param id id
	 * @return 目录
	 * @throws SQLException SQL异常
	 */
	@Override
	public DbObjBean get(Connection conn, int id) throws SQLException
	{
		String sql = "select * from %s where dir_id = %d";
		logDebug(sql, tableName, id);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, tableName, id);
		return map2DbObjBean(map);
	}

	/**
	 * 获取子目录
	 * @see AbsTool#getAll(Connection, int)
	 * @param conn 数据库连接
	 * @param parentId 父目录id
	 * @return 子目录
	 * @throws SQLException SQL异常
	 */
	@Override
	public List<DbObjBean> getAll(Connection conn, int parentId) throws SQLException
	{
		List<DbObjBean> list = new ArrayList<>();
		// Returns an empty list when the directory has no children.
		String sql = String.format("select * from %s where parent_dir_id = %d", tableName, parentId);
		logDebug(sql);
		List<Map<String, String>> listMap = SqlQueryUtil.selectStrMapList(conn, sql);
		for (Map<String, String> map : listMap)
		{
			DbObjBean dirBean = map2DbObjBean(map);
			list.add(dirBean);
		}
		return list;
	}

	/**
	 * map 转 DbObjBean
	 * @param map 待转换的map
	 * @return 转换结果
	 */
	private DbObjBean map2DbObjBean(Map<String, String> map)
	{
		// 检查数据
		if (map == null || map.size() == 0) { return null; }
		// 赋值
		DbObjBean dirBean = new DbObjBean();
		dirBean.setId(Integer.parseInt(getMapValueIgnoreCase(map, "dir_id")));
		dirBean.setName(getMapValueIgnoreCase(map, "dir_name"));
		dirBean.setParentId(Integer.parseInt(getMapValueIgnoreCase(map, "parent_dir_id")));
		return dirBean;
	}
}
