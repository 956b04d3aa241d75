/*
 * Callback for the reply with action 1039, using only the base fields.
 */
package com.garlerel.teamworkandroid.client.handler;

public class ReplyMessageStatusDefaultHandler extends ActionHandler {
    public static final int returnAction = 1039;

    public ReplyMessageStatusDefaultHandler()
    {
        action = returnAction;
    }
}
