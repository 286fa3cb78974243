/*
 * Describes one location node: numeric id and parent id, name, type, a child flag, an optional
 * country flag and currency name, symbol and code. It is not Serializable, unlike the other models
 * here, so it cannot be put whole into an Intent as a Serializable extra. Constructor arguments
 * come in the order id, name, parent, type, child flag, which is not the field order.
 */
package online.ixdenex.Model;

public class LocationModel {
    private String lname;
    private String ltype;
    /**
     * Parent location's id as an int; with the no-arg constructor it is 0.
     */
    private int lparent;
    private int lid;
    /**
     * Stored as an int rather than a boolean, so callers compare the number themselves.
     */
    private int hasChild;
    private String lcontry_flag;
    private String currency_name;
    private String currency_symbol;
    private String currency_code;

    /**
     * Leaves every int at 0 and every string null until setters run.
     */
    public LocationModel()
    {

    }

    /**
     * The one constructor that also sets the country flag.
     */
    public LocationModel(int lid, String name, int parent,  String locationType, int haschild,String lcontry_flag,String currencyname,String currencysymbol,String currencycode)
    {
        this.lid = lid;
        this.lname = name;
        this.lparent = parent;
        this.ltype = locationType;
        this.hasChild = haschild;
        this.lcontry_flag = lcontry_flag;
        this.currency_name = currencyname;
        this.currency_symbol = currencysymbol;
        this.currency_code = currencycode;
    }

    /**
     * Same as the nine-argument form without the flag: lcontry_flag stays null.
     */
    public LocationModel(int lid, String name, int parent,  String locationType, int haschild,String currencyname,String currencysymbol,String currencycode)
    {
        this.lid = lid;
        this.lname = name;
        this.lparent = parent;
        this.ltype = locationType;
        this.hasChild = haschild;
        this.currency_name = currencyname;
        this.currency_symbol = currencysymbol;
        this.currency_code = currencycode;
    }



    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getLtype() {
        return ltype;
    }

    public void setLtype(String ltype) {
        this.ltype = ltype;
    }

    public int getLparent() {
        return lparent;
    }

    public void setLparent(int lparent) {
        this.lparent = lparent;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getHasChild() {
        return hasChild;
    }

    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }

    public String getLcontry_flag() {
        return lcontry_flag;
    }

    public void setLcontry_flag(String lcontry_flag) {
        this.lcontry_flag = lcontry_flag;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }
}
