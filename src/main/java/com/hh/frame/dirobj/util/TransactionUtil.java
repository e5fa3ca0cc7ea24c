package com.hh.frame.dirobj.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 仅在连接原本为自动提交时才开启和提交事务，连接已在事务中时沿用原事务
 *
 */
public class TransactionUtil {
	private Connection conn;
	private boolean autoCommit = true;

	public TransactionUtil(Connection conn) throws SQLException {
		// 记录连接原来的自动提交状态
		this.conn = conn;
		// Read once here; later changes to the connection's auto-commit are not seen.
		autoCommit = conn.getAutoCommit();
	}

	/**
	 * 如果需要就打开事务
	 * 
	 * @throws SQLException
	 */
	public void startTransactionIfNeed() throws SQLException {
		// A connection already in a transaction is left alone, so its outer caller keeps control
		// of commit.
		if (autoCommit) {
			conn.setAutoCommit(false);
		}
	}

	/**
	 * 回滚事务
	 * 
	 * @throws SQLException
	 */
	public void rollbackTransaction() throws SQLException {
		// Like commit, this leaves a caller's own transaction for the caller to roll back.
		if (autoCommit) {
			conn.rollback();
			conn.setAutoCommit(true);
		}
	}

	/**
	 * 提交事务
	 * 
	 * @throws SQLException
	 */
	public void commitTransactionIfNeed() throws SQLException {
		if (autoCommit) {
			// 同一个连接，只提交一次
			conn.commit();
			conn.setAutoCommit(true);
		}
	}

}
