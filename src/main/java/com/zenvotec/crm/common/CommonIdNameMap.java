/*
 * Code and name pair with value equality, so it works in sets, as map keys and in list lookups.
 */
package com.zenvotec.crm.common;

/**
 * 编码与名称对；编码与名称都相同的两项相等
 */
public class CommonIdNameMap {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CommonIdNameMap)) {
			return false;
		}
		CommonIdNameMap other = (CommonIdNameMap) o;
		// Null-aware comparison: two null codes match, while a null and a non-null code do not.
		return (code == null ? other.code == null : code.equals(other.code)) && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, counting null as 0, so equal pairs hash alike.
		// Code "a" with a null name gives 97 * 31 = 3007.
		return (code == null ? 0 : code.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}
}
