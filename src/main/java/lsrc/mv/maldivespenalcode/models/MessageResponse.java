/*
 * Answer to a thread fetch: an error flag and that thread's messages.
 */
package lsrc.mv.maldivespenalcode.models;

import java.util.ArrayList;

public class MessageResponse {
    public boolean errors;
    public ArrayList<Message> messages;
}
