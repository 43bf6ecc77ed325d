/*
 * Answer to fetchThreads: an error flag and the member's question threads.
 */
package lsrc.mv.maldivespenalcode.models;

import java.util.ArrayList;

public class ConversationResponse {
    public boolean errors;
    public ArrayList<Conversation> threads;
}
