package com.ralvotra.awesomecalendar.AwesomeShare;

/**
 * Endpoints of the share service. HttpUtils.sendData posts each request as an XML plist in a
 * multipart part named "data".
 */
public class AwesomeShareURL {
    public static final String AWESOME_URL_REGISTER = "https://share-api.example/register";
    public static final String AWESOME_URL_DELETE = "https://share-api.example/deleteaccount";
    
    public static final String AWESOME_URL_SEARCH = "https://share-api.example/searchuser";
    public static final String AWESOME_URL_SEND_TODO = "https://share-api.example/sendtodo";
    public static final String AWESOME_URL_SEND_EVENT = "https://share-api.example/sendevent";
    public static final String AWESOME_URL_SEND_NOTE = "https://share-api.example/sendnote";
    public static final String AWESOME_URL_SEND_UPDATE = "https://share-api.example/checkupdate";
    public static final String AWESOME_URL_SEND_RECEIVED = "https://share-api.example/received";
	
}
