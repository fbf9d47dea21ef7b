/*
 * Holds one language's display name and code; both start as empty strings, so the getters return
 * non-null values until a setter is passed null.
 */
package com.galsaza.view.pagesmsccontent.amazon.language;

public class LanguageItem {
    private String name = "";
    private String code = "";

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
