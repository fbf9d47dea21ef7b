package com.app.data.settings;

/**
 * Result of the Alexa calls: the login status of a speaker, the authorization code returned by
 * the login page, or the tokens exchanged for that code.
 */
public class AlexaLoginResult {
    /**
     * "login" or "not login".
     */
    public String status;
    /**
     * Authorization code from the login page, exchanged for the tokens below.
     */
    public String code;
    public String tokenType;
    public String accessToken;
    public String refreshToken;
}
