/*
 * Holds a rating response: an integer status, a description and a list of categories, each with an
 * ID, a name and its subcategories, which carry integer scores. All three levels are plain mutable
 * holders with getters and setters and no validation, so any field may still be null or zero when
 * it was never set. Lists are stored and returned by reference, so changes through a getter reach
 * the held object.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean;

import java.util.List;

public class DecidedRatingJson {

	private int Status;
	private String Description;
	private List<ParamsEntity> Params;

	public void setStatus(int Status) {
		this.Status = Status;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setParams(List<ParamsEntity> Params) {
		this.Params = Params;
	}

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public List<ParamsEntity> getParams() {
		return Params;
	}

	/**
	 * One rating category; subCategories is kept exactly as passed, so it stays null until set.
	 */
	public static class ParamsEntity {
		private String categoryID;
		private String categoryName;
		private List<SubCategoriesEntity> subCategories;

		public void setCategoryID(String categoryID) {
			this.categoryID = categoryID;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public void setSubCategories(List<SubCategoriesEntity> subCategories) {
			this.subCategories = subCategories;
		}

		public String getCategoryID() {
			return categoryID;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public List<SubCategoriesEntity> getSubCategories() {
			return subCategories;
		}

		/**
		 * Leaf entry of a category: an ID, a name and a score.
		 */
		public static class SubCategoriesEntity {
			private String subCategoryID;
			private String subCategoryName;
			/**
			 * A primitive int, so it reads 0 rather than null when never set.
			 */
			private int subCategoryScore;

			public void setSubCategoryID(String subCategoryID) {
				this.subCategoryID = subCategoryID;
			}

			public void setSubCategoryName(String subCategoryName) {
				this.subCategoryName = subCategoryName;
			}

			public void setSubCategoryScore(int subCategoryScore) {
				this.subCategoryScore = subCategoryScore;
			}

			public String getSubCategoryID() {
				return subCategoryID;
			}

			public String getSubCategoryName() {
				return subCategoryName;
			}

			public int getSubCategoryScore() {
				return subCategoryScore;
			}
		}
	}
}
