/*
 * Callback for the reply with action 1001, adding a userID field that JSON binding can fill.
 */
package com.garlerel.teamworkandroid.client.handler;

public class PingDefaultHandler extends ActionHandler {
    public static final int returnAction = 1001;
    private int userID;

    public PingDefaultHandler()
    {
        action = returnAction;
    }


    public int getUserID() {
        return userID;
    }


    public void setUserID(int userID) {
        this.userID = userID;
    }

}
