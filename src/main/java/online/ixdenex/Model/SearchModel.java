package online.ixdenex.Model;

/**
 * One search suggestion: the typed text, the category label shown after it, and its id.
 */
public class SearchModel {
    private String searchtext;
    private String categorytext;
    private String categoryid;

    public SearchModel() {
    }

    public String getSearchtext() {
        return searchtext;
    }

    public void setSearchtext(String searchtext) {
        this.searchtext = searchtext;
    }

    public String getCategorytext() {
        return categorytext;
    }

    public void setCategorytext(String categorytext) {
        this.categorytext = categorytext;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }
}
