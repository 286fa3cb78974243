/*
 * Holds one category as plain strings: name, id, optional parent id, image URL, post count and an
 * is_quote value. Three constructors differ only in which of the optional fields they fill, and
 * each takes the name before the id, unlike the field order. Being Serializable, an instance can
 * be passed whole as a Serializable extra.
 */
package online.ixdenex.Model;

import java.io.Serializable;

public class CategoryModel implements Serializable {

    private String categoryId;
    private String parentCategoryId;
    private String categoryName;
    private String categoryImgUrl;
    private String totalposts;
    private String is_quote;

    /**
     * The only constructor that sets parentCategoryId; the others leave it null.
     */
    public CategoryModel(String catName, String catId,String pCatId, String catImage,String totalposts,String is_quote)
    {
        this.categoryName =catName;
        this.categoryId = catId;
        this.parentCategoryId = pCatId;
        this.categoryImgUrl = catImage;
        this.totalposts = totalposts;
        this.is_quote = is_quote;
    }
    /**
     * Leaves parentCategoryId null, so callers reading it must handle a category with no parent
     * id.
     */
    public CategoryModel(String catName, String catId,String catImage,String totalposts,String is_quote)
    {
        this.categoryImgUrl = catImage;
        this.categoryName = catName;
        this.categoryId = catId;
        this.totalposts = totalposts;
        this.is_quote = is_quote;
    }
    /**
     * Leaves both parentCategoryId and is_quote null; getIs_quote returns null for objects built
     * here.
     */
    public CategoryModel(String catName, String catId,String catImage,String totalposts)
    {
        this.categoryImgUrl = catImage;
        this.categoryName = catName;
        this.categoryId = catId;
        this.totalposts = totalposts;
    }


    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public String getCategoryImgUrl() {
        return categoryImgUrl;
    }

    public void setCategoryImgUrl(String categoryImgUrl) {
        this.categoryImgUrl = categoryImgUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The post count stays a string as given, so any arithmetic needs parsing by the caller.
     */
    public String getTotalposts() {
        return totalposts;
    }

    public void setTotalposts(String totalposts) {
        this.totalposts = totalposts;
    }

    public String getIs_quote() {
        return is_quote;
    }

    public void setIs_quote(String is_quote) {
        this.is_quote = is_quote;
    }
}
