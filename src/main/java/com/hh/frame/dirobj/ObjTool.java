package com.hh.frame.dirobj;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dirobj.abs.AbsTabTool;
import com.hh.frame.dirobj.bean.LinkBean;
import com.hh.frame.dirobj.bean.ObjBean;
import com.hh.frame.dirobj.util.TransactionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 对象处理类
 * @see DBTypeEnum
 * @see AbsTool
 * @see AbsTabTool
 * @see InitTool
 * @see DirTool
 * @see LinkTool
 */
public class ObjTool extends AbsTabTool
{
	/**
	 * 不带前缀表名
	 */
	public static final String OBJ_BASE = "obj";
	/**
	 * 是不是链接表
	 */
	protected boolean isLink;

	/**
	 * 构造函数
	 * @param dbType 数据库类型
	 * @param prefix 表名前缀
	 */
	public ObjTool(DBTypeEnum dbType, String prefix)
	{
		super(dbType, prefix);
		// Plain objects and links share this table and are told apart only by is_link.
		this.tableName = prefix + OBJ_BASE;
		isLink = false;
	}

	/**
	 * 判断是否存在
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param id 主键
	 */
	@Override
	public boolean exist(Connection conn, int id) throws SQLException
	{
		return super.exist(conn, "obj_id", id);
	}

	/**
	 * 更新对象名称
	 * @param conn 数据库连接
	 * @param localId 本地主键
	 * @param name 名称
	 */
	@Override
	public void updateName(Connection conn, int localId, String name) throws SQLException
	{
		super.updateField(conn, "obj_name", "obj_id", name, localId);
	}

	/**
	 * 更新对象内容
	 * @param conn 数据库连接
	 * @param localId 本地主键
	 * @param txt 内容
	 */
	public void updateTxt(Connection conn, int localId, String txt) throws SQLException
	{
		super.updateField(conn, "obj_txt", "obj_id", txt, localId);
	}

	/**
	 * 名称和内容同时更新
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param name 名称
	 * @param txt 内容
	 */
	public void updateNameTxt(Connection conn, int id, String name, String txt) throws SQLException
	{
		// name and txt are bound as parameters, so they reach the database as values, not SQL
		// text.
		String sql = String.format("update %s set obj_name = ?, obj_txt = ? where obj_id = ?", tableName);
		logDebug(sql);
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			ps.setString(1, name);
			ps.setString(2, txt);
			ps.setInt(3, id);
			ps.executeUpdate();
		}
	}

	/**
	 * 删除对象，引用此对象的链接也删除
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param localId 本地主键
	 */
	@Override
	public void forceDelete(Connection conn, int localId) throws SQLException
	{
		// The row delete and the link cleanup commit or roll back together. On SQLException the
		// exception is rethrown after the rollback.
		TransactionUtil trsUtil = new TransactionUtil(conn);
		trsUtil.startTransactionIfNeed();
		try
		{
			super.deleteById(conn, "obj_id", localId);
			// Removes every row whose text is exactly "OBJ_ID:" plus this id, i.e. the links to
			// this object.
			delObjLink(conn, localId);
		} catch (SQLException e)
		{
			trsUtil.rollbackTransaction();
			throw e;
		}
		trsUtil.commitTransactionIfNeed();
	}

	/**
	 * 删除引用此对象的链接
	 * @param conn 数据库连接
	 * @param objId 对象主键
	 */
	private void delObjLink(Connection conn, int objId) throws SQLException
	{
		// Links live in this same table, so tableName here is the right target.
		String sql = "delete from %s where obj_txt = '%s%d'";
		logDebug(sql, tableName, LinkBean.ST_OBJ_PREFIX, objId);
		SqlExeUtil.executeUpdate(conn, sql, tableName, LinkBean.ST_OBJ_PREFIX, objId);
	}

	/**
	 * 新建对象，不指定名称和内容
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 */
	@Override
	public int create(Connection conn, int parentId) throws SQLException
	{
		// The is_link value is formatted into the SQL text, while parentId goes in as %d.
		String sql = "insert into %s (parent_dir_id,is_link) values(%d,%s)";
		String isLinkVal = getIsLinkVal(isLink);
		logDebug(sql, tableName, parentId, isLinkVal);
		return SqlExeUtil.intsertRetIntKey(conn, sql, tableName, parentId, isLinkVal);
	}

	/**
	 * 新建对象，指定名称和内容
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 * @param name 对象名称
	 * @param txt 对象内容
	 */
	public int create(Connection conn, int parentId, String name, String txt) throws SQLException
	{
		String isLinkVal = getIsLinkVal(isLink);
		String sql = String.format("insert into %s (parent_dir_id,is_link,obj_name,obj_txt) values(?,%s,?,?)",
				tableName, isLinkVal);
		logDebug(sql);
		// Naming obj_id makes getGeneratedKeys return that column. If the driver returns no key
		// row, the method returns -1.
		try (PreparedStatement ps = conn.prepareStatement(sql, new String[] { "obj_id" }))
		{
			ps.setInt(1, parentId);
			ps.setString(2, name);
			ps.setString(3, txt);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				if (rs.next())
				{
					return rs.getInt(1);
				}
			}
		}
		return -1;
	}

	/**
	 * 移动对象到新父目录下
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param localId 本地主键
	 * @param toId 新的父目录主键
	 */
	@Override
	public void move(Connection conn, int localId, int toId) throws SQLException
	{
		// No cycle check is needed, because an object cannot contain directories.
		super.updateField(conn, "parent_dir_id", "obj_id", Integer.toString(toId), localId);
	}

	/**
	 * 名称是否等同于原名称
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param localId 本地主键
	 * @param name 名称
	 */
	@Override
	public boolean nameChangeEqualsOld(Connection conn, int localId, String name) throws SQLException
	{
		ObjBean obj = get(conn, localId);
		// A blank name never counts as unchanged. localId must exist, because get returns null
		// otherwise.
		if (StringUtils.isNotBlank(name) && name.equals(obj.getName()))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 该目录下是否存在制定名称
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 * @param name 名称
	 * @return 指定名称是否存在
	 * @throws SQLException SQL异常
	 */
	@Override
	public boolean nameExist(Connection conn, int parentId, String name) throws SQLException
	{
		if (StringUtils.isBlank(name)) { return false; }
		return super.nameExist(conn, "parent_dir_id", "obj_name", parentId, name);
	}

	/**
	 * 根据主键获取对象
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param localId 主键
	 */
	@Override
	public ObjBean get(Connection conn, int localId) throws SQLException
	{
		// Filtering on is_link keeps ObjTool from returning links and LinkTool from returning
		// plain objects.
		String sql = "select * from %s where obj_id=%d and is_link= %s";
		String isLinkVal = getIsLinkVal(isLink);
		logDebug(sql, tableName, localId, isLinkVal);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, tableName, localId, isLinkVal);
		return map2ObjBean(map);
	}

	/**
	 * 根据父目录获取子对象
	 * @param conn 数据库连接
	 * @param parentId 父目录
	 */
	@Override
	public List<ObjBean> getAll(Connection conn, int parentId) throws SQLException
	{
		List<ObjBean> list = new ArrayList<ObjBean>();
		// Same is_link filter as get. The result is an empty list when nothing matches.
		String sql = "select * from %s where parent_dir_id=%d and is_link= %s";
		String isLinkVal = getIsLinkVal(isLink);
		logDebug(sql, tableName, parentId, isLinkVal);
		List<Map<String, String>> listMap = SqlQueryUtil.selectStrMapList(conn, sql, tableName, parentId, isLinkVal);
		for (Map<String, String> map : listMap)
		{
			ObjBean objBean = map2ObjBean(map);
			list.add(objBean);
		}
		return list;
	}

	/**
	 * 将map复制给objbean
	 * @param map Map对象
	 * @return 对象Bean
	 */
	private ObjBean map2ObjBean(Map<String, String> map)
	{
		// 检查数据
		if (map == null || map.size() == 0) { return null; }
		// 赋值
		ObjBean objBean = new ObjBean();
		// Integer.parseInt throws NumberFormatException if the id or parent column is missing or
		// not numeric.
		objBean.setId(Integer.parseInt(getMapValueIgnoreCase(map, "obj_id")));
		objBean.setName(getMapValueIgnoreCase(map, "obj_name"));
		objBean.setParentId(Integer.parseInt(getMapValueIgnoreCase(map, "parent_dir_id")));
		objBean.setTxt(getMapValueIgnoreCase(map, "obj_txt"));
		return objBean;
	}

}
