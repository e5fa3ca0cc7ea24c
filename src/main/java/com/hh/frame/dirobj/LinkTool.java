package com.hh.frame.dirobj;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.dirobj.bean.LinkBean;
import com.hh.frame.dirobj.bean.ObjBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 链接处理类
 * @see DBTypeEnum
 * @see AbsTool
 * @see AbsTabTool
 * @see InitTool
 * @see ObjTool
 * @see DirTool
 * @see LinkBean
 */
public class LinkTool extends ObjTool
{
	/**
	 * 构造函数
	 * @param dbType 数据库类型
	 * @param prefix 表名前缀
	 */
	public LinkTool(DBTypeEnum dbType, String prefix)
	{
		super(dbType, prefix);
		// isLink=true makes the inherited get, getAll and create read and write only rows flagged
		// as links. Links share the object table with plain objects.
		isLink = true;
	}

	/**
	 * 链接表不允许更改内容，重写并什么都不做
	 * @see ObjTool#updateTxt(Connection, int, String)
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param text 内容
	 */
	@Override
	public void updateTxt(Connection conn, int id, String text) throws SQLException
	{
	}

	/**
	 * 更新链接指向的目标对象ID
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param linkObjId 目标对象主键
	 */
	public void updateObjLink(Connection conn, int id, int linkObjId) throws SQLException
	{
		// get here matches only link rows. If linkObjId is itself a link, nothing is updated and
		// no error is raised.
		LinkBean linkBean = get(conn, linkObjId);
		if (linkBean != null)
		{
			// 链接指向链接，不允许操作
			return;
		}
		// Stored as "OBJ_ID:" plus the id, e.g. 42 becomes "OBJ_ID:42". The link deletes in
		// ObjTool and DirTool match this exact text.
		super.updateTxt(conn, id, LinkBean.ST_OBJ_PREFIX + linkObjId);
	}

	/**
	 * 更新链接指向的目标目录ID
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param linkDirId 目标目录主键
	 */
	public void updateDirLink(Connection conn, int id, int linkDirId) throws SQLException
	{
		// Stored as "DIR_ID:" plus the id, e.g. 5 becomes "DIR_ID:5".
		super.updateTxt(conn, id, LinkBean.ST_DIR_PREFIX + linkDirId);
	}

	/**
	 * 链接表不允许更改内容，重写并什么都不做
	 * @see ObjTool#updateNameTxt(Connection, int, String, String)
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param name 名称
	 * @param txt 内容
	 */
	@Override
	public void updateNameTxt(Connection conn, int id, String name, String txt) throws SQLException
	{
	}

	/**
	 * 名称和链接同时更新
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param name 名称
	 * @param linkObjId 目标对象主键
	 */
	public void updateNameObjLink(Connection conn, int id, String name, int linkObjId) throws SQLException
	{
		LinkBean linkBean = get(conn, linkObjId);
		if (linkBean != null)
		{
			// 链接指向链接，不允许操作
			return;
		}
		super.updateNameTxt(conn, id, name, LinkBean.ST_OBJ_PREFIX + linkObjId);
	}

	/**
	 * 名称和链接同时更新
	 * @param conn 数据库连接
	 * @param id 主键
	 * @param name 名称
	 * @param linkDirId 目标目录主键
	 */
	public void updateNameDirLink(Connection conn, int id, String name, int linkDirId) throws SQLException
	{
		super.updateNameTxt(conn, id, name, LinkBean.ST_DIR_PREFIX + linkDirId);
	}

	/**
	 * 指定链接删除
	 * @see AbsTool
	 * @param conn 数据库连接
	 * @param id 主键
	 */
	@Override
	public void forceDelete(Connection conn, int id) throws SQLException
	{
		// Deletes only this row. Unlike ObjTool.forceDelete, it removes no referring rows and
		// opens no transaction.
		super.deleteById(conn, "obj_id", id);
	}

	/**
	 * 链接表不可以有普通对象，重写不可使用<br>
	 * 如有使用请调用createDirLink或createObjLink
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 * @param name 名称
	 * @param txt 链接内容
	 * @return 默认返回-1，不可用
	 */
	@Override
	public int create(Connection conn, int parentId, String name, String txt) throws SQLException
	{
		// -1 means nothing was inserted.
		return -1;
	}

	/**
	 * 创建指向指定目录的链接
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 * @param name 名称
	 * @param linkDirId 指定目录主键
	 * @return 自增主键
	 */
	public int createDirLink(Connection conn, int parentId, String name, int linkDirId) throws SQLException
	{
		// The inherited create writes the is_link value for links, because isLink is true.
		return super.create(conn, parentId, name, LinkBean.ST_DIR_PREFIX + linkDirId);
	}

	/**
	 * 创建指向指定对象的链接
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 * @param name 名称
	 * @param linkObjId 指定对象主键
	 * @return 自增主键
	 */
	public int createObjLink(Connection conn, int parentId, String name, int linkObjId) throws SQLException
	{
		return super.create(conn, parentId, name, LinkBean.ST_OBJ_PREFIX + linkObjId);
	}

	/**
	 * 根据主键获取链接
	 * @param conn 数据库连接
	 * @param id 链接主键
	 */
	@Override
	public LinkBean get(Connection conn, int id) throws SQLException
	{
		ObjBean obj = super.get(conn, id);
		return obj2LinkBean(obj);
	}

	/**
	 * 根据父目录获取子链接，始终返回null<br>
	 * 如需使用请调用getAllLink
	 * @param conn 数据库连接
	 * @param parentId 父目录主键
	 */
	@Override
	public List<ObjBean> getAll(Connection conn, int parentId) throws SQLException
	{
		// Returns null, not an empty list. Callers iterating the result must use getAllLink.
		return null;
	}

	/**
	 * 根据父目录获取子链接
	 * @param conn 数据库
	 * @param parentId 父目录主键
	 * @return 子链接集合
	 * @throws SQLException SQL异常
	 */
	public List<LinkBean> getAllLink(Connection conn, int parentId) throws SQLException
	{
		// The inherited getAll filters on the link flag, so only link rows are converted.
		List<ObjBean> allObj = super.getAll(conn, parentId);
		List<LinkBean> allLink = new ArrayList<LinkBean>();
		for (ObjBean obj : allObj)
		{
			LinkBean link = obj2LinkBean(obj);
			allLink.add(link);
		}
		return allLink;
	}

	/**
	 * obj转linkObj,反向据此关系判断指向的类型
	 * @param obj 对象
	 * @return 链接对象
	 */
	private LinkBean obj2LinkBean(ObjBean obj)
	{
		if (obj == null) { return null; }
		LinkBean linkBean = new LinkBean();
		linkBean.setId(obj.getId());
		linkBean.setName(obj.getName());
		linkBean.setParentId(obj.getParentId());
		linkBean.setTxt(obj.getTxt());
		// The target type comes from the text alone. Anything without "OBJ_ID:", an empty text
		// included, counts as a directory link.
		if (StringUtils.contains(linkBean.getTxt(), LinkBean.ST_OBJ_PREFIX))
		{
			linkBean.setObjLink(true);
		} else
		{
			linkBean.setObjLink(false);
		}
		return linkBean;
	}

}
