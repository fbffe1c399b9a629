/*
 * One rollcall result, decoded from JSON by RollcallProtocol and kept in a RollcallQueryList.
 * Unlike the other reply types here, its string fields start as null, so a missing name, time,
 * status or poi must be checked before use. x and y stay 0 when absent.
 */
package com.zenvotec.crm.declaresign;

import java.io.Serializable;

/**
 * 实时点名中一个人员的结果：姓名、时间、状态、位置描述及坐标(1/3600000度)
 */
public class DnRollcallProtocol implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name; // 姓名
	private String time; // 时间
	private String status; // 状态
	private String poi; // 位置描述
	private int x; // 经度
	private int y; // 纬度

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "DnRollcallProtocol [name=" + name + ", time=" + time + ", status=" + status
				+ ", poi=" + poi + ", x=" + x + ", y=" + y + "]";
	}
}
