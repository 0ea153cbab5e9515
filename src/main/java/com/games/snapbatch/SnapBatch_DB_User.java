/*
 * A plain holder for the locally stored user's profile, with getter and setter pairs plus a
 * process-wide cached instance. GetUser fills GlobalUser from SnapBatch_DBUserHandler on first
 * use, and only when the table holds exactly one row. Later calls return the cached object without
 * reading the database, so rows written through the handler afterward are not seen unless
 * GlobalUser is replaced or set to null.
 */
package com.games.snapbatch;

import android.content.Context;

import java.util.List;

public class SnapBatch_DB_User 
{
	/**
	 * Public and static: any code may set it, and GetUser loads from the database only while it is
	 * null.
	 */
	public static SnapBatch_DB_User GlobalUser;
	private int _id;
	private String _firstName;        
    private String _lastName;        
    private String _email;        
    private int _gender;        
    private boolean _firstTimeLogin;   
    private String _userImage;        
    private String _userID;        
    private boolean _active;        
    private String _userName;        
    private boolean _allowNotification;      
    private String _password;        
    private String _androidId;
    /**
     * Boxed, unlike the other flags, so it stays null until SetIsFacebookLogin is called, while
     * the primitive flags default to false.
     */
    private Boolean _isFacebookLogin;
    private String _tokenID;
    private String _teamID;
    /**
     * The handler has no column for this count, so it lives only in memory.
     */
    private int _unreadNotificationCount;
    
    public int GetID()
    {
    	return _id;
    }
    
    public void SetID(int value)
    {
    	_id = value;
    }    
	
	public String GetFirstName()
    {
    	return _firstName;
    }
    
    public void SetFirstName(String value)
    {
    	_firstName = value;
    }    
	
	public String GetLastName()
    {
    	return _lastName;
    }
    
    public void SetLastName(String value)
    {
    	_lastName = value;
    }    
	
	public String GetEmail()
    {
    	return _email;
    }
    
    public void SetEmail(String value)
    {
    	_email = value;
    }    
	
	public int GetGender()
    {
    	return _gender;
    }
    
    public void SetGender(int value)
    {
    	_gender = value;
    }    
	
	public boolean GetFirstTimeLogin()
    {
    	return _firstTimeLogin;
    }
    
    public void SetFirstTimeLogin(boolean value)
    {
    	_firstTimeLogin = value;
    }    
	
	public String GetUserImage()
    {
    	return _userImage;
    }
    
    public void SetUserImage(String value)
    {
    	_userImage = value;
    }    
	
	public String GetUserID()
    {
    	return _userID;
    }
    
    public void SetUserID(String value)
    {
    	_userID = value;
    }    
	
	public boolean GetActive()
    {
    	return _active;
    }
    
    public void SetActive(boolean value)
    {
    	_active = value;
    }    
	
	public String GetUserName()
    {
    	return _userName;
    }
    
    public void SetUserName(String value)
    {
    	_userName = value;
    }    
    
    public boolean GetAllowNotification()
    {
    	return _allowNotification;
    }
    
    public void SetAllowNotification(boolean value)
    {
    	_allowNotification = value;
    }    
    
    public String GetUserTeamID()
    {
    	return _teamID;
    }
    
    public void SetUserTeamID(String value)
    {
    	_teamID = value;
    }
            
    public String GetPassword()
    {
    	return _password;
    }
    
    public void SetPassword(String value)
    {
    	_password = value;
    }    
	
	public String GetAndroidID()
    {
    	return _androidId;
    }
    
    public void SetAndroidID(String value)
    {
    	_androidId = value;
    }    
    
	public Boolean GetIsFacebookLogin()
    {
    	return _isFacebookLogin;
    }
    
    /**
     * Takes a primitive boolean that is autoboxed into the Boolean field.
     */
    public void SetIsFacebookLogin(boolean value)
    {
    	_isFacebookLogin = value;
    }
    
    public String GetToken()
    {
    	return _tokenID;
    }
    
    /**
     * Pairs with GetToken; the fragment sends this value as the bearer token.
     */
    public void SetTokenID(String value)
    {
    	_tokenID = value;
    }
    
    public int GetNotificationCount()
    {
    	return _unreadNotificationCount;
    }
    
    public void setNotificationCount(int value)
    {
    	_unreadNotificationCount = value;
    }
    
    public static SnapBatch_DB_User GetUser(Context context)
    {   
        // While GlobalUser is null, each call opens a new handler and reads every row again.
        if (SnapBatch_DB_User.GlobalUser == null)
        {
        	SnapBatch_DBUserHandler handler = new SnapBatch_DBUserHandler(context);
        	List<SnapBatch_DB_User> users = handler.getAllUsers();
        	// With zero rows or more than one row, GlobalUser stays null and null is returned.
        	if (users.size() == 1) 
        		SnapBatch_DB_User.GlobalUser = users.get(0);        	
        }
        return SnapBatch_DB_User.GlobalUser;
    }    
}
