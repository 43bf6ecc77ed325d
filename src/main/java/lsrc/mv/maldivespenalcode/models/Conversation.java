package lsrc.mv.maldivespenalcode.models;

/**
 * A question thread; status is "waiting_for_member" once LSRC has answered last.
 */
public class Conversation {
    public int id;
    /**
     * In AskTest this is the first question cut to its first 50 characters.
     */
    public String topic_dv;
    public String status;
    public String updated_at;
}
