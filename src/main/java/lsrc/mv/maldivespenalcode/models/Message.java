package lsrc.mv.maldivespenalcode.models;

/**
 * One message of a thread; from is 0 when the member wrote it and 1 for LSRC.
 */
public class Message {
    public String body_dv;
    /**
     * The member's own rows are the ones drawn with the accent bar.
     */
    public int from;
    public String from_name;
    public User from_user;
    public String created_at;
}
