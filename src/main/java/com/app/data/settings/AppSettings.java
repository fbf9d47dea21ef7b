/*
 * Serializable holder with public mutable fields for a user's login, server address, token and
 * account id.
 */
package com.app.data.settings;

import java.io.Serializable;

public class AppSettings implements Serializable {
    public String userName = "";
    public String password = "";
    public String serverUrl = "https://a000.service.example:3000";
    public String token = "";
    public String accountId = "";
}
