/*
 * Stand-in for the maker's common library (com.hh.frame.common), which no registry serves:
 * only the members that this project calls.
 */
package com.hh.frame.common.enums;

/**
 * 数据库类型
 */
public enum DBTypeEnum {
	oracle, mysql, pgsql, hhdb, sqlserver, db2
}
