/*
 * Filter-menu category node. Server fields give the id, name, parent id and level. The client adds
 * childs and the two index fields to place the node in a two-level menu. getChildName flattens the
 * children into labels for the GroupData interface.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类：rank 1 为一级分类，rank 2 为 pid 下的二级分类。
 * childs、groupIndex、childIndex 由客户端设置（筛选菜单中的位置）。
 */
public class Category extends JsonModel implements GroupData {

	private int tid;
	private String name;
	private int pid;
	private int rank;
	/**
	 * Stays null until the client attaches second-level entries; getChildName relies on that null
	 * to return null rather than an empty list.
	 */
	private List<Category> childs;
	private int groupIndex;
	private int childIndex;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public List<Category> getChilds() {
		return childs;
	}

	public void setChilds(List<Category> childs) {
		this.childs = childs;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	/**
	 * 二级分类的名称，按 childs 的顺序；没有 childs 时返回 null。
	 */
	@Override
	public List<String> getChildName() {
		// For example, childs [A, B] gives ["A","B"], and an empty childs list gives an empty list
		// rather than null. A child whose name is null adds a null entry.
		List<String> list = null;
		if (childs != null) {
			list = new ArrayList<String>();
			for (int i = 0; i < childs.size(); i++) {
				list.add(childs.get(i).getName());
			}
		}
		return list;
	}
}
