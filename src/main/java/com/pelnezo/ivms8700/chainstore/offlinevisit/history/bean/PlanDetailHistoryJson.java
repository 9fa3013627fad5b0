/*
 * Models a plan's detail as a three-level tree. The response wraps a params object holding a total
 * score, a suggestion text, a list of URLs and a list of categories, and each category holds a
 * name, a score and its sub-categories with integer scores. Every level is a plain holder filled
 * through setters and read through getters. Nothing sums sub-category scores into category scores,
 * or category scores into the total, so every number stays exactly as it was set.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import java.util.List;

public class PlanDetailHistoryJson {

    private int Status;
    private String Description;
    private ParamsEntity Params;

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setParams(ParamsEntity Params) {
        this.Params = Params;
    }

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public ParamsEntity getParams() {
        return Params;
    }

    /**
     * Payload of the response; scores is the overall figure and is not derived from the
     * categories.
     */
    public static class ParamsEntity {
        private int scores;
        private String suggestion;
        /**
         * List fields start null, so callers reading urls or categories must expect null when the
         * setter was never called.
         */
        private List<String> urls;
        private List<CategoriesEntity> categories;

        public void setScores(int scores) {
            this.scores = scores;
        }

        public void setSuggestion(String suggestion) {
            this.suggestion = suggestion;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        public void setCategories(List<CategoriesEntity> categories) {
            this.categories = categories;
        }

        public int getScores() {
            return scores;
        }

        public String getSuggestion() {
            return suggestion;
        }

        public List<String> getUrls() {
            return urls;
        }

        public List<CategoriesEntity> getCategories() {
            return categories;
        }

        public static class CategoriesEntity {
            private String categoryName;
            /**
             * Held as a String, unlike the int subCategoryScore below, so any arithmetic on it
             * needs the caller to parse it first.
             */
            private String categoryScore;
            private List<SubCategoriesEntity> subCategories;

            public void setCategoryName(String categoryName) {
                this.categoryName = categoryName;
            }

            public void setCategoryScore(String categoryScore) {
                this.categoryScore = categoryScore;
            }

            public void setSubCategories(List<SubCategoriesEntity> subCategories) {
                this.subCategories = subCategories;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public String getCategoryScore() {
                return categoryScore;
            }

            public List<SubCategoriesEntity> getSubCategories() {
                return subCategories;
            }

            /**
             * Leaf of the tree: a named item and its integer score, which is 0 when unset.
             */
            public static class SubCategoriesEntity {
                private String subCategoryName;
                private int subCategoryScore;

                public void setSubCategoryName(String subCategoryName) {
                    this.subCategoryName = subCategoryName;
                }

                public void setSubCategoryScore(int subCategoryScore) {
                    this.subCategoryScore = subCategoryScore;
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
}
