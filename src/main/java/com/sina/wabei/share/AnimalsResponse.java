/*
 * Data holder mirroring a JSON reply: a success flag, an error code, a message, and items holding
 * banners and pets.
 */
package com.sina.wabei.share;

import com.sina.wabei.model.BannerModel;
import com.sina.wabei.model.Pet;

import java.util.ArrayList;

public class AnimalsResponse {
	public int error_code;
	public ItemsBean items;
	public String message;
	public boolean success;

	public static class ItemsBean {
		public ArrayList<BannerModel> banner_list;
		public ArrayList<Pet> list;

	}
}
