package com.games.snapbatch;

import java.io.Serializable;

//this is a simple class that stores the last game id and the
//webgame type
public class SnapBatch_NextGameModel implements Serializable{

    /**
     * Both fields are Strings, so Java serialization covers the whole object. Either field may be
     * null.
     */
    private String mainGameID;
    private String mainWebGameType;

    public SnapBatch_NextGameModel(String gameId, String webGameType)
    {
        this.mainGameID = gameId;
        this.mainWebGameType = webGameType;
    }
    public String getGameId()
    {
        return mainGameID;
    }
    public void setGameId(String id){
        mainGameID = id;
    }

    public String getWebGameType()
    {
        return mainWebGameType;
    }
    public void setWebGameType(String webGameType){
        mainWebGameType = webGameType;
    }



}
