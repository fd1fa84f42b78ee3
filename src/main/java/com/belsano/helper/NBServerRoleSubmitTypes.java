/*
 * Names the five points at which server and role data get reported; getName gives each point's
 * lowercase submit_type string.
 */
package com.belsano.helper;

/**
 * 区服角色上报类型，getName() 为上报的 submit_type。
 */
public enum NBServerRoleSubmitTypes {
	SELECT_SERVER("select_server"),
	CREATE_ROLE("create_role"),
	ENTER_GAME("enter_game"),
	ROLE_LEVELUP("role_levelup"),
	SELECT_ROLE("select_role");

	private final String mName;

	NBServerRoleSubmitTypes(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
