/*
 * Stores one cookie string as a row through LitePal, and can also be passed as a Serializable.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 *
 * 用来保存cookie
 */
public class CookieBean extends DataSupport implements Serializable{
    protected static final long serialVersionUID = 9291L;

    /**
     * LitePal reads this id field as the row's key.
     */
    private long id;

    private String cookieVale;

    /**
     * LitePal needs the no-argument constructor to build objects when it loads rows.
     */
    public CookieBean(){}


    /**
     * It takes the cookie text as given, with no check for null or empty values.
     */
    public CookieBean(String cookieVale){
        this.cookieVale = cookieVale;
    }


    public String getCookieVale() {
        return cookieVale;
    }


    public void setCookieVale(String cookieVale) {
        this.cookieVale = cookieVale;
    }


    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


}
