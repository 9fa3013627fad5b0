/*
 * Plain holder for one picture folder: its path, display name, picture count, thumbnail path and
 * an id.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures.bean;

/**
 * 类说明：图片文件夹bean
 *
 */
public class Dir {
	
	/**
	 * 文件夹的路径
	 */
	public String pathDir;
	/**
	 * 文件夹的名称
	 */
	public String name;
	/**
	 * 文件夹中图片的数目
	 */
	public int size;
	
	/**
	 * 缩略图的路径
	 */
	public String thumbnailPath;
	
	public int id;

}
